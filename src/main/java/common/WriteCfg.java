/*
 * Provides a Swing panel with two buttons. One saves Mux.cfgMem as a .mcf file along with a .dsc
 * description file. The other exports the cross-connections held in Mux.crossTable to a CSV file
 * and opens it. Both handlers first apply pending edits, then show a save dialog, drop any
 * extension from the chosen name and rebuild the full path. The buttons start disabled until
 * allowSending enables them.
 */
package common;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Панель для записи конфигурации мультиплексора в файл и выгрузки соединений в CSV
 */

public class WriteCfg extends JPanel {
    /**
     * The buttons are static, so all instances share them and the static allowSending can toggle
     * them.
     */
    static JButton jButton1 = new JButton();
    static JButton jButton2 = new JButton();
    private JPanel buttonPane = new JPanel();
    /**
     * Each chooser is created on first use and then reused, so its filter is added only once.
     */
    JFileChooser fc;
    JFileChooser fc2;

    public WriteCfg() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        jButton1.setText("Write Configuration");
        jButton1.addActionListener(
                new WriteCfg_jButton1_actionAdapter(this));
        jButton2.setText(" Write & view Connections ");
        jButton2.addActionListener(
                new WriteCfg_jButton2_actionAdapter(this));
        buttonPane.add(jButton1);
        buttonPane.add(Box.createVerticalStrut(30));
        buttonPane.add(jButton2);
        // Both buttons stay disabled until allowSending(true) is called.
        jButton1.setEnabled(false);
        jButton2.setEnabled(false);
        this.add(buttonPane);
    }

    public void jButton1_actionPerformed(ActionEvent e) {
        // Pending cross-table edits are applied only when byte 3912 is nonzero; the rack function
        // is applied in every case.
        if (Mux.cfgMem[3912] != 0)
         Mux.crossTable.applyButton_actionPerformed();
        Mux.rack.applyFunction(0);

        if (fc == null) {
            fc = new JFileChooser();
            fc.addChoosableFileFilter(new MuxFilter());
        }

        // The dialog opens at the last saved .mcf path.
        File selectedFile = new File(Mux.lastAbsolutePath);
        fc.setCurrentDirectory(selectedFile);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setSelectedFile(selectedFile);

        //Handle save button action.
        int returnVal = fc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc.getSelectedFile();
            String filePathCfg = selectedFile.getName();

            // Only the last extension is removed, e.g. "conf.v2.mcf" becomes "conf.v2", and a name
            // without a dot is kept whole; the .dsc and .mcf paths then share that base.
            int i = filePathCfg.lastIndexOf(".");
            if (i != -1) { filePathCfg = filePathCfg.substring(0,i);}

            String path = selectedFile.getParent();
            if (!path.endsWith(String.valueOf(File.separatorChar))){
                path = path.concat(String.valueOf(File.separatorChar));
            }
            filePathCfg = path.concat(filePathCfg);
            String filePathDescr = filePathCfg.concat(".dsc");
            filePathCfg = filePathCfg.concat(".mcf");

            // Remembers the .mcf path for the next dialog in either handler.
            Mux.lastAbsolutePath = filePathCfg;

            // Проставим версию файла
            Mux.cfgMem[3908] = (byte) (Mux.version & 0xff);
            Mux.cfgMem[3909] = (byte) ((Mux.version>>8) & 0xff);

            Mux.putChecksum();

            try (FileOutputStream file = new FileOutputStream(filePathCfg)) {
                DataOutputStream out = new DataOutputStream(file);
                // With ignorePass the whole 4096-byte image is written; otherwise the last 128
                // bytes (3968 to 4095) are left out.
                if (Mux.ignorePass)
                    out.write(Mux.cfgMem, 0, 4096);
                else
                    out.write(Mux.cfgMem, 0, 3968);
                out.flush();
                out.close();
            } catch (IOException IOE) {
                System.out.println(IOE);
                // On a write error the .dsc file is not written and the dialog selection is kept.
                JOptionPane.showMessageDialog(this, IOE.toString(), "Write Cfg. to file", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The description file is written only after the .mcf write succeeds.
            Mux.descriptions.writeToFile(filePathDescr, true);
            fc.setSelectedFile(null);
        } else {
            System.out.println("Save command cancelled by user.");
        }
    }

    public void jButton2_actionPerformed(ActionEvent e) {
        // Does nothing, not even showing a dialog, when byte 3912 is zero.
        if (Mux.cfgMem[3912] == 0) return;
        Mux.crossTable.applyButton_actionPerformed();
        Mux.rack.applyFunction(0);

        if (fc2 == null) {
            fc2 = new JFileChooser();
            fc2.addChoosableFileFilter(new CsvFilter());
        }
        File selectedFile = new File(Mux.lastAbsolutePath);
        fc2.setCurrentDirectory(selectedFile);
        fc2.setAcceptAllFileFilterUsed(false);

        //Handle save button action.
        int returnVal = fc2.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            selectedFile = fc2.getSelectedFile();
            String filePathCsv = selectedFile.getName();

            int i = filePathCsv.lastIndexOf(".");
            if (i != -1) { filePathCsv = filePathCsv.substring(0,i);}

            String path = selectedFile.getParent();
            if (!path.endsWith(String.valueOf(File.separatorChar))){
                path = path.concat(String.valueOf(File.separatorChar));
            }
            filePathCsv = path.concat(filePathCsv);
            filePathCsv = filePathCsv.concat(".csv");

            try (BufferedWriter out = new BufferedWriter(new FileWriter(filePathCsv))) {
                // A working copy of the slot numbers lets an entry be zeroed to mark the reverse
                // half of a two-way link as already written, without changing crossTable; column 0
                // is never copied and stays 0.
                int[][] slots = new int[Mux.maxStreams][32];
                int j,js,jt;
                for (i = 0; i < Mux.maxStreams; i++) {
                 for (j = 1; j < 32; j++)  slots[i][j] = Mux.crossTable.slots[i][j];
                }

                out.write("slot-A,type-A,port-A,chan-A,port_name-A,chan_name-A,strm-A,ts-A,direction,strm-B,ts-B,slot-B,type-B,port-B,chan-B,port_name-B,chan_name-B");
                out.write("\r\n");
                String dir;

                for (i = 0; i < Mux.maxStreams; i++) {
                    // A row is written for timeslot (i, j) only when it has a source stream and
                    // timeslot and both its own copy entry and its source's copy entry are still
                    // nonzero; strm is 1-based, hence the -1.
                    for (j = 1; j < 32; j++)
                        if (Mux.crossTable.strm[i][j] != 0 && Mux.crossTable.tsSrc[i][j] != 0 &&
                                slots[i][j] != 0 &&
                                slots[Mux.crossTable.strm[i][j] - 1][Mux.crossTable.tsSrc[i][j]] != 0) {

                            dir = "<";
                            js = Mux.crossTable.strm[i][j];
                            jt = Mux.crossTable.tsSrc[i][j];
                            // If the source timeslot has any stream set of its own, the link is
                            // written once as "<>" and the source's copy entry is zeroed, so the
                            // later pass over that source skips it.
                            if (Mux.crossTable.strm[js-1][jt] != 0) {
                                slots[Mux.crossTable.strm[i][j]-1][Mux.crossTable.tsSrc[i][j]] = 0;
                                dir = "<>";
                            }

                            out.write(Integer.toString(Mux.crossTable.slots[i][j]));  //A
                            out.write(",");
                            // Slot numbers are 1-based indexes into Rack.sButton.
                            AnyBoard curIfBoard =
                                Rack.sButton[Mux.crossTable.slots[i][j] -1].
                                  anyBoard;
                            String st = curIfBoard.getBoardName();
                            out.write(st);    //type
                            out.write(",");
                            String[] ia = curIfBoard.getIFParams(Mux.crossTable.chans[i][j]);
                            // Only the first four interface params are used, and nulls become
                            // empty strings so the CSV keeps its column count.
                            for (int ii = 0; ii < 4; ii++)
                             if (ia[ii] == null) {ia[ii] = "";}
                            out.write(ia[0]);   //port
                            out.write(",");
                            out.write(ia[1]);   //port name
                            out.write(",");
                            out.write(ia[2]);   //chan
                            out.write(",");
                            out.write(ia[3]);   //chan name
                            out.write(",");
                            // The stream is written 1-based as i+1; the timeslot j is already
                            // 1-based.
                            out.write(Integer.toString(i+1));    //strm
                            out.write(",");
                            out.write(Integer.toString(j));  //ts
                            out.write(",");
                            out.write(dir);  //direction
                            out.write(",");
                            out.write(Integer.toString(Mux.crossTable.strm[i][j]));  ///B
                            out.write(",");
                            out.write(Integer.toString(Mux.crossTable.tsSrc[i][j]));   //ts
                            out.write(",");
                            // The B-side columns describe the source timeslot, using its stream
                            // and timeslot to index slots and chans.
                            out.write(Integer.toString(Mux.crossTable.slots[Mux.crossTable.strm[i][j]-1][Mux.crossTable.tsSrc[i][j]]));   //slot
                            out.write(",");
                            curIfBoard =
                                    Rack.sButton[Mux.crossTable.slots[Mux.crossTable.strm[i][j]-1][Mux.crossTable.tsSrc[i][j]] -1].
                                        anyBoard;
                            st = curIfBoard.getBoardName();
                            out.write(st); //type
                            out.write(",");
                            ia = curIfBoard.getIFParams(Mux.crossTable.chans[Mux.crossTable.strm[i][j]-1][Mux.crossTable.tsSrc[i][j]]);
                            for (int ii = 0; ii < 4; ii++)
                             if (ia[ii] == null) {ia[ii] = "";}
                            out.write(ia[0]);
                            out.write(",");
                            out.write(ia[1]);
                            out.write(",");
                            out.write(ia[2]);
                            out.write(",");
                            out.write(ia[3]);
                            out.write(",");
                            // Each row ends with a comma before the CRLF.
                            out.write("\r\n");
                        }
                    }

                out.close();
            } catch (IOException ex) {
                System.out.println(ex);
                JOptionPane.showMessageDialog(this, ex.toString(), "Write & view Connections", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // View csv
            if (Mux.desktop != null && Mux.desktop.isSupported(Desktop.Action.OPEN)) {
                File file = new File(filePathCsv);
                try {
                    Mux.desktop.open(file);
                } catch (IOException ex) {
                }
            }
            fc2.setSelectedFile(null);
        } else {
            System.out.println("Save command cancelled by user.");
        }

    }

    /**
     * Enables or disables both buttons; whenever Mux.user is non-empty the Write Configuration
     * button is also hidden, and nothing here shows it again.
     */
    public static void allowSending(boolean arg) {
        jButton1.setEnabled(arg);
        jButton2.setEnabled(arg);
        if (Mux.user.length()>0) jButton1.setVisible(false);
    }
}
