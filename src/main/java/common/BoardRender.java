/*
 * Renders a board table cell with the text, or with one decimal when dec is set, and a matte
 * border that marks selection.
 */
package common;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

// Board table cell: grey when the channel is connected (its stream column is not 0).
public class BoardRender extends JLabel implements TableCellRenderer {
	Border unselectedBorder = null;
	Border selectedBorder = null;
	DecimalFormat decimalFormat;
	JTable table;
	/**
	 * Column of the constructor's table whose value decides grey or white for each row.
	 */
	int colStrm;
	boolean dec;

	public BoardRender(JTable table, int colStrm, boolean right, boolean dec) {
		this.table = table;
		this.colStrm = colStrm;
		this.dec = dec;
		if (right)
			setHorizontalAlignment(SwingConstants.RIGHT);
		setOpaque(true);
		if (dec) {
			// US symbols force a dot: 3.14 shows "3.1" and 12 shows "12.0".
			decimalFormat = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
		}
	}

	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// For an Integer, hashCode is its value, so 0 means white and 5 means grey; an empty
		// String also hashes to 0.
		if (table.getValueAt(row, colStrm).hashCode() != 0)
			setBackground(Color.lightGray);
		else
			setBackground(Color.white);
		if (dec)
			setText((value == null) ? "" : decimalFormat.format(value));
		else
			setText((value == null) ? "" : value.toString());
		if (isSelected) {
			// Borders are built once, from the colors of the first table painted.
			if (selectedBorder == null) {
				selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, t.getSelectionBackground());
			}
			setBorder(selectedBorder);
		} else {
			if (unselectedBorder == null) {
				unselectedBorder = BorderFactory.createMatteBorder(2, 4, 2, 4, t.getBackground());
			}
			setBorder(unselectedBorder);
		}
		return this;
	}
}
