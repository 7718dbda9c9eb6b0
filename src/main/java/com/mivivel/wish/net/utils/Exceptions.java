/*
 * Throws IllegalArgumentException with a message made by String.format from msg and params, so the
 * method never returns normally.
 */
package com.mivivel.wish.net.utils;

public class Exceptions {

    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }
}
