/*
 * Keeps one TCP client connection, plain or through an SSL socket factory, to the parent's host
 * and destination port, run on a background thread that the constructor starts. That thread
 * connects and records its state in ReceiveCfg.currentIpArr under this connection's address: 1
 * while connecting, 0 once connected, removed on exit. It then reads bytes into the inherited
 * receivedAnswer ring buffer until the stream ends or fails. A 20-second Swing timer sends a zero
 * byte to keep the link alive, and sendArray restarts that timer.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.Timer;

class Socketer extends AnyCommunication implements ActionListener {
	/**
	 * Lets run make one connection attempt; run clears it, and reconnect sets it again.
	 */
	boolean newTry=true;
	/**
	 * Keeps the read loop going; end of stream, an I/O error or reconnect clears it.
	 */
	boolean stillRunning = true;
	String feedback="Okay";
	OutputStream out;
	InputStream in;
	ServerSocket listener=null;
	Socket client=null;
	SocketIF parent;
	String address;
	/**
	 * Calls actionPerformed every 20000 ms after run starts it following the connect.
	 */
	Timer timer = new Timer(20000, this);
	Thread listeningThread;
	SSLSocketFactory socketFactory = null;
	
	Socketer(SocketIF _parent){
		parent=_parent;
		
		// Key into ReceiveCfg.currentIpArr; host "plc" with port 502 gives "plc-502".
		address = parent.getHostName()+"-"+parent.getSocketDstPort();
		if (Mux.ssl) {
		    // Create a trust manager that does not validate certificate chains
		    TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
		            @Override
		            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
		                    return null;
		            }
		            @Override
		            public void checkClientTrusted(X509Certificate[] certs, String authType) {
		            }
		            @Override
		            public void checkServerTrusted(X509Certificate[] certs, String authType) {
		            }
		    }
		    };
			try {
			    // Install the all-trusting trust manager
				SSLContext sc = SSLContext.getInstance("SSL");
			    sc.init(null, trustAllCerts, new SecureRandom());
			    socketFactory = sc.getSocketFactory();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		listeningThread = new Thread(new ListeningThread());
		listeningThread.start();		
	}
	/**
	 * Closing the socket makes a blocked in.read throw, so the read loop leaves through the
	 * IOException path and the finally block drops the address entry.
	 */
	public void reconnect() {
		newTry=true;
		stillRunning=false;
		if (client != null) {
			try {
				timer.stop();
				if (!client.isClosed()) {
					client.close();
				}
			} catch (IOException e) {
				System.out.println("Try to close "+e);
			}
		}
		// Marks the thread as interrupted so the status messages in run are no longer sent to the
		// parent.
		listeningThread.interrupt();
	}
	
	public class ListeningThread implements Runnable {  
        @Override
        public void run() {
			try{
				if (newTry) { 
					newTry = false;
					if (!listeningThread.isInterrupted()) {
						parent.setSocketStatus("Trying to connect ");
						ReceiveCfg.currentIpArr.put(address, 1);
					}
					client = null;
					if (Mux.ssl) {
						// socketFactory stays null if the SSL context could not be built in the
						// constructor.
						client = socketFactory.createSocket(parent.getHostName(),parent.getSocketDstPort());
					} else if (ReceiveCfg.withSourcePort) {
						client = new Socket(parent.getHostName(),parent.getSocketDstPort(),null,parent.getSocketSrcPort());
					} else {
						client = new Socket(parent.getHostName(),parent.getSocketDstPort());
					}
					// Started only after the connect succeeds, so keep-alives go only to an open
					// socket.
					timer.start();
					in = client.getInputStream();
					out = client.getOutputStream();
					if (!listeningThread.isInterrupted()) {
						parent.setSocketStatus("Got Connection on  "+address);
						ReceiveCfg.currentIpArr.put(address, 0);
					}
					stillRunning=true;
					// Sends one zero byte at once rather than waiting for the first timer tick.
					send(0); //try to keep the connection alive
					while (stillRunning) {
						// Blocks for a single byte; -1 means the peer closed the stream.
						int input = in.read();
						if (input == -1) {
							stillRunning=false;
							if (!listeningThread.isInterrupted()) {
								parent.setSocketStatus("Socket Disconnected - 1");
							}
						} else {
							receivedAnswer[numOfReceivedBytes++] = (byte) input;
							// Wraps the write index: with a 256-byte buffer, the byte at index 255
							// resets the count to 0, so the next byte overwrites index 0.
							if (numOfReceivedBytes >= receivedAnswer.length) {
								numOfReceivedBytes=0;
							}
						}
					}
				}
			} catch(IOException e) {
				stillRunning=false;
				if (!listeningThread.isInterrupted()) {
					parent.setSocketStatus("Loss Connection on port ");
				}
				System.out.println("I/O Error They probably left "+e);
			} finally {
				// Runs whether the loop ended normally or by an exception, so the address always
				// leaves the status map and the keep-alive stops.
				ReceiveCfg.currentIpArr.remove(address);
				timer.stop();
				try {
					if (client != null && !client.isClosed()) {
						client.close();
					}
				} catch (IOException e) {
					System.out.println("Try to close "+e);
				}
			}
				
		} 
    } 
	
	@Override
	public String send(int output) {
		String sfeedback=null;
		try {
			// Waits until the listening thread has opened the output stream.
			while (out == null) {
				
			}
				// Only the low 8 bits of output are written.
				out.write(output);
				sfeedback = "OKAY";
		} catch(IOException e) {
			System.out.println("I/O Error no more port? "+e);
			sfeedback = "NOT OKAY";
		}
		return sfeedback;
	}
	
	@Override
	public String send(byte output) {
		String sfeedback=null;
		try {
			// Unlike send(int), returns "NOT OKAY" straight away instead of waiting for a
			// connection.
			if (out == null) {
				sfeedback = "NOT OKAY";
			} else {
				out.write(output);
				sfeedback = "OKAY";
			}
		} catch(IOException e) {
			System.out.println("I/O Error no more port? "+e);
			sfeedback = "NOT OKAY";
		}
		return sfeedback;
	}

	@Override
	public String sendArray(short[] output, int lenght) {
		byte[] sendb = new byte[320];
		// Restarting the timer on each send pushes the next keep-alive 20 s further away.
		timer.restart();
		for (int i=0; i<lenght; i++)
			sendb[i]=(byte)output[i];
		String sfeedback=null;
		try {
			if (out != null) {
				out.write(sendb,0,lenght);
			}
				sfeedback = "OKAY";
		} catch(IOException e) {
			System.out.println("I/O Error no more port? "+e);
			sfeedback = "NOT OKAY";
		}
		return sfeedback;

	}
	@Override
	public void actionPerformed(ActionEvent e) {
		send(0);
	}
}
