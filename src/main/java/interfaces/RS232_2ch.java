/*
 * Configures a two-port serial cross board. Swing controls for each port's mode, bit rate,
 * framing, strobe and control-signal options are packed into the shared Mux.cfgMem block at
 * cfgBase by applyFunction and unpacked again by reloadFunction. Each port owns three consecutive
 * timeslots of one stream, so the six board channels map to timeslots 1–6, which connectIF,
 * clearConnections and trackDescriptions keep in Mux.crossTable. A three-row, two-port table holds
 * per-channel descriptions that feed interface names and Mux.descriptions, and processAlarms
 * renders per-port bytes of Mux.alarmMem into a separate alarm table. Until applyFunction or
 * reloadFunction has run, stream keeps its default of 1 and modecfg reads both ports as OFF.
 */
package interfaces;

import common.AlarmRender;
import common.CrossBoard;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.Rack;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

/**
 * The class used to set parameters of RS232_2ch cross interface board
 */
public class RS232_2ch  extends  CrossBoard{
    public static final String  boardName = "2xRS232";
    /**
     * Written into the first byte of the board's configuration block and into Mux.descriptions,
     * where RS232Model compares it before restoring saved names.
     */
    public static final int  boardId = 0xa7;
    public static final int version = 0;
    /**
     * Stream whose timeslots this board occupies; replaced from configuration memory by
     * reloadFunction, and taken modulo 2 as the index passed to displayStream.
     */
    int stream = 1;
    int selectedPort = 0;
    JPanel allPanes = new JPanel();
    JPanel cfgPanes[] = new JPanel[2];
    JPanel typePanes[] = new JPanel[2];
    JComboBox mode[] = new JComboBox[2];
    JComboBox cfg[] = new JComboBox[2];
    JCheckBox transfer[] = new JCheckBox[2];
    JCheckBox ctrlAlarm[] = new JCheckBox[2];
    JCheckBox strobe[] = new JCheckBox[2];
    JComboBox dataBits[] = new JComboBox[2];
    JComboBox parity[] = new JComboBox[2];
    JComboBox stopBits[] = new JComboBox[2];
    /**
     * Mode index of each port (0 is OFF) captured by modeChange; processAlarms reads it to decide
     * whether a port's alarm flags are shown.
     */
    int modecfg[] = new int[2];
    boolean strobAllow = true;
    int prevSelectedStream[] = new int [2];
    /**
     * Bit rates offered in each rate combo; their positions are the combo indices that
     * reloadFunction selects.
     */
    static final int rates[] = {300, 600,1200, 2400, 4800, 9600,14400, 19200, 24000, 28800, 33600, 38400, 57600, 115200};
    /**
     * Lower and upper bounds per rate: a rate read back from a divisor counts as rates[j] when it
     * lies in (vall[j], valh[j]].
     */
    static int vall[] = new int [rates.length];
    static int valh[] = new int [rates.length];

/**
 * The class constructor
 */
    public RS232_2ch() {
        // Bounds come from the integer divisor: for 9600, divisor = 4096000/9600 = 426, so vall =
        // 4096000/427 = 9592 and valh = 4096000/426 = 9615. The static tables are refilled with
        // the same values by every instance.
        for(int j=0; j<rates.length; j++) {
            int divisor = 4096000/rates[j];
            vall[j] = 4096000/(divisor + 1);
            valh[j] = 4096000/divisor;
        }
        allPanes.setLayout(new BoxLayout(allPanes, BoxLayout.LINE_AXIS));
        allPanes.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        selectedStrm = 0;
        MaskFormatter cfgFormat = null;
        try {
            cfgFormat = new MaskFormatter("HHHH");
        } catch(ParseException pe) {
        }
        for(int i=0; i<2; i++) {
            cfgPanes[i] = new JPanel();
            cfgPanes[i].setLayout(new BoxLayout(cfgPanes[i], BoxLayout.Y_AXIS));
            typePanes[i] = new JPanel();
            typePanes[i].setLayout(new BoxLayout(typePanes[i], BoxLayout.X_AXIS));
            dataBits[i] =  new JComboBox();
            dataBits[i].addItem("8");
            dataBits[i].addItem("7");
            typePanes[i].add(dataBits[i]);
            typePanes[i].add(new JLabel("---"));
            parity[i] =  new JComboBox();
            parity[i].addItem("none");
            parity[i].addItem("even");
            parity[i].addItem("odd");
            typePanes[i].add(parity[i]);
            typePanes[i].add(new JLabel("---"));
            stopBits[i] =  new JComboBox();
            stopBits[i].addItem("1");
            stopBits[i].addItem("2");
            typePanes[i].add(stopBits[i]);
            mode[i] = new JComboBox();
            mode[i].addItem("OFF");
            mode[i].addItem("RS232");
            mode[i].addItem("RS422");
            mode[i].addItem("RS485");
            cfgPanes[i].add(mode[i]);
            cfgPanes[i].add(typePanes[i]);
            cfg[i] = new JComboBox();
            // Editable so a rate outside the list can be typed; applyFunction parses whatever text
            // is selected.
            cfg[i].setEditable(true);
            for(int j=0; j<rates.length; j++){
                cfg[i].addItem(rates[j]);
            }
            cfgPanes[i].add(cfg[i]);
            strobe[i] = new JCheckBox("Strobe 128kHz");
            // The adapter is bound to its port index so each strobe box hides only its own rate
            // and framing controls.
            strobe[i].addActionListener(new Strobe_actionAdapter(i));
            cfgPanes[i].add(strobe[i]);
            transfer[i] = new JCheckBox("Transfer control signal");
            cfgPanes[i].add(transfer[i]);
            ctrlAlarm[i] = new JCheckBox("Control signal alarms");
            cfgPanes[i].add(ctrlAlarm[i]);
            allPanes.add(cfgPanes[i], BorderLayout.CENTER);
            allPanes.add(new JSeparator(JSeparator.VERTICAL));
        }

        northButtonPane.setLayout(new BorderLayout());
        northButtonPane.add(allPanes, BorderLayout.CENTER);

        table.setModel(new RS232Model(this));

        // On screens shorter than 1024 pixels, row height, button margins and borders are shrunk
        // so the panel fits.
        if(Mux.screenSize.height < 1024) {
            table.setRowHeight(Mux.fontHeight + 2);
            sendButton.setMargin(new Insets(0, 10, 0, 10));
            alarmButton.setMargin(new Insets(0, 10, 0, 10));
            southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        }
        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);
        // Columns 0 and 2 are the narrow channel-number columns, 1 and 3 the description columns
        // of ports 1 and 2.
        for(int i=0; i<2; i++) {
            table.getColumnModel().getColumn(i*2).setPreferredWidth(15);
            table.getColumnModel().getColumn(i*2+1).setPreferredWidth(130);
        }

