package com.ixrovio.dating.message.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * The server's id of a chat message. ElementName is also the attribute name of the server id on a
 * receipt (see ReceiptsProvider).
 */
public class ServerIDExtension implements ExtensionElement {
    public static String ElementName = "sID";
    public static String NameSpace = "custom:message:sid";

    private String sID = "";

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
        return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + sID
                + "</" + ElementName + ">";
    }

    public String getSID() {
        return sID;
    }

    public void setSID(String sID) {
        this.sID = sID;
    }
}
