/*
 * Encodes and decodes HZ text, which mixes ASCII and GB 2312 in one byte stream. Each character
 * goes to one of two sub-charsets in FCharsets, whose classes come from getCharsetClass, and the
 * current one is tracked in FActive. The encoder switches FActive and writes '~}' or '~{' when the
 * current charset can't take a character. Both decoders read tilde escapes, switch FActive on '~{'
 * and '~}', and otherwise pass the bytes to FActive. FActive keeps the mode between calls, so
 * initOnCreate must set it before any conversion.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlHZ_GB_2312 extends TPlMixedCharset
{

	/**
	 * Index 0 gives TPlASCII and 1 gives TPlGB_2312; any other index throws
	 * ArrayIndexOutOfBoundsException, since the array has getCharsetsCount (2) entries.
	 */
	@Override
	protected Class getCharsetClass(int numCharset)
	{
		return charsetClasses[numCharset];
	}

	@Override	protected int getCharsetsCount() { return 2; }
	@Override	public    String getDescription() { return "Chinese Simplified (HZ-GB2312)"; }
	@Override	public    String getAliases() { return ""; }
	@Override	public    String getCategory() { return "Chinese"; }
	@Override	public    String getClassNameStr() { return "TPlHZ_GB_2312"; }


	/**
	 * Sub-charset of the current HZ mode. initOnCreate sets it to FCharsets[0], and the encoder
	 * and both decoders switch it, so the mode carries over from one call to the next.
	 */
	protected TPlCharset FActive;

	/**
	 * Result sums what writeString and the active charset's convertFromUCS return for this
	 * character. When FActive can't convert, the code first toggles to the other FCharsets entry
	 * and writes its escape. For example, in ASCII mode a GB 2312 character first writes '~{' and
	 * moves FActive to FCharsets[1].
	 */
	@Override
	public int convertFromUCS(int aCharCode)
	{
		int Result;

		if (FActive.canConvert(aCharCode)) 
			Result = 0;
		else 
		{
			// True when FActive is not FCharsets[0], so the way out is back to ASCII with '~}'.
			boolean s1 = FCharsets[0] != FActive;

			if (s1) 
			{
				FActive = FCharsets[0];
				Result = writeString(AnsistringClass.CreateFromLiteralStringBytes("~}", (short) 0));
			}
			else 
			{
				FActive = FCharsets[1];
				Result = writeString(AnsistringClass.CreateFromLiteralStringBytes("~{", (short) 0));
			}
		}


		// a tilde in ASCII mode is written doubled
		if (aCharCode == 126 && FCharsets[0] == FActive) 
			Result += writeString(AnsistringClass.CreateFromLiteralStringBytes("~~", (short) 0));
		else
			Result += FActive.convertFromUCS(aCharCode);

		return Result;
	}

	/**
	 * Returns 2 for an escape, or what FActive.convertToUCS returns otherwise. aCharCode[0] is
	 * 65533 when no byte could be read and 65535 for an escape that yields no character. For
	 * example, '~' then '}' gives 2 and 65535, and FActive becomes FCharsets[0].
	 */
	@Override
	public int convertToUCS(TElStream encoded, int[] aCharCode)
	{
		int Result;
		final int CR = 13;
		final int LF = 10;

		int nextByte;
		TSBBoolean continueReading = new TSBBoolean();

		aCharCode[0] = 0;
		// continueReading starts false, and getByte sets it to report whether a byte was read.
		TSBBoolean.assign(false).fpcDeepCopy(continueReading);
		aCharCode[0] = 65533;
		nextByte = getBuffer().getByte(encoded, continueReading) &0xFF;

		if (TSBBoolean.assign(continueReading)) 
		{
			Result = 0;

			if (nextByte == '~') 
			{
				Result = 0;

				nextByte = getBuffer().getByte(encoded, continueReading) &0xFF;

				if (TSBBoolean.assign(continueReading)) 
				{
					switch(nextByte) 
						{
						// '~' then CR yields no character. A following LF is consumed as well, yet
						// Result stays 2; any other byte is handed back.
						case CR:
						{
							Result = 2;
							aCharCode[0] = 65535;
							// a line feed following the carriage return belongs to the same line break
							if (TSBBoolean.and(continueReading,
									((getBuffer().getByte(encoded, continueReading) &0xFF) != LF))) 
								getBuffer().returnByte();
						}
						break;
						case LF:
						{
							Result = 2;
							aCharCode[0] = 65535;
						}
						break;
						case '{':
						{
							Result = 2;
							aCharCode[0] = 65535;
							// switch to GB 2312
							FActive = FCharsets[1];
						}
						break;
						case '}':
						{
							Result = 2;
							aCharCode[0] = 65535;
							// switch to ASCII
							FActive = FCharsets[0];
						}
						break;
						case '~':
						{
							Result = 2;
							aCharCode[0] = 65535;
							// escaped tilde
							aCharCode[0] = '~';
						}
						break;
						// Not an escape: the second byte is handed back here and the tilde at the
						// Result == 0 step below, so both go back to the buffer before FActive
						// decodes.
						default:
						{
							getBuffer().returnByte();
							Result = 0;
						}
					}
				}
				else
					Result = 0;
			}
			else
				Result = 0;

			// Reached for a first byte other than '~', for an unknown escape, or for a tilde at
			// the end of input.
			if(Result == 0) 
			{
				getBuffer().returnByte();

				int[] charToGet= new int[1];
				Result = FActive.convertToUCS(encoded, charToGet);
				aCharCode[0] = charToGet[0];
			}
		}
		else
			Result = 0;


		return Result;
	}

	/**
	 * Buffer form of convertToUCS. It reads aString from point, with totalLength bytes available
	 * there, and returns the bytes consumed. finalBuffer matters only for a '~' CR pair at the end
	 * of the buffer.
	 */
	@Override
	public int convertBufferToUCS(byte[] aString, int point, int totalLength,
			boolean finalBuffer, int[] aCharCode)
	{
		int Result;

		final byte CR = 13;
		final byte LF = 10;

		aCharCode[0] = 0;
		int nextByte;

		// No bytes left: the result is 0 with the code 65533.
		if (totalLength <= 0) 
		{
			aCharCode[0] = 65533;
			Result = 0;
		}
		else 
		{
			nextByte = aString[point] &0xFF;

			// A '~' that is the last available byte is not treated as an escape and goes to
			// FActive.
			if (nextByte == '~' && totalLength > 1) 
			{
				Result = 0;

				nextByte = aString[point + 1] &0xFF;

				switch(nextByte) 
					{
					case CR:
					{
						Result = 2;
						aCharCode[0] = 65535;

						// '~' CR LF takes 3 bytes, e.g. 0x7E 0x0D 0x0A gives 3, while '~' CR
						// followed by anything else takes 2. With only those two bytes present and
						// more buffers to come, Result drops to 0 and the bytes go to FActive
						// below.
						if (totalLength > 2) 
						{
							nextByte =  aString[point + 2] &0xFF;

							if (nextByte == 10) 
								Result = 3;
						}
						else if(!finalBuffer) 
						{
							Result = 0;
							aCharCode[0] = 65533;
						}
					}
					break;
					case LF:
					{
						Result = 2;
						aCharCode[0] = 65535;
					}
					break;
					case '{':
					{
						Result = 2;
						aCharCode[0] = 65535;
						// switch to GB 2312
						FActive = FCharsets[1];
					}
					break;
					case '}':
					{
						Result = 2;
						aCharCode[0] = 65535;
						// switch to ASCII
						FActive = FCharsets[0];
					}
					break;
					case '~':
					{
						Result = 2;
						aCharCode[0] = 65535;
						// escaped tilde
						aCharCode[0] = '~';
					}
					break;

					// Unknown escape: nothing is consumed here, and FActive decodes from point,
					// tilde included.
					default:
						Result = 0;
				}
			}
			else
				Result = 0;

			// Nothing was read from a stream here, so unlike convertToUCS no byte needs handing
			// back.
			if(Result == 0) 
			{
				int[] charToGet= new int[1];
				Result = FActive.convertBufferToUCS(aString, point ,totalLength, finalBuffer, charToGet);
				aCharCode[0] = charToGet[0];
			}
		}

		return Result;
	}

	/**
	 * FActive is read from FCharsets only after super.initOnCreate has run, so the coder starts in
	 * mode index 0.
	 */
	@Override
	public void initOnCreate(int encodingID)
	{
		super.initOnCreate(encodingID);
		FActive = FCharsets[0];
	}

	/**
	 * The order matters: index 0 is the mode where convertFromUCS doubles tildes and which '~}'
	 * selects; index 1 is the side that '~{' selects.
	 */
	static Class<? extends TPlCharset>[] charsetClasses = 
		new Class [] {TPlASCII.class, TPlGB_2312.class};

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Static, so it only hides the TPlMixedCharset version it passes through to.
	 */
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
	{
		return TPlMixedCharset.allowSerializationData(cls);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
	}

	/**
	 * Binds a procedure variable by name to create__fpcvirtualclassmethod__ on cls, so the factory
	 * chosen depends on cls; invoke casts the result to TPlHZ_GB_2312.
	 */
	public static TPlHZ_GB_2312 create(Class<? extends TPlCharset> cls)
	{
		__fpc_virtualclassmethod_pv_t256 createProc = new __fpc_virtualclassmethod_pv_t256();
		// dispatch to create__fpcvirtualclassmethod__ of the given class
		new __fpc_virtualclassmethod_pv_t256(cls, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class}).fpcDeepCopy(createProc);
		return createProc.invoke();
	}

	/**
	 * Ignores cls and returns a new instance. create finds this method by its name, so renaming it
	 * breaks create.
	 */
	public static TPlHZ_GB_2312 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlHZ_GB_2312();
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Typed wrapper over FpcBaseProcVarType whose invoke calls the bound function with no
	 * arguments and casts what it returns.
	 */
	private static final class __fpc_virtualclassmethod_pv_t256 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t256() {}

		public __fpc_virtualclassmethod_pv_t256(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public __fpc_virtualclassmethod_pv_t256(TMethod method)
		{
			super(method);
		}

		public final TPlHZ_GB_2312 invoke()
		{
			return (TPlHZ_GB_2312) invokeObjectFunc(new Object[0]);
		}
	}

}
