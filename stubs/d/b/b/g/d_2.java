/*
 * Stand-in for the push service's component description (not served by any registry): the type it
 * provides, its kind (0 a single value, 1 one value of a set) and its factory.
 */
package d.b.b.g;

public class d_2<T> {
    public final Class<T> type;
    public final int kind;
    public final c_2 factory;

    private d_2(Class<T> type, int kind, c_2 factory) {
        this.type = type;
        this.kind = kind;
        this.factory = factory;
    }

    public static <T> b<T> a(Class<T> type) {
        return new b<>(type);
    }

    public static class b<T> {
        private final Class<T> type;
        public int d;
        private c_2 factory;

        b(Class<T> type) {
            this.type = type;
        }

        public b<T> d(c_2 factory) {
            this.factory = factory;
            return this;
        }

        public d_2<T> c() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new d_2<>(type, d, factory);
        }
    }
}
