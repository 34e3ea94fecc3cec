/*
 * Shows a Swing panel of saved station entries, each pairing a name with connection settings
 * (local interface RS232 or LAN, two parameters, station number, stream and route file), loaded
 * from a serialized stations.ser file under Mux.appData. The name list model and stationArrayList
 * are kept index-aligned. Selecting a row copies its StationInfo into the form through fillBlank.
 * Add and update build a new StationInfo from the form through getFromBlank and then rewrite the
 * whole file. Double-click or the upload button pushes the form into Mux.recCfg, hides the frame,
 * and either starts route building from the route file or fires the receive action directly.
 */
package common;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Panel and list-selection listener in one: valueChanged keeps the form in step with the selected
 * row, and the inner listener classes mutate both lists and then persist them.
 */
public class StationList extends JPanel
                         implements ListSelectionListener{
    private JList list;
    private DefaultListModel listModel;
    /**
     * Holds one StationInfo per row of listModel at the same index; every add, delete, update and
     * sort changes both so that index i in the list always means entry i here.
     */
    ArrayList stationArrayList= new ArrayList();
    StationInfo station;
    /**
     * Single internal frame shared by all instances; createAndShowGUI replaces it and getFromList
     * hides it after an upload.
     */
    static JInternalFrame frame=null;
    /**
     * Index of the last uploaded row; a rebuilt panel reselects it when the list still has that
     * many rows, otherwise row 0 stays selected.
     */
    static int curItem=0;
    private static final String addString = "Add Item";
    private static final String deleteString = "Delete Item";
    private JButton deleteButton;
    private JButton updateButton;
    private JButton sortButton;
    private JButton getButton;
    /**
     * Set by createAndShowGUI so the frame's right edge meets the right edge of the desktop.
     */
    static int stationFrameX=0,stationFrameY=0;
    // local IF appearance
    JTextField nameTextField = new JTextField();
    JLabel nameLabel1 = new JLabel();
    JLabel localIFLabel = new JLabel();
    JComboBox localIFComboBox1 = new JComboBox();
    JLabel param1Label = new JLabel();
    JTextField param1TextField = new JTextField();
    JLabel param2Label = new JLabel();
    JFormattedTextField param2Field = new JFormattedTextField();
    JLabel stationLabel = new JLabel();
    JFormattedTextField fStationNum = new JFormattedTextField();
    JLabel outputPortLabel = new JLabel();
    JFormattedTextField ftxrxHDLC = new JFormattedTextField();
    JLabel rouFileLabel = new JLabel();
    JTextField rouFileTextField = new JTextField();
    /**
     * Receive action built in getFromList; it is either handed to ProgressBar.go with the route
     * builder or invoked at once when no route file exists.
     */
    ActionListener postAction;

    /**
     * Starting folder for the route file chooser; static, so a choice made in one panel carries
     * over to the next rebuilt panel.
     */
    public static String curDir = Mux.dirForRouFiles;
    JPanel rouCfgPane = new JPanel();
    JButton rouGetCfgButton = new JButton("Get");
    
    public StationList() {

        super(new BorderLayout());

        //Create the widgets.
        localIFComboBox1.addItem("RS232");
        localIFComboBox1.addItem("LAN");
        //Create a list and put it in a scroll pane.
        listModel = new DefaultListModel();
        // Declared outside the try so the finally block can close whichever stream was actually
        // opened.
        ObjectInputStream input = null;
        FileInputStream file = null;
        try {
            file =
                    new FileInputStream(Mux.appData + File.separatorChar + "stations.ser");
            input = new ObjectInputStream(file);
            // The loop has no normal exit: readObject throws EOFException, an IOException, once
            // the stream is exhausted, so reaching the catch block is the usual way reading ends.
            while (true) {
                station = (StationInfo) input.readObject();
                stationArrayList.add(station);
                listModel.addElement(station.getUserName());
            }
        } catch (java.io.IOException | ClassNotFoundException IOE) {
            // Nothing was loaded (file missing, unreadable or holding no objects), so a single
            // COM1 entry at 9600 baud, station 0, stream 1 and no route file is seeded.
            // getFromBlank reads it here, before the numeric fields are replaced further down; the
            // later fillBlank call writes it into the new fields.
            if (stationArrayList.size() == 0) {
                listModel.addElement("COM1");
                nameTextField.setText("COM1");
                localIFComboBox1.setSelectedIndex(0);
                param1TextField.setText("COM1");
                param2Field.setValue(9600);
                fStationNum.setValue(0);
                ftxrxHDLC.setValue(1);
                rouFileTextField.setText("");
                StationInfo station = new StationInfo();
                station.getFromBlank(this);
                stationArrayList.add(station);
            }
        } finally {
            // Closing the object stream also closes the file stream beneath it, so the raw file is
            // closed directly only when the ObjectInputStream was never created.
            try {
                if (input != null) {
                    input.close();
                } else if (file != null) {
                    file.close();
                }
            } catch (java.io.IOException ex) {
                System.out.println(ex);
            }
        }


        //Create a list and put it in a scroll pane.
        list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new doubleClick());
        // Row 0 is selected before this panel registers as selection listener, so valueChanged
        // does not run yet; the form is filled explicitly by fillBlank near the end of the
        // constructor.
        list.setSelectedIndex(0);
        list.addListSelectionListener(this);
        list.setVisibleRowCount(10);
        JScrollPane listScrollPane = new JScrollPane(list);

        JButton addButton = new JButton(addString);
        // One listener serves both the button and the name field; it adds on Enter or click and
        // toggles the button as the name text changes.
        AddButtonListener addListener = new AddButtonListener(addButton, this);

        addButton.setActionCommand(addString);
        addButton.addActionListener(addListener);
        // Stays disabled until a name is typed; the document callbacks in AddButtonListener enable
        // it.
        addButton.setEnabled(false);

        deleteButton = new JButton(deleteString);
        deleteButton.setActionCommand(deleteString);
        deleteButton.addActionListener(new DeleteButtonListener());

        updateButton = new JButton("Update Item");
        updateButton.addActionListener(new UpdateButtonListener(this));
        sortButton = new JButton("Sort List");
        sortButton.addActionListener(new SortButtonListener());
        getButton = new JButton("Upload from List");
        getButton.addActionListener(new GetButtonListener());
        //Create a panel that uses BoxLayout.
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane,
                                           BoxLayout.LINE_AXIS));
        buttonPane.add(getButton);
        buttonPane.add(new JSeparator(JSeparator.VERTICAL));
        buttonPane.add(sortButton);
        buttonPane.add(new JSeparator(JSeparator.VERTICAL));
        buttonPane.add(deleteButton);
        buttonPane.add(new JSeparator(JSeparator.VERTICAL));
        buttonPane.add(updateButton);
        buttonPane.add(new JSeparator(JSeparator.VERTICAL));
        buttonPane.add(addButton);
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel cfgPane = new JPanel();
        // Seven rows of label and field pairs with 10-pixel gaps; the route row puts a text field
        // and a Get button in a nested flow panel.
        cfgPane.setLayout(new java.awt.GridLayout(7, 2, 10, 10));
        nameLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel1.setText("Name");
        cfgPane.add(nameLabel1);
        nameTextField.setColumns(12);
        nameTextField.addActionListener(addListener);
        nameTextField.getDocument().addDocumentListener(addListener);
        cfgPane.add(nameTextField);
        localIFLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        localIFLabel.setText("Local IF");
        cfgPane.add(localIFLabel);
        localIFComboBox1.addItemListener(new
            localIF_choice_itemAdapter(this));
        cfgPane.add(localIFComboBox1);
        param1Label.setHorizontalAlignment(SwingConstants.RIGHT);
        param1Label.setText("Parameter 1");
        cfgPane.add(param1Label);
        param1TextField.setColumns(16);
        cfgPane.add(param1TextField);
        param2Label.setHorizontalAlignment(SwingConstants.RIGHT);
        param2Label.setText("Parameter 2");
        cfgPane.add(param2Label);
        NumberFormat param2FieldFormat = NumberFormat.getNumberInstance();
        // Replaces the field created at declaration with one bound to a number formatter.
        param2Field = new JFormattedTextField(param2FieldFormat);
        NumberFormatter param2FieldFormatter = new NumberFormatter(param2FieldFormat);
        param2FieldFormatter.setFormat(param2FieldFormat);
        // Limits Parameter 2 to 0 through 65535, the range of a port number; for RS232 it is fixed
        // at 9600 and disabled.
        param2FieldFormatter.setMinimum(0);
        param2FieldFormatter.setMaximum(65535);
        param2FieldFormatter.setOverwriteMode(true);
        param2Field.setFormatterFactory(new DefaultFormatterFactory(param2FieldFormatter));
        param2Field.setColumns(5);
        cfgPane.add(param2Field);
        stationLabel.setHorizontalAlignment(SwingConstants.
                                            RIGHT);
        stationLabel.setText("Station");
        cfgPane.add(stationLabel);
        NumberFormat stationFormat = NumberFormat.getNumberInstance();
        fStationNum = new JFormattedTextField(stationFormat);
        NumberFormatter stationFormatter = new NumberFormatter(stationFormat);
        stationFormatter.setFormat(stationFormat);
        // Station numbers run from 0 to 511; getFromList uses the value directly as an index into
        // Mux.recCfg.stationNum.
        stationFormatter.setMinimum(0);
        stationFormatter.setMaximum(511);
        stationFormatter.setOverwriteMode(true);
        fStationNum.setFormatterFactory(new DefaultFormatterFactory(
                stationFormatter));
        fStationNum.setColumns(3);
        cfgPane.add(fStationNum);
        outputPortLabel.setHorizontalAlignment(SwingConstants.
                                               RIGHT);
        outputPortLabel.setText("Stream");
        cfgPane.add(outputPortLabel);
        NumberFormat txrxHDLCFormat = NumberFormat.getNumberInstance();
        ftxrxHDLC = new JFormattedTextField(txrxHDLCFormat);
        NumberFormatter txrxHDLCFormatter = new NumberFormatter(
                txrxHDLCFormat);
        txrxHDLCFormatter.setFormat(txrxHDLCFormat);
        // Stream runs from 1 to 32; getFromList matches it against the data of the entries in
        // Mux.recCfg.ftxrxHDLC.
        txrxHDLCFormatter.setMinimum(1);
        txrxHDLCFormatter.setMaximum(32);
        txrxHDLCFormatter.setOverwriteMode(true);
        ftxrxHDLC.setFormatterFactory(new DefaultFormatterFactory(
                txrxHDLCFormatter));
        ftxrxHDLC.setColumns(2);
        cfgPane.add(ftxrxHDLC);
        rouFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        rouFileLabel.setText("Route File");
        cfgPane.add(rouFileLabel);
        rouCfgPane.setLayout(new FlowLayout(FlowLayout.CENTER));
        rouFileTextField.setColumns(30);
        rouFileTextField.setEditable(true);
        rouCfgPane.add(rouFileTextField);
        rouCfgPane.add(rouGetCfgButton);
        rouGetCfgButton.addActionListener(new
            Route_getCfgButton_actionAdapter(rouFileTextField));
        cfgPane.add(rouCfgPane);
        // stationArrayList has at least one entry here: either entries were read from the file, or
        // reading stopped with none and the default COM1 entry was added.
        StationInfo station = (StationInfo) stationArrayList.get(0);
        // Sets labels for the current interface before fillBlank; if fillBlank changes the combo
        // selection, the item listener registered above relabels the fields.
        if(localIFComboBox1.getSelectedIndex()==0){ //Rs232
            param1Label.setText("COM Port");
            param2Label.setText("Baud Rate");
            param2Field.setValue(9600);
            param2Field.setEnabled(false);
        }else if(localIFComboBox1.getSelectedIndex()==1){ //LAN
            param1Label.setText("IP address");
            param2Label.setText("Dest. Port");
            param2Field.setEnabled(true);
        }

        station.fillBlank(this);

        add(listScrollPane,BorderLayout.WEST );
        add(cfgPane, BorderLayout.EAST);
        add(buttonPane, BorderLayout.PAGE_END);
        // Restores the row used in the last upload after the frame is rebuilt, as long as that
        // index still exists.
        if(listModel.getSize()>curItem)
                       list.setSelectedIndex(curItem);
        
        }
        /**
         * Writes each entry in list order as its own object, which is the sequence the constructor
         * reads back until end of file; any write error is shown in a dialog instead of being
         * thrown.
         */
        public void saveList(){
            try (FileOutputStream file =
                        new FileOutputStream(Mux.appData + File.separatorChar + "stations.ser")) {
                ObjectOutputStream out = new ObjectOutputStream(file);
                for (int i = 0; i < stationArrayList.size(); i++){
                    out.writeObject(stationArrayList.get(i));
                }
                out.flush();
                out.close();
            } catch (java.io.IOException E) {
                JOptionPane.showMessageDialog(this, E.toString(), "Stations List", JOptionPane.ERROR_MESSAGE);
            }
            return;
        }

        /**
         * A combo box fires a deselect and a select event for one change; only the select is acted
         * on. The relabel is queued with invokeLater so it runs after the selection has settled.
         * RS232 forces 9600 baud and locks the field; LAN unlocks it for the destination port.
         */
        public void choice_itemStateChanged(ItemEvent e) {
            if(e.getStateChange()==e.DESELECTED) return;
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if(localIFComboBox1.getSelectedIndex()==0){ //Rs232
                            param1Label.setText("COM Port");
                            param2Label.setText("Baud Rate");
                            param2Field.setValue(9600);
                            param2Field.setEnabled(false);
                        }else if(localIFComboBox1.getSelectedIndex()==1){
                            param1Label.setText("IP address");
                            param2Label.setText("Dest. Port");
                            param2Field.setEnabled(true);
                        }
                    }
                });
        }

        /**
         * Only a click count of 2 triggers an upload; the other mouse callbacks are required by
         * the interface and do nothing.
         */
        class doubleClick implements MouseListener
        {
        public void mousePressed(MouseEvent e) {
        }
        public void mouseReleased(MouseEvent e) {
        }
        public void mouseEntered(MouseEvent e) {
        }
        public void mouseExited(MouseEvent e) {
        }
        public void mouseClicked(MouseEvent e) {
            if(e.getClickCount()==2)
             getFromList();
        }
        }
        /**
         * Reads the values from the form widgets rather than from stationArrayList, so edits not
         * yet saved with Update are uploaded as they stand.
         */
        void getFromList(){
                    curItem=list.getSelectedIndex();
                    RS232IF.serialStatus="";
                    String rf=rouFileTextField.getText().trim();
                    // A blank route field switches to automatic route file naming and leaves
                    // rouFileName as it was; otherwise the typed name is stored.
                    if(rf==null||rf.length()==0)
                        Mux.recCfg.autorouFileName=true;
                    else{
                        Mux.recCfg.autorouFileName=false;
                        Mux.recCfg.rouFileName=rf; //route file name
                    }

                    Mux.recCfg.stationNum.setSelectedIndex(((Number)fStationNum.getValue())
                             .intValue());
                    Mux.txrxHDLC = ( (Number) ftxrxHDLC.getValue()).intValue();
                    // Finds the stream entry whose data equals the typed stream number. For values
                    // 1 to 32 the hashCode of an Integer or Long equals the number itself, so 5
                    // matches data 5. If no entry matches, the selection is left as it was.
                    for (int i = 0; i < Mux.recCfg.ftxrxHDLC.getItemCount(); i++) {
                        if (((StreamChoice) Mux.recCfg.ftxrxHDLC.getItemAt(i)).getData() == ftxrxHDLC.
                            getValue().hashCode()) {
                            Mux.recCfg.ftxrxHDLC.setSelectedIndex(i);
                            break;
                        }
                    }
                    // RS232: select the serial radio button, run its action with a synthetic
                    // event, then pick the port whose name equals Parameter 1 ignoring case, so
                    // "com3" matches "COM3".
                    if (localIFComboBox1.getSelectedIndex() == 0) {
                        Mux.recCfg.rs232.setSelected(true);
                        ActionListener action = new ReceiveCfg_rs232_actionAdapter(
                                Mux.recCfg);
                        action.actionPerformed(new ActionEvent(this,
                                ActionEvent.ACTION_PERFORMED, "OK"));

                        for (int i = 0; i < RS232IF.ports.size(); i++) {
                            if (RS232IF.ports.get(i).toString().equalsIgnoreCase(
                                    param1TextField.getText())) {
                                Mux.recCfg.ports.setSelectedIndex(i);
                                break;
                            }
                        }
                    } else if (localIFComboBox1.getSelectedIndex() == 1) {
                        // Its a LAN
                        RS232IF.stopRS232();
                        // LAN: serial is stopped, local communication is set to 1, the address and
                        // destination port are copied into ReceiveCfg, and the socket controls are
                        // shown in place of the serial ones.
                        Mux.localComm = 1;
                        ReceiveCfg.fAddress.setText(param1TextField.getText());
                        ReceiveCfg.fDstPort.setValue(param2Field.getValue());
                        Mux.recCfg.socket.setSelected(true);
                        Mux.recCfg.ports.setVisible(false);
                        Mux.recCfg.serialStatus.setVisible(false);
                        ReceiveCfg.fAddress.setVisible(true);
                        Mux.recCfg.ipAddress.setVisible(true);
                        ReceiveCfg.fDstPort.setVisible(true);
                        Mux.recCfg.ipDstPort.setVisible(true);
                        ReceiveCfg.fSrcPort.setVisible(true);
                        ReceiveCfg.ipSrcPort.setVisible(true);
                        Mux.recCfg.reconnectButton.setVisible(true);
                        Mux.recCfg.socketStatus.setVisible(true);
                        // Reconnects only when there is no socket, the last status was bad, or the
                        // host or destination port differs from the current connection; an
                        // identical working connection is kept.
                        if (SocketIF.muxSocket == null ||SocketIF.socketStatus.equals("Status <Bad>") ||
                               !ReceiveCfg.fAddress.getText().equals(SocketIF.hostName) ||
                               ((Number)ReceiveCfg.fDstPort.getValue()).intValue()!=SocketIF.socketDstPort){
                            Mux.recCfg.reconnect.actionPerformed(new ActionEvent(this,
                                  ActionEvent.ACTION_PERFORMED, "OK"));
                        }
                    }
                    // Hidden before route building begins; createAndShowGUI makes a fresh frame
                    // the next time the list is opened.
                    frame.setVisible(false);
                    postAction = new ReceiveCfg_receiveButton_actionAdapter(Mux.recCfg);
                     // A route name containing a path separator is used as a path; a bare name
                     // such as x is resolved to Mux.dirForRouFiles followed by x. Only an existing
                     // regular file starts route building, with postAction passed along; in every
                     // other case postAction runs at once.
                     if(Mux.recCfg.rouFileName.length()>0){
                        File fl=null;
                        if(Mux.recCfg.rouFileName.lastIndexOf(File.separatorChar)!=-1)
                            fl = new File(Mux.recCfg.rouFileName);
                        else fl=new File(Mux.dirForRouFiles +
                                         File.separatorChar+Mux.recCfg.rouFileName);
                        if(fl.exists()&&fl.isFile()){
                            ProgressBar.go(new MakeRoute(fl), postAction);
                            return;
                        }
                      }
                        postAction.actionPerformed(new ActionEvent(this,
                                   ActionEvent.ACTION_PERFORMED, "OK"));
            }
        /**
         * Replaces the selected entry with a new StationInfo taken from the form, updates the
         * row's displayed name, and saves. With no selection it returns before changing anything.
         */
        class UpdateButtonListener implements ActionListener{
            private StationList sl;
            public UpdateButtonListener(StationList _sl){
                sl=_sl;
            }
            public void actionPerformed(ActionEvent e){
                int index = list.getSelectedIndex();
                if (index == -1) return;
                stationArrayList.remove(index);
                StationInfo station = new StationInfo();
                station.getFromBlank(sl);
                stationArrayList.add(index,station);
                listModel.set(index,station.getUserName());
                saveList();
                validate();
                repaint();
            }
        }
        /**
         * Sorts the StationInfo objects with AlphabeticComparator, then refills both lists from
         * the same sorted array so their indexes stay aligned, and saves the new order.
         */
        class SortButtonListener implements ActionListener{
            public void actionPerformed(ActionEvent e){
                 Object[] ar = stationArrayList.toArray();
                 Arrays.sort(ar,new AlphabeticComparator());
                 stationArrayList.clear();
                 listModel.clear();
                 for(int j=0;j<ar.length;j++){
                    stationArrayList.add(ar[j]);
                    StationInfo station = (StationInfo) stationArrayList.get(
                            stationArrayList.size() - 1);
                    listModel.addElement(station.getUserName());
                 }
                 saveList();
           }
        }
        class GetButtonListener implements ActionListener{
            public void actionPerformed(ActionEvent e){
                getFromList();
            }
        }
        class DeleteButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // The same index is removed from the list model and from stationArrayList to keep
                // them aligned.
                int index = list.getSelectedIndex();
                listModel.remove(index);
                stationArrayList.remove(index);
                int size = listModel.getSize();

                if (size == 0) { //Nobody's left, disable deleting.
                    deleteButton.setEnabled(false);

                } else { //Select an index.
                    // When the last row was removed, the selection moves up one: deleting index 2
                    // of three rows leaves two rows and selects index 1.
                    if (index == listModel.getSize()) { //removed item in last position
                        index--;
                    }

                    list.setSelectedIndex(index);
                    list.ensureIndexIsVisible(index);
                }
                saveList();
                validate();
                repaint();
            }
        }

        //This listener is shared by the text field and the add button.
        class AddButtonListener implements ActionListener, DocumentListener {
            private boolean alreadyEnabled = false;
            private JButton button;
            private StationList sl;

            public AddButtonListener(JButton button, StationList _sl) {
                this.button = button;
                sl=_sl;
            }

            //Required by ActionListener.
            public void actionPerformed(ActionEvent e) {

                String name = nameTextField.getText();

                //User didn't type in a unique name...
                if (name.equals("") || alreadyInList(name)) {
                    Toolkit.getDefaultToolkit().beep();
                    nameTextField.requestFocusInWindow();
                    nameTextField.selectAll();
                    return;
                }

                // The new entry goes just after the selected row, or at the top when nothing is
                // selected: with row 2 selected it is inserted at 3.
                int index = list.getSelectedIndex(); //get selected index
                if (index == -1) { //no selection
                    index = 0;
                } else {           //the item after the selected one
                    index++;
                }

                listModel.add(index, nameTextField.getText());

                // The StationInfo is built from the current form and inserted at the same index as
                // its name, keeping both lists aligned.
                StationInfo station = new StationInfo();
                station.getFromBlank(sl);
                stationArrayList.add(index, station);

                //Reset the text field.
                nameTextField.requestFocusInWindow();
                // Clearing the field fires removeUpdate, which disables the add button until a new
                // name is typed.
                nameTextField.setText("");

                //Select that index and make it visible.
                list.setSelectedIndex(index);
                list.ensureIndexIsVisible(index);
                saveList();
                validate();
                repaint();
            }

            //This method tests for string equality.
            protected boolean alreadyInList(String name) {
                // Compares with String equality against the displayed names, so the check is
                // case-sensitive: "COM1" and "com1" count as different.
                return listModel.contains(name);
            }

            //Required by DocumentListener.
            public void insertUpdate(DocumentEvent e) {
                enableButton();
            }

            //Required by DocumentListener.
            public void removeUpdate(DocumentEvent e) {
                handleEmptyTextField(e);
            }

            //Required by DocumentListener.
            public void changedUpdate(DocumentEvent e) {
                // Attribute changes leave the length unchanged; the button is enabled unless the
                // field is empty.
                if (!handleEmptyTextField(e)) {
                    enableButton();
                }
            }

            private void enableButton() {
                if (!alreadyEnabled) {
                    button.setEnabled(true);
                }
            }

            private boolean handleEmptyTextField(DocumentEvent e) {
                // An empty document disables the button; the true result tells changedUpdate not
                // to re-enable it.
                if (e.getDocument().getLength() <= 0) {
                    button.setEnabled(false);
                    alreadyEnabled = false;
                    return true;
                }
                return false;
            }
        }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events fired while a selection is still being dragged are skipped; only the
        // final selection updates the form.
        if (e.getValueIsAdjusting() == false) {

            if (list.getSelectedIndex() == -1) {
            //No selection, disable delete button.
                deleteButton.setEnabled(false);

            } else {
            //Selection, enable the delete button.
                deleteButton.setEnabled(true);
                // Copies the selected entry into the form widgets, so the form always shows the
                // row that is highlighted.
                StationInfo station=(StationInfo)stationArrayList.get(list.getSelectedIndex());
                station.fillBlank(this);
            }
        }
    }
