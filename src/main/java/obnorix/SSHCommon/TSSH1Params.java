/*
 * Holds two int settings plus a 16-byte session ID and a 32-byte session key as one record. Both
 * clone and fpcDeepCopy copy the ints by value and pass the target's own arrays to
 * fpc_copy_shallow_array, so the target keeps its own array objects.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSSH1Params extends FpcBaseRecordType
{
    public int Cipher;
    public int Auth;
    /**
     * The array is sized here at construction, so every instance, including one made by clone,
     * starts with its own 16-byte buffer.
     */
    public byte[] SessionID = new byte[16];
    public byte[] SessionKey = new byte[32];

    public final Object clone()
    {
        TSSH1Params res = new TSSH1Params();

        res.Cipher = Cipher;
        res.Auth = Auth;
        system.fpc_copy_shallow_array(SessionID, res.SessionID, -1, -1);
        system.fpc_copy_shallow_array(SessionKey, res.SessionKey, -1, -1);

        return res;
    }

    /**
     * Reuses dest's existing arrays as the copy target, so dest must already hold arrays of the
     * expected size.
     */
    public final void fpcDeepCopy(FpcBaseRecordType __dest)
    {
        TSSH1Params dest = (TSSH1Params)__dest;

        dest.Cipher = Cipher;
        dest.Auth = Auth;
        system.fpc_copy_shallow_array(SessionID, dest.SessionID, -1, -1);
        system.fpc_copy_shallow_array(SessionKey, dest.SessionKey, -1, -1);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
