package com.ixrovio.dating.message.xmpp.provider;

import com.ixrovio.dating.message.xmpp.extension.ClientIDExtension;

import java.io.IOException;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the text of a ClientIDExtension element; nextText leaves the parser on its end tag.
 */
public class ClientIDProvider extends ExtensionElementProvider<ClientIDExtension> {

    @Override
    public ClientIDExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        ClientIDExtension extension = new ClientIDExtension();
        extension.setCID(parser.nextText());
        return extension;
    }
}
