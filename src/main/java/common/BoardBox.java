package common;

import javax.swing.JComboBox;

// A combo box that knows which port of its board it belongs to.
public class BoardBox extends JComboBox {
	int id;

	public BoardBox(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
