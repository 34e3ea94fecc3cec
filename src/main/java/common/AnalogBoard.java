/*
 * Provides the shared Swing panel, cross-connect bookkeeping and configuration-byte writers for
 * analog boards, leaving the signalling combos to subclasses through three abstract hooks. The
 * channel table holds each channel's 1-based stream and timeslot, and its rows are mirrored into
 * Mux.crossTable's slots and chans arrays when connecting or clearing. Register writers append
 * records at the shared cursor start, so start must be reset before a new sequence. The by-channel
 * dialog edits byChanArr as check boxes, recomputing the resulting Tx/Rx bit strings on every edit
 * through results(), and packs them back into bits only when closed.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Base class for the analog interface boards.
 */
public abstract class AnalogBoard extends Board4M {
    /**
     * Advances by 3 after each single-byte register record and by 2 + chNum after each per-channel
     * record; the constructor and applyLevels set it back to 40 + cfgBase.
     */
    public int start; //pointer to untaken config bytes
    /**
     * Channel count, refreshed by setCfgNumberOfChans and getCfgNumberOfChans; every per-channel
     * loop and the by-channel model size themselves from it.
     */
    public int chNum;
    public JComboBox signalingType;
    public JComboBox activ1bitTx;
    public JComboBox activ2bitTx;
    public JComboBox activ1bitRx;
    public JComboBox activ2bitRx;
    public JComboBox bitATx;
    public JComboBox bitBTx;
    public JComboBox bitCTx;
    public JComboBox bitDTx;
    public JComboBox bit1Rx;
    public JComboBox bit2Rx;

    /**
     * Opens the by-channel signalling dialog; enabled or disabled in the constructor according to
     * the board version byte held in the slot's configuration entry.
     */
    public JButton byChan = new JButton("By Channel (ver. 4+)");

    public JPanel upperPanel;
    public JPanel upperNorthPanel;
    public JPanel upperWestPanel;
    public JPanel upperEastPanel;
    public JPanel gnd2M;
    public JPanel gnd2E;
    public JPanel casBitsTx;
    public JPanel casBitsRx;
    public JPanel casType;

    /**
     * Added to the panel and read by setCfgControlRegister only when Mux.ignorePass is set, so
     * otherwise it has no effect.
     */
    JCheckBox codecLoop;

    //"By Channel" table stuff
    public JPanel byChanPanel;
    public JPanel byChanCenterButtonPane;
    public JPanel byChanSouthButtonPane;
    public JInternalFrame byChanFrame;
    public JTable byChanTable; // the Table
    public JButton resetByChanButton;
    public JButton closeByChanButton;

    /**
     * One packed byte per channel: Tx bits 0x10 !a, 0x08 !b, 0x04 !c, 0x02 a/b swap, and Rx bits
     * 0x80 !a, 0x40 !b, 0x20 a/b swap; ByChannelModel unpacks it and the Close handler repacks it.
     */
    public int[] byChanArr = new int[10]; // here we store cfg

    /**
     * Called with the signalling combo's selected index whenever that combo fires.
     */
    public abstract void setSignaling(int type);

    /**
     * Runs from this constructor, before a subclass's own field initialisers have run, and before
     * any combo listeners are attached.
     */
    public abstract void fillSignaling();

    /**
     * Must set ainva, ainvb, ainvar and ainvbr, which results() reads on every recalculation.
     */
    public abstract void setActiveStates();

    /**
     * Active-state strings compared with "1" and "0" in txResultItem and rxResultItem; any other
     * value makes the result item empty.
     */
    public String ainva;
    public String ainvb;
    public String ainvar;
    public String ainvbr;

    /**
     * Per-channel signed adjustments, filled from the board by adjustLevels; ten entries, one per
     * possible channel.
     */
    public float[] TXadjust, RXadjust;

