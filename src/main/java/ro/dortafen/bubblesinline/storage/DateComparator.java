/*
 * Orders GameState objects by comparing their getDefaultName strings; any pair involving a
 * non-GameState compares as equal.
 */
package ro.dortafen.bubblesinline.storage;

import java.util.Comparator;

import ro.dortafen.bubblesinline.GameState;

public class DateComparator implements Comparator {

	public int compare(Object arg0, Object arg1) {
		if (!(arg0 instanceof GameState) || !(arg1 instanceof GameState)) {
			return 0;
		}
		return ((GameState) arg0).getDefaultName().compareTo(
				((GameState) arg1).getDefaultName());
	}

}
