/*
 * Registers a "hello" shell command that logs a greeting built from the name held by the injected
 * Config; the getter and setter let callers read or replace that Config.
 */
package com.melvilin.shellcmd.cmd;

import com.melvilin.shellcmd.conf.Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.standard.ShellComponent;
import org.springframework.shell.standard.ShellMethod;

@ShellComponent
public class Hello {
    private static final Logger log = LoggerFactory.getLogger(Hello.class);

    @Autowired
    private Config config;

    @ShellMethod(key = "hello", value = "say hello", group = "cli hello")
    public void hello() {
        // Logs at info level rather than printing, and a null Config here would throw.
        log.info("Hello, {}!", config.getName());
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
