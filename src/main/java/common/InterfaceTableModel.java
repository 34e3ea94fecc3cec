package common;

import javax.swing.table.AbstractTableModel;

// Table model of the board tables: the subclasses fill data and columnNames.
public class InterfaceTableModel extends AbstractTableModel {
	public Object[][] data;
	public String[] columnNames;

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	public Class getColumnClass(int c) {
		Object o = getValueAt(0, c);
		return (o == null) ? Object.class : o.getClass();
	}

	public void setValueAt(Object value, int row, int col) {
		data[row][col] = value;
		fireTableCellUpdated(row, col);
	}

	// true where InterfaceJTable shows the cell text as tool tip
	public boolean isReturnToolTip(int col) {
		return false;
	}
}
