/* Stand-in for the push service's library version value (not served by any registry). */
package com.google.firebase.platforminfo;

public class AutoValue_LibraryVersion extends LibraryVersion {
    private final String name;
    private final String version;

    public AutoValue_LibraryVersion(String name, String version) {
        if (name == null || version == null) {
            throw new NullPointerException("name and version are required");
        }
        this.name = name;
        this.version = version;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String version() {
        return version;
    }
}
