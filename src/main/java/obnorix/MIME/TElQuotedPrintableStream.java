package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.TElStream;

public class TElQuotedPrintableStream extends TElMimeEncodingStream
{

	/**
	 * <summary> Quoted-printable encoding/decoding stream. </summary>
	 * <remarks><p>This class is used to encode or decode quoted-printable data.</p>
	 * <p>The stream may be used as a write-only (used to encode
	 * the data) or read-only (used to decode the data) stream.</p>
	 * <p>The split-out lines (if any) are closed with "=" and the CRLF
	 * sequence.</p></remarks>
	 * <seealso cref="TElBase64Stream"></seealso>
	 */
	public TElQuotedPrintableStream()
	{
		
	}

	public TElQuotedPrintableStream(TElStream AInnerStream, int AMode, int AInLineNum)		
	{
		super(AInnerStream, AMode, AInLineNum);
	}	

	protected static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> classType)
	{
		return SBMIMEEnc.cSplitOutLenDefByEnc[1];
	}

	protected static int getSplitOutLenDefault(Class<? extends TElMimeEncodingStream> classType)
	{
		return TElMimeEncodingStream.getSplitOutLenDefault(classType);
	}

	protected final void addToInnerStream(byte[] AData, int ALen)
	{
		// A soft break is inserted before a chunk that would overflow the line, so a three-byte
		// escape is never split across lines; the "=" CRLF itself is not counted in the new line's
		// length.
		if (fCharInLineCount + ALen > fSplitOnLen)
		{
			fStream.write(EQ_CRLF, 0, EQ_CRLF.length);
			fCharInLineCount = 0;
		}

		fStream.write(AData, 0, ALen);
		// Callers reset this counter to zero after a CR, so a hard line break starts a fresh line
		// count.
		fCharInLineCount += ALen;
	}

	/**
	 * <summary> Writes data to the stream. </summary>
	 * <param name="Buffer"> The buffer containing the data to write. </param>
	 * <param name="Index"> Starting position in the buffer. </param>
	 * <param name="Count"> Number of bytes to write. </param>
	 * <returns> The number of bytes actually written. </returns>
	 */
	@Override
	public int writeEx(byte[] Buffer, int Index, int Count)
	{
		int i , ReturnValue;
		byte[] Temp;
		AnsistringClass S;

		ReturnValue = 0;
		// Scratch buffer for one output unit: either a single literal byte or "=" plus two hex
		// digits.
		Temp = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[3], false, true);

		for (i = 0; i < Count; i++)
		{
			Temp[0] = Buffer[Index + i];
			switch (Temp[0] & 0xFF)
			{
				// A literal "=" must always be escaped, otherwise the decoder would read it as the
				// start of an escape or soft break.
				case 61:
					S = SBMIMEEnc.toHex2A((byte)(Temp[0] & 0xFF));
					Temp[0] = 61;
					Temp[1] = (byte)(S.charAt(0) & 0xFF);
					Temp[2] = (byte)(S.charAt(1) & 0xFF);
					addToInnerStream(Temp, 3);
				break;
				case 9:
				case 10:
				case 13:
					addToInnerStream(Temp, 1);
					// Only CR resets the line length; a lone LF or TAB counts as an ordinary
					// character on the current line.
					if ((Temp[0] & 0xFF) == 13)
						fCharInLineCount = 0;
				break;
				default:
					// Temp[0] is a signed byte, so values 128..255 are negative and also land in
					// this escaped branch via the < 32 test.
					if ((Temp[0] < 32) || (Temp[0] > 126))
					{
						S = SBMIMEEnc.toHex2A((byte)(Temp[0] & 0xFF));
						Temp[0] = 61;
						Temp[1] = (byte)(S.charAt(0) & 0xFF);
						Temp[2] = (byte)(S.charAt(1) & 0xFF);
						addToInnerStream(Temp, 3);
					}
					else
						addToInnerStream(Temp, 1);
				break;
			}

		}
		// Every input byte is consumed, so the return value always equals Count.
		ReturnValue = i;
		return ReturnValue;
	}

	/**
	 * <summary> Reads data from the stream. </summary>
	 * <param name="Buffer"> The buffer to store the data read from the stream. </param>
	 * <param name="Index"> Starting position in the buffer. </param>
	 * <param name="Count"> Number of bytes to read. </param>
	 * <returns> The number of bytes actually read. </returns>
	 */
	@Override
	public int read(byte[] Buffer, int Index, int Count)
	{
		int Ctr, TempCount, i, C;
		byte[] Temp;
		byte[] Holder;
		byte State; // 0 - normal, 1 - suppressing white characters

		Temp = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[2], false, true);
		Ctr = 0;
		State = 0;
		C = 0;

		while (Ctr < Count)
		{
			// Each read goes through a one-byte holder; i == 0 means the inner stream is
			// exhausted.
			Holder = new byte[] { (byte) C };
			i = readFromInnerStream(Holder);
			C = Holder[0] & 0xFF;
			if (i == 0)
				break;

			switch (C)
			{
				case 10:
				case 13:
					// After padded soft-break whitespace, CR LF ends the soft break and emits nothing.
					if (State == 0)
					{
						Buffer[Index + Ctr] = (byte) C;
						Ctr++;
					}
					else if (C == 10)
						State = 0;
				break;
				case 9:
				case 32:
					// After "=" followed by whitespace, State is 1 and further spaces and tabs are
					// dropped instead of copied.
					if (State == 0) // Just write the byte as it is
					{
						Buffer[Index + Ctr] = (byte) C;
						Ctr++;
					}
				break;
				case 61: // an equals sign: either a soft line break or an escaped character
					// An "=" seen while whitespace is being suppressed is flagged as an error but
					// still decoded.
					if (State != 0)
						fErrorOccured = true;
					TempCount = -1;
					while (true)
					{
						TempCount++;
						Holder = new byte[] { (byte) C };
						i = readFromInnerStream(Holder);
						C = Holder[0] & 0xFF;
						if (i == 0)
						{
							fErrorOccured = true;
							return Ctr;
						}

						// Whitespace after "=" is treated as the start of a soft break with
						// trailing padding; nothing is emitted for it.
						if (C == 9 || C == 32)
						{
							State = 1;
							break;
						}

						// "=" CR LF is a soft line break: nothing is emitted and suppression ends.
						if (C == 13)
						{
							Holder = new byte[] { (byte) C };
							i = readFromInnerStream(Holder);
							C = Holder[0] & 0xFF;
							if (i != 0 && C == 10)
							{
								State = 0;
								break;
							}
							fErrorOccured = true;
						}
						else
						{
							// only upper-case hex digits are valid here
							if (!((C >= 48 && C <= 57) || (C >= 65 && C <= 70)))
								fErrorOccured = true;
							Temp[TempCount] = (byte) C;
						}

						// Stops after two bytes; TempCount 0 and 1 fill the two hex digit slots in
						// Temp.
						if (TempCount >= 1)
							break;
					}

					// Only a hex escape produces an output byte; a soft break ends on LF and
					// whitespace padding ends on a space or tab.
					if (C != 32 && C != 9 && C != 10)
					{
						C = SBMIMEEnc.strToAnsiChar(Temp) & 0xFF;
						Buffer[Index + Ctr] = (byte) C;
						Ctr++;
					}
				break;
				default:
					// Bytes outside printable ASCII and TAB are flagged as errors but still passed
					// through unchanged.
					if (!(C == 9 || C == 32 || (C >= 33 && C <= 60) || (C >= 62 && C <= 126)))
						fErrorOccured = true;
					Buffer[Index + Ctr] = (byte) C;
					Ctr++;
				break;
			}

		}
		return Ctr;
	}

	/**
	 * <summary> Returns the immediate size of the encoded data block,
	 * given the supposed size of its decoded part. </summary>
	 * <param name="Value"> The supposed size. </param>
	 * <returns> The immediate size of the encoded data block. </returns>
	 * <remarks><p>This property returns the immediate size of the encoded data block,
	 * given the supposed size of its decoded part.</p>
	 * <p>The returned value must be different from zero not for every non-zero value
	 * of the <i>value</i> parameter.</p>
	 * <p>This method is used internally and must not usually be called by the end
	 * user.</p></remarks>
	 */
	@Override
	public int getEncodedSize(int Value)
	{
		int ReturnValue;

		// Worst case is every byte escaped to three characters, e.g. 10 bytes give 30.
		ReturnValue = Value > 0 ? 3 * Value : 0;
		if (fSplitOnLen > 0)
			ReturnValue = ReturnValue + (ReturnValue / fSplitOnLen) * 2;
		return ReturnValue;
	}

	/**
	 * <summary> Returns the immediate size of the supposed decoded part of a data block,
	 * given the actual size of its encoded part. </summary>
	 * <param name="Value"> The supposed size of the encoded part. </param>
	 * <returns> The immediate size of the decoded part of the data block. </returns>
	 * <remarks><p>This property returns the immediate size of the supposed decoded part of
	 * a data block, given the actual size of its encoded part.</p>
	 * <p>The returned vaue must by no means exceede the actual deccoded data size,
	 * althogh it may be a bit lower in some cases.</p>
	 * <p>The returned value must be different from zero not for every non-zero value
	 * of the <i>value</i> parameter.</p>
	 * <p>This method is used internally and must not usually be called by the end
	 * user.</p></remarks>
	 */
	@Override
	public int getDecodedSize(int Value)
	{
		int ReturnValue;
		int L;

		ReturnValue = 0;
		if (Value > 0)
		{
			// Falls back to 50 when no split length is set; the later check for 70 cannot trigger
			// after this.
			if (getSplitOnLen() <= 0)
				L = 50;
			else
				L = getSplitOnLen();

			if (L <= 0)
				L = 70;

			if (L > 0)
				Value = Value - ((Value + L - 1) / L) * 2;
			Value = Value + 2;

			// Adding 2 before dividing by 3 rounds up, so 100 yields 34.
			ReturnValue = Value / 3;
		}

		return ReturnValue;
	}

	public static String getEncodingName(Class<? extends TElMimeEncodingStream> classType)
	{
		return TElMimeEncodingStream.getEncodingName(classType);
	}

	// "=" CR LF, written before each soft line break
	static byte[] EQ_CRLF;
	static
	{
		// Fills the three-byte "=" CR LF sequence used by addToInnerStream for soft line breaks.
		system.fpc_tcon_byte_array_from_string("\u3d0d\u0a00", EQ_CRLF = new byte[3], 0, 3);
		fpc_init_typed_consts_helper();
	}

	public static TElQuotedPrintableStream create(Class<? extends TElCustomMIMEStream> classType)
	{
		CreateProcVar procVar = new CreateProcVar();
		FpcBaseProcVarType target = new CreateProcVar(classType, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class});
		target.fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	public static TElQuotedPrintableStream create(Class<? extends TElMimeEncodingStream> classType, TElStream AInnerStream, int AMode, int AInLineNum)
	{
		CreateWithStreamProcVar procVar = new CreateWithStreamProcVar();
		FpcBaseProcVarType target = new CreateWithStreamProcVar(classType, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, TElStream.class, int.class, int.class});
		target.fpcDeepCopy(procVar);
		return procVar.invoke(AInnerStream, AMode, AInLineNum);
	}

	public static TElQuotedPrintableStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> classType)
	{
		return new TElQuotedPrintableStream();
	}

	public static TElQuotedPrintableStream create__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> classType, TElStream AInnerStream, int AMode, int AInLineNum)
	{
		return new TElQuotedPrintableStream(AInnerStream, AMode, AInLineNum);
	}

	public static String getEncodingName__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> classType)
	{
		String ReturnValue;

		ReturnValue = "quoted-printable";
		return ReturnValue;
	}

	// Dispatches the parameterless create to the class method of the given class
	private static final class CreateProcVar extends FpcBaseProcVarType
	{

		public CreateProcVar()
		{
		}

		public CreateProcVar(Object obj, String methName, Class[] params)
		{
			super(obj, methName, params);
		}

		public CreateProcVar(TMethod method)
		{
			super(method);
		}

		public final TElQuotedPrintableStream invoke()
		{
			return (TElQuotedPrintableStream) invokeObjectFunc(new Object[0]);
		}

	}

	// Dispatches the stream-based create to the class method of the given class
	private static final class CreateWithStreamProcVar extends FpcBaseProcVarType
	{

		public CreateWithStreamProcVar()
		{
		}

		public CreateWithStreamProcVar(Object obj, String methName, Class[] params)
		{
			super(obj, methName, params);
		}

		public CreateWithStreamProcVar(TMethod method)
		{
			super(method);
		}

		public final TElQuotedPrintableStream invoke(TElStream AInnerStream, int AMode, int AInLineNum)
		{
			return (TElQuotedPrintableStream) invokeObjectFunc(new Object[]{AInnerStream, AMode, AInLineNum});
		}

	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
