/*
 * Drives the program's Swing screens through the StartTest helpers to check the cross-connect
 * table, with all program state held in Mux statics that carry over from test to test. The first
 * test creates devices of two types, links time slots with the Connect and Disconnect buttons, and
 * checks the strm and tsSrc arrays, the table cells and what Apply writes into Mux.cnv. The second
 * test puts boards in rack slots, connects their channels through Connect IF, links the two
 * boards' streams, and writes the connections to a CSV file through a file chooser found by
 * polling the open windows.
 */
package common;

import static common.StartTest.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

// Settings > New, the cross-connect table (time slots, boards' channels) and Write & view Connections.
public class CrossTableTest {

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the class, so both tests share one running program and begin with
		// newDevice to get a fresh table.
		startMux();
	}

	// Settings > New "Create new device" of the given type; returns when the cross table and the rack are open
	static void newDevice(String type) throws Exception {
		Container nd = (Container) select("New");
		click(nd, type);
		click(nd, "Create new device");
		// Polls up to 100 times 100 ms, 10 s, for the rack frame; the empty edt call then lets
		// events already queued on the EDT run before the asserts.
		for (int i = 0; i < 100 && (Mux.rackFrame == null || !Mux.rackFrame.isVisible()); i++) Thread.sleep(100);
		edt(() -> {});
	}

	static void rows(int table, int from, int to) throws Exception {
		// Table 0 is the left stream and table 1 the right one; row indexes are time slots, and
		// the interval is inclusive.
		edt(() -> Mux.crossTable.tables[table].setRowSelectionInterval(from, to));
	}

	@Test
	public void newDeviceOpensCrossTableAndRackAndClearsMatrix() throws Exception {
		newDevice("ECoDXX-32E1");
		assertEquals("CrossConnect table", Mux.crossFrame.getTitle());
		assertTrue(Mux.crossFrame.isVisible());
		assertEquals(32, Mux.crossTable.jComboBox[0].getItemCount());
		assertEquals(8, Rack.totalSlots);
		assertEquals("     1-4     ", Mux.rack.sLabel[0].getText());

		newDevice("FMXM-16");
		CrossTable ct = Mux.crossTable;
		assertTrue(Mux.crossFrame.isVisible() && Mux.rackFrame.isVisible());
		assertEquals(16, ct.jComboBox[1].getItemCount());
		// The right combo starts on index 1, which the comments below call stream 2.
		assertEquals(1, ct.jComboBox[1].getSelectedIndex());
		assertEquals(15, Rack.totalSlots);

		// stream 1 TS 1-2 <> stream 2 TS 3-4
		rows(0, 1, 2);
		rows(1, 3, 4);
		click(ct, "Connect <>");
		// strm and tsSrc are indexed [side][TS]: stream 1 TS 2 now takes stream 2 TS 4, and stream
		// 2 TS 3 takes stream 1 TS 1.
		assertEquals(2, ct.strm[0][2]);
		assertEquals(4, ct.tsSrc[0][2]);
		assertEquals(1, ct.strm[1][3]);
		assertEquals(1, ct.tsSrc[1][3]);
		assertEquals("<>", ct.tables[0].getValueAt(1, 1));
		assertEquals(Color.GREEN, ct.meas.getBackground());
		edt(() -> ct.applyButton_actionPerformed());
		// Expected 2 | (1 << 8) = 258 for stream 2 TS 4, the value Apply stored from the
		// connection above.
		assertEquals(2 | (1 << 8), Mux.cnv.getCfgSrc((short) 2, (short) 4));

		// one direction only when Preferences allow it; Disconnect then leaves the way back
		rows(0, 5, 5);
		rows(1, 6, 6);
		click(ct, "Connect <");
		// Before the preference is switched on, Connect < changes nothing, so the entry stays 0.
		assertEquals(0, ct.strm[0][5]);
		click((Container) select("Preferences"), "Allow one direction");
		// The row is selected anew after the preference changes, and the next assert checks that
		// Connect < is then shown.
		edt(() -> ct.tables[0].clearSelection());
		rows(0, 5, 5);
		assertTrue(ct.connectLeft.isVisible());
		click(ct, "Connect <");
		assertEquals(2, ct.strm[0][5]);
		assertEquals(0, ct.strm[1][6]);
		assertEquals("<", ct.tables[0].getValueAt(5, 1));
		// stream 2 TS 8 already receives stream 1 TS 7: Connect <> adds the way back and keeps it
		rows(0, 7, 7);
		rows(1, 8, 8);
		click(ct, "Connect >");
		click(ct, "Connect <>");
		assertEquals(2, ct.strm[0][7]);
		assertEquals(1, ct.strm[1][8]);
		// Disconnect on stream 2 TS 3 clears only that side; stream 1 TS 1 still takes stream 2.
		rows(1, 3, 3);
		click(ct, "Disconnect");
		assertEquals(0, ct.strm[1][3]);
		assertEquals(2, ct.strm[0][1]);
		// Switches the preference back off so it does not carry over to the other test.
		click((Container) select("Preferences"), "Allow one direction");

		click((Container) select("New"), "Clear crossconnection matrix");
		assertEquals(0, ct.strm[0][2] + ct.strm[0][5] + ct.strm[1][4]);
		assertEquals("", ct.tables[0].getValueAt(2, 1));
		edt(() -> ct.applyButton_actionPerformed());
		// After clearing, Apply writes 0 for stream 2 TS 4, where it wrote 258 before.
		assertEquals(0, Mux.cnv.getCfgSrc((short) 2, (short) 4));
		assertTrue(uncaught.toString(), uncaught.isEmpty());
	}

	// slot's "New" button, then the board in its menu
	static AnyBoard putBoard(int slot, String name) throws Exception {
		edt(() -> Mux.rack.newButton[slot].doClick());
		edt(() -> {
			// Clicks each popup item whose text equals name, then hides the popup.
			for (Component c : Mux.rack.popupBrd.getComponents())
				if (c instanceof JMenuItem && name.equals(((JMenuItem) c).getText())) ((JMenuItem) c).doClick();
			Mux.rack.popupBrd.setVisible(false);
		});
		// The board placed in that slot, looked up by the same 0-based index.
		return Rack.sButton[slot].anyBoard;
	}

	// channels 1-2 of the board (selected in its window) to TS 1-2 of the board's first stream
	static void connectIF(AnyBoard b) throws Exception {
		edt(() -> {
			// slotNum counts from 1, so slot index 0 from putBoard has slotNum 1.
			Rack.sButton[b.slotNum - 1].doClick();
			b.table.changeSelection(0, b.colChan, false, false);
			// Extends the selection from channel row 0 to row 1.
			b.table.changeSelection(1, b.colChan, false, true);
			Rack.slotWhereMadeSelection = b.slotNum;		// set by the board table's focus
			b.displayStrmsInCrossTable();
		});
		rows(0, 1, 2);
		click(Mux.crossTable, "Connect IF");
	}

	@Test
	public void boardChannelsConnectedAndWrittenAsConnections() throws Exception {
		newDevice("FMXM-16");
		CrossTable ct = Mux.crossTable;
		AnyBoard fxs = putBoard(0, "FXS");
		AnyBoard fxo = putBoard(1, "FXO");
		edt(() -> ((Board4M) fxo).selectStreams.setSelectedIndex(1));		// streams 7 & 8
		connectIF(fxs);
		connectIF(fxo);
		// Each cell holds an Integer, whose hashCode is its value: FXS channel 2 sits on stream 5,
		// TS 2.
		assertEquals(5, fxs.table.getValueAt(1, fxs.colStrm).hashCode());
		assertEquals(2, fxs.table.getValueAt(1, fxs.colTS).hashCode());
		assertEquals(2, ct.slots[6][1]);
		// Stream index 6 is stream 7; chans holds 1 at TS 2, the cell whose label reads Ch2.
		assertEquals(1, ct.chans[6][2]);
		assertEquals("FXO-S2-Ch2", ct.tables[0].getValueAt(2, 5));

		// Shows stream indexes 4 and 6, streams 5 and 7, where the two boards' channels sit, so
		// rows 1-2 link them.
		edt(() -> { ct.displayStream(0, 4); ct.displayStream(1, 6); });
		rows(0, 1, 2);
		rows(1, 1, 2);
		click(ct, "Connect <>");

		File csv = new File(Files.createTempDirectory("csv").toFile(), "conn.csv");
		select("Write Cfg. to file");
		// invokeLater, because the modal chooser would block a call that waits for the EDT.
		SwingUtilities.invokeLater(() -> WriteCfg.jButton2.doClick());
		JFileChooser fc = null;
		for (int i = 0; i < 100 && fc == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, JFileChooser.class, null) != null) fc = find(w, JFileChooser.class, null);
		}
		JFileChooser chooser = fc;
		edt(() -> { chooser.setSelectedFile(csv); chooser.approveSelection(); });
		// Lets the write started by approveSelection finish before the file is read.
		edt(() -> {});
		List<String> lines = Files.readAllLines(csv.toPath());
		// A first line plus one line for each of the two connections.
		assertEquals(lines.toString(), 3, lines.size());
		assertTrue(lines.get(1), lines.get(1).startsWith("1,FXS,1,1,,,5,1,<>,7,1,2,FXO,1,1,,,"));
		assertTrue(lines.get(2), lines.get(2).startsWith("1,FXS,1,2,,,5,2,<>,7,2,2,FXO,1,2,,,"));
		assertTrue(uncaught.toString(), uncaught.isEmpty());
	}
}
