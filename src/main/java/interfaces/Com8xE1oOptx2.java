/*
 * Drives a mux board panel with eight E1 ports and two optic sides: it builds the Swing controls,
 * keeps the shared Mux.crossTable stream map in step with them, and moves the whole setup to and
 * from the shared Mux.cfgMem byte array. Per-port checkboxes and stream combos call connectIF and
 * disconnectIF, which write this board's slot and channel numbers into the crossTable rows of the
 * chosen stream. The E1Cross panel turns drag-and-drop links between pads A1-A8, B1-B8 and P1-P8
 * into the select[] array; applyFunction packs that array into cfgMem, and reloadFunction unpacks
 * it and redraws the pads. processAlarms decodes Mux.alarmMem into an 11x11 alarm table. State is
 * shared through selectedPort, the inherited selectedStrm, selectedStream and prevSelectedStream,
 * so each listener sets these before it calls the connect helpers.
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
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneLayout;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.MaskFormatter;

/**
 * Uses many inherited AnyBoard members, among them table, slotNum, cfgBase, selectedStrm,
 * selectedCol, selectedMinRow and colDescription. slotNum is used as slotNum - 1 to index
 * Mux.descriptions, so it must be at least 1 before the constructor runs.
 */
public class Com8xE1oOptx2 extends AnyBoard implements NFASconnect, ControlBoards {
    public final static String boardName = "8xE1o2xO";
    /**
     * Written into cfgMem[cfgBase] by applyFunction and compared with Mux.descriptions.boardId, so
     * saved descriptions are loaded only when they were stored by a board with this id.
     */
    public final static int boardId = 154;
    public final static int version = 0;
    final static String frameName = "Mux control + 8xE1 over 2 Optics";
    /**
     * Static, so one value is shared by every instance; it holds a port name's text from
     * focusGained until the matching focusLost compares against it.
     */
    static String portText = null;

    /**
     * Port index 0-7 of the port a listener last acted on; displayStrmsInCrossTable uses its
     * parity to pick crossTable view 0 or 1.
     */
    int selectedPort = 0;
    /**
     * Defaults put ports 0-3 on the first four streams and ports 4-7 on the last four. A value can
     * carry bit 0x80, so it is masked with 0x7f before any use as an index; for example 0x83
     * selects stream index 3. While that bit is set, connectIF keeps the value instead of reading
     * the combo.
     */
    int selectedStream[] = {0, 1, 2, 3, Mux.maxStreams - 4, Mux.maxStreams - 3, Mux.maxStreams - 2, Mux.maxStreams - 1};

    // switch params for port control
    boolean frameOnCfg[] = {true, true, true, true, true, true, true, true};
    /**
     * These mirror the frame, CAS and port-on checkboxes as last committed by connectIF or
     * reloadFunction. disconnectIF, checkForOcupiedPort and trackDescriptions read these copies,
     * not the live checkboxes; portOnCfg starts all false.
     */
    boolean casOnCfg[] = {true, true, true, true, true, true, true, true};
    boolean portOnCfg[] = new boolean[8];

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
    JCheckBox optPortOn, optLoop, optPortOnB, optLoopB;

    /**
     * Stream each port was last connected to. disconnectIF and the port-off branch clear this
     * stream, so its old crossTable rows can still be found after the combo has moved to a new
     * stream.
     */
    int[] prevSelectedStream = new int[8];