        setMouseListener();
        setSelection();
        // Only UPDATE events, such as a description edited in a cell, set needTrack; inserts and
        // deletes do not.
        table.getModel().addTableModelListener(
            new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    if(e.getType() == TableModelEvent.UPDATE) {
                        needTrack = true;
                    }
                }});
        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(tableContainer, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);
        setComponentsListener(getComponents());
    }

/**
 * The matching between the selected 64 kBit/s timeslots of the selected stream
 * and external interfaces (time division)
 */
    @Override
    public  void connectIF(int i) {
        // Port j takes timeslots j*3+1 to j*3+3 and board channels j*3 to j*3+2, so port 1 maps
        // timeslots 1, 2, 3 to channels 0, 1, 2 and port 2 maps 4, 5, 6 to 3, 4, 5, all pointing
        // at this slot.
        for(int j=0; j<2; j++) {
            int ts = j*3+1;
            Mux.crossTable.slots[stream][ts] = slotNum;
            Mux.crossTable.chans[stream][ts] = j*3;
            Mux.crossTable.slots[stream][ts+1] = slotNum;
            Mux.crossTable.chans[stream][ts+1] = j*3+1;
            Mux.crossTable.slots[stream][ts+2] = slotNum;
            Mux.crossTable.chans[stream][ts+2] = j*3+2;

        }
    }

/**
 * Activating/blocking RS-232 parameter fields
 */
    public void modeChange() {
        // Same visibility rule as Strobe_actionAdapter, reapplied here so the panel matches state
        // that was applied or restored without a click.
        for (int i=0; i<2; i++) {
            modecfg[i] = mode[i].getSelectedIndex();
            cfg[i].setVisible(!strobe[i].isSelected());
            typePanes[i].setVisible(!strobe[i].isSelected());
        }
    }

