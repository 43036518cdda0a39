/* ImageScaleType under its obfuscated name: the values the app uses, mapped by name to the real enum. */
package com.b.a.b.a;

public enum d {
    IN_SAMPLE_INT, EXACTLY
}
