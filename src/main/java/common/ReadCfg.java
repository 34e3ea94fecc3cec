/*
 * Loads a multiplexer configuration from disk when its button is clicked. The chosen file's
 * extension is swapped to find the .mcf configuration and the .dsc descriptions beside it. The
 * bytes are read over a copy of the current configuration and accepted only if at least 3968
 * arrive and the checksum test passes. The configuration is then cleared and replaced, and the
 * boards and the cross-connect are marked for sending.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Панель для чтения конфигурации мультиплексора из файла
 */

public class ReadCfg extends JPanel {
    JButton jButton1 = new JButton();
    JFileChooser fc;

    public ReadCfg() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        jButton1.setText("Read Configuration");
        jButton1.addActionListener(new ReadCfg_jButton1_actionAdapter(this));
        this.add(jButton1);
    }

    public void jButton1_actionPerformed(ActionEvent e) {
        // The chooser is built once and reused, so its filter is added only once.
        if (fc == null) {
            fc = new JFileChooser();
            fc.addChoosableFileFilter(new MuxFilter());
        }

        File selectedFile = new File(Mux.lastAbsolutePath);
        fc.setCurrentDirectory(selectedFile);
        fc.setAcceptAllFileFilterUsed(false);

        int returnVal = fc.showOpenDialog(this);
        // A cancel returns before anything in the configuration changes.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            System.out.println("Open command cancelled by user.");
            return;
        }
        selectedFile = fc.getSelectedFile();
        String filePathCfg = selectedFile.getAbsolutePath();
        int i = filePathCfg.lastIndexOf(".");
        // The extension is cut only when the last dot comes after the last separator, so
        // "/a.b/st1.mcf" becomes "/a.b/st1" but "/a.b/st1" keeps its dots.
        if (i > filePathCfg.lastIndexOf(File.separatorChar)) { filePathCfg = filePathCfg.substring(0,i);}
        String filePathDescr = filePathCfg.concat(".dsc");
        filePathCfg = filePathCfg.concat(".mcf");

        // the device area 3968..4095 stays as it is when the file holds 3968 bytes
        byte[] b = Mux.getBytesFromCfg(0, 4096);
        int len = 0;
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(filePathCfg));
            int n;
            while (len < 4096 && (n = in.read(b, len, 4096 - len)) > 0) len += n;
            in.close();
        } catch (IOException IOE) {
            System.out.println(IOE);
        }
        // A missing file leaves len at 0, so it also ends here.
        if (len < 3968 || !Mux.compareChecksum(b, 0xF7C, b)) {
            JOptionPane.showMessageDialog(this, "Invalid configuration file!", "Read Cfg. from file",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Only an accepted file becomes the next chooser's starting place.
        Mux.lastAbsolutePath = filePathCfg;

        ClearCfg.run();
        Mux.uploaded = false;
        Mux.putBytesInCfg(b, 0);
        InitRack.sationName = Mux.getStringFromCfg(3991).trim();
        InitRack.sationType = Mux.getStringFromCfg(3913);
        // Every board slot and the cross-connect are flagged for sending.
        for (int ii = 0; ii < Mux.allowSendingBrdVar.length; ii++) Mux.allowSendingBrdVar[ii] = true;
        Mux.allowSendingCross(true);
        Mux.descriptions.readFromFile(filePathDescr, filePathDescr, true);
        fc.setSelectedFile(null);
    }
}

class ReadCfg_jButton1_actionAdapter implements java.awt.event.ActionListener {
    ReadCfg adaptee;

    ReadCfg_jButton1_actionAdapter(ReadCfg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButton1_actionPerformed(e);
    }
}
