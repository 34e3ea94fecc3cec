/*
 * Keeps the LAN link's settings and its live Socketer in static fields. itemStateChanged drops any
 * current Socketer through stopSocket and then builds a new one around the single shared SocketIF.
 * The getters and setSocketStatus are the instance methods that Socketer is given access to.
 * Status text goes to the registered displayPanel.
 */
package common;

// LAN link to the multiplexer (Mux.localComm == 1): holds the address and the live Socketer.
public class SocketIF {
	static String hostName = "127.0.0.1";
	static int socketDstPort = 9001;
	static int socketSrcPort = 0;
	static String socketStatus = "";
	static SocketIF socketIF = null;
	static Socketer muxSocket = null;
	static DisplaySocketStatus displayPanel = null;

	SocketIF() {
		// Only on the LAN link; itemStateChanged builds the Socketer itself when this leaves it
		// null.
		if (Mux.localComm == 1) {
			muxSocket = new Socketer(this);
		}
	}

	static void setDisplayPanel(DisplaySocketStatus panel) {
		displayPanel = panel;
	}

	// (re)connect to hostName:socketDstPort
	static void itemStateChanged() {
		stopSocket();
		if (socketIF == null) {
			// After stopSocket, muxSocket is null, so one new Socketer always exists after this
			// method, whatever Mux.localComm holds.
			socketIF = new SocketIF();
		}
		if (muxSocket == null) {
			muxSocket = new Socketer(socketIF);
		}
	}

	static void stopSocket() {
		if (muxSocket != null) {
			// The old Socketer gets reconnect() before the reference is dropped.
			muxSocket.reconnect();
			muxSocket = null;
		}
		socketStatus = "";
		if (displayPanel != null) {
			displayPanel.setSocStatus(socketStatus);
		}
	}

	String getHostName() {
		return hostName;
	}

	int getSocketDstPort() {
		return socketDstPort;
	}

	int getSocketSrcPort() {
		return socketSrcPort;
	}

	void setSocketStatus(String st) {
		// "Got Connection..." maps to OK, "Trying..." to "Trying to connect", and any other text
		// to Bad.
		if (st.startsWith("Got Connection")) {
			socketStatus = "Status <OK>";
		} else if (st.startsWith("Trying")) {
			socketStatus = "Trying to connect";
		} else {
			socketStatus = "Status <Bad>";
		}
		if (displayPanel != null) {
			displayPanel.setSocStatus(socketStatus);
		}
	}
}
