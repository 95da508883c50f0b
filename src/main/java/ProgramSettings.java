import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 *
 * Class ProgramSettings
 * the program settings, kept in .isdnpmremote.properties in the user's home directory;
 * every setter writes the file at once
 */

public class ProgramSettings {
  private Properties _props = new Properties();
  private File _file;

  public ProgramSettings() {
    _file = new File(System.getProperty("user.home"), ".isdnpmremote.properties");
    try (InputStream in = new FileInputStream(_file)) {
      _props.load(in);
    } catch (IOException ioex) {
      // no file yet: the defaults are used
    }
  }

  private void store() {
    try (OutputStream out = new FileOutputStream(_file)) {
      _props.store(out, "ISDNPM Remote settings");
    } catch (IOException ioex) {
      System.err.println("Could not store settings in "+_file);
      ioex.printStackTrace(System.err);
    }
  }

  private String get( String key, String def) {
    return _props.getProperty(key, def);
  }
  private int getInt( String key, int def) {
    return Integer.parseInt(get(key, String.valueOf(def)));
  }
  private void set( String key, Object value) {
    _props.setProperty(key, String.valueOf(value));
    store();
  }

  public String getAddress() {
    return get("address", "localhost");
  }
  public void setAddress( String address) {
    set("address", address);
  }
  public int getPort() {
    return getInt("port", 4711);
  }
  public void setPort( int port) {
    set("port", port);
  }
  public String getUserID() {
    return get("userid", "");
  }
  public void setUserID( String uid) {
    set("userid", uid);
  }
  public String getPassword() {
    return get("password", "");
  }
  public void setPassword( String pwd) {
    set("password", pwd);
  }

  /** poll interval in milliseconds while every line is down */
  public int getOfflineInt() {
    return getInt("offline", 5000);
  }
  public void setOfflineInt( int ms) {
    set("offline", ms);
  }
  /** poll interval in milliseconds while a line is up */
  public int getOnlineInt() {
    return getInt("online", 1000);
  }
  public void setOnlineInt( int ms) {
    set("online", ms);
  }
  /** poll interval in milliseconds after a line was changed */
  public int getForceInterval() {
    return getInt("forceinterval", 500);
  }
  public void setForceInterval( int ms) {
    set("forceinterval", ms);
  }
  /** seconds of faster polling after a line was changed */
  public int getForceDuration() {
    return getInt("forceduration", 30);
  }
  public void setForceDuration( int seconds) {
    set("forceduration", seconds);
  }

  public Point getPosition() {
    return new Point(getInt("x", 0), getInt("y", 0));
  }
  public void setPosition( Point p) {
    _props.setProperty("x", String.valueOf(p.x));
    set("y", p.y);
  }
  public boolean getStatusOnly() {
    return Boolean.parseBoolean(get("statusonly", "false"));
  }
  public void setStatusOnly( boolean flag) {
    set("statusonly", flag);
  }
} // class ProgramSettings
