/*
 * Signs S/MIME messages by handing each sign call to a short-lived TElMessageSigner. Both sign
 * overloads create that helper with no owner and copy this object's settings into it through
 * updateSigner. They then return the helper's result and free the helper in a finally block, so
 * settings changed here take effect at the next sign call.
 */
package obnorix.Base;

public class TElSMIMEMessageSigner extends TElMessageSigner { 
	
	
	public TElSMIMEMessageSigner()
	{
		super();
	}


	public TElSMIMEMessageSigner(TSBBaseObject aOwner)
	{
		super(aOwner);
	}


	@Override
	public int sign(byte[] source, byte[] final_, TSBInteger second, boolean detached)
	{
		int result = 0;
		TElMessageSigner signer = new TElMessageSigner(null);
		try
		{
			updateSigner(signer);
			result = signer.sign(source, final_, second, detached);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {signer});
		}

		return result;
	}


	@Override
	public int sign(TElStream source, TElStream destination, boolean detached, long maxSize)
	{
		int result = 0;
		TElMessageSigner signer = new TElMessageSigner(null);
		try
		{
			updateSigner(signer);
			result = signer.sign(source, destination, detached, maxSize);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {signer});
		}

		return result;
	}


	protected final void updateSigner(TElMessageSigner signer)
	{
		signer.setCertStorage(getCertStorage());
		signer.setContentType(getContentType());
		signer.setDigestEncryptionAlgorithm(getDigestEncryptionAlgorithm());
		signer.setExtraSpace(getExtraSpace());
		signer.setHashAlgorithm(getHashAlgorithm());
		signer.setIncludeCertificates(getIncludeCertificates());
		signer.setIncludeChain(getIncludeChain());
		signer.setMacAlgorithm(getMacAlgorithm());
		signer.setRecipientCerts(getRecipientCerts());
		signer.setSignatureType(getSignatureType());
		// Bits 0x11 are always added to the caller's signing options, and the caller cannot clear
		// them here.
		signer.setSigningOptions((short)(getSigningOptions() | 0x11));
		signer.setTSPClient(getTSPClient());
		signer.setUsePSS(getUsePSS());
		signer.setUseUndefSize(getUseUndefSize());
		// An empty signing time is replaced with the current UTC time, so every signature carries
		// a time.
		if (!SBDateUtils.isEmptyDateTime(getSigningTime()))
		{
			signer.setSigningTime(getSigningTime());
		}
		else
		{
			signer.setSigningTime(SBDateUtils.dateTimeUtcNow());
		}

		// The year check reads the time already set on the helper, so it covers both a
		// caller-supplied time and a defaulted one; e.g. year 2049 clears bit 0x20 and year 2050
		// sets it.
		if (SBDateUtils.dateTimeGetYear(signer.getSigningTime()) >= 2050)
		{
			signer.setSigningOptions((short)(signer.getSigningOptions() | 0x20));
		}
		else
		{
			signer.setSigningOptions((short)(signer.getSigningOptions() & ~0x20));
		}

		getAuthenticatedAttributes().copy(signer.getAuthenticatedAttributes());
		getUnauthenticatedAttributes().copy(signer.getUnauthenticatedAttributes());
		// Each attribute is added only when findAttribute returns a negative index, so an entry
		// already present after the copy above is kept and not duplicated.
		if (signer.getAuthenticatedAttributes().findAttribute(TByteArrayConst.assign(SBSMIMESignatures.OID_CONTENT_TYPE)) < 0)
		{
			byte[] value = SBSMIMESignatures.formatContentType();
			SBSMIMESignatures.addAttribute(signer.getAuthenticatedAttributes(), TByteArrayConst.assign(SBSMIMESignatures.OID_CONTENT_TYPE), value);
			SBUtils.releaseArray(new byte[][] {value});
		}

		if (signer.getAuthenticatedAttributes().findAttribute(TByteArrayConst.assign(SBSMIMESignatures.OID_SMIME_CAPABILITIES)) < 0)
		{
			byte[] value = SBSMIMESignatures.formatSMIMECapabilities();
			SBSMIMESignatures.addAttribute(signer.getAuthenticatedAttributes(), TByteArrayConst.assign(SBSMIMESignatures.OID_SMIME_CAPABILITIES), 
				value);
			SBUtils.releaseArray(new byte[][] {value});
		}
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}


}
