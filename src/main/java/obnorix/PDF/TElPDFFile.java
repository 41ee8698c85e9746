package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public class TElPDFFile extends TObject  {
	protected TSBPDFCreateTemporaryStreamEvent fOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
	protected TSBBoolean FFreeTempStream = new TSBBoolean();
	protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
	protected TSBPDFCallbackFunc FOnDecryptStream = new TSBPDFCallbackFunc();
	protected ArrayList FOwnedObjects;
	protected TElStream fStream;
	protected TElPDFXRefs FXrefs;
	protected TElPDFArray fRoot;
	protected ArrayList fTouched;
	protected TElPDFDictionary fTrailer;
	protected TPDFAssembleType fAssembleType;
	protected boolean FPromptReassemble;
	protected boolean FXRefRebuilded;
	protected boolean FXRefStreamsUsed;
	protected TElPDFObject FXRefStreamObj;
	protected String FNewLine;
	protected byte[] FZlibOutputBuf;
	protected TElStream FTempStream;
	protected boolean FContainsObjectStreams;
	protected boolean FSkipObjLoadingFromObjStream;
	protected boolean FSplitHybridReferenceSection;
	protected int fLastXrefPos;
	protected int fVersion;
	static byte[] endStreamMarker;
	
	public TElPDFFile(TElStream fStream)  {
		this.FOwnedObjects = new ArrayList();
		this.fStream = fStream;
		this.FXrefs = new TElPDFXRefs(this);
		this.fRoot = new TElPDFRefSortedArray(this);
		this.fRoot.FFile = this;
		this.fRoot.sp_after = new byte[0];
		this.fTouched = new ArrayList();
		this.fTrailer = null;
		this.fAssembleType = TPDFAssembleType.atAppendChanges;
		this.FPromptReassemble = false;
		this.FXRefRebuilded = false;
		this.FXRefStreamsUsed = false;
		this.FXRefStreamObj = null;
		this.FNewLine = "\n";
		this.FZlibOutputBuf = new byte[0];
		this.FTempStream = null;
		// By default this file does not own a temporary stream, so clear will not free one.
		TSBBoolean.assign(false).fpcDeepCopy(this.FFreeTempStream);
		this.FContainsObjectStreams = false;
		this.FSkipObjLoadingFromObjStream = false;
		this.FSplitHybridReferenceSection = false;
		this.fLastXrefPos = 0;
		this.fVersion = 0;
	}
	
	@Override
	public void Destroy() {
		Object[] tmpobjects = new Object[1];
		// clear must run before the touched list and owned objects are freed, because it still
		// uses them.
		this.clear(false);
		tmpobjects[0] = this.fTouched;
		SBUtils.freeAndNil(tmpobjects);
		this.fTouched = (obnorix.Base.ArrayList) tmpobjects[0];
		this.destroyOwnedObjects();
		tmpobjects[0] = this.FOwnedObjects;
		SBUtils.freeAndNil(tmpobjects);
		this.FOwnedObjects = (obnorix.Base.ArrayList) tmpobjects[0];
		this.FXrefs = null;
		this.fRoot = null;
		this.fStream = null;
		super.Destroy();
	}
	
	/**
	 * Only indirect objects can be registered. Each is wrapped in a reference and kept in the
	 * sorted root by object and generation number.
	 */
	public void add(TElPDFObject value) {
		if (!(value instanceof TElPDFIndirect)) {
			throw new EElPDFTypeError(720908, "Only indirect objects allowed");
		}
		TElPDFRef ind = new TElPDFRef(this);
		ind.FFile = this;
		ind.fObjN = ((TElPDFIndirect) value).getObjNumber();
		ind.fGenN = ((TElPDFIndirect) value).getGenNumber();
		ind.fObj = (TElPDFIndirect) value;
		ind.refresh();
		value.FFile = this;
		this.fRoot.add(ind);
	}

	protected final void clearXrefs() {
		this.FXrefs.clear();
	}
	
	/**
	 * Resets parse state. The temporary stream is freed only if this file owns it; otherwise it is
	 * just released. Owned objects, xrefs and the root are rebuilt only on a total clear.
	 */
	public void clear(boolean totalClear) {
		java.lang.Object[] atmpobjects = new java.lang.Object[2];
		this.fRoot.clear();
		this.fTrailer = null;
		this.fTouched.clear();
		this.clearXrefs();
		this.fAssembleType = TPDFAssembleType.atAppendChanges;
		this.FPromptReassemble = false;
		this.FXRefRebuilded = false;
		this.FXRefStreamsUsed = false;
		this.FXRefStreamObj = null;
		this.FNewLine = "\n";
		this.FZlibOutputBuf = new byte[0];
		if (!TSBBoolean.assign(this.FFreeTempStream)) {
			this.FTempStream = null;
		}
		else {
			atmpobjects[0] = this.FTempStream;
			SBUtils.freeAndNil(atmpobjects);
			this.FTempStream = (TElStream) atmpobjects[0];
		}
		// Ownership of the temporary stream is cleared every time, so a later stream is not freed
		// by mistake.
		TSBBoolean.assign(false).fpcDeepCopy(this.FFreeTempStream);
		this.FContainsObjectStreams = false;
		this.FSkipObjLoadingFromObjStream = false;
		this.FSplitHybridReferenceSection = false;
		this.fLastXrefPos = 0;
		this.fVersion = 0;
		new TSBPDFCallbackFunc().fpcDeepCopy(this.FOnDecryptStream);
		if (totalClear) {
			this.destroyOwnedObjects();
			this.FXrefs = new TElPDFXRefs(this);
			this.fRoot = new TElPDFRefSortedArray(this);
			this.fRoot.FFile = this;
			this.fRoot.sp_after = new byte[0];
		}
	}
	
	public final TElPDFRef findObj(int objNumber, int genNumber) {
		return ((TElPDFRefSortedArray)fRoot).find(
			objNumber,
			genNumber);
	}
	
	/**
	 * Returns null when the cross-reference table has no entry for this object.
	 */
	public final TElPDFXrefEntry getXRefEntry(int objNumber, int genNumber) {
		int index;
		index = FXrefs.find(objNumber, genNumber);
		if (index >= 0) {
			return FXrefs.getXRefs(index);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Reads one byte into state.c. The eof flag is set exactly when no byte could be read, and
	 * other parsers rely on this flag.
	 */
	public static final boolean readNextChar(ParseState state) {
		boolean result;
		if (SBStreams.streamSize(state.f) > state.f.getPosition()) {
			byte[][] tmparray = new byte[1][];
			org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray, 0);
			tmparray[0] = state.c;
			result = SBStreams.streamReadAvailable(state.f, tmparray, 0, 1) == 1;
			state.c = tmparray[0];
		}
		else {
			result = false;
		}
		if (!result) {
			state.eof = true;
		}
		else {
			state.eof = false;
		}
		return result;
	}
	
	/**
	 * Consumes bytes while checker accepts them, always leaving state.c at the first rejected
	 * byte. A byte is kept only when save is set and the second checker, if any, accepts it.
	 */
	public static final byte[] getWhile(ParseState state, fcnd checker, boolean save, fcnd parentheseSensitiveChecker) {
		byte[] result = new byte[0];
		int temp = 0;
		while ((!state.eof) && (checker.invoke((byte) (state.c[0] & 0xFF)))) {
			if (!state.eof && save) {
				if ((parentheseSensitiveChecker == null) || (parentheseSensitiveChecker.invoke((byte) (state.c[0] & 0xFF)))) {
					byte[][] tmparray2 = new byte[1][];
					org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray2, 0);
					tmparray2[0] = result;
					int[] tmp1 = {temp};
					SBPDFCore.addB(tmparray2, tmp1, (byte) (state.c[0] & 0xFF));
					result = tmparray2[0];
					temp = tmp1[0];
				}
			}
			readNextChar(state);
		}
		byte[][] tmparray3 = new byte[1][];
		org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray3, 0);
		tmparray3[0] = result;
		byte[] tmpresult = SBPDFCore.normB(tmparray3, temp);
		byte[] tmparray3result = tmparray3[0];
		byte[][] tmparray4 = new byte[1][];
		org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray4, 0);
		tmparray4[0] = tmparray3result;
		SBUtils.releaseArray(tmparray4);
		return tmpresult;
	}
	
	/**
	 * Reads a literal string starting at the current byte, which is expected to be '('. The result
	 * includes the outer parentheses.
	 */
	public static final byte[] getString(ParseState state) {
		try {
			byte[] result = new byte[0];
			long s;
			int temp;
			int nested;
			boolean gotchar;
			boolean endfound;
			boolean scanstring;
			s = state.f.getPosition();
			// on the second pass a line break ends the string when a PDF object follows it
			scanstring = false;
			while (true) {
				gotchar = false;
				nested = 0;
				temp = 0;
				endfound = false;
				try {
					while ((!state.eof) && !(endfound)) {
						// A backslash escapes the next byte, so an escaped parenthesis never
						// changes the nesting count.
						if (gotchar) {
							gotchar = false;
						}
						else if (((int) (state.c[0] & 0xFF)) == 92) {
							gotchar = true;
						}
						else if (((int) (state.c[0] & 0xFF)) == 40) {
							++nested;
						}
						else if (((int) (state.c[0] & 0xFF)) == 41) {
							// The caller's opening parenthesis is counted first, so nesting
							// reaches 0 at the matching close.
							if (nested > 1) {
								--nested;
							}
							else {
								--nested;
								endfound = true;
							}
						}
						// On a rescan, the text after a line break is tried as a PDF object. If
						// one parses, the string is closed here and padded with as many ')' bytes
						// as are still open.
						if (scanstring && ((((int) (state.c[0] & 0xFF)) == 10) || (((int) (state.c[0] & 0xFF)) == 13))) {
							boolean closestring = true;
							s = state.f.getPosition();
							getWhile(
								state,
								new fcnd(SBPDFCore.class, "cndSps", new Class[] { byte.class }),
								true,
								null);
							if (!state.eof) {
								if (SBPDFCore.G_PDFUnterminatedStringWorkaround) {
									state.f.setPosition(state.f.getPosition() - 1);
								}
								try {
									if (state.self.read1Obj(state.f) == null) {
										closestring = false;
									}
								}
								catch (Exception e) {
									if (SBBaseClasses.defaultExceptionHandler(e, "")) {
										throw e;
									}
									closestring = false;
								}
							}
							// Rewinds to just before the line break and re-reads it, so the break
							// stays in the string when the parse attempt fails.
							state.f.setPosition(s - 1);
							readNextChar(state);
							if (closestring) {
								while (nested > 0) {
									byte[][] tmparray8 = new byte[1][];
									org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray8, 0);
									tmparray8[0] = result;
									int[] tmp3 = {temp};
									SBPDFCore.addB(tmparray8, tmp3, (byte) 41);
									result = tmparray8[0];
									temp = tmp3[0];
									--nested;
								}
								endfound = true;
								continue;
							}
						}
						byte[][] tmparray15 = new byte[1][];
						org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray15, 0);
						tmparray15[0] = result;
						int[] tmp9 = {temp};
						SBPDFCore.addB(tmparray15, tmp9, (byte) (state.c[0] & 0xFF));
						result = tmparray15[0];
						temp = tmp9[0];
						readNextChar(state);
					}
					if (!scanstring) {
						// unbalanced parentheses or a swallowed ">> ... endobj" mean the string was not terminated
						boolean rescan = nested != 0;
						if (!rescan) {
							int dictEnd = SBStrUtils.sbPos(SBUtils.bytesOfString(">>"), result, 0);
							if (dictEnd >= 0 && dictEnd < temp) {
								int objEnd = SBStrUtils.sbPos(SBUtils.bytesOfString("endobj"), result, dictEnd);
								rescan = objEnd >= 0 && objEnd < temp - 5;
							}
						}
						if (rescan) {
							state.f.setPosition(s - 1);
							readNextChar(state);
							result = new byte[0];
							scanstring = true;
							continue;
						}
					}
					// An unclosed string, a dangling escape or open parentheses after both passes
					// is a parse error.
					if ((!endfound) || gotchar || (nested > 0)) {
						throw new EElPDFParseError(720913, "Illegal string");
					}
					byte[][] tmparray18 = new byte[1][];
					org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray18, 0);
					tmparray18[0] = result;
					byte[] tmpresult12 = SBPDFCore.normB(tmparray18, temp);
					byte[] tmparray18result = tmparray18[0];
					byte[][] tmparray19 = new byte[1][];
					org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray19, 0);
					tmparray19[0] = tmparray18result;
					SBUtils.releaseArray(tmparray19);
					return tmpresult12;
				}
				catch (Throwable err) {
					byte[][] tmparray20 = new byte[1][];
					org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray20, 0);
					tmparray20[0] = result;
					SBUtils.releaseArray(tmparray20);
					throw err;
				}
			}
		}
		catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	public static final TElPDFArray readArray(ParseState state, byte[] saveBefore) {
		TElPDFArray result;
		
		result = new TElPDFArray(state.self);
		result.setBefore(saveBefore);
		// readObjs with mode 1 reads array items up to the closing bracket. The byte after it is
		// then read so trailing whitespace can be kept for rendering.
		state.self.readObjs(state.f, result, 1);
		if (readNextChar(state)) {
			byte[] tmp3 = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null);
			result.setAfter(tmp3);
		}
		result.setRender(true);
		return result;		
	}
	
	public static final TElPDFDictionary readDict(ParseState state, byte[] saveBefore) {
		TElPDFDictionary result;
		
		result = new TElPDFDictionary(state.self);
		result.setBefore(saveBefore);
		// Mode 2 reads dictionary entries, mirroring readArray.
		state.self.readObjs(state.f, result, 2);
		if (readNextChar(state)) {
			result.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
		}
		result.setRender(true);
		return result;
	}
	
	/**
	 * Scans for the end of stream data and returns its length from streamPos, or -1 when none is
	 * confirmed. A negative afterBufPos is treated as 0. A negative lenBufPos, or one running past
	 * the stream, is clipped to the remaining size.
	 */
	public static final long searchForEndStream(ParseState state, long streamPos, long afterBufPos, long lenBufPos) {
		long result;
		long endPos = 0, pos;
		int position = 0;
		byte[] tmp;
		result = -1;
		tmp = new byte[0];
		
		if (afterBufPos < 0) {
			afterBufPos = 0;
		}
		
		if (lenBufPos < 0 || streamPos + lenBufPos > SBStreams.streamSize(state.f)) {
			lenBufPos = SBStreams.streamSize(state.f) - streamPos;
		}
		
		state.f.setPosition(streamPos + afterBufPos);
		// The loop runs count + 1 times and also stops early when the input runs out.
		int count = (int) (lenBufPos - afterBufPos);
		try {
			for (int i = 0; i <= count; i++) {
				if (!readNextChar(state)) {
					break;
				}
				
				// A mismatch part-way through the marker restarts matching, and the same byte is
				// then tested against the marker's first byte below, so a marker that begins right
				// after a false start is still found.
				if (position > 0 && (state.c[0] & 0xFF) != (endStreamMarker[position] & 0xFF)) {
					position = 0;
				}
				
				if ((state.c[0] & 0xFF) == (endStreamMarker[position] & 0xFF)) {
					position++;
					
					// All nine marker bytes matched. The end offset is relative to streamPos, e.g.
					// streamPos 100 with the reader at 209 gives 209 - 100 - 9 = 100.
					if (position == 9) {
						endPos = (int)(state.f.getPosition() - streamPos - position);
						pos = state.f.getPosition();
						
						// the line break before "endstream" is not part of the stream data
						state.f.setPosition(pos - 10);
						// Position pos - 10 is the byte just before the marker. A trailing LF, or
						// CR LF, is dropped from the length, so the example 100 becomes 99 or 98.
						if (readNextChar(state)) {
							if ((state.c[0] & 0xFF) == 10) {
								endPos--;
								state.f.setPosition(pos - 11);
								if (readNextChar(state)) {
									if ((state.c[0] & 0xFF) == 13) {
										endPos--;
									}
								}
							}
						}
						
						state.f.setPosition(pos);
						
						// A match counts only when whitespace and then "endobj" follow. Otherwise
						// matching resets and scanning goes on, so marker bytes inside binary data
						// are skipped.
						if (readNextChar(state)) {
							tmp = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null);
							tmp = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
							
							if (SBBufferUtils.compareMem(tmp, SBUtils.bytesOfString("endobj"))) {
								result = endPos;
								break;
							}
							else {
								position = 0;
							}
						}
						else {
							// The input ended right after the marker, so no valid end was found.
							result = -1;
							break;
						}
					}
				}
			}
		}
		catch (Throwable e) {
			byte[][] tmparray = new byte[1][];
			org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray, 0);
			tmparray[0] = tmp;
			SBUtils.releaseArray(tmparray);
			throw e;
		}
		
		byte[][] tmparray = new byte[1][];
		org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray, 0);
		tmparray[0] = tmp;
		SBUtils.releaseArray(tmparray);
		return result;
	}

	static
	{
		system.fpc_tcon_byte_array_from_string("\u656e\u6473\u7472\u6561\u6d00", endStreamMarker = new byte[9], 0, 9);
		fpc_init_typed_consts_helper();
	}
}
