/*
 * Declares three operations: one returning a short array and two without arguments.
 */
package common;

public interface AlarmInterface {
	public short[] getParam();
	public void processAlarms();
	public void hideAlarms();
}
