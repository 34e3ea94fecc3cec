/*
 * Builds the "Slot Alarms" internal window and refreshes it with alarm counters, sync state,
 * power-supply state and test-measurement figures from the shared Mux.alarmMem and Mux.cfgMem byte
 * arrays. The constructor lays out the grid and works out sync-source labels from the config
 * bytes, then starts an AlarmTask that is given this panel. processAlarms rewrites every field
 * from the alarm bytes, and hideAlarms hides the upper panels. The static mainPanel and alarmFrame
 * hold the single open window: createAndShowGUI replaces it, and the Close button tears it down.
 * While the window is open, the components of the other views are disabled, and Close re-enables
 * them.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CommonAlarms extends JPanel implements AlarmInterface {

	public JButton resetAlarmButton;
	public JButton closeAlarmButton;
	public JPanel alarmPanel;
	public JPanel measPanel;
	public JPanel alarmMeasPanel;
	public JPanel alarmNorthButtonPane;
	public JPanel alarmSouthButtonPane;
	/**
	 * Static, so createAndShowGUI and the Close handler always work on the one current window;
	 * null means no alarm window is open.
	 */
	static JInternalFrame alarmFrame=null;
	AlarmTask task;
	/**
	 * Rebuilds the whole window on the event thread when it fires.
	 */
	Start_actionAdapter sa = new Start_actionAdapter();
	
	static CommonAlarms mainPanel=null;
	static int alarmFrameX = 0;
	static int alarmFrameY = 0;
	
	/**
	 * Each array has one entry per rack slot. The entries stay null when Mux.rack was null during
	 * construction, and processAlarms relies on that to skip the slot loop.
	 */
	JTextField [] urgent = new JTextField[Rack.totalSlots];
	JTextField [] nurgent = new JTextField[Rack.totalSlots];
	JTextField [] urgentp = new JTextField[Rack.totalSlots];
	JTextField [] nurgentp = new JTextField[Rack.totalSlots];
	JTextField [] ok = new JTextField[Rack.totalSlots];
	JTextField time;
	JTextField sync;
	JPanel power;
	JTextField power1;
	JTextField power2;
	
	/**
	 * The slot buttons clear this so that later processAlarms calls stop re-showing the slot grid.
	 */
	boolean doShow=true;
	
	/**
	 * Labels for the three configured sync choices, filled in the constructor and picked in
	 * processAlarms by whichever config byte the live sync byte matches.
	 */
	String source[] = {"","",""};
	JTextField allOnes = new JTextField("0");
	JTextField syncp = new JTextField("0");
	JTextField errs = new JTextField("0");
	JTextField errspr = new JTextField("0");
	JTextField okp = new JTextField("");
	/**
	 * Percentages with seven decimals, e.g. 0.25 becomes "0.2500000".
	 */
	NumberFormat alfor = new DecimalFormat("0.0000000");
	NumberFormat errfor = new DecimalFormat("0.00000E00");
	
	/**
	 * Zero keeps the measurement panel hidden and forces the BER field to 0.
	 */
	long n64=0;
	/**
	 * The sync value that counts as external, 0x30 on a common board and 0x21 otherwise; the
	 * constructor and processAlarms both compare against it.
	 */
	int extSyncVal=0x21;

	public CommonAlarms() {

		if (Rack.commonBoard)
			extSyncVal=0x30;
		else
			extSyncVal=0x21;
		
		setLayout(new BorderLayout());

		doShow=true;
		alarmNorthButtonPane = new JPanel();
		alarmNorthButtonPane.setLayout(new BoxLayout(alarmNorthButtonPane, BoxLayout.X_AXIS));

		sync = new JTextField("");
		sync.setEditable(false);
		time = new JTextField("");
		time.setEditable(false);
		
		power = new JPanel();
		power.setLayout(new GridLayout(1, 2));
		
		power1 = new JTextField(" PS 1 ");
		power1.setEditable(false);
		power1.setHorizontalAlignment(JTextField.CENTER);
		// Bit 0 of config byte 4058 shows the first supply field and bit 1 shows the second.
		power1.setVisible((Mux.cfgMem[4058]&1)!=0);
		power.add(power1);
		
		power2 = new JTextField(" PS 2 ");
		power2.setEditable(false);
		power2.setHorizontalAlignment(JTextField.CENTER);
		power2.setVisible((Mux.cfgMem[4058]&2)!=0);
		power.add(power2);
		
		time.setHorizontalAlignment(JTextField.RIGHT);
		sync.setHorizontalAlignment(JTextField.CENTER);
		alarmNorthButtonPane.add(sync);
		alarmNorthButtonPane.add(new JSeparator(JSeparator.VERTICAL));
		alarmNorthButtonPane.add(Box.createHorizontalStrut(10));
		
		// The whole power panel is added only in power mode and only when at least one of those
		// two bits is set.
		if (Mux.powerMode & ((Mux.cfgMem[4058]&3)!=0))
			alarmNorthButtonPane.add(power);
		alarmNorthButtonPane.add(Box.createHorizontalStrut(10));
		alarmNorthButtonPane.add(time);
		
		alarmNorthButtonPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		alarmPanel = new JPanel();
		// One header row plus one row per slot, six cells per row, added in row order.
		alarmPanel.setLayout(new GridLayout(Rack.totalSlots+1,6));
		
		JTextField txt1 = new JTextField("Slots");
		if(!Rack.commonBoard && !Rack.muxU1)
			txt1.setText("Ports");		
		txt1.setEditable(false);
		txt1.setHorizontalAlignment(JTextField.CENTER);
		alarmPanel.add(txt1);
		JTextField txt2 = new JTextField("Local SES");
		txt2.setEditable(false);
		txt2.setHorizontalAlignment(JTextField.CENTER);
		alarmPanel.add(txt2);
		JTextField txt2p = new JTextField("Local SES%");
		txt2p.setEditable(false);
		txt2p.setHorizontalAlignment(JTextField.CENTER);
		alarmPanel.add(txt2p);
		JTextField txt3 = new JTextField("Remote SES");
		txt3.setEditable(false);
		txt3.setHorizontalAlignment(JTextField.CENTER);
		alarmPanel.add(txt3);
		JTextField txt3p = new JTextField(" Remote SES% ");
		txt3p.setEditable(false);
		txt3p.setHorizontalAlignment(JTextField.CENTER);
		alarmPanel.add(txt3p);
		JTextField okl = new JTextField("OK");
		okl.setEditable(false);
		okl.setHorizontalAlignment(JTextField.CENTER);
		alarmPanel.add(okl);
		
		if(Mux.rack != null){

			for ( int i=0; i< Rack.totalSlots; i++){
				JButton jb = new JButton();
				jb.setBorder(BorderFactory.createRaisedBevelBorder());
				
				AnyBoard curIfBoard = Rack.sButton[i].anyBoard;
				if (curIfBoard != null){
					// Each slot has a 0x80-byte config block starting at 0x800, e.g. slot index 2
					// starts at 0x900, and its name text is read at offset 19.
					int base=0x800+i*0x80;
					if( Rack.commonBoard || Rack.muxU1) {
						jb.setText(curIfBoard.getBoardName()+"->"+Integer.toString(i+1));
					}
					else {
						jb.setText(Mux.getStringFromCfg(base+19));
					}
					// The mnemonic carries the 1-based slot number, which Slot_actionAdapter reads
					// back to find the board.
					jb.setMnemonic(i+1);
					jb.addActionListener(new Slot_actionAdapter());
					IntStringClass syncChoiceArr[]= curIfBoard.getSync();
					if(syncChoiceArr != null){
						for(  int s=0 ; s<syncChoiceArr.length ;s++ )
							if(syncChoiceArr[s] != null)
								for(  int k=0 ; k<3 ;k++ ){
									// A sync choice matches when its data equals low byte
									// cfgMem[3944+k] plus 256 times high byte cfgMem[3947+k]. The
									// internal and external checks run afterwards and override
									// that label, and boards later in the loop overwrite labels
									// set by earlier ones.
									if(syncChoiceArr[s].getData() == (Mux.B2I(Mux.cfgMem[ 3944 + k])+256*Mux.B2I(Mux.cfgMem[ 3947 + k])))
										source[k] = "Sync from " + syncChoiceArr[s].toString();
									if(Mux.B2I(Mux.cfgMem[ 3944 + k]) == 0)source[k] = "Internal Sync";
									else if(Mux.B2I(Mux.cfgMem[ 3944 + k]) == extSyncVal) source[k] = "External Sync";
								}
					}
				}
				else {
					jb.setText("Empty");
				}
				alarmPanel.add(jb);
				
				urgent[i]= new JTextField("0");
				urgent[i].setEditable(false);
				urgent[i].setHorizontalAlignment(JTextField.RIGHT);
				alarmPanel.add(urgent[i]);
				urgentp[i]= new JTextField("0");
				urgentp[i].setBackground(Color.WHITE);
				urgentp[i].setEditable(false);
				urgentp[i].setHorizontalAlignment(JTextField.RIGHT);
				alarmPanel.add(urgentp[i]);
				nurgent[i]= new JTextField("0");
				nurgent[i].setText("0");
				nurgent[i].setEditable(false);
				nurgent[i].setHorizontalAlignment(JTextField.RIGHT);
				alarmPanel.add(nurgent[i]);
				nurgentp[i]= new JTextField("0");
				nurgentp[i].setText("0");
				nurgentp[i].setBackground(Color.WHITE);
				nurgentp[i].setEditable(false);
				nurgentp[i].setHorizontalAlignment(JTextField.RIGHT);
				alarmPanel.add(nurgentp[i]);
				ok[i]= new JTextField("");
				ok[i].setText("");
				ok[i].setEditable(false);
				ok[i].setHorizontalAlignment(JTextField.CENTER);
				alarmPanel.add(ok[i]);
			}
		}
		
		measPanel = new JPanel();
		measPanel.setLayout(new GridLayout(2,6));
		
		JTextField meas1 = new JTextField("PRBS");
		meas1.setEditable(false);
		meas1.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(meas1);
			
		JTextField meas2 = new JTextField("All ones");
		meas2.setEditable(false);
		meas2.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(meas2);
		
		JTextField meas3 = new JTextField("Sync loss");
		meas3.setEditable(false);
		meas3.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(meas3);
		
		JTextField meas4 = new JTextField("Errors");
		meas4.setEditable(false);
		meas4.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(meas4);
		
		JTextField meas5 = new JTextField("BER");
		meas5.setEditable(false);
		meas5.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(meas5);
		
		JTextField meas6 = new JTextField("OK");
		meas6.setEditable(false);
		meas6.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(meas6);
		
		JTextField meas7 = new JTextField("meas.");
		meas7.setEditable(false);
		meas7.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(meas7);
		
		allOnes.setEditable(false);
		allOnes.setBackground(Color.WHITE);
		allOnes.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(allOnes);
		syncp.setEditable(false);
		syncp.setBackground(Color.WHITE);
		syncp.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(syncp);
		errs.setEditable(false);
		errs.setBackground(Color.WHITE);
		errs.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(errs);
		errspr.setEditable(false);
		errspr.setBackground(Color.WHITE);
		errspr.setHorizontalAlignment(JTextField.CENTER);
		measPanel.add(errspr);
		okp.setEditable(false);
		okp.setHorizontalAlignment(JTextField.CENTER);
		measPanel.setBorder(BorderFactory.createEtchedBorder());
		measPanel.add(okp);
		alarmPanel.setBorder(BorderFactory.createEtchedBorder());
		
		JPanel alarmMeasPanel = new JPanel();
		alarmMeasPanel.setLayout(new BorderLayout());	
		
		alarmMeasPanel.add(alarmPanel, BorderLayout.NORTH);

		alarmMeasPanel.add(measPanel, BorderLayout.SOUTH);

		JPanel alarmSouthButtonPane = new JPanel();
		alarmSouthButtonPane.setLayout(new BorderLayout());		

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		resetAlarmButton = new JButton("Reset");
		closeAlarmButton = new JButton("Close");
		closeAlarmButton.addActionListener(new CloseAlarmButton_actionAdapter());
		resetAlarmButton.addActionListener(new ResetAlarmButton_actionAdapter());
		buttonPanel.add(resetAlarmButton);
		buttonPanel.add(new JSeparator(JSeparator.VERTICAL));
		buttonPanel.add(closeAlarmButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		// The shared ExceptionMessage text area is shown inside this window and cleared so that
		// only messages from this session appear.
		JScrollPane messagePanel = new JScrollPane(ExceptionMessage.taskOutput);

		ExceptionMessage.taskOutput.replaceRange("",0,ExceptionMessage.taskOutput.getDocument().getLength());
		alarmSouthButtonPane.add(messagePanel, BorderLayout.CENTER);
		alarmSouthButtonPane.add(buttonPanel, BorderLayout.SOUTH);
	
		add(alarmNorthButtonPane, BorderLayout.NORTH);
		add(alarmMeasPanel, BorderLayout.CENTER);
		add(alarmSouthButtonPane, BorderLayout.SOUTH);
	
        // Runs on the event thread after construction and disables the cross table, rack, split
        // pane and the visible board's frame while alarms are shown; the Close handler undoes this
        // with Mux.setEnabledAll.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
       		  	if(Mux.crossFrame !=null)Mux.setDisabledAll(Mux.crossTable.getComponents());
       		  	if(Mux.rackFrame !=null)Mux.setDisabledAll(Mux.rack.getComponents());
       		  	Mux.setDisabledAll(Mux.splitPane.getComponents());
       		  	if(Rack.visibleSlot !=0 && Rack.sButton[Rack.visibleSlot-1].boardFrame !=null)Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot-1].anyBoard.getComponents());
            }
        });
        
        // A zero config byte leaves n64 at 0. Otherwise n64 is the count from getN64 times 64000,
        // e.g. 2 gives 128000.
        if(Mux.cfgMem[3912] !=0)
        	n64 = Mux.crossTable.getN64()*64000L;
							
	    measPanel.setVisible(n64!=0);

        // The task is created only after every field exists, since it is given this panel.
        task = new AlarmTask(this);
        task.execute();
    } 

	/**
	 * Must run on the event thread, and Start_actionAdapter calls it through invokeLater. Any
	 * earlier panel and frame are emptied and disposed first, so only one alarm window exists.
	 */
	public static void createAndShowGUI() {
		if(mainPanel != null) mainPanel.removeAll();
		if(alarmFrame !=null){alarmFrame.removeAll(); alarmFrame.dispose();}
	
		mainPanel = null;
		alarmFrame = null;

        //Create and set up the window.
        alarmFrame = new JInternalFrame("Slot Alarms");

    	mainPanel = new CommonAlarms();
	    alarmFrame.setFrameIcon(null);
        mainPanel.setOpaque(true); //content panes must be opaque
        alarmFrame.setContentPane(mainPanel);
        alarmFrame.pack();
  		// Centres the frame on the desktop, e.g. desktop width 1000 and frame width 600 give x =
  		// 200.
  		alarmFrameX = (Mux.desktopFrameSize.width-alarmFrame.getSize().width)/2;
  		alarmFrameY = (Mux.desktopFrameSize.height-alarmFrame.getSize().height)/2;
        alarmFrame.setLocation(alarmFrameX,alarmFrameY);
        Mux.desktopPane.add(alarmFrame);
        alarmFrame.setVisible(true);
	}

    /**
     * Refreshes every field from the alarm bytes and the time from Mux.getTime. The slot grid is
     * shown again only while doShow is still true.
     */
    public void processAlarms() {
		alarmNorthButtonPane.setVisible(true);
		if(doShow)alarmPanel.setVisible(true);
		time.setText(Mux.getTimeString());
		
		long tm = Mux.getTime();	  
		// For slot i the two counters are at 912+2i and 913+2i, their alarm flags at 942+2i and
		// 943+2i, and the not-OK flag at 974+i; for i = 2 that is 916, 917, 946, 947 and 976.
		for(int i=0;i<Rack.totalSlots && urgent[i]!=null;i++){
			long u = Mux.B2I(Mux.alarmMem[912+i*2]);
			urgent[i].setText(Long.toString(u));				
			if(Mux.alarmMem[942+i*2] != 0)urgent[i].setBackground(Color.RED);
			else urgent[i].setBackground(Color.WHITE);

			// Capping the count at the elapsed time keeps the percentage at or below 100. It is
			// shown only when the count is under 0xff and time is positive, so 3 out of 1200 gives
			// 0.25, and other cases give dashes.
			if(u>tm)u=tm;
			if (u<0xff && tm>0)
				urgentp[i].setText(alfor.format(100*new Double(u).doubleValue()/new Double(tm).doubleValue()));
			else
				urgentp[i].setText("-----");			
			u = Mux.B2I(Mux.alarmMem[913+i*2]);
			nurgent[i].setText(Long.toString(u));
			if(Mux.alarmMem[943+i*2] != 0)nurgent[i].setBackground(Color.YELLOW);
			else nurgent[i].setBackground(Color.WHITE);

			if(u>tm)u=tm;
			if (u<0xff && tm>0)
				nurgentp[i].setText(alfor.format(100*new Double(u).doubleValue()/new Double(tm).doubleValue()));
			else
				nurgentp[i].setText("-----");			

			if(Mux.alarmMem[974+i] != 0){
				ok[i].setBackground(Color.WHITE);
				ok[i].setText("  ");
			} else { 
				ok[i].setBackground(Color.GREEN);
				ok[i].setText("OK");
			}
		}// for slots
		
		if(Mux.ignorePass)alarmFrame.setTitle("Slot Alarms" + "  " + Mux.alarmMem[989]);
			
		//sync
		if(Mux.alarmMem[991] != 0){
			sync.setBackground(Color.RED);
			sync.setText("Loss Sync");
		}
		else if( (Mux.alarmMem[990] == 0) && (Mux.cfgMem[3944] == 0) ){
			sync.setBackground(Color.WHITE);
			sync.setText("Internal Sync");
		}
		else if( (Mux.alarmMem[990] == extSyncVal) && (Mux.cfgMem[3944] == extSyncVal) && !Rack.commonBoard && !Rack.muxU1 ){
			sync.setBackground(Color.WHITE);
			sync.setText("External Sync");
		}
		else if( (Mux.B2I(Mux.alarmMem[990]) == 240) && (Mux.B2I(Mux.cfgMem[3947]) == 240) && Rack.commonBoard ){
			sync.setBackground(Color.WHITE);
			sync.setText("External Sync");
		}
		else if( (!Rack.commonBoard) && (!Rack.muxU1) ){
			if(Mux.alarmMem[990] == Mux.cfgMem[3944]){
				sync.setBackground(Color.WHITE);
			}
			else {
				sync.setBackground(Color.YELLOW);
			}
			if(Mux.alarmMem[990] == Mux.cfgMem[3944]){
				sync.setText(source[0]);
			}
			else if(Mux.alarmMem[990] == Mux.cfgMem[3945]){
				sync.setText(source[1]);
			}
			else {
				sync.setText(source[2]);
			}							    							    							    						 							    						 
		}
		else {
			if(Mux.alarmMem[990] == Mux.cfgMem[3947]){
				sync.setBackground(Color.WHITE);
			}
			else {
				sync.setBackground(Color.YELLOW);
			}
			if(Mux.alarmMem[990] == Mux.cfgMem[3947]){
				sync.setText(source[0]);
			}
			else if(Mux.alarmMem[990] == Mux.cfgMem[3948]){
				sync.setText(source[1]);
			}
			else {
				sync.setText(source[2]);
			}							    							    							    						 							    						 
		}			
		//PS
		if((Mux.alarmMem[992] & 0x01)!=0)
			power1.setBackground(Color.RED);
		else 
			power1.setBackground(Color.GREEN);
		if((Mux.alarmMem[992] & 0x02)!=0)
			power2.setBackground(Color.RED);
		else 
			power2.setBackground(Color.GREEN);				
		//Measurements
		allOnes.setText(Integer.toString(Mux.B2I(Mux.alarmMem[1003])));
		syncp.setText(Integer.toString(Mux.B2I(Mux.alarmMem[1002])));		
		// The error count is two bytes, low first, so bytes 10 and 1 give 266.
		int u = Mux.B2I(Mux.alarmMem[1000])+256*Mux.B2I(Mux.alarmMem[1001]);		
		errs.setText(Integer.toString(u));
		Double d;
		// BER is errors divided by time times n64. For example, 5 errors with tm = 10 and n64 =
		// 128000 gives 5/1280000, shown as 3.90625E-06. It stays 0 when either factor is zero.
		if(tm>0 && n64>0)
			d = (new Double(u))/(new Double(tm*n64));
		else 
			d=0.0;
		errspr.setText(errfor.format(d));
		// OK is shown only when all-ones, sync-loss and error counts are all zero.
		if((Mux.B2I(Mux.alarmMem[1003])+Mux.B2I(Mux.alarmMem[1002])+u)!=0){
			okp.setBackground(Color.WHITE);
			okp.setText("  ");
		}
		else { 
			okp.setBackground(Color.GREEN);
			okp.setText("OK");
		}
    }

    public void hideAlarms() {
		alarmNorthButtonPane.setVisible(false);
		alarmPanel.setVisible(false);
    }

	/**
	 * Only the first two entries are set, 0x0c and 114; the third stays 0.
	 */
	public short[] getParam() {
		short [] s = new short[3];
		s[0]= 0x0c; // ==12
		s[1]= 114; 		
		return s;
	}
	
    class CloseAlarmButton_actionAdapter
    implements ActionListener {

        public void actionPerformed(ActionEvent e) {
			// The task is cancelled and stopped before the static references are cleared. The
			// re-enable step is queued on the event thread.
			task.cancel(true);
			task.stop(null);

			SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	Mux.setEnabledAll();	
	            }
	        });
	        
        	if(mainPanel!=null){
        		ClearCfg.removeComp(mainPanel.getComponents());
        		mainPanel.removeAll();
        		mainPanel=null;
        	}
        	if(alarmFrame!=null){
        		ClearCfg.removeComp(alarmFrame.getComponents());
        		alarmFrame.removeAll();
        		alarmFrame.dispose();
	    		alarmFrame=null;
        	}
         	System.gc();
        }
    }

    class ResetAlarmButton_actionAdapter
    implements ActionListener {

	  public void actionPerformed(ActionEvent e) {
			// Sets only a static flag on AlarmTask; the counters shown here change on a later
			// refresh.
			AlarmTask.resetAlarm=true;		  
	  	}
      }
  

    class Start_actionAdapter
    implements ActionListener {
	    public void actionPerformed(ActionEvent e) {
	        SwingUtilities.invokeLater(new Runnable() {
	                public void run() {
	                	createAndShowGUI();
	                }
	            });	    	    	
	    	}
	  }

    /**
     * Hides the slot grid, sync and time fields, cancels the task and passes the chosen board's
     * alarm adapter to task.stop. The slot number comes from the button's mnemonic, so index
     * slot-1 is the board's position in Rack.sButton.
     */
    class Slot_actionAdapter
    implements ActionListener {
    public void actionPerformed(ActionEvent e) {
    	int slot = ((JButton)e.getSource()).getMnemonic();
    	doShow = false;
    	alarmPanel.setVisible(false);
    	sync.setVisible(false);
    	time.setVisible(false);

    	task.cancel(true);
    	task.stop(Rack.sButton[slot-1].anyBoard.alarmButton_actionAdapter);

      }  
    }

}
