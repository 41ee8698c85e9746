package app.signing;

public class ByteArrayUtil {
    
    /**
     * Straight wrapper over System.arraycopy with the same argument order and exceptions.
     */
    public static void copyBytes(byte[] src, int tx, byte[] dst, int px, int count) {
        System.arraycopy(src, tx, dst, px, count);
    }
}
