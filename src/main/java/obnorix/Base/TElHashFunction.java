package obnorix.Base;

import java.io.InputStream;

import org.freepascal.rtl.TObject;

// 
// Hash calculation wrapper.
// 
public class TElHashFunction extends TObject {
	TElCustomCryptoProviderManager FCryptoProviderManager;
	TElCustomCryptoProvider FCryptoProvider;
	TElCustomCryptoContext FContext;
	TElHMACKeyMaterial FKey;
	@Override
	public Object clone() {
		// The copy keeps the same manager, provider and key object, but gets its own cloned
		// context, so updates to one do not affect the other. The output encoding is not copied
		// and starts as binary.
		TElHashFunction result = new TElHashFunction(FCryptoProviderManager, FCryptoProvider);
		result.FKey = FKey;
		result.FContext = FContext.clone(null);
		return result;
	}
	TSBHashEncoding FOutputEncoding;

	static {
		fpc_init_typed_consts_helper();
	}

	// Typed constant initialization hook; this class has no typed constants.
	public static void fpc_init_typed_consts_helper() {
	}
	
	// Frees internal resources used by the object, and calls the inherited destructor.
	@Override
	public void Destroy() {
		// The context is released through the provider that owns it, not FCryptoProvider, because
		// the two may differ after setCryptoProvider.
		if (FContext != null && FContext.getCryptoProvider() != null)
		{
			// The context is passed in a one-element holder because the release call may replace
			// the reference. The returned value is stored back before the field is cleared.
			TElCustomCryptoContext[] tempObject_ = { FContext };
			FContext.getCryptoProvider().releaseCryptoContext(tempObject_);
			FContext = tempObject_[0];
		}
		FCryptoProvider = null;
		FCryptoProviderManager = null;
		FContext = null;
		FKey = null;
		super.Destroy();
	}
	
	// A class method for one-shot hash function calculation.
	public static byte[] hash(Class<? extends TElHashFunction> classRef, int algorithm, byte[] input_Renamed, int offset, int count) {
		byte[] result;
		// No provider is given, so the default manager picks one that supports the algorithm.
		TElHashFunction hashFunction = new TElHashFunction(algorithm, (TElCustomCryptoProvider)null);
		try {
			hashFunction.update(input_Renamed, offset, count);
			result = hashFunction.finish();
		}
		finally {
					Object[] tempObject_ = { hashFunction };
					SBUtils.freeAndNil(tempObject_);
					hashFunction = (TElHashFunction)tempObject_[0];
		}
		return result;
	}
	
	// A class method for one-shot hash function calculation.
	public static byte[] hash(Class<? extends TElHashFunction> classRef, int algorithm, byte[] input_Renamed) {
		int count;
		// Null input is hashed as zero bytes, not rejected.
		if (input_Renamed != null)
			count = input_Renamed.length;
		else
			count = 0;
		byte[] result = hash(TElHashFunction.class, algorithm, input_Renamed, 0, count);
		return result;
	}
	
	// A class method for one-shot HMAC calculation.
	public static byte[] hash(Class<? extends TElHashFunction> classRef, int algorithm, TElHMACKeyMaterial key, byte[] input_Renamed, int offset, int count) {
		byte[] result;
		// The provider is taken from the key, so the key must not be null.
		TElHashFunction hashFunction = new TElHashFunction(algorithm, key);
		try {
			hashFunction.update(input_Renamed, offset, count);
			result = hashFunction.finish();
		}
		finally {
					Object[] tempObject_ = { hashFunction };
					SBUtils.freeAndNil(tempObject_);
					hashFunction = (TElHashFunction)tempObject_[0];
		}
		return result;
	}
	
	// A class method for one-shot HMAC calculation.
	public static byte[] hash(Class<? extends TElHashFunction> classRef, int algorithm, TElHMACKeyMaterial key, byte[] input_Renamed) {
		int count;
		// Null input is hashed as zero bytes, giving the HMAC of an empty message.
		if (input_Renamed != null)
			count = input_Renamed.length;
		else
			count = 0;
		byte[] result = hash(TElHashFunction.class, algorithm, key, input_Renamed, 0, count);
		return result;
	}
	
