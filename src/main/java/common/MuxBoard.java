package common;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;

/**
 * Base class of the boards placed in the data slots of a common board mux.
 */
public abstract class MuxBoard extends AnyBoard {

	/** Clears the slot area of the configuration; the Init counter counts the sends of this slot. */
	public void clearMuxCfg(int fromSlot) {
		if (fromSlot == slotNum)
			Mux.cfgMem[cfgBase + 5]++;
		for (int i = 0; i < 128; i++) {
			// +4 fixed board, +5..+9 reset/loop bytes, +32/+33 board id and version read from the device
			if ((i < 4 || i > 9) && i != 32 && i != 33)
				Mux.cfgMem[cfgBase + i] = 0;
		}
	}

	public void alarmInit() {
		alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
		alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
	}

	public void processAlarms() {
		if (!alarmNorthButtonPane.isVisible())
			alarmNorthButtonPane.setVisible(true);
	}

	/** 8 blocks of 8 alarm bytes of this slot */
	public short[] getParam() {
		short[] ss = new short[3];
		ss[0] = 8;
		ss[1] = (short) ((slotNum - 1) * 8);
		return ss;
	}

	public ImageIcon getIcon() {
		return null;
	}
}
