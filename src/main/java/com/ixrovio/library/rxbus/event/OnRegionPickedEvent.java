package com.ixrovio.library.rxbus.event;

import com.ixrovio.library.model.LocationBean;

/**
 * The region picker's result; locationBean may be null.
 */
public class OnRegionPickedEvent implements BaseEvent {
    public LocationBean locationBean;

    public OnRegionPickedEvent(LocationBean locationBean) {
        this.locationBean = locationBean;
    }
}
