package obnorix.PKI;

import obnorix.Base.JNI;

/**
 * Unit-level members of the PKCS#11 layer: the option bits of the PKCS#11 storages (PKCS11Options),
 * a few CKA_ attribute types, the process-wide module list, and the Cryptoki calls. Each c_ call
 * goes to the module's function list through the native bridge (obnorix.Base.JNI); hLib is the
 * handle that loadExternalModule returned.
 */
public final class SBPKCS11Base
{
	/* PKCS11Options bits */
	public static final int pcsoCreatePublicKeyObjects = 0x0001;
	public static final int pcsoUniqueIDs = 0x0002;
	public static final int pcsoWeakenedKeySearchCriteria = 0x0004;
	public static final int pcsoUseSystemProcAddresses = 0x0008;
	public static final int pcsoAutoRefreshSlotInfo = 0x0010;
	public static final int pcsoOnDemandMode = 0x0020;
	public static final int pcsoNoImplicitSlotInfoUpdates = 0x0040;
	public static final int pcsoAutoDetectStructAlignment = 0x0080;
	public static final int pcsoNoSessionLevelNotifications = 0x0100;
	public static final int pcsoDeepPrivateKeyLookup = 0x0200;
	public static final int pcsoRelaxedCryptokiAPI = 0x0400;
	public static final int pcsoInitTemplateForFind = 0x0800;
	/**
	 * The options are single bits from 0x0001 to 0x1000 with no gaps, so they combine with | and
	 * test with &; a new option takes 0x2000 so no two share a bit.
	 */
	public static final int pcsoNoUnauthenticatedObjList = 0x1000;

	/* attribute types (PKCS#11 v2.40) */
	public static final long CKA_TOKEN = 0x0001L;
	/**
	 * These are long to match the CK_ULONG width of a Cryptoki attribute type, and they go to the
	 * module unchanged, so each must equal the code the module defines.
	 */
	public static final long CKA_PRIVATE = 0x0002L;
	public static final long CKA_LABEL = 0x0003L;
	public static final long CKA_CERTIFICATE_TYPE = 0x0080L;
	public static final long CKA_TRUSTED = 0x0086L;
	public static final long CKA_CERTIFICATE_CATEGORY = 0x0087L;
	public static final long CKA_CHECK_VALUE = 0x0090L;
	public static final long CKA_START_DATE = 0x0110L;
	public static final long CKA_END_DATE = 0x0111L;
	public static final long CKA_MODIFIABLE = 0x0170L;

	/** The modules loaded in this process; storages and providers share them. */
	public static TElPKCS11ModuleList ModuleList = new TElPKCS11ModuleList();

	/** Session notification callback handed to C_OpenSession. */
	public static final PKCS11NotifyCallback PKCS11NotifyCallbackEvent = new PKCS11NotifyCallback();

	/**
	 * Read this only through pkcs11AlgorithmConverter, which holds the class lock; a direct read
	 * before the first call sees null.
	 */
	static TElPKCS11AlgorithmConverter G_PKCS11AlgorithmConverter;

	/** The shared algorithm converter, made on first use. */
	public static final synchronized TElPKCS11AlgorithmConverter pkcs11AlgorithmConverter()
	{
		// The null check and the assignment run under the class lock, so concurrent first calls
		// still make a single converter.
		if (G_PKCS11AlgorithmConverter == null)
			G_PKCS11AlgorithmConverter = new TElPKCS11AlgorithmConverter();
		return G_PKCS11AlgorithmConverter;
	}

	/**
	 * Raises EElPKCS11Error with the Cryptoki return value as its code when rv is not CKR_OK;
	 * funcId tells which call failed.
	 */
	public static final void pkcs11CheckError(long hLib, int funcId, long rv)
	{
		// CKR_OK is 0 and every other value raises, vendor-defined ones included. The int cast
		// keeps the low 32 bits, so a value of 0x80000000 or more shows as a negative code.
		if (rv != 0)
			throw new EElPKCS11Error((int)rv, "PKCS#11 error %d in function %d", (int)rv, funcId);
	}

