/*
 * Client for a remote isdnpm service that speaks a line-based text protocol over a TCP socket.
 * Each public operation builds one command string and passes it to sendCommand, which writes it as
 * a single "CMD=" line and reads exactly one reply line. A reply starting with "RC=0" counts as
 * success, and sendCommand returns the rest of that line. The parse helpers and getUsers then pick
 * KEY=value pairs out of that text with a StreamTokenizer and fill Status or User objects. A
 * socket must be open, through openSocket or the two-argument constructor, before any command is
 * sent.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/**
 *
 * Class Isdnpm
 * Simple Remote Access Protocol to isdnpm.
 */

public class Isdnpm {
  /**
   * Set by openSocket; out and in wrap this socket's streams and are replaced together with it.
   */
  private Socket isdnpmSocket;
  /**
   * Auto-flush is on, so each println goes out at once; sendCommand depends on this because it
   * blocks on readLine right after writing.
   */
  private PrintWriter out;
  private BufferedReader in;

  /**
   * Leaves all three fields null, so openSocket must be called before any command.
   */
  public Isdnpm() {
  }
  public Isdnpm(String hostname, int port) throws IOException{
    this.openSocket(hostname, port); // open new socket
  }

  public void openSocket( String hostname, int port ) throws IOException {
    isdnpmSocket = new Socket( InetAddress.getByName(hostname), port);
    out = new PrintWriter( isdnpmSocket.getOutputStream(), true);
    in  = new BufferedReader( new InputStreamReader( isdnpmSocket.getInputStream()) );
  }

  /**
   * Only tells the server to end the session; the socket stays open until closeSocket.
   */
  public void exit() throws ISDNPMCommandException, IOException {
    sendCommand( "EXIT" );
  }

  public void closeSocket() throws IOException {
    isdnpmSocket.close();
  }

  /**
   * Best-effort teardown when the object is collected. The two exception types are ignored so that
   * super.finalize still runs.
   */
  protected void finalize() throws Throwable {
    try {
      this.exit();
      this.closeSocket();
    } catch( ISDNPMCommandException cex) {
    } catch( IOException ioex) {
    }
    super.finalize();
  }

  /**
   * Returns the text inside the quotes of the first pair like NAME="abc" whose key matches
   * case-insensitively, or null if none is found. For example, NAME="abc" with variable "name"
   * gives abc.
   */
  private String parseStringValue(String str, String variable) {
    StreamTokenizer tok = new StreamTokenizer( new StringReader(str));
    tok.quoteChar('\"');
    // ttype starts as TT_NOTHING, so the first pass always runs; the loop stops once the reader
    // reports end of input.
    while (tok.ttype != StreamTokenizer.TT_EOF) {
      try {
        tok.nextToken();
        if ((tok.ttype == StreamTokenizer.TT_WORD)
              && (tok.sval.equalsIgnoreCase(variable))) {
          // '=' is an ordinary character and comes back as its own token type. A quoted string
          // comes back as '"' with the unquoted text in sval. If either check fails, scanning
          // resumes after the token just consumed.
          if ((tok.nextToken() == '=')&&(tok.nextToken() == '\"')) {
            return tok.sval;
          }
        }
      } catch (IOException ioex) {}
    }
    return null;
  }

  /**
   * Works like parseStringValue but expects a number after '='. The tokenizer parses numbers as
   * doubles and the cast truncates them, so CHANNELS=2 gives 2 and 2.7 would give 2. Returns -1
   * when the key is absent.
   */
  private int parseIntValue(String str, String variable) {
    StreamTokenizer tok = new StreamTokenizer( new StringReader(str));
    tok.quoteChar('\"');
    while (tok.ttype != StreamTokenizer.TT_EOF) {
      try {
        tok.nextToken();
        if ((tok.ttype == StreamTokenizer.TT_WORD)
              && (tok.sval.equalsIgnoreCase(variable))) {
          if ((tok.nextToken() == '=')&&(tok.nextToken() == StreamTokenizer.TT_NUMBER)) {
            return (int) tok.nval;
          }
        }
      } catch (IOException ioex) {}
    }
    return -1;
  }


