/*
 * Provides the Swing configuration panel for a board whose frame name reads "Dynamic Crossconnect
 * with 4 Conference Bridges": four bridge groups of three vertical Tx gain sliders, plus local IP,
 * subnet mask, gateway and port fields. applyFunction packs these controls into the shared
 * Mux.cfgMem at offsets from the inherited cfgBase, and reloadFunction unpacks the same offsets
 * back into the controls. After reloading, connectIF maps cross-table rows 4 to 9 onto this
 * board's slotNum and refreshes their descriptions.
 */
package interfaces;

import common.Digital4MBoard;
import common.IPfield;
import common.IntStringClass;
import common.Mux;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

public class Dyn_CC extends Digital4MBoard {

    public static final String boardName = "Dyn_CC";
    /**
     * Written to the first byte of the board's configuration block by applyFunction.
     */
    public static final int boardId = 0x91;
    public static final int version = 0;
    
    int selectedPort = 0;

    JPanel allPanes = new JPanel();
    JPanel localIPPane, maskPane, localPortPane, gatewayPane, ipPane;
    IPfield localIP,  serverIP, netMask, gateway;
    JFormattedTextField localPort;

    JPanel[] cfgPanes = new JPanel[4];
    /**
     * Indexed as [bridge][channel]; each slider holds 0 to 3, and every step is labelled 6 dBm
     * lower.
     */
    JSlider[][] cfgGain = new JSlider[4][3];
    JPanel[][] gainPane = new JPanel[4][3];
    JPanel[] gainBridge = new JPanel[4];

    // ============================================================
    // Constructor
    // ============================================================

