/*
 * Persists GameState objects as GZIP-compressed Java-serialized files in the activity's files
 * directory and reads them back. loadAll scans for files with the "rply5" extension and
 * deserializes each one through loadFile, which returns null on any failure and resets the busy
 * value on success. The autosave ".lastSave" is written by saveInBackground on a low-priority
 * thread, and a request is skipped while the volatile saving flag is set. saveToFile also names
 * the state after its file before writing it.
 */
package ro.dortafen.bubblesinline.storage;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import ro.dortafen.bubblesinline.BubblesInLineActivity;
import ro.dortafen.bubblesinline.GameState;

public class SaveStore {

	private static volatile boolean saving = false;

	// Find all game save files
	public static ArrayList<GameState> loadAll(
			final BubblesInLineActivity activity) {
		ArrayList<GameState> results = new ArrayList<GameState>();
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				// Accepts only names whose last dot is neither the first nor the last character,
				// with exactly "rply5" after it: "game.rply5" passes, while ".rply5" and "game."
				// do not.
				if ((file.getName().lastIndexOf('.') > 0)
						&& (file.getName().lastIndexOf('.') < (file.getName()
								.length() - 1))) {
					if (file
							.getName()
							.substring(file.getName().lastIndexOf('.') + 1)
							.equals("rply5")) {
						return true;
					}
				}
				return false;
			}
		};

		File path = activity.getFilesDir();
		File files[] = path.listFiles(fileFilter);
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.canRead()) {
				if (!file.getName().equals(".lastSave")) {
					GameState loadedGame = loadFile(file.getAbsolutePath());
					// Corrupt or unreadable files come back as null and are skipped, so one bad
					// file does not stop the scan.
					if (loadedGame != null) {
						results.add(loadedGame);
					}
				}
			}
		}
		return results;
	}

	// Load the last play state
	public static GameState loadLast(final BubblesInLineActivity activity) {
		return loadFile(activity.getFilesDir().getAbsolutePath()
				+ File.separator + ".lastSave");
	}

	// Load any saved game state
	public static GameState loadFile(String filePath) {
		File file = new File(filePath);

		// Missing paths, directories and unreadable files return null before any stream is opened.
		if (!file.exists()
				|| !file.isFile() || !file.canRead()) {
			return null;
		}

		GameState result = null;
		boolean error = false;
		try (FileInputStream fileIn = new FileInputStream(filePath)) {
			GZIPInputStream gzipIn = new GZIPInputStream(fileIn);
			ObjectInputStream in = new ObjectInputStream(gzipIn);
			result = (GameState) in.readObject();

			in.close();
			gzipIn.close();
			fileIn.close();
		} catch (Exception i) {
			error = true;
		}

		if (error) {
			return null;
		} else {
			// A loaded game is never busy.
			result.setBusy(0);
			return result;
		}
	}

	/**
	 * This is the same ".lastSave" path that loadLast reads and saveInBackground writes.
	 */
	public static File lastSaveFile(final BubblesInLineActivity activity) {
		return new File(activity.getFilesDir() + File.separator + ".lastSave");
	}

	// Delete the last game play file
	public static void deleteLast(final BubblesInLineActivity activity) {
		File lastSave = lastSaveFile(activity);
		if (lastSave.exists()) {
			lastSave.delete();
		}
	}

	// Save the current game state in a separated thread
	public static void saveInBackground(final GameState gameState,
			final BubblesInLineActivity activity) {
		if (!saving) {
			// Set before the thread starts, so a second request cannot start a second writer.
			saving = true;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					saveToFile(gameState, activity.getFilesDir()
							.getAbsolutePath()
							+ File.separator + ".lastSave");
					// The flag is cleared after the write whether or not it succeeded, because
					// saveToFile catches its own exceptions and returns false.
					saving = false;
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	// Save to custom file name
	public static boolean saveToFile(GameState gameState, String fileName) {
		boolean result = false;
		File file = new File(fileName);
		String defaultName = file.getName();
		// The name is the file name up to its last dot when the first dot comes after index 0. For
		// example, "level3.rply5" gives "level3" and "a.b.rply5" gives "a.b", while ".lastSave"
		// keeps its full name.
		gameState.setName(file.getName().indexOf(".") > 0 ? file.getName()
				.substring(0, file.getName().lastIndexOf(".")) : defaultName);
		// The name is set before writing, so it is stored in the saved object, and the caller's
		// state keeps the new name even if the write fails.
		try (FileOutputStream fileOut = new FileOutputStream(fileName)) {
			GZIPOutputStream gzipOut = new GZIPOutputStream(fileOut);
			ObjectOutputStream out = new ObjectOutputStream(gzipOut);
			out.writeObject(gameState);
			out.close();
			gzipOut.close();
			fileOut.close();
			// The result becomes true only after every stream has closed without throwing.
			result = true;
		} catch (Exception i) {
			result = false;
		}
		return result;
	}

}
