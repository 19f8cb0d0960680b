package com.seltarex.lettersforfriends.purchase;

/**
 * Display data for one shop item.
 */
public interface IProductInfo {

    public int getAmount();

    public int getSparedAmount();

    /** @return The resource id of the image or 0 if no image is set. */
    int getImageResource();

    /**
     * Product returns null until a price is set.
     */
    String getPrice();
}