	/** Appends an attribute (type, value pointer, value length) to a template. */
	public static final void pkcs11AddAttribute(TPKCS11Attribute[][] attrs, long attrType, JNI.Pointer value, long valueLen,
			int platformAlignment, int platformPointerSize, int platformLongIntSize, boolean ansiCPaddingMode)
	{
		// attrs is a one-element holder whose array is replaced, never grown in place, so code
		// holding the old array keeps its old length. A null template counts as empty; adding to a
		// 2-entry template gives a new 3-entry array with the new attribute at index 2.
		int n = (attrs[0] == null) ? 0 : attrs[0].length;
		TPKCS11Attribute[] result = new TPKCS11Attribute[n + 1];
		if (n > 0)
			System.arraycopy(attrs[0], 0, result, 0, n);
		TPKCS11Attribute a = new TPKCS11Attribute(platformAlignment, platformPointerSize, platformLongIntSize, ansiCPaddingMode);
		a._type = attrType;
		// The attribute keeps the value pointer itself, not a copy of the bytes behind it.
		a.pValue = value;
		a.ulValueLen = valueLen;
		result[n] = a;
		attrs[0] = result;
	}

	/** A fixed-length Cryptoki text field: UTF-8, padded with blanks (or zeroes) on the right. */
	public static final String getPKCS11String(byte[] buf, int len)
	{
		// When len exceeds the buffer, the buffer length bounds the field; a null buffer gives an
		// empty string. A negative len makes new String throw.
		int l = Math.min(len, (buf == null) ? 0 : buf.length);
		// Only trailing blanks and zero bytes are trimmed, leading and inner blanks stay. Trimming
		// works on bytes before decoding, but UTF-8 continuation bytes are never 0x20 or 0, so no
		// character is cut. Example: "Token" followed by 27 blanks in a 32-byte label gives
		// "Token".
		while ((l > 0) && (((buf[l - 1] & 0xFF) == 0x20) || (buf[l - 1] == 0)))
			l--;
		return new String(buf, 0, l, java.nio.charset.StandardCharsets.UTF_8);
	}

	public static final long loadExternalModule(String fileName, boolean useSystemProcAddresses, int structAlignment)
	{
		return JNI.loadExternalModule(fileName, useSystemProcAddresses, structAlignment);
	}

	public static final void unloadExternalModule(long hLib)
	{
		JNI.unloadExternalModule(hLib);
	}

	/**
	 * These wrappers return the raw CK_RV and never throw; a caller passes it to pkcs11CheckError
	 * when a failure should raise. Results such as handles, counts and lengths come back in
	 * element 0 of the long[] arguments.
	 */
	public static final long c_CloseSession(long hLib, long session)
	{
		return JNI.c_CloseSession(hLib, session);
	}

	public static final long c_CopyObject(long hLib, long session, long object, JNI.Pointer pTemplate, long templateSize, long[] newObjRet)
	{
		return JNI.c_CopyObject(hLib, session, object, pTemplate, templateSize, newObjRet);
	}

	public static final long c_CreateObject(long hLib, long session, JNI.Pointer pTemplate, long templateSize, long[] newObjRet)
	{
		return JNI.c_CreateObject(hLib, session, pTemplate, templateSize, newObjRet);
	}

	public static final long c_Decrypt(long hLib, long session, JNI.Pointer pEncryptedData, long ulEncryptedDataLen, JNI.Pointer pData, long[] ulDataLenRet)
	{
		return JNI.c_Decrypt(hLib, session, pEncryptedData, ulEncryptedDataLen, pData, ulDataLenRet);
	}

	public static final long c_DecryptFinal(long hLib, long session, JNI.Pointer pLastPart, long[] ulLastPartLenRet)
	{
		return JNI.c_DecryptFinal(hLib, session, pLastPart, ulLastPartLenRet);
	}

	public static final long c_DecryptInit(long hLib, long session, JNI.Pointer pMechanism, long hKey)
	{
		return JNI.c_DecryptInit(hLib, session, pMechanism, hKey);
	}

	public static final long c_DecryptUpdate(long hLib, long session, JNI.Pointer pEncryptedPart, long ulEncryptedPartLen, JNI.Pointer pPart, long[] ulPartLenRet)
	{
		return JNI.c_DecryptUpdate(hLib, session, pEncryptedPart, ulEncryptedPartLen, pPart, ulPartLenRet);
	}

	public static final long c_DestroyObject(long hLib, long session, long object)
	{
		return JNI.c_DestroyObject(hLib, session, object);
	}

	public static final long c_DigestFinal(long hLib, long session, JNI.Pointer pDigest, long[] pulDigestLenRet)
	{
		return JNI.c_DigestFinal(hLib, session, pDigest, pulDigestLenRet);
	}

	public static final long c_DigestInit(long hLib, long session, JNI.Pointer pMechanism)
	{
		return JNI.c_DigestInit(hLib, session, pMechanism);
	}

