/*
 * Abstract Swing panel that edits one rack slot's board configuration held in the shared byte
 * array Mux.cfgMem, with subclasses supplying the table contents and board-specific behaviour
 * through the abstract methods. The constructor turns Rack.slotId into a slot number and a
 * 128-byte region base, sets the match and version flags from bytes in that region, and builds the
 * Send/Alarms button panes. Table focus, selection, mouse and component focus listeners call back
 * into the subclass and into check4Send. check4Send compares cfgMem against the static checkMem
 * snapshot and, on the first difference, colours the send buttons green and clears the static
 * needCheck flag. The alarm view builds an internal frame, disables the rest of the UI and runs an
 * AlarmTask until Close cancels it and re-enables everything.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AnyBoard extends JPanel implements AlarmInterface {
	public InterfaceJTable table = new InterfaceJTable();
	public JButton sendButton = new JButton();
	public JButton alarmButton = new JButton();
	public JButton resetAlarmButton;
	public JButton closeAlarmButton;
	public JPanel southButtonPane;
	public JPanel northButtonPane;
	public JPanel tableContainer = new JPanel();
	
	public JPanel alarmPanel;
	public JPanel alarmNorthButtonPane;
	public JPanel alarmSouthButtonPane;
	public JScrollPane alarmCenterButtonPane;
	public JInternalFrame alarmFrame;
	public JTable alarmTable;
	
	AlarmTask task;
	
	public int selectedStrm=0;
	public int colChan=0;
	public int colDescription=1;
	public int colStrm=2;
	public int colTS=3;
	public int colTxLev=4;
	public int colRxLev=5;
	public int colLoop=6;
	public int minDoubleStream = 2;
	public int maxDoubleStream = 7;
	public int slotNum = 0;
	Color selColorInFocus;
	public int cfgBase;
	static boolean dsplStrms = true;
	public JPopupMenu popupConnect;
	public JPopupMenu popupFill;  
	public boolean validSel = false;
	public int selectedMinRow, selectedMaxRow, selectedCol;
	public JTextField mismatchedBoard;
	public JTextField mismatchedVersion;
	public String boardName = "Empty";
	public int boardId = 0;
	
	static int alarmFrameX=0, alarmFrameY = 0;
	
	public static byte[] checkMem = new byte[4*1024];
	public static boolean needCheck = true;
	public static boolean needTrack = true;
	
	ActionListener alarmButton_actionAdapter;
	ActionListener back = null;
	AnyBoard anyBoard;
	
	public boolean ver1 = false;
	public boolean ver2 = false;
	public boolean boardMatch = true;
	public abstract String getFrameName();
	public abstract String getBoardName();
	
	public abstract String getIFDescription(int ii);
	public abstract void changeSelection(int col);
	public abstract void clearConnections();
	public abstract int getIfBoardChannel(int ch);
	
	public abstract void displayStrmsInCrossTable();
	public abstract void showConnection();
	
	public abstract void applyFunction(int slotNumber, boolean allSlots);
	public abstract boolean reloadFunction();
	public abstract void alarmInit();
	public abstract void addDescriptions();
	public abstract void maybeShowPopup(MouseEvent e);
	public abstract void fillSelected();
	public abstract int getBoardId();
	public abstract IntStringClass[] getSync();
	public abstract IntStringClass[] getAlarmTypes();
	public abstract ImageIcon getIcon();
	public abstract void connectIF(int strm);
	public abstract void setCasInCross();
	public abstract void changeDescription(int ii, String descr);
	public abstract void trackDescriptions();
	public abstract String[] getIFParams(int ii);
	    
    public AnyBoard() {
        // slotNum is one-based, and it must be set before setBaseInCfgFile because cfgBase is
        // derived from it.
        slotNum = Rack.slotId+1;
        setBaseInCfgFile();
        
        // The non-short-circuit | evaluates all three terms, and the board counts as matched if
        // any one holds: the bytes at cfgBase and cfgBase+32 are equal, Rack.commonBoard is false,
        // or nothing has been uploaded.
        boardMatch =  (Mux.cfgMem[cfgBase+0] == Mux.cfgMem[cfgBase+32]) | !Rack.commonBoard | !Mux.uploaded;
	    // ver1 and ver2 can only be set for a matched board after an upload, and they depend on
	    // whether the byte at cfgBase+33 is 1 or 2; any other value leaves both false.
	    ver1 = Mux.cfgMem[cfgBase+33] ==1 && boardMatch && Mux.uploaded;
	    ver2 = Mux.cfgMem[cfgBase+33] ==2 && boardMatch && Mux.uploaded;
        createFillPopupMenu();
        sendButton.addActionListener(new AnyBoard_sendButton_actionAdapter());
		alarmButton_actionAdapter = new AnyBoard_alarmButton_actionAdapter();
		alarmButton.addActionListener(alarmButton_actionAdapter);
		// The default selection colour is saved here because focusLost replaces it with gray, and
		// focusGained needs it to restore the colour.
		selColorInFocus = table.getSelectionBackground();
		table.getTableHeader().setReorderingAllowed(false);
		
		// When the table gains focus, below function displays streams in cross table.
		displayCorrectStrmsInCrossTableWhenFocusBoard();

		sendButton.setText("Send");
		alarmButton.setText("Alarms");
		tableContainer.setLayout(new BorderLayout());
		
		mismatchedBoard = new JTextField("Board Mismatched");
		mismatchedBoard.setEditable(false);
		mismatchedBoard.setBackground(Color.RED);
		// Both red notices start hidden and are only created here; no code in this file ever shows
		// them.
		mismatchedBoard.setVisible(false);
		mismatchedVersion = new JTextField("Version Mismatched");
		mismatchedVersion.setEditable(false);
		mismatchedVersion.setBackground(Color.RED);
		mismatchedVersion.setVisible(false);
		
		southButtonPane = new JPanel();
		southButtonPane.setLayout(new BoxLayout(southButtonPane, BoxLayout.LINE_AXIS));
		southButtonPane.add(sendButton);
		southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		southButtonPane.add(alarmButton);
		
		southButtonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		northButtonPane = new JPanel();
		northButtonPane.setLayout(new BoxLayout(northButtonPane, BoxLayout.LINE_AXIS));
		northButtonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
    
	 
	 /**
	  * alarmNorthButtonPane is created only in startDisplayAlarms, so this assumes the alarm frame
	  * has been opened.
	  */
	 public void hideAlarms() {
		 alarmNorthButtonPane.setVisible(false);
	 }
	 
	 
    public void clearSelection() {
    	table.clearSelection();
    }
    
	public void setBaseInCfgFile() {
		// Each slot owns 128 bytes starting at 2048, so slot 1 gives 2048 and slot 15 gives
		// 14*128+2048 = 3840.
		cfgBase = (slotNum - 1) * 128 + 2048;
	}
	
	public void displayCorrectStrmsInCrossTableWhenFocusBoard() {
		table.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				// dsplStrms is static and shared by every board; when it is false, one focus gain
				// is used up just to reset it to true, with no redisplay.
				if (dsplStrms) {
					displayStrmsInCrossTable();
					table.setSelectionBackground(selColorInFocus);
					showConnection();
				} else
					dsplStrms = true;
			}

			public void focusLost(FocusEvent e) {
				table.setSelectionBackground(Color.GRAY);
			}
		});
	}
    
    
    /**
     * Selection listeners are attached only when this method is called, and each call adds another
     * pair. Rows are limited to one contiguous interval, while cells and columns can still be
     * selected.
     */
    public void setSelection(){
	table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    ListSelectionModel rowSM = table.getSelectionModel();
	ListSelectionModel colSM = table.getColumnModel().getSelectionModel();
	
    rowSM.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		// Events that are still adjusting and empty selections are ignored, so the stored bounds
		// keep their last non-empty values.
		if (e.getValueIsAdjusting()) return;
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		if (lsm.isSelectionEmpty()) {
		} else {
			// check4Send runs before the new bounds are stored, so the comparison sees the
			// configuration as it was edited under the previous selection.
			check4Send();
		    selectedMinRow = lsm.getMinSelectionIndex();
		    selectedMaxRow = lsm.getMaxSelectionIndex();
		    showConnection();
		    validSel = false;
		    // The cross table is used only when byte 3912 of cfgMem is nonzero, the same guard
		    // that protects Mux.crossTable throughout these files.
		    if (Mux.cfgMem[3912] != 0) Mux.crossTable.streamChanged = false;
		}
	    }
    });
        
    table.setCellSelectionEnabled(true);
    table.setColumnSelectionAllowed(true);
    colSM.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		if (lsm.isSelectionEmpty()) {
		} else {
			check4Send();
		    // With a column interval selected, only the leftmost index is kept.
		    selectedCol = lsm.getMinSelectionIndex();
		    showConnection();
		    validSel = false;
		    if (Mux.cfgMem[3912] != 0) Mux.crossTable.streamChanged = false;
		}
	    }
    });
    }

    public void createFillPopupMenu () {
	 popupFill = new JPopupMenu();
	 JMenuItem menuItem = new JMenuItem(	"Fill selected",KeyEvent.VK_1);
	 menuItem.addActionListener(new FillItemListener());
	 popupFill.add(menuItem);
	 popupFill.addSeparator();
	 popupFill.addSeparator();
	 menuItem = new JMenuItem(	"Cancel", KeyEvent.VK_2);
	 popupFill.add(menuItem);
    }
    
    class FillItemListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    // Items are told apart by mnemonic; only the VK_1 "Fill selected" item has this listener,
	    // so Cancel just closes the menu.
	    int mn = ((JMenuItem)e.getSource()).getMnemonic();
	    if (mn == KeyEvent.VK_1) fillSelected();
	}
    }
    
    public void setMouseListener() {
	table.addMouseListener(new MouseListener() {
		public void mouseClicked(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}

		// Press and release are both forwarded because the popup trigger comes on press on some
		// platforms and on release on others; maybeShowPopup makes the decision.
		public void mousePressed(MouseEvent e) {
		 	maybeShowPopup(e);
		}
		public void mouseReleased(MouseEvent e) {
		    maybeShowPopup(e);
		}
	});
    }

    // Colors the send buttons green when the configuration differs from checkMem.
    public void check4Send() {
	// Runs only while both static flags are true. Because needCheck is static, once any board
	// finds a difference, no board compares again until the flag is set back elsewhere.
	if (needCheck & dsplStrms) {
	    // The subclass's applyFunction is called for this slot before any bytes are compared.
	    applyFunction(slotNum, false);
	    int res = cfgBase+5;
	    int loopHigh = cfgBase+9;
	    int ii;
		// This fixed range covers bytes 3928 through 3953, 26 bytes that every board compares.
		for (ii=3928; ii< 3954; ii++) {
		if (checkMem[ii] != Mux.cfgMem[ii]) {
		    needCheck = false;
			Mux.rack.changeSendButtonsColor(Color.GREEN);
		    return;
		}
	    }
	    
	    // This loop checks only byte 3959.
	    for (ii = 3959; ii < 3960; ii++) {
		if (checkMem[ii] != Mux.cfgMem[ii]) {
			    needCheck = false;
				Mux.rack.changeSendButtonsColor(Color.GREEN);
			    return;
			}
		    }
	    int e = 128;
	    // Slot 15 has base 3840 and scans 124 bytes (3840 to 3963) instead of the full 128.
	    if (cfgBase == 3840) e = 124;
	    for (ii = cfgBase; ii < cfgBase+e; ii++) {
		// Bytes at offsets 5 through 9 of the slot block are left out of the comparison; for
		// example, with base 2048, bytes 2053 to 2057 never trigger green.
		if (checkMem[ii] != Mux.cfgMem[ii] 
		    & (ii < res | ii > loopHigh)) {
		    needCheck = false;
			Mux.rack.changeSendButtonsColor(Color.GREEN);
		    return;
		}
	    }
	}
    }

    /**
     * Walks the component tree depth first and attaches a focus-lost listener to every component,
     * containers included, so leaving any field runs check4Send.
     */
    public void setComponentsListener(Component[] comp) {
	int y = comp.length;
	for (int x = 0; x < y; x++) {
	    if (comp[x] instanceof Container)
		setComponentsListener(((Container) comp[x]).getComponents());
	    comp[x].addFocusListener(new FocusListener() {
		public void focusGained(FocusEvent e) {}

		public void focusLost(FocusEvent e) {
		    check4Send();
		}
	    });
	}
    }

    // Shows the alarms of this board in a separate frame.
    public void startDisplayAlarms() {
		// Disable all window.
		SwingUtilities.invokeLater(new Runnable() {
			// Disabling is queued on the event thread, while the alarm frame below is built right
			// away in the caller's thread.
			public void run() {
				if (Mux.cfgMem[3912] != 0)
					Mux.setDisabledAll(Mux.crossTable.getComponents());
				Mux.setDisabledAll(Mux.rack.getComponents());
				Mux.setDisabledAll(Mux.splitPane.getComponents());
				if (CommonAlarms.alarmFrame != null)
					Mux.setDisabledAll(CommonAlarms.alarmFrame.getComponents());
				// The open board window is disabled only when a slot is visible and its board
				// frame exists.
				if (Rack.visibleSlot != 0
						&& Rack.sButton[Rack.visibleSlot - 1].boardFrame != null)
					Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot - 1].anyBoard
							.getComponents());
			}
		});
	
		anyBoard = this;
		alarmPanel = new JPanel();
		resetAlarmButton = new JButton("Reset");
		closeAlarmButton = new JButton("Close");
		alarmSouthButtonPane = new JPanel();
		alarmNorthButtonPane = new JPanel();
		alarmTable = new JTable();
	
		alarmTable.getTableHeader().setReorderingAllowed(false);
	
		alarmNorthButtonPane.setLayout(new BorderLayout());
	
		alarmSouthButtonPane.setLayout(new BoxLayout(alarmSouthButtonPane,
				BoxLayout.LINE_AXIS));
		alarmSouthButtonPane.add(resetAlarmButton);
		alarmSouthButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		alarmSouthButtonPane.add(closeAlarmButton);
	
		alarmSouthButtonPane.setBorder(BorderFactory
				.createEmptyBorder(5, 5, 5, 5));
	
		closeAlarmButton
				.addActionListener(new AnyBoard_closeAlarmButton_actionAdapter());
	
		resetAlarmButton.addActionListener(new AnyBoard_resetAlarmButton_actionAdapter());
	
		// The shared ExceptionMessage.taskOutput text area becomes the centre of the alarm view
		// and is emptied before reuse.
		alarmCenterButtonPane = new JScrollPane(ExceptionMessage.taskOutput);
		ExceptionMessage.taskOutput.replaceRange("", 0,
				ExceptionMessage.taskOutput.getDocument().getLength());
	
		
		alarmFrame = new JInternalFrame();
		alarmFrame.setTitle("Alarms from " + getFrameName() + " Slot " + slotNum);
		
		alarmFrame.setFrameIcon(null);
	
		// alarmInit runs after the panes exist and before pack, so whatever it adds counts toward
		// the packed size.
		alarmInit();
	
		alarmPanel.setLayout(new BorderLayout());
	
		alarmPanel.add(alarmNorthButtonPane, BorderLayout.NORTH);
		alarmPanel.add(alarmCenterButtonPane, BorderLayout.CENTER);
		alarmPanel.add(alarmSouthButtonPane, BorderLayout.SOUTH);
	
		alarmFrame.getContentPane().add(alarmPanel);
	
		alarmFrame.pack();
	
		// Centres the frame on the desktop; for example, a 1000-pixel desktop and a 400-pixel
		// frame give x = 300.
		alarmFrameX = (Mux.desktopFrameSize.width - alarmFrame.getSize().width) / 2;
		alarmFrameY = (Mux.desktopFrameSize.height - alarmFrame.getSize().height) / 2;
		alarmFrame.setLocation(alarmFrameX, alarmFrameY);
		Mux.desktopPane.add(alarmFrame);
	
		alarmFrame.setVisible(true);
		alarmNorthButtonPane.setVisible(false);
		// The task gets this board. The close handler later cancels it and passes it the stored
		// back listener.
		task = new AlarmTask(anyBoard);
		task.execute();
    }
    
    
    public class AnyBoard_sendButton_actionAdapter implements
	    java.awt.event.ActionListener {
	public void actionPerformed(ActionEvent e) {
		// The rack applies this slot's edits before the download starts, and PostSendBoard_Adapter
		// is handed to ProgressBar.go for completion.
		Mux.rack.applyFunction(slotNum);
		ProgressBar.go(new Download(2048, 15, 128), new PostSendBoard_Adapter());
	}
    }
    
    class AnyBoard_alarmButton_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			// back is set only when the action command is "common" and is cleared otherwise; it is
			// kept until Close passes it to task.stop.
			if (e.getActionCommand() == "common") {
				back = CommonAlarms.mainPanel.sa;
			} else {
				System.out.println("clear");
				back = null;
			}
			startDisplayAlarms();
		}
    }
    
    
    
    class AnyBoard_closeAlarmButton_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The task is cancelled and stopped before the frame is torn down. Re-enabling is
			// queued on the event thread.
			task.cancel(true);
			task.stop(back);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Mux.setEnabledAll();
				}
			});

			ClearCfg.removeComp(alarmPanel.getComponents());
			alarmPanel.removeAll();
			// alarmPanel and alarmFrame are set to null, so the next startDisplayAlarms builds a
			// new frame from scratch.
			alarmPanel = null;
	
			ClearCfg.removeComp(alarmFrame.getComponents());
			alarmFrame.removeAll();
			alarmFrame.dispose();
			alarmFrame = null;
	
			alarmFrame = null;
	
			System.gc();
		}
    }
    
    class AnyBoard_resetAlarmButton_actionAdapter implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			// resetAlarm is a static flag on AlarmTask, so setting it here applies to the class as
			// a whole, not to this board's task alone.
			AlarmTask.resetAlarm = true;
		}
    }
}
