/*
 * Stores a word's score as letter, length and bonus points and sums them.
 */
package com.seltarex.lettersforfriends.model;

public class WordScore {
  private short letterPoints;
  private short lengthPoints;
  private short bonusPoints;

  /**
   * Expects at least three non-null entries in letter, length, bonus order; a null entry fails
   * when unboxed.
   */
  public static WordScore fromArray(Short[] points) {
    WordScore s = new WordScore();
    s.letterPoints = points[0];
    s.lengthPoints = points[1];
    s.bonusPoints = points[2];
    return s;
  }

  public short getLetterPoints() {
    return letterPoints;
  }

  public short getLengthPoints() {
    return lengthPoints;
  }

  public short getBonusPoints() {
    return bonusPoints;
  }

  public short getTotal() {
    // The sum is cast back to short, so totals above 32767 wrap around.
    return (short) (letterPoints + lengthPoints + bonusPoints);
  }
}
