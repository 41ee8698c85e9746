/*
 * Record pairing a certificate's validity flag, cvOk by default, with a reason code, and copyable
 * by value.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElCertificateValidityInfo extends org.freepascal.rtl.FpcBaseRecordType
{
    /**
     * Reason for certificate's invalidity
     */
    public int Reason;
    /**
     * Certificate's validity flag
     */
    public TSBCertificateValidity Validity = TSBCertificateValidity.cvOk;

    /**
     * Copies both fields into __Dest, which must be a TElCertificateValidityInfo or the cast
     * throws ClassCastException.
     */
    public void fpcDeepCopy(org.freepascal.rtl.FpcBaseRecordType __Dest)
    {
        final TElCertificateValidityInfo dst_ = (TElCertificateValidityInfo)__Dest;
        dst_.Reason = Reason;
        dst_.Validity = Validity;
    }


    public static void fpc_init_typed_consts_helper(){}


    static
    {
        fpc_init_typed_consts_helper();
    }
}
