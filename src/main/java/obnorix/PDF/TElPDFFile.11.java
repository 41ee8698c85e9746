package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElPDFFile extends TObject
{
	protected TSBPDFCreateTemporaryStreamEvent fOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
	protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
	protected TSBPDFCallbackFunc FOnDecryptStream = new TSBPDFCallbackFunc();
	protected TElStream fStream;
	protected TElPDFXRefs FXrefs;
	protected TElPDFArray fRoot;
	protected TElPDFDictionary fTrailer;
	protected TPDFAssembleType fAssembleType;
	protected boolean FPromptReassemble;
	protected boolean FXRefStreamsUsed;
	protected String FNewLine;
	protected byte[] FZlibOutputBuf;
	protected boolean FContainsObjectStreams;
	protected boolean FSkipObjLoadingFromObjStream;
	protected boolean FSplitHybridReferenceSection;
	protected int fVersion;
	
	
	protected final TElPDFXRef processCrossRefStream(final TElPDFStream stream)
	{
		try
		{
			CrossRefStreamNestedVars nestedVars = new CrossRefStreamNestedVars();
			TElPDFArray vIndexArray;
			TElPDFArray vWArray;
			TElPDFXRef result;
			String filter;
			byte[] dcd;
			byte[] streamData;
			TZlibContext zctx = new TZlibContext();
			int columnsCount;
			int predictor;
			TElPDFDictionary decodeParms;
			long t;
			int xref_entry_type;
			long xref_entry_field1;
			int xref_entry_field2;
			int vWArrayCount;
			int wLen1;
			int wLen2;
			int wLen3;
			TElPDFReal index;
			TElPDFReal index2;
			int[] xEntryOffset;
			int idx;
			int eLength;
			int ccount;
			int idx1;
			long entryLen;
			long dataLen;
			result = null;
			filter = "";
			columnsCount = 0;
			dcd = new byte[0];
			try 
			{
				filter = SBPDFCore.getNameObjectFromDictionary(stream.getDict(), "Filter", "", false);
				if (SBStrUtils.compareStr(filter, "FlateDecode") == 0)
				{
					streamData = stream.getStream();
					SBZlib.initializeDecompressionEx(zctx, true);
					try 
					{
						try 
						{
							// The output buffer is reset before decompression because the callback
							// appends to whatever it already holds.
							FZlibOutputBuf = new byte[0];
							SBZlib.decompressEx(zctx, streamData, (streamData != null ? streamData.length : 0), new TSBZLibOutputFunc(this, "handleZlibOutput", new Class<?>[]{byte[].class, int.class, TObject.class}), null);
						}
						finally
						{
							SBZlib.finalizeDecompressionEx(zctx);
						}
					}
					catch(final Exception rdbguiErrZlibCannotDecompress)
					{
						// Decompression failures are rewrapped as a PDF error unless the default
						// handler asks to rethrow the original exception.
						if (SBBaseClasses.defaultExceptionHandler(rdbguiErrZlibCannotDecompress, ""))
						{
							throw rdbguiErrZlibCannotDecompress;
						}
						else
						{
							throw new EElPDFError(720924, "Decompression error: %s", rdbguiErrZlibCannotDecompress.getMessage());
						}
					}
					decodeParms = SBPDFCore.getDictionaryObjectFromDictionary(stream.getDict(), "DecodeParms", false);
					if (decodeParms == null)
					{
						predictor = 1;
					}
					else
					{
						predictor = SBPDFCore.getIntObjectFromDictionary(decodeParms, "Predictor", 1, false);
						// Columns is read only when a predictor is in use; it defaults to 1.
						if (predictor > 1)
						{
							columnsCount = SBPDFCore.getIntObjectFromDictionary(decodeParms, "Columns", 1, false);
						}
					}
					// Only PNG predictors are decoded; any other value other than 1 is rejected
					// rather than misparsed.
					if (predictor != 1)
					{
						if (SBPDFUtils.isPNGPredictor(predictor))
						{
							FZlibOutputBuf = SBPDFUtils.decodePNG(FZlibOutputBuf, 0, (FZlibOutputBuf != null ? FZlibOutputBuf.length : 0), columnsCount);
						}
						else
						{
							throw new EElPDFError(720927, "Unsupported predictor algorithm: %d", predictor);
						}
					}
				}
				else
				{
					// Any non-empty filter other than FlateDecode is unsupported; with no filter
					// the raw stream bytes are used directly.
					if (filter == null)
					{
						t = 0;
					}
					else
					{
						t = filter.length();
					}
					if (t > 0)
					{
						throw new EElPDFError(720920, "Unsupported encoding filter");
					}
					FZlibOutputBuf = stream.getStream();
				}
				// The result keeps the stream dictionary as its trailer and a reference to the
				// stream itself.
				result = new TElPDFXRef(this);
				result.fTrailer = stream.getDict();
				result.FStreamUsed = true;
				result.FStream = stream;
				try 
				{
					// Size is required here; when Index is absent a single subsection [0 Size] is
					// built and stored back into the stream dictionary, so later readers see an
					// explicit Index.
					vWArrayCount = SBPDFCore.getIntObjectFromDictionary(stream.getDict(), "Size", 0, true);
					vIndexArray = SBPDFCore.getArrayObjectFromDictionary(stream.getDict(), "Index", false);
					if (vIndexArray == null)
					{
						vIndexArray = new TElPDFArray(this);
						SBPDFCore.addIntObjectToArray(vIndexArray, 0);
						SBPDFCore.addIntObjectToArray(vIndexArray, vWArrayCount);
						stream.getDict().add(SBUtils.bytesOfString("Index"), vIndexArray);
					}
					else
					{
						// Index must hold start/count pairs, so an odd count is rejected; every
						// item must be numeric before the typed casts further down.
						if (vIndexArray.getCount() % 2 == 1)
						{
							throw new EElPDFError(720921, "Invalid index");
						}
						for (idx = 0; idx <= vIndexArray.getCount() - 1; idx++)
						{
							if (!((vIndexArray.getItems(idx)) instanceof TElPDFReal))
							{
								throw new EElPDFError(720921, "Invalid index");
							}
						}
					}
					vWArray = SBPDFCore.getArrayObjectFromDictionary(stream.getDict(), "W", true);
					// W must be exactly three numbers: type width, field 1 width, field 2 width.
					if ((vWArray.getCount() != 3) || !((vWArray.getItems(0)) instanceof TElPDFReal) || !((vWArray.getItems(1)) instanceof TElPDFReal) || !((vWArray.getItems(2)) instanceof TElPDFReal))
						throw new EElPDFError(720922, "Invalid W entry in a cross-reference stream");
					wLen1 = (int)((TElPDFReal)vWArray.getItems(0)).getIntValue();
					wLen2 = (int)((TElPDFReal)vWArray.getItems(1)).getIntValue();
					wLen3 = (int)((TElPDFReal)vWArray.getItems(2)).getIntValue();
					if ((wLen1 < 0) || (wLen2 < 0) || (wLen3 < 0))
						throw new EElPDFError(720922, "Invalid W entry in a cross-reference stream");
					// Widths are summed in long so three large W values cannot wrap to a small or
					// negative int; a zero total is rejected because no entry could be read and
					// the bounds check below would pass trivially.
					entryLen = (long)wLen1 + (long)wLen2 + (long)wLen3;
					if (entryLen == 0)
						throw new EElPDFError(720922, "Invalid W entry in a cross-reference stream");
					dataLen = (FZlibOutputBuf != null ? FZlibOutputBuf.length : 0);
					// Reuses this variable as the number of subsections, half the Index length.
					vWArrayCount = (int)(vIndexArray.getCount() / 2);
					// read position in the decoded data, advanced by each field reader
					xEntryOffset = new int[]{ 0 };
					for (idx = 0; idx <= vWArrayCount - 1; idx++)
					{
						index = (TElPDFReal)vIndexArray.getItems(idx << 1);
						eLength = (int)index.getIntValue();
						index2 = (TElPDFReal)vIndexArray.getItems((idx << 1) + 1);
						// ccount is the last zero-based entry index of this subsection, so the
						// inner loop runs count times; a count of 0 gives -1 and no entries.
						ccount = (int)(index2.getIntValue() - 1);
						// Rejects a subsection whose entries would run past the decoded data:
						// entry count times entry width must fit in the bytes left after the read
						// position. With W = [1 2 1] each entry is 4 bytes, so a subsection of 10
						// objects needs 40 bytes; the product is computed in long so a huge count
						// cannot overflow past the check.
						if ((eLength < 0) || (((long)ccount + 1) * entryLen > dataLen - xEntryOffset[0]))
						{
							throw new EElPDFError(720921, "Invalid index");
						}
						for (idx1 = 0; idx1 <= ccount; idx1++)
						{
							// The type field defaults to 1 when its width is 0, as the trailing
							// argument supplies the default; the other two fields default to 0.
							xref_entry_type = (int)processCrossRefStreamReadField(nestedVars, FZlibOutputBuf, xEntryOffset, wLen1, 1);
							xref_entry_field1 = processCrossRefStreamReadFieldInt64(nestedVars, FZlibOutputBuf, xEntryOffset, wLen2, 0);
							xref_entry_field2 = (int)processCrossRefStreamReadField(nestedVars, FZlibOutputBuf, xEntryOffset, wLen3, 0);
							// entry type 0: free object, 1: object at an offset, 2: object inside an object stream
							switch (xref_entry_type)
							{
								case 0:
									FXrefs.addXRef(eLength, 0, 0, false, false);
									break;
								case 1:
									FXrefs.addXRef(eLength, xref_entry_field2, xref_entry_field1, false, false);
									break;
								case 2:
									FXrefs.addXRef(eLength, 0, (int)xref_entry_field1, xref_entry_field2, false, false);
									FContainsObjectStreams = true;
									break;
								// Unknown entry types are skipped, but the object number still
								// advances.
								default:
									break;
							}
							// Object numbers within a subsection are consecutive from its start
							// value.
							eLength++;
						}
					}
				}
				catch(final Exception rdbguiErrInvalidCrossRefStream)
				{
					// Any failure while parsing entries, including the bound checks above,
					// surfaces as an invalid cross-reference stream error unless the default
					// handler rethrows it.
					if (SBBaseClasses.defaultExceptionHandler(rdbguiErrInvalidCrossRefStream, ""))
					{
						throw rdbguiErrInvalidCrossRefStream;
					}
					else
					{
						throw new EElPDFError(720906, "Invalid cross-reference stream: %s", rdbguiErrInvalidCrossRefStream.getMessage());
					}
				}
			}
			finally
			{
				// Both locals are released on every exit path, including thrown errors.
				byte[][] dcdRef = new byte[][]{ dcd };
				SBUtils.releaseArray(dcdRef);
				dcd = dcdRef[0];
				String[] filterRef = new String[]{ filter };
				SBUtils.releaseString(filterRef);
				filter = filterRef[0];
			}
			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Zlib output callback: appends each decompressed chunk to FZlibOutputBuf. Always returns true
	 * so decompression continues. For example, chunks of 100 and 50 bytes leave a 150-byte buffer
	 * with the second chunk at offset 100.
	 */
	protected final boolean handleZlibOutput(final byte[] buf, final int size, final TObject userData)
	{
		final int t;
		if (FZlibOutputBuf != null)
		{
			t = FZlibOutputBuf.length;
		}
		else
		{
			t = 0;
		}
		// grow the buffer, keeping the data already collected
		FZlibOutputBuf = (byte[]) system.fpc_setlength_dynarr_generic(FZlibOutputBuf, new byte[t + size], false, true);
		SBBufferUtils.sbMove(buf, 0, FZlibOutputBuf, t, size);
		return true;
	}
	
	protected final byte[] pdf_eol()
	{
		byte[] result;
		result = SBUtils.bytesOfString(FNewLine);
		return result;
	}
	
	/**
	 * Returns false when the progress handler asks to cancel; with no handler assigned it always
	 * returns true.
	 */
	protected final boolean doProgress(int position)
	{
		boolean result;
		TSBBoolean cancel = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (FOnProgress.method.code != null)
		{
			TSBBoolean.assign(FOnProgress.invoke(this, position)).fpcDeepCopy(cancel);
		}
		result = TSBBoolean.not(cancel);
		return result;
	}
	
public TElPDFFile()
	{
		
	}

	public static void fpc_init_typed_consts_helper() 
	{
		
	}

	public TPDFAssembleType getAssembleType() {
		TPDFAssembleType atAppendChanges = TPDFAssembleType.atAppendChanges;
		return fAssembleType;
	}

	public boolean getContainsObjectStreams() {
		return FContainsObjectStreams;
	}

	public final boolean getEncrypted() {
		return isEncrypted();
	}

	public String getNewLine() {
		return FNewLine;
	}

	/**
	 * Event getters and setters copy the event record, so callers never share the stored instance.
	 */
	public TSBPDFCreateTemporaryStreamEvent getOnCreateTemporaryStream() {
		TSBPDFCreateTemporaryStreamEvent temp = new TSBPDFCreateTemporaryStreamEvent();
		fOnCreateTemporaryStream.fpcDeepCopy(temp);
		return temp;
	}

	public TSBPDFCallbackFunc getOnDecryptStream() {
		TSBPDFCallbackFunc temp = new TSBPDFCallbackFunc();
		FOnDecryptStream.fpcDeepCopy(temp);
		return temp;
	}

	public TSBPDFProgressEvent getOnProgress() {
		TSBPDFProgressEvent temp = new TSBPDFProgressEvent();
		FOnProgress.fpcDeepCopy(temp);
		return temp;
	}

	public boolean getPromptReassemble() {
		return FPromptReassemble;
	}

	public TElPDFArray getRoot() {
		return fRoot;
	}

	public boolean getSkipObjLoadingFromObjStream() {
		return FSkipObjLoadingFromObjStream;
	}

	public boolean getSplitHybridReferenceSection() {
		return FSplitHybridReferenceSection;
	}

	public TElStream getStream() {
		return fStream;
	}

	public TElPDFDictionary getTrailer() {
		return fTrailer;
	}

	public int getVersion() {
		return fVersion;
	}

	public boolean getXRefStreamsUsed() {
		return FXRefStreamsUsed;
	}

	public void setAssembleType(TPDFAssembleType fAssembleType) {
		this.fAssembleType = fAssembleType;
	}

	public void setNewLine(String newLine) {
		FNewLine = newLine;
	}

	public void setOnCreateTemporaryStream(TSBPDFCreateTemporaryStreamEvent OnCreateTemporaryStream) {
		OnCreateTemporaryStream.fpcDeepCopy(fOnCreateTemporaryStream);
	}

	public void setOnDecryptStream(TSBPDFCallbackFunc fTOnDecryptStream) {
		fTOnDecryptStream.fpcDeepCopy(FOnDecryptStream);
	}

	public void setOnProgress(TSBPDFProgressEvent value) {
		value.fpcDeepCopy(FOnProgress);
	}

	public void setPromptReassemble(boolean promptReassemble) {
		FPromptReassemble = promptReassemble;
	}

	public void setSkipObjLoadingFromObjStream(boolean skipObjLoadingFromObjStream) {
		FSkipObjLoadingFromObjStream = skipObjLoadingFromObjStream;
	}

	public void setSplitHybridReferenceSection(boolean splitHybridReferenceSection) {
		FSplitHybridReferenceSection = splitHybridReferenceSection;
	}

	public void setStream(TElStream fStream) {
		this.fStream = fStream;
	}

	public void setTrailer(TElPDFDictionary fTrailer) {
		this.fTrailer = fTrailer;
	}
	
	/**
	 * Changing the version marks the document for reassembly; setting the same value leaves the
	 * flag untouched.
	 */
	public final void setVersion(int value)
	{
		if (fVersion != value)
		{
			fVersion = value;
			FPromptReassemble = true;
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
