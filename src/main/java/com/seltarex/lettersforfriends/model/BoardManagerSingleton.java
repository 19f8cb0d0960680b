/*
 * Tracks one round's word-finding state on a Board: each valid path and its word, the paths found
 * by the player and by the partner, the running score, and counts of still-unfound words of four,
 * five and six letters. The constructor derives each path's word from the board's letters. find,
 * restoreStateFromRoundResult and setPartnerResult change the found state and discard the cached
 * lists that getAllWords and getFoundWords rebuild. getInspiration picks an unfound path weighted
 * by word length. One shared instance is held statically; createSharedInstance replaces it and
 * clear drops it, so getSharedInstance returns null before creation or after clear.
 */
package com.seltarex.lettersforfriends.model;

import com.seltarex.lettersforfriends.api.entity.Board;
import com.seltarex.lettersforfriends.api.entity.RoundResult;
import com.seltarex.lettersforfriends.util.WeightedRandomSack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BoardManagerSingleton {
    private static BoardManagerSingleton instance;
    /**
     * Counts of distinct unfound words per length: buildAllWords fills them, find lowers them, and
     * getInspiration uses which ones are nonzero.
     */
    private short wordCountFourLetter;
    private short wordCountFiveLetter;
    private short wordCountSixLetter;
    private Board board;
    private List<WordResult> allWordsResult;
    private List<WordResult> foundWordsResult;

    /**
     * Every valid path mapped to the word it spells; several paths can spell the same word.
     */
    private Map<BoardPath, String> allWords;
    /**
     * Keyed by word, so finding the same word again by another path replaces the stored path.
     */
    private Map<String, BoardPath> foundPaths;
    private Map<String, BoardPath> partnerFoundPaths;
    private int totalScore;
    private WordScore lastFoundScore;

    /**
     * Paths handed out by getInspiration, in the order they were given.
     */
    private List<BoardPath> usedInspirations;

    /**
     * Replaces any previous instance, so all state of the earlier round is dropped.
     */
    public static BoardManagerSingleton createSharedInstance(Board board) {
        instance = new BoardManagerSingleton(board);
        return instance;
    }
    public static BoardManagerSingleton getSharedInstance() {
        return instance;
    }
    public static void clear() {
        instance = null;
    }

    private BoardManagerSingleton(Board board) {
        this.board = board;
        foundPaths = new HashMap<String, BoardPath>();
        partnerFoundPaths = new HashMap<String, BoardPath>();
        usedInspirations = new ArrayList<BoardPath>(10);
        buildAllWords();
    }

    /**
     * Every path gets an allWords entry, but each distinct word is counted only once, and only for
     * lengths 4 to 6; e.g. two paths spelling the same five-letter word add two map entries and
     * one to wordCountFiveLetter.
     */
    private void buildAllWords() {
        allWords = new HashMap<BoardPath, String>(board.getWordlist().size());
        Set<String> seenWords = new HashSet<String>(board.getWordlist().size());
        for (String path : board.getWordlist().keySet()) {
            BoardPath boardPath = BoardPath.fromString(path);
            String word = buildWordForPath(boardPath);
            if (!seenWords.contains(word)) {
                seenWords.add(word);
                switch (word.length()) {
                    case 4:
                            wordCountFourLetter++;
                            break;
                    case 5:
                            wordCountFiveLetter++;
                            break;
                    case 6:
                            wordCountSixLetter++;
                            break;
                    default:
                        break;
                }
            }
            allWords.put(boardPath, word);
        }
    }

    public boolean isAlreadyFound(String word) {
        return foundPaths.containsKey(word);
    }

    /**
     * Only the path is checked against allWords; the supplied word is used as given for the
     * foundPaths key and the length count. On success the cached lists are cleared and the path's
     * score is added to totalScore; otherwise it returns false and changes nothing.
     */
    public boolean find(BoardPath path, String word) {
        boolean found = false;
        if (allWords.containsKey(path)) {
            found = true;
            foundPaths.put(word, path);
            clearResultCaches();
            switch (word.length()) {
                case 4:
                        wordCountFourLetter--;
                        break;
                case 5:
                        wordCountFiveLetter--;
                        break;
                case 6:
                        wordCountSixLetter--;
                        break;
                default:
                    break;

            }
            lastFoundScore = board.getScoreByPath(path.getString());
            totalScore += lastFoundScore.getTotal();
        }
        return found;
    }

    /**
     * Needs at least one successful find first, because lastFoundScore stays null until then.
     */
    public int getLastScore() {
        return lastFoundScore.getTotal();
    }

    public int getTotalScore() {
        return totalScore;
    }

    /**
     * Builds and caches one entry per distinct word, using its best-scoring path and sorted by
     * compare score, highest first. find and setPartnerResult clear the cache.
     */
    public List<WordResult> getAllWords() {
        if (allWordsResult == null) {
            Map<String, WordResult> words = new HashMap<String, WordResult>(board.getWordlist().size());
            for (BoardPath path : allWords.keySet()) {
                String word = getWordByPath(path);
                WordScore score = board.getScoreByPath(path.getString());
                WordResult wordResult = new WordResult(word, path);
                wordResult.setBestScore(score);

                // Keeps the existing entry when it scores at least as much, so ties keep the first
                // path seen; e.g. totals 12 then 15 end with the 15-point path.
                if (words.containsKey(word) && words.get(word).getBestScore().getTotal() >= score.getTotal()) {
                    continue;
                }

                // A partner's path, then the player's own path, overrides the displayed path, so
                // the player's wins when both found the word; the best score stays that of the
                // iterated path.
                BoardPath partnerFoundPath = partnerFoundPaths.get(word);
                if (partnerFoundPath != null) {
                    WordScore foundScore = board.getScoreByPath(partnerFoundPath.getString());
                    wordResult.setPartnerTotalScore(foundScore.getTotal());
                    wordResult.setPath(partnerFoundPath);
                }

                BoardPath foundBoardPath = foundPaths.get(word);
                if (foundBoardPath != null) {
                    WordScore foundScore = board.getScoreByPath(foundBoardPath.getString());
                    wordResult.setFoundScore(foundScore);
                    wordResult.setPath(foundBoardPath);
                }
                words.put(word, wordResult);
            }
            List<WordResult> result = new ArrayList<WordResult>(words.size());
            result.addAll(words.values());
            Collections.sort(result, new TotalScoreComparator());
            allWordsResult = result;
        }
        return allWordsResult;
    }

    /**
     * Filters the cached getAllWords list, keeping its score order, to words found by either side;
     * the result is reused until the next find or setPartnerResult.
     */
    public List<WordResult> getFoundWords() {
        if (foundWordsResult == null) {
            List<WordResult> foundWords = new ArrayList<WordResult>(80);
            List<WordResult> all = getAllWords();
            for (WordResult result : all) {
                if (result.isFoundByMe() || result.isFoundByPartner()) {
                    foundWords.add(result);
                }
            }
            foundWordsResult = foundWords;
        }
        return foundWordsResult;
    }

    public String getWordByPath(BoardPath path) {
        return allWords.get(path);
    }

    /**
     * Each path element indexes into the board's letters; an index outside that string throws
     * StringIndexOutOfBoundsException.
     */
    private String buildWordForPath(BoardPath path) {
        StringBuilder builder = new StringBuilder();
        for (Byte index : path) {
            builder.append(board.getLetters().charAt(index));
        }
        return builder.toString();
    }

    public Board getBoard() {
        return board;
    }

    /**
     * Replays each of the player's saved paths through find, so the score and the length counts
     * are rebuilt as if the words had been found live, and then replaces the partner's paths.
     */
    public void restoreStateFromRoundResult(RoundResult myResult, RoundResult partnerResult) {
        for (String stringPath : myResult.getWords()) {
            BoardPath path = BoardPath.fromString(stringPath);
            find(path, getWordByPath(path));
        }
        setPartnerResult(partnerResult);
    }

    /**
     * Replaces rather than merges the partner's found words; a null result simply leaves them
     * empty.
     */
    public void setPartnerResult(RoundResult result) {
        clearResultCaches();

        partnerFoundPaths.clear();
        if (result != null) {
            for (String stringPath : result.getWords()) {
                BoardPath path = BoardPath.fromString(stringPath);
                String word = getWordByPath(path);
                partnerFoundPaths.put(word, path);
            }
        }
    }

    private void clearResultCaches() {
        allWordsResult = null;
        foundWordsResult = null;
    }

    public Collection<BoardPath> getFoundPaths() {
        return foundPaths.values();
    }

    public int getTotalCount() {
        return getAllWords().size();
    }

    public int getFoundCount() {
        return foundPaths.size();
    }

    public int getPartnerFoundCount() {
        return partnerFoundPaths.size();
    }

    /**
     * Only lengths that still have unfound words go into the sack, weighted 0.2, 0.6 and 0.2 for
     * four, five and six letters. Each returned path is appended to usedInspirations; null means
     * no unfound word of four or more letters remains.
     */
    public BoardPath getInspiration() {
        BoardPath path = null;
        WeightedRandomSack<Integer> sack = new WeightedRandomSack<Integer>(3);
        if (wordCountFourLetter > 0) {
            sack.put(0.2, 4);
        }
        if (wordCountFiveLetter > 0) {
            sack.put(0.6, 5);
        }
        if (wordCountSixLetter > 0) {
            sack.put(0.2, 6);
        }

        // look for an unfound word of the chosen length, falling back to any unfound word of at least four letters
        if (wordCountFiveLetter == 0 && wordCountFourLetter == 0 && wordCountSixLetter == 0) {
            path = findInspiration(0, false);
        } else {
            int desiredLength = sack.random();
            path = findInspiration(desiredLength, true);
            if (path == null) {
                path = findInspiration(0, false);
            }
        }
        if (path != null) {
            usedInspirations.add(path);
        }
        return path;
    }

    /**
     * Returns the first match in HashMap iteration order, so the pick within a length is not
     * random; the found check uses the word, so other paths of an already found word are skipped.
     */
    private BoardPath findInspiration(int desiredLength, boolean constrainToLength) {
        BoardPath result = null;

        for (BoardPath path : allWords.keySet()) {
            String word = allWords.get(path);
            boolean lengthIsFine = (constrainToLength && word.length() == desiredLength)
                    || (!constrainToLength && word.length() >= 4);

            if (lengthIsFine && !foundPaths.containsKey(word)) {
                result = path;
                break;
            }
        }
        return result;
    }

    public List<BoardPath> getUsedInspirations() {
        return usedInspirations;
    }

    /**
     * Orders by compare score, highest first, by subtracting the two ints.
     */
    private static final class TotalScoreComparator implements Comparator<WordResult> {
        @Override
        public int compare(WordResult lhs, WordResult rhs) {
            return rhs.getCompareScore() - lhs.getCompareScore();
        }
    }
}
