package common;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import interfaces.*;
import stubs.MuxDevice;

// The rack and the board windows, per board family: a board put in a slot with "New" (in a chassis, received
// from the device stand-in) opens on a click of its slot, takes an edit into Mux.cfgMem and shows it again when the
// rack is rebuilt from that configuration. Dyn_CC, in no list of the program, comes from a jar in Mux.dirInterfaces.
public class BoardsTest {

	/**
	 * The directory is made first because FileOutputStream does not create missing directories.
	 * The jar is written before the program starts.
	 */
	@BeforeClass
	public static void start() throws Exception {
		File dir = new File(Mux.dirInterfaces);
		dir.mkdirs();
		jar(new File(dir, "Dyn_CC.jar"), Dyn_CC.class);
		StartTest.startMux();
	}

	/**
	 * Packs the class file together with every file beside it named "Name." or "Name$...", so
	 * nested and anonymous classes go in too, each under interfaces/. Dyn_CC.class and
	 * Dyn_CC$1.class become interfaces/Dyn_CC.class and interfaces/Dyn_CC$1.class, and a class
	 * whose name only begins with Dyn_CC stays out.
	 */
	static void jar(File f, Class<?> c) throws Exception {
		// The class must be loaded from a directory: new File(URI) takes only file: URIs, so a
		// class inside a jar throws here.
		File cls = new File(c.getResource(c.getSimpleName() + ".class").toURI());
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f))) {
			for (File x : cls.getParentFile().listFiles()) {
				if (x.getName().startsWith(c.getSimpleName() + ".") || x.getName().startsWith(c.getSimpleName() + "$")) {
					out.putNextEntry(new JarEntry("interfaces/" + x.getName()));
					out.write(Files.readAllBytes(x.toPath()));
				}
			}
		}
	}

	// as on a click elsewhere, the board windows lose the focus (and check for changes)
	static void leaveBoards() throws Exception {
		// The empty second run lets the focus-lost events queued by the first be handled before
		// returning.
		StartTest.edt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner());
		StartTest.edt(() -> {});
	}

	static void newDevice(String kind) throws Exception {
		// Edits pending in an open board window are checked before the device is replaced.
		leaveBoards();
		Container nd = (Container) StartTest.select("New");
		StartTest.click(nd, kind);
		StartTest.click(nd, "Create new device");
		waitRack();
	}

	// Receive Cfg. from MUX over the LAN from a device stand-in
	static void receiveFrom(MuxDevice d) throws Exception {
		leaveBoards();
		StartTest.select("Receive Cfg. from MUX");
		ReceiveCfg rc = ReceiveCfg.receiveCfg;
		StartTest.edt(() -> { rc.socket.doClick(); ReceiveCfg.fAddress.setText("127.0.0.1"); ReceiveCfg.fDstPort.setValue(d.getPort()); rc.reconnectButton.doClick(); });
		LanSessionTest.waitFor(() -> rc.receiveButton.isEnabled());
		// The old rack is kept so the wait ends only when a new Rack object is set.
		Rack old = Mux.rack;
		LanSessionTest.job(rc.receiveButton);
		LanSessionTest.waitFor(() -> Mux.rack != old);
		waitRack();
		d.close();
	}

	static void waitRack() throws Exception {
		// Waits up to 10 s (100 × 100 ms) for a rack with a showing frame. Only the rack itself is
		// asserted, with the uncaught exceptions as the message so a failure shows why.
		for (int i = 0; i < 100 && (Mux.rack == null || !Mux.rackFrame.isShowing()); i++) Thread.sleep(100);
		StartTest.edt(() -> {});
		assertNotNull(StartTest.uncaught.toString(), Mux.rack);
	}

	// "New" of the slot, then the menu item of the board class
	static AnyBoard newBoard(int slot, Class<?> cls) throws Exception {
		StartTest.edt(() -> {
			Mux.rack.newButton[slot].doClick();
			// Slot 14 takes the controller menu and every other slot the board menu.
			JPopupMenu menu = slot == 14 ? Mux.rack.popupCtrl : Mux.rack.popupBrd;
			for (Component c : menu.getComponents()) {
				// An item is matched by the BoardClass stored under its own text. When no item has
				// the class, nothing is clicked and the assertSame in open fails.
				if (c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof Rack.BrdAction) {
					JMenuItem mi = (JMenuItem) c;
					if (((BoardClass) mi.getAction().getValue(mi.getText())).boardClass == cls) mi.doClick();
				}
			}
			// The menu the New button opened is hidden, as after a real choice.
			menu.setVisible(false);
		});
		return open(slot, cls);
	}

	// a click on the slot opens the board window
	static AnyBoard open(int slot, Class<?> cls) throws Exception {
		StartTest.edt(() -> Rack.sButton[slot].doClick());
		// The second run lets events posted by the click be handled before the window is checked.
		StartTest.edt(() -> {});
		assertSame(cls, Rack.sButton[slot].anyBoard.getClass());
		assertTrue(Rack.sButton[slot].boardFrame.isShowing());
		return Rack.sButton[slot].anyBoard;
	}

	static void rebuild() throws Exception {
		leaveBoards();
		StartTest.edt(() -> { ClearCfg.run(); Mux.descriptions.readFromFile("", "", true); });
		waitRack();
	}

	// rows {slot, board class, controls to edit}: the boards go in with "New" (in a chassis, from the
	// configuration) and come back from the configuration they write; they take the edits, write the
	// configuration; in the rack rebuilt from it they show the edits again and write the same slot bytes
	static AnyBoard[] family(String device, Object[][] rows) throws Exception {
		if (device.equals("ECoDXX-32E1")) {	// a chassis has the boards the device reports
			receiveFrom(new MuxDevice(0, "ecodxx"));
		} else {
			newDevice(device);
		}
		// A controller goes into slot 14 first unless the first row is that board itself. A row
		// with another controller in slot 14 then replaces it.
		if (Rack.commonBoard && rows[0][1] != Com4xE1oLAN.class) {
			newBoard(14, Com4xE1oLAN.class);
		}
		for (Object[] r : rows) {
			// Without commonBoard the boards are already there from the received configuration, so
			// no "New" is used.
			if (Rack.commonBoard) newBoard((Integer) r[0], (Class<?>) r[1]);
		}
		// The boards are written into Mux.cfgMem before the rebuild, so the rack that comes back
		// is built from them.
		StartTest.edt(() -> Mux.rack.applyFunction(1));
		rebuild();
		List<Object> states = new ArrayList<Object>();
		for (Object[] r : rows) {
			AnyBoard b = open((Integer) r[0], (Class<?>) r[1]);
			// From index 2 on, a row holds control names.
			for (int i = 2; i < r.length; i++) {
				Object c = control(b, (String) r[i]);
				StartTest.edt(() -> edit(c));
				// The state is taken right after the edit and must be shown again after the second
				// rebuild.
				states.add(state(c));
			}
		}
		StartTest.edt(() -> Mux.rack.applyFunction(1));
		// This is a copy because the rebuild and the next apply write Mux.cfgMem again.
		byte[] cfg = Mux.cfgMem.clone();
		rebuild();
		// Applying the rebuilt rack must give the same slot bytes as the copy.
		StartTest.edt(() -> Mux.rack.applyFunction(1));
		AnyBoard[] boards = new AnyBoard[rows.length];
		int k = 0;
		for (int j = 0; j < rows.length; j++) {
			Object[] r = rows[j];
			boards[j] = open((Integer) r[0], (Class<?>) r[1]);
			// k walks the states in the order they were added: row by row, then control by
			// control.
			for (int i = 2; i < r.length; i++) assertEquals(r[1] + " " + r[i], states.get(k++), state(control(boards[j], (String) r[i])));
			for (int i = 0; i < 128; i++) {
				// Each slot has 128 bytes from 2048, so slot 3 covers 2432 to 2559. Bytes 5 to 9
				// of a slot are left out of the comparison.
				int a = 2048 + 128 * (Integer) r[0] + i;
				if (i < 5 || i > 9) assertEquals(r[1] + " cfg " + a, cfg[a], Mux.cfgMem[a]);
			}
		}
		assertTrue(StartTest.uncaught.toString(), StartTest.uncaught.isEmpty());
		return boards;
	}

	// "name" or "name.index" of an array: a field of the board class or its superclasses
	static Object control(Object board, String name) throws Exception {
		String[] n = name.split("\\.");
		// Superclasses are searched upward. A name no class declares ends in a
		// NullPointerException once the search passes Object.
		for (Class<?> c = board.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(n[0]);
				// Needed for private and protected fields.
				f.setAccessible(true);
				// "channelType.1" gives element 1 of the array in field channelType.
				return n.length > 1 ? Array.get(f.get(board), Integer.parseInt(n[1])) : f.get(board);
			} catch (NoSuchFieldException e) {
			}
		}
	}

	static void edit(Object c) {
		// Each edit must change the value: a combo box goes from 1 to 2 and from any other index
		// to 1, a button toggles, and a slider goes to its maximum.
		if (c instanceof JComboBox) ((JComboBox) c).setSelectedIndex(((JComboBox) c).getSelectedIndex() == 1 ? 2 : 1);
		if (c instanceof AbstractButton) ((AbstractButton) c).doClick();
		if (c instanceof JSlider) ((JSlider) c).setValue(((JSlider) c).getMaximum());
		// An IPfield gets an address and other text fields get "64".
		if (c instanceof JTextComponent) ((JTextComponent) c).setText(c instanceof IPfield ? "10.1.2.3" : "64");
		if (c instanceof JTable) ((JTable) c).setValueAt(-2.5f, 0, 0);
	}

	static Object state(Object c) {
		if (c instanceof JComboBox) return ((JComboBox) c).getSelectedIndex();
		if (c instanceof AbstractButton) return ((AbstractButton) c).isSelected();
		if (c instanceof JSlider) return ((JSlider) c).getValue();
		// The value is compared times ten and rounded to an int, so -2.5 becomes -25 and no float
		// equality is needed.
		if (c instanceof JTable) return Math.round(((Number) ((JTable) c).getValueAt(0, 0)).floatValue() * 10);
		// Anything not matched above must be a JTextComponent, or the cast throws.
		return ((JTextComponent) c).getText();
	}

	@Test
	public void analogBoards() throws Exception {
		family("FMXM-16", new Object[][] { { 0, FXO.class, "selectStreams", "bitCTx" }, { 1, FXS.class, "selectStreams", "activ1bitTx" },
				{ 2, EM.class, "selectStreams", "signalingType" }, { 3, AnalogUni10.class, "selectStreams" } });
	}

	@Test
	public void fixedAnalogBoard() throws Exception {
		AnalogUni b = (AnalogUni) family("FMXM-16", new Object[][] { { 0, AnalogUni.class, "selectStreams", "channelType.1",
				"analogTable.1", "bitATx.1", "activ1bitRx.0", "bit1Rx.1", "filter_tx.0" } })[0];
		assertTrue(b.bitATx[0].isEnabled());		// "CAS - Other": the CAS bits can be set
		// fixed cross-connect: channel p on time slot 1 of stream 2k+5+p (k = 1), both streams with CAS
		assertEquals(1, Mux.crossTable.slots[6][1]);
		assertEquals(2, Mux.crossTable.chans[7][1]);
		assertTrue(Mux.crossTable.cas[6] && Mux.crossTable.cas[7]);
		// CAS bits a and b both from M (channel 1), both "d" (channel 2): so again in the rebuilt rack
		StartTest.edt(() -> { b.bitATx[0].setSelectedIndex(0); b.bitBTx[0].setSelectedIndex(1);
				b.bitATx[1].setSelectedIndex(3); b.bitBTx[1].setSelectedIndex(3); Mux.rack.applyFunction(1); });
		rebuild();
		AnalogUni r = (AnalogUni) open(0, AnalogUni.class);
		assertEquals("M M d d", r.bitATx[0].getSelectedItem() + " " + r.bitBTx[0].getSelectedItem() + " "
				+ r.bitATx[1].getSelectedItem() + " " + r.bitBTx[1].getSelectedItem());
	}

	@Test
	public void digital4MBoards() throws Exception {
		// Index 2 is the LANx4 row.
		AnyBoard l = family("FMXM-16", new Object[][] { { 0, Confr.class, "selectStreams" },
				{ 2, E1x4Prt.class, "hdb3AMI.1", "hdb3AMI.3" }, { 3, LANx4.class, "selectStreams", "rateSelect.1" } })[2];
		// port 1 alone on stream 16 at 2048 kbit/s, channel 32 on time slot 0: another board in the slot frees them all
		Object strm = control(l, "selectStreamsSingle.0"), on = control(l, "portOn.0"), rate = control(l, "rateSelect.0");
		StartTest.edt(() -> { ((JComboBox) strm).setSelectedIndex(11); ((AbstractButton) on).doClick(); ((JComboBox) rate).setSelectedIndex(31); });
		// Cross table rows are the stream less one and hold the rack slot plus one: stream 16 is
		// row 15, and slot 3 reads 4.
		assertEquals(4, Mux.crossTable.slots[15][0]);
		newBoard(3, Confr.class);
		assertEquals(0, Mux.crossTable.slots[15][0] + Mux.crossTable.slots[15][1]);
	}

	@Test
	public void crossBoards() throws Exception {
		family("ECoDXX-32E1", new Object[][] { { 0, Confr3W.class }, { 1, E1x4oEth.class, "selectStreams.0", "txOff" },
				{ 2, V35.class, "payload", "dte" }, { 3, RS232_2ch.class, "mode.1", "dataBits.0" } });
	}

	@Test
	public void controllerBoards() throws Exception {
		// Each family call starts a new device, so each controller is tried on its own.
		family("FMXM-16", new Object[][] { { 14, Com4xE1oLAN.class, "packet_value", "txOff" } });
		family("FMXM-16", new Object[][] { { 14, Com8xE1oOpt.class, "portOn.3", "optLoop" } });
		family("FMXM-16", new Object[][] { { 14, Com8xE1oOptx2.class, "portOn.5", "optLoopB" } });
		// a description of port 5 written to file and read back is shown in port 5's column
		newDevice("FMXM-16");
		AnyBoard x2 = newBoard(14, Com8xE1oOptx2.class);
		StartTest.edt(() -> x2.table.setValueAt("Far end", 3, 9));
		ScreensTest.writeAndReadBack(new File("optx2.mcf").getAbsoluteFile());
		AnyBoard r = open(14, Com8xE1oOptx2.class);
		assertEquals("Far end", r.table.getValueAt(3, 9));
		// The description shows in its own column only; column 1 of that row stays empty.
		assertEquals("", r.table.getValueAt(3, 1));
		newBoard(14, CtrlUnfr.class);		// writes no configuration: its window only
	}

	@Test
	public void plugInBoard() throws Exception {
		// Dyn_CC is the class packed into the jar in start.
		family("FMXM-16", new Object[][] { { 1, Dyn_CC.class, "localIP", "netMask" } });
	}
}
