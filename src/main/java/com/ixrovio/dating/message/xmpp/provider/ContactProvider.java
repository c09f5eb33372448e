/*
 * Parses a contacts IQ response into a ContactResultIQ by walking pull-parser events until the
 * closing query tag. A query start tag creates the list and each item start tag creates a new
 * bean. A userID tag sets that bean's ID, and each item end tag appends the bean to the list.
 */
package com.ixrovio.dating.message.xmpp.provider;

import com.ixrovio.dating.message.model.ConversationBean;
import com.ixrovio.dating.message.xmpp.iq.ContactResultIQ;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactProvider extends IQProvider {

	@Override
	public Element parse(XmlPullParser parser,
			int initialDepth) throws XmlPullParserException, IOException, SmackException {
		ContactResultIQ contactIQ = new ContactResultIQ();
		
		boolean done = false;
		int eventType = parser.getEventType();
		ConversationBean item = null;
		List<ConversationBean> list = null;
		while(! done){
			String elementName = parser.getName();
			switch(eventType){
			case XmlPullParser.START_TAG:
				if("query".equals(elementName)){
					list = new ArrayList<ConversationBean>();
				}else if("item".equals(elementName)){
					item = new ConversationBean();
				}else if("userID".equals(elementName)){
					// nextText consumes the text and leaves the parser on userID's end tag, which
					// parser.next() at the bottom of the loop then steps past. Text that is not
					// numeric makes parseLong throw NumberFormatException.
					item.setId(Long.parseLong(parser.nextText()));
				}
				break;
			case XmlPullParser.END_TAG:
				if("item".equals(elementName)){
					list.add(item);
				}else if("query".equals(elementName)){
					done = true;
				}
				break;
			}
			// On the query end tag the parser is not advanced, so it stays on that tag when parse
			// returns.
			if(!done)
				eventType = parser.next();
		}
		contactIQ.setList(list);
		return contactIQ;
	}

}
