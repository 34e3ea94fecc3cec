/*
 * Drives the Swing GUI of a Mux running in this JVM from the JUnit thread. Helpers run code on the
 * event thread with invokeAndWait, find components depth-first by class and text, select tree rows
 * and poll conditions. Tests share Mux's static state, which includes the panel shown on the right
 * and dirForRouFiles. A default handler collects uncaught exceptions from every thread, and the
 * @After check fails a test if any were collected. The restart test runs this class's main twice
 * in child JVMs in a fresh directory and checks the KEY=value lines they print.
 */
package common;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The jobs offered from the program's start: main window and its tree, Directories with
// the .rou editor; Preferences, Stations List and Exit across two starts (child JVMs in a fresh dir).
public class StartTest {
	static final List<Throwable> uncaught = new ArrayList<Throwable>();

	@BeforeClass
	public static void start() throws Exception {
		startMux();
	}

	static void startMux() throws Exception {
		// Installed before Mux.main so exceptions thrown during startup are recorded too.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { synchronized (uncaught) { uncaught.add(e); } });
		Mux.main(new String[0]);
		// Polls for up to 20 s; if the window never shows, nothing fails here, and the first
		// tree() call throws instead.
		for (int i = 0; i < 200 && (Mux.splitPane == null || !Mux.desktopFrame.isShowing()); i++) {
			Thread.sleep(100);
		}
		// An empty invokeAndWait acts as a barrier: once it returns, every event queued before it
		// has run.
		edt(() -> {});
	}

	/**
	 * Must not be called on the event thread itself, where invokeAndWait throws an Error; anything
	 * r throws comes back to the caller wrapped in InvocationTargetException, so an assertion that
	 * fails inside r fails the test.
	 */
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static JTree tree() {
		// Expects the left component to be a JScrollPane whose view is the JTree; any other layout
		// gives a ClassCastException.
		return (JTree) ((JScrollPane) Mux.splitPane.getLeftComponent()).getViewport().getView();
	}

	// selects the tree item as the user does; returns the panel shown on the right
	static Component select(String name) throws Exception {
		edt(() -> selectRow(name));
		// The second barrier lets events posted by the selection, such as the swap of the
		// right-hand panel, run before that panel is read.
		edt(() -> {});
		return ((JScrollPane) Mux.splitPane.getRightComponent()).getViewport().getView();
	}

	static void selectRow(String name) {
		JTree t = tree();
		// getRowCount is read again on every pass, and expanding row i adds rows after it, so
		// nested nodes also get expanded in this one loop.
		for (int i = 0; i < t.getRowCount(); i++) t.expandRow(i);
		for (int i = 0; i < t.getRowCount(); i++) {
			// The first row whose node text equals name is selected; any later duplicates are
			// ignored.
			if (t.getPathForRow(i).getLastPathComponent().toString().equals(name)) {
				t.setSelectionRow(i);
				return;
			}
		}
		fail("no tree item " + name);
	}

