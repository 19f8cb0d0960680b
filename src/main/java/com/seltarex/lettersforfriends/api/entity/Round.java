package com.seltarex.lettersforfriends.api.entity;

import com.seltarex.lettersforfriends.model.WordScore;

/**
 * A round as part of a {@link Game} has its own board for both players.
 */
public class Round {

	/**
	 * Board of round.
	 */
	private Board board;

	/**
	 * Result of user on a board.
	 */
	private RoundResult myResult;

	/**
	 * Result of partner on a board.
	 */
	private RoundResult partnerResult;

	public Board getBoard() {
		return board;
	}

	public void setBoard(Board board) {
		this.board = board;
	}

	public RoundResult getMyResult() {
		return myResult;
	}

	public void setMyResult(RoundResult myResult) {
		this.myResult = myResult;
	}

	public RoundResult getPartnerResult() {
		return partnerResult;
	}

	public void setPartnerResult(RoundResult partnerResult) {
		this.partnerResult = partnerResult;
	}

	public int getMyScore() {
		return getScoreFromResult(myResult);
	}

	public int getPartnerScore() {
		return getScoreFromResult(partnerResult);
	}

	/**
	 * Sums up the total scores of all words of a result on the board.
	 */
	private int getScoreFromResult(RoundResult result) {
		int total = 0;
		if (result == null) {
			total = 0;
		} else {
			for (String path : result.getWords()) {
				WordScore score = board.getScoreByPath(path);
				total += score.getTotal();
			}
		}
		return total;
	}

	/**
	 * Retrieves whether this {@link Round} is already played by partner of game
	 * on a board.
	 */
	public boolean isPlayedByPartner() {
		// A set result means the round is played, even if it holds no words.
		return partnerResult != null;
	}

	/**
	 * Retrieves whether this {@link Round} is already played by user on a board
	 * of game.
	 */
	public boolean isPlayedByMe() {
		return myResult != null;
	}

}