    {
        TXadjust = new float[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        RXadjust = new float[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    }

    /**
     * Per-channel level steps computed by applyLevels; ten entries regardless of chNum.
     */
    public byte[] rx = new byte[10], tx = new byte[10]; //levels

    private JButton boardCtrl;
    private JSeparator boardCtrlsep;

    /**
     * Builds the upper panel in a fixed order: combos are created and filled, panels are laid out,
     * and only then are listeners attached.
     */
    public AnalogBoard() {
        for (int j = 0; j < 10; j++) {
            byChanArr[j] = 0;
        }
        signalingType = new JComboBox();
        activ1bitTx = new JComboBox();
        activ2bitTx = new JComboBox();
        activ1bitRx = new JComboBox();
        activ2bitRx = new JComboBox();
        bitATx = new JComboBox();
        bitBTx = new JComboBox();
        bitCTx = new JComboBox();
        bitDTx = new JComboBox();
        bit1Rx = new JComboBox();
        bit2Rx = new JComboBox();

        upperPanel = new JPanel();
        upperNorthPanel = new JPanel();
        casType = new JPanel();
        upperWestPanel = new JPanel();
        upperEastPanel = new JPanel();
        gnd2M = new JPanel();
        gnd2E = new JPanel();
        casBitsTx = new JPanel();
        casBitsRx = new JPanel();
        codecLoop = new JCheckBox("Codec Loops");
        // The codec loop check box only appears when passwords are ignored, matching the condition
        // used in setCfgControlRegister.
        if (Mux.ignorePass) {
            southButtonPane.add(codecLoop);
        }
        streamsToAttachBoard();
        upperPanel.setLayout(new BorderLayout());
        gnd2M.setLayout(new BoxLayout(gnd2M, BoxLayout.LINE_AXIS));
        gnd2E.setLayout(new BoxLayout(gnd2E, BoxLayout.LINE_AXIS));
        casBitsTx.setLayout(new BoxLayout(casBitsTx, BoxLayout.LINE_AXIS));
        casBitsRx.setLayout(new BoxLayout(casBitsRx, BoxLayout.LINE_AXIS));

        // board versions 1..3 have no by-channel settings
        if ((Mux.cfgMem[2081 + (slotNum - 1) * 128] != 0) && (Mux.cfgMem[2081 + (slotNum - 1) * 128] <= 3)) {
            // A zero version byte is treated as unknown and falls through to the enabled branch
            // below.
            byChan.setEnabled(false);
        } else {
            byChan.setEnabled(true);
        }
        casType.add(signalingType);
        casType.add(byChan);
        upperNorthPanel.setLayout(new BoxLayout(upperNorthPanel, BoxLayout.Y_AXIS));
        upperNorthPanel.add(selectStreams);
        upperNorthPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        upperNorthPanel.add(casType);
        upperNorthPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        upperWestPanel.setLayout(new BoxLayout(upperWestPanel, BoxLayout.Y_AXIS));
        upperWestPanel.setBorder(BorderFactory.createRaisedBevelBorder());

        upperWestPanel.add(new JLabel("Transmit"));
        upperWestPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        upperWestPanel.add(gnd2M);
        upperWestPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        upperWestPanel.add(casBitsTx);
        upperEastPanel.setLayout(new BoxLayout(upperEastPanel, BoxLayout.Y_AXIS));
        upperEastPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        upperEastPanel.add(new JLabel("Receive"));
        upperEastPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        upperEastPanel.add(gnd2E);
        upperEastPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        upperEastPanel.add(casBitsRx);
        activ1bitTx.addItem("0");
        activ1bitTx.addItem("1");
        activ2bitTx.addItem("0");
        activ2bitTx.addItem("1");
        activ1bitRx.addItem("0");
        activ1bitRx.addItem("1");
        activ2bitRx.addItem("0");
        activ2bitRx.addItem("1");
        bitCTx.addItem("0");
        bitCTx.addItem("1");
        // Items are in reverse order compared with the other combos, so index 0 here selects "1".
        bitDTx.addItem("1");
        bitDTx.addItem("0");

        // Called after every combo has been added to its panel, so the subclass can populate and
        // arrange them.
        fillSignaling();
        upperPanel.add(upperNorthPanel, BorderLayout.NORTH);
        upperPanel.add(upperWestPanel, BorderLayout.WEST);
        upperPanel.add(upperEastPanel, BorderLayout.CENTER);
        northButtonPane.add(upperPanel);

        boardCtrl = new JButton("Board Ctrl");
        southButtonPane.add(boardCtrlsep = new JSeparator(SwingConstants.VERTICAL));
        southButtonPane.add(boardCtrl);
        boardCtrl.addActionListener(new BoardCtrl_actionAdapter());
        // Stays hidden until connectIF decides whether the admin control is allowed.
        boardCtrl.setVisible(false);
        boardCtrlsep.setVisible(false);
        // Listeners are registered after fillSignaling, so filling the combos does not run these
        // handlers.
        selectStreams.addActionListener(new AnalogBoard_selectStreams_actionAdapter(this));
        signalingType.addActionListener(new AnalogBoard_signalingType_actionAdapter(this));
        byChan.addActionListener(new AnalogBoard_byChan_actionAdapter());

        // Register records for this board begin 40 bytes past the board's configuration base.
        start = 40 + cfgBase;
    }

    /**
     * Returns a single alarm entry whose code is spaced 16 apart per slot.
     */
    public IntStringClass[] getAlarmTypes()
    {
        IntStringClass[] alarms = new IntStringClass[1];
        // For slot 3 the base is (3 - 1) * 16 = 32.
        int base = (slotNum - 1) * 16; //calculates the kind of Alarm
        alarms[0] = new IntStringClass(base, "Slot " + Integer.toString(slotNum));

        return alarms;
    }


    /**
     * Acts only while the table itself has focus and the channel column is selected; it clears
     * both cross tables and then highlights the stream and timeslot of the first selected row.
     */
    public void showConnectionOnTable(int colChan, int colStrm, int colTS) {
        if (table.isFocusOwner()) {
            Rack.slotWhereMadeSelection = slotNum;
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            if (selectedCol == colChan) {
                int stream, ts;
                // Reads the cell as an int through Integer.hashCode, which is the value itself; 0
                // means the channel is unconnected, otherwise it is the 1-based stream.
                stream = table.getValueAt(selectedMinRow, colStrm).hashCode();
                if (stream != 0) { // if any at this row...
                    ts = table.getValueAt(selectedMinRow, colTS).hashCode();
                    // Odd stream numbers select table 0 and even ones table 1, e.g. stream 5 gives
                    // (1)^1 = 0 and stream 6 gives (0)^1 = 1.
                    int tabNum = (stream % 2) ^ 1; // =1 for TDM0, 0 for TDM1
                    Mux.crossTable.displayStream(tabNum, stream - 1);
                    Mux.crossTable.showConnectionFromIF(tabNum, ts);
                }
            } //Outside of selection Action stops
        }
    }

    /**
     * Writes a connection made from the cross table back into row ch; stm is stored 1-based as in
     * the rest of the table.
     */
    public void setFromCross(int ch, int stm, int ts) {
        table.setValueAt(stm, ch, colStrm);
        table.setValueAt(ts, ch, colTS);
    }

    public void changeSelection(int row) {
        table.changeSelection(row, 0, false, false);
    }


    /**
     * Marks the two cross-table streams belonging to the selected stream pair as CAS-bearing if
     * any channel uses them; it only ever sets flags, never clears them.
     */
    public void setCasInCross() {
        boolean found = false;
        int strm;
        for (int k = 0; k < chNum; k++) {
            strm = table.getValueAt(k, colStrm).hashCode();
            // Table streams are 1-based, so for selectedStrm 1 this matches a table value of 7
            // (zero-based 6) in the first loop and 8 (zero-based 7) in the second.
            if ((strm != 0) && (strm - 1 == (selectedStrm * 2 + 4))) {
                found = true;
                break;
            }
        }
        if (found) {
            Mux.crossTable.cas[selectedStrm * 2 + 4] = true;
        }
        found = false;
        for (int k = 0; k < chNum; k++) {
            strm = table.getValueAt(k, colStrm).hashCode();
            if ((strm != 0) && (strm - 1 == (selectedStrm * 2 + 5))) {
                found = true;
                break;
            }
        }
        if (found) {
            Mux.crossTable.cas[selectedStrm * 2 + 5] = true;
        }
    }

    public IntStringClass[] getSync() {
        return null;
    }

    /**
     * Undoes every row's cross-connection in both the cross table and this table, then refreshes
     * the cross-table descriptions once at the end.
     */
    public void clearConnections() {
        for (int i = 0; i < table.getRowCount(); i++) {
            int stm = table.getValueAt(i, colStrm).hashCode() - 1;
            int ts = table.getValueAt(i, colTS).hashCode();
            // Only rows whose zero-based stream is above 0 are cleared; an unconnected row gives
            // -1 and is skipped.
            if (stm > 0) {
                Mux.crossTable.clearIFdescription(stm, ts);
                Mux.crossTable.slots[stm][ts] = 0;
                Mux.crossTable.chans[stm][ts] = 0;
                table.setValueAt(0, i, colStrm);
                table.setValueAt(0, i, colTS);
            }
        }
        Mux.crossTable.updateIFDescriptions();
    }

    /**
     * Assumes the table has at least 10 rows and that column 1 holds the description; blank
     * descriptions are not registered.
     */
    public void addDescriptions() {
        Mux.descriptions.boardId[slotNum - 1] = getBoardId();
        String st;
        for (int i = 0; i < 10; i++) {
            st = (table.getValueAt(i, 1).toString()).trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i, st);
            }
        }
    }

