/*
 * Keeps the cross-connect matrix in memory and edits it through two side-by-side 32-row tables,
 * each row a time slot of the stream picked in the combo above it. loadCfg must run first: it
 * unpacks the matrix from Conversions and fills both combos, and until then the combos are empty,
 * so the tables show only TS numbers. Connect, Disconnect and the Test column edit strm, tsSrc and
 * tests and then call changed(), which flags unsent edits and repaints both tables; Connect IF
 * instead fills slots and chans and hands the channels to the board. applyButton_actionPerformed
 * packs the matrix back through Conversions, and the internal flag is raised around every
 * selection or combo change the program makes so the listeners react only to the user.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/** Cross-connect table: two tables of time slots, each showing the stream chosen in its combo.
 *  strm/tsSrc: source stream (1-based, 0 = none) and TS feeding stream i, TS j;
 *  slots/chans: board (1-based slot) and its channel terminating stream i, TS j;
 *  tests: function code per stream/TS as Conversions encodes it.
 */
public class CrossTable extends JPanel {
    Conversions cnv;
    int[][] strm = new int[32][32];
    int[][] tsSrc = new int[32][32];
    int[][] tests = new int[32][32];
    public int[][] slots = new int[32][32];
    public int[][] chans = new int[32][32];
    String[][] ifDescr = new String[32][32];
    /**
     * Per stream index: frame reserves TS0 and cas reserves TS16, both for connecting (reserved())
     * and for the FAS/CAS labels in the Interface column.
     */
    public boolean[] cas = new boolean[32];
    public boolean[] frame = new boolean[32];
    public int[] rmtCtrl = new int[32];
    /**
     * Index 0 is the left table and its combo, 1 the right; a combo's selected index is the
     * 0-based stream that table shows.
     */
    public JComboBox[] jComboBox = new JComboBox[2];
    public JTable[] tables = new JTable[2];
    JButton connect = new JButton("Connect <>");
    JButton connectLeft = new JButton("Connect <");
    JButton connectRight = new JButton("Connect >");
    JButton disconnect = new JButton("Disconnect");
    JButton connectIF = new JButton("Connect IF");
    JButton meas = new JButton("Measure");
    JButton peak = new JButton("Peak");
    Color measColor;
    boolean sended = false;
    /**
     * Set true by loadCfg and false by changed().
     */
    boolean notNeedSending = true;
    /**
     * Set when the user, not the program, picks another stream in a combo; while set, Connect IF
     * does nothing.
     */
    boolean streamChanged = false;
    boolean internal = false;      // selection made by the program, not by the user
    /**
     * Disconnect and Connect IF act on the selection of this table.
     */
    int lastTable = 0;             // table where the user selected last

    /**
     * The column order fixes the col values in CrossModel.getValueAt: 4 is the editable test code,
     * 5 the interface text.
     */
    static final String[] colNames = {"TS", "Dir", "Strm", "TS", "Test", "Interface"};
    /**
     * Choices of the Test column editor; getN64 counts 1 to 5 as PRBS slots and does not count 9.
     */
    static final Integer[] testCodes = {0, 1, 2, 3, 4, 5, 9};

