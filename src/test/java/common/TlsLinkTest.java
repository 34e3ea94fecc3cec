/*
 * Starts MuxDevice with TLS on an ephemeral loopback port and Mux.main with ssl=true pointed at
 * it. It waits up to 30 s for the upload flag and the receive job, then checks the socket status
 * text and that cfgMem equals station 1's configuration.
 */
package common;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;

import stubs.MuxDevice;

// Start with ssl=true against the device stand-in serving TLS: the configuration is received over TLS.
public class TlsLinkTest {
	static MuxDevice device;

	@AfterClass
	public static void stop() throws Exception {
		device.close();
	}

	@Test
	public void startOverTls() throws Exception {
		device = new MuxDevice(0, "tls");
		Mux.main(new String[] {"receive=0", "ip=127.0.0.1", "port=" + device.getPort(), "ssl=true",
				"password=" + MuxDevice.FULL_PASSWORD});
		for (int i = 0; i < 300 && !Mux.uploaded; i++) Thread.sleep(100);
		String msg = LanSessionTest.waitJob(null);
		assertTrue(msg, Mux.uploaded);
		assertEquals("Status <OK>", ReceiveCfg.receiveCfg.socketStatus.getText());
		assertArrayEquals(device.cfg(1), Mux.cfgMem);
	}
}
