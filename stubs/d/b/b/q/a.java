/* Stand-in for the push service's library version value (not served by any registry). */
package d.b.b.q;

public class a extends e_2 {
    private final String name;
    private final String version;

    public a(String name, String version) {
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
