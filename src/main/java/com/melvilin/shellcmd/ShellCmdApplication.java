/*
 * Boots the Spring application; @SpringBootApplication enables auto-configuration and scans this
 * package and its subpackages for components.
 */
package com.melvilin.shellcmd;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ShellCmdApplication {
    public static void main(String[] args) {
        SpringApplication.run(ShellCmdApplication.class, args);
    }
}
