/*
 * Opens the serial port chosen by currentItem from the ports list, always closing the previous one
 * first, and publishes the open link in rs232IF. A jSerialComm data listener copies incoming bytes
 * through received into the receivedAnswer ring buffer, which LocalSession reads. sendArray writes
 * whole frames. Status text goes through setStatus to the registered displayPanel.
 */
package common;

import java.util.ArrayList;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

// Serial link to the multiplexer (Mux.localComm == 0), 9600 8N1.
public class RS232IF extends AnyCommunication {
	static ArrayList<String> ports = new ArrayList<String>();	// system port names, filled by RS232Init
	/**
	 * Index into ports of the port to open next.
	 */
	static int currentItem = 0;
	static String serialStatus = "";
	static RS232IF rs232IF = null;								// the open link LocalSession uses
	static DisplayRS232Status displayPanel = null;
	SerialPort port;

	RS232IF(SerialPort _port) {
		port = _port;
		port.addDataListener(new RS232IF_dataListener(this));
	}

	static void setDisplayPanel(DisplayRS232Status panel) {
		displayPanel = panel;
	}

	static void itemStateChanged() {
		stopRS232();
		// stopRS232 has already run, so choosing a non-serial link, or an index past the list (for
		// example with an empty list), leaves no port open.
		if (Mux.localComm != 0 || currentItem >= ports.size()) {
			return;
		}
		try {
			SerialPort sp = SerialPort.getCommPort(ports.get(currentItem));
			// Parameters are set before openPort so the port opens at these settings.
			sp.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
			if (sp.openPort()) {
				rs232IF = new RS232IF(sp);
				setStatus("Status <OK>");
				return;
			}
		} catch (SerialPortInvalidPortException e) {	// the port is gone
		}
		// Reached when openPort fails or the port is invalid; rs232IF stays null, so
		// LocalSession.checkLocalIF throws "No connection".
		setStatus("Status <Bad>");
	}

	static void stopRS232() {
		if (rs232IF != null) {
			// The listener is detached before the port closes and the reference is dropped.
			rs232IF.port.removeDataListener();
			rs232IF.port.closePort();
			rs232IF = null;
			// Unlike setStatus, this clears the text without notifying displayPanel.
			serialStatus = "";
		}
	}

	static void setStatus(String st) {
		serialStatus = st;
		if (displayPanel != null) {
			displayPanel.setRS232Status(serialStatus);
		}
	}

	/**
	 * Runs on jSerialComm's event thread. With a buffer of length L, a byte written at L-1 makes
	 * numOfReceivedBytes 0.
	 */
	void received(byte[] b, int n) {
		for (int i = 0; i < n; i++) {
			receivedAnswer[numOfReceivedBytes++] = b[i];
			if (numOfReceivedBytes >= receivedAnswer.length) {
				numOfReceivedBytes = 0;
			}
		}
	}

	@Override
	public String send(int output) {
		return send((byte) output);
	}

	@Override
	public String send(byte output) {
		byte[] b = {output};
		// Only an exact count of 1 written byte counts as success.
		return port.writeBytes(b, 1) == 1 ? "OKAY" : "NOT OKAY";
	}

	@Override
	public String sendArray(short[] output, int lenght) {
		byte[] b = new byte[lenght];
		for (int i = 0; i < lenght; i++) {
			b[i] = (byte) output[i];
		}
		return port.writeBytes(b, lenght) == lenght ? "OKAY" : "NOT OKAY";
	}
}

class RS232IF_dataListener implements SerialPortDataListener {
	RS232IF adaptee;

	RS232IF_dataListener(RS232IF adaptee) {
		this.adaptee = adaptee;
	}

	public int getListeningEvents() {
		// Only data-available events reach serialEvent.
		return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
	}

	public void serialEvent(SerialPortEvent e) {
		int n = adaptee.port.bytesAvailable();
		if (n > 0) {
			byte[] b = new byte[n];
			// readBytes' return value is passed as the count, so only bytes actually read are
			// copied; a -1 error result copies nothing.
			adaptee.received(b, adaptee.port.readBytes(b, n));
		}
	}
}
