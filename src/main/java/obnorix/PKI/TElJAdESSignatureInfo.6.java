package obnorix.PKI;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBString;

public class TElJAdESSignatureInfo extends TObject {
    protected String FEncodedSignature;			    

    // Unprotected ETSI headers.
	ArrayList FUnprotectedEtsiParams;

	TElJAdESSignerAttrs FSignerAttrs;
	
	TElJAdESSigningCertInfo FSigningCertificateInfo;

	ArrayList FCountersignatures;

	ArrayList FSignedDataTSPInfos;

	ArrayList FSignatureTSPInfos;

	ArrayList FRefsOnlyTSPInfos;

	ArrayList FSigAndRefsTSPInfos;

	ArrayList FArchiveTSPInfos;

	
	final byte [] formatHTTPHeaders(TElJAdESSigData data) {
		byte [] result;
		TSBString methodStr;
		TSBString pathStr;
		TElStringList values;
		String stmp;
		String buf;

		methodStr = new TSBString();
		pathStr = new TSBString();
		buf = SBStrUtils.EmptyString;

		values = new TElStringList();

		try {
			for (int i = 0, stop_ = data.getParams().getCount() - 1; i <= stop_; i++) {
				
				// the request target pseudo-header is processed separately
				if (((stmp = data.getParams().getString(i)).equals("(request target)")) ) {
					// The method and path are reset on each occurrence so values from an earlier
					// occurrence do not carry over.
					TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(methodStr);
					TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(pathStr);
					doRetrieveHTTPHeaderRequestTarget(methodStr, pathStr);
					{
						TSBString target = new TSBString();
						TSBString.plus((buf + SBStrUtils.stringToLower(TSBString.assign(methodStr)) + " "), pathStr).fpcDeepCopy(target);
						buf = TSBString.assign(target);
					}
				}
				else {
					// The list is cleared because it is reused for every header and the handler
					// appends to it.
					values.clear();
					doRetrieveHTTPHeaderField(stmp, values);
					// Header names are lowercased. Multiple values are joined with ", " in the
					// order the handler returned them, and a header with no values yields "name:
					// ".
					buf += SBStrUtils.stringToLower(stmp) + ": ";

					// putting all the values in
					for (int j = 0, stop_1 = values.getCount() - 1; j <= stop_1; j++) {
						buf += values.getString(j);
						if (((values.getCount() - 1) > j)) {
							buf += ", ";
						}
					}
				}

				// Lines are joined with CRLF and there is no trailing CRLF. For example, two
				// parameters give "a: 1\r\nb: 2". No parameters give an empty byte array.
				if (((data.getParams().getCount() - 1) > i)) {
					buf += "\r\n";
				}
			}

			// The assembled text is encoded as UTF-8, so non-ASCII header values are kept as
			// multibyte sequences.
			result = SBStrUtils.strToUTF8(buf);
		}
		finally {
			Object[] jArr0_ = new Object[] {values};
			SBUtils.freeAndNil(jArr0_); values = ((TElStringList) (jArr0_[0]));
		}

		return result;
	}

	public final int getSignedDataTimestampCount() {
		return FSignedDataTSPInfos.getCount();
	}

