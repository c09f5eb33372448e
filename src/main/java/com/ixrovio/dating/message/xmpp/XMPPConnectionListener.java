package com.ixrovio.dating.message.xmpp;

import com.ixrovio.dating.message.IMService;
import com.ixrovio.dating.message.event.EventIMConnectionChange;
import com.ixrovio.library.rxbus.BusProvider;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Reports the state of the logged-in chat connection on the bus: a closed stream shows the
 * reconnect bar of the chat screen, a resumed or repeated login hides it.
 */
public class XMPPConnectionListener implements ConnectionListener {

    private volatile static XMPPConnectionListener mInstance;

    private XMPPConnectionListener() {
    }

    public static XMPPConnectionListener getConnectionListener() {
        if (null == mInstance) {
            synchronized (XMPPConnectionListener.class) {
                if (null == mInstance) {
                    mInstance = new XMPPConnectionListener();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void connected(XMPPConnection connection) {
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        BusProvider.getInstance().post(new EventIMConnectionChange(IMService.IS_CONNECTION_SUCCESS));
    }

    @Override
    public void connectionClosed() {
        BusProvider.getInstance().post(new EventIMConnectionChange(IMService.IS_CONNECTION_FAIL));
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        BusProvider.getInstance().post(new EventIMConnectionChange(IMService.IS_CONNECTION_FAIL));
    }
}
