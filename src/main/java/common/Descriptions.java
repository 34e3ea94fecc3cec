package common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/** User descriptions of the board channels/ports, per slot; writes the .mcf and the .dsc files.
 *  .dsc: one text line per description "slot,boardId,index,name" (slot 1-based).
 */
public class Descriptions {
    /**
     * Indexed by 0-based slot, 15 slots.
     */
    public int[] boardId = new int[15];
    public List[] list = new List[15];

    public Descriptions() {
        for (int i = 0; i < list.length; i++) {
            list[i] = new ArrayList();
        }
    }

    public void add(int slot, int index, String name) {
        // Each entry is Object[] {Integer index, String name}.
        list[slot].add(new Object[] {Integer.valueOf(index), name});
    }

    public int getIndex(int slot, int i) {
        return ((Integer)((Object[])list[slot].get(i))[0]).intValue();
    }

    public String getName(int slot, int i) {
        return (String)((Object[])list[slot].get(i))[1];
    }

    public void clearAll() {
        for (int i = 0; i < list.length; i++) {
            boardId[i] = 0;
            list[i].clear();
        }
    }

    /** Writes cfgMem into the .mcf file in the cfg directory */
    public void writeCfgFile(String name) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(
                    Mux.dirForCfgFiles + File.separatorChar + name))) {
            // The last 128 bytes (3968..4095) are written only with ignorePass.
            if (Mux.ignorePass)
                out.write(Mux.cfgMem, 0, 4096);
            else
                out.write(Mux.cfgMem, 0, 3968);
            out.close();
        } catch (IOException ex) {
            System.out.println(ex);
        }
    }

    public void writeToFile(String name, boolean absolute) {
        if (Mux.rack != null) {
            Mux.rack.fillDesctiptions();
        }
        if (!absolute) {
            name = Mux.dirForCfgFiles + File.separatorChar + name;
        }
        try (BufferedWriter out = new BufferedWriter(new FileWriter(name))) {
            for (int s = 0; s < list.length; s++) {
                for (int i = 0; i < list[s].size(); i++) {
                    // The slot is written 1-based, e.g. slot index 2 with id 12 gives "3,12,5,Line
                    // A".
                    out.write((s + 1) + "," + boardId[s] + "," + getIndex(s, i) + "," + getName(s, i));
                    out.write("\r\n");
                }
            }
            out.close();
        } catch (IOException ex) {
            System.out.println(ex);
        }
    }

    /** Reads the .dsc file (altName if name does not exist), then opens the cross table and the rack */
    public void readFromFile(String name, String altName, boolean absolute) {
        // Descriptions are cleared even when no file name is given.
        clearAll();
        if (name.length() > 0) {
            if (!absolute) {
                name = Mux.dirForCfgFiles + File.separatorChar + name;
                altName = Mux.dirForCfgFiles + File.separatorChar + altName;
            }
            // altName is used without checking that it exists.
            if (!new File(name).exists()) {
                name = altName;
            }
            try (BufferedReader in = new BufferedReader(new FileReader(name))) {
                String st;
                while ((st = in.readLine()) != null) {
                    // Limit 4 keeps commas inside the name: "3,12,5,A,B" gives the name "A,B".
                    String[] f = st.split(",", 4);
                    if (f.length < 4) continue;
                    // A slot outside 1..15 or a bad number ends reading at that line; earlier
                    // lines are kept.
                    int s = Integer.parseInt(f[0].trim()) - 1;
                    boardId[s] = Integer.parseInt(f[1].trim());
                    add(s, Integer.parseInt(f[2].trim()), f[3]);
                }
                in.close();
            } catch (IOException ex) {
                System.out.println(ex);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                System.out.println(ex);
            }
        }
        // The cross table is initialised only when byte 3912 of cfgMem is non-zero.
        if (Mux.cfgMem[3912] != 0) {
            SwingUtilities.invokeLater(new InitCross());
        }
        // Both are queued on the event thread, cross table before rack.
        SwingUtilities.invokeLater(new InitRack());
    }
}
