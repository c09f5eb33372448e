package com.ixrovio.dating.message.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks the chat server for the partners of my conversations; the answer is a ContactResultIQ.
 */
public class ContactSendIQ extends IQ {
    public static String ElementName = "query";
    public static String NameSpace = "custom:iq:contact";

    public ContactSendIQ() {
        super(ElementName, NameSpace);
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
