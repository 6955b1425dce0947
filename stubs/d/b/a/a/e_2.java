/* Stand-in for a push-service listener type with no members (not served by any registry). */
package d.b.a.a;

public interface e_2 {
}
