/*
 * Builds the configuration panel for a two-channel voice interface board, turns its settings into
 * bytes in the shared Mux.cfgMem image, and reads them back. The constructor lays out per-channel
 * channel-type, balance-register and CAS-filter controls; fillSignaling then adds the level table
 * and the CAS bit selectors. applyFunction packs levels, CAS bits and balance and filter bytes
 * into the channel's config block; reloadFunction unpacks the same bits, using the start offset
 * that applyFunction sets, so the two must stay bit-for-bit symmetric. The +/- balance buttons
 * change one register and send it to the codec on a background Send2Codec thread, which re-enables
 * the controls on the Swing thread when it finishes.
 */
package interfaces;

import common.AlarmRender;
import common.AnalogBoardFix;
import common.Analog_Uni_interface;
import common.AnyBoard;
import common.BoardRender;
import common.CommonDeviceCommands;
import common.DecimalEditor;
import common.InterfaceTableModel;
import common.LocalSession;
import common.Mux;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

public class AnalogUni extends AnalogBoardFix {

  public static final String boardName = "Voice I/F";
  public static final int boardId = 0xA8;
  public static final int version = 0;
  /**
   * Three balance-register fields per channel, indexed by channel 0..chNum-1; they hold two-digit
   * hex text that applyFunction parses with radix 16.
   */
  public JFormattedTextField bal_reg1[] = new JFormattedTextField[chNum];
  public JFormattedTextField bal_reg2[] = new JFormattedTextField[chNum];
  public JFormattedTextField bal_reg3[] = new JFormattedTextField[chNum];
  public JPanel balancePane[] = new JPanel[chNum];
  public JPanel filterPane[] = new JPanel[chNum];
  public JFormattedTextField filter_tx[] = new JFormattedTextField[chNum];
  public JFormattedTextField filter_rx[] = new JFormattedTextField[chNum];
  public JComboBox channelType[] = new JComboBox[chNum];
   /**
    * Buttons indexed [register 0..2][channel]; they are all disabled while a codec write runs and
    * re-enabled together afterwards.
    */
   JButton[][] plus = new JButton[3][2],minus = new JButton[3][2] ;

