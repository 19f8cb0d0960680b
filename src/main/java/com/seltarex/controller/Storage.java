/*
 * Wraps one private SharedPreferences file with typed store and receive helpers for booleans,
 * ints, longs, strings and string lists. Each write and removal opens an editor, commits
 * synchronously and runs under a lock on Storage.class, so every instance, whatever its file,
 * shares one lock. The single-value receive methods take no lock. A list is stored as one string
 * joined by "|" and split again when read. Subclasses override these methods to change how keys
 * and values are stored.
 */
package com.seltarex.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public abstract class Storage {
	private SharedPreferences sharedPreferences;

	public Storage(Context context, String fileName) {
		sharedPreferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
	}

	protected boolean hasEntry(String key) {
		// getAll and contains are also read under the shared class lock.
		synchronized (Storage.class) {
			return sharedPreferences.contains(key);
		}
	}

	protected Map<String, ?> getAllEntries() {
		synchronized (Storage.class) {
			return sharedPreferences.getAll();
		}
	}

	protected void storeList(String key, ArrayList<String> values) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();

			String value = convertListToString(values);

			editor.putString(key, value);

			// commit writes synchronously and returns success, which this method ignores.
			editor.commit();
		}
	}

	protected String convertListToString(ArrayList<String> values) {
		// An empty list joins to "", which parseListFromString turns back into an empty list.
		return TextUtils.join("|", values);
	}

	protected void storeString(String key, String value) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);

			editor.commit();
		}
	}

	protected void storeLong(String key, long value) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	protected void storeInt(String key, int value) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	protected void storeBoolean(String key, boolean value) {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	protected ArrayList<String> receiveList(String key) {
		String listAsString = receiveString(key);
		return parseListFromString(listAsString);
	}

	protected ArrayList<String> parseListFromString(String listAsString) {
		ArrayList<String> storedList = new ArrayList<String>();
		// Null and "" both give an empty list rather than one empty item. split drops trailing
		// empty strings, so "a||b" gives [a, "", b] but "a||" gives [a].
		if (listAsString != null && !listAsString.equals("")) {
			final String[] storedArray = listAsString.split("\\|");
			storedList.addAll(Arrays.asList(storedArray));
		}
		return storedList;
	}

	protected String receiveString(String key) {
		return sharedPreferences.getString(key, null);
	}

	protected boolean receiveBoolean(String key, boolean defaultValue) {
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	/**
	 * The -1 default cannot be told apart from a stored -1, and the same holds for receiveInt.
	 */
	protected long receiveLong(String key) {
		return sharedPreferences.getLong(key, -1);
	}

	protected int receiveInt(String key) {
		return sharedPreferences.getInt(key, -1);
	}

	protected boolean remove(String key) {
		synchronized (Storage.class) {
			return sharedPreferences.edit().remove(key).commit();
		}
	}

	protected void remove(String[] keys) {
		synchronized (Storage.class) {
			// All removals go into one editor, so a single commit applies them together.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			for (int i = 0; i < keys.length; i++) {
				editor.remove(keys[i]);
			}
			editor.commit();
		}
	}

	protected void wipe() {
		synchronized (Storage.class) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// clear removes every entry in this file, not only those written by this class.
			editor.clear();
			editor.commit();
		}
	}
}
