/*
 * Abstract key bound to a crypto provider. Subclasses supply generation, cloning, property and
 * attribute access, and the public and secret import and export entry points. This class keeps the
 * provider and an owner id, and offers a checked binary format for public keys:
 * internalExportPublic writes the blob that internalImportPublic parses and verifies. By-reference
 * outputs are one-element arrays whose slot 0 the callee fills. Instances come either from the
 * constructors or from create, which dispatches by reflection to a per-class static factory.
 */
package obnorix.Base;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElCustomCryptoKey extends TSBBaseObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public abstract void commit(TElCPParameters paramBase);

    /**
     * Default for keys that cannot compare themselves: it always throws EElCryptoProviderError, as
     * does the three-argument equals below.
     */
    public boolean matches(TElCustomCryptoKey customCryptoKey, TElCPParameters paramBase)
    {
        throw new EElCryptoProviderError(88067, "Unsupported operation");
    }

    public boolean equals(TElCustomCryptoKey customCryptoKey, boolean equalPublicPart, TElCPParameters paramBase)
    {
        throw new EElCryptoProviderError(88067, "Unsupported operation");
    }

    public abstract TElCustomCryptoKeyContainer getKeyContainer();
    public abstract String getKeyHandle();

    /**
     * Object-valued properties are unsupported at this level, so any id throws, for both get and
     * set.
     */
    public TObject getKeyObjectProp(byte [] id, TObject defaultValue)
    {
        throw new EElCryptoProviderError(88069, "Invalid key property");
    }

    public void setKeyObjectProp(byte [] id, TObject value)
    {
        throw new EElCryptoProviderError(88069, "Invalid key property");
    }

    public abstract byte [] getKeyAttribute(byte[] oid, TSBBoolean present, byte [] defValue);
    public abstract void setKeyAttribute(byte[] oid, byte [] value, boolean critical);
    public abstract byte [] getIV();
    public abstract void setIV(byte [] value);
    public abstract void generate(int flags, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressObj);
    public abstract TElCustomCryptoKey clone(TElCPParameters parameters);
    public abstract TElCustomCryptoKey clonePublic(TElCPParameters parameters);
    public abstract int getBits();
    public abstract void changeAlgorithm(int newAlgorithm);

    public abstract int getAlgorithm();
    public abstract int getMode();
    public abstract void setMode(int value);
    public abstract boolean getIsValid();
    public abstract boolean getIsPublic();
    public abstract boolean getIsSecret();
    public abstract boolean getIsExportable();
    public abstract boolean getIsPersistent();
    public abstract void update(TElCPParameters parameters);
    public abstract void persistentiate(TElCPParameters parameters) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException;
    public abstract void importPublic(byte [] Data, int Offset, int Size, TElCPParameters parameters);
    public abstract void exportPublic(byte [][] /*&*/ Data, int Offset, int [] /*&*/ Size, TElCPParameters parameters);
    public abstract void importSecret(byte [] Data, int Offset, int Size, TElCPParameters parameters);
    public abstract void exportSecret(byte [][] /*&*/ Data, int Offset, int [] /*&*/ Size, TElCPParameters parameters);
    public abstract byte [] getKeyProp(byte [] id, byte [] defValue);
    public abstract void setKeyProp(byte [] id, byte [] value);
    protected TElCustomCryptoProvider FCryptoProvider;

    /**
     * Leaves FCryptoProvider and FOwnerUniqueID null.
     */
    public TElCustomCryptoKey()
    {
    }

    public abstract boolean asyncOperationFinished();

    /**
     * Keeps the provider and, in FOwnerUniqueID, the result of SBBufferUtils.cloneArray on the
     * provider's FUniqueID; a null provider raises NullPointerException when that field is read.
     */
    public TElCustomCryptoKey(TElCustomCryptoProvider elCryptoProvider)
	{
		this.FCryptoProvider = elCryptoProvider;
		this.FOwnerUniqueID = SBBufferUtils.cloneArray(elCryptoProvider.FUniqueID);
	}

	public abstract byte [] getValue();

	public abstract void setValue(byte [] value);

	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	public abstract void prepareForSigning(boolean forSigning);

    public abstract void prepareForEncryption(boolean forEncryption);

    public abstract void cancelPreparation() throws InterruptedException;

	public abstract void clearPublic();

	public abstract void clearSecret();

	public abstract void reset();

	/**
	 * Owner id taken at construction and handed to SBUtils.releaseArray in Destroy.
	 */
	protected byte [] FOwnerUniqueID;

	public void Destroy()
	{
		// The one-element array lets SBUtils.releaseArray replace the reference; the field then
		// takes whatever the array holds afterwards, before the base Destroy runs.
		byte [][] tmpref = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpref, 0);
		tmpref[0] = FOwnerUniqueID;
		SBUtils.releaseArray(tmpref);
		FOwnerUniqueID = tmpref[0];
		super.Destroy();
	}

	// Blob layout: algorithm (2), key length (2), key, parameters length (2),
	// parameters, SHA-256 of all preceding bytes (32)
	protected final void internalImportPublic(byte [] data, int offset, int size,
		int [] /*&*/ algorithm, byte [][] /*&*/ publicKey, byte [][] /*&*/ parameters)
	{
		int magic;
		int keyLen;
		int minLen;
		int maxLen;
		int paramLen;
		int totalLen;
		int check;

		// 38 bytes is a blob with an empty key and no parameters: three 2-byte fields plus the
		// 32-byte digest.
		if (size < 6 + 32)
		{
			throw new EElCryptoProviderError(88070, "Invalid key material");
		}
		// Algorithm and key length are read as big-endian 16-bit values, the byte order
		// internalExportPublic writes.
		magic = (((int) data[offset + 0] & 0xff) << 8) + (((int) data[offset
				+ 1] & 0xff));
		keyLen = (((int) data[offset + 2] & 0xff) << 8) + (((int) data[offset
				+ 3] & 0xff));
		// Smallest size once the key length is known; parameter bytes are added to the check after
		// their length is read.
		totalLen = 6 + 32 + keyLen;
		if (totalLen > size)
		{
			throw new EElCryptoProviderError(88070, "Invalid key material");
		}
		// Allowed key length range and expected parameters length per algorithm
		switch (magic) {
		case 0x7001:
			minLen = 1;
			paramLen = 0;
			maxLen = 32;
			break;
		case 0x7002:
			minLen = 8;
			paramLen = 8;
			maxLen = 8;
			break;
		case 0x7003:
			minLen = 24;
			paramLen = 8;
			maxLen = 24;
			break;
		case 0x7004:
			minLen = 1;
			paramLen = 8;
			maxLen = 16;
			break;
		case 0x7005:
			minLen = 16;
			paramLen = 16;
			maxLen = 16;
			break;
		case 0x7006:
			minLen = 24;
			paramLen = 16;
			maxLen = 24;
			break;
		case 0x7007:
			minLen = 32;
			paramLen = 16;
			maxLen = 32;
			break;
		case 0x7010:
			minLen = 4;
			paramLen = 8;
			maxLen = 56;
			break;
		case 0x7011:
		case 0x7012:
		case 0x7015:
			minLen = 16;
			paramLen = 16;
			maxLen = 32;
			break;
		case 0x7013:
		case 0x7014:
			minLen = 16;
			paramLen = 8;
			maxLen = 16;
			break;
		// Algorithm values not listed above fall here: a key of 1 to 56 bytes and no parameters.
		default:
			minLen = 1;
			paramLen = 0;
			maxLen = 56;
		}
		if ((keyLen < minLen) || (keyLen > maxLen))
		{
			throw new EElCryptoProviderError(88070, "Invalid key material");
		}
		// The parameter length follows the key and must equal the algorithm's expected length or
		// be zero, so parameters may be omitted.
		check = (((int) data[offset + 4 + keyLen] & 0xff) << 8)
				+ ((int) data[offset + 5 + keyLen] & 0xff);
		if ((check != paramLen) && (check != 0))
		{
			throw new EElCryptoProviderError(88070, "Invalid key material");
		}
		// Example: for 0x7002 with an 8-byte key and 8 parameter bytes, the blob needs 6+8+8+32 =
		// 54 bytes.
		if (totalLen + check > size)
		{
			throw new EElCryptoProviderError(88070, "Invalid key material");
		}
		byte[] keyInfoHash = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0],
				new byte[32], false, true);
		SBBufferUtils.sbMove(data, offset + 6 + keyLen + check, keyInfoHash, 0,
				32);
		// The digest covers every byte before the stored hash (header, key, length field and
		// parameters), so changing any one of them fails the comparison.
		byte[] hash = SBBufferUtils
				.digestToByteArray256(SBSHA2.hashSHA256(data, offset, 6 + keyLen
						+ check));
		if (!SBBufferUtils.compareMem(keyInfoHash, 0, hash, 0, 32))
		{
			throw new EElCryptoProviderError(88070, "Invalid key material");
		}
		// Outputs are written only after every check passes, so a rejected blob leaves the
		// caller's arrays untouched.
		algorithm[0] = magic;

		byte[] publicKey1 = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0],
				new byte[keyLen], false, true);
		// Sized by the length actually read, so a blob with a zero parameter length yields an
		// empty parameters array.
		byte[] parameters1 = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0],
				new byte[check], false, true);
		SBBufferUtils.sbMove(data, offset + 4, publicKey1, 0, keyLen);
		SBBufferUtils.sbMove(data, offset + 6 + keyLen, parameters1, 0,
				check);
		publicKey[0] = publicKey1;
		parameters[0] = parameters1;
	}

	// Writes the blob read by internalImportPublic; with size[0] == 0 only the
	// required size is returned
	protected final void internalExportPublic(int algorithm, byte [] publicKey,
		byte [] parameters, byte [][] /*&*/ data, int offset, int [] /*&*/ size)
	{
		int totalSize;
		int n;
		int k;
		byte[] hash;

		// Required size is 38 plus the key and parameter lengths; a null key or null parameters
		// count as empty.
		totalSize = 6 + 32 + ((publicKey != null) ? publicKey.length : 0)
				+ ((parameters != null) ? parameters.length : 0);
		if (totalSize > size[0])
		{
			// A zero size[0] acts as a size query: since the total is at least 38, such a call
			// always lands here and only reports the needed size.
			if (size[0] != 0)
			{
				throw new EElCryptoProviderError(88080, "Buffer too small");
			}
			else
			{
				size[0] = totalSize;
			}
		}
		else
		{
			// data[0] must already hold offset+totalSize bytes, because the method writes into it
			// and does not allocate; size[0] ends as the byte count written.
			size[0] = totalSize;
			n = ((publicKey != null) ? publicKey.length : 0);
			k = ((parameters != null) ? parameters.length : 0);
			// Algorithm and lengths are written as two big-endian bytes each, which keeps only the
			// low 16 bits of each value; no per-algorithm range is checked here, only on import.
			data[0][offset + 0] = (byte)((algorithm >> 8) & 0xff);
			data[0][offset + 1] = (byte)(algorithm & 0xff);
			data[0][offset + 2] = (byte)((n >> 8) & 0xff);
			data[0][offset + 3] = (byte)(n & 0xff);
			SBBufferUtils.sbMove(publicKey, 0, data[0], offset + 4, n);
			data[0][offset + 4 + n] = (byte)((k >> 8) & 0xff);
			data[0][offset + 5 + n] = (byte)(k & 0xff);
			SBBufferUtils.sbMove(parameters, 0, data[0], offset + 6 + n, k);

			// Hashes the first 6+n+k bytes and appends the digest; for example, a 16-byte key with
			// no parameters hashes 22 bytes and gives a 54-byte blob.
			hash = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(data[0], offset, size[0] - 32));
			SBBufferUtils.sbMove(hash, 0, data[0], offset + 6 + n + k, 32);
		}
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElCustomCryptoKey create(Class<? extends TElCustomCryptoKey> cls, TElCustomCryptoProvider Provider)
	{
		// Builds a wrapper from the class, the static method name and its (Class, provider)
		// signature, then invokes it passing the provider.
		__fpc_virtualclassmethod_pv_t __fpc_virtualclassmethod_pv = new __fpc_virtualclassmethod_pv_t(
				cls, "create__fpcvirtualclassmethod__", new Class[] {
						Class.class, TElCustomCryptoProvider.class });
		return __fpc_virtualclassmethod_pv.invoke(Provider);
	}

	public static TElCustomCryptoKey create__fpcvirtualclassmethod__(
			Class<? extends TElCustomCryptoKey> _self,
			TElCustomCryptoProvider Provider)
	{
		// This base version builds nothing and returns null.
		TElCustomCryptoKey self = null;
		return self;
	}

	/**
	 * Typed wrapper over FpcBaseProcVarType that casts the reflective call's result to a key.
	 */
	private static final class __fpc_virtualclassmethod_pv_t extends FpcBaseProcVarType
	{
		__fpc_virtualclassmethod_pv_t(Object cls, String name,
				Class[] paramTypes)
		{
			super(cls, name, paramTypes);
		}

		public TElCustomCryptoKey invoke(TElCustomCryptoProvider Provider)
		{
			return (TElCustomCryptoKey) invokeObjectFunc(new Object[] { Provider });
		}
	}

}
