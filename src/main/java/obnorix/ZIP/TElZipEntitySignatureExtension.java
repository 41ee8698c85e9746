/*
 * Holds a ZIP entity signature extension body (a version, a hash algorithm ID, an issuer name, a
 * serial number and signature bytes) and converts it to and from its binary form. loadFromBuffer
 * parses and checks a body into the fields, saveToBuffer writes the fields back in the layout that
 * getBodySize measures, and assign takes the fields from another instance of this class. The three
 * byte arrays are shared state: the setters store the caller's array reference, assign passes the
 * source arrays through cloneArray, and Destroy hands each array to releaseArray before destroying
 * the base class.
 */
package obnorix.ZIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipEntitySignatureExtension extends obnorix.ZIP.TElZipEntityExtension {
	/**
	 * Body format version; loadFromBuffer accepts only 1, and no setter changes it.
	 */
	protected int FVersion;

	/**
	 * Hash algorithm ID, stored in the body as a 16-bit field.
	 */
	protected int FHashAlgorithm;

	protected byte[] FIssuerName;

	protected byte[] FSerialNumber;

	/**
	 * Signature bytes, which follow the name block behind a 16-bit length field.
	 */
	protected byte[] FSignature;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * The defaults are type code 21, version 1, hash ID 32772 and three empty arrays, so
	 * getBodySize() starts at 24.
	 */
	public TElZipEntitySignatureExtension() {
		super();
		FExtensionType = 21;
		FVersion = 1;
		FHashAlgorithm = 32772;
		FIssuerName = obnorix.Base.SBUtils.emptyArray();
		FSerialNumber = obnorix.Base.SBUtils.emptyArray();
		FSignature = obnorix.Base.SBUtils.emptyArray();
	}

	public void Destroy() {
		// releaseArray takes its argument through a one-slot holder, and whatever the holder holds
		// afterwards becomes the field's new value.
		byte[][] tmpRef = new byte[1][];
		tmpRef[0] = FIssuerName;
		SBUtils.releaseArray(tmpRef);
		FIssuerName = tmpRef[0];
		byte[][] tmpRef1 = new byte[1][];
		tmpRef1[0] = FSerialNumber;
		SBUtils.releaseArray(tmpRef1);
		FSerialNumber = tmpRef1[0];
		byte[][] tmpRef2 = new byte[1][];
		tmpRef2[0] = FSignature;
		SBUtils.releaseArray(tmpRef2);
		FSignature = tmpRef2[0];
		super.Destroy();
	}

	/**
	 * Counts 6 bytes for the version, hash ID and name-block length, 16 bytes of 32-bit fields
	 * inside the name block, 2 bytes for the signature length, and the three arrays, with null
	 * arrays counted as 0; example: issuer 10, serial 4 and signature 20 give 34 + 24 = 58.
	 */
	public int getBodySize() {
		return  (((FIssuerName!= null ) ? FIssuerName.length : 0)) + (((FSerialNumber!= null ) ? FSerialNumber.length : 0)) + (((FSignature!= null ) ? FSignature.length : 0)) + 3*2 + 2*4 + 2*4 + 2;
	}

	public void assign(TElZipEntityExtension extension) {
		// The base fields are assigned before the type check, so an argument of the wrong type
		// throws only after super.assign has run.
		super.assign(extension);
		if (!(extension instanceof TElZipEntitySignatureExtension))
			throw new EElZipError("Invalid type cast");
		FVersion = ((TElZipEntitySignatureExtension) extension).getVersion();
		FHashAlgorithm = ((TElZipEntitySignatureExtension) extension).getHashAlgorithm();
		// Arrays go through cloneArray here, while the setters keep the caller's reference.
		FIssuerName = SBBufferUtils.cloneArray(((TElZipEntitySignatureExtension) extension).getIssuerName());
		FSerialNumber = SBBufferUtils.cloneArray(((TElZipEntitySignatureExtension) extension).getSerialNumber());
		FSignature = SBBufferUtils.cloneArray(((TElZipEntitySignatureExtension) extension).getSignature());
	}

	/**
	 * Reads the version, hash ID and name-block length (2 bytes each), then two 32-bit sizes, the
	 * issuer length and bytes, and the serial length and bytes, and last a 16-bit signature length
	 * and the signature. Any failed check throws EElZipError, and fields read before the failure
	 * keep their new values.
	 */
	public void loadFromBuffer(byte[] buffer, int offset, int len) {
		int issuerSize = 0;
		int serialSize = 0;
		int signatureSize = 0;
		if (len < 8)
			throw new EElZipError("Extensions parsing error");
		FVersion = SBZipUtils.bufferToUINT16(buffer, offset);
		offset = offset + 2;
		if (FVersion != 1)
			throw new EElZipError("Extensions parsing error");
		FHashAlgorithm = SBZipUtils.bufferToUINT16(buffer, offset);
		offset = offset + 2;
		int size = SBZipUtils.bufferToUINT16(buffer, offset);
		offset = offset + 2;
		// The name-block length must be at least 12 and no more than the len - 6 bytes after the
		// 6-byte header.
		if (size < 12 || size > len - 6)
			throw new EElZipError("Extensions parsing error");
		int issuerNameSize = SBZipUtils.bufferToUINT32(buffer, offset);
		offset = offset + 4;
		int serialNumberSize = SBZipUtils.bufferToUINT32(buffer, offset);
		offset = offset + 4;
		if (issuerNameSize != serialNumberSize || (issuerNameSize > len - 10))
			throw new EElZipError("Extensions parsing error");
		issuerSize = SBZipUtils.bufferToUINT32(buffer, offset);
		offset = offset + 4;
		// 22 is the 6 header bytes, three 32-bit fields and the 4-byte serial length that follows
		// the issuer, so the issuer must leave room for all of them.
		if (issuerSize < 0 || issuerSize > len - 22)
			throw new EElZipError("Extensions parsing error");
		SBBufferUtils.sbMove(buffer, offset, FIssuerName = new byte[issuerSize], 0, issuerSize);
		offset = offset + issuerSize;
		serialSize = SBZipUtils.bufferToUINT32(buffer, offset);
		offset = offset + 4;
		// len becomes the count of bytes left after the serial-length field (18 bytes of header
		// and sizes, the issuer, then 4 bytes); example: len 60 with a 10-byte issuer leaves 28.
		len = len - 18;
		len = len - issuerSize;
		len = len - 4;
		if (serialSize < 0 || serialSize > len)
			throw new EElZipError("Extensions parsing error");
		SBBufferUtils.sbMove(buffer, offset, FSerialNumber = new byte[serialSize], 0, serialSize);
		offset = offset + serialSize;
		len = len - serialSize;
		int realLen = (((FIssuerName!= null ) ? FIssuerName.length : 0)) + (((FSerialNumber!= null ) ? FSerialNumber.length : 0)) + 8;
		if (serialNumberSize - 4 != realLen)
			throw new EElZipError("Extensions parsing error");
		if (len < 2)
			throw new EElZipError("Extensions parsing error");
		signatureSize = SBZipUtils.bufferToUINT16(buffer, offset);
		offset = offset + 2;
		// The signature must fill exactly the remaining bytes, so missing or extra bytes fail;
		// example: 22 bytes left allow only a 20-byte signature.
		if (signatureSize + 2 != len)
			throw new EElZipError("Extensions parsing error");
		FSignature = new byte[signatureSize];
		if (signatureSize > 0)
			SBBufferUtils.sbMove(buffer, offset, FSignature, 0, signatureSize);
	}

	/**
	 * Writes into buffer[0] at offset only when sizeRef[0], the room available, is at least
	 * getBodySize(). On both outcomes sizeRef[0] is set to getBodySize(), so a false return also
	 * tells the caller how much room is needed.
	 */
	public boolean saveToBuffer(byte[][] buffer, int offset, int[] sizeRef) {
		boolean result = false;
		byte[] nameBytes = new byte[0];
		if (getBodySize() <= sizeRef[0]) {
			result = true;
			// The name block is built first: its total length twice, then the issuer length and
			// bytes, then the serial length and bytes; example: issuer 10 and serial 4 give 16 +
			// 14 = 30 bytes.
			nameBytes = new byte[((FIssuerName!= null ) ? FIssuerName.length : 0) + ((FSerialNumber!= null ) ? FSerialNumber.length : 0) + 16];
			byte[][] tmpRef = new byte[1][];
			tmpRef[0] = nameBytes;
			obnorix.ZIP.SBZipUtils.uint32ToBuffer(tmpRef, 0, ((FIssuerName!= null ) ? FIssuerName.length : 0) + ((FSerialNumber!= null ) ? FSerialNumber.length : 0) + 16);
			nameBytes = tmpRef[0];
			byte[][] tmpRef1 = new byte[1][];
			tmpRef1[0] = nameBytes;
			obnorix.ZIP.SBZipUtils.uint32ToBuffer(tmpRef1, 4, ((FIssuerName!= null ) ? FIssuerName.length : 0) + ((FSerialNumber!= null ) ? FSerialNumber.length : 0) + 16);
			nameBytes = tmpRef1[0];
			byte[][] tmpRef2 = new byte[1][];
			tmpRef2[0] = nameBytes;
			obnorix.ZIP.SBZipUtils.uint32ToBuffer(tmpRef2, 8, ((FIssuerName!= null ) ? FIssuerName.length : 0));
			nameBytes = tmpRef2[0];
			obnorix.Base.SBBufferUtils.sbMove(FIssuerName, 0, nameBytes, 12, ((FIssuerName!= null ) ? FIssuerName.length : 0));
			byte[][] tmpRef3 = new byte[1][];
			tmpRef3[0] = nameBytes;
			obnorix.ZIP.SBZipUtils.uint32ToBuffer(tmpRef3, 12 + ((FIssuerName!= null ) ? FIssuerName.length : 0), ((FSerialNumber!= null ) ? FSerialNumber.length : 0));
			nameBytes = tmpRef3[0];
			obnorix.Base.SBBufferUtils.sbMove(FSerialNumber, 0, nameBytes, 16 + ((FIssuerName!= null ) ? FIssuerName.length : 0), ((FSerialNumber!= null ) ? FSerialNumber.length : 0));
			byte[][] tmpRef4 = new byte[1][];
			tmpRef4[0] = buffer[0];
			obnorix.ZIP.SBZipUtils.uint16ToBuffer(tmpRef4, offset, FVersion);
			buffer[0] = tmpRef4[0];
			byte[][] tmpRef5 = new byte[1][];
			tmpRef5[0] = buffer[0];
			obnorix.ZIP.SBZipUtils.uint16ToBuffer(tmpRef5, offset + 2, FHashAlgorithm);
			buffer[0] = tmpRef5[0];
			byte[][] tmpRef6 = new byte[1][];
			tmpRef6[0] = buffer[0];
			// The name-block length goes in a 16-bit field, and the block itself starts at offset
			// + 6.
			obnorix.ZIP.SBZipUtils.uint16ToBuffer(tmpRef6, offset + 4, ((nameBytes!= null ) ? nameBytes.length : 0));
			buffer[0] = tmpRef6[0];
			obnorix.Base.SBBufferUtils.sbMove(nameBytes, 0, buffer[0], offset + 6, ((nameBytes!= null ) ? nameBytes.length : 0));
			byte[][] tmpRef7 = new byte[1][];
			tmpRef7[0] = buffer[0];
			// The signature length follows the name block, and the signature starts 2 bytes later,
			// so the write ends at offset + getBodySize().
			obnorix.ZIP.SBZipUtils.uint16ToBuffer(tmpRef7, offset + 6 + ((nameBytes!= null ) ? nameBytes.length : 0), ((FSignature!= null ) ? FSignature.length : 0));
			buffer[0] = tmpRef7[0];
			obnorix.Base.SBBufferUtils.sbMove(FSignature, 0, buffer[0], offset + 8 + ((nameBytes!= null ) ? nameBytes.length : 0), ((FSignature!= null ) ? FSignature.length : 0));
			byte[][] tmpRef8 = new byte[1][];
			tmpRef8[0] = nameBytes;
			obnorix.Base.SBUtils.releaseArray(tmpRef8);
			nameBytes = tmpRef8[0];
			sizeRef[0] = getBodySize();
		} else {
			sizeRef[0] = getBodySize();
			result = false;
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public  int getHashAlgorithm() { return FHashAlgorithm; }
	public  byte[] getIssuerName() { return FIssuerName; }
	public  byte[] getSerialNumber() { return FSerialNumber; }
	public  byte[] getSignature() { return FSignature; }
	public  int getVersion() { return FVersion; }
	public  void setHashAlgorithm(int Value) { FHashAlgorithm = Value; }
	public  void setIssuerName(byte[] Value) { FIssuerName = Value; }
	public  void setSerialNumber(byte[] Value) { FSerialNumber = Value; }
	public  void setSignature(byte[] Value) { FSignature = Value; }
}
