/*
 * Runs the outer side of a license handshake. connectToSupercore hands a base random to a
 * separately loaded inner endpoint through reflection. Ack turns a 96-byte peer key and digest
 * into a session state. Exchange unwraps each framed request, checks its trailing tag, sends the
 * payload to processMessage and frames the reply. processMessage checks runtime or machine keys
 * through LicenseChecker and echoes or rewrites the request by opcode. All state is static and
 * shared: baseState must exist before Ack, and sessionState, which only Ack sets, must exist
 * before Exchange.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.TickUtils;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Random;

public class NeoOuterLayerEndpoint {
	
	// round constants
	private static long[] rc = new long[] {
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
			3405875308531243026L, 257983584617537262L, 181015879090373502L, 4368137639120453308L, 8532644243296465576L,
			0L, 2861767655752347644L, 333400261014305L, 379045343164669967L, 1430526324123441828L, 2155697481075430176L,
			6510578329701592531L, 3470367297307348129L, 1342153792730380315L, 4683525427911190699L,
		};

	/**
	 * Supplies the 32 fresh bytes that open every reply Exchange builds.
	 */
	private static Random random = new SecureRandom();
	
	/**
	 * Created once by connectToSupercore and reused on later connects, so the inner endpoint is
	 * given the same random each time; Ack fails with code 201 while it is null.
	 */
	private static NeoOuterLayerExchangeState baseState = null;
	/**
	 * Assigned only by Ack and never cleared in this class, so after the first accepted peer key
	 * every later Ack returns 0 without looking at its input.
	 */
	private static NeoOuterLayerExchangeState sessionState = null;
	/**
	 * Fallback key used when a request carries an empty key; the empty string means no key is
	 * stored.
	 */
	private static String runtimeKey = "";
	
	/**
	 * Set when a runtime key passes its check, and cleared by setRtk and by the machine-key path
	 * of opcode 0xfe.
	 */
	private static Boolean keyAccepted = false;
		
	/**
	 * Accepts the peer's key once. It expects exactly 96 bytes: a 32-byte key followed by the
	 * 64-byte EatAndDigest of baseState's random with that key appended. It returns 0 on success
	 * or when a session already exists, and throws on every failure.
	 */
	private static int Ack(byte[] data)
			throws Exception {
		// Rekey, or not.
		if (baseState != null) {
    		if (sessionState != null)
    			return 0;
    		// verify the digest of the base random and the peer key
    		if (data == null || data.length != 96)
    			throw new Exception("No ObnoRix license was found (code: 204). " +
    					"Please install a development license or assign your runtime key " +
    					"to RuntimeLicense property before using ObnoRix functionality."); 
    		// The first 32 bytes are the peer key; bytes 32 to 95 are the digest it must match.
    		byte[] key = new byte[32];
    		System.arraycopy(data, 0, key, 0, 32);
    		byte[] c2 = NeoOuterLayerUtils.ConcatArrays(baseState.GetRandom(), key);
    		byte[] hash = EatAndDigest(c2);
    		
    		// All 64 bytes are compared without stopping at the first mismatch; any difference
    		// leaves bOK false.
    		boolean bOK = true;
    		for (int i = 0; i < 64; i++)
    			bOK &= hash[i] == data[32 + i];
    		if (!bOK)
    			throw new Exception("No ObnoRix license was found (code: 205). " +
    					"Please install a development license or assign your runtime key " +
    					"to RuntimeLicense property before using ObnoRix functionality."); 
    		// The session is keyed by the peer key and the salt of the base state, so both sides
    		// need the same base state.
    		sessionState = new NeoOuterLayerExchangeState(key, baseState.GetRandomSalt(), false);
    		return 0;
		}
		else
			throw new Exception("No ObnoRix license was found (code: 201). " +
					"Please install a development license or assign your runtime key " +
					"to RuntimeLicense property before using ObnoRix functionality."); 
	}
	
	/**
	 * Handles one framed request. The input is a 32-byte randomizer, a 2-byte big-endian length, a
	 * payload of that length, and a tag that must equal what sessionState.BeginExchange returns
	 * for the randomizer and payload. The reply uses the same layout, with a fresh randomizer and
	 * a tag from EndExchange.
	 */
	private static byte[] Exchange(byte[] data)
		throws Exception {
		if (sessionState == null)
			throw new Exception("No ObnoRix license was found (code: 209). " +
					"Please install a development license or assign your runtime key " +
					"to RuntimeLicense property before using ObnoRix functionality."); 
		if (data == null || data.length < 48)
			throw new Exception("No ObnoRix license was found (code: 206). " +
					"Please install a development license or assign your runtime key " +
					"to RuntimeLicense property before using ObnoRix functionality."); 
		byte[] randomizer = new byte[32];
		System.arraycopy(data, 0, randomizer, 0, 32);
		// Payload length is read unsigned from bytes 32 and 33, for example 0x00,0x0A gives 10, so
		// the payload occupies bytes 34 to 43.
		int len = toUInt16(data[32], data[33]);
		if (len > data.length - 46)
			throw new Exception("No ObnoRix license was found (code: 207). " +
					"Please install a development license or assign your runtime key " +
					"to RuntimeLicense property before using ObnoRix functionality."); 
		byte[] block = new byte[len];
		System.arraycopy(data, 34, block, 0, block.length);
		// BeginExchange runs before the payload is acted on, so a request whose tag fails never
		// reaches processMessage.
		byte[] shrx = sessionState.BeginExchange(randomizer, block);
		// check
		boolean bEx = data.length - 34 - len != shrx.length;
		bEx = bEx || !NeoOuterLayerUtils.CompareMem(shrx, 0, data, block.length + 34, shrx.length);
		if (bEx)
			throw new Exception("No ObnoRix license was found (code: 208). " +
					"Please install a development license or assign your runtime key " +
					"to RuntimeLicense property before using ObnoRix functionality."); 
		// call the callback
		byte[] response = processMessage(block);
		// Each reply gets its own random, which EndExchange binds together with the request
		// payload and the response.
		byte[] randomizer2 = new byte[32];
		random.nextBytes(randomizer2);
		byte[] chrx = sessionState.EndExchange(randomizer2, block, response);
		
		// Reply layout: randomizer2 (32 bytes), response length high byte then low byte, the
		// response, then chrx. A 16-byte response gives 32 + 2 + 16 + chrx.length bytes.
		return NeoOuterLayerUtils.ConcatArrays(NeoOuterLayerUtils.ConcatArrays(randomizer2, 
				NeoOuterLayerUtils.ConcatArrays(
						new byte[] { (byte)(response.length >> 8) }, new byte[] { (byte)(response.length & 0xFF) }, 
						response)), chrx);
	}
	
	/**
	 * Dispatches on the first payload byte. Malformed or unknown requests get 16 zero bytes rather
	 * than an exception. Exceptions from LicenseChecker are not caught here and propagate out
	 * through Exchange.
	 */
	private static byte[] processMessage(byte[] data)
			throws Exception {
		// Requests shorter than 8 bytes are refused before any index is read, which lets the 0xfd
		// and 0xfc branches write byte 7 without a length check.
		if (data == null || data.length < 8)
			return new byte[16];
		
		byte opcode = data[0];
		
		// Opcode 0xff: a 2-byte key length at bytes 1 and 2, the UTF-8 key from byte 3, and at
		// least 8 bytes after the key.
		if (opcode == (byte)0xff) {
			int len = toUInt16(data[1], data[2]);
			// A 5-byte key needs at least 16 bytes of data (5 + 11).
			if (data.length < len + 11)
				return new byte[16];
			String key = "";
			if (len > 0)
				key = new String(data, 3, len, "UTF-8");
			// An empty key in the request falls back to the stored runtime key; if both are empty,
			// the machine key is checked instead.
			if (key.length() == 0 & runtimeKey.length() > 0)
				key = runtimeKey;
			if (key.length() > 0) {
				// Checked with config 0. The key is not stored here, unlike opcode 0xfe.
				LicenseChecker.checkRuntimeKey(0, null, key);
				keyAccepted = true;
			} else {
				LicenseChecker.checkMachineKey(0, null, new int[] { 0 });
			}
			// On success the request itself is returned as the response.
			return data;
		} else if (opcode == (byte)0xfe) {
    		// Opcode 0xfe: a signed 32-bit config at bytes 1 to 4, the key length at 5 and 6, the
    		// key from byte 7, and at least 8 bytes after the key, so len + 15 in all.
    		int config = toInt32(data[1], data[2], data[3], data[4]);
    		int len = toUInt16(data[5], data[6]);
    		if (data.length < len + 15)
    			return new byte[16];
    		String key = "";
    		if (len > 0)
    			key = new String(data, 7, len, "UTF-8");
    		if (key.length() == 0 & runtimeKey.length() > 0)
    			key = runtimeKey;
    		if (key.length() > 0) {
				LicenseChecker.checkRuntimeKey(config, null, key);
    			// Stored only after the check call returns, so a key whose check throws leaves the
    			// previous runtime key in place.
    			runtimeKey = key;
    			keyAccepted = true;
    		}
    		else {
    			// No key at all: the machine key is checked with the requested config, and the
    			// stored runtime key is dropped.
    			LicenseChecker.checkMachineKey(config, null, new int[] { 0 });
    			runtimeKey = "";
    			keyAccepted = false;
    		}
			return data;
		} else if (opcode == (byte)0xfd) {
			// Opcode 0xfd echoes a copy of the request with byte 7 set to 0; 0xfc below also
			// clears byte 6.
			byte[] ret = NeoOuterLayerUtils.CloneArray(data);
			ret[7] = 0;
			return ret;
		} else if (opcode == (byte)0xfc) {
			byte[] ret = NeoOuterLayerUtils.CloneArray(data);
			ret[6] = 0;
			ret[7] = 0;
			return ret;
		} else if (opcode == (byte)0xfb) {
			// read runtime key
			String key = "";
			// Opcode 0xfb returns the stored runtime key as UTF-8 bytes. Without one, it asks
			// LicenseChecker for the machine key.
			if (runtimeKey.length() > 0)
				key = runtimeKey;
			if (key.length() == 0)
				try {
					int[] flags = new int[] { 0 };
					// flags is a one-element array passed in and read back after the call; the key
					// is cached only when flags[0] is still 0. Any exception is swallowed and the
					// reply is then empty.
					key = LicenseChecker.checkMachineKey(0, null, flags);

					if (key.length() > 0 && flags[0] == 0) {
						keyAccepted = true;
						runtimeKey = key;
					}
				} catch (Exception ex) {
				}
			return key.getBytes("UTF-8");
		} else
			return new byte[16];
	}
	
	
	/**
	 * Refreshes the tick count, then passes the base random to the inner endpoint's static
	 * connectOuterLayer method. The arguments are null, this class, the random, offset 0 and its
	 * length. Any failure, such as a missing class or a failed invoke, is printed and swallowed,
	 * so callers cannot tell whether the connection happened.
	 */
	public static void connectToSupercore() {
		TickUtils.touchTickCount();
		try {
		    Class<?> sxc = Class.forName("obnorix.Base.NeoInnerLayerEndpoint");
		  
		    if (sxc != null) {
	    		// The base state is built lazily with the seed byte 0x10, so repeated connects
	    		// reuse it and Ack always checks against the same random.
	    		if (baseState == null)
	    			baseState = new NeoOuterLayerExchangeState(new byte[] { 0x10 }, false);
	    		
	    		byte[] rnd = baseState.GetRandom();
				  
				Method connMeth = null;
				
				Method[] methods = sxc.getDeclaredMethods();
				
				// Takes the first declared method with that name; if none exists, nothing is
				// invoked and the method still returns normally.
				for (int i = 0; i < methods.length; i++) {
					String mname = methods[i].getName();
					
					if ((mname != null) & mname.equals("connectOuterLayer")) {
						connMeth = methods[i];
						break;
					}
				}
				
				if (connMeth != null) {
					connMeth.setAccessible(true);
					
					connMeth.invoke(null, null, NeoOuterLayerEndpoint.class, rnd, 0, rnd.length);	
				}
				
				return;
		    }      
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Replaces the stored runtime key (null is stored as the empty string) and clears the accepted
	 * flag. Opcodes that see an empty request key then use this value.
	 */
	public static void setRtk(String rtk)
	{
		if (rtk == null)
			runtimeKey = "";
		else		
			runtimeKey = rtk;
		
		keyAccepted = false;
	}
	
	// utilities
	private static int toUInt16(byte b1, byte b2) {
		// Big-endian unsigned 16-bit value in 0 to 65535; for example 0x01,0x02 gives 258.
		return ((int)b1 << 8) & 0xFF00 | ((int)b2 & 0xff);
	}
	
	private static int toInt32(byte b1, byte b2, byte b3, byte b4) {
		// Big-endian 32-bit value; a first byte of 0x80 or more yields a negative int.
		return ((int)b1 << 24) & 0xFF000000 |  ((int)b2 << 16) & 0xFF0000 |
				((int)b3 << 8) & 0xFF00 | ((int)b4 & 0xff);
	}

	private static long readInt64BE(byte[] ar, int aOffset) {
		// The low word is masked to 32 bits because readUInt32BE sign-extends; for example bytes
		// 0xFF,0,0,0 read as a negative long before the mask.
		long temp = (long)readUInt32BE(ar, aOffset + 4) & 0xFFFFFFFFL;
		return (long)readUInt32BE(ar, aOffset) << 32 & 0xFFFFFFFF00000000L | temp;
	}

	/**
	 * Builds the word in an int, so the returned long is sign-extended when the first byte has its
	 * top bit set.
	 */
	private static long readUInt32BE(byte[] ar, int aOffset) {
		int temp = ((int)ar[aOffset + 0] << 24) & 0xFF000000;
		temp = temp | ((int)ar[aOffset + 1] << 16) & 0xFF0000;
		temp = temp | ((int)ar[aOffset + 2] << 8) & 0xFF00;
		return temp | (int)ar[aOffset + 3] & 0xFF;
	}	

	/**
	 * Mixes one 128-byte block starting at start into the eight chaining words of ctx: a 64-bit,
	 * SHA-2 style compression using rc as round constants. The caller must ensure start + 128
	 * bytes are available.
	 */
	private static void processBlock(byte[] data, int start, NeoOuterLayerEatingContext ctx) {
		long t1;
		long t2;		
		
		// The first 16 schedule words are the block read as big-endian 64-bit words.
		for (int i = 0; i <= 15; i++)
			ctx.schedule[i] = readInt64BE(data, start + (i << 3));
	    
	    // Each later word mixes the words 15, 16, 7 and 2 positions back, using rotations by 1 and
	    // 8 plus a shift by 7, and rotations by 19 and 61 plus a shift by 6.
	    for (int i = 16; i <= 79; i++) {
	    	ctx.schedule[i] = ctx.schedule[i - 15] >>> 1 | ctx.schedule[i - 15] << 63;
	    	ctx.schedule[i] ^= ctx.schedule[i - 15] >>> 8 | ctx.schedule[i - 15] << 56;
	    	ctx.schedule[i] ^= ctx.schedule[i - 15] >>> 7;
	    	
    		ctx.schedule[i] += ctx.schedule[i - 16] + ctx.schedule[i - 7];
    		
    		t1 = ctx.schedule[i - 2] >>> 19 | ctx.schedule[i - 2] << 45;
    		t1 ^= ctx.schedule[i - 2] >>> 61 | ctx.schedule[i - 2] << 3;    		
    		t1 ^= ctx.schedule[i - 2] >>> 6;    		
    		ctx.schedule[i] += t1;
	    };
	    
	    // extra schedule words, not used by the rounds below
	    for (int i = 80; i <= 93; i++) {
	    	ctx.schedule[i] = ctx.schedule[i - 11] >>> 1 | ctx.schedule[i - 11] << 63;
	    	ctx.schedule[i] ^= ctx.schedule[i - 11] >>> 8 | ctx.schedule[i - 11] << 56;
	    	ctx.schedule[i] ^= ctx.schedule[i - 11] >>> 7;
	    	
    		ctx.schedule[i] += ctx.schedule[i - 14] + ctx.schedule[i - 9];
    		
    		t1 = ctx.schedule[i - 4] >>> 19 | ctx.schedule[i - 4] << 45;
    		t1 ^= ctx.schedule[i - 4] >>> 61 | ctx.schedule[i - 4] << 3;
    		t1 ^= ctx.schedule[i - 4] >>> 6;
    		ctx.schedule[i] += t1;
	    }
		
		long a = ctx.A;
		long b = ctx.B;
		long c = ctx.C;
		long d = ctx.D;
		long e = ctx.E;
		long f = ctx.F;
		long g = ctx.G;
		long h = ctx.H;
		
		// Each of the 80 rounds uses rc[i] and schedule word i, and rotates the eight working
		// values one place.
		for (int i = 0; i <= 79; i++) {
			t1 = e >>> 14 | e << 50;
			t1 ^= e >>> 18 | e << 46; 
			t1 ^= e >>> 41 | e << 23;
			t1 += h;
			t1 += (e & f) ^ (~e & g);
    		t1 += rc[i];
	    	t1 += ctx.schedule[i];
	      
	      t2 = a >>> 28 | a << 36;
	      t2 ^= a >>> 34 | a << 30;
	      t2 ^= a >>> 39 | a << 25;
	      t2 += (a & b) ^ (a & c) ^ (b & c);
	      
	      h = g;
	      g = f;
	      f = e;
	      e = d + t1;
	      d = c;
	      c = b;
	      b = a;
	      a = t1 + t2;
	    }
		
	    // The working values are added back into the chaining state, wrapping modulo 2^64.
	    ctx.A += a;
	    ctx.B += b;
	    ctx.C += c;
	    ctx.D += d;
	    ctx.E += e;
	    ctx.F += f;
	    ctx.G += g;
	    ctx.H += h;	
	}
	
	/**
	 * Hashes the whole array in one call and returns 64 bytes. Data is processed in 128-byte
	 * blocks; the tail is then padded with 0x80 and the bit count. A null array throws from
	 * data.length; an empty one hashes to a single padded block.
	 */
	public static byte[] EatAndDigest(byte[] data) {
		long A;
		long B;
		long C;
		long D;
		long E;
		long F;
		long G;
		long H;
		
		NeoOuterLayerEatingContext ctx = new NeoOuterLayerEatingContext();
		byte finalBlock[] = new byte[256];
		int ps;
		long size;
		  
		ctx.size = 0;
		ctx.bufSize = 0;
	    // Fixed starting chaining values; changing any of them changes every digest, including the
	    // one Ack compares against.
	    ctx.A = 4555420679895558271L;
	    ctx.B = -3451166400151003361L;
	    ctx.C = 2589132915474125732L;
	    ctx.D = -5500496645645729763L;
	    ctx.E = 232695334464328101L;
	    ctx.F = -107335137790669454L;
	    ctx.G = 3352020985740431603L;
	    ctx.H = 4767760259891507735L;
	    
		int offset = 0;

		int remain = data.length;
		boolean finished = false;
		
		if (remain > 0) {
			ctx.size += remain;
			if (ctx.bufSize > 0) {
				int free = 128 - ctx.bufSize;
				if (free > remain) { // keep inside the buffer
					System.arraycopy(data, offset, ctx.buffer, ctx.bufSize, remain);
					ctx.bufSize += remain;
					finished = true;
				} else { // eat
					System.arraycopy(data, offset, ctx.buffer, ctx.bufSize, free);
					offset += free;
					remain -= free;
					processBlock(ctx.buffer, 0, ctx);
					ctx.bufSize = 0;
				}
			}
			if (!finished)
			{
				// Full 128-byte blocks are taken straight from the input; the remaining 0 to 127
				// bytes go to ctx.buffer for padding.
				while (remain >= 128) {
					processBlock(data, offset, ctx);
					offset += 128;
					remain -= 128;
				}
				ctx.bufSize = remain;
				System.arraycopy(data, offset, ctx.buffer, 0, ctx.bufSize);
			}
		}
		
		
		byte[] shrx = new byte[16]; // scratch buffer for byte swapping
		
		// Message length in bits, for example 3 bytes gives 24.
		size = ctx.size << 3;
		// Padding must leave 16 bytes for the length. A tail of 0 to 111 bytes fits in one block,
		// for example 3 bytes gives ps = 109; a tail of 112 to 127 bytes needs two blocks, for
		// example 120 gives ps = 120.
		if (112 - ctx.bufSize <= 0)
			ps = 240 - ctx.bufSize;
		else
			ps = 112 - ctx.bufSize;
		
		if (ctx.bufSize > 0)
			System.arraycopy(ctx.buffer, 0, finalBlock, 0, ctx.bufSize);
		
		// pack size back into the array
		shrx[7] = (byte)(size >> 56); shrx[6] = (byte)((size >> 48) &0xff); shrx[5] = (byte)((size >> 40) &0xff);
		shrx[4] = (byte)((size >> 32) &0xff); shrx[3] = (byte)((size >> 24) &0xff); shrx[2] = (byte)((size >> 16) &0xff);
		shrx[1] = (byte)((size >> 8) &0xff); shrx[0] = (byte)((size) &0xff);
	      
	    byte e = 8;
	    // Writes the bit count big-endian into the last 8 bytes of the padded area, at 120 to 127
	    // or 248 to 255; the 8 bytes before it stay zero. For 24 bits, byte 127 becomes 0x18.
	    for (byte s = 0; s != e; s++)
	    	finalBlock[ctx.bufSize + ps + 8 + s] = shrx[7 - s];
	    
	    // The 0x80 marker goes right after the data, so its position tells where the data ends.
	    finalBlock[ctx.bufSize] = (byte)0x80;		
		int hbLen = ctx.bufSize + ps + 16;
		
		processBlock(finalBlock, 0, ctx);
		// hbLen is 128 or 256, so the second block is processed only in the two-block padding
		// case.
		if (hbLen > 128)
			processBlock(finalBlock, 128, ctx);
		
	    shrx[7] = (byte)(ctx.A >> 56); shrx[6] = (byte)((ctx.A >> 48) &0xff); shrx[5] = (byte)((ctx.A >> 40) &0xff);
	    shrx[4] = (byte)((ctx.A >> 32) &0xff); shrx[3] = (byte)((ctx.A >> 24) &0xff); shrx[2] = (byte)((ctx.A >> 16) &0xff);
	    shrx[1] = (byte)((ctx.A >> 8) &0xff); shrx[0] = (byte)((ctx.A) &0xff);		
	    // A holds ctx.A with its byte order reversed, for example 0x0102030405060708 becomes
	    // 0x0807060504030201; B to H below are built the same way.
	    A = (long)shrx[0] << 56 & 0xFF00000000000000L | (long)shrx[1] << 48 & 0xff000000000000L |
	    		(long)shrx[2] << 40 & 0xff0000000000L | (long)shrx[3] << 32 & 0xff00000000L |
	    		(long)shrx[4] << 24 & 0xff000000L | (long)shrx[5] << 16 & 0xff0000L |
	    		(long)shrx[6] << 8 & 0xff00L | (long)shrx[7] & 0xffL;
	    	      

	    shrx[7] = (byte)(ctx.B >> 56); shrx[6] = (byte)((ctx.B >> 48) &0xff); shrx[5] = (byte)((ctx.B >> 40) &0xff);
	    shrx[4] = (byte)((ctx.B >> 32) &0xff); shrx[3] = (byte)((ctx.B >> 24) &0xff); shrx[2] = (byte)((ctx.B >> 16) &0xff);
	    shrx[1] = (byte)((ctx.B >> 8) &0xff); shrx[0] = (byte)((ctx.B) &0xff);		
	    B = (long)shrx[0] << 56 & 0xFF00000000000000L | (long)shrx[1] << 48 & 0xff000000000000L |
	    		(long)shrx[2] << 40 & 0xff0000000000L | (long)shrx[3] << 32 & 0xff00000000L |
	    		(long)shrx[4] << 24 & 0xff000000L | (long)shrx[5] << 16 & 0xff0000L |
	    		(long)shrx[6] << 8 & 0xff00L | (long)shrx[7] & 0xffL;		

	    shrx[7] = (byte)(ctx.C >> 56); shrx[6] = (byte)((ctx.C >> 48) &0xff); shrx[5] = (byte)((ctx.C >> 40) &0xff);
	    shrx[4] = (byte)((ctx.C >> 32) &0xff); shrx[3] = (byte)((ctx.C >> 24) &0xff); shrx[2] = (byte)((ctx.C >> 16) &0xff);
	    shrx[1] = (byte)((ctx.C >> 8) &0xff); shrx[0] = (byte)((ctx.C) &0xff);		
	    C = (long)shrx[0] << 56 & 0xFF00000000000000L | (long)shrx[1] << 48 & 0xff000000000000L |
	    		(long)shrx[2] << 40 & 0xff0000000000L | (long)shrx[3] << 32 & 0xff00000000L |
	    		(long)shrx[4] << 24 & 0xff000000L | (long)shrx[5] << 16 & 0xff0000L |
	    		(long)shrx[6] << 8 & 0xff00L | (long)shrx[7] & 0xffL;		

	    shrx[7] = (byte)(ctx.D >> 56); shrx[6] = (byte)((ctx.D >> 48) &0xff); shrx[5] = (byte)((ctx.D >> 40) &0xff);
	    shrx[4] = (byte)((ctx.D >> 32) &0xff); shrx[3] = (byte)((ctx.D >> 24) &0xff); shrx[2] = (byte)((ctx.D >> 16) &0xff);
	    shrx[1] = (byte)((ctx.D >> 8) &0xff); shrx[0] = (byte)((ctx.D) &0xff);		
	    D = (long)shrx[0] << 56 & 0xFF00000000000000L | (long)shrx[1] << 48 & 0xff000000000000L |
	    		(long)shrx[2] << 40 & 0xff0000000000L | (long)shrx[3] << 32 & 0xff00000000L |
	    		(long)shrx[4] << 24 & 0xff000000L | (long)shrx[5] << 16 & 0xff0000L |
	    		(long)shrx[6] << 8 & 0xff00L | (long)shrx[7] & 0xffL;			
	    
	    shrx[7] = (byte)(ctx.E >> 56); shrx[6] = (byte)((ctx.E >> 48) &0xff); shrx[5] = (byte)((ctx.E >> 40) &0xff);
	    shrx[4] = (byte)((ctx.E >> 32) &0xff); shrx[3] = (byte)((ctx.E >> 24) &0xff); shrx[2] = (byte)((ctx.E >> 16) &0xff);
	    shrx[1] = (byte)((ctx.E >> 8) &0xff); shrx[0] = (byte)((ctx.E) &0xff);		
	    E = (long)shrx[0] << 56 & 0xFF00000000000000L | (long)shrx[1] << 48 & 0xff000000000000L |
	    		(long)shrx[2] << 40 & 0xff0000000000L | (long)shrx[3] << 32 & 0xff00000000L |
	    		(long)shrx[4] << 24 & 0xff000000L | (long)shrx[5] << 16 & 0xff0000L |
	    		(long)shrx[6] << 8 & 0xff00L | (long)shrx[7] & 0xffL;	
	    	    	    
	    shrx[7] = (byte)(ctx.F >> 56); shrx[6] = (byte)((ctx.F >> 48) &0xff); shrx[5] = (byte)((ctx.F >> 40) &0xff);
	    shrx[4] = (byte)((ctx.F >> 32) &0xff); shrx[3] = (byte)((ctx.F >> 24) &0xff); shrx[2] = (byte)((ctx.F >> 16) &0xff);
	    shrx[1] = (byte)((ctx.F >> 8) &0xff); shrx[0] = (byte)((ctx.F) &0xff);		
	    F = (long)shrx[0] << 56 & 0xFF00000000000000L | (long)shrx[1] << 48 & 0xff000000000000L |
	    		(long)shrx[2] << 40 & 0xff0000000000L | (long)shrx[3] << 32 & 0xff00000000L |
	    		(long)shrx[4] << 24 & 0xff000000L | (long)shrx[5] << 16 & 0xff0000L |
	    		(long)shrx[6] << 8 & 0xff00L | (long)shrx[7] & 0xffL;
	    	    	    
	    shrx[7] = (byte)(ctx.G >> 56); shrx[6] = (byte)((ctx.G >> 48) &0xff); shrx[5] = (byte)((ctx.G >> 40) &0xff);
	    shrx[4] = (byte)((ctx.G >> 32) &0xff); shrx[3] = (byte)((ctx.G >> 24) &0xff); shrx[2] = (byte)((ctx.G >> 16) &0xff);
	    shrx[1] = (byte)((ctx.G >> 8) &0xff); shrx[0] = (byte)((ctx.G) &0xff);		
	    G = (long)shrx[0] << 56 & 0xFF00000000000000L | (long)shrx[1] << 48 & 0xff000000000000L |
	    		(long)shrx[2] << 40 & 0xff0000000000L | (long)shrx[3] << 32 & 0xff00000000L |
	    		(long)shrx[4] << 24 & 0xff000000L | (long)shrx[5] << 16 & 0xff0000L |
	    		(long)shrx[6] << 8 & 0xff00L | (long)shrx[7] & 0xffL;   
	    
	    shrx[7] = (byte)(ctx.H >> 56); shrx[6] = (byte)((ctx.H >> 48) &0xff); shrx[5] = (byte)((ctx.H >> 40) &0xff);
	    shrx[4] = (byte)((ctx.H >> 32) &0xff); shrx[3] = (byte)((ctx.H >> 24) &0xff); shrx[2] = (byte)((ctx.H >> 16) &0xff);
	    shrx[1] = (byte)((ctx.H >> 8) &0xff); shrx[0] = (byte)((ctx.H) &0xff);		
	    H = (long)shrx[0] << 56 & 0xFF00000000000000L | (long)shrx[1] << 48 & 0xff000000000000L |
	    		(long)shrx[2] << 40 & 0xff0000000000L | (long)shrx[3] << 32 & 0xff00000000L |
	    		(long)shrx[4] << 24 & 0xff000000L | (long)shrx[5] << 16 & 0xff0000L |
	    		(long)shrx[6] << 8 & 0xff00L | (long)shrx[7] & 0xffL;		    

		
		byte[] hash = new byte[64];
		
		try {
			// Each reversed word is written through the utility at offsets 0, 8 and so on up to
			// 56, filling the 64-byte result in order A to H.
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(A, hash, 0);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(B, hash, 8);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(C, hash, 16);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(D, hash, 24);		
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(E, hash, 32);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(F, hash, 40);
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(G, hash, 48);		
			NeoOuterLayerUtils.GetByteArrayFromInt64LE(H, hash, 56);
		} catch (Exception ex) {
			
		}
		
		return hash;
	}
	
}
