package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBCRC
{
    public static int CRC32Table[] = new int[256];
    public static int CRC32CTable[] = new int[256];
    static 
    {
        system.fpc_tcon_cardinal_array_from_string("", CRC32Table, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("", CRC32CTable, 0, 256);
    }

    // Table-driven CRC-32 over ch[idx .. idx+len-1]; the running value is not inverted
    public static final int crc32(byte ch[], int idx, int len, int crc)
    {
        int count = (idx + len) - 1;
        if(count >= idx)
        {
            idx--;
            do
            {
                idx++;
                int index = ((((ch[idx] & 0xff) ^ crc) >>> 0) & 0xff) >>> 0;
                crc = (CRC32Table[index] ^ (crc >>> 8)) >>> 0;
            } while(count > idx);
        }
        return crc;
    }

    public static final int crc32(byte ch[], int idx, int len)
    {
        return crc32(ch, idx, len, 0);
    }

    // CRC-32C (Castagnoli); the running value is inverted before and after
    public static final int crc32C(byte ch[], int idx, int len, int crc)
    {
        crc = ~crc;
        int count = (idx + len) - 1;
        if(count >= idx)
        {
            idx--;
            do
            {
                idx++;
                int index = ((((ch[idx] & 0xff) ^ crc) >>> 0) & 0xff) >>> 0;
                crc = (CRC32CTable[index] ^ (crc >>> 8)) >>> 0;
            } while(count > idx);
        }
        crc = ~crc;
        return crc;
    }

    public static final int crc32C(byte ch[], int idx, int len)
    {
        return crc32C(ch, idx, len, 0);
    }

}
