package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** After a board's Send: the sent configuration becomes the compare copy. */
class PostSendBoard_Adapter implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			for (int i = 0; i < 4096; i++) {
				AnyBoard.checkMem[i] = Mux.cfgMem[i];
			}
			AnyBoard.needCheck = true;
			Mux.rack.changeSendButtonsColor(Rack.idleCol);
		}
	}
}
