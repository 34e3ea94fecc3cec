/*
 * Receives the LAN link status text that SocketIF reports.
 */
package common;

public interface DisplaySocketStatus {
	public void setSocStatus(String stat);
}
