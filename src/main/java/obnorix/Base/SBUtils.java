package obnorix.Base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * General helpers of the Base part: object and array release, string/byte conversions, byte order,
 * files and streams, the global lock and the registry of global objects, and the licence plumbing
 * (the exchange with the outer endpoint and the SwS stack).
 */
public final class SBUtils
{

	public static final int SB_INTARRAY_DEF_CAPACITY = 16;
	public static final int SB_INTARRAY_DEF_CAPACITY_STEP = 16;

	/**
	 * Product tag that both sides of the exchange mix into their state; the outer endpoint
	 * (obnorix.NeoOuterLayerExchangeState) uses the same tag.
	 */
	public static final String SB_CNX_PROD = "SBJHV";

	/**
	 * The maker's licence-key material (symmetric key and IV as hex, public key as base64, its
	 * companion key as hex) is not in the first commit. Left empty, so no licence key can be
	 * decrypted or verified by the SwS units.
	 */
	public static final String SB_SWS_SK = "";
	public static final String SB_SWS_PUB = "";
	public static final String SB_SWS_PUB_SK = "";

	/**
	 * Hex form of the magic that a licence record must carry (empty, as the name says).
	 */
	public static final String swsEmptyString = "";

	/**
	 * The longest time, in ticks (ms), that the SwS units may take between the tick stamp and the
	 * final validation.
	 */
	public static final int swsCodeFirst = 60000;

	/**
	 * Per-process mask that the SwS units XOR into the values they push and pop.
	 */
	public static int G_SwSID;

	/**
	 * Set by NeoInnerLayerEndpoint.connectOuterLayer: the outer endpoint's class and the state of
	 * the exchange with it.
	 */
	public static Object G_NeoExchangeIntf;
	public static NeoExchangeState G_NeoExchangeState;

	static final String SLicenseNotFound = "No ObnoRix license was found. Please install a development license or assign your runtime key to RuntimeLicense property before using ObnoRix functionality.";

	static final ReentrantLock G_GlobalLock = new ReentrantLock();
	static final java.util.ArrayList<Object> G_GlobalObjects = new java.util.ArrayList<Object>();
	static final java.util.ArrayList<Integer> G_GlobalObjectPriorities = new java.util.ArrayList<Integer>();

	static String G_LicenseKey = "";
	static boolean G_LicenseKeyAccepted = false;
	static TElSwSLicenseInformation G_SwSLicense;

	/**
	 * SwS processing units by the code that selects them; a code with no unit rejects (55, the
	 * code every unit returns on failure).
	 */
	static final java.util.HashMap<Integer, Class<? extends TElSwSBaseProcessingUnit>> G_SwSProcessingUnits = new java.util.HashMap<Integer, Class<? extends TElSwSBaseProcessingUnit>>();

	static final long[] EAT_K = new long[] {
		183011068353228331L, 3546378621741393358L, -3044156477661168860L,
		-3695806415298241615L, 5933143259286648116L, 4967771593804992543L, -7467106013333074029L,
		-136129616142302949L, -2159569923754229180L, 5873638400039350202L, 3472703840093254275L,
		6993102601461937387L, 4232923456640616801L, -2026987076798998864L, -6711482029725773252L,
		-1141890885278049L, -5216459463062369581L, -4341954348942678559L, 739608239889241530L, 4687299211739044963L,
		7085731166749306L, 3995964636920210566L, 5454045914278788050L, 4321635789521900468L, -4377972371128655968L,
		-3958164425261436389L, -6340180107893989067L, -4304737797934215454L, -3323643385660010557L,
		-5717441465327900881L, 5245113919328191086L, 5758179121096978047L, 4140789949925568496L,
		3034055299912091949L, 3713901773342386915L, 2393677579846792154L, 4902857951304180695L,
		5771937671718351524L, -6574471305395065116L, -355172470522497741L, -315277669414403222L,
		-55619569921675252L, -5527170801008601200L, -5806176058959675844L, -1922218893255945708L,
		-1614252238314297069L, -1244535539270344660L, 4209353205479100851L, 5689384532610044109L,
		6933128934338964317L, 1749779627285343130L, 4877605885802399908L, 5332293517249698402L,
		3078397583924759237L, 1859083188851434361L, 85128536036391084L, 5458225233686147825L, 4802353907178614639L,
		-880321697139348621L, -4339497482122413596L, -3188830036331127259L, -769995775974130206L,
		-6631088692074743535L, -6237071024338087136L, -5154582190089674337L, -2051749414816398844L,
		-8585411378097886440L, -7891063561203560073L, 3598490084025266096L, 4567632734876899493L,
		3476664583504596399L, 2558338385904944917L, 926466043092958602L, 2939350252668789916L, 9195996439661625012L,
		5916999579564248391L, 2946995447102587569L, 4719536688733716000L, 7190964011244387044L,
		3405875308531243026L
	};

	static final long[] EAT_IV = new long[] {
		4555420679895558271L, -3451166400151003361L, 2589132915474125732L, -5500496645645729763L,
		232695334464328101L, -107335137790669454L, 3352020985740431603L, 4767760259891507735L
	};

	static
	{
		G_SwSID = new SecureRandom().nextInt();
	}

