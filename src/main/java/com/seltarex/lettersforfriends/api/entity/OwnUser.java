package com.seltarex.lettersforfriends.api.entity;

/**
 * Representation of own user.
 */
public class OwnUser extends User {

	/**
	 * Coins of user.
	 */
	private int coins;

	/**
	 * Stars for user.
	 */
	private int stars;

	/**
	 * Flag if user has paid premium.
	 */
	private boolean hasPremium;

	/**
	 * Email of user.
	 */
	private String email;

	/**
	 * Flag if user allowed hiding of Facebook profile picture.
	 */
	private boolean fbHideImage;

	/**
	 * Flag, if user allowed to use Facebook Actions.
	 */
	private boolean fbPublishActions;

	/**
	 * Possible features of user.
	 */
	private Feature feature;

	/**
	 * Current possible costs for user.
	 */
	private Cost cost;

	public boolean isFbPublishActions() {
		return fbPublishActions;
	}

	public void setFbPublishActions(boolean fbPublishActions) {
		this.fbPublishActions = fbPublishActions;
	}

	public boolean isFbHideImage() {
		return fbHideImage;
	}

	public void setFbHideImage(boolean fbHideImage) {
		this.fbHideImage = fbHideImage;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public String getEmail() {
		return email;
	}

	public boolean isFacebookUser() {
		// Only checks that the Facebook uid is non-null.
		return getFbUid() != null;
	}

	public void addCoins(int amount) {
		setCoins(getCoins() + amount);
	}

	public void removeCoins(int amount) {
		// Nothing is clamped, so the balance can drop below zero; check hasCoins first.
		setCoins(getCoins() - amount);
	}

	public boolean hasCoins(int amount) {
		// Example: 10 coins with a cost of 10 is enough.
		return getCoins() >= amount;
	}

	public boolean hasCoinsDoubler() {
		// Needs feature to be set; any multiplier above 1 counts, not only 2.
		return feature.getCoinsmultiplier() > 1;
	}

	public boolean isHasPremium() {
		return hasPremium;
	}

	public void setHasPremium(boolean hasPremium) {
		this.hasPremium = hasPremium;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public Cost getCost() {
		return cost;
	}

	public void setCost(Cost cost) {
		this.cost = cost;
	}

	public Feature getFeature() {
		return feature;
	}

	public void setFeature(Feature feature) {
		this.feature = feature;
	}

}
