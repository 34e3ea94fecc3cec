/*
 * Control board entry for unframed lines with no table, connections or stored configuration.
 * Nearly every method is empty or returns null, and reloadFunction reports success. Only its
 * identity, frame name, icon and getParam values carry data.
 */
package interfaces;

import common.AnyBoard;
import common.ControlBoards;
import common.IntStringClass;

import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

/**
 * Board used to control operations on unframed lines.
 */
public class CtrlUnfr extends AnyBoard implements ControlBoards {
  public static final String boardName = "CtrlUnfr";
  public static final int boardId = 157;
  public static final int version = 0;

  static final String frameName = "Control Unframed boards";

  public CtrlUnfr() {
  }

  @Override
  public short[] getParam() {
    // Returns {8, 128, 0}; unlike the Confr3W board, the second value does not depend on slotNum.
    short data[] = new short[3];
    data[0] = 8;
    data[1] = 128;
    return data;
  }

  @Override
  public void changeSelection(int row) {}

  @Override
  public void trackDescriptions() {}

  @Override
  public void changeDescription(int ii, String descr) {}

  @Override
  public void connectIF(int i) {
  }


  @Override
  public String toString() { return boardName;}

  @Override
  public String getFrameName() { return frameName; }

  @Override
  public String getBoardName() { return boardName;}

  public ImageIcon getIcon() {
    // The icon file name is fixed here rather than built from boardName.
    return new ImageIcon("resources/CtrlOPt.jpg");
  }

  @Override
  public String getIFDescription(int ch) {
    // Callers receive null for descriptions, and likewise for parameters, sync and alarm types,
    // since the board exposes no channels.
    return null;
  }

  @Override
  public void clearConnections() {
  }

  @Override
  public int getIfBoardChannel(int i) {
    return 0;
  }

  @Override
  public void showConnection() {
  }

  @Override
  public void applyFunction(int fromSlot, boolean fromButton) {
  }

  @Override
  public boolean reloadFunction() {
    // Nothing is read from cfgMem; the call only reports success.
    return true;
  }

  @Override
  public void alarmInit() {

  }

  @Override
  public void processAlarms() {

  }


  @Override
  public void addDescriptions() {
  }

  public void maybeShowPopup(MouseEvent e) {
  }

  public void fillSelected() {
  }

  /**
   * Different for each board
   * @return int
   */
  @Override
  public int getBoardId() {
    return this.boardId;
  }

  @Override
  public common.IntStringClass[] getSync() {
    return null;
  }

  @Override
  public String[] getIFParams(int ch) {
    return null;
  }

  @Override
  public common.IntStringClass[] getAlarmTypes() {
    return null;
  }

  @Override
  public void setCasInCross() {
  }

  @Override
  public void displayStrmsInCrossTable() {
  }

}
