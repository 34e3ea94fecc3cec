/*
 * Builds the Swing panel for a four-port E1 board: per-port controls above a 32-row channel table,
 * plus an alarm table. Each port either carries one whole stream, with connectIFSingle writing all
 * its timeslots into Mux.crossTable, or, under "Couple streams", carries per-channel assignments
 * kept in tableStrm/tableTS that point into the stream pair chosen by selectStreams. applyFunction
 * packs controls and assignments into Mux.cfgMem at cfgBase, and reloadFunction decodes the same
 * bytes, restores the controls and reconnects each port. The listener classes react to user edits.
 * The shared exitActions flag makes them return at once while connectPlesio or the plesiochronous
 * handler change controls in code.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.AnyBoardTableModelListener;
import common.Board4M;
import common.BoardBox;
import common.BoardRender1;
import common.Digital4MBoard;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.NFASconnect;
import common.Rack;
import common.StreamChoice;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;

/**
 * Displays interface for 4Port E1 board
 */
public class E1x4Prt extends Digital4MBoard implements NFASconnect {

 public static final String boardName = "4xE1";
 /**
  * Written as the first configuration byte by applyFunction, and compared with
  * Mux.descriptions.boardId to decide whether stored descriptions belong to this slot.
  */
 public static final int boardId = 0x88;
 public static final int version = 0x0;
 @SuppressWarnings("hiding")
 static final String frameName = "4xE1";

 /**
  * Port whose column was last used; set by the handlers and by showConnection, read by
  * displayStrmsInCrossTable.
  */
 int selectedPort = 0;//port selected in table
 /**
  * Remembers which cross-table layout showConnection last drew: 0 none yet, 1 single stream, 2
  * coupled pair. The view is redrawn only when this changes.
  */
 int dsplvar=0; // for ports of type 4
 /**
  * Values 4..15 come from combo indices 0..11 plus 4, and 16 means "Couple streams". The defaults
  * pick "Stream 5".."Stream 8". The checkStreamBoxes-free paths mask with 0x7f and treat values of
  * 128 and above as coupled.
  */
 int[]selectedStream = {4, 5, 6, 7};//stream index to be attached to each port
  /**
   * True when the port's combo index is above 11, the "Couple streams" entry. It switches every
   * method between per-stream and per-channel handling.
   */
  boolean [] mode4M = new boolean [4];//1 if any of stream channels are assigned to a port
 boolean [] frameOnCfg = {true,true,true,true};//port in framed mode
 boolean [] casOnCfg = {true,true,true,true};//port with CAS (30channels)
 boolean [] rmtCtrlOnCfg = {true,true,true,true};//port with remote control enabled
 boolean[] portOnCfg = new boolean[4];//port On state
 boolean[] plesioCtrlOnCfg = new boolean[4];//port plesiochronous
 int [] lineCodeCfg = new int [4];//0=HDB3 1=AMI
 /**
  * One-based stream number per port and channel, so 0 means unassigned. Only used for coupled
  * ports, and channel 0 is never assigned.
  */
 int [][] tableStrm = new int [4][32];//stream or 0 if not
 /**
  * Timeslot inside the stream named by tableStrm for the same port and channel.
  */
 int [][] tableTS = new int [4][32];//TimeSlot

 JPanel northPane = new JPanel();
 JPanel couplePane = new JPanel();

 JPanel [] e1BankPane = new JPanel[4];
 JPanel [] portframePane = new JPanel[4];
 JPanel [] casrmtPane = new JPanel[4];
 JPanel [] plesioPane = new JPanel[4];
 JPanel [] nfasPane = new JPanel[4];

 JTextField [] portName = new JTextField[4];

 /**
  * One combo per port; its id is the port index, which the selection handler reads back from the
  * event source.
  */
 BoardBox [] selectStreamsSingle = new BoardBox[4];//stream to be divided, if not BoardAction.mode4M

 JCheckBox [] portOn = new JCheckBox[4];//port On or OFF
 JComboBox [] hdb3AMI = new JComboBox [4];//line code; 0=HDB3 1=AMI
 JCheckBox [] frameOn = new JCheckBox[4];//port framed
 JCheckBox [] casOn = new JCheckBox[4];//port with CAS (30channels)
 JCheckBox [] rmtCtrlOn = new JCheckBox[4];//port with remote port control
 JCheckBox [] plesioCtrlOn = new JCheckBox[4];//port in Plesiochronous
 JFormattedTextField[] nfas = new JFormattedTextField[4];//NFAS
 JCheckBox [] nfasCheck = new JCheckBox [4]; // NFAS on

 /**
  * Default renderer of the channel column, saved so a port leaving coupled mode can get it back
  * after GetSelectedRender replaced it.
  */
 TableCellRenderer descrCellRenderer;

 /**
  * Stream wired by the last connectIFSingle, so disconnectIF clears that stream rather than the
  * newly chosen one.
  */
 int[]prevSelectedStream = new int [4];

 /**
  * Handler for the shared couple-streams combo; the per-port handler also calls it directly.
  */
 ActionListener el4xe1_selectStreams_actionAdapter1 = new El4xe1_selectStreams_actionAdapter1();

 ActionListener el4xe1_selectStreams_actionAdapter = new El4xe1_selectStreams_actionAdapter();

 /**
  * Gates the unframed option; reloadFunction derives it from the stored version byte, and
  * applyFunction sets both flags back to true when the stored board does not match.
  */
 boolean ver5 = true;
 /**
  * Gates the plesiochronous option, derived the same way with a higher version threshold.
  */
 boolean ver6 = true;

 /**
  * While true, every listener in this class returns at once, so programmatic control changes do
  * not re-enter the connect logic.
  */
 boolean exitActions =false;

/**
 * Creates interface
 */
 public E1x4Prt() {
  // Five-character mask restricted to 0 and 1 for the NFAS bits; applyFunction later reads the
  // digits as a binary number.
  MaskFormatter nfasFormat = null;

  try {
            nfasFormat = new MaskFormatter("#####");
        }
  catch (ParseException exc) {
  }

  nfasFormat.setValidCharacters("01");
  streamsToAttachBoard(); // places streams combo to selectStreams
  couplePane.add(new JLabel("Couple streams"));
  couplePane.add(selectStreams);
  northPane.setLayout(new BoxLayout(northPane, BoxLayout.Y_AXIS));
  northPane.add(couplePane);
  // Coupled pair index starts at the first pair; processCas and the couple handler later resync it
  // from selectStreams.
  selectedStrm = 0;

  for (int i = 0; i < 4; i++) {
   e1BankPane[i] = new JPanel();
   plesioPane[i] = new JPanel();
   portframePane[i] = new JPanel();
   casrmtPane[i] = new JPanel();
   nfasPane[i] = new JPanel();

   e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));
   portName[i] = new JTextField(8);
   portName[i].addFocusListener(new El4xe1_portName(i));

   e1BankPane[i].add(portName[i]);

   e1BankPane[i].add(Box.createVerticalStrut(0));

   selectStreamsSingle[i] = new BoardBox(i);

   // Item j reads "Stream j+5", while selectedStream is index plus 4, so the label is the
   // one-based form of the zero-based stream index used in the cross table.
   for (int j = 0; j < 12; j++) {
    selectStreamsSingle[i].addItem("Stream " + (j + 5));
   }

   selectStreamsSingle[i].addItem("Couple streams");
   // Subtraction binds before the mask, so the defaults 4..7 select indices 0..3.
   selectStreamsSingle[i].setSelectedIndex(selectedStream[i] - 4 & 0x7f);
   selectStreamsSingle[i].addActionListener(el4xe1_selectStreams_actionAdapter);
   selectStreams.addActionListener(el4xe1_selectStreams_actionAdapter1);