	public final TElX509Certificate getSigningCertificate() {
		TElX509Certificate result;
		TElCertificateLookup lookup;

		// The result is cached after the first resolution. A null outcome is also stored but not
		// treated as a hit, so resolution runs again on the next call.
		result = FCachedSigningCertificate;

		if (((result == null) ) ) {
			// The cache is loaded first so the embedded certificate can be swapped for the cached
			// instance that matches it.
			loadPKICache();

			if (((FSigningCertificateInfo != null) && (FSigningCertificateInfo.getCertificates().getCount() > 0)) ) {
				result = FSigningCertificateInfo.getCertificates().getCertificate(0);
				// The cached instance is preferred so the caller gets the same object the rest of
				// the cache uses.
				if ((FCachedCertificates.indexOf(result) >= 0)) {
					result = FCachedCertificates.getCertificate(FCachedCertificates.indexOf(result));
				}
			}
			else {
				result = null;
			}

			// The event handler is asked only when no certificate was embedded, and only the first
			// digest is used.
			if (((result == null) && (FSigningCertificateInfo != null) && (FSigningCertificateInfo.getDigestCount() > 0)) ) {
				lookup = new TElCertificateLookup(null);
				try {
					lookup.setCriteria(4096);
					lookup.setOptions((short)7);
					lookup.setCertificateHash(FSigningCertificateInfo.getDigestValues(0));
					lookup.setCertificateHashAlgorithm(FSigningCertificateInfo.getDigestAlgorithms(0));

					{
						TElX509Certificate[] rArr0_ = new TElX509Certificate[] {result};
						doCertificateNeeded(lookup, rArr0_); result = rArr0_[0];
					}
				}
				finally {
					Object[] jArr1_ = new Object[] {lookup};
					SBUtils.freeAndNil(jArr1_); lookup = ((TElCertificateLookup) (jArr1_[0]));
				}
			}
			// Retrieval by URL is the last resort, tried only if both embedded lookup and digest
			// lookup failed.
			if (((result == null) && (FSigningCertificateInfo != null) && !SBStrUtils.stringIsEmpty(FSigningCertificateInfo.getURL())) ) {
				{
					TElX509Certificate[] rArr2_ = new TElX509Certificate[] {result};
					doRetrieveCertificate(FSigningCertificateInfo.getURL(), null, rArr2_); result = rArr2_[0];
				}
			}
			FCachedSigningCertificate = result;
		}
		return result;
	}

