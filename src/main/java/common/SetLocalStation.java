/*
 * Panel for the station name kept at cfgMem 3991. The constructor only builds the widgets; start()
 * loads the trimmed name and enables Apply according to Mux.allowSendingCrossVar. Apply cuts the
 * text to 15 characters, zeroes bytes 3991-4006, stores the string and runs a Download through
 * ProgressBar.go without a follow-up listener. Unlike SNMPcommunity, it has no frame of its own to
 * close.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Имя станции: cfgMem 3991-4006 (область устройства, передаётся отдельно)
 */

public class SetLocalStation extends JPanel implements ConfigurationStart {
    JTextField name = new JTextField(15);
    JButton apply = new JButton("Apply");
    private JPanel buttonPane = new JPanel();

    /**
     * The name field stays empty until start() is called.
     */
    public SetLocalStation() {
        this.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        buttonPane.add(new JLabel("Station name"));
        buttonPane.add(name);
        buttonPane.add(Box.createVerticalStrut(20));
        buttonPane.add(apply);
        apply.addActionListener(new SetLocalStation_apply_actionAdapter());
        this.add(buttonPane);
    }

    public void start() {
        name.setText(Mux.getStringFromCfg(3991).trim());
        // Apply's enabled state is refreshed only here, on each start().
        apply.setEnabled(Mux.allowSendingCrossVar);
    }

    class SetLocalStation_apply_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String st = name.getText().trim();
            // At most 15 characters, one fewer than the 16 bytes cleared next.
            if (st.length() > 15) st = st.substring(0, 15);
            // Zeroing the whole area keeps no tail of a longer earlier name.
            for (int i = 3991; i < 4007; i++) Mux.cfgMem[i] = 0;
            Mux.putStringInCfg(st, 3991);
            ProgressBar.go(new Download(3991, 1, 16), null);
        }
    }
}
