/*
 * Panel with one static button that sends the whole configuration; it stays disabled until
 * allowSending(true) is called. A click first applies the cross table when cfgMem[3912] is
 * nonzero, then calls Mux.rack.applyFunction(0), and only then runs the Download through
 * ProgressBar.go, with BackupCfg_PostSend_Adapter called afterwards. Because the button and
 * sendCfg are static, the last panel built holds the reference, and every instance adds its own
 * listener to the same button.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/** Панель передачи всей конфигурации в мультиплексор
 */

public class SendCfg extends JPanel {
    /**
     * Static so allowSending can enable it without a panel instance.
     */
    static JButton jButton1 = new JButton();
    static SendCfg sendCfg;

    public SendCfg() {
        sendCfg = this;
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        jButton1.setText("Send configuration");
        jButton1.addActionListener(new SendCfg_jButton1_actionAdapter(this));
        jButton1.setEnabled(false);
        this.add(jButton1);
    }

    public void jButton1_actionPerformed(ActionEvent e) {
        // Both apply steps run before the Download is started.
        if (Mux.cfgMem[3912] != 0)
         Mux.crossTable.applyButton_actionPerformed();
        Mux.rack.applyFunction(0);
        ProgressBar.go(new Download(0, 31, 128), new BackupCfg_PostSend_Adapter());
    }

    public static void allowSending(boolean arg) {
        jButton1.setEnabled(arg);
    }
}

/**
 * Forwards the button's click to jButton1_actionPerformed.
 */
class SendCfg_jButton1_actionAdapter implements java.awt.event.ActionListener {
    SendCfg adaptee;

    SendCfg_jButton1_actionAdapter(SendCfg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButton1_actionPerformed(e);
    }
}