    public Dyn_CC() {
	allPanes.setLayout(new BoxLayout(allPanes, BoxLayout.X_AXIS));
	allPanes.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	
	ipPane = new JPanel();
	ipPane.setLayout(new BoxLayout(ipPane, BoxLayout.Y_AXIS));
	
	MaskFormatter cfgFormat = null;
	try {
	    cfgFormat = new MaskFormatter("HHHH");
	} 
	catch (ParseException pexc) {}

	// One label table is shared by all twelve sliders, mapping slider values 0, 1, 2 and 3 to
	// their dBm captions.
	Hashtable labelTable = new Hashtable();
	JLabel l1 = new JLabel("( 0 dBm)"); labelTable.put(new Integer(0), l1);
	JLabel l2 = new JLabel("(-6 dBm)"); labelTable.put(new Integer(1), l2);
	JLabel l3 = new JLabel("(-12 dBm)"); labelTable.put(new Integer(2), l3);
	JLabel l4 = new JLabel("(-18 dBm)"); labelTable.put(new Integer(3), l4);
	
	for(int i = 0; i < 4; i++) {
	    cfgPanes[i] = new JPanel();
	    cfgPanes[i].setLayout(new BoxLayout(cfgPanes[i], BoxLayout.Y_AXIS));
	    gainBridge[i] = new JPanel();
	    gainBridge[i].setLayout(new BoxLayout(gainBridge[i],BoxLayout.X_AXIS));
	    gainBridge[i].setBorder(BorderFactory.createTitledBorder("Conference Bridge " + (i+1))); 
	    for(int j = 0; j < 3; j++) {
		gainPane[i][j] = new JPanel();
	        gainPane[i][j].setLayout(new BoxLayout(gainPane[i][j], BoxLayout.Y_AXIS));
		JLabel lb = new JLabel("Ch "+(j+1)+" Tx gain");
		lb.setAlignmentX(Component.CENTER_ALIGNMENT);
		gainPane[i][j].add(lb);
		// A range of 0 to 3 keeps each value within the nibble that applyFunction packs it into.
		cfgGain[i][j]= new JSlider(JSlider.VERTICAL, 0, 3, 0);
		cfgGain[i][j].setMajorTickSpacing(1);
		cfgGain[i][j].setMinorTickSpacing(1);
		cfgGain[i][j].setPaintTicks(true);
		cfgGain[i][j].setLabelTable(labelTable);
		cfgGain[i][j].setPaintLabels(true);
		cfgGain[i][j].setSnapToTicks(true);
		// Inverted so that value 0 (0 dBm) sits at the top and lower gains sit further down.
		cfgGain[i][j].setInverted(true);
		gainPane[i][j].add(cfgGain[i][j]);
		gainBridge[i].add(gainPane[i][j]);
	    }
	    cfgPanes[i].add(gainBridge[i]);
	    allPanes.add(cfgPanes[i],BorderLayout.CENTER);
	    allPanes.add(new JSeparator(SwingConstants.VERTICAL));
	}

	localIPPane = new JPanel(new FlowLayout());
	JLabel l = new JLabel(" Local IP address*");
	localIPPane.add(l);
	localIP = new IPfield("0.0.0.0");
	localIPPane.add(localIP);

	maskPane = new JPanel(new FlowLayout());
	l = new JLabel("Subnet mask*");
	maskPane.add(l);
	netMask = new IPfield("255.255.255.255");
	maskPane.add(netMask);

	gatewayPane = new JPanel(new FlowLayout());
	l = new JLabel("      Gateway*");
	gatewayPane.add(l);
	gateway = new IPfield("0.0.0.0");
	gatewayPane.add(gateway);

	localPortPane = new JPanel(new FlowLayout());
	l = new JLabel(" Local port*");
	localPortPane.add(l);
	NumberFormat localPortFormat = NumberFormat.getNumberInstance();
	localPort = new JFormattedTextField(localPortFormat);
	// The 0 to 65535 bounds keep the port within the two bytes written at offsets 76 and 77.
	NumberFormatter localPortFormatter = new NumberFormatter(localPortFormat);
	localPortFormatter.setFormat(localPortFormat);
	localPortFormatter.setMinimum(0);
	localPortFormatter.setMaximum(65535);
	localPortFormatter.setOverwriteMode(true);
	localPort.setFormatterFactory(new DefaultFormatterFactory(localPortFormatter));
	localPort.setColumns(5);
	// applyFunction casts this value to Number, so it needs a non-null value even before any
	// reload.
	localPort.setValue(0);	// a new board has a port before any reload
	localPortPane.add(localPort);

	ipPane.add(localIPPane);
	ipPane.add(Box.createVerticalStrut(0));
	ipPane.add(maskPane);
	ipPane.add(Box.createVerticalStrut(0));
	ipPane.add(gatewayPane);
	ipPane.add(Box.createVerticalStrut(0));
	ipPane.add(localPortPane);
	ipPane.add(Box.createVerticalStrut(0));

	northButtonPane.setLayout(new BorderLayout());
	northButtonPane.add(ipPane,BorderLayout.NORTH);
	northButtonPane.add(allPanes,BorderLayout.CENTER);

	// On screens shorter than 1024 pixels, button margins and the south border are narrowed to
	// save vertical space.
	if(Mux.screenSize.height < 1024) {
	    sendButton.setMargin(new Insets(0,10,0,10));
	    alarmButton.setMargin(new Insets(0,10,0,10));
	    southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	}
	
	setMouseListener();

	setSelection();
	
	setLayout(new BorderLayout());
	add(northButtonPane, BorderLayout.NORTH);
	add(tableContainer, BorderLayout.CENTER);
	add(southButtonPane, BorderLayout.SOUTH);

	setComponentsListener(getComponents());
    }

    /**
     * Covers six cross-table rows, 4 to 9, with 32 timeslots each, routing each timeslot to this
     * board's slot as channel j*32+i. For example, row 6 (j=2) timeslot 5 gets channel 69.
     * Timeslots 0 and 16 are reset to slot 0, channel 0.
     */
    public void connectIF(int startCh) {
	for(int j=0; j<6; j++) {
	    for(int i=0; i<32; i++) {
		Mux.crossTable.cas[j+4] = true;
		Mux.crossTable.frame[j+4] = true;
		Mux.crossTable.slots[j+4][i] = slotNum;
		Mux.crossTable.chans[j+4][i] = j * 32 + i;
		if (i == 16 || i == 0) {
		    Mux.crossTable.slots[j+4][i] = 0;
		    Mux.crossTable.chans[j+4][i] = 0;
		}
	    }
	}
	trackDescriptions();
    }


