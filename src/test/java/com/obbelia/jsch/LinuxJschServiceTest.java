/*
 * Runs LinuxJschService against an embedded SSH server on the loopback address that accepts one
 * user and password and opens /bin/sh as its shell. A temporary known_hosts file holds the
 * server's host key for session creation to check. A subclass records every output line and
 * signals when its result-reading thread closes. Tests create a session, run commands over the
 * shell channel and disconnect; the error test covers bad credentials, a missing request number,
 * an unknown connection key, a missing known_hosts file and null messages.
 */
package com.obbelia.jsch;

import com.obbelia.exception.ServiceException;
import com.obbelia.thread.ThreadExecutor;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class LinuxJschServiceTest {

    private static SshServer sshd;
    private static Path knownHosts;

    /**
     * knownHostsFile is read from the static path when an instance is built, so services must be
     * created after startSshServer has run. errorPaths repoints it at a file that does not exist.
     */
    static class RecordingJschService extends LinuxJschService {
        final List<String> lines = new CopyOnWriteArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);
        String knownHostsFile = knownHosts.toString();

        @Override
        protected String getKnownHostsFile() {
            return knownHostsFile;
        }

        @Override
        protected ResultOpsThread getResultOpsThread(Object channelKey, BufferedReader resultReader) {
            return new ResultOpsThread(channelKey, resultReader) {
                @Override
                protected void dealOpsResultLine(Object channelKey, String line) {
                    // Lines are stored trimmed, and tests only check that the expected ones are
                    // among them, since other shell output can arrive too.
                    lines.add(line.trim());
                }

                @Override
                public void close() {
                    // Counting down after super.close lets tests wait for the result thread to end
                    // instead of sleeping.
                    super.close();
                    finished.countDown();
                }
            };
        }
    }

    @BeforeAll
    static void startSshServer() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the server pick a free port, and getPort returns that port after start.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "ops".equals(user) && "secret".equals(password));
        sshd.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh"));
        sshd.start();
        knownHosts = Files.createTempFile("known_hosts", "");
        // Entries for a non-default port use the [host]:port form; the key written is the public
        // part of the first key the host key provider loads.
        Files.writeString(knownHosts, "[127.0.0.1]:" + sshd.getPort() + " "
                + PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");
    }

    @AfterAll
    static void stopSshServer() throws Exception {
        sshd.stop(true);
        Files.delete(knownHosts);
    }

    private JschOpsMessage message(String password, String requestNum, String command) {
        ConnectInfo connectInfo = new ConnectInfo();
        connectInfo.setHost("127.0.0.1");
        connectInfo.setRemotePort(sshd.getPort());
        connectInfo.setUser("ops");
        connectInfo.setPassword(password);
        JschOpsMessage message = new JschOpsMessage();
        message.setConnectInfo(connectInfo);
        message.setRequestNum(requestNum);
        message.setCommand(command);
        return message;
    }

    private RecordingJschService service() {
        // A fresh context per call gives each test its own service, line list and latch, with a
        // ThreadExecutor bean in the same context.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ThreadExecutor.class);
        context.registerBean(RecordingJschService.class);
        return context.getBean(RecordingJschService.class);
    }

    @Test
    void runsShellCommandsAndDisconnects() throws Exception {
        RecordingJschService service = service();
        JschOpsMessage message = message("secret", "REQ-1", "echo alpha");
        // createSessionNx returns the connection key, which later calls on the same message use to
        // find the session.
        message.setConnectionKey((String) service.createSessionNx(message));
        service.operateWithShellChannel(message);
        message.setCommand("echo beta");
        service.operateWithShellChannel(message);

        long deadline = System.currentTimeMillis() + 10_000;
        // Polls for up to ten seconds, because output arrives asynchronously on the result thread.
        while (!service.lines.containsAll(List.of("alpha", "beta")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertThat(service.lines).contains("alpha", "beta");

        // Disconnecting must end the result thread, which releases finished.
        service.disconnetSession(message);
        assertThat(service.finished.await(10, TimeUnit.SECONDS)).isTrue();
    }

    @Test
    void resultThreadEndsWhenShellExits() throws Exception {
        RecordingJschService service = service();
        JschOpsMessage message = message("secret", "REQ-4", "exit");
        message.setConnectionKey((String) service.createSessionNx(message));
        // exit ends the shell, so the result thread finishes without a disconnect;
        // disconnetSession is still called afterwards to drop the session.
        service.operateWithShellChannel(message);
        assertThat(service.finished.await(10, TimeUnit.SECONDS)).isTrue();
        service.disconnetSession(message);
    }

    @Test
    void errorPaths() {
        RecordingJschService service = service();
        assertThatThrownBy(() -> service.createSessionNx(message("wrong", "REQ-2", null)))
                .isInstanceOf(ServiceException.class).hasMessageStartingWith("创建jsch session失败！");
        JschOpsMessage noRequestNum = message("secret", null, "echo x");
        noRequestNum.setConnectionKey((String) service.createSessionNx(noRequestNum));
        // Run twice to show that the failed first call leaves nothing behind that changes the
        // second attempt.
        for (int i = 0; i < 2; i++) {
            assertThatThrownBy(() -> service.operateWithShellChannel(noRequestNum)).isInstanceOf(ServiceException.class)
                    .hasMessageStartingWith("从opsMessage中获取channelKey为空！");
        }
        service.disconnetSession(noRequestNum);
        // With known_hosts pointing at a missing file, session creation fails with the same prefix
        // as bad credentials.
        service.knownHostsFile = knownHosts + ".missing";
        assertThatThrownBy(() -> service.createSessionNx(message("secret", "REQ-5", null)))
                .isInstanceOf(ServiceException.class).hasMessageStartingWith("创建jsch session失败！");
        JschOpsMessage unknown = message("secret", "REQ-3", "echo x");
        unknown.setConnectionKey("no-such-key");
        assertThatThrownBy(() -> service.operateWithShellChannel(unknown))
                .isInstanceOf(ServiceException.class).hasMessageStartingWith("未建立连接！");
        assertThatThrownBy(() -> service.createSessionNx(null)).isInstanceOf(ServiceException.class);
        assertThatThrownBy(() -> service.operateWithShellChannel(null)).isInstanceOf(ServiceException.class);
    }
}
