/*
 * Panel with buttons to send the configuration as main or backup, open the backup-conditions
 * window, and upload the main or backup configuration. start shows the buttons only when
 * Mux.backupMode is true; otherwise it shows a firmware notice. Before a send, pending edits are
 * applied (the cross table when byte 3912 is nonzero, then all rack slots), and then
 * SendMainBackup runs through ProgressBar with type 0 for main or 1 for backup. An upload first
 * clears the configuration and runs ReceiveMainBackup. AfterUploadAdapter then refreshes the
 * station name and type, re-allows sending, and loads a descriptions file.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BackupCfg
    extends JPanel implements ConfigurationStart {
  /**
   * The buttons are static, so every instance shares them, and each constructor adds its listeners
   * to the same buttons.
   */
  static JButton main = new JButton("Send configuration as Main");
  static JButton backup = new JButton("Send configuration as Backup ");
  static JButton cond = new JButton("Backup conditions");
  static JButton rmain = new JButton("Upload Main configuration");
  static JButton rbackup = new JButton("Upload Backup configuration");
  private JPanel buttonPane =new JPanel();
  JPanel infoPane = new JPanel();

  public BackupCfg() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
    buttonPane.add(main);
    buttonPane.add(Box.createVerticalStrut(10));
    buttonPane.add(backup);
    buttonPane.add(Box.createVerticalStrut(10));
    buttonPane.add(cond);
    buttonPane.add(Box.createVerticalStrut(30));
    buttonPane.add(rmain);
    buttonPane.add(Box.createVerticalStrut(10));
    buttonPane.add(rbackup);
    main.addActionListener(new BackupCfg.SendCfg_main_actionAdapter());
    backup.addActionListener(new BackupCfg.SendCfg_backup_actionAdapter());
    cond.addActionListener(new SendCfg_cond_actionAdapter());
    rmain.addActionListener(new ReadCfg_main_actionAdapter());
    rbackup.addActionListener(new ReadCfg_backup_actionAdapter());
    add(buttonPane);
    JLabel bc = new JLabel("This function requires firmware upgrade");
    infoPane.add(bc);
    infoPane.setVisible(false);
    add(infoPane);
  }

  public void jButton1_actionPerformed(ActionEvent e) {
    if (Mux.cfgMem[3912] != 0) Mux.crossTable.applyButton_actionPerformed();
    Mux.rack.applyFunction(0);
    // Uses the same apply-then-send order as the main and backup adapters, but runs a Download
    // with BackupCfg_PostSend_Adapter as the completion listener.
    ProgressBar.go(new Download(0, 31, 128), new BackupCfg_PostSend_Adapter());
  }



  public void start() {
    buttonPane.setVisible(Mux.backupMode);
    infoPane.setVisible(!Mux.backupMode);
  }


  class SendCfg_main_actionAdapter
      implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (Mux.cfgMem[3912] != 0) Mux.crossTable.applyButton_actionPerformed();
      Mux.rack.applyFunction(0);
      ProgressBar.go(new SendMainBackup(0, 31, 128, 0), null);
    }
  }

  class ReadCfg_main_actionAdapter
      implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      ClearCfg.run();
      ProgressBar.go(new ReceiveMainBackup(0, 32, 128, 0),new AfterUploadAdapter(0));
    }
  }

  class SendCfg_cond_actionAdapter
      implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // The conditions window is created later on the event thread, not inside this listener
          // call.
          Backup.createAndShowGUI();
        }
      });
    }
  }

  class SendCfg_backup_actionAdapter
      implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (Mux.cfgMem[3912] != 0) Mux.crossTable.applyButton_actionPerformed();
      Mux.rack.applyFunction(0);
      ProgressBar.go(new SendMainBackup(0, 31, 128, 1), null);
    }
  }

  class ReadCfg_backup_actionAdapter
      implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      ClearCfg.run();
      ProgressBar.go(new ReceiveMainBackup(0, 32, 128, 1),new AfterUploadAdapter(1));
    }
  }


  /**
   * type is 0 for a main upload and 1 for a backup upload; it picks the file suffix and the id
   * passed to getMuxId.
   */
  class AfterUploadAdapter implements ActionListener {
    int type;
    AfterUploadAdapter(int type) {
      this.type = type;
    }
    public void actionPerformed(ActionEvent e) {
      // Nothing is refreshed unless the progress run reports the "OK" command.
      if (e.getActionCommand() == "OK") {
        InitRack.sationName = Mux.getStringFromCfg(3991).trim();
        InitRack.sationType = Mux.getStringFromCfg(3913);
        for (int ii = 0; ii < Mux.allowSendingBrdVar.length; ii++) {
          Mux.allowSendingBrdVar[ii] = true;
        }
        Mux.allowSendingCross(true);
        String ss;
        if (type == 1)ss="b";
        else
          ss="";
      // The station number is masked to its low 9 bits; for example, 0x205 gives 5, so the file
      // name is "5.dsc" or, for a backup, "5b.dsc".
      String filePathDescrOld=Integer.toString(Upload.selfStationNumber & 0x1ff)+ss+".dsc";
      // For type 0 the id is 0, and for type 1 it is 255*1 = 255; the first four characters of the
      // returned id are dropped.
      String filePathDescr=Mux.getMuxId((short)(255*type)).substring(4)+".dsc";
      String filePathDescrNew = InitRack.sationName+"_"+Integer.toString(Upload.selfStationNumber & 0x1ff)+ss+".dsc";
      // Over HTTP the new-style name is read directly with the mux-id name as the second argument,
      // without checking for files.
      if (Mux.http) Mux.descriptions.readFromFile(filePathDescrNew,
                     filePathDescr, false);
      else {
        // Locally, three names are tried in order by existence in Mux.dirForCfgFiles: station name
        // with number, then the mux-id name, and finally the number-only name, which is read
        // without checking whether it exists.
        File fl=new File(Mux.dirForCfgFiles+File.separatorChar+filePathDescrNew);
        if (fl.exists()) Mux.descriptions.readFromFile(filePathDescrNew,
            filePathDescrNew, false); else {
           fl=new File(Mux.dirForCfgFiles+File.separatorChar+filePathDescr);
           if (fl.exists()) Mux.descriptions.readFromFile(filePathDescr,
                            filePathDescr, false);
               else Mux.descriptions.readFromFile(filePathDescrOld,
                               filePathDescrOld, false);
        }
      }
      }
    }
  }
}