    public void trackDescriptions() {
	for(int j=0; j<6; j++) {
	    // Starts at timeslot 1, so timeslot 0 gets no description, while timeslot 16 still does.
	    for(int i=1; i<32; i++) {
		Mux.crossTable.putIFdescription(j+4, i);
	    }
	}
    }
    
    public void setFromCross(int slot, int port, int chan) {
    }    


    // ---------------------------------------------------------------
    // Get Board's information
    // ---------------------------------------------------------------

    public int getBoardId() { return boardId; }

    public int getSelectedRange() { return 1; }      
    public int getIfBoardChannel(int muxChan) { return muxChan; }

    public IntStringClass[] getSync() {
	return null ;
    }

    public String[] getIFParams(int ch) {
	return null ;
    }
    

    public String getFrameName() {
	String st = "Dynamic Crossconnect with 4 Conference Bridges";
	// Each slot owns a 128-byte block in which the version byte sits at offset 2081 from the start
	// of the slot-1 block; slot 3, for example, reads cfgMem[2337]. A zero byte leaves the version
	// suffix out.
	if ( Mux.cfgMem[2081+(slotNum-1)*128] != 0)
	    st += " (ver. "+Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+")";
	st += " in";
	return st;
    }

    public IntStringClass[] getAlarmTypes() {
	return null ;
    }

    public String toString() { return boardName; }
    public String getBoardName() { return boardName; }

    public ImageIcon getIcon() {
	return new ImageIcon("resources/Dyn_CC.jpg");
    }

    public String getIFDescription(int ch) {

	String st = "Dyn_CC";
	st += " addr-";

	// Channels 29 to 31 belong to bridge 1, 26 to 28 to bridge 2, 23 to 25 to bridge 3 and 20 to
	// 22 to bridge 4. Any other channel keeps the "Dyn_CC addr-" prefix, while channel 27, for
	// example, yields "Confr. 2 addr-27".
	if (ch < 32 && ch > 28) st = "Confr. 1 addr-";
	else if (ch < 29 && ch > 25) st = "Confr. 2 addr-";
	else if (ch < 26 && ch > 22) st = "Confr. 3 addr-";
	else if (ch < 23 && ch > 19) st = "Confr. 4 addr-";
	st += Integer.toString(ch);
	  
	return st;
    }

    // ====================================================================
    // Write & Read Functions
    // ====================================================================


    public void changeSelection(int port){}

    public void changeDescription(int chan, String st) {}

