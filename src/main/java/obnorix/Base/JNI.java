/*
 * Binds Java to a native library of platform and cryptographic calls and converts Java objects to
 * and from the C structs those calls take. initialize picks a library by operating system and
 * pointer width and loads it once under a class lock. Every native method needs that load to have
 * happened first, including Pointer's allocators and the platform-size checks that Structure runs
 * when its class is first used. Structure subclasses give their C layout as "TYPE name" strings;
 * serialization walks those strings by reflection, aligns each field and writes little-endian
 * bytes, and allocates separate native buffers for strings, byte arrays and nested arrays that the
 * structure keeps until free. Deserialization reads the same layout back and uses a helper map
 * that names the length field of each array or byte pointer.
 */
package obnorix.Base;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;

/**
 * Every member apart from this empty constructor is static and the nested types are static too, so
 * the class is used without instances and the constructor sets up no state.
 */
public class JNI {

	public JNI() {
		
	}
	
	/**
	 * File names that initialize() passes to the loader. The Windows branch goes through
	 * System.loadLibrary, which wraps the bare name in the platform's prefix and extension. The
	 * Linux and Android branches, and the literal in the macOS branch, go through System.load,
	 * which takes the string exactly as given.
	 */
	private static final String LIBRARY_WIN_32 = "sbbjni32";
    private static final String LIBRARY_WIN_64 = "sbbjni64";
    private static final String LIBRARY_LINUX_32 = "libsbbjni32";
    private static final String LIBRARY_LINUX_64 = "libsbbjni64";
    private static final String LIBRARY_ANDROID = "libsbbjni";
    private static final String LIBRARY_OSX_64 = "libsbbjni64";
    
    /**
     * Return codes of detectOS that the switch in initialize() reads; OS_UNKNOWN falls to the
     * default branch and ends in UnknownOSException.
     */
    private static final int OS_UNKNOWN = -1;
    private static final int OS_WINDOWS = 0;
    private static final int OS_MAC = 1;
    private static final int OS_LINUX = 2;
    private static final int OS_ANDROID = 3;

    
    /**
     * Set to true only inside a privileged action after a load returns, or directly by
     * setInitialized. It is volatile so that the unlocked check at the top of both initialize
     * overloads sees a value written by another thread without taking the lock.
     */
    private static volatile boolean inited = false;
    
    /**
     * Unchecked, so it passes out of AccessController.doPrivileged and initialize() without being
     * wrapped; inited is still false when it is thrown.
     */
    public static class UnknownOSException extends RuntimeException {
        // couldn't determine OS type
    }

    /**
     * Checked exception that carries the scratch-buffer length serializeInt wanted. getSize
     * catches it and allocates exactly that many bytes before its second, measuring pass.
     */
    @SuppressWarnings("serial")
    public static class BufferTooSmallException extends Exception {
    	private final int size;
    	
    	public BufferTooSmallException(int size) {
    		this.size = size;
    	}
    	
    	public int getNeededSize() {
    		return size;
    	}
    }

