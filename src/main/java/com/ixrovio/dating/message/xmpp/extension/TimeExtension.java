package com.ixrovio.dating.message.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * The server's time of a chat message. ElementName is also the attribute name of the time on a
 * receipt (see ReceiptsProvider).
 */
public class TimeExtension implements ExtensionElement {
    public static String ElementName = "time";
    public static String NameSpace = "custom:message:time";

    private String time = "";

    @Override
    public String getElementName() {
        return ElementName;
    }

    @Override
    public String getNamespace() {
        return NameSpace;
    }

    @Override
    public String toXML(String xmlEnvironment) {
        return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + time
                + "</" + ElementName + ">";
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
