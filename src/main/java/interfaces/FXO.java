/*
 * Configuration panel for a ten-channel FXO analog board, built on the shared AnalogBoard fields
 * (table, signaling combo boxes, cfgBase, slotNum). The constructor wires an FXOModel table of
 * per-channel description, stream, timeslot and Tx/Rx level. applyFunction packs the combo-box
 * selections, levels and stream/timeslot choices into the slot's block of Mux.cfgMem.
 * reloadFunction reads that layout back into the same controls. processAlarms maps bits from the
 * slot's area of Mux.alarmMem into an AlarmFXOModel table.
 */
package interfaces;

import common.AlarmRender;
import common.AnalogBoard;
import common.Analog_interface;
import common.AnyBoard;
import common.BoardRender;
import common.DecimalEditor;
import common.GetSelectedRender;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class FXO extends AnalogBoard
{
	public final static String boardName = "FXO";
	public final static int boardId = 26;

	public final static int version = 0;
	/**
	 * Per-channel index into Analog_interface.RxLow/TxLow; all ten channels use entry 3, both when
	 * levels are written via applyLevels and when they are read back.
	 */
	private int[] type = {
		3, 3, 3, 3,
		3, 3, 3, 3,
		3, 3
		};
	public FXO ()
	{
		// Must be set before the model is built, because FXOModel and AlarmFXOModel size their
		// rows from chNum.
		chNum = 10;

		table.setModel (new FXOModel (this));

		tableContainer.add (table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add (table, BorderLayout.CENTER);

		table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
		table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
		table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
		table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
		table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
		table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);


		// Level edits are bounded by the DecimalEditor limits: -18.1 to 7.4 for Tx and -24.0 to
		// 1.5 for Rx.
		table.getColumnModel().getColumn(colTxLev).setCellEditor(
			new DecimalEditor(-18.1f, 7.4f));
		table.getColumnModel().getColumn(colRxLev).setCellEditor(
			new DecimalEditor ( -24.0f, 1.5f));

		table.getColumnModel().getColumn(colChan).setCellRenderer(
						new GetSelectedRender());
		table.getColumnModel().getColumn(colDescription).setCellRenderer(
						new BoardRender (table, colStrm, false, false));
		table.getColumnModel().getColumn(colStrm).setCellRenderer(
						new BoardRender (table, colStrm, true, false));
		table.getColumnModel().getColumn(colTS).setCellRenderer(
						new BoardRender (table, colStrm, true, false));
		table.getColumnModel().getColumn(colTxLev).setCellRenderer(
						new BoardRender (table, colStrm, true, true));
		table.getColumnModel().getColumn(colRxLev).setCellRenderer(
						new BoardRender (table, colStrm, true, true));

		setMouseListener ();
		setSelection ();

		// some additional listener to manage streams
		table.getModel().addTableModelListener(new TableModelListener()
		{
			public  void tableChanged(TableModelEvent e)
			{
				// Any cell update marks the board for tracking. A stream edit re-enables
				// selectStreams only when every row's stream value hashes to 0 (an Integer hashes
				// to its value, so all rows are unassigned) and no old-board or version flag is
				// set.
				if (e.getType() == TableModelEvent.UPDATE)
				{
					needTrack = true;
					int j = e.getColumn();
					if (j == colStrm)
					{
						boolean f = false;
						for (int k = 0; k < chNum; k ++)
							f |= table.getValueAt(k,colStrm).hashCode() != 0;
						selectStreams.setEnabled(
								!f && !Mux.oldBoardsAction && !ver2 && !ver1);
					}
				}
			}
		});

		this.setLayout(new java.awt.BorderLayout());

		add (northButtonPane,BorderLayout.NORTH);
		add (tableContainer,BorderLayout.CENTER);
		add (southButtonPane,BorderLayout.SOUTH );

		// The upper side panels start disabled.
		Mux.setEnDisabledAll (upperWestPanel.getComponents (),false);
		Mux.setEnDisabledAll (upperEastPanel.getComponents (),false);

		setComponentsListener (getComponents ());

	}

	/**
	 * Item order is the contract used by setSignaling, applyFunction and reloadFunction: bitATx
	 * indices 0-4 are 1, Pol, TTX, Ring, 0, and bitBTx indices 0-4 are Ring, 0, 1, Pol, TTX.
	 */
	public void fillSignaling()
	{
		signalingType.addItem("CAS - Subscriber no Teletax");
		signalingType.addItem("CAS - E&M");
		signalingType.addItem("CAS - Subscriber with Teletax");
		signalingType.addItem("CAS - Other");

		bitATx.addItem("1");
		bitATx.addItem("Pol");
		bitATx.addItem("TTX");
		bitATx.addItem("Ring");
		bitATx.addItem("0");
		bitBTx.addItem("Ring");
		bitBTx.addItem("0");
		bitBTx.addItem("1");
		bitBTx.addItem("Pol");
		bitBTx.addItem("TTX");
		bit1Rx.addItem("a-bit > Loop");
		bit1Rx.addItem("b-bit > Loop");
		gnd2M.add(new JLabel("Pol/TTX active"));
		gnd2M.add(activ1bitTx);
		gnd2M.add(new JLabel("Ring active"));
		gnd2M.add(activ2bitTx);
		gnd2E.add(new JLabel("Loop active"));
		gnd2E.add(activ1bitRx);

		casBitsTx.add(new JLabel("a"));
		casBitsTx.add(bitATx);
		casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
		casBitsTx.add(new JLabel("   b"));
		casBitsTx.add(bitBTx);
		casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
		casBitsTx.add(new JLabel("   c"));
		casBitsTx.add(bitCTx);
		casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
		casBitsTx.add(new JLabel("   d"));
		casBitsTx.add(bitDTx);

		casBitsRx.add(bit1Rx);
	}

	/**
	 * Presets per signaling type: 0 gives a=1, b=Ring; 1 gives a=Ring (3), b=1 (2); 2 gives a=TTX
	 * (2), b=Ring (0). Type 3 ("Other") and any other value leave the controls unchanged.
	 */
	public void setSignaling(int type)
	{
		switch (type)
		{
			case 0:
				activ1bitTx.setSelectedIndex(0);
				activ2bitTx.setSelectedIndex(0);
				activ1bitRx.setSelectedIndex(0);
				bitATx.setSelectedIndex(0);
				bitBTx.setSelectedIndex(0);
				bitCTx.setSelectedIndex(0);
				bitDTx.setSelectedIndex(0);
				bit1Rx.setSelectedIndex(0);
				break;
			case 1:
				activ1bitTx.setSelectedIndex(0);
				activ2bitTx.setSelectedIndex(0);
				activ1bitRx.setSelectedIndex(0);
				bitATx.setSelectedIndex(3);
				bitBTx.setSelectedIndex(2);
				bitCTx.setSelectedIndex(0);
				bitDTx.setSelectedIndex(0);
				bit1Rx.setSelectedIndex(0);
				break;
			case 2:
				activ1bitTx.setSelectedIndex(0);
				activ2bitTx.setSelectedIndex(0);
				activ1bitRx.setSelectedIndex(0);
				bitATx.setSelectedIndex(2);
				bitBTx.setSelectedIndex(0);
				bitCTx.setSelectedIndex(0);
				bitDTx.setSelectedIndex(0);
				bit1Rx.setSelectedIndex(0);
				break;
		}
	}
	public String toString(){return boardName;}

	public String getFrameName()
	{
		// Each slot owns 128 bytes; for slot 2 the version byte is cfgMem[2209]. A zero version
		// yields "FXO in", otherwise e.g. "FXO (ver. 3) in ".
		String st  = Mux.cfgMem[2081 + ((slotNum - 1) * 128)]==0 ? "FXO in" : "FXO" +
			" (ver. " + Integer.toString(Mux.cfgMem[2081 + ((slotNum - 1) * 128)]) + ") in "; 
		return st;
	}
	public String getBoardName(){return boardName;}

	/**
	 * activ1 is labelled Pol/TTX active and activ2 Ring active. When bit a carries Ring, or bit b
	 * carries Pol or TTX, the a/b labels are swapped. On receive, choosing the b-bit for Loop
	 * swaps the two Rx labels.
	 */
	public void setActiveStates ()
	{
		if (bitATx.getSelectedIndex() == 3 ||
				bitBTx.getSelectedIndex() == 3 || bitBTx.getSelectedIndex() == 4)
		{
			ainva = activ2bitTx.getSelectedItem().toString();
			ainvb = activ1bitTx.getSelectedItem().toString();
		}
		else
		{
			ainva = activ1bitTx.getSelectedItem().toString();
			ainvb = activ2bitTx.getSelectedItem().toString();
		}
		if (bit1Rx.getSelectedIndex() == 1)
		{
			ainvar = activ2bitRx.getSelectedItem().toString();
			ainvbr = activ1bitRx.getSelectedItem().toString();
		}
		else
		{
			ainvar = activ1bitRx.getSelectedItem().toString();
			ainvbr = activ2bitRx.getSelectedItem().toString();
		}
	}


	/**
	 * The signaling word n is built from flag bits and the a/b selections. For example, type 1
	 * (a=Ring gives 0x410, b=1 gives 0x800) yields 0x0C10, and type 2 (a=TTX) yields 0x1400.
	 * reloadFunction matches exactly these values to restore signalingType.
	 */
	public void applyFunction (int fromSlot, boolean fromButton)
	{
		clearMuxCfg ( fromSlot);
		Mux.cfgMem[cfgBase] = boardId;
		Mux.cfgMem[cfgBase + 2] = 0x0;
		setCfgNumberOfChans(chNum);

		int n = 0;

		applyLevels(type);

		if (activ1bitTx.getSelectedIndex() == 1)
			n |= 0x1;
		if (activ2bitTx.getSelectedIndex() == 1)
			n |= 0x2;
		if (activ1bitRx.getSelectedIndex() == 1)
			n |= (0x60);
		if (bit1Rx.getSelectedIndex() == 1)
			n |= 0x80;

		if (bitDTx.getSelectedIndex() == 1)
			n |= 0x8;
		if (bitCTx.getSelectedIndex() == 1)
			n |= 0x4;

		switch (bitATx.getSelectedIndex())
		{
			case 1:
				n |= 0x400;
				break;
			case 2:
				n |= 0x1400;
				break;
			case 3:
				n |= 0x410;
				break;
			case 4:
				n |= 0x100;
				break;
			default:
		}

		switch (bitBTx.getSelectedIndex())
		{
			case 1:
				n |= 0xa00;
				break;
			case 2:
				n |= 0x800;
				break;
			case 3:
				n |= 0x10;
				break;
			case 4:
				n |= 0x1010;
				break;
			default:
		}
		// n is stored high byte then low byte; the fourth byte holds the stream selection index.
		setCfgCommonCfg (
			(byte)(n >> 8),(byte)n, (byte)0x00,
			(byte)selectStreams.getSelectedIndex(), (byte)0x00);

		Mux.cfgMem[cfgBase + 1] = (byte)getRequiredVersion();

		// Register records start 40 bytes into the slot block, which is where reloadFunction
		// begins scanning.
		start = 40 + cfgBase;
		setCfgControlRegister();
		setCfgDirectionRegister ((byte)0x8);
		setCfgLatchRegister ((byte)0x0);

		setCfgReceiveGainRegister(rx);
		setCfgTransmitGainRegister(tx);

		// A timeslot byte is ((t-1)<<1), plus the inverted low bit of the stream, plus 0x80. For
		// t=5, s=1 this gives 0x88 and for s=2 it gives 0x89. t=0 writes 0 for an unassigned
		// channel. The same array feeds both the receive and transmit registers.
		byte[] b = new byte [chNum];
		for (int i = 0; i < chNum; i ++)
		{
			int s = table.getValueAt (i,colStrm).hashCode();
			int t = table.getValueAt (i,colTS).hashCode();
			if (t != 0)
				b[i] = (byte)(((t - 1)<<1) |((s ^ 1) & 1) | 0x80);
			else
				b[i] = 0;
		}
		setCfgReceiveTSRegister(b);
		setCfgTransmitTSRegister(b);
		setCfgBalance1Register((byte) 0xEB);
		setCfgBalance2Register((byte) 0x24);
		setCfgBalance3Register((byte) 0x3F);

		setByChan();
		
	}

	public boolean reloadFunction()
	{
		// Decoding mirrors applyFunction. If 0x400 of n is clear, a is "0" (index 4) when 0x100 is
		// set, else "1". Otherwise a is Ring (3) when low-byte bit 0x10 is set, or TTX (2) or Pol
		// (1) by 0x1000. For b, 0x800 gives index 1 with 0x200 or index 2 without it. Otherwise
		// 0x10 gives TTX (4) with 0x1000 or Pol (3) without it, and index 0 remains.
		byte b[] = getCfgCommonCfg ();
		int n = Mux.B2I(b[0]) * 256 + Mux.B2I(b[1]);
		if ((b[0] & 0x4) == 0)
			bitATx.setSelectedIndex((b[0]&0x1)*4);
		else
			bitATx.setSelectedIndex((b[1] & 0x10) == 0 ? ((b[0]>>4)&0x1) + 1 : 3 );
		if ((b[0] & 0x8) != 0)
			bitBTx.setSelectedIndex(((b[0]>>1)&0x1^1) + 1);
		else
			bitBTx.setSelectedIndex((b[1] & 0x10) != 0 ? ((b[0]>>4)&0x1) + 3 : 0);

		bitCTx.setSelectedIndex((b[1]>>2)&0x1);
		bitDTx.setSelectedIndex((b[1]>>3)&0x1);

		activ1bitTx.setSelectedIndex(b[1]&0x1);
		activ2bitTx.setSelectedIndex((b[1]>>1)&0x1);

		bit1Rx.setSelectedIndex((b[1]>>7)&0x1);
		activ1bitRx.setSelectedIndex((b[1]>>5)&0x1);


		// Only the three preset words map to a named signaling type; any other combination shows
		// as "Other".
		switch (n)
		{
			case 0x0:
				signalingType.setSelectedIndex(0);
				break;
			case 0x0c10:
				signalingType.setSelectedIndex(1);
				break;
			case 0x1400:
				signalingType.setSelectedIndex(2);
				break;
			default:
				signalingType.setSelectedIndex(3);
		}

		b[3] = (byte)oldBoardActions(b[3]);
		selectStreams.setSelectedIndex(Mux.B2I(b[3]));

		adjustLevels();
		// Scans records from offset 40 up to the block end. A 0xfd byte starts a record tagged by
		// the next byte: 34 is Rx levels, 42 is Tx levels, 74 is stream/timeslot, 64 is
		// by-channel. Per-channel data starts at i+2. The i += 11 plus the loop's increment steps
		// 12 bytes. A 0xfe byte skips 3 bytes, and any other byte ends the scan.
		for (int i = cfgBase + 40; i < cfgBase + 128; i ++)
		{
			if (Mux.cfgMem[i] == (byte)0xfd)
			{
				if (Mux.cfgMem[i + 1] == 34)
				{
					for (int j = 0; j < chNum; j ++)
					{
						// A stored byte is tenths of a dB above the type's low limit, so 35 gives
						// RxLow[3] + 3.5.
						float fr = 0.00001f + new Float (Mux.B2I(Mux.cfgMem[i + 2 + j])) / 10;
						table.setValueAt(Analog_interface.RxLow[type[j]] + fr, j, colRxLev);
					}
				}
				if (Mux.cfgMem[i + 1] == 42)
				{
					for (int j = 0; j < chNum; j ++)
					{
						float ft = 0.00001f + new Float (Mux.B2I(Mux.cfgMem[i + 2 + j])) / 10;
						table.setValueAt(Analog_interface.TxLow[type[j]] + ft, j, colTxLev);
					}
				}
				if (Mux.cfgMem[i + 1] == 74)
				{ // stream and TS
					setStrmTs (i, Mux.B2I(b[3]));
				}
				if (Mux.cfgMem[i + 1] == 64)
				{ // bychan
					setByChanArr (i);
				}
				i += 11;
			}
			else if (Mux.cfgMem[i] == (byte)0xfe)
				i += 2;
			else
				break;
		}
		connectIF(0);
		return true;
	}


	public void alarmInit ()
	{
		// The model must be in place before the AlarmRender renderers are attached to its four
		// columns and before the shared alarm setup runs.
		alarmTable.setModel( new AlarmFXOModel());
		for (int i = 0; i < 4; i ++)
		{
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(
				new AlarmRender(alarmTable));
		}

		super.alarmInit ();
	}

	/**
	 * Each slot owns 64 alarm bytes. The first three columns are cleared first so stale marks
	 * vanish, and set bits are then marked "X". Tx POL/TTX covers byte 0 bits 7..0 for channels
	 * 1-8 and byte 1 bits 7,6 for channels 9-10. Tx RING covers byte 1 bits 5..0 and byte 2 bits
	 * 7..4. Rx LOOP covers byte 2 bits 3..0 and byte 3 bits 7..2.
	 */
	public void processAlarms ()
	{
		super.processAlarms ();

		for (int i = 0; i < 3; i ++)
			for (int j = 0; j < chNum; j ++)
				alarmTable.setValueAt ("",j,i);

		int b = (slotNum - 1)*64;
		for (int i = 0; i < 8; i ++)
			if (((Mux.alarmMem[b] >> (7-i)) & 1) == 1)
				alarmTable.setValueAt("X", i , 0);
		if (((Mux.alarmMem[b+1] >> 7) & 1) == 1)
			alarmTable.setValueAt("X", 8 , 0);
		if (((Mux.alarmMem[b+1] >> 6) & 1) == 1)
			alarmTable.setValueAt("X", 9 , 0);

		for (int i = 0; i < 6; i ++)
			if (((Mux.alarmMem[b+1] >> (5-i)) & 1) == 1)
				alarmTable.setValueAt("X", i , 1);
		for (int i = 0; i < 4; i ++)
			if (((Mux.alarmMem[b+2] >> (7-i)) & 1) == 1)
				alarmTable.setValueAt("X", i + 6 , 1);

		for (int i = 0; i < 4; i ++)
			if (((Mux.alarmMem[b+2] >> (3-i)) & 1) == 1)
				alarmTable.setValueAt("X", i, 2);
		for (int i = 0; i < 6; i ++)
			if (((Mux.alarmMem[b+3] >> (7-i)) & 1) == 1)
				alarmTable.setValueAt("X", i + 4, 2);
		if (((Mux.alarmMem[b+3] >> 3) & 1) == 1)
			alarmTable.setValueAt("X", 8 , 2);
		if (((Mux.alarmMem[b+3] >> 2) & 1) == 1)
			alarmTable.setValueAt("X", 9 , 2);
	}

	public int getBoardId(){return boardId;}

	public ImageIcon getIcon (){ return new ImageIcon ("resources/EXSS.jpg");}

	/**
	 * Rows hold channel number, description, stream and timeslot (Integer 0 until assigned), and
	 * Float Tx/Rx levels.
	 */
	class FXOModel extends InterfaceTableModel implements Analog_interface
	{
		FXO parent;

		FXOModel (FXO _parent)
		{
			parent = _parent;

			columnNames = new String[] {"Ch","Description","Strm","TS","TxLev","RxLev"};

			data = new Object[chNum][6];

			for (int i = 0; i < chNum; i ++)
			{
				data[i][0] = i + 1;
				data[i][1] = "";
				data[i][2] = 0;
				data[i][3] = 0;

				data[i][4] = new Float (0);
				data[i][5] = new Float (0);
			}

			// Saved descriptions are applied only when the slot's description list belongs to an
			// FXO board; entries whose channel index is chNum or higher are ignored.
			if (Mux.descriptions.boardId[parent.slotNum - 1] ==  boardId)
				for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i ++)
				{
					int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
					if (j < chNum)
						data[j][1] = Mux.descriptions.getName(parent.slotNum - 1, i);
				}
		}

		public boolean isReturnToolTip (int col)
		{
			if (col == parent.colDescription)
				return true;
			else return false;
		}

		/**
		 * Channel, stream and timeslot are read-only here; stream and timeslot are filled from
		 * configuration through setStrmTs.
		 */
		public boolean isCellEditable(int row, int col)
		{
			if (col == parent.colChan || col == parent.colStrm || col == parent.colTS  )
				return false;
			else
				return true;
		}

		public int[] getType()
		{
			return type;
		}

		public AnyBoard getParrent()
		{
			return parent;
		}

		public float[] getTxAdjust()
		{
			return TXadjust;
		}
		public float[] getRxAdjust()
		{
			return RXadjust;
		}
	}

	/**
	 * Alarm grid with three mark columns starting as empty strings and the channel number in the
	 * last column.
	 */
	class AlarmFXOModel extends InterfaceTableModel
	{
		AlarmFXOModel()
		{
			data = new Object[chNum][4];
			columnNames = new String[] {
				"Tx POL/TTX","Tx RING","Rx LOOP","Channels"};
			for (int i = 0; i < chNum; i ++)
			{
				data[i][0] = "";
				data[i][1] = "";
				data[i][2] = "";
				data[i][3] = i + 1;
			}
		}
	}
}
