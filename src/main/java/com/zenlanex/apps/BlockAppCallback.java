/*
 * Carries the BlockAppTask to response handlers, which cast listeners to this type.
 */
package com.zenlanex.apps;

public class BlockAppCallback implements BlockAppListener {
    public final BlockAppTask blockAppTask;

    public BlockAppCallback(BlockAppTask task) {
        blockAppTask = task;
    }
}
