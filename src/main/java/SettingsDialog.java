/*
 * Edits the connection and polling values held in a ProgramSettings. The fields are filled from
 * the settings when the dialog is built. Only OK writes them back, through okAction, and then
 * disposes the dialog; Cancel disposes it without writing. Each ProgramSettings setter stores the
 * file at once, so one OK rewrites the file once per value, eight times in all.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *
 * Class SettingsDialog
 * edits the program settings; OK stores them, Cancel changes nothing
 */

public class SettingsDialog extends JDialog {
  /**
   * Shared with the caller, so values written on OK are seen through the same object.
   */
  private ProgramSettings _settings;
  private JTextField _address = new JTextField(15);
  private JTextField _port = new JTextField(15);
  private JTextField _userID = new JTextField(15);
  private JPasswordField _password = new JPasswordField(15);
  private JTextField _offline = new JTextField(15);
  private JTextField _online = new JTextField(15);
  private JTextField _forceInterval = new JTextField(15);
  private JTextField _forceDuration = new JTextField(15);

  public SettingsDialog( JFrame frame, ProgramSettings settings) {
    super(frame, "Program settings", true);
    _settings = settings;
    _address.setText(settings.getAddress());
    _port.setText(String.valueOf(settings.getPort()));
    _userID.setText(settings.getUserID());
    _password.setText(settings.getPassword());
    _offline.setText(String.valueOf(settings.getOfflineInt()));
    _online.setText(String.valueOf(settings.getOnlineInt()));
    _forceInterval.setText(String.valueOf(settings.getForceInterval()));
    _forceDuration.setText(String.valueOf(settings.getForceDuration()));

    // Labels pair with the fields array below by index, so both lists must keep the same order and
    // length.
    String[] names = { "Address:", "Port:", "User ID:", "Password:", "Offline interval (ms):",
                       "Online interval (ms):", "Speed-up interval (ms):", "Speed-up duration (s):" };
    JTextField[] fields = { _address, _port, _userID, _password, _offline, _online,
                            _forceInterval, _forceDuration };
    JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
    form.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 0, 10));
    for (int i = 0; i < fields.length; i++) {
      form.add(new JLabel(names[i]));
      form.add(fields[i]);
    }
    getContentPane().add(form, BorderLayout.CENTER);

    JButton btnOK = new JButton("OK");
    btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
      }
    });
    JButton btnCancel = new JButton("Cancel");
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(btnOK);
    buttons.add(btnCancel);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(frame);
  }

  /** every number is checked before anything is stored */
  private void okAction() {
    try {
      // All five numbers are parsed before the first setter runs. One bad entry such as "12a"
      // throws before anything is stored, and the file is left as it was.
      int port = Integer.parseInt(_port.getText().trim());
      int offline = Integer.parseInt(_offline.getText().trim());
      int online = Integer.parseInt(_online.getText().trim());
      int forceInterval = Integer.parseInt(_forceInterval.getText().trim());
      int forceDuration = Integer.parseInt(_forceDuration.getText().trim());
      // The address is trimmed but the user ID is not, so spaces around a user ID are kept.
      _settings.setAddress(_address.getText().trim());
      _settings.setPort(port);
      _settings.setUserID(_userID.getText());
      _settings.setPassword(new String(_password.getPassword()));
      _settings.setOfflineInt(offline);
      _settings.setOnlineInt(online);
      _settings.setForceInterval(forceInterval);
      _settings.setForceDuration(forceDuration);
      // Disposed only after every setter has run. On a parse error the dialog stays open with the
      // typed values for correction.
      dispose();
    }
    catch (NumberFormatException nfe) {
      // Integer.parseInt accepts a leading sign, so "-5" passes. Only text that is not a whole
      // number reaches this message.
      JOptionPane.showMessageDialog(this, "Only numbers are allowd as parameter!");
    }
  }
} // class SettingsDialog