    /**
     * Gives the number of selected rows minus one, so a single selected row returns 0; -1 signals
     * a selection outside the channel column.
     */
    public int getSelectedRange() {
        if (selectedCol != colChan) {
            return -1;
        } else {
            return selectedMaxRow - selectedMinRow;
        }
    }

    /**
     * Maps the i-th channel of the current selection to a board channel, starting from the first
     * selected row.
     */
    public int getIfBoardChannel(int i) {
        return i + selectedMinRow;
    }

    /**
     * Descriptions starting with a backquote are treated like empty ones; e.g. channel index 0 on
     * slot 2 with no description yields the board name followed by "-S2-Ch1".
     */
    public String getIFDescription(int ch) {
        String name = getBoardName() + "-S" + Integer.toString(slotNum);
        String desc = table.getValueAt(ch, colDescription).toString();
        if ((desc.length() > 0) && (!desc.substring(0, 1).equalsIgnoreCase("`"))) {
            name = name.concat("-" + desc);
        } else {
            name = name.concat("-Ch" + Integer.toString(ch + 1));
        }
        return name;
    }

    /**
     * Returns four fields: "1", the 1-based channel number, an empty field, and the description
     * unless it is empty or begins with a backquote.
     */
    public String[] getIFParams(int ch) {
        String[] param = new String[4];
        param[0] = "1";
        param[1] = Integer.toString(ch + 1);
        param[2] = "";
        param[3] = "";
        String desc = table.getValueAt(ch, colDescription).toString(); // use descr.
        if ((desc.length() > 0) && (!desc.substring(0, 1).equalsIgnoreCase("`"))) {
            param[3] = desc;
        }
        return param;
    }

