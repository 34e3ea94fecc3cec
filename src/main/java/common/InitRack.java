/*
 * Runnable that builds the rack frame, titled with station type, net number, station number and
 * name, and places it near the desktop's top-left corner.
 */
package common;

import javax.swing.JInternalFrame;

//
// Creates rack frame into separate thread
//
public class InitRack implements Runnable {
  static String sationName = "";
  static String sationNumber = "";
  static String sationType = "";
  static int rackFrameX = 0;
  static int rackFrameY = 0;
  
  public void run() {
    
    Rack.totalSlots = Mux.B2I(Mux.cfgMem[0xf46]);
    
    String net = Integer.toString(Mux.stationData[3]);
    // Only the low 9 bits form the station number, so 0x201 shows as 1.
    sationNumber = Integer.toString(Upload.selfStationNumber & 0x1ff);
    String st = sationType + " Interfaces     " + 
                "Net: "+ net + " Station: " + sationNumber + " ("+
                sationName+")";
    // The title says local when no remote station was called (0) or when the called number equals
    // the local one, compared on the same 9 bits.
    if ((Mux.calledStationNum == 0) | (Mux.calledStationNum == (Upload.localStationNumber & 0x1FF))) {
                st += " - Local station";
    }
    
    Mux.rackFrame = new JInternalFrame(st);
    Mux.rackFrame.setFrameIcon(null);
    Mux.rack = new Rack();
    System.gc();
    Mux.rackFrame.add(Mux.rack);
    
    Mux.rackFrame.pack();
    rackFrameX = 1;
    rackFrameY = 1;
    Mux.rackFrame.setLocation( rackFrameX, rackFrameY );
    Mux.desktopPane.add(Mux.rackFrame);
    Mux.rackFrame.setVisible(true);
  }
}
