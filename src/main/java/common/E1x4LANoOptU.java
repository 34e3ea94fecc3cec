/*
 * Edits the configuration of a board with four E1 ports, one optic port and one LAN port, and
 * shows their alarms. applyFunction packs the controls into bytes of Mux.cfgMem from cfgBase and
 * reloadFunction unpacks the same bits back, so both must keep one layout. processAlarms reads
 * this slot's 64-byte block of Mux.alarmMem into the 11-row table set up by alarmInit. Port names
 * round-trip through Mux.descriptions.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class E1x4LANoOptU extends MuxBoard implements UnframedBoards {
  public String boardName = "";
  public int boardId = 0;
  public static final int version = 3;
  
  public String frameName = "";
  static String portText = null;  
 
  /**
   * Column panel per E1 port, holding its name field, the panel with its on/off checkbox, and its
   * line-code selector; index i matches alarm table column i.
   */
  JPanel e1BankPane[] = new JPanel[4];
  JPanel farmecasPane[] = new JPanel[4];
  JPanel cfgE1Pane;
  JPanel cfgPane;
  JPanel lanPane;
  JTextField portName[] = new JTextField[4];
  JCheckBox portOn[] = new JCheckBox[4];
  public JComboBox hdb3AMI[] = new JComboBox[4];
  JCheckBox optPortOn;
  JCheckBox optLoop;
  JCheckBox lanPortOn;

  JButton restartButton = new JButton("Restart");
  
  public void setCasInCross() {
  }
  
  public E1x4LANoOptU() {
    cfgPane = new JPanel();
    cfgPane.setLayout(new BoxLayout(cfgPane, BoxLayout.Y_AXIS));
    cfgPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    cfgE1Pane = new JPanel();
    cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane, BoxLayout.LINE_AXIS));
    cfgE1Pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    for (int i = 0; i < 4; i++) {
      e1BankPane[i] = new JPanel();
      farmecasPane[i] = new JPanel();
      e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));

      portName[i] = new JTextField(8);
      e1BankPane[i].add(portName[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      e1BankPane[i].add(Box.createVerticalStrut(0));
      
      portOn[i] = new JCheckBox("Port On");
      portOn[i].setSelected(true);
      farmecasPane[i].add(portOn[i]);
      e1BankPane[i].add(farmecasPane[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      
      hdb3AMI[i] = new JComboBox();
      hdb3AMI[i].addItem("HDB3");
      hdb3AMI[i].addItem("AMI");
      hdb3AMI[i].setSelectedIndex(0);
      e1BankPane[i].add(hdb3AMI[i]);
      e1BankPane[i].add(Box.createVerticalStrut(0));
      
      cfgE1Pane.add(e1BankPane[i]);
      cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
    }
    
    lanPane = new JPanel();
    lanPane.setLayout(new BoxLayout(lanPane, BoxLayout.X_AXIS));

    optPortOn = new JCheckBox("Optic Port On");
    optPortOn.setSelected(true);
    lanPane.add(optPortOn);
    
    optLoop = new JCheckBox("Display Loop Alarm");
    optLoop.setSelected(false);
    lanPane.add(optLoop);
    
    lanPane.add(Box.createVerticalStrut(0));
    
    lanPortOn = new JCheckBox("LAN Port On");
    lanPortOn.setSelected(true);
    lanPane.add(lanPortOn);
    lanPane.add(Box.createVerticalStrut(0));
    
    cfgPane.add(lanPane);    
    cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
    cfgPane.add(cfgE1Pane);
    
    northButtonPane.add(cfgPane);
    northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    
    southButtonPane.removeAll();
    southButtonPane.add(sendButton);
    southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    southButtonPane.add(restartButton);          
    southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    southButtonPane.add(alarmButton);          
    southButtonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    restartButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The slot number is written as two lowercase hex digits, padded with a leading zero, so
        // slot 10 becomes "0a", and spliced into the fixed restart command.
        String st=Integer.toHexString(E1x4LANoOptU.this.slotNum);
        if (st.length()<2) st ="0"+st;
        ProgressBar.go(new SendCommand(new String[]{"5901740506"+st+"0bffff00"},false,false,true),null);
      }
    });
    
    
    // On screens shorter than 1024 pixels the table rows, button margins and border are tightened
    // to save vertical space.
    if (Mux.screenSize.height < 1024) {
      table.setRowHeight(Mux.fontHeight+2);
      sendButton.setMargin(new Insets(0,10,0,10));
      alarmButton.setMargin(new Insets(0,10,0,10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    }
    
    setMouseListener();
    
    setSelection();
    setLayout(new BorderLayout());
    
    add(northButtonPane, BorderLayout.NORTH);
    add(southButtonPane, BorderLayout.SOUTH);
    
    // Port names are restored only when the description store lists this same board id for the
    // slot; indices 128 to 131 belong to ports 0 to 3, mirroring the i+128 used in
    // addDescriptions.
    if (Mux.descriptions.boardId[slotNum-1] == getBoardId())
      for (int i = 0 ; i < Mux.descriptions.list[slotNum-1].size(); i++) {
        int j = Mux.descriptions.getIndex(slotNum-1, i);
        if ((j > 127) & (j < 132))
          portName[j-128].setText(Mux.descriptions.getName(slotNum-1, i));
      }
    setComponentsListener(getComponents());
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

  public ImageIcon getIcon() {
    return null;
  }

  public String getIFDescription(int num) { return ""; } 

  public void changeSelection(int position) {
  }
  
  public void clearConnections() {}
  
  public int getIfBoardChannel(int portNum) { return portNum;}
  
  public void displayStrmsInCrossTable() {}
  
  public void showConnection() {}
  
  public void applyFunction(int position, boolean fromButton) {
    clearMuxCfg(position);
  
    // board ID
    Mux.cfgMem[cfgBase] = (byte) getBoardId();
    
    Mux.cfgMem[cfgBase+2] = 3; 
    
    Mux.cfgMem[cfgBase+34] = (byte) 128;
    
    Mux.cfgMem[cfgBase+38] = 3;    
    Mux.cfgMem[cfgBase+39] = 6;
    Mux.cfgMem[cfgBase+40] = 1;
    Mux.cfgMem[cfgBase+41] = (byte) 0xf;
    Mux.cfgMem[cfgBase+42] = (byte) 0xF0;
    Mux.cfgMem[cfgBase+43] = 0;

    // Byte 60 holds one disable bit per port, set when the port is off: bits 0 to 3 for the E1
    // ports, bit 4 for the optic and bit 5 for the LAN port. With E1 port 2 and the LAN port off
    // the byte is 4 | 32 = 36.
    Mux.cfgMem[cfgBase+60] = portOn[0].isSelected() ? (byte) 0 : (byte) 1;
    Mux.cfgMem[cfgBase+60] |= portOn[1].isSelected() ? 0 : 2;
    Mux.cfgMem[cfgBase+60] |= portOn[2].isSelected() ? 0 : 4;
    Mux.cfgMem[cfgBase+60] |= portOn[3].isSelected() ? 0 : 8;
    Mux.cfgMem[cfgBase+60] |= optPortOn.isSelected() ? 0 : 16;
    Mux.cfgMem[cfgBase+60] |= lanPortOn.isSelected() ? 0 : 32;    
    
    // Byte 58 has bit i set when E1 port i uses AMI (selector index 1); AMI on ports 0 and 2 gives
    // 1 | 4 = 5.
    Mux.cfgMem[cfgBase+58] = (byte) (hdb3AMI[0].getSelectedIndex() | hdb3AMI[1].getSelectedIndex()<<1 |
        hdb3AMI[2].getSelectedIndex()<<2 | hdb3AMI[3].getSelectedIndex()<<3); 
    // Byte 56 repeats those line-code bits and adds 0x80 when the loop alarm is to be shown, so
    // the example becomes 0x85; reloadFunction reads both the line codes and this flag from byte
    // 56, not 58.
    Mux.cfgMem[cfgBase+56] = (byte) (Mux.cfgMem[cfgBase+58] | (optLoop.isSelected() ? (byte) 0x80 : 0));
    

  }
  public boolean reloadFunction() {
  
    for (int i = 0; i < 4; i++) {
      // The shift applies before the mask; a byte with bit 7 set is negative, but sign extension
      // only fills high bits, so bits 0 to 3 still read as written.
      hdb3AMI[i].setSelectedIndex(Mux.cfgMem[cfgBase+56]>>i&1);
      portOn[i].setSelected( (Mux.cfgMem[cfgBase+60]>>i&1) ==0);
    }
    optPortOn.setSelected( (Mux.cfgMem[cfgBase+60]>>4&1) ==0);
    lanPortOn.setSelected( (Mux.cfgMem[cfgBase+60]>>5&1) ==0);    
    optLoop.setSelected( (Mux.cfgMem[cfgBase+56]&0x80)!=0);
    return true;
  }
  
  /**
   * Alarm table model with 11 rows and 7 columns: columns 0 to 5 hold marks for the four E1 ports,
   * the optic and the LAN port, and column 6 the alarm name; processAlarms writes by these row
   * numbers.
   */
  class Alarm4xe1Model extends InterfaceTableModel {
    E1x4LANoOptU parent;

    Alarm4xe1Model(E1x4LANoOptU _parent) {
      parent = _parent;
      data = new Object[11][7];
      columnNames = new String[] { "P1(A)", "P2(B)", "P3(C)", "P4(D)", "P5(OPT)", "P6(LAN)", "Description"};
      for (int i = 0; i < 11; i++) {
        data[i][0] = "";
        data[i][1] = "";
        data[i][2] = "";
        data[i][3] = "";
        data[i][4] = "";
        data[i][5] = "";
      }  
      data[ 0][6] = "No Signal";
      data[ 1][6] = "No Frame";
      data[ 2][6] = "Code errors";
      data[ 3][6] = "Remote Alarm Indication";
      data[ 4][6] = "Remote Code errors";
      data[ 5][6] = "CRC Errors";
      data[ 6][6] = "Far CRC Errors";
      data[ 7][6] = "No Link";
      data[ 8][6] = "No Link Remote";
      data[ 9][6] = "Local SES";
      data[10][6] = "Remote SES";
    }
  }
  
  public void maybeShowPopup(MouseEvent e) {}
  public void fillSelected() {}
  public int getBoardId() {
    return boardId;
  }
  public IntStringClass[] getSync() {
    return null;
  }
  public IntStringClass[] getAlarmTypes() {
    return null;
  }
  
  public void changeDescription(int ch, String dText) {}
  
  public void trackDescriptions() {
  }
  
  public String[] getIFParams(int source) {
    return null;
  } 
  
  public void connectIF(int position) {
    
  }
  
  public void alarmInit() {
    // The model is set first because the widths and renderers below are applied to the columns the
    // table builds from it; columns 0 to 5 get the alarm renderer and the description column is
    // wider.
    alarmTable.setModel(new Alarm4xe1Model(this));
    for ( int i = 0; i < 6; i++ ) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(6).setPreferredWidth(180);
    super.alarmInit();
  }
  
  public void processAlarms() {
    super.processAlarms();
    
    // All port cells are blanked first so marks from the previous poll do not linger once an alarm
    // clears.
    for ( int i = 0; i < 6; i++ ) {    
        for ( int j = 0; j < 11; j++ ) {
          alarmTable.setValueAt("", j, i);
        }
      }
    // Each slot owns 64 bytes of Mux.alarmMem and the optic port's block starts at offset 32, so
    // slot 2 reads from 96.
    int b = (slotNum-1)*64 + 32;
    
    // LOS 
    if (optPortOn.isSelected()) {
      // The checks are exclusive in this order: no signal (bit 1) shows "!", a loop (bit 4) shows
      // "Loop!" in the same row, and no frame (bit 2) marks row 1; the remote alarm and CRC counts
      // are shown only when none of these hold.
      if ( (Mux.alarmMem[b] & 1) != 0)
        alarmTable.setValueAt("!", 0, 4);
      else if ( (Mux.alarmMem[b] & 4) != 0)
        alarmTable.setValueAt("Loop!", 0, 4);
      else if ( (Mux.alarmMem[b] & 2) != 0)
        alarmTable.setValueAt("!", 1, 4);      
      else {
        if ( (Mux.alarmMem[b] & 16) != 0)
          alarmTable.setValueAt("?", 3, 4);   

        // CRC counts are 16-bit values with the low byte first: bytes 16 and 2 give 16 + 256*2 =
        // 528. Row 5 uses bytes 1 and 2, row 6 bytes 3 and 4.
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+1]) +256*Mux.B2I(Mux.alarmMem[b+2]), 5, 4); 
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+3]) +256*Mux.B2I(Mux.alarmMem[b+4]), 6, 4); 
      }
    } else {
      alarmTable.setValueAt("Off", 0, 4);
    }
    
    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+6]), 9, 4); 
    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+7]), 10, 4); 
    
    // The LAN block follows at offset 40; it has no else chain, so no link and remote no link can
    // both be marked.
    b = (slotNum-1)*64 + 40; 
    if (lanPortOn.isSelected()) {
      if ( (Mux.alarmMem[b] & 1) != 0)
        alarmTable.setValueAt("!", 7, 5); 
      // b-8 is the optic port block; no remote link alarm while it reports a loop
      if ( (Mux.alarmMem[b] & 16) != 0)
        if ( (Mux.alarmMem[b-8] & 4) == 0)
        alarmTable.setValueAt("?", 8, 5); 
    } else {
      alarmTable.setValueAt("Off", 7, 5);
    }
    
    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+6]), 9, 5); 
    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+7]), 10, 5); 
    
    for (int i = 0; i < 4; i++) {
      b = (slotNum-1)*64 + (7*i) + i; // i-th port base, 8 bytes per port
      if (portOn[i].isSelected()) {
        // LOS 
        if ( (Mux.alarmMem[b] & 1) != 0)
          alarmTable.setValueAt("!", 0, i); 
        else {
          // For E1 ports bit 2 marks code errors rather than no frame, and these three alarms are
          // checked only while a signal is present.
          if ( (Mux.alarmMem[b] & 2) != 0)
            alarmTable.setValueAt("!", 2, i); 
          if ( (Mux.alarmMem[b] & 16) != 0)
            alarmTable.setValueAt("?", 3, i); 
          if ( (Mux.alarmMem[b] & 32) != 0)
            alarmTable.setValueAt("?", 4, i); 
        }
      }  else {
        alarmTable.setValueAt("Off", 0, i); 
      }
      // SES counts are written even for a port switched off; slot 2, port 3 starts at 64 + 24 =
      // 88, so they come from bytes 94 and 95.
      alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+6]), 9, i); 
      alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+7]), 10, i); 
    }    
  }

  /**
   * Records this board id for the slot, then stores each non-blank trimmed port name under index
   * 128 + port, which the constructor reads back; blank names are not added.
   */
  public void addDescriptions() {
    Mux.descriptions.boardId[slotNum-1] = boardId;
    for (int i = 0; i < 4; i++) {
      String st = portName[i].getText().trim();
      if (st.length()>0)
        Mux.descriptions.add(slotNum-1, i+128, st);
    }
  }
}
