package obnorix.PKI;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBString;

/**
*
* JAdES signature information.
* 
* Holds the details of a JAdES signature.
* 
**/
public class TElJAdESSignatureInfo extends TObject
{

    TElJAdESSignatureProcessor FOwner;

	
    /**
    * 
    * Encoded protected header.
    * 
    */
    protected String FEncodedHeader;

    /**
    * 
    * Encoded signature value.
    * 
    */
    protected String FEncodedSignature;

    /**
    * 
    * 
    * JAdES object type.
    * 
    */
    String FObjectType;

    /**
    * 
    * 
    * Indicates MIME type of the signed object.
    * 
    */
    String FContentType;

    /**
    * 
    * 
    * JAdES protected header.
    * 
    */
    TElJsonObject FProtectedHeader;

    /**
    * 
    * 
    * JAdES unprotected header.
    * 
	*/
    TElJsonObject FUnprotectedHeader;

    /**
    * 
    * 
    * JAdES unprotected ETSI-defined parameters.
    * 
    */
    ArrayList FUnprotectedEtsiParams;

    /**
    * 
    * 
    * JAdES signer commitments
    * 
    */
    TElJAdESSignerCommitments FSignerCommitments;

    /**
    * 
    * 
    * JAdES signature production place
    * 
    */
    TElJAdESSigProductionPlace FProductionPlace;

    /**
    * 
    * 
    * Signer attributes
    * 
    */
    TElJAdESSignerAttrs FSignerAttrs;

    /**
    * 
    * 
    * Timestamps associated with the signed data
    * 
    */
    TElJAdESSignedDataTimestamps FSignedDataTimestamps;

    /**
    * 
    * 
    * JAdES signature policy identifier
    * 
    */
    TElJAdESSigPolicyId FPolicyId;

    /**
    * 
    * 
    * Signed object
    * 
    */
    TElJAdESSigData FSignedData;

    /**
    * 
    * Signing certificate, if present.
    * 
    */
    TElX509Certificate FSigningCertificate;

    /**
    * 
    * Information about signing certificate
    * 
    */
    TElJAdESSigningCertInfo FSigningCertificateInfo;

    /**
    * 
    * List of countersignatures that apply to this signature
    * 
    */
    ArrayList FCountersignatures;

    /**
    * 
    * Signed data timestamp information
    * 
    */
    ArrayList FSignedDataTSPInfos;

    /**
    * 
    * Signature timestamp information
    * 
    */
    ArrayList FSignatureTSPInfos;

    /**
    * 
    * Refs-only timestamp information
    * 
    */
    ArrayList FRefsOnlyTSPInfos;

    /**
    * 
    * Sig-and-refs timestamp information
    * 
    */
    ArrayList FSigAndRefsTSPInfos;

    /**
    * 
    * Archive timestamp information
    * 
    */
    ArrayList FArchiveTSPInfos;

    /**
     * Index arrays for the refs-only, sig-and-refs and archive timestamps. On destroy they are
     * reset to empty arrays, not null.
     */
    int[] FRefsOnlyTSPParamIndexes;
    int[] FSigAndRefsTSPParamIndexes;
    int[] FArchiveTSPParamIndexes;

    /**
     * Per-signature caches that the retrieve methods fill. Objects added here are owned by the
     * storages and freed in Destroy.
     */
    TElMemoryCertStorage FCachedCertificates;
    TElMemoryCRLStorage FCachedCRLs;
    TElOCSPResponseStorage FCachedOCSPResponses;


