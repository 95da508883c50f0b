import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * Class Channel
 * the panel of one channel tab: ISDN status on the left, IP status on the right
 * and a Hangup button for the line
 */

public class Channel extends JPanel {
  private JLabel[] _labels = new JLabel[8];

  public Channel( ActionListener hangupListener) {
    setLayout(new BorderLayout(5, 0));
    JPanel texts = new JPanel(new GridLayout(4, 2, 5, 0));
    for (int i = 0; i < _labels.length; i++) {
      _labels[i] = new JLabel("---");
      _labels[i].setFont(new Font("Dialog", 0, 10));
      texts.add(_labels[i]);
    }
    add(texts, BorderLayout.CENTER);

    JButton btnHangup = new JButton("Hangup");
    btnHangup.setToolTipText("Hangup this line");
    btnHangup.setFont(new Font("Dialog", 0, 10));
    btnHangup.setMargin(new java.awt.Insets(2, 5, 2, 5));
    btnHangup.addActionListener(hangupListener);
    add(btnHangup, BorderLayout.EAST);
  }

  private String state( Status stat) {
    return stat.isDown() ? "down" : "up";
  }

  /** left column ISDN, right column IP, row by row */
  public void setStatus( Status isdn, Status ip) {
    String[] text = {
      "ISDN "+state(isdn)+": "+isdn.getName(), "IP "+state(ip)+": "+ip.getAddress(),
      "Msg: "+isdn.getMessage()+"  Err: "+isdn.getError(), "Msg: "+ip.getMessage(),
      "Time: "+isdn.getTime()+"s  Bytes: "+isdn.getBytes(), "Bytes: "+ip.getBytes(),
      "Packets: "+isdn.getPackets()+"  Rates: "+isdn.getRates(),
      "Packets: "+ip.getPackets()+"  Rates: "+ip.getRates()
    };
    for (int i = 0; i < _labels.length; i++) {
      _labels[i].setText(text[i]);
    }
  }
} // class Channel
