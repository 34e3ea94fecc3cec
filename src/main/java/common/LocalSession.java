package common;

/*
 * One exchange with the multiplexer over the link chosen by Mux.localComm
 * (0 RS232IF.rs232IF, 1 SocketIF.muxSocket, 2 HttpIF.httpIF).
 *
 * Frame format (bytes):
 *   request  0x59 'Y', 0x01, 0x74 't', n, cmd, p[0] .. p[n-1]          (5+n bytes, n <= 255)
 *   answer   L1 L0, 0x73 's', 0x40|status, d[0] .. d[N-1]              (4+N bytes)
 *            L1 L0 = N, the count of data bytes, as two ASCII hex digits ("80" = 128);
 *            status 0 done, 1 refused (access level), 2 bad command/parameters, 3 station not reachable.
 * The data therefore starts at index 4 of every answer. Bytes before 0x59 (Socketer's keep-alive 0x00)
 * are skipped by the device. A manual command (SendCommand) is sent as the raw request bytes it holds.
 *
 * Commands: 0 local station (+login), 1 commit written blocks, 2 read cfg block, 3 read alarms,
 * 4 reset alarm counters, 5 device command, 6 board/modem command, 7 board/modem answer, 8 board register,
 * 9 remote station (+login), 10 HDLC port, 11 store as main/backup, 12 read main/backup block,
 * 13 end / 14 begin main/backup read, 15 download check, 16 version, 17 TS0 cross, 18 connection port,
 * 19 who is remote, 20 write cfg block.
 */
public class LocalSession {
	public static int timeoutDelay = Mux.globalTimeoutDelay;
	AnyCommunication anyCommunication;
	int readIndex;

	public LocalSession() {
	}

	void checkLocalIF() throws CommunicationError {
		if (Mux.localComm == 0) {
			anyCommunication = RS232IF.rs232IF;
		} else if (Mux.localComm == 1) {
			anyCommunication = SocketIF.muxSocket;
		} else {
			anyCommunication = HttpIF.httpIF;
		}
		if (anyCommunication == null) {
			throw new CommunicationError("No connection");
		}
		if (Mux.localComm == 1) {
			// the socket may still be connecting
			long end = System.currentTimeMillis() + timeoutDelay;
			while (((Socketer) anyCommunication).out == null) {
				if (System.currentTimeMillis() > end) {
					throw new CommunicationError("No connection");
				}
				pause();
			}
		}
	}

	public short[] higherLayer(short cmd, short[] params) throws CommunicationError {
		int n = (params == null) ? 0 : params.length;
		short[] frame = new short[5 + n];
		frame[0] = 0x59;
		frame[1] = 0x01;
		frame[2] = 0x74;
		frame[3] = (short) n;
		frame[4] = cmd;
		for (int i = 0; i < n; i++) {
			frame[5 + i] = (short) (params[i] & 0xFF);
		}
		return exchange(frame);
	}

	short[] downloadCheck() throws CommunicationError {
		return higherLayer((short) 15, null);
	}

	short[] EcoMuxVer() throws CommunicationError {
		return higherLayer((short) 16, null);
	}

	// writes cfgMem[addr .. addr+lengthMinus1] to the device; command 1 makes it valid
	short[] SendCfgMem(int addr, short lengthMinus1) throws CommunicationError {
		short[] params = new short[4 + lengthMinus1];
		params[0] = (short) (addr >> 8);
		params[1] = (short) (addr & 0xFF);
		params[2] = lengthMinus1;
		for (int i = 0; i <= lengthMinus1; i++) {
			params[3 + i] = (short) Mux.B2I(Mux.cfgMem[addr + i]);
		}
		return higherLayer((short) 20, params);
	}

	short[] sendManualCommand(byte[] cmd) throws CommunicationError {
		short[] frame = new short[cmd.length];
		for (int i = 0; i < cmd.length; i++) {
			frame[i] = (short) (cmd[i] & 0xFF);
		}
		return exchange(frame);
	}

	// one request and its answer; the link carries one exchange at a time
	short[] exchange(short[] frame) throws CommunicationError {
		int delay = timeoutDelay;
		timeoutDelay = Mux.globalTimeoutDelay;
		checkLocalIF();
		short[] head, data;
		synchronized (Mux.lock) {
			long end = System.currentTimeMillis() + delay;
			readIndex = anyCommunication.numOfReceivedBytes;
			if (!anyCommunication.sendArray(frame, frame.length).equals("OKAY")) {
				throw new CommunicationError("Send failed");
			}
			head = receive(4, end);
			int n = hexDigit(head[0]) * 16 + hexDigit(head[1]);
			if (n < 0 || head[2] != 0x73 || (head[3] & 0xF0) != 0x40) {
				throw new CommunicationError("Bad answer");
			}
			data = receive(n, end);
		}
		int n = data.length;
		switch (head[3] & 0x0F) {
		case 0:
			break;
		case 1:
			throw new CommunicationError("Refused, no access");
		case 3:
			throw new CommunicationError("Station not reachable");
		default:
			throw new CommunicationError("Command refused");
		}
		short[] ans = new short[4 + n];
		System.arraycopy(head, 0, ans, 0, 4);
		System.arraycopy(data, 0, ans, 4, n);
		return ans;
	}

	short[] receive(int n, long end) throws CommunicationError {
		short[] b = new short[n];
		for (int i = 0; i < n; i++) {
			while (readIndex == anyCommunication.numOfReceivedBytes) {
				if (System.currentTimeMillis() > end) {
					throw new CommunicationError("Timeout");
				}
				pause();
			}
			b[i] = (short) (anyCommunication.receivedAnswer[readIndex++] & 0xFF);
			if (readIndex >= anyCommunication.receivedAnswer.length) {
				readIndex = 0;
			}
		}
		return b;
	}

	static int hexDigit(short c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -256;
	}

	static void pause() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
		}
	}
}
