package d.e.a.d;

/**
 * Callback of a blocked-apps request.
 */
public interface a {
}
