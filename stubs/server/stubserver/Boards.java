// Stand-in for the game's server: boards (word list, letters, bonus tiles, every word path with its scores).
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class Boards {
	/** Letter scores as the rules send them; umlauts are single tiles, a word's ß is written SS. */
	static final Map<Character, Integer> LETTER_SCORES = parse(
		"E1N1S1I1R1T1U1A1D1H2G2L2O2M3B3W3Z3C4F4K4P4\u00c46J6\u00dc6V6\u00d68X8Q10Y10");
	/** German letter frequencies in tenths of a percent. */
	private static final Map<Character, Integer> WEIGHTS = parse(
		"E174N98I76S73R70A65T62D51H48U44L34C31G30M25O25B19W19F17K12Z11P8V7\u00dc6\u00c45\u00d63J3Y1X1Q1");
	private static final Random RANDOM = new Random();
	private static String[] words;

	/** A board as the client's Board entity reads it; words maps each path to its word. */
	static final class Board {
		String letters;
		Map<Integer, Integer> boni = new TreeMap<>();
		Map<String, int[]> wordlist = new LinkedHashMap<>();
		transient Map<String, String> words = new HashMap<>();
	}

	private Boards() {
	}

	private static Map<Character, Integer> parse(String table) {
		Map<Character, Integer> result = new LinkedHashMap<>();
		Matcher m = Pattern.compile("(\\D)(\\d+)").matcher(table);
		while (m.find()) {
			result.put(m.group(1).charAt(0), Integer.valueOf(m.group(2)));
		}
		return result;
	}

	/** The sorted word list of /usr/share/dict/ngerman in upper case without abbreviations, read once. */
	private static synchronized String[] words() {
		if (words == null) {
			try (Stream<String> lines = Files.lines(Paths.get("/usr/share/dict/ngerman"))) {
				words = lines.filter(w -> !w.matches(".+\\p{Lu}.*")).map(w -> w.toUpperCase(Locale.GERMAN))
					.filter(w -> w.matches("[A-Z\u00c4\u00d6\u00dc]{3,16}")).distinct().sorted()
					.toArray(String[]::new);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return words;
	}

	static Board create() {
		Board board = new Board();
		int total = WEIGHTS.values().stream().mapToInt(Integer::intValue).sum();
		StringBuilder letters = new StringBuilder();
		while (letters.length() < 16) {
			int r = RANDOM.nextInt(total);
			for (Map.Entry<Character, Integer> e : WEIGHTS.entrySet()) {
				if ((r -= e.getValue()) < 0) {
					letters.append(e.getKey());
					break;
				}
			}
		}
		board.letters = letters.toString();
		while (board.boni.size() < 3) {
			board.boni.put(RANDOM.nextInt(16), 1 + RANDOM.nextInt(4));
		}
		for (int tile = 0; tile < 16; tile++) {
			search(board, new int[16], 0, tile, "", 0);
		}
		// a board that holds no word can't be played: draw another
		return board.wordlist.isEmpty() ? create() : board;
	}

	/** Extends the path by the tile and goes on to each unused neighbour while a word starts so. */
	private static void search(Board board, int[] path, int length, int tile, String prefix, int used) {
		String word = prefix + board.letters.charAt(tile);
		path[length++] = tile;
		used |= 1 << tile;
		String[] all = words();
		int i = Arrays.binarySearch(all, word);
		if (i >= 0) {
			add(board, path, length, word);
		}
		int next = i >= 0 ? i + 1 : -i - 1;
		if (next < all.length && all[next].startsWith(word)) {
			for (int n = 0; n < 16; n++) {
				if ((used & 1 << n) == 0 && Math.abs(n / 4 - tile / 4) <= 1 && Math.abs(n % 4 - tile % 4) <= 1) {
					search(board, path, length, n, word, used);
				}
			}
		}
	}

	/** Scores: letters, length (5 per letter beyond four), bonus (what the bonus tiles add). */
	private static void add(Board board, int[] path, int length, String word) {
		StringBuilder key = new StringBuilder();
		int letters = 0, extra = 0, factor = 1;
		for (int k = 0; k < length; k++) {
			key.append(k > 0 ? "," : "").append(path[k]);
			int score = LETTER_SCORES.getOrDefault(word.charAt(k), 1);
			letters += score;
			int bonus = board.boni.getOrDefault(path[k], 0);
			extra += bonus == 1 ? score : bonus == 3 ? 2 * score : 0;
			factor *= bonus == 2 ? 2 : bonus == 4 ? 3 : 1;
		}
		board.wordlist.put(key.toString(),
			new int[] {letters, Math.max(0, length - 4) * 5, (letters + extra) * factor - letters});
		board.words.put(key.toString(), word);
	}

	static int score(Board board, String path) {
		int[] s = board.wordlist.get(path);
		return s[0] + s[1] + s[2];
	}
}
