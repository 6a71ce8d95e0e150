/*
 * Sends payment text messages and keeps a single int in the record store named payRecode. The
 * constructor reads a reference string from the resource w.w, and each message carries the keyword
 * followed by that reference. storeValue, readStoredValue and hasStoredRecord all work on record 1
 * of the same store. The send methods return 0 on success, 1 when the platform refuses with a
 * SecurityException and 2 on an I/O failure.
 */
package police_s60;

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

public class SmsPayment {

  private final String shortCodeA;
  private final String shortCodeB;
  private final String keyword;
  private final String recordStoreName;
  /**
   * These values match the numbers sendSms returns.
   */
  public final byte resultOk;
  public final byte resultCancelled;
  public final byte resultFailed;
  public final byte resultNotSent;
  /**
   * Stays empty when the resource is missing or unreadable, so messages then carry only the
   * keyword.
   */
  private String paymentRef;

  public SmsPayment() {
    shortCodeA = "55501";
    shortCodeB = "5550123";
    keyword = "YX";
    recordStoreName = "payRecode";
    resultOk = 0;
    resultCancelled = 1;
    resultFailed = 2;
    resultNotSent = -1;
    paymentRef = "";
    String code = readCodeFromResource();
    if (code != null) {
      paymentRef = code;
    }
  }

  /**
   * Returns -1 when the store is empty or an exception occurs. Otherwise it returns the first four
   * bytes of record 1 as a big-endian int, the form storeValue writes.
   */
  public int readStoredValue() {
    int paymentCode;
    RecordStore recordStore;
    paymentCode = -1;
    recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore("payRecode", true);
      if (recordStore.getNumRecords() > 0) {
        ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
        DataInputStream dis = new DataInputStream(bais);
        paymentCode = dis.readInt();
        dis.close();
        bais.close();
      }
      if (recordStore != null) {
        recordStore.closeRecordStore();
      }
    }
    catch (RecordStoreNotOpenException rstonoe) {
      rstonoe.printStackTrace();
    } catch (RecordStoreException rste) {
      rste.printStackTrace();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
    return paymentCode;
  }

  /**
   * Builds G, the first int, W, then the second int, so ints 12 and 34 give G12W34. Returns null
   * if the resource is missing or a read fails before both ints are read.
   */
  private String readCodeFromResource() {
    String code = null;
    InputStream in;
    in = null;
    DataInputStream d;
    d = null;
    Class localClass = getClass();
    in = localClass.getResourceAsStream("w.w");
    d = new DataInputStream(in);
    if (in == null) {
      return code;
    }
    try {
      code = (new StringBuffer()).append("G").append(d.readInt()).append("W").append(d.readInt()).toString();
      System.out.println(code);
    }
    catch (IOException ie) {
      ie.printStackTrace();
    }
    finally {
      try {
        d.close();
        d = null;
        in = null;
      }
      catch (IOException ie) {
        ie.printStackTrace();
      }
    }
    return code;
  }

  /**
   * Opening with create set to true means the first call makes an empty store and returns false.
   */
  public boolean hasStoredRecord() {
    boolean hasRecord;
    RecordStore recordStore;
    hasRecord = false;
    recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore("payRecode", true);
      hasRecord = !(recordStore.getNumRecords() <= 0);
      recordStore.closeRecordStore();
    }
    catch (RecordStoreNotOpenException rste) {
      rste.printStackTrace();
    } catch (RecordStoreException rste) {
      rste.printStackTrace();
    }
    return hasRecord;
  }

  public byte sendToSecondary() {
    return sendSms("5550123", "YX");
  }

  public byte sendToPrimary() {
    return sendSms("55501", "YX");
  }

  /**
   * Record 1 is overwritten when it exists, so repeated calls do not add records. Returns false
   * when the value could not be stored.
   */
  public boolean storeValue(int paymentCode) {
    ByteArrayOutputStream baos;
    DataOutputStream dos;
    baos = new ByteArrayOutputStream();
    dos = new DataOutputStream(baos);
    RecordStore recordStore = null;
    try {
      dos.writeInt(paymentCode);
      dos.flush();
      byte record[] = baos.toByteArray();
      recordStore = RecordStore.openRecordStore("payRecode", true);
      if (recordStore.getNumRecords() > 0) {
        recordStore.setRecord(1, record, 0, record.length);
      } else {
        recordStore.addRecord(record, 0, record.length);
      }
      baos.close();
      dos.close();
      // On success the store is closed and the variable is nulled, so the finally block does not
      // close it a second time.
      recordStore.closeRecordStore();
      recordStore = null;
      return true;
    } catch (RecordStoreNotOpenException rste) {
      rste.printStackTrace();
    } catch (InvalidRecordIDException irde) {
      irde.printStackTrace();
    } catch (RecordStoreException rste) {
      rste.printStackTrace();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    } finally {
      try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
      } catch (RecordStoreException rste) {
        rste.printStackTrace();
      }
    }
    return false;
  }

  private byte sendSms(String code, String command) {
      MessageConnection conn;
      TextMessage tmsg;
      int result;
      conn = null;
      tmsg = null;
      // Starts as the failure code, so an IOException leaves 2.
      result = 2;
      try {
          String connStr = "sms://" + code;
          conn = (MessageConnection) Connector.open(connStr);
          tmsg = (TextMessage) conn.newMessage("text");
          tmsg.setAddress(connStr);
          tmsg.setPayloadText((new StringBuffer()).append(command).append(paymentRef).toString());
          conn.send(tmsg);
          result = 0;
      } catch (SecurityException se) {
          // A SecurityException, thrown when permission to send is denied, gives 1.
          result = 1;
          System.out.println("SEND_USERCANCLE");
          se.printStackTrace();
      } catch (IOException ioe) {
          System.out.println("SEND_FAIL");
          ioe.printStackTrace();
      } finally {
          // The connection is closed whatever happened; runtime exceptions other than
          // SecurityException still leave the method after this.
          try {
              if (conn != null) {
                  conn.close();
              }
              conn = null;
          } catch (IOException ioe) {
              ioe.printStackTrace();
          }
      }
      System.out.println("return result");
      return (byte) result;
  }
}
