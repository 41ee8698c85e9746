/*
 * Represents a private key that lives in a remote key vault and is identified only by its name,
 * held in FName. Most queries, such as algorithm, bit size, exportability, curve and public
 * components, are forwarded by that name to the owning TElKeyVaultCryptoProvider. exportSecret
 * fetches the private material on demand, recodes PEM or PKCS#12 content into a local encoding and
 * caches it in FSecret until a caller copies it out. EC domain parameters are built lazily from
 * the curve name the provider reports. Properties the key does not interpret itself are kept in
 * two parallel lists. Operations the vault key cannot perform throw
 * EElKeyVaultCryptoProviderError.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElECError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBPEM;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509Ext;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDomainParameters;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElPKCS8PrivateKey;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressFunc;

class TElKeyVaultCryptoKey extends TElCustomCryptoKey
{

	/**
	 * Binds to a method by target object, method name and parameter types, and calls it through
	 * the FpcBaseProcVarType machinery; create uses it to reach a static factory by name.
	 */
	private static final class VirtualClassMethod extends FpcBaseProcVarType
	{
		public VirtualClassMethod()
		{
		}

		public VirtualClassMethod(Object obj, String name, Class classes[])
		{
			super(obj, name, classes);
		}
		
		public VirtualClassMethod(TMethod method)
		{
			super(method);
		}
		
		/**
		 * Passes the provider as the only argument and casts the returned object, so the bound
		 * method must return a TElKeyVaultCryptoKey or the cast fails.
		 */
		public final TElKeyVaultCryptoKey invoke(TElCustomCryptoProvider provider)
		{
			return (TElKeyVaultCryptoKey)invokeObjectFunc(new Object[] { provider });
		}

	}
	
	/**
	 * Assigned only through setKeyContainer and clone; a clone shares the same container reference
	 * rather than getting its own.
	 */
	protected TElCustomCryptoKeyContainer FKeyContainer;
	/**
	 * Holds 32767 while unset, as after construction and reset. exportSecret dispatches on this
	 * field, and getAlgorithm returns it only for temporary keys.
	 */
	protected int FAlgorithm;
	/**
	 * Stays null until setECParameters builds it. This key owns the object: Destroy and reset free
	 * it, and clone gives the copy its own instance.
	 */
	protected TElECDomainParameters FECParams;
	/**
	 * 32767 marks "not yet detected"; getKeyProp calls detectHashAlgorithm while it still holds
	 * that value, and the value survives when no curve matches.
	 */
	protected int FHashAlgorithm;
	/**
	 * The vault key name; it is the only identity the provider calls use, and an empty name makes
	 * getIsValid, getIsPublic and getIsSecret all false.
	 */
	protected String FName;
	
	/**
	 * Parallel to FPropValues: the value for FPropIds entry i is FPropValues entry i, and
	 * setKeyProp keeps both lists the same length.
	 */
	protected TElByteArrayList FPropIds;
	protected TElByteArrayList FPropValues;
	
	protected boolean FPublicCleared;
	/**
	 * Cache of the recoded private key. It is empty until exportSecret fills it, and it is
	 * released again after a successful copy, so the next export fetches from the provider again.
	 */
	protected byte FSecret[];
	protected boolean FSecretCleared;
	/**
	 * When true, getAlgorithm returns FAlgorithm instead of asking the provider.
	 */
	protected boolean FTempKey;
	
	/**
	 * Builds the bound call in a local proc var, deep-copies it into virtualClassMethod and
	 * invokes that copy with the provider.
	 */
	public static TElKeyVaultCryptoKey create(Class<? extends TElCustomCryptoKey> cls, TElCustomCryptoProvider provider)
	{
		VirtualClassMethod virtualClassMethod = new VirtualClassMethod();
		// the target is resolved by name at run time
		FpcBaseProcVarType procVar = new VirtualClassMethod(cls, "create__fpcvirtualclassmethod__", new Class[] {
			Class.class, TElCustomCryptoProvider.class
		});
		procVar.fpcDeepCopy(virtualClassMethod);
		return virtualClassMethod.invoke(provider);
	}

	/**
	 * The default target ignores cls and always builds a plain TElKeyVaultCryptoKey for the
	 * provider.
	 */
	public static TElKeyVaultCryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> cls, TElCustomCryptoProvider provider)
	{
		return new TElKeyVaultCryptoKey(provider);
	}


	public TElKeyVaultCryptoKey(TElCustomCryptoProvider provider)
	{
		super(provider);
		// Both algorithm fields start at the 32767 unset marker, which getKeyProp tests before
		// detecting a hash.
		FAlgorithm = 32767; /* 0x7fff */
		FECParams = null;
		FHashAlgorithm = 32767; /* 0x7fff */
		FName = SBStrUtils.EmptyString;
		FPropIds = new TElByteArrayList();
		FPropValues = new TElByteArrayList();
		FPublicCleared = false;
		FSecret = SBUtils.emptyArray();
		FSecretCleared = false;
		FTempKey = false;
	}
	
	@Override
	public void Destroy()
	{
		// Each one-element array stands in for a by-reference parameter: the helper may replace
		// the reference, so the field is read back from the slot afterwards.
		String names[] = new String[1];
		system.fpc_initialize_array_unicodestring(names,0);
		names[0] = FName;
		SBUtils.releaseString(names);
		FName = names[0];
		byte secrets[][] = new byte[1][];
		system.fpc_initialize_array_dynarr(secrets,0);
		secrets[0] = FSecret;
		SBUtils.releaseArray(secrets);
		FSecret = secrets[0];
		Object ecParams[] = {
                FECParams
        };
        // freeAndNil takes the same one-element slot, and the field takes back whatever the slot
        // holds afterwards. The two lists are freed here, so the object must not be used after
        // Destroy.
        SBUtils.freeAndNil(ecParams);
        FECParams = (TElECDomainParameters)ecParams[0];
        Object propValues[] = {
                FPropValues
        };
        SBUtils.freeAndNil(propValues);
        FPropValues = (TElByteArrayList)propValues[0];
        Object propIds[] = {
                FPropIds
        };
        SBUtils.freeAndNil(propIds);
        FPropIds = (TElByteArrayList)propIds[0];
        // Runs last, after every field this class owns has been released.
        super.Destroy();
    }
	
	@Override
	public void changeAlgorithm(int algorithm)
	{
		throw new EElKeyVaultCryptoProviderError(88066,"Feature not available");
	}
	
	@Override
	public void clearPublic()
	{
		throw new EElKeyVaultCryptoProviderError(88067,"Unsupported operation");
	}
	
	/**
	 * Does nothing, as do persistentiate, importPublic, setKeyAttribute and cancelPreparation.
	 */
	@Override
	public void commit(TElCPParameters parameters)
	{
	}
	
	/**
	 * Releases the cached secret and sets FSecretCleared, which makes getIsSecret return false.
	 * exportSecret does not read the flag; with FSecret emptied, its next call fetches from the
	 * provider again.
	 */
	@Override
	public void clearSecret()
	{
		byte secrets[][] = new byte[1][];
		system.fpc_initialize_array_dynarr(secrets,0);
		secrets[0] = FSecret;
		SBUtils.releaseArray(secrets);
		FSecret = secrets[0];
		FSecretCleared = true;
	}
	
	/**
	 * Builds a fresh key on the same provider and copies every field across. The property lists
	 * are filled through assign, and the container reference is shared.
	 */
	@Override
	public TElCustomCryptoKey clone(TElCPParameters parameters)
	{
		TElKeyVaultCryptoKey key = new TElKeyVaultCryptoKey(FCryptoProvider);
		TElCustomCryptoKey result = (TElCustomCryptoKey)key;
		key.FAlgorithm = FAlgorithm;
		key.FHashAlgorithm = FHashAlgorithm;
		key.FKeyContainer = FKeyContainer;
		key.FName = FName;
		key.FPropIds.assign(FPropIds);
		key.FPropValues.assign(FPropValues);
		key.FPublicCleared = FPublicCleared;
		key.FSecretCleared = FSecretCleared;
		// An empty secret is not cloned, so the new key keeps the empty array its constructor set.
		if((FSecret == null ? 0 : FSecret.length) != 0)
			key.FSecret = SBBufferUtils.cloneArray(FSecret);
		key.FTempKey = FTempKey;
		// The copy gets its own domain-parameter object, so freeing either key's FECParams leaves
		// the other intact.
		if(FECParams != null)
		{
			key.FECParams = new TElECDomainParameters();
			key.FECParams.assign(FECParams);
		}
		return result;
	}
	
	/**
	 * Returns a full clone, so any cached secret and the secret flags come along too.
	 */
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters parameters)
	{
		return clone(parameters);
	}
	
	@Override
	public void persistentiate(TElCPParameters parameters)
	{
	}
	
	/**
	 * Single-entry table of candidate curves. detectCurveByParams only ever tries entry 0.
	 */
	static int curvesToCheck[];

    static 
    {
        // Fills the one entry of curvesToCheck from the packed constant when the class loads.
        system.fpc_tcon_longint_array_from_string("\0\u620c",curvesToCheck = new int[1],0,1);
        fpc_init_typed_consts_helper();
    }
	
	/**
	 * Returns true only when every check passes in order: P, N and H; A; B; then the base point.
	 * Each stage runs only if the previous ones held. The identifier's A and B are first widened
	 * to the parameter's field length, so shorter encodings can still match.
	 */
	protected final boolean compareECParameters(TElECAlgorithmIdentifier identifier, TElECDomainParameters parameters)
	{
		boolean flag = false;
		boolean flag1 = SBBufferUtils.compareContent(identifier.getP(), parameters.getP()) && SBBufferUtils.compareContent(identifier.getN(), parameters.getN()) && parameters.getH() == identifier.getH();
		if(flag1)
		{
			// Widens A to the length of the candidate's A before comparing; the widened copy is
			// released once it matches.
			byte fieldA[] = SBCryptoProvKeyVault.extendECField(identifier.getA(), parameters.getA() == null ? 0 : parameters.getA().length);
			flag1 = SBBufferUtils.compareContent(fieldA, parameters.getA());
			if(flag1)
			{
				byte fieldsA[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(fieldsA,0);
				fieldsA[0] = fieldA;
				SBUtils.releaseArray(fieldsA);
				fieldA = fieldsA[0];
			}
		}
		if(flag1)
		{
			byte fieldB[] = SBCryptoProvKeyVault.extendECField(identifier.getB(), parameters.getB() == null ? 0 : parameters.getB().length);
			flag1 = SBBufferUtils.compareContent(fieldB, parameters.getB());
			if(flag1)
			{
				byte fieldsB[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(fieldsB,0);
				fieldsB[0] = fieldB;
				SBUtils.releaseArray(fieldsB);
				fieldB = fieldsB[0];
			}
		}
		// When the identifier carries neither X nor Y, the only requirement here is a non-empty
		// encoded base. Otherwise X and Y are compared directly.
		if(flag1)
		{
			// without X and Y only the encoded base point can be compared
			if(((identifier.getX() == null ? 0 : identifier.getX().length) == 0) && ((identifier.getY() == null ? 0 : identifier.getY().length) == 0))
				flag1 = (identifier.getBase() == null ? 0 : identifier.getBase().length) != 0;
			else
				flag1 = SBBufferUtils.compareContent(identifier.getX(), parameters.getX()) && SBBufferUtils.compareContent(identifier.getY(), parameters.getY());
			// The leading byte of the encoded base selects the layout. With 2, only X follows;
			// with 4, X is followed by Y. Any other leading byte adds no further check.
			if(flag1)
				if((identifier.getBase()[0] & 0xff) == 2)
				{
					// With 2, the base length must be X length plus 1; a 32-byte X needs a 33-byte
					// base whose bytes 1..32 equal X.
					flag1 = ((parameters.getX() == null ? 0 : parameters.getX().length) + 1) == (identifier.getBase() == null ? 0 : identifier.getBase().length);
					if(!flag1)
						return flag;
					flag1 = SBBufferUtils.compareContent(identifier.getBase(), 1, parameters.getX() == null ? 0 : parameters.getX().length, parameters.getX(), 0, parameters.getX() == null ? 0 : parameters.getX().length);
				} else
				if((identifier.getBase()[0] & 0xff) == 4)
				{
					// With 4, the base length must be X plus Y plus 1. With 32-byte coordinates
					// that is 65, with X at bytes 1..32 and Y at bytes 33..64.
					flag1 = ((parameters.getX() == null ? 0 : parameters.getX().length) + (parameters.getY() == null ? 0 : parameters.getY().length) + 1) == (identifier.getBase() == null ? 0 : identifier.getBase().length);
					if(!flag1)
						return flag;
					flag1 = SBBufferUtils.compareContent(identifier.getBase(), 1, parameters.getX() == null ? 0 : parameters.getX().length, parameters.getX(), 0, parameters.getX() == null ? 0 : parameters.getX().length);
					if(!flag1)
						return flag;
					flag1 = SBBufferUtils.compareContent(identifier.getBase(), 1 + (parameters.getX() == null ? 0 : parameters.getX().length), parameters.getY() == null ? 0 : parameters.getY().length, parameters.getY(), 0, parameters.getY() == null ? 0 : parameters.getY().length);
				}
		}
		if(flag1)
			flag = true;
		return flag;
	}
	/**
	 * Locates the private-key block in PEM bytes and decodes it in two SBPEM.decode passes with an
	 * empty passphrase. The first pass reports the size; the second fills a buffer of that size.
	 * Returns an empty array if neither begin line is found or the second pass fails.
	 */
	protected final byte[] decodeECPrivateKeyFromPEM(byte pem[])
	{
		String header = SBStrUtils.EmptyString;
		byte result[] = SBUtils.emptyArray();
		// The EC-specific begin line is tried first and the generic private-key begin line only if
		// it is absent. A position below 0 means not found.
		int i = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE), pem, 0);
		if(i < 0)
			i = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE), pem, 0);
		if(i >= 0)
		{
			// Decodes from the begin line to the end of the input, so any text before the block is
			// skipped.
			byte block[] = SBStrUtils.sbCopy(pem, i, (pem == null ? 0 : pem.length) - i);
			byte outputs[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(outputs,0);
			outputs[0] = result;
			String passphrase = SBStrUtils.EmptyString;
			int sizes[] = {
			0
			};
			String headers[] = new String[1];
			system.fpc_initialize_array_unicodestring(headers,0);
			headers[0] = header;
			// This first pass starts with an empty output, and the needed size comes back in
			// sizes[0] along with any header.
			int code = SBPEM.decode(block, outputs, passphrase, sizes, headers);
			result = outputs[0];
			int size = sizes[0];
			String decodedHeader = headers[0];
			// Only a first-pass result of 7427 leads to the sized second pass. Any other code
			// returns whatever the first pass left in the output slot.
			if(code == 7427)
			{
				// Allocates exactly the size the first pass reported, before decoding again.
				byte sized[] = (byte[])system.fpc_setlength_dynarr_generic(result,new byte[size],false,true);
				byte outputs2[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(outputs2,0);
				outputs2[0] = sized;
				String passphrase2 = SBStrUtils.EmptyString;
				int sizes2[] = {
				size
				};
				String headers2[] = new String[1];
				system.fpc_initialize_array_unicodestring(headers2,0);
				headers2[0] = decodedHeader;
				int code2 = SBPEM.decode(block, outputs2, passphrase2, sizes2, headers2);
				byte decoded[] = outputs2[0];
				int decodedSize = sizes2[0];
				String finalHeader = headers2[0];
				// Trims the output to the size the second pass reports.
				result = (byte[])system.fpc_setlength_dynarr_generic(decoded,new byte[decodedSize],false,true);
				String headers3[] = new String[1];
				system.fpc_initialize_array_unicodestring(headers3,0);
				headers3[0] = finalHeader;
				SBUtils.releaseString(headers3);
				finalHeader = headers3[0];
				byte blocks[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(blocks,0);
				blocks[0] = block;
				SBUtils.releaseArray(blocks);
				block = blocks[0];
				// A non-zero second-pass code releases the decoded bytes, so the caller sees an
				// empty result and raises its invalid-format error.
				if(code2 != 0)
				{
					byte results[][] = new byte[1][];
					system.fpc_initialize_array_dynarr(results,0);
					results[0] = result;
					SBUtils.releaseArray(results);
					result = results[0];
				}
			}
		}
		return result;
	}

	
	/**
	 * Tries the single candidate in curvesToCheck against the explicit parameters. It returns that
	 * curve on a match; otherwise, or when the curve cannot be set, it returns 25088, which
	 * detectCurve turns into -1.
	 */
	public static final int detectCurveByParams(CryptoProvKeyVaultVars213 context, TElECAlgorithmIdentifier identifier)
	{
		TElECDomainParameters parameters = new TElECDomainParameters();
		try
		{
			try
			{
				// setCurve may raise EElECError for the candidate. That case is treated like a
				// mismatch rather than passed on.
				parameters.setCurve(TElKeyVaultCryptoKey.curvesToCheck[0]);
			}
			catch(EElECError error)
			{
				parameters.reset();
				return 25088;
			}
			// The comparison runs on the key that owns the context, passed in through
			// context.owner.
			if(context.owner.compareECParameters(identifier, parameters))
			{
				return TElKeyVaultCryptoKey.curvesToCheck[0];
			}
			parameters.reset();
			return 25088;
		}
		finally
		{
			// Runs on every return path, so the temporary parameters are always freed.
			Object objects[] = {
                    parameters
            };
            SBUtils.freeAndNil(objects);
            TElECDomainParameters parameters1 = (TElECDomainParameters)objects[0];
        }
	}

	
	/**
	 * Parses a DER AlgorithmIdentifier and maps it to a curve value. It returns 0 if parsing
	 * fails, -1 for an implicit curve or any curve outside the four that getCurve can name, and
	 * the curve value itself otherwise.
	 */
	protected final int detectCurve(byte buffer[])
	{
		CryptoProvKeyVaultVars213 context = new CryptoProvKeyVaultVars213();
		context.owner = this;
		TElECAlgorithmIdentifier identifier = new TElECAlgorithmIdentifier();
		// Returned whenever a curve was found but is not one of the four accepted values.
		int unsupported = -1;
		// stays non-zero when the identifier could not be loaded
		int status = 2;
		// Stays 0 when loading fails, because status then remains 2 and curve is returned
		// unchanged.
		int curve = 0;
		loaded:
		{
			try
			{
				identifier.loadFromBuffer(buffer);
			}
			catch(Throwable throwable)
			{
				break loaded;
			}
			try
			{
				// Explicit parameters are matched by content, an implicit curve gives -1, and a
				// named curve is looked up by OID.
				if(identifier.getSpecifiedCurve())
					curve = detectCurveByParams(context, identifier);
				else if(identifier.getImplicitCurve())
					curve = -1;
				else
					curve = SBECCommon.getCurveByOID(identifier.getCurve());
				status = 0;
			}
			catch(Throwable throwable)
			{
				Object objects[] = {
                        identifier
                };
                SBUtils.freeAndNil(objects);
                TElECAlgorithmIdentifier identifier1 = (TElECAlgorithmIdentifier)objects[0];
				// The identifier is freed before the exception propagates, because the normal free
				// below is skipped on this path.
				throw throwable;
			}
		}
		Object objects[] = {
                identifier
        };
        SBUtils.freeAndNil(objects);
        TElECAlgorithmIdentifier identifier1 = (TElECAlgorithmIdentifier)objects[0];
		int result;
		// For example, an OID resolving to 25102 passes through unchanged, 25088 becomes -1, and a
		// failed load with curve 0 yields 0.
		if(status != 0 || curve <= 0 || curve == 25101 || curve == 25100 || curve == 25102 || curve == 25103)
			result = curve;
		else
			result = unsupported;
		return result;
	}

	
	/**
	 * Picks the hash from the curve. With parameters already built, the curve value decides;
	 * otherwise the provider's curve name does. 25100 or 25101 (P-256K or P-256) give 28932, 25102
	 * (P-384) gives 28933 and 25103 (P-521) gives 28934. An unmatched curve leaves the field
	 * unchanged.
	 */
	protected final void detectHashAlgorithm()
	{
		if(FECParams != null)
		{
			if(FECParams.getCurve() == 25101 || FECParams.getCurve() == 25100)
				FHashAlgorithm = 28932;
			else
			if(FECParams.getCurve() == 25102)
				FHashAlgorithm = 28933;
			else
			if(FECParams.getCurve() == 25103)
				FHashAlgorithm = 28934;
		} else
		{
			// This path avoids building FECParams just to read the curve.
			String s = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetKeyCurve(FName);
			if(SBStrUtils.stringEqualsIgnoreCase(s, "P-256") || SBStrUtils.stringEqualsIgnoreCase(s, "P-256K"))
				FHashAlgorithm = 28932;
			else
			if(SBStrUtils.stringEqualsIgnoreCase(s, "P-384"))
				FHashAlgorithm = 28933;
			else
			if(SBStrUtils.stringEqualsIgnoreCase(s, "P-521"))
				FHashAlgorithm = 28934;
		}
	}
	
	
	/**
	 * Chooses the recoder from the content type the vault returned: PEM text or base64 PKCS#12.
	 * Any other type throws, and FSecret is left unchanged.
	 */
	protected final void exportECPrivateKey(String contentType, String content)
	{
		if(SBStrUtils.stringEqualsIgnoreCase(contentType, "application/x-pem-file"))
			FSecret = recodeECPrivateKeyFromPEM(content);
		else
		if(SBStrUtils.stringEqualsIgnoreCase(contentType, "application/x-pkcs12"))
			FSecret = recodePrivateKeyFromPFX(content);
		else
			throw new EElKeyVaultCryptoProviderError(88070,"Invalid key material type");
	}

	
	/**
	 * Public components are served through getKeyProp instead, under RSA_M, RSA_E, EC_X and EC_Y.
	 */
	@Override
	public void exportPublic(byte buffer[][], int offset, int sizes[], TElCPParameters parameters)
	{
		throw new EElKeyVaultCryptoProviderError(88067,"Unsupported operation");
	}
	
	
	/**
	 * Same content-type dispatch as the EC variant, with the RSA PEM recoder. The PKCS#12 path is
	 * shared.
	 */
	protected final void exportRSAPrivateKey(String contentType, String content)
	{
		if(SBStrUtils.stringEqualsIgnoreCase(contentType, "application/x-pem-file"))
			FSecret = recodeRSAPrivateKeyFromPEM(content);
		else
		if(SBStrUtils.stringEqualsIgnoreCase(contentType, "application/x-pkcs12"))
			FSecret = recodePrivateKeyFromPFX(content);
		else
			throw new EElKeyVaultCryptoProviderError(88070,"Invalid key material type");
	}
	
	/**
	 * Follows the usual two-call size protocol. An empty buffer or zero capacity only reports the
	 * secret length. A buffer that is large enough receives the bytes, and the cache is then
	 * released.
	 */
	@Override
	public void exportSecret(byte buffer[][], int offset, int sizes[], TElCPParameters parameters)
	{
		// Fetches from the vault only when nothing is cached, so the size query and the copy call
		// share one fetch.
		if((FSecret == null ? 0 : FSecret.length) == 0)
		{
			TElKeyVaultCryptoProvider provider = (TElKeyVaultCryptoProvider)FCryptoProvider;
			String s = FName;
			String contentTypes[] = new String[1];
			system.fpc_initialize_array_unicodestring(contentTypes,0);
			String contents[] = new String[1];
			system.fpc_initialize_array_unicodestring(contents,0);
			provider.internalGetSecret(s, contentTypes, contents);
			String contentType = contentTypes[0];
			String content = contents[0];
			// Dispatches on the stored FAlgorithm field rather than getAlgorithm(). 29697 takes
			// the RSA recoder and 29701 or 29702 the EC one; any other value, including the 32767
			// unset marker, throws.
			switch(FAlgorithm)
			{
			case 29697: 
				exportRSAPrivateKey(contentType, content);
				break;

			case 29701: 
			case 29702: 
				exportECPrivateKey(contentType, content);
				break;

			default:
				throw new EElKeyVaultCryptoProviderError(88103,"Wrong key type");
			}
		}
		// For example, a first call with sizes[0] = 0 returns the length and keeps FSecret. A
		// second call with that capacity copies the bytes to buffer[0] at offset.
		int j = sizes[0];
		if(j != 0 && (buffer[0] == null ? 0 : buffer[0].length) != 0)
		{
			// The check is against the capacity in sizes[0], not against the array length.
			if((FSecret == null ? 0 : FSecret.length) > j)
				throw new EElKeyVaultCryptoProviderError(88080,"Buffer too small");
			sizes[0] = FSecret == null ? 0 : FSecret.length;
			SBBufferUtils.sbMove(FSecret, 0, buffer[0], offset, sizes[0]);
			// The cache is released after copying, so a later export fetches from the provider
			// again.
			byte secrets[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(secrets,0);
			secrets[0] = FSecret;
			SBUtils.releaseArray(secrets);
			FSecret = secrets[0];
		} else
		{
			sizes[0] = FSecret == null ? 0 : FSecret.length;
		}
	}
		
	/**
	 * Parses PKCS#8 bytes with an empty password and hands back the raw EC key material through
	 * keyMaterial[0]. Returns 0 if parsing fails, -1 if the key algorithm does not map to 21, and
	 * otherwise detectCurve's result. The material is copied only when that result is positive.
	 */
	protected final int extractECPrivateKeyFromPKCS8(byte buffer[], byte keyMaterial[][])
	{
		keyMaterial[0] = null;
		byte encoded[] = new byte[0];
		keyMaterial[0] = SBUtils.emptyArray();
		TElPKCS8PrivateKey privateKey = new TElPKCS8PrivateKey();
		int result;
		try
		{
			if(privateKey.loadFromBuffer(buffer, 0, buffer == null ? 0 : buffer.length, SBStrUtils.EmptyString) == 0)
			{
				// Any other key algorithm yields -1, which recodeECPrivateKeyFromPEM reports as
				// the wrong material type.
				if(SBConstants.getPKAlgorithmByOID(privateKey.getKeyAlgorithm()) == 21)
				{
					TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
					byte algorithmIdentifier[];
					try
					{
						// Rebuilds the DER AlgorithmIdentifier from the algorithm OID and
						// parameters so that detectCurve can parse it.
						SBPKCS7Utils.saveAlgorithmIdentifier(tag, privateKey.getKeyAlgorithm(), privateKey.getKeyAlgorithmParams(), (byte)0, true);
						byte outputs[][] = new byte[1][];
						system.fpc_initialize_array_dynarr(outputs,0);
						outputs[0] = encoded;
						int sizes[] = new int[1];
						int estimatedSizes[] = {
						0
						};
						// First pass, with an empty buffer, to learn the encoded size; the second
						// pass below writes into a buffer of that size.
						tag.saveToBuffer(outputs, 0, estimatedSizes);
						byte estimated[] = outputs[0];
						int size = estimatedSizes[0];
						byte sized[] = new byte[size];
						sizes[0] = size;
						byte resized[] = (byte[])system.fpc_setlength_dynarr_generic(estimated,sized,false,true);
						byte outputs2[][] = new byte[1][];
						system.fpc_initialize_array_dynarr(outputs2,0);
						outputs2[0] = resized;
						tag.saveToBuffer(outputs2, 0, sizes);
						algorithmIdentifier = (byte[])system.fpc_setlength_dynarr_generic(outputs2[0],new byte[sizes[0]],false,true);
					}
					finally
					{
						Object objects[] = {
                                tag
                        };
                        SBUtils.freeAndNil(objects);
                        TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag)objects[0];
                    }
					// The curve result, including 0 and -1, becomes this method's return value
					// unchanged.
					result = detectCurve(algorithmIdentifier);
					if(result > 0)
						keyMaterial[0] = SBBufferUtils.cloneArray(privateKey.getKeyMaterial());
				} else
				{
					result = -1;
				}
			} else
			{
				result = 0;
			}
		}
		finally
		{
			Object objects1[] = {
                    privateKey
            };
            SBUtils.freeAndNil(objects1);
            TElPKCS8PrivateKey privateKey1 = (TElPKCS8PrivateKey)objects1[0];
        }
		return result;
	}
	
	/**
	 * Resets the caller's progress callback object to an empty one before throwing; key generation
	 * is not offered.
	 */
	@Override
	public void generate(int algorithm, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88067,"Unsupported operation");
	}
	
	/**
	 * Non-temporary keys always ask the provider, so changes on the vault side show up without any
	 * local update.
	 */
	@Override
	public int getAlgorithm()
	{
		if(FTempKey)
			return FAlgorithm;
		else
			return ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetKeyAlgorithm(FName);
	}
	
	@Override
	public int getBits()
	{
		return ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetKeyBits(FName);
	}
	
	/**
	 * Returns the vault-style curve name for keys whose FAlgorithm is 29701 or 29702, and an empty
	 * string for any other algorithm. Built parameters take priority over asking the provider.
	 */
	protected final String getCurve()
	{
		String s;
		if(FAlgorithm == 29701 || FAlgorithm == 29702)
			if(FECParams != null)
			{
				int i = FECParams.getCurve();
				if(i >= 25100)
				{
					// The offsets step through consecutive values: 25100 gives P-256K, 25101 gives
					// P-256, 25102 gives P-384 and 25103 gives P-521. Any other curve falls
					// through to an empty string.
					int j = i - 25100;
					boolean flag = i == 25100;
					if(flag)
					{
						s = "P-256K";
						return s;
					}
					int k = i - 25101;
					flag = j == 1;
					if(flag)
					{
						s = "P-256";
						return s;
					}
					int l = i - 25102;
					flag = k == 1;
					if(flag)
					{
						s = "P-384";
						return s;
					}
					flag = l == 1;
					if(flag)
					{
						s = "P-521";
						return s;
					}
				}
				s = SBStrUtils.EmptyString;
			} else
			{
				// Without built parameters, the provider's name is returned as is, even if it is
				// not one of the four.
				s = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetKeyCurve(FName);
			}
		else
			s = SBStrUtils.EmptyString;
		return s;
	}
	
	/**
	 * Asked of the provider on every call; nothing is cached.
	 */
	@Override
	public boolean getIsExportable()
	{
		return ((TElKeyVaultCryptoProvider)FCryptoProvider).internalIsKeyExportable(FName);
	}
	
	/**
	 * Always true, whatever the state of FName.
	 */
	@Override
	public boolean getIsPersistent()
	{
		return true;
	}
	
	@Override
	public boolean getIsPublic()
	{
		return !SBStrUtils.stringIsEmpty(FName);
	}
	
	/**
	 * Needs both a name and no prior clearSecret. reset clears the flag again.
	 */
	@Override
	public boolean getIsSecret()
	{
		return !FSecretCleared && !SBStrUtils.stringIsEmpty(FName);
	}

	// a key vault key is usable once it names a key in the vault
	@Override
	public boolean getIsValid()
	{
		return !SBStrUtils.stringIsEmpty(FName);
	}
	
	@Override
	public byte[] getIV()
	{
		throw new EElKeyVaultCryptoProviderError(88066,"Feature not available");
	}
	
	/**
	 * Attributes are not stored: the caller's default always comes back, and setKeyAttribute
	 * discards writes.
	 */
	@Override
	public byte[] getKeyAttribute(byte name[], TSBBoolean isProtected, byte defaultValue[])
	{
		return defaultValue;
	}
	
	/**
	 * Known property ids are answered from the name, the provider or the EC parameters. If that
	 * yields an empty value, the id is looked up in the stored property lists, and only then is
	 * defaultValue returned. For example, asking for EC_A on a P-384 key builds the parameters and
	 * returns a copy of A.
	 */
	@Override
	public byte[] getKeyProp(byte propId[], byte defaultValue[])
	{
		byte value[] = SBUtils.emptyArray();
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_ID))
			value = SBUtils.bytesOfString(FName);
		else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_RSA_M))
			value = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetKeyN(FName);
		else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_RSA_E))
			value = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetKeyE(FName);
		else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_A))
		{
			// setECParameters throws for a curve name it does not recognise, so EC property reads
			// can raise an error instead of returning the default.
			setECParameters();
			if((FECParams.getA() == null ? 0 : FECParams.getA().length) != 0)
				value = SBBufferUtils.cloneArray(FECParams.getA());
		} else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_B))
		{
			setECParameters();
			if((FECParams.getB() == null ? 0 : FECParams.getB().length) != 0)
				value = SBBufferUtils.cloneArray(FECParams.getB());
		} else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
			value = SBCryptoProvUtils.getBufferFromBool(false);
		else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_CURVE))
		{
			setECParameters();
			value = SBBufferUtils.cloneArray(FECParams.getCurveOID());
		} else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
		{
			setECParameters();
			value = SBCryptoProvUtils.getBufferFromInteger(FECParams.getCurve());
		} else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
		{
			setECParameters();
			value = SBCryptoProvUtils.getBufferFromInteger(FECParams.getField());
		} else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
		{
			setECParameters();
			value = SBCryptoProvUtils.getBufferFromInteger(FECParams.getFieldType());
		} else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_H))
		{
			setECParameters();
			value = SBCryptoProvUtils.getBufferFromInteger(FECParams.getH());
		} else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
			value = SBCryptoProvUtils.getBufferFromBool(false);
		else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_N))
		{
			setECParameters();
			if((FECParams.getN() == null ? 0 : FECParams.getN().length) != 0)
				value = SBBufferUtils.cloneArray(FECParams.getN());
		} else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_P))
		{
			setECParameters();
			if((FECParams.getP() == null ? 0 : FECParams.getP().length) != 0)
				value = SBBufferUtils.cloneArray(FECParams.getP());
		} else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_SEED))
		{
			setECParameters();
			if((FECParams.getSeed() == null ? 0 : FECParams.getSeed().length) != 0)
				value = SBBufferUtils.cloneArray(FECParams.getSeed());
		} else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_X))
			value = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetKeyX(FName);
		else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_Y))
			value = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetKeyY(FName);
		else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM) && FAlgorithm == 29701)
		{
			if(FHashAlgorithm == 32767)
				detectHashAlgorithm();
			if(FHashAlgorithm != 32767)
				value = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
		}
		// A non-empty built value wins; stored properties are used only when it is empty.
		if((value == null ? 0 : value.length) != 0)
		{
			defaultValue = value;
		} else
		{
			int i = FPropIds.indexOf(propId);
			if(i >= 0)
				defaultValue = FPropValues.getItem(i);
		}
		return defaultValue;
	}
	
	@Override
	public int getMode()
	{
		throw new EElKeyVaultCryptoProviderError(88066,"Feature not available");
	}

	
	/**
	 * Together with setValue, this raw-value access always throws for this key type.
	 */
	@Override
	public byte[] getValue()
	{
		throw new EElKeyVaultCryptoProviderError(88103,"Cannot access value for a non-symmetric key algorithm");
	}

	
	@Override
	public void importPublic(byte buffer[], int offset, int size, TElCPParameters parameters)
	{
	}

	
	/**
	 * Private material can only come from the vault; nothing is imported locally.
	 */
	@Override
	public void importSecret(byte buffer[], int offset, int size, TElCPParameters parameters)
	{
		throw new EElKeyVaultCryptoProviderError(88067,"Unsupported operation");
	}

	
	@Override
	public boolean asyncOperationFinished()
	{
		return false;
	}

	
	@Override
	public void cancelPreparation()
	{
	}

	
	/**
	 * prepareForSigning behaves the same way; neither kind of preparation is supported.
	 */
	@Override
	public void prepareForEncryption(boolean flag)
	{
		throw new EElKeyVaultCryptoProviderError(88066,"Unsupported feature");
	}

	
	@Override
	public void prepareForSigning(boolean flag)
	{
		throw new EElKeyVaultCryptoProviderError(88066,"Unsupported feature");
	}
	
	/**
	 * Turns PEM text from the vault into this library's EC private-key encoding. The steps are:
	 * extract the PKCS#8 block, find the curve, load the secret into EC key material, then
	 * re-encode D, QX and QY for that curve with a two-pass size-then-fill call.
	 */
	protected final byte[] recodeECPrivateKeyFromPEM(String s)
	{
		byte pem[] = SBUtils.bytesOfString(s);
		byte pkcs8[] = decodeECPrivateKeyFromPEM(pem);
		byte pems[][] = new byte[1][];
		system.fpc_initialize_array_dynarr(pems,0);
		pems[0] = pem;
		SBUtils.releaseArray(pems);
		pem = pems[0];
		// An empty result from the PEM step means no usable block was found or decoding failed.
		if((pkcs8 == null ? 0 : pkcs8.length) == 0)
			throw new EElKeyVaultCryptoProviderError(88070,"Invalid key format");
		byte keyMaterials[][] = new byte[1][];
		system.fpc_initialize_array_dynarr(keyMaterials,0);
		int curve = extractECPrivateKeyFromPKCS8(pkcs8, keyMaterials);
		byte keyMaterial[] = keyMaterials[0];
		byte pkcs8s[][] = new byte[1][];
		system.fpc_initialize_array_dynarr(pkcs8s,0);
		pkcs8s[0] = pkcs8;
		SBUtils.releaseArray(pkcs8s);
		pkcs8 = pkcs8s[0];
		// 0 means the PKCS#8 data did not parse, and -1 means a non-EC key or an unsupported
		// curve; each case gets its own message.
		if(curve == 0)
			throw new EElKeyVaultCryptoProviderError(88070,"Invalid key format");
		if(curve == -1)
			throw new EElKeyVaultCryptoProviderError(88070,"Invalid key material type");
		TElECKeyMaterial material = new TElECKeyMaterial();
		byte result[];
		try
		{
			// The curve must be set before loadSecret so the material is read for the right field
			// size.
			material.setCurve(curve);
			material.loadSecret(keyMaterial, 0, keyMaterial == null ? 0 : keyMaterial.length);
			byte keyMaterials2[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(keyMaterials2,0);
			keyMaterials2[0] = keyMaterial;
			SBUtils.releaseArray(keyMaterials2);
			keyMaterial = keyMaterials2[0];
			byte qx[] = material.getQX();
			byte qy[] = material.getQY();
			byte d[] = material.getD();
			byte encoded[] = SBUtils.emptyArray();
			int k = d == null ? 0 : d.length;
			int l = qx == null ? 0 : qx.length;
			int i1 = qy == null ? 0 : qy.length;
			byte outputs[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(outputs,0);
			outputs[0] = encoded;
			int sizes[] = {
			0
			};
			// First pass with an empty output, only to get the size in sizes[0].
			material.encodePrivateKey(d, 0, k, qx, 0, l, qy, 0, i1, curve, outputs, 0, sizes);
			encoded = outputs[0];
			int j = sizes[0];
			byte sized[] = (byte[])system.fpc_setlength_dynarr_generic(encoded,new byte[j],false,true);
			k = d == null ? 0 : d.length;
			l = qx == null ? 0 : qx.length;
			i1 = qy == null ? 0 : qy.length;
			byte outputs2[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(outputs2,0);
			outputs2[0] = sized;
			int sizes2[] = {
			j
			};
			// Second pass into a buffer of exactly that size; the result is then trimmed to the
			// size actually written.
			material.encodePrivateKey(d, 0, k, qx, 0, l, qy, 0, i1, curve, outputs2, 0, sizes2);
			result = (byte[])system.fpc_setlength_dynarr_generic(outputs2[0],new byte[sizes2[0]],false,true);
			byte qxs[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(qxs,0);
			qxs[0] = qx;
			SBUtils.releaseArray(qxs);
			qx = qxs[0];
			byte qys[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(qys,0);
			qys[0] = qy;
			SBUtils.releaseArray(qys);
			qy = qys[0];
			byte ds[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(ds,0);
			ds[0] = d;
			SBUtils.releaseArray(ds);
			d = ds[0];
		}
		finally
		{
			Object objects[] = {
                    material
            };
            SBUtils.freeAndNil(objects);
            TElECKeyMaterial material1 = (TElECKeyMaterial)objects[0];
        }
		return result;
	}

	
	/**
	 * Decodes base64 PKCS#12 content, opens it with an empty password and returns the secret saved
	 * by the certificate's key material.
	 */
	protected final byte[] recodePrivateKeyFromPFX(String s)
	{
		byte pfx[] = SBEncoding.base64DecodeArray(s);
		TElX509Certificate certificate = new TElX509Certificate();
		byte result[];
		try
		{
			// A non-zero load result throws before any key check. A bundle without a private key
			// gets a separate error.
			int i = certificate.loadFromBufferPFX(pfx, 0, pfx == null ? 0 : pfx.length, SBStrUtils.EmptyString);
			if(i != 0)
				throw new EElKeyVaultCryptoProviderError(88070,"Invalid key material");
			if(!certificate.getPrivateKeyExists())
				throw new EElKeyVaultCryptoProviderError(88098,"Secret key not found");
			result = certificate.getKeyMaterial().saveSecret();
		}
		finally
		{
			Object objects[] = {
                    certificate
            };
            SBUtils.freeAndNil(objects);
            TElX509Certificate certificate1 = (TElX509Certificate)objects[0];
        }
		return result;
	}

	
	/**
	 * Loads the PEM text directly into RSA key material, then re-encodes modulus, public exponent
	 * and private exponent with two size-then-fill calls, sharing one TSBInteger for the length.
	 */
	protected final byte[] recodeRSAPrivateKeyFromPEM(String s)
	{
		TSBInteger size = new TSBInteger();
		TElRSAKeyMaterial material = new TElRSAKeyMaterial();
		byte result[];
		try
		{
			byte pem[] = SBUtils.bytesOfString(s);
			material.loadSecret(pem, 0, pem == null ? 0 : pem.length);
			byte pems[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(pems,0);
			pems[0] = pem;
			SBUtils.releaseArray(pems);
			pem = pems[0];
			byte publicModulus[] = material.getPublicModulus();
			byte publicExponent[] = material.getPublicExponent();
			byte privateExponent[] = material.getPrivateExponent();
			byte encoded[] = SBUtils.emptyArray();
			size.value = 0;
			// The first call sizes the output through size.value; the buffer is allocated to that
			// length before the second call fills it, and trimmed afterwards.
			material.encodePrivateKey(publicModulus, publicExponent, privateExponent, encoded, size);
			encoded = (byte[])system.fpc_setlength_dynarr_generic(encoded,new byte[size.value],false,true);
			material.encodePrivateKey(publicModulus, publicExponent, privateExponent, encoded, size);
			encoded = (byte[])system.fpc_setlength_dynarr_generic(encoded,new byte[size.value],false,true);
			byte moduli[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(moduli,0);
			moduli[0] = publicModulus;
			SBUtils.releaseArray(moduli);
			publicModulus = moduli[0];
			byte publicExponents[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(publicExponents,0);
			publicExponents[0] = publicExponent;
			SBUtils.releaseArray(publicExponents);
			publicExponent = publicExponents[0];
			byte privateExponents[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(privateExponents,0);
			privateExponents[0] = privateExponent;
			SBUtils.releaseArray(privateExponents);
			privateExponent = privateExponents[0];
			result = encoded;
		}
		finally
		{
			Object objects[] = {
                    material
            };
            SBUtils.freeAndNil(objects);
            TElRSAKeyMaterial material1 = (TElRSAKeyMaterial)objects[0];
        }
		return result;
	}

	
	/**
	 * Returns the key to its unnamed state. FHashAlgorithm, FTempKey and FKeyContainer keep their
	 * values through a reset.
	 */
	@Override
	public void reset()
	{
		FAlgorithm = 32767; /* 0x7fff */
		String names[] = new String[1];
		system.fpc_initialize_array_unicodestring(names,0);
		names[0] = FName;
		SBUtils.releaseString(names);
		FName = names[0];
		FPropIds.clear();
		FPropValues.clear();
		FPublicCleared = false;
		FSecretCleared = false;
		Object ecParams[] = {
                FECParams
        };
        SBUtils.freeAndNil(ecParams);
        FECParams = (TElECDomainParameters)ecParams[0];
		byte secrets[][] = new byte[1][];
		system.fpc_initialize_array_dynarr(secrets,0);
		secrets[0] = FSecret;
		SBUtils.releaseArray(secrets);
		FSecret = secrets[0];
	}

	
	/**
	 * Builds FECParams from the provider's curve name only when it is still null, so repeated
	 * property reads query the provider once. P-256, P-256K, P-384 and P-521 map to their SEC
	 * OIDs, and anything else throws.
	 */
	protected final void setECParameters()
	{
		if(FECParams == null)
		{
			String s = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalGetKeyCurve(FName);
			byte curveOID[];
			if(SBStrUtils.stringEqualsIgnoreCase(s, "P-256"))
				curveOID = TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1);
			else
			if(SBStrUtils.stringEqualsIgnoreCase(s, "P-256K"))
				curveOID = TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256K1);
			else
			if(SBStrUtils.stringEqualsIgnoreCase(s, "P-384"))
				curveOID = TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP384R1);
			else
			if(SBStrUtils.stringEqualsIgnoreCase(s, "P-521"))
				curveOID = TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP521R1);
			else
				throw new EElKeyVaultCryptoProviderError(88066,"Curve %s not supported", s);
			setECParameters(curveOID);
		}
	}

	
	/**
	 * Reuses an existing parameter object after resetting it, or creates one, then loads the given
	 * curve OID. setKeyProp also calls this with caller-supplied bytes.
	 */
	protected final void setECParameters(byte curveOID[])
	{
		if(FECParams != null)
		{
			FECParams.reset();
		} else
		{
			FECParams = new TElECDomainParameters();
		}
		FECParams.setCurveOID(curveOID);
	}

	
	@Override
	public void setIV(byte iv[])
	{
		throw new EElKeyVaultCryptoProviderError(88066,"Feature not available");
	}

	
	@Override
	public void setKeyAttribute(byte name[], byte value[], boolean isProtected)
	{
	}

	
	/**
	 * The ID and EC_CURVE properties update the key itself and are never added to the lists. Any
	 * other id is stored; a repeated id overwrites its value at the same index, and a new id is
	 * appended to both lists together.
	 */
	@Override
	public void setKeyProp(byte propId[], byte value[])
	{
		boolean flag = true;
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_ID))
			FName = SBUtils.stringOfBytes(value);
		else
		if(SBBufferUtils.compareContent(propId, SBCryptoProv.SB_KEYPROP_EC_CURVE))
			setECParameters(value);
		else
			flag = false;
		if(!flag)
		{
			int i = FPropIds.indexOf(propId);
			if(i >= 0)
			{
				FPropValues.setItem(i, value);
			} else
			{
				FPropIds.add(propId);
				FPropValues.add(value);
			}
		}
	}

	
	@Override
	public void setMode(int mode)
	{
		throw new EElKeyVaultCryptoProviderError(88066,"Feature not available");
	}

	
	@Override
	public void setValue(byte value[])
	{
		throw new EElKeyVaultCryptoProviderError(88103,"Cannot access value for a non-symmetric key algorithm");
	}

	
	@Override
	public void update(TElCPParameters parameters)
	{
		throw new EElKeyVaultCryptoProviderError(88067,"Unsupported operation");
	}
	
	/**
	 * Plain assignment; the container is neither owned nor freed by this key.
	 */
	protected final void setKeyContainer(TElCustomCryptoKeyContainer container)
	{
		FKeyContainer = container;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Leaves every field at its Java default, so FPropIds and FPropValues are null and the
	 * algorithm fields are 0 rather than 32767.
	 */
	public TElKeyVaultCryptoKey()
	{
	}
	
	/**
	 * The handle is the vault key name itself, or empty when the key is unnamed.
	 */
	@Override
	public String getKeyHandle()
	{
		return FName;
	}
	
	@Override
	public TElCustomCryptoKeyContainer getKeyContainer()
	{
		return FKeyContainer;
	}

}
