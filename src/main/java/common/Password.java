/*
 * Shows a centred column of three buttons, each of which opens its own dialog: enter a password,
 * change passwords, or set the SNMP write community. start() must run before the panel is shown.
 * It enables the two admin buttons only when Mux.adminAccess is set, shows the SNMP button only
 * when Mux.snmpMode is set, and hides password changing while Mux.backupCfg is set.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Password extends JPanel implements ConfigurationStart {

  //buttons
  private JButton enterPassword;
  private JButton changePassword;
  private JButton snmpCommunity;

  private JPanel buttonPane = new JPanel();

  public Password() {
    this.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    this.buttonPane.setLayout(new BoxLayout(this.buttonPane, BoxLayout.Y_AXIS));

    this.enterPassword = new JButton("Enter Password");
    this.enterPassword.addActionListener(new EnterPassword_actionAdapter());
    this.buttonPane.add(this.enterPassword);

    this.changePassword = new JButton("Change Passwords");
    this.changePassword.addActionListener(new ChangePassword_actionAdapter());
    this.buttonPane.add(Box.createVerticalStrut(20));
    this.buttonPane.add(this.changePassword);
    this.add(this.buttonPane);

    this.snmpCommunity = new JButton("Set SNMP write community");
    this.snmpCommunity.addActionListener(new SNMPcommunity_actionAdapter());
    this.buttonPane.add(Box.createVerticalStrut(20));
    this.buttonPane.add(this.snmpCommunity);
    this.add(this.buttonPane);
  }

  @Override
  public void start() {
    this.changePassword.setEnabled(Mux.adminAccess);
    this.snmpCommunity.setEnabled(Mux.adminAccess);
    // Visibility and enabled state are set separately, so in SNMP mode without admin access the
    // SNMP button is shown but disabled.
    this.snmpCommunity.setVisible(Mux.snmpMode);
    this.changePassword.setVisible(!Mux.backupCfg);
  }

  class EnterPassword_actionAdapter implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // The dialog is built in a later task on the event queue rather than inside this click
      // handler.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          EnterPassword.createAndShowGUI();
        }
      });
    }
  }

  class ChangePassword_actionAdapter implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          ChangePasswords.createAndShowGUI();
        }
      });
    }
  }

  class SNMPcommunity_actionAdapter implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          SNMPcommunity.createAndShowGUI();
        }
      });
    }
  }

}
