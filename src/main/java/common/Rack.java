/*
 * Builds a Swing rack view of up to 15 equipment slots from the shared configuration bytes in
 * Mux.cfgMem and writes slot settings back into them. The constructor reads each slot's 128-byte
 * block, matches the stored board id against a board list, and calls setBoard, which creates the
 * board panel inside a hidden internal frame on the desktop. It then reloads every board in a
 * SwingWorker while a modal progress dialog blocks. The static sButton array and slotId are shared
 * by the handlers: a New button sets slotId, its popup's BrdAction clears that slot's bytes and
 * calls setBoard, and clicking a slot button shows that board's frame and hides the rest.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class Rack extends JPanel {
    /**
     * Per-slot widgets, indexed 0 to 14; only the first totalSlots entries are created, the rest
     * stay null.
     */
    JPanel[] rSlot = new JPanel[15];
    JLabel[] sLabel = new JLabel[15];
    JButton[] newButton = new JButton[15];
    public static SlotButton[] sButton = new SlotButton[15];

    /**
     * One-based index of the slot whose frame is shown, or 0 when none is, as set by the slot
     * button handler.
     */
    public static int visibleSlot = 0;
    public static int slotWhereMadeSelection = 0;
    public static JScrollPane boardView;
    public static boolean makeNewDevice = true;
    public static Color idleCol;
    /**
     * Background restored when a slot loses selection: red when boardMatch is false, yellow when
     * ver1 is set, magenta when reload fails, otherwise idleCol.
     */
    public static Color[] idleColors = new Color[15];

    JPopupMenu popupBrd;
    JPopupMenu popupObsBrd;
    JPopupMenu popupCtrl;
    JButton newB;
    static int slotId; // global variable, which slot has the focus
    /**
     * Stays false until the constructor has loaded every board, so setBoard restarts
     * synchronization only for changes made after startup.
     */
    boolean ConfigureDone;

    /**
     * Must not exceed 15, the size of the slot arrays; in common board mode the last slot is the
     * controller.
     */
    public static int totalSlots = 0;
    public static boolean commonBoard = true;
    public static boolean muxU1 = false;
    /**
     * slotMin and slotMax track the lowest and highest occupied slot below index 14 during reload
     * and choose the initial scroll position.
     */
    int slotMin;
    int slotMax;
    /**
     * Read from byte 4 of each slot block; a fixed slot gets its New button disabled and the flag
     * is written back by applyFunction.
     */
    boolean[] fixedBoards = new boolean[15];
    /**
     * Board id from byte 0 of each slot block, matched against boardId in the choice lists.
     */
    int[] boardsInSlots = new int[15];

    /**
     * M is used when cfgMem[3912] is nonzero, U when it is zero, C in chassis mode, O holds
     * obsolete boards and Ctrl the controller boards.
     */
    static BoardClass[] boardChoiceM;
    static BoardClass[] boardChoiceO;
    static BoardClass[] boardChoiceU;
    static BoardClass[] boardChoiceC;
    static BoardClass[] boardChoiceCtrl;
    public static boolean[] plesioPorts = new boolean[4];

    SlotButton slotButton;
    JProgressBar  bar;

    static final String userBoards[] = {"AnalogUni10", "LANx4",  "V35",  "AnalogUni", "RS232_2ch" ,  //0-4 (5)
                                        "Confr3W",     "E1x4oEth",   "E1x4L10oOptU","E1x4L100oOptU",  "E1x4oOptU",   //5-9 (5)
                                        "HDSL_1ch",    "E1_4Eth",    "E1x4Prt","E1x8oOpt",  "E1_4Ch",          //10-14 (5)
                                        "EM_2ch",      "FXO_2ch",    "FXS_2ch",  "FXO",       "FXS",             //15-19 (5)
                                        "EM",          "E1x2",         "IsdnNT",  "IsdnLT",      "Lan",           //20-24 (5)
                                        "V35_4M",      "HDSL",        "Confr",  "RS232",      "Chan30",           //25-29 (5)
                                        "HDSLx1",      "U128",         "V35_5Ch","El4xe1",      "Com4xE1",//30-34 (5)
                                        "Com4xE1oLAN", "Com4xE1oOpt", "Com8xE1oOpt", "Com8xE1oOptx2", "CtrlUnfr"     // 35-39 (5)
                                       };
    /**
     * Board list picked in the constructor for data slots; feeds createBrdPopupMenu and
     * makeBoardChoice.
     */
    BoardClass[] boardChoice;


