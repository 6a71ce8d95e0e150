// Billing stand-in: the connection MicroEmulator loads by name for "sms://". No SMS or billing
// service is reached from here, so it answers unpaid: send throws IOException and nothing is sent.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setAddress(String address) {
            }

            public void setPayloadText(String text) {
            }
        };
    }

    public void send(Message msg) throws IOException {
        throw new IOException("billing stand-in: not paid");
    }

    public void close() {
    }
}
