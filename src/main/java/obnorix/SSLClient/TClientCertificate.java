package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * One client certificate with its private key. Data defaults to RSA type with null arrays until
 * fpcInitializeRec runs.
 */
public final class TClientCertificate extends FpcBaseRecordType
{
    // Generated From RECORD

    // The type of certificate used for client authentication.
    public TClientCertificateType CertificateType = TClientCertificateType.ccRSA;

    // The client certificate.
    public byte[] CertificateData;

    // The private key belonging to the client certificate.
    public byte[] PrivateKeyData;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType __dest)
    {
        // The byte arrays are assigned by reference, so source and copy share them. Writing into
        // one record's bytes changes the other's.
        TClientCertificate dest = (TClientCertificate)__dest;
        dest.CertificateType = CertificateType;
        dest.CertificateData = CertificateData;
        dest.PrivateKeyData = PrivateKeyData;
    }

    public final void fpcInitializeRec()
    {
        // Empty arrays, not null, so callers can read length without a null check.
        CertificateData = new byte[0];
        PrivateKeyData = new byte[0];
    }
}
