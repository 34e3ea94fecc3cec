/*
 * Starts a new MeasThread over the given CrossTable on its own thread named "MeasThread" each time
 * it fires, keeping the most recent one in mt.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CrossTable_peak_actionAdapter implements ActionListener {
    private CrossTable adaptee;
    boolean start = false;
    MeasThread mt = null;
    
    CrossTable_peak_actionAdapter(CrossTable adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
   		(new Thread(mt = new MeasThread(adaptee), "MeasThread")).start();
    }

}
