/*
 * Runs as a background progress task that opens a local or remote command session, then sends each
 * hex-string command in turn with up to 20 tries and reports the replies. Progress advances by one
 * per command, so progressLenght equals the number of commands.
 */
package common;

import java.util.HexFormat;

public class SendCommand extends NeedProgress  {
	byte[] hexByte;
  int selfStationNumber;
  boolean detailed;
  boolean stop;
  boolean check;
	String[] commands;

  public SendCommand(String[] _commands,boolean _detailed,boolean _stop,boolean _check) {
  	commands=_commands;
  	detailed=_detailed;
  	stop=_stop;
  	check=_check;
  }
  
  public int progressLenght() {
  	return commands.length;
  }
  
  public String titleName() {
  	return "Sending & receiving commands";
  }
  
  public void start() {
  }
  
  protected Boolean doInBackground() throws Exception {
  	selfStationNumber=0;
		
    LocalSession lcl=new LocalSession();
		CommonDeviceCommands cmd=new CommonDeviceCommands(lcl);
		
		if (Mux.calledStationNum==0) {
			//self station
			int tries=0;
			do {
				try {
					selfStationNumber=cmd.startLocalCommandSequence(true);
					publish("");
					tries=0;
				} catch (CommunicationError ex) {
						ExceptionMessage.endlessDone=true;
						publish(ex.toString());
						return(false);
					}
				} while(tries!=0);
		} else {
			int tries=0;
			do {
				try {
					selfStationNumber=cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC-1, true);  //use HDLC
					publish("");
					tries=0;
				} catch (CommunicationError ex) {
						ExceptionMessage.endlessDone=true;
						publish(ex.toString());
						return(false);
				}
			} while(tries!=0);
		}
		// Full access is required only when check is set.
		if (!Mux.writeAccess & check) {
				ExceptionMessage.endlessDone=true;
				publish("This function requires full access password");
				return(false);
		}

		LocalSession.timeoutDelay=3000;
		for (int i=0;i<commands.length;++i) {
			// HexFormat.parseHex throws IllegalArgumentException for odd-length or non-hex text;
			// it is not caught here, so it leaves doInBackground.
			hexByte=HexFormat.of().parseHex(commands[i]);

			int tries=20;
			do {
				try {
					short[] ans=lcl.sendManualCommand(hexByte);
					publish("");
					tries=0;
					// After each answered command, endlessDone takes the value of the stop flag.
					ExceptionMessage.endlessDone=stop;

					String st="";
					for (int k=0;k<ans.length;++k) st+=Integer.toHexString(ans[k])+" ";
					// Outside detailed mode, success is reported only if "73 4" starts at
					// character 6. A reply of 0x1, 0x2, 0x3, 0x73, 0x41 gives the text "1 2 3 73
					// 41 ", which matches.
					if (detailed) { 
						publish(st);
					}
					else 
						if (st.indexOf("73 4")==6)
						publish("Command executed");
				} catch (CommunicationError ex2) {
					if (--tries==0 || ExceptionMessage.canceled) {
						ExceptionMessage.endlessDone=true;
						publish("Communication error");
						return(false);
					}		
					publish(ex2.toString()+" (Remain "+tries+" tries)"); 
				}	
			} while(tries!=0);

		
			int current=++ProgressBar.current;
			long curTime=System.currentTimeMillis();
			if (curTime>ProgressBar.lastTime+500 || current>=progressLenght())	{
			 				setProgress(current);
			 				ProgressBar.lastTime=curTime;
		 	}
		
		}
		return(true); //done 	
  }
  
}
