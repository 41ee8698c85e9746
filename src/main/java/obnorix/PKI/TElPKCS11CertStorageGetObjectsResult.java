/*
 * Holds the matching certificate, private-key and public-key objects as one record. fpcDeepCopy
 * copies only the three references, so source and target share the same objects.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElPKCS11CertStorageGetObjectsResult extends FpcBaseRecordType
{

    public TElPKCS11X509CertificateObject CertObject;
    public TElPKCS11PrivateKeyObject PrivKeyObject;
    public TElPKCS11PublicKeyObject PubKeyObject;

 @Override
 public final void fpcDeepCopy(FpcBaseRecordType target) { TElPKCS11CertStorageGetObjectsResult dest = (TElPKCS11CertStorageGetObjectsResult)target; dest.CertObject=CertObject; dest.PrivKeyObject=PrivKeyObject; dest.PubKeyObject=PubKeyObject; }
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
