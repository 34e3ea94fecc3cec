package common;

import com.fazecast.jSerialComm.SerialPort;

// Lists the machine's serial ports into RS232IF.ports (Mux waits for it at start).
public class RS232Init implements Runnable {
	public void run() {
		SerialPort[] sp = SerialPort.getCommPorts();
		for (int i = 0; i < sp.length; i++) {
			RS232IF.ports.add(sp[i].getSystemPortName());
		}
	}
}