    public CrossTable(Conversions cnv) {
        this.cnv = cnv;
        setLayout(new BorderLayout());
        JPanel tablesPane = new JPanel(new GridLayout(1, 2));
        for (int t = 0; t < 2; t++) {
            // Each model reads the matrix through the stream selected in combo t, so switching the
            // combo changes the whole table.
            tables[t] = new JTable(new CrossModel(t));
            // One contiguous range per table, so the k-th selected row on the left pairs with the
            // k-th on the right when connecting.
            tables[t].setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            tables[t].getTableHeader().setReorderingAllowed(false);
            tables[t].getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new JComboBox(testCodes)));
            int[] w = {30, 30, 40, 30, 40, 150};
            for (int c = 0; c < w.length; c++)
                tables[t].getColumnModel().getColumn(c).setPreferredWidth(w[c]);
            tables[t].setPreferredScrollableViewportSize(new Dimension(320, 16 * tables[t].getRowHeight()));
            // The listener carries t so tables_valueChanged knows which table fired.
            tables[t].getSelectionModel().addListSelectionListener(new CrossTable_tables_selectionAdapter(this, t));
            jComboBox[t] = new JComboBox();
            jComboBox[t].addActionListener(new CrossTable_jComboBox_actionAdapter(this, t));
            JPanel p = new JPanel(new BorderLayout());
            p.add(jComboBox[t], BorderLayout.NORTH);
            p.add(new JScrollPane(tables[t]), BorderLayout.CENTER);
            tablesPane.add(p);
        }
        add(tablesPane, BorderLayout.CENTER);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
        // The action command is the direction parsed by connect_actionPerformed: 0 both ways, 1
        // into the left stream, 2 into the right.
        connect.setActionCommand("0");
        connectLeft.setActionCommand("1");
        connectRight.setActionCommand("2");
        ActionListener connectAdapter = new CrossTable_connect_actionAdapter(this);
        connect.addActionListener(connectAdapter);
        connectLeft.addActionListener(connectAdapter);
        connectRight.addActionListener(connectAdapter);
        connectLeft.setVisible(Mux.allowBidir);
        connectRight.setVisible(Mux.allowBidir);
        disconnect.addActionListener(new CrossTable_disconnect_actionAdapter(this));
        connectIF.addActionListener(new CrossTable_connectIF_actionAdapter(this));
        meas.addActionListener(new CrossTable_meas_actionAdapter(this));
        peak.addActionListener(new CrossTable_peak_actionAdapter(this));
        // Hidden until loadCfg finds a test code 2 or 9 while Mux.peakMode is on.
        peak.setVisible(false);
        // Default colour kept while changed() paints the button green.
        measColor = meas.getBackground();
        buttonPane.add(connect);
        buttonPane.add(connectLeft);
        buttonPane.add(connectRight);
        buttonPane.add(disconnect);
        buttonPane.add(connectIF);
        buttonPane.add(meas);
        buttonPane.add(peak);
        add(buttonPane, BorderLayout.SOUTH);
    }

    /** Reads the cross-connect matrix of cfgMem and shows streams 1 and 2 */
    public void loadCfg() {
        for (int i = 0; i < Mux.maxStreams; i++) {
            for (int j = 0; j < 32; j++) {
                // getCfgSrc packs one time slot into an int: bits 0..7 source TS, 8..15 source
                // stream (1-based, 0 none), 16..23 test code; e.g. 0x020503 gives tsSrc 3, strm 5,
                // tests 2.
                int v = cnv.getCfgSrc((short)(i + 1), (short)j);
                tsSrc[i][j] = v & 0xFF;
                strm[i][j] = (v >> 8) & 0xFF;
                tests[i][j] = (v >> 16) & 0xFF;
                if (tests[i][j] == 2 || tests[i][j] == 9)
                    peak.setVisible(Mux.peakMode);
            }
        }
        // Adding and selecting combo items can fire their action listeners; internal keeps that
        // from counting as a user stream change.
        internal = true;
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < Mux.maxStreams; i++)
                jComboBox[t].addItem("Stream " + (i + 1));
        }
        jComboBox[0].setSelectedIndex(0);
        // The right table starts on Stream 2, or on Stream 1 when the mux has only one stream.
        jComboBox[1].setSelectedIndex(Mux.maxStreams > 1 ? 1 : 0);
        internal = false;
        notNeedSending = true;
    }

    /** Writes the cross-connect matrix into cfgMem */
    public void applyButton_actionPerformed() {
        for (int i = 0; i < Mux.maxStreams; i++) {
            for (int j = 0; j < 32; j++) {
                // Every TS of each stream is written, an unconnected one with source stream 0 and
                // TS 0, so a removed connection is written as well.
                cnv.makeCrossconnect((short)(i + 1), (short)j, (short)strm[i][j], (short)tsSrc[i][j], (byte)tests[i][j]);
            }
        }
    }

    public void setTableValues(int table, int fromRow) {
        ((AbstractTableModel)tables[table].getModel()).fireTableRowsUpdated(fromRow, 31);
    }

    /**
     * An index outside the combo's items is ignored, which also covers calls before loadCfg;
     * internal keeps the switch from setting streamChanged.
     */
    public void displayStream(int table, int stream) {
        if (stream < 0 || stream >= jComboBox[table].getItemCount()) return;
        internal = true;
        jComboBox[table].setSelectedIndex(stream);
        internal = false;
    }

    /**
     * Adds TS ts to the selection rather than replacing it; with internal set, tables_valueChanged
     * does not pass the selection back to the board.
     */
    public void showConnectionFromIF(int table, int ts) {
        if (ts < 0 || ts > 31) return;
        internal = true;
        tables[table].addRowSelectionInterval(ts, ts);
        tables[table].scrollRectToVisible(tables[table].getCellRect(ts, 0, true));
        internal = false;
    }

    public void clearSel(int table) {
        internal = true;
        tables[table].clearSelection();
        internal = false;
    }

    /** Disconnects the selected time slots of the table; both: also the way back */
    public void clearTimeslots(int table, boolean both) {
        // s is -1 when the combo has no items; then nothing is cleared and changed() is not
        // called.
        int s = jComboBox[table].getSelectedIndex();
        if (s < 0) return;
        int[] rows = tables[table].getSelectedRows();
        for (int i = 0; i < rows.length; i++)
            clearTs(s, rows[i], both);
        changed();
    }

    /**
     * The text comes from the board in the slot recorded for this TS, for its recorded channel;
     * with no board there the text is cleared.
     */
    public void putIFdescription(int stream, int ts) {
        if (stream < 0 || stream > 31 || ts < 0 || ts > 31) return;
        AnyBoard board = board(slots[stream][ts]);
        ifDescr[stream][ts] = (board == null) ? null : board.getIFDescription(chans[stream][ts]);
        refresh();
    }

    public void clearIFdescription(int stream, int ts) {
        if (stream < 0 || stream > 31 || ts < 0 || ts > 31) return;
        ifDescr[stream][ts] = null;
        refresh();
    }

    public void updateIFDescriptions() {
        for (int i = 0; i < 32; i++) {
            for (int j = 0; j < 32; j++) {
                AnyBoard board = board(slots[i][j]);
                ifDescr[i][j] = (board == null) ? null : board.getIFDescription(chans[i][j]);
            }
        }
        refresh();
    }

    // Codes 1..5 run a PRBS measurement on the time slot, 9 only the voice peak
    boolean checkForMeasure() {
        return getN64() > 0;
    }

    /** Number of 64k time slots under PRBS test */
    int getN64() {
        int n = 0;
        for (int i = 0; i < Mux.maxStreams; i++)
            for (int j = 0; j < 32; j++)
                if (tests[i][j] >= 1 && tests[i][j] <= 5) n++;
        return n;
    }

    /**
     * slot is 1-based and 0 means no board; Rack.sButton is indexed from 0, so slot 3 reads
     * sButton[2].
     */
    AnyBoard board(int slot) {
        if (slot <= 0 || Rack.sButton[slot - 1] == null) return null;
        return Rack.sButton[slot - 1].anyBoard;
    }

    /**
     * TS0 carries framing when frame[s] and TS16 signalling when cas[s]; the connect buttons skip
     * such slots.
     */
    boolean reserved(int s, int ts) {
        return (ts == 0 && frame[s]) || (ts == 16 && cas[s]);
    }

    /**
     * With both set, the partner is cleared only when it points back here; e.g. strm[2][5]=4,
     * tsSrc[2][5]=7 clears strm[3][7] only if it holds 3 with tsSrc 5, so a one-way feed from the
     * partner into another TS survives.
     */
    void clearTs(int s, int ts, boolean both) {
        if (both && strm[s][ts] != 0) {
            int p = strm[s][ts] - 1;
            int pt = tsSrc[s][ts];
            if (strm[p][pt] == s + 1 && tsSrc[p][pt] == ts) {
                strm[p][pt] = 0;
                tsSrc[p][pt] = 0;
            }
        }
        strm[s][ts] = 0;
        tsSrc[s][ts] = 0;
    }

    void changed() {
        // loadCfg is the only place that sets this back to true.
        notNeedSending = false;
        meas.setBackground(Color.GREEN);
        refresh();
    }

    void refresh() {
        setTableValues(0, 0);
        setTableValues(1, 0);
    }

    /** Connects the selected time slots of the left table with those of the right one.
     *  dir 0: both ways, 1: left receives from right, 2: right receives from left */
    void connect_actionPerformed(ActionEvent e) {
        int dir = Integer.parseInt(e.getActionCommand());
        // One-way connects are ignored unless Mux.allowBidir.
        if (dir != 0 && !Mux.allowBidir) return;
        int a = jComboBox[0].getSelectedIndex();
        int b = jComboBox[1].getSelectedIndex();
        int[] ra = tables[0].getSelectedRows();
        int[] rb = tables[1].getSelectedRows();
        // Rows pair by position and the longer selection's extra rows are dropped; e.g. left rows
        // 1..3 with right rows 10..11 pair 1-10 and 2-11.
        for (int k = 0; k < ra.length && k < rb.length; k++) {
            // A reserved slot skips its pair but still uses up index k, so the later pairs keep
            // their positions.
            if (reserved(a, ra[k]) || reserved(b, rb[k])) continue;
            if (dir != 2) {
                // Old links are removed both ways first so no stale return path keeps pointing
                // here; for dir 1 the right slot is left as it is.
                clearTs(a, ra[k], true);
                if (dir == 0) clearTs(b, rb[k], true);
                // Stored 1-based: with a=0, b=1, rows 3 and 7, dir 0 gives strm[0][3]=2,
                // tsSrc[0][3]=7 and strm[1][7]=1, tsSrc[1][7]=3, shown as <> in both tables.
                strm[a][ra[k]] = b + 1;
                tsSrc[a][ra[k]] = rb[k];
            }
            if (dir != 1) {
                // For dir 2 the right slot's old links go both ways; for dir 0 it was already
                // cleared above, so this only overwrites its source.
                clearTs(b, rb[k], dir == 2);
                strm[b][rb[k]] = a + 1;
                tsSrc[b][rb[k]] = ra[k];
            }
        }
        changed();
    }

    void disconnect_actionPerformed(ActionEvent e) {
        // Without bidirectional mode Connect makes both directions, so the way back is removed as
        // well.
        clearTimeslots(lastTable, !Mux.allowBidir);
    }

    /** Connects the channels selected in the board window to the selected time slots */
    void connectIF_actionPerformed(ActionEvent e) {
        AnyBoard board = board(Rack.slotWhereMadeSelection);
        // Only boards on a coupled stream pair take part, and nothing happens once the user has
        // switched a stream in a combo.
        if (!(board instanceof Board4M) || streamChanged) return;
        Board4M brd = (Board4M)board;
        // range is the index of the last selected board channel, so range+1 channels are
        // connected; negative means none.
        int range = brd.getSelectedRange();
        int s = jComboBox[lastTable].getSelectedIndex();
        int[] rows = tables[lastTable].getSelectedRows();
        if (range < 0 || s < 0) return;
        int[] ch = new int[range + 1];
        for (int i = 0; i <= range; i++)
            ch[i] = brd.getIfBoardChannel(i);
        brd.clearSelected();
        // Stops at the shorter of the channel list and the row selection; a reserved row drops its
        // channel instead of passing it to the next row.
        for (int i = 0; i <= range && i < rows.length; i++) {
            int ts = rows[i];
            if (reserved(s, ts)) continue;
            // A board already recorded for this TS gets its channel set back to stream 0, TS 0
            // before the new channel takes the slot.
            AnyBoard old = board(slots[s][ts]);
            if (old instanceof Board4M)
                ((Board4M)old).setFromCross(chans[s][ts], 0, 0);
            // The board receives the 1-based stream and the TS; slots and chans record the board
            // side for the descriptions.
            brd.setFromCross(ch[i], s + 1, ts);
            slots[s][ts] = brd.slotNum;
            chans[s][ts] = ch[i];
        }
        updateIFDescriptions();
        brd.table.repaint();
        brd.check4Send();
    }

    void meas_actionPerformed(ActionEvent e) {
        // Order matters: cfgMem is filled from the matrix before ProgressBar.go starts the
        // download with MeasPRBS_Adapter.
        applyButton_actionPerformed();
        ProgressBar.go(new Download(0, 16, 128), new MeasPRBS_Adapter());
    }

    void jComboBox_actionPerformed(int table) {
        // Program-made switches only repaint; a user switch also blocks Connect IF through
        // streamChanged.
        if (!internal) streamChanged = true;
        setTableValues(table, 0);
    }

    /** Shows the board channel of the time slot the user selected */
    void tables_valueChanged(int table, ListSelectionEvent e) {
        // Ignores selections the program makes and the events sent while the user is still
        // dragging.
        if (internal || e.getValueIsAdjusting()) return;
        lastTable = table;
        connectLeft.setVisible(Mux.allowBidir);
        connectRight.setVisible(Mux.allowBidir);
        int s = jComboBox[table].getSelectedIndex();
        // The first selected row when a range is selected.
        int ts = tables[table].getSelectedRow();
        if (s < 0 || ts < 0) return;
        AnyBoard board = board(slots[s][ts]);
        // Only when the board of this TS is the one shown in the rack and interfaces are not
        // hidden.
        if (board != null && !Mux.hideIF && Rack.visibleSlot == slots[s][ts]) {
            AnyBoard.dsplStrms = false;
            board.changeSelection(chans[s][ts]);
            AnyBoard.dsplStrms = true;
        }
    }

    /**
     * Reads the outer arrays through combo t's stream on each call and holds no data of its own.
     */
    class CrossModel extends AbstractTableModel {
        int t;

        CrossModel(int t) {
            this.t = t;
        }
        public int getRowCount() {
            return 32;
        }
        public int getColumnCount() {
            return colNames.length;
        }
        public String getColumnName(int col) {
            return colNames[col];
        }
        public boolean isCellEditable(int row, int col) {
            // Only the Test column, and only while a stream is shown.
            return col == 4 && jComboBox[t].getSelectedIndex() >= 0;
        }
        public Object getValueAt(int row, int col) {
            int s = jComboBox[t].getSelectedIndex();
            if (col == 0) return Integer.valueOf(row);
            if (s < 0) return "";
            // p is the 0-based source stream, -1 when the TS has no source.
            int p = strm[s][row] - 1;
            switch (col) {
            case 1:
                if (p < 0) return "";
                // <> when the source TS feeds back into this one, < when this TS only receives.
                return (strm[p][tsSrc[s][row]] == s + 1 && tsSrc[p][tsSrc[s][row]] == row) ? "<>" : "<";
            case 2:
                return (p < 0) ? "" : Integer.toString(p + 1);
            case 3:
                return (p < 0) ? "" : Integer.toString(tsSrc[s][row]);
            case 4:
                return Integer.valueOf(tests[s][row]);
            default:
                // A board description takes precedence over the FAS/CAS labels of TS0 and TS16.
                if (ifDescr[s][row] != null) return ifDescr[s][row];
                if (row == 0 && frame[s]) return "FAS";
                if (row == 16 && cas[s]) return "CAS";
                return "";
            }
        }
        public void setValueAt(Object value, int row, int col) {
            int s = jComboBox[t].getSelectedIndex();
            // Only column 4 is editable, so value is one of the Integer test codes; it changes the
            // stream shown, and cfgMem only on the next apply.
            tests[s][row] = ((Integer)value).intValue();
            changed();
        }
    }
}