	// ---- objects and arrays ----

	/**
	 * Frees the object in Obj[0] (if it is a TObject) and sets Obj[0] to nil.
	 */
	public static final void freeAndNil(Object[] Obj)
	{
		if (Obj == null || Obj.length == 0)
			return;
		Object Temp = Obj[0];
		Obj[0] = null;
		if (Temp instanceof TObject)
			((TObject)Temp).Free();
	}

	public static final byte[] emptyArray()
	{
		return new byte[0];
	}

	public static final byte[] emptyByteArray()
	{
		return new byte[0];
	}

	public static final AnsistringClass emptyAnsiString()
	{
		return null;
	}

	public static final void releaseArray(byte[][] A)
	{
		A[0] = new byte[0];
	}

	/**
	 * With Zeroize, the old contents are overwritten with zeros before the array is dropped.
	 */
	public static final void releaseArray(byte[][] A, boolean Zeroize)
	{
		if (Zeroize && A[0] != null)
			java.util.Arrays.fill(A[0], (byte)0);
		A[0] = new byte[0];
	}

	public static final void releaseArray(byte[][] A, int Zeroize)
	{
		releaseArray(A, Zeroize != 0);
	}

	public static final void releaseArray(int[][] A)
	{
		A[0] = new int[0];
	}

	public static final void releaseArray(int[][] A, int Zeroize)
	{
		if (Zeroize != 0 && A[0] != null)
			java.util.Arrays.fill(A[0], 0);
		A[0] = new int[0];
	}

	public static final void releaseArray(long[][] A)
	{
		A[0] = new long[0];
	}

	public static final void releaseArray(short[][] A)
	{
		A[0] = new short[0];
	}

	public static final void releaseArray(char[][] A)
	{
		A[0] = new char[0];
	}

	public static final void releaseArray(boolean[][] A)
	{
		A[0] = new boolean[0];
	}

	public static final void releaseArray(String[][] A)
	{
		A[0] = new String[0];
	}

	public static final void releaseArray(byte[][][] A)
	{
		A[0] = new byte[0][];
	}

	public static final void releaseArrays(byte[][]... A)
	{
		for (int I = 0; I < A.length; I++)
			releaseArray(A[I]);
	}

	public static final void releaseArrays(byte[][] A1, byte[][] A2, boolean Zeroize)
	{
		releaseArray(A1, Zeroize);
		releaseArray(A2, Zeroize);
	}

