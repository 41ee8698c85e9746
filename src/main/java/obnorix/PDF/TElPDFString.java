/*
 * Holds one PDF string token as raw bytes in FData and converts between that token and the bytes
 * it stands for. getBinaryValue parses either the literal form in parentheses, undoing escapes and
 * line breaks, or the hex form in angle brackets, and records success in ftypeerr. setBinaryValue
 * does the reverse, picking literal or hex output from FEncoding. The Str accessors wrap these two
 * methods through string and byte conversion, and setData and createCopy both rely on the same
 * decode and encode round trip.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;

public class TElPDFString extends TElPDFObject {
	/**
	 * Chooses the output form of setBinaryValue; decoding a hex token sets it to seHexadecimal,
	 * while decoding a literal token leaves it as it was.
	 */
	protected TPDFStringEncoding FEncoding;

	protected final String rStr() {
		return SBUtils.stringOfBytes(getBinaryValue());
	}

	protected final void wStr(String Value) {
		setBinaryValue(SBUtils.bytesOfString(Value));
	}

	/**
	 * Kept apart from FData: neither decoding nor encoding reads or writes it, only its accessors,
	 * createCopy and Destroy.
	 */
	protected byte[] FOrigBinaryValue;

	public TElPDFString(TElPDFFile AFile) {
		super(AFile);
		FEncoding = TPDFStringEncoding.seBinary;
		FOrigBinaryValue = SBUtils.emptyArray();
	}

	/**
	 * Returns an empty array with ftypeerr left true when FData is shorter than two bytes, starts
	 * with neither form's opening bracket, or ends before the closing one; ftypeerr is cleared
	 * only for a complete token.
	 */
	public final byte[] getBinaryValue() {
		byte[] result = SBUtils.emptyArray();
		int bi;
		int bc;
		int b;
		int hi;
		byte[][] outdata = new byte[1][];
		int[] outdata_ptr = { 0 };

		ftypeerr = true;
		if ((FData == null ? 0 : FData.length) < 2) {
			return result;
		}
		outdata[0] = new byte[0];
		try {
			// Literal form, e.g. (a(b)c): the inner pair raises bc to 1 and back to 0, the final
			// ')' ends parsing, and the result is a(b)c.
			if ((FData[0] & 0xFF) == 0x28) {
				outdata[0] = new byte[(FData == null ? 0 : FData.length) - 2];
				bc = 0;
				bi = 1;
				while (true) {
					if ((FData == null ? 0 : FData.length) > bi) {
						if ((FData[bi] & 0xFF) == 0x29) {
							// An unmatched ')' ends the string, and so does a ')' that is the last
							// byte even while nesting is still open.
							if (bc < 1 || (bi + 1) == (FData == null ? 0 : FData.length)) {
								break;
							}
							bc--;
							SBPDFCore.addB(outdata, outdata_ptr, FData[bi]);
						} else

						if ((FData[bi] & 0xFF) == 0x28) {
							// Balanced inner parentheses are kept as data; bc counts how many are
							// still open.
							bc++;
							SBPDFCore.addB(outdata, outdata_ptr, FData[bi]);
						} else

						if ((FData[bi] & 0xFF) == 0x5C) {
							bi++;
							if ((FData == null ? 0 : FData.length) <= bi) {
								return result;
							}
							switch ((FData[bi] & 0xFF)) {
							case 0x6E:
								SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x0A);
								break;

							case 0x66:
								SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x0C);
								break;

							case 0x74:
								SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x09);
								break;

							case 0x62:
								SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x08);
								break;

							case 0x72:
								SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x0D);
								break;

							case 0x0D:
							case 0x0A:
								// escaped line break: the string continues on the next line
								if ((FData[bi] & 0xFF) == 0x0D) {
									if ((bi + 1) < (FData == null ? 0 : FData.length)) {
										if ((FData[bi + 1] & 0xFF) == 0x0A) {
											bi++;
										}
									}
								}
								break;

							default:
								// Reads at most three digits, e.g. \101 gives 1, then 8, then 65.
								// bi is stepped back because the shared bi++ at the loop end would
								// otherwise skip the byte after the escape.
								if (SBPDFCore.isoct((byte) (FData[bi] & 0xFF))) {
									// octal escape of up to three digits
									int value = 0;
									int digits = 3;
									while ((FData == null ? 0 : FData.length) > bi
											&& SBPDFCore.isdigit((byte) (FData[bi] & 0xFF)) && digits > 0) {
										value = (value << 3) + (FData[bi] & 0xFF) - 48;
										bi++;
										digits--;
									}
									SBPDFCore.addB(outdata, outdata_ptr, (byte) (value & 0xFF));
									bi--;
								} else {
									// Any other escaped byte, such as (, ) or a backslash, stands
									// for itself and the backslash is dropped.
									SBPDFCore.addB(outdata, outdata_ptr, FData[bi]);
								}
							}
						} else {
							if ((FData[bi] & 0xFF) != 0x0A && (FData[bi] & 0xFF) != 0x0D) {
								SBPDFCore.addB(outdata, outdata_ptr, FData[bi]);
							} else {
								// any end-of-line sequence is read as a single LF
								SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x0A);
								if ((bi + 1) < (FData == null ? 0 : FData.length)) {
									if ((FData[bi] & 0xFF) == 0x0D && (FData[bi + 1] & 0xFF) == 0x0A) {
										bi++;
									}
								}
							}
						}
						bi++;
					} else {
						return result;
					}
				}
				ftypeerr = false;
				result = SBPDFCore.normB(outdata, outdata_ptr[0]);

				return result;
			}

			if ((FData[0] & 0xFF) == 0x3C && (FData[1] & 0xFF) != 0x3C) {
				// Hex form needs a second byte other than '<'; the buffer is sized for one byte
				// per two digits.
				outdata[0] = new byte[((FData == null ? 0 : FData.length) - 1) >>> 1];
				bi = 1;
				bc = 1;
				b = 0;
				while (true) {
					if ((FData == null ? 0 : FData.length) > bi && SBPDFCore.ishex((byte) (FData[bi] & 0xFF))) {
						// letters (bit 6 set) map to 10..15, digits to 0..9
						hi = (FData[bi] & 0xFF) >>> 6;
						if (bc != 1) {
							// Adding hi and hi<<3 adds 9 for letters: 'A' (0x41) gives 1+1+8 = 10
							// and 'f' (0x66) gives 1+6+8 = 15. bc toggles, so the first digit of a
							// pair waits in b and the second completes the byte.
							b = hi + ((b << 4) + (FData[bi] & 0xF)) + (hi << 3);
							SBPDFCore.addB(outdata, outdata_ptr, (byte) (b & 0xFF));
							bc++;
						} else {
							bc--;
							b = hi + (FData[bi] & 0xF) + (hi << 3);
						}
					} else if ((FData == null ? 0 : FData.length) > bi && (FData[bi] & 0xFF) == 0x3E) {
						// E.g. <4A1> yields 0x4A, then the leftover 1 becomes 0x10.
						if (bc != 1) {
							// odd number of digits: the last one is padded with 0
							SBPDFCore.addB(outdata, outdata_ptr, (byte) ((b << 4) & 0xFF));
						}
						FEncoding = TPDFStringEncoding.seHexadecimal;
						ftypeerr = false;
						break;
					} else {
						// A byte that is neither a hex digit nor '>', whitespace included, or
						// running off the end, gives an empty result with ftypeerr still true.
						return result;
					}
					bi++;
				}
				result = SBPDFCore.normB(outdata, outdata_ptr[0]);

				return result;
			}
		} finally {
			SBUtils.releaseArray(outdata);
		}
		return result;
	}

	/**
	 * Rebuilds FData from Value. An encoding with ordinal 1 writes each byte as two HexChars
	 * between '<' and '>', high nibble first; any other writes a literal in parentheses with
	 * control bytes, parentheses and backslash escaped. A null or empty Value gives () or <>.
	 */
	public final void setBinaryValue(byte[] Value) {
		int bi;
		int vc;
		byte[] b;
		byte[][] outdata = { new byte[128] };
		int[] outdata_ptr = { 0 };

		try {
			bi = -1;
			if (FEncoding.fpcOrdinal() != 1) {
				SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x28);

				vc = (Value == null ? 0 : Value.length) - 1;
				if (vc >= 0) {
					do {
						bi++;
						b = new byte[0];
						switch ((Value[bi] & 0xFF)) {
						case 0x08:
							b = SBUtils.bytesOfString("\\b");
							break;

						case 0x09:
							b = SBUtils.bytesOfString("\\t");
							break;

						case 0x0A:
							b = SBUtils.bytesOfString("\\n");
							break;

						case 0x0C:
							b = SBUtils.bytesOfString("\\f");
							break;

						case 0x0D:
							b = SBUtils.bytesOfString("\\r");
							break;

						case 0x28:
							b = SBUtils.bytesOfString("\\(");
							break;

						case 0x29:
							b = SBUtils.bytesOfString("\\)");
							break;

						case 0x5C:
							b = SBUtils.bytesOfString("\\\\");
							break;

						default:
							// With ordinal 2, bytes outside 0x20..0x7E become a backslash followed
							// by the digits from tooct; the backslash is added here and the digits
							// after the switch.
							if (FEncoding.fpcOrdinal() == 0x02) {
								if ((Value[bi] & 0xFF) < 0x20 || (Value[bi] & 0xFF) > 0x7E) {
									SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x5C);
									b = SBPDFCore.tooct((byte) (Value[bi] & 0xFF));
								} else {
									SBPDFCore.addB(outdata, outdata_ptr, Value[bi]);
								}
							} else {
								SBPDFCore.addB(outdata, outdata_ptr, Value[bi]);
							}
						}
						if ((b == null ? 0 : b.length) > 0) {
							SBPDFCore.addB(outdata, outdata_ptr, b);
							byte[][] escape = { b };
							SBUtils.releaseArray(escape);
						}
					} while (!(vc <= bi));
				}
				SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x29);
			} else {
				SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x3C);

				vc = (Value == null ? 0 : Value.length) - 1;
				if (vc >= 0) {
					do {
						bi++;
						SBPDFCore.addB(outdata, outdata_ptr,
								(byte) (SBConstants.HexChars[(Value[bi] & 0xFF) >>> 4] & 0xFF));
						SBPDFCore.addB(outdata, outdata_ptr,
								(byte) (SBConstants.HexChars[(Value[bi] & 0xFF) & 0xF] & 0xFF));
					} while (!(vc <= bi));
				}
				SBPDFCore.addB(outdata, outdata_ptr, (byte) 0x3E);
			}
			FData = SBPDFCore.normB(outdata, outdata_ptr[0]);
		} finally {
			SBUtils.releaseArray(outdata);
		}
	}

	public final String getStr() {
		return rStr();
	}

	@Override
	public void setData(byte[] AData) {
		super.setData(AData);
		// The decoded string is discarded; the call runs getBinaryValue so that ftypeerr, and
		// FEncoding for hex tokens, match the new data.
		rStr();
	}

	public final void setStr(String Value) {
		wStr(Value);
	}

	public TPDFStringEncoding getEncoding() {
		TPDFStringEncoding result;
		result = TPDFStringEncoding.seBinary;
		result = FEncoding;

		return result;
	}

	public void setEncoding(TPDFStringEncoding AValue) {
		FEncoding = AValue;
	}

	public byte[] getOrigBinaryValue() {
		return FOrigBinaryValue;
	}

	public void setOrigBinaryValue(byte[] value) {
		FOrigBinaryValue = value;
	}

	@Override
	public TElPDFObject createCopy() {
		TElPDFString result;
		result = new TElPDFString(FFile);
		copyBaseProps(result);
		result.FEncoding = FEncoding;
		result.FOrigBinaryValue = SBBufferUtils.cloneArray(FOrigBinaryValue);
		// Re-encodes the decoded bytes under the copied encoding, so the copy's FData is rebuilt
		// rather than copied: a raw balanced '(' in the source is written as \(, and a token that
		// fails to decode becomes () or <>.
		result.setBinaryValue(getBinaryValue());

		return result;
	}

	/**
	 * Leaves FEncoding and FOrigBinaryValue unset, unlike the constructor that takes a file.
	 */
	public TElPDFString() {

	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() {
		// releaseArray works on a one-element array holding the field, and the field is given back
		// whatever value it leaves in that slot.
		byte[][] DUMMY_ARG = new byte[1][];
		system.fpc_initialize_array_dynarr(DUMMY_ARG, 0);
		DUMMY_ARG[0] = FOrigBinaryValue;
		SBUtils.releaseArray(DUMMY_ARG);
		FOrigBinaryValue = DUMMY_ARG[0];
		super.Destroy();
	}

}
