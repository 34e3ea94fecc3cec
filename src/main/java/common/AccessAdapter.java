/*
 * Sets the main window title from the action command and the shared access flags in Mux. When the
 * command is non-empty, later checks override earlier ones: write access, then a nonzero password
 * matching two config bytes, then ignorePass. The last two also set Mux.adminAccess.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/////////////////////////////////////////////////////////////////////Access
class AccessAdapter implements ActionListener
{
  /////////////////////////////////////////////////////////////////////////actionPerformed
  public void actionPerformed(ActionEvent e)
  {
    String st = e.getActionCommand();
    if (st.length() > 0)
    {
        if (Mux.writeAccess) st= "Full Access";
        // The stored password is built low byte first: if B2I gives 0x34 at 4020 and 0x12 at 4021,
        // the result is 0x1234.
        if ((Mux.password == (Mux.B2I(Mux.cfgMem[4020]) + 256 * Mux.B2I(Mux.cfgMem[4021])))&(Mux.password!=0))
        {
          st = "Admin Access";
          Mux.adminAccess = true;
        }
        if(Mux.ignorePass)
        {
          st = "Examplecorp Access";
          Mux.adminAccess = true;
        }
    }
    String ss="";
    if (Mux.backupCfg)ss=" BACKUP configuration";
    Mux.mainFrame.setTitle("Control Panel  "+st+ss);
  }
}