   e1BankPane[i].add(selectStreamsSingle[i]);

   e1BankPane[i].add(Box.createVerticalStrut(0));

   // Starts equal to the selection so the first disconnectIF targets the stream shown.
   prevSelectedStream[i] = selectedStream[i];

   plesioCtrlOn[i] = new JCheckBox("Plesiochronous");
    // Plesiochronous operation is offered only when the mux allows it globally; reloadFunction
    // narrows this further to ports 0 and 1.
    plesioCtrlOn[i].setEnabled(Mux.plesiochronous);
   plesioCtrlOn[i].addActionListener(new Plesiochronus_actionAdapter(i));
   plesioPane[i].add(plesioCtrlOn[i]);

    e1BankPane[i].add(plesioPane[i]);

   portOn[i] = new JCheckBox("Port On");
   portOn[i].addActionListener(new PortOn_actionAdapter(i));
   portframePane[i].add(portOn[i]);

   e1BankPane[i].add(Box.createVerticalStrut(0));

   hdb3AMI[i] = new JComboBox();
   hdb3AMI[i].addItem("HDB3");
   hdb3AMI[i].addItem("AMI");
   hdb3AMI[i].setSelectedIndex(0);

   frameOn[i] = new JCheckBox("Frame");
   frameOn[i].addActionListener(new FrameOn_actionAdapter(i));
    portframePane[i].add(frameOn[i]);
   e1BankPane[i].add(portframePane[i]);

   casOn[i] = new JCheckBox("CAS");
   casOn[i].addActionListener(new CasOn_actionAdapter(i));
    casrmtPane[i].add(casOn[i]);
   rmtCtrlOn[i] = new JCheckBox("Rmt Ctrl");
   rmtCtrlOn[i].addActionListener(new RmtCtrlOn_actionAdapter(i));
   rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
   casrmtPane[i].add(rmtCtrlOn[i]);
    e1BankPane[i].add(casrmtPane[i]);

   e1BankPane[i].add(Box.createVerticalStrut(-5));
   nfas[i] = new JFormattedTextField(nfasFormat);
   // All five NFAS bits set, which applyFunction stores as zero after inverting.
   nfas[i].setValue("11111");
   nfasCheck[i] = new JCheckBox("NFAS");
   nfasPane[i].add(nfas[i]);
   nfasPane[i].add(nfasCheck[i]);
   e1BankPane[i].add(nfasPane[i]);

   northButtonPane.add(e1BankPane[i]);
   northButtonPane.add( new JSeparator(SwingConstants.VERTICAL));
  }

  northPane.add(northButtonPane);
  table.setModel(new E1x4PrtModel(this));
  table.getModel().addTableModelListener(new AnyBoardTableModelListener());

  if (Mux.screenSize.height < 1024) {
   table.setRowHeight(Mux.fontHeight + 2);
   sendButton.setMargin(new Insets(0, 10, 0, 10));
   alarmButton.setMargin(new Insets(0, 10, 0, 10));
   southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }

  tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
  tableContainer.add(table, BorderLayout.CENTER);

  // Even columns hold channel numbers and stay narrow; odd columns hold descriptions. Each port's
  // description column gets a BoardRender1 bound to tableStrm and that port index.
  for (int i = 0; i < 4; i++) {
   table.getColumnModel().getColumn(i*2).setPreferredWidth(25);
   table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
   table.getColumnModel().getColumn(colDescription + i *2).setCellRenderer(new BoardRender1(tableStrm, i));
  }

  // Kept for restoring the channel column renderer when a port returns to single-stream mode.
  descrCellRenderer =table.getColumnModel().getColumn(colChan).getCellRenderer();
  setMouseListener();
  setSelection();
  setLayout(new BorderLayout());
  add(northPane, BorderLayout.NORTH);
  add(tableContainer, BorderLayout.CENTER);
  add(southButtonPane, BorderLayout.SOUTH);

   // addDescriptions stores port names at indices 128..131, so only those entries go to the name
   // fields; the table model takes indices below 128.
   if (Mux.descriptions.boardId[slotNum-1] ==boardId) {///set stored names in portNames
    for (int i =0; i < Mux.descriptions.list[slotNum-1].size(); i++) {
     int j = Mux.descriptions.getIndex(slotNum-1,i);
     if (j > 127 & j < 132)
      portName[j-128].setText(Mux.descriptions.getName(slotNum-1,i));
    }
   }
   setComponentsListener(this.getComponents());
 }

void disconnectIF(int i) {
 // Values above 15 mean the previous selection was a coupled pair, which is handled per channel
 // and not cleared here.
 if (prevSelectedStream[i]>15) return;
 rmtCtrlOn[i].setSelected(false);
 for (int j = 0; j < 32; j++) {
  // Nothing was written for a port that was off, so nothing is cleared.
  if (portOnCfg[i]) {
   Mux.crossTable.rmtCtrl[prevSelectedStream[i]] = 0;
   Mux.crossTable.clearIFdescription(prevSelectedStream[i], j);
   Mux.crossTable.slots[prevSelectedStream[i]][j] = 0;
   Mux.crossTable.chans[prevSelectedStream[i]][j] = 0;
  }
 }
}

/**
 * Copies the port's controls into the cfg arrays and maps all 32 timeslots of the chosen stream to
 * this board. For example, slot 3, port 1, timeslot 5 gives slots=3 and chans=37, the board
 * channel i*32+j. Timeslot 16 is left free under CAS and timeslot 0 when framed. It ends by
 * recording prevSelectedStream and refreshing descriptions.
 */