/** create popupmenu which has boards to new choice */
    public void createBrdPopupMenu () {
        int i;
        Action action;

        // Each call replaces popupBrd, so all data slots share the popup from the last call.
        popupBrd = new JPopupMenu();
        for (i = 0; i < boardChoice.length; i++) {
            action = new BrdAction(boardChoice[i].toString());
            // The BoardClass is stored under its own display name, so BrdAction can look it up
            // with the menu item's text.
            action.putValue(boardChoice[i].toString(), boardChoice[i]);
            JMenuItem menuItem = new JMenuItem(action);
            popupBrd.add(menuItem);
        }
        popupBrd.addSeparator();
        // The Obsolete entry appears only under the same cfgMem[3912] condition in which the
        // constructor builds popupObsBrd.
        if (Mux.cfgMem[3912] != 0) {
            action = new ObsAction("Obsolete");
            JMenuItem menuItem = new JMenuItem(action);
            popupBrd.add(menuItem);
            popupBrd.addSeparator();
        }
        // Cancel has no action; choosing it only closes the popup.
        JMenuItem menuItem = new JMenuItem("Cancel");
        popupBrd.add(menuItem);
    }


/** create popupmenu which has obsolete boards to new choice */
    public void createObsBrdPopupMenu () {
        int i;
        Action action;

        popupObsBrd = new JPopupMenu();
        for (i = 0; i < boardChoiceO.length; i++) {
            action = new BrdAction(boardChoiceO[i].toString());
            action.putValue(boardChoiceO[i].toString(), boardChoiceO[i]);
            JMenuItem menuItem = new JMenuItem(action);
            popupObsBrd.add(menuItem);
        }
        popupObsBrd.addSeparator();
        popupObsBrd.addSeparator();
        JMenuItem menuItem = new JMenuItem("Cancel");
        popupObsBrd.add(menuItem);
    }


/** create popupmenu which has controller boards to new choice */
    public void createCtrlPopupMenu () {
        int i;
        Action action;

        popupCtrl = new JPopupMenu();
        for (i = 0; i < boardChoiceCtrl.length; i++) {
            action = new BrdAction(boardChoiceCtrl[i].toString());
            action.putValue(boardChoiceCtrl[i].toString(), boardChoiceCtrl[i]);
            JMenuItem menuItem = new JMenuItem(action);
            popupCtrl.add(menuItem);
        }
        popupCtrl.addSeparator();
        popupCtrl.addSeparator();
        JMenuItem menuItem = new JMenuItem("Cancel");
        popupCtrl.add(menuItem);
        // Cleared once the controller popup has been built.
        makeNewDevice = false;
    }


