/*
 * Plain holder for a status code, a reason code and three dates as public fields, with no logic of
 * its own.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElCertificateOCSPCheckParams extends TObject
{
    public short CertStatus;
    public Date NextUpdate;
    public int Reason;
    public Date RevocationTime;
    public Date ThisUpdate;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
