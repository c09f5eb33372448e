/*
 * Contract for building a visitors view, filling it with a total count, and cancelling its HTTP
 * request.
 */
package com.ixrovio.library.manager;

import android.content.Context;
import android.view.View;

public interface IContactsManager {
    void makeVisitorsLayout(Context context);

    View getVisitorsLayout();

    void fillData(long totalVisitors);

    void cancelHttpRequest();
}
