/*
 * Supplies one shared INSTANCE of an e_2 implementation that adds no members.
 */
package app.net.util;

import d.b.a.a.e_2;

public final class NoOpListener implements e_2 {
	public static final e_2 INSTANCE = new NoOpListener();
}