    /**
     * Same clearing as clearConnections, but restricted to the selected rows from selectedMinRow
     * to selectedMaxRow inclusive.
     */
    public void clearSelected() {
        int stm, ts;
        for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
            stm = table.getValueAt(i, colStrm).hashCode() - 1;
            ts = table.getValueAt(i, colTS).hashCode();
            if (stm > 0) {
                Mux.crossTable.clearIFdescription(stm, ts);
                Mux.crossTable.slots[stm][ts] = 0;
                Mux.crossTable.chans[stm][ts] = 0;
                table.setValueAt(0, i, colStrm);
                table.setValueAt(0, i, colTS);
            }
        }
        Mux.crossTable.updateIFDescriptions();
    }

    /**
     * The connect menu is offered on the channel column; the fill menu on any column except stream
     * and timeslot, which are only changed through connections.
     */
    public void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (selectedCol == colChan) {
                popupConnect.show(e.getComponent(),
                        e.getX(), e.getY());
            } else if ((selectedCol != colStrm) & (selectedCol != colTS)) {
                popupFill.show(e.getComponent(),
                        e.getX(), e.getY());
            }
        }
    }

    /**
     * Copies the first selected row's value into every selected row of the same column; the
     * channel column is left unchanged.
     */
    public void fillSelected() {
        Object value;
        if (selectedCol != colChan) {
            value = table.getValueAt(selectedMinRow, selectedCol);
            for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
                table.setValueAt(value, i, selectedCol);
            }
        } else {
            return;
        }
    }

    public void showConnection() {
        showConnectionOnTable(colChan, colStrm, colTS);
    }

    /**
     * Registers each connected channel in the cross table with this slot number and its zero-based
     * channel index, then decides whether the board control button is shown.
     */
    public void connectIF(int i) {
        int strm, ts;
        for (int j = 0; j < chNum; j++) {
            strm = table.getValueAt(j, colStrm).hashCode();
            ts = table.getValueAt(j, colTS).hashCode();
            if (strm != 0) {
                Mux.crossTable.slots[strm - 1][ts] = slotNum;
                Mux.crossTable.chans[strm - 1][ts] = j;
            }
        }
    // Admin access needs the session password to equal the 16-bit value built from config bytes
    // 4020 (low) and 4021 (high) plus a board version above 4, or passwords being ignored.
    boolean admin = ((Mux.password == Mux.B2I(Mux.cfgMem[4020]) + 256*Mux.B2I(Mux.cfgMem[4021])) && (getCfgBoardVer() > 4)) || Mux.ignorePass;
    boardCtrl.setVisible(admin);
    boardCtrlsep.setVisible(admin);


    }

    /**
     * Order matters: the selected stream pair is stored first, because setCasInCross and the
     * description and display updates all depend on it.
     */
    public void selectStreams_actionPerformed(ActionEvent e) {
        selectedStrm = selectStreams.getSelectedIndex();
        Rack.setCasInCross();
        Mux.crossTable.updateIFDescriptions();
        displayStrmsInCrossTable();
    }

    /**
     * The transmit and receive panels are passed true only for signalling index 3, and false for
     * every other index.
     */
    public void signalingType_actionPerformed(ActionEvent e) {
        int type = signalingType.getSelectedIndex();
        setSignaling(type);
        Mux.setEnDisabledAll(upperWestPanel.getComponents(), (type == 3));
        Mux.setEnDisabledAll(upperEastPanel.getComponents(), (type == 3));
    }

    //Configure Bytes
//---------------------- 32 Board code
    public void setCfgBoardId(int id) {
        byte[] b = {
            (byte) id};
        // Single-byte field at offset 32 from this board's configuration base.
        Mux.putBytesInCfg(b, 32 + cfgBase);
    }

    public int getCfgBoardId() {
        return Mux.B2I(Mux.getBytesFromCfg(32 + cfgBase, 1)[0]);
    }

//---------------------- 33 Board Version
    public void setCfgBoardVer(int id) {
        byte[] b = {
            (byte) id};
        Mux.putBytesInCfg(b, 33 + cfgBase);
    }

    public int getCfgBoardVer() {
        return Mux.B2I(Mux.getBytesFromCfg(33 + cfgBase, 1)[0]);
    }

//---------------------- 34 Number Of Channels
    public void setCfgNumberOfChans(int n) {
        byte[] b = {
            (byte) n};
        Mux.putBytesInCfg(b, 34 + cfgBase);
        // The cached count is updated together with the byte so later loops use the new size.
        chNum = n;
    }

    public int getCfgNumberOfChans() {
        // Reading also refreshes the cached chNum as a side effect.
        chNum = Mux.B2I(Mux.getBytesFromCfg(34 + cfgBase, 1)[0]);
        return chNum;
    }

    /**
     * Converts each channel's dB entries into step counts of 0.1 relative to the lower limit for
     * that channel's type; type must have at least chNum entries.
     */
    public void applyLevels(int[] type) {
        start = 40 + cfgBase; //reset
        double rxLev, txLev;
        for (int p = 0; p < chNum; p++) {
            rxLev = Double.valueOf(table.getValueAt(p, colRxLev).toString()).doubleValue();
            txLev = Double.valueOf(table.getValueAt(p, colTxLev).toString()).doubleValue();
            // Adding 0.5 before truncation rounds to the nearest step, e.g. a level 1.04 above the
            // low limit gives 0.5 + 10.4 = 10.9, stored as 10.
            txLev = 0.5 + ((txLev - Analog_interface.TxLow[type[p]]) / 0.1);
            rxLev = 0.5 + ((rxLev - Analog_interface.RxLow[type[p]]) / 0.1);
            rx[p] = ((Double) rxLev).byteValue();
            // Double.byteValue truncates toward zero and then narrows to a byte, so the step count
            // must fit in a byte to be kept unchanged.
            tx[p] = ((Double) txLev).byteValue();
            //Set rx to zero for type 0
            rx[p] = (type[p] != 0) ? rx[p] : 0;
        }
    }

    /**
     * Reads the per-channel Tx and Rx adjustments from the board over the current session; skipped
     * unless the board matches, the configuration is uploaded and the board version is above 4.
     */
    public void adjustLevels() {
        if (!boardMatch || !Mux.uploaded || getCfgBoardVer() <= 4) {
            return;
        }
        LocalSession local = new LocalSession();
        CommonDeviceCommands commands = new CommonDeviceCommands(local);
        // Success sets tries to 0, which ends the loop at the post-decrement test; each failure
        // shows the error and tries again.
        int tries = 20;
        do {
            if (Mux.calledStationNum == 0) { //local
                try {
                    commands.startLocalCommandSequence(true);
                    ExceptionMessage.clearmsg();
                    tries = 0;
                } catch (CommunicationError ex) {
                    ExceptionMessage.msg(ex.toString());
                }
            } else {
                try {
                    // Remote sessions address the called station over the HDLC channel selected in
                    // Mux.txrxHDLC, passed zero-based.
                    commands.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
                    ExceptionMessage.clearmsg();
                    tries = 0;
                } catch (CommunicationError ex) {
                    ExceptionMessage.msg(ex.toString());
                }
            }
        } while (tries-- != 0);
        short ans[];
        for (int i = 0; i < chNum; i++) {
            tries = 10;
            do {
                try {
                    // Each reply's tenth value holds the adjustment byte; requests 100 and 104
                    // read the Tx and Rx values for channel i.
                    ans = local.higherLayer((short) 8, new short[] {
                        (short) slotNum, 10, 100, (short) i});
                    // Converts the unsigned byte to a signed value, e.g. 200 becomes 200 - 256 =
                    // -56 while 100 stays 100.
                    TXadjust[i] = (ans[9] > 127) ? (ans[9] - 256) : ans[9];
                    ans = local.higherLayer((short) 8, new short[] {
                        (short) slotNum, 10, 104, (short) i});
                    RXadjust[i] = (ans[9] > 127) ? (ans[9] - 256) : ans[9];
                    ExceptionMessage.clearmsg();
                    tries = 0;
                } catch (CommunicationError ex2) {
                    ExceptionMessage.msg(ex2.toString());
                }
            } while (tries-- != 0);
        }
    }

