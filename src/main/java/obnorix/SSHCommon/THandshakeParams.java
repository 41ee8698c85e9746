/*
 * Groups twelve byte arrays into one record, among them both version strings, both key-exchange
 * init messages and the host public key. fpcInitializeRec sets every field to its own empty array,
 * and fpcDeepCopy moves each field into another record of this type.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

public final class THandshakeParams extends FpcBaseRecordType
{
    public byte[] ClientVersionString;
    public byte[] ServerVersionString;
    public byte[] ClientKexInit;
    public byte[] ServerKexInit;
    public byte[] PubHostKey;
    public byte[] Min;
    public byte[] Max;
    public byte[] N;
    public byte[] P;
    public byte[] G;
    public byte[] E;
    public byte[] F;

    /**
     * Only references are assigned, so dest and this end up sharing the same twelve arrays and a
     * byte written through one shows in the other. A dest of any other record type fails the cast
     * with ClassCastException.
     */
    public final void fpcDeepCopy(FpcBaseRecordType __dest)
    {
        THandshakeParams dest = (THandshakeParams)__dest;

        dest.ClientVersionString = ClientVersionString;
        dest.ServerVersionString = ServerVersionString;
        dest.ClientKexInit = ClientKexInit;
        dest.ServerKexInit = ServerKexInit;
        dest.PubHostKey = PubHostKey;
        dest.Min = Min;
        dest.Max = Max;
        dest.N = N;
        dest.P = P;
        dest.G = G;
        dest.E = E;
        dest.F = F;
    }

    /**
     * Empty arrays rather than null let later code read each field's length before any value has
     * been set.
     */
    public final void fpcInitializeRec()
    {
        ClientVersionString = new byte[0];
        ServerVersionString = new byte[0];
        ClientKexInit = new byte[0];
        ServerKexInit = new byte[0];
        PubHostKey = new byte[0];
        Min = new byte[0];
        Max = new byte[0];
        N = new byte[0];
        P = new byte[0];
        G = new byte[0];
        E = new byte[0];
        F = new byte[0];
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
