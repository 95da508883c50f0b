/**
 *
 * Class Status
 * the ISDN (STATUSLOW) or IP (STATUSHIGH) status of one isdnpm channel
 */

public class Status {
  private int _status;
  private String _name;
  private String _message;
  private String _error;
  private String _address;
  private int _txBytes, _rxBytes;
  private int _txPackets, _rxPackets;
  private int _txRate, _rxRate;
  private int _time;

  public void setStatus( int status) {
    _status = status;
  }
  public void setName( String name) {
    _name = name;
  }
  public void setMessage( String msg) {
    _message = msg;
  }
  public void setError( String err) {
    _error = err;
  }
  public void setAddress( String address) {
    _address = address;
  }
  public void setBytes( int tx, int rx) {
    _txBytes = tx;
    _rxBytes = rx;
  }
  public void setPackets( int tx, int rx) {
    _txPackets = tx;
    _rxPackets = rx;
  }
  public void setRates( int tx, int rx) {
    _txRate = tx;
    _rxRate = rx;
  }
  public void setTime( int seconds) {
    _time = seconds;
  }

  /** STAT 0 is a line that is down; a missing STAT (-1) counts as down too */
  public boolean isDown() {
    return _status <= 0;
  }
  public String getName() {
    return _name;
  }
  public String getMessage() {
    return _message;
  }
  public String getError() {
    return _error;
  }
  public String getAddress() {
    return _address;
  }
  public String getBytes() {
    return _txBytes+"/"+_rxBytes;
  }
  public String getPackets() {
    return _txPackets+"/"+_rxPackets;
  }
  public String getRates() {
    return _txRate+"/"+_rxRate;
  }
  /** seconds the line has been up */
  public int getTime() {
    return _time;
  }
} // class Status
