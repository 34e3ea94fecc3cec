/*
 * Provides the connection panel used to pick how the program reaches a device and to pull its
 * configuration. The operator chooses a serial port or a LAN address and port, and the SocketIF
 * and RS232IF link layers report their status back through setSocStatus and setRS232Status. Those
 * reports recolor and enable the receive button through changeReceiveColor. The station selector
 * writes Mux.calledStationNum and picks a route file. The stream selector writes Mux.txrxHDLC.
 * Most state lives in static fields of Mux and the link classes, so start() must run whenever the
 * panel is shown again to copy that state back into the widgets.
 */
package common;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class ReceiveCfg extends JPanel
    implements ItemListener, PropertyChangeListener, ConfigurationStart,
    DisplaySocketStatus, DisplayRS232Status {
  JButton receiveButton = new JButton();
  JButton getFromListButton = new JButton();
  JButton reconnectButton = new JButton();
  JButton fConnect = new JButton("Set up route");
  JButton opposite = new JButton("Get opposite station");
  JComboBox ports = new JComboBox();
  JLabel serialStatus = new JLabel();
  JRadioButton rs232 = new JRadioButton("RS232");
  JRadioButton socket = new JRadioButton("LAN");
  ButtonGroup group = new ButtonGroup();
  JComboBox stationNum = new JComboBox();
  JComboBox ftxrxHDLC = new JComboBox();
  JLabel station = new JLabel("Station:  ");
  JLabel thru = new JLabel("thru ");
  /**
   * Holds the receive button's default background, which is restored after a successful upload.
   */
  static Color idleCol;
  static IPfield fAddress = new IPfield("0.0.0.0");
  static JFormattedTextField fDstPort;
  static JFormattedTextField fSrcPort;
  JLabel ipAddress = new JLabel("IP address");
  JLabel ipDstPort=new JLabel("Dest. Port");
  /**
   * The address and port widgets are static, so every instance shares them.
   */
  static JCheckBox ipSrcPort=new JCheckBox("Source Port");
  JLabel socketStatus = new JLabel("");
  String rouFileName="";
  boolean autorouFileName=true;
  /**
   * Holds the most recently constructed panel.
   */
  static ReceiveCfg receiveCfg;
  JPanel allPane=new JPanel();
  ActionListener reconnect;
  /**
   * Static so the source-port choice survives and is restored by start().
   */
  static boolean withSourcePort=false;
  /**
   * Maps an "address-port" key to a connection state. Value 1 is shown as trying, value 0 as OK.
   */
  static final HashMap<String,Integer> currentIpArr=new HashMap<String,Integer>();
  public ReceiveCfg() {
    // Registers itself in Mux before building, so code reaching Mux.recCfg finds this panel.
    Mux.recCfg = this;
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(new FlowLayout(FlowLayout.CENTER));
    allPane.setLayout(new BoxLayout(allPane,BoxLayout.Y_AXIS));
    receiveButton.setText("Receive configuration");
    // Read before the button is turned red, so it keeps the look-and-feel default.
    idleCol = receiveButton.getBackground();
    receiveButton.addActionListener(new ReceiveCfg_receiveButton_actionAdapter(this));
receiveCfg=this;
    receiveButton.setBackground(Color.RED);
    receiveButton.setEnabled(false);
    // Registers this panel with both link layers as the receiver of their status updates.
    SocketIF.setDisplayPanel(this);
    RS232IF.setDisplayPanel(this);
    if (RS232IF.ports.size() != 0) {
      for (int i = 0; i < RS232IF.ports.size(); i++) {
        ports.addItem(RS232IF.ports.get(i));
      }
    }
    else ports.addItem("none");

    // Selects the remembered port if the enumerated list has it, comparing without regard to case.
    // Otherwise it falls back to the first port and rewrites Mux.CommPort to match.
    if (Mux.CommPort != null) {
      boolean found = false;
      for (int i = 0; i < RS232IF.ports.size(); i++) {
        if (RS232IF.ports.get(i).toString().equalsIgnoreCase(Mux.CommPort)) {
          ports.setSelectedIndex(i);
          RS232IF.currentItem = i;
          RS232IF.itemStateChanged();
          found = true;
        }
      }
      if (!found && RS232IF.ports.size() != 0) {
        Mux.CommPort = ports.getSelectedItem().toString();
        RS232IF.currentItem = 0;
        RS232IF.itemStateChanged();
      }
    }
    else {
      if (RS232IF.ports.size() != 0) {
        Mux.CommPort = ports.getSelectedItem().toString();
        RS232IF.currentItem = 0;
        RS232IF.itemStateChanged();
      }
    }
    // Listeners are added after the combo boxes are filled, so the setup above does not fire them.
    ports.addItemListener(this);
	 ftxrxHDLC.addItemListener(new ReceiveCfg_NFAS_itemAdapter ());

    if (Mux.localComm==0) {
      rs232.setSelected(true);
    }
    else {
      socket.setSelected(true);
    }
    group.add(rs232);
    group.add(socket);
    rs232.addActionListener(new ReceiveCfg_rs232_actionAdapter(this));
    socket.addActionListener(new ReceiveCfg_socket_actionAdapter(this));
    stationNum.addItem("0 (Local)");
    // Item index equals station number, from 0 (local) to 511, and start() and
    // stationNum_actionAdapter rely on that.
    for (int i = 1; i < 512; i++) {
      stationNum.addItem(i);
    }
    stationNum.setMaximumRowCount(20);
    stationNum.addActionListener(new stationNum_actionAdapter());
    ftxrxHDLC.setEnabled(false);
    NumberFormat fPortFormat = NumberFormat.getNumberInstance();
    fDstPort = new JFormattedTextField(fPortFormat);
    fSrcPort = new JFormattedTextField(fPortFormat);
    NumberFormatter fPortFormatter = new NumberFormatter(fPortFormat);
    fPortFormatter.setFormat(fPortFormat);
    // Limits both port fields to 0..65535.
    fPortFormatter.setMinimum(0);
    fPortFormatter.setMaximum(65535);
    fPortFormatter.setOverwriteMode(true);
    fDstPort.setFormatterFactory(new DefaultFormatterFactory(fPortFormatter));
    fDstPort.setColumns(5);
    fDstPort.addPropertyChangeListener("value", this);
    // The source field gets a clone, so the two fields do not share one formatter instance.
    fSrcPort.setFormatterFactory(new DefaultFormatterFactory((NumberFormatter) fPortFormatter.clone()));
    fSrcPort.setColumns(5);
    fSrcPort.addPropertyChangeListener("value", this);

    getFromListButton.setText("From list");
    getFromListButton.
        addActionListener(new ReceiveCfg_getFromListButton_actionAdapter(this));
    reconnectButton.setText("Reconnect");
    reconnect=new ReceiveCfg_reconnectButton_actionAdapter();
	reconnectButton.addActionListener(reconnect);
    fConnect.addActionListener(new ReceiveCfg_fConnect_actionAdapter(this));
    opposite.addActionListener(new ReceiveCfg_opposite_actionAdapter());
    ipSrcPort.addItemListener(new ReceiveCfg_ipSrcPort_actionAdapter());
    JPanel line1Pane= new JPanel();
    line1Pane.setLayout(new BoxLayout(line1Pane,BoxLayout.X_AXIS));
    JPanel line2Pane= new JPanel();
    line2Pane.setLayout(new BoxLayout(line2Pane,BoxLayout.X_AXIS));
    JPanel line3Pane= new JPanel();
    line3Pane.setLayout(new BoxLayout(line3Pane,BoxLayout.X_AXIS));
    JPanel line4Pane= new JPanel();
    line4Pane.setLayout(new BoxLayout(line4Pane,BoxLayout.X_AXIS));
    JPanel line5Pane= new JPanel();
    line5Pane.setLayout(new BoxLayout(line5Pane,BoxLayout.X_AXIS));
    JPanel line6Pane= new JPanel();
    line6Pane.setLayout(new BoxLayout(line6Pane,BoxLayout.X_AXIS));
    JPanel line7Pane= new JPanel();
    line7Pane.setLayout(new BoxLayout(line7Pane,BoxLayout.X_AXIS));
    line1Pane.add(receiveButton);
    line1Pane.add(Box.createHorizontalStrut(20));
    line1Pane.add(getFromListButton);
    line2Pane.add(station);
    line2Pane.add(stationNum);
    line2Pane.add(Box.createHorizontalStrut(10));
    line2Pane.add(thru);
    line2Pane.add(ftxrxHDLC);
    line2Pane.add(Box.createHorizontalStrut(10));
    line2Pane.add(Box.createHorizontalStrut(10));
    line3Pane.add(rs232);
    line3Pane.add(socket);
    line3Pane.add(Box.createHorizontalStrut(10));
    line3Pane.add(serialStatus);
    line3Pane.add(socketStatus);
    line4Pane.add(ports);
    line4Pane.add(Box.createHorizontalStrut(10));
    line4Pane.add(ipAddress);
    line4Pane.add(fAddress);
    line5Pane.add(ipDstPort);
    line5Pane.add(fDstPort);
    line5Pane.add(Box.createHorizontalStrut(20));
    line5Pane.add(ipSrcPort);
    line5Pane.add(fSrcPort);
    line7Pane.add(fConnect);
    line7Pane.add(Box.createHorizontalStrut(10));
    line7Pane.add(opposite);
    line6Pane.add(reconnectButton);
    allPane.add(line1Pane);
    allPane.add(Box.createVerticalStrut(6));
    allPane.add(line2Pane);
    allPane.add(Box.createVerticalStrut(3));
    allPane.add(line7Pane);
    allPane.add(Box.createVerticalStrut(8));
    allPane.add(line3Pane);
    allPane.add(line4Pane);
    allPane.add(line5Pane);
    allPane.add(line6Pane);
    this.add(allPane);
    // The LAN widgets start hidden, and start() later calls enableedRS232 to set the real
    // visibility.
    fAddress.setVisible(false);
    ipAddress.setVisible(false);
    fDstPort.setVisible(false);
    fSrcPort.setVisible(false);
    ipDstPort.setVisible(false);
    ipSrcPort.setVisible(false);
    reconnectButton.setVisible(false);
    socketStatus.setVisible(false);
  }

  void changeReceiveColor() {
    // The active link is selected by Mux.localComm: 0 is serial, 1 is socket, 2 is HTTP. The
    // button is enabled only while that link's status equals "Status <OK>".
    if (Mux.localComm==0 && RS232IF.serialStatus ==
        "Status <OK>" || Mux.localComm==1 && SocketIF.socketStatus ==
        "Status <OK>" || Mux.localComm==2 && HttpIF.socketStatus ==
        "Status <OK>") {
      receiveButton.setEnabled(true);
      // Only red turns green, so a button already restored to idleCol after an upload keeps that
      // color.
      if (receiveButton.getBackground() == Color.RED) {
        receiveButton.setBackground(Color.GREEN);
      }
    }
    else {
      receiveButton.setBackground(Color.RED);
      receiveButton.setEnabled(false);
    }
  }

  public void receiveButton_actionPerformed(ActionEvent e) {
	// Clears the held configuration first, then runs the upload. AfterUploadAdapter gets the
	// result.
	ClearCfg.run();
    ProgressBar.go(new Upload(0, 32, 128), new AfterUploadAdapter());
  }

  public void getFromListButton_actionPerformed(ActionEvent e) {
	  SwingUtilities.invokeLater(new Runnable() { public void run() {
			  StationList.createAndShowGUI();
	  }});
  }

  public void fConnect_actionPerformed(ActionEvent e) {
		// The route file is looked up in Mux.dirForRouFiles. If the name is empty or the file is
		// missing, the click does nothing.
		File fl=new File(Mux.dirForRouFiles+File.separatorChar+ rouFileName);
		if(fl.exists() && fl.isFile()){
			ProgressBar.go(new MakeRoute(fl),null);
		}
  }

  /**
   * With Mux.noProxy false, almost everything is hidden, and only socketStatus may show, when the
   * serial link is not chosen. The source-port controls also need Mux.adminAccess.
   */
  void enableedRS232(boolean e) {
    ports.setVisible(e&Mux.noProxy);
    serialStatus.setVisible(e&Mux.noProxy);
    fAddress.setVisible(!e&Mux.noProxy);
    ipAddress.setVisible(!e&Mux.noProxy);
    fDstPort.setVisible(!e&Mux.noProxy);
    ipDstPort.setVisible(!e&Mux.noProxy);
	fSrcPort.setVisible(!e&Mux.noProxy&Mux.adminAccess);
	ipSrcPort.setVisible(!e&Mux.noProxy&Mux.adminAccess);
    reconnectButton.setVisible(!e&Mux.noProxy);
    socketStatus.setVisible(!e);
    rs232.setVisible(Mux.noProxy);
    socket.setVisible(Mux.noProxy);
    getFromListButton.setVisible(Mux.noProxy);
    station.setVisible(Mux.noProxy);
    stationNum.setVisible(Mux.noProxy);
    thru.setVisible(Mux.noProxy);
    ftxrxHDLC.setVisible(Mux.noProxy);
    opposite.setVisible(Mux.noProxy);
    fConnect.setVisible(Mux.noProxy);
  }

  public void rs232_actionPerformed(ActionEvent e) {
    // Switching links marks the button red until the serial layer reports OK.
    receiveButton.setBackground(Color.RED);
    enableedRS232(true);
    Mux.localComm = 0;
    RS232IF.itemStateChanged();
    // The port list is re-enumerated only if it held the "none" placeholder. Any other existing
    // list is kept.
    if (ports.getItemAt(0).toString().equals("none")) {
      ports.removeAllItems();
      if (RS232IF.ports.size() != 0) {
        for (int i = 0; i < RS232IF.ports.size(); i++) {
          ports.addItem(RS232IF.ports.get(i));
        }
        Mux.CommPort = ports.getSelectedItem().toString();
      }
      else ports.addItem("none");
    }
    // The socket is stopped after the serial link is started.
    SocketIF.stopSocket();
  }

  public void socket_actionPerformed(ActionEvent e) {
    enableedRS232(false);
    Mux.localComm = 1;
    // Stops serial before starting the socket, so only one link runs at a time.
    RS232IF.stopRS232();
    SocketIF.itemStateChanged();
  }

  public void itemStateChanged(ItemEvent e) {
	  // Changing the selection fires a DESELECTED then a SELECTED event, and only the second is
	  // acted on.
	  if (e.getStateChange() == ItemEvent.DESELECTED) {
		    return;
	 }
    RS232IF.currentItem = ports.getSelectedIndex();
    Mux.CommPort = ports.getSelectedItem().toString();
    RS232IF.itemStateChanged();
  }

  public void start() {
	  autorouFileName=true;
    // Copies the static link state back into the widgets, because it may have changed while the
    // panel was hidden.
    ports.setSelectedIndex(RS232IF.currentItem);
    serialStatus.setText(RS232IF.serialStatus);
    stationNum.setSelectedIndex(Mux.calledStationNum);
    socketStatus.setText(SocketIF.socketStatus);
    SocketIF.setDisplayPanel(this);
    RS232IF.setDisplayPanel(this);
    // Port values are only loaded in direct mode, where those fields can be visible.
    if(Mux.noProxy){
	    fDstPort.setValue(SocketIF.socketDstPort);
	    fSrcPort.setValue(SocketIF.socketSrcPort);
	    fAddress.setText(SocketIF.hostName);
    }
    enableedRS232(Mux.localComm==0);
    fSrcPort.setEnabled(withSourcePort);
	ipSrcPort.setSelected(withSourcePort);
    changeReceiveColor();
  }

  public void propertyChange(PropertyChangeEvent e) {

  }
  String socStatus="";
  /**
   * Status calls may come from link threads, so the text is stored in a field and applied on the
   * event thread.
   */
  public void setSocStatus(String stat){
		socStatus=stat;
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				socketStatus.setText(socStatus);
				changeReceiveColor();
			}
		});
  }
  String rs232Status="";
  public void setRS232Status(String stat){
		rs232Status=stat;
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				  serialStatus.setText(rs232Status);
				  changeReceiveColor();
			}
		});
  }
