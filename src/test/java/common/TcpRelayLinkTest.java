package common;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;

import stubs.MuxDevice;
import stubs.TcpRelay;

// Start with iprmt=/portrmt= (no http=): the LAN link goes to the relay stand-in, ProxyCmd names
// the device ("address IP PORT") and the configuration is received through the relay.
public class TcpRelayLinkTest {
	static MuxDevice device;
	static TcpRelay relay;

	@AfterClass
	public static void stop() throws Exception {
		relay.stop();
		device.close();
	}

	@Test
	public void startThroughTcpRelay() throws Exception {
		device = new MuxDevice(0);
		relay = new TcpRelay(0);
		Mux.main(new String[] {"receive=0", "ip=127.0.0.1", "port=" + relay.getPort(), "iprmt=127.0.0.1",
				"portrmt=" + device.getPort(), "password=" + MuxDevice.FULL_PASSWORD});
		// This polls for up to 300 × 100 ms = 30 s.
		for (int i = 0; i < 300 && !Mux.uploaded; i++) Thread.sleep(100);
		// This is read even after a timeout, so the job's message explains a failed assertion
		// below.
		String msg = LanSessionTest.waitJob(null);
		assertTrue(msg, Mux.uploaded);
		assertFalse(Mux.noProxy);
		assertArrayEquals(device.cfg(1), Mux.cfgMem);
	}
}
