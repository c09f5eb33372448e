/*
 * IQ that holds the conversation list built by ContactProvider, using ContactSendIQ's element name
 * and namespace.
 */
package com.ixrovio.dating.message.xmpp.iq;

import com.ixrovio.dating.message.model.ConversationBean;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ContactResultIQ extends IQ {
	public List<ConversationBean> list;
	
	public ContactResultIQ(){
		super(ContactSendIQ.ElementName,ContactSendIQ.NameSpace);
	}

	public List<ConversationBean> getList(){
		return list;
	}
	
	public void setList(List<ConversationBean> list){
		this.list = list;
	}
	
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		// Serializing this IQ writes only an empty child element, and the list is not written back
		// to XML.
		xml.setEmptyElement();
		return xml;
	}
}