/** select the board used in slot at this moment */
    public void setBoard (BoardClass boardChoice) {
        // Works on the slot in slotId, which the caller must set first; the name is shown as a
        // centered titled border and as button text.
        sButton[slotId].setBorder(BorderFactory.createTitledBorder(null, boardChoice.toString(),
                                  TitledBorder.CENTER, TitledBorder.BELOW_TOP, new Font(null, Font.PLAIN, Mux.fontHeight)));
        sButton[slotId].setText(boardChoice.toString());
        sButton[slotId].setIcon(null);
        sButton[slotId].setBackground(idleCol);
        // Replacing an existing board first clears its connections and disposes its frame, so no
        // stale frame stays on the desktop.
        if (sButton[slotId].anyBoard != null) {  // remove the old board
            sButton[slotId].anyBoard.clearConnections();// clear connections which leads to this board
            sButton[slotId].boardFrame.dispose();
            sButton[slotId].boardFrame = null;
            sButton[slotId].anyBoard = null;

            if (ConfigureDone == true) {
                ((ConfigurationStart)Mux.synchronization).start();
            } 
        }
        // A choice with no boardClass leaves the slot showing the name but with no board, so later
        // loops skip it.
        if (boardChoice.boardClass != null) {
            try {

                // Reflective creation needs a public no-argument constructor; on failure the
                // exception is printed and anyBoard stays null.
                sButton[slotId].anyBoard = (AnyBoard)boardChoice.boardClass.newInstance();
                ImageIcon imageIcon = boardChoice.buttonIcon;
                // When the choice has an icon, the text is dropped and the icon fills the button
                // with a one-pixel margin.
                if (imageIcon != null) {
                    sButton[slotId].setText(null);                               // hide text, show icon
                    sButton[slotId].setMargin(new Insets(1, 1, 1, 1));
                    sButton[slotId].setIcon(imageIcon);
                }

                sButton[slotId].boardFrame = new JInternalFrame();
                // Index 14, the fifteenth slot, is never marked; a mismatch (red) takes precedence
                // over ver1 (yellow).
                if ((slotId < 14) && (sButton[slotId].anyBoard.boardMatch == false)) {
                    sButton[slotId].setBackground(Color.RED);
                    idleColors[slotId] = Color.RED;
                } else if ((slotId < 14) && (sButton[slotId].anyBoard.ver1 == true)) {
                    sButton[slotId].setBackground(Color.YELLOW);
                    idleColors[slotId] = Color.YELLOW;
                } else {
                    sButton[slotId].setBackground(idleCol);
                    idleColors[slotId] = idleCol;
                }

                // The title uses the one-based slot number, so slotId 2 gives "... Slot 3".
                sButton[slotId].boardFrame.setTitle(sButton[slotId].anyBoard.getFrameName()
                                                    + " Slot " + (slotId + 1));
                sButton[slotId].boardFrame.addInternalFrameListener(new HideInterface(sButton[slotId].anyBoard));// hide the interface when close
                sButton[slotId].boardFrame.setFrameIcon(null);
                sButton[slotId].boardFrame.getContentPane().add(sButton[slotId].anyBoard);
                sButton[slotId].boardFrame.setClosable(true);
                // Closing only hides the frame, so the same frame can be shown again from the slot
                // button.
                sButton[slotId].boardFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                sButton[slotId].boardFrame.pack();
                // Anchors the frame to the bottom-left of the desktop: y is the desktop height
                // minus the frame height.
                sButton[slotId].boardFrame.setLocation(1, Mux.desktopFrameSize.height
                                                       - sButton[slotId].boardFrame.getSize().height);
                Mux.desktopPane.add(sButton[slotId].boardFrame);
                // Stays hidden until its slot button is clicked.
                sButton[slotId].boardFrame.setVisible(false);

                if (ConfigureDone == true) {
                    ((ConfigurationStart)Mux.synchronization).start();
                } 

            } catch (IllegalAccessException ex) {
                System.out.println(ex);
            } catch (InstantiationException ex) {
                System.out.println(ex);
            }

        }
    }


/** Change colors of all slices */
    public void changeSendButtonsColor (Color color) {
       int i;

       // Only created slots are visited, and empty ones are skipped.
       for (i = 0; i < totalSlots; ++i) {
           if (sButton[i].anyBoard != null) { 
              sButton[i].anyBoard.sendButton.setBackground(color);
           }
       }
    }

