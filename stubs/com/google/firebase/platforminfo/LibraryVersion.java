/* Stand-in for the push service's library-version type (not served by any registry). */
package com.google.firebase.platforminfo;

public abstract class LibraryVersion {
    public abstract String name();

    public abstract String version();
}
