/*
 * Serializes a message's extra text as a namespaced XML child element of a Smack stanza;
 * ExtraProvider reads the same element back.
 */
package com.ixrovio.dating.message.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Extra text carried with a chat message.
 */
public class ExtraExtension implements ExtensionElement {
    public static String ElementName = "extra";
    public static String NameSpace = "custom:message:extra";

    /**
     * Starts empty, so an extension never given text still writes an empty element.
     */
    private String extra = "";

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
        // Escaping turns characters such as < and & into entities, keeping the element well
        // formed.
        return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + StringUtils.escapeForXml(extra)
                + "</" + ElementName + ">";
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
