/*
 * Holds the game in play as a static shared instance, created either for a multiplayer Game or as
 * singleplayer with no Game. Each create call replaces the previous instance and clear drops it,
 * so getInstance returns null until one is created. It also keeps the user passed to
 * setUserBeforeCloseGame for later reading.
 */
package com.seltarex.lettersforfriends.model;

import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.OwnUser;

public class CurrentGameSingleton
{
	private static CurrentGameSingleton instance;

	public static CurrentGameSingleton createInstance(final Game game)
	{
		instance = new CurrentGameSingleton(game, false);
		return instance;
	}
	
	public static CurrentGameSingleton createSingleplayerInstance()
	{
		instance = new CurrentGameSingleton(null, true);
		return instance;
	}

	public static CurrentGameSingleton getInstance()
	{
		return instance;
	}

	public static void clear()
	{
		instance = null;
	}

	private Game game;
	private OwnUser userBeforeCloseGame;
	private boolean singleplayer;


	private CurrentGameSingleton(final Game game, boolean singleplayer)
	{
		this.game = game;
		this.singleplayer = singleplayer;
	}

	public Game getGame()
	{
		return game;
	}

	/**
	 * Merges the new data into the held game object instead of replacing it, so it needs a
	 * multiplayer instance; the singleplayer one holds no Game.
	 */
	public void updateWithGame(final Game game)
	{
		this.game.updateWithGame(game);
	}
	
	public void setUserBeforeCloseGame(final OwnUser userBeforeCloseGame)
	{
		this.userBeforeCloseGame = userBeforeCloseGame;
	}
	
	public OwnUser getUserBeforeCloseGame()
	{
		return userBeforeCloseGame;
	}

	public boolean isSingleplayer() {
		return singleplayer;
	}
}