	/**
	 * Strings are released and every owned object is freed, with each field set to nil. The
	 * signing certificate is only dropped, not freed, since the shown code never takes ownership
	 * of it.
	 */
	@Override
	public void Destroy()
	{
		String[] value = new String[1];
		system.fpc_initialize_array_unicodestring(value,0);
		value[0] = FEncodedHeader;
		SBUtils.releaseString(value);
		FEncodedHeader = value[0];
		String[] value1 = new String[1];
		system.fpc_initialize_array_unicodestring(value1,0);
		value1[0] = FEncodedSignature;
		SBUtils.releaseString(value1);
		FEncodedSignature = value1[0];
		String[] value2 = new String[1];
		system.fpc_initialize_array_unicodestring(value2,0);
		value2[0] = FObjectType;
		SBUtils.releaseString(value2);
		FObjectType = value2[0];
		String[] value3 = new String[1];
		system.fpc_initialize_array_unicodestring(value3,0);
		value3[0] = FContentType;
		SBUtils.releaseString(value3);
		FContentType = value3[0];
		Object[] holder = {FProtectedHeader};
		SBUtils.freeAndNil(holder);
		FProtectedHeader = (TElJsonObject)holder[0];
		Object[] holder1 = {FUnprotectedHeader};
		SBUtils.freeAndNil(holder1);
		FUnprotectedHeader = (TElJsonObject)holder1[0];
		// Entries are cleared before the list is freed, so the items held in the list are released
		// first.
		clearUnprotectedEtsiParams();
		Object[] holder2 = {FUnprotectedEtsiParams};
		SBUtils.freeAndNil(holder2);
		FUnprotectedEtsiParams = (ArrayList)holder2[0];
		Object[] holder3 = {FSignerCommitments};
		SBUtils.freeAndNil(holder3);
		FSignerCommitments = (TElJAdESSignerCommitments)holder3[0];
		Object[] holder4 = {FProductionPlace};
		SBUtils.freeAndNil(holder4);
		FProductionPlace = (TElJAdESSigProductionPlace)holder4[0];
		Object[] holder5 = {FSignerAttrs};
		SBUtils.freeAndNil(holder5);
		FSignerAttrs = (TElJAdESSignerAttrs)holder5[0];
		Object[] holder6 = {FSignedDataTimestamps};
		SBUtils.freeAndNil(holder6);
		FSignedDataTimestamps = (TElJAdESSignedDataTimestamps)holder6[0];
		Object[] holder7 = {FPolicyId};
		SBUtils.freeAndNil(holder7);
		FPolicyId = (TElJAdESSigPolicyId)holder7[0];
		Object[] holder8 = {FSignedData};
		SBUtils.freeAndNil(holder8);
		FSignedData = (TElJAdESSigData)holder8[0];
		FSigningCertificate = null;
		Object[] holder9 = {FSigningCertificateInfo};
		SBUtils.freeAndNil(holder9);
		FSigningCertificateInfo = (TElJAdESSigningCertInfo)holder9[0];
		Object[] holder10 = {FCountersignatures};
		SBUtils.freeAndNil(holder10);
		FCountersignatures = (ArrayList)holder10[0];
		Object[] holder11 = {FSignedDataTSPInfos};
		SBUtils.freeAndNil(holder11);
		FSignedDataTSPInfos = (ArrayList)holder11[0];
		Object[] holder12 = {FSignatureTSPInfos};
		SBUtils.freeAndNil(holder12);
		FSignatureTSPInfos = (ArrayList)holder12[0];
		Object[] holder13 = {FRefsOnlyTSPInfos};
		SBUtils.freeAndNil(holder13);
		FRefsOnlyTSPInfos = (ArrayList)holder13[0];
		Object[] holder14 = {FSigAndRefsTSPInfos};
		SBUtils.freeAndNil(holder14);
		FSigAndRefsTSPInfos = (ArrayList)holder14[0];
		Object[] holder15 = {FArchiveTSPInfos};
		SBUtils.freeAndNil(holder15);
		FArchiveTSPInfos = (ArrayList)holder15[0];
		FRefsOnlyTSPParamIndexes = new int[0];
		FSigAndRefsTSPParamIndexes = new int[0];
		FArchiveTSPParamIndexes = new int[0];
		// The PKI caches are cleared before their storages are freed.
		clearPKICache();
		Object[] holder16 = {FCachedCertificates};
		SBUtils.freeAndNil(holder16);
		FCachedCertificates = (TElMemoryCertStorage)holder16[0];
		Object[] holder17 = {FCachedCRLs};
		SBUtils.freeAndNil(holder17);
		FCachedCRLs = (TElMemoryCRLStorage)holder17[0];
		Object[] holder18 = {FCachedOCSPResponses};
		SBUtils.freeAndNil(holder18);
		FCachedOCSPResponses = (TElOCSPResponseStorage)holder18[0];
		super.Destroy();
	}

