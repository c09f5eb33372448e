package com.ixrovio.dating.message.xmpp.provider;

import com.ixrovio.dating.message.xmpp.iq.DeleteContactSendIQ;

import java.io.IOException;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the chat server's answer to a DeleteContactSendIQ: a query that may name the user whose
 * conversation was deleted. The parser is left on the end tag of the query.
 */
public class DeleteContactProvider extends IQProvider<DeleteContactSendIQ> {

    @Override
    public DeleteContactSendIQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        long userID = 0;
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
            if (parser.next() == XmlPullParser.START_TAG && "userID".equals(parser.getName())) {
                userID = Long.parseLong(parser.nextText().trim());
            }
        }
        return new DeleteContactSendIQ(userID);
    }
}
