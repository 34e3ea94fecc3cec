package common;

import static org.junit.Assert.*;
import static common.StartTest.edt;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.AfterClass;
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

	@Test
	public void uploadFromListReceivesARemoteStationWithoutRouteFile() throws Exception {
		assertArrayEquals(device.cfg(1), Mux.cfgMem);
		StartTest.openStations();
		StationList s = StartTest.stations;
		edt(() -> { s.nameTextField.setText("Remote"); s.localIFComboBox1.setSelectedIndex(1); s.param1TextField.setText("127.0.0.1");
			s.param2Field.setValue(device.getPort()); s.fStationNum.setValue(2); s.ftxrxHDLC.setValue(1); s.rouFileTextField.setText(""); });
		StartTest.click(s, "Add Item");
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
