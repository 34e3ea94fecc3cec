package common;

import java.util.Comparator;

// Sorts the Stations List by station name.
public class AlphabeticComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return ((StationInfo) o1).getUserName().compareToIgnoreCase(((StationInfo) o2).getUserName());
	}
}
