package common;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Test;

import stubs.HttpProxy;
import stubs.MuxDevice;

// Start in HTTP mode: the route file comes from the proxy stand-in (SendRou), then station 3,
// reachable only through that route, is received with every frame POSTed to DIR/Proxy.
public class HttpLinkTest {
	static MuxDevice device;
	static HttpProxy proxy;

	@AfterClass
	public static void stop() throws Exception {
		proxy.stop();
		device.close();
	}

	@Test
	public void startInHttpModeWithRouteFile() throws Exception {
		device = new MuxDevice(0);
		File dir = Files.createTempDirectory("rou").toFile();
		try (FileWriter w = new FileWriter(new File(dir, "3.rou"))) {
			// Each line is a "station port" hop, as MakeRoute reads it: port 1 of station 0, then
			// port 2 of station 2.
			w.write("0 1\n2 2\n");
		}
		proxy = new HttpProxy(0, "ecomux", dir);
		Mux.main(new String[] {"receive=3", "http=ecomux", "ip=http://127.0.0.1", "port=" + proxy.getPort(),
				"iprmt=127.0.0.1", "portrmt=" + device.getPort(), "roufile=3.rou", "password=" + MuxDevice.FULL_PASSWORD});
		for (int i = 0; i < 300 && !Mux.uploaded; i++) Thread.sleep(100);
		String msg = LanSessionTest.waitJob(null);
		assertTrue(msg, Mux.uploaded);
		assertEquals(2, Mux.localComm);
		// assertSame compares identity, so the status must hold that very literal, not an equal
		// string built at run time.
		assertSame("Status <OK>", HttpIF.socketStatus);
		assertArrayEquals(device.cfg(3), Mux.cfgMem);
	}
}
