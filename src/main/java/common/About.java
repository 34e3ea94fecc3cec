/*
 * Builds a vertical Swing panel that shows the product name, program version and years as centred
 * labels, followed by three buttons: one opens a web page, one opens a mail draft and one shows
 * device details. The web and mail buttons go through the shared Mux.desktop object and are
 * switched on in the constructor only for the actions it supports. start() switches the device
 * button from Upload.muxId, and its dialog formats bytes read from Mux.cfgMem.
 */
package common;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/////////////////////////////////////////////////////////////////////Class About
public class About extends JPanel implements ConfigurationStart
{
  JButton lb4;
  JButton lb5;
  JButton lb6;
  static ClassLoader cl;
  ///////////////////////////////////////////////////////////////////////About()
  public About()
  {
    cl = this.getClass().getClassLoader();
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(Box.createVerticalStrut(3));
    JLabel lb1 = new JLabel("Examplecorp Ltd.", Mux.muxImage.loadResources("resources/res2.r"), JLabel.CENTER);
    lb1.setFont(new Font(null, Font.BOLD, 18));
    lb1.setAlignmentX(Component.CENTER_ALIGNMENT);
    this.add(lb1);
    add(Box.createVerticalStrut(20));
    JLabel lb2 = new JLabel("EcoMux ver. "+Mux.versionToString(Mux.version), Mux.muxImage.loadResources("resources/res1.r"), JLabel.CENTER);
    lb2.setFont(new Font(null, Font.PLAIN, 14));
    lb2.setAlignmentX(Component.CENTER_ALIGNMENT);
    this.add(lb2);
    add(Box.createVerticalStrut(3));
    JLabel lb3 = new JLabel("2006-2021");
    lb3.setFont(new Font(null, Font.PLAIN, 12));
    lb3.setAlignmentX(Component.CENTER_ALIGNMENT);
    // This is the second 3-pixel strut before the year label, because BoxLayout places children in
    // add order and the label is only added on the next line, so the gap above it is 6 pixels.
    add(Box.createVerticalStrut(3));
    this.add(lb3);
    lb4 = new JButton("www.examplecorp.example");
    lb4.addActionListener(new About_URL_actionAdapter());
    lb4.setMargin(new Insets(1, 1, 1, 1));
    lb4.setFont(new Font(null, Font.PLAIN, 12));
    lb4.setAlignmentX(Component.CENTER_ALIGNMENT);
    add(Box.createVerticalStrut(10));
    // Both link buttons start disabled and are switched on at the end of the constructor only if
    // the platform Desktop reports support for the matching action.
    lb4.setEnabled(false);
    this.add(lb4);
    lb5 = new JButton("support@examplecorp.example");
    lb5.addActionListener(new About_Mail_actionAdapter());
    lb5.setMargin(new Insets(1, 1, 1, 1));
    lb5.setFont(new Font(null, Font.PLAIN, 12));
    lb5.setAlignmentX(Component.CENTER_ALIGNMENT);
    add(Box.createVerticalStrut(5));
    lb5.setEnabled(false);
    this.add(lb5);
    lb6 = new JButton("Device Info");
    lb6.addActionListener(new About_Device_actionAdapter());
    lb6.setMargin(new Insets(1, 1, 1, 1));
    lb6.setFont(new Font(null, Font.PLAIN, 12));
    lb6.setAlignmentX(Component.CENTER_ALIGNMENT);
    add(Box.createVerticalStrut(5));
    this.add(lb6);
    // Mux.desktop may be null, so it is checked before asking which actions are supported; when it
    // is null both link buttons stay disabled.
    if (Mux.desktop != null)
    {
      if (Mux.desktop.isSupported(Desktop.Action.BROWSE)) lb4.setEnabled(true);
      if (Mux.desktop.isSupported(Desktop.Action.MAIL)) lb5.setEnabled(true);
    }
  }
  //////////////////////////////////////////////////////////////////////start()
  public void start()
  {
    // Each start() call sets the Device Info button from the current Upload.muxId: disabled while
    // it is 0, enabled for any other value.
    if (Upload.muxId == 0)
      lb6.setEnabled(false);
    else lb6.setEnabled(true);
  }
  //////////////////////////////////////////////////////////////////////////////////////////////////About_URL_actionAdapter
  class About_URL_actionAdapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      URI uri = null;
      try
      {
        uri = new URI("http://www.examplecorp.example");
        // Failures to launch the browser are only printed to standard error, and the user sees no
        // message.
        Mux.desktop.browse(uri);
      }
      catch ( IOException ioe )
      {
        ioe.printStackTrace();
      }
      catch ( URISyntaxException use )
      {
        use.printStackTrace();
      }
    }
  }
  class About_Mail_actionAdapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      String mailTo = "support@examplecorp.example";
      URI uriMailTo = null;
      try
      {
        if (mailTo.length() > 0)
        {
          // The three-argument URI constructor takes scheme, scheme-specific part and fragment,
          // giving a mailto URI for the address with no fragment.
          uriMailTo = new URI("mailto", mailTo, null);
          Mux.desktop.mail(uriMailTo);
        }
        else Mux.desktop.mail();
      }
      catch ( IOException ioe )
      {
        ioe.printStackTrace();
      }
      catch ( URISyntaxException use )
      {
        use.printStackTrace();
      }
    }
  }
  //////////////////////////////////////////////////////////////////////////////////////////////////About_Device_actionAdapter
  class About_Device_actionAdapter implements ActionListener
  {
    ////////////////////////////////////////////////////////////////getMuxActivation
    String getMuxActivation()
    {
      String st = "";
      for (int i = 0;i < 6;i++)
      /*firmware activation code*/
      {
        // Reads six bytes from Mux.cfgMem, going down from index 4064 to 4059, and appends each
        // one as lowercase hex padded to two digits, so a value of 10 becomes "0a".
        String tmp = Integer.toHexString(Mux.B2I(Mux.cfgMem[4064-i]));
        if (tmp.length() == 1) tmp = "0".concat(tmp);
        st = st.concat(tmp);
      }
      return st;
    }
    //////////////////////////////////////////////////////////////////actionPerformed
    public void actionPerformed(ActionEvent e)
    {
      // Each dialog field is read straight from Mux.cfgMem, and the lines are joined with \r\n.
      // The type ID joins the bytes at 3906, 3907 and 4059 with dots. The software version is
      // rebuilt from two bytes, low first: if B2I gives 5 at 3908 and 1 at 3909, versionToString
      // receives 5 + 256 = 261.
      String st = Mux.getMuxId((short)0);
      JOptionPane.showMessageDialog(new JFrame(), "Device type: "+Mux.getStringFromCfg(3913)+"\r\n"+"Type ID: "+Integer.toString(Mux.B2I(Mux.cfgMem[3906]))+"."+Integer.toString(Mux.B2I(Mux.cfgMem[3907]))+"."+Integer.toString(Mux.B2I(Mux.cfgMem[4059]))+"\r\n"+"Unit ID: "+st.toUpperCase()+"\r\n"+"Func. activation code: "+getMuxActivation()+"\r\n"+"Firmware date: "+Mux.getStringFromCfg(4028)+"\r\n"+"Number of streams: "+Integer.toString(Mux.B2I(Mux.cfgMem[3912]))+"\r\n"+"Configuration created with SW ver. "+Mux.versionToString(Mux.B2I(Mux.cfgMem[3908]) + 256 * Mux.B2I(Mux.cfgMem[3909])));
    }
  }
}
