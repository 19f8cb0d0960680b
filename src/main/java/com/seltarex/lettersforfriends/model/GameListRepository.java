package com.seltarex.lettersforfriends.model;

import com.seltarex.lettersforfriends.api.domain.game.GameListResult;
import com.seltarex.lettersforfriends.api.entity.Game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the open and closed game lists. Updates reuse the existing Game objects, so a reference
 * held elsewhere sees the new data.
 */
public class GameListRepository {

  private List<Game> openGames = new ArrayList<>(5);
  private List<Game> closedGames = new ArrayList<>(10);
  private boolean hasWaitingGame;

  /**
   * Rebuilds existingGames in the order of retrievedGames. Games missing from the retrieved list
   * are dropped. A stub (null version) with no known game is also dropped.
   */
  private void updateGames(List<Game> existingGames, List<Game> retrievedGames) {
    // builds a new list from the retrieved games, reusing known game instances
    ArrayList<Game> newGameList = new ArrayList<>(retrievedGames.size());

    for (Game retrievedGame : retrievedGames) {
      Game oldGame = findGame(retrievedGame.getId(), existingGames);

      if (retrievedGame.getVersion() == null) {
        // we get a stub, no version
        if (oldGame == null) {
          // ignore
        } else {
          // we've got a stub and an old version
          // update old with stub info
          oldGame.updateWithStub(retrievedGame);
          newGameList.add(oldGame);
        }
      } else {
        // we get a full quality game
        if (oldGame == null) {
          // there was no game in this set previously
          // add it as complete new one
          newGameList.add(retrievedGame);
        } else {
          // old game is available, update with new info
          oldGame.updateWithGame(retrievedGame);
          newGameList.add(oldGame);
        }
      }
    }

    // replace old list with the new one
    existingGames.clear();
    existingGames.addAll(newGameList);
  }

  /**
   * Linear search that returns the first game with this id, or null if none matches.
   */
  private Game findGame(long id, List<Game> list) {
    for (Game g : list) {
      if (g.getId() == id) {
        return g;
      }
    }

    return null;
  }

  /**
   * Returns a new list without waiting games. Changing it leaves the repository unchanged.
   */
  public List<Game> getOpenGames() {
    List<Game> real = new ArrayList<>(openGames.size());
    for (Game g : openGames) {
      if (!g.isWaiting()) {
        real.add(g);
      }
    }
    return real;
  }

  public List<Game> getWaitingGames() {
    List<Game> real = new ArrayList<>(openGames.size());
    for (Game g : openGames) {
      if (g.isWaiting()) {
        real.add(g);
      }
    }
    return real;
  }

  /**
   * Returns the live list, unlike getOpenGames.
   */
  public List<Game> getClosedGames() {
    return closedGames;
  }

  private void markAsEvaluated(List<Game> games) {
    for (Game g : games) {
      g.setEvaluated(true);
    }
  }

  public void updateWithGameListResult(GameListResult result) {
    List<Game> newOpenGames = result.getOpenGames();
    List<Game> newClosedGames = result.getClosedGames();

    // This rebuild drops any waiting placeholder from the previous result, because the server list
    // does not contain it. The placeholder is then re-added below.
    updateGames(openGames, newOpenGames);
    updateGames(closedGames, newClosedGames);

    if (result.isHasWaitingRandomRequest()) {
      // add placeholder to open games
      Game waitingGame = Game.createWaitingGame();
      // The placeholder always goes after the server games.
      openGames.add(waitingGame);
    }

    // all closed games are marked as evaluated
    markAsEvaluated(closedGames);
    hasWaitingGame = result.isHasWaitingRandomRequest();

  }

  public void deleteClosedGames() {
    closedGames.clear();
  }

  public boolean hasWaitingGame() {
    return hasWaitingGame;
  }

  /**
   * Returns the first playable game in list order that is not the placeholder and not
   * exceptGameId, or null.
   */
  public Game getNextPlayableGame(long exceptGameId) {
    for (Game g : openGames) {
      if (!g.isWaitingPlacerholderGame()) {
        if (g.getId() != exceptGameId) {
          if (g.isPlayable()) {
            return g;
          }
        }
      }
    }

    return null;
  }

  private Map<Long, String> getKnownOpenVersions() {
    Map<Long, String> m = new HashMap<>(openGames.size());

    for (Game g : openGames) {
      m.put(g.getId(), g.getVersion());
    }

    return m;
  }

  private Map<Long, String> getKnownClosedVersions() {
    Map<Long, String> m = new HashMap<>(closedGames.size());

    for (Game g : closedGames) {
      m.put(g.getId(), g.getVersion());
    }

    return m;
  }

  public Map<Long, String> getKnownGameVersions() {
    Map<Long, String> k = new HashMap<>(openGames.size() + closedGames.size());

    k.putAll(getKnownClosedVersions());
    // Open versions are put last, so they win when an id appears in both lists.
    k.putAll(getKnownOpenVersions());

    return k;
  }

  public void clear() {
    closedGames.clear();
    openGames.clear();
    hasWaitingGame = false;
  }

  /**
   * Removes only the first open game with a matching id. Closed games are left as they are.
   */
  public void evaluate(Game game) {
    game.setEvaluated(true);

    // delete from open games
    Iterator<Game> iter = openGames.iterator();

    while (iter.hasNext()) {
      Game o = iter.next();
      if (o.getId() == game.getId()) {
        iter.remove();
        break;
      }
    }
  }
}
