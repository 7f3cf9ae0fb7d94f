package ro.dortafen.bubblesinline.storage;

import java.util.Comparator;

import ro.dortafen.bubblesinline.GameState;

public class ScoreComparator implements Comparator {

	public int compare(Object arg0, Object arg1) {
		// Any argument that is not a GameState makes the pair compare equal.
		if (!(arg0 instanceof GameState) || !(arg1 instanceof GameState)) {
			return 0;
		}
		// Ascending by score, so lower scores sort first.
		return ((GameState) arg0).getScore() - ((GameState) arg1).getScore();
	}

}
