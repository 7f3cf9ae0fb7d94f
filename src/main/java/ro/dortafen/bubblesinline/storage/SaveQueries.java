package ro.dortafen.bubblesinline.storage;

import java.util.ArrayList;

import ro.dortafen.bubblesinline.BubblesInLineActivity;
import ro.dortafen.bubblesinline.GameState;

/*
 * Query facility for saved games (list, find best, etc).
 */
public class SaveQueries {

	public static ArrayList<GameState> listAll(BubblesInLineActivity activity) {
		return SaveStore.loadAll(activity);
	}

	public static ArrayList<GameState> listByLevel(BubblesInLineActivity activity, int level) {
		ArrayList<GameState> result = new ArrayList<GameState>();
		ArrayList<GameState> all = listAll(activity);
		for(GameState item : all) {
			// The level is matched against the number of colors.
			if (item.getColors() == level) {
				result.add(item);
			}
		}
		return result;
	}

	public static GameState findBest(BubblesInLineActivity activity, int level) {
		// Returns this new board-sized state unless a saved game has a higher score.
		GameState result = new GameState(activity.getBoardSize());
		ArrayList<GameState> byLevel = listByLevel(activity, level);
		for (GameState item : byLevel) {
			// Strict comparison keeps the first of several games with equal scores.
			if(result.getScore() < item.getScore()){
				result = item;
			}
		}
		return result;
	}

}
