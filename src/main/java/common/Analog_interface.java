/*
 * Interface constants give five channel types whose names and Tx/Rx low levels line up by index;
 * entry 0 is "CH. OFF" with levels 0.0.
 */
package common;

////////////////////////////////////////////////////////////////////////////////Interface Analog_interface
public interface Analog_interface
{
  String [] typeStr = {"CH. OFF", "E&M 4W", "E&M 2W", "FXO", "FXS"};
  float[] TxLow = {0.0f, -16.3f, -18.4f, -18.1f, -18.6f};
  float[] RxLow = {0.0f, -16.4f, -23.6f, -24.0f, -23.5f};
  int[] getType();
  AnyBoard getParrent();
  float[] getTxAdjust();
  float[] getRxAdjust();
}
