/*
 * Builds the Swing panel for a four-port card that carries E1 timeslots over Ethernet, and keeps
 * the shared cross-connect table in step with it. The panel holds own and remote MAC fields, a
 * transmitter mode choice, per-port controls (name, stream combo, Port/Frame/CAS checkboxes) and a
 * 32-row channel table with a channel/description column pair per port. The checkbox and combo
 * listeners call disconnectIF and connectIF, which write this slot's channel numbers into
 * Mux.crossTable for the chosen stream. applyFunction packs the settings into Mux.cfgMem at
 * cfgBase, and reloadFunction reads them back. processAlarms decodes Mux.alarmMem into the alarm
 * table. The shadow arrays (selectedStream, prevSelectedStream, portOnCfg and the rest) record
 * what was last written to the cross table, so disconnectIF must run before connectIF overwrites
 * prevSelectedStream.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.AnyBoardTableModelListener;
import common.BoardBox;
import common.CrossBoard;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

public class E1x4oEth extends CrossBoard {
	public final static String boardName = "TDMoEth";
	public final static int boardId = 163;
	public final static int version = 0;
	/**
	 * Number of ports in use; reloadFunction overwrites it from cfgMem byte 39, and the
	 * description export and column widths after a reload follow it.
	 */
	int portNum = 4;

	final static String frameName = "TDMoEth Board in";
	/**
	 * Static, so all instances share it: it holds a port name's text when its field gains focus,
	 * and the text is compared again when focus is lost.
	 */
	static String portText = null;

	/**
	 * Port last acted on; displayStrmsInCrossTable uses its parity to pick one of the two
	 * cross-table views.
	 */
	int selectedPort = 0;
	// shadow variables to compare if there is new value or not
	int selectedStream[] = { 0, 1, 2, 3 };
	/**
	 * Frame defaults to on, which keeps timeslot 0 out of the cross table; selectedStream values
	 * above 127 mark a stream whose combo is disabled, and the low 7 bits hold the stream index.
	 */
	boolean frameOnCfg[] = { true, true, true, true };
	boolean casOnCfg[] = { true, true, true, true };
	/**
	 * Starts all false, so disconnectIF clears nothing until connectIF has recorded the port as
	 * on.
	 */
	boolean portOnCfg[] = new boolean[4];

	JPanel e1BankPane[] = new JPanel[4];
	JPanel farmecasPane[] = new JPanel[4];
	JTextField portName[] = new JTextField[4];
	BoardBox selectStreams[] = new BoardBox[4];
	JCheckBox portOn[] = new JCheckBox[4];
	JCheckBox frameOn[] = new JCheckBox[4];
	JCheckBox casOn[] = new JCheckBox[4];

	JLabel ownLabel = new JLabel("Own MAC");
	JLabel rmtLabel = new JLabel("Remote MAC");
	JFormattedTextField ownMAC;
	JFormattedTextField rmtMAC;
	JPanel macPane;
	JPanel txPane;
	JPanel cfgPane;
	JPanel e1BankPanes;
	JRadioButton txOn = new JRadioButton("ON");
	JRadioButton txAuto = new JRadioButton("AUTO");
	JRadioButton txOff = new JRadioButton("OFF");
	/**
	 * Stream each port was last connected to, with the same bit-7 encoding; disconnectIF and the
	 * Port On handler clear this stream, not the one now shown in the combo.
	 */
	int prevSelectedStream[] = new int[4];

	/**
	 * Channel table model: 32 rows, with even columns holding read-only timeslot numbers and odd
	 * columns holding editable descriptions, one pair per port.
	 */
	class E1_4ChModel extends InterfaceTableModel {
		E1x4oEth parent;

		E1_4ChModel(E1x4oEth _parent) {
			parent = _parent;
			this.columnNames = new String[portNum * 2];
			// column headers, a channel column and a description column per port
			for (int i = 0; i < portNum; i++) {
				columnNames[i * 2] = "Ch";
				columnNames[i * 2 + 1] = "Description";
			}

			// The data is always 32 by 8, whatever portNum is.
			data = new Object[32][8];
			// channel numbers with empty descriptions
			for (int i = 0; i < 32; i++) {
				data[i][0] = i;
				data[i][1] = "";
				data[i][2] = i;
				data[i][3] = "";
				data[i][4] = i;
				data[i][5] = "";
				data[i][6] = i;
				data[i][7] = "";
			}

			// restore saved channel descriptions of this board
			if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId) {
				for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
					int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
					// Indices 0 to 127 are channel descriptions: row j % 32, description column (j
					// / 32) * 2 + 1, so j = 70 goes to row 6, column 5 (port 3); higher indices
					// are port names.
					if (j < 128)
						data[j % 32][(j / 32) * 2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
				}
			}
		}

		@Override
		public boolean isReturnToolTip(int col) {
			// A tooltip is returned only for columns whose parity matches colDescription, which
			// elsewhere serves as port 0's description column.
			if (col % 2 == parent.colDescription)
				return true;
			return false;
		}

		public boolean isCellEditable(int row, int col) {
			if (col % 2 == 0)
				return false; // channel Number cells will be view only
			else
				return true;
		}
	}

	/**
	 * Alarm table model: 12 alarm rows, one column per port and a fixed description column;
	 * processAlarms fills the port cells.
	 */
	class AlarmE1x4oEthModel extends InterfaceTableModel {
		E1x4oEth parent;

		AlarmE1x4oEthModel(E1x4oEth _parent) {
			parent = _parent;
			data = new Object[12][5];
			columnNames = new String[] { "P1", "P2", "P3", "P4", "Description" };
			for (int i = 0; i < 12; i++) {
				data[i][0] = "";
				data[i][1] = "";
				data[i][2] = "";
				data[i][3] = "";
			}
			data[0][4] = "No Link";
			data[1][4] = "No Stream";
			data[2][4] = "No Stream - far end";
			data[3][4] = "Not Locked";
			data[4][4] = "AIS";
			data[5][4] = "No MultiFrame";
			data[6][4] = "Slips";
			data[7][4] = "Slips in LAN buffer";
			data[8][4] = "Packets delay count";
			data[9][4] = "Packets lost count";
			data[10][4] = "Local SES";
			data[11][4] = "Remote SES";
		}
	}

	public E1x4oEth() {

		cfgPane = new JPanel();
		cfgPane.setLayout(new BoxLayout(cfgPane, BoxLayout.Y_AXIS));

		MaskFormatter macFormat = null;
		try {
			// Each H accepts one hex digit, giving six dash-separated byte pairs.
			macFormat = new MaskFormatter("HH-HH-HH-HH-HH-HH");
		} catch (ParseException ignored) {
		}

		macPane = new JPanel(new FlowLayout());
		macPane.setLayout(new BoxLayout(macPane, BoxLayout.X_AXIS));
		ownMAC = new JFormattedTextField(macFormat);
		ownMAC.setValue("00-00-00-00-00-00");
		// Only the own MAC depends on Mux.ignorePass for editing; the remote MAC is always
		// editable.
		ownMAC.setEnabled(Mux.ignorePass);
		macPane.add(ownMAC);
		macPane.add(Box.createHorizontalStrut(5));
		macPane.add(ownLabel);
		macPane.add(Box.createHorizontalStrut(30));
		rmtMAC = new JFormattedTextField(macFormat);
		rmtMAC.setValue("00-00-00-00-00-00");
		macPane.add(rmtMAC);
		macPane.add(Box.createHorizontalStrut(5));
		macPane.add(rmtLabel);

		txPane = new JPanel(new FlowLayout());
		txPane.setLayout(new BoxLayout(txPane, BoxLayout.X_AXIS));
		txPane.add(new JLabel("Transmiter  "));
		ButtonGroup group = new ButtonGroup();
		group.add(txOn);
		group.add(txAuto);
		group.add(txOff);
		txPane.add(txOn);
		txPane.add(txAuto);
		txPane.add(txOff);

		e1BankPanes = new JPanel();
		e1BankPanes.setLayout(new BoxLayout(e1BankPanes, BoxLayout.X_AXIS));
		for (int e1 = 0; e1 < 4; e1++) {
			e1BankPane[e1] = new JPanel();
			farmecasPane[e1] = new JPanel();
			e1BankPane[e1].setLayout(new BoxLayout(e1BankPane[e1], BoxLayout.Y_AXIS));
			portName[e1] = new JTextField(8);
			portName[e1].addFocusListener(new E1_4Ch_portName(e1));
			e1BankPane[e1].add(portName[e1]);
			e1BankPane[e1].add(Box.createVerticalStrut(0));

			// The BoardBox carries the port index, which the stream listener reads back through
			// getId.
			selectStreams[e1] = new BoardBox(e1);
			for (int s = 0; s < Mux.maxStreams; s++)
				selectStreams[e1].addItem("Stream " + (s + 1));
			// Only the low 7 bits select the entry; a value above 127 locks the combo.
			selectStreams[e1].setSelectedIndex(selectedStream[e1] & 0x7f);
			if (selectedStream[e1] > 127)
				selectStreams[e1].setEnabled(false);
			selectStreams[e1].addActionListener(new E1_4Ch_selectStreams_actionAdapter());
			e1BankPane[e1].add(selectStreams[e1]);
			e1BankPane[e1].add(Box.createVerticalStrut(0));

			// Starting prev equal to the current stream makes the first disconnect target the
			// stream shown.
			prevSelectedStream[e1] = selectedStream[e1];
			portOn[e1] = new JCheckBox("Port On");
			portOn[e1].addActionListener(new PortOn_actionAdapter(e1));
			e1BankPane[e1].add(portOn[e1]);
			e1BankPane[e1].add(Box.createVerticalStrut(0));

			frameOn[e1] = new JCheckBox("Frame");
			frameOn[e1].addActionListener(new FrameOn_actionAdapter(e1));
			farmecasPane[e1].add(frameOn[e1]);
			casOn[e1] = new JCheckBox("CAS");
			casOn[e1].addActionListener(new CasOn_actionAdapter(e1));
			farmecasPane[e1].add(casOn[e1]);
			e1BankPane[e1].add(farmecasPane[e1]);
			e1BankPane[e1].add(Box.createVerticalStrut(-5));

			e1BankPanes.add(e1BankPane[e1]);
			// Separators go straight into northButtonPane, ahead of cfgPane, which is added after
			// the loop.
			northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		}

		cfgPane.add(macPane);
		cfgPane.add(txPane);
		cfgPane.add(e1BankPanes);
		northButtonPane.add(cfgPane);

		table.setModel(new E1_4ChModel(this));
		table.getModel().addTableModelListener(new AnyBoardTableModelListener());
		// MORE visible information on small screens
		if (Mux.screenSize.height < 1024) {
			table.setRowHeight(Mux.fontHeight + 2);
			sendButton.setMargin(new Insets(0, 10, 0, 10));
			alarmButton.setMargin(new Insets(0, 10, 0, 10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}
		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);
		// UGLY adjust collumns width - to do it better
		for (int i = 0; i < 4; i++) {
			table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
			table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
		}
		setMouseListener();
		setSelection();
		setLayout(new BorderLayout());
		add(northButtonPane, BorderLayout.NORTH);
		add(tableContainer, BorderLayout.CENTER);
		add(southButtonPane, BorderLayout.SOUTH);

		// restore saved port names of this board
		if (Mux.descriptions.boardId[this.slotNum - 1] == boardId) {
			for (int i = 0; i < Mux.descriptions.list[this.slotNum - 1].size(); i++) {
				int j = Mux.descriptions.getIndex(this.slotNum - 1, i);
				if (j > 127 & j < 132)
					portName[j - 128].setText(Mux.descriptions.getName(this.slotNum - 1, i));
			}
		}
		setComponentsListener(getComponents());
	}

	/*
	 * if the board is configured with some connections this old connections
	 * have to be clear from the cross table. I use the value of the variable portOnCfg
	 * as management flag
	 */
	void disconnectIF(int i) {
		// The portOnCfg check means a port that was never connected leaves the old stream's 32
		// entries untouched.
		for (int s = 0; s < 32; s++) {
			if (portOnCfg[i]) {
				Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][s] = 0;
				Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][s] = 0;
			}
		}
	}

	/**
	 * Copies the checkbox states into the shadows, takes the combo index unless the stream is
	 * locked (128 or more), then claims all 32 timeslots of the stream with this slot and channel
	 * i * 32 + s, e.g. port 2 timeslot 5 gives channel 69; timeslot 16 is released when CAS is on
	 * and timeslot 0 when framing is on.
	 */
	public void connectIF(int i) {
		frameOnCfg[i] = frameOn[i].isSelected();
		casOnCfg[i] = casOn[i].isSelected();
		portOnCfg[i] = portOn[i].isSelected();
		if (selectedStream[i] < 128)
			selectedStream[i] = selectStreams[i].getSelectedIndex();
		int selStrm = selectedStream[i] & 0x7f;
		for (int s = 0; s < 32; s++) {
			if (portOnCfg[i]) {
				Mux.crossTable.cas[selStrm] = casOnCfg[i];
				Mux.crossTable.frame[selStrm] = frameOnCfg[i];
				Mux.crossTable.slots[selStrm][s] = slotNum;
				Mux.crossTable.chans[selStrm][s] = i * 32 + s;
				if (casOnCfg[i] && s == 16) {
					Mux.crossTable.slots[selStrm][s] = 0;
					Mux.crossTable.chans[selStrm][s] = 0;
				}
				if (frameOnCfg[i] && s == 0) {
					Mux.crossTable.slots[selStrm][s] = 0;
					Mux.crossTable.chans[selStrm][s] = 0;
				}
			}
		}
		// Updated even when the port is off, so the next disconnectIF targets this stream.
		prevSelectedStream[i] = selectedStream[i];
		trackDescriptions();
	}

	/**
	 * Uses the inherited selectedStrm, which callers set before calling; it starts at timeslot 1
	 * when the shadow frame flag is set, and an entry counts as free if it is 0 or already holds
	 * this slot's own channel. On a conflict it shows a dialog, unchecks Port On and returns true.
	 */
	boolean checkForOcupiedPort(int i) {
		if (this.portOn[i].isSelected()) {
			int s = frameOnCfg[i] ? 1 : 0;
			for (; s < 32; s++) {

				boolean sameCh = Mux.crossTable.slots[this.selectedStrm][s] == this.slotNum
						&& Mux.crossTable.chans[this.selectedStrm][s] == i * 32 + s;
				if (Mux.crossTable.slots[this.selectedStrm][s] != 0 && !sameCh) {
					JOptionPane.showMessageDialog(this, "Stream " + (this.selectedStrm + 1) + " is already occupied");
					this.portOn[i].setSelected(false);
					return true; // ignore this E1 Channel
				}
			}
			return false;
		} else
			return false;
	}

	public String toString() {
		return boardName;
	}

	public String getFrameName() {
		return frameName;
	}

	public String getBoardName() {
		return boardName;
	}

	/**
	 * Builds a label such as TDMoE1-S3-P2-TS5 for ch = 37 on slot 3 (port 1, row 5) when the port
	 * name and description are empty; a description starting with a backtick, like the CAS marker,
	 * also falls back to the TS number.
	 */
	public String getIFDescription(int ch) {
		String description = "TDMoE1";
		int port = ch / 32;
		description += "-S" + Integer.toString(this.slotNum);
		if (portName[port].getText().length() > 0)
			description += "-" + portName[port].getText();
		else
			description += "-P" + Integer.toString(port + 1);
		String value = this.table.getValueAt(ch % 32, port * 2 + 1).toString();
		if (value.length() <= 0 || value.substring(0, 1).equalsIgnoreCase("`"))
			description += "-TS" + Integer.toString(ch % 32);
		else
			description += "-" + value;
		return description;
	}

	public void changeSelection(int row) {
		// Maps a linear channel to its row and the owning port's description column; for example,
		// 40 goes to row 8, column 3.
		table.changeSelection(row % 32, (row / 32) * 2 + 1, false, false);
	}

	public void clearConnections() {
		// Clears every port's stream whether or not it is on, skipping timeslot 0 when the shadow
		// frame flag is set, then refreshes the cross-table descriptions once.
		for (int e1 = 0; e1 < 4; e1++) {
			int s = frameOnCfg[e1] ? 1 : 0;
			for (; s < 32; s++) {
				Mux.crossTable.clearIFdescription(selectedStream[e1] & 0x7f, s);
				Mux.crossTable.slots[selectedStream[e1] & 0x7f][s] = 0;
				Mux.crossTable.chans[selectedStream[e1] & 0x7f][s] = 0;
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}

	public int getIfBoardChannel(int ch) {
		// Turns a table position into a linear channel: selectedCol / 2 is the port, so column 3
		// with ch 0 and selectedMinRow 5 gives 37.
		return (ch + selectedMinRow + (selectedCol / 2) * 32);
	}

	public void displayStrmsInCrossTable() {
		Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
	}

	public void showConnection() {
		// Acts only when the channel table has focus; the local selectedPort hides the field of
		// the same name.
		if (table.isFocusOwner()) {
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);
			int selectedPort = selectedCol / 2;
			selectedStrm = selectStreams[selectedPort].getSelectedIndex();
			Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
			// With framing on, row 0 (timeslot 0) is never shown as a connection.
			if (!frameOnCfg[selectedPort] || selectedMinRow > 0) {
				if (portOn[selectedPort].isSelected())
					Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
			}
		}
	}

	/**
	 * cfgMem layout: byte 0 is the board id, byte 2 is zero, each port has an 8-byte block from
	 * offset 40 (stream, frame, CAS, port on), 72 to 77 hold the own MAC and 78 to 83 the remote
	 * MAC, and 84 holds the transmitter mode (0 on, 1 auto, 2 off).
	 */
	public void applyFunction(int fromSlot, boolean fromButton) {
		Mux.cfgMem[cfgBase] = (byte) boardId;
		Mux.cfgMem[cfgBase + 2] = (byte) 0;
		// copy port configuration
		for (int i = 0; i < 4; i++) {
			Mux.cfgMem[cfgBase + 40 + i * 8] = (byte) selectedStream[i];
			Mux.cfgMem[cfgBase + 41 + i * 8] = frameOn[i].isSelected() ? (byte) 1 : (byte) 0;
			Mux.cfgMem[cfgBase + 42 + i * 8] = casOn[i].isSelected() ? (byte) 1 : (byte) 0;
			Mux.cfgMem[cfgBase + 43 + i * 8] = portOn[i].isSelected() ? (byte) 1 : (byte) 0;
		}

		Mux.cfgMem[cfgBase + 84] = txOn.isSelected() ? (byte) 0
				: txOff.isSelected() ? (byte) 2 : (byte) 1;

		String mac = ownMAC.getText();
		mac = mac.replaceAll("-", "");
		// toByteArray can be shorter than 6 bytes or carry an extra leading sign byte, so the loop
		// reads from the end: 00-00-00-00-01-02 gives [1, 2], stored as byte 72 = 2, byte 73 = 1
		// and the rest 0, least significant first.
		byte[] hexByte = new BigInteger(mac, 16).toByteArray();
		for (int i = 0; i < 6; i++) {
			if (hexByte.length - i > 0)
				Mux.cfgMem[cfgBase + 72 + i] = hexByte[hexByte.length - i - 1];
			else
				Mux.cfgMem[cfgBase + 72 + i] = 0;
		}
		mac = rmtMAC.getText();
		mac = mac.replaceAll("-", "");
		hexByte = new BigInteger(mac, 16).toByteArray();
		for (int i = 0; i < 6; i++) {
			if (hexByte.length - i > 0)
				Mux.cfgMem[cfgBase + 78 + i] = hexByte[hexByte.length - i - 1];
			else
				Mux.cfgMem[cfgBase + 78 + i] = 0;
		}
	}

	public boolean reloadFunction() {
		// Ports at or beyond portNum are forced off, their port-on byte is zeroed and their column
		// of controls is hidden.
		portNum = Mux.cfgMem[cfgBase + 39];
		// switch off and hide the ports beyond portNum
		int e1 = 0;
		for (; e1 < 4; e1++) {
			if (e1 >= portNum) {
				portOnCfg[e1] = false;
				portOn[e1].setSelected(portOnCfg[e1]);
				Mux.cfgMem[cfgBase + 43 + e1 * 8] = 0;
				e1BankPane[e1].setVisible(false);
			}
		}

		// A fresh model reloads the saved channel descriptions from Mux.descriptions.
		table.setModel(new E1_4ChModel(this));
		table.getModel().addTableModelListener(new AnyBoardTableModelListener());
		// MORE visible information on small screens
		if (Mux.screenSize.height < 1024) {
			table.setRowHeight(Mux.fontHeight + 2);
			sendButton.setMargin(new Insets(0, 10, 0, 10));
			alarmButton.setMargin(new Insets(0, 10, 0, 10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}
		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);
		// UGLY adjust collumns width - to do it better
		for (int i = 0; i < portNum; i++) {
			table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
			table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
		}

		for (e1 = 0; e1 < portNum; e1++) {
			frameOnCfg[e1] = (Mux.cfgMem[cfgBase + 41 + e1 * 8] == 0 ? false : true);
			frameOn[e1].setSelected(frameOnCfg[e1]);
			casOnCfg[e1] = (Mux.cfgMem[cfgBase + 42 + e1 * 8] == 0 ? false : true);
			casOn[e1].setSelected(casOnCfg[e1]);
			portOnCfg[e1] = (Mux.cfgMem[cfgBase + 43 + e1 * 8] == 0 ? false : true);
			portOn[e1].setSelected(portOnCfg[e1]);

			selectedStream[e1] = Mux.B2I(Mux.cfgMem[cfgBase + 40 + e1 * 8]);
			prevSelectedStream[e1] = selectedStream[e1];
			// Only the low 7 bits index the combo, and a value above 127 locks it, matching the
			// constructor.
			int s = selectedStream[e1] & 0x7f;
			selectStreams[e1].setSelectedIndex(s);
			if (selectedStream[e1] > 127)
				selectStreams[e1].setEnabled(false);

			// Both cross-table stream combos get this port's name in the entry for its stream, by
			// removing and reinserting the item at the same index.
			String label = "Stream " + (s + 1) + " " + portName[e1].getText();
			Mux.crossTable.jComboBox[0].removeItemAt(s);
			Mux.crossTable.jComboBox[0].insertItemAt(label, s);
			Mux.crossTable.jComboBox[1].removeItemAt(s);
			Mux.crossTable.jComboBox[1].insertItemAt(label, s);

			if (casOnCfg[e1])
				table.setValueAt("`CAS", 16, colDescription + e1 * 2);
		}
		// Any value other than 0 or 2 selects AUTO.
		if (Mux.cfgMem[cfgBase + 84] == 0)
			txOn.setSelected(true);
		else if (Mux.cfgMem[cfgBase + 84] == 2)
			txOff.setSelected(true);
		else
			txAuto.setSelected(true);

		String mac = "";
		String tmp;
		for (int i = 0; i < 6; i++) {
			// Reading from offset 77 down to 72 puts the most significant byte first, reversing
			// applyFunction's order; a single hex digit is zero-padded.
			tmp = Integer.toHexString(Mux.B2I(Mux.cfgMem[cfgBase + 77 - i]));
			if (tmp.length() == 1)
				tmp = "0".concat(tmp);
			mac = mac.concat(tmp);
			if (i < 5)
				mac = mac.concat("-");
		}
		ownMAC.setValue(mac);

		mac = "";
		for (int i = 0; i < 6; i++) {
			tmp = Integer.toHexString(Mux.B2I(Mux.cfgMem[cfgBase + 83 - i]));
			if (tmp.length() == 1)
				tmp = "0".concat(tmp);
			mac = mac.concat(tmp);
			if (i < 5)
				mac = mac.concat("-");
		}
		rmtMAC.setValue(mac);

		return true;
	}

	public void alarmInit() {
		// The first four columns get the alarm renderer, one per port; column 4 holds the fixed
		// alarm names.
		alarmTable.setModel(new AlarmE1x4oEthModel(this));
		for (int i = 0; i < 4; i++) {
			alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
		}
		alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
		alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
		alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
	}

	public void processAlarms() {
		if (!alarmNorthButtonPane.isVisible())
			alarmNorthButtonPane.setVisible(true);
		// clear all alarm cells of the port columns
		for (int e1 = 0; e1 < 4; e1++)
			for (int i = 0; i < 12; i++)
				alarmTable.setValueAt("", i, e1);

		for (int e1 = 0; e1 < 4; e1++) {
			// Each slot has 64 alarm bytes and each port 16, so slot 2, port 3 starts at 112.
			int base = (this.slotNum - 1) * 64 + e1 * 16;

			if (portOn[e1].isSelected()) {
				// Bit 8 of byte 7 (no link) hides every status flag below it, and bit 1 (no
				// stream) hides the lock, far-end, AIS, multiframe and slip cells.
				if ((Mux.alarmMem[base + 7] & 8) != 0)
					alarmTable.setValueAt("!", 0, e1); // no Carrier
				else {
					if ((Mux.alarmMem[base + 7] & 1) != 0)
						alarmTable.setValueAt("!", 1, e1); // no Stream
					else {
						if ((Mux.alarmMem[base + 7] & 4) != 0)
							alarmTable.setValueAt("!", 3, e1); // not locked
						if ((Mux.alarmMem[base + 7] & 2) != 0)
							alarmTable.setValueAt("?", 2, e1); // no strm far end
						if ((Mux.alarmMem[base] & 2) != 0)
							alarmTable.setValueAt("?", 4, e1); // AIS
						// The multiframe alarm is shown only while CAS is selected.
						if (casOn[e1].isSelected() && ((Mux.alarmMem[base] & 16) != 0))
							alarmTable.setValueAt("!", 5, e1); // no MultiFrame
						alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 1]), 6, e1); // slips
					}
				}
				alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 8]), 7, e1); // LAN slips
				alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 9]), 8, e1); // dlay count
				alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 10]), 9, e1); // lost count
			} else { // port down
				alarmTable.setValueAt("Off", 0, e1);
			}
			// The SES counters are written even when the port is off.
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 14]), 10, e1); // local SES
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 15]), 11, e1); // far end SES
		}
	}

	public short[] getParam() {
		// Function id 8 with the slot base (slot - 1) * 8 as parameter 1, e.g. 16 for slot 3;
		// params[2] stays 0.
		short[] params = new short[3];
		// Func Id :
		params[0] = (short) 0x08;
		// param 1 :
		params[1] = (short) ((this.slotNum - 1) * 8);
		return params;
	}

	public void addDescriptions() {
		// The board id marks the slot's description list as belonging to this board, which the
		// model and constructor check before restoring.
		Mux.descriptions.boardId[this.slotNum - 1] = boardId;
		for (int ch = 0; ch < 32; ch++) {
			String desc = table.getValueAt(ch, 1).toString().trim();
			if (desc.length() > 0)
				Mux.descriptions.add(this.slotNum - 1, ch, desc);
			// The nesting exports port columns 3, 5 and 7 only while portNum exceeds 1, 2 and 3,
			// at indices ch + 32, + 64 and + 96.
			if (portNum > 1) {
				desc = table.getValueAt(ch, 3).toString().trim();
				if (desc.length() > 0)
					Mux.descriptions.add(this.slotNum - 1, ch + 32, desc);
				if (portNum > 2) {
					desc = table.getValueAt(ch, 5).toString().trim();
					if (desc.length() > 0)
						Mux.descriptions.add(this.slotNum - 1, ch + 64, desc);
					if (portNum > 3) {
						desc = table.getValueAt(ch, 7).toString().trim();
						if (desc.length() > 0)
							Mux.descriptions.add(this.slotNum - 1, ch + 96, desc);
					}
				}
			}
		}
		// All four port names are exported whenever they are non-empty, whatever portNum is.
		for (int i = 0; i < 4; i++) {
			String desc = portName[i].getText().trim();
			if (desc.length() > 0)
				Mux.descriptions.add(this.slotNum - 1, 128 + i, desc);
		}
	}

	public void maybeShowPopup(MouseEvent e) {
		// The fill popup appears only over description columns.
		if (e.isPopupTrigger() && selectedCol % 2 == 1)
			popupFill.show(e.getComponent(), e.getX(), e.getY());
	}

	public void fillSelected() {
		// Copies the first selected row's value down to selectedMaxRow within the same column.
		if (selectedCol % 2 != 1)
			return;
		Object value = table.getValueAt(selectedMinRow, selectedCol);
		for (int ch = selectedMinRow; ch <= selectedMaxRow; ch++)
			table.setValueAt(value, ch, selectedCol);
	}

	class E1_4Ch_selectStreams_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			BoardBox boardBox = (BoardBox) e.getSource();
			// move the port of this box from its previous stream to the
			// newly selected one
			selectedPort = boardBox.getId();
			// The old stream is released before the occupancy check, so if the new stream is taken
			// the port ends up unchecked and disconnected.
			E1x4oEth.this.disconnectIF(selectedPort);
			selectedStrm = boardBox.getSelectedIndex();
			if (!checkForOcupiedPort(selectedPort))
				E1x4oEth.this.connectIF(selectedPort);
			Mux.crossTable.updateIFDescriptions();
			displayStrmsInCrossTable();
		}
	}

	class PortOn_actionAdapter implements ActionListener {
		private int i;
		PortOn_actionAdapter(int _i) 
			{ i = _i; }
		public void actionPerformed(ActionEvent e) 
		{
			// if the clicked component is one of those which set
			// and OFF the corresponding port
			if (!portOn[i].isSelected()) {
				// Switching off clears all 32 timeslots and descriptions of the stream the port
				// was last connected to, including timeslot 0.
				for (int s = 0; s < 32; s++) {
					Mux.crossTable.clearIFdescription(prevSelectedStream[i] & 0x7f, s);
					Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][s] = 0;
					Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][s] = 0;
				}
				portOnCfg[i] = false;
			} else {
				selectedPort = i;
				selectedStrm = selectStreams[selectedPort].getSelectedIndex();
				// If the stream is occupied, the handler returns early and skips the description
				// and view refresh.
				if (checkForOcupiedPort(selectedPort))
					return;

				E1x4oEth.this.connectIF(selectedPort);
			}
			Mux.crossTable.updateIFDescriptions();
			displayStrmsInCrossTable();
		}
	}

	class FrameOn_actionAdapter implements ActionListener {
		private int i;
		FrameOn_actionAdapter(int _i) 
			{ i = _i; }
		public void actionPerformed(ActionEvent e) 
		{
			// if the clicked component is one of those which set
			// the frame
			selectedPort = i;
			// Frame changes are ignored while the port is off; connectIF reads the checkbox again,
			// so the shadow set here is overwritten by the same value.
			if (!portOn[i].isSelected())
				return;
			frameOnCfg[i] = frameOn[i].isSelected();
			selectedStrm = selectStreams[i].getSelectedIndex();
			// CAS needs framing, so clearing Frame also clears CAS before reconnecting.
			if (!frameOn[i].isSelected()) {
				casOnCfg[i] = false;
				casOn[i].setSelected(casOnCfg[i]);
			}
			E1x4oEth.this.connectIF(selectedPort);
			Mux.crossTable.updateIFDescriptions();
		}
	}
	class CasOn_actionAdapter implements ActionListener {
		private int i;
		CasOn_actionAdapter(int _i) 
			{ i = _i; }
		public void actionPerformed(ActionEvent e) 
		{
			// if the clicked component is one of those which set
			// the cas
			selectedPort = i;
			// CAS changes are ignored unless the port and framing are both on.
			if (!portOn[i].isSelected() || !frameOn[i].isSelected())
				return;

			casOnCfg[i] = casOn[i].isSelected();
			if (casOnCfg[i])
				table.setValueAt("`CAS", 16, colDescription + i * 2);
			else
				table.setValueAt("", 16, colDescription + i * 2);
			selectedStrm = selectStreams[i].getSelectedIndex();
			E1x4oEth.this.connectIF(selectedPort);
			Mux.crossTable.updateIFDescriptions();
		}
	}

	class E1_4Ch_portName implements FocusListener {
		int id;

		E1_4Ch_portName(int _id) 
			{ id = _id; }

		public void focusGained(FocusEvent e) 
			{ portText = portName[id].getText(); }

		public void focusLost(FocusEvent e) {
			// The combos are relabelled only if the text changed since focus was gained; the
			// update is queued on the event thread.
			if (!portText.equals(portName[id].getText())) {
				AnyBoard.needTrack = true;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						int selectedStrm = selectStreams[id].getSelectedIndex();
						String label = "Stream " + (selectedStrm + 1) + " " + portName[id].getText();
						Mux.crossTable.jComboBox[0].removeItemAt(selectedStrm);
						Mux.crossTable.jComboBox[0].insertItemAt(label, selectedStrm);
						Mux.crossTable.jComboBox[1].removeItemAt(selectedStrm);
						Mux.crossTable.jComboBox[1].insertItemAt(label, selectedStrm);
					}
				});
			}
		}
	}

	public int getBoardId() {
		return boardId;
	}
	public IntStringClass[] getSync() 
	{
		// Returns null when no port is on, otherwise one entry per enabled port.
		int p = 0;
		for (int i = 0; i < 4; i++)
			if (portOn[i].isSelected())
				p++;
		if (p == 0)
			return null;
		IntStringClass[] syncs = new IntStringClass[p];

		p = 0;
		for (int i = 0; i < 4; i++)
			if (portOn[i].isSelected()) {
				// Id is 256 * (slot * 16 + port + 1) + stream + 1, e.g. slot 2, port index 1,
				// stream index 4 gives 256 * 34 + 5 = 8709.
				int prt = 256 * (slotNum * 16 + (i + 1)) 
						+ (selectedStream[i] & 0x7f) + 1;
				syncs[p] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
				p++;
			}
		return syncs;
	}

	public IntStringClass[] getAlarmTypes() 
	{
		IntStringClass[] types = new IntStringClass[4];
		for (int i = 0; i < 4; i++) {
			// One entry for each of the four ports, whether on or off, with id (slot - 1) * 16 +
			// port index.
			int prt = (slotNum - 1) * 16 + i;
			types[i] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
		}
		return types;
	}

	public ImageIcon getIcon() 
	{
		return new ImageIcon("resources/4xE1oEth.jpg");
	}
	
	public void setCasInCross() 
	{
		// Only sets CAS flags; streams of ports without CAS keep whatever flag they had.
		for (int i = 0; i < 4; i++) {
			if (casOn[i].isSelected())
				Mux.crossTable.cas[selectedStream[i] & 0x7f] = true;
		}
	}
	
	public void changeDescription(int ch, String des) 
	{
		String value = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
		// Only empty or backtick-marked descriptions are overwritten, so typed text is kept.
		if (value.length() == 0 || value.substring(0, 1).equalsIgnoreCase("`"))
			table.setValueAt(des, ch % 32, (ch / 32) * 2 + 1);
	}
	
	public void trackDescriptions() 
	{
		// Covers every port whether on or off, from timeslot 1 when framed.
		for (int e1 = 0; e1 < 4; e1++) {
			int s = frameOnCfg[e1] ? 1 : 0;
			for (; s < 32; s++) {
				Mux.crossTable.putIFdescription(selectedStream[e1] & 0x7f, s);
			}
		}
	}
	
	public String[] getIFParams(int ch) 
	{
		String[] param = new String[4];
		// Returns the 1-based port, timeslot, port name and the description, leaving the
		// description empty when it is a backtick marker.
		param[0] = Integer.toString(ch / 32 + 1);
		param[1] = Integer.toString(ch % 32);
		param[2] = portName[ch / 32].getText();
		param[3] = "";
		String value = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
		if (value.length() > 0 && !value.substring(0, 1).equalsIgnoreCase("`"))
			param[3] = value;
		return param;
	}

}
