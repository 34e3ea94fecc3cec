/*
 * Collects progress and error messages in one shared, read-only text area; the constructor must
 * run before msg or clearmsg, which use the static area.
 */
package common;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextArea;

/*
* Shared text area collecting exception and progress messages
*/

public class ExceptionMessage {
  public static JTextArea taskOutput;
  public static boolean canceled = false;
  public static boolean endlessDone = false;
  public static boolean clear = false;
  public ExceptionMessage() {
    taskOutput = new JTextArea(5, 40);
    taskOutput.setFont(new Font(null, Font.PLAIN, 12));
    taskOutput.setMargin(new Insets(5, 5, 5, 5));
    taskOutput.setEditable(false);
    taskOutput.setCursor(null);
  }
  
  public static void msg(String s) {
    if (s != null) {
      // Marks that text was added, so clearmsg empties the area only after a message arrived; null
      // messages are ignored.
      clear = true;
      taskOutput.append(s+"\n");
      taskOutput.setCaretPosition(taskOutput.getDocument().getLength());
    }
  }

  public static void clearmsg() {
    if (clear) {
      taskOutput.replaceRange("", 0, taskOutput.getDocument().getLength());
      clear = false;
    }
  }

}
