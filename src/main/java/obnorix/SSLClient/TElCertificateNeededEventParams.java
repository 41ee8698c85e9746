package obnorix.SSLClient;

import org.freepascal.rtl.TObject;

/**
 * Carries buffers and size fields for supplying a client certificate and private key.
 */
public class TElCertificateNeededEventParams extends TObject
{
    // The buffer to store the certificate.
    public byte[] CertificateBuffer;

    // The variable which should receive the certificate size.
    public int CertificateSize;

    // The buffer to store the certificate's private key.
    public byte[] PrivateKeyBuffer;

    // The variable which should receive the private key size.
    public int PrivateKeySize;
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
} // end of class TElCertificateNeededEventParams
