/* FailReason under its obfuscated name: wraps the real one. */
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b {
    private final FailReason reason;

    public b(FailReason reason) {
        this.reason = reason;
    }

    /** getType */
    public FailReason.FailType a() {
        return reason.getType();
    }
}