/**
 * Applying stream name to all involved timeslots
 */
    @Override
    public void trackDescriptions() {
        // Covers the same six timeslots that connectIF fills.
        for(int j=0; j<2; j++) {
            int ts = j*3+1;
            Mux.crossTable.putIFdescription(stream, ts);
            Mux.crossTable.putIFdescription(stream, ts+1);
            Mux.crossTable.putIFdescription(stream, ts+2);
        }
    }

    @Override
    public String toString() {
        return boardName;
    }

    @Override
    public String getFrameName() {
        // The byte at 2081 inside the slot's 128-byte block is shown as a version only when
        // non-zero; for slot 3 that is index 2337.
        String st = (Mux.cfgMem[2081+(slotNum-1)*128] == 0)?
                    boardName+" ports in":
                    boardName+" ports (ver. "+Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+ ") in";
        return st;
    }

    @Override
    public String getBoardName() {
        return boardName;
    }

    @Override
    public ImageIcon getIcon() {
        return new ImageIcon("resources/RS232_2ch.jpg");
    }

    @Override
    public String getIFDescription(int ch) {
        // Channel ch is port ch/3+1, row ch%3; e.g. ch 4 on slot 2 gives "RS-S2-P2" plus the row 1
        // description of port 2, or "-TS2" when that cell is empty or begins with a backquote.
        String st = "RS-S"+Integer.toString(slotNum);
        st = st+"-P"+Integer.toString(ch/3+1);
        String str = table.getValueAt(ch%3, colDescription + (ch/3)*2).toString();
        if(str.length()>0 && !str.substring(0,1).equalsIgnoreCase("`")){
            st = st+"-"+str;
        }
        else {
            st = st.concat("-TS"+Integer.toString(ch%3+1));
        }
        return st;
    }

    @Override
    public void changeSelection(int row) {
        // Converts a board channel 0..5 back to a table cell, with port 2 shifted two columns
        // right.
        table.changeSelection(row%3, colChan + (row/3)*2, false, false);
    }

    @Override
    public void changeDescription(int ch, String des) {
        String str = table.getValueAt(ch%3, colDescription + (ch/3)*2).toString();
        // Only empty cells or those starting with a backquote are overwritten, so other typed
        // names are kept.
        if(str.length() == 0 || str.substring(0,1).equalsIgnoreCase("`")){
            table.setValueAt(des, ch%3, colDescription + (ch/3)*2);
        }
    }

    @Override
    public void clearConnections() {
        // Clears descriptions and mapping for timeslots 1..6 before refreshing all interface
        // descriptions once.
        for(int j=0; j<2; j++) {
            int ts = j*3+1;
            for(int i=0; i<3; i++) {
                Mux.crossTable.clearIFdescription(stream, ts+i);
                Mux.crossTable.slots[stream][ts+i] = 0;
                Mux.crossTable.chans[stream][ts+i] = 0;
            }
        }
        Mux.crossTable.updateIFDescriptions();
    }

    @Override
    public int getIfBoardChannel(int i) {
        // Inverse of the cell mapping: channel = row + port*3, e.g. selectedMinRow 1 with
        // selectedCol/2 = 1 and i = 0 gives channel 4.
        return i + selectedMinRow + (selectedCol/2)*3;
    }

/**
 * Marking connection between cross interface channel and timeslot
 */
    @Override
    public void showConnection() {
        // Does nothing unless the table owns focus; then it records this slot as where the
        // selection was made and clears both cross-table selections.
        if(table.isFocusOwner() == true) {
            Rack.slotWhereMadeSelection = slotNum;
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            // Only channel-number columns select a connection. Rows run 0..2, so j is 0 and ts = 1
            // + row + port*3; row 2 of port 2 gives timeslot 6.
            if(selectedCol%2 == colChan){
                int j = selectedMinRow/3;
                int ts = j*3+1+selectedMinRow%3+(selectedCol/2)*3;
                int tableIndex = stream%2;
                Mux.crossTable.displayStream(tableIndex, stream);
                Mux.crossTable.showConnectionFromIF(tableIndex, ts);
            }
        }
    }

