/*
 * Checks the settings defaults in an empty home directory. It also checks that every value written
 * by the setters is read back by a second ProgramSettings built on the same file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramSettingsTest {
  @Test
  void defaultsWithoutFileAndStoredValuesComeBackAtTheNextStart(@TempDir Path home) {
    // Must come before new ProgramSettings, whose constructor fixes its file from user.home. The
    // temporary directory has no settings file yet, so the defaults apply.
    System.setProperty("user.home", home.toString());
    ProgramSettings settings = new ProgramSettings();
    assertEquals("localhost", settings.getAddress());
    assertEquals(4711, settings.getPort());
    assertEquals("", settings.getUserID());
    assertFalse(settings.getStatusOnly());

    settings.setAddress("127.0.0.1");
    settings.setPort(5000);
    settings.setUserID("admin");
    settings.setPassword("secret");
    settings.setOfflineInt(3000);
    settings.setOnlineInt(700);
    settings.setForceInterval(200);
    settings.setForceDuration(9);
    settings.setPosition(new Point(12, 34));
    settings.setStatusOnly(true);

    // A new object loads the file from scratch, so these checks pass only if each setter stored
    // its value.
    ProgramSettings read = new ProgramSettings();
    assertEquals("127.0.0.1", read.getAddress());
    assertEquals(5000, read.getPort());
    assertEquals("admin", read.getUserID());
    assertEquals("secret", read.getPassword());
    assertEquals(3000, read.getOfflineInt());
    assertEquals(700, read.getOnlineInt());
    assertEquals(200, read.getForceInterval());
    assertEquals(9, read.getForceDuration());
    assertEquals(new Point(12, 34), read.getPosition());
    assertTrue(read.getStatusOnly());
  }
}
