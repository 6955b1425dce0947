package d.a.a.a;

/**
 * Stores a value in the app's settings; null removes the key.
 */
public final class a {
    private a() {
    }

    public static void b(String key, String value) {
        d.b.a.b.b.o.b.f().edit().putString(key, value).apply();
    }
}
