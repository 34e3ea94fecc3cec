/*
 * Builds a dialog with two password fields. Apply converts each non-empty field with
 * Mux.passConvert, stores the 16-bit result in cfgMem, closes the dialog and sends bytes
 * 4020-4023.
 */
package common;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/** Смена паролей устройства: cfgMem 4020-4021 (администратор), 4022-4023 (полный доступ)
 */

public class ChangePasswords extends JPanel {
    static JInternalFrame frame;
    JPasswordField admin = new JPasswordField(15);
    JPasswordField full = new JPasswordField(15);
    JButton apply = new JButton("Apply");
    private JPanel fieldPane = new JPanel();

    ChangePasswords() {
        this.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        fieldPane.setLayout(new GridLayout(3, 2, 10, 10));
        fieldPane.add(new JLabel("New admin password"));
        fieldPane.add(admin);
        fieldPane.add(new JLabel("New full access password"));
        fieldPane.add(full);
        fieldPane.add(new JLabel(""));
        fieldPane.add(apply);
        apply.addActionListener(new ChangePasswords_apply_actionAdapter());
        this.add(fieldPane);
    }

    public static void createAndShowGUI() {
        frame = Mux.showDialogFrame(frame, "Change Passwords", new ChangePasswords());
    }

    class ChangePasswords_apply_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // An empty field leaves the stored password as it was.
            if (admin.getPassword().length > 0) {
                int p = Mux.passConvert(admin.getPassword());
                // Low byte first: p = 0x1A2B stores 0x2B at 4020 and 0x1A at 4021; bits above 16
                // are dropped.
                Mux.cfgMem[4020] = (byte) p;
                Mux.cfgMem[4021] = (byte) (p >> 8);
            }
            if (full.getPassword().length > 0) {
                int p = Mux.passConvert(full.getPassword());
                Mux.cfgMem[4022] = (byte) p;
                Mux.cfgMem[4023] = (byte) (p >> 8);
            }
            frame.dispose();
            // All four bytes are sent, even when only one field, or none, was filled.
            ProgressBar.go(new Download(4020, 1, 4), null);
        }
    }
}
