/*
 * Tests the Stations List against a MuxDevice that is started once per class by
 * BoardDeviceTest.startProgram. Each test opens the list through StartTest.openStations and works
 * on the shared StartTest.stations panel. stations.ser in the working directory is deleted before
 * the class, before each test and after the class, so each test starts from the default list.
 * Station2_2.mcf is deleted at start because the upload test checks that it gets created.
 */
package common;

import static org.junit.Assert.*;
import static common.StartTest.edt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.MuxDevice;

// The Stations List against the device stand-in: an entry for a remote station, renamed, then "Upload from List".
public class StationListTest {
	static MuxDevice device;

	@BeforeClass
	public static void start() throws Exception {
		new File("stations.ser").delete();
		new File("Station2_2.mcf").delete();
		device = new MuxDevice(0);
		BoardDeviceTest.startProgram(device, MuxDevice.FULL_PASSWORD);
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
		new File("stations.ser").delete();
	}

	@Before
	public void freshList() {
		new File("stations.ser").delete();
	}

	// a station added while the first of two is selected is the one then selected and shown
	@Test
	public void addedStationIsSelected() throws Exception {
		StartTest.openStations();
		StationList s = StartTest.stations;
		edt(() -> s.nameTextField.setText("A"));
		StartTest.click(s, "Add Item");
		StartTest.selectStation(0);
		edt(() -> s.nameTextField.setText("B"));
		StartTest.click(s, "Add Item");
		edt(() -> assertEquals("B", StartTest.find(s, JList.class, null).getSelectedValue()));
		assertEquals("B", s.nameTextField.getText());
	}

	// a stations file written by another program version: the list opens with the default entry
	@Test
	public void unknownClassInStationsFile() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(b)) {
			o.writeObject(new StationInfo());
		}
		// ISO-8859-1 maps each byte to exactly one char and back, and the new class name has the
		// same length, so only the class name in the stream changes.
		String st = new String(b.toByteArray(), StandardCharsets.ISO_8859_1).replace("common.StationInfo", "common.StationInfx");
		Files.write(new File("stations.ser").toPath(), st.getBytes(StandardCharsets.ISO_8859_1));
		StartTest.openStations();
		edt(() -> assertEquals("COM1", StartTest.find(StartTest.stations, JList.class, null).getModel().getElementAt(0)));
	}

	// the list cannot be saved (stations.ser is a folder): the user is told
	@Test
	public void saveFailureShown() throws Exception {
		// A directory named stations.ser makes every write of the list fail.
		new File("stations.ser").mkdir();
		StartTest.openStations();
		StationList s = StartTest.stations;
		edt(() -> s.nameTextField.setText("A"));
		JOptionPane op = (JOptionPane) ScreensTest.dialog(StartTest.find(s, AbstractButton.class, "Add Item"), JOptionPane.class);
		// Disposing the dialog's window keeps it from blocking later tests.
		edt(() -> SwingUtilities.getWindowAncestor(op).dispose());
		assertTrue(op.getMessage().toString().contains("stations.ser"));
	}

	@Test
	public void uploadFromListReceivesARemoteStationWithoutRouteFile() throws Exception {
		// Precondition: startup received station 1's configuration.
		assertArrayEquals(device.cfg(1), Mux.cfgMem);
		StartTest.openStations();
		StationList s = StartTest.stations;
		edt(() -> { s.nameTextField.setText("Remote"); s.localIFComboBox1.setSelectedIndex(1); s.param1TextField.setText("127.0.0.1");
			// Station 2 is reached over LAN through MuxDevice's port with an empty route file.
			s.param2Field.setValue(device.getPort()); s.fStationNum.setValue(2); s.ftxrxHDLC.setValue(1); s.rouFileTextField.setText(""); });
		StartTest.click(s, "Add Item");
		// Index 1 is the entry just added; index 0 holds the default entry.
		StartTest.selectStation(1);
		edt(() -> s.nameTextField.setText("Station 2"));
		StartTest.click(s, "Update Item");
		edt(() -> assertEquals("Station 2", StartTest.find(s, JList.class, null).getModel().getElementAt(1)));
		LanSessionTest.job(StartTest.find(s, AbstractButton.class, "Upload from List"));
		assertFalse(StationList.frame.isVisible());
		assertArrayEquals(device.cfg(2), Mux.cfgMem);
		assertTrue(new File(Mux.dirForCfgFiles, "Station2_2.mcf").exists());
	}
}
