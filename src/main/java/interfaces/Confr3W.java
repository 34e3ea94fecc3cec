/*
 * Presents a conference board with up to eight three-channel bridges as a Swing table of 24 rows,
 * one per channel. Each row holds a description and a transmit gain chosen from four levels.
 * Channels map into one cross-table stream, where bridge j takes timeslots 29-3j to 31-3j;
 * connectIF, trackDescriptions, clearConnections and showConnection all share this layout.
 * applyFunction packs each bridge's three gains into one cfgMem byte, and reloadFunction unpacks
 * them, reads the bridge count and stream number, then reconnects. Table edits set needTrack so
 * descriptions are tracked again.
 */
package interfaces;

import common.CrossBoard;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.Rack;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

public class Confr3W extends CrossBoard {
  public static final String boardName = "Confr3W";
  public static final int boardId = 164;
  public static final int version = 0;

  static final String frameName = "Confr3W Board in";

  /**
   * These start at 8 bridges, 24 channels and stream 31, and reloadFunction replaces all three
   * from cfgMem.
   */
  int maxBridges = 8;
  int maxCh = 24;
  int stream = 31;
  JPanel allPanes = new JPanel();
  JPanel[] cfgPanes = new JPanel[4];
  JComboBox gains = new JComboBox();
  ArrayList<String> gainsVals = new ArrayList<String>();

  int[] prevSelectedStream = new int[2];

