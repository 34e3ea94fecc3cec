/*
 * Drives the settings panel for a four-port LAN board in a multiplexer rack. Each port has a name
 * field, a stream selector, an on checkbox and a rate list, and a 32-row table shows each port's
 * channel numbers and descriptions. A port on a single stream takes consecutive timeslots in the
 * shared Mux.crossTable slots/chans arrays through connectIFSingle. A port in "Couple streams"
 * mode instead maps each channel separately through tableStrm/tableTS and connectIF. applyFunction
 * packs all settings into Mux.cfgMem at cfgBase, and reloadFunction unpacks them while the
 * inactive flag mutes the listeners that its own setter calls would fire.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoardTableModelListener;
import common.BoardBox;
import common.Digital4MBoard;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.Rack;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;

public class LANx4 extends Digital4MBoard {
  public final static String boardName = "4xLAN";
  public final static int boardId = 162;
  public final static int version = 0;
  final static String frameName = "4xLAN";

  int selectedPort = 0;
  int dsplvar = 0;

  /**
   * Stream index per port. The selector index is this value minus 4, so the defaults 4..7 show as
   * "Stream 5".."Stream 8". The value 16 means "Couple streams", and values of 128 or more are
   * kept by connectIFSingle and masked with 0x7f.
   */
  int[] selectedStream = {4, 5, 6, 7};
  boolean[] mode4M = new boolean[4];
  boolean[] portOnCfg = new boolean[4];
  boolean[] casOnCfg = new boolean[4];
  /**
   * The CAS flag and rate that were last written for each port, kept so that disconnectIF and
   * connectIFSingle clear exactly the timeslots laid out before.
   */
  boolean[] prevcasOnCfg = new boolean[4];
  int[] rateCfg = new int[4];
  int[] prevrateCfg = new int[4];
  /**
   * In coupled mode, the source stream number plus one for each port and channel; 0 marks an
   * unconnected channel. tableTS holds the matching source timeslot.
   */
  int[][] tableStrm = new int[4][32];
  int[][] tableTS = new int[4][32];

  JPanel northPane = new JPanel();
  JPanel couplePane = new JPanel();
  JPanel[] e1BankPane = new JPanel[4];
  JTextField[] portName = new JTextField[4];
  BoardBox[] selectStreamsSingle = new BoardBox[4];
  JCheckBox[] portOn = new JCheckBox[4];
  JComboBox rateSelect[] = new JComboBox[4];

  TableCellRenderer descrCellRenderer;
  int [] prevSelectedStream = new int[4];
  ActionListener lanx4_selectStreams_actionAdapter1 = new LANx4_selectStreams_actionAdapter1();
  ActionListener lanx4_selectStreams_actionAdapter = new LANx4_selectStreams_actionAdapter();
  /**
   * Set only while reloadFunction runs, so that the combo and checkbox listeners fired by its
   * programmatic updates return at once.
   */
  boolean inactive = false;

  LANx4Model model;

  public LANx4() {

    MaskFormatter nfasFormat = null;
    try {
      nfasFormat = new MaskFormatter("#####");
    }
    catch (ParseException ex) {
    }
    nfasFormat.setValidCharacters("01");

    streamsToAttachBoard();
    couplePane.add(new JLabel("Couple streams"));
    couplePane.add(selectStreams);
    northPane.setLayout(new BoxLayout(northPane, BoxLayout.Y_AXIS));
    northPane.add(couplePane);

    selectedStrm = 0;
    for (int i = 0; i < 4; i++) {
      e1BankPane[i] = new JPanel();
      e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));
      portName[i] = new JTextField(8);
      portName[i].addFocusListener(new LANx4_portName(i));
      e1BankPane[i].add(portName[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      selectStreamsSingle[i] = new BoardBox(i);
      // Indexes 0..11 are "Stream 5".."Stream 16" and index 12 is "Couple streams". Any index
      // above 11 therefore selects coupled mode (mode4M).
      for (int j = 0; j < 12; j++)
        selectStreamsSingle[i].addItem("Stream " + (j + 5));
      selectStreamsSingle[i].addItem("Couple streams");
      // Subtraction binds before &, so the index is (stream - 4) & 0x7f; the default stream 4
      // gives index 0.
      selectStreamsSingle[i].setSelectedIndex(selectedStream[i] - 4 & 0x7f);
      selectStreamsSingle[i].addActionListener(lanx4_selectStreams_actionAdapter);
      selectStreams.addActionListener(lanx4_selectStreams_actionAdapter1);
      e1BankPane[i].add(selectStreamsSingle[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      prevSelectedStream[i] = selectedStream[i];
      portOn[i] = new JCheckBox("Port On");
      portOn[i].addActionListener(new PortOn_actionAdapter(i));
      e1BankPane[i].add(portOn[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      rateSelect[i] = new JComboBox();
      // Index k stands for (k+1)*64 kbit/s, so index + 1 is the number of timeslots; index 31
      // means 2048 and all 32 slots.
      for (int j = 1; j < 33; j++)
        rateSelect[i].addItem(new Integer(j * 64));
      rateSelect[i].addItemListener(new Rate_LAN(i));
      e1BankPane[i].add(rateSelect[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      northButtonPane.add(e1BankPane[i]);
      northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    }
    northPane.add(northButtonPane);

    model = new LANx4Model(this);
    table.setModel(model);
    table.getModel().addTableModelListener(new AnyBoardTableModelListener());

    // adapt JTable to screen resolution
    if (Mux.screenSize.height < 1024) {
      table.setRowHeight(Mux.fontHeight + 2);
      sendButton.setMargin(new Insets(0, 10, 0, 10));
      alarmButton.setMargin(new Insets(0, 10, 0, 10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);

    for (int i = 0; i < 4; i++) {
      table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
      table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
      // Each description column gets a renderer that watches the same port's channel column, so
      // rows inside the port's rate can be shaded.
      table.getColumnModel().getColumn(colDescription + i * 2).setCellRenderer(new BoardRender2(colChan + i * 2,i));
    }
    // The channel column's default renderer is kept so it can be restored when a port leaves
    // coupled mode.
    descrCellRenderer = table.getColumnModel().getColumn(colChan).getCellRenderer();
    setMouseListener();
    setSelection();

    setLayout(new BorderLayout());
    add(northPane, BorderLayout.NORTH);
    add(tableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);

    // Port names are stored as descriptions 128..131, one per port, the same indexes that
    // addDescriptions writes.
    if (Mux.descriptions.boardId[slotNum - 1] == boardId)
      for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
        int j = Mux.descriptions.getIndex(slotNum - 1, i);
        if (j > 127 & j < 132)
          portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
      }
    setComponentsListener(getComponents());

    // Every port starts showing a single channel; reloadFunction later redraws each port with its
    // stored rate.
    for (int i = 0; i < 4; ++i)
    	process(i,1);
  }

  /**
   * Rows 0..rate-1 of the port's channel column get the numbers 1..rate and the other rows are
   * blanked; a port that is off is blanked entirely. Rows rate..30 are then selected and cleared,
   * so coupled connections beyond the new rate are dropped. For example, rate 4 shows 1..4 and
   * clears rows 4..30.
   */
  public void process(int ch, int rate) {
    if (!portOn[ch].isSelected())
      rate = 0;
    for (int j = 0; j < rate; j++) {
      table.setValueAt(j + 1, j, colChan + ch * 2);
    }
    for (int j = rate; j < 32; j++) {
      table.setValueAt("", j, colChan + ch * 2);
    }
    selectedMinRow = rate;
    selectedMaxRow = 30;
    selectedCol = ch * 2;
    clearSelected();
  }

  /**
   * Streams above 15 belong to coupled mode and have no single-stream slots to free. The loop runs
   * to prevrateCfg inclusive because that value holds the rate minus one.
   */
  void disconnectIF(int i) {
    if (prevSelectedStream[i] > 15)
      return;
    for (int j = 0; j <= prevrateCfg[i]; j++) {
      int k = j;
      // With CAS on, positions past 14 shift up by one so that TS16 is skipped. For prevrate 15,
      // j=0..14 gives TS1..TS15 and j=15 gives TS17.
      if (prevcasOnCfg[i] && j > 14)
        k++;
      Mux.crossTable.rmtCtrl[prevSelectedStream[i]] = 0;
      Mux.crossTable.clearIFdescription(prevSelectedStream[i], (k + 1) % 32);
      Mux.crossTable.slots[prevSelectedStream[i]][(k + 1) % 32] = 0;
      Mux.crossTable.chans[prevSelectedStream[i]][(k + 1) % 32] = 0;
    }
  }

  /**
   * rate here is a timeslot count. Channel j of port i is written as i*32+j into timeslot
   * (k+1)%32, so with all 32 slots the last channel wraps to TS0. For that case frame is set
   * false.
   */
  public void connectIFSingle(int i) {
    int rate = rateSelect[i].getSelectedIndex();
    rate++;
    portOnCfg[i] = portOn[i].isSelected();
    if (selectedStream[i] < 128)
      selectedStream[i] = selectStreamsSingle[i].getSelectedIndex() + 4;
    int selStrm = selectedStream[i] & 0x7f;

    if (portOnCfg[i]) {
      Mux.crossTable.frame[selStrm] = (rate < 32);
      for (int j = 0; j < rate; j++) {
        int k = j;
        if (casOnCfg[i] && j > 14)
          k++;
        Mux.crossTable.slots[selStrm][(k + 1) % 32] = slotNum;
        Mux.crossTable.chans[selStrm][(k + 1) % 32] = i * 32 + j;
      }
    }
    prevSelectedStream[i] = selectedStream[i];
    trackDescriptions();

    // Frees the slots that the previous, larger rate used and this one does not. From 5 slots
    // (prevrateCfg 4) down to 2, j=2..4 clears TS3..TS5.
    for (int j = rate; j <= prevrateCfg[i]; j++) {
      int k = j;
      if (prevcasOnCfg[i] && j > 14)
        k++;
      Mux.crossTable.clearIFdescription(selStrm, (k + 1) % 32);
      Mux.crossTable.slots[selStrm][(k + 1) % 32] = 0;
      Mux.crossTable.chans[selStrm][(k + 1) % 32] = 0;
    }
    // The layout is remembered only while the port is on, so a later disconnect still knows which
    // slots to free.
    if (portOnCfg[i]){
      prevrateCfg[i] = rate - 1;
      prevcasOnCfg[i] = casOnCfg[i];
    }
  }

  @Override
  public void connectIF(int i) {
    portOnCfg[i] = portOn[i].isSelected();
    rateCfg[i] = rateSelect[i].getSelectedIndex();
    for (int j = 0; j < 32; j++) {
      int strm = tableStrm[i][j];
      int ts = tableTS[i][j];
      if (strm != 0) {
        Mux.crossTable.slots[strm - 1][ts] = slotNum;
        Mux.crossTable.chans[strm - 1][ts] = j + i * 32;
      }
    }
  }

  /**
   * Checks rateCfg+1 timeslots laid out the same way as connectIFSingle. A slot held by anything
   * other than this port's own channel blocks the port: a dialog is shown, the port is unchecked
   * and true is returned.
   */
  boolean checkForOcupiedPort(int i) {
    if (portOn[i].isSelected()) {
      for (int j = 0; j <= rateCfg[i]; j++) {
        int k = j;
        if (casOnCfg[i] && j > 14)
          k++;
        boolean sameCh = (Mux.crossTable.slots[selectedStream[i]][(k + 1) % 32] == slotNum
                          && Mux.crossTable.chans[selectedStream[i]][(k + 1) % 32] == i * 32 + j);
        if (Mux.crossTable.slots[selectedStream[i]][(k + 1) % 32] != 0 && !sameCh) {
          JOptionPane.showMessageDialog(this, "Stream " + (selectedStream[i] + 1) + " is already occupied");
          portOn[i].setSelected(false);
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return boardName;
  }

  @Override
  public String getFrameName() {
    // The version byte sits at offset 2081 within the slot's 128-byte block of cfgMem; a zero
    // version drops the version text from the title.
    String st = "4 Ports LAN (ver. " +  Integer.toString(Mux.cfgMem[2081 + (slotNum - 1) * 128]) + ") in ";
    if (Mux.cfgMem[2081 + (slotNum - 1) * 128] == 0)
    	st = "4 Ports LAN in ";
    return st;
  }

  @Override
  public String getBoardName() {
    return boardName;
  }

  @Override
  public ImageIcon getIcon(){
	return new ImageIcon("resources/LANx4.jpg");
  }
  
  @Override
  public String getIFDescription(int ch) {
    // Builds "LAN-S<slot>-<port name or P n>-<description or TS n>". A description starting with a
    // backtick counts as no description, so channel 35 in slot 2 with nothing named gives
    // "LAN-S2-P2-TS4".
    int i = ch / 32; // port
    int j = ch % 32;
    String st = "LAN-";
    st += "S" + Integer.toString(slotNum);
    if (portName[i].getText().length() > 0)
      st += "-" + portName[i].getText();
    else
      st += "-P" + Integer.toString(i + 1);
    String str = table.getValueAt(j, i * 2 + 1).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))
      st += "-" + str;
    else
      st += ("-TS" + Integer.toString(j + 1));
    return st;
  }

  @Override
  public void changeSelection(int rowIndex) {
    // rowIndex is port*32 + row, and a port's description column is port*2+1.
    table.changeSelection(rowIndex % 32, (rowIndex / 32) * 2 + 1, false, false);
  }

  @Override
  public void clearConnections() {
    for (int i = 0; i < 4; i++) {
      // A coupled port frees only its mapped channels. A single-stream port frees all 32 timeslots
      // of its stream and its rmtCtrl.
      if (mode4M[i]) {
        for (int j = 0; j < 32; j++) {
          int stm = tableStrm[i][j] - 1;
          int ts = tableTS[i][j];
          if (stm > 0) {
            Mux.crossTable.clearIFdescription(stm, ts);
            Mux.crossTable.slots[stm][ts] = 0;
            Mux.crossTable.chans[stm][ts] = 0;
            tableStrm[i][j] = 0;
            tableTS[i][j] = 0;
          }
        }
      }
      else {
        Mux.crossTable.rmtCtrl[selectedStream[i]] = 0;
        for (int j = 0; j < 32; j++) {
          Mux.crossTable.clearIFdescription(selectedStream[i], j);
          Mux.crossTable.slots[selectedStream[i]][j] = 0;
          Mux.crossTable.chans[selectedStream[i]][j] = 0;
        }
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  @Override
  public int getIfBoardChannel(int i) {
    // Converts a row offset within the selection into a board channel numbered port*32 + row.
    return i + selectedMinRow + ( (selectedCol / 2) * 32);
  }

  @Override
  public void check4Send() {
    super.check4Send();
    for (int i = 0; i < 4; i++)
      checkCAS(i);
  }

  /**
   * Only streams below 16 can demand CAS. When CAS is needed, the rate list is cut to 30 entries
   * (1920 kbit/s); otherwise entries 31 and, outside coupled mode, 32 are restored. When the need
   * differs from casOnCfg, the old layout is freed and a rate event is replayed so the port
   * reconnects with the new slot layout.
   */
  boolean checkCAS(int prt) {
    boolean needed = false;
    Rack.setCasInCross();
    if (selectedStream[prt] < 16)
      needed = Mux.crossTable.cas[selectedStream[prt]];
    if (needed){
    	if (rateSelect[prt].getItemCount() == 32)
    		rateSelect[prt].removeItemAt(31);
    	if (rateSelect[prt].getItemCount() == 31)
    		rateSelect[prt].removeItemAt(30);
    }
    else {
    	if (rateSelect[prt].getItemCount() == 30){
    		rateSelect[prt].addItem(new Integer(31 * 64));
    		if (!mode4M[prt])
    			rateSelect[prt].addItem(new Integer(32 * 64));
    	}
    	else
	    	if (!mode4M[prt] && rateSelect[prt].getItemCount() == 31)
	    		rateSelect[prt].addItem(new Integer(32 * 64));
    }
    if (needed == casOnCfg[prt])
      return needed;
    disconnectIF(prt);
    casOnCfg[prt] = needed;
    // A synthetic SELECTED event runs the same reconnect path as a user picking a rate.
    new Rate_LAN(prt).itemStateChanged(new ItemEvent(rateSelect[prt], 1, "OK", ItemEvent.SELECTED) );
    return needed;
  }

  @Override
  public void displayStrmsInCrossTable() {
    // A single stream below 16 is shown in the cross-table half chosen by port parity; coupled
    // ports fall back to the parent's display.
    if (selectStreamsSingle[selectedPort].getSelectedIndex() + 4 < 16)
      Mux.crossTable.displayStream(selectedPort % 2, selectedStream[selectedPort]);
    else
      super.displayStrmsInCrossTable();
  }

  public void displayStrmsInCrossTableSuper() {
    super.displayStrmsInCrossTable();
  }

  @Override
  public void showConnection() {
    // Acts only while the table owns focus. dsplvar records which display mode was last drawn, so
    // switching rows on the same kind of port does not redraw the streams.
    if (table.isFocusOwner()) {
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);

      selectedPort = selectedCol / 2;
      selectedStream[selectedPort] = selectStreamsSingle[selectedPort].getSelectedIndex() + 4;
      if (selectedStream[selectedPort] < 16) {
        if (dsplvar != 1){
           displayStrmsInCrossTable();
           dsplvar = 1;
        }
        Mux.crossTable.displayStream(selectedPort % 2, selectedStream[selectedPort]);
        if (portOn[selectedPort].isSelected()){// highlight if checked
          int k = 0;
          if (casOnCfg[selectedPort] && selectedMinRow > 14)
            k++;
          // Highlights the cross-table timeslot for the selected row only while that row lies
          // inside the configured rate. The CAS shift past row 14 mirrors connectIFSingle.
          if ((selectedMinRow - 1) < rateCfg[selectedPort])
            Mux.crossTable.showConnectionFromIF(selectedPort % 2,selectedMinRow + 1 + k);
        }
      }
      else { // more streams, not in crossTable
        if (dsplvar != 2 ){
           displayStrmsInCrossTableSuper();
           dsplvar = 2;
        }
        Rack.slotWhereMadeSelection = slotNum;
        if (selectedCol % 2 == colChan) {
          int stm = tableStrm[selectedPort][selectedMinRow];
          if (stm != 0) {
            int ts = tableTS[selectedPort][selectedMinRow];
            // tableStrm is stored plus one, so its parity selects the cross-table half for the
            // source stream stm - 1.
            int tableIdx = (stm % 2) ^ 1;
            Mux.crossTable.displayStream(tableIdx, stm - 1);
            Mux.crossTable.showConnectionFromIF(tableIdx, ts);
          }
        }
      }
    }
  }

  @Override
  public void applyFunction(int fromSlot, boolean fromButton) {
    clearMuxCfg(fromSlot);
    			Mux.cfgMem[cfgBase] = (byte) boardId;
    			Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();
    			Mux.cfgMem[cfgBase + 2] = 0;

    			// outMask
    			Mux.cfgMem[cfgBase + 31 + 3] = 0x7c;
    			Mux.cfgMem[cfgBase + 31 + 17] = (byte)selectStreams.getSelectedIndex();
    			Mux.cfgMem[cfgBase + 31 + 7] = 4;				// Dcnt
    			Mux.cfgMem[cfgBase + 31 + 8] = 4; 				// Lcnt
    			Mux.cfgMem[cfgBase + 31 + 9] = 1;			// DAO0
    			Mux.cfgMem[cfgBase + 31 + 10] = 1; 			// DAO1
    			Mux.cfgMem[cfgBase + 31 + 11] = 0; 			// NOrA
    			Mux.cfgMem[cfgBase + 31 + 12] = 0; 			// Nlam
    			for (int ts = 0;ts<64;ts++)
    				Mux.cfgMem[cfgBase + 31 + 33+ ts] = 0;
    			for (int i = 0; i < 4; i++) {
    	    			int rate = rateCfg[i];
    	    			if (!mode4M[i] & casOnCfg[i] & rateCfg[i] > 14)
    	    				rate++;
    	    			// Per-port bytes: stream minus 2, then the slot count mod 32 with 0x20 for
    	    			// port on and 0x40 for CAS. A single-stream CAS port above 14 adds one
    	    			// slot for the skipped TS16. All 32 slots encode as 0, which
    	    			// reloadFunction reads back as rate index 31.
    	    			Mux.cfgMem[cfgBase + 31 + 22 + i*2] = (byte)(selectedStream[i] - 2);
    	    			Mux.cfgMem[cfgBase + 31 + 23 + i*2] = (byte)(((rate+1)%32)
    	    					| (portOn[i].isSelected()?0x20:0) | (casOnCfg[i]?0x40:0));

    	    			int setStrm = selectedStream[i];
    	    			if (setStrm > 15)
    	    				setStrm = selectStreams.getSelectedIndex()* 2 +4 + i % 2;
    	    			if (mode4M[i]){
    	    				for (int ch = 0;ch<32;ch++){
    	    					int s = tableStrm[i][ch];				// number of source stream, required for this output channel
    	    					int t = tableTS[i][ch]; 				// number of source channel
    	    					if (t != 0){
    	    						// The 64-byte map is indexed by source timeslot, offset by 32
    	    						// for one parity of the stream. Each entry holds
    	    						// (channel+1)%32 + 32*port. Port 2, channel 0, from stream 7
    	    						// timeslot 3 gives index 3 and value 65.
    	    						int ts = t % 32+((s^1)&1) * 32;
    	    						Mux.cfgMem[cfgBase+33+31+ ts] = (byte)((ch+1)%32 + 32 * i);
    	    					}
    	    				}
    	    			}
    	    		}
    }

  @Override
  public boolean reloadFunction() {
    // Listeners are muted until the end, because every setSelected and setSelectedIndex below
    // would otherwise reconnect ports halfway through the reload.
    inactive = true;
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 32; j++) {
        tableStrm[i][j] = 0;
        tableTS[i][j] = 0;
      }
    int crossstrm = oldBoardActions(Mux.cfgMem[cfgBase + 31 + 17]);
    selectedStrm = crossstrm;
    selectStreams.setSelectedIndex(crossstrm);
    for (int ts = 0; ts < 64; ts++)
      if (Mux.cfgMem[cfgBase + 33 + 31 + ts] != 0) {
        // Reverses the map written by applyFunction. Value 65 gives port 2 and channel 0, and the
        // map half plus the couple index rebuilds the stored-plus-one stream number.
        int prt = Mux.cfgMem[cfgBase + 33 + 31 + ts] >> 5;
        int ch = (Mux.cfgMem[cfgBase + 33 + 31 + ts] & 0x1f) - 1;
        tableStrm[prt][ch] = (ts >> 5) + crossstrm * 2 + 5;
        tableTS[prt][ch] = (ts & 0x1f);
      }
    for (int i = 0; i < 4; i++) {
      // Only the low 4 bits are used, plus 2, undoing the minus 2 of applyFunction. Coupled stream
      // 16 is written as 14 and read back as 16, which sets mode4M.
      selectedStream[i] = (Mux.B2I(Mux.cfgMem[cfgBase + 22 + 31 + i * 2]) & 0xf) + 2;
      if (selectedStream[i] < 4)
        selectedStream[i] = 4;
      mode4M[i] = (selectedStream[i] - 4) > 11;
      prevSelectedStream[i] = selectedStream[i];
      // A stored count of 0 means all 32 slots. For single-stream CAS ports the extra slot added
      // for TS16 is removed again; for example, stored 17 becomes 16 and then 15.
      rateCfg[i] = (Mux.cfgMem[cfgBase + 23 + 31 + i * 2] & 0x1f) - 1;
      if (rateCfg[i] < 0)
        rateCfg[i] = 31;
      portOnCfg[i] = (Mux.cfgMem[cfgBase + 23 + 31 + i * 2] & 0x20) != 0;
      casOnCfg[i] = (Mux.cfgMem[cfgBase + 23 + 31 + i * 2] & 0x40) != 0;
      if (!mode4M[i] & casOnCfg[i] & rateCfg[i] > 15)
        rateCfg[i]--;
      rateSelect[i].setSelectedIndex(rateCfg[i]);
      portOn[i].setSelected(portOnCfg[i]);
      selectStreamsSingle[i].setSelectedIndex(selectedStream[i] - 4);
      // The table must be redrawn before connecting, since process clears coupled connections
      // outside the new rate.
      process(i,rateSelect[i].getSelectedIndex()+1);
      if (mode4M[i]) {
    	if (rateSelect[i].getItemCount() == 32)
      		rateSelect[i].removeItemAt(31);
        table.getColumnModel().getColumn(colChan + i * 2).setCellRenderer(new GetSelectedRender());
        connectIF(i);
      }
      else{
        connectIFSingle(i);
      }
    }
    inactive = false;

    return true;
  }

  @Override
  public void alarmInit() {
    alarmTable.setModel(new AlarmLANx4Model());
    for (int i = 0; i < 4; i++) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
    super.alarmInit();
  }

  @Override
  public void processAlarms() {
    super.processAlarms();
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 2; j++)
        alarmTable.setValueAt("", j, i);
    for (int i = 0; i < 4; i++) {
      // Each slot has 64 alarm bytes, 16 per port. Bit 0 of the first byte fills the "No Link"
      // row, and byte 14 fills the "Local SES" row.
      int base = (slotNum - 1) *64 +  i * 16;
      if (portOn[i].isSelected()) {
        if ( (Mux.alarmMem[base] & 1) != 0)
          alarmTable.setValueAt("!", 0, i);
      }
      else
        alarmTable.setValueAt("Off", 0, i);
      alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 14]), 1, i);
    }
  }

  @Override
  public void addDescriptions() {
    Mux.descriptions.boardId[slotNum - 1] = boardId;
    // Channel descriptions are stored under port*32+row, and port names under 128+port.
    for (int i = 0; i < 32; i++) {
      String st = table.getValueAt(i, 1).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i, st);
      st = table.getValueAt(i, 3).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 32, st);
      st = table.getValueAt(i, 5).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 64, st);
      st = table.getValueAt(i, 7).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 96, st);
    }
    for (int i = 0; i < 4; i++) {
      String st = portName[i].getText().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 128, st);
    }
  }

  @Override
    public void maybeShowPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        // The connect menu opens only in a coupled port's channel column; description columns
        // (odd) get the fill menu.
        if (selectedCol % 2 == colChan & mode4M[selectedCol/2]) {
          popupConnect.show(e.getComponent(), e.getX(), e.getY());
        } else if (selectedCol % 2 == 1) {
          popupFill.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    }

    @Override
    public void fillSelected() {
      // Copies the first selected description down the selected rows; the channel columns are left
      // untouched.
      if (selectedCol % 2 == 1) {
        Object o = table.getValueAt(selectedMinRow,selectedCol);
        for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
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
    return null;
  }

  @Override
  public IntStringClass[] getAlarmTypes(){
	IntStringClass[] alarmTypes = new IntStringClass[4];
	for (int i=0;i<4;i++){
		// Alarm type ids follow (slot-1)*16 + port, giving each slot 16 ids.
		int prt = (slotNum - 1) * 16  + i;
		alarmTypes[i] = new IntStringClass(prt,"Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i+1));
	}
	return alarmTypes;
  }

  @Override
  public void changeDescription(int ch, String des) {
    String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString().trim();
    // Overwrites only an empty description or one starting with a backtick, so names typed by the
    // user are kept.
    if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`"))
      table.setValueAt(des, ch % 32, (ch / 32) * 2 + 1);
  }

  @Override
  public void trackDescriptions() {
	  for (int i=0;i<4;i++){
		  // A single-stream port publishes all 32 timeslots of its stream (combo index + 4). A
		  // coupled port publishes only mapped channels and locks both stream selectors once any
		  // mapping exists; checkStreamBoxes unlocks them.
		  if (!mode4M[i]){
			  int strm = selectStreamsSingle[i].getSelectedIndex() + 5;
			  for (int j=0;j<32;j++)
				  Mux.crossTable.putIFdescription(strm-1,j);
		  } else{
			  boolean f = false;
			  for (int j=0;j<32;j++){
				  int strm = tableStrm[i][j];
				  int ts = tableTS[i][j];
				  if (strm != 0){
					  f = true;
					  Mux.crossTable.putIFdescription(strm-1, ts);
				  }
			  }
			  if (f){
				  selectStreams.setEnabled(false);
				  selectStreamsSingle[i].setEnabled(false);
			  }
		  }
	  }
	Mux.crossTable.updateIFDescriptions();
  }

  @Override
  public String[] getIFParams(int ch) {
    // Returns the 1-based port, the channel within the port, the port name, and the description,
    // which is left blank when empty or backtick-prefixed.
    String[] param = new String[4];
    param[0] = Integer.toString(ch/32 + 1); // port
    param[1] = Integer.toString(ch % 32); // channel
    param[2] = portName[ch/32].getText(); // port name
    param[3] = "";
    String str = table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))
      param[3] = str;
    return param;
  }

  class LANx4_selectStreams_actionAdapter implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Changing a port's stream first frees the old single-stream slots. Leaving coupled mode
      // restores the 31st and 32nd rates and the default renderer, then connects only when the new
      // stream is free.
      if (inactive)
        return;
      BoardBox boardBox = (BoardBox) e.getSource();
      selectedPort = boardBox.getId();

      mode4M[selectedPort] = boardBox.getSelectedIndex() > 11;
      disconnectIF(selectedPort);
      if (!mode4M[selectedPort]){
    	 if (rateSelect[selectedPort].getItemCount() < 31)
    		rateSelect[selectedPort].addItem(new Integer(31 * 64));
    	 if (rateSelect[selectedPort].getItemCount() < 32)
    		rateSelect[selectedPort].addItem(new Integer(32 * 64));
         table.setValueAt("32", 31, colChan + selectedPort * 2);
         table.getColumnModel().getColumn(colChan + selectedPort * 2).setCellRenderer(descrCellRenderer);
         selectedStream[selectedPort] = boardBox.getSelectedIndex() + 4;
         if (!checkForOcupiedPort(selectedPort)) {
           connectIFSingle(selectedPort);
         }
         Mux.crossTable.updateIFDescriptions();
         displayStrmsInCrossTable();
       }
       else {
     	 // Coupled mode allows at most 31 slots, so the 2048 entry is dropped before the shared
     	 // coupled-stream handler runs.
     	 if (rateSelect[selectedPort].getItemCount() == 32)
     		rateSelect[selectedPort].removeItemAt(31);
    	 table.getColumnModel().getColumn(colChan + selectedPort * 2).setCellRenderer(new GetSelectedRender());
         lanx4_selectStreams_actionAdapter1.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"OK"));
       }
    }
  }
  class LANx4_selectStreams_actionAdapter1 implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Shared by the couple selector and by the per-port handler. It records the couple index in
      // selectedStrm and redraws the coupled streams.
      if (mode4M[selectedPort])
        table.setValueAt("q", 31, colChan + selectedPort * 2);
      selectedStrm = selectStreams.getSelectedIndex();
      Mux.crossTable.updateIFDescriptions();
      displayStrmsInCrossTableSuper();
    }
  }

  class PortOn_actionAdapter implements ActionListener {
    private int i;

    PortOn_actionAdapter(int i) {
      this.i = i;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      if (inactive)
        return;
      selectedPort = i;
      int rate = rateSelect[i].getSelectedIndex();
      rateCfg[i] = rate;
      if (mode4M[i]) {
        Mux.crossTable.updateIFDescriptions();
      }
      else {
        // Turning a single-stream port on first checks for occupied slots and stops early if any
        // are taken, because that check has already unchecked the box. Turning it off frees its
        // slots.
        if (portOn[i].isSelected()) {
            if (checkForOcupiedPort(selectedPort))
              return;
            connectIFSingle(selectedPort);
          }
        else
            disconnectIF(i);
      }
      process(i,rate+1);
      if (mode4M[i])
         displayStrmsInCrossTableSuper();
      table.repaint();
    }
  }

  class LANx4_portName implements FocusListener {
    int id;

    LANx4_portName(int id) {
      this.id = id;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
      // Only flags that descriptions need retracking; the name text is read later when it is
      // needed.
      needTrack = true;
    }
  }

  class LANx4Model extends InterfaceTableModel {
    LANx4 parent;

    LANx4Model(LANx4 parent) {
      this.parent = parent;
      columnNames = new String[] {"Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch",
                      "Description"
      };
      // Even columns hold the channel numbers 1..32 and odd columns hold descriptions; only the
      // odd ones are editable.
      data = new Object[32][8];
      for (int i = 0; i < 32; i++) {
        data[i][0] = i + 1;
        data[i][1] = "";
        data[i][2] = i + 1;
        data[i][3] = "";
        data[i][4] = i + 1;
        data[i][5] = "";
        data[i][6] = i + 1;
        data[i][7] = "";
      }
      if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId)
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
          // Indexes 128 and above are port names, which the constructor of the outer class loads
          // instead.
          if (j < 128)
            data[j % 32][ (j / 32) * 2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
        }
    }

    @Override
    public boolean isReturnToolTip(int col){
    	if (col % 2 == parent.colDescription)
    		return true;
    	return false;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      if (col % 2 == 0)
        return false;
      else
        return true;
    }
  }

  class AlarmLANx4Model extends InterfaceTableModel {

    AlarmLANx4Model() {
      // Two alarm rows ("No Link", "Local SES") by four port columns, plus a description column.
      data = new Object[2][5];
      columnNames = new String[] {"P1", "P2", "P3", "P4", "Description"
      };
      for (int i = 0; i < 2; i++) {
        data[i][0] = "";
        data[i][1] = "";
        data[i][2] = "";
        data[i][3] = "";
      }
      data[0][4] = "No Link";
      data[1][4] = "Local SES";
    }

  }

  private void checkStreamBoxes(){
	  boolean fa=true;
	  // A coupled port with no mapped channels gets its stream selector back. The couple selector
	  // is re-enabled only when no coupled port has any mapping and none of the global version
	  // flags are set.
	  for (int i=0;i<4;i++){
		  if (mode4M[i]){
			  boolean f = true;
			  for (int j=0;j<32;j++){
				  if (tableStrm[i][j] != 0){
					  f = false;
					  fa = false;
				  }
			  }
			  if (f){
				  selectStreamsSingle[i].setEnabled(true);
			  }
		  }
	  }
	  if (fa && !Mux.oldBoardsAction && !ver2 && !ver1){
		  selectStreams.setEnabled(true);
	  }
  }


  @Override
  public void clearSelected(){
	  // Frees the coupled mappings in the selected rows of the selected port and clears them from
	  // the cross-connect arrays.
	  int port = selectedCol/2;
	  for (int i=selectedMinRow;i<=selectedMaxRow;i++){
		  int stm = tableStrm[port][i]-1;
		  int ts = tableTS[port][i];
		  if (stm > 0){
			  Mux.crossTable.clearIFdescription(stm, ts);
			  Mux.crossTable.slots[stm][ts] = 0;
			  Mux.crossTable.chans[stm][ts] = 0;
			  tableStrm[port][i] = 0;
			  tableTS[port][i] = 0;
		  }
	  }
	  Mux.crossTable.updateIFDescriptions();
	  checkStreamBoxes();

  }

  @Override
  public int getSelectedRange(){
	  int port = selectedCol/2;
	  // A range exists only for a coupled port's channel column; it is the row count minus one.
	  if (!mode4M[port])
		  return -1;
	  if (selectedCol % 2 != colChan)
		  return -1;
	  return selectedMaxRow-selectedMinRow;
  }



 @Override
 public void setFromCross(int ch,int stm, int ts){
	 // ch is port*32 + row, and stm is expected in the stored-plus-one form that the rest of the
	 // class uses.
	 tableStrm[ch/32][ch%32] = stm;
	 tableTS[ch/32][ch%32] = ts;
  }


  @Override
  public void setCasInCross() {
  }

  class Rate_LAN implements ItemListener {
    int ch;

    Rate_LAN(int ch) {
      this.ch = ch;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
      if (inactive)
        return;
      selectedPort = ch;
      // After picking a rate, an occupied slot makes checkForOcupiedPort uncheck the port.
      // connectIFSingle then writes nothing new but still frees the slots beyond the requested
      // rate.
      if (e.getStateChange() == ItemEvent.SELECTED) {
        int rate = rateSelect[ch].getSelectedIndex();
        rateCfg[ch] = rate;
        if (!mode4M[ch]) {
          if (checkForOcupiedPort(selectedPort) ) {
            disconnectIF(ch); // cross buffer cleanup when the requested rate is rejected
          }
          connectIFSingle(ch);
        }
        process(ch,rate+1);
      }
    }
  }
  class BoardRender2 extends JLabel implements TableCellRenderer {

	  Border unselectedBorder=null;
	  Border selectedBorder=null;
	  int col;
	  int port;

	  public BoardRender2(int col, int port){
		  this.col=col;
		  this.port = port;
		  setOpaque(true);
	  }

	  @Override
	  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {


		  // The description cell is shaded when it belongs to this renderer's port and the same
		  // row's channel cell has a value with a non-zero hash code.
		  if (port == column/2 & table.getValueAt(row, col).hashCode() != 0) {
			  setBackground(Color.lightGray);}

		  else {
			  setBackground(Color.white);
		  }
		  setText(value.toString());

		       if (isSelected) {
		           // Both borders are built once on first use and then reused for every cell.
		           if (selectedBorder == null) {
		               selectedBorder = BorderFactory.createMatteBorder(2,2,2,2,
		                                          table.getSelectionBackground());
		           }
		           setBorder(selectedBorder);
		       } else {
		           if (unselectedBorder == null) {
		               unselectedBorder = BorderFactory.createMatteBorder(2,4,2,4,
		                                          table.getBackground());
		           }
		           setBorder(unselectedBorder);
		       }


		  return this;
	  }
  }
  }
