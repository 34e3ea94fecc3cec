/*
 * Runs on an "OK" action command: copies all 4096 cfgMem bytes into checkMem, sets needCheck,
 * resets the send buttons to idle, and restores the meas button color when byte 3912 is nonzero.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// After a whole configuration was sent: the device now holds cfgMem
class BackupCfg_PostSend_Adapter implements ActionListener
{
  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand() == "OK")
    {
      for (int i = 0; i < 4096; i++)
        AnyBoard.checkMem[i] = Mux.cfgMem[i];
      AnyBoard.needCheck = true;
      if (Mux.rack != null)
        Mux.rack.changeSendButtonsColor(Rack.idleCol);
      if (Mux.cfgMem[3912] != 0 && Mux.crossTable != null)
        Mux.crossTable.meas.setBackground(Mux.crossTable.measColor);
    }
  }
}
