package common;

import java.util.Comparator;

// Sorts the board menus by board name.
public class AlphabeticComparator1 implements Comparator {

	public int compare(Object o1, Object o2) {
		return o1.toString().compareToIgnoreCase(o2.toString());
	}
}
