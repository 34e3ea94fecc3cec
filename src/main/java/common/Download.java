/*
 * Sends the in-memory configuration Mux.cfgMem to the device block by block as a background task,
 * reporting progress and messages through publish. It opens a fresh LocalSession and, while
 * holding Mux.lock, starts a local or remote command session and checks write access. A
 * downloadCheck then confirms that the device identity matches Upload.muxId and that reply bytes 6
 * and 7 match configuration bytes 3905 and 3906. Next it stores the checksum and version, sends
 * the blocks, makes a closing higherLayer call, and may save .mcf and .dsc files named after the
 * station. Each failure sets ExceptionMessage.endlessDone, publishes a message and returns false.
 */
package common;

/**
 <p>Description:
 *  sends modified configuration to Mux
 */
public class Download  extends NeedProgress {
  int startAddr;
  int numBlocks;
  int blockLenght;
  int selfStationNumber;
  /**
   * This is static so the device identity read here stays reachable from other classes after the
   * task ends.
   */
  public static int muxId = 0;

  public Download(int _startAddr, int _numBlocks, int _blockLenght) {
     startAddr = _startAddr;
     numBlocks = _numBlocks;
     blockLenght = _blockLenght;
	}

  /**
   * Progress is counted in blocks, so the bar's maximum equals numBlocks.
   */
  public int progressLenght() {
	return numBlocks;
	}

  public String titleName() {
	return "Sending to Mux";
	}

