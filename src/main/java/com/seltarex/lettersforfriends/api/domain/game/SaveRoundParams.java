/*
 * Request parameters that name one round by game id and round index and carry the BoardPath data
 * for it. Solution paths accept any Collection, whose order is not guaranteed. Inspiration paths
 * must be a List, so their order and positional access are kept. Both setters store the given
 * reference.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.lettersforfriends.model.BoardPath;

import java.util.Collection;
import java.util.List;

public class SaveRoundParams {

	private long gameId;

	private int roundIndex;

	private Collection<BoardPath> solutionPaths;

	private List<BoardPath> inspirationPaths;

	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public int getRoundIndex() {
		return roundIndex;
	}

	public void setRoundIndex(int roundIndex) {
		this.roundIndex = roundIndex;
	}

	public Collection<BoardPath> getSolutionPaths() {
		return solutionPaths;
	}

	public void setSolutionPaths(Collection<BoardPath> solutionPaths) {
		this.solutionPaths = solutionPaths;
	}

	public List<BoardPath> getInspirationPaths() {
		return inspirationPaths;
	}

	public void setInspirationPaths(List<BoardPath> inspirationPaths) {
		this.inspirationPaths = inspirationPaths;
	}

}
