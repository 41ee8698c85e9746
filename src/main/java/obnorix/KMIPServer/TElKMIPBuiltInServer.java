package obnorix.KMIPServer;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.SBKMIPEncodingCommon;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPCertificateObject;
import obnorix.KMIPCommon.TElKMIPCryptographicParameters;
import obnorix.KMIPCommon.TElKMIPDateTimeAttribute;
import obnorix.KMIPCommon.TElKMIPIntegerAttribute;
import obnorix.KMIPCommon.TElKMIPKeyBlock;
import obnorix.KMIPCommon.TElKMIPNode;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPObjectFactory;
import obnorix.KMIPCommon.TElKMIPPlaintextKeyValue;
import obnorix.KMIPCommon.TElKMIPPrivateKeyObject;
import obnorix.KMIPCommon.TElKMIPPublicKeyObject;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPSymmetricKeyObject;
import obnorix.KMIPCommon.TElKMIPTTLVEncoder;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import obnorix.KMIPCommon.TElKMIPTransparentSymmetricKeyValue;
import obnorix.KMIPCommon.TElKMIPCredentialList;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIPCommon.TElKMIPNonce;
import obnorix.KMIPCommon.TElKMIPProtocolVersion;
import obnorix.KMIPCommon.TElKMIPProtocolVersionList;
import obnorix.KMIPCommon.TElKMIPRequestBatchItem;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPActivateRequest;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;
import obnorix.KMIPCommon.TElKMIPCancelRequest;
import obnorix.KMIPCommon.TElKMIPCertifyRequest;
import obnorix.KMIPCommon.TElKMIPCheckRequest;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPCreateRequest;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPDecryptRequest;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest;
import obnorix.KMIPCommon.TElKMIPDeriveKeyRequest;
import obnorix.KMIPCommon.TElKMIPDestroyRequest;
import obnorix.KMIPCommon.TElKMIPEncryptRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributeListRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributesRequest;
import obnorix.KMIPCommon.TElKMIPGetRequest;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIPCommon.TElKMIPHashRequest;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPLocateRequest;
import obnorix.KMIPCommon.TElKMIPMACRequest;
import obnorix.KMIPCommon.TElKMIPMACVerifyRequest;
import obnorix.KMIPCommon.TElKMIPModifyAttributeRequest;
import obnorix.KMIPCommon.TElKMIPObtainLeaseRequest;
import obnorix.KMIPCommon.TElKMIPPollRequest;
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRegisterRequest;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPRekeyRequest;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPValidateRequest;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;

