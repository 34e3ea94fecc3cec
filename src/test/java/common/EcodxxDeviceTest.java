package common;

import static org.junit.Assert.*;
import static common.StartTest.edt;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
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
		// The title must show full access and the backup configuration.
		assertEquals("Control Panel  Full Access BACKUP configuration", Mux.mainFrame.getTitle());
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	@Test
	public void e1PortsOfE1x4oEthWrittenToFile() throws Exception {
		AnyBoard b = BoardsTest.open(1, E1x4oEth.class);
		// All four E1 port panes must show.
		for (int i = 0; i < 4; i++) assertTrue(((JComponent) BoardsTest.control(b, "e1BankPane." + i)).isVisible());
		ScreensTest.open("Write Cfg. to file");
		ScreensTest.chooseFile(WriteCfg.jButton1, new File("ecodxx.mcf").getAbsoluteFile());
		// The .dsc is written beside the .mcf.
		assertTrue(new File("ecodxx.mcf").isFile() && new File("ecodxx.dsc").isFile());
		assertTrue(StartTest.uncaught.toString(), StartTest.uncaught.isEmpty());
	}

	// the .mcf cannot be written (its name is taken by a folder): the user is told and no .dsc is written
	@Test
	public void writeFailureShown() throws Exception {
		// A folder in place of the file makes the write fail.
		new File("taken.mcf").mkdir();
		ScreensTest.open("Write Cfg. to file");
		ScreensTest.chooseFile(WriteCfg.jButton1, new File("taken.mcf").getAbsoluteFile());
		JOptionPane op = (JOptionPane) ScreensTest.dialog(JOptionPane.class);
		// The message is dismissed so later tests find no open dialog.
		edt(() -> SwingUtilities.getWindowAncestor(op).dispose());
		assertFalse(new File("taken.dsc").exists());
		// The folder is removed so the next run starts without it; delete works because the folder
		// is empty.
		new File("taken.mcf").delete();
	}

	// port 1 switched off, its stream then taken by port 2: port 1 moved to another stream leaves port 2's stream as it is
	@Test
	public void e1PortOffThenMoved() throws Exception {
		AnyBoard b = BoardsTest.open(1, E1x4oEth.class);
		AbstractButton on1 = (AbstractButton) BoardsTest.control(b, "portOn.0"), on2 = (AbstractButton) BoardsTest.control(b, "portOn.1");
		JComboBox<?> s1 = (JComboBox<?>) BoardsTest.control(b, "selectStreams.0"), s2 = (JComboBox<?>) BoardsTest.control(b, "selectStreams.1");
		// Port 1 and then port 2 are put on the same stream, index 19.
		StartTest.edt(() -> { s1.setSelectedIndex(19); on1.doClick(); on1.doClick(); s2.setSelectedIndex(19); on2.doClick(); });
		// Stream 20 TS 5 holds slot 2, the E1x4oEth in rack slot 1.
		assertEquals(2, Mux.crossTable.slots[19][5]);
		StartTest.edt(() -> s1.setSelectedIndex(20));
		// Moving port 1 must not free port 2's slot.
		assertEquals(2, Mux.crossTable.slots[19][5]);
	}

	// port 3 of the E1x4oEth on stream 3, TS 1 <> bridge 2 channel 1 of the Confr3W (stream 32 TS 26): so in the connection list
	@Test
	public void conferenceBridgeInConnectionList() throws Exception {
		AnyBoard b = BoardsTest.open(1, E1x4oEth.class);
		JComboBox<?> s3 = (JComboBox<?>) BoardsTest.control(b, "selectStreams.2");
		AbstractButton on3 = (AbstractButton) BoardsTest.control(b, "portOn.2");
		CrossTable ct = Mux.crossTable;
		StartTest.edt(() -> { s3.setSelectedIndex(2); on3.doClick(); ct.jComboBox[0].setSelectedIndex(2); ct.jComboBox[1].setSelectedIndex(31);
				ct.tables[0].setRowSelectionInterval(1, 1); ct.tables[1].setRowSelectionInterval(26, 26); });
		StartTest.click(ct, "Connect <>");
		ScreensTest.open("Write Cfg. to file");
		File csv = new File("bridge.csv").getAbsoluteFile();
		ScreensTest.chooseFile(WriteCfg.jButton2, csv);
		List<String> lines = Files.readAllLines(csv.toPath());
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("2,TDMoEth,3,1,") && l.contains(",32,26,1,Confr3W,2,1,")));
	}

	@Test
	public void rs232BoardSent() throws Exception {
		AnyBoard b = BoardsTest.open(3, RS232_2ch.class);
		Object mode = BoardsTest.control(b, "mode.1");
		StartTest.edt(() -> BoardsTest.edit(mode));
		// The job's message becomes the assertion message.
		String msg = LanSessionTest.job(b.sendButton);
		// Slot 3's block starts at 2048 + 384 = 2432, so its byte 46 is 2478.
		assertEquals(msg, 0x10, device.cfg(1)[2048 + 3 * 128 + 46] & 0x30);
	}
}
