package com.zenlanex.apps;

import d.e.a.d.a;

public class BlockAppCallback implements a {
    public final BlockAppTask blockAppTask;

    public BlockAppCallback(BlockAppTask task) {
        blockAppTask = task;
    }
}