	public static final long c_DigestUpdate(long hLib, long session, JNI.Pointer pPart, long ulPartLen)
	{
		return JNI.c_DigestUpdate(hLib, session, pPart, ulPartLen);
	}

	public static final long c_Encrypt(long hLib, long session, JNI.Pointer pData, long ulDataLen, JNI.Pointer pEncryptedData, long[] ulEncryptedDataLenRet)
	{
		return JNI.c_Encrypt(hLib, session, pData, ulDataLen, pEncryptedData, ulEncryptedDataLenRet);
	}

	public static final long c_EncryptFinal(long hLib, long session, JNI.Pointer pLastEncryptedPart, long[] pLastEncryptedPartLenRet)
	{
		return JNI.c_EncryptFinal(hLib, session, pLastEncryptedPart, pLastEncryptedPartLenRet);
	}

	public static final long c_EncryptInit(long hLib, long session, JNI.Pointer pMechanism, long hKey)
	{
		return JNI.c_EncryptInit(hLib, session, pMechanism, hKey);
	}

	public static final long c_EncryptUpdate(long hLib, long session, JNI.Pointer pPart, long ulPartLen, JNI.Pointer pEncryptedPart, long[] pulEncryptedPartLenRet)
	{
		return JNI.c_EncryptUpdate(hLib, session, pPart, ulPartLen, pEncryptedPart, pulEncryptedPartLenRet);
	}

	/**
	 * Cryptoki requires reserved to be 0 (NULL_PTR).
	 */
	public static final long c_Finalize(long hLib, long reserved)
	{
		return JNI.c_Finalize(hLib, reserved);
	}

	public static final long c_FindObjects(long hLib, long session, JNI.Pointer phObject, long ulMaxObjectCount, long[] objectCountRet)
	{
		return JNI.c_FindObjects(hLib, session, phObject, ulMaxObjectCount, objectCountRet);
	}

	public static final long c_FindObjectsFinal(long hLib, long session)
	{
		return JNI.c_FindObjectsFinal(hLib, session);
	}

	public static final long c_FindObjectsInit(long hLib, long session, JNI.Pointer pTemplate, long ulCount)
	{
		return JNI.c_FindObjectsInit(hLib, session, pTemplate, ulCount);
	}

	public static final long c_GenerateKey(long hLib, long session, JNI.Pointer pMechanism, JNI.Pointer pTemplate, long ulCount, long[] phKey)
	{
		return JNI.c_GenerateKey(hLib, session, pMechanism, pTemplate, ulCount, phKey);
	}

	public static final long c_GenerateKeyPair(long hLib, long session, JNI.Pointer pMechanism, JNI.Pointer pPublicKeyTemplate, long ulPublicKeyAttributeCount, JNI.Pointer pPrivateKeyTemplate, long ulPrivateKeyAttributeCount, long[] phPublicKey, long[] phPrivateKey)
	{
		return JNI.c_GenerateKeyPair(hLib, session, pMechanism, pPublicKeyTemplate, ulPublicKeyAttributeCount, pPrivateKeyTemplate, ulPrivateKeyAttributeCount, phPublicKey, phPrivateKey);
	}

	public static final long c_GenerateRandom(long hLib, long session, JNI.Pointer rand, long randLen)
	{
		return JNI.c_GenerateRandom(hLib, session, rand, randLen);
	}

	public static final long c_GetAttributeValue(long hLib, long session, long object, JNI.Pointer pTemplate, long ulCount)
	{
		return JNI.c_GetAttributeValue(hLib, session, object, pTemplate, ulCount);
	}

	public static final long c_GetInfo(long hLib, JNI.Pointer pInfo)
	{
		return JNI.c_GetInfo(hLib, pInfo);
	}

	public static final long c_GetMechanismInfo(long hLib, long slotID, long type, JNI.Pointer pInfo)
	{
		return JNI.c_GetMechanismInfo(hLib, slotID, type, pInfo);
	}

	public static final long c_GetMechanismList(long hLib, long slotID, JNI.Pointer pMechanismList, long[] pulCount)
	{
		return JNI.c_GetMechanismList(hLib, slotID, pMechanismList, pulCount);
	}

	public static final long c_GetObjectSize(long hLib, long session, long object, long[] pulSize)
	{
		return JNI.c_GetObjectSize(hLib, session, object, pulSize);
	}

	public static final long c_GetSessionInfo(long hLib, long session, JNI.Pointer pInfo)
	{
		return JNI.c_GetSessionInfo(hLib, session, pInfo);
	}

