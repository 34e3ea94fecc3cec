/*
 * Runs as a background progress task that reads a main or backup configuration image from a mux
 * into Mux.cfgMem and saves it as a .mcf file. It opens a local or remote command session and
 * calls EcoMuxVer. It then checks the configuration tag and mux ID from downloadCheck, sends
 * command 14 with the type, reads numBlocks blocks with command 12 and ends with command 13.
 * Progress, cancellation and error text go through the shared static fields of ProgressBar and
 * ExceptionMessage.
 */
package common;

import java.awt.event.ActionEvent;

public class ReceiveMainBackup extends NeedProgress  {
	int startAddr;
	int numBlocks;
	int blockLenght;
	int type; //0 - main, 1 - backup
	/**
	 * These fields are static, so the numbers found by the last run stay readable after the task
	 * ends. localStationNumber is the session's own number for a local run and Mux.stationData[4]
	 * for a remote run.
	 */
	static int selfStationNumber;
	static int localStationNumber;
	static String selfStationName;

  public ReceiveMainBackup(int _startAddr,int _numBlocks,int _blockLenght,int _type) {
		startAddr=_startAddr;
		numBlocks=_numBlocks;
		blockLenght=_blockLenght;
		type=_type;
  }
  
  public int progressLenght() {
  	return numBlocks;
  }
  
  public String titleName() {
  	return "Receiving from Mux";
  }
  
  public void start() {
  }

  public static int muxId=0;
  
  protected Boolean doInBackground() throws Exception {
		selfStationNumber=0;
		LocalSession lcl=new LocalSession();
		CommonDeviceCommands cmd=new CommonDeviceCommands(lcl);
		
		// A called station number of zero means the directly attached unit; any other number opens
		// a remote session over HDLC with Mux.txrxHDLC-1. With tries at zero, each of these loops
		// runs its body once, so one communication error ends the task with false.
		if (Mux.calledStationNum==0) {
			int tries=0;
			do {
				try {
					selfStationNumber=cmd.startLocalCommandSequence(true);
					localStationNumber=selfStationNumber;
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
					localStationNumber=Mux.stationData[4];
					publish("");
					tries=0;
				} catch (CommunicationError ex) {
						ExceptionMessage.endlessDone=true;
						publish(ex.toString());
						return(false);
				}
			} while(tries!=0);
		}
		
		int tries=0;
		do {
			try {
				lcl.EcoMuxVer();
				publish("");
				tries=0;
			} catch (CommunicationError ex) {
					ExceptionMessage.endlessDone=true;
					publish(ex.toString());
					return(false);
			}	
		} while(tries!=0);
		
		//get result, check configuration tag
		tries=20; boolean okTag=false;
		do {
			try {
				short[] ans=lcl.downloadCheck();
				okTag=(ans[6]==Mux.B2S(Mux.cfgMem[3905]) & ans[7]==Mux.B2S(Mux.cfgMem[3906]));
				// The low byte comes first: ans[4]=0x34 and ans[5]=0x12 give 0x1234. The other
				// accepted form is 0x1234^0xff, which is 0x12CB.
				muxId=ans[4]+256*ans[5]; //get ID from Mux, check with client
				okTag&=(muxId == Upload.muxId | (muxId ^ 0xff) == Upload.muxId);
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

		// Because == binds before ^, the middle term is true when Mux.backupCfg differs from
		// type==1. When all three terms hold, the receive action is queued as
		// ProgressBar.postAction and the run returns false without reading blocks.
		if( okTag & (Mux.backupCfg ^ type == 1)
				& ((muxId ^ Mux.xorId) != Upload.muxId)
		) {
			ProgressBar.postAction=new ReceiveCfg_receiveButton_actionAdapter(ReceiveCfg.receiveCfg);
			return(false);
		} 
		
		tries=20;
		do {
			try {
				LocalSession.timeoutDelay=3000;
				lcl.higherLayer((short)14,new short[]{(short)type});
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
  	
	 	//receive all blocks
	 	short pars[]=new short[4];
	 	pars[3]=(short)type; 
	 	pars[2]=(short)(blockLenght-1);
  	// Blocks are fetched from last to first. With startAddr 0 and blockLenght 128, block 31 has
  	// addr 3968 (0x0F80), sent as pars 15 and 128 with pars[2]=127. Block data starts at index 4
  	// of the reply.
  	for (int i1=0;i1<numBlocks;++i1) {
  		int i=numBlocks-1-i1;
  		if (ExceptionMessage.canceled) return(false);
	  	//send single config read command !
	 		int addr=startAddr+i*blockLenght;;
			pars[0]=(short)(addr>>8); 
			pars[1]=(short)(addr&0xFF);
			tries=20;
			do {
				try {
					short[] ans=lcl.higherLayer((short)12,pars);
					for (int j=addr;j<addr+blockLenght;++j) Mux.cfgMem[j]=(byte)ans[j-addr+4];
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
			// Progress is pushed at most about every 500 ms, except that the final block always
			// updates it.
			if (curTime>ProgressBar.lastTime+500 || current>=progressLenght())	{
			 				setProgress(current);
			 				ProgressBar.lastTime=curTime;
		 	}
		}
		
		tries=20;
		do {
			try {
				LocalSession.timeoutDelay=3000;
				lcl.higherLayer((short)13,new short[]{(short)type});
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

		int tmp=255; //if bytes 2058..2067 are all 255, replace every 255 with 0
		for (int j=2058;j<2068;++j) tmp&=Mux.B2I(Mux.cfgMem[j]);
		if (tmp==255)
			for (int j=0;j<4096;++j) if (Mux.B2I(Mux.cfgMem[j])==255) Mux.cfgMem[j]=0;
		
		String suffix;
		if (type==1) suffix="b"; else suffix="";
		
		(new AccessAdapter()).actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"Read Access"));
		muxId=Mux.B2I(Mux.cfgMem[4007])+Mux.B2I(Mux.cfgMem[4008])*256;
		
		InitRack.sationName=Mux.getStringFromCfg(3991);
		// Only the low nine bits of the station number are used: station 515 with name ST gives
		// ST_3.mcf for main and ST_3b.mcf for backup.
		String filePathCfg=InitRack.sationName+"_"+Integer.toString(selfStationNumber&511)+suffix+".mcf";
		
		Mux.putChecksum();
		Mux.descriptions.writeCfgFile(filePathCfg);
		Rack.makeNewDevice=false;
		Mux.uploaded=true;
		return(true); //done
	}
 }
