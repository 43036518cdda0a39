/*
 * Two static strings written elsewhere and read across the app; they stay null until something
 * sets them.
 */
package net.teldemex.tg.common;

/** Site-wide switches set from the server's settings. */
public class AppConfig {
    public static String level;
    /** "1" when the site sells through the cart. */
    public static String cartEnabled;
}
