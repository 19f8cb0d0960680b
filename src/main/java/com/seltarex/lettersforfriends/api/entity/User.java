/*
 * Player data that is shared across screens by parcelling. The parcel write and the parcel read
 * must use the same field order.
 */
package com.seltarex.lettersforfriends.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player as the server shows him to others; passed between screens as a {@link Parcelable}.
 */
public class User implements Parcelable {

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: id, name, fbUid, image,
	 * level, connected; a new field must go at the same place in both methods.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			User user = new User();
			user.id = in.readInt();
			user.name = in.readString();
			user.fbUid = in.readString();
			user.image = in.readString();
			user.level = in.readInt();
			// The flag travels as an int, written as 1 or 0; any nonzero value reads back as true.
			user.connected = in.readInt() != 0;
			return user;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	private int id;

	private String name;

	/**
	 * Facebook uid, null if the user is no Facebook user.
	 */
	private String fbUid;

	/**
	 * Url of profile picture, may be null.
	 */
	private String image;

	private int level;

	/**
	 * Flag if the Facebook friend also plays the game.
	 */
	private boolean connected;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFbUid() {
		return fbUid;
	}

	public String getImage() {
		return image;
	}

	public int getLevel() {
		return level;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Only above level 1 a lost star can cost a level, so only there insurance is offered.
	 */
	public boolean isInsurableLevel() {
		// Level 1 gives false and level 2 gives true; a level of 0 or below also gives false.
		return level > 1;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(fbUid);
		out.writeString(image);
		out.writeInt(level);
		out.writeInt(connected ? 1 : 0);
	}

}
