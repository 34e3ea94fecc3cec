/*
 * Builds a settings panel that shows and changes the shared Mux directories for configuration and
 * routing files, plus a button that opens the text editor for .rou files. Each Get button opens a
 * directory-only chooser that starts at the current Mux value. When the user approves, the
 * canonical path goes into the read-only text field and from there back into Mux. start() hides
 * both directory rows whenever Mux.user is non-empty, leaving only the editor button.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 <p>Description:
 *  Configure directories for cfg and rou files
 */
public class Directories extends JPanel implements ConfigurationStart {
  JPanel cfgPane = new JPanel();
  JButton getCfgButton = new JButton("Get");
  /**
   * The text fields take the Mux values that are current when the panel is built.
   */
  JTextField cfgText = new JTextField(Mux.dirForCfgFiles);
  JLabel cfgLabel = new JLabel("Configuration files directory");
  JPanel rouPane = new JPanel();
  JButton getRouButton = new JButton("Get");
  JTextField rouText = new JTextField(Mux.dirForRouFiles);
  JLabel rouLabel = new JLabel("Routing files directory");
  JButton textEditor = new JButton("Create/Edit .rou file");

  public Directories() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(Box.createVerticalStrut(10));
    cfgPane.setLayout(new FlowLayout(FlowLayout.CENTER));
    add(cfgLabel);
    cfgText.setColumns(30);
    // The user cannot type here; the Get button next to the field is how the path changes.
    cfgText.setEditable(false);
    cfgPane.add(cfgText);
    cfgPane.add(getCfgButton);
    getCfgButton.addActionListener(new Directories_getCfgButton_actionAdapter(this));
    add(cfgPane);
    rouPane.setLayout(new FlowLayout(FlowLayout.CENTER));
    add(rouLabel);
    rouText.setColumns(30);
    rouText.setEditable(false);
    rouPane.add(rouText);
    rouPane.add(getRouButton);
    getRouButton.addActionListener(new Directories_getRouButton_actionAdapter(this));
    add(rouPane);
    textEditor.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        TextEditorGUI.show(null);
      }
    });
    add(textEditor);
  }

  /**
   * As an inner class it reaches the enclosing panel's cfgText directly, while dir serves as the
   * parent of the chooser dialog.
   */
  class Directories_getCfgButton_actionAdapter implements java.awt.event.ActionListener {
      Directories dir;
      Directories_getCfgButton_actionAdapter(Directories _dir){
          dir = _dir;
      }
    public void actionPerformed(ActionEvent e) {
      JFileChooser chooser = new JFileChooser();
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      File selectedDir = new File(Mux.dirForCfgFiles);
      chooser.setCurrentDirectory(selectedDir);
      chooser.setAcceptAllFileFilterUsed(false);
      // Preselecting the current directory lets the user approve it unchanged.
      chooser.setSelectedFile(selectedDir);
      int returnVal = chooser.showDialog(dir, "Get");
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        try{
        // If getCanonicalPath throws, the catch below drops the error, and neither the field nor
        // Mux changes.
        cfgText.setText(chooser.getSelectedFile().getCanonicalPath());
	Mux.dirForCfgFiles = cfgText.getText();
	// This also points lastAbsolutePath inside the chosen directory, so /data/cfg becomes
	// /data/cfg/. on a Unix-style path.
	Mux.lastAbsolutePath = Mux.dirForCfgFiles + File.separatorChar + ".";
	} catch (IOException ex){;}
      }
    }
  }

  class Directories_getRouButton_actionAdapter implements java.awt.event.ActionListener {
      Directories dir;
      Directories_getRouButton_actionAdapter(Directories _dir){
          dir = _dir;
      }
    public void actionPerformed(ActionEvent e) {
      JFileChooser chooser = new JFileChooser();
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      File selectedDir = new File(Mux.dirForRouFiles);
      chooser.setCurrentDirectory(selectedDir);
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.setSelectedFile(selectedDir);
      int returnVal = chooser.showDialog(dir, "Get");
      if (returnVal == JFileChooser.APPROVE_OPTION) {
	try{
	rouText.setText(chooser.getSelectedFile().getCanonicalPath());
	// Unlike the configuration handler, this one leaves Mux.lastAbsolutePath as it was.
	Mux.dirForRouFiles = rouText.getText();
	} catch (IOException ex) {;}
      }
    }
  }

  public void start(){
      // With a user name set, the editor button is the only thing left visible.
      if (Mux.user.length() > 0) {
        cfgLabel.setVisible(false);
        rouLabel.setVisible(false);
        cfgPane.setVisible(false);
        rouPane.setVisible(false);
      }
  }

}
