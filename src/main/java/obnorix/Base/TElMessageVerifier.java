/*
 * Verifies CMS/PKCS#7 messages that are either signed with public keys or authenticated with a
 * MAC, with the content either embedded or supplied separately. Every public verify overload ends
 * in internalVerify, which resets the per-call state, loads the message and takes the signed-data
 * path or the authenticated-data path. The signed path hashes the content for each signer and
 * checks every signer through verifySingle, which also checks countersignatures and, through
 * verifyTimestamps, timestamp tokens; verifyMessageDigests then checks the messageDigest
 * attributes. The MAC path decrypts the MAC key with a private key from FCertStorage and compares
 * MACs. Results, certificate IDs, attributes, timestamps and signing time stay in fields, readable
 * through getters until the next call resets them.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElMessageVerifier extends TElMessageProcessor
{
	/**
	 * When false, verifySingle returns straight after the main signature check, which skips
	 * countersignatures and timestamp tokens alike.
	 */
	boolean FVerifyCountersignatures = true;

	/**
	 * Set by internalVerify to the kind of message that was loaded: public key for signed data,
	 * MAC for authenticated data.
	 */
	TSBMessageSignatureType FSignatureType = TSBMessageSignatureType.mstPublicKey;

	/**
	 * Caller-supplied certificate storage: searched for signer certificates when option bit 2 is
	 * set, and always searched for MAC recipient certificates. Destroy only drops the reference
	 * and does not free it.
	 */
	TElCustomCertStorage FCertStorage;

	/**
	 * Owns every TElClientTSPInfo that verifyTimestamps parses, whatever its outcome;
	 * clearTimestamps frees them.
	 */
	ArrayList FTimestamps = new ArrayList();

	/**
	 * Holds an empty date until extractValuesFromAttributes finds a signing-time attribute.
	 */
	protected Date FSigningTime = SBDateUtils.emptyDateTime();

	/**
	 * Set to the signature algorithm and then to the hash algorithm of the signer checked last;
	 * reset stores 0x7FFF.
	 */
	int FAlgorithm;

	int FMacAlgorithm;

	/**
	 * One result per countersignature of the signer checked last, in the order the
	 * countersignatures appear in its unauthenticated attributes.
	 */
	int[] FCSVerificationResults;

	TSBCertIDsEvent FOnCertIDs = new TSBCertIDsEvent();

	public final int getCountersignatureCertIDCount()
	{
		return FCSCertIDs.getCount();
	}

	public final int getCountersignatureVerificationResult(int Index)
	{
		// An index at or beyond the number of stored results gives 0x2016. This includes the empty
		// array that reset leaves when no countersignature was checked.
		return FCSVerificationResults == null || FCSVerificationResults.length <= Index ? 0x2016 : FCSVerificationResults[Index];
	}

	public final TElPKCS7Attributes getCountersignatureAttribute(int Index)
	{
		// Returns null for an index outside the list rather than throwing.
		return Index < 0 || FCSAttributes.getCount() <= Index ? null : (TElPKCS7Attributes)FCSAttributes.getItem(Index);
	}

	/**
	 * Frees the objects held by all three lists before emptying them, because the lists own their
	 * items. This clears the countersignature IDs and attributes too, not just the signer IDs.
	 */
	protected final void clearCertIDs()
	{
		int i;
		for (i = 0; i <= FCertIDs.getCount() - 1; i++)
			SBUtils.freeAndNil(new Object[] { FCertIDs.getItem(i) });
		for (i = 0; i <= FCSCertIDs.getCount() - 1; i++)
			SBUtils.freeAndNil(new Object[] { FCSCertIDs.getItem(i) });
		for (i = 0; i <= FCSAttributes.getCount() - 1; i++)
			SBUtils.freeAndNil(new Object[] { FCSAttributes.getItem(i) });
		FCertIDs.clear();
		FCSCertIDs.clear();
		FCSAttributes.clear();
	}

	/**
	 * When true, the data stream passed to internalVerify is taken as a ready digest rather than
	 * as content to be hashed.
	 */
	boolean FInputIsDigest = false;

	/**
	 * Returns 0 without doing anything unless option bit 4 is set. Each signer that has
	 * authenticated attributes has its content digest recomputed, or read from the stream when
	 * FInputIsDigest is set. That digest must match the DER OCTET STRING in every messageDigest
	 * attribute of that signer. A mismatch gives 0x200D and stops checking all signers; a signer
	 * without such an attribute gives 0x2013 and stops the loop. An exception that the default
	 * handler does not rethrow gives 0x2008, and the next signer is still checked.
	 */
	protected final int verifyMessageDigests(TElPKCS7Message message, TElStream inputStream, long sourcePosition, long sourceSize)
	{
		byte[] digest = new byte[0];
		byte[] buffer = new byte[0];
		TElHashFunction HashFunction;
		int i;
		int i3;
		int stop1;
		int bytesRead;
		TElStream stream;
		int hashAlg;
		int result = 0;
		if ((short)(FVerificationOptions & 4) != 4)
			return 0;
		// i records whether the stream was created here, so the finally block frees only a stream
		// this method owns and never the caller's.
		if (inputStream != null)
		{
			stream = inputStream;
			i = 0;
		}
		else
		{
			stream = new TElMemoryStream();
			i = 1;
		}
		try
		{
			if (sourceSize == 0)
			{
				// A size of 0 means everything from sourcePosition to the end of the stream.
				sourceSize = SBStreams.streamSize(stream) - sourcePosition;
			}
			signers:
			for (int i2 = 0, stop = message.getSignedData().getSignerCount() - 1; i2 <= stop; i2++)
			{
				if (message.getSignedData().getSigner(i2).getAuthenticatedAttributes().getCount() != 0)
				{
					try
					{
						// Every signer re-reads the content from the same start position, because
						// hashing for the previous signer moved the stream.
						stream.setPosition(sourcePosition);
						if (FInputIsDigest)
						{
							// the stream holds a digest computed externally, it is compared as is
							digest = resizeArray(digest, (int)sourceSize);
							byte[][] digestRef = { digest };
							SBStreams.streamRead(stream, digestRef, 0, digest != null ? digest.length : 0);
							digest = digestRef[0];
						}
						else
						{
							hashAlg = SBConstants.getAlgorithmByOID(message.getSignedData().getSigner(i2).getDigestAlgorithm(), false);
							//Calculate digest over external data stream.
							HashFunction = new TElHashFunction(hashAlg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
							try
							{
								// Without option bit 0x40 the whole range is hashed. With it, a
								// leading DER SEQUENCE header is stripped first.
								if ((short)(getVerificationOptions() & 0x40) != 0x40)
								{
									HashFunction.updateStream(stream, sourceSize);
								}
								else
								{
									// skip the outer SEQUENCE tag and its long-form length
									buffer = resizeArray(buffer, (int)SBUtils.min(12L, sourceSize));
									byte[][] bufferRef = { buffer };
									bytesRead = SBStreams.streamReadAvailable(stream, bufferRef, 0, buffer != null ? buffer.length : 0);
									buffer = bufferRef[0];
									i3 = 0;
									// The header is skipped only when 12 bytes were read, the
									// first is 0x30, and the second is a long-form length byte
									// from 0x81 to 0x85. Example: 30 82 01 F4 gives i3 = 0x82 -
									// 0x7E = 4, which is the tag, the length-of-length byte and
									// two length bytes. Any other start hashes the 12 bytes
									// unchanged.
									if ((bytesRead == 12) && (buffer[0] & 0xFF) == 0x30 && ((buffer[1] & 0xFF) >= 0x81) && ((buffer[1] & 0xFF) <= 0x85))
									{
										i3 = (buffer[1] & 0xFF) - 0x7E;
									}
									HashFunction.update(buffer, i3, bytesRead - i3);
									// The rest of the range is hashed straight from the stream,
									// which now sits just after the up to 12 bytes already read.
									HashFunction.updateStream(stream, sourceSize - bytesRead);
								}
								digest = SBBufferUtils.cloneArray(HashFunction.finish());
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { HashFunction });
							}
						}
						//Check actual digest
						boolean found = false;
						stop1 = message.getSignedData().getSigner(i2).getAuthenticatedAttributes().getCount() - 1;
						for (i3 = 0; i3 <= stop1; i3++)
						{
							if (SBBufferUtils.compareContent(message.getSignedData().getSigner(i2).getAuthenticatedAttributes().getAttribute(i3), SBConstants.SB_OID_MESSAGE_DIGEST))
							{
								byte[] buf = message.getSignedData().getSigner(i2).getAuthenticatedAttributes().getValue(i3).getItem(0);
								// The stored value must be exactly 0x04, a one-byte length equal
								// to the digest length, then the digest bytes. Example: a 32-byte
								// digest needs a 34-byte value starting 04 20.
								if ((buf != null ? buf.length : 0) == 2 + (digest != null ? digest.length : 0) && ((buf[0] & 0xFF) == 0x04) && ((digest != null ? digest.length : 0) & 0xFF) == (buf[1] & 0xFF) && SBBufferUtils
									.compareMem(buf, 2, digest, 0, digest != null ? digest.length : 0))
								{
									found = true;
									result = 0;
								}
								else
								{
									result = 0x200D;
									// The labelled break leaves the signer loop too, so the first
									// mismatch decides the result.
									break signers;
								}
							}
						}
						if (!found)
						{
							result = 0x2013;
							// This unlabelled break also ends the signer loop, because it is
							// outside the attribute loop.
							break;
						}
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						{
							throw e;
						}
						result = 0x2008;
					}
				}
			}
		}
		finally
		{
			if (i != 0)
			{
				SBUtils.freeAndNil(new Object[] { stream });
			}
		}
		return result;
	}

	/**
	 * Checks each timestamp token attribute of the signer that has at least one value. The first
	 * value is parsed, and the hash of the signer's encrypted digest must equal the token's
	 * message imprint. The first non-zero outcome becomes the result, and later tokens cannot
	 * overwrite it. Each parsed token is still appended to FTimestamps.
	 */
	protected final int verifyTimestamps(TElPKCS7Signer Signer)
	{
		TElASN1ConstrainedTag ah;
		TElASN1ConstrainedTag sa;
		TElASN1CustomTag cd;
		TElASN1SimpleTag cd2;
		byte[][] fp2;
		byte[][] fp;
		byte[] hash;
		TElHashFunction dg;
		TElClientTSPInfo timestamp;
		int i, result, pars, stop, algResult;
		byte[] tsd;
		byte[] resg = new byte[0];
		byte[] resp = new byte[0];
		result = 0;
		stop = Signer.getUnauthenticatedAttributes().getCount() - 1;
		for (i = 0; i <= stop; i++)
		{
			if (SBBufferUtils.compareContent(Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_TIMESTAMP_TOKEN))
			{
				if (Signer.getUnauthenticatedAttributes().getValue(i).getCount() > 0)
				{
					tsd = Signer.getUnauthenticatedAttributes().getValue(i).getItem(0);
					timestamp = new TElClientTSPInfo();
					pars = timestamp.parseCMS(tsd);
					// When parsing fails with validation result 0x14001, a second attempt is made.
					// A token whose DER is a SEQUENCE of exactly two SEQUENCEs has its second
					// element re-encoded and parsed again.
					if ((pars != 0) && (timestamp.getLastValidationResult() == 0x14001))
					{
						ah = TElASN1ConstrainedTag.createInstance();
						try
						{
							if (ah.loadFromBuffer(tsd))
							{
								if (ah.getCount() == 1)
								{
									if ((ah.getField(0)).checkType((byte)0x30, true))
									{
										sa = (TElASN1ConstrainedTag)ah.getField(0);
										if (sa.getCount() == 2)
										{
											if ((sa.getField(0)).checkType((byte)0x30, true))
											{
												if ((sa.getField(1)).checkType((byte)0x30, true))
												{
													// re-encode the second element and parse it as the token
													cd = sa.getField(1);
													int[] size = { 0 };
													byte[][] bufRef = { tsd };
													// The first save reports the encoded size into size.
													// The buffer is then resized to that size, saved
													// again, and trimmed to the reported size before
													// parsing.
													cd.saveToBuffer(bufRef, 0, size);
													bufRef = new byte[][] { resizeArray(bufRef[0], size[0]) };
													cd.saveToBuffer(bufRef, 0, size);
													pars = timestamp.parseCMS(resizeArray(bufRef[0], size[0]));
												}
											}
										}
									}
								}
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { ah });
						}
					}
					if (pars == 0)
					{
						ah = TElASN1ConstrainedTag.createInstance();
						try
						{
							tsd = SBBufferUtils.cloneArray(timestamp.getMessageImprint());
							boolean loaded = ah.loadFromBuffer(tsd);
							// 0x201A is the outcome whenever the imprint is not a SEQUENCE of an
							// algorithm identifier and an OCTET STRING, or its hash does not
							// match. Only a full match below clears it.
							pars = 0x201A;
							if (loaded)
							{
								if ((ah.getCount() == 1) && ((ah.getField(0)).checkType((byte)0x30, true)))
								{
									sa = (TElASN1ConstrainedTag)ah.getField(0);
									if (sa.getCount() == 2)
									{
										if ((sa.getField(0)).checkType((byte)0x30, true))
										{
											if ((sa.getField(1)).checkType((byte)0x04, false))
											{
												cd = sa.getField(0);
												fp2 = new byte[][] { resp };
												fp = new byte[][] { resg };
												// The algorithm identifier yields the hash OID in
												// resp, which builds the hash function below. A
												// non-zero return is passed on as this token's
												// outcome.
												algResult = SBPKCS7Utils.processAlgorithmIdentifier(cd, fp2, fp, false);
												resp = fp2[0];
												resg = fp[0];
												if (algResult != 0)
												{
													pars = algResult;
												}
												else
												{
													dg = new TElHashFunction(resp, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
													try
													{
														// The imprint covers the signer's encrypted digest,
														// that is the signature value, not the content.
														byte[] fp2dup = SBBufferUtils.cloneArray(Signer.getEncryptedDigest());
														dg.update(fp2dup, 0, fp2dup != null ? fp2dup.length : 0);
														hash = dg.finish();
													}
													finally
													{
														SBUtils.freeAndNil(new Object[] { dg });
													}
													cd2 = (TElASN1SimpleTag)sa.getField(1);
													byte[] content = cd2.getContent();
													if (((content != null ? content.length : 0) == (hash != null ? hash.length : 0)) && (SBBufferUtils.compareContent(content, hash)))
													{
														pars = 0;
													}
												}
											}
										}
									}
								}
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { ah });
						}
					}
					if ((result == 0) && (pars != 0))
					{
						result = pars;
					}
					// The token is kept even when parseCMS failed, so getTimestampCount counts
					// every token attribute that has a value.
					FTimestamps.add_2(timestamp);
				}
			}
		}
		return result;
	}

	protected final TElClientTSPInfo getTimestamp(int Index)
	{
		// No range check: an index outside the list is passed straight to the list.
		return (TElClientTSPInfo)(FTimestamps.getItem(Index));
	}

	public final int getTimestampCount()
	{
		return FTimestamps.getCount();
	}

	protected final void clearTimestamps()
	{
		for (int i = 0, stop = FTimestamps.getCount() - 1; i <= stop; i++)
			SBUtils.freeAndNil(new Object[] { FTimestamps.getItem(i) });
		FTimestamps.clear();
	}

	/**
	 * Rebuilds FCertIDs, after clearCertIDs has also emptied the countersignature lists. Each
	 * entry is a copy of a serial number plus every issuer name entry (OID, value, tag and group),
	 * taken from each signer when the flag is false or from each recipient of the authenticated
	 * data when it is true. The OnCertIDs handler, if one is assigned, then gets the finished
	 * list, before any signature is checked.
	 */
	public final void extractCertificateIDs(TElPKCS7Message message, boolean countersignature)
	{
		TElPKCS7Issuer iss;
		int stop, stop2;
		int i, a;
		clearCertIDs();
		if (!countersignature)
		{
			for (i = 0, stop = message.getSignedData().getSignerCount() - 1; i <= stop; i++)
			{
				iss = new TElPKCS7FakedIssuer();
				iss.setSerialNumber(message.getSignedData().getSigner(i).getIssuer().getSerialNumber());
				iss.getIssuer().setCount(message.getSignedData().getSigner(i).getIssuer().getIssuer().getCount());
				for (a = 0, stop2 = iss.getIssuer().getCount() - 1; a <= stop2; a++)
				{
					iss.getIssuer().setOID(a, message.getSignedData().getSigner(i).getIssuer().getIssuer().getOID(a));
					iss.getIssuer().setValue(a, message.getSignedData().getSigner(i).getIssuer().getIssuer().getValue(a));
					iss.getIssuer().setTag(a, message.getSignedData().getSigner(i).getIssuer().getIssuer().getTag(a));
					iss.getIssuer().setGroup(a, message.getSignedData().getSigner(i).getIssuer().getIssuer().getGroup(a));
				}
				FCertIDs.add_2(iss);
			}
		}
		else
		{
			for (i = 0, stop = message.getAuthenticatedData().getRecipientCount() - 1; i <= stop; i++)
			{
				iss = new TElPKCS7FakedIssuer();
				iss.setSerialNumber(message.getAuthenticatedData().getRecipient(i).getIssuer().getSerialNumber());
				iss.getIssuer().setCount(message.getAuthenticatedData().getRecipient(i).getIssuer().getIssuer().getCount());
				for (a = 0, stop2 = iss.getIssuer().getCount() - 1; a <= stop2; a++)
				{
					iss.getIssuer().setOID(a, message.getAuthenticatedData().getRecipient(i).getIssuer().getIssuer().getOID(a));
					iss.getIssuer().setValue(a, message.getAuthenticatedData().getRecipient(i).getIssuer().getIssuer().getValue(a));
					iss.getIssuer().setTag(a, message.getAuthenticatedData().getRecipient(i).getIssuer().getIssuer().getTag(a));
					iss.getIssuer().setGroup(a, message.getAuthenticatedData().getRecipient(i).getIssuer().getIssuer().getGroup(a));
				}
				FCertIDs.add_2(iss);
			}
		}
		if (FOnCertIDs.method.code != null)
		{
			FOnCertIDs.invoke(this, FCertIDs);
		}
	}

	/**
	 * Called at the start of internalVerify so that nothing from an earlier message survives. The
	 * certificates taken from the message are removed one at a time from the front of
	 * FCertificates.
	 */
	public final void reset()
	{
		clearCertIDs();
		// 0x7FFF is the value the OID lookups in this class return on no match, as the checks
		// against it elsewhere show.
		FAlgorithm = 0x7FFF;
		FMacAlgorithm = 0x7FFF;

		FAttributes.setCount(0);
		FAAttributes.setCount(0);
		FUAttributes.setCount(0);
		while (FCertificates.getCount() > 0)
			FCertificates.remove(0);
		clearTimestamps();
		FCSVerificationResults = new int[0];
		FSigningTime = SBDateUtils.emptyDateTime();
	}

	TElPKCS7Attributes FAttributes = new TElPKCS7Attributes();

	TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();

	TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();

	/**
	 * 15 is bits 1, 2, 4 and 8 together. So by default the search covers embedded certificates and
	 * then FCertStorage, and messageDigest attributes and timestamps are checked, while bits 0x10,
	 * 0x20 and 0x40 are off.
	 */
	short FVerificationOptions = 15;

	/**
	 * Set to true by verifySingle when it takes the PSS branch.
	 */
	boolean FUsePSS = false;

	/**
	 * FCertIDs and FCSCertIDs own TElPKCS7FakedIssuer copies, and FCSAttributes owns
	 * TElPKCS7Attributes copies; clearCertIDs frees them all.
	 */
	ArrayList FCSCertIDs = new ArrayList(), FCertIDs = new ArrayList(), FCSAttributes = new ArrayList();

	/**
	 * Pairs signer i with digests item i, so the list must have been built in signer order. No
	 * signers gives 0x2006 and a count mismatch gives 0x200F. Checking stops at the first failing
	 * signer, so the attribute holders and the result describe that signer, or the last signer
	 * when all pass.
	 */
	public final int verifyAllSignatures(TElPKCS7SignedData signedData, TElByteArrayList digests)
	{
		int i;
		int result;
		int stop;
		if (signedData.getSignerCount() == 0)
		{
			result = 0x2006;
		}
		else if (signedData.getSignerCount() != digests.getCount())
		{
			result = 0x200F;
		}
		else
		{
			result = 0;
			for (i = 0, stop = signedData.getSignerCount() - 1; i <= stop; i++)
			{
				// The signer's attributes are copied into the public attribute holders before
				// verifySingle, so the getters show this signer's attributes.
				signedData.getSigner(i).getAuthenticatedAttributes().copy(FAttributes);
				signedData.getSigner(i).getAuthenticatedAttributes().copy(FAAttributes);
				signedData.getSigner(i).getUnauthenticatedAttributes().copy(FAttributes);
				signedData.getSigner(i).getUnauthenticatedAttributes().copy(FUAttributes);
				result = verifySingle(signedData.getSigner(i), signedData, digests.getItem(i), null, false);
				if (result != 0)
					break;
			}
		}
		return result;
	}

	/**
	 * Works like verifyAllSignatures but gives every signer an empty digest and the data source
	 * instead of a precomputed digest list.
	 */
	public final int verifyAllSignatures2(TElPKCS7Message message, TElASN1DataSource dataSource)
	{
		int i;
		int result;
		int stop;
		if (message.getSignedData().getSignerCount() == 0)
		{
			result = 0x2006;
		}
		else
		{
			result = 0;
			for (i = 0, stop = message.getSignedData().getSignerCount() - 1; i <= stop; i++)
			{
				message.getSignedData().getSigner(i).getAuthenticatedAttributes().copy(FAttributes);
				message.getSignedData().getSigner(i).getAuthenticatedAttributes().copy(FAAttributes);
				message.getSignedData().getSigner(i).getUnauthenticatedAttributes().copy(FAttributes);
				message.getSignedData().getSigner(i).getUnauthenticatedAttributes().copy(FUAttributes);
				result = verifySingle(message.getSignedData().getSigner(i), message.getSignedData(), SBUtils.emptyArray(), dataSource, false);
				if (result != 0)
					break;
			}
		}
		return result;
	}

	/**
	 * Scans the authenticated attributes of the signer processed last for signing-time values;
	 * when several are present the last one wins. A tag other than UTCTime or GeneralizedTime
	 * leaves FSigningTime unchanged.
	 */
	final void extractValuesFromAttributes()
	{
		for (int i = 0, stop = FAAttributes.getCount() - 1; i <= stop; i++)
		{
			if (SBBufferUtils.compareContent(FAAttributes.getAttribute(i), SBConstants.SB_OID_SIGNING_TIME) && FAAttributes.getValue(i).getCount() > 0)
			{
				byte[] item = FAAttributes.getValue(i).getItem(0);
				int[] tagID = new int[1];
				byte[] value = SBASN1Tree.unformatAttributeValue(item, tagID);
				// 0x17 is UTCTime, 0x18 is GeneralizedTime
				if (tagID[0] == 0x17)
				{
					FSigningTime = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(value), false);
				}
				else if (tagID[0] == 0x18)
				{
					FSigningTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(value));
				}
			}
		}
	}

	public TElMessageVerifier()
	{
		FErrorInfo = "";
	}

	public TElMessageVerifier(TSBBaseObject Owner)
	{
		FErrorInfo = "";
	}

	/**
	 * Each owned object is freed through a one-element array, and the field is reassigned from
	 * that array afterwards. clearCertIDs and clearTimestamps run before their lists are freed,
	 * because they walk those lists to free the items.
	 */
	@Override
	public void Destroy()
	{
		Object[] ref = { FCertificates };
		SBUtils.freeAndNil(ref);
		FCertificates = (TElMemoryCertStorage)ref[0];
		ref = new Object[] { FAttributes };
		SBUtils.freeAndNil(ref);
		FAttributes = (TElPKCS7Attributes)ref[0];
		ref = new Object[] { FAAttributes };
		SBUtils.freeAndNil(ref);
		FAAttributes = (TElPKCS7Attributes)ref[0];
		ref = new Object[] { FUAttributes };
		SBUtils.freeAndNil(ref);
		FUAttributes = (TElPKCS7Attributes)ref[0];
		clearCertIDs();
		ref = new Object[] { FCertIDs };
		SBUtils.freeAndNil(ref);
		FCertIDs = (ArrayList)ref[0];
		ref = new Object[] { FCSCertIDs };
		SBUtils.freeAndNil(ref);
		FCSCertIDs = (ArrayList)ref[0];
		ref = new Object[] { FCSAttributes };
		SBUtils.freeAndNil(ref);
		FCSAttributes = (ArrayList)ref[0];
		clearTimestamps();
		ref = new Object[] { FTimestamps };
		SBUtils.freeAndNil(ref);
		FTimestamps = (ArrayList)ref[0];
		FCertStorage = null;
		super.Destroy();
	}

	/**
	 * Shared worker behind all verify overloads. dataStream is the separate content or null for
	 * embedded content, sigStream holds the message, and outStream, if given, receives the
	 * embedded content. Returns 0 on success or an error code. The 64 KiB buffer is reused to copy
	 * content and is released in the outer finally on every path.
	 */
	public final int internalVerify(TElStream dataStream, TElStream sigStream, TElStream outStream, long dataSize, long sigSize)
	{
		byte[] macKey = new byte[0];
		byte[] mac = new byte[0];
		byte[] buffer;
		int result;
		SBUtils.checkLicenseKey();
		if ((SBUtils.getTimeLen() & 0xFFFFFFFFL) != 1L)
		{
			SBMessages.tickCounter();
		}
		buffer = new byte[65536];
		try
		{
			reset();
			TElPKCS7Message message = new TElPKCS7Message();
			// Option bit 0x10 loads the input as bare signed data with no outer ContentInfo
			// wrapper.
			if ((short)(getVerificationOptions() & 0x10) == 0x10)
			{
				message.setNoOuterContentInfo(true);
				message.setContentType(TSBPKCS7ContentType.ctSignedData);
			}
			int loadResult = message.loadFromStream(sigStream, (int)sigSize);
			// Preset so that both a failed load and an authenticated message without recipients
			// return 0x2006.
			result = 0x2006;
			if (loadResult != 0)
			{
				SBUtils.freeAndNil(new Object[] { message });
				return result;
			}
			// Ordinal 1 is read through getSignedData and ordinal 6 through getAuthenticatedData;
			// any other content type gives 0x200B.
			if (message.getContentType().fpcOrdinal() == 1)
			{
				FSignatureType = TSBMessageSignatureType.mstPublicKey;
				for (int i = 0, stop = message.getSignedData().getCertificates().getCount() - 1; i <= stop; i++)
				{
					// Embedded certificates go into FCertificates, which findSignerCertificate
					// searches first when option bit 1 is set.
					FCertificates.add(message.getSignedData().getCertificates().getCertificate(i), true);
				}
				extractCertificateIDs(message, false);
				// The start position is captured before hashing so that verifyMessageDigests can
				// later re-read the same range.
				long dataPosition = dataStream == null ? 0 : dataStream.getPosition();
				try
				{
					TElByteArrayList digests = new TElByteArrayList();
					try
					{
						ArrayList hashFunctions = new ArrayList();
						try
						{
							// One hash function per signer, in signer order. A signer whose hash
							// function cannot be built is left out once the handler declines to
							// rethrow. The list then has fewer entries than there are signers, and
							// verifyAllSignatures returns 0x200F.
							for (int i = 0, stop = message.getSignedData().getSignerCount() - 1; i <= stop; i++)
							{
								try
								{
									TElHashFunction hashFunction;
									try
									{
										hashFunction = new TElHashFunction(message.getSignedData().getSigner(i).getDigestAlgorithm(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
									}
									catch (Exception e)
									{
										if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
										{
											throw e;
										}
										// the digest algorithm may be given as a signature algorithm OID
										if ((short)(getVerificationOptions() & 0x20) != 0x20)
										{
											throw e;
										}
										int sigAlg = SBConstants.getAlgorithmByOID(message.getSignedData().getSigner(i).getDigestAlgorithm(), false);
										if (sigAlg == 0x7FFF)
										{
											throw e;
										}
										int hashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(sigAlg);
										if (hashAlg == 0x7FFF)
										{
											throw e;
										}
										hashFunction = new TElHashFunction(hashAlg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
									}
									hashFunctions.add_2(hashFunction);
								}
								catch (Exception e)
								{
									if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									{
										throw e;
									}
								}
							}
							if (dataStream == null)
							{
								calculateDigests(null, 0, 0, hashFunctions, digests, message.getSignedData(), null, true, (short)(getVerificationOptions() & 0x40) == 0x40);
							}
							else if (getInputIsDigest())
							{
								// the data stream holds the digest itself
								if (dataSize == 0)
								{
									dataSize = SBStreams.streamBytesRemaining(dataStream);
								}
								// The supplied digest is read once, trimmed to the bytes actually
								// available, and used as the digest for every signer.
								byte[][] digestRef = { new byte[(int)dataSize] };
								dataSize = SBStreams.streamReadAvailable(dataStream, digestRef, 0, digestRef[0].length);
								byte[] inputDigest = resizeArray(digestRef[0], (int)dataSize);
								for (int i = 0, stop = hashFunctions.getCount() - 1; i <= stop; i++)
								{
									digests.add(inputDigest);
								}
							}
							else
							{
								TElASN1DataSource source = new TElASN1DataSource();
								try
								{
									source.init(dataStream, dataPosition, dataSize);
									// FAlgorithm reports the first signer's hash algorithm until
									// verifySingle overwrites it.
									FAlgorithm = SBConstants.getHashAlgorithmByOID(message.getSignedData().getSigner(0).getDigestAlgorithm());
									calculateDigests(null, 0, 0, hashFunctions, digests, null, source, true, false);
								}
								finally
								{
									SBUtils.freeAndNil(new Object[] { source });
								}
							}
						}
						finally
						{
							for (int i = 0, stop = hashFunctions.getCount() - 1; i <= stop; i++)
							{
								SBUtils.freeAndNil(new Object[] { hashFunctions.getItem(i) });
							}
							SBUtils.freeAndNil(new Object[] { hashFunctions });
						}
						result = verifyAllSignatures(message.getSignedData(), digests);
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] { digests });
					}
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					{
						throw e;
					}
					FErrorInfo = e.getMessage();
					result = 0x2016;
				}
				// write the embedded content to the output stream
				if (dataStream == null && outStream != null)
				{
					for (int i = 0, stop = message.getSignedData().getContentPartCount() - 1; i <= stop; i++)
					{
						long read;
						for (long offset = 0; message.getSignedData().getContentPart(i).getSize() > offset; offset += read)
						{
							TElASN1DataSource contentPart = message.getSignedData().getContentPart(i);
							read = TSBInteger.assign_2(contentPart.read(buffer, 0, buffer.length, offset));
							SBStreams.streamWrite(outStream, buffer, 0, (int)read);
						}
					}
				}
				if (result != 0)
				{
					SBUtils.freeAndNil(new Object[] { message });
					return result;
				}
				TElStream digestStream = null;
				if (dataStream == null)
				{
					// Embedded content is digested again from what was just written to outStream,
					// starting at 0. With no output stream, verifyMessageDigests gets null and a
					// size of 0.
					dataPosition = 0;
					if (outStream != null && SBStreams.streamSize(outStream) > 0)
					{
						dataSize = SBStreams.streamSize(outStream);
						digestStream = outStream;
					}
					else
					{
						dataSize = 0;
					}
				}
				else
				{
					digestStream = dataStream;
				}
				// The messageDigest check replaces the result. When option bit 4 is clear it
				// returns 0, and signature success alone decides.
				result = verifyMessageDigests(message, digestStream, dataPosition, dataSize);
			}
			else if (message.getContentType().fpcOrdinal() == 6)
			{
				FSignatureType = TSBMessageSignatureType.mstMAC;
				TElCustomCertStorage storage = FCertStorage;
				// A MAC key can only come from a private key in FCertStorage, so a missing or
				// empty storage gives 0x2002 before any parsing.
				if (storage == null || storage.getCount() == 0)
				{
					SBUtils.freeAndNil(new Object[] { message });
					result = 0x2002;
					return result;
				}
				extractCertificateIDs(message, true);
				if (message.getAuthenticatedData().getRecipientCount() == 0)
				{
					SBUtils.freeAndNil(new Object[] { message });
					return result;
				}
				byte[][] keyRef = { macKey };
				result = extractMACKey(message.getAuthenticatedData(), keyRef);
				macKey = keyRef[0];
				if (result != 0)
				{
					SBUtils.freeAndNil(new Object[] { message });
					return result;
				}
				message.getAuthenticatedData().getAuthenticatedAttributes().copy(FAttributes);
				message.getAuthenticatedData().getAuthenticatedAttributes().copy(FAAttributes);
				message.getAuthenticatedData().getUnauthenticatedAttributes().copy(FAttributes);
				message.getAuthenticatedData().getUnauthenticatedAttributes().copy(FUAttributes);
				FMacAlgorithm = SBConstants.getAlgorithmByOID(message.getAuthenticatedData().getMacAlgorithm(), false);
				// 0x2010 stays the result when the MAC computed over the authenticated attributes
				// differs from the stored MAC.
				result = 0x2010;
				if (message.getAuthenticatedData().getAuthenticatedAttributes().getCount() > 0)
				{
					// the MAC covers the authenticated attributes, which carry the content digest
					message.getAuthenticatedData().recalculateAuthenticatedAttributes();
					byte[] plain = message.getAuthenticatedData().getAuthenticatedAttributesPlain();
					int length = plain != null ? plain.length : 0;
					byte[][] macRef = { mac };
					boolean macCalculated = calculateMAC(plain, 0, length, macKey, macRef, FMacAlgorithm, null, null, false);
					mac = macRef[0];
					if (!macCalculated)
					{
						SBUtils.freeAndNil(new Object[] { message });
						result = 0x2008;
						return result;
					}
					if (SBBufferUtils.compareContent(mac, message.getAuthenticatedData().getMac()))
					{
						byte[] digest;
						try
						{
							FAlgorithm = SBConstants.getHashAlgorithmByOID(message.getAuthenticatedData().getDigestAlgorithm());
							if (dataStream == null)
							{
								digest = calculateDigest(null, 0, 0, FAlgorithm, message.getAuthenticatedData(), null, true, false);
							}
							else
							{
								long position = dataStream.getPosition();
								TElASN1DataSource source = new TElASN1DataSource();
								try
								{
									source.init(dataStream, position, dataSize);
									digest = calculateDigest(null, 0, 0, FAlgorithm, null, source, true, false);
								}
								finally
								{
									SBUtils.freeAndNil(new Object[] { source });
								}
							}
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							{
								throw e;
							}
							FErrorInfo = e.getMessage();
							SBUtils.freeAndNil(new Object[] { message });
							result = 0x2016;
							return result;
						}
						if ((digest != null ? digest.length : 0) <= 0)
						{
							result = 0x2008;
						}
						else
						{
							result = 0x200D;
							// Only the first messageDigest attribute is examined. If its value is
							// empty, or there is no such attribute, the result stays 0x200D.
							for (int i = 0, stop = message.getAuthenticatedData().getAuthenticatedAttributes().getCount() - 1; i <= stop; i++)
							{
								if (SBBufferUtils.compareContent(message.getAuthenticatedData().getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST))
								{
									if (message.getAuthenticatedData().getAuthenticatedAttributes().getValue(i).getCount() > 0)
									{
										byte[] item = message.getAuthenticatedData().getAuthenticatedAttributes().getValue(i).getItem(0);
										byte[] value = SBASN1Tree.unformatAttributeValue(item, new int[1]);
										if (SBBufferUtils.compareContent(value, digest))
										{
											result = 0;
										}
										SBUtils.releaseArray(new byte[][] { value });
									}
									break;
								}
							}
						}
					}
				}
				else
				{
					// the MAC covers the content itself
					boolean macCalculated;
					try
					{
						if (dataStream == null)
						{
							byte[][] macRef = { mac };
							macCalculated = calculateMAC(null, 0, 0, macKey, macRef, FMacAlgorithm, message.getAuthenticatedData(), null, true);
							mac = macRef[0];
						}
						else
						{
							long position = dataStream.getPosition();
							TElASN1DataSource source = new TElASN1DataSource();
							try
							{
								source.init(dataStream, position, dataSize);
								byte[][] macRef = { mac };
								macCalculated = calculateMAC(null, 0, 0, macKey, macRef, FMacAlgorithm, null, source, true);
								mac = macRef[0];
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { source });
							}
						}
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						{
							throw e;
						}
						FErrorInfo = e.getMessage();
						SBUtils.freeAndNil(new Object[] { message });
						result = 0x2016;
						return result;
					}
					if (!macCalculated)
					{
						result = 0x2008;
						return result;
					}
					// Without authenticated attributes the MAC is computed directly over the
					// content, either embedded or from dataStream at its current position.
					result = SBBufferUtils.compareContent(mac, message.getAuthenticatedData().getMac()) ? 0 : 0x2010;
				}
				// write the embedded content to the output stream
				if (dataStream == null && outStream != null)
				{
					for (int i = 0, stop = message.getAuthenticatedData().getContentPartCount() - 1; i <= stop; i++)
					{
						long read;
						for (long offset = 0; message.getAuthenticatedData().getContentPart(i).getSize() > offset; offset += read)
						{
							TElASN1DataSource contentPart = message.getAuthenticatedData().getContentPart(i);
							read = TSBInteger.assign_2(contentPart.read(buffer, 0, buffer.length, offset));
							SBStreams.streamWrite(outStream, buffer, 0, (int)read);
						}
					}
				}
			}
			else
			{
				result = 0x200B;
			}
			// Runs for both message kinds, and for an unknown type, before the message is freed,
			// so getSigningTime reflects this call.
			extractValuesFromAttributes();
			SBUtils.freeAndNil(new Object[] { message });
			return result;
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] { buffer });
		}
	}

	/**
	 * If dataSize is smaller than the signature, dataSize is set to the signature length and
	 * 0x2004 is returned, which tells the caller how large data must be. Otherwise the embedded
	 * content is extracted into a memory stream. It is copied into data, and dataSize set to the
	 * count copied, only when it fits within dataSize. Example: a 500-byte signature with dataSize
	 * 100 returns 0x2004 and dataSize 500.
	 */
	public int verify(byte[] signature, byte[] data, TSBInteger dataSize)
	{
		int result;;
		TElMemoryStream sigStream;
		TElMemoryStream stream;

		FErrorInfo = "";
		if (TSBInteger.lower(dataSize, signature != null ? signature.length : 0))
		{
			TSBInteger.assign(signature != null ? signature.length : 0).fpcDeepCopy(dataSize);
			result = 0x2004;
		}
		else
		{
			sigStream = new TElMemoryStream();
			try
			{
				stream = new TElMemoryStream();
				try
				{
					SBStreams.streamWrite(sigStream, signature, 0, signature != null ? signature.length : 0);
					sigStream.setPosition(0);

					result = internalVerify(null, sigStream, stream, 0, 0);
					if (TSBInteger.lower_or_equal(TSBInteger.assign((int)SBStreams.streamSize(stream)), dataSize))
					{
						stream.setPosition(0);
						TSBInteger.assign(SBStreams.streamReadAvailable(stream, new byte[][] { data }, 0, (int)SBStreams.streamSize(stream))).fpcDeepCopy(dataSize);
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] { stream });
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] { sigStream });
			}
		}
		return result;
	}

	/**
	 * Verifies a slice of signature into a temporary buffer of dataSize bytes. The content is
	 * moved into data at data_nIndex only on success, so data is untouched on any error.
	 */
	public final int verify(byte[] signature, int signatureIndex, int signatureSize, byte[] data, int data_nIndex, TSBInteger dataSize)
	{
		int result;
		byte[] buffer = new byte[0];
		byte[] sig = SBBufferUtils.cloneArray(signature, signatureIndex, signatureSize);
		try
		{
			buffer = new byte[TSBInteger.assign(dataSize)];
			result = verify(sig, buffer, dataSize);
			if (result == 0)
			{
				SBBufferUtils.sbMove(buffer, 0, data, data_nIndex, TSBInteger.assign(dataSize));
			}
		}
		finally
		{
			SBUtils.releaseArrays(new byte[][] { sig }, new byte[][] { buffer });
		}
		return result;
	}

	/**
	 * Both arrays are copied into memory streams rewound to 0, so internalVerify reads the content
	 * from the start with size 0 and no output stream.
	 */
	public int verifyDetached(byte[] data, byte[] signature)
	{
		int result;;
		TElStream stream;
		TElStream sigStream;

		FErrorInfo = "";
		stream = new TElMemoryStream();
		try
		{
			sigStream = new TElMemoryStream();
			try
			{
				SBStreams.streamWrite(stream, data, 0, data != null ? data.length : 0);
				stream.setPosition(0);
				SBStreams.streamWrite(sigStream, signature, 0, signature != null ? signature.length : 0);
				sigStream.setPosition(0);

				result = internalVerify(stream, sigStream, null, 0, 0);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] { sigStream });
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { stream });
		}
		return result;
	}

	/**
	 * Copies the two slices into separate arrays before the array overload runs. The temporaries
	 * are released in the finally block whatever the result.
	 */
	public final int verifyDetached(byte[] signature, int signatureIndex, int signatureSize, byte[] data, int data_nIndex, int dataSize)
	{
		int result;
		byte[] buffer = new byte[0];
		byte[] sig = SBBufferUtils.cloneArray(signature, signatureIndex, signatureSize);
		try
		{
			buffer = SBBufferUtils.cloneArray(data, data_nIndex, dataSize);
			result = verifyDetached(sig, buffer);
		}
		finally
		{
			SBUtils.releaseArrays(new byte[][] { sig }, new byte[][] { buffer });
		}
		return result;
	}

	/**
	 * source holds the message, sourceSize is its length, and target receives the embedded
	 * content.
	 */
	public final int verify(TElStream source, TElStream target, long sourceSize)
	{
		int result;
		FErrorInfo = "";
		result = internalVerify(null, source, target, 0, sourceSize);
		return result;
	}

	public final int verifyDetached(TElStream source, TElStream signature, long sourceSize, long sourcePosition)
	{
		int result;
		FErrorInfo = "";
		result = internalVerify(source, signature, null, sourceSize, sourcePosition);
		return result;
	}

	/**
	 * Option bit 1 searches the certificates taken from the message. Option bit 2 searches
	 * FCertStorage, but only when the first search found nothing. The first certificate matching
	 * the signer's issuer and serial wins; null means no match, which verifySingle reports as
	 * 0x2002.
	 */
	public final TElX509Certificate findSignerCertificate(TElPKCS7Signer signer)
	{
		TElX509Certificate result = null;
		int i, stop, i2, stop2;
		boolean found;
		found = false;
		if ((short)(FVerificationOptions & 1) == 1)
		{
			for (i = 0, stop = FCertificates.getCount() - 1; i <= stop; i++)
			{
				if (SBMessages.certCorrespondsToIssuer(FCertificates.getCertificate(i), signer.getIssuer()))
				{
					result = FCertificates.getCertificate(i);
					found = true;
					break;
				}
			}
		}
		if (!found && ((short)(FVerificationOptions & 2) == 2) && (FCertStorage != null))
		{
			for (i2 = 0, stop2 = FCertStorage.getCount() - 1; i2 <= stop2; i2++)
			{
				if (SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(i2), signer.getIssuer()))
				{
					result = FCertStorage.getCertificate(i2);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Checks one signer. The certificate must match the signer, and the signature algorithm must
	 * suit the certificate's key type; otherwise the result is 0x2008. The signed digest is either
	 * the given content digest or, with authenticated attributes, the hash of their encoding. It
	 * is handed to the RSA, PSS, DSA, ECDSA or GOST branch. isTimestamp is true only for the
	 * nested call that checks a countersignature, which keeps nesting to one level and skips
	 * countersignature and timestamp checks there.
	 */
	protected final int verifySingle(TElPKCS7Signer signer, TElPKCS7SignedData signedData, byte[] digest, TElASN1DataSource dataSource, boolean isTimestamp)
	{
		int i, j, recCount, i2, stop, stop2;
		int result;
		byte[] buf = new byte[0];
		TElASN1ConstrainedTag ah;
		TSBInteger sl = new TSBInteger();
		TSBInteger seed = new TSBInteger();
		TSBInteger trailer = new TSBInteger();
		TSBInteger slen = new TSBInteger();

		TSBInteger algorithm = new TSBInteger();
		TElPKCS7FakedIssuer iss;
		TElX509Certificate cr;
		TElPKCS7Signer signer2;
		ArrayList counterSigners;
		byte[] sourceDigest;
		byte[] calculatedDigest;
		int hashAlg, sigAlg;

		TSBInteger.assign(0).fpcDeepCopy(sl);
		TSBInteger.assign(0).fpcDeepCopy(seed);
		TSBInteger.assign(0).fpcDeepCopy(trailer);
		TSBInteger.assign(0).fpcDeepCopy(slen);

		TSBInteger.assign(0).fpcDeepCopy(algorithm);
		cr = findSignerCertificate(signer);
		if (cr == null)
		{
			result = 0x2002;
		}
		else
		{
			sigAlg = SBConstants.getSigAlgorithmByOID(signer.getDigestEncryptionAlgorithm());
			// A signer naming the EC key OID instead of a signature algorithm is treated as
			// algorithm 21.
			if ((sigAlg == 0x7FFF) && (SBBufferUtils.compareContent(signer.getDigestEncryptionAlgorithm(), SBConstants.SB_OID_EC_KEY)))
			{
				sigAlg = 21;
			}
			// With option bit 0x20, algorithm value 0 on a certificate whose key algorithm is 21
			// becomes 16, and the signer's own OID is rewritten to match.
			if ((sigAlg == 0) && (cr.getPublicKeyAlgorithm() == 21) && ((short)(getVerificationOptions() & 0x20) == 0x20))
			{
				sigAlg = 16;
				signer.setDigestEncryptionAlgorithm(SBConstants.getOIDBySigAlgorithm(16));
			}
			//verify signature using X509 certificate
			FAlgorithm = sigAlg;
			boolean isRSA = system.fpc_bitset_from_string("").contains(sigAlg);
			// These ranges are the signature algorithm values sent to verifyECDSA, and only with a
			// certificate key value of 21.
			boolean isECDSA = (sigAlg >= 15 && sigAlg <= 21) || (sigAlg >= 27 && sigAlg <= 32) || (sigAlg >= 52 && sigAlg <= 59) || (sigAlg >= 70 && sigAlg <= 85);
			// 0x200C remains the result when RSA decryption fails, and when the DSA, ECDSA or GOST
			// check returns false.
			result = 0x200C;
			if ((isRSA && cr.getPublicKeyAlgorithm() == 0)
			    || ((sigAlg == 11) && (cr.getPublicKeyAlgorithm() == 0 || cr.getPublicKeyAlgorithm() == 11))
			    || ((sigAlg == 4 || sigAlg == 5) && cr.getPublicKeyAlgorithm() == 4)
			    || (isECDSA && cr.getPublicKeyAlgorithm() == 21)
			    || ((sigAlg == 26) && cr.getPublicKeyAlgorithm() == 24))
			{
				if (isRSA && cr.getPublicKeyAlgorithm() == 0)
				{
					byte[][] fp = { buf };
					// The signature is decrypted into buf first, and the digest recovered from it
					// is compared with the computed digest below.
					boolean decrypted = decryptRSAForSigner(cr, signer, fp);
					buf = fp[0];
					if (!decrypted)
					{
						return result;
					}
				}
				// select hash algorithm
				int HashAlg = SBConstants.getHashAlgorithmByOID(signer.getDigestAlgorithm());
				// The same fallback as in internalVerify: with option bit 0x20, an OID that names
				// a signature algorithm is mapped to its hash.
				if ((HashAlg == 0x7FFF) && ((short)(getVerificationOptions() & 0x20) == 0x20))
				{
					HashAlg = SBConstants.getAlgorithmByOID(signer.getDigestAlgorithm(), false);
					if (HashAlg != 0x7FFF)
					{
						HashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(HashAlg);
					}
				}
				byte[] AuthenticatedDigest;
				// Without authenticated attributes the signature covers the content digest
				// directly. With them it covers the hash of the DER-encoded attribute set, and the
				// content is tied in by the messageDigest check in verifyMessageDigests.
				if (signer.getAuthenticatedAttributes().getCount() <= 0)
				{
					AuthenticatedDigest = SBBufferUtils.cloneArray(digest);
				}
				else
				{
					TElHashFunction h;
					try
					{
						h = new TElHashFunction(HashAlg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
					}
					catch (Exception ex)
					{
						if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
						{
							throw ex;
						}
						result = 0x2014;
						return result;
					}
					try
					{
						byte[] p1 = signer.getAuthenticatedAttributesPlain();
						byte[] p2dup = signer.getAuthenticatedAttributesPlain();
						h.update(p1, 0, p2dup != null ? p2dup.length : 0);
						AuthenticatedDigest = h.finish();
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] { h });
					}
				}
				// This nested call for a countersignature overwrites FAlgorithm, so afterwards it
				// holds the countersigner's hash.
				FAlgorithm = HashAlg;
				if (sigAlg == 4 || sigAlg == 5)
				{
					if (verifyDSA(cr, signer, AuthenticatedDigest))
					{
						result = 0;
					}
				}
				else if (isRSA)
				{
					if (SBBufferUtils.compareContent(AuthenticatedDigest, buf))
					{
						result = 0;
					}
					else
					{
						result = 0x200D;
					}
				}
				else if (sigAlg == 11)
				{ // RSA/PSS
					FUsePSS = true;
					byte[] params = signer.getDigestEncryptionAlgorithmParams();
					byte[] params2 = signer.getDigestEncryptionAlgorithmParams();
					// The PSS parameters give the hash algorithm and salt length. Unreadable
					// parameters, or an empty digest, give 0x2008 and set FAlgorithm to 0x7FFF.
					if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class,
							params, 0, params2 != null ? params2.length : 0, algorithm, sl, seed, trailer, slen))
					{
						FAlgorithm = 0x7FFF;
						return 0x2008;
					}
					hashAlg = FAlgorithm = TSBInteger.assign(algorithm);
					if ((AuthenticatedDigest != null ? AuthenticatedDigest.length : 0) == 0)
					{
						FAlgorithm = 0x7FFF;
						return 0x2008;
					}
					if (verifyRSAPSS(cr, signer, AuthenticatedDigest, hashAlg, TSBInteger.assign(sl)))
					{
						result = 0;
					}
					else
					{
						result = 0x200D;
					}
				}
				else if (isECDSA)
				{
					if (verifyECDSA(cr, signer, AuthenticatedDigest))
					{
						result = 0;
					}
				}
				else if (sigAlg == 26)
				{
					if (verifyGOST2001(cr, signer, AuthenticatedDigest))
					{
						result = 0;
					}
				}
				else
				{
					result = 0x2008;
				}
				// Because of this return, turning off FVerifyCountersignatures also turns off the
				// timestamp check further down.
				if (!FVerifyCountersignatures || isTimestamp)
				{
					return result;
				}
				// verify countersignatures
				if (result == 0)
				{
					counterSigners = new ArrayList();
					try
					{
						signer2 = null;
						//extract countersigning data
						for (i = 0, stop = signer.getUnauthenticatedAttributes().getCount() - 1; i <= stop; i++)
						{
							if (SBBufferUtils.compareContent(signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_COUNTER_SIGNATURE))
							{
								for (j = 0, recCount = signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j <= recCount; j++)
								{
									buf = signer.getUnauthenticatedAttributes().getValue(i).getItem(j);
									ah = TElASN1ConstrainedTag.createInstance();
									try
									{
										if (ah.loadFromBuffer(buf))
										{
											if (ah.getCount() == 1)
											{
												if ((ah.getField(0)).checkType((byte)0x30, true))
												{
													signer2 = new TElPKCS7Signer();
													if (SBPKCS7.processSignerInfo(ah.getField(0), signer2) != 0)
													{
														SBUtils.freeAndNil(new Object[] { signer2 });
														result = 0x2012;
														break;
													}
												}
												else
												{
													result = 0x2012;
													break;
												}
											}
											else
											{
												result = 0x2012;
												break;
											}
										}
										else
										{
											result = 0x2012;
											break;
										}
									}
									finally
									{
										SBUtils.freeAndNil(new Object[] { ah });
									}
									counterSigners.add_2(signer2);
									iss = new TElPKCS7FakedIssuer();
									iss.setSerialNumber(signer2.getIssuer().getSerialNumber());
									iss.getIssuer().setCount(signer2.getIssuer().getIssuer().getCount());
									for (i2 = 0, stop2 = iss.getIssuer().getCount() - 1; i2 <= stop2; i2++)
									{
										iss.getIssuer().setOID(i2, signer2.getIssuer().getIssuer().getOID(i2));
										iss.getIssuer().setValue(i2, signer2.getIssuer().getIssuer().getValue(i2));
										iss.getIssuer().setTag(i2, signer2.getIssuer().getIssuer().getTag(i2));
										iss.getIssuer().setGroup(i2, signer2.getIssuer().getIssuer().getGroup(i2));
									}
									FCSCertIDs.add_2(iss);
									TElPKCS7Attributes attrs = new TElPKCS7Attributes();
									signer2.getAuthenticatedAttributes().copy(attrs);
									signer2.getUnauthenticatedAttributes().copy(attrs);
									FCSAttributes.add_2(attrs);
								}
							}
						}
						// Results are stored by countersigner position, matching the order of
						// FCSCertIDs and FCSAttributes.
						FCSVerificationResults = new int[counterSigners.getCount()];
						for (j = 0, recCount = counterSigners.getCount() - 1; j <= recCount; j++)
						{
							signer2 = (TElPKCS7Signer)(counterSigners.getItem(j));
							byte[] ed;
							ed = signer.getEncryptedDigest();
							hashAlg = SBConstants.getHashAlgorithmByOID(signer2.getDigestAlgorithm());
							// A countersignature signs the parent signer's encrypted digest, so
							// that value is hashed with the countersigner's own digest algorithm.
							calculatedDigest = calculateDigest(ed, 0, ed != null ? ed.length : 0, hashAlg, null, null, false, false);
							int csResult;
							if ((calculatedDigest != null ? calculatedDigest.length : 0) == 0)
							{
								csResult = 0x2008;
							}
							else
							{
								csResult = 0;
							}
							if (csResult == 0)
							{
								// The nested call runs with isTimestamp true, so it checks only
								// the countersigner's signature over the digest.
								csResult = verifySingle(signer2, null, calculatedDigest, null, true);
							}
							if (csResult == 0)
							{
								if (signer2.getAuthenticatedAttributes().getCount() > 0)
								{
									boolean digestFound = false;
									// When the countersigner has authenticated attributes, the
									// first messageDigest attribute must equal the digest just
									// calculated. Without one the result is 0x200D; without
									// authenticated attributes the signature check alone decides.
									for (i2 = 0, stop2 = signer2.getAuthenticatedAttributes().getCount() - 1; i2 <= stop2; i2++)
									{
										if (SBBufferUtils.compareContent(signer2.getAuthenticatedAttributes().getAttribute(i2), SBConstants.SB_OID_MESSAGE_DIGEST))
										{
											if (signer2.getAuthenticatedAttributes().getValue(i2).getCount() <= 0)
											{
												sourceDigest = SBUtils.emptyArray();
											}
											else
											{
												buf = signer2.getAuthenticatedAttributes().getValue(i2).getItem(0);
												sourceDigest = SBASN1Tree.unformatAttributeValue(buf, new int[1]);
											}
											// Compare digests
											if (SBBufferUtils.compareContent(sourceDigest, calculatedDigest))
											{
												csResult = 0;
											}
											else
											{
												csResult = 0x200D;
											}
											if ((sourceDigest != null ? sourceDigest.length : 0) > 0)
											{
												SBUtils.releaseArray(new byte[][] { sourceDigest });
											}
											digestFound = true;
											break;
										}
									}
									if (!digestFound)
									{
										// digest not found
										csResult = 0x200D;
									}
								}
							}
							FCSVerificationResults[j] = csResult;
							// A failing countersignature turns a successful main result into
							// 0x2012, and its own code is kept in FCSVerificationResults.
							if (csResult != 0 && result == 0)
							{
								result = 0x2012;
							}
						}
					}
					finally
					{
						for (i = 0, stop = counterSigners.getCount() - 1; i <= stop; i++)
							SBUtils.freeAndNil(new Object[] { counterSigners.getItem(i) });
						SBUtils.freeAndNil(new Object[] { counterSigners });
					}
				}
				//verify timestamps
				if ((result != 0) || ((short)(getVerificationOptions() & 8) != 8))
				{
					return result;
				}
				return verifyTimestamps(signer);
			}
			else
			{
				result = 0x2008;
			}
		}
		return result;
	}

	/**
	 * True only when the buffer loads and is either signed data or authenticated data whose
	 * content source is empty, which means the content must be supplied separately. A load failure
	 * or another content type gives false.
	 */
	static public boolean isSignatureDetached(byte[] signature)
	{
		boolean result;
		TElPKCS7Message message = new TElPKCS7Message();
		try
		{
			result = (message.loadFromBuffer(signature) == 0) && ((message.getContentType().fpcOrdinal() == 1) ? 
					(message.getSignedData().getDataSource().getSize() == 0) : 
					(message.getContentType().fpcOrdinal() == 6) && (message.getAuthenticatedData().getDataSource().getSize() == 0));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { message });
		}
		return result;
	}

	static public boolean isSignatureDetached(TElStream signature, long signatureSize)
	{
		boolean result;
		TElPKCS7Message message = new TElPKCS7Message();
		try
		{
			result = (message.loadFromStream(signature, (int)signatureSize) == 0) && ((message.getContentType().fpcOrdinal() == 1) ? 
					(message.getSignedData().getDataSource().getSize() == 0) : 
					(message.getContentType().fpcOrdinal() == 6) && (message.getAuthenticatedData().getDataSource().getSize() == 0));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { message });
		}
		return result;
	}

	public static boolean isSignatureDetached(byte[] buffer, int binIndex, int binSize)
	{
		boolean result;
		byte[] bin = SBBufferUtils.cloneArray(buffer, binIndex, binSize);
		try
		{
			result = isSignatureDetached(bin);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] { bin });
		}
		return result;
	}

	/**
	 * Precondition: FCertStorage is not null; internalVerify checks this before calling. For each
	 * recipient, the first storage certificate matching its issuer is chosen, and the search stops
	 * at a recipient whose chosen certificate has a private key. No usable match gives 0x2002, and
	 * a failed key decryption gives 0x2003. On success MACKey[0] holds the key.
	 */
	protected final int extractMACKey(TElPKCS7AuthenticatedData authenticatedData, byte[][] MACKey)
	{
		TElX509Certificate cr = null;
		TElPKCS7Recipient recipient = null;
		int a, stop, a1, stop1;
		boolean found;
		int result;
		found = false;
		for (a = 0, stop = authenticatedData.getRecipientCount() - 1; a <= stop; a++)
		{
			for (a1 = 0, stop1 = FCertStorage.getCount() - 1; a1 <= stop1; a1++)
			{
				if (SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(a1), authenticatedData.getRecipient(a).getIssuer()))
				{
					cr = FCertStorage.getCertificate(a1);
					recipient = authenticatedData.getRecipient(a);
					found = true;
					break;
				}
			}
			if (found && cr.getPrivateKeyExists())
			{
				break;
			}
		}
		// cr is the certificate chosen last, so the search fails when that certificate has no
		// private key, even if an earlier recipient's match was chosen.
		if ((!found) || (!cr.getPrivateKeyExists()))
		{
			result = 0x2002;
		}
		else
		{
			found = decryptKey(cr, recipient, MACKey);
			if (!found)
			{
				result = 0x2003;
			}
			else
			{
				result = 0;
			}
		}
		return result;
	}

	public final TElPKCS7Issuer getCertID(int Index)
	{
		TElPKCS7Issuer result;
		// Returns null for an index outside the list rather than throwing; the same applies to
		// getCountersignatureCertID.
		if ((Index < 0) || (FCertIDs.getCount() <= Index))
		{
			result = null;
			return result;
		}
		result = (TElPKCS7Issuer)FCertIDs.getItem(Index);
		return result;
	}

	public final int getCertIDCount()
	{
		int result = FCertIDs.getCount();
		return result;
	}

	public final TElPKCS7Issuer getCountersignatureCertID(int Index)
	{
		TElPKCS7Issuer result;
		if ((Index < 0) || (FCSCertIDs.getCount() <= Index))
		{
			result = null;
			return result;
		}
		result = (TElPKCS7Issuer)FCSCertIDs.getItem(Index);
		return result;
	}

	public TElPKCS7Attributes getAttributes()
	{
		TElPKCS7Attributes result = FAttributes;
		return result;
	}

	public TElPKCS7Attributes getAuthenticatedAttributes()
	{
		TElPKCS7Attributes result = FAAttributes;
		return result;
	}

	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	public int getHashAlgorithm()
	{
		int result = FAlgorithm;
		return result;
	}

	public TElMemoryCertStorage getCertificates()
	{
		TElMemoryCertStorage result = FCertificates;
		return result;
	}

	public boolean getInputIsDigest()
	{
		boolean result = FInputIsDigest;
		return result;
	}

	public int getMacAlgorithm()
	{
		int result = FMacAlgorithm;
		return result;
	}

	/**
	 * Filled by internalVerify with the message's embedded certificates and emptied by reset.
	 */
	TElMemoryCertStorage FCertificates = new TElMemoryCertStorage(null);

	public TSBCertIDsEvent getOnCertIDs()
	{
		TSBCertIDsEvent result = new TSBCertIDsEvent();
		FOnCertIDs.fpcDeepCopy(result);
		return result;
	}

	public TSBMessageSignatureType getSignatureType()
	{
		TSBMessageSignatureType result = FSignatureType;
		return result;
	}

	public Date getSigningTime()
	{
		Date result = FSigningTime;
		return result;
	}

	public final TElClientTSPInfo getTimestamps(int Index)
	{
		TElClientTSPInfo result = getTimestamp(Index);
		return result;
	}

	public TElPKCS7Attributes getUnauthenticatedAttributes()
	{
		TElPKCS7Attributes result = FUAttributes;
		return result;
	}

	public boolean getUsePSS()
	{
		boolean result = FUsePSS;
		return result;
	}

	public short getVerificationOptions()
	{
		short result = FVerificationOptions;
		return result;
	}

	public boolean getVerifyCountersignatures()
	{
		boolean result = FVerifyCountersignatures;
		return result;
	}

	public final void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}

	public void setInputIsDigest(boolean value)
	{
		FInputIsDigest = value;
	}

	public void setOnCertIDs(TSBCertIDsEvent value)
	{
		value.fpcDeepCopy(FOnCertIDs);
	}

	public void setVerificationOptions(short value)
	{
		FVerificationOptions = value;
	}

	public void setVerifyCountersignatures(boolean value)
	{
		FVerifyCountersignatures = value;
	}

	// returns a new array of the given length holding as much of the old content as fits
	private static byte[] resizeArray(byte[] array, int length)
	{
		// Example: resizing a 3-byte array to 5 keeps the three bytes and adds two zero bytes,
		// while resizing it to 2 keeps only the first two. A null input gives a zero-filled array.
		byte[] result = new byte[length];
		if (array != null)
			System.arraycopy(array, 0, result, 0, Math.min(array.length, length));
		return result;
	}
}