	public static final long c_GetSlotInfo(long hLib, long slotID, JNI.Pointer pInfo)
	{
		return JNI.c_GetSlotInfo(hLib, slotID, pInfo);
	}

	/**
	 * With tokenPresent set, only slots that hold a token are listed; the count comes back in
	 * pulCount[0].
	 */
	public static final long c_GetSlotList(long hLib, boolean tokenPresent, JNI.Pointer pSlotList, long[] pulCount)
	{
		return JNI.c_GetSlotList(hLib, tokenPresent, pSlotList, pulCount);
	}

	public static final long c_GetTokenInfo(long hLib, long slotID, JNI.Pointer pInfo)
	{
		return JNI.c_GetTokenInfo(hLib, slotID, pInfo);
	}

	public static final long c_InitPIN(long hLib, long hSession, JNI.Pointer pszPin, long ulPinLen)
	{
		return JNI.c_InitPIN(hLib, hSession, pszPin, ulPinLen);
	}

	public static final long c_InitToken(long hLib, long slotID, JNI.Pointer pszPin, long ulPinLen, JNI.Pointer pszLabel)
	{
		return JNI.c_InitToken(hLib, slotID, pszPin, ulPinLen, pszLabel);
	}

	public static final long c_Initialize(long hLib, JNI.CK_C_INITIALIZE_ARGS args)
	{
		return JNI.c_Initialize(hLib, args);
	}

	public static final long c_Login(long hLib, long session, long userType, JNI.Pointer pszPin, long ulPinLen)
	{
		return JNI.c_Login(hLib, session, userType, pszPin, ulPinLen);
	}

	public static final long c_Logout(long hLib, long session)
	{
		return JNI.c_Logout(hLib, session);
	}

	/**
	 * The new session handle comes back in result[0].
	 */
	public static final long c_OpenSession(long hLib, long slotID, long flags, Object pApplication, JNI.PKCS11NotifyProc notify, long[] result)
	{
		return JNI.c_OpenSession(hLib, slotID, flags, pApplication, notify, result);
	}

	public static final long c_SeedRandom(long hLib, long session, JNI.Pointer seed, long seedLen)
	{
		return JNI.c_SeedRandom(hLib, session, seed, seedLen);
	}

	public static final long c_SetAttributeValue(long hLib, long session, long object, JNI.Pointer pTemplate, long templateSize)
	{
		return JNI.c_SetAttributeValue(hLib, session, object, pTemplate, templateSize);
	}

	public static final long c_SetPIN(long hLib, long session, JNI.Pointer pOldPin, long ulOldPinLen, JNI.Pointer pNewPin, long ulNewPinLen)
	{
		return JNI.c_SetPIN(hLib, session, pOldPin, ulOldPinLen, pNewPin, ulNewPinLen);
	}

	public static final long c_Sign(long hLib, long session, JNI.Pointer data, long dataLen, JNI.Pointer signature, long[] signatureLenRet)
	{
		return JNI.c_Sign(hLib, session, data, dataLen, signature, signatureLenRet);
	}

	public static final long c_SignFinal(long hLib, long session, JNI.Pointer signature, long[] signatureLenRet)
	{
		return JNI.c_SignFinal(hLib, session, signature, signatureLenRet);
	}

	public static final long c_SignInit(long hLib, long session, JNI.Pointer mechanism, long key)
	{
		return JNI.c_SignInit(hLib, session, mechanism, key);
	}

	public static final long c_SignUpdate(long hLib, long session, JNI.Pointer part, long partLen)
	{
		return JNI.c_SignUpdate(hLib, session, part, partLen);
	}

	public static final long c_Verify(long hLib, long session, JNI.Pointer pData, long ulDataLen, JNI.Pointer pSignature, long signatureLen)
	{
		return JNI.c_Verify(hLib, session, pData, ulDataLen, pSignature, signatureLen);
	}

	public static final long c_VerifyInit(long hLib, long session, JNI.Pointer pMechanism, long hKey)
	{
		return JNI.c_VerifyInit(hLib, session, pMechanism, hKey);
	}

	/**
	 * The slot that had the event comes back in pSlot[0]; Cryptoki requires reserved to be 0.
	 */
	public static final long c_WaitForSlotEvent(long hLib, long flags, long[] pSlot, long reserved)
	{
		return JNI.c_WaitForSlotEvent(hLib, flags, pSlot, reserved);
	}
}
