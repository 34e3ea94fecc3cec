/*
 * Forwards each action event to selectStreams_actionPerformed of the AnalogBoard given to its
 * constructor.
 */
package common;

import java.awt.event.ActionEvent;

class AnalogBoard_selectStreams_actionAdapter implements java.awt.event.ActionListener {
	private AnalogBoard adaptee;

	AnalogBoard_selectStreams_actionAdapter(AnalogBoard adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.selectStreams_actionPerformed(e);
	}
}
