/*
 * Defines a Smack message extension that carries a client-side message identifier as the text
 * inside a namespaced element.
 */
package com.ixrovio.dating.message.xmpp.extension;

import java.util.UUID;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ClientIDExtension implements ExtensionElement {
	
	/**
	 * ReceiptsProvider reuses this name as the attribute that holds the client ID on a received
	 * element.
	 */
	public static String ElementName = "cID";
	public static String NameSpace = "custom:message:id";

	/**
	 * Starts as a random UUID for each new instance, and setCID overwrites it.
	 */
	private String cID = UUID.randomUUID().toString();

	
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
		return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + cID
				+ "</"+ElementName+">";
	}

	public String getCID() {
		return cID;
	}

	public void setCID(String cID) {
		this.cID = cID;
	}

}
