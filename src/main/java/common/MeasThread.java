/*
 * Shows a small window with a voice peak value and polls the device for it every 500 ms. Polling
 * runs until stop(), called by the Close button, clears loop; the window is then disposed. If no
 * session exists yet, one is opened first, local when calledStationNum is 0 and remote otherwise.
 * On failure Mux.lcl is cleared and the window closes. Each poll runs under Mux.lock, so it does
 * not interleave with other users of the session.
 */
package common;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

class MeasThread implements Runnable
{
  /**
   * Cleared by stop() from the Close button's listener, which ends the while loop in run().
   */
  boolean loop;
  short[] ans;
  private CrossTable adaptee;
  JInternalFrame frame;
  JLabel val;

  MeasThread(CrossTable adaptee)
  {
    loop = true;
    this.adaptee = adaptee;
  }

  void stop()
  {
    loop = false;
  }

  public void run()
  {
    frame = new JInternalFrame("Voice Peak Value");
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    ActionListener actionListener = new PeakActionListener(frame);

    JPanel jp = new JPanel();
    jp.setLayout(new BoxLayout(jp,BoxLayout.Y_AXIS));

    val = new JLabel("0");
    val.setAlignmentX(Component.CENTER_ALIGNMENT);

    JButton close = new JButton("Close");
    close.addActionListener(actionListener);
    close.setAlignmentX(Component.CENTER_ALIGNMENT);

    jp.add(val);
    jp.add(new JSeparator(0));
    jp.add(close);

    frame.add(jp);
    frame.setSize(300, 75);
    frame.setFrameIcon(null);

    int peakFrameX=1,peakFrameY=1;

    // Centres the frame; a desktop 1000 wide and a frame 300 wide give x = 350.
    peakFrameX = Mux.desktopFrameSize.width/2- frame.getSize().width/2;
    peakFrameY = Mux.desktopFrameSize.height/2- frame.getSize().height/2;

    frame.setLocation(peakFrameX, peakFrameY);

    Mux.desktopPane.add(frame);

    Mux.desktopPane.setLayer(frame, JDesktopPane.DEFAULT_LAYER.intValue()+1);

    frame.setVisible(true);

    // CHECK IF WE NEED DO CALL START LOCAL/REMOTE CONNECTION SEQUENCE
    if (Mux.lcl==null)
    {
      Mux.lcl = new LocalSession();
      CommonDeviceCommands cmd = new CommonDeviceCommands(Mux.lcl);
      if (Mux.calledStationNum == 0)
        try
        {
          // Only on failure is Mux.lcl reset to null, so the next run tries the connection again.
          cmd.startLocalCommandSequence(true);
        }
        catch (Throwable ex)
        {
          System.out.println(ex);
          Mux.lcl = null;
          frame.dispose();
          return;
        }
      else
        try
        {
          // txrxHDLC is 1-based, so one is subtracted.
          cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
        }
        catch (Throwable ex)
        {
          System.out.println(ex);
          Mux.lcl = null;
          frame.dispose();
          return;
        }
    }

    while (loop)
    {
      try
      {
        synchronized (Mux.lock)
        {
          ans = Mux.lcl.higherLayer((short) 0x03,new short[]{0x02,0x7D,0});
          // Shows the low 7 bits of element 12 of the reply.
          val.setText(Integer.toString(ans[12]&0x7F));
        }
        Thread.sleep(500);
      }
      catch (Throwable e)
      {
        // After an exception the sleep is skipped, so the next poll follows at once.
        e.printStackTrace();
      }
    }
    frame.dispose();
  }

  class PeakActionListener implements ActionListener
  {
    private Component component;

    PeakActionListener(Component component)
    {
      this.component = component;
    }

    public synchronized void actionPerformed(ActionEvent actionEvent)
    {
      stop();
    }
  }
}
