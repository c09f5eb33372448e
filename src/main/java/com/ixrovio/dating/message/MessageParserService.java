/*
 * Reads fields out of received XMPP messages: sender and receiver ids from the JIDs, time and type
 * from the custom extensions, and receipt data by pull-parsing the message's own XML. It is a
 * stateless lazy singleton whose id helpers rely on IMService.getUserID and its prefix_digits@ JID
 * pattern.
 */
package com.ixrovio.dating.message;

import android.util.Xml;

import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.dating.message.xmpp.extension.ReceiptsExtension;
import com.ixrovio.dating.message.xmpp.extension.TimeExtension;
import com.ixrovio.dating.message.xmpp.extension.TypeExtension;

import java.io.StringReader;

import org.jivesoftware.smack.packet.Message;
import org.xmlpull.v1.XmlPullParser;

public class MessageParserService {
    private static volatile MessageParserService mInstance;

    private MessageParserService() {

    }

    public static MessageParserService getInstance() {
        if (mInstance == null) {
            synchronized (MessageParserService.class) {
                if (mInstance == null) {
                    mInstance = new MessageParserService();
                }
            }
        }
        return mInstance;
    }

    public ReceiptsExtension getReceiptsExtension(Message message) {
        return parseMessage(message);
    }

    /**
     * Serializes the whole message and scans it with a pull parser for the cID and type elements,
     * copying their text into a new receipt. Parse errors are logged, and the receipt is returned
     * with whatever was filled in before the error.
     */
    private ReceiptsExtension parseMessage(Message message) {
        XmlPullParser parser = Xml.newPullParser();
        StringReader stringReader = null;
        String xml = message.toXML("custom:message:receipts").toString();
        ReceiptsExtension receiptsExtension = new ReceiptsExtension();
        // This runs outside the try, so a recipient JID without the _digits@ form makes parseLong
        // throw NumberFormatException to the caller.
        receiptsExtension.setSID(Long.parseLong(IMService.getUserID(message.getTo())));
        try {
            stringReader = new StringReader(xml);
            parser.setInput(stringReader);
            int eventType = parser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("cID".equals(parser.getName())) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next call moves past it.
                            receiptsExtension.setCID(parser.nextText());
                        } else if (TypeExtension.ElementName.equals(parser.getName())) {
                            receiptsExtension.setCsType(parser.nextText());
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return receiptsExtension;
    }

    public String getTime(Message message) {
        String time = "";
        TimeExtension timeExtension = (TimeExtension) message.getExtension(TimeExtension.ElementName, TimeExtension.NameSpace);
        if (timeExtension != null) {
            time = timeExtension.getTime();
        }
        return time;
    }

    public String getType(Message message) {
        // Messages without a type extension count as CHAT.
        String type = MessageType.CHAT.toString();
        TypeExtension typeExtension = (TypeExtension) message.getExtension(TypeExtension.ElementName, TypeExtension.NameSpace);
        if (typeExtension != null) {
            type = typeExtension.getType();
        }
        return type;
    }

    public long getSenderID(Message message) {
        IMService.getInstance();
        // getUserID returns an empty string when the sender JID has no _digits@ part, and
        // parseLong then throws NumberFormatException; getReceiverID does the same for the
        // recipient.
        long senderID = Long.parseLong(IMService.getUserID(message.getFrom()));
        return senderID;
    }

    public long getReceiverID(Message message) {
        IMService.getInstance();
        long receiverID = Long.parseLong(IMService.getUserID(message.getTo()));
        return receiverID;
    }
}