    final void doRetrieveCertificate(String localID, TElJAdESCertificateId certId, TElX509Certificate[] cert)
    {
        TSBBoolean releaseObj = new TSBBoolean();
        cert[0] = null;

        // The cache is loaded before any lookup, so certificates already held by the signature are
        // found without asking the handler.
        loadPKICache();

        TElCertificateLookup lookup = new TElCertificateLookup(null);
        try
        {
            // Look for the certificate in the cache by its hash first
            if ((certId != null) && !certId.isEmpty())
            {
                lookup.setCriteria(0x1000);
                lookup.setOptions((short)7);
                lookup.setCertificateHash(certId.getDigestValue());
                lookup.setCertificateHashAlgorithm(certId.getDigestAlgorithm());
                int index = FCachedCertificates.findFirst(lookup);
                if (index >= 0)
                {
                    cert[0] = FCachedCertificates.getCertificate(index);
                    return;
                }
            }

            TSBJAdESRetrieveCertificateEvent xmlEv = FOwner.FOnRetrieveCertificate;
            if (xmlEv.method.code != null)
            {
                TElJAdESRetrieveCertificateEventParams lXMLParams = null;
                TElX509Certificate wCert;

                lXMLParams = new TElJAdESRetrieveCertificateEventParams();
                try
                {
                    // Out fields are reset before the call, so a handler that sets nothing yields
                    // no certificate and no release.
                    lXMLParams.Certificate = null;
                    lXMLParams.ReleaseObj = false;

                    xmlEv = FOwner.FOnRetrieveCertificate;
                    xmlEv.invoke(FOwner, this, localID, certId, lXMLParams);
                    wCert = lXMLParams.Certificate;
                    // ReleaseObj is read before the params object is freed, because the finally
                    // block below destroys lXMLParams.
                    TSBBoolean.assign(lXMLParams.ReleaseObj).fpcDeepCopy(releaseObj);
                }
                finally
                {
                    Object[] holder = {lXMLParams};
					SBUtils.freeAndNil(holder);
					lXMLParams = (TElJAdESRetrieveCertificateEventParams)holder[0];
                }

                if (wCert != null)
                {
                    try
                    {
                        // certId is dereferenced without a null check here, so a handler that
                        // returns a certificate for a null certId causes a failure; a mismatch
                        // throws 738573.
                        if (!certId.isMatch(wCert))
                            throw new EElJAdESError(738573, "Retrieved certificate does not match specified CertId.");

                        // The certificate is added with the copy flag set, and cert[0] always
                        // comes from the cache, so releasing wCert in the finally block leaves the
                        // result usable.
                        int wIndex = FCachedCertificates.indexOf(wCert);
                        if (wIndex < 0)
                        {
                            wIndex = FCachedCertificates.getCount();
                            FCachedCertificates.add(wCert, true);
                        }
                        cert[0] = FCachedCertificates.getCertificate(wIndex);
                    }
                    finally
                    {
                        if (TSBBoolean.assign(releaseObj))
                        {
                            Object[] holder = {wCert};
							SBUtils.freeAndNil(holder);
							wCert = (TElX509Certificate)holder[0];
                        }
                    }

                    // Once the handler has supplied a certificate, doCertificateNeeded is skipped
                    // even if the match check threw.
                    return;
                }
            }

            // Fallback: when neither the cache nor the handler supplied a certificate,
            // doCertificateNeeded is given the same hash lookup built above.
            if ((certId != null) && !certId.isEmpty())
            {
                TElX509Certificate[] aux = new TElX509Certificate[] { cert[0] };
				doCertificateNeeded(lookup, aux);
				cert[0] = aux[0];
            }
        }
        finally
        {
            Object[] holder = {lookup};
			SBUtils.freeAndNil(holder);
			lookup = (TElCertificateLookup)holder[0];
        }
    }

    final void doRetrieveCRL(String localID, TElJAdESCRLReference crlRef, TElAbstractCRL[] crl)
    {
        TSBBoolean releaseObj = new TSBBoolean();
        crl[0] = null;

        TElAbstractCRL crl1;

        // Without a matching cached CRL and with no OnRetrieveCRL handler, crl[0] stays null; no
        // other lookup is tried.
        loadPKICache();

        int count1 = FCachedCRLs.getCount() - 1;
        if (count1 >= 0)
        {
            for (int i = 0; i <= count1; i++)
                if (crlRef.isMatch(FCachedCRLs.getCRL(i)))
                {
                    crl[0] = FCachedCRLs.getCRL(i);
                    return;
                }
        }

        TElJAdESRetrieveCRLEventParams lXMLParams;
        TSBJAdESRetrieveCRLEvent xmlEv = FOwner.FOnRetrieveCRL;
        if (xmlEv.method.code != null)
        {
            lXMLParams = new TElJAdESRetrieveCRLEventParams();
            try
            {
                lXMLParams.CRL = null;
                lXMLParams.ReleaseObj = false;

				xmlEv = FOwner.FOnRetrieveCRL;
				xmlEv.invoke(FOwner, this, localID, crlRef, lXMLParams);
				crl1 = lXMLParams.CRL;
				TSBBoolean.assign(lXMLParams.ReleaseObj).fpcDeepCopy(releaseObj);
            }
            finally
            {
                Object[] holder = {lXMLParams};
				SBUtils.freeAndNil(holder);
				lXMLParams = (TElJAdESRetrieveCRLEventParams)holder[0];
            }

			if (crl1 != null)
			{
				try
				{
					// A CRL supplied by the handler must match crlRef; a mismatch throws 738574,
					// and the finally block still frees the CRL if ReleaseObj was set.
					if (!crlRef.isMatch(crl1))
						throw new EElJAdESError(738574, "Retrieved CRL does not match specified CRLRef.");

					// Add the CRL only if it isn't already cached, so repeated retrievals of the
					// same object don't duplicate entries; wIndex then points at the cached copy
					// either way.
					int wIndex = FCachedCRLs.indexOf(crl1);
					if (wIndex < 0)
					{
						wIndex = FCachedCRLs.getCount();
						FCachedCRLs.add(crl1);
					}
					crl[0] = FCachedCRLs.getCRL(wIndex);
				}
				finally
				{
					// With ReleaseObj set the handler's object is freed here, so it must have been
					// copied by add; crl[0] refers to the cached entry, not to crl1.
					if (TSBBoolean.assign(releaseObj))
					{
						Object[] holder = {crl1};
						SBUtils.freeAndNil(holder);
						crl1 = (TElAbstractCRL)holder[0];
					}
				}
			}
        }
    }

