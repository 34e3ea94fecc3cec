/*
 * A JTable whose tooltips and edit limits depend on its model. Tooltips show a cell's text only
 * for model columns the table model flags. Before an edit starts on the transmit or receive level
 * column of two kinds of model, the decimal editor's allowed range is reset for that row. The
 * range comes from a per-type low limit, a 25.4 span and a per-row adjustment, and then normal
 * editor setup runs.
 */
package common;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.NumberFormatter;

public class InterfaceJTable extends JTable {

	/**
	 * Returning null shows no tooltip. The model is asked by model column index, while the value
	 * is read through view indices.
	 */
	public String getToolTipText(MouseEvent e) {
		String tip = null;
		Point p = e.getPoint();
		int rowIndex = rowAtPoint(p);
		int colIndex = columnAtPoint(p);
		int realColumnIndex = convertColumnIndexToModel(colIndex);

		if (((InterfaceTableModel) this.getModel())
				.isReturnToolTip(realColumnIndex)) {
			tip = getValueAt(rowIndex, colIndex).toString();
		}

		return tip;
	}

	public Component prepareEditor(TableCellEditor editor, int row, int col) {

		if (this.getModel() instanceof AnalogBoard) {
			Analog_interface aim = (Analog_interface) this.getModel();
			AnyBoard ab = aim.getParrent();
			int [] type = aim.getType();

			// The editor on this column is assumed to be a DecimalEditor whose field uses a
			// NumberFormatter.
			if (col == ab.colTxLev) {
				DecimalEditor de = (DecimalEditor) editor;
				NumberFormatter decFormatter = (NumberFormatter) de.ftf
						.getFormatter();
				float [] TXadjust = aim.getTxAdjust();

				float adjLow = 0;
				float adjHigh = 0;
				// adjust cell editor ranges
				if (TXadjust[row] < 0) {
					adjHigh = TXadjust[row] / 10;
				} else {
					adjLow = TXadjust[row] / 10;
				}
				decFormatter.setMinimum(aim.TxLow[type[row]] + adjLow);
				float max = aim.TxLow[type[row]] + 25.4f + adjHigh;
				// Rounding to one decimal clears float error left by adding 25.4f.
				max = new Float(Math.round(max * 10)) / 10;
				decFormatter.setMaximum(max);

			}

			if (col == ab.colRxLev) {
				DecimalEditor de = (DecimalEditor) editor;
				NumberFormatter decFormatter = (NumberFormatter) de.ftf
						.getFormatter();
				float [] RXadjust = aim.getRxAdjust();
				float adjLow = 0;
				float adjHigh = 0;
				// adjust cell editor ranges
				if (RXadjust[row] < 0) {
					adjLow = RXadjust[row] / 10;
				} else {
					adjHigh = RXadjust[row] / 10;
				}
				decFormatter.setMinimum(aim.RxLow[type[row]] - adjLow);
				float max = aim.RxLow[type[row]] + 25.4f - adjHigh;
				max = new Float(Math.round(max * 10)) / 10;
				decFormatter.setMaximum(max);
			}
		} else if (this.getModel() instanceof Analog_Uni_interface) {
			Analog_Uni_interface aim = (Analog_Uni_interface) this.getModel();
			AnyBoard ab = aim.getParrent();
			int [] type = aim.getType();
			if (col == ab.colTxLev) {
				DecimalEditor de = (DecimalEditor) editor;
				NumberFormatter decFormatter = (NumberFormatter) de.ftf.getFormatter();
				float [] TXadjust = aim.getTxAdjust();
				float adjLow = 0;
				float adjHigh = 0;
				// adjust cell editor ranges
				if (TXadjust != null) {
					if (TXadjust[row] < 0) {
						adjHigh = TXadjust[row] / 10;
					} else {
						adjLow = TXadjust[row] / 10;
					}
				}
				decFormatter.setMinimum(aim.TxLow[type[row]] + adjLow);
				float max = aim.TxLow[type[row]] + 25.4f + adjHigh;
				max = new Float(Math.round(max * 10)) / 10;
				decFormatter.setMaximum(max);
			} else if (col == ab.colRxLev) {
				DecimalEditor de = (DecimalEditor) editor;
				NumberFormatter decFormatter = (NumberFormatter) de.ftf.getFormatter();
				float [] RXadjust = aim.getRxAdjust();
				float adjLow = 0;
				float adjHigh = 0;
				// adjust cell editor ranges
				if (RXadjust != null) {
					if (RXadjust[row] < 0) {
						adjLow = RXadjust[row] / 10;
					} else {
						adjHigh = RXadjust[row] / 10;
					}
				}
				decFormatter.setMinimum(aim.RxLow[type[row]] - adjLow);
				float max = aim.RxLow[type[row]] + 25.4f - adjHigh;
				max = new Float(Math.round(max * 10)) / 10;
				decFormatter.setMaximum(max);
			}
		}

		// Bounds are set before the base call, so the editor returned here already uses them.
		return super.prepareEditor(editor, row, col);

	}

}
