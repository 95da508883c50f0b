/*
 * Runs the main window against a local IsdnpmServer or a bare socket and checks it through the
 * Swing component tree. Each test points user.home at a temporary directory and writes the
 * server's port into ProgramSettings before the window is created. find walks the component tree
 * depth first. waitFor polls a condition for about ten seconds before asserting it.
 */
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** the window as its users run it, against the stand-in (needs a display, e.g. Xvfb) */
class ISDNPMRemoteTest {
  @Test
  void windowLogsOnAndConnectsTheSelectedUser(@TempDir Path home) throws Exception {
    Path users = home.resolve("users.txt");
    Files.writeString(users, "alice;Alice at home;0301111\nbob;;0302222\n");
    IsdnpmServer server = new IsdnpmServer(0, users, "admin", "secret");
    new Thread(server::serve).start();
    // Set before ProgramSettings is built, since its constructor fixes its file from user.home.
    // The settings written here therefore land in the temporary directory.
    System.setProperty("user.home", home.toString());
    ProgramSettings settings = new ProgramSettings();
    settings.setPort(server.getPort());
    settings.setUserID("admin");
    settings.setPassword("secret");

    ISDNPMRemote window = new ISDNPMRemote();
    window.setVisible(true);
    JList list = find(window, JList.class, null);
    JTabbedPane tabs = find(window, JTabbedPane.class, null);
    // Two users in the file and the server's two channels give two list entries and two tabs.
    waitFor(() -> list.getModel().getSize() == 2 && tabs.getTabCount() == 2);

    // Index 1 is bob. Swing changes go through invokeAndWait so they run on the event thread and
    // finish before the next step.
    SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
    AbstractButton connect = find(window, AbstractButton.class, "Connect");
    SwingUtilities.invokeAndWait(connect::doClick);
    // Passes once the first tab shows bob's ISDN line as up, in the label text built by
    // Channel.setStatus.
    waitFor(() -> find((Container) tabs.getComponentAt(0), JLabel.class, "ISDN up: bob") != null);

    window.disconnectISDNPM();
    window.dispose();
  }

  @Test
  void disconnectEndsAPollThatTheServerNeverAnswers(@TempDir Path home) throws Exception {
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    CountDownLatch polled = new CountDownLatch(1);
    new Thread(() -> {
      try (Socket client = server.accept();
           BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
           PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
        // answers the logon, then stays silent from the first poll on
        for (String line; (line = in.readLine()) != null; ) {
          // The first CHANNELS command counts down the latch and gets no reply at all.
          if (line.startsWith("CMD=CHANNELS")) {
            polled.countDown();
          } else {
            out.println("RC=0");
          }
        }
      } catch (IOException closed) {
      }
    }).start();
    System.setProperty("user.home", home.toString());
    new ProgramSettings().setPort(server.getLocalPort());

    ISDNPMRemote window = new ISDNPMRemote();
    assertTrue(polled.await(10, TimeUnit.SECONDS));
    // disconnectISDNPM must return within five seconds although that poll never gets an answer.
    assertTimeoutPreemptively(Duration.ofSeconds(5), window::disconnectISDNPM);
    window.dispose();
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // At most 100 checks 100 ms apart. The final assert fails on a condition that never became
    // true.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    assertTrue(condition.getAsBoolean());
  }

  /** the first component of that type, with that text when text is not null */
  private static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null
          || text.equals(child instanceof JLabel ? ((JLabel) child).getText() : ((AbstractButton) child).getText()))) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        T found = find((Container) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
