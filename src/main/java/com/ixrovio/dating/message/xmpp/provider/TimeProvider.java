package com.ixrovio.dating.message.xmpp.provider;

import com.ixrovio.dating.message.xmpp.extension.TimeExtension;

import java.io.IOException;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the text of a TimeExtension element; nextText leaves the parser on its end tag.
 */
public class TimeProvider extends ExtensionElementProvider<TimeExtension> {

    @Override
    public TimeExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        TimeExtension extension = new TimeExtension();
        extension.setTime(parser.nextText());
        return extension;
    }
}