/**
 * Adds every non-null stream offered by the board in slot i, if that board is an NFASconnect. The
 * selector is enabled once at least one stream is added.
 */
void fillNFASstreams(int i){
		if ( (Rack.sButton[i].anyBoard != null)
     										 && (Rack.sButton[i].anyBoard instanceof
											 NFASconnect)) {
    												StreamChoice[] sb = ( (NFASconnect)
	         								 Rack.sButton[i].anyBoard).getNFASstreams();
    												for (int j = 0; j < sb.length; j++) {
      													if (sb[j] != null) {
        													ftxrxHDLC.addItem(sb[j]);
														ftxrxHDLC.setEnabled(true);
      														}
    													}
  												}

}
  public void setNFASstreams() {
	  // Streams are listed only for the local station (0), and for other stations the list is left
	  // as it was.
	  if(Mux.calledStationNum!=0)return;
	  // Clearing and refilling the combo fires ReceiveCfg_NFAS_itemAdapter, which overwrites
	  // Mux.txrxHDLC. The saved value is restored if a stream with the same data is found. If none
	  // matches, the value left by the last selection event stays.
	  int tmp=Mux.txrxHDLC;
	  ftxrxHDLC.removeAllItems();
	  ftxrxHDLC.setEnabled(false);
       for (int i = 0; i < Rack.totalSlots; i++) {
		   fillNFASstreams(i);
  		}
	 for(int i=0;i<ftxrxHDLC.getItemCount();i++){
	 		if(((StreamChoice)ftxrxHDLC.getItemAt(i)).getData()==tmp){
			ftxrxHDLC.setSelectedIndex(i);
			Mux.txrxHDLC=tmp;
			break;
			}
	 }
    }

    class ReceiveCfg_reconnectButton_actionAdapter implements
        ActionListener {
      public void actionPerformed(ActionEvent e) {
	  	String st=fAddress.getText()+"-"+((Number)fDstPort.getValue()).intValue();
        // an address/port already known only refreshes the shown status
        if(currentIpArr.get(st)==null ){
			// Clears the old status, then passes the new host and ports to SocketIF and restarts
			// it.
			SocketIF.socketStatus="";
      		SocketIF.hostName = fAddress.getText();
      		SocketIF.socketDstPort = ( (Number) fDstPort.getValue()).intValue();
      		SocketIF.socketSrcPort = ( (Number) fSrcPort.getValue()).intValue();
      		SocketIF.itemStateChanged();
		}
		else {
			// Values other than 0 or 1 leave SocketIF.socketStatus as it was.
			if(currentIpArr.get(st).intValue()==1)SocketIF.socketStatus ="Trying to connect";
   	        else if(currentIpArr.get(st).intValue()==0)SocketIF.socketStatus ="Status <OK>";
			socketStatus.setText(SocketIF.socketStatus);
			changeReceiveColor();
		}

      }
    }

     class ReceiveCfg_ipSrcPort_actionAdapter implements ItemListener {
      public void itemStateChanged(ItemEvent itemEvent) {
	// Stores the checkbox state and enables the source-port field to match.
	fSrcPort.setEnabled(withSourcePort=!(itemEvent.getStateChange()==ItemEvent.DESELECTED));
      }
    }
  class ReceiveCfg_opposite_actionAdapter implements
      ActionListener {
    public void actionPerformed(ActionEvent e) {
      // LoadStationNum_Adapter is passed as the listener for the GetOpposite task.
      ProgressBar.go(new GetOpposite(),new LoadStationNum_Adapter());
    }
  }

