/*
 * Builds a set-type IQ whose query child carries the given id as one userID element, written as
 * decimal text.
 */
package com.ixrovio.dating.message.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * Marks every message from a user as read on the chat server.
 */
public class MarkAsReadSendIQ extends IQ {
    public static String ElementName = "query";
    public static String NameSpace = "custom:iq:markread";

    private long toID;

    public MarkAsReadSendIQ(long toID) {
        super(ElementName, NameSpace);
        this.toID = toID;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the start tag first so the userID child lands inside the query element.
        xml.rightAngleBracket();
        xml.element("userID", String.valueOf(toID));
        return xml;
    }
}