    /**
     * Classifies os.name by substring: Windows first, then macOS, then Unix-like names. For
     * example "Windows 10" lowercases to a string containing "win" and returns OS_WINDOWS before
     * any other test runs. For a Unix-like name, a VM name containing "dalvik" or a vendor
     * containing "android" selects OS_ANDROID; any other VM gives OS_LINUX.
     */
    private static int detectOS() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os == null) {
            return OS_UNKNOWN;
        }
        if (os.indexOf("win") >= 0) {
            return OS_WINDOWS;
        }
        if (os.indexOf("mac") >= 0) {
            return OS_MAC;
        }
        if ((os.indexOf("nix") >= 0) || (os.indexOf("nux") >= 0) || (os.indexOf("aix") > 0 )) {
            String vm = System.getProperty("java.vm.name").toLowerCase();
            String vend = System.getProperty("java.vm.vendor").toLowerCase();
            if (((vm != null) && (vm.indexOf("dalvik") >= 0)) || ((vend != null) && (vend.indexOf("android") >= 0))) {
                return OS_ANDROID;
            }
            else {
                return OS_LINUX;
            }
        }
        return OS_UNKNOWN;
    }
    
    /**
     * Reads sun.arch.data.model and returns 32 when it contains "32", 64 for any other value, and
     * -1 when the property is absent. initialize compares only against 32, so an absent property
     * selects the 64-bit library name.
     */
    private static int detectBitness() {
        String p = System.getProperty("sun.arch.data.model");
        if (p == null) {
            return -1;
        }
        if (p.indexOf("32") >= 0) {
            return 32;
        }
        return 64;
    }
    
    
    /**
     * Double-checked locking makes the load happen at most once across threads. The unlocked test
     * returns at once after a load. The second test, inside the JNI.class lock, stops a thread
     * that was waiting for the lock from loading the library a second time. Both overloads lock
     * the same monitor and share the flag, so whichever succeeds first decides which library is
     * loaded.
     */
    public static void initialize() {
        if (inited) {
            return;
        }
        
    	synchronized(JNI.class) {
    		if (inited) {
    			return;
    		}
	    	// Under a security manager, doPrivileged makes the permission check for loading the
	    	// library stop at this class's protection domain, so callers further down the stack do
	    	// not each need that permission.
	    	AccessController.doPrivileged(new PrivilegedAction<Object>() {
	
	    	    public Object run() {
		            // determine bitness and OS type
		            int bitness = detectBitness();
		            // Both values are worked out again on each attempt. Only the Windows and Linux
		            // branches look at bitness, and a -1 from an absent property picks the 64-bit
		            // name in both.
		            int platform = detectOS();
		            // load the native library for the detected platform
		            switch (platform) {
		            case OS_WINDOWS:{
		            	System.loadLibrary(bitness == 32 ? LIBRARY_WIN_32 : LIBRARY_WIN_64);
		            	break;
		            }
		            case OS_MAC:{
		            	System.load("libsbbjni64");
		            	break;
		            }
		            case OS_LINUX: {
		            	System.load(bitness == 32 ? LIBRARY_LINUX_32 : "libsbbjni64");
		                break;
		            }
		            case OS_ANDROID: {
		            	System.load(LIBRARY_ANDROID);
		                break;
		            }
		            default:
		                // Leaves inited false, so a caller can catch UnknownOSException and fall
		                // back to initialize(String) with an explicit library path.
		                throw new UnknownOSException();
		            }
		            // Reached only when the load call returned normally. A load that throws
		            // UnsatisfiedLinkError or SecurityException skips this line, so a later call
		            // tries again.
		            inited = true;
		            
		            return null;
	    	    }
	    	});
    	}
    }

    /**
     * Uses the same once-only locking as initialize() but loads the caller's path directly. If
     * either overload has already succeeded, or setInitialized(true) was called, the path is
     * ignored and nothing is loaded.
     */
    public static void initialize(final String dll) {
        if (inited) {
            return;
        }
        
    	synchronized(JNI.class) {
    		if (inited) {
    			return;
    		}
	    	AccessController.doPrivileged(new PrivilegedAction<Object>() {
	
	    	    public Object run() {
	            	// The path goes to System.load exactly as given; detectOS and detectBitness
	            	// are not consulted here, so the caller chooses the right file for the
	            	// platform.
	            	System.load(dll);
		            inited = true;
		            
		            return null;
	    	    }
	    	});
    	}
    }
    
    
    /**
     * The c_ methods mirror the PKCS #11 C_ functions. Each takes the native address functionsPtr
     * first and returns a long status. Values produced by the module come back through the
     * trailing long arrays, because Java passes primitive longs by value. Pointer arguments carry
     * templates, mechanisms and data buffers, for example from Structure.getPointer or
     * Pointer.getInstance.
     */
    public static native long c_CancelFunction(long functionsPtr, long session);

    public static native long c_CloseAllSessions(long functionsPtr, long slotID);

    public static native long c_CloseSession(long functionsPtr, long session);

    /**
     * Templates are passed as a Pointer plus an element count, for example the address from a
     * StructArray's getPointer. The handle of the created object comes back in newObjRet.
     */
    public static native long c_CopyObject(long functionsPtr, long session, long object, Pointer pTemplate, long templateSize, long[] newObjRet);

    public static native long c_CreateObject(long functionsPtr, long session, Pointer pTemplate, long templateSize, long[] newObjRet);

    /**
     * Like the other one-shot and update calls below, this takes an output Pointer together with a
     * long array for its length, so the produced length can be written back into the caller's
     * array.
     */
    public static native long c_Decrypt(long functionsPtr, long session, Pointer pEncryptedData, long ulEncryptedDataLen, Pointer pData, long[] ulDataLenRet);

    public static native long c_DecryptDigestUpdate(long functionsPtr, long session, Pointer pEncryptedPart, long ulEncryptedPartLen, Pointer pPart, long[] ulPartLenRet);

    public static native long c_DecryptFinal(long functionsPtr, long session, Pointer pLastPart, long[] ulLastPartLenRet);

    public static native long c_DecryptInit(long functionsPtr, long session, Pointer pMechanism, long hKey);

    public static native long c_DecryptUpdate(long functionsPtr, long session, Pointer pEncryptedPart, long ulEncryptedPartLen, Pointer pPart, long[] ulPartLenRet);

    public static native long c_DecryptVerifyUpdate(long functionsPtr, long session, Pointer pEncryptedPart, long ulEncryptedPartLen, Pointer pPart, long[] ulPartLenRet);

    public static native long c_DeriveKey(long functionsPtr, long session, Pointer pMechanism, long hBaseKey, Pointer pTemplate, long templateSize, long[] phKeyRet);

    public static native long c_DestroyObject(long functionsPtr, long session, long object);

    public static native long c_Digest(long functionsPtr, long session, Pointer pData, long ulDataLen, Pointer pDigest, long[] pulDigestLenRet);

    public static native long c_DigestEncryptUpdate(long functionsPtr, long session, Pointer pPart, long ulPartLen, Pointer pEncryptedPart, long[] ulEncryptedPartLenRet);

    public static native long c_DigestFinal(long functionsPtr, long session, Pointer pDigest, long[] pulDigestLenRet);

    public static native long c_DigestInit(long functionsPtr, long session, Pointer pMechanism);

    public static native long c_DigestKey(long functionsPtr, long session, long hKey);

    public static native long c_DigestUpdate(long functionsPtr, long session, Pointer pPart, long ulPartLen);

    public static native long c_Encrypt(long functionsPtr, long session, Pointer pData, long ulDataLen, Pointer pEncryptedData, long[] ulEncryptedDataLenRet);

    public static native long c_EncryptFinal(long functionsPtr, long session, Pointer pLastEncryptedPart, long[] pLastEncryptedPartLenRet);

    public static native long c_EncryptInit(long functionsPtr, long session, Pointer pMechanism, long hKey);

    public static native long c_EncryptUpdate(long functionsPtr, long session, Pointer pPart, long ulPartLen, Pointer pEncryptedPart, long[] pulEncryptedPartLenRet);

    public static native long c_Finalize(long functionsPtr, long reserved);

    public static native long c_FindObjects(long functionsPtr, long session, Pointer phObject, long ulMaxObjectCount, long[] objectCountRet);

    public static native long c_FindObjectsFinal(long functionsPtr, long session);

    public static native long c_FindObjectsInit(long functionsPtr, long session, Pointer pTemplate, long ulCount);

    public static native long c_GenerateKey(long functionsPtr, long session, Pointer pMechanism, Pointer pTemplate, long ulCount, long[] phKey);

    public static native long c_GenerateKeyPair(long functionsPtr, long session, Pointer pMechanism, Pointer pPublicKeyTemplate, long ulPublicKeyAttributeCount, Pointer pPrivateKeyTemplate, long ulPrivateKeyAttributeCount, long[] phPublicKey, long[] phPrivateKey);

    public static native long c_GenerateRandom(long functionsPtr, long session, Pointer rand, long randLen);

    public static native long c_GetAttributeValue(long functionsPtr, long session, long object, Pointer pTemplate, long ulCount);

    public static native long c_GetFunctionStatus(long functionsPtr, long session);

    public static native long c_GetInfo(long functionsPtr, Pointer pInfo);

    public static native long c_GetMechanismInfo(long functionsPtr, long slotID, long type, Pointer pInfo);

    public static native long c_GetMechanismList(long functionsPtr, long slotID, Pointer pMechanismList, long[] pulCount);

    public static native long c_GetObjectSize(long functionsPtr, long session, long object, long[] pulSize);

    public static native long c_GetOperationState(long functionsPtr, long session, Pointer pOperationState, long[] pulOperationStateLen);

    public static native long c_GetSessionInfo(long functionsPtr, long session, Pointer pInfo);

    public static native long c_GetSlotInfo(long functionsPtr, long slotID, Pointer pInfo);

    /**
     * tokenPresent is a Java boolean here, where the other flags in this group are longs. The
     * number of slots comes back through pulCount, next to the list written behind pSlotList.
     */
    public static native long c_GetSlotList(long functionsPtr, boolean tokenPresent, Pointer pSlotList, long[] pulCount);

    public static native long c_GetTokenInfo(long functionsPtr, long slotID, Pointer pInfo);

    public static native long c_InitPIN(long functionsPtr, long hSession, Pointer pszPin, long ulPinLen);

    public static native long c_InitToken(long functionsPtr, long slotID, Pointer pszPin, long ulPinLen, Pointer pszLabel);

    /**
     * Takes the Java object itself rather than a serialized Pointer, because CK_C_INITIALIZE_ARGS
     * does not extend Structure and has no layout string; the native side reads its fields
     * directly.
     */
    public static native long c_Initialize(long functionsPtr, CK_C_INITIALIZE_ARGS args);

    public static native long c_Login(long functionsPtr, long session, long userType, Pointer pszPin, long ulPinLen);

    public static native long c_Logout(long functionsPtr, long session);

    /**
     * pApplication is any Java object and notify is a Java callback; both are passed through to
     * the native side. The new session handle comes back in result.
     */
    public static native long c_OpenSession(long functionsPtr, long slotID, long flags, Object pApplication, PKCS11NotifyProc notify, long[] result);

    public static native long c_SeedRandom(long functionsPtr, long session, Pointer seed, long seedLen);

    public static native long c_SetAttributeValue(long functionsPtr, long session, long object, Pointer pTemplate, long templateSize);

    public static native long c_SetOperationState(long functionsPtr, long session, Pointer pOperationState, long ulOperationStateLen, long hEncryptionKey, long hAuthenticationKey);

    public static native long c_SetPIN(long functionsPtr, long session, Pointer pOldPin, long ulOldPinLen, Pointer pNewPin, long ulNewPinLen);

    public static native long c_Sign(long functionsPtr, long session, Pointer data, long dataLen, Pointer signature, long[] signatureLenRet);

    public static native long c_SignEncryptUpdate(long functionsPtr, long session, Pointer pPart, long ulPartLen, Pointer pEncryptedPart, long[] ulEncryptedPartLenRet);

    public static native long c_SignFinal(long functionsPtr, long session, Pointer signature, long[] signatureLenRet);

    public static native long c_SignInit(long functionsPtr, long session, Pointer mechanism, long key);

    public static native long c_SignRecover(long functionsPtr, long session, Pointer pData, long ulDataLen, Pointer pSignature, long[] ulSignatureLenRet);

    public static native long c_SignRecoverInit(long functionsPtr, long session, Pointer pMechanism, long hKey);

    public static native long c_SignUpdate(long functionsPtr, long session, Pointer part, long partLen);

    public static native long c_UnwrapKey(long functionsPtr, long session, Pointer pMechanism, long hUnwrappingKey, Pointer pWrappedKey, long ulWrappedKeyLen, Pointer pTemplate, long templateSize, long[] phKeyRet);

    public static native long c_Verify(long functionsPtr, long session, Pointer pData, long ulDataLen, Pointer pSignature, long signatureLen);

    public static native long c_VerifyFinal(long functionsPtr, long session, Pointer signature, long signatureLen);

    public static native long c_VerifyInit(long functionsPtr, long session, Pointer pMechanism, long hKey);

    public static native long c_VerifyRecover(long functionsPtr, long session, Pointer pSignature, long ulSignatureLen, Pointer pData, long[] ulDataLenRet);

    public static native long c_VerifyRecoverInit(long functionsPtr, long session, Pointer pMechanism, long hKey);

    public static native long c_VerifyUpdate(long functionsPtr, long session, Pointer part, long partLen);

    /**
     * The slot that raised the event comes back through pSlot, following the same array
     * out-parameter convention as the other calls.
     */
    public static native long c_WaitForSlotEvent(long functionsPtr, long flags, long[] pSlot, long reserved);

    public static native long c_WrapKey(long functionsPtr, long session, Pointer pMechanism, long hWrappingKey, long hKey, Pointer pWrappedKey, long[] ulWrappedKeyLenRet);

    /**
     * From here on, most native methods mirror Windows API functions of the same names: file and
     * event I/O, CryptoAPI certificate stores and providers, CNG, smart cards, HID and device
     * setup. Handles travel as long so that they can hold 64-bit values. Results that Windows
     * returns through pointers come back through int, long or boolean arrays.
     */
    public static native boolean cancelIo(long file);

    public static native boolean certAddEncodedCertificateToStore(long certStore, int certEncodingType, Pointer certEncoded, int certEncodedLength, int addDisposition, Pointer pCertContext);

    public static native boolean certCloseStore(long certStore, int flags);

    public static native Pointer certCreateCertificateContext(int certEncodingType, Pointer certEncoded, int certEncodedLength);

    public static native boolean certDeleteCertificateFromStore(Pointer certContext);

    public static native Pointer certDuplicateCertificateContext(Pointer certContext);

    public static native Pointer certEnumCertificatesInStore(long store, Pointer prevCertContext);

    /**
     * pfnEnum is a Java callback object that receives the caller's pvArg object unchanged in its
     * own argument list; the native side decides when to call it.
     */
    public static native boolean certEnumPhysicalStore(Pointer pvSystemStore, int dwFlags, Object pvArg, PFN_CERT_ENUM_PHYSICAL_STORE pfnEnum);

    public static native boolean certEnumSystemStore(int dwFlags, Pointer pvSystemStoreLocationPara, Object pvArg, PFN_CERT_ENUM_SYSTEM_STORE pfnEnum);

    public static native Pointer certFindCertificateInStore(long store, int certEncodingType, int flags, int findType, Pointer pvFindPara, Pointer prevCertContext);

    public static native boolean certFreeCertificateContext(Pointer certContext);

    public static native boolean certGetCertificateContextProperty(Pointer certContext, int propId, Pointer data, int[] dataLen);

    /**
     * Returns the store handle as a long, which certCloseStore later takes, along with the
     * enumeration and find calls that take a store.
     */
    public static native long certOpenStore(String storeProvider, int dwEncodingType, long hCryptProv, int dwFlags, Pointer pvPara);

    public static native long certOpenSystemStore(long hProv, String szSubSystemProtocol);

    public static native boolean certSetCertificateContextProperty(Pointer certContext, int propId, int flags, Pointer data);

    public static native boolean closeHandle(long object);

    public static native long coCreateGuid(Pointer guid);

    public static native long crc32(Pointer ptr, long len, long crc);

    public static native long crc32c(Pointer ptr, long len, long crc);

    public static native long createEvent(Pointer lpEventAttributes, boolean bManualReset, boolean bInitialState, String lpName);

    /**
     * Returns a file handle as a long for readFile, writeFile, cancelIo and getOverlappedResult,
     * and finally for closeHandle.
     */
    public static native long createFile(String name, int rights, int shareMode, Pointer lpSecurityAttributes, int creationDisposition, int flagsAndAttributes, long hTemplateFile);

    /**
     * Three outputs come back through parallel arrays: the provider handle, the key spec, and
     * whether the caller must release the handle.
     */
    public static native boolean cryptAcquireCertificatePrivateKey(Pointer certContext, int flags, long reserved, long[] provHandle, int[] keySpec, boolean[] callerFree);

    public static native boolean cryptAcquireContext(long[] provHandle, String container, String provider, int provType, int flags);

    public static native boolean cryptContextAddRef(long handle, long reserved, int flags);

    public static native boolean cryptCreateHash(long session, int algId, long key, int flags, long[] hash);

    public static native boolean cryptDecrypt(long key, long hash, boolean fFinal, int dwFlags, Pointer pbData, int[] pdwDataLen);

    public static native boolean cryptDecryptMessage(Pointer para, Pointer pbEncryptedBlob, int cbEncryptedBlob, Pointer pbDecrypted, int[] pcbDecrypted, Pointer cert);

    public static native boolean cryptDeriveKey(long session, int algId, long hash, int flags, long[] key);

    public static native boolean cryptDestroyHash(long session);

    public static native boolean cryptDestroyKey(long handle);

    public static native boolean cryptDuplicateKey(long hKey, long pdwReserved, int dwFlags, long[] phKey);

    /**
     * pdwDataLen carries the data length in and the resulting length out, while dwBufLen states
     * the capacity of the buffer behind pbDataIn.
     */
    public static native boolean cryptEncrypt(long key, long hash, boolean fFinal, int flags, Pointer pbDataIn, int[] pdwDataLen, int dwBufLen);

    public static native boolean cryptEnumProviders(int index, int[] pdwReserver, int dwFlags, int[] dwProvType, Pointer szProvName, int[] pcbProvName);

    public static native boolean cryptExportKey(long key, long expKey, int blobType, int flags, Pointer data, int[] len);

    public static native String cryptFindLocalizedName(String name);

    public static native boolean cryptGenKey(long prov, int algId, int flags, long[] key);

    public static native boolean cryptGetHashParam(long hHash, int param, Pointer data, int[] len, int flags);

    public static native boolean cryptGetKeyParam(long hKey, int param, Pointer data, int[] len, int flags);

    public static native boolean cryptGetProvParam(long hSession, int param, Pointer data, int[] len, int flags);

    public static native boolean cryptGetUserKey(long hProv, int dwKeySpec, long[] phUserKey);

    public static native boolean cryptHashData(long hash, Pointer data, int len, int flags);

    public static native boolean cryptImportKey(long hSession, Pointer data, int len, long key, int flags, long[] hKey);

    public static native boolean cryptInstallOIDFunctionAddress(long hModule, int dwEncodingType, String funcName, int fmcNum, Pointer fmcFuncEntries, int dwFlags);

    public static native boolean cryptRegisterOIDFunction(int encodingType, String funcName, String oid, String lib, String func);

    public static native boolean cryptReleaseContext(long session, int flags);

    public static native boolean cryptSetHashParam(long hash, int dwParam, Pointer data, int flags);

    public static native boolean cryptSetKeyParam(long hKey, int dwParam, Pointer data, int dwFlags);

    public static native boolean cryptSetProvParam(long hSession, int param, Pointer val, int flags);

    public static native boolean cryptSignHash(long hash, int keySpec, String sDescription, int flags, Pointer sig, int[] sigLen);

    /**
     * toBeSigned and toBeSignedLen are parallel arrays of numToBeSigned entries, and signedBlobLen
     * returns the length of the blob written to signedBlob.
     */
    public static native boolean cryptSignMessage(Pointer para, boolean detached, int numToBeSigned, Pointer[] toBeSigned, int[] toBeSignedLen, Pointer signedBlob, int[] signedBlobLen);

    public static native Pointer cryptUIDlgSelectCertificate(Pointer para);

    public static native boolean cryptUIDlgViewCertificate(Pointer para, boolean[] changed);

    public static native boolean cryptUIWizImport(int flags, long hwnd, String szTitle, Pointer impPara, long store);

    public static native boolean cryptUnregisterOIDFunction(int encodingType, String funcName, String oid);

    public static native boolean cryptVerifySignature(long session, Pointer pbSignature, int cbSignature, long key, String sDescription, int flags);

    /**
     * The block-cipher helpers all share one signature: an object handle, mechanism and parameter,
     * input buffer and length, and an output buffer with a Pointer for the output length. They
     * return void and errorCode is passed by value, so results can only come back through the
     * output pointers.
     */
    public static native void decryptCBC16(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void decryptCBC8(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void decryptCCM(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void decryptCFB816(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void decryptCFB88(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void decryptECB16(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void decryptECB8(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void decryptGCM(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void encryptCBC16(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void encryptCBC8(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void encryptCCM(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void encryptCFB816(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void encryptCFB88(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void encryptCTR16(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void encryptCTR8(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void encryptECB16(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void encryptECB8(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native void encryptGCM(Pointer objectHandle, long mechanism, long mechanismParameter, Pointer inputBuffer, long inputBytesLength, Pointer outputBuffer, Pointer outputBytesLength, long errorCode);

    public static native int getLastError();

    /**
     * lpOverlapped is the native address of an OVERLAPPED, for example from that structure's
     * getPointer, and the number of bytes moved comes back in lpNumberOfBytesTransferred.
     */
    public static native boolean getOverlappedResult(long file, Pointer lpOverlapped, int[] lpNumberOfBytesTransferred, boolean wait);

    public static native boolean getVersionEx(Pointer lpVersionInfo);

    /**
     * The HID calls take a device handle from createFile as a long. Buffers such as attrs and caps
     * can be made with HIDD_ATTRIBUTES or HIDP_CAPS getPointer and read back afterwards with
     * deserialize().
     */
    public static native boolean hidD_FreePreparsedData(Pointer pdata);

    public static native boolean hidD_GetAttributes(long deviceObject, Pointer attrs);

    public static native boolean hidD_GetFeature(long deviceObject, Pointer data, int len);

    public static native boolean hidD_GetHidGuid(Pointer g);

    public static native boolean hidD_GetIndexedString(long deviceObject, int index, Pointer str, int len);

    public static native boolean hidD_GetManufacturerString(long deviceObject, Pointer str, int len);

    public static native boolean hidD_GetPreparsedData(long deviceObject, Pointer pdata);

    public static native boolean hidD_GetProductString(long deviceObject, Pointer str, int len);

    public static native boolean hidD_GetSerialNumberString(long deviceObject, Pointer str, int len);

    public static native boolean hidD_SetFeature(long deviceObject, Pointer data, int len);

    public static native boolean hidD_SetNumInputBuffers(long deviceObject, long buffers);

    public static native long hidP_GetCaps(Pointer pdata, Pointer caps);

    /**
     * These feature probes are native like everything else here, so they too work only after the
     * library is loaded.
     */
    public static native boolean isAESNISupported();

    public static native boolean isHardwareCRC32Supported();

    public static native boolean isHardwareSHA2Supported();

    /**
     * Reports the flag only: it is true after a successful load, and also after
     * setInitialized(true) even if nothing was loaded.
     */
    public static boolean isInitialized() {
        return inited;
    }

    /**
     * Returns a module handle as a long, which unloadExternalModule takes later.
     */
    public static native long loadExternalModule(String lpLibFileName, boolean global, int wait);

    /**
     * The nCrypt methods return an int status rather than a boolean. Handles created by the call
     * come back through long arrays and byte counts through int arrays.
     */
    public static native int nCryptCreatePersistedKey(long hProvider, long[] key, String szAlgid, String szKeyName, int pLegacyKeySpec, int flags);

    public static native int nCryptDecrypt(long key, Pointer pbInput, int cbInput, Pointer paddingInfo, Pointer pbOutput, int cbOutput, int[] pcbResult, int flags);

    public static native int nCryptDeleteKey(long key, int flags);

    public static native int nCryptDeriveKey(long sharedSecret, String kdfAlg, Pointer parameterList, Pointer derivedKey, int derivedKeySize, int[] result, int flags);

    public static native int nCryptEncrypt(long key, Pointer pbInput, int cbInput, Pointer paddingInfo, Pointer pbOutput, int cbOutput, int[] pcbResult, int flags);

    public static native int nCryptExportKey(long key, long expKey, String szBlobType, Pointer parameterList, Pointer output, int size, int[] result, int flags);

    public static native int nCryptFinalizeKey(long key, int flags);

    public static native int nCryptFreeBuffer(Pointer buffer);

    public static native int nCryptFreeObject(long object);

    public static native int nCryptGetProperty(long object, String property, Pointer dst, int size, int[] result, int flags);

    public static native int nCryptImportKey(long provider, long decryptKey, String type, Pointer para, long[] key, Pointer data, int len, int flags);

    public static native int nCryptIsAlgSupported(long hProvider, String algid, int flags);

    public static native boolean nCryptIsKeyHandle(long ncryptKeyHandle);

    public static native int nCryptNotifyChangeKey(long machine, long[] event, int flags);

    public static native int nCryptOpenKey(long provider, long[] key, String keyName, int legacySpec, int flags);

    public static native int nCryptOpenStorageProvider(long[] provider, String providerName, int flags);

    public static native int nCryptSecretAgreement(long privateKey, long publicKey, long[] secretAgreement, int flags);

    public static native int nCryptSetProperty(long session, String property, Pointer value, int size, int flags);

    public static native int nCryptSignHash(long hKey, Pointer pPaddingInfo, Pointer pbHashValue, int cbHashValue, Pointer pbSignature, int cbSignature, int[] cbResult, int dwFlags);

    public static native int nCryptTranslateHandle(long[] ncryptProvHandle, long[] ncryptHandle, long legacyProvHandle, long legacyHandle, int legacyKeySpec, int flags);

    public static native int nCryptVerifySignature(long key, Pointer pPaddingInfo, Pointer pbHashValue, int cbHashValue, Pointer pbSignature, int cbSignature, int dwFlags);

    /**
     * bytesRead returns the count read; lpOverlapped may point to an OVERLAPPED built through that
     * structure's getPointer.
     */
    public static native boolean readFile(long file, Pointer buffer, int bytesToRead, int[] bytesRead, Pointer lpOverlapped);

    public static native int regCloseKey(long key);

    public static native int regOpenKeyEx(long key, String subKey, int options, int sam, long[] handle);

    public static native boolean resetEvent(long event);

    /**
     * The sCard methods return an int status. The context from sCardEstablishContext and the card
     * handle from sCardConnect come back through long arrays, and the active protocol through an
     * int array.
     */
    public static native int sCardConnect(long context, String szReader, int dwShareMode, int dwPreferredProtocols, long[] card, int[] activeProtocol);

    public static native int sCardControl(long card, int dwControlCode, Pointer inBuffer, int inBufferLen, Pointer outBuffer, int outBufferLen, int[] bytesReturned);

    public static native int sCardDisconnect(long card, int dwDisposition);

    public static native int sCardEstablishContext(int dwScope, Pointer pvReserved1, Pointer pvReserved2, long[] context);

    public static native int sCardFreeMemory(long context, Pointer mem);

    public static native int sCardGetAttrib(long card, int dwAttrId, Pointer attr, int[] len);

    public static native int sCardGetStatusChange(long context, int timeout, Pointer rgReaderStates, int count);

    public static native int sCardListReaders(long context, String readerGroups, Pointer readers, int[] len);

    public static native int sCardReconnect(long card, int dwShareMode, int dwPreferredProtocols, int dwInitialization, int[] activeProtocol);

    public static native int sCardReleaseContext(long context);

    public static native int sCardTransmit(long card, Pointer pioSendPci, Pointer sendBuffer, int sendBufferLength, Pointer pioRecvPci, Pointer recvBuffer, int[] recvBufferLength);

    /**
     * Overrides the load flag without loading or unloading anything. false lets the next
     * initialize call load again; true makes both initialize overloads return at once.
     */
    public static void setInitialized(boolean inited) {
        JNI.inited = inited;
    }

    /**
     * setupDiGetClassDevs returns a device information set as a long, which the enumeration calls
     * take and setupDiDestroyDeviceInfoList releases. The interface and detail buffers are passed
     * as Pointers, for example from SP_DEVICE_INTERFACE_DATA.getPointer.
     */
    public static native boolean setupDiDestroyDeviceInfoList(long deviceInfoSet);

    public static native boolean setupDiEnumDeviceInterfaces(long deviceInfoSet, Pointer devInfo, Pointer intf, int index, Pointer devIntfData);

    public static native long setupDiGetClassDevs(Pointer classGuid, Pointer enumerator, Pointer hwnd, int flags);

    public static native boolean setupDiGetDeviceInterfaceDetail(long deviceInfoSet, Pointer deviceInterfaceData, Pointer deviceInterfaceDetailData, int deviceInterfaceDetailDataSize, int[] requiredSize, Pointer deviceInfoData);

    public static native boolean setupDiGetDeviceRegistryProperty(long deviceInfoSet, Pointer deviceInfoData, int dwProperty, Pointer propertyRegDataType, Pointer buffer, int bufferSize, int[] requiredSize);

    /**
     * Returns void, so its effect is visible only through the memory behind the Pointer arguments.
     */
    public static native void sha2Block256(Pointer data, Pointer chunk, long len);

    public static native void sha2Block512(Pointer data, Pointer chunk, long len);

    public static native void unloadExternalModule(long module);

    public static native long waitForSingleObject(long handle, long milliseconds);

    public static native boolean writeFile(long file, Pointer buffer, int bytesToWrite, int[] bytesWritten, Pointer lpOverlapped);


    /**
     * Each string in the constructor array is "TYPE fieldName". The name must match a public field
     * of this class, because Structure reads it by reflection, and the array order alone fixes the
     * byte layout. WSTR* makes serialization allocate a separate wide string and store its
     * address; POINTER writes the long as a raw address.
     */
    public static class BCRYPT_OAEP_PADDING_INFO extends Structure {

        public String pszAlgId;
        public long pbLabel;
        public int cbLabel;

        public BCRYPT_OAEP_PADDING_INFO() {
            super(new String[] {
                    "WSTR* pszAlgId", "POINTER pbLabel", "DWORD cbLabel"
            });
        }

    }

    /**
     * A single WSTR* field, so this serializes to one pointer-sized slot: 8 bytes on a 64-bit JVM
     * and 4 on a 32-bit one.
     */
    public static class BCRYPT_PKCS1_PADDING_INFO extends Structure {

        public String pszAlgId;

        public BCRYPT_PKCS1_PADDING_INFO() {
            super(new String[] {
                    "WSTR* pszAlgId"
            });
        }

    }

    /**
     * On a 64-bit JVM the alignment is 8: the string address fills bytes 0 to 8, cbSalt fills 8 to
     * 12, and the end rounds up to 16. On a 32-bit JVM the alignment is 4 and the size is 8.
     */
    public static class BCRYPT_PSS_PADDING_INFO extends Structure {

        public String pszAlgId;
        public int cbSalt;

        public BCRYPT_PSS_PADDING_INFO() {
            super(new String[] {
                    "WSTR* pszAlgId", "DWORD cbSalt"
            });
        }

    }

    /**
     * Inherits the definition and helper of CRYPTOAPI_BLOB unchanged, so it serializes
     * identically; the same holds for every empty CRYPTOAPI_BLOB subclass in this file.
     */
    public static class CERT_BLOB extends CRYPTOAPI_BLOB {

    }

    /**
     * pbCertEncoded is written as the address of a native copy of the array. When reading, its
     * length comes from cbCertEncoded through the helper, and because that count follows the
     * pointer in the layout, the bytes are fetched in deserialize's second pass. The pCertInfo
     * instance must not be null, because deserialization reads into it in place.
     */
    public static class CERT_CONTEXT extends Structure {
        public int dwCertEncodingType;
        public byte[] pbCertEncoded;
        public int cbCertEncoded;
        public CERT_INFO pCertInfo = new CERT_INFO();
        public long hCertStore;

        public CERT_CONTEXT() {
            super(new String[] {
                    "DWORD dwCertEncodingType", "BYTE* pbCertEncoded", "DWORD cbCertEncoded", "STRUCT* pCertInfo", "HANDLE hCertStore"
            }, new String[] {
                    "pbCertEncoded=cbCertEncoded"
            });
        }

    }

    /**
     * Inherits the CTL_USAGE layout and helper, so it serializes identically.
     */
    public static class CERT_ENHKEY_USAGE extends CTL_USAGE {

    }

    /**
     * Value is embedded inline, at its own alignment, rather than referenced. Giving pszObjId a
     * non-null default makes serialization allocate a string and write its address instead of
     * writing 0.
     */
    public static class CERT_EXTENSION extends Structure {
        public String pszObjId;
        public boolean fCritical;
        public CRYPT_OBJID_BLOB Value = new CRYPT_OBJID_BLOB();

        public CERT_EXTENSION() {
            super(new String[] {
                    "STR* pszObjId", "BOOL fCritical", "STRUCT Value"
            });
            pszObjId = "";
            fCritical = false;
        }

    }

    /**
     * The embedded STRUCT fields are laid out inline and must not be null, because
     * getMaxAlignment, getFieldsCount and both serialization directions use them. rgExtension is
     * written as the address of a separately allocated block of serialized CERT_EXTENSION entries,
     * or as 0 when the array is null. When reading, the block size comes from cExtension.
     */
    public static class CERT_INFO extends Structure {
        public int dwVersion;
        public CRYPT_INTEGER_BLOB SerialNumber = new CRYPT_INTEGER_BLOB();
        public CRYPT_ALGORITHM_IDENTIFIER SignatureAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
        public CERT_NAME_BLOB Issuer = new CERT_NAME_BLOB();
        public FILETIME NotBefore = new FILETIME();
        public FILETIME NotAfter = new FILETIME();
        public CERT_NAME_BLOB Subject = new CERT_NAME_BLOB();
        public CERT_PUBLIC_KEY_INFO SubjectPublicKeyInfo = new CERT_PUBLIC_KEY_INFO();
        public CRYPT_BIT_BLOB IssuerUniqueId = new CRYPT_BIT_BLOB();
        public CRYPT_BIT_BLOB SubjectUniqueId = new CRYPT_BIT_BLOB();
        public int cExtension;
        public CERT_EXTENSION[] rgExtension;

        public CERT_INFO() {
            super(new String[] {
                    "DWORD dwVersion", "STRUCT SerialNumber", "STRUCT SignatureAlgorithm", "STRUCT Issuer", "STRUCT NotBefore", "STRUCT NotAfter", "STRUCT Subject", "STRUCT SubjectPublicKeyInfo", "STRUCT IssuerUniqueId", "STRUCT SubjectUniqueId", "DWORD cExtension", "STRUCT[] rgExtension"
            }, new String[] {
                    "rgExtension=cExtension"
            });
        }

    }

    /**
     * Holds only STRUCT fields, so getAlignment finds no scalar and falls back to the platform
     * pointer size as this structure's alignment.
     */
    public static class CERT_ISSUER_SERIAL_NUMBER extends Structure {
        public CERT_NAME_BLOB Issuer = new CERT_NAME_BLOB();
        public CRYPT_INTEGER_BLOB SerialNumber = new CRYPT_INTEGER_BLOB();

        public CERT_ISSUER_SERIAL_NUMBER() {
            super(new String[] {
                    "STRUCT Issuer", "STRUCT SerialNumber"
            });
        }

    }

    public static class CERT_NAME_BLOB extends CRYPTOAPI_BLOB {

    }

    /**
     * Layout order comes from the definition array, not from declaration order.
     * pszOpenStoreProvider is declared last, yet it is serialized second, right after cbSize, and
     * OpenParameters is embedded inline.
     */
    public static class CERT_PHYSICAL_STORE_INFO extends Structure {
        public int cbSize;
        public int dwOpenEncodingType;
        public int dwOpenFlags;
        public CRYPT_DATA_BLOB OpenParameters = new CRYPT_DATA_BLOB();
        public int dwFlags;
        public int dwPriority;

        public CERT_PHYSICAL_STORE_INFO() {
            super(new String[] {
                    "DWORD cbSize", "STR* pszOpenStoreProvider", "DWORD dwOpenEncodingType", "DWORD dwOpenFlags", "STRUCT OpenParameters", "DWORD dwFlags", "DWORD dwPriority"
            });
            pszOpenStoreProvider = "";
        }

        public String pszOpenStoreProvider;
    }

    public static class CERT_PUBLIC_KEY_INFO extends Structure {
        public CRYPT_ALGORITHM_IDENTIFIER Algorithm = new CRYPT_ALGORITHM_IDENTIFIER();
        public CRYPT_BIT_BLOB PublicKey = new CRYPT_BIT_BLOB();

        public CERT_PUBLIC_KEY_INFO() {
            super(new String[] {
                    "STRUCT Algorithm", "STRUCT PublicKey"
            });
        }

    }

    /**
     * rgRDNAttr becomes the address of a block of serialized CERT_RDN_ATTR entries, and cRDNAttr
     * is its length helper when reading.
     */
    public static class CERT_RDN extends Structure {
        public int cRDNAttr;
        public CERT_RDN_ATTR[] rgRDNAttr;

        public CERT_RDN() {
            super(new String[] {
                    "DWORD cRDNAttr", "STRUCT[] rgRDNAttr"
            }, new String[] {
                    "rgRDNAttr=cRDNAttr"
            });
        }

    }

    public static class CERT_RDN_ATTR extends Structure {
        public String pszObjId;
        public int dwValueType;
        public CERT_RDN_VALUE_BLOB Value = new CERT_RDN_VALUE_BLOB();

        public CERT_RDN_ATTR() {
            super(new String[] {
                    "STR* pszObjId", "DWORD dwValueType", "STRUCT Value"
            });
            pszObjId = "";
        }

    }

    public static class CERT_RDN_VALUE_BLOB extends CRYPTOAPI_BLOB {

    }

    /**
     * A single DWORD with alignment 4, so the structure is exactly 4 bytes.
     */
    public static class CERT_SYSTEM_STORE_INFO extends Structure {
        public int cbSize;

        public CERT_SYSTEM_STORE_INFO() {
            super(new String[] {
                    "DWORD cbSize"
            });
        }

    }

    /**
     * Both POINTER fields are raw addresses held as longs. They are written at pointer width
     * without allocating anything and come back as addresses when read.
     */
    public static class CERT_SYSTEM_STORE_RELOCATE_PARA extends Structure {
        public long pvBase;
        public long pvSystemStore;

        public CERT_SYSTEM_STORE_RELOCATE_PARA() {
            super(new String[] {
                    "POINTER pvBase", "POINTER pvSystemStore"
            });
        }

    }

    public static class CRL_BLOB extends CRYPTOAPI_BLOB {

    }

    /**
     * Same shape as CERT_CONTEXT: the encoded bytes sit behind a BYTE* whose length helper comes
     * after it, and pCrlInfo must not be null so that reading can fill it in place.
     */
    public static class CRL_CONTEXT extends Structure {
        public int dwCertEncodingType;
        public byte[] pbCrlEncoded;
        public int cbCrlEncoded;
        public CRL_INFO pCrlInfo = new CRL_INFO();
        public long hCertStore;

        public CRL_CONTEXT() {
            super(new String[] {
                    "DWORD dwCertEncodingType", "BYTE* pbCrlEncoded", "DWORD cbCrlEncoded", "STRUCT* pCrlInfo", "HANDLE hCertStore"
            }, new String[] {
                    "pbCrlEncoded=cbCrlEncoded"
            });
        }

    }

    public static class CRL_ENTRY extends Structure {
        public CRYPT_INTEGER_BLOB SerialNumber = new CRYPT_INTEGER_BLOB();
        public FILETIME RevocationDate = new FILETIME();
        public int cExtension;
        public CERT_EXTENSION[] rgExtension;

        public CRL_ENTRY() {
            super(new String[] {
                    "STRUCT SerialNumber", "STRUCT RevocationDate", "DWORD cExtension", "STRUCT[] rgExtension"
            }, new String[] {
                    "rgExtension=cExtension"
            });
        }

    }

    /**
     * Has two array helpers. The second deserialize pass takes the queued addresses in field
     * order, first rgCRLEntry and then rgExtension, matching the order the first pass stored them
     * in.
     */
    public static class CRL_INFO extends Structure {
        public int dwVersion;
        public CRYPT_ALGORITHM_IDENTIFIER SignatureAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
        public CERT_NAME_BLOB Issuer = new CERT_NAME_BLOB();
        public FILETIME ThisUpdate = new FILETIME();
        public FILETIME NextUpdate = new FILETIME();
        public int cCRLEntry;
        public CRL_ENTRY[] rgCRLEntry;
        public int cExtension;
        public CERT_EXTENSION[] rgExtension;

        public CRL_INFO() {
            super(new String[] {
                    "DWORD dwVersion", "STRUCT SignatureAlgorithm", "STRUCT Issuer", "STRUCT ThisUpdate", "STRUCT NextUpdate", "DWORD cCRLEntry", "STRUCT[] rgCRLEntry", "DWORD cExtension", "STRUCT[] rgExtension"
            }, new String[] {
                    "rgCRLEntry=cCRLEntry", "rgExtension=cExtension"
            });
        }

    }

    /**
     * Base layout of the blob types. On a 64-bit JVM the alignment is max(4, 8) = 8: cbData fills
     * bytes 0 to 4 with no padding before it, the pointer is moved to 8 and ends at 16, so the
     * size is 16. On a 32-bit JVM it is 4 + 4 = 8. When reading, pbData gets cbData bytes.
     */
    public static class CRYPTOAPI_BLOB extends Structure {
        public int cbData;
        public byte[] pbData;

        public CRYPTOAPI_BLOB() {
            super(new String[] {
                    "DWORD cbData", "BYTE* pbData"
            }, new String[] {
                    "pbData=cbData"
            });
        }

    }

    /**
     * Parameters is an inline blob, and pszObjId defaults to a non-null string, so serialization
     * always writes a real address for it.
     */
    public static class CRYPT_ALGORITHM_IDENTIFIER extends Structure {
        public String pszObjId;
        public CRYPT_OBJID_BLOB Parameters = new CRYPT_OBJID_BLOB();

        public CRYPT_ALGORITHM_IDENTIFIER() {
            super(new String[] {
                    "STR* pszObjId", "STRUCT Parameters"
            });
            pszObjId = "";
        }

    }

    /**
     * rgValue becomes the address of back-to-back serialized CRYPT_ATTR_BLOB entries, and cValue
     * is the length helper when reading.
     */
    public static class CRYPT_ATTRIBUTE extends Structure {
        public String pszObjId;
        public int cValue;
        public CRYPT_ATTR_BLOB[] rgValue;

        public CRYPT_ATTRIBUTE() {
            super(new String[] {
                    "STR* pszObjId", "DWORD cValue", "STRUCT[] rgValue"
            }, new String[] {
                    "rgValue=cValue"
            });
            pszObjId = "";
        }

    }

    public static class CRYPT_ATTR_BLOB extends CRYPTOAPI_BLOB {

    }

    /**
     * On a 64-bit JVM: cbData fills 0 to 4, the pointer is moved to 8 and ends at 16, cUnusedBits
     * fills 16 to 20, and the final rounding to alignment 8 gives a size of 24.
     */
    public static class CRYPT_BIT_BLOB extends Structure {
        public int cbData;
        public byte[] pbData;
        public int cUnusedBits;

        public CRYPT_BIT_BLOB() {
            super(new String[] {
                    "DWORD cbData", "BYTE* pbData", "DWORD cUnusedBits"
            }, new String[] {
                    "pbData=cbData"
            });
        }

    }

    public static class CRYPT_DATA_BLOB extends CRYPTOAPI_BLOB {

    }

    /**
     * Each handle in rghCertStore is written at pointer width into its own native block, and the
     * structure stores that block's address; cCertStore is the helper used when reading.
     */
    public static class CRYPT_DECRYPT_MESSAGE_PARA extends Structure {
        public int cbSize;
        public int dwMsgAndCertEncodingType;
        public int cCertStore;
        public long[] rghCertStore;
        public int dwFlags;

        public CRYPT_DECRYPT_MESSAGE_PARA() {
            super(new String[] {
                    "DWORD cbSize", "DWORD dwMsgAndCertEncodingType", "DWORD cCertStore", "HANDLE[] rghCertStore", "DWORD dwFlags"
            }, new String[] {
                    "rghCertStore=cCertStore"
            });
        }

    }

    public static class CRYPT_DER_BLOB extends CRYPTOAPI_BLOB {

    }

    public static class CRYPT_DIGEST_BLOB extends CRYPTOAPI_BLOB {

    }

    public static class CRYPT_HASH_BLOB extends CRYPTOAPI_BLOB {

    }

    public static class CRYPT_INTEGER_BLOB extends CRYPTOAPI_BLOB {

    }

    /**
     * dwKeySpec is declared before rgProvParam but comes after it in the definition, so the
     * serialized order is count, array address, key spec. Both strings default to non-null values,
     * so addresses are written for them.
     */
    public static class CRYPT_KEY_PROV_INFO extends Structure {
        public String pwszContainerName;
        public String pwszProvName;
        public int dwProvType;
        public int dwFlags;
        public int cProvParam;
        public int dwKeySpec;
        public CRYPT_KEY_PROV_PARAM[] rgProvParam;

        public CRYPT_KEY_PROV_INFO() {
            super(new String[] {
                    "WSTR* pwszContainerName", "WSTR* pwszProvName", "DWORD dwProvType", "DWORD dwFlags", "DWORD cProvParam", "STRUCT[] rgProvParam", "DWORD dwKeySpec"
            }, new String[] {
                    "rgProvParam=cProvParam"
            });
            pwszContainerName = "";
            pwszProvName = "";
        }

    }

    /**
     * pbData comes before its length cbData in the layout. This is why deserialization reads byte
     * arrays only in its second pass, after cbData has been read.
     */
    public static class CRYPT_KEY_PROV_PARAM extends Structure {
        public int dwParam;
        public byte[] pbData;
        public int cbData;
        public int dwFlags;

        public CRYPT_KEY_PROV_PARAM() {
            super(new String[] {
                    "DWORD dwParam", "BYTE* pbData", "DWORD cbData", "DWORD dwFlags"
            }, new String[] {
                    "pbData=cbData"
            });
        }

    }

    public static class CRYPT_OBJID_BLOB extends CRYPTOAPI_BLOB {

    }

    public static class CRYPT_OID_FUNC_ENTRY extends Structure {
        public String pszOID;
        public long pvFuncAddr;

        public CRYPT_OID_FUNC_ENTRY() {
            super(new String[] {
                    "STR* pszOID", "POINTER pvFuncAddr"
            });
            pszOID = "";
            // The OID is encoded as a pointer to a null-terminated string, followed by the
            // function address.
            pvFuncAddr = 0;
        }

    }

    /**
     * Serializing pSigningCert calls that CERT_CONTEXT's getPointer, which replaces its previous
     * internal buffer. Four helpers pair the certificate, CRL and attribute arrays with their
     * counts. rgpMsgCert and rgpMsgCrl hold addresses the caller has already obtained.
     */
    public static class CRYPT_SIGN_MESSAGE_PARA extends Structure {
        public int cbSize;
        public int dwMsgEncodingType;
        public CERT_CONTEXT pSigningCert = new CERT_CONTEXT();
        public CRYPT_ALGORITHM_IDENTIFIER HashAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
        public long pvHashAuxInfo;
        public int cMsgCert;
        public long[] rgpMsgCert;
        public int cMsgCrl;
        public long[] rgpMsgCrl;
        public int cAuthAttr;
        public CRYPT_ATTRIBUTE[] rgAuthAttr;
        public int cUnauthAttr;
        public CRYPT_ATTRIBUTE[] rgUnauthAttr;
        public int dwFlags;
        public int dwInnerContentType;
        public CRYPT_ALGORITHM_IDENTIFIER HashEncryptionAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
        public long pvHashEncryptionAuxInfo;

        public CRYPT_SIGN_MESSAGE_PARA() {
            super(new String[] {
                    "DWORD cbSize", "DWORD dwMsgEncodingType", "STRUCT* pSigningCert", "STRUCT HashAlgorithm", "POINTER pvHashAuxInfo", "DWORD cMsgCert", "POINTER[] rgpMsgCert", "DWORD cMsgCrl", "POINTER[] rgpMsgCrl", "DWORD cAuthAttr", "STRUCT[] rgAuthAttr", "DWORD cUnauthAttr", "STRUCT[] rgUnauthAttr", "DWORD dwFlags", "DWORD dwInnerContentType", "STRUCT HashEncryptionAlgorithm", "POINTER pvHashEncryptionAuxInfo"
            }, new String[] {
                    "rgpMsgCert=cMsgCert", "rgpMsgCrl=cMsgCrl", "rgAuthAttr=cAuthAttr", "rgUnauthAttr=cUnauthAttr"
            });
        }

    }

    public static class CRYPT_UINT_BLOB extends CRYPTOAPI_BLOB {

    }

    /**
     * rgpszUsageIdentifier holds addresses as longs, written into a separately allocated pointer
     * block; cUsageIdentifier is its length helper when reading.
     */
    public static class CTL_USAGE extends Structure {
        public int cUsageIdentifier;
        public long[] rgpszUsageIdentifier;

        public CTL_USAGE() {
            super(new String[] {
                    "DWORD cUsageIdentifier", "POINTER[] rgpszUsageIdentifier"
            }, new String[] {
                    "rgpszUsageIdentifier=cUsageIdentifier"
            });
        }

    }

    /**
     * A plain Java object, not a Structure, with no layout string. c_Initialize receives the
     * object itself, so its fields are read by the native side rather than through serialize.
     */
    public static class CK_C_INITIALIZE_ARGS {
        public long flags;
        public long pReserved;
        public boolean useMutexes;

        public CK_C_INITIALIZE_ARGS() {
            super();
            useMutexes = false;
        }

    }

    /**
     * Adds a LibraryParams string; it is passed the same way, as an object to c_Initialize.
     */
    public static class CK_C_INITIALIZE_ARGS_NSS extends CK_C_INITIALIZE_ARGS {
        public String LibraryParams;
    }

    /**
     * Defined without helpers, so serialization works, but deserializing reaches
     * getFieldLengthByHelper for the HANDLE[] and POINTER[] fields and throws a RuntimeException.
     */
    public static class CRYPTUI_SELECTCERTIFICATE_STRUCT extends Structure {
        public int dwSize;
        public long hwndParent;
        public int dwFlags;
        public String szTitle;
        public int dwDontUseColumn;
        public String szDisplayString;
        public long pFilterCallback;
        public long pDisplayCallback;
        public long pvCallbackData;
        public int cDisplayStores;
        public long[] rghDisplayStores;
        public int cStores;
        public long[] rghStores;
        public int cPropSheetPages;
        public long[] rgPropSheetPages;
        public long hSelectedCertStore;

        public CRYPTUI_SELECTCERTIFICATE_STRUCT() {
            super(new String[] {
                    "DWORD dwSize", "HANDLE hwndParent", "DWORD dwFlags", "WSTR* szTitle", "DWORD dwDontUseColumn", "WSTR* szDisplayString", "POINTER pFilterCallback", "POINTER pDisplayCallback", "POINTER pvCallbackData", "DWORD cDisplayStores", "HANDLE[] rghDisplayStores", "DWORD cStores", "HANDLE[] rghStores", "DWORD cPropSheetPages", "POINTER[] rgPropSheetPages", "HANDLE hSelectedCertStore"
            });
        }

    }

    /**
     * Like the select-certificate structure, it has array fields but no helper map, so it can be
     * serialized but not read back through deserialize.
     */
    public static class CRYPTUI_VIEWCERTIFICATE_STRUCT extends Structure {
        public int dwSize;
        public long hwndParent;
        public int dwFlags;
        public String szTitle;
        public long pCertContext;
        public long[] rgszPurposes;
        public int cPurposes;
        public long Union;
        public boolean fpCryptProviderDataTrustedUsage;
        public int idxSigner;
        public int idxCert;
        public boolean fCounterSigner;
        public int idxCounterSigner;
        public int cStores;
        public long[] rghStores;
        public int cPropSheetPages;
        public long[] rgPropSheetPages;
        public int nStartPage;

        public CRYPTUI_VIEWCERTIFICATE_STRUCT() {
            super(new String[] {
                    "DWORD dwSize", "HANDLE hwndParent", "DWORD dwFlags", "WSTR* szTitle", "POINTER pCertContext", "POINTER[] rgszPurposes", "DWORD cPurposes", "POINTER Union", "BOOL fpCryptProviderDataTrustedUsage", "DWORD idxSigner", "DWORD idxCert", "BOOL fCounterSigner", "DWORD idxCounterSigner", "DWORD cStores", "HANDLE[] rghStores", "DWORD cPropSheetPages", "POINTER[] rgPropSheetPages", "DWORD nStartPage"
            });
        }

    }

    public static class DATA_BLOB extends CRYPTOAPI_BLOB {

    }

    /**
     * Two DWORDs with alignment 4 give exactly 8 bytes; CERT_INFO, CRL_INFO and CRL_ENTRY embed it
     * inline.
     */
    public static class FILETIME extends Structure {
        public int dwLowDateTime;
        public int dwHighDateTime;

        public FILETIME() {
            super(new String[] {
                    "DWORD dwLowDateTime", "DWORD dwHighDateTime"
            });
        }

    }

    /**
     * Data4 is an ARRAY, whose byte length comes from the array itself, so the constructor must
     * allocate it before any size or alignment is computed. The layout is 4 + 2 + 2 + 8 = 16 bytes
     * with alignment 4, because the 8-byte array adds 8 % pointer size = 0 to the alignment
     * search.
     */
    public static class GUID extends Structure {
        public int Data1;
        public short Data2;
        public short Data3;
        public byte[] Data4;

        public GUID() {
            super(new String[] {
                    "DWORD Data1", "WORD Data2", "WORD Data3", "ARRAY Data4"
            });
            Data4 = new byte[8];
        }

    }

    /**
     * Packed, so every alignment step is 1 and the fields sit back to back: 4 + 2 + 2 + 2 = 10
     * bytes. S_INFO is static, so it is set when the class is initialized, before this constructor
     * runs.
     */
    public static class HIDD_ATTRIBUTES extends Structure {
        public int size;
        public short vendorID;
        public short productID;
        public short versionNumber;

        public HIDD_ATTRIBUTES() {
            super(S_INFO, true);
        }
        static final String[] S_INFO = {
            "DWORD size", "WORD vendorID", "WORD productID", "WORD versionNumber"
        };
    }

    /**
     * Packed, giving 5 WORDs (10 bytes), then 34 reserved bytes, then 10 WORDs (20 bytes), for 64
     * bytes in all. Writing an int field as a WORD keeps only its low 16 bits, and reading
     * sign-extends, so a stored 0xFFFF comes back as -1.
     */
    public static class HIDP_CAPS extends Structure {
        public int usage;
        public int usagePage;
        public int inputReportByteLength;
        public int outputReportByteLength;
        public int featureReportByteLength;
        public byte[] reserved;
        public int numberLinkCollectionNodes;
        public int numberInputButtonCaps;
        public int numberInputValueCaps;
        public int numberInputDataIndices;
        public int numberOutputButtonCaps;
        public int numberOutputValueCaps;
        public int numberOutputDataIndices;
        public int numberFeatureButtonCaps;
        public int numberFeatureValueCaps;
        public int numberFeatureDataIndices;

        public HIDP_CAPS() {
            super(S_INFO, true);
            reserved = new byte[34];
        }
        static final String[] S_INFO = {
            "WORD usage", "WORD usagePage", "WORD inputReportByteLength", "WORD outputReportByteLength", "WORD featureReportByteLength", "ARRAY reserved", "WORD numberLinkCollectionNodes", "WORD numberInputButtonCaps", "WORD numberInputValueCaps", "WORD numberInputDataIndices", "WORD numberOutputButtonCaps", "WORD numberOutputValueCaps", "WORD numberOutputDataIndices", "WORD numberFeatureButtonCaps", "WORD numberFeatureValueCaps", "WORD numberFeatureDataIndices"
        };
    }

    /**
     * Two independent byte pointers, each paired with its own length helper, so both inner and
     * outer strings are copied to their own native buffers.
     */
    public static class HMAC_INFO extends Structure {
        public int HashAlgid;
        public byte[] pbInnerString;
        public int cbInnerString;
        public byte[] pbOuterString;
        public int cbOuterString;

        public HMAC_INFO() {
            super(new String[] {
                    "DWORD HashAlgid", "BYTE* pbInnerString", "DWORD cbInnerString", "BYTE* pbOuterString", "DWORD cbOuterString"
            }, new String[] {
                    "pbInnerString=cbInnerString", "pbOuterString=cbOuterString"
            });
        }

    }

    public static class NCryptAlgorithmName extends Structure {
        public String pszName;
        public int dwClass;
        public int dwAlgOperations;
        public int dwFlags;

        public NCryptAlgorithmName() {
            super(new String[] {
                    "WSTR* pszName", "DWORD dwClass", "DWORD dwAlgOperations", "DWORD dwFlags"
            });
        }

    }

    /**
     * pvBuffer is a raw address written as a POINTER, so the memory it names is not allocated or
     * freed by this structure.
     */
    public static class NCryptBuffer extends Structure {
        public int cbBuffer;
        public int BufferType;
        public long pvBuffer;

        public NCryptBuffer() {
            super(new String[] {
                    "DWORD cbBuffer", "DWORD BufferType", "POINTER pvBuffer"
            });
        }

    }

    /**
     * pBuffers becomes the address of the serialized NCryptBuffer entries, and cBuffers is its
     * helper when reading.
     */
    public static class NCryptBufferDesc extends Structure {
        public int ulVersion;
        public int cBuffers;
        public NCryptBuffer[] pBuffers;

        public NCryptBufferDesc() {
            super(new String[] {
                    "DWORD ulVersion", "DWORD cBuffers", "STRUCT[] pBuffers"
            }, new String[] {
                    "pBuffers=cBuffers"
            });
        }

    }

    public static class NCryptKeyName extends Structure {
        public String pszName;
        public String pszAlgid;
        public int dwLegacyKeySpec;
        public int dwFlags;

        public NCryptKeyName() {
            super(new String[] {
                    "WSTR* pszName", "WSTR* pszAlgid", "DWORD dwLegacyKeySpec", "DWORD dwFlags"
            });
        }

    }

    /**
     * szCSDVersion is allocated at 256 bytes, and that length alone decides how many bytes the
     * array takes. Five DWORDs plus 256 bytes give 276 bytes with alignment 4.
     */
    public static class OSVERSIONINFO extends Structure {
        public int dwOSVersionInfoSize;
        public int dwMajorVersion;
        public int dwMinorVersion;
        public int dwBuildNumber;
        public int dwPlatformId;
        public byte[] szCSDVersion;

        public OSVERSIONINFO() {
            super(new String[] {
                    "DWORD dwOSVersionInfoSize", "DWORD dwMajorVersion", "DWORD dwMinorVersion", "DWORD dwBuildNumber", "DWORD dwPlatformId", "ARRAY szCSDVersion"
            });
            szCSDVersion = new byte[256];
        }

    }

    /**
     * Packed. On a 64-bit JVM: two pointers, two DWORDs and a handle make 8 + 8 + 4 + 4 + 8 = 32
     * bytes. On a 32-bit JVM every field is 4 bytes, making 20.
     */
    public static class OVERLAPPED extends Structure {
        public long internal;
        public long internalHigh;
        public int offset;
        public int offsetHigh;
        public long hEvent;

        public OVERLAPPED() {
            super(S_INFO, true);
        }
        static final String[] S_INFO = {
            "POINTER internal", "POINTER internalHigh", "DWORD offset", "DWORD offsetHigh", "HANDLE hEvent"
        };
    }

    /**
     * Its one STRUCT[] field serializes to a single pointer to back-to-back CRYPT_OID_FUNC_ENTRY
     * records. It has no helper, so deserializing it throws.
     */
    public static class PCRYPT_OID_FUNC_ENTRY extends Structure {
        public CRYPT_OID_FUNC_ENTRY[] rgFuncEntry;

        public PCRYPT_OID_FUNC_ENTRY() {
            super(new String[] {
                    "STRUCT[] rgFuncEntry"
            });
        }

    }

    /**
     * szName is fixed at 20 bytes. On a 64-bit JVM, 20 % 8 = 4 leaves the alignment at 4, so three
     * DWORDs plus 20 bytes make 32.
     */
    public static class PROV_ENUMALGS extends Structure {
        public int aiAlgid;
        public int dwBitLen;
        public int dwNameLen;
        public byte[] szName;

        public PROV_ENUMALGS() {
            super(new String[] {
                    "DWORD aiAlgid", "DWORD dwBitLen", "DWORD dwNameLen", "ARRAY szName"
            });
            szName = new byte[20];
        }

    }

    /**
     * Two DWORDs with alignment 4 give 8 bytes.
     */
    public static class SCARD_IO_REQUEST extends Structure {
        public int dwProtocol;
        public int cbPciLength;

        public SCARD_IO_REQUEST() {
            super(new String[] {
                    "DWORD dwProtocol", "DWORD cbPciLength"
            });
        }

    }

    /**
     * rgbAtr is fixed at 36 bytes. On a 64-bit JVM: two pointers take 0 to 16, three DWORDs run to
     * 28, the bytes follow without padding to 64, and the final rounding to 8 leaves 64. On a
     * 32-bit JVM the same fields make 56.
     */
    public static class SCARD_READERSTATE extends Structure {
        public String szReader;
        public long pvUserData;
        public int dwCurrentState;
        public int dwEventState;
        public int cbAtr;
        public byte[] rgbAtr;

        public SCARD_READERSTATE() {
            super(new String[] {
                    "WSTR* szReader", "POINTER pvUserData", "DWORD dwCurrentState", "DWORD dwEventState", "DWORD cbAtr", "ARRAY rgbAtr"
            });
            szReader = "";
            rgbAtr = new byte[36];
        }

    }

    /**
     * Packed, with an inline unpacked GUID of 16 bytes. cbSize fills 0 to 4, the GUID fills 4 to
     * 20, flags fills 20 to 24, and the reserved pointer gives 32 bytes on a 64-bit JVM, or 28 on
     * a 32-bit one.
     */
    public static class SP_DEVICE_INTERFACE_DATA extends Structure {
        public int cbSize;
        public GUID interfaceClassGuid = new GUID();
        public int flags;
        public long reserved;

        public SP_DEVICE_INTERFACE_DATA() {
            super(S_INFO, true);
        }
        static final String[] S_INFO = {
            "DWORD cbSize", "STRUCT interfaceClassGuid", "DWORD flags", "POINTER reserved"
        };
    }

    /**
     * The x64 suffix drops the last field on a 32-bit JVM. The packed size is 4 + 2 + 2 = 8 bytes
     * on a 64-bit JVM and 6 on a 32-bit one.
     */
    public static class SP_DEVICE_INTERFACE_DETAIL_DATA extends Structure {
        public int cbSize;
        public short devicePath;
        public short reserved;

        public SP_DEVICE_INTERFACE_DETAIL_DATA() {
            super(S_INFO, true);
        }
        static final String[] S_INFO = {
            "DWORD cbSize", "WCHAR devicePath", "WCHAR reserved x64"
        };
    }

    /**
     * Same packed shape as SP_DEVICE_INTERFACE_DATA, giving 32 bytes on a 64-bit JVM and 28 on a
     * 32-bit one.
     */
    public static class SP_DEVINFO_DATA extends Structure {
        public int cbSize;
        public GUID classGuid = new GUID();
        public int devInst;
        public long reserved;

        public SP_DEVINFO_DATA() {
            super(S_INFO, true);
        }
        static final String[] S_INFO = {
            "DWORD cbSize", "STRUCT classGuid", "DWORD devInst", "POINTER reserved"
        };
    }

    /**
     * Implemented by callers and passed to certEnumPhysicalStore; the callback receives the pvArg
     * object that was given to that call.
     */
    public interface PFN_CERT_ENUM_PHYSICAL_STORE {
    	public boolean callback(Pointer pvSystemStore, int dwFlags, String pwszStoreName, CERT_SYSTEM_STORE_INFO pStoreInfo, Object pvReserved, Object pvArg);
    }

    /**
     * Callback type for certEnumSystemStore, receiving that call's pvArg object.
     */
    public interface PFN_CERT_ENUM_SYSTEM_STORE {
    	public boolean callback(Pointer pvSystemStore, int dwFlags, CERT_SYSTEM_STORE_INFO pStoreInfo, Object pvReserved, Object pvArg);
    }

    /**
     * Callback handed to c_OpenSession together with the application object that comes back in its
     * third parameter.
     */
    public interface PKCS11NotifyProc {
        public long callback(long session, long event, Object application);
        
    }
    
    /**
     * Base class that turns the layout strings of a subclass into native memory and back. A
     * subclass supplies definitions and helpers through its constructor and must declare a public
     * field for each defined name. Native buffers created while serializing stay owned by the
     * instance until free(), which finalize() also calls.
     */
    public static class Structure {
    	
    	/**
    	 * Both values come from native calls during class initialization, so the library must be
    	 * loaded before Structure or any subclass is first touched. Otherwise the
    	 * UnsatisfiedLinkError surfaces as a failed class initialization.
    	 */
    	public static final boolean X64 = Pointer.getPlatformSize() == 8;
    	public static final boolean LI64 = Pointer.getPlatformLongIntSize() == 8;
    	
    	/**
    	 * Makes free() run its release steps only on the first call, including when it is later
    	 * reached through finalize().
    	 */
    	private boolean freed = false;
    	
    	/**
    	 * Native copies of strings, byte arrays and array blocks made by each writing
    	 * serialization. Every serialize call adds new entries, and the list is emptied only by
    	 * free().
    	 */
    	protected java.util.ArrayList<Pointer> pointers = new java.util.ArrayList<Pointer>();
    	/**
    	 * The buffer from the last getPointer, or the Pointer adopted by deserialize(Pointer);
    	 * each replacement frees the previous one.
    	 */
    	protected Pointer selfPtr = null;
    	/**
    	 * fields and types are parallel arrays in layout order, with x64-only entries already
    	 * removed on 32-bit JVMs.
    	 */
    	protected String[] fields;
    	protected String[] types;
    	/**
    	 * Maps an array or byte-pointer field name to the name of the int field holding its
    	 * length. It stays null when no helpers were given.
    	 */
    	protected HashMap<String, String> helpers;
    	/**
    	 * When true, the alignment is forced to 1 and no padding is inserted anywhere in this
    	 * structure's own fields.
    	 */
    	protected boolean packed = false;
    	
    	/**
    	 * Splits each definition on spaces into type and name. An entry with a third token "x64"
    	 * is skipped on 32-bit JVMs: "WCHAR reserved x64" is kept on a 64-bit JVM and dropped on a
    	 * 32-bit one, and pos counts only the kept entries.
    	 */
    	public Structure(String[] definitions) {
    		this.fields = new String[definitions.length];
    		this.types = new String[definitions.length];
    	
    		int pos = 0;
    		
    		for (int i = 0; i < definitions.length; i++) {
    			String[] str = definitions[i].split(" ");
    			if ((str.length == 3) && "x64".equals(str[2])) {
    				if (!X64) {
	    				continue;
    				}
    			}
    			
    			this.types[pos] = str[0];
    			this.fields[pos] = str[1];
    			pos++;
    		}
    		
    		// Trims both arrays to the kept count, so later loops never meet the null slots left
    		// behind by skipped x64 entries.
    		if (definitions.length > pos) {
    			this.fields = copyOf(this.fields, pos);
    			this.types = copyOf(this.types, pos);
    		}
    	}

    	public Structure(String[] definitions, boolean packed) {
    		this(definitions);
    		this.packed = packed;
    	}
    	
    	/**
    	 * Each helper is "arrayField=lengthField". Text before the first '=' is the key and the
    	 * rest is the value; an entry without '=' makes substring throw.
    	 */
    	public Structure(String[] definitions, String[] helpers) {
    		this(definitions);
    		if (helpers != null && helpers.length > 0) {
	    		this.helpers = new HashMap<String, String>();
	    		for (int i = 0; i < helpers.length; i++) {
	    			int pos = helpers[i].indexOf("=");
	    			this.addHelper(helpers[i].substring(0, pos), helpers[i].substring(pos + 1));
	    		}
    		}
    	}

    	public Structure(String[] definitions, String[] helpers, boolean packed) {
    		this(definitions, helpers);
    		this.packed = packed;
    	}
    	
    	/**
    	 * Releases native buffers when the object is collected, then lets Object.finalize run even
    	 * if free() throws.
    	 */
    	protected void finalize() throws Throwable {
    		try {
    			free();
    		} finally {
            	super.finalize();
    		}
    	}
    	
    	private static String[] copyOf(String[] original, int newLength) {
            String[] copy = new String[newLength];
            System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
            return copy;
        }
        
    	/**
    	 * Frees embedded STRUCT fields first, then this instance's own native copies and selfPtr,
    	 * then clears the layout arrays. After this the structure can no longer be sized or
    	 * serialized, because types and fields are null.
    	 */
    	public void free() {
    		if (!freed) {
	    		try {
		        	for (int pos = 0; pos < this.types.length; pos++) {
		        		// Reflection errors while freeing embedded structures are swallowed, so
		        		// release always goes on to this instance's own pointers.
		        		if (this.types[pos].equalsIgnoreCase("STRUCT")) {
		        			((Structure)getClass().getField(fields[pos]).get(this)).free();
		        		}
		        	}
	    		} catch (Exception e) {
	    			// here must be no exceptions
	    		}
	        	for (int i = 0; i < pointers.size(); i++) {
	        		pointers.get(i).free();
	        	}
	        	pointers.clear();
	        	fields = null;
	        	types = null;
	        	helpers = null;
	        	if (selfPtr != null) {
	        		selfPtr.free();
	        	}
	        	freed = true;
    		}
    	}
    	    	
    	private void addHelper(String name, String field) {
    		this.helpers.put(name, field);
    	}
    	
    	/**
    	 * Reads the int value of the field that the helpers map names for the given array field.
    	 * It throws a RuntimeException when no helpers were given or none is registered for that
    	 * name.
    	 */
    	private int getFieldLengthByHelper(String field) throws NoSuchFieldException, IllegalAccessException {
    		if (this.helpers == null) {
    			throw new RuntimeException("Internal error: helpers hash-map is not initialized");
    		}
    		String helper = this.helpers.get(field);
    		if (helper == null) {
    			throw new RuntimeException("Internal error: helper not found");
    		}
    		return getClass().getField(helper).getInt(this);
    	}
    	
    	/**
    	 * Byte width per scalar type name, ignoring case. Any HANDLE, POINTER or type containing
    	 * "*" or "[]" after its first character takes the platform pointer width, 4 or 8. STRUCT
    	 * and ARRAY are handled by callers before reaching here, and any other name throws.
    	 */
    	private int getSimpleTypeLength(String type) {
    		if (type.equalsIgnoreCase("BYTE") || type.equalsIgnoreCase("CHAR")) {
        		return 1;
        	}
        	else if (type.equalsIgnoreCase("WORD") || type.equalsIgnoreCase("WCHAR")) {
        		return 2;
        	}
        	else if (type.equalsIgnoreCase("DWORD") || type.equalsIgnoreCase("INT") || type.equalsIgnoreCase("BOOL")) {
        		return 4;
        	}
        	else if (type.equalsIgnoreCase("INT64")) {
        		return 8;
        	}
        	else if (type.equalsIgnoreCase("HANDLE") || type.equalsIgnoreCase("POINTER") || type.indexOf("*") > 0 || type.indexOf("[]") > 0) {
        		return Pointer.getPlatformSize();
        	}
        	else
        		throw new RuntimeException("Unknown type");
    	}
    	
    	/**
    	 * Largest width among the fields, where embedded structures give their alignment and ARRAY
    	 * fields their full length. For CRYPTOAPI_BLOB on a 64-bit JVM this is max(4, 8) = 8;
    	 * serializeInt multiplies it by the field count to size its scratch buffer.
    	 */
    	private int getMaxAlignment() throws NoSuchFieldException, IllegalAccessException{
        	int max = 0;
        	for (int i = 0; i < types.length; i++) {
        		int len;
        		if (types[i].equalsIgnoreCase("STRUCT")) {
        			Structure str = (Structure)getClass().getField(fields[i]).get(this);
        			len = str.getAlignment();
        		}
        		else if (types[i].equalsIgnoreCase("ARRAY"))
    			{
        			byte[] arr = (byte[])getClass().getField(fields[i]).get(this);
        			len = arr.length;
    			}
        		else
        			len = getSimpleTypeLength(types[i]);
        		if (len > max) {
        			max = len;
        		}
        	}
        	return max;
        }
        
        /**
         * Alignment used for padding: the widest scalar, with embedded STRUCT fields skipped and
         * arrays adding only their length modulo the pointer size. For example, HIDP_CAPS's
         * 34-byte array adds 34 % 8 = 2 on a 64-bit JVM.
         */
        private int getAlignment() throws NoSuchFieldException, IllegalAccessException {
        	int max = 0;
        	
        	for (int i = 0; i < types.length; i++) {
        		int len;
        		if (types[i].equalsIgnoreCase("STRUCT")) {
        			continue;
        		}
        		else if (types[i].equalsIgnoreCase("ARRAY"))
    			{
        			byte[] arr = (byte[])getClass().getField(fields[i]).get(this);
        			len = arr.length % Pointer.getPlatformSize();
    			}
        		else
        			len = getSimpleTypeLength(types[i]);
        		if (len > max) {
        			max = len;
        		}
        	}
        	// A structure whose fields add nothing, such as one made only of embedded structures,
        	// is aligned to the pointer width. 0 is returned only when there are no fields at all.
        	return (max == 0 && types.length > 0) ? Pointer.getPlatformSize() : max;
        }
        
        /**
         * Builds a throwaway instance through the no-argument constructor and returns its size.
         * Any failure, including a class with no such constructor like StructArray, yields 0
         * instead of an exception.
         */
        public static int sizeOf(Class туфту) {
        	try {
        		return ((Structure)туфту.newInstance()).getSize();
        	}
        	catch (Exception exc) {
        		return 0;
        	}
        }
        
        /**
         * Two steps: a call with a null target throws BufferTooSmallException with the scratch
         * length, and a second call in size-only mode walks the layout into that buffer and
         * returns the aligned end offset, which is the byte size.
         */
        public int getSize() throws NoSuchFieldException, IllegalAccessException {
        	try {
	        	serializeInt(this, null, 0, true);
        	} catch (BufferTooSmallException exc) {
        		byte buf[] = new byte[exc.getNeededSize()];
        		try {
        			return serializeInt(this, buf, 0, true);
        		} catch (BufferTooSmallException exc2) {
        			throw new RuntimeException("Internal error");
        		}
	        }
	        return 0;
        }
        
        /**
         * Counts leaf fields recursively, with arrays and pointers counting as one each. For
         * example, CERT_PUBLIC_KEY_INFO counts 3 for its algorithm identifier (a string plus a
         * two-field blob) and 3 for its bit blob, giving 6.
         */
        public int getFieldsCount() throws NoSuchFieldException, IllegalAccessException {
        	int res = 0;
        	for (int i = 0; i < types.length; i++) {
        		if (!types[i].equalsIgnoreCase("STRUCT")) {
        			res += 1;
        		}
        		else {
        			Structure str = (Structure)getClass().getField(fields[i]).get(this);
        			res += str.getFieldsCount();
        		}
        	}
        	return res;
        }
        
        /**
         * In size-only mode nothing is stored; only the position moves on, which lets getSize
         * measure without a real target.
         */
        private static int writeByte(byte val, byte[] buffer, int pos, boolean sizeOnly) {
        	if (!sizeOnly)
        		buffer[pos] = val;
        	pos++;
        	return pos;
        }
        
        private static int readByte(byte[] val, byte[] buffer, int pos) {
        	val[0] = buffer[pos];
        	pos++;
        	return pos;
        }

        /**
         * Little-endian: 0x1234 is stored as 0x34 then 0x12. The size-only branch still advances
         * by two.
         */
        private static int writeShort(short val, byte[] buffer, int pos, boolean sizeOnly) {
        	if (!sizeOnly) {
        		buffer[pos] = (byte)(val);
	        	pos++;
	        	buffer[pos] = (byte)(val >> 8);
        	}
        	else
        		pos++;
        	pos++;
        	return pos;
        }
        
        private static int readShort(short[] val, byte[] buffer, int pos) {
        	val[0] = (short)(((buffer[pos + 1] & 0xFF) << 8) | (buffer[pos] & 0xFF));
        	pos += 2;
        	return pos;
        }
        
        /**
         * Little-endian, taking each byte by shifting it to the top and back down. 0x12345678 is
         * stored as 78 56 34 12.
         */
        private static int writeInt(int val, byte[] buffer, int pos, boolean sizeOnly) {
        	if (!sizeOnly) {
	        	buffer[pos] = (byte)(val);
	        	buffer[pos + 1] = (byte)((val << 16) >> 24);
	        	buffer[pos + 2] = (byte)((val << 8) >> 24);
	        	buffer[pos + 3] = (byte)((val) >> 24);
        	}
        	pos += 4;
        	return pos;
        }
        
        private static int readInt(int[] val, byte[] buffer, int pos) {
        	val[0] = (((buffer[pos + 3] & 0xFF) << 24) |
        			((buffer[pos + 2] & 0xFF) << 16) |
        			((buffer[pos + 1] & 0xFF) << 8) |
        			(buffer[pos] & 0xFF));
        	pos += 4;
        	return pos;
        }

        /**
         * Same shifting scheme as writeInt over eight bytes, least significant byte first.
         */
        private static int writeInt64(long val, byte[] buffer, int pos, boolean sizeOnly) {
        	if (!sizeOnly) { 
	        	buffer[pos] = (byte)(val);
	        	buffer[pos + 1] = (byte)((val << 48) >> 56);
	        	buffer[pos + 2] = (byte)((val << 40) >> 56);
	        	buffer[pos + 3] = (byte)((val << 32) >> 56);
	        	buffer[pos + 4] = (byte)((val << 24) >> 56);
	        	buffer[pos + 5] = (byte)((val << 16) >> 56);
	        	buffer[pos + 6] = (byte)((val << 8) >> 56);
	        	buffer[pos + 7] = (byte)((val) >> 56);
        	}
        	pos += 8;
        	return pos;
        }
        
        /**
         * Builds the low four bytes and the high four bytes, each little-endian; the casts to long
         * keep the shifts of 32 and more from wrapping.
         */
        private static int readInt64(long[] val, byte[] buffer, int pos) {
	        val[0] = ((long)(buffer[pos + 3] & 0xFF) << 24) |
	        			((long)(buffer[pos + 2] & 0xFF) << 16) |
	        			((long)(buffer[pos + 1] & 0xFF) << 8) |
	        			(buffer[pos] & 0xFF) |
	        			((long)(buffer[pos + 7] & 0xFF) << 56) |
	        			((long)(buffer[pos + 6] & 0xFF) << 48) |
	        			((long)(buffer[pos + 5] & 0xFF) << 40) |
	        			((long)(buffer[pos + 4] & 0xFF) << 32);
        	pos += 8;
        	return pos;
        }
        
        /**
         * Writes 8 little-endian bytes on a 64-bit JVM. On a 32-bit JVM it writes only the low 4
         * bytes and advances by 4, so the upper half of val is not stored.
         */
        private static int writePointer(long val, byte[] buffer, int pos, boolean sizeOnly) {
        	int len = Pointer.getPlatformSize();
        	if (!sizeOnly) {
	        	buffer[pos] = (byte)(val);
	        	buffer[pos + 1] = (byte)((val << 48) >> 56);
	        	buffer[pos + 2] = (byte)((val << 40) >> 56);
        		buffer[pos + 3] = (byte)((val << 32) >> 56);
	        	if (X64) {
	        		buffer[pos + 4] = (byte)((val << 24) >> 56);
		        	buffer[pos + 5] = (byte)((val << 16) >> 56);
	        		buffer[pos + 6] = (byte)((val << 8) >> 56);
		        	buffer[pos + 7] = (byte)((val) >> 56);
	        	}
	        }
        	pos += len;
        	return pos;
        }
        
        /**
         * Reads 8 bytes on a 64-bit JVM or 4 on a 32-bit JVM, so a 32-bit address comes back as a
         * non-negative long.
         */
        private static int readPointer(long[] val, byte[] buffer, int pos) {
        	int len = Pointer.getPlatformSize();
	        if (X64) {
	        	val[0] = ((long)(buffer[pos + 3] & 0xFF) << 24) |
	        			((long)(buffer[pos + 2] & 0xFF) << 16) |
	        			((long)(buffer[pos + 1] & 0xFF) << 8) |
	        			(buffer[pos] & 0xFF) |
	        			((long)(buffer[pos + 7] & 0xFF) << 56) |
	        			((long)(buffer[pos + 6] & 0xFF) << 48) |
	        			((long)(buffer[pos + 5] & 0xFF) << 40) |
	        			((long)(buffer[pos + 4] & 0xFF) << 32);
	        }
	        else {
	        	val[0] = ((long)(buffer[pos + 3] & 0xFF) << 24) |
	        			((long)(buffer[pos + 2] & 0xFF) << 16) |
	        			((long)(buffer[pos + 1] & 0xFF) << 8) |
	        			(buffer[pos] & 0xFF);
	        }
        	pos += len;
        	return pos;
        }
        
        /**
         * Adds up each element's aligned size, so serialized elements can sit back to back in one
         * block; a null array counts as 0 bytes.
         */
        private static int structuresSize(Structure[] arr) throws NoSuchFieldException, IllegalAccessException {
        	if (arr == null) {
        		return 0;
        	}
        	
        	int res = 0;
        	for (int i = 0; i < arr.length; i++) {
        		res += arr[i].getSize();
        	}
        	return res;
        }
        
        /**
         * Pads pos up to a multiple of align only when len is 0 or at least align. A field
         * narrower than the alignment gets no padding before or after: with align 4, seek(2, 4, 6)
         * stays 6, while seek(4, 4, 6) moves to 8 and seek(0, 8, 20) moves to 24.
         */
        private static int seek(int len, int align, int pos) {
        	if (len == 0 || len >= align) {
        		while ((pos % align) != 0) {
        			pos++;
        		}
        	}
        	return pos;
        }
        
        /**
    	 * Serializes this structure into a new native buffer, frees the previous
    	 * internal pointer and keeps the new one as the internal pointer
    	 * @return Internal pointer to data for this structure
    	 * @throws Exception
    	 */
        
        public Pointer getPointer() throws Exception {
        	if (selfPtr != null) {
        		selfPtr.free();
        	}
        	// Each call serializes again, so field changes made since the last call are picked up;
        	// nested strings and arrays from this pass are added to pointers.
        	return selfPtr = Pointer.getInstance(this.serialize());
    	}

        /**
         * Pads with zeros when the native side expects more bytes than the layout produces. A
         * 16-byte serialization with expectedSize 24 gains 8 zero bytes; an expectedSize of 16 or
         * less leaves the bytes as they are.
         */
        public Pointer getPointer(int expectedSize) throws Exception {
        	if (selfPtr != null) {
        		selfPtr.free();
        	}
        	byte[] buf = this.serialize();
            return this.selfPtr = Pointer.getInstance(expectedSize > buf.length ? copyOf(buf, expectedSize) : buf);
        }
        
        private static byte[] copyOf(byte[] original, int newLength) {
            byte[] copy = new byte[newLength];
            System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
            return copy;
        }
        
        /**
         * Returns the address of a fresh serialization. The Pointer stays with this structure as
         * selfPtr and is released by the next getPointer call or by free().
         */
        public long getPointerValue() throws Exception {
        	return getPointer().getValue();
        }
        
        /**
    	 * Serializes this structure to a newly allocated byte-buffer.
    	 * @return Newly allocated byte-buffer containing structure data
    	 * @throws Exception
    	 */
        
        public byte[] serialize() throws Exception {
        	// The copy of pos bytes in serializeInt fits here, because getSize returns pos rounded
        	// up to the alignment.
        	byte[] res = new byte[this.getSize()];
        	serialize(this, res, 0);
        	return res;
        }

    	public static int serialize(Structure root, byte[] buffer, int offset) throws NoSuchFieldException, IllegalAccessException, BufferTooSmallException {
    		return serializeInt(root, buffer, offset, false);
    	}
    	
    	/**
    	 * Writes the fields in layout order into a private scratch array, then copies the used
    	 * prefix into buffer at offset and returns the aligned end offset. In size-only mode no
    	 * values or native buffers are produced, but positions move exactly as in a real write, so
    	 * both modes agree on the size.
    	 */
    	private static int serializeInt(Structure root, byte[] buffer, int offset, boolean sizeOnly) throws NoSuchFieldException, IllegalAccessException, BufferTooSmallException {
	    	byte[] buf;
	    	int bufLen;
	    	int alignment = 1;
        	
	    	if (!root.getPacked()) {
	    		alignment = root.getAlignment();
        	}
	    	
	    	// The scratch size is an estimate: the widest field or nested alignment times the
	    	// recursive leaf-field count, for example 8 × 2 = 16 for CRYPTOAPI_BLOB on a 64-bit
	    	// JVM.
	    	bufLen = root.getMaxAlignment() * root.getFieldsCount();
	        buf = new byte[bufLen];
	        
	        // A null target is getSize's size probe: the exception reports the scratch length so
	        // the caller can allocate it and call again.
	        if (buffer == null) {
	        	throw new BufferTooSmallException(bufLen);
	        }
	        
	        // Only an unpacked structure with no fields has alignment 0; it takes no bytes and
	        // leaves the offset unchanged.
	        if (alignment == 0) {
	        	return offset;
	        }
	        
	        int pos = 0;
	        for (int cur = 0; cur < root.types.length; cur++) {
	        	Field field = root.getClass().getField(root.fields[cur]);

	        	if ((root.types[cur].equalsIgnoreCase("BYTE")) || (root.types[cur].equalsIgnoreCase("CHAR"))) {
	        		pos = seek(1, alignment, pos);
	        		byte val = field.getByte(root);
	        		pos = seek(1, alignment, writeByte(val, buf, pos, sizeOnly));
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("ARRAY")) {
	        		byte[] val = (byte[])field.get(root);
	    			for (int i = 0; i < val.length; i++) {
	    				pos = seek(1, alignment, pos);
	    				pos = seek(1, alignment, writeByte(val[i], buf, pos, sizeOnly));
	    			}
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("WORD") || (root.types[cur].equalsIgnoreCase("WCHAR"))) {
	        		pos = seek(2, alignment, pos);
	        		// WORD fields may be declared as int or short. An int is cut to its low 16
	        		// bits, so 0x12345 is written as 0x2345.
	        		short val = field.getType() == int.class ? (short)field.getInt(root) : field.getShort(root);
	        		pos = seek(2, alignment, writeShort(val, buf, pos, sizeOnly));
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("BOOL")) {
	        		pos = seek(4, alignment, pos);
	        		boolean val = field.getBoolean(root);
	        		pos = seek(4, alignment, writeInt(val ? 1 : 0, buf, pos, sizeOnly));
	        	}
	        	else if ((root.types[cur].equalsIgnoreCase("DWORD")) || (root.types[cur].equalsIgnoreCase("INT"))) {
	        		pos = seek(4, alignment, pos);
	        		// A long field declared as DWORD is cut to its low 32 bits before writing.
	        		int val = field.getType() == long.class ? (int)field.getLong(root) : field.getInt(root);
	        		pos = seek(4, alignment, writeInt(val, buf, pos, sizeOnly));
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("INT64")) {
	        		pos = seek(8, alignment, pos);
	        		long val = field.getLong(root);
	        		pos = seek(8, alignment, writeInt64(val, buf, pos, sizeOnly));
	        	}
	        	else if ((root.types[cur].equalsIgnoreCase("HANDLE")) || (root.types[cur].equalsIgnoreCase("POINTER"))) {
	        		pos = seek(Pointer.getPlatformSize(), alignment, pos);
	        		long val = field.getLong(root);
	        		pos = seek(Pointer.getPlatformSize(), alignment, writePointer(val, buf, pos, sizeOnly));
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("STRUCT")) {
	        		Structure str = (Structure)field.get(root);
	    			// An embedded structure is placed at its own alignment and written by a
	    			// recursive call into this scratch array. That call's end offset becomes pos,
	    			// and its own packed flag governs its interior.
	    			pos = serializeInt(str, buf, seek(str.getSize(), str.getAlignment(), pos), sizeOnly);
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("STRUCT[]")) {
	        		Pointer ptr = null;
	        		Structure[] arr = (Structure[])field.get(root);

	        		// In size-only mode no native memory is allocated and the slot still takes one
	        		// pointer width. In a writing pass the elements are serialized back to back,
	        		// copied to native memory, recorded in pointers for free(), and their address
	        		// is stored; a null array is written as 0.
	        		if (!sizeOnly && arr != null) {
		        		byte[] buf2 = new byte[structuresSize(arr)];
		        		int offs = 0;
		        		for (int i = 0; i < arr.length; i++) {
		        			offs = serialize(arr[i], buf2, offs);
		        		}
		        		ptr = Pointer.getInstance(buf2);
		        		root.pointers.add(ptr);
	        		}
	        		pos = seek(Pointer.getPlatformSize(), alignment, pos);
	        		pos = seek(Pointer.getPlatformSize(), alignment, writePointer(ptr == null ? 0 : ptr.getValue(), buf, pos, sizeOnly));
	        	}
	        	else if ((root.types[cur].equalsIgnoreCase("HANDLE[]")) || (root.types[cur].equalsIgnoreCase("POINTER[]"))) {
	        		Pointer ptr = null;
	        		long[] arr = (long[])field.get(root);
	        		
	        		// Each long goes into the block at pointer width, so three handles make a
	        		// 24-byte block on a 64-bit JVM and a 12-byte block on a 32-bit one.
	        		if (!sizeOnly && arr != null) {
		        		byte[] buf2 = new byte[arr.length * Pointer.getPlatformSize()];
		        		int offs = 0;
		        		
		        		for (int i = 0; i < arr.length; i++) {
		        			offs = writePointer(arr[i], buf2, offs, sizeOnly);
		        		}
		        		ptr = Pointer.getInstance(buf2);
		        		root.pointers.add(ptr);
	        		}
	        		pos = seek(Pointer.getPlatformSize(), alignment, pos);
	        		pos = seek(Pointer.getPlatformSize(), alignment, writePointer(ptr == null ? 0 : ptr.getValue(), buf, pos, sizeOnly));
	        	}
	        	else if (root.types[cur].indexOf("*") > 0) {
	        		Pointer ptr = null;
	        		
	        		// The target of each pointer type is built only in a writing pass; in
	        		// size-only mode the slot is just counted as one pointer width.
	        		if (!sizeOnly) {
	        			if (root.types[cur].equalsIgnoreCase("STRUCT*")) {
		        			Structure str = (Structure)field.get(root);
		        			if (str != null) {
		        				try {
		        					// Uses the nested structure's getPointer, which replaces that
		        					// structure's own selfPtr. An exception there is swallowed and
		        					// the slot is written as address 0.
		        					ptr = str.getPointer();
		        				}
		        				catch (Exception exc) {
		        					ptr = null;
		        				}
		        			}
	        			}
	        			else if (root.types[cur].equalsIgnoreCase("BYTE*")) {
	        				byte[] arr = (byte[])field.get(root);
	        				if (arr != null) {
	        					ptr = Pointer.getInstance(arr);
	        				}
	        			}
	        			else if (root.types[cur].equalsIgnoreCase("STR*")) {
	        				String str = (String)field.get(root);
	        				if (str != null) {
	        					ptr = Pointer.getInstance(str, false);
	        				}
	        			}
	        			else if (root.types[cur].equalsIgnoreCase("WSTR*")) {
	        				String str = (String)field.get(root);
	        				if (str != null) {
	        					ptr = Pointer.getInstance(str, true);
	        				}
	        			}
	        			// Recorded so that free() releases the native copy; a null field records
	        			// nothing and writes 0.
	        			if (ptr != null)
		        			root.pointers.add(ptr);
	        		}
        			
	        		pos = seek(Pointer.getPlatformSize(), alignment, pos);
		        	pos = seek(Pointer.getPlatformSize(), alignment, writePointer(ptr == null ? 0 : ptr.getValue(), buf, pos, sizeOnly));
	        	}
	        }
	        
	        // Copies only the used bytes. The trailing padding reported by the return value is
	        // left untouched in the target, which is a zeroed new array when called from
	        // serialize().
	        System.arraycopy(buf, 0, buffer, offset, pos);
	        
	        // Rounds the end up to the structure's alignment before adding the caller's offset. A
	        // CRYPT_BIT_BLOB ending at 20 with alignment 8 reports 24, so the next array element
	        // starts aligned.
	        return seek(0, alignment, pos) + offset;
    	}
    	
    	/**
    	 * Deserializes this structure from byte-array to appropriate fields
    	 * @param buffer Byte-array to deserialize from
    	 * @throws Exception
    	 */
    	
    	public void deserialize(byte[] buffer) throws Exception {
    		deserialize(this, buffer, 0);
    	}
    	
    	/**
    	 * Deserializes this structure from Pointer to appropriate fields
    	 * @param ptr Pointer to deserialize from
    	 * @throws Exception
    	 */

    	public void deserialize(Pointer ptr) throws Exception {
    		// Reads the content behind ptr, then keeps ptr itself as selfPtr, with an extra native
    		// reference from clone(), after freeing the previous selfPtr. Passing the structure's
    		// own selfPtr only re-reads it.
    		deserialize(this, ptr.getContent(), 0);
    		if (selfPtr != ptr) {
    			if (selfPtr != null) {
    				selfPtr.free();
    			}
    			selfPtr = ptr.clone();
    		}
    	}
    	
    	/**
    	 * Deserializes this structure from internal Pointer to appropriate fields
    	 * @throws Exception
    	 */

    	public void deserialize() throws Exception {
    		// Re-reads the memory behind selfPtr, for example after a native call filled the
    		// buffer returned by getPointer. Before any getPointer or deserialize(Pointer) call
    		// there is nothing to read, hence the exception.
    		if (selfPtr == null) {
    			throw new IllegalStateException("No internal pointer initialized");
    		}
    		else {
    			deserialize(this, selfPtr.getContent(), 0);
    		}
    	}

    	/**
    	 * Deserializes this structure from native location to appropriate fields
    	 * @param ptr Pointer to deserialize from
    	 * @throws Exception
    	 */

    	public void deserialize(long ptr, int size) throws Exception {
    		// Wraps the raw address with the given byte size; deserialize(Pointer) then adopts
    		// that wrapper as selfPtr.
    		this.deserialize(Pointer.getInstance(ptr, size));
    	}
    	
    	/**
    	 * Follows serializeInt's alignment rules so offsets match byte for byte, in two passes.
    	 * The first pass reads scalars, inline structures, strings and STRUCT* targets, and only
    	 * queues the addresses of arrays and byte pointers. The second pass reads those blocks,
    	 * because their lengths come from count fields that may come later in the layout. The
    	 * return value is the aligned end offset.
    	 */
    	public static int deserialize(Structure root, byte[] buffer, int offset) throws NoSuchFieldException, IllegalAccessException, BufferTooSmallException, InstantiationException {
    		long[] plist = new long[1];
    		java.util.ArrayList<Object> values = new java.util.ArrayList<Object>();
	    	int alignment = 1;
        	
	    	if (!root.getPacked()) {
	    		alignment = root.getAlignment();
        	}

	        for (int cur = 0; cur < root.types.length; cur++) {
	        	Field field = root.getClass().getField(root.fields[cur]);

	        	if ((root.types[cur].equalsIgnoreCase("BYTE")) || (root.types[cur].equalsIgnoreCase("CHAR"))) {
	        		byte[] val = new byte[1];
	        		offset = seek(1, alignment, offset);
	        		offset = seek(1, alignment, readByte(val, buffer, offset));
	        		field.setByte(root, val[0]);
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("ARRAY")) {
	        		// ARRAY fields are filled in place, so the existing array's length decides how
	        		// many bytes are read; it must be allocated beforehand, as the constructors
	        		// here do.
	        		byte[] arr = (byte[])field.get(root);
	        		byte[] val = new byte[1];
	    			for (int i = 0; i < arr.length; i++) {
	    				offset = seek(1, alignment, offset);
	    				offset = seek(1, alignment, readByte(val, buffer, offset));
	    				arr[i] = val[0];
	    			}
	    			field.set(root, arr);
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("WORD") || (root.types[cur].equalsIgnoreCase("WCHAR"))) {
	        		short[] val = new short[1];
	     			offset = seek(2, alignment, offset);
	     			offset = seek(2, alignment, readShort(val, buffer, offset));
	     			// A short read into an int field sign-extends, so 0xFFFF becomes -1 rather
	     			// than 65535.
	     			if (field.getType() == int.class) {
	        			field.setInt(root, val[0]);
	        		}
	     			else {
	     				field.setShort(root, val[0]);
	     			}
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("BOOL")) {
	        		int[] val = new int[1];
	        		offset = seek(4, alignment, offset);
	        		offset = seek(4, alignment, readInt(val, buffer, offset));
	        		// Any positive stored value becomes true; zero and values with the top bit set
	        		// become false.
	        		field.setBoolean(root, val[0] > 0);
	        	}
	        	else if ((root.types[cur].equalsIgnoreCase("DWORD")) || (root.types[cur].equalsIgnoreCase("INT"))) {
	        		int[] val = new int[1];
	     			offset = seek(4, alignment, offset);
	     			offset = seek(4, alignment, readInt(val, buffer, offset));
	     			// Sign extension applies here too: 0xFFFFFFFF read into a long field becomes
	     			// -1.
	     			if (field.getType() == long.class) {
	        			field.setLong(root, val[0]);
	        		}
	     			else {
	        			field.setInt(root, val[0]);
	     			}
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("INT64")) {
	        		long[] val = new long[1];
	        		offset = seek(8, alignment, offset);
	        		offset = seek(8, alignment, readInt64(val, buffer, offset));
	        		field.setLong(root, val[0]);
	        	}
	        	else if ((root.types[cur].equalsIgnoreCase("HANDLE")) || (root.types[cur].equalsIgnoreCase("POINTER"))) {
	        		offset = seek(Pointer.getPlatformSize(), alignment, offset);
	        		offset = seek(Pointer.getPlatformSize(), alignment, readPointer(plist, buffer, offset));
	        		field.setLong(root, plist[0]);
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("STRUCT")) {
	        		Structure str = (Structure)field.get(root);
	     			// Reads into the existing embedded instance at its own alignment, so that
	     			// field must not be null.
	     			offset = deserialize(str, buffer, seek(str.getSize(), str.getAlignment(), offset));
	     			field.set(root, str);
	        	}
	        	else if ((root.types[cur].equalsIgnoreCase("STRUCT[]")) || (root.types[cur].equalsIgnoreCase("HANDLE[]")) || (root.types[cur].equalsIgnoreCase("POINTER[]"))) {
	        		offset = seek(Pointer.getPlatformSize(), alignment, offset);
	        		offset = seek(Pointer.getPlatformSize(), alignment, readPointer(plist, buffer, offset));
	        		// Addresses are queued in field order. The second loop takes them off for
	        		// exactly the same types in the same order, so a type added to one list must
	        		// be added to the other as well.
	        		values.add(new Long(plist[0]));
	        	}
	        	else if (root.types[cur].indexOf("*") > 0) {
	        		offset = seek(Pointer.getPlatformSize(), alignment, offset);
	        		offset = seek(Pointer.getPlatformSize(), alignment, readPointer(plist, buffer, offset));
	    			if (root.types[cur].equalsIgnoreCase("STRUCT*")) {
	    				Structure str = (Structure)field.get(root);
	    				// Reads str.getSize() bytes from the stored address into the existing
	    				// target instance; the address itself is not kept.
	    				deserialize(str, Pointer.getInstance(plist[0], str.getSize()).getContent(), 0);
	    			}
	    			else if (root.types[cur].equalsIgnoreCase("STR*")) {
	    				// Replaces the field with a new String read up to the terminator at the
	    				// stored address: narrow for STR*, wide for WSTR*.
	    				field.set(root, Pointer.getInstance(plist[0]).getContentAsString(false));
	    			}
	    			else if (root.types[cur].equalsIgnoreCase("WSTR*")) {
	        			field.set(root, Pointer.getInstance(plist[0]).getContentAsString(true));
	        		}
	    			else if (root.types[cur].equalsIgnoreCase("BYTE*")) {
	        			// Byte pointers are only queued here, because their length field may not
	        			// have been read yet at this point in the layout.
	        			values.add(new Long(plist[0]));
	        		}
	        	}
	        }
	        
	        // The end offset is rounded to the alignment here, before the second pass reads data
	        // stored outside this structure's own bytes.
	        offset = seek(0, alignment, offset);
	        
	        // second pass: read the data behind the collected array and byte pointers
	        int cur2 = 0;
	        for (int cur = 0; cur < root.types.length; cur++) {
	        	Field field = root.getClass().getField(root.fields[cur]);

	        	if (root.types[cur].equalsIgnoreCase("STRUCT[]")) {
	        		// cur2 walks the queued addresses in the order the first loop stored them.
	        		long val = (Long)values.get(cur2++);
	        		Class<?> typ = field.getType().getComponentType();
	        		int len = ((Structure)typ.newInstance()).getSize();
	        		// The int value of the helper's field is passed as the byte size of the block
	        		// to read, and the element count is that content length divided by one
	        		// element's size. For example, 48 bytes of 16-byte blobs give 3 items, and any
	        		// remainder is dropped.
	        		byte[] buf = Pointer.getInstance(val, root.getFieldLengthByHelper(root.fields[cur])).getContent();
	        		Structure[] items = (Structure[])Array.newInstance(typ, buf.length / len);
	        		int offs = 0;
	        		for (int i = 0; i < items.length; i++) {
	        			// Each element is created through its no-argument constructor before it is
	        			// filled.
	        			items[i] = (Structure)typ.newInstance();
	        			// Elements are read back to back, each starting at the offset the previous
	        			// one returned, which matches how serializeInt packed them with serialize.
	        			offs = deserialize(items[i], buf, offs);
	        		}
	        		field.set(root, items);
	        	}
	        	else if ((root.types[cur].equalsIgnoreCase("HANDLE[]")) || (root.types[cur].equalsIgnoreCase("POINTER[]"))) {
	        		long val = (Long)values.get(cur2++);
	        		Pointer ptr = Pointer.getInstance(val, root.getFieldLengthByHelper(root.fields[cur]));
	        		byte[] buf = ptr.getContent();
	        		// The content length divided by the pointer width gives the number of entries:
	        		// 24 bytes are 3 handles on a 64-bit JVM and 6 on a 32-bit one.
	        		long[] arr = new long[buf.length / Pointer.getPlatformSize()];
	        		int offs = 0;
	        		for (int i = 0; i < arr.length; i++) {
	        			offs = readPointer(plist, buf, offs);
	        			arr[i] = plist[0];
	        		}
	        		field.set(root, arr);
	        	}
	        	else if (root.types[cur].equalsIgnoreCase("BYTE*")) {
	        		long val = (Long)values.get(cur2++);
	        		// The field is replaced by a new byte array of the helper's length, read from
	        		// the stored address.
	        		field.set(root, Pointer.getInstance(val, root.getFieldLengthByHelper(root.fields[cur])).getContent());
	        	}
	        }
	        
	        // Alignment rounding is idempotent, so this matches the offset computed after the
	        // first loop.
	        return seek(0, alignment, offset);
    	}
    	
    	private boolean getPacked() {
    		return this.packed;
    	}
    	
    }
    
    /**
     * Wraps an array of structures so it can be passed as one structure. Its only field is
     * serialized as a single pointer to the back-to-back elements, and that block is kept in
     * pointers until free(). With no helper map, deserializing it throws a RuntimeException from
     * getFieldLengthByHelper.
     */
    public static class StructArray extends Structure {
    	public Structure[] values;
        public StructArray(Structure[] values) {
        	super(new String[] {
                    "STRUCT[] values"
            });
        	
        	this.values = values;
        }
    }
    
    /**
     * Java handle for a native address. Instances come either from wrapping an existing address,
     * where size may be UNKNOWN_SIZE, or from native allocators that copy Java data into new
     * memory. getValue is what serialization stores into other structures.
     */
    public static class Pointer {
    	
    	/**
    	 * Marks a wrapped address whose extent is unknown; getSize returns it as is.
    	 */
    	public static final int UNKNOWN_SIZE = -1;
    	
    	private long address;
    	/**
    	 * Stored by the constructor; every Java-side factory in this class passes null.
    	 */
    	private Object owner;
    	private int size;
    	private boolean freed;
    	
    	protected Pointer(long address, Object owner, int size) {
    		this.address = address;
    		this.owner = owner;
    		this.size = size;
    	}
    	
    	protected Pointer() {
    		this.address = 0;
    		this.owner = null;
    		this.size = UNKNOWN_SIZE;
    	}
    	
    	/**
    	 * Frees on collection only while the Java flag is unset, then sets it, so a repeated
    	 * finalize does nothing further.
    	 */
    	protected void finalize() throws Throwable {
    		try {
    			if (!freed) {
    				free();
                	freed = true;
    			}
    		} finally {
            	super.finalize();
    		}
    	}
    	
    	/**
    	 * Wraps an existing address without allocating. Overloads differ by argument type: a long
    	 * picks this wrapper, while an int picks the native getInstance(int size) allocator.
    	 */
    	public static Pointer getInstance(long address) {
    		return new Pointer(address, null, UNKNOWN_SIZE);
    	}

    	/**
    	 * Wraps an address with a known byte size, as deserialize uses to bound array and
    	 * byte-pointer reads.
    	 */
    	public static Pointer getInstance(long address, int size) {
    		return new Pointer(address, null, size);
    	}
    	
    	/**
    	 * Allocates size native long ints through the int overload, so 10 elements on a platform
    	 * with 8-byte long ints request 80 bytes.
    	 */
    	public static Pointer allocateNativeArray(int size) {
    		return getInstance(getPlatformLongIntSize() * size);
    	}
    	
        /**
         * Equivalent to wrapping address 0, with no allocation; isNull() returns true for it.
         */
        public static Pointer getNull() {
        	return new Pointer(0, null, UNKNOWN_SIZE);
        }
        
    	/**
    	 * Returns this same object rather than a copy, after asking the native side to add a
    	 * reference. That shared object is what deserialize(Pointer) keeps as selfPtr.
    	 */
    	public Pointer clone() {
    		this.addReference();
    		return this;
    	}
    	
        protected native void addReference();
        
        /**
    	 * Allocates buffer inside JNI library.
    	 * @param size size of buffer to allocate
    	 * @return Pointer to allocated buffer
    	 */
    	
        public static native Pointer getInstance(int size);
        
    	/**
    	 * Creates null-terminated string inside JNI library
    	 * @param val string to create
    	 * @param wide Wide or multibyte representation of string
    	 * @return Pointer to created string
    	 */
        
        public static native Pointer getInstance(String val, boolean wide);

    	/**
    	 * Allocates buffer inside JNI library and fills it with array elements.
    	 * @param buffer buffer to create from
    	 * @return Pointer to created buffer
    	 */
    	
        public static native Pointer getInstance(byte[] buffer);

    	/**
    	 * Allocates buffer inside JNI library and fills it with array elements.
    	 * @param buffer buffer to create from
    	 * @param expectedSize size for array
    	 * @return Pointer to created buffer
    	 */
    	
        public static native Pointer getInstance(byte[] buffer, int expectedSize);

    	/**
    	 * Allocates native array of long-int on 32/64-bit platforms inside JNI library
    	 * and fills it with array elements.
    	 * @param buffer buffer to create from
    	 * @return Pointer to created buffer
    	 */

        public static native Pointer getInstance(long[] buffer);

    	/**
    	 * Allocates native array of int inside JNI library and fills it with array elements
    	 * @param buffer buffer to create from
    	 * @return Pointer to created buffer
    	 */

        public static native Pointer getInstance(int[] buffer);

        /**
         * Retrieves size of pointer for current environment
         * @return Pointer size in bytes for current environment: 4 byte for 32-bit, 8 byte for 64-bit
         */
        
        public static native byte getPlatformSize();

        /**
         * Retrieves size of long-int for current environment
         * @return Long-int size in bytes for current environment
         */
        
        public static native byte getPlatformLongIntSize();
        
        /**
    	 * Copies buffer from internal structureless buffer to array
    	 * @param src Pointer internal buffer to copy from
    	 * @param srcStart Start copying position in given buffer
    	 * @param dest Array to copy to
    	 * @param destStart Start copying position in given buffer
    	 * @param len Amount of bytes to copy
    	 */
        
    	public static native void copyFromPtr(Pointer src, int srcStart, byte[] dest, int destStart, int len);
        
    	/**
    	 * Copies buffer from array to internal JNI buffer
    	 * @param src Array to copy from
    	 * @param srcStart Start copying position in given buffer
    	 * @param dest Pointer internal buffer to copy to
    	 * @param destStart Start copying position in given buffer
    	 * @param len Amount of bytes to copy
    	 */

        public static native void copyToPtr(byte[] src, int srcStart, Pointer dest, int destStart, int len);
        
        /**
    	 * Copies buffer from internal structureless buffer to array
    	 */
        
    	public native byte[] getContent();
        
    	/**
    	 * Copies null-terminated string from internal structureless buffer
    	 * @param wide Wide or multi-byte string representation
    	 */

        public native String getContentAsString(boolean wide);

    	/**
    	 * Copies buffer from internal structureless buffer to native long array
    	 */

    	public native long[] getNativeArrayAsLongs();

        /**
    	 * Gets address this pointer refers to
    	 * @return Address the pointer refers to
    	 */
    	
    	public long getValue() {
    		return address;
    	}
    	
        /**
    	 * Checks if address is zero
    	 * @return True if pointer is null-pointer
    	 */

        public boolean isNull() {
        	return address == 0;
        }
    	
        /**
    	 * Gets buffer size for this block of data.
    	 * @return Size or block in bytes
    	 */
        
        public int getSize() {
        	// UNKNOWN_SIZE (-1) for addresses wrapped with getInstance(long) or getNull.
        	return size;
        }

    	/**
    	 * Frees inner JNI buffer for this pointer. If freed, pointer must not be used with any functions 
    	 */

        public native void free();
    }
}