    JInternalFrame frame;
    E1Cross e1cross;
    /**
     * Routing table filled by E1Cross.apply. Entries 0-7 are pads A1-A8 and entries 8-15 are pads
     * B1-B8; each holds 0 for no link, 6 for a same-side loop, 7 for the other optic side, or 8+j
     * for E1 pad P(j+1). Entries 16-23 are pads P1-P8 and hold 0-7 for A1-A8 or 8-15 for B1-B8.
     * Every value fits in four bits, which the nibble packing in applyFunction needs.
     */
    int[] select = new int[24];
    /**
     * Set when pad A8 (index 0) or B8 (index 1) has select value 0 and the matching
     * Rack.plesioPorts flag is on. It chooses the pad colour and bits 1 and 2 of cfgMem[3876].
     */
    boolean[] plesio = new boolean[2];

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
     * Builds the per-port columns, the optic checkboxes, the description table and the cross
     * panel. It then loads saved port names and seeds a few cfgMem bytes. The table model must be
     * set before the column widths are changed, because the widths are read from the model's 16
     * columns.
     */
    public Com8xE1oOptx2() {
        JPanel boardPanel = new JPanel();
        boardPanel.setLayout(new BorderLayout());

        JScrollPane boardView = new JScrollPane(boardPanel);
        boardView.setLayout(new ScrollPaneLayout());

        MaskFormatter nfasFormat = null;
        try {
            nfasFormat = new MaskFormatter("#####");
        } catch (ParseException ex) {
        }

        cfgPane = new JPanel();
        cfgPane.setLayout(new BoxLayout(cfgPane, BoxLayout.Y_AXIS));
        cfgPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        cfgE1Pane = new JPanel();
        cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane, BoxLayout.LINE_AXIS));
        cfgE1Pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        nfasFormat.setValidCharacters("01");

        for (int i = 0; i < 8; i++) {
            e1BankPane[i] = new JPanel();
            farmecasPane[i] = new JPanel();
            e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));

            // Each name field has its own focus listener that carries the port index, so a rename
            // relabels only that port's stream entry.
            portName[i] = new JTextField(8);
            portName[i].addFocusListener(new El4xe1_portName(i));
            e1BankPane[i].add(portName[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));

            // BoardBox keeps the port index, and the stream listener reads it back with getId.
            selectStreams[i] = new BoardBox(i);
            for (int j = 0; j < Mux.maxStreams; j++) {
                selectStreams[i].addItem("Stream " + (j + 1));
            }
            // The mask drops the 0x80 flag, so the combo index is always a plain stream number.
            selectStreams[i].setSelectedIndex(selectedStream[i] & 0x7f);
            selectStreams[i].setEnabled(false);
            selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
            e1BankPane[i].add(selectStreams[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));
            // Seeded so the first disconnect of a port clears its default stream.
            prevSelectedStream[i] = selectedStream[i];

            portOn[i] = new JCheckBox("Port On");
            portOn[i].setEnabled(false);
            // portOn and frameOn share PortOn_actionAdapter, so toggling framing runs the same
            // connect or clear path as toggling the port. As ItemListeners they also fire when
            // setSelected changes the state in code, as reloadFunction and selectE1Port do.
            portOn[i].addItemListener(new PortOn_actionAdapter(i));
            frameOn[i] = new JCheckBox("Frame On");
            frameOn[i].addItemListener(new PortOn_actionAdapter(i));
            farmecasPane[i].add(frameOn[i]);
            casOn[i] = new JCheckBox("CAS");
            // CAS uses an ActionListener, which fires on user clicks but not on setSelected, so
            // reloadFunction can set it without reconnecting.
            casOn[i].addActionListener(new CasOn_actionAdapter(i));
            farmecasPane[i].add(casOn[i]);
            e1BankPane[i].add(farmecasPane[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));

            cfgE1Pane.add(e1BankPane[i]);
            cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
        }

        optPane = new JPanel();
        optPane.setLayout(new BoxLayout(optPane, BoxLayout.X_AXIS));
        optPortOn = new JCheckBox("Optic Port A (P9) On");
        // Both optic ports start enabled with loops off; applyFunction stores an enabled port as a
        // clear bit.
        optPortOn.setSelected(true);
        optPane.add(optPortOn);
        optLoop = new JCheckBox("Loop Alarm Port A");
        optLoop.setSelected(false);
        optPane.add(optLoop);

        optPane.add(Box.createHorizontalStrut(60));

        optPortOnB = new JCheckBox("Optic Port B (P10) On");
        optPortOnB.setSelected(true);
        optPane.add(optPortOnB);
        optLoopB = new JCheckBox("Loop Alarm Port B");
        optLoopB.setSelected(false);
        optPane.add(optLoopB);

        optPane.add(Box.createVerticalStrut(0));

        e1cross = new E1Cross();

        cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
        cfgPane.add(cfgE1Pane);

        northButtonPane.add(optPane);
        northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));

        // The model reads slotNum and Mux.descriptions while it is built, so saved timeslot
        // descriptions show up at once.
        table.setModel(new Com4xe1Model(this));
        table.getModel().addTableModelListener(new AnyBoardTableModelListener());

        // On screens less than 1024 pixels high, rows and button margins shrink to save space.
        if (Mux.screenSize.height < 1024) {
            table.setRowHeight(Mux.fontHeight + 2);
            sendButton.setMargin(new Insets(0, 10, 0, 10));
            alarmButton.setMargin(new Insets(0, 10, 0, 10));
            southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }

        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);

        // Even columns hold the fixed timeslot numbers and get 25 pixels; odd columns hold the
        // editable descriptions and get 100.
        for (int i = 0; i < 8; i++) {
            table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
            table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
        }

        JPanel dirPane = new JPanel();
        dirPane.setLayout(new BoxLayout(dirPane, BoxLayout.X_AXIS));
        dirPane.add(Box.createHorizontalStrut(30));
        dirPane.add(e1cross);
        boardPanel.add(dirPane, BorderLayout.NORTH);

        boardPanel.add(cfgPane, BorderLayout.CENTER);
        boardPanel.add(tableContainer, BorderLayout.SOUTH);

        boardView.setPreferredSize(new Dimension(530, 600));
        setMouseListener();
        setSelection();

        this.setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(boardView, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);

        // Description indices 128-135 (0x80-0x87) hold port names, the same layout that
        // addDescriptions writes, so index 130 fills portName[2].
        if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
            for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
                int j = Mux.descriptions.getIndex(slotNum - 1, i);
                if (j > 127 & j < 136) {
                    portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
                }
            }
        }

        setComponentsListener(getComponents());
        // These bytes are set as soon as the board is built. applyFunction later rewrites 3906
        // with the same value, but it never writes 3910 or 3911.
        Mux.cfgMem[3906] = 6; // pcm buferiu priskyrimas
        Mux.cfgMem[3910] = 15; // pcm defaults
        Mux.cfgMem[3911] = 1;
    }

    /**
     * Zeroes the 32 slot and channel entries of the port's previous stream, but only when the port
     * was committed as on. It leaves the stream's cas and frame flags and its descriptions
     * unchanged.
     */
    void disconnectIF(int i) {
        for (int j = 0; j < 32; j++) {
            if (portOnCfg[i]) {
                Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][j] = 0;
                Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][j] = 0;
            }
        }
    }

    /**
     * Commits the checkbox states, picks the stream and, if the port is on, points each stream
     * timeslot j at this board's slot and channel i*32+j. For example, port 2, timeslot 5 maps to
     * channel 69. TS16 is left free when CAS is on and TS0 when framed. prevSelectedStream is
     * updated even when the port is off, and trackDescriptions runs every time.
     */
    public void connectIF(int i) {
        casOnCfg[i] = casOn[i].isSelected();
        portOnCfg[i] = portOn[i].isSelected();
        frameOnCfg[i] = frameOn[i].isSelected();
        if (selectedStream[i] < 0x80) {
            selectedStream[i] = selectStreams[i].getSelectedIndex();
        }
        int selStrm = selectedStream[i] & 0x7f;

        for (int j = 0; j < 32; j++) {
            if (portOnCfg[i]) {
                Mux.crossTable.cas[selStrm] = casOnCfg[i];
                Mux.crossTable.frame[selStrm] = frameOnCfg[i];
                Mux.crossTable.slots[selStrm][j] = slotNum;
                Mux.crossTable.chans[selStrm][j] = i * 32 + j;
                if (casOnCfg[i] && j == 16) {
                    Mux.crossTable.slots[selStrm][j] = 0;
                    Mux.crossTable.chans[selStrm][j] = 0;
                }
                if (frameOnCfg[i] && j == 0) {
                    Mux.crossTable.slots[selStrm][j] = 0;
                    Mux.crossTable.chans[selStrm][j] = 0;
                }
            }
        }
        prevSelectedStream[i] = selectedStream[i];
        trackDescriptions();
    }

    boolean checkForOcupiedPort(int i) {
        if (portOn[i].isSelected()) {
            // Uses the inherited selectedStrm, which every caller sets first. Scanning starts at
            // TS1 when the committed frame flag is on, because TS0 is never mapped in that case.
            for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
                // An entry that already points at this same board channel does not count as a
                // conflict, so reconnecting the same port to the same stream passes.
                boolean sameCh = Mux.crossTable.slots[selectedStrm][j] == slotNum & Mux.crossTable.chans[selectedStrm][j] == i * 32 + j;
                if (Mux.crossTable.slots[selectedStrm][j] != 0 & !sameCh) {
                    JOptionPane.showMessageDialog(this, "Stream " + (selectedStrm + 1) + " is already occupied");
                    // Unticking fires PortOn_actionAdapter, whose port-off branch clears the
                    // port's previous stream. The caller then sees true and skips connecting.
                    portOn[i].setSelected(false);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public ImageIcon getIcon() {
        return new ImageIcon("resources/ctrlE1oOptx2.jpg");
    }

    /**
     * ch is port*32 + timeslot. For ch 70 (port index 2, TS6) with no name and no user text, it
     * returns "Opt-S" plus the slot, then "-P3-TS6". A description starting with a backtick, such
     * as the generated "`CAS", counts as no user text.
     */
    public String getIFDescription(int ch) {
        String st = "Opt-";
        st += "S" + Integer.toString(slotNum);

        if (portName[ch / 32].getText().length() > 0) {
            st += "-" + portName[ch / 32].getText();
        } else {
            st += "-P" + Integer.toString((ch / 32) + 1);
        }

        String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
        if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
            st += "-" + str;
        } else {
            st += "-TS" + Integer.toString(ch % 32);
        }
        return st;
    }

    /**
     * Maps a channel number to the table: row ch%32, and the description column of port ch/32.
     */
    public void changeSelection(int row) {
        table.changeSelection(row % 32, (row / 32) * 2 + 1, false, false);
    }

    /**
     * Clears every port's current stream, whether the port is on or off, starting at TS1 for
     * framed ports, then refreshes crossTable descriptions once at the end.
     */
    public void clearConnections() {
        for (int i = 0; i < 8; i++) {
            for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
                Mux.crossTable.clearIFdescription(selectedStream[i] & 0x7f, j);
                Mux.crossTable.slots[selectedStream[i] & 0x7f][j] = 0;
                Mux.crossTable.chans[selectedStream[i] & 0x7f][j] = 0;
            }
        }
        Mux.crossTable.updateIFDescriptions();
    }

    /**
     * Turns an offset inside the table selection into a board channel. With selectedCol 5 (port
     * 2), selectedMinRow 4 and i 1, the result is 1+4+64 = 69.
     */
    public int getIfBoardChannel(int i) {
        return i + selectedMinRow + (selectedCol / 2) * 32;
    }

    public void displayStrmsInCrossTable() {
        Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
    }

    /**
     * Works only while the table has focus. The local selectedPort hides the field, so the field
     * keeps its value. Row 0 of a framed port, and any row of a port that is off, shows the stream
     * without a connection highlight.
     */
    public void showConnection() {
        if (table.isFocusOwner()) {
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            int selectedPort = selectedCol / 2;
            selectedStrm = selectStreams[selectedPort].getSelectedIndex();
            Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
            if ((!frameOnCfg[selectedPort] || selectedMinRow > 0) && portOn[selectedPort].isSelected()) {
                Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
            }
        }
    }

    /**
     * Writes the whole board state into cfgMem, and both the optic enable and loop bits and the
     * per-port bitmasks depend on the checkboxes. With port A enabled with loop, port B disabled
     * and loop B off, byte 3903 gets 128|64 = 192.
     */
    public void applyFunction(int fromSlot, boolean fromButton) {
        Mux.cfgMem[cfgBase] = (byte) boardId;
        Mux.cfgMem[cfgBase + 2] = 0;
        Mux.cfgMem[3906] = 6; // pcm buferiu priskyrimas
        Mux.cfgMem[3903] = (byte) ((optPortOn.isSelected() ? 0 : 32) | (optLoop.isSelected() ? 128 : 0)
                | (optPortOnB.isSelected() ? 0 : 64) | (optLoopB.isSelected() ? 16 : 0));

        Mux.cfgMem[3873] = 0;
        Mux.cfgMem[3874] = 0;
        Mux.cfgMem[3875] = 0;
        for (int i = 0; i < 8; i++) {
            // Outside unframe mode framing is forced on for every port, both in the checkbox and
            // in the committed copy.
            if (!Mux.unframeMode) {
                frameOn[i].setSelected(true);
                frameOnCfg[i] = true;
            }
            // Stores the raw value, including any 0x80 flag, so reloadFunction gets it back
            // unchanged.
            Mux.cfgMem[3890 + i] = (byte) selectedStream[i];
            // One bit per port, bit i for port i: ports 0 and 2 on gives 0b101 = 5 in 3875. The
            // compound |= narrows the int to byte, so bit 7 for port 7 is kept.
            Mux.cfgMem[3873] |= (frameOn[i].isSelected() ? 1 : 0) << i;
            Mux.cfgMem[3874] |= (casOn[i].isSelected() ? 1 : 0) << i;
            Mux.cfgMem[3875] |= (portOn[i].isSelected() ? 1 : 0) << i;
        }

        Mux.cfgMem[3928] = 0;
        Mux.cfgMem[3929] = 0;
        Mux.cfgMem[3930] = 0;
        Mux.cfgMem[3931] = 0;
        // Only the low four bits of 3952 are cleared; the upper four are kept.
        Mux.cfgMem[3952] &= 0xf0;
        Mux.cfgMem[3876] = 0;

        // Must run before the plesio test and the packing below, which read the select[] values it
        // refreshes.
        e1cross.apply();
        if ((select[7] == 0) & Rack.plesioPorts[0]) {
            Mux.cfgMem[3876] |= 1;
            plesio[0] = true;
        } else plesio[0] = false;
        if ((select[15] == 0) & Rack.plesioPorts[1]) {
            Mux.cfgMem[3876] |= 2;
            plesio[1] = true;
        } else plesio[1] = false;
        // Packs two routing entries per byte: select[i] in the low nibble and select[i+12] in the
        // high one. With select[3] = 9 and select[15] = 2, byte 3881 becomes 0x29.
        for (int i = 0; i < 12; i++) {
            Mux.cfgMem[3878 + i] = (byte) ((select[i + 12] << 4) | select[i]);
        }
        // Only a button press re-checks the links and repaints the cross panel.
        if (fromButton) e1cross.cleanUp();
    }

    /**
     * Inverse of applyFunction. Setting portOn and frameOn fires PortOn_actionAdapter whenever the
     * state changes, and setSelectedIndex on a combo fires the stream listener, so loading also
     * reconnects or clears crossTable rows. Always returns true.
     */
    public boolean reloadFunction() {
        int k;
        for (int i = 0; i < 8; i++) {
            // A port counts as framed unless unframe mode is on and its bit in 3873 is clear; the
            // checkbox can be edited only in unframe mode.
            frameOnCfg[i] = !Mux.unframeMode | (Mux.cfgMem[3873] & (1<<i)) != 0;
            frameOn[i].setSelected(frameOnCfg[i]);
            frameOn[i].setEnabled(Mux.unframeMode);
            casOnCfg[i] = (Mux.cfgMem[3874] & (1<<i)) != 0;
            casOn[i].setSelected(casOnCfg[i]);
            portOnCfg[i] = (Mux.cfgMem[3875] & (1<<i)) != 0;
            portOn[i].setSelected(portOnCfg[i]);
            selectedStream[i] = Mux.B2I(Mux.cfgMem[3890 + i]);
            prevSelectedStream[i] = selectedStream[i];
            k = selectedStream[i] & 0x7f;
            selectStreams[i].setSelectedIndex(k);
            selectStreams[i].setEnabled(false);
            // Marks row 16 of the port's description column with the generated "`CAS" text when
            // CAS is on; it is not cleared when CAS is off.
            if (casOnCfg[i]) {
                table.setValueAt("`CAS", 16, colDescription + i * 2);
            }
            // CAS can be changed only on a framed port.
            casOn[i].setEnabled(frameOn[i].isSelected());
        }

        // Enable bits are stored inverted, so a clear bit 32 or 64 means that optic port is on.
        optPortOn.setSelected((Mux.cfgMem[3903] & 32) == 0);
        optLoop.setSelected((Mux.cfgMem[3903] & 128) != 0);
        optPortOnB.setSelected((Mux.cfgMem[3903] & 64) == 0);
        optLoopB.setSelected((Mux.cfgMem[3903] & 16) != 0);

        // fill plesio data
        for (int i = 0; i < 12; i++) {
            // Splits each packed byte: 0x29 gives select[i] = 9 and select[i+12] = 2.
            select[i] = Mux.B2I(Mux.cfgMem[3878 + i]) & 15;
            select[i + 12] = Mux.B2I(Mux.cfgMem[3878 + i]) >> 4;
        }
        // display plesio data
        plesio[0] = ((select[7] == 0) & Rack.plesioPorts[0]);
        // plesio is worked out before e1cross.load, because load ends in cleanUp, which colours
        // pads A8 and B8 from it.
        plesio[1] = ((select[15] == 0) & Rack.plesioPorts[1]);
        e1cross.load();

        // Replaces the entry for each port's stream in both crossTable combos with a fresh label;
        // the port name is added only when the port is on, for example "Stream 5 North".
        for (int i = 0; i < 8; i++) {
            k = selectedStream[i] & 0x7f;
            String st = "Stream " + (k + 1);
            if (portOn[i].isSelected()) {
                st += " " + portName[i].getText();
            }
            Mux.crossTable.jComboBox[0].removeItemAt(k); // crossit kad tilptu
            Mux.crossTable.jComboBox[0].insertItemAt(st, k);
            Mux.crossTable.jComboBox[1].removeItemAt(k);
            Mux.crossTable.jComboBox[1].insertItemAt(st, k);
        }
        return true;
    }

    /**
     * Columns 0-9 (P1-P8 and the two optics) are narrow, with AlarmRender; column 10 holds the
     * wider row labels.
     */
    public void alarmInit() {
        alarmTable.setModel(new Alarm4xe1Model(this));
        // set alarm table column width
        for (int i = 0; i < 10; i++) {
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        alarmTable.getColumnModel().getColumn(10).setPreferredWidth(180);
        alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
        alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
    }

    /**
     * Each call rewrites the alarm table from Mux.alarmMem and prints the first five status bytes
     * of each optic port to standard output.
     */
    public void processAlarms() {
        if (!alarmNorthButtonPane.isVisible()) {
            alarmNorthButtonPane.setVisible(true);
        }
        // clear alarm table
        for (int i = 0; i < 10; i++) {
            // Only rows 0-8 are blanked, because rows 9 and 10 of every port column are always
            // rewritten below.
            for (int j = 0; j < 9; j++) {
                alarmTable.setValueAt("", j, i);
            }
        }
        // optic port A
        int base = 0x409;
        // The status byte is decoded in order: bit 32 shows "No SFP!"; otherwise bit 16 shows
        // TxFault, then bit 1 is loss with bit 8 marking a loop, bit 2 is a frame loss, and
        // otherwise the two error counters are shown. A "!" or "Loop!" written to row 0 replaces a
        // TxFault written just before it.
        System.out.println("O1 " + Mux.alarmMem[base] + " " + Mux.alarmMem[base + 1] + " " + Mux.alarmMem[base + 2] + " " + Mux.alarmMem[base + 3] + " " + Mux.alarmMem[base + 4]);
        if (optPortOn.isSelected()) {
            if ((Mux.alarmMem[base] & 32) != 0) {
                alarmTable.setValueAt("No SFP!", 0, 8);
            } else {
                if ((Mux.alarmMem[base] & 16) != 0) {
                    alarmTable.setValueAt("TxFault!", 0, 8);
                }
                if ((Mux.alarmMem[base] & 1) != 0) {
                    if ((Mux.alarmMem[base] & 8) == 0) {
                        alarmTable.setValueAt("!", 0, 8);
                    } else {
                        alarmTable.setValueAt("Loop!", 0, 8);
                    }
                } else if ((Mux.alarmMem[base] & 2) != 0) {
                    alarmTable.setValueAt("!", 2, 8);
                } else {
                    if ((Mux.alarmMem[base] & 4) != 0) {
                        alarmTable.setValueAt("?", 3, 8);
                    }
                    // Counters are two bytes, low byte first: bytes 0x10 and 0x02 give 16 + 2*256
                    // = 528.
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 1]) + 256 * Mux.B2I(Mux.alarmMem[base + 2]), 7, 8);
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 3]) + 256 * Mux.B2I(Mux.alarmMem[base + 4]), 8, 8);
                }
            }
        } else {
            alarmTable.setValueAt("Off", 0, 8);
        }
        // The two counters in rows 9 and 10 are shown even when the optic port is off.
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 19]), 9, 8);
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 20]), 10, 8);
        // optic port B
        base = 0x429;
        // Same decoding as port A, written to column 9 from the block at 0x429.
        System.out.println("O2 " + Mux.alarmMem[base] + " " + Mux.alarmMem[base + 1] + " " + Mux.alarmMem[base + 2] + " " + Mux.alarmMem[base + 3] + " " + Mux.alarmMem[base + 4]);
        if (optPortOnB.isSelected()) {
            if ((Mux.alarmMem[base] & 32) != 0) {
                alarmTable.setValueAt("No SFP!", 0, 9);
            } else {
                if ((Mux.alarmMem[base] & 16) != 0) {
                    alarmTable.setValueAt("TxFault!", 0, 9);
                }
                if ((Mux.alarmMem[base] & 1) != 0) {
                    if ((Mux.alarmMem[base] & 8) == 0) {
                        alarmTable.setValueAt("!", 0, 9);
                    } else {
                        alarmTable.setValueAt("Loop!", 0, 9);
                    }
                } else if ((Mux.alarmMem[base] & 2) != 0) {
                    alarmTable.setValueAt("!", 2, 9);
                } else {
                    if ((Mux.alarmMem[base] & 4) != 0) {
                        alarmTable.setValueAt("?", 3, 9);
                    }
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 1]) + 256 * Mux.B2I(Mux.alarmMem[base + 2]), 7, 9);
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 3]) + 256 * Mux.B2I(Mux.alarmMem[base + 4]), 8, 9);
                }
            }
        } else {
            alarmTable.setValueAt("Off", 0, 9);
        }
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 19]), 9, 9);
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 20]), 10, 9);

        // Each E1 port has a 16-byte block at 0x400 + i*16. Slips in row 6 appear once a signal is
        // present, and frame, multiframe and CAS alarms are checked only when the port is framed.
        for (int i = 0; i < 8; i++) {
            base = 0x400 + i * 16;
            if (portOn[i].isSelected()) {
                if ((Mux.alarmMem[base] & 1) != 0) {
                    alarmTable.setValueAt("!", 0, i);
                } else {
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 1]), 6, i);
                    if ((Mux.alarmMem[base] & 2) != 0) {
                        alarmTable.setValueAt("?", 1, i);
                    } else if (frameOn[i].isSelected()) {
                        if ((Mux.alarmMem[base] & 4) != 0) {
                            alarmTable.setValueAt("!", 2, i);
                        } else {
                            // Bit 128 enables the CRC rows: with bit 64 set, row 7 says "No MFAS";
                            // otherwise it shows the near and far CRC counters.
                            if ((Mux.alarmMem[base] & 128) != 0) {
                                if ((Mux.alarmMem[base] & 64) != 0) {
                                    alarmTable.setValueAt("No MFAS", 7, i);
                                } else {
                                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 3]) + 256 * Mux.B2I(Mux.alarmMem[base + 4]), 7, i);
                                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 5]) + 256 * Mux.B2I(Mux.alarmMem[base + 6]), 8, i);
                                }
                            }
                            if ((Mux.alarmMem[base] & 0x08) != 0) {
                                alarmTable.setValueAt("?", 3, i);
                            }
                            if (casOn[i].isSelected()) {
                                if ((Mux.alarmMem[base] & 16) != 0) {
                                    alarmTable.setValueAt("!", 4, i);
                                } else if ((Mux.alarmMem[base] & 32) != 0 && (Mux.alarmMem[base] & 0x08) == 0) {
                                    alarmTable.setValueAt("?", 5, i);
                                }
                            }
                        }
                    }
                }
            } else {
                alarmTable.setValueAt("Off", 0, i);
            }
            // Rows 9 and 10 come from bytes 14 and 15 and are filled even for ports that are off.
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 14]), 9, i);
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 15]), 10, i);
        }
    }

    public short[] getParam() {
        // The third element is never assigned, so it is always 0.
        short[] ss = new short[3];
        ss[0] = 16;
        ss[1] = 128;
        return ss;
    }

    public int getBoardId() {
        return boardId;
    }

    /**
     * Stores the non-blank descriptions under this slot. Ports 0-3 use indices 0-127 (port*32 +
     * timeslot), ports 4-7 use 256-383, and port names use 0x80-0x87. Generated backtick text is
     * stored as well. The constructor and Com4xe1Model read the same layout back.
     */
    public void addDescriptions() {
        Mux.descriptions.boardId[slotNum - 1] = boardId;

        for (int i = 0; i < 32; i++) {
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
                Mux.descriptions.add(slotNum - 1, i + 32 + 256, st);
            }
            st = table.getValueAt(i, 13).toString().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i + 64 + 256, st);
            }
            st = table.getValueAt(i, 15).toString().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i + 96 + 256, st);
            }
        }
        for (int i = 0; i < 8; i++) {
            String st = portName[i].getText().trim();
            if (st.length() > 0) {
                Mux.descriptions.add(slotNum - 1, i + 0x80, st);
            }
        }
    }

    /**
     * The fill popup opens only over description columns, which have odd indices.
     */
    @Override
    public void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (selectedCol % 2 == 1) {
                popupFill.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Copies the first selected cell down through the last selected row of the same column; a
     * selection in a timeslot-number column does nothing.
     */
    @Override
    public void fillSelected() {
        if (selectedCol % 2 == 1) {
            Object o = table.getValueAt(selectedMinRow, selectedCol);
            for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
                table.setValueAt(o, i, selectedCol);
            }
        } else {
            return; // mes nieko nedarom, jei select'as v. kanalo kumsciukas
        }
    }

    /**
     * Builds one sync id per E1 port as 0x100 * (slotNum*16 + port) + port, with bit 0x80 set. For
     * slotNum 3 and port 1 that is 0x3101 | 0x80 = 0x3181. The two optic entries exist only when
     * Mux.ignorePass is set; otherwise entries 8 and 9 are null, so callers must allow for nulls.
     */
    public IntStringClass[] getSync() {
        IntStringClass[] sb = new IntStringClass[10];
        for (int i = 0; i < 8; i++) {
            int prt = (0x100 * ((slotNum * 16) + (i + 1)) + (i + 1)) | 0x80;
            sb[i] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(i + 1));
        }
        if (Mux.ignorePass) {
            int prt = 0x100 * ((slotNum * 16) + 9) + 72;
            sb[8] = new IntStringClass(prt, "Slot 15 P9 (optic)");
            prt = 0x100 * ((slotNum * 16) + 10) + 73;
            sb[9] = new IntStringClass(prt, "Slot 15 P10 (optic)");
        } else {
            sb[8] = null;
            sb[9] = null;
        }
        return sb;
    }

    /**
     * Alarm ids are (slotNum - 1)*16 plus 0-9, so slot 2 gets ids 16 to 25, with 24 and 25 for the
     * optic ports.
     */
    public IntStringClass[] getAlarmTypes() {
        IntStringClass[] sb = new IntStringClass[10];

        for (int i = 0; i < 8; i++) {
            int prt = (slotNum - 1) * 16 + i;
            sb[i] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(i + 1));
        }
        int prt = (slotNum - 1) * 16 + 8;
        sb[8] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(9) + "(Opt. A)");
        sb[9] = new IntStringClass(prt + 1, "Slot 15 P" + Integer.toString(10) + "(Opt. B)");
        return sb;
    }

    /**
     * Sets the cas flag for the stream of every port with CAS ticked; it never clears a flag.
     */
    public void setCasInCross() {
        for (int i = 0; i < 8; i++) {
            if (casOn[i].isSelected()) {
                Mux.crossTable.cas[selectedStream[i] & 0x7f] = true;
            }
        }
    }

    /**
     * Writes the given text only over an empty or backtick-prefixed cell, so user-typed
     * descriptions are kept.
     */
    public void changeDescription(int ch, String des) {
        String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
        if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`")) {
            table.setValueAt(des, ch % 32, (ch / 32) * 2 + 1);
        }
    }

    /**
     * Skips TS0 of framed ports. Ports 0-3 pass stream indices 0-3 and ports 4-7 pass the last
     * four indices, the same as the default selectedStream values.
     */
    public void trackDescriptions() {
        for (int i = 0; i < 4; i++) {
            for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
                Mux.crossTable.putIFdescription(i, j);
            }
        }
        for (int i = 4; i < 8; i++) {
            for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
                Mux.crossTable.putIFdescription(i + Mux.maxStreams - 8, j);
            }
        }
    }

    /**
     * Stream numbers here are one-based: 1-4 for ports 1-4 and maxStreams-3 to maxStreams for
     * ports 5-8.
     */
    public StreamChoice[] getNFASstreams() {
        StreamChoice[] sb = new StreamChoice[8];
        for (int i = 0; i < 4; i++) {
            int strm = i + 1;
            sb[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
        }
        for (int i = 4; i < 8; i++) {
            int strm = i + 1 + Mux.maxStreams - 8;
            sb[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
        }
        return sb;
    }

    /**
     * Returns the one-based port, the timeslot, the port name and the user description, or "" when
     * the cell is empty or generated. For ch 33 that is "2", "1", the name and the text.
     */
    public String[] getIFParams(int ch) {
        String[] param = new String[4];
        param[0] = Integer.toString((ch / 32) + 1);
        param[1] = Integer.toString(ch % 32);
        param[2] = portName[ch / 32].getText();
        param[3] = "";
        String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
        if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
            param[3] = str;
        }
        return param;
    }

// =========== componentu listenerai ======
    class El4xe1_selectStreams_actionAdapter implements ActionListener {

        /**
         * The old stream must be released before selectedStrm is changed, because disconnectIF
         * works from prevSelectedStream. If the new stream is taken, the port is unticked and left
         * unconnected. Combo index changes made in code, such as in reloadFunction, also reach
         * this listener.
         */
        public void actionPerformed(ActionEvent e) {
            BoardBox boardBox = (BoardBox) e.getSource();
            selectedPort = boardBox.getId();

            disconnectIF(selectedPort);

            selectedStrm = boardBox.getSelectedIndex();

            if (!checkForOcupiedPort(selectedPort)) {
                connectIF(selectedPort);
            }

            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }

    /**
     * Detects port renames: the text is saved when focus arrives and compared when it leaves. A
     * change sets the inherited needTrack and relabels the port's stream in both crossTable
     * combos.
     */
    class El4xe1_portName implements FocusListener {

        int id;

        El4xe1_portName(int _id) {
            id = _id;
        }

        public void focusGained(FocusEvent e) {
            portText = portName[id].getText();
        }

        public void focusLost(FocusEvent e) {
            if (!portText.equals(portName[id].getText())) {
                needTrack = true;
                // invokeLater delays the combo relabel until the focus event has finished.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        int i = selectStreams[id].getSelectedIndex();
                        String st = "Stream " + (i + 1);
                        if (portOn[id].isSelected()) {
                            st += " " + portName[id].getText();
                        }
                        Mux.crossTable.jComboBox[0].removeItemAt(i); // crossit kad tilptu
                        Mux.crossTable.jComboBox[0].insertItemAt(st, i);
                        Mux.crossTable.jComboBox[1].removeItemAt(i);
                        Mux.crossTable.jComboBox[1].insertItemAt(st, i);
                    }
                });
            }
        }
    }

    /**
     * Serves both the port-on and frame-on checkboxes of a port. When the port is off, its
     * previous stream is cleared in full, including TS0, TS16 and the descriptions. When it is on,
     * occupancy is checked first; if framing is off, CAS is forced off before connectIF commits
     * the states.
     */
    class PortOn_actionAdapter implements ItemListener {
        private int i;

        PortOn_actionAdapter(int index) {
            i = index;
        }

        public void itemStateChanged(ItemEvent e) {
            if (!portOn[i].isSelected()) {
                for (int j = 0; j < 32; j++) {
                    Mux.crossTable.clearIFdescription(prevSelectedStream[i] & 0x7f, j);
                    Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][j] = 0;
                    Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][j] = 0;
                }
            } else {
                selectedPort = i;
                selectedStrm = selectStreams[selectedPort].getSelectedIndex();
                // A conflict unticks the port, and that re-enters this listener through its
                // port-off branch before the return.
                if (checkForOcupiedPort(selectedPort)) {
                    return;
                }
                if (!(frameOn[i].isSelected())) {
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

        /**
         * Clicks count only while the port is on. The "`CAS" marker in row 16 follows the box, and
         * reconnecting frees or maps TS16 of the stream to match.
         */
        public void actionPerformed(ActionEvent e) {
            selectedPort = i;
            if (portOn[i].isSelected()) {
                casOnCfg[i] = casOn[i].isSelected();
                if (casOnCfg[i]) {
                    table.setValueAt("`CAS", 16, colDescription + i * 2);
                } else {
                    table.setValueAt("", 16, colDescription + i * 2);
                }

                selectedStrm = selectStreams[i].getSelectedIndex();
                connectIF(selectedPort);
                Mux.crossTable.updateIFDescriptions();
            }
        }
    }

    /**
     * 32 rows, one per timeslot, and 16 columns in Ch/Description pairs, one pair per port.
     */
    class Com4xe1Model extends InterfaceTableModel {
        Com8xE1oOptx2 parent;

        Com4xe1Model(Com8xE1oOptx2 _parent) {
            parent = _parent;
            columnNames = new String[]{"Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description"};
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
            if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId) {
                for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
                    int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
                    // Indices below 0x80 belong to ports 0-3; indices above 0xff are moved down by
                    // 0x80 so that 256-383 land on ports 4-7, and port names at 0x80-0xff are
                    // skipped. For example, 300 becomes 172, which is row 12, column 11 (port
                    // index 5).
                    if (j < 0x80) {
                        data[j % 32][(j / 32) * 2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
                    } else if (j > 0xff) {
                        j -= 0x80;
                        data[j % 32][(j / 32) * 2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
                    }
                }
            }
        }

        /**
         * Tooltips are shown for columns whose parity equals colDescription.
         */
        @Override
        public boolean isReturnToolTip(int col) {
            if (col % 2 == parent.colDescription) {
                return true;
            } else return false;
        }

        /**
         * Only the odd description columns can be edited; timeslot numbers are fixed.
         */
        public boolean isCellEditable(int row, int col) {
            if (col % 2 == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Column 10 holds fixed row labels, and columns 0-9 are filled by processAlarms, one per E1 or
     * optic port.
     */
    class Alarm4xe1Model extends InterfaceTableModel {

        Com8xE1oOptx2 parent;

        Alarm4xe1Model(Com8xE1oOptx2 _parent) {
            parent = _parent;

            data = new Object[11][11];
            columnNames = new String[]{"P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "Opt-P9", "Opt-P10", "Description"};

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
                data[i][9] = "";
            }

            data[0][10] = "No Signal";
            data[1][10] = "AIS";
            data[2][10] = "No Frame";
            data[3][10] = "Remote Alarm Indication";
            data[4][10] = "No MultiFrame";
            data[5][10] = "Remote MultiFrame Alarm Indication";
            data[6][10] = "Slips";
            data[7][10] = "CRC Errors";
            data[8][10] = "Far CRC Errors";
            data[9][10] = "Local SES";
            data[10][10] = "Remote SES";
        }

    }

    /**
     * A 470-pixel-wide canvas with pads A1-A8 at x 0, P1-P8 at x 200 and B1-B8 at x 400, 30 pixels
     * apart. Link state is stored in the pad texts, such as "A3>P5", and is read back by apply and
     * cleanUp.
     */
    class E1Cross extends JPanel {

        /**
         * The field initializers written below this constructor still run before its body, so
         * layout and the pad arrays already exist. The panel's height is tied to 5 pixels below
         * pad A8.
         */
        public E1Cross() {
            setLayout(layout);
            createA();
            createE();
            createB();

            layout.putConstraint(SpringLayout.EAST, this, 470, SpringLayout.WEST, this);//470 -bus plotis
            layout.putConstraint(SpringLayout.SOUTH, this, 5, SpringLayout.SOUTH, portsA[7]);
        }

        /**
         * Fills the panel grey, then draws the links recorded by cleanUp. A green line joins two
         * optic pads on the same row; a blue elbow runs from an optic pad to a P pad. For prtA[2]
         * = 11 (e = 2), the lines go from (70,84) to (120,84), up to (120,69) and on to (200,69).
         * Each pad gets its own horizontal offset, so the elbows do not overlap.
         */
        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            int w = this.getSize().width;
            int h = this.getSize().height;
            g2d.setColor(Color.LIGHT_GRAY);
            g2d.fillRect(0, 0, w, h);

            for (int i = 0; i < 8; i++) {
                if (prtA[i] > 0) { // esames saltiniams isrenkam spalva
                    if (prtA[i] < 9) { // salt is A tiesai
                        g2d.setColor(Color.GREEN);
                        g2d.drawLine(70, 30 * (prtA[i] - 1) + 24, w - 70, 30 * (prtA[i] - 1) + 24);
                    } else {// salt is E
                        int e = prtA[i] - 9;
                        g2d.setColor(Color.BLUE);
                        g2d.drawLine(70, 30 * i + 24, 100 + i * 10, 30 * i + 24);
                        g2d.drawLine(100 + i * 10, 30 * i + 24, 100 + i * 10, 30 * e + 9);
                        g2d.drawLine(100 + i * 10, 30 * e + 9, 200, 30 * e + 9);
                    }
                }
                if (prtB[i] > 0) { // esames saltiniams isrenkam spalva
                    if (prtB[i] < 9) { // salt is B tiesai
                        g2d.setColor(Color.GREEN);
                        g2d.drawLine(70, 30 * (prtB[i] - 1) + 24, w - 70, 30 * (prtB[i] - 1) + 24);
                    } else {// salt is E
                        int e = prtB[i] - 9;
                        g2d.setColor(Color.BLUE);
                        g2d.drawLine(w - 70, 30 * i + 24, w - 100 - i * 10, 30 * i + 24);
                        g2d.drawLine(w - 100 - i * 10, 30 * i + 24, w - 100 - i * 10, 30 * e + 9);
                        g2d.drawLine(w - 100 - i * 10, 30 * e + 9, 270, 30 * e + 9);
                    }
                }
                portsA[i].repaint();
                portsB[i].repaint();
                portsE[i].repaint();
            }
        }

        MouseListener labelListener = new DragMouseAdapter();
        Color idleColor = Color.getHSBColor(0.6f, 0.4f, 1f);
        /**
         * Pad A8 or B8 uses this colour while its plesio flag is set.
         */
        Color plesioColor = Color.getHSBColor(0.08f, 1f, 0.88f);
        Color idleColorE = Color.GRAY;
        PAD[] portsA = new PAD[8];
        PAD[] portsB = new PAD[8];
        PAD[] portsE = new PAD[8];

        int[] prtA = new int[8]; // connected partner of A ports: 1-8 = optic port 1-8 on the other side, 9-16 = port P1-8
        int[] prtB = new int[8];
        /**
         * Digit 1-8 of the optic pad being dragged, or 0 when no optic drag is active; both
         * handlers' canImportCheck read it.
         */
        int sourcePort = 0;

        SpringLayout layout = new SpringLayout();

        private void createA() {
            for (int i = 0; i < 8; i++) {
                prtA[i] = 0;

                portsA[i] = new PAD("A" + Integer.toString(i + 1));
                // plesio is read when the pad is created, and cleanUp recolours it later.
                if ((i == 7) & plesio[0]) portsA[i].setBackground(plesioColor);
                else portsA[i].setBackground(idleColor);

                portsA[i].setTransferHandler(new OptPortTransferHandler());
                portsA[i].addMouseListener(labelListener);
                this.add(portsA[i]);
                layout.putConstraint(SpringLayout.WEST, portsA[i], 0, SpringLayout.WEST, this);
                layout.putConstraint(SpringLayout.NORTH, portsA[i], 30 * i + 15, SpringLayout.NORTH, this);
            }
        }

        private void createB() {
            for (int i = 0; i < 8; i++) {
                prtB[i] = 0;

                portsB[i] = new PAD("B" + Integer.toString(i + 1));
                if ((i == 7) & plesio[1]) portsB[i].setBackground(plesioColor);
                else portsB[i].setBackground(idleColor);

                portsB[i].setTransferHandler(new OptPortTransferHandler());
                portsB[i].addMouseListener(labelListener);
                this.add(portsB[i]);
                layout.putConstraint(SpringLayout.WEST, portsB[i], 470 - 70, SpringLayout.WEST, this); //470 -bus plotis
                layout.putConstraint(SpringLayout.NORTH, portsB[i], 30 * i + 15, SpringLayout.NORTH, this);
            }
        }

        private void createE() {
            for (int i = 0; i < 8; i++) {
                portsE[i] = new PAD("P" + Integer.toString(i + 1));
                portsE[i].setBackground(idleColorE);

                portsE[i].setTransferHandler(new OptPortTransferHandler());
                portsE[i].addMouseListener(labelListener);
                this.add(portsE[i]);
                layout.putConstraint(SpringLayout.WEST, portsE[i], 200, SpringLayout.WEST, this);
                layout.putConstraint(SpringLayout.NORTH, portsE[i], 30 * i, SpringLayout.NORTH, this);
                // This second call replaces the handler set above, so P pads use
                // EPortTransferHandler.
                portsE[i].setTransferHandler(new EPortTransferHandler());
            }
        }

        class DragMouseAdapter extends MouseAdapter {

            /**
             * Every press starts a LINK drag through the pad's own transfer handler.
             */
            public void mousePressed(MouseEvent e) {
                JComponent c = (JComponent) e.getSource();
                TransferHandler handler = c.getTransferHandler();
                handler.exportAsDrag(c, e, TransferHandler.LINK);
            }
        }

        // ----------------------------------------------------------------------------
        // string tipo drag n drop'o apibrezimai
        // ----------------------------------------------------------------------------
        abstract class StringTransferHandler extends TransferHandler {

            /**
             * Subclasses supply the pad text to send, the drop action, the after-drag redraw and
             * the target test.
             */
            protected abstract String exportString(JComponent c);

            protected abstract void importString(JComponent c, String str);

            protected abstract void cleanup(JComponent c, boolean remove);

            protected abstract boolean canImportCheck(JComponent c);

            /**
             * The dragged data is the plain string returned by exportString.
             */
            @Override
            protected Transferable createTransferable(JComponent c) {
                return new StringSelection(exportString(c));
            }

            @Override
            public int getSourceActions(JComponent c) {
                return TransferHandler.LINK;
            }

            /**
             * A drop is taken only if a string flavor is offered and canImportCheck agrees; read
             * errors make it fail with false.
             */
            @Override
            public boolean importData(JComponent c, Transferable t) {
                if (canImport(c, t.getTransferDataFlavors())) {
                    try {
                        String str = (String) t.getTransferData(DataFlavor.stringFlavor);
                        importString(c, str);
                        return true;
                    } catch (UnsupportedFlavorException ufe) {
                    } catch (IOException ieo) {
                    }
                }
                return false;
            }

            /**
             * Runs after every drag, whatever the result, so the pads are re-checked and
             * recoloured.
             */
            @Override
            protected void exportDone(JComponent c, Transferable data, int action) {
                cleanup(c, action == TransferHandler.MOVE);
            }

            @Override
            public boolean canImport(JComponent c, DataFlavor[] flavors) {
                for (int i = 0; i < flavors.length; i++) {
                    if (DataFlavor.stringFlavor.equals(flavors[i])) {
                        return canImportCheck(c);
                    }
                }
                return false;
            }
        }

        // ----------------------------------------------------------------------------
        // drag n drop'o apibrezimai pcm tinklelio
        // ----------------------------------------------------------------------------
        class OptPortTransferHandler extends StringTransferHandler {

            /**
             * Reads the pad digit: a one-character String's hashCode equals its character code, so
             * "3" gives 0x33 - 0x30 = 3. The pad is cut back to its bare name, dropping any old
             * link. All P pads and the same-numbered A and B pads turn green as drop targets.
             * Returns a name such as "A3".
             */
            protected String exportString(JComponent c) {
                PAD button = (PAD) c;
                String st = button.getText().substring(1, 2);
                sourcePort = st.hashCode() - 0x30;
                st = button.getText().substring(0, 2);
                button.setText(st);
                for (int i = 0; i < 8; i++) {
                    portsE[i].setBackground(Color.GREEN);
                }
                portsA[sourcePort - 1].setBackground(Color.GREEN);
                portsB[sourcePort - 1].setBackground(Color.GREEN);
                return st;
            }

            /**
             * The target pad becomes "target>source", for example "B3>A3". When the sides differ,
             * the source pad is set to "A3>B3" so that the link is mutual. Dropping A3 onto itself
             * gives the one-sided loop "A3>A3".
             */
            protected void importString(JComponent c, String str) {
                PAD button = (PAD) c;

                String st = button.getText().substring(0, 2);
                String st1 = st + ">" + str;
                button.setText(st1);

                if (!(st.substring(0, 1)).equals(str.substring(0, 1))) {
                    int i = str.substring(1, 2).hashCode() - 0x31;
                    if (str.substring(0, 1).equals("A")) {
                        portsA[i].setText(portsA[i].getText().substring(0, 2) + ">" + st);
                    }
                    if (str.substring(0, 1).equals("B")) {
                        portsB[i].setText(portsB[i].getText().substring(0, 2) + ">" + st);
                    }
                }
                sourcePort = 0;
            }

            protected void cleanup(JComponent c, boolean remove) {
                cleanUp();
            }

            /**
             * An optic pad accepts only a drag from an optic pad with the same digit, so A3 can
             * link only to A3 or B3.
             */
            @Override
            protected boolean canImportCheck(JComponent c) {
                PAD button = (PAD) c;
                String st = button.getText().substring(1, 2);
                int destPort = st.hashCode() - 0x30;
                if (destPort == sourcePort) {
                    return true;
                }
                return false;
            }
        }

        // ----------------------------------------------------------------------------
        // drag n drop'o apibrezimai e1
        // ----------------------------------------------------------------------------
        class EPortTransferHandler extends StringTransferHandler {

            /**
             * Dragging from a P pad sets sourcePort to 0, so no pad accepts the drop.
             */
            protected String exportString(JComponent c) {
                sourcePort = 0;
                return null;
            }

            /**
             * The P pad gets "P5>A3", its E1 port is switched on with a default name, and the
             * source optic pad gets "A3>P5". Digit 5 gives j = 0x35 - 49 = 4.
             */
            protected void importString(JComponent c, String str) {
                PAD button = (PAD) c;

                String st = button.getText().substring(0, 2);
                String st1 = st + ">" + str;
                button.setText(st1);
                int j = button.getText().substring(1, 2).hashCode() - 49; // '1' -> 0
                selectE1Port(j, true);
                if (!(st.substring(0, 1)).equals(str.substring(0, 1))) {
                    int i = str.substring(1, 2).hashCode() - 0x31;
                    if (str.substring(0, 1).equals("A")) {
                        portsA[i].setText(portsA[i].getText().substring(0, 2) + ">" + st);
                    }
                    if (str.substring(0, 1).equals("B")) {
                        portsB[i].setText(portsB[i].getText().substring(0, 2) + ">" + st);
                    }
                }
                sourcePort = 0;
            }

            protected void cleanup(JComponent c, boolean remove) {
                cleanUp();
            }

            @Override
            protected boolean canImportCheck(JComponent c) {
                // Any active optic drag can be dropped on a P pad.
                if (sourcePort != 0) {
                    return true;
                }
                return false;
            }
        }

        // ----------------------------------------------------------------------------
        // apibrezimai skirti tiksliai maisytis su interface klase
        // ----------------------------------------------------------------------------
        void selectE1Port(int prt, boolean sel) { // switches the E1 port on or off and sets or clears its default name
            // Ticking or unticking fires PortOn_actionAdapter, so this also connects or clears the
            // port's stream. A generated name starts with a backtick, for example "`P5>A3", so
            // later calls can tell it from a user-typed name and replace it.
            portOn[prt].setSelected(sel);
            String str = portName[prt].getText();
            if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`")) {
                if (sel) {
                    portName[prt].setText("`" + portsE[prt].getText());
                } else {
                    portName[prt].setText("");
                }
            }
        }

        public void apply() { // fills select[] from the pads
            for (int i = 0; i < 8; i++) {
                // Texts of at least five characters with ">" in position 2 are links. From an A
                // pad, "A3>B3" gives 7, "A3>A3" gives 6, and "A3>P5" gives 8+4 = 12. B pads mirror
                // this, with A as the other side.
                if (portsA[i].getText().length() > 4 && portsA[i].getText().substring(2, 3).equals(">")) {
                    if (portsA[i].getText().substring(3, 4).equals("B")) {
                        select[i] = 7;
                    } else if (portsA[i].getText().substring(3, 4).equals("A")) {
                        select[i] = 6;
                    } else if (portsA[i].getText().substring(3, 4).equals("P")) {
                        int j = portsA[i].getText().substring(4, 5).hashCode() - 0x31;
                        select[i] = 8 + j;
                    }
                } else {
                    select[i] = 0;
                }
                if (portsB[i].getText().length() > 4 && portsB[i].getText().substring(2, 3).equals(">")) {
                    if (portsB[i].getText().substring(3, 4).equals("A")) {
                        select[i + 8] = 7;
                    } else if (portsB[i].getText().substring(3, 4).equals("B")) {
                        select[i + 8] = 6;
                    } else if (portsB[i].getText().substring(3, 4).equals("P")) {
                        int j = portsB[i].getText().substring(4, 5).hashCode() - 0x31;
                        select[i + 8] = 8 + j;
                    }
                } else {
                    select[i + 8] = 0;
                }
                // For P pads, "P5>A3" gives select[20] = 2 and "P5>B3" gives 10.
                if (portsE[i].getText().length() > 4 && portsE[i].getText().substring(2, 3).equals(">")) {
                    int j = portsE[i].getText().substring(4, 5).hashCode() - 0x31;
                    if (portsE[i].getText().substring(3, 4).equals("A")) {
                        select[i + 16] = j;
                    } else if (portsE[i].getText().substring(3, 4).equals("B")) {
                        select[i + 16] = j + 8;
                    }
                } else {
                    select[i + 16] = 0;
                }
            }
        }

        public void load() { // atvaizduoja plesio select
            for (int i = 0; i < 8; i++) {
                // Rebuilds the pad texts from select[]: 12 becomes ">P5", 7 the same-numbered pad
                // on the other side, 6 a loop, and any other value no link. A P pad shows a link
                // only if its port is on; 10 becomes ">B3" and 2 becomes ">A3". cleanUp then drops
                // any link whose partner does not point back.
                if (select[i] > 7) {
                    portsA[i].setText("A" + Integer.toString(i + 1) + ">P" + Integer.toString(select[i] - 7));
                } else if (select[i] == 7) {
                    portsA[i].setText("A" + Integer.toString(i + 1) + ">B" + Integer.toString(i + 1));
                } else if (select[i] == 6) {
                    portsA[i].setText("A" + Integer.toString(i + 1) + ">A" + Integer.toString(i + 1));
                } else {
                    portsA[i].setText("A" + Integer.toString(i + 1));
                }

                if (select[i + 8] > 7) {
                    portsB[i].setText("B" + Integer.toString(i + 1) + ">P" + Integer.toString(select[i + 8] - 7));
                } else if (select[i + 8] == 7) {
                    portsB[i].setText("B" + Integer.toString(i + 1) + ">A" + Integer.toString(i + 1));
                } else if (select[i + 8] == 6) {
                    portsB[i].setText("B" + Integer.toString(i + 1) + ">B" + Integer.toString(i + 1));
                } else {
                    portsB[i].setText("B" + Integer.toString(i + 1));
                }
                // Value 0 for a P pad also means A1, so the port-on state decides whether a link
                // is shown.
                if (!portOn[i].isSelected()) {
                    portsE[i].setText("P" + Integer.toString(i + 1));
                } else if (select[i + 16] > 7) {
                    portsE[i].setText("P" + Integer.toString(i + 1) + ">B" + Integer.toString(select[i + 16] - 7));
                } else {
                    portsE[i].setText("P" + Integer.toString(i + 1) + ">A" + Integer.toString(select[i + 16] + 1));
                }
                selectE1Port(i, portOn[i].isSelected());
            }
            cleanUp();
        }

        /**
         * Resets the colours and the prtA and prtB arrays, then keeps a link only if the partner
         * pad points back to this pad. One-sided A and B links lose their text, and one-sided P
         * links also switch their E1 port off. A loop text such as "A3>A3" is not checked. Mutual
         * links fill prtA or prtB for paint; for example "A2>P5" with "P5>A2" gives prtA[1] = 13.
         * It ends by relabelling each port's stream in both crossTable combos.
         */
        public void cleanUp() { // atvaizduoja
            for (int i = 0; i < 8; i++) {
                if ((i == 7) & plesio[0]) portsA[i].setBackground(plesioColor);
                else portsA[i].setBackground(idleColor);
                if ((i == 7) & plesio[1]) portsB[i].setBackground(plesioColor);
                else portsB[i].setBackground(idleColor);

                portsE[i].setBackground(idleColorE);
                prtA[i] = 0; // salygos prasideda tuscios.
                prtB[i] = 0; // salygos prasideda tuscios.

                if (portsA[i].getText().length() > 4 && portsA[i].getText().substring(2, 3).equals(">")) {
                    // The partner index is the target digit minus 1, taken with the same hashCode
                    // conversion as the transfer handlers.
                    int j = portsA[i].getText().substring(4, 5).hashCode() - 0x31;
                    if (portsA[i].getText().substring(3, 4).equals("B")) { // paziurim kokia salyga atvirksciai
                        if (portsB[j].getText().length() > 4) {
                            if (!portsB[j].getText().substring(3, 5).equals("A" + Integer.toString(i + 1))) {
                                portsA[i].setText("A" + Integer.toString(i + 1));
                            } else {
                                prtA[i] = j + 1;
                            }
                        } else {
                            portsA[i].setText("A" + Integer.toString(i + 1));
                        }
                    } else if (portsA[i].getText().substring(3, 4).equals("P")) { // paziurim kokia salyga atvirksciai
                        if (portsE[j].getText().length() > 4) {
                            if (!portsE[j].getText().substring(3, 5).equals("A" + Integer.toString(i + 1))) {
                                portsA[i].setText("A" + Integer.toString(i + 1));
                            } else {
                                prtA[i] = j + 9;
                            }
                        } else {
                            portsA[i].setText("A" + Integer.toString(i + 1));
                        }
                    }
                }

                if (portsB[i].getText().length() > 4 && portsB[i].getText().substring(2, 3).equals(">")) {
                    int j = portsB[i].getText().substring(4, 5).hashCode() - 0x31;
                    if (portsB[i].getText().substring(3, 4).equals("A")) { // paziurim kokia salyga atvirksciai
                        if (portsA[j].getText().length() > 4) {
                            if (!portsA[j].getText().substring(3, 5).equals("B" + Integer.toString(i + 1))) {
                                portsB[i].setText("B" + Integer.toString(i + 1));
                            } else {
                                prtB[i] = j + 1;
                            }
                        } else {
                            portsB[i].setText("B" + Integer.toString(i + 1));
                        }
                    } else if (portsB[i].getText().substring(3, 4).equals("P")) { // paziurim kokia salyga atvirksciai
                        if (portsE[j].getText().length() > 4) {
                            if (!portsE[j].getText().substring(3, 5).equals("B" + Integer.toString(i + 1))) {
                                portsB[i].setText("B" + Integer.toString(i + 1));
                            } else {
                                prtB[i] = j + 9;
                            }
                        } else {
                            portsB[i].setText("B" + Integer.toString(i + 1));
                        }
                    }
                }

                if (portsE[i].getText().length() > 4 && portsE[i].getText().substring(2, 3).equals(">")) {
                    int j = portsE[i].getText().substring(4, 5).hashCode() - 0x31;
                    if (portsE[i].getText().substring(3, 4).equals("B")) { // paziurim kokia salyga atvirksciai
                        if (portsB[j].getText().length() > 4) {
                            if (!portsB[j].getText().substring(3, 5).equals("P" + Integer.toString(i + 1))) {
                                portsE[i].setText("P" + Integer.toString(i + 1));
                                selectE1Port(i, false);
                            }
                        } else {
                            portsE[i].setText("P" + Integer.toString(i + 1));
                            selectE1Port(i, false);
                        }
                    } else if (portsE[i].getText().substring(3, 4).equals("A")) { // paziurim kokia salyga atvirksciai
                        if (portsA[j].getText().length() > 4) {
                            if (!portsA[j].getText().substring(3, 5).equals("P" + Integer.toString(i + 1))) {
                                portsE[i].setText("P" + Integer.toString(i + 1));
                                selectE1Port(i, false);
                            }
                        } else {
                            portsE[i].setText("P" + Integer.toString(i + 1));
                            selectE1Port(i, false);
                        }
                    }
                } else {
                    // A P pad with no link text always has its E1 port switched off.
                    selectE1Port(i, false);
                }

                int ii = selectStreams[i].getSelectedIndex();
                String st = "Stream " + (ii + 1);
                if (portOn[i].isSelected()) {
                    st += " " + portName[i].getText();
                }
                Mux.crossTable.jComboBox[0].removeItemAt(ii); // crossit kad tilptu
                Mux.crossTable.jComboBox[0].insertItemAt(st, ii);
                Mux.crossTable.jComboBox[1].removeItemAt(ii);
                Mux.crossTable.jComboBox[1].insertItemAt(st, ii);
            }
            repaint();
        }
    }

    // ----------------------------------------------------------------------------
    // plesio ekrano dalys
    // ----------------------------------------------------------------------------

    public class PAD extends JPanel {
        /**
         * Paints its own fixed 70x19 box from bgColor and text; setBackground is overridden so
         * that the colour goes into bgColor.
         */
        String text;
        Color bgColor;

        int fw = 12;
        int w = 70;
        int h = 19;
        int fh;

        public PAD(String text) {
            this.text = text;
            setPreferredSize(new Dimension(w, h));
            setFont(new Font(null, Font.PLAIN, fw));
            // Text baseline: 19/2 + 12/2 - 1 = 14 pixels from the top.
            fh = h / 2 + fw / 2 - 1;
            repaint();
        }

        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(bgColor);
            g2d.fillRect(0, 0, w, h);
            g2d.setColor(Color.BLACK);
            g2d.drawString(text, 16, fh);
        }

        public String getText() {
            return text;
        }

        /**
         * Pad text is the link state that apply and cleanUp parse, so changing it changes the
         * routing.
         */
        public void setText(String text) {
            this.text = text;
            repaint();
        }

        public void setBackground(Color bg) {
            bgColor = bg;
            repaint();
        }
    }
}
