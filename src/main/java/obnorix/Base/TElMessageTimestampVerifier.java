/*
 * Verifies timestamped messages passed as bytes or streams, accepting three input forms: a
 * timestamped-data message, a CMS message holding a timestamp token, or a raw TSP reply. Every
 * byte-array overload copies its input into memory streams or arrays and ends in internalVerify
 * through the stream overloads. internalVerify parses the input, fills FTimestamps with parsed
 * timestamp info and compares each message imprint with a digest of the data it covers. It clears
 * the previous results first, so the getters for type, data URI, file name, media type and
 * timestamps report only the latest call, while the static helpers leave instance state alone.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElMessageTimestampVerifier extends TElMessageProcessor
{
	 /**
	  * Set by internalVerify as soon as a form is recognized; stays unset on a fresh instance
	  * until a verification gets that far.
	  */
	 TSBMessageTimestamperTimestampType FTimestampType;
	 String FDataURI;
	 String FFileName;
	 String FMediaType;
	 /**
	  * Holds TElClientTSPInfo objects that this instance owns and frees; filled in document order,
	  * so index 0 is the timestamp over the data itself.
	  */
	 ArrayList FTimestamps;
	 
	 static
	 {
		 fpc_init_typed_consts_helper();
	 }
	 
	 /**
	  * Bounds-checks instead of throwing: Index -1 or Index equal to the count both give null.
	  */
	 protected final TElClientTSPInfo getTimestamp(int Index)
	{
		TElClientTSPInfo result;
		
		if (Index < 0 || FTimestamps.getCount() <= Index)
			result = null;
		else
			result = ((TElClientTSPInfo)(FTimestamps.getItem(Index)));
		return result;
	}
	
	public final int getTimestampCount()
	{
		int result;
		result = FTimestamps.getCount();
		return result;
	}
	
	/**
	 * Frees every held info before emptying the list, so entries must not be used after a new
	 * verification starts or after Destroy.
	 */
	protected final void clearTimestamps()
	{
		int k;
		
		for (k = 0; k <= (FTimestamps.getCount() - 1); k ++)
			((TElClientTSPInfo)(FTimestamps.getItem(k))).Free();
		
		FTimestamps.clear();
	}
	
	
	/**
	 * Both constructors produce the same empty state: blank strings and an empty list, with no
	 * timestamp type yet.
	 */
	public TElMessageTimestampVerifier(TSBBaseObject AOwner)
	{
		FDataURI = SBStrUtils.EmptyString;
		FFileName = SBStrUtils.EmptyString;
		FMediaType = SBStrUtils.EmptyString;
		FTimestamps = new ArrayList();
	}
	
	public TElMessageTimestampVerifier()
	{
		FDataURI = SBStrUtils.EmptyString;
		FFileName = SBStrUtils.EmptyString;
		FMediaType = SBStrUtils.EmptyString;
		FTimestamps = new ArrayList();
	}
	
	@Override
	public void Destroy()
	{
		// Timestamps are freed before the inherited teardown runs.
		clearTimestamps();
		super.Destroy();
	}
	
	/**
	 * Copies the message into a memory stream, verifies it, and copies any content extracted from
	 * a timestamped-data message into output; outputLen is both the caller's buffer size and the
	 * reported size.
	 */
	public int verify(byte[] data, byte[] output, TSBInteger outputLen)
	{
		int result;
		TElMemoryStream ms;
		TElMemoryStream mso;
		
		// returned when the output buffer is too small
		result = 8196;
		// Output is required to be at least as large as the input before anything is parsed: for
		// 100 bytes of data and outputLen 50, outputLen becomes 100 and 8196 is returned.
		if (TSBInteger.lower(outputLen, (data != null ? data.length : 0)))
		{
			TSBInteger.assign((data != null ? data.length : 0)).fpcDeepCopy(outputLen);
			return result;
		}
		ms = new TElMemoryStream();
		
		mso = new TElMemoryStream();
		
		try 
		{
			ms.write(data, 0, (data != null ? data.length : 0));
			ms.setPosition(0);
			// For a CMS timestamp or a TSP reply nothing is written to mso, so a success leaves
			// outputLen at 0.
			result = verify(ms, mso, 0);
			if (result == 0)
			{
				// A second size check covers extracted content larger than the buffer; outputLen
				// is set to the needed size so the caller can retry.
				if (TSBInteger.greater(TSBInteger.assign((int)SBStreams.streamSize(mso)), outputLen))
				{
					TSBInteger.assign((int)SBStreams.streamSize(mso)).fpcDeepCopy(outputLen);
					result = 8196;
					return result;
				}
				TSBInteger.assign((int)SBStreams.streamSize(mso)).fpcDeepCopy(outputLen);
				mso.setPosition(0);
				// Reads exactly the content size just stored in outputLen, which is no larger than
				// the caller's buffer.
				mso.read(output, 0, TSBInteger.assign(outputLen));
			}
		}
		finally
		{
			Object[] msRef = {ms};
			SBUtils.freeAndNil(msRef);
			ms = (TElMemoryStream)msRef[0];
			Object[] msoRef = {mso};
			SBUtils.freeAndNil(msoRef);
			mso = (TElMemoryStream)msoRef[0];
		}
		return result;
	}
	
	/**
	 * Offset and count variant: the slice is copied, a scratch buffer of outputLen bytes is filled
	 * by the array overload, and output is touched only when that returns 0.
	 */
	public final int verify(byte[] data, int dataOffset, int dataCount, byte[] output, int outputOffset, TSBInteger outputLen)
	{
		int result;
		byte[] LOutput = new byte[0];
		byte[] LData = SBBufferUtils.cloneArray(data, dataOffset, dataCount);
		try 
		{
			LOutput = (byte[])system.fpc_setlength_dynarr_generic(LOutput, new byte[TSBInteger.assign(outputLen)], false, true);
			result = verify(LData, LOutput, outputLen);
			if (result == 0)
				SBBufferUtils.sbMove(LOutput, 0, output, outputOffset, TSBInteger.assign(outputLen));
		}
		finally
		{
			byte[] LDataTmp = LData;
			byte[] LOutputTmp = LOutput;
			byte[][] LDataRef = new byte[1][];
			system.fpc_initialize_array_dynarr(LDataRef, 0);
			LDataRef[0] = LDataTmp;
			byte[][] LOutputRef = new byte[1][];
			system.fpc_initialize_array_dynarr(LOutputRef, 0);
			LOutputRef[0] = LOutputTmp;
			SBUtils.releaseArrays(LDataRef, LOutputRef);
			LDataTmp = LDataRef[0];
			LOutputTmp = LOutputRef[0];
		}
		return result;
	}
	
	/**
	 * The first stream is parsed as the message and the second is hashed as the covered data; see
	 * the stream overload below.
	 */
	public int verifyDetached(byte[] content, byte[] signature)
	{
		int result;
		TElMemoryStream c;
		TElMemoryStream s;
		
		c = new TElMemoryStream();
		
		s = new TElMemoryStream();
		
		try 
		{
			c.write(content, 0, (content != null ? content.length : 0));
			c.setPosition(0);
			s.write(signature, 0, (signature != null ? signature.length : 0));
			s.setPosition(0);
			result = verifyDetached(c, s, 0, 0);
		}
		finally
		{
			Object[] cRef = {c};
			SBUtils.freeAndNil(cRef);
			c = (TElMemoryStream)cRef[0];
			Object[] sRef = {s};
			SBUtils.freeAndNil(sRef);
			s = (TElMemoryStream)sRef[0];
		}
		return result;
	}
	
	/**
	 * Copies both slices and hands them to the whole-array overload; the copies are released on
	 * every path.
	 */
	public final int verifyDetached(byte[] content, int dataOffset, int dataCount, byte[] signature, int signatureOffset, int signatureCount)
	{
		int result;
		byte[] LContent = new byte[0];
		byte[] LSignature = new byte[0];
		LContent = SBBufferUtils.cloneArray(content, dataOffset, dataCount);
		try 
		{
			LSignature = SBBufferUtils.cloneArray(signature, signatureOffset, signatureCount);
			result = verifyDetached(LContent, LSignature);
		}
		finally
		{
			byte[] LContentTmp = LContent;
			byte[] LSignatureTmp = LSignature;
			byte[][] LContentRef = new byte[1][];
			system.fpc_initialize_array_dynarr(LContentRef, 0);
			LContentRef[0] = LContentTmp;
			byte[][] LSignatureRef = new byte[1][];
			system.fpc_initialize_array_dynarr(LSignatureRef, 0);
			LSignatureRef[0] = LSignatureTmp;
			SBUtils.releaseArrays(LContentRef, LSignatureRef);
			LContentTmp = LContentRef[0];
			LSignatureTmp = LSignatureRef[0];
		}
		return result;
	}
	
	/**
	 * Slice variant of the buffer check below, working on a copy of dataCount bytes from
	 * dataOffset.
	 */
	public static boolean isTimestampDetached(byte[] data, int dataOffset, int dataCount, TSBString datauri, TSBString filename)
	{
		boolean result;
		byte[] LData = SBBufferUtils.cloneArray(data, dataOffset, dataCount);
		try 
		{
			result = (TElMessageTimestampVerifier.isTimestampDetached(LData, datauri, filename));
		}
		finally
		{
			byte[] LDataTmp = LData;
			byte[][] LDataRef = new byte[1][];
			system.fpc_initialize_array_dynarr(LDataRef, 0);
			LDataRef[0] = LDataTmp;
			SBUtils.releaseArray(LDataRef);
			LDataTmp = LDataRef[0];
		}
		return result;
	}
	
	/**
	 * Returns true only for a loadable timestamped-data message with an empty embedded data
	 * source; only then are datauri and filename filled, so on false they keep whatever the caller
	 * passed.
	 */
	public static boolean isTimestampDetached(byte[] data, TSBString datauri, TSBString filename)
	{
		boolean result;
		TElPKCS7Message m;
		
		m = new TElPKCS7Message();
		try 
		{
			result = false;
			if (m.loadFromBuffer(data) != 0)
				return result;
			// content type 8: timestamped data
			if (m.getContentType().fpcOrdinal() != 8)
				return result;
			if (m.getTimestampedData().getDataSource().getSize() != 0)
				return result;
			TSBString.assign(SBUtils.stringOfBytes(m.getTimestampedData().getDataURI())).fpcDeepCopy(datauri);
			TSBString.assign(SBStrUtils.utf8ToStr(m.getTimestampedData().getFileName())).fpcDeepCopy(filename);
			result = true;
		}
		finally
		{
			Object[] mRef = {m};
			SBUtils.freeAndNil(mRef);
			m = (TElPKCS7Message)mRef[0];
		}
		return result;
	}
	
	/**
	 * Unlike the buffer variant, a message that fails to load counts as detached and returns true,
	 * as does content type 1; for content type 1 datauri and filename are left untouched.
	 */
	public static boolean isTimestampDetached(TElStream data, TSBString datauri, TSBString filename, long dataLength)
	{
		boolean result;
		TElPKCS7Message m;
		int LError;
		
		m = new TElPKCS7Message();
		try 
		{
			LError = m.loadFromStream(data, (int)dataLength);
			if (LError != 0)
			{
				result = true;
				return result;
			}
			result = false;
			// content type 8: timestamped data
			if (m.getContentType().fpcOrdinal() == 8)
			{
				if (m.getTimestampedData().getDataSource().getSize() != 0)
					return result;
				TSBString.assign(SBUtils.stringOfBytes(m.getTimestampedData().getDataURI())).fpcDeepCopy(datauri);
				TSBString.assign(SBStrUtils.utf8ToStr(m.getTimestampedData().getFileName())).fpcDeepCopy(filename);
			}
			else
			{
				if (m.getContentType().fpcOrdinal() != 1)
					return result;
			}
			result = true;
		}
		finally
		{
			Object[] mRef = {m};
			SBUtils.freeAndNil(mRef);
			m = (TElPKCS7Message)mRef[0];
		}
		return result;
	}
	
	/**
	 * Splits a DER message imprint into the hash algorithm and the hash bytes; oclass only selects
	 * the overload.
	 */
	public static boolean parseMessageImprint(Class<? extends TElMessageTimestampVerifier> oclass, byte[] messageImprint, byte[][] algValue, byte[][] hashValue)
	{
		boolean result;
		byte[] LAlgValue = new byte[0];
		byte[] LHashValue = new byte[0];
		TElASN1ConstrainedTag TSTInfo;
		TElASN1ConstrainedTag ImprintSeq;
		TElASN1CustomTag AlgTag;
		
		result = false;
		TSTInfo = TElASN1ConstrainedTag.createInstance();
		try 
		{
			if (!TSTInfo.loadFromBuffer(messageImprint))
				return result;
			// SEQUENCE { AlgorithmIdentifier (SEQUENCE), OCTET STRING }
			if (TSTInfo.getCount() != 1 || !TSTInfo.getField(0).checkType((byte)0x30, true))
				return result;
			
			// The two checks above guarantee this cast and the OCTET STRING cast at 325.
			ImprintSeq = (TElASN1ConstrainedTag)(TSTInfo.getField(0));
			if (ImprintSeq.getCount() != 2 || !ImprintSeq.getField(0).checkType((byte)0x30, true) || !ImprintSeq.getField(1).checkType((byte)0x04, false))
				return result;
			AlgTag = ImprintSeq.getField(0);
			byte[][] LAlgValueRef = new byte[][] { LAlgValue };
			byte[][] LHashValueRef = new byte[][] { LHashValue };
			// The second value written by processAlgorithmIdentifier is dropped; hashValue is
			// taken from the OCTET STRING instead.
			if (SBPKCS7Utils.processAlgorithmIdentifier(AlgTag, LAlgValueRef, LHashValueRef, false) == 0)
			{
				LAlgValue = LAlgValueRef[0];
				LHashValue = LHashValueRef[0];
				
				algValue[0] = LAlgValue;
				hashValue[0] = ((TElASN1SimpleTag)(ImprintSeq.getField(1))).getContent();
				result = true;
			}
			else
			{
				LAlgValue = LAlgValueRef[0];
				LHashValue = LHashValueRef[0];
			}
		}
		finally
		{
			Object[] TSTInfoRef = {TSTInfo};
			SBUtils.freeAndNil(TSTInfoRef);
			TSTInfo = (TElASN1ConstrainedTag)TSTInfoRef[0];
		}
		return result;
	}
	
	/**
	 * Always appends two entries, algorithm then hash, whatever the result; on failure both are
	 * the empty arrays set here, since the other overload writes its outputs only on success.
	 */
	public static boolean parseMessageImprint(Class<? extends TElMessageTimestampVerifier> oclass, byte[] messageImprint, TElByteArrayList algAndValue)
	{
		boolean result;
		byte[] LAlgValue;
		byte[] LHashValue;
		
		LAlgValue = SBUtils.emptyArray();
		
		LHashValue = SBUtils.emptyArray();
		
		byte[][] LAlgValueRef = new byte[][] { LAlgValue };
		byte[][] LHashValueRef = new byte[][] { LHashValue };
		result = parseMessageImprint(oclass, messageImprint, LAlgValueRef, LHashValueRef);
		LAlgValue = LAlgValueRef[0];
		LHashValue = LHashValueRef[0];
		algAndValue.add(LAlgValue);
		algAndValue.add(LHashValue);
		return result;
	}
	
	/**
	 * Shared engine for all verify paths; returns 0 on success or an error code. In the first
	 * branch detachedData is the data being checked; in the timestamped-data branch it is hashed
	 * only when the message has no embedded content. detachedOutput receives only embedded
	 * content, and only after its digest matches. A count of 0 for detachedCount means from the
	 * current position to the end of the stream.
	 */
	protected final int internalVerify(TElStream contentInfo, TElStream detachedData, TElStream detachedOutput, long contentInfoCount, long detachedCount)
	{
		int result;
		TElPKCS7Message m;
		int LError;
		byte[] LLocBuf;
		byte[] LMessageImprint_AlgValue;
		byte[] LMessageImprint_HashValue;
		TElHashFunction H;
		byte[] LCacheBuf;
		int i;
		int cnt;
		long LPos;
		byte[] LOutBuf;
		
		LLocBuf = new byte[0];
		LMessageImprint_AlgValue = new byte[0];
		LMessageImprint_HashValue = new byte[0];
		LCacheBuf = new byte[0];
		LOutBuf = new byte[0];
		SBUtils.checkLicenseKey();
		if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0L)
		{
			SBMessages.tickCounter();
		}
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		// Resetting here means a failed call leaves no timestamps from an earlier one.
		clearTimestamps();
		FDataURI = "";
		FFileName = "";
		FMediaType = "";
		m = new TElPKCS7Message();
		try 
		{
			LError = m.loadFromStream(contentInfo, (int)contentInfoCount);
			// content type 8: timestamped data; anything else is a CMS timestamp or a TSP reply
			if (LError != 0 || m.getContentType().fpcOrdinal() != 8)
			{
				// The whole contentInfo stream is reread from position 0 regardless of
				// contentInfoCount, so the stream is expected to be seekable and to start with the
				// message.
				LCacheBuf = (byte[])system.fpc_setlength_dynarr_generic(LCacheBuf, new byte[(int)contentInfo.getSize()], false, true);
				
				contentInfo.setPosition(0);
				contentInfo.read(LCacheBuf, 0, (LCacheBuf != null ? LCacheBuf.length : 0));
				TElClientTSPInfo tspInfo = new TElClientTSPInfo();
				
				// A message that loads but is neither type 8 nor type 1 fails with 8198; a message
				// that fails to load is retried as a TSP reply.
				if (LError == 0)
				{
					if (m.getContentType().fpcOrdinal() == 1)
					{
						LError = tspInfo.parseCMS(LCacheBuf);
						if (LError != 0)
						{
							// Negative parser errors are mapped to 8230, positive ones are
							// returned unchanged.
							if (LError < 0)
								LError = 8230;
						}
						else
							FTimestampType = TSBMessageTimestamperTimestampType.mttCMS;
					}
					else
					{
						LError = 8198;
					}
				}
				else
				{
					TElCustomTSPClient tspClient = new TElFileTSPClient(null);
					
					try 
					{
						int[] LServerResult = new int[1];
						int[] LFailureInfo = new int[1];
						byte[][] LReply = new byte[1][];
						system.fpc_initialize_array_dynarr(LReply, 0);
						String[] LStrError = new String[1];
						system.fpc_initialize_array_unicodestring(LStrError, 0);
						LError = tspClient.justProcessReply(LCacheBuf, LServerResult, LFailureInfo, LReply, LStrError);
						if (LError == 0)
						{
							FTimestampType = TSBMessageTimestamperTimestampType.mttTSPReply;
							// Any server status other than 0 and 1 is rejected even though the
							// reply itself parsed.
							if (LServerResult[0] != 0 && LServerResult[0] != 1)
								LError = 8230;
							else
								tspInfo.assign(tspClient.getTSPInfo());
						}
					}
					finally
					{
						Object[] tspClientRef = {tspClient};
						SBUtils.freeAndNil(tspClientRef);
						tspClient = (TElCustomTSPClient)tspClientRef[0];
					}
				}
				if (LError != 0)
				{
					// The parsed info was never added to FTimestamps, so it is freed here to avoid
					// a leak.
					result = LError;
					Object[] tspInfoRef = {tspInfo};
					SBUtils.freeAndNil(tspInfoRef);
					tspInfo = (TElClientTSPInfo)tspInfoRef[0];
					return result;
				}
				// Added before the imprint check, so a mismatch still leaves the timestamp
				// readable through getTimestamps along with the type already set.
				FTimestamps.add_2(tspInfo);
				byte[][] LAlgValueRef = new byte[][] { LMessageImprint_AlgValue };
				byte[][] LHashValueRef = new byte[][] { LMessageImprint_HashValue };
				boolean LParsed = parseMessageImprint(this.getClass(), tspInfo.getMessageImprint(), LAlgValueRef, LHashValueRef);
				LMessageImprint_AlgValue = LAlgValueRef[0];
				LMessageImprint_HashValue = LHashValueRef[0];
				if (LParsed)
				{
					H = new TElHashFunction(LMessageImprint_AlgValue, (TElCustomCryptoProvider)null);
					try 
					{
						if (detachedData != null)
						{
							// Example: a stream of 1000 bytes positioned at 200 gives
							// detachedCount 800, hashed in 32768-byte reads.
							if (detachedCount == 0)
							{
								LPos = detachedData.getPosition();
								detachedCount = SBStreams.streamSize(detachedData) - LPos;
							}
							LLocBuf = (byte[])system.fpc_setlength_dynarr_generic(LCacheBuf, new byte[32768], false, true);
							
							LPos = 0;
							// The loop stops at the first read that gives nothing, so a stream
							// shorter than detachedCount ends the reading.
							while (detachedCount > LPos)
							{
								cnt = detachedData.read(LLocBuf, 0, (LLocBuf != null ? LLocBuf.length : 0));
								if (cnt > 0)
								{
									H.update(LLocBuf, 0, cnt);
									LPos += cnt;
									if (!doProgress(detachedCount, LPos))
										raiseCancelledByUserError();
								}
								else
									break;
							}
						}
						// With no detachedData the digest is that of empty input, so the imprint
						// matches only a hash of nothing.
						LCacheBuf = H.finish();
					}
					finally
					{
						Object[] HRef = {H};
						SBUtils.freeAndNil(HRef);
						H = (TElHashFunction)HRef[0];
					}
					if (SBBufferUtils.compareContent(LCacheBuf, LMessageImprint_HashValue))
					{
						result = 0;
						return result;
					}
				}
				// Reached for an unparsable imprint and for a digest mismatch alike.
				result = 8218;
				return result;
			}
			else
			{
				if (m.getTimestampedData().getTimestampCount() == 0)
				{
					result = 8218;
					return result;
				}
			}
			// These fields are filled before any timestamp is checked, so they keep their values
			// even when the call then fails.
			FDataURI = SBUtils.stringOfBytes(m.getTimestampedData().getDataURI());
			FFileName = SBStrUtils.utf8ToStr(m.getTimestampedData().getFileName());
			FMediaType = SBUtils.stringOfBytes(m.getTimestampedData().getMediaType());
			for (i = 0; i <= (m.getTimestampedData().getTimestampCount() - 1); i ++)
			{
				TElClientTSPInfo tspInfo = new TElClientTSPInfo();
				
				// One unparsable timestamp fails the whole call, and earlier parsed entries stay
				// in FTimestamps.
				if (tspInfo.parseCMS(m.getTimestampedData().getTimestamps(i).getEncodedTimestamp()) != 0)
				{
					Object[] tspInfoRef = {tspInfo};
					SBUtils.freeAndNil(tspInfoRef);
					tspInfo = (TElClientTSPInfo)tspInfoRef[0];
					result = 8218;
					return result;
				}
				FTimestamps.add_2(tspInfo);
			}
			// every later timestamp must cover the encoded value of the one before it
			i = getTimestampCount();
			if (i > 1)
			{
				do
				{
					byte[][] LAlgValueRef = new byte[][] { LMessageImprint_AlgValue };
					byte[][] LHashValueRef = new byte[][] { LMessageImprint_HashValue };
					if (!parseMessageImprint(this.getClass(), getTimestamps(i - 1).getMessageImprint(), LAlgValueRef, LHashValueRef))
					{
						LMessageImprint_AlgValue = LAlgValueRef[0];
						LMessageImprint_HashValue = LHashValueRef[0];
						result = 8218;
						return result;
					}
					else
					{
						LMessageImprint_AlgValue = LAlgValueRef[0];
						LMessageImprint_HashValue = LHashValueRef[0];
					}
					
					try 
					{
						// Constructing the hash for an unknown algorithm throws, which becomes
						// 8212 instead of an exception to the caller.
						H = new TElHashFunction(LMessageImprint_AlgValue, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
					}
					catch (EElHashFunctionUnsupportedError E)
					{
						result = 8212;
						return result;
					}
					
					try 
					{
						LLocBuf = m.getTimestampedData().getTimestamps(i - 2).getEncodedValue();
						H.update(LLocBuf, 0, (LLocBuf != null ? LLocBuf.length : 0));
						LCacheBuf = H.finish();
					}
					finally
					{
						Object[] HRef = {H};
						SBUtils.freeAndNil(HRef);
						H = (TElHashFunction)HRef[0];
					}
					if (!SBBufferUtils.compareContent(LCacheBuf, LMessageImprint_HashValue))
					{
						result = 8218;
						return result;
					}
					i --;
				}
				while (!(i == 1));
			}
			byte[][] LAlgValueRef = new byte[][] { LMessageImprint_AlgValue };
			byte[][] LHashValueRef = new byte[][] { LMessageImprint_HashValue };
			// The first timestamp covers the data itself, so it is checked last, against metadata
			// and content.
			if (parseMessageImprint(this.getClass(), getTimestamps(0).getMessageImprint(), LAlgValueRef, LHashValueRef))
			{
				LMessageImprint_AlgValue = LAlgValueRef[0];
				LMessageImprint_HashValue = LHashValueRef[0];
			}
			else
			{
				LMessageImprint_AlgValue = LAlgValueRef[0];
				LMessageImprint_HashValue = LHashValueRef[0];
				result = 8218;
				return result;
			}
			
			try 
			{
				H = new TElHashFunction(LMessageImprint_AlgValue, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
			}
			catch (EElHashFunctionUnsupportedError E)
			{
				result = 8212;
				return result;
			}
			
			try 
			{
				// Metadata is fed to the digest before the content, and only when it is both
				// present and hash-protected; this order matches what the imprint covers.
				if (m.getTimestampedData().getMetaDataAvailable() && m.getTimestampedData().getHashProtected())
				{
					LLocBuf = m.getTimestampedData().writeMetadata();
					H.update(LLocBuf, 0, (LLocBuf != null ? LLocBuf.length : 0));
				}
				// Embedded content, judged by a non-empty first part, takes precedence over
				// detachedData, which is then ignored.
				if (m.getTimestampedData().getContentPartCount() > 0
				&& m.getTimestampedData().getContentParts(0).getSize() > 0)
				{
					// contentInfoCount is reused as the total embedded size, so progress reports
					// bytes hashed out of all parts.
					contentInfoCount = 0;
					for (int k = 0; k <= (m.getTimestampedData().getContentPartCount() - 1); k ++)
						contentInfoCount = contentInfoCount + m.getTimestampedData().getContentParts(k).getSize();
					
					detachedCount = 0;
					for (int k = 0; k <= (m.getTimestampedData().getContentPartCount() - 1); k ++)
					{
						TElASN1DataSource ds = m.getTimestampedData().getContentParts(k);
						
						LLocBuf = (byte[])system.fpc_setlength_dynarr_generic(LLocBuf, new byte[32768], false, true);
						
						LPos = 0;
						while (LPos < ds.getSize())
						{
							// Each read is taken at offset LPos within the part, not from a shared
							// stream position.
							cnt = TSBInteger.assign(ds.read(LLocBuf, 0, (LLocBuf != null ? LLocBuf.length : 0), LPos));
							if (cnt > 0)
							{
								H.update(LLocBuf, 0, cnt);
								LPos += cnt;
								detachedCount = detachedCount + cnt;
								if (!doProgress(contentInfoCount, detachedCount))
									raiseCancelledByUserError();
							}
						}
					}
				}
				else if (detachedData != null)
				{
					if (detachedCount == 0)
					{
						LPos = detachedData.getPosition();
						detachedCount = SBStreams.streamSize(detachedData) - LPos;
					}
					LLocBuf = (byte[])system.fpc_setlength_dynarr_generic(LLocBuf, new byte[32768], false, true);
					
					LPos = 0;
					while (detachedCount > LPos)
					{
						cnt = detachedData.read(LLocBuf, 0, (LLocBuf != null ? LLocBuf.length : 0));
						if (cnt > 0)
						{
							H.update(LLocBuf, 0, cnt);
							LPos += cnt;
							if (!doProgress(detachedCount, LPos))
								raiseCancelledByUserError();
						}
						else
							break;
					}
				}
				LCacheBuf = H.finish();
			}
			finally
			{
				Object[] HRef = {H};
				SBUtils.freeAndNil(HRef);
				H = (TElHashFunction)HRef[0];
				byte[][] LLocBufRef = new byte[1][];
				system.fpc_initialize_array_dynarr(LLocBufRef, 0);
				LLocBufRef[0] = LLocBuf;
				SBUtils.releaseArray(LLocBufRef);
				LLocBuf = LLocBufRef[0];
			}
			if (!SBBufferUtils.compareContent(LCacheBuf, LMessageImprint_HashValue))
			{
				result = 8218;
				return result;
			}
			// Content is copied to detachedOutput only after the digest matched, part by part, in
			// order.
			if (m.getTimestampedData().getContentPartCount() > 0
			&& m.getTimestampedData().getContentParts(0).getSize() > 0)
			{
				if (detachedOutput != null)
				{
					for (i = 0; i <= (m.getTimestampedData().getContentPartCount() - 1); i ++)
					{
						TElASN1DataSource ds = m.getTimestampedData().getContentParts(i);
						
						LOutBuf = (byte[])system.fpc_setlength_dynarr_generic(LOutBuf, new byte[32768], false, true);
						try 
						{
							LPos = 0;
							while (ds.getSize() > LPos)
							{
								cnt = TSBInteger.assign(ds.read(LOutBuf, 0, (LOutBuf != null ? LOutBuf.length : 0), LPos));
								if (cnt > 0)
								{
									detachedOutput.write(LOutBuf, 0, cnt);
									LPos += cnt;
								}
							}
						}
						finally
						{
							byte[][] LOutBufRef = new byte[1][];
							system.fpc_initialize_array_dynarr(LOutBufRef, 0);
							LOutBufRef[0] = LOutBuf;
							SBUtils.releaseArray(LOutBufRef);
							LOutBuf = LOutBufRef[0];
						}
					}
				}
			}
			// Set only after every check passed; the earlier branches set their own types before
			// their imprint check.
			FTimestampType = TSBMessageTimestamperTimestampType.mttRFC5544;
			result = 0;
		}
		finally
		{
			Object[] mRef = {m};
			SBUtils.freeAndNil(mRef);
			m = (TElPKCS7Message)mRef[0];
		}
		return result;
	}
	
	public final int verify(TElStream data, TElStream output, long outputLen)
	{
		int result;
		
		// The third argument goes to internalVerify as the content-info count, not as a limit on
		// output; no detached data is used.
		result = internalVerify(data, null, output, outputLen, 0);
		return result;
	}
	
	public final int verifyDetached(TElStream content, TElStream signature, long contentLen, long signatureLen)
	{
		int result;
		
		// content is parsed as the message and signature is hashed as the covered data, with
		// signatureLen as its byte count.
		result = internalVerify(content, signature, null, contentLen, signatureLen);
		return result;
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	public String getDataURI()
	{
		return FDataURI;
	}
	
	public String getFileName()
	{
		return FFileName;
	}
	
	public String getMediaType()
	{
		return FMediaType;
	}
	
	public TSBMessageTimestamperTimestampType getTimestampType()
	{
		return FTimestampType;
	}
	
	/**
	 * Public route to the protected getTimestamp, with the same null for an out-of-range index.
	 */
	public final TElClientTSPInfo getTimestamps(int Index)
	{
		return this.getTimestamp(Index);
	}
	
}
