package com.seltarex.lettersforfriends.model;

public class WordResult {
  private String word;
  private BoardPath path;
  private WordScore bestScore;
  private WordScore foundScore;
  private int partnerTotalScore;

  public WordResult(String word, BoardPath path) {
    this.word = word;
    this.path = path;
  }

  public String getWord() {
    return word;
  }

  public void setPath(BoardPath path) {
    this.path = path;
  }

  public BoardPath getPath() {
    return path;
  }

  public void setBestScore(WordScore bestScore) {
    this.bestScore = bestScore;
  }

  public WordScore getBestScore() {
    return bestScore;
  }

  /**
   * Picks the score to compare by: my found score if set, else the partner's total if positive,
   * else the best score. For example, no found score, partner 0 and best 12 gives 12, so bestScore
   * must be set when neither player found the word.
   */
  public int getCompareScore() {
    return isFoundByMe() ? foundScore.getTotal() : getPartnerTotalScore() > 0 ? getPartnerTotalScore()
        : bestScore.getTotal();
  }

  public void setFoundScore(WordScore foundScore) {
    this.foundScore = foundScore;
  }

  public boolean isFoundByMe() {
    return foundScore != null;
  }

  public WordScore getFoundScore() {
    return foundScore;
  }

  public void setPartnerTotalScore(int partnerTotalScore) {
    this.partnerTotalScore = partnerTotalScore;
  }

  public int getPartnerTotalScore() {
    return partnerTotalScore;
  }

  public boolean isFoundByPartner() {
    return partnerTotalScore > 0;
  }
}
