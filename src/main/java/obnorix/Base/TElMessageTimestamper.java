/*
 * Obtains timestamps over input data from one or more TSP clients and writes the result to an
 * output stream or buffer. The stream overload of timestamp does the work: it hashes the input, or
 * takes the input as a ready hash, and asks the first client for a timestamp. Depending on the
 * timestamp type, it then either builds a PKCS7 timestamped-data message, where each further
 * client timestamps the previous timestamp, or writes the first client's reply directly. The
 * byte-array overloads route through memory streams into that method and check the output size
 * against an estimate. Settings and at least one client must be in place before calling timestamp.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElMessageTimestamper extends TElMessageProcessor
{
	public TElMessageTimestamper(TSBBaseObject aowner)
	{
		// The owner argument is not used; only the client list is created here, and every client
		// accessor depends on it being non-null.
		FTSPClientList = new TSBObjectList();
	}
	
	public TElMessageTimestamper()
	{
		this((TSBBaseObject) null);
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil takes its target through a one-element array, so the nulled reference is read
		// back into the field before the base class is destroyed.
		Object[] listRef = new Object[] {FTSPClientList};
		SBUtils.freeAndNil(listRef);
		FTSPClientList = (TSBObjectList) listRef[0];
		super.Destroy();
	}
	
	boolean FUseUndefSize = true;
	boolean FIncludeContent = true;
	boolean FProtectMetadata = false;
	String FDataURI = SBStrUtils.EmptyString;
	String FFileName = SBStrUtils.EmptyString;
	String FMediaType = SBStrUtils.EmptyString;
	boolean FInputIsHash = false;
	// TSPClients are objects which can timestamp digest values
	TSBObjectList FTSPClientList;
	/**
	 * Only ordinal 0 builds a timestamped-data message; any other type writes a bare reply and
	 * needs FIncludeContent to be false.
	 */
	TSBMessageTimestamperTimestampType FTimestampType = TSBMessageTimestamperTimestampType.mttRFC5544;
	
	public final TElCustomTSPClient getTSPClients(int Index)
	{
		// An index outside 0..count-1 yields null instead of failing, so callers such as
		// getTSPClient get null on an empty list.
		if ((Index >= 0) && (FTSPClientList.getCount() > Index))
			return (TElCustomTSPClient) FTSPClientList.getItem(Index);
		else
			return null;
	}
	
	public final int getTSPClientsCount()
	{
		return FTSPClientList.getCount();
	}
	
	public final TElCustomTSPClient getTSPClient()
	{
		return getTSPClients(0);
	}
	
	public final void setTSPClient(TElCustomTSPClient Value)
	{
		// On an empty list the value is appended and becomes index 0; otherwise it replaces slot 0
		// and leaves any chained clients after it unchanged.
		if (FTSPClientList.getCount() <= 0)
			addTSPClient(Value);
		else
			FTSPClientList.setItem(0, Value);
	}
	
	public final int addTSPClient(TElCustomTSPClient AClient)
	{
		return FTSPClientList.add_2(AClient);
	}
	
	public final void removeTSPClient(int Index)
	{
		// An out-of-range index is silently ignored.
		if (0 <= Index && Index < FTSPClientList.getCount())
			FTSPClientList.removeAt(Index);
	}
	
	public final void removeTSPClient(TElCustomTSPClient AClient)
	{
		FTSPClientList.remove(AClient);
	}
	
	public final int timestamp(TElStream Input, TElStream Output, long Count)
	{
		int Result;
		TElPKCS7Message MessageObject;
		TElHashFunction HashFunction;
		TElTSPReply TSPReply;
		byte[] Hash;
		byte[] Data = new byte[0];
		byte[] transientBuffer = new byte[0];
		int I;
		int BlockSize;
		int p;
		long Pos;
		long rCount;
		TSPReply = new TElTSPReply();
		SBUtils.checkLicenseKey();
		// Result starts as 8228, which is returned when content is not included and neither a data
		// URI nor a file name is set.
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
			SBMessages.tickCounter();
		Result = 8228;
		if (!FIncludeContent)
		{
			if ((FDataURI != null ? FDataURI.length() : 0) == 0)
			{
				if ((FFileName != null ? FFileName.length() : 0) == 0)
					return Result;
			}
		}
		// With no clients, 8217 is returned before any reading or hashing takes place.
		if (getTSPClientsCount() < 1)
		{
			Result = 8217;
			return Result;
		}
		// timestamped data (RFC 5544)
		if (FTimestampType.fpcOrdinal() == 0)
		{
			// prepare message
			MessageObject = new TElPKCS7Message();
			MessageObject.setContentType(TSBPKCS7ContentType.ctTimestampedData);
			try
			{
				MessageObject.getTimestampedData().setDataURI(SBUtils.bytesOfString(FDataURI));
				MessageObject.getTimestampedData().setFileName(SBStrUtils.strToUTF8(FFileName));
				MessageObject.getTimestampedData().setMediaType(SBUtils.bytesOfString(FMediaType));
				MessageObject.getTimestampedData().setHashProtected(FProtectMetadata);
				// Metadata is marked available when it is protected, or when a file name or media
				// type is non-empty; a data URI alone does not set it.
				MessageObject.getTimestampedData().setMetaDataAvailable((FProtectMetadata) || (((FFileName != null ? FFileName.length() : 0) > 0) || ((FMediaType != null ? FMediaType.length() : 0) > 0)));
				MessageObject.setUseUndefSize(FUseUndefSize);
				
				if (FInputIsHash == false)
				{
					// calculate Timestamp input
					try {
						// The first client's hash algorithm decides how the data is hashed,
						// because that client timestamps this hash; an unsupported algorithm gives
						// 8212.
						HashFunction = new TElHashFunction(getTSPClients(0).getHashAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
					}
					catch(EElHashFunctionUnsupportedError e1)
					{
						Result = 8212;
						return Result;
					}
					try
					{
						// hash metadata fields if needed
						if (MessageObject.getTimestampedData().getMetaDataAvailable() && FProtectMetadata)
						{
							// Protected metadata is fed to the hash before the content, so the
							// timestamp covers both in that order.
							Data = MessageObject.getTimestampedData().writeMetadata();
							// put metadata to the hash function
							HashFunction.update(Data);
						}
						// read data and put them to the hash function
						BlockSize = 32768;
						Pos = Input.getPosition();
						rCount = Input.getPosition();
						// A Count of 0 means read to the end of the stream. For example, with Pos
						// 100 and a stream size of 70000, Count becomes 69900, and the loop reads
						// blocks of 32768, 32768 and 4364 bytes until rCount reaches 70000.
						if (Count == 0)
							Count = SBStreams.streamSize(Input) - Pos;
						Data = (byte[])system.fpc_setlength_dynarr_generic(Data, new byte[BlockSize], false, true);
						while (!(Pos + Count <= rCount))
						{
							p = Input.read(Data,0, Data != null ? Data.length : 0);
							if (p > 0)
							{
								HashFunction.update(Data,0,p);
								rCount += p;
								// A false return from doProgress cancels the operation by raising
								// an error; the finally block still frees the hash function and
								// buffer.
								if (!doProgress(SBStreams.streamSize(Input),rCount))
									raiseCancelledByUserError();
							}
							else
							{
								// If the stream ends early, Count is cut to the bytes actually
								// read, so the data source set up later covers only the content
								// that was hashed.
								Count = rCount - Pos;
								break;
							}
						}
						Hash = HashFunction.finish();
					}
					finally
					{
						Object[] hashFunctionRef = new Object[] {HashFunction};
						SBUtils.freeAndNil(hashFunctionRef);
						HashFunction = (TElHashFunction) hashFunctionRef[0];
						byte[][] dataRef = new byte[][] {Data};
						SBUtils.releaseArray(dataRef);
						Data = dataRef[0];
					}
				}
				else
				{
					// a ready hash can't be combined with protected metadata or included content
					Result = 8240;
					// A ready hash cannot be combined with protected metadata or included content,
					// because neither the metadata nor the content could be bound into it; 8240 is
					// returned in that case.
					if (FProtectMetadata || FIncludeContent)
						return Result;
					// take Timestamp input from the stream
					Pos = Input.getPosition();
					if (Count == 0)
						Count = SBStreams.streamSize(Input) - Pos;
					// Count bytes from the current position are read verbatim as the hash, with
					// Count of 0 again meaning up to the end of the stream.
					Hash = (byte[])system.fpc_setlength_dynarr_generic(Data, new byte[(int) Count], false, true);
					Input.read(Hash,0,Hash != null ? Hash.length : 0);
				}
				// The stream is rewound to the start of the content so the data source can read
				// the same bytes again when the message is saved.
				Input.setPosition(Pos);
				// attempt to timestamp
				Result = getTSPClients(0).timestamp(Hash, TSPReply);
				// A client failure code and an empty reply both become 8229, and the finally block
				// frees the message.
				if (Result != 0)
				{
					// cleanup and exit
					Result = 8229;
					return Result;
				}
				if ((TSPReply.ReplyCMS != null ? TSPReply.ReplyCMS.length : 0) == 0)
				{
					// cleanup and exit
					Result = 8229;
					return Result;
				}
				// put timestamp to the result structure
				MessageObject.getTimestampedData().addTimestamp();
				// The reply is cloned so the message owns its copy and does not share the array
				// held by TSPReply, which is reused for later clients.
				MessageObject.getTimestampedData().getTimestamps(0).setEncodedTimestamp(SBBufferUtils.cloneArray(TSPReply.ReplyCMS));
				// each further TSP client timestamps the previous timestamp
				for (I = 1; I <= getTSPClientsCount() - 1; I++)
				{
					// calculate subsequent hash value
					try {
						HashFunction = new TElHashFunction(getTSPClients(I).getHashAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
					}
					catch(EElHashFunctionUnsupportedError e2)
					{
						Result = 8212;
						return Result;
					}
					try
					{
						Data = MessageObject.getTimestampedData().writeTimestampAndCRL(MessageObject.getTimestampedData().getTimestamps(I - 1));
						HashFunction.update(Data);
						Hash = HashFunction.finish();
					}
					finally
					{
						Object[] hashFunctionRef = new Object[] {HashFunction};
						SBUtils.freeAndNil(hashFunctionRef);
						HashFunction = (TElHashFunction) hashFunctionRef[0];
						byte[][] dataRef = new byte[][] {Data};
						SBUtils.releaseArray(dataRef);
						Data = dataRef[0];
					}
					// put timestamp to the result structure
					Result = getTSPClients(I).timestamp(Hash, TSPReply);
					if (Result != 0)
					{
						// cleanup and exit
						Result = 8229;
						return Result;
					}
					if ((TSPReply.ReplyCMS != null ? TSPReply.ReplyCMS.length : 0) == 0)
					{
						// cleanup and exit
						Result = 8229;
						return Result;
					}
					MessageObject.getTimestampedData().addTimestamp();
					MessageObject.getTimestampedData().getTimestamps(I).setEncodedTimestamp(SBBufferUtils.cloneArray(TSPReply.ReplyCMS));
				}
				// get data fields
				if (FIncludeContent)
					// perform timestamped data finalization
					MessageObject.getTimestampedData().getDataSource().init(Input,Pos,Count);
				// write timestamp to the stream
				MessageObject.saveToStream(Output);
				// Success is set only after the message is written; any earlier return leaves the
				// failure code.
				Result = 0;
			}
			finally
			{
				Object[] messageRef = new Object[] {MessageObject};
				SBUtils.freeAndNil(messageRef);
				MessageObject = (TElPKCS7Message) messageRef[0];
			}
		}
		else
		{
			// This branch cannot embed content, so including content returns 8239.
			if (!FIncludeContent)
			{
				// user wants to timestamp unencapsulated content
				// calculate stream hash
				if (FInputIsHash == false)
				{
					try {
						HashFunction = new TElHashFunction(getTSPClients(0).getHashAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
					}
					catch(EElHashFunctionUnsupportedError e2)
					{
						Result = 8212;
						return Result;
					}
					try
					{
						Pos = Input.getPosition();
						rCount = Input.getPosition();
						if (Count == 0)
							Count = SBStreams.streamSize(Input) - Pos;
						
						transientBuffer = (byte[])system.fpc_setlength_dynarr_generic(Data, new byte[32768], false, true);
						// This loop works like the one in the timestamped-data branch, but Count
						// is not adjusted when the stream ends early, since no content is embedded
						// afterwards.
						while (!(Pos + Count <= rCount))
						{
							p = Input.read(transientBuffer,0, transientBuffer != null ? transientBuffer.length : 0);
							if (p > 0)
							{
								HashFunction.update(transientBuffer,0,p);
								rCount += p;
								if (!doProgress(SBStreams.streamSize(Input),rCount))
									raiseCancelledByUserError();
							}
							else
								break;
						}
						Hash = HashFunction.finish();
					}
					finally
					{
						Object[] hashFunctionRef = new Object[] {HashFunction};
						SBUtils.freeAndNil(hashFunctionRef);
						HashFunction = (TElHashFunction) hashFunctionRef[0];
						byte[][] bufferRef = new byte[][] {transientBuffer};
						SBUtils.releaseArray(bufferRef);
						transientBuffer = bufferRef[0];
					}
				}
				else
				{
					// take Timestamp input from the stream
					Pos = Input.getPosition();
					if (Count == 0)
						Count = SBStreams.streamSize(Input) - Pos;
					Hash = (byte[])system.fpc_setlength_dynarr_generic(Data, new byte[(int) Count], false, true);
					Input.read(Hash,0,Hash != null ? Hash.length : 0);
				}
				// perform Timestamp
				Result = getTSPClients(0).timestamp(Hash, TSPReply);
				if (Result == 0)
				{
					// add timestamp block to the list
					if ((TSPReply.ReplyCMS) == (null))
					{
						Result = 8229;
					}
					else
					{
						if ((TSPReply.ReplyCMS != null ? TSPReply.ReplyCMS.length : 0) == 0)
						{
							Result = 8229;
						}
						else
						{
							// write timestamp
							if (FTimestampType.fpcOrdinal() != 1)
								Output.write(getTSPClients(0).getReplyBlob(),0,getTSPClients(0).getReplyBlob() != null ? getTSPClients(0).getReplyBlob().length : 0);
							else
								Output.write(TSPReply.ReplyCMS,0,TSPReply.ReplyCMS != null ? TSPReply.ReplyCMS.length : 0);
						}
					}
				}
				else
					Result = 8229;
			}
			else
				Result = 8239;
		}
		return Result;
	}
	
	public final int timestamp(byte[] Input, byte[] Output, TSBInteger OutSize)
	{
		int Result;
		int InputSize;
		// calculate required buffer size
		InputSize = calculateEstimatedSize(this, Input != null ? Input.length : 0);
		if (TSBInteger.lower(OutSize, InputSize))
		{
			// When the buffer is too small, OutSize receives the required size and 8196 is
			// returned, so the caller can size its buffer and retry.
			TSBInteger.assign(InputSize).fpcDeepCopy(OutSize);
			return 8196;
		}
		TElMemoryStream impl = new TElMemoryStream();
		TElMemoryStream impl3 = new TElMemoryStream();
		try
		{
			impl.write(Input,0,Input != null ? Input.length : 0);
			// Count 0 makes the stream overload timestamp the whole written input; for this to
			// work, TElMemoryStream.write must leave the position at the start.
			Result = this.timestamp(impl,impl3,0L);
			// process
			if (Result == 0)
			{
				if (TSBInteger.lower(OutSize, (int) SBStreams.streamSize(impl3)))
				{
					TSBInteger.assign((int) SBStreams.streamSize(impl3)).fpcDeepCopy(OutSize);
					Result = 8196;
				}
				else
				{
					// On success OutSize becomes the actual output length, which can be smaller
					// than the estimate checked earlier.
					TSBInteger.assign((int) SBStreams.streamSize(impl3)).fpcDeepCopy(OutSize);
					impl3.setPosition(0);
					// The result is copied from the start of the output stream into Output.
					impl3.read(Output,0,TSBInteger.assign(OutSize));
				}
			}
		}
		finally
		{
			Object[] implRef = new Object[] {impl};
			SBUtils.freeAndNil(implRef);
			impl = (TElMemoryStream) implRef[0];
			Object[] impl3Ref = new Object[] {impl3};
			SBUtils.freeAndNil(impl3Ref);
			impl3 = (TElMemoryStream) impl3Ref[0];
		}
		return Result;
	}
	
	public String getDataURI()
	{
		return FDataURI;
	}
	
	public String getFileName()
	{
		return FFileName;
	}
	
	public boolean getIncludeContent()
	{
		return FIncludeContent;
	}
	
	public boolean getInputIsHash()
	{
		return FInputIsHash;
	}
	
	public String getMediaType()
	{
		return FMediaType;
	}
	
	public boolean getProtectMetadata()
	{
		return FProtectMetadata;
	}
	
	public TSBMessageTimestamperTimestampType getTimestampType()
	
	{
		return FTimestampType;
	}
	public boolean getUseUndefSize()
	{
		return FUseUndefSize;
	}
	
	public void setDataURI(String propValue)
	{
		FDataURI = propValue;
	}
	
	public void setFileName(String propValue)
	{
		FFileName = propValue;
	}
	
	public void setIncludeContent(boolean propValue)
	{
		FIncludeContent = propValue;
	}
	
	public void setInputIsHash(boolean propValue)
	{
		FInputIsHash = propValue;
	}
	
	public void setMediaType(String propValue)
	{
		FMediaType = propValue;
	}
	
	public void setProtectMetadata(boolean propValue)
	{
		FProtectMetadata = propValue;
	}
	
	public void setTimestampType(TSBMessageTimestamperTimestampType propValue)
	{
		FTimestampType = propValue;
	}
	
	public void setUseUndefSize(boolean propValue)
	{
		FUseUndefSize = propValue;
	}
	
	// Calculates size of the buffer required
	private static int calculateEstimatedSize(TElMessageTimestamper self, int InputLength)
	{
		// it is assumed that the data length increased as heavily as 2K,
		// and that every TSA reply does not exceed 4K
		
		return InputLength + 2048 + (self.getTSPClientsCount() << 12);
	};
	
	// Timestamps input data and writes the result timestamp to the Output buffer.
	// Input - byte array with the data to timestamp; Input_Offset - offset inside Input.
	// InputLength - amount of bytes to be read from the Input array.
	// Output - byte array where the timestamp must be written.
	// OutputOffset - offset inside Output.
	// OutLength - amount of bytes available in the Output buffer. Contains
	// the actual length of the timestamp upon return.
	// This returns 0 if successful or an error code if unsuccessful.
	public final int timestamp(byte[] Input,int Input_Offset, int InputLength, byte[] Output, int OutputOffset, TSBInteger OutLength/*out*/)
	{
		int Result;
		// local declarations
		byte[] Data = new byte[0];
		byte[] aOutput = new byte[0];
		// prepare data
		if ((Input_Offset <= 0) && (InputLength == (Input != null ? Input.length : 0)))
			Data = SBBufferUtils.cloneArray(Input);
		else
		{
			Data = (byte[])system.fpc_setlength_dynarr_generic(Data, new byte[InputLength], false, true);
			SBBufferUtils.sbMove(Input,Input_Offset,Data,0,InputLength);
		}
		// create temporary buffer
		try
		{
			// The temporary buffer takes the caller's stated capacity, so the inner overload
			// checks that capacity, not the real size of Output.
			aOutput = (byte[])system.fpc_setlength_dynarr_generic(aOutput, new byte[TSBInteger.assign(OutLength)], false, true);
			Result = timestamp(Data,aOutput,OutLength);
			// process
			if ((Result == 0) && TSBInteger.greater(OutLength, 0))
				SBBufferUtils.sbMove(aOutput,0,Output,OutputOffset,TSBInteger.assign(OutLength));
		}
		finally
		{
			byte[][] dataRef = new byte[][] {Data};
			byte[][] outputRef = new byte[][] {aOutput};
			SBUtils.releaseArrays(dataRef, outputRef);
			Data = dataRef[0];
			aOutput = outputRef[0];
		}
		return Result;
	}
}
