/*
 * Parses a protected-object container: a fixed-size header with a four-byte signature, a version
 * byte, a location code and four big-endian 64-bit sizes, followed by a prefix region, the object
 * body inside an area of a maximum size, and a postfix region. The constructor picks one of two
 * modes. In pull mode, readObjectInfo fetches the header and metadata by offset through the
 * OnReadBlock handler. In push mode, write feeds bytes through the processChunk state machine,
 * which sends body bytes to a destination stream and to the OnObjectBodyBlock handler. Both paths
 * share processHeader and adjustProps for the size and location fields, and data without the
 * signature is treated as unprotected.
 */
package obnorix.Cloud;

import static obnorix.Cloud.SBDataStorageUtils.SB_PROT_OBJECT_HEADER_LENGTH;
import static obnorix.Cloud.SBDataStorageUtils.SB_PROT_OBJECT_MD_PREFIX_LENGTH;
import static obnorix.Cloud.SBDataStorageUtils.SB_PROT_OBJECT_MD_THRESHOLD;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

/**
 * One instance parses one object at a time, and its mode is fixed by the constructor: write throws
 * unless a stream was given, and readObjectInfo throws if one was.
 */
public class TElProtectedObjectReader extends TObject
{
    /**
     * reset sets this to orsMinimizeBlockReads, but readObjectInfo uses the strategy passed to it,
     * not this field.
     */
    protected TSBProtectedObjectReadStrategy FReadStrategy;
	/**
	 * Size of the first read in the block-reads strategy and of the follow-up read of a short
	 * postfix; readObjectInfo switches to the traffic strategy when header plus length field would
	 * not fit in it.
	 */
	protected int FObjectInfoBlockSize;
	/**
	 * The code tests the ordinal: 3 or 4 means the prefix carries a length-prefixed value, 5 means
	 * the postfix carries the metadata, and any other value has no metadata region.
	 */
	protected TSBProtectedObjectMetadataLocation FMetadataLocation;
	protected byte[] FMetadata;
	/**
	 * Together with the next two fields, -1 means not yet known; adjustProps sets it to the prefix
	 * length for ordinals 3 and 4, or to the postfix length for ordinal 5.
	 */
	protected int FMaxMetadataSize;
	/**
	 * Size of the body area between the prefix and the postfix, so the postfix starts at header
	 * length plus prefix length plus this value.
	 */
	protected long FMaxObjectSize;
	protected int FMaxTrailerSize;
	/**
	 * Real body length; in push mode the body stage ends once FWritten reaches it, and the rest of
	 * the area up to FMaxObjectSize is skipped.
	 */
	protected long FObjectSize;
	/**
	 * Prefix and postfix region sizes from the header, or -1 for unprotected data.
	 */
	protected int FPrefixSize;
	protected int FPostfixSize;
	protected String FExternalMetadataObjectName;
	/**
	 * Raw header copy, left empty when the signature is missing; processChunk checks that
	 * emptiness to fall back to pass-through mode.
	 */
	protected byte[] FHeader;
	/**
	 * Body bytes that readObjectInfo already fetched while looking for the header and metadata.
	 */
	protected byte[] FCachedObjectPart;

	protected boolean FHeaderProcessed;
	protected boolean FMetadataProcessed;
	/**
	 * Bytes handed to writeToOutput so far, whether or not a stream or handler took them.
	 */
	protected long FWritten;
	/**
	 * Input bytes consumed by write across all calls; the gap stage works out where the postfix
	 * starts from it.
	 */
	protected long FProcessed;
	protected byte[] FTrailer;

	// Internals
	protected byte[] FSyncSpool;
	/**
	 * Raw prefix and postfix regions, kept after parsing whether or not they held a value.
	 */
	protected byte[] FPrefix;
	protected byte[] FPostfix;

	/**
	 * Push-mode stage: 1 header, 2 prefix, 3 body, 4 gap before the postfix, 5 postfix, 6 end of
	 * object, 7 pass-through of unprotected data. Stages 1, 2 and 5 collect bytes in FSyncSpool
	 * until their region is complete.
	 */
	protected int FSyncState;
	protected boolean FSyncMode;

	/**
	 * Receives body bytes; when it is null, requestOutputStream asks the OnOutputStreamNeeded
	 * handler for one before the body starts.
	 */
	protected TElStream FDestStream;

	// Events
	protected TSBProtectedObjectBlockReadEvent FOnReadBlock = new TSBProtectedObjectBlockReadEvent();
	protected TSBProtectedObjectStreamReadEvent FOnReadStream = new TSBProtectedObjectStreamReadEvent();
	protected TNotifyEvent FOnHeaderProcessed = new TNotifyEvent();
	protected TNotifyEvent FOnMetadataReceived = new TNotifyEvent();
	protected TNotifyEvent FOnMetadataObjectNameReceived = new TNotifyEvent();
	protected TNotifyEvent FOnTrailerReceived = new TNotifyEvent();
	protected TNotifyEvent FOnObjectBodyBegin = new TNotifyEvent();
	protected TNotifyEvent FOnObjectBodyEnd = new TNotifyEvent();
	protected TSBProtectedObjectBodyBlockEvent FOnObjectBodyBlock = new TSBProtectedObjectBodyBlockEvent();
	/**
	 * Lets the caller supply the destination stream on demand, so the stream need not exist before
	 * parsing begins.
	 */
	protected TSBProtectedObjectOutputStreamNeededEvent FOnOutputStreamNeeded = new TSBProtectedObjectOutputStreamNeededEvent();

	/**
	 * Upper bound on metadata length read by readObjectInfo; larger declared lengths raise
	 * "Metadata too long".
	 */
	protected int FMetadataLengthThreshold;

