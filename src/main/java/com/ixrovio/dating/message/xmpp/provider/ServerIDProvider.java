package com.ixrovio.dating.message.xmpp.provider;

import com.ixrovio.dating.message.xmpp.extension.ServerIDExtension;

import java.io.IOException;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the text of a ServerIDExtension element; nextText leaves the parser on its end tag.
 */
public class ServerIDProvider extends ExtensionElementProvider<ServerIDExtension> {

    @Override
    public ServerIDExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        ServerIDExtension extension = new ServerIDExtension();
        extension.setSID(parser.nextText());
        return extension;
    }
}