	static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
		// Polls about 10 s (100 × 100 ms); after a barrier the condition is checked once more, so
		// it also passes if it became true just after the last poll.
		for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(100);
		edt(() -> {});
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Depth-first pre-order search. A null text matches the first component of the class;
	 * otherwise the text is compared only with the text of an AbstractButton or JLabel. Returns
	 * null when nothing matches, so click() then throws a NullPointerException on the event
	 * thread.
	 */
	static <T extends Component> T find(Container c, Class<T> cls, String text) {
		for (Component x : c.getComponents()) {
			if (cls.isInstance(x) && (text == null
					|| (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
					|| (x instanceof JLabel && text.equals(((JLabel) x).getText())))) {
				return cls.cast(x);
			}
			if (x instanceof Container) {
				T t = find((Container) x, cls, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	static void click(Container c, String text) throws Exception {
		edt(() -> find(c, AbstractButton.class, text).doClick());
		edt(() -> {});
	}

	@Test
	public void mainWindowShowsEveryTreeItem() throws Exception {
		assertEquals("EcoMux ver. 2.1.22", Mux.desktopFrame.getTitle());
		assertEquals("Control Panel", Mux.mainFrame.getTitle());
		List<String> names = new ArrayList<String>();
		edt(() -> {
			JTree t = tree();
			for (int i = 0; i < t.getRowCount(); i++) t.expandRow(i);
			// Starts at 1 to leave out the root row.
			for (int i = 1; i < t.getRowCount(); i++) names.add(t.getPathForRow(i).getLastPathComponent().toString());
		});
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Receive Cfg. from MUX", "Send Cfg. to MUX",
				"Backup Cfg.", "Read Cfg. from file", "Write Cfg. to file", "Alarms", "Settings", "New", "Synchronization",
				"Local station settings", "Compatibility", "Directories", "Preferences", "Password", "About", "Exit")));
		for (String n : names) {
			// Selecting Exit ends the program (main relies on this to quit).
			if (n.equals("Exit") || n.equals("Settings")) continue;
			Component panel = select(n);
			// assertSame requires Mux.itemPanel to be the very component shown on the right, not
			// just an equal one.
			assertSame(n, Mux.itemPanel, panel);
			assertTrue(n, panel.isShowing());
		}
	}

	@After
	public void noExceptionOnTheWay() throws Exception {
		// The pause and the barrier give threads and events started by the test time to report
		// exceptions before the list is checked.
		Thread.sleep(200);
		edt(() -> {});
		assertTrue(uncaught.toString(), uncaught.isEmpty());
	}

	@Test
	public void directoriesAndRouEditor() throws Exception {
		File dir = Files.createTempDirectory("rou").toFile();
		Container dirs = (Container) select("Directories");
		// "Get" of the routing files directory: pick dir in its chooser
		AbstractButton get = ((Directories) dirs).getRouButton;
		// invokeLater rather than edt: the click opens a modal chooser that blocks inside this
		// event, so invokeAndWait would not return until the chooser closed.
		SwingUtilities.invokeLater(() -> get.doClick());
		JFileChooser fc = null;
		// Polls the showing windows for up to about 10 s; if no chooser appears, fc stays null and
		// the next step throws.
		for (int i = 0; i < 100 && fc == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && find(w, JFileChooser.class, null) != null) fc = find(w, JFileChooser.class, null);
			}
		}
		JFileChooser chooser = fc;
		edt(() -> { chooser.setSelectedFile(dir); chooser.approveSelection(); });
		edt(() -> {});
		// The stored directory is compared with the canonical form of the temporary path.
		assertEquals(dir.getCanonicalPath(), Mux.dirForRouFiles);

		click(dirs, "Create/Edit .rou file");
		TextEditorGUI ed = (TextEditorGUI) TextEditorGUI.frame.getContentPane();
		assertTrue(TextEditorGUI.frame.isShowing());
		// The name is given without an extension; Save writes it as 12.rou in the routing
		// directory.
		edt(() -> { ed.fileName.setText("12"); ed.text.setText("0 2\n12 3\n"); });
		click(ed, "Save");
		File rou = new File(dir, "12.rou");
		assertEquals("0 2\n12 3\n", new String(Files.readAllBytes(rou.toPath())));
		MakeRoute mr = new MakeRoute(rou);			// the route file as Receive Cfg. reads it
		// Lines "0 2" and "12 3" give two entries; the second entry yields station 12 and port 3.
		assertEquals(2, mr.conlenght);
		assertEquals(12, mr.stations[1]);
		assertEquals(3, mr.ports[1]);

		edt(() -> TextEditorGUI.show("12.rou"));
		assertEquals("0 2\n12 3\n", ((TextEditorGUI) TextEditorGUI.frame.getContentPane()).text.getText());
	}

