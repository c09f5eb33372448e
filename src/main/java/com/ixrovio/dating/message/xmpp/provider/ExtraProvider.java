package com.ixrovio.dating.message.xmpp.provider;

import com.ixrovio.dating.message.xmpp.extension.ExtraExtension;

import java.io.IOException;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the text of an ExtraExtension element; nextText leaves the parser on its end tag.
 */
public class ExtraProvider extends ExtensionElementProvider<ExtraExtension> {

    @Override
    public ExtraExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        ExtraExtension extension = new ExtraExtension();
        extension.setExtra(parser.nextText());
        return extension;
    }
}
