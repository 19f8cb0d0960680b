package com.seltarex.lettersforfriends.api.entity;

import com.seltarex.lettersforfriends.model.Identifiable;

/**
 * A player has a set of games involving rounds where he challenges a partner
 * on a board ({@link Round}). A round is complete once both results have been
 * submitted.
 */
public class Game implements Identifiable {

	/**
	 * Unique id of game.
	 */
	private long id;

	/**
	 * Server side update time of last change on game.
	 */
	private int updateTime;

	/**
	 * Local flag if game has been evaluated; not serialized.
	 */
	private transient boolean evaluated;

	/**
	 * Flag, if the game is considered as a ranking game.
	 */
	private boolean isRankingGame;

	/**
	 * Opponent of challenge.
	 */
	private Player partner;

	/**
	 * Rounds of game with results.
	 */
	private Round[] rounds;

	/**
	 * Counter of new messages.
	 */
	private int unreadMessagesCount;

	/**
	 * Schema version for entity to identify concurrent updates.
	 */
	private String version;

	/**
	 * Flag, if partner gave up the game.
	 */
	private boolean giveUpPartner;

	/**
	 * Flag, if own user gave up the game.
	 */
	private boolean giveUpMe;

	/**
	 * Flag, if own user has insured that game.
	 */
	private boolean isInsured;

	/**
	 * Assigned score for game of own user.
	 */
	private int score;

	/**
	 * Flag if game is canceled.
	 */
	private boolean isCanceled;

	/**
	 * Flag if game can be canceled.
	 */
	private boolean isCancelable;

	/**
	 * Creates a default waiting game for a placeholder in UI.
	 */
	public static Game createWaitingGame() {
		// It has no partner, so isWaitingPlacerholderGame is true and it counts as waiting,
		// neither playable nor finished.
		return new Game();
	}

	/**
	 * Determines is a game is a {@link Game} placeholder without associated
	 * {@link Player}.
	 */
	public boolean isWaitingPlacerholderGame() {
		return partner == null;
	}

	/**
	 * Determines whether this {@link Game} is still waiting for a {@link Round}
	 * of the opponent.
	 */
	public boolean isWaiting() {
		// A placeholder game also counts as waiting, since it is neither playable nor finished.
		return !isPlayable() && !isFinished();
	}

	public boolean isGiveUpMe() {
		return giveUpMe;
	}

	public void setGiveUpMe(boolean giveUpMe) {
		this.giveUpMe = giveUpMe;
	}

	public boolean isGiveUpPartner() {
		return giveUpPartner;
	}

	public void setGiveUpPartner(boolean giveUpPartner) {
		this.giveUpPartner = giveUpPartner;
	}

	public long getId() {
		return id;
	}

