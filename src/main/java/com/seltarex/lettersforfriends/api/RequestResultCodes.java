/*
 * Holds named numeric result codes: one for a custom error and others for invitation,
 * existing-account, game-limit and lost-session cases.
 */
package com.seltarex.lettersforfriends.api;

/**
 * Constants of result code values.
 */
public class RequestResultCodes {
    public static final int ERR_CUSTOM = 300;

    public static final int ERR_USER_INVITED_FOR_GAME = 201;
    public static final int ERR_ACCOUNT_EXISTS = 112;
    public static final int ERR_MAX_GAMES_REACHED = 211;

    public static final int ERR_SESSION_LOST = 403;
}
