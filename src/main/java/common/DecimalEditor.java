/*
 * Table cell editor for a float kept between a minimum and a maximum, edited in a formatted text
 * field whose NumberFormatter holds the bounds. Text is committed only when the formatter accepts
 * it. Enter (through the "check" action) and stopCellEditing both go through userSaysRevert when
 * the text is out of range or unparsable, and the user either keeps editing or gets the last valid
 * value back. getCellEditorValue always hands the table a Float when the field holds a number.
 */
package common;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

// Cell editor of a level in dB (one decimal) between min and max;
// InterfaceJTable narrows the range per channel through ftf's formatter.
public class DecimalEditor extends DefaultCellEditor {
	/**
	 * The editor's own component; the Enter action, stopCellEditing and userSaysRevert all act on
	 * it.
	 */
	JFormattedTextField ftf;
	/**
	 * Holds the bounds that make isEditValid fail; userSaysRevert also quotes them in its message.
	 */
	NumberFormatter decFormatter;

	public DecimalEditor(float min, float max) {
		super(new JFormattedTextField());
		ftf = (JFormattedTextField) getComponent();

		// Locale.US keeps '.' as the decimal separator whatever the default locale is; "#0.0"
		// shows 3 as "3.0".
		DecimalFormat decimalFormat = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
		decFormatter = new NumberFormatter(decimalFormat);
		// Parsed text becomes a Float rather than the Long or Double that DecimalFormat would
		// give.
		decFormatter.setValueClass(Float.class);
		// With min -10 and max 10, typing "12.5" makes isEditValid false, so the value is not
		// committed.
		decFormatter.setMinimum(min);
		decFormatter.setMaximum(max);

		ftf.setFormatterFactory(new DefaultFormatterFactory(decFormatter));
		// Starts at min so the field never holds a null value before the first edit.
		ftf.setValue(min);
		ftf.setHorizontalAlignment(JFormattedTextField.TRAILING);
		// PERSIST keeps invalid text when focus leaves, so stopCellEditing, not focus loss,
		// decides what happens to it.
		ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);

		// Enter commits only a valid value
		ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		ftf.getActionMap().put("check", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (!ftf.isEditValid()) {
					if (userSaysRevert()) {
						// postActionEvent reaches DefaultCellEditor's listener on the field, which
						// ends the edit; choosing "Edit" keeps the field open.
						ftf.postActionEvent();
					}
				} else {
					try {
						// isEditValid was already true, so the ignored ParseException is not
						// expected here.
						ftf.commitEdit();
						ftf.postActionEvent();
					} catch (ParseException exc) {
					}
				}
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JFormattedTextField f = (JFormattedTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Loads the cell's current value so each edit starts from that cell and not from the last
		// edited one.
		f.setValue(value);
		return f;
	}

	public Object getCellEditorValue() {
		Object o = ftf.getValue();
		if (o instanceof Number) {
			// Any Number held by the field is turned into a Float; a non-number, such as null, is
			// returned unchanged.
			return Float.valueOf(((Number) o).floatValue());
		}
		return o;
	}

	public boolean stopCellEditing() {
		if (ftf.isEditValid()) {
			try {
				ftf.commitEdit();
			} catch (ParseException exc) {
			}
		} else {
			if (!userSaysRevert()) {
				// Returning false keeps the editor open with the invalid text still in it.
				return false;
			}
		}
		return super.stopCellEditing();
	}

	// tells the allowed range; returns true if the old value is taken back
	boolean userSaysRevert() {
		Toolkit.getDefaultToolkit().beep();
		ftf.selectAll();
		// Index 0 is "Edit" and 1 is "Revert"; "Revert" is the button selected by default.
		Object[] options = {"Edit", "Revert"};
		int answer = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(ftf),
				"The value must be between " + decFormatter.getMinimum() + " and " + decFormatter.getMaximum() + ".\n"
				+ "You can either continue editing or revert to the last valid value.",
				"Invalid Text Entered", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]);
		// Closing the dialog gives CLOSED_OPTION (-1), which is treated like "Edit".
		if (answer == 1) {
			// Setting the last committed value again replaces the invalid text with that value's
			// text.
			ftf.setValue(ftf.getValue());
			return true;
		}
		return false;
	}
}
