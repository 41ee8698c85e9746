package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBBzip2BaseTypes {
    public final static byte ErrOutput = 2;
    public static int[] BZ2_crc32Table = new int[256];
    public static int[] BZ2_rNums = new int[512];

    static {
        system.fpc_tcon_cardinal_array_from_string("", BZ2_crc32Table, 0, 256);
        system.fpc_tcon_longint_array_from_string("", BZ2_rNums, 0, 512);
    }

}
