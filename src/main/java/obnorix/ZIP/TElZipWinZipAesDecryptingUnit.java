/*
 * Decrypts one WinZip AES encrypted entry fed in chunks of any size through processBlock, after
 * initializeProcessing has set the salt size and payload length for the entry's key size. The
 * first bytes are buffered until the salt and the 2-byte verifier are complete. The password is
 * then checked through doPasswordNeeded and deriveKeyPBKDF2, and the derived bytes key an AES-CTR
 * context (provider CTR, or the base class's own CTR over ECB) plus an HMAC-SHA1 context. Payload
 * bytes go to the HMAC as ciphertext, are decrypted and are passed to doOutputData; the last 10
 * bytes must match the start of the HMAC, after which the contexts are freed.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

class TElZipWinZipAesDecryptingUnit extends TElZipWinZipAesBaseUnit
{
	/**
	 * Set once all 10 authentication code bytes are stored; any later input is rejected.
	 */
	protected boolean FAuthCodeRead;
	/**
	 * Encrypted payload bytes still expected, counted down as processBlock consumes them.
	 */
	protected long FDataToProcess;
	/**
	 * Salt plus verifier gathered across calls until FSaltSize + 2 bytes are present.
	 */
	protected byte [/* _DYNARR_ */] FHeaderData;
	protected boolean FHeaderRead;
	/**
	 * Salt length for the key size: 8, 12 or 16 bytes for 128, 192 or 256 bits.
	 */
	protected int FSaltSize;
	/**
	 * Authentication code bytes read from the stream, at most 10.
	 */
	protected byte [/* _DYNARR_ */] FStreamHMAC;
	
	public TElZipWinZipAesDecryptingUnit()
    {
        super();
    }

    /**
     * Finishes an unfinished run first, then releases the header and code buffers before the base
     * class frees the crypto objects.
     */
    public void  Destroy()
    {
        if ( ( FProcessingInProgress))
        {
            finalizeProcessing();
        }

        {
        	byte [/* _DYNARR_ */] headerHolder[] = new byte [1][];
        	system.fpc_initialize_array_dynarr(headerHolder, 0);
            headerHolder[0] = FHeaderData;
            SBUtils.<byte [/* _DYNARR_ */]>releaseArray( headerHolder );
            FHeaderData = headerHolder[0];
        }

        {
        	byte [/* _DYNARR_ */] hmacHolder[] = new byte [1][];
        	system.fpc_initialize_array_dynarr(hmacHolder, 0);
            hmacHolder[0] = FStreamHMAC;
            SBUtils.<byte [/* _DYNARR_ */]>releaseArray( hmacHolder );
            FStreamHMAC = hmacHolder[0];
        }

        super.Destroy();
    }

	/**
	 * Must run before processBlock. Any key size other than 128, 192 or 256 throws, and all
	 * header, payload and code state is reset for the new entry; for example, a 256-bit entry with
	 * compressed size 1000 leaves 1000 - 16 - 12 = 972 payload bytes.
	 */
	public void  initializeProcessing()
    {
        super.initializeProcessing();
        
        switch (FProcessingEntry.getWinZipAesKeySize())
        {
            case 128 :
                FSaltSize = 8;
                break;

            case 192 :
                FSaltSize = 12;
                break;

            case 256 :
                FSaltSize = 16;
                break;

            default:
                throw new EElZipError(124944, "Invalid key size");
        }

        FHeaderRead = false;
        FHeaderData = new byte [0];
        // Payload size without the salt, the 2-byte verifier and the 10-byte authentication code
        FDataToProcess = FProcessingEntry.getCompressedSize() - FSaltSize - 12;
        FStreamHMAC = new byte [0];
        FAuthCodeRead = false;
    }

	/**
	 * Consumes up to actionDescriptor[0] bytes of data starting at offset and lowers that count by
	 * what it took, so the caller can see which bytes were not read. Calls may split the header,
	 * payload and code at any point, because each stage keeps its partial state in fields.
	 */
	public void  processBlock(byte [/* _DYNARR_ */] data, int offset, int[] actionDescriptor)
    {
        TSBBoolean action;
        TSBString password;
        boolean result;
        byte [/* _DYNARR_ */] aesKeyData = new byte [0];
        byte [/* _DYNARR_ */] aesKeyMacData = new byte [0];
        byte [/* _DYNARR_ */] aesIV = new byte [0];
        int bytesProcessed;
        int keySize;
        int toProcess;
        int currentLen;
        int outputSize;
        byte [/* _DYNARR_ */] outputData = new byte [0];
        byte [/* _DYNARR_ */] derivedKey;
        byte [/* _DYNARR_ */] authCode;
        int salt = 0;
        int algorithm;

        action = new TSBBoolean();
        password = new TSBString();
        TSBBoolean.assign(false).fpcDeepCopy(action);
        TSBString.assign("").fpcDeepCopy(password);
        
        SBUtils.emptyArray();
        
        SBUtils.emptyArray();
        
        derivedKey = SBUtils.emptyArray();

        if ( (FHeaderRead == false))
        {
            // Collect the salt and the 2-byte password verifier
            currentLen = (FHeaderData != null) ? FHeaderData.length : 0;
            // Bytes still missing from the header, capped by the input available. With a 16-byte
            // salt the header is 18 bytes, so a first call with 10 bytes stores all 10 and
            // returns, and the next call takes the remaining 8.
            bytesProcessed = FSaltSize + 2 - currentLen;
            toProcess = actionDescriptor[0];

            if ( (toProcess < bytesProcessed))
            {
                bytesProcessed = toProcess;
            }

            if ( (bytesProcessed > 0))
            {
                FHeaderData = (byte[]) system.fpc_setlength_dynarr_generic(FHeaderData, new byte[currentLen + bytesProcessed] , false, true);
                SBBufferUtils.sbMove(data, offset, FHeaderData, currentLen, bytesProcessed);

                offset += bytesProcessed;
                actionDescriptor[0] -= bytesProcessed;
            }

            toProcess = FSaltSize + 2;

            if ( (((FHeaderData != null) ? FHeaderData.length : 0) < toProcess))
            {
                return;
            }

            // Asks for a password and derives 2 * keySize + 2 bytes on every pass; the last two
            // derived bytes must equal the stored verifier. The loop repeats until they match or
            // action is set. doPasswordNeeded always sets action for a preset password or a
            // missing handler, so only an event handler can ask for another attempt.
            do 
            {
                doPasswordNeeded(FProcessingEntry, password, action);
                salt = FSaltSize;
                aesKeyData = (byte[]) system.fpc_setlength_dynarr_generic(aesKeyData, new byte[salt] , false, true);
                SBBufferUtils.sbMove(FHeaderData, 0, aesKeyData, 0, salt);
                // Key size in bytes, for example 32 for a 256-bit key.
                keySize = FProcessingEntry.getWinZipAesKeySize() >>> 3;
                // Derived bytes: AES key, HMAC key, 2-byte password verifier
                derivedKey = deriveKeyPBKDF2(SBUtils.bytesOfString(TSBString.assign(password)), aesKeyData, (keySize << 1) + 2);
                
                // For a 128-bit key the 34 derived bytes split into the AES key [0,16), the HMAC
                // key [16,32) and the verifier [32,34).
                result = (SBZipUtils.bufferToUINT16(derivedKey, keySize << 1) == SBZipUtils.bufferToUINT16(FHeaderData, FSaltSize)) == true;
            }
            while (!( TSBBoolean.or(result, action)));

            {
            	byte [/* _DYNARR_ */] saltHolder[] = new byte [1][];
            	system.fpc_initialize_array_dynarr(saltHolder, 0);
                saltHolder[0] = aesKeyData;
                SBUtils.<byte [/* _DYNARR_ */]>releaseArray( saltHolder );
                aesKeyData = saltHolder[0];
            }

            // A mismatch after the loop means the handler gave up without a matching password.
            if ( (result == false))
            {
                throw new EElZipError(124937, "Invalid password");
            }

            aesKeyData = (byte[]) system.fpc_setlength_dynarr_generic(aesKeyData, new byte[keySize] , false, true);
            aesKeyMacData = (byte[]) system.fpc_setlength_dynarr_generic(aesKeyMacData, new byte[keySize] , false, true);
            aesIV = (byte[]) system.fpc_setlength_dynarr_generic(aesIV, new byte[16] , false, true);
            SBBufferUtils.sbMove(derivedKey, 0, aesKeyData, 0, keySize);
            SBBufferUtils.sbMove(derivedKey, keySize, aesKeyMacData, 0, keySize);
            
            {
            	byte [/* _DYNARR_ */] derivedKeyHolder[] = new byte [1][];
            	system.fpc_initialize_array_dynarr(derivedKeyHolder, 0);
                derivedKeyHolder[0] = derivedKey;
                SBUtils.<byte [/* _DYNARR_ */]>releaseArray( derivedKeyHolder, true );
                derivedKey = derivedKeyHolder[0];
            }
            
            // The initial counter block is 1 in little-endian form, which matches
            // setCTRLittleEndian and the increment in transformCTR.
            system.fillchar(aesIV, 16, (byte)(0));
            aesIV[0] = (byte)(1);

            switch (FProcessingEntry.getWinZipAesKeySize())
            {
                case 128 :
                    algorithm = 28677; // AES-128
                    break;

                case 192 :
                    algorithm = 28678; // AES-192
                    break;

                case 256 :
                default:
                    algorithm = 28679; // AES-256
                    break;

            }

            FAESKey = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            FAESKey.setKey(aesKeyData);
            
            {
            	byte [/* _DYNARR_ */] keyHolder[] = new byte [1][];
            	system.fpc_initialize_array_dynarr(keyHolder, 0);
                keyHolder[0] = aesKeyData;
                SBUtils.<byte [/* _DYNARR_ */]>releaseArray( keyHolder, true );
                aesKeyData = keyHolder[0];
            }

            // With own CTR the IV array itself becomes FCounter, so it is not released here, and
            // the context is set up for ECB encryption because CTR decryption encrypts the
            // counter. Otherwise the provider's CTR mode receives the IV through the key material.
            if ( (FUseOwnCtr))
            {
                FCounter = aesIV;
                FAESCtx = new TElAESSymmetricCrypto(algorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
                FAESCtx.setPadding(TSBSymmetricCipherPadding.cpNone);
                FAESCtx.setKeyMaterial(FAESKey);
                FAESCtx.initializeEncryption();
            }
            else
            {
                FAESKey.setIV(aesIV);
                
                {
                	byte [/* _DYNARR_ */] ivHolder[] = new byte [1][];
                	system.fpc_initialize_array_dynarr(ivHolder, 0);
                    ivHolder[0] = aesIV;
                    SBUtils.<byte [/* _DYNARR_ */]>releaseArray( ivHolder );
                    aesIV = ivHolder[0];
                }
                
                FAESCtx = new TElAESSymmetricCrypto(algorithm, TSBSymmetricCryptoMode.cmCTR, FCryptoProviderManager, null);
                FAESCtx.setPadding(TSBSymmetricCipherPadding.cpNone);
                FAESCtx.setCTRLittleEndian(true);
                FAESCtx.setKeyMaterial(FAESKey);
                FAESCtx.initializeDecryption();
            }

            FHMACKey = new TElHMACKeyMaterial(FCryptoProviderManager, null);
            FHMACKey.setKey(aesKeyMacData);
            
            {
            	byte [/* _DYNARR_ */] macKeyHolder[] = new byte [1][];
            	system.fpc_initialize_array_dynarr(macKeyHolder, 0);
                macKeyHolder[0] = aesKeyMacData;
                SBUtils.<byte [/* _DYNARR_ */]>releaseArray( macKeyHolder );
                aesKeyMacData = macKeyHolder[0];
            }
            
            // 29441: HMAC-SHA1
            FHMACCtx = new TElHashFunction(29441, FHMACKey, FCryptoProviderManager, null);
            FHeaderRead = true;
        }

        // Unsigned minimum of the available input and the remaining payload
        toProcess = actionDescriptor[0];
        // Flipping the sign bit turns this into an unsigned comparison, so a negative
        // FDataToProcess counts as larger than any input and all the available input is taken.
        bytesProcessed = (((toProcess) ^ -9223372036854775808L) > ((FDataToProcess) ^ -9223372036854775808L)) ? (int) FDataToProcess : toProcess;

        if ( (bytesProcessed > 0))
        {
            // The HMAC covers the ciphertext, so it is updated with the same bytes before they are
            // decrypted.
            FHMACCtx.update(data, offset, bytesProcessed);
            outputData = (byte[]) system.fpc_setlength_dynarr_generic(outputData, new byte[bytesProcessed] , false, true);

            if ( !(FUseOwnCtr))
            {
            	byte [/* _DYNARR_ */] decryptHolder[] = new byte [1][];
            	system.fpc_initialize_array_dynarr(decryptHolder, 0);
                decryptHolder[0] = outputData;
                
                outputSize = FAESCtx.decryptUpdate(data, offset, bytesProcessed, decryptHolder, 0, bytesProcessed);
                outputData = decryptHolder[0];
            }
            else
            {
            	byte [/* _DYNARR_ */] ctrHolder[] = new byte [1][];
            	system.fpc_initialize_array_dynarr(ctrHolder, 0);
                ctrHolder[0] = outputData;
                
                // transformCTR writes exactly bytesProcessed bytes, whereas the provider path
                // reports its own output size.
                transformCTR(data, offset, bytesProcessed, ctrHolder, 0);
                outputData = ctrHolder[0];
                outputSize = bytesProcessed;
            }

            doOutputData(outputData, 0, outputSize);
            
            {
            	byte [/* _DYNARR_ */] outputHolder[] = new byte [1][];
            	system.fpc_initialize_array_dynarr(outputHolder, 0);
                outputHolder[0] = outputData;
                SBUtils.<byte [/* _DYNARR_ */]>releaseArray( outputHolder );
                outputData = outputHolder[0];
            }

            offset += bytesProcessed;
            actionDescriptor[0] -= bytesProcessed;
            FDataToProcess -= bytesProcessed;
        }

        // Once the payload is fully consumed, any input in this call or later calls is
        // authentication code; more than 10 bytes in total, or any byte after the code is
        // complete, throws.
        if ( ((FDataToProcess) == 0))
        {
            // The remaining input is the 10-byte authentication code
            toProcess = actionDescriptor[0];
            
            if ( (toProcess > 0))
            {
                if ( (FAuthCodeRead))
                {
                    throw new EElZipError(124960, "Invalid encrypted data");
                }

                currentLen = (FStreamHMAC != null) ? FStreamHMAC.length : 0;

                if ( (currentLen + toProcess > 10))
                {
                    throw new EElZipError(124960, "Invalid encrypted data");
                }

                FStreamHMAC = (byte[]) system.fpc_setlength_dynarr_generic(FStreamHMAC, new byte[toProcess + currentLen] , false, true);
                SBBufferUtils.sbMove(data, offset, FStreamHMAC, currentLen, toProcess);
                actionDescriptor[0] -= toProcess;

                // With all 10 bytes present the cipher is finalized with no output expected; the
                // own-CTR context is finalized as encryption because that is how it was
                // initialized.
                if ( (currentLen + toProcess >= 10))
                {
                    FStreamHMAC = (byte[]) system.fpc_setlength_dynarr_generic(FStreamHMAC, new byte[10] , false, true);
                    FAuthCodeRead = true;

                    if ( !(FUseOwnCtr))
                    {
                    	byte [/* _DYNARR_ */] finalHolder[] = new byte [1][];
                    	system.fpc_initialize_array_dynarr(finalHolder, 0);
                        finalHolder[0] = outputData;
                        FAESCtx.finalizeDecryption(finalHolder, 0, 0);
                        outputData = finalHolder[0];
                    }
                    else
                    {
                    	byte [/* _DYNARR_ */] finalHolder[] = new byte [1][];
                    	system.fpc_initialize_array_dynarr(finalHolder, 0);
                        finalHolder[0] = outputData;
                        FAESCtx.finalizeEncryption(finalHolder, 0, 0);
                        outputData = finalHolder[0];
                    }

                    // Only the first 10 bytes of the 20-byte HMAC-SHA1 value are compared, and
                    // authCode is released whether or not the check throws.
                    authCode = FHMACCtx.finish();
                    
                    try
                    {
                        if ( !(SBBufferUtils.compareMem(authCode, 0, FStreamHMAC, 0, 10)))
                        {
                            throw new EElZipError(124948, "Authentication code check failed");
                        }
                    }
                    finally
                    {
                        {
                        	byte [/* _DYNARR_ */] authCodeHolder[] = new byte [1][];
                        	system.fpc_initialize_array_dynarr(authCodeHolder, 0);
                            authCodeHolder[0] = authCode;
                            SBUtils.<byte [/* _DYNARR_ */]>releaseArray( authCodeHolder );
                            authCode = authCodeHolder[0];
                        }
                    }
                    
                	// The contexts are freed here only after a successful check; after a failed
                	// check they remain for Destroy to free.
                	Object hmacCtxRef[] = { FHMACCtx };
                    SBUtils.freeAndNil(hmacCtxRef);
                    FHMACCtx = (TElHashFunction) hmacCtxRef[0];
                	Object hmacKeyRef[] = { FHMACKey };
                    SBUtils.freeAndNil(hmacKeyRef);
                    FHMACKey = (TElHMACKeyMaterial) hmacKeyRef[0];
                	Object aesCtxRef[] = { FAESCtx };
                    SBUtils.freeAndNil(aesCtxRef);
                    FAESCtx = (TElSymmetricCrypto) aesCtxRef[0];
                	Object aesKeyRef[] = { FAESKey };
                    SBUtils.freeAndNil(aesKeyRef);
                    FAESKey = (TElSymmetricKeyMaterial) aesKeyRef[0];
                }
            }
        }
    }

	/**
	 * Adds nothing to the base class's finalization.
	 */
	public void  finalizeProcessing()
    {
        super.finalizeProcessing();
    }

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
}
