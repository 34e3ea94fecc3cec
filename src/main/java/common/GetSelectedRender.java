package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

// Channel number cell of a channel that can be connected: raised like a button,
// in the selection colour while selected; "q" marks a row that cannot be connected.
public class GetSelectedRender extends JLabel implements TableCellRenderer {

	public GetSelectedRender() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value == null || value.toString().equals("q")) {
			setText("");
			setBackground(Color.white);
			setBorder(null);
			return this;
		}
		setText(value.toString());
		if (isSelected) {
			setBackground(table.getSelectionBackground());
			setBorder(BorderFactory.createLoweredBevelBorder());
		} else {
			setBackground(UIManager.getColor("Button.background"));
			setBorder(BorderFactory.createRaisedBevelBorder());
		}
		return this;
	}
}
