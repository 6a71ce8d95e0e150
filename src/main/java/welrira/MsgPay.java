/*
 * Keeps a single saved int in a record store and sends text-message payments. The constructor
 * reads an identifier from a bundled resource once, and sendMessage appends it to every payload,
 * so both pay methods depend on it. saveToRMS writes the int to record 1, which getPassedLevel and
 * isHasRecord read back. Every method opens and closes the store itself, so no store handle is
 * held between calls. Send outcomes come back as the SEND_ byte codes rather than as exceptions.
 */
package welrira;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class MsgPay {

    private final String PORT_66550 = "66550";
    private final String PORT_6655328 = "6655328";
    private final String DICTATE_YX = "YX";
    private final String strRecordName = "payRecode";
    /**
     * Result codes of the pay methods. sendMessage starts from SEND_FAIL and moves to SEND_SUCCESS
     * only after send returns.
     */
    public final byte SEND_SUCCESS = 0;
    public final byte SEND_USERCANCLE = 1;
    public final byte SEND_FAIL = 2;
    /**
     * Same value as the -1 that getPassedLevel returns when the store is empty or cannot be read.
     */
    public final byte REC_NONE = -1;
    /**
     * Appended to every SMS payload. It stays empty when the resource is absent, and then a
     * payload carries only the dictate text.
     */
    private String strWebID = "";

    public MsgPay() {
        String strWebIDTemp = getWebID();
        if (strWebIDTemp != null) {
            strWebID = strWebIDTemp;
        }

    }

    public int getPassedLevel() {
        int result = -1;

        try {
            // Passing true as the create flag makes a missing store instead of failing, so the
            // first call on a fresh device returns -1 rather than an error.
            RecordStore rs = RecordStore.openRecordStore(strRecordName, true);
            if (rs.getNumRecords() > 0) {
                // Reads only the first int of record 1, the layout saveToRMS writes, so a 7 saved
                // earlier comes back as 7.
                byte[] temp = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(temp);
                DataInputStream dis = new DataInputStream(bais);
                result = dis.readInt();
                dis.close();
                bais.close();

            }

            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return result;


    }

    private String getWebID() {
        String strWebID = null;

        InputStream in = this.getClass().getResourceAsStream("w.w");
        DataInputStream dis = new DataInputStream(in);
        if (in != null) {
            try {
                // Two big-endian ints form the ID; for example 12 and 345 give "G12W345". A
                // resource too short throws EOFException, which is an IOException, and null is
                // returned.
                strWebID = "G" + dis.readInt() + "W" + dis.readInt();
                System.out.println(strWebID);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    dis.close();
                    dis = null;
                    in = null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
        }
        return strWebID;
    }

    public boolean isHasRecord() {
        boolean result = false;
        try {
            RecordStore rs = RecordStore.openRecordStore(strRecordName, true);
            // True once saveToRMS has added record 1. Any store error reports false.
            result = rs.getNumRecords() > 0 ? true : false;
            rs.closeRecordStore();

        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public byte payOnePointFiveYuan() {
        // Both pay methods send the same dictate and differ only in the port they target.
        return sendMessage(PORT_6655328, DICTATE_YX);
    }

    public byte payOneYuan() {
        return sendMessage(PORT_66550, DICTATE_YX);
    }

    /**
     * Stores the value as a 4-byte int in record 1 so getPassedLevel can read it back. The first
     * save adds the record and later saves overwrite it. Returns false when the save failed.
     */
    public boolean saveToRMS(int value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        RecordStore rs = null;
        try {
            dos.writeInt(value);
            dos.flush();
            byte[] temp = bos.toByteArray();
            rs = RecordStore.openRecordStore(strRecordName, true);
            if (rs.getNumRecords() > 0) {
                // Record IDs start at 1, so the first addRecord creates record 1 and later saves
                // replace it in place.
                rs.setRecord(1, temp, 0, temp.length);
            } else {
                rs.addRecord(temp, 0, temp.length);
            }

            bos.close();
            dos.close();
            rs.closeRecordStore();
            // Closing the store here and nulling rs keeps the finally block from closing it a
            // second time.
            rs = null;
            return true;
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    private byte sendMessage(String strPort, String strDictate) {
        MessageConnection conn = null;
        byte result = SEND_FAIL;
        try {
            String address = "sms://" + strPort;
            conn = (MessageConnection) Connector.open(address);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(address);
            // Payload is the dictate followed by the ID, for example "YX" plus "G12W345".
            msg.setPayloadText(strDictate + strWebID);
            conn.send(msg);
            result = SEND_SUCCESS;
        } catch (SecurityException securityEx) {
            // A SecurityException, thrown when permission to send is refused, is reported as a
            // user cancel rather than as a failure.
            result = SEND_USERCANCLE;
            System.out.println("SEND_USERCANCLE");
            securityEx.printStackTrace();

        } catch (IOException ex) {
            // An IOException leaves result at SEND_FAIL.
            System.out.println("SEND_FAIL");
            ex.printStackTrace();

        } finally {
            try {
                if (conn != null) {
                    // Runs on every path. Exceptions not caught above still close the connection
                    // here before they propagate to the caller.
                    conn.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }


        System.out.println("return result");
        return result;
    }
}
