/*
 * Presents the objects on PKCS#11 tokens as a certificate storage. open loads the provider library
 * named by DLLName through the shared module list, and openSession adds token sessions to
 * FSessionList. Each session's certificate objects are mirrored as contexts in FCtxList and its
 * key objects as contexts in FKeyCtxList. Certificate contexts start without a decoded
 * certificate; updateCertificate fills them later and links each one to private and public key
 * objects found by subject or CKA_ID. The objects of all sessions share one global index, built by
 * concatenating the sessions' object lists in FSessionList order. Most public operations require
 * open to have been called first; close stops the slot monitoring thread and closes every session
 * before the module is unloaded.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElCertStorageError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.EElX509Error;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TMessageDigest160;
import obnorix.Base.TName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

public class TElPKCS11CertStorage extends TElCustomCertStorage 
{
	/**
	 * Explicitly assigned provider. When it is null, getSuitableCryptoProvider falls back to the
	 * global PKCS#11 provider, and each new session receives its own clone of whichever provider
	 * is chosen.
	 */
	protected TElCustomCryptoProvider FCryptoProvider;
	
	/**
	 * Module that open loads from FDLLName; it is null while the storage is closed. Attribute
	 * reads and writes, session closing and the templates built in add and addKey all go through
	 * it.
	 */
	protected TElPKCS11Module FModule;
	
	/**
	 * Slot monitoring thread created by startMonitoringThread with FModule. It must be stopped
	 * before close unloads that module.
	 */
	protected TElThread FMonitoringThread;
	
	/**
	 * Set only after the module has been loaded and the monitor started. Most public members throw
	 * EElCertStorageError while it is false.
	 */
	protected boolean FOpened;
	
	/**
	 * Counter kept alongside FSessionList. openSession increments it and each closeSession
	 * decrements it. close only closes sessions when it is positive, and add(ACert, APrivate)
	 * requires it to be nonzero.
	 */
	protected int FSessionCount;
	
	/**
	 * Handler invoked by doNotification, and only when a method is assigned. The getter and setter
	 * copy it rather than sharing it.
	 */
	protected TElPKCSNotifyEvent FOnNotification = new TElPKCSNotifyEvent();
	
	protected TElPKCSSlotEventEvent FOnSlotEvent = new TElPKCSSlotEventEvent();
	
	/**
	 * Passed to loadModule, so a change only takes effect on the next open.
	 */
	protected TSBPKCS11ThreadingMode FThreadingMode = TSBPKCS11ThreadingMode.ptmTrySingleThreaded;
	
	/**
	 * Open sessions in the order they were opened. A position in this list is the session index
	 * taken by add, addKey, addObject and refreshObjectList, and it fixes where each session's
	 * objects fall in the global object index.
	 */
	protected ArrayList FSessionList = new ArrayList();
	
	/**
	 * Certificate contexts. The position of a context here is the certificate index used by
	 * getCertificate, remove, getObjects and getCount.
	 */
	protected ArrayList FCtxList = new ArrayList();
	
	/**
	 * Key contexts appended by addKeyContext. The position of a context here is the index used by
	 * getKey, getKeyID, setKeyID and removeKey.
	 */
	protected ArrayList FKeyCtxList = new ArrayList();
	
	/**
	 * Sixteen random bytes generated at construction; getUniqueID returns this array itself.
	 */
	protected byte[] FUniqueID;
	
	/**
	 * Consumer whose owner is this storage. openSession passes it to the module and registers it
	 * with the session's slot, and closeSession unregisters it before the session is dropped.
	 */
	protected TElPKCS11ConsumerCertStorage FPKCS11Consumer;
	
	protected TSBPKCS11SlotEventMonitoringMode FSlotEventMonitoringMode;
	
	/**
	 * Passed to each new monitoring thread when it is created. The default is 1000, and a change
	 * does not reach a thread that is already running.
	 */
	protected int FSlotEventMonitoringDelay;
	
	protected boolean FSynchronizeGUI;
	
	/**
	 * Bit set of pcso flags, each tested as flag == (FPKCS11Options & flag). Flags consumed by
	 * loadModule only matter at the next open; the others are read by each later call.
	 */
	protected int FPKCS11Options;
	
	protected TSBPKCS11TokenAccessMode FTokenAccessMode;
	
	/**
	 * csioAuto makes adjustImportOrder choose an order from the token's properties on every add.
	 */
	protected TSBPKCS11CertStorageImportOrder FImportOrder;
	
	protected TElPKCS11NSSParams FNSSParams;
	
	protected String FDLLName;
	
	/**
	 * Passed to loadModule at open. The attribute templates built in add and addKey take their
	 * sizes from the loaded module instead.
	 */
	protected int FPlatformAlignment;
	
	protected int FPlatformPointerSize;
	
	protected int FPlatformLongIntSize;
	
	/**
	 * Sets the default configuration; no module is loaded until open is called.
	 */
	public TElPKCS11CertStorage ()
	{
		super ();
		// Gives each storage instance its own 16-byte random FUniqueID.
		byte[] ID = (byte[]) system.fpc_setlength_dynarr_generic(FUniqueID, new byte[16], false, true);
		FUniqueID = ID;
		SBRandom.sbRndGenerate(ID, ID != null ? ID.length : 0);
		(FPKCS11Consumer = new TElPKCS11ConsumerCertStorage()).FOwner = this;
		FSlotEventMonitoringMode = TSBPKCS11SlotEventMonitoringMode.semNoMonitoring;
		FSlotEventMonitoringDelay = 1000;
		FSynchronizeGUI = true;
		// Default flags: unique key IDs, public key objects created with imported private keys,
		// and weakened key search criteria.
		FPKCS11Options = (short) ((short) (SBPKCS11Base.pcsoUniqueIDs | SBPKCS11Base.pcsoCreatePublicKeyObjects) | SBPKCS11Base.pcsoWeakenedKeySearchCriteria);
		// On platforms other than Windows, struct alignment auto-detection is also enabled; open
		// passes this flag on to loadModule.
		if (!SBUtils.isWindowsOS())
			FPKCS11Options = SBPKCS11Base.pcsoAutoDetectStructAlignment | FPKCS11Options;
		FTokenAccessMode = TSBPKCS11TokenAccessMode.tamCompatible;
		FImportOrder = TSBPKCS11CertStorageImportOrder.csioAuto;
		FNSSParams = new TElPKCS11NSSParams();
		FDLLName = "";
		FPlatformAlignment = 1;
		// Pointer and long sizes come from the running platform and are handed to loadModule at
		// open.
		FPlatformPointerSize = JNI.Pointer.getPlatformSize();
		FPlatformLongIntSize = JNI.Pointer.getPlatformLongIntSize();
	}
	
	/**
	 * Performs the same initialisation as the parameterless constructor, so a change to one must
	 * be repeated in the other.
	 */
	public TElPKCS11CertStorage (TSBBaseObject AOwner)
	{
		super ();
		byte[] ID = (byte[]) system.fpc_setlength_dynarr_generic(FUniqueID, new byte[16], false, true);
		FUniqueID = ID;
		SBRandom.sbRndGenerate(ID, ID != null ? ID.length : 0);
		(FPKCS11Consumer = new TElPKCS11ConsumerCertStorage()).FOwner = this;
		FSlotEventMonitoringMode = TSBPKCS11SlotEventMonitoringMode.semNoMonitoring;
		FSlotEventMonitoringDelay = 1000;
		FSynchronizeGUI = true;
		FPKCS11Options = (short) ((short) (SBPKCS11Base.pcsoUniqueIDs | SBPKCS11Base.pcsoCreatePublicKeyObjects) | SBPKCS11Base.pcsoWeakenedKeySearchCriteria);
		if (!SBUtils.isWindowsOS())
			FPKCS11Options = SBPKCS11Base.pcsoAutoDetectStructAlignment | FPKCS11Options;
		FTokenAccessMode = TSBPKCS11TokenAccessMode.tamCompatible;
		FImportOrder = TSBPKCS11CertStorageImportOrder.csioAuto;
		FNSSParams = new TElPKCS11NSSParams();
		FDLLName = "";
		FPlatformAlignment = 1;
		FPlatformPointerSize = JNI.Pointer.getPlatformSize();
		FPlatformLongIntSize = JNI.Pointer.getPlatformLongIntSize();
	}
	
	@Override
	public void Destroy ()
	{
		// Teardown order: the monitor thread goes first, then close shuts the sessions and unloads
		// the module, and only then are the lists and helpers freed.
		stopMonitoringThread();
		close();
		// freeAndNil works through a one-element holder; copying the holder back stores the nilled
		// reference in the field.
		Object[] SessionListRef = {FSessionList};
		SBUtils.freeAndNil(SessionListRef);
		FSessionList = (ArrayList) SessionListRef[0];
		Object[] CtxListRef = {FCtxList};
		SBUtils.freeAndNil(CtxListRef);
		FCtxList = (ArrayList) CtxListRef[0];
		Object[] KeyCtxListRef = {FKeyCtxList};
		SBUtils.freeAndNil(KeyCtxListRef);
		FKeyCtxList = (ArrayList) KeyCtxListRef[0];
		Object[] ConsumerRef = {FPKCS11Consumer};
		SBUtils.freeAndNil(ConsumerRef);
		FPKCS11Consumer = (TElPKCS11ConsumerCertStorage) ConsumerRef[0];
		Object[] NSSParamsRef = {FNSSParams};
		SBUtils.freeAndNil(NSSParamsRef);
		FNSSParams = (TElPKCS11NSSParams) NSSParamsRef[0];
		FModule = null;
		// FUniqueID is released through a one-element holder in the same way, and the field takes
		// back whatever releaseArray leaves in it.
		byte[][] UniqueIDRef = new byte[1][];
		system.fpc_initialize_array_dynarr(UniqueIDRef, 0);
		UniqueIDRef[0] = FUniqueID;
		SBUtils.releaseArray(UniqueIDRef);
		FUniqueID = UniqueIDRef[0];
		FPKCS11Consumer = null;
		FCryptoProvider = null;
		super.Destroy();
	}
	
	protected final void stopMonitoringThread ()
	{
		// The thread is read into a local before use. After terminate and waitFor the field is
		// cleared, so later calls and startMonitoringThread find no thread. When no thread is
		// running this does nothing.
		TElThread Thread = FMonitoringThread;
		if (Thread != null)
		{
			Thread.terminate();
			FMonitoringThread.waitFor();
			FMonitoringThread = null;
		}
	}
	
	/**
	 * Closes current PKCS#11 storage.
	 */
	public final void close ()
	{
		// Calling close on a storage that is already closed does nothing.
		if (FOpened)
		{
			// The monitoring thread was built around FModule, so it is stopped before the module
			// is released.
			stopMonitoringThread();
			try 
			{
				if (FSessionCount > 0)
					closeAllSessions(null);
			}
			catch (java.lang.Exception __Ex)
			{
				// Failures while closing sessions go to the default handler. If the handler does
				// not ask for a rethrow, the module is still unloaded and the storage is still
				// marked closed.
				if (SBBaseClasses.defaultExceptionHandler(__Ex, getInternalObjectID()))
					throw __Ex;
			}
			// ModuleList is shared between storages; unloadModule releases this storage's use of
			// the module, and FModule is cleared so no later call reaches it.
			SBPKCS11Base.ModuleList.unloadModule(FModule);
			FModule = null;
			FOpened = false;
		}
	}
	
	/**
	 * Imports the secret part of AMaterial as a persistent token key through session AIndex, then
	 * registers a key context for each handle the import produced. The result is the FKeyCtxList
	 * index of the last context added: the public key's when a public handle exists, otherwise the
	 * private key's. It is -1 when the private handle is zero and there is no public handle.
	 */
	protected final int addAsymmetricKeyPair (int AIndex, TElKeyMaterial AMaterial, byte[] ALabel, byte[] AKeyID, boolean ASecret, boolean APublicKeyFirst)
	{
		int Result = 0;
		TSBInteger I = new TSBInteger();
		byte[] TempP = SBUtils.emptyArray();
		byte[] TempQ = SBUtils.emptyArray();
		byte[] TempData = SBUtils.emptyArray();
		byte[] TempKeyHandle = SBUtils.emptyArray();
		TElCPParameters Params = new TElCPParameters();
		try
		{
			// The key is always persistent and private. SENSITIVE receives the negation of
			// ASecret, so ASecret = true makes the key non-sensitive.
			Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), SBCryptoProvUtils.getBufferFromBool(true), (byte) (0));
			if ((ALabel != null ? ALabel.length : 0) > 0)
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), ALabel, (byte) (0));
			if ((AKeyID != null ? AKeyID.length : 0) > 0)
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), AKeyID, (byte) (0));
			Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE), SBCryptoProvUtils.getBufferFromBool(!ASecret), (byte) (0));
			Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE), SBCryptoProvUtils.getBufferFromBool(true), (byte) (0));
			byte[] CreatePublicProp = TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC);
			// CREATE_PUBLIC follows the pcsoCreatePublicKeyObjects option at the time of the call.
			int CreatePublicFlag = getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects;
			Params.add(CreatePublicProp, SBCryptoProvUtils.getBufferFromBool(SBPKCS11Base.pcsoCreatePublicKeyObjects == CreatePublicFlag), (byte) (0));
			// PUBLIC_KEY_FIRST receives the negation of APublicKeyFirst.
			Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST), SBCryptoProvUtils.getBufferFromBool(!APublicKeyFirst), (byte) (0));
			// DH keys also pass P and G, with G held in TempQ, and EC keys pass their curve OID.
			// Other key types rely on the encoded secret alone.
			if (AMaterial instanceof TElDHKeyMaterial)
			{
				TempP = SBBufferUtils.cloneArray(((TElDHKeyMaterial) AMaterial).getP());
				TempQ = SBBufferUtils.cloneArray(((TElDHKeyMaterial) AMaterial).getG());
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), TempP, (byte) (0));
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), TempQ, (byte) (0));
			}
			else
				if (AMaterial instanceof TElECKeyMaterial)
			{
				TempP = SBBufferUtils.cloneArray(((TElECKeyMaterial) AMaterial).getCurveOID());
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), TempP, (byte) (0));
			}
			TElPKCS11SessionInfo Session = (TElPKCS11SessionInfo) FSessionList.getItem(AIndex);
			TSBInteger.assign(0).fpcDeepCopy(I);
			// the first call only reports the required size
			((TElPublicKeyMaterial) AMaterial).saveSecret(TempData, 0, I);
			TempData = (byte[]) system.fpc_setlength_dynarr_generic(TempData, new byte[TSBInteger.assign(I)], false, true);
			((TElPublicKeyMaterial) AMaterial).saveSecret(TempData, 0, I);
			// After the second saveSecret the array is cut to the length reported in I. For
			// example, 1200 bytes allocated and 1190 reported leaves 1190 bytes for importSecret.
			TempData = (byte[]) system.fpc_setlength_dynarr_generic(TempData, new byte[TSBInteger.assign(I)], false, true);
			// The key is created in the session's own provider clone, which openSession tagged
			// with the session handle, so the import lands in that session.
			TElCustomCryptoKey key = Session.getCryptoProvider().createKey(AMaterial.getCryptoKey().getAlgorithm(), 0, null);
			try
			{
				key.importSecret(TempData, 0, TSBInteger.assign(I), Params);
				TempKeyHandle = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
				// A zero key handle means the provider reported no private object; Result stays -1
				// unless a public handle follows.
				long KeyHandle = SBCryptoProvUtils.getInt64PropFromBuffer(TempKeyHandle, 0);
				if (KeyHandle == 0)
					Result = -1;
				else
					Result = addKeyContext(Session, Session.getObjectByHandle(KeyHandle));
				// The public key handle is read separately. When it is nonzero, its context
				// becomes the result and replaces the private key's index.
				TempKeyHandle = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
				long PubKeyHandle = SBCryptoProvUtils.getInt64PropFromBuffer(TempKeyHandle, 0);
				if (PubKeyHandle != 0)
					Result = addKeyContext(Session, Session.getObjectByHandle(PubKeyHandle));
			}
			finally
			{
				// The provider key wrapper is released on every path. The token objects it created
				// stay on the token and are reached through the contexts.
				TElCustomCryptoKey[] KeyRef = {key};
				Session.getCryptoProvider().releaseKey(KeyRef);
			}
		}
		finally
		{
			// The parameter list and all temporary buffers are released whether the import
			// succeeded or failed.
			Object[] ParamsRef = {Params};
			SBUtils.freeAndNil(ParamsRef);
			byte[][] KeyHandleRef = new byte[1][];
			system.fpc_initialize_array_dynarr(KeyHandleRef, 0);
			KeyHandleRef[0] = TempKeyHandle;
			byte[][] DataRef = new byte[1][];
			system.fpc_initialize_array_dynarr(DataRef, 0);
			DataRef[0] = TempData;
			byte[][] PRef = new byte[1][];
			system.fpc_initialize_array_dynarr(PRef, 0);
			PRef[0] = TempP;
			byte[][] QRef = new byte[1][];
			system.fpc_initialize_array_dynarr(QRef, 0);
			QRef[0] = TempQ;
			SBUtils.releaseArrays(KeyHandleRef, DataRef, PRef, QRef);
		}
		return Result;
	}
	
	/**
	 * Imports only the public part of AMaterial as a persistent token object through session
	 * AIndex and registers contexts for the returned handles. The result follows the same rule as
	 * addAsymmetricKeyPair: the last added context's index, or -1 when both handles are zero. No
	 * SENSITIVE, PRIVATE, CREATE_PUBLIC or PUBLIC_KEY_FIRST properties are passed.
	 */
	protected final int addAsymmetricPublicKey (int AIndex, TElKeyMaterial AMaterial, byte[] ALabel, byte[] AKeyID, boolean APublicKeyFirst)
	{
		int Result = 0;
		TSBInteger I = new TSBInteger();
		byte[] TempP = SBUtils.emptyArray();
		byte[] TempQ = SBUtils.emptyArray();
		byte[] TempData = SBUtils.emptyArray();
		byte[] TempKeyHandle = SBUtils.emptyArray();
		TElCPParameters Params = new TElCPParameters();
		try
		{
			Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), SBCryptoProvUtils.getBufferFromBool(true), (byte) (0));
			if ((ALabel != null ? ALabel.length : 0) > 0)
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), ALabel, (byte) (0));
			if ((AKeyID != null ? AKeyID.length : 0) > 0)
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), AKeyID, (byte) (0));
			// Domain parameters go along with the key: P and G for DH, P, Q and G for DSA, and the
			// curve OID for EC.
			if (AMaterial instanceof TElDHKeyMaterial)
			{
				TempP = SBBufferUtils.cloneArray(((TElDHKeyMaterial) AMaterial).getP());
				TempQ = SBBufferUtils.cloneArray(((TElDHKeyMaterial) AMaterial).getG());
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), TempP, (byte) (0));
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), TempQ, (byte) (0));
			}
			else
				if (AMaterial instanceof TElDSAKeyMaterial)
			{
				TempP = SBBufferUtils.cloneArray(((TElDSAKeyMaterial) AMaterial).getP());
				TempQ = SBBufferUtils.cloneArray(((TElDSAKeyMaterial) AMaterial).getQ());
				byte[] TempG = SBBufferUtils.cloneArray(((TElDSAKeyMaterial) AMaterial).getG());
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), TempP, (byte) (0));
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), TempQ, (byte) (0));
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), TempG, (byte) (0));
			}
			else
				if (AMaterial instanceof TElECKeyMaterial)
			{
				TempP = SBBufferUtils.cloneArray(((TElECKeyMaterial) AMaterial).getCurveOID());
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), TempP, (byte) (0));
			}
			TElPKCS11SessionInfo Session = (TElPKCS11SessionInfo) FSessionList.getItem(AIndex);
			TSBInteger.assign(0).fpcDeepCopy(I);
			// the first call only reports the required size
			((TElPublicKeyMaterial) AMaterial).savePublic(TempData, 0, I);
			TempData = (byte[]) system.fpc_setlength_dynarr_generic(TempData, new byte[TSBInteger.assign(I)], false, true);
			((TElPublicKeyMaterial) AMaterial).savePublic(TempData, 0, I);
			// The public encoding is trimmed to the length reported by the second savePublic
			// before it is imported.
			TempData = (byte[]) system.fpc_setlength_dynarr_generic(TempData, new byte[TSBInteger.assign(I)], false, true);
			TElCustomCryptoKey key = Session.getCryptoProvider().createKey(AMaterial.getCryptoKey().getAlgorithm(), 0, null);
			try
			{
				key.importPublic(TempData, 0, TSBInteger.assign(I), Params);
				TempKeyHandle = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
				long KeyHandle = SBCryptoProvUtils.getInt64PropFromBuffer(TempKeyHandle, 0);
				// The importing provider reports the created object under KEY_HANDLE; a zero value
				// leaves -1 unless PUBKEY_HANDLE is set.
				if (KeyHandle == 0)
					Result = -1;
				else
					Result = addKeyContext(Session, Session.getObjectByHandle(KeyHandle));
				TempKeyHandle = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
				long PubKeyHandle = SBCryptoProvUtils.getInt64PropFromBuffer(TempKeyHandle, 0);
				if (PubKeyHandle != 0)
					Result = addKeyContext(Session, Session.getObjectByHandle(PubKeyHandle));
			}
			finally
			{
				TElCustomCryptoKey[] KeyRef = {key};
				Session.getCryptoProvider().releaseKey(KeyRef);
			}
		}
		finally
		{
			Object[] ParamsRef = {Params};
			SBUtils.freeAndNil(ParamsRef);
			byte[][] DataRef = new byte[1][];
			system.fpc_initialize_array_dynarr(DataRef, 0);
			DataRef[0] = TempData;
			byte[][] KeyHandleRef = new byte[1][];
			system.fpc_initialize_array_dynarr(KeyHandleRef, 0);
			KeyHandleRef[0] = TempKeyHandle;
			byte[][] PRef = new byte[1][];
			system.fpc_initialize_array_dynarr(PRef, 0);
			PRef[0] = TempP;
			byte[][] QRef = new byte[1][];
			system.fpc_initialize_array_dynarr(QRef, 0);
			QRef[0] = TempQ;
			SBUtils.releaseArrays(DataRef, KeyHandleRef, PRef, QRef);
		}
		return Result;
	}
	
	/**
	 * Wraps a token key object in key material bound to its session and appends a key context to
	 * FKeyCtxList, returning the new index. The result is -1 when the object is not a secret,
	 * public or private key object, when getKeyType returns 32767, or when an exception is
	 * swallowed by the default handler.
	 */
	protected final int addKeyContext (TElPKCS11SessionInfo ASession, TElPKCS11Object AObject)
	{
		try
		{
			TElKeyMaterial CryptoKey;
			if (AObject instanceof TElPKCS11SecretKeyObject)
			{
				// Secret keys get a generic crypto key in the session's provider, bound to both
				// the session handle and the object handle. The key is released if binding fails;
				// otherwise the symmetric material takes ownership of it.
				TElCustomCryptoKey Key = ASession.getCryptoProvider().createKey(28706, 0, null);
				try
				{
					Key.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(ASession.getHandle()));
					Key.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(AObject.getHandle()));
					CryptoKey = new TElSymmetricKeyMaterial(Key, ASession.getCryptoProvider());
				}
				catch (Throwable __Ex)
				{
					TElCustomCryptoKey[] KeyRef = {Key};
					ASession.getCryptoProvider().releaseKey(KeyRef);
					throw __Ex;
				}
			}
			else
				if ((AObject instanceof TElPKCS11PublicKeyObject) || (AObject instanceof TElPKCS11PrivateKeyObject))
			{
				// The key type reported by the object selects the material class through the
				// factory, which is freed as soon as the instance exists.
				int KeyType = ((TElPKCS11KeyObject) AObject).getKeyType();
				if (KeyType != 32767)
				{
					TElPublicKeyCryptoFactory Factory = new TElPublicKeyCryptoFactory(ASession.getCryptoProvider());
					try
					{
						CryptoKey = Factory.createKeyInstance(KeyType);
					}
					finally
					{
						Object[] FactoryRef = {Factory};
						SBUtils.freeAndNil(FactoryRef);
					}
					try
					{
						// Every asymmetric key carries its object handle, and public key objects
						// also carry it as the public key handle, so the material can reach the
						// token object.
						CryptoKey.getCryptoKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(AObject.getHandle()));
						if (AObject instanceof TElPKCS11PublicKeyObject)
							CryptoKey.getCryptoKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(AObject.getHandle()));
					}
					catch (Throwable __Ex)
					{
						// The material is freed if a property cannot be set, so no partly bound
						// key reaches FKeyCtxList.
						Object[] CryptoKeyRef = {CryptoKey};
						SBUtils.freeAndNil(CryptoKeyRef);
						throw __Ex;
					}
				}
				else
					CryptoKey = null;
			}
			else
				CryptoKey = null;
			if (CryptoKey != null)
			{
				TElPKCS11StgCtx Ctx = new TElPKCS11StgCtx();
				Ctx.FCtxType = TSBPKCS11StgCtxType.sctKey;
				Ctx.SlotInfo = ASession.getSlot();
				Ctx.Session = ASession;
				Ctx.Handle = AObject.getHandle();
				Ctx.FObjectLabel = AObject.getObjectLabel();
				// FID is read from the token's CKA_ID when the context is created. Cert stays null
				// because key contexts carry no certificate.
				Ctx.FID = getObjectID(ASession.getHandle(), AObject.getHandle());
				Ctx.Cert = null;
				Ctx.Key = CryptoKey;
				return FKeyCtxList.add_2(Ctx);
			}
		}
		catch (java.lang.Exception __Ex)
		{
			if (SBBaseClasses.defaultExceptionHandler(__Ex, getInternalObjectID()))
				throw __Ex;
		}
		return -1;
	}
	
	/**
	 * Records a certificate object without decoding it. Cert stays null until getCertificate or
	 * getObjects calls updateCertificate. Returns the new index in FCtxList.
	 */
	protected final int addCertContext (TElPKCS11SessionInfo ASession, TElPKCS11X509CertificateObject AObject)
	{
		TElPKCS11StgCtx Ctx = new TElPKCS11StgCtx();
		Ctx.SlotInfo = ASession.getSlot();
		Ctx.Session = ASession;
		Ctx.Handle = AObject.getHandle();
		Ctx.FObjectLabel = AObject.getObjectLabel();
		Ctx.FID = getObjectID(ASession.getHandle(), AObject.getHandle());
		Ctx.Cert = null;
		Ctx.setCertStorageName();
		return FCtxList.add_2(Ctx);
	}
	
	/**
	 * Frees and removes the first certificate context whose session and handle both match. Nothing
	 * happens when no context matches.
	 */
	protected final void removeCertContext (TElPKCS11SessionInfo ASession, long AHandle)
	{
		FSharedResource.waitToWrite();
		try
		{
			int _Local1 = FCtxList.getCount() - 1;
			if (_Local1 >= 0)
			{
				int I = -1;
				do
				{
					I++;
					TElPKCS11StgCtx Ctx = (TElPKCS11StgCtx) FCtxList.getItem(I);
					// The session has to match as well as the handle, since contexts from several
					// sessions share this list.
					if ((Ctx.Session == ASession) && (Ctx.Handle == AHandle))
					{
						Ctx.Free();
						FCtxList.removeAt(I);
						return;
					}
				}
				while (_Local1 > I);
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	/**
	 * adds the given certificate to the storage
	 * @param AIndex The index of the session that will be used to store the certificate
	 * @param ACert The certificate to be stored
	 * @param APrivate This parameter controls whether the certificate's private key, if it exists, should be also stored
	 * @param APublicKeyFirst Flag passed on to the key import routines
	 */
	public final void add (int AIndex, TElX509Certificate ACert, boolean APrivate, boolean APublicKeyFirst)
	{
		add(AIndex, ACert, APrivate, APublicKeyFirst, SBUtils.emptyArray(), SBUtils.emptyArray());
	}
	
	/**
	 * An explicitly set FImportOrder (nonzero ordinal) is returned unchanged. Under csioAuto the
	 * order is derived from token properties 1 and 5. When property 1 is false, the result is
	 * csioCertificateFirst if property 5 is also false and csioPublicKeyFirst if it is true. When
	 * property 1 is true, the result is csioKeyFirst.
	 */
	public static final TSBPKCS11CertStorageImportOrder $add$407$adjustImportOrder (final PKCS11CertStorageVars87 $_fpc_nestedvars, TElPKCS11SessionInfo Session)
	{
		TSBPKCS11CertStorageImportOrder Result = TSBPKCS11CertStorageImportOrder.csioAuto;
		if ($_fpc_nestedvars.$self.FImportOrder.fpcOrdinal() != 0)
			Result = $_fpc_nestedvars.$self.FImportOrder;
		else
			if (!Session.getTokenProp(1))
		{
			if (!Session.getTokenProp(5))
				Result = TSBPKCS11CertStorageImportOrder.csioCertificateFirst;
			else
				Result = TSBPKCS11CertStorageImportOrder.csioPublicKeyFirst;
		}
		else
			Result = TSBPKCS11CertStorageImportOrder.csioKeyFirst;
		return Result;
	}
	
	/**
	 * adds a certificate in the destination storage
	 * @param AIndex The index of the session that will be used to store the certificate
	 * @param ACert The certificate to be stored
	 * @param APrivate This parameter controls whether the certificate's private key, if it exists, should be also stored
	 * @param APublicKeyFirst Flag passed on to the key import routines
	 * @param AKeyID Specifies the key ID to set. If it is not empty, the parameter value is used as is. Otherwise the ID is taken from the certificate's subject key identifier or its SHA-1 hash; if PKCS11Options includes pcsoUniqueIDs and another object on the token has the same ID, a random ID is generated instead.
	 * @param ALabel Specifies the certificate's label. If it is not empty, the parameter value will take precedence over the label made of the certificate's issuer and subject common names. The storage will not check the label for uniqueness.
	 */
	public final void add (int AIndex, TElX509Certificate ACert, boolean APrivate, boolean APublicKeyFirst, byte[] AKeyID, byte[] ALabel)
	{
		PKCS11CertStorageVars87 NestedVars = new PKCS11CertStorageVars87();
		TMessageDigest160 hash = new TMessageDigest160();
		NestedVars.$self = this;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		// All checks run before the write lock is taken, so a rejected call leaves the token and
		// the lists untouched.
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		if ((AIndex < 0) || (FSessionList.getCount() - 1 < AIndex))
			throw new EElCertStorageError(88104, "Index out of bounds");
		// Asking for the private key requires the certificate to have one and for it to be
		// extractable.
		if (APrivate && !ACert.getPrivateKeyExists())
			throw new EElX509Error(20483, "Private key not found");
		if (APrivate && ACert.getPrivateKeyExists() && !ACert.getPrivateKeyExtractable())
			throw new EElX509Error(20500, "Private key not extractable");
		// The write lock is held for the whole import, including the final updateCertificate call,
		// which takes the lock again.
		FSharedResource.waitToWrite();
		try
		{
			// Marks chains for rebuilding because the certificate set is about to change.
			FRebuildChains = true;
			TElPKCS11SessionInfo Session = (TElPKCS11SessionInfo) FSessionList.getItem(AIndex);
			TSBPKCS11CertStorageImportOrder ImportOrder = $add$407$adjustImportOrder(NestedVars, Session);
			// The template uses the loaded module's alignment and sizes so that attribute
			// structures match the library's layout.
			TElPKCS11AttributeList Templ = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
			byte[] CKA_ID;
			byte[] CKA_LABEL;
			long Obj;
			try
			{
				if ((ALabel != null ? ALabel.length : 0) != 0)
					CKA_LABEL = SBBufferUtils.cloneArray(ALabel);
				else
				{
					// The default label is the issuer common name, " | ", and the subject common
					// name. For example, issuer "Root CA" and subject "Alice" give "Root CA |
					// Alice". The label is not checked for uniqueness.
					String[] LabelRef = new String[1];
					system.fpc_initialize_array_unicodestring(LabelRef, 0);
					LabelRef[0] = "";
					String[] LabelParts = new String[3];
					system.fpc_initialize_array_unicodestring(LabelParts, 0);
					TName IssuerName = new TName();
					ACert.getIssuerName().fpcDeepCopy(IssuerName);
					LabelParts[0] = IssuerName.CommonName;
					LabelParts[1] = " | ";
					TName SubjectName = new TName();
					ACert.getSubjectName().fpcDeepCopy(SubjectName);
					LabelParts[2] = SubjectName.CommonName;
					system.fpc_unicodestr_concat_multi(LabelRef, LabelParts);
					CKA_LABEL = SBUtils.bytesOfString(LabelRef[0]);
				}
				// CKA_LABEL, CKA_SUBJECT, CKA_ISSUER, CKA_SERIAL_NUMBER
				Templ.add(3L, CKA_LABEL);
				Templ.add(257L, ACert.writeSubject());
				Templ.add(129L, ACert.writeIssuer());
				Templ.add(130L, ACert.writeSerialNumber());
				if ((AKeyID != null ? AKeyID.length : 0) != 0)
					CKA_ID = SBBufferUtils.cloneArray(AKeyID);
				else
				{
					// Without an explicit AKeyID, the ID comes from the subject key identifier
					// extension, or failing that from the certificate's SHA-1 hash. Either value
					// passes through binaryToString and then bytesOfString before use.
					byte[] VA1 = ACert.writeExtensionSubjectKeyIdentifier();
					if ((VA1 != null ? VA1.length : 0) != 0)
						CKA_ID = SBUtils.bytesOfString(SBBufferUtils.binaryToString(VA1));
					else
					{
						ACert.getHashSHA1().fpcDeepCopy(hash);
						CKA_ID = SBUtils.bytesOfString(SBBufferUtils.binaryToString(SBBufferUtils.digestToByteArray160(hash)));
					}
					// With pcsoUniqueIDs set, every object in every session is scanned. When any
					// certificate or key object already has the same key ID, the candidate is
					// replaced by 20 fresh random bytes, converted the same way, and the scan
					// starts again until no match remains. An explicit AKeyID is never checked.
					if (SBPKCS11Base.pcsoUniqueIDs == (FPKCS11Options & SBPKCS11Base.pcsoUniqueIDs))
						for (;;)
					{
						boolean Changed = false;
						int JIndex = -1;
						int _Local12 = getObjectCount() - 1;
						if (_Local12 >= 0)
							do
						{
							JIndex++;
							byte[] ObjKeyID = SBUtils.emptyArray();
							TElPKCS11Object ExistingObj = getPKCS11Object(JIndex);
							if (ExistingObj instanceof TElPKCS11X509CertificateObject)
								ObjKeyID = SBBufferUtils.cloneArray(((TElPKCS11X509CertificateObject) getPKCS11Object(JIndex)).getKeyID());
							else
								if (ExistingObj instanceof TElPKCS11KeyObject)
								ObjKeyID = SBBufferUtils.cloneArray(((TElPKCS11KeyObject) getPKCS11Object(JIndex)).getKeyID());
							if (SBBufferUtils.compareContent(ObjKeyID, CKA_ID))
							{
								Changed = true;
								break;
							}
						}
						while (_Local12 > JIndex);
						if (!Changed)
							break;
						// The 20-byte array is entirely overwritten with random bytes on the next
						// line, so its previous contents do not matter.
						byte[] RandomID = (byte[]) system.fpc_setlength_dynarr_generic(CKA_ID, new byte[20], false, true);
						SBRandom.sbRndGenerate(RandomID, 0, RandomID != null ? RandomID.length : 0);
						CKA_ID = SBUtils.bytesOfString(SBBufferUtils.binaryToString(RandomID));
					}
				}
				// CKA_ID
				Templ.add(258L, CKA_ID);
				byte[][] CertBuffer = new byte[1][];
				system.fpc_initialize_array_dynarr(CertBuffer, 0);
				CertBuffer[0] = new byte[0];
				int[] CertSize = {0};
				// the first call only reports the required size
				ACert.saveToBuffer(CertBuffer, CertSize);
				// The buffer is sized from CertSize, which the first saveToBuffer call filled in,
				// and the second call writes the DER data into it.
				CertBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(CertBuffer[0], new byte[CertSize[0]], false, true);
				ACert.saveToBuffer(CertBuffer, CertSize);
				// CKA_VALUE
				Templ.add(17L, CertBuffer[0]);
				// For import order ordinals 2 or 3, the key objects are created before the
				// certificate object, and the final argument is true only for ordinal 2. Without
				// an extractable private key, public key objects are created only when
				// pcsoCreatePublicKeyObjects is set.
				if ((ImportOrder.fpcOrdinal() == 2) || (ImportOrder.fpcOrdinal() == 3))
				{
					if (APrivate && ACert.getPrivateKeyExists() && ACert.getPrivateKeyExtractable())
						addAsymmetricKeyPair(AIndex, ACert.getKeyMaterial(), CKA_LABEL, CKA_ID, APublicKeyFirst, ImportOrder.fpcOrdinal() == 2);
					else
					{
						if (SBPKCS11Base.pcsoCreatePublicKeyObjects == (getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects))
							addAsymmetricPublicKey(AIndex, ACert.getKeyMaterial(), CKA_LABEL, CKA_ID, APublicKeyFirst);
					}
				}
				// addObject returns a global index, so getPKCS11Object(I) finds the new
				// certificate object and yields its handle.
				int I = addObject(AIndex, TSBPKCS11ObjectType.otX509Certificate, true, false, true, Templ);
				Obj = getPKCS11Object(I).getHandle();
			}
			finally
			{
				// The template is freed even if key import or object creation throws.
				Object[] TemplRef = {Templ};
				SBUtils.freeAndNil(TemplRef);
			}
			// For import order ordinal 1, the keys are created after the certificate object, using
			// the same choice between a key pair and a public key only.
			if (ImportOrder.fpcOrdinal() == 1)
			{
				if (!APrivate || !ACert.getPrivateKeyExists() || !ACert.getPrivateKeyExtractable())
				{
					if (SBPKCS11Base.pcsoCreatePublicKeyObjects == (getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects))
						addAsymmetricPublicKey(AIndex, ACert.getKeyMaterial(), CKA_LABEL, CKA_ID, APublicKeyFirst);
				}
				else
					addAsymmetricKeyPair(AIndex, ACert.getKeyMaterial(), CKA_LABEL, CKA_ID, APublicKeyFirst, true);
			}
			// The context holds a clone of ACert bound to the session's provider, so later changes
			// to ACert do not reach the stored copy.
			TElPKCS11StgCtx Ctx = new TElPKCS11StgCtx();
			try
			{
				Ctx.SlotInfo = Session.getSlot();
				Ctx.Session = Session;
				Ctx.Handle = Obj;
				Ctx.Cert = new TElX509Certificate(null);
				ACert.clone(Ctx.Cert, true);
				Ctx.Cert.setCryptoProvider(Session.getCryptoProvider());
				Ctx.Cert.setBelongsTo(2);
				Ctx.setCertStorageName();
				FCtxList.add_2(Ctx);
			}
			catch (Throwable __Ex)
			{
				// If any step before FCtxList.add_2 fails, the context is freed and the exception
				// propagates.
				Object[] CtxRef = {Ctx};
				SBUtils.freeAndNil(CtxRef);
				throw __Ex;
			}
			// updateCertificate reloads the certificate from the token object and links it to the
			// key objects just created.
			updateCertificate(Ctx);
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	/**
	 * Uses the first session. It fails unless the storage is open with at least one session.
	 */
	@Override
	public void add (TElX509Certificate ACert, boolean APrivate)
	{
		if (!FOpened || (FSessionCount == 0))
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		add(0, ACert, APrivate, false);
	}
	
	/**
	 * Stores AKey on the token through session AIndex and returns its FKeyCtxList index, or the -1
	 * the import routines produce. AName becomes the key ID and ALabel the label. Key materials
	 * other than symmetric or public key throw.
	 */
	public final int addKey (int AIndex, TElKeyMaterial AKey, boolean Extractable, boolean PublicKeyFirst, byte[] AName, byte[] ALabel)
	{
		int Result = 0;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		if ((AIndex < 0) || (FSessionList.getCount() - 1 < AIndex))
			throw new EElCertStorageError(88104, "Index out of bounds");
		TElPKCS11SessionInfo Session = (TElPKCS11SessionInfo) FSessionList.getItem(AIndex);
		// A symmetric key becomes a secret key object. Session.addObject returns a session-local
		// index, and Session.getObject resolves it before the context is built.
		if (AKey instanceof TElSymmetricKeyMaterial)
		{
			byte[] Tmp = SBBufferUtils.cloneArray(((TElSymmetricKeyMaterial) AKey).getKey());
			TElPKCS11AttributeList Templ = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
			try
			{
				// CKA_KEY_TYPE = CKK_GENERIC_SECRET, CKA_VALUE, CKA_LABEL
				Templ.add(256L, 16L);
				Templ.add(17L, Tmp);
				if ((ALabel != null ? ALabel.length : 0) > 0)
					Templ.add(3L, ALabel);
				Result = addKeyContext(Session, Session.getObject(Session.addObject(TSBPKCS11ObjectType.otSecretKey, true, !PublicKeyFirst, true, Templ)));
			}
			finally
			{
				Object[] TemplRef = {Templ};
				SBUtils.freeAndNil(TemplRef);
			}
		}
		else
			if (AKey instanceof TElPublicKeyMaterial)
		{
			// The secret part is imported only when Extractable is true and the material actually
			// holds a secret key. In that case the final argument is true unless the import order
			// ordinal is 3.
			if (Extractable && ((TElPublicKeyMaterial) AKey).getSecretKey())
				Result = addAsymmetricKeyPair(AIndex, AKey, ALabel, AName, PublicKeyFirst, getImportOrder().fpcOrdinal() != 3);
			else
				Result = addAsymmetricPublicKey(AIndex, AKey, ALabel, AName, PublicKeyFirst);
		}
		else
			throw new EElCertStorageError("Unsupported key type");
		return Result;
	}
	
	/**
	 * Uses the first session; addKey rejects the call when no session is open.
	 */
	public final int addKey (TElKeyMaterial AKey, boolean Extractable, boolean PublicKeyFirst, byte[] AName, byte[] ALabel)
	{
		return addKey(0, AKey, Extractable, PublicKeyFirst, AName, ALabel);
	}
	
	/**
	 * Builds or refreshes a context's certificate from its token object and links the
	 * certificate's key material to matching private and public key objects. Returns the same
	 * certificate object the context holds. add and remove call it while already inside
	 * waitToWrite.
	 */
	protected final TElX509Certificate updateCertificate (TElPKCS11StgCtx Ctx)
	{
		// Each diagnostic line is written only when a Dumper exists and its level is nonzero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Starting UpdateCertificate()");
		FSharedResource.waitToWrite();
		try
		{
			// The certificate is created on first use and bound to the session's provider, so its
			// key operations go through that session.
			if (Ctx.Cert == null)
			{
				Ctx.Cert = new TElX509Certificate(null);
				Ctx.Cert.setCryptoProvider(Ctx.Session.getCryptoProvider());
			}
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Retrieving certificate PKCS#11 object");
			// The handle must still resolve to a certificate object; anything else raises
			// "Unsupported certificate type".
			TElPKCS11Object CertObject = Ctx.Session.getObjectByHandle(Ctx.Handle);
			if (!(CertObject instanceof TElPKCS11X509CertificateObject))
				throw new EElCertStorageError("Unsupported certificate type");
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Loading certificate binary into TElX509Certificate object");
			byte[] CertValue = ((TElPKCS11X509CertificateObject) CertObject).getValue();
			// An empty CKA_VALUE leaves the certificate as it was.
			if ((CertValue != null ? CertValue.length : 0) > 0)
				Ctx.Cert.loadFromBuffer(CertValue);
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				if (Ctx.Cert.getKeyMaterial() == null)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial is NULL");
				else
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial class is " + Ctx.Cert.getKeyMaterial().getClass().getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Setting auxiliary properties (BelongsTo and StorageName)");
			}
			// BelongsTo, the storage name, the PKCS#11 label, the handle and the object ID are
			// copied onto the certificate on every call.
			Ctx.Cert.setBelongsTo(2);
			Ctx.setCertStorageName();
			Ctx.Cert.setPKCS11Label(Ctx.FObjectLabel);
			Ctx.Cert.setPKCS11Handle(Ctx.Handle);
			Ctx.Cert.setPKCS11ObjectID(Ctx.FID);
			// Key linking runs only when the decoded certificate has key material; otherwise the
			// certificate is returned with just its properties set.
			if (Ctx.Cert.getKeyMaterial() != null)
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					if (Ctx.Cert.getKeyMaterial() == null)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial is NULL");
					else
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial class is " + Ctx.Cert.getKeyMaterial().getClass().getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Clearing current private key setting");
				}
				// Loading an empty key buffer clears any earlier private key setting before the
				// key objects are looked up again.
				Ctx.Cert.loadKeyFromBuffer(SBUtils.emptyArray());
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					if (Ctx.Cert.getKeyMaterial() == null)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial is NULL");
					else
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial class is " + Ctx.Cert.getKeyMaterial().getClass().getName());
				}
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Retrieving object ID");
				byte[] ID = getObjectID(Ctx.Session.getHandle(), Ctx.Handle);
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Retrieving certificate subject");
				// CKA_SUBJECT
				byte[] Subj = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, Ctx.Session.getHandle(), Ctx.Handle, 257L, SBUtils.emptyArray());
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Done, ID is " + SBStrUtils.intToStr(ID != null ? ID.length : 0) + " bytes length, subject is " + SBStrUtils.intToStr(Subj != null ? Subj.length : 0) + " bytes length");
				// The key search runs only when either CKA_ID or CKA_SUBJECT is nonempty.
				if (((ID != null ? ID.length : 0) > 0) || ((Subj != null ? Subj.length : 0) > 0))
				{
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Looking up for the private key matching certificate's subject or ID");
					boolean KeyFound = false;
					// The lookup uses weakened criteria when pcsoWeakenedKeySearchCriteria is set.
					TElPKCS11Object PrivKeyObject = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPrivateKey, Subj, ID, SBPKCS11Base.pcsoWeakenedKeySearchCriteria == (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria));
					if (PrivKeyObject == null)
					{
						KeyFound = false;
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Key object not found");
					}
					else
					{
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Key object found, setting key handle...");
							if (Ctx.Cert.getKeyMaterial() == null)
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial is NULL");
							else
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial class is " + Ctx.Cert.getKeyMaterial().getClass().getName());
							if (Ctx.Cert.getKeyMaterial() != null)
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial.ClassName is " + Ctx.Cert.getKeyMaterial().toString());
								if (Ctx.Cert.getKeyMaterial() == null)
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial is NULL");
								else
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial class is " + Ctx.Cert.getKeyMaterial().getClass().getName());
							}
						}
						// A matching private key gives the certificate's key material both the key
						// handle and the session handle. PrivKeyHandle is also recorded so that
						// remove and getObjects can find the object.
						Ctx.Cert.getKeyMaterial().setKeyHandle(PrivKeyObject.getHandle());
						KeyFound = true;
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "...and session handle");
						Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Done");
						Ctx.PrivKeyHandle = PrivKeyObject.getHandle();
						try
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Retrieving key type attribute");
							// CKA_KEY_TYPE
							byte[] KeyTypeValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, getModule(), Ctx.Session.getHandle(), Ctx.PrivKeyHandle, 256L, SBUtils.emptyArray());
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Done, type identifier length is " + SBStrUtils.intToStr(KeyTypeValue != null ? KeyTypeValue.length : 0));
							// Only an 8-byte key type value is accepted, and getInt32 reads its
							// first 4 bytes. Any other length leaves KeyType unchanged.
							if ((KeyTypeValue != null) && (KeyTypeValue.length == 8))
								Ctx.KeyType = SBUtils.getInt32(KeyTypeValue, 0);
						}
						catch (EElCertStorageError __Ex)
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Got EElCertStorageError: " + __Ex.getMessage());
							// EElCertStorageError codes 106 and 17 are ignored so the certificate
							// still loads; any other error propagates.
							if ((__Ex.getErrorCode() != 106) && (__Ex.getErrorCode() != 17))
								throw __Ex;
						}
						catch (java.lang.Exception __Ex)
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Got general exception: " + __Ex.getMessage());
							throw __Ex;
						}
					}
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Retrieving public key object");
					TElPKCS11Object PubKeyObject = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, Subj, ID, SBPKCS11Base.pcsoWeakenedKeySearchCriteria == (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria));
					if (PubKeyObject == null)
					{
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Key object not found");
					}
					else
					{
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Key object found. Setting public key handle.");
						Ctx.PubKeyHandle = PubKeyObject.getHandle();
						// Without a private key, the public key handle becomes the key material's
						// key handle. Otherwise it is stored as a separate public key handle.
						if (!KeyFound)
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Key object found, setting key handle...");
							Ctx.Cert.getKeyMaterial().setKeyHandle(PubKeyObject.getHandle());
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "...and session handle");
							Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Done");
						}
						else
							Ctx.Cert.getKeyMaterial().setPublicKeyHandle(PubKeyObject.getHandle());
					}
				}
			}
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Exiting UpdateCertificate()");
			// Returns the context's own certificate object rather than a copy.
			return Ctx.Cert;
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	/**
	 * Frees the certificate and key contexts of ASession, or of every session when ASession is
	 * null. The index advances only past skipped entries because removeAt shifts the list. For
	 * example, with sessions [A,B,A] and ASession A, entry 0 is freed, the list becomes [B,A], B
	 * is skipped, and the remaining A is freed.
	 */
	protected final void clearCerts (TElPKCS11SessionInfo ASession)
	{
		FSharedResource.waitToWrite();
		try
		{
			int I = 0;
			while (FCtxList.getCount() > I)
			{
				if ((ASession != null) && (((TElPKCS11StgCtx) FCtxList.getItem(I)).Session != ASession))
				{
					I++;
					continue;
				}
				((TElPKCS11StgCtx) FCtxList.getItem(I)).Free();
				FCtxList.removeAt(I);
			}
			I = 0;
			while (FKeyCtxList.getCount() > I)
			{
				if ((ASession != null) && (((TElPKCS11StgCtx) FKeyCtxList.getItem(I)).Session != ASession))
				{
					I++;
					continue;
				}
				((TElPKCS11StgCtx) FKeyCtxList.getItem(I)).Free();
				FKeyCtxList.removeAt(I);
			}
			// Chains are marked for rebuilding because certificates may have been removed.
			FRebuildChains = true;
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	/**
	 * Raises OnNotification only when a handler method is assigned; ACanContinue carries the
	 * handler's answer back to the caller.
	 */
	protected void doNotification (TElPKCS11SessionInfo ASession, long AEvent, TSBBoolean ACanContinue)
	{
		if (FOnNotification.method.code != null)
			FOnNotification.invoke(this, ASession, AEvent, ACanContinue);
	}
	
	/**
	 * Closes all currently opened sessions
	 * @param ASlot Instructs the storage to only close sessions created for the specified slot.
	 */
	public final void closeAllSessions (TElPKCS11SlotInfo ASlot)
	{
		FSharedResource.waitToWrite();
		try
		{
			int I = 0;
			while (FSessionList.getCount() > I)
			{
				if ((ASlot != null) && (((TElPKCS11SessionInfo) FSessionList.getItem(I)).getSlot() != ASlot))
				{
					I++;
					continue;
				}
				try
				{
					TElPKCS11SessionInfo Session = (TElPKCS11SessionInfo) FSessionList.getItem(I);
					try
					{
						// A logout failure goes to the default handler on its own, so the session
						// can still be closed.
						Session.logout();
					}
					catch (java.lang.Exception __Ex)
					{
						if (SBBaseClasses.defaultExceptionHandler(__Ex, getInternalObjectID()))
							throw __Ex;
					}
					closeSession(I);
				}
				catch (java.lang.Exception __Ex)
				{
					if (SBBaseClasses.defaultExceptionHandler(__Ex, getInternalObjectID()))
						throw __Ex;
				}
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	/**
	 * closes the given session
	 * @param AIndex The index of the session to close
	 */
	public final void closeSession (int AIndex)
	{
		// Rejects the call unless the storage is open and AIndex names an existing session.
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		if ((AIndex < 0) || (FSessionList.getCount() - 1 < AIndex))
			throw new EElCertStorageError(88104, "Index out of bounds");
		FSharedResource.waitToWrite();
		try
		{
			TElPKCS11SessionInfo S = (TElPKCS11SessionInfo) FSessionList.getItem(AIndex);
			// The consumer is unregistered and the session's contexts are freed before the module
			// closes the session, so no context refers to a closed session.
			S.getSlot().removeConsumer(FPKCS11Consumer);
			clearCerts(S);
			FSessionList.remove(S);
			try
			{
				FModule.closeSession(S);
			}
			finally
			{
				// The counter is decremented in finally, so it stays in step with FSessionList
				// even if the module's close throws.
				FSessionCount--;
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	/**
	 * closes the given session
	 * @param ASession The session to close
	 */
	public final void closeSession (TElPKCS11SessionInfo ASession)
	{
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		// Accepts only sessions present in this storage's list.
		if (FSessionList.indexOf(ASession) < 0)
			throw new EElCertStorageError(88104, "The provided PKCS11 session was created by a different storage component");
		FSharedResource.waitToWrite();
		try
		{
			ASession.getSlot().removeConsumer(FPKCS11Consumer);
			clearCerts(ASession);
			FSessionList.remove(ASession);
			try
			{
				FModule.closeSession(ASession);
			}
			finally
			{
				FSessionCount--;
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	/**
	 * retrieves the certificate at the specified index
	 * @param AIndex The index of the certificate
	 * @return Certificate The resulting certificate object
	 */
	@Override
	public TElX509Certificate getCertificate (int AIndex)
	{
		TElX509Certificate Result = null;
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		if ((AIndex < 0) || (FCtxList.getCount() - 1 < AIndex))
			throw new EElCertStorageError(88104, "Index out of bounds");
		Result = ((TElPKCS11StgCtx) FCtxList.getItem(AIndex)).Cert;
		if (Result == null)
			Result = updateCertificate((TElPKCS11StgCtx) FCtxList.getItem(AIndex));
		return Result;
	}
	
	/**
	 * Gets the total certificate count available in the storage.
	 * @return The certificate count
	 */
	@Override
	public int getCount ()
	{
		return FCtxList.getCount();
	}
	
	/**
	 * retrieves the key at the specified index
	 * @param AIndex The index of the key
	 * @return Key The resulting key object
	 */
	public final TElKeyMaterial getKey (int AIndex)
	{
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		if ((AIndex < 0) || (FKeyCtxList.getCount() - 1 < AIndex))
			throw new EElCertStorageError("Index out of bounds");
		return ((TElPKCS11StgCtx) FKeyCtxList.getItem(AIndex)).Key;
	}
	
	/**
	 * Reads CKA_ID live from the token for the key context at index Specifies, trying Handle, then
	 * PubKeyHandle, then PrivKeyHandle. An empty array comes back when all three are zero.
	 */
	public final byte[] getKeyID (int Specifies)
	{
		byte[] Result = SBUtils.emptyArray();
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		if ((Specifies < 0) || (FKeyCtxList.getCount() - 1 < Specifies))
			throw new EElCertStorageError(88104, "Index out of bounds");
		TElPKCS11StgCtx Ctx = (TElPKCS11StgCtx) FKeyCtxList.getItem(Specifies);
		if (Ctx.Handle != 0)
			Result = getObjectID(Ctx.Session.getHandle(), Ctx.Handle);
		else
			if (Ctx.PubKeyHandle != 0)
			Result = getObjectID(Ctx.Session.getHandle(), Ctx.PubKeyHandle);
		else
			if (Ctx.PrivKeyHandle != 0)
			Result = getObjectID(Ctx.Session.getHandle(), Ctx.PrivKeyHandle);
		else
			Result = SBUtils.emptyArray();
		return Result;
	}
	
	/**
	 * Writes Value as CKA_ID to every nonzero handle of the context, so a key pair stays under one
	 * ID.
	 */
	public final void setKeyID (int Specifies, byte[] Value)
	{
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		if ((Specifies < 0) || (FKeyCtxList.getCount() - 1 < Specifies))
			throw new EElCertStorageError(88104, "Index out of bounds");
		TElPKCS11StgCtx Ctx = (TElPKCS11StgCtx) FKeyCtxList.getItem(Specifies);
		if (Ctx.Handle != 0)
			setObjectID(Ctx.Session.getHandle(), Ctx.Handle, Value);
		if (Ctx.PubKeyHandle != 0)
			setObjectID(Ctx.Session.getHandle(), Ctx.PubKeyHandle, Value);
		if (Ctx.PrivKeyHandle != 0)
			setObjectID(Ctx.Session.getHandle(), Ctx.PrivKeyHandle, Value);
	}
	
	/**
	 * Gets the total key count available in the storage.
	 * @return The key count
	 */
	public final int getKeyCount ()
	{
		return FKeyCtxList.getCount();
	}
	
	/**
	 * Maps a global object index onto the sessions in list order. For example, with sessions
	 * holding 3 and 2 objects, index 4 is object 1 of the second session. A negative index finds
	 * no match and returns null.
	 */
	public final TElPKCS11Object getPKCS11Object (int AIndex)
	{
		if (getObjectCount() <= AIndex)
			throw new EElPKCS11Error("Index out of bounds");
		TElPKCS11Object Result = null;
		int _Local1 = FSessionList.getCount() - 1;
		if (_Local1 >= 0)
		{
			int I = 0;
			int J = -1;
			do
			{
				J++;
				TElPKCS11SessionInfo Session = (TElPKCS11SessionInfo) FSessionList.getItem(J);
				int _Local2 = Session.getObjectCount() - 1;
				if (_Local2 >= 0)
				{
					int K = -1;
					do
					{
						K++;
						if (AIndex == I)
						{
							Result = Session.getObject(K);
							break;
						}
						I++;
					}
					while (_Local2 > K);
				}
			}
			while ((Result == null) && (_Local1 > J));
		}
		return Result;
	}
	
	/**
	 * Sums the object counts of all sessions; this is the upper bound of the global index.
	 */
	public final int getObjectCount ()
	{
		int Result = 0;
		int _Local1 = FSessionList.getCount() - 1;
		if (_Local1 >= 0)
		{
			int I = -1;
			do
			{
				I++;
				Result = Result + ((TElPKCS11SessionInfo) FSessionList.getItem(I)).getObjectCount();
			}
			while (_Local1 > I);
		}
		return Result;
	}
	
	/**
	 * Reads CKA_ID from the token through FModule each time it is called, so it reflects the
	 * current value.
	 */
	protected final byte[] getObjectID (long AHSession, long AHObject)
	{
		// CKA_ID
		return TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, AHSession, AHObject, 258L, SBUtils.emptyArray());
	}
	
	protected final void setObjectID (long AHSession, long AHObject, byte[] Value)
	{
		// CKA_ID
		TElPKCS11Utils.setObjectAttribute(TElPKCS11Utils.class, FModule, AHSession, AHObject, 258L, Value);
	}
	
	/**
	 * Looks up the session with handle AHSession and forwards the event to doNotification. An
	 * unknown handle returns 0 without notifying.
	 */
	protected final long handleNotification (long AHSession, long AEvent)
	{
		long Result = 0;
		TSBBoolean CanContinue = new TSBBoolean();
		TElPKCS11SessionInfo Session = null;
		int _Local2 = FSessionList.getCount() - 1;
		if (_Local2 >= 0)
		{
			int I = -1;
			do
			{
				I++;
				if (((TElPKCS11SessionInfo) FSessionList.getItem(I)).getHandle() == AHSession)
				{
					Session = (TElPKCS11SessionInfo) FSessionList.getItem(I);
					break;
				}
			}
			while (_Local2 > I);
		}
		if (Session != null)
		{
			// AEvent 0 becomes event 1; any other value becomes 0.
			long Event = ((AEvent >= 0) && (AEvent == 0)) ? 1L : 0L;
			// CanContinue starts as false, so the result is 1 only if a handler sets it to true.
			TSBBoolean.assign(false).fpcDeepCopy(CanContinue);
			doNotification(Session, Event, CanContinue);
			if (TSBBoolean.assign(CanContinue))
				Result = 1;
		}
		return Result;
	}
	
	/**
	 * opens the current PKCS#11 storage
	 */
	public final void open ()
	{
		TSBPKCS11ProcAccess ProcAccess = TSBPKCS11ProcAccess.ppaAuto;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if (!FOpened)
		{
			// A library name is required; setDLLName sets it.
			if ((FDLLName == null ? 0 : FDLLName.length()) == 0)
				throw new EElCertStorageError("No PKCS#11 provider DLL has been specified");
			// Seeds the random generator, which later supplies random key IDs.
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			// Procedure access: pcsoUseSystemProcAddresses takes precedence over
			// pcsoRelaxedCryptokiAPI, and with neither set the mode is ppaAuto.
			if (SBPKCS11Base.pcsoUseSystemProcAddresses == (getPKCS11Options() & SBPKCS11Base.pcsoUseSystemProcAddresses))
				ProcAccess = TSBPKCS11ProcAccess.ppaGetProcAddress;
			else
				if (SBPKCS11Base.pcsoRelaxedCryptokiAPI == (FPKCS11Options & SBPKCS11Base.pcsoRelaxedCryptokiAPI))
				ProcAccess = TSBPKCS11ProcAccess.ppaAutoRelaxed;
			else
				ProcAccess = TSBPKCS11ProcAccess.ppaAuto;
			// The threading mode, the option flags, the NSS parameters and the platform sizes are
			// fixed into the module at this point.
			FModule = SBPKCS11Base.ModuleList.loadModule(FDLLName, ProcAccess, FThreadingMode, SBPKCS11Base.pcsoAutoRefreshSlotInfo == (getPKCS11Options() & SBPKCS11Base.pcsoAutoRefreshSlotInfo), false, SBPKCS11Base.pcsoOnDemandMode == (getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode), FNSSParams, SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates == (getPKCS11Options() & SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates), FPlatformPointerSize, FPlatformLongIntSize, FPlatformAlignment, SBPKCS11Base.pcsoAutoDetectStructAlignment == (getPKCS11Options() & SBPKCS11Base.pcsoAutoDetectStructAlignment), false);
			// The provider is given the library path so that its keys use the same library.
			getSuitableCryptoProvider().setProviderProp(TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_DLL_PATH), SBStrUtils.strToUTF8(FDLLName));
			// The monitor needs FModule, so it starts after loading. FOpened is set only once both
			// steps have succeeded.
			startMonitoringThread(FSlotEventMonitoringMode);
			FOpened = true;
		}
	}
	
	/**
	 * opens a session with the given token
	 * @param AIndex The number of the slot containing the token that will be used.
	 * @param ARW Should be set to True to be able to create objects on the token, otherwise - False
	 * @return Session The newly created session
	 */
	public final TElPKCS11SessionInfo openSession (int AIndex, boolean ARW)
	{
		TElPKCS11SessionInfo Session = null;
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		// In on-demand mode the module allows only one session at a time.
		if ((SBPKCS11Base.pcsoOnDemandMode == (FPKCS11Options & SBPKCS11Base.pcsoOnDemandMode)) && (FModule.getSessionCount() > 0))
			throw new EElCertStorageError("Only one session allowed");
		// Session-level notifications are requested unless pcsoNoSessionLevelNotifications is set.
		Session = FModule.openSessionEx(AIndex, ARW, FPKCS11Consumer, (SBPKCS11Base.pcsoNoSessionLevelNotifications & FPKCS11Options) == 0);
		if (Session != null)
		{
			Session.setTokenAccessMode(FTokenAccessMode);
			Session.setUseDeepPrivateKeyLookup(SBPKCS11Base.pcsoDeepPrivateKeyLookup == (getPKCS11Options() & SBPKCS11Base.pcsoDeepPrivateKeyLookup));
			FSessionList.add_2(Session);
			FSessionCount++;
			Session.getSlot().addConsumer(FPKCS11Consumer);
			// Each session gets its own clone of the provider, tagged with its session handle, so
			// keys created through it target this session.
			Session.setCryptoProvider(getSuitableCryptoProvider().clone_2());
			Session.getCryptoProvider().setProviderProp(TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(Session.getHandle()));
		}
		try
		{
			// The object list is loaded unless pcsoNoUnauthenticatedObjList is set, and errors go
			// to the default handler.
			if ((SBPKCS11Base.pcsoNoUnauthenticatedObjList & FPKCS11Options) == 0)
				refreshObjectList(FSessionList.indexOf(Session));
		}
		catch (java.lang.Exception __Ex)
		{
			if (SBBaseClasses.defaultExceptionHandler(__Ex, getInternalObjectID()))
				throw __Ex;
		}
		return Session;
	}
	
	/**
	 * Rebuilds Session's contexts from its current object list. Its old certificate and key
	 * contexts are freed, and new ones are appended after those of other sessions. A key that
	 * fails to wrap is passed to the default handler and skipped.
	 */
	public final void refreshCertificateContexts (TElPKCS11SessionInfo Session)
	{
		int I = 0;
		while (FCtxList.getCount() > I)
		{
			if (((TElPKCS11StgCtx) FCtxList.getItem(I)).Session != Session)
				I++;
			else
			{
				TElPKCS11StgCtx Ctx = (TElPKCS11StgCtx) FCtxList.getItem(I);
				FCtxList.removeAt(I);
				Object[] CtxRef = {Ctx};
				SBUtils.freeAndNil(CtxRef);
			}
		}
		int _Local3 = Session.getObjectCount() - 1;
		if (_Local3 >= 0)
		{
			int J = -1;
			do
			{
				J++;
				if (Session.getObject(J) instanceof TElPKCS11X509CertificateObject)
					addCertContext(Session, (TElPKCS11X509CertificateObject) Session.getObject(J));
			}
			while (_Local3 > J);
		}
		I = 0;
		while (FKeyCtxList.getCount() > I)
		{
			if (((TElPKCS11StgCtx) FKeyCtxList.getItem(I)).Session != Session)
				I++;
			else
			{
				TElPKCS11StgCtx Ctx = (TElPKCS11StgCtx) FKeyCtxList.getItem(I);
				FKeyCtxList.removeAt(I);
				Object[] CtxRef = {Ctx};
				SBUtils.freeAndNil(CtxRef);
			}
		}
		int _Local4 = Session.getObjectCount() - 1;
		if (_Local4 >= 0)
		{
			int J = -1;
			do
			{
				J++;
				if (Session.getObject(J) instanceof TElPKCS11KeyObject)
				{
					try
					{
						addKeyContext(Session, Session.getObject(J));
					}
					catch (java.lang.Exception __Ex)
					{
						if (SBBaseClasses.defaultExceptionHandler(__Ex, getInternalObjectID()))
							throw __Ex;
					}
				}
			}
			while (_Local4 > J);
		}
	}
	
	/**
	 * Refreshes handles by position. The J-th certificate object of Session updates the J-th entry
	 * of FCtxList and the K-th key object updates the K-th entry of FKeyCtxList, counting from the
	 * start of each list. Pairing stops once a list runs out of entries.
	 */
	public final void updateCertificateContexts (TElPKCS11SessionInfo Session)
	{
		int _Local2 = Session.getObjectCount() - 1;
		if (_Local2 >= 0)
		{
			int I = -1;
			int J = 0;
			int K = 0;
			do
			{
				I++;
				if ((FCtxList.getCount() > J) && (Session.getObject(I) instanceof TElPKCS11X509CertificateObject))
				{
					TElPKCS11StgCtx Ctx = (TElPKCS11StgCtx) FCtxList.getItem(J);
					Ctx.Handle = Session.getObject(I).getHandle();
					byte[] ID = getObjectID(Ctx.Session.getHandle(), Ctx.Handle);
					// CKA_SUBJECT
					byte[] Subj = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, Ctx.Session.getHandle(), Ctx.Handle, 257L, SBUtils.emptyArray());
					if (((ID != null ? ID.length : 0) > 0) || ((Subj != null ? Subj.length : 0) > 0))
					{
						boolean KeyFound = false;
						TElPKCS11Object PrivKeyObject = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPrivateKey, Subj, ID, SBPKCS11Base.pcsoWeakenedKeySearchCriteria == (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria));
						// The same private then public key search as updateCertificate is used,
						// with the key type read through getObjectAttribute.
						if (PrivKeyObject == null)
							KeyFound = false;
						else
						{
							Ctx.Cert.getKeyMaterial().setKeyHandle(PrivKeyObject.getHandle());
							Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
							Ctx.PrivKeyHandle = PrivKeyObject.getHandle();
							try
							{
								// CKA_KEY_TYPE
								byte[] KeyTypeValue = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, getModule(), Ctx.Session.getHandle(), Ctx.PrivKeyHandle, 256L);
								if ((KeyTypeValue != null) && (KeyTypeValue.length == 8))
									Ctx.KeyType = SBUtils.getInt32(KeyTypeValue, 0);
							}
							catch (EElCertStorageError __Ex)
							{
								if ((__Ex.getErrorCode() != 106) && (__Ex.getErrorCode() != 17))
									throw __Ex;
							}
							KeyFound = true;
						}
						TElPKCS11Object PubKeyObject = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, Subj, ID, SBPKCS11Base.pcsoWeakenedKeySearchCriteria == (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria));
						if (PubKeyObject != null)
						{
							Ctx.PubKeyHandle = PubKeyObject.getHandle();
							if (!KeyFound)
							{
								Ctx.Cert.getKeyMaterial().setKeyHandle(PubKeyObject.getHandle());
								Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
							}
						}
					}
					J++;
				}
				if ((FKeyCtxList.getCount() > K) && (Session.getObject(I) instanceof TElPKCS11KeyObject))
				{
					TElPKCS11StgCtx Ctx = (TElPKCS11StgCtx) FKeyCtxList.getItem(K);
					TElPKCS11Object KeyObject = Session.getObject(I);
					if (KeyObject instanceof TElPKCS11SecretKeyObject)
					{
						// Secret keys are rebound to both the session and the key handle;
						// asymmetric keys get the key handle, plus the public handle for public
						// objects.
						Ctx.Key.getCryptoKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(Session.getHandle()));
						Ctx.Key.getCryptoKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(KeyObject.getHandle()));
					}
					else
						if ((KeyObject instanceof TElPKCS11PublicKeyObject) || (KeyObject instanceof TElPKCS11PrivateKeyObject))
					{
						Ctx.Key.getCryptoKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(KeyObject.getHandle()));
						if (KeyObject instanceof TElPKCS11PublicKeyObject)
							Ctx.Key.getCryptoKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(KeyObject.getHandle()));
					}
					K++;
				}
			}
			while (_Local2 > I);
		}
	}
	
	/**
	 * forces the storage to refresh the object list for the specified session, but keeps the session alive
	 * @param AIndex The index of the session for which the object list should be refreshed.
	 */
	public final void refreshObjectList (int AIndex)
	{
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		if ((AIndex < 0) || (FSessionList.getCount() - 1 < AIndex))
			throw new EElCertStorageError(88104, "Index out of bounds");
		TElPKCS11SessionInfo Session = (TElPKCS11SessionInfo) FSessionList.getItem(AIndex);
		// Cached object instances are cleared first, so only objects the token currently reports
		// remain.
		Session.clearObjectInstances();
		// acquireSession and releaseSession bracket the refresh, with the release in finally.
		Session.acquireSession();
		try
		{
			Session.refreshObjectList();
			refreshCertificateContexts(Session);
			// In on-demand mode every certificate is decoded at once through getCertificate
			// instead of on first access.
			if (SBPKCS11Base.pcsoOnDemandMode == (getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode))
			{
				int J = getCount() - 1;
				if (J >= 0)
				{
					int I = -1;
					do
					{
						I++;
						getCertificate(I);
					}
					while (J > I);
				}
			}
		}
		finally
		{
			Session.releaseSession();
		}
	}
	
	/**
	 * removes the certificate at the specified index, along with the associated private and public keys
	 * @param AIndex The index of the certificate to remove
	 */
	@Override
	public void remove (int AIndex)
	{
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		if ((AIndex < 0) || (FCtxList.getCount() - 1 < AIndex))
			throw new EElCertStorageError(88104, "Index out of bounds");
		FSharedResource.waitToWrite();
		try
		{
			TElPKCS11StgCtx ST = (TElPKCS11StgCtx) FCtxList.getItem(AIndex);
			TElPKCS11SessionInfo Session = ST.Session;
			// Key objects are removed only when updateCertificate linked them, which is shown by a
			// nonzero handle.
			if (ST.PrivKeyHandle != 0)
				Session.removeObjectByHandle(ST.PrivKeyHandle);
			if (ST.PubKeyHandle != 0)
				Session.removeObjectByHandle(ST.PubKeyHandle);
			Session.removeObjectByHandle(ST.Handle);
			FCtxList.remove(ST);
			Object[] STRef = {ST};
			SBUtils.freeAndNil(STRef);
			FRebuildChains = true;
			try
			{
				int _Local4 = FCtxList.getCount() - 1;
				if (_Local4 >= 0)
				{
					int I = -1;
					do
					{
						I++;
						// Each remaining certificate is reloaded and relinked to the current key
						// objects; errors go to the default handler.
						updateCertificate((TElPKCS11StgCtx) FCtxList.getItem(I));
					}
					while (_Local4 > I);
				}
			}
			catch (java.lang.Exception __Ex)
			{
				if (SBBaseClasses.defaultExceptionHandler(__Ex, getInternalObjectID()))
					throw __Ex;
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	/**
	 * removes the key at the specified index
	 * @param AIndex The index of the key to remove
	 */
	public final void removeKey (int AIndex)
	{
		if (!FOpened)
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		if ((AIndex < 0) || (FKeyCtxList.getCount() - 1 < AIndex))
			throw new EElCertStorageError(88104, "Index out of bounds");
		FSharedResource.waitToWrite();
		try
		{
			TElPKCS11StgCtx ST = (TElPKCS11StgCtx) FKeyCtxList.getItem(AIndex);
			TElPKCS11SessionInfo Session = ST.Session;
			if (ST.PrivKeyHandle != 0)
				Session.removeObjectByHandle(ST.PrivKeyHandle);
			if (ST.PubKeyHandle != 0)
				Session.removeObjectByHandle(ST.PubKeyHandle);
			if (ST.Handle != 0)
				Session.removeObjectByHandle(ST.Handle);
			FKeyCtxList.remove(ST);
			Object[] STRef = {ST};
			SBUtils.freeAndNil(STRef);
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	public String getDLLName ()
	{
		return FDLLName;
	}
	
	/**
	 * Changing the name closes an open storage, so the new library takes effect at the next open.
	 * Setting the same name does nothing.
	 */
	public final void setDLLName (String Value)
	{
		if (system.fpc_unicodestr_compare_equal(FDLLName, Value) != 0)
		{
			if (FOpened)
				close();
			FDLLName = Value;
		}
	}
	
	public byte[] getUniqueID ()
	{
		return FUniqueID;
	}
	
	/**
	 * True when the monitoring mode ordinal is 1 or 2.
	 */
	public final boolean getMonitorSlotEvents ()
	{
		return (FSlotEventMonitoringMode.fpcOrdinal() == 1) || (FSlotEventMonitoringMode.fpcOrdinal() == 2);
	}
	
	/**
	 * true selects semStandard and false selects semNoMonitoring; nothing changes when the state
	 * already matches.
	 */
	public final void setMonitorSlotEvents (boolean Value)
	{
		if (getMonitorSlotEvents() != Value)
		{
			if (!Value)
				setSlotEventMonitoringMode(TSBPKCS11SlotEventMonitoringMode.semNoMonitoring);
			else
				setSlotEventMonitoringMode(TSBPKCS11SlotEventMonitoringMode.semStandard);
		}
	}
	
	/**
	 * When closed, the mode is stored for the next open. When open, the thread is restarted in the
	 * new mode before the field is updated.
	 */
	public final void setSlotEventMonitoringMode (TSBPKCS11SlotEventMonitoringMode Value)
	{
		if (FSlotEventMonitoringMode.fpcOrdinal() != Value.fpcOrdinal())
		{
			if (!FOpened)
				FSlotEventMonitoringMode = Value;
			else
			{
				startMonitoringThread(Value);
				FSlotEventMonitoringMode = Value;
			}
		}
	}
	
	/**
	 * Replaces any running monitor. Ordinal 0 starts no thread, and ordinal 2 turns on the
	 * thread's cancel option.
	 */
	protected final void startMonitoringThread (TSBPKCS11SlotEventMonitoringMode Value)
	{
		if (FMonitoringThread != null)
			stopMonitoringThread();
		if (Value.fpcOrdinal() != 0)
		{
			boolean UseCancel = Value.fpcOrdinal() == 2;
			// FModule, FSynchronizeGUI and the delay are captured when the thread is created, so
			// later changes apply only at the next start.
			FMonitoringThread = new TElSlotEventMonitoringThread(FModule, FSynchronizeGUI, UseCancel, FSlotEventMonitoringDelay);
			FMonitoringThread.setFreeOnTerminate(true);
			// the handler is looked up by name
			((TElSlotEventMonitoringThread) FMonitoringThread).setOnSlotEvent(new TElSlotEventMonitoringThreadEvent(this, "handleSlotEvent", new Class[]{TObject.class, int.class}));
			FMonitoringThread.resume();
		}
	}
	
	public boolean getSynchronizeGUI ()
	{
		return FSynchronizeGUI;
	}
	
	public void setSynchronizeGUI (boolean Value)
	{
		FSynchronizeGUI = Value;
	}
	
	public int getSlotEventMonitoringDelay ()
	{
		return FSlotEventMonitoringDelay;
	}
	
	public void setSlotEventMonitoringDelay (int Value)
	{
		FSlotEventMonitoringDelay = Value;
	}
	
	/**
	 * The monitoring thread binds to this method by its name and by the (TObject, int) parameter
	 * list, so renaming it or changing that list breaks slot events. ASlotID is read as unsigned
	 * 32 bits, so -1 matches slot 4294967295. OnSlotEvent receives null when no slot matches.
	 */
	protected final void handleSlotEvent (TObject Sender, int ASlotID)
	{
		TElPKCS11SlotInfo Slot = null;
		int _Local2 = FModule.getSlotCount() - 1;
		if (_Local2 >= 0)
		{
			int I = -1;
			do
			{
				I++;
				if ((ASlotID & 0xffffffffL) == FModule.getSlot(I).getSlotID())
				{
					Slot = FModule.getSlot(I);
					break;
				}
			}
			while (_Local2 > I);
		}
		if (FOnSlotEvent.method.code != null)
			FOnSlotEvent.invoke(this, Slot);
	}
	
	/**
	 * Returns the assigned provider, or the global PKCS#11 provider when none is assigned.
	 */
	protected final TElCustomCryptoProvider getSuitableCryptoProvider ()
	{
		TElCustomCryptoProvider Provider = FCryptoProvider;
		return Provider == null ? SBCryptoProvPKCS11.pkcs11CryptoProvider() : Provider;
	}
	
	public TElCustomCryptoProvider getCryptoProvider ()
	{
		return FCryptoProvider;
	}
	
	/**
	 * Affects open and sessions opened later; existing sessions keep their clones.
	 */
	public final void setCryptoProvider (TElCustomCryptoProvider Value)
	{
		FCryptoProvider = Value;
	}
	
	public TElPKCS11Module getModule ()
	{
		return FModule;
	}
	
	public TElPKCS11NSSParams getNSSParams ()
	{
		return FNSSParams;
	}
	
	/**
	 * Returns a copy, so changing the result does not change the stored handler.
	 */
	public TElPKCSNotifyEvent getOnNotification ()
	{
		TElPKCSNotifyEvent Event = new TElPKCSNotifyEvent();
		FOnNotification.fpcDeepCopy(Event);
		return Event;
	}
	
	public void setOnNotification (TElPKCSNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnNotification);
	}
	
	public TElPKCSSlotEventEvent getOnSlotEvent ()
	{
		TElPKCSSlotEventEvent Event = new TElPKCSSlotEventEvent();
		FOnSlotEvent.fpcDeepCopy(Event);
		return Event;
	}
	
	public void setOnSlotEvent (TElPKCSSlotEventEvent Value)
	{
		Value.fpcDeepCopy(FOnSlotEvent);
	}
	
	public boolean getOpened ()
	{
		return FOpened;
	}
	
	public int getPKCS11Options ()
	{
		return FPKCS11Options;
	}
	
	/**
	 * Not validated. Load-time flags apply at the next open; the rest apply to later calls.
	 */
	public void setPKCS11Options (int Value)
	{
		FPKCS11Options = Value;
	}
	
	public int getPlatformAlignment ()
	{
		return FPlatformAlignment;
	}
	
	/**
	 * Read only by open.
	 */
	public void setPlatformAlignment (int Value)
	{
		FPlatformAlignment = Value;
	}
	
	public int getPlatformPointerSize ()
	{
		return FPlatformPointerSize;
	}
	
	public void setPlatformPointerSize (int Value)
	{
		FPlatformPointerSize = Value;
	}
	
	public int getPlatformLongIntSize ()
	{
		return FPlatformLongIntSize;
	}
	
	public void setPlatformLongIntSize (int Value)
	{
		FPlatformLongIntSize = Value;
	}
	
	public TSBPKCS11SlotEventMonitoringMode getSlotEventMonitoringMode ()
	{
		return FSlotEventMonitoringMode;
	}
	
	/**
	 * True when the threading mode ordinal is 1.
	 */
	public final boolean getTrySingleThreadedMode ()
	{
		return FThreadingMode.fpcOrdinal() == 1;
	}
	
	/**
	 * true selects ptmTrySingleThreaded and false selects ptmDefault; either takes effect at the
	 * next open.
	 */
	public final void setTrySingleThreadedMode (boolean Value)
	{
		if (Value)
			FThreadingMode = TSBPKCS11ThreadingMode.ptmTrySingleThreaded;
		else
			FThreadingMode = TSBPKCS11ThreadingMode.ptmDefault;
	}
	
	public TSBPKCS11ThreadingMode getThreadingMode ()
	{
		return FThreadingMode;
	}
	
	public void setThreadingMode (TSBPKCS11ThreadingMode Value)
	{
		FThreadingMode = Value;
	}
	
	public TSBPKCS11TokenAccessMode getTokenAccessMode ()
	{
		return FTokenAccessMode;
	}
	
	/**
	 * Applied to sessions opened after the change.
	 */
	public void setTokenAccessMode (TSBPKCS11TokenAccessMode Value)
	{
		FTokenAccessMode = Value;
	}
	
	public TSBPKCS11CertStorageImportOrder getImportOrder ()
	{
		return FImportOrder;
	}
	
	/**
	 * Read by each later add and addKey call.
	 */
	public void setImportOrder (TSBPKCS11CertStorageImportOrder Value)
	{
		FImportOrder = Value;
	}
	
	/**
	 * Adds the object through the first session.
	 */
	public final int addObject (TSBPKCS11ObjectType AObjectClass, boolean AInstance, boolean AReadOnly, boolean ASecret, TElPKCS11AttributeList AAttributes)
	{
		return addObject(0, AObjectClass, AInstance, AReadOnly, ASecret, AAttributes);
	}
	
	/**
	 * Returns a global index made of the preceding sessions' object counts plus the local index
	 * from the session. For example, with sessions holding 3 and 2 objects, a new object at local
	 * index 2 in session 1 gets index 5.
	 */
	public final int addObject (int ASessionIndex, TSBPKCS11ObjectType AObjectClass, boolean AInstance, boolean AReadOnly, boolean ASecret, TElPKCS11AttributeList AAttributes)
	{
		int I = 0;
		int _Local1 = ASessionIndex - 1;
		// objects of the preceding sessions come first in the global index
		if (_Local1 >= 0)
		{
			int J = -1;
			do
			{
				J++;
				I = I + ((TElPKCS11SessionInfo) FSessionList.getItem(J)).getObjectCount();
			}
			while (_Local1 > J);
		}
		return I + ((TElPKCS11SessionInfo) FSessionList.getItem(ASessionIndex)).addObject(AObjectClass, AInstance, AReadOnly, ASecret, AAttributes);
	}
	
	/**
	 * Finds the object at a global index as getPKCS11Object does and removes it from its session,
	 * dropping the certificate context first when it is a certificate. Indexes at or above
	 * getObjectCount throw.
	 */
	public final void removeObject (int AIndex)
	{
		if (getObjectCount() <= AIndex)
			throw new EElPKCS11Error("Index out of bounds");
		int _Local2 = FSessionList.getCount() - 1;
		if (_Local2 >= 0)
		{
			int I = 0;
			boolean Found = false;
			int J = -1;
			do
			{
				J++;
				TElPKCS11SessionInfo Session = (TElPKCS11SessionInfo) FSessionList.getItem(J);
				int _Local3 = Session.getObjectCount() - 1;
				if (_Local3 >= 0)
				{
					int K = -1;
					do
					{
						K++;
						if (AIndex == I)
						{
							if (Session.getObject(K) instanceof TElPKCS11X509CertificateObject)
								removeCertContext(Session, Session.getObject(K).getHandle());
							Session.removeObject(K);
							Found = true;
							break;
						}
						I++;
					}
					while (_Local3 > K);
				}
			}
			while (!Found && (_Local2 > J));
		}
	}
	
	/**
	 * Matches by identity across all sessions and throws "Object not found" when no session holds
	 * AObject.
	 */
	public final void removeObject (TElPKCS11Object AObject)
	{
		boolean Found = false;
		int _Local1 = FSessionList.getCount() - 1;
		if (_Local1 >= 0)
		{
			int J = -1;
			do
			{
				J++;
				TElPKCS11SessionInfo Session = (TElPKCS11SessionInfo) FSessionList.getItem(J);
				int _Local2 = Session.getObjectCount() - 1;
				if (_Local2 >= 0)
				{
					int I = -1;
					do
					{
						I++;
						if (Session.getObject(I) == AObject)
						{
							if (Session.getObject(I) instanceof TElPKCS11X509CertificateObject)
								removeCertContext(Session, Session.getObject(I).getHandle());
							Session.removeObject(I);
							Found = true;
							break;
						}
					}
					while (_Local2 > I);
				}
			}
			while (!Found && (_Local1 > J));
		}
		if (!Found)
			throw new EElPKCS11Error("Object not found");
	}
	
	/**
	 * Always removes index 0 until the count reaches zero, since each removal shifts the global
	 * index.
	 */
	public final void clearObjects ()
	{
		while (getObjectCount() > 0)
			removeObject(0);
	}
	
	/**
	 * Copies the object within its own session and returns the copy's global index. A copied
	 * certificate gets a context, loaded on first access; a copied key gets none.
	 */
	public final int copyObject (int ASrcIndex, boolean AInstance, boolean AReadOnly, boolean ASecret, TElPKCS11AttributeList ATemplate)
	{
		int Result = 0;
		int I = 0;
		int J = 0;
		TElPKCS11Object Obj = getPKCS11Object(ASrcIndex);
		TElPKCS11SessionInfo Session = Obj.getSession();
		Result = Session.copyObject(Obj, AInstance, AReadOnly, ASecret, ATemplate);
		Obj = Session.getObject(Result);
		if (Obj instanceof TElPKCS11X509CertificateObject)
			addCertContext(Session, (TElPKCS11X509CertificateObject) Obj);
		while (FSessionList.getCount() > J)
		{
			if ((TElPKCS11SessionInfo) FSessionList.getItem(J) == Session)
				break;
			I = I + ((TElPKCS11SessionInfo) FSessionList.getItem(J)).getObjectCount();
			J++;
		}
		Result = I + Result;
		return Result;
	}
	
	/**
	 * Same as the index overload, starting from the object itself.
	 */
	public final int copyObject (TElPKCS11Object ASrcObject, boolean AInstance, boolean AReadOnly, boolean ASecret, TElPKCS11AttributeList ATemplate)
	{
		int Result = 0;
		int I = 0;
		int J = 0;
		TElPKCS11SessionInfo Session = ASrcObject.getSession();
		Result = Session.copyObject(ASrcObject, AInstance, AReadOnly, ASecret, ATemplate);
		TElPKCS11Object Obj = Session.getObject(Result);
		if (Obj instanceof TElPKCS11X509CertificateObject)
			addCertContext(Session, (TElPKCS11X509CertificateObject) Obj);
		while (FSessionList.getCount() > J)
		{
			if ((TElPKCS11SessionInfo) FSessionList.getItem(J) == Session)
				break;
			I = I + ((TElPKCS11SessionInfo) FSessionList.getItem(J)).getObjectCount();
			J++;
		}
		Result = I + Result;
		return Result;
	}
	
	/**
	 * Returns the certificate, private key and public key objects of the certificate at
	 * ACertIndex. getCertificate runs first to check the state and index and to link the keys. A
	 * field is null when its handle does not resolve to an object of the expected class.
	 */
	public final TElPKCS11CertStorageGetObjectsResult getObjects (int ACertIndex)
	{
		TElPKCS11CertStorageGetObjectsResult Result = new TElPKCS11CertStorageGetObjectsResult();
		getCertificate(ACertIndex);
		TElPKCS11StgCtx St = (TElPKCS11StgCtx) FCtxList.getItem(ACertIndex);
		TElPKCS11Object CO = St.Session.getObjectByHandle(St.Handle);
		TElPKCS11Object PKO = St.Session.getObjectByHandle(St.PrivKeyHandle);
		TElPKCS11Object PUO = St.Session.getObjectByHandle(St.PubKeyHandle);
		if (!(CO instanceof TElPKCS11X509CertificateObject))
			Result.CertObject = null;
		else
			Result.CertObject = (TElPKCS11X509CertificateObject) CO;
		if (!(PKO instanceof TElPKCS11PrivateKeyObject))
			Result.PrivKeyObject = null;
		else
			Result.PrivKeyObject = (TElPKCS11PrivateKeyObject) PKO;
		if (!(PUO instanceof TElPKCS11PublicKeyObject))
			Result.PubKeyObject = null;
		else
			Result.PubKeyObject = (TElPKCS11PublicKeyObject) PUO;
		return Result;
	}
	
	/**
	 * returns the session at the specified index
	 * @param AIndex The index of the session
	 * @return Session
	 */
	public final TElPKCS11SessionInfo getSession (int AIndex)
	{
		return (TElPKCS11SessionInfo) FSessionList.getItem(AIndex);
	}
	
	/**
	 * indicates the currently opened session count
	 * @return Session count
	 */
	public final int getSessionCount ()
	{
		return FSessionList.getCount();
	}
	
	/**
	 * Empty helper that the static initializer calls once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper ()
	{
	}
	
	/**
	 * Delegates to the base storage's class-level answer.
	 */
	public static boolean isReadOnly (Class<? extends TElCustomCertStorage> _Self)
	{
		return TElCustomCertStorage.isReadOnly(_Self);
	}
	
	public static boolean isReadOnly__fpcvirtualclassmethod__ (Class<? extends TElCustomCertStorage> _Self)
	{
		return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(_Self);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
