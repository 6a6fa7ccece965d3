/*
 * Drives the Spring Shell application through ShellTestClient and checks console output captured
 * by OutputCaptureExtension. Commands run asynchronously to the test thread, so every check polls
 * with Awaitility until the expected text appears. The TLS test generates a self-signed
 * certificate whose files serve as certificate, key and CA for both ends.
 */
package com.melvilin.shellcmd;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.melvilin.shellcmd.conf.Config;

import io.netty.handler.ssl.util.SelfSignedCertificate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Import;
import org.springframework.shell.test.ShellAssertions;
import org.springframework.shell.test.ShellTestClient;
import org.springframework.shell.test.ShellTestClient.InteractiveShellSession;
import org.springframework.shell.test.autoconfigure.ShellTest;
import org.springframework.test.annotation.DirtiesContext;

/**
 * Each test has its own context: the test client runs one shell session per context.
 */
@ShellTest
@Import(Config.class)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
@ExtendWith(OutputCaptureExtension.class)
class ShellCmdApplicationTests {
    @Autowired
    private ShellTestClient client;

    @Test
    void helloLogsConfiguredName(CapturedOutput out) {
        client.nonInterative("hello").run();
        await().untilAsserted(() -> assertThat(out).contains("Hello, World!"));
    }

    @Test
    void flowPrintsTypedNameOrTomAndColour(CapturedOutput out) {
        InteractiveShellSession session = client.interactive().run();
        // Two rounds run in one session: typing Ann expects "Name: Ann", while an empty entry
        // expects the default Tom.
        for (String[] names : new String[][] {{"Ann", "Ann"}, {"", "Tom"}}) {
            type(session, "flow");
            await().untilAsserted(() -> ShellAssertions.assertThat(session.screen()).containsText("[Default Tom]"));
            type(session, names[0]);
            await().untilAsserted(() -> ShellAssertions.assertThat(session.screen()).containsText("Use arrows"));
            // An empty line accepts whichever colour the selector currently highlights, which is
            // why the pattern allows all three.
            type(session, "");
            await().untilAsserted(() -> assertThat(out.getOut())
                    .containsPattern("Name: " + names[1] + "\\RFavorite Color: (Red|Green|Blue)"));
        }
    }

    @Test
    void clientGetsEchoOverTls13AndFailsOnRefusedProtocol(CapturedOutput out) throws Exception {
        SelfSignedCertificate cert = new SelfSignedCertificate();
        String tls = " --certPath " + cert.certificate() + " --keyPath " + cert.privateKey() + " --caPath "
                + cert.certificate() + " --protocols TLSv1.";
        InteractiveShellSession session = client.interactive().run();
        type(session, "server" + tls + "3");
        await().untilAsserted(() -> assertThat(out).contains("listening on port 50440"));
        type(session, "client" + tls + "3");
        await().untilAsserted(() -> assertThat(out).contains("got 'hello tcnative' over TLSv1.3"));
        // The client is limited to TLSv1.2 while the server accepts only TLSv1.3, so the handshake
        // is refused with a protocol-version alert.
        type(session, "client" + tls + "2");
        await().untilAsserted(() -> assertThat(out).contains("NettyTest", "TLSV1_ALERT_PROTOCOL_VERSION"));
    }

    private static void type(InteractiveShellSession session, String line) {
        // Sends the text followed by a carriage return, as if the user pressed Enter.
        session.write(session.writeSequence().text(line).carriageReturn().build());
    }
}