  protected Boolean doInBackground() throws Exception{
    int tries;
    Mux.lcl = new LocalSession();
    synchronized(Mux.lock){
        CommonDeviceCommands cmd = new CommonDeviceCommands(Mux.lcl);
        // A called station number of 0 selects the local device; otherwise the remote session is
        // given Mux.txrxHDLC minus one.
        if (Mux.calledStationNum == 0) {
          try {
            selfStationNumber = cmd.startLocalCommandSequence(true);
            publish("");
            tries = 0;
          } catch (CommunicationError ex) {
            ExceptionMessage.endlessDone = true;
            publish(ex.toString());
            return false;
          }
        } else {
          try {
            selfStationNumber = cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC - 1, true);
            publish("");
            tries = 0;
          } catch (CommunicationError ex) {
            ExceptionMessage.endlessDone = true;
            publish(ex.toString());
            return false;
          }
        }
        if (!Mux.writeAccess) {
          ExceptionMessage.endlessDone = true;
          publish("This function requires full access password");
          return false;
        }
        // Each retry loop allows 20 attempts: success sets tries to 0 to leave the loop, and each
        // error decrements it and gives up when it reaches zero.
        tries = 20;
        do {
          try {
            short[] ans = Mux.lcl.downloadCheck();
            publish("");
            if ((
                          (ans[6] != Mux.B2S(Mux.cfgMem[3905]))
                        | (ans[7] != Mux.B2S(Mux.cfgMem[3906]))
                    ) & !Mux.ignorePass) {
                ExceptionMessage.endlessDone = true;
                publish("Trying to send invalid configuration!");
                return false;
            }
            // The identity is the low byte XORed with Mux.xorId, plus 256 times the high byte; for
            // example, ans[4]=0x12, xorId=0x10 and ans[5]=1 give 0x02 + 256 = 258.
            muxId = ans[4] ^ Mux.xorId;
            muxId += 256 * ans[5];
            tries = 0;
            if ((muxId != Upload.muxId) & !Mux.ignorePass) {
                ExceptionMessage.endlessDone = true;
                // An identity that differs from Upload.muxId only in its eight low bits, all
                // flipped, is reported as a switch between main and backup; any other mismatch
                // asks for the old configuration to be received first.
                if ((muxId ^ 0xFF) != Upload.muxId) {
                    publish("Receive old configuration before Send new configuration!");
                } else {
                    if (Mux.backupCfg) {
                        publish("Configuration was changed to MAIN. Upload MAIN configuration at first!");
                    } else {
                        publish("Configuration was changed to BACKUP. Upload BACKUP configuration at first!");
                    }
                }
                return false;
            }
          } catch (CommunicationError ex) {
            if (--tries == 0) {
              ExceptionMessage.endlessDone = true;
              publish("Communication error");
              return false;
            }
            publish(ex.toString() + " (Remain " + tries + " tries)");
          }
        } while (tries != 0);
        // The checksum and version (low byte at 3908, high byte at 3909) are written into cfgMem
        // before any block is sent.
        Mux.putChecksum();
        Mux.cfgMem[3908] = (byte)(Mux.version & 0xFF);
        Mux.cfgMem[3909] = (byte)((Mux.version >> 8) & 0xFF);
        for (int i = 0; i < numBlocks; ++i){
          if (ExceptionMessage.canceled) {
            return false;
          }
          // For example, startAddr 0 with 128-byte blocks sends block 3 from address 384, and the
          // length is passed as blockLenght - 1.
          int addr = startAddr + i*blockLenght;
          tries = 20;
          do {
            try {
              Mux.lcl.SendCfgMem(addr, (short)(blockLenght - 1));
              tries = 0;
              publish("");
            } catch (CommunicationError ex) {
              // Cancellation is also honoured between retries of a failing block.
              if (--tries == 0 || ExceptionMessage.canceled) {
                ExceptionMessage.endlessDone = true;
                publish("Communication error");
                return false;
              }
              publish(ex.toString() + " (Remain " + tries + " tries)");
            }
          } while (tries != 0);
          // ProgressBar.current is shared and grows by one per block; the bar is redrawn at most
          // every 500 ms, or once progress reaches numBlocks.
          int progress = ++ProgressBar.current;
          long curTime = System.currentTimeMillis();
          if (curTime > ProgressBar.lastTime + 500 || progress >= progressLenght()) {
            setProgress(progress);
            ProgressBar.lastTime = curTime;
          }
        }
        tries = 20;
        do {
          try {
            // The session timeout is set to 3000 before the closing call.
            LocalSession.timeoutDelay = 3000;
            Mux.lcl.higherLayer((short)1, null);
            publish("");
            tries = 0;
          } catch (CommunicationError ex) {
            if (--tries == 0) {
              ExceptionMessage.endlessDone = true;
              publish("Communication error");
              return false;
            }
            publish(ex.toString() + " (Remain " + tries + " tries)");
          }
        } while (tries != 0);
        Rack.makeNewDevice = false;
        String suffix;
        if (Mux.backupCfg) {
            suffix = "b";
        } else {
            suffix = "";
        }
        // Files are saved only for a send of the whole memory (address 0, more than 30 blocks of
        // 128) or when Mux.uploaded is set; the non-short-circuit operators evaluate every term.
        if (((startAddr == 0 ) & (numBlocks > 30)
                  & (blockLenght == 128)) | Mux.uploaded) {
          InitRack.sationName = Mux.getStringFromCfg(3991);
          // The name joins the station name read at byte 3991, an underscore, the low nine bits of
          // the own station number, and "b" for backup; for example, North with 0x205 in backup
          // gives North_5b.
          String filePathDescr = InitRack.sationName + "_"
                    + Integer.toString(selfStationNumber & 0x1FF) + suffix;
          String filePathCfg = InitRack.sationName + "_"
                    + Integer.toString(selfStationNumber & 0x1FF) + suffix;
          Mux.putChecksum();
          Mux.descriptions.writeCfgFile(filePathCfg + ".mcf");
          // When a user name is set, a per-user copy with that name appended is written as well.
          if (Mux.user.length() > 0) {
            Mux.descriptions.writeCfgFile(filePathCfg + Mux.user + ".mcf");
          }
          Mux.descriptions.writeToFile(filePathDescr + ".dsc", false);
          if (Mux.user.length() > 0) {
            Mux.descriptions.writeToFile(filePathDescr + Mux.user + ".dsc", false);
          }
        }
      }
    return null;
    }
}