/**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    public static void createAndShowGUI() {
        // Any earlier frame is emptied and disposed, and a new StationList is built, which reads
        // stations.ser again.
        if(frame!=null) {frame.removeAll();
                         frame.dispose();}
           frame=null;
        //Create and set up the window.
        frame = new JInternalFrame("Stations List");
        //Create and set up the content pane.
        JComponent newContentPane = new StationList();
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);
        frame.setFrameIcon(null);
        frame.setClosable(true);
        //Display the window.
        frame.pack();

        // The packed width is subtracted from the desktop width, so a 400-pixel frame on a
        // 1200-pixel desktop is placed at x 800, one pixel from the top.
        stationFrameX=Mux.desktopFrameSize.width-frame.getSize().width;
        stationFrameY=1;
        frame.setLocation(stationFrameX, stationFrameY);
        Mux.desktopPane.add(frame);
        frame.setVisible(true);
    }
    /**
     * Lets the user pick a route file and writes its canonical path into the route field given to
     * the constructor.
     */
    class Route_getCfgButton_actionAdapter  implements ActionListener {
        JTextField cfgText;
        File ugdFile;

        Route_getCfgButton_actionAdapter(JTextField cfgText) {
            this.cfgText = cfgText;
        }

        public void actionPerformed(ActionEvent e) {
            //Create a file chooser
            final JFileChooser fc = new JFileChooser();
            // The chooser opens in curDir and shows only files accepted by RouteFilter, because
            // the all-files filter is turned off.
            fc.setCurrentDirectory(new File(curDir));
            fc.addChoosableFileFilter(new RouteFilter());
            fc.setAcceptAllFileFilterUsed(false);
            int returnVal = fc.showDialog(StationList.this,
                                          "Get");
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                ugdFile = fc.getSelectedFile();
                try {

                // If the canonical path cannot be resolved, the IOException is swallowed and
                // neither the field nor curDir is changed.
                cfgText.setText(ugdFile.getCanonicalPath());
                curDir=ugdFile.getPath();
                }catch(IOException E){}
                }
            }
    }

    }
