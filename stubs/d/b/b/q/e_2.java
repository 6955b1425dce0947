/* Stand-in for the push service's library-version type (not served by any registry). */
package d.b.b.q;

public abstract class e_2 {
    public abstract String name();

    public abstract String version();
}
