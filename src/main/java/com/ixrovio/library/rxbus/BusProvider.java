package com.ixrovio.library.rxbus;

import com.hwangjr.rxbus.Bus;
import com.hwangjr.rxbus.thread.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's one event bus. Events may be posted from any thread; subscribers choose their thread
 * with @Subscribe(thread = ...). It remembers who is registered, so isRegistered can be asked and
 * unregistering an object that is not registered does nothing.
 */
public class BusProvider extends Bus {

    private static volatile BusProvider mInstance;

    private final Set<Object> mRegistered = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

    private BusProvider() {
        super(ThreadEnforcer.ANY);
    }

    public static BusProvider getInstance() {
        if (mInstance == null) {
            synchronized (BusProvider.class) {
                if (mInstance == null) {
                    mInstance = new BusProvider();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void register(Object object) {
        super.register(object);
        mRegistered.add(object);
    }

    @Override
    public void unregister(Object object) {
        if (mRegistered.remove(object)) {
            super.unregister(object);
        }
    }

    public boolean isRegistered(Object object) {
        return mRegistered.contains(object);
    }
}
