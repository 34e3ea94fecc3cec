/*
 * Password dialog panel shown in an internal frame through Mux.showDialogFrame. The OK button and
 * Enter in the password field share one handler. It stores the converted password in Mux.password,
 * clears Mux.adminAccess, closes the frame and runs an empty SendCommand through ProgressBar.go.
 * When that finishes, the post-login adapter runs AccessAdapter with "Read Access" and then starts
 * Mux.passwords.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/** Ввод пароля: Mux.password, затем вход в устройство и уровень доступа в заголовке
 */

public class EnterPassword extends JPanel {
    /**
     * Static so that showDialogFrame can be given the previous frame and the OK handler can
     * dispose of it.
     */
    static JInternalFrame frame;
    JPasswordField pass = new JPasswordField(15);
    JButton ok = new JButton("OK");
    private JPanel buttonPane = new JPanel();

    EnterPassword() {
        this.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        buttonPane.add(new JLabel("Password"));
        buttonPane.add(pass);
        buttonPane.add(Box.createVerticalStrut(20));
        buttonPane.add(ok);
        ok.addActionListener(new EnterPassword_ok_actionAdapter());
        // Enter pressed in the password field does the same as clicking OK.
        pass.addActionListener(new EnterPassword_ok_actionAdapter());
        this.add(buttonPane);
    }

    public static void createAndShowGUI() {
        frame = Mux.showDialogFrame(frame, "Enter Password", new EnterPassword());
    }

    class EnterPassword_ok_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Mux.password = Mux.passConvert(pass.getPassword());
            // Cleared before the login so an earlier admin level is not kept for the new password.
            Mux.adminAccess = false;
            frame.dispose();
            // the device tells the access level at log-in
            ProgressBar.go(new SendCommand(new String[0], false, false, false), new EnterPassword_PostLogin_Adapter());
        }
    }

    class EnterPassword_PostLogin_Adapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Runs only after the login exchange, so the access read happens under the new
            // password.
            new AccessAdapter().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Read Access"));
            Mux.passwords.start();
        }
    }
}
