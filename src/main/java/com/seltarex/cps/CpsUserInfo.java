/*
 * Holds the email and paid flag sent with every CPS request; equals and hashCode compare both
 * fields and treat two null emails as equal.
 */
package com.seltarex.cps;

/**
 * The current user as the CPS server sees him. Equal by value.
 */
public class CpsUserInfo {

	private String email;

	private boolean paid;

	public CpsUserInfo() {
	}

	public CpsUserInfo(String email, boolean paid) {
		this.email = email;
		this.paid = paid;
	}

	public String getEmail() {
		return email;
	}

	public boolean isPaid() {
		return paid;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CpsUserInfo)) {
			return false;
		}
		CpsUserInfo other = (CpsUserInfo) o;
		return paid == other.paid
				&& (email == null ? other.email == null : email.equals(other.email));
	}

	@Override
	public int hashCode() {
		// For example, a paid user with a null email hashes to 0 * 31 + 1 = 1.
		return (email == null ? 0 : email.hashCode()) * 31 + (paid ? 1 : 0);
	}
}