	public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, boolean Zeroize)
	{
		releaseArrays(A1, A2, Zeroize);
		releaseArray(A3, Zeroize);
	}

	public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, boolean Zeroize)
	{
		releaseArrays(A1, A2, A3, Zeroize);
		releaseArray(A4, Zeroize);
	}

	public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, boolean Zeroize)
	{
		releaseArrays(A1, A2, A3, A4, Zeroize);
		releaseArray(A5, Zeroize);
	}

	public static final void releaseString(String[] S)
	{
		S[0] = "";
	}

	/**
	 * Java strings cannot be overwritten in place; Zeroize only drops the reference as well.
	 */
	public static final void releaseString(String[] S, boolean Zeroize)
	{
		S[0] = "";
	}

	public static final void releaseString(AnsistringClass[] S)
	{
		S[0] = null;
	}

	public static final void releaseString(TSBString S)
	{
		S.value = "";
	}

	// ---- conversions ----

	/**
	 * One byte per char: the low 8 bits of each char (so stringOfBytes gives the string back).
	 */
	public static final byte[] bytesOfString(String S)
	{
		int Len = (S == null) ? 0 : S.length();
		byte[] Result = new byte[Len];
		for (int I = 0; I < Len; I++)
			Result[I] = (byte)(S.charAt(I) & 0xFF);
		return Result;
	}

	public static final byte[] bytesOfString(AnsistringClass S)
	{
		return AnsistringClass.internChars(S);
	}

	public static final byte[] bytesOfAnsiString(AnsistringClass S)
	{
		return AnsistringClass.internChars(S);
	}

	/**
	 * One char per byte, 0..255 (no sign extension).
	 */
	public static final String stringOfBytes(byte[] B)
	{
		return stringOfBytes(B, 0, (B == null) ? 0 : B.length);
	}

	public static final String stringOfBytes(byte[] B, int Offset, int Count)
	{
		if (B == null || Count <= 0)
			return "";
		return String.valueOf(byteArrayToCharArray(B, Offset, Count));
	}

	public static final String stringOfBytes(TByteArrayConst B)
	{
		return stringOfBytes(B.Data);
	}

	public static final char[] byteArrayToCharArray(byte[] B)
	{
		return byteArrayToCharArray(B, 0, (B == null) ? 0 : B.length);
	}

	static final char[] byteArrayToCharArray(byte[] B, int Offset, int Count)
	{
		char[] Result = new char[(B == null) ? 0 : Count];
		for (int I = 0; I < Result.length; I++)
			Result[I] = (char)(B[Offset + I] & 0xFF);
		return Result;
	}

	public static final AnsistringClass ansiStringOfBytes(byte[] B)
	{
		if (B == null || B.length == 0)
			return null;
		return new AnsistringClass(B, B.length, (short)0);
	}

	public static final AnsistringClass ansiStringOfString(String S)
	{
		return ansiStringOfBytes(bytesOfString(S));
	}

	public static final String stringOfAnsiString(AnsistringClass S)
	{
		return stringOfBytes(AnsistringClass.internChars(S));
	}

	/**
	 * The bytes of a typed constant written as an AnsiString literal.
	 */
	public static final byte[] createByteArrayConst(AnsistringClass S)
	{
		return AnsistringClass.internChars(S);
	}

	public static final int constLength(TByteArrayConst C)
	{
		return C.length();
	}

	public static final byte[] byteArrayToJByteArray(byte[] B)
	{
		return B;
	}

	public static final byte[] byteArrayToJByteArray(byte[] B, int Offset, int Count)
	{
		return SBBufferUtils.cloneArray(B, Offset, Count);
	}

	public static final byte[] jByteArrayToByteArray(byte[] B)
	{
		return B;
	}

	public static final byte toByte(int Value)
	{
		return (byte)(Value & 0xFF);
	}

	public static final byte toByte(byte Value)
	{
		return Value;
	}

	public static final String sbBoolToStr(boolean B)
	{
		return B ? "True" : "False";
	}

	public static final boolean sbStrToBool(String S)
	{
		return SBStrUtils.stringEqualsIgnoreCase(S, "True") || SBStrUtils.stringEquals(S, "1");
	}

	public static final String stringOfChar(char C, int Count)
	{
		StringBuilder Buf = new StringBuilder(Math.max(Count, 0));
		for (int I = 0; I < Count; I++)
			Buf.append(C);
		return Buf.toString();
	}

	/**
	 * Upper-case hex of Value, padded with zeros to at least Digits digits.
	 */
	public static final String intToHex(int Value, int Digits)
	{
		String S = Integer.toHexString(Value).toUpperCase();
		return (S.length() < Digits) ? stringOfChar('0', Digits - S.length()) + S : S;
	}

	/**
	 * Copies Count chars of S from the 1-based Index into Dest at DestIndex.
	 */
	public static final void strCopyTo(String S, int Index, char[] Dest, int DestIndex, int Count)
	{
		for (int I = 0; I < Count && Index - 1 + I < S.length() && DestIndex + I < Dest.length; I++)
			Dest[DestIndex + I] = S.charAt(Index - 1 + I);
	}

	// ---- text encodings ----

	public static final String getStringUTF8(byte[] B, int Offset, int Count)
	{
		return (B == null || Count <= 0) ? "" : new String(B, Offset, Count, StandardCharsets.UTF_8);
	}

	public static final String getStringASCII(byte[] B, int Offset, int Count)
	{
		return (B == null || Count <= 0) ? "" : new String(B, Offset, Count, StandardCharsets.US_ASCII);
	}

	public static final String getStringUTF16LE(byte[] B, int Offset, int Count)
	{
		return (B == null || Count <= 0) ? "" : new String(B, Offset, Count, StandardCharsets.UTF_16LE);
	}

	public static final String getStringUTF16BE(byte[] B, int Offset, int Count)
	{
		return (B == null || Count <= 0) ? "" : new String(B, Offset, Count, StandardCharsets.UTF_16BE);
	}

	/**
	 * UTF-16 in the platform's (Windows') default order, little-endian.
	 */
	public static final String getStringUTF16(byte[] B, int Offset, int Count)
	{
		return getStringUTF16LE(B, Offset, Count);
	}

	public static final String getStringUTF32LE(byte[] B, int Offset, int Count)
	{
		if (B == null || Count <= 0)
			return "";
		StringBuilder Buf = new StringBuilder(Count / 4);
		for (int I = Offset; I + 3 < Offset + Count; I += 4)
			Buf.appendCodePoint(getInt32(B, I));
		return Buf.toString();
	}

	public static final byte[] getBytesUTF8Str(String S)
	{
		return (S == null) ? new byte[0] : S.getBytes(StandardCharsets.UTF_8);
	}

	public static final byte[] getBytesASCIIStr(String S)
	{
		return (S == null) ? new byte[0] : S.getBytes(StandardCharsets.US_ASCII);
	}

	public static final byte[] getBytesUTF16LEStr(String S)
	{
		return (S == null) ? new byte[0] : S.getBytes(StandardCharsets.UTF_16LE);
	}

	public static final byte[] getBytesUTF16BEStr(String S)
	{
		return (S == null) ? new byte[0] : S.getBytes(StandardCharsets.UTF_16BE);
	}

	public static final byte[] getBytesUTF16Str(String S)
	{
		return getBytesUTF16LEStr(S);
	}

	/**
	 * The string's own bytes: one byte per char, as bytesOfString.
	 */
	public static final byte[] getBytesStr(String S)
	{
		return bytesOfString(S);
	}

	public static final byte[] wideBytesOf(String S)
	{
		return getBytesUTF16LEStr(S);
	}

	public static final String wideStringOf(byte[] B)
	{
		return getStringUTF16LE(B, 0, (B == null) ? 0 : B.length);
	}

	// ---- byte order ----

	/**
	 * Little-endian reads.
	 */
	public static final short getInt16(byte[] B, int Offset)
	{
		return (short)((B[Offset] & 0xFF) | ((B[Offset + 1] & 0xFF) << 8));
	}

	public static final int getInt32(byte[] B, int Offset)
	{
		return (B[Offset] & 0xFF) | ((B[Offset + 1] & 0xFF) << 8) | ((B[Offset + 2] & 0xFF) << 16) | ((B[Offset + 3] & 0xFF) << 24);
	}

	public static final int getUInt32(byte[] B, int Offset)
	{
		return getInt32(B, Offset);
	}

	/**
	 * Big-endian reads.
	 */
	public static final short swapUInt16(byte[] B, int Offset)
	{
		return (short)(((B[Offset] & 0xFF) << 8) | (B[Offset + 1] & 0xFF));
	}

	public static final int swapUInt32(byte[] B, int Offset)
	{
		return ((B[Offset] & 0xFF) << 24) | ((B[Offset + 1] & 0xFF) << 16) | ((B[Offset + 2] & 0xFF) << 8) | (B[Offset + 3] & 0xFF);
	}

	public static final long swapInt64(byte[] B, int Offset)
	{
		return ((long)swapUInt32(B, Offset) << 32) | (swapUInt32(B, Offset + 4) & 0xFFFFFFFFL);
	}

	/**
	 * Byte order reversed.
	 */
	public static final int swapUInt32(int Value)
	{
		return Integer.reverseBytes(Value);
	}

	public static final int swapInt32(int Value)
	{
		return Integer.reverseBytes(Value);
	}

	public static final long swapInt64(long Value)
	{
		return Long.reverseBytes(Value);
	}

	/**
	 * Buffer[0] becomes the 2 bytes of Value, big-endian.
	 */
	public static final void swapUInt16(short Value, byte[][] Buffer)
	{
		Buffer[0] = new byte[] {(byte)((Value >>> 8) & 0xFF), (byte)(Value & 0xFF)};
	}

	/**
	 * Writes Value big-endian at Buffer[0][Index[0]] (growing the buffer when it is short) and
	 * advances Index by 2.
	 */
	public static final void swapUInt16(short Value, byte[][] Buffer, int[] Index)
	{
		Buffer[0] = ensureLength(Buffer[0], Index[0] + 2);
		Buffer[0][Index[0]] = (byte)((Value >>> 8) & 0xFF);
		Buffer[0][Index[0] + 1] = (byte)(Value & 0xFF);
		Index[0] += 2;
	}

	public static final void swapUInt32(int Value, byte[][] Buffer, int[] Index)
	{
		Buffer[0] = ensureLength(Buffer[0], Index[0] + 4);
		for (int I = 0; I < 4; I++)
			Buffer[0][Index[0] + I] = (byte)((Value >>> (24 - 8 * I)) & 0xFF);
		Index[0] += 4;
	}

	static final byte[] ensureLength(byte[] B, int Len)
	{
		if (B == null || B.length < Len)
			B = (byte[])system.fpc_setlength_dynarr_generic(B == null ? new byte[0] : B, new byte[Len], false, true);
		return B;
	}

	/**
	 * Swaps the bytes of each 16-bit word (big-endian UTF-16 to little-endian and back).
	 */
	public static final void swapBigEndianWords(byte[][] P)
	{
		byte[] B = P[0];
		for (int I = 0; B != null && I + 1 < B.length; I += 2)
		{
			byte T = B[I];
			B[I] = B[I + 1];
			B[I + 1] = T;
		}
	}

	public static final void swapBigEndianDWords(byte[][] P)
	{
		byte[] B = P[0];
		for (int I = 0; B != null && I + 3 < B.length; I += 4)
		{
			byte T = B[I];
			B[I] = B[I + 3];
			B[I + 3] = T;
			T = B[I + 1];
			B[I + 1] = B[I + 2];
			B[I + 2] = T;
		}
	}

	// ---- numbers ----

	public static final int min(int A, int B)
	{
		return (A < B) ? A : B;
	}

	public static final long min(long A, long B)
	{
		return (A < B) ? A : B;
	}

	public static final int max(int A, int B)
	{
		return (A > B) ? A : B;
	}

	public static final long max(long A, long B)
	{
		return (A > B) ? A : B;
	}

	/**
	 * Digest size in bits of a hash or MAC algorithm (the ids of TElBuiltInHashFunction); -1 for
	 * an algorithm that is not a hash.
	 */
	public static final int getDigestSizeBits(int Algorithm)
	{
		switch (Algorithm)
		{
			case 28929: // SHA1
			case 28937: // RIPEMD160
			case 29441: // HMAC-SHA1
			case 29447: // HMAC-RIPEMD160
				return 160;
			case 28930: // MD5
			case 28931: // MD2
			case 29446: // HMAC-MD5
				return 128;
			case 28932: // SHA256
			case 28940: // GOST R 34.11-94
			case 28946: // SHA3-256
			case 28955: // SHAKE128 (32-byte output)
			case 28957:
			case 29443:
			case 29464:
				return 256;
			case 28933: // SHA384
			case 28944: // SHA3-384
			case 29444:
			case 29465:
				return 384;
			case 28934: // SHA512
			case 28941: // Whirlpool
			case 28945: // SHA3-512
			case 28956: // SHAKE256 (64-byte output)
			case 28958:
			case 29445:
			case 29466:
				return 512;
			case 28935: // SHA224
			case 28943: // SHA3-224
			case 29442:
			case 29463:
				return 224;
			case 28938: // CRC32
			case 28959: // CRC32C
			case 29456: // UMAC32
			case 29460: // GOST 28147-89 MAC
				return 32;
			case 28939: // SSL3: MD5 followed by SHA1
				return 288;
			case 28947: // BLAKE2s-128
			case 29462: // Poly1305
			case 29459: // UMAC128
			case 29467:
				return 128;
			case 28948: // BLAKE2s-160
			case 28951: // BLAKE2b-160
			case 29468:
			case 29471:
				return 160;
			case 28949: // BLAKE2s-224
			case 29469:
				return 224;
			case 28950: // BLAKE2s-256
			case 28952: // BLAKE2b-256
			case 29470:
			case 29472:
				return 256;
			case 28953: // BLAKE2b-384
			case 29473:
				return 384;
			case 28954: // BLAKE2b-512
			case 29474:
				return 512;
			case 29457: // UMAC64
				return 64;
			case 29458: // UMAC96
				return 96;
			default:
				return -1;
		}
	}

	public static final int getDigestSizeBytes(int Algorithm)
	{
		int Bits = getDigestSizeBits(Algorithm);
		return (Bits < 0) ? Bits : Bits >>> 3;
	}

	// ---- GUIDs ----

	public static final String generateGUID()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * The 16 bytes of a GUID in its binary (Windows) layout: the first three fields
	 * little-endian, the last eight bytes as they are.
	 */
	public static final byte[] guidToByteArray(UUID G)
	{
		byte[] Result = new byte[16];
		long Hi = G.getMostSignificantBits();
		long Lo = G.getLeastSignificantBits();
		int D1 = (int)(Hi >>> 32);
		Result[0] = (byte)D1;
		Result[1] = (byte)(D1 >>> 8);
		Result[2] = (byte)(D1 >>> 16);
		Result[3] = (byte)(D1 >>> 24);
		Result[4] = (byte)(Hi >>> 16);
		Result[5] = (byte)(Hi >>> 24);
		Result[6] = (byte)Hi;
		Result[7] = (byte)(Hi >>> 8);
		for (int I = 0; I < 8; I++)
			Result[8 + I] = (byte)(Lo >>> (56 - 8 * I));
		return Result;
	}

	public static final UUID bytesToGUID(byte[] B)
	{
		long Hi = ((long)getInt32(B, 0) << 32)
			| ((long)((B[4] & 0xFF) | ((B[5] & 0xFF) << 8)) << 16)
			| ((B[6] & 0xFF) | ((B[7] & 0xFF) << 8));
		long Lo = swapInt64(B, 8);
		return new UUID(Hi, Lo);
	}

	// ---- files, streams, system ----

	public static final boolean fileExists(String FileName)
	{
		return FileName != null && FileName.length() > 0 && new File(FileName).isFile();
	}

	public static final boolean directoryExists(String DirName)
	{
		return DirName != null && DirName.length() > 0 && new File(DirName).isDirectory();
	}

	public static final boolean deleteFile(String FileName)
	{
		return FileName != null && new File(FileName).delete();
	}

	public static final boolean copyFile(String Source, String Dest, boolean FailIfExists)
	{
		if (FailIfExists && new File(Dest).exists())
			return false;
		try (InputStream In = new FileInputStream(Source); OutputStream Out = new FileOutputStream(Dest))
		{
			byte[] Buf = new byte[65536];
			int Read;
			while ((Read = In.read(Buf)) > 0)
				Out.write(Buf, 0, Read);
			return true;
		}
		catch (IOException E)
		{
			return false;
		}
	}

	/**
	 * Reads Count bytes from the stream (all that is left when Count is 0 or less); a stream that
	 * ends earlier gives a shorter buffer.
	 */
	public static final byte[] streamToBuffer(InputStream Stream, int Count)
	{
		try
		{
			if (Count <= 0)
				return Stream.readAllBytes();
			return Stream.readNBytes(Count);
		}
		catch (IOException E)
		{
			throw new EObnoRixError("Stream read error", E);
		}
	}

	public static final byte[] streamToArray(TElMemoryStream Stream)
	{
		byte[] Result = new byte[(int)Stream.getLength()];
		Stream.seek(0, TSBSeekOrigin.soFromBeginning);
		int Done = 0;
		while (Done < Result.length)
		{
			int Read = Stream.read(Result, Done, Result.length - Done);
			if (Read <= 0)
				break;
			Done += Read;
		}
		return Result;
	}

	public static final boolean isWindowsOS()
	{
		String Name = System.getProperty("os.name");
		return Name != null && Name.startsWith("Windows");
	}

	public static final int getCurrentThreadID()
	{
		return (int)Thread.currentThread().getId();
	}

	/**
	 * No dump file is configured in this build: the dumper runs without a file.
	 */
	public static final String getDumperFilename()
	{
		return "";
	}

	// ---- global lock and objects ----

	public static final void acquireGlobalLock()
	{
		G_GlobalLock.lock();
	}

	public static final void releaseGlobalLock()
	{
		G_GlobalLock.unlock();
	}

	public static final void registerGlobalObject(Object Obj)
	{
		registerGlobalObject(Obj, 0, null);
	}

	/**
	 * Keeps Obj until the registry is finalized; objects with a higher priority are freed later.
	 * Finalizer, when given, is an object freed together with Obj.
	 */
	public static final void registerGlobalObject(Object Obj, int Priority, Object Finalizer)
	{
		acquireGlobalLock();
		try
		{
			int I = 0;
			while (I < G_GlobalObjects.size() && G_GlobalObjectPriorities.get(I) <= Priority)
				I++;
			G_GlobalObjects.add(I, Obj);
			G_GlobalObjectPriorities.add(I, Priority);
			if (Finalizer != null)
			{
				G_GlobalObjects.add(I, Finalizer);
				G_GlobalObjectPriorities.add(I, Priority);
			}
		}
		finally
		{
			releaseGlobalLock();
		}
	}

	public static final void unregisterGlobalObject(Object Obj)
	{
		acquireGlobalLock();
		try
		{
			for (int I = G_GlobalObjects.size() - 1; I >= 0; I--)
				if (G_GlobalObjects.get(I) == Obj)
				{
					G_GlobalObjects.remove(I);
					G_GlobalObjectPriorities.remove(I);
				}
		}
		finally
		{
			releaseGlobalLock();
		}
	}

	/**
	 * Frees the registered global objects, lowest priority first, and empties the registry.
	 */
	static final void finalizeGlobalObjects()
	{
		acquireGlobalLock();
		try
		{
			while (G_GlobalObjects.size() > 0)
			{
				Object[] Holder = {G_GlobalObjects.remove(0)};
				G_GlobalObjectPriorities.remove(0);
				freeAndNil(Holder);
			}
		}
		finally
		{
			releaseGlobalLock();
		}
	}

	// ---- licence ----

	/**
	 * 64-byte digest shared with the outer endpoint (obnorix.NeoOuterLayerEndpoint.EatAndDigest):
	 * the SHA-512 construction with that endpoint's own round constants and initial value, the
	 * eight words written big-endian.
	 */
	public static final byte[] eatAndDigest(byte[] Data)
	{
		if (Data == null)
			Data = new byte[0];
		long[] H = EAT_IV.clone();
		long[] W = new long[80];
		int Len = Data.length;
		int Full = Len - Len % 128;
		for (int Off = 0; Off < Full; Off += 128)
			eatBlock(Data, Off, H, W);
		int Rest = Len - Full;
		byte[] Last = new byte[(Rest < 112) ? 128 : 256];
		System.arraycopy(Data, Full, Last, 0, Rest);
		Last[Rest] = (byte)0x80;
		long Bits = (long)Len << 3;
		for (int I = 0; I < 8; I++)
			Last[Last.length - 1 - I] = (byte)(Bits >>> (8 * I));
		for (int Off = 0; Off < Last.length; Off += 128)
			eatBlock(Last, Off, H, W);
		byte[] Result = new byte[64];
		for (int I = 0; I < 8; I++)
			for (int J = 0; J < 8; J++)
				Result[I * 8 + J] = (byte)(H[I] >>> (56 - 8 * J));
		return Result;
	}

	static final void eatBlock(byte[] Data, int Off, long[] H, long[] W)
	{
		for (int I = 0; I < 16; I++)
			W[I] = swapInt64(Data, Off + 8 * I);
		for (int I = 16; I < 80; I++)
		{
			long S0 = Long.rotateRight(W[I - 15], 1) ^ Long.rotateRight(W[I - 15], 8) ^ (W[I - 15] >>> 7);
			long S1 = Long.rotateRight(W[I - 2], 19) ^ Long.rotateRight(W[I - 2], 61) ^ (W[I - 2] >>> 6);
			W[I] = W[I - 16] + S0 + W[I - 7] + S1;
		}
		long A = H[0], B = H[1], C = H[2], D = H[3], E = H[4], F = H[5], G = H[6], HH = H[7];
		for (int I = 0; I < 80; I++)
		{
			long T1 = HH + (Long.rotateRight(E, 14) ^ Long.rotateRight(E, 18) ^ Long.rotateRight(E, 41)) + ((E & F) ^ (~E & G)) + EAT_K[I] + W[I];
			long T2 = (Long.rotateRight(A, 28) ^ Long.rotateRight(A, 34) ^ Long.rotateRight(A, 39)) + ((A & B) ^ (A & C) ^ (B & C));
			HH = G;
			G = F;
			F = E;
			E = D + T1;
			D = C;
			C = B;
			B = A;
			A = T1 + T2;
		}
		H[0] += A;
		H[1] += B;
		H[2] += C;
		H[3] += D;
		H[4] += E;
		H[5] += F;
		H[6] += G;
		H[7] += HH;
	}

	/**
	 * Sends Block to the outer endpoint's Exchange and returns its verified response. The request
	 * is a 32-byte randomizer, the 2-byte block length, the block and the state's check value; the
	 * response has the same layout and its check value must match ours. Any failure, including a
	 * refusal by the licence checker behind the outer endpoint, throws EElLicenseError.
	 */
	static final byte[] neoExchange(byte[] Block)
	{
		if (G_NeoExchangeState == null || !(G_NeoExchangeIntf instanceof Class))
			throw new EElLicenseError(SLicenseNotFound);
		byte[] Response;
		acquireGlobalLock();
		try
		{
			byte[] Randomizer = new byte[32];
			SBRandom.sbRndGenerate(Randomizer, 0, 32);
			byte[] Check = G_NeoExchangeState.beginExchange(Randomizer, Block);
			byte[] Request = SBBufferUtils.sbConcatArrays(Randomizer, new byte[] {(byte)(Block.length >>> 8), (byte)Block.length}, Block, Check);
			byte[] Reply;
			try
			{
				Method M = ((Class<?>)G_NeoExchangeIntf).getDeclaredMethod("Exchange", byte[].class);
				M.setAccessible(true);
				Reply = (byte[])M.invoke(null, new Object[] {Request});
			}
			catch (InvocationTargetException E)
			{
				Throwable Cause = E.getCause();
				throw new EElLicenseError((Cause != null && Cause.getMessage() != null) ? Cause.getMessage() : SLicenseNotFound);
			}
			catch (ReflectiveOperationException | RuntimeException E)
			{
				throw new EElLicenseError(SLicenseNotFound);
			}
			if (Reply == null || Reply.length < 34)
				throw new EElLicenseError(SLicenseNotFound);
			int Len = ((Reply[32] & 0xFF) << 8) | (Reply[33] & 0xFF);
			if (Reply.length < 34 + Len)
				throw new EElLicenseError(SLicenseNotFound);
			Response = SBBufferUtils.cloneArray(Reply, 34, Len);
			byte[] Expected = G_NeoExchangeState.endExchange(SBBufferUtils.cloneArray(Reply, 0, 32), Block, Response);
			if (!SBBufferUtils.compareContent(Reply, 34 + Len, Reply.length - 34 - Len, Expected, 0, Expected.length))
				throw new EElLicenseError(SLicenseNotFound);
		}
		finally
		{
			releaseGlobalLock();
		}
		return Response;
	}

	/**
	 * Asks the outer endpoint's licence checker about Key (opcode 0xFF: key length, key, 8 spare
	 * bytes; an empty key makes the checker use the runtime or machine key it has). Throws
	 * EElLicenseError when the checker refuses; returns only when it accepted.
	 */
	static final void checkKeyThroughExchange(String Key)
	{
		byte[] KeyBytes = getBytesUTF8Str(Key);
		byte[] Block = new byte[3 + KeyBytes.length + 8];
		Block[0] = (byte)0xFF;
		Block[1] = (byte)(KeyBytes.length >>> 8);
		Block[2] = (byte)KeyBytes.length;
		System.arraycopy(KeyBytes, 0, Block, 3, KeyBytes.length);
		byte[] Response = neoExchange(Block);
		// the checker echoes the request when it accepts the key
		if (!SBBufferUtils.compareContent(Response, Block))
			throw new EElLicenseError(SLicenseNotFound);
	}

	/**
	 * Throws EElLicenseError unless a licence key was accepted by the licence checker.
	 */
	public static final void checkLicenseKey()
	{
		if (G_LicenseKeyAccepted)
			return;
		checkKeyThroughExchange(G_LicenseKey);
		G_LicenseKeyAccepted = true;
	}

	/**
	 * Sets the runtime licence key; it counts as set only once the licence checker accepts it.
	 */
	public static final void setLicenseKey(String Key)
	{
		G_LicenseKey = (Key == null) ? "" : Key;
		G_LicenseKeyAccepted = false;
		if (G_LicenseKey.length() > 0)
		{
			try
			{
				checkKeyThroughExchange(G_LicenseKey);
				G_LicenseKeyAccepted = true;
			}
			catch (EElLicenseError E)
			{
				// refused: stays unset, and checkLicenseKey reports it
			}
		}
	}

	public static final String getRuntimeKey()
	{
		return G_LicenseKey;
	}

	/**
	 * True when a licence key was accepted by the licence checker.
	 */
	public static final boolean swSLicenseKeySet()
	{
		return G_LicenseKeyAccepted;
	}

	/**
	 * True when the accepted licence includes package Package: its included list names it or is
	 * the open list (a single 0), and its excluded list does not name it.
	 */
	public static final boolean swSPackageIncluded(int Package)
	{
		if (!G_LicenseKeyAccepted)
			return false;
		TElSwSLicenseInformation Li = swSGetLicense();
		if (Li.FExcludedPackages.firstIndexOf(Package) >= 0)
			return false;
		return Li.FIncludedPackages.firstIndexOf(Package) >= 0 || Li.FIncludedPackages.firstIndexOf(0) >= 0;
	}

	/**
	 * 1 when an accepted licence is in force; 0 while the library runs without one (the
	 * components then count their uses and announce the evaluation).
	 */
	public static final int getTimeLen()
	{
		return G_LicenseKeyAccepted ? 1 : 0;
	}

	/**
	 * Whole days left until the licence's end of use; 0 when there is none.
	 */
	public static final int getRemainingDays()
	{
		TElSwSLicenseInformation Li = swSGetLicense();
		if (SBDateUtils.isEmptyDateTime(Li.FUseToTime))
			return 0;
		long Ms = Li.FUseToTime.getTime() - new Date().getTime();
		return (Ms <= 0) ? 0 : (int)(Ms / 86400000L);
	}

	/**
	 * The licensee named by the licence record.
	 */
	public static final String getCompanyName()
	{
		String Result = swSGetLicense().FLicensee;
		return (Result == null) ? "" : Result;
	}

	/**
	 * The licensee's name as UTF-8, mixed into derived keys that both ends of a licensed
	 * installation share.
	 */
	public static final byte[] getC7()
	{
		return getBytesUTF8Str(getCompanyName());
	}

	public static final TElSwSLicenseInformation swSGetLicense()
	{
		if (G_SwSLicense == null)
		{
			acquireGlobalLock();
			try
			{
				if (G_SwSLicense == null)
				{
					G_SwSLicense = new TElSwSLicenseInformation();
					registerGlobalObject(G_SwSLicense);
				}
			}
			finally
			{
				releaseGlobalLock();
			}
		}
		return G_SwSLicense;
	}

	/**
	 * Runs the processing unit that Code selects on Stack and returns the code it gives.
	 */
	public static final int invokeSwSProcessingUnit(int Code, java.util.ArrayList Stack)
	{
		Class<? extends TElSwSBaseProcessingUnit> UnitClass = G_SwSProcessingUnits.get(Code);
		if (UnitClass == null)
			return 55;
		TElSwSBaseProcessingUnit Unit = TElSwSBaseProcessingUnit.create(UnitClass);
		try
		{
			return Unit.process((ArrayList)Stack);
		}
		finally
		{
			Object[] Holder = {Unit};
			freeAndNil(Holder);
		}
	}

	// the SwS stack: integers (as Long), byte arrays and strings, last pushed on top

	public static final void swSPushInteger(java.util.ArrayList Stack, long Value)
	{
		Stack.add(Long.valueOf(Value));
	}

	public static final void swSPushByteArray(java.util.ArrayList Stack, byte[] Value)
	{
		Stack.add((Value == null) ? new byte[0] : Value);
	}

	public static final void swSPushString(java.util.ArrayList Stack, String Value)
	{
		Stack.add((Value == null) ? "" : Value);
	}

	static final Object swSPop(java.util.ArrayList Stack, Class<?> Kind)
	{
		if (Stack.size() == 0 || !Kind.isInstance(Stack.get(Stack.size() - 1)))
			throw new EElLicenseError(SLicenseNotFound);
		return Stack.remove(Stack.size() - 1);
	}

	public static final long swSPopInteger(java.util.ArrayList Stack)
	{
		return ((Long)swSPop(Stack, Long.class)).longValue();
	}

	public static final byte[] swSPopByteArray(java.util.ArrayList Stack)
	{
		return (byte[])swSPop(Stack, byte[].class);
	}

	public static final String swSPopString(java.util.ArrayList Stack)
	{
		return (String)swSPop(Stack, String.class);
	}

	public static final void swSCopyStack(java.util.ArrayList Source, java.util.ArrayList Dest)
	{
		Dest.clear();
		for (int I = 0; I < Source.size(); I++)
		{
			Object Item = Source.get(I);
			Dest.add((Item instanceof byte[]) ? ((byte[])Item).clone() : Item);
		}
	}

	/**
	 * Empties the stack, overwriting the byte arrays it held.
	 */
	public static final void swSClearStack(java.util.ArrayList Stack)
	{
		for (int I = 0; I < Stack.size(); I++)
			if (Stack.get(I) instanceof byte[])
				java.util.Arrays.fill((byte[])Stack.get(I), (byte)0);
		Stack.clear();
	}

	/**
	 * A licence timestamp: GeneralizedTime (YYYYMMDDhhmmssZ) or UTCTime (YYMMDDhhmmssZ) text.
	 */
	public static final Date swSDecodeTimestamp(byte[] B)
	{
		String S = getStringASCII(B, 0, (B == null) ? 0 : B.length);
		if (S.length() >= 14 && Character.isDigit(S.charAt(12)))
			return SBDateUtils.generalizedTimeToDateTime(S);
		return SBDateUtils.utcTimeToDateTime(S, false);
	}

	/**
	 * 8-byte checksum over the licence body: the first 8 bytes of its SHA-256 digest.
	 */
	public static final byte[] swSCalculateOuterChecksum(byte[] B)
	{
		return SBBufferUtils.cloneArray(sha256(B), 0, 8);
	}

	/**
	 * Checksum over the licence body and the licensee name (UTF-8): the first 8 bytes of their
	 * SHA-256 digest.
	 */
	public static final byte[] swSCalculateInnerChecksum(byte[] B, String Name)
	{
		return SBBufferUtils.cloneArray(sha256(SBBufferUtils.sbConcatArrays((B == null) ? new byte[0] : B, getBytesUTF8Str(Name))), 0, 8);
	}

	static final byte[] sha256(byte[] B)
	{
		return SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(B, 0, (B == null) ? 0 : B.length));
	}
}
