/*
 * Holds the memory pools Fresco registers, in registration order, and removes them when they are
 * unregistered.
 */
package com.ixrovio.library.app;

import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the memory pools Fresco registers.
 */
public class MyMemoryTrimmableRegistry implements MemoryTrimmableRegistry {

    /**
     * Wrapped as synchronized so adds and removes from different threads stay consistent;
     * registering the same pool twice keeps one entry.
     */
    private final Set<MemoryTrimmable> mTrimmables = Collections.synchronizedSet(new LinkedHashSet<MemoryTrimmable>());

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        mTrimmables.add(trimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        mTrimmables.remove(trimmable);
    }
}
