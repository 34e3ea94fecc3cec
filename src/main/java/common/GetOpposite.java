/*
 * Background task that queries the remote station via whoIsRemote, then publishes device type,
 * firmware, network and station numbers and the connected port from Mux.stationData. A
 * communication error is published and ends the task with false.
 */
package common;

public class GetOpposite extends NeedProgress {
  
  int selfStationNumber;
  
  public int progressLenght() { return 1; }
  public String titleName() { return "Getting opposite station";}
  
  protected Boolean doInBackground() throws Exception {
        
        LocalSession lcl = new LocalSession();
    CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
    ExceptionMessage.endlessDone  = true;
    try {
      selfStationNumber = cmd.whoIsRemote(Mux.txrxHDLC-1);
      publish("");
      // Only the low 9 bits are kept as the station number, so 0x3ff gives 511.
      Mux.calledStationNum = selfStationNumber & 0x1ff;
      publish("Device Type: " + Mux.getDeviceType(Mux.stationData[5]));
      publish("Firmware "+
          Integer.toHexString(Mux.stationData[8]) +
          Integer.toHexString(Mux.stationData[9]));
      publish("Net Num " +Integer.toString(Mux.stationData[3]) +
              "  Station Num " +Integer.toString(Mux.calledStationNum));
      publish("Connected Port " + Integer.toString(Mux.stationData[10]));
    
      int progress = ++ProgressBar.current;
      long curTime = System.currentTimeMillis();
      // Progress is reported at most every 500 ms, unless the count has reached the task length of
      // 1.
      if ((curTime > ProgressBar.lastTime + 500) || (progress >= progressLenght())) {
        setProgress(progress);
        ProgressBar.lastTime = curTime;
      }
    } catch (CommunicationError ex) {
      publish(ex.toString());
      return false;
    }
    
    return true;
  }
  
  

}
