/*
 * Builds a panel that creates a blank configuration for one of three device models, clears the
 * crossconnect table, restarts the device and fills the crossconnect matrix with a random
 * one-to-one mapping. Each button has its own listener that writes straight into static state in
 * Mux and Rack. start() must run before the panel is shown so that the scramble controls and the
 * ECoMUX choice appear only with Mux.ignorePass. Creating a device also caps the ports field at
 * Mux.maxStreams, which scramble later reads.
 */
package common;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Random;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class NewDevice extends JPanel implements ConfigurationStart {

	JButton newButton = new JButton();
	JButton clear = new JButton("Clear crossconnection matrix");
	JButton resetButton =new JButton();
	JRadioButton mux = new JRadioButton("FMXM-16");
	JRadioButton cross = new JRadioButton("ECoDXX-32E1");
	JRadioButton mux1U = new JRadioButton("ECoMUX");
	ButtonGroup group = new ButtonGroup();
	JButton scramble = new JButton("Scramble");
	/**
	 * minPort and ports bound the range of ports to scramble, both limited to 1–32; the maximum
	 * for ports is lowered to Mux.maxStreams when a device is created.
	 */
	JFormattedTextField  minPort, ports;
	NumberFormatter portsFormatter;
	
	public NewDevice() {
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		
		newButton.setText("Create new device");
		newButton.addActionListener( new NewDevice_newButton_actionAdapter());
		
		clear.addActionListener( new NewDevice_clear_actionAdapter());
		resetButton.setText("Restart device");
		resetButton.addActionListener( new NewDevice_resetButton_actionAdapter());
		
		
		scramble.addActionListener(new NewDevice_scramble_actionAdapter());
		
		cross.setSelected(true);

		group.add(mux); group.add(cross); group.add(mux1U);
		NumberFormat portsFormat = NumberFormat.getNumberInstance(); 
		 ports = new JFormattedTextField(portsFormat);
		 portsFormatter = new NumberFormatter(portsFormat);
		 portsFormatter.setFormat(portsFormat);
		 portsFormatter.setMinimum(1);
		 portsFormatter.setMaximum(32);
		 portsFormatter.setOverwriteMode(true);
		ports.setFormatterFactory(new DefaultFormatterFactory(portsFormatter));
		ports.setColumns(2);ports.setValue(32);

		minPort = new JFormattedTextField(portsFormat);
			 NumberFormatter minPortFormatter = new NumberFormatter(portsFormat);
			 minPortFormatter.setFormat(portsFormat);
			 minPortFormatter.setMinimum(1);
			 minPortFormatter.setMaximum(32);
			 minPortFormatter.setOverwriteMode(true);

		minPort.setFormatterFactory(new DefaultFormatterFactory(minPortFormatter));
		minPort.setColumns(2);minPort.setValue(1);

		add(Box.createVerticalStrut(6));
		add( cross);
		add( mux );
		add(Box.createVerticalStrut(26));
		add(mux1U);
		add(Box.createVerticalStrut(16));
		add(newButton);
		add(Box.createVerticalStrut(30));
		add( clear);
		add(Box.createVerticalStrut(100));
		add(resetButton);
		add(Box.createVerticalStrut(6));
add( minPort);
		add(Box.createVerticalStrut(6));
add( ports );
		add(Box.createVerticalStrut(6));
add(scramble);
	}

	public void start() {
		scramble.setVisible(Mux.ignorePass);
		minPort.setVisible(Mux.ignorePass);
		ports.setVisible(Mux.ignorePass);
		mux1U.setVisible(Mux.ignorePass);
		clear.setVisible(Rack.totalSlots>0);
	}
	
class NewDevice_scramble_actionAdapter implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
 // Rows are indexed by port 1–32, with row 0 unused, and columns by timeslot; prt holds the source
 // port and tsx the source timeslot for each destination.
 int[][] tsx=new int[33][32];
 int[][] prt=new int[33][32];
 			Mux.uploaded = false;
 			Conversions cnv = new Conversions();
int minport = ((Number)(minPort.getValue())).intValue();
int maxport = ((Number)(ports.getValue())).intValue();
// An inverted range does nothing more, though Mux.uploaded has already been cleared by then.
if (maxport < minport) return;
Random rand = new Random();
// Each port contributes 30 usable timeslots, so the array numbers every port and timeslot pair in
// the range once; for example, ports 1–2 give 60 entries.
int[] arr = new int[(maxport -minport +1)*30];
for (int i =0; i < arr.length; i++) arr[i]=i;
	// Безопасно перемешиваем массив.
for (int i = arr.length - 1; i > 0; i--)
{
  // Fisher–Yates shuffle: each position is swapped with a random one at or before it, giving a
  // uniform permutation in which every source is used exactly once.
  int index = rand.nextInt(i + 1);
  // Простой обмен значений
  int a = arr[index];
  arr[index] = arr[i];
  arr[i] = a;
}
for (int i =0; i < 32; i++)
for (int j =0; j < 32; j++) { tsx[i][j] = 0; prt[i][j] = 0; }
// Position i is the destination and arr[i] the source, and both decode the same way; with minport
// 1, value 44 is port 2 timeslot 15 and 45 is port 2 timeslot 17, because timeslot 16 is skipped
// and 0 is never produced.
for (int i =0; i<arr.length;i++) {
	int port_i = i/30 + minport;
	int ts_i = i%30+1;
	if (ts_i > 15) ts_i++;
	int port = arr[i]/30 + minport;
	int ts = arr[i]%30+1;
	if (ts > 15) ts++;
	prt[port_i][ts_i] = port;
	tsx[port_i][ts_i] = ts ;
	System.out.println(port+"  "+ts);
}
	// Every cell for ports 1–32 is written, including ports outside the range and timeslots 0 and
	// 16, and those cells get an all-zero crossconnect.
	for (int i =1; i <33;i++) for (int j =0; j < 32;j++) {
		if (prt[i][j] != 0) cnv.makeCrossconnect((short)i, (short)j, (short)prt[i][j], (short)tsx[i][j], (byte) 0);
		else cnv.makeCrossconnect((short)i, (short)j, (short)0, (short)0, (byte) 0);
	}
Mux.descriptions.readFromFile("", "", true);
		}
	}

