/* QueueProcessingType under its obfuscated name. */
package com.b.a.b.a;

public enum g {
    FIFO, LIFO
}
