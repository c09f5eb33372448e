/*
 * Builds a set-type IQ whose query child holds one userID element; DeleteContactProvider returns
 * this same type when it reads the server's reply.
 */
package com.ixrovio.dating.message.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * Deletes my conversation with a user on the chat server.
 */
public class DeleteContactSendIQ extends IQ {
    public static String ElementName = "query";
    public static String NameSpace = "custom:iq:contact:delete";

    private long userID;

    public DeleteContactSendIQ(long userID) {
        super(ElementName, NameSpace);
        this.userID = userID;
        setType(Type.set);
    }

    public long getUserID() {
        return userID;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag first; without it the userID element would be written inside
        // that tag.
        xml.rightAngleBracket();
        xml.element("userID", String.valueOf(userID));
        return xml;
    }
}
