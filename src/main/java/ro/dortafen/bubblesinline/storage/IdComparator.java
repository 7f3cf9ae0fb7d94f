package ro.dortafen.bubblesinline.storage;

import java.util.Comparator;

import ro.dortafen.bubblesinline.GameState;

/**
 * Orders GameState objects by comparing their getName strings; any pair involving a non-GameState
 * compares as equal.
 */
public class IdComparator implements Comparator {

	public int compare(Object arg0, Object arg1) {
		if (!(arg0 instanceof GameState) || !(arg1 instanceof GameState)) {
			return 0;
		}
		return ((GameState) arg0).getName().compareTo(
				((GameState) arg1).getName());
	}

}