  public AnalogUni() {
    colDescription = 2;
    colTxLev = 0;
    colRxLev = 1;
    chNum = 2;

    MaskFormatter hexFormat = null;
    try {
       hexFormat = new MaskFormatter("HH");
       // With the mask, a field accepts exactly two characters from this set, so applyFunction's
       // hex parse expects a field that holds two hex digits.
       hexFormat.setValidCharacters("0123456789abcdefABCDEF -h"); // "-" for empty text field
    } catch (ParseException pe) {}
    NumberFormat decFormat = NumberFormat.getNumberInstance();
    // One formatter instance is shared by both filter fields of every channel, limiting each to
    // 0..255 so the value fits the single config byte it is written to.
    final NumberFormatter decFormatter = new NumberFormatter(decFormat);

    decFormatter.setOverwriteMode(true);
    decFormatter.setFormat(decFormat);
    decFormatter.setMinimum(0);
    decFormatter.setMaximum(255);
     for (int p=0; p<chNum; p++) {
      plus[0][p] = new JButton("+");
      plus[0][p].setMargin(new Insets(0,0,0,0));
      plus[1][p] = new JButton("+");
      plus[1][p].setMargin(new Insets(0,0,0,0));
      plus[2][p] = new JButton("+");
      plus[2][p].setMargin(new Insets(0,0,0,0));
      minus[0][p] = new JButton("- ");
      minus[0][p].setMargin(new Insets(0,0,0,0));
      minus[1][p] = new JButton("- ");
      minus[1][p].setMargin(new Insets(0,0,0,0));
      minus[2][p] = new JButton("- ");
      minus[2][p].setMargin(new Insets(0,0,0,0));
      channelType[p] = new JComboBox();
      channelType[p].addItem(Analog_Uni_interface.typeStr[0]);
      channelType[p].addItem(Analog_Uni_interface.typeStr[1]);
      channelType[p].addItem(Analog_Uni_interface.typeStr[2]);
      channelType[p].addItem(Analog_Uni_interface.typeStr[3]);
      channelType[p].addItem(Analog_Uni_interface.typeStr[4]);
      channelType[p].addItem(Analog_Uni_interface.typeStr[5]);
      channelType[p].addItem(Analog_Uni_interface.typeStr[6]);
      channelType[p].addItem(Analog_Uni_interface.typeStr[7]);
      // The listener gets the channel index, so the combo for channel p toggles only that
      // channel's balance pane.
      channelType[p].addActionListener(new AnalogUni_ChannelType_actionAdapter(p));

      upperNorthPanel[p].add(channelType[p]);

      balancePane[p] = new JPanel();
      balancePane[p].add(new JLabel("Balance reg:"));
      bal_reg1[p] = new JFormattedTextField(hexFormat);
      bal_reg1[p].setValue("DD");
      // Each adapter carries channel, step (+1 or -1) and register number 1..3; the register
      // number selects which field and which codec command are used.
      plus[0][p].addActionListener(new AnalogUni_Send2Codec_actionAdapter(p,+1,1));
      balancePane[p].add(plus[0][p]);
      balancePane[p].add(bal_reg1[p]);
      minus[0][p].addActionListener(new AnalogUni_Send2Codec_actionAdapter(p,-1,1));
      balancePane[p].add(minus[0][p]);
      plus[1][p].addActionListener(new AnalogUni_Send2Codec_actionAdapter(p,+1,2));
      balancePane[p].add(plus[1][p]);
      bal_reg2[p] = new JFormattedTextField(hexFormat);
      bal_reg2[p].setValue("DD");
      balancePane[p].add(bal_reg2[p]);
      minus[1][p].addActionListener(new AnalogUni_Send2Codec_actionAdapter(p,-1,2));
      balancePane[p].add(minus[1][p]);
      plus[2][p].addActionListener(new AnalogUni_Send2Codec_actionAdapter(p,+1,3));
      balancePane[p].add(plus[2][p]);
      bal_reg3[p] = new JFormattedTextField(hexFormat);
      bal_reg3[p].setValue("DD");
      balancePane[p].add(bal_reg3[p]);
      minus[2][p].addActionListener(new AnalogUni_Send2Codec_actionAdapter(p,-1,3));
      balancePane[p].add(minus[2][p]);
      upperNorthPanel[p].add(balancePane[p]);

      filterPane[p] = new JPanel();
      filterPane[p].add(new JLabel("A-D CAS filter:"));
      filter_rx[p] = new JFormattedTextField(decFormat);
      filter_rx[p].setValue(0);
      filter_rx[p].setColumns(3);
      // The formatter factory replaces the plain decimal format given to the constructor, so the
      // 0..255 limits apply on edit.
      filter_rx[p].setFormatterFactory(new DefaultFormatterFactory(decFormatter));
      filterPane[p].add(filter_rx[p]);
      filterPane[p].add(new JLabel("  D-A CAS filter:"));
      filter_tx[p] = new JFormattedTextField(decFormat);
      filter_tx[p].setValue(0);
      filter_tx[p].setColumns(3);
      filter_tx[p].setFormatterFactory(new DefaultFormatterFactory(decFormatter));
      filterPane[p].add(filter_tx[p]);
      upperNorthPanel[p].add(filterPane[p]);
    }
    setMouseListener();
    setSelection();
    setLayout(new BorderLayout());
    add(northButtonPane, BorderLayout.NORTH);
    add(southButtonPane, BorderLayout.SOUTH);
    // Controls in the west and east panels of both channels start disabled.
    Mux.setEnDisabledAll(upperWestPanel[0].getComponents(), false);
    Mux.setEnDisabledAll(upperEastPanel[0].getComponents(), false);
    Mux.setEnDisabledAll(upperWestPanel[1].getComponents(), false);
    Mux.setEnDisabledAll(upperEastPanel[1].getComponents(), false);
    setComponentsListener(this.getComponents());
  }