/** Constructor of Rack */
    public Rack () {
        int i, b;

        plesioPorts = new boolean[4]; 
        // Idle slots take the background of this button so they look like ordinary buttons.
        idleCol = SendCfg.jButton1.getBackground();
        // Starts above any slot index so the first occupied slot replaces it; slotMax starts at 0
        // for the same reason.
        slotMin = 0xff;
        slotMax = 0;
        ConfigureDone = false;

        // Copies the first 4096 configuration bytes before any board is created.
        for (i = 0; i < 4096; i++) {  // copy configuration
          AnyBoard.checkMem[i] = Mux.cfgMem[i];
        }
        AnyBoard.needCheck = true;                 // configuration has just been restored

        if (commonBoard == true) {
           if (Mux.cfgMem[3912] != 0) {
              boardChoice = boardChoiceM;
           } else {
              boardChoice = boardChoiceU;
           }
        } else {
           boardChoice = boardChoiceC;            // chassis mode
        }
        // The alarms button is enabled only when the rack has at least one slot.
        if (totalSlots > 0) {
            ReceiveAlarms.jButton1.setEnabled(true);
        } else {
            ReceiveAlarms.jButton1.setEnabled(false);
        }

        JPanel boardPanel = new JPanel ();
        // One row with as many columns as slots added.
        boardPanel.setLayout (new GridLayout(1, 0));
        for (i = 0; i < totalSlots; i++) {
            // setBoard works on slotId, so it is pointed at the slot being built before any board
            // is placed.
            slotId = i;
            // Each slot owns 128 bytes from offset 2048; for example index 3 gives base 2432,
            // board id at 2432 and fixed flag at 2436.
            int base = i * 128 + 2048;
            boardsInSlots[i] = Mux.B2I(Mux.cfgMem[base]);
            fixedBoards[i] = (Mux.cfgMem[base + 4] != 0);
            rSlot[i] = new JPanel ();
            sLabel[i] = new JLabel();
            sButton[i] = new SlotButton(i);
            newButton[i] = new JButton("      New      ");
            newButton[i].addActionListener(new Rack_newButton_actionAdapter());
            newButton[i].setBorder(BorderFactory.createBevelBorder (BevelBorder.RAISED));
            sLabel[i].setFont(new Font(null, Font.PLAIN, Mux.fontHeight));
            sButton[i].setFont(new Font(null, Font.PLAIN, Mux.fontHeight));
            newButton[i].setFont(new Font(null, Font.PLAIN, Mux.fontHeight));
            rSlot[i].setLayout (new BorderLayout());
            rSlot[i].add(sLabel[i], BorderLayout.NORTH);
            // New buttons exist only in common board mode; in chassis mode boards come only from
            // the stored configuration.
            if (commonBoard == true) {
                rSlot[i].add(newButton[i], BorderLayout.SOUTH);
            }
            rSlot[i].add(sButton[i], BorderLayout.CENTER);
            sLabel[i].setHorizontalAlignment (SwingConstants.CENTER);
            sButton[i].setText("Empty");
            // Every slot in chassis mode, and all but the last slot in common mode, is a data
            // slot; the last common-mode slot is the controller.
            if ((i < (totalSlots - 1)) || (commonBoard != true)) {    // data boards or chassis mode
               createBrdPopupMenu();
               if (Mux.cfgMem[3912] != 0) {
                  createObsBrdPopupMenu();
               }
               if (commonBoard != true) {   // name the slot
                  // Chassis slots are named by a string read from offset 19 of the slot block.
                  sLabel[i].setText("     " + Mux.getStringFromCfg(base + 19) + "     ");
               } else {
                  sLabel[i].setText("Slot " + String.valueOf(i + 1));
               }
               for (b = 0; b < boardChoice.length; b++) {
                   if (boardChoice[b].boardId == boardsInSlots[i]) {
                       setBoard(boardChoice[b]);
                       break;
                   }
               }
               // The obsolete list is searched after the main one, so if an id is in both, the
               // second setBoard replaces the first board.
               for (b = 0; b < boardChoiceO.length; b++) {
                   if (boardChoiceO[b].boardId == boardsInSlots[i]) {
                       setBoard(boardChoiceO[b]);
                       break;
                   }
               }
            } else {                 // controller unit in common board mode
                 createCtrlPopupMenu();
                 // The controller is always labeled Slot 15, whatever totalSlots is.
                 sLabel[i].setText("Slot "+ "15");
                 for (b = 0; b < boardChoiceCtrl.length; b++) {
                     if (boardChoiceCtrl[b].boardId == boardsInSlots[i]) {
                         setBoard(boardChoiceCtrl[b]);
                         break;
                     }
                 }
            }

            // Sixteen-bit value with byte 4063 low and 4064 high; bit i locks slot i, so bytes
            // 0x05 and 0x00 give 5 and lock slots 0 and 2.
            int a16switches = (Mux.B2I(Mux.cfgMem[4063]) + Mux.B2I(Mux.cfgMem[4064]) * 256);
            if ((fixedBoards[i] == true) || (((a16switches >> i) & 1) != 0)) {
                newButton[i].setEnabled(false);
            }

            sButton[i].addActionListener(new Rack_sButton_actionAdapter());
            // Read after setBoard so it keeps the red or yellow set there, or the default button
            // color for an empty slot.
            idleColors[i] = sButton[i].getBackground();
        }

        // Create an instance of JScrollPane and add it to the view
        if (commonBoard == false) { // chassis mode
            for (i = 0; i < totalSlots; i++) {
                boardPanel.add(rSlot[i]);
            }
        } else {
            // The controller slot is left out of the scrolling panel and placed on the right of
            // the split pane instead.
            for (i = 0; i < (totalSlots - 1); i++) {   // Do not add controller slot
                boardPanel.add(rSlot[i]);
            }
        }       
        boardView = new JScrollPane(boardPanel);

        boardView.setLayout(new RackScrollPaneLayout());
        Dimension minimumSize = new Dimension(400, 50);
        boardView.setMinimumSize(minimumSize);
        // The split pane is used only in common board mode with at least one slot, since it needs
        // the last slot's panel.
        if (commonBoard == true && totalSlots > 0) {
           JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
           splitPane.setLeftComponent(boardView);
           splitPane.setRightComponent(rSlot[totalSlots - 1]);//adds the control board to the GUI
           splitPane.setDividerLocation(400);
           splitPane.setPreferredSize(new Dimension(480, 335));
           add(splitPane);
        } else {
           add(boardView);
        }

        // Initialisation - reload every board while a modal progress dialog is shown
        final JDialog dialog;
        // Modal, so setVisible at the end of this block waits until done() disposes the dialog;
        // code after that runs once every board has reloaded.
        dialog = new JDialog(Mux.desktopFrame, true);      // true: modal
        dialog.setUndecorated(true);
        bar = new JProgressBar ();
        bar.setIndeterminate(true);
        bar.setStringPainted(true);
        bar.setString("Please wait");
        dialog.add(bar);
        dialog.pack();
        dialog.setLocationRelativeTo(Mux.desktopFrame);

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
               // Runs off the event thread; a board whose reloadFunction returns false is marked
               // magenta, and slotMin and slotMax are gathered from occupied slots below index 14.
               for (int i = 0; i < totalSlots; i++) {
                   if (sButton[i].anyBoard == null) {
                   } else {
                      if (i < 14) {
                          if (i < slotMin) {
                              slotMin = i;
                          }
                          if (i > slotMax) {
                              slotMax = i;
                          }
                      }
                      bar.setString("Uploading from Slot " + String.format("%1$2s", Integer.toString(i + 1)));
                      if (sButton[i].anyBoard.reloadFunction() == false) {
                          sButton[i].setBackground(Color.MAGENTA);
                          idleColors[i] = Color.MAGENTA;
                      } 
                  }
              }
              return null;
        }
        @Override
        protected void done() {
                // Runs on the event thread; disposing the dialog releases the waiting constructor.
                dialog.dispose();
                // A pending alarm request is cleared and served by calling the alarms button's
                // adapter with an action-performed event (1001).
                if (Mux.getAlarms) {
                    Mux.getAlarms = false;
                    ActionListener alarmsAction = new ReceiveAlarms_jButton1_actionAdapter(Mux.receiveAlarms);
                    alarmsAction.actionPerformed(new ActionEvent(this, 1001, "OK"));
                }
            }
        };
        // Started before the modal dialog is shown, since setVisible does not return until the
        // worker closes it.
        worker.execute();
        dialog.setVisible(true);

        // The cross table is refreshed and the CAS flags rebuilt only when cfgMem[3912] is
        // nonzero.
        if (Mux.cfgMem[3912] != 0) {
           Mux.crossTable.updateIFDescriptions();
           Mux.crossTable.jComboBox[0].setSelectedIndex(0);
           Mux.crossTable.jComboBox[1].setSelectedIndex(1);
           setCasInCross();
        }
        for (i = 0; i < totalSlots; i++) {
            if ((sButton[i].boardFrame != null) && (sButton[i].anyBoard != null)) {
               sButton[i].anyBoard.trackDescriptions();
            }
        }
        // From here on, setBoard restarts synchronization after each change.
        ConfigureDone = true;
        ((ConfigurationStart)Mux.synchronization).start();
        Mux.recCfg.setNFASstreams();

        JViewport jvp = boardView.getViewport();
        Point p = jvp.getViewPosition();
        int firstSlot;
        // Starts at the left when the highest occupied slot is below 6; otherwise it scrolls 64
        // pixels per slot, so slotMin 3 and slotMax 8 give x = 192.
        if (slotMax < 6) {
            firstSlot = 0;
        } else {
            firstSlot = slotMin;
        }
        p.move(firstSlot * 64, 0);
        jvp.setViewPosition(p);
        boardView.setViewport(jvp);
    }


    /** Marks the board interface as hidden when its frame closes and tracks descriptions on deactivation */
    class HideInterface implements InternalFrameListener {
        /**
         * Board whose descriptions are tracked when its frame is deactivated.
         */
        AnyBoard anyBoard;

        public HideInterface (AnyBoard anyBoard) {
            this.anyBoard = anyBoard;
        }
        public void internalFrameOpened (InternalFrameEvent e) { 
        }
        public void internalFrameClosing (InternalFrameEvent e) { 
            // Closing and closed both set the flag, so either event marks the interface as hidden.
            Mux.hideIF = true;
        }
        public void internalFrameClosed (InternalFrameEvent e) {
            Mux.hideIF = true;
        }
        public void internalFrameIconified (InternalFrameEvent e) { 
        }
        public void internalFrameDeiconified (InternalFrameEvent e) {
        }
        public void internalFrameActivated (InternalFrameEvent e) {
        }
        public void internalFrameDeactivated (InternalFrameEvent e) {
            // Descriptions are tracked at most once for each needTrack request, since the flag is
            // cleared afterwards.
            if (AnyBoard.needTrack) {
                anyBoard.trackDescriptions();    // Track description to Cross
                AnyBoard.needTrack = false;
            }
            if (Mux.cfgMem[3912] != 0) {
                Mux.crossTable.updateIFDescriptions();
            }
        }
    }


    /** Scroll the board view to the given slot */
    public static void setBoardsPos (int slot) {
        JViewport jvp = boardView.getViewport();
        Point p = jvp.getViewPosition();
        // Slots of 15 or more are ignored, and slots below 7 scroll to the start; otherwise x =
        // slot * 37, so slot 9 gives 333.
        if (slot >= 15) {
            return;
        }
        if (slot < 7) {
           slot = 0;
        }
        p.move (slot * 37, 0);
        jvp.setViewPosition(p);
        boardView.setViewport(jvp);
    }


