/*
 * Polls a device for alarm data on a SwingWorker background thread and hands the results to an
 * AlarmInterface on the Swing event thread. doInBackground opens a local or remote session and
 * checks the device id against Upload.muxId. It then reads the alarm block once per second until
 * stop() sets ExceptionMessage.canceled. Published strings become status messages, and byte arrays
 * are copied into Mux.alarmMem before the interface is told to show or hide alarms.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingWorker;

public class AlarmTask extends SwingWorker<Boolean, Object>
{
  final static int STAY_DONE = 10;
  AlarmInterface alarmInterface;
  /**
   * Because this flag is static, a reset can be requested without a reference to the task. The
   * polling loop clears it on its next pass and sends the reset command only with write access.
   */
  static boolean resetAlarm = false;
  int selfStationNumber;
  short[] params3;
  ActionListener postAction = null;
  //////////////////////////////////////////////////////////////////////////////////////////////////AlarmTask()
  public AlarmTask(AlarmInterface _alarmInterface)
  {
    alarmInterface = _alarmInterface;
    ExceptionMessage.canceled = false;
    ExceptionMessage.endlessDone = false;
  }
  ////////////////////////////////////////////////////////////////////////////////////stop
  public void stop(ActionListener _postAction)
  {
    postAction = _postAction;
    ExceptionMessage.endlessDone = false;
    // Setting canceled makes the polling loop return true at its next check. postAction runs at
    // once on the caller's thread, not after the worker has finished.
    ExceptionMessage.canceled = true;
    if (postAction != null) postAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "common"));
  }
  ////////////////////////////////////////////////////////////////////////////////////doInBackground
  @Override
  protected Boolean doInBackground() throws Exception
  {
    params3 = alarmInterface.getParam();
    Mux.lcl = new LocalSession();
    CommonDeviceCommands cmd = new CommonDeviceCommands(Mux.lcl);
    if (Mux.calledStationNum == 0)
    {
      /*************LOCAL SESSON!**************/
      try
      {
        selfStationNumber = cmd.startLocalCommandSequence(true);
        publish("");
      }catch (CommunicationError ex)
      {
        if (ExceptionMessage.canceled) return false;
        publish(ex.toString());
        return false;
      }
    }
    else
    {
      /*****************REMOTE SESSION!******************/
      try
      {
        selfStationNumber = cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
        publish("");
      }catch (CommunicationError ex)
      {
        if (ExceptionMessage.canceled) return false;
        publish(ex.toString());
        return false;
      }
    }
    // check that the device holds the configuration that was received
    int tries = 20;
    do
    {
      try
      {
        short[] ans = Mux.lcl.downloadCheck();
        // Rebuilds the device id from two answer words, with the low one XORed with Mux.xorId. On
        // success tries is set to 0, which ends the retry loop.
        Download.muxId = (ans[4] ^ Mux.xorId) + 256 * ans[5];
        publish("");
        tries = 0;
        if ((Download.muxId != Upload.muxId)&(!Mux.ignorePass))
        {
          ExceptionMessage.endlessDone = true;
          // An id that equals the expected one with its low eight bits inverted is reported as a
          // switch between the main and backup configurations, and the message depends on
          // Mux.backupCfg.
          if ((Download.muxId ^ 0xFF) == Upload.muxId)
            if (Mux.backupCfg) publish("Configuration was changed to MAIN. Upload MAIN configuration at first!");
            else publish("Configuration was changed to BACKUP. Upload BACKUP configuration at first!");
          else publish("Receive configuration before view alarms!");
          return false;
        }
      } catch (CommunicationError ex2)
      {
        tries--;
        if (tries==0)
        {
          ExceptionMessage.endlessDone = true;
          publish("Communication error");
          return false;
        }
        publish(ex2.toString() + " (Remain " + tries + " tries)");
      }
    }while (tries != 0);
    for (;;)
    {
      tries = 20;
      do
      {
        if (ExceptionMessage.canceled == true) return true;
        try
        {
          if (resetAlarm)
          {
            resetAlarm = false;
            if (Mux.writeAccess)
              synchronized(Mux.lock)
              {
                Mux.lcl.higherLayer((short)4,new short[]{14});
              }
          }
          short[] ans;
          synchronized(Mux.lock)
          {
             ans = Mux.lcl.higherLayer((short)3,params3);
          }
          // Reads params3[0] * 8 bytes starting at answer index 4. With params3[0] = 2 and
          // params3[1] = 3, sixteen bytes are later copied into Mux.alarmMem from offset 24.
          byte [] result = new byte[params3[0] * 8];
          for (int j = 0; j < (params3[0] * 8); j++)
          {
            result[j] = (byte) ans[j + 4];
          }
          tries = 0;
          publish(new Object[]
                  {result});
        }
        catch (CommunicationError ex2)
        {
          tries--;
          if (tries==0)
          {
            publish("Communication error");
            return false;
          }
          // After a failed read an empty array is published, so process() hides the alarms while
          // retries continue.
          publish(new Object[]
                  {new byte[]
                  {}});
          publish(ex2.toString() + " (Remain " + tries + " tries)");
        }
      }
      while (tries != 0);
      // Each successful read is followed by a one-second pause, and the next pass resets the retry
      // budget to 20.
      Thread.sleep(1000L);
    }
  }
////////////////////////////////////////////////////////////////////////////////////////////process
@Override
protected void process(List<Object> chunks)
{
  for (Object chunk : chunks)
  {
    if (chunk instanceof String)
    {
      String st = (String)chunk;
      //clear message
      if (st.length() < 1) ExceptionMessage.clearmsg();
      else ExceptionMessage.msg(st);
    }
    else
    {
      byte [] bb = (byte[]) chunk;
      if (bb.length > 0)
      {
        System.arraycopy(bb, 0, Mux.alarmMem, params3[1] * 8, bb.length);
        ExceptionMessage.clearmsg();
        alarmInterface.processAlarms();
      }
      else alarmInterface.hideAlarms();
    }
  }
}
}
