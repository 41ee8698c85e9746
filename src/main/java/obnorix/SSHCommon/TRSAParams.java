/*
 * Keeps a modulus, a public exponent and a private exponent together as one record. fpcDeepCopy
 * gives the destination the same three TLInt references, not new numbers.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TLInt;

public final class TRSAParams extends FpcBaseRecordType
{
    public TLInt Modulus;
    public TLInt PublicExponent;
    public TLInt PrivateExponent;

    public final void fpcDeepCopy(FpcBaseRecordType __dest)
    {
        TRSAParams dest = (TRSAParams)__dest;

        dest.Modulus = Modulus;
        dest.PublicExponent = PublicExponent;
        dest.PrivateExponent = PrivateExponent;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
