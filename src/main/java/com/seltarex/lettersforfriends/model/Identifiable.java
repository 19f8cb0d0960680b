/*
 * Gives implementers a single long identifier that callers can read.
 */
package com.seltarex.lettersforfriends.model;

public interface Identifiable {
  public long getIdentificator();
}
