package com.ixrovio.dating.message.xmpp.provider;

import com.ixrovio.dating.message.xmpp.extension.ClientTypeExtension;

import java.io.IOException;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the text of a ClientTypeExtension element; nextText leaves the parser on its end tag.
 */
public class ClientTypeProvider extends ExtensionElementProvider<ClientTypeExtension> {

    @Override
    public ClientTypeExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        ClientTypeExtension extension = new ClientTypeExtension();
        extension.setClientType(parser.nextText());
        return extension;
    }
}
