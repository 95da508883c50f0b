/*
 * Collects the five values of one call by call connection in a labelled two-column form. OK builds
 * a CallByCallEntry from the fields and hides the dialog, while Cancel only hides it. The caller
 * shows the dialog and then reads getResult. A modal dialog blocks in show until it is hidden. The
 * result is null unless OK was pressed during that showing.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *
 * Class CallByCallDialog
 * asks for the values of one call by call connection
 */

public class CallByCallDialog extends JDialog {
  private JTextField _name = new JTextField(15);
  private JTextField _number = new JTextField(15);
  private JTextField _profile = new JTextField(15);
  private JTextField _userID = new JTextField(15);
  private JPasswordField _password = new JPasswordField(15);
  private CallByCallEntry _result;

  public CallByCallDialog( Frame parent, boolean modal) {
    super(parent, "Call By Call", modal);
    String[] names = { "Name:", "Number:", "Profile:", "User ID:", "Password:" };
    // The label array above and this field array are paired by index, so both must keep the same
    // order and length.
    JTextField[] fields = { _name, _number, _profile, _userID, _password };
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
        _result = new CallByCallEntry(_name.getText(), _number.getText(), _profile.getText(),
                                      _userID.getText(), new String(_password.getPassword()));
        // Hiding rather than disposing keeps the dialog and its typed values for the next showing.
        setVisible(false);
      }
    });
    JButton btnCancel = new JButton("Cancel");
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(btnOK);
    buttons.add(btnCancel);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(parent);
  }

  /** every showing starts with no result, so Cancel and the close box give null */
  public void show() {
    _result = null;
    super.show();
  }

  public CallByCallEntry getResult() {
    return _result;
  }
} // class CallByCallDialog
