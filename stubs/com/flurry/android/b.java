// Stand-in for Flurry's session-started listener interface.
package com.flurry.android;

public interface b {
    /** Called once a session has begun. */
    void a();
}
