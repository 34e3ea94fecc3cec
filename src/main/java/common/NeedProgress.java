/*
 * Base for background tasks shown with ProgressBar; subclasses give the bar length and title. The
 * constructor resets the shared cancel flags and forwards progress changes to
 * ProgressBar.incCurrent. When the task finishes, endlessDone leaves the dialog open with a Close
 * button; otherwise ProgressBar.finalAction runs.
 */
package common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.SwingWorker;

public abstract class NeedProgress extends SwingWorker<Boolean,String>{

 public abstract int progressLenght(); 
 public abstract String titleName();
 
 NeedProgress(){
   ExceptionMessage.endlessDone=false;
   ExceptionMessage.canceled=false;
   addPropertyChangeListener(new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent event) {
     switch (event.getPropertyName()) {
      case "state":
          switch ((StateValue) event.getNewValue()) {
            case DONE:
             if(ExceptionMessage.endlessDone){
              ProgressBar.cancelButton.setText("Close");
             }else{
              ProgressBar.finalAction();
             }
            break;
          }
        break;
      case "progress":
          ProgressBar.incCurrent((int)event.getNewValue());
        break;
      }
    }
  });
 }

 /**
  * An empty chunk clears the message line; any other text replaces it.
  */
 @Override
 protected void process(List<String> chunks) {
  for (String st : chunks) {
   if(st.length()<1)
    ExceptionMessage.clearmsg();
   else ExceptionMessage.msg(st);
  }
 }

}
