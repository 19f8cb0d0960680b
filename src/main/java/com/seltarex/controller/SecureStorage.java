/*
 * Keeps key/value pairs in a SharedPreferences file with both the key and the value AES-encrypted.
 * Keys go through an ECB cipher, so a given plain key always becomes the same stored name and can
 * be found again. Values go through a CBC cipher. Both ciphers use one AES key, taken as the
 * SHA-256 digest of the secret passed to the constructor, and the CBC encrypt and decrypt ciphers
 * share one IV. Each typed value is turned into text, encrypted, Base64-encoded and stored as a
 * string; reads reverse these steps.
 */
package com.seltarex.controller;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureStorage extends Storage {
	/**
	 * writer and reader are CBC ciphers, and keyWriter is the ECB key cipher. doFinal puts a
	 * cipher back into its initialised state, so each instance is reused for every call.
	 */
	private final Cipher writer;
	private final Cipher reader;
	private final Cipher keyWriter;
	private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
	private static final String CHARSET = "UTF-8";
	private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * Any failure from doFinal is rethrown as the unchecked SecurePreferencesException. This
	 * covers a bad-padding error when text was encrypted with another secret.
	 */
	private static byte[] convert(Cipher cipher, byte[] data)
			throws SecurePreferencesException {
		try {
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new SecurePreferencesException(e);
		}
	}

	public SecureStorage(Context context, String fileName, String secureKey)
			throws SecurePreferencesException {
		super(context, fileName);
		try {
			// Encrypt and decrypt need separate Cipher instances. initCiphers must run only after
			// all three exist, because it initialises each of them.
			writer = Cipher.getInstance(TRANSFORMATION);
			reader = Cipher.getInstance(TRANSFORMATION);
			keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);
			initCiphers(secureKey);
		} catch (GeneralSecurityException e) {
			throw new SecurePreferencesException(e);
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
	}

	private void initCiphers(String secureKey)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		IvParameterSpec ivSpec = getIv();
		SecretKeySpec secretKey = getSecretKey(secureKey);
		writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
		reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
		keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
	}

	private IvParameterSpec getIv() {
		// The IV length equals the cipher block size (16 bytes for AES). It is filled from the
		// first block-size bytes of the constant below, so every encryption uses the same IV.
		byte[] iv = new byte[writer.getBlockSize()];
		// initialize fixed iv based on block size of cipher
		System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0,
				iv, 0, writer.getBlockSize());
		return new IvParameterSpec(iv);
	}

	private SecretKeySpec getSecretKey(String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] keyBytes = createKeyBytes(key);
		// The SHA-256 digest is 32 bytes, so the AES key is 256 bits.
		return new SecretKeySpec(keyBytes, TRANSFORMATION);
	}

	private byte[] createKeyBytes(String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
		md.reset();
		// The same secret always yields the same key bytes. Entries written earlier can only be
		// read back with the same secret.
		byte[] keyBytes = md.digest(key.getBytes(CHARSET));
		return keyBytes;
	}

	private String encrypt(String value, Cipher writer)
			throws SecurePreferencesException {
		// A null key or value gives null instead of an exception.
		if (value == null) {
			return null;
		}
		byte[] secureValue;
		try {
			secureValue = convert(writer, value.getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
		// NO_WRAP keeps the text on one line, so an encrypted key is a stable single-line
		// preference name.
		String secureValueEncoded = Base64.encodeToString(secureValue,
				Base64.NO_WRAP);
		return secureValueEncoded;
	}

	private String decrypt(String securedEncodedValue) {
		if (securedEncodedValue == null) {
			return  null;
		}
		// Base64.decode reports malformed text with its own exception, which is not wrapped here.
		byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
		byte[] value = convert(reader, securedValue);
		try {
			return new String(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
	}

	private void storeAsEncryptedString(String key, String value) throws SecurePreferencesException {
		// The key needs the deterministic keyWriter so that the receive methods can recompute the
		// same stored name.
		String encryptedKey = encrypt(key, keyWriter);
		String encryptedValue = encrypt(value, writer);
		super.storeString(encryptedKey, encryptedValue);
	}

	@Override
	protected void storeBoolean(String key, boolean value) {
		storeAsEncryptedString(key, Boolean.toString(value));
	}

	@Override
	protected boolean receiveBoolean(String key, boolean defaultValue) {
		// Each receive method follows one pattern. It encrypts the key, and if that name exists it
		// decrypts and parses the string. Otherwise it falls back to the base read, which returns
		// the base default, for example defaultValue here.
		String encryptedKey = encrypt(key, keyWriter);
		if (hasEntry(encryptedKey)) {
			String encrypedValue = super.receiveString(encryptedKey);
			boolean result = Boolean.parseBoolean(decrypt(encrypedValue));
			return result;
		}
		return super.receiveBoolean(encryptedKey,defaultValue);
	}

	@Override
	protected void storeInt(String key, int value) {
		storeAsEncryptedString(key, Integer.toString(value));
	}

	@Override
	protected int receiveInt(String key) {
		String encryptedKey = encrypt(key, keyWriter);
		if (hasEntry(encryptedKey)) {
			String encrypedValue = super.receiveString(encryptedKey);
			// If the decrypted text is not a number, parseInt throws NumberFormatException. With
			// no entry, the base read gives -1.
			return Integer.parseInt(decrypt(encrypedValue));
		}
		return super.receiveInt(encryptedKey);
	}

	@Override
	protected void storeLong(String key, long value) {
		storeAsEncryptedString(key, Long.toString(value));
	}

	@Override
	protected long receiveLong(String key) {
		String encryptedKey = encrypt(key, keyWriter);
		if (hasEntry(encryptedKey)) {
			String encrypedValue = super.receiveString(encryptedKey);
			return Long.parseLong(decrypt(encrypedValue));
		}
		return super.receiveLong(encryptedKey);
	}

	@Override
	protected void storeString(String key, String value) {
		storeAsEncryptedString(key, value);
	}

	@Override
	protected String receiveString(String key) {
		String encryptedKey = encrypt(key, keyWriter);
		if (hasEntry(encryptedKey)) {
			String encrypedValue = super.receiveString(encryptedKey);
			return decrypt(encrypedValue);
		}
		return super.receiveString(encryptedKey);
	}

	@Override
	protected void storeList(String key, ArrayList<String> values) {
		// The list is joined with "|" before encryption. An item that itself contains "|" comes
		// back as several items.
		storeAsEncryptedString(key, convertListToString(values));
	}

	@Override
	protected ArrayList<String> receiveList(String key) {
		String encryptedKey = encrypt(key, keyWriter);
		if (hasEntry(encryptedKey)) {
			String encrypedValue = super.receiveString(encryptedKey);
			// On a miss, the base receiveList calls this class's receiveString, which encrypts the
			// already encrypted key again. That name is not found either, so the result is an
			// empty list.
			return parseListFromString(decrypt(encrypedValue));
		}
		return super.receiveList(encryptedKey);
	}

	public boolean hasEncryptedEntry(String key) {
		// Callers pass the plain key. The base hasEntry with a plain key would never match,
		// because stored names are encrypted.
		String encryptedKey = encrypt(key, keyWriter);
		return super.hasEntry(encryptedKey);
	}

	/**
	 * The exception is unchecked, so the overridden store and receive methods can throw it without
	 * declaring it.
	 */
	@SuppressWarnings("serial")
	public static class SecurePreferencesException extends RuntimeException {
		public SecurePreferencesException(Throwable e) {
			super(e);
		}
	}
}
