/*
 * Reads the device's configuration memory into Mux.cfgMem block by block, then decodes mode flags
 * from it and saves it as a .mcf file. The whole sequence runs under Mux.lock. It first opens a
 * local or a remote command sequence, then calls EcoMuxVer, then reads the blocks with retries,
 * then decodes the flags and writes the file. State is shared through static fields of Mux,
 * ProgressBar and ExceptionMessage. Any communication failure sets ExceptionMessage.endlessDone,
 * publishes the error text and returns false.
 */
package common;

import java.awt.event.ActionEvent;

public class Upload extends NeedProgress {

    /**
     * Block i covers cfgMem from startAddr + i*blockLenght for blockLenght bytes.
     */
    int startAddr, numBlocks, blockLenght;
    /**
     * Reset to 0 at the start of each run; its low 9 bits later go into the saved file name.
     */
    static int selfStationNumber;
    static int localStationNumber;
    static String selfStationName;

    public Upload(int _startAddr, int _numBlocks, int _blockLenght) {
        startAddr = _startAddr;
        numBlocks = _numBlocks;
        blockLenght = _blockLenght;
    }

    /**
     * One progress step per block read.
     */
    public int progressLenght() { return numBlocks; }
    public String titleName() { return "Receiving from Mux"; }

    public void start() {}
    /**
     * Set after a successful read from byte 4007 (low) and byte 4008 (high) of cfgMem.
     */
    public static int muxId = 0;

    protected Boolean doInBackground() throws Exception {
        int tries = 20;
        selfStationNumber = 0;
        LocalSession lcl = new LocalSession();

        synchronized (Mux.lock) {
            CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);
            // A called station number of 0 selects the local sequence; any other value opens a
            // remote sequence to that station.
            if (Mux.calledStationNum == 0) {
                try {
                    selfStationNumber = cmd.startLocalCommandSequence(true);
                    localStationNumber = selfStationNumber;
                    publish("");
                    tries = 0;
                } catch (CommunicationError ex) {
                    ExceptionMessage.endlessDone = true;
                    publish(ex.toString());
                    return false;
                }
            } else {
                try {
                    selfStationNumber = cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC-1, true);
                    // For a remote session, the local station number comes from Mux.stationData[4]
                    // rather than from the sequence result.
                    localStationNumber = Mux.stationData[4];
                    publish("");
                    tries = 0;
                } catch (CommunicationError ex) {
                    ExceptionMessage.endlessDone = true;
                    publish(ex.toString());
                    return false;
                }
            }

            try {
                lcl.EcoMuxVer();
                publish("");
                tries = 0;
            } catch (CommunicationError ex) {
                ExceptionMessage.endlessDone = true;
                publish(ex.toString());
                return false;
            }

            // Cleared before reading and set true only after the file is written, so any early
            // return leaves it false.
            Mux.uploaded = false;
            short[] params = new short[3];
            // params holds the address high byte, the address low byte and the block length minus
            // one; e.g. startAddr 0, blockLenght 64, block 3 gives addr 192 and params {0, 192,
            // 63}.
            params[2] = (short) (blockLenght - 1);

            // Blocks are read from the last one to the first
            for (int hi=0; hi<numBlocks; hi++) {
                int i = numBlocks - 1 - hi;
                if (ExceptionMessage.canceled) return false;
                int addr = startAddr + i * blockLenght;
                params[0] = (short) (addr >> 8);
                params[1] = (short) (addr & 0xFF);
                tries = 20;
                // Each block gets 20 attempts; after the first failure the message reads "Remain
                // 19 tries", and the 20th failure or a cancel aborts the whole upload.
                do {
                    try {
                        short ans[] = lcl.higherLayer((short) 2, params);

                        publish("");

                        // The block's data begins at ans[4]; each short is narrowed to its low
                        // byte.
                        for (int j=addr; j<addr+blockLenght; j++) Mux.cfgMem[j] = (byte) ans[j - addr + 4];

                        tries = 0;
                    } catch (CommunicationError ex) {
                        if (--tries == 0 || ExceptionMessage.canceled) {
                            ExceptionMessage.endlessDone = true;
                            publish("Communication error");
                            return false;
                        }
                        publish(ex.toString()+" (Remain "+tries+" tries)");
                    }
                } while (tries != 0);

                int progress = ++ProgressBar.current;
                long curTime = System.currentTimeMillis();
                // Progress is reported at most every 500 ms, except that the final block is always
                // reported.
                if (curTime > ProgressBar.lastTime + 500 || progress >= this.progressLenght()) {
                    setProgress(progress);
                    ProgressBar.lastTime = curTime;
                }
            }

