/*
 * Reads a PDF document from a TElStream into a tree of PDF objects and writes it back, either as
 * an incremental update appended to the same stream or as a complete rewrite through a temporary
 * stream. load reads the header version and locates the newest cross-reference section from the
 * tail of the file. It then follows the Prev chain into FXrefs, falling back to rebuildXRef, which
 * scans every object, when the tables are missing or unreadable. readRootObjs then turns each xref
 * entry into a TElPDFRef in fRoot. read1Obj is the single tokenizer; the static helpers it calls
 * (getWhile, getString, readArray, readDict, readStream, readXref) share one ParseState whose byte
 * c has already been read ahead of the stream position. fTrailer, FXrefs, fRoot, fTouched and the
 * FPromptReassemble flag are filled while reading and used by save, which emits objects followed
 * by a cross-reference table (writeXrefTable) or stream (writeXrefStream).
 */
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
import org.freepascal.rtl.AnsistringClass;
import java.util.Collections;
import obnorix.Base.SBDumper;
import obnorix.Base.SBZlib;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;
import java.math.BigInteger;
import obnorix.Base.SBConstants;
import org.freepascal.rtl.FpcBaseProcVarType;

public class TElPDFFile extends TObject  {
	//  Event fired when a new temporary stream is required

	protected TSBPDFCreateTemporaryStreamEvent fOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
	//  Stores a flag indicating whether a temporary stream should be explicitly disposed

	protected TSBBoolean FFreeTempStream = new TSBBoolean();
	/**
	 * Progress callback invoked by doProgress with a position from 0 to 100; a true return from
	 * the handler cancels the running load or save with an "interrupted by user" error.
	 */
	protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
	/**
	 * Stored callback that is only handed out by copy through getOnDecryptStream and replaced
	 * through setOnDecryptStream; clear resets it to an empty callback.
	 */
	protected TSBPDFCallbackFunc FOnDecryptStream = new TSBPDFCallbackFunc();
	//  Stores the objects owned by the file; they are freed by destroyOwnedObjects

	protected ArrayList FOwnedObjects;
	/**
	 * Source stream read by load; save writes its result back into this same stream in both
	 * assemble modes.
	 */
	protected TElStream fStream;
	/**
	 * Cross-reference entries gathered from the file's tables or streams, or from a rebuild;
	 * looked up by object and generation number and cleared whenever a table has to be discarded.
	 */
	protected TElPDFXRefs FXrefs;
	/**
	 * Root array of TElPDFRef items kept sorted so findObj can search it by object and generation
	 * number; readRootObjs fills it with one ref per usable xref entry.
	 */
	protected TElPDFArray fRoot;
	/**
	 * List of TElPDFXrefEntry items for changed objects; an incremental save writes only these,
	 * and an entry whose Ofs is zero is listed without writing its object, which ends up as a free
	 * entry in the table.
	 */
	protected ArrayList fTouched;
	/**
	 * Trailer dictionary of the newest cross-reference section: readCrossRefs keeps only the first
	 * one it reads, and that read starts at the end of the file.
	 */
	protected TElPDFDictionary fTrailer;
	//  Controls how the document is assembled during save operation

	protected TPDFAssembleType fAssembleType;
	/**
	 * Set whenever reading tolerated a deviation from the expected layout (byte order mark,
	 * missing or misspelled endobj, odd header, odd xref line endings, rebuilt table, version
	 * change); callers read it through getPromptReassemble.
	 */
	protected boolean FPromptReassemble;
	/**
	 * Set once rebuildXRef has run; loadObjByRef then rethrows instead of rebuilding again, and
	 * the preload loop in save stops early when a load triggers a rebuild.
	 */
	protected boolean FXRefRebuilded;
	/**
	 * True when a cross-reference stream was read; an incremental save then writes an xref stream,
	 * and a full rewrite without an explicit version writes a 1.5 header instead of 1.4.
	 */
	protected boolean FXRefStreamsUsed;
	/**
	 * The indirect object holding the cross-reference stream, taken from readCrossRefs,
	 * rebuildXRef or extractXRefStmObject; writeXrefTable uses its FOffset to update XRefStm.
	 */
	protected TElPDFObject FXRefStreamObj;
	//  Line terminator to be used when writing

	protected String FNewLine;
	/**
	 * Output buffer filled by handleZlibOutput during decompression; it then holds the decoded
	 * data of an object stream or a cross-reference stream.
	 */
	protected byte[] FZlibOutputBuf;
	//  An internal stream to hold a temporary data

	protected TElStream FTempStream;
	/**
	 * Set when a cross-reference stream has an entry of type 2, meaning at least one object lives
	 * inside an object stream.
	 */
	protected boolean FContainsObjectStreams;
	/**
	 * When true, loadObjByRef returns null for objects stored in object streams instead of
	 * decoding them.
	 */
	protected boolean FSkipObjLoadingFromObjStream;
	/**
	 * Set by readCrossRefs for a hybrid file whose newest section has an empty subsection right
	 * after an EOF line; in an incremental save it decides whether the intermediate classic table
	 * gets its own startxref and %%EOF.
	 */
	protected boolean FSplitHybridReferenceSection;
	/**
	 * Offset of the newest cross-reference section as read from the line before %%EOF; an
	 * incremental save writes it as Prev, and a full rewrite sets it to the position of the table
	 * it writes.
	 */
	protected int fLastXrefPos;
	/**
	 * Header version as major * 100 + minor, with a one-digit minor scaled by ten: a "%PDF-1.7"
	 * header gives 100 + 70 = 170; zero means no usable version was read.
	 */
	protected int fVersion;
	/**
	 * Nine-byte marker compared byte by byte by searchForEndStream; filled by the static
	 * initializer below.
	 */
	static byte[] endStreamMarker;
	
