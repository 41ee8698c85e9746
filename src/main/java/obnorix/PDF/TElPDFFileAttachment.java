/*
 * Holds the contents and descriptive metadata of a file embedded in a PDF document, and writes the
 * file's bytes to a caller's stream on request. Content arrives either through init or initBytes,
 * which copy it into a private memory stream and record its size and a digest, or from a PDF
 * stream object in FStreamObj, which save decodes into that same memory stream on its first call.
 * Every metadata setter and both init methods set FModified, and nothing shown clears it. Destroy
 * frees the memory stream and buffers but only clears the PDF object references.
 */
package obnorix.PDF;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElPDFFileAttachment extends TObject 
{
	/**
	 * Decoded file contents; while null, save rebuilds it from FStreamObj, and once set it is
	 * reused by every later save.
	 */
	protected TElMemoryStream FDataStream = null;
	/**
	 * Set by every setter and by both init methods.
	 */
	protected boolean FModified = false;
	protected String FObjectName = "";
	protected String FFilename = "";
	protected String FUnicodeFilename = "";
	protected String FDescription = "";
	protected TElPDFDictionary FAttObj = null;
	protected TElPDFStream FStreamObj = null;
	protected TElPDFArray FNamesObj = null;
	/**
	 * Scratch buffer that grows as decompressed chunks arrive through handleZlibOutput; after save
	 * it holds the last decoded contents.
	 */
	protected byte[] FZlibOutputBuf = { };
	protected String FSubType = "";
	protected long FSize = (long) (0);
	protected java.util.Date FCreationDate = SBDateUtils.emptyDateTime();
	protected java.util.Date FModificationDate = SBDateUtils.emptyDateTime();
	/**
	 * Digest computed by init or initBytes; it becomes an empty array if hashing fails and the
	 * exception handler lets it pass.
	 */
	protected byte[] FMD5Checksum = { };
	protected short FAssociatedFileRelationship = 0;
	protected TElPDFDictionary FAssociatedFilePDFObject = null;
	/**
	 * Set only through setAssociatedFileRelationshipName, which also forces
	 * FAssociatedFileRelationship to 5.
	 */
	protected String FAssociatedFileRelationshipName;

	@Override
	public void Destroy() 
	{
		// The memory stream is freed here, but the PDF dictionary, stream and array fields below
		// are only set to null.
		if (FDataStream != null)
		{
			Object[] streamRef = {FDataStream};
			SBUtils.freeAndNil(streamRef);
			FDataStream = (TElMemoryStream) streamRef[0];
		}
		String[] objectNameRef = {FObjectName};
		SBUtils.releaseString(objectNameRef);
		FObjectName = objectNameRef[0];
		String[] filenameRef = {FFilename};
		SBUtils.releaseString(filenameRef);
		FFilename = filenameRef[0];
		String[] unicodeFilenameRef = {FUnicodeFilename};
		SBUtils.releaseString(unicodeFilenameRef);
		FUnicodeFilename = unicodeFilenameRef[0];
		String[] descriptionRef = {FDescription};
		SBUtils.releaseString(descriptionRef);
		FDescription = descriptionRef[0];
		String[] subTypeRef = {FSubType};
		SBUtils.releaseString(subTypeRef);
		FSubType = subTypeRef[0];
		byte[][] zlibOutputBufRef = {FZlibOutputBuf};
		SBUtils.releaseArray(zlibOutputBufRef);
		FZlibOutputBuf = zlibOutputBufRef[0];
		byte[][] md5ChecksumRef = {FMD5Checksum};
		SBUtils.releaseArray(md5ChecksumRef);
		FMD5Checksum = md5ChecksumRef[0];
		FAttObj = null;
		FStreamObj = null;
		FNamesObj = null;
		FAssociatedFilePDFObject = null;
		super.Destroy();
	}

	/**
	 * Zlib output callback: it appends count bytes from buf to FZlibOutputBuf and always returns
	 * true, so decompression never stops early. For example, a 10-byte buffer and a 4-byte chunk
	 * give a 14-byte buffer with the new bytes at positions 10 to 13.
	 */
	protected final boolean handleZlibOutput(byte[] buf, int count, TObject handlerData) 
	{
		boolean Result = false;
		int len = (FZlibOutputBuf!= null)?FZlibOutputBuf.length:0;
		FZlibOutputBuf = (byte [])system.fpc_setlength_dynarr_generic(FZlibOutputBuf, new byte[len + count], false, true); 
		SBBufferUtils.sbMove(buf, 0, FZlibOutputBuf, len, count);
		Result = true;
		return Result;
	}

	public TElPDFDictionary getAssociatedFilePDFObject() 
	{
		return FAssociatedFilePDFObject;
	}

	public short getAssociatedFileRelationship() 
	{
		return FAssociatedFileRelationship;
	}

	public String getAssociatedFileRelationshipName() 
	{
		return FAssociatedFileRelationshipName;
	}

	public java.util.Date getCreationDate() 
	{
		return FCreationDate;
	}

	public String getDescription() 
	{
		return FDescription;
	}

	public String getFilename() 
	{
		return FFilename;
	}

	/**
	 * Returns the internal array itself, so a caller that changes it changes the stored digest.
	 */
	public byte[] getMD5Checksum() 
	{
		return FMD5Checksum;
	}

	public java.util.Date getModificationDate() 
	{
		return FModificationDate;
	}

	public String getObjectName() 
	{
		return FObjectName;
	}

	/**
	 * Size taken from the data given to init or initBytes; save does not update it.
	 */
	public long getSize() 
	{
		return FSize;
	}

	public String getSubType() 
	{
		return FSubType;
	}

	public String getUnicodeFilename() 
	{
		return FUnicodeFilename;
	}

	/**
	 * Replaces any previous contents with a full copy of the stream, rewinds the copy and hashes
	 * it from the start.
	 */
	public final void init(TElStream stream) 
	{
		TElHashFunction hf = null;
		if (FDataStream != null)
		{
			Object[] streamRef = {FDataStream};
			SBUtils.freeAndNil(streamRef);
			FDataStream = (TElMemoryStream) streamRef[0];
		}
		FDataStream = new TElMemoryStream();
		SBStreams.copyStream(stream, FDataStream, (long)(0), SBStreams.streamSize(stream), true);
		FDataStream.setPosition((long)(0));
		try 
		{
			try 
			{
				// MD5
				hf = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
				// Hashing reads the copy, so the caller's stream is read only once, by the copy
				// above.
				hf.updateStream(FDataStream, (long)(0));
				FMD5Checksum = hf.finish();
			}
			finally
			{
				Object[] hfRef = {hf};
				SBUtils.freeAndNil(hfRef);
				hf = (TElHashFunction) hfRef[0];
			}
		}
		catch (Exception e)
		{
			// The handler decides whether the error propagates; if it returns false, the
			// attachment keeps its new contents with an empty digest.
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;
			FMD5Checksum = SBUtils.emptyArray();
		}

		// The size is measured on the source stream, not on the copy.
		FSize = SBStreams.streamSize(stream);
		FModified = true;
	}

	/**
	 * Same as init, but takes length bytes of data starting at offset; the size is measured on the
	 * copy.
	 */
	public final void initBytes(byte[] data, int offset, int length) 
	{
		TElHashFunction hf = null;
		if (FDataStream != null)
		{
			Object[] streamRef = {FDataStream};
			SBUtils.freeAndNil(streamRef);
			FDataStream = (TElMemoryStream) streamRef[0];
		}
		FDataStream = new TElMemoryStream();
		FDataStream.write(data, offset, length);
		FDataStream.setPosition((long)(0));
		try 
		{
			try 
			{
				// MD5
				hf = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
				hf.updateStream(FDataStream, (long)(0));
				FMD5Checksum = hf.finish();
			}
			finally
			{
				Object[] hfRef = {hf};
				SBUtils.freeAndNil(hfRef);
				hf = (TElHashFunction) hfRef[0];
			}
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;
			FMD5Checksum = SBUtils.emptyArray();
		}

		FSize = SBStreams.streamSize(FDataStream);
		FModified = true;
	}

	/**
	 * Writes the contents to stream. If no contents are loaded, it first decodes FStreamObj,
	 * supporting no filter or a single FlateDecode filter, optionally followed by a PNG predictor.
	 * If FDataStream and FStreamObj are both null, nothing is written.
	 */
	public final void save(TElStream stream) 
	{
		try
		{
        TZlibContext zlibCtx = new TZlibContext();
        String FilterName = SBStrUtils.EmptyString;
        TElPDFStream ContentStream;
        TElPDFObject F;
        byte[] B;
        if (FDataStream == null) 
		{
          try
		  {
            if (FStreamObj != null) 
			{
                ContentStream = FStreamObj;
                F = ContentStream.getDict().getItemByName("Filter");
                // An indirect Filter entry is resolved one level so that the name and array checks
                // below see the real object.
                if (F instanceof TElPDFRef) 
				{
                    F = ((TElPDFRef) (F)).getObj().getObj();
                }

                if (F instanceof TElPDFName) 
				{
                    FilterName = ((TElPDFName) (F)).getName();
                }
                else 
				{
                    if (F instanceof TElPDFArray) 
					{
                        // A one-element array counts as a single filter; an empty array leaves
                        // FilterName empty, so the raw stream bytes are used.
                        if (((TElPDFArray) (F)).getCount() == (long) (1)) 
						{
                            if (((TElPDFArray) (F)).getItems(0) instanceof TElPDFName) 
							{
                                FilterName = ((TElPDFName) (((TElPDFArray) (F)).getItems(0))).getName();
                            }
                            else 
							{
                                throw new EElPDFError(720920, "Unsupported encoding filter");
                            }
                        }
                        else 
						{
                            if (((TElPDFArray) (F)).getCount() > (long) (1)) 
							{
                                throw new EElPDFError(720920, "Unsupported encoding filter");
                            }
                        }
                    }
                    else 
					{
                        if (F != null) 
						{
                            throw new EElPDFError(720920, "Unsupported encoding filter");
                        }
                    }
                }

                if (SBStrUtils.compareStr(FilterName, "FlateDecode") == 0) 
				{
                    B = FStreamObj.getStream();
                    SBZlib.initializeDecompressionEx(zlibCtx, true);
                    try 
					{
                        try 
						{
                            // The buffer must be emptied first, because handleZlibOutput only
                            // appends to it.
                            FZlibOutputBuf = SBUtils.emptyArray();
                            SBZlib.decompressEx(zlibCtx, B, (B != null)?B.length:0, new TSBZLibOutputFunc(this, "handleZlibOutput", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("org.freepascal.rtl.TObject")}), (TObject) (null));
                        }
                        finally 
						{
                            SBZlib.finalizeDecompressionEx(zlibCtx);
                        }
                    }
                    catch (Exception E)
					{
                        // Unless the default handler asks for the original exception, the failure
                        // is wrapped in a PDF decompression error.
                        if (!SBBaseClasses.defaultExceptionHandler(E, ""))
                            throw new EElPDFError(720924, "Decompression error: %s", E.getMessage());
                        throw E;
                    }

                    F = SBPDFCore.getDictionaryObjectFromDictionary(FStreamObj.getDict(), "DecodeParms", false);
                    int predictor = 1;
                    int columns = 0;
                    if (F == null) 
					{
                        predictor = 1;
                        columns = 0;
                    }
                    else 
					{
                        // Predictor defaults to 1 when missing; Columns is read only for
                        // predictors above 1 and defaults to 1.
                        predictor = SBPDFCore.getIntObjectFromDictionary((TElPDFDictionary) (F), "Predictor", 1, false);
                        if (predictor > 1) 
						{
                            columns = SBPDFCore.getIntObjectFromDictionary((TElPDFDictionary) (F), "Columns", 1, false);
                        }
                        else 
						{
                            columns = 0;
                        }

                    }

                    if (predictor == 1) 
					{
                        // no predictor: the decompressed data is used as is
                    }
                    else 
					{
                        if (SBPDFUtils.isPNGPredictor(predictor)) 
						{
                            FZlibOutputBuf = SBPDFUtils.decodePNG(FZlibOutputBuf, 0, (FZlibOutputBuf != null)?FZlibOutputBuf.length:0, columns);
                        }
                        else 
						{
                            throw new EElPDFError(720927, "Unsupported predictor algorithm: %d", predictor);
                        }
                    }

                }
                else 
				{
                    if (((FilterName != null) ? FilterName.length() : 0) > 0) 
					{
                        throw new EElPDFError(720920, "Unsupported encoding filter");
                    }
                    else 
					{
                        // With no filter at all, the stream's bytes are used exactly as stored.
                        FZlibOutputBuf = FStreamObj.getStream();
                    }

                }

                // The decoded bytes are cached in FDataStream, so later saves skip decoding and
                // FStreamObj is not read again.
                FDataStream = new TElMemoryStream();
                SBStreams.streamWrite(FDataStream, FZlibOutputBuf);
            }
          }
          finally
		  {
            String[] filterNameRef = {FilterName};
            SBUtils.releaseString(filterNameRef);
            FilterName = filterNameRef[0];
          }

        }

        if (FDataStream != null) 
		{
            // The whole cached stream is copied, by its full size, into the caller's stream.
            SBStreams.copyStream(FDataStream, stream, (long) (0), SBStreams.streamSize(FDataStream), true);
        }
		}
		catch (Throwable thrown)
		{
			// Because rethrow is declared to return an exception, it can be thrown here, which
			// lets checked exceptions such as ClassNotFoundException leave save without being
			// declared.
			throw rethrow(thrown);
		}

    }

	public final void setAssociatedFilePDFObject(TElPDFDictionary value) 
	{
		FAssociatedFilePDFObject = value;
		FModified = true;
	}

	public final void setAssociatedFileRelationship(short value) 
	{
		FAssociatedFileRelationship = value;
		FModified = true;
	}

	public final void setAssociatedFileRelationshipName(String value) 
	{
		// Naming a relationship always overwrites the numeric relationship with 5, so a later call
		// to setAssociatedFileRelationship is needed to pick another value.
		FAssociatedFileRelationship = 5;
		FAssociatedFileRelationshipName = value;
		FModified = true;
	}

	public final void setCreationDate(java.util.Date value) 
	{
		FCreationDate = value;
		FModified = true;
	}

	public final void setDescription(String value) 
	{
		FDescription = value;
		FModified = true;
	}

	public final void setFilename(String value) 
	{
		FFilename = value;
		FModified = true;
	}

	public final void setModificationDate(java.util.Date value) 
	{
		FModificationDate = value;
		FModified = true;
	}

	public final void setObjectName(String value) 
	{
		FObjectName = value;
		FModified = true;
	}

	public final void setSubType(String value) 
	{
		FSubType = value;
		FModified = true;
	}

	public final void setUnicodeFilename(String value) 
	{
		FUnicodeFilename = value;
		FModified = true;
	}

	static 
	{
		// The helper has an empty body, so this static initializer has no effect beyond calling
		// it.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T 
	{
		// The unchecked cast is erased at run time, so the original throwable is thrown unchanged
		// and unwrapped.
		throw (T) thrown;
	}
}
