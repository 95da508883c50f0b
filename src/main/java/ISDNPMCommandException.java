/**
 *
 * Class ISDNPMCommandException
 * thrown when isdnpm does not answer a command with RC=0
 */

public class ISDNPMCommandException extends Exception {
  public ISDNPMCommandException( String msg) {
    super(msg);
  }
} // class ISDNPMCommandException
