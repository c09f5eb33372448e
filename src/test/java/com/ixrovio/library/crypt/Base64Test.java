/*
 * Checks that the project's Base64 gives padded standard output with no line breaks, that decode
 * reverses encode, and that decode throws Base64DecoderException on bad or cut input.
 */
package com.ixrovio.library.crypt;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Base64Test {

    @Test
    public void encodesStandardPaddedWithoutLineBreaks() {
        assertEquals("c2VjcmV0MTIz", Base64.encode("secret123".getBytes(Charset.forName("UTF-8"))));
        // 13 bytes leave one byte after four full groups, hence two = of padding; the 9 bytes
        // above fill three groups and need none.
        assertEquals("MTcwMDAwMDAwMDAwMA==", Base64.encode("1700000000000".getBytes(Charset.forName("UTF-8"))));
        // Standard alphabet: + and /, not the URL-safe - and _.
        assertEquals("+/8=", Base64.encode(new byte[]{(byte) 0xfb, (byte) 0xff}));

        String longValue = Base64.encode(new byte[200]);
        assertFalse(longValue.contains("\n"));
        // 200 bytes make 67 groups of 4 characters (66 full and one padded), so 268, and any line
        // break would add to that.
        assertEquals(268, longValue.length());
    }

    @Test
    public void decodeInvertsEncode() throws Base64DecoderException {
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            // Covers every one of the 256 byte values.
            bytes[i] = (byte) i;
        }
        assertArrayEquals(bytes, Base64.decode(Base64.encode(bytes)));
        assertArrayEquals("pässword".getBytes(Charset.forName("UTF-8")), Base64.decode("cMOkc3N3b3Jk"));
    }

    @Test(expected = Base64DecoderException.class)
    public void decodeOfBadCharactersThrows() throws Base64DecoderException {
        // The * is outside the alphabet.
        Base64.decode("c2Vj*mV0");
    }

    @Test(expected = Base64DecoderException.class)
    public void decodeOfTruncatedInputThrows() throws Base64DecoderException {
        // Nine characters: one past two full groups of four, which is too few for another byte.
        Base64.decode("c2VjcmV0M");
    }
}