    public void applyFunction(int currConfigPage, boolean updateFromButton){
	
	// The page is cleared first, so any byte not written below is left as clearMuxCfg set it.
	clearMuxCfg(currConfigPage);
	    
	Mux.cfgMem[cfgBase  ] = (byte) boardId;
	Mux.cfgMem[cfgBase+1] = (byte) getRequiredVersion() ;
	Mux.cfgMem[cfgBase+2] = 0;

	Mux.cfgMem[cfgBase+34] = (byte)0xc0;
	for (int i = 0; i < 4; i++)
	{
	//Tx gain
	    int a = cfgGain[i][0].getValue();
	    int b = cfgGain[i][1].getValue();
	    int c = cfgGain[i][2].getValue();
	    // Bridge i uses the byte pair at offsets 60-2i and 59-2i, so bridge 1 sits at 60/59 and
	    // bridge 4 at 54/53. For example, a=2 and b=1 pack to 2+16=18 (0x12).
	    Mux.cfgMem[cfgBase + 60 - 2 * i] = (byte) (a + b * 16); // Ch 2 in high nibble, Ch 1 in low nibble
	    Mux.cfgMem[cfgBase + 60 - 2 * i - 1] = (byte) c; // Ch 3
	}
	
	//IP address
	int[] ip;
	ip=IPfield.stringToIP(localIP.getText());
	for (int i=0; i<4; i++){
	    Mux.cfgMem[cfgBase + 64 + (3-i)]=(byte) ip[i];
	}

	//Mask
	ip=IPfield.stringToIP(netMask.getText());
	for (int i=0; i<4; i++){
	    Mux.cfgMem[cfgBase + 68 + (3-i)]=(byte) ip[i];
	}

	//Gateway
	ip=IPfield.stringToIP(gateway.getText());
	for (int i=0; i<4; i++){
	    Mux.cfgMem[cfgBase + 72 + (3-i)]=(byte) ip[i];
	}

	//Port number
	int port = ((Number)localPort.getValue()).intValue();
	// For example, port 5060 (0x13C4) stores 0xC4 at offset 76 and 0x13 at offset 77.
	Mux.cfgMem[cfgBase + 76]=(byte) (port & 0xff); // low octet at lower address
	Mux.cfgMem[cfgBase + 77]=(byte) (port>>8);
    }

    public boolean reloadFunction(){
	
	int[] ip=new int[4];
	
	for (int i=0; i<4; i++){
	    // The &15 masks undo the nibble packing. Shifting the signed byte right by 4 and then
	    // masking still yields the upper nibble, even when the byte is negative.
	    cfgGain[i][0].setValue(Mux.cfgMem[cfgBase + 60 - 2 * i] & 15);
	    cfgGain[i][1].setValue((Mux.cfgMem[cfgBase + 60 - 2 * i] >> 4) & 15);
	    cfgGain[i][2].setValue(Mux.cfgMem[cfgBase + 60 - 2 * i - 1] & 15);
	}
	
	//IP address
	for (int i=0; i<4; i++){
	    // Reads the octets back in the same reversed order that applyFunction wrote them, so ip[0]
	    // comes from offset 67.
	    ip[i] = Mux.B2I(Mux.cfgMem[cfgBase + 64 + (3-i)]);
	}
	localIP.setText(IPfield.ipToString(ip));

	//Mask
	for (int i=0; i<4; i++){
	    ip[i] = Mux.B2I(Mux.cfgMem[cfgBase + 68 + (3-i)]);
	}
	netMask.setText(IPfield.ipToString(ip));

	//Gateway
	for (int i=0; i<4; i++){
	    ip[i] = Mux.B2I(Mux.cfgMem[cfgBase + 72 + (3-i)]);
	}
	gateway.setText(IPfield.ipToString(ip));

	// Rebuilds the port from the two bytes with the low byte first, so 0xC4 + 256*0x13 gives 5060.
	localPort.setValue(Mux.B2I(Mux.cfgMem[cfgBase + 76])
			      + 256*Mux.B2I(Mux.cfgMem[cfgBase + 77]));
	// Re-maps the cross-table rows and their descriptions so that they match the reloaded board.
	connectIF(0);
	return true;
    } 

    public void setCasInCross() {
	// Marks CAS on rows 4 to 11, two more rows than the six rows (4 to 9) that connectIF maps.
	Mux.crossTable.cas[4] = true;
	Mux.crossTable.cas[5] = true;
	Mux.crossTable.cas[6] = true;
	Mux.crossTable.cas[7] = true;
	Mux.crossTable.cas[8] = true;
	Mux.crossTable.cas[9] = true;
	Mux.crossTable.cas[10] = true;
	Mux.crossTable.cas[11] = true;
    }

    public void alarmInit() {
	super.alarmInit();
    }

    public void processAlarms() {
	super.processAlarms();
    }
    

    public void addDescriptions(){ }

    // The following not implemented for this board

    public void clearSelected(){}
    public void maybeShowPopup(MouseEvent e) {}
    public void fillSelected() {}
    public void showConnection() {} 
    public void clearConnections() {}

}
