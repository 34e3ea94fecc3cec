/*
 * Shows a panel with a button that opens the common-alarms window and, when access allows, two
 * power-supply checkboxes with an Apply button. The checkboxes mirror bits 0 and 1 of byte 4058 in
 * the shared Mux.cfgMem buffer. start() refreshes them from that byte and decides whether they are
 * shown. Apply writes the bits back into the buffer and sends that single byte through
 * ProgressBar.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ReceiveAlarms extends JPanel  implements ConfigurationStart {
   /**
    * Static, so every ReceiveAlarms instance places and wires this same button object.
    */
   static JButton  jButton1 = new JButton();
   JCheckBox power1=new JCheckBox("Power suply 1");
   JCheckBox power2=new JCheckBox("Power suply 2");
   JButton apply=new JButton("Apply");

   public ReceiveAlarms() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    jButton1.setText("Common Alarms");
    jButton1.addActionListener(new ReceiveAlarms_jButton1_actionAdapter(this));
    jButton1.setAlignmentX(0.5f);
    this.add(Box.createVerticalStrut(10));
    this.add(jButton1);
    // The button starts disabled here; this class never enables it.
    jButton1.setEnabled(false);
    this.add(Box.createVerticalStrut(50));
    power1.setAlignmentX(0.5f);
    this.add(power1);
    this.add(Box.createVerticalStrut(10));
    power2.setAlignmentX(0.5f);
    this.add(power2);
    this.add(Box.createVerticalStrut(10));
    apply.setAlignmentX(0.5f);
    this.add(apply);
    apply.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
            // Only the matching bit is touched, and the other bits of the byte keep their values.
            // For example, 0x03 with power1 unchecked gives 0x03 & 0xfe = 0x02.
            if(power1.isSelected())Mux.cfgMem[4058]|=1;
            else Mux.cfgMem[4058]&=0xfe;
            if(power2.isSelected())Mux.cfgMem[4058]|=2;
            else Mux.cfgMem[4058]&=0xfd;
            // Sends just the one edited byte at offset 4058, so the new bits must already be
            // stored in cfgMem.
            ProgressBar.go(new Download(4058,1,1),null);
        }

    });
    // The controls start hidden until start() has checked access.
    power1.setVisible(false);
    power2.setVisible(false);
    apply.setVisible(false);

  }

  public void jButton1_actionPerformed(ActionEvent e) {
		// The window switch is queued on the event thread, and Mux.components is cleared before
		// the new GUI is built.
		SwingUtilities.invokeLater(new Runnable() {
			 public void run() {
				  Mux.components.clear();
				  CommonAlarms.createAndShowGUI();
			 }
		});

  }
  public void start() {
      // The password is the value of cfgMem[4020] plus 256 times that of cfgMem[4021]. For
      // example, values 5 and 1 give 261. The controls show only when powerMode is true and the
      // password matches, or when ignorePass is set.
      if((Mux.powerMode&(Mux.password==(Mux.B2I(Mux.cfgMem[4020])+256*Mux.B2I(Mux.cfgMem[4021]))))||Mux.ignorePass){
            power1.setSelected((Mux.cfgMem[4058]&1)!=0);
            power2.setSelected((Mux.cfgMem[4058]&2)!=0);
            power1.setVisible(true);
            power2.setVisible(true);
            apply.setVisible(true);

      }
      else {
            power1.setVisible(false);
            power2.setVisible(false);
            apply.setVisible(false);
      }
  }


}

/**
 * Forwards clicks on jButton1 to the owning panel's handler.
 */
class ReceiveAlarms_jButton1_actionAdapter implements java.awt.event.ActionListener {
  ReceiveAlarms adaptee;

  ReceiveAlarms_jButton1_actionAdapter(ReceiveAlarms adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
