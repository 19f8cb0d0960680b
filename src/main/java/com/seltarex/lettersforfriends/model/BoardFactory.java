/*
 * Creates a Board with the given letters and empty bonus and word maps, giving callers a board
 * that holds letters but no words or bonuses.
 */
package com.seltarex.lettersforfriends.model;

import com.seltarex.lettersforfriends.api.entity.Board;

import java.util.HashMap;

public class BoardFactory {

    private BoardFactory() {
    }

    public static Board createFakeBoard(String letters) {
        Board board = new Board();
        board.setBoni(new HashMap<>());
        board.setWordlist(new HashMap<>());
        board.setLetters(letters);
        return board;
    }


}
