/*
 * Runs the program's LAN jobs against a MuxDevice: start launches Mux.main with receive arguments
 * and waits for that first upload. The helpers connect, receive and job drive the ReceiveCfg
 * screen and wait for each job's ProgressBar dialog, returning its text. Tests assert on that
 * text, on device.cfg bytes and on Mux.cfgMem. All tests share one device and one program, so most
 * begin with receive(0, full password) to return to station 1 with full access whatever an earlier
 * test left selected. The last test swaps the device for raw ServerSockets to reach the timeout
 * and bad-answer errors.
 */
package common;

import static org.junit.Assert.*;
import static common.StartTest.edt;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.MuxDevice;

// The jobs run over the LAN link against the device stand-in: start with receive=/ip=/port=/password=,
// connect, receive local and remote stations, send, opposite station, route, restart, common alarms,
// About's Device Info; then the link's error paths.
public class LanSessionTest {
	/**
	 * Built with port 0, so the device listens on a free port that getPort reports.
	 */
	static MuxDevice device;
	/**
	 * Taken only after the first upload, when ReceiveCfg.receiveCfg is set.
	 */
	static ReceiveCfg rc;

	@BeforeClass
	public static void start() throws Exception {
		device = new MuxDevice(0);
		Mux.main(new String[] {"receive=0", "ip=127.0.0.1", "port=" + device.getPort(), "password=" + MuxDevice.FULL_PASSWORD});
		// Up to 300 times 100 ms, 30 s, for the upload started by the arguments; waitJob then
		// waits out its progress dialog.
		for (int i = 0; i < 300 && !Mux.uploaded; i++) Thread.sleep(100);
		waitJob(null);
		rc = ReceiveCfg.receiveCfg;
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
		for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(100);
		// Fails the test if the condition is still false after about 10 s.
		assertTrue(c.getAsBoolean());
	}

	// waits for the ProgressBar dialog of a job to end; returns its messages (closing it if it stays)
	static String waitJob(JDialog before) throws Exception {
		// Waits until ProgressBar.frame is a dialog other than before and is showing; with before
		// null, any showing dialog counts.
		for (int i = 0; i < 100 && (ProgressBar.frame == before || !ProgressBar.frame.isShowing()); i++) Thread.sleep(100);
		JDialog f = ProgressBar.frame;
		// The job counts as ended when the dialog hides or its cancel button reads Close, within
		// 30 s.
		for (int i = 0; i < 300 && f.isShowing() && !ProgressBar.cancelButton.getText().equals("Close"); i++) Thread.sleep(100);
		Thread.sleep(300);
		String[] text = new String[1];
		// A one-element array, because a lambda cannot assign a local variable.
		edt(() -> text[0] = ExceptionMessage.taskOutput.getText());
		// Closing a dialog that stays keeps it from being taken for the next job's dialog.
		if (f.isShowing()) edt(() -> ProgressBar.cancelButton.doClick());
		edt(() -> {});
		return text[0];
	}

	// starts a job as the user does (a click on the EDT) and waits for it
	static String job(AbstractButton b) throws Exception {
		// Read before the click, so waitJob can tell the new job's dialog from the old one.
		JDialog before = ProgressBar.frame;
		// invokeLater lets the test thread go on to waitJob while the click runs on the EDT.
		SwingUtilities.invokeLater(() -> b.doClick());
		return waitJob(before);
	}

	static void connect(int port) throws Exception {
		edt(() -> {
			ReceiveCfg.fAddress.setText("127.0.0.1");
			ReceiveCfg.fDstPort.setValue(port);
			rc.reconnectButton.doClick();
		});
		edt(() -> {});			// the status shown for the new address
	}

	/**
	 * Station index 0 receives the local station: receive(0, ...) loads device.cfg(1), while index
	 * 2 loads station 2.
	 */
	static String receive(int station, String password) throws Exception {
		connect(device.getPort());
		waitFor(() -> rc.receiveButton.isEnabled());
		ScreensTest.enterPassword(password);
		edt(() -> rc.stationNum.setSelectedIndex(station));
		return job(rc.receiveButton);
	}

	@Test
	public void startWithReceiveArguments() throws Exception {
		assertTrue(Mux.uploaded);
		assertEquals("Status <OK>", SocketIF.socketStatus);
		assertArrayEquals(device.cfg(1), Mux.cfgMem);
		assertEquals("Control Panel  Full Access", Mux.mainFrame.getTitle());
		assertTrue(new File(Mux.dirForCfgFiles, "Station1_1.mcf").exists());
	}

