/*
 * Runs one NeedProgress task behind a modal dialog that holds a cancel button, a progress bar and
 * a scrolling text log. go() builds the dialog, starts the task and then blocks in setVisible
 * until the dialog is disposed. finalAction() disposes the dialog and passes the final status to
 * the optional post action. All state is static, and each go() call replaces it.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class ProgressBar {
	
	public static JDialog frame ;
	private static JProgressBar progressBar;
	public static JButton cancelButton;

	static String newline = "\n";
	static int current = 0;
	static JPanel prPanel;
	static ActionListener postAction;
	static String status;
	static NeedProgress needProgressG;
	static long lastTime=0;
	
	public static void go (final NeedProgress needProgress, ActionListener _postAction) {

		needProgressG = needProgress;
		ExceptionMessage.clear = false;
		status = "OK";
		postAction = _postAction;
		Mux.components.clear();
		
		progressBar = new JProgressBar(0, 100000);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);

        JPanel panel = new JPanel();
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent e) {
                	 ExceptionMessage.endlessDone = false;
                	 ExceptionMessage.canceled = true;
                	 // The status becomes the button's current text, which the post action later
                	 // receives; only the text "Close" makes this handler end the dialog.
                	 status = cancelButton.getText();
                     needProgress.cancel(true);
                     if (status.equals("Close")) finalAction();
                 }
        });
        panel.add(cancelButton); panel.add(progressBar);
        prPanel = new JPanel();
        prPanel.setLayout(new BorderLayout());
        prPanel.add(panel, BorderLayout.PAGE_START);
        prPanel.add(new JScrollPane(ExceptionMessage.taskOutput), BorderLayout.CENTER);
        prPanel.setBorder(BorderFactory.
                createEmptyBorder(20, 20, 20, 20));
        JFrame.setDefaultLookAndFeelDecorated(true);
        prPanel.setOpaque(true);

		// The task supplies the bar's real range in place of the initial 100000; for example, a
		// length of 1 means one step fills the bar.
		int lenght = needProgress.progressLenght();
		current =1;
        lastTime =0L;
        progressBar.setMaximum(lenght);
		cancelButton.setText( "Cancel");
		ExceptionMessage.taskOutput.replaceRange("", 0, ExceptionMessage.taskOutput.getDocument().getLength());
          

         frame = new JDialog( Mux.desktopFrame, needProgress.titleName(),  true);

        //Add contents to the window.
        frame.setContentPane(prPanel);
         frame.pack();
        
        frame.setLocationRelativeTo(Mux.desktopFrame);

        // The task must start before setVisible(true), because showing the modal dialog blocks
        // this call until the dialog is disposed.
        needProgress.execute();
        
        frame.setVisible(true);
	}

	public static void incCurrent(int i) {
        progressBar.setValue(i);
	}
	
	public static void finalAction() {
		// If ExceptionMessage.endlessDone is set, the cancel button is re-enabled and the bar
		// emptied before the dialog closes.
		if (ExceptionMessage.endlessDone) {
			cancelButton.setEnabled(true);
			progressBar.setValue( progressBar.getMinimum() );
		}
		frame.dispose();
		// The event carries the status as its command string, which is "OK" unless the cancel
		// button changed it.
		if (postAction != null) postAction.actionPerformed(new ActionEvent(progressBar, ActionEvent.ACTION_PERFORMED, status));
	}
	
}
