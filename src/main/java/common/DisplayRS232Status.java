/*
 * Receives the serial link status text that RS232IF.setStatus reports.
 */
package common;

public interface DisplayRS232Status {
	public void setRS232Status(String stat);
}
