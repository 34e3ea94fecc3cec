/*
 * Sends one text command over the local interface as a one-step progress task, with each byte
 * widened to an unsigned value from 0 to 255; a communication error is published to the progress
 * output and makes the task return false.
 */
package common;

public class ProxyCmd extends NeedProgress {

	short[] cmd;
	
	public ProxyCmd(String _cmd) {
		byte[] cmdb = _cmd.getBytes();
		cmd = new short[cmdb.length]; 
		for (int i = 0; i < cmdb.length; i++) cmd[i] = (short)(cmdb[i] & 0xff );
	}
	
	@Override
	public int progressLenght() {
		return 1;
	}

	@Override
	public String titleName() {
		return "Send command to proxy";
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		LocalSession lcl = new LocalSession();
		try {
			lcl.checkLocalIF();
		  lcl.anyCommunication.sendArray(cmd, cmd.length);
		} catch (CommunicationError ex) {
			ExceptionMessage.endlessDone = true;	
			publish(ex.toString());
			return false;
		}
		return true;
	}

}
