/*
 * Computes a UMAC message tag with a length of 4, 8, 12 or 16 bytes, using one hash stream for
 * every 4 bytes of tag. A constructor derives the AES-128 key schedule from the key and passes it
 * to `SBUMAC`, which sets up the PDF context and the per-stream NH, polynomial and inner-product
 * keys. Messages are hashed in 1024-byte NH blocks. `update` buffers or hashes input as it arrives
 * and `final_` finishes the tag. `calculate` hashes a whole message in one call. Both finishing
 * paths XOR the tag with the nonce-derived PDF output, then call `reset`, so the same keyed
 * instance can take the next message.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElUMAC extends TObject
{
	/**
	 * Tag length in bytes. `initialize_UMAC` accepts only 4, 8, 12 or 16.
	 */
	protected int fOutputLen;
	/**
	 * Number of hash streams, equal to `fOutputLen / 4` (so 1 to 4). It sizes every per-stream
	 * array in `fHash` and the `mhash` buffers.
	 */
	protected int fStreams;
	protected TUHASHContext fHash;
	protected TPDFContext fPDF;

	//--------------------------------------------------------------------------
	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}
  
	//--------------------------------------------------------------------------
	public TElUMAC()
	{
		// Leaves `fStreams` at 0 and does not size the arrays, so the object cannot hash until
		// `fStreams` is set and `init_Members` runs, as `clone` does.
		super();
		fHash = new TUHASHContext();
		fPDF = new TPDFContext();
	}

	//--------------------------------------------------------------------------
	public TElUMAC(String key, int outputLen)
	{
		super();
		byte[] keyBytes = new byte[0];
		int i;
		fHash = new TUHASHContext();
		fPDF = new TPDFContext();
		
		// Only the first 16 characters are used, and each one keeps just its low 8 bits, so
		// characters above 0xFF lose their high bits.
		i = 0;
		if (key == null)
			i = 0;
		else
			i = key.length();
		
		if(i > 16)
			i = 16;

		keyBytes = (byte[])system.fpc_setlength_dynarr_generic(keyBytes, new byte[i], false, true);
		SBUMAC.clear_Array(keyBytes);
		for(int idx = 0; idx < i; idx++)
			keyBytes[idx] = (byte)((byte)key.charAt(idx) & 0xFF);
			
		initialize_UMAC(keyBytes, outputLen);
	}
  
	//--------------------------------------------------------------------------
	public TElUMAC(byte[] key, int outputLen)
	{
		super();
		fHash = new TUHASHContext();
		fPDF = new TPDFContext();
		initialize_UMAC(key, outputLen);
	}
  
	//--------------------------------------------------------------------------
	protected final void init_Members()
	{
		// Sizes the state for `fStreams` streams: one polynomial key, accumulator and NH state per
		// stream, four inner-product keys and four bytes of `IP_Trans` per stream, and a 64-byte
		// data buffer. It also zeroes the counters.
		fHash.Poly_Key_8 = (long[])system.fpc_setlength_dynarr_generic(fHash.Poly_Key_8, new long[fStreams], false, true);
		fHash.Poly_Accum = (long[])system.fpc_setlength_dynarr_generic(fHash.Poly_Accum, new long[fStreams], false, true);
		fHash.IP_Keys = (long[])system.fpc_setlength_dynarr_generic(fHash.IP_Keys, new long[fStreams << 2], false, true);
		fHash.IP_Trans = (byte[])system.fpc_setlength_dynarr_generic(fHash.IP_Trans, new byte[fStreams << 2], false, true);
		// The shift binds after the subtraction, so the NH key is 1024 bytes plus 16 for each
		// extra stream; with 4 streams, 48 + 1024 = 1072 bytes.
		fHash.Hash.NH_Key = (byte[])system.fpc_setlength_dynarr_generic(fHash.Hash.NH_Key, new byte[(fStreams - 1 << 4) + 1024], false, true);
		fHash.Hash.Data = (byte[])system.fpc_setlength_dynarr_generic(fHash.Hash.Data, new byte[64], false, true);
		fHash.Hash.State = (long[])system.fpc_setlength_dynarr_generic(fHash.Hash.State, new long[fStreams], false, true);
		fHash.Msg_Len = 0;
		fHash.Hash.Next_Data_Empty = 0;
		fHash.Hash.Bytes_Hashed = 0;
	}
	
	//--------------------------------------------------------------------------
	protected final void initialize_UMAC(byte[] key, int outputLen)
	{
		byte[] keyBytes = new byte[16];  // Message Key 16 bytes (128 bits)
		int[] extKeyInt = new int[44];   // Expanded Key
		int i, len;

		// Verify parameters
		if ( !((outputLen == 4) || (outputLen == 8) || (outputLen == 12) || (outputLen == 16)) )
			throw new EElBasicCryptoError("Invalid UMAC tag size");  
		// A tag length of 12 gives 3 streams. Invalid lengths have already thrown, before any
		// field changes.
		fOutputLen = outputLen;
		fStreams = outputLen >>> 2;  // Convert output length to number of streams

		
		// Must run before key setup, because `uhash_Init` writes into these arrays by stream
		// index.
		init_Members();  // Create arrays with correct size		   
  
		// Keys shorter than 16 bytes, including null, are zero-padded to 16 bytes. Longer keys are
		// cut to their first 16 bytes.
		for (i = 0; i <= 15; i++)
			keyBytes[i] = 0;  
		if (key == null)
			len = 0;
		else
			len = key.length;

		if (len > 16)
			len = 16;
		for (i = 0; i < len; i++)
			keyBytes[i] = (byte)((key[i]) & 0xFF);
		
		// The 44-word AES-128 schedule is the only key material passed on; the PDF and every UHASH
		// subkey are derived from it.
		SBAES.expandKeyForEncryption128(keyBytes, extKeyInt);
		SBUMAC.pdf_Init(fPDF, extKeyInt);
		uhash_Init(extKeyInt);
	}

	//--------------------------------------------------------------------------
	protected final void uhash_Init(int[] userKey1)
	{
		int i;
		byte[] buf = new byte[0];
		int base, sub;
		// Sized for the larger of the two derivations below: with 2 streams, ((2 << 3) + 4) << 3 =
		// 160 bytes.
		buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[((fStreams << 3) + 4) << 3], false, true);

		SBUMAC.nh_Init(fHash.Hash, userKey1);
		byte[][] b0 = new byte[1][];
		b0[0] = buf;
		// The derivation with index 2 fills `buf` for the polynomial keys. The helpers take array
		// holders, so the possibly replaced array is read back afterwards.
		SBUMAC.kdf(b0, userKey1, 2, buf != null ? buf.length : 0);
		buf = b0[0];
		for (i = 0; i <= fStreams - 1; i++)
		{
			fHash.Poly_Key_8[i] = SBUMAC.get_UINT64(buf, (i * 3));

			long[][] l = new long[1][];
		    l[0] = fHash.Poly_Key_8;
		    SBUMAC.endian_Convert_if_LE_8(l, i, 1);
		    fHash.Poly_Key_8 = l[0];

		    // The mask clears the listed bits of each polynomial key after its byte order is
		    // fixed.
		    fHash.Poly_Key_8[i] &= 0x1ffffff01ffffffL;
			// Each polynomial accumulator starts at 1, and `reset` sets it back to 1 for every new
			// message.
			fHash.Poly_Accum[i] = (long)(1);
		}

		byte[][] bk = new byte[1][];
		bk[0] = buf;
		// `buf` is reused and overwritten with the index-3 derivation, which supplies four
		// inner-product keys per stream.
		SBUMAC.kdf(bk, userKey1, 3, buf != null ? buf.length : 0);
		buf = bk[0];
	    for (i = 0; i <= fStreams - 1; i++)
		{
			base = i << 2;   // (i*4)
			for (sub = 0; sub <= 3; sub++)
				fHash.IP_Keys[base + sub] = SBUMAC.get_UINT64(buf, ((i << 3) + 4) + sub);
    	}
    
    	long[][] l1 = new long[1][];
    	l1[0] = fHash.IP_Keys;
    	// Converts the byte order of every inner-product key in one pass, before the modular
    	// reduction below needs their numeric values.
    	SBUMAC.endian_Convert_if_LE_8(l1, 0, fHash.IP_Keys != null ? fHash.IP_Keys.length : 0);
    	fHash.IP_Keys = l1[0];
    	
    	// Reduces each inner-product key modulo `SBUMAC.prime36`.
    	for (i = 0; i <= (fStreams << 2) - 1; i++)
    		fHash.IP_Keys[i] = SBUMAC.calc_MOD(fHash.IP_Keys[i], SBUMAC.prime36);
    
    	byte[][] b = new byte[1][];
    	b[0] = fHash.IP_Trans;
    	// `IP_Trans` takes `fStreams * 4` bytes from the index-4 derivation.
    	SBUMAC.kdf(b, userKey1, 4, fStreams << 2);
    	fHash.IP_Trans = b[0];
    	
	    b[0] = fHash.IP_Trans;
	    SBUMAC.endian_Convert_if_LE_4(b, 0, fStreams);
	    fHash.IP_Trans = b[0];
	    
	    byte[][] b1 = new byte[1][];
	    b1[0] = buf;
	    // Releases the temporary key buffer once all subkeys have been copied out.
	    SBUtils.releaseArray(b1);
	    buf = b1[0];
	}
	
	//--------------------------------------------------------------------------
	public final void reset()
	{
		// Clears only per-message state; all keys and the PDF context stay, so the next message
		// needs no new key setup.
		SBUMAC.nh_Reset(fHash.Hash);
		fHash.Msg_Len = 0;
    
	    for (int i = 0; i <= fStreams - 1; i++)
	    	fHash.Poly_Accum[i] = (long)(1);
	}

	//--------------------------------------------------------------------------
	public final static void updateNh(UMACFrame30 vars, int offset, int len)
	{
		// Adds `len` bytes starting at `StartIndex + offset` to the NH buffer and to `Msg_Len`,
		// the count of bytes taken in for the current message.
		SBUMAC.nh_Update(vars.owner.fHash.Hash, vars.In_Buf, offset + vars.StartIndex, len, vars.owner.fOutputLen);
		vars.owner.fHash.Msg_Len += len;
	}

	public final void update(byte[] in, int startIndex, int len)
	{
		// The frame carries the input array, its start index and this instance to the static
		// `updateNh`.
		UMACFrame30 vars = new UMACFrame30();
		vars.StartIndex = startIndex;
		vars.In_Buf = in;
		vars.owner = this;
		
		int i = 0;
		int leftoverLim = 1024;
		
		// Create array for storing hashing results
		byte[] mhash = new byte[0];
		// Holds one 8-byte NH result per stream between `nh_Final`/`nh` and `poly_Hash`.
		mhash = (byte[])system.fpc_setlength_dynarr_generic(mhash, new byte[vars.owner.fStreams << 3], false, true);
		// Flipping the sign bit makes this an unsigned 32-bit comparison. Input that keeps the
		// total at or under 1024 bytes is only buffered, so short messages can still use
		// `ip_Short` in `final_`.
		if (((vars.owner.fHash.Msg_Len + len) ^ 0x80000000) > (leftoverLim ^ 0x80000000)) // Msg_Len + Len > 1024 (unsigned)
		{
			// Gives the bytes already waiting in the NH buffer. When `Msg_Len` is exactly 1024, a
			// full block is still buffered and unhashed, so the remainder is 1024, not 0.
			int lenRemainder = vars.owner.fHash.Msg_Len & 0x3FF;
			if (vars.owner.fHash.Msg_Len == 1024)
				lenRemainder = leftoverLim;
			
			if (((lenRemainder + len) ^ 0x80000000) >= (leftoverLim ^ 0x80000000))
			{
				if (lenRemainder != 0)
				{
					// Fill out the NH buffer and process the buffer
					i = leftoverLim - lenRemainder;
					// Example: `Msg_Len` 1000 and `len` 2100 give `i` = 24. The block is filled to
					// 1024 and hashed, and 2076 bytes remain. If the remainder was 1024, `i` is 0
					// and the buffered block is just finalised.
					updateNh(vars, 0, i);
					
					// Hash the buffer
					byte[][] b = new byte[1][];
					b[0] = mhash;
					SBUMAC.nh_Final(vars.owner.fHash.Hash, b, vars.owner.fOutputLen);
					mhash = b[0];
					byte[][] b1 = new byte[1][];
					b1[0] = mhash;
					SBUMAC.poly_Hash(vars.owner.fHash, b1, vars.owner.fStreams);
					mhash = b1[0];
					
					// Adjust the bytes remaining
					len -= i;
				}
	    
	    		// Full blocks are hashed straight from the input without buffering. Continuing the
	    		// example, two blocks run and 28 bytes are left at `i` = 2072.
	    		while ((len ^ 0x80000000) >= (leftoverLim ^ 0x80000000)) // Len >= 1024 (unsigned)
	    		{
	    			byte[][] b = new byte[1][];
	    			b[0] = mhash;
	    			SBUMAC.nh(vars.owner.fHash.Hash, vars.In_Buf, i + vars.StartIndex, leftoverLim, leftoverLim, b, vars.owner.fOutputLen);
	    			mhash = b[0];
	    			byte[][] b1 = new byte[1][];
	    			b1[0] = mhash;
	    			SBUMAC.poly_Hash(vars.owner.fHash, b1, vars.owner.fStreams);
	    			mhash = b1[0];
	    			len -= leftoverLim;
	    			i += leftoverLim;
	    			// Updated here by hand because `nh` bypasses `updateNh`. The leftover 28 bytes
	    			// then bring `Msg_Len` to 3100.
	    			vars.owner.fHash.Msg_Len += leftoverLim;
	    		}
			}
			
			if (len != 0)   // Len > 0
				updateNh(vars, i, len);
		}
		else
			updateNh(vars, 0, len);
		byte[][] b2 = new byte[1][];
		b2[0] = mhash;
	    SBUtils.releaseArray(b2);
	    mhash = b2[0];
	}
  
	//--------------------------------------------------------------------------
	public final void final_(byte[] nonce, byte[][] tag) // Output array to change size to fOutputLen
	{
		// `tag[0]` is replaced with a new array of `fOutputLen` bytes, so the caller needs only a
		// one-element holder.
		tag[0] = null;
		byte[] mhash = new byte[0];
		tag[0] = (byte[])system.fpc_setlength_dynarr_generic(tag[0], new byte[fOutputLen], false, true);
		mhash = (byte[])system.fpc_setlength_dynarr_generic(mhash, new byte[fStreams << 3], false, true);
		
		// Messages of 1024 bytes or fewer never reached the polynomial stage, so their single NH
		// result goes straight to `ip_Short`.
		if ((fHash.Msg_Len ^ 0x80000000) <= (1024 ^ 0x80000000))  //Msg_Len <= 1024
		{
			byte[][] b = new byte[1][];
			b[0] = mhash;
			SBUMAC.nh_Final(fHash.Hash, b, fOutputLen);
			mhash = b[0];
			byte[][] b1 = new byte[1][];
			b1[0] = tag[0];
			SBUMAC.ip_Short(fHash, mhash, b1, fOutputLen);
			tag[0] = b1[0];
		}
		else
		{
			// A nonzero remainder means a partial block is still buffered; it is finished and
			// folded into the polynomial before the inner-product stage.
			if (((long)(fHash.Msg_Len & 0x3FF)) != ((long)(0)))     // There is an outstanding nh block
			{
				byte[][] b = new byte[1][];
				b[0] = mhash;
				SBUMAC.nh_Final(fHash.Hash, b, fOutputLen);
				mhash = b[0];
				byte[][] b2 = new byte[1][];
				b2[0] = mhash;
				SBUMAC.poly_Hash(fHash, b2, fStreams);
				mhash = b2[0];
			}
			
			byte[][] b3 = new byte[1][];
			b3[0] = tag[0];
			// `ip_Long` builds the tag from the polynomial accumulators in `fHash`, not from
			// `mhash`.
			SBUMAC.ip_Long(fHash, b3, fStreams);
			tag[0] = b3[0];
		}
		
		byte[][] b5 = new byte[1][];
		b5[0] = tag[0];
		// Masks the tag with PDF output for `nonce`, so the same message with different nonces
		// gives different tags.
		SBUMAC.pdf_gen_XOR(fPDF, nonce, b5, fOutputLen);
		tag[0] = b5[0];
		// The instance is ready for a new message only after this reset. Calling `update` again
		// without `final_` would keep adding to the old message.
		reset();
		
		byte[][] b4 = new byte[1][];
		b4[0] = mhash;
		SBUtils.releaseArray(b4);
		mhash = b4[0];
	}
	
	//--------------------------------------------------------------------------
	public final void calculate(byte[] in, int offset, int len, byte[] nonce, byte[][] tag)  // Output array to change size to fOutputLen
	{
		tag[0] = null;
    	byte[] buf = new byte[0];
    	byte[] mhash = new byte[0];
		// Discards any state left by `update`, so `calculate` always hashes only the given range.
		reset();
		tag[0] = (byte[])system.fpc_setlength_dynarr_generic(tag[0], new byte[fOutputLen], false, true);
		// Zero-filled staging area for the final partial block, which must be padded before NH.
		buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[1024], false, true);  // Fill to max size with 0s
		mhash = (byte[])system.fpc_setlength_dynarr_generic(mhash, new byte[fStreams << 3], false, true);

		int i;
		// Unsigned comparison: only messages longer than one block use the polynomial and
		// `ip_Long` path.
		if ((len ^ 0x80000000) > (1024 ^ 0x80000000))  // Len > 1024 (unsigned)
		{
			i = 0;   
			while (true)  // Hash full 1024-byte blocks, then the padded remainder
				if ((len ^ 0x80000000) < (1024 ^ 0x80000000))  // Len < 1024 (unsigned)
			{
				if (len != 0)  // Len > 0
				{
					// Rounds the remainder up to a multiple of 32 bytes: 100 bytes become 128,
					// with 28 zero bytes. A remainder of 0 skips this block entirely.
					int temp = len + 31 & ~31;
					SBBufferUtils.sbMove(in, offset + i, buf, 0, len);
					SBUMAC.clear_Array(buf, len, temp - len);
					byte[][] b = new byte[1][];
					b[0] = mhash;
					// The padded length and the true length are both passed, so the padding is
					// distinguishable from real data.
					SBUMAC.nh(fHash.Hash, buf, 0, temp, len, b, fOutputLen);
					mhash = b[0];
					byte[][] b2 = new byte[1][];
					b2[0] = mhash;
					SBUMAC.poly_Hash(fHash, b2, fStreams);
					mhash = b2[0];
				}
				
				byte[][] b = new byte[1][];
				b[0] = tag[0];
				SBUMAC.ip_Long(fHash, b, fStreams);
				tag[0] = b[0];
				break;
			}
			else     // Len >= 1024
			{     
				byte[][] b = new byte[1][];
				b[0] = mhash;
				SBUMAC.nh(fHash.Hash, in, offset + i, 1024, 1024, b, fOutputLen);
				mhash = b[0];
				byte[][] b3 = new byte[1][];
				b3[0] = mhash;
				SBUMAC.poly_Hash(fHash, b3, fStreams);
				mhash = b3[0];
				len -= 1024;
				i += 1024;
			}
		}
		else   // Len <= 1024
		{
			// Example: `len` 50 pads to 64 with 14 zero bytes, and an empty message becomes one
			// zeroed 32-byte block.
			if (len != 0)
				i = len + 31 & ~31;
			else 
				i = 32;    // Empty input is padded to one 32-byte block
			
			int temp = i - len;
			SBBufferUtils.sbMove(in, offset, buf, 0, len);
			SBUMAC.clear_Array(buf, len, temp);
			byte[][] b = new byte[1][];
			b[0] = mhash;
			SBUMAC.nh(fHash.Hash, buf, 0, i, len, b, fOutputLen);
			mhash = b[0];
			byte[][] b3 = new byte[1][];
			b3[0] = tag[0];
			// Single-block messages take the short inner-product path, matching `final_` when
			// `Msg_Len` is at most 1024.
			SBUMAC.ip_Short(fHash, mhash, b3, fOutputLen);
			tag[0] = b3[0];
		}
		byte[][] b4 = new byte[1][];
		b4[0] = tag[0];
		SBUMAC.pdf_gen_XOR(fPDF, nonce, b4, fOutputLen);
		tag[0] = b4[0];
		// Resets so that streaming `update` calls on this instance afterwards start a new message.
		reset();
		byte[][] b5 = new byte[1][];
		b5[0] = buf;
		byte[][] b6 = new byte[1][];
		b6[0] = mhash;
		SBUtils.releaseArrays(b5, b6); // Dispose of mhash/buf result arrays when done
		buf = b5[0];
		mhash = b6[0];
	}  
  
  // -** TYPE INITIALIZING PROCEDURE
  public static void fpc_init_typed_consts_helper()
  {
    
  }
  
	@Override
	public Object clone() {
		// The no-argument constructor leaves fStreams at 0, so the arrays are sized only after
		// fStreams is copied; the copy depends on the array copies below.
		TElUMAC copy = new TElUMAC();
		copy.fOutputLen = this.fOutputLen;
		copy.fStreams = this.fStreams;
		copy.init_Members();
		
		// The PDF cache, nonce and PRF key are copied element by element with fixed sizes of 16,
		// 16 and 44.
		for(int i = 0; i <= 15; i ++)
			copy.fPDF.Cache[i] = this.fPDF.Cache[i];
		for(int i = 0; i <= 15; i ++)
			copy.fPDF.Nonce[i] = this.fPDF.Nonce[i];
		for(int i = 0; i <= 43; i ++)
			copy.fPDF.PRF_Key[i] = this.fPDF.PRF_Key[i];
		
		// Message counters and buffered data are copied too, so the copy can continue a partly
		// updated message.
		copy.fHash.Msg_Len = this.fHash.Msg_Len;
		copy.fHash.Hash.Next_Data_Empty = this.fHash.Hash.Next_Data_Empty;
		copy.fHash.Hash.Bytes_Hashed = this.fHash.Hash.Bytes_Hashed;
		// Copies contents into the arrays just sized by `init_Members`, which match the source
		// because `fStreams` is equal.
		SBBufferUtils.sbMove(this.fHash.Hash.NH_Key, copy.fHash.Hash.NH_Key);
		SBBufferUtils.sbMove(this.fHash.Hash.Data, copy.fHash.Hash.Data);
		SBBufferUtils.sbMove(this.fHash.Hash.State, copy.fHash.Hash.State);
		SBBufferUtils.sbMove(this.fHash.Poly_Key_8, copy.fHash.Poly_Key_8);
		SBBufferUtils.sbMove(this.fHash.Poly_Accum, copy.fHash.Poly_Accum);
		SBBufferUtils.sbMove(this.fHash.IP_Keys, copy.fHash.IP_Keys);
		SBBufferUtils.sbMove(this.fHash.IP_Trans, copy.fHash.IP_Trans);
		
		return copy;
	}
}
