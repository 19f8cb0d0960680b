/*
 * Collects the values sent with each CPS request and derives from them a SHA-1 signature hash that
 * folds in a secret. The setters fill the fields one by one, and getSignatureHash reads them as
 * they stand at call time, so it must be called after every signed field is set. The secret has no
 * getter, so it leaves the object only inside the hash.
 */
package com.seltarex.cps.internal.request;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * The values every CPS request sends. The secret itself is never sent, only the signature hash.
 */
public class CpsParams {

    private String appId;

    private String deviceId;

    private String email;

    /**
     * Starts as an empty list, not null; it is not part of the signature hash, so changing it
     * leaves getSignatureHash unchanged.
     */
    private ArrayList<Integer> installedAppIds = new ArrayList<Integer>();

    /**
     * Stored as 0 or 1 by the boolean setter, so the hash gets the digit rather than true or
     * false.
     */
    private int isPremium;

    private int isTablet;

    private String language;

    private String os;

    private String osVersion;

    private String secret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<Integer> getInstalledAppIds() {
        return installedAppIds;
    }

    public void setInstalledAppIds(ArrayList<Integer> installedAppIds) {
        this.installedAppIds = installedAppIds;
    }

    /**
     * 1 for a premium user, else 0.
     */
    public int getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(boolean isPremium) {
        this.isPremium = isPremium ? 1 : 0;
    }

    public int getIsTablet() {
        return isTablet;
    }

    public void setIsTablet(int isTablet) {
        this.isTablet = isTablet;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Hex SHA-1 of deviceId, language, appId, os, osVersion, isTablet, isPremium and the secret,
     * in that order.
     */
    public String getSignatureHash() {
        // Plain concatenation with no separators: a null field adds the text null, and each int
        // adds its decimal digits; for example, isTablet 1 and isPremium 0 append "10" before the
        // secret.
        String values = deviceId + language + appId + os + osVersion + isTablet + isPremium + secret;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                    values.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the 20 digest bytes as a non-negative number, and %040x pads to 40
            // hex digits, so a digest starting with a 0x00 byte still yields a string starting
            // with "00".
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path is not expected; it is rethrown
            // unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
