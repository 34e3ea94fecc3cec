/*
 * A stand-in for the E1 multiplexer that EcoMux manages (not the product): it serves, over TCP
 * (optionally TLS), a few stations of one type, FMXM-16 (default) or ECoDXX-32E1, answering the
 * program's own protocol:
 *   request  0x59 'Y', 0x01, 0x74 't', n, cmd, p[0] .. p[n-1]          (5+n bytes)
 *   answer   L1 L0, 0x73 's', 0x40|status, d[0] .. d[N-1]              (4+N bytes)
 *            L1 L0 = N, the count of data bytes, as two ASCII hex digits; status 0 done,
 *            1 refused (access level), 2 bad command/parameters, 3 station not reachable.
 * Bytes outside a request (the client's keep-alive 0x00) are skipped. Commands are listed in
 * common/LocalSession.java; the station data answer (cmds 0, 9, 19) in CommonDeviceCommands.java.
 *
 * Stations: 1 is on the link; 2 is behind its port 1 (entered at port 1 of 2); 3 is behind port 2
 * of station 2, reached only after a route (TS0 cross in station 2). Each holds a 4096-byte main and
 * backup configuration, the device's own area 3968-4095 (backup conditions 3968-3990, name 3991,
 * unit id 4007-4012, password hashes 4020-4021 admin and 4022-4023 full access, firmware date 4028,
 * PS monitoring 4058, MAC 4066, SNMP write community 4072-4087), a 1200-byte alarm memory (uptime in
 * seconds at 1004-1007, voice peak 1008) and boards in its slots (id at slot base +0 and +32, version +33).
 * Passwords (as Mux.passConvert hashes them): admin "muxadmin", full access "muxfull"; any other
 * password gives read access. Written blocks take effect with full access; of the own area only
 * 3968-4006 and 4058, and with an admin login 4020-4023 and 4072-4087.
 *
 * Run: java stubs.MuxDevice PORT [tls] [ecodxx] [ctrl=NAME] [backup] [features=HEX] [admin=PW] [full=PW]
 *   features: the firmware's feature flags (cfg 3907, default 1D); backup: runs on the backup image.
 * In tests: new MuxDevice(0, options...) (ephemeral port on 127.0.0.1), getPort(), close().
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.zip.Adler32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MuxDevice {
	public static final String ADMIN_PASSWORD = "muxadmin";
	public static final String FULL_PASSWORD = "muxfull";

	ServerSocket server;
	Station[] stations = new Station[4];
	boolean ecodxx, onBackup;
	int features = 0x1D;	// cfg 3907: 1 backup, 2 old boards, 4 SNMP, 8 voice peak, 0x10 power supply, 0x20 unframed, 0x40 plesiochronous
	// the controller in slot 15 of the FMXM-16 (ctrl=NAME, default Com8xE1oOpt), its id and the device type
	// (3906) its window writes; CtrlUnfr: an unframed device (3912 = 0) with E1x4L10oOptU, E1x4L100oOptU
	static final String[] CTRL = {"Com4xE1oLAN", "Com8xE1oOpt", "Com8xE1oOptx2", "CtrlUnfr"};
	static final int[] CTRL_ID = {151, 153, 154, 157}, CTRL_TYPE = {3, 5, 6, 7};
	int ctrl = 1;

	// options as on the command line: tls, ecodxx, ctrl=NAME, backup, features=HEX, admin=PW, full=PW
	public MuxDevice(int port, String... options) throws Exception {
		String adminPassword = ADMIN_PASSWORD, fullPassword = FULL_PASSWORD;
		boolean tls = false;
		for (String o : options) {
			if (o.equals("tls")) tls = true;
			else if (o.equals("ecodxx")) ecodxx = true;
			else if (o.equals("backup")) onBackup = true;
			else if (o.startsWith("features=")) features = Integer.parseInt(o.substring(9), 16);
			else if (o.startsWith("admin=")) adminPassword = o.substring(6);
			else if (o.startsWith("full=")) fullPassword = o.substring(5);
			else if (o.startsWith("ctrl=") && (ctrl = java.util.Arrays.asList(CTRL).indexOf(o.substring(5))) < 0) throw new IllegalArgumentException(o);
		}
		for (int i = 1; i <= 3; i++) {
			stations[i] = new Station(i, hash(adminPassword), hash(fullPassword));
		}
		link(stations[1], 0, stations[2], 0);
		link(stations[2], 1, stations[3], 0);
		if (tls) {
			server = tlsContext().getServerSocketFactory().createServerSocket(port, 5, InetAddress.getLoopbackAddress());
		} else {
			server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		}
		new Thread(this::accept, "MuxDevice").start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	// the active configuration of a station, as it would be read
	public synchronized byte[] cfg(int station) {
		return stations[station].image(stations[station].backupActive);
	}

	public synchronized long uptime(int station) {
		return (System.currentTimeMillis() - stations[station].start) / 1000;
	}

	public static void main(String[] args) throws Exception {
		String[] options = java.util.Arrays.copyOfRange(args, 1, args.length);
		MuxDevice d = new MuxDevice(Integer.parseInt(args[0]), options);
		System.out.println("MuxDevice on 127.0.0.1:" + d.getPort() + " " + String.join(" ", options));
	}

	// the 16-bit password hash of Mux.passConvert
	static int hash(String pw) {
		if (pw.isEmpty()) return 0;
		int p = 0xb805;
		for (char c : pw.toCharArray()) {
			p += c * c ^ (((p & 0xff) * 256 + (p >> 8 & 0xff)) & 0xffff);
			p &= 0xffff;
		}
		return p;
	}

	static void link(Station a, int portA, Station b, int portB) {
		a.link[portA] = b;
		a.linkPort[portA] = portB;
		b.link[portB] = a;
		b.linkPort[portB] = portA;
	}

	// a self-signed key made with the JDK's keytool
	static SSLContext tlsContext() throws Exception {
		File ks = File.createTempFile("muxdevice", ".p12");
		ks.delete();
		ks.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "mux", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=MuxDevice", "-validity", "365", "-storetype", "PKCS12", "-keystore", ks.getPath(),
				"-storepass", "muxdevice", "-keypass", "muxdevice").inheritIO().start();
		p.waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, "muxdevice".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "muxdevice".toCharArray());
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(kmf.getKeyManagers(), null, null);
		return sc;
	}

	void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				new Thread(() -> serve(s), "MuxDevice-link").start();
			}
		} catch (IOException e) {
		}
	}

	// one link: reads requests, answers each one
	void serve(Socket s) {
		Session ses = new Session();
		try (Socket c = s) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			while (true) {
				int b = in.read();
				if (b < 0) return;
				if (b != 0x59) continue;
				int[] h = new int[4];
				for (int i = 0; i < 4; i++) h[i] = read(in);
				int n = h[2];
				int[] p = new int[n];
				for (int i = 0; i < n; i++) p[i] = read(in);
				byte[] data;
				int status = 0;
				try {
					synchronized (this) {
						data = (h[0] != 0x01 || h[1] != 0x74) ? null : command(ses, h[3], p);
					}
					if (data == null) {
						status = 2;
						data = new byte[0];
					}
				} catch (Refused r) {
					status = r.status;
					data = new byte[0];
				}
				byte[] a = new byte[4 + data.length];
				String len = String.format("%02X", data.length);
				a[0] = (byte) len.charAt(0);
				a[1] = (byte) len.charAt(1);
				a[2] = 0x73;
				a[3] = (byte) (0x40 | status);
				System.arraycopy(data, 0, a, 4, data.length);
				out.write(a);
				out.flush();
			}
		} catch (IOException e) {
		}
	}

	static int read(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) throw new IOException("closed");
		return b;
	}

	static class Refused extends Exception {
		int status;

		Refused(int status) {
			this.status = status;
		}
	}

	static class Session {
		Station target;
		int entryPort = 0;		// 0-based port of target through which it is reached
		int access = 0;			// 0 read, 1 full, 2 admin
		boolean[] written = new boolean[4096];
		byte[] staging = new byte[4096];
	}

	// answers one command; null = bad command or parameters
	byte[] command(Session ses, int cmd, int[] p) throws Refused {
		Station local = stations[1];
		if (ses.target == null) ses.target = local;
		Station st = ses.target;
		switch (cmd) {
		case 0: // local station, login with {pwLo, pwHi}
			ses.target = local;
			ses.entryPort = 0;
			ses.access = p.length >= 2 ? local.access(p[0] + 256 * p[1]) : 0;
			return stationData(local, 0, ses.access);
		case 9: { // remote station {hi, lo, hdlcPort0 [, pwLo, pwHi]}
			if (p.length < 3) return null;
			int[] entry = new int[1];
			Station r = route(local, p[2], p[0] * 256 + p[1], entry);
			if (r == null) throw new Refused(3);
			ses.target = r;
			ses.entryPort = entry[0];
			ses.access = p.length >= 5 ? r.access(p[3] + 256 * p[4]) : 0;
			return stationData(r, entry[0] + 1, ses.access);
		}
		case 19: { // who is remote {hdlcPort0}
			if (p.length < 1 || p[0] > 31 || local.link[p[0]] == null) throw new Refused(3);
			return stationData(local.link[p[0]], local.linkPort[p[0]] + 1, 0);
		}
		case 10: // HDLC port {port, hdlc, type}
			if (p.length < 3 || p[0] > 31) return null;
			st.hdlcPort = p[0];
			return new byte[0];
		case 17: // TS0 cross {dst 32..63 = transmit of port dst-32, src 0..31 = receive of port src, type}
			if (p.length < 3 || p[0] > 63 || p[1] > 31) return null;
			st.ts0[p[0]] = p[1];
			return new byte[0];
		case 18: // connection port
			return new byte[] {(byte) ses.entryPort};
		case 15: { // download check: unit id, config family and type of the active cfg
			byte[] c = st.backupActive ? st.backup : st.main;
			return new byte[] {st.id[0], st.id[1], c[3905], c[3906]};
		}
		case 16: // version: firmware, protocol
			return new byte[] {0x21, 0x15, (byte) 0xD1};
		case 2: // read cfg block {hi, lo, len-1}
			return block(st.image(st.backupActive), p);
		case 20: { // write cfg block {hi, lo, len-1, data}
			if (p.length < 4 || p.length != 4 + p[2]) return null;
			int addr = p[0] * 256 + p[1];
			if (addr + p[2] >= 4096) return null;
			for (int i = 0; i <= p[2]; i++) {
				ses.staging[addr + i] = (byte) p[3 + i];
				ses.written[addr + i] = true;
			}
			return new byte[0];
		}
		case 1: // commit the written bytes to the active configuration
			commit(ses, st, st.backupActive);
			return new byte[0];
		case 11: // store the written bytes as main (0) / backup (1)
			if (p.length < 1 || p[0] > 1 || !st.backupMode()) return null;
			commit(ses, st, p[0] == 1);
			return new byte[0];
		case 14: // begin / end of a main/backup read
		case 13:
			if (p.length < 1 || p[0] > 1 || !st.backupMode()) return null;
			return new byte[0];
		case 12: // read main/backup block {hi, lo, len-1, type}
			if (p.length < 4 || p[3] > 1 || !st.backupMode()) return null;
			return block(st.image(p[3] == 1), p);
		case 3: { // read alarms {blocks, first block, 0} in 8-byte blocks
			if (p.length < 2 || p[0] * 8 > 255 || (p[0] + p[1]) * 8 > 1200) return null;
			st.alarms();
			byte[] d = new byte[p[0] * 8];
			System.arraycopy(st.alarm, p[1] * 8, d, 0, d.length);
			return d;
		}
		case 4: // reset alarm counters
			if (ses.access == 0) throw new Refused(1);
			st.resetCounters();
			return new byte[0];
		case 5: // device command: 59 04 25 .. restarts the device
			if (ses.access == 0) throw new Refused(1);
			if (p.length != 7 || p[0] != 0x59 || p[1] != 0x04 || p[2] != 0x25) return null;
			st.restart();
			return new byte[0];
		case 6: { // board command {slot, 9 modem / 10 modem key / 0x0B restart, a, b, c}
			Board b = board(st, p, 5);
			if (b == null) return null;
			if (p[1] == 0x0B) {
				if (ses.access == 0) throw new Refused(1);
				st.boards[p[0]] = new Board(b.id);
				return new byte[0];
			}
			return b.modem(p, st.start) ? new byte[0] : null;
		}
		case 7: { // modem answer {slot}: slot, code, lo/char, hi/sequence
			Board b = board(st, p, 1);
			if (b == null) return null;
			return new byte[] {(byte) p[0], (byte) b.code, (byte) b.lo, (byte) b.hi};
		}
		case 8: { // board register {slot, sub, op, param}: echo, 0, value
			Board b = board(st, p, 4);
			if (b == null) return null;
			int v = b.register(p);
			return new byte[] {(byte) p[0], (byte) p[1], (byte) p[2], (byte) p[3], 0, (byte) v};
		}
		}
		return null;
	}

	static Board board(Station st, int[] p, int n) {
		if (p.length != n || p[0] < 1 || p[0] > 15) return null;
		return st.boards[p[0]];
	}

	static byte[] block(byte[] image, int[] p) {
		if (p.length < 3) return null;
		int addr = p[0] * 256 + p[1];
		if (addr + p[2] >= 4096) return null;
		byte[] d = new byte[p[2] + 1];
		System.arraycopy(image, addr, d, 0, d.length);
		return d;
	}

	// user bytes (0..3967) go to the configuration; of the device's own area only backup conditions,
	// station name and power supply monitoring, and (admin only) password hashes and SNMP community
	static void commit(Session ses, Station st, boolean toBackup) throws Refused {
		if (ses.access == 0) throw new Refused(1);
		byte[] c = toBackup ? st.backup : st.main;
		for (int i = 0; i < 4096; i++) {
			if (!ses.written[i]) continue;
			if (i < 3968) c[i] = ses.staging[i];
			else if (i < 4007 || i == 4058 || ses.access == 2 && (i >= 4020 && i < 4024 || i >= 4072 && i < 4088)) st.own[i - 3968] = ses.staging[i];
			ses.written[i] = false;
		}
		if (c[3911] != 0) {
			for (int s = 1; s < 15; s++) {
				c[2048 + (s - 1) * 128 + 32] = (byte) (st.boards[s] == null ? 0 : st.boards[s].id);
				c[2048 + (s - 1) * 128 + 33] = (byte) (st.boards[s] == null ? 0 : st.boards[s].version);
			}
		}
	}

	// station data: station hi/lo, access, net, local station, device type, protocol, E1 ports,
	// firmware hi/lo, connected port (1-based, 0 = on the link), 0
	byte[] stationData(Station s, int connectedPort, int access) {
		return new byte[] {(byte) (s.number >> 8), (byte) s.number, (byte) access, 1, (byte) stations[1].number,
				(byte) (ecodxx ? 0xA0 : 0x9F), (byte) 0xD1, (byte) (ecodxx ? 32 : 16), 0x21, 0x15,
				(byte) connectedPort, 0};
	}

	// follows the link out of port0 of the local station, then the TS0 crosses of each station passed
	static Station route(Station from, int port0, int number, int[] entry) {
		Station cur = from;
		int out = port0;
		if (from.number == number) return from;
		for (int hop = 0; hop < 16 && out >= 0 && out < 32; hop++) {
			Station next = cur.link[out];
			if (next == null) return null;
			int in = cur.linkPort[out];
			if (next.number == number) {
				entry[0] = in;
				return next;
			}
			cur = next;
			out = -1;
			for (int r = 0; r < 32; r++) {
				if (r != in && cur.ts0[r + 32] == in) out = r;
			}
		}
		return null;
	}

	class Station {
		int number;
		byte[] main = new byte[4096];
		byte[] backup = new byte[4096];
		boolean backupActive = onBackup;
		byte[] alarm = new byte[1200];
		byte[] own = new byte[128];		// 3968-4095
		byte[] id = new byte[6];
		boolean ps2Present = false;
		long start = System.currentTimeMillis();
		Station[] link = new Station[32];
		int[] linkPort = new int[32];
		int[] ts0 = new int[64];
		int hdlcPort = 0;
		Board[] boards = new Board[16];

		Station(int number, int adminHash, int fullHash) {
			this.number = number;
			java.util.Arrays.fill(ts0, -1);
			byte[] c = new byte[4096];
			put(c, "Station" + number, 3991);
			for (int i = 0; i < 6; i++) id[i] = c[4007 + i] = (byte) (0x10 * (i + 1) + number);
			c[4020] = (byte) adminHash;
			c[4021] = (byte) (adminHash >> 8);
			c[4022] = (byte) fullHash;
			c[4023] = (byte) (fullHash >> 8);
			put(c, "2026-01-15", 4028);
			c[4058] = 1;
			for (int i = 0; i < 6; i++) c[4066 + i] = (byte) (0x02 + i * 0x11 + number);
			System.arraycopy(c, 3968, own, 0, 128);
			c = main;
			if (ecodxx) {
				c[3904] = 1; c[3905] = 1; c[3906] = 1; c[3907] = (byte) features; c[3910] = 8; c[3911] = 0; c[3912] = 32;
				put(c, "ECoDXX-32E1", 3913);
				int[] ids = {164, 163, 169, 0xA7};
				for (int s = 1; s <= 8; s++) {
					int base = 2048 + (s - 1) * 128;
					if (s <= ids.length) {
						boards[s] = new Board(ids[s - 1]);
						c[base] = (byte) ids[s - 1];
						c[base + 32] = (byte) ids[s - 1];
						c[base + 39] = (byte) boards[s].ports;
						if (ids[s - 1] == 164) { c[base + 126] = 31; c[base + 127] = 8; }	// Confr3W: 8 bridges on stream 32
					}
					c[base + 4] = 1;
					put(c, (s * 4 - 3) + "-" + (s * 4), base + 19);
				}
			} else {
				c[3904] = 0; c[3905] = 0; c[3906] = (byte) CTRL_TYPE[ctrl]; c[3907] = (byte) features; c[3910] = 15; c[3911] = 1; c[3912] = (byte) (ctrl == 3 ? 0 : 16);
				put(c, "FMXM-16", 3913);
				// E1x4Prt, FXS, FXO, EM, AnalogUni10, LANx4 in slots 1-6 (unframed: E1x4L10oOptU, E1x4L100oOptU), the controller in slot 15
				int[] ids = ctrl == 3 ? new int[] {155, 156} : new int[] {0x88, 42, 26, 58, 0x4A, 162};
				for (int s = 1; s <= ids.length; s++) {
					int base = 2048 + (s - 1) * 128;
					boards[s] = new Board(ids[s - 1]);
					c[base] = (byte) ids[s - 1];
					c[base + 32] = (byte) ids[s - 1];
					c[base + 33] = (byte) boards[s].version;
				}
				boards[15] = new Board(CTRL_ID[ctrl]);
				c[0xF00] = (byte) CTRL_ID[ctrl];
				for (int i = 0; i < 4 && ctrl == 1; i++) {
					c[0xF20 + i * 8] = (byte) (0x80 + i);
					c[0xF21 + i * 8] = 1;
					c[0xF22 + i * 8] = 1;
					c[0xF23 + i * 8] = 1;
				}
			}
			Adler32 a = new Adler32();
			a.update(c, 0, 0xF7C);
			long l = a.getValue();
			for (int i = 0; i < 4; i++) c[0xF7C + i] = (byte) (l >> (8 * i));
			System.arraycopy(main, 0, backup, 0, 4096);
			alarm[1002] = 1;	// one loss of sync at power-up
		}

		boolean backupMode() {
			return ((backupActive ? backup : main)[3907] & 1) != 0;
		}

		int access(int hash) {
			if (hash == 0) return 0;
			if (hash == (own[52] & 0xFF) + 256 * (own[53] & 0xFF)) return 2;
			if (hash == (own[54] & 0xFF) + 256 * (own[55] & 0xFF)) return 1;
			return 0;
		}

		// a configuration as read: the stored one with the device's own area
		byte[] image(boolean ofBackup) {
			byte[] c = (ofBackup ? backup : main).clone();
			c[3958] = (byte) ((c[3958] & 0x7E) | (ofBackup ? 1 : 0) | ((c[3907] & 2) != 0 ? 0x80 : 0));	// ver.1 boards detected in old-boards mode
			System.arraycopy(own, 0, c, 3968, 128);
			if (ofBackup) c[4007] ^= (byte) 0xFF;
			return c;
		}

		// the dynamic part of the alarm memory
		void alarms() {
			byte[] c = backupActive ? backup : main;
			for (int s = 1; s < 15; s++) {
				for (int i = 0; i < 4 && boards[s] != null && (boards[s].id == 155 || boards[s].id == 156); i++) {
					alarm[(s - 1) * 64 + i * 8] = (byte) (c[2048 + (s - 1) * 128 + 60] >> i & 1 ^ 1);	// unframed E1 port on: no signal
				}
				int want = c[2048 + (s - 1) * 128] & 0xFF;
				alarm[974 + s - 1] = (byte) (c[3911] != 0 && want != 0 && (boards[s] == null || boards[s].id != want) ? 1 : 0);
				// no line on the E1 ports of an E1x4Prt: loss of signal on each port switched on
				for (int i = 0; i < 4 && boards[s] != null && boards[s].id == 0x88; i++) alarm[(s - 1) * 64 + i * 16] = (byte) ((c[2048 + (s - 1) * 128 + 54 + i * 2] & 4) != 0 ? 1 : 0);
			}
			alarm[990] = c[c[3911] != 0 || c[3905] == 2 ? 3947 : 3944];	// the sync source in use, as its device kind holds it
			// voice peak of the first time slot under a peak test (codes 2, 9): a tone on that slot
			int peak = 0;
			for (int a = 0; a < 2048 && peak == 0; a += 2) {
				int f = c[a + 1] & 0x78;
				if (f == 0x60 || f == 0x20) peak = 1 + (int) (126 * Math.abs(Math.sin((System.currentTimeMillis() - start) / 700.0 + a / 2)));
			}
			alarm[1008] = (byte) peak;
			alarm[992] = (byte) ((own[90] & 2) != 0 && !ps2Present ? 2 : 0);	// 4058 bit 1: PS2 monitored
			long up = (System.currentTimeMillis() - start) / 1000;
			for (int i = 0; i < 4; i++) alarm[1004 + i] = (byte) (up >> (8 * i));
		}

		void resetCounters() {
			for (int i = 912; i < 942; i++) alarm[i] = 0;
			for (int i = 1000; i < 1004; i++) alarm[i] = 0;
		}

		void restart() {
			start = System.currentTimeMillis();
			for (int s = 0; s < 16; s++) if (boards[s] != null) boards[s] = new Board(boards[s].id);
			alarm[1002] = (byte) (alarm[1002] + 1);
		}
	}

	static void put(byte[] c, String s, int at) {
		byte[] b = s.getBytes();
		System.arraycopy(b, 0, c, at, b.length);
		c[at + b.length] = 0;
	}

	// a board: its terminal (cmd 8 ops 0x54 key / 0x58 output), gain adjusts, and the HDSL modem
	// terminal of cmds 6/7; its version (analog boards 5), E1 ports and fitted channel types (AnalogUni10)
	static class Board {
		int id;
		int version, ports;
		int[] types = new int[10];
		StringBuilder line = new StringBuilder();
		StringBuilder output = new StringBuilder();
		boolean done = false;
		char menu = 0;
		int[] reg = new int[6];
		int[] tx = new int[10], rx = new int[10];
		int code, lo, hi, lastChk = -1, hdslPort;
		boolean terminal;

		Board(int id) {
			this.id = id;
			if (id == 42 || id == 26 || id == 58 || id == 0xA8) version = 5;
			if (id == 163) ports = 4;
			if (id == 0x4A) types = new int[] {4, 4, 3, 3, 1, 1, 2, 2, 6, 7};
		}

		int register(int[] p) {
			if (p[1] != 10) {			// codec register {slot, codec, reg, value}
				reg[p[2] % 6] = p[3];
				return p[3];
			}
			switch (p[2]) {
			case 0x54:
				key((char) p[3]);
				return 0;
			case 0x58:
				if (output.length() > 0) {
					char ch = output.charAt(0);
					output.deleteCharAt(0);
					return ch;
				}
				if (done) {
					done = false;
					return 0xFF;
				}
				return 0;
			case 100:
				return tx[p[3] % 10];
			case 104:
				return rx[p[3] % 10];
			case 92: // fitted channel type
				return types[p[3] % 10];
			default:
				return 0;
			}
		}

		// the analog boards' terminal: <Enter> menu, Ahh..Ehh registers, F/G gain menus (A..J hh), Z reboot
		void key(char k) {
			if (k != '\r') {
				line.append(k);
				return;
			}
			String l = line.toString().trim().toUpperCase();
			line.setLength(0);
			output.append(l).append("\r\n");
			try {
				if (l.isEmpty()) {
					menu = 0;
					output.append(String.format("A=%02X B=%02X C=%02X D=%02X E=%02X", reg[0], reg[1], reg[2], reg[3], reg[4]));
				} else if (menu != 0 && l.length() == 3 && l.charAt(0) >= 'A' && l.charAt(0) <= 'J') {
					int[] adj = menu == 'F' ? tx : rx;
					adj[l.charAt(0) - 'A'] = (byte) Integer.parseInt(l.substring(1), 16);
					output.append(menu == 'F' ? "Tx" : "Rx").append(" chan ").append(l.charAt(0) - 'A' + 1).append(" = ").append(adj[l.charAt(0) - 'A']);
				} else if (l.equals("F") || l.equals("G")) {
					menu = l.charAt(0);
					output.append(menu == 'F' ? "Tx" : "Rx").append(" gain adjust: chan A..J, hh");
				} else if (l.equals("Z")) {
					output.append("Rebooting");
					reg = new int[6];
				} else if (l.length() == 3 && l.charAt(0) >= 'A' && l.charAt(0) <= 'E') {
					reg[l.charAt(0) - 'A'] = Integer.parseInt(l.substring(1), 16);
					output.append(l.charAt(0)).append('=').append(l.substring(1));
				} else {
					output.append("?");
				}
			} catch (NumberFormatException e) {
				output.append("?");
			}
			output.append("\r\n");
			done = true;
		}

		// cmd 6 {slot, 9, a, b, c}: 9,0,48+n port; 9,mm,6 ES; 9,mm,4 UAS; 19,19 clear; 20,20 time;
		// 0,1 / 0,2 terminal on/off. {slot, 10, chk, key, 5}: a key when chk's low 7 bits change
		boolean modem(int[] p, long start) {
			if (p[1] == 9) {
				if (p[2] == 0 && p[3] >= 48) hdslPort = p[3] - 48;
				else if (p[3] == 6 || p[3] == 4) { code = p[3] == 6 ? 249 : 251; lo = 0; hi = 0; }
				else if (p[2] == 19 && p[3] == 19) code = 0;
				else if (p[2] == 20 && p[3] == 20) {
					long m = (System.currentTimeMillis() - start) / 60000;
					code = 235; lo = (int) (m % 60); hi = (int) (m / 60 % 24);
				} else if (p[2] == 0 && p[3] == 1) { terminal = true; output.setLength(0); line.setLength(0); lastChk = -1; code = 0; hi = 0; }
				else if (p[2] == 0 && p[3] == 2) terminal = false;
				else return false;
				return true;
			}
			if (p[1] != 10 || !terminal) return false;
			if ((p[2] & 0x7F) != lastChk) {
				lastChk = p[2] & 0x7F;
				char k = (char) p[3];
				if (k == '\r') {
					String l = line.toString().trim();
					line.setLength(0);
					output.append(l).append("\r\n").append(l.toUpperCase().startsWith("AT") ? "OK" : "ERROR").append("\r\n");
				} else if (k >= ' ') {
					line.append(k);
				}
			}
			// the next output character is shown with a new sequence number at the next cmd 7
			if (output.length() > 0) {
				lo = output.charAt(0);
				output.deleteCharAt(0);
				hi = (hi + 1) & 0xFF;
			}
			return true;
		}
	}
}
