/*
 * Tears down everything built for a loaded configuration. It stops background alarm tasks before
 * their frames are disposed. Then it disposes each board's frames, the rack and the cross table,
 * and strips their components. Last, it resets the slot counters and the send controls.
 */
package common;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

// Closes and forgets the frames of the loaded configuration.
public class ClearCfg {

	// Before a new configuration is loaded: alarm frames, board frames, rack and cross table go away.
	public static void run() {
		if (CommonAlarms.alarmFrame != null) {
			// The alarm task is stopped only when both the panel and its task exist.
			if (CommonAlarms.mainPanel != null && CommonAlarms.mainPanel.task != null) {
				CommonAlarms.mainPanel.task.cancel(true);
				CommonAlarms.mainPanel.task.stop(null);
			}
			removeComp(CommonAlarms.alarmFrame.getComponents());
			CommonAlarms.alarmFrame.removeAll();
			CommonAlarms.alarmFrame.dispose();
			CommonAlarms.alarmFrame = null;
			CommonAlarms.mainPanel = null;
		}
		if (BoardControl.boardControlFrame != null) {
			// No null check: a non-null boardControlFrame requires boardControl and its task to
			// exist; the same holds for modemControl.
			BoardControl.boardControl.task.stop(null);
			BoardControl.boardControlFrame.dispose();
			BoardControl.boardControlFrame = null;
			BoardControl.boardControl = null;
		}
		if (ModemControl.modemControlFrame != null) {
			ModemControl.modemControl.task.stop(null);
			ModemControl.modemControlFrame.dispose();
			ModemControl.modemControlFrame = null;
			ModemControl.modemControl = null;
		}
		// Walks the whole sButton array, not totalSlots, so every entry ends up null.
		for (int i = 0; i < Rack.sButton.length; i++) {
			SlotButton sb = Rack.sButton[i];
			if (sb == null) {
				continue;
			}
			if (sb.anyBoard != null && sb.anyBoard.alarmFrame != null) {
				if (sb.anyBoard.task != null) {
					sb.anyBoard.task.cancel(true);
					sb.anyBoard.task.stop(null);
				}
				sb.anyBoard.alarmFrame.dispose();
				sb.anyBoard.alarmFrame = null;
			}
			if (sb.boardFrame != null) {
				removeComp(sb.boardFrame.getComponents());
				sb.boardFrame.removeAll();
				sb.boardFrame.dispose();
				sb.boardFrame = null;
			}
			sb.anyBoard = null;
			Rack.sButton[i] = null;
		}
		// Runs while Mux.components still holds its entries; they are cleared right after.
		Mux.setEnabledAll();
		Mux.components.clear();
		if (Mux.rackFrame != null) {
			removeComp(Mux.rackFrame.getComponents());
			Mux.rackFrame.removeAll();
			Mux.rackFrame.dispose();
			Mux.rackFrame = null;
		}
		Mux.rack = null;
		if (Mux.crossFrame != null) {
			removeComp(Mux.crossFrame.getComponents());
			Mux.crossFrame.removeAll();
			Mux.crossFrame.dispose();
			Mux.crossFrame = null;
		}
		Mux.crossTable = null;
		// With both counters at 0, loops over the slots see an empty rack until a new
		// configuration is loaded.
		Rack.visibleSlot = 0;
		Rack.totalSlots = 0;
		ReceiveAlarms.jButton1.setEnabled(false);
		Mux.allowSendingCross(false);
		System.gc();
	}

	// Takes the components apart (children and listeners), so that a disposed frame keeps nothing alive.
	public static void removeComp(Component[] comp) {
		// Removes only action listeners, and only from buttons and combo boxes; other listener
		// types stay attached.
		for (int x = 0; x < comp.length; x++) {
			if (comp[x] instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) comp[x];
				java.awt.event.ActionListener[] al = b.getActionListeners();
				for (int i = 0; i < al.length; i++) {
					b.removeActionListener(al[i]);
				}
			} else if (comp[x] instanceof JComboBox) {
				JComboBox c = (JComboBox) comp[x];
				java.awt.event.ActionListener[] al = c.getActionListeners();
				for (int i = 0; i < al.length; i++) {
					c.removeActionListener(al[i]);
				}
			}
			// Recurses into every Container, buttons and combos included, before emptying it.
			if (comp[x] instanceof Container) {
				removeComp(((Container) comp[x]).getComponents());
				((Container) comp[x]).removeAll();
			}
		}
	}
}
