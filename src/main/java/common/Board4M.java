package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Base class of the boards attached to a pair of coupled 2 Mbit/s streams (5&6 .. 15&16).
 */
public abstract class Board4M extends MuxBoard {
	public JComboBox selectStreams;

	public abstract void setFromCross(int ch, int stm, int ts);

	public abstract int getSelectedRange();

	public abstract void clearSelected();

	public Board4M() {
		createConnectPopupMenu();
	}

	/** creates the stream pair combo selectStreams; item k is the pair of streams 2k+5, 2k+6 */
	public void streamsToAttachBoard() {
		selectStreams = new JComboBox();
		for (int k = 0; k < 6; k++) {
			selectStreams.addItem("Streams " + (2 * k + 5) + " & " + (2 * k + 6));
		}
		selectStreams.setSelectedIndex(selectedStrm);
	}

	/** the version of the board the configuration needs */
	public int getRequiredVersion() {
		try {
			return getClass().getField("version").getInt(this);
		} catch (Exception e) {
			return 0;
		}
	}

	/** stream pair from the configuration byte; bit 7 or old boards lock the pair */
	public int oldBoardActions(byte b) {
		if ((b & 0x80) != 0 || Mux.oldBoardsAction || ver1 || ver2)
			selectStreams.setEnabled(false);
		return b & 0x7F;
	}

	public void displayStrmsInCrossTable() {
		Mux.crossTable.displayStream(0, selectedStrm * 2 + 4);
		Mux.crossTable.displayStream(1, selectedStrm * 2 + 5);
	}

	public void createConnectPopupMenu() {
		popupConnect = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Disconnect", KeyEvent.VK_1);
		menuItem.addActionListener(new ConnectItemListener());
		popupConnect.add(menuItem);
		popupConnect.addSeparator();
		menuItem = new JMenuItem("Cancel", KeyEvent.VK_2);
		popupConnect.add(menuItem);
	}

	class ConnectItemListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			int mn = ((JMenuItem) e.getSource()).getMnemonic();
			if (mn == KeyEvent.VK_1) {
				clearSelected();
				check4Send();
			}
		}
	}
}
