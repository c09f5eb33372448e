/*
 * Receives LocationManager results: onStart, then coordinates or an address, or a denial, GPS-off
 * or failure notice.
 */
package com.ixrovio.library.location;

import com.ixrovio.library.model.LocationBean;

public interface OnAddressGotListener {

    void onStart();

    void onLocationGot(LocationBean locationBean);

    void onAddressGot(LocationBean locationBean);

    void onPermissionsDenied();

    void onGPSClosed();

    void onFailed();

}
