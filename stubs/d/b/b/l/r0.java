/* Stand-in for the push service's token store (not served by any registry). */
package d.b.b.l;

public class r0 {
    /** A stored token and when it was made. */
    public static class a {
        public final String token;
        public final long timestamp;

        public a(String token, long timestamp) {
            this.token = token;
            this.timestamp = timestamp;
        }

        public static String b(a entry) {
            return entry == null ? null : entry.token;
        }
    }
}
