/*
 * Passes each item state change it receives on to StationList.choice_itemStateChanged of its
 * panel.
 */
package common;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class localIF_choice_itemAdapter implements ItemListener {
	StationList adaptee;

	localIF_choice_itemAdapter(StationList adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(ItemEvent e) {
		adaptee.choice_itemStateChanged(e);
	}
}