//---------------------- 35 Common Configuration
    public void setCfgCommonCfg(byte ch, byte cl, byte casP, byte strm, byte reserve) {
        // Five consecutive bytes starting at offset 35, written in parameter order.
        byte[] b = {
            ch, cl, casP, strm, reserve};
        Mux.putBytesInCfg(b, 35 + cfgBase);
    }

    public byte[] getCfgCommonCfg() {
        return Mux.getBytesFromCfg(35 + cfgBase, 5);
    }

    public void setCfgControlRegister() {
        int cmd;
        // Selects the alternative control value only when the codec loop box is ticked and
        // passwords are ignored.
        if (codecLoop.isSelected() && Mux.ignorePass) {
            cmd = 0xe4;
        } else {
            cmd = 0xe0;
        }
        byte[] b = {
            (byte) 0xFE, (byte) 0x02, (byte) cmd};
        // Single-byte register records are three bytes long: an 0xFE marker, a register code and
        // the value.
        Mux.putBytesInCfg(b, start);
        start += 0x03;
    }

    /**
     * Same three-byte record layout as setCfgControlRegister, with its own register code.
     */
    public void setCfgDirectionRegister(byte c) {
        byte[] b = {
            (byte) 0xFE, (byte) 0x12, c};
        Mux.putBytesInCfg(b, start);
        start += 0x03;
    }

    /**
     * Same three-byte record layout, with its own register code.
     */
    public void setCfgLatchRegister(byte c) {
        byte[] b = {
            (byte) 0xFE, (byte) 0x0A, c};
        Mux.putBytesInCfg(b, start);
        start += 0x03;
    }

    /**
     * Multi-byte records are an 0xFD marker, a register code and then one byte per channel, so the
     * cursor advances by 2 + chNum.
     */
    public void setCfgReceiveGainRegister(byte[] a) {
        byte[] b = {
            (byte) 0xFD, (byte) 0x22};
        Mux.putBytesInCfg(b, start);
        Mux.putBytesInCfg(a, start + 0x02);
        // The caller's array should hold chNum bytes; the cursor moves by chNum however long the
        // array is.
        start += 0x02 + chNum;
    }

    /**
     * Same per-channel record layout as the receive gain record, with its own register code.
     */
    public void setCfgTransmitGainRegister(byte[] a) {
        byte[] b = {
            (byte) 0xFD, (byte) 0x2A};
        Mux.putBytesInCfg(b, start);
        Mux.putBytesInCfg(a, start + 0x02);
        start += 0x02 + chNum;
    }

    /**
     * Same per-channel record layout, with its own register code.
     */
    public void setCfgReceiveTSRegister(byte[] a) {
        byte[] b = {
            (byte) 0xFD, (byte) 0x4A};
        Mux.putBytesInCfg(b, start);
        Mux.putBytesInCfg(a, start + 0x02);
        start += 0x02 + chNum;
    }

    /**
     * Same per-channel record layout, with its own register code.
     */
    public void setCfgTransmitTSRegister(byte[] a) {
        byte[] b = {
            (byte) 0xFD, (byte) 0x52};
        Mux.putBytesInCfg(b, start);
        Mux.putBytesInCfg(a, start + 0x02);
        start += 0x02 + chNum;
    }

    public void setByChan() { //------------- This block configures ByChan BKs in Byte format
        // Narrows each packed by-channel value to a byte; all ten entries are copied.
        byte[] b = new byte[10];
        for (int j = 0; j < 10; ++j) {
            b[j] = (byte) byChanArr[j];
        }
        byte[] adr = {
            (byte) 0xFD, (byte) 0x40};
        Mux.putBytesInCfg(adr, start);
        Mux.putBytesInCfg(b, start + 0x02);
        // Moves the cursor by chNum, matching the other per-channel records.
        start += 0x02 + chNum;
    }

    /**
     * Three-byte record like the other single-value registers; the two following methods differ
     * only in register code.
     */
    public void setCfgBalance1Register(byte c) {
        byte[] b = {
            (byte) 0xFE, (byte) 0x32, c};
        Mux.putBytesInCfg(b, start);
        start += 0x03;
    }

    public void setCfgBalance2Register(byte c) {
        byte[] b = {
            (byte) 0xFE, (byte) 0x3A, c};
        Mux.putBytesInCfg(b, start);
        start += 0x03;
    }

    public void setCfgBalance3Register(byte c) {
        byte[] b = {
            (byte) 0xFE, (byte) 0x42, c};
        Mux.putBytesInCfg(b, start);
        start += 0x03;
    }

    /**
     * offset points at a per-channel record; the 2-byte header is skipped and each value is read
     * back unsigned into byChanArr.
     */
    public void setByChanArr(int offset) { //---------This code sets byChan table from BK cfg
        for (int j = 0; j < chNum; j++) {
            byChanArr[j] = Mux.B2I(Mux.cfgMem[offset + 2 + j]);
        }
    }

    /**
     * Decodes a per-channel timeslot record at offset back into the table's stream and timeslot
     * columns; pair selects which stream pair the record belongs to.
     */
    public void setStrmTs(int offset, int pair) {
        int ts = 0, strm = 0;
        for (int j = 0; j < chNum; j++) {
            // Bit 7 clear means the channel is unconnected, stored as stream 0 and timeslot 0.
            if ((Mux.cfgMem[offset + 2 + j] & 0x80) == 0) {
                ts = 0;
                strm = 0;
            } else {
                // Bits 1 to 5 hold the zero-based timeslot; e.g. byte 0x8B gives (0x8B >> 1) &
                // 0x1F = 5, so timeslot 6.
                ts = ((Mux.cfgMem[offset + 2 + j] >> 1) & 0x1F) + 1;
                // Bit 0 picks the stream within the pair; for 0x8B with pair 0 this yields 1 + 0 +
                // 5 = 6, which is 1-based like the other table stream values.
                strm = (Mux.cfgMem[offset + 2 + j] & 1) + pair * 2 + 5;
            }
            table.setValueAt(ts, j, colTS);
            table.setValueAt(strm, j, colStrm);
        }
    }

    public byte sendAndReceiveCodec(byte slot, byte chan, byte cmd, byte param) {
        return 0;
    }

    public void changeDescription(int ch, String des) {
        String current = table.getValueAt(ch, colDescription).toString();
        // User-entered text is kept; only an empty description or one beginning with a backquote
        // is replaced.
        if ((current.length() == 0) || (current.substring(0, 1).equalsIgnoreCase("`"))) {
            table.setValueAt(des, ch, colDescription);
        }
    }

    public void trackDescriptions() { // registers descriptions of the connected channels in the cross table
        int strm, ts;
        for (int j = 0; j < 10; j++) {
            strm = table.getValueAt(j, colStrm).hashCode();
            ts = table.getValueAt(j, colTS).hashCode();
            // Registers descriptions for the first 10 rows, so the table is expected to have at
            // least 10 rows.
            if (strm != 0) {
                Mux.crossTable.putIFdescription(strm - 1, ts);
            }
        }
    }

    /**
     * Builds the by-channel dialog from byChanArr each time it is opened; the dialog's own buttons
     * close or reset it.
     */
    class AnalogBoard_byChan_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Disabling the rest of the interface is deferred to the event queue, so it runs after
            // this handler has finished building the dialog.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Mux.components.clear();
                    Mux.setDisabledAll(Mux.crossTable.getComponents());
                    Mux.setDisabledAll(Mux.rack.getComponents());
                    Mux.setDisabledAll(Mux.splitPane.getComponents());
                    if ((Rack.visibleSlot != 0) && (Rack.sButton[Rack.visibleSlot - 1].boardFrame != null)) {
                        Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot - 1].anyBoard.getComponents());
                    }
                }
            });

            // All dialog components are rebuilt on each open and released again by the Close
            // handler.
            byChanPanel = new JPanel();
            resetByChanButton = new JButton("Reset");
            closeByChanButton = new JButton("Close");
            byChanSouthButtonPane = new JPanel();
            byChanCenterButtonPane = new JPanel();
            byChanTable = new JTable();
            byChanTable.getTableHeader().setReorderingAllowed(false);
            byChanCenterButtonPane.setLayout(new BorderLayout());
            byChanSouthButtonPane.setLayout(new BoxLayout(byChanSouthButtonPane, BoxLayout.LINE_AXIS));
            byChanSouthButtonPane.add(resetByChanButton);
            byChanSouthButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
            byChanSouthButtonPane.add(closeByChanButton);

            byChanSouthButtonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            closeByChanButton.addActionListener(new AnyBoard_closeByChanButton_actionAdapter());
            resetByChanButton.addActionListener(new AnyBoard_resetByChanButton_actionAdapter());
            byChanFrame = new JInternalFrame();
            byChanFrame.setTitle("Set signalling bits by channel");
            byChanFrame.setFrameIcon(null);
            byChanTable.setModel(new ByChannelModel());
            // Fills the result columns once before the listener is attached; later edits recompute
            // them through the listener.
            results(); // calculates TxResults & RxResults
            // Only edits to editable columns fire this event, so results() writing columns 5 and 9
            // does not call itself again.
            byChanTable.getModel().addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    results();
                    byChanTable.repaint();
                }

            });
            // Column indexes follow the model: 0 channel, 1 to 4 Tx options, 5 Tx result, 6 to 8
            // Rx options, 9 Rx result.
            byChanTable.getColumnModel().getColumn(0).setPreferredWidth(35);
            byChanTable.getColumnModel().getColumn(1).setPreferredWidth(45);
            byChanTable.getColumnModel().getColumn(2).setPreferredWidth(45);
            byChanTable.getColumnModel().getColumn(3).setPreferredWidth(45);
            byChanTable.getColumnModel().getColumn(4).setPreferredWidth(55);
            byChanTable.getColumnModel().getColumn(6).setPreferredWidth(45);
            byChanTable.getColumnModel().getColumn(7).setPreferredWidth(45);
            byChanTable.getColumnModel().getColumn(8).setPreferredWidth(55);
            byChanTable.getColumnModel().getColumn(5).setPreferredWidth(120);
            byChanTable.getColumnModel().getColumn(9).setPreferredWidth(100);
            byChanCenterButtonPane.add(byChanTable.getTableHeader(), BorderLayout.PAGE_START);
            byChanCenterButtonPane.add(byChanTable, BorderLayout.CENTER);
            byChanPanel.setLayout(new BorderLayout());
            byChanPanel.add(byChanCenterButtonPane, BorderLayout.CENTER);
            byChanPanel.add(byChanSouthButtonPane, BorderLayout.SOUTH);

            byChanFrame.getContentPane().add(byChanPanel);
            byChanFrame.pack();
            // Centres the dialog within the desktop frame.
            byChanFrame.setLocation((Mux.desktopFrameSize.width - byChanFrame.getSize().width) / 2,
                                    (Mux.desktopFrameSize.height - byChanFrame.getSize().height) / 2);
            Mux.desktopPane.add(byChanFrame);
            byChanFrame.setVisible(true);
        }

        /**
         * Packs each row's check boxes back into byChanArr, re-enables the interface and tears the
         * dialog down; this is the only path that stores dialog edits.
         */
        class AnyBoard_closeByChanButton_actionAdapter implements java.awt.event.ActionListener {
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < chNum; i++) {
                    // Each ticked box contributes its bit, e.g. !a Tx and a><b Rx ticked gives
                    // 0x10 | 0x20 = 0x30.
                    byChanArr[i] = (byChanTable.getValueAt(i, 1).toString().equals("true") ? 0x10 : 0) //Tx bits
                                   | (byChanTable.getValueAt(i, 2).toString().equals("true") ? 0x08 : 0)
                                   | (byChanTable.getValueAt(i, 3).toString().equals("true") ? 0x04 : 0)
                                   | (byChanTable.getValueAt(i, 4).toString().equals("true") ? 0x02 : 0)
                                   | (byChanTable.getValueAt(i, 6).toString().equals("true") ? 0x80 : 0) //Rx bits
                                   | (byChanTable.getValueAt(i, 7).toString().equals("true") ? 0x40 : 0)
                                   | (byChanTable.getValueAt(i, 8).toString().equals("true") ? 0x20 : 0);
                }
                // Re-enabling is queued on the event thread, as the disabling was.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Mux.setEnabledAll();
                    }
                });

                // Components are removed and the fields nulled, so the dialog has to be rebuilt
                // before it can be shown again.
                ClearCfg.removeComp(byChanPanel.getComponents());
                byChanPanel.removeAll();
                byChanPanel = null;
                ClearCfg.removeComp(byChanFrame.getComponents());
                byChanFrame.removeAll();
                byChanFrame.dispose();
                byChanFrame = null;
                System.gc();
            }

        }

        /**
         * Clears every option box in the table only; byChanArr keeps its old value until Close
         * packs the cleared boxes.
         */
        class AnyBoard_resetByChanButton_actionAdapter implements java.awt.event.ActionListener {
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < chNum; i++) {
                    byChanTable.setValueAt(false, i, 1); // invert a Tx
                    byChanTable.setValueAt(false, i, 2); // invert b Tx
                    byChanTable.setValueAt(false, i, 3); // invert c Tx
                    byChanTable.setValueAt(false, i, 4); // AB swap Tx
                    byChanTable.setValueAt(false, i, 6); // invert a Rx
                    byChanTable.setValueAt(false, i, 7); // invert b Rx
                    byChanTable.setValueAt(false, i, 8); // AB swap Rx
                }
                // Each setValueAt already recalculates through the listener; this call repeats it
                // once more after the loop.
                results(); // calculates TxResults & RxResults
            }
        }
    }

    /**
     * Opens the board control console for this slot with a help text listing the console commands.
     */
    class BoardCtrl_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {

String help = "<Enter>\tMenu\n" +
              "<Ahh><Enter>\tBalance register 1\n" +
              "<Bhh><Enter>\tBalance register 2\n" +
              "<Chh><Enter>\tBalance register 3\n" +
              "<F><Enter>\tTx Gain Adjust Menu\n" +
              "<G><Enter>\tRx Gain Adjust Menu\n" +
              "<Z><Enter>\tReboot board\n" +
              "\n" +
              "Gain Adjust Menu\n" +
              "A..J = 1..10 Chan\n" +
              "00..7F = 0..+127; FF..80 = -1..-128\n"+
              "\nhh - hex value";

        // The help text is passed as shown; the console handles the commands themselves.
        BoardControl.createAndShowGUI(slotNum, help);
        }
    }

    /**
     * Recalculates the by-channel result columns when an action fires.
     */
    class Result_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            results();
        }
    }

    /**
     * Ten-column model over a snapshot of byChanArr: a channel number, seven Boolean options and
     * two computed result strings.
     */
    class ByChannelModel
        extends AbstractTableModel {
        public String[] columnNames;
        public Object[][] data;

        ByChannelModel() {
            // One row per channel, so the dialog has as many rows as chNum.
            data = new Object[chNum][10];
            columnNames = new String[] {
                        "Ch #", "!a tTx", "!b Tx", "!c Tx", "a><b Tx",
                        "a,b,c,d Tx", "!a Rx", "!b Rx", "a><b Rx", "a,b Rx"
            };
            for (int i = 0; i < chNum; i++) {
                data[i][0] = i + 1;
                // Unpacks the bits in the same layout the Close handler packs them.
                data[i][1] = (byChanArr[i] & 0x10) != 0;
                data[i][2] = (byChanArr[i] & 0x08) != 0;
                data[i][3] = (byChanArr[i] & 0x04) != 0;
                data[i][4] = (byChanArr[i] & 0x02) != 0;
                data[i][5] = "";
                data[i][6] = (byChanArr[i] & 0x80) != 0;
                data[i][7] = (byChanArr[i] & 0x40) != 0;
                data[i][8] = (byChanArr[i] & 0x20) != 0;
                data[i][9] = "";

            }
        }

        public String getColumnName(int col) {

            return columnNames[col];
        }

        /**
         * Channel numbers and the two result columns are read-only.
         */
        public boolean isCellEditable(int row, int col) {
            return ((col != 5) & (col != 9) & (col != 0));
        }

        /**
         * Stores every value, but fires an update only for editable columns so results() can write
         * its columns without triggering a recalculation.
         */
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            if ((col != 5) & (col != 9) & (col != 0)) {
                fireTableCellUpdated(row, col);
            }
        }

        public int getRowCount() {
            return data.length;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Taken from row 0, so the Boolean columns render as check boxes; this needs at least one
         * row.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

    }

    /**
     * Gives the transmitted value of one bit; a fixed "0" or "1" is flipped when byCh is "true",
     * e.g. ("1", any, "true") gives "0".
     */
    public String txResultItem(String bit, String active, String byCh) {
        if (bit.equals("1")) {
            return (byCh.equals("true")) ? "0" : "1";
        } else if (bit.equals("0")) {
            return (byCh.equals("true")) ? "1" : "0";
        } else if (active.equals("1")) {
            return (byCh.equals("true")) ? bit + "(0)" : bit + "(1)";
        } else if (active.equals("0")) {
            return (byCh.equals("true")) ? bit + "(1)" : bit + "(0)";
        } else {
            return "";
        }
    }

    /**
     * Same rule as the Tx form for receive bits, except that only the text after the last space of
     * the item is kept and "Off" passes through unchanged.
     */
    public String rxResultItem(String bit, String active, String byCh) {
        // With no space lastIndexOf returns -1, so the whole string is kept.
        bit = bit.substring(bit.lastIndexOf(" ") + 1);
        if (bit.equals("Off")) {
            return "Off";
        } else if (active.equals("1")) {
            return (byCh.equals("true")) ? bit + "(0)" : bit + "(1)";
        } else if (active.equals("0")) {
            return (byCh.equals("true")) ? bit + "(1)" : bit + "(0)";
        } else {
            return "";
        }

    }

    /**
     * Rebuilds both result columns for every channel from the combo selections, the active states
     * and each row's option boxes; needs byChanTable to exist.
     */
    public void results() {
        // Refreshes ainva, ainvb, ainvar and ainvbr from the subclass before they are used below.
        setActiveStates();

        for (int i = 0; i < chNum; i++) {
            String txStr, inva, invb;
            // With a/b swap set, each bit takes the other bit's invert box, and the pair is then
            // written in b,a order below.
            if (byChanTable.getValueAt(i, 4).toString().equals("true")) { // a><b Tx
                inva = byChanTable.getValueAt(i, 2).toString(); //invb
                invb = byChanTable.getValueAt(i, 1).toString(); //inva
            } else {
                inva = byChanTable.getValueAt(i, 1).toString(); //inva
                invb = byChanTable.getValueAt(i, 2).toString(); //invb
            }
            txStr = txResultItem(bitATx.getSelectedItem().toString(), ainva, inva);
            txStr += ",";
            txStr += txResultItem(bitBTx.getSelectedItem().toString(), ainvb, invb);
            // Rebuilds the first two items in swapped order from the same inputs.
            if (byChanTable.getValueAt(i, 4).toString().equals("true")) { // a><b Tx
                txStr =
                      txResultItem(bitBTx.getSelectedItem().toString(), ainvb, invb) +
                      "," + txResultItem(bitATx.getSelectedItem().toString(), ainva, inva);
            }
            txStr += ",";
            // Bit c uses its own selection as the active level and its row's invert box.
            txStr += txResultItem(bitCTx.getSelectedItem().toString(), bitCTx.getSelectedItem().toString(),
                                  byChanTable.getValueAt(i, 3).toString());
            txStr += ",";
            // Bit d is never inverted per channel.
            txStr += txResultItem(bitDTx.getSelectedItem().toString(), bitDTx.getSelectedItem().toString(), "false");
            byChanTable.setValueAt(txStr, i, 5);
            String rxStr;
            if (byChanTable.getValueAt(i, 8).toString().equals("true")) { // a><b Rx
                inva = byChanTable.getValueAt(i, 7).toString(); //invb
                invb = byChanTable.getValueAt(i, 6).toString(); //inva
            } else {
                inva = byChanTable.getValueAt(i, 6).toString(); //inva
                invb = byChanTable.getValueAt(i, 7).toString(); //invb
            }
            String ia, ib;
            // A filled second receive combo means two real bits; otherwise the single bit is
            // assigned to a or b by the first letter of its item.
            if (bit2Rx.getItemCount() > 0) { // two real bits
                ia = rxResultItem(bit1Rx.getSelectedItem().toString(), ainvar, inva);
                ib = rxResultItem(bit2Rx.getSelectedItem().toString(), ainvbr, invb);
            } else if (bit1Rx.getSelectedItem().toString().substring(0, 1).equalsIgnoreCase("a")) {
                ia = rxResultItem(bit1Rx.getSelectedItem().toString(), ainvar, inva);
                ib = "Off";
            } else {
                ia = "Off";
                ib = rxResultItem(bit1Rx.getSelectedItem().toString(), ainvbr, invb);
            }

            // The receive swap only changes the order of the two items.
            if (byChanTable.getValueAt(i, 8).toString().equals("true")) { // a><b Rx
                rxStr = ib + "," + ia;
            } else {
                rxStr = ia + "," + ib;
            }
            byChanTable.setValueAt(rxStr, i, 9);
        }
    }
}
