/*
 * Represents a key held in a remote key vault service. loadData reads a JSON key object ("kty",
 * "n"/"e" or "crv"/"x"/"y", and "key_ops") into the protected fields, and every public getter
 * calls checkLoaded before returning one of them. The encrypt, decrypt, sign and verify methods
 * build a JSON request with base64url-encoded inputs, POST it to FUrl plus an operation path
 * through FOwner.getOwner(), and read the "value" member of the reply. The permission setters flip
 * one bit of FOperations, send the resulting "key_ops" list through patchAndLoad, then read the
 * flag again to confirm the change. Request, response and payload objects are freed in finally
 * blocks, so they are released even when a call throws.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElKeyVaultKey extends TElKeyVaultObject {
	/**
	 * Bytes decoded from the "x" member by loadEC. The constructor never sets this field, so it
	 * stays null until an EC key is loaded; getBits treats null as length zero.
	 */
	protected byte[] FX;
	
	/**
	 * Bytes decoded from the "y" member by loadEC. Like FX, it is null until an EC key is loaded.
	 */
	protected byte[] FY;
	
	/**
	 * Curve name taken from "crv". It starts empty, and loadEC keeps the previous value when "crv"
	 * is absent. getBits compares it case-insensitively.
	 */
	protected String FCurve;
	
	/**
	 * Bytes decoded from the "e" member by loadRSA. The constructor sets it to an empty array.
	 */
	protected byte[] FE;
	
	/**
	 * Bytes decoded from the "n" member by loadRSA. For RSA keys, getBits derives the key size
	 * from its length.
	 */
	protected byte[] FN;
	
	/**
	 * Bit set of permitted operations: 1 encrypt, 2 decrypt, 4 sign, 8 verify, 16 wrapKey, 32
	 * unwrapKey. loadOperations rebuilds it, and each getCan* getter tests one bit.
	 */
	protected int FOperations;
	
	/**
	 * Set from "kty" by loadData. It stays vaultKeyUnknown for any key type other than RSA or EC.
	 */
	protected TSBKeyVaultKeyType FType;
	
	@Override
	protected void clear() {
		super.clear();
		// Each value is passed in a one-element array so that releaseString or releaseArray can
		// write a replacement reference back into it, and that reference is then stored in the
		// field again.
		String[] s = new String[1];
		system.fpc_initialize_array_unicodestring(s, 0);
		s[0] = FCurve;
		SBUtils.releaseString(s);
		FCurve = s[0];
		byte[][] bb1 = new byte[1][];
		byte[][] bb2 = bb1;
		system.fpc_initialize_array_dynarr(bb2, 0);
		bb2[0] = FE;
		SBUtils.releaseArray(bb2);
		FE = bb2[0];
		byte[][] bb3 = new byte[1][];
		byte[][] bb4 = bb3;
		system.fpc_initialize_array_dynarr(bb4, 0);
		bb4[0] = FN;
		SBUtils.releaseArray(bb4);
		FN = bb4[0];
		byte[][] bb5 = new byte[1][];
		byte[][] bb6 = bb5;
		system.fpc_initialize_array_dynarr(bb6, 0);
		bb6[0] = FX;
		SBUtils.releaseArray(bb6);
		FX = bb6[0];
		byte[][] bb7 = new byte[1][];
		byte[][] bb8 = bb7;
		system.fpc_initialize_array_dynarr(bb8, 0);
		bb8[0] = FY;
		SBUtils.releaseArray(bb8);
		FY = bb8[0];
		// Resetting the mask and type means no permission or key kind from the earlier data
		// outlives a clear.
		FOperations = 0;
		FType = TSBKeyVaultKeyType.vaultKeyUnknown;
	}
	
	/**
	 * Starts the object with an empty curve and empty RSA arrays, no operations and an unknown
	 * type. FX and FY are left null.
	 */
	public TElKeyVaultKey(TElKeyVaultObjects owner) {
		super(owner);
		FCurve = SBStrUtils.EmptyString;
		FE = SBUtils.emptyArray();
		FN = SBUtils.emptyArray();
		FOperations = 0;
		FType = TSBKeyVaultKeyType.vaultKeyUnknown;
	}
	
	@Override
	public void Destroy() {
		// Adds no cleanup of its own; the inherited Destroy does all of it.
		super.Destroy();
	}
	
	public final byte[] decrypt(TSBKeyVaultEncryptionAlgorithm algorithm, byte[] data) {
		// The result is the base64url-decoded "value" of the service reply. The input data is sent
		// base64url-encoded, together with the algorithm name under "alg".
		byte[] Result = new byte[0];
		TElJsonObject req = new TElJsonObject();
		try
		{
			req.setStringValue("alg", TElKeyVaultUtils.encryptionAlgorithmToStr(TElKeyVaultUtils.class, algorithm));
			req.setStringValue("value", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, data));
			String[] s = new String[1];
			system.fpc_initialize_array_unicodestring(s, 0);
			s[0] = "";
			String[] s1 = new String[3];
			system.fpc_initialize_array_unicodestring(s1, 0);
			// The URL is FUrl followed by "/decrypt" and the api-version query, for example "<key
			// url>/decrypt?api-version=7.1".
			s1[0] = FUrl;
			s1[1] = "/decrypt";
			s1[2] = "?api-version=7.1";
			system.fpc_unicodestr_concat_multi(s, s1);
			String url = s[0];
			// The POST goes through the owner's owner with 200 as one of its arguments. A failure
			// there propagates after both finally blocks have run.
			TElKeyVaultResponse resp = FOwner.getOwner().performPost(url, req, 200, false, true, false);
			try
			{
				// The body is cast to TElJsonObject. If the reply has a different body type, this
				// cast throws ClassCastException.
				Result = TElKeyVaultUtils.base64UrlDecodeArray(TElKeyVaultUtils.class, ((TElJsonObject)resp.getBody()).getStringValue("value"));
			}
			finally
			{
				// Frees the response even when decoding fails, then releases the url string
				// through the same one-element-array pattern.
				Object[] tempVar = {resp};
				SBUtils.freeAndNil(tempVar);
				resp = (TElKeyVaultResponse)tempVar[0];
				String[] tempVar1 = new String[1];
				system.fpc_initialize_array_unicodestring(tempVar1, 0);
				tempVar1[0] = url;
				SBUtils.releaseString(tempVar1);
				url = tempVar1[0];
			}
		}
		finally
		{
			// The outer finally frees the request whether or not the POST succeeded.
			Object[] tempVar2 = {req};
			SBUtils.freeAndNil(tempVar2);
			req = (TElJsonObject)tempVar2[0];
		}
		return Result;
	}
	
	public final byte[] encrypt(TSBKeyVaultEncryptionAlgorithm algorithm, byte[] data) {
		// Follows the same request, POST and decode path as decrypt, posting to "/encrypt"
		// instead. The "value" of the reply becomes the result bytes.
		byte[] Result = new byte[0];
		TElJsonObject req = new TElJsonObject();
		try
		{
			req.setStringValue("alg", TElKeyVaultUtils.encryptionAlgorithmToStr(TElKeyVaultUtils.class, algorithm));
			req.setStringValue("value", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, data));
			String[] s = new String[1];
			system.fpc_initialize_array_unicodestring(s, 0);
			s[0] = "";
			String[] s4 = new String[3];
			system.fpc_initialize_array_unicodestring(s4, 0);
			s4[0] = FUrl;
			s4[1] = "/encrypt";
			s4[2] = "?api-version=7.1";
			system.fpc_unicodestr_concat_multi(s, s4);
			String url = s[0];
			TElKeyVaultResponse resp = FOwner.getOwner().performPost(url, req, 200, false, true, false);
			try
			{
				Result = TElKeyVaultUtils.base64UrlDecodeArray(TElKeyVaultUtils.class, ((TElJsonObject)resp.getBody()).getStringValue("value"));
			}
			finally
			{
				Object[] tempVar = {resp};
				SBUtils.freeAndNil(tempVar);
				resp = (TElKeyVaultResponse)tempVar[0];
				String[] s1 = new String[1];
				system.fpc_initialize_array_unicodestring(s1, 0);
				s1[0] = url;
				SBUtils.releaseString(s1);
				url = s1[0];
			}
		}
		finally
		{
			Object[] tempVar2 = {req};
			SBUtils.freeAndNil(tempVar2);
			req = (TElJsonObject)tempVar2[0];
		}
		return Result;
	}
	
	public final int getBits() {
		// A null FType would make the switch throw NullPointerException, but the constructors and
		// clear set it to vaultKeyUnknown.
		int Result = 0;
		checkLoaded();
		switch (FType) {
			case vaultKeyRSA:
				if (FN != null)
				{
					// For RSA, the size is the byte length of the "n" value times eight (<<3). For
					// example, a 256-byte value gives 2048, and an empty or null value gives 0.
					Result = FN.length;
				}
				else
				{
					Result = 0;
				}
				Result = Result << 3;
				break;
			case vaultKeyEC:
			{
				// The named curves map to fixed sizes, so P-521 reports 521 rather than the 528
				// that its 66-byte coordinate would give.
				if (SBStrUtils.stringEqualsIgnoreCase(FCurve, "P-256") || SBStrUtils.stringEqualsIgnoreCase(FCurve, "P-256K"))
				{
					Result = 256;
				}
				else 
				{
					if (SBStrUtils.stringEqualsIgnoreCase(FCurve, "P-384"))
					{
						Result = 384;
					}
					else 
					{
						if (SBStrUtils.stringEqualsIgnoreCase(FCurve, "P-521"))
						{
							Result = 521;
						}
						else 
						{
							// For any other curve name, the size falls back to the byte length of
							// X times eight. For example, a 32-byte X gives 256.
							if (FX != null)
							{
								Result = FX.length;
							}
							else
							{
								Result = 0;
							}
							Result = Result << 3;
						}
					}
				}
				break;
			}
			default:
				// Key types other than RSA and EC report 0 bits.
				break;
		}
		return Result;
	}
	
	protected final byte[] getByteArray(TElJsonObject req, String key) {
		// Returns the base64url-decoded bytes of the named member, or an empty array when the
		// member is missing or empty. It never returns null.
		byte[] Result = new byte[0];
		String b64 = req.getStringValue(key, SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(b64))
		{
			Result = TElKeyVaultUtils.base64UrlDecodeArray(TElKeyVaultUtils.class, b64);
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar, 0);
			tempVar[0] = b64;
			SBUtils.releaseString(tempVar);
			b64 = tempVar[0];
		}
		else
			Result = SBUtils.emptyArray();
		return Result;
	}
	
	public final boolean getCanDecrypt() {
		boolean Result = false;
		checkLoaded();
		// Tests bit 2 of the mask; the sibling getters below test bits 1, 4, 32, 8 and 16 the same
		// way.
		Result = TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 2);
		return Result;
	}
	
	public final boolean getCanEncrypt() {
		boolean Result = false;
		checkLoaded();
		Result = TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 1);
		return Result;
	}
	
	public final boolean getCanSign() {
		boolean Result = false;
		checkLoaded();
		Result = TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 4);
		return Result;
	}
	
	public final boolean getCanUnwrapKey() {
		boolean Result = false;
		checkLoaded();
		Result = TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 32);
		return Result;
	}
	
	public final boolean getCanVerify() {
		boolean Result = false;
		checkLoaded();
		Result = TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 8);
		return Result;
	}
	
	public final boolean getCanWrapKey() {
		boolean Result = false;
		checkLoaded();
		Result = TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 16);
		return Result;
	}
	
	public final String getCurve() {
		String Result = "";
		checkLoaded();
		Result = FCurve;
		return Result;
	}
	
	public final byte[] getE() {
		byte[] Result = new byte[0];
		checkLoaded();
		Result = FE;
		return Result;
	}
	
	@Override
	protected String getId(TElJsonObject req) {
		String Result = "";
		Result = req.getStringValue("kid", SBStrUtils.EmptyString);
		if (SBStrUtils.stringIsEmpty(Result))
		{
			TElJsonObject key = req.getObjectIfExists("key");
			if (key != null)
				Result = key.getStringValue("kid", SBStrUtils.EmptyString);
		}
		return Result;
	}
	
	public final byte[] getN() {
		byte[] Result = new byte[0];
		checkLoaded();
		Result = FN;
		return Result;
	}
	
	public final TSBKeyVaultKeyType getKeyType() {
		// Public wrapper around getType, so it also calls checkLoaded.
		TSBKeyVaultKeyType result = TSBKeyVaultKeyType.vaultKeyUnknown;
		result = getType();
		return result;
	}
	
	protected final TSBKeyVaultKeyType getType() {
		TSBKeyVaultKeyType Result = TSBKeyVaultKeyType.vaultKeyUnknown;
		checkLoaded();
		Result = FType;
		return Result;
	}
	
	public final byte[] getX() {
		byte[] Result = new byte[0];
		checkLoaded();
		Result = FX;
		return Result;
	}
	
	public final byte[] getY() {
		byte[] Result = new byte[0];
		checkLoaded();
		Result = FY;
		return Result;
	}
	
	@Override
	protected void loadData(TElJsonObject req) {
		// The base class fields load first. When there is no "key" object, the key fields keep
		// their current values.
		super.loadData(req);
		TElJsonObject key = req.getObjectIfExists("key");
		if (key != null)
		{
			String ktyStr = key.getStringValue("kty", "");
			if (SBStrUtils.stringEqualsIgnoreCase(ktyStr, "RSA"))
			{
				FType = TSBKeyVaultKeyType.vaultKeyRSA;
				loadRSA(key);
			}
			else 
			{
				// A "kty" other than RSA or EC leaves FType and the key material unchanged, but
				// "key_ops" is still read.
				if (SBStrUtils.stringEqualsIgnoreCase(ktyStr, "EC"))
				{
					FType = TSBKeyVaultKeyType.vaultKeyEC;
					loadEC(key);
				}
			}
			TElJsonArray ops = key.getArrayIfExists("key_ops");
			// A missing "key_ops" array passes null, which leaves FOperations as it was.
			loadOperations(ops);
		}
	}
	
	protected final void loadEC(TElJsonObject req) {
		// The current FCurve is the default, so a reply without "crv" does not clear it.
		FCurve = req.getStringValue("crv", FCurve);
		FX = getByteArray(req, "x");
		FY = getByteArray(req, "y");
	}
	
	protected final void loadOperations(TElJsonArray req) {
		// A null array leaves FOperations unchanged, while any non-null array replaces it
		// completely.
		if (req != null)
		{
			FOperations = 0;
			int i = 0;
			// An empty array gives to1 = -1, so the loop is skipped and the mask stays 0.
			// Operation names compare case-insensitively, and unknown names are ignored. For
			// example, ["sign","VERIFY","foo"] gives 4|8 = 12; a duplicate name only sets the same
			// bit again.
			int to1 = req.getLength() - 1;
			if (0 <= to1)
			{
				do
				{
					String oper = req.getStringValue(i, SBStrUtils.EmptyString);
					if (SBStrUtils.stringEqualsIgnoreCase(oper, "decrypt"))
						FOperations |= 2;
					else 
					{
						if (SBStrUtils.stringEqualsIgnoreCase(oper, "encrypt"))
							FOperations |= 1;
						else 
						{
							if (SBStrUtils.stringEqualsIgnoreCase(oper, "sign"))
								FOperations |= 4;
							else 
							{
								if (SBStrUtils.stringEqualsIgnoreCase(oper, "unwrapKey"))
									FOperations |= 0x20;
								else 
								{
									if (SBStrUtils.stringEqualsIgnoreCase(oper, "verify"))
										FOperations |= 8;
									else 
									{
										if (SBStrUtils.stringEqualsIgnoreCase(oper, "wrapKey"))
											FOperations |= 0x10;
									}
								}
							}
						}
					}
					i++;
				}
				while(i <= to1);
			}
		}
	}
	
	protected final void loadRSA(TElJsonObject req) {
		FN = getByteArray(req, "n");
		FE = getByteArray(req, "e");
	}
	
	public final void setCanDecrypt(boolean value) {
		// Both state checks run before any request is sent. No request is made when the flag
		// already has the requested value.
		checkNotManaged();
		checkNotUpdated();
		if (getCanDecrypt() != value)
		{
			setOperation(2, value);
			// The flag is read again after patchAndLoad has reloaded the key. If the reply did not
			// apply the change, error 28678 is thrown.
			if (getCanDecrypt() != value)
				throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
		}
	}
	
	public final void setCanEncrypt(boolean value) {
		checkNotManaged();
		checkNotUpdated();
		if (getCanEncrypt() != value)
		{
			setOperation(1, value);
			if (getCanEncrypt() != value)
				throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
		}
	}
	
	public final void setCanSign(boolean value) {
		checkNotManaged();
		checkNotUpdated();
		if (getCanSign() != value)
		{
			setOperation(4, value);
			if (getCanSign() != value)
				throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
		}
	}
	
	public final void setCanUnwrapKey(boolean value) {
		checkNotManaged();
		checkNotUpdated();
		if (getCanUnwrapKey() != value)
		{
			setOperation(32, value);
			if (getCanUnwrapKey() != value)
				throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
		}
	}
	
	public final void setCanVerify(boolean value) {
		checkNotManaged();
		checkNotUpdated();
		if (getCanVerify() != value)
		{
			setOperation(8, value);
			if (getCanVerify() != value)
				throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
		}
	}
	
	public final void setCanWrapKey(boolean value) {
		checkNotManaged();
		checkNotUpdated();
		if (getCanWrapKey() != value)
		{
			setOperation(16, value);
			if (getCanWrapKey() != value)
				throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
		}
	}
	
	protected final void setOperation(int operation, boolean enabled) {
		// Works on a copy of FOperations in a one-element array. The field itself changes only
		// through the data that patchAndLoad loads back.
		int[] oops = {FOperations};
		TElKeyVaultUtils.setOperation(TElKeyVaultUtils.class, oops, operation, enabled);
		int ops = oops[0];
		TElJsonObject payload = new TElJsonObject();
		try
		{
			// The whole new mask is sent as a list under "key_ops", not just the one bit that
			// changed.
			payload.setValue("key_ops", TElKeyVaultUtils.formatOperations(TElKeyVaultUtils.class, ops));
			patchAndLoad(payload);
		}
		finally
		{
			Object[] tempVar = {payload};
			// Frees the payload even when patchAndLoad throws.
			SBUtils.freeAndNil(tempVar);
			payload = (TElJsonObject)tempVar[0];
		}
	}
	
	public final byte[] sign(TSBKeyVaultSignatureAlgorithm algorithm, byte[] data) {
		// Same request, POST and decode path as decrypt, using a signature algorithm name and
		// posting to "/sign". The returned bytes are the decoded "value".
		byte[] Result = new byte[0];
		TElJsonObject req = new TElJsonObject();
		try
		{
			req.setStringValue("alg", TElKeyVaultUtils.signatureAlgorithmToStr(TElKeyVaultUtils.class, algorithm));
			req.setStringValue("value", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, data));
			String[] s = new String[1];
			system.fpc_initialize_array_unicodestring(s, 0);
			s[0] = "";
			String[] s4 = new String[3];
			system.fpc_initialize_array_unicodestring(s4, 0);
			s4[0] = FUrl;
			s4[1] = "/sign";
			s4[2] = "?api-version=7.1";
			system.fpc_unicodestr_concat_multi(s, s4);
			String url = s[0];
			TElKeyVaultResponse resp = FOwner.getOwner().performPost(url, req, 200, false, true, false);
			try
			{
				Result = TElKeyVaultUtils.base64UrlDecodeArray(TElKeyVaultUtils.class, ((TElJsonObject)resp.getBody()).getStringValue("value"));
			}
			finally
			{
				Object[] tempVar = {resp};
				SBUtils.freeAndNil(tempVar);
				resp = (TElKeyVaultResponse)tempVar[0];
				String[] s1 = new String[1];
				system.fpc_initialize_array_unicodestring(s1, 0);
				s1[0] = url;
				SBUtils.releaseString(s1);
				url = s1[0];
			}
		}
		finally
		{
			Object[] tempVar2 = {req};
			SBUtils.freeAndNil(tempVar2);
			req = (TElJsonObject)tempVar2[0];
		}
		return Result;
	}
	
	public final boolean verify(TSBKeyVaultSignatureAlgorithm algorithm, byte[] digest, byte[] signature) {
		// Sends the digest and the signature as separate base64url members. The result is the
		// boolean "value" of the reply.
		boolean Result = false;
		// url is declared outside the try blocks, so the outer finally can release it again. It is
		// empty there if the failure happened before it was built.
		String url = "";
		TElJsonObject req = new TElJsonObject();
		try
		{
			req.setStringValue("alg", TElKeyVaultUtils.signatureAlgorithmToStr(TElKeyVaultUtils.class, algorithm));
			req.setStringValue("digest", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, digest));
			req.setStringValue("value", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, signature));
			String[] s = new String[1];
			system.fpc_initialize_array_unicodestring(s, 0);
			s[0] = "";
			String[] s4 = new String[3];
			system.fpc_initialize_array_unicodestring(s4, 0);
			s4[0] = FUrl;
			s4[1] = "/verify";
			s4[2] = "?api-version=7.1";
			system.fpc_unicodestr_concat_multi(s, s4);
			url = s[0];
			TElKeyVaultResponse resp = FOwner.getOwner().performPost(url, req, 200, false, true, false);
			try
			{
				// Unlike the other operations, the "value" member is read as a boolean rather than
				// decoded as bytes.
				Result = ((TElJsonObject)resp.getBody()).getBooleanValue("value");
			}
			finally
			{
				Object[] tempVar = {resp};
				SBUtils.freeAndNil(tempVar);
				resp = (TElKeyVaultResponse)tempVar[0];
				String[] s1 = new String[1];
				system.fpc_initialize_array_unicodestring(s1, 0);
				s1[0] = url;
				SBUtils.releaseString(s1);
				url = s1[0];
			}
		}
		finally
		{
			Object[] tempVar2 = {req};
			SBUtils.freeAndNil(tempVar2);
			req = (TElJsonObject)tempVar2[0];
			String[] s2 = new String[1];
			system.fpc_initialize_array_unicodestring(s2, 0);
			s2[0] = url;
			SBUtils.releaseString(s2);
			url = s2[0];
		}
		return Result;
	}
	
	public TElKeyVaultKey() {
		// Unlike the owner constructor, this one leaves FCurve, FE, FN and FType unset, so they
		// stay null.
		super();
	}
	
	// Looked up by name through create()
	public static TElKeyVaultKey create__fpcvirtualclassmethod__(Class<? extends TElKeyVaultObject> cls, TElKeyVaultObjects owner) {
		// Ignores cls and always builds a TElKeyVaultKey bound to owner.
		return new TElKeyVaultKey(owner);
	}
	
	public static TElKeyVaultKey create(Class<? extends TElKeyVaultObject> cls, TElKeyVaultObjects owner) {
		// Looks up the method by that name on cls through VirtualClassMethod and calls it with
		// owner. The result is cast to TElKeyVaultKey, so whatever that method returns must be of
		// that type.
		VirtualClassMethod m = new VirtualClassMethod(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElKeyVaultObjects.class});
		return m.invoke(owner);
	}
	
	
	/**
	 * Binds a named method to an instance and parameter types. invoke forwards the owner and casts
	 * the result.
	 */
	private static final class VirtualClassMethod extends FpcBaseProcVarType {
		public VirtualClassMethod() {
			super();
		}
		
		public VirtualClassMethod(Object instance, String name, Class[] paramTypes) {
			super(instance, name, paramTypes);
		}
		
		public VirtualClassMethod(TMethod m) {
			super(m);
		}
		
		
		public final TElKeyVaultKey invoke(TElKeyVaultObjects owner) {
			return (TElKeyVaultKey)invokeObjectFunc(new Object[] {owner});
		}
	}
	
	/**
	 * Has an empty body, so the static initializer that calls it has no effect.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