class NewDevice_newButton_actionAdapter implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		// The 4096-byte image is zeroed before the chosen model's bytes are written, so any byte
		// not set below stays 0.
		ClearCfg.run();
		Mux.uploaded = false;
		for (int i =0; i < 0x1000; i++) Mux.cfgMem[i] = 0;
		Rack.makeNewDevice = true;
		if (mux.isSelected() ) {
			Rack.totalSlots = 15;
			Mux.cfgMem[3904] = 0x00;
			Mux.cfgMem[3905] = 0x00;
			Mux.cfgMem[3906] = (byte)0x02;
			Mux.cfgMem[3907] = (byte)0x00;
			Mux.cfgMem[3910] = 15;
			Mux.cfgMem[3911] = 0x01;
			Mux.cfgMem[3912] = 16;
			Rack.commonBoard = true;
			// Read back from byte 3912, which was just set to 16, so the ports field is capped at
			// 16 for this model.
			Mux.maxStreams = Mux.cfgMem[3912];
		final int cfgBase = 0xf00;
		Mux.cfgMem[cfgBase] = (byte) 0x95;// board type FMXM
		Mux.cfgMem[cfgBase+4] = 0x00;
		// Four stream entries at 8-byte spacing from 0xf20, numbered 0x80 to 0x83.
		for (int ii = 0; ii < 4; ii++) {
		Mux.cfgMem[cfgBase+0x20+ii*8] = (byte)(0x80+ii);
			Mux.cfgMem[cfgBase+0x21+ii*8] = 0x01;
			Mux.cfgMem[cfgBase+0x22+ii*8] = 0x01;
			Mux.cfgMem[cfgBase+0x24+ii*8] = 0x00;
			Mux.cfgMem[cfgBase+0x23+ii*8] = 0x01;
		}
		} else 
		if (cross.isSelected() ) {
			Rack.totalSlots = 8;
			Rack.commonBoard = false;
			Mux.maxStreams = 32;	
			Mux.cfgMem[3904] = 0x01;
			Mux.cfgMem[3905] = 0x01;
			Mux.cfgMem[3906] = 0x01;
			Mux.cfgMem[3907] = 0x00;
			Mux.cfgMem[3910] = 8;
			Mux.cfgMem[3911] = 0x00;
			Mux.cfgMem[3912] = 32;
				// Each of the 8 slots owns a 0x80-byte block from 0x0800; slot 2, for example,
				// sits at 0x0900, is labelled "9-12" and gets entries numbered 0x88 to 0x8B.
				for (int i =0; i < Rack.totalSlots; i++) {
			final int cfgBase = 0x0800 + 0x80 * i ;
			Mux.cfgMem[cfgBase] = (byte) 0x94;// board type
			Mux.cfgMem[cfgBase+4] = 0x01;
			Mux.putStringInCfg((Integer.toString(i*4+1)+"-"+(Integer.toString(i*4+4)))
															, cfgBase+0x13);
			for (int ii = 0; ii < 4; ii++) {
				Mux.cfgMem[cfgBase+0x28+ii*8] = (byte)(0x80+ii+i*4);
					Mux.cfgMem[cfgBase+0x29+ii*8] = 0x01;
					Mux.cfgMem[cfgBase+0x2A+ii*8] = 0x01;
					Mux.cfgMem[cfgBase+0x2c+ii*8] = 0x00;
					Mux.cfgMem[cfgBase+0x2b+ii*8] = 0x01;
				}
				
		}} else
			if (mux1U.isSelected() ) {
				Mux.putStringInCfg("ECoMUX", 0xF49);
				Mux.cfgMem[3904] = 0x01;
				Mux.cfgMem[3905] = (byte)0x02;
				Mux.cfgMem[3906] = (byte)0x08;
				Mux.cfgMem[3907] = (byte)0x05;
				Mux.cfgMem[3910] = 9;
				Mux.cfgMem[3911] = 0x00;
				Mux.cfgMem[3912] = 32;
			}
		// The lower maximum keeps scramble from reaching ports beyond the new device's stream
		// count.
		ports.setValue(Mux.maxStreams);portsFormatter.setMaximum(Mux.maxStreams);
		for (int i =0; i < Mux.allowSendingBrdVar.length; i++) Mux.allowSendingBrdVar[i] = true;
		Mux.allowSendingCross(true);
		Mux.descriptions.readFromFile("", "", true);
	}
}

class NewDevice_clear_actionAdapter implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		Mux.uploaded = false;
		// Only rows below Mux.maxStreams are zeroed, each across all 32 timeslots; setTableValues
		// then runs for indices 0 and 1, and notNeedSending is cleared.
		for (int i =0; i < Mux.maxStreams; i++)
			for (int j =0; j < 32; j++) {
				Mux.crossTable.strm[i][j] = 0;
				Mux.crossTable.tsSrc[i][j] = 0;
		}
		Mux.crossTable.setTableValues(0,0);
		Mux.crossTable.setTableValues(1,0);
Mux.crossTable.notNeedSending = false;
Mux.crossTable.meas.setBackground(Color.GREEN);
	}
}

class NewDevice_resetButton_actionAdapter implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		// The fixed command is sent under the modal progress dialog, and no post action runs
		// afterwards.
		ProgressBar.go(new SendCommand((new String[] {"590174070559042500000000"}), false, true, true), null);
	}
}

}