	// Updates the internal hash state with data from the Buffer.
	final void updateDigest(byte[] buffer, int offset, int count) {
		FCryptoProvider.hashUpdate(FContext, buffer, offset, count, null, new TSBProgressFunc(), null);
	}
	
	// Updates the internal hash state with data from the buffer.
	public final void update(byte[] buffer) {
		FCryptoProvider.hashUpdate(FContext, buffer, 0, (buffer != null) ? buffer.length : 0, null, new TSBProgressFunc(), null);
	}
	
	// Updates the internal hash state with data from the Buffer.
	public final void update(byte[] buffer, int offset, int count) {
		updateDigest(buffer, offset, count);
	}
	
	// Updates the internal hash state with data from the InStream.
	// A size of 0 means reading until the end of the stream.
	public final void updateStream(InputStream inStream, long size) {
		try {
			byte[] buffer = new byte[65536 / 2];
			long toRead = size;
			// A size of 0 becomes Long.MAX_VALUE, so in practice only end of stream stops the
			// loop.
			if (toRead == 0)
				toRead = Long.MAX_VALUE;
			int i = 0;
			// The loop ends when the requested count is used up or the stream reports end (-1). A
			// read of 0 bytes loops again without changing toRead.
			while (!(toRead <= 0 || i == -1)) {
				// Each read asks for at most 32768 bytes, the buffer length, or fewer when less is
				// still wanted.
				i = inStream.read(buffer, 0, (int)SBUtils.min(toRead, (buffer != null) ? buffer.length : 0));
				if (i > 0) {
					updateDigest(SBUtils.jByteArrayToByteArray(buffer), 0, i);
					toRead -= i;
				}
			}
		} catch (Throwable e) {
			// stream errors are passed on unchanged
			throw rethrow(e);
		}
	}
	
	// Updates the internal hash state with data from the InStream.
	// A size of 0 means all remaining bytes of the stream.
	public final void updateStream(TElStream inStream, long size) {
		byte[] buffer = new byte[65536 / 2];
		// The size is clamped to the bytes left in the stream, so the loop never asks for more
		// than exists. For example, a size of 100000 with 50000 bytes left hashes 50000 bytes: one
		// read of 32768, then one of 17232.
		if (size != 0)
			size = SBUtils.min(size, SBStreams.streamBytesRemaining(inStream));
		else
			size = SBStreams.streamBytesRemaining(inStream);
		while (size > 0) {
			// The loop relies on each read returning a positive count. Here a short read simply
			// makes the loop run again for the rest.
			int lastReadCount = inStream.read(buffer, 0, (int)SBUtils.min(size, (buffer != null) ? buffer.length : 0));
			updateDigest(buffer, 0, lastReadCount);
			size -= lastReadCount;
		}
	}
	
	// Finishes the hashing process and returns the resulting hash value.
	// Any output encoding other than binary yields Base64 text.
	public final byte[] finish() {
		byte[] result;
		TSBBase64Context b64 = new TSBBase64Context();
		// The digest is taken once. Further updates go to the same context, whose state after
		// hashFinal is up to the provider.
		byte[] digest = FCryptoProvider.hashFinal(FContext, null, new TSBProgressFunc(), null);
		// Any encoding other than the first ordinal (binary) takes the Base64 path.
		if (FOutputEncoding.fpcOrdinal() != 0) {
			SBEncoding.b64InitializeEncoding(b64, 0, TSBEOLMarker.emNone, false);
			// The buffer is sized from the estimate. The encode step reports the bytes it really
			// wrote back through count.
			int count = SBEncoding.b64EstimateEncodedSize(b64, (digest != null) ? digest.length : 0);
			int estimatedSize = count;
			byte[] buffer = new byte[count];
			
			{
				byte[] tempVar_1 = digest;
				int tempVar_0 = (tempVar_1 != null) ? tempVar_1.length : 0;
				byte[][] tempVar_3 = { buffer };
				int[] tempVar_2 = { count };
				SBEncoding.b64Encode(b64, digest, 0, tempVar_0, tempVar_3, 0, tempVar_2);
				buffer = tempVar_3[0];
				count = tempVar_2[0];
			}
			{
				byte[][] tempVar_5 = { buffer };
				// The finalize step may only use the space left after the encoded bytes,
				// estimatedSize minus count. It returns the final array through the holder.
				int[] tempVar_4 = { estimatedSize - count };
				SBEncoding.b64FinalizeEncoding(b64, tempVar_5, count, tempVar_4);
				result = tempVar_5[0];
			}
		} else {
			// The binary result is a copy, so the caller can change it without touching the digest
			// array returned by the provider.
			result = SBBufferUtils.cloneArray(digest);
		}
		return result;
	}
	