  /**
   * Installs each channel's one-row level table and fills the CAS selectors; the order of added
   * items matters because setSignaling, applyFunction and reloadFunction work on selected indexes,
   * not on the text.
   */
  public void fillSignaling() {
    for (int p = 0; p < chNum; p++) {
      analogTable[p].setModel(new AnalogUniModel(this, p));
      tableContainerCh[p].add(analogTable[p].getTableHeader(), BorderLayout.PAGE_START);
      tableContainerCh[p].add(analogTable[p], BorderLayout.CENTER);
      analogTable[p].getColumnModel().getColumn(colDescription).setPreferredWidth(180);
      analogTable[p].getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
      analogTable[p].getColumnModel().getColumn(colRxLev).setPreferredWidth(45);
      // Level editors limit entered values: transmit from -18.4 to 9.2, receive from -23.6 to 9.1.
      analogTable[p].getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor( -18.4f, 9.2f));
      analogTable[p].getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor( -23.6f, 9.1f));
      analogTable[p].getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(
          analogTable[p], 0, false, false));
      analogTable[p].getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(
          analogTable[p], 0, true, true));
      analogTable[p].getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(
          analogTable[p], 0, true, true));
      signalingType[p].addItem("CAS - E&M");
      signalingType[p].addItem("CAS - Exchange");
      signalingType[p].addItem("CAS - Subscriber");
      signalingType[p].addItem("CAS - Other");
      // bitATx indexes: 0 M, 1 "0", 2 "1", 3 d; bitBTx indexes: 0 "1", 1 M, 2 "0", 3 d.
      // applyFunction's bit packing relies on these positions.
      bitATx[p].addItem("M");
      bitATx[p].addItem("0");
      bitATx[p].addItem("1");
      bitATx[p].addItem("d");
      bitBTx[p].addItem("1");
      bitBTx[p].addItem("M");
      bitBTx[p].addItem("0");
      bitBTx[p].addItem("d");
      bit1Rx[p].addItem("a-bit > E");
      bit1Rx[p].addItem("b-bit > E");
      gnd2M[p].add(new JLabel("GND from M"));
      gnd2M[p].add(activ1bitTx[p]);
      gnd2E[p].add(new JLabel("GND to E"));
      gnd2E[p].add(activ1bitRx[p]);
      casBitsTx[p].add(new JLabel("a"));
      casBitsTx[p].add(bitATx[p]);
      casBitsTx[p].add(new JSeparator(SwingConstants.VERTICAL));
      casBitsTx[p].add(new JLabel("   b"));
      casBitsTx[p].add(bitBTx[p]);
      casBitsTx[p].add(new JSeparator(SwingConstants.VERTICAL));
      casBitsTx[p].add(new JLabel("   c"));
      casBitsTx[p].add(bitCTx[p]);
      casBitsTx[p].add(new JSeparator(SwingConstants.VERTICAL));
      casBitsTx[p].add(new JLabel("   d"));
      casBitsTx[p].add(bitDTx[p]);
      casBitsRx[p].add(bit1Rx[p]);
      // The signaling-type combo and its casType container are taken off the panel, so
      // setSignaling is the only code shown that uses the preset types.
      casType[p].remove(signalingType[p]);
      upperNorthPanel[p].remove(casType[p]);
    }
  }

  /**
   * Applies a preset to channel p's CAS selectors; types 0 to 2 are handled and any other value
   * leaves the selectors unchanged. Exchange differs from E&M only in routing the b-bit to E, and
   * Subscriber sends a fixed "1" on a and M on b.
   */
  public void setSignaling(int type, int p) {
    switch (type) {
      case 0: //CAS - E&M
        activ1bitTx[p].setSelectedIndex(0);
        activ1bitRx[p].setSelectedIndex(0);
        bitATx[p].setSelectedIndex(0);
        bitBTx[p].setSelectedIndex(0);
        bitCTx[p].setSelectedIndex(0);
        bitDTx[p].setSelectedIndex(0);
        bit1Rx[p].setSelectedIndex(0);
        break;
      case 1: //CAS - Exchange
        activ1bitTx[p].setSelectedIndex(0);
        activ1bitRx[p].setSelectedIndex(0);
        bitATx[p].setSelectedIndex(0);
        bitBTx[p].setSelectedIndex(0);
        bitCTx[p].setSelectedIndex(0);
        bitDTx[p].setSelectedIndex(0);
        bit1Rx[p].setSelectedIndex(1);
        break;
      case 2: //CAS - Subscriber
        activ1bitTx[p].setSelectedIndex(0);
        activ1bitRx[p].setSelectedIndex(0);
        bitATx[p].setSelectedIndex(2);
        bitBTx[p].setSelectedIndex(1);
        bitCTx[p].setSelectedIndex(0);
        bitDTx[p].setSelectedIndex(0);
        bit1Rx[p].setSelectedIndex(0);
        break;
    }
  }

  public String toString() {
    return boardName;
  }

  /**
   * Reads a version byte from the board's area of the config image, 128 bytes per slot; for slot 3
   * that is index 2081 + 256 = 2337. Zero gives "Voice I/F in", otherwise the version number is
   * included.
   */
  public String getFrameName() {
    return (Mux.cfgMem[2081 + (slotNum - 1) * 128] == 0) ?
        boardName + " in" :
        boardName + " (ver. " + Integer.toString(Mux.cfgMem[2081 + (slotNum - 1) * 128]) + ") in ";
  }

  /**
   * ch is 1-based. The result is channel type, slot and either the description or a channel tag;
   * for example type text "X", slot 4, empty description and ch 2 give "X-S4-Ch2". A description
   * starting with a backtick is treated like an empty one.
   */
  public String getIFDescription(int ch) {
    String st = channelType[ch - 1].getSelectedItem() + "-S" + Integer.toString(slotNum);
    String str = analogTable[ch - 1].getValueAt(0, colDescription).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))st = st + "-" + str;
    else st = st.concat("-Ch" + Integer.toString(ch));
    return st;
  }

  public String getBoardName() {
    return boardName;
  }

  /**
   * Writes the board id, channel count, levels, CAS bits, balance and filter bytes into the config
   * block at cfgBase. The per-channel block starts at start = cfgBase + 40 and is 20 bytes per
   * channel.
   */
  public void applyFunction(int fromSlot, boolean fromButton) {
    // The counter at cfgBase + 5 is incremented only when the apply comes from this board's own
    // slot.
    if (fromSlot == slotNum) Mux.cfgMem[cfgBase + 5]++;
    Mux.cfgMem[cfgBase] = (byte) boardId;
    Mux.cfgMem[cfgBase + 2] = 0;
    setCfgNumberOfChans(chNum);
    int[] n = new int[2];
    byte[] rx = new byte[chNum];
    byte[] tx = new byte[chNum];
    start = 40 + cfgBase;
    for (int p = 0; p < chNum; p++) {
      Double dr = Double.valueOf(analogTable[p].getValueAt(0, colRxLev).toString());
      Double dt = Double.valueOf(analogTable[p].getValueAt(0, colTxLev).toString());
      int type = channelType[p].getSelectedIndex();
      // Levels are stored in 0.1 dB steps above the channel type's low limit, and adding 0.5
      // rounds before byteValue truncates: 1.5 dB above the limit gives 15 + 0.5 = 15.5, stored as
      // 15.
      dt = (dt - Analog_Uni_interface.TxLow[type]) / 0.1 + 0.5;
      dr = (dr - Analog_Uni_interface.RxLow[type]) / 0.1 + 0.5;
      // Bit 0x100 is set for types outside 2..5, the same range for which the balance pane is
      // hidden; reloadFunction reads this bit back to hide the pane.
      if (type < 2 || type > 5) {
        n[p] |= 0x100;
      }
      rx[p] = dr.byteValue();
      tx[p] = dt.byteValue();
      int casP = 0;
      // Bit 4 holds the c selector and bit 5 the d selector, each 0 or 1.
      casP |= bitCTx[p].getSelectedIndex() << 4;
      casP |= bitDTx[p].getSelectedIndex() << 5;
      // a selector: index 1 sets bits 6 and 2, index 2 sets bit 6 only, index 3 sets 0x200 in n
      // and clears both, and index 0 clears both. reloadFunction decodes bit 6 set as index 2
      // minus bit 2.
      switch (bitATx[p].getSelectedIndex()) {
        case 1:
          casP |= 0x44;
          break;
        case 2:
          casP |= 0x40;
          casP &= 0xFB;
          break;
        case 3:
          n[p] |= 0x200;
          casP &= 0xBB;
          break;
        default:
          casP &= 0xBB;
      }
      // b selector: index 0 clears bits 7 and 3, index 2 sets bit 3 only, index 3 sets bit 7, and
      // index 1 sets bit 7 plus 0x400 in n. On reload, bit 7 clear gives index 0 or 2 from bit 3,
      // and bit 7 set gives index 1 or 3 from 0x400.
      switch (bitBTx[p].getSelectedIndex()) {
        case 0:
          casP &= 0x77;
          break;
        case 2:
          casP &= 0x7F;
          casP |= 0x08;
          break;
        case 3:
          casP |= 0x80;
          break;
        default:
          casP |= 0x80;
          n[p] |= 0x400;
      }
      if (activ1bitTx[p].getSelectedIndex() == 1) {
        n[p] |= 0x2000; // M
      }
      // When the b-bit goes to E (0x4000), the E active selection goes into bit 0; otherwise it is
      // kept as 0x800. reloadFunction reads whichever of the two bit 0x4000 selects.
      if (bit1Rx[p].getSelectedIndex() == 1) {
        n[p] |= 0x4000;
        casP |= activ1bitRx[p].getSelectedIndex();
      }
      else {
        if (activ1bitRx[p].getSelectedIndex() == 1) {
          n[p] |= 0x800; // E
        }
      }
      n[p] |= casP;

      // Balance and filter text is parsed directly; the fields' formatters are what keep this text
      // in hex and decimal form.
      byte regv = (byte) (Integer.parseInt(bal_reg1[p].getText(), 16) & 0xFF);
      Mux.cfgMem[start + 7 + p * 20] = regv;
      regv = (byte) (Integer.parseInt(bal_reg2[p].getText(), 16) & 0xFF);
      Mux.cfgMem[start + 8 + p * 20] = regv;
      regv = (byte) (Integer.parseInt(bal_reg3[p].getText(), 16) & 0xFF);
      Mux.cfgMem[start + 9 + p * 20] = regv;
      Mux.cfgMem[start + 14 + p * 20] = (byte) channelType[p].getSelectedIndex();
      byte filtertx = (byte) (Integer.parseInt(filter_tx[p].getText().trim()) & 0xFF);
      Mux.cfgMem[start + 15 + p * 20] = filtertx;
      byte filterrx = (byte) (Integer.parseInt(filter_rx[p].getText().trim()) & 0xFF);
      Mux.cfgMem[start + 16 + p * 20] = filterrx;
    }
    // Channels of type 0 always get a receive gain byte of zero; reloadFunction likewise shows
    // type 0 levels at the type's low limit.
    rx[0] = channelType[0].getSelectedIndex() != 0 ? rx[0] : 0;
    rx[1] = channelType[1].getSelectedIndex() != 0 ? rx[1] : 0;
    setCfgControlRegister();
    setCfgDirectionRegister( (byte) 0x70);
    setCfgReceiveGainRegister(rx);
    setCfgTransmitGainRegister(tx);
    // Both channels get the same pair of timeslot bytes for receive and transmit.
    byte[] b = new byte[] {(byte) 0x80, (byte) 0x81};
    setCfgReceiveTSRegister(b);
    setCfgTransmitTSRegister(b);
    setCfgCAS(n);
  }

  /**
   * Restores the panel from the config image, reading back every field applyFunction writes, then
   * applies stored channel descriptions; it returns true on both paths.
   */
  public boolean reloadFunction() {
    int[] n = getCfgCAS();
    // The low seven bits of the first block byte select the stream; values above 127 also lock the
    // selector.
    selectStreams.setSelectedIndex(Mux.cfgMem[start]&0x7F);
    if((Mux.cfgMem[start]&0xFF)>127) selectStreams.setEnabled(false);
    boolean[] w4 = new boolean[chNum];
    for (int p = 0; p < chNum; p++) {
      bitCTx[p].setSelectedIndex(n[p] >> 4 & 1);
      bitDTx[p].setSelectedIndex(n[p] >> 5 & 1);
      if ( (n[p] & 0x40) != 0) {
        bitATx[p].setSelectedIndex(2 - (n[p] >> 2 & 1));
      }
      else {
        if ( (n[p] & 0x200) != 0) {
          bitATx[p].setSelectedIndex(3);
        }
        else bitATx[p].setSelectedIndex(0);
      }
      if ( (n[p] & 0x80) == 0) {
        bitBTx[p].setSelectedIndex(2 * (n[p] >> 3 & 1));
      }
      else {
        if ( (n[p] & 0x400) == 0) {
          bitBTx[p].setSelectedIndex(3);
        }
        else bitBTx[p].setSelectedIndex(1);
      }
      activ1bitTx[p].setSelectedIndex(n[p] >> 13 & 1); // M activ
      bit1Rx[p].setSelectedIndex(n[p] >> 14 & 1);
      if ( (n[p] & 0x4000) != 0) {
        activ1bitRx[p].setSelectedIndex(n[p] & 1);
      }
      else {
        activ1bitRx[p].setSelectedIndex(n[p] >> 11 & 1); // E activ
      }
      int sig = 3;
      switch (sig) {
        case 0:
          signalingType[p].setSelectedIndex(0);
          break;
        case 64:
          signalingType[p].setSelectedIndex(1);
          break;
        case 0xc004:
          signalingType[p].setSelectedIndex(2);
          break;
        default:
          signalingType[p].setSelectedIndex(3);
      }
      w4[p] = (n[p] & 0x100) == 0x100;
      balancePane[p].setVisible(!w4[p]);
      // Stored balance bytes become two-digit hex text, for example 0x0A gives "0a"; a stored zero
      // is replaced by a default value for that register.
      String st = Integer.toHexString(Mux.cfgMem[start + 7 + p * 20] & 0xFF).trim();
      if (st.length() == 1) st = "0" + st;
      if (st.equals("00")) st = "EB";
      bal_reg1[p].setValue(st);
      st = Integer.toHexString(Mux.cfgMem[start + 8 + p * 20] & 0xFF).trim();
      if (st.length() == 1) st = "0" + st;
      if (st.equals("00")) st = "24";
      bal_reg2[p].setValue(st);
      st = Integer.toHexString(Mux.cfgMem[start + 9 + p * 20] & 0xFF).trim();
      if (st.length() == 1) st = "0" + st;
      if (st.equals("00")) st = "3F";
      bal_reg3[p].setValue(st);
      filter_tx[p].setValue(Mux.cfgMem[start + 15 + p * 20] & 0xFF);
      filter_rx[p].setValue(Mux.cfgMem[start + 16 + p * 20] & 0xFF);
      // The channel type must be set before the levels are computed because it indexes TxLow and
      // RxLow.
      int type = Mux.cfgMem[start + 14 + p * 20];
      channelType[p].setSelectedIndex(type);
      // The stored step count is divided by 10 back into dB: 15 gives 1.5 above the low limit. The
      // tiny offset is added before the sum is placed in the table.
      float ft =
          0.00001f+(new Float(Mux.B2I(Mux.cfgMem[start + 5 + p * 20])) / 10.0f);
      float fr =
          0.00001f+(new Float(Mux.B2I(Mux.cfgMem[start + 6 + p * 20])) / 10.0f);
      if (type == 0) {
        ft = 0f;
        fr = 0f;
      }
      analogTable[p].setValueAt(Analog_Uni_interface.TxLow[type] + ft, 0, colTxLev);
      analogTable[p].setValueAt(Analog_Uni_interface.RxLow[type] + fr, 0, colRxLev);
    }
    selectedStrm = Mux.cfgMem[start]&0x7F;
    connectIF(0);
    // Descriptions are applied only when the description list for this slot belongs to this board
    // id; entries whose channel index is chNum or more are skipped.
    if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
      for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
        int p = Mux.descriptions.getIndex(slotNum - 1, i);
        if (p < chNum) {
          analogTable[p].setValueAt(Mux.descriptions.getName(slotNum - 1, i), 0, colDescription);
        }
      }
      return true;
    }
    return true;
  }

  public void alarmInit() {
    // Four alarm columns: three flag columns followed by the channel number column.
    alarmTable.setModel(new AlarmModel());
    for (int i = 0; i < 4; i++) {
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
    alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
  }

  /**
   * Clears the three flag columns for every channel, then marks "X" from the slot's 64-byte alarm
   * area. Column 0 uses bit 7 of bytes 0 and 1, column 1 bit 6 of the same bytes, and column 2
   * bits 7 and 3 of byte 2 for channels 1 and 2.
   */
  public void processAlarms() {
    if (!alarmNorthButtonPane.isVisible()) {
      alarmNorthButtonPane.setVisible(true);
    }
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < chNum; j++) {
        alarmTable.setValueAt("", j, i);
      }
    }
    int b = (slotNum - 1) * 64;
    if ( (Mux.alarmMem[b] >> 7 & 1) == 1) {
      alarmTable.setValueAt("X", 0, 0);
    }
    if ( (Mux.alarmMem[b + 1] >> 7 & 1) == 1) {
      alarmTable.setValueAt("X", 1, 0);
    }
    if ( (Mux.alarmMem[b] >> 6 & 1) == 1) {
      alarmTable.setValueAt("X", 0, 1);
    }
    if ( (Mux.alarmMem[b + 1] >> 6 & 1) == 1) {
      alarmTable.setValueAt("X", 1, 1);
    }
    if ( (Mux.alarmMem[b + 2] >> 7 & 1) == 1) {
      alarmTable.setValueAt("X", 0, 2);
    }
    if ( (Mux.alarmMem[b + 2] >> 3 & 1) == 1) {
      alarmTable.setValueAt("X", 1, 2);
    }
  }

  public int getBoardId() {
    return boardId;
  }

  public ImageIcon getIcon() {
  return new ImageIcon("resources/AnalogUni.jpg");
  }
  // **************************************************** Table Models ********************************************************

  class AnalogUniModel extends InterfaceTableModel implements Analog_Uni_interface {
    AnalogUni parent;
    int tableNum;

    AnalogUniModel(AnalogUni _parent, int _tableNum) {
      parent = _parent;
      tableNum = _tableNum;
      // Create column names
      columnNames = new String[] {"TxLev", "RxLev", "Description"};
      // Create data values for Table
      data = new Object[1][3];
      data[0][0] = new Float(0);
      data[0][1] = new Float(0);
      data[0][2] = "";
    }

    public boolean isReturnToolTip(int col) {
      if (col == parent.colDescription) {
        return true;
      }
      return false;
    }

    public boolean isCellEditable(int row, int col) {
      return true;
    }

    /**
     * The channel's type is read live from the combo, so it follows the current selection instead
     * of a stored value.
     */
    public int[] getType() {
      return new int[] {parent.channelType[tableNum].getSelectedIndex()};
    }

    public AnyBoard getParrent() {
      return parent;
    }

    /**
     * Neither table model supplies level adjustments; both methods return null.
     */
    public float[] getTxAdjust() {
      return null;
    }

    public float[] getRxAdjust() {
      return null;
    }
  }

  /**
   * One row per channel; the last column holds the 1-based channel number and the other cells
   * start empty for processAlarms to fill.
   */
  class AlarmModel extends InterfaceTableModel {
    AlarmModel() {
              // Create data values for Table
        data = new Object[chNum][4];
        // Create column names
        columnNames = new String[] { "A-D (M)", "Detect (d)", "D-A (E)", "Channels" };
        for (int i = 0; i < chNum; i++) {
          data[i][0] = "";
          data[i][1] = "";
          data[i][2] = "";
          data[i][3] = i + 1;
        }
    }
  }

  class AnalogUni_ChannelType_actionAdapter
      implements ActionListener {

    private int p;

    AnalogUni_ChannelType_actionAdapter(int p) {
      this.p = p;

    }

    public void actionPerformed(ActionEvent e) {
      int type = channelType[p].getSelectedIndex();
      // Shows the balance registers only for types 2..5, the complement of the 0x100 flag
      // applyFunction sets.
      balancePane[p].setVisible(type > 1 && type < 6);
    }
  }

  class AnalogUni_Send2Codec_actionAdapter
      implements ActionListener {
    int codec, delta, reg;

    AnalogUni_Send2Codec_actionAdapter(int codec, int delta, int reg) {
      this.codec = codec;
      this.delta = delta;
      this.reg = reg;
    }

    /**
     * Steps the chosen balance register by delta with wraparound, since + binds before &: "ff" + 1
     * gives "00" and "00" - 1 gives "ff". The new value is sent to the codec as the command byte
     * that matches the register.
     */
    public void actionPerformed(ActionEvent e) {
      final short cmd;
      String st;
      final short param;
      int parami;
      if (reg == 1) {
        cmd=0x32;
        parami = Integer.parseInt(bal_reg1[codec].getText(), 16) + delta & 0xFF;
        st = Integer.toHexString(parami).trim();
        if (st.length() == 1) st = "0" + st;
        bal_reg1[codec].setValue(st);
        param = (short) (parami & 0xff);
      }
      else if (reg == 2) {
        cmd=0x3a;
        parami = Integer.parseInt(bal_reg2[codec].getText(), 16) + delta & 0xFF;
        st = Integer.toHexString(parami).trim();
        if (st.length() == 1) st = "0" + st;
        bal_reg2[codec].setValue(st);
        param = (short) (parami & 0xff);
      }
      else if (reg == 3) {
        cmd=0x42;
        parami = Integer.parseInt(bal_reg3[codec].getText(), 16) + delta & 0xFF;
        st = Integer.toHexString(parami).trim();
        if (st.length() == 1) st = "0" + st;
        bal_reg3[codec].setValue(st);
        param = (short) (parami & 0xff);
      } else return;
      // All fields and buttons stay locked until Send2Codec finishes, so only one codec write is
      // in flight from this panel at a time.
      bal_reg1[codec].setEditable(false);
      bal_reg2[codec].setEditable(false);
      bal_reg3[codec].setEditable(false);
      for(int p=0;p<chNum;p++) for(int j=0;j<3;j++) { plus[j][p].setEnabled(false); minus[j][p].setEnabled(false);}

      // The codec number is 1-based; Send2Codec subtracts 1 again to unlock the matching fields.
      new Thread(new Send2Codec((short)slotNum,(short)(codec+1),cmd,param),"Send2Codec").start();
    }
  }

  /**
   * Runs one codec register write away from the Swing thread, opening the shared session first if
   * none exists.
   */
  class Send2Codec implements Runnable {
    short slot, codec, cmd, param;
    short[] ans;
    int tries, i;

    Send2Codec(short slot, short codec, short cmd, short param) {
      this.slot = slot;
      this.codec = codec;
      this.cmd = cmd;
      this.param = param;
    }

    public void  run() {
      System.out.println("slot: "+slot+" codec: "+codec+" cmd: "+Integer.toHexString(cmd)+" data: "+Integer.toHexString(param));

      // The session is created once and kept in Mux.lcl. Station number 0 starts a local sequence,
      // any other number starts a remote one; on failure the session is reset to null so no write
      // is tried.
      if(Mux.lcl==null) {
        Mux.lcl = new LocalSession();
        CommonDeviceCommands cmd = new CommonDeviceCommands(Mux.lcl);
      if (Mux.calledStationNum == 0) {
        try {
          cmd.startLocalCommandSequence(true);
          tries = 0;
        }catch (Throwable ex) {
          System.out.println(ex);
          Mux.lcl = null;
        }
      }else {
        try {
          cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
          tries = 0;
        }catch (Throwable ex1) {
          System.out.println(ex1);
          Mux.lcl = null;
        }
      }
      }
      // Up to three attempts, each under Mux.lock; success sets tries to zero and ends the loop,
      // and the third failure breaks out.
      tries = 3;
      if (Mux.lcl != null) do {
        try {
          synchronized (Mux.lock) {
          ans = Mux.lcl.higherLayer((short) 8, new short[] {slot, codec, cmd, param});
          }
          tries=0;
        }catch (Throwable ex2) {
          if (--tries == 0) {
            break;
          }
        }
      } while (tries != 0);
      // Controls are re-enabled on the Swing event thread whether or not the write succeeded.
      SwingUtilities.invokeLater(() -> {
      bal_reg1[codec-1].setEditable(true);
      bal_reg2[codec-1].setEditable(true);
      bal_reg3[codec-1].setEditable(true);
      for(int p=0;p<chNum;p++) for(int j=0;j<3;j++) {plus[j][p].setEnabled(true);minus[j][p].setEnabled(true);}
      });
    }
  }
}
