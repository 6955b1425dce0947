package com.zenlanex.apps;

/**
 * Callback of a blocked-apps request.
 */
public interface BlockAppListener {
}