/** Set the CAS/frameless slots */
    public static void setCasInCross () {
        int i;

        // All flags up to Mux.maxStreams are cleared first, so only slots that currently hold
        // boards set CAS flags.
        for (i = 0; i < Mux.maxStreams; i++) {
            Mux.crossTable.cas[i] = false;
        }
        for (i = 0; i < totalSlots; i++) {
            if ((sButton[i].boardFrame != null) && (sButton[i].anyBoard != null)) {
               sButton[i].anyBoard.setCasInCross();
            }
        }
    }


/** Write the configuration of all slots into cfgMem */
    public void applyFunction (int fromSlot) {
        int i, j;
        int base;

        // Reset before the boards apply themselves.
        plesioPorts = new boolean[4]; 
        for (i = 0; i < totalSlots; i++) {
            base = i * 128 + 2048;
            if (sButton[i].anyBoard == null) {
                // Index 14 starts at 2048 + 14 * 128 = 3840, so clearing 64 bytes stops at 3904.
                for (j = 0; j < ((i == 14) ? 64 : 128); j++) {   // slot 15 ends where the device header 0xF40 starts
                    Mux.cfgMem[base + j] = 0;
                }
            } else {
                sButton[i].anyBoard.applyFunction(fromSlot, true);
            }
            // Written after the board's own apply, so this flag overrides whatever the board put
            // at that byte.
            Mux.cfgMem[base + 4] = ((fixedBoards[i] == true) ? (byte)1:0);
            Mux.allowSendingBrdVar[i] = true;
        }

        if (Mux.cfgMem[3912] != 0) { // Set the CAS/frameless slots
           setCasInCross();
           int k = 0;
           // Shifting right before setting bit 15 leaves flag i in bit i after 16 passes; only
           // cas[0] true gives k = 1, so byte 3950 is 1 and 3951 is 0.
           for (i = 0; i < 16; i++) {
               k >>= 1;
               k |= ((Mux.crossTable.cas[i]) ? 0x8000 : 0);
           }
           Mux.cfgMem[3950] = (byte)k;
           Mux.cfgMem[3951] = (byte)(k>>8);
           k = 0;
           for (i = 0; i < 16; i++) {
               k >>= 1;
               k |= ((Mux.crossTable.frame[i]) ? 0x8000 : 0);
           }
           // Inverted, so bytes 3959 and 3960 have a bit set for each stream whose frame flag is
           // false.
           k = k ^ 0xffff;
           Mux.cfgMem[3959] = (byte)k;
           Mux.cfgMem[3960] = (byte)(k>>8);
        }
        ((Synchronization)Mux.synchronization).setSync();
    }


