/*
 * Sends each frame as the body of a fresh HTTP POST built by proxyConnection from the static
 * hostName, socketDstPort and Mux fields. The whole response body is appended to the
 * receivedAnswer ring buffer, advancing numOfReceivedBytes, where LocalSession.receive picks it
 * up. Every call sets socketStatus to OK or Bad and returns "OKAY" or "NOT OKAY". send(int) and
 * send(byte) wrap a single byte into a one-element sendArray call.
 */
package common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

// Link to the multiplexer through the HTTP proxy (Mux.localComm == 2): each frame is
// POSTed to hostName[:socketDstPort]/<httpDir>/Proxy, the response body is the device's answer.
public class HttpIF extends AnyCommunication {
	static String hostName;
	/**
	 * 0 leaves the port out of the URL, so the scheme's default port is used.
	 */
	static int socketDstPort = 0;
	static String socketStatus = "";
	static HttpIF httpIF = null;

	// a POST to the proxy with the headers that name the device
	static URLConnection proxyConnection() throws IOException {
		String u = hostName;
		if (socketDstPort != 0) {
			u += ":" + Integer.toString(socketDstPort);
		}
		URL serverURL = new URL(u + "/" + Mux.httpDir + "/Proxy");
		URLConnection serverCon = serverURL.openConnection();
		serverCon.setDoInput(true);
		serverCon.setDoOutput(true);
		serverCon.setUseCaches(false);
		serverCon.setDefaultUseCaches(false);
		serverCon.setRequestProperty("Content-Type", "application/octet-stream");
		// These headers tell the proxy which device address, port and local address the frame is
		// for.
		serverCon.setRequestProperty("MuxAddress", Mux.iprmt);
		serverCon.setRequestProperty("MuxPort", Mux.portrmt);
		serverCon.setRequestProperty("MacAddr", Mux.localAddr);
		return serverCon;
	}

	@Override
	public String send(int output) {
		return send((byte) output);
	}

	@Override
	public String send(byte output) {
		// Masking keeps the byte as 0..255, so 0xFF becomes 255 and not -1.
		short[] b = {(short) (output & 0xff)};
		return sendArray(b, 1);
	}

	@Override
	public String sendArray(short[] output, int lenght) {
		byte[] b = new byte[lenght];
		for (int i = 0; i < lenght; i++) {
			b[i] = (byte) output[i];
		}
		try {
			URLConnection serverCon = proxyConnection();
			OutputStream os = serverCon.getOutputStream();
			os.write(b, 0, lenght);
			os.flush();
			os.close();
			InputStream in = serverCon.getInputStream();
			int input;
			// Reads until the server closes the stream, so the whole answer is buffered before the
			// method returns.
			while ((input = in.read()) != -1) {
				receivedAnswer[numOfReceivedBytes++] = (byte) input;
				// Wraps to 0 at the end of the buffer, the same way LocalSession.receive wraps its
				// readIndex.
				if (numOfReceivedBytes >= receivedAnswer.length) {
					numOfReceivedBytes = 0;
				}
			}
			in.close();
			socketStatus = "Status <OK>";
			return "OKAY";
		} catch (IOException e) {
			System.out.println("HttpIF " + e);
			socketStatus = "Status <Bad>";
			return "NOT OKAY";
		}
	}
}
