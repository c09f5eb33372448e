package com.ixrovio.library.slidelayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open rows of one list so that opening or touching one row closes the others.
 */
public class SlideManager {
    private final List<SlideLayout> mOpenLayouts = new ArrayList<>();

    public void onChange(SlideLayout layout, boolean isOpen) {
        if (isOpen) {
            if (!mOpenLayouts.contains(layout)) mOpenLayouts.add(layout);
        } else {
            mOpenLayouts.remove(layout);
        }
    }

    /**
     * Closes every open row except the given one.
     *
     * @return whether any row was closed
     */
    public boolean closeAll(SlideLayout except) {
        boolean closed = false;
        for (SlideLayout layout : new ArrayList<>(mOpenLayouts)) {
            if (layout == except) continue;
            // A recycled row may have been closed by a rebind since it was recorded.
            if (layout.isOpen()) {
                layout.close();
                closed = true;
            }
            mOpenLayouts.remove(layout);
        }
        return closed;
    }
}