	@Test
	public void connectWhereNoDeviceListens() throws Exception {
		int free;
		// Opening and closing a ServerSocket on port 0 yields a port that nothing listens on
		// afterwards.
		try (ServerSocket s = new ServerSocket(0)) {
			free = s.getLocalPort();
		}
		connect(free);
		waitFor(() -> rc.socketStatus.getText().equals("Status <Bad>") && !rc.receiveButton.isEnabled());
		// assertSame checks that the same String object is set, not just equal text.
		assertSame("Status <Bad>", SocketIF.socketStatus);
	}

	@Test
	public void receiveRemoteStation() throws Exception {
		receive(2, MuxDevice.FULL_PASSWORD);
		assertArrayEquals(device.cfg(2), Mux.cfgMem);
		// Receiving station 2 leaves the local station number at 1.
		assertEquals(1, Upload.localStationNumber);
		assertTrue(new File(Mux.dirForCfgFiles, "Station2_2.mcf").exists());
		receive(0, MuxDevice.FULL_PASSWORD);
		assertArrayEquals(device.cfg(1), Mux.cfgMem);
	}

	@Test
	public void sendConfigurationAndBoard() throws Exception {
		receive(0, MuxDevice.FULL_PASSWORD);
		assertEquals(0, device.cfg(1)[3908]);
		// one board: slots 1..15 with the SW version at 3908
		String msg = job(Rack.sButton[1].anyBoard.sendButton);
		assertEquals(msg, (byte) Mux.version, device.cfg(1)[3908]);
		File dsc = new File(Mux.dirForCfgFiles, "Station1_1.dsc");
		// Deleted first, so its existence after the send shows the send wrote it.
		dsc.delete();
		msg = job(SendCfg.jButton1);
		assertTrue(msg, dsc.exists());
		// Only the first 3968 bytes must match after the send.
		assertArrayEquals(Arrays.copyOf(Mux.cfgMem, 3968), Arrays.copyOf(device.cfg(1), 3968));
		// a read-only password: refused with the program's message
		receive(0, "guest");
		assertEquals("Control Panel  Read Access", Mux.mainFrame.getTitle());
		msg = job(SendCfg.jButton1);
		assertTrue(msg, msg.contains("This function requires full access password"));
	}

	@Test
	public void getOppositeStation() throws Exception {
		receive(0, MuxDevice.FULL_PASSWORD);
		String msg = job(rc.opposite);
		assertTrue(msg, msg.contains("Device Type: FMXM-16"));
		assertTrue(msg, msg.contains("Net Num 1  Station Num 2"));
		assertTrue(msg, msg.contains("Connected Port 1"));
		assertEquals(2, Mux.calledStationNum);
		// Sets the station back to the local one.
		edt(() -> rc.stationNum.setSelectedIndex(0));
	}

	@Test
	public void routeToStationBehindAnother() throws Exception {
		// station 3 hangs on port 2 of station 2: not reachable before the route
		String msg = receive(3, MuxDevice.FULL_PASSWORD);
		assertTrue(msg, msg.contains("Communication Error: Station not reachable"));
		// The route file is named after the station it reaches.
		try (FileWriter w = new FileWriter(new File(Mux.dirForRouFiles, "3.rou"))) {
			w.write("0 1\n2 2\n");
		}
		edt(() -> rc.stationNum.setSelectedIndex(3));
		// Connect becomes enabled for station 3 once its route file exists.
		assertTrue(rc.fConnect.isEnabled());
		msg = job(rc.fConnect);
		assertTrue(msg, msg.contains("Connecting to 3"));
		receive(3, MuxDevice.FULL_PASSWORD);
		assertArrayEquals(device.cfg(3), Mux.cfgMem);
		assertTrue(new File(Mux.dirForCfgFiles, "Station3_3.mcf").exists());
		receive(0, MuxDevice.FULL_PASSWORD);
	}

	@Test
	public void restartDevice() throws Exception {
		receive(0, MuxDevice.FULL_PASSWORD);
		// A 2 s wait, so the uptime shows that the restart resets it below 2.
		Thread.sleep(2000);
		assertTrue(device.uptime(1) >= 2);
		Container newDevice = (Container) StartTest.select("New");
		String msg = job(StartTest.find(newDevice, AbstractButton.class, "Restart device"));
		assertTrue(msg, msg.contains("Command executed"));
		assertTrue(device.uptime(1) < 2);
	}

