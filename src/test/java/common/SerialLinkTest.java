/*
 * Runs Mux over a serial port: MuxDevice listens on an ephemeral TCP port, a socat child process
 * links a pseudo-terminal at /dev/ttyUSB9 to that port, and Mux.main then starts on that port.
 * start() records the serial status and configuration right after startup, so
 * startWithRs232Argument sees them even if receiveOverRs232FromPanel has already replaced
 * Mux.cfgMem with station 2's configuration. The statics device and socat are shared by both tests
 * and by stop().
 */
package common;

import static common.StartTest.edt;
import static common.LanSessionTest.job;
import static common.LanSessionTest.waitFor;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.MuxDevice;

// The serial link: /dev/ttyUSB9 is a pseudo-terminal that socat joins to the device stand-in.
// Start with receive=0 rs232=ttyUSB9; choose RS232 in the Receive panel, pick the port, receive.
public class SerialLinkTest {
	static MuxDevice device;
	static Process socat;
	static String startStatus;
	static byte[] startCfg;

	@BeforeClass
	public static void start() throws Exception {
		device = new MuxDevice(0);
		socat = new ProcessBuilder("socat", "pty,link=/dev/ttyUSB9,raw,echo=0", "tcp:127.0.0.1:" + device.getPort()).inheritIO().start();
		// Polls for at most 5 s (50 × 100 ms) for socat to create the link; Mux starts even if the
		// link never appears.
		for (int i = 0; i < 50 && !new File("/dev/ttyUSB9").exists(); i++) Thread.sleep(100);
		Mux.main(new String[] {"receive=0", "rs232=ttyUSB9", "password=" + MuxDevice.FULL_PASSWORD});
		// Waits up to 30 s for the upload flag; waitJob(null) then waits for the receive job to
		// finish before the snapshot is taken.
		for (int i = 0; i < 300 && !Mux.uploaded; i++) Thread.sleep(100);
		LanSessionTest.waitJob(null);
		startStatus = RS232IF.serialStatus;
		startCfg = Mux.cfgMem.clone();
	}

	@AfterClass
	public static void stop() throws Exception {
		socat.destroy();
		device.close();
	}

	@Test
	public void startWithRs232Argument() {
		assertEquals(0, Mux.localComm);
		assertEquals("ttyUSB9", Mux.CommPort);
		// assertSame checks identity, so serialStatus must hold the very String instance of this
		// literal, not just equal text.
		assertSame("Status <OK>", startStatus);
		assertArrayEquals(device.cfg(1), startCfg);
	}

	@Test
	public void receiveOverRs232FromPanel() throws Exception {
		ReceiveCfg rc = (ReceiveCfg) StartTest.select("Receive Cfg. from MUX");
		// Socket mode closes the serial interface and hides the port list; clicking rs232
		// afterwards shows the list again.
		edt(() -> rc.socket.doClick());
		assertNull(RS232IF.rs232IF);
		assertFalse(rc.ports.isShowing());
		edt(() -> rc.rs232.doClick());
		edt(() -> rc.ports.setSelectedItem("ttyUSB9"));
		waitFor(() -> rc.serialStatus.getText().equals("Status <OK>") && rc.receiveButton.isEnabled());
		edt(() -> rc.stationNum.setSelectedIndex(2));
		job(rc.receiveButton);
		assertArrayEquals(device.cfg(2), Mux.cfgMem);
		// the port is gone: it no longer opens and Receive stays off
		socat.destroy();
		// Waiting for socat to exit ensures the pseudo-terminal is gone before rs232 tries to open
		// it again.
		socat.waitFor();
		edt(() -> rc.rs232.doClick());
		waitFor(() -> rc.serialStatus.getText().equals("Status <Bad>") && !rc.receiveButton.isEnabled());
	}
}
