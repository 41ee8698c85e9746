/*
 * Loads a signed certificate trust list and exposes its serial number, timestamp, hash algorithm
 * and entries. loadFromBuffer checks the signed envelope, finds the signing certificate among the
 * certificates it carries, validates that certificate with the caller's validator, and only on
 * acceptance passes the unwrapped content to processCTL, which checks the ASN.1 layout and turns
 * each entry into a TElCTLItem through processCTLItem. Items are appended to FItems and removed
 * only by clearItems or Destroy, so loading twice without clearing accumulates entries. Malformed
 * content returns silently rather than throwing.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElCTL extends TSBBaseObject
{
	protected byte[] FSerialNumber;
	protected Date FTimestamp;
	/**
	 * Hash algorithm code read from the list's algorithm identifier; 32767 when none was read.
	 */
	protected int FHashAlgorithm;
	protected ArrayList FItems;
	/**
	 * Copied from SBCertValidator.G_IgnoreExpiredMSCTLSigningCert at construction; admits one
	 * extra validation outcome in loadFromBuffer.
	 */
	protected boolean FIgnoreExpiredSigningCert;
	protected final TElCTLItem getItem(int index)
	{
		return (TElCTLItem) FItems.getItem(index);
	}

	public final void clearItems()
	{
		FItems.clear();
	}

	public final void loadFromStream(TElStream stream, TElX509CertificateValidator validator, TElMemoryCertStorage addStorage)
	{
		byte Buffer[]  = null;
		// The buffer is sized by streamSize and filled with one read call, and its full length is
		// passed on to loadFromBuffer.
		Buffer = new byte[(int)SBStreams.streamSize(stream)];
		stream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);
		loadFromBuffer(Buffer, 0, Buffer != null ? Buffer.length : 0, validator, addStorage);
	}

	public final void loadFromBuffer(byte[] buffer, int offset, int count, TElX509CertificateValidator validator, TElMemoryCertStorage addStorage)
	{
		TSBInteger l = new TSBInteger();
		byte[] Buffer = new byte[0];
		int I = 0;
		int J = 0;
		int certIDLast = 0;
		int certLast = 0;
		TElX509Certificate root;
		TElX509CertificateValidateResult res;
		root = null;
		TElMessageVerifier verifier = new TElMessageVerifier(null);
		try
		{
			// l starts at count and is passed to verify, and its value afterwards is the length
			// handed to processCTL; Buffer is preallocated to count bytes to receive the verified
			// content.
			TSBInteger.assign(count).fpcDeepCopy(l);
			Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[TSBInteger.assign(l)], false, true);
			verifier.setVerificationOptions((short)(verifier.getVerificationOptions() | 0x40));
			// Any nonzero result from verify aborts with error 2101 before any certificate is
			// examined.
			if (verifier.verify(buffer, offset, count, Buffer, 0, l) != 0)
			{
				throw new EObnoRixError(2101, "Failed to load CTL");
			}

			// Without a validator the signature is still checked, but processCTL is never reached,
			// so no items, serial or timestamp are loaded.
			if (validator != null)
			{
				// look for the included certificate that matches one of the signer IDs
				for (I = 0, certIDLast = verifier.getCertIDCount() - 1; I <= certIDLast && root == null; I++)
				{
					for (J = 0, certLast = verifier.getCertificates().getCount() - 1; J <= certLast; J++)
					{
						// A signer ID matches a carried certificate either by issuer RDN plus
						// serial number (issuer type ordinal 0) or by subject key identifier
						// (ordinal 1) when that identifier is longer than 4 bytes; the outer loop
						// stops after the first match.
						if (((verifier.getCertID(I).getIssuerType().fpcOrdinal() == 0) && SBRDN.compareRDN(verifier.getCertID(I).getIssuer(), verifier.getCertificates().getCertificate(J).getIssuerRDN()) && SBBufferUtils.compareContent(verifier.getCertID(I).getSerialNumber(), verifier.getCertificates().getCertificate(J).getSerialNumber())) || ((verifier.getCertID(I).getIssuerType().fpcOrdinal() == 1) && SBBufferUtils.compareContent(verifier.getCertID(I).getSubjectKeyIdentifier(), verifier.getCertificates().getCertificate(J).getExtensions().getSubjectKeyIdentifier().getKeyIdentifier()) && (verifier.getCertID(I).getSubjectKeyIdentifier() != null ? verifier.getCertID(I).getSubjectKeyIdentifier().length : 0) > 4))
						{
							root = verifier.getCertificates().getCertificate(J);
							break;
						}

					}

				}

				// Error 2101 again when no carried certificate matches any signer ID.
				if (root == null)
				{
					throw new EObnoRixError(2101, "Failed to load CTL");
				}

				if (addStorage != null)
				{
					// addStorage is trusted only for this one validation and removed again in
					// finally, even when validate throws.
					validator.addTrustedCertificates(addStorage);
				}

				res = new TElX509CertificateValidateResult();
				try
				{
					// The signing time recorded by the verifier is the time checked against, and
					// the message's own certificates are passed alongside root.
					validator.validate(root, verifier.getCertificates(), true, verifier.getSigningTime(), res);
				}
				finally
				{
					if (addStorage != null)
					{
						validator.removeTrustedCertificates(addStorage);
					}

				}

				// Content is parsed for validity ordinal 0, or for ordinal 2 with reason 8 when
				// FIgnoreExpiredSigningCert is set; any other outcome returns without error and
				// without parsing.
				if ((res.Validity.fpcOrdinal() == 0) || ((res.Validity.fpcOrdinal() == 2) && FIgnoreExpiredSigningCert && (res.Reason == 8)))
				{
					processCTL(Buffer, 0, TSBInteger.assign(l));
				}

			}

		}
		finally
		{
			Object[] tempVar = new Object[1];
			tempVar[0] = verifier;
			obnorix.Base.SBUtils.freeAndNil(tempVar);
			verifier = (TElMessageVerifier) tempVar[0];
		}

	}

	protected final void processCTL(byte[] buffer, int offset, int count)
	{
		TElASN1ConstrainedTag outerTag;
		TElASN1ConstrainedTag rootTag;
		outerTag = new TElASN1ConstrainedTag();
		try
		{
			// The content must be exactly one SEQUENCE; anything else leaves the object unchanged.
			if (!outerTag.loadFromBuffer(buffer, offset, count) || (outerTag.getCount() != 1) || !outerTag.getField(0).checkType((byte)(48), true))
			{
				return;
			}

			rootTag = (TElASN1ConstrainedTag)(outerTag.getField(0));
			// The inner SEQUENCE must have five elements: a usage SEQUENCE, an INTEGER serial, a
			// UTCTime (0x17) or GeneralizedTime (0x18), an algorithm SEQUENCE, and a SEQUENCE of
			// entries.
			if ((rootTag.getCount() != 5) || !rootTag.getField(0).checkType((byte)(48), true))
			{
				return;
			}

			if (rootTag.getField(1).checkType((byte)(2), false) && (rootTag.getField(2).checkType((byte)(0x17), false) || rootTag.getField(2).checkType((byte)(0x18), false)) && rootTag.getField(3).checkType((byte)(48), true) && rootTag.getField(4).checkType((byte)(48), true))
			{
				// The usage SEQUENCE's first element must be the OID SB_OID_ROOT_LIST_SIGNER, or
				// nothing at all is stored.
				if ((((TElASN1ConstrainedTag)(rootTag.getField(0))).getCount() >= 1) && ((TElASN1ConstrainedTag)(rootTag.getField(0))).getField(0).checkType((byte)(6), false) && SBBufferUtils.compareContent(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(rootTag.getField(0))).getField(0))).getContent(), SBConstants.SB_OID_ROOT_LIST_SIGNER))
				{
					FSerialNumber = SBBufferUtils.cloneArray(((TElASN1SimpleTag)(rootTag.getField(1))).getContent());
					// Tag id 24 is passed as a flag so the conversion reads the text as
					// GeneralizedTime rather than UTCTime.
					FTimestamp = SBDateUtils.utcTimeToDateTime(SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(rootTag.getField(2))).getContent()), (rootTag.getField(2).getTagId() & 0xFF) == 24);
					// An algorithm SEQUENCE that is empty or does not start with an OID resets
					// FHashAlgorithm to the constructor's 32767.
					if ((((TElASN1ConstrainedTag)(rootTag.getField(3))).getCount() > 0) && ((TElASN1ConstrainedTag)(rootTag.getField(3))).getField(0).checkType((byte)(6), false))
					{
						FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(rootTag.getField(3))).getField(0))).getContent());
					}
					else
					{
						FHashAlgorithm = 32767;
					}

					for (int lastIndex = ((TElASN1ConstrainedTag)(rootTag.getField(4))).getCount() - 1, index = 0; index <= lastIndex; index++)
					{
						// Entries that are not SEQUENCEs are skipped; the rest go to
						// processCTLItem, which may still drop them.
						if (((TElASN1ConstrainedTag)(rootTag.getField(4))).getField(index).checkType((byte)(48), true))
						{
							processCTLItem((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(rootTag.getField(4))).getField(index)));
						}

					}

				}

			}

		}
		finally
		{
			Object[] tempVar2 = new Object[1];
			tempVar2[0] = outerTag;
			obnorix.Base.SBUtils.freeAndNil(tempVar2);
			outerTag = (TElASN1ConstrainedTag) tempVar2[0];
		}

	}

	protected final void processCTLItem(TElASN1ConstrainedTag tag)
	{
		byte[] k = new byte[0];
		byte[] v = new byte[0];
		TElASN1ConstrainedTag p;
		TElCTLItem i;
		// An entry must be an OCTET STRING hash followed by a SET of attributes, else it is
		// ignored.
		if ((tag.getCount() != 2) || !tag.getField(0).checkType((byte)(4), false) || !tag.getField(1).checkType((byte)(49), true))
		{
			return;
		}

		i = new TElCTLItem();
		try
		{
			i.FHash = SBBufferUtils.cloneArray(((TElASN1SimpleTag)(tag.getField(0))).getContent());
			for (int lastIndex = ((TElASN1ConstrainedTag)(tag.getField(1))).getCount() - 1, index = 0; index <= lastIndex; index++)
			{
				// Each attribute must be a two-element SEQUENCE of an OID and a SET; other shapes
				// are skipped.
				if (((TElASN1ConstrainedTag)(tag.getField(1))).getField(index).checkType((byte)(48), true) && (((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(tag.getField(1))).getField(index))).getCount() == 2))
				{
					p = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(tag.getField(1))).getField(index));
					if (p.getField(0).checkType((byte)(6), false) && p.getField(1).checkType((byte)(49), true))
					{
						k = ((TElASN1SimpleTag)(p.getField(0))).getContent();
						if ((((TElASN1ConstrainedTag)(p.getField(1))).getCount() == 1) && ((TElASN1ConstrainedTag)(p.getField(1))).getField(0).checkType((byte)(4), false))
						{
							v = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(p.getField(1))).getField(0))).getContent();
						}

						i.FProps.add(k, v, (byte) 0);
					}

				}

			}

			// Known properties are extracted only after every attribute has been collected.
			i.extractKnownProps();
		}
		catch (Throwable e)
		{
			// On any exception the half-built item is freed and nulled, so it is not added and the
			// exception goes no further.
			Object[] tempVar = new Object[1];
			tempVar[0] = i;
			obnorix.Base.SBUtils.freeAndNil(tempVar);
			i = (TElCTLItem) tempVar[0];
		}

		if (i != null)
		{
			FItems.add_2(i);
		}

	}

	public final int getCount()
	{
		return FItems.getCount();
	}

	public TElCTL()
	{
		super();
		FSerialNumber = SBUtils.emptyArray();
		FTimestamp = SBDateUtils.emptyDateTime();
		FHashAlgorithm = 32767;
		FItems = new ArrayList();
		// The global setting is copied once, so later changes to it do not affect this object.
		FIgnoreExpiredSigningCert = SBCertValidator.G_IgnoreExpiredMSCTLSigningCert;

	}

	@Override public void Destroy()
	{
		// Items are cleared before the list itself is freed.
		clearItems();
		Object[] tempVar = new Object[1];
		tempVar[0] = FItems;
		obnorix.Base.SBUtils.freeAndNil(tempVar);
		FItems = (ArrayList) tempVar[0];
		super.Destroy();
	}

	// -------------------------------------------------------------------------------------------------
	// -----                                    Init Object Constants                                    
	// -------------------------------------------------------------------------------------------------

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// -------------------------------------------------------------------------------------------------
	// -----                                 <<Getters and Setters>>                                     
	// -------------------------------------------------------------------------------------------------

	public boolean getIgnoreExpiredSigningCert()
	{
		return FIgnoreExpiredSigningCert;
	}

	public final TElCTLItem getItems(int index)
	{
		return getItem(index);
	}

	public void setIgnoreExpiredSigningCert(boolean value)
	{
		FIgnoreExpiredSigningCert = value;
	}
}
