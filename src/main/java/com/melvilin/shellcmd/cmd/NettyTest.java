/*
 * Exposes "server" and "client" shell commands that pass the certificate, key and CA paths and a
 * protocols value to the main methods of EchoServer and EchoClient. Both commands build the same
 * argument array and call main directly on the shell's thread. They can then keep the command
 * blocked for a given number of seconds. Any exception is logged and swallowed so the shell keeps
 * running.
 */
package com.melvilin.shellcmd.cmd;

import com.melvilin.bench.netty.tcnative.EchoClient;
import com.melvilin.bench.netty.tcnative.EchoServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.shell.standard.ShellComponent;
import org.springframework.shell.standard.ShellMethod;
import org.springframework.shell.standard.ShellOption;

@ShellComponent
public class NettyTest {
    private static final Logger log = LoggerFactory.getLogger(NettyTest.class);

    static {
        // Runs once at class load and sets a JVM system property named LD_LIBRARY_PATH; this does
        // not change the process environment variable of that name.
        System.setProperty("LD_LIBRARY_PATH", "true");
    }

    @ShellMethod(key = "server", value = "netty test", group = "netty")
    public void server(
            @ShellOption(value = "--certPath", help = "输入目标文件路径")
            String certPath,
            @ShellOption(value = "--keyPath", help = "输入目标文件路径")
            String keyPath,
            @ShellOption(value = "--caPath", help = "输入目标文件路径")
            String caPath,
            @ShellOption(value = "--protocols", help = "输入目标文件路径")
            String protocols,
            @ShellOption(value = "--wait", defaultValue = "0", help = "输入目标文件路径")
            long wait
    ) {
        // Positions are fixed, with the constant 50440 first, then certPath, keyPath, caPath and
        // protocols, so reordering them changes what EchoServer.main receives.
        String[] args = {"50440", certPath, keyPath, caPath, protocols};
        try {
            EchoServer.main(args);
            // With the default wait of 0 no sleep happens; with --wait 5 it sleeps 5 * 1000 = 5000
            // ms after main returns.
            if (wait > 0) {
                Thread.sleep(wait * 1000);
            }
        } catch (Exception e) {
            // Logs an empty message with the stack trace and does not rethrow, so the command ends
            // normally.
            log.error("", e);
        }
    }

    @ShellMethod(key = "client", value = "netty test", group = "netty")
    public void client(
            @ShellOption(value = "--certPath", help = "输入目标文件路径")
            String certPath,
            @ShellOption(value = "--keyPath", help = "输入目标文件路径")
            String keyPath,
            @ShellOption(value = "--caPath", help = "输入目标文件路径")
            String caPath,
            @ShellOption(value = "--protocols", help = "输入目标文件路径")
            String protocols,
            @ShellOption(value = "--wait", defaultValue = "0", help = "输入目标文件路径")
            long wait
    ) {
        // The same layout as the server command, so both ends get the same fixed first value and
        // matching paths.
        String[] args = {"50440", certPath, keyPath, caPath, protocols};
        try {
            EchoClient.main(args);
            if (wait > 0) {
                Thread.sleep(wait * 1000);
            }
        } catch (Exception e) {
            log.error("", e);
        }

    }


}
