package common;

import static org.junit.Assert.*;
import static common.StartTest.edt;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import interfaces.AnalogUni;

import stubs.MuxDevice;

// Against the device stand-in: the cross table and rack after a Receive, connections and board
// descriptions sent and received again (.dsc beside the .mcf), the PRBS measure and the voice peak.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrossDeviceTest {
	/**
	 * Tests run in name order, so calledStationNotReachable runs first, before any job opens a
	 * session. Each later test uses the rack the one before leaves.
	 */
	static MuxDevice device;

	@BeforeClass
	public static void start() throws Exception {
		device = new MuxDevice(0);
		// Exceptions from any thread are collected under the list's lock and asserted empty at the
		// end of the tests.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { synchronized (StartTest.uncaught) { StartTest.uncaught.add(e); } });
		Mux.main(new String[] {"receive=0", "ip=127.0.0.1", "port=" + device.getPort(), "password=" + MuxDevice.FULL_PASSWORD});
		// Waits up to 30 s for the first upload, then for its progress dialog and the rack.
		for (int i = 0; i < 300 && !Mux.uploaded; i++) Thread.sleep(100);
		waitJob(null);
		waitRack(null);
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	// a job as the user starts it; waits for its ProgressBar dialog to end
	static void job(Runnable click) throws Exception {
		// The dialog showing now is kept so waitJob waits for the job's own dialog.
		JDialog before = ProgressBar.frame;
		// invokeLater is used instead of a blocking call, so the test thread can watch the dialog
		// while the click runs.
		SwingUtilities.invokeLater(click);
		waitJob(before);
	}

	static void waitJob(JDialog before) throws Exception {
		// Waits up to 10 s for a new dialog to show, then up to 30 s until its button reads
		// "Close". A dialog still open after a short pause is closed.
		for (int i = 0; i < 100 && (ProgressBar.frame == before || !ProgressBar.frame.isShowing()); i++) Thread.sleep(100);
		for (int i = 0; i < 300 && ProgressBar.frame.isShowing() && !ProgressBar.cancelButton.getText().equals("Close"); i++) Thread.sleep(100);
		Thread.sleep(300);
		if (ProgressBar.frame.isShowing()) edt(() -> ProgressBar.cancelButton.doClick());
		edt(() -> {});
	}

	static void waitRack(JInternalFrame old) throws Exception {
		// Waits up to 10 s for a new, visible rack frame.
		for (int i = 0; i < 100 && (Mux.rackFrame == old || Mux.rackFrame == null || !Mux.rackFrame.isVisible()); i++) Thread.sleep(100);
		edt(() -> {});
	}

	// first, while no job has opened a session: station 3 cannot be reached (no route). A balance step of an AnalogUni
	// gives its buttons back, and the voice peak frame (Peak offered for the test code read from file) closes
	@Test
	public void calledStationNotReachable() throws Exception {
		edt(() -> { Mux.crossTable.displayStream(0, 0); Mux.crossTable.tables[0].setValueAt(9, 6, 4); });
		// The configuration is written and read back so the test code in the table comes from
		// file.
		ScreensTest.writeAndReadBack(new File("peak.mcf").getAbsoluteFile());
		assertTrue(Mux.crossTable.peak.isVisible());
		StartTest.select("Receive Cfg. from MUX");
		edt(() -> ReceiveCfg.receiveCfg.stationNum.setSelectedIndex(3));
		AnalogUni b = (AnalogUni) BoardsTest.newBoard(7, AnalogUni.class);
		AbstractButton plus = (AbstractButton) Array.get(Array.get(BoardsTest.control(b, "plus"), 0), 0);
		edt(() -> plus.doClick());
		// The button comes back only after the balance step, within 10 s.
		for (int i = 0; i < 100 && !plus.isEnabled(); i++) Thread.sleep(100);
		assertTrue(plus.isEnabled());
		edt(() -> Mux.crossTable.peak.doClick());
		// Waits up to 10 s for the thread named "MeasThread" to end.
		for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("MeasThread")); i++) Thread.sleep(100);
		edt(() -> {});
		for (JInternalFrame fr : Mux.desktopPane.getAllFrames())
			assertFalse(fr.getTitle().equals("Voice Peak Value") && fr.isVisible());
		// Station 0 is set again, then a receive runs so the following tests start from the
		// device's rack.
		edt(() -> ReceiveCfg.receiveCfg.stationNum.setSelectedIndex(0));
		Rack old = Mux.rack;
		job(() -> ReceiveCfg.receiveCfg.receiveButton.doClick());
		ScreensTest.waitRack(old);
	}

	@Test
	public void connectionsAndDescriptionsSentAndReceivedAgain() throws Exception {
		assertTrue(Mux.crossFrame.isVisible() && Mux.rackFrame.isVisible());
		CrossTable ct = Mux.crossTable;
		assertEquals(16, ct.jComboBox[0].getItemCount());
		AnyBoard fxs = Rack.sButton[1].anyBoard;
		assertEquals("FXS", fxs.getBoardName());

		// stream 1 TS 1-2 <> stream 2 TS 1-2, and a description typed for FXS channel 1
		edt(() -> { ct.tables[0].setRowSelectionInterval(1, 2); ct.tables[1].setRowSelectionInterval(1, 2); });
		StartTest.click(ct, "Connect <>");
		edt(() -> fxs.table.setValueAt("Office", 0, fxs.colDescription));
		job(() -> SendCfg.jButton1.doClick());
		byte[] c = device.cfg(1);
		assertEquals(0x21, c[2] & 0xFF);			// stream 1 TS 1 <- stream 2 TS 1
		assertEquals(0x80, c[3] & 0xFF);
		File dsc = new File(Mux.dirForCfgFiles, "Station1_1.dsc");
		assertTrue(new File(Mux.dirForCfgFiles, "Station1_1.mcf").isFile());
		assertTrue(Files.readAllLines(dsc.toPath()).contains("2,42,0,Office"));

		JInternalFrame old = Mux.rackFrame;
		job(() -> ReceiveCfg.receiveCfg.receiveButton.doClick());
		waitRack(old);
		// A receive replaces the cross table object.
		assertNotSame(ct, Mux.crossTable);
		// Stream 1 TS 2 takes stream 2 TS 2, and stream 2 TS 1 takes stream 1 back.
		assertEquals(2, Mux.crossTable.strm[0][2]);
		assertEquals(2, Mux.crossTable.tsSrc[0][2]);
		assertEquals(1, Mux.crossTable.strm[1][1]);
		AnyBoard fxs2 = Rack.sButton[1].anyBoard;
		assertEquals("Office", fxs2.table.getValueAt(0, fxs2.colDescription));
		assertTrue(StartTest.uncaught.toString(), StartTest.uncaught.isEmpty());
	}

	@Test
	public void measureSendsTestsThenAlarmsAndVoicePeak() throws Exception {
		CrossTable ct = Mux.crossTable;
		// test codes chosen in the Test column of stream 1: PRBS (1) on TS 5, peak only (9) on TS 6
		edt(() -> { ct.displayStream(0, 0); ct.tables[0].setValueAt(1, 5, 4); ct.tables[0].setValueAt(9, 6, 4); });
		job(() -> ct.meas.doClick());
		assertEquals(0x68, device.cfg(1)[11] & 0x78);
		assertEquals(0x20, device.cfg(1)[13] & 0x78);
		assertEquals(ct.measColor, ct.meas.getBackground());
		assertTrue(ct.sended);
		// Waits up to 5 s for the alarms frame.
		for (int i = 0; i < 50 && (CommonAlarms.mainPanel == null || !CommonAlarms.alarmFrame.isShowing()); i++) Thread.sleep(100);
		assertEquals(64000L, CommonAlarms.mainPanel.n64);
		StartTest.click(CommonAlarms.mainPanel, "Close");

		assertTrue(ct.peak.isVisible());
		edt(() -> ct.peak.doClick());
		JInternalFrame peak = null;
		for (int i = 0; i < 50 && peak == null; i++) {
			Thread.sleep(100);
			for (JInternalFrame f : Mux.desktopPane.getAllFrames())
				if (f.getTitle().equals("Voice Peak Value") && f.isVisible()) peak = f;
		}
		assertNotNull(peak);
		// polls the device twice a second: the peak of TS 6 as the device measures it
		JLabel val = StartTest.find(peak, JLabel.class, null);
		java.util.Set<String> seen = new java.util.HashSet<String>();
		// Samples every 100 ms for up to 3 s until three different texts are seen. With "0"
		// removed, two texts left show the value moving.
		for (int i = 0; i < 30 && seen.size() < 3; i++) {
			Thread.sleep(100);
			seen.add(val.getText());
		}
		seen.remove("0");
		assertTrue(seen.toString(), seen.size() >= 2);
		StartTest.click(peak, "Close");
		// The frame is given a second to close.
		Thread.sleep(1000);
		assertFalse(peak.isVisible());
		assertTrue(StartTest.uncaught.toString(), StartTest.uncaught.isEmpty());
	}
}