/**
 * Assembling data structures and downloading to the board
 */
    @Override
    public void applyFunction(int fromSlot, boolean fromButton) {
        if(fromSlot == slotNum) {
            // This byte is incremented only when the apply was started for this slot, not when
            // fromSlot names another slot.
            Mux.cfgMem[cfgBase+5]++;
        }
        Mux.cfgMem[cfgBase] = (byte)boardId;
        Mux.cfgMem[cfgBase+2] = 0;
        for(int c=0; c<2; c++) {
            // Stores divisor minus one: 9600 gives 4096000/9600-1 = 425 = 0x1A9, masked to 14
            // bits, with 0x8000 added for strobe. Port 1 writes lo at +60 and hi at +59, port 2 at
            // +58 and +57.
            int cfValue = 4096000/Integer.parseInt(cfg[c].getSelectedItem().toString())-1;
            cfValue &= 0x3fff;
            cfValue |= strobe[c].isSelected()?0x8000:0;
            int hi = cfValue >>> 8;
            int lo = cfValue & 0xff;
            Mux.cfgMem[cfgBase + 60 - c*2] = (byte) lo;
            Mux.cfgMem[cfgBase + 60 - c*2 - 1] = (byte) hi;
            // An OFF port has its control-signal alarm box cleared before byte 46 is packed, so
            // that bit is stored as 0.
            if(mode[c].getSelectedIndex() == 0) {
                ctrlAlarm[c].setSelected(false);
            }
        }
        // Byte 46 holds port 1 in the low nibble and port 2 in the high: mode index in bits 0-1,
        // transfer 0x04, alarms 0x08. Port 1 RS422 with transfer and port 2 OFF gives 0x06.
        Mux.cfgMem[cfgBase+46] = (byte)((ctrlAlarm[1].isSelected()?0x80:0)
                                    |(ctrlAlarm[0].isSelected()?0x08:0)
                                    |(transfer[1].isSelected()?0x40:0)
                                    |(transfer[0].isSelected()?0x04:0)
                                    |(mode[1].getSelectedIndex() << 4)
                                    |mode[0].getSelectedIndex());
        // Byte 47 uses the same nibble split: parity index in bits 0-1, 0x04 for two stop bits,
        // 0x08 for 7 data bits.
        Mux.cfgMem[cfgBase+47] = (byte)((stopBits[1].getSelectedIndex() == 1 ?0x40:0)
                                    |(stopBits[0].getSelectedIndex() == 1 ?0x04:0)
                                    |(dataBits[1].getSelectedIndex() == 1 ?0x80:0)
                                    |(dataBits[0].getSelectedIndex() == 1 ?0x08:0)
                                    |(parity[1].getSelectedIndex() << 4)
                                    |parity[0].getSelectedIndex());
        // Refreshes modecfg and control visibility from the values just written.
        modeChange();
    }