	// a route file opened from another folder is saved back where it was opened
	@Test
	public void rouFileSavedWhereOpened() throws Exception {
		File rou = new File(Files.createTempDirectory("other").toFile(), "7.rou");
		Files.write(rou.toPath(), "0 1\n".getBytes());
		click((Container) select("Directories"), "Create/Edit .rou file");
		TextEditorGUI ed = (TextEditorGUI) TextEditorGUI.frame.getContentPane();
		ScreensTest.chooseFile(ed.openButton, rou);
		edt(() -> ed.text.setText("0 2\n"));
		click(ed, "Save");
		assertEquals("0 2\n", new String(Files.readAllBytes(rou.toPath())));
		assertFalse(new File(Mux.dirForRouFiles, "7.rou").exists());
	}

	// a new configuration first closes and forgets the frames of the former one (ClearCfg.run)
	@Test
	public void newConfigurationReplacesTheFormerFrames() throws Exception {
		NewDevice nd = (NewDevice) select("New");
		edt(() -> nd.mux.setSelected(true));
		click(nd, "Create new device");
		waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing());
		// Keeps the first device's frames so the test can check, after the second Create, that
		// they were closed.
		javax.swing.JInternalFrame rack = Mux.rackFrame, cross = Mux.crossFrame;
		assertTrue(rack.isShowing() && cross.isShowing());
		// find compares the whole text, so the padding spaces must match exactly.
		click(Mux.rack, "      New      ");				// an FXO board in slot 1
		edt(() -> find(Mux.rack.popupBrd, javax.swing.JMenuItem.class, "FXO").doClick());
		javax.swing.JInternalFrame board = Rack.sButton[0].boardFrame;
		assertTrue(Rack.sButton[0].anyBoard instanceof interfaces.FXO);
		assertTrue(SendCfg.jButton1.isEnabled());