class stationNum_actionAdapter implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		// The combo index is the station number.
		Mux.calledStationNum=stationNum.getSelectedIndex();
		if(autorouFileName){
		 	// For example, station 17 maps to "17.rou", and station 0 to an empty name, so the
		 	// route button is disabled.
		 	if(Mux.calledStationNum>0)rouFileName=String.valueOf(Mux.calledStationNum)+".rou";
			else rouFileName="";
		}
		File fl=new File(Mux.dirForRouFiles+File.separatorChar+ rouFileName);
		if(fl.exists() && fl.isFile())fConnect.setEnabled(true);
		else fConnect.setEnabled(false);
		// A name set with autorouFileName false is used for one selection only, because the flag
		// is reset here.
		autorouFileName=true;
	 }
}

class AfterUploadAdapter implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		// Runs only when the upload reports "OK". Any other command leaves the panel unchanged.
		if(e.getActionCommand()=="OK"){
			receiveButton.setBackground(idleCol);
			InitRack.sationName=Mux.getStringFromCfg(3991);
        	    	InitRack.sationType=Mux.getStringFromCfg(3913);
            	  for( int ii=0;ii<Mux.allowSendingBrdVar.length;ii++)
												Mux.allowSendingBrdVar[ii]=true;
			Mux.allowSendingCross(true);
            String ss;
            if(Mux.backupCfg)ss="b";
            else ss="";

			// Description file names for example station 0x213, name "North" and a backup
			// configuration: 0x213 & 0x1ff = 19, so the old name is "19b.dsc" and the new one is
			// "North_19b.dsc".
			String filePathDescrOld=Integer.toString(Upload.selfStationNumber & 0x1ff) + ss + ".dsc";
			String filePathDescr=Mux.getMuxId(Mux.xorId).substring(4)+".dsc";
			String filePathDescrNew=InitRack.sationName+"_"+Integer.toString(Upload.selfStationNumber & 0x1ff)+ss+".dsc";
			if(Mux.http){
                  Mux.descriptions.readFromFile(filePathDescrNew,filePathDescr,false);
			} else {
                  File fl=new File(Mux.dirForCfgFiles+File.separatorChar+filePathDescrNew);
				  if(fl.exists())
                  	Mux.descriptions.readFromFile(filePathDescrNew,filePathDescrNew,false);
				else {
                  fl=new File(Mux.dirForCfgFiles+File.separatorChar+filePathDescr);
				  if(fl.exists())
                  	Mux.descriptions.readFromFile(filePathDescr,filePathDescr,false);
				else Mux.descriptions.readFromFile(filePathDescrOld,filePathDescrOld,false);
				}
			}
            // Runs after the descriptions are loaded.
            Mux.passwords.start();
		}
	}
}
class LoadStationNum_Adapter implements ActionListener{
	public void actionPerformed(ActionEvent e) {
		String st=e.getActionCommand();
		// On "Close", the combo is set to the station number found. This fires
		// stationNum_actionAdapter, which recomputes the route file name.
		if(st=="Close"){
			SwingUtilities.invokeLater(new Runnable() {
	  			public void run() {
					stationNum.setSelectedIndex(Mux.calledStationNum);
				}});
		}
	}




}
class ReceiveCfg_NFAS_itemAdapter implements ItemListener {
	    public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.DESELECTED) {
				return;
			}
			// Stores the selected stream's data as the station's HDLC stream.
			Mux.txrxHDLC=((StreamChoice)ftxrxHDLC.getSelectedItem()).getData();
	    }
	}


}