  public boolean getAutomode() throws ISDNPMCommandException, IOException {
    String str = sendCommand("AUTOMODE");
    // Any value other than 1, including -1 for a missing key, yields false.
    return (1 == parseIntValue(str, "AUTOMODE"));
  }

  public void update() throws ISDNPMCommandException, IOException {
    sendCommand("UPDATE");
  }

  public void shutdown() throws ISDNPMCommandException, IOException {
    sendCommand("SHUTDOWN");
  }

  public void restart( int nr) throws ISDNPMCommandException, IOException {
    sendCommand("RESTART VAL="+String.valueOf(nr));
  }

  public void setAutomode( boolean flag) throws ISDNPMCommandException, IOException {
    if (flag == true) {
      sendCommand("AUTOMODE LEVEL=1");
    } else {
      sendCommand("AUTOMODE LEVEL=0");
    }
  }

  /**
   * The "\\n" literals send a backslash followed by n, not a line break, so the whole CONN value
   * stays on one line and passes sendCommand's line-break check.
   */
  public void callByCall( CallByCallEntry cbc ) throws ISDNPMCommandException, IOException {
    sendCommand("CALLBYCALL CONN=\"NAME:"+cbc.getName()
                             +"\\n"+"CPN:"+cbc.getNumber()
                             +"\\n"+"PROFILE:"+cbc.getProfile()
                             +"\\n"+"USERID:"+cbc.getUserID()
                             +"\\n"+"PASSWORD:"+cbc.getPassword()
                             +"\"");
  } // callByCall

  public String getVersion() throws ISDNPMCommandException, IOException {
    String str = sendCommand("VERSION");
    return parseStringValue(str, "VERSION");
  }

  public int getChannels() throws ISDNPMCommandException, IOException {
    String str = sendCommand("CHANNELS");
    return parseIntValue(str, "CHANNELS");
  }

  /**
   * Builds users from the reply in order: CN starts a new user, CI sets its info, and ON sets its
   * number and adds it to the result. A CN with no following ON is never returned, and CI or ON
   * seen before any CN are skipped. With no complete records the result is an empty array.
   */
  public User[] getUsers() throws ISDNPMCommandException, IOException {
    String str = sendCommand("USERLIST");

    Vector users = new Vector();
    User user = null;

    // Parse User List
    StreamTokenizer tok = new StreamTokenizer( new StringReader(str));
    tok.quoteChar('\"');
    while (tok.ttype != StreamTokenizer.TT_EOF) {
      try {
        tok.nextToken();
        // get user name
        if ((tok.ttype == StreamTokenizer.TT_WORD)
              && (tok.sval.equalsIgnoreCase("CN"))) {
          // After a match, ttype is '"', so the CI and ON checks below do not fire in the same
          // pass.
          if ((tok.nextToken() == '=')&&(tok.nextToken() == '\"')) {
            user = new User();
            user.setName(tok.sval);
          }
        }
        // get user information
        if ((tok.ttype == StreamTokenizer.TT_WORD)
              && (tok.sval.equalsIgnoreCase("CI"))) {
          if ((tok.nextToken() == '=')&&(tok.nextToken() == '\"')) {
            if (user != null) user.setInfo(tok.sval);
          }
        }
        // get user phone number
        if ((tok.ttype == StreamTokenizer.TT_WORD)
              && (tok.sval.equalsIgnoreCase("ON"))) {
          if ((tok.nextToken() == '=')&&(tok.nextToken() == '\"')) {
            if (user != null) {
              user.setNumber(tok.sval);
              users.addElement(user); // User ready !
            }
          }
        }
      } catch (IOException ioex) {}
    }
    User[] ulist = new User[ users.size()];
    users.copyInto(ulist);
    return ulist;
  }

  public void logon(String uid, String pwd) throws ISDNPMCommandException, IOException {
    sendCommand("AUTH UID="+uid+" PWD="+pwd);
  }