	// The algorithm ID of this hash.
	public final int getAlgorithm() {
		return FContext.getAlgorithm();
	}

	
	// Returns true if the default crypto provider manager supports the specified
	// hash algorithm.
	public static boolean isAlgorithmSupported(Class<? extends TElHashFunction> classRef, int hashAlgorithm, TElCustomCryptoProvider cryptoProvider) {
		// The cryptoProvider argument is ignored. Only the default manager is asked.
		boolean result = SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(hashAlgorithm, 0);
		return result;
	}
	
	// Returns true if the default crypto provider manager supports the specified
	// hash algorithm ID (as an array).
	public static boolean isAlgorithmSupported(Class<? extends TElHashFunction> classRef, byte[] hashAlgorithm, TElCustomCryptoProvider cryptoProvider) {
		boolean result = SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(hashAlgorithm, SBUtils.emptyArray(), 0);
		return result;
	}
	
	// Returns the length of a digest produced by the specified hash.
	public static int getDigestSizeBits(Class<? extends TElHashFunction> classRef, int hashAlgorithm, TElCustomCryptoProvider cryptoProvider) {
		TElCustomCryptoProvider prov = cryptoProvider;
		// Without a provider, the default manager picks a suitable one. A null result would fail
		// on the property read below.
		if (prov == null)
			prov = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(7, hashAlgorithm, 0, null, null);
		// The digest size is stored as an integer in the algorithm's property buffer and is read
		// from offset 0.
		int result = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(hashAlgorithm, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)), 0);
		return result;
	}
	
	// Returns the length of a digest produced by the specified hash.
	public static int getDigestSizeBits(Class<? extends TElHashFunction> classRef, byte[] hashAlgorithm, TElCustomCryptoProvider cryptoProvider) {
		TElCustomCryptoProvider prov = cryptoProvider;
		if (prov == null)
			prov = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider2(7, hashAlgorithm, SBUtils.emptyArray(), 0, null, null);
		int result = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(hashAlgorithm, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)), 0);
		return result;
	}
	
	// Returns true if the given (or default) crypto provider manager supports the
	// specified hash algorithm.
	public static boolean isAlgorithmSupported(Class<? extends TElHashFunction> classRef, int hashAlgorithm, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		TElCustomCryptoProviderManager m = cryptoProviderManager;
		if (m == null)
			m = SBCryptoProvManager.defaultCryptoProviderManager();
		boolean result = m.isAlgorithmSupported(hashAlgorithm, 0);
		return result;
	}
	
	// Returns true if the given (or default) crypto provider manager supports the
	// specified hash algorithm ID (as an array).
	public static boolean isAlgorithmSupported(Class<? extends TElHashFunction> classRef, byte[] hashAlgorithm, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		TElCustomCryptoProviderManager m = cryptoProviderManager;
		if (m == null)
			m = SBCryptoProvManager.defaultCryptoProviderManager();
		boolean result = m.isAlgorithmSupported(hashAlgorithm, SBUtils.emptyArray(), 0);
		return result;
	}
	
	// Returns the length of a digest produced by the specified hash.
	public static int getDigestSizeBits(Class<? extends TElHashFunction> classRef, int hashAlgorithm, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		TElCustomCryptoProvider prov = cryptoProvider;
		TElCustomCryptoProviderManager m = cryptoProviderManager;
		// A given provider wins. The manager is only used to look one up when none is given.
		if (m == null) m = SBCryptoProvManager.defaultCryptoProviderManager();
		if (prov == null)
			prov = m.getSuitableProvider(7, hashAlgorithm, 0, null, null);
		int result = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(hashAlgorithm, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)), 0);
		return result;
	}
	
	// Returns the length of a digest produced by the specified hash.
	public static int getDigestSizeBits(Class<? extends TElHashFunction> classRef, byte[] hashAlgorithm, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		TElCustomCryptoProvider prov = cryptoProvider;
		TElCustomCryptoProviderManager m = cryptoProviderManager;
		if (m == null) m = SBCryptoProvManager.defaultCryptoProviderManager();
		if (prov == null)
			prov = m.getSuitableProvider2(7, hashAlgorithm, SBUtils.emptyArray(), 0, null, null);
		int result = SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(hashAlgorithm, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)), 0);
		return result;
	}
	
    
	//////////////////////////////////////// HMACs /////////////////////////////////////////
	
	public final void setKey(TElHMACKeyMaterial key) {
		// The key is stored first so that reset builds the new context with it. Any data hashed so
		// far is discarded.
		FKey = key;
		reset();
	}
	
	///////////////// SHAKE Algorithms ////////////////////
	
	public final int getShakeOutputLength() {
		// Without a context, the length reads as 0 instead of failing.
		if (FContext == null)
			return 0;
		byte[] len = FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SHAKE_OUTPUT_LENGTH), null);
		
		return SBCryptoProvUtils.getIntegerPropFromBuffer(len, 0);
	}
	
	public final void setShakeOutputLength(int value) {
		// The value is silently ignored when there is no context. When a context exists, it is
		// stored as a context property in integer buffer form.
		if (FContext != null)
			FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SHAKE_OUTPUT_LENGTH), SBCryptoProvUtils.getBufferFromInteger(value));
	}
	
	// Releases the current context and starts a new one for the same algorithm,
	// keyed with the current key if one is set.
	public final void reset() {
		int algid = 0;
		// Without a context there is nothing to restart, so setKey on an object built with a
		// provider-only constructor only stores the key.
		if (FContext != null) {
			algid = FContext.getAlgorithm();
			TElCustomCryptoContext[] tempObject_ = { FContext };
			FContext.getCryptoProvider().releaseCryptoContext(tempObject_);
			FContext = tempObject_[0];
			// The algorithm is read before the old context is released. The new context then uses
			// FCryptoProvider, which may not be the provider that made the old one.
			if (FKey == null)
				FContext = FCryptoProvider.hashInit(algid, null, null, new TSBProgressFunc(), null);
			else
				FContext = FCryptoProvider.hashInit(algid, FKey.FKey, null, new TSBProgressFunc(), null);
		}
	}
	
	public final TElCustomCryptoProvider getCryptoProvider() {
		return FCryptoProvider;
	}
	
	public final void setCryptoProvider(TElCustomCryptoProvider value) {
		FCryptoProvider = value;
	}
	
	public TSBHashEncoding getOutputEncoding() {
		return FOutputEncoding;
	}
	
	public void setOutputEncoding(TSBHashEncoding value) {
		FOutputEncoding = value;
	}
	
	public final TElHMACKeyMaterial getKey() {
		return FKey;
	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(int hashAlgorithm, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else
			FCryptoProvider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(7, hashAlgorithm, 0, null, null);
		FKey = null;
		// The context is built in the constructor, so update and finish can be called right away.
		// The output is binary until setOutputEncoding changes it.
		FContext = FCryptoProvider.hashInit(hashAlgorithm, null, null, new TSBProgressFunc(), null);
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(int hashAlgorithm, TElCPParameters cpParams, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else
			FCryptoProvider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(7, hashAlgorithm, 0, null, null);
		FKey = null;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, null, cpParams, new TSBProgressFunc(), null);
		
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(byte[] hashAlgorithm, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else
			FCryptoProvider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider2(7, hashAlgorithm, SBUtils.emptyArray(), 0, null, null);
		FKey = null;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, SBUtils.emptyArray(), null, null, new TSBProgressFunc(), null);
		
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(byte[] hashAlgorithm, TElCPParameters cpParams, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else
			FCryptoProvider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider2(7, hashAlgorithm, SBUtils.emptyArray(), 0, null, null);
		FKey = null;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, SBUtils.emptyArray(), null, cpParams, new TSBProgressFunc(), null);
		
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object with the given (or default) crypto provider;
	// no digest context is created.
	public TElHashFunction(TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else
			FCryptoProvider = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
		FContext = null;
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object with the given crypto provider, or the default provider
	// of the given (or default) manager; no digest context is created.
	public TElHashFunction(TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else {
			TElCustomCryptoProviderManager m = cryptoProviderManager;
			if (m == null)
				m = SBCryptoProvManager.defaultCryptoProviderManager();
			// The manager argument only picks the default provider. It is not stored in
			// FCryptoProviderManager.
			FCryptoProvider = m.getDefaultCryptoProvider();
		}
		FContext = null;
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(int hashAlgorithm, TElHMACKeyMaterial key) {
		super();
		// The provider comes from the key itself, so the context is made by the provider that
		// holds the key material.
		FCryptoProvider = key.getCryptoProvider();
		FKey = key;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, FKey.FKey, null, new TSBProgressFunc(), null);
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(byte[] hashAlgorithm, TElHMACKeyMaterial key) {
		super();
		FCryptoProvider = key.getCryptoProvider();
		FKey = key;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, SBUtils.emptyArray(), FKey.FKey, null, new TSBProgressFunc(), null);
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(int hashAlgorithm, TElHMACKeyMaterial key, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else
			FCryptoProvider = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
		FKey = key;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, FKey.FKey, null, new TSBProgressFunc(), null);
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(byte[] hashAlgorithm, TElHMACKeyMaterial key, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else
			FCryptoProvider = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
		FKey = key;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, SBUtils.emptyArray(), FKey.FKey, null, new TSBProgressFunc(), null);
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(int hashAlgorithm, TElCPParameters cpParams, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else
		{
			if (cryptoProviderManager == null)
				cryptoProviderManager = SBCryptoProvManager.defaultCryptoProviderManager();
			FCryptoProvider = cryptoProviderManager.getSuitableProvider(7, hashAlgorithm, 0, null, null);
		}
		// The stored manager is the default one when null was passed. clone passes this value on
		// to the copy.
		FCryptoProviderManager = cryptoProviderManager;
		FKey = null;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, null, cpParams, new TSBProgressFunc(), null);
		
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(byte[] hashAlgorithm, TElCPParameters cpParams, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else
		{
			if (cryptoProviderManager == null)
				cryptoProviderManager = SBCryptoProvManager.defaultCryptoProviderManager();
			FCryptoProvider = cryptoProviderManager.getSuitableProvider2(7, hashAlgorithm, SBUtils.emptyArray(), 0, null, null);
		}
		FCryptoProviderManager = cryptoProviderManager;
		FKey = null;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, SBUtils.emptyArray(), null, cpParams, new TSBProgressFunc(), null);
		
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(int hashAlgorithm, TElHMACKeyMaterial key, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else
		{
			if (cryptoProviderManager == null)
				cryptoProviderManager = SBCryptoProvManager.defaultCryptoProviderManager();
			// The key material is passed into the provider lookup, so the chosen provider can also
			// handle the key.
			FCryptoProvider = cryptoProviderManager.getSuitableProvider(7, hashAlgorithm, 0, key.FKey, null);
		}
		FCryptoProviderManager = cryptoProviderManager;
		FKey = key;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, FKey.FKey, null, new TSBProgressFunc(), null);
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	// Constructs the object and initializes the digest state.
	// 
	// REMARKS
	// The algorithm parameter defines the hashing standard to apply: MD2, MD4,
	// MD5, SHA1, etc.
	public TElHashFunction(byte[] hashAlgorithm, TElHMACKeyMaterial key, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		super();
		if (cryptoProvider != null)
			FCryptoProvider = cryptoProvider;
		else {
			if (cryptoProviderManager == null)
				cryptoProviderManager = SBCryptoProvManager.defaultCryptoProviderManager();
			FCryptoProvider = cryptoProviderManager.getSuitableProvider2(7, hashAlgorithm, SBUtils.emptyArray(), 0, key.FKey, null);
		}
		FCryptoProviderManager = cryptoProviderManager;
		FKey = key;
		FContext = FCryptoProvider.hashInit(hashAlgorithm, SBUtils.emptyArray(), FKey.FKey, null, new TSBProgressFunc(), null);
		FOutputEncoding = TSBHashEncoding.heBinary;

	}
	
	/**
	 * Leaves every field null. The object needs its provider and context set before any hashing
	 * call.
	 */
	public TElHashFunction() {
		super();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}


}
