/*
 * Edits route files as plain text in an internal frame on Mux.desktopPane. The panel has a file
 * name field, Open and Save buttons, a text area and a status line. show() keeps at most one
 * editor open. Both show and save resolve a name through toFile, while Open picks a file through a
 * chooser. Read and write errors appear in the status line instead of a dialog.
 */
package common;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

// Editor of a route file (.rou): one hop a line, "station port".
public class TextEditorGUI extends JPanel {
	/**
	 * Holds the editor currently open, and show() disposes of it before making the next one.
	 */
	static JInternalFrame frame = null;
	JTextField fileName = new JTextField(20);
	JTextArea text = new JTextArea(15, 30);
	JButton openButton = new JButton("Open");
	JButton saveButton = new JButton("Save");
	JLabel status = new JLabel(" ");

	public TextEditorGUI() {
		super(new BorderLayout());
		JPanel filePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filePane.add(new JLabel("File"));
		filePane.add(fileName);
		filePane.add(openButton);
		filePane.add(saveButton);
		openButton.addActionListener(new TextEditorGUI_openButton_actionAdapter());
		saveButton.addActionListener(new TextEditorGUI_saveButton_actionAdapter());
		add(filePane, BorderLayout.NORTH);
		add(new JScrollPane(text), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
	}

	// Opens the editor with the route file fl (a name in Mux.dirForRouFiles or a path), or empty for null.
	public static void show(String fl) {
		if (frame != null) {
			frame.dispose();
		}
		frame = new JInternalFrame("Route file editor");
		TextEditorGUI editor = new TextEditorGUI();
		frame.setContentPane(editor);
		frame.setFrameIcon(null);
		frame.setClosable(true);
		frame.setResizable(true);
		if (fl != null) {
			// The file is read before pack, so the frame opens already filled.
			editor.load(editor.toFile(fl));
		}
		frame.pack();
		Mux.desktopPane.add(frame);
		frame.setVisible(true);
		frame.toFront();
	}

	File toFile(String fl) {
		// Anything containing a separator is used as a path as it stands. A bare name goes into
		// Mux.dirForRouFiles and gets ".rou" if it lacks it, so "north" becomes
		// dirForRouFiles/north.rou.
		if (fl.indexOf(File.separatorChar) != -1) {
			return new File(fl);
		}
		if (!fl.endsWith(".rou")) {
			fl += ".rou";
		}
		return new File(Mux.dirForRouFiles + File.separatorChar + fl);
	}

	/**
	 * If the file cannot be opened, the text and the name field keep what they held, and only the
	 * status shows the exception.
	 */
	void load(File f) {
		try {
			FileReader in = new FileReader(f);
			text.read(in, null);
			in.close();
			fileName.setText(f.getPath());
			status.setText(f.getPath());
		} catch (IOException ex) {
			status.setText(ex.toString());
		}
	}

	void save() {
		String fl = fileName.getText().trim();
		// A blank name writes nothing.
		if (fl.length() == 0) {
			status.setText("No file name");
			return;
		}
		// A bare typed name is saved into the route directory, and the field then shows the full
		// path it went to.
		File f = toFile(fl);
		try (FileWriter out = new FileWriter(f)) {
			text.write(out);
			out.close();
			fileName.setText(f.getPath());
			status.setText("Saved " + f.getPath());
		} catch (IOException ex) {
			status.setText(ex.toString());
		}
	}

	/**
	 * A new chooser is made on each click, starting in the route directory and listing only .rou
	 * files.
	 */
	class TextEditorGUI_openButton_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JFileChooser fc = new JFileChooser();
			fc.setCurrentDirectory(new File(Mux.dirForRouFiles));
			fc.addChoosableFileFilter(new RouteFilter());
			fc.setAcceptAllFileFilterUsed(false);
			if (fc.showOpenDialog(TextEditorGUI.this) == JFileChooser.APPROVE_OPTION) {
				load(fc.getSelectedFile());
			}
		}
	}

	class TextEditorGUI_saveButton_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			save();
		}
	}
}