	@Test
	public void commonAlarmsResetAndPowerSupply() throws Exception {
		// The admin password is used here, and the title confirms the level.
		receive(0, MuxDevice.ADMIN_PASSWORD);
		assertEquals("Control Panel  Admin Access", Mux.mainFrame.getTitle());
		Container alarms = (Container) StartTest.select("Alarms");
		AbstractButton power2 = StartTest.find(alarms, AbstractButton.class, "Power suply 2");
		assertTrue(power2.isShowing());
		edt(() -> power2.setSelected(true));
		job(StartTest.find(alarms, AbstractButton.class, "Apply"));
		// Byte 4058 reads 3 after Power suply 2 is set and applied.
		assertEquals(3, device.cfg(1)[4058]);
		edt(() -> ReceiveAlarms.jButton1.doClick());
		waitFor(() -> Mux.alarmMem[1002] != 0 && Mux.alarmMem[1004] != 0 && Mux.alarmMem[992] == 2);
		int up = Mux.B2I(Mux.alarmMem[1004]);
		Thread.sleep(2000);
		// The counter at byte 1004 grows over 2 s, so alarms keep arriving.
		assertTrue(Mux.B2I(Mux.alarmMem[1004]) > up);
		edt(() -> CommonAlarms.mainPanel.resetAlarmButton.doClick());
		// Reset clears byte 1002.
		waitFor(() -> Mux.alarmMem[1002] == 0);
		edt(() -> CommonAlarms.mainPanel.closeAlarmButton.doClick());
	}

	// About's Device Info shows what the received configuration holds
	@Test
	public void aboutShowsDeviceInfo() throws Exception {
		receive(0, MuxDevice.FULL_PASSWORD);
		Container about = (Container) StartTest.select("About");
		AbstractButton info = StartTest.find(about, AbstractButton.class, "Device Info");
		assertTrue(info.isEnabled());
		// invokeLater, because the modal dialog would block a call that waits for the EDT.
		SwingUtilities.invokeLater(() -> info.doClick());
		JOptionPane op = null;
		for (int i = 0; i < 100 && op == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog) op = StartTest.find((JDialog) w, JOptionPane.class, null);
		}
		JOptionPane shown = op;
		String msg = shown.getMessage().toString();
		// Disposed before the asserts, so a failing assert does not leave the dialog open.
		edt(() -> SwingUtilities.getWindowAncestor(shown).dispose());
		assertTrue(msg, msg.contains("Device type: FMXM-16\r\n"));
		assertTrue(msg, msg.contains("Unit ID: 615141312111\r\n"));		// the device's id bytes, last first
		assertTrue(msg, msg.contains("Firmware date: 2026-01-15\r\n"));
		assertTrue(msg, msg.contains("Number of streams: 16\r\n"));
	}

	// a server that answers each request with the given bytes (none: never answers)
	static ServerSocket fakeDevice(byte[] answer) throws Exception {
		ServerSocket s = new ServerSocket(0);
		new Thread(() -> {
			try (Socket c = s.accept()) {
				InputStream in = c.getInputStream();
				// Every 0x59 byte read triggers the whole answer; the loop ends when the client
				// closes, and errors just end the thread.
				for (int b; (b = in.read()) >= 0;) {
					if (b == 0x59 && answer.length > 0) c.getOutputStream().write(answer);
				}
			} catch (Exception e) {
			}
		}).start();
		return s;
	}

	@Test
	public void timeoutAndBadAnswersAreCommunicationErrors() throws Exception {
		String[] fail = new String[2];
		try (ServerSocket silent = fakeDevice(new byte[0]); ServerSocket garbage = fakeDevice("ZZs@".getBytes())) {
			connect(silent.getLocalPort());
			waitFor(() -> rc.receiveButton.isEnabled());
			// Shortened to 400 ms for this call; the timeout then resets it to
			// Mux.globalTimeoutDelay, as the assert below checks.
			LocalSession.timeoutDelay = 400;
			long t = System.currentTimeMillis();
			try {
				new LocalSession().downloadCheck();
			} catch (CommunicationError e) {
				fail[0] = e.toString();
			}
			t = System.currentTimeMillis() - t;
			// The timeout fires after the shortened delay and before the global delay plus 400 ms.
			assertTrue(t >= 400 && t < Mux.globalTimeoutDelay + 400);
			assertEquals(Mux.globalTimeoutDelay, LocalSession.timeoutDelay);
			connect(garbage.getLocalPort());
			waitFor(() -> rc.receiveButton.isEnabled());
			try {
				// The garbage server answers with its fixed bytes, which the command sequence
				// rejects as a bad answer.
				new CommonDeviceCommands(new LocalSession()).startLocalCommandSequence(true);
			} catch (CommunicationError e) {
				fail[1] = e.toString();
			}
		}
		assertEquals("Communication Error: Timeout", fail[0]);
		assertEquals("Communication Error: Bad answer", fail[1]);
	}
}
