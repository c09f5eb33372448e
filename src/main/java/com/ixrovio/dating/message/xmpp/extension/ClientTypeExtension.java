/*
 * Defines a Smack message extension that carries a client type string as the text of a namespaced
 * element.
 */
package com.ixrovio.dating.message.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ClientTypeExtension implements ExtensionElement {
	
	public static String ElementName = "client";
	public static String NameSpace = "custom:message:client";
	
	/**
	 * This is empty by default, so toXML writes an element with no text until setClientType is
	 * called.
	 */
	private String clientType = "";
	
	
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
		return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + clientType
				+ "</"+ElementName+">";
	}
	
	public String getClientType() {
		return clientType;
	}

	public void setClientType(String type) {
		this.clientType = type;
	}
}