            // Bits of byte 3907 select the modes: bit 0 backup, bit 1 old boards (only with byte
            // 3911 nonzero), then bits 2 to 6 for snmp, peak, power, unframe and plesiochronous.
            Mux.backupMode = (Mux.cfgMem[3907] & 1) != 0;
            if (Mux.backupMode) {
                Mux.backupCfg = (Mux.cfgMem[3958] & 1) != 0;
                Mux.xorId = Mux.backupCfg ? (short) 0xff : 0;
            }
            else {
                Mux.backupCfg = false;
                Mux.xorId = 0;
            }

            if (Mux.backupCfg) {
                int x = 0xFF;
                // x stays 0xFF only if all ten bytes 2058 to 2067 are 0xFF; in that case every
                // 0xFF byte in the 4096-byte image is zeroed.
                for (int y = 2058; y < 2068; y++) x &= Mux.B2I(Mux.cfgMem[y]);
                if (x == 0xff) for (int y=0; y< 4096; y++)
                    if (Mux.B2I(Mux.cfgMem[y]) == 0xff) Mux.cfgMem[y] = 0;
            }

            Mux.oldBoardsMode = (Mux.cfgMem[3907] & 2) != 0 &&
                    Mux.cfgMem[3911] != 0;
            if (Mux.oldBoardsMode) {
                Mux.oldBoardsDetect = (Mux.cfgMem[3958] & 0x80) != 0;
                // Bits 5 to 6 of byte 3958 give false only for the exact value 0x20; both 0x00 and
                // 0x60 give true.
                if (Mux.oldBoardsDetect) Mux.oldBoardsAction = ((Mux.cfgMem[3958] & 0x60) != 0x20);
                else Mux.oldBoardsAction = false;
            } else {
                Mux.oldBoardsDetect = false;
                Mux.oldBoardsAction = false;            
            }

            Mux.snmpMode = (Mux.cfgMem[3907] & 4) != 0;
            Mux.peakMode = (Mux.cfgMem[3907] & 8) != 0;
            Mux.powerMode = (Mux.cfgMem[3907] & 0x10) != 0;
            Mux.unframeMode = (Mux.cfgMem[3907] & 0x20) != 0;
            Mux.plesiochronous = (Mux.cfgMem[3907] & 0x40) != 0;

            // With power mode off, the two low bits of byte 4058 are cleared.
            if (!Mux.powerMode) Mux.cfgMem[4058] &= 0xFC;


            String ss = "";
            if (Mux.backupCfg) ss = "b";
            new AccessAdapter().actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"Read Access"));

            muxId = Mux.B2I(Mux.cfgMem[4007]) + 256*Mux.B2I(Mux.cfgMem[4008]);

            // The name is "<station name>_<station & 511>" plus "b" for a backup config; e.g.
            // station 517 gives "_5" because 517 & 511 = 5.
            InitRack.sationName = Mux.getStringFromCfg(0xF97).trim();
            String filePathCfg = InitRack.sationName +
                                 "_"  + Integer.toString(selfStationNumber & 511) +
                                 ss + ".mcf";
            // The checksum is recomputed after the edits above so the saved file matches the
            // cleared bytes.
            Mux.putChecksum();
            Mux.descriptions.writeCfgFile(filePathCfg);

            Rack.makeNewDevice = false;
            Mux.uploaded = true;

        }
        return true;
    }

}