/**
 * Forwards a combo's action to CrossTable with the index of its table.
 */
class CrossTable_jComboBox_actionAdapter implements ActionListener {
    private CrossTable adaptee;
    private int table;

    CrossTable_jComboBox_actionAdapter(CrossTable adaptee, int table) {
        this.adaptee = adaptee;
        this.table = table;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jComboBox_actionPerformed(table);
    }
}

/**
 * Forwards the selection events of one table with its index.
 */
class CrossTable_tables_selectionAdapter implements ListSelectionListener {
    private CrossTable adaptee;
    private int table;

    CrossTable_tables_selectionAdapter(CrossTable adaptee, int table) {
        this.adaptee = adaptee;
        this.table = table;
    }
    public void valueChanged(ListSelectionEvent e) {
        adaptee.tables_valueChanged(table, e);
    }
}

/**
 * One instance serves all three connect buttons; their action commands tell them apart.
 */
class CrossTable_connect_actionAdapter implements ActionListener {
    private CrossTable adaptee;

    CrossTable_connect_actionAdapter(CrossTable adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.connect_actionPerformed(e);
    }
}

class CrossTable_disconnect_actionAdapter implements ActionListener {
    private CrossTable adaptee;

    CrossTable_disconnect_actionAdapter(CrossTable adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.disconnect_actionPerformed(e);
    }
}

class CrossTable_connectIF_actionAdapter implements ActionListener {
    private CrossTable adaptee;

    CrossTable_connectIF_actionAdapter(CrossTable adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.connectIF_actionPerformed(e);
    }
}

/**
 * Forwards Measure, which writes the matrix into cfgMem before starting the measurement.
 */
class CrossTable_meas_actionAdapter implements ActionListener {
    private CrossTable adaptee;

    CrossTable_meas_actionAdapter(CrossTable adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.meas_actionPerformed(e);
    }
}
