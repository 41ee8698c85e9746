/*
 * Holds the details of one Authenticode signature as plain values: flags, version, signing and
 * timestamp times, digest algorithm names, validity, statement type, URL, error details and the
 * raw signature bytes. The constructor fills defaults through resetFields, loadFrom fills the
 * fields from a TElAuthenticodeSignature, and copyFrom duplicates another instance. The getters
 * expose the values, with the two dates turned into strings.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.PKI.SBAuthenticode;
import obnorix.PKI.TElAuthenticodeSignature;

public class AuthenticodeInfo extends Item
{
	protected int flags;
	protected int version;
	protected Date signingTime;
	protected String description;
	protected int errorCode;
	protected String errorMessage;
	protected String fileDigestAlgorithm;
	protected String signatureDigestAlgorithm;
	protected int validity;
	protected int statementType;
	protected String url;
	protected Date timestamp;
	protected String timestampAuthority;
	protected byte[] signatureValue;
	
	public AuthenticodeInfo()
	{
		resetFields();
	}
	
	/**
	 * Sets the defaults a fresh or cleared instance carries: version 3, validity 1, and zero or
	 * empty values for everything else.
	 */
	protected void resetFields()
	{
		flags = 0;
		version = 3;
		timestampAuthority = "";
		signingTime = CoreUtils.defaultDate();
		description = CoreUtils.emptyString();
		errorCode = 0;
		errorMessage = CoreUtils.emptyString();
		fileDigestAlgorithm = CoreUtils.emptyString();
		signatureDigestAlgorithm = CoreUtils.emptyString();
		validity = 1;
		statementType = 0;
		url = CoreUtils.emptyString();
		timestamp = CoreUtils.defaultDate();
		timestampAuthority = CoreUtils.emptyString();
		signatureValue = CoreUtils.emptyBytes();
	}
	
	@Override
	public void copyFrom(Item itemRef)
	{
		// A null source clears this instance instead of failing, so copyFrom(null) leaves it as a
		// newly built one.
		if (itemRef == null)
		{
			resetFields();
			return;
		}
		
		AuthenticodeInfo source = (itemRef instanceof AuthenticodeInfo) ? (AuthenticodeInfo)itemRef : null;
		if (source == null)
			CoreUtils.throwInvalidObjectType();
		// Base-class state is copied before this class's fields, and only after the type check has
		// passed.
		super.copyFrom(itemRef);
		
		flags = source.flags;
		version = source.version;
		// Dates go through dateTimeClone and the signature bytes through copyOfBytes, so these
		// mutable values are not shared with the source; strings are immutable and are assigned
		// directly.
		signingTime = SBDateUtils.dateTimeClone(source.signingTime);
		description = source.description;
		errorCode = source.errorCode;
		errorMessage = source.errorMessage;
		fileDigestAlgorithm = source.fileDigestAlgorithm;
		signatureDigestAlgorithm = source.signatureDigestAlgorithm;
		validity = source.validity;
		statementType = source.statementType;
		url = source.url;
		timestamp = SBDateUtils.dateTimeClone(source.timestamp);
		timestampAuthority = source.timestampAuthority;
		signatureValue = CoreUtils.copyOfBytes(source.signatureValue);
	}
	
	/**
	 * Reads only what the signature object exposes; flags, version, timestamp and
	 * timestampAuthority are not set here and keep whatever values they had.
	 */
	protected void loadFrom(TElAuthenticodeSignature sig)
	{
		signingTime = SBDateUtils.dateTimeClone(sig.getSigningTime());
		description = sig.getDescription();
		errorCode = sig.getErrorCode();
		errorMessage = sig.getErrorMessage();
		// The file digest algorithm is first mapped by SBAuthenticode.getDigestAlgorithm and then
		// turned into a name, while the signature digest value is named directly.
		fileDigestAlgorithm = HashAlgorithms.hashAlgorithmName(SBAuthenticode.getDigestAlgorithm(sig.getFileDigestAlgorithm()));
		signatureDigestAlgorithm = HashAlgorithms.hashAlgorithmName(sig.getSignatureDigestAlgorithm());
		// Validity and statement type are stored as ints through AttributeCodec rather than as the
		// library's own types.
		validity = AttributeCodec.validityToInt(sig.getValidity());
		statementType = AttributeCodec.statementTypeToInt(sig.getStatementType());
		url = sig.getURL();
		signatureValue = SBBufferUtils.cloneArray(sig.getSignatureValue());
	}
	
	@Override
	public Item newInstance()
	{
		return new AuthenticodeInfo();
	}
	
	public int getFlags()
	{
		return flags;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	/**
	 * The date is formatted on every call, so callers get text rather than the stored Date.
	 */
	public String getSigningTime()
	{
		return CoreUtils.dateToString(signingTime);
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public String getFileDigestAlgorithm()
	{
		return fileDigestAlgorithm;
	}
	
	public String getSignatureDigestAlgorithm()
	{
		return signatureDigestAlgorithm;
	}
	
	public int getValidity()
	{
		return validity;
	}
	
	public int getStatementType()
	{
		return statementType;
	}
	
	/**
	 * Hands back the stored array itself, so a caller that changes its contents changes this
	 * object.
	 */
	public byte[] getSignatureValue()
	{
		return signatureValue;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public String getTimestamp()
	{
		return CoreUtils.dateToString(timestamp);
	}
	
	public String getTimestampAuthority()
	{
		return timestampAuthority;
	}
}
