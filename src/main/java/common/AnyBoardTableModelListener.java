package common;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

// A change in a board table means the descriptions must be tracked to the cross table again.
public class AnyBoardTableModelListener implements TableModelListener {

	public void tableChanged(TableModelEvent e) {
		if (e.getType() == TableModelEvent.UPDATE) {
			AnyBoard.needTrack = true;
		}
	}
}
