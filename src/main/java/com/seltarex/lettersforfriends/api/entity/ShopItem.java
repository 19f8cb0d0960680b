/*
 * Read-only shop entry: the store product id, the coin amount, the spared coins and a price kept
 * as text, so the price is shown as given rather than formatted here.
 */
package com.seltarex.lettersforfriends.api.entity;

/**
 * An item of the shop; the id is the product identifier of the store.
 */
public class ShopItem {

	private String itemId;

	/**
	 * Coins of the item.
	 */
	private int amount;

	/**
	 * Extra coins that come free with the item.
	 */
	private int sparedAmount;

	private String price;

	public String getItemId() {
		return itemId;
	}

	public int getAmount() {
		return amount;
	}

	public int getSparedAmount() {
		return sparedAmount;
	}

	public String getPrice() {
		return price;
	}

}
