/*
 * Renders a port's description cell, grey when the channel in the cell's row is connected, with a
 * matte border that marks selection.
 */
package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

// Description cell of a port: grey when its channel is connected (tableStrm[port][row] != 0).
public class BoardRender1 extends JLabel implements TableCellRenderer {
	Border unselectedBorder = null;
	Border selectedBorder = null;
	/**
	 * Held by reference, so changes the owner makes to the array show on the next repaint.
	 */
	int[][] tableStrm;
	int port;

	public BoardRender1(int[][] tableStrm, int port) {
		this.tableStrm = tableStrm;
		this.port = port;
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The row must lie within tableStrm[port]; the row index is used directly, without
		// conversion.
		if (tableStrm[port][row] != 0)
			setBackground(Color.lightGray);
		else
			setBackground(Color.white);
		setText((value == null) ? "" : value.toString());
		if (isSelected) {
			if (selectedBorder == null) {
				selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, table.getSelectionBackground());
			}
			setBorder(selectedBorder);
		} else {
			if (unselectedBorder == null) {
				unselectedBorder = BorderFactory.createMatteBorder(2, 4, 2, 4, table.getBackground());
			}
			setBorder(unselectedBorder);
		}
		return this;
	}
}
