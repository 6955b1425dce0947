/* Stand-in for the push service's token store (not served by any registry). */
package com.google.firebase.iid;

public class Store {
    /** A stored token and when it was made. */
    public static class Token {
        public final String token;
        public final long timestamp;

        public Token(String token, long timestamp) {
            this.token = token;
            this.timestamp = timestamp;
        }

        public static String getTokenOrNull(Token entry) {
            return entry == null ? null : entry.token;
        }
    }
}
