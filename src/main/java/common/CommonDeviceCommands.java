/*
 * Wraps the station commands sent through LocalSession.higherLayer under codes 0, 9, 10, 17, 18
 * and 19. The three station-query methods pass the answer to stationData, which fills
 * Mux.stationData and returns the station number.
 */
package common;

// Station selection, login and route commands; the station data answer (12 bytes from index 4) is
// copied to Mux.stationData: [0],[1] station hi/lo, [2] access 0 read/1 full/2 admin, [3] net,
// [4] local station, [5] device type, [6] protocol, [7] E1 ports, [8],[9] firmware, [10] connected port.
public class CommonDeviceCommands {
	static int localProtocol = 0;
	LocalSession lcl;

	public CommonDeviceCommands(LocalSession _lcl) {
		lcl = _lcl;
	}

	public int startLocalCommandSequence(boolean login) throws CommunicationError {
		short[] params = null;
		if (login) {
			// Password low byte first: 0x1234 becomes {0x34, 0x12}.
			params = new short[] {(short) (Mux.password & 0xFF), (short) (Mux.password >> 8)};
		}
		return stationData(lcl.higherLayer((short) 0, params), login);
	}

	public int startRemoteCommandSequence(int station, int hdlcPort, boolean login) throws CommunicationError {
		short[] params;
		if (login) {
			// Station high byte first, unlike the password: station 300 becomes {1, 44, hdlcPort,
			// ...}.
			params = new short[] {(short) (station >> 8), (short) (station & 0xFF), (short) hdlcPort,
					(short) (Mux.password & 0xFF), (short) (Mux.password >> 8)};
		} else {
			params = new short[] {(short) (station >> 8), (short) (station & 0xFF), (short) hdlcPort};
		}
		return stationData(lcl.higherLayer((short) 9, params), login);
	}

	int whoIsRemote(int hdlcPort) throws CommunicationError {
		// Never a login, so writeAccess is not touched.
		return stationData(lcl.higherLayer((short) 19, new short[] {(short) hdlcPort}), false);
	}

	void setHDLCPort(int port, int hdlc, int type) throws CommunicationError {
		lcl.higherLayer((short) 10, new short[] {(short) port, (short) hdlc, (short) type});
	}

	void setTS0Cross(int dst, int src, int type) throws CommunicationError {
		lcl.higherLayer((short) 17, new short[] {(short) dst, (short) src, (short) type});
	}

	int returnConnectionPort(int type) throws CommunicationError {
		// Returns answer element 4.
		return lcl.higherLayer((short) 18, new short[] {(short) type})[4];
	}

	/**
	 * The answer must hold at least 16 elements, since indices 4..15 are copied.
	 */
	int stationData(short[] ans, boolean login) {
		for (int i = 0; i < 12; i++) {
			Mux.stationData[i] = ans[4 + i];
		}
		localProtocol = Mux.stationData[6];
		if (login) {
			// Full (1) and admin (2) access both allow writing; read (0) does not.
			Mux.writeAccess = Mux.stationData[2] != 0;
		}
		// Example: [0] = 1 and [1] = 44 give 300.
		return Mux.stationData[0] * 256 + Mux.stationData[1];
	}
}