public void connectIFSingle(int i) {
 plesioCtrlOnCfg[i]=plesioCtrlOn[i].isSelected();
  frameOnCfg[i] = frameOn[i].isSelected();
  casOnCfg[i] = casOn[i].isSelected();
  portOnCfg[i] = portOn[i].isSelected();
  lineCodeCfg[i] = hdb3AMI[i].getSelectedIndex();
  // Keeps a coupled marker value of 128 or above instead of overwriting it from the combo.
  if (selectedStream[i]<128) {//128 is for stream coupled with another
   selectedStream[i] = selectStreamsSingle[i].getSelectedIndex() + 4;

  }

  int selStrm = selectedStream[i] & 0x7f;
  // CAS is set on the stream even when the port is off; the slot mapping below is written only for
  // an enabled port.
  Mux.crossTable.cas[selStrm] = casOnCfg[i];
  for (int j = 0; j < 32; j++) {
   if (portOnCfg[i]) {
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

 /**
  * Coupled ports are always framed. Each assigned channel 1..31 writes this board and channel
  * j+i*32 into the stored stream (converted to zero-based) at its stored timeslot. Unassigned
  * channels are skipped and nothing is cleared.
  */
 @Override
 public void connectIF(int i) {
  frameOnCfg[i] = true;
  frameOn[i].setSelected(true);
  rmtCtrlOnCfg[i] = rmtCtrlOn[i].isSelected();
  casOnCfg[i] = casOn[i].isSelected();
  portOnCfg[i] = portOn[i].isSelected();
  lineCodeCfg[i] = hdb3AMI[i].getSelectedIndex();
  for (int j = 1; j < 32; j++) {
   int strm = tableStrm[i][j];
   int ts = tableTS[i][j];
   if (strm == 0) continue;
   Mux.crossTable.cas[strm - 1] = casOnCfg[i];
   Mux.crossTable.frame[strm - 1] = frameOnCfg[i];
   Mux.crossTable.slots[strm - 1][ts] = slotNum;
   Mux.crossTable.chans[strm - 1][ts] = j + i * 32;
  }
 }

  /**
   * Returns true, shows a message and unchecks the port when any timeslot of the selected stream
   * (from 1 if framed) is held by something other than this board's own channel i*32+j. An
   * unchecked port never counts as occupied.
   */
  boolean checkForOcupiedPort(int i) {
   if (portOn[i].isSelected()) {
    for (int j = frameOnCfg[i]?1:0; j < 32; j++) {
     boolean sameCh = Mux.crossTable.slots[selectedStream[i]][j] == slotNum
       && Mux.crossTable.chans[selectedStream[i]][j] == i * 32 + j;
     if (Mux.crossTable.slots[selectedStream[i]][j] != 0 && !sameCh) {
      // The stream is shown one-based, matching the "Stream n" labels.
      JOptionPane.showMessageDialog(this, "Stream " + (selectedStream[i] + 1) +
        " is already occupied");
      portOn[i].setSelected(false);
      return true;
     }
    }
    return false;
   }
   else
    return false;
  }

 @Override
 public String toString() {
  return frameName;
 }

 @Override
 public String getFrameName() {
  // The byte at 2081+(slotNum-1)*128 is the same version byte reloadFunction uses for ver5 and
  // ver6; 0 omits the version text.
  String st = Mux.cfgMem[2081 + (slotNum - 1) * 128] == 0 ? "4 Ports E1 in" :
    "4 Ports E1 (ver. " + Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128]) + ") in ";
  return st;
 }

 @Override
 public String getBoardName() {
  return boardName;
 }

 @Override
 public ImageIcon getIcon() {
  return new ImageIcon("resources/" + "E1x4Prt" + ".jpg");
 }


 /**
  * The channel index is port*32+timeslot. A description starting with a backquote is an automatic
  * marker such as "`CAS", so it is replaced by the timeslot. For example, slot 4, ch 70, no port
  * name and no user text gives "E1-S4-P3-TS6".
  */
 @Override
 public String getIFDescription(int ch) {
  int port = ch / 32;
  int chan = ch % 32;
  String st = "E1-";
  st += "S" + Integer.toString(slotNum);
  if (portName[port].getText().length() > 0) {
   st += "-" + portName[port].getText();
  }
  else {
   st += "-" + "P" + Integer.toString(port + 1);
  }
  String str = table.getValueAt(chan, port*2+1).toString();

   if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
    st += "-" + str;
   }
  else {
   st+= "-TS" + Integer.toString(chan);
     }

  return st;
 }

 @Override
 public void changeSelection(int row) {
  // Maps a board channel back to its table cell: row ch%32, description column ch/32*2+1.
  table.changeSelection(row%32, row/32*2+1, false, false);
 }

 @Override
 public void clearConnections() {
  // Coupled ports clear each assigned channel's timeslot and timeslot 0 of its stream, then empty
  // the port's tables. Single-stream ports clear their whole stream from timeslot 1 when framed,
  // otherwise from 0.
  for (int i = 0; i < 4; i++) {//each port
   if (mode4M[i]) {
    for(int j = 1; j < 32;j++) {
     int stm = tableStrm[i][j] -1;
     int ts = tableTS[i][j];
     if (stm>0) {
      Mux.crossTable.clearIFdescription(stm, ts);
      Mux.crossTable.slots[stm][ts] = 0;
      Mux.crossTable.chans[stm][ts] = 0;
      Mux.crossTable.slots[stm][0] = 0;
      Mux.crossTable.chans[stm][0] = 0;
      tableStrm[i][j] = 0;
      tableTS[i][j] = 0;
     }

    }
    // Ports 0 and 2 use the first stream of the coupled pair and ports 1 and 3 the second, the
    // same choice applyFunction makes.
    int h = selectStreams.getSelectedIndex()*2+4+i%2;
    if (rmtCtrlOn[i].isSelected())
    Mux.crossTable.rmtCtrl[h] = 0;
   }
   else {
   rmtCtrlOn[i].setSelected(false);
   Mux.crossTable.rmtCtrl[selectedStream[i]] = 0;
   for (int j = frameOnCfg[i]?1:0; j < 32; j++) {
    Mux.crossTable.clearIFdescription(selectedStream[i], j);
    Mux.crossTable.slots[selectedStream[i]][j] = 0;
    Mux.crossTable.chans[selectedStream[i]][j] = 0;
   }
   if(!frameOnCfg[i]){
    Mux.crossTable.clearIFdescription(selectedStream[i], 0);
    Mux.crossTable.slots[selectedStream[i]][0] = 0;
    Mux.crossTable.chans[selectedStream[i]][0] = 0;
   }

  }
 }
 Mux.crossTable.updateIFDescriptions();
}

 @Override
 public int getIfBoardChannel(int i) {
  // Offset from the first selected row inside the selected port; for example, column 5, first row
  // 3 and i 1 give 1+3+64=68.
  return i + selectedMinRow + (selectedCol / 2) * 32;
 }

 @Override
 public void displayStrmsInCrossTable() {
  // A single-stream port shows its own stream in cross-table half selectedPort%2; a coupled port
  // falls back to the superclass pair view.
  if (selectStreamsSingle[selectedPort].getSelectedIndex() + 4 < 16)
   Mux.crossTable.displayStream(selectedPort % 2, selectedStream[selectedPort]);
  else
   super.displayStrmsInCrossTable();
 }

 /**
  * Lets handlers draw the coupled pair view without this class's single-stream override.
  */
 public void displayStrmsInCrossTableSuper() {
  super.displayStrmsInCrossTable();
 }

 @Override
 public void showConnection() {
  // Acts only while the table has focus, so selection changes made in code elsewhere do not redraw
  // the cross table.
  if (table.isFocusOwner()) {
  Mux.crossTable.clearSel(0);
  Mux.crossTable.clearSel(1);
  selectedPort = selectedCol / 2;
  // Re-derives the stream from the combo, so a value of 16 selects the coupled branch below.
  selectedStream[selectedPort] = selectStreamsSingle[selectedPort].getSelectedIndex() + 4;
  if (selectedStream[selectedPort] < 16) {
   if (dsplvar != 1) {
    displayStrmsInCrossTable();
    dsplvar = 1;
   }
   Mux.crossTable.displayStream(selectedPort % 2, selectedStream[selectedPort]);
   if (portOn[selectedPort].isSelected())
    Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
  }

  else  {
   if (dsplvar != 2) {
    displayStrmsInCrossTableSuper();
    dsplvar = 2;
   }
   Rack.slotWhereMadeSelection = slotNum;
   if (selectedCol % 2 == colChan) {
    int stm = tableStrm[selectedPort][selectedMinRow];
            if (stm != 0) {
     int ts = tableTS[selectedPort][selectedMinRow];
               // Stored stream numbers are one-based and a pair starts at an even zero-based
               // index, so odd numbers land in half 0 and even ones in half 1; stream 6 gives
               // (0)^1=1.
               int tabl = (stm % 2) ^ 1;
     Mux.crossTable.displayStream(tabl, stm - 1);
     Mux.crossTable.showConnectionFromIF(tabl, ts);
    }
   }
  }
 }
 }

 @Override
 public void applyFunction (int fromSlot, boolean fromButton) {
  if (!boardMatch) {
   ver5 = true;
   ver6 = true;
  }
  // Clears this slot's configuration area first, so every byte not written below keeps its cleared
  // value.
  clearMuxCfg(fromSlot);///call superclass method
  Mux.cfgMem[cfgBase] = (byte) boardId;
  Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();
  Mux.cfgMem[cfgBase + 2] = 0; //clocksource

  Mux.cfgMem[cfgBase + 34] = 0x7c; //Port config

  Mux.cfgMem[cfgBase + 38] = 4;//FrThr
  Mux.cfgMem[cfgBase + 39] = 4;//NoAIS
  Mux.cfgMem[cfgBase + 40] = 2;//NoAlm
 Mux.cfgMem[cfgBase + 41] = (byte) 0x55;//CRCTHR
  Mux.cfgMem[cfgBase + 42] = 0x2a;//FraTHR
  Mux.cfgMem[cfgBase + 43] = (byte) 0x7;//DigMute + ClockPriority

  // 64 bytes from cfgBase+64 are the coupled timeslot map, 32 per stream of the pair; the map is
  // rebuilt from scratch on every apply.
  for (int i = 0; i < (32*2); i++)//clear timeslots
   Mux.cfgMem[cfgBase + 64 + i] = 0;
  boolean flag = false;

  for (int i = 0; i < 4; i++) {//time slots

   // Framing is forced unless the mux allows unframed mode and the board is version 5 or later.
   if (!Mux.unframeMode | !ver5) {
    frameOn[i].setSelected(true);
    frameOnCfg[i] = true;
   }//!fr
   // Plesiochronous mode stays only on ports 0 and 1, with mux support and version 6 or later.
   if(!Mux.plesiochronous | !ver6 | i>1) {
    plesioCtrlOn[i].setSelected(false);
    plesioCtrlOnCfg[i]= false;
   }
   // Bits are only ever added to Rack.plesioPorts here, never removed.
   Rack.plesioPorts[i]|=plesioCtrlOn[i].isSelected();
   // The low nibble holds the stream minus 2 (stream 5 gives 3, coupled value 16 gives 14), with
   // 0x10 for remote control; reloadFunction adds 2 back.
   Mux.cfgMem[cfgBase + 53 + i * 2] = (byte) ((selectedStream[i] - 2) | (rmtCtrlOn[i].isSelected()?0x10:0));
   // Flag byte: bit 0 line code, bit 1 unframed, bit 2 port on, bit 3 CAS, bit 4 plesiochronous.
   // reloadFunction decodes the same bits.
   Mux.cfgMem[cfgBase + 54 + i * 2] = (byte) ( (byte) hdb3AMI[i].getSelectedIndex() |
                                     (frameOn[i].isSelected() ? 0 : 2) | (portOn[i].isSelected()?4:0)|
                                      (casOn[i].isSelected() ? 8 : 0) |
                                     (plesioCtrlOn[i].isSelected() ? 16 : 0));

   int nfasValue = 0;
   // Reads the mask digits most significant first; "10110" becomes 22.
   String st = nfas[i].getValue().toString();
   for (int j = 0; j < st.length(); j++) {
    String digit = st.substring(j, j + 1);
    int bit = Integer.parseInt(digit);
    nfasValue <<= 1;
    nfasValue |= bit;
   }
   int setStrm = selectedStream[i];
   // Coupled ports use their stream of the pair, with the same parity rule clearConnections uses.
   if(setStrm>0xf) setStrm = selectStreams.getSelectedIndex()*2+4+i%2;

   if(portOn[i].isSelected() & rmtCtrlOn[i].isSelected()) {
    // The five bits are stored inverted, so "11111" is saved as 0.
    Mux.cfgMem[setStrm + 3928] = (byte)(nfasValue ^ 0x1f);

    // One bit per stream across bytes 3952 and 3953. A checked NFAS box clears the bit and an
    // unchecked one sets it; for stream 9 the mask 0x200 touches only bit 1 of byte 3953.
    int k = 1 << setStrm;
    if (nfasCheck[i] .isSelected()) {
     k = k ^ 0xffff;
     Mux.cfgMem[3952] &= k;
     Mux.cfgMem[3953] &= (k >> 8);
    }
    else {
     Mux.cfgMem[3952] |= k;
     Mux.cfgMem[3953] |= (k >> 8);
    }
   }

   if (mode4M[i]) {
  flag = true;
    for (int ch = 1; ch < 32; ch++) {
     int s = tableStrm[i][ch];
     int t = tableTS[i][ch];
     // Timeslot 0 is never mapped, and an unassigned channel has timeslot 0, so both are skipped.
     if (t == 0) continue;

     // Odd one-based streams, the first of the pair, use the first 32 bytes and even ones the next
     // 32. Port 1, channel 3 on stream 6, timeslot 10 gives index 42 and value 35.
     int ts = t % 32 + ((s ^ 1) & 1) * 32;
     Mux.cfgMem[cfgBase + 64 + ts] = (byte) (ch + 32 * i);
    }
}
  }
  // Byte 48 holds the pair index only when some port is coupled; 6 otherwise, which reloadFunction
  // reads back as pair 0.
  if (flag)
  Mux.cfgMem[cfgBase + 48] = (byte)selectStreams.getSelectedIndex();
  else Mux.cfgMem[cfgBase + 48] = 6;
  Mux.cfgMem[cfgBase + 44] = 0;//nothing else
 }

 @Override
 public boolean reloadFunction() {
   // A board that does not match the stored one is treated as new enough; otherwise the version
   // byte must exceed 4 (ver5) or 5 (ver6).
   ver5 =! boardMatch | Mux.cfgMem[2081+(slotNum-1)*128] > 4;//version >= 5
   ver6 =! boardMatch | Mux.cfgMem[2081+(slotNum-1)*128] > 5;//version >= 6
  for (int i = 0; i < 4; i++) {
   for (int j = 0; j < 32; j++) {
    tableStrm[i][j] = 0;
    tableTS[i][j] = 0;
   }//j
  }//i

 int crossstrm = Mux.cfgMem[cfgBase + 48];
 if (crossstrm == 6) crossstrm = 0;
 crossstrm = oldBoardActions((byte)crossstrm);

 selectedStrm = crossstrm;
 selectStreams.setSelectedIndex(crossstrm);

  // Reverses applyFunction's map: value>>5 is the port, value&31 the channel, and index bit 5
  // picks the stream of the pair. Index 42 with value 35 and pair 0 gives port 1, channel 3,
  // stream 6, timeslot 10.
  for (int ts = 0; ts < 64; ts++) {
   if (Mux.cfgMem[cfgBase + 64 + ts] == 0) continue;
   int prt = Mux.cfgMem[cfgBase + 64 + ts] >> 5;//port
   int ch = Mux.cfgMem[cfgBase + 64 + ts] & 31;//channel of port
   tableStrm[prt][ch] = (ts >> 5) + crossstrm * 2 + 5;//stream;
   tableTS[prt][ch] = ts & 31;//timeslot of stream
  }
///obtain time slots from cfg
  for (int i = 0; i < 4; i++) {//for all ports
   rmtCtrlOnCfg[i] = (Mux.cfgMem[cfgBase + 53 + i * 2] & 0x10) != 0;
   casOnCfg[i] = (Mux.cfgMem[cfgBase + 54 + i * 2] & 8) != 0;
   lineCodeCfg[i] = Mux.cfgMem[cfgBase + 54 + i * 2] & 1;
   portOnCfg[i] = (Mux.cfgMem[cfgBase + 54 + i * 2] & 4) != 0;
   // A port counts as unframed only when unframed mode is available and bit 1 is set; otherwise it
   // is treated as framed.
   frameOnCfg[i] = !ver5 | !Mux.unframeMode | (Mux.cfgMem[cfgBase + 54 + i * 2] & 2) == 0;
   plesioCtrlOnCfg[i] = ver6 & Mux.plesiochronous & (Mux.cfgMem[cfgBase + 54 + i * 2] & 16) !=0 ;
   rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
   casOn[i].setSelected(casOnCfg[i]);
   hdb3AMI[i].setSelectedIndex(lineCodeCfg[i]);
   portOn[i].setSelected(portOnCfg[i]);
   frameOn[i].setSelected(frameOnCfg[i]);
    frameOn[i].setEnabled(Mux.unframeMode & ver5);
   plesioCtrlOn[i].setSelected(plesioCtrlOnCfg[i]);
   plesioCtrlOn[i].setEnabled(Mux.plesiochronous & ver6 & i<2);
   // Undoes applyFunction's minus 2. Stored nibbles below 2 would give a stream under 4, so the
   // stream is raised to the first selectable one.
   selectedStream[i] =  (Mux.B2I(Mux.cfgMem[cfgBase + 53 + i * 2])  & 0xf) + 2;
   if(selectedStream[i]<4) selectedStream[i] = 4;
   // Stream 16, the coupled marker, is the only value above 15 that a nibble plus 2 can produce.
   mode4M[i]= selectedStream[i]-4>11;
   prevSelectedStream[i] = selectedStream[i];
   selectStreamsSingle[i].setSelectedIndex(selectedStream[i] - 4);
   rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
   String st = "11111";
   // Remote control is registered in the cross table before NFAS is restored, and only for a port
   // that is both on and remote-controlled.
   if (portOn[i].isSelected() & rmtCtrlOn[i].isSelected()) {
    if(this.mode4M[i])
         processRmtCtrl(i);
        else
    Mux.crossTable.rmtCtrl[selectedStream[i]] = slotNum*16+i;
    int setStrm = selectedStream[i];
    if(setStrm>0xf) setStrm = selectStreams.getSelectedIndex()*2+4+i%2;

    // Masks to five bits and re-inverts. A stored 0 gives "11111", and a stored 28 gives "11",
    // padded below to "00011".
    st = Integer.toBinaryString(Mux.cfgMem[setStrm + 3928] & 0x1f ^ 0x1f);
   if (st.length() < 5) {
     String ss = "00000".substring(st.length());
    st = ss.concat(st);
   }

   // Rebuilds the 16-bit stream mask; a cleared bit for this stream means NFAS was checked.
   int k = Mux.B2I(Mux.cfgMem[3952]) + 256 * Mux.B2I(Mux.cfgMem[3953]);
   k = k >> setStrm;
   nfasCheck[i].setSelected( (k & 1) == 0);
  }
  else {
   nfasCheck[i].setSelected(false);//NFAS
  }

  nfas[i].setValue(st);

   nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
   nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
   if (casOnCfg[i]) table.setValueAt("`CAS", 16, colDescription + i * 2);
  if (frameOn[i].isSelected()) table.setValueAt("`FAS/NFAS", 0, colDescription + i * 2);
   // Reconnects through the path matching the decoded mode; plesiochronous ports take precedence
   // over the single-stream path.
   if (this.mode4M[i])
    connectIF(i);
   else if(plesioCtrlOnCfg[i])
    connectPlesio(i);
   else
    connectIFSingle(i);
   // CAS is meaningful only on a framed port, so it is disabled otherwise.
   casOn[i].setEnabled(frameOn[i].isSelected());
   Rack.plesioPorts[i]|=plesioCtrlOnCfg[i];
  }
  return true;
 }

 @Override
 public void alarmInit() {
  // Four port columns plus a description column; the row order of the model matches the row
  // indices used by processAlarms.
  alarmTable.setModel(new AlarmE1x4PrtModel());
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
  // Rows 10 and 11 are not cleared because the loop below always rewrites them.
  for (int i = 0; i < 4; i++) {
   for (int j = 0; j < 10; j++) {
    alarmTable.setValueAt("", j, i);
   }
  }

  for (int i = 0; i < 4; i++) {
   // Each slot owns 64 alarm bytes and each port 16 of them; byte 0 holds the status bits tested
   // below.
   int base = (slotNum - 1) * 64 + i * 16;
   if (portOn[i].isSelected()) {
    // Loss of signal hides all other results. AIS suppresses frame checks, and a missing frame
    // suppresses multiframe and CRC results.
    if ((Mux.alarmMem[base] & 1) != 0) {
     alarmTable.setValueAt("!", 0, i);
    } else {
     alarmTable.setValueAt( Mux.B2I(Mux.alarmMem[base + 2]), 7, i);//E1 CodeErr
     // Slips are not shown for a plesiochronous port.
     if (!plesioCtrlOn[i].isSelected())
      alarmTable.setValueAt( Mux.B2I(Mux.alarmMem[base + 1]), 6, i);//E1 Slips
     if ( (Mux.alarmMem[base] & 2) != 0) {
  alarmTable.setValueAt("?", 1, i);
     } else {
      if (frameOn[i].isSelected()) {
      if ( (Mux.alarmMem[base] & 4) != 0) {
     alarmTable.setValueAt("!", 2, i);
      }
    else {
    if( (Mux.alarmMem[base] & 0x40) !=0)
     alarmTable.setValueAt("No MFAS", 8, i);
    else {
     // Counters are two bytes, low byte first; bytes 0x10 and 0x02 give 528.
     alarmTable.setValueAt( ( Mux.B2I(Mux.alarmMem[base + 3]) +
      256 * Mux.B2I(Mux.alarmMem[base + 4])), 8, i);//E1 CRC Err
     alarmTable.setValueAt( ( Mux.B2I(Mux.alarmMem[base + 11]) +
     256 * Mux.B2I(Mux.alarmMem[base + 12])), 9, i);//E1 CRC RemErr
    }// !NoMFAS
    if ( (Mux.alarmMem[base] & 8) != 0) {
     alarmTable.setValueAt("?", 3, i);
    }
    if (casOn[i].isSelected()) {
     if ( (Mux.alarmMem[base] & 0x10) != 0) {
      alarmTable.setValueAt("!", 4, i);
     } else {
      // The remote multiframe alarm is shown only when no remote alarm indication is set.
      if ( (Mux.alarmMem[base] & 0x20) != 0 &&
          (Mux.alarmMem[base] & 8) == 0) {
       alarmTable.setValueAt("?", 5, i);
      }
     }
    }
   } //!FA
     }//fr
    }
    }//!LOS
   }//pon
   else {
    alarmTable.setValueAt("Off", 0, i);
   }
   // Both values are written even for a port that is off.
   alarmTable.setValueAt( Mux.B2I(Mux.alarmMem[base + 14]), 10, i);
   alarmTable.setValueAt( Mux.B2I(Mux.alarmMem[base + 15]), 11, i);
  }//i
 }

 @Override
 public void addDescriptions() {
  Mux.descriptions.boardId[slotNum-1] =boardId;
  // Description columns 1, 3, 5 and 7 become indices i, i+32, i+64 and i+96, the layout the table
  // model reads back.
  for (int i =0; i <32; i++) {
   String st = table.getValueAt(i,1).toString().trim();
   if (st.length() >0)
    Mux.descriptions.add(slotNum-1, i,st);

   st = table.getValueAt(i,3).toString().trim();
   if (st.length() >0)
    Mux.descriptions.add(slotNum-1, i+32,st);

   st = table.getValueAt(i,5).toString().trim();
   if (st.length() >0)
    Mux.descriptions.add(slotNum-1, i+64,st);

   st = table.getValueAt(i,7).toString().trim();
   if (st.length() >0)
    Mux.descriptions.add(slotNum-1, i+96,st);
  }
  for (int i =0; i <4; i++) {
   String st = portName[i].getText().trim();
   if (st.length() >0)
    Mux.descriptions.add(slotNum-1, i+128,st);
  }
 }

 @Override
 public void maybeShowPopup(MouseEvent e) {
  if (e.isPopupTrigger()) {
   // Channel columns of coupled ports offer connecting, and description columns offer filling;
   // single-stream channel columns get no popup.
   if (selectedCol % 2 == colChan & mode4M[selectedCol/2])
    popupConnect.show(e.getComponent(), e.getX(), e.getY());
   else if(selectedCol % 2 == 1)
    popupFill.show(e.getComponent(), e.getX(), e.getY());
  }
 }

 @Override
 public void fillSelected() {
  // Copies the first selected description down the selected rows of the same column; channel
  // columns are left alone.
  if (selectedCol % 2 == 1) {
   Object o = table.getValueAt(selectedMinRow, selectedCol);
   for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
    table.setValueAt(o, i, selectedCol);
   }
  }
 }


 @Override
 public int getBoardId(){
  return boardId;
 }

 @Override
 public IntStringClass[] getSync() {
  int p =0;
  for (int i = 0; i < 4; i++) if(portOn[i].isSelected()) p++;
  // Returns null, not an empty array, when no port is on.
  if (p==0) return null;
   IntStringClass[] sb = new IntStringClass[p];
   p = 0;
  for (int i = 0; i < 4; i++) if(portOn[i].isSelected()) {
   // Encodes slot and one-based port; slot 3, port index 1 gives 256*50+24=12824.
   int prt = 256 * (slotNum * 16 + (i + 1)) + 24;
   sb[p] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
   p++;
  }
  return sb;
 }

  @Override
  public IntStringClass[] getAlarmTypes() {
   IntStringClass[] sb = new IntStringClass[4];
  for (int i = 0; i < 4; i++) {
   // Each slot spans 16 alarm-type codes, the first four being its ports.
   int prt = (slotNum - 1) * 16 + i;
   sb[i]=new IntStringClass(prt,"Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i+1));
  }
  return sb;
  }

 @Override
  public void setCasInCross() {
  // Index 0 and 1 stand for the first and second stream of the coupled pair.
  boolean[] needed = new boolean[2];
  for (int i = 0; i < 4; i++) {
   if (mode4M[i]) {
    needed = isCASneeded(i, casOn[i].isSelected(), needed);
   }
  }
  for (int i = 0; i < 4; i++) {
   // Single-stream ports mark CAS directly on their own stream.
   if (!mode4M[i]&casOn[i].isSelected())
    Mux.crossTable.cas[selectedStream[i]&0x7f]=true;
  }
  for (int i = 0; i < 2; i++) {
   if (needed[i])
    Mux.crossTable.cas[selectedStrm * 2 + 4 + i] = true;
  }
 }

 @Override
 public void changeDescription(int ch, String des) {
  // Overwrites only empty cells or automatic backquote markers, so user text stays.
  String str = table.getValueAt(ch%32, ch/32*2+1).toString().trim();
   if(str.length()==0 || str.substring(0, 1).equalsIgnoreCase("`")){
    table.setValueAt(des, ch%32, ch/32*2+1);
  }
 }


   @Override
  public void trackDescriptions() {
    for (int i=0; i<4; i++) {
     if (!mode4M[i]) {
      // Combo index plus 5 is the one-based stream, so strm-1 is the zero-based index; timeslot 0
      // is skipped for framed ports.
      int strm = selectStreamsSingle[i].getSelectedIndex() + 5 ;
      for (int j=frameOnCfg[i]?1:0; j<32; j++)
       Mux.crossTable.putIFdescription(strm-1,j);
     }
     else {
      boolean f= false;
      for (int j=1; j<32; j++) {
       int strm = tableStrm[i][j];
       int ts = tableTS[i][j];
       if (strm != 0) {
        f= true;
        Mux.crossTable.putIFdescription(strm-1,ts);
       }
      }
      // Once any channel is assigned, both stream combos are locked; checkStreamBoxes unlocks them
      // when the assignments are gone.
      if (f) {
       selectStreams.setEnabled(false);
       selectStreamsSingle[i].setEnabled(false);
      }
      processCas();
     }
    }
   }

  @Override
  public StreamChoice[] getNFASstreams() {
   // Always four entries, null for ports without an NFAS stream. Single-stream ports qualify when
   // on, coupled ports when remote-controlled, using the one-based stream of the pair.
   StreamChoice[] sb = new StreamChoice[4];
   for (int i = 0; i < 4; i++) {
    if (!mode4M[i]) {
     if (portOn[i].isSelected()) {
      int strm = selectStreamsSingle[i].getSelectedIndex() + 5;
      sb[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
     }
     else
      sb[i] = null;
    }
    else if (rmtCtrlOn[i].isSelected()) {
     int strm = selectStreams.getSelectedIndex() * 2 + 5 + i % 2;
     sb[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
    }
    else
     sb[i] = null;
   }
   return sb;
  }

  @Override
  public String[] getIFParams(int ch) {
   // Holds the one-based port, the timeslot, the port name, and the user description, which is
   // empty when the cell holds a backquote marker.
   String[] param = new String[4];
   param[0] = Integer.toString(ch / 32 + 1);
   param[1] = Integer.toString(ch % 32);
   param[2] = portName[ch / 32].getText();
   param[3] = "";
   String str = table.getValueAt(ch % 32, ch / 32 * 2 + 1).toString();
   if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))
    param[3] = str;
   return param;
  }

  class El4xe1_selectStreams_actionAdapter implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent e) {
    if(exitActions) return;
    BoardBox boardBox = (BoardBox)e.getSource();//selectStreams[id]
    selectedPort = boardBox.getId();
    // Index 12, "Couple streams", switches the port to coupled mode; any stream it carried before
    // is released first.
    mode4M[selectedPort] = boardBox.getSelectedIndex()>11;
    disconnectIF(selectedPort);
    if (mode4M[selectedPort]==false) {
     frameOn[selectedPort].setEnabled(true);
     // Resets the channel 0 cell and restores the plain renderer when leaving coupled mode.
     table.setValueAt("0", 0, colChan+selectedPort*2);
     table.getColumnModel().getColumn(colChan + selectedPort * 2).setCellRenderer(
      descrCellRenderer);
     selectedStream[selectedPort] = boardBox.getSelectedIndex() + 4;
     // Wiring happens only when the new stream is free; otherwise the port is left unchecked.
     if(!checkForOcupiedPort(selectedPort))
      connectIFSingle(selectedPort);
     Mux.crossTable.updateIFDescriptions();
     displayStrmsInCrossTable();
    }
    else {
     table.getColumnModel().getColumn(colChan + selectedPort * 2).setCellRenderer(
      new GetSelectedRender());
     // Entering coupled mode reuses the couple-streams logic to force framing and set up the
     // markers.
     el4xe1_selectStreams_actionAdapter1.actionPerformed(new
      ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
    }
   }
  }

  /**
   * Couple streams changed
   *
   */
 class El4xe1_selectStreams_actionAdapter1
  implements ActionListener {
  El4xe1_selectStreams_actionAdapter1() {
  }

  @Override
  public void actionPerformed(ActionEvent e) {
   if(exitActions) return;
   // When the pair changes, coupled ports drop CAS and re-register remote control against the new
   // pair.
   if (selectedStrm != selectStreams.getSelectedIndex()) {
    for (int i=0; i<4; i++) {
     if (mode4M[i]) {
      casOn[i].setSelected(false);
      processRmtCtrl(i);
     }
    }
   }

   selectedStrm = selectStreams.getSelectedIndex();
   processCas();
   displayStrmsInCrossTableSuper();
   for (int i = 0; i < 4; i++) {
    if (mode4M[i]) {

     // Coupled ports are always framed, so the frame box is locked on.
     frameOnCfg[i] = true;
     frameOn[i].setSelected(true);
     frameOn[i].setEnabled(false);
     casOn[i].setEnabled(true);
     table.setValueAt("q", 0, colChan + i * 2);
     if (casOn[i].isSelected()) {
      table.setValueAt("`CAS", 16, colDescription + i * 2);
     } else {
      table.setValueAt("", 16, colDescription + i * 2);
     }
    }
   }

  }

 }

   class PortOn_actionAdapter implements java.awt.event.ActionListener {
     private int i;
     PortOn_actionAdapter(int _i) {i=_i;}
    public void actionPerformed(ActionEvent e) {
     if (exitActions) return;
     // For coupled ports, switching off releases remote control and CAS, then CAS needs are
     // recomputed.
     if(mode4M[i]) {
      if (!portOn[i].isSelected()) {
       rmtCtrlOn[i].setSelected(false);
       casOn[i].setSelected(false);
       processRmtCtrl(i);
      }
      processCas();
     }
     else {
      if (portOn[i].isSelected()) {
      selectedPort = i;
      selectedStream[selectedPort] = selectStreamsSingle[selectedPort].
        getSelectedIndex() + 4;
      // Returns early when occupied, skipping the description update and redraw below.
      if(checkForOcupiedPort(selectedPort))
       return;
      connectIFSingle(selectedPort);
      }
     else {
      disconnectIF(i);
     }
    }
    Mux.crossTable.updateIFDescriptions();
     if( mode4M[i])
      displayStrmsInCrossTableSuper();
     else
      displayStrmsInCrossTable();

  }
   }

  class RmtCtrlOn_actionAdapter implements java.awt.event.ActionListener {
    private int i;
    RmtCtrlOn_actionAdapter(int _i) {i=_i;}
   public void actionPerformed(ActionEvent e) {
    if (exitActions) return;
    if(mode4M[i])
     processRmtCtrl(i);
    else {
    nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
    nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
    if (rmtCtrlOn[i].isSelected()) {
     // The owner code is slot*16+port, so slot 2, port index 2 gives 34.
     Mux.crossTable.rmtCtrl[selectedStream[i]] = slotNum*16+i;
    }
    else {
     Mux.crossTable.rmtCtrl[selectedStream[i]] = 0;
    }
   }
  }
  }

  class FrameOn_actionAdapter implements java.awt.event.ActionListener {
    private int i;
    FrameOn_actionAdapter(int _i) {i=_i;}
   public void actionPerformed(ActionEvent e) {
    if(exitActions) return;
   selectedPort = i;
   // Framing changes only take effect on an enabled port; unframing clears CAS and rewires the
   // stream.
   if (portOn[i].isSelected()) {
    frameOnCfg[i] = frameOn[i].isSelected();
 if (!frameOn[i].isSelected()) {
    casOnCfg[i] = false;
    casOn[i].setSelected(casOnCfg[i]);
   }
   casOn[i].setEnabled(frameOn[i].isSelected());
    connectIFSingle(selectedPort);

    if (frameOn[i].isSelected()) table.setValueAt("`FAS/NFAS", 0,
     colDescription + i * 2);
    else table.setValueAt("", 0, colDescription + i * 2);
    Mux.crossTable.updateIFDescriptions();
   }
  }
  }

  class CasOn_actionAdapter
   implements java.awt.event.ActionListener {
    private int i;

CasOn_actionAdapter(int _i) {i=_i;}

   public void actionPerformed(ActionEvent e) {
    if (exitActions) return;
   if(mode4M[i]) {
    processCas();
    if (casOn[i].isSelected()) {
     table.setValueAt("`CAS", 16, colDescription + i * 2);
    } else {
     table.setValueAt("", 16, colDescription + i * 2);
    }
   }
   else {
    selectedPort = i;
    // A single-stream port changes CAS only when it is on and framed, then rewires so timeslot 16
    // is freed or reclaimed.
    if (portOn[i].isSelected()&&frameOn[i].isSelected()) {
     casOnCfg[i] = casOn[i].isSelected();
     if (casOnCfg[i]) {
      table.setValueAt("`CAS", 16, colDescription + i * 2);
     } else {
      table.setValueAt("", 16, colDescription + i * 2);
     }
     selectedStream[i] = selectStreamsSingle[i].getSelectedIndex() + 4;
    connectIFSingle(selectedPort);
    Mux.crossTable.updateIFDescriptions();
   }
  }

  }

  }
  class El4xe1_portName implements FocusListener {
   int id;
   El4xe1_portName(int _id) {id = _id;}
   @Override
   public void focusGained(FocusEvent e) {}
   @Override
   public void focusLost(FocusEvent e) {needTrack = true;}

  }

  class E1x4PrtModel extends InterfaceTableModel {
   E1x4Prt parent;
   E1x4PrtModel(E1x4Prt _parent) {
    parent = _parent;
    columnNames = new String[] {"Ch", "Description", "Ch", "Description", "Ch",
     "Description", "Ch", "Description"};

    // 32 rows, one per timeslot, and four column pairs of channel number and description.
    data = new Object[32][8];
    for (int i = 0; i < 32; i++) {
     data[i][0] = i;
     data[i][1] = "";
     data[i][2] = i;
     data[i][3] = "";
     data[i][4] = i;
     data[i][5] = "";
     data[i][6] = i;
     data[i][7] = "";
    }

    if (Mux.descriptions.boardId[parent.slotNum-1] ==boardId) {
     for (int i =0; i < Mux.descriptions.list[parent.slotNum-1].size(); i++) {
      int j = Mux.descriptions.getIndex(parent.slotNum-1,i);
      if (j>=128) continue;
      // Index j maps to row j%32 and description column j/32*2+1, the inverse of addDescriptions.
      data[j%32][j/32*2+1]=Mux.descriptions.getName(parent.slotNum-1,i);
     }
    }
   }

   @Override
   public boolean isReturnToolTip(int col) {
    if (col%2 == parent.colDescription){
     return true;
    }
    return false;
   }

   @Override
   public boolean isCellEditable(int row, int col) {
    // Channel number columns are read-only.
    if (col % 2 == 0) {
     return false;
    }
    return true;
   }
  }

   class AlarmE1x4PrtModel extends InterfaceTableModel {
    AlarmE1x4PrtModel() {
     data = new Object[12][5];
     columnNames = new String[] {"P1", "P2", "P3", "P4", "Description"};
     for (int i = 0; i < 12; i++) {
      data[i][0] = "";
      data[i][1] = "";
      data[i][2] = "";
      data[i][3] = "";
     }

     data[0][4] = "No Signal";
     data[1][4] = "AIS";
     data[2][4] = "No Frame";
     data[3][4] = "Remote Alarm Indication";
     data[4][4] = "No MultiFrame";
     data[5][4] = "Remote MultiFrame Alarm Indication";
     data[6][4] = "Slips";
     data[7][4] = "Code Errors";
     data[8][4] = "CRC Errors";
     data[9][4] = "Far CRC Errors";
     data[10][4] = "Local SES";
     data[11][4] = "Remote SES";
    }
   }
