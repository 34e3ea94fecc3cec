/*
 * Offers two radio buttons that write bits 5-6 of cfgMem 3958 and set Mux.oldBoardsAction. start()
 * must run before showing the panel, so the buttons reflect cfgMem and the mode flags. The
 * listener only edits memory; nothing is sent from here.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Совместимость с платами версии 1: cfgMem 3958 биты 5-6 (0x20 - без ограничений)
 */

public class CompatibilityCfg extends JPanel implements ConfigurationStart {
    JRadioButton ver1 = new JRadioButton("Compatible with ver.1 boards");
    JRadioButton ver2 = new JRadioButton("Ver.2 boards only");
    ButtonGroup group = new ButtonGroup();
    JLabel detect = new JLabel("Ver.1 boards detected");
    private JPanel buttonPane = new JPanel();
    JPanel infoPane = new JPanel();

    public CompatibilityCfg() {
        this.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        group.add(ver1); group.add(ver2);
        buttonPane.add(detect);
        buttonPane.add(Box.createVerticalStrut(20));
        buttonPane.add(ver1);
        buttonPane.add(Box.createVerticalStrut(10));
        buttonPane.add(ver2);
        ver1.addActionListener(new CompatibilityCfg_actionAdapter());
        ver2.addActionListener(new CompatibilityCfg_actionAdapter());
        this.add(buttonPane);
        infoPane.add(new JLabel("This function requires firmware upgrade"));
        infoPane.setVisible(false);
        this.add(infoPane);
    }

    public void start() {
        // Without oldBoardsMode only the firmware notice shows.
        buttonPane.setVisible(Mux.oldBoardsMode);
        infoPane.setVisible(!Mux.oldBoardsMode);
        detect.setVisible(Mux.oldBoardsDetect);
        // Only the bit pair 01 (0x20) selects ver2; 00, 0x40 and 0x60 all select ver1.
        if ((Mux.cfgMem[3958] & 0x60) == 0x20) ver2.setSelected(true);
        else ver1.setSelected(true);
    }

    class CompatibilityCfg_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // 0x9F clears bits 5 and 6 and keeps the rest: 0xFF becomes 0x9F, then 0xBF with ver2.
            Mux.cfgMem[3958] &= 0x9F;
            if (ver2.isSelected()) Mux.cfgMem[3958] |= 0x20;
            // True only when old boards were detected and ver1 is chosen; Board4M.oldBoardActions
            // then disables the stream pair combo.
            Mux.oldBoardsAction = Mux.oldBoardsDetect && !ver2.isSelected();
        }
    }
}
