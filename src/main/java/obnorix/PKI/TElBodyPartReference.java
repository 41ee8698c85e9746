/*
 * Base type for body part references whose ASN.1 save and load hooks throw
 * EElCertificateRequestError unless a subclass overrides them.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElASN1CustomTag;

public class TElBodyPartReference extends TObject
{
static {
	fpc_init_typed_consts_helper();
}

protected void saveToTag(TElASN1CustomTag tag)
{
	throw new EElCertificateRequestError("Not implemented");
}

protected void loadFromTag(TElASN1CustomTag tag)
{
	throw new EElCertificateRequestError("Not implemented");
}

protected static void fpc_init_typed_consts_helper() { }
}
