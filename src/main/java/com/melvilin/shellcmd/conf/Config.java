/*
 * Binds the hello.name configuration property into a Spring bean through the setter; name stays
 * null when the property is absent.
 */
package com.melvilin.shellcmd.conf;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties("hello")
public class Config {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
