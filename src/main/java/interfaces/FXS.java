/*
 * Configures and monitors a ten-channel analog subscriber board in one multiplexer slot, built on
 * AnalogBoard. The constructor wires a per-channel table of description, stream, timeslot and
 * Tx/Rx levels, and fillSignaling fills the CAS bit combo boxes whose item order the rest of the
 * class relies on. applyFunction packs the combo selections and table values into the slot's area
 * of the shared Mux.cfgMem. reloadFunction decodes that same area back into the widgets, so the
 * two must stay bit-for-bit consistent. processAlarms copies this slot's bytes of the shared
 * Mux.alarmMem into a per-channel alarm table.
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

public class FXS extends AnalogBoard{

  /**
   * Per-channel level type, with ten entries to match chNum. Each value indexes
   * Analog_interface.RxLow and TxLow when levels are reloaded, and the array is passed to
   * applyLevels when they are written.
   */
  private int[] type = {4, 4, 4, 4, 4, 4, 4, 4, 4, 4};

  public static final String boardName = "FXS";
  public static final int boardId = 42;
  public static final int version = 0;


  public FXS(){
    super();
    // Must be set before the model is built, because FXSModel sizes its rows from chNum.
    chNum = 10;
    table.setModel(new FXSModel(this));
    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);
    table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
    table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
    table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
    table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
    table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
    table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);
    // The level editors bound typed values: Tx from -18.6 to 6.9 and Rx from -23.5 to 2.0.
    table.getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor(-18.6f, 6.9f));
    table.getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor(-23.5f, 2.0f));
    table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
    table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
    table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
    table.getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));
    table.getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));
    setMouseListener();
    setSelection();

    // Any cell update marks the board as changed through needTrack, and stream edits also recheck
    // whether the global stream selector may be used.
    table.getModel().addTableModelListener(new TableModelListener(){

      public void tableChanged(TableModelEvent e){
        if (e.getType() == TableModelEvent.UPDATE){
          needTrack = true;
          int j = e.getColumn();
                //**************************************************************************************
                // For Old Interfaces
                //**************************************************************************************
          if (j == colStrm){
            boolean f = false;
            for(int k = 0; k < chNum; k++){
              // Stream cells hold Integers, whose hashCode is the value itself, so f becomes true
              // once any channel has a nonzero stream. The selector is then disabled, as it also
              // is in old-board mode or for ver1/ver2 boards.
              f |= table.getValueAt(k, colStrm).hashCode() != 0;
            }
            selectStreams.setEnabled(!f && !Mux.oldBoardsAction && !ver2 && !ver1);
          }
        }
      }
    });
    setLayout(new BorderLayout());
    add(northButtonPane, BorderLayout.NORTH);
    add(tableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);
    Mux.setEnDisabledAll(upperWestPanel.getComponents(), false);
    Mux.setEnDisabledAll(upperEastPanel.getComponents(), false);
    setComponentsListener(getComponents());
  }

  /**
   * Table model for the channel grid; Ch, Strm and TS are read-only, so only the description and
   * the two levels can be edited.
   */
  class FXSModel extends InterfaceTableModel implements Analog_interface{

    FXS parent;

    FXSModel(FXS board){
      this.parent = board;
      columnNames = new String[]{"Ch", "Description", "Strm", "TS", "TxLev", "RxLev"};
      data = new Object[chNum][6];
      for (int i = 0; i < chNum; i++){
        data[i][0] = i + 1;
        data[i][1] = "";
        data[i][2] = 0;
        data[i][3] = 0;
        data[i][4] = new Float(0f);
        data[i][5] = new Float(0f);
      }
      // Stored channel names are applied only when the slot's saved board id equals this board's
      // id, so names left by another board type are ignored. Indexes at or beyond chNum are
      // skipped, and parent.slotNum must already be at least 1.
      if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId){
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++){
          int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
          if (j < chNum){
            data[j][1] = Mux.descriptions.getName(parent.slotNum - 1, i);
          }
        }
      }
    }

    public boolean isReturnToolTip(int col){
      if (col == parent.colDescription){
        return true;
      }
      else{
        return false;
      }
    }

    public boolean isCellEditable(int row, int col){
      if (col == parent.colChan ||
              col == parent.colStrm ||
              col == parent.colTS) return false;
      else return true;
    }

    public int[] getType(){
      return type;
    }

    public AnyBoard getParrent(){
      return parent;
    }

    public float[] getTxAdjust(){
      return TXadjust;
    }

    public float[] getRxAdjust(){
      return RXadjust;
    }
  }
  /**
   * Item order matters because setSignaling, applyFunction and reloadFunction work on selected
   * indexes. For bitATx, index 1 means 0 and index 2 means 1, while for bitBTx index 1 is Loop and
   * index 2 is 0. bit1Rx runs Off, Pol, TTX, Ring and bit2Rx runs Ring, Off, Pol, TTX.
   */
  public void fillSignaling(){
    signalingType.addItem("CAS - Subscriber no Teletax");
    signalingType.addItem("CAS - E&M");
    signalingType.addItem("CAS - Subscriber with Teletax");
    signalingType.addItem("CAS - Other");
    bitATx.addItem("Loop");
    bitATx.addItem("0");
    bitATx.addItem("1");
    bitBTx.addItem("1");
    bitBTx.addItem("Loop");
    bitBTx.addItem("0");
    bit1Rx.addItem("a > Off");
    bit1Rx.addItem("a > Pol");
    bit1Rx.addItem("a > TTX");
    bit1Rx.addItem("a > Ring");
    bit2Rx.addItem("b > Ring");
    bit2Rx.addItem("b > Off");
    bit2Rx.addItem("b > Pol");
    bit2Rx.addItem("b > TTX");

    gnd2M.add(new JLabel("Loop active"));
    gnd2M.add(activ1bitTx);
    gnd2E.add(new JLabel("Pol/TTX active"));
    gnd2E.add(activ1bitRx);
    gnd2E.add(new JLabel("Ring active"));
    gnd2E.add(activ2bitRx);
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
    casBitsRx.add(bit2Rx);
  }

  /**
   * Presets for the first three signaling types; any other type, such as CAS - Other, leaves the
   * selections unchanged. E&M puts Ring on a and Off on b, and subscriber with teletax puts TTX on
   * a and Ring on b.
   */
  public void setSignaling(int type){
    switch (type){
      case 0:
        activ1bitTx.setSelectedIndex(0);
        activ1bitRx.setSelectedIndex(0);
        activ2bitRx.setSelectedIndex(0);
        bitATx.setSelectedIndex(0);
        bitBTx.setSelectedIndex(0);
        bitCTx.setSelectedIndex(0);
        bitDTx.setSelectedIndex(0);
        bit1Rx.setSelectedIndex(0);
        bit2Rx.setSelectedIndex(0);
        break;
      case 1:
        activ1bitTx.setSelectedIndex(0);
        activ1bitRx.setSelectedIndex(0);
        activ2bitRx.setSelectedIndex(0);
        bitATx.setSelectedIndex(0);
        bitBTx.setSelectedIndex(0);
        bitCTx.setSelectedIndex(0);
        bitDTx.setSelectedIndex(0);
        bit1Rx.setSelectedIndex(3);
        bit2Rx.setSelectedIndex(1);
        break;
      case 2:
        activ1bitTx.setSelectedIndex(0);
        activ1bitRx.setSelectedIndex(0);
        activ2bitRx.setSelectedIndex(0);
        bitATx.setSelectedIndex(0);
        bitBTx.setSelectedIndex(0);
        bitCTx.setSelectedIndex(0);
        bitDTx.setSelectedIndex(0);
        bit1Rx.setSelectedIndex(2);
        bit2Rx.setSelectedIndex(0);
        break;
    }
  }

  public String toString(){
    return boardName;
  }

  public String getFrameName(){
    String st;
    // Each slot owns a 128-byte block of cfgMem, and the version byte sits at 2081 plus that
    // block's offset, so slot 2 reads index 2209. Zero shows no version.
    if (Mux.cfgMem[2081 + (slotNum - 1) * 128] == 0){
       st = "FXS in";
    }
    else {
       st = "FXS (ver. " + Integer.toString(Mux.cfgMem[2081 + (slotNum - 1) * 128]) + ") in";
    }
    return st;
  }

  public String getBoardName(){
    return boardName;
  }

  /**
   * The transmit bit that carries Loop decides which active-state label goes to ainva and which to
   * ainvb. Likewise, the receive labels swap once b no longer carries Ring.
   */
  public void setActiveStates(){
      if (bitBTx.getSelectedIndex() == 1){
     ainva = activ2bitTx.getSelectedItem().toString();
     ainvb = activ1bitTx.getSelectedItem().toString();
     }
    else{
       ainva = activ1bitTx.getSelectedItem().toString();
       ainvb = activ2bitTx.getSelectedItem().toString();
     }
     if (bit2Rx.getSelectedIndex() > 0){
       ainvar = activ2bitRx.getSelectedItem().toString();
       ainvbr = activ1bitRx.getSelectedItem().toString();
     }
     else{
       ainvar = activ1bitRx.getSelectedItem().toString();
       ainvbr = activ2bitRx.getSelectedItem().toString();
     }
  }

  /**
   * Builds a 12-bit signaling word n from the combo boxes and writes it, with the channel
   * registers, into the slot block at cfgBase. clearMuxCfg runs before any byte is written.
   */
  public void applyFunction(int fromSlot, boolean fromButton){
    clearMuxCfg(fromSlot);
    Mux.cfgMem[cfgBase] = (byte) boardId;
    Mux.cfgMem[cfgBase + 2] = 0;
    setCfgNumberOfChans(chNum);
    int n = 0;
    applyLevels(type);
    if (activ1bitTx.getSelectedIndex() == 1){
      n = n | 1;
    }
    if (bitDTx.getSelectedIndex() == 1){
      n = n | 8;
    }
    if (bitCTx.getSelectedIndex() == 1){
      n = n | 4;
    }
    int sela, selb;
    sela = bitATx.getSelectedIndex();
    selb = bitBTx.getSelectedIndex();
    switch (sela){
      case 1:
        n = n | 3 << 8;
        break;
      case 2:
        n = n | 2 << 8;
        break;
      // With a on Loop, b cannot also be Loop, so b falls back to index 0 (value 1) and the combo
      // box is updated to match.
      default:
        if (selb == 1){
          selb = 0;
          bitBTx.setSelectedIndex(selb);
        }
        break;
    }
    switch (selb){
      case 0:
        break;
      // b carries Loop: flag 0x10 is set, bit 1 holds the inverse of a's fixed value, and the
      // a-value bits 8 and 9 set above are cleared. For a = 1 (index 2), (2-1)^1 = 0 and 0x200 is
      // masked away, leaving 0x10.
      case 1:
        n = n | 0x10;
        n = n | (((sela - 1) ^ 1) << 1);
        n = n & 0xFCFF;
        break;
      case 2:
        n = n | 0x2;
        break;
    }
    int AR, BR;
    AR = bit1Rx.getSelectedIndex();
    BR = bit2Rx.getSelectedIndex();
    // b is mapped to Ring, so a may carry Off, Pol or TTX, and Ring on a drops to Off. Pol gives
    // 0x400 and TTX gives 0x400 | 0x800 = 0xC00.
    if (BR == 0){
      if (activ2bitRx.getSelectedIndex() == 1) {
        n = n | 0x20;
      }
      if (activ1bitRx.getSelectedIndex() == 1) {
        n = n | 0x80;
      }
      if (AR == 3) AR = 0;
      switch (AR){
        case 0: break;
        default:{
          n = n | 0x400;
          n = n | ((AR - 1) << 11);
        }
      }
    }
    else{
      // b carries something other than Ring, so a is forced to Ring with flag 0x40 and the two
      // active bits swap places. b Off adds nothing, Pol adds 0x400 and TTX adds 0xC00. E&M (a
      // Ring, b Off) therefore yields exactly 0x40, which reloadFunction maps back to signaling
      // type 1.
      AR = 3;
      n = n | 0x40;
      if (activ2bitRx.getSelectedIndex() == 1){
        n = n | 0x80;
      }
      if (activ1bitRx.getSelectedIndex() == 1){
        n = n | 0x20;
      }
      switch (BR){
        case 1: break;
        default:{
          n = n | 0x400;
          n = n | ((BR - 2) << 11);
        }
      }
    }
    // Writes back any forced change to a, so the screen matches what was stored.
    bit1Rx.setSelectedIndex(AR);
    n = n & 0xFFF;   // MSB TX and Rx nibble are zero
    setCfgCommonCfg((byte)(n >> 8), (byte) n,
                  (byte) 0xFF,
                  (byte) selectStreams.getSelectedIndex(), (byte) 0);
    Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();
    // Register records start 0x28 bytes into the slot block, and reloadFunction scans from the
    // same offset.
    start = 0x28 + cfgBase;
    setCfgControlRegister();
    setCfgDirectionRegister((byte) 0x3C);
    setCfgLatchRegister((byte) 0xFF);
    setCfgReceiveGainRegister(rx);
    setCfgTransmitGainRegister(tx);
   byte b[] = new byte[chNum];
   for (int i = 0; i < chNum; i++){
     // Each assigned channel gets a byte with 0x80 set, the timeslot minus one shifted left by
     // one, and the inverted stream in bit 0. Timeslot 5 on stream 1 gives 0x88, and on stream 0
     // it gives 0x89. Timeslot 0 means unassigned and writes 0. The same bytes serve both receive
     // and transmit.
     int s = table.getValueAt(i, colStrm).hashCode();
     int t = table.getValueAt(i, colTS).hashCode();
     if (t != 0){
       b[i] = (byte) (((t - 1) << 1) | ((s ^ 1) & 1) | 0x80);
     }
     else{
       b[i] = 0;
     }
   }
   setCfgReceiveTSRegister(b);
   setCfgTransmitTSRegister(b);

   setCfgBalance1Register((byte) -87);
   setCfgBalance2Register((byte) 32);
   setCfgBalance3Register((byte) 68);
   setByChan();
  }

  /**
   * Reverses applyFunction: it decodes the common word into the combo boxes, then walks the
   * register records to restore levels, streams and timeslots. It always returns true.
   */
  public boolean reloadFunction(){
    int n;
    byte[] b = getCfgCommonCfg();
    n = Mux.B2I(b[0])*256 + Mux.B2I(b[1]);
    bitCTx.setSelectedIndex((b[1] >> 2) & 1);
    bitDTx.setSelectedIndex((b[1] >> 3) & 1);
    activ1bitTx.setSelectedIndex(b[1] & 1);
    // Without the Loop-on-b flag, bits 8 and 9 give a: 0x300 yields index 1, 0x200 yields index 2,
    // and neither yields Loop. Bit 1 selects b = 0.
    if ((b[1] & 0x10) == 0){
      bitATx.setSelectedIndex(((b[0] >> 1) & 1)*(((b[0] & 1) ^ 1) + 1));
      bitBTx.setSelectedIndex(((b[1] >> 1) & 1)*2);
    }
    else{
      // With b on Loop, bit 1 holds the inverted a value. Words from applyFunction have bit 9
      // cleared here, so b reads back as Loop.
      bitATx.setSelectedIndex((((b[1] >> 1) & 1) ^ 1) + 1);
      bitBTx.setSelectedIndex(((b[0] >> 1) & 1) == 1 ? (b[1] & 1)*2 : 1);
    }
    if ((b[1] & 0x40) == 0){
      activ2bitRx.setSelectedIndex((b[1] >> 5) & 1);
      activ1bitRx.setSelectedIndex((b[1] >> 7) & 1);
      bit2Rx.setSelectedIndex(0);
      // Bits 10 and 11 give a: 0x400 is Pol (index 1), 0xC00 is TTX (index 2), and neither is Off.
      bit1Rx.setSelectedIndex(((b[0] >> 2) & 1)*(((b[0] >> 3) & 1) + 1));
    }
    else{
      activ2bitRx.setSelectedIndex((b[1] >> 7) & 1);
      activ1bitRx.setSelectedIndex((b[1] >> 5) & 1);
      bit1Rx.setSelectedIndex(3);
      if ((b[0] & 0x4) != 0){
        bit2Rx.setSelectedIndex(((b[0] >> 3) & 1) + 2);
      }
      else{
        bit2Rx.setSelectedIndex(1);
      }
    }
    // Only the exact words of the three presets map back to a named type. Any extra bit, such as a
    // Loop or active setting, shows CAS - Other.
    switch (n){
      case 0:
        signalingType.setSelectedIndex(0);
        break;
      case 0x40:
        signalingType.setSelectedIndex(1);
        break;
      case 0xC00:
        signalingType.setSelectedIndex(2);
        break;
      default:
        signalingType.setSelectedIndex(3);
        break;
    }
  b[3] = (byte) oldBoardActions(b[3]);
  selectStreams.setSelectedIndex(Mux.B2I(b[3]));
  adjustLevels();
  // Records are scanned until an unknown marker. A -3 marker is followed by a register code and
  // one byte per channel, spanning 12 bytes with the loop's own step. A -2 marker is skipped as 3
  // bytes.
  for(int i =  cfgBase + 0x28; i < cfgBase + 128; i++){
    if(Mux.cfgMem[i] == -3){
      if(Mux.cfgMem[i+1] == 0x22){
        for (int j = 0; j < chNum; j++){
          float fr = new Float((float)1/100000);
          // Stored levels are tenths above the channel type's low limit, so a byte of 35 reads as
          // RxLow[4] + 3.5, plus a 0.00001 offset.
          fr += new Float(Mux.B2I(Mux.cfgMem[i + 2 + j]))/10;
          table.setValueAt(Analog_interface.RxLow[type[j]] + fr, j, colRxLev);
        }
     }
     if(Mux.cfgMem[i+1] == 0x2A){
        for (int j = 0; j < chNum; j++){
          float ft = new Float((float)1/100000);
          ft += new Float(Mux.B2I(Mux.cfgMem[i + 2 + j]))/10;
          table.setValueAt(Analog_interface.TxLow[type[j]] + ft, j, colTxLev);
        }
      }
      if(Mux.cfgMem[i + 1] == 0x4A){
        setStrmTs(i, Mux.B2I(b[3]));
      }
      if (Mux.cfgMem[i + 1] == 0x40){
        setByChanArr(i);
      }
      i+= 11;
      }
      else{
        if (Mux.cfgMem[i] != -2) break;
        i += 2;
      }
   }
   connectIF(0);
   return true;
  }

  /**
   * Alarm grid with three indicator columns for X marks and a channel-number column, one row per
   * channel.
   */
  class AlarmFXSModel extends InterfaceTableModel{

    AlarmFXSModel(){
      data = new Object[chNum][4];
      columnNames = new String[] {"Tx LOOP", "Rx POL/TTX", "Rx RING", "Channels"};
      for (int i = 0; i < chNum; i++){
        data[i][0] = "";
        data[i][1] = "";
        data[i][2] = "";
        data[i][3] = i + 1;
      }
    }
  }

  public void alarmInit(){
     // The model is installed before super.alarmInit runs, and each of the four columns gets an
     // AlarmRender.
     alarmTable.setModel(new AlarmFXSModel());
     for (int i = 0; i < 4; i++){
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    super.alarmInit();
  }

  /**
   * Clears only the three indicator columns, leaving the channel numbers in place. It then sets
   * marks from this slot's 64-byte block of alarmMem, where row = channel - 1.
   */
  public void processAlarms(){
    super.processAlarms();
    for (int i = 0; i < 3; i++){
      for (int j = 0; j < chNum; j++){
        alarmTable.setValueAt("", j, i);
      }
    }
    int b = (slotNum - 1) * 64;
    // Tx LOOP: byte 0 bits 7 down to 0 cover channels 1-8, and byte 1 bits 7 and 6 cover channels
    // 9 and 10.
    for (int i = 0; i < 8; i++){
      if (((Mux.alarmMem[b] >> 7 - i) & 1) == 1){
        alarmTable.setValueAt("X", i, 0);
      }
    }
    if (((Mux.alarmMem[b + 1] >> 7) & 1) == 1){
      alarmTable.setValueAt("X", 8, 0);
    }
    if (((Mux.alarmMem[b + 1] >> 6) & 1) == 1){
      alarmTable.setValueAt("X", 9, 0);
    }
    // Rx RING: byte 2 bits 3..0 cover channels 1-4, and byte 3 bits 7..2 cover channels 5-10. The
    // separate bit 3 and bit 2 checks below map to the same rows 8 and 9.
    for (int i = 0; i < 4; i++){
      if (((Mux.alarmMem[b + 2] >> 3 - i) & 1) == 1){
        alarmTable.setValueAt("X", i, 2);
      }
    }
    for (int i = 0; i < 6; i++){
      if (((Mux.alarmMem[b + 3] >> 7 - i) & 1) == 1){
        alarmTable.setValueAt("X", i + 4, 2);
      }
    }
    if (((Mux.alarmMem[b + 3] >> 3) & 1) == 1){
      alarmTable.setValueAt("X", 8, 2);
    }
    if (((Mux.alarmMem[b + 3] >> 2) & 1) == 1){
      alarmTable.setValueAt("X", 9, 2);
    }
    // Rx POL/TTX: byte 3 bits 1 and 0 cover channels 1 and 2, and byte 4 bits 7..0 cover channels
    // 3-10.
    if (((Mux.alarmMem[b + 3] >> 1) & 1) == 1){
      alarmTable.setValueAt("X", 0, 1);
    }
    if ((Mux.alarmMem[b + 3] & 1) == 1){
      alarmTable.setValueAt("X", 1, 1);
    }
    for (int i = 0; i < 8; i++){
      if (((Mux.alarmMem[b + 4] >> 7 - i) & 1) == 1){
        alarmTable.setValueAt("X", i + 2, 1);
      }
    }
  }

  public int getBoardId(){
    return boardId;
  }

  //**************************************************************************************
  //                     Get Image Icon for board
  //**************************************************************************************

  public ImageIcon getIcon(){
    // The path is a file name resolved against the working directory, not the class path.
    return new ImageIcon("resources/EXSS.jpg");
  }

}