  public Status getISDNStatus(int ch) throws ISDNPMCommandException, IOException {
    return getISDNStatus( ch, new Status());
  } // getISDNStatus()

  public void callByCall( String uname, String cpn, String profile, String userid, String pwd) {
  } // callByCall


  /**
   * Sends STATUSLOW and fills the given Status so a caller can reuse one object. Each field runs
   * its own scan of the reply, so missing numbers become -1 and missing strings become null.
   */
  public Status getISDNStatus(int ch, Status stat) throws ISDNPMCommandException, IOException {
    String str = sendCommand("STATUSLOW CHANNEL="+String.valueOf(ch));

    stat.setStatus(parseIntValue(str, "STAT"));
    stat.setName(parseStringValue(str, "NAME"));
    stat.setMessage(parseStringValue(str, "MSG"));
    stat.setError(parseStringValue(str, "ERR"));
    stat.setBytes(parseIntValue(str, "TXB"), parseIntValue(str, "RXB"));
    stat.setPackets(parseIntValue(str, "TXP"), parseIntValue(str, "RXP"));
    stat.setRates(parseIntValue(str, "TXR"), parseIntValue(str, "RXR"));
    stat.setTime(parseIntValue(str, "TT"));

    return stat;
  } // getISDNStatus()

  public Status getIPStatus(int ch) throws ISDNPMCommandException, IOException {
    return getIPStatus( ch, new Status());
  }

  /**
   * Sends STATUSHIGH. Unlike getISDNStatus, it reads the IPA address and skips ERR and TT.
   */
  public Status getIPStatus(int ch, Status stat) throws ISDNPMCommandException, IOException {
    String str = sendCommand("STATUSHIGH CHANNEL="+String.valueOf(ch));

    stat.setStatus(parseIntValue(str, "STAT"));
    stat.setName(parseStringValue(str, "NAME"));
    stat.setMessage(parseStringValue(str, "MSG"));
    stat.setBytes(parseIntValue(str, "TXB"), parseIntValue(str, "RXB"));
    stat.setPackets(parseIntValue(str, "TXP"), parseIntValue(str, "RXP"));
    stat.setRates(parseIntValue(str, "TXR"), parseIntValue(str, "RXR"));
    stat.setAddress(parseStringValue(str, "IPA"));
    return stat;
  } // getIPStatus()

  public void ConnectUser(User user) throws ISDNPMCommandException, IOException {
    sendCommand("CONNECT NAME=\""+user.getName()+"\"");
  }

  public void DisconnectUser(User user) throws ISDNPMCommandException, IOException {
    sendCommand("DISCONNECT NAME=\""+user.getName()+"\"");
  }

  public void DisconnectChannel(int ch) throws ISDNPMCommandException, IOException {
    sendCommand("DISCONNECT CHANNEL="+String.valueOf(ch));
  }

  /**
   * Synchronized so that each command and its one reply line stay paired when several threads
   * share the connection.
   */
  public synchronized String sendCommand( String cmd)
                 throws ISDNPMCommandException, IOException {
    String res = "";
    String str;
    // The protocol is one line per command; an embedded break would read as a second command and
    // leave later replies out of step.
    if (cmd.indexOf('\n') >= 0 || cmd.indexOf('\r') >= 0) {
      throw new ISDNPMCommandException("Command contains line break");
    }
    out.println("CMD="+cmd);
    str = in.readLine();
    if (str == null) {
      throw new IOException("Connection closed by ISDNPM");
    }

    // For a reply such as RC=0 CHANNELS=2, the prefix and one separator character are dropped,
    // giving CHANNELS=2. A bare "RC=0" returns the empty string.
    if (str.startsWith("RC=0")) {
      if (str.length() >5) res = str.substring(5);
    } else {
      throw new ISDNPMCommandException("Command: \""+cmd+"\""+" Result: \""+str+"\"");
    }

    return res;
  } // sendCommand()



} // class Isdnpm
