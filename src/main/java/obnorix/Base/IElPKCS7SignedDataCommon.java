/*
 * Lets code read a signed-data object's certificate, CRL and OCSP stores, its signers by index and
 * its content type. It also fetches the encoded pieces and the enveloped-content prefix and
 * postfix bytes. The meaning of preSerialize's two flags is left to implementations.
 */
package obnorix.Base;

public abstract interface IElPKCS7SignedDataCommon {
	public abstract TElMemoryCRLStorage getCRLs();

	public abstract TElMemoryCertStorage getCertificates();

	public abstract TElOCSPResponseStorage getOCSPs();

	public abstract int getSignerCount();

	public abstract TElPKCS7Signer getSigner(int i);

	public abstract byte[] getContentType();

	public abstract void setContentType(byte[] b);

	public abstract void preSerialize(boolean flag, boolean flag1);

	public abstract byte[] getEnvelopedContentPrefixDER();

	public abstract byte[] getEncodedCRLs();

	public abstract byte[] getEnvelopedContentPostfix();

	public abstract byte[] getEncodedCertificates();

	public abstract byte[] getEnvelopedContentPrefix();

}
