package obnorix.PKI;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;

public class TElCMSSignature extends TObject 
{

	protected TElPKCS7Signer FPKCS7Signer;

	protected TElCMSSigningCertificate FSigningCertificate;

	protected TElCMSCertificateRefs FCertificateRefs;

	protected TElCustomCertStorage FCertificateValues;

	protected TElCMSRevocationRefs FRevocationRefs;

	protected TElPKCS7Attributes FCustomUnsignedAttributes;

	protected TElCMSRevocationValues FRevocationValues;

	protected int FFingerprintAlgorithm;

	// when set, the existing unsigned attributes are kept and only archive timestamps are updated
	protected boolean FPreserveUnsignedAttributes;

	protected int FSigningOptions;

	/**
	 * Rebuilds the unsigned attributes in a fixed order: custom attributes, countersignatures,
	 * signature timestamps, certificate refs, revocation refs, certificate values, revocation
	 * values, ESC and certificate/CRL timestamps, then archive timestamps.
	 */
	protected final void saveUnsignedAttributes(TElPKCS7Attributes attributes)
	{
		int r, i;
		int cnt;
		// Custom attributes are copied value by value, so any earlier content of the target is
		// replaced.
		attributes.setCount(FCustomUnsignedAttributes.getCount());
		r = FCustomUnsignedAttributes.getCount() - 1;
		if (r >= 0)
		{
			i = -1;
			do
			{
				i++;
				attributes.setAttribute(i, FCustomUnsignedAttributes.getAttribute(i));
				// Old values at reused indices are cleared first; otherwise they would be merged
				// with the copied ones.
				attributes.getValue(i).clear();
				for (int v = 0, stop = FCustomUnsignedAttributes.getValue(i).getCount() - 1; v <= stop; v++)
				{
					attributes.getValue(i).add(FCustomUnsignedAttributes.getValue(i).getItem(v));
				}
			} while (!(r == i));
		}
		cnt = attributes.getCount();
		r = getCountersignatureCount() - 1;
		if (r >= 0)
		{
			i = -1;
			do
			{
				i++;
				getCountersignature(i).beforeSave();
				byte[] buf = getCountersignature(i).save();
				attributes.setCount(cnt + 1);
				attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_COUNTER_SIGNATURE));
				attributes.getValue(cnt).add(buf);
				cnt++;
			} while (!(r == i));
		}
		r = getTimestampCount() - 1;
		if (r >= 0)
		{
			i = -1;
			do
			{
				i++;
				getTimestamp(i).beforeSave();
				byte[] buf = getTimestamp(i).save();
				attributes.setCount(cnt + 1);
				attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN));
				attributes.getValue(cnt).add(buf);
				cnt++;
			} while (!(r == i));
		}
		// Certificate and revocation refs are written only when they are marked as included and
		// are not empty.
		if (FCertificateRefs.getIncluded() && FCertificateRefs.getCertIDCount() > 0)
		{
			byte[] buf = FCertificateRefs.getValue();
			attributes.setCount(cnt + 1);
			attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS));
			attributes.getValue(cnt).add(buf);
			cnt++;
		}
		if (FRevocationRefs.getIncluded() && FRevocationRefs.getRefCount() > 0)
		{
			// This compatibility mode forces explicit tags on empty records and writes OCSP
			// references when they are present.
			if (SBCMS.csoDigitPADSSCompatibility == (FSigningOptions & SBCMS.csoDigitPADSSCompatibility))
			{
				FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
				FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
			}
			byte[] buf = FRevocationRefs.getValue();
			attributes.setCount(cnt + 1);
			attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_REFS));
			attributes.getValue(cnt).add(buf);
			cnt++;
		}
		if (FCertificateValues.getCount() > 0)
		{
			byte[] buf = saveCertValuesAttribute(FCertificateValues);
			attributes.setCount(cnt + 1);
			attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_VALUES));
			attributes.getValue(cnt).add(buf);
			cnt++;
		}
		// Revocation values are written only when marked as included and at least one CRL, OCSP
		// response or other-revocation entry exists.
		if (FRevocationValues.getIncluded() && (FRevocationValues.getCRLCount() > 0 || FRevocationValues.getOCSPResponseCount() > 0 || (FRevocationValues.FOtherRevType != null ? FRevocationValues.FOtherRevType.length : 0) > 0))
		{
			byte[] buf = FRevocationValues.getValue();
			attributes.setCount(cnt + 1);
			attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_VALUES));
			attributes.getValue(cnt).add(buf);
			cnt++;
		}
		// ESC and certificate/CRL timestamps are written before the archive timestamps; any other
		// type is skipped in this pass.
		r = getValidationTimestampCount() - 1;
		if (r >= 0)
		{
			i = -1;
			do
			{
				i++;
				int tsType = getValidationTimestamp(i).getTimestampType().fpcOrdinal();
				// ESC (1) and certificate/CRL (2) timestamps
				if (tsType == 1 || tsType == 2)
				{
					getValidationTimestamp(i).beforeSave();
					byte[] buf = getValidationTimestamp(i).save();
					attributes.setCount(cnt + 1);
					// Type 1 gets the ESC OID and type 2 gets the certificate/CRL OID.
					if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 1)
					{
						attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_CERTCRLTIMESTAMP));
					}
					else
					{
						attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_ESCTIMESTAMP));
					}
					attributes.getValue(cnt).add(buf);
					cnt++;
				}
			} while (!(r == i));
		}
		// Archive timestamps come in a second pass, after every other attribute, so each one can
		// cover all of them.
		r = getValidationTimestampCount() - 1;
		if (r >= 0)
		{
			i = -1;
			do
			{
				i++;
				int tsType = getValidationTimestamp(i).getTimestampType().fpcOrdinal();
				// archive timestamps (3, 4 and 5)
				if (tsType >= 3 && tsType <= 5)
				{
					// Each archive timestamp is saved after sorting the attributes gathered so
					// far, because it covers the unsigned attributes that precede it; with the
					// option set, the order in which they were added is kept.
					if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) == 0)
					{
						attributes.sortLexicographically();
					}
					getValidationTimestamp(i).beforeSave();
					byte[] buf = getValidationTimestamp(i).save();
					attributes.setCount(cnt + 1);
					// Type 3 maps to the first archive OID, type 4 to version 2, and type 5 to
					// version 3.
					if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 3)
					{
						if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 4)
						{
							attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
						}
						else
						{
							attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
						}
					}
					else
					{
						attributes.setAttribute(cnt, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP));
					}
					attributes.getValue(cnt).add(buf);
					cnt++;
				}
			} while (!(r == i));
		}
		// The final DER sort is skipped when either compatibility option is set, and the
		// attributes then keep their insertion order.
		if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility && (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)
		{
			attributes.sortLexicographically();
		}
	}

	/**
	 * Any of the seven timestamp OIDs counts, so a signature timestamp or content timestamp can
	 * also be matched by time.
	 */
	protected final boolean isTimestampAttribute(byte[] attrType)
	{
		boolean result;
		result = false;
		if (SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_ARCHIVETIMESTAMP) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_ARCHIVETIMESTAMP2) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_ARCHIVETIMESTAMP3) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_TIMESTAMP_TOKEN) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_CONTENT_TIMESTAMP) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_ESCTIMESTAMP) || SBBufferUtils.compareContent(attrType, SBConstants.SB_OID_CERTCRLTIMESTAMP))
		{
			result = true;
		}
		return result;
	}

	/**
	 * An empty attribute type matches any timestamp type; the token times must always be equal.
	 */
	protected final boolean timestampsMatch(TElCMSTimestamp timestamp, byte[] attrType, TElClientTSPInfo info)
	{
		return ((attrType != null ? attrType.length : 0) <= 0 || SBBufferUtils.compareContent(attrType, SBCMS.getTimestampTypeOID(timestamp.getTimestampType()))) && info.getTime() == timestamp.getInfo().getTime();
	}

	protected final void beforeSave()
	{
		int i, i0;
		TElClientTSPInfo info;
		boolean found, tsFound;
		// Without preservation, every unsigned attribute is regenerated from the model.
		if (!FPreserveUnsignedAttributes)
		{
			saveUnsignedAttributes(FPKCS7Signer.getUnauthenticatedAttributes());
		}
		else
		{
			// Sorting happens before appending, so an archive timestamp computed over the earlier
			// attributes sees them in DER set order.
			if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)
			{
				FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();
			}
			i0 = -1;
			for (int i1 = 0, stop = getValidationTimestampCount() - 1; i1 <= stop; i1++)
			{
				i0++;
				if (getValidationTimestamp(i0).getTimestampType().fpcOrdinal() == 4 || getValidationTimestamp(i0).getTimestampType().fpcOrdinal() == 5)
				{
					if (getValidationTimestamp(i0).FNew || getValidationTimestamp(i0).FUpdated)
					{
						// Only archive timestamps of type 4 or 5 that were added or changed since
						// loading are re-encoded here; every other preserved attribute keeps its
						// stored bytes.
						getValidationTimestamp(i0).beforeSave();
						byte[] buf = getValidationTimestamp(i0).save();
						if (getValidationTimestamp(i0).FUpdated)
						{
							found = false;
							// An updated timestamp replaces the value of the first timestamp
							// attribute whose token time matches it, and of the same type when the
							// attribute type is non-empty; the first match ends the search.
							for (int i2 = 0, stop1 = FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1; i2 <= stop1; i2++)
							{
								if (isTimestampAttribute(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i2)))
								{
									tsFound = false;
									try
									{
										info = new TElClientTSPInfo();
										try
										{
											info.parseCMS(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i2).getItem(0));
											if (timestampsMatch(getValidationTimestamp(i0), FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i2), info))
											{
												FPKCS7Signer.getUnauthenticatedAttributes().getValue(i2).clear();
												FPKCS7Signer.getUnauthenticatedAttributes().getValue(i2).add(buf);
												found = true;
												tsFound = true;
											}
										}
										finally
										{
											Object[] os = {info};
											SBUtils.freeAndNil(os);
											info = (TElClientTSPInfo)os[0];
										}
										if (tsFound)
										{
											break;
										}
									}
									catch (Throwable e)
									{
										// an attribute that cannot be parsed is skipped
									}
								}
							}
							// With no matching attribute, the updated timestamp is appended as if
							// it were new rather than being dropped.
							if (!found)
							{
								getValidationTimestamp(i0).FNew = true;
							}
						}
						if (getValidationTimestamp(i0).FNew)
						{
							i = FPKCS7Signer.getUnauthenticatedAttributes().getCount();
							FPKCS7Signer.getUnauthenticatedAttributes().setCount(i + 1);
							// Only type 4 maps to the version 2 archive OID; any other type
							// reaching here (5) is written with the version 3 OID.
							if (getValidationTimestamp(i0).getTimestampType().fpcOrdinal() != 4)
							{
								FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(i, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
							}
							else
							{
								FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(i, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
							}
							FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).add(buf);
						}
						// The flags are cleared so a second save does not append the same
						// timestamp again.
						getValidationTimestamp(i0).FNew = false;
						getValidationTimestamp(i0).FUpdated = false;
					}
				}
			}
		}
		// In preserve mode the sorting was already done before the archive timestamps were
		// appended, so the new ones stay at the end.
		if (!FPreserveUnsignedAttributes && (getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility && (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)
		{
			FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();
		}
	}

	/**
	 * Builds a SEQUENCE of DER certificates; the collection argument is ignored and
	 * FCertificateValues is read instead.
	 */
	protected final byte[] saveCertValuesAttribute(TElCustomCertStorage collection)
	{
		byte[] buf = new byte[0];
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			tag.setTagId((byte)0x30);
			for (int i = 0, stop = FCertificateValues.getCount() - 1; i <= stop; i++)
			{
				TElX509Certificate t = FCertificateValues.getCertificate(i);
				byte[][] _crt = {buf};
				int[] _lc = {0};
				// the first call only reports the required size
				t.saveToBuffer(_crt, _lc);
				// The buffer is sized to the reported length, and the second call then writes the
				// encoding into it.
				_crt[0] = (byte[])system.fpc_setlength_dynarr_generic(_crt[0], new byte[_lc[0]], false, true);
				t = FCertificateValues.getCertificate(i);
				t.saveToBuffer(_crt, _lc);
				buf = (byte[])system.fpc_setlength_dynarr_generic(_crt[0], new byte[_lc[0]], false, true);
				TElASN1SimpleTag tmpElem = (TElASN1SimpleTag)tag.getField(tag.addField(false));
				// Each certificate's DER encoding already carries its own header, so the element
				// writes only its content.
				tmpElem.setWriteHeader(false);
				tmpElem.setContent(SBBufferUtils.cloneArray(buf));
			}
			byte[][] tmpResult = {buf};
			int[] _ltmp = {0};
			tag.saveToBuffer(tmpResult, _ltmp);
			tmpResult[0] = (byte[])system.fpc_setlength_dynarr_generic(tmpResult[0], new byte[_ltmp[0]], false, true);
			tag.saveToBuffer(tmpResult, _ltmp);
			return (byte[])system.fpc_setlength_dynarr_generic(tmpResult[0], new byte[_ltmp[0]], false, true);
		}
		finally
		{
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
			tag = (TElASN1ConstrainedTag)os[0];
		}
	}

	protected final byte[] save()
	{
		byte[] result = new byte[0];
		TElASN1ConstrainedTag signerInfo = TElASN1ConstrainedTag.createInstance();
		try
		{
			SBPKCS7.saveSignerInfo(signerInfo, FPKCS7Signer);
			byte[][] tmpResult = {result};
			int[] _ltmp = {0};
			// The same two-call pattern applies here: the first call reports the size and the
			// second fills the buffer.
			signerInfo.saveToBuffer(tmpResult, _ltmp);
			tmpResult[0] = (byte[])system.fpc_setlength_dynarr_generic(tmpResult[0], new byte[_ltmp[0]], false, true);
			signerInfo.saveToBuffer(tmpResult, _ltmp);
			return (byte[])system.fpc_setlength_dynarr_generic(tmpResult[0], new byte[_ltmp[0]], false, true);
		}
		finally
		{
			Object[] os = {signerInfo};
			SBUtils.freeAndNil(os);
			signerInfo = (TElASN1ConstrainedTag)os[0];
		}
	}

	protected final void addSigningCertificateAttribute(TElX509Certificate certificate)
	{
		byte[] certValue = new byte[0];
		byte[] certHash = new byte[0];
		try
		{
			int i = FSigningCertificate.addCertID();
			TElCMSSignerIdentifier certID = FSigningCertificate.getCertID(i);
			certID.FSerialNumber = SBX509.getOriginalSerialNumber(certificate);
			certID.FHash.setHashAlgorithm(FFingerprintAlgorithm);
			// the version 1 ESSCertID is written only for this fingerprint algorithm
			if (FFingerprintAlgorithm != 28929)
			{
				if ((getSigningOptions() & SBCMS.csoForceSigningCertificateV2Usage) != SBCMS.csoForceSigningCertificateV2Usage)
				{
					certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctOtherSigningCertificate);
				}
				else
				{
					certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
				}
			}
			else
			{
				certID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);
				FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
			}
			byte[][] certBuf = {certValue};
			int[] certLen = {0};
			// the first call only reports the required size
			certificate.saveToBuffer(certBuf, certLen);
			certValue = (byte[])system.fpc_setlength_dynarr_generic(certBuf[0], new byte[certLen[0]], false, true);
			certBuf = new byte[][] {certValue};
			certificate.saveToBuffer(certBuf, certLen);
			certValue = (byte[])system.fpc_setlength_dynarr_generic(certBuf[0], new byte[certLen[0]], false, true);
			TElHashFunction hash = new TElHashFunction(certID.FHash.getHashAlgorithm(), (TElCustomCryptoProvider)null);
			try
			{
				// The hash covers the whole DER encoding of the certificate, using the algorithm
				// that was set on this cert ID.
				hash.update(certValue, 0, certLen[0]);
				certHash = hash.finish();
			}
			finally
			{
				Object[] os = {hash};
				SBUtils.freeAndNil(os);
				hash = (TElHashFunction)os[0];
			}
			certID.FHash.FHashValue = SBBufferUtils.cloneArray(certHash);
			// The issuer is recorded as a single directory name that is copied from the
			// certificate.
			certID.FIssuer.add();
			certID.FIssuer.getName(0).setNameType(TSBGeneralName.gnDirectoryName);
			certID.FIssuer.getName(0).getDirectoryName().assign(certificate.getIssuerRDN());
			FSigningCertificate.setIncluded(true);
		}
		finally
		{
			// The temporary certificate and hash buffers are released even when encoding fails.
			byte[][] arr_certHash = {certHash};
			SBUtils.releaseArray(arr_certHash);
			certHash = arr_certHash[0];
			byte[][] arr_certValue = {certValue};
			SBUtils.releaseArray(arr_certValue);
			certValue = arr_certValue[0];
		}
	}

}
