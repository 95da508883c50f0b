/*
 * A Swing window that remote-controls an ISDNPM server through one Isdnpm connection object: it
 * lists users, shows one tab per channel, and sends connect, hangup, update, restart, shutdown,
 * call-by-call and autodial commands. The constructor starts a ConnectThread, which opens the
 * socket, logs on with values from ProgramSettings, loads the user list, enables the controls and
 * starts a StatusThread. The StatusThread polls every channel in a loop and pushes the results
 * into updateChannelPane and the Autodial checkbox; on any failure it hands over to displayError,
 * which can tear down and start a fresh ConnectThread. Commands that change a line call speedUp so
 * polling runs faster for a while, and disconnectISDNPM always marks the poller as stopping before
 * the socket closes.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ISDNPMRemote extends javax.swing.JFrame {
  /**
   * Created once in the constructor and shared by the window, ConnectThread and StatusThread; a
   * reconnect reopens the socket on this same object instead of making a new one.
   */
  private Isdnpm _isdnpm;
  private ProgramSettings _settings;
  /**
   * Assigned by ConnectThread after a successful logon and reset to null by disconnectISDNPM.
   */
  private StatusThread _sThread;
  /**
   * Created on the first Call By Call click and reused for every later click.
   */
  private CallByCallDialog _callByCallDialog;
  /**
   * One listener instance is handed to every Channel tab; hangupLineAction works out the line from
   * the selected tab, not from the event source.
   */
  private ActionListener _hangupLineButtonListener = new HangupLineButtonListener();
  
  /**
   * Non-static so it can call the enclosing window's private hangupLineAction.
   */
  class HangupLineButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      hangupLineAction(e);
    }
  }
  
    /** Creates the main window */
    public ISDNPMRemote() {
        initComponents();
        pack();
        // Settings are loaded only after the layout is built and packed, so the stored position
        // overrides the centred location set in initComponents.
        _settings = new ProgramSettings();
        setLocation(_settings.getPosition());
        if (_settings.getStatusOnly()) {
          // doClick fires cbStatus's action listener, which hides the list, button panel and menu
          // bar and repacks; setSelected alone would tick the box without changing the layout.
          cbStatus.doClick(); // force Resize
        }
        // Must exist before ConnectThread starts, because that thread reads _remote._isdnpm
        // directly.
        _isdnpm = new Isdnpm();
        Image icon = new ImageIcon(getClass().getResource("images/icon.gif")).getImage();
        setIconImage(icon);
        // The constructor returns without waiting for the connection; the thread disables the
        // controls and reports progress in lblMessage.
        new ConnectThread(this, this).start();
    }

  /**
   * Marks the poller as stopping before its socket closes, so the poller never reports the closed
   * socket as a broken connection.
   */
  public void disconnectISDNPM () {
      lblMessage.setText("Disconnecting form ISDNPM...");
      if (_sThread != null) {
        // terminate sets the thread's _terminate flag before it closes the socket, so the read that
        // then fails makes StatusThread's catch block return without calling displayError.
        _sThread.terminate();
        _sThread = null;
      }
      try {
        // Any failure while closing is dropped so that the controls are always disabled
        // afterwards.
        _isdnpm.closeSocket();
      }
      catch (Exception ignore) {
      }
      disableControls();
      lblMessage.setText("Disconnected!");
  }
  
    private void enableControls() {
      // Connect and Hangup need a selected user; with no selection they stay disabled until
      // lstUsersValueChanged turns them on.
      if (!lstUsers.isSelectionEmpty()) {
        btnConnect.setEnabled(true);
        btnHangup.setEnabled(true);
      }
        btnUpdate.setEnabled(true);
        btnCallByCall.setEnabled(true);
        cbAutodial.setEnabled(true);
        miRestart.setEnabled(true);
        miShutdown.setEnabled(true);
        miDisconnect.setEnabled(true);

        // Undoes the red colour disableControls set; the message text itself is left to the
        // caller, ConnectThread, which has already shown the server version.
        lblMessage.setForeground(Color.black);
        pack();
    }
    
    private void disableControls() {
        btnConnect.setEnabled(false);
        btnHangup.setEnabled(false);
        btnUpdate.setEnabled(false);
        btnCallByCall.setEnabled(false);
        cbAutodial.setEnabled(false);
        miRestart.setEnabled(false);
        miShutdown.setEnabled(false);
        miDisconnect.setEnabled(false);

        // With no tabs left, the next poll starts at tab count 0, so updateChannelPane rebuilds a
        // tab for every channel from index 0.
        jtpChannel.removeAll();
        lstUsers.setListData(new String[0]);
        
        lblMessage.setForeground(Color.red);
        lblMessage.setText("Not Connected to ISDNPM!");
        pack();
    }
  
    /**
     * Failures are only logged, and the list then keeps whatever it showed before.
     */
    private void retrieveUserList () {
      try {
        User users [] = _isdnpm.getUsers();
        lstUsers.setListData(users);
      }
      catch (ISDNPMCommandException ce) {
        System.err.println("Command Error while retrieving users");
        ce.printStackTrace(System.err);
      }
      catch (IOException io){
        System.err.println("Socket Error retrieving users");
        io.printStackTrace(System.err);
      }
    }
  
    /**
     * Called by StatusThread after it has set _willDie and is about to return; a Yes answer tears
     * down and starts a new connection attempt.
     */
    private void displayError () {
      if (JOptionPane.showConfirmDialog(this, 
              "The connection to ISDNPM is seems to be broken.\n"+
              "Would you like to reconnect?", "ISDNPM Connection Error", JOptionPane.YES_NO_OPTION) 
              == JOptionPane.YES_OPTION){
        disconnectISDNPM();
        
        new ConnectThread(this, this).start();
      }
      else {
        // disableControls leaves miReconnect and mnuSettings enabled, so the user can still
        // reconnect later from the Program menu.
        disableControls(); // reconnect later via menu
      }
    }

    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenu mnuProgram;
    private javax.swing.JMenuItem miDisconnect;
    private javax.swing.JMenuItem miReconnect;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JMenuItem miShutdown;
    private javax.swing.JMenuItem miRestart;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JMenuItem miExit;
    private javax.swing.JMenu mnuSettings;
    private javax.swing.JMenuItem miSettings;
    private javax.swing.JMenu mnuHelp;
    private javax.swing.JMenuItem miAbout;
    private javax.swing.JTabbedPane jtpChannel;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JButton btnConnect;
    private javax.swing.JButton btnHangup;
    private javax.swing.JButton btnCallByCall;
    private javax.swing.JButton btnUpdate;
    private javax.swing.JPanel pnlStatusBar;
    private javax.swing.JCheckBox cbStatus;
    private javax.swing.JLabel lblMessage;
    private javax.swing.JCheckBox cbAutodial;
    private javax.swing.JScrollPane spnUsers;
    private javax.swing.JList lstUsers;

    /**
     * Builds the menu bar, the channel tab pane at the top, the button panel on the right, the
     * status bar at the bottom and the scrolling user list in the centre.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jMenuBar1 = new javax.swing.JMenuBar();
        mnuProgram = new javax.swing.JMenu();
        miDisconnect = new javax.swing.JMenuItem();
        miReconnect = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        miShutdown = new javax.swing.JMenuItem();
        miRestart = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        miExit = new javax.swing.JMenuItem();
        mnuSettings = new javax.swing.JMenu();
        miSettings = new javax.swing.JMenuItem();
        mnuHelp = new javax.swing.JMenu();
        miAbout = new javax.swing.JMenuItem();
        jtpChannel = new javax.swing.JTabbedPane();
        pnlButtons = new javax.swing.JPanel();
        btnConnect = new javax.swing.JButton();
        btnHangup = new javax.swing.JButton();
        btnCallByCall = new javax.swing.JButton();
        btnUpdate = new javax.swing.JButton();
        pnlStatusBar = new javax.swing.JPanel();
        cbStatus = new javax.swing.JCheckBox();
        lblMessage = new javax.swing.JLabel();
        cbAutodial = new javax.swing.JCheckBox();
        spnUsers = new javax.swing.JScrollPane();
        lstUsers = new javax.swing.JList();

        mnuProgram.setText("Program");
        miDisconnect.setText("Disconnect");
        miDisconnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miDisconnectActionPerformed(evt);
            }
        });

        mnuProgram.add(miDisconnect);

        miReconnect.setText("Reconnect");
        miReconnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miReconnectActionPerformed(evt);
            }
        });

        mnuProgram.add(miReconnect);

        mnuProgram.add(jSeparator2);

        miShutdown.setText("Shutdown ISDNPM");
        miShutdown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miShutdownActionPerformed(evt);
            }
        });

        mnuProgram.add(miShutdown);

        miRestart.setText("Restart ISDNPM");
        miRestart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miRestartActionPerformed(evt);
            }
        });

        mnuProgram.add(miRestart);

        mnuProgram.add(jSeparator1);

        miExit.setText("Exit");
        miExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miExitActionPerformed(evt);
            }
        });

        mnuProgram.add(miExit);

        jMenuBar1.add(mnuProgram);

        mnuSettings.setText("Settings");
        miSettings.setText("Program settings");
        miSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miSettingsActionPerformed(evt);
            }
        });

        mnuSettings.add(miSettings);

        jMenuBar1.add(mnuSettings);

        mnuHelp.setText("Help");
        miAbout.setText("About");
        miAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miAboutActionPerformed(evt);
            }
        });

        mnuHelp.add(miAbout);

        jMenuBar1.add(mnuHelp);

        getContentPane().setLayout(new java.awt.BorderLayout(5, 4));

        setTitle("ISDNPM Remote");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        // Fixed at 430 by 100; updateChannelPane later raises the preferred height when the tabs
        // wrap into more rows.
        jtpChannel.setPreferredSize(new java.awt.Dimension(430, 100));
        jtpChannel.setMinimumSize(new java.awt.Dimension(430, 100));
        jtpChannel.setMaximumSize(new java.awt.Dimension(430, 100));
        getContentPane().add(jtpChannel, java.awt.BorderLayout.NORTH);

        pnlButtons.setLayout(new java.awt.GridBagLayout());

        pnlButtons.setPreferredSize(new java.awt.Dimension(180, 110));
        pnlButtons.setMinimumSize(new java.awt.Dimension(180, 110));
        btnConnect.setPreferredSize(new java.awt.Dimension(70, 25));
        btnConnect.setToolTipText("Make a connection with the current user");
        btnConnect.setLabel("Connect");
        btnConnect.setFont(new java.awt.Font("Dialog", 0, 10));
        btnConnect.setMargin(new java.awt.Insets(2, 10, 2, 10));
        btnConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConnectActionPerformed(evt);
            }
        });

        // The four buttons form a two-column grid: Connect and Call By Call in row 0, Hangup and
        // Update in row 2, so the right column has a wider left inset of 20.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        pnlButtons.add(btnConnect, gridBagConstraints);

        btnHangup.setPreferredSize(new java.awt.Dimension(70, 25));
        btnHangup.setToolTipText("Hangup all Connections with the current user");
        btnHangup.setLabel("Hangup");
        btnHangup.setFont(new java.awt.Font("Dialog", 0, 10));
        btnHangup.setMargin(new java.awt.Insets(2, 10, 2, 10));
        btnHangup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnHangupActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(11, 5, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        pnlButtons.add(btnHangup, gridBagConstraints);

        btnCallByCall.setLabel("Call By Call");
        btnCallByCall.setFont(new java.awt.Font("Dialog", 0, 10));
        btnCallByCall.setMargin(new java.awt.Insets(2, 10, 2, 10));
        btnCallByCall.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCallByCallActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        pnlButtons.add(btnCallByCall, gridBagConstraints);

        btnUpdate.setLabel("Update");
        btnUpdate.setFont(new java.awt.Font("Dialog", 0, 10));
        btnUpdate.setMargin(new java.awt.Insets(2, 10, 2, 10));
        btnUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnUpdateActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(11, 20, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        pnlButtons.add(btnUpdate, gridBagConstraints);

        getContentPane().add(pnlButtons, java.awt.BorderLayout.EAST);

        pnlStatusBar.setLayout(new java.awt.BorderLayout());

        cbStatus.setPreferredSize(new java.awt.Dimension(77, 15));
        cbStatus.setToolTipText("show/hide the userlist");
        cbStatus.setMaximumSize(new java.awt.Dimension(77, 15));
        cbStatus.setFont(new java.awt.Font("Dialog", 0, 10));
        cbStatus.setText("Status only");
        cbStatus.setMinimumSize(new java.awt.Dimension(77, 15));
        cbStatus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cbStatusActionPerformed(evt);
            }
        });

        pnlStatusBar.add(cbStatus, java.awt.BorderLayout.WEST);

        lblMessage.setText("---");
        lblMessage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMessage.setFont(new java.awt.Font("Dialog", 0, 10));
        pnlStatusBar.add(lblMessage, java.awt.BorderLayout.EAST);

        cbAutodial.setPreferredSize(new java.awt.Dimension(65, 15));
        cbAutodial.setToolTipText("enable/disable Autodial");
        cbAutodial.setMaximumSize(new java.awt.Dimension(65, 15));
        cbAutodial.setFont(new java.awt.Font("Dialog", 0, 10));
        cbAutodial.setText("Autodial");
        cbAutodial.setMinimumSize(new java.awt.Dimension(65, 15));
        cbAutodial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setAutomode(evt);
            }
        });

        pnlStatusBar.add(cbAutodial, java.awt.BorderLayout.CENTER);

        getContentPane().add(pnlStatusBar, java.awt.BorderLayout.SOUTH);

        spnUsers.setPreferredSize(new java.awt.Dimension(218, 110));
        lstUsers.setToolTipText("List of users");
        // Single selection keeps getSelectedValue pointing at exactly the one user the Connect and
        // Hangup buttons act on.
        lstUsers.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lstUsers.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lstUsersValueChanged(evt);
            }
        });

        lstUsers.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                lstUsersMouseMoved(evt);
            }
        });

        spnUsers.setViewportView(lstUsers);

        getContentPane().add(spnUsers, java.awt.BorderLayout.CENTER);

        setJMenuBar(jMenuBar1);
        pack();
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // The fixed 430 by 285 size replaces the packed size, and the window is centred on it; for
        // example, a 1280 by 1024 screen gives a location of 425, 369, with integer division
        // dropping the half pixel.
        setSize(new java.awt.Dimension(430, 285));
        setLocation((screenSize.width-430)/2,(screenSize.height-285)/2);
    }

    /**
     * Rebuilds the list tooltip as name:info for the row under the pointer; locationToIndex
     * returns -1 on an empty list, which leaves the previous tooltip in place.
     */
    final void lstUsersMouseMoved(java.awt.event.MouseEvent evt) {
      int index = lstUsers.locationToIndex(evt.getPoint());
      if (index > -1)
      {
        User u = (User) lstUsers.getModel().getElementAt(index);
        lstUsers.setToolTipText(new StringBuffer().append(u.getName()).append(':').
                          append(u.getInfo()).toString());
      }
    }

    private void miDisconnectActionPerformed(java.awt.event.ActionEvent evt) {
      disconnectISDNPM();
    }

    private void btnCallByCallActionPerformed(java.awt.event.ActionEvent evt) {
      // The dialog is built lazily and kept, so later clicks reopen the same dialog instance.
      if (_callByCallDialog == null) {
        _callByCallDialog = new CallByCallDialog(this, true);
      }
      
      _callByCallDialog.show();
      
      // Read right after show returns; a null result sends nothing, and send errors are printed
      // and shown.
      CallByCallEntry cbce = _callByCallDialog.getResult();
      if (cbce != null) {
        try {
          _isdnpm.callByCall(cbce);
        }
        catch (Exception e) {
          System.err.println(e);
          JOptionPane.showMessageDialog(this, "Call By Call failed!");
        }
      }
    }

    /**
     * Asks the server to update, waits two seconds on the calling thread, then re-reads the user
     * list; socket errors are left to the StatusThread to report when its next poll fails.
     */
    private void btnUpdateActionPerformed(java.awt.event.ActionEvent evt) {
      try {
        _isdnpm.update();
        Thread.sleep(2000);
        
        retrieveUserList();
        
      }
      catch (IOException ioe) {
        System.err.println("Socket Error while updating users!");
        ioe.printStackTrace(System.err);
        // _sThread will display the error
      }
      catch (ISDNPMCommandException cmd) {
        System.err.println("Command Error while updateing!");
        cmd.printStackTrace(System.err);
      }
      catch (InterruptedException ite) {
        System.err.println("Thread Error while updateing!");
        ite.printStackTrace(System.err);
      }
    }

    private void lstUsersValueChanged(javax.swing.event.ListSelectionEvent evt) {
      // btnUpdate is enabled and disabled together with the connection by enableControls and
      // disableControls, so it serves here as the "connected" test.
      if (lstUsers.isSelectionEmpty() || !btnUpdate.isEnabled()) {
        btnConnect.setEnabled(false);
        btnHangup.setEnabled(false);
      }
      else {
        btnConnect.setEnabled(true);
        btnHangup.setEnabled(true);
      }
    }

    /**
     * Always tears down first, so the old StatusThread is stopped before ConnectThread starts a
     * new one.
     */
    private void miReconnectActionPerformed(java.awt.event.ActionEvent evt) {
      disconnectISDNPM();
      new ConnectThread(this, this).start();
    }

    private void miRestartActionPerformed(java.awt.event.ActionEvent evt) {
      // A null answer means the dialog was cancelled and nothing is sent.
      String para = JOptionPane.showInputDialog(this, "Please enter a parameter for restart:");
      if (para != null) {
        try {
          // Integer.parseInt rejects non-numeric text such as "abc" with a NumberFormatException,
          // handled below; an input of "2" sends restart(2), and only when that command succeeds
          // is the connection closed.
          _isdnpm.restart (Integer.parseInt(para));
          disconnectISDNPM();
        }
        catch (IOException ioe) {
          System.err.println("Socket Error while shutting down!");
          ioe.printStackTrace(System.err);
          // _sThread will display the error
        }
        catch (ISDNPMCommandException cmd) {
          System.err.println("Command Error while shutting down!");
          cmd.printStackTrace(System.err);
          JOptionPane.showMessageDialog(this, "Restart failed!\nMaybe you don't have the rights for restarting ISDNPM.");
        }
        catch (NumberFormatException nfe) {
          JOptionPane.showMessageDialog(this, "Only numbers are allowd as parameter!");
        }
      }
    }

    private void miShutdownActionPerformed(java.awt.event.ActionEvent evt) {
      if (JOptionPane.showConfirmDialog(this, "Are you sure, you want to shut down ISDNPM?"
              , "Attention!", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        try {
          // The connection is closed only when the shutdown command succeeds; a rejected command
          // leaves the connection open and shows a message.
          _isdnpm.shutdown();
          disconnectISDNPM();
        }
        catch (IOException ioe) {
          System.err.println("Socket Error while shutting down!");
          ioe.printStackTrace(System.err);
          // _sThread will display the error
        }
        catch (ISDNPMCommandException cmd) {
          System.err.println("Command Error while shutting down!");
          cmd.printStackTrace(System.err);
          JOptionPane.showMessageDialog(this, "Shutdown failed!\nMaybe you don't have the rights for restarting ISDNPM.");
        }
      }
    }

    /**
     * Sends the checkbox's new state to the server; on failure the box is not reset here, but the
     * next poll sets it again from getAutomode.
     */
    private void setAutomode(java.awt.event.ActionEvent evt) {
      try {
        _isdnpm.setAutomode(cbAutodial.isSelected());
      }
      catch (ISDNPMCommandException cmd) {
        System.out.println(cmd);
      }
      catch (IOException ioe) {
        
      }
    }

    /**
     * Reconnects whatever the dialog's outcome, so a changed address, port or logon takes effect
     * at once.
     */
    private void miSettingsActionPerformed(java.awt.event.ActionEvent evt) {
      SettingsDialog sd = new SettingsDialog(this, _settings);
      sd.show();
      disconnectISDNPM();
      new ConnectThread(this, this).start();
    }

    private void miAboutActionPerformed(java.awt.event.ActionEvent evt) {
      AboutWindow aw = new AboutWindow(this, new StringBuffer().append("Version ")
                                    .append(Version.VERSION).toString());
      aw.show();
    }

    private void miExitActionPerformed(java.awt.event.ActionEvent evt) {
      exit ();
    }

    /**
     * Status-only mode hides the user list, button panel and menu bar, and pack shrinks the window
     * to the channel tabs and status bar; unticking restores all three.
     */
    private void cbStatusActionPerformed(java.awt.event.ActionEvent evt) {
      if (cbStatus.isSelected()) {
        spnUsers.setVisible(false);
        pnlButtons.setVisible(false);
        setJMenuBar(null);
      }
      else {
        spnUsers.setVisible(true);
        pnlButtons.setVisible(true);
        setJMenuBar(jMenuBar1);
      }
      pack();
    }

    /**
     * After a successful hangup, speedUp makes the poller sample every getForceInterval
     * milliseconds for getForceDuration seconds, so the line change shows quickly.
     */
    private void btnHangupActionPerformed(java.awt.event.ActionEvent evt) {
      try {
        _isdnpm.DisconnectUser((User) lstUsers.getSelectedValue());
        _sThread.speedUp(_settings.getForceInterval(),_settings.getForceDuration());
      }
      catch (ISDNPMCommandException cmd) {
        System.err.println("Command Error during User Hangup");
        cmd.printStackTrace(System.err);
        JOptionPane.showMessageDialog(this, "Hangup failed!\nMaybe you don't have the rights for the hangupf function.");
      }
      catch (IOException ioe) {
        System.err.println("Socket Error during User Hangup");
        ioe.printStackTrace(System.err);
        // _sThread will display the error
      }
    }

    /**
     * Same as the hangup handler but for connecting the selected user, including the temporary
     * faster polling.
     */
    private void btnConnectActionPerformed(java.awt.event.ActionEvent evt) {
      try {
        _isdnpm.ConnectUser((User) lstUsers.getSelectedValue());
        _sThread.speedUp(_settings.getForceInterval(),_settings.getForceDuration());
      }
      catch (ISDNPMCommandException cmd) {
        System.err.println("Command Error during User Connect");
        cmd.printStackTrace(System.err);
        JOptionPane.showMessageDialog(this, "Connect failed!\nMaybe you don't have the rights for connecting.");
      }
      catch (IOException ioe) {
        System.err.println("Socket Error during User Connect");
        ioe.printStackTrace(System.err);
        // _sThread will display the error
      }
    }
  
    /**
     * Tab indexes count from 0 while the server's channel numbers start at 1, matching the
     * getISDNStatus(i+1) calls in StatusThread; the first tab hangs up channel 1.
     */
    private void hangupLineAction (ActionEvent e) {
      try {
        _isdnpm.DisconnectChannel(jtpChannel.getSelectedIndex()+1);
        _sThread.speedUp(_settings.getForceInterval(),_settings.getForceDuration());
      }
      catch (ISDNPMCommandException cmd) {
        System.err.println("Command Error during Line Hangup");
        cmd.printStackTrace(System.err);
        JOptionPane.showMessageDialog(this, "Hangup failed!\nMaybe you don't have the rights for the hangup function.");
      }
      catch (IOException ioe) {
        System.err.println("Socket Error during Line Hangup");
        ioe.printStackTrace(System.err);
        // _sThread will display the error
      }
    }
    
    /**
     * Hands the window position and the status-only flag to _settings before the JVM exits; the
     * constructor reads both back on the next start.
     */
    private void exit () {
      _settings.setPosition(getLocation());
      _settings.setStatusOnly(cbStatus.isSelected());
      System.exit(0);
    }

    /**
     * StatusThread calls this with i counting up from 0, so a missing tab is always the next one
     * and can be appended when i equals the tab count.
     */
    private void updateChannelPane(int i, Status is, Status ip) {
      if (i == jtpChannel.getTabCount()) {
        jtpChannel.addTab("Channel " + String.valueOf(i+1), new Channel (_hangupLineButtonListener));
        // The tab pane grows by one tab height per extra row of tabs; for example, with tabs 20
        // pixels high wrapped into 3 rows, c is 2 and the height becomes 100 + 20 * 2 = 140.
        int h = jtpChannel.getBoundsAt(0).height;
        int c = jtpChannel.getTabRunCount()-1;
        int w = jtpChannel.getSize().width;
        jtpChannel.setPreferredSize(new Dimension(w, 100+h*c));
      }
      ((Channel) jtpChannel.getComponent(i)).setStatus(is, ip);
      // When a channel is up and no speed-up is running, fast polling covers only the rest of the
      // force window; with getForceDuration 30 and getTime 12, d is 18, and at 12 or more nothing
      // changes.
      if (!is.isDown() && !_sThread.isSpeedUpMode()) {
          int d = _settings.getForceDuration() - is.getTime();
          if (d > 0) {
            _sThread.speedUp(_settings.getForceInterval(), d);
          }
        }
    }

    /** Exit the Application */
    final void exitForm(java.awt.event.WindowEvent evt) {
      exit ();
    }

    /**                 
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        try {
            new ISDNPMRemote().show();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Daemon thread, so it never keeps the JVM alive after the window is gone.
     */
    static class StatusThread extends Thread {
      private Isdnpm _isdnpm;
      /**
       * Pause in milliseconds between polls when every channel is down (_offline) or when at least
       * one is up (_online); both default to 1000 until setInterval is called.
       */
      private int    _offline;
      private int    _online;
      private boolean _terminate;
      /**
       * Set just before the thread calls displayError from its error path, so a terminate call
       * made from inside that path stops waiting.
       */
      private boolean _willDie;
      /**
       * _forceCount is the number of fast polls left and _forceValue their pause in milliseconds;
       * a count of 0 means normal polling.
       */
      private int _forceCount;
      private int _forceValue;
      private final ISDNPMRemote _remote;
    
      public StatusThread(ISDNPMRemote remote, Isdnpm isdnpm) {
        _remote = remote;
        _offline = 1000;
        _online  = 1000;
        _terminate = false;
        _willDie   = false;
        _forceCount = 0;
        _isdnpm = isdnpm;
        setDaemon(true);
      }

      public void setInterval(int offline, int online) {
        _offline = offline;
        _online  = online;
      }
      
      /**
       * Turns a duration in seconds and an interval in milliseconds into a poll count; interval
       * 500 and duration 10 give 10 * 1000 / 500 = 20 fast polls. The interrupt cuts the current
       * sleep short, so the next poll runs at once.
       */
      public void speedUp(int interval, int duration) {
        _forceCount = duration * 1000 / interval;
        _forceValue = interval;
        interrupt();
      }
      
      public boolean isSpeedUpMode() {
        return _forceCount > 0;
      }
      
      /**
       * Clears speed-up mode, wakes the sleeping thread, closes the socket to end a read that waits
       * on the server and then waits until the thread has ended or has marked itself with _willDie.
       */
      public void terminate () {
        _terminate = true;
        _forceCount = 0;
        interrupt();
        try {
          _isdnpm.closeSocket();
        }
        catch (IOException ignore) {
        }
        while (isAlive() && !_willDie);
      }
    
      /**
       * Each pass reads the channel count, fills the two reused Status objects for every channel
       * and pushes them to the window, then sleeps _online if any channel is up, _offline if none
       * is, or _forceValue while fast polls remain.
       */
      public void run() {
        Status is = new Status();
        Status ip = new Status();
        
        int i, c, t;
        while (!_terminate) {
          t = _offline;
          try {
            c = _isdnpm.getChannels();
            for (i = 0; i < c; i++) {
              _isdnpm.getISDNStatus(i+1, is);
              _isdnpm.getIPStatus(i+1, ip);
              // Checked before touching the window so a stopping thread does not rebuild the tabs
              // that disableControls has just cleared.
              if (! _terminate) {
                _remote.updateChannelPane (i, is, ip);
              }
              if (!is.isDown()) {
                t = _online;
              }
            }
            if (! _terminate) {
              // Keeps the Autodial checkbox in line with the server on every pass, including after
              // a setAutomode call that failed.
              _remote.cbAutodial.setSelected(_isdnpm.getAutomode());
            }
          }
          catch (Exception e) {
            System.err.println ("Exception in Status Thread");
            e.printStackTrace(System.err);
            if (!_terminate) {
              // displayError may call disconnectISDNPM and so terminate on this very thread; with
              // _willDie set, terminate's wait ends at once instead of waiting on its own thread.
              _willDie = true;
              _remote.displayError();
            }
            return;
          }
            
          try {
            if (_forceCount != 0) {
              _forceCount--;
              Thread.sleep(_forceValue);
            }
            else {
              Thread.sleep(t);
            }
          }
          catch (InterruptedException ite) {
            // interrupts from speedUp() and terminate() are expected
            if (_forceCount == 0 && !_terminate) 
            {
              System.err.println ("Status Thread Unexpected InterruptedException");
              ite.printStackTrace(System.err);
            }
          }
        }
        // Reached only after terminate; the flag is cleared on the way out of run.
        _terminate = false;
      }    
    }
  
    /**
     * Runs connect and logon off the event thread so the window keeps repainting during a slow
     * connection.
     */
    static class ConnectThread extends Thread {
      private JFrame _parent;
      private final ISDNPMRemote _remote;
    
      public ConnectThread(ISDNPMRemote remote, JFrame frame) {
        _remote = remote;
          _parent = frame;
      }

    public void run() {
        // Settings and Reconnect are disabled as well, so a second connection attempt cannot start
        // while this one runs.
        _remote.disableControls();
        _remote.mnuSettings.setEnabled(false);
        _remote.miReconnect.setEnabled(false);
        
        _remote.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
      
        _remote.lblMessage.setText("Connecting to ISDNPM...");
        try {
          _remote._isdnpm.openSocket(_remote._settings.getAddress(), _remote._settings.getPort());
        }
        catch (IOException io){
          _remote.lblMessage.setText("Connection Error!!!");
          System.err.println("Socket error when connecting to ISDNPM");
          io.printStackTrace(System.err);
      
          if (JOptionPane.showConfirmDialog(_parent, 
              new StringBuffer().append("Can not connect to ISDNPM on ").append(_remote._settings.getAddress()).
                      append(':').append(_remote._settings.getPort()).append(" !\n").
                      append("Do you want to retry?").toString(), 
              "Socket Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) 
              == JOptionPane.YES_OPTION){
            // Yes repeats the whole sequence on this same thread, starting again with disabling
            // the controls.
            this.run();
          }
          else {
            _remote.mnuSettings.setEnabled(true);
            _remote.miReconnect.setEnabled(true);

            _remote.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
          return;
        }
        _remote.lblMessage.setText("Logging on to ISDNPM...");
        try {
          // On success the status bar shows the server version string in place of the progress
          // text.
          _remote._isdnpm.logon(_remote._settings.getUserID(), _remote._settings.getPassword());
          _remote.lblMessage.setText(_remote._isdnpm.getVersion());
        }
        catch (ISDNPMCommandException ce){
          System.err.println("Logon Error");
          ce.printStackTrace(System.err);

          JOptionPane.showMessageDialog(_parent, "Could not logon to ISDNPM!\nMake sure, that the userid and password are correct and\n" +
              "check the source rights in your ISDNPM configuration.", "ISDNPM Error",
              JOptionPane.ERROR_MESSAGE);

          _remote.mnuSettings.setEnabled(true);
          _remote.miReconnect.setEnabled(true);

          _remote.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          return;
        }
        catch (IOException io){
          System.err.println("Lost connection to ISDNPM during Logon");
          io.printStackTrace(System.err);

          JOptionPane.showMessageDialog(_parent, "There was an unexpected error with the\n" + 
              "socket connection to ISDNPM. Restart the\napplication and try again.", "Socket Error",
              JOptionPane.ERROR_MESSAGE);
          System.exit(0);
        }
        // setListData leaves nothing selected, so enableControls below leaves Connect and Hangup
        // off until the user picks someone.
        _remote.retrieveUserList();

        _remote.enableControls();
        _remote.miReconnect.setEnabled(true);
        _remote.mnuSettings.setEnabled(true);
        
        // A fresh StatusThread per connection; its intervals are set from the settings before it
        // starts polling.
        _remote._sThread = new StatusThread(_remote, _remote._isdnpm);
        _remote._sThread.setInterval(_remote._settings.getOfflineInt(), _remote._settings.getOnlineInt());
        _remote._sThread.start();
        
        _remote.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    }
}
