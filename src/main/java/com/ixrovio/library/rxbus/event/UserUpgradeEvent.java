package com.ixrovio.library.rxbus.event;

/**
 * My gold state changed after a purchase.
 */
public class UserUpgradeEvent implements BaseEvent {
    public int gold;

    public UserUpgradeEvent(int gold) {
        this.gold = gold;
    }
}
