/*
 * Panel with three combo boxes, one per sync priority. start() refills each box with Internal,
 * External and every getSync() entry of the boards in the rack, then selects the entry whose data
 * matches the 16-bit value stored for that priority in cfgMem. Any user selection calls setSync,
 * which splits each selected value back into its low and high bytes. The filling flag keeps the
 * rebuild in start() from writing back.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Источники синхронизации: три приоритета, cfgMem 3944-3946 (мл. байт) / 3947-3949 (ст. байт)
 */

public class Synchronization extends JPanel implements ConfigurationStart {
    JComboBox[] source = new JComboBox[3];
    private JPanel sourcePane = new JPanel();
    /**
     * While true, the action events fired by removeAllItems, addItem and setSelectedIndex in
     * start() do not reach setSync; otherwise the first item added (Internal, 0) would overwrite
     * the stored value before it is looked up.
     */
    private boolean filling = false;

    public Synchronization() {
        this.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        sourcePane.setLayout(new BoxLayout(sourcePane, BoxLayout.Y_AXIS));
        for (int k = 0; k < 3; k++) {
            source[k] = new JComboBox();
            source[k].addActionListener(new Synchronization_source_actionAdapter());
            sourcePane.add(new JLabel("Priority " + (k + 1)));
            sourcePane.add(source[k]);
            sourcePane.add(Box.createVerticalStrut(10));
        }
        this.add(sourcePane);
    }

    public void start() {
        filling = true;
        // A common-board rack uses 0xF030 for External; other racks use 0x21.
        int ext = Rack.commonBoard ? 0xF030 : 0x21;
        for (int k = 0; k < 3; k++) {
            source[k].removeAllItems();
            source[k].addItem(new IntStringClass(0, "Internal"));
            source[k].addItem(new IntStringClass(ext, "External"));
            // also while the rack is being built (Mux.rack not yet set)
            for (int i = 0; i < Rack.totalSlots; i++) {
                // Empty slots and slots without a board add nothing.
                if (Rack.sButton[i] == null || Rack.sButton[i].anyBoard == null) continue;
                IntStringClass[] syncs = Rack.sButton[i].anyBoard.getSync();
                // A board may return null or an array with null entries; both are skipped.
                if (syncs == null) continue;
                for (int s = 0; s < syncs.length; s++)
                    if (syncs[s] != null) source[k].addItem(syncs[s]);
            }
            // Low byte from 3944+k and high byte from 3947+k; for example, 0x21 and 0 give 33,
            // which is External on a rack without a common board.
            int val = Mux.B2I(Mux.cfgMem[3944 + k]) + 256 * Mux.B2I(Mux.cfgMem[3947 + k]);
            // If no entry matches, for example when the board that gave the source is gone,
            // Internal stays selected.
            source[k].setSelectedIndex(0);
            for (int i = 0; i < source[k].getItemCount(); i++) {
                if (((IntStringClass) source[k].getItemAt(i)).getData() == val) {
                    source[k].setSelectedIndex(i);
                    break;
                }
            }
        }
        filling = false;
    }

    public void setSync() {
        for (int k = 0; k < 3; k++) {
            IntStringClass sel = (IntStringClass) source[k].getSelectedItem();
            // getSelectedItem is null when the box has no items; that priority is then left
            // unchanged.
            if (sel == null) continue;
            // For 0xF030, 3944+k receives the byte 0x30 and 3947+k receives 0xF0.
            Mux.cfgMem[3944 + k] = (byte) sel.getData();
            Mux.cfgMem[3947 + k] = (byte) (sel.getData() >> 8);
        }
    }

    class Synchronization_source_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (!filling) setSync();
        }
    }
}
