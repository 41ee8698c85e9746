package obnorix.PKIPDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.PDF.SBPDFSecurity;
import obnorix.PDF.TElPDFFile;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;

//--------------------------------------------------------------------------------
// --- TElPDFAdvancedPublicKeySecurityHandler ---
//--------------------------------------------------------------------------------
public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
	protected boolean FRemoteSigningMode;

	protected TSBPDFRemoteSignEvent FOnRemoteSign = new TSBPDFRemoteSignEvent();

	protected TElRemoteSigningParams FRemoteSigningParams;
	
	@Override
	protected byte[] extractAsyncData(TElDCAsyncState aState) 
		{
			return TElCMSSignature.extractAdditionalDataFromAsyncState(TElCMSSignature.class, aState);
		}

	@Override
	protected void preInitializeSigning(TElPDFFile aFile) 
		{
			super.preInitializeSigning(aFile);
			// This handler only accepts ordinal 1 (PKCS#7/CMS); the base pre-initialization runs
			// first so the type is already set when checked.
			if (getSignatureType().fpcOrdinal() != 1)
				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721412, "Bad signature type (only PKCS#7/CMS signatures are supported by this handler)");
		}

	public final TElPDFPublicKeyRevocationInfo getDSSRevocationInfo()
	{
	    // Returns null when no document is attached.
	    return (FDocument == null) ? null : FDocument.getDSSRevocationInfo();
	}
	
	public final TElRemoteSigningParams getRemoteSigningParams()
	{
		// Created lazily, so the getter never returns null and the cert index accessors always
		// have an object to use.
		if (FRemoteSigningParams == null)
			FRemoteSigningParams = new TElRemoteSigningParams();
		return FRemoteSigningParams;
	}
	
	public final int getRemoteSigningCertIndex()
	{
		return getRemoteSigningParams().getCertificateIndex();
	}
	public final void setRemoteSigningCertIndex(int Value)
	{
		getRemoteSigningParams().setCertificateIndex(Value);
	}

	protected final boolean remoteSignCallback(TObject aSender, TObject aCert, byte[] aHash, byte[][] aSignature)
	{
		// Without a handler aSignature is left untouched, yet the result is still true.
		if (FOnRemoteSign.method.code != null)
		{
			aSignature[0] = FOnRemoteSign.invoke(this, aHash);
		}
	
		return true;
	}

	@Override
	protected byte[] signHash(byte[] aHash, int aHashOffset, int aHashSize) 
	{
		byte[] result = SBUtils.emptyArray();
		
		SBUtils.checkLicenseKey();
		// Two license checks run in turn; the key must enable package 5 and package 1, and each
		// failure raises a license error before any signing.
		if((SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(5))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested "+ "functionality. Please check if you have a license for the components that "
					+ "you are trying to use.");
		SBUtils.checkLicenseKey();
		if(SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested "
				+ "functionality. Please check if you have a license for the components "
				+ "that you are trying to use.");
		// The remote path is taken only when remote mode is on, parameters exist and their
		// signature type has ordinal 1; otherwise the hash is signed locally.
		if (FRemoteSigningMode && (FRemoteSigningParams != null) && (FRemoteSigningParams.getSignatureType().fpcOrdinal()) == 1)
		{
			if (FOnRemoteSign.method.code != null)
			{
				// The handler receives a copy of just the hash slice, so it never sees bytes
				// outside aHashOffset..aHashOffset+aHashSize; the copy is released afterwards.
				byte[] buffer = SBBufferUtils.cloneArray(aHash, aHashOffset, aHashSize);

			    result = FOnRemoteSign.invoke(this, buffer);
				
				byte[][] bufferRef = new byte[1][];
				bufferRef[0] = buffer;
				SBUtils.releaseArray(bufferRef);
				
			}
			else
				result = SBUtils.emptyArray();
		}
		else
			result = internalSignHash(aHash, aHashOffset, aHashSize, false);
		return result;
	}
	
	public static final void addRevInfoToCMS(SBPAdESNestedVars svars, TElPDFPublicKeyRevocationInfo revInfo, TElSignedCMSMessage cms) 
    {
        byte[] buf = new byte[0];
        try
        {
            TElSignedCMSMessage sCms = cms;
    		// A null cms falls back to the handler's own CMS message taken from svars.
    		if (sCms == null)
    			sCms = svars.self.FCMS;

        	// copy certificates, CRLs and OCSP responses into the CMS message
            for (int i = 0; i <= revInfo.getCertificates().getCount() - 1; i++)
                sCms.getCertificates().add(revInfo.getCertificates().getCertificate(i), false);

            for (int i = 0; i <= revInfo.getCRLCount() - 1; i++)
              sCms.getCRLs().add(revInfo.getCRL(i));

            // Revocation values are marked as included only when there is at least one OCSP
            // response; all responses go on the first signature.
            if (revInfo.getOCSPResponseCount() > 0)
            {
                sCms.getSignature(0).getRevocationValues().setIncluded(true);
                for (int i = 0; i <= revInfo.getOCSPResponseCount() - 1; i++)
                {
                    int idx = sCms.getSignature(0).getRevocationValues().addOCSPResponse();

                    buf = revInfo.getOCSPResponse(i);

        			// A null response is loaded with length 0.
        			sCms.getSignature(0).getRevocationValues().getOCSPResponse(idx).load(buf, 0, buf != null ? buf.length : 0);
                }
            }
        }
        finally
        {
        	// The last OCSP buffer is released even if adding a response throws.
        	byte[][] temp = new byte[1][];
        	temp[0] = buf;
        	SBUtils.releaseArray(temp);
        }
    }
	
	public static final byte[] convertToFullResponse(SBPAdESNestedVars svars, byte[] aBasicResponse)
	{
        TSBInteger size = new TSBInteger();

		byte[] result;
		
        // re-encode the basic response as a full OCSP response; on failure a copy of the input is returned
        try
        {
        	TElOCSPResponse response = new TElOCSPResponse();
        	try
			{
        		response.load(aBasicResponse, 0, aBasicResponse != null ? aBasicResponse.length : 0);
        		
        		byte[] buf = SBUtils.emptyArray();
        		TSBInteger.assign(0).fpcDeepCopy(size);
        		response.saveFull(buf, 0, size);
        		// The first saveFull call passes an empty buffer only to learn the required length
        		// in size; the buffer is then sized and saved again, and trimmed to the length
        		// actually written.
        		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(size)], false, true);

				response.saveFull(buf, 0, size);
		        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(size)], false, true);
				result = buf;
        	}
			finally
			{
				Object[] responseRef = {response};
				SBUtils.freeAndNil(responseRef);
				response = (TElOCSPResponse) responseRef[0];
			}
        }
        catch (Exception ex) 
        {
        	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        		SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, svars.self.getInternalObjectID(), "PKIPDF", "SBPAdES", "TElPDFAdvancedPublicKeySecurityHandler", "InternalSignHash", ex);
        	// Any failure while parsing or re-encoding falls back to a copy of the input, so the
        	// caller always gets bytes and one bad response does not abort building the attribute.
        	result = SBBufferUtils.cloneArray(aBasicResponse);
		}
		return result;
	}
	
	public static final void addRevInfoToAdbeRevInfoArchivalAttribute(SBPAdESNestedVars svars, TElPDFPublicKeyRevocationInfo aLocalRevInfo, TElPDFPublicKeyRevocationInfo aDSSRevInfo)
    {
		byte[] buffer = new byte[0];
        try       {
            // Nothing is added when both sources are empty; the attribute is created only if there
            // is at least one CRL, OCSP response or other entry.
            if ((aLocalRevInfo.getCRLCount() > 0) || (aLocalRevInfo.getOCSPResponseCount() > 0) || (aLocalRevInfo.getOtherInfo().getCount() > 0) ||
            	(aDSSRevInfo.getCRLCount() > 0) || (aDSSRevInfo.getOCSPResponseCount() > 0) || (aDSSRevInfo.getOtherInfo().getCount() > 0))
            {
            	TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                try
				{
				    tag.setTagId((byte)0x30); //SEQUENCE

				    // Each category becomes its own context-specific field ([0] CRLs, [1] OCSP,
				    // [2] other) holding a SEQUENCE, and a field is emitted only when either
				    // source has entries of that kind. Local entries always come before DSS
				    // entries.
				    if ((aLocalRevInfo.getCRLCount() > 0) || (aDSSRevInfo.getCRLCount() > 0)) {
		                TElASN1ConstrainedTag crlTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
		                crlTag.setTagId((byte)0xA0); //0xA0 is CONTEXT SPECIFIC
		
		                TElASN1ConstrainedTag crlSubtag = (TElASN1ConstrainedTag) crlTag.getField(crlTag.addField(true));
		                crlSubtag.setTagId((byte)0x30);

        				for (int i = 0; i <= aLocalRevInfo.getCRLCount() - 1; i++)
		                {
   		                    TElAbstractCRL crl = aLocalRevInfo.getCRL(i);
		                    int[] size = {0};
		                    crl.saveToBuffer(buffer, size);
		                    // Same two-pass pattern as for OCSP: the first saveToBuffer reports
		                    // the needed size, the buffer is grown to it, and the second call
		                    // fills it; a nonzero result means the CRL is skipped rather than
		                    // added half-written.
		                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size[0]], false, true);
		                    // a CRL that fails to save is skipped
		                    if (aLocalRevInfo.getCRL(i).saveToBuffer(buffer, size) != 0)
		                        continue;
		                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size[0]], false, true);
		                    TElASN1SimpleTag crlDataTag = (TElASN1SimpleTag) crlSubtag.getField(crlSubtag.addField(false));
		                    // The content is already a complete DER encoding of the CRL, so no
		                    // extra header is written around it.
		                    crlDataTag.setWriteHeader(false);
		                    crlDataTag.setContent(SBBufferUtils.cloneArray(buffer));
		                }
				        
				        for (int i = 0; i <= aDSSRevInfo.getCRLCount() - 1; i++)
		                {
		                    TElAbstractCRL crl = aDSSRevInfo.getCRL(i);
		                    int[] size = {0};
		                    crl.saveToBuffer(buffer, size);
		                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size[0]], false, true);
		                    if (aDSSRevInfo.getCRL(i).saveToBuffer(buffer, size) != 0)
		                        continue;
		                    buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size[0]], false, true);
		                    TElASN1SimpleTag crlDataTag = (TElASN1SimpleTag) crlSubtag.getField(crlSubtag.addField(false));
		                    crlDataTag.setWriteHeader(false);
		                    crlDataTag.setContent(SBBufferUtils.cloneArray(buffer));
		                }
				    }

				    if ((aLocalRevInfo.getOCSPResponseCount() > 0) || (aDSSRevInfo.getOCSPResponseCount() > 0))
                    {
                        TElASN1ConstrainedTag ocspTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
		                ocspTag.setTagId((byte)0xA1); //0xA1 is CONTEXT SPECIFIC + 1

		                TElASN1ConstrainedTag ocspSubtag = (TElASN1ConstrainedTag) ocspTag.getField(ocspTag.addField(true));
		                ocspSubtag.setTagId((byte)0x30);

                        for (int i = 0; i <= aLocalRevInfo.getOCSPResponseCount() - 1; i++)
		                {
		                    TElASN1SimpleTag ocspDataTag = (TElASN1SimpleTag) ocspSubtag.getField(ocspSubtag.addField(false));
		                    ocspDataTag.setWriteHeader(false);
		                    // Each stored basic response is wrapped as a full OCSP response before
		                    // embedding.
		                    ocspDataTag.setContent(convertToFullResponse(svars, aLocalRevInfo.getOCSPResponse(i)));
		                }
                        for (int i = 0; i <= aDSSRevInfo.getOCSPResponseCount() - 1; i++)
		                {
		                    TElASN1SimpleTag ocspDataTag = (TElASN1SimpleTag) ocspSubtag.getField(ocspSubtag.addField(false));
		                    ocspDataTag.setWriteHeader(false);
		                    ocspDataTag.setContent(convertToFullResponse(svars, aDSSRevInfo.getOCSPResponse(i)));
		                }
                    }

				    if ((aLocalRevInfo.getOtherInfo().getCount() > 0) || (aDSSRevInfo.getOtherInfo().getCount() > 0))
                    {
                        TElASN1ConstrainedTag otherTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
		                otherTag.setTagId((byte)0xA2); //0xA2 is CONTEXT SPECIFIC + 2

		                TElASN1ConstrainedTag otherSubtag = (TElASN1ConstrainedTag) otherTag.getField(otherTag.addField(true));
		                otherSubtag.setTagId((byte)0x30);

                        for (int i = 0; i <= aLocalRevInfo.getOtherInfo().getCount() - 1; i++)
		                {
                        	// Each other-info entry is a SEQUENCE of its OID followed by its value
                        	// as an OCTET STRING.
                        	TElASN1ConstrainedTag otherInfoTag = (TElASN1ConstrainedTag) otherSubtag.getField(otherSubtag.addField(true));
                            otherInfoTag.setTagId((byte)0x30);
                            
		                    TElASN1SimpleTag otherOIDTag = (TElASN1SimpleTag) otherInfoTag.getField(otherInfoTag.addField(false));
		                    otherOIDTag.setTagId((byte)0x06); //OBJECT IDENTIFIER
		                    otherOIDTag.setContent(aLocalRevInfo.getOtherInfo().getOID(i));

		                    TElASN1SimpleTag otherValueTag = (TElASN1SimpleTag) otherInfoTag.getField(otherInfoTag.addField(false));
		                    otherValueTag.setTagId((byte)0x04); //OCTET STRING
		                    otherValueTag.setContent(aLocalRevInfo.getOtherInfo().getValue(i));
		                }
                        for (int i = 0; i <= aDSSRevInfo.getOtherInfo().getCount() - 1; i++)
		                {
                        	TElASN1ConstrainedTag otherInfoTag = (TElASN1ConstrainedTag) otherSubtag.getField(otherSubtag.addField(true));
                            otherInfoTag.setTagId((byte)0x30);
                            
		                    TElASN1SimpleTag otherOIDTag = (TElASN1SimpleTag) otherInfoTag.getField(otherInfoTag.addField(false));
		                    otherOIDTag.setTagId((byte)0x06);
		                    otherOIDTag.setContent(aDSSRevInfo.getOtherInfo().getOID(i));

		                    TElASN1SimpleTag otherValueTag = (TElASN1SimpleTag) otherInfoTag.getField(otherInfoTag.addField(false));
		                    otherValueTag.setTagId((byte)0x04);
		                    otherValueTag.setContent(aDSSRevInfo.getOtherInfo().getValue(i));
		                }                        
                    }

				    byte[][] temp = new byte[1][];
				    temp[0] = buffer;
				    int[] Size = {0};
					tag.saveToBuffer(temp, Size);
					buffer = temp[0];
					// The tag tree is serialized twice: once to get the size, then into a buffer
					// of that size, then trimmed to the final length.
					buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[Size[0]], false, true);

		            temp[0] = buffer;
					tag.saveToBuffer(temp, Size);
					buffer = temp[0];
					buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[Size[0]], false, true);

					// The archival attribute is appended after any existing custom signed
					// attributes, at index count, so earlier attributes keep their positions.
					int count = svars.self.FCMS.getSignature(0).getCustomSignedAttributes().getCount();
	                svars.self.FCMS.getSignature(0).getCustomSignedAttributes().setCount(count + 1);
        	        svars.self.FCMS.getSignature(0).getCustomSignedAttributes().setAttribute(count,
                    		TByteArrayConst.assign(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL));
					svars.self.FCMS.getSignature(0).getCustomSignedAttributes().getValue(count).add(buffer);					
	            }
	            finally
				{
					Object[] tagRef = {tag};
					SBUtils.freeAndNil(tagRef);
					tag = (TElASN1ConstrainedTag) tagRef[0];
				}
	        }
        }
        finally
		{
			// The shared work buffer is released on every exit, including when nothing was added.
			byte[][] temp = new byte[1][];
			temp[0] = buffer;
			SBUtils.releaseArray(temp);
		}		
    }
}
