package common;

import static org.junit.Assert.*;
import static common.StartTest.edt;
import static common.LanSessionTest.job;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.MuxDevice;

// Send Cfg., Read/Write Cfg. file, Synchronization, Local station, Compatibility, the password
// dialogs, SNMP community and Backup Cfg. from the program's start against the device stand-in.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {
	static MuxDevice device;

	/**
	 * The methods run in name order (b_, c_, …) and build on one another: b_ leaves admin access,
	 * and g_ changes the full access password.
	 */
	@BeforeClass
	public static void start() throws Exception {
		device = new MuxDevice(0, "features=1F");		// with the old-boards mode, that found ver.1 boards
		Mux.main(new String[] {"receive=0", "ip=127.0.0.1", "port=" + device.getPort(), "password=" + MuxDevice.ADMIN_PASSWORD});
		waitRack(null);
		assertEquals("Control Panel  Admin Access", Mux.mainFrame.getTitle());
	}

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(c.getAsBoolean());
	}

	static void waitRack(Rack old) throws Exception {
		// Waits up to 20 s for a rack other than old whose configuration is done, then lets its
		// windows settle.
		waitFor(() -> Mux.rack != null && Mux.rack != old && Mux.rack.ConfigureDone);
		Thread.sleep(500);
		edt(() -> {});
	}

	/**
	 * Searches depth-first and returns the first component of type k, or null.
	 */
	static Component find(Container c, Class<?> k) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x)) return x;
			Component y = x instanceof Container ? find((Container) x, k) : null;
			if (y != null) return y;
		}
		return null;
	}

	// a modal dialog holding a k (file chooser, message) opened by a click
	static Component dialog(AbstractButton b, Class<?> k) throws Exception {
		SwingUtilities.invokeLater(() -> b.doClick());
		return dialog(k);
	}

	static Component dialog(Class<?> k) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && find((JDialog) w, k) != null) return find((JDialog) w, k);
			Thread.sleep(100);
		}
		// fail throws, so the return is there only for the compiler.
		fail("no dialog");
		return null;
	}

	static void chooseFile(AbstractButton b, File f) throws Exception {
		JFileChooser fc = (JFileChooser) dialog(b, JFileChooser.class);
		// approveSelection acts as the user's OK and closes the modal chooser, letting the click
		// that opened it return.
		edt(() -> { fc.setSelectedFile(f); fc.approveSelection(); });
		edt(() -> {});
	}

	// Write Cfg. to file f, then Read Cfg. from file f: returns when the rack read from it is built
	static void writeAndReadBack(File f) throws Exception {
		open("Write Cfg. to file");
		chooseFile(WriteCfg.jButton1, f);
		Rack old = Mux.rack;
		chooseFile(((ReadCfg) open("Read Cfg. from file")).jButton1, f);
		waitRack(old);
	}

	// selects a Control Panel item as the user does; returns the panel shown
	static Object open(String item) throws Exception {
		edt(() -> {
			JTree t = (JTree) ((JScrollPane) Mux.splitPane.getLeftComponent()).getViewport().getView();
			// Clearing first makes reselecting the current item fire a selection change again.
			t.clearSelection();
			Enumeration<?> e = ((DefaultMutableTreeNode) t.getModel().getRoot()).breadthFirstEnumeration();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				// There is no break: when several nodes carry the name, the last one in
				// breadth-first order stays selected.
				if (n.getUserObject().toString().equals(item)) t.setSelectionPath(new TreePath(n.getPath()));
			}
		});
		// Read after the selection listeners have run on the EDT, so this is the new item's panel.
		return Mux.itemPanel;
	}

	// clicks the visible, enabled button of that text on the panel, then lets the EDT open what it opens
	static void click(Container c, String text) throws Exception {
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton && ((AbstractButton) x).getText().equals(text)) {
				assertTrue(text, x.isShowing() && x.isEnabled());
				edt(() -> ((AbstractButton) x).doClick());
				edt(() -> {});
				return;
			}
			if (x instanceof Container) click((Container) x, text);
		}
	}

	static String enterPassword(String pw) throws Exception {
		click((Password) open("Password"), "Enter Password");
		EnterPassword ep = (EnterPassword) EnterPassword.frame.getContentPane();
		edt(() -> ep.pass.setText(pw));
		job(ep.ok);
		return Mux.mainFrame.getTitle();
	}

	static void receive() throws Exception {
		Rack old = Mux.rack;
		job(ReceiveCfg.receiveCfg.receiveButton);
		waitRack(old);
	}

	// stream a TS ta <> stream b TS tb, picked in the cross table and connected with "Connect <>"
	static void connect(int a, int ta, int b, int tb) throws Exception {
		CrossTable ct = Mux.crossTable;
		edt(() -> { ct.jComboBox[0].setSelectedIndex(a); ct.jComboBox[1].setSelectedIndex(b); ct.tables[0].setRowSelectionInterval(ta, ta); ct.tables[1].setRowSelectionInterval(tb, tb); });
		click(ct, "Connect <>");
	}

	// Enter Password logs in again: the title shows the level
	@Test
	public void b_enterPassword() throws Exception {
		assertEquals("Control Panel  Read Access", enterPassword("guest"));
		assertEquals("Control Panel  Full Access", enterPassword(MuxDevice.FULL_PASSWORD));
		assertEquals("Control Panel  Admin Access", enterPassword(MuxDevice.ADMIN_PASSWORD));
	}

	// Write Cfg. to file, then Read Cfg. from file restores it and reopens the windows; a damaged file is refused
	@Test
	public void c_writeAndReadFile() throws Exception {
		connect(0, 5, 1, 7);
		File f = new File("saved.mcf").getAbsoluteFile();
		chooseFile(WriteCfg.jButton1, f);
		byte[] saved = Arrays.copyOf(Mux.cfgMem, 2048);
		// Worked: (1 << 5) | 7 = 39, from connect's b = 1 and tb = 7.
		assertEquals((1 << 5) | 7, saved[10]);
		assertTrue(new File("saved.dsc").exists());
		// Clearing the first 2048 bytes proves that the read-back restores them.
		Arrays.fill(Mux.cfgMem, 0, 2048, (byte) 0);
		ReadCfg rc = (ReadCfg) open("Read Cfg. from file");
		Rack old = Mux.rack;
		chooseFile(rc.jButton1, f);
		waitRack(old);
		assertArrayEquals(saved, Arrays.copyOf(Mux.cfgMem, 2048));
		assertEquals(2, Mux.crossTable.strm[0][5]);
		assertTrue(SendCfg.jButton1.isEnabled());

		byte[] bad = Files.readAllBytes(f.toPath());
		// Flipping one bit of byte 100 must make the file be refused as damaged.
		bad[100] ^= 1;
		File g = new File("bad.mcf").getAbsoluteFile();
		Files.write(g.toPath(), bad);
		old = Mux.rack;
		Arrays.fill(Mux.cfgMem, 0, 2048, (byte) 0);
		chooseFile(rc.jButton1, g);
		JOptionPane op = (JOptionPane) dialog(JOptionPane.class);
		assertEquals("Invalid configuration file!", op.getMessage());
		edt(() -> SwingUtilities.getWindowAncestor(op).dispose());
		// A refused file leaves the rack and the cleared memory as they were.
		assertSame(old, Mux.rack);
		assertEquals(0, Mux.cfgMem[10]);
	}

	// Synchronization: three priorities from Internal, External and the boards' ports, sent with the configuration;
	// the device then synchronizes from the first, as Common Alarms shows
	@Test
	public void d_syncSources() throws Exception {
		Synchronization sy = (Synchronization) open("Synchronization");
		int n = sy.source[1].getItemCount();
		IntStringClass last = (IntStringClass) sy.source[1].getItemAt(n - 1);
		assertEquals("Slot 15 P9 (optic)", last.toString());
		// The last nine items are Slot 15 P1..P9, so with n items P1 sits at n - 9.
		int p1 = n - 9;
		IntStringClass first = (IntStringClass) sy.source[0].getItemAt(p1);
		assertEquals("Slot 15 P1", first.toString());
		edt(() -> { sy.source[0].setSelectedIndex(p1); sy.source[1].setSelectedIndex(n - 1); sy.source[2].setSelectedIndex(1); });
		job(SendCfg.jButton1);
		byte[] c = device.cfg(1);
		// Each source takes 16 bits: the low byte at 3944–3946, the high byte three bytes further
		// on; & 0xFF undoes Java's signed bytes.
		assertEquals(first.getData(), (c[3944] & 0xFF) + 256 * (c[3947] & 0xFF));
		assertEquals(last.getData(), (c[3945] & 0xFF) + 256 * (c[3948] & 0xFF));
		// Worked: 0xF030 means 0x30 at 3946 and 0xF0 at 3949.
		assertEquals(0xF030, (c[3946] & 0xFF) + 256 * (c[3949] & 0xFF));
		open("Alarms");
		edt(() -> ReceiveAlarms.jButton1.doClick());
		// Polls up to 20 s, since the alarms arrive asynchronously.
		waitFor(() -> CommonAlarms.mainPanel != null && CommonAlarms.mainPanel.sync.getText().equals("Sync from Slot 15 P1"));
		assertEquals(java.awt.Color.WHITE, CommonAlarms.mainPanel.sync.getBackground());
		edt(() -> CommonAlarms.mainPanel.closeAlarmButton.doClick());
		// received again and sent without opening the panel: the sources stay
		receive();
		job(SendCfg.jButton1);
		assertEquals(last.getData(), (device.cfg(1)[3945] & 0xFF) + 256 * (device.cfg(1)[3948] & 0xFF));
		open("Synchronization");
		assertEquals("Slot 15 P1", sy.source[0].getSelectedItem().toString());
		assertSame(n - 1, sy.source[1].getSelectedIndex());
	}

	// Local station settings: the station name goes to the device's own area
	@Test
	public void e_localStation() throws Exception {
		SetLocalStation ls = (SetLocalStation) open("Local station settings");
		assertEquals("Station1", ls.name.getText());
		edt(() -> ls.name.setText("North"));
		job(ls.apply);
		// The name takes 6 bytes from 3991; trim drops the padding after "North".
		assertEquals("North", new String(device.cfg(1), 3991, 6).trim());
		// 3996 is the sixth name byte, left 0 after the five letters.
		assertEquals(0, device.cfg(1)[3996]);
	}

	// Compatibility: with ver.1 boards detected, "Ver.2 boards only" lifts the restriction on the device
	@Test
	public void f_compatibility() throws Exception {
		CompatibilityCfg cc = (CompatibilityCfg) open("Compatibility");
		assertTrue(cc.ver1.isShowing() && cc.ver1.isSelected());
		assertTrue(Mux.oldBoardsAction);
		edt(() -> cc.ver2.doClick());
		assertFalse(Mux.oldBoardsAction);
		job(SendCfg.jButton1);
		// Mask 0x60 keeps bits 5 and 6; only bit 5 may be set.
		assertEquals(0x20, device.cfg(1)[3958] & 0x60);
		receive();
		assertFalse(Mux.oldBoardsAction);
	}

	// Change Passwords (admin): the device takes the new full access password, the old one gives read access only
	@Test
	public void g_changePasswords() throws Exception {
		click((Password) open("Password"), "Change Passwords");
		ChangePasswords cp = (ChangePasswords) ChangePasswords.frame.getContentPane();
		edt(() -> { cp.full.setText("newfull"); });
		job(cp.apply);
		assertEquals("Control Panel  Read Access", enterPassword(MuxDevice.FULL_PASSWORD));
		assertEquals("Control Panel  Full Access", enterPassword("newfull"));
		assertEquals("Control Panel  Admin Access", enterPassword(MuxDevice.ADMIN_PASSWORD));
	}

	// SNMP community (SNMP mode, admin): stored by the device
	@Test
	public void h_snmpCommunity() throws Exception {
		click((Password) open("Password"), "Set SNMP write community");
		SNMPcommunity sc = (SNMPcommunity) SNMPcommunity.frame.getContentPane();
		edt(() -> sc.community.setText("private7"));
		job(sc.apply);
		// Eight bytes from 4072, exactly the length of "private7".
		assertEquals("private7", new String(device.cfg(1), 4072, 8));
	}

	// Backup Cfg. with the device in backup mode: send/upload as Backup and as Main, and Backup conditions
	@Test
	public void i_backupCfg() throws Exception {
		open("Backup Cfg.");
		assertTrue(BackupCfg.main.isShowing());
		connect(1, 3, 3, 9);
		job(BackupCfg.backup);
		// Sending as Backup leaves byte 70 of the station's configuration at 0.
		assertEquals(0, device.cfg(1)[70]);
		Rack old = Mux.rack;
		job(BackupCfg.rbackup);
		waitRack(old);
		// Worked: (3 << 5) | 9 = 105, from connect(1, 3, 3, 9).
		assertEquals((3 << 5) | 9, Mux.cfgMem[70]);
		assertEquals(1, Mux.cfgMem[3958] & 1);
		// Uploading as Backup also writes "<sationName>_1b.mcf" to the working directory.
		assertTrue(new File(InitRack.sationName + "_1b.mcf").exists());
		old = Mux.rack;
		job(BackupCfg.rmain);
		waitRack(old);
		assertEquals(0, Mux.cfgMem[70]);
		// as Main while the device runs its main configuration: handed over to Send Cfg.
		connect(1, 3, 4, 9);
		job(BackupCfg.main);
		// (4 << 5) | 9 = 137 does not fit a byte, so the cast gives -119 to match the stored byte;
		// polled because Send Cfg. finishes the job.
		waitFor(() -> device.cfg(1)[70] == (byte) ((4 << 5) | 9));

		click((BackupCfg) open("Backup Cfg."), "Backup conditions");
		Backup bc = (Backup) Backup.frame.getContentPane();
		assertEquals("Slot 1 P1", bc.boxes.get(0).getText());
		edt(() -> bc.boxes.get(1).setSelected(true));
		job(bc.apply);
		assertEquals(2, device.cfg(1)[3968]);
		assertEquals(0, device.cfg(1)[3969]);
	}
}
