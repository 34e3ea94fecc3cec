/*
 * Builds the configuration and alarm panel for a board with eight E1 ports and one optic port, and
 * mirrors its settings into the shared cross-connect table and the configuration memory in Mux.
 * The constructor lays out one column of controls per E1 port above a 32-row timeslot table, then
 * loads saved port and channel names. Checkbox and combo-box listeners keep the in-memory
 * crosstable in step through disconnectIF, checkForOcupiedPort and connectIF, which share
 * selectedStrm, selectedStream and prevSelectedStream. applyFunction packs the controls into
 * cfgMem bytes and reloadFunction reads them back, while processAlarms decodes alarmMem into an
 * 11-row grid.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.AnyBoardTableModelListener;
import common.BoardBox;
import common.ControlBoards;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.NFASconnect;
import common.Rack;
import common.StreamChoice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

public class Com8xE1oOpt extends AnyBoard implements NFASconnect, ControlBoards {

    public static final String boardName = "8xE1oOpt";
    public static final int boardId = 153;
    public static final int version = 0;
    static final String frameName = "Mux control + 8xE1 over Optic";
    /**
     * Shared by every instance: holds a port name's text from the moment its field gains focus, so
     * focusLost can tell whether the user changed it.
     */
    static String portText = null;

    /** number of port in canvas */
    int selectedPort = 0;
    /**
     * Stream index per port, read by the code through a 0x7F mask; the default maps ports 1-4 to
     * the first four streams and ports 5-8 to the last four. A value of 128 or more is kept as is
     * by connectIF rather than replaced from the combo box.
     */
    int[] selectedStream = new int[]{0, 1, 2, 3, Mux.maxStreams - 4, Mux.maxStreams - 3, Mux.maxStreams - 2, Mux.maxStreams - 1};
    /**
     * Frame and CAS flags as last applied to the crosstable, one per port; they can differ from
     * the checkboxes until connectIF or reloadFunction copies them.
     */
    boolean[] frameOnCfg = new boolean[]{true, true, true, true, true, true, true, true};
    boolean[] casOnCfg = new boolean[]{true, true, true, true, true, true, true, true};
    /**
     * Starts all false, so disconnectIF clears nothing for a port until connectIF or
     * reloadFunction has marked it on.
     */
    boolean[] portOnCfg = new boolean[8];
    JPanel[] e1BankPane = new JPanel[8];
    JPanel[] farmecasPane = new JPanel[8];

    JPanel optPane;
    JPanel cfgE1Pane;
    JPanel cfgPane;
    JTextField[] portName = new JTextField[8];
    BoardBox[] selectStreams = new BoardBox[8];
    JCheckBox[] portOn = new JCheckBox[8];
    JCheckBox[] frameOn = new JCheckBox[8];
    JCheckBox[] casOn = new JCheckBox[8];

    JCheckBox optPortOn;
    JCheckBox optLoop;
    JCheckBox lanPortOn;
    JCheckBox fullDup;
    JCheckBox compressEn;
    JCheckBox filterDis;

    /**
     * Stream each port was last connected to, so a new selection can first clear the old stream's
     * entries in the crosstable.
     */
    int[] prevSelectedStream = new int[8];
    /**
     * Two flags taken from Rack.plesioPorts, applied to ports 7 and 8 (indices 6 and 7) by
     * visiblePlesio.
     */
    boolean[] plesio = new boolean[2];


    public Com8xE1oOpt() {
        JPanel boardPanel = new JPanel();

        boardPanel.setLayout(new BorderLayout());

        //capability to scroll large board
        JScrollPane boardView = new JScrollPane(boardPanel);
        // The scroll pane wraps boardPanel so the wide eight-port layout can still be shown in a
        // small window.
        boardView.setLayout(new ScrollPaneLayout());

        MaskFormatter nfasFormat = null;
        try {
            nfasFormat = new MaskFormatter("#####");
        } catch (ParseException e) {
        }

        cfgPane = new JPanel();
        cfgPane.setLayout(new BoxLayout(cfgPane, BoxLayout.Y_AXIS));
        cfgPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        cfgE1Pane = new JPanel();
        cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane, BoxLayout.LINE_AXIS));
        cfgE1Pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        nfasFormat.setValidCharacters("01");

        // Builds one vertical control column per port: name field, stream combo, Port On checkbox,
        // then a row with Frame On and CAS.
        for (int i = 0; i < 8; i++) {
            e1BankPane[i] = new JPanel();
            farmecasPane[i] = new JPanel();
            e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));

            //E1 name
            portName[i] = new JTextField(8);
            portName[i].addFocusListener(new El4xe1_portName(i));
            e1BankPane[i].add(portName[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));

            // construct components
            selectStreams[i] = new BoardBox(i); //the stream mapping
            for (int j = 0; j < Mux.maxStreams; j++) {
                selectStreams[i].addItem("Stream " + (j + 1));
            }
            
            // The index is set before the action listener is added on the next lines, so this
            // first selection does not run the connect logic.
            selectStreams[i].setSelectedIndex(selectedStream[i] & 0x7F);
            selectStreams[i].setEnabled(false);
            selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
            e1BankPane[i].add(selectStreams[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));

            prevSelectedStream[i] = selectedStream[i];

            portOn[i] = new JCheckBox("Port On"); //Port On/Off checkbox
            portOn[i].addItemListener(new PortOn_actionAdapter(i));
            e1BankPane[i].add(portOn[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));

            frameOn[i] = new JCheckBox("Frame On"); //Frame On/Off checkbox
            // Frame On reuses the Port On listener, so toggling framing reruns the occupancy check
            // and reconnects the port with the new frame setting.
            frameOn[i].addItemListener(new PortOn_actionAdapter(i));
            farmecasPane[i].add(frameOn[i]);
            casOn[i] = new JCheckBox("CAS"); //Cas On/Off checkbox
            casOn[i].addActionListener(new CasOn_actionAdapter(i));
            farmecasPane[i].add(casOn[i]);
            e1BankPane[i].add(farmecasPane[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));
            cfgE1Pane.add(e1BankPane[i]);
            cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
        }

        optPane = new JPanel();
        optPane.setLayout(new BoxLayout(optPane, BoxLayout.X_AXIS));

        optPortOn = new JCheckBox("Optic Port On"); //Optic port On/Off checkbox
        optPortOn.setSelected(true);
        optPane.add(optPortOn);
        optLoop = new JCheckBox("Display Loop Alarm"); //Loop alarm display checkbox
        optLoop.setSelected(false);
        optPane.add(optLoop);
        optPane.add(Box.createVerticalStrut(0));

        cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
        cfgPane.add(cfgE1Pane);
        // The optic controls go in the shared north button pane rather than the per-port area,
        // because they apply to the single optic port.
        northButtonPane.add(optPane);
        northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));

        // The table has 16 columns, a timeslot-number and description pair per port, so port p's
        // description is column p*2+1.
        table.setModel(new Com4xe1Model(this));
        table.getModel().addTableModelListener(new AnyBoardTableModelListener());

        if (Mux.screenSize.height < 1024) {
            table.setRowHeight(Mux.fontHeight + 2);
            sendButton.setMargin(new Insets(0, 10, 0, 10));
            alarmButton.setMargin(new Insets(0, 10, 0, 10));
            southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }

        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);

        // Even columns hold only the timeslot number and stay narrow; odd description columns get
        // the width.
        for (int i = 0; i < 8; i++) { //set table's column width
            table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
            table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
        }

        boardPanel.add(cfgPane, BorderLayout.NORTH);
        boardPanel.add(tableContainer, BorderLayout.CENTER);

        // Packs a throwaway frame only to measure the natural height of the scroll view, then
        // disposes of it and uses that height, less 10, as the preferred size.
        JFrame boardFrame = new JFrame();
        boardFrame.getContentPane().add(boardView);
        boardFrame.pack();

        int frameHeight = boardFrame.getSize().height;
        boardFrame.dispose();

        boardView.setPreferredSize(new Dimension(530, frameHeight - 10));

        setMouseListener();
        setSelection();

        setLayout(new BorderLayout());

        add(northButtonPane, BorderLayout.NORTH);
        add(boardView, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);

        // set names from descriptions -list
        if (Mux.descriptions.boardId[slotNum - 1] == Com8xE1oOpt.boardId) {
            for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
                int j = Mux.descriptions.getIndex(slotNum - 1, i);
                if (j > 127 & j < 136) {
                    portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
                }
            }
        }

        setComponentsListener(getComponents());
        Mux.cfgMem[3906] = 0x05;
        Mux.cfgMem[3910] = 0xf;
        Mux.cfgMem[3911] = 1;
    }

    /**
     * For each plesio flag set, port 7 or 8 is renamed "Plesiochronous" and its controls are
     * disabled; when a flag is cleared the name is blanked only if it still holds that text, so a
     * user's own name survives.
     */
    void visiblePlesio(boolean[] vis) {
        for (int i = 0; i < vis.length; i++) {
            if (!vis[i]) {
                if (portName[6 + i].getText().equals("Plesiochronous")) {
                    portName[6 + i].setText("");
                }
            } else {
                portName[6 + i].setText("Plesiochronous");
            }
            portName[6 + i].setEnabled(!vis[i]);
            casOn[6 + i].setEnabled(!vis[i]);
            frameOn[6 + i].setEnabled(!vis[i]);
            portOn[6 + i].setEnabled(!vis[i]);
        }
    }

    /**
     * Clears the previous stream's connection of the port in the in-memory crosstable.
     * @param i int
     */
    void disconnectIF(int i) {
        // The port-on test sits inside the loop, so for a port that was off in the last applied
        // state the loop clears nothing.
        for (int j = 0; j < 32; j++) {
            if (!portOnCfg[i]) {
                continue;
            }
            Mux.crossTable.slots[prevSelectedStream[i] & 0x7F][j] = 0;
            Mux.crossTable.chans[prevSelectedStream[i] & 0x7F][j] = 0;
        }
    }

    /**
     * Configures in memory crosstable. Usually called after check for errors.
     * @param i int
     */
    @Override
    public void connectIF(int i) {
        // Copies the checkbox state into the applied-state arrays first, so the crosstable, alarm
        // decoding and trackDescriptions all see the same settings.
        frameOnCfg[i] = frameOn[i].isSelected();
        casOnCfg[i] = casOn[i].isSelected();

        portOnCfg[i] = portOn[i].isSelected();
        // A stream value of 128 or more is kept; otherwise the combo box selection becomes the
        // port's stream.
        if (selectedStream[i] < 128) {
            selectedStream[i] = selectStreams[i].getSelectedIndex();
        }

        int selStrm = selectedStream[i] & 0x7F;

        // Every timeslot of the port is written to the chosen stream: slot is this board's slot
        // and channel is port*32+timeslot, e.g. port index 3, timeslot 5 gives channel 101.
        for (int j = 0; j < 32; j++) {
            if (!portOnCfg[i]) {
                continue;
            }
            Mux.crossTable.cas[selStrm] = casOnCfg[i];
            Mux.crossTable.frame[selStrm] = frameOnCfg[i];
            Mux.crossTable.slots[selStrm][j] = slotNum;
            Mux.crossTable.chans[selStrm][j] = i * 32 + j;

            // Timeslot 16 carries signalling when CAS is on, so its entry is left empty instead of
            // mapped to a channel.
            if ((casOnCfg[i]) & (j == 16)) { //if CAS selected
                Mux.crossTable.slots[selStrm][j] = 0;
                Mux.crossTable.chans[selStrm][j] = 0;
            }

            // Timeslot 0 carries the frame alignment signal when framing is on, so it is left
            // unmapped too; with frame and CAS both on, 30 of 32 timeslots are connected.
            if ((frameOnCfg[i]) & (j == 0)) { //if FAS selected
                Mux.crossTable.slots[selStrm][j] = 0;
                Mux.crossTable.chans[selStrm][j] = 0;
            }
        }
        // Records this stream as connected so a later reselection or Port Off clears it.
        prevSelectedStream[i] = selectedStream[i];
        trackDescriptions();
    }

    /**
     * Checks for if stream is ocupied.
     * @return boolean of status of crossTable, if some timeslots of given stream
     *     is ocupied, it returns true, if stream is free or the same, it returns false.
     */
    boolean checkForOcupiedPort(int i) {
        // Relies on selectedStrm being set by the caller before the call; a port that is switched
        // off never conflicts.
        if (portOn[i].isSelected() == false) {
            return false;
        }
        // Timeslot 0 is skipped when framing is on, because connectIF never maps it in that case.
        for (int j = (frameOnCfg[i] ? 1 : 0); j < 32; j++) {
            // An entry that already points to this slot and this port's own channel, e.g. port
            // index 2, timeslot 5 with channel 69, is the port's own connection and not a
            // conflict.
            boolean sameCh = (Mux.crossTable.slots[selectedStrm][j] == slotNum)
                    && (Mux.crossTable.chans[selectedStrm][j] == i * 32 + j);

            if ((Mux.crossTable.slots[selectedStrm][j] != 0) && !sameCh) {
                JOptionPane.showMessageDialog(this,
                        "Stream " + (selectedStrm + 1) + " is already occupied");

                // Unticks Port On on a conflict, which also fires the Port On item listener for
                // this port.
                portOn[i].setSelected(false);
                return true;
            }
        }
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

    public javax.swing.ImageIcon getIcon() {
        return new ImageIcon("resources/ctrlE1oOpt.jpg");
    }

    /**
     * Builds a label like "Opt-S3-P3-TS6" for channel 70 in slot 3 with no names: ch/32 picks the
     * port, ch%32 the timeslot, and (ch/32)*2+1 the description column.
     */
    public String getIFDescription(int ch) {
        String st = "Opt-";
        st = st + "S" + Integer.toString(slotNum);
        if (portName[ch / 32].getText().length() > 0) {
            st = st + "-" + portName[ch / 32].getText();
        } else {
            st = st + "-P" + Integer.toString(ch / 32 + 1);
        }
        String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
        //channel_description
        if (str.length() > 0 && !(str.substring(0, 1).equalsIgnoreCase("`"))) {
            st = st + "-" + str;
        } else {
            st = st + "-TS" + Integer.toString(ch % 32);
        }
        return st;
    }

    public void changeSelection(int row) {
        // Turns a board channel back into a table cell: row 70 selects timeslot 6 in port 3's
        // description column 5.
        table.changeSelection(row % 32, (row / 32) * 2 + 1, false, false);
    }

    /**
     * Clears each port's current stream and its descriptions, skipping timeslot 0 where framing is
     * on, then has the crosstable refresh its description display once at the end.
     */
    public void clearConnections() {
        for (int i = 0; i < 8; i++) {
            for (int j = (frameOnCfg[i] ? 1 : 0); j < 32; j++) {
                Mux.crossTable.clearIFdescription(selectedStream[i] & 0x7F, j);
                Mux.crossTable.slots[selectedStream[i] & 0x7F][j] = 0;
                Mux.crossTable.chans[selectedStream[i] & 0x7F][j] = 0;
            }
        }
        Mux.crossTable.updateIFDescriptions();
    }

    @Override
    public int getIfBoardChannel(int i) {
        // Adds the selected start row and the port's 32-channel offset; with the selection
        // starting at row 4 of column 5, i=2 gives 2+4+64 = 70.
        return (i + selectedMinRow + ((selectedCol / 2) * 32));
    }

    @Override
    public void displayStrmsInCrossTable() {
        Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
    }

    @Override
    public void showConnection() { //Controller boards shows one connection
        if (table.isFocusOwner()) {
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            // This local selectedPort shadows the field, so the field keeps its value from the
            // last checkbox or combo action.
            int selectedPort = (selectedCol / 2);
            selectedStrm = selectStreams[selectedPort].getSelectedIndex();
            Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);

            // A selection of row 0 on a framed port is skipped, because timeslot 0 has no
            // connection to show.
            if (!frameOnCfg[selectedPort] | (selectedMinRow > 0)) {
                if (portOn[selectedPort].isSelected()) {
                    Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
                }
            }
        }
    }

    public void applyFunction(int fromSlot, boolean fromButton) {
        // Writes the board id and per-port settings into this slot's area and fixed cfgMem
        // addresses, where they are later read back by reloadFunction.
        Mux.cfgMem[cfgBase] = (byte) boardId;
        Mux.cfgMem[cfgBase + 2] = 0;
        Mux.cfgMem[3906] = 0x05;
        // Optic port switched off sets bit 0x20 and Display Loop Alarm sets bit 0x80;
        // reloadFunction decodes the same two bits.
        Mux.cfgMem[3903] = (byte) ((optPortOn.isSelected() ? 0 : 0x20) | (optLoop.isSelected() ? 0x80 : 0));
        Mux.cfgMem[3873] = 0;//frame on /off
        Mux.cfgMem[3874] = 0;//CAS  on/off
        Mux.cfgMem[3875] = 0;//Port on/off

        Mux.cfgMem[3878] = 0;

        for (int i = 0; i < 8; i++) { //up to 8 ports.
            // Outside unframe mode framing is forced on for every port, both in the checkbox and
            // in the applied state.
            if (!Mux.unframeMode) {
                frameOn[i].setSelected(true);
                frameOnCfg[i] = true;
            }

            // Each port has its own stream byte at 3890+i, stored with any high bit so that
            // reloadFunction restores it unmasked.
            Mux.cfgMem[3890 + i] = (byte) selectedStream[i];
            // Builds three bitmasks with bit i for port i: frame, CAS and port on; e.g. ports 1
            // and 3 on gives 0x05 in byte 3875.
            Mux.cfgMem[3873] |= (frameOn[i].isSelected() ? 1 : 0) << i;
            Mux.cfgMem[3874] |= (casOn[i].isSelected() ? 1 : 0) << i;
            Mux.cfgMem[3875] |= (portOn[i].isSelected() ? 1 : 0) << i;
        }
        Mux.cfgMem[3928] = (byte) 0x00;
        Mux.cfgMem[3929] = (byte) 0x00;
        Mux.cfgMem[3930] = (byte) 0x00;
        Mux.cfgMem[3931] = (byte) 0x00;
        Mux.cfgMem[3952] &= ~0xf;

        Mux.cfgMem[3876] = 0;
        //Plesio
        if (plesio[0] = Rack.plesioPorts[0]) {
            Mux.cfgMem[3876] |= 1;
        }
        if (plesio[1] = Rack.plesioPorts[1]) {
            Mux.cfgMem[3876] |= 2;
        }

        // The plesio port controls are only refreshed when the apply came from the button.
        if (fromButton) {
            visiblePlesio(plesio);
        }
    }

    public boolean reloadFunction() {
        for (int i = 0; i < 8; i++) {
            // Reverses applyFunction: the frame bit is only honoured in unframe mode, otherwise
            // framing is forced on and its checkbox disabled.
            frameOnCfg[i] = Mux.unframeMode ? ((Mux.cfgMem[3873] & (1 << i)) != 0) : true;
            frameOn[i].setSelected(frameOnCfg[i]);
            frameOn[i].setEnabled(Mux.unframeMode);
            casOnCfg[i] = (Mux.cfgMem[3874] & (1 << i)) != 0;
            casOn[i].setSelected(casOnCfg[i]);
            portOnCfg[i] = (Mux.cfgMem[3875] & (1 << i)) != 0;
            portOn[i].setSelected(portOnCfg[i]);

            // B2I reads the signed byte as its unsigned value, so a stream byte with bit 0x80 set
            // comes back as 128 or more and connectIF will later keep it.
            selectedStream[i] = Mux.B2I(Mux.cfgMem[3890+i]);
            prevSelectedStream[i] = selectedStream[i];

            int streamIdx = selectedStream[i] & 0x7F;
            selectStreams[i].setSelectedIndex(streamIdx);
            selectStreams[i].setEnabled(false);

            String st = "Stream " + (streamIdx + 1) + " " + portName[i].getText();

            // Both crosstable stream combos get this entry renamed to include the port name;
            // removing and inserting at the same index keeps the other entries' positions.
            Mux.crossTable.jComboBox[0].removeItemAt(streamIdx);
            Mux.crossTable.jComboBox[0].insertItemAt(st, streamIdx);
            Mux.crossTable.jComboBox[1].removeItemAt(streamIdx);
            Mux.crossTable.jComboBox[1].insertItemAt(st, streamIdx);

            // Restores the "`CAS" marker on timeslot 16 so the description column matches the
            // reloaded CAS setting.
            if (casOnCfg[i]) {
                table.setValueAt("`CAS", 16, this.colDescription + (i * 2));
            }
            // CAS can only be changed while framing is on for the port.
            casOn[i].setEnabled(frameOn[i].isSelected());
        }

        optPortOn.setSelected((Mux.cfgMem[3903] & 0x20) == 0);
        optLoop.setSelected((Mux.cfgMem[3903] & 0x80) != 0);

        plesio[0] = Rack.plesioPorts[0];
        plesio[1] = Rack.plesioPorts[1];
        visiblePlesio(plesio);
        return true;
    }

    public void alarmInit() {
        // The alarm grid has nine value columns, eight ports plus the optic port, and a wider
        // description column at index 9.
        alarmTable.setModel(new Alarm4xe1Model(this));
        for (int i = 0; i < 9; i++) {
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        alarmTable.getColumnModel().getColumn(9).setPreferredWidth(180);
        alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
        alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
    }

    public void processAlarms() {
        if (!alarmNorthButtonPane.isVisible()) {
            alarmNorthButtonPane.setVisible(true);
        }
        // Clears rows 0 to 8 only; rows 9 and 10 are rewritten for every column below on each
        // call.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                alarmTable.setValueAt("", j, i);
            }
        }
        // Optic alarms are read from alarmMem starting at 1033 and shown in column 8.
        int base = 1033;
        if (optPortOn.isSelected()) {
            // The checks form a priority chain: a missing module hides all others, and a first-row
            // alarm hides the frame-row alarm and the counters.
            if ((Mux.alarmMem[base] & 0x20) != 0) {
                alarmTable.setValueAt("No SFP!", 0, 8);
            } else {
                if ((Mux.alarmMem[base] & 0x10) != 0) {
                    alarmTable.setValueAt("TxFault!", 0, 8);
                }
                if ((Mux.alarmMem[base] & 0x01) != 0) {
                    if ((Mux.alarmMem[base] & 0x08) == 0) {
                        alarmTable.setValueAt("!", 0, 8);
                    } else {
                        alarmTable.setValueAt("Loop!", 0, 8);
                    }
                } else if ((Mux.alarmMem[base] & 0x02) != 0) {
                    alarmTable.setValueAt("!", 2, 8);
                } else {
                    if ((Mux.alarmMem[base] & 0x04) != 0) {
                        alarmTable.setValueAt("?", 3, 8);
                    }
                    // Counters are two bytes, low byte first: bytes 0x10 and 0x02 show as 16 +
                    // 2*256 = 528.
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 1]) + 256 * Mux.B2I(Mux.alarmMem[base + 2]), 7, 8);
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 3]) + 256 * Mux.B2I(Mux.alarmMem[base + 4]), 8, 8);
                }
            }
        } else {
            alarmTable.setValueAt("Off", 0, 8);
        }
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 19]), 9, 8);
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 20]), 10, 8);

        for (int i = 0; i < 8; i++) {
            // Each E1 port has a 16-byte block at 1024 + port*16, e.g. port index 3 reads from
            // 1072.
            base = 1024 + i * 16;
            if (portOn[i].isSelected()) {
                // Same priority idea per port: row 0 alarm, else row 1, else frame-dependent rows
                // only when framing is on.
                if ((Mux.alarmMem[base] & 1) != 0) {
                    alarmTable.setValueAt("!", 0, i);
                } else if ((Mux.alarmMem[base] & 2) != 0) {
                    alarmTable.setValueAt("?", 1, i);
                } else if (frameOn[i].isSelected()) {
                    if ((Mux.alarmMem[base] & 4) != 0) {
                        alarmTable.setValueAt("!", 2, i);
                    } else {
                        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 1]), 6, i);
                        // Row 7 and 8 counters are only shown when bit 0x80 is set; with bit 0x40
                        // also set row 7 shows "No MFAS" instead.
                        if ((Mux.alarmMem[base] & 0x80) != 0) {
                            if ((Mux.alarmMem[base] & 0x40) != 0) {
                                alarmTable.setValueAt("No MFAS", 7, i);
                            } else {
                                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 3]) + 256 * Mux.B2I(Mux.alarmMem[base + 4]), 7, i);
                                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 5]) + 256 * Mux.B2I(Mux.alarmMem[base + 6]), 8, i);
                            }
                        }
                        if ((Mux.alarmMem[base] & 8) != 0) {
                            alarmTable.setValueAt("?", 3, i);
                        }
                        if (casOn[i].isSelected()) {
                            if ((Mux.alarmMem[base] & 0x10) != 0) {
                                alarmTable.setValueAt("!", 4, i);
                            } else if ((Mux.alarmMem[base] & 0x20) != 0 & (Mux.alarmMem[base] & 8) == 0) {
                                alarmTable.setValueAt("?", 5, i);
                            }
                        }
                    }
                }
            } else {
                alarmTable.setValueAt("Off", 0, i);
            }
            // Bytes 14 and 15 of each port block fill rows 9 and 10 even when the port is off.
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 14]), 9, i);
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 15]), 10, i);
        }
    }

    public short[] getParam() {
        // The third value is left at the default 0.
        short[] values = new short[3];
        values[0] = 0x10;
        values[1] = 0x80;
        return values;
    }

    public void addDescriptions() {
        // Stores the board id first so a later constructor or table model accepts these
        // descriptions for this slot.
        Mux.descriptions.boardId[slotNum - 1] = boardId;
        for (int i = 0; i < 32; i++) {
            // Ports 1-4 use indices 0-127 (port*32+timeslot) and ports 5-8 use 256-383, leaving
            // 128-135 free for the port names added below.
            String st = table.getValueAt(i, 1).toString().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i, st);
            }
            st = table.getValueAt(i, 3).toString().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i + 32, st);
            }
            st = table.getValueAt(i, 5).toString().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i + 64, st);
            }
            st = table.getValueAt(i, 7).toString().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i + 96, st);
            }
            st = table.getValueAt(i, 9).toString().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i + 256, st);
            }
            st = table.getValueAt(i, 11).toString().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i + 256 + 32, st);
            }
            st = table.getValueAt(i, 13).toString().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i + 256 + 64, st);
            }
            st = table.getValueAt(i, 15).toString().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i + 256 + 96, st);
            }
        }
        for (int i = 0; i < 8; i++) {
            String st = portName[i].getText().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, 128 + i, st);
            }
        }
    }

    public void maybeShowPopup(MouseEvent e) {
        // The popup appears only over description columns, which are the odd ones.
        if (e.isPopupTrigger() & (selectedCol % 2 == 1)) {
            popupFill.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public void fillSelected() {
        if ((selectedCol % 2) != 1) {
            return;
        }
        // Copies the first selected cell's value down the whole selected range of the same
        // description column.
        Object o = table.getValueAt(selectedMinRow, selectedCol);
        for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
            table.setValueAt(o, i, selectedCol);
        }
    }

    public int getBoardId() {
        return boardId;
    }

    public IntStringClass[] getSync() {
        IntStringClass[] syncs = new IntStringClass[9];
        for (int i = 0; i < 8; i++) {
            // Each E1 port's key is (slotNum*16 + port)*256 + port + 128 with a 1-based port; for
            // slot 3, port 1 gives 49*256 + 129 = 12673.
            int port = (slotNum * 16 + (i + 1)) * 256 +
                    (i + 1) + 128;
            syncs[i] = new IntStringClass(
                    port, "Slot " + 15 + " P" + Integer.toString(i + 1));
        }
        // The optic entry uses index 9 in the high part; for slot 3 it gives 57*256 + 72 = 14664.
        int port = (slotNum * 16 + 9) * 256 +
                    72;
        syncs[8] = new IntStringClass(port, "Slot " + 15 + " P9 (optic)");
        return syncs;
    }

    @Override
    public IntStringClass[] getAlarmTypes() {
        IntStringClass[] alarmTypes = new IntStringClass[9];
        for (int i = 0; i < 8; i++) {
            // Alarm source numbers are (slotNum-1)*16 + port index, so slot 3 gives 32 to 39 for
            // the E1 ports and 40 for the optic port.
            int port = (slotNum - 1) * 16 + i;
            alarmTypes[i] = new IntStringClass(
                    port, "Slot " + 15 + " P" + Integer.toString(i + 1));
        }
        int port = (slotNum - 1) * 16 + 8;
        alarmTypes[8] = new IntStringClass(
                port, "Slot " + 15 + " P" + Integer.toString(9) + "(Opt)");
        return alarmTypes;
    }

    public void setCasInCross() {
        // Only sets CAS flags for ticked ports and never clears a flag.
        for (int i = 0; i < 8; i++) {
            if (casOn[i].isSelected()) {
                Mux.crossTable.cas[selectedStream[i] & 0x7F] = true;
            }
        }
    }

    public void changeDescription(int ch, String des) {
        String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
        // Writes the new text only into an empty or backtick-marked cell, so a description typed
        // by the user is never overwritten.
        if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`")) {
            table.setValueAt(des, ch % 32, (ch / 32) * 2 + 1);
        }
    }

    public void trackDescriptions() {
        // Walks streams 0-3 for ports 1-4 and the last four streams for ports 5-8, the default
        // mapping from selectedStream, skipping timeslot 0 on framed ports.
        for (int i = 0; i < 4; i++) {
            for (int j = (frameOnCfg[i] ? 1 : 0); j < 32; j++) {
                Mux.crossTable.putIFdescription(i, j);
            }
        }
        for (int i = 4; i < 8; i++) {
            for (int j = (frameOnCfg[i] ? 1 : 0); j < 32; j++) {
                Mux.crossTable.putIFdescription(i + Mux.maxStreams - 8, j);
            }
        }
    }

    public StreamChoice[] getNFASstreams() {
        StreamChoice[] choices = new StreamChoice[8];
        for (int i = 0; i < 4; i++) {
            // Stream numbers here are 1-based: ports 1-4 get 1 to 4 and ports 5-8 get maxStreams-3
            // to maxStreams.
            int strm = i + 1;
            choices[i] = new StreamChoice(strm,
                    "Slot " + Integer.toString(slotNum) +
                    " P" + Integer.toString(i + 1));
        }
        
        for (int i = 4; i < 8; i++) {
            int strm = i + 1 + Mux.maxStreams - 8;
            choices[i] = new StreamChoice(strm,
                    "Slot " + Integer.toString(slotNum) +
                    " P" + Integer.toString(i + 1));
        }
        return choices;
    }

    public String[] getIFParams(int ch) {
        // Returns the 1-based port, the timeslot, the port name and the user description; the last
        // stays empty when the cell is blank or holds backtick-marked text.
        String[] param = new String[4];
        param[0] = Integer.toString(ch / 32 + 1);
        param[1] = Integer.toString(ch % 32);
        param[2] = portName[ch / 32].getText();
        param[3] = "";
        String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
            if (str.length() > 0 && !(str.substring(0, 1).equalsIgnoreCase("`"))) {
                param[3] = str;
            }
        return param;
    }

    class El4xe1_selectStreams_actionAdapter implements ActionListener {

        /**
         * Order matters: the old stream is cleared first, so the occupancy check does not see the
         * port's own old entries as a conflict.
         */
        public void actionPerformed(ActionEvent e) {
            BoardBox boardBox = (BoardBox) e.getSource();
            selectedPort = boardBox.getId();
            disconnectIF(selectedPort);

            //boardBox.getId (return one of e1 id number) and ports number are the same
            selectedStrm = boardBox.getSelectedIndex();
            // On a conflict the port is left unconnected, with Port On unticked by the check.
            if (!checkForOcupiedPort(selectedPort)) {
                connectIF(selectedPort);
            }
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }

    class PortOn_actionAdapter implements ItemListener {

        private int i;

        PortOn_actionAdapter(int index) {
            i = index;
        }

        public void itemStateChanged(ItemEvent e) {
            // Turning a port off clears all 32 entries and descriptions of the stream it was last
            // connected to, including timeslots 0 and 16.
            if (!portOn[i].isSelected()) {
                for (int j = 0; j < 32; j++) {
                    Mux.crossTable.clearIFdescription(prevSelectedStream[i] & 0x7F, j);
                    Mux.crossTable.slots[prevSelectedStream[i] & 0x7F][j] = 0;
                    Mux.crossTable.chans[prevSelectedStream[i] & 0x7F][j] = 0;
                }
            } else {
                selectedPort = i;
                selectedStrm = selectStreams[selectedPort].getSelectedIndex();
                // A conflict aborts before connecting; the check has already unticked Port On and
                // warned the user.
                if (checkForOcupiedPort(selectedPort)) {
                    return;
                }
                // Without framing CAS is forced off, since timeslot 16 signalling is only kept
                // apart on framed ports.
                if (!frameOn[i].isSelected()){
                    casOnCfg[i] = false;
                    casOn[i].setSelected(casOnCfg[i]);
                }
                casOn[i].setEnabled(frameOn[i].isSelected());
                connectIF(selectedPort);
            }
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }

    class CasOn_actionAdapter implements ActionListener {

        private int i;

        CasOn_actionAdapter(int index) {
            i = index;
        }

        public void actionPerformed(ActionEvent e) {
            // The port index is recorded even when the port is off and nothing else happens.
            selectedPort = i;
            if (!portOn[i].isSelected()) {
                return;
            }

            casOnCfg[i] = casOn[i].isSelected();

            // mark timeslot 16 as CAS in the description column
            if (casOnCfg[i]) {
                // The backtick prefix marks this as generated text, which getIFDescription,
                // getIFParams and changeDescription treat as replaceable.
                table.setValueAt("`CAS", 16, colDescription + i * 2);
            } else {
                table.setValueAt("", 16, colDescription + i * 2);
            }

            selectedStrm = selectStreams[i].getSelectedIndex();
            // Reconnecting rewrites all timeslots so timeslot 16 is left empty or mapped to match
            // the new CAS state.
            connectIF(selectedPort);
            Mux.crossTable.updateIFDescriptions();
        }
    }

    class El4xe1_portName implements FocusListener {

        int id;

        El4xe1_portName(int portId) {
            this.id = portId;
        }

        public void focusGained(FocusEvent e) {
            portText = portName[id].getText();
        }

        public void focusLost(FocusEvent e) {
            // Only a changed name marks the board for tracking and renames the stream entries in
            // the crosstable.
            if (!portText.equals(portName[id].getText())) {
                needTrack = true;
                // The rename is queued on the event thread to run after the focus change has been
                // handled.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        // Uses the combo box index, the same index reloadFunction renames through
                        // its 0x7F mask.
                        int i = selectStreams[id].getSelectedIndex();
                        String st = "Stream " + (i + 1) + " " + portName[id].getText();
                        Mux.crossTable.jComboBox[0].removeItemAt(i);
                        Mux.crossTable.jComboBox[0].insertItemAt(st, i);
                        Mux.crossTable.jComboBox[1].removeItemAt(i);
                        Mux.crossTable.jComboBox[1].insertItemAt(st, i);
                    }
                });
            }
        }
    }

    class Com4xe1Model extends InterfaceTableModel {

        Com8xE1oOpt parent;

        Com4xe1Model(Com8xE1oOpt parentBoard) {
            super();
            this.parent = parentBoard;
            columnNames = new String[]{"Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description"
            };
            //data - one Ch/Description column pair per E1 port
            data = new Object[32][16];
            for (int i = 0; i < 32; i++) {
                data[i][0] = i;
                data[i][1] = "";
                data[i][2] = i;
                data[i][3] = "";
                data[i][4] = i;
                data[i][5] = "";
                data[i][6] = i;
                data[i][7] = "";
                data[i][8] = i;
                data[i][9] = "";
                data[i][10] = i;
                data[i][11] = "";
                data[i][12] = i;
                data[i][13] = "";
                data[i][14] = i;
                data[i][15] = "";
            }

            // set names from descriptions -list
            if (Mux.descriptions.boardId[parent.slotNum - 1] == Com8xE1oOpt.boardId) {
                for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
                    int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
                    // Decodes the index ranges written by addDescriptions: below 128 maps
                    // directly, above 255 is moved down by 128, e.g. 300 becomes 172, timeslot 12
                    // in column 11.
                    if (j < 128) {
                        data[j % 32][(j / 32) * 2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
                    }
                    else if (j > 255) {
                        j -= 128;
                        data[j % 32][(j / 32) * 2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
                    }
                }
            }
        }

        // Describe tooltips for each cell (now for only one column)
        public boolean isReturnToolTip(int col) {
            // Compares the column's parity with the parent's colDescription value to decide which
            // columns show tooltips.
            if ((col % 2) == parent.colDescription) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isCellEditable(int row, int col) {
            // Only description columns can be edited; timeslot numbers stay fixed.
            if ((col % 2) == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    class Alarm4xe1Model extends InterfaceTableModel {

        Com8xE1oOpt parent;

        Alarm4xe1Model(Com8xE1oOpt parentBoard) {
            super();
            this.parent = parentBoard;
            // 11 alarm rows by 10 columns; processAlarms writes ports into columns 0-7 and the
            // optic port into column 8, with row order following the labels below.
            data = new Object[11][10];
            columnNames = new String[]{"P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "Opt-P9", "Description"
            };
            for (int i = 0; i < 11; i++) {
                data[i][0] = "";
                data[i][1] = "";
                data[i][2] = "";
                data[i][3] = "";
                data[i][4] = "";
                data[i][5] = "";
                data[i][6] = "";
                data[i][7] = "";
                data[i][8] = "";
            }
            // Row 0 is the first alarm checked for each port, and rows 9 and 10 hold the two
            // values refreshed on every call.
            data[0][9] = "No Signal";
            data[1][9] = "AIS";
            data[2][9] = "No Frame";
            data[3][9] = "Remote Alarm Indication";
            data[4][9] = "No MultiFrame";
            data[5][9] = "Remote MultiFrame Alarm Indication";
            data[6][9] = "Slips";
            data[7][9] = "CRC Errors";
            data[8][9] = "Far CRC Errors";
            data[9][9] = "Local SES";
            data[10][9] = "Remote SES";
        }
    }

}
