/*
 * When the command is "OK", the handler restores the meas button colour. It shows the peak control
 * only if peak mode is on and some stream has test code 2 or 9. If checkForMeasure also passes, it
 * marks the table as sent, requests an alarm reset and forwards an "OK" event to the
 * receive-alarms handler. Any other outcome clears sended.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasPRBS_Adapter implements ActionListener
{
  public void actionPerformed(ActionEvent e)
  {
    ActionListener postAction = new ReceiveAlarms_jButton1_actionAdapter(Mux.receiveAlarms);

    String st = e.getActionCommand();

    if (st == "OK")
    {
      Mux.crossTable.meas.setBackground(Mux.crossTable.measColor);

      // check for peak visibility here

      Mux.crossTable.peak.setVisible(false);

      // The break leaves only the inner loop, but once the control is shown the remaining
      // iterations change nothing.
      for (int j = 0; j < Mux.maxStreams; j++)
        for (int i = 0; i < 32; i++)
          if (Mux.crossTable.tests[j][i] == 2 || Mux.crossTable.tests[j][i] == 9)
          {
            Mux.crossTable.peak.setVisible(Mux.peakMode);
            break;
          }
    }

    if (st == "OK" && Mux.crossTable.checkForMeasure())
    {
      Mux.crossTable.sended = true;
      AlarmTask.resetAlarm = true;

      // A short pause before the alarm request is passed on.
      Mux.rb.delay(50);

      postAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "OK"));
    }
    else
    {
      Mux.crossTable.sended = false;
    }
  }
}
