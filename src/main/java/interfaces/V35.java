/*
 * Swing panel for a V35 board in one mux slot: it shows a stream selector, a port name, port,
 * payload, clock and DTE controls, and a 31-row channel description table. applyFunction packs the
 * controls into the slot's block of Mux.cfgMem, and reloadFunction decodes that block back into
 * the controls. Both reloadFunction and the listeners then go through connectIF, which writes the
 * payload timeslots of the chosen stream into Mux.crossTable. The listeners first clear the stream
 * recorded in prevSelectedStream, so that field must track whatever connectIF last wrote. The
 * loaded flag keeps payload changes from touching the cross table until reloadFunction has run.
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
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Board type 169; the slot number, cfgBase and the shared table and panes come from CrossBoard.
 */
public class V35 extends CrossBoard {
    public static final String boardName = "V35";
    public static final int boardId = 169;
    public static final int version = 0;
    static final String frameName = "V35 Board in";
    /**
     * Static, so one saved port-name text is shared by every V35 instance; focusGained fills it
     * and focusLost compares against it.
     */
    static String portText = null;
    int selectedPort = 0;
    /**
     * Number of 64 kbit/s timeslots carried, kept in 1..31 by the combo box and by the clamp in
     * reloadFunction.
     */
    int payloadDspl = 31;
    boolean portOnCfg = true;
    boolean extClkCfg = true;
    boolean dteCfg = false;

    JPanel v35BankPane;
    JPanel payloadPane;
    JPanel v35BankPanes;
    JPanel clocksPane;
    JTextField portName;
    JCheckBox dte;
    JCheckBox extClk;
    JCheckBox portOn = new JCheckBox();
    JComboBox payload = new JComboBox();
    JLabel rate = new JLabel();
    JLabel payloadlebel = new JLabel("Payload");
    BoardBox selectStreams;

    /**
     * The low 7 bits are the stream index; a value above 127 also disables the stream selector.
     */
    int selectedStream = 0;
    /**
     * Stream whose cross-table entries the listeners clear before reconnecting; connectIF and
     * reloadFunction set it.
     */
    int prevSelectedStream;
    boolean loaded = false;


    public V35()
    {
        loaded = false;

        v35BankPane = new JPanel();
        v35BankPane.setLayout(new BoxLayout(v35BankPane, BoxLayout.LINE_AXIS));
        v35BankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        selectedStrm = 0;

        selectStreams = new BoardBox(0);
        for (int j = 0; j < Mux.maxStreams; j++) {
            selectStreams.addItem("Stream " + (j + 1));
        }
        // Masking with 127 turns the stored stream byte into a combo index.
        selectStreams.setSelectedIndex(selectedStream & 127);
        if (selectedStream > 127) selectStreams.setEnabled(false);


        v35BankPanes = new JPanel();
        v35BankPanes.setLayout(new BoxLayout(v35BankPanes, BoxLayout.Y_AXIS));
        portName = new JTextField(8);
        portName.addFocusListener(new V35_portName());
        v35BankPanes.add(portName);
        portOn = new JCheckBox("Port On");
        portOn.addActionListener(new PortOn_actionAdapter());
        v35BankPanes.add(portOn);
        payloadPane = new JPanel();
        payloadPane.setLayout(new BoxLayout(payloadPane, BoxLayout.X_AXIS));
        clocksPane = new JPanel();
        clocksPane.setLayout(new BoxLayout(clocksPane, BoxLayout.X_AXIS));
        for (int j = 0; j < 31; j++)
            payload.addItem(j + 1);
        // Index 29 holds item 30, so a new board defaults to 30 timeslots, or 1920 kbit/s.
        payload.setSelectedIndex(29);
        payloadPane.add(payloadlebel);
        payloadPane.add(payload);
        payloadPane.add(rate);
        v35BankPanes.add(payloadPane);
        extClk = new JCheckBox("Ext. clock");
        clocksPane.add(extClk);
        dte = new JCheckBox("DTE");
        clocksPane.add(dte);
        v35BankPanes.add(clocksPane);
        v35BankPanes.add(Box.createVerticalStrut(0));
        v35BankPane.add(v35BankPanes, BorderLayout.CENTER );
        v35BankPane.add(new JSeparator(JSeparator.VERTICAL));


        northButtonPane.setLayout(new BorderLayout());
        northButtonPane.add(selectStreams, BorderLayout.NORTH);
        northButtonPane.add(v35BankPane, BorderLayout.CENTER);


        table.setModel(new V35Model(this));
        if (Mux.screenSize.height < 1024) {
            table.setRowHeight(Mux.fontHeight + 2);
            sendButton.setMargin(new Insets(0, 10, 0, 10));
            alarmButton.setMargin(new Insets(0, 10, 0, 10));
            southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);
        table.getColumnModel().getColumn(0).setPreferredWidth(25);
        table.getColumnModel().getColumn(1).setPreferredWidth(150);
        table.getModel().addTableModelListener(new AnyBoardTableModelListener());

        setMouseListener();
        setSelection();

        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(tableContainer, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);

        // port name is stored under description indexes 128..131
        if (Mux.descriptions.boardId[slotNum - 1] == boardId)
            for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
                // Any stored index from 128 to 131 sets the port name, so a later entry in the
                // list overwrites an earlier one.
                int j = Mux.descriptions.getIndex(slotNum - 1, i);
                if (j > 127 & j < 132)
                    portName.setText(Mux.descriptions.getName(slotNum - 1, i));
            }

