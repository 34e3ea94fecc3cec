/*
 * Runs as a background progress task that writes Mux.cfgMem to a mux as its main or backup
 * configuration. After opening a local or remote session it requires write access. It checks the
 * tag and mux ID from downloadCheck against the image and Upload.muxId, stamps the checksum and
 * version, sends numBlocks blocks, then sends command 11 with the type. A full send, or any send
 * while Mux.uploaded is set, also saves the image and descriptions to files named from the station
 * name and number.
 */
package common;

public class SendMainBackup extends NeedProgress  {
	int startAddr;
	int numBlocks;
	int blockLenght;
	int selfStationNumber;
	int type; //0 - main, 1 - backup

  public SendMainBackup(int _startAddr,int _numBlocks,int _blockLenght,int _type) {
		startAddr=_startAddr;
		numBlocks=_numBlocks;
		blockLenght=_blockLenght;
		type=_type;
  }
  
  public int progressLenght() {
  	return numBlocks;
  }
  public String titleName() {
  	return "Sending to Mux";
  }
  
  public static int muxId=0;
  
  protected Boolean doInBackground() throws Exception {
		LocalSession lcl=new LocalSession();
		CommonDeviceCommands cmd=new CommonDeviceCommands(lcl);
		
		//self station
		if (Mux.calledStationNum==0) {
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
			
			if (!Mux.writeAccess) {
				ExceptionMessage.endlessDone=true;
				publish("This function requires full access password");
				return(false);
			}
			
			int tries=20;
			do {
				try {
					short[] ans=lcl.downloadCheck();
					publish("");
					// Unless Mux.ignorePass is set, bytes 6 and 7 of the answer must match cfgMem
					// 3905 and 3906. The mux ID must also equal Upload.muxId or its
					// low-byte-flipped form.
					if ((ans[6]!=Mux.B2S(Mux.cfgMem[3905]) | ans[7]!=Mux.B2S(Mux.cfgMem[3906]))
							& !Mux.ignorePass
					) {
						ExceptionMessage.endlessDone=true;
						ExceptionMessage.msg("Trying to send invalid configuration!");
						return(false);
					}
					muxId=ans[4]+256*ans[5]; //get ID from Mux, check readed ID with client
					tries=0;
					if (
							muxId != Upload.muxId & (muxId ^ 0xff) != Upload.muxId 
							& !Mux.ignorePass) {
						ExceptionMessage.endlessDone=true;
						ExceptionMessage.msg("Receive old configuration before Send new configuration!");
						return(false);
					}
				} catch (CommunicationError ex2) {
					if (--tries==0)	{
						ExceptionMessage.endlessDone=true;
						publish("Communication error");
						return(false);
					}		
					publish(ex2.toString()+" (Remain "+tries+" tries)"); 
				}	
			} while(tries!=0);
			
			//end of check ID
			if( ((muxId ^ Mux.xorId) == Upload.muxId)
					&& (
						 muxId == Upload.muxId && type==0
						 || (muxId ^ 0xff) == Upload.muxId && type==1
					) 
			) {
				ProgressBar.postAction=new SendCfg_jButton1_actionAdapter(SendCfg.sendCfg);
				return(false);
			} 
		
		  // The checksum is computed before the version bytes are stored. Version 0x0203 stores
		  // 0x03 at 3908 and 0x02 at 3909.
		  Mux.putChecksum();
			Mux.cfgMem[3908]=(byte)(Mux.version&0xFF);
			Mux.cfgMem[3909]=(byte)((Mux.version>>8)&0xFF);
			//send all blocks
		  for (int i=0;i<numBlocks;++i) {
		  	// Blocks go out in ascending order, each as SendCfgMem(addr, blockLenght-1). A cancel
		  	// ends the task between blocks or on a failed try.
		  	if (ExceptionMessage.canceled) return(false);
		 		int addr=startAddr+i*blockLenght;;
				tries=20;
				do {
			  	try {
		  			lcl.SendCfgMem(addr,(short)(blockLenght-1));
						publish("");
		 				tries=0;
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
		
		tries=20;
		do {
		  try {
		  	LocalSession.timeoutDelay=3000;
		  	// Command 11, carrying the type, follows the last block and gets its own 20 tries.
		  	lcl.higherLayer((short)11,new short[]{(short)type});
		  	publish("");
		  	tries=0;
		  } catch (CommunicationError ex2) {
		  	if (--tries==0) {
		  		ExceptionMessage.endlessDone=true;
		  		publish("Communication error");
		  		return(false);
		  	}		
		  	publish(ex2.toString()+" (Remain "+tries+" tries)"); 
		  }	
		} while(tries!=0);
		
		Rack.makeNewDevice=false;
		
		String suffix;
		if (type==1) suffix="b"; else suffix="";
		
		// Files are written for a send from address 0 of more than 30 blocks of 128 bytes, or
		// whenever Mux.uploaded is set, since && binds before ||. Station name ST, number 5,
		// backup type and user op give ST_5b.mcf, ST_5bop.mcf, ST_5b.dsc and ST_5bop.dsc.
		if ( startAddr==0 && numBlocks>30 && blockLenght==128
				|| Mux.uploaded
	 	) {
			InitRack.sationName=Mux.getStringFromCfg(3991);
			String filePathDescr=InitRack.sationName+"_"+Integer.toString(selfStationNumber&511)+suffix;
			String filePathCfg=InitRack.sationName+"_"+Integer.toString(selfStationNumber&511)+suffix;
			Mux.putChecksum();
  		Mux.descriptions.writeCfgFile(filePathCfg+".mcf");
  		
  		if (Mux.user.length()>0) {
  			Mux.descriptions.writeCfgFile(filePathCfg+Mux.user+".mcf");
  		}
  		Mux.descriptions.writeToFile(filePathDescr+".dsc",false);
  		if (Mux.user.length()>0) {
  			Mux.descriptions.writeToFile(filePathDescr+Mux.user+".dsc",false);
  		}
		}
		
  	return(null); //done
  }
  
}
