/*
 * Holds the password handling, key derivation and CTR keystream logic shared by WinZip AES
 * processing units. deriveKeyPBKDF2 calls prfHmacSha1 over and over to stretch a password and salt
 * into key bytes. doPasswordNeeded supplies a password from the preset FPassword or from the
 * FOnPasswordNeeded event. When initializeProcessing sees a FIPS-compliant provider manager it
 * sets FUseOwnCtr; a subclass must then load FCounter and an ECB-mode AES context before
 * transformCTR builds keystream, keeping leftover bytes in FCTRTail between calls. Destroy
 * finishes any processing still in progress and frees the cipher and HMAC objects and both
 * buffers.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFIPSCompliantCryptoProviderManager;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

class TElZipWinZipAesBaseUnit extends TElZipProcessingUnit
{
	/**
	 * Handler asked for a password when FPassword is empty; doPasswordNeeded treats a null method
	 * code as no handler at all.
	 */
	protected TSBZipPasswordNeededEvent FOnPasswordNeeded = new TSBZipPasswordNeededEvent();
	/**
	 * Preset password; when it is non-empty it is used as is and the event is not raised.
	 */
	protected String FPassword;
	protected TElHashFunction FHMACCtx;
	protected TElHMACKeyMaterial FHMACKey;
	protected TElSymmetricCrypto FAESCtx;
	protected TElSymmetricKeyMaterial FAESKey;
	/**
	 * 16-byte counter for the own-CTR path, incremented as a little-endian integer after each
	 * keystream block; a subclass installs it after initializeProcessing.
	 */
	protected byte [/* _DYNARR_ */] FCounter;
	/**
	 * Keystream bytes already produced by the cipher but not yet XORed with input, carried over to
	 * the next transformCTR call.
	 */
	protected byte [/* _DYNARR_ */] FCTRTail;
	/**
	 * True only when a FIPS-compliant provider manager is in use; CTR is then built here from ECB
	 * encryption instead of the provider's CTR mode.
	 */
	protected boolean FUseOwnCtr;
	

	/**
	 * Carries the unit whose crypto provider manager prfHmacSha1 uses.
	 */
	public static class Pbkdf2State
	{
		public TElZipWinZipAesBaseUnit owner;
		
	}
	
	/**
	 * Returns the 20-byte HMAC-SHA1 of data keyed with password, creating and freeing a fresh key
	 * and hash object on every call, so each PBKDF2 iteration repeats that setup.
	 */
	public static final byte [/* _DYNARR_ */] prfHmacSha1(Pbkdf2State state, byte [/* _DYNARR_ */] password, byte [/* _DYNARR_ */] data)
    {
        byte [/* _DYNARR_ */] result;
        TElHMACKeyMaterial hmacKeyMaterial;
        TElHashFunction hashCtx;
        
        hmacKeyMaterial = new TElHMACKeyMaterial(state.owner.FCryptoProviderManager, null);
        hmacKeyMaterial.setKey(password);
        // 29441: HMAC-SHA1
        hashCtx = new TElHashFunction(29441, hmacKeyMaterial, state.owner.FCryptoProviderManager, null);
        
        try
        {
            hashCtx.update(data);
            result = hashCtx.finish();
        }
        finally
        {
        	Object hashCtxRef[] = { hashCtx };
            SBUtils.freeAndNil(hashCtxRef);
            hashCtx = (TElHashFunction) hashCtxRef[0];
        	Object keyMaterialRef[] = { hmacKeyMaterial };
            SBUtils.freeAndNil(keyMaterialRef);
            hmacKeyMaterial = (TElHMACKeyMaterial) keyMaterialRef[0];
        }
        
        return result;
    }
	
	// PBKDF2 with HMAC-SHA1 and 1000 iterations
	protected final byte [/* _DYNARR_ */]  deriveKeyPBKDF2(byte [/* _DYNARR_ */] password, byte [/* _DYNARR_ */] salt, int keyLen)
    {
		byte [/* _DYNARR_ */] result = new byte [0];
        TElZipWinZipAesBaseUnit.Pbkdf2State state = new TElZipWinZipAesBaseUnit.Pbkdf2State();
        int i;
        int j;
        byte [/* _DYNARR_ */] block = new byte [0];
        byte [/* _DYNARR_ */] u = new byte [0];
        int length;
        int iteration;
        
        state.owner = this;
        // Number of 20-byte blocks, rounded up: keyLen 34 gives 1 + 33/20 = 2 blocks (40 bytes)
        // that are later cut to 34, and keyLen 66 gives 4 blocks cut to 66; keyLen 0 still
        // computes one block and returns an empty array.
        length = 1 + ((keyLen - 1) / 20);
        result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[length * 20] , false, true);
        block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[20] , false, true);
        
        for(i = 0; i <= length - 1; i += 1)
        {
            SBBufferUtils.fillByteArray(block, 0, 20, (byte)(0));
            // The first HMAC input of each block is the salt followed by the 1-based block index
            // as a big-endian 32-bit word; a null salt counts as empty.
            u = (byte[]) system.fpc_setlength_dynarr_generic(u, new byte[((salt != null) ? salt.length : 0) + 4] , false, true);
            SBBufferUtils.sbMove(salt, 0, u, 0, (salt != null) ? salt.length : 0);
            SBBufferUtils.writeDWordToByteArrayBE(i + 1, u, (salt != null) ? salt.length : 0);
            
            // 1000 rounds: each round feeds the previous HMAC output back in and XORs it into
            // block, so block ends as U1 ^ U2 ^ ... ^ U1000.
            for(iteration = 0; iteration <= 999; iteration += 1)
            {
                u = prfHmacSha1(state, password, u);
                
                for(j = 0; j <= 19; j += 1)
                {
                    block[j] = (byte)((((block[j] & 0xFF) ^ (u[j] & 0xFF)) & 0xFF));
                }
            }
            
            SBBufferUtils.sbMove(block, 0, result, i * 20, 20);
        }
        
        result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[keyLen] , false, true);
        byte [/* _DYNARR_ */] blockHolder[] = new byte [1][];
        system.fpc_initialize_array_dynarr(blockHolder, 0);
        blockHolder[0] = block;
        byte [/* _DYNARR_ */] uHolder[] = new byte [1][];
        system.fpc_initialize_array_dynarr(uHolder, 0);
        uHolder[0] = u;
        SBUtils.<byte [/* _DYNARR_ */]>releaseArrays( blockHolder, uHolder );
        block = blockHolder[0];
        u = uHolder[0];
        
        return result;
    }

	/**
	 * Fills password and action. A non-empty FPassword wins; with no handler an empty password is
	 * returned; otherwise the event decides. Setting action to true tells the caller's retry loop
	 * to stop after this attempt.
	 */
	protected final void  doPasswordNeeded(TObject sender, TSBString password, TSBBoolean action)
    {
        if ( ( (( FPassword == null) ? 0 : FPassword.length()) > 0))
        {
            TSBString.assign(FPassword).fpcDeepCopy(password);
            TSBBoolean.assign(true).fpcDeepCopy(action);
        }
        else
        {
            if (FOnPasswordNeeded.method.code == null)
            {
                TSBString.assign("").fpcDeepCopy(password);
                TSBBoolean.assign(true).fpcDeepCopy(action);
            }
            else
            {
               FOnPasswordNeeded.invoke(this, sender, password, action);
            }
        }
    }

	public TElZipWinZipAesBaseUnit()
    {
        super();
        new TSBZipPasswordNeededEvent().fpcDeepCopy(FOnPasswordNeeded);
        FPassword = "";
        FHMACCtx = null;
        FHMACKey = null;
        FAESCtx = null;
        FAESKey = null;
        FCounter = new byte [0];
        FCTRTail = new byte [0];
        FUseOwnCtr = false;
    }

	public void  initializeProcessing()
    {
        super.initializeProcessing();
        
        // Own CTR is chosen only for a FIPS-compliant manager, and in that case both buffers are
        // reset so that no counter or keystream from an earlier run is reused.
        if ( ( (FCryptoProviderManager == null) || !(FCryptoProviderManager instanceof TElFIPSCompliantCryptoProviderManager)))
        {
            FUseOwnCtr = false;
        }
        else
        {
            FCounter = new byte [0];
            FCTRTail = new byte [0];
            FUseOwnCtr = true;
        }
        
    }

	/**
	 * XORs inSize input bytes with keystream into output[0] at outPos. When the stored tail is
	 * shorter than inSize, whole counter blocks are appended and encrypted in place. For example,
	 * tailLen 0 and inSize 20 round 35 down to 32 bytes, which is two blocks, and 12 unused bytes
	 * stay in FCTRTail. A following call with inSize 10 uses only those bytes and leaves 2.
	 * FCounter must hold 16 bytes and FAESCtx must be initialized for ECB encryption.
	 */
	protected final void  transformCTR(byte [/* _DYNARR_ */] input, int inPos, int inSize, byte [/* _DYNARR_ */][]  output, int outPos)
    {
        int allocatedLen;
        int bytesProcessed;
        int i;
        int toAllocate;
        int j;
        int tailLen;

        bytesProcessed = 0;
        tailLen = (FCTRTail != null) ? FCTRTail.length : 0;

        if ( (tailLen >= inSize))
        {
        }
        else
        {
            // Extend the keystream by whole 16-byte blocks of the little-endian counter
            allocatedLen = 15 + inSize - tailLen;
            allocatedLen = (allocatedLen >>> 4) << 4;
            FCTRTail = (byte[]) system.fpc_setlength_dynarr_generic(FCTRTail, new byte[tailLen + allocatedLen] , false, true);
            toAllocate = (allocatedLen >>> 4) - 1;

            for(i = 0; i <= toAllocate; i += 1)
            {
                for(j = 0; j <= 15; j += 1)
                {
                    FCTRTail[(i << 4) + tailLen + j] = (byte)((FCounter[j] & 0xFF));
                }

                // Adds one as a little-endian integer: byte 0 is incremented, and the carry moves
                // to the next byte only when a byte wraps to zero.
                for(j = 0; j <= 15; j += 1)
                {
                	FCounter[j] = (byte)((((FCounter[j] & 0xFF) + 1) & 0xFF));

                    if ( (((FCounter[j] & 0xFF) & 0xFF) != 0))
                    {
                        break;
                    }
                }
            }

            {
            	byte [/* _DYNARR_ */] tailHolder[] = new byte [1][];
            	system.fpc_initialize_array_dynarr(tailHolder, 0);
                tailHolder[0] = FCTRTail;
                // Encrypting the counter copies in place turns them into keystream; bytesProcessed
                // is the count of new bytes and feeds the leftover calculation below.
                bytesProcessed = FAESCtx.encryptUpdate(FCTRTail, tailLen, allocatedLen, tailHolder, tailLen, allocatedLen);
                FCTRTail = tailHolder[0];
            }
        }

        for(i = 0; i <= inSize - 1; i += 1)
        {
            output[0][outPos + i] = (byte)((((FCTRTail[i] & 0xFF) ^ (input[inPos + i] & 0xFF)) & 0xFF));
        }

        // Keep the unused keystream bytes for the next call
        toAllocate = tailLen + bytesProcessed - inSize;

        // Shifts the unused keystream to the front before the array shrinks to that length; when
        // nothing is left the array becomes empty.
        if ( (toAllocate > 0))
        {
            SBBufferUtils.sbMove(FCTRTail, inSize, FCTRTail, 0, toAllocate);
        }

        FCTRTail = (byte[]) system.fpc_setlength_dynarr_generic(FCTRTail, new byte[toAllocate] , false, true);
    }

	/**
	 * Finishes an unfinished run before freeing anything. The HMAC and AES key objects are freed
	 * only together with their contexts, and both buffers are released before the parent's
	 * Destroy.
	 */
	public void  Destroy()
    {
        if ( ( FProcessingInProgress))
        {
            finalizeProcessing();
        }

        if ( ( FHMACCtx != null))
        {
        	Object hmacCtxRef[] = { FHMACCtx };
            SBUtils.freeAndNil(hmacCtxRef);
            FHMACCtx = (TElHashFunction) hmacCtxRef[0];
        	Object hmacKeyRef[] = { FHMACKey };
            SBUtils.freeAndNil(hmacKeyRef);
            FHMACKey = (TElHMACKeyMaterial) hmacKeyRef[0];
        }

        if ( ( FAESCtx != null))
        {
        	Object aesCtxRef[] = { FAESCtx };
            SBUtils.freeAndNil(aesCtxRef);
            FAESCtx = (TElSymmetricCrypto) aesCtxRef[0];
        	Object aesKeyRef[] = { FAESKey };
            SBUtils.freeAndNil(aesKeyRef);
            FAESKey = (TElSymmetricKeyMaterial) aesKeyRef[0];
        }

        {
        	byte [/* _DYNARR_ */] tailHolder[] = new byte [1][];
        	system.fpc_initialize_array_dynarr(tailHolder, 0);
            tailHolder[0] = FCTRTail;
            SBUtils.<byte [/* _DYNARR_ */]>releaseArray( tailHolder );
            FCTRTail = tailHolder[0];
        }

        {
        	byte [/* _DYNARR_ */] counterHolder[] = new byte [1][];
        	system.fpc_initialize_array_dynarr(counterHolder, 0);
            counterHolder[0] = FCounter;
            SBUtils.<byte [/* _DYNARR_ */]>releaseArray( counterHolder );
            FCounter = counterHolder[0];
        }

        super.Destroy();
    }


	/**
	 * Both accessors go through fpcDeepCopy rather than handing out the field or storing the
	 * caller's object.
	 */
	public TSBZipPasswordNeededEvent getOnPasswordNeeded(){ TSBZipPasswordNeededEvent result = new TSBZipPasswordNeededEvent(); FOnPasswordNeeded.fpcDeepCopy(result); return result; }
	public String getPassword(){return FPassword;}
	public void setOnPasswordNeeded(TSBZipPasswordNeededEvent value){ value.fpcDeepCopy(FOnPasswordNeeded); }
	public void setPassword(String value){FPassword = value;}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {}
}
