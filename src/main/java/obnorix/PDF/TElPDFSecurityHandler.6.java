package obnorix.PDF;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

/**
 * Runs per-object AES-CBC encryption and decryption with manual block padding, and computes object
 * hashes for signature references.
 */
public class TElPDFSecurityHandler extends TSBBaseObject
{
	protected int FStreamEncryptionAlgorithm = 28673;
	protected int FStringEncryptionAlgorithm = 28673;
	
	ArrayList FHashedObjects = new ArrayList();
	TElSymmetricCrypto FCrypto = null;
	TElSymmetricKeyMaterial FKeyMaterial = null;
	byte[]  FSpool = new byte[0];
	boolean FHashAnnots = false;
	protected TElPDFDocument FDocument = null;
	protected TElCustomCryptoProviderManager FCryptoProviderManager = null;
	
	final void beginDecryptionAES(TElPDFObject dataObject, byte[]  key, int keyLen, int ivLen)
	{
		int alg = 0;
		
		byte[]  tempIV = {};
		if (ivLen != 16) {
			throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.BeginDecryptionAES.1");
		}
		if (dataObject instanceof TElPDFStream) {
			alg = FStreamEncryptionAlgorithm;
		} else {
			if (dataObject instanceof TElPDFString) {
				alg = FStringEncryptionAlgorithm;
			} else {
				throw new EElPDFSecurityHandlerError(721193, "Object is not encrypted");
			}
		}
		// Any crypto state left from a previous object is freed first, so each object starts with
		// a fresh key and IV.
		Object[] keyMaterialHolder = {FKeyMaterial};
		SBUtils.freeAndNil(keyMaterialHolder);
		FKeyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];
		Object[] cryptoHolder = {FCrypto};
		SBUtils.freeAndNil(cryptoHolder);
		FCrypto = (TElSymmetricCrypto) cryptoHolder[0];
		FKeyMaterial = new TElSymmetricKeyMaterial(null);
		FCrypto = new TElAESSymmetricCrypto(alg, TSBSymmetricCryptoMode.cmCBC, FCryptoProviderManager, null);
		FCrypto.setKeyMaterial(FKeyMaterial);
		// Padding is off in the cipher because the finalize methods add and check it by hand on
		// the last block.
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		// The key depends on the object and the algorithm, so a new key is made for every stream
		// or string.
		FKeyMaterial.setKey(generateStreamEncryptionKey(dataObject, alg));
		// The IV is the ivLen (always 16) bytes of key that start at offset keyLen, so key must
		// hold at least keyLen + 16 bytes.
		tempIV = (byte[]) system.fpc_setlength_dynarr_generic(tempIV, new byte[16], false, true);
		try {
			SBBufferUtils.sbMove(key, keyLen, tempIV, 0, ivLen);
			FKeyMaterial.setIV(tempIV);
		} finally {
			byte[][] tempIVHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(tempIVHolder, 0);
			tempIVHolder[0] = tempIV;
			SBUtils.releaseArray(tempIVHolder);
			tempIV = tempIVHolder[0];
		}
		FCrypto.initializeDecryption();
		FSpool = new byte[0];
	}
	
	/**
	 * With deLen[0] below the needed size, only the size is stored and false is returned, so
	 * callers can size the buffer and call again.
	 */
	final boolean decryptBlockAES(byte[]  encrypted, int enOffset, int enLen, byte[][] decrypted, int deOffset, int[] deLen)
	{
		boolean  decryptBlockAES = false;
		
		int lastPad;
		int OVar;
		
		// At least the last 16 bytes stay in the spool so the padded block is still there for
		// finalizeDecryptionAES. Example: spool 5 and enLen 40 give 45 bytes, 29 may be output,
		// and rounding down to 16 decrypts 16 and keeps 29.
		lastPad = ((FSpool != null ? FSpool.length : 0)) + (int)(enLen);
		
		OVar = lastPad - 16;
		if (OVar < 0) {
			OVar = 0;
		}
		
		if (deLen[0] < OVar) {
			deLen[0] = OVar;
		} else {
			
			/* copy data to spool */
			SBBufferUtils.sbMove(encrypted, enOffset, FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[lastPad], false, true), (FSpool != null ? FSpool.length : 0) - enLen, enLen);
			
			/* decrypt all but last block, if exists */
			lastPad = OVar >>> 4 << 4;
			// The shift already gives a value of at least 0, so this guard never fires.
			if (lastPad < 0) {
				lastPad = 0;
			}
			
			{
				byte[][] decryptedHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(decryptedHolder, 0);
				decryptedHolder[0] = decrypted[0];
				deLen[0] = FCrypto.decryptUpdate(FSpool, 0, lastPad, decryptedHolder, deOffset, lastPad);
				decrypted[0] = decryptedHolder[0];
			}
			
			/* move remaining data */
			SBBufferUtils.sbMove(FSpool, deLen[0], FSpool, 0, (FSpool != null ? FSpool.length : 0) - deLen[0]);
			
			/* truncate the remainder */
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[((FSpool != null ? FSpool.length : 0)) - (int)(deLen[0])], false, true);
			decryptBlockAES = true;
		}
		
		return decryptBlockAES;
	}
	
	/**
	 * Decrypts what is left in the spool, strips and checks the padding, and frees the cipher.
	 * Like the block call, a short deLen[0] only gets the needed size and returns false.
	 */
	final boolean finalizeDecryptionAES(byte[][] decrypted, int deOffset, int[] deLen)
	{
		boolean  finalizeDecryptionAES = false;
		
		int lastPad;
		int lastPadVal;
		int decryptedLen;
		
		finalizeDecryptionAES = false;
		lastPad = (FSpool != null ? FSpool.length : 0);
		if (deLen[0] < lastPad) {
			deLen[0] = lastPad;
		} else {
			
			/* check padding correctness */
			if ((lastPad % 16) != 0) {
				throw new EElPDFSecurityHandlerError(721189, "Invalid block cipher padding");
			}
			
			{
				byte[][] decryptedHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(decryptedHolder, 0);
				decryptedHolder[0] = decrypted[0];
				decryptedLen = FCrypto.decryptUpdate(FSpool, 0, lastPad, decryptedHolder, deOffset, lastPad);
				decrypted[0] = decryptedHolder[0];
			}
			lastPadVal = decrypted[0][(decryptedLen + deOffset) - 1] & 0xFF;
			// A pad value can be at most one block, so anything above 16 is rejected.
			if (lastPadVal > 16) {
				throw new EElPDFSecurityHandlerError(721189, "Invalid block cipher padding");
			}
			
			{
				// The last byte names the pad length n, and the n-1 bytes before it must also
				// equal n. Example: a last byte of 4 checks three more bytes and trims 4 from the
				// output.
				int padCheckLast = lastPadVal - 1;
				int padCheckFirst = 1;
				if (padCheckLast >= padCheckFirst) {
					lastPad = 0;
					do {
						lastPad++;
						if ((decrypted[0][(decryptedLen + deOffset) - 1 - lastPad] & 0xFF) != lastPadVal) {
							throw new EElPDFSecurityHandlerError(721189, "Invalid block cipher padding");
						}
					} while (!!!(padCheckLast <= lastPad));
				}
			}
			
			deLen[0] = decryptedLen - lastPadVal;
			Object[] keyMaterialHolder = {FKeyMaterial};
			SBUtils.freeAndNil(keyMaterialHolder);
			FKeyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];
			Object[] cryptoHolder = {FCrypto};
			SBUtils.freeAndNil(cryptoHolder);
			FCrypto = (TElSymmetricCrypto) cryptoHolder[0];
			finalizeDecryptionAES = true;
		}
		
		return finalizeDecryptionAES;
	}
	
	/**
	 * Mirrors beginDecryptionAES: a fresh cipher, a per-object key, and the IV from key at offset
	 * keyLen.
	 */
	final void beginEncryptionAES(TElPDFObject dataObject, byte[]  key, int keyLen, int ivLen)
	{
		int alg = 0;
		
		byte[]  tempIV = {};
		if (ivLen != 16) {
			throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.BeginEncryptionAES.1");
		}
		if (dataObject instanceof TElPDFStream) {
			alg = FStreamEncryptionAlgorithm;
		} else {
			if (dataObject instanceof TElPDFString) {
				alg = FStringEncryptionAlgorithm;
			} else {
				throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.BeginEncryptionAES.2");
			}
		}
		
		Object[] keyMaterialHolder = {FKeyMaterial};
		SBUtils.freeAndNil(keyMaterialHolder);
		FKeyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];
		Object[] cryptoHolder = {FCrypto};
		SBUtils.freeAndNil(cryptoHolder);
		FCrypto = (TElSymmetricCrypto) cryptoHolder[0];
		FKeyMaterial = new TElSymmetricKeyMaterial(null);
		FCrypto = new TElAESSymmetricCrypto(alg, TSBSymmetricCryptoMode.cmCBC, FCryptoProviderManager, null);
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		FKeyMaterial.setKey(generateStreamEncryptionKey(dataObject, alg));
		tempIV = (byte[]) system.fpc_setlength_dynarr_generic(tempIV, new byte[16], false, true);
		try {
			SBBufferUtils.sbMove(key, keyLen, tempIV, 0, ivLen);
			FKeyMaterial.setIV(tempIV);
		} finally {
			byte[][] tempIVHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(tempIVHolder, 0);
			tempIVHolder[0] = tempIV;
			SBUtils.releaseArray(tempIVHolder);
			tempIV = tempIVHolder[0];
		}
		FCrypto.initializeEncryption();
		FSpool = new byte[0];
	}
	
	/**
	 * Only whole 16-byte blocks are encrypted, and the rest waits in the spool. Example: spool 5
	 * plus 30 new bytes gives 35, so 32 are encrypted and 3 are kept.
	 */
	final boolean encryptBlockAES(byte[]  dataBlock, int dataOff, int dataSize, byte[][] encrypted, int enOffset, int[] enLen)
	{
		boolean  encryptBlockAES = false;
		
		int lastPad;
		int actualDataSize;
		
		encryptBlockAES = false;
		actualDataSize = (FSpool != null ? FSpool.length : 0);
		lastPad = (int)(dataSize) + actualDataSize;
		lastPad = lastPad >>> 4 << 4;
		// With too small an output buffer, only the needed size is stored and false is returned.
		if (enLen[0] < lastPad) {
			enLen[0] = lastPad;
		} else {
			
			/* copy data to spool */
			SBBufferUtils.sbMove(dataBlock, dataOff, FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[actualDataSize + (int)(dataSize)], false, true), actualDataSize, dataSize);
			
			/* encrypt */
			{
				byte[][] encryptedHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(encryptedHolder, 0);
				encryptedHolder[0] = encrypted[0];
				enLen[0] = FCrypto.encryptUpdate(FSpool, 0, lastPad, encryptedHolder, enOffset, lastPad);
				encrypted[0] = encryptedHolder[0];
			}
			
			/* move remaining data */
			SBBufferUtils.sbMove(FSpool, enLen[0], FSpool, 0, (FSpool != null ? FSpool.length : 0) - enLen[0]);
			
			/* truncate the remainder */
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[((FSpool != null ? FSpool.length : 0)) - (int)(enLen[0])], false, true);
			encryptBlockAES = true;
		}
		
		return encryptBlockAES;
	}
	
	/**
	 * Always writes exactly one 16-byte block, even when the spool is empty; then the block is
	 * sixteen bytes of 16.
	 */
	final boolean finalizeEncryptionAES(byte[][] encrypted, int enOffset, int[] enLen)
	{
		boolean  finalizeEncryptionAES = false;
		
		int dataSize;
		int padSize;
		byte[]  lastBlock = {};
		int i;
		
		// The caller must offer at least 16 bytes of output, or only the size is reported.
		if (enLen[0] < 16) {
			enLen[0] = 16;
		} else {
			lastBlock = (byte[]) system.fpc_setlength_dynarr_generic(lastBlock, new byte[16], false, true);
			try {
				// The spool holds fewer than 16 bytes here, since encryptBlockAES always leaves
				// less than one block.
				dataSize = (FSpool != null ? FSpool.length : 0);
				
				/* prepare padded last block */
				SBBufferUtils.sbMove(FSpool, 0, lastBlock, 0, dataSize);
				// Each pad byte holds the pad length. Example: 3 bytes of data get 13 bytes of
				// value 13.
				padSize = 16 - dataSize;
				i = dataSize;
				if (i < 16) {
					do {
						lastBlock[i] = (byte)(padSize & 0xFF);
					} while (!!!(16 <= ++i));
				}
				
				{
					byte[][] encryptedHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(encryptedHolder, 0);
					encryptedHolder[0] = encrypted[0];
					enLen[0] = FCrypto.encryptUpdate(lastBlock, 0, 16, encryptedHolder, enOffset, 16);
					encrypted[0] = encryptedHolder[0];
				}
				FSpool = new byte[0];
				Object[] keyMaterialHolder = {FKeyMaterial};
				SBUtils.freeAndNil(keyMaterialHolder);
				FKeyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];
				Object[] cryptoHolder = {FCrypto};
				SBUtils.freeAndNil(cryptoHolder);
				FCrypto = (TElSymmetricCrypto) cryptoHolder[0];
				finalizeEncryptionAES = true;
			} finally {
				byte[][] lastBlockHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(lastBlockHolder, 0);
				lastBlockHolder[0] = lastBlock;
				SBUtils.releaseArray(lastBlockHolder);
				lastBlock = lastBlockHolder[0];
			}
		}
		
		return finalizeEncryptionAES;
	}
	
	protected final TElPDFDictionary getDocumentCatalog()
	{
		return FDocument.getDocumentCatalog();
	}
	
	protected final TElPDFIndirect createIndirectObject(TElPDFObject dataObject, int[] objNum, int[] genNum)
	{
		return FDocument.createIndirectObject(dataObject, objNum, genNum);
	}
	
	protected final TElPDFRef createReference(int objNum, int genNum)
	{
		return FDocument.createReference(objNum, genNum);
	}
	
	/**
	 * Returns the digest for one signature reference. A transform other than 3 or 1 gives an empty
	 * array.
	 */
	final byte[]  calculateObjectHash(TElPDFSignature asSignature, TElPDFSigRefEntry refEntry)
	{
		byte[]  calculateObjectHash = {};
		
		int digestAlg;
		int refiter;
		int hashIndex = -1;
		TElPDFObjectHash tmpHash;
		ArrayList objectsToHash = null;
		
		calculateObjectHash = new byte[0];
		// A digest method other than 1 or 2 is not supported and throws before any hashing.
		switch (refEntry.FDigestMethod) {
			case 1 :
				digestAlg = 28930;
				break;
			case 2 :
				digestAlg = 28929;
				break;
			default : 
				throw new EElPDFSecurityHandlerError(721158, "Unsupported digest algorithm");
		}
		objectsToHash = new ArrayList();
		try {
			switch (refEntry.FTransformMethod) {
				case 3 :
					/* hash only signature fields */
					calculateObjectHash = hashSignatureFields(digestAlg, asSignature, refEntry, objectsToHash);
					break;
				case 1 :
					/* hash the document */
					if (refEntry.FP == 3) {
						FHashAnnots = false;
					} else {
						FHashAnnots = true;
					}
					
					calculateObjectHash = hashDocument(digestAlg, objectsToHash);
					break;
			}
		} finally {
			// Cleanup runs even if hashing throws, so per-object hashes held in tags do not
			// outlive this call.
			Object[] objectsToHashHolder = {objectsToHash};
			SBUtils.freeAndNil(objectsToHashHolder);
			objectsToHash = (ArrayList) objectsToHashHolder[0];
			/* release object hashes */
			refiter = FHashedObjects.getCount() - 1;
			if (refiter >= 0) {
				do {
					hashIndex++;
					// The tag is set to null before its hash object is freed, so no object keeps a
					// freed hash.
					if (((TElPDFObject) FHashedObjects.getItem(hashIndex)).getTag() != null) {
						tmpHash = (TElPDFObjectHash) ((TElPDFObject) FHashedObjects.getItem(hashIndex)).getTag();
						((TElPDFObject) FHashedObjects.getItem(hashIndex)).setTag(null);
						Object[] tmpHashHolder = {tmpHash};
						SBUtils.freeAndNil(tmpHashHolder);
						tmpHash = (TElPDFObjectHash) tmpHashHolder[0];
					}
				} while (!!!(refiter <= hashIndex));
			}
		}
		
		return calculateObjectHash;
	}
}
