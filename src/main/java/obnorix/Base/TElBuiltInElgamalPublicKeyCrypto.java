/*
 * Provides Elgamal encryption, decryption, signing and verification on top of the built-in
 * public-key crypto base class. Each operation follows the same order: setKeyMaterial, then the
 * matching Init call, any number of Update calls, and one Final call. Update calls gather input in
 * the shared FSpool buffer, or feed FHashFunction when signing or verifying non-hashed input. The
 * Final step turns the key properties and the gathered bytes into big integers, runs the SBElgamal
 * routine or the async token path, and encodes the result pair. The result is passed to
 * writeToOutput, and every temporary integer and byte array is released in finally blocks.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInElgamalPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
    /**
     * Created by signInit or verifyInit only when FInputIsHash is false, and freed again by
     * signFinal, verifyFinal or Destroy.
     */
    TElBuiltInHashFunction FHashFunction;
    /**
     * Copy of the signature passed to verifyInit; verifyFinal decodes it into the r and s halves.
     */
    byte[] FSignature;
    /*Spool accumulates input data until the final step, as partial data can not be processed*/
    byte[] FSpool;
    /**
     * Digest used when the input is not already a hash. Constructors and reset set it to 28929. A
     * change through setHashAlgorithm must come before signInit or verifyInit, because that is
     * when the hash function is built with this value.
     */
    int FHashAlgorithm;

    /**
     * Delegates to the base-class lookup with the given class, which is free to use the
     * __fpcvirtualclassmethod__ variant defined further down.
     */
    protected static String getName(Class<? extends TElBuiltInPublicKeyCrypto> cls) {
        return TElBuiltInPublicKeyCrypto.getName(cls);
    }

    protected static String getDescription(Class<? extends TElBuiltInPublicKeyCrypto> cls) {
        return TElBuiltInPublicKeyCrypto.getDescription(cls);
    }

    //static constructor
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Rejects an OID that the class-level support check does not accept, naming it in text form in
     * the error.
     */
    public TElBuiltInElgamalPublicKeyCrypto(byte[] oid) throws ClassNotFoundException {
        if (!isAlgorithmSupported(((Class<TElBuiltInElgamalPublicKeyCrypto>) (this).getClass()), oid))
            throw new obnorix.Base.EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        FHashAlgorithm = 28929;
    }

    /**
     * Accepts only an algorithm that passes isAlgorithmSupported; for this class's own check, that
     * is only 29699.
     */
    public TElBuiltInElgamalPublicKeyCrypto(int algorithm) {
        if (!isAlgorithmSupported(((Class<TElBuiltInElgamalPublicKeyCrypto>) (this).getClass()), algorithm))
            throw new obnorix.Base.EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
        FHashAlgorithm = 28929;
    }

    /**
     * Unlike the other two constructors, this one does no algorithm check; it calls the base
     * constructor and only sets the default hash.
     */
    public TElBuiltInElgamalPublicKeyCrypto() 
    {
        super();
        FHashAlgorithm = 28929;
    }

    @Override
    public void Destroy()
    {
        // The null test keeps Destroy usable when no signing or verifying hash was ever started or
        // it was already freed by a Final call.
        if (FHashFunction != null)
            FHashFunction = (TElBuiltInHashFunction) freeObject(FHashFunction);
        super.Destroy();
    }

    /**
     * Only keys reporting algorithm 29699, the same value isAlgorithmSupported accepts, are
     * stored; any other key is refused before any Init call can use it.
     */
    @Override
    public void setKeyMaterial(obnorix.Base.TElCustomCryptoKey key) {
        if (key.getAlgorithm() == 29699)
				{
					FKeyMaterial = key;
				}
				else
				{
					throw new obnorix.Base.EElBuiltInCryptoProviderError(88070, "Bad key material");
				}
			}

    @Override
    protected void writeToOutput(byte[] buffer, int index, int len) {
        super.writeToOutput(buffer, index, len);
    }

    @Override
    protected void reset() {
        // After the base reset, input is again treated as a ready hash and the default digest is
        // restored, so settings from an earlier use do not carry over.
        super.reset();
        FInputIsHash = true;
        FHashAlgorithm = 28929;
    }

    @Override
    public void signInit(boolean none) {
        // Only the presence of the key and its secret part are checked here; the key properties are
        // read later, in signFinal.
        if (FKeyMaterial == null)
					throw new obnorix.Base.EElBuiltInCryptoProviderError(88070, "Bad key material");
				if (!FKeyMaterial.getIsSecret())
					throw new obnorix.Base.EElBuiltInCryptoProviderError(88070, "Bad key material");
        // Starts an empty spool so bytes from an earlier operation on this object cannot mix into
        // the new signature input.
        FSpool = new byte[0];
				// With pre-hashed input no hash object is needed; the bytes go straight to FSpool
				// and are used as the hash as they are.
				if (!FInputIsHash)
					FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, null, null);
			}

    @Override
    public void signUpdate(byte[] data, int index, int len) {
        if (!FInputIsHash)
					FHashFunction.update(data, index, len);
				else
				{
					// Grows the spool by len and appends at the old end, e.g. a 20-byte spool plus
					// 12 new bytes becomes 32 bytes with the new data at offsets 20 to 31.
					int oldLen = (FSpool != null ? FSpool.length : 0);
					FSpool = resizeBytes(FSpool, oldLen + len);
					SBBufferUtils.sbMove(data, index, FSpool, oldLen, len);
				}
			}

    /**
     * Produces the encoded (r, s) signature once, then serves it through the caller's buffer.
     * signature[0] and length[0] are in/out slots: an empty signature[0] is a size query that only
     * sets length[0], while a filled one receives the bytes at index.
     */
    @Override
    public void signFinal(byte[][] signature, int index, int[] length) {
        byte[] hash;
				byte[] r;
				byte[] s;
				byte[] enc;
				byte[] p;
				byte[] g;
				byte[] x;
				TLInt tmph;
				TLInt tmpp;
				TLInt tmpg;
				TLInt tmpx;
				TLInt tmpr;
				TLInt tmps;

				hash = new byte[0];
				r = new byte[0];
				s = new byte[0];
				enc = new byte[0];
				p = new byte[0];
				g = new byte[0];
				x = new byte[0];
				try {
	// FFinished makes the signing run only once; a repeated call, such as the second half of a
	// size query, skips straight to copying the stored output.
	if (!FFinished)
	{
	if (!FInputIsHash)
	{
		hash = FHashFunction.finish();
		FHashFunction = (TElBuiltInHashFunction) freeObject(FHashFunction);
		
	}
	else
	{
		// Copies the whole spool into a fresh array so the hash can be released in the finally
		// block without touching FSpool.
		hash = resizeBytes(hash, (FSpool != null ? FSpool.length : 0));
		SBBufferUtils.sbMove(FSpool, 0, hash, 0, (hash != null ? hash.length : 0));
	}
	
		// Now, signing
	
	tmpp = createLInt();
	tmpg = createLInt();
	tmpx = createLInt();
	tmpr = createLInt();
	tmps = createLInt();
	tmph = createLInt();
	
try {
	// A key carrying a computation token finishes the signature through the global async
	// calculator; only x is read from the key there, as p and g are not loaded on this path.
	if ((getKeyMaterial() instanceof obnorix.Base.TElBuiltInElgamalCryptoKey) && (((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken != null))
	{
		x = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
		tmpx = loadLInt(tmpx, x);
		tmph = loadLInt(tmph, hash, 0, (hash != null ? hash.length : 0));
	
try {
		SBPKIAsync.getGlobalAsyncCalculator().endElgamalSigning(((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken,tmpx,tmph,tmpr,tmps);
	} finally {
			// Runs even when the async call throws, so a token marked FReleaseToken is always
			// freed and cleared on the key.
			TElBuiltInElgamalCryptoKey elgamalKey = (TElBuiltInElgamalCryptoKey) getKeyMaterial();
			if (elgamalKey.FReleaseToken)
				elgamalKey.FToken = (TElPublicKeyComputationToken) freeObject(elgamalKey.FToken);
	}

	}
	else
	{
		// Without a token, the full key (p, g, x) is loaded and the signature is computed here by
		// SBElgamal.sign into tmpr and tmps.
		p = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
		x = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
		g = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
		tmph = loadLInt(tmph, hash);
		tmpp = loadLInt(tmpp, p);
		tmpg = loadLInt(tmpg, g);
		tmpx = loadLInt(tmpx, x);
	
		SBElgamal.sign(tmph,tmpp,tmpg,tmpx,tmpr,tmps);
	
	}
	
	// Length << 2 is four bytes per unit of Length, e.g. a Length of 16 reserves 64 bytes before
	// storeLInt writes the value out.
	r = resizeBytes(r, tmpr.Length << 2);
	s = resizeBytes(s, tmps.Length << 2);
	r = storeLInt(tmpr, r);
	s = storeLInt(tmps, s);
	// the first call reports the needed size, the second one encodes
	int[] enclen = {0};
	byte[][] encRef = {enc};
	SBElgamal.encodeResult(r, s, encRef, enclen);
	enc = resizeBytes(encRef[0], enclen[0]);
	// encodeResult writes into encRef[0], so the slot must hold the resized array before the
	// second call, or it would encode into the old empty one.
	encRef[0] = enc;
	SBElgamal.encodeResult(r, s, encRef, enclen);
	enc = encRef[0];
	
	// Only enclen[0] bytes are written, so any extra room left in enc is never emitted.
	writeToOutput(enc, 0, enclen[0]);
	
} finally {
	tmpp = destroyLInt(tmpp);
	tmpg = destroyLInt(tmpg);
	tmpx = destroyLInt(tmpx);
	tmpr = destroyLInt(tmpr);
	tmps = destroyLInt(tmps);
	tmph = destroyLInt(tmph);
}
	
	FFinished = true;
	}
	
	// In stream mode the result has already gone out through writeToOutput, so the caller's buffer
	// and length are left untouched.
	if (!FOutputIsStream)
	{
		if ((signature[0] != null ? signature[0].length : 0) != 0)
		{
			// The capacity check compares the output size with length[0], e.g. a 72-byte signature
			// with length[0] = 64 raises "Buffer too small" and copies nothing.
			if ((FOutput != null ? FOutput.length : 0) > length[0])
			{
				throw new obnorix.Base.EElBuiltInCryptoProviderError(88080, "Buffer too small");
			}
			length[0] = (FOutput != null ? FOutput.length : 0);
			SBBufferUtils.sbMove(FOutput, 0, signature[0], index, length[0]);
		}
		else
		{
			// Size query: reports the needed length, e.g. 72, so the caller can allocate and call
			// again, which then only copies because FFinished is set.
			length[0] = (FOutput != null ? FOutput.length : 0);
		}
	}
	
				} finally {
					// Releases every temporary array even on an exception; the arrays still empty
					// from their initial new byte[0] are released the same way.
					hash = releaseBytes(hash);
					r = releaseBytes(r);
					s = releaseBytes(s);
					enc = releaseBytes(enc);
					p = releaseBytes(p);
					g = releaseBytes(g);
					x = releaseBytes(x);
				}
			}

    /**
     * Encryption needs only the public part of the key; FSpool is reset so each encryption starts
     * from no data.
     */
    @Override
    public void encryptInit() {
        if (FKeyMaterial == null)
					throw new obnorix.Base.EElBuiltInCryptoProviderError(88070, "Bad key material");
				if (!FKeyMaterial.getIsPublic())
					throw new obnorix.Base.EElBuiltInCryptoProviderError(88070, "Bad key material");
				FSpool = new byte[0];
			}

    /**
     * Encryption input is always spooled and never hashed; the whole message is turned into a
     * single big integer in encryptFinal.
     */
    @Override
    public void encryptUpdate(byte[] data, int index, int len) {
        int oldLen = (FSpool != null ? FSpool.length : 0);
				FSpool = resizeBytes(FSpool, oldLen + len);
				SBBufferUtils.sbMove(data, index, FSpool, oldLen, len);
			}

    /**
     * Encrypts the spooled message as one big integer and writes the encoded (c1, c2) pair. Unlike
     * signFinal, it has no FFinished guard and no caller buffer, so each call encrypts again and
     * output goes only through writeToOutput.
     */
    @Override
    public void encryptFinal() {
        byte[] p;
				byte[] g;
				byte[] y;
				byte[] c1;
				byte[] c2;
				byte[] encrypted;
				TLInt tmpc1;
				TLInt tmpc2;
				TLInt tmpd;
				TLInt tmpp;
				TLInt tmpg;
				TLInt tmpy;

				p = new byte[0];
				g = new byte[0];
				y = new byte[0];
				c1 = new byte[0];
				c2 = new byte[0];
				encrypted = new byte[0];
				try {
					tmpd = createLInt();
					tmpp = createLInt();
					tmpg = createLInt();
					tmpy = createLInt();
					tmpc1 = createLInt();
					tmpc2 = createLInt();
					
try {
	// With a computation token, the async calculator produces c1 and c2 from the message alone,
	// and the key's p, g and y are not read.
	if ((getKeyMaterial() instanceof obnorix.Base.TElBuiltInElgamalCryptoKey) && (((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken != null))
	{
try {
		tmpd = loadLInt(tmpd, FSpool);
		SBPKIAsync.getGlobalAsyncCalculator().endElgamalEncryption(((TElBuiltInElgamalCryptoKey) getKeyMaterial()).FToken,tmpd,tmpc1,tmpc2);
	} finally {
			TElBuiltInElgamalCryptoKey elgamalKey = (TElBuiltInElgamalCryptoKey) getKeyMaterial();
			// Frees the token after use only when the key asks for it, even if encryption failed,
			// so a kept token stays on the key for later calls.
			if (elgamalKey.FReleaseToken)
				elgamalKey.FToken = (TElPublicKeyComputationToken) freeObject(elgamalKey.FToken);
	}

	}
	else
	{
		p = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
		g = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
		y = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.emptyArray());
	
		// The spool is read as one number, so the message must fit below p for the result to
		// decrypt back to the same value.
		tmpd = loadLInt(tmpd, FSpool);
		tmpp = loadLInt(tmpp, p);
		tmpg = loadLInt(tmpg, g);
		tmpy = loadLInt(tmpy, y);
	
		SBElgamal.encrypt(tmpd,tmpp,tmpg,tmpy,tmpc1,tmpc2);
	
	}
	
	// Same four-bytes-per-unit sizing as in signFinal, e.g. c1 with Length 32 gets 128 bytes.
	c1 = resizeBytes(c1, tmpc1.Length << 2);
	c2 = resizeBytes(c2, tmpc2.Length << 2);
	c1 = storeLInt(tmpc1, c1);
	c2 = storeLInt(tmpc2, c2);
	// the first call reports the needed size, the second one encodes
	int[] enclen = {0};
	byte[][] encRef = {encrypted};
	SBElgamal.encodeResult(c1, c2, encRef, enclen);
	encrypted = resizeBytes(encRef[0], enclen[0]);
	encRef[0] = encrypted;
	SBElgamal.encodeResult(c1, c2, encRef, enclen);
	encrypted = encRef[0];
	
	// Emits only the encoded length reported by the second encodeResult call.
	writeToOutput(encrypted, 0, enclen[0]);
	
} finally {
	tmpd = destroyLInt(tmpd);
	tmpp = destroyLInt(tmpp);
	tmpg = destroyLInt(tmpg);
	tmpy = destroyLInt(tmpy);
	tmpc1 = destroyLInt(tmpc1);
	tmpc2 = destroyLInt(tmpc2);
}

				} finally {
					p = releaseBytes(p);
					g = releaseBytes(g);
					y = releaseBytes(y);
					c1 = releaseBytes(c1);
					c2 = releaseBytes(c2);
					encrypted = releaseBytes(encrypted);
				}
			}

    /**
     * Decryption needs the secret part of the key; FSpool starts empty to gather the encoded
     * ciphertext.
     */
    @Override
    public void decryptInit() {
        if (FKeyMaterial == null)
					throw new obnorix.Base.EElBuiltInCryptoProviderError(88070, "Bad key material");
				if (!FKeyMaterial.getIsSecret())
					throw new obnorix.Base.EElBuiltInCryptoProviderError(88070, "Bad key material");
				FSpool = new byte[0];
			}

    /**
     * Bytes are only appended here; splitting them into c1 and c2 waits until decryptFinal has the
     * complete encoding.
     */
    @Override
    public void decryptUpdate(byte[] data, int index, int len) {
        int oldLen = (FSpool != null ? FSpool.length : 0);
				FSpool = resizeBytes(FSpool, oldLen + len);
				SBBufferUtils.sbMove(data, index, FSpool, oldLen, len);
			}

    /**
     * Decodes the spooled ciphertext into c1 and c2, decrypts with p, g and x, and writes the
     * recovered number as bytes. It has no token path, so the key's properties are always read
     * directly.
     */
    @Override
    public void decryptFinal() {
        byte[] p;
				byte[] g;
				byte[] x;
				byte[] dec;
				byte[] c1;
				byte[] c2;
				TLInt tmpc1;
				TLInt tmpc2;
				TLInt tmpd;
				TLInt tmpp;
				TLInt tmpg;
				TLInt tmpx;
				int[] c1len;
				int[] c2len;

				p = new byte[0];
				g = new byte[0];
				x = new byte[0];
				dec = new byte[0];
				c1 = new byte[0];
				c2 = new byte[0];
				try {
					tmpd = createLInt();
					tmpp = createLInt();
					tmpg = createLInt();
					tmpx = createLInt();
					tmpc1 = createLInt();
					tmpc2 = createLInt();
					
try {
	// All three properties come from the current key, which decryptInit has checked is present and
	// secret.
	p = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
	g = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
	x = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
	
	tmpd = loadLInt(tmpd, FSpool);
	tmpp = loadLInt(tmpp, p);
	tmpg = loadLInt(tmpg, g);
	tmpx = loadLInt(tmpx, x);
	
	// the first call reports the needed sizes, the second one decodes
	c1len = new int[]{0};
	c2len = new int[]{0};
	byte[][] c1Ref = {c1};
	byte[][] c2Ref = {c2};
	SBElgamal.decodeResult(FSpool, c1Ref, c1len, c2Ref, c2len);
	c1 = resizeBytes(c1Ref[0], c1len[0]);
	c2 = resizeBytes(c2Ref[0], c2len[0]);
	c1Ref[0] = c1;
	c2Ref[0] = c2;
	
	SBElgamal.decodeResult(FSpool, c1Ref, c1len, c2Ref, c2len);
	c1 = c1Ref[0];
	c2 = c2Ref[0];
	// Loads only the first c1len[0] bytes, the length reported by decodeResult, rather than the
	// whole array.
	tmpc1 = loadLInt(tmpc1, c1, c1len[0]);
	tmpc2 = loadLInt(tmpc2, c2, c2len[0]);
	SBElgamal.decrypt(tmpp,tmpg,tmpx,tmpc1,tmpc2,tmpd);
	// Starts from four bytes per unit of tmpd.Length. lIntToPointer receives dlen by reference,
	// and the write below uses whatever length it leaves there.
	int[] dlen = {tmpd.Length << 2};
	dec = resizeBytes(dec, dlen[0]);
	byte[][] decRef = {dec};
	SBMath.lIntToPointer(tmpd, decRef, dlen);
	dec = decRef[0];
	writeToOutput(dec, 0, dlen[0]);
	
} finally {
	tmpd = destroyLInt(tmpd);
	tmpp = destroyLInt(tmpp);
	tmpg = destroyLInt(tmpg);
	tmpx = destroyLInt(tmpx);
	tmpc1 = destroyLInt(tmpc1);
	tmpc2 = destroyLInt(tmpc2);
}
				} finally {
					p = releaseBytes(p);
					g = releaseBytes(g);
					x = releaseBytes(x);
					dec = releaseBytes(dec);
					c1 = releaseBytes(c1);
					c2 = releaseBytes(c2);
				}
			}

    /**
     * Checks for a public key, then stores a copy of the signature before any data arrives, so
     * verifyFinal can decode it after the data is complete.
     */
    @Override
    public void verifyInit(boolean none, byte[] signature, int index, int len) {
        if (FKeyMaterial == null)
					throw new obnorix.Base.EElBuiltInCryptoProviderError(88070, "Bad key material");
				if (!FKeyMaterial.getIsPublic())
					throw new obnorix.Base.EElBuiltInCryptoProviderError(88070, "Bad key material");
        FSpool = new byte[0];
				// The whole array is overwritten by the copy, so resizing here only needs to give
				// it exactly len bytes.
				FSignature = resizeBytes(FSignature, len);
				SBBufferUtils.sbMove(signature, index, FSignature, 0, len);
				if (!FInputIsHash)
					FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, null, null);
			}

    /**
     * Same routing as signUpdate: data goes to the hash when the input is raw, otherwise it is
     * spooled and later used as the hash itself.
     */
    @Override
    public void verifyUpdate(byte[] data, int offset, int len) {
        if (!FInputIsHash)
					FHashFunction.update(data, offset, len);
				else
				{
					int oldLen = (FSpool != null ? FSpool.length : 0);
					FSpool = resizeBytes(FSpool, oldLen + len);
					SBBufferUtils.sbMove(data, offset, FSpool, oldLen, len);
				}
			}

    /**
     * Returns 0 when the signature checks out against the hash and the public key (p, g, y), and 1
     * when it cannot be decoded or fails the check.
     */
    @Override
    public int verifyFinal() {
        int result;
				byte[] p;
				byte[] g;
				byte[] y;
				byte[] r;
				byte[] s;
				byte[] hash;
				TLInt tmpp;
				TLInt tmpg;
				TLInt tmpy;
				TLInt tmpr;
				TLInt tmps;
				TLInt tmph;
				int[] rl;
				int[] sl;

				r = new byte[0];
				s = new byte[0];
				hash = new byte[0];
				p = new byte[0];
				g = new byte[0];
				y = new byte[0];
				try {
	// FHashFunction exists only if verifyInit ran with FInputIsHash false; it is freed right after
	// finish so a later Destroy does not free it twice.
	if (!FInputIsHash)
	{
		hash = FHashFunction.finish();
		FHashFunction = (TElBuiltInHashFunction) freeObject(FHashFunction);
		
	}
	else
	{
		hash = resizeBytes(hash, (FSpool != null ? FSpool.length : 0));
		SBBufferUtils.sbMove(FSpool, 0, hash, 0, (FSpool != null ? FSpool.length : 0));
	}
		// Now, verifying
	
	tmph = createLInt();
	tmpp = createLInt();
	tmpg = createLInt();
	tmpy = createLInt();
	tmpr = createLInt();
	tmps = createLInt();
	
try {
	p = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
	g = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
	y = getKeyMaterial().getKeyProp(TByteArrayConst.assign(obnorix.Base.SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.emptyArray());
	
	tmpp = loadLInt(tmpp, p);
	tmpg = loadLInt(tmpg, g);
	tmpy = loadLInt(tmpy, y);
	
	// the first call reports the needed sizes, the second one decodes
	rl = new int[]{0};
	sl = new int[]{0};
	byte[][] rRef = {r};
	byte[][] sRef = {s};
	SBElgamal.decodeResult(FSignature, rRef, rl, sRef, sl);
	r = resizeBytes(rRef[0], rl[0]);
	s = resizeBytes(sRef[0], sl[0]);
	rRef[0] = r;
	sRef[0] = s;
	
	boolean decoded = SBElgamal.decodeResult(FSignature, rRef, rl, sRef, sl);
	r = rRef[0];
	s = sRef[0];
	// A signature that does not decode is reported as a failed check (1) rather than an exception;
	// the return still runs both finally blocks.
	if (!decoded)
	{
		result = 1;
		
		return result;
	}
	
	tmpr = loadLInt(tmpr, r, rl[0]);
	tmps = loadLInt(tmps, s, sl[0]);
	tmph = loadLInt(tmph, hash);
	
	// SBElgamal.verify gets the hash together with p, g, y, r and s; a false result gives 1 and a
	// true result gives 0.
	if (!SBElgamal.verify(tmph, tmpp, tmpg, tmpy, tmpr, tmps))
		result = 1;
	else
		result = 0;
	
} finally {
	tmph = destroyLInt(tmph);
	tmpp = destroyLInt(tmpp);
	tmpg = destroyLInt(tmpg);
	tmpy = destroyLInt(tmpy);
	tmpr = destroyLInt(tmpr);
	tmps = destroyLInt(tmps);
}
	
	// Reached only after the inner finally has destroyed all six big integers; the outer finally
	// then releases the byte arrays.
	return result;
					} finally {
						r = releaseBytes(r);
						s = releaseBytes(s);
						hash = releaseBytes(hash);
						p = releaseBytes(p);
						g = releaseBytes(g);
						y = releaseBytes(y);
					}
				}

    /**
     * Gives an upper bound in bytes for the chosen operation, based only on key size. The key must
     * report algorithm 29699, and for ordinal 0 the input may not be longer than the key in bytes.
     */
    @Override
    public long estimateOutputSize(byte[] input, long size, long input_length, obnorix.Base.TSBBuiltInPublicKeyOperation op) {
        long result;
				int len;

				if (getKeyMaterial().getAlgorithm() != 29699)
					throw new obnorix.Base.EElBuiltInCryptoProviderError(88070, "Bad key material");
				// Key size in whole bytes, e.g. a 1024-bit key gives 128; ordinals 0 and 3 then
				// return 2 × 128 + 16 = 272, ordinal 1 returns 128, and others return 0.
				len = getKeyMaterial().getBits() >>> 3;
				if ((op.fpcOrdinal() == 0) && (len < input_length))
					throw new obnorix.Base.EElBuiltInCryptoProviderError("Input too long");
				// the size depends on the operation's ordinal
				switch (op.fpcOrdinal()) {
					case 0:
					case 3:
						result = (len << 1) + 16;
						break;
					case 1:
						result = len;
						break;
					default:
						result = 0;
				}
				return result;
			}
    /**
     * Class-level text that the base getDescription can report for this class.
     */
    protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls__) {
        return "Implements Elgamal encryption and signing functions";
    }

    protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls__) {
        return "Elgamal";
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> cls, int algorithm) {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, algorithm);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> cls, byte[] oid) throws ClassNotFoundException {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, oid);
    }

    /**
     * Only the integer constant 29699 counts as supported.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls__, int algorithm) {
        return algorithm == 29699;
    }

    /**
     * Any OID, including a null or empty one, is reported as unsupported by this variant.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls__, byte[] oid) {
        return false;
    }

    //construct static data
    public static void fpc_init_typed_consts_helper()
    {
    }


    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    @Override
    public boolean getSupportsEncryption() {
			return true;
    }

    @Override
    public boolean getSupportsSigning() {
			return true;
    }

    public void setHashAlgorithm(int Avalue) {
        FHashAlgorithm = Avalue;
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ with a Class parameter on cls and invokes it, so
     * the given class decides what object is built.
     */
    public static TElBuiltInElgamalPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> cls) {
        // dispatch to the create class method of the given class
        CreateProcVar procVar = new CreateProcVar();
        new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
        return procVar.invoke();
    }

    /**
     * Same dispatch as above, passing algorithm on to the matching create variant, whose
     * constructor checks it.
     */
    public static TElBuiltInElgamalPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> cls, int algorithm) {
        // dispatch to the create class method of the given class
        CreateIntProcVar procVar = new CreateIntProcVar();
        new CreateIntProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(procVar);
        return procVar.invoke(algorithm);
    }

    public static TElBuiltInElgamalPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> cls, byte[] oid) throws ClassNotFoundException {
        // dispatch to the create class method of the given class
        CreateBytesProcVar procVar = new CreateBytesProcVar();
        // Class.forName("[B") is the byte[] class, used to pick the OID overload; it is also why
        // this method declares ClassNotFoundException.
        new CreateBytesProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B")}).fpcDeepCopy(procVar);
        return procVar.invoke(oid);
    }

    /**
     * Used as the dispatch target by the create methods above; each variant calls the constructor
     * with the same arguments.
     */
    public static TElBuiltInElgamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls__) {
        return new TElBuiltInElgamalPublicKeyCrypto();
    }

    public static TElBuiltInElgamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls__, int algorithm) {
        return new TElBuiltInElgamalPublicKeyCrypto(algorithm);
    }

    public static TElBuiltInElgamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __cls__, byte[] oid) throws ClassNotFoundException {
        return new TElBuiltInElgamalPublicKeyCrypto(oid);
    }

    /**
     * Wraps SBUtils.freeAndNil, which works on a one-element array; the caller assigns the
     * returned slot back, so the field takes whatever freeAndNil leaves there.
     */
    private static Object freeObject(Object value) {
        Object[] ref = {value};
        SBUtils.freeAndNil(ref);
        return ref[0];
    }

    /**
     * SBMath.lCreate fills the slot with a new big integer; the same one-slot pattern is used by
     * destroyLInt and all loadLInt and storeLInt variants.
     */
    private static TLInt createLInt() {
        TLInt[] ref = new TLInt[1];
        SBMath.lCreate(ref);
        return ref[0];
    }

    private static TLInt destroyLInt(TLInt value) {
        TLInt[] ref = {value};
        SBMath.lDestroy(ref);
        return ref[0];
    }

    /**
     * Loads the whole array into the big integer; the other two overloads limit it to len bytes or
     * to len bytes from index.
     */
    private static TLInt loadLInt(TLInt value, byte[] data) {
        TLInt[] ref = {value};
        SBMath.pointerToLInt(ref, data);
        return ref[0];
    }

    private static TLInt loadLInt(TLInt value, byte[] data, int len) {
        TLInt[] ref = {value};
        SBMath.pointerToLInt(ref, data, len);
        return ref[0];
    }

    private static TLInt loadLInt(TLInt value, byte[] data, int index, int len) {
        TLInt[] ref = {value};
        SBMath.pointerToLInt(ref, data, index, len);
        return ref[0];
    }

    /**
     * lIntToPointer may replace the array in the slot, so callers must use the returned array
     * instead of the one they passed in.
     */
    private static byte[] storeLInt(TLInt value, byte[] buffer) {
        byte[][] ref = {buffer};
        SBMath.lIntToPointer(value, ref);
        return ref[0];
    }

    // resizes the array, keeping its contents
    private static byte[] resizeBytes(byte[] buffer, int len) {
        return (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[len], false, true);
    }

    /**
     * Callers store the result back, e.g. hash = releaseBytes(hash), so each local holds the
     * slot's value after release.
     */
    private static byte[] releaseBytes(byte[] buffer) {
        byte[][] ref = {buffer};
        SBUtils.releaseArray(ref);
        return ref[0];
    }


