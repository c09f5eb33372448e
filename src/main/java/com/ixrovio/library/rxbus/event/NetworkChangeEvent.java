package com.ixrovio.library.rxbus.event;

/**
 * Posted by NetworkConnectChangedReceiver when connectivity changes.
 */
public class NetworkChangeEvent implements BaseEvent {
    public boolean isConnected;

    public NetworkChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
