/*
 * Builds a modal About dialog over the given frame, with the frame's title and the passed text
 * centred in two rows. OK disposes the dialog. It is packed and centred on the frame before the
 * constructor returns, so the caller only has to show it.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *
 * Class AboutWindow
 * shows the program's name and the given version text
 */

public class AboutWindow extends JDialog {
  public AboutWindow( JFrame frame, String text) {
    super(frame, "About", true);
    JPanel texts = new JPanel(new GridLayout(2, 1));
    texts.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 20, 10, 20));
    // The first row reuses the owner's title, so frame must not be null.
    texts.add(new JLabel(frame.getTitle(), SwingConstants.CENTER));
    texts.add(new JLabel(text, SwingConstants.CENTER));
    getContentPane().add(texts, BorderLayout.CENTER);

    JButton btnOK = new JButton("OK");
    btnOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(btnOK);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(frame);
  }
} // class AboutWindow