	/**
	 * Only allocates empty containers and default settings; nothing is read from the stream until
	 * load is called.
	 */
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
		TSBBoolean.assign(false).fpcDeepCopy(this.FFreeTempStream);
		this.FContainsObjectStreams = false;
		this.FSkipObjLoadingFromObjStream = false;
		this.FSplitHybridReferenceSection = false;
		this.fLastXrefPos = 0;
		this.fVersion = 0;
	}
	
	/**
	 * clear(false) runs first so the owned temporary stream is released while the other fields are
	 * still valid; the touched list and owned objects are freed next, and the remaining references
	 * are dropped.
	 */
	@Override
	public void Destroy() {
		Object[] tmpobjects = new Object[1];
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
	 * Only TElPDFIndirect values are accepted; each one is wrapped in a new TElPDFRef carrying its
	 * object and generation numbers, then inserted into the sorted root so findObj can find it.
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
	 * Resets all parse and save state to the values set by the constructor. With totalClear false
	 * the existing xref and root containers are emptied and reused; with true the owned objects
	 * are freed and fresh containers replace them.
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
		// The temporary stream is freed only when its creator asked for that through
		// FFreeTempStream; otherwise the reference is just dropped and the stream stays with
		// whoever supplied it.
		if (!TSBBoolean.assign(this.FFreeTempStream)) {
			this.FTempStream = null;
		}
		else {
			atmpobjects[0] = this.FTempStream;
			SBUtils.freeAndNil(atmpobjects);
			this.FTempStream = (TElStream) atmpobjects[0];
		}
		TSBBoolean.assign(false).fpcDeepCopy(this.FFreeTempStream);
		this.FContainsObjectStreams = false;
		this.FSkipObjLoadingFromObjStream = false;
		this.FSplitHybridReferenceSection = false;
		this.fLastXrefPos = 0;
		this.fVersion = 0;
		new TSBPDFCallbackFunc().fpcDeepCopy(this.FOnDecryptStream);
		// A total clear also replaces FXrefs and fRoot, so references held elsewhere to the old
		// containers no longer reflect this file.
		if (totalClear) {
			this.destroyOwnedObjects();
			this.FXrefs = new TElPDFXRefs(this);
			this.fRoot = new TElPDFRefSortedArray(this);
			this.fRoot.FFile = this;
			this.fRoot.sp_after = new byte[0];
		}
	}
	
	/**
	 * Casts fRoot to TElPDFRefSortedArray and delegates to its find; fRoot must therefore be
	 * created as a sorted array, as both the constructor and clear do.
	 */
	public final TElPDFRef findObj(int objNumber, int genNumber) {
		return ((TElPDFRefSortedArray)fRoot).find(
			objNumber,
			genNumber);
	}
	
	/**
	 * A negative index from FXrefs.find means no entry with that object and generation number
	 * exists, and null is returned.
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
	 * Reads one byte into state.c[0] and sets state.eof from the outcome; when the position is
	 * already at the end of the stream nothing is read and false is returned. Callers depend on c
	 * always holding the byte just before the stream position.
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
	 * Consumes bytes for as long as checker accepts the current byte c and stops on the first
	 * rejected byte, which is then in c with the stream one past it. With save false nothing is
	 * kept; otherwise the optional second checker filters which consumed bytes are kept, so the
	 * result can be shorter than the text consumed.
	 */
	public static final byte[] getWhile(ParseState state, fcnd checker, boolean save, fcnd parentheseSensitiveChecker) {
		byte[] result = new byte[0];
		int temp = 0;
		while ((!state.eof) && (checker.invoke((byte) (state.c[0] & 0xFF)))) {
			if (!state.eof && save) {
				// A null filter keeps every consumed byte; the hex string branch of read1Obj
				// passes fltHex here so only the bytes it accepts are stored.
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
			// The next byte is read even when the current one was filtered out, so filtering never
			// changes where the scan stops.
			readNextChar(state);
		}
		byte[][] tmparray3 = new byte[1][];
		org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray3, 0);
		tmparray3[0] = result;
		// The bytes are collected in a growing buffer whose used length is tracked in temp; normB
		// returns the first temp bytes as the result.
		byte[] tmpresult = SBPDFCore.normB(tmparray3, temp);
		byte[] tmparray3result = tmparray3[0];
		byte[][] tmparray4 = new byte[1][];
		org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmparray4, 0);
		tmparray4[0] = tmparray3result;
		SBUtils.releaseArray(tmparray4);
		return tmpresult;
	}
	
	/**
	 * Reads a literal string starting at the '(' in state.c and returns it with its outer
	 * parentheses and escapes as raw bytes: "(a\)b)" stays "(a\)b)" because the byte after a
	 * backslash never changes the nesting count. If the first pass leaves the parentheses
	 * unbalanced, or swallowed a ">> ... endobj" sequence, the string is read again with
	 * scanstring set, and it is then closed at the first line break that is followed by a parsable
	 * object.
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
			// s is one past the opening '(' because c already holds it; the rescan seeks to s - 1
			// and rereads that byte.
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
						// A byte right after a backslash is taken as-is, so an escaped parenthesis
						// neither opens nor closes a level.
						if (gotchar) {
							gotchar = false;
						}
						else if ((state.c[0] & 0xFF) == 92) {
							gotchar = true;
						}
						else if ((state.c[0] & 0xFF) == 40) {
							++nested;
						}
						else if ((state.c[0] & 0xFF) == 41) {
							if (nested > 1) {
								--nested;
							}
							else {
								--nested;
								endfound = true;
							}
						}
						// Only on the second pass: at each CR or LF, whitespace is skipped and
						// read1Obj tries to parse what follows; if that succeeds, the string is
						// closed before the line break. Example: "(abc" then LF then "/Type /Page"
						// yields "(abc)".
						if (scanstring && (((state.c[0] & 0xFF) == 10) || ((state.c[0] & 0xFF) == 13))) {
							boolean closestring = true;
							// s now marks the line break itself so the stream can be returned to
							// it after the trial parse, whatever that parse consumed.
							s = state.f.getPosition();
							getWhile(
								state,
								new fcnd(SBPDFCore.class, "cndSps", new Class[] { byte.class }),
								true,
								null);
							if (!state.eof) {
								if (SBPDFCore.G_PDFUnterminatedStringWorkaround) {
									// getWhile leaves the position one past the first non-space
									// byte; with the workaround flag set the position steps back
									// so read1Obj starts on that byte.
									state.f.setPosition(state.f.getPosition() - 1);
								}
								try {
									// A null result or a parse error means no object follows, so
									// the line break is kept as ordinary string content; errors
									// that defaultExceptionHandler asks to propagate are rethrown.
									if (state.owner.read1Obj(state.f) == null) {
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
							// Returns to the line break and rereads it, so state.c is consistent
							// before either closing the string or adding the break as content.
							state.f.setPosition(s - 1);
							readNextChar(state);
							// One ')' is appended per open level, then the loop exits without
							// adding the line break, which remains for the caller to read as
							// whitespace.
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
					// After the first pass the string is suspect if the nesting did not return to
					// zero, or if ">>" was swallowed and "endobj" follows it in the result; either
					// case restarts the read from the opening '(' in line-break-sensitive mode.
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
					// End of stream before the closing parenthesis, a trailing backslash, or open
					// levels left over are all rejected as an illegal string.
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
			throw rethrow(undeclared$);
		}
	}
	
	/**
	 * Called with state.c on the first byte after '[' and saveBefore holding the whitespace that
	 * followed it; readObjs in mode 1 adds elements until the ']' marker. The byte after ']' is
	 * then read and the whitespace that follows is stored as the array's trailing text.
	 */
	public static final TElPDFArray readArray(ParseState state, byte[] saveBefore) {
		TElPDFArray result;
		
		result = new TElPDFArray(state.owner);
		result.setBefore(saveBefore);
		state.owner.readObjs(state.f, result, 1);
		if (readNextChar(state)) {
			byte[] tmp3 = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null);
			result.setAfter(tmp3);
		}
		result.setRender(true);
		return result;		
	}
	
	/**
	 * The dictionary counterpart of readArray: readObjs in mode 2 reads name and value pairs until
	 * the '>>' marker, and the following whitespace becomes the dictionary's trailing text.
	 */
	public static final TElPDFDictionary readDict(ParseState state, byte[] saveBefore) {
		TElPDFDictionary result;
		
		result = new TElPDFDictionary(state.owner);
		result.setBefore(saveBefore);
		state.owner.readObjs(state.f, result, 2);
		if (readNextChar(state)) {
			result.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
		}
		result.setRender(true);
		return result;
	}
	
	/**
	 * Returns the stream data length relative to streamPos, searching from streamPos + afterBufPos
	 * over at most lenBufPos - afterBufPos + 1 bytes for endStreamMarker, or -1. A match only
	 * counts when the next non-space token is "endobj"; otherwise the scan continues after it. A
	 * negative window start is clamped to zero.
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
		
		// A negative or overlong window end is cut to the end of the stream, so a declared length
		// that runs past the file never makes the search read beyond it.
		if (lenBufPos < 0 || streamPos + lenBufPos > SBStreams.streamSize(state.f)) {
			lenBufPos = SBStreams.streamSize(state.f) - streamPos;
		}
		
		state.f.setPosition(streamPos + afterBufPos);
		// count is the number of bytes to examine after the start; the loop runs count + 1 times
		// or until end of stream.
		int count = (int) (lenBufPos - afterBufPos);
		try {
			for (int i = 0; i <= count; i++) {
				if (!readNextChar(state)) {
					break;
				}
				
				// A mismatch after a partial match resets the match; the same byte is then tested
				// against the first marker byte below, so a new match can begin on it.
				if (position > 0 && (state.c[0] & 0xFF) != (endStreamMarker[position] & 0xFF)) {
					position = 0;
				}
				
				if ((state.c[0] & 0xFF) == (endStreamMarker[position] & 0xFF)) {
					position++;
					
					if (position == 9) {
						// Offset of the marker's first byte relative to streamPos. Example:
						// streamPos 100, 50 data bytes, CR LF at 150 and 151, marker at 152: the
						// position after the match is 161, so 161 - 100 - 9 = 52, and removing the
						// LF and CR gives 50.
						endPos = (int)(state.f.getPosition() - streamPos - position);
						pos = state.f.getPosition();
						
						// the line break before "endstream" is not part of the stream data
						state.f.setPosition(pos - 10);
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
						
						if (readNextChar(state)) {
							tmp = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null);
							tmp = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
							
							// The token after the marker must be "endobj"; any other token means
							// the marker bytes were part of the data, so the match is dropped.
							if (SBBufferUtils.compareMem(tmp, SBUtils.bytesOfString("endobj"))) {
								result = endPos;
								break;
							}
							else {
								position = 0;
							}
						}
						else {
							// End of stream right after the marker means no endobj can follow, so
							// the search fails.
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
		// Fills endStreamMarker with 9 bytes from the string constant when the class is loaded,
		// before any parsing can use it.
		system.fpc_tcon_byte_array_from_string("\u656e\u6473\u7472\u6561\u6d00", endStreamMarker = new byte[9], 0, 9);
		fpc_init_typed_consts_helper();
	}

    /**
     * Reads the body of a stream object that follows the given dictionary.
     * 
     * @param State parser state
     * @param Dict the stream dictionary
     * @return the stream object
     */
    public static final TElPDFStream 
        readStream(ParseState State, 
        TElPDFDictionary Dict) {
        // b builds first the stream header ("stream" plus its line break) and later the tail
        // bytes; ob receives the token found after the data; cndEOL holds the line break read
        // after the keyword.
        byte[] b = new byte[0];
        byte[] ob = new byte[0];
        byte[] cndEOL = new byte[0];
        TElPDFStream Result;
        Result = new TElPDFStream(State.owner);
        // On entry state.c holds the first byte after the "stream" keyword, as read1Obj leaves it.
        if (State.eof)
            throw new EElPDFParseError(720911,"Unexpected EOF");
        /* eat spaces till EOL */
        cndEOL = (byte[]) system.fpc_setlength_dynarr_generic(cndEOL,
            new byte[2], false, true);
        try
        {
            // Only plain spaces (byte 32) are skipped here; the line break itself is collected
            // next.
            while (!State.eof && (State.c[0] & 0xff) == 32) {
                readNextChar(State);
            }
            /* EOL */
            if (State.eof)
                throw new EElPDFParseError(720911,"Unexpected EOF");
            // CEOL counts the line-break bytes kept: an optional CR followed by an optional LF, so
            // "\r\n", "\r", "\n" or nothing is recorded.
            int CEOL = 0;
            if ((State.c[0] & 0xff) == 13)
            {
                byte[][] __r0 = new byte[1][];
                system.fpc_initialize_array_dynarr(__r0, 0);
                try {
                    __r0[0] = cndEOL;
                    int[] _T = new int[1];
                    _T[0] = CEOL;
                    SBPDFCore.addB(__r0, _T, (byte)(State.c[0] & 0xff));
                    cndEOL = __r0[0];
                    CEOL = _T[0];
                } finally {
                    __r0[0] = null;
                }
                
                readNextChar(State);
            }
            if (State.eof)
                throw new EElPDFParseError(720911,"Unexpected EOF");
            if ((State.c[0] & 0xff) == 10)
            {
                byte[][] __r1 = new byte[1][];
                system.fpc_initialize_array_dynarr(__r1, 0);
                try {
                    __r1[0] = cndEOL;
                    int[] _T = new int[1];
                    _T[0] = CEOL;
                    SBPDFCore.addB(__r1, _T, (byte)(State.c[0] & 0xff));
                    cndEOL = __r1[0];
                    CEOL = _T[0];
                } finally {
                    __r1[0] = null;
                }
                
                readNextChar(State);
            }
            cndEOL = (byte[]) system.fpc_setlength_dynarr_generic(cndEOL,
                new byte[CEOL], false, true);
            // Read the length of the stream
            boolean lengthUnknown;
            // Length may be a direct number or a reference; a reference is loaded through
            // loadObjByRef, and if that object cannot be found the length is treated as unknown
            // rather than as an error.
            TElPDFObject Length = Dict.getItemByName("Length");
            if (Length instanceof TElPDFRef) {
                TElPDFIndirect t = State.owner.loadObjByRef(State.f,
                    ((TElPDFRef)(Length)).getObjNumber(), ((TElPDFRef)(Length)).getGenNumber());
                if (t != null) {
                    Length = t.getObj();
                    lengthUnknown = false;
                }
                else
                    lengthUnknown = true;
            }
            else {
                lengthUnknown = Length == null;
            }
            // A Length that is present but not an integer makes the dictionary illegal; a missing
            // or unloadable one falls through to the endstream search.
            if (!(Length instanceof TElPDFReal && ((TElPDFReal)(Length)).getIsInt()) && !lengthUnknown)
                throw new EElPDFParseError(720914,"Illegal stream dictionary");
            /* stream */
            b = (byte[]) system.fpc_setlength_dynarr_generic(b,
                new byte[(cndEOL == null ? 0 : cndEOL.length) + 6], false, true);
            int bLen = 0;
            byte[][] __r2 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r2, 0);
            try {
                int[] _T = new int[1];
                _T[0] = 0;
                __r2[0] = b;
                SBPDFCore.addB(__r2, _T, SBUtils.bytesOfString("stream"));
                b = __r2[0];
                bLen = _T[0];
            } finally {
                __r2[0] = null;
            }
            
            byte[][] __r3 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r3, 0);
            try {
                int[] _T = new int[1];
                _T[0] = bLen;
                __r3[0] = b;
                SBPDFCore.addB(__r3, _T, cndEOL);
                b = __r3[0];
            } finally {
                __r3[0] = null;
            }
            
            // FData holds "stream" plus its line break; the data itself is not read here, only its
            // place in the file is recorded through FStreamOffset and FStreamSize.
            Result.FData = b;
            Result.FStreamLoaded = false;
            if (!lengthUnknown) {
                Result.FStreamSize = ((TElPDFReal)(Length)).getIntValue();
            }
            else {
                Result.FStreamSize = 0l;
            }
            // The data starts one byte before the current position because c already holds its
            // first byte.
            Result.FStreamOffset = State.f.getPosition() - 1l;
            long S = SBStreams.streamSize(State.f);
            bLen = 0;
            // A declared length that reaches the end of the file cannot be followed by
            // "endstream", so it is treated as unknown and ob stays empty, which forces the search
            // below.
            if (Result.FStreamSize + State.f.getPosition() >= S) {
                // declared length runs past the end of the file
                b = new byte[0];
                Result.FStreamSize = 0l;
                bLen = 0;
                lengthUnknown = true;
            } else {
                // Jumps just past the declared data, stores the whitespace found there as CR2
                // (defaulting to FNewLine when none) and reads the next token, which should be
                // "endstream".
                State.f.setPosition(Result.FStreamOffset + Result.FStreamSize);
                b = new byte[0];
                b = (byte[]) system.fpc_setlength_dynarr_generic(b,
                    new byte[16], false, true);
                readNextChar(State);
                Result.setBefore(cndEOL);
                cndEOL = getWhile(State,
                    new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}),
                    true, null);
                if ((cndEOL == null ? 0 : cndEOL.length) == 0)
                    cndEOL = State.owner.pdf_eol();
                Result.setCR2(cndEOL);
                byte[][] __r4 = new byte[1][];
                system.fpc_initialize_array_dynarr(__r4, 0);
                try {
                    int[] _T = new int[1];
                    _T[0] = 0;
                    __r4[0] = b;
                    SBPDFCore.addB(__r4, _T, cndEOL);
                    b = __r4[0];
                    bLen = _T[0];
                } finally {
                    __r4[0] = null;
                }
                
                /* endstream */
                ob = getWhile(State,
                    new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}),
                    true, null);
                byte[][] __r5 = new byte[1][];
                system.fpc_initialize_array_dynarr(__r5, 0);
                try {
                    __r5[0] = ob;
                    SBPDFUtils.trimArray(__r5);
                    ob = __r5[0];
                } finally {
                    __r5[0] = null;
                }
            }
            // When the token is neither endstream nor endobj, the search first covers 1000 bytes
            // on either side of the declared length (Length 5000 gives 4000 to 6000), then
            // everything up to 10 bytes before the end of the file; failing both, the stream is
            // invalid.
            if (!SBBufferUtils.compareMem(ob, SBUtils.bytesOfString("endstream"))) // length is wrong or unknown: search for 'endstream'
            {
                long endPos = -1L;
                if (!SBBufferUtils.compareMem(ob, SBUtils.bytesOfString("endobj"))) {
                    if (!lengthUnknown)
                        endPos = searchForEndStream(State,
                            Result.FStreamOffset, Result.FStreamSize -
                            1000L, Result.FStreamSize + 1000L);
                    if (endPos < 0L)
                        endPos = searchForEndStream(State,
                            Result.FStreamOffset, 0L, SBStreams.streamSize(State.f)
                            - Result.FStreamOffset - 10L);
                    if (endPos < 0L)
                        throw new EElPDFParseError(720898,"Invalid stream data");
                } else {
                    // When endobj follows the declared data directly, only endstream is missing:
                    // the search stays within the declared length, and if it still finds nothing
                    // the declared length is accepted as it is.
                    if (!lengthUnknown)
                        endPos = searchForEndStream(State,
                            Result.FStreamOffset, Result.FStreamSize - 1000L,
                            Result.FStreamSize);
                    if (endPos < 0L)
                        endPos = searchForEndStream(State,
                            Result.FStreamOffset, 0L, Result.FStreamSize);
                }
                // Declared length accepted: the tail is synthesized from FNewLine and a literal
                // endstream, since none exists in the file.
                if (endPos < 0L) {
                    State.f.setPosition(Result.FStreamOffset + Result.FStreamSize);
                    b = new byte[0];
                    b = (byte[]) system.fpc_setlength_dynarr_generic(b,
                        new byte[16], false, true);
                    readNextChar(State);
                    Result.setBefore(State.owner.pdf_eol());
                    Result.setCR2(State.owner.pdf_eol());
                    byte[][] __r6 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__r6, 0);
                    try {
                        int[] _T = new int[1];
                        _T[0] = 0;
                        __r6[0] = b;
                        SBPDFCore.addB(__r6, _T, State.owner.pdf_eol());
                        b = __r6[0];
                        bLen = _T[0];
                    } finally {
                        __r6[0] = null;
                    }
                    
                    ob = SBUtils.bytesOfString("endstream");
                } else {
                    // The search result replaces the declared size; the tail is reread from there
                    // and must now be exactly "endstream".
                    Result.FStreamSize = endPos;
                    State.f.setPosition(Result.FStreamOffset + Result.FStreamSize);
                    b = new byte[0];
                    b = (byte[]) system.fpc_setlength_dynarr_generic(b,
                        new byte[16], false, true);
                    readNextChar(State);
                    cndEOL = getWhile(State,
                        new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}),
                        true, null);
                    if ((cndEOL == null ? 0 : cndEOL.length) == 0)
                        cndEOL = State.owner.pdf_eol();
                    Result.setCR2(cndEOL);
                    byte[][] __r7 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__r7, 0);
                    try {
                        int[] _T = new int[1];
                        _T[0] = 0;
                        __r7[0] = b;
                        SBPDFCore.addB(__r7, _T, cndEOL);
                        b = __r7[0];
                        bLen = _T[0];
                    } finally {
                        __r7[0] = null;
                    }
                    
                    ob = getWhile(State,
                        new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}),
                        true, null);
                    byte[][] __r9 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__r9, 0);
                    try {
                        __r9[0] = ob;
                        SBPDFUtils.trimArray(__r9);
                        ob = __r9[0];
                    } finally {
                        __r9[0] = null;
                    }
                    
                    if (!SBBufferUtils.compareMem(ob, SBUtils.bytesOfString("endstream")))
                        throw new EElPDFParseError(720898,"Invalid stream data");
                }
            }
            /* Now we constructed the stream */
            byte[][] __r8 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r8, 0);
            try {
                int[] _T = new int[1];
                _T[0] = bLen;
                __r8[0] = b;
                SBPDFCore.addB(__r8, _T, ob);
                b = __r8[0];
                bLen = _T[0];
            } finally {
                __r8[0] = null;
            }
            
            byte[][] __r10 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r10, 0);
            try {
                __r10[0] = b;
                b = SBPDFCore.normB(__r10, bLen);
                b = __r10[0];
            } finally {
                __r10[0] = null;
            }
            
            // FEndData holds the whitespace before endstream plus the token; the whitespace after
            // it becomes the stream's trailing text, and the dictionary is attached as the
            // stream's child.
            Result.FEndData = b;
            Result.setAfter(getWhile(State,
                new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}),
                true, null));
            Result.setDict(Dict);
            Dict.FParent = Result;
            // The source stream is stored with the object, next to FStreamOffset and FStreamSize,
            // because FStreamLoaded is false and the data bytes were never copied.
            Result.svf = State.f;
        }
        finally
        {
            byte[][] __r11 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r11, 0);
            try {
                __r11[0] = b;
                SBUtils.releaseArray(__r11);
                b = __r11[0];
            } finally {
                __r11[0] = null;
            }
            
            byte[][] __r12 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r12, 0);
            try {
                __r12[0] = ob;
                SBUtils.releaseArray(__r12);
                ob = __r12[0];
            } finally {
                __r12[0] = null;
            }
            
            byte[][] __r13 = new byte[1][];
            system.fpc_initialize_array_dynarr(__r13, 0);
            try {
                __r13[0] = cndEOL;
                SBUtils.releaseArray(__r13);
                cndEOL = __r13[0];
            } finally {
                __r13[0] = null;
            }
            
        }
        return Result;
    }

    // Reads an optional cross-reference table and the trailer up to %%EOF, keeping the raw bytes as the section data.
    public static final TElPDFXRef readXref(ParseState ps, boolean hasXrefTable) 
    {
        // buf accumulates the raw text of the whole section and p tracks how many of its bytes are
        // in use; normB cuts it to p bytes at the end.
        byte[] buf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[128], false, true);
        TElPDFXRef result;
        result = null;
        byte[] t = new byte[0];
        try
        {

            int p;
            // Called after the "trailer" keyword was already consumed by read1Obj, so the keyword
            // is written into the section text by hand; the xref branch does the same for "xref".
            if (!hasXrefTable)
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = buf;
                int[] posRef = {0};
                SBPDFCore.addB(bufRef, posRef, SBUtils.bytesOfString("trailer"));
                buf = bufRef[0];
                p = posRef[0];
            }
            else
            {

                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = buf;
                int[] posRef = {0};
                SBPDFCore.addB(bufRef, posRef, SBUtils.bytesOfString("xref"));
                buf = bufRef[0];
                p = posRef[0];
                byte[][] bufRef1 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef1, 0);
                bufRef1[0] = buf;
                SBPDFCore.addB(bufRef1, posRef, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
                buf = bufRef1[0];
                p = posRef[0];
                // Each loop turn reads one subsection header "start count" and copies the
                // following count lines verbatim; the entry lines are not parsed here,
                // readCrossRefs parses them later from getData. A token that is not an integer
                // ends the headers and must be "trailer".
                while (true)
                {
                    t = getWhile(ps, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
                    if (SBStrUtils.strToIntDef(SBUtils.stringOfBytes(t), -1) == -1)
                        break;
                    byte[][] bufRef2 = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef2, 0);
                    bufRef2[0] = buf;
                    int[] posRef1 = new int[1];
                    int[] posRef2 = new int[1];
                    int[] posRef3 = new int[1];
                    int[] posRef4 = {p};
                    SBPDFCore.addB(bufRef2, posRef4, t);
                    buf = bufRef2[0];
                    posRef3[0] = posRef4[0];
                    byte[][] bufRef3 = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef3, 0);
                    bufRef3[0] = buf;
                    SBPDFCore.addB(bufRef3, posRef3, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
                    buf = bufRef3[0];
                    posRef2[0] = posRef3[0];
                    t = getWhile(ps, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
                    byte[][] bufRef4 = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef4, 0);
                    bufRef4[0] = buf;
                    SBPDFCore.addB(bufRef4, posRef2, t);
                    buf = bufRef4[0];
                    posRef1[0] = posRef2[0];
                    byte[][] bufRef5 = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef5, 0);
                    bufRef5[0] = buf;
                    SBPDFCore.addB(bufRef5, posRef1, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
                    buf = bufRef5[0];
                    p = posRef1[0];
                    // A header whose second token is not a number is rejected; a count of 0 copies
                    // no lines.
                    int h = SBStrUtils.strToIntDef(SBUtils.stringOfBytes(t), -1);
                    if (h < 0)
                        throw new EElPDFParseError(720901, "Invalid reference table");
                    // Each entry line is copied up to its line break, then the following
                    // whitespace, so the stored text keeps the file's own line endings.
                    for (; h > 0; h--)
                    {
                        byte[][] bufRef6 = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef6, 0);
                        bufRef6[0] = buf;
                        int[] posRef5 = new int[1];
                        int[] posRef6 = {p};
                        SBPDFCore.addB(bufRef6, posRef6, getWhile(ps, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null));
                        buf = bufRef6[0];
                        posRef5[0] = posRef6[0];
                        byte[][] bufRef7 = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef7, 0);
                        bufRef7[0] = buf;
                        SBPDFCore.addB(bufRef7, posRef5, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
                        buf = bufRef7[0];
                        p = posRef5[0];
                    }
                }
                byte[][] bufRef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef2, 0);
                bufRef2[0] = t;
                SBPDFUtils.trimArray(bufRef2);
                t = bufRef2[0];
                if (!SBBufferUtils.compareMem(t, SBUtils.bytesOfString("trailer")))
                    throw new EElPDFParseError(720901, "Invalid reference table");
                byte[][] bufRef3 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef3, 0);
                bufRef3[0] = buf;
                int[] posRef1 = {p};
                SBPDFCore.addB(bufRef3, posRef1, t);
                buf = bufRef3[0];
                p = posRef1[0];
            }
            byte[][] bufRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef1, 0);
            bufRef1[0] = buf;
            int[] posRef = {p};
            SBPDFCore.addB(bufRef1, posRef, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
            buf = bufRef1[0];
            p = posRef[0];
            // Steps back so read1Obj starts on the byte already read ahead into c; the trailer
            // must parse as a dictionary.
            ps.f.setPosition(ps.f.getPosition() - 1L);
            TElPDFObject o = ps.owner.read1Obj(ps.f);
            if (o == null)
                throw new EElPDFParseError(720901, "Invalid reference table");
            if (!(o instanceof TElPDFDictionary))
                throw new EElPDFParseError(720901, "Invalid reference table");
            // read1Obj leaves the position on its own read-ahead byte, so one byte is read to
            // bring state.c back in step with the stream.
            readNextChar(ps);
            byte[][] bufRef8 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef8, 0);
            bufRef8[0] = buf;
            int[] posRef8 = new int[1];
            int[] posRef9 = new int[1];
            int[] posRef10 = {p};
            SBPDFCore.addB(bufRef8, posRef10, o.getData());
            buf = bufRef8[0];
            posRef9[0] = posRef10[0];
            byte[][] bufRef9 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef9, 0);
            bufRef9[0] = buf;
            SBPDFCore.addB(bufRef9, posRef9, o.getAfter());
            buf = bufRef9[0];
            posRef8[0] = posRef9[0];
            byte[][] bufRef10 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef10, 0);
            bufRef10[0] = buf;
            SBPDFCore.addB(bufRef10, posRef8, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
            buf = bufRef10[0];
            p = posRef8[0];
            // Tokens between the trailer dictionary and the startxref keyword are skipped and not
            // kept in the section text; end of stream also ends the loop.
            do
            {
                getWhile(ps, new fcnd(SBPDFCore.class, "cndSpsDelims", new Class[]{byte.class}), true, null);
                t = getWhile(ps, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
                byte[][] bufRef5 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef5, 0);
                bufRef5[0] = t;
                SBPDFUtils.trimArray(bufRef5);
                t = bufRef5[0];
            }
            while (!ps.eof && !SBBufferUtils.compareMem(t, SBPDFCore.PDF_CONST_ARR_STARTXREF));
            byte[][] bufRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef2, 0);
            bufRef2[0] = buf;
            int[] posRef1 = new int[1];
            int[] posRef2 = new int[1];
            int[] posRef3 = new int[1];
            int[] posRef4 = {p};
            SBPDFCore.addB(bufRef2, posRef4, t);
            buf = bufRef2[0];
            posRef3[0] = posRef4[0];
            byte[][] bufRef3 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef3, 0);
            bufRef3[0] = buf;
            SBPDFCore.addB(bufRef3, posRef3, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
            buf = bufRef3[0];
            posRef2[0] = posRef3[0];
            byte[][] bufRef4 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef4, 0);
            bufRef4[0] = buf;
            SBPDFCore.addB(bufRef4, posRef2, getWhile(ps, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null));
            buf = bufRef4[0];
            posRef1[0] = posRef2[0];
            byte[][] bufRef5 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef5, 0);
            bufRef5[0] = buf;
            SBPDFCore.addB(bufRef5, posRef1, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
            buf = bufRef5[0];
            p = posRef1[0];
            // The startxref line and its offset are copied, then the %%EOF line; when other bytes
            // follow %%EOF on the same line, only the five marker bytes are consumed and a
            // canonical "%%EOF\r\n" is stored instead.
            long pp = ps.f.getPosition();
            t = getWhile(ps, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null);
            if (SBBufferUtils.compareMem(t, 0, SBUtils.bytesOfString("%%EOF"), 0, 5) && (t != null) && (t.length > 5))
            {
                ps.f.setPosition(pp + 5L);
                byte[][] bufRef7 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef7, 0);
                bufRef7[0] = buf;
                int[] posRef7 = {p};
                SBPDFCore.addB(bufRef7, posRef7, SBUtils.bytesOfString("%%EOF\r\n"));
                buf = bufRef7[0];
                p = posRef7[0];
            }
            else
            {
                byte[][] bufRef6 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef6, 0);
                bufRef6[0] = buf;
                int[] posRef6 = new int[1];
                int[] posRef7 = {p};
                SBPDFCore.addB(bufRef6, posRef7, t);
                buf = bufRef6[0];
                posRef6[0] = posRef7[0];
                byte[][] bufRef7 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef7, 0);
                bufRef7[0] = buf;
                SBPDFCore.addB(bufRef7, posRef6, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
                buf = bufRef7[0];
                p = posRef6[0];
            }
            // The result carries the trailer dictionary and the raw section text, which
            // readCrossRefs parses for the entries.
            result = new TElPDFXRef(ps.owner);
            result.setTrailer((TElPDFDictionary) o);
            byte[][] bufRef6 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef6, 0);
            bufRef6[0] = buf;
            byte[] persistentRef = SBPDFCore.normB(bufRef6, p);
            buf = bufRef6[0];
            result.setData(persistentRef);
            return result;

        }
        finally
        {
            byte[][] bufRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef1, 0);
            bufRef1[0] = t;
            SBUtils.releaseArray(bufRef1);
            byte[] bufRef2 = bufRef1[0];
            byte[][] bufRef3 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef3, 0);
            bufRef3[0] = buf;
            SBUtils.releaseArray(bufRef3);
            byte[] bufRef4 = bufRef3[0];
        }
    }

    // Consumes the rest of a byte order mark: UTF-8 (EF BB BF), UTF-16BE (FE FF) or UTF-16LE (FF FE).
    public static final void readBOM(ParseState ps, byte c0) 
    {
        // c0 is the first byte of the mark; its remaining bytes are read and checked here, and any
        // mismatch or end of stream raises "Unexpected character".
        int position = c0 & 0xFF;
        if (position >= 0xEF)
        {
            // Offsets from 0xEF pick the mark: 0xFE - 0xEF = 0x0F selects FE FF, and 0xFF - 0xEF =
            // 0x10, one above 0x0F, selects FF FE.
            int position1 = position - 0xEF & 0xFF;
            if (position == 0xEF)
            {
                readNextChar(ps);
                if (ps.eof || ((ps.c[0] & 0xFF) != 0xBB))
                    throw new EElPDFParseError(720912, "Unexpected character");
                readNextChar(ps);
                if (ps.eof || ((ps.c[0] & 0xFF) != 0xBF))
                    throw new EElPDFParseError(720912, "Unexpected character");
            }
            else if (position1 == 0x0F)
            {
                readNextChar(ps);
                if (ps.eof || ((ps.c[0] & 0xFF) != 0xFF))
                    throw new EElPDFParseError(720912, "Unexpected character");
            }
            else if ((position1 - 0x0F & 0xFF) == 0x01)
            {
                readNextChar(ps);
                if (ps.eof || ((ps.c[0] & 0xFF) != 0xFE))
                    throw new EElPDFParseError(720912, "Unexpected character");
            }
            else
                throw new EElPDFParseError(720912, "Unexpected character");
        }
        else
            throw new EElPDFParseError(720912, "Unexpected character");
    }

    /**
     * Parses one object starting at the stream position and returns it, or null at end of stream.
     * The first non-space byte picks the kind: name, comment, number, literal or hex string,
     * dictionary, array, the closing markers ']' and '>>', or a keyword. For "obj" the body, an
     * optional stream and endobj are read as a TElPDFIndirect. The object numbers before "obj" or
     * "R" come back as separate numbers and are paired up by readObjs or by callers such as
     * loadObjByRef.
     */
    protected final TElPDFObject read1Obj(
            TElStream _f
    )
    {
        try
        {
            // A fresh ParseState is created per call, with owner set to this file so the static
            // helpers can call back into read1Obj recursively.
            ParseState state = new ParseState();

            TElPDFObject result;

            long pstart = 0;
            TElPDFObject obj = null;
            result = null;
            state.hiddenC = new byte [0];
            byte [] data = new byte [0];
            byte [] tmpArr = new byte [0];
            state.hiddenEof = false;
            state.owner = this;
            state.f = _f;
            state.eof = false;

            // An empty remainder returns null without touching the stream, which is how readObjs
            // and the root scans detect the end.
            if (SBStreams.streamSize(state.f) <= state.f.getPosition())
                return result;

            state.c = (byte [])system.fpc_setlength_dynarr_generic(state.c, new byte [] {(byte)(0)}, false, true);

            try
            {
                if (!readNextChar(state))
                    return result;

                // skip byte order mark
                if ((((state.c[0] & 0xFF)) == 0xEF) || (((state.c[0] & 0xFF)) == 0xFE) || (((state.c[0] & 0xFF)) == 0xFF))
                {
                    readBOM(state, (byte)(state.c[0] & 0xFF));
                    // A byte order mark is not valid PDF syntax, so after consuming it the file is
                    // marked for reassembly.
                    state.owner.FPromptReassemble = true;

                    if (!readNextChar(state))
                    {
                        result = null;
                        return result;
                    }
                }

                // Leading whitespace is skipped without being stored; only the whitespace after an
                // object is kept, as its trailing text.
                getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), false, null);
                if (state.eof)
                    return result;

                // the first non-space character has already been read, so the object starts one byte back
                pstart = state.f.getPosition() - 1;
                // tmpArr gets an initial capacity of 128 bytes; addB and normB manage its used
                // length through idxRef.
                tmpArr = (byte [])system.fpc_setlength_dynarr_generic(tmpArr, new byte [128], false, true);

                data = new byte [0];
                // A name keeps its leading '/' and the bytes up to the next byte cndNsps rejects,
                // so "/Type" is stored as "/Type"; the following whitespace becomes its trailing
                // text.
                if ((((state.c[0] & 0xFF)) == (0x2F /* '/' */)))
                {
                    byte [][] tmpRef = new byte [][] {tmpArr};
                    int [] idxRef = new int [] {0};
                    SBPDFCore.addB(tmpRef, idxRef, (byte)(state.c[0] & 0xFF));
                    tmpArr = tmpRef[0];
                    if (state.eof)
                        throw new EElPDFParseError(720911, "Unexpected EOF");

                    readNextChar(state);

                    SBPDFCore.addB(tmpRef, idxRef, getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null));
                    tmpArr = tmpRef[0];

                    obj = new TElPDFName(state.owner);
                    ((TElPDFName)obj).setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                    byte [] name = SBPDFCore.normB(tmpRef, idxRef[0]);
                    tmpArr = tmpRef[0];
                    ((TElPDFName)obj).setData(name);
                } else if ((((state.c[0] & 0xFF)) == (0x25 /* '%' */)))
                {
                    byte [][] tmpRef = new byte [][] {tmpArr};
                    int [] idxRef = new int [] {0};
                    SBPDFCore.addB(tmpRef, idxRef, (byte)(state.c[0] & 0xFF));
                    tmpArr = tmpRef[0];

                    if (state.eof)
                        throw new EElPDFParseError(720911, "Unexpected EOF");

                    readNextChar(state);

                    // The byte after the comment text is the line break that stopped the scan, or
                    // whatever byte is in c when the stream ended.
                    SBPDFCore.addB(tmpRef, idxRef, getWhile(state, new fcnd(SBPDFCore.class, "cndNeol", new Class [] {Byte.TYPE}), true, null));
                    tmpArr = tmpRef[0];

                    int b = state.c[0] & 0xFF;
                    SBPDFCore.addB(tmpRef, idxRef, (byte)b);
                    tmpArr = tmpRef[0];

                    if (!state.eof)
                    {
                        readNextChar(state);
                        // a CR followed by LF is kept as one line break
                        if ((b == 0xD) && !state.eof && (((state.c[0] & 0xFF)) == (0xA /* #$A */)))
                        {
                            SBPDFCore.addB(tmpRef, idxRef, (byte)(state.c[0] & 0xFF));
                            tmpArr = tmpRef[0];
                            if (!state.eof)
                                readNextChar(state);
                        }
                    }

                    obj = new TElPDFComment(state.owner);
                    ((TElPDFComment)obj).setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                    byte [] comment = SBPDFCore.normB(tmpRef, idxRef[0]);
                    tmpArr = tmpRef[0];
                    ((TElPDFComment)obj).setData(comment);
                } else if ((((state.c[0] & 0xFF)) == 0x2B /* '+' */) || (((state.c[0] & 0xFF)) == 0x2D /* '-' */) || (((state.c[0] & 0xFF)) == 0x2E /* '.' */) || ((((state.c[0] & 0xFF)) - 0x30 /* '0' */ >= 0) && (((state.c[0] & 0xFF)) - 0x39 /* '9' */ <= 0)))
                {
                    obj = new TElPDFReal(state.owner);
                    ((TElPDFReal)obj).setData(getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null));
                    ((TElPDFReal)obj).setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                } else if ((((state.c[0] & 0xFF)) == 0x28 /* '(' */))
                {
                    obj = new TElPDFString(state.owner);
                    ((TElPDFString)obj).setData(getString(state));

                    ((TElPDFString)obj).setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                } else if ((((state.c[0] & 0xFF)) == 0x3C /* '<' */ - ((0x3C /* '<' */ / 255) * 255)))
                {
                    if (state.eof)
                        throw new EElPDFParseError(720911, "Unexpected EOF");

                    readNextChar(state);
                    if ((((state.c[0] & 0xFF)) == 0x3C /* '<' */ - ((0x3C /* '<' */ / 255) * 255)))
                    {
                        if (state.eof)
                            throw new EElPDFParseError(720911, "Unexpected EOF");

                        readNextChar(state);
                        // The whitespace after "<<" is stored as the dictionary's leading text,
                        // and the position steps back so readObjs starts on the byte already held
                        // in c.
                        data = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);
                        if (!state.eof)
                            state.f.setPosition(state.f.getPosition() - 1);
                        obj = readDict(state, data);
                    } else
                    {
                        // hexadecimal string
                        byte [][] tmpRef = new byte [][] {tmpArr};
                        int [] idxRef = new int [] {0};
                        SBPDFCore.addB(tmpRef, idxRef, (byte)(60 /* '<' */));
                        tmpArr = tmpRef[0];
                        // Bytes are consumed up to the closing byte, keeping only those fltHex
                        // accepts, so the stored text can be shorter than the source; the closing
                        // byte is then appended.
                        SBPDFCore.addB(tmpRef, idxRef, getWhile(state, new fcnd(SBPDFCore.class, "cndNaBr", new Class [] {Byte.TYPE}), true, new fcnd(SBPDFCore.class, "fltHex", new Class [] {Byte.TYPE})));
                        tmpArr = tmpRef[0];
                        SBPDFCore.addB(tmpRef, idxRef, (byte)(state.c[0] & 0xFF));
                        tmpArr = tmpRef[0];
                        tmpArr = (byte [])system.fpc_setlength_dynarr_generic(tmpArr, new byte [idxRef[0]], false, true);

                        if (state.eof)
                            throw new EElPDFParseError(720911, "Unexpected EOF");

                        readNextChar(state);
                        data = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);
                        obj = new TElPDFString(state.owner);
                        ((TElPDFString)obj).setData(tmpArr);
                        ((TElPDFString)obj).setAfter(data);
                    }

                } else if ((((state.c[0] & 0xFF)) == 0x5B /* '[' */ - ((0x5B /* '[' */ / 255) * 255)))
                {
                    // The whitespace after '[' becomes the array's leading text, and the position
                    // steps back for the same reason as for dictionaries.
                    if (state.eof)
                        throw new EElPDFParseError(720911, "Unexpected EOF");

                    readNextChar(state);
                    data = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);
                    if (!state.eof)
                        state.f.setPosition(state.f.getPosition() - 1);

                    obj = readArray(state, data);
                } else if ((((state.c[0] & 0xFF)) == 0x5D /* ']' */ - ((0x5D /* ']' */ / 255) * 255)))
                {
                    // The ']' marker is returned as a TPDFEndA object that readObjs treats as the
                    // end of an array; it is never kept in the tree.
                    if (!state.eof)
                        readNextChar(state);

                    obj = new TPDFEndA(state.owner);
                } else if ((((state.c[0] & 0xFF)) == 0x3E /* '>' */ - ((0x3E /* '>' */ / 255) * 255)))
                {
                    // A '>' must be followed by a second '>', giving the TPDFEndD marker that ends
                    // a dictionary in readObjs; a single '>' is a bad object.
                    if (state.eof)
                        throw new EElPDFParseError(720911, "Unexpected EOF");

                    readNextChar(state);
                    if (((state.c[0] & 0xFF)) != 0x3E /* '>' */)
                        throw new EElPDFParseError(720909, "Bad object");

                    if (!state.eof)
                        readNextChar(state);

                    obj = new TPDFEndD(state.owner);
                } else
                {
                    // Any other start is read as a bare token and compared with the keywords obj,
                    // R, null, true, false, xref, trailer and endobj; xref and trailer are read by
                    // readXref, and anything else fails with the stream position.
                    data = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null);

                    byte [][] dataRef = new byte [][] {data};
                    SBPDFUtils.trimArray(dataRef);
                    data = dataRef[0];

                    // For "obj" the whitespace after the keyword becomes the indirect object's
                    // leading text; the object numbers before it were already returned by earlier
                    // calls.
                    if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("obj")))
                    {
                        tmpArr = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);
                        // the object body has to start on a new line
                        if ((tmpArr == null) || (tmpArr.length == 0) || (((tmpArr[0] & 0xFF) != 0xA) && ((tmpArr[0] & 0xFF) != 0xD)))
                        {
                            // A body that does not start on a new line gets FNewLine as its
                            // leading text instead, and the file is marked for reassembly.
                            tmpArr = SBUtils.bytesOfString(state.owner.FNewLine);
                            state.owner.FPromptReassemble = true;
                        }

                        if (!state.eof)
                            state.f.setPosition(state.f.getPosition() - 1);

                        // The body is read recursively, and one byte is then read to bring this
                        // state's read-ahead byte back in step with the stream the inner call
                        // moved.
                        obj = state.owner.read1Obj(state.f);

                        if (!readNextChar(state))
                            throw new EElPDFParseError(720911, "Unexpected EOF");

                        // Comments between "obj" and the body are skipped until a real object
                        // appears.
                        while (obj instanceof TElPDFComment)
                        {
                            tmpArr = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);

                            if (!state.eof)
                                state.f.setPosition(state.f.getPosition() - 1);

                            obj = state.owner.read1Obj(state.f);

                            if (!readNextChar(state))
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                        }

                        // an empty object body is read as null
                        if (obj instanceof TPDFEndObj)
                        {
                            // When endobj comes right after "obj", the body is replaced by a null
                            // object and parsing resumes at the endobj, which is then read as the
                            // closing token below.
                            state.f.setPosition(obj.getOrigOffset());
                            obj = new TElPDFNull(state.owner);
                            if (!readNextChar(state))
                                throw new EElPDFParseError(720911, "Unexpected EOF");
                        }

                        // objPos marks the spot after the body; it is where the missing-endobj
                        // recovery below restarts from.
                        long objPos = state.f.getPosition();

                        data = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null);
                        dataRef = new byte [][] {data};
                        SBPDFUtils.trimArray(dataRef);
                        data = dataRef[0];

                        // A "stream" keyword after the body requires the body to be a dictionary,
                        // which becomes the stream's dictionary; the token after the stream should
                        // then be endobj.
                        if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("stream")))
                        {
                            if (!(obj instanceof TElPDFDictionary))
                                throw new EElPDFParseError(720914, "Illegal stream dictionary");

                            obj = readStream(state, (TElPDFDictionary)obj);
                            objPos = state.f.getPosition();
                            data = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null);
                        }
                        dataRef = new byte [][] {data};
                        SBPDFUtils.trimArray(dataRef);
                        data = dataRef[0];
                        if ((data != null) && (data.length > 6) && SBBufferUtils.compareMem(data, 0, SBUtils.bytesOfString("endobj"), 0, 6))
                        {
                            // endobj is directly followed by other text: step back to just after endobj
                            state.f.setPosition(state.f.getPosition() - ((data != null) ? data.length : 0) + 5);
                            // Example: "endobjtrailer" is 13 bytes; stepping back by 13 - 5 and
                            // reading one byte puts c on the first byte after "endobj", and data
                            // is then cut to its 6 bytes.
                            readNextChar(state);
                            data = (byte [])system.fpc_setlength_dynarr_generic(data, new byte [6], false, true);
                        }

                        if (!SBBufferUtils.compareMem(data, SBUtils.bytesOfString("endobj")))
                        {
                            // The misspelled token enbobj is accepted as endobj, with the file
                            // marked for reassembly.
                            if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("enbobj")))
                            {
                                state.owner.FPromptReassemble = true;
                            } else
                            {
                                // endobj is missing: decide from what follows whether the object may end here
                                state.f.setPosition(objPos - 1);
                                // With endobj missing, the parser returns to objPos and reads on.
                                // The object may end here if an endobj follows later, another "N G
                                // obj" starts, an xref section begins, or '>>' is followed by
                                // endobj; a parse error is only acceptable when the token found
                                // was startxref. Any other case is a bad object.
                                TElPDFObject next;
                                boolean ok;
                                try
                                {
                                    next = read1Obj(state.f);
                                    while (next instanceof TElPDFComment)
                                    {
                                        tmpArr = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);

                                        if (!state.eof)
                                            state.f.setPosition(state.f.getPosition() - 1);

                                        next = read1Obj(state.f);

                                        if (!readNextChar(state))
                                            throw new EElPDFParseError(720911, "Unexpected EOF");
                                    }
                                    ok = false;
                                }
                                catch (Exception e)
                                {
                                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                        throw e;
                                    // A parse error while looking ahead is accepted only when the
                                    // token where endobj was expected is startxref, meaning the
                                    // object ran up to the file's closing lines.
                                    ok = SBBufferUtils.compareMem(data, SBPDFCore.PDF_CONST_ARR_STARTXREF);
                                    next = null;
                                }

                                // A later endobj is taken as this object's end, and parsing
                                // continues from that endobj so it is consumed by the next read.
                                if (next instanceof TPDFEndObj)
                                {
                                    state.f.setPosition(next.getOrigOffset());
                                    if (!readNextChar(state))
                                        throw new EElPDFParseError(720911, "Unexpected EOF");
                                } else
                                {
                                    // Two more reads must give an integer and an indirect object,
                                    // which confirms that a new "N G obj" begins at the number
                                    // just read.
                                    if (next instanceof TElPDFReal)
                                    {
                                        if ((state.owner.read1Obj(state.f) instanceof TElPDFReal) && (state.owner.read1Obj(state.f) instanceof TElPDFIndirect))
                                            ok = true;
                                    } else if (next instanceof TElPDFXRef)
                                        ok = true;
                                    else if (next instanceof TPDFEndD)
                                    {
                                        // A stray '>>' followed by endobj closes the object;
                                        // objPos moves past that endobj so parsing resumes after
                                        // it.
                                        readNextChar(state);
                                        getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);
                                        data = getWhile(state, new fcnd(SBPDFCore.class, "cndNsps", new Class [] {Byte.TYPE}), true, null);
                                        if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("endobj")))
                                        {
                                            ok = true;
                                            objPos = state.f.getPosition() + 1;
                                        }
                                    }
                                    // Parsing resumes from objPos, and reassembly is flagged
                                    // because the object was closed without a proper endobj.
                                    state.f.setPosition(objPos - 1);
                                    if (!ok)
                                        throw new EElPDFParseError(720909, "Bad object");
                                    state.owner.FPromptReassemble = true;
                                }
                            }
                        }
                        // The whitespace after endobj becomes the indirect object's trailing text
                        // and the whitespace after "obj" its leading text.
                        data = getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null);

                        TElPDFIndirect i = new TElPDFIndirect(state.owner);
                        i.setAfter(data);
                        i.setBefore(tmpArr);
                        i.setObj(obj);
                        obj = i;
                    } else if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("R", (short) 0))))
                    {
                        // For "R" the reference object receives its numbers later in readObjs
                        // through setNumbers, from the two integers read before it.
                        obj = new TElPDFRef(state.owner);
                        obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                        obj.setData(data);
                    } else if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("null")))
                    {
                        obj = new TElPDFNull(state.owner);
                        obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                        obj.setData(data);
                    } else if ((SBBufferUtils.compareMem(data, SBUtils.bytesOfString("true"))) || (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("false"))))
                    {
                        obj = new TElPDFBoolean(state.owner);
                        obj.setAfter(getWhile(state, new fcnd(SBPDFCore.class, "cndSps", new Class [] {Byte.TYPE}), true, null));
                        obj.setData(data);
                    } else if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("xref")))
                        obj = readXref(state, true);
                    else if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("trailer")))
                        obj = readXref(state, false);
                    else if (SBBufferUtils.compareMem(data, SBUtils.bytesOfString("endobj")))
                        obj = new TPDFEndObj(state.owner);
                    else
                        throw new EElPDFParseError(720912, (int) state.f.getPosition(), "Unexpected character");
                }
                // Every branch has read one byte past the object's text; stepping back leaves that
                // byte as the start of the next read1Obj call.
                if (!state.eof)
                    state.f.setPosition(state.f.getPosition() - 1);

                if (obj != null)
                {
                    // FOrigOffset is the first non-space byte of the object; FSize counts its
                    // bytes in the file.
                    obj.FFile = state.owner;
                    obj.FOrigOffset = pstart;
                    if (obj instanceof TElPDFStream)
                    {
                        if (!((TElPDFStream)obj).FStreamLoaded)
                        {
                            long endDataLen = (((TElPDFStream)obj).FEndData != null) ? (long)((TElPDFStream)obj).FEndData.length : 0;
                            // An unloaded stream's size adds its header, data and tail:
                            // "stream\r\n" (8) + 100 data bytes + "\r\nendstream" (11) gives 119.
                            obj.FSize = ((TElPDFStream)obj).FStreamSize + ((obj.FData != null) ? (long)obj.FData.length : 0) + endDataLen;
                        } else
                            obj.FSize = (obj.FData != null) ? (long)obj.FData.length : 0;
                    } else
                        obj.FSize = (obj.FData != null) ? (long)obj.FData.length : 0;
                }
                result = obj;

                return result;
            }
            finally
            {
                // The temporary buffers and the read-ahead byte are released on every exit,
                // including the early null returns and thrown errors.
                byte [][] releaseRef = new byte [][] {data};
                SBUtils.releaseArray(releaseRef);
                releaseRef = new byte [][] {tmpArr};
                SBUtils.releaseArray(releaseRef);
                releaseRef = new byte [][] {state.c};
                SBUtils.releaseArray(releaseRef);
                state.c = releaseRef[0];
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    // mode 2 reads dictionary entries (name, then value); any other mode appends to the array
    public static final void addObj(NumberParseFrame o, TElPDFObject obj) {
      // Arrays simply append; a dictionary stores the value under the key name read last, with the
      // whitespace after that name as the gap before the value.
      if (o.mode != 2) {
        o.a.add(obj);
      } else {
        // Clearing value makes the next object read in a dictionary a key again.
        obj.setBetween(o.di_sp);
        ((TElPDFDictionary)o.a).add(SBUtils.bytesOfString(o.di), obj);
        o.value = false;
      }
    }

    // Flushes integers held back while waiting for a possible reference or indirect object
    public static final void cleanUpNums(NumberParseFrame o) {
      // One pending integer goes through addObj, so in a dictionary it becomes the value of the
      // current key; two pending integers are appended directly in array mode.
      if (o.n != 2) {
        if (o.n == 1) {
          addObj(o, o.n1);
        }
      } else {
        // Two pending integers in a dictionary mean a value followed by a stray number without a
        // key, which cannot be stored.
        if (o.mode == 2) {
          throw new EElPDFParseError(720909, "Bad object");
        } else {
          o.a.add(o.n1);
          o.a.add(o.n2);
        }
      }
      o.n = 0;
    }

    /**
     * Reads objects into a until the closing marker for mode (1 array, 2 dictionary) or end of
     * stream; comments are dropped. Up to two integers are held in n1 and n2 until it is known
     * whether an R or an indirect object consumes them. Example: "[1 0 R 5]" gives 1 and 0
     * pending, R takes them as its numbers, 5 is pending at ']' and is flushed by the final
     * cleanUpNums.
     */
    protected final void readObjs(TElStream f, TElPDFArray a, int mode) {
      NumberParseFrame o = new NumberParseFrame();
      o.hiddenDi = "";
      o.hiddenDiSp = new byte[0];
      o.hiddenN1 = null;
      o.hiddenN2 = null;
      o.hiddenN = 0;
      o.hiddenValue = false;
      o.a = a;
      o.mode = mode;
      o.n = 0;
      o.value = false;
      try {
        // The loop also ends when read1Obj returns null, which happens at end of stream.
        while (SBStreams.streamSize(f) >= f.getPosition()) {
          TElPDFObject obj = read1Obj(f);
          if (obj == null) {
            break;
          }
          if (obj instanceof TElPDFComment) {
            continue;
          }
          // A closing marker of the wrong kind, such as ']' inside a dictionary, is a bad object;
          // the right one ends the read.
          if (obj instanceof TPDFEndA) {
            if (o.mode != 1) {
              throw new EElPDFParseError(720909, "Bad object");
            }
            break;
          }
          if (obj instanceof TPDFEndD) {
            if (o.mode != 2) {
              throw new EElPDFParseError(720909, "Bad object");
            }
            break;
          }
          // Any object other than an integer, an indirect object or a reference first flushes the
          // pending integers, since they cannot belong to it.
          if (obj instanceof TElPDFReal && (((TElPDFReal)obj).getIsInt()) ||
                obj instanceof TElPDFIndirect ||
                obj instanceof TElPDFRef) { } else {
            cleanUpNums(o);
          }
          // In a dictionary the object read when no value is awaited must be a name; it becomes
          // the key, and its trailing whitespace is kept for addObj.
          if (o.mode == 2 && !o.value) {
            if (obj instanceof TElPDFName) {
              cleanUpNums(o);
              o.di = ((TElPDFName)obj).getName();
              o.di_sp = obj.getAfter();
              o.value = true;
            } else {
              throw new EElPDFParseError(720909, "Bad object");
            }
            continue;
          }
          // Up to two integers are kept back, as they may be the numbers of a reference or indirect object
          if (obj instanceof TElPDFReal &&
                (((TElPDFReal)obj).getIsInt())) {
            if (o.n == 0) {
              o.n1 = (TElPDFReal)obj;
              o.n++;
            } else if (o.n == 1) {
              o.n2 = (TElPDFReal)obj;
              o.n++;
            } else if (o.n == 2) {
              addObj(o, o.n1);
              o.n1 = o.n2;
              o.n2 = (TElPDFReal)obj;
            }
            continue;
          }
          // An indirect object needs exactly two pending integers for its object and generation
          // numbers.
          if (obj instanceof TElPDFIndirect) {
            if (o.n != 2) {
              throw new EElPDFParseError(720902, "Invalid indirect object");
            }
            ((TElPDFIndirect)obj).setObjNumber((int)(o.n1.getIntValue()));
            ((TElPDFIndirect)obj).setGenNumber((int)(o.n2.getIntValue()));
            o.n = 0;
            addObj(o, obj);
            continue;
          }
          // A reference also needs two pending integers; they are consumed as its numbers before
          // it is added.
          if (obj instanceof TElPDFRef) {
            if (o.n != 2) {
              throw new EElPDFParseError(720900, "Invalid reference");
            }
            ((TElPDFRef)obj).setNumbers((int)(o.n1.getIntValue()), (int)(o.n2.getIntValue()));
            o.n = 0;
          } else {
            cleanUpNums(o);
          }
          addObj(o, obj);
        }
        // Integers still pending at the end are flushed, as the array example above shows.
        cleanUpNums(o);
      } finally {
        String[] disWrapperOut1 = new String[1];system.fpc_initialize_array_unicodestring(disWrapperOut1,0);disWrapperOut1[0] = o.di;SBUtils.releaseString(disWrapperOut1);o.di = disWrapperOut1[0];
        byte[][] di_spWrapperOut1 = new byte[1][];system.fpc_initialize_array_dynarr(di_spWrapperOut1,0);di_spWrapperOut1[0] = o.di_sp;SBUtils.releaseArray(di_spWrapperOut1);o.di_sp = di_spWrapperOut1[0];
      }
    }

    /**
     * Reads the first object from offset 0 as the header comment and derives fVersion from it,
     * then checks that the second line is a comment of at least 4 bytes made only of bytes from
     * 128 up, apart from line breaks. Every deviation sets FPromptReassemble; only errors that
     * defaultExceptionHandler asks to propagate escape.
     */
    protected final void readDocumentVersion(TElStream f) {
      String s = "";
      f.setPosition(0);
      fVersion = 0;
      TElPDFObject obj = read1Obj(f);
      try {
        if (!(obj instanceof TElPDFComment)) {
          FPromptReassemble = true;
        } else {
          // getComment returns the text after '%', so the header must begin with "PDF-".
          s = SBStrUtils.stringTrim(SBUtils.stringOfBytes(((TElPDFComment)obj).getComment()));
          // Not a PDF file header
          if (!SBStrUtils.stringStartsWith(s, "PDF-")) {
            FPromptReassemble = true;
          } else {
            // For "PDF-1.7": the substring from position 5 is "1.7", the dot is at 2, the minor 7
            // is below 10 so it becomes 70, and the major 1 adds 100, giving 170.
            s = SBStrUtils.stringSubstring(s, 5);
            int pt = SBStrUtils.stringIndexOf(s, (char)46);
            if (pt >= 1) {
              try {
                if ((s == null ? 0 : s.length()) > pt) {
                  fVersion = SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, pt + 1));
                }
                // A one-digit minor is scaled so that 1.7 and 1.70 both give 170; save reverses
                // the scaling when it writes the header.
                if (fVersion < 10) {
                  fVersion = fVersion * 10;
                }
                int fv1 = SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, 1, pt - 1)) * 100;
                fVersion += fv1;
              }
              catch
              (
              	Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                  throw e;
                }
                fVersion = 0;
                FPromptReassemble = true;
              }
            } else {
              // Without a dot the whole number is the major version, so "PDF-2" gives 200, and a
              // non-number gives 0.
              fVersion = SBStrUtils.strToIntDef(s, 0) * 100;
            }
            TElPDFObject secondLineObj = null;
            try {
              // The second line is read as a separate object; failing to parse it only marks the
              // file for reassembly.
              secondLineObj = read1Obj(f);
            }
            catch
            (
            	Exception e) {
              if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
              }
              FPromptReassemble = true;
              secondLineObj = null;
            }
            if (!(secondLineObj instanceof TElPDFComment)) {
              FPromptReassemble = true;
            } else {
              byte[] b = ((TElPDFComment)secondLineObj).getComment();
              if (b == null || (b == null ? 0 : b.length) < 4) {
                FPromptReassemble = true;
              }
              // check for the high characters
              for (int i = (b == null ? 0 : b.length)-1; i>= 0; i--) {
                // Any byte below 128 other than CR or LF fails the binary-marker check; one such
                // byte is enough to flag reassembly.
                if ((((b[i]) & 0xFF) < 128) && (((b[i]) & 0xFF) != 10) && (((b[i]) & 0xFF) != 13)) {
                  FPromptReassemble = true;
                  break;
                }
              }
              byte[][] bWrapperOut1 = new byte[1][];system.fpc_initialize_array_dynarr(bWrapperOut1,0);bWrapperOut1[0] = b;SBUtils.releaseArray(bWrapperOut1);b = bWrapperOut1[0];
            }
          }
        }
      } finally {
        String[] sWrapperOut1 = new String[1];system.fpc_initialize_array_unicodestring(sWrapperOut1,0);sWrapperOut1[0] = s;SBUtils.releaseString(sWrapperOut1);s = sWrapperOut1[0];
      }
    }

	/**
	 * Class for handling PDF files.
	 */
	protected final void readCrossRefs(TElStream stream)
	{
		// Locates the newest cross-reference section from the tail of the file and follows the
		// Prev chain, filling FXrefs and fTrailer. Classic tables are parsed line by line from the
		// section text readXref stored; cross-reference streams go through readCrossRefStream. Any
		// structural trouble sets fixNeeded, and the whole table is then rebuilt by scanning the
		// file.
		byte[] buf = SBUtils.emptyArray();
		byte[] buf1 = SBUtils.emptyArray();
		String sb = "";
		long xlen = SBStreams.streamSize(stream);
		// At most the last 1024 bytes are read into buf; st is the absolute offset of its first
		// byte.
		if (xlen > 1024)
			xlen = 1024;
		stream.setPosition(SBStreams.streamSize(stream) - xlen);
		long st = stream.getPosition();
		
		buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[(int)xlen], false, true);
		buf1 = new byte[0];
		long pos1 = 0, len1 = 0;
		long[] lds = new long[0];
		boolean fixNeeded = false, startXrefFound = false;
		
		try 
		{
			{
				byte[][] tmpb = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpb,0);
				
				tmpb[0] = buf;
				SBStreams.streamRead(stream, tmpb);
				buf = tmpb[0];
			}
			// bpos walks backwards through buf from its last byte; each turn of the loop examines
			// the line ending before it.
			long bpos = xlen - 1;
			long cnt;
			boolean nonOneByteEOF = false;
			// searching backwards for the %%EOF marker
			do
			{
				cnt = bpos;
				{
					byte[][] tmpb = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpb,0);
					
					tmpb[0] = buf;
					long[]l = {cnt};
					
					// findCrBack finds the line break before cnt; a result within two bytes of the
					// search point means an empty line or the second half of CR LF, so the search
					// is repeated once.
					int newBpos = SBPDFCore.findCrBack(tmpb, l);
					buf = tmpb[0];
					bpos = l[0];
					pos1 = newBpos;
				}
				if (cnt - pos1 <= 2)
				{
					{
						byte[][] tmpb = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpb,0);
						tmpb[0] = buf;
						long[]l = {bpos};
						
						int rs = SBPDFCore.findCrBack(tmpb, l);
						buf = tmpb[0];
						bpos = l[0];
						pos1 = rs;
					}
				}
				// Lines at least 64 bytes into the buffer are examined here; a line nearer the
				// start may be cut by the window edge, so the window is moved back first.
				if (pos1 >= 64)
				{
					fcnd cndNeol = new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class});
					
					long[] ls = {pos1};
					SBPDFCore.skipUntil(buf, ls, cndNeol);
					pos1 = ls[0];
					
					ls[0] = pos1;					
					SBPDFCore.skipWhile(buf, ls, cndNeol);
					len1 = ls[0] - pos1;
					buf1 = new byte[0];
					
					buf1 = SBStrUtils.sbCopy(buf, (int)pos1, (int)len1);
					{
						byte[][] tmpb = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpb,0);
						tmpb[0] = buf1;
						SBPDFUtils.trimArray(tmpb);
						buf1 = tmpb[0];
					}
					// truncated EOF markers are accepted as well
					nonOneByteEOF = SBBufferUtils.compareMem(buf1, SBUtils.bytesOfString("%%EOF"))
						|| SBBufferUtils.compareMem(buf1, SBUtils.bytesOfString("%%EO")) || SBBufferUtils.compareMem(buf1, SBUtils.bytesOfString("%%"));
				}
				else
				// reached the beginning of the stream
				if (st <= 64)
				{
					// Nothing was found and the start of the file is near, so FXrefs and fTrailer
					// stay empty; load then sees the missing trailer and rebuilds the table.
					return;
				}
				else
				{
					// When the scan had gone far into the window, the next window is placed to end
					// two bytes after the line break just found, so the partly examined line is
					// reread whole; without a line break the window moves back by a full buffer.
					if (cnt > 128)
					{
						if (pos1 < 0)
							// no EOL marker found
							cnt = 0;
						else
							cnt = pos1 + 2;
					}
					
					// The window moves back by xlen bytes, but never before the start of the file,
					// and the scan starts again at the end of the reloaded buffer.
					bpos = 1024 - 1;
					xlen = 1024 - 1 - cnt;
					if (xlen >= st)
						xlen = st;
					st = st - xlen;
					stream.setPosition(st);
					{
						byte[][] tmpb1 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpb1,0);
						tmpb1[0] = buf;
						SBStreams.streamRead(stream, tmpb1);
						buf = tmpb1[0];
					}
				}
			} while (!((bpos <= 0) || nonOneByteEOF));
			// Once an EOF line is found the loop stops, and the line just before it should hold
			// the section offset.
			xlen = bpos;
			
			// the line before the EOF marker holds the offset of the last cross-reference section
			{
				byte[][] tmpb1 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpb1,0);
				tmpb1[0] = buf;
				long[]l = {xlen};
				int newBpos = SBPDFCore.findCrBack(tmpb1, l);
				buf = tmpb1[0];
				xlen = l[0];
				
				pos1 = newBpos;
			}
			// No line before the EOF marker means no offset can be read, and the method returns
			// with FXrefs empty.
			if (pos1 < 0)
				return;
			{
				fcnd cndNeol = new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class});
				
				long[] ls = {pos1};
				SBPDFCore.skipUntil(buf, ls, cndNeol);
				pos1 = ls[0];
				ls[0] = pos1;
				SBPDFCore.skipWhile(buf, ls, cndNeol);
				len1 = ls[0] - pos1;
				buf1 = SBStrUtils.sbCopy(buf, (int)pos1, (int)len1);
			}
			// The offset line is normally just the number; a line like "startxref 12345" falls
			// back to the text after the last space.
			sb = SBStrUtils.stringTrim(SBUtils.stringOfBytes(buf1));
			bpos = SBStrUtils.strToIntDef(sb, -1);
			if (bpos < 0)
			{
				pos1 = SBStrUtils.stringLastIndexOf(sb, ' ');
				if (pos1 >= 1)
					bpos = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(sb, (int)(pos1 + 1)), -1);
			}
			{
				String[] tmps = new String[1];
				system.fpc_initialize_array_unicodestring(tmps, 0);
				tmps[0] = sb;
				SBUtils.releaseString(tmps);
				sb = tmps[0];
			}
			// Stored even when negative, in which case reading stops; a later incremental save
			// writes this value as Prev.
			fLastXrefPos = (int)bpos;
			if (bpos < 0)
				return;
			
			boolean isStream;
			boolean trailerFound;
			int len2;
			int xStartPos, xEntries, xCount, objectNo;
			long xEndPos;
			TElPDFObject fileObj;
			int xTmp;
			try
			{
				// following the chain of previous cross-reference sections
				while (true)
				{
					// lds records the offset of every section read, for the cycle check and the
					// EOF-line checks below.
					xTmp = (lds == null ? 0 : lds.length);
					lds = (long[])system.fpc_setlength_dynarr_generic(lds, new long[xTmp + 1], false, true);
					lds[xTmp] = bpos;
					stream.setPosition(bpos);
					fileObj = read1Obj(stream);
					// A number where a section should start means "N G obj": a cross-reference
					// stream, which readCrossRefStream reads from the same offset.
					if (fileObj instanceof TElPDFReal)
					{
						// cross-reference stream
						FXRefStreamsUsed = true;
						fileObj = readCrossRefStream(stream, (int)bpos);
						FXRefStreamObj = fileObj;
					}
					// Anything other than a section object means the file layout is not supported;
					// the error is caught below and triggers a rebuild.
					if ((fileObj == null) || !(fileObj instanceof TElPDFXRef))
						throw new EElPDFError(720915,"Unsupported document version");
					buf = fileObj.getData();
					// The first trailer read belongs to the newest section and is the one kept;
					// older sections only contribute entries.
					if (fTrailer == null)
						fTrailer = ((TElPDFXRef)fileObj).fTrailer;
					// A Prev that is not an integer stops the chain and returns at once, skipping
					// the rebuild check at the end; a missing Prev ends the chain after this
					// section.
					TElPDFObject prevObj = ((TElPDFXRef)fileObj).fTrailer.getItemByName("Prev");
					if (prevObj != null)
						if (prevObj instanceof TElPDFReal && ((TElPDFReal)prevObj).getIsInt())
							bpos = ((TElPDFReal)prevObj).getIntValue();
						else
							return;
					else
						bpos = -1;
					
					// Cross-reference streams were already turned into entries by
					// processCrossRefStream, so only classic tables are parsed here.
					if (!((TElPDFXRef)fileObj).FStreamUsed)
					{
						byte[][] tmpb1 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpb1,0);
						tmpb1[0] = buf;
						long[]l = {0};
						int newPos = SBPDFCore.findCrOrSp(tmpb1, l);
						buf = tmpb1[0];
						pos1 = l[0];		
						xTmp = newPos;
						len2 = xTmp + 1;
						
						buf1 = SBStrUtils.sbCopy(buf, 0, len2);
						{
							byte[][] tmpb = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpb, 0);
							tmpb[0] = buf1;
							SBPDFUtils.trimArray(tmpb);
							buf1 = tmpb[0];
						}
						// The section text must start with the xref keyword; otherwise the table
						// is rebuilt.
						if (!SBBufferUtils.compareMem(buf1, SBUtils.bytesOfString("xref")))
						{
							fixNeeded = true;
						}
						else
						{
							// xCount remembers how many entries existed before this section, so
							// additions made by it can be detected.
							xCount = FXrefs.getCount();
							xEndPos = pos1;
							// reading subsection headers up to the trailer
							sections:
							while (true)
							{
								{
									byte[][] tmpb2 = new byte[1][];
									system.fpc_initialize_array_dynarr(tmpb2,0);
									tmpb2[0] = buf;
									long[]l2 = {xEndPos};
									int rs = SBPDFCore.findCr(tmpb2, l2);
									buf = tmpb2[0];
									pos1 = l2[0];
									
									xTmp = rs;
									
									len2 = (int)(xTmp - xEndPos + 1);
									buf1 = SBStrUtils.sbCopy(buf, (int)xEndPos, len2);
								}
								{
									byte[][] tmpb2 = new byte[1][];
									system.fpc_initialize_array_dynarr(tmpb2,0);
									tmpb2[0] = buf1;
									SBPDFUtils.trimArray(tmpb2);
									buf1 = tmpb2[0];
								}
								// Blank lines between subsection headers are skipped.
								if ((buf1 == null ? 0 : buf1.length) == 0)
								{
									xEndPos = pos1;
									continue;
								}
								// stringIndexOf is 1-based here, so a result of 1 or more means
								// the line contains "trailer" and the subsections are over.
								trailerFound = (SBStrUtils.stringIndexOf(SBUtils.stringOfBytes(buf1), "trailer") >= 1);
								if (trailerFound)
									break;
								sb = SBUtils.stringOfBytes(buf1);
								
								len2 = SBStrUtils.stringIndexOf(sb, ' ');
								if (len2 < 1)
								{
									clearXrefs();
									fixNeeded = true;
									break;
								}
								// The header is "start count"; a missing space or a non-numeric
								// start discards all entries and forces a rebuild.
								xStartPos = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(sb, 1, len2 - 1)), -1);
								if (xStartPos < 0)
								{							
									clearXrefs();
									fixNeeded = true;
									break;
								}
								len2++;
								xEntries = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(sb, len2)), -1);
								// An empty or unreadable count is tolerated when an EOF line lies
								// within 16 bytes before this section; if it is also the first
								// section and the trailer has an integer XRefStm,
								// FSplitHybridReferenceSection is set. Otherwise the table is
								// rebuilt when there is no Prev or an EOF line lies between Prev
								// and this section.
								if (xEntries <= 0)
								{
									int last = (lds != null ? lds.length : 0) - 1;
									long eofPos = searchForEOFOffset(stream, lds[last], lds[last] - 16);
									if (lds[last] >= eofPos)
									{
										if (lds != null && lds.length == 1 && fTrailer != null
												&& fTrailer.getItemByName("XRefStm") instanceof TElPDFReal)
											FSplitHybridReferenceSection = true;
									}
									else if (bpos <= 0 || lds[last] >= searchForEOFOffset(stream, lds[last], bpos))
									{
										clearXrefs();
										fixNeeded = true;
										break;
									}
								}
								// Another subsection header after this section has already added
								// entries, in a section without Prev, marks the file for
								// reassembly.
								if (FXrefs.getCount() > xCount && bpos == -1)
									startXrefFound = true;
								objectNo = xStartPos;
								xEndPos = pos1;
								// entries of the current subsection
								while (true)						
								{
									// Once count entries are read, the next line is treated as a
									// subsection header or the trailer.
									if (xStartPos + xEntries <= objectNo)
										continue sections;
									{
										byte[][] tmpb2 = new byte[1][];
										system.fpc_initialize_array_dynarr(tmpb2,0);
										tmpb2[0] = buf;
										long[]l2 = {xEndPos};
										xTmp = SBPDFCore.findCr(tmpb2, l2);
										buf = tmpb2[0];
										pos1 = l2[0];
										
										len2 = (int)(xTmp - xEndPos + 1);
										buf1 = SBStrUtils.sbCopy(buf, (int)xEndPos, len2);
									}
									// A blank line inside the entries is skipped and clears the
									// reassembly flag set so far.
									if ((buf1 == null ? 0 : buf1.length) == 0)
									{
										xEndPos = pos1;
										startXrefFound = false;
										continue;
									}
									
									// An entry must be 18 bytes: a 10-digit offset, a space, a
									// 5-digit generation, a space and 'n' or 'f'; a longer line is
									// trimmed and accepted with reassembly flagged, any other
									// length is an error.
									if (buf1.length != 18)
									{
										byte[][] tmpb2 = new byte[1][];
										system.fpc_initialize_array_dynarr(tmpb2,0);
										tmpb2[0] = buf1;
										SBPDFUtils.trimArray(tmpb2);
										buf1 = tmpb2[0];
										if (buf1 == null || buf1.length != 18)
										{
											throw new EElPDFError(720916, "Bad cross-reference entry");
										}
										startXrefFound = true;
									}
									// The entry must end in exactly CR LF; any other line ending
									// marks the file for reassembly.
									if ((pos1 - xTmp != 3) || (buf[(int)(pos1 - 2)] & 0xFF) != 0xd
											|| (buf[(int)(pos1 - 1)] & 0xFF) != 0xa)
										startXrefFound = true;
									
									// Byte 17 is the entry type: 'n' for an object in use, 'f' for
									// a free one; any other value skips the line, although the
									// object number still advances.
									switch (buf1[17] & 0xff)
									{
										case 110: //n
											isStream = false;
											break;
										case 102: //f
											isStream = true;
											break;
										default:
											// unknown entry type: skipped
											objectNo++;
											xEndPos = pos1;
											continue;
									}
									// The offset comes from the first 10 bytes and the generation
									// from the 5 bytes at index 11.
									long objsPos = SBStrUtils.strToInt64Def(SBStrUtils.stringTrim(SBUtils.stringOfBytes(buf1, 0, 10)), -1);
									len2 = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBUtils.stringOfBytes(buf1, 11, 5)), -1);
									// Unparsable numbers discard all entries, and the next line is
									// read as a subsection header.
									if ((len2 < 0) ||
										(objsPos < 0))
									{
										clearXrefs();
										xEndPos = pos1;
										continue sections;
									}
									// Free entries are stored with offset 0, which readRootObjs
									// and loadObjByRef then skip.
									objsPos = isStream ? 0 : objsPos;
									FXrefs.addXRef(objectNo, len2, objsPos, false, false);
									objectNo++;
									xEndPos = pos1;
								}
							}
						}
					}

					// The chain ends at a section without Prev or once a rebuild is needed.
					if (fixNeeded || bpos <= 0)
						break;
					// A Prev pointing at a section already read would loop forever, so it is
					// reported as a cycle.
					for (int i = 0, limit = (lds == null ? 0 : lds.length) - 1; i <= limit; i++)
					{
						if (lds[i] == bpos)
						{
							throw new EElPDFError(720917, "Cycle previous cross-reference");
						}
					}
				}
			}
			catch (IndexOutOfBoundsException e)
			{
				// An index past the end of a buffer means the table text is truncated or
				// malformed; it is treated like any other parse failure.
				fixNeeded = true;
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
				// Any error that defaultExceptionHandler does not ask to propagate leads to a
				// rebuild instead of a failed load.
				fixNeeded = true;
			}
		}
		finally
		{
			{
				byte[][] tmpb = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpb, 0);
				tmpb[0] = buf;
				SBUtils.releaseArray(tmpb);
				buf = tmpb[0];
			}
			{
				byte[][] tmpb = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpb, 0);
				tmpb[0] = buf1;
				SBUtils.releaseArray(tmpb);
				buf1 = tmpb[0];
			}
			{
				long[][] tmpb = new long[1][];
				system.fpc_initialize_array_dynarr(tmpb, 0);
				tmpb[0] = lds;
				SBUtils.releaseArray(tmpb);
				lds = tmpb[0];
			}
			{
				String[] tmpb = new String[1];
				system.fpc_initialize_array_unicodestring(tmpb, 0);
				tmpb[0] = sb;
				SBUtils.releaseString(tmpb);
				sb = tmpb[0];
			}
			
		}	
		// A table that could not be read, or one that produced no entries, is replaced by a full
		// scan of the file.
		if (fixNeeded || FXrefs.getCount() == 0)
			rebuildXRef(stream);
		// Set for irregular line endings or subsection layouts; the entries are used, but the file
		// is marked for reassembly.
		if (startXrefFound)
			FPromptReassemble = true;
	}

    /* Scans the stream backwards from "at" (not below "lowLimit") for a line starting with %%EOF or %%
       and returns the offset just past that line, or the stream size if none is found. */
    public final long searchForEOFOffset(TElStream stream, long at, long lowLimit) {
        // Reads at most 1024 bytes ending at at, never starting below lowLimit, and walks their
        // lines backwards. Example: at 5000 and lowLimit 4984 read only the 16 bytes from 4984.
        byte[] tmp = new byte[0];
        long av = SBStreams.streamSize(stream);
        if (av > 1024L) {
          av = 1024L;
        }

        if (at - av < lowLimit) {
          av = at - lowLimit;
        }
        stream.setPosition(at - av);
        long cnt = stream.getPosition();
        long lim = SBStreams.streamSize(stream);
        byte[] line = new byte[0];
        tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[(int) av], false, true);
        try {
        byte[][] tmpRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef, 0);
        tmpRef[0] = tmp;
        SBStreams.streamRead(stream, tmpRef);
        tmp = tmpRef[0];
        long offs = av - 1L;
        do {
            tmpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef, 0);
            tmpRef[0] = tmp;
            long[] offsRef = {offs};
            long i = SBPDFCore.findCrBack(tmpRef, offsRef);
            tmp = tmpRef[0];
            long nextOffs = offsRef[0];
            // A line break within two bytes of the search point is an empty line or the second
            // half of CR LF, so the search moves one line further back.
            if (offs - i <= 2L) {
                tmpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef, 0);
                tmpRef[0] = tmp;
                offsRef = new long[] {nextOffs};
                i = SBPDFCore.findCrBack(tmpRef, offsRef);
                tmp = tmpRef[0];
                nextOffs = offsRef[0];
            }
            // Lines are examined once they are far enough into the buffer, or when the window
            // cannot move back any further because it already starts at lowLimit.
            if (i >= 64L || lowLimit >= cnt) {
                long[] posRef = {i};
                SBPDFCore.skipUntil(tmp, posRef, new fcnd(SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
                long lineStart = posRef[0];
                posRef = new long[] {lineStart};
                SBPDFCore.skipWhile(tmp, posRef, new fcnd(SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
                long lineLen = posRef[0] - lineStart;

                line = new byte[0];
                line = SBStrUtils.sbCopy(tmp, (int) lineStart, (int) lineLen);
                byte[][] lineRef = new byte[1][];
                system.fpc_initialize_array_dynarr(lineRef, 0);
                lineRef[0] = line;
                SBPDFUtils.trimArray(lineRef);
                line = lineRef[0];
                if (SBBufferUtils.compareMem(line, SBUtils.bytesOfString("%%EOF")) || SBBufferUtils.compareMem(line, SBUtils.bytesOfString("%%"))) {
                    // Converts the buffer-relative end of the EOF line to an absolute offset:
                    // window start + line start + line length.
                    return lineLen + (cnt + lineStart);
                }
                offs = nextOffs;
            } else {
                // The window has reached the start of the stream without finding an EOF line, so
                // the stream size is returned as "not found".
                if (cnt <= 64L) {
                  return lim;
                }

                if (offs > 128L) {
                    if (i < 0L) {
                      offs = 0L;
                    }
                    else {
                      offs = i + 2L;
                    }
                }

                // The next window ends just after the last line break examined and starts no lower
                // than lowLimit, as in readCrossRefs.
                av = 1023L - offs;
                if (av >= cnt) {
                    av = cnt;
                }

                if (cnt - av < lowLimit) {
                    av = cnt - lowLimit;
                }
                cnt = cnt - av;
                stream.setPosition(cnt);
                tmpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef, 0);
                tmpRef[0] = tmp;
                SBStreams.streamRead(stream, tmpRef);
                tmp = tmpRef[0];
                offs = 1023L;
            }
        } while (offs > 0L);

        // Returning the stream size means no EOF line was found, which callers compare against
        // offsets that are always smaller.
        return lim;
        } finally {
            byte[][] tmpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef, 0);
            tmpRef[0] = tmp;
            SBUtils.releaseArray(tmpRef);
            byte[][] lineRef = new byte[1][];
            system.fpc_initialize_array_dynarr(lineRef, 0);
            lineRef[0] = line;
            SBUtils.releaseArray(lineRef);
        }
    }

    /**
     * Rebuilds the table with the whole stream as the limit; the boolean result of the
     * two-argument overload is not used here.
     */
    protected final void rebuildXRef(TElStream s) {
        rebuildXRef(s, SBStreams.streamSize(s));
    }

    /**
     * Scans from offset 0, reading object after object; every "integer, integer, indirect object"
     * run adds an entry at the first integer's offset. The main scan stops at the end of the last
     * EOF line at or before limit, and a second scan reads any objects after it up to the end of
     * the stream. Returns false when no EOF line ends by limit.
     */
    protected final boolean rebuildXRef(TElStream s, long limit) {
        try {
        byte[] data = new byte[0];

        if (FXrefs.getCount() > 0) {
          clearXrefs();
        }

        // searchForEOFOffset returns the stream size when it finds no EOF line, which equals limit
        // on the first call; a nested call with a smaller limit fails when no EOF line ends before
        // it.
        long szs = searchForEOFOffset(s, limit, 0L);
        if (szs > limit) {
          return false;
        }

        /* start offsets of the current object and of the three objects read before it */
        long cofs = 0L;
        long prvOfs = 0L;
        long prv1Ofs = 0L;
        long prv2Ofs = 0L;
        TElPDFObject prv = null;
        TElPDFObject prv1 = null;

        s.setPosition(0L);
        try {
        // cofs is the start of the current object; prvOfs, prv1Ofs and prv2Ofs are the starts of
        // the three objects read before it.
        while (szs > cofs) {
            TElPDFObject cur;
            try
            {
              cur = read1Obj(s);
            }
            catch (Exception e)
            {
              if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;

              // data gets the bytes from the failed object's start up to the byte before the read
              // stopped, which is the token that could not be parsed.
              data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[(int) (s.getPosition() - cofs - 1L)], false, true);
              s.setPosition(cofs);
              byte[][] dataRef = new byte[1][];
              system.fpc_initialize_array_dynarr(dataRef, 0);
              dataRef[0] = data;
              SBStreams.streamRead(s, dataRef);
              data = dataRef[0];
              // Only a startxref keyword after an indirect object or a comment is expected; any
              // other failure rebuilds up to the failing offset instead, and if that fails too the
              // error is rethrown.
              if (!SBBufferUtils.compareMem(data, SBPDFCore.PDF_CONST_ARR_STARTXREF)
                      || (!(prv instanceof TElPDFIndirect)) && (!(prv instanceof TElPDFComment)))
              {
                if (!rebuildXRef(s, cofs))
                  throw e;
                return false;
              }

              // The indirect object before startxref is the cross-reference stream: its generic
              // entry was added just before and is removed. Tracing "N G obj" at offsets a, b and
              // c shows prv2Ofs is a, the offset of N.
              FXrefs.removeXRef(FXrefs.getCount() - 1);
              FXRefStreamsUsed = true;
              TElPDFXRef xref = readCrossRefStream(s, (int)(prv2Ofs));
              cur = xref;
              FXRefStreamObj = cur;

              if (fTrailer == null)
              {
                fTrailer = xref.fTrailer;
              }
            }

            // The entry is added only after the indirect object parsed, so prv1Ofs, the start of
            // its object number, is the recorded offset.
            if ((prv1 instanceof TElPDFReal) && (prv instanceof TElPDFReal) && (cur instanceof TElPDFIndirect))
            {
              FXrefs.addXRef((int)(((TElPDFReal) prv1).getIntValue()), (int)(((TElPDFReal) prv).getIntValue()), prv1Ofs, false, true);
            }
            // The window of previous objects and offsets shifts by one; the offset of the next
            // object is wherever read1Obj stopped.
            long position = s.getPosition();
            prv2Ofs = prv1Ofs;
            prv1Ofs = prvOfs;
            prvOfs = cofs;
            cofs = position;
            prv1 = prv;
            prv = cur;
        }
        } finally {
            byte[][] dataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef, 0);
            dataRef[0] = data;
            SBUtils.releaseArray(dataRef);
        }

        // A classic section read during the scan supplies the trailer when no cross-reference
        // stream did.
        if (fTrailer == null && prv instanceof TElPDFXRef)
        {
          fTrailer = ((TElPDFXRef) prv).fTrailer;
        }

        /* objects after the EOF marker, up to the end of the stream */
        while (SBStreams.streamSize(s) > cofs) {
            TElPDFObject cur;
            try
            {
              // Objects after the last EOF line are added the same way, but a parse error here
              // only ends the scan.
              cur = read1Obj(s);
              if ((prv1 instanceof TElPDFReal) && (prv instanceof TElPDFReal) && (cur instanceof TElPDFIndirect))
              {
                FXrefs.addXRef((int)(((TElPDFReal) prv1).getIntValue()), (int)(((TElPDFReal) prv).getIntValue()), prv1Ofs, false, true);
              }
            }
            catch (Exception e)
            {
              if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
              break;
            }
            long position = s.getPosition();
            prv1 = prv;
            prv1Ofs = prvOfs;
            prv = cur;
            prvOfs = cofs;
            cofs = position;
        }

        // A rebuilt table always marks the file for reassembly, and FXRefRebuilded keeps
        // loadObjByRef from rebuilding again.
        FPromptReassemble = true;
        FXRefRebuilded = true;

        // When the root was already filled, its refs were built from the old table, so it is
        // refilled from the new entries.
        if (fRoot.getCount() > 0)
        {
          fRoot.clear();
          readRootObjs();
        }

        return true;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Loads object ob with generation gn through its xref entry, or returns null when there is
     * none. A compressed entry is decoded from its object stream. A plain entry needs "ob gn obj"
     * at the recorded offset, and the stream position is restored afterwards. Parse errors trigger
     * one rebuild of the table followed by a retry; after a rebuild they propagate.
     */
    protected final TElPDFIndirect loadObjByRef(TElStream s, int ob, int gn) {
        TElPDFIndirect result = null;
        TElPDFObject pobj = null;
        int objn = 0;
        int gen = 0;
        int xrind = 0;
        long ofs = 0L;
        long pos = 0L;

        try {
            xrind = FXrefs.find(ob, gn);
            result = null;
            if (xrind < 0)
            {
                return result;
            }

            // A non-zero entry type means the object lives inside an object stream, located by its
            // stream object number and index.
            if (FXrefs.getXRefs(xrind).FEntryType.fpcOrdinal() != 0)
            { /* in-stream object, load it */
                if (!FSkipObjLoadingFromObjStream)
                {
                  result = loadObjFromObjStream(ob, FXrefs.getXRefs(xrind).FStreamObj, FXrefs.getXRefs(xrind).FStreamIndex);
                }
            }
            else
            { /* object kept plain */
                ofs = FXrefs.getXRefs(xrind).Ofs;
                // Offset 0, as stored for free entries, or an offset at or past the end of the
                // stream yields null without an error.
                if ((ofs <= 0) || (SBStreams.streamSize(s) <= ofs))
                {
                    return result;
                }

                pos = s.getPosition();
                s.setPosition(ofs);

                pobj = read1Obj(s);

                if ((!(pobj instanceof TElPDFReal)) || (!((TElPDFReal) pobj).getIsInt()))
                {
                    throw new EElPDFParseError(720908, "Indirect object expected");
                }
                objn = (int)(((TElPDFReal) pobj).getIntValue());

                pobj = read1Obj(s);

                if ((!(pobj instanceof TElPDFReal)) || (!((TElPDFReal) pobj).getIsInt()))
                {
                    throw new EElPDFParseError(720908, "Indirect object expected");
                }
                gen = (int)(((TElPDFReal) pobj).getIntValue());
                // A mismatch between the numbers found at the offset and those requested means the
                // table is wrong; the parse error is caught below and leads to a rebuild.
                if ((ob != objn) || (gn != gen))
                {
                  throw new EElPDFParseError(720918, "Possible error in Xref table: indirect expected %d:%d, got %d:%d", ob, gn, objn, gen);
                }

                pobj = read1Obj(s);

                if (!(pobj instanceof TElPDFIndirect))
                {
                    throw new EElPDFParseError(720908, "Indirect object expected");
                }

                result = (TElPDFIndirect)(pobj);
                result.fObjN = ob;
                result.fGenN = gn;
                // The loaded body is detached from any earlier parent so that the indirect object
                // just returned becomes its owner.
                result.getObj().FParent = null;
                s.setPosition(pos);
            }

        } catch (Exception e) {
            // Only PDF parse errors and silent errors are recovered from, and only when
            // defaultExceptionHandler does not ask to propagate them; all other errors pass
            // through.
            if (SBBaseClasses.defaultExceptionHandler(e, "")
                    || (!(e instanceof EElPDFParseError)) && (!(e instanceof EElPDFSilentError)))
              throw e;

            if (FXRefRebuilded)
            {
              throw e;
            }
            rebuildXRef(s);
            result = loadObjByRef(s, ob, gn);
        }
        return result;
    }

    /**
     * Finds entries that share their offset with another entry, reads the object header there
     * once, and removes from fRoot the refs whose numbers do not match it. Example: entries 5 0
     * and 7 0 both at offset 1200 with "7 0 obj" there: the ref for 5 0 is removed.
     */
    protected final void verifyRefObjs(TElStream s) {
        ArrayList xrefs = null;
        TElPDFRef ref = null;
        long ofs = 0L;
        long lastOfs = 0L;
        long pos = 0L;
        TElPDFObject pobj = null;
        int genn = 0;
        int objn = 0;
        int t2 = 0;
        int t1 = 0;

        // Only entries of type 0 carry file offsets; entries inside object streams are left out of
        // the check.
        xrefs = new ArrayList(FXrefs.FEntries.getCount());
        try
        {
            for (int tmp = 0, stop = FXrefs.FEntries.getCount() - 1; tmp <= stop; tmp++)
            {
              if (FXrefs.getXRefs(tmp).FEntryType.fpcOrdinal() == 0)
                xrefs.add_2(FXrefs.FEntries.getItem(tmp));
            }
            // Sorting by offset puts all entries with the same offset next to each other, so a
            // neighbour check finds every duplicate.
            Collections.sort(xrefs, new TXrefSortByOfs());

            lastOfs = -1L;
            objn = 0;
            genn = 0;
            for (int tmp2 = 0, stop2 = xrefs.getCount() - 1; tmp2 <= stop2; tmp2++)
            {
              ofs = ((TElPDFXrefEntry) xrefs.getItem(tmp2)).Ofs;
              // Offsets outside the stream are ignored, and an entry whose neighbours have
              // different offsets is skipped without reading.
              if ((ofs > 0) && (SBStreams.streamSize(s) > ofs))
              {
                /* only entries sharing their offset with a neighbouring entry are checked */
                if (((tmp2 <= 0) || (((TElPDFXrefEntry) xrefs.getItem(tmp2 - 1)).Ofs != ofs)) &&
                  (((xrefs.getCount() - 1 <= tmp2) || (((TElPDFXrefEntry) xrefs.getItem(tmp2 + 1)).Ofs != ofs))))
                {
                  continue;
                }
                // lastOfs caches the header read, so a group of duplicates costs one read.
                if (lastOfs != ofs)
                {
                  pos = s.getPosition();
                  s.setPosition(ofs);
                  pobj = read1Obj(s);
                  if ((!(pobj instanceof TElPDFReal)) || (!((TElPDFReal) pobj).getIsInt()))
                  {
                      throw new EElPDFParseError(720908, "Indirect object expected");
                  }
                  objn = (int)(((TElPDFReal) pobj).getIntValue());

                  pobj = read1Obj(s);
                  if ((!(pobj instanceof TElPDFReal)) || (!((TElPDFReal) pobj).getIsInt()))
                  {
                      throw new EElPDFParseError(720908, "Indirect object expected");
                  }
                  genn = (int)(((TElPDFReal) pobj).getIntValue());
                  s.setPosition(pos);
                  lastOfs = ofs;
                }
                t1 = ((TElPDFXrefEntry) xrefs.getItem(tmp2)).ObjN;
                t2 = ((TElPDFXrefEntry) xrefs.getItem(tmp2)).GenN;
                // The entry whose numbers match the header keeps its ref; every other entry at the
                // same offset loses its ref, if one exists.
                if ((t1 != objn) || (t2 != genn))
                {
                  ref = findObj(t1, t2);
                  if (ref != null)
                  {
                    fRoot.remove(ref);
                  }
                }
              }
            }
        }
        finally
        {
          Object[] xrefsRef = {xrefs};
          SBUtils.freeAndNil(xrefsRef);
        }
    }

	/**
	 * Returns the indirect object numbered ObjNumber from the object stream numbered StreamNumber,
	 * or null when the stream or the object is absent. On first access the stream is decoded and
	 * every object in it is parsed and cached in FObjNumbers, FObjOffsets and FObjs; later calls
	 * only search the cache.
	 */
	protected final TElPDFIndirect loadObjFromObjStream(int ObjNumber, int StreamNumber, int StreamGeneration)
	{
		int I = 0;
		boolean Found = false;
		TElStream streamCopy = null;
		int n = 0;
		int first = 0;
		TElPDFObject pdfObj = null;
		TElPDFStream objStm = null;
		String filterName = "";
		TElPDFObject filterObj = null;
		try 
		{
			TZlibContext z = new TZlibContext();
			TElPDFRefSortedArray arr = (TElPDFRefSortedArray)(fRoot);
			// The object stream is looked up in fRoot with generation 0, so it must already be in
			// the root.
			TElPDFRef oRef = arr.find(StreamNumber, 0);
			if ((oRef != null) && (oRef.getObj() != null) && (oRef.getObj().getObj() instanceof TElPDFStream))
			{
				objStm = (TElPDFStream)(oRef.getObj().getObj());
				n = 0;
				first = 0;
				// the object stream is decompressed and parsed only on first access
				Found = ((objStm.FDecompressed != null ? objStm.FDecompressed.length : 0) == 0);
				// An empty FDecompressed means the stream has not been decoded yet; after decoding
				// it holds the data, so this block runs once per object stream.
				if (Found)
				{
					// The stream dictionary must declare Type ObjStm; N is the number of objects
					// and First the offset of the first object body within the decoded data.
					if(SBStrUtils.compareStr(SBPDFCore.getNameObjectFromDictionary(objStm.getDict(), "Type", "", true), "ObjStm") != 0)
						throw new EElPDFError(720903, "Invalid object stream".substring(0));
					n = SBPDFCore.getIntObjectFromDictionary(objStm.getDict(), "N", 0, true);
					first = SBPDFCore.getIntObjectFromDictionary(objStm.getDict(), "First", 0, true);
					// The filter is taken from a Filter name or, failing that, from the first
					// element of a Filter array.
					filterName = SBPDFCore.getNameObjectFromDictionary(objStm.getDict(), "Filter", "", false);
					if ((filterName == null) || (filterName.length() == 0))
					{
						filterObj = objStm.getDict().getItemByName("Filter");
						if (filterObj instanceof TElPDFArray)
						{
							if (((TElPDFArray)(filterObj)).getCount() > 0)
								filterObj = ((TElPDFArray)(filterObj)).getItems(0);
						}
							
						if (filterObj instanceof TElPDFName)
							filterName = ((TElPDFName)(filterObj)).getName();
					}
						
					// Any filter other than FlateDecode, including none, uses the stream data as
					// it is.
					if(SBStrUtils.compareStr(filterName, "FlateDecode") != 0)
					{
						FZlibOutputBuf = objStm.getStream();
					}
					else
					{
						// Decompression writes its output through handleZlibOutput into
						// FZlibOutputBuf, which is emptied first so no data from an earlier stream
						// remains.
						SBZlib.initializeDecompressionEx(z, true);
						try 
						{
							FZlibOutputBuf = new byte[0];
							byte[] compressed = objStm.getStream();
							byte[] compressedForSize = objStm.getStream();
							int csize = (compressedForSize != null) ? compressedForSize.length : 0;
							SBZlib.decompressEx(z, compressed, csize, (new TSBZLibOutputFunc(this, "handleZlibOutput", new Class[] {Class.forName("[B"), Integer.TYPE, TObject.class})), null);
						}
						finally
						{
							SBZlib.finalizeDecompressionEx(z);
						}
					}
					// N and First must not exceed the decoded length, and neither may be negative.
					objStm.FDecompressed = FZlibOutputBuf;
					int dataSize = (FZlibOutputBuf != null) ? FZlibOutputBuf.length : 0;
					if ((n < 0) || (n > dataSize) || (first < 0) || (first > dataSize))
						throw new EElPDFError(720903, "Invalid object stream".substring(0));
					streamCopy = new TElMemoryStream();
					try 
					{
						SBStreams.streamWrite(streamCopy, FZlibOutputBuf);
						streamCopy.setPosition(0);
						objStm.FObjNumbers = (int[])system.fpc_setlength_dynarr_generic(objStm.FObjNumbers, new int[n], false, true);
						objStm.FObjOffsets = (int[])system.fpc_setlength_dynarr_generic(objStm.FObjOffsets, new int[n], false, true);
						// header: n pairs of object number and offset relative to First
						I = 0;
						// The header holds N pairs of integers: object number and offset; anything
						// else in the header makes the stream invalid.
						while(n > I)
						{
							pdfObj = read1Obj(streamCopy);
							if (!((pdfObj instanceof TElPDFReal) && ((TElPDFReal)(pdfObj)).getIsInt()))
								throw new EElPDFError(720903, "Invalid object stream".substring(0));
							objStm.FObjNumbers[I] = (int)((TElPDFReal)(pdfObj)).getIntValue();
							pdfObj = read1Obj(streamCopy);
							if (!((pdfObj instanceof TElPDFReal) && ((TElPDFReal)(pdfObj)).getIsInt()))
								throw new EElPDFError(720903, "Invalid object stream".substring(0));
							objStm.FObjOffsets[I] = (int)((TElPDFReal)(pdfObj)).getIntValue();
							I = I + 1;
						}
						
						// Every slot starts as null, so an object that fails to parse leaves a
						// null entry rather than a stale one.
						objStm.FObjs = (TElPDFObject[])system.fpc_setlength_dynarr_generic(objStm.FObjs, new TElPDFObject[n], false, true);
						I = 0;
						while((((objStm.FObjs != null) ? objStm.FObjs.length : 0) > I) && !(false))
						{
							objStm.FObjs[I] = null;
							I = I + 1;
						}
						I = 0;
						while((((objStm.FObjNumbers != null) ? objStm.FObjNumbers.length : 0) > I) && !(false))
						{
							// Offsets are relative to First: with First 30 an offset of 12 reads
							// from byte 42 of the decoded data.
							streamCopy.setPosition(first + objStm.FObjOffsets[I]);
							pdfObj = read1Obj(streamCopy);
							if (pdfObj != null)
							{
								// Comments before an object body are skipped.
								while(pdfObj instanceof TElPDFComment)
								{
									pdfObj = read1Obj(streamCopy);
								}
								if (pdfObj != null)
								{
									// An object without trailing whitespace gets FNewLine, so it
									// stays separated from what follows when written out.
									if (((pdfObj.sp_after == null) || (pdfObj.sp_after.length == 0)))
										pdfObj.sp_after = SBUtils.bytesOfString(getNewLine());
									// Compressed objects always get generation 0 and remember
									// their stream number and index for writing cross-reference
									// streams.
									TElPDFIndirect indirect = new TElPDFIndirect(this);
									indirect.fObjN = objStm.FObjNumbers[I];
									indirect.fGenN = 0;
									indirect.fObj = pdfObj;
									indirect.FCompressed = true;
									indirect.FStreamObjNumber = StreamNumber;
									indirect.FStreamObjIndex = I;
									pdfObj.FParent = indirect;
									objStm.FObjs[I] = indirect;
								}
							}
							I = I + 1;
						}
					}
					finally
					{
						Object[] tempVar = {streamCopy};
						SBUtils.freeAndNil(tempVar);
					}
				}
				// Linear search over the cached numbers; when the number appears more than once,
				// the first occurrence is returned.
				n = (objStm.FObjNumbers != null) ? objStm.FObjNumbers.length : 0;
				I = 0;
				while((n > I) && !(false))
				{
					if (objStm.FObjNumbers[I] == ObjNumber)
						return (TElPDFIndirect)(objStm.FObjs[I]);
					I = I + 1;
				}
			}
			return null;
		}
		catch(Throwable e)
		{
			throw rethrow(e);
		}
	}

	protected final boolean isEncrypted()
	{
		boolean result = false;
		TElPDFObject eo = null;
		// fTrailer must be set before this is called. Only a reference whose object has been
		// loaded, or a direct dictionary, counts as encryption.
		eo = fTrailer.getItemByName("Encrypt");
		result = ((eo != null) && (((eo instanceof TElPDFRef) && (((TElPDFRef)(eo)).getObj() != null)) || (eo instanceof TElPDFDictionary)));
		return result;
	}

	/**
	 * Fills fRoot from FXrefs in two passes: first the entries outside object streams with a
	 * positive offset, then verifyRefObjs removes refs whose offsets hold other objects, then the
	 * compressed entries are added. Progress runs from 0 to 50 over the first pass and from 50 to
	 * 100 over the second; a cancel from the handler aborts with an error.
	 */
	protected final void readRootObjs()
	{
		if (fTrailer == null)
			throw new EElPDFParseError(720910, "Bad document trailer".substring(0));
		TElPDFObject Root = fTrailer.getItemByName("Root");
		int I = 0;
		if ((Root == null) || !(Root instanceof TElPDFRef))
			throw new EElPDFParseError(720910, "Bad document trailer".substring(0));
		// The trailer must have a Root reference, even though only its presence is checked here.
		if (!doProgress(0))
			throw new EElPDFError(720901, "Operation was interrupted by user".substring(0));
		I = 0;
		while((FXrefs.getCount() > I) && !(false))
		{
			// Entry type 1 is an object inside an object stream; those are handled in the second
			// pass, after the offset check, which only concerns file offsets.
			if (FXrefs.getXRefs(I).FEntryType.fpcOrdinal() != 1)
			{
				// entries without an offset are skipped without a progress report
				if (FXrefs.getXRefs(I).Ofs <= 0)
				{
					I = I + 1;
					continue;
				}
				TElPDFRef el = new TElPDFRef(this);
				el.FFile = this;
				el.fObjN = FXrefs.getXRefs(I).ObjN;
				el.fGenN = FXrefs.getXRefs(I).GenN;
				el.refresh();
				fRoot.add(el);
			}
			// Example: with 200 entries, entry 100 reports 100 * 50 / 200 = 25.
			if (!doProgress((I * 50) / FXrefs.getCount()))
				throw new EElPDFError(720901, "Operation was interrupted by user".substring(0));
			I = I + 1;
		}
		// The check runs between the passes, on fStream, so only refs with file offsets are
		// affected.
		verifyRefObjs(fStream);
		I = 0;
		while((FXrefs.getCount() > I) && !(false))
		{
			if (FXrefs.getXRefs(I).FEntryType.fpcOrdinal() == 1)
			{
				TElPDFRef el = new TElPDFRef(this);
				el.FFile = this;
				el.fObjN = FXrefs.getXRefs(I).ObjN;
				el.fGenN = FXrefs.getXRefs(I).GenN;
				el.refresh();
				fRoot.add(el);
			}
			if (!doProgress(50 + (I * 50) / FXrefs.getCount()))
				throw new EElPDFError(720901, "Operation was interrupted by user".substring(0));
			I = I + 1;
		}
		// The final 100 is reported without checking for cancellation.
		doProgress(100);
	}

	/**
	 * Returns the index in fRoot of the ref whose loaded object is the same instance as obj, after
	 * unwrapping obj from a ref or an indirect object to its direct object; -1 when none matches.
	 */
	public final int getRootObjectIndex(TElPDFObject obj)
	{
		int result = 0;
		if ((obj instanceof TElPDFRef) && (((TElPDFRef)(obj)).getObj() != null))
			obj = ((TElPDFRef)(obj)).getObj().getObj();
		else
			if (obj instanceof TElPDFIndirect)
				obj = ((TElPDFIndirect)(obj)).getObj();
		int I = 0;
		result = -1;
		I = 0;
		while(((getRoot().getCount() - 1) >= I) && !(false))
		{
			// Items that are not refs, or whose object is not loaded, are skipped; the comparison
			// is by identity, not by content.
			if (!(getRoot().getItems(I) instanceof TElPDFRef) || (((TElPDFRef)(getRoot().getItems(I))).getObj() == null) || (((TElPDFRef)(getRoot().getItems(I))).getObj().getObj() != obj))
			{
				I = I + 1;
				continue;
			}
			result = I;
			break;
		}
		return result;
	}

	/**
	 * Highest object number in FXrefs, or 0 when there are no entries; callers can use it to pick
	 * a free number.
	 */
	public final int getLastObjectNum()
	{
		int result = 0;
		int I = 0;
		result = 0;
		I = 0;
		while((FXrefs.getCount() > I) && !(false))
		{
			if (FXrefs.getXRefs(I).ObjN > result)
				result = FXrefs.getXRefs(I).ObjN;
			I = I + 1;
		}
		return result;
	}

	/**
	 * The order matters: the version read seeks to offset 0, readCrossRefs needs the tail, and
	 * readRootObjs needs the trailer and entries those steps produce. A missing trailer triggers
	 * one rebuild; if the rebuild also finds none, readRootObjs fails.
	 */
	public void load()
	{
		fStream.setPosition(0);
		FPromptReassemble = false;
		FXRefStreamsUsed = false;
		FContainsObjectStreams = false;
		FSkipObjLoadingFromObjStream = false;
		// Reassembly flags are reset first so that each load reports only what this load found.
		readDocumentVersion(fStream);
		readCrossRefs(fStream);
		try 
		{
			if (fTrailer == null)
				throw new EElPDFError(720910, "Bad document trailer".substring(0));
		}
		catch(java.lang.Exception e)
		{
			// The missing trailer is logged through the dumper when one is active at any detail
			// level.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "PKI", "SBPDFCore", "TElPDFFile", "Load", e);
			rebuildXRef(fStream);
		}
		fStream.setPosition(0);
		readRootObjs();
		// Runs after the root is filled, since the XRefStm object is found among the root refs.
		extractXRefStmObject();
	}

	protected final void extractXRefStmObject()
	{
		int objN = 0;
		int I = 0;
		int J = 0;
		TElPDFXrefEntry Row = null;
		FXRefStreamObj = null;
		// XRefStm holds a file offset; the entry recorded at exactly that offset identifies the
		// object of the cross-reference stream.
		objN = SBPDFCore.getIntObjectFromDictionary(fTrailer, "XRefStm", 0, false);
		if (objN > 0)
		{
			I = 0;
			while((FXrefs.getCount() > I) && !(false))
			{
				Row = FXrefs.getXRefs(I);
				if (objN == Row.Ofs)
				{
					J = 0;
					while((fRoot.getCount() - 1 >= J) && !(false))
					{
						Row = FXrefs.getXRefs(I);
						// The matching root ref supplies FXRefStreamObj; when no ref matches it
						// stays null.
						if ((Row.ObjN == ((TElPDFRef)(fRoot.getItems(J))).getObjNumber()) && (Row.GenN == ((TElPDFRef)(fRoot.getItems(J))).getGenNumber()))
						{
							FXRefStreamObj = ((TElPDFRef)(fRoot.getItems(J))).getObj();
							break;
						}
						J = J + 1;
					}
					break;
				}
				I = I + 1;
			}
		}
	}

	// a subsection starting at object 1 is extended to include the free entry of object 0
	public static final void writeSubsection(StreamFrame vars, int StartIndex, int EndIndex)
	{
		// Writes one subsection header "start count" and its entries for vars.ar from StartIndex
		// to EndIndex. Example: entries for objects 1 to 3 give "0 4", the free entry of object 0
		// and three lines. Offsets and generations are padded or cut to 10 and 5 characters, and
		// an Ofs of 0 gives a free line.
		int StartID = 0;
		int ObjNum = 0;
		byte[] S = null;
		byte[][] SA = null;
		String[] SR = null;

		StartID = ((TElPDFXrefEntry)(vars.ar.getItem(StartIndex))).ObjN;
		ObjNum = EndIndex - StartIndex + 1;
		if (StartID == 1)
		{
			StartID = 0;
			ObjNum = ObjNum + 1;
		}
		S = SBUtils.bytesOfString(SBStrUtils.format("%d %d\r\n", new Object[]{
			Integer.valueOf(StartID),
			Integer.valueOf(ObjNum)
		}));
		SBStreams.streamWrite(vars.f, S);
		SA = new byte[][]{S};
		SBUtils.releaseArray(SA);
		S = SA[0];
		if ((0 == StartID) && (true))
		{
			S = SBUtils.bytesOfString("0000000000 65535 f\r\n");
			SBStreams.streamWrite(vars.f, S);
			SA = new byte[][]{S};
			SBUtils.releaseArray(SA);
			S = SA[0];
		}
		int I = StartIndex;
		while(EndIndex >= I)
		{
			TElPDFXrefEntry item = (TElPDFXrefEntry)(vars.ar.getItem(I));
			SR = new String[1];
			SR[0] = "";
			// Offset zero is written as a free entry carrying the entry's generation; any other
			// offset as an in-use entry.
			if (item.Ofs != 0)
			{
				SR[0] = SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(item.Ofs), 10) + " " + SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(item.GenN), 5) + " n" + "\r\n";
			}
			else
				SR[0] = "0000000000 " + SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(item.GenN), 5) + " f" + "\r\n";
			S = SBUtils.bytesOfString(SR[0]);
			SBStreams.streamWrite(vars.f, S);
			SA = new byte[][]{S};
			SBUtils.releaseArray(SA);
			S = SA[0];
			SBUtils.releaseString(SR);
			I = I + 1;
		}
	}

	// gaps between object numbers are filled with free entries
	public static final void writeAllAsASingleSection(StreamFrame vars)
	{
		// Writes a single subsection starting at object 0 for the whole list. The entries go to a
		// memory stream first because the count in the header is known only after gaps are filled.
		// The list must be sorted by object number without duplicates, as writeXrefTable arranges.
		byte[] SB = null;
		TElStream d = null;
		int cnt = 0;
		int II = 0;
		byte[] S = null;
		byte[][] SA = null;
		String[] SR = null;
		SB = new byte[0];
		d = new TElMemoryStream();
		try 
		{
			S = SBUtils.bytesOfString("0000000000 65535 f\r\n");
			SBStreams.streamWrite(d, S);
			SA = new byte[][]{S};
			SBUtils.releaseArray(SA);
			S = SA[0];
			cnt = 1;
			II = 1;
			int I = 0;
			while((vars.ar.getCount() > I) && !(false))
			{
				TElPDFXrefEntry item = (TElPDFXrefEntry)(vars.ar.getItem(I));
				// Each missing object number gets a free line "0000000000 65535 f". Example:
				// objects 1, 2 and 5 give free 0, in-use 1 and 2, free 3 and 4, in-use 5, and the
				// header "0 6".
				while(item.ObjN > II)
				{
					SR = new String[1];
					SR[0] = "";
					SR[0] = SR[0] + new String[]{
						"0000000000 ",
						SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(65535), 5),
						" f",
						"\r\n"
					}[0] + new String[]{
						"0000000000 ",
						SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(65535), 5),
						" f",
						"\r\n"
					}[1] + new String[]{"0000000000 ", "", " f", "\r\n"}[2] + new String[]{"0000000000 ", "", " f", "\r\n"}[3];
					S = SBUtils.bytesOfString(SR[0]);
					SBStreams.streamWrite(d, S);
					SA = new byte[][]{S};
					SBUtils.releaseArray(SA);
					S = SA[0];
					II = II + 1;
					cnt = cnt + 1;
				}
				SR = new String[1];
				SR[0] = "";
				// Every listed entry is written as in use, whatever its offset.
				SR[0] = SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(item.Ofs), 10) + " " + SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(item.GenN), 5) + " n" + "\r\n";
				S = SBUtils.bytesOfString(SR[0]);
				SBStreams.streamWrite(d, S);
				SA = new byte[][]{S};
				SBUtils.releaseArray(SA);
				S = SA[0];
				II = II + 1;
				cnt = cnt + 1;
				I = I + 1;
			}
			// cnt includes the object 0 line, so it counts every line written to d.
			S = SBUtils.bytesOfString(SBStrUtils.format("%d %d\r\n", new Object[]{
				Integer.valueOf(0),
				Integer.valueOf(cnt)
			}));
			SBStreams.streamWrite(vars.f, S);
			SA = new byte[][]{S};
			SBUtils.releaseArray(SA);
			S = SA[0];
			d.setPosition(0);
			SB = (byte[])system.fpc_setlength_dynarr_generic(SB, new byte[(int)SBStreams.streamSize(d)], false, true);
			byte[][] dimarray = new byte[1][];
			system.fpc_initialize_array_dynarr(dimarray, 0);
			dimarray[0] = SB;
			SBStreams.streamRead(d, dimarray);
			SB = dimarray[0];
			SBStreams.streamWrite(vars.f, SB);
			return;
		}
		finally
		{
			Object[] tempVar = {d};
			SBUtils.freeAndNil(tempVar);
			byte[][] released = new byte[][]{SB};
			SBUtils.releaseArray(released);
			SB = released[0];
		}
	}

    /**
     * Writes "xref", the entries, "trailer" with the trailer's data, and unless omitStartXref the
     * startxref offset and %%EOF, followed by a final CR LF. With byObject false the entries are
     * grouped into runs of consecutive object numbers; with true they form one section from object
     * 0, and the trailer's XRefStm is updated.
     */
    protected final void writeXrefTable(TElStream f, ArrayList ar, boolean byObject, boolean omitStartXref)
    {
        StreamFrame state = new StreamFrame();
        int offs = 0;
        long entriesStart = 0;
        byte[] buf = null;
        TXrefSortByGen sort1c = null;
        TXrefSortByObj sort2c = null;
        

        state.f = f;
        state.ar = ar;
        // offs is the position of the "xref" keyword, which is the value written after startxref.
        offs = (int)state.f.getPosition();
        buf = SBUtils.bytesOfString("xref\r\n");
        SBStreams.streamWrite(state.f, buf);
        entriesStart = state.f.getPosition();
        if (!byObject)
        {
            buf = null;
            sort1c = new TXrefSortByGen();
            Collections.sort(state.ar, sort1c);
            int k = 1;
            int i = 0;
            int s = 1;
            // k runs from 1 over the sorted list, i is the last object number in the current run
            // and s the run's first index. Example: 3, 4, 7 give writeSubsection(0, 1) for 3 and
            // 4, then (2, 2) for 7.
            while (state.ar.getCount() >= k)
            {
                if (i != 0)
                {
                    int e = k - 1;
                    if (i + 1 != ((TElPDFXrefEntry)(state.ar.getItem(e))).ObjN)
                    {
                        writeSubsection(state, s - 1, k - 2);
                        i = 0;
                    }
                    else
                    {
                        i++;
                        k++;
                    }
                }
                else
                {
                    TElPDFXrefEntry ent = (TElPDFXrefEntry)((state.ar.getItem(k - 1)));
                    i = ent.ObjN;
                    s = k;
                    k++;
                }
            }
            // The last run is written after the loop, since only a break in numbering triggers a
            // write inside it.
            if (i != 0)
                writeSubsection(state, s - 1, k - 2);
        }
        else
        {         
            TXrefSortByObj sort2c1 = new TXrefSortByObj();
            sort2c = sort2c1;
            Collections.sort(state.ar, sort2c);
            int i = 0;
            while (state.ar.getCount() - 1 > i)
            {
            	TElPDFXrefEntry ent = (TElPDFXrefEntry)((state.ar.getItem(i)));
                TElPDFXrefEntry ent1 = (TElPDFXrefEntry)((state.ar.getItem(i + 1)));
                // After sorting by object number, duplicates are adjacent; only the entry with the
                // higher generation is kept.
                if (ent1.ObjN == ent.ObjN)
                {
                    // if entries for this object differ only in generation number, then leave the one with the bigger gen number
                    if (ent1.GenN > ent.GenN)
                        state.ar.removeAt(i);
                    else
                        state.ar.removeAt(i + 1);
                }
                else
                    i++;
            }
            writeAllAsASingleSection(state);
            // An integer XRefStm is pointed at the cross-reference stream object when one is
            // known, and removed otherwise.
            TElPDFObject obj = getTrailer().getItemByName("XRefStm");
            if (obj != null && (obj instanceof TElPDFReal))
            {
                if (FXRefStreamObj == null)
                    getTrailer().removeItemByName("XRefStm");
                else
                    ((TElPDFReal)obj).setIntValue(FXRefStreamObj.FOffset);
            }
        }

        // nothing was written after the "xref" header: emit an empty subsection
        if (state.f.getPosition() == entriesStart)
        {
            buf = null;
            buf = SBUtils.bytesOfString("0 0\r\n");
            SBStreams.streamWrite(state.f, buf);
            buf = null;
        }

        buf = null;
        buf = SBUtils.bytesOfString("trailer\r\n");
        SBStreams.streamWrite(state.f, buf);
        buf = null;

        SBStreams.streamWrite(state.f, getTrailer().getData());
        if (!omitStartXref)
        {
            buf = null;
            buf = SBUtils.bytesOfString("\r\nstartxref\r\n");
            SBStreams.streamWrite(state.f, buf);
            buf = null;
            String s = "\r\nstartxref\r\n";
            buf = null;
            buf = SBUtils.bytesOfString(SBStrUtils.intToStr(offs));
            SBStreams.streamWrite(state.f, buf);
            buf = null;
            buf = null;
            buf = SBUtils.bytesOfString("\r\n%%EOF");
            SBStreams.streamWrite(state.f, buf);
            buf = null;
        }
        // The final CR LF is written even when startxref is omitted, so a following section starts
        // on a new line.
        SBStreams.streamWrite(state.f, SBConstants.CRLFByteArray);
    }

    /**
     * Writes a cross-reference stream object for the sorted list plus one entry for itself and
     * returns its object number. That number is one above both the highest listed number and the
     * trailer's Size - 1: max 12 and Size 20 give 20, with Size 21 written. W is [1 4 1], and
     * Index holds one "ObjN 1" pair per entry.
     */
    protected final int writeXrefStream(TElStream stream, ArrayList list, boolean omitStartXref)
    {
        int result = 0;
        byte[] buf = new byte[0];
        TElPDFStream xrefstrm = null;
        TElPDFArray arr = null;
        String oldnewline = "";
        int offs = 0;
        int midx = 0;
        TElPDFArray wa = null;
        byte[] str = null;
        String objn = "";

        xrefstrm = new TElPDFStream(this);
        xrefstrm.fDict = new TElPDFDictionary(this);
        xrefstrm.fDict.FParent = xrefstrm;
        arr = new TElPDFArray(this);
        arr.setBetween(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(" ", (short) 0)));
        // FNewLine is emptied while the entry data and Index are built and restored afterwards;
        // the stream's CR2 uses the restored value.
        oldnewline = FNewLine;
        FNewLine = "";
        offs = (int)stream.getPosition();
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[6], false, true);
        str = new byte[]{};

        // Entries are sorted by object number so Index lists them in ascending order.
        Collections.sort(list, new TXrefSortByObj());
        try
        {
            // max obj num in the section
            int s = 0;
            for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
            {
                if (((TElPDFXrefEntry)list.getItem(i)).ObjN > s)
                    s = ((TElPDFXrefEntry)list.getItem(i)).ObjN;

                SBPDFCore.addIntObjectToArray(arr, ((TElPDFXrefEntry)list.getItem(i)).ObjN);
                SBPDFCore.addIntObjectToArray(arr, 1);

                switch (((TElPDFXrefEntry)list.getItem(i)).FEntryType.fpcOrdinal())
                {
                    case 0:
                    {
                        // Type 1 entries hold the offset as 4 bytes big-endian: 70000 = 0x00011170
                        // gives 00 01 11 70; the third field, the generation, is written as 0.
                        int ofs = (int)((TElPDFXrefEntry)list.getItem(i)).Ofs;
                        buf[0] = 1;
                        buf[1] = (byte)((BigInteger.valueOf(ofs).shiftRight(24)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[2] = (byte)((BigInteger.valueOf(ofs).shiftRight(16)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[3] = (byte)((BigInteger.valueOf(ofs).shiftRight(8)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[4] = (byte)((BigInteger.valueOf(ofs)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[5] = 0;
                        break;
                    }
                    case 1:
                    {
                        // Type 2 entries hold the object stream number in 4 bytes and the index
                        // within it in the last byte, so only the low 8 bits of the index are
                        // stored.
                        int strmobj = ((TElPDFXrefEntry)list.getItem(i)).FStreamObj;
                        buf[0] = 2;
                        buf[1] = (byte)((BigInteger.valueOf(strmobj).shiftRight(24)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[2] = (byte)((BigInteger.valueOf(strmobj).shiftRight(16)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[3] = (byte)((BigInteger.valueOf(strmobj).shiftRight(8)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[4] = (byte)((BigInteger.valueOf(strmobj)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[5] = (byte)((((TElPDFXrefEntry)list.getItem(i)).FStreamIndex) & 0xFF);
                        break;
                    }
                }
                str = SBBufferUtils.sbConcatArrays(str, buf);
            }

            // Trailer keys other than Size and the stream-specific ones (Index, W, Length,
            // DecodeParms, Filter, Type) are copied into the stream dictionary; Size only raises
            // s.
            FNewLine = oldnewline;
            xrefstrm.setCR2(SBUtils.bytesOfString(oldnewline));


            // other trailer stuff
            for (int i = 0, stop = (int)(this.fTrailer.getCount() - 1); i <= stop; i++)
                if (SBStrUtils.compareStr(this.fTrailer.getNames(i), "Size") == 0 && (this.fTrailer.getItems(i) instanceof TElPDFReal))
                {
                    if (s < ((TElPDFReal)this.fTrailer.getItems(i)).getIntValue() - 1)
                        s = (int)((TElPDFReal)this.fTrailer.getItems(i)).getIntValue() - 1;
                }                
                else if ((SBStrUtils.compareStr(this.fTrailer.getNames(i), "Index") != 0) && (SBStrUtils.compareStr(this.fTrailer.getNames(i), "W") != 0) && (SBStrUtils.compareStr(this.fTrailer.getNames(i), "Length") != 0) && (SBStrUtils.compareStr(this.fTrailer.getNames(i), "DecodeParms") != 0) && (SBStrUtils.compareStr(this.fTrailer.getNames(i), "Filter") != 0) && (SBStrUtils.compareStr(this.fTrailer.getNames(i), "Type") != 0))
                    xrefstrm.getDict().add(this.fTrailer.getNames(i), this.fTrailer.getItems(i));

            // midx is the object number of the stream itself, so it cannot collide with any listed
            // or previously counted object.
            midx = s + 1;
            
            SBPDFCore.addIntObjectToArray(arr, midx);
            SBPDFCore.addIntObjectToArray(arr, 1);
            buf[0] = 1;
            buf[1] = (byte)((BigInteger.valueOf(offs).shiftRight(24)).and(BigInteger.valueOf(0xFF)).intValue());
            buf[2] = (byte)((BigInteger.valueOf(offs).shiftRight(16)).and(BigInteger.valueOf(0xFF)).intValue());
            buf[3] = (byte)((BigInteger.valueOf(offs).shiftRight(8)).and(BigInteger.valueOf(0xFF)).intValue());
            buf[4] = (byte)((BigInteger.valueOf(offs)).and(BigInteger.valueOf(0xFF)).intValue());
            buf[5] = 0;
            str = SBBufferUtils.sbConcatArrays(str, buf);
            // The stream's own entry is appended last, as a type 1 entry at the offset where its
            // object starts.
            xrefstrm.setStream(SBBufferUtils.cloneArray(str));
            xrefstrm.getDict().add("Index", arr);
            wa = new TElPDFArray(this);
            wa.setBetween(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(" ", (short)0)));
            FNewLine = "";
            SBPDFCore.addIntObjectToArray(wa, 1);
            SBPDFCore.addIntObjectToArray(wa, 4);
            SBPDFCore.addIntObjectToArray(wa, 1);
            FNewLine = oldnewline;
            xrefstrm.getDict().add("W", wa);
            SBPDFCore.addNameObjectToDictionary(xrefstrm.getDict(), "Type", "XRef");
            SBPDFCore.addIntObjectToDictionary(xrefstrm.getDict(), "Size", midx + 1);
            xrefstrm.getDict().setRender(true);
            xrefstrm.refresh();


            // writing stuff
            objn = "";
            // The object is written by hand as "midx 0 obj", the stream, then endobj, at the
            // offset recorded in its own entry.
            objn = SBStrUtils.intToStr(midx) + " 0 obj" + FNewLine;
            buf = SBUtils.bytesOfString(objn);
            SBStreams.streamWrite(stream, buf);
            buf = null;
            objn = "";
            xrefstrm.write(stream);
            String tmp3 = "endobj" + FNewLine;
            buf = SBUtils.bytesOfString(tmp3);
            SBStreams.streamWrite(stream, buf);
            buf = null;
            if (!omitStartXref)
            {
                tmp3 = "startxref" + FNewLine;
                buf = SBUtils.bytesOfString(tmp3);
                SBStreams.streamWrite(stream, buf);
                buf = null;
                String tmp4 = SBStrUtils.intToStr(offs) + FNewLine;
                buf = SBUtils.bytesOfString(tmp4);
                SBStreams.streamWrite(stream, buf);
                buf = null;
                tmp4 = "%%EOF";
                buf = SBUtils.bytesOfString(tmp4);
                SBStreams.streamWrite(stream, buf);
                buf = null;
                SBStreams.streamWrite(stream, SBConstants.CRLFByteArray);
            }

            // The caller uses the returned number to update the trailer's Size.
            result = midx;
        }
        finally
        {
            oldnewline = "";
            str = null;
            buf = null;
        }
        
        return result;
    }

	/**
	 * fAssembleType ordinal 0 appends the touched objects and a new section to fStream; ordinal 1
	 * writes everything into a temporary stream and copies it over fStream. Progress runs from 0
	 * to 100 and a cancel aborts with an error.
	 */
	public void save() {
		try {
			byte[] tmpSavedAux = new byte[0];
			// Binary marker line written right after the header
			byte[] tmpCheckBin = SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("%\u00e2\u00e3\u00cf\u00d3", 
					(short)0));
			if (!doProgress(0)) {
				throw new EElPDFError(720901, "Operation was interrupted by user");
			}
			switch (fAssembleType.fpcOrdinal()) {
				case 0 : {
						// Incremental update appended to the source stream
						byte[] tmpLastByte = tmpSavedAux;
						tmpLastByte = (byte[]) system.fpc_setlength_dynarr_generic(tmpLastByte, new byte[1], false, true);
						// The last byte of the stream is checked so the update starts on a new
						// line: a CR is added when cndNeol accepts it, then FNewLine.
						fStream.setPosition(SBStreams.streamSize(fStream) - 1);
						{
							byte[][] readBox = new byte[1][];
							system.fpc_initialize_array_dynarr(readBox, 0);
							readBox[0] = tmpLastByte;
							SBStreams.streamRead(fStream, readBox, 0, 1);
							tmpLastByte = readBox[0];
						}
						if (SBPDFCore.cndNeol((byte) (tmpLastByte[0] &0xFF))) {
							SBStreams.streamWrite(fStream, SBConstants.CRByteArray);
						}
						byte[][] releaseBox = new byte[1][];
						system.fpc_initialize_array_dynarr(releaseBox, 0);
						releaseBox[0] = tmpLastByte;
						SBUtils.releaseArray(releaseBox);
						tmpLastByte = releaseBox[0];
						fStream.setPosition(SBStreams.streamSize(fStream));
						SBStreams.streamWrite(fStream, pdf_eol());
						ArrayList tmpSavedXREF = new ArrayList();
						try {
							{
								// Each touched entry is matched to its root ref, which must exist;
								// entries with a positive offset are refreshed and written at the
								// end of the stream, recording the new offset and size.
								int tmpi = fTouched.getCount() - 1;
								if (tmpi >= 0) {
									int i = -1;
									do {
										i++;
										TElPDFXrefEntry tmpXrfRec = (TElPDFXrefEntry) fTouched.getItem(i);
										TElPDFRef tmpObj = ((TElPDFRefSortedArray) fRoot).find(tmpXrfRec.ObjN, tmpXrfRec.GenN);
										if (!(tmpObj instanceof TElPDFRef)) {
											throw new EElPDFError(720904, "Invalid object or generation number");
										}
										if (tmpXrfRec.Ofs > 0) {
											tmpObj.getObj().refresh();
										}
										// Numbers are taken from the object itself so the entry
										// follows any renumbering made after it was touched.
										tmpXrfRec.ObjN = tmpObj.getObj().getObjNumber();
										tmpXrfRec.GenN = tmpObj.getObj().getGenNumber();
										if (tmpXrfRec.Ofs > 0) {
											tmpXrfRec.Ofs = fStream.getPosition();
											tmpObj.getObj().FOffset = fStream.getPosition();
											tmpObj.getObj().write(fStream);
											tmpObj.getObj().FSize = fStream.getPosition() - tmpObj.getObj().FOffset;
											if ((tmpObj.getObj().getAfter() != null ? tmpObj.getObj().getAfter().length : 0) <= 0) {
												SBStreams.streamWrite(fStream, pdf_eol());
											}
											else {
												SBStreams.streamWrite(fStream, tmpObj.getObj().getAfter());
											}
										}
										// Entries with offset 0 are listed without writing an
										// object, which makes them free entries in the table.
										tmpSavedXREF.add_2(tmpXrfRec);
										if (!doProgress(i * 100 / fTouched.getCount())) {
											throw new EElPDFError(720901, "Operation was interrupted by user");
										}
									} while (!(tmpi <= i));
								}
							}
							//  Link the new section to the previous cross-reference section
							TElPDFReal tmpPrev = new TElPDFReal(this);
							// The new trailer's Prev points at the previous newest section so
							// readers can follow the chain.
							tmpPrev.setIntValue(fLastXrefPos);
							tmpPrev.setBetween(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(" ",
									(short)0)));
							fTrailer.setItemByName("Prev", tmpPrev);
							fTrailer.refresh();
							if (!FXRefStreamsUsed) {
								// A file without an xref stream gets a plain table; one whose
								// trailer has XRefStm or a known stream object is saved in hybrid
								// form.
								if (FXRefStreamObj == null && !(getTrailer().getItemByName("XRefStm") instanceof TElPDFReal)) {
									writeXrefTable(fStream, tmpSavedXREF, false, false);
								}
								else {
									//  Hybrid file: cross-reference stream followed by a classic table
									getTrailer().removeItemByName("XRefStm");
									// Hybrid form: an xref stream without startxref lists the
									// touched objects, then a classic table lists them plus the
									// stream's own number as free with generation 65535. Then the
									// trailer gets XRefStm and Prev pointing at those two, and a
									// second, empty table carries the startxref.
									long tmpXrefStmPos = fStream.getPosition();
									int tmpXrefStmObjN = writeXrefStream(fStream, tmpSavedXREF, true);
									// Size must cover the new stream's object number, which
									// writeXrefStream returns.
									getTrailer().addInt("Size", tmpXrefStmObjN + 1, true);
									long tmpPrevPos = fStream.getPosition();
									TElPDFXrefEntry tmpStmRec = new TElPDFXrefEntry(this);
									tmpStmRec.ObjN = tmpXrefStmObjN;
									tmpStmRec.GenN = 65535;
									tmpStmRec.Ofs = 0;
									// The stream's entry is also added to fTouched, so it stays
									// listed when the file is saved again.
									fTouched.add_2(tmpStmRec);
									tmpSavedXREF.add_2(tmpStmRec);
									// The intermediate table gets its own startxref only when
									// FSplitHybridReferenceSection is set.
									writeXrefTable(fStream, tmpSavedXREF, false, !FSplitHybridReferenceSection);
									getTrailer().addInt("XRefStm", tmpXrefStmPos, true);
									getTrailer().addInt("Prev", tmpPrevPos, true);
									tmpSavedXREF.clear();
									// tmpSavedXREF is empty here, so this table holds only "0 0"
									// and the updated trailer.
									writeXrefTable(fStream, tmpSavedXREF, false, false);
								}
							}
							else {
								// Files read with cross-reference streams get a new xref stream
								// and no classic table.
								writeXrefStream(fStream, tmpSavedXREF, false);
							}
							tmpSavedXREF.clear();
							doProgress(100);
						}
						finally {
							Object[] freeBox = new Object[] {tmpSavedXREF};
							SBUtils.freeAndNil(freeBox);
							tmpSavedXREF = (ArrayList) freeBox[0];
						}
					}
					break;
				case 1 : {
						// Full rewrite through a temporary stream, copied back afterwards
						TElStream tmpStream = createTemporaryStream();
						if (tmpStream != null) {
							// The free flag is copied and FTempStream cleared so that a later
							// clear does not free the stream again; the finally block frees it
							// when owned.
							boolean tmpFreeStream = TSBBoolean.assign(FFreeTempStream);
							FTempStream = null;
							try {
								tmpStream.setPosition(0);
								//  Header: the explicit version if set, else 1.4, or 1.5 when
								// cross-reference streams are used
								if (fVersion > 0) {
									{
										// fVersion holds major * 100 + minor; a minor ending in zero is scaled down
										int APdfMinor = fVersion % 100;
										// Example: fVersion 170 gives minor 70, scaled down to 7
										// because it ends in zero, so the header is "%PDF-1.7".
										if (fVersion % 10 == 0) {
											APdfMinor = APdfMinor / 10;
										}
										{
											String[] headerBox = new String[1];
											system.fpc_initialize_array_unicodestring(headerBox, 0);
											headerBox[0] = "";
											{
												String[] tempBox = new String[5];
												system.fpc_initialize_array_unicodestring(tempBox, 0);
												tempBox[0] = "%PDF-";
												tempBox[1] = SBStrUtils.intToStr(fVersion / 100);
												tempBox[2] = ".";
												tempBox[3] = SBStrUtils.intToStr(APdfMinor);
												tempBox[4] = FNewLine;
												system.fpc_unicodestr_concat_multi(headerBox, tempBox);
											}
											byte[] headerBytes = SBUtils.bytesOfString(headerBox[0]);
											SBStreams.streamWrite(tmpStream, headerBytes);
											{
												byte[][] releaseBox = new byte[1][];
												system.fpc_initialize_array_dynarr(releaseBox, 0);
												releaseBox[0] = headerBytes;
												SBUtils.releaseArray(releaseBox);
												headerBytes = releaseBox[0];
											}
										}
									}
								}
								else {
									// Without an explicit version the header is 1.4, or 1.5 when
									// cross-reference streams were read.
									if (!FXRefStreamsUsed) {
										{
											String[] headerBox = new String[1];
											system.fpc_initialize_array_unicodestring(headerBox, 0);
											headerBox[0] = "";
											system.fpc_unicodestr_concat(headerBox, "%PDF-1.4", FNewLine);
											byte[] headerBytes = SBUtils.bytesOfString(headerBox[0]);
											SBStreams.streamWrite(tmpStream, headerBytes);
											{
												byte[][] releaseBox = new byte[1][];
												system.fpc_initialize_array_dynarr(releaseBox, 0);
												releaseBox[0] = headerBytes;
												SBUtils.releaseArray(releaseBox);
												headerBytes = releaseBox[0];
											}
										}
									}
									else {
										{
											String[] headerBox = new String[1];
											system.fpc_initialize_array_unicodestring(headerBox, 0);
											headerBox[0] = "";
											system.fpc_unicodestr_concat(headerBox, "%PDF-1.5", FNewLine);
											byte[] headerBytes = SBUtils.bytesOfString(headerBox[0]);
											SBStreams.streamWrite(tmpStream, headerBytes);
											{
												byte[][] releaseBox = new byte[1][];
												system.fpc_initialize_array_dynarr(releaseBox, 0);
												releaseBox[0] = headerBytes;
												SBUtils.releaseArray(releaseBox);
												headerBytes = releaseBox[0];
											}
										}
									}
								}
								// Every root ref is loaded before writing starts; a load that
								// triggers a rebuild sets FXRefRebuilded and ends the loop.
								if (!FXRefRebuilded) {
									{
										int tmpi = (int) (fRoot.getCount() - 1);
										if (tmpi >= 0) {
											int i = -1;
											do {
												i++;
												(((TElPDFRef) fRoot.getItems(i))).loadObj();
											} while (!(FXRefRebuilded || tmpi <= i));
										}
									}
								}
								//  If document has the xref stream - we should remove it from the
								// trailer
								if (getTrailer().getItemByName("XRefStm") instanceof TElPDFReal) {
									getTrailer().removeItemByName("XRefStm");
								}
								//  Now save the body
								SBStreams.streamWrite(tmpStream, tmpCheckBin);
								{
									byte[] newLineBytes = SBUtils.bytesOfString(FNewLine);
									SBStreams.streamWrite(tmpStream, newLineBytes);
									byte[][] releaseBox = new byte[1][];
									system.fpc_initialize_array_dynarr(releaseBox, 0);
									releaseBox[0] = newLineBytes;
									SBUtils.releaseArray(releaseBox);
									newLineBytes = releaseBox[0];
								}
								{
									ArrayList tmpSavedXREF = new ArrayList();
									try {
										{
											// Objects are written in root order; each gets a
											// generic entry at its new offset in the temporary
											// stream.
											int tmpi = (int) (fRoot.getCount() - 1);
											if (tmpi >= 0) {
												int i = -1;
												do {
													i++;
													// The early return skips the copy back, but the
													// finally block still frees an owned temporary
													// stream.
													if (!(fRoot.getItems(i) instanceof TElPDFRef)) {
														//  Stop saving; the destination stream is left as it is
														return;
													}
													TElPDFRef tmpObj = (TElPDFRef) fRoot.getItems(i);
													if (tmpObj.getObj() != null) {
														boolean tmpFound = false;
														{
															int tmpi1 = fTouched.getCount() - 1;
															if (tmpi1 >= 0) {
																int i1 = -1;
																do {
																	i1++;
																	// A touched entry with the same object number
																	// decides: offset 0 means the object was deleted, so
																	// it is not written.
																	if (tmpObj.getObj().getObjNumber() == ((TElPDFXrefEntry) fTouched.getItem(i1)).ObjN && tmpObj.getObj().getObjNumber() == ((TElPDFXrefEntry) fTouched.getItem(i1)).ObjN) {
																		tmpFound = ((TElPDFXrefEntry) fTouched.getItem(i1)).Ofs == 0;
																		break;
																	}
																} while (!(tmpi1 <= i1));
															}
														}
														//  Skip objects listed as touched with a zero offset
														if (!tmpFound) {
															//  Create XREF entry
															TElPDFXrefEntry tmpXrfRec = new TElPDFXrefEntry(this.fRoot.FFile);
															tmpObj.getObj().refresh();
															tmpXrfRec.ObjN = tmpObj.getObj().getObjNumber();
															tmpXrfRec.GenN = tmpObj.getObj().getGenNumber();
															// The offset is taken before writing so the entry
															// points at the "N G obj" line.
															tmpXrfRec.Ofs = tmpStream.getPosition();
															tmpXrfRec.FEntryType = TPDFXrefEntryType.etGeneric;
															//  Take the object and save it
															tmpObj.getObj().FOffset = tmpStream.getPosition();
															tmpObj.getObj().write(tmpStream);
															tmpObj.getObj().FSize = tmpStream.getPosition() - tmpObj.getObj().FOffset;
															if ((tmpObj.getObj().getAfter() != null ? tmpObj.getObj().getAfter().length : 0) <= 0) {
																SBStreams.streamWrite(tmpStream, pdf_eol());
															}
															else {
																SBStreams.streamWrite(tmpStream, tmpObj.getObj().getAfter());
															}
															//  ... and to the list
															tmpSavedXREF.add_2(tmpXrfRec);
															if (!doProgress((int) (i * 100 / fRoot.getCount()))) {
																throw new EElPDFError(720901, "Operation was interrupted by user");
															}
														}
													}
												} while (!(tmpi <= i));
											}
										}
										// The full table is written with its first argument true,
										// unlike the incremental calls that pass false. A later
										// incremental update chains its Prev to this table.
										fLastXrefPos = (int) tmpStream.getPosition();
										// byObject true gives one section from object 0 with gaps
										// filled by free entries.
										writeXrefTable(tmpStream, tmpSavedXREF, true, false);
										tmpSavedXREF.clear();
									}
									finally {
										Object[] freeBox = new Object[] {tmpSavedXREF};
										SBUtils.freeAndNil(freeBox);
										tmpSavedXREF = (ArrayList) freeBox[0];
									}
								}
								//  Copy temp stream
								SBStreams.streamSetSize(tmpStream, tmpStream.getPosition());
								SBStreams.streamSetSize(fStream, SBStreams.streamSize(tmpStream));
								SBStreams.streamSetPosition(fStream, 0);
								SBStreams.copyStream(tmpStream, fStream, 0, SBStreams.streamSize(tmpStream), true);
							}
							finally {
								// Only a stream this file owns is freed; a stream supplied by a
								// handler with FreeOnClose false is left to that handler.
								if (tmpFreeStream) {
									Object[] freeBox = new Object[] {tmpStream};
									SBUtils.freeAndNil(freeBox);
									TElStream tmpElement = (TElStream) freeBox[0];
								}
							}
						}
					}
					break;
			}
		}
		catch (Throwable _ex) {
			throw rethrow(_ex);
		}
	}

	/**
	 * The OnCreateTemporaryStream handler, if assigned, may supply the stream and decide through
	 * FreeOnClose whether it is freed after use; when it supplies none, a memory stream is created
	 * and always freed.
	 */
	protected final TElStream createTemporaryStream() {
		FTempStream = null;
		FpcBaseProcVarType handler
				= fOnCreateTemporaryStream;
		// An unassigned handler has no code pointer, so the event is skipped.
		if (handler.method.code != null) {
			TElPDFCreateTemporaryStreamEventParams aParams = new TElPDFCreateTemporaryStreamEventParams();
			{
				TElPDFCreateTemporaryStreamEventParams tmpElement = aParams;
				try {
					tmpElement.Stream = null;
					tmpElement.FreeOnClose = false;
					TSBPDFCreateTemporaryStreamEvent event
							= fOnCreateTemporaryStream;
					event.invoke(this, aParams);
					FTempStream = aParams.Stream;
					// The handler decides whether the stream is freed after use
					TSBBoolean.assign(aParams.FreeOnClose).fpcDeepCopy(FFreeTempStream);
				}
				finally {
					Object[] freeBox = new Object[] {aParams};
					SBUtils.freeAndNil(freeBox);
					aParams = (TElPDFCreateTemporaryStreamEventParams) freeBox[0];
				}
			}
		}
		if (FTempStream == null) {
			FTempStream = new TElMemoryStream();
			// A stream created here is always freed after use
			TSBBoolean.assign(true).fpcDeepCopy(FFreeTempStream);
		}
		return FTempStream;
	}

	/**
	 * Each item is removed from the list before it is freed, so the list never holds a freed
	 * object; the list is emptied at the end.
	 */
	protected final void destroyOwnedObjects() {
		{
			int tmpi = FOwnedObjects.getCount() - 1;
			if (tmpi >= 0) {
				int i = -1;
				do {
					i++;
					Object[] freeBox = new Object[] {(TObject) FOwnedObjects.getItem(i)};
					// Detach the item from the list before freeing it
					FOwnedObjects.setItem(i, null);
					SBUtils.freeAndNil(freeBox);
					TObject tmpObj = (TObject) freeBox[0];
				} while (!(tmpi <= i));
			}
		}
		FOwnedObjects.clear();
	}

	/**
	 * Reads "N G obj" at anoffset and, when the body is a stream, numbers the indirect object and
	 * decodes the stream into entries; returns null for any other layout. The stream position is
	 * restored even when reading fails.
	 */
	protected final TElPDFXRef readCrossRefStream(TElStream astream, int anoffset) {
		TElPDFXRef result;
		int curpos = (int) astream.getPosition();
		TElPDFObject o1 = null;
		TElPDFObject o2 = null;
		TElPDFObject o3 = null;

		try {
			{
				astream.setPosition(anoffset);
				o1 = read1Obj(astream);
				o2 = read1Obj(astream);
				o3 = read1Obj(astream);
			}
		}
		finally {
			astream.setPosition(curpos);
		}
		// Checks only the kinds of the first two objects; their values become the object and
		// generation numbers.
		if (!(o1 instanceof TElPDFReal && o2 instanceof TElPDFReal && o3 instanceof TElPDFIndirect && ((TElPDFIndirect) o3).getObj() instanceof TElPDFStream)) {
			return null;
		}
		((TElPDFIndirect) o3).fObjN = (int) ((TElPDFReal) o1).getIntValue();
		((TElPDFIndirect) o3).fGenN = (int) ((TElPDFReal) o2).getIntValue();
		result = processCrossRefStream((TElPDFStream) ((TElPDFIndirect) o3).getObj());
		return result;
	}

	/**
	 * Reads an unsigned big-endian field of sz bytes at pos[0] and advances pos[0]; size 0 yields
	 * def and reads nothing. Example: bytes 01 02 with sz 2 give 258. Sizes above 8, or more bytes
	 * than remain, are errors.
	 */
	public static final long $processCrossRefStream$1640$readFieldInt64(FrameEmpty5 $Result, byte[] arr, int[] pos, int sz, long def) {
		long result;
		long u64result;
		int j;
		int i;
		int tmp;
		if (((arr != null ? arr.length : 0) - pos[0]) < sz) {
			throw new EElPDFError(720907, "Invalid cross-reference stream data");
		}
		// Eight bytes can exceed the signed range of long, in which case the shift wraps the
		// value.
		if (sz > 8 || sz < 0) {
			throw new EElPDFError(720919, "Unsupported field size: %d", sz);
		}
		if (sz == 0) {
			result = def;
		}
		else {
			// Big-endian unsigned field
			u64result = 0;
			i = sz;
			{
				for (tmp = 1; tmp <= i; tmp++) {
					j = arr[pos[0]] &0xFF;
					u64result = u64result << 8 | j;
					pos[0] = pos[0] + 1;
				}
			}
			result = u64result;
		}
		return result;
	}

	/**
	 * The int version of the field reader: sizes 5 to 8 go through the 64-bit reader and must fit
	 * in an int, so a value above Integer.MAX_VALUE is rejected.
	 */
	public static final int $processCrossRefStream$1640$readField(FrameEmpty5 $Result, byte[] arr, int[] pos, int sz, int def) {
		int result;
		int u32result;
		int j;
		int i;
		int tmp;
		long u64result;
		if (((arr != null ? arr.length : 0) - pos[0]) < sz) {
			throw new EElPDFError(720907, "Invalid cross-reference stream data");
		}
		if (sz > 4 && sz <= 8) {
			int[] posBox = new int[] {pos[0]};
			u64result = $processCrossRefStream$1640$readFieldInt64($Result, arr, posBox, sz, def);
			pos[0] = posBox[0];
			if (u64result > Integer.MAX_VALUE) {
				throw new EElPDFError(720919, "Unsupported field size: %d", sz);
			}
			result = (int) u64result;
		}
		else {
			if (sz > 4 || sz < 0) {
				throw new EElPDFError(720919, "Unsupported field size: %d", sz);
			}
			if (sz == 0) {
				result = def;
			}
			else {
				// Big-endian unsigned field
				u32result = 0;
				i = sz;
				{
					for (tmp = 1; tmp <= i; tmp++) {
						j = arr[pos[0]] &0xFF;
						u32result = u32result << 8 | j;
						pos[0] = pos[0] + 1;
					}
				}
				result = u32result;
			}
		}
		return result;
	}

	/**
	 * Decodes a cross-reference stream into FXrefs entries and returns a TElPDFXRef whose trailer
	 * is the stream dictionary. FlateDecode data is decompressed and then reversed through PNG
	 * predictors. Index pairs (default [0 Size]) give each subsection's first object number and
	 * count, and W gives the byte width of each entry's three fields.
	 */
	protected final TElPDFXRef processCrossRefStream(final TElPDFStream stream)
	{
		try
		{
			FrameEmpty5 nestedVars = new FrameEmpty5();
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
				// A filter name other than FlateDecode is rejected; no filter uses the stream data
				// directly.
				filter = SBPDFCore.getNameObjectFromDictionary(stream.getDict(), "Filter", "", false);
				if (SBStrUtils.compareStr(filter, "FlateDecode") == 0)
				{
					streamData = stream.getStream();
					SBZlib.initializeDecompressionEx(zctx, true);
					try 
					{
						try 
						{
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
						// A missing DecodeParms means no predictor; with a predictor above 1,
						// Columns gives the row width used to undo it.
						predictor = 1;
					}
					else
					{
						predictor = SBPDFCore.getIntObjectFromDictionary(decodeParms, "Predictor", 1, false);
						if (predictor > 1)
						{
							columnsCount = SBPDFCore.getIntObjectFromDictionary(decodeParms, "Columns", 1, false);
						}
					}
					// Only PNG predictors are supported; any other value except 1 is an error.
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
				result = new TElPDFXRef(this);
				result.fTrailer = stream.getDict();
				result.FStreamUsed = true;
				result.FStream = stream;
				try 
				{
					// vWArrayCount first holds Size, used only for the default Index [0 Size]; it
					// is reused below as the number of Index pairs.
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
						// Index must hold pairs of numbers, so an odd count or a non-number is
						// rejected.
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
					if ((vWArray.getCount() != 3) || !((vWArray.getItems(0)) instanceof TElPDFReal) || !((vWArray.getItems(1)) instanceof TElPDFReal) || !((vWArray.getItems(2)) instanceof TElPDFReal))
						throw new EElPDFError(720922, "Invalid W entry in a cross-reference stream");
					wLen1 = (int)((TElPDFReal)vWArray.getItems(0)).getIntValue();
					wLen2 = (int)((TElPDFReal)vWArray.getItems(1)).getIntValue();
					wLen3 = (int)((TElPDFReal)vWArray.getItems(2)).getIntValue();
					if ((wLen1 < 0) || (wLen2 < 0) || (wLen3 < 0))
						throw new EElPDFError(720922, "Invalid W entry in a cross-reference stream");
					// entryLen is the bytes per entry: W [1 4 1] gives 6. All widths zero would
					// make every entry empty, so that is rejected.
					entryLen = (long)wLen1 + (long)wLen2 + (long)wLen3;
					if (entryLen == 0)
						throw new EElPDFError(720922, "Invalid W entry in a cross-reference stream");
					dataLen = (FZlibOutputBuf != null ? FZlibOutputBuf.length : 0);
					vWArrayCount = (int)(vIndexArray.getCount() / 2);
					// read position in the decoded data, advanced by each field reader
					xEntryOffset = new int[]{ 0 };
					for (idx = 0; idx <= vWArrayCount - 1; idx++)
					{
						index = (TElPDFReal)vIndexArray.getItems(idx << 1);
						eLength = (int)index.getIntValue();
						index2 = (TElPDFReal)vIndexArray.getItems((idx << 1) + 1);
						ccount = (int)(index2.getIntValue() - 1);
						// Example: 5 entries of 6 bytes need 30 bytes left in the data, otherwise
						// the index is invalid, which also stops reads beyond the buffer.
						if ((eLength < 0) || (((long)ccount + 1) * entryLen > dataLen - xEntryOffset[0]))
						{
							throw new EElPDFError(720921, "Invalid index");
						}
						for (idx1 = 0; idx1 <= ccount; idx1++)
						{
							// With W[0] = 0 the type defaults to 1, and empty fields 2 and 3
							// default to 0.
							xref_entry_type = $processCrossRefStream$1640$readField(nestedVars, FZlibOutputBuf, xEntryOffset, wLen1, 1);
							xref_entry_field1 = $processCrossRefStream$1640$readFieldInt64(nestedVars, FZlibOutputBuf, xEntryOffset, wLen2, 0);
							xref_entry_field2 = $processCrossRefStream$1640$readField(nestedVars, FZlibOutputBuf, xEntryOffset, wLen3, 0);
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
									// Type 2 entries record the object stream number from field 1
									// and the index within it from field 2; the generation is
									// always 0.
									FXrefs.addXRef(eLength, 0, (int)xref_entry_field1, xref_entry_field2, false, false);
									FContainsObjectStreams = true;
									break;
								default:
									break;
							}
							// eLength is the first object number of the subsection and is advanced
							// per entry, so entries are numbered consecutively.
							eLength++;
						}
					}
				}
				catch(final Exception rdbguiErrInvalidCrossRefStream)
				{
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
	 * Appends size bytes of decompressed output to FZlibOutputBuf, growing it by exactly that
	 * amount; callers empty the buffer before each decompression.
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

	/**
	 * Returns FNewLine as bytes, used wherever the writer needs a default line break.
	 */
	protected final byte[] pdf_eol()
	{
		byte[] result;
		result = SBUtils.bytesOfString(FNewLine);
		return result;
	}

	/**
	 * Returns false only when an assigned handler reports cancel; with no handler the operation
	 * always continues.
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

/**
 * Leaves every container and field unset, unlike the stream constructor, so fields must be
 * assigned before any read or write.
 */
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
	 * Returns a copy of the stored handler, so changing the returned value leaves the stored one
	 * as it is; the other event getters do the same.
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

	/**
	 * True after load when the file deviated from the expected layout; see FPromptReassemble.
	 */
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

	/**
	 * The given handler is copied into the existing field, so later changes to the argument have
	 * no effect.
	 */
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
	 * Setting a different version marks the file for reassembly, since the header changes on the
	 * next save.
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
		// The unchecked cast lets checked exceptions pass through methods that do not declare
		// them; the return type lets callers write "throw rethrow(e)" so the compiler sees the
		// branch end.
		throw (T) thrown;
	}
}