        setComponentsListener(this.getComponents());
        // Added last, after the default payload index is set, so building the panel fires no
        // payload events.
        payload.addItemListener(new Payload_actionAdapter());
    }


    /**
     * The fragment argument is not read. Only timeslots 1..payloadDspl are written, and column 0
     * is left alone, so callers clear the stream first when the payload shrinks.
     */
    public void connectIF(int fragment) {

        portOnCfg = portOn.isSelected();
        payloadDspl = payload.getSelectedIndex() + 1;
        // Each timeslot is 64 kbit/s, so a payload of 30 shows "1920 kbit/s".
        rate.setText(Integer.toString(payloadDspl * 64) + " kbit/s");
        int selStrm = selectedStream & 127;
        if (portOnCfg) {
            for (int j = 0; j < payloadDspl; j++) {
                Mux.crossTable.slots[selStrm][j + 1] = slotNum;
                Mux.crossTable.chans[selStrm][j + 1] = j + 1;
            }
        }
        // Records the stream just connected so the next clear in a listener hits the same stream.
        prevSelectedStream = selectedStream;
        trackDescriptions();
    }

    public String toString() {
        return boardName;
    }

    /**
     * Channel descriptions are stored under indexes 0..30 and the port name under 128, which the
     * constructor reads back. Blank entries are skipped.
     */
    public void addDescriptions() {
        Mux.descriptions.boardId[slotNum - 1] = boardId;
        for (int i = 0; i < 31; i++) {
            String st = table.getValueAt(i, colDescription).toString().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i, st);
        }
        String st = portName.getText().trim();
        if (st.length() > 0) Mux.descriptions.add(slotNum - 1, 128, st);
    }

    public void applyFunction(int fromSlot, boolean fromButton) {

        // The counter at offset 5 goes up only when the apply comes from this slot itself.
        if (fromSlot == slotNum) Mux.cfgMem[cfgBase + 5]++;

        Mux.cfgMem[cfgBase] = (byte) boardId;
        Mux.cfgMem[cfgBase + 2] = 0;
        Mux.cfgMem[cfgBase + 40] = (byte) selectedStream;
        // Bit 0 means the port is on, bit 1 is set when the external clock is not selected, and
        // bit 2 means DTE. Port on with an external clock and no DTE gives 1.
        Mux.cfgMem[cfgBase + 41] = (byte)
                ((portOn.isSelected() ? 1 : 0)
                        | (extClk.isSelected() ? 0 : 2)
                        | (dte.isSelected() ? 4 : 0));
        int p = payload.getSelectedIndex() + 1;
        Mux.cfgMem[cfgBase + 42] = (byte) p;
        int addr = 0;
        // The loop sums 0..p-1, so addr = p*(p-1)+1. For p = 30 the sum is 435 and addr is 871,
        // stored as low byte 103 at offset 43 and high byte 3 at offset 44.
        for (int i = 0; i < p; i++) addr += i;
        addr = addr * 2 + 1;
        System.out.println("" + p + "  " + addr);
        Mux.cfgMem[cfgBase + 43] = (byte) (addr & 255);
        Mux.cfgMem[cfgBase + 44] = (byte) ((addr >> 8) & 255);
    }

    /**
     * Only overwrites a description that is empty or starts with a backtick, so text typed by the
     * user is kept.
     */
    public void changeDescription(int ch, String des) {
        String str = table.getValueAt(ch - 1, colDescription).toString();
        if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`")) {
            table.setValueAt(des, ch - 1, colDescription);
        }
    }

    public void changeSelection(int row) {
        table.changeSelection(row - 1, colChan, false, false);
    }

    public void clearConnections() {
        for (int j = 0; j < 31; j++) {
            Mux.crossTable.clearIFdescription(selectedStream & 127, j + 1);
            Mux.crossTable.slots[selectedStream & 127][j + 1] = 0;
            Mux.crossTable.chans[selectedStream & 127][j + 1] = 0;
        }
        Mux.crossTable.updateIFDescriptions();
    }

    public void displayStrmsInCrossTable() {
        Mux.crossTable.displayStream(selectedPort, selectedStrm);
    }

    public void fillSelected() {
        // Only the odd column, the description column here, is filled: the first selected row's
        // value is copied down to the last selected row.
        if (selectedCol % 2 == 1) {
            Object o = table.getValueAt(selectedMinRow, selectedCol);
            for (int i = selectedMinRow; i <= selectedMaxRow; i++)
                table.setValueAt(o, i, selectedCol);
        }
    }

    public IntStringClass[] getAlarmTypes() {
        IntStringClass[] sb = new IntStringClass[1];
        // Alarm id is 16 per slot, so slot 2 reports id 16.
        int prt = (slotNum - 1) * 16;
        sb[0] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P1");
        return sb;
    }

    public int getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getFrameName() {
        return frameName;
    }

    /**
     * A backtick-prefixed description counts as absent. For slot 3 with no port name and a blank
     * description, channel 5 gives "V35-S3-P1-TS5".
     */
    public String getIFDescription(int ch) {
        String st = boardName + "-S" + Integer.toString(slotNum);
        if (portName.getText().length() > 0)
            st = st + "-" + portName.getText();
        else st = st + "-" + "P1";
        String str = table.getValueAt(ch - 1, colDescription).toString();
        if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))
            st = st + "-" + str;
        else st = st.concat("-TS" + Integer.toString(ch));
        return st;
    }

    public String[] getIFParams(int ch) {
        String[] param = new String[4];
        // Splits a zero-based channel into block and timeslot numbers: 0 gives "1","1" and 31
        // gives "2","1".
        param[0] = Integer.toString(ch / 31 + 1);
        param[1] = Integer.toString(ch % 31 + 1);
        param[2] = portName.getText();
        param[3] = "";
        return param;
    }

    public ImageIcon getIcon() {
        return new ImageIcon("resources/V35.jpg");
    }

    public int getIfBoardChannel(int i) {
        return i + selectedMinRow;
    }

    public IntStringClass[] getSync() {
        IntStringClass[] sb = new IntStringClass[1];
        // For slot 2 and stream 0 the id is (2*16+1)*256 + 0 + 129 = 8577.
        int prt = (slotNum * 16 + 1) * 256 + (selectedStream & 127) + 129;
        sb[0] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P1");
        return sb;
    }

    public void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger() & selectedCol == 1)
            popupFill.show(e.getComponent(), e.getX(), e.getY());
    }

    public boolean reloadFunction() {
        // Decodes the bits exactly as applyFunction packs them; the clock bit is inverted, so a
        // clear bit 1 means an external clock.
        portOnCfg = (Mux.cfgMem[cfgBase + 41] & 1) == 1;
        portOn.setSelected(portOnCfg);
        extClkCfg = (Mux.cfgMem[cfgBase + 41] & 2) == 0;
        extClk.setSelected(extClkCfg);
        dteCfg = (Mux.cfgMem[cfgBase + 41] & 4) != 0;
        dte.setSelected(dteCfg);
        payloadDspl = Mux.cfgMem[cfgBase + 42];
        // A zero or negative stored payload, as in empty config memory, is raised to 1 so the
        // combo index stays valid.
        if (payloadDspl < 1)
            payloadDspl = 1;
        payload.setSelectedIndex(payloadDspl - 1);
        selectedStream = Mux.B2I(Mux.cfgMem[cfgBase + 40]);
        prevSelectedStream = selectedStream;
        int k = selectedStream & 127;
        selectStreams.setSelectedIndex(k);
        if (selectedStream > 127) selectStreams.setEnabled(false);
        // Replaces this stream's entry in both cross-table combo boxes so it carries the port
        // name.
        String st = "Stream " + (k + 1) + " " + portName.getText();
        Mux.crossTable.jComboBox[0].removeItemAt(k);
        Mux.crossTable.jComboBox[0].insertItemAt(st, k);
        Mux.crossTable.jComboBox[1].removeItemAt(k);
        Mux.crossTable.jComboBox[1].insertItemAt(st, k);
        connectIF(0);
        // Set only after connectIF, which enables the payload listener from here on.
        loaded = true;

        return true;
    }

    public void showConnection() {
        // Acts only while the table has focus, so selection changes made by code elsewhere are not
        // echoed into the cross table.
        if (table.isFocusOwner()) {
            Mux.crossTable.clearSel(0);
            // This local hides the field of the same name. With two columns selectedCol/2 is 0, so
            // port 0 is always shown, at the one-based channel selectedMinRow+1.
            int selectedPort = selectedCol / 2;
            selectedStrm = selectStreams.getSelectedIndex();
            Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
            Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow + 1);
        }
    }

    public void trackDescriptions() {
        for (int j = 0; j < 31; j++)
            Mux.crossTable.putIFdescription(selectedStream & 127, j + 1);
    }

    public short[] getParam() {
        // ss[2] keeps its default of 0; ss[1] steps by 8 per slot.
        short[] ss = new short[3];
        ss[0] = 8;
        ss[1] = (short) ((slotNum - 1) * 8);
        return ss;
    }

    class V35_portName implements FocusListener {

        V35_portName() {
        }

        public void focusGained(FocusEvent e) {
            portText = portName.getText();
        }

        public void focusLost(FocusEvent e) {
            // The cross table is updated only when the text actually changed during this focus.
            if (!portText.equals(portName.getText())) {
                AnyBoard.needTrack = true;
                // The relabel is queued on the event thread after the current event finishes;
                // needTrack is set at once.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        int i = selectStreams.getSelectedIndex();
                        String st = "Stream " + (i + 1) + " " + portName.getText();
                        Mux.crossTable.jComboBox[0].removeItemAt(i);
                        Mux.crossTable.jComboBox[0].insertItemAt(st, i);
                        Mux.crossTable.jComboBox[1].removeItemAt(i);
                        Mux.crossTable.jComboBox[1].insertItemAt(st, i);
                    }
                });
            }
        }
    }

    class PortOn_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Clearing uses prevSelectedStream, the stream that connectIF last wrote; turning the
            // port back on reconnects it through connectIF.
            if (portOn.isSelected() == false) {
                for (int j = 0; j < 31; j++) {
                    Mux.crossTable.clearIFdescription(prevSelectedStream & 127, j + 1);
                    Mux.crossTable.slots[prevSelectedStream & 127][j + 1] = 0;
                    Mux.crossTable.chans[prevSelectedStream & 127][j + 1] = 0;
                }
            } else connectIF(0);
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }

    class Payload_actionAdapter implements ItemListener {
        Payload_actionAdapter() {
        }

        public void itemStateChanged(ItemEvent e) {
            // Ignored until reloadFunction has run, so setting the combo during a reload does not
            // rewrite the cross table.
            if (loaded) {
                // On the SELECTED event all 31 channels of the previous stream are cleared first,
                // so a smaller payload leaves no stale timeslots behind.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    selectedStrm = selectStreams.getSelectedIndex();
                    for (int j = 0; j < 31; j++) {
                        Mux.crossTable.clearIFdescription(prevSelectedStream & 127, j + 1);
                        Mux.crossTable.slots[prevSelectedStream & 127][j + 1] = 0;
                        Mux.crossTable.chans[prevSelectedStream & 127][j + 1] = 0;
                    }
                }
                connectIF(0);
                Mux.crossTable.updateIFDescriptions();
                displayStrmsInCrossTable();

            }
        }
    }

    class V35Model extends InterfaceTableModel {
        V35 parent;

        V35Model(V35 _parent) {
            parent = _parent;
            columnNames = new String[]{"Ch", "Description"};
            // One row per timeslot, holding the 1-based channel number and an empty description.
            data = new Object[31][2];
            for (int i = 0; i < 31; i++) {
                data[i][0] = i + 1;
                data[i][1] = "";
            }

            if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId)
                for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
                    int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
                    // Stored index j maps to row j % 31 and column j / 31 * 4 + 1, so index 4 goes
                    // to row 4 in the description column.
                    if (j < 64) data[j % 31][j / 31 * 4 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
                }
        }

        public boolean isReturnToolTip(int col) {
            if (col % 4 == parent.colDescription) return true;
            else return false;
        }

        public boolean isCellEditable(int row, int col) {
            // Only columns with col % 4 == 1, the description column, can be edited; channel
            // numbers are fixed.
            if (col % 4 != 1) return false;
            else return true;
        }
    }

    class AlarmV35x1Model extends InterfaceTableModel {
        AlarmV35x1Model() {
            data = new Object[5][2];
            columnNames = new String[]{"P1", "Description"};
            // Status cells of the two count rows are left unset here; processAlarms fills every
            // row of column 0.
            for (int i = 0; i < 3; i++)
                data[i][0] = "";
            data[0][1] = "No Ext. Clk.";
            data[1][1] = "AIS";
            data[2][1] = "Only Zero";
            data[3][1] = "Local SES";
            data[4][1] = "Remote SES";
        }
    }

    @Override
    public void setCasInCross() {
        // A V35 stream never carries CAS, so the flag for its stream is cleared.
        Mux.crossTable.cas[selectedStream & 127] = false;
    }

    public void alarmInit() {
        alarmTable.setModel(new AlarmV35x1Model());
        alarmTable.getColumnModel().getColumn(0).setPreferredWidth(35);
        alarmTable.getColumnModel().getColumn(0).setCellRenderer(new AlarmRender(alarmTable));
        alarmTable.getColumnModel().getColumn(1).setPreferredWidth(185);
        alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
        alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
    }

    public void processAlarms() {
        if (!alarmNorthButtonPane.isVisible()) {
            alarmNorthButtonPane.setVisible(true);
        }

        // All five status cells are blanked before each pass, so an alarm that has cleared
        // disappears.
        for (int j = 0; j < 5; j++)
            alarmTable.setValueAt("", j, 0);

        int base;

        // Each slot owns 64 bytes of alarm memory, so slot 2 reads from 64 and its counters at 78
        // and 79.
        base = (slotNum - 1) * 64;
        if (portOn.isSelected()) {
            if ((Mux.alarmMem[base] & 1) != 0) alarmTable.setValueAt("!", 0, 0);
            // Because of the else, AIS takes precedence and "Only Zero" is shown only when bit 1
            // is clear.
            if ((Mux.alarmMem[base] & 2) != 0) alarmTable.setValueAt("?", 1, 0);
            else if ((Mux.alarmMem[base] & 4) != 0) alarmTable.setValueAt("?", 2, 0);
        } else alarmTable.setValueAt("Off", 0, 0);
        // The two counter rows are refreshed even when the port is off.
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 14]), 3, 0);
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 15]), 4, 0);
    }

}
