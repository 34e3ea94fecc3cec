// A stand-in for the TCP relay (LAN proxy) that EcoMux reaches over its LAN link when started
// with iprmt=/portrmt= and no http=: the first text the client sends, "address IP [PORT]"
// (or "<initcode> IP [PORT]", no terminator), names the device; the relay connects to it
// and passes everything else through in both directions.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TcpRelay {
	static final Pattern CMD = Pattern.compile("(\\S+) (\\S+?)(?: (\\d+)|$)");
	ServerSocket server;

	public TcpRelay(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		new Thread(this::accept, "TcpRelay").start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	void accept() {
		try {
			while (true) {
				Socket client = server.accept();
				new Thread(() -> relay(client), "TcpRelay-client").start();
			}
		} catch (IOException e) {
		}
	}

	void relay(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			byte[] buf = new byte[1024];
			String cmd = "";
			int n = 0;
			while (cmd.isEmpty()) {					// keep-alive zeros may come first
				n = in.read(buf);
				if (n < 0) {
					return;
				}
				cmd = new String(buf, 0, n, "ISO-8859-1").replace("\0", "");
			}
			Matcher m = CMD.matcher(cmd);
			if (!m.lookingAt()) {
				System.out.println("TcpRelay: bad command " + cmd);
				return;
			}
			int port = m.group(3) != null ? Integer.parseInt(m.group(3)) : 9001;
			System.out.println("TcpRelay: " + m.group(1) + " " + m.group(2) + " " + port);
			try (Socket dev = new Socket(m.group(2), port)) {
				OutputStream devOut = dev.getOutputStream();
				devOut.write(cmd.substring(m.end()).getBytes("ISO-8859-1"));
				Thread back = new Thread(() -> pump(dev, c), "TcpRelay-back");
				back.start();
				pump(c, dev);
			}
		} catch (IOException e) {
			System.out.println("TcpRelay: " + e);
		}
	}

	static void pump(Socket from, Socket to) {
		byte[] buf = new byte[1024];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
		}
		try {
			to.close();
			from.close();
		} catch (IOException e) {
		}
	}

	// java stubs.TcpRelay [PORT]
	public static void main(String[] args) throws IOException {
		TcpRelay r = new TcpRelay(args.length > 0 ? Integer.parseInt(args[0]) : 9002);
		System.out.println("TcpRelay on port " + r.getPort());
	}
}
