/*
 * Wraps a certificate request as an Item, adding cached key algorithm and curve names and a
 * free-form extra value. Constructors create an empty request and may load it through CertLoader
 * from a stream, a file or a byte range. The name getters fill their cache from the request only
 * when it is null or empty, so a value set through a setter takes precedence over the request's
 * own data. The other members pass through to the request's subject, extensions, key material and
 * encoding.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElECKeyMaterial;
import obnorix.PKI.TElCertificateRequest;

public class CertRequest extends Item
{
	/**
	 * curveName stays null in this constructor; getCurveName treats null the same as empty.
	 */
	public CertRequest()
	{
		request = new TElCertificateRequest(null);
		keyAlgorithmName = "";
		extraValue = "";
	}

	public CertRequest(InputStream input)
	{
		request = new TElCertificateRequest(null);
		keyAlgorithmName = "";
		extraValue = "";
		CertLoader.loadCertRequestFromStream(request, input);
	}

	public CertRequest(String fileName)
	{
		request = new TElCertificateRequest(null);
		keyAlgorithmName = "";
		extraValue = "";
		CertLoader.loadCertRequestFromFile(request, fileName);
	}

	public CertRequest(byte [] buffer, int offset, int count)
	{
		request = new TElCertificateRequest(null);
		keyAlgorithmName = "";
		extraValue = "";
		curveName = "";
		CertLoader.loadCertRequestFromBuffer(request, buffer, offset, count);
	}

	public void setExtensionFlags(int extensionFlags)
	{
		HashAlgorithms.applyExtensionFlags(extensionFlags, request.getExtensions());
	}

	@Override
	public void copyFrom(Item manager)
	{
		if (!(manager instanceof CertRequest))
			CoreUtils.throwInvalidObjectType();

		// The other request's content is copied in place through assign, and its three cached
		// strings are taken over.
		request.assign((manager instanceof CertRequest ? (CertRequest)manager : null).request);
		keyAlgorithmName = (manager instanceof CertRequest ? (CertRequest)manager : null).keyAlgorithmName;
		extraValue = (manager instanceof CertRequest ? (CertRequest)manager : null).extraValue;
		curveName = (manager instanceof CertRequest ? (CertRequest)manager : null).curveName;
	}

	public void setCurveName(String curveName)
	{
		this.curveName = curveName;
	}

	public byte [] getRequestBytes()
	{
		return request.saveToBuffer();
	}

	@Override
	public Item newInstance()
	{
		return new CertRequest();
	}

	public void setKeyAlgorithmName(String keyAlgorithmName)
	{
		this.keyAlgorithmName = keyAlgorithmName;
	}

	public String getCurveName()
	{
		// Only EC key material yields a curve. The table name for the curve code is tried first,
		// then the curve OID as a string, and the result is cached. For other keys the stored
		// value, null or empty, is returned.
		if ((curveName != null ? curveName.length() : 0) == 0 && request.getKeyMaterial() instanceof TElECKeyMaterial)
		{
			curveName = HashAlgorithms.nameFromAltTableCode(((TElECKeyMaterial)((request.getKeyMaterial() instanceof TElECKeyMaterial) ? request.getKeyMaterial() : null)).getCurve());
			if ((curveName != null ? curveName.length() : 0) == 0)
				curveName = SBStrUtils.oidToStr(((TElECKeyMaterial)((request.getKeyMaterial() instanceof TElECKeyMaterial) ? request.getKeyMaterial() : null)).getCurveOID());
		}

		return curveName;
	}

	public void setExtraValue(String extraValue)
	{
		this.extraValue = extraValue;
	}

	public void setSubjectDn(String value)
	{
		request.getSubject().loadFromDNString(value, true);
	}

	public byte [] getKeyBytes()
	{
		return request.saveKeyToBuffer();
	}

	public byte [] getPublicKeyBytes()
	{
		// A request without key material gives an empty array rather than null.
		return (request.getKeyMaterial() != null ? request.getKeyMaterial().savePublic() : CoreUtils.emptyBytes());
	}

	public boolean isSignatureValid()
	{
		return request.validateSignature();
	}

	public boolean isKeyValid()
	{
		return request.getKeyMaterial().getValid();
	}

	public String getKeyAlgorithmName()
	{
		// A null or empty cache is filled from the request's public key algorithm code. After
		// setKeyAlgorithmName(""), the next call looks the name up again.
		if ((keyAlgorithmName != null ? keyAlgorithmName.length() : 0) == 0)
			keyAlgorithmName = HashAlgorithms.nameFromTableCode(request.getPublicKeyAlgorithm());

		return keyAlgorithmName;
	}

	public String getSignatureAlgorithmName()
	{
		return HashAlgorithms.nameFromTableCode(request.getSignatureAlgorithm());
	}

	public String getExtraValue()
	{
		return extraValue;
	}

	public int getPublicKeySize()
	{
		return request.getPublicKeySize();
	}

	public String getSubjectDn()
	{
		return request.getSubject().saveToDNString();
	}

	public String normalizeSubject()
	{
		HashAlgorithms.rdnToDisplayName(request.getSubject());
		return null;
	}

	public int getExtensionCount()
	{
		return HashAlgorithms.extensionsToFlags(request.getExtensions());
	}

	public TElCertificateRequest getRequest()
	{
		return request;
	}

	/**
	 * Created by every constructor and, in this class, only ever changed in place by copyFrom.
	 */
	protected TElCertificateRequest request;
	protected String curveName;
	protected String extraValue;
	protected String keyAlgorithmName;
};
