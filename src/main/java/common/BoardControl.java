/*
 * Shows a board's command console in an internal frame: typed keys build an uppercase command, and
 * a BoardTask worker sends it to the board in the chosen slot and prints the reply in the same
 * text area. The key handler and the worker share only static fields: command, commandReceived,
 * slot and textArea. createAndShowGUI must open the console, because it sets slot and help before
 * the constructor reads them. While the console is open the rest of the desktop is disabled, and
 * Exit stops the worker and enables it again.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

public class BoardControl extends JPanel {

	/**
	 * Static and built once in the static block, so each new console reuses the same text area
	 * that BoardTask writes to.
	 */
	static JTextArea textArea;
	static final int textAreaRows = 20;
	JButton exitButton, helpButton;
	static BoardControl boardControl;
	static JInternalFrame boardControlFrame;
	static int boardControlFrameX, boardControlFrameY;
	static int slot;
	static String help;
	/**
	 * Set by the key handler when Enter completes a command; while it is true, further keys are
	 * still shown but not added to command, until BoardTask's finalAction clears both.
	 */
	static boolean commandReceived = false;
	static String command = "";
	BoardTask task;
	Action defAction;

	/**
	 * Help window, built hidden here and shown by the Help button.
	 */
	JInternalFrame frame = new JInternalFrame("Board control commands");
	JButton closeButton = new JButton("Close");
	JTextArea helpArea = new JTextArea(10, 30);
	JPanel closePanel = new JPanel();

	static {
		boardControlFrame = null;
		textArea = new JTextArea(textAreaRows, 40);
		boardControl = null;

	}

	// =======================================================
	public BoardControl() {
		super();

		exitButton = new JButton();
		helpButton = new JButton();

		helpArea.setFont(new Font(null,Font.PLAIN, 12));
		helpArea.setMargin(new Insets(5, 5, 5, 5));
		helpArea.setEditable(false);
		helpArea.setCursor(null);
		helpArea.append(help);

		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(false);
				textArea.requestFocus();
			}
		});

		closePanel.add(closeButton);
		closePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(helpArea, BorderLayout.CENTER);
		contentPane.add(closePanel, BorderLayout.PAGE_END);
		contentPane.setOpaque(true);

		frame.setFrameIcon(null);
		frame.setOpaque(true);
		frame.setContentPane(contentPane);
		frame.pack();
		frame.setLocation(0, 0);
		Mux.desktopPane.add(frame);
		frame.setVisible(false);
		
		command = "";
		commandReceived = false;

		setLayout(new BorderLayout());

		textArea.setFont(new Font(null,Font.PLAIN, 12));
		textArea.setMargin(new Insets(5, 5, 5, 5));
		textArea.setEditable(true);
		textArea.setCursor(null);

		textArea.replaceRange("", 0, textArea.getDocument().getLength());
		// Clearing leaves one line, so r becomes 20 - 1 = 19 and 19 newlines push the prompt to
		// the bottom; if the area already had 20 or more lines, r would stay 20.
		int r = textAreaRows;
		if (r > textArea.getLineCount())
			r -= textArea.getLineCount();
		for (int i = 0; i < r; i++) {
			textArea.append("\n");
		}
		textArea.append("Command >");
		textArea.setCaretPosition(textArea.getDocument().getLength());
		// The original default key action is kept so the wrapper can pass each key on to it and
		// Exit can restore it.
		defAction=findDefaultAction(textArea);
		textArea.getKeymap().setDefaultAction(new GetCommandAction(defAction));


		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BorderLayout());
		textPanel.add(textArea);
		textPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		helpButton.setText("Help");
		helpButton.addActionListener(new HelpButton_actionAdapter());
		exitButton.setText("Exit");
		exitButton.addActionListener(new ExitButton_actionAdapter());
		JPanel buttonArea = new JPanel();
		buttonArea.add(helpButton);
		buttonArea.add(exitButton);		

		JScrollPane errorsPanel = new JScrollPane(ExceptionMessage.taskOutput);
		
		ExceptionMessage.taskOutput.replaceRange("", 0,
				ExceptionMessage.taskOutput.getDocument().getLength());

		add(textPanel, BorderLayout.NORTH);
		add(errorsPanel, BorderLayout.CENTER);
		add(buttonArea, BorderLayout.SOUTH);
		
		Mux.components.clear();
		// Disables the rest of the desktop once the current event finishes; visibleSlot is
		// one-based, so slot 3 uses sButton[2] and 0 means no board is shown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (Mux.crossFrame != null)
					Mux.setDisabledAll(Mux.crossTable.getComponents());
				if (Mux.rackFrame != null)
					Mux.setDisabledAll(Mux.rack.getComponents());
				Mux.setDisabledAll(Mux.splitPane.getComponents());
				if (Rack.visibleSlot !=0 && Rack.sButton[Rack.visibleSlot-1].boardFrame!=null)
					Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot-1].anyBoard.getComponents());					
			}
		});			

		// Started last, once the text area and prompt are ready, because the worker reads and
		// writes them.
		task = new BoardTask();
		task.execute();
	}


	// =======================================================
	public static void createAndShowGUI(int _slot, String _help) {
		slot = _slot;
		help = _help;
		if (boardControl != null)
			boardControl.removeAll();
		if (boardControlFrame != null) {
			boardControlFrame.removeAll();
			boardControlFrame.dispose();
		}
		boardControl = null;
		boardControlFrame = null;
		boardControlFrame = new JInternalFrame("Board in Slot "
				+ Integer.toString(_slot));

		boardControl = new BoardControl();
		boardControlFrame.setFrameIcon(null);
		boardControl.setOpaque(true);
		boardControlFrame.setContentPane(boardControl);
		boardControlFrame.pack();

		// Centres the frame: on a desktop 800 wide, a frame 400 wide gets X = 200.
		boardControlFrameX = (Mux.desktopFrameSize.width - boardControlFrame
				.getSize().width) / 2;
		boardControlFrameY = (Mux.desktopFrameSize.height - boardControlFrame
				.getSize().height) / 2;

		boardControlFrame.setLocation(boardControlFrameX, boardControlFrameY);
		Mux.desktopPane.add(boardControlFrame);
		boardControlFrame.setVisible(true);
	}


	// ========================================================================
	public class GetCommandAction extends AbstractAction {
		Action defAction;

		public GetCommandAction(Action action) {
			super("Get Command Action");
			defAction = action;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand() != null) {
			String commandKey = e.getActionCommand();
			if (commandKey != null)
				commandKey = commandKey.toUpperCase();
			// The event is rebuilt with the uppercase text, so the typed character also appears in
			// uppercase.
			e = new ActionEvent(e.getSource(), e.getID(), commandKey,
					e.getModifiers());
			if (!commandReceived) {
				command = command + commandKey;
				// Enter delivers "\n", which ends the command; the newline stays in command, and
				// BoardTask strips it.
				if (commandKey.equalsIgnoreCase("\n"))
					commandReceived = true;
			}
			}
			if (defAction != null)
				defAction.actionPerformed(e);
		}
	}

	// ========================================================================
	public Action findDefaultAction(JTextComponent textComponent) {
		Keymap kmap = textComponent.getKeymap(); // get keymap
		if (kmap.getDefaultAction() != null) // if there is
			return kmap.getDefaultAction();
		for (kmap = kmap.getResolveParent(); kmap != null;) { // go through
			// parent
			if (kmap.getDefaultAction() != null) // keymaps
				return kmap.getDefaultAction();
			kmap = kmap.getResolveParent(); // until found one
		}
		return null;
	}

	// ================================================================
	class ExitButton_actionAdapter implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			// Stopping first sets the flags that end the worker's loops; no post action is given.
			task.stop(null);
			// Puts back the original action, so a later console wraps that action and not this
			// wrapper on the shared text area.
			textArea.getKeymap().setDefaultAction(defAction);
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Mux.setEnabledAll();
				}
			});
			
			if (boardControl != null) {
				ClearCfg.removeComp(boardControl.getComponents());
				boardControl.removeAll();
				boardControl = null;
			}
			if (boardControlFrame != null) {
				ClearCfg.removeComp(boardControlFrame.getComponents());
				boardControlFrame.removeAll();
				boardControlFrame.dispose();
				boardControlFrame = null;
			}

			// Also disposes the help window, which was added to the desktop separately.
			frame.dispose();
			System.gc();
		}
	}

	// ================================================================
	class HelpButton_actionAdapter implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			frame.setVisible(true);		
			}
	}

}
