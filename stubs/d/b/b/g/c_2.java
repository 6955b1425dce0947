/* Stand-in for the push service's component factory of one ready value (not served by any registry). */
package d.b.b.g;

public class c_2 {
    private final Object value;

    public c_2(Object value) {
        this.value = value;
    }

    public Object a() {
        return value;
    }
}
