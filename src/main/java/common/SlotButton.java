package common;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

/** A slot of the rack: the board placed in it and the window of that board. */
public class SlotButton extends JButton {
	public AnyBoard anyBoard;
	public JInternalFrame boardFrame;

	public SlotButton(int slot) {
		setToolTipText("Slot " + (slot + 1));
	}
}
