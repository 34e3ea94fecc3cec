/*
 * Runs a board console session off the event thread. It connects to the local station or the
 * called remote one, checks that the device's configuration id matches the uploaded one, then
 * waits for BoardControl to flag a finished command. Each command goes to the board's slot one
 * character per frame; the board is then polled, and each reply character is published to the text
 * area through process. stop sets ExceptionMessage.canceled, which every retry loop checks.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.SwingWorker;

public class BoardTask extends SwingWorker<Boolean, String> {
	final static int STAY_DONE = 10;
	ActionListener postAction = null;
	static boolean resetAlarm = false;

	int selfStationNumber;
	LocalSession lcl;
	short[] ans;
	int tries;

	static boolean alldone = false;
	static boolean inBoardCom = true;

	Calendar cal = new GregorianCalendar();

	// =======================================================
	public BoardTask() {
		super();

		ExceptionMessage.endlessDone = false;
		ExceptionMessage.canceled = false;

		// When the worker reaches DONE, the action passed to stop, if there is one, is run.
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if ("state".equals(event.getPropertyName())) {
					switch ((SwingWorker.StateValue) event.getNewValue()) {
					case DONE:
						if (postAction != null) {
							postAction.actionPerformed(new ActionEvent(this,
									ActionEvent.ACTION_PERFORMED, "board"));
						}
					}
				}
			}
		});
		}

	// ===========================================================
	public void stop(ActionListener _postAction) {
		// canceled and inBoardCom end the loops in doInBackground, and cancel(true) also
		// interrupts its sleep.
		postAction = _postAction;
		ExceptionMessage.endlessDone = false;
		ExceptionMessage.canceled = true;
		alldone = true;
		inBoardCom = false;
		cancel(true);
	}


	@Override
	protected Boolean doInBackground() throws Exception {

		cal.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));

		inBoardCom = true;

		lcl = new LocalSession();
		CommonDeviceCommands cmd = new CommonDeviceCommands(lcl);

		// Up to 20 attempts: success sets tries to 0 to leave the loop, and the 20th failure
		// returns false.
		tries = 20;
		// connection
		do {
			if (ExceptionMessage.canceled)
				return false;
			if (Mux.calledStationNum == 0) {
				try {
					selfStationNumber = cmd.startLocalCommandSequence(true);
					ExceptionMessage.clearmsg();
					tries = 0;
				} catch (CommunicationError ex) {
					ExceptionMessage.msg(ex.toString());
					if (--tries == 0)
						return false;
				}
			} else {
				try {
					selfStationNumber = cmd.startRemoteCommandSequence(
							Mux.calledStationNum, Mux.txrxHDLC - 1, true);
					ExceptionMessage.clearmsg();
					tries = 0;
				} catch (CommunicationError ex) {
					ExceptionMessage.msg(ex.toString());
					if (--tries == 0)
						return false;
				}
			}
		} while (tries != 0);
		// check config id
		tries = 20;
		do {
			if (ExceptionMessage.canceled)
				return false;
			try {
				ans = lcl.downloadCheck();

				// The low byte is ans[4] XORed with Mux.xorId, and ans[5] is the high byte; for
				// example, low 3 and ans[5] 1 give 259.
				Download.muxId = (ans[4] ^ Mux.xorId) + 256 * ans[5];

				ExceptionMessage.clearmsg();
				tries = 0;
				if ((Download.muxId != Upload.muxId) & (Mux.ignorePass == false)) {
					ExceptionMessage.endlessDone = true;
					// An id that differs only by its low byte XOR 0xFF is reported as a
					// MAIN/BACKUP switch; any other mismatch asks for the configuration to be
					// received.
					if ((Download.muxId ^ 0xFF) != Upload.muxId)
						ExceptionMessage
								.msg("Receive configuration at first!");
					else if (Mux.backupCfg)
						ExceptionMessage
								.msg("Configuration was changed to MAIN. Upload MAIN configuration at first!");
					else
						ExceptionMessage
								.msg("Configuration was changed to BACKUP. Upload BACKUP configuration at first!");
					return false;
				}

			} catch (CommunicationError ex) {
				ExceptionMessage.msg(ex.toString());
				if (--tries == 0)
					return false;
			}
		} while (tries != 0);

		ExceptionMessage.taskOutput.replaceRange("", 0,
				ExceptionMessage.taskOutput.getDocument().getLength());
		BoardControl.textArea.requestFocus();
		// Polls every 100 ms for a command finished in BoardControl, until stop clears inBoardCom.
		while (inBoardCom) {
			Thread.sleep(100);
			if (BoardControl.commandReceived) {
				Mux.rb.delay(100);
				publish("");
				// Swaps the trailing newline for a carriage return: "AB\n" becomes "AB\r" and is
				// sent as three 0x54 frames carrying 'A', 'B' and '\r'.
				String cmdstr = BoardControl.command.substring(0, BoardControl.command.length()-1) + "\r";
				alldone = false;
				int key = 0;
				Mux.rb.delay(200);
				while (cmdstr.length() != 0) {
					key = cmdstr.charAt(0);
					cmdstr = cmdstr.substring(1);
					if (!executeCommand(new short[] { (short) BoardControl.slot, 10, 0x54,
							(short) key}))
						return false;
					Mux.rb.delay(20);
				}
				Mux.rb.delay(200);
				do {
					// Polls with 0x58 frames: byte 9 of the answer is 0xFF when output is
					// finished, 0 when nothing is ready, and otherwise the next character.
					if (!executeCommand(new short[] { (short) BoardControl.slot, 10, 0x58, 0}))
						return false;
					if((ans[9] & 0xFF) == 0xFF)
						alldone = true;
					else if (ans[9] != 0)
						publish("" + (char)ans[9]);
				} while (!alldone);
				
				finalAction();

			}
		}

		return true;
	}

	// ============================================================================
	boolean executeCommand(short[] cmd) {
		// On success the answer is left in ans, which the polling loop reads.
		tries = STAY_DONE;
		do {
			if (ExceptionMessage.canceled)
				return false;
			try {
				ans = lcl.higherLayer((short) 0x08, cmd);
				ExceptionMessage.clearmsg();
				tries = 0;

			} catch (CommunicationError ex2) {
				ExceptionMessage.msg(ex2.toString());
				if (--tries == 0)
					return false;
			}
		} while (tries != 0);
		return true;
	}
	
	// ============================================================================
	void finalAction(){
		// Pads the same way as the BoardControl constructor: with 5 lines it adds 15 newlines, and
		// with 20 or more r stays 20.
		int r = BoardControl.textAreaRows;
		if (r > BoardControl.textArea.getLineCount())
			r -= BoardControl.textArea.getLineCount();
		for (int i = 0; i < r; i++) {
			publish("\n");
		}
		publish("Command >");
		// "toEnd" and the empty string are markers: process moves the caret to the end or clears
		// the area instead of appending them.
		publish("toEnd");
		// Clearing these lets the key handler collect the next command.
		BoardControl.command = "";
		BoardControl.commandReceived= false;	
	}
	
	// ===========================================================================================	
	protected void process(List<String> chunks) {

		for (String st : chunks) {
			if (st.length()<1)				
					{
					BoardControl.textArea.replaceRange("", 0,
							BoardControl.textArea.getDocument().getLength());
					}
			else if(st.equals("toEnd")){
				BoardControl.textArea.setCaretPosition(BoardControl.textArea.getDocument().getLength());
			}
			else
				BoardControl.textArea.append(st);
		}
	}


}
