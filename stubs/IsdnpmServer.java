/*
 * Stand-in for the ISDNPM server, so that ISDNPM Remote can be tried and tested on this machine.
 * It dials nothing: it keeps two lines and the automode flag in memory, moves no traffic (every
 * counter is 0) and answers the commands that Isdnpm.java sends. It listens on this machine only.
 * Start:  java stubs/IsdnpmServer.java PORT USERS_FILE USER_ID PASSWORD
 * USERS_FILE holds one user a line as name;info;number.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsdnpmServer {
  private static final int CHANNELS = 2;
  private final ServerSocket _server;
  private final Path _usersFile;
  private final String _uid;
  private final String _pwd;
  private final List<Socket> _clients = new ArrayList<>();
  private Thread _acceptThread;
  private List<String[]> _users = new ArrayList<>();
  /** per line: who it is up for (null while down), its message and when it came up */
  private final String[] _lineName = new String[CHANNELS];
  private final String[] _lineMsg = new String[CHANNELS];
  private final long[] _lineUp = new long[CHANNELS];
  private int _automode = 0;

  public IsdnpmServer(int port, Path usersFile, String uid, String pwd) throws IOException {
    _server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    _usersFile = usersFile;
    _uid = uid;
    _pwd = pwd;
    readUsers();
  }

  public static void main(String[] args) throws IOException {
    IsdnpmServer server = new IsdnpmServer(Integer.parseInt(args[0]), Paths.get(args[1]), args[2], args[3]);
    System.out.println("ISDNPM stand-in listening on localhost:" + server.getPort());
    server.serve();
  }

  public int getPort() {
    return _server.getLocalPort();
  }

  /** accepts clients until SHUTDOWN closes the server socket */
  public void serve() {
    _acceptThread = Thread.currentThread();
    try {
      while (true) {
        Socket client = _server.accept();
        synchronized (_clients) {
          _clients.add(client);
        }
        new Thread(() -> talk(client)).start();
      }
    } catch (IOException closed) {
    }
  }

  private void talk(Socket client) {
    boolean logged = false;
    try (client;
         BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
         PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
      String line;
      while ((line = in.readLine()) != null) {
        String cmd = line.startsWith("CMD=") ? line.substring(4) : "";
        String word = cmd.split(" ", 2)[0];
        String answer;
        if (word.equals("AUTH")) {
          logged = _uid.equals(param(cmd, "UID=(\\S*)")) && _pwd.equals(param(cmd, "PWD=(\\S*)"));
          answer = logged ? "" : null;
        } else {
          answer = (logged || word.equals("EXIT")) ? answer(word, cmd) : null;
        }
        out.println(answer == null ? "RC=1 Command refused" : ("RC=0 " + answer).trim());
        if (answer != null && word.equals("EXIT")) {
          return;
        }
        if (answer != null && word.equals("SHUTDOWN")) {
          closeClients();
        }
      }
    } catch (IOException gone) {
    } finally {
      synchronized (_clients) {
        _clients.remove(client);
      }
    }
  }

  private void closeClients() throws IOException {
    synchronized (_clients) {
      for (Socket client : _clients) {
        client.close();
      }
    }
  }

  /** the answer's values after "RC=0 ", or null to refuse the command */
  private synchronized String answer(String word, String cmd) throws IOException {
    switch (word) {
      case "EXIT":
        return "";
      case "SHUTDOWN":
        // stops listening before it answers, so no client can log on after the answer; the
        // listening socket is only freed once the accepting thread has left accept
        _server.close();
        try {
          _acceptThread.join();
        } catch (InterruptedException ie) {
        }
        return "";
      case "VERSION":
        return "VERSION=\"ISDNPM stand-in 1.0\"";
      case "CHANNELS":
        return "CHANNELS=" + CHANNELS;
      case "USERLIST":
        StringBuilder list = new StringBuilder();
        for (String[] u : _users) {
          list.append("CN=\"").append(u[0]).append("\" CI=\"").append(u[1])
              .append("\" ON=\"").append(u[2]).append("\" ");
        }
        return list.toString();
      case "STATUSLOW":
      case "STATUSHIGH":
        int ch = channel(cmd);
        if (ch < 0) {
          return null;
        }
        boolean up = _lineName[ch] != null;
        String common = "STAT=" + (up ? 1 : 0) + " NAME=\"" + (up ? _lineName[ch] : "") + "\""
            + " TXB=0 RXB=0 TXP=0 RXP=0 TXR=0 RXR=0";
        if (word.equals("STATUSHIGH")) {
          return common + " MSG=\"" + (up ? "IP up" : "IP down") + "\" IPA=\"0.0.0.0\"";
        }
        return common + " MSG=\"" + (up ? _lineMsg[ch] : "idle") + "\" ERR=\"none\""
            + " TT=" + (up ? (System.currentTimeMillis() - _lineUp[ch]) / 1000 : 0);
      case "CONNECT":
        String name = param(cmd, "NAME=\"([^\"]*)\"");
        for (String[] u : _users) {
          if (u[0].equals(name)) {
            return lineUp(name, "connected to " + u[2]);
          }
        }
        return null;
      case "DISCONNECT":
        if (cmd.contains("CHANNEL=")) {
          ch = channel(cmd);
          if (ch < 0) {
            return null;
          }
          _lineName[ch] = null;
        } else {
          name = param(cmd, "NAME=\"([^\"]*)\"");
          for (int i = 0; i < CHANNELS; i++) {
            if (_lineName[i] != null && _lineName[i].equals(name)) {
              _lineName[i] = null;
            }
          }
        }
        return "";
      case "CALLBYCALL":
        // the entry's fields are split by the two characters \ and n
        String conn = param(cmd, "CONN=\"(.*)\"");
        String cbcName = "", number = "";
        for (String field : (conn == null ? "" : conn).split("\\\\n")) {
          if (field.startsWith("NAME:")) cbcName = field.substring(5);
          if (field.startsWith("CPN:")) number = field.substring(4);
        }
        return number.isEmpty() ? null : lineUp(cbcName, "connected to " + number);
      case "AUTOMODE":
        String level = param(cmd, "LEVEL=(\\d+)");
        if (level == null) {
          return "AUTOMODE=" + _automode;
        }
        _automode = Integer.parseInt(level);
        return "";
      case "UPDATE":
        readUsers();
        return "";
      case "RESTART":
        if (param(cmd, "VAL=(-?\\d+)$") == null) {
          return null;
        }
        java.util.Arrays.fill(_lineName, null);
        readUsers();
        return "";
      default:
        return null;
    }
  }

  private String lineUp(String name, String msg) {
    for (int i = 0; i < CHANNELS; i++) {
      if (_lineName[i] == null) {
        _lineName[i] = name;
        _lineMsg[i] = msg;
        _lineUp[i] = System.currentTimeMillis();
        return "";
      }
    }
    return null;
  }

  /** 0-based line of CHANNEL=n (n from 1), or -1 when there is no such line */
  private int channel(String cmd) {
    String nr = param(cmd, "CHANNEL=(\\d+)");
    int ch = nr == null ? -1 : Integer.parseInt(nr) - 1;
    return ch < CHANNELS ? ch : -1;
  }

  private static String param(String cmd, String regex) {
    Matcher m = Pattern.compile(regex).matcher(cmd);
    return m.find() ? m.group(1) : null;
  }

  private void readUsers() throws IOException {
    List<String[]> users = new ArrayList<>();
    for (String line : Files.readAllLines(_usersFile)) {
      String[] u = line.split(";", -1);
      if (u.length == 3) {
        users.add(u);
      }
    }
    _users = users;
  }
}