  public Confr3W() {
    // Create panes:
    allPanes.setLayout(new BoxLayout(allPanes, BoxLayout.LINE_AXIS));
    allPanes.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    MaskFormatter cfgFormat = null;
    try {
      cfgFormat = new MaskFormatter("HHHH");
    }
    catch (ParseException e) {
    }
    // Builds four empty column panes, each followed by a vertical separator, and lays them out
    // left to right in the north area.
    for (int i = 0; i < 4; i++) {
      cfgPanes[i] = new JPanel();
      cfgPanes[i].setLayout(new BoxLayout(cfgPanes[i],BoxLayout.Y_AXIS));
      allPanes.add(cfgPanes[i],BorderLayout.CENTER);
      allPanes.add(new JSeparator(SwingConstants.VERTICAL));
    }
    // North pane:
    northButtonPane.setLayout(new BorderLayout());
    northButtonPane.add(allPanes,BorderLayout.CENTER);

    // Create information table:
    table.setModel(new ConfrModel(this,maxCh));
    if (Mux.screenSize.height < 1024) {
      table.setRowHeight(Mux.fontHeight + 2);
      sendButton.setMargin(new Insets(0,10,0,10));
      alarmButton.setMargin(new Insets(0,10,0,10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    }
    tableContainer.add(table.getTableHeader(),BorderLayout.PAGE_START);
    tableContainer.add(table,BorderLayout.CENTER);
    // Create Drop Down list for gain:
    gainsVals.add("  0 dBm");
    gainsVals.add(" -6 dBm");
    gainsVals.add("-12 dBm");
    gainsVals.add("-18 dBm");
    for (int i=0; i<gainsVals.size(); i++) {
      gains.addItem(gainsVals.get(i));
    }
    table.getColumnModel().getColumn(0).setPreferredWidth(80);
    table.getColumnModel().getColumn(1).setPreferredWidth(130);
    table.getColumnModel().getColumn(2).setPreferredWidth(60);
    // Gain cells are edited through the combo box, so edited values come from gainsVals, whose
    // position applyFunction stores.
    table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(gains));
    // Every row starts at gain index 0, the "  0 dBm" entry.
    for (int i=0; i<maxCh; i++) table.setValueAt(gainsVals.get(0),i,2);
    setMouseListener();
    setSelection();

    table.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        // Only UPDATE events mark the board for description tracking; inserts and deletes leave
        // needTrack unchanged.
        if (e.getType()==TableModelEvent.UPDATE) needTrack=true;
      }
    });

    setLayout(new BorderLayout());
    add(northButtonPane,BorderLayout.NORTH);
    add(tableContainer,BorderLayout.CENTER);
    add(southButtonPane,BorderLayout.SOUTH);
    setComponentsListener(getComponents());
  }

  @Override
  public void connectIF(int i) {
    for (int j = 0; j<maxBridges; j++) {
      // Bridge j takes three consecutive timeslots counting down from the top: j=0 takes 29..31
      // and j=7 takes 8..10. Each timeslot records this slot and the channel row 3j..3j+2.
      int ts = 29 - j*3;
      Mux.crossTable.slots[stream][ts] = slotNum;
      Mux.crossTable.chans[stream][ts] = j*3;
      Mux.crossTable.slots[stream][ts+1] = slotNum;
      Mux.crossTable.chans[stream][ts+1] = j*3 + 1;
      Mux.crossTable.slots[stream][ts+2] = slotNum;
      Mux.crossTable.chans[stream][ts+2] = j*3 + 2;
    }
  }

  @Override
  public void trackDescriptions() {
    // Walks the same timeslot layout as connectIF, so each timeslot it set gets a description.
    for (int j = 0; j<maxBridges; j++) {
      int ts = 29 - j*3;
      Mux.crossTable.putIFdescription(stream, ts);
      Mux.crossTable.putIFdescription(stream, ts+1);
      Mux.crossTable.putIFdescription(stream, ts+2);
    }
  }

  @Override
  public String toString() { return boardName;}

  @Override
  public String getFrameName() { return frameName; }

  @Override
  public String getBoardName() { return boardName;}

  public ImageIcon getIcon() {
    return new ImageIcon("resources/" + boardName + ".jpg");
  }

  @Override
  public String getIFDescription(int ch) {
    // Builds for example "Cf-S3-Br2-Ch2" for slot 3, row 4; a description replaces the Ch part
    // unless it is empty or starts with a backtick.
    String result = "Cf-S";
    result = result.concat(Integer.toString(slotNum));
    result = result.concat("-Br" + Integer.toString((ch/3)+1));
    String desc = table.getValueAt(ch, colDescription).toString();
    if (desc.length() > 0 && !desc.substring(0,1).equalsIgnoreCase("`")) {
      result = result.concat("-" + desc);
    }
    else {
      result = result.concat("-Ch" + Integer.toString((ch % 3)+1));
    }
    return result;
  }

  @Override
  public void changeSelection(int row) {
    table.changeSelection(row, colChan, false, false);
  }

  @Override
  public void changeDescription(int ch, String des) {
    String current = table.getValueAt(ch, colDescription).toString();
    // Only empty or backtick-prefixed descriptions are overwritten, so text typed into the table
    // is kept.
    if (current.length() == 0 || current.substring(0,1).equalsIgnoreCase("`")) {
      table.setValueAt(des, ch, colDescription);
    }
  }

  @Override
  public void clearConnections() {
    // Resets every timeslot that connectIF may have set for the current maxBridges, then refreshes
    // the descriptions once after the loop.
    for (int j = 0; j< maxBridges; j++) {
      int ts = 29 - j*3;
      for (int i = 0; i < 3; i++) {
        Mux.crossTable.clearIFdescription(stream,ts+i);
        Mux.crossTable.slots[stream][ts+i] = 0;
        Mux.crossTable.chans[stream][ts+i] = 0;
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  /**
   * Returns the board channel for a number on the interface.
   *
   * @param i int - number on the interface
   * @return int - channel number in board
   */
  public int getIfBoardChannel(int i) {
    return i + selectedMinRow;
  }

  /**
   * Shows the cross table connection of the selected channel.
   */
  public void showConnection() {
    if (table.isFocusOwner()) {
      Rack.slotWhereMadeSelection = slotNum;
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      if (selectedCol == colChan) {
        // Inverts the connectIF layout: row 4 gives j=1 and ts=26+1=27, the timeslot that holds
        // channel 4.
        int j = selectedMinRow / 3;
        int ts = 29-j*3 + selectedMinRow % 3;
        // Stream parity picks which of the two cross-table views shows the stream; both selections
        // were cleared above.
        int tabl = stream % 2;
        Mux.crossTable.displayStream(tabl,stream);
        Mux.crossTable.showConnectionFromIF(tabl,ts);
      }
    }
  }

  @Override
  public void applyFunction(int fromSlot, boolean fromButton) {
    // Bump the "Init" field when applied from this slot:
    if (fromSlot == slotNum) Mux.cfgMem[cfgBase + 5]++;
    // Byte 0 takes the board id and byte 2 is zeroed. Gains sit at the end of the slot block, with
    // bridge c at offset 125-c, so bridge 0 is at 125 and bridge 7 at 118.
    Mux.cfgMem[cfgBase] = (byte)boardId;
    Mux.cfgMem[cfgBase + 2] = 0;
    // retrieve gains from table and put in cfgMem. Each byte is
    // for the three gains of bridge + 1 blank
    for (int c = 0; c<maxBridges; c++) {
      String gain = table.getValueAt(c*3, 2).toString();
      int gain1 = gainsVals.indexOf(gain);
      gain = table.getValueAt(c*3 + 1, 2).toString();
      int gain2 = gainsVals.indexOf(gain);
      gain = table.getValueAt(c*3 + 2, 2).toString();
      int gain3 = gainsVals.indexOf(gain);
      // Two bits per channel: gains -6, 0 and -18 dBm give indexes 1, 0 and 3, which pack to 1 +
      // 0*4 + 3*16 = 49, leaving the top two bits zero.
      byte packed = (byte)(gain1 + gain2*4 + gain3*16);
      Mux.cfgMem[cfgBase + 125 - c] = packed;
    }
  }

/**
 * Retrieves board info from cfgMem into internal classs objects
 */
  @Override
  public boolean reloadFunction() {
    // read number of bridges from mem
    maxBridges = Mux.cfgMem[2175 + (slotNum - 1) * 128];
    // set max number of channels
    maxCh = maxBridges * 3;
    // erase useless lines
    for (int c = maxCh; c<24; c++) {
      // Rows past the configured bridges are blanked, and isCellEditable locks them because it
      // compares against the new maxCh.
      table.setValueAt("",c,0);
      table.setValueAt("",c,1);
      table.setValueAt("",c,2);
    }
    // The stream number is read from the byte just before the bridge count in the same
    // 128-byte-per-slot block, keeping only its low seven bits.
    stream = Mux.cfgMem[2174 + (slotNum - 1) * 128] & 0x7f;
    // each byte holds the three gains of one bridge
    for (int c = 0; c < maxBridges; c ++) {
      // The byte may widen to a negative int, but each field is masked to two bits, so it always
      // indexes one of the four gains; 49 gives 1, 0 and 3.
      int packed = Mux.cfgMem[cfgBase + 125 -c];
      table.setValueAt(gainsVals.get(packed & 0x03), c*3, 2);
      table.setValueAt(gainsVals.get((packed>>2) & 0x03), c*3 + 1, 2);
      table.setValueAt(gainsVals.get((packed>>4) & 0x03), c*3 + 2, 2);
    }
    // Reapplies the timeslot mapping for the stream and bridge count just read.
    connectIF(0);
    return true;
  }

  @Override
  public void alarmInit() {

  }

  @Override
  public void processAlarms() {

  }

  @Override
  public void addDescriptions() {
    // Records this board's id for the slot so ConfrModel reloads these descriptions only for the
    // same board type. Blank descriptions are skipped, and entries are keyed by row.
    Mux.descriptions.boardId[slotNum-1] = boardId;
    for (int i = 0; i < maxCh; i++) {
      String st = table.getValueAt(i,colDescription).toString().trim();
      if (st.length() > 0) Mux.descriptions.add(slotNum-1,i,st);
    }
  }

  /**
   * Pop up "Fill column" menu when right-clicking with mouse in description column.
   *
   * @param e MouseEvent
   */
  public void maybeShowPopup(MouseEvent e) {
    // show only in description column
    if (e.isPopupTrigger() && selectedCol == colDescription) popupFill.show(e.getComponent(),e.getX(),e.getY());
  }

  /**
   * Copy first selected value to all others.
   */
  public void fillSelected() {
    if (selectedCol==colDescription) {
      Object o = table.getValueAt(selectedMinRow,selectedCol);
      // Copies the value at the first selected row onto every row down to selectedMaxRow.
      for (int i=selectedMinRow; i<=selectedMaxRow; i++) table.setValueAt(o,i,selectedCol);
    }
    return;
  }

  /**
   * Different for each board
    */
  @Override
  public int getBoardId() {
    return this.boardId;
  }

  @Override
  public common.IntStringClass[] getSync() {
    return null;
  }

  @Override
  public String[] getIFParams(int ch) {
    String[] param = new String[4];
    // Bridge number and channel within it, both counted from 1. Element 3 holds the description,
    // or empty text when the description is blank or backtick-prefixed.
    param[0] = Integer.toString(ch/3 + 1);
    param[1] = Integer.toString(ch%3 + 1);
    param[3] = "";
    String desc = table.getValueAt(ch, colDescription).toString();
    if ((desc.length() > 0) && !desc.substring(0,1).equalsIgnoreCase("`")) param[3] = desc;
    return param;
  }

  @Override
  public IntStringClass[] getAlarmTypes() {
    return null;
  }

  class ConfrModel extends InterfaceTableModel {
    Confr3W parent;
    int chans;

    ConfrModel(Confr3W _parent, int _chans) {
      parent = _parent;
      chans = _chans;
      columnNames = new String[] {"Bridge / Chan.","Description","Tx Gain"};
      data = new Object[chans][3];
      for (int i=0; i<chans; i++) {
        // Row label "bridge / channel", so row 4 reads "2 / 2".
        data[i][0] = Integer.valueOf(i/3 + 1) + " / " +
            Integer.valueOf((i%3) + 1);
        data[i][1] = "";
        data[i][2] = "";
      }
      /**
       * If there are descriptions loaded for this board, get them.
       */
      if (Mux.descriptions.boardId[parent.slotNum-1] == boardId) {
        for (int i=0; i<Mux.descriptions.list[parent.slotNum-1].size(); i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum-1,i); // current TS
          if (j<64) data[j][1] = Mux.descriptions.getName(parent.slotNum-1,i); //desc. column
        }
      }
    }

    public boolean isReturnToolTip(int col) {
      if (col == parent.colDescription) return true;
      return false;
    }


    /**
     * @param row int
     * @param col int
     * @return boolean
     */
    public boolean isCellEditable(int row, int col) {
      // maxCh is read at call time, so after reloadFunction lowers it the extra rows become
      // read-only; the label column is never editable.
      if (row >= maxCh) return false;
      if (col != 0) return true;
      return false;
    }

  }

  @Override
  public void setCasInCross() {
  }

  @Override
  public short[] getParam() {
    short data[] = new short[3];
    // Returns {8, (slotNum-1)*8, 0}, so slot 3 gives 16 as the second value.
    data[0] = 8;
    data[1] = (short)((slotNum - 1) * 8);
    return data;
  }

  @Override
  public void displayStrmsInCrossTable() {
    // Uses the same stream-parity rule as showConnection to pick the view.
    Mux.crossTable.displayStream(stream % 2,stream);
  }
}
