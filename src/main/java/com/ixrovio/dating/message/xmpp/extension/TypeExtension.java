/*
 * Defines a Smack message extension that carries a message type string as the text of a namespaced
 * cs-type element.
 */
package com.ixrovio.dating.message.xmpp.extension;

import org.jivesoftware.smack.packet.ExtensionElement;

public class TypeExtension implements ExtensionElement{
	public static String ElementName = "cs-type";
	public static String NameSpace = "custom:message:type";
	/**
	 * This stays unset until setType is called, and string concatenation in toXML writes an unset
	 * value as the text null.
	 */
	private String type;
	
	@Override
	public String getElementName() {
		return ElementName;
	}

	@Override
	public String getNamespace() {
		return NameSpace;
	}


	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toXML(String xmlEnvironment){
		return "<" + ElementName + " xmlns=\"" + NameSpace + "\">" + type
				+ "</"+ElementName+">";
	}
}