	final TElX509Certificate handleCACertificateNeeded(TObject sender, TElX509Certificate certificate) {
		TElX509Certificate result;
		TElCertificateLookup lookup;

		result = null;
		lookup = new TElCertificateLookup(null);
		try {
			// First, looking for a cert that matches for RDN:
			lookup.setCriteria(2);
			lookup.setOptions((short)3);

			lookup.getSubjectRDN().assign(certificate.getIssuerRDN());

			// If the certificate has the AKI, adding it to the lookup criteria.
			if (((certificate.getExtensions().getIncluded() & 1) == 1) ) {
				// Adding the key-identifier flag narrows the RDN match, so a certificate without
				// the extension is matched by name alone.
				lookup.setCriteria(lookup.getCriteria() + 128);
				lookup.setSubjectKeyIdentifier(certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
			}

			{
				TElX509Certificate[] rArr0_ = new TElX509Certificate[] {result};
				doCertificateNeeded(lookup, rArr0_); result = rArr0_[0];
			}
		}
		finally {
			Object[] jArr1_ = new Object[] {lookup};
			SBUtils.freeAndNil(jArr1_); lookup = ((TElCertificateLookup) (jArr1_[0]));
		}

		return result;
	}

	final TElClientTSPInfo getSignedDataTimestamp(int index) {
		TElClientTSPInfo result;

		// Every indexed getter rejects indices outside 0..count-1 with the same error code instead
		// of returning null.
		if (((index < 0) || (FSignedDataTSPInfos.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		result = (TElClientTSPInfo) FSignedDataTSPInfos.getItem(index);
		return result;
	}

	public final int getSignatureTimestampCount() {
		return FSignatureTSPInfos.getCount();
	}

	final TElClientTSPInfo getSignatureTimestamp(int index) {
		TElClientTSPInfo result;

		if (((index < 0) || (FSignatureTSPInfos.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		result = (TElClientTSPInfo) FSignatureTSPInfos.getItem(index);
		return result;
	}

	public final int getRefsOnlyTimestampCount() {
		return FRefsOnlyTSPInfos.getCount();
	}

	final TElClientTSPInfo getRefsOnlyTimestamp(int index) {
		TElClientTSPInfo result;

		if (((index < 0) || (FRefsOnlyTSPInfos.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		result = (TElClientTSPInfo) FRefsOnlyTSPInfos.getItem(index);
		return result;
	}

	public final int getSigAndRefsTimestampCount() {
		return FSigAndRefsTSPInfos.getCount();
	}

	final TElClientTSPInfo getSigAndRefsTimestamp(int index) {
		TElClientTSPInfo result;

		if (((index < 0) || (FSigAndRefsTSPInfos.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		result = (TElClientTSPInfo) FSigAndRefsTSPInfos.getItem(index);
		return result;
	}

	public final int getArchiveTimestampCount() {
		return FArchiveTSPInfos.getCount();
	}

	final TElJAdESSignatureInfo getCountersignature(int index) {
		TElJAdESSignatureInfo result;

		if (((index < 0) || (FCountersignatures.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}
		result = (TElJAdESSignatureInfo) FCountersignatures.getItem(index);
		return result;
	}

	public final int getCountersignatureCount() {
		return FCountersignatures.getCount();
	}

	/**
	 * When asBytes is true, the stored base64url text is returned as raw bytes. When it is false,
	 * the text is decoded first.
	 */
	protected final byte [] getEncodedSignatureBytes(boolean asBytes) {
		if (asBytes) {
			return SBUtils.bytesOfString(FEncodedSignature);
		}
		else {
			return SBJWCrypto.base64UrlDecodeBytes(FEncodedSignature);
		}
	}

	final TElClientTSPInfo getArchiveTimestamp(int index) {
		TElClientTSPInfo result;

		if (((index < 0) || (FArchiveTSPInfos.getCount() <= index)) ) {
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}

		result = (TElClientTSPInfo) FArchiveTSPInfos.getItem(index);
		return result;
	}

	TElX509Certificate FCachedSigningCertificate;

	TElMemoryCertStorage FCachedCertificates;

	TElOCSPResponseStorage FCachedOCSPResponses;

	int FExtractedCertificateCount;

	int FExtractedCertificateTSPCount;

	int FExtractedCertificateOCSPCount;

	int FExtractedOCSPResponseCount;

	/**
	 * Duplicates are detected with indexOf on the cache. The certificate is added through
	 * add(cert, true), and the caller keeps its own reference.
	 */
	public static final void addUniqueCert(CertExtractionVars vars, TElX509Certificate cert) {
		if ((vars.owner.FCachedCertificates.indexOf(cert) < 0)) {
			vars.owner.FCachedCertificates.add(cert, true);
		}
	}

	/**
	 * The certificate is freed even when it was already cached or when add throws. Callers must
	 * pass a wrapper they own, never a certificate held elsewhere.
	 */
	public static final void addUniqueCertAndRelease(CertExtractionVars vars, TElX509Certificate cert) {
		try {
			if ((vars.owner.FCachedCertificates.indexOf(cert) < 0)) {
				vars.owner.FCachedCertificates.add(cert, true);
			}
		}
		finally {
			Object[] jArr0_ = new Object[] {cert};
			SBUtils.freeAndNil(jArr0_); cert = ((TElX509Certificate) (jArr0_[0]));
		}
	}

	public static final void extractTimestampCertificates(CertExtractionVars vars, ArrayList list) {
		TElClientTSPInfo tsp;

		for (int i = 0, stop_ = list.getCount() - 1; i <= stop_; i++) {
			tsp = (TElClientTSPInfo) list.getItem(i);

			// Adding Timestamp certificates.
			// N.B. we only process certificates from positively verified
			// timestamps: there is no point in including ones from bogus TSP.
			if (tsp != null && tsp.getLastValidationResult() == 0) {
				addUniqueCert(vars, tsp.getSignerCertificate());

				for (int j = 0, stop_1 = tsp.getCertificates().getCount() - 1; j <= stop_1; j++) {
					addUniqueCert(vars, tsp.getCertificates().getCertificate(j));
				}
			}
		}
	}

	public static final void extractOCSPCertificates(CertExtractionVars vars, TElOCSPResponse response) {
		for (int i = 0, stop_ = response.getCertificates().getCount() - 1; i <= stop_; i++) {
			addUniqueCert(vars, response.getCertificates().getCertificate(i));
		}
	}

	/**
	 * Collects the certificates from the signing certificate info, the signer attributes,
	 * the unprotected ETSI parameters, the timestamps and the embedded OCSP responses into
	 * the certificate cache, and records how many came from each source.
	 */
	final void internalExtractAllCertificates() {
		CertExtractionVars vars;
		TElX509Certificate signingcert;
		TElCertificateLookup lookup;

		vars = new CertExtractionVars(); 
		vars.owner = this;

		signingcert = null;

		// N.B. The current implementation adds certificate in the specified order!
		if ((vars.owner.FSigningCertificateInfo != null) ) {
			if ((vars.owner.FSigningCertificateInfo.getCertificates() != null)) {
				for (int i = 0, stop_ = vars.owner.FSigningCertificateInfo.getCertificates().getCount() - 1; i <= stop_; i++) {
					addUniqueCert(vars, vars.owner.FSigningCertificateInfo.getCertificates().getCertificate(i));
				}
			}

			// Every digest is looked up, and each handler call may replace signingcert. The value
			// is not added to the cache here.
			for (int i = 0, stop_1 = vars.owner.FSigningCertificateInfo.getDigestCount() - 1; i <= stop_1; i++) {
				lookup = new TElCertificateLookup(null);
				try {
					lookup.setCriteria(4096);
					lookup.setOptions((short)7);
					lookup.setCertificateHash(vars.owner.FSigningCertificateInfo.getDigestValues(i));
					lookup.setCertificateHashAlgorithm(vars.owner.FSigningCertificateInfo.getDigestAlgorithms(i));
					{
						TElX509Certificate[] rArr0_ = new TElX509Certificate[] {signingcert};
						vars.owner.doCertificateNeeded(lookup, rArr0_); signingcert = rArr0_[0];
					}
				}
				finally {
					Object[] jArr1_ = new Object[] {lookup};
					SBUtils.freeAndNil(jArr1_); lookup = ((TElCertificateLookup) (jArr1_[0]));
				}
			}
			if ((!SBStrUtils.stringIsEmpty(vars.owner.FSigningCertificateInfo.getURL())) ) {
				{
					TElX509Certificate[] rArr2_ = new TElX509Certificate[] {signingcert};
					vars.owner.doRetrieveCertificate(vars.owner.FSigningCertificateInfo.getURL(), null, rArr2_); signingcert = rArr2_[0];
				}
			}
		}

		// Adding attribute certs
		if (((vars.owner.FSignerAttrs != null) && !(vars.owner.FSignerAttrs.getCertified().isEmpty())) ) {
			for (int i = 0, stop_ = vars.owner.FSignerAttrs.getCertified().getCount() - 1; i <= stop_; i++) {
				if (!(vars.owner.FSignerAttrs.getCertified().getItem(i).getX509AttrCert().isEmpty())) {
					// Owner certificates are wrappers!!! (cert ref count = 1)
					addUniqueCertAndRelease(vars, vars.owner.FSignerAttrs.getCertified().getItem(i).getX509AttrCert().getX509Certificate());
				}
			}
		}

		// Running through the unprotected ETSI parameters
		for (int i = 0, stop_1 = vars.owner.FUnprotectedEtsiParams.getCount() - 1; i <= stop_1; i++) {
			if ((vars.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomCertificateValues) ) {
				{
					/*with*/
					TElJAdESCustomCertificateValues v = (TElJAdESCustomCertificateValues) vars.owner.FUnprotectedEtsiParams.getItem(i);
					for (int j = 0, stop_2 = v.getCount() - 1; j <= stop_2; j++) {
						if (!(v.getItem(j).getX509Cert().isEmpty())) {
							// Owner certificates are wrappers!!! (cert ref count = 1)
							addUniqueCertAndRelease(vars, v.getItem(j).getX509Cert().getX509Certificate());
						}
					}
				}
			}
			else if ((vars.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESTimestampValidationData) ) {
				TElJAdESCustomCertificateValues values = ((TElJAdESTimestampValidationData) vars.owner.FUnprotectedEtsiParams.getItem(i)).getCertificateValues();

				for (int j = 0, stop_3 = values.getCount() - 1; j <= stop_3; j++) {
					if (!(values.getItem(j).getX509Cert().isEmpty())) {
						// Owner certificates are wrappers!!! (cert ref count = 1)
						addUniqueCertAndRelease(vars, values.getItem(j).getX509Cert().getX509Certificate());
					}
				}
			}
			else if ((vars.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomCertificateIds) ) {
				TElJAdESCustomCertificateIds values = (TElJAdESCustomCertificateIds) vars.owner.FUnprotectedEtsiParams.getItem(i);
				for (int j = 0, stop_4 = values.getCount() - 1; j <= stop_4; j++) {
					{
						/*with*/
						{
							TElX509Certificate[] rArr3_ = new TElX509Certificate[] {signingcert};
							// signingcert is reused only as a slot for the out parameter, so each
							// retrieval overwrites the one before.
							vars.owner.doRetrieveCertificate(values.getItem(j).getURI(), values.getItem(j), rArr3_); signingcert = rArr3_[0];
						}
					}
				}
			}
		}

		// This snapshot is the base the timestamp and OCSP counts are measured from. It must be
		// taken before any timestamp certificates are added.
		vars.owner.FExtractedCertificateCount = vars.owner.FCachedCertificates.getCount();

		// Extracting certificates from timestamps
		// N.B. wary to use the indices - values change in the process!
		extractTimestampCertificates(vars, vars.owner.FSignedDataTSPInfos);
		extractTimestampCertificates(vars, vars.owner.FSignatureTSPInfos);
		extractTimestampCertificates(vars, vars.owner.FRefsOnlyTSPInfos);
		extractTimestampCertificates(vars, vars.owner.FSigAndRefsTSPInfos);
		extractTimestampCertificates(vars, vars.owner.FArchiveTSPInfos);
		// Only certificates newly added by the timestamps are counted, because addUniqueCert skips
		// ones already in the cache. A certificate that is both embedded and in a timestamp counts
		// once, as embedded.
		vars.owner.FExtractedCertificateTSPCount = vars.owner.FCachedCertificates.getCount() - vars.owner.FExtractedCertificateCount;

		// extract certificates from the embedded OCSP responses
		for (int i = 0, stop_5 = vars.owner.FExtractedOCSPResponseCount - 1; i <= stop_5; i++) {
			extractOCSPCertificates(vars, vars.owner.FCachedOCSPResponses.getResponse(i));
		}
		// Each count is a difference of cache sizes taken after each stage, so the stages must
		// stay in this order. Example: 3 certificates after stage one and 5 after the timestamps
		// give 3 direct, 2 timestamp, and the rest from OCSP.
		vars.owner.FExtractedCertificateOCSPCount = vars.owner.FCachedCertificates.getCount() - vars.owner.FExtractedCertificateCount - vars.owner.FExtractedCertificateTSPCount;
	}

	/**
	 * The CRL is always freed after the add attempt, whether or not an equal one is already
	 * cached, so callers must pass a copy they own.
	 */
	public static final void addUniqueCRLAndRelease(CrlExtractionVars vars, TElAbstractCRL crl) {
		try {
			if ((vars.owner.FCachedCRLs.indexOf(crl) < 0)) {
				vars.owner.FCachedCRLs.add(crl);
			}
		}
		finally {
			Object[] jArr0_ = new Object[] {crl};
			SBUtils.freeAndNil(jArr0_); crl = ((TElAbstractCRL) (jArr0_[0]));
		}
	}

}
