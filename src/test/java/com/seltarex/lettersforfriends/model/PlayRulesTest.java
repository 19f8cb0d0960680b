/*
 * Checks BoardManagerSingleton and Game with no Android screens and no server, building boards,
 * round results and games from inline JSON with Gson. Each call to board() gives a manager with
 * nothing found. The tests then feed it finds and partner results and read back counts, scores,
 * order and hints. The game tests cover which round is playable and how a game ends.
 */
package com.seltarex.lettersforfriends.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.seltarex.lettersforfriends.api.entity.Board;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.RoundResult;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules a round rests on: words and scores on a board, the choice of a hint, the state of a game. */
public class PlayRulesTest {

    /**
     * The JSON strings below use unquoted names and single quotes, and this Gson parses them.
     */
    private static final Gson GSON = new Gson();

    /** HAUS on two paths (6 and 12 points), HAUSE, AUS, ABCDEF, ABCDEFG. */
    private static BoardManagerSingleton board() {
        // The letters at indices 0 to 15 are H A U S E H A U S A B C D E F G, so path 5,6,7,8
        // spells HAUS again. The totals asserted below match the sum of a path's three numbers: 6
        // for 0,1,2,3, and 12 for both 5,6,7,8 and HAUSE.
        return BoardManagerSingleton.createSharedInstance(GSON.fromJson("{letters:'HAUSEHAUSABCDEFG',boni:{7:2},"
                + "wordlist:{'0,1,2,3':[6,0,0],'5,6,7,8':[6,0,6],'0,1,2,3,4':[7,5,0],'1,2,3':[3,0,0],"
                + "'9,10,11,12,13,14':[9,10,0],'9,10,11,12,13,14,15':[11,15,0]}}", Board.class));
    }

    /**
     * Wraps quoted, comma-separated path strings as the words of a RoundResult; for example,
     * "'5,6,7,8'" gives {words:['5,6,7,8']}.
     */
    private static RoundResult result(String paths) {
        return GSON.fromJson("{words:[" + paths + "]}", RoundResult.class);
    }

    private static List<String> words(List<WordResult> results) {
        return results.stream().map(WordResult::getWord).toList();
    }

    @Test
    public void findAndScoreWords() {
        BoardManagerSingleton manager = board();
        // There are six paths but only five distinct words, because HAUS has two paths.
        assertEquals(5, manager.getTotalCount());
        // 0,1 spells HA, which has no entry in the word list, so find fails.
        assertFalse(manager.find(BoardPath.fromString("0,1"), "HA"));
        assertTrue(manager.find(BoardPath.fromArray(new Byte[] {0, 1, 2, 3}), "HAUS"));
        // The last score is that path's 6, not the 12 of HAUS on 5,6,7,8.
        assertEquals(6, manager.getLastScore());
        assertTrue(manager.isAlreadyFound("HAUS") && !manager.isAlreadyFound("HAUSE"));
        assertTrue(manager.find(BoardPath.fromString("0,1,2,3,4"), "HAUSE"));
        // The total adds up the found paths: HAUS 6 plus HAUSE 12.
        assertEquals(6 + 12, manager.getTotalScore());
        assertEquals(List.of("HAUSE", "HAUS"), words(manager.getFoundWords()));

        // The partner found HAUS on the 12-point path, plus AUS, which this player has not found.
        manager.setPartnerResult(result("'5,6,7,8','1,2,3'"));
        assertEquals(2, manager.getPartnerFoundCount());
        List<WordResult> all = manager.getAllWords();
        // Each of the five words appears once, including HAUS, which both players found.
        assertEquals(List.of("ABCDEFG", "ABCDEF", "HAUSE", "HAUS", "AUS"), words(all));
        // Index 3 is HAUS in the order asserted above.
        WordResult haus = all.get(3);
        // HAUS keeps three scores apart: its best path 12, this player's 6 and the partner's 12.
        assertEquals(12, haus.getBestScore().getTotal());
        assertEquals(6, haus.getFoundScore().getTotal());
        assertEquals(12, haus.getPartnerTotalScore());
        // The path kept for HAUS is this player's own, while AUS, found only by the partner, keeps
        // the partner's 1,2,3.
        assertEquals("0,1,2,3", haus.getPath().getString());
        assertEquals("1,2,3", all.get(4).getPath().getString());
        // After the partner result, AUS joins the found words.
        assertEquals(List.of("HAUSE", "HAUS", "AUS"), words(manager.getFoundWords()));

        BoardManagerSingleton restored = board();
        // Restoring from this player's saved result of HAUS on 5,6,7,8 marks HAUS found and counts
        // its 12 points without any call to find.
        restored.restoreStateFromRoundResult(result("'5,6,7,8'"), null);
        assertEquals(12, restored.getTotalScore());
        assertTrue(restored.isAlreadyFound("HAUS"));
    }

