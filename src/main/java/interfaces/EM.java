/*
 * Builds the configuration panel for a ten-channel E&M analog board. The panel pairs a table
 * (description, stream, timeslot, 4W flag and transmit/receive levels per channel) with combo
 * boxes for signaling. applyFunction packs the table and combo selections into the Mux.cfgMem
 * bytes of the board's slot, and reloadFunction decodes the same bytes back into the widgets, so
 * the two bit layouts must change together. The type array is shared state: it holds 1 for a 4W
 * channel and 2 otherwise, is kept in step with the 4W column by a table listener and by
 * reloadFunction, and selects the level ranges used for the gain bytes. processAlarms marks
 * per-channel alarms read from Mux.alarmMem.
 */
package interfaces;

import common.AlarmRender;
import common.AnalogBoard;
import common.Analog_interface;
import common.AnyBoard;
import common.BoardRender;
import common.DecimalEditor;
import common.GetSelectedRender;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/*****************************************************************************

 File name:  EM.java

 File description: The class EM.java is the "E&M" interface implementation.
 This class contains functions to configure the "E&M" interface and display
 its current configuration.
 
 ******************************************************************************/

public class EM extends AnalogBoard {

    static public final String boardName = "E&M";
    /**
     * Written as the first configuration byte of the slot in applyFunction, and compared with the
     * stored description board id in EMModel.
     */
    static public final int boardId = 58;
    static public final int version = 0;
    /**
     * Index of the "4W" column; it must stay equal to the position of "4W" in EMModel's
     * columnNames and data rows.
     */
    public int col2w4w = 4;
    /**
     * Per-channel line type, one entry per channel: 2 while the 4W box is clear, 1 when it is
     * ticked. The initial 2s match the false 4W values of a new model; the array is passed to
     * applyLevels and indexes Analog_interface.RxLow/TxLow in reloadFunction.
     */
    private int type[] = {2,2,2,2,2,2,2,2,2,2};

    public EM() {
        colTxLev = 5;
        colRxLev = 6;
        // chNum must be set before the model is created, because EMModel sizes its data rows from
        // it.
        chNum = 10;

        table.setModel(new EMModel(this));
        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);

