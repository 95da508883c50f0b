/*
 * Exercises Isdnpm against an IsdnpmServer started fresh for each test on a free port, with a
 * two-user file in a temporary directory. Before logon the server refuses every command but AUTH
 * and EXIT, so each test logs on first. Each test then checks one group of commands through
 * Isdnpm's answers and the Status objects it returns. The connection is closed after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** the jobs of the window, through Isdnpm as the window uses it, against the stand-in */
class IsdnpmTest {
  @TempDir Path _dir;
  private Path _users;
  private IsdnpmServer _server;
  private Isdnpm _isdnpm;

  @BeforeEach
  void startServer() throws Exception {
    _users = _dir.resolve("users.txt");
    Files.writeString(_users, "alice;Alice at home;0301111\nbob;;0302222\n");
    // Port 0 lets the system pick a free port, read back through getPort.
    _server = new IsdnpmServer(0, _users, "admin", "secret");
    // serve blocks in accept, so it runs on its own thread.
    new Thread(_server::serve).start();
    _isdnpm = new Isdnpm("localhost", _server.getPort());
  }

  @AfterEach
  void stopServer() throws Exception {
    _isdnpm.closeSocket();
  }

  private void logon() throws Exception {
    _isdnpm.logon("admin", "secret");
  }

  @Test
  void logonGivesVersionChannelsAndUsers() throws Exception {
    // The server answers a wrong password with RC=1, which Isdnpm must report as
    // ISDNPMCommandException. The logon after it shows the connection is still usable.
    assertThrows(ISDNPMCommandException.class, () -> _isdnpm.logon("admin", "wrong"));
    logon();
    assertEquals("ISDNPM stand-in 1.0", _isdnpm.getVersion());
    assertEquals(2, _isdnpm.getChannels());
    User[] users = _isdnpm.getUsers();
    assertEquals(2, users.length);
    assertEquals("alice", users[0].getName());
    assertEquals("Alice at home", users[0].getInfo());
    assertEquals("0301111", users[0].getNumber());
    // bob's empty info field must come back as this fixed text.
    assertEquals("No User Information", users[1].getInfo());
  }

  @Test
  void connectAndHangupUserAndLine() throws Exception {
    logon();
    User bob = _isdnpm.getUsers()[1];
    _isdnpm.ConnectUser(bob);
    Status isdn = _isdnpm.getISDNStatus(1);
    assertFalse(isdn.isDown());
    assertEquals("bob", isdn.getName());
    assertFalse(_isdnpm.getIPStatus(1).isDown());
    assertTrue(_isdnpm.getISDNStatus(2).isDown());

    _isdnpm.ConnectUser(bob);
    _isdnpm.DisconnectUser(bob);
    assertTrue(_isdnpm.getISDNStatus(1).isDown());
    assertTrue(_isdnpm.getISDNStatus(2).isDown());

    _isdnpm.ConnectUser(bob);
    _isdnpm.DisconnectChannel(1);
    assertTrue(_isdnpm.getISDNStatus(1).isDown());
  }

  @Test
  void callByCallBringsALineUp() throws Exception {
    logon();
    _isdnpm.callByCall(new CallByCallEntry("cheap", "010123", "ppp", "u", "p"));
    assertEquals("cheap", _isdnpm.getISDNStatus(1).getName());
  }

  @Test
  void autodialFollowsTheBox() throws Exception {
    logon();
    _isdnpm.setAutomode(true);
    assertTrue(_isdnpm.getAutomode());
    _isdnpm.setAutomode(false);
    assertFalse(_isdnpm.getAutomode());
  }

  @Test
  void updateRestartAndShutdown() throws Exception {
    logon();
    // carol becomes the third user only after update rereads the file.
    Files.writeString(_users, "carol;;0303333\n", java.nio.file.StandardOpenOption.APPEND);
    _isdnpm.update();
    assertEquals("carol", _isdnpm.getUsers()[2].getName());

    _isdnpm.ConnectUser(_isdnpm.getUsers()[0]);
    _isdnpm.restart(1);
    assertTrue(_isdnpm.getISDNStatus(1).isDown());

    // shutdown closes the listening socket and every client connection. Both a new connection and
    // a further command on the old one must then fail with IOException.
    _isdnpm.shutdown();
    assertThrows(IOException.class, () -> new Isdnpm("localhost", _server.getPort()));
    // the stand-in has closed this connection too, which is an I/O error, not a crash
    assertThrows(IOException.class, _isdnpm::getChannels);
  }

  @Test
  void commandWithLineBreakIsRefused() throws Exception {
    logon();
    // A command holding a line break must be refused as a whole. The channel count after it shows
    // the server did not shut down.
    assertThrows(ISDNPMCommandException.class, () -> _isdnpm.sendCommand("VERSION\nSHUTDOWN"));
    assertEquals(2, _isdnpm.getChannels());
  }
}
