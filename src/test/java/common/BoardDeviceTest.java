package common;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.lang.reflect.Array;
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
		// Waits up to 300 x 100 ms = 30 s for the upload.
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
		// Waits up to 10 s for a rack frame other than the old one and a non-null rack.
		for (int i = 0; i < 100 && (Mux.rackFrame == old || Mux.rack == null); i++) Thread.sleep(100);
		BoardsTest.waitRack();
	}

	@Test
	public void rackOfTheDeviceAndANewBoard() throws Exception {
		Class<?>[] boards = { E1x4Prt.class, FXS.class, FXO.class, EM.class, AnalogUni10.class, LANx4.class };
		for (int i = 0; i < boards.length; i++) {
			BoardsTest.open(i, boards[i]);
			// A board as the device holds it shows the idle colour.
			assertEquals(Rack.idleCol, Rack.idleColors[i]);
		}
		// Index 14 is slot 15.
		BoardsTest.open(14, Com8xE1oOpt.class);
		// "New" Confr in slot 7, where the device has no board: sent, then received back it is a mismatch
		AnyBoard b = BoardsTest.newBoard(6, Confr.class);
		LanSessionTest.job(b.sendButton);
		// Slot index 6 starts at byte 2048 + 6 * 128 = 2816 of the device's configuration.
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
			// Column 1 renders as a combo; its selected item is the channel type shown for each of
			// the 10 channels.
			for (int i = 0; i < 10; i++) shown[i] = ((JComboBox<?>) b.table.prepareRenderer(b.table.getCellRenderer(i, 1), i, 1)).getSelectedItem().toString();
		});
		assertEquals("[FXSu, FXSu, FXOu, FXOu, E&M 4Wu, E&M 4Wu, E&M 2Wu, E&M 2Wu, DSP 2Wu, DSP 4Wu]", Arrays.toString(shown));
	}

	// the controller's ports 5-8 as a route for the remote stations: the last streams, ports 1-4 streams 1-4
	@Test
	public void controllerPortsAsNfasStreams() throws Exception {
		BoardsTest.open(14, Com8xE1oOpt.class);
		StartTest.select("Receive Cfg. from MUX");
		JComboBox<?> c = ReceiveCfg.receiveCfg.ftxrxHDLC;
		int[] strm = new int[8];
		for (int i = 0; i < c.getItemCount(); i++) {
			// Items read "Slot 15 P<n>"; port n is stored at n - 1.
			String[] l = c.getItemAt(i).toString().split(" P");
			if (l[0].equals("Slot 15")) strm[Integer.parseInt(l[1]) - 1] = ((StreamChoice) c.getItemAt(i)).getData();
		}
		assertEquals("[1, 2, 3, 4, 13, 14, 15, 16]", Arrays.toString(strm));
	}

	// stream 1 holds time slots of the device's controller; its port 3 is off on stream 1: the mouse over that "Port On" leaves them
	@Test
	public void mouseOverControllerPortOn() throws Exception {
		AnyBoard b = BoardsTest.open(14, Com8xE1oOpt.class);
		AbstractButton on3 = (AbstractButton) BoardsTest.control(b, "portOn.2");
		// Stream 1 TS 5 is held by slot 15 before and after the rollover.
		assertEquals(15, Mux.crossTable.slots[0][5]);
		StartTest.edt(() -> { on3.getModel().setRollover(true); on3.getModel().setRollover(false); });
		assertEquals(15, Mux.crossTable.slots[0][5]);
	}

	// a description of a channel of port 5 of the controller, sent and received back, is shown in port 5's column
	@Test
	public void controllerPort5DescriptionReceivedBack() throws Exception {
		AnyBoard b = BoardsTest.open(14, Com8xE1oOpt.class);
		// Row 3, column 9 of the controller's table.
		StartTest.edt(() -> b.table.setValueAt("Far end", 3, 9));
		LanSessionTest.job(b.sendButton);
		receive();
		AnyBoard r = BoardsTest.open(14, Com8xE1oOpt.class);
		assertEquals("Far end", r.table.getValueAt(3, 9));
	}

	// a balance step of a new analog board the device does not hold fails: its balance buttons come back
	@Test
	public void balanceStepFailsAndButtonsComeBack() throws Exception {
		AnalogUni b = (AnalogUni) BoardsTest.newBoard(7, AnalogUni.class);
		// The first button of the first row of the "plus" array.
		AbstractButton plus = (AbstractButton) Array.get(Array.get(BoardsTest.control(b, "plus"), 0), 0);
		StartTest.edt(() -> plus.doClick());
		assertFalse(plus.isEnabled());
		// Waits up to 30 s for the failed step to re-enable the button.
		for (int i = 0; i < 300 && !plus.isEnabled(); i++) Thread.sleep(100);
		assertTrue(plus.isEnabled());
		receive();		// the rack of the device again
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
		// Gives the terminal half a second before the first key.
		Thread.sleep(500);
		for (char c : keys.toCharArray()) {
			// Each key goes through the keymap's default action on the event thread, as if typed.
			StartTest.edt(() -> t.getKeymap().getDefaultAction().actionPerformed(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, "" + c)));
		}
	}
}