    protected TObject FTag;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
	    super.Destroy();
    }
    
    /**
     * Called by both constructors and at the start of readObjectInfo. It leaves FSyncState,
     * FSyncMode, FDestStream, FCachedObjectPart, FPrefix, FPostfix and the threshold untouched.
     */
    protected final void reset()
    {
        /*
            Restore object to default state
        */
		FMetadataLocation = TSBProtectedObjectMetadataLocation.omlUnprotectedObject;
		FMetadata = SBUtils.emptyArray();
		FMaxMetadataSize = -1;
		FMaxObjectSize = -1;
		FMaxTrailerSize = -1;
		FObjectSize = -1;
		FPrefixSize = -1;
		FPostfixSize = -1;
		FExternalMetadataObjectName = "";

		FHeaderProcessed = false;
		FHeader = new byte[0];

		FReadStrategy = TSBProtectedObjectReadStrategy.orsMinimizeBlockReads;
		FObjectInfoBlockSize = 2048;

		FMetadataProcessed = false;
		FSyncSpool = new byte[0];
		FWritten = 0;
		FProcessed = 0;
		FMetadata = new byte[0];
		FTrailer = new byte[0];
    }


	/**
	 * Pull-mode reader: FSyncState keeps Java's default of 0, which is unused because write
	 * refuses to run in this mode.
	 */
	public TElProtectedObjectReader()
	{
		super();
		this.reset();

		FMetadataLengthThreshold = SB_PROT_OBJECT_MD_THRESHOLD;

		FSyncMode = false;
		FDestStream = null;
	    FTag = null;
	}


	/**
	 * Push-mode reader that starts in the header stage and writes body bytes to the given stream,
	 * which may be null and filled later by OnOutputStreamNeeded.
	 */
	public TElProtectedObjectReader(TElStream stream)
	{
		super();
		this.reset();

		FMetadataLengthThreshold = SB_PROT_OBJECT_MD_THRESHOLD;

		FSyncMode = true;
		FSyncState = 1;
		FDestStream = stream;
	}


    /**
     * Makes one call to the OnReadBlock handler and returns the byte count it reported.
     */
    protected final TSBInteger doReadBlock(long offset, byte[][] buffer, int position, int count, TSBBoolean stop)
    {
	    TSBInteger result = new TSBInteger();
        /*
            Requests a certain block of input data
        */
        TSBInteger.assign(0).fpcDeepCopy(result);
        // Result and stop are cleared first, so with no handler the call reports 0 bytes read,
        // which ends the loop in readBlock.
        TSBBoolean.assign(false).fpcDeepCopy(stop);
        if (FOnReadBlock.method.code != null)
			FOnReadBlock.invoke(this, offset, buffer[0], position, count, result, stop);

		return result;
    }

	/*
	  For the sake of performance, we pass reference to the buffer as a result as well.
	*/
	protected final int readBlock(long offset, byte[][] buffer, int position, int count, boolean doExact)
	{
		TSBBoolean stop = new TSBBoolean();

        // Loops over doReadBlock until count bytes are gathered at buffer[position], moving the
        // offset forward by each partial read. For example, asking for 10 bytes where the handler
        // gives 6 then 4 makes two calls at offsets o and o+6 and returns 10.
        int totalRead = 0;
        while (count > totalRead)
        {
            TSBBoolean.assign(false).fpcDeepCopy(stop);
            TSBInteger read;

			// Read data.
			byte[][] resBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(resBuf, 0);
			resBuf[0] = buffer[0];
			read = this.doReadBlock(offset, resBuf, position, count - totalRead, stop);
			buffer[0] = resBuf[0];
			int resRead = TSBInteger.assign(read);

            // Adjust parameters, if any data is read
            if (resRead > 0)
            {
                position += resRead;
                totalRead += resRead;
                offset += resRead;
            }
            // The loop also ends on a zero or negative read, when the handler sets stop, or after
            // one call when doExact is false, so callers must check the returned total against
            // what they asked for.
            if (resRead <= 0 || TSBBoolean.or(!doExact, stop))
                break;
        }

        return totalRead;
	}


	/**
	 * The destination stream and the body-block handler each get the same range; either may be
	 * absent.
	 */
	protected final void writeToOutput(byte[] buffer, int position, int count)
    {
        if (FDestStream != null)
            FDestStream.write(buffer, position, count);

        if (FOnObjectBodyBlock.method.code != null)
            FOnObjectBodyBlock.invoke(this, buffer, position, count);

        FWritten = FWritten + count;
    }


	/**
	 * Parses a complete prefix region for ordinals 3 and 4 and ignores it otherwise. The region
	 * begins with a big-endian 32-bit length, and the value starts right after the length field.
	 */
	protected final void processPrefix(byte[] buffer, int position, int length)
    {
        if (FMetadataLocation.fpcOrdinal() == 4 || FMetadataLocation.fpcOrdinal() == 3)
        {
            if (SB_PROT_OBJECT_MD_PREFIX_LENGTH > length)
                throw new EElProtectedObjectReaderError("Bad object metadata");

			// Big-endian decode: bytes 00 00 01 02 give 258. A first byte of 0x80 or more makes
			// the int negative, which the next check rejects.
			int mdLen = (buffer[position + 1] & 0xFF) << 16 | (buffer[position] & 0xFF) << 24 | (buffer[position + 2] & 0xFF) << 8 | buffer[position + 3] & 0xFF;

            // The declared length must fit in the region after the length field; with a region 10
            // bytes longer than the length field, any value above 10 is rejected.
            if (mdLen < 0 || mdLen > length - SB_PROT_OBJECT_MD_PREFIX_LENGTH)
                throw new EElProtectedObjectReaderError("Bad object metadata");

			byte[] mdValue = new byte[] {};

			mdValue = SBBufferUtils.cloneArray(buffer, position + SB_PROT_OBJECT_MD_PREFIX_LENGTH, mdLen);
			// Ordinal 4 stores the raw value as metadata, and ordinal 3 treats it as the name of
			// an external metadata object.
			if (FMetadataLocation.fpcOrdinal() == 4)
            {
                FMetadata = SBBufferUtils.cloneArray(mdValue);
                if (FOnMetadataReceived.method.code != null)
					FOnMetadataReceived.invoke(this);
            }
            else if (FMetadataLocation.fpcOrdinal() == 3)
            {
				byte[] mdExternalName = SBBufferUtils.cloneArray(buffer, position + SB_PROT_OBJECT_MD_PREFIX_LENGTH, mdLen);

				// UTF-8 encoded string is expected
				mdExternalName = SBASN1Tree.unformatAttributeValue(mdExternalName, new int[1]);
				FExternalMetadataObjectName = SBStrUtils.utf8ToStr(mdExternalName);

                if (FOnMetadataObjectNameReceived.method.code != null)
					FOnMetadataObjectNameReceived.invoke(this);
            }
        }
    }


	/**
	 * Parses a complete postfix region, laid out like the prefix with a big-endian 32-bit length
	 * before the value. It acts only for ordinals 4 and 5.
	 */
	protected final void processPostfix(byte[] buffer, int position, int length)
    {
        if (FMetadataLocation.fpcOrdinal() == 5 || FMetadataLocation.fpcOrdinal() == 4)
        {
            if (SB_PROT_OBJECT_MD_PREFIX_LENGTH > length)
                throw new EElProtectedObjectReaderError("Bad object metadata");

			// Same decode and bounds rule as the prefix: a negative value or one longer than the
			// region after the length field is rejected.
			int metadataTrailerLength = (buffer[position + 1] & 0xFF) << 16 | (buffer[position] & 0xFF) << 24 | (buffer[position + 2] & 0xFF) << 8 | buffer[position + 3] & 0xFF;

            if (metadataTrailerLength < 0 || metadataTrailerLength > length - SB_PROT_OBJECT_MD_PREFIX_LENGTH)
                throw new EElProtectedObjectReaderError("Bad object metadata");

            // For ordinal 5 the postfix value becomes the metadata; for ordinal 4 it becomes the
            // trailer, exposed through getTrailer.
            if (FMetadataLocation.fpcOrdinal() == 5)
            {
				// Metadata is stored in the postfix
                FMetadata = SBBufferUtils.cloneArray(buffer, position + SB_PROT_OBJECT_MD_PREFIX_LENGTH, metadataTrailerLength);
                if (FOnMetadataReceived.method.code != null)
					FOnMetadataReceived.invoke(this);
            }
            else
            {
				// Otherwise the postfix holds the trailer
				FTrailer = SBBufferUtils.cloneArray(buffer, position + SB_PROT_OBJECT_MD_PREFIX_LENGTH, metadataTrailerLength);
                if (FOnTrailerReceived.method.code != null)
					FOnTrailerReceived.invoke(this);
            }
        }
    }

	/*
	  This is invoked from Write() only for a SyncMode object.
	  Processes as much of the chunk as the current stage takes
	  and switches the active stage when it's appropriate.
	*/
	protected final int processChunk(byte[] buffer, int position, int count, int[] consumed)
    {
        // Returns how many input bytes the current stage took, which write uses to move on;
        // consumed reports the bytes sent to output. One call handles at most one stage, so a
        // chunk spanning several stages needs several calls.
        int result = 0;
		int pos = 0;
		long toRead;
		consumed[0] = 0;
		switch (FSyncState)
        {
            case 1:  // header
				{
					// Takes only the bytes still missing from the header; if 10 are missing and 4
					// arrive, 4 are spooled and the stage waits for more.
					toRead = SB_PROT_OBJECT_HEADER_LENGTH - (FSyncSpool != null ? FSyncSpool.length :  0);
					toRead = SBUtils.min(toRead, count);

					pos = FSyncSpool != null ? FSyncSpool.length : 0;
					// The spool grows by exactly the bytes taken, so its length shows how much of
					// the region has arrived.
					FSyncSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSyncSpool, new byte[(int)(toRead + pos)], false, true);
					SBBufferUtils.sbMove(buffer, position, FSyncSpool, pos, (int)toRead);
					position += toRead;
					count -= toRead;
					result = (int)toRead;

					// Runs only once the whole header is spooled, because processHeader needs the
					// full fixed length.
					if ((FSyncSpool != null ? FSyncSpool.length :  0) == SB_PROT_OBJECT_HEADER_LENGTH)
					{
						// Process header
						processHeader(FSyncSpool, 0, SB_PROT_OBJECT_HEADER_LENGTH);
						// An empty FHeader means processHeader found no signature.
						if ((FHeader != null ? FHeader.length :  0) != 0)
                            FSyncState = 2;
						else
                        {
							// There is no header at all, switch to body
							requestOutputStream();
							// The spooled bytes were ordinary data, so they are written first,
							// followed by the rest of this chunk, in input order.
							writeToOutput(FSyncSpool, 0, SB_PROT_OBJECT_HEADER_LENGTH);
							writeToOutput(buffer, position, count);

							consumed[0] = SB_PROT_OBJECT_HEADER_LENGTH + count;
							FSyncState = 7;
							// count has already been reduced by toRead, so the sum is the whole
							// chunk; for a chunk of 100 with 40 taken for the spool, it returns
							// 100.
							result = (int)(count + toRead);
						}
						// Clearing the spool lets the prefix stage reuse it from empty.
						FSyncSpool = new byte[]{};
					}
					break;
				}
            case 2:  // prefix
				{
					// With a prefix size of 0, nothing is taken and the empty spool already
					// matches, so the stage moves to the body on this call while returning 0;
					// write loops again.
					toRead = FPrefixSize - (FSyncSpool != null ? FSyncSpool.length :  0);
					toRead = SBUtils.min(toRead, count);

					pos = FSyncSpool != null ? FSyncSpool.length : 0;
					FSyncSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSyncSpool, new byte[(int)(toRead + pos)], false, true);
					SBBufferUtils.sbMove(buffer, position, FSyncSpool, pos, (int)toRead);
					position += toRead;
					count -= toRead;
					result = (int)toRead;

					if ((FSyncSpool != null ? FSyncSpool.length :  0) == FPrefixSize)
					{
						// Process prefix
						if ((FSyncSpool != null ? FSyncSpool.length :  0) > 0)
							processPrefix(FSyncSpool, 0, FPrefixSize);
						// The raw prefix is kept even when it is empty or its ordinal has no value
						// in it.
						FPrefix = SBBufferUtils.cloneArray(FSyncSpool);
						FSyncSpool = new byte[]{};
						FSyncState = 3;
						// The stream is requested before OnObjectBodyBegin fires and before any
						// body byte is written.
						requestOutputStream();
						if (FOnObjectBodyBegin.method.code != null)
							FOnObjectBodyBegin.invoke(this);
					}
					break;
				}
			case 3:  // body
				{
					// Only the rest of the body is taken: with FObjectSize 80, FWritten 70 and a
					// 50-byte chunk, 10 bytes are written and the other 40 go to the next stage.
					toRead = FObjectSize - FWritten;
					count = (int)SBUtils.min(toRead, count);
					consumed[0] = count;
					writeToOutput(buffer, position, count);
					result = count;

					// The body-end check uses the clamped count, so the stage switches exactly
					// when the last body byte is written.
					if (consumed[0] >= toRead)
					{
						// Body processed
						if (FOnObjectBodyEnd.method.code != null)
                            FOnObjectBodyEnd.invoke(this);

						FSyncState = 4;
					}
					break;
				}
            case 4:  // gap before the postfix
				{
					// Skip the rest of the object area up to the postfix
					long remaining = SB_PROT_OBJECT_HEADER_LENGTH + FPrefixSize + FMaxObjectSize - FProcessed;
                    toRead = SBUtils.min(remaining, count);
					result = (int)toRead;
                    // The stage ends only when this chunk reaches the postfix start; otherwise the
                    // next call takes the rest.
                    if (result == remaining)
                        FSyncState = 5;
					break;
				}
            case 5:  // postfix
				{
					// Gathers the postfix the same way as the prefix; a zero postfix size moves to
					// the end stage without taking bytes.
					toRead = FPostfixSize - (FSyncSpool != null ? FSyncSpool.length :  0);
					toRead = SBUtils.min(toRead, count);

					pos = FSyncSpool != null ? FSyncSpool.length : 0;
					FSyncSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSyncSpool, new byte[(int)(toRead + pos)], false, true);
					SBBufferUtils.sbMove(buffer, position, FSyncSpool, pos, (int)toRead);
					position += toRead;
					count -= toRead;
					result = (int)toRead;

					if ((FSyncSpool != null ? FSyncSpool.length :  0) == FPostfixSize)
					{
						if ((FSyncSpool != null ? FSyncSpool.length :  0) > 0)
							processPostfix(FSyncSpool, 0, FSyncSpool != null ? FSyncSpool.length :  0);
						FPostfix = SBBufferUtils.cloneArray(FSyncSpool);
						FSyncSpool = new byte[]{};
						FSyncState = 6;
					}
					break;
				}
			// After the postfix, any further input is accepted and dropped.
			case 6: // End of object.
				result = count;
				break;
			// Unprotected data: everything goes to output without further parsing.
			case 7: // Binary mode
				{
					writeToOutput(buffer, position, count);
					result = count;
					consumed[0] = count;
				}
        }

        return result;
    }


	/**
	 * Push-mode entry point: hands the chunk to processChunk until all of it is taken, and returns
	 * the total, which equals count for a non-negative count.
	 */
	public final int write(byte[] buffer, int position, int count)
    {
        int[] consumed = new int[1];

		if (!FSyncMode)
            throw new EElProtectedObjectReaderError("Bad mode of operation");

		int total = 0;
		while (count > 0)
        {
            consumed[0] = 0;
			int n = this.processChunk(buffer, position, count, consumed);
			position += n;
            count = count - n;
            // FProcessed is updated after each processChunk call, which the gap stage relies on.
            FProcessed = FProcessed + n;
            total += n;
		}
		return total;
    }

	/**
	 * Stores the sizes parsed from a header. A zero prefix or postfix is kept as 0, and the max
	 * metadata and trailer sizes are left as they were for ordinals that do not use them.
	 */
	protected final void adjustProps(TSBProtectedObjectMetadataLocation metadataLocation, byte[] metadata, int prefixLength, long maxObjectSize, long objectSize, int postfixLength, String externalObjectName)
    {
		/*
			Adjusts object look-ups to contain given values
		*/
		FMetadataLocation = metadataLocation;
		FPrefixSize = prefixLength;
		FPostfixSize = postfixLength;
		FMetadata = SBBufferUtils.cloneArray(metadata);

		// For ordinals 3 and 4 the prefix size bounds the metadata and the postfix size bounds the
		// trailer.
		if (FMetadataLocation.fpcOrdinal() == 4 || FMetadataLocation.fpcOrdinal() == 3)
        {
			FMaxMetadataSize = prefixLength;
			FMaxTrailerSize = postfixLength;
        }
        else if (FMetadataLocation.fpcOrdinal() == 5)
			FMaxMetadataSize = postfixLength;

		FMaxObjectSize = maxObjectSize;
		FObjectSize = objectSize;
		FExternalMetadataObjectName = externalObjectName;
    }


	/**
	 * Pull-mode entry point: reads and parses the header, then the metadata or external name,
	 * calling the matching handlers, and caches any body bytes it picked up. It throws on
	 * malformed regions or metadata above the threshold.
	 */
	public final void readObjectInfo(TSBProtectedObjectReadStrategy strategy)
    {
		TSBProtectedObjectReadStrategy ReadStrategy_;
		byte[] buffer = new byte[0];
		byte[] metadata = new byte[0];
		byte[][] buffer_ptr;
		byte[] tempBuf;
		int toRead;
		int mdLen;
		int read;

		/*
			Reads the object header and metadata through the OnReadBlock event, starting at offset 0.
			Note that the requested strategy may be overridden if the info block size is too small.
		*/
        if (FSyncMode)
            throw new EElProtectedObjectReaderError("Bad mode of operation");

		// Clears the results of an earlier call so one reader can inspect another object.
		this.reset();
		ReadStrategy_ = strategy;
		// The block-reads path needs the header and the length field in its first read, so a
		// smaller block size forces the traffic strategy.
		if (SB_PROT_OBJECT_HEADER_LENGTH + SB_PROT_OBJECT_MD_PREFIX_LENGTH > FObjectInfoBlockSize)
            ReadStrategy_ = TSBProtectedObjectReadStrategy.orsMinimizeTraffic;

		switch (ReadStrategy_.fpcOrdinal())
        {
            // Reads one block from offset 0 and takes as much as possible from it, issuing more
            // reads only for data past its end.
            case 0: // orsMinimizeBlockReads
				{
					buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[FObjectInfoBlockSize], false, true);
					buffer_ptr = new byte[1][];
					system.fpc_initialize_array_dynarr(buffer_ptr, 0);
					buffer_ptr[0] = buffer;
					// An exact read, so fewer bytes than the block size means the object is
					// shorter than the block.
					toRead = this.readBlock(0, buffer_ptr, 0, (buffer == null) ? 0 : buffer.length, true);
					buffer = buffer_ptr[0];
					// Data shorter than a header cannot carry the signature, so it is treated as
					// unprotected and cached whole.
					if (SB_PROT_OBJECT_HEADER_LENGTH > toRead)
					{
						// Too short for a header, treat as unprotected data
						this.adjustProps(TSBProtectedObjectMetadataLocation.omlUnprotectedObject, SBUtils.emptyArray(), -1, -1, -1, -1, "");
						FCachedObjectPart = SBBufferUtils.cloneArray(buffer, 0, toRead);
						FMetadataProcessed = true;
						FHeaderProcessed = true;
						if (FOnHeaderProcessed.method.code != null)
							FOnHeaderProcessed.invoke(this);
						break;
					}

					// processHeader sets the location and sizes that the branches below depend on.
					processHeader(buffer, 0, SB_PROT_OBJECT_HEADER_LENGTH);
					if (FMetadataLocation.fpcOrdinal() == 4 || FMetadataLocation.fpcOrdinal() == 3)
	                {
						// There should be metadata present
						if (SB_PROT_OBJECT_HEADER_LENGTH + SB_PROT_OBJECT_MD_PREFIX_LENGTH > toRead)
	                        throw new EElProtectedObjectReaderError("Bad object metadata");

						// The length field sits right after the header, decoded big-endian as in
						// processPrefix.
						mdLen = (buffer[SB_PROT_OBJECT_HEADER_LENGTH + 1] & 0xFF) << 16 | (buffer[SB_PROT_OBJECT_HEADER_LENGTH] & 0xFF) << 24 | (buffer[SB_PROT_OBJECT_HEADER_LENGTH + 2] & 0xFF) << 8 | buffer[SB_PROT_OBJECT_HEADER_LENGTH + 3] & 0xFF;

	                    if (mdLen < 0)
	                        throw new EElProtectedObjectReaderError("Bad object metadata");

	                    // The declared value extends past the first block, so only the shortfall
	                    // is fetched.
	                    if (mdLen > toRead - SB_PROT_OBJECT_HEADER_LENGTH - SB_PROT_OBJECT_MD_PREFIX_LENGTH)
	                    {
							// Need to read the rest of the metadata
							int missing = mdLen - (toRead - SB_PROT_OBJECT_HEADER_LENGTH - SB_PROT_OBJECT_MD_PREFIX_LENGTH);
							if (FMetadataLengthThreshold < missing)
	                            throw new EElProtectedObjectReaderError("Metadata too long");

							buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[toRead + missing], false, true);
							buffer_ptr = new byte[1][];
							system.fpc_initialize_array_dynarr(buffer_ptr, 0);
							buffer_ptr[0] = buffer;
							// Reads at the offset where the first block ended, appending to the
							// same buffer.
							read = this.readBlock(toRead, buffer_ptr, toRead, missing, true);
							buffer = buffer_ptr[0];
							if (missing > read)
	                            throw new EElProtectedObjectReaderError("Bad object metadata");
							toRead += read;
	                    }

						if (FMetadataLocation.fpcOrdinal() == 4)
	                    {
							FMetadata = SBBufferUtils.cloneArray(buffer, SB_PROT_OBJECT_HEADER_LENGTH + SB_PROT_OBJECT_MD_PREFIX_LENGTH, mdLen);
	                        if (FOnMetadataReceived.method.code != null)
								FOnMetadataReceived.invoke(this);
	                    }
	                    else if (FMetadataLocation.fpcOrdinal() == 3)
	                    {
							tempBuf = SBBufferUtils.cloneArray(buffer, SB_PROT_OBJECT_HEADER_LENGTH + SB_PROT_OBJECT_MD_PREFIX_LENGTH, mdLen);
							// UTF-8 encoded string is expected
							tempBuf = SBASN1Tree.unformatAttributeValue(tempBuf, new int[1]);
							FExternalMetadataObjectName = SBStrUtils.utf8ToStr(tempBuf);
	                        if (FOnMetadataObjectNameReceived.method.code != null)
								FOnMetadataObjectNameReceived.invoke(this);
	                    }

						// Keep the object data that was read past the prefix
						int cachedLen = toRead - SB_PROT_OBJECT_HEADER_LENGTH - FMaxMetadataSize;
						if (cachedLen <= 0)
							FCachedObjectPart = new byte[0];
						else
							FCachedObjectPart = SBBufferUtils.cloneArray(buffer, SB_PROT_OBJECT_HEADER_LENGTH + FMaxMetadataSize, cachedLen);
	                }
	                else if (FMetadataLocation.fpcOrdinal() == 5)
	                {
						// Metadata is stored after the object body
						long objectStart = SB_PROT_OBJECT_HEADER_LENGTH;
						long trailerStart = FMaxObjectSize + SB_PROT_OBJECT_HEADER_LENGTH;
						long total = toRead;
						if (total > objectStart)
						{
							// The cached body is limited to FObjectSize, so bytes beyond the real
							// body are not cached as body data.
							FCachedObjectPart = (byte[]) system.fpc_setlength_dynarr_generic(FCachedObjectPart, new byte[(int) SBUtils.min(total - objectStart, FObjectSize)], false, true);
							SBBufferUtils.sbMove(buffer, (int) objectStart, FCachedObjectPart, 0, (FCachedObjectPart == null) ? 0 : FCachedObjectPart.length);
						}

						// Whatever part of the postfix the first block covered is copied out; it
						// may be empty or partial.
						if (total <= trailerStart)
							metadata = new byte[0];
						else
						{
							metadata = (byte[]) system.fpc_setlength_dynarr_generic(metadata, new byte[(int) (total - trailerStart)], false, true);
							SBBufferUtils.sbMove(buffer, (int) trailerStart, metadata, 0, (metadata == null) ? 0 : metadata.length);
						}

						int length = (metadata == null) ? 0 : metadata.length;
						// Too little of the postfix to decode its length, so a block of
						// FObjectInfoBlockSize is fetched right after the part already held.
						if (SB_PROT_OBJECT_MD_PREFIX_LENGTH > length)
						{
							int blockSize = FObjectInfoBlockSize;
							metadata = (byte[]) system.fpc_setlength_dynarr_generic(metadata, new byte[blockSize], false, true);
							buffer_ptr = new byte[1][];
							system.fpc_initialize_array_dynarr(buffer_ptr, 0);
							buffer_ptr[0] = metadata;
							read = this.readBlock(length + trailerStart, buffer_ptr, length, blockSize - length, true);
							metadata = buffer_ptr[0];
							length += read;
							if (SB_PROT_OBJECT_MD_PREFIX_LENGTH > length)
								throw new EElProtectedObjectReaderError("Bad object metadata");
						}

						// The threshold check here applies to the whole declared length.
						mdLen = (metadata[1] & 0xFF) << 16 | (metadata[0] & 0xFF) << 24 | (metadata[2] & 0xFF) << 8 | metadata[3] & 0xFF;
						if (mdLen < 0)
							throw new EElProtectedObjectReaderError("Bad object metadata");
						if (FMetadataLengthThreshold < mdLen)
							throw new EElProtectedObjectReaderError("Metadata too long");

						// If the value runs past what is held, exactly the missing bytes are read
						// and any shortfall is an error.
						if (length - SB_PROT_OBJECT_MD_PREFIX_LENGTH < mdLen)
						{
							metadata = (byte[]) system.fpc_setlength_dynarr_generic(metadata, new byte[SB_PROT_OBJECT_MD_PREFIX_LENGTH + mdLen], false, true);
							buffer_ptr = new byte[1][];
							system.fpc_initialize_array_dynarr(buffer_ptr, 0);
							buffer_ptr[0] = metadata;
							read = this.readBlock(length + trailerStart, buffer_ptr, length, mdLen - (length - SB_PROT_OBJECT_MD_PREFIX_LENGTH), true);
							metadata = buffer_ptr[0];
							if (mdLen - (length - SB_PROT_OBJECT_MD_PREFIX_LENGTH) != read)
								throw new EElProtectedObjectReaderError("Bad object metadata");
							length += read;
						}

						// The value is taken from just after the length field, dropping any bytes
						// read past its end.
						FMetadata = SBBufferUtils.cloneArray(metadata, SB_PROT_OBJECT_MD_PREFIX_LENGTH, mdLen);
						if (FOnMetadataReceived.method.code != null)
							FOnMetadataReceived.invoke(this);
	                }
	                else
	                {
						// No metadata region, so everything after the header in the first block is
						// body data.
						FMetadata = SBUtils.emptyArray();
						FCachedObjectPart = (byte[]) system.fpc_setlength_dynarr_generic(FCachedObjectPart, new byte[toRead - SB_PROT_OBJECT_HEADER_LENGTH], false, true);
						SBBufferUtils.sbMove(buffer, SB_PROT_OBJECT_HEADER_LENGTH, FCachedObjectPart, 0, (FCachedObjectPart == null) ? 0 : FCachedObjectPart.length);
	                }

					FMetadataProcessed = true;
					break;
				}
            case 1: // orsMinimizeTraffic
				{
					// Reads only the header and the length field, then fetches each further region
					// with an exact-sized read.
					buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[SB_PROT_OBJECT_HEADER_LENGTH + SB_PROT_OBJECT_MD_PREFIX_LENGTH], false, true);
					buffer_ptr = new byte[1][];
					system.fpc_initialize_array_dynarr(buffer_ptr, 0);
					buffer_ptr[0] = buffer;
					toRead = this.readBlock(0, buffer_ptr, 0, (buffer == null) ? 0 : buffer.length, true);
					buffer = buffer_ptr[0];
					if (SB_PROT_OBJECT_HEADER_LENGTH > toRead)
					{
						// Too short for a header, treat as unprotected data
						this.adjustProps(TSBProtectedObjectMetadataLocation.omlUnprotectedObject, SBUtils.emptyArray(), -1, -1, -1, -1, "");
						FCachedObjectPart = SBBufferUtils.cloneArray(buffer, 0, toRead);
						FMetadataProcessed = true;
						FHeaderProcessed = true;
						if (FOnHeaderProcessed.method.code != null)
							FOnHeaderProcessed.invoke(this);
						break;
					}

					processHeader(buffer, 0, SB_PROT_OBJECT_HEADER_LENGTH);
					if (FMetadataLocation.fpcOrdinal() == 4 || FMetadataLocation.fpcOrdinal() == 3)
	                {
						// There should be metadata present
						if (SB_PROT_OBJECT_HEADER_LENGTH + SB_PROT_OBJECT_MD_PREFIX_LENGTH > toRead)
	                        throw new EElProtectedObjectReaderError("Bad object metadata");

						mdLen = (buffer[SB_PROT_OBJECT_HEADER_LENGTH + 1] & 0xFF) << 16 | (buffer[SB_PROT_OBJECT_HEADER_LENGTH] & 0xFF) << 24 | (buffer[SB_PROT_OBJECT_HEADER_LENGTH + 2] & 0xFF) << 8 | buffer[SB_PROT_OBJECT_HEADER_LENGTH + 3] & 0xFF;
						if (mdLen < 0)
                            throw new EElProtectedObjectReaderError("Bad object metadata");
						if (FMetadataLengthThreshold < mdLen)
                            throw new EElProtectedObjectReaderError("Metadata too long");

						// A second exact read fetches exactly mdLen bytes from just after the
						// length field.
						metadata = (byte[]) system.fpc_setlength_dynarr_generic(metadata, new byte[mdLen], false, true);
						buffer_ptr = new byte[1][];
						system.fpc_initialize_array_dynarr(buffer_ptr, 0);
						buffer_ptr[0] = metadata;
						read = this.readBlock(SB_PROT_OBJECT_HEADER_LENGTH + SB_PROT_OBJECT_MD_PREFIX_LENGTH, buffer_ptr, 0, mdLen, true);
						metadata = buffer_ptr[0];
						if (mdLen != read)
                            throw new EElProtectedObjectReaderError("Bad object metadata");

						if (FMetadataLocation.fpcOrdinal() == 4)
	                    {
							FMetadata = SBBufferUtils.cloneArray(metadata, 0, mdLen);
	                        if (FOnMetadataReceived.method.code != null)
								FOnMetadataReceived.invoke(this);
	                    }
	                    else
	                    {
							tempBuf = SBBufferUtils.cloneArray(metadata, 0, mdLen);
							// UTF-8 encoded string is expected
							tempBuf = SBASN1Tree.unformatAttributeValue(tempBuf, new int[1]);
							FExternalMetadataObjectName = SBStrUtils.utf8ToStr(tempBuf);
	                        if (FOnMetadataObjectNameReceived.method.code != null)
								FOnMetadataObjectNameReceived.invoke(this);
	                    }
	                }
	                else if (FMetadataLocation.fpcOrdinal() == 5)
	                {
						// Metadata is stored after the object body
						FCachedObjectPart = SBBufferUtils.cloneArray(buffer, SB_PROT_OBJECT_HEADER_LENGTH, toRead - SB_PROT_OBJECT_HEADER_LENGTH);
						long trailerStart = SB_PROT_OBJECT_HEADER_LENGTH + FMaxObjectSize;

						metadata = (byte[]) system.fpc_setlength_dynarr_generic(metadata, new byte[SB_PROT_OBJECT_MD_PREFIX_LENGTH], false, true);
						buffer_ptr = new byte[1][];
						system.fpc_initialize_array_dynarr(buffer_ptr, 0);
						buffer_ptr[0] = metadata;
						// Two exact reads at the postfix start: first the length field, then the
						// value itself.
						read = this.readBlock(trailerStart, buffer_ptr, 0, SB_PROT_OBJECT_MD_PREFIX_LENGTH, true);
						metadata = buffer_ptr[0];
						if (SB_PROT_OBJECT_MD_PREFIX_LENGTH != read)
                            throw new EElProtectedObjectReaderError("Bad object metadata");

						mdLen = (metadata[1] & 0xFF) << 16 | (metadata[0] & 0xFF) << 24 | (metadata[2] & 0xFF) << 8 | metadata[3] & 0xFF;
						if (mdLen < 0)
                            throw new EElProtectedObjectReaderError("Bad object metadata");
						if (FMetadataLengthThreshold < mdLen)
                            throw new EElProtectedObjectReaderError("Metadata too long");

						metadata = (byte[]) system.fpc_setlength_dynarr_generic(metadata, new byte[mdLen], false, true);
						buffer_ptr = new byte[1][];
						system.fpc_initialize_array_dynarr(buffer_ptr, 0);
						buffer_ptr[0] = metadata;
						read = this.readBlock(trailerStart + SB_PROT_OBJECT_MD_PREFIX_LENGTH, buffer_ptr, 0, mdLen, true);
						metadata = buffer_ptr[0];
						if (mdLen != read)
                            throw new EElProtectedObjectReaderError("Bad object metadata");

						FMetadata = SBBufferUtils.cloneArray(metadata);
						if (FOnMetadataReceived.method.code != null)
							FOnMetadataReceived.invoke(this);
	                }
	                else
	                {
						FMetadata = SBUtils.emptyArray();
						FCachedObjectPart = (byte[]) system.fpc_setlength_dynarr_generic(FCachedObjectPart, new byte[toRead - SB_PROT_OBJECT_HEADER_LENGTH], false, true);
						SBBufferUtils.sbMove(buffer, SB_PROT_OBJECT_HEADER_LENGTH, FCachedObjectPart, 0, (FCachedObjectPart == null) ? 0 : FCachedObjectPart.length);
	                }
					break;
				}
			default:
				throw new EElProtectedObjectReaderError("Unsupported read strategy");
        }
    }


	/**
	 * Validates and decodes one header. A missing signature marks the data unprotected; an unknown
	 * version, an unknown location code or inconsistent sizes throw.
	 */
	protected final void processHeader(byte[] buffer, int position, int length)
    {
		TSBProtectedObjectMetadataLocation metadataLocation = TSBProtectedObjectMetadataLocation.omlUnprotectedObject;
		long maxObjectSize;
		long objectSize;
		long prefixLength;
		long postfixLength;
		int version;
		int location;

		// Only a buffer of exactly the header length is accepted, so callers must gather the full
		// header first.
		if (SB_PROT_OBJECT_HEADER_LENGTH != length)
            throw new EElProtectedObjectReaderError("Bad object header");

		// The first four bytes must match a fixed signature; any mismatch means the data is not a
		// protected object.
		if (((buffer[position] & 0xFF) == 253) && ((buffer[position + 1] & 0xFF) == 32) && ((buffer[position + 2] & 0xFF) == 110) && ((buffer[position + 3] & 0xFF) == 98))
        {
			// Only version 1 is understood; other versions throw rather than being read as
			// unprotected data.
			version = buffer[position + 4] & 0xFF;
			if (version == 1)
            {
				// Known version

                location = buffer[position + 5] & 0xFF;

                // Location codes above 4 are rejected.
                if (location == 0)
					metadataLocation = TSBProtectedObjectMetadataLocation.omlNoMetadata;
                else if (location == 1)
					metadataLocation = TSBProtectedObjectMetadataLocation.omlExternal;
                else if (location == 2)
					metadataLocation = TSBProtectedObjectMetadataLocation.omlExternalObject;
                else if (location == 3)
					metadataLocation = TSBProtectedObjectMetadataLocation.omlBeginning;
                else if (location == 4)
					metadataLocation = TSBProtectedObjectMetadataLocation.omlEnd;
                else
                    throw new EElProtectedObjectReaderError("Unsupported metadata location");

                // Big-endian 64-bit fields
                prefixLength = (buffer[position + 6] & 0xFFL) << 56 | (buffer[position + 7] & 0xFFL) << 48 | (buffer[position + 8] & 0xFFL) << 40 | (buffer[position + 9] & 0xFFL) << 32 | (buffer[position + 10] & 0xFFL) << 24 | (buffer[position + 11] & 0xFFL) << 16 | (buffer[position + 12] & 0xFFL) << 8 | buffer[position + 13] & 0xFFL;
                // Fields follow the location byte in this order: prefix length at 6, max object
                // size at 14, postfix length at 22 and object size at 30, each 8 bytes big-endian.
                maxObjectSize = (buffer[position + 14] & 0xFFL) << 56 | (buffer[position + 15] & 0xFFL) << 48 | (buffer[position + 16] & 0xFFL) << 40 | (buffer[position + 17] & 0xFFL) << 32 | (buffer[position + 18] & 0xFFL) << 24 | (buffer[position + 19] & 0xFFL) << 16 | (buffer[position + 20] & 0xFFL) << 8 | buffer[position + 21] & 0xFFL;
                postfixLength = (buffer[position + 22] & 0xFFL) << 56 | (buffer[position + 23] & 0xFFL) << 48 | (buffer[position + 24] & 0xFFL) << 40 | (buffer[position + 25] & 0xFFL) << 32 | (buffer[position + 26] & 0xFFL) << 24 | (buffer[position + 27] & 0xFFL) << 16 | (buffer[position + 28] & 0xFFL) << 8 | buffer[position + 29] & 0xFFL;
                objectSize = (buffer[position + 30] & 0xFFL) << 56 | (buffer[position + 31] & 0xFFL) << 48 | (buffer[position + 32] & 0xFFL) << 40 | (buffer[position + 33] & 0xFFL) << 32 | (buffer[position + 34] & 0xFFL) << 24 | (buffer[position + 35] & 0xFFL) << 16 | (buffer[position + 36] & 0xFFL) << 8 | buffer[position + 37] & 0xFFL;

                // A non-zero region must be able to hold its length field, and the body cannot be
                // larger than its area.
                if ((prefixLength != 0 && prefixLength < SB_PROT_OBJECT_MD_PREFIX_LENGTH) || (postfixLength != 0 && postfixLength < SB_PROT_OBJECT_MD_PREFIX_LENGTH) || maxObjectSize < objectSize)
                    throw new EElProtectedObjectReaderError("Bad object header");

                // The && terms bind first: ordinals 3 and 4 need a prefix, and ordinal 5 needs a
                // postfix and no prefix.
                if (((metadataLocation.fpcOrdinal() == 3) || (metadataLocation.fpcOrdinal() == 4)) && (prefixLength == 0) || (metadataLocation.fpcOrdinal() == 5) && (postfixLength == 0) || (metadataLocation.fpcOrdinal() == 5) && (prefixLength > 0))
                    throw new EElProtectedObjectReaderError("Bad object header");

				// The 64-bit region lengths are narrowed to int for adjustProps.
				FHeader = SBBufferUtils.cloneArrayPtr(buffer, position, length);
				this.adjustProps(metadataLocation, SBUtils.emptyArray(), (int)(prefixLength), maxObjectSize, objectSize, (int)(postfixLength), "");
            }
            else
                throw new EElProtectedObjectReaderError("Unsupported protected object version");
        }
        else
        {
			// Unprotected data has nothing to parse, so metadata counts as processed at once.
			this.adjustProps(TSBProtectedObjectMetadataLocation.omlUnprotectedObject, SBUtils.emptyArray(), -1, -1, -1, -1, "");
			FHeader = SBUtils.emptyArray();
			FMetadataProcessed = true;
        }

        FHeaderProcessed = true;
        if (FOnHeaderProcessed.method.code != null)
			FOnHeaderProcessed.invoke(this);
    }

	/**
	 * Does nothing when a destination is already set or no handler is assigned; a handler may
	 * leave the stream null.
	 */
	protected final void requestOutputStream()
    {
        if (FDestStream != null)
            return;

		if (FOnOutputStreamNeeded.method.code != null)
        {
			// A one-element array lets the handler return a stream in place of the current null.
			TElStream[] res = new TElStream[] {FDestStream};
			this.FOnOutputStreamNeeded.invoke(this, res);
			FDestStream = res[0];
        }
    }


	/*
	  Flushes cached object data.
	*/
	public final void flushCachedData()
    {
		// Only acts when the input ended inside the header stage, writing those spooled bytes out
		// as body data; it is a no-op in every other stage.
		if (FSyncState == 1 && (FSyncSpool != null ? FSyncSpool.length :  0) > 0)
        {
			if (FDestStream == null)
                this.requestOutputStream();

			this.writeToOutput(FSyncSpool, 0, FSyncSpool != null ? FSyncSpool.length :  0);
			FSyncSpool = new byte[]{};
        }
    }


    public static void fpc_init_typed_consts_helper() {

    }

    public TElStream getDestStream() {
        return FDestStream;
    }

    public String getExternalMetadataObjectName() {
        return FExternalMetadataObjectName;
    }

    public int getMaxMetadataSize() {
        return FMaxMetadataSize;
    }

    public long getMaxObjectSize() {
        return FMaxObjectSize;
    }

    public int getMaxTrailerSize() {
        return FMaxTrailerSize;
    }

    /**
     * Returns the internal array, not a copy, so changes by the caller show up in the reader.
     */
    public byte[] getMetadata() {
        return FMetadata;
    }

    public int getMetadataLengthThreshold() {
        return FMetadataLengthThreshold;
    }

    public TSBProtectedObjectMetadataLocation getMetadataLocation() {
return FMetadataLocation;
    }

    public int getObjectInfoBlockSize() {
        return FObjectInfoBlockSize;
    }

    public long getObjectSize() {
        return FObjectSize;
    }

    /**
     * Each event getter returns a copy of the event, so changing the returned object does not
     * change the handler stored in the reader.
     */
    public TNotifyEvent getOnHeaderProcessed() {
TNotifyEvent result = new TNotifyEvent();
FOnHeaderProcessed.fpcDeepCopy(result);
return result;
    }

    public TNotifyEvent getOnMetadataObjectNameReceived() {
TNotifyEvent result = new TNotifyEvent();
FOnMetadataObjectNameReceived.fpcDeepCopy(result);
return result;
    }

    public TNotifyEvent getOnMetadataReceived() {
TNotifyEvent result = new TNotifyEvent();
FOnMetadataReceived.fpcDeepCopy(result);
return result;
    }

    public TNotifyEvent getOnObjectBodyBegin() {
TNotifyEvent result = new TNotifyEvent();
FOnObjectBodyBegin.fpcDeepCopy(result);
return result;
    }

    public TSBProtectedObjectBodyBlockEvent getOnObjectBodyBlock() {
TSBProtectedObjectBodyBlockEvent result = new TSBProtectedObjectBodyBlockEvent();
FOnObjectBodyBlock.fpcDeepCopy(result);
return result;
    }

    public TNotifyEvent getOnObjectBodyEnd() {
TNotifyEvent result = new TNotifyEvent();
FOnObjectBodyEnd.fpcDeepCopy(result);
return result;
    }

    public TSBProtectedObjectOutputStreamNeededEvent getOnOutputStreamNeeded() {
TSBProtectedObjectOutputStreamNeededEvent result = new TSBProtectedObjectOutputStreamNeededEvent();
FOnOutputStreamNeeded.fpcDeepCopy(result);
return result;
    }

    public TSBProtectedObjectBlockReadEvent getOnReadBlock() {
TSBProtectedObjectBlockReadEvent result = new TSBProtectedObjectBlockReadEvent();
FOnReadBlock.fpcDeepCopy(result);
return result;
    }

    public TSBProtectedObjectStreamReadEvent getOnReadStream() {
TSBProtectedObjectStreamReadEvent result = new TSBProtectedObjectStreamReadEvent();
FOnReadStream.fpcDeepCopy(result);
return result;
    }

    public TNotifyEvent getOnTrailerReceived() {
TNotifyEvent result = new TNotifyEvent();
FOnTrailerReceived.fpcDeepCopy(result);
return result;
    }

    public TObject getTag() {
        return FTag;
    }

    public byte[] getTrailer() {
        return FTrailer;
    }

    /**
     * Takes effect on the next readObjectInfo call; it is not reset by reset.
     */
    public void setMetadataLengthThreshold(int Value) {
        FMetadataLengthThreshold = Value;
    }

    public void setObjectInfoBlockSize(int Value) {
        FObjectInfoBlockSize = Value;
    }

    /**
     * Each event setter copies into the existing field object rather than replacing it, so the
     * field never becomes null.
     */
    public void setOnHeaderProcessed(TNotifyEvent value) {
        value.fpcDeepCopy(FOnHeaderProcessed);
    }

    public void setOnMetadataObjectNameReceived(TNotifyEvent value) {
        value.fpcDeepCopy(FOnMetadataObjectNameReceived);
    }

    public void setOnMetadataReceived(TNotifyEvent value) {
        value.fpcDeepCopy(FOnMetadataReceived);
    }

    public void setOnObjectBodyBegin(TNotifyEvent value) {
        value.fpcDeepCopy(FOnObjectBodyBegin);
    }

    public void setOnObjectBodyBlock(TSBProtectedObjectBodyBlockEvent value) {
        value.fpcDeepCopy(FOnObjectBodyBlock);
    }

    public void setOnObjectBodyEnd(TNotifyEvent value) {
        value.fpcDeepCopy(FOnObjectBodyEnd);
    }

    public void setOnOutputStreamNeeded(TSBProtectedObjectOutputStreamNeededEvent value) {
        value.fpcDeepCopy(FOnOutputStreamNeeded);
    }

    public void setOnReadBlock(TSBProtectedObjectBlockReadEvent value) {
        value.fpcDeepCopy(FOnReadBlock);
    }

    public void setOnReadStream(TSBProtectedObjectStreamReadEvent value) {
        value.fpcDeepCopy(FOnReadStream);
    }

    public void setOnTrailerReceived(TNotifyEvent value) {
        value.fpcDeepCopy(FOnTrailerReceived);
    }

    /**
     * Stored only for the caller; nothing in the reader uses it.
     */
    public void setTag(TObject value) {
        FTag = value;
    }

}
