/*
 * Holds the two custom permission names as string constants, each prefixed with the app's package
 * name.
 */
package com.velnonia.mobilephoneclient;

public final class Manifest {
    public static final class permission {
        public static final String INCOMING_CALL="com.velnonia.mobilephoneclient.permission.INCOMING_CALL";
        public static final String RECEIVE_MSG="com.velnonia.mobilephoneclient.permission.RECEIVE_MSG";
    }
}
