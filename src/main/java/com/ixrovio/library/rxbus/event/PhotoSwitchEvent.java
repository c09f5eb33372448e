package com.ixrovio.library.rxbus.event;

/**
 * A photo of the gallery moved from one position to another (type 3: set as main photo).
 */
public class PhotoSwitchEvent implements BaseEvent {
    public int type;
    public int fromPos;
    public int toPos;

    public PhotoSwitchEvent(int type, int fromPos, int toPos) {
        this.type = type;
        this.fromPos = fromPos;
        this.toPos = toPos;
    }
}