    final void doRetrieveOCSPResponse(String localID, TElJAdESOCSPReference ocspRef, TElOCSPResponse[] response)
    {
        TSBBoolean releaseObj = new TSBBoolean();
        response[0] = null;

        TElOCSPResponse resp1;

        loadPKICache();

        // A cached response matching ocspRef wins over the event; without a match or a handler,
        // response[0] stays null.
        int count1 = FCachedOCSPResponses.getCount() - 1;
        if (count1 >= 0)
        {
            for (int i = 0; i <= count1; i++)
                if (ocspRef.isMatch(FCachedOCSPResponses.getResponse(i)))
                {
                    response[0] = FCachedOCSPResponses.getResponse(i);
                    return;
                }
        }

        TElJAdESRetrieveOCSPResponseEventParams lXMLParams;
        TSBJAdESRetrieveOCSPResponseEvent xmlEv = FOwner.FOnRetrieveOCSPResponse;
        if (xmlEv.method.code != null)
        {
            lXMLParams = new TElJAdESRetrieveOCSPResponseEventParams();
            try
            {
                lXMLParams.OCSPResponse = null;
                lXMLParams.ReleaseObj = false;

				xmlEv = FOwner.FOnRetrieveOCSPResponse;
				xmlEv.invoke(FOwner, this, localID, ocspRef, lXMLParams);
				resp1 = lXMLParams.OCSPResponse;
				TSBBoolean.assign(lXMLParams.ReleaseObj).fpcDeepCopy(releaseObj);
            }
            finally
            {
                Object[] holder = {lXMLParams};
				SBUtils.freeAndNil(holder);
				lXMLParams = (TElJAdESRetrieveOCSPResponseEventParams)holder[0];
            }

			if (resp1 != null)
			{
				try
				{
					// A handler-supplied OCSP response must match ocspRef; otherwise error 738575
					// is thrown after the finally block runs.
					if (!ocspRef.isMatch(resp1))
						throw new EElJAdESError(738575, "Retrieved OCSP response does not match specified OCSPRef.");

					// The response is added once and the returned reference always comes from the
					// cache, so freeing resp1 under ReleaseObj does not invalidate response[0].
					int wIndex = FCachedOCSPResponses.indexOf(resp1);
					if (wIndex < 0)
					{
						wIndex = FCachedOCSPResponses.getCount();
						FCachedOCSPResponses.add(resp1);
					}
					response[0] = FCachedOCSPResponses.getResponse(wIndex);
				}
				finally
				{
					if (TSBBoolean.assign(releaseObj))
					{
						Object[] holder = {resp1};
						SBUtils.freeAndNil(holder);
						resp1 = (TElOCSPResponse)holder[0];
					}
				}
			}
        }
    }

    final void doStoreCertificate(TElX509Certificate cert, String[] localID)
    {
        // localID is empty unless a store handler returns an identifier.
        localID[0] = SBStrUtils.EmptyString;

        TSBJAdESStoreCertificateEvent xmlEv = FOwner.FOnStoreCertificate;
        if (xmlEv.method.code != null)
        {
			xmlEv = FOwner.FOnStoreCertificate;
			localID[0] = xmlEv.invoke(FOwner, this, cert);
        }
    }

    final void doStoreCRL(TElAbstractCRL crl, String[] localID)
    {
        localID[0] = SBStrUtils.EmptyString;

        TSBJAdESStoreCRLEvent xmlEv = FOwner.FOnStoreCRL;
        if (xmlEv.method.code != null)
        {
			xmlEv = FOwner.FOnStoreCRL;
			localID[0] = xmlEv.invoke(FOwner, this, crl);
        }
    }