/**
 * Holds a reference to a no-argument create method found by name and parameter types; invoke casts
 * the result to this class.
 */
private static final class CreateProcVar extends FpcBaseProcVarType
{
public CreateProcVar() {}

public CreateProcVar(Object target, String methodName, Class[] paramTypes) {
    super(target, methodName, paramTypes);
}

public CreateProcVar(TMethod method) {
    super(method);
}

public final TElBuiltInElgamalPublicKeyCrypto invoke() {
    return (TElBuiltInElgamalPublicKeyCrypto) invokeObjectFunc(new Object[0]);
}
}
/**
 * Same as CreateProcVar, for the create method that takes an algorithm integer, which is boxed
 * into the argument array.
 */
private static final class CreateIntProcVar extends FpcBaseProcVarType
{
public CreateIntProcVar() {}

public CreateIntProcVar(Object target, String methodName, Class[] paramTypes) {
    super(target, methodName, paramTypes);
}

public CreateIntProcVar(TMethod method) {
    super(method);
}

public final TElBuiltInElgamalPublicKeyCrypto invoke(int algorithm) {
    return (TElBuiltInElgamalPublicKeyCrypto) invokeObjectFunc(new Object[]{algorithm});
}
}
/**
 * Same as CreateProcVar, for the create method that takes an OID byte array.
 */
private static final class CreateBytesProcVar extends FpcBaseProcVarType
{
public CreateBytesProcVar() {}

public CreateBytesProcVar(Object target, String methodName, Class[] paramTypes) {
    super(target, methodName, paramTypes);
}

public CreateBytesProcVar(TMethod method) {
    super(method);
}

public final TElBuiltInElgamalPublicKeyCrypto invoke(byte[] oid) {
    return (TElBuiltInElgamalPublicKeyCrypto) invokeObjectFunc(new Object[]{oid});
}
}
}
