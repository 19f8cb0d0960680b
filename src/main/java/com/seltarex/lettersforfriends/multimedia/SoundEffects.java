/*
 * Plays the game's sound effects through a sound player that is built on a background thread when
 * this object is constructed. Until that task finishes, every play request returns 0 and makes no
 * sound, and setEnabled only records the flag, which is applied to the player once it arrives.
 * Word and letter feedback pick a clip by length, while the countdown clips are played with a
 * higher priority than the rest.
 */
package com.seltarex.lettersforfriends.multimedia;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.seltarex.lettersforfriends.R;
import com.seltarex.multimedia.SoundPlayer;

public class SoundEffects {
  /**
   * Null until the background load completes; set on the main thread in onPostExecute.
   */
  private MySoundPlayer player;
  private boolean enabled = true;

  public SoundEffects(Context c) {
    // executeParallel keeps the load from queuing behind other AsyncTasks on the serial executor.
    AsyncTaskCompat.executeParallel(new AsyncTask<Context, Void, MySoundPlayer>() {
      @Override
      protected MySoundPlayer doInBackground(Context... params) {
        return new MySoundPlayer(params[0]);
      }

      @Override
      protected void onPostExecute(MySoundPlayer mySoundPlayer) {
        player = mySoundPlayer;
        // Applies any setEnabled value given while the player was still loading.
        player.setEnabled(enabled);
      }
    }, c);
  }

  public void setEnabled(boolean enabled) {
    if (player != null) {
      player.setEnabled(enabled);
    }
    this.enabled = enabled;
  }

  /**
   * Maps word length to a success clip: 1 and 2 use right2, 3 and 4 have their own, and 5 to 16
   * share right5. Any other length plays nothing and returns 0; otherwise the player's return
   * value is passed through.
   */
  public int right(int length) {
    int s = 0;

    switch (length) {
      case 1:
      case 2:
        s = play(R.raw.right2);
        break;
      case 3:
        s = play(R.raw.right3);
        break;
      case 4:
        s = play(R.raw.right4);
        break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
        s = play(R.raw.right5);
        break;
    }

    return s;
  }

  private int play(int id) {
    return player != null ? player.play(id) : 0;
  }

  private int play(int id, int prio) {
    return player != null ? player.play(id, prio) : 0;
  }

  /**
   * Same scheme for the letter count: 1 to 6 each have a clip, 7 to 16 share l7, and anything else
   * is silent and returns 0.
   */
  public int letter(int size) {
    int s = 0;
    switch (size) {
      case 1:
        s = play(R.raw.l1);
        break;
      case 2:
        s = play(R.raw.l2);
        break;
      case 3:
        s = play(R.raw.l3);
        break;
      case 4:
        s = play(R.raw.l4);
        break;
      case 5:
        s = play(R.raw.l5);
        break;
      case 6:
        s = play(R.raw.l6);
        break;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
        s = play(R.raw.l7);
        break;
    }

    return s;
  }

  /**
   * Countdown clips pass priority 100, while every other sound uses the player's single-argument
   * play.
   */
  public void roundending15() {
    play(R.raw.countdown1, 100);
  }

  public void roundending10() {
    play(R.raw.countdown2, 100);
  }

  public void roundending5() {
    play(R.raw.countdown3, 100);
  }

  public void roundending0() {
    play(R.raw.countdown4, 100);
  }

  public void levelup() {
    play(R.raw.levelup);
  }

  public void leveldown() {
    play(R.raw.leveldown);
  }

  public void startgame() {
    play(R.raw.startgame);
  }

  public void wordalreadyright() {
    play(R.raw.wordalreadyright);
  }

  public void wordwrong() {
    play(R.raw.wordwrong);
  }

  public void click() {
    play(R.raw.click);
  }

  public void starSaved() {
    play(R.raw.save_star);
  }

  public void inspiration() {
    play(R.raw.inspiration);
  }

  public void blop() {
    play(R.raw.blop);
  }

  /**
   * Registers every raw clip the outer class plays, so each one can be played by its resource id.
   */
  private static class MySoundPlayer extends SoundPlayer {
    public MySoundPlayer(Context c) {
      super(c);
    }

    @Override
    protected void loadSounds() {
      loadSound(R.raw.l1);
      loadSound(R.raw.l2);
      loadSound(R.raw.l3);
      loadSound(R.raw.l4);
      loadSound(R.raw.l5);
      loadSound(R.raw.l6);
      loadSound(R.raw.l7);

      loadSound(R.raw.countdown1);
      loadSound(R.raw.countdown2);
      loadSound(R.raw.countdown3);
      loadSound(R.raw.countdown4);

      loadSound(R.raw.levelup);
      loadSound(R.raw.leveldown);
      loadSound(R.raw.startgame);
      loadSound(R.raw.wordalreadyright);
      loadSound(R.raw.wordwrong);

      loadSound(R.raw.right2);
      loadSound(R.raw.right3);
      loadSound(R.raw.right4);
      loadSound(R.raw.right5);

      loadSound(R.raw.click);
      loadSound(R.raw.save_star);
      loadSound(R.raw.inspiration);
      loadSound(R.raw.blop);
    }

    @Override
    public int play(int idSoundResource) {
      return super.play(idSoundResource);
    }

    @Override
    public int play(int idSoundResource, int priority) {
      return super.play(idSoundResource, priority);
    }
  }
}
