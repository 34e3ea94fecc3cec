/*
 * Serves as the base for two-channel analog boards whose channels sit at time slot 1 of a chosen
 * stream pair. The constructor builds one Swing panel set per channel, lets the subclass fill the
 * signaling combos, and only then attaches listeners. The cross-table methods mark this slot's
 * claim in Mux.crossTable at slot column 1 of the two channel streams. A change of stream pair
 * drops the old claims, moves selectedStrm and claims the new streams. The cfg setters write each
 * channel's bytes into Mux.cfgMem relative to start.
 */
package common;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Base class of the analog boards with a fixed cross-connect: channel p uses time slot 1
 * of stream 2k+5+p of the selected pair k. The configuration of channel p is the 20 byte block
 * at start+p*20: +0 stream pair (bit 7: locked, channel 0 only), +1 control, +2 direction,
 * +3/+4 CAS, +5 Tx gain, +6 Rx gain, +10 Rx TS, +11 Tx TS (+7..+9, +14..+16 are the board's own).
 */
public abstract class AnalogBoardFix extends Board4M {
	/**
	 * Every per-channel array is sized with the value 2 set in the constructor;
	 * setCfgNumberOfChans changes only this count afterwards.
	 */
	public int chNum;
	/**
	 * Offset of channel 0's block in Mux.cfgMem, fixed once as cfgBase+40 at the end of the
	 * constructor; every cfg setter and getter indexes from it.
	 */
	public int start;

	public JPanel[] upperNorthPanel;
	public JPanel[] upperWestPanel;
	public JPanel[] upperEastPanel;
	public JPanel[] gnd2M;
	public JPanel[] gnd2E;
	public JPanel[] casBitsTx;
	public JPanel[] casBitsRx;
	public JPanel[] casType;
	public JPanel[] tableContainerCh;
	/**
	 * One-row tables; row 0, column colDescription holds the channel description that
	 * addDescriptions, changeDescription and getIFParams read.
	 */
	public InterfaceJTable[] analogTable;

	public JComboBox[] signalingType;
	public JComboBox[] activ1bitTx;
	public JComboBox[] activ1bitRx;
	public JComboBox[] bitATx;
	public JComboBox[] bitBTx;
	public JComboBox[] bitCTx;
	public JComboBox[] bitDTx;
	public JComboBox[] bit1Rx;

	/**
	 * Called once by the constructor, before any signaling listener exists.
	 */
	public abstract void fillSignaling();

	/**
	 * Receives the selected combo index and the 0-based channel index p.
	 */
	public abstract void setSignaling(int type, int p);

	public AnalogBoardFix() {
		chNum = 2;
		// Column indices into analogTable; colDescription = 2 is the one this class reads and
		// writes.
		colTxLev = 0;
		colRxLev = 1;
		colDescription = 2;

		upperNorthPanel = new JPanel[chNum];
		upperWestPanel = new JPanel[chNum];
		upperEastPanel = new JPanel[chNum];
		gnd2M = new JPanel[chNum];
		gnd2E = new JPanel[chNum];
		casBitsTx = new JPanel[chNum];
		casBitsRx = new JPanel[chNum];
		casType = new JPanel[chNum];
		tableContainerCh = new JPanel[chNum];
		analogTable = new InterfaceJTable[chNum];
		signalingType = new JComboBox[chNum];
		activ1bitTx = new JComboBox[chNum];
		activ1bitRx = new JComboBox[chNum];
		bitATx = new JComboBox[chNum];
		bitBTx = new JComboBox[chNum];
		bitCTx = new JComboBox[chNum];
		bitDTx = new JComboBox[chNum];
		bit1Rx = new JComboBox[chNum];

		// Creates selectStreams; it must exist before the listener and panel code below use it.
		streamsToAttachBoard();

		JPanel channels = new JPanel(new GridLayout(1, chNum));
		for (int p = 0; p < chNum; p++) {
			signalingType[p] = new JComboBox();
			activ1bitTx[p] = new JComboBox();
			activ1bitRx[p] = new JComboBox();
			bitATx[p] = new JComboBox();
			bitBTx[p] = new JComboBox();
			bitCTx[p] = new JComboBox();
			bitDTx[p] = new JComboBox();
			bit1Rx[p] = new JComboBox();
			activ1bitTx[p].addItem("0");
			activ1bitTx[p].addItem("1");
			activ1bitRx[p].addItem("0");
			activ1bitRx[p].addItem("1");
			bitCTx[p].addItem("0");
			bitCTx[p].addItem("1");
			// Bit D lists "1" before "0", so its selected index is the inverse of the bit, unlike
			// the other bit combos.
			bitDTx[p].addItem("1");
			bitDTx[p].addItem("0");

			upperNorthPanel[p] = new JPanel();
			casType[p] = new JPanel();
			upperWestPanel[p] = new JPanel();
			upperEastPanel[p] = new JPanel();
			gnd2M[p] = new JPanel();
			gnd2E[p] = new JPanel();
			casBitsTx[p] = new JPanel();
			casBitsRx[p] = new JPanel();
			tableContainerCh[p] = new JPanel(new BorderLayout());
			analogTable[p] = new InterfaceJTable();
			analogTable[p].getTableHeader().setReorderingAllowed(false);

			gnd2M[p].setLayout(new BoxLayout(gnd2M[p], BoxLayout.LINE_AXIS));
			gnd2E[p].setLayout(new BoxLayout(gnd2E[p], BoxLayout.LINE_AXIS));
			casBitsTx[p].setLayout(new BoxLayout(casBitsTx[p], BoxLayout.LINE_AXIS));
			casBitsRx[p].setLayout(new BoxLayout(casBitsRx[p], BoxLayout.LINE_AXIS));

			casType[p].add(signalingType[p]);
			upperNorthPanel[p].setLayout(new BoxLayout(upperNorthPanel[p], BoxLayout.Y_AXIS));
			upperNorthPanel[p].add(casType[p]);

			upperWestPanel[p].setLayout(new BoxLayout(upperWestPanel[p], BoxLayout.Y_AXIS));
			upperWestPanel[p].setBorder(BorderFactory.createRaisedBevelBorder());
			upperWestPanel[p].add(new JLabel("Transmit"));
			upperWestPanel[p].add(new JSeparator(SwingConstants.HORIZONTAL));
			upperWestPanel[p].add(gnd2M[p]);
			upperWestPanel[p].add(new JSeparator(SwingConstants.HORIZONTAL));
			upperWestPanel[p].add(casBitsTx[p]);
			upperEastPanel[p].setLayout(new BoxLayout(upperEastPanel[p], BoxLayout.Y_AXIS));
			upperEastPanel[p].setBorder(BorderFactory.createRaisedBevelBorder());
			upperEastPanel[p].add(new JLabel("Receive"));
			upperEastPanel[p].add(new JSeparator(SwingConstants.HORIZONTAL));
			upperEastPanel[p].add(gnd2E[p]);
			upperEastPanel[p].add(new JSeparator(SwingConstants.HORIZONTAL));
			upperEastPanel[p].add(casBitsRx[p]);

			JPanel casPanel = new JPanel(new BorderLayout());
			casPanel.add(upperWestPanel[p], BorderLayout.WEST);
			casPanel.add(upperEastPanel[p], BorderLayout.CENTER);
			JPanel chPanel = new JPanel(new BorderLayout());
			chPanel.setBorder(BorderFactory.createTitledBorder("Ch " + (p + 1)));
			chPanel.add(upperNorthPanel[p], BorderLayout.NORTH);
			chPanel.add(casPanel, BorderLayout.CENTER);
			chPanel.add(tableContainerCh[p], BorderLayout.SOUTH);
			channels.add(chPanel);
		}
		// Listeners are attached only after filling, so adding items cannot reach setSignaling.
		fillSignaling();
		for (int p = 0; p < chNum; p++) {
			// Each adapter keeps its own channel index p.
			signalingType[p].addActionListener(new AnalogBoardFix_signalingType_actionAdapter(p));
		}
		selectStreams.addActionListener(new AnalogBoardFix_selectStreams_actionAdapter());

		JPanel upperPanel = new JPanel(new BorderLayout());
		JPanel streamsPanel = new JPanel();
		streamsPanel.add(selectStreams);
		upperPanel.add(streamsPanel, BorderLayout.NORTH);
		upperPanel.add(channels, BorderLayout.CENTER);
		northButtonPane.add(upperPanel);

		start = 40 + cfgBase;
	}

	// ---------------------- fixed cross-connect
	int getChannelStream(int p) {
		// Zero-based stream index of channel p: with selectedStrm 1 ("Streams 7 & 8"), channel 0
		// gives 6 and channel 1 gives 7.
		return selectedStrm * 2 + 4 + p;
	}

	public void setFromCross(int ch, int stm, int ts) {
	}

	public int getSelectedRange() {
		return -1;
	}

	public void clearSelected() {
	}

	/**
	 * The argument is not used; with slotNum 3 and pair 0, it sets slots[4][1] = 3, chans[4][1] =
	 * 1, slots[5][1] = 3 and chans[5][1] = 2.
	 */
	public void connectIF(int i) {
		for (int p = 0; p < chNum; p++) {
			Mux.crossTable.slots[getChannelStream(p)][1] = slotNum;
			Mux.crossTable.chans[getChannelStream(p)][1] = p + 1;
		}
	}

	public void clearConnections() {
		for (int p = 0; p < chNum; p++) {
			int s = getChannelStream(p);
			// Only entries still owned by this slot are cleared, so another board's claim on the
			// same slot stays.
			if (Mux.crossTable.slots[s][1] == slotNum) {
				Mux.crossTable.clearIFdescription(s, 1);
				Mux.crossTable.slots[s][1] = 0;
				Mux.crossTable.chans[s][1] = 0;
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}

	public void setCasInCross() {
		// Marks both streams of the selected pair, the same indices getChannelStream gives for
		// channels 0 and 1.
		Mux.crossTable.cas[selectedStrm * 2 + 4] = true;
		Mux.crossTable.cas[selectedStrm * 2 + 5] = true;
	}

	public void trackDescriptions() {
		for (int p = 0; p < chNum; p++) {
			Mux.crossTable.putIFdescription(getChannelStream(p), 1);
		}
	}

	public void showConnection() {
		// Records this slot as the origin of the selection and clears both cross-table views
		// before showing the pair.
		Rack.slotWhereMadeSelection = slotNum;
		Mux.crossTable.clearSel(0);
		Mux.crossTable.clearSel(1);
		displayStrmsInCrossTable();
		Mux.crossTable.showConnectionFromIF(0, 1);
		Mux.crossTable.showConnectionFromIF(1, 1);
	}

	/** ch is the channel number 1..chNum */
	public void changeSelection(int ch) {
		// Row 0 is the only row; the 1-based channel maps to table index ch-1.
		analogTable[ch - 1].changeSelection(0, colDescription, false, false);
	}

	public int getIfBoardChannel(int i) {
		return i + 1;
	}

	// nothing to connect or fill on one row tables
	public void maybeShowPopup(MouseEvent e) {
	}

	public void fillSelected() {
	}

	public void addDescriptions() {
		Mux.descriptions.boardId[slotNum - 1] = getBoardId();
		for (int p = 0; p < chNum; p++) {
			// Trimmed text, so blank descriptions are skipped; channels are stored with their
			// 0-based index p.
			String st = analogTable[p].getValueAt(0, colDescription).toString().trim();
			if (st.length() > 0) {
				Mux.descriptions.add(slotNum - 1, p, st);
			}
		}
	}

	/** ch is the channel number 1..chNum */
	public void changeDescription(int ch, String des) {
		String current = analogTable[ch - 1].getValueAt(0, colDescription).toString();
		// A description is replaced only when empty or starting with a backtick: "`Line A" is
		// overwritten, "Line A" is kept.
		if ((current.length() == 0) || (current.substring(0, 1).equalsIgnoreCase("`"))) {
			analogTable[ch - 1].setValueAt(des, 0, colDescription);
		}
	}

	/** ch is the channel number 1..chNum */
	public String[] getIFParams(int ch) {
		// Example: channel 2 described "Ops" gives {"1", "2", "", "Ops"}; a description "`Ops"
		// gives {"1", "2", "", ""}.
		String[] param = new String[4];
		param[0] = "1";
		param[1] = Integer.toString(ch);
		param[2] = "";
		param[3] = "";
		String desc = analogTable[ch - 1].getValueAt(0, colDescription).toString();
		if ((desc.length() > 0) && (!desc.substring(0, 1).equalsIgnoreCase("`"))) {
			param[3] = desc;
		}
		return param;
	}

	public IntStringClass[] getSync() {
		return null;
	}

	public IntStringClass[] getAlarmTypes() {
		IntStringClass[] alarms = new IntStringClass[1];
		// A single alarm code, (slotNum-1)*16: slot 3 gives 32, labeled "Slot 3".
		alarms[0] = new IntStringClass((slotNum - 1) * 16, "Slot " + Integer.toString(slotNum));
		return alarms;
	}

	// ---------------------- configuration, per channel block at start+p*20
	public void setCfgNumberOfChans(int n) {
		// The count lives at cfgBase+34, below the channel blocks that begin at cfgBase+40.
		Mux.cfgMem[cfgBase + 34] = (byte) n;
		chNum = n;
	}

	public void setCfgControlRegister() {
		for (int p = 0; p < chNum; p++)
			Mux.cfgMem[start + 1 + p * 20] = (byte) 0xE0;
	}

	public void setCfgDirectionRegister(byte c) {
		for (int p = 0; p < chNum; p++)
			Mux.cfgMem[start + 2 + p * 20] = c;
	}

	public void setCfgCAS(int[] n) {
		for (int p = 0; p < chNum; p++) {
			// Little-endian: 0x1234 stores 0x34 at +3 and 0x12 at +4.
			Mux.cfgMem[start + 3 + p * 20] = (byte) n[p];
			Mux.cfgMem[start + 4 + p * 20] = (byte) (n[p] >> 8);
		}
	}

	public int[] getCfgCAS() {
		int[] n = new int[chNum];
		for (int p = 0; p < chNum; p++)
			n[p] = Mux.B2I(Mux.cfgMem[start + 3 + p * 20]) + 256 * Mux.B2I(Mux.cfgMem[start + 4 + p * 20]);
		return n;
	}

	public void setCfgTransmitGainRegister(byte[] a) {
		for (int p = 0; p < chNum; p++)
			Mux.cfgMem[start + 5 + p * 20] = a[p];
	}

	public void setCfgReceiveGainRegister(byte[] a) {
		for (int p = 0; p < chNum; p++)
			Mux.cfgMem[start + 6 + p * 20] = a[p];
	}

	/** also writes the stream pair, keeping its lock bit */
	public void setCfgReceiveTSRegister(byte[] a) {
		// Keeps bit 7 and puts the pair index 0..5 in the low bits: 0x80 with index 2 gives 0x82.
		Mux.cfgMem[start] = (byte) ((Mux.cfgMem[start] & 0x80) | selectStreams.getSelectedIndex());
		for (int p = 0; p < chNum; p++)
			Mux.cfgMem[start + 10 + p * 20] = a[p];
	}

	public void setCfgTransmitTSRegister(byte[] a) {
		for (int p = 0; p < chNum; p++)
			Mux.cfgMem[start + 11 + p * 20] = a[p];
	}

	public void selectStreams_actionPerformed(ActionEvent e) {
		// Must run before selectedStrm changes, since getChannelStream still has to name the old
		// streams.
		clearConnections();
		selectedStrm = selectStreams.getSelectedIndex();
		// Claims the streams of the new pair, then refreshes CAS marks, descriptions and the
		// displayed streams.
		connectIF(0);
		Rack.setCasInCross();
		trackDescriptions();
		Mux.crossTable.updateIFDescriptions();
		displayStrmsInCrossTable();
	}

	class AnalogBoardFix_selectStreams_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			selectStreams_actionPerformed(e);
		}
	}

	class AnalogBoardFix_signalingType_actionAdapter implements java.awt.event.ActionListener {
		int p;

		AnalogBoardFix_signalingType_actionAdapter(int p) {
			this.p = p;
		}

		public void actionPerformed(ActionEvent e) {
			int type = signalingType[p].getSelectedIndex();
			setSignaling(type, p);
			// Both panels' direct children are passed to Mux.setEnDisabledAll with a flag that is
			// true only for signaling index 3.
			Mux.setEnDisabledAll(upperWestPanel[p].getComponents(), (type == 3));
			Mux.setEnDisabledAll(upperEastPanel[p].getComponents(), (type == 3));
		}
	}
}