/**
 * Each adapter below only forwards its event to the matching handler on the ReceiveCfg it was
 * built with.
 */
class ReceiveCfg_rs232_actionAdapter
    implements java.awt.event.ActionListener {
  ReceiveCfg adaptee;

  ReceiveCfg_rs232_actionAdapter(ReceiveCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.rs232_actionPerformed(e);
  }
}

class ReceiveCfg_socket_actionAdapter
    implements java.awt.event.ActionListener {
  ReceiveCfg adaptee;

  ReceiveCfg_socket_actionAdapter(ReceiveCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.socket_actionPerformed(e);
  }
}

class ReceiveCfg_getFromListButton_actionAdapter
    implements java.awt.event.ActionListener {
  ReceiveCfg adaptee;

  ReceiveCfg_getFromListButton_actionAdapter(ReceiveCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.getFromListButton_actionPerformed(e);
  }
}

class ReceiveCfg_receiveButton_actionAdapter
    implements java.awt.event.ActionListener {
  ReceiveCfg adaptee;

  ReceiveCfg_receiveButton_actionAdapter(ReceiveCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.receiveButton_actionPerformed(e);
  }
}

class ReceiveCfg_fConnect_actionAdapter
    implements java.awt.event.ActionListener {
  ReceiveCfg adaptee;

  ReceiveCfg_fConnect_actionAdapter(ReceiveCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.fConnect_actionPerformed(e);
  }
}
