/*
 * Implements a crypto provider that forwards key, object, context and random-number work to a KMIP
 * key-management server through one shared session object, which holds the connection settings and
 * performs every server call. init creates the read/write lock, the four tracking lists and that
 * session; every other method uses them, and deinit frees whatever callers left in the lists.
 * Cipher, sign, verify and hash work follows an init, update, final sequence on a context.
 * Depending on the context type, the init call either opens a server-side stream whose correlation
 * value later calls pass back, or the updates spool the input locally for one server request at
 * final time. Final methods cache their output in the context, so a size query followed by the
 * real call reaches the server once. Provider property IDs are mapped onto the session's settings.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElCryptoProviderError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBProgressFunc;
import obnorix.KMIPCommon.SBKMIPCommon;

//------------------------------------------------------------------------------
// KMIPcryptoprovider
//------------------------------------------------------------------------------
public class TElKMIPCryptoProvider extends TElCustomCryptoProvider 
{
	/**
	 * Read/write lock guarding FKeys, FContainers, FContexts and FObjects; every add, remove and
	 * clear on those lists happens between waitToWrite and done.
	 */
	TElSharedResource FLock; 
	
	/**
	 * Declared as TObject but cast to TElKMIPSession at each use; it owns the server settings and
	 * carries out every server request this provider makes.
	 */
	protected TObject FKMIPSession; // of TElKMIPSession;
	/**
	 * Lists of objects this provider created and still tracks, so deinit can free any the caller
	 * never released; keys, objects and contexts are only added when the options' StoreKeys flag
	 * is set.
	 */
	ArrayList FKeys; // of TElCustomCryptoKey;
	ArrayList FContainers; // of TElKMIPCryptoKeyContainer;
	ArrayList FContexts; // of TElKMIPCryptoContext;
	ArrayList FObjects; // of TElKMIPCryptoObject;
	
	/**
	 * Frees every tracked key and empties the list under the write lock; the finally block
	 * releases the lock even if a Free call throws.
	 */
	final void clearKeys()
	{
		int i;
	    FLock.waitToWrite();		
		try
		{
			for (i = 0; i <= FKeys.getCount() - 1; i++)
			{
				((TElCustomCryptoKey) FKeys.getItem(i)).Free();
			}
			
			FKeys.clear();
		}
		finally
		{
			FLock.done();
		}
	}

	/**
	 * Closes each tracked container before freeing it, then empties the list, all under the write
	 * lock.
	 */
	final void clearContainers()
	{
		int i;
		FLock.waitToWrite();
		try
		{
			for (i = 0; i <= FContainers.getCount() - 1; i++)
			{
				((TElKMIPCryptoKeyContainer) FContainers.getItem(i)).close(null);
				((TElCustomCryptoKeyContainer) FContainers.getItem(i)).Free();
			}
			
			FContainers.clear();
		}
		finally
		{
		    FLock.done();
		}
	}

	/**
	 * Frees every tracked context and empties the list under the write lock.
	 */
	final void clearContexts()
	{
		int i;
		
		FLock.waitToWrite();
		
		try
		{
			for (i = 0; i <= FContexts.getCount() - 1; i++)
			{
				((TElCustomCryptoContext) FContexts.getItem(i)).Free();
			}
			
			FContexts.clear();
		}
		finally
		{
		    FLock.done();
		}
	}

	/**
	 * Frees every tracked crypto object and empties the list under the write lock.
	 */
	final void clearObjects()
	{
		int i;
		
		FLock.waitToWrite();
		
		try
		{
			for (i = 0; i <= FObjects.getCount() - 1; i++)
			{
				((TElCustomCryptoObject) FObjects.getItem(i)).Free();
			}
			
			FObjects.clear();
		}
		finally
		{
		    FLock.done();
		}
	}
	
	
	/**
	 * Must run before any other method, since the lock, lists and session it creates are used
	 * everywhere without null checks.
	 */
	public void init()
	{
		FLock = new TElSharedResource();
		FKeys = new ArrayList();
		FContainers = new ArrayList();
		FContexts = new ArrayList();
		FObjects = new ArrayList();
		FKMIPSession = new TElKMIPSession();
	}
	
	
	/**
	 * Lists are emptied first because the clear methods need both the lists and FLock; only after
	 * that are the lists, then the lock, then the session freed.
	 */
	public void deinit()
	{
		clearKeys();
		clearContainers();
		clearContexts();
		clearObjects();
		
		{
			// freeAndNil works on an array slot, so each field is wrapped in a one-element array
			// and read back afterwards to pick up the value freeAndNil leaves there.
			Object[] TempObjects = new Object[] { FKeys };
			SBUtils.freeAndNil(TempObjects);
			FKeys = (ArrayList)(TempObjects[0]);
		}
		
		{
			Object[] TempObjects1 = new Object[] { FContainers };
			SBUtils.freeAndNil(TempObjects1);
			FContainers = (ArrayList)(TempObjects1[0]);
		}
		
		{
			Object[] TempObjects2 = new Object[] { FContexts };
			SBUtils.freeAndNil(TempObjects2);
			FContexts = (ArrayList)(TempObjects2[0]);
		}
		
		{
			Object[] TempObjects3 = new Object[] { FObjects };
			SBUtils.freeAndNil(TempObjects3);
			FObjects = (ArrayList)(TempObjects3[0]);
		}
		
		{
			// The lock is freed only after every list, since each clear call above takes it.
			Object[] TempObjects4 = new Object[] { FLock };
			SBUtils.freeAndNil(TempObjects4);
			FLock = (TElSharedResource)(TempObjects4[0]);
		}
		
		{
			Object[] TempObjects5 = new Object[] { FKMIPSession };
			SBUtils.freeAndNil(TempObjects5);
			FKMIPSession = (TObject)(TempObjects5[0]);
		}
	}
	
	
	/**
	 * Registers AClass as the default provider class, passing this class to the base helper
	 * alongside it.
	 */
	public static void setAsDefault__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> AClass)
	{
		TElCustomCryptoProvider.doSetAsDefault(AClass, TElKMIPCryptoProvider.class);
	}

	/**
	 * Returns the shared instance supplied by SBCryptoProvKMIP, not this object.
	 */
	public TElCustomCryptoProvider getDefaultInstance()
	{
		return SBCryptoProvKMIP.kmipCryptoProvider();
	}

	/**
	 * The copy gets this provider's options and session settings, but none of the tracked keys,
	 * objects, contexts or containers.
	 */
	public TElCustomCryptoProvider clone_2()
  {
		TElKMIPCryptoProvider result = new TElKMIPCryptoProvider();
		
		result.getOptions().assign(getOptions());
		
		{
			TElKMIPCryptoProvider TempCast = result;
			((TElKMIPSession)(TempCast.FKMIPSession)).assign((TElKMIPSession)(FKMIPSession));
		}
		
		return result;
	}

	protected TElCustomCryptoProviderOptions createOptions()
  {
		return new TElKMIPCryptoProviderOptions();
	}

	/**
	 * Falls back to the library-wide default manager when no manager was attached; unsupported
	 * algorithms are delegated here for property and class lookups.
	 */
	protected final TElCustomCryptoProviderManager returnCryptoProviderManager()
  {
		return FCryptoProviderManager != null ? FCryptoProviderManager : SBCryptoProvManager.defaultCryptoProviderManager();
	}

	/**
	 * Three gates decide the answer: the options must enable the algorithm's family, SBKMIPCommon
	 * must map the algorithm to a KMIP code other than -1, and, except for plain hashes, the
	 * server must report a matching object type.
	 */
	public boolean isAlgorithmSupported(int AlgorithmId, int KeySize)
  {
		boolean result = false;
		int code = 0;
		boolean found = false;
		int kmipType = 0;
		int[] serverTypes = null;
		TElKMIPCryptoProviderOptions options = null;
		
		// Normalised first, so every family test and code lookup below sees the canonical
		// constant.
		AlgorithmId = SBConstants.normalizeAlgorithmConstant(AlgorithmId);
		options = (TElKMIPCryptoProviderOptions)(FOptions);
		
		// Each option flag disables one family outright; MAC algorithms fall under the hashing
		// flag, not the symmetric one.
		if (SBConstants.isSymmetricKeyAlgorithm(AlgorithmId) && (!options.FUseForSymmetricKeyOperations))
		{
			return result;
		}
		
		if ((SBConstants.isHashAlgorithm(AlgorithmId) || SBConstants.isMACAlgorithm(AlgorithmId)) && (!options.FUseForHashingOperations))
		{
			return result;
		}
		
		if (SBConstants.isPublicKeyAlgorithm(AlgorithmId) && (!options.FUseForPublicKeyOperations))
		{
			return result;
		}
		
		// -1 is the sentinel each SBKMIPCommon lookup returns for an algorithm it cannot map; an
		// algorithm in none of the four families returns false.
		code = -1;
		
		// MAC is tested before symmetric, so an algorithm in both families is looked up with the
		// HMAC table.
		if (SBConstants.isMACAlgorithm(AlgorithmId))
		{
			code = SBKMIPCommon.kmiphmacAlgorithm(AlgorithmId);
		}
		else if (SBConstants.isSymmetricKeyAlgorithm(AlgorithmId))
		{
			code = SBKMIPCommon.kmipSymmetricKeyAlgorithm(AlgorithmId);
		}
		else if (SBConstants.isPublicKeyAlgorithm(AlgorithmId))
		{
			code = SBKMIPCommon.kmipPublicKeyAlgorithm(AlgorithmId);
		}
		else if (SBConstants.isHashAlgorithm(AlgorithmId))
		{
			code = SBKMIPCommon.kmipHashAlgorithm(AlgorithmId);
		}
		else
		{
			return result;
		}
		
		result = code != -1;
		
		// Hash algorithms are accepted on the mapping alone, without asking the server.
		if ((code == -1) || (SBConstants.isHashAlgorithm(AlgorithmId)))
		{
			return result;
		}
		
		// The options' AlwaysCheckServer value is passed to the session read of supported object
		// types; a null result leaves the loop with zero iterations, so the answer becomes false.
		serverTypes = ((TElKMIPSession)(FKMIPSession)).readSupportedObjects(options.getAlwaysCheckServer());
		
		found = false;
		
		if (SBConstants.isSymmetricKeyAlgorithm(AlgorithmId))
		{
			// The object type the server must list: 2 for symmetric, 4 for public-key and 8 for
			// MAC algorithms.
			kmipType = 2;
		}
		else if (SBConstants.isPublicKeyAlgorithm(AlgorithmId))
		{
			kmipType = 4;
		}
		else if (SBConstants.isMACAlgorithm(AlgorithmId))
		{
			kmipType = 8;
		}
		else
		{
			return result;
		}
		
		// Stops at the first match. A public-key algorithm also matches type 3, so a server
		// listing 3 but not 4 still supports it; symmetric and MAC need their exact type.
		for (int i = 0; i < ((serverTypes == null) ? 0 : (serverTypes.length)); i++)
		{
			if (SBConstants.isSymmetricKeyAlgorithm(AlgorithmId) && (serverTypes[i] == kmipType))
			{
				found = true;
				break;
			}
			else if (SBConstants.isPublicKeyAlgorithm(AlgorithmId) && ((serverTypes[i] == kmipType) || (serverTypes[i] == 3)))
			{
				found = true;
				break;
			}
			else if (SBConstants.isMACAlgorithm(AlgorithmId) && (serverTypes[i] == kmipType))
			{
				found = true;
				break;
			}
		}
		
		result = found;
		
		return result;
	}

	/**
	 * The OID is resolved to an algorithm constant and checked the same way; Parameters is not
	 * consulted.
	 */
	public boolean isAlgorithmSupported(byte[] AlgorithmOID, byte[] Parameters, int KeySize)
  {
		boolean result = false;
		
		result = isAlgorithmSupported(SBConstants.getAlgorithmByOID(AlgorithmOID, true), KeySize);
		
		return result;
	}

	/**
	 * Operation codes are those the init methods pass: 1 from encryptInit, 2 from decryptInit, 4
	 * from signInit, 6 from verifyInit, 7 from hashInit. Options gate by family, server-listed
	 * operations gate the rest, and the key's kind is checked last.
	 */
	public boolean isOperationSupported(int Operation, int AlgorithmId, int KeySize, TElCustomCryptoKey Key, TElCPParameters Parameters)
  {
		boolean result = false;
		boolean found = false;
		int[] serverCodes = null;
		TElKMIPCryptoProviderOptions options = null;
		
		options = (TElKMIPCryptoProviderOptions)(FOptions);
		
		if (SBConstants.isSymmetricKeyAlgorithm(AlgorithmId) && (!options.FUseForSymmetricKeyOperations))
		{
			return result;
		}
		
		if ((SBConstants.isHashAlgorithm(AlgorithmId) || SBConstants.isMACAlgorithm(AlgorithmId)) && (!options.FUseForHashingOperations))
		{
			return result;
		}
		
		if (SBConstants.isPublicKeyAlgorithm(AlgorithmId) && (!options.FUseForPublicKeyOperations))
		{
			return result;
		}
		
		// For public-key algorithms, operations 1, 5 and 6 need the extra
		// FUseForNonPrivateOperations flag, on top of the public-key flag above.
		if (SBConstants.isPublicKeyAlgorithm(AlgorithmId) && ((Operation == 1) || (Operation == 5) || (Operation == 6)))
		{
			if (!options.FUseForNonPrivateOperations)
			{
				return result;
			}
		}
		
		// 11 and 12 succeed and 9 fails without contacting the server; either way the final
		// key-class check below still applies.
		if ((Operation == 11) || (Operation == 12))
		{
			result = true;
		}
		else if (Operation == 9)
		{
			result = false;
		}
		else
		{
			found = false;
			// The server's operation list is read, honouring AlwaysCheckServer; a null list means
			// nothing is found.
			serverCodes = ((TElKMIPSession)(FKMIPSession)).readSupportedOperations(options.getAlwaysCheckServer());
			
			for (int i = 0; i < ((serverCodes == null) ? 0 : (serverCodes.length)); i++)
			{
				// Each local code needs one server code: 1→31, 2→32, 3 or 4→33, 5 or 6→34, 7→39,
				// 10→37, and 8→1 for symmetric or MAC but 8→2 for public-key algorithms. For
				// example, encrypting with a symmetric algorithm needs 31 in the list.
				if (((Operation == 1) && (serverCodes[i] == 31)) || ((Operation == 2) && (serverCodes[i] == 32)) || (((Operation == 3) || (Operation == 4)) && (serverCodes[i] == 33)) || (((Operation == 5) || (Operation == 6)) && (serverCodes[i] == 34)) || ((Operation == 7) && (serverCodes[i] == 39)) || ((Operation == 8) && (SBConstants.isSymmetricKeyAlgorithm(AlgorithmId) || SBConstants.isMACAlgorithm(AlgorithmId)) && (serverCodes[i] == 1)) || ((Operation == 8) && SBConstants.isPublicKeyAlgorithm(AlgorithmId) && (serverCodes[i] == 2)) || ((Operation == 10) && (serverCodes[i] == 37)))
				{
					found = true;
					break;
				}
			}
			
			result = found;
			
			// The server's support is not enough for keyed operations: the key must be a KMIP key
			// of the right kind, so a non-KMIP key or a null key fails operations 1 to 6 here.
			if (found)
			{
				if (Operation == 1)
				{
					// Operation 1 accepts a secret key with a symmetric algorithm, or a public key
					// when the algorithm is 29697; any other public-key algorithm with operation 1
					// fails.
					result = (Key instanceof TElKMIPCryptoKey) && ((SBConstants.isSymmetricKeyAlgorithm(AlgorithmId) && ((TElKMIPCryptoKey)(Key)).getIsSecret()) || ((AlgorithmId == 29697) && ((TElKMIPCryptoKey)(Key)).getIsPublic()));
				}
				else if ((Operation == 2) || (Operation == 3) || (Operation == 4))
				{
					result = (Key instanceof TElKMIPCryptoKey) && ((TElKMIPCryptoKey)(Key)).getIsSecret();
				}
				else if ((Operation == 5) || (Operation == 6))
				{
					result = (Key instanceof TElKMIPCryptoKey) && ((TElKMIPCryptoKey)(Key)).getIsPublic();
				}
				else if ((Operation == 7) && SBConstants.isMACAlgorithm(AlgorithmId))
				{
					result = (Key instanceof TElKMIPCryptoKey) && ((TElKMIPCryptoKey)(Key)).getIsSecret();
				}
			}
		}
		
		// Whatever path was taken, a non-null key that did not come from this kind of provider
		// makes the answer false.
		result = result && ((Key == null) || (Key instanceof TElKMIPCryptoKey));
		
		return result;
	}

	/**
	 * KeySize is not forwarded; the integer overload always receives 0, and Parameters is ignored.
	 */
	public boolean isOperationSupported(int Operation, byte[] AlgorithmOID, byte[] Parameters, int KeySize, TElCustomCryptoKey Key, TElCPParameters CPParameters)
  {
		boolean result = false;
		
		result = isOperationSupported(Operation, SBConstants.getAlgorithmByOID(AlgorithmOID, true), 0, Key, CPParameters);
		
		return result;
	}

	/**
	 * Unsupported algorithms are answered by the manager instead; supported ones answer only the
	 * default key size and block size, and any other property gives an empty array.
	 */
	public byte[] getAlgorithmProperty(int AlgorithmId, int KeySize, byte[] PropertyId)
  {
		byte[] result = null;
		
		if (!isAlgorithmSupported(AlgorithmId, KeySize))
		{
			result = returnCryptoProviderManager().getAlgorithmProperty(AlgorithmId, KeySize, PropertyId);
			return result;
		}
		
		if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE))
		{
			// k and b are one-element out parameters that getDefaultKeyAndBlockLengths fills; only
			// the one asked for is returned, as an integer buffer.
			int[] k = new int[]{0};
			int[] b = new int[]{0};
			SBCryptoProvKMIP.getDefaultKeyAndBlockLengths(AlgorithmId, k, b);
			result = SBCryptoProvUtils.getBufferFromInteger(k[0]);
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_ALGPROP_BLOCK_SIZE))
		{
			int[] k = new int[]{0};
			int[] b = new int[]{0};
			SBCryptoProvKMIP.getDefaultKeyAndBlockLengths(AlgorithmId, k, b);
			result = SBCryptoProvUtils.getBufferFromInteger(b[0]);
		}
		else
		{
			result = SBUtils.emptyArray();
		}
		
		return result;
	}

	public byte[] getAlgorithmProperty(byte[] AlgorithmOID, byte[] Parameters, int KeySize, byte[] PropertyId)
  {
		byte[] result = null;
		int AlgorithmId = 0;
		
		AlgorithmId = SBConstants.getAlgorithmByOID(AlgorithmOID, true);
		
		// 32767 is what the OID lookup yields for an OID it cannot resolve; such an OID raises
		// error 88081 instead of reaching the manager fallback.
		if (AlgorithmId == 32767)
		{
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(AlgorithmOID));
		}
		
		result = getAlgorithmProperty(AlgorithmId, KeySize, PropertyId);
		
		return result;
	}

	/**
	 * Supported algorithms are reported as class 3 without further checks; others are answered by
	 * the manager, using key size 0 for the support test.
	 */
	public int getAlgorithmClass(int AlgorithmId)
  {
		int result = 0;
		
		if (!isAlgorithmSupported(AlgorithmId, 0))
		{
			result = returnCryptoProviderManager().getAlgorithmClass(AlgorithmId);
		}
		else
		{
			result = 3;
		}
		
		return result;
	}

	public int getAlgorithmClass(byte[] AlgorithmOID, byte[] Parameters)
  {
		int result = 0;
		
		if (!isAlgorithmSupported(AlgorithmOID, Parameters, 0))
		{
			result = returnCryptoProviderManager().getAlgorithmClass(AlgorithmOID, Parameters);
		}
		else
		{
			result = 3;
		}
		
		return result;
	}

	/**
	 * Reads a session setting as bytes: strings as UTF-8, numbers via getBufferFromInteger, and
	 * encoder and transport types as their enum ordinal; ObjectIdentifier is not used.
	 */
	public byte[] getProviderProp(byte[] PropertyId, byte[] ObjectIdentifier)
  {
		byte[] result = null;
		
		if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_HOST))
		{
			result = SBStrUtils.strToUTF8(((TElKMIPSession)(FKMIPSession)).getServerHost());
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_PORT))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(((TElKMIPSession)(FKMIPSession)).getServerPort());
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_ENCODER_TYPE))
		{
			result = SBCryptoProvUtils.getBufferFromInteger((((TElKMIPSession)(FKMIPSession)).getEncoderType().fpcOrdinal()));
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_TRANSPORT_TYPE))
		{
			result = SBCryptoProvUtils.getBufferFromInteger((((TElKMIPSession)(FKMIPSession)).getTransportType().fpcOrdinal()));
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_TRANSPORT_SETTINGS))
		{
			result = SBStrUtils.strToUTF8(((TElKMIPSession)(FKMIPSession)).FTransportSettings);
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_MAJOR_PROTOCOL_VERSION))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(((TElKMIPSession)(FKMIPSession)).getMajorProtocolVersion());
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_MINOR_PROTOCOL_VERSION))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(((TElKMIPSession)(FKMIPSession)).getMinorProtocolVersion());
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_USERNAME))
		{
			result = SBStrUtils.strToUTF8(((TElKMIPSession)(FKMIPSession)).getUserName());
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_PASSWORD))
		{
			result = SBStrUtils.strToUTF8(((TElKMIPSession)(FKMIPSession)).getPassword());
		}
		else
		{
			// Any property ID not listed above raises error 88082, with the ID rendered by
			// binaryToString in the message.
			throw new EElKMIPCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(PropertyId));
		}
		
		return result;
	}

	/**
	 * Mirror of getProviderProp: decodes the value with the matching helper and stores it in the
	 * session, raising error 88082 for unknown IDs.
	 */
	public void setProviderProp(byte[] PropertyId, byte[] PropertyValue)
  {
		int tmp = 0;
		int tmp2 = 0;
		
		if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_HOST))
		{
			((TElKMIPSession)(FKMIPSession)).setServerHost(SBStrUtils.utf8ToStr(PropertyValue));
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_PORT))
		{
			((TElKMIPSession)(FKMIPSession)).setServerPort(SBCryptoProvUtils.getIntegerPropFromBuffer(PropertyValue, 0));
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_ENCODER_TYPE))
		{
			// The integer picks the encoder: 1 gives XML, 2 gives JSON (tmp2 is tmp minus 1, so 2
			// becomes 1), and 0, negatives or 3 and above fall through to TTLV. For example, 3
			// makes tmp2 equal 2, which matches neither branch.
			tmp = SBCryptoProvUtils.getIntegerPropFromBuffer(PropertyValue, 0);
			
			if (tmp >= 1)
			{
				{
					tmp2 = tmp - 1;
					
					if (tmp == 1)
					{
						((TElKMIPSession)(FKMIPSession)).setEncoderType(TSBKMIPCryptoEncoderType.kcetXML);
						return;
					};
					if (tmp2 == 1)
					{
						((TElKMIPSession)(FKMIPSession)).setEncoderType(TSBKMIPCryptoEncoderType.kcetJSON);
						return;
					}
				}
			}
			
			((TElKMIPSession)(FKMIPSession)).setEncoderType(TSBKMIPCryptoEncoderType.kcetTTLV);
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_TRANSPORT_TYPE))
		{
			((TElKMIPSession)(FKMIPSession)).setTransportType(TSBKMIPCryptoTransportType.kcttHTTP);
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_TRANSPORT_SETTINGS))
		{
			((TElKMIPSession)(FKMIPSession)).setTransportSettings(PropertyValue);
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_MAJOR_PROTOCOL_VERSION))
		{
			((TElKMIPSession)(FKMIPSession)).setMajorProtocolVersion(SBCryptoProvUtils.getIntegerPropFromBuffer(PropertyValue, 0));
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_MINOR_PROTOCOL_VERSION))
		{
			((TElKMIPSession)(FKMIPSession)).setMinorProtocolVersion(SBCryptoProvUtils.getIntegerPropFromBuffer(PropertyValue, 0));
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_USERNAME))
		{
			((TElKMIPSession)(FKMIPSession)).setUserName(SBStrUtils.utf8ToStr(PropertyValue));
		}
		else if (SBBufferUtils.compareContent(PropertyId, SBCryptoProv.SB_PROVPROP_PASSWORD))
		{
			((TElKMIPSession)(FKMIPSession)).setPassword(SBStrUtils.utf8ToStr(PropertyValue));
		}
		else
		{
			throw new EElKMIPCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(PropertyId));
		}
	}

	/**
	 * The key object only records the normalised algorithm; KeySize and Parameters are used for
	 * the support check alone, and no server request is made here.
	 */
	public TElCustomCryptoKey createKey(int AlgorithmId, int KeySize, TElCPParameters Parameters)
  {
		TElCustomCryptoKey result = null;
		
		AlgorithmId = SBConstants.normalizeAlgorithmConstant(AlgorithmId);
		
		if (!isAlgorithmSupported(AlgorithmId, KeySize))
		{
			// Error 88081 carries the algorithm constant both as a value and in the message.
			throw new EElKMIPCryptoProviderError(88081, AlgorithmId, "Unsupported algorithm (%d)", AlgorithmId);
		}
		
			result = new TElKMIPCryptoKey(this);
		
		{
			TElKMIPCryptoKey TempCast = (TElKMIPCryptoKey)(result);
			TempCast.FAlgorithm = AlgorithmId;
		}
		
		// The key is only tracked, and later freed by deinit, when the options ask for stored
		// keys; otherwise the caller must release it.
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			
			try
			{
				FKeys.add_2(result);
			}
			finally
			{
				FLock.done();
			}
		}
		
		return result;
	}

	/**
	 * Support is checked with key size 0, and the stored algorithm comes from the OID lookup with
	 * its second argument false, unlike the check, which passes true.
	 */
	public TElCustomCryptoKey createKey(byte[] AlgorithmOID, byte[] Parameters, TElCPParameters CPParameters)
  {
		TElCustomCryptoKey result = null;
		
		if (!isAlgorithmSupported(AlgorithmOID, Parameters, 0))
		{
			throw new EElKMIPCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(AlgorithmOID));
		}
		
			result = new TElKMIPCryptoKey(this);
		
		{
			TElKMIPCryptoKey TempCast = (TElKMIPCryptoKey)(result);
			TempCast.FAlgorithm = SBConstants.getAlgorithmByOID(AlgorithmOID, false);
		}
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			
			try
			{
				FKeys.add_2(result);
			}
			finally
			{
				FLock.done();
			}
		}
		
		return result;
	}

	/**
	 * Only keys this provider owns may be cloned; anything else raises error 88070.
	 */
	public TElCustomCryptoKey cloneKey(TElCustomCryptoKey Key)
  {
		TElCustomCryptoKey result = null;
		
		if (!ownsObject(Key))
		{
			throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
		}
		
		result = Key.clone(null);
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			
			try
			{
				// The indexOf test keeps the list free of duplicates in case clone returned an
				// object already tracked.
				if (FKeys.indexOf(result) < 0)
				{
					FKeys.add_2(result);
				}
			}
			finally
			{
				FLock.done();
			}
		}
		
		return result;
	}

	/**
	 * The key comes in a one-element array so the caller's reference can be replaced after
	 * freeing; a key this provider does not own is left untouched.
	 */
	public void releaseKey(TElCustomCryptoKey Key[])
  {
		int idx = -1;
		
		// Removed from the tracked list under the lock first, so deinit will not free it a second
		// time.
		if (ownsObject(Key[0]))
		{
			FLock.waitToWrite();
			
			try
			{
				idx = FKeys.indexOf(Key[0]);
				if (idx >= 0)
				{
					FKeys.removeAt(idx);
				}
			}
			finally
			{
				FLock.done();
			}
			
			{
				Object[] TempObjects = new Object[] { Key[0] };
				SBUtils.freeAndNil(TempObjects);
				Key[0] = (TElCustomCryptoKey)(TempObjects[0]);
			}
		}
	}

	/**
	 * Like releaseKey but also calls destroyKey on the key before freeing it; the cast assumes
	 * every owned key is a TElKMIPCryptoKey.
	 */
	public void deleteKey(TElCustomCryptoKey Key[])
  {
		int idx = -1;
		
		if (ownsObject(Key[0]))
		{
			FLock.waitToWrite();
			
			try
			{
				idx = FKeys.indexOf(Key[0]);
				if (idx >= 0)
				{
					FKeys.removeAt(idx);
				}
			}
			finally
			{
				FLock.done();
			}
			
			((TElKMIPCryptoKey)(Key[0])).destroyKey();
			
			{
				Object[] TempObjects = new Object[] { Key[0] };
				SBUtils.freeAndNil(TempObjects);
				Key[0] = (TElCustomCryptoKey)(TempObjects[0]);
			}
		}
	}

	/**
	 * Importing wrapped or encrypted key material is not offered; every call raises error 88066.
	 */
	public TElCustomCryptoKey decryptKey(byte[] KeyMaterial, int MaterialOffset, int MaterialSize, byte[] Password, byte[] KeyStorageAlgorithmOID, TElCustomCryptoKey WrappingKey, byte[] WrappingParameters, byte[] KeyID, TElCPParameters CPParameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		throw new EElKMIPCryptoProviderError(88066, "Feature not available");
	}

	/**
	 * A new crypto object is created without any server request; it is tracked under the same
	 * StoreKeys option as keys.
	 */
	public TElCustomCryptoObject createObject(TElCPParameters CPParameters)
  {
		TElCustomCryptoObject result = null;
		
			result = new TElKMIPCryptoObject(this);
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			
			try
			{
				FObjects.add_2(result);
			}
			finally
			{
				FLock.done();
			}
		}
		
		return result;
	}

	/**
	 * Same rules as cloneKey: ownership is checked first (error 88070 otherwise) and a clone
	 * already tracked is not added twice.
	 */
	public TElCustomCryptoObject cloneObject(TElCustomCryptoObject ObjImport)
  {
		TElCustomCryptoObject result = null;
		
		if (!ownsObject(ObjImport))
		{
			throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
		}
		
		result = ObjImport.clone(null);
		
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			
			try
			{
				if (FObjects.indexOf(result) < 0)
				{
					FObjects.add_2(result);
				}
			}
			finally
			{
				FLock.done();
			}
		}
		
		return result;
	}

	/**
	 * Untracks and frees an owned object, writing the freed reference back into the caller's array
	 * slot; unowned objects are ignored.
	 */
	public void releaseObject(TElCustomCryptoObject ObjImport[])
  {
		int idx = -1;
		
		if (ownsObject(ObjImport[0]))
		{
			FLock.waitToWrite();
			
			try
			{
				idx = FObjects.indexOf(ObjImport[0]);
				if (idx >= 0)
				{
					FObjects.removeAt(idx);
				}
			}
			finally
			{
				FLock.done();
			}
			
			{
				Object[] TempObjects = new Object[] { ObjImport[0] };
				SBUtils.freeAndNil(TempObjects);
				ObjImport[0] = (TElCustomCryptoObject)(TempObjects[0]);
			}
		}
	}

	/**
	 * Untracks the object, calls destroyObject on it, then frees it; the cast assumes every owned
	 * object is a TElKMIPCryptoObject.
	 */
	public void deleteObject(TElCustomCryptoObject ObjImport[])
  {
		int idx = -1;
		
		if (ownsObject(ObjImport[0]))
		{
			FLock.waitToWrite();
			
			try
			{
				idx = FObjects.indexOf(ObjImport[0]);
				if (idx >= 0)
				{
					FObjects.removeAt(idx);
				}
			}
			finally
			{
				FLock.done();
			}
			
			((TElKMIPCryptoObject)(ObjImport[0])).destroyObject();
			
			{
				Object[] TempObjects = new Object[] { ObjImport[0] };
				SBUtils.freeAndNil(TempObjects);
				ObjImport[0] = (TElCustomCryptoObject)(TempObjects[0]);
			}
		}
	}

	/**
	 * Checks operation 1, builds an encrypt context and, for context type 1, opens a server-side
	 * encryption stream whose correlation value the update and final calls send back.
	 */
	public TElCustomCryptoContext encryptInit(int AlgorithmId, int KeySize, TElCustomCryptoKey Key, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElCustomCryptoContext result = null;
		TElKMIPCryptoContext context = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isOperationSupported(1, AlgorithmId, KeySize, Key, Parameters))
		{
			throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
		}
		
		// The context is built before the lock is taken; its constructor supplies the unique
		// identifier, mode, padding, nonce and tag size used below.
		result = new TElKMIPCryptoContext(AlgorithmId, KeySize, Key, TSBKMIPCryptoContextOperation.ccoEncrypt, this, Parameters);
		
		// The write lock stays held across the server call, so concurrent list changes wait for
		// the round trip.
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(result);
			}
			
			try
			{
				context = (TElKMIPCryptoContext)(result);
				// Type 1 contexts stream through the server from init on; type 2 contexts make no
				// request here and spool data until encryptFinal.
				if (context.FContextType.fpcOrdinal() == 1)
				{
					context.FCorrelationValue = SBBufferUtils.cloneArray(((TElKMIPSession)(FKMIPSession)).encryptInit(context.FActualUniqueIdentifier, context.getMode(), context.getPadding(), context.FNonce, context.FTagSize));
				}
			}
			catch (Throwable e)
			{
				{
					// On any failure the half-built context is released, which untracks and frees
					// it, before the exception propagates, so no tracked context is left without a
					// correlation value.
					TElCustomCryptoContext[] TempObjects = new TElCustomCryptoContext[] { result };
					releaseCryptoContext(TempObjects);
					result = TempObjects[0];
				}
				throw e;
			}
		}
		finally
		{
		    FLock.done();
		}
		
		return result;
	}

	public TElCustomCryptoContext encryptInit(byte[] AlgorithmOID, byte[] Parameters, int KeySize, TElCustomCryptoKey Key, TElCPParameters CPParameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElCustomCryptoContext result = null;
		TSBProgressFunc progressFuncCopy = new TSBProgressFunc();
		
		ProgressFunc.fpcDeepCopy(progressFuncCopy);
		
		result = encryptInit(SBConstants.getAlgorithmByOID(AlgorithmOID, false), KeySize, Key, CPParameters, progressFuncCopy, ProgressUserPtr);
		
		return result;
	}

	/**
	 * Same flow as encryptInit, with operation 2, a decrypt context and the session's decryptInit
	 * for type 1 contexts.
	 */
	public TElCustomCryptoContext decryptInit(int AlgorithmId, int KeySize, TElCustomCryptoKey Key, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElCustomCryptoContext result = null;
		TElKMIPCryptoContext context = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isOperationSupported(2, AlgorithmId, KeySize, Key, Parameters))
		{
			throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
		}
		
		result = new TElKMIPCryptoContext(AlgorithmId, KeySize, Key, TSBKMIPCryptoContextOperation.ccoDecrypt, this, Parameters);
		
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(result);
			}
			
			try
			{
				context = (TElKMIPCryptoContext)(result);
				if (context.FContextType.fpcOrdinal() == 1)
				{
					context.FCorrelationValue = SBBufferUtils.cloneArray(((TElKMIPSession)(FKMIPSession)).decryptInit(context.FActualUniqueIdentifier, context.getMode(), context.getPadding(), context.FNonce, context.FTagSize));
				}
			}
			catch (Throwable e)
			{
				{
					TElCustomCryptoContext[] TempObjects = new TElCustomCryptoContext[] { result };
					releaseCryptoContext(TempObjects);
					result = TempObjects[0];
				}
				throw e;
			}
		}
		finally
		{
		    FLock.done();
		}
		
		return result;
	}

	public TElCustomCryptoContext decryptInit(byte[] AlgorithmOID, byte[] Parameters, int KeySize, TElCustomCryptoKey Key, TElCPParameters CPParameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElCustomCryptoContext result = null;
		TSBProgressFunc progressFuncCopy = new TSBProgressFunc();
		
		ProgressFunc.fpcDeepCopy(progressFuncCopy);
		
		result = decryptInit(SBConstants.getAlgorithmByOID(AlgorithmOID, false), KeySize, Key, CPParameters, progressFuncCopy, ProgressUserPtr);
		
		return result;
	}

	/**
	 * Checks operation 4, then accepts only detached signatures; every signing context opens a
	 * server stream, whatever its type.
	 */
	public TElCustomCryptoContext signInit(int AlgorithmId, TElCustomCryptoKey Key, boolean DetachedSignature, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElCustomCryptoContext result = null;
		TElKMIPCryptoContext context = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isOperationSupported(4, AlgorithmId, 0, Key, Parameters))
		{
			throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
		}
		
		// A non-detached request raises error 88066 after the support check has passed.
		if (!DetachedSignature)
		{
			throw new EElKMIPCryptoProviderError(88066, "Feature not available");
		}
		
		result = new TElKMIPCryptoContext(AlgorithmId, 0, Key, TSBKMIPCryptoContextOperation.ccoSignDetached, this, Parameters);
		
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(result);
			}
			
			try
			{
				context = (TElKMIPCryptoContext)(result);
				// The server needs the key's identifier, the signature algorithm and the context's
				// hash algorithm; the correlation value it returns ties signUpdate and signFinal
				// to this stream.
				context.FCorrelationValue = SBBufferUtils.cloneArray(((TElKMIPSession)(FKMIPSession)).signInit(context.FActualUniqueIdentifier, context.getAlgorithm(), context.FHashAlgorithm));
			}
			catch (Throwable e)
			{
				{
					TElCustomCryptoContext[] TempObjects = new TElCustomCryptoContext[] { result };
					releaseCryptoContext(TempObjects);
					result = TempObjects[0];
				}
				throw e;
			}
		}
		finally
		{
		    FLock.done();
		}
		
		return result;
	}

	public TElCustomCryptoContext signInit(byte[] AlgorithmOID, byte[] Parameters, TElCustomCryptoKey Key, boolean DetachedSignature, TElCPParameters CPParameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElCustomCryptoContext result = null;
		TSBProgressFunc progressFuncCopy = new TSBProgressFunc();
		
		ProgressFunc.fpcDeepCopy(progressFuncCopy);
		
		result = signInit(SBConstants.getAlgorithmByOID(AlgorithmOID, false), Key, DetachedSignature, CPParameters, progressFuncCopy, ProgressUserPtr);
		
		return result;
	}

	/**
	 * Checks operation 6 and makes no server request; the signature is copied into the context so
	 * verifyFinal can send it with the spooled data.
	 */
	public TElCustomCryptoContext verifyInit(int AlgorithmId, TElCustomCryptoKey Key, byte[] Signature, int SignatureOffset, int SignatureSize, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElCustomCryptoContext result = null;
		TElKMIPCryptoContext context = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isOperationSupported(6, AlgorithmId, 0, Key, Parameters))
		{
			throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
		}
		
		result = new TElKMIPCryptoContext(AlgorithmId, 0, Key, TSBKMIPCryptoContextOperation.ccoVerifyDetached, this, Parameters);
		
		context = (TElKMIPCryptoContext)(result);
		// cloneArrayPtr copies SignatureSize bytes from SignatureOffset, so the caller may reuse
		// its buffer afterwards.
		context.FSignature = SBBufferUtils.cloneArrayPtr(Signature, SignatureOffset, SignatureSize);
		if (FOptions.getStoreKeys())
		{
			FLock.waitToWrite();
			
			try
			{
				FContexts.add_2(result);
			}
			finally
			{
				FLock.done();
			}
		}
		
		return result;
	}

	public TElCustomCryptoContext verifyInit(byte[] AlgorithmOID, byte[] Parameters, TElCustomCryptoKey Key, byte[] Signature, int SignatureOffset, int SignatureSize, TElCPParameters CPParameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElCustomCryptoContext result = null;
		TSBProgressFunc progressFuncCopy = new TSBProgressFunc();
		
		ProgressFunc.fpcDeepCopy(progressFuncCopy);
		
		result = verifyInit(SBConstants.getAlgorithmByOID(AlgorithmOID, false), Key, Signature, SignatureOffset, SignatureSize, CPParameters, progressFuncCopy, ProgressUserPtr);
		
		return result;
	}

	/**
	 * An empty output buffer acts as a size query: the chunk is not consumed and OutSize is set to
	 * 1. With a buffer, the chunk is either streamed or spooled, and OutSize becomes 0 because
	 * output only appears in encryptFinal.
	 */
	public void encryptUpdate(TElCustomCryptoContext CryptoContext, byte[] InBuffer, int Offset, int Size, byte[] OutBuffers[], int OutOffset, int OutSize[], TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElKMIPCryptoContext context = null;
		byte[] buf = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!(CryptoContext instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		context = (TElKMIPCryptoContext)(CryptoContext);
		
		if (((OutBuffers[0] != null) ? OutBuffers[0].length : 0) == 0)
		{
			OutSize[0] = 1;
		}
		else
		{
			// Type 1 sends a copy of each chunk to the server at once, tagged with the correlation
			// value from encryptInit.
			if (context.FContextType.fpcOrdinal() == 1)
			{
				buf = SBBufferUtils.cloneArrayPtr(InBuffer, Offset, Size);
				((TElKMIPSession)(FKMIPSession)).encryptUpdate(context.FActualUniqueIdentifier, buf, context.FCorrelationValue);
			}
			else if (context.FContextType.fpcOrdinal() == 2)
			{
				// spooled data is sent to the server as a whole in encryptFinal
				int length0 = 0;
				if (context.FSpool != null)
				{
					length0 = context.FSpool.length;
				}
				else
				{
					length0 = 0;
				}
				// Grows the spool by Size, keeping its existing bytes, then copies the chunk after
				// them; for example, a 10-byte spool and a 6-byte chunk become 16 bytes, with the
				// chunk at offset 10.
				context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool, new byte[length0 + Size], false, true);
				
				SBBufferUtils.sbMove(InBuffer, Offset, context.FSpool, length0, Size);
			}
			
			OutSize[0] = 0;
		}
	}

	/**
	 * Decryption counterpart of encryptUpdate: the same size-query rule, streaming for type 1 and
	 * spooling for type 2.
	 */
	public void decryptUpdate(TElCustomCryptoContext CryptoContext, byte[] InBuffer, int Offset, int Size, byte[] OutBuffer[], int OutOffset, int OutSize[], TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElKMIPCryptoContext context = null;
		byte[] buf = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!(CryptoContext instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		context = (TElKMIPCryptoContext)(CryptoContext);
		
		if (((OutBuffer[0] != null) ? OutBuffer[0].length : 0) == 0)
		{
			OutSize[0] = 1;
		}
		else
		{
			if (context.FContextType.fpcOrdinal() == 1)
			{
				buf = SBBufferUtils.cloneArrayPtr(InBuffer, Offset, Size);
				((TElKMIPSession)(FKMIPSession)).decryptUpdate(context.FActualUniqueIdentifier, buf, context.FCorrelationValue);
			}
			else if (context.FContextType.fpcOrdinal() == 2)
			{
				// spooled data is sent to the server as a whole in decryptFinal
				int length0 = 0;
				if (context.FSpool != null)
				{
					length0 = context.FSpool.length;
				}
				else
				{
					length0 = 0;
				}
				context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool, new byte[length0 + Size], false, true);
				
				SBBufferUtils.sbMove(InBuffer, Offset, context.FSpool, length0, Size);
			}
			
			OutSize[0] = 0;
		}
	}

	/**
	 * Only type 2 contexts take part; a context of any other type leaves OutSize unchanged and
	 * sends nothing. With an output buffer each chunk goes straight to the server's signing
	 * stream.
	 */
	public void signUpdate(TElCustomCryptoContext CryptoContext, byte[] InBuffer, int Offset, int Size, byte[] OutBuffer[], int OutOffset, int OutSize[], TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElKMIPCryptoContext context = null;
		byte[] buf = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!(CryptoContext instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		context = (TElKMIPCryptoContext)(CryptoContext);
		
		if (context.FContextType.fpcOrdinal() == 2)
		{
			if (((OutBuffer[0] != null) ? OutBuffer[0].length : 0) == 0)
			{
				OutSize[0] = 1;
			}
			else
			{
				buf = SBBufferUtils.cloneArrayPtr(InBuffer, Offset, Size);
				((TElKMIPSession)(FKMIPSession)).signUpdate(context.FActualUniqueIdentifier, buf, context.FCorrelationValue);
				OutSize[0] = 0;
			}
		}
	}

	/**
	 * Verification never streams: for type 2 contexts each chunk is appended to the spool, which
	 * verifyFinal sends together with the stored signature.
	 */
	public void verifyUpdate(TElCustomCryptoContext CryptoContext, byte[] InBuffer, int Offset, int Size, byte[] OutBuffer[], int OutOffset, int OutSize[], TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElKMIPCryptoContext context = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!(CryptoContext instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		context = (TElKMIPCryptoContext)(CryptoContext);
		
		if (context.FContextType.fpcOrdinal() == 2)
		{
			if (((OutBuffer[0] != null) ? OutBuffer[0].length : 0) == 0)
			{
				OutSize[0] = 1;
			}
			else
			{
				int length0 = 0;
				if (context.FSpool != null)
				{
					length0 = context.FSpool.length;
				}
				else
				{
					length0 = 0;
				}
				context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool, new byte[length0 + Size], false, true);
				
				SBBufferUtils.sbMove(InBuffer, Offset, context.FSpool, length0, Size);
				OutSize[0] = 0;
			}
		}
	}

	/**
	 * A non-KMIP context is ignored rather than rejected. The ciphertext is fetched once into
	 * FData and reused, so a size query followed by the real call makes one server request.
	 */
	public void encryptFinal(TElCustomCryptoContext CryptoContext, byte[] OutBuffers[], int OutOffset, int OutSize[], TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElKMIPCryptoContext context = null;
		int size = 0;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!(CryptoContext instanceof TElKMIPCryptoContext))
		{
			return;
		}
		
		context = (TElKMIPCryptoContext)(CryptoContext);
		
		// Type 1 closes the server stream; type 2 sends the whole spool in a single encrypt
		// request. An empty server result leaves FData empty, so the next call asks again.
		if (((context.FData != null) ? context.FData.length : 0) == 0)
		{
			if (context.FContextType.fpcOrdinal() == 1)
			{
				context.FData = SBBufferUtils.cloneArray(((TElKMIPSession)(FKMIPSession)).encryptFinal(context.FActualUniqueIdentifier, context.FCorrelationValue));
			}
			else if (context.FContextType.fpcOrdinal() == 2)
			{
				context.FData = SBBufferUtils.cloneArray(((TElKMIPSession)(FKMIPSession)).encrypt(context.FActualUniqueIdentifier, context.FSpool));
			}
		}
		
		size = (context.FData != null) ? context.FData.length : 0;
		
		// With a buffer, the caller's OutSize is the room available; if it is below the ciphertext
		// length, error 88080 is raised and nothing is copied.
		if (((OutBuffers[0] != null) ? OutBuffers[0].length : 0) != 0)
		{
			if (OutSize[0] < size)
			{
				throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
			}
			
			OutSize[0] = size;
			SBBufferUtils.sbMove(context.FData, 0, OutBuffers[0], OutOffset, OutSize[0]);
		}
		else
		{
			// Size query: reports the ciphertext length, or 1 when it is empty.
			OutSize[0] = size;
			
			if (size == 0)
			{
				OutSize[0] = 1;
			}
		}
	}

	/**
	 * Decryption counterpart of encryptFinal, with the same caching of FData, buffer checks and
	 * size-query answer.
	 */
	public void decryptFinal(TElCustomCryptoContext CryptoContext, byte[] OutBuffers[], int OutOffset, int OutSize[], TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElKMIPCryptoContext context = null;
		int size = 0;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!(CryptoContext instanceof TElKMIPCryptoContext))
		{
			return;
		}
		
		context = (TElKMIPCryptoContext)(CryptoContext);
		
		if (((context.FData != null) ? context.FData.length : 0) == 0)
		{
			if (context.FContextType.fpcOrdinal() == 1)
			{
				context.FData = SBBufferUtils.cloneArray(((TElKMIPSession)(FKMIPSession)).decryptFinal(context.FActualUniqueIdentifier, context.FCorrelationValue));
			}
			else if (context.FContextType.fpcOrdinal() == 2)
			{
				context.FData = SBBufferUtils.cloneArray(((TElKMIPSession)(FKMIPSession)).decrypt(context.FActualUniqueIdentifier, context.FSpool));
			}
		}
		
		size = (context.FData != null) ? context.FData.length : 0;
		
		if (((OutBuffers[0] != null) ? OutBuffers[0].length : 0) != 0)
		{
			if (OutSize[0] < size)
			{
				throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
			}
			
			OutSize[0] = size;
			SBBufferUtils.sbMove(context.FData, 0, OutBuffers[0], OutOffset, OutSize[0]);
		}
		else
		{
			OutSize[0] = size;
			
			if (size == 0)
			{
				OutSize[0] = 1;
			}
		}
	}

	/**
	 * Works only for type 2 contexts and caches the signature in FData; other types return with
	 * OutSize untouched. Unlike the cipher finals, a non-KMIP context raises error 88074.
	 */
	public void signFinal(TElCustomCryptoContext CryptoContext, byte[] OutBuffers[], int OutOffset, int OutSize[], TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElKMIPCryptoContext context = null;
		int size = 0;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!(CryptoContext instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		context = (TElKMIPCryptoContext)(CryptoContext);
		
		if (context.FContextType.fpcOrdinal() == 2)
		{
			if (((context.FData != null) ? context.FData.length : 0) == 0)
			{
				context.FData = SBBufferUtils.cloneArray(((TElKMIPSession)(FKMIPSession)).signFinal(context.FActualUniqueIdentifier, context.FCorrelationValue));
			}
			
			size = (context.FData != null) ? context.FData.length : 0;
			
			if (((OutBuffers[0] != null) ? OutBuffers[0].length : 0) != 0)
			{
				if (OutSize[0] < size)
				{
					throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
				}
				
				OutSize[0] = size;
				SBBufferUtils.sbMove(context.FData, 0, OutBuffers[0], OutOffset, OutSize[0]);
			}
			else
			{
				OutSize[0] = size;
				
				if (size == 0)
				{
					OutSize[0] = 1;
				}
			}
		}
	}

	/**
	 * Sends the spool and stored signature in one verify request and returns the session's result
	 * code.
	 */
	public int verifyFinal(TElCustomCryptoContext CryptoContext, byte[] OutBuffers[], int OutOffset, int OutSize[], TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		int result = 0;
		TElKMIPCryptoContext context = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!(CryptoContext instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		context = (TElKMIPCryptoContext)(CryptoContext);
		
		// FOperationDone makes repeated calls return the stored result without a second server
		// request; only type 2 contexts may perform the first call.
		if (!context.FOperationDone)
		{
			if (context.FContextType.fpcOrdinal() != 2)
			{
				throw new EElKMIPCryptoProviderError(88074, "Invalid context");
			}
			
			result = ((TElKMIPSession)(FKMIPSession)).verify(context.FActualUniqueIdentifier, context.getAlgorithm(), context.FHashAlgorithm, context.FSpool, context.FSignature);
			context.FOperationDone = true;
			context.FOperationResult = result;
		}
		else
		{
			result = context.FOperationResult;
		}
		
		return result;
	}

	/**
	 * Checks operation 7 and always opens a server-side hash stream, storing its correlation
	 * value; a failure releases the context exactly as in encryptInit.
	 */
	public TElCustomCryptoContext hashInit(int AlgorithmId, TElCustomCryptoKey Key, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElCustomCryptoContext result = null;
		TElKMIPCryptoContext context = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!isOperationSupported(7, AlgorithmId, 0, Key, Parameters))
		{
			throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
		}
		
		result = new TElKMIPCryptoContext(AlgorithmId, 0, Key, TSBKMIPCryptoContextOperation.ccoHash, this, Parameters);
		
		FLock.waitToWrite();
		try
		{
			if (FOptions.getStoreKeys())
			{
				FContexts.add_2(result);
			}
			
			try
			{
				context = (TElKMIPCryptoContext)(result);
				context.FCorrelationValue = SBBufferUtils.cloneArray(((TElKMIPSession)(FKMIPSession)).hashInit(context.FActualUniqueIdentifier, context.getAlgorithm()));
			}
			catch (Throwable e)
			{
				{
					TElCustomCryptoContext[] TempObjects = new TElCustomCryptoContext[] { result };
					releaseCryptoContext(TempObjects);
					result = TempObjects[0];
				}
				throw e;
			}
		}
		finally
		{
		    FLock.done();
		}
		
		return result;
	}

	/**
	 * The OID is resolved with the hash-specific lookup, unlike the other OID overloads.
	 */
	public TElCustomCryptoContext hashInit(byte[] HashAlgorithmOID, byte[] Parameters, TElCustomCryptoKey Key, TElCPParameters CPParameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElCustomCryptoContext result = null;
		TSBProgressFunc progressFuncCopy = new TSBProgressFunc();
		
		ProgressFunc.fpcDeepCopy(progressFuncCopy);
		
		result = hashInit(SBConstants.getHashAlgorithmByOID(HashAlgorithmOID), Key, CPParameters, progressFuncCopy, ProgressUserPtr);
		
		return result;
	}

	/**
	 * Each chunk is copied and sent to the server right away; nothing is buffered locally.
	 */
	public void hashUpdate(TElCustomCryptoContext CryptoContext, byte[] InBuffer, int Offset, int Size, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		TElKMIPCryptoContext context = null;
		byte[] buf = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!(CryptoContext instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		context = (TElKMIPCryptoContext)(CryptoContext);
		
		// Only context types 3 and 4 are accepted for hashing; any other type raises error 88074.
		if ((context.FContextType.fpcOrdinal() != 3) && (context.FContextType.fpcOrdinal() != 4))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		buf = SBBufferUtils.cloneArrayPtr(InBuffer, Offset, Size);
		((TElKMIPSession)(FKMIPSession)).hashUpdate(context.FActualUniqueIdentifier, context.getAlgorithm(), buf, context.FCorrelationValue);
	}

	/**
	 * Returns the server's digest directly, without caching it in the context, and applies the
	 * same type 3 or 4 check as hashUpdate.
	 */
	public byte[] hashFinal(TElCustomCryptoContext CryptoContext, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressUserPtr)
  {
		byte[] result = null;
		TElKMIPCryptoContext context = null;
		
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		if (!(CryptoContext instanceof TElKMIPCryptoContext))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		context = (TElKMIPCryptoContext)(CryptoContext);
		
		if ((context.FContextType.fpcOrdinal() != 3) && (context.FContextType.fpcOrdinal() != 4))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		result = ((TElKMIPSession)(FKMIPSession)).hashFinal(context.FActualUniqueIdentifier, context.getAlgorithm(), context.FCorrelationValue);
		
		return result;
	}

	/**
	 * Unlike the other release methods, a foreign context raises an error instead of being
	 * ignored; the context is untracked under the lock, freed, and the caller's slot rewritten.
	 */
	public void releaseCryptoContext(TElCustomCryptoContext CryptoContext[])
  {
		// Both conditions are required: the context must be a KMIP context and must report this
		// provider as its owner.
		if ((!(CryptoContext[0] instanceof TElKMIPCryptoContext)) || (CryptoContext[0].getCryptoProvider() != this))
		{
			throw new EElKMIPCryptoProviderError(88074, "Invalid context");
		}
		
		FLock.waitToWrite();
		
		try
		{
			int idx = FContexts.indexOf(CryptoContext[0]);
			if (idx >= 0)
			{
				FContexts.removeAt(idx);
			}
		}
		finally
		{
			FLock.done();
		}
		
		{
			Object[] TempObjects = new Object[] { CryptoContext[0] };
			SBUtils.freeAndNil(TempObjects);
			CryptoContext[0] = (TElCustomCryptoContext)(TempObjects[0]);
		}
	}

	/**
	 * New containers cannot be created; every call raises error 88066.
	 */
	public TElCustomCryptoKeyContainer createKeyContainer(boolean AuxContainer, String ProviderCode, TSBKeyContainerAccessMode AccessMode, TElCPParameters Parameters)
  {
		throw new EElKMIPCryptoProviderError(88066, "Feature not available");
	}

	/**
	 * Only the single unnamed container can be opened, in access mode 0 or 2; the new container is
	 * always tracked, whatever the StoreKeys option says.
	 */
	public TElCustomCryptoKeyContainer openKeyContainer(String ProviderCode, TSBKeyContainerAccessMode AccessMode, boolean AuxContainer, TElCPParameters Parameters)
  {
		TElCustomCryptoKeyContainer result = null;
		
		// Any non-empty provider code raises error 88114, since no named containers exist.
		if (((ProviderCode != null) ? ProviderCode.length() : 0) != 0)
		{
			throw new EElKMIPCryptoProviderError(88114, "Key container not found");
		}
		
		{
			int tempVar = AccessMode.fpcOrdinal();
			if ((tempVar == 0) || (tempVar == 2))
			{
				/* NOP */
			}
			else
			{
				throw new EElKMIPCryptoProviderError(88115, "Unsupported key container access mode");
			}
		}
		
			result = new TElKMIPCryptoKeyContainer(this);
		
		// If open throws, the unopened container is freed before rethrowing, so nothing is
		// tracked.
		try
		{
			((TElKMIPCryptoKeyContainer)(result)).open(ProviderCode, AccessMode, AuxContainer, Parameters);
		}
		catch (Exception e)
		{
			{
				Object[] TempObjects = new Object[] { result };
				SBUtils.freeAndNil(TempObjects);
				result = (TElCustomCryptoKeyContainer)(TempObjects[0]);
			}
			throw e;
		}
		
		FLock.waitToWrite();
		try
		{
			FContainers.add_2(result);
		}
		finally
		{
		    FLock.done();
		}
		
		return result;
	}

	/**
	 * Untracks, closes and frees an owned container in that order; unowned containers are ignored.
	 */
	public void releaseKeyContainer(TElCustomCryptoKeyContainer KeyContainer[])
  {
		if (ownsObject(KeyContainer[0]))
		{
			FLock.waitToWrite();
			
			try
			{
				int idx = FContainers.indexOf(KeyContainer[0]);
				if (idx >= 0)
				{
					FContainers.removeAt(idx);
				}
			}
			finally
			{
				FLock.done();
			}
			
			((TElKMIPCryptoKeyContainer)(KeyContainer[0])).close(null);
			
			{
				Object[] TempObjects = new Object[] { KeyContainer[0] };
				SBUtils.freeAndNil(TempObjects);
				KeyContainer[0] = (TElCustomCryptoKeyContainer)(TempObjects[0]);
			}
		}
	}

	/**
	 * Containers cannot be deleted; every call raises error 88066.
	 */
	public void deleteKeyContainer(TElCustomCryptoKeyContainer KeyContainer[])
  {
		throw new EElKMIPCryptoProviderError(88066, "Feature not available");
	}

	/**
	 * Reports exactly one container, whose code is the empty string; the count is 1 even when
	 * ProviderCodes is null.
	 */
	public int listKeyContainers(TElStringList ProviderCodes, TElCPParameters Parameters)
  {
		int result = 0;
		
		if (ProviderCodes != null)
		{
			ProviderCodes.add("");
		}
		
		result = 1;
		
		return result;
	}

	/**
	 * Paged form of the listing above: only the first page (StartIndex 0, Count above 0) holds the
	 * single entry; any other page returns 0 and adds nothing.
	 */
	public int listKeyContainers(TElStringList ProviderCodes, int StartIndex, int Count, TElCPParameters Parameters)
  {
		int result = 0;
		
		if ((StartIndex == 0) && (Count > 0))
		{
			result = 1;
		}
		else
		{
			return result;
		}
		
		if (ProviderCodes != null)
		{
			ProviderCodes.add("");
		}
		
		return result;
	}

	/**
	 * Parameters is not used; the entropy goes to the server through randomSeed.
	 */
	public void randomInit(byte[] EntropyBuffer, int Offset, int Size, TElCPParameters Parameters)
  {
		randomSeed(EntropyBuffer, Offset, Size);
		return;
	}

	/**
	 * A copy of the given slice is sent to the server as seed material.
	 */
	public void randomSeed(byte[] Buffer, int Offset, int Size)
  {
		byte[] buf = null;
		
		buf = SBBufferUtils.cloneArrayPtr(Buffer, Offset, Size);
		((TElKMIPSession)(FKMIPSession)).randomSeed(buf);
		return;
	}

	/**
	 * Empty output arrays and sizes of zero or less are no-ops. Otherwise exactly Size bytes are
	 * fetched from the server and written to Buffer[0] starting at Offset.
	 */
	public void randomGenerate(byte[] Buffer[], int Offset, int Size)
  {
		byte[] buf = null;
		
		if (((Buffer[0] != null) ? Buffer[0].length : 0) == 0)
		{
			return;
		}
		
		if (Size <= 0)
		{
			return;
		}
		
		buf = ((TElKMIPSession)(FKMIPSession)).randomGenerate(Size);
		SBBufferUtils.sbMove(buf, 0, Buffer[0], Offset, Size);
	}

	
	/**
	 * Generating a random integer of a given bit count is not offered; every call raises error
	 * 88067.
	 */
	public int randomGenerate(int BitCount)
	{
		throw new EElKMIPCryptoProviderError(88067, "Unsupported operation");
	}
	
	public TElKMIPCryptoProvider()
	{
		super();
	}
	
	public TElKMIPCryptoProvider(TElCustomCryptoProviderOptions Options)
	{
		super(Options);
	}


	/**
	 * Looks up the method named create__fpcvirtualclassmethod__ on AClass and invokes it through a
	 * proc-var wrapper, so the class passed in decides which constructor runs.
	 */
	public static TElKMIPCryptoProvider create(Class<? extends TElCustomCryptoProvider> AClass)
	{
	class CreateProcVar extends FpcBaseProcVarType
	{
	 public CreateProcVar() {}
	 public CreateProcVar(Object Instance, String MethodName, Class[] MethodSignature) {super(Instance, MethodName, MethodSignature);}
	 public CreateProcVar(TMethod Instance) {super(Instance);}
	 
	 public final TElKMIPCryptoProvider invoke()
	 {
	  return (TElKMIPCryptoProvider) invokeObjectFunc(new Object[]{});
	 }
	}
	return new CreateProcVar(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
	};
	/**
	 * Same dispatch as the overload above, with the options object passed through to the resolved
	 * method.
	 */
	public static TElKMIPCryptoProvider create(Class<? extends TElCustomCryptoProvider> AClass, TElCustomCryptoProviderOptions Options)
	{
	class CreateWithOptionsProcVar extends FpcBaseProcVarType
	{
	 public CreateWithOptionsProcVar() {}
	 public CreateWithOptionsProcVar(Object Instance, String MethodName, Class[] MethodSignature) {super(Instance, MethodName, MethodSignature);}
	 public CreateWithOptionsProcVar(TMethod Instance) {super(Instance);}
	 
	 public final TElKMIPCryptoProvider invoke(TElCustomCryptoProviderOptions Options)
	 {
	  return (TElKMIPCryptoProvider) invokeObjectFunc(new Object[]{Options});
	 }
	}
	return new CreateWithOptionsProcVar(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).invoke(Options);
	};


	/**
	 * Target of the dispatch in create; AClass is not used, and a plain instance of this class is
	 * built.
	 */
	public static TElKMIPCryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> AClass)
	{
		return new TElKMIPCryptoProvider();
	}

	
	public static TElKMIPCryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> AClass, TElCustomCryptoProviderOptions Options)
	{
		return new TElKMIPCryptoProvider(Options);
	}
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	/**
	 * Forwards to the base class registration with the same class argument.
	 */
	public static void setAsDefault(Class<? extends TElCustomCryptoProvider> AClass)
	{
		TElCustomCryptoProvider.setAsDefault(AClass);
	}
}
