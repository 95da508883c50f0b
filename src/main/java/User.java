/**
 *
 * Class User
 * represents the value set of an isdnpm user
 */

public class User {
  /**
   * Filled by Isdnpm.getUsers from the CN, CI and ON fields of a user list reply.
   */
  private String _number;
  private String _name;
  private String _info;

  /**
   * Name and number start empty, and info starts with a placeholder text.
   */
  public User() {
    _name = "";
    _info = "No User Information";
    _number = "";
  }

  public void setName( String name) {
    _name = name;
  }
  public void setInfo( String info) {
    // An empty string keeps the current info, so the placeholder stays unless the server sends
    // real text.
    if (info.length() > 0) this._info = info;
  }
  public void setNumber ( String nr) {
    _number = nr;
  }

  public String getName() {
    return _name;
  }
  public String getInfo() {
    return _info;
  }
  public String getNumber() {
    return _number;
  }

  /**
   * Returns only the name, so lists that display users show their names.
   */
  public String toString() {
    return _name;
  }



} // class User
