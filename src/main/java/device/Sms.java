package device;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.Job;
import unnamed.Log;

public class Sms implements Job {

    public final Object transform(Object arg) throws IOException {
        String[] parts = (String[]) arg;
        String message = parts[0];
        String recipient = parts[1];

        // Send SMS
        String addr = "sms://" + recipient;
        MessageConnection conn = (MessageConnection) Connector.open(addr);
        // The connection is closed in finally even if send throws. The IOException then propagates
        // and success is not reported.
        try {
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(addr);
            msg.setPayloadText(message);
            conn.send(msg);
        } finally {
            conn.close();
        }

        Log.reportSmsSuccess(message, recipient, "Generic");

        return null;
    }
}
