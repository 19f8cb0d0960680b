package com.seltarex.lettersforfriends.api.entity;

/**
 * Information/Offering of premium account.
 */
public class Interstitial {

	/**
	 * Interstitials types with integer values from API.
	 */
	public enum Type {

		PREMIUM(2);

		private int value;

		private Type(int value) {
			this.value = value;
		}

		/**
		 * Returns null for any value with no constant, including the default 0.
		 */
		public static Type fromValue(int value) {
			for (Type type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return null;
		}

	}

	/**
	 * Type of interstitial, an {@link Integer} value.
	 */
	private int type;

	/**
	 * Time amount of interstitial remaining.
	 */
	private int seconds;

	public Type getType() {
		// May return null when the API type is not known.
		return Type.fromValue(type);
	}

	public int getSeconds() {
		return seconds;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

}
