// A stand-in for the HTTP proxy EcoMux uses in http= mode. POST /<dir>/Proxy relays the
// body (one frame) over TCP to the device at the MuxAddress:MuxPort headers, keeping one
// connection per MacAddr/device, and answers with what the device sends back; the body
// "ZZZ" ends that relay. GET /<dir>/SendRou answers with the route file named by the
// header Transfer-File-Name, taken from a folder.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.HashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpProxy {
	static final int FIRST_BYTE_MS = 3000;	// wait for the device to start answering
	static final int GAP_MS = 100;			// silence that ends an answer
	HttpServer server;
	File rouDir;
	HashMap<String, Socket> links = new HashMap<String, Socket>();

	public HttpProxy(int port, String dir, File rouDir) throws IOException {
		this.rouDir = rouDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/" + dir + "/Proxy", this::proxy);
		server.createContext("/" + dir + "/SendRou", this::sendRou);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	synchronized void proxy(HttpExchange ex) throws IOException {
		byte[] frame = ex.getRequestBody().readAllBytes();
		String host = ex.getRequestHeaders().getFirst("MuxAddress");
		int port = Integer.parseInt(ex.getRequestHeaders().getFirst("MuxPort"));
		String key = ex.getRequestHeaders().getFirst("MacAddr") + "-" + host + ":" + port;
		Socket dev = links.get(key);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		if (new String(frame, "ISO-8859-1").equals("ZZZ")) {
			if (dev != null) {
				dev.close();
				links.remove(key);
			}
		} else {
			try {
				if (dev == null) {
					dev = new Socket(host, port);
					links.put(key, dev);
				}
				dev.getOutputStream().write(frame);
				InputStream in = dev.getInputStream();
				byte[] buf = new byte[1024];
				dev.setSoTimeout(FIRST_BYTE_MS);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						answer.write(buf, 0, n);
						dev.setSoTimeout(GAP_MS);
					}
					links.remove(key);			// device closed the link
				} catch (SocketTimeoutException e) {
				}
			} catch (IOException e) {
				System.out.println("HttpProxy: " + e);
				links.remove(key);
				ex.sendResponseHeaders(502, -1);
				ex.close();
				return;
			}
		}
		reply(ex, 200, answer.toByteArray());
	}

	void sendRou(HttpExchange ex) throws IOException {
		String name = ex.getRequestHeaders().getFirst("Transfer-File-Name");
		File f = new File(rouDir, name == null ? "" : name);
		if (name == null || !f.isFile()) {
			reply(ex, 404, new byte[0]);
			return;
		}
		reply(ex, 200, Files.readAllBytes(f.toPath()));
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	// java stubs.HttpProxy PORT DIR ROUTE_FOLDER
	public static void main(String[] args) throws IOException {
		HttpProxy p = new HttpProxy(Integer.parseInt(args[0]), args[1], new File(args[2]));
		System.out.println("HttpProxy on port " + p.getPort());
	}
}
