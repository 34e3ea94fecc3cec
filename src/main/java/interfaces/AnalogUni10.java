/*
 * Shows and edits the settings of a ten-channel voice interface board in one rack slot, and
 * converts them to and from that slot's 128-byte area of Mux.cfgMem. Each channel's choices live
 * in int arrays indexed by row, kept in step with the table by ComboBoxRender. applyFunction
 * encodes these arrays and the level columns into tagged blocks at cfgBase, and reloadFunction
 * scans those blocks back, optionally querying the board over a LocalSession. crossStrm and
 * crossTS link channels to Mux.crossTable, which connectIF, clearConnections and
 * showConnectionOnTable keep consistent. The Discover button runs a chain: reset and encode,
 * download, upload, reload, apply default levels, then send.
 */
package interfaces;

import common.AlarmRender;
import common.Analog_Uni_interface;
import common.AnyBoard;
import common.Board4M;
import common.BoardControl;
import common.CommonDeviceCommands;
import common.CommunicationError;
import common.DecimalEditor;
import common.Download;
import common.ExceptionMessage;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.LocalSession;
import common.Mux;
import common.ProgressBar;
import common.Rack;
import common.Upload;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

/**
 * Panel for one slot; slotNum and cfgBase come from Board4M and must be set before the config
 * methods run, since every cfgMem offset here is relative to them.
 */
public class AnalogUni10 extends Board4M {
	public static final String boardName = "Voice I/F";
	public static final int boardId = 0x4A;
	public static final int version = 0;

	/**
	 * Fixed channel count; it sizes every per-channel array and both table models.
	 */
	private int chNum = 10;
	/**
	 * Column indexes matching the column names in AnalogUni10Model; start is the running write
	 * offset that applyFunction advances block by block.
	 */
	private int colType = 1, colM = 5, colTXab = 6, colE = 7, colEpos = 8, colADf = 9, colDAf = 10, start;
	/**
	 * Stream number per channel, 1-based with 0 meaning not connected; crossTS holds the matching
	 * time slot. Both are written by setFromCross and reloadFunction and reset by clearSelected
	 * and clearConnections.
	 */
	private int[] crossStrm = new int[chNum];
	private int[] crossTS = new int[chNum];
	/**
	 * Index into Analog_Uni_interface.typeStr; it also selects the TxLow and RxLow offsets used to
	 * encode and decode the level columns.
	 */
	private int[] type = new int[chNum];
	private JComboBox<String> channelType = new JComboBox<>(Analog_Uni_interface.typeStr);
	private String[] MStr = { "0", "1" };
	/**
	 * Selected combo index per channel; like E, TXab, Epos and the filter arrays, it is filled in
	 * by ComboBoxRender when a cell is painted.
	 */
	private int[] M = new int[chNum];
	private JComboBox<String> channelM = new JComboBox<>(MStr);
	private String[] EStr = { "0", "1" };
	private int[] E = new int[chNum];
	private JComboBox<String> channelE = new JComboBox<>(EStr);
	private String[] TXabStr = { "M,1", "M,0", "1,M", "0,M" };
	private int[] TXab = new int[chNum];
	private JComboBox<String> channelTXab = new JComboBox<>(TXabStr);
	private String[] EposStr = { "a>E", "b>E" };
	private int[] Epos = new int[chNum];
	private JComboBox<String> channelEpos = new JComboBox<>(EposStr);
	/**
	 * Four choices shared by both filter columns; the chosen index (0..3) fits in two bits of the
	 * type byte.
	 */
	private String[] filterStr = { "0", "64", "128", "192" };
	private int[] ADfilter = new int[chNum];
	private JComboBox<String> chanADfilter = new JComboBox<>(filterStr);
	private int[] DAfilter = new int[chNum];
	private JComboBox<String> chanDAfilter = new JComboBox<>(filterStr);
	/**
	 * Per-channel gain adjustments read from the board in reloadFunction and handed out through
	 * the model's getters.
	 */
	private float[] TXadjust = new float[chNum], RXadjust = new float[chNum];

	private JCheckBox codecLoop;
	/**
	 * Recomputed in reloadFunction; when true every cell except the channel number is editable and
	 * all types are offered.
	 */
	private boolean admin = false;
	/**
	 * Number of leading channels stored in the config; trailing channels of type 0 are dropped by
	 * applyFunction, and rows at or past this count are locked for non-admin users.
	 */
	private int chNum_r = chNum;
	private JButton boardCtrl;
	private JSeparator boardCtrlsep;
	private JButton discover;
	private JSeparator discoversep;
	/**
	 * Table model holding the visible cells; the combo columns start as empty strings so the
	 * renderer falls back to the array values.
	 */
	class AnalogUni10Model extends InterfaceTableModel implements Analog_Uni_interface {
		AnalogUni10 parent;