/**
 * Re-enables a coupled port's combo once none of its channels 1..31 is assigned. The pair combo is
 * enabled only when no coupled port has assignments and none of the flags Mux.oldBoardsAction,
 * ver2 or ver1 is set.
 */
private void checkStreamBoxes() {
  boolean fa = true;
  for(int i =0; i < 4; i++) {
   if(mode4M[i]) {
    boolean f = true;
    for (int j=1; j<32; j++) {
     if (tableStrm[i][j] != 0) {
      f = false;
      fa = false;
     }
    }
    if (f)
    selectStreamsSingle[i].setEnabled(true);
   }//mode4M
  }//for i
  if (fa && !Mux.oldBoardsAction && !ver2 && !ver1)
   selectStreams.setEnabled(true);
  }

  @Override
  public void clearSelected() {
   int port = selectedCol/2;
   // Only coupled ports hold per-channel assignments to clear.
   if (!mode4M[port]) return;
   for (int i=selectedMinRow; i<=selectedMaxRow; i++) {
    int stm = tableStrm[port][i] -1;
    int ts = tableTS[port][i];
    if (stm>0) {
     Mux.crossTable.clearIFdescription(stm, ts);
     Mux.crossTable.slots[stm][ts] = 0;
     Mux.crossTable.chans[stm][ts] = 0;
     tableStrm[port][i] = 0;
     tableTS[port][i] = 0;
    }
   }
  processCas();
  // After clearing, CAS needs are recomputed and the stream combos may become usable again.
  checkStreamBoxes();
  }

  @Override
  public int getSelectedRange() {
   int port = selectedCol / 2;
   // Returns -1 unless a channel column of a coupled port is selected.
   if (!mode4M[port]) return -1;
   if (selectedCol % 2 != colChan) return -1;
   // Row 0 is never assignable, so the selection start is moved to 1; rows 0..4 return 3.
   if (selectedMinRow==0) selectedMinRow=1;
   return selectedMaxRow - selectedMinRow;
  }

  @Override
  public void setFromCross(int ch, int stm, int ts) {
    // Stores a one-based stream and timeslot for board channel ch; processCas passes 0,0 to clear
    // one.
    tableStrm[ch/32][ch%32] = stm;
    tableTS[ch/32][ch%32] = ts;
  }

  void processRmtCtrl(int i) {
   // The cross-table entry is the pair stream by port parity for coupled ports, and base plus port
   // index otherwise.
   int h = selectStreams.getSelectedIndex()*2+4;
   if(mode4M[i])
    h+=i%2;
   else h += i;
    // A checked box is cleared when the entry already holds any non-zero code.
    if (rmtCtrlOn[i].isSelected() && Mux.crossTable.rmtCtrl[h] != 0)
      rmtCtrlOn[i].setSelected(false);
   int sl = slotNum*16+i;
   // The entry is rewritten only when it is zero or holds this port's own code, so another port's
   // claim is kept.
   if (Mux.crossTable.rmtCtrl[h] == 0 || Mux.crossTable.rmtCtrl[h] == sl) {
     Mux.crossTable.rmtCtrl[h] = rmtCtrlOn[i].isSelected() ? sl : 0;
   }

   nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
   nfas[i].setEnabled(rmtCtrlOn[i].isSelected());

  }

  /**
   * Marks which half of the pair needs CAS: odd one-based streams set index 0 and even ones index
   * 1. The same array is returned, so results accumulate across ports.
   */
  boolean[] isCASneeded(int prt, boolean prtCAS, boolean[] needed) {
   if(prtCAS && portOn[prt].isSelected()) {
    for (int i = 1; i < 32; i++) {
     int stm = tableStrm[prt][i];
     if (stm != 0) needed[(stm % 2) ^ 1] = true;
    }
    return needed;
   }
   else return needed;
  }

  /**
   * A port's CAS box stays checked if it was checked or any stream it uses already has CAS in the
   * cross table.
   */
  boolean isCASneededBack(int prt, boolean prtCAS) {
   boolean needed = prtCAS;
   if(portOn[prt].isSelected()) {
    for (int i = 1; i < 32; i++) {
     int stm = tableStrm[prt][i];
     if (stm != 0)
      needed |= Mux.crossTable.cas[selectedStrm*2+4+((stm % 2) ^ 1)];
    }
    return needed;
   }
   else return needed;
  }


  void processCas() {
   selectedStrm = selectStreams.getSelectedIndex();
   displayStrmsInCrossTableSuper();
   int strm = selectedStrm*2 + 4;
   boolean[] needed = new boolean [2];
   for (int i = 0; i < 4; i++) {
    if (mode4M[i]) {
     needed= isCASneeded(i, casOn[i].isSelected(), needed);
    }
   }
   for (int i = 0; i < 2; i++) {
    if (!needed[i]) continue;
    // For each pair stream needing CAS, timeslot 16 is selected and cleared in the cross table.
    Mux.crossTable.tables[i].changeSelection(16, 1, false, false);
    Mux.crossTable.clearTimeslots(i,true);
    // If another board held timeslot 16, that board's mapping is reset through setFromCross before
    // the slot is freed.
    if (Mux.crossTable.slots[strm+i][16] > 0) {
     AnyBoard ifBoard = Rack.sButton[Mux.crossTable.slots[strm+i][16]-1].anyBoard;
     if (ifBoard instanceof Board4M)
      ((Board4M)ifBoard).setFromCross(Mux.crossTable.chans[strm+i][16],0,0);
     Mux.crossTable.slots[strm+i][16] = 0;
    }
   }
   Rack.setCasInCross();

    for (int i = 0; i < 4; i++) {
     if (mode4M[i]) {
      // Syncs each coupled port's CAS box with the pair's resulting CAS state.
      casOn[i].setSelected(isCASneededBack(i, casOn[i].isSelected()));
     }
  }
   Mux.crossTable.updateIFDescriptions();
 }

 void connectPlesio(int i) {
  // Set for the whole method so listener calls triggered by these programmatic changes return at
  // once.
  exitActions = true;
   // Combo index of the first of two consecutive streams: port 0 uses 8 and 9, port 1 uses 10 and
   // 11, and the port is wired unframed to both.
   int ref = i*2+8;
   mode4M[i] = false;
   portOn[i].setSelected(true);
   portOnCfg[i] = true;
   frameOn[i].setSelected(false);
   frameOnCfg[i] = false;
   casOn[i].setSelected(false);
   casOnCfg[i] = false;
   rmtCtrlOn[i].setSelected(false);
   rmtCtrlOnCfg[i] = false;
   selectedStream[i] = ref+4;
   // Checks and wires the first stream, then the second; if the second is taken, disconnectIF
   // undoes the first through prevSelectedStream.
   if (this.checkForOcupiedPort(i)) {
    plesioCtrlOn[i].setSelected(false);
    portOn[i].setSelected(false);
    portOnCfg[i] = false;
   }
   else {
    selectStreamsSingle[i].setSelectedIndex(ref);
    this.connectIFSingle(i);
    selectedStream[i] = ref+5;
    if (this.checkForOcupiedPort(i)) {
     plesioCtrlOn[i].setSelected(false);
     disconnectIF(i);
     portOn[i].setSelected(false);
     portOnCfg[i] = false;
    }
    else {
     selectStreamsSingle[i].setSelectedIndex(ref + 1);
     connectIFSingle(i);
     // On success the port's controls are locked until plesiochronous mode is switched off.
     portOn[i].setEnabled(false);
     frameOn[i].setEnabled(false);
     casOn[i].setEnabled(false);
     rmtCtrlOn[i].setEnabled(false);
     selectStreamsSingle[i].setEnabled(false);
    }
   }
   exitActions = false;
  }

 class Plesiochronus_actionAdapter implements ActionListener {
  private int i;
  Plesiochronus_actionAdapter(int _i) {
   i=_i;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (exitActions) return;
  exitActions = true;
  // Same stream pair base as connectPlesio.
  int ref = i*2+8;
    if (!plesioCtrlOn[i].isSelected()) {
    portOn[i].setEnabled(true);
    frameOn[i].setEnabled(true);
    casOn[i].setEnabled(true);
    rmtCtrlOn[i].setEnabled(true);
    selectStreamsSingle[i].setEnabled(true);
    // disconnectIF clears the second stream, recorded last in prevSelectedStream, and the loop
    // below clears the first one, ref+4.
    disconnectIF(i);
    for (int j=0; j<32; j++) {
     Mux.crossTable.rmtCtrl[ref+4] = 0;
     Mux.crossTable.clearIFdescription(ref+4,j);
     Mux.crossTable.slots[ref+4][j] = 0;
     Mux.crossTable.chans[ref+4][j] = 0;
    }
    portOn[i].setSelected(false);
    portOnCfg[i] = false;
   }
   else {
    connectPlesio(i);
   }
    Mux.crossTable.updateIFDescriptions();
  exitActions = false;
  }
 }

}
