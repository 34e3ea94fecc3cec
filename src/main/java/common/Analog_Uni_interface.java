/*
 * Declares the same accessors as Analog_interface, with a twelve-entry table: names and Tx/Rx low
 * levels line up by index. Entry 0, "CH. OFF", has 0.0 in both level arrays.
 */
package common;

////////////////////////////////////////////////////////////////////////////////Interface Analog_Uni_interface
public interface Analog_Uni_interface
{
  String [] typeStr = {"CH. OFF", "E&M 4Wu", "E&M 2Wu", "FXOu", "FXSu", "LBu", "DSP 2Wu", "DSP 4Wu","E&M 2W", "E&M 4W", "FXS", "FXO"};
  float[] TxLow = {0.0f, -14.9f, -16.1f, -12.0f, -14.0f, -16.1f, -20.1f, -14.9f,-17.1f, -15f, -10.9f, -16.2f};
  float[] RxLow = {0.0f, -18.6f, -25.8f, -29.9f, -28.0f, -25.8f, -18.6f, -18.6f, -24.9f, -17.7f, -17.9f, -25.8f};
  int[] getType();
  AnyBoard getParrent();
  float[] getTxAdjust();
  float[] getRxAdjust();
}