    final void doStoreOCSPResponse(TElOCSPResponse ocspResponse, String[] localID)
    {
        localID[0] = SBStrUtils.EmptyString;

        TSBJAdESStoreOCSPResponseEvent xmlEv = FOwner.FOnStoreOCSPResponse;
        if (xmlEv.method.code != null)
        {
			xmlEv = FOwner.FOnStoreOCSPResponse;
			localID[0] = xmlEv.invoke(FOwner, this, ocspResponse);
        }
    }

    final void doRetrieveHTTPHeaderRequestTarget(TSBString httpMethod, TSBString uri)
    {
        TSBJAdESRetrieveHTTPHeaderRequestTargetEvent xmlEv = FOwner.FOnRetrieveHTTPHeaderRequestTarget;
        if (xmlEv.method.code != null)
        {
            TElJAdESRetrieveHTTPHeaderRequestTargetEventParams lXMLParams = new TElJAdESRetrieveHTTPHeaderRequestTargetEventParams();
            try
            {
                 // Method and URI are in/out: the handler may rewrite them, and the values are
                 // copied back into the caller's objects.
                 lXMLParams.RequestMethod = TSBString.assign(httpMethod);
                 lXMLParams.RequestURI = TSBString.assign(uri);

                 xmlEv = FOwner.FOnRetrieveHTTPHeaderRequestTarget;
                 xmlEv.invoke(FOwner, this, lXMLParams);
                 TSBString.assign(lXMLParams.RequestMethod).fpcDeepCopy(httpMethod);
                 TSBString.assign(lXMLParams.RequestURI).fpcDeepCopy(uri);
            }
            finally
            {
				Object[] holder = {lXMLParams};
				SBUtils.freeAndNil(holder);
				lXMLParams = (TElJAdESRetrieveHTTPHeaderRequestTargetEventParams)holder[0];
            }
        }
    }

    final void doRetrieveHTTPHeaderField(String name, TElStringList values)
    {
        TSBJAdESRetrieveHTTPHeaderFieldEvent xmlEv = FOwner.FOnRetrieveHTTPHeaderField;
        if (xmlEv.method.code != null)
        {
			xmlEv = FOwner.FOnRetrieveHTTPHeaderField;
			xmlEv.invoke(FOwner, this, name, values);
        }
    }

    final void doResolveObjectByURI(String objectType, String URI, boolean b64, byte[][] data)
    {
        // wb64 records which encoding the data is in after the handler; if no handler is set it
        // equals b64 and no conversion happens.
        boolean wb64 = b64;

        TSBJAdESResolveObjectByURIEvent xmlEv = FOwner.FOnResolveObjectByURI;
        if (xmlEv.method.code != null)
        {
            TElJAdESResolveObjectByURIEventParams lXMLParams = new TElJAdESResolveObjectByURIEventParams();
            try
            {
                 lXMLParams.b64 = b64;
                 // The caller's current data is handed in, so a handler that leaves Data untouched
                 // passes the input back unchanged.
                 lXMLParams.Data = data[0];

                 xmlEv = FOwner.FOnResolveObjectByURI;
                 xmlEv.invoke(FOwner, this, objectType, URI, lXMLParams);
                 wb64 = lXMLParams.b64;
                 data[0] = lXMLParams.Data;
            }
            finally
            {
                Object[] holder = {lXMLParams};
				SBUtils.freeAndNil(holder);
				lXMLParams = (TElJAdESResolveObjectByURIEventParams)holder[0];
            }
        }

        // Bring the data to the encoding the caller asked for
        if (wb64 != b64)
            if(!b64){
                if(wb64) {
                    data[0] = SBJWCrypto.base64UrlDecodeBytes(SBUtils.stringOfBytes
                            (data[0]));
                }
            }
            else
            {
                data[0] = SBUtils.bytesOfString(SBJWCrypto.base64UrlEncodeBytes(data[0]));
            }
    }

    final void doAfterCertificateValidate(TElX509Certificate aCert, TElX509CertificateValidator validator, TSBCertificateValidity aCertValidity, int validationType)
    {
        TSBJAdESAfterCertificateValidateEvent xmlEv = FOwner.FOnAfterCertificateValidate;
        if (xmlEv.method.code != null)
        {
			xmlEv = FOwner.FOnAfterCertificateValidate;
			xmlEv.invoke(FOwner, this, aCert, validator, aCertValidity, validationType);
        }
    }

}
