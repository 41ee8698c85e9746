/*
 * Holds one PGP string-to-key (S2K) specifier: its type, hash algorithm id, 8-byte salt and count
 * byte. load reads the specifier from a byte buffer through parse, and save/write turn the same
 * fields back into bytes in the same layout. getSymmetricKey turns a password into a key of the
 * requested length: it hashes the password once per digest-sized slice of the key, and each later
 * slice is prefixed with one more zero byte. assign and assignTo copy every field between two
 * instances, and create builds an instance through a class-method call bound to the class passed
 * in.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;

public class TElPGPS2K extends TObject  {
	//------------------------------------------------------------------------------
	// Internal constants
	protected static final int pgp_s2k_simple = 0;
	/**
	 * Type codes as stored in the first byte of a serialized specifier; code 2 has no constant,
	 * and load rejects it.
	 */
	protected static final int pgp_s2k_salted = 01;
	protected static final int pgp_s2k_iterated = 03;
	
	//------------------------------------------------------------------------------
	// Internal variables
	protected byte FCount;
	
	/**
	 * Algorithm id handed to SBPGPMD for digest size and hashing; it is one byte on the wire, so
	 * write keeps only its low 8 bits.
	 */
	protected int FHashAlgorithm;
	protected byte FType;
	/**
	 * parse, write, assign and the key loops always move exactly 8 bytes from or into this array.
	 */
	protected byte[] FSalt;
	
	
	//------------------------------------------------------------------------------
	// Class creation
	public TElPGPS2K() {
		// 2 = SHA-1
		this.FHashAlgorithm = 2;
		this.FType = pgp_s2k_simple;
		
		// Allocates the 8-byte salt up front so parse and assign can copy into it without
		// allocating.
		this.FSalt = (byte[])system.fpc_setlength_dynarr_generic(this.FSalt, new byte[8], false, true);
	}
	
	//------------------------------------------------------------------------------
	// Class destruction
	@Override
	public void Destroy() {
		byte[][] local_FSalt = new byte[ 1 ][];
		system.fpc_initialize_array_dynarr(local_FSalt, 0);
		// releaseArray works on a one-slot holder, so the field is read back from the slot
		// afterwards to pick up whatever the call left there.
		local_FSalt[0] = this.FSalt;
		SBUtils.releaseArray(local_FSalt);
		this.FSalt = local_FSalt[0];
		
		super.Destroy();
	}
	
	//------------------------------------------------------------------------------
	// Internal methods
	protected int parse(byte[] data, int dataIndex, byte type) {
		int i;
		int lSize;
		i = 0;
		// Bytes available after dataIndex; each case checks this before assigning any field, so a
		// short buffer throws and leaves the object unchanged.
		lSize = (data != null ? data.length : 0) - dataIndex;
		
		switch (type & 0xff) {
		case pgp_s2k_simple:
			/* S2K:
			 1        Hash Algorithm
			*/
			if ( (lSize < 1) )
			throw new EElPGPInvalidPacketException("Invalid PGP packet");
			
			this.FHashAlgorithm = data[ dataIndex + i ] & 0xff;
			i++;
			break;
			
		case pgp_s2k_salted:
			/* S2K:
			1        Hash Algorithm
			8        Salt
			*/
			if ( (lSize < 9) )
			throw new EElPGPInvalidPacketException("Invalid PGP packet");
			
			this.FHashAlgorithm = data[ dataIndex + i ] & 0xff;
			i++;
			
			SBBufferUtils.sbMove(data, dataIndex + i, this.FSalt, 0, 8);
			i += 8;
			
			break;
			
		case pgp_s2k_iterated:
			/* S2K:
			1        Hash Algorithm
			8        Salt
			1        Count
			 */
			if ( (lSize < 10) )
			throw new EElPGPInvalidPacketException("Invalid PGP packet");
			
			this.FHashAlgorithm = data[ dataIndex + i ] & 0xff;
			i++;
			
			SBBufferUtils.sbMove(data, dataIndex + i, this.FSalt, 0, 8);
			i += 8;
			
			this.FCount = (byte)(data[ dataIndex + i ] & 0xff);
			i++;
			
			break;
			
		default:
			throw new EElPGPInvalidPacketException("Invalid PGP packet");
			
		}
		
		// Bytes consumed after the type byte: 1 for simple, 9 for salted, 10 for iterated.
		return i;
	}
	
	public final int load(byte[] data, int dataIndex) {
		int result;
		byte type;
		int dataSize;
		int pos;
		result = 0;
		pos = 0;
		dataSize = (data != null ? data.length : 0) - dataIndex;
		
		if ( (dataSize < 1) )
			throw new EElPGPInvalidPacketException("Invalid PGP packet");
		
		// The first byte selects the layout; parse reads the rest starting at the next byte.
		type = (byte)(data[ dataIndex + pos ] & 0xff);
		pos++;
		
		// Code 2 is turned down here, while every other unknown code is turned down by parse's
		// default case.
		if ( (type == 2) )
			throw new EElPGPInvalidPacketException("Invalid PGP packet");
		
		result = this.parse(data, dataIndex + pos, type);
		// FType is set only after parse returns, so a failed parse leaves the previous type in
		// place.
		this.FType = type;
		pos += result;
		
		// Total length of the specifier, type byte included: 2, 10 or 11, so the caller can
		// advance past it.
		return pos;
	}
	
	protected byte[] write() {
		byte[] result;
		
		result = new byte[0];
		
		// Writes the same layout load reads, so save followed by load gives back the same type,
		// algorithm, salt and count.
		switch ((this.FType & 0xff)) {
		case pgp_s2k_simple:
			/* S2K:
			 1        Type
			 1        Hash Algorithm
			 */
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[2], false, true);
			result[ 0 ] =(byte)(pgp_s2k_simple & 0xff);
			result[ 1 ] = (byte)(this.FHashAlgorithm & 0xff);
			
			break;
			
		case pgp_s2k_salted:
			/* S2K:
			1        Type
			1        Hash Algorithm
			8        Salt
			*/
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[10], false, true);
			result[ 0 ] = (byte)((pgp_s2k_salted & 0xff) & 0xff);
			result[ 1 ] = (byte)(this.FHashAlgorithm & 0xff);
			
			SBBufferUtils.sbMove(this.FSalt, 0, result,  2 , 8 );
			
			break;
			
		case pgp_s2k_iterated:
			/* S2K:
			1        Type
			1        Hash Algorithm
			8        Salt
			1        Count
			*/
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[11], false, true);
			result[ 0 ] = (byte)((pgp_s2k_iterated & 0xff) & 0xff);
			result[ 1 ] = (byte)(this.FHashAlgorithm & 0xff);
			
			SBBufferUtils.sbMove(this.FSalt, 0, result, 2, 8);
			result[ 10 ] = (byte)(this.FCount & 0xff);
			
			break;
			
		default:
			
			// An unrecognised FType serializes to an empty array instead of throwing.
			result = new byte[0];
			
		}
		
		return result;
	}
	
	//------------------------------------------------------------------------------
	public final byte[] save() {
		return write();
	}
	
	//------------------------------------------------------------------------------
	/**
	 * Assigns an object of the same type to self.
	 * @param Source
	 */
	public void assign(TObject Source) {
		if (!(Source instanceof TElPGPS2K))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		
		TElPGPS2K s2k = (TElPGPS2K) Source;
		
		this.FHashAlgorithm = s2k.FHashAlgorithm;
		this.FCount = (byte)(s2k.FCount & 0xff);
		// Copies the salt bytes into this object's own array rather than taking over the source's
		// array.
		SBBufferUtils.sbMove(s2k.FSalt, 0, this.FSalt, 0, 8);
		
		this.FType = (byte)(s2k.FType & 0xff);
	}
	
	//------------------------------------------------------------------------------
	/**
	 * Assigns the value from self to an object.
	 * @param Source
	 */
	public void assignTo(TObject Source) {
		if (!(Source instanceof TElPGPS2K))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		
		((TElPGPS2K) Source).assign(this);
	}
	
	//------------------------------------------------------------------------------
	/**
	 * Applies S2K scheme to the password given to generate a cryptographic key (of the given size).
	 * @param Password
	 * @param KeySize
	 * @return array of bytes
	 */
	public byte[] getSymmetricKey(String Password, int KeySize) {
		byte[] result;
		byte[] digest;
		byte[] buf;
		byte[] passwordEncoded;
		int i;
		int j;
		int roundCnt;
		int hSize;
		int bufSize;
		int olen;
		TElHashFunction hf;
		TElHashFunction[] hfRef;

		
		result = new byte[0];
		digest = new byte[0];
		buf = new byte[0];
		passwordEncoded = new byte[ 0 ];
		
		
		try {
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[KeySize], false, true);
			
			hSize = SBPGPMD.mdGetDigestSize(this.FHashAlgorithm);
			// Number of extra rounds beyond the first. With a 20-byte digest and KeySize 32,
			// roundCnt is 31/20 = 1, so two rounds run: round 0 fills bytes 0..19 and round 1
			// fills bytes 20..31.
			roundCnt = (KeySize - 1) / hSize;
			
			passwordEncoded = SBPGPUtils.encodePassword(Password);
			olen = (passwordEncoded != null ? passwordEncoded.length : 0);
			// Sized roundCnt + 8 + olen, which fits the largest round: i zero bytes, then 8 salt
			// bytes, then the password.
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[roundCnt + 1 + olen + 7], false, true);
			
			switch (this.FType & 0xff) {
			case pgp_s2k_simple:
				
				for (i = 0; i <= roundCnt; i++) {
					// round i is preloaded with i zero bytes
					if ( (i > 0) )
						for (j = 0; j < i; j++)
							buf[j] = 0;
					
					if ( (olen > 0) )
						SBBufferUtils.sbMove(passwordEncoded, 0, buf, i, olen);
					digest = SBPGPMD.mdHash(this.FHashAlgorithm, buf, i + olen);
					// Only the last slice can run past KeySize. In the 32-byte example, round 1
					// gives 2*20 = 40 > 32, so it copies 32 % 20 = 12 bytes. When KeySize is an
					// exact multiple, for example 40, the test 40 > 40 is false and the full 20
					// bytes are copied.
					if ( ((i + 1) * hSize > KeySize) )
						SBBufferUtils.sbMove(digest, 0, result, i * hSize, KeySize % hSize);
					else
						SBBufferUtils.sbMove(digest, 0, result, i * hSize, hSize);
				}
				
				break;
				
			case pgp_s2k_salted:
				/* Hashed data:
				 * i        Zero bytes
				 * 8        Salt
				 * n        Password
				 * */
				for (i = 0; i <= roundCnt; i++) {
					if ( (i > 0) )
						for (j = 0; j < i; j++)
							buf[j] = 0;
					
					// The salt follows the i zero bytes, and the password follows the salt, so
					// each round hashes a distinct prefix.
					SBBufferUtils.sbMove(this.FSalt, 0, buf, i, 8);
					if ( (olen > 0) )
						SBBufferUtils.sbMove(passwordEncoded, 0, buf, 8 + i, olen);
					digest = SBPGPMD.mdHash(this.FHashAlgorithm, buf, 8 + i + olen);
					if ( ((i + 1) * hSize > KeySize) )
						SBBufferUtils.sbMove(digest, 0, result, i * hSize, KeySize % hSize);
					else
						SBBufferUtils.sbMove(digest, 0, result, i * hSize, hSize);
				}
				
				break;
				
			case pgp_s2k_iterated:
				/* Hashed data:
				i        Zero bytes
				then salt and password repeated up to the decoded count
				 */
			
			for (i = 0; i <= roundCnt; i++) {
				if ( (i > 0) )
					for (j = 0; j < i; j++)
						buf[j] = 0;
				
				hfRef = new TElHashFunction[ 1 ];
				// A fresh hash context is created for each round, so the rounds do not affect one
				// another.
				SBPGPMD.mdInitialize(hfRef, this.FHashAlgorithm);
				hf = hfRef[0];
				
				// The i zero bytes are fed to the hash first. The buffer is then overwritten from
				// offset 0 with salt and password, which are repeated without the zeros.
				if ( (i > 0) )
					hf.update(buf, 0, i);
				
				SBBufferUtils.sbMove(this.FSalt, 0, buf, 0, 8);
				if ( (olen > 0) )
					SBBufferUtils.sbMove(passwordEncoded, 0, buf,  8 , olen);
				
				// number of octets to hash, decoded from the count byte
				bufSize = ((int)  (short)((this.FCount & 0xff) & 0xf) + 16) << (((this.FCount & 0xff) >>> 4) + 6);
				// Whole salt+password chunks are hashed while more than one chunk remains. With an
				// 8-byte password (16-byte chunks) and 65536 bytes, 4095 chunks go through here
				// and the last 16 bytes are left for the tail update.
				while (bufSize > olen + 8) {
					hf.update(buf, 0, olen + 8);
					
					bufSize -= olen + 8;
				}
				
				// Hashes the remaining prefix of salt+password. When the decoded count is smaller
				// than one chunk, this is the only data hashed after the zeros.
				if ( (bufSize > 0) )
					hf.update(buf, 0, bufSize);
				
				hfRef = new TElHashFunction[] { hf };
				digest = SBPGPMD.mdFinalize(hfRef);
				hf = hfRef[0];
				
				if ( (i + 1) * hSize > KeySize)
					SBBufferUtils.sbMove(digest, 0, result, i * hSize, KeySize % hSize);
				else
					SBBufferUtils.sbMove(digest, 0, result, i * hSize, hSize);
				
			}
			
			break;
			
			default:
				// types 100..110 are the private/experimental S2K types
				if (((this.FType & 0xff) - 100 & 0xff) <= 10)
					throw new EElPGPInvalidS2KException("Unsupported S2K type");
				else
					throw new EElPGPInvalidS2KException("Invalid S2K type");
			
			}
			
			// wipe the last digest
			for (j = 0; j < (digest != null ? digest.length : 0); j++)
				digest[j] = 0;
		}
		finally {
			byte[][] local_digest = new byte[ 1 ][];
			system.fpc_initialize_array_dynarr(local_digest, 0);
			local_digest[0] = digest;
			byte[][] local_buf = new byte[ 1 ][];
			system.fpc_initialize_array_dynarr(local_buf, 0);
			local_buf[0] = buf;
			// Runs whether or not a throw occurred, so the hash buffer, last digest and encoded
			// password are handed to the release helpers on every path.
			SBUtils.releaseArrays(local_digest, local_buf);
			digest = local_digest[0];
			buf = local_buf[0];
			byte[][] local_passwordEncoded = new byte[ 1 ][];
			system.fpc_initialize_array_dynarr(local_passwordEncoded, 0);
			local_passwordEncoded[0] = passwordEncoded;
			SBUtils.releaseArray(local_passwordEncoded);
			passwordEncoded = local_passwordEncoded[0];
		}
		
		return result;
	}
	
	public final void setSalt(byte[] value) {
		this.FSalt = SBBufferUtils.cloneArray(value);
	}
	
	public static TElPGPS2K create(Class<? extends TElPGPS2K> avclass) {
		VirtualCreateProc method = new VirtualCreateProc();
		// Binds a procedure holder to the method create__fpcvirtualclassmethod__ looked up on
		// avclass with a Class parameter, copies it into method, and invokes it. The object
		// returned is cast to TElPGPS2K.
		new VirtualCreateProc(avclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(method);
		return method.invoke();
	}
	
	/**
	 * @see TElPGPS2K#create(Class)
	 **/
	public static TElPGPS2K create__fpcvirtualclassmethod__(Class<? extends TElPGPS2K> self) {
		TElPGPS2K result = null;
		result = new TElPGPS2K();
		return result;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
		// typed const pool initializer		
	}
	
	// method redirectors
	public byte getCount() {
		return (byte)(FCount & 0xff);
	}
	
	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}
	
	public byte getS2KType() {
		return (byte)(FType & 0xff);
	}
	
	public byte[] getSalt() {
		// Returns the internal array itself, so writes to it change this object's salt.
		return FSalt;
	}
	
	public void setCount(byte value) {
		FCount = (byte)(value & 0xff);
	}
	
	public void setHashAlgorithm(int value) {
		FHashAlgorithm = value;
	}
	
	public void setS2KType(byte value) {
		FType = (byte)(value & 0xff);
	}
	
	// procedural holder for the virtual class constructor
	private static final class VirtualCreateProc extends FpcBaseProcVarType {
		public VirtualCreateProc() {}
		
		public VirtualCreateProc(Object o, String s, Class[] cs) {
			super(o, s, cs);
		}
		
		public VirtualCreateProc(TMethod method) {
			super(method);
		}
		
		public final TElPGPS2K invoke() {
			return (TElPGPS2K) invokeObjectFunc(new Object[0]);
		}
	}
	
}
