/*
 * Provides a command console for one HDSL modem port. Keystrokes in the shared text area go
 * through GetCommandAction, which adds them in upper case to the static command until Enter sets
 * commandReceived for ModemTask to consume. The constructor builds a hidden help window and resets
 * the console and command state. It then disables the rest of the interface and starts ModemTask.
 * createAndShowGUI tears down any earlier console before building a new frame, and Exit undoes the
 * setup in the reverse direction.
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

public class ModemControl extends JPanel
{

  final static int textAreaRows = 20;
  static JTextArea textArea = new JTextArea(textAreaRows,40);
  static ModemControl modemControl;
  JButton exitButton = new JButton();
  JButton helpButton = new JButton();
  static JInternalFrame modemControlFrame = null;
  /**
   * slot and port describe the modem addressed; port holds a value 0..9 after createAndShowGUI's
   * modulo.
   */
  static int modemControlFrameX, modemControlFrameY, slot, port;
  static boolean twoHDSL;
  static volatile boolean commandReceived = false;	// ModemTask polls it in a loop without a pause
  /**
   * Characters typed since the last reset, including the closing newline.
   */
  static String command = "";

  ModemTask task;

  /**
   * The text area's original default key action, kept so typed characters still appear and so Exit
   * can put it back.
   */
  Action defAction;

  /**
   * Help window listing the command keys; it is hidden until Help is pressed.
   */
  JInternalFrame frame = new JInternalFrame("Modem control commands");
  JButton closeButton = new JButton("Close");
  JTextArea helpArea = new JTextArea(10, 30);
  JPanel closePanel = new JPanel();

  public ModemControl()
  {
    helpArea.setFont(new Font(null, Font.PLAIN,12));
    helpArea.setMargin(new Insets(5, 5, 5, 5));
    helpArea.setEditable(false);
    helpArea.setCursor(null);

    helpArea.append("<Enter>\tRemote Configuration\n");
    helpArea.append("<S><Enter>\tRemote Alarm Status\n");
    helpArea.append("<G><Enter>\tCurrent 15 minute Performance\n");
    helpArea.append("<G><-><Enter>\tPrevious 15 minute Performance\n");
    helpArea.append("<G>n<Enter>\t(n=0..95) Index to 15-minute table\n");
    helpArea.append("<Z><Enter>\tClear Performance\n");
    helpArea.append("<T><Enter>\tGet Time\n");
    helpArea.append("<P0><Enter>\tFirst halh of Performance table\n");
    helpArea.append("<P1><Enter>\tSecond halh of Performance table");

    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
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

    frame.setLocation(0,0);

    Mux.desktopPane.add(frame);
    frame.setVisible(false);

    // Clears any pending command left from an earlier console before ModemTask starts.
    command = "";
    commandReceived = false;

    setLayout(new BorderLayout());

    textArea.setFont(new Font(null, Font.PLAIN,12));
    textArea.setMargin(new Insets(5, 5, 5, 5));
    textArea.setEditable(true);
    textArea.setCursor(null);

    textArea.replaceRange("",0,textArea.getDocument().getLength());

    // After clearing, the area has 1 line, so r becomes 19. Nineteen newlines put the prompt on
    // the 20th, bottom row.
    int r=textAreaRows;
    if (r>textArea.getLineCount())
      r=r-textArea.getLineCount();

    for (int i=0;i<r;i++)
      textArea.append("\n");

    textArea.append("Command >");
    textArea.setCaretPosition(textArea.getDocument().getLength());

    // This must run before setDefaultAction below; otherwise it would find GetCommandAction
    // itself.
    defAction = findDefaultAction(textArea);

    textArea.getKeymap().setDefaultAction(new GetCommandAction(defAction));

    JPanel textPanel = new JPanel();

    textPanel.setLayout(new BorderLayout());
    textPanel.add(textArea);
    textPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

    helpButton.setText("Help");
    helpButton.addActionListener(new HelpButton_actionAdapter());

    exitButton.setText("Exit");
    exitButton.addActionListener(new ExitButton_actionAdapter());

    JPanel buttonArea = new JPanel();
    buttonArea.add(helpButton);
    buttonArea.add(exitButton);

    JScrollPane errorsPanel = new JScrollPane(ExceptionMessage.taskOutput);
    ExceptionMessage.taskOutput.replaceRange("",0,ExceptionMessage.taskOutput.getDocument().getLength());

    add(textPanel,BorderLayout.NORTH);
    add(errorsPanel,BorderLayout.CENTER);
    add(buttonArea,BorderLayout.SOUTH);

    Mux.components.clear();

    // Disabling runs on the event thread. It covers the cross table, rack, split pane and the open
    // board panel; visibleSlot is 1-based, 0 meaning none.
    SwingUtilities.invokeLater
    (
      new Runnable()
      {
        public void run()
        {
          if (Mux.crossFrame!=null)
            Mux.setDisabledAll(Mux.crossTable.getComponents());
          if (Mux.rackFrame!=null)
            Mux.setDisabledAll(Mux.rack.getComponents());
          Mux.setDisabledAll(Mux.splitPane.getComponents());
          if (Rack.visibleSlot!=0 && Rack.sButton[Rack.visibleSlot-1].boardFrame!=null)
            Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot-1].anyBoard.getComponents());
        }
      }
    );

    // Started last, after command and commandReceived have been reset.
    task = new ModemTask();
    task.execute();
  }

  /**
   * Port values below 10 mean twoHDSL. For example, 13 gives port 3, twoHDSL false and the title
   * "Port 4", while 2 gives port 2 and twoHDSL true.
   */
  public static void createAndShowGUI(int slot, int port)
  {
    // Create and set up the window.

    ModemControl.slot = slot;

    ModemControl.port = port % 10;

    twoHDSL = port < 10;

    // Removes the previous console and frame so that only one exists at a time.
    if (modemControl!=null)
      modemControl.removeAll();
    if (modemControlFrame!=null)
    {
      modemControlFrame.removeAll();
      modemControlFrame.dispose();
    }
    modemControl=null;
    modemControlFrame=null;
    modemControlFrame = new JInternalFrame("HDSL Slot " + Integer.toString(slot) + " Port " + Integer.toString(ModemControl.port + 1));
    modemControl = new ModemControl();
    modemControlFrame.setFrameIcon(null);
    modemControl.setOpaque(true); //content panes must be opaque
    modemControlFrame.setContentPane(modemControl);
    modemControlFrame.pack();
    modemControlFrameX = (Mux.desktopFrameSize.width - modemControlFrame.getSize().width) / 2;
    modemControlFrameY = (Mux.desktopFrameSize.height - modemControlFrame.getSize().height) / 2;
    modemControlFrame.setLocation(modemControlFrameX, modemControlFrameY);
    Mux.desktopPane.add(modemControlFrame);
    modemControlFrame.setVisible(true);
  }

  /**
   * Installed as the text area's default key action. While no command is pending, each typed key
   * is uppercased and added to command, and a newline completes it. Keys typed while
   * commandReceived is true are shown but not recorded.
   */
  public class GetCommandAction extends AbstractAction
  {
    Action defAction;

    public GetCommandAction(Action a)
    {
      super("Get Command Action");
      defAction = a;
    }

    public void actionPerformed(ActionEvent e)
    {
      if (e.getActionCommand() != null)
      {
        String commandKey = e.getActionCommand();
        if (commandKey != null)
        {
          commandKey = commandKey.toUpperCase();
        }

        // Passing the uppercased key on makes the text area display upper case too.
        e = new ActionEvent(e.getSource(), e.getID(), commandKey, e.getModifiers());

        if (!commandReceived)
        {
          command = command + commandKey;
          if (commandKey.equalsIgnoreCase("\n"))
          {
            commandReceived = true;
          }
        }
      }
      if (defAction != null)
        //Now invoke the default action.
        defAction.actionPerformed(e);
    }
  }

  /**
   * Returns the first non-null default action along the keymap's resolve-parent chain, or null if
   * none has one.
   */
  public Action findDefaultAction(JTextComponent c)
  {
    Keymap kmap = c.getKeymap();
    //First we just ask the current keymap for its default action.
    if(kmap.getDefaultAction()!=null) return kmap.getDefaultAction();
    //If there is no default action, attempt "inheritance".
    kmap = kmap.getResolveParent();
    while(kmap!=null) {
      if(kmap.getDefaultAction()!=null) return kmap.getDefaultAction();
      kmap = kmap.getResolveParent();
    }//while

    return null;
  }


  class HelpButton_actionAdapter implements java.awt.event.ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      frame.setVisible(true);
    }
  }

  class ExitButton_actionAdapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      task.stop(null);

      // Restoring the original action stops later keystrokes from feeding command.
      textArea.getKeymap().setDefaultAction(defAction);

      SwingUtilities.invokeLater
      (
        new Runnable()
        {
          public void run()
          {
            // Re-enabling runs on the event thread, matching the deferred disabling in the
            // constructor.
            Mux.setEnabledAll();
          }
        }
      );

      if (modemControl!=null)
      {
        ClearCfg.removeComp(modemControl.getComponents());
        modemControl.removeAll();
        modemControl=null;
      }

      if (modemControlFrame!=null)
      {
        ClearCfg.removeComp(modemControlFrame.getComponents());
        modemControlFrame.removeAll();
        modemControlFrame.dispose();
        modemControlFrame=null;
      }
      frame.dispose();
      System.gc();
    }
  }
}