        // set fixed columns widths
        table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
        table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
        table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
        table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
        table.getColumnModel().getColumn(col2w4w).setPreferredWidth(30);
        table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
        table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);

        // set editors & renderers for tablecells
        table.getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor((float) -18.4, (float) 7.1));
        table.getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor((float) -23.6, (float) 1.9));
        table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
        table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
        table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));
        table.getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));

        setMouseListener();
        setSelection();
        ///////////////////////////// set listeners ///////////////////////////////////////////////
        table.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // Only cell updates are handled; any of them sets needTrack, and the edited column
                // decides which derived state is refreshed.
                if (e.getType() == TableModelEvent.UPDATE) {
                    needTrack = true;
                    int col = e.getColumn();
                    if (col == colStrm) {
                        boolean anyStream = false;
                        for (int k = 0; k < chNum; k++) {
                            // Integer cells hash to their own value, so this becomes true when any
                            // channel has a nonzero stream; stream selection is then locked, as it
                            // also is for old-board actions and for ver1/ver2.
                            anyStream |= table.getValueAt(k, colStrm).hashCode() != 0;
                        }
                        selectStreams.setEnabled(!anyStream && !Mux.oldBoardsAction && !ver2 && !ver1);
                    } else if (col == col2w4w) {
                        // Rebuilds type for every row, not just the edited one, from the string
                        // form of the cell: "true" gives 1 and anything else gives 2.
                        for (int k = 0; k < chNum; k++) {
                            if (Boolean.valueOf(table.getValueAt(k, col2w4w).toString())) {
                                type[k] = 1;
                            } else {
                                type[k] = 2;
                            }
                        }
                    }
                }
            }
        });
        ////////////////////////// end set listeners /////////////////////////////////////////////

        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(tableContainer, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);

        // Controls in the upper panels start disabled.
        Mux.setEnDisabledAll(upperWestPanel.getComponents(), false);
        Mux.setEnDisabledAll(upperEastPanel.getComponents(), false);

        setComponentsListener(getComponents());
    }

    /**
     * Initialize combo-boxes with supported signaling types
     *
     */
    @Override
    public void fillSignaling() {
        // Item order is part of the encoding, because setSignaling, setActiveStates, applyFunction
        // and reloadFunction refer to items by index. For example, bitATx has 0 = M, 1 = fixed 0,
        // 2 = fixed 1, while bitBTx puts fixed 1 at index 0 and M at index 1. Signaling types 0 to
        // 2 have presets in setSignaling; index 3 is what reloadFunction selects for any other
        // stored combination.
        signalingType.addItem("CAS - E&M");
        signalingType.addItem("CAS - Exchange");
        signalingType.addItem("CAS - Subscriber");
        signalingType.addItem("CAS - Other");

        bitATx.addItem("M");
        bitATx.addItem("0");
        bitATx.addItem("1");

        bitBTx.addItem("1");
        bitBTx.addItem("M");
        bitBTx.addItem("0");

        bit1Rx.addItem("a-bit > E");
        bit1Rx.addItem("b-bit > E");
        gnd2M.add(new JLabel("GND from M"));
        gnd2M.add(activ1bitTx);
        gnd2E.add(new JLabel("GND to E"));
        gnd2E.add(activ1bitRx);
        casBitsTx.add(new JLabel("a"));
        casBitsTx.add(bitATx);
        casBitsTx.add(new JSeparator(SwingConstants.VERTICAL));
        casBitsTx.add(new JLabel("   b"));
        casBitsTx.add(bitBTx);
        casBitsTx.add(new JSeparator(SwingConstants.VERTICAL));
        casBitsTx.add(new JLabel("   c"));
        casBitsTx.add(bitCTx);
        casBitsTx.add(new JSeparator(SwingConstants.VERTICAL));
        casBitsTx.add(new JLabel("   d"));
        casBitsTx.add(bitDTx);
        casBitsRx.add(bit1Rx);
    }

    /**
     * Configure the template of signaling with definite signaling type
     *
     * @param type - type of signaling (registered in signalingType combo-box)
     */
    @Override
    public void setSignaling(int type) {
        // Each preset starts from the first item of every combo. Type 1 differs only by feeding E
        // from the b-bit; type 2 sends a fixed 1 on a and M on b. Any other value, including 3,
        // leaves the current selections unchanged. The parameter shadows the type field.
        switch (type) {
            case 0:
                activ1bitTx.setSelectedIndex(0);
                activ1bitRx.setSelectedIndex(0);
                bitATx.setSelectedIndex(0);
                bitBTx.setSelectedIndex(0);
                bitCTx.setSelectedIndex(0);
                bitDTx.setSelectedIndex(0);
                bit1Rx.setSelectedIndex(0);
                break;
            case 1:
                activ1bitTx.setSelectedIndex(0);
                activ1bitRx.setSelectedIndex(0);
                bitATx.setSelectedIndex(0);
                bitBTx.setSelectedIndex(0);
                bitCTx.setSelectedIndex(0);
                bitDTx.setSelectedIndex(0);
                bit1Rx.setSelectedIndex(1);
                break;
            case 2:
                activ1bitTx.setSelectedIndex(0);
                activ1bitRx.setSelectedIndex(0);
                bitATx.setSelectedIndex(2);
                bitBTx.setSelectedIndex(1);
                bitCTx.setSelectedIndex(0);
                bitDTx.setSelectedIndex(0);
                bit1Rx.setSelectedIndex(0);
                break;
            default:
        }
    }

    /**
     * Return text representation of board
     *
     * @return text representation of board
     */
    @Override
    public String toString() {
        return boardName;
    }

    /**
     * Return Title of the frame
     *
     * @return Title of the frame
     */
    @Override
    public String getFrameName() {
        // Each slot owns 128 bytes, so the version byte is at 2081 for slot 1 and at 2337 for slot
        // 3. A zero gives "E&M in"; a value of 3 gives "E&M (ver. 3) in ".
        return Mux.cfgMem[2081 + (slotNum - 1) * 128] == 0 ? "E&M in" : "E&M (ver. " + Integer.toString(Mux.cfgMem[2081 + (slotNum - 1) * 128]) + ") in ";
    }

    /**
     * Return text representation of board *
     */
    @Override
    public String getBoardName() {
        return boardName;
    }

    /**
     * Save configured active signaling state of signaling bits for transmit and
     * receive directions, then displays it in the title of a channel state
     *
     */
    @Override
    public void setActiveStates() {
        // When M drives the b-bit (bitBTx index 1), the first and second bit states are swapped
        // between ainva and ainvb. The receive side does the same when E is taken from the b-bit.
        if (bitBTx.getSelectedIndex() == 1) {
            ainva = activ2bitTx.getSelectedItem().toString();
            ainvb = activ1bitTx.getSelectedItem().toString();
        } else {
            ainva = activ1bitTx.getSelectedItem().toString();
            ainvb = activ2bitTx.getSelectedItem().toString();
        }
        if (bit1Rx.getSelectedIndex() == 1) {
            ainvar = activ2bitRx.getSelectedItem().toString();
            ainvbr = activ1bitRx.getSelectedItem().toString();
        } else {
            ainvar = activ1bitRx.getSelectedItem().toString();
            ainvbr = activ2bitRx.getSelectedItem().toString();
        }
    }

    /**
     * Write configuration to the board configuration memory
     *
     * @param fromSlot - slot number of loaded configuration
     * @param fromButton - configuration loading by pressing the Apply button
     */
    @Override
    public void applyFunction(int fromSlot, boolean fromButton) {
        // The slot area is cleared first, so every byte not set below stays cleared. Byte 0 gets
        // the board id and byte 2 is zeroed; byte 1 receives the required version further down.
        clearMuxCfg(fromSlot);
        Mux.cfgMem[cfgBase] = boardId;
        Mux.cfgMem[cfgBase + 2] = 0;
        
        setCfgNumberOfChans(chNum);
        int n = 0;
        applyLevels(type);
        // collect the 4W flags of all channels into the low bits, channel 1 ending in bit 0
        for (int i = 0; i < chNum; i++) {
            // Example: with only channels 1 and 3 ticked, the loop ends with n = 0b101 = 5; bits 8
            // and 9 carry channels 9 and 10.
            n >>= 1;
            if (Boolean.valueOf(table.getValueAt(i, col2w4w).toString())) {
                n |= 0x200;
            }
        }
        int casP = 0;
        // casP becomes the third common byte: bits 4 and 5 carry the c and d combo indices, bits 6
        // and 2 encode the a-bit, and bits 7 and 3 encode the b-bit.
        casP |= bitCTx.getSelectedIndex() << 4;
        casP |= bitDTx.getSelectedIndex() << 5;
        // For the a-bit, M leaves bit 6 clear, fixed 0 sets bits 6 and 2, and fixed 1 sets bit 6
        // and clears bit 2.
        switch (bitATx.getSelectedIndex()) {
            case 1: {
                casP |= 0x44;
                break;
            }
            case 2: {
                casP |= 0x40;
                casP &= 0xFB;
                break;
            }
            default: {
                casP &= 0xBF;
                break;
            }
        }
        // For the b-bit, fixed 1 clears bits 7 and 3, and fixed 0 sets only bit 3. M sets bit 7
        // and also n bit 10, which lands in bit 2 of the high byte.
        switch (bitBTx.getSelectedIndex()) {
            case 0: {
                casP &= 0x77;
                break;
            }
            case 2: {
                casP &= 0x7F;
                casP |= 0x08;
                break;
            }
            default: {
                casP |= 0x80;
                n |= 1 << 10;
                break;
            }
        }
        // n bit 13 ends up as bit 5 of the high common byte.
        if (activ1bitTx.getSelectedIndex() == 1) {
            n |= 1 << 13;
        }
        // When E is taken from the b-bit, n bit 14 (high-byte bit 6) is set and the receive active
        // state goes into casP bit 0. Otherwise that state is kept in n bit 11 (high-byte bit 3).
        // reloadFunction uses bit 6 to choose which place to read.
        if (bit1Rx.getSelectedIndex() == 1) {
            n |= 1 << 14;
            casP |= activ1bitRx.getSelectedIndex();
        } else if (activ1bitRx.getSelectedIndex() == 1) {
            n |= 1 << 11;
        }
        // The common bytes are the high and low halves of n, casP, the stream selection index and
        // a zero. Example: the type 2 preset gives casP 0xC0 and high byte 0x04.
        setCfgCommonCfg((byte) (n >> 8), (byte) n, (byte) casP, (byte) selectStreams.getSelectedIndex(), (byte)0);
        Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();

        // Register blocks begin 40 bytes into the slot area; reloadFunction scans from the same
        // offset.
        start = 40 + cfgBase;
        setCfgControlRegister();
        setCfgDirectionRegister((byte) 0x70);

        setCfgReceiveGainRegister(rx);
        setCfgTransmitGainRegister(tx);
        byte b[] = new byte[chNum];
        // Each channel gets one timeslot byte. Bit 7 marks it assigned, the bits above bit 0 hold
        // the timeslot minus one, and bit 0 is the inverted low bit of the stream. Example:
        // timeslot 5 on stream 1 gives 0x80|8|0 = 0x88, on stream 0 gives 0x89, and timeslot 0
        // gives 0. The same bytes go to receive and transmit.
        for (int i = 0; i < chNum; i++) {
            int s = table.getValueAt(i, colStrm).hashCode();
            int t = table.getValueAt(i, colTS).hashCode();
            if (t != 0) {
                b[i] = (byte) ((((t - 1) << 1) | ((s ^ 0x01) & 0x01)) | 0x80);
            } else {
                b[i] = (byte) 0;
            }
        }
        setCfgReceiveTSRegister(b);
        setCfgTransmitTSRegister(b);

        setCfgBalance1Register((byte) 0xEB);
        setCfgBalance2Register((byte) 0x24);
        setCfgBalance3Register((byte) 0x3F);
        setByChan();

    }

    /**
     * Read configuration from the board configuration memory
     *
     * @return true - operation successful,
     * false - failure
     */
    @Override
    public boolean reloadFunction() {
        byte b[] = getCfgCommonCfg();
        // Rebuilds the 16-bit n written by applyFunction; its low ten bits are the 4W flags.
        int n = (Mux.B2I(b[0]) * 256 + Mux.B2I(b[1]));
        bitCTx.setSelectedIndex((b[2] >> 4) & 0x01);
        bitDTx.setSelectedIndex((b[2] >> 5) & 0x01);
        if ((b[2] & 0x40) != 0) {
            // Reverses the a-bit coding: bit 2 set gives index 1 (fixed 0), and bit 2 clear gives
            // index 2 (fixed 1).
            bitATx.setSelectedIndex(2 - ((b[2] >> 2) & 0x01));
        } else {
            bitATx.setSelectedIndex(0);
        }
        if ((b[2] & 0x80) == 0) {
            // With bit 7 clear, bit 3 set gives index 2 (fixed 0) and bit 3 clear gives index 0
            // (fixed 1).
            bitBTx.setSelectedIndex(2 * ((b[2] >> 3) & 0x01));
        } else {
            bitBTx.setSelectedIndex(1);
        }
        activ1bitTx.setSelectedIndex((b[0] >> 5) & 0x01);
        bit1Rx.setSelectedIndex((b[0] >> 6) & 0x01);
        if ((b[0] & 0x40) != 0) {
            activ1bitRx.setSelectedIndex(b[2] & 0x01);
        } else {
            activ1bitRx.setSelectedIndex((b[0] >> 3) & 0x01);
        }

        // Builds a key from the signaling bits only. Masking with 0xFC drops the 4W flags of
        // channels 9 and 10, and 0xFFFF cancels the sign of b[2]. Type 0 gives 0, and type 1 sets
        // only high-byte bit 6 (64). Type 2 gives 4 + 256 * (byte) 0xC0 = -16380, which masks to
        // 49156. Any other key selects "CAS - Other".
        int sig = ((b[0] & 0xFC) + 256 * b[2])&0xFFFF;
        switch (sig) {
            case 0:
                signalingType.setSelectedIndex(0);
                break;
            case 64:
                signalingType.setSelectedIndex(1);
                break;
            case 49156:
                signalingType.setSelectedIndex(2);
                break;
            default:
                signalingType.setSelectedIndex(3);
        }

        boolean w4[] = new boolean[chNum];
        // Must run before the level records are read below, since type picks each channel's level
        // offset. Channel i is taken from bit i of n.
        for (int i = 0; i < chNum; i++) {
            w4[i] = (n & 1) == 1;
            if (w4[i]) {
                type[i] = 1;
            } else {
                type[i] = 2;
            }
            table.setValueAt(w4[i], i, col2w4w);
            n = n >> 1;
        }
        // The stream index is adjusted by oldBoardActions before selection, and the same value is
        // passed to setStrmTs.
        b[3] = (byte) oldBoardActions(b[3]);
        selectStreams.setSelectedIndex(Mux.B2I(b[3]));
        // load RxLev and TxLev
        // the lowest level of the channel type is added to the read value for normalizing
        adjustLevels();

        // A 0xFD byte starts a 12-byte record whose second byte is a tag and whose following ten
        // bytes are per-channel values. A 0xFE byte starts a 3-byte record, and any other byte
        // ends the scan. Tag 0x22 holds receive levels, 0x2A transmit levels, 0x4A stream and
        // timeslot data, and 0x40 data for setByChanArr.
        for (int i = cfgBase + 40; i < cfgBase + 128; i++) {
            if (Mux.cfgMem[i] == (byte) 0xFD) {
                if (Mux.cfgMem[i + 1] == 0x22) {
                    for (int j = 0; j < chNum; j++) {
                        // A stored byte counts tenths above the lowest level of the channel type,
                        // plus 1E-5. Example: a byte of 100 on a type 2 channel yields RxLow[2] +
                        // 10.00001.
                        float fr = (1E-5f + new Float(Mux.B2I(Mux.cfgMem[i + 2 + j])) / 10);
                        table.setValueAt(Analog_interface.RxLow[type[j]] + fr, j, colRxLev);
                    }
                }
                if (Mux.cfgMem[i + 1] == 0x2A) {
                    for (int j = 0; j < chNum; j++) {
                        float ft = (1E-5f + new Float(Mux.B2I(Mux.cfgMem[i + 2 + j])) / 10);
                        table.setValueAt(Analog_interface.TxLow[type[j]] + ft, j, colTxLev);
                    }
                }
                if (Mux.cfgMem[i + 1] == 0x4A) {
                    setStrmTs(i,Mux.B2I(b[3]));
                }
                if (Mux.cfgMem[i + 1] == 0x40) {
                    setByChanArr(i);
                }
                // Skips the rest of the record; the loop's own increment supplies the last step.
                i += 12 - 1;
            }
            else if (Mux.cfgMem[i] == (byte) 0xFE) {
                i += 3 - 1;
            }
            else break;
        }
        connectIF(0);
        return true;
    }

    /**
     * Initialize alarm table and associate with appropriate renderer
     *
     */
    @Override
    public void alarmInit() {
        alarmTable.setModel(new AlarmEMModel());
        // Each of the three alarm columns gets its own renderer instance.
        for (int i = 0; i < 3; i++) {
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        super.alarmInit();
    }

    /**
     * Function of getting the current state of alarms and marking the
     * active alarms in the alarm table
     *
     */
    @Override
    public void processAlarms() {
        super.processAlarms();
        // Only the Transmit and Receive columns are cleared; column 2 keeps the channel numbers.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < chNum; j++) {
                alarmTable.setValueAt("", j, i);
            }
        }
        // Each slot has 64 alarm bytes. For Transmit (M), bits 7 down to 0 of byte 0 map to
        // channels 1 to 8, and bits 7 and 6 of byte 1 map to channels 9 and 10.
        int b = (slotNum - 1) * 64;
        for (int i = 0; i < 8; i++) {
            if (((Mux.alarmMem[b] >> (7 - i)) & 1) == 1) {
                alarmTable.setValueAt("X", i, 0);
            }
        }
        if (((Mux.alarmMem[b + 1] >> 7) & 1) == 1) {
            alarmTable.setValueAt("X", 8, 0);
        }
        if (((Mux.alarmMem[b + 1] >> 6) & 1) == 1) {
            alarmTable.setValueAt("X", 9, 0);
        }
        // For Receive (E), bits 3 down to 0 of byte 2 map to channels 1 to 4, and bits 7 down to 2
        // of byte 3 map to channels 5 to 10.
        for (int i = 0; i < 4; i++) {
            if (((Mux.alarmMem[b + 2] >> (3 - i)) & 1) == 1) {
                alarmTable.setValueAt("X", i, 1);
            }
        }
        for (int i = 0; i < 6; i++) {
            if (((Mux.alarmMem[b + 3] >> (7 - i)) & 1) == 1) {
                alarmTable.setValueAt("X", i + 4, 1);
            }
        }
        if (((Mux.alarmMem[b + 3] >> 3) & 1) == 1) {
            alarmTable.setValueAt("X", 8, 1);
        }
        if (((Mux.alarmMem[b + 3] >> 2) & 1) == 1) {
            alarmTable.setValueAt("X", 9, 1);
        }
    }

    @Override
    public int getBoardId() {
        return boardId;
    }

    @Override
    public ImageIcon getIcon()
    {
        // A new icon is loaded on every call, from a path relative to the working directory.
        return new ImageIcon("resources/EM.jpg");
    }

    public class EMModel extends InterfaceTableModel implements Analog_interface {

        EM parent;

        EMModel(EM _parent) {
            parent = _parent;
            columnNames = new String[]{"Ch", "Description", "Strm", "TS", "4W", "TxLev", "RxLev"};
            // Rows are sized from chNum, which the EM constructor sets before creating this model.
            data = new Object[EM.this.chNum][7];
            for (int i = 0; i < EM.this.chNum; i++) {
                data[i][0] = i + 1;
                data[i][1] = "";
                data[i][2] = 0;
                data[i][3] = 0;
                data[i][4] = false;
                data[i][5] = new Float(0);
                data[i][6] = new Float(0);
            }
            // Saved descriptions are applied only when the slot's stored board id is E&M; entries
            // whose channel index is chNum or more are ignored.
            if ((Mux.descriptions.boardId[parent.slotNum-1] == EM.boardId)) {
                for (int i=0;i<Mux.descriptions.list[parent.slotNum-1].size();i++) {
                    int j=Mux.descriptions.getIndex(parent.slotNum-1,i);
                    if (j<EM.this.chNum)
                        data[j][1]=Mux.descriptions.getName(parent.slotNum-1,i);
                }
            }
        }

        @Override
        public boolean isReturnToolTip(int col) {
            if (col == parent.colDescription) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Channel number, stream and timeslot are read-only here; stream and timeslot are
            // filled by code from stored records.
            return !(col == parent.colChan || col == parent.colStrm || col == parent.colTS);
        }

        @Override
        public AnyBoard getParrent() {
            return parent;
        }

        @Override
        public int[] getType() {
            // Returns the board's own array, so the model, the listener and the level code all see
            // the same per-channel types.
            return EM.this.type;
        }

        @Override
        public float[] getTxAdjust() {
            return EM.this.TXadjust;
        }

        @Override
        public float[] getRxAdjust() {
            return EM.this.RXadjust;
        }
    }

    class AlarmEMModel extends InterfaceTableModel {

        AlarmEMModel() {
            // One row per channel; the third column holds the 1-based channel number that
            // processAlarms leaves untouched.
            data = new Object[EM.this.chNum][3];
            columnNames = new String[]{"Transmit (M)", "Receive (E)", "Channels"};
            for (int i = 0; i < EM.this.chNum; i++) {
                data[i][0] = "";
                data[i][1] = "";
                data[i][2] = i + 1;
            }
        }
    }
}
