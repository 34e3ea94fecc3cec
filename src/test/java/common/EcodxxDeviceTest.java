package common;

import static org.junit.Assert.*;
import static common.StartTest.edt;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import interfaces.*;
import stubs.MuxDevice;

// An ECoDXX-32E1 running on its backup configuration: the title says so, the E1x4oEth shows the
// ports the device reports and Write Cfg. to file takes its descriptions, the RS232_2ch sends.
public class EcodxxDeviceTest {
	static MuxDevice device;

	@BeforeClass
	public static void start() throws Exception {
		device = new MuxDevice(0, "ecodxx", "backup");
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { synchronized (StartTest.uncaught) { StartTest.uncaught.add(e); } });
		BoardDeviceTest.startProgram(device, MuxDevice.FULL_PASSWORD);
		assertEquals("Control Panel  Full Access BACKUP configuration", Mux.mainFrame.getTitle());
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	@Test
	public void e1PortsOfE1x4oEthWrittenToFile() throws Exception {
		AnyBoard b = BoardsTest.open(1, E1x4oEth.class);
		for (int i = 0; i < 4; i++) assertTrue(((JComponent) BoardsTest.control(b, "e1BankPane." + i)).isVisible());
		ScreensTest.open("Write Cfg. to file");
		ScreensTest.chooseFile(WriteCfg.jButton1, new File("ecodxx.mcf").getAbsoluteFile());
		assertTrue(new File("ecodxx.mcf").isFile() && new File("ecodxx.dsc").isFile());
		assertTrue(StartTest.uncaught.toString(), StartTest.uncaught.isEmpty());
	}

	// the .mcf cannot be written (its name is taken by a folder): the user is told and no .dsc is written
	@Test
	public void writeFailureShown() throws Exception {
		new File("taken.mcf").mkdir();
		ScreensTest.open("Write Cfg. to file");
		ScreensTest.chooseFile(WriteCfg.jButton1, new File("taken.mcf").getAbsoluteFile());
		JOptionPane op = (JOptionPane) ScreensTest.dialog(JOptionPane.class);
		edt(() -> SwingUtilities.getWindowAncestor(op).dispose());
		assertFalse(new File("taken.dsc").exists());
		new File("taken.mcf").delete();
	}

	@Test
	public void rs232BoardSent() throws Exception {
		AnyBoard b = BoardsTest.open(3, RS232_2ch.class);
		Object mode = BoardsTest.control(b, "mode.1");
		StartTest.edt(() -> BoardsTest.edit(mode));
		String msg = LanSessionTest.job(b.sendButton);
		assertEquals(msg, 0x10, device.cfg(1)[2048 + 3 * 128 + 46] & 0x30);
	}
}
