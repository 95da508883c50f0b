/**
 *
 * Final Class Version
 * Version Info
 */

public final class Version {
  public static String VERSION = "1.01b";
}
