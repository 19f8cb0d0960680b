/*
 * Applies a repeating-key XOR and stores the result as Base64. With the same pass phrase, each
 * method reverses the other. Both convert between strings and bytes with the platform default
 * charset.
 */
package com.seltarex.util;

import android.util.Base64;

/**
 * XORs strings with a pass phrase; the obfuscated form is Base64 encoded.
 */
public class Obfuscator {

    public static String unobfuscate(final String base64Data, final String passString) {
        final byte[] key = passString.getBytes();
        final byte[] val = Base64.decode(base64Data, Base64.DEFAULT);
        final byte[] byteArray = new byte[val.length];
        // Byte i is XORed with key byte i modulo the key length, so with a 3-byte key, byte 4 uses
        // key byte 1.
        for (int i = 0; i < val.length; i++) {
            byteArray[i] = (byte) (val[i] ^ key[i % key.length]);
        }
        return new String(byteArray);
    }

    public static String obfuscate(final String in, final String pass) {
        final byte[] inBytes = in.getBytes();
        final byte[] key = pass.getBytes();
        final byte[] base64Bytes = new byte[inBytes.length];

        for (int i = 0 ; i < inBytes.length ; ++i) {
            base64Bytes[i] = (byte) (inBytes[i] ^ key[i % key.length]);
        }

        return Base64.encodeToString(base64Bytes, Base64.DEFAULT);
    }
}