/**
 * The server that TElKMIPSimpleServer creates for each request. Authentication and the per-request
 * check go to the OnAuthenticationValidate and OnRequest handlers; Discover Versions is answered
 * from the version given to initServer. The managed objects live in the file that initServer
 * names (TTLV, one Register-shaped payload per TElKMIPStorageObject): the file is read when a
 * request starts and written back when the request changed something. Create (symmetric keys),
 * Create Key Pair (RSA), Register, Certify, Get, Get Attributes, Locate, Encrypt, Decrypt, Sign,
 * Signature Verify, Activate, Revoke and Destroy are served; the other operations get result
 * reason 5 (Operation Not Supported).
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
	/**
	 * Passed to every event handler, so handlers can tell sessions apart.
	 */
	protected long FSessionID;
	/**
	 * Empty means no file: each request then starts with an empty store, and nothing is saved.
	 */
	protected String FFileName = "";
	/**
	 * Null makes every Certify fail with reason 11 before the certificate request is looked at.
	 */
	protected TElX509CertificateEx FCACertificate;
	protected TSBKMIPBuiltInAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPBuiltInAuthenticationValidateEvent();
	protected TSBKMIPBuiltInRequestEvent FOnRequest = new TSBKMIPBuiltInRequestEvent();
	protected TSBKMIPBuiltInDestroyActionEvent FOnDestroyAction = new TSBKMIPBuiltInDestroyActionEvent();
	protected TSBKMIPBuiltInBeforeGenerateKeyEvent FOnBeforeGenerateKey = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
	protected TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
	protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();
	protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
	/**
	 * Owns its TElKMIPStorageObject items. Each item's ObjectIndex equals its position in this
	 * list, and removeObject renumbers the items to keep it so.
	 */
	protected ArrayList FObjects = new ArrayList();
	/**
	 * Set by every change to the store. doFinishProcess writes the file only when this is set.
	 */
	protected boolean FModified;
	/**
	 * Set when the batch is undone. It stops the save even when FModified is set.
	 */
	protected boolean FUndone;
	/**
	 * Each request reads the store file at its start and writes it at its end, so requests are
	 * processed one at a time.
	 */
	static final Object StoreLock = new Object();

	public TElKMIPBuiltInServer()
	{
		super();
	}

	/**
	 * Keeps the session and the storage file name, then sets the protocol version and nonce of the
	 * responses.
	 */
	public void initServer(long sessionID, String fileName, int majorVersion, int minorVersion, TElKMIPNonce nonce)
	{
		FSessionID = sessionID;
		FFileName = fileName;
		initServer(majorVersion, minorVersion, nonce);
	}

	public final void setCACertificate(TElX509CertificateEx value)
	{
		FCACertificate = value;
	}

	public final void setOnAuthenticationValidate(TSBKMIPBuiltInAuthenticationValidateEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationValidate);
	}

	public final void setOnRequest(TSBKMIPBuiltInRequestEvent value)
	{
		value.fpcDeepCopy(FOnRequest);
	}

	public final void setOnDestroyAction(TSBKMIPBuiltInDestroyActionEvent value)
	{
		value.fpcDeepCopy(FOnDestroyAction);
	}

	public final void setOnBeforeGenerateKey(TSBKMIPBuiltInBeforeGenerateKeyEvent value)
	{
		value.fpcDeepCopy(FOnBeforeGenerateKey);
	}

	public final void setOnBeforeGenerateCertificate(TSBKMIPBuiltInBeforeGenerateCertificateEvent value)
	{
		value.fpcDeepCopy(FOnBeforeGenerateCertificate);
	}

	public final void setOnAfterGenerateKey(TSBKMIPBuiltInAfterGenerateKeyEvent value)
	{
		value.fpcDeepCopy(FOnAfterGenerateKey);
	}

	public final void setOnAfterGenerateCertificate(TSBKMIPBuiltInAfterGenerateCertificateEvent value)
	{
		value.fpcDeepCopy(FOnAfterGenerateCertificate);
	}

	/**
	 * The flag is cleared first, so a request counts as authenticated only when the handler sets
	 * it.
	 */
	protected void doAuthenticationValidate(TElKMIPCredentialList credentials, TSBBoolean authenticated)
	{
		TSBBoolean.assign(false).fpcDeepCopy(authenticated);
		if (FOnAuthenticationValidate.method.code != null)
			FOnAuthenticationValidate.invoke(this, FSessionID, credentials, authenticated);
	}

	/**
	 * The OnRequest handler sets its flag to reject the operation (the component's reject); a
	 * rejected item is answered with result reason 12 (Permission Denied) and is not dispatched.
	 */
	protected void doRequest(int operation, TElKMIPCredentialList credentials, TSBBoolean processed)
	{
		TSBBoolean reject = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(reject);
		if (FOnRequest.method.code != null)
			FOnRequest.invoke(this, FSessionID, operation, credentials, reject);
		if (TSBBoolean.assign(reject))
		{
			failureResponse(operation, 12, "Operation rejected", null, null);
			TSBBoolean.assign(true).fpcDeepCopy(processed);
		}
	}

	@Override
	public void Destroy()
	{
		// Frees the stored objects, which the server owns, before the base class is torn down.
		clearObjects();
		super.Destroy();
	}

	@Override
	public TElKMIPResponseMessage process(TElKMIPRequestMessage request)
	{
		// The lock is static because each request gets its own server instance. A per-instance
		// lock would let two requests read and write the same file at once.
		synchronized (StoreLock)
		{
			return super.process(request);
		}
	}

	/**
	 * Loads the objects kept in the storage file; a file that does not exist yet is an empty
	 * store.
	 */
	protected void doStartProcess()
	{
		// Objects of the previous request are freed first, so references from getStoredObject do
		// not outlive a request.
		clearObjects();
		// Both flags start clear for every message. A store that is loaded and left unchanged is
		// not written back.
		FModified = false;
		FUndone = false;
		if (!SBStrUtils.stringIsEmpty(FFileName) && new java.io.File(FFileName).exists())
			loadObjects();
	}

	/**
	 * Writes the store back when an operation changed it, unless the batch was undone.
	 */
	protected void doFinishProcess(TSBBoolean abort)
	{
		if (FModified && !FUndone && !SBStrUtils.stringIsEmpty(FFileName))
			saveObjects();
	}

	/**
	 * Batch error continuation option Undo: the changes of this message are not saved, and the
	 * items that had succeeded are reported as undone (result status 3).
	 */
	protected void doUndoResponeses(TElKMIPResponseMessage response)
	{
		// doFinishProcess reads this flag. Once it is set, no change made by this message reaches
		// the file.
		FUndone = true;
		// Only items that succeeded (status 0) become undone. Failed items keep their status.
		for (int i = 0; i < response.getBatchCount(); i++)
			if (response.getBatchItem(i).getResultStatus() == 0)
				response.getBatchItem(i).setResultStatus(3);
	}

	public final int getStoredObjectCount()
	{
		return FObjects.getCount();
	}

	public final TElKMIPStorageObject getStoredObject(int index)
	{
		// The server owns the returned object. It is freed when the next request starts or on
		// Destroy.
		return (TElKMIPStorageObject) FObjects.getItem(index);
	}

	protected final void clearObjects()
	{
		// Frees every item, then empties the list, so no freed item stays reachable.
		for (int i = 0; i < FObjects.getCount(); i++)
			getStoredObject(i).Free();
		FObjects.clear();
	}

	protected final void loadObjects()
	{
		TElFileStream stream = new TElFileStream(FFileName, 66);
		TElKMIPNode root = new TElKMIPNode();
		TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
		try
		{
			// A zero-length file is not decoded. The root then has no children and the store stays
			// empty.
			if (stream.getLength() > 0)
				encoder.decode(stream, root);
			// Each child of the root is one stored object, taken in file order. Its list position
			// becomes its ObjectIndex.
			for (int i = 0; i < root.getChildNodesCount(); i++)
			{
				TElKMIPStorageObject item = new TElKMIPStorageObject();
				item.loadFromNode(root.getChildNode(i));
				item.setObjectIndex(FObjects.add_2(item));
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stream});
			SBUtils.freeAndNil(new Object[] {root});
			SBUtils.freeAndNil(new Object[] {encoder});
		}
	}

	protected final void saveObjects()
	{
		// The root takes the Response Payload tag and holds each object as a child, which is the
		// layout loadObjects walks.
		TElKMIPNode root = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD));
		TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
		TElFileStream stream = null;
		try
		{
			root.setTagType(1);
			for (int i = 0; i < FObjects.getCount(); i++)
				getStoredObject(i).saveToNode(root.getChildNode(root.addChildNode((TElKMIPNode) null)));
			// The file is opened only after the whole tree is built. An exception from saveToNode
			// therefore leaves the old file unopened.
			stream = new TElFileStream(FFileName, 65);
			encoder.encode(root, stream);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stream});
			SBUtils.freeAndNil(new Object[] {root});
			SBUtils.freeAndNil(new Object[] {encoder});
		}
	}

	/**
	 * An empty identifier stands for the ID placeholder when the batch may use it.
	 */
	protected final TElKMIPStorageObject findObject(String uniqueIdentifier)
	{
		// An empty identifier means FIDPlaceholder only when FCanUseIDPlaceholder is set.
		if (SBStrUtils.stringIsEmpty(uniqueIdentifier) && FCanUseIDPlaceholder)
			uniqueIdentifier = FIDPlaceholder;
		// The first object with an equal identifier is returned. Null means none matched.
		for (int i = 0; i < FObjects.getCount(); i++)
			if (SBStrUtils.stringEquals(getStoredObject(i).getUniqueIdentifier(), uniqueIdentifier, false))
				return getStoredObject(i);
		return null;
	}

	/**
	 * Answers the request with a failure item and marks the item failed for the batch.
	 */
	protected final void fail(TElKMIPRequestBatchItem request, int resultReason, String message, TSBBoolean processed)
	{
		failureResponse(request.getOperation(), resultReason, message, request.getUniqueID(), null);
		TSBBoolean.assign(false).fpcDeepCopy(processed);
	}

	/**
	 * Returns the object the request names, or answers Item Not Found (1) and returns null.
	 */
	protected final TElKMIPStorageObject objectOf(TElKMIPRequestBatchItem request, String uniqueIdentifier, TSBBoolean processed)
	{
		TElKMIPStorageObject result = findObject(uniqueIdentifier);
		if (result == null)
			fail(request, 1, SBKMIPServer.SObjectNotFound, processed);
		return result;
	}

	protected static int intAttribute(TElKMIPAttributesList list, String name)
	{
		// Gives 0 when the list is null, or when the attribute is missing or not an integer.
		// Callers read 0 as "not given".
		TElKMIPAttribute attribute = (list == null) ? null : list.getItemByName(name, 0);
		return (attribute instanceof TElKMIPIntegerAttribute) ? ((TElKMIPIntegerAttribute) attribute).getValue() : 0;
	}

	protected static void dropAttribute(TElKMIPAttributesList list, String name)
	{
		// Searches again from the start after each removal, because removal shifts the indexes.
		// Every occurrence goes. The list must not be null.
		for (int i = list.getItemIndexByName(name, 0); i >= 0; i = list.getItemIndexByName(name, 0))
			list.remove(i);
	}

	protected final void setState(TElKMIPStorageObject item, int state)
	{
		// The old State is dropped first so the object never holds two.
		dropAttribute(item.getAttributes(), "State");
		item.getAttributes().addState(state);
		FModified = true;
	}

	/**
	 * Stores a new object under a fresh identifier. The client's template attributes are kept,
	 * except those the server sets itself: Unique Identifier, Object Type, State (Active when the
	 * template gives an Activation Date that has come, else Pre-Active) and Initial Date.
	 */
	protected final TElKMIPStorageObject addObject(int objectType, TElKMIPObject obj, TElKMIPAttributesList template, TElKMIPAttributesList specific)
	{
		byte[] id = new byte[16];
		SBRandom.sbRndGenerate(id, id.length);
		Date now = SBDateUtils.dateTimeUtcNow();
		TElKMIPStorageObject item = new TElKMIPStorageObject();
		item.setUniqueIdentifier(SBBufferUtils.binaryToString(id));
		item.setObjectType(objectType);
		item.setObjectKind(TElKMIPStorageObject.kindOfType(objectType));
		item.setObject(obj);
		TElKMIPAttributesList attributes = item.getAttributes();
		// The template comes first, then the specific list. Entries from both are kept and
		// duplicates are not merged.
		for (TElKMIPAttributesList list : new TElKMIPAttributesList[] {template, specific})
			for (int i = 0; list != null && i < list.getCount(); i++)
				attributes.add(list.getItem(i));
		// Client values for these are dropped, so each object holds exactly one of each: the
		// server's own.
		String[] kept = {"Unique Identifier", "Object Type", "State", "Initial Date"};
		for (String name : kept)
			dropAttribute(attributes, name);
		// Read after the drop, from the client's attributes. An Activation Date equal to now
		// counts as come, giving Active (2). A later or absent date gives Pre-Active (1).
		TElKMIPAttribute activation = attributes.getItemByName("Activation Date", 0);
		attributes.addUniqueIdentifier(item.getUniqueIdentifier());
		attributes.addObjectType(objectType);
		attributes.addState((activation instanceof TElKMIPDateTimeAttribute && !((TElKMIPDateTimeAttribute) activation).getValue().after(now)) ? 2 : 1);
		attributes.addInitialDate(now);
		// ObjectIndex is the position that add_2 returns, which keeps the FObjects invariant.
		item.setObjectIndex(FObjects.add_2(item));
		FModified = true;
		return item;
	}

	protected final void removeObject(TElKMIPStorageObject item)
	{
		// Removal shifts later items down by one. The loop renumbers all of them so that
		// ObjectIndex stays equal to the position.
		FObjects.removeAt(item.getObjectIndex());
		for (int i = 0; i < FObjects.getCount(); i++)
			getStoredObject(i).setObjectIndex(i);
		// Freed after removal, so the caller must not use item afterwards.
		item.Free();
		FModified = true;
	}

	protected static TElKMIPKeyBlock keyBlock(TElKMIPObject obj)
	{
		// Returns null for any other object, certificates among them. Callers must check before
		// use.
		if (obj instanceof TElKMIPSymmetricKeyObject)
			return ((TElKMIPSymmetricKeyObject) obj).getKeyBlock();
		if (obj instanceof TElKMIPPrivateKeyObject)
			return ((TElKMIPPrivateKeyObject) obj).getKeyBlock();
		if (obj instanceof TElKMIPPublicKeyObject)
			return ((TElKMIPPublicKeyObject) obj).getKeyBlock();
		return null;
	}

	/**
	 * The key bytes of a raw/PKCS key value or of a transparent symmetric key; null for wrapped
	 * or other key values.
	 */
	protected static byte[] keyMaterial(TElKMIPObject obj)
	{
		TElKMIPKeyBlock block = keyBlock(obj);
		if (block != null && block.getKeyValue() instanceof TElKMIPPlaintextKeyValue)
			return ((TElKMIPPlaintextKeyValue) block.getKeyValue()).getKeyMaterial();
		if (block != null && block.getKeyValue() instanceof TElKMIPTransparentSymmetricKeyValue)
			return ((TElKMIPTransparentSymmetricKeyValue) block.getKeyValue()).getKey();
		return null;
	}

	/**
	 * A key serves an operation when its material is held, its usage mask (if it has one) holds
	 * the operation's bit, and it is Active, or for decrypt and verify also Deactivated or
	 * Compromised.
	 */
	protected static boolean canUse(TElKMIPStorageObject item, int usageBit, boolean protect)
	{
		TElKMIPAttributesList attributes = item.getAttributes();
		int state = intAttribute(attributes, "State");
		// A missing usage mask counts as usageBit itself, so it never blocks. A missing State
		// reads as 0 and always blocks.
		int mask = (attributes.getItemByName("Cryptographic Usage Mask", 0) == null) ? usageBit : intAttribute(attributes, "Cryptographic Usage Mask");
		// Encrypt and sign pass protect and need Active (2). Decrypt and verify also accept
		// Deactivated (3) or Compromised (4). Example: mask 12 (Encrypt 4 plus Decrypt 8) in state
		// 3 serves decrypt but not encrypt.
		return keyMaterial(item.getObject()) != null && (mask & usageBit) != 0 && (state == 2 || (!protect && (state == 3 || state == 4)));
	}

	/**
	 * Checks the key and the parameters of an Encrypt or Decrypt request and runs the cipher on a
	 * symmetric key; the result is null when a failure has been answered.
	 */
	protected final byte[] symmetric(TElKMIPRequestBatchItem request, String uniqueIdentifier, TElKMIPCryptographicParameters parameters, byte[] data, byte[][] iv,
		byte[] correlationValue, boolean initIndicator, boolean finalIndicator, boolean encrypt, TSBBoolean processed)
	{
		TElKMIPStorageObject item = objectOf(request, uniqueIdentifier, processed);
		if (item == null)
			return null;
		// Encrypt asks for usage bit 4 and decrypt for bit 8, on a symmetric key only.
		if (!(item.getObject() instanceof TElKMIPSymmetricKeyObject) || !canUse(item, encrypt ? 4 : 8, encrypt))
		{
			fail(request, 12, encrypt ? SBKMIPServer.SObjectCanNotEncrypt : SBKMIPServer.SObjectCanNotDecrypt, processed);
			return null;
		}
		// A correlation value, or an init indicator without a final one, marks a multi-part
		// stream. A request with both indicators set, or with neither, is served whole.
		if ((correlationValue != null && correlationValue.length > 0) || (initIndicator && !finalIndicator))
		{
			fail(request, 8, "Multi-part operations are not supported", processed);
			return null;
		}
		TElKMIPKeyBlock block = keyBlock(item.getObject());
		int algorithm = block.getCryptographicAlgorithm();
		byte[] key = keyMaterial(item.getObject());
		// The key length in bits, e.g. a 32-byte key gives 256. It is passed along with the
		// algorithm to find the cipher id.
		TSBInteger length = TSBInteger.assign(key.length * 8);
		int algId = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(algorithm, length);
		// Without parameters, mode 1 and padding 3 are used. Below, these map to CBC and PKCS5.
		int mode = (parameters != null && parameters.getBlockCipherMode() > 0) ? parameters.getBlockCipherMode() : 1;
		int padding = (parameters != null && parameters.getPaddingMethod() > 0) ? parameters.getPaddingMethod() : 3;
		// A stated algorithm must equal the key's own. A value of 0 means none was stated.
		if (parameters != null && parameters.getCryptographicAlgorithm() > 0 && parameters.getCryptographicAlgorithm() != algorithm)
		{
			fail(request, 7, SBKMIPBuiltInServer.SMismatchedCryptoAlgorithm, processed);
			return null;
		}
		// KMIP's CBC (1), ECB (2) and CTR (6) modes; RC4 (22) is a stream cipher without a mode
		TSBSymmetricCryptoMode cryptoMode = (algorithm == 22) ? TSBSymmetricCryptoMode.cmDefault : (mode == 1) ? TSBSymmetricCryptoMode.cmCBC : (mode == 2) ? TSBSymmetricCryptoMode.cmECB : (mode == 6) ? TSBSymmetricCryptoMode.cmCTR : null;
		// Only padding 1 (none) and 3 are accepted. Any other mode, padding or unmapped algorithm
		// gets reason 8.
		if (algId == 32767 || cryptoMode == null || (padding != 1 && padding != 3))
		{
			fail(request, 8, SBKMIPBuiltInServer.SIllegalCryptoAlgorithm, processed);
			return null;
		}
		boolean needsIV = cryptoMode == TSBSymmetricCryptoMode.cmCBC || cryptoMode == TSBSymmetricCryptoMode.cmCTR;
		// A missing or empty IV is refused on decrypt, since the ciphertext cannot be undone
		// without the IV that made it.
		if (needsIV && (iv[0] == null || iv[0].length == 0))
		{
			if (!encrypt)
			{
				fail(request, 6, SBKMIPServer.SIncorrectParameters, processed);
				return null;
			}
			// the server makes the IV and returns it with the ciphertext
			iv[0] = new byte[(algorithm == 3 || algorithm == 17 || algorithm == 25) ? 16 : 8];
			SBRandom.sbRndGenerate(iv[0], iv[0].length);
		}
		else if (!needsIV)
			iv[0] = null;
		TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
		TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial((TElCustomCryptoProvider) null);
		TElSymmetricCrypto crypto = null;
		try
		{
			// Created inside try, so a refusal from the factory becomes reason 10 and crypto stays
			// null for the finally.
			crypto = factory.createInstance(algId, cryptoMode);
			keyMaterial.setKey(key);
			if (iv[0] != null)
				keyMaterial.setIV(iv[0]);
			crypto.setKeyMaterial(keyMaterial);
			crypto.setPadding((padding == 1) ? TSBSymmetricCipherPadding.cpNone : TSBSymmetricCipherPadding.cpPKCS5);
			byte[][] out = new byte[][] {new byte[0]};
			// The first call, with an empty buffer and size 0, yields the needed output size. The
			// second call writes into a buffer of that size.
			int size = encrypt ? crypto.encrypt(data, 0, data.length, out, 0, 0) : crypto.decrypt(data, 0, data.length, out, 0, 0);
			out[0] = new byte[size];
			size = encrypt ? crypto.encrypt(data, 0, data.length, out, 0, size) : crypto.decrypt(data, 0, data.length, out, 0, size);
			// Trimmed to the size the second call reports, which may be below the first estimate.
			return SBBufferUtils.cloneArray(out[0], 0, size);
		}
		catch (Exception e)
		{
			// Any exception from the cipher is answered with reason 10.
			fail(request, 10, e.getMessage(), processed);
			return null;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {crypto});
			SBUtils.freeAndNil(new Object[] {keyMaterial});
			SBUtils.freeAndNil(new Object[] {factory});
		}
	}

	/**
	 * The RSA key material of a kept private or public key; null (with a failure answered) when
	 * the object is not a usable RSA key.
	 */
	protected final TElRSAKeyMaterial rsaKey(TElKMIPRequestBatchItem request, String uniqueIdentifier, boolean sign, TSBBoolean processed)
	{
		TElKMIPStorageObject item = objectOf(request, uniqueIdentifier, processed);
		if (item == null)
			return null;
		TElKMIPObject obj = item.getObject();
		boolean fits = sign ? obj instanceof TElKMIPPrivateKeyObject : (obj instanceof TElKMIPPrivateKeyObject || obj instanceof TElKMIPPublicKeyObject);
		// Algorithm 4 is the value this server sets on its RSA key pairs. Signing needs the Sign
		// bit (1) and Active. Verifying needs the Verify bit (2) and also accepts Deactivated or
		// Compromised.
		if (!fits || keyBlock(obj).getCryptographicAlgorithm() != 4 || !canUse(item, sign ? 1 : 2, sign))
		{
			fail(request, 12, sign ? SBKMIPServer.SObjectCanNotSign : SBKMIPServer.SObjectCanNotVerifySign, processed);
			return null;
		}
		byte[] blob = keyMaterial(obj);
		TElRSAKeyMaterial key = new TElRSAKeyMaterial((TElCustomCryptoProvider) null);
		// Private keys load as secret, so they can verify as well as sign. Public keys only
		// verify.
		if (obj instanceof TElKMIPPrivateKeyObject)
			key.loadSecret(blob, 0, blob.length);
		else
			key.loadPublic(blob, 0, blob.length);
		// The caller owns the returned key and frees it.
		return key;
	}

	/**
	 * The hash of a signature: from the Digital Signature Algorithm, else the Hashing Algorithm of
	 * the parameters, else SHA-256.
	 */
	protected static int signatureHash(TElKMIPCryptographicParameters parameters)
	{
		int[] publicKeyAlgorithm = {-1};
		int[] hash = {-1};
		// A Digital Signature Algorithm wins over a Hashing Algorithm. When neither yields a hash,
		// -1 remains and the default applies.
		if (parameters != null && parameters.getDigitalSignatureAlgorithm() > 0)
			SBKMIPCommon.publicAndHashAlgorithmFromKMIP(parameters.getDigitalSignatureAlgorithm(), publicKeyAlgorithm, hash);
		else if (parameters != null && parameters.getHashingAlgorithm() > 0)
			hash[0] = SBKMIPCommon.hashAlgorithmFromKMIP(parameters.getHashingAlgorithm());
		return (hash[0] == -1) ? 28932 : hash[0];
	}

	protected static byte[] saveKey(TElRSAKeyMaterial key, boolean secret)
	{
		// Two passes: a null buffer asks for the size, then the key is written. The copy is cut to
		// the final size.
		TSBInteger size = new TSBInteger();
		if (secret)
			key.saveSecret(null, 0, size);
		else
			key.savePublic(null, 0, size);
		byte[] buffer = new byte[size.value];
		if (secret)
			key.saveSecret(buffer, 0, size);
		else
			key.savePublic(buffer, 0, size);
		return SBBufferUtils.cloneArray(buffer, 0, size.value);
	}

	/**
	 * The attribute's TTLV form, used to compare a Locate request's attributes with the kept ones.
	 */
	protected static byte[] encodedAttribute(TElKMIPAttribute attribute)
	{
		TElKMIPNode node = new TElKMIPNode();
		TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
		try
		{
			attribute.saveToNode(node, true);
			byte[][] buffer = new byte[][] {new byte[0]};
			encoder.encode(node, buffer);
			return buffer[0];
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {node});
			SBUtils.freeAndNil(new Object[] {encoder});
		}
	}

	protected final void doBeforeGenerateKey(TSBInteger keyType, TSBInteger keyLength, TSBInteger curve)
	{
		// The handler may change key type, length and curve. Callers check the values afterwards,
		// not before.
		if (FOnBeforeGenerateKey.method.code != null)
			FOnBeforeGenerateKey.invoke(this, FSessionID, keyType, keyLength, curve);
	}

	protected final void doAfterGenerateKey(String uniqueIdentifier, obnorix.Base.TElPublicKeyMaterial publicKey)
	{
		if (FOnAfterGenerateKey.method.code != null)
			FOnAfterGenerateKey.invoke(this, FSessionID, uniqueIdentifier, publicKey);
	}

	/**
	 * The server speaks only the version given to initServer: it is returned when the client lists
	 * no versions or lists it, and an empty list is returned otherwise.
	 */
	protected void doDiscoverVersions(TElKMIPDiscoverVersionsRequest request, TSBBoolean processed)
	{
		TElKMIPProtocolVersion own = FResponseMessage.getProtocolVersion();
		TElKMIPProtocolVersionList versions = new TElKMIPProtocolVersionList();
		try
		{
			boolean listed = request.getProtocolVersions().getCount() == 0;
			for (int i = 0, stop = request.getProtocolVersions().getCount() - 1; i <= stop; i++)
			{
				TElKMIPProtocolVersion v = request.getProtocolVersions().getItem(i);
				if (v.getMajor() == own.getMajor() && v.getMinor() == own.getMinor())
					listed = true;
			}
			if (listed)
				versions.getItem(versions.add()).assign(own);
			discoverVersions(0, versions, request.getUniqueID(), null, null);
		}
		finally
		{
			Object[] holder = {versions};
			obnorix.Base.SBUtils.freeAndNil(holder);
			versions = (TElKMIPProtocolVersionList) holder[0];
		}
	}

	protected final void unsupported(TElKMIPRequestBatchItem request)
	{
		failureResponse(request.getOperation(), 5, "Operation not supported", request.getUniqueID(), null);
	}

	/**
	 * Pre-Active objects become Active and get their Activation Date.
	 */
	protected void doActivateObject(TElKMIPActivateRequest request, TSBBoolean processed)
	{
		TElKMIPStorageObject item = objectOf(request, request.getUniqueIdentifier(), processed);
		if (item == null)
			return;
		// Any other state is refused with 12, including a missing State, which reads as 0.
		if (intAttribute(item.getAttributes(), "State") != 1)
		{
			fail(request, 12, SBKMIPServer.SObjectStateNotPreActive, processed);
			return;
		}
		setState(item, 2);
		// A client-given Activation Date is replaced by the moment of activation.
		dropAttribute(item.getAttributes(), "Activation Date");
		item.getAttributes().addActivationDate(SBDateUtils.dateTimeUtcNow());
		activateObject(0, item.getUniqueIdentifier(), request.getUniqueID(), null, null);
	}

	protected void doAddAttribute(TElKMIPAddAttributeRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doArchiveObject(TElKMIPArchiveRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doCancel(TElKMIPCancelRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	/**
	 * Makes a certificate for a PKCS#10 (or PEM) request with the CA certificate and keeps it,
	 * linked to the public key the request names. A refusal of the generator (e.g. its licence
	 * check) is answered as General Failure with the generator's message.
	 */
	protected void doCertify(TElKMIPCertifyRequest request, TSBBoolean processed)
	{
		byte[] csr = request.getCertificateRequest();
		// The CA is checked first, so without one even a malformed request gets reason 11.
		if (FCACertificate == null)
		{
			fail(request, 11, SBKMIPServer.SObjectNotCertified, processed);
			return;
		}
		// Type 3 is read as PEM and type 2 as binary. Any other type, or an empty request, gets
		// reason 7.
		if ((request.getCertificateRequestType() != 2 && request.getCertificateRequestType() != 3) || csr == null || csr.length == 0)
		{
			fail(request, 7, SBKMIPServer.SInvalidCertificateRequestType, processed);
			return;
		}
		// Looked up before generation. When no object matches, the certificate is kept without
		// links.
		TElKMIPStorageObject publicKey = findObject(request.getUniqueIdentifier());
		TElCertificateRequest certificateRequest = new TElCertificateRequest();
		TElX509CertificateEx certificate = new TElX509CertificateEx();
		try
		{
			byte[] der;
			try
			{
				if (request.getCertificateRequestType() == 3)
					certificateRequest.loadFromBufferPEM(csr);
				else
					certificateRequest.loadFromBuffer(csr);
				// Runs after the request is parsed and before generate.
				if (FOnBeforeGenerateCertificate.method.code != null)
					FOnBeforeGenerateCertificate.invoke(this, FSessionID, certificate, certificateRequest);
				FCACertificate.generate(certificateRequest, certificate, true);
				der = certificate.getCertificateBinary();
			}
			catch (Exception e)
			{
				// Only parsing, the handler and generate are inside this try. Errors after it,
				// e.g. in addObject, are not turned into reason 256.
				fail(request, 256, e.getMessage(), processed);
				return;
			}
			TElKMIPStorageObject item = addObject(1, new TElKMIPCertificateObject(1, der), request.getTemplateAttribute(), null);
			item.getAttributes().addCertificateType(1);
			item.getAttributes().addCertificateLength(der.length);
			if (publicKey != null)
			{
				// Links go both ways: certificate to public key (258), and public key to
				// certificate (257).
				item.getAttributes().addLink(258, publicKey.getUniqueIdentifier(), 0);
				publicKey.getAttributes().addLink(257, item.getUniqueIdentifier(), 0);
			}
			if (FOnAfterGenerateCertificate.method.code != null)
				FOnAfterGenerateCertificate.invoke(this, FSessionID, item.getUniqueIdentifier(), certificate);
			certify(0, item.getUniqueIdentifier(), null, request.getUniqueID(), null, null);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {certificateRequest});
			// The certificate is freed here, so OnAfterGenerateCertificate must not keep it beyond
			// the call.
			SBUtils.freeAndNil(new Object[] {certificate});
		}
	}

	protected void doCheck(TElKMIPCheckRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	/**
	 * Generates an RSA key pair (length from the templates, else 2048) and keeps the private key
	 * (PKCS#1) and the public key (X.509 SubjectPublicKeyInfo), linked to each other.
	 */
	protected void doCreateKeyPair(TElKMIPCreateKeyPairRequest request, TSBBoolean processed)
	{
		TElKMIPAttributesList common = request.getCommonTemplateAttribute();
		TElKMIPAttributesList[] lists = {common, request.getPrivateKeyTemplateAttribute(), request.getPublicKeyTemplateAttribute()};
		int algorithm = 0;
		int bits = 0;
		// Each value comes from the first list that sets it, in the order common, private, public.
		// Example: a length of 3072 given only in the public template gives 3072 for both keys.
		for (TElKMIPAttributesList list : lists)
		{
			algorithm = (algorithm == 0) ? intAttribute(list, "Cryptographic Algorithm") : algorithm;
			bits = (bits == 0) ? intAttribute(list, "Cryptographic Length") : bits;
		}
		TSBInteger keyType = TSBInteger.assign(SBKMIPCommon.publicKeyAlgorithmFromKMIP(algorithm));
		TSBInteger keyLength = TSBInteger.assign((bits == 0) ? SBKMIPBuiltInServer.SB_KMIP_DEFAULT_PUBLICKEY_CRYPTO_LENGTH : bits);
		TSBInteger curve = new TSBInteger();
		doBeforeGenerateKey(keyType, keyLength, curve);
		// Checked after the handler, so a value the handler sets can also lead to a refusal.
		// Lengths under 512 bits are refused.
		if (keyType.value != 29697 || keyLength.value < 512)
		{
			fail(request, 7, (keyType.value != 29697) ? SBKMIPBuiltInServer.SIllegalPublicKeyAlgorithm : SBKMIPServer.SInvalidCryptographicLength, processed);
			return;
		}
		TElRSAKeyMaterial key = new TElRSAKeyMaterial((TElCustomCryptoProvider) null);
		try
		{
			key.generate(keyLength.value);
			TElKMIPPrivateKeyObject privateObject = new TElKMIPPrivateKeyObject(3);
			TElKMIPPublicKeyObject publicObject = new TElKMIPPublicKeyObject(5);
			TElKMIPPlaintextKeyValue privateValue = new TElKMIPPlaintextKeyValue(saveKey(key, true));
			TElKMIPPlaintextKeyValue publicValue = new TElKMIPPlaintextKeyValue(saveKey(key, false));
			privateObject.getKeyBlock().setKeyValue(privateValue);
			publicObject.getKeyBlock().setKeyValue(publicValue);
			privateValue.Free();
			publicValue.Free();
			// The common template goes to both keys. Each private or public template goes only to
			// its own key.
			TElKMIPStorageObject privateItem = addObject(4, privateObject, common, lists[1]);
			TElKMIPStorageObject publicItem = addObject(3, publicObject, common, lists[2]);
			for (TElKMIPStorageObject item : new TElKMIPStorageObject[] {privateItem, publicItem})
			{
				keyBlock(item.getObject()).setCryptographicAlgorithm(4);
				keyBlock(item.getObject()).setCryptographicLength(keyLength.value);
				// Template algorithm and length are replaced by those of the generated key, so the
				// attributes and the key block agree.
				dropAttribute(item.getAttributes(), "Cryptographic Algorithm");
				dropAttribute(item.getAttributes(), "Cryptographic Length");
				item.getAttributes().addCryptographicAlgorithm(4);
				item.getAttributes().addCryptographicLength(keyLength.value);
			}
			// The private key links to the public key (258), and the public key links to the
			// private key (259).
			privateItem.getAttributes().addLink(258, publicItem.getUniqueIdentifier(), 0);
			publicItem.getAttributes().addLink(259, privateItem.getUniqueIdentifier(), 0);
			// The private key's identifier is passed with the generated key. Symmetric keys pass
			// null instead.
			doAfterGenerateKey(privateItem.getUniqueIdentifier(), key);
			createKeyPair(0, privateItem.getUniqueIdentifier(), publicItem.getUniqueIdentifier(), null, null, request.getUniqueID(), null, null);
		}
		finally
		{
			// The RSA material is freed here, so OnAfterGenerateKey must not keep it. The stored
			// objects hold their own saved copies.
			SBUtils.freeAndNil(new Object[] {key});
		}
	}

	/**
	 * Makes a symmetric key from the project's random generator. The length comes from the
	 * template, else the algorithm's default; OnBeforeGenerateKey may change algorithm and length.
	 */
	protected void doCreateObject(TElKMIPCreateRequest request, TSBBoolean processed)
	{
		TElKMIPTemplateAttribute template = request.getTemplateAttribute();
		int algorithm = intAttribute(template, "Cryptographic Algorithm");
		TSBInteger keyLength = TSBInteger.assign(intAttribute(template, "Cryptographic Length"));
		// Only object type 2 (symmetric key) is created.
		if (request.getObjectType() != 2)
		{
			fail(request, 7, SBKMIPServer.SIncorrectObjectType, processed);
			return;
		}
		// Unmapped algorithm and length pairs are refused before the handler runs.
		TSBInteger keyType = TSBInteger.assign(SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(algorithm, keyLength));
		if (keyType.value == 32767)
		{
			fail(request, 7, SBKMIPBuiltInServer.SIllegalSymmetricKeyAlgorithm, processed);
			return;
		}
		doBeforeGenerateKey(keyType, keyLength, new TSBInteger());
		// The handler may swap the key type. The algorithm then follows it when the new type has a
		// KMIP value; otherwise the requested algorithm stays.
		if (SBKMIPCommon.kmipSymmetricKeyAlgorithm(keyType.value) > 0)
			algorithm = SBKMIPCommon.kmipSymmetricKeyAlgorithm(keyType.value);
		int bits = keyLength.value;
		// AES keys are 128, 192 or 256 bits, 3DES keys 192 bits, the others whole bytes
		if (bits <= 0 || bits % 8 != 0 || (algorithm == 3 && bits != 128 && bits != 192 && bits != 256) || (algorithm == 2 && bits != 192))
		{
			fail(request, 7, SBKMIPServer.SInvalidCryptographicLength, processed);
			return;
		}
		// E.g. 256 bits gives a 32-byte key.
		byte[] key = new byte[bits / 8];
		SBRandom.sbRndGenerate(key, key.length);
		TElKMIPSymmetricKeyObject obj = new TElKMIPSymmetricKeyObject(1);
		TElKMIPPlaintextKeyValue value = new TElKMIPPlaintextKeyValue(key);
		obj.getKeyBlock().setKeyValue(value);
		value.Free();
		obj.getKeyBlock().setCryptographicAlgorithm(algorithm);
		obj.getKeyBlock().setCryptographicLength(bits);
		TElKMIPStorageObject item = addObject(2, obj, template, null);
		// Replaced so the attributes match the final algorithm and length.
		dropAttribute(item.getAttributes(), "Cryptographic Algorithm");
		dropAttribute(item.getAttributes(), "Cryptographic Length");
		item.getAttributes().addCryptographicAlgorithm(algorithm);
		item.getAttributes().addCryptographicLength(bits);
		doAfterGenerateKey(item.getUniqueIdentifier(), null);
		createObject(0, 2, item.getUniqueIdentifier(), null, request.getUniqueID(), null, null);
	}

	protected void doCreateSplitKey(TElKMIPCreateSplitKeyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doDecrypt(TElKMIPDecryptRequest request, TSBBoolean processed)
	{
		byte[][] iv = {request.getIVCounterNonce()};
		byte[] data = symmetric(request, request.getUniqueIdentifier(), request.getCryptographicParameters(), request.getData(), iv, request.getCorrelationValue(), request.getInitIndicator(), request.getFinalIndicator(), false, processed);
		// The object is looked up again so the response carries the real identifier, even when the
		// request used the ID placeholder.
		if (data != null)
			decrypt(0, findObject(request.getUniqueIdentifier()).getUniqueIdentifier(), data, null, request.getUniqueID(), null, null);
	}

	protected void doDeleteAttribute(TElKMIPDeleteAttributeRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doDeriveKey(TElKMIPDeriveKeyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	/**
	 * Only Pre-Active, Deactivated or Compromised objects are destroyed. OnDestroyAction gets the
	 * object type and state and decides whether the object is removed from the store (the default)
	 * or kept without its key material in state Destroyed (Destroyed Compromised).
	 */
	protected void doDestroyObject(TElKMIPDestroyRequest request, TSBBoolean processed)
	{
		TElKMIPStorageObject item = objectOf(request, request.getUniqueIdentifier(), processed);
		if (item == null)
			return;
		int state = intAttribute(item.getAttributes(), "State");
		// Objects already destroyed, or kept without material, get Item Not Found (1).
		if (state == 5 || state == 6 || item.getObject() == null)
		{
			fail(request, 1, SBKMIPServer.SObjectAlreadyDestroyed, processed);
			return;
		}
		// Active objects (2) are refused. They must first be revoked out of Active.
		if (state == 2)
		{
			fail(request, 12, SBKMIPServer.SObjectStateNotDestroyed, processed);
			return;
		}
		// The identifier is copied before removeObject frees the item, because the response still
		// needs it.
		String uniqueIdentifier = item.getUniqueIdentifier();
		// Removal is the default when no handler is set or the handler leaves the flag alone.
		TSBBoolean remove = TSBBoolean.assign(true);
		if (FOnDestroyAction.method.code != null)
			FOnDestroyAction.invoke(this, FSessionID, uniqueIdentifier, item.getObjectType(), state, remove);
		if (TSBBoolean.assign(remove))
			removeObject(item);
		else
		{
			item.getObject().Free();
			item.setObject(null);
			// Compromised (4) becomes Destroyed Compromised (6). Any other state becomes Destroyed
			// (5).
			setState(item, (state == 4) ? 6 : 5);
			// Added without dropping an older one, because an object reaches this branch only
			// once: a later Destroy fails on its state.
			item.getAttributes().addDestroyDate(SBDateUtils.dateTimeUtcNow());
		}
		destroyObject(0, uniqueIdentifier, request.getUniqueID(), null, null);
	}

	/**
	 * An IV the server made (the request gave none) is returned with the ciphertext.
	 */
	protected void doEncrypt(TElKMIPEncryptRequest request, TSBBoolean processed)
	{
		byte[] given = request.getIVCounterNonce();
		byte[][] iv = {given};
		byte[] data = symmetric(request, request.getUniqueIdentifier(), request.getCryptographicParameters(), request.getData(), iv, request.getCorrelationValue(), request.getInitIndicator(), request.getFinalIndicator(), true, processed);
		if (data != null)
			encrypt(0, findObject(request.getUniqueIdentifier()).getUniqueIdentifier(), data, (iv[0] == given) ? null : iv[0], null, request.getUniqueID(), null, null);
	}

	protected void doGetAttributeList(TElKMIPGetAttributeListRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	/**
	 * Returns the named attributes, or all of them when the request names none.
	 */
	protected void doGetAttributes(TElKMIPGetAttributesRequest request, TSBBoolean processed)
	{
		TElKMIPStorageObject item = objectOf(request, request.getUniqueIdentifier(), processed);
		if (item == null)
			return;
		TElKMIPAttributesList attributes = new TElKMIPAttributesList();
		try
		{
			for (int i = 0; i < item.getAttributes().getCount(); i++)
			{
				// An empty name list matches every attribute.
				boolean named = request.getAttributeNamesCount() == 0;
				for (int j = 0; j < request.getAttributeNamesCount() && !named; j++)
					named = SBStrUtils.stringEquals(request.getAttributeName(j), item.getAttributes().getItem(i).getName(), false);
				if (named)
					attributes.add(item.getAttributes().getItem(i));
			}
			getAttributes(0, item.getUniqueIdentifier(), attributes, request.getUniqueID(), null, null);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {attributes});
		}
	}

	/**
	 * Returns the object in the form it is kept; another key format is not converted to.
	 */
	protected void doGetObject(TElKMIPGetRequest request, TSBBoolean processed)
	{
		TElKMIPStorageObject item = objectOf(request, request.getUniqueIdentifier(), processed);
		if (item == null)
			return;
		// Objects kept after Destroy have no material, so reason 19 is given.
		if (item.getObject() == null)
		{
			fail(request, 19, SBKMIPServer.SObjectAlreadyDestroyed, processed);
			return;
		}
		TElKMIPKeyBlock block = keyBlock(item.getObject());
		// Checked only for keys. A requested format of 0 accepts any format.
		if (request.getKeyFormatType() > 0 && block != null && request.getKeyFormatType() != block.getKeyFormatType())
		{
			fail(request, 16, SBKMIPServer.SIllegalKeyFormatType, processed);
			return;
		}
		getObject(0, item.getObjectType(), item.getUniqueIdentifier(), item.getObject(), request.getUniqueID(), null, null);
	}

	protected void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doHash(TElKMIPHashRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doJoinSplitKey(TElKMIPJoinSplitKeyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	/**
	 * Finds the objects that have every attribute of the request with an equal value (compared
	 * in TTLV form), skipping Offset Items and returning at most Maximum Items identifiers.
	 */
	protected void doLocate(TElKMIPLocateRequest request, TSBBoolean processed)
	{
		TElKMIPAttributesList wanted = request.getAttributes();
		java.util.ArrayList<String> found = new java.util.ArrayList<String>();
		int located = 0;
		for (int i = 0; i < FObjects.getCount(); i++)
		{
			TElKMIPAttributesList attributes = getStoredObject(i).getAttributes();
			boolean matches = true;
			// An absent or empty attribute list matches every object.
			for (int j = 0; wanted != null && j < wanted.getCount() && matches; j++)
			{
				byte[] value = encodedAttribute(wanted.getItem(j));
				matches = false;
				// An attribute kept several times matches when any one occurrence equals the
				// wanted one.
				for (int k = attributes.getItemIndexByName(wanted.getItem(j).getName(), 0); k >= 0 && !matches; k = attributes.getItemIndexByName(wanted.getItem(j).getName(), k + 1))
					matches = SBBufferUtils.compareContent(value, encodedAttribute(attributes.getItem(k)));
			}
			// located counts every match, including those skipped by the offset, and Maximum Items
			// 0 or below means no limit. Example: 7 matches with Offset Items 2 and Maximum Items
			// 3 return the 3rd to 5th identifiers, with located 7.
			if (matches && located++ >= request.getOffsetItems() && (request.getMaximumItems() <= 0 || found.size() < request.getMaximumItems()))
				found.add(getStoredObject(i).getUniqueIdentifier());
		}
		locate(0, located, found.toArray(new String[0]), request.getUniqueID(), null, null);
	}

	protected void doMAC(TElKMIPMACRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doMACVerify(TElKMIPMACVerifyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doModifyAttribute(TElKMIPModifyAttributeRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doObtainLease(TElKMIPObtainLeaseRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doPoll(TElKMIPPollRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doQuery(TElKMIPQueryRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	/**
	 * Keeps a copy of the client's object; a key's algorithm and length attributes come from its
	 * key block when the template does not give them.
	 */
	protected void doRegisterObject(TElKMIPRegisterRequest request, TSBBoolean processed)
	{
		TElKMIPObject source = request.getRegisteredObject();
		// An absent or unset object gets reason 6.
		if (source == null || !source.isSet())
		{
			fail(request, 6, SBKMIPServer.SIncorrectParameters, processed);
			return;
		}
		TElKMIPObjectFactory factory = new TElKMIPObjectFactory();
		TElKMIPObject copy;
		try
		{
			copy = factory.createInstance(source);
			copy.assign(source);
		}
		finally
		{
			// The factory is freed here, but the copy outlives it and goes into the store.
			SBUtils.freeAndNil(new Object[] {factory});
		}
		TElKMIPStorageObject item = addObject(request.getObjectType(), copy, request.getTemplateAttribute(), null);
		TElKMIPKeyBlock block = keyBlock(copy);
		// Values the template gives win. The key block only fills what is missing (read as 0).
		if (block != null && block.getCryptographicAlgorithm() > 0 && intAttribute(item.getAttributes(), "Cryptographic Algorithm") == 0)
			item.getAttributes().addCryptographicAlgorithm(block.getCryptographicAlgorithm());
		if (block != null && block.getCryptographicLength() > 0 && intAttribute(item.getAttributes(), "Cryptographic Length") == 0)
			item.getAttributes().addCryptographicLength(block.getCryptographicLength());
		registerObject(0, item.getUniqueIdentifier(), null, request.getUniqueID(), null, null);
	}

	protected void doRekey(TElKMIPRekeyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRNGRetrieve(TElKMIPRNGRetrieveRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRNGSeed(TElKMIPRNGSeedRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doReCertify(TElKMIPReCertifyRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	protected void doRecoverObject(TElKMIPRecoverRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	/**
	 * Key or CA compromise makes the object Compromised (with Compromise Date and, when given,
	 * Compromise Occurrence Date); any other reason makes it Deactivated.
	 */
	protected void doRevokeObject(TElKMIPRevokeRequest request, TSBBoolean processed)
	{
		TElKMIPStorageObject item = objectOf(request, request.getUniqueIdentifier(), processed);
		if (item == null)
			return;
		int state = intAttribute(item.getAttributes(), "State");
		if (state == 5 || state == 6)
		{
			fail(request, 12, SBKMIPServer.SObjectAlreadyDestroyed, processed);
			return;
		}
		// A missing revocation reason counts as reason 1 with an empty message.
		int reason = (request.getRevocationReason() == null) ? 1 : request.getRevocationReason().getReasonCode();
		Date now = SBDateUtils.dateTimeUtcNow();
		TElKMIPAttributesList attributes = item.getAttributes();
		// Reasons 2 and 3 apply in any state except destroyed, and refresh the Compromise Date
		// even on an object that is already Compromised.
		if (reason == 2 || reason == 3)
		{
			setState(item, 4);
			dropAttribute(attributes, "Compromise Date");
			attributes.addCompromiseDate(now);
			if (request.getIsSetCompromiseOccurrenceDate())
			{
				dropAttribute(attributes, "Compromise Occurrence Date");
				attributes.addCompromiseOccurrenceDate(request.getCompromiseOccurrenceDate());
			}
		}
		else if (state != 4)
		{
			setState(item, 3);
			dropAttribute(attributes, "Deactivation Date");
			attributes.addDeactivationDate(now);
		}
		// Only the latest revocation reason is kept.
		dropAttribute(attributes, "Revocation Reason");
		attributes.addRevocationReason(reason, (request.getRevocationReason() == null) ? "" : request.getRevocationReason().getMessage());
		revokeObject(0, item.getUniqueIdentifier(), request.getUniqueID(), null, null);
	}

	/**
	 * PKCS#1 v1.5 signature with a kept RSA private key.
	 */
	protected void doSign(TElKMIPSignRequest request, TSBBoolean processed)
	{
		TElRSAKeyMaterial key = rsaKey(request, request.getUniqueIdentifier(), true, processed);
		if (key == null)
			return;
		TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto();
		try
		{
			byte[] data = request.getData();
			crypto.setKeyMaterial(key);
			crypto.setHashAlgorithm(signatureHash(request.getCryptographicParameters()));
			// Two passes, as in symmetric: a null buffer for the size, then the signature itself.
			int size = crypto.signDetached(data, 0, data.length, null, 0, 0);
			byte[] signature = new byte[size];
			size = crypto.signDetached(data, 0, data.length, signature, 0, size);
			// The object is looked up again for the real identifier when the ID placeholder was
			// used.
			sign(0, findObject(request.getUniqueIdentifier()).getUniqueIdentifier(), SBBufferUtils.cloneArray(signature, 0, size), null, request.getUniqueID(), null, null);
		}
		catch (Exception e)
		{
			fail(request, 10, e.getMessage(), processed);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {crypto});
			SBUtils.freeAndNil(new Object[] {key});
		}
	}

	/**
	 * Validity Indicator 1 (valid) or 2 (invalid) for a signature checked with a kept RSA public
	 * or private key.
	 */
	protected void doSignatureVerify(TElKMIPSignatureVerifyRequest request, TSBBoolean processed)
	{
		TElRSAKeyMaterial key = rsaKey(request, request.getUniqueIdentifier(), false, processed);
		if (key == null)
			return;
		TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto();
		try
		{
			byte[] data = request.getData();
			byte[] signature = request.getSignatureData();
			crypto.setKeyMaterial(key);
			crypto.setHashAlgorithm(signatureHash(request.getCryptographicParameters()));
			// A missing signature gives invalid (2) rather than a failure. Exceptions from the
			// verifier become reason 10.
			boolean valid = signature != null && crypto.verifyDetached(data, 0, data.length, signature, 0, signature.length) == TSBPublicKeyVerificationResult.pkvrSuccess;
			signatureVerify(0, findObject(request.getUniqueIdentifier()).getUniqueIdentifier(), valid ? 1 : 2, null, null, request.getUniqueID(), null, null);
		}
		catch (Exception e)
		{
			fail(request, 10, e.getMessage(), processed);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {crypto});
			SBUtils.freeAndNil(new Object[] {key});
		}
	}

	protected void doValidate(TElKMIPValidateRequest request, TSBBoolean processed)
	{
		unsupported(request);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
