/*
 * Renders every cell of an alarm table with a JLabel, coloring the background by the cell text and
 * centering it.
 */
package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

// Alarm table cell: "!"/"...!" urgent (red), "?" not urgent (yellow), "X" active lead (cyan),
// "Off" (grey); counters and other texts plain.
public class AlarmRender extends JLabel implements TableCellRenderer {
	JTable alarmTable;

	public AlarmRender(JTable alarmTable) {
		this.alarmTable = alarmTable;
		setHorizontalAlignment(SwingConstants.CENTER);
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String st = (value == null) ? "" : value.toString();
		setText(st);
		// Cells matching no case get the background of the table passed to the constructor, not of
		// the table being painted.
		Color c = alarmTable.getBackground();
		// A suffix test, so both "!" and "...!" turn red.
		if (st.endsWith("!")) {
			c = Color.RED;
		} else if (st.equals("?")) {
			c = Color.YELLOW;
		} else if (st.equals("X")) {
			c = Color.CYAN;
		} else if (st.equalsIgnoreCase("Off")) {
			c = Color.lightGray;
		}
		setBackground(c);
		// The same label serves every cell, so each call must set both text and background again.
		return this;
	}
}
