package common;

import static org.junit.Assert.*;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import interfaces.*;
import stubs.MuxDevice;

// The unframed device (stand-in with the CtrlUnfr controller, no streams) received at the program's start:
// its rack with the unframed boards, a board's change sent and received back, Restart and the alarms.
public class UnframedDeviceTest {
	static MuxDevice device;

	@BeforeClass
	public static void start() throws Exception {
		device = new MuxDevice(0, "ctrl=CtrlUnfr");
		BoardDeviceTest.startProgram(device, MuxDevice.FULL_PASSWORD);
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	@Test
	public void rackOfTheUnframedDevice() throws Exception {
		BoardsTest.open(0, E1x4L10oOptU.class);
		BoardsTest.open(1, E1x4L100oOptU.class);
		BoardsTest.open(14, CtrlUnfr.class);
		// An unframed device has no streams, so no cross table is built.
		assertNull(Mux.crossTable);
		// "New" on an empty slot lists the unframed boards
		String[] items = new String[3];
		StartTest.edt(() -> {
			Mux.rack.newButton[2].doClick();
			Component[] c = Mux.rack.popupBrd.getComponents();
			// Only the first three popup items are read, and the popup is hidden again on the same
			// thread so it does not stay open for later tests.
			for (int i = 0; i < 3; i++) items[i] = ((JMenuItem) c[i]).getText();
			Mux.rack.popupBrd.setVisible(false);
		});
		assertArrayEquals(new String[] {"Empty", "E1x4L100oOptU", "E1x4L10oOptU"}, items);
	}

	@Test
	public void boardChangeSentAndReceivedBack() throws Exception {
		E1x4LANoOptU b = (E1x4LANoOptU) BoardsTest.open(0, E1x4L10oOptU.class);
		StartTest.edt(() -> { b.portName[2].setText("Line 3"); b.portOn[1].doClick(); b.hdb3AMI[3].setSelectedIndex(1); });
		LanSessionTest.job(b.sendButton);
		// The device's configuration must already hold the change before the program reads it
		// back.
		assertEquals(2, device.cfg(1)[b.cfgBase + 60]);
		BoardDeviceTest.receive();
		E1x4LANoOptU r = (E1x4LANoOptU) BoardsTest.open(0, E1x4L10oOptU.class);
		// A new window proves the values below come from the received configuration, not from the
		// edited window.
		assertNotSame(b, r);
		assertEquals("Line 3", r.portName[2].getText());
		assertFalse(r.portOn[1].isSelected());
		assertEquals(1, r.hdb3AMI[3].getSelectedIndex());
	}

	@Test
	public void restartAndAlarms() throws Exception {
		AnyBoard b = BoardsTest.open(1, E1x4L100oOptU.class);
		assertTrue(LanSessionTest.job(StartTest.find(b, AbstractButton.class, "Restart")).contains("Command executed"));
		StartTest.edt(() -> b.alarmButton.doClick());
		// The alarm pane appears only after the alarm answer arrives, so this waits instead of
		// asserting at once.
		LanSessionTest.waitFor(() -> b.alarmNorthButtonPane.isVisible());
		// the E1 ports are on and have no signal; the optic port has
		Object[] los = new Object[5];
		StartTest.edt(() -> { for (int i = 0; i < 5; i++) los[i] = b.alarmTable.getValueAt(0, i); b.closeAlarmButton.doClick(); });
		assertArrayEquals(new Object[] {"!", "!", "!", "!", ""}, los);
	}
}
