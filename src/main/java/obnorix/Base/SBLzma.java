/*
 * Wraps an LZMA decoder and encoder around a shared context that holds their state, header,
 * buffers and callbacks. Decompression runs initializeDecompression, then one or more decompress
 * calls with raw input, then finalizeDecompression. The first decompress call parses the header
 * and sets up the decoder, and each decoded chunk goes to the output callback. Compression runs
 * initializeCompression, which wires the input, output and progress callbacks into stream objects
 * and builds the header. Next comes compress, which writes the header and lets the encoder pull
 * and push data, then finalizeCompression. Nonzero result codes from either direction become
 * exceptions.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBLzma 
{
	static final int IN_BUF_SIZE = 65536;
	static final int OUT_BUF_SIZE = 262144;
	static final byte LZMA_HEADER_SIZE_OFFSET = 2;
	static final byte ZIP_HEADER_SIZE = 4;
	public static final byte LZMA_PROPS_BUFFER_SIZE = 12;
	static final String SCompressionFailed = "Compression failed, error returned [%d]";
	static final String SDecompressionFailed = "Decompression failed, error returned [%d]";

	/**
	 * Copies the first 12 input bytes into the context header and the 8 bytes from offset 4 into a
	 * scratch array. It then passes the first 5 of those bytes (12 - 7) to the decoder's
	 * allocation and returns that result, releasing the scratch array first.
	 */
	static final int decodeInit(TLzmaContext lzmaContext, byte[] initialData)  //Lzma header to decode
	{
		int result = 0;
		byte[] encodedData = new byte[]{};
		lzmaContext.header = (byte[]) system.fpc_setlength_dynarr_generic(lzmaContext.header, new byte[12], false, true);

		lzmaContext.state = new TElLzmaDec();
		SBLzmaDec.lzmaDec_Construct(lzmaContext.state);
		encodedData = (byte[]) system.fpc_setlength_dynarr_generic(encodedData, new byte[12], false, true);

		SBBufferUtils.sbMove(initialData, 0, lzmaContext.header, 0, 12);
		SBBufferUtils.sbMove(initialData, 4, encodedData, 0, 12 -4);

		result = SBLzmaDec.lzmaDec_Allocate(lzmaContext.state, encodedData, 12 -7, lzmaContext.alloc);

		{
			byte[][] _ref_encodedData = new byte[][] { encodedData };
			system.fpc_initialize_array_dynarr(_ref_encodedData, 0);
			_ref_encodedData[0] = encodedData;
			SBUtils.releaseArray(_ref_encodedData);
			encodedData = _ref_encodedData[0];
		}

		return result;
	}

	static final int decodeBlock(TLzmaContext lzmaContext, byte[] decodedData, int bufferSize, TSBLzmaOutputFunc outputFunc)
	{
		int processedBufferPos = 0;
		int readBufferPos = 0;

		int decodeResult = 0;

		TSBLong internalSrcSize = new TSBLong();
		TSBLong internalUnpackedSize = new TSBLong();
		TSBLzmaOutputFunc _lzmaOutputFunc = new TSBLzmaOutputFunc();
		outputFunc.fpcDeepCopy(_lzmaOutputFunc);
		outputFunc = _lzmaOutputFunc;
		TSBLzmaFinishMode finishMode = TSBLzmaFinishMode.LZMA_FINISH_ANY;
		TSBLzmaStatus status = TSBLzmaStatus.LZMA_STATUS_NOT_SPECIFIED;

		
		// Only the first call after setup, or after finalizeDecompression, treats the start of
		// decodedData as a header.
		if (!lzmaContext.decodeInitialized)
		{
			decodeResult = decodeInit(lzmaContext, decodedData);

			if (decodeResult == 0)
			{
				// An unpacked size of -1 means the size is unknown
				if (lzmaContext.unpackedSize == -1)
				{
					lzmaContext.thereIsSize = false;
				}
				else
				{
					lzmaContext.thereIsSize = true;
				}

				SBLzmaDec.lzmaDec_Init(lzmaContext.state);
				// Skips past the header: byte 2 holds the property length and 4 bytes precede the
				// properties. A value of 5 therefore starts decoding at offset 9.
				processedBufferPos += (((int)(lzmaContext).header[LZMA_HEADER_SIZE_OFFSET]) & (511-256)) + 4;

				// The output buffer is allocated once here and reused by every pass and every
				// later call.
				lzmaContext.OutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(lzmaContext.OutBuffer, new byte[OUT_BUF_SIZE], false, true);

				lzmaContext.decodeInitialized = true;
			}
		}

		// The loop runs until all input is consumed or a nonzero code appears; the breaks below
		// can end it earlier.
		while ((bufferSize != processedBufferPos) && 
			(decodeResult == 0))
		{
			// Decode block to any Position
			internalSrcSize.value = ((long)bufferSize & 4294967295L) - ((long)processedBufferPos & 4294967295L);
			internalUnpackedSize.value = ((long)OUT_BUF_SIZE & 4294967295L) - ((long)readBufferPos & 4294967295L);
			finishMode = TSBLzmaFinishMode.LZMA_FINISH_ANY;

			// With a known size, the output request is capped at what remains and the decoder is
			// told to finish there. For example, 1000 bytes left against 262144 free asks for 1000
			// with LZMA_FINISH_END.
			if (lzmaContext.thereIsSize && TSBLong.greater(internalUnpackedSize, (lzmaContext.unpackedSize)))
			{
				TSBLong.assign(((long)(int)(lzmaContext).unpackedSize) & 4294967295L).fpcDeepCopy(internalUnpackedSize);
				finishMode = TSBLzmaFinishMode.LZMA_FINISH_END;
			}

			// After this call the code treats internalSrcSize and internalUnpackedSize as the
			// bytes actually consumed and produced, and advances by them.
			decodeResult = SBLzmaDec.lzmaDec_DecodeToBuf(lzmaContext.state, lzmaContext.OutBuffer, readBufferPos, internalUnpackedSize, decodedData, processedBufferPos, internalSrcSize, finishMode, status);

			processedBufferPos += (int)internalSrcSize.value;
			// When the size is unknown, the -1 is decremented too, but thereIsSize was fixed at
			// setup so the value is not consulted again.
			lzmaContext.unpackedSize -= internalUnpackedSize.value;

			if (decodeResult == 0)
			{
				if ((internalSrcSize.value == 0L) && 
					(internalUnpackedSize.value == 0L))
				{
					// The pass consumed and produced nothing. With a known size this is always
					// code 1; with an unknown size it is code 1 unless the end mark was reached.
					if (lzmaContext.thereIsSize || status.fpcOrdinal() != 1)  //LZMA_STATUS_FINISHED_WITH_MARK
					{
						decodeResult = 1;
					}
					break;
				}

				// Output always starts at offset 0 because readBufferPos stays 0, so each pass
				// overwrites the buffer after handing it to the callback.
				outputFunc.invoke( lzmaContext.OutBuffer, 0, (int)internalUnpackedSize.value);

				// Stop once the expected unpacked size has been produced
				if (lzmaContext.thereIsSize && lzmaContext.unpackedSize == 0)
				{
					break;
				}
			}
		}

		return decodeResult;
	}

	/**
	 * Falls back to the shared default allocator when the context has none, and records the
	 * expected unpacked size for decodeBlock.
	 */
	public static final void initializeDecompression(TLzmaContext lzmaContext, long unpackedSize)
	{
		if (lzmaContext.alloc == null)
		{
			lzmaContext.alloc = SBLzmaCommon.g_Alloc;
		}
		lzmaContext.unpackedSize = unpackedSize;
	}

	/**
	 * Can be called repeatedly with successive input chunks, since the context keeps the decoder
	 * state between calls. Any nonzero code from decodeBlock becomes an exception carrying that
	 * code.
	 */
	public static final void decompress(TLzmaContext lzmaContext, byte[] decodedData, int bufferSize, TSBLzmaOutputFunc outputFunc)
		throws Exception
	{
		int decodeResult = 0;

		TSBLzmaOutputFunc _lzmaOutputFunc = new TSBLzmaOutputFunc();
		outputFunc.fpcDeepCopy(_lzmaOutputFunc);
		outputFunc = _lzmaOutputFunc;

		decodeResult = decodeBlock(lzmaContext, decodedData, bufferSize, outputFunc);
		if (decodeResult != 0)
		{
			throw new Exception(SBStrUtils.format(SDecompressionFailed, new Object[]{ Integer.valueOf(decodeResult).toString() }));
		}
	}

	/**
	 * Frees the decoder and the output buffer and clears the initialized flag, so the next
	 * decompress parses a header again. The unpacked size is left as is and is set again by
	 * initializeDecompression.
	 */
	public static final void finalizeDecompression(TLzmaContext lzmaContext)
	{
		SBLzmaDec.lzmaDec_Free(lzmaContext.state, lzmaContext.alloc);

		{
			byte[][] _ref_lzmaContext__OutBuffer = new byte[][] { lzmaContext.OutBuffer };
			system.fpc_initialize_array_dynarr(_ref_lzmaContext__OutBuffer, 0);
			_ref_lzmaContext__OutBuffer[0] = lzmaContext.OutBuffer;
			SBUtils.releaseArray(_ref_lzmaContext__OutBuffer);
			lzmaContext.OutBuffer = _ref_lzmaContext__OutBuffer[0];
		}

		lzmaContext.decodeInitialized = false;
	}

	//Function Converters


	static final int fileSeqInStream_Read(Object context, byte[] buf, int size, TSBLong processedSize)
	{
		int result = 0;
		int bytesRead = 0;
		TSBLzmaInputFunc tmpfileRead = ((TElFileSeqInStream)context).FileRead;
		bytesRead = tmpfileRead.invoke(buf, size, (int)processedSize.value);
		processedSize.value = 0;
		if (bytesRead < 0)
		{
			result = 8;
		}
		else
		{
			processedSize.value = bytesRead;
			result = 0;
		}
		return result;
	}

	/**
	 * Binds fileSeqInStream_Read to the stream's Read slot and stores a copy of the input callback
	 * in the stream, where the adapter finds it through its context argument. Reflection failures
	 * are rethrown unchecked.
	 */
	static final void fileSeqInStream_CreateVTable(TElFileSeqInStream stream, TSBLzmaInputFunc fileRead)
	{
		try
		{
			TSBLzmaInputFunc _fileRead = new TSBLzmaInputFunc();
			fileRead.fpcDeepCopy(_fileRead);
			fileRead = _fileRead;

			stream.Read = new TRead(SBLzma.class, "fileSeqInStream_Read", new Class[]{ Object.class, SBMemoryManager.Arr1JByteClass, int.class, TSBLong.class });
			fileRead.fpcDeepCopy(stream.FileRead);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Passes the whole buffer to the output callback and reports size as written whatever the
	 * callback does.
	 */
	static final int fileOutStream_Write(Object context, byte[] buf, int size)
	{
		TSBLzmaOutputFunc tmpfileWrite = ((TElFileOutStream)context).FileWrite;
		tmpfileWrite.invoke(buf, 0, size);
		return size;
	}

	/**
	 * Same binding as the input side, for the write adapter and the output callback.
	 */
	static final void fileOutStream_CreateVTable(TElFileOutStream stream, TSBLzmaOutputFunc fileWrite)
	{
		try
		{
			TSBLzmaOutputFunc _fileWrite = new TSBLzmaOutputFunc();
			fileWrite.fpcDeepCopy(_fileWrite);
			fileWrite = _fileWrite;

			stream.Write = new TWrite(SBLzma.class, "fileOutStream_Write", new Class[]{ Object.class, SBMemoryManager.Arr1JByteClass, int.class });
			fileWrite.fpcDeepCopy(stream.FileWrite);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Sends bytes read so far and the total unpacked size stored at initialization to the progress
	 * callback; outSize is not passed on. Returns 10 when the callback sets its stop flag,
	 * otherwise 0.
	 */
	static final int compressionProgress(Object context, long inSize, long outSize)
	{
		int result = 0;
		TSBBoolean needStop = new TSBBoolean();
		TElFileCompressProgress progress = (TElFileCompressProgress)context;

		TSBLzmaProgressFunc tmpprogress = progress.progress;

		tmpprogress.invoke(inSize, progress.unpackedSize, needStop);
		if (!TSBBoolean.assign(needStop))
		{
			result = 0;
		}
		else
		{
			result = 10;
		}
		return result;
	}

	/**
	 * Binds compressionProgress to the Progress slot and stores a copy of the progress callback
	 * for it to read.
	 */
	static final void fileProgress_CreateVTable(TElFileCompressProgress progress, TSBLzmaProgressFunc stop)
	{
		TSBLzmaProgressFunc _stop = new TSBLzmaProgressFunc();
		stop.fpcDeepCopy(_stop);
		stop = _stop;

		progress.Progress = new TProgress(SBLzma.class, "compressionProgress", new Class[]{ Object.class, long.class, long.class });
		stop.fpcDeepCopy(progress.progress);
	}

	/**
	 * Creates the encoder, returning 2 if that fails, and applies default properties with the
	 * context level. It then builds the header from 4 prefix bytes followed by the encoder's
	 * property bytes at offset 4.
	 */
	static final int encodeInit(TLzmaContext context)
	{
		TSBLong ioSize = new TSBLong();

		int result = 0;
		byte[] encodedData = new byte[]{};

		if ((context.enc = SBLzmaEnc.lzmaEnc_Create(context.alloc)) == null)
		{
			result = 2;
		}
		else
		{
			context.header = (byte[]) system.fpc_setlength_dynarr_generic(context.header, new byte[12], false, true);

			context.props = new TElLzmaEncProps();
			SBLzmaEnc.lzmaEncProps_Init(context.props);
			context.props.level = context.level;

			SBLzmaEnc.lzmaEnc_SetProps(context.enc, context.props);
			context.headerSize = 12;

			encodedData = (byte[]) system.fpc_setlength_dynarr_generic(encodedData, new byte[12], false, true);
			// Offers the 12-byte scratch capacity; the code reads the value back afterwards as the
			// property length.
			ioSize.value = (long)context.headerSize & 4294967295L;

			result = SBLzmaEnc.lzmaEnc_WriteProperties(context.enc, encodedData, ioSize);
			context.headerSize = (int)ioSize.value;

			SBBufferUtils.sbMove(encodedData, 0, context.header, 4, context.headerSize);

			{
				byte[][] _ref_encodedData = new byte[][] { encodedData };
				system.fpc_initialize_array_dynarr(_ref_encodedData, 0);
				_ref_encodedData[0] = encodedData;
				SBUtils.releaseArray(_ref_encodedData);
				encodedData = _ref_encodedData[0];
			}

			if (result == 0)
			{
				context.header[0] = (byte)(15);
				context.header[1] = (byte)(11 -1);
				
				// Bytes 2 and 3 store the property length low byte first. For example, 5 property
				// bytes give header[2] = 5, header[3] = 0 and headerSize 9, which decodeBlock
				// reads back to skip 9 bytes.
				int tmpvar15 = (context.headerSize & (511-256));
				context.header[2] = (byte)tmpvar15;
				int tmpvar19 = ((context.headerSize >>> 8) & (511-256));
				context.header[3] = (byte)tmpvar19;

				context.headerSize += 4;
			}
		}
		return result;
	}

	/**
	 * Must run before compress. Works on copies of the three callbacks and creates fresh stream
	 * and progress objects, replacing any already in the context. Stores the total size that
	 * progress reports use.
	 */
	public static final void initializeCompression(TLzmaContext lzmaContext, int level, long unpackedSize, TSBLzmaOutputFunc outputFunc, TSBLzmaInputFunc inputFunc, TSBLzmaProgressFunc progressFunc)
	{
		TSBLzmaOutputFunc _outputFunc = new TSBLzmaOutputFunc();
		outputFunc.fpcDeepCopy(_outputFunc);
		outputFunc = _outputFunc;
		TSBLzmaInputFunc _inputFunc = new TSBLzmaInputFunc();
		inputFunc.fpcDeepCopy(_inputFunc);
		inputFunc = _inputFunc;
		TSBLzmaProgressFunc _progressFunc = new TSBLzmaProgressFunc();
		progressFunc.fpcDeepCopy(_progressFunc);
		progressFunc = _progressFunc;

		if (lzmaContext.alloc == null)
		{
			lzmaContext.alloc = SBLzmaCommon.g_Alloc;
		}

		// Any level outside 1 to 9, including 0, becomes 5.
		if (level < 1 || level > 9)
		{
			level = 5;
		}
		lzmaContext.level = level;

		lzmaContext.inStream = new TElFileSeqInStream();
		lzmaContext.outStream = new TElFileOutStream();
		lzmaContext.progress = new TElFileCompressProgress();
		fileSeqInStream_CreateVTable(lzmaContext.inStream, inputFunc);
		fileOutStream_CreateVTable(lzmaContext.outStream, outputFunc);
		fileProgress_CreateVTable(lzmaContext.progress, progressFunc);

		lzmaContext.progress.unpackedSize = unpackedSize;
		encodeInit(lzmaContext);
	}

	/**
	 * Writes the header through the output adapter, giving code 9 on a short write. Otherwise it
	 * runs the encoder over the stream objects set up by initializeCompression. Nonzero codes
	 * become exceptions, and checked exceptions pass through unwrapped.
	 */
	public static final void compress(TLzmaContext lzmaContext)
	{
		try
		{
			int result = 0;

			//
			// Write header
			//
			if ((lzmaContext.outStream.Write.invoke(lzmaContext.outStream, lzmaContext.header, lzmaContext.headerSize)
				) != lzmaContext.headerSize)
			{
				result = 9;
			}
			else
			{
				//
				// Compress 
				// Lzma encoder will call Read to load data to compress and Write/Seek procedures to write compressed data
				//
				result = SBLzmaEnc.lzmaEnc_Encode(lzmaContext.enc, lzmaContext.outStream, lzmaContext.inStream, lzmaContext.progress, lzmaContext.alloc, lzmaContext.alloc);
			}

			//
			// Check result
			//
			if (result != 0)
			{
				throw new Exception(SBStrUtils.format(SCompressionFailed,new Object[]{ Integer.valueOf(result).toString() }));
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Destroys the encoder created by encodeInit after a pause, so compressing again needs
	 * initializeCompression first.
	 */
	public static final void finalizeCompression(TLzmaContext lzmaContext)
	{
		SBThreading.sleep(100);
		SBLzmaEnc.lzmaEnc_Destroy(lzmaContext.enc, lzmaContext.alloc, lzmaContext.alloc);
	}

	/**
	 * Throws its argument as is, checked exceptions included, because the cast to T is not checked
	 * at run time. The RuntimeException return type only lets callers write throw rethrow(e).
	 */
	private static <T extends Exception> RuntimeException rethrow(Throwable rethrow) throws T
	{
		throw (T)rethrow;
	}
}