/** Define the boards list for each slot */
    public void makeBoardChoice (BoardBox brdChoice) {
        // Fills a BoardBox with the same board list that the data-slot popup offers.
        for (int i = 0; i < boardChoice.length; i++) {
            brdChoice.addItem(boardChoice[i]);
        }
    }


/** Fill the descriptions of all connected boards */
    public void fillDesctiptions () {
        // Descriptions are cleared first, so only boards present now contribute.
        Mux.descriptions.clearAll();
        for (int i = 0; i < totalSlots; i++) {
            if (sButton[i].anyBoard != null) {
                sButton[i].anyBoard.addDescriptions();
            }
        }
    }


    public void sButton_actionPerformed (ActionEvent e) {
    }

    public void choice_itemStateChanged (ItemEvent e) {
    }

    class Rack_newButton_actionAdapter implements ActionListener {
        public void actionPerformed (ActionEvent e) {
            int i;
             
            // Kept in a field so ObsAction can place the obsolete popup beside the same button.
            newB = (JButton)e.getSource();

            // Finds the slot that owns the pressed button and stores it in slotId for BrdAction
            // and setBoard.
            for (i = 0; i < sButton.length; i++) {  
                if (newButton[i] == newB) {
                    slotId = i;
                    break;
                }
            }
            // Index 14 is the controller slot and gets the controller list; the 335-pixel upward
            // offset opens the popup above the button.
            if (slotId == sButton.length - 1) {
                popupCtrl.show(newB, newB.getX(), newB.getY() - 335);
            } else {
               popupBrd.show(newB, newB.getX(), newB.getY() - 335);
            }
        }
    }

    class BrdAction extends AbstractAction {
        BrdAction (String st) {
            super(st);
        }
        public void actionPerformed(ActionEvent e) {
            int i;
            // The menu text equals the key under which createBrdPopupMenu stored the BoardClass.
            String st = ((JMenuItem)e.getSource()).getText();
            BoardClass boardChoice = (BoardClass)getValue(st);

            // Clears the slot's bytes before the new board is created, so it starts from zeroed
            // configuration.
            for (i = 0; i < ((slotId == 14) ? 64 : 128); i++) {  // clear the slot configuration, not the device header 0xF40..
                Mux.cfgMem[i + 2048 + slotId * 128] = 0;
            }
            setBoard(boardChoice);
            AnyBoard.needCheck = false;
            // Every board's send button turns green after a board change.
            changeSendButtonsColor(Color.GREEN);
        }
    }

    class ObsAction extends AbstractAction {
        ObsAction (String st) {
            super(st);
        }
        public void actionPerformed(ActionEvent e) {
            // Shows the obsolete list 20 pixels right of and 315 above the last pressed New
            // button.
            popupObsBrd.show(newB, newB.getX() + 20, newB.getY() - 315);
        }
    }

    class Rack_sButton_actionAdapter implements ActionListener {
        public void actionPerformed (ActionEvent e) {
            // Reset first, so it stays 0 when the clicked slot is empty.
            visibleSlot = 0;
            slotButton = (SlotButton)e.getSource();

            SwingUtilities.invokeLater(new Runnable() {
                public void run () {

                    Mux.hideIF = false;
                    // The clicked board turns cyan and its frame is shown; other boards go back to
                    // their idleColors and are hidden, and empty slots take idleCol.
                    for (int i = 0; i < sButton.length; i++) {
                        if (sButton[i] != null) {
                            if (sButton[i].anyBoard != null) {
                               if (sButton[i]== slotButton) {
                                     sButton[i].setBackground(Color.CYAN);
                                     sButton[i].boardFrame.setVisible(true);    //Shows the interface
                                     visibleSlot = i+1;
                               } else {
                                  sButton[i].setBackground(idleColors[i]);
                                  sButton[i].boardFrame.setVisible(false);
                               }
                            } else {
                               sButton[i].setBackground(idleCol);
                            }
                            // Inside the loop, so with cfgMem[3912] nonzero the CAS flags and
                            // descriptions are rebuilt once for each created slot.
                            if (Mux.cfgMem[3912] != 0) {
                               setCasInCross();
                               Mux.crossTable.updateIFDescriptions();
                            }
                        }
                    }
                }
            });
         }
    }
}
