/*
 * Builds a dialog with one checkbox per alarm type of every board in the rack. A box starts ticked
 * when any of the 23 bytes from 3968 holds its code plus one. Apply packs the ticked codes into
 * those bytes, then sends that area.
 */
package common;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/** Условия перехода на резервную конфигурацию: аварии портов (индексы getAlarmTypes()+1),
 *  до 23 в cfgMem 3968-3990 (область устройства, передаётся отдельно)
 */

public class Backup extends JPanel {
    static JInternalFrame frame;
    /**
     * boxes and types are parallel: entry i of each describes the same alarm.
     */
    ArrayList<JCheckBox> boxes = new ArrayList<JCheckBox>();
    ArrayList<IntStringClass> types = new ArrayList<IntStringClass>();
    JButton apply = new JButton("Apply");
    private JPanel checkPane = new JPanel();

    Backup() {
        this.setLayout(new BorderLayout());
        for (int i = 0; i < Rack.totalSlots; i++) {
            // Empty slots, boards without alarm types and null entries get no checkbox.
            if (Rack.sButton[i] == null || Rack.sButton[i].anyBoard == null) continue;
            IntStringClass[] at = Rack.sButton[i].anyBoard.getAlarmTypes();
            if (at == null) continue;
            for (int s = 0; s < at.length; s++) {
                if (at[s] == null) continue;
                JCheckBox cb = new JCheckBox(at[s].toString());
                for (int k = 3968; k < 3991; k++)
                    if (Mux.B2I(Mux.cfgMem[k]) == at[s].getData() + 1) cb.setSelected(true);
                boxes.add(cb);
                types.add(at[s]);
            }
        }
        checkPane.setLayout(new GridLayout(0, 4));
        for (int i = 0; i < boxes.size(); i++) checkPane.add(boxes.get(i));
        this.add(checkPane, BorderLayout.CENTER);
        this.add(apply, BorderLayout.SOUTH);
        apply.addActionListener(new Backup_apply_actionAdapter());
    }

    public static void createAndShowGUI() {
        frame = Mux.showDialogFrame(frame, "Backup conditions", new Backup());
    }

    class Backup_apply_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int k = 3968;
            for (int i = 0; i < boxes.size(); i++)
                if (boxes.get(i).isSelected() && k < 3991)
                    Mux.cfgMem[k++] = (byte) (types.get(i).getData() + 1);
            while (k < 3991) Mux.cfgMem[k++] = 0;
            frame.dispose();
            // Sends the range starting at 3968 with 23, the area written above.
            ProgressBar.go(new Download(3968, 1, 23), null);
        }
    }
}
