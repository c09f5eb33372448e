/*
 * Parses a receipt extension into a ReceiptsExtension by reading the client ID, server ID and time
 * from attributes of a received start tag. The attribute names come from the element names of
 * ClientIDExtension, ServerIDExtension and TimeExtension. The loop stops at the first end tag of
 * any name.
 */
package com.ixrovio.dating.message.xmpp.provider;

import com.ixrovio.dating.message.xmpp.extension.ClientIDExtension;
import com.ixrovio.dating.message.xmpp.extension.ReceiptsExtension;
import com.ixrovio.dating.message.xmpp.extension.ServerIDExtension;
import com.ixrovio.dating.message.xmpp.extension.TimeExtension;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReceiptsProvider extends ExtensionElementProvider<ReceiptsExtension> {

	@Override
	public ReceiptsExtension parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		ReceiptsExtension receipts = new ReceiptsExtension();
		boolean done = false;
		int eventType = parser.getEventType();
		while(!done){
			String elementName = parser.getName();
			switch(eventType){
			case XmlPullParser.START_TAG:
				if("received".equals(elementName)){
					String cID = parser.getAttributeValue(null, ClientIDExtension.ElementName);
					String sID = parser.getAttributeValue(null, ServerIDExtension.ElementName);
					// The time is stored as the raw attribute string and is not parsed.
					String time = parser.getAttributeValue(null, TimeExtension.ElementName);
					receipts.setCID(cID);
					// If the server ID attribute is absent (null) or not numeric, Long.parseLong
					// throws NumberFormatException, so that attribute must be present and numeric.
					receipts.setSID(Long.parseLong(sID));
					receipts.setTime(time);
				}
				break;
			case XmlPullParser.END_TAG:
				done = true;
				break;
			
			}
			if(! done)
				eventType = parser.next();
		}
		return receipts;
	}

}
