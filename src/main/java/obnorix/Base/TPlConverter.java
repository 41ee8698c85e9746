/*
 * Converts text between two charsets by passing each character through a code point: the source
 * charset decodes from a stream through fInBuffer, the destination encodes into fOutBuffer, and
 * the output is flushed to the target stream after each character. The string and wide-string
 * entry points wrap their data in pooled streams and hand them to the stream convert. The
 * isConvert methods add flag 4 so illegal characters throw, and turn that into a false result.
 * fLineStates records whether a line was begun or ended, so line begin and end markers are written
 * once per line.
 */
package obnorix.Base;

import java.util.EnumSet;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public class TPlConverter extends TSBBaseObject {
	IPlCharset fDst;

	IPlConvBuffer fInBuffer = new TPlConvBuffer();

	EnumSet<TPlConverterLineState> fLineStates = EnumSet.noneOf(TPlConverterLineState.class);

	IPlConvBuffer fOutBuffer = new TPlConvBuffer();

	IPlCharset fSrc;

	/**
	 * An empty or null source gives a null result. When both fields hold the same charset object,
	 * the bytes are copied as they are; otherwise the stream convert runs over pooled streams,
	 * which are released even when it throws.
	 */
	public final void convert(AnsistringClass aSrc, AnsistringClass[] aDst, short aFlags) {
		aDst[0] = null;
		if ((aSrc == null ? 0 : aSrc.length()) == 0)
			aDst[0] = null;
		else if (fDst != fSrc) {
			TPlAnsiStringStream SrcStream = SBChSConv.getAnsiStringStreamPool().acquireStream();
			SrcStream.setData(aSrc);
			TPlAnsiStringStream DstStream = SBChSConv.getAnsiStringStreamPool().acquireStream();
			DstStream.clear();
			try {
				convert(SrcStream, DstStream, aFlags, 0);

				aDst[0] = DstStream.getData();

				SrcStream.clear();
				DstStream.clear();
			}
			finally {
				SBChSConv.getAnsiStringStreamPool().releaseStream(DstStream);
				SBChSConv.getAnsiStringStreamPool().releaseStream(SrcStream);
			}
		} else {
			AnsistringClass[] lengthHolder = new AnsistringClass[1];
			system.fpc_initialize_array_ansistring(lengthHolder, 0);
			lengthHolder[0] = aDst[0];
			system.fpc_ansistr_setlength(lengthHolder, aSrc == null ? 0 : aSrc.length(), (short) 0);
			aDst[0] = lengthHolder[0];
			AnsistringClass[] moveTarget = new AnsistringClass[1];
			system.fpc_initialize_array_ansistring(moveTarget, 0);
			moveTarget[0] = aDst[0];
			SBBufferUtils.sbMove(aSrc, 0, moveTarget, 0, aSrc == null ? 0 : aSrc.length());
			aDst[0] = moveTarget[0];
		}

	}

	/**
	 * Flags: bit 1 continues a previous run (the charsets are not reset and the input buffer
	 * restarts), 2 suppresses the default character for illegal input, 4 throws EPlConvError, 8
	 * writes the file header, 0x10 opens a line first, 0x20 closes the line at the end. aLimit
	 * caps the number of characters, and 0 means no cap.
	 */
	public final void convert(TElStream aSrc, TElStream aDst, short aFlags, int aLimit) {
		try {
			int RetValue;
			TSBBoolean bAtEos = new TSBBoolean();
			int wc;

			if (aSrc == null || aDst == null || aSrc.getLength() == 0 || (aSrc.getLength() - aSrc.getPosition()) == 0)
				return;
			int Count = 0;
			int LimitToUse;
			if (aLimit == 0)
				LimitToUse = Integer.MAX_VALUE;
			else
				LimitToUse = aLimit;
			if ((short) (aFlags & 1) == 0) {
				fSrc.reset();
				fDst.reset();
			} else {
				fInBuffer.restart();
			}

			// A header is also written when the target is a file stream still at its start.
			if ((short) (aFlags & 8) != 0 || ((aDst instanceof TElFileStream) && (aDst.getPosition() == 0))) {
				fDst.writeFileHeader();
			}

			if ((short) (aFlags & 0x10) != 0) {
				fDst.writeLineBegin();
				system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsStarted), fLineStates);
			}

			do {
				int[] wcHolder = new int[1];
				RetValue = fSrc.convertToUCS(aSrc, wcHolder);
				wc = wcHolder[0];

				// A replacement character returned with 0 is treated as undecodable input, so the
				// raw byte is read in its place; getting no byte means the input is used up, which
				// is the loop's only exit besides the limit.
				if ((RetValue == 0) && (wc == 0xFFFD)) {
					TSBBoolean.assign(false).fpcDeepCopy(bAtEos);
					// the raw source byte takes the place of the character
					wc = fInBuffer.getByte(aSrc, bAtEos) & 0xFF;

					if (TSBBoolean.not(bAtEos))
						break;
					// flag 4: raise on illegal characters
					if ((short) (aFlags & 4) != 0) {
						if (wc != 0xFFFD)
							throw new EPlConvError(true, fDst, "Illegal character");
						else
							throw new EPlConvError(false, fSrc, "Illegal character");
					}
					// flag 2 unset: replace with the default character
					if ((short) (aFlags & 2) == 0) {
						// The default is written and the step ends here, compacting input and
						// flushing output as at the loop's end, so the raw byte is not passed to
						// the encoder; with flag 2 set, the raw byte goes on below as a code
						// point.
						fDst.writeDefaultChar();
						fInBuffer.clear(true);
						fOutBuffer.flush(aDst);
						++Count;
						continue;
					}
				}

				// A line end is written once per run of CR and LF, and the characters themselves
				// are still encoded: "a\r\nb" gives line begin, a, line end, CR, LF, line begin,
				// b.
				if ((wc == 0x000D) || (wc == 0x000A)) {
					if (!fLineStates.contains(TPlConverterLineState.lsFinished)) {
						fDst.writeLineEnd();
						system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsFinished), fLineStates);
					}

				} else if (!fLineStates.contains(TPlConverterLineState.lsStarted)) {
					fDst.writeLineBegin();
					system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsStarted), fLineStates);
				}

				// 0xFFFD counts as illegal and 0xFFFF writes nothing; anything else goes to the
				// destination, and a negative result is treated as illegal.
				if (wc == 0xFFFD)
					RetValue = -1;
				else if (wc == 0xFFFF)
					RetValue = 0;
				else
					RetValue = fDst.convertFromUCS(wc);
				if (RetValue < 0) {
					if ((short) (aFlags & 4) != 0) {
						if (wc != 0xFFFD)
							throw new EPlConvError(true, fDst, "Illegal character");
						else
							throw new EPlConvError(false, fSrc, "Illegal character");
					}
					if ((short) (aFlags & 2) == 0)
						fDst.writeDefaultChar();
				}
				// Drops consumed input bytes but keeps any lookahead left after the position, then
				// writes this character's output.
				fInBuffer.clear(true);
				fOutBuffer.flush(aDst);
				++Count;
			} while (!(LimitToUse <= Count));
			// Flag 0x20 closes the last line and flushes its marker.
			if ((short) (aFlags & 0x20) != 0) {
				fDst.writeLineEnd();
				system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsFinished), fLineStates);

				fOutBuffer.flush(aDst);
			}
		} catch (Throwable thrown) {
			// The same object is rethrown without wrapping, so EPlConvError reaches the isConvert
			// callers as it is.
			throw rethrowUnchecked(thrown);
		}

	}

	/**
	 * Returns false when an illegal character makes the convert throw, leaving aDst null; other
	 * exceptions pass through.
	 */
	public final boolean isConvert(AnsistringClass aSrc, AnsistringClass[] aDst, short aFlags) {
		boolean Result;

		Result = false;
		aDst[0] = null;
		try {
			if (false) {
				throw (EPlConvError) null;
			}
			AnsistringClass[] converted = new AnsistringClass[1];
			system.fpc_initialize_array_ansistring(converted, 0);
			convert(aSrc, converted, (short) (aFlags | 4));
			aDst[0] = converted[0];
			Result = true;
		} catch(EPlConvError e) {
			;
		}
		return Result;
	}

	/**
	 * On a false result the target can already hold output written before the error, since output
	 * is flushed per character.
	 */
	public final boolean isConvert(TElStream aSrc, TElStream aDst, short aFlags, int aLimit) {
		boolean Result;

		Result = false;
		try {
			if (false) {
				throw (EPlConvError) null;
			}
			convert(aSrc, aDst, (short) (aFlags | 4), aLimit);
			Result = true;
		} catch(EPlConvError e) {
			;
		}
		return Result;
	}

	/**
	 * Wraps the string in a pooled wide-string stream and collects the result in an ansi stream;
	 * both go back to their pools in finally.
	 */
	public final void convertFromUnicode(String aSrc, AnsistringClass[] aDst, short aFlags) {
		aDst[0] = null;
		TPlWideStringStream SrcStream = SBChSConv.getWideStringStreamPool().acquireStream();
		SrcStream.setData(aSrc);
		TPlAnsiStringStream DstStream = SBChSConv.getAnsiStringStreamPool().acquireStream();
		DstStream.clear();
		try {
			convert(SrcStream, DstStream, aFlags, 0);

			aDst[0] = DstStream.getData();

			SrcStream.clear();
			DstStream.clear();
		}
		finally {
			SBChSConv.getAnsiStringStreamPool().releaseStream(DstStream);
			SBChSConv.getWideStringStreamPool().releaseStream(SrcStream);
		}
	}

	/**
	 * Reverse of convertFromUnicode: ansi source, wide-string target.
	 */
	public final void convertToUnicode(AnsistringClass aSrc, String[] aDst, short aFlags) {
		aDst[0] = null;
		TPlAnsiStringStream SrcStream = SBChSConv.getAnsiStringStreamPool().acquireStream();
		SrcStream.setData(aSrc);
		TPlWideStringStream DstStream = SBChSConv.getWideStringStreamPool().acquireStream();
		DstStream.clear();
		try {
			convert(SrcStream, DstStream, aFlags, 0);

			aDst[0] = DstStream.getData();

			SrcStream.clear();
			DstStream.clear();
		}
		finally {
			SBChSConv.getAnsiStringStreamPool().releaseStream(SrcStream);
			SBChSConv.getWideStringStreamPool().releaseStream(DstStream);
		}
	}

	/**
	 * Any exception fails the conversion unless defaultExceptionHandler returns true, in which
	 * case it is rethrown; on failure aDst is null.
	 */
	public final boolean isConvertFromUnicode(String aSrc, AnsistringClass[] aDst, short aFlags) {
		boolean Result;

		Result = false;
		aDst[0] = null;
		try {
			AnsistringClass[] converted = new AnsistringClass[1];
			system.fpc_initialize_array_ansistring(converted, 0);
			convertFromUnicode(aSrc, converted, (short) (aFlags | 4));
			aDst[0] = converted[0];
			Result = true;
		}
		catch(Exception E1) {
			if (SBBaseClasses.defaultExceptionHandler(E1, ""))
				throw E1;

			aDst[0] = null;
		}
		return Result;
	}

	/**
	 * Works like isConvertFromUnicode, but a failure leaves aDst as an empty string.
	 */
	public final boolean isConvertToUnicode(AnsistringClass aSrc, String[] aDst, short aFlags) {
		boolean Result;

		Result = false;
		aDst[0] = null;
		try {
			String[] converted = new String[1];
			system.fpc_initialize_array_unicodestring(converted, 0);
			convertToUnicode(aSrc, converted, (short) (aFlags | 4));
			aDst[0] = converted[0];
			Result = true;
		}
		catch(Exception E1) {
			if (SBBaseClasses.defaultExceptionHandler(E1, ""))
				throw E1;

			aDst[0] = "";
		}
		return Result;
	}

	public TPlConverter() {
		this(SBChSConv.getSystemDefaultCharsetName(), SBChSConv.getSystemDefaultCharsetName());
	}

	public TPlConverter(String sSrc, String sDst) {
		// Java evaluates arguments left to right, so initCharsets runs before either charset is
		// created.
		this(initCharsetAndCreate(sSrc), SBChSConv.createCharset(sDst));
	}

	public TPlConverter(IPlCharset aSrc, IPlCharset aDst) {
		// Each charset is bound to its own buffer: the source reads through fInBuffer and the
		// destination writes into fOutBuffer.
		fSrc = aSrc;
		fSrc.setBuffer(fInBuffer);
		fDst = aDst;
		fDst.setBuffer(fOutBuffer);
		system.fpc_enumset_copy(EnumSet.noneOf(TPlConverterLineState.class), fLineStates);
	}

	private static IPlCharset initCharsetAndCreate(String a_Src) {
		SBChSConv.initCharsets();
		return SBChSConv.createCharset(a_Src);
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	protected final String getDstName() {
		return fDst.getName();
	}

	protected final String getSrcName() {
		return fSrc.getName();
	}

	protected final void setDstName(String value) {
		IPlCharset charset = null;
		charset = SBChSConv.createCharset(value);

		// The new charset gets the output buffer before it replaces fDst, so it writes into the
		// same buffer the converter flushes.
		charset.setBuffer(fOutBuffer);
		fDst = charset;

	}

	protected final void setSrcName(String value) {
		IPlCharset charset = null;
		charset = SBChSConv.createCharset(value);

		// On the source side, the new charset likewise reads through fInBuffer.
		charset.setBuffer(fInBuffer);
		fSrc = charset;

	}

	public static void fpc_init_typed_consts_helper() {
	}


	static {
		fpc_init_typed_consts_helper();

		// Charset objects are set up once, when the class is first loaded.
		SBChSConv.initializeCharsetObjects();
	}

	public IPlCharset getDstCharset() {
		return fDst;
	}

	public final String getDstCharsetName() {
		return getDstName();
	}

	public IPlCharset getSrcCharset() {
		return fSrc;
	}

	public final String getSrcCharsetName() {
		return getSrcName();
	}

	public final void setDstCharsetName(String sValue) {
		setDstName(sValue);
	}

	public final void setSrcCharsetName(String sValue) {
		setSrcName(sValue);
	}

	// Rethrows any throwable without declaring checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
