/*
 * Runnable that reads slot count, common-board flag, rack type and stream limit from fixed offsets
 * of Mux.cfgMem, then builds the cross-connect frame, loads the table's configuration and shows it
 * on the desktop. The title notes when ver.1 boards were detected.
 */
package common;

import javax.swing.JInternalFrame;

/* 
//
// Create cross table itself into separate thread
//
*/

public class InitCross implements Runnable {
  static int crossFrameX = 0;
  static int crossFrameY = 0;
  
  public void run() {
    Rack.totalSlots = Mux.B2I(Mux.cfgMem[0xf46]);
    Rack.commonBoard = Mux.cfgMem[0xf47] != 0;
    Rack.muxU1 = Mux.cfgMem[0xf41] == 2;
    
    Mux.maxStreams = Mux.B2I(Mux.cfgMem[0xf48]);
		
    if (Mux.oldBoardsDetect)
      Mux.crossFrame= new JInternalFrame("CrossConnect table - ver.1 boards detected");
    else
      Mux.crossFrame= new JInternalFrame("CrossConnect table");
    
    Mux.crossFrame.setFrameIcon(null);
    Mux.crossTable =  new CrossTable(Mux.cnv);
    Mux.crossFrame.add(Mux.crossTable);
  
    Mux.crossTable.loadCfg();

    // Packing comes before the position math, which puts the frame's bottom-right corner at the
    // desktop's bottom-right.
    Mux.crossFrame.pack();
    crossFrameX = Mux.desktopFrameSize.width - Mux.crossFrame.getSize().width;
    crossFrameY = Mux.desktopFrameSize.height - Mux.crossFrame.getSize().height;
    
    Mux.crossFrame.setLocation( crossFrameX, crossFrameY );
    Mux.desktopPane.add(Mux.crossFrame);
    Mux.crossFrame.setVisible(true);
    
  }
}
