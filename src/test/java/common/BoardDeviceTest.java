package common;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import interfaces.*;
import stubs.MuxDevice;

// The rack received from the device stand-in, a board's alarms, Discover, and the board terminals
// ("Board Ctrl" of an analog board, the HDSL modem terminal) talking to the stand-in.
public class BoardDeviceTest {
	static MuxDevice device;

	@BeforeClass
	public static void start() throws Exception {
		device = new MuxDevice(0);
		startProgram(device, MuxDevice.ADMIN_PASSWORD);
	}

	// the program started to receive from the device stand-in, as a user starts it
	static void startProgram(MuxDevice d, String password) throws Exception {
		Mux.main(new String[] {"receive=0", "ip=127.0.0.1", "port=" + d.getPort(), "password=" + password});
		for (int i = 0; i < 300 && !Mux.uploaded; i++) Thread.sleep(100);
		LanSessionTest.waitJob(null);
		BoardsTest.waitRack();
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	static void receive() throws Exception {
		JInternalFrame old = Mux.rackFrame;
		LanSessionTest.job(ReceiveCfg.receiveCfg.receiveButton);
		for (int i = 0; i < 100 && (Mux.rackFrame == old || Mux.rack == null); i++) Thread.sleep(100);
		BoardsTest.waitRack();
	}

	@Test
	public void rackOfTheDeviceAndANewBoard() throws Exception {
		Class<?>[] boards = { E1x4Prt.class, FXS.class, FXO.class, EM.class, AnalogUni10.class, LANx4.class };
		for (int i = 0; i < boards.length; i++) {
			BoardsTest.open(i, boards[i]);
			assertEquals(Rack.idleCol, Rack.idleColors[i]);
		}
		BoardsTest.open(14, Com8xE1oOpt.class);
		// "New" Confr in slot 7, where the device has no board: sent, then received back it is a mismatch
		AnyBoard b = BoardsTest.newBoard(6, Confr.class);
		LanSessionTest.job(b.sendButton);
		assertEquals((byte) 0x81, device.cfg(1)[2048 + 6 * 128]);
		receive();
		BoardsTest.open(6, Confr.class);
		assertFalse(Rack.sButton[6].anyBoard.boardMatch);
		assertEquals(Color.RED, Rack.idleColors[6]);
	}

	// an E1 port switched on and sent: the device reports its loss of signal, marked in the board's alarms
	@Test
	public void portAlarmInBoardAlarms() throws Exception {
		E1x4Prt b = (E1x4Prt) BoardsTest.open(0, E1x4Prt.class);
		AbstractButton portOn = (AbstractButton) BoardsTest.control(b, "portOn.0");
		StartTest.edt(() -> portOn.doClick());
		LanSessionTest.job(b.sendButton);
		StartTest.edt(() -> b.alarmButton.doClick());
		LanSessionTest.waitFor(() -> "!".equals(b.alarmTable.getValueAt(0, 0)));
		assertEquals("Off", b.alarmTable.getValueAt(0, 1));
		StartTest.edt(() -> b.closeAlarmButton.doClick());
		assertNull(b.alarmFrame);
	}

	// Discover asks the board for its fitted channel types
	@Test
	public void discoverShowsFittedChannelTypes() throws Exception {
		AnyBoard b = BoardsTest.open(4, AnalogUni10.class);
		LanSessionTest.job(StartTest.find(b, AbstractButton.class, "Discover"));
		String[] shown = new String[10];
		StartTest.edt(() -> {
			for (int i = 0; i < 10; i++) shown[i] = ((JComboBox<?>) b.table.prepareRenderer(b.table.getCellRenderer(i, 1), i, 1)).getSelectedItem().toString();
		});
		assertEquals("[FXSu, FXSu, FXOu, FXOu, E&M 4Wu, E&M 4Wu, E&M 2Wu, E&M 2Wu, DSP 2Wu, DSP 4Wu]", Arrays.toString(shown));
	}

	@Test
	public void boardTerminals() throws Exception {
		// an FXS of version 5 (as the device reports it) offers "Board Ctrl" to the admin
		AnyBoard b = BoardsTest.open(1, FXS.class);
		StartTest.edt(() -> StartTest.find(b, AbstractButton.class, "Board Ctrl").doClick());
		type(BoardControl.textArea, "F\n");
		LanSessionTest.waitFor(() -> BoardControl.textArea.getText().contains("Tx gain adjust"));
		StartTest.edt(() -> StartTest.find(BoardControl.boardControl, AbstractButton.class, "Exit").doClick());

		StartTest.edt(() -> ModemControl.createAndShowGUI(1, 10));
		type(ModemControl.textArea, "at\n");
		LanSessionTest.waitFor(() -> ModemControl.textArea.getText().contains("OK"));
		StartTest.edt(() -> StartTest.find(ModemControl.modemControl, AbstractButton.class, "Exit").doClick());
	}

	// keys typed into a terminal
	static void type(JTextArea t, String keys) throws Exception {
		Thread.sleep(500);
		for (char c : keys.toCharArray()) {
			StartTest.edt(() -> t.getKeymap().getDefaultAction().actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, "" + c)));
		}
	}
}
