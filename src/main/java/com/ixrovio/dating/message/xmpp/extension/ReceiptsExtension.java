package com.ixrovio.dating.message.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * A receipt for a sent message: the client id (cID) of the message, the id of the chat partner or
 * server (sID), the time and the cs-type, which error receipts use for their code.
 */
public class ReceiptsExtension implements ExtensionElement {
    public static String ElementName = "received";
    public static String NameSpace = "custom:message:receipts";

    private String cID;
    private long sID;
    private String time;
    private String csType;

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
        return "<" + ElementName + " xmlns=\"" + NameSpace + "\" " + ClientIDExtension.ElementName + "=\"" + cID
                + "\" " + ServerIDExtension.ElementName + "=\"" + sID + "\" " + TimeExtension.ElementName + "=\""
                + time + "\"/>";
    }

    public String getCID() {
        return cID;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public long getSID() {
        return sID;
    }

    public void setSID(long sID) {
        this.sID = sID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCsType(String csType) {
        this.csType = csType;
    }

    /**
     * The code of the receipt is its cs-type: an error receipt carries the error bits there.
     */
    public String getCode() {
        return csType;
    }
}
