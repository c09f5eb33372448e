package com.ixrovio.dating.message.xmpp.provider;

import com.ixrovio.dating.message.xmpp.extension.TypeExtension;

import java.io.IOException;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the text of a TypeExtension element; nextText leaves the parser on its end tag.
 */
public class TypeProvider extends ExtensionElementProvider<TypeExtension> {

    @Override
    public TypeExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        TypeExtension extension = new TypeExtension();
        extension.setType(parser.nextText());
        return extension;
    }
}
