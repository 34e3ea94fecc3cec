package common;

import java.io.Serializable;

// One entry of the Stations List, kept in stations.ser.
public class StationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	String userName = "";
	int localIF = 0;			// 0 : RS232; 1 : LAN
	String param1 = "";			// COM port or IP address
	int param2 = 0;				// baud rate or destination port
	int stationNum = 0;
	int txrxHDLC = 1;
	String rouFile = "";

	public String getUserName() {
		return userName;
	}

	// takes the values shown in the Stations List
	public void getFromBlank(StationList sl) {
		userName = sl.nameTextField.getText();
		localIF = sl.localIFComboBox1.getSelectedIndex();
		param1 = sl.param1TextField.getText();
		param2 = ((Number) sl.param2Field.getValue()).intValue();
		stationNum = ((Number) sl.fStationNum.getValue()).intValue();
		txrxHDLC = ((Number) sl.ftxrxHDLC.getValue()).intValue();
		rouFile = sl.rouFileTextField.getText();
	}

	// shows the values in the Stations List
	public void fillBlank(StationList sl) {
		sl.nameTextField.setText(userName);
		sl.localIFComboBox1.setSelectedIndex(localIF);
		sl.param1TextField.setText(param1);
		sl.param2Field.setValue(Integer.valueOf(param2));
		sl.fStationNum.setValue(Integer.valueOf(stationNum));
		sl.ftxrxHDLC.setValue(Integer.valueOf(txrxHDLC));
		sl.rouFileTextField.setText(rouFile);
	}
}