	@Override
	public long getIdentificator() {
		return getId();
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Player getPartner() {
		return partner;
	}

	public void setPartner(Player partner) {
		this.partner = partner;
	}

	public int getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isRankingGame() {
		return isRankingGame;
	}

	public void setRankingGame(boolean isRankingGame) {
		this.isRankingGame = isRankingGame;
	}

	public Round[] getRounds() {
		return rounds;
	}

	public void setRounds(Round[] rounds) {
		this.rounds = rounds;
	}

	/**
	 * Determines whether own user has won game.
	 */
	public boolean isWon() {
		// A partner give-up wins even with fewer points; my own give-up never wins unless the
		// partner also gave up.
		return this.giveUpPartner || (!this.giveUpMe && (getMyTotal() > getPartnerTotal()));
	}

	/**
	 * Determines whether the game has tied points for own user and partners.
	 * Neither won nor lost.
	 */
	public boolean isTied() {
		// A game either player gave up never counts as tied, even at equal scores.
		return !isAborded() && (getMyTotal() == getPartnerTotal());
	}

	/**
	 * Retrieves total scores from all rounds for own user.
	 */
	public int getMyTotal() {
		return this.getScore();
	}

	/**
	 * Retrieves total scores from all rounds for opponent.
	 */
	public int getPartnerTotal() {
		// Needs a partner; calling this on a placeholder game throws a NullPointerException.
		return partner.getScore();
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public boolean isCancelable() {
		return isCancelable;
	}

	public void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	/**
	 * Trivial {@link #toString()}.
	 */
	@Override
	public String toString() {
		if (partner != null) {
			// Needs the partner's user to be set.
			return "Game vs. " + partner.getUser().getName();
		} else {
			return super.toString();
		}
	}

	/**
	 * Retrieves indexed round of game that is playable.
	 * 
	 * @return The first playable round in game or -1 if not exists.
	 */
	public int getPlayableRoundIndex() {
		// Rounds are scanned in order; example: [both played, mine only, none] gives -1 because
		// the partner is behind, while [both played, none, none] gives 1.
		if (!isFinished()) {
			for (int i = 0; i < rounds.length; i++) {
				if ((rounds[i].isPlayedByMe()) && (!rounds[i].isPlayedByPartner())) {
					return -1;
				} else if (!rounds[i].isPlayedByMe()) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Retrieves indexed round of game that was played latest by own user.
	 * 
	 * @return The latest played round in game or -1 if not exists.
	 */
	public int getPlayedRoundIndex() {
		for (int i = rounds.length - 1; i >= 0; i--) {
			if (rounds[i].isPlayedByMe()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Retrieves indexed round of game that was played latest by partner.
	 * 
	 * @return The latest round played by partner or -1 if not exists.
	 */
	public int getPartnerPlayedRoundIndex() {
		for (int i = rounds.length - 1; i >= 0; i--) {
			if (rounds[i].isPlayedByPartner()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Retrieves played round of game where a round is already played.
	 * 
	 * @return The latest played round in game or null if not exists.
	 */
	public Round getPlayedRound() {
		int index = getPlayedRoundIndex();
		return index != -1 ? rounds[index] : null;
	}

	/**
	 * Retrieves whether a {@link Game} is finished, i.e. already played by both
	 * players or aborded.
	 */
	public boolean isFinished() {
		// Only the last round is checked, and a placeholder game is never finished even if it was
		// given up.
		return !isWaitingPlacerholderGame() && (((rounds[rounds.length - 1].isPlayedByMe()) && (rounds[rounds.length - 1].isPlayedByPartner())) || isAborded());
	}

	/**
	 * Retrieves whether a game has been aborded.
	 */
	private boolean isAborded() {
		return giveUpMe || giveUpPartner;
	}

	/**
	 * Retrieves whether game is currently playable.
	 */
	public boolean isPlayable() {
		// The placeholder check comes first, which keeps the rounds array out of the check when
		// there is no partner.
		return !isWaitingPlacerholderGame() && !isFinished() && getPlayableRoundIndex() != -1;
	}

	/**
	 * Updates attributes of game with effective game.
	 */
	public void updateWithGame(Game newGame) {
		this.isRankingGame = newGame.isRankingGame;
		this.partner = newGame.partner;
		this.updateTime = newGame.updateTime;
		this.version = newGame.version;
		this.giveUpMe = newGame.giveUpMe;
		this.giveUpPartner = newGame.giveUpPartner;
		this.isInsured = newGame.isInsured;
		this.score = newGame.score;
		this.unreadMessagesCount = newGame.unreadMessagesCount;
		this.isCancelable = newGame.isCancelable;
		this.isCanceled = newGame.isCanceled;

		// take over the new rounds but keep the boards of the existing ones
		Round[] oldRounds = this.rounds;
		// The new Round objects are taken over rather than copied, so newGame's rounds get the old
		// boards too.
		this.rounds = newGame.rounds;
		for (int i = 0; i < oldRounds.length; i++) {
			this.rounds[i].setBoard(oldRounds[i].getBoard());
		}
	}

	public void setEvaluated(boolean evaluated) {
		this.evaluated = evaluated;
	}

	public boolean isEvaluated() {
		return evaluated;
	}

	public boolean isInsured() {
		return isInsured;
	}

	public void setInsured(boolean isInsured) {
		this.isInsured = isInsured;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Takes over only the unread message count and leaves every other field as it is.
	 */
	public void updateWithStub(Game game) {
		this.unreadMessagesCount = game.unreadMessagesCount;
	}

	public int getUnreadMessagesCount() {
		return unreadMessagesCount;
	}

	public void setUnreadMessagesCount(int unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
	}

}
