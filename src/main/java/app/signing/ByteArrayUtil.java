/*
 * Forwards a byte range copy to System.arraycopy with the arguments unchanged.
 */
package app.signing;

public class ByteArrayUtil {
    
    public static void copyBytes(byte[] src, int srcPos, byte[] dst, int destPos, int count) {
        System.arraycopy(src, srcPos, dst, destPos, count);
    }
}