		AnalogUni10Model(AnalogUni10 _parent) {
			parent = _parent;
			columnNames = new String[] { "Ch", "Type", "Description", "TxLev", "RxLev", "M", "TXab", "E", "Epos", "AD_F", "DA_F" };
			data = new Object[chNum][11];
			for (int i = 0; i < chNum; i++) {
				data[i][0] = i + 1;
				data[i][1] = "";
				data[i][2] = "";
				data[i][3] = new Float(0);
				data[i][4] = new Float(0);
				data[i][5] = "";
				data[i][6] = "";
				data[i][7] = "";
				data[i][8] = "";
				data[i][9] = "";
				data[i][10] = "";
			}
			// Saved descriptions are reused only when the slot was last recorded with this board
			// id; indexes of 10 or more are ignored.
			if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId) {
				for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
					int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
					if (j < chNum)
						data[j][colDescription] = Mux.descriptions.getName(parent.slotNum - 1, i);
				}
			}
		}

		@Override
		public boolean isReturnToolTip(int col) {
			if (col == colDescription) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Checks run in order: the channel number column is always locked, admin unlocks
		 * everything else, then rows past chNum_r and the type restriction apply.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == colChan)
				return false;
			if (admin)
				return true;
			if (chNum_r <= row)
				return false;
			// without admin rights only the types 8 and 9 may be swapped
			if (col == colType && !(type[row] == 8 | type[row] == 9))
				return false;
			return true;
		}

		@Override
		public int[] getType() {
			return type;
		}

		@Override
		public AnyBoard getParrent() {
			return parent;
		}

		@Override
		public float[] getTxAdjust() {
			return TXadjust;
		}

		@Override
		public float[] getRxAdjust() {
			return RXadjust;
		}

	}

	/**
	 * Renderer that paints a combo box and also writes the shown index back into the array it was
	 * given, so a painted table keeps the arrays current.
	 */
	class ComboBoxRender extends JComboBox implements TableCellRenderer {
		int[] items;

		public ComboBoxRender(JComboBox comboBox, int[] _items) {
			int i;

			for (i = 0; i < comboBox.getItemCount(); i++)
				addItem(comboBox.getItemAt(i));
			items = _items;
		}

		@Override
		public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// An empty cell shows the array's stored index; a cell holding an item string selects
			// that item and its index is stored. Example: choosing "b>E" in row 2 of the Epos
			// column leaves "b>E" in the cell, and the next paint sets Epos[2] to 1.
			if (value.toString().length() < 1)
				setSelectedIndex(items[row]);
			else
				setSelectedItem(value);
			items[row] = getSelectedIndex();
			// Greys out type cells that a non-admin user cannot change, mirroring the rule in
			// isCellEditable.
			if (!admin && column == colType && !(items[row] == 8 | items[row] == 9))
				setForeground(Color.DARK_GRAY);
			else
				setForeground(Color.BLACK);
			return this;
		}

	}

	/**
	 * Type editor whose choice list is rebuilt each time editing starts, so it reflects the
	 * current admin flag and the row's type.
	 */
	public class CustomComboBoxEditor extends DefaultCellEditor {
		/**
		 * Field initializers run after the super constructor, so getComponent already returns the
		 * combo box passed to super.
		 */
		private DefaultComboBoxModel model = (DefaultComboBoxModel) ((JComboBox) getComponent()).getModel();

		public CustomComboBoxEditor() {
			super(new JComboBox());
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			model.removeAllElements();
			int i;
			if (admin) {
				for (i = 0; i < channelType.getItemCount(); i++) {
					model.addElement(channelType.getItemAt(i));
				}
			} else {
				// A non-admin user may switch a type 8 or 9 channel between those two types; any
				// other type is offered only as itself.
				if (type[row] == 8 | type[row] == 9) {
					model.addElement(channelType.getItemAt(8));
					model.addElement(channelType.getItemAt(9));
				} else
					model.addElement(channelType.getItemAt(type[row]));
			}
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}

	/**
	 * Label renderer that shades a row light grey while its channel has a cross connection, and
	 * optionally right-aligns and formats numbers.
	 */
	class UniBoardRender extends JLabel implements TableCellRenderer {
		Border unselectedBorder = null;
		Border selectedBorder = null;
		DecimalFormat decimalFormat;
		boolean dec;
		int[] crossStrm;
		int colStrm;

		public UniBoardRender(int[] _crossStrm, boolean right, boolean _dec) {
			crossStrm = _crossStrm;
			dec = _dec;
			if (right)
				setHorizontalAlignment(SwingConstants.RIGHT);
			setOpaque(true);
			if (dec) {
				DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
				// US symbols make the decimal separator a point whatever the default locale; for
				// example -7 is shown as "-7.0".
				decimalFormat = new DecimalFormat("#0.0", dfs);
			}
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (crossStrm[row] != 0)
				setBackground(Color.lightGray);
			else
				setBackground(Color.white);
			if (dec)
				setText((value == null) ? "" : decimalFormat.format(value));
			else
				setText(value.toString());
			if (isSelected) {
				// Borders are created on first use from the table's colours and then reused.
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

	/**
	 * Sets the inherited column indexes before the model is built, because the model and renderers
	 * read them.
	 */
	public AnalogUni10() {
		colChan = 0;
		colDescription = 2;
		colTxLev = 3;
		colRxLev = 4;
		table.setModel(new AnalogUni10Model(this));
		codecLoop = new JCheckBox("Codec Loops");
		// The codec loop box is added only when Mux.ignorePass is set; applyFunction also requires
		// that flag before storing it.
		if (Mux.ignorePass)
			southButtonPane.add(codecLoop);
		streamsToAttachBoard();

		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);
		table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
		table.getColumnModel().getColumn(colType).setPreferredWidth(70);
		table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
		table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
		table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);
		table.getColumnModel().getColumn(colM).setPreferredWidth(30);
		table.getColumnModel().getColumn(colE).setPreferredWidth(30);
		table.getColumnModel().getColumn(colTXab).setPreferredWidth(45);
		table.getColumnModel().getColumn(colEpos).setPreferredWidth(45);
		table.getColumnModel().getColumn(colADf).setPreferredWidth(45);
		table.getColumnModel().getColumn(colDAf).setPreferredWidth(45);
		// Level editors limit Tx to -18.1..7.4 and Rx to -24.0..1.5.
		table.getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor(-18.1f, 7.4f));
		table.getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor(-24.f, 1.5f));

		table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
		table.getColumnModel().getColumn(colDescription).setCellRenderer(new UniBoardRender(crossStrm, false, false));
		table.getColumnModel().getColumn(colTxLev).setCellRenderer(new UniBoardRender(crossStrm, true, true));
		table.getColumnModel().getColumn(colRxLev).setCellRenderer(new UniBoardRender(crossStrm, true, true));

		table.getColumnModel().getColumn(colType).setCellEditor(new CustomComboBoxEditor());
		table.getColumnModel().getColumn(colType).setCellRenderer(new ComboBoxRender(channelType, type));
		table.getColumnModel().getColumn(colM).setCellEditor(new DefaultCellEditor(channelM));
		table.getColumnModel().getColumn(colM).setCellRenderer(new ComboBoxRender(channelM, M));
		table.getColumnModel().getColumn(colE).setCellEditor(new DefaultCellEditor(channelE));
		table.getColumnModel().getColumn(colE).setCellRenderer(new ComboBoxRender(channelE, E));
		table.getColumnModel().getColumn(colTXab).setCellEditor(new DefaultCellEditor(channelTXab));
		table.getColumnModel().getColumn(colTXab).setCellRenderer(new ComboBoxRender(channelTXab, TXab));
		table.getColumnModel().getColumn(colEpos).setCellEditor(new DefaultCellEditor(channelEpos));
		table.getColumnModel().getColumn(colEpos).setCellRenderer(new ComboBoxRender(channelEpos, Epos));
		table.getColumnModel().getColumn(colADf).setCellEditor(new DefaultCellEditor(chanADfilter));
		table.getColumnModel().getColumn(colADf).setCellRenderer(new ComboBoxRender(chanADfilter, ADfilter));
		table.getColumnModel().getColumn(colDAf).setCellEditor(new DefaultCellEditor(chanDAfilter));
		table.getColumnModel().getColumn(colDAf).setCellRenderer(new ComboBoxRender(chanDAfilter, DAfilter));

		selectStreams.addActionListener(new UniBoard_selectStreams_actionAdapter(this));
		setMouseListener();

		setSelection();
		// Any cell update sets needTrack.
		table.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE) {
					needTrack = true;
				}
			}
		});
		boardCtrl = new JButton("Board Ctrl");
		southButtonPane.add(boardCtrlsep = new JSeparator(SwingConstants.VERTICAL));
		southButtonPane.add(boardCtrl);
		boardCtrl.addActionListener(new BoardCtrl_actionAdapter());
		boardCtrl.setVisible(false);
		boardCtrlsep.setVisible(false);
		discover = new JButton("Discover");
		discover.setBackground(Color.GREEN);
		southButtonPane.add(discoversep = new JSeparator(SwingConstants.VERTICAL));
		southButtonPane.add(discover);
		// Discover first resets and encodes the settings, then downloads, and ends in
		// Receive_actionAdapter.
		discover.addActionListener(new Send_actionAdapter(new Receive_actionAdapter()));
		discover.setVisible(Mux.allowSendingCrossVar);
		discoversep.setVisible(Mux.allowSendingCrossVar);

		setLayout(new BorderLayout());
		northButtonPane.add(selectStreams);
		add(northButtonPane, BorderLayout.NORTH);
		add(tableContainer, BorderLayout.CENTER);
		add(southButtonPane, BorderLayout.SOUTH);
		setComponentsListener(getComponents());
		sendButton.setVisible(Mux.ignorePass);
	}

	/**
	 * The stream selector is disabled while any channel is connected, or when old board handling
	 * or ver1 or ver2 is active.
	 */
	void enableStreamSelection() {
		boolean f = false;
		for (int k = 0; k < chNum; k++)
			if (!(crossStrm[k] == 0)) {
				f = true;
				break;
			}
		selectStreams.setEnabled(!f && !Mux.oldBoardsAction && !ver2 && !ver1);
	}

	/**
	 * Works only while the table has focus; clears both cross-table selections and, if the channel
	 * column is selected and its first selected row is connected, shows that connection.
	 */
	public void showConnectionOnTable(int colChan) {
		if (table.isFocusOwner()) { // for local list cross
			Rack.slotWhereMadeSelection = slotNum;
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);
			if (selectedCol == colChan) {
				int stm = crossStrm[selectedMinRow];
				if (stm != 0) {
					int ts = crossTS[selectedMinRow];
					// Odd streams map to cross table 0 and even ones to table 1; for example
					// stream 5 gives (5 % 2) ^ 1 = 0 and stream 6 gives 1.
					int tabl = (stm % 2) ^ 1;
					Mux.crossTable.displayStream(tabl, stm - 1);
					Mux.crossTable.showConnectionFromIF(tabl, ts);
				}
			}
		}
	}

	@Override
	public void setFromCross(int ch, int stm, int ts) {
		crossStrm[ch] = stm;
		crossTS[ch] = ts;
		enableStreamSelection();
	}

	/**
	 * Returns -1 unless the channel column is selected, otherwise the number of selected rows
	 * minus one; rows 2..4 give 2.
	 */
	@Override
	public int getSelectedRange() {
		if (selectedCol != colChan)
			return -1;
		return selectedMaxRow - selectedMinRow;
	}

	@Override
	public void clearSelected() {
		// Frees the cross-table slot of each selected, connected channel; only stored streams of 2
		// or more are released, and descriptions are refreshed once after the loop.
		for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
			int stm = crossStrm[i] - 1;
			int ts = crossTS[i];
			if (stm > 0) {
				Mux.crossTable.clearIFdescription(stm, ts);
				Mux.crossTable.slots[stm][ts] = 0;
				Mux.crossTable.chans[stm][ts] = 0;
				crossStrm[i] = 0;
				crossTS[i] = 0;
			}
		}
		Mux.crossTable.updateIFDescriptions();
		enableStreamSelection();
	}

	@Override
	public String getFrameName() {
		// A nonzero byte at 2081 + (slot - 1) * 128 is shown as a version; for slot 3 that is
		// index 2337.
		String st = (Mux.cfgMem[2081 + (slotNum - 1) * 128] == 0x00) ? boardName : (boardName + " (ver. " + Integer.toString(Mux.cfgMem[2081 + (slotNum - 1)
				* 128]) + ") in ");
		return st;
	}

	@Override
	public String toString() {
		return boardName;
	}

	@Override
	public String getBoardName() {
		return boardName;
	}

	@Override
	public String getIFDescription(int ch) {
		// Builds type, slot and either the description or the channel number; a description that
		// is empty or starts with a backtick gives, for example, "typeStr[t]-S3-Ch4" for row 3.
		String st = Analog_Uni_interface.typeStr[type[ch]] + "-S" + Integer.toString(slotNum);
		String str = table.getValueAt(ch, colDescription).toString();
		if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))
			st += "-" + str;
		else
			st += "-Ch" + Integer.toString(ch + 1);
		return st;
	}

	@Override
	public void changeSelection(int row) {
		table.changeSelection(row, 0, false, false);
	}

	@Override
	public void clearConnections() {
		for (int i = 0; i < table.getRowCount(); i++) {
			int stm = crossStrm[i] - 1;
			int ts = crossTS[i];
			if (stm > 0) {
				Mux.crossTable.clearIFdescription(stm, ts);
				Mux.crossTable.slots[stm][ts] = 0;
				Mux.crossTable.chans[stm][ts] = 0;
				crossStrm[i] = 0;
				crossTS[i] = 0;
			}
		}
		Mux.crossTable.updateIFDescriptions();
		enableStreamSelection();
	}

	@Override
	public int getIfBoardChannel(int i) {
		// Maps an offset within the selection to a board row, so offset 0 is the first selected
		// row.
		return i + selectedMinRow;
	}

	@Override
	public void showConnection() {
		showConnectionOnTable(colChan);
	}

	/**
	 * Opens a local session when no station is called, otherwise a remote one over HDLC link
	 * txrxHDLC - 1. The do-while makes up to four attempts; after four failures tries ends at -1
	 * and null is returned.
	 */
	private LocalSession initSession() {
		LocalSession lcl = new LocalSession();
		CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
		int tries = 3;
		do {
			if (Mux.calledStationNum == 0) {
				try {
					cmd.startLocalCommandSequence(true);
					ExceptionMessage.clearmsg();
					break;
				} catch (CommunicationError ex) {
					ExceptionMessage.msg(ex.toString());
				}
			} else {
				try {
					cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
					ExceptionMessage.clearmsg();
					break;
				} catch (CommunicationError ex) {
					ExceptionMessage.msg(ex.toString());
				}
			}
		} while (tries-- != 0);
		if (tries < 0)
			lcl = null;
		return lcl;
	}

	@Override
	public synchronized void applyFunction(final int fromSlot, final boolean fromButton) {
		// The byte at cfgBase + 32 equal to 0x7F counts as a match as well;
		// After_Receive_actionAdapter replaces it with boardId.
		boolean boardMatchUni = boardMatch | Mux.cfgMem[cfgBase + 32] == 0x7F;
		// Only a press of this slot's own button, with the board matching and the config uploaded,
		// sends this command to the board; a success sets tries to 0 so the do-while ends, and the
		// answer is not used.
		if (fromButton & boardMatchUni & Mux.uploaded & fromSlot == slotNum) {
			int tries;
			short[] ans;
			System.out.println();
			LocalSession lcl = initSession();
			if (lcl != null) {
				tries = 3;
				do {
					try {
						ans = lcl.higherLayer((short) 8, new short[] { (short) slotNum, 10, 0x6C, 1 });
						ExceptionMessage.clearmsg();
						tries = 0;
					} catch (CommunicationError ex2) {
						ExceptionMessage.msg(ex2.toString());
					}
				} while (tries-- != 0);
			}
		}
		// Header layout: byte 0 board id, 1 required version, 2 zero, 34 channel count, 35..39
		// five option bytes, then tagged blocks from byte 40.
		clearMuxCfg(fromSlot);
		Mux.cfgMem[cfgBase] = boardId;
		Mux.cfgMem[cfgBase + 2] = 0;
		chNum_r = chNum;
		// Counts back over trailing type 0 channels; types 3,0,5 followed by seven zeros give
		// chNum_r = 3.
		for (int i = chNum - 1; i >= 0; i--) {
			if (type[i] > 0)
				break;
			chNum_r--;
		}
		sendButton.setVisible(true);
		discover.setVisible(false);
		discoversep.setVisible(false);
		Mux.putBytesInCfg(new byte[] { (byte) chNum_r }, 34 + cfgBase);
		int cfg = codecLoop.isSelected() && Mux.ignorePass ? 1 : 0;
		// Option bytes: the codec loop flag goes to cfgBase + 36 and the stream selection index to
		// cfgBase + 38; reloadFunction reads the latter back.
		byte[] bs = new byte[] { 0, (byte) cfg, 0, (byte) selectStreams.getSelectedIndex(),
				(byte) 0 };
		Mux.putBytesInCfg(bs, 35 + cfgBase);
		Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();
		byte byChanArr[] = new byte[chNum_r];
		for (int i = 0; i < chNum_r; i++) {
			// M and TXab share bits 1..4, and M=0 with TXab=0 leaves 0; E and Epos are then ORed
			// into bits 5..7. Example: M=1, TXab=2, E=1, Epos=1 gives 0x0A | 0x60 = 0x6A. The
			// cases match the switches in reloadFunction.
			if ((M[i] == 1) & (TXab[i] == 0))
				byChanArr[i] = (byte) 0x10;
			else if ((M[i] == 0) & (TXab[i] == 1))
				byChanArr[i] = (byte) 0x08;
			else if ((M[i] == 1) & (TXab[i] == 1))
				byChanArr[i] = (byte) 0x18;
			else if ((M[i] == 0) & (TXab[i] == 2))
				byChanArr[i] = (byte) 0x02;
			else if ((M[i] == 1) & (TXab[i] == 2))
				byChanArr[i] = (byte) 0x0A;
			else if ((M[i] == 0) & (TXab[i] == 3))
				byChanArr[i] = (byte) 0x12;
			else if ((M[i] == 1) & (TXab[i] == 3))
				byChanArr[i] = (byte) 0x1A;
			if ((E[i] == 1) & (Epos[i] == 0))
				byChanArr[i] |= 0x80;
			else if ((E[i] == 0) & (Epos[i] == 1))
				byChanArr[i] |= 0x20;
			else if ((E[i] == 1) & (Epos[i] == 1))
				byChanArr[i] |= 0x60;
		}
		byte[] rx = new byte[chNum_r];
		byte[] tx = new byte[chNum_r];
		start = 40 + cfgBase;
		for (int i = 0; i < chNum_r; i++) {
			Double dr = Double.valueOf(table.getValueAt(i, colRxLev).toString());
			Double dt = Double.valueOf(table.getValueAt(i, colTxLev).toString());
			// A level is stored as tenths above the type's low limit, rounded by adding 0.5 before
			// truncation. If RxLow is -24.0 and the level is -7.0, (17.0 / 0.1) + 0.5 = 170.5
			// becomes 170.
			dt = (dt - Analog_Uni_interface.TxLow[type[i]]) / 0.1 + 0.5;
			dr = (dr - Analog_Uni_interface.RxLow[type[i]]) / 0.1 + 0.5;
			rx[i] = dr.byteValue();
			tx[i] = dt.byteValue();
			// Type 0 channels store a zero Rx byte.
			rx[i] = type[i] != 0 ? rx[i] : (byte) 0;
		}
		start = 40 + cfgBase;
		byte[] b = new byte[chNum_r];
		for (int i = 0; i < chNum_r; i++)
			b[i] = (byte) ((type[i] | (ADfilter[i] << 4) | (DAfilter[i] << 6)) & 0xFF);
		// Each block is 0xFD, a tag and chNum_r bytes; the type block is written first and only
		// when chNum_r > 0, because reloadFunction needs types to decode levels.
		if (chNum_r > 0) {
			Mux.putBytesInCfg(new byte[] { (byte) 0xFD, 0x60 }, start);
			Mux.putBytesInCfg(b, start + 2);
			start += 2 + chNum_r;
		}
		Mux.putBytesInCfg(new byte[] { (byte) 0xFD, 34 }, start);
		Mux.putBytesInCfg(rx, start + 2);
		start += 2 + chNum_r;
		Mux.putBytesInCfg(new byte[] { (byte) 0xFD, 42 }, start);
		Mux.putBytesInCfg(tx, start + 2);
		start += 2 + chNum_r;
		for (int i = 0; i < chNum_r; i++) {
			int s = crossStrm[i];
			int t = crossTS[i];
			// A connected channel sets bit 7, puts ts - 1 in bits 1..5 and the inverted low bit of
			// its stream in bit 0. Stream 6, slot 3 gives (2 << 1) | 1 | 0x80 = 0x85. The same
			// bytes are written under tags 74 and 82.
			if (t != 0)
				b[i] = (byte) (((t - 1) << 1) | ((s ^ 1) & 1) | 0x80);
			else
				b[i] = 0x00;
		}
		Mux.putBytesInCfg(new byte[] { (byte) 0xFD, 74 }, start);
		Mux.putBytesInCfg(b, start + 2);
		start += 2 + chNum_r;
		Mux.putBytesInCfg(new byte[] { (byte) 0xFD, 82 }, start);
		Mux.putBytesInCfg(b, start + 2);
		start += 2 + chNum_r;
		Mux.putBytesInCfg(new byte[] { (byte) 0xFD, 64 }, start);
		Mux.putBytesInCfg(byChanArr, start + 2);

		start += 2 + chNum_r;

	}

	@Override
	public boolean reloadFunction() {
		int i;
		boolean boardMatchUni = boardMatch | Mux.cfgMem[cfgBase + 32] == 0x7F;
		int sum = 0;
		// Admin when the password equals the 16-bit value with its low byte at 4020 and its high
		// byte at 4021, or when ignorePass is set.
		admin = Mux.password == (Mux.B2I(Mux.cfgMem[4020]) + 256 * Mux.B2I(Mux.cfgMem[4021])) || Mux.ignorePass;
		byte[] b = Mux.getBytesFromCfg(34 + cfgBase, 1);
		chNum_r = Mux.B2I(b[0]);
		sendButton.setVisible(true);
		if (Mux.cfgMem[cfgBase + 32] != 0x7F)
			sendButton.setVisible(true);
		else
			sendButton.setBackground(Color.GREEN);// for discovering
		discover.setVisible(false);
		discoversep.setVisible(false);


		b = Mux.getBytesFromCfg(35 + cfgBase, 5);
		// The stream selection byte goes through oldBoardActions before use; block 74 decodes
		// streams from this adjusted value.
		b[3] = (byte) oldBoardActions(b[3]);
		selectStreams.setSelectedIndex(Mux.B2I(b[3]));

		// Reads Tx (command 100) and Rx (command 104) adjustments for each stored channel; word 9
		// is taken as a signed byte, so 250 becomes -6. If every attempt for a channel fails, the
		// reload returns false.
		if (boardMatchUni & Mux.uploaded & chNum_r != 0) {
			int tries = 3;
			short[] ans;
			LocalSession lcl = initSession();
			if (lcl == null)
				return false;
			for (i = 0; i < chNum_r; ++i) {
				tries = 3;
				do {
					try {
						ans = lcl.higherLayer((short) 8, new short[] { (short) slotNum, 10, 100, (short) i });
						TXadjust[i] = ans[9] > 127 ? ans[9] - 256 : ans[9];
						ans = lcl.higherLayer((short) 8, new short[] { (short) slotNum, 10, 104, (short) i });
						RXadjust[i] = ans[9] > 127 ? ans[9] - 256 : ans[9];
						ExceptionMessage.clearmsg();
						break;
					} catch (CommunicationError ex2) {
						ExceptionMessage.msg(ex2.toString());
					}
				} while (tries-- != 0);
				if (tries < 0)
					return false;
			}
		}
		// Walks the tagged blocks up to the end of the slot's 128 bytes. A 0xFD block skips tag
		// and payload (chNum_r + 2 bytes with the loop increment), 0xFE skips three bytes, and any
		// other byte ends the scan. This relies on every block holding chNum_r bytes, as
		// applyFunction writes them.
		for (i = cfgBase + 40; i < cfgBase + 128; i++) {
			if (Mux.cfgMem[i] == (byte) 0xFD) {
				if (Mux.cfgMem[i + 1] == 0x60) {
					for (int j = 0; j < chNum_r; j++) {
						// The type sum is kept to detect an all-zero type block, which triggers
						// the board query below.
						type[j] = (Mux.B2I(Mux.cfgMem[i + 2 + j]) & 15);
						sum += type[j];
						ADfilter[j] = (Mux.B2I(Mux.cfgMem[i + 2 + j]) >> 4) & 3;
						DAfilter[j] = (Mux.B2I(Mux.cfgMem[i + 2 + j]) >> 6) & 3;
					}
				}
				if (Mux.cfgMem[i + 1] == 34) {
					for (int j = 0; j < chNum_r; j++) {
						// Reverses the encoding: a stored 170 with RxLow -24.0 gives 17.00001 -
						// 24.0, about -7.0; the small offset keeps the value just above the exact
						// tenth.
						float fr = 0.00001f + new Float(Mux.B2I(Mux.cfgMem[i + 2 + j])) / 10;
						table.setValueAt(Analog_Uni_interface.RxLow[type[j]] + fr, j, colRxLev);
					}
				}
				if (Mux.cfgMem[i + 1] == 42) {
					for (int j = 0; j < chNum_r; j++) {
						float ft = 0.00001f + new Float(Mux.B2I(Mux.cfgMem[i + 2 + j])) / 10;
						table.setValueAt(Analog_Uni_interface.TxLow[type[j]] + ft, j, colTxLev);
					}
				}

				if (Mux.cfgMem[i + 1] == 74) {
					int pr = Mux.B2I(b[3]);
					for (int j = 0; j < chNum_r; j++) {
						int ts, strm;
						if ((Mux.cfgMem[i + 2 + j] & 0x80) == 0) {
							ts = 0x00;
							strm = 0x00;
						} else {
							// Decodes the byte written by applyFunction: 0x85 with selection 0
							// gives slot ((0x85 >> 1) & 0x1F) + 1 = 3 and stream 1 + 0 * 2 + 5 =
							// 6. The selection index picks the stream pair 5/6, 7/8 and so on.
							ts = ((Mux.cfgMem[i + 2 + j] >> 1) & 0x1F) + 1;
							strm = (Mux.cfgMem[i + 2 + j] & 1) + pr * 2 + 5;
						}
						crossStrm[j] = strm;
						crossTS[j] = ts;
					}
				}
				if (Mux.cfgMem[i + 1] == 64) {
					for (int j = 0; j < chNum_r; j++) {
						byte c = Mux.cfgMem[i + 2 + j];
						// Patterns not produced by applyFunction fall to the default, which resets
						// both values to 0.
						switch (c & (byte) 0x1E) {
						case 0:
							M[j] = 0;
							this.TXab[j] = 0;
							break;
						case (byte) 0x02:
							M[j] = 0;
							this.TXab[j] = 2;
							break;
						case (byte) 0x08:
							M[j] = 0;
							this.TXab[j] = 1;
							break;
						case (byte) 0x0A:
							M[j] = 1;
							this.TXab[j] = 2;
							break;
						case (byte) 0x010:
							M[j] = 1;
							this.TXab[j] = 0;
							break;
						case (byte) 0x12:
							M[j] = 0;
							this.TXab[j] = 3;
							break;
						case (byte) 0x18:
							M[j] = 1;
							this.TXab[j] = 1;
							break;
						case (byte) 0x1A:
							M[j] = 1;
							this.TXab[j] = 3;
							break;
						default:
							M[j] = 0;
							this.TXab[j] = 0;
						}
						switch (c & 0xE0) {
						case 0:
							E[j] = 0;
							Epos[j] = 0;
							break;
						case 0x20:
							E[j] = 0;
							Epos[j] = 1;
							break;
						case 0x60:
							E[j] = 1;
							Epos[j] = 1;
							break;
						case 0x80:
							E[j] = 1;
							Epos[j] = 0;
							break;
						default:
							E[j] = 0;
							Epos[j] = 0;
						}
					}
				}
				i = i + chNum_r + 1;
			} else if (Mux.cfgMem[i] == (byte) 0xFE)
				i += 2;
			else
				break;
		}
		// When every stored type is 0, each of the ten channels' types is read from the board
		// (command 92), and any answer above 15 becomes type 0.
		if (boardMatchUni & Mux.uploaded & sum == 0) {// Type=0
			int tries = 3;
			short[] ans;
			LocalSession lcl = initSession();
			if (lcl == null)
				return false;
			for (i = 0; i < chNum; ++i) {
				tries = 3;
				do {
					try {
						ans = lcl.higherLayer((short) 8, new short[] { (short) slotNum, 10, 92, (short) i });
						ExceptionMessage.clearmsg();
						type[i] = ans[9] > 15 ? 0 : ans[9];
						break;
					} catch (CommunicationError ex2) {
						ExceptionMessage.msg(ex2.toString());
					}
				} while (tries-- != 0);
				if (tries < 0)
					return false;
			}
		}

		table.repaint();
		// Re-registers the decoded connections in the cross table, and then re-checks whether the
		// stream selector may be enabled.
		connectIF(0);
		enableStreamSelection();
		boardCtrl.setVisible(Mux.ignorePass);
		boardCtrlsep.setVisible(Mux.ignorePass);
		return true;
	}

	@Override
	public void addDescriptions() {
		Mux.descriptions.boardId[slotNum - 1] = getBoardId();
		for (int i = 0; i < chNum; i++) {
			String st = table.getValueAt(i, colDescription).toString().trim();
			if (st.length() > 0)
				Mux.descriptions.add(slotNum - 1, i, st);
		}
	}

	@Override
	public void maybeShowPopup(MouseEvent e) {
		// The connect menu is offered on the channel column and the fill menu on the description
		// and level columns.
		if (e.isPopupTrigger()) {
			if (selectedCol == colChan)
				popupConnect.show(e.getComponent(), e.getX(), e.getY());
			else if (selectedCol == colDescription | selectedCol == colTxLev | selectedCol == colRxLev)
				popupFill.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public void fillSelected() {
		if (selectedCol == this.colChan)
			return;
		Object o = table.getValueAt(selectedMinRow, selectedCol);
		for (int i = selectedMinRow; i <= selectedMaxRow; i++)
			table.setValueAt(o, i, selectedCol);
	}

	@Override
	public int getBoardId() {
		return boardId;
	}

	@Override
	public IntStringClass[] getSync() {
		return null;
	}

	@Override
	public IntStringClass[] getAlarmTypes() {
		IntStringClass[] sb = new IntStringClass[1];
		// One alarm entry per board, numbered (slot - 1) * 16, so slot 2 gives 16.
		int prt = (slotNum - 1) * 16;
		sb[0] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum));
		return sb;
	}

	@Override
	public void connectIF(int i) {
		for (int j = 0; j < chNum; j++) {
			int strm = crossStrm[j];
			int ts = crossTS[j];
			if (strm != 0) {
				Mux.crossTable.slots[strm - 1][ts] = slotNum;
				Mux.crossTable.chans[strm - 1][ts] = j;
			}
		}
	}

	@Override
	public void setCasInCross() {
		boolean f = false;
		for (int k = 0; k < chNum; k++) {
			if (!(crossStrm[k] == 0) && (crossStrm[k] - 1) == (selectedStrm * 2 + 4)) {
				f = true;
				break;
			}
		}
		if (f)
			Mux.crossTable.cas[selectedStrm * 2 + 4] = true;

		f = false;
		for (int k = 0; k < chNum; k++) {
			if (!(crossStrm[k] == 0) && (crossStrm[k] - 1) == (selectedStrm * 2 + 5)) {
				f = true;
				break;
			}
		}
		if (f)
			Mux.crossTable.cas[selectedStrm * 2 + 5] = true;

		return;
	}

	@Override
	public void changeDescription(int ch, String des) {
		String str = table.getValueAt(ch, colDescription).toString();
		if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`"))
			table.setValueAt(des, ch, colDescription);
	}

	@Override
	public void trackDescriptions() {
		for (int j = 0; j < chNum; j++) {
			int strm = crossStrm[j];
			int ts = crossTS[j];
			if (strm != 0) {
				Mux.crossTable.putIFdescription(strm - 1, ts);
			}
		}
	}

	@Override
	public String[] getIFParams(int ch) {
		String[] param = new String[4];
		param[0] = "1";
		param[1] = Integer.toString(ch + 1);
		param[2] = "";
		param[3] = "";
		String str = table.getValueAt(ch, colDescription).toString();
		if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))
			param[3] = str;
		return param;
	}

	class BoardCtrl_actionAdapter implements java.awt.event.ActionListener {

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Help text for the board's console commands, shown in the BoardControl window for
			// this slot.
			String help = "<Enter>\tMenu\n" + "<Ahh><Enter>\tBalance register 1\n" + "<Bhh><Enter>\tBalance register 2\n"
					+ "<Chh><Enter>\tBalance register 3\n" + "<Dhh><Enter>\tRing Transitions in 200ms\n"
					+ "<Ehh><Enter>\tRing Duration x 200ms\n" + "<F><Enter>\tTx Gain Adjust Menu\n"
					+ "<G><Enter>\tRx Gain Adjust Menu\n" + "<Z><Enter>\tReboot board\n\n" + "Gain Adjust Menu\n"
					+ "A..J = 1..10 Chan\n" + "00..7F = 0..+127; FF..80 = -1..-128\n\n" + "hh - hex value";
			BoardControl.createAndShowGUI(slotNum, help);
		}
	}

	class Receive_actionAdapter implements java.awt.event.ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Uploads the 128-byte slot area and then runs After_Receive_actionAdapter.
			ProgressBar.go(new Upload(0, 128 / 4, 128), new After_Receive_actionAdapter());
		}
	}

	class After_Receive_actionAdapter implements java.awt.event.ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Replaces the discovery marker with this board id so the reload treats the board as
			// matching.
			if (Mux.cfgMem[cfgBase + 32] == 0x7F) {
				Mux.cfgMem[cfgBase + 32] = boardId;
				boardMatch = true;
			}
			if (!reloadFunction())
				return;
			for (int i = 0; i < chNum; i++) {
				// Defaults: types 8, 10 and 11 get Rx -7.0, all others 0.0, and Tx is 0.0; types
				// 10 and 11 also get fixed Epos and TXab values.
				if (type[i] == 8 || type[i] == 10 || type[i] == 11) {
					table.setValueAt(-7.0, i, colRxLev);
					table.setValueAt(0.0, i, colTxLev);
				} else {
					table.setValueAt(0.0, i, colRxLev);
					table.setValueAt(0.0, i, colTxLev);
				}
				if (type[i] == 10) {
					Epos[i] = 1;
					TXab[i] = 0;
				} else if (type[i] == 11) {
					Epos[i] = 0;
					TXab[i] = 2;
				}

			}
			Rack.idleColors[slotNum - 1] = Rack.idleCol;

			// Invokes the send button's action directly so the defaults are sent without a click.
			ActionListener action = new AnyBoard_sendButton_actionAdapter();
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
		}
	}

	class Send_actionAdapter implements java.awt.event.ActionListener {
		Receive_actionAdapter ra;

		Send_actionAdapter(Receive_actionAdapter _ra) {
			ra = _ra;
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Clears every per-channel choice, so applyFunction writes zero types; fromButton is
			// false, so no command is sent to the board.
			java.util.Arrays.fill(type, 0);
			java.util.Arrays.fill(M, 0);
			java.util.Arrays.fill(E, 0);
			java.util.Arrays.fill(TXab, 0);
			java.util.Arrays.fill(Epos, 0);
			java.util.Arrays.fill(ADfilter, 0);
			java.util.Arrays.fill(DAfilter, 0);
			applyFunction(0, false);
			// The receive adapter is handed to ProgressBar.go together with the download.
			ProgressBar.go(new Download(2048, 15, 128), ra);

		}
	}

	public void selectStreams_actionPerformed(ActionEvent e) {
		// Stores the chosen stream pair, updates CAS flags and descriptions, then redraws the
		// streams in the cross table.
		selectedStrm = selectStreams.getSelectedIndex();
		Rack.setCasInCross();
		Mux.crossTable.updateIFDescriptions();
		displayStrmsInCrossTable();
	}

	class UniBoard_selectStreams_actionAdapter implements java.awt.event.ActionListener {
		private AnalogUni10 adaptee;

		UniBoard_selectStreams_actionAdapter(AnalogUni10 adaptee) {
			this.adaptee = adaptee;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			adaptee.selectStreams_actionPerformed(e);
		}
	}

	class AlarmUni10Model extends InterfaceTableModel {
		AlarmUni10Model() {
			// Alarm table with a Transmit (M) and a Receive (E) column per channel; only the first
			// two columns are cleared and marked by processAlarms.
			data = new Object[chNum][3];
			columnNames = new String[] { "Transmit (M)", "Receive (E)", "Channels" };
			for (int i = 0; i < chNum; i++) {
				data[i][0] = "";
				data[i][1] = "";
				data[i][2] = i + 1;
			}
		}
	}

	@Override
	public void alarmInit() {
		alarmTable.setModel(new AlarmUni10Model());
		for (int i = 0; i < 3; i++)
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
		super.alarmInit();
	}

	@Override
	public void processAlarms() {
		int i, j;
		super.processAlarms();
		for (i = 0; i < 2; i++)
			for (j = 0; j < chNum; j++)
				alarmTable.setValueAt("", j, i);
		// Each slot has 64 alarm bytes; slot 2 starts at 64. Byte 0 bits 7..0 mark M alarms for
		// channels 1..8, and byte 1 bits 7 and 6 for channels 9 and 10.
		i = (slotNum - 1) * 64;
		for (j = 0; j < 8; j++)
			if (((Mux.alarmMem[i] >> (7 - j)) & 0x01) == 1)
				alarmTable.setValueAt("X", j, 0);
		j = 8;
		if (((Mux.alarmMem[i + 1] >> 7) & 1) == 1)
			alarmTable.setValueAt("X", j, 0);
		j++;
		if (((Mux.alarmMem[i + 1] >> 6) & 1) == 1)
			alarmTable.setValueAt("X", j, 0);
		j++;
		// E alarms: byte 2 bits 3..0 are channels 1..4, and byte 3 bits 7..2 are channels 5..10.
		for (j = 0; j < 4; j++)
			if (((Mux.alarmMem[i + 2] >> (3 - j)) & 0x01) == 1)
				alarmTable.setValueAt("X", j, 1);
		for (j = 0; j < 6; j++)
			if (((Mux.alarmMem[i + 3] >> (7 - j)) & 0x01) == 1)
				alarmTable.setValueAt("X", j + 4, 1);
		j = 8;
		if (((Mux.alarmMem[i + 3] >> 3) & 1) == 1)
			alarmTable.setValueAt("X", j, 1);

		j++;
		if (((Mux.alarmMem[i + 3] >> 2) & 1) == 1)
			alarmTable.setValueAt("X", j, 1);

	}
}// class
