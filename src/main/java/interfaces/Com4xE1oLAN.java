/*
 * Provides the Swing control panel for a four-port E1-over-LAN board inside the mux controller. It
 * builds controls for each port (name, stream selector, and Port, Frame and CAS checkboxes), the
 * two MAC fields, the transmitter mode, a 32-row channel description table and a 10-row alarm
 * table. Checkbox and combo listeners map each enabled port's 32 timeslots into the shared
 * Mux.crossTable slots/chans arrays for that port's stream, after checking that no other source
 * already holds the stream. applyFunction packs the widget state into Mux.cfgMem, reloadFunction
 * restores widgets from it, and processAlarms renders Mux.alarmMem into the alarm table.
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

import java.awt.FlowLayout;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

public class Com4xE1oLAN extends AnyBoard implements ControlBoards{
    public static final String boardName="4xE1oEth";
    public static final int    boardId=151;
    public static final int version=0;
    final static String frameName="Mux control + 4xE1oEth";
    /**
     * Static, so every instance shares it; it holds a port name as it was on focus gain, so
     * focusLost can tell whether the text changed.
     */
    static String portText=null;
    int selectedPort=0;
    /**
     * Per-port stream number. It is masked with 0x7F wherever it indexes crossTable, so a loaded
     * value of 130 addresses stream index 2, and connectIF replaces it from the combo only while
     * it is below 128.
     */
    int[] selectedStream={0,1,2,3};
    /**
     * These three arrays cache the checkbox state as of the last connect or reload; disconnectIF,
     * clearConnections and trackDescriptions read them rather than the live checkboxes.
     */
    boolean[] frameOnCfg={true,true,true,true};
    boolean[] casOnCfg={true,true,true,true};
    boolean[] portOnCfg={false,false,false,false};
    javax.swing.JPanel[] e1BankPane=new javax.swing.JPanel[4];
    javax.swing.JPanel[] farmecasPane=new javax.swing.JPanel[4];
    javax.swing.JPanel[] nfasPane=new javax.swing.JPanel[4];
    JTextField[] portName=new JTextField[4];
    BoardBox[] selectStreams=new BoardBox[4];
    javax.swing.JCheckBox[] portOn=new javax.swing.JCheckBox[4];
    javax.swing.JCheckBox[] frameOn=new javax.swing.JCheckBox[4];
    javax.swing.JCheckBox[] casOn=new javax.swing.JCheckBox[4];
    JLabel ownLabel =new JLabel("Own MAC");
    JLabel rmtLabel =new JLabel("Remote MAC");
    JFormattedTextField ownMAC,rmtMAC;
    JPanel  macPane,optionsPane,cfgE1Pane,cfgPane;
    /**
     * Stream each port was last connected to, so that disconnecting or switching a port off clears
     * the old stream's row instead of the newly selected one.
     */
    int[] prevSelectedStream=new int[4];
    JComboBox packet_value= new JComboBox();
    /**
     * Set by reloadFunction when the unsigned byte at cfgMem[0xF01] exceeds 2; while false, the
     * CAS checkboxes are disabled and casOnCfg is forced to true.
     */
    boolean casCfg=false;
    JRadioButton txOn= new JRadioButton("ON");
    JRadioButton txAuto= new JRadioButton("AUTO");
    JRadioButton txOff= new JRadioButton("OFF");

    public Com4xE1oLAN() {
        MaskFormatter nfasFormat=null;
        try {
            nfasFormat=new MaskFormatter("#####");
        } catch (ParseException ex) {}

        packet_value = new JComboBox();
        // The threshold index and the stored byte are the same number, because applyFunction
        // stores getSelectedIndex and reloadFunction selects by the stored byte.
        for (int i=0;i<6;i++) packet_value.addItem(i);

        cfgPane = new JPanel();
        cfgPane.setLayout(new BoxLayout(cfgPane, BoxLayout.Y_AXIS));

        cfgE1Pane = new JPanel();
        cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane, BoxLayout.LINE_AXIS));

        nfasFormat.setValidCharacters("01");
        for (int i=0;i<4;i++){
            e1BankPane[i]=new javax.swing.JPanel();
            farmecasPane[i]=new javax.swing.JPanel();
            nfasPane[i]=new javax.swing.JPanel();
            e1BankPane[i].setLayout(new javax.swing.BoxLayout(e1BankPane[i],javax.swing.BoxLayout.Y_AXIS));
            portName[i]=new JTextField(8);
            portName[i].addFocusListener(new El4xe1_portName(i));
            e1BankPane[i].add(portName[i]);
            e1BankPane[i].add(javax.swing.Box.createVerticalStrut(0));
            // The BoardBox carries the port index, so the one shared stream listener can recover
            // the port through getId.
            selectStreams[i]=new BoardBox(i);
            for (int j=0;j<Mux.maxStreams;j++)selectStreams[i].addItem("Stream "+(j+1));
            // Starts disabled and stays disabled after reloadFunction, so the stream is normally
            // set by loaded configuration.
            selectStreams[i].setSelectedIndex(selectedStream[i]& 0x7F);
            selectStreams[i].setEnabled(false);
            selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
            e1BankPane[i].add(selectStreams[i]);
            e1BankPane[i].add(javax.swing.Box.createVerticalStrut(0));
            // Starting prev equal to the current stream lets the first disconnect clear the stream
            // the port actually began on.
            prevSelectedStream[i]=selectedStream[i];
            portOn[i]=new javax.swing.JCheckBox("Port On");
            portOn[i].addItemListener(new PortOn_actionAdapter(i));
            e1BankPane[i].add(portOn[i]);
            e1BankPane[i].add(javax.swing.Box.createVerticalStrut(0));
            frameOn[i]=new javax.swing.JCheckBox("Frame On");
            // Frame On shares the Port On listener, so toggling framing reruns the whole connect
            // logic for that port.
            frameOn[i].addItemListener(new PortOn_actionAdapter(i));
            farmecasPane[i].add(frameOn[i]);
            casOn[i]=new javax.swing.JCheckBox("CAS");
            casOn[i].addActionListener(new CasOn_actionAdapter(i));
            farmecasPane[i].add(casOn[i]);
            e1BankPane[i].add(farmecasPane[i]);
            e1BankPane[i].add(javax.swing.Box.createVerticalStrut(0));
            cfgE1Pane.add(e1BankPane[i]);
            cfgE1Pane.add(new javax.swing.JSeparator(SwingConstants.VERTICAL));
        }

        MaskFormatter macFormat=null;
        try {
            // Six groups of two hex digits; applyFunction strips the dashes and parses the rest as
            // one base-16 number.
            macFormat=new MaskFormatter("HH-HH-HH-HH-HH-HH");
        } catch (ParseException ex) {}

        macPane = new JPanel(new FlowLayout());
        macPane.setLayout(new BoxLayout(macPane, BoxLayout.LINE_AXIS));

        optionsPane = new JPanel(new FlowLayout());
        optionsPane.setLayout(new BoxLayout(optionsPane, BoxLayout.LINE_AXIS));


        ownMAC = new JFormattedTextField(macFormat);
        ownMAC.setValue("00-00-00-00-00-00");
        // The own MAC field is editable only when Mux.ignorePass is set.
        ownMAC.setEnabled(Mux.ignorePass);
        macPane.add(ownMAC);
        macPane.add(Box.createHorizontalStrut(5));
        macPane.add(ownLabel);
        macPane.add(Box.createHorizontalStrut(30));
        rmtMAC = new JFormattedTextField(macFormat);
        rmtMAC.setValue("00-00-00-00-00-00");
        macPane.add(rmtMAC);
        macPane.add(Box.createHorizontalStrut(5));
        macPane.add(rmtLabel);

        optionsPane.add(new JLabel("Transmiter  "));

        ButtonGroup group = new ButtonGroup();
        group.add(txOn);
        group.add(txAuto);
        group.add(txOff);
        optionsPane.add(txOn);
        optionsPane.add(txAuto);
        optionsPane.add(txOff);

        cfgPane.add(cfgE1Pane);
        cfgPane.add(new javax.swing.JSeparator(SwingConstants.HORIZONTAL));
        cfgPane.add(macPane);
        cfgPane.add(optionsPane);
        

        northButtonPane.add(cfgPane);
        northButtonPane.add(new javax.swing.JSeparator(SwingConstants.VERTICAL));
        table.setModel(new Com4xe1Model(this));
        table.getModel().addTableModelListener(new AnyBoardTableModelListener());
        // Compact row height and margins for screens under 1024 pixels high.
        if(Mux.screenSize.height<1024) {
            table.setRowHeight(Mux.fontHeight+2);
            sendButton.setMargin(new java.awt.Insets(0, 10, 0, 10));
            alarmButton.setMargin(new java.awt.Insets(0, 10, 0, 10));
            southButtonPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        tableContainer.add(table.getTableHeader(), java.awt.BorderLayout.PAGE_START);
        tableContainer.add(table, java.awt.BorderLayout.CENTER);
        // Port p owns columns 2p (narrow channel number) and 2p+1 (wide description), so the model
        // must already be set before these columns exist.
        for (int i=0;i<4;i++){
        table.getColumnModel().getColumn(i*2).setPreferredWidth(25);
        table.getColumnModel().getColumn(i*2+1).setPreferredWidth(100);
        }
        southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
        southButtonPane.add(new JLabel("Measurement delayed packets threshold "));        
        southButtonPane.add(packet_value);
        setMouseListener();
        setSelection();
        setLayout(new java.awt.BorderLayout());
        add(northButtonPane, java.awt.BorderLayout.NORTH);
        add(tableContainer, java.awt.BorderLayout.CENTER);
        add(southButtonPane, java.awt.BorderLayout.SOUTH);
        // port names are stored at description indexes 128..131
        if (Mux.descriptions.boardId[slotNum-1]==boardId) {
            // Restores names only when the saved descriptions belong to this board type in this
            // slot. Index 130, for example, names port index 2, and indexes below 128 are channel
            // descriptions loaded by Com4xe1Model instead.
            for (int i=0;i<Mux.descriptions.list[slotNum-1].size();i++){
                int j=Mux.descriptions.getIndex(slotNum-1,i);
                if (j>127 & j<132)
                    portName[j-128].setText(Mux.descriptions.getName(slotNum-1,i));
            }
        }

        setComponentsListener(this.getComponents());
        Mux.cfgMem[0xF42]=3;
        Mux.cfgMem[0xF46]=15;
        Mux.cfgMem[0xF47]=1;
        Mux.cfgMem[0xF48]=16;
    }

    /**
     * Clears all 32 entries of the port's previous stream, but only when the cached portOnCfg says
     * it was on. The stream listener calls it before the occupancy check, so the port's own old
     * mapping never counts as a conflict.
     */
    void disconnectIF(int i){
        for (int j=0;j<32;j++) {
            if (portOnCfg[i]) {
                Mux.crossTable.slots[prevSelectedStream[i]& 0x7F][j]=0;
                Mux.crossTable.chans[prevSelectedStream[i]& 0x7F][j]=0;                
            }
        }
    }

    /**
     * Copies checkbox state into the caches, then maps every timeslot j of the stream to this slot
     * and channel i*32+j, so port 2 timeslot 5 becomes channel 69. Timeslot 16 is then unmapped
     * when CAS is on and timeslot 0 when framed, since those carry signalling or framing rather
     * than traffic.
     */
    public void connectIF(int i){
        frameOnCfg[i]=frameOn[i].isSelected();
        // Without casCfg, CAS is always treated as on.
        if (casCfg) casOnCfg[i]=casOn[i].isSelected();
        else casOnCfg[i]=true;
        portOnCfg[i]=portOn[i].isSelected();
        if (selectedStream[i]<128)
            selectedStream[i]=selectStreams[i].getSelectedIndex();
        int selStrm=selectedStream[i]& 0x7F;
        for (int j=0;j<32;j++) {
            if (portOnCfg[i]) {
                // The per-stream CAS and frame flags are rewritten on each iteration with the same
                // values.
                Mux.crossTable.cas[selStrm]=casOnCfg[i];
                Mux.crossTable.frame[selStrm]=frameOnCfg[i];
                Mux.crossTable.slots[selStrm][j]=slotNum;
                Mux.crossTable.chans[selStrm][j]=i*32+j;
                if (casOnCfg[i] && j==16) {
                    Mux.crossTable.slots[selStrm][j]=0;
                    Mux.crossTable.chans[selStrm][j]=0;
                }
                if (frameOnCfg[i] && j==0) {
                    Mux.crossTable.slots[selStrm][j]=0;
                    Mux.crossTable.chans[selStrm][j]=0;
                }
            }
        }
        // Recording the stream here is what later lets disconnectIF and Port Off find the right
        // row.
        prevSelectedStream[i]=selectedStream[i];
        trackDescriptions();
    }

    /**
     * Relies on the field selectedStrm having been set by the caller. It scans from timeslot 1
     * when framed, because timeslot 0 is never mapped then. Any nonzero slot that is not this
     * board's own channel i*32+j counts as occupied; the port is then unchecked and true returned.
     */
    boolean checkForOcupiedPort(int i) {
        if (portOn[i].isSelected()) {
            for (int j=frameOnCfg[i]?1:0;j<32;j++){
                boolean sameCh=(Mux.crossTable.slots[selectedStrm][j]==slotNum && Mux.crossTable.chans[selectedStrm][j]==i*32+j) ;
                if (Mux.crossTable.slots[selectedStrm][j]!=0 && !sameCh) {
                    JOptionPane.showMessageDialog(this,"Stream "+(selectedStrm+1)+" is already occupied");
                    // Unchecking fires the Port On item listener, which takes its off branch.
                    portOn[i].setSelected(false);
                    return true;
                }    
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public String toString(){
        return boardName;
    }

    @Override
    public String getFrameName() {
        // If the unsigned version byte is 0, no version is shown; a value of 3 gives "Mux control
        // + 4xE1oEth (ver. 3) in".
        return (Mux.B2I(Mux.cfgMem[0xf01])==0)?frameName+" in":frameName+" (ver. "+Integer.toString(Mux.B2I(Mux.cfgMem[0xf01]))+") in";
    }

    public String getBoardName() {
        return boardName;
    }

    public ImageIcon getIcon() {
        return new ImageIcon("resources/ctrlE1oLAN.jpg");
    }

    /**
     * ch is a board channel from 0 to 127: port ch/32, timeslot ch%32. For ch 37 in slot 4 with no
     * port name and no description, the result is "LAN-S4-P2-TS5". Descriptions starting with a
     * backtick, such as "`CAS", are treated as absent.
     */
    public String getIFDescription(int ch) {
        String st="LAN-";
        st+="S"+Integer.toString(slotNum);
        if (portName[ch/32].getText().length()>0)
            st+="-"+portName[ch/32].getText();
        else
            st+="-P"+Integer.toString(ch/32+1);
        String str=table.getValueAt(ch%32, (ch/32)*2+1).toString();
        if (str.length()>0 && !(str.substring(0, 1).equalsIgnoreCase("`")))
            st+="-"+str;
        else
            st+="-TS"+Integer.toString(ch%32);
        return st;
    }

    public void changeSelection(int row) {
        // Moves the table selection to channel row's description cell: row row%32, column
        // (row/32)*2+1.
        table.changeSelection((row%32), (row/32)*2+1, false, false);
    }

    @Override
    public void clearConnections() {
        // Framed ports start at timeslot 1, so timeslot 0 of their current stream is left as it
        // is.
        for (int i=0;i<4;i++)
            for (int j=frameOnCfg[i]?1:0;j<32;j++){
                Mux.crossTable.clearIFdescription(i, j);
                Mux.crossTable.slots[selectedStream[i]& 0x7F][j]=0;
                Mux.crossTable.chans[selectedStream[i]& 0x7F][j]=0;
        }
        // Descriptions are refreshed once after all four ports are cleared.
        Mux.crossTable.updateIFDescriptions();
    }

    public int getIfBoardChannel(int i) {
        // Turns a row offset inside the selection into a board channel; with selectedCol 5,
        // selectedMinRow 3 and i 2 it gives 5+64=69.
        return i+selectedMinRow+(selectedCol/2)*32;
    }

    public void displayStrmsInCrossTable() {
        // Passes selectedPort%2, so ports 0 and 2 share one first argument and ports 1 and 3 the
        // other.
        Mux.crossTable.displayStream(selectedPort%2,selectedStrm);
    }

    public void showConnection() {
        // Acts only while the table has focus. The local selectedPort shadows the field, so the
        // field is left unchanged here.
        if (table.isFocusOwner()) {
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            int selectedPort=selectedCol/2;
            selectedStrm=selectStreams[selectedPort].getSelectedIndex();     
            Mux.crossTable.displayStream(selectedPort%2,selectedStrm);
            // Timeslot 0 of a framed port has no mapping to show, and nothing is shown for a port
            // that is off.
            if (!frameOnCfg[selectedPort] || selectedMinRow>0)
                if (portOn[selectedPort].isSelected()) Mux.crossTable.showConnectionFromIF(selectedPort%2, selectedMinRow);
        }
    }

    public void applyFunction(int fromSlot, boolean fromButton) {
        // Each port has two bytes: cfgBase+32+i holds its stream, and cfgBase+36+i holds flags
        // with bit 0 Port, bit 1 CAS and bit 2 Frame. Port on, framed and without CAS gives 5.
        Mux.cfgMem[cfgBase]=(byte)boardId;
        Mux.cfgMem[cfgBase+2]= 0;
        Mux.cfgMem[0xF42]= 3;
        Mux.cfgMem[0xF12]=(byte)packet_value.getSelectedIndex();
        for (int i=0;i<4;i++){
            // Outside unframe mode, framing is forced on in both the checkbox and the cache before
            // the flags are packed.
            if (!Mux.unframeMode) {
                frameOn[i].setSelected(true);
                frameOnCfg[i]=true;
            }
            Mux.cfgMem[cfgBase+32+i]=(byte)selectedStream[i];
            Mux.cfgMem[cfgBase+36+i]=(byte)((portOn[i].isSelected()?1:0) | (casOn[i].isSelected()?2:0) | (frameOn[i].isSelected()?4:0));
        }
        // The transmitter mode is ORed into port 0's flag byte: 0x80 for ON, 0x20 for OFF, and
        // neither bit for AUTO. reloadFunction decodes the same bits.
        Mux.cfgMem[cfgBase+36]|=txOn.isSelected()?0x80:txOff.isSelected()?0x20:0x0;
        // MAC addresses are stored least significant byte first
        String st=rmtMAC.getText();
        st=st.replaceAll("-", "");
        // toByteArray is big-endian and minimal, possibly with a leading zero sign byte, so
        // reading from the end yields the least significant byte first. "00-00-00-00-01-02" gives
        // {1,2}, so 0xF28=2, 0xF29=1, and the rest are padded with 0.
        byte[] hexByte=new java.math.BigInteger(st, 16).toByteArray();
        for (int i=0;i<6;i++){
            if (hexByte.length-i>0)
              Mux.cfgMem[0xF28+i]=hexByte[hexByte.length-i-1];
            else
              Mux.cfgMem[0xF28+i]=0;
        }
        st=ownMAC.getText();
        st=st.replaceAll("-", "");
        // The own MAC uses the same conversion into 0xFE2 to 0xFE7.
        hexByte=new java.math.BigInteger(st, 16).toByteArray();
        for (int i=0;i<6;i++){
            if (hexByte.length-i>0)
              Mux.cfgMem[0xFE2+i]=hexByte[hexByte.length-i-1];
            else
              Mux.cfgMem[0xFE2+i]=0;
        }
    }

    public boolean reloadFunction() {
        // The inverse of applyFunction, reading the same cfgMem bytes and bit layout back into the
        // widgets and the caches.
        packet_value.setSelectedIndex(Mux.cfgMem[0xF12]);
        casCfg=(Mux.cfgMem[0xF01] & 0xFF)>2;
        for (int i=0;i<4;i++){
            frameOnCfg[i]=(Mux.cfgMem[cfgBase+36+i] & 4)!=0;
            frameOn[i].setSelected(frameOnCfg[i]);
            // The Frame checkbox is editable only in unframe mode.
            frameOn[i].setEnabled(Mux.unframeMode);
            if (casCfg) {
                casOn[i].setEnabled(true);
                casOnCfg[i]=(Mux.cfgMem[cfgBase+36+i] & 2)!=0;
            } else {
                casOn[i].setEnabled(false);
                casOnCfg[i]=true;
            }
            casOn[i].setSelected(casOnCfg[i]);

            portOnCfg[i]=(Mux.cfgMem[cfgBase+36+i] & 1)!=0;
            portOn[i].setSelected(portOnCfg[i]);
            selectedStream[i]=Mux.B2I(Mux.cfgMem[cfgBase+32+i]);
            prevSelectedStream[i]=selectedStream[i];
            int k=selectedStream[i]& 0x7F;
            selectStreams[i].setSelectedIndex(k);
            selectStreams[i].setEnabled(false);
            // Both cross table stream lists get this stream's entry renamed to include the port
            // name, for example "Stream 3 Trunk".
            String st="Stream "+(k+1)+" "+portName[i].getText();
                Mux.crossTable.jComboBox[0].removeItemAt(k);
                Mux.crossTable.jComboBox[0].insertItemAt(st, k);
                Mux.crossTable.jComboBox[1].removeItemAt(k);
                Mux.crossTable.jComboBox[1].insertItemAt(st, k);
            // The "`CAS" marker fills timeslot 16's description; the backtick keeps it from being
            // treated as user text elsewhere.
            if (casOnCfg[i]) table.setValueAt("`CAS", 16, colDescription+i*2);
        }
        // 0x80 is tested first, so it wins if both mode bits are set.
        if ((Mux.cfgMem[cfgBase+36] & 0x80)==0x80) {
            txOn.setSelected(true);
        } else     if ((Mux.cfgMem[cfgBase+36] & 0x20)==0x20) {
            txOff.setSelected(true);
        } else txAuto.setSelected(true);
        
        String st="", tmp;
        // Bytes are read from 0xF2D down to 0xF28, so the most significant comes first and undoes
        // the least-significant-first storage; each byte is padded to two hex digits, so 0x0A
        // becomes "0a".
        for (int i=0;i<6;i++){
            tmp=Integer.toHexString(Mux.B2I(Mux.cfgMem[0xF2D-i]));
            if (tmp.length()==1) tmp="0"+tmp;
            st+=tmp;
            if (i<5) st+="-";
        }
        rmtMAC.setValue(st);
        st="";
        for (int i=0;i<6;i++){
            tmp=Integer.toHexString(Mux.B2I(Mux.cfgMem[0xFE7-i]));
            if (tmp.length()==1) tmp="0"+tmp;
            st+=tmp;
            if (i<5) st+="-";
        }
        ownMAC.setValue(st);
        return true;
    }

    @Override
    public void alarmInit() {
        // Four narrow port columns drawn by AlarmRender, plus a wide column 4 for the row labels.
        alarmTable.setModel(new Alarm4xe1Model(this));
        for (int i=0;i<4;i++){
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
        alarmNorthButtonPane.add(alarmTable.getTableHeader(), java.awt.BorderLayout.PAGE_START);
        alarmNorthButtonPane.add(alarmTable, java.awt.BorderLayout.CENTER);
    }

    public void processAlarms() {
        if (!alarmNorthButtonPane.isVisible()) alarmNorthButtonPane.setVisible(true);
        // Only rows 0 to 7 are cleared; rows 8 and 9 are rewritten below for every port.
        for (int i=0;i<4;i++)
            for (int j=0;j<8;j++) {
                alarmTable.setValueAt("", j, i);
            }
        for (int i=0;i<4;i++){
            // Each port has a 16-byte status block, so port index 2 reads from 0x420.
            int b=0x400+i*16;
            if (portOn[i].isSelected()) {
                // Bit 0 marks row 0 and bit 1 marks row 1; only when neither is set are the
                // counters and the remaining bits shown.
                if ((Mux.alarmMem[b]&1)!=0) {
                    alarmTable.setValueAt("!", 0, i);
                } else if ((Mux.alarmMem[b]&0x2)!=0) {
                    alarmTable.setValueAt("?", 1, i);
                } else {
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+1]), 4, i);
                    // Rows 5 to 7 are filled under the same version test that labels them in
                    // Alarm4xe1Model.
                    if (Mux.B2I(Mux.cfgMem[0xF01])>1) {
                        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+2]), 5, i);
                        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+3]), 6, i);
                        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+4]), 7, i);
                    }
                    if ((Mux.alarmMem[b]&0x8)!=0) {
                        alarmTable.setValueAt("?", 2, i);
                    }
                    // Bit 4 is shown only for ports with CAS checked.
                    if (casOn[i].isSelected() && (Mux.alarmMem[b]&0x10)!=0) {
                        alarmTable.setValueAt("!", 3, i);
                    }
                }
            } else {
                alarmTable.setValueAt("Off", 0, i);
            }
            // Bytes 14 and 15 are shown whether or not the port is on.
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+14]), 8, i);
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+15]), 9, i);
        }
    }

    public short[] getParam() {
        short[] param={8,128,0};
        return param;
    }

    public void addDescriptions(){
        // Tagging the slot with boardId is what lets the constructor and Com4xe1Model restore
        // these entries later.
        Mux.descriptions.boardId[slotNum-1]=boardId;
        for (int i=0;i<32;i++){
            // A description column stores port*32+row, so row 5 of column 5 is saved under 69;
            // blank cells are skipped, but "`CAS" markers are kept.
            String st=table.getValueAt(i, 1).toString().trim();
            if (st.length()>0) Mux.descriptions.add(slotNum-1, i, st);
            st=table.getValueAt(i, 3).toString().trim();
            if (st.length()>0) Mux.descriptions.add(slotNum-1, i+32, st);
            st=table.getValueAt(i, 5).toString().trim();
            if (st.length()>0) Mux.descriptions.add(slotNum-1, i+64, st);
            st=table.getValueAt(i, 7).toString().trim();
            if (st.length()>0) Mux.descriptions.add(slotNum-1, i+96, st);
        }
        for (int i=0;i<4;i++){
            String st=portName[i].getText().trim();
            if (st.length()>0) Mux.descriptions.add(slotNum-1, i+128,st);
        }
    }

    @Override
    public void maybeShowPopup(java.awt.event.MouseEvent e) {
        if (e.isPopupTrigger()){
            // The fill menu appears only over description (odd) columns.
            if (selectedCol%2==1) popupFill.show(e.getComponent(),e.getX(), e.getY());
        }
    }

    @Override
    public void fillSelected() {
        // Copies the first selected row's value into every row down to selectedMaxRow in the same
        // description column.
        if (selectedCol%2==1) {
            Object o=table.getValueAt(selectedMinRow, selectedCol);
            for (int i=selectedMinRow;i<=selectedMaxRow;i++){
                table.setValueAt(o, i, selectedCol);
            }
        }
    }

    public int getBoardId(){
        return boardId;
    }

    public IntStringClass[] getSync(){
        int p=0;
        // Ports that are on are counted first so the array is sized exactly; null is returned when
        // none are on.
        for (int i=0;i<4;i++)
            if (portOn[i].isSelected()) p++;
        if (p==0) return null;
        IntStringClass[] sb=new IntStringClass[p];
        p=0;
        for (int i=0;i<4;i++){
            if (portOn[i].isSelected()) {
                // The key packs slot and port; slotNum 3 with port index 1 gives 256*(48+2)+2 =
                // 12802.
                int prt=256*(slotNum*16+(i+1))+(i+1);
                sb[p]=new IntStringClass(prt, "Slot 15 P"+Integer.toString(i+1));
                p++;
            }
        }
        return sb;
    }

    public IntStringClass[] getAlarmTypes(){
        
        // Always four entries, one per port, with id (slotNum-1)*16+port, so slot 3, port index 2
        // gives 34.
        IntStringClass[] sb=new IntStringClass[4];
            for (int i=0;i<4;i++){
                int prt=(slotNum-1)*16+i;
                sb[i]=new IntStringClass(prt, "Slot 15 P"+Integer.toString(i+1));
            }
        return sb;
    }

    public void setCasInCross(){
        for (int i=0;i<4;i++){
            // Only sets CAS flags to true; streams of ports without CAS are left untouched.
            if (casOn[i].isSelected()) Mux.crossTable.cas[selectedStream[i]& 0x7F]=true;
        }
    }

    public void changeDescription(int ch, String des){
        String str=table.getValueAt(ch%32, (ch/32)*2+1).toString();
        // Replaces only empty or backtick-marked descriptions, so text typed by the user is kept.
        if (str.length()==0 || str.substring(0, 1).equalsIgnoreCase("`")) table.setValueAt(des, ch%32, (ch/32)*2+1);
    }

    public void trackDescriptions(){
        for (int i=0;i<4;i++)
            for (int j=frameOnCfg[i]?1:0;j<32;j++){
                Mux.crossTable.putIFdescription(i, j);
            }
    }

    public String[] getIFParams(int ch){
        String[] param=new String[4];
        // Returns the 1-based port, the timeslot, the port name and the description; ch 100 gives
        // "4" and "4", and the description is empty when blank or a backtick marker.
        param[0]=Integer.toString(ch/32+1);
        param[1]=Integer.toString(ch%32);
        param[2]=portName[ch/32].getText();
        param[3]="";
        String str=table.getValueAt(ch%32, (ch/32)*2+1).toString();
        if (str.length()>0 && !(str.substring(0, 1).equalsIgnoreCase("`"))) param[3]=str;
        return param;
    }

    class El4xe1_selectStreams_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // The order matters: free the old mapping, point selectedStrm at the new stream, then
            // connect only if the occupancy check passes. Descriptions and the display are
            // refreshed either way.
            BoardBox boardBox=(BoardBox)e.getSource();
            selectedPort=boardBox.getId();
            disconnectIF(selectedPort);
            selectedStrm=boardBox.getSelectedIndex();
            if (!checkForOcupiedPort(selectedPort)) connectIF(selectedPort);
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }

    class PortOn_actionAdapter implements java.awt.event.ItemListener {
        private int i;
        PortOn_actionAdapter(int _i) {
            i=_i;
        }
        public void itemStateChanged(java.awt.event.ItemEvent e) {
            // Switching off clears all 32 entries, descriptions included, of the stream the port
            // was last connected to.
            if (!portOn[i].isSelected()) {
                for (int j=0;j<32;j++) {
                    Mux.crossTable.clearIFdescription(prevSelectedStream[i]& 0x7F, j);
                    Mux.crossTable.slots[prevSelectedStream[i]& 0x7F][j]=0;
                    Mux.crossTable.chans[prevSelectedStream[i]& 0x7F][j]=0;
                }
            } else {
                // Without casCfg, CAS is always on for a port being switched on.
                if (!casCfg) {
                    casOnCfg[i]=true;
                }
                casOn[i].setSelected(casOnCfg[i]);
                selectedPort=i;
                selectedStrm=selectStreams[selectedPort].getSelectedIndex();
                // An occupied stream returns early; the check has already unchecked the port and
                // triggered the off branch.
                if (checkForOcupiedPort(selectedPort)) return;
                // An unframed port cannot carry CAS, so CAS is turned off and left disabled until
                // framing is on.
                if (!frameOn[i].isSelected()) {
                    casOnCfg[i]=false;
                    casOn[i].setSelected(casOnCfg[i]);
                }
                casOn[i].setEnabled(frameOn[i].isSelected());
                connectIF(selectedPort);
            }
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }
    class CasOn_actionAdapter implements java.awt.event.ActionListener {
        private int i;
        CasOn_actionAdapter(int _i) {
            i=_i;
        }
        public void actionPerformed(java.awt.event.ActionEvent e) {
            selectedPort=i;
            // Ignored while the port is off. Otherwise the timeslot 16 marker is updated and the
            // port reconnected, so timeslot 16 is mapped or unmapped to match.
            if (portOn[i].isSelected()) {
                casOnCfg[i]=casOn[i].isSelected();
                if (casOnCfg[i]) {
                    table.setValueAt("`CAS", 16, colDescription+i*2);
                } else {
                    table.setValueAt("", 16, colDescription+i*2);
                }
                selectedStrm=selectStreams[i].getSelectedIndex();
                connectIF(selectedPort);
                Mux.crossTable.updateIFDescriptions();
            }
        }
    }
    class El4xe1_portName implements java.awt.event.FocusListener {
        int id;
        El4xe1_portName(int _id){
            id=_id;
        }
        public void focusGained(java.awt.event.FocusEvent e) {
            // Remembers the text so focusLost changes nothing unless the name was edited.
            portText=portName[id].getText();
        }
        public void focusLost(java.awt.event.FocusEvent e) {
            if (!portText.equals(portName[id].getText())) {
            // On a change, the stream's entry in both cross table lists is renamed later on the
            // event thread, and needTrack is set.
            needTrack=true;
            javax.swing.SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        int i=selectStreams[id].getSelectedIndex();
                        String st="Stream "+(i+1)+" "+portName[id].getText();
                        Mux.crossTable.jComboBox[0].removeItemAt(i);
                        Mux.crossTable.jComboBox[0].insertItemAt(st, i);
                        Mux.crossTable.jComboBox[1].removeItemAt(i);
                        Mux.crossTable.jComboBox[1].insertItemAt(st, i);
                    } 
                } );
            }
        }
          
    }
    class Com4xe1Model extends InterfaceTableModel {
        Com4xE1oLAN parent;

        Com4xe1Model(Com4xE1oLAN _parent){
            parent=_parent;
            columnNames=new String[]{"Ch","Description","Ch","Description","Ch","Description","Ch","Description"
            };
            // One row per timeslot and four column pairs, with even columns holding the fixed
            // channel numbers.
            data=new Object[32][8];
            for (int i=0;i<32;i++) {
                data[i][0]=i;
                data[i][1]="";
                data[i][2]=i;
                data[i][3]="";
                data[i][4]=i;
                data[i][5]="";
                data[i][6]=i;
                data[i][7]="";
            }
            if (Mux.descriptions.boardId[parent.slotNum-1]==boardId) {
                for (int i=0;i<Mux.descriptions.list[parent.slotNum-1].size();i++){
                    int j=Mux.descriptions.getIndex(parent.slotNum-1,i);
                    // A saved channel index goes to row j%32, column (j/32)*2+1, so 69 lands in
                    // row 5, column 5.
                    if (j<128)
                        data[j%32][(j/32)*2+1]=Mux.descriptions.getName(parent.slotNum-1,i);
                }
            }
        }

        public boolean isReturnToolTip(int col) {
            // Returns true for columns whose parity equals parent.colDescription.
            if (col%2==parent.colDescription) return true;
            else return false;
        }
        public boolean isCellEditable(int row, int col) {
            // Only description (odd) columns are editable.
            if (col%2==0)
                return false;
            else
                return true;
        }
    }
    class Alarm4xe1Model extends InterfaceTableModel {
        Com4xE1oLAN parent;

        Alarm4xe1Model(Com4xE1oLAN _parent){
            parent=_parent;
            // Ten alarm rows, four port columns and one label column; rows 2 and 5 to 7 are
            // labelled only when the unsigned version byte exceeds 1.
            data=new Object[10][5];
            columnNames=new String[]{"P1","P2","P3","P4","Description"};
            for (int i=0;i<10;i++) {
                data[i][0]="";
                data[i][1]="";
                data[i][2]="";
                data[i][3]="";
            }
            data[0][4]="No Stream";
            data[1][4]="AIS";
            data[3][4]="No MultiFrame";
            data[4][4]="Slips";
            if (Mux.B2I(Mux.cfgMem[0xF01])>1) {
                data[2][4]="Remote Alarm Indication";
                data[5][4]="Slips in LAN buffer";
                data[6][4]="Packets delay count";
                data[7][4]="Packets lost count";

            } else {
                data[2][4]="";
                data[5][4]="";
                data[6][4]="";
                data[7][4]="";
            }
            data[8][4]="Local SES";
            data[9][4]="Remote SES";
        }
    }
}
