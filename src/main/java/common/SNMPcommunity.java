/*
 * Dialog panel for the SNMP write community string. The constructor shows the current text read
 * with Mux.getStringFromCfg(4072). Apply trims the text and cuts it to 15 characters, zeroes bytes
 * 4072-4087, stores the string with Mux.putStringInCfg, closes the frame and runs a Download
 * through ProgressBar.go without a follow-up listener.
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
import javax.swing.JTextField;

/** SNMP write community: cfgMem 4072-4087 (область устройства, передаётся отдельно)
 */

public class SNMPcommunity extends JPanel {
    /**
     * Static so showDialogFrame can be given the previous frame and Apply can dispose of it.
     */
    static JInternalFrame frame;
    JTextField community = new JTextField(15);
    JButton apply = new JButton("Apply");
    private JPanel buttonPane = new JPanel();

    SNMPcommunity() {
        this.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        buttonPane.add(new JLabel("SNMP write community"));
        buttonPane.add(community);
        buttonPane.add(Box.createVerticalStrut(20));
        buttonPane.add(apply);
        apply.addActionListener(new SNMPcommunity_apply_actionAdapter());
        community.setText(Mux.getStringFromCfg(4072));
        this.add(buttonPane);
    }

    public static void createAndShowGUI() {
        frame = Mux.showDialogFrame(frame, "SNMP community", new SNMPcommunity());
    }

    class SNMPcommunity_apply_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String st = community.getText().trim();
            // At most 15 characters, one fewer than the 16 bytes cleared next.
            if (st.length() > 15) st = st.substring(0, 15);
            // Clearing the whole area first means a shorter new string leaves no bytes of a longer
            // old one behind.
            for (int i = 4072; i < 4088; i++) Mux.cfgMem[i] = 0;
            Mux.putStringInCfg(st, 4072);
            frame.dispose();
            ProgressBar.go(new Download(4072, 1, 16), null);
        }
    }
}
