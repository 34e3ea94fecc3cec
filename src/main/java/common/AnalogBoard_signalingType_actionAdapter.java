/*
 * Forwards each action event to signalingType_actionPerformed of the AnalogBoard given to its
 * constructor.
 */
package common;

import java.awt.event.ActionEvent;

class AnalogBoard_signalingType_actionAdapter implements java.awt.event.ActionListener {
	private AnalogBoard adaptee;

	AnalogBoard_signalingType_actionAdapter(AnalogBoard adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.signalingType_actionPerformed(e);
	}
}
