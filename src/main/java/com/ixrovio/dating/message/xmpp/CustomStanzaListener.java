/*
 * Watches every stanza, and for Message stanzas that carry a receipts extension, passes its CID,
 * SID, code and the message type to IMService. Other stanzas, and messages without the extension,
 * are ignored.
 */
package com.ixrovio.dating.message.xmpp;

import com.ixrovio.dating.message.IMService;
import com.ixrovio.dating.message.MessageParserService;
import com.ixrovio.dating.message.xmpp.extension.ReceiptsExtension;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class CustomStanzaListener implements StanzaListener {

    @Override
    public void processStanza(Stanza packet) {
        if (packet instanceof Message) {
            Message message = (Message) packet;

            // The message parser extracts the extension; null means the message carries no
            // receipt.
            ReceiptsExtension receiptsExtension = MessageParserService.getInstance().getReceiptsExtension(message);
            if (null != receiptsExtension) {
                IMService.getInstance().processMessageReceipts(
                        receiptsExtension.getCID(),
                        receiptsExtension.getSID(),
                        receiptsExtension.getCode(),
                        message.getType());
            }

        }
    }
}
