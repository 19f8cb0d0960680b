package com.seltarex.lettersforfriends;

/**
 * Automatically generated file. DO NOT MODIFY.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated name formed from the application id plus a fixed suffix.
         */
        public static final String C2D_MESSAGE = "com.seltarex.lettersforfriends.permission.C2D_MESSAGE";
    }
}