		edt(() -> nd.cross.setSelected(true));
		click(nd, "Create new device");
		// Requires a different rackFrame, because the old one is still showing until it is
		// replaced.
		waitFor(() -> Mux.rackFrame != null && Mux.rackFrame != rack && Mux.rackFrame.isShowing());
		for (javax.swing.JInternalFrame f : new javax.swing.JInternalFrame[] {rack, cross, board}) {
			assertFalse(f.isShowing());
			assertNull(f.getDesktopPane());
		}
		assertEquals(8, Rack.totalSlots);
	}

	// ---- two starts in a fresh directory: Preferences and the Stations List saved and read back ----

	@Test
	public void preferencesAndStationsSurviveRestart() throws Exception {
		File dir = Files.createTempDirectory("ecomux").toFile();
		List<String> first = child(dir, "first");
		// The first child deletes the default COM1 entry and sorts the list, leaving Alpha before
		// Zeta; UNCAUGHT=[] means no exception reached the handler.
		assertTrue(first.toString(), first.contains("LIST=Alpha,Zeta") && first.contains("UNCAUGHT=[]"));
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "ecomuxG3.ini"))) {
			p.load(in);
		}
		assertEquals("true", p.getProperty("AllowBidir"));
		assertEquals("6", p.getProperty("TimeOut"));
		assertTrue(new File(dir, "stations.ser").isFile());

		List<String> second = child(dir, "second");
		assertTrue(second.toString(), second.contains("PREFS=true,6"));
		assertTrue(second.toString(), second.contains("LIST=Alpha,Zeta") && second.contains("UNCAUGHT=[]"));
		// Zeta's fields as the first child saved them: interface index 1, address, port 9001,
		// station 7 after Update Item, and 2.
		assertTrue(second.toString(), second.contains("ZETA=1,127.0.0.1,9001,7,2"));
	}

	static List<String> child(File dir, String mode) throws Exception {
		// The surefire.test.class.path property is used when set, so under Maven Surefire the
		// child finds both test and program classes.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				StartTest.class.getName(), mode);
		// With APPDATA removed, the child writes ecomuxG3.ini and stations.ser into dir, its
		// working directory, where the parent reads them.
		pb.environment().remove("APPDATA");
		pb.directory(dir);
		// Merging stderr into stdout lets one reader drain both streams; the combined output also
		// appears in the failure messages.
		pb.redirectErrorStream(true);
		Process pr = pb.start();
		List<String> out = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream()))) {
			for (String s; (s = r.readLine()) != null;) out.add(s);
		}
		// Exit code 0 is required; main's fallback System.exit(3) after 20 s turns an Exit that
		// did not end the JVM into a failure.
		assertEquals(out.toString(), 0, pr.waitFor());
		return out;
	}

	/**
	 * Set by openStations and used by printList, selectStation, main and StationListTest.
	 */
	static StationList stations;

	static void openStations() throws Exception {
		select("Receive Cfg. from MUX");
		edt(() -> Mux.recCfg.getFromListButton.doClick());
		// Polls up to 5 s for the frame; if it never appears, the next line throws a
		// NullPointerException.
		for (int i = 0; i < 50 && StationList.frame == null; i++) Thread.sleep(100);
		edt(() -> {});
		stations = (StationList) StationList.frame.getContentPane();
	}

	static void printList() throws Exception {
		edt(() -> {
			JList l = find(stations, JList.class, null);
			StringBuilder sb = new StringBuilder();
			// Joins the entries with commas and no spaces, for example "LIST=Alpha,Zeta".
			for (int i = 0; i < l.getModel().getSize(); i++) sb.append(i > 0 ? "," : "").append(l.getModel().getElementAt(i));
			System.out.println("LIST=" + sb);
		});
	}

	static void selectStation(int i) throws Exception {
		edt(() -> find(stations, JList.class, null).setSelectedIndex(i));
		// The barrier lets the selection listener fill the edit fields before the caller reads or
		// changes them.
		edt(() -> {});
	}

	// child JVM: "first" sets Preferences and edits the Stations List, "second" prints what it read; both end by Exit
	public static void main(String[] a) throws Exception {
		startMux();
		Preferences pref = (Preferences) select("Preferences");
		openStations();
		if (a[0].equals("first")) {
			// The parent expects AllowBidir=true in the ini after this click.
			click(pref, "Allow one direction");
			edt(() -> pref.timeout.setSelectedIndex(6));
			StationList s = stations;
			edt(() -> { s.nameTextField.setText("Zeta"); s.localIFComboBox1.setSelectedIndex(1); s.param1TextField.setText("127.0.0.1");
				s.param2Field.setValue(9001); s.fStationNum.setValue(5); s.ftxrxHDLC.setValue(2); s.rouFileTextField.setText(""); });
			click(s, "Add Item");
			edt(() -> { s.nameTextField.setText("Alpha"); s.localIFComboBox1.setSelectedIndex(0); s.param1TextField.setText("COM2"); });
			click(s, "Add Item");
			selectStation(1);						// Zeta: station 5 -> 7
			edt(() -> s.fStationNum.setValue(7));
			click(s, "Update Item");
			selectStation(0);						// the default COM1 goes
			click(s, "Delete Item");
			// After the sort, Alpha is at index 0 and Zeta at index 1; the second run relies on
			// this when it selects index 1.
			click(s, "Sort List");
		} else {
			System.out.println("PREFS=" + pref.allowBidir.isSelected() + "," + pref.timeout.getSelectedIndex());
			selectStation(1);
			StationList s = stations;
			edt(() -> System.out.println("ZETA=" + s.localIFComboBox1.getSelectedIndex() + "," + s.param1TextField.getText() + ","
					+ s.param2Field.getValue() + "," + s.fStationNum.getValue() + "," + s.ftxrxHDLC.getValue()));
		}
		printList();
		// Prints the collected exceptions as a list, "[]" when there are none, which the parent
		// checks for.
		System.out.println("UNCAUGHT=" + uncaught);
		System.out.flush();
		// invokeLater, because Exit ends the JVM and an invokeAndWait call might never return.
		SwingUtilities.invokeLater(() -> selectRow("Exit"));
		Thread.sleep(20000);
		System.exit(3);
	}
}
