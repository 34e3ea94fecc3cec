/*
 * Lets the user edit start-up and session preferences that are held as static fields on Mux. Each
 * control's listener writes its Mux field as soon as the control changes. start() copies the
 * fields back into the controls, so the panel shows the values Mux currently holds.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Preferences extends JPanel implements ConfigurationStart {

	JCheckBox lastWindow = new JCheckBox("Start with last last window position");
	JCheckBox autoLoad = new JCheckBox("Auto upload cfg. from Mux on start");
	JCheckBox autoAlarms = new JCheckBox("Auto show alarms on start");
	JCheckBox allowBidir = new JCheckBox("Allow one direction");
	public JComboBox timeout = new JComboBox();
	private JPanel prefPane = new JPanel();
	
	public Preferences () {
		lastWindow.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent e){
           // The flag is stored inverted: a ticked box sets Mux.lastWindow to false, and start()
           // undoes the inversion when it fills the box.
           Mux.lastWindow = ! lastWindow.isSelected();
						}
    });
		autoLoad.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent e){
           Mux.autoLoad = autoLoad.isSelected();
						}
    });
		autoAlarms.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent e){
           Mux.autoAlarms = autoAlarms.isSelected();
           // Turning auto alarms on also turns auto upload on, while turning it off leaves auto
           // upload as it was.
           if (Mux.autoAlarms) {
        	   Mux.autoLoad=true;
        	   autoLoad.setSelected(true);
           }
						}
    });
		allowBidir.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent e){
           Mux.allowBidir = allowBidir.isSelected();
						}
    });
		
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		prefPane.setLayout(new BoxLayout(prefPane, BoxLayout.Y_AXIS));
		
		prefPane.add(lastWindow);
		prefPane.add(Box.createVerticalStrut(10));
		prefPane.add(autoLoad);
		prefPane.add(autoAlarms);
		prefPane.add(Box.createVerticalStrut(10));
		prefPane.add(allowBidir);

		timeout.addItem("No Timeout");
		// Index 0 means no timeout and index k means k×10 seconds, so the 181 items cover 10 to
		// 1800 seconds; Mux.tickMax stores the index, for example 6 for "60 sec.".
		for (int i =0; i < 180; i++) {
			timeout.addItem(""+(i+1)*10+" sec.");
		}
		timeout.addActionListener( new ActionListener(){
			        public void actionPerformed(ActionEvent e){
			        	Mux.tickMax= timeout.getSelectedIndex();
								}
		});
		prefPane.add(Box.createVerticalStrut(20));
		prefPane.add(new JLabel("Select Inactivity Timeout"));
		prefPane.add( timeout);
		
		this.add(prefPane);
	}
	
	@Override
	public void start() {
		lastWindow.setSelected(!Mux.lastWindow);
		autoLoad.setSelected(Mux.autoLoad);
		autoAlarms.setSelected(Mux.autoAlarms);
		// A stored state with alarms on but upload off is forced to upload here as well, both in
		// Mux and in the box.
		if (Mux.autoAlarms) {
     	   Mux.autoLoad=true;
     	   autoLoad.setSelected(true);
        }
		allowBidir.setSelected(Mux.allowBidir);
		// setSelectedIndex fires the combo box listener, which writes the same index back to
		// Mux.tickMax.
		timeout.setSelectedIndex(Mux.tickMax);
	}
	
}