    /** Hints have 4 to 6 letters while such words are left, then any of 4 or more; found words are never hinted. */
    @Test
    public void inspirationChoice() {
        BoardManagerSingleton manager = board();
        Set<Integer> lengths = new HashSet<>();
        // AUS is never drawn with its 3 letters, nor ABCDEFG with 7 while shorter words remain.
        // After 100 random draws, HAUS, HAUSE and ABCDEF should each have come up, giving lengths
        // 4, 5 and 6.
        for (int i = 0; i < 100; i++) {
            // length() is the letter count of the hinted path.
            lengths.add(manager.getInspiration().length());
        }
        assertEquals(Set.of(4, 5, 6), lengths);
        manager.find(BoardPath.fromString("0,1,2,3"), "HAUS");
        manager.find(BoardPath.fromString("0,1,2,3,4"), "HAUSE");
        manager.find(BoardPath.fromString("9,10,11,12,13,14"), "ABCDEF");
        // Once every word of 4 to 6 letters is found, only ABCDEFG is left, so the hint is its
        // path.
        assertEquals("9,10,11,12,13,14,15", manager.getInspiration().getString());
        manager.find(BoardPath.fromString("9,10,11,12,13,14,15"), "ABCDEFG");
        // Every word of four or more letters is now found, and AUS is too short, so there is no
        // hint.
        assertNull(manager.getInspiration());
        // 101 is the 100 draws plus the one at the ABCDEFG hint, so repeats are all kept and the
        // null result is not recorded.
        assertEquals(101, manager.getUsedInspirations().size());
    }

    /**
     * Every game has my score 10 and the partner's 8. Text in more is spliced in after rounds and
     * starts with a comma, and a score there replaces the 10, as the tie case shows.
     */
    private static Game game(String rounds, String more) {
        return GSON.fromJson("{score:10,partner:{score:8},rounds:[" + rounds + "]" + more + "}", Game.class);
    }

    @Test
    public void roundAndGameState() {
        // both is a round played by both players and mine is one played only by this player; each
        // ends with a comma so they can be joined.
        String both = "{myResult:{words:[]},partnerResult:{words:[]}},", mine = "{myResult:{words:[]}},";
        // Three empty rounds mean nothing is played yet, so round 0 is playable.
        Game fresh = game("{},{},{}", "");
        assertEquals(0, fresh.getPlayableRoundIndex());
        assertTrue(fresh.isPlayable() && !fresh.isWaiting() && !fresh.isFinished());

        // Having played round 0 alone, the player waits: no round is playable (-1), the played
        // index is 0 and the partner has played none (-1).
        Game waiting = game(mine + "{},{}", "");
        assertEquals(-1, waiting.getPlayableRoundIndex());
        assertTrue(waiting.isWaiting());
        assertEquals(0, waiting.getPlayedRoundIndex());
        assertEquals(-1, waiting.getPartnerPlayedRoundIndex());
        // Round 1 holds only the partner's result, so it is this player's playable round and the
        // partner's latest played round.
        Game second = game(both + "{partnerResult:{words:[]}},{}", "");
        assertEquals(1, second.getPlayableRoundIndex());
        assertEquals(1, second.getPartnerPlayedRoundIndex());

        // All three rounds are played by both, at 10 against 8, so the game is finished and won.
        Game done = game(both + both + "{myResult:{words:[]},partnerResult:{words:[]}}", "");
        assertTrue(done.isFinished() && done.isWon() && !done.isTied());
        assertFalse(done.isPlayable() || done.isWaiting());
        // The same rounds with score 8, equal to the partner's 8, make a tie.
        assertTrue(game(both + both + "{myResult:{words:[]},partnerResult:{words:[]}}", ",score:8").isTied());
        // A partner who gives up ends the game after one round, and this counts as won even at 2
        // against 8.
        Game partnerGaveUp = game(both + "{},{}", ",score:2,giveUpPartner:true");
        assertTrue(partnerGaveUp.isFinished() && partnerGaveUp.isWon());
        // Giving up oneself loses even at 8 against 8, with no tie.
        Game iGaveUp = game(both + "{},{}", ",score:8,giveUpMe:true");
        assertTrue(iGaveUp.isFinished() && !iGaveUp.isWon() && !iGaveUp.isTied());
        Game placeholder = Game.createWaitingGame();
        assertTrue(placeholder.isWaiting() && !placeholder.isPlayable() && !placeholder.isFinished());

        Board board = board().getBoard();
        fresh.getRounds()[0].setBoard(board);
        // The update carries no board, yet round 0 keeps the board object set above, while its
        // score, the total and the waiting state come from the new game.
        fresh.updateWithGame(game("{myResult:{words:['5,6,7,8']}},{},{}", ",score:12"));
        assertSame(board, fresh.getRounds()[0].getBoard());
        assertEquals(12, fresh.getRounds()[0].getMyScore());
        assertEquals(12, fresh.getMyTotal());
        assertTrue(fresh.isWaiting());
    }
}
