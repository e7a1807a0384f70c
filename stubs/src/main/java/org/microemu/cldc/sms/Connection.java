/*
 * Stand-in for the `sms://` connection that MicroEmulator's Connector.open
 * looks up by protocol name (JSR-120 Wireless Messaging's API interfaces come
 * from Maven Central's microemu-jsr-120). Nothing is sent: each text message
 * is recorded as {recipient, text} in `sent` and printed on standard output.
 */
package org.microemu.cldc.sms;

import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    public static final Vector sent = new Vector();

    private String address;

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        SmsMessage message = new SmsMessage();
        message.setAddress(address);
        return message;
    }

    /**
     * Always 1 whatever the text length, unlike JSR-120, which counts the segments the message
     * needs.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    /**
     * Throws instead of blocking until a message arrives, as JSR-120's receive does.
     */
    public Message receive() {
        throw new UnsupportedOperationException("no incoming messages here");
    }

    public void send(Message message) {
        String recipient = message.getAddress();
        if (recipient != null && recipient.startsWith("sms://"))
            recipient = recipient.substring(6);
        String text = ((TextMessage) message).getPayloadText();
        sent.addElement(new String[] {recipient, text});
        System.out.println("SMS to " + recipient + ": " + text);
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    static class SmsMessage implements TextMessage {
        private String address;
        private String text;

        public String getAddress() { return address; }

        public void setAddress(String address) { this.address = address; }

        public Date getTimestamp() { return null; }

        public String getPayloadText() { return text; }

        public void setPayloadText(String text) { this.text = text; }
    }
}
