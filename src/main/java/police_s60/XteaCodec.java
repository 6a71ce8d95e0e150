/*
 * Encrypts and decrypts byte arrays by packing them into little-endian int arrays and running a
 * block cipher over the whole array with a four-int key. encrypt appends the original byte length
 * as an extra int before encoding, and decrypt reads that last int to trim its output, so the two
 * must be used as a pair. loadImage reads a .img resource, decrypts it with a key built into the
 * method and turns the result into an Image.
 */
package police_s60;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

class XteaCodec {

    /**
     * Works in place and returns the same array; arrays of fewer than two ints are returned
     * unchanged.
     */
    public static int[] decodeInts(int[] arr, int[] key) {

        int x, n;
        int y ;
        int delta = 0x9e3779b9;
        n = arr.length - 1;
        if (n < 1) {
            return arr;
        }
        // A shorter key is copied into four ints with zeros after it; only the first four ints are
        // ever indexed.
        if (key.length < 4) {
            int[] paddedKey = new int[4];
            System.arraycopy(key, 0, paddedKey, 0, key.length);
            key = paddedKey;
        }
        int p, q;
        // The round count is 6 + 52/(n+1), so for 10 ints n is 9 and there are 11 rounds. The
        // running sum starts at rounds times delta, wrapping as int arithmetic does, and drops by
        // delta each round, undoing encodeInts' rising sum in reverse element order.
        q = 6 + 52 / (n + 1);
        q *= delta;

        for (y = arr[n], x = arr[0]; q != 0; q -= delta) {
            int e = (q >>> 2) & 3;
            for (p = n; p > 0; p--) {
                y = arr[p - 1];
                x = arr[p]
                    -= ((y >>> 5) ^ (x << 2)) + ((x >>> 3) ^ (y << 4))
                    ^ (q ^ x) + (key[p & 3 ^ e] ^ y);
            }
            y = arr[n];
            x = arr[0]
                -= ((y >>> 5) ^ (x << 2)) + ((x >>> 3) ^ (y << 4))
                ^ (q ^ x) + (key[p & 3 ^ e] ^ y);
        }
        return arr;
    }

    public static byte[] decrypt(byte[] bytes, byte[] key) {
        if (bytes.length == 0) {
            return bytes;
        }
        // The input must be encrypt output, whose last int holds the plain length; intsToBytes
        // uses that length to cut off the padding.
        return intsToBytes(
                decodeInts(bytesToInts(bytes, false),
                bytesToInts(key, false)), true);
    }

    public static int[] encodeInts(int[] v, int[] k) {

        int delta = 0x9e3779b9;
        int x;
        int z;

        int n = v.length - 1;

        if (n < 1) {
            return v;
        }
        if (k.length < 4) {
            int[] paddedKey = new int[4];
            System.arraycopy(k, 0, paddedKey, 0, k.length);
            k = paddedKey;
        }

        z = v[n];
        int y = v[0];
        int sum = 0;
        int p, q;
        // Uses the same round count as decodeInts, so the two stay in step.
        q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += delta;
            int e = (sum >>> 2) & 3;
            // Each element is mixed with its neighbours, and the last element wraps round to the
            // first.
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))
                        ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
            }
            y = v[0];
            z = v[n] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))
                    ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
        }
        return v;
    }

    public static byte[] encrypt(byte[] bytes, byte[] key) {
        if (bytes.length == 0) {
            return bytes;
        }
        // The length int added here makes every encrypted result a multiple of four bytes.
        return intsToBytes(
                encodeInts(bytesToInts(bytes, true),
                bytesToInts(key, false)), false);
    }

    public static Image loadImage(String imgName)
  {
    try {
      // The resource is looked up through the Image class with an absolute path; for example, the
      // name bg gives /bg.img.
      Class class1 = Class.forName("javax.microedition.lcdui.Image");
      InputStream in = class1.getResourceAsStream((new StringBuffer()).append("/").append(imgName).append(".img").toString());
      DataInputStream dataIn = new DataInputStream(in);
      // available() and a single read may both fall short of the resource, so read to the end.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte buffer[] = new byte[1024];
      for (int n; (n = dataIn.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
      dataIn.close();
      byte bytes[] = out.toByteArray();
      String _passwordStr = "1234567890abcdef";
      byte _password[] = _passwordStr.getBytes();
      bytes = decrypt(bytes, _password);
      return Image.createImage(bytes, 0, bytes.length);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    // Returns null, after printing the stack trace, if the resource is missing, decryption fails
    // or the bytes are not an image.
    return null;
  }

    private static byte[] intsToBytes(int[] v, boolean includeLength) {
        // Without a length, each int gives four bytes. With one, the last int sets how many bytes
        // are kept, and that number must not exceed four times the count of ints.
        int n = v.length << 2;
        if (includeLength) {
            n = v[v.length - 1];
        }
        byte[] arr = new byte[n];
        for (int i = 0; i < n; i++) {
            // Byte i comes from int i/4 shifted right by 8 times i%4, so the lowest byte comes
            // first.
            arr[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return arr;
    }

    private static int[] bytesToInts(byte[] arr, boolean includeLength) {
        // Rounds up: 5 bytes need 2 ints, or 3 ints when a length is included, the last holding 5.
        int length = (arr.length & 3) == 0 ? arr.length >>> 2 : (arr.length >>> 2) + 1;

        int[] nums;
        if (includeLength) {
            nums = new int[length + 1];
            nums[length] = arr.length;
        } else {
            nums = new int[length];
        }

        for (int i = 0; i < arr.length; i++) {
            nums[i >>> 2] |= ((arr[i] & 0xff) << ((i & 3) << 3));
        }

        return nums;
    }
}