/**
 * Reload board function
 */
    @Override
    public boolean reloadFunction() {
        // The stream is read first because connectIF below writes into this stream's timeslots;
        // only the low 7 bits are used.
        stream = Mux.cfgMem[2088+(slotNum-1)*128]&0x7f;
        // Each field is the inverse of the packing in applyFunction.
        mode[0].setSelectedIndex(Mux.cfgMem[cfgBase+46]&3);
        mode[1].setSelectedIndex((Mux.cfgMem[cfgBase+46]>>4)&3);
        ctrlAlarm[0].setSelected((Mux.cfgMem[cfgBase+46]&8) != 0);
        ctrlAlarm[1].setSelected((Mux.cfgMem[cfgBase+46]&0x80) != 0);
        transfer[0].setSelected((Mux.cfgMem[cfgBase+46]&4) != 0);
        transfer[1].setSelected((Mux.cfgMem[cfgBase+46]&0x40) != 0);
        parity[0].setSelectedIndex(Mux.cfgMem[cfgBase+47]&3);
        parity[1].setSelectedIndex((Mux.cfgMem[cfgBase+47]>>4)&3);
        dataBits[0].setSelectedIndex((Mux.cfgMem[cfgBase+47]>>3)&1);
        dataBits[1].setSelectedIndex((Mux.cfgMem[cfgBase+47]>>7)&1);
        stopBits[0].setSelectedIndex((Mux.cfgMem[cfgBase+47]>>2)&1);
        stopBits[1].setSelectedIndex((Mux.cfgMem[cfgBase+47]>>6)&1);
        for(int c=0; c<2; c++) {
            // In the hi byte, bit 0x80 is the strobe flag and only the low six bits join the
            // divisor; hi 0x01 and lo 0xA9 give 4096000/(0xA9+0x100+1) = 9615.
            int cfValue = Mux.B2I(Mux.cfgMem[cfgBase+60 - c*2 -1]);
            strobe[c].setSelected((cfValue&0x80) != 0);
            cfValue &= 0x3f;
            int rate = 4096000/(Mux.B2I(Mux.cfgMem[cfgBase+60 - c*2]) + cfValue*0x100 + 1);
            int j;
            // 9615 falls in (9592, 9615] for 9600, so index 5 is selected; a rate in no interval
            // is added to the combo as computed.
            for(j=0; j<rates.length; j++) {
                if(rate>vall[j] && rate<=valh[j]){
                    rate = rates[j];
                    break;
                }
            }
            if(j<rates.length){
                cfg[c].setSelectedIndex(j);
            }
            else {
                cfg[c].addItem(rate);
                cfg[c].setSelectedItem(rate);
            }
        }
        // Re-maps the board's timeslots in the restored stream, then syncs modecfg and visibility
        // with the restored modes.
        connectIF(0);
        modeChange();
        return true;
    }

    @Override
    public void alarmInit() {
        // Two narrow port columns use the alarm renderer; the third column is a wide description
        // column.
        alarmTable.setModel(new AlarmRS232Model());
        for(int i=0; i<2; i++) {
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        alarmTable.getColumnModel().getColumn(2).setPreferredWidth(185);
        alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
        alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
    }

    @Override
    public void processAlarms() {
        if(alarmNorthButtonPane.isVisible() == false) {
            alarmNorthButtonPane.setVisible(true);
        }
        // Only rows 0-3 are blanked; the counter rows 4 and 5 are rewritten below for both ports.
        for(int i=0; i<2; i++) {
            for(int j=0; j<4; j++){
                alarmTable.setValueAt("", j, i);
            }
        }
        for(int i=0; i<2; i++){
            // Each slot owns 64 alarm bytes and each port 16 of them; slot 2 port 2 starts at
            // 64+16 = 80. Byte 0 holds flags, byte 1 the slip count, bytes 14 and 15 the error
            // counts.
            int base = (slotNum-1)*64 + i*16;
            // Ports that modecfg marks OFF show only OFF and their error counters.
            if(modecfg[i] != 0) {
                if((Mux.alarmMem[base]&1) != 0){
                    alarmTable.setValueAt("!", 0, i);  // RS232 -> E1 data errors
                }
                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+1]), 1, i); // slips count
                if((Mux.alarmMem[base]&2) != 0){
                    alarmTable.setValueAt("!", 2, i);  // Ctrl signal Near alarm
                }
                if((Mux.alarmMem[base]&4) != 0){
                    alarmTable.setValueAt("?", 3, i);  // Ctrl signal Far alarm
                }
            }
            else {
                alarmTable.setValueAt("OFF", 0, i);  // port switched off
            }
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+14]), 4, i); // Errors count Near
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+15]), 5, i); // Errors count Far
        }
    }

    @Override
    public void addDescriptions() {
        // Recording the board id lets RS232Model accept these names when the board is rebuilt in
        // this slot.
        Mux.descriptions.boardId[slotNum-1] = boardId;
        for(int i=0; i<6; i++) {
            // Channels 0..5 follow the same row and column mapping as getIFDescription; names that
            // are blank after trimming are not stored.
            String st = table.getValueAt(i%3, colDescription + (i/3)*2).toString().trim();
            if(st.length()>0) {
                Mux.descriptions.add(slotNum-1, i, st);
            }
        }
    }

    @Override
    public void maybeShowPopup(MouseEvent e) {
        // The fill popup is offered only over description columns.
        if(e.isPopupTrigger() && selectedCol%2 == colDescription) {
            popupFill.show(e.getComponent(), e.getX(), e.getY());
        }
}

    @Override
    public void fillSelected() {
        // Copies the first selected cell's value down every selected row of the same column, only
        // in description columns.
        if(selectedCol%2 == colDescription) {
            Object o = table.getValueAt(selectedMinRow, selectedCol);
            for (int i=selectedMinRow; i<=selectedMaxRow; i++){
                table.setValueAt(o, i, selectedCol);
            }
        }
    }

    @Override
    public int getBoardId() {
        return boardId;
    }

    @Override
    public IntStringClass[] getSync() {
        // No synchronisation sources are offered; callers receive null.
        return null;
    }

    @Override
    public String[] getIFParams(int ch) {
        String[] param = new String[4];
        // Entries are port number, timeslot within the port, an empty field, and the description
        // unless it is blank or starts with a backquote.
        param[0] = Integer.toString(ch/3 + 1);
        param[1] = Integer.toString(ch%3 + 1);
        param[2] = "";
        param[3] = "";
        String str = table.getValueAt(ch%3, colDescription + (ch/3)*2).toString();
        if(str.length()>0 && !str.substring(0,1).equalsIgnoreCase("`")){
            param[3] = str;
        }
        return param;
    }

    @Override
    public IntStringClass[] getAlarmTypes() {
         IntStringClass types[] = new IntStringClass[2];
         for(int i=0; i<2; i++) {
             // Alarm ids reserve 16 per slot; slot 3 port 2 gives 33, labelled "Slot 3 P2".
             int port = (slotNum-1)*16+i;
             types[i] = new IntStringClass(port,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
         }
         return types;
    }

    @Override
    public void setCasInCross() {
    }

/**
 * RS232 panel custom table model
 */

    class RS232Model extends InterfaceTableModel {
        RS232_2ch parent;

        RS232Model(RS232_2ch board){
            parent = board;
            // Columns alternate channel number and description for ports 1 and 2, three rows each.
            columnNames = new String[] {"Ch", "Description", "Ch", "Description"};
            data = new Object[3][4];
            for(int i=0; i<3; i++) {
                data[i][0] = i+1;
                data[i][1] = "";
                data[i][2] = i+1;
                data[i][3] = "";
            }
            // Saved names are restored only if stored by a board with the same id; index j goes to
            // row j%3 and column j/3*2+1.
            if(Mux.descriptions.boardId[parent.slotNum-1] == boardId){
                for(int i=0; i<Mux.descriptions.list[parent.slotNum-1].size(); i++) {
                    int j=Mux.descriptions.getIndex(parent.slotNum-1, i);
                    if(j<64){
                        data[j%3][j/3*2+1] = Mux.descriptions.getName(parent.slotNum-1, i);
                    }
                }
            }
        }

        @Override
        public boolean isReturnToolTip(int col){
            // Description columns of either port give tooltips and are the only editable cells.
            if(col%2 == parent.colDescription) {
                return true;
            }
            return false;
        }
        @Override
        public boolean isCellEditable(int row, int col){
            if(col%2 != parent.colDescription) {
                return false;
            }
            return true;
        }
    }

    class AlarmRS232Model extends InterfaceTableModel {
        AlarmRS232Model(){
            // Six rows matching the row numbers processAlarms writes, with columns P1, P2 and a
            // label.
            data = new Object[6][3];
            columnNames = new String [] {"P1", "P2","Description"};
            for(int i=0; i<6; i++) {
                for(int j=0; j<3; j++) {
                    data[i][j] = "";
                }
            }
            data[0][2] = "RS232 -> E1 data error";
            data[1][2] = "E1 -> RS232 slips";
            data[2][2] = "Alarm Ctrl signal Near";
            data[3][2] = "Alarm Ctrl signal Far";
            data[4][2] = "Errors count Near";
            data[5][2] = "Errors count Far";
        }
    }

/**
 * Registering custom listener to show/hide rate field for synch strobe
 */
    class Strobe_actionAdapter implements ActionListener{
        private int index;
        Strobe_actionAdapter(int channel){
            index = channel;
        }
        public void actionPerformed(ActionEvent e) {
            // Strobe mode hides the rate combo and framing controls for this port only.
            cfg[index].setVisible(!strobe[index].isSelected());
            typePanes[index].setVisible(!strobe[index].isSelected());
        }
    }

    @Override
    public short[] getParam() {
        // The third entry stays 0 from array initialisation; the second grows by eight per slot,
        // e.g. 16 for slot 3.
        short[] params = new short[3];
        params[0] = 8;
        params[1] = (short)((slotNum-1)*8);
        return params;
    }

/**
 * Displaying stream with selected parameters in cross connection table
 */
    @Override
    public void displayStrmsInCrossTable() {
        // Same stream%2 index as showConnection; stream 3 goes to index 1.
        Mux.crossTable.displayStream(stream%2, stream);
    }
}
