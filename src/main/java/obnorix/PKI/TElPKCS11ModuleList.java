/*
 * Keeps a shared, reference-counted registry of loaded PKCS#11 provider libraries, keyed by file
 * name compared case-insensitively. Every loadModule overload funnels into the longest one. That
 * overload either reuses a registered module, refreshing its slots and raising UseCount, or loads
 * the library, runs C_Initialize with fallback argument sets, checks C_GetInfo, enumerates slots
 * and registers the module with UseCount 1. unloadModule lowers the count and, at zero, finalizes,
 * removes, frees and unloads the library. The FRes write lock guards FList during lookup,
 * registration and unload.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

public class TElPKCS11ModuleList extends TObject
{
	/**
	 * Holds one TElPKCS11Module per distinct name; repeated loads raise its UseCount instead of
	 * adding a second entry.
	 */
	ArrayList FList = new ArrayList();
	/**
	 * Write lock serializing access to FList and to module use counts.
	 */
	TElSharedResource FRes = new TElSharedResource();

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() {
		// Must run before FList is freed, since clearList reads and shrinks it.
		clearList();
		Object[] tempVar = new Object[] {FList};
		SBUtils.freeAndNil(tempVar);
		FList = (ArrayList) tempVar[0];
		Object[] tempVar2 = new Object[] {FRes};
		SBUtils.freeAndNil(tempVar2);
		FRes = (TElSharedResource) tempVar2[0];
		super.Destroy();
	}

	protected final void clearList() {
		// unloadModule removes an entry only when its UseCount reaches zero, so a module loaded
		// three times is unloaded at index 0 three times (3, 2, 1, 0) before the next entry is
		// reached.
		while (FList.getCount() > 0)
			unloadModule((TElPKCS11Module)(FList.getItem(0)));
	}

	public final int getModuleCount() {
		return FList.getCount();
	}

	public final TElPKCS11Module getModule(int idx) {
		return (TElPKCS11Module)(FList.getItem(idx));
	}

	public final TElPKCS11Module loadModule(String FileName, TSBPKCS11ProcAccess ProcAccess, TSBPKCS11ThreadingMode ThreadingMode, boolean AutoRefreshSupportedAlgorithms, boolean AutoDetectStructAlignment)
	{
		TElPKCS11Module result;
		// Same as the seven-argument overload with NoSupportedAlgorithms and OnDemand both false.
		result = loadModule(FileName, ProcAccess, ThreadingMode, AutoRefreshSupportedAlgorithms, false, false, AutoDetectStructAlignment);
		return result;
	}

	public final TElPKCS11Module loadModule(String FileName, TSBPKCS11ProcAccess ProcAccess, TSBPKCS11ThreadingMode ThreadingMode, boolean AutoRefreshSupportedAlgorithms, boolean NoSupportedAlgorithms, boolean AutoDetectStructAlignment)
	{
		TElPKCS11Module result;
		result = loadModule(FileName, ProcAccess, ThreadingMode, AutoRefreshSupportedAlgorithms, NoSupportedAlgorithms, false, AutoDetectStructAlignment);
		return result;
	}

	public final TElPKCS11Module loadModule(String FileName, TSBPKCS11ProcAccess ProcAccess, TSBPKCS11ThreadingMode ThreadingMode, boolean AutoRefreshSupportedAlgorithms, boolean NoSupportedAlgorithms, boolean OnDemand, boolean AutoDetectStructAlignment)
	{
		TElPKCS11Module result;
		// No NSS parameters, implicit slot refreshes on, and zero platform sizes and alignment,
		// which leave the module's own layout settings untouched.
		result = loadModule(FileName, ProcAccess, ThreadingMode, AutoRefreshSupportedAlgorithms, NoSupportedAlgorithms, OnDemand, null, false, 0, 0, 0, false, AutoDetectStructAlignment);
		return result;
	}

	public final TElPKCS11Module loadModule(String FileName, TSBPKCS11ProcAccess ProcAccess, TSBPKCS11ThreadingMode ThreadingMode, boolean AutoRefreshSupportedAlgorithms, boolean NoSupportedAlgorithms, boolean OnDemand, TElPKCS11NSSParams NSSParams, boolean SkipImplicitSlotInfoUpdates, int PlatformPointerSize, int PlatformLongIntSize, int PlatformAlignment, boolean PlatformAnsiCPaddingMode, boolean AutoDetectStructAlignment) {
		TElPKCS11Module result = null;
		boolean fnd = false;
		int i;
		FRes.waitToWrite();
		try {
			i = -1;
			// An empty list skips the do-while, which would otherwise read index 0.
			if (FList.getCount() - 1 >= 0)
				do {
					i++;
					// Both sides are lowercased, so "P11.DLL" and "p11.dll" resolve to the same
					// registered module.
					if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(((TElPKCS11Module)(FList.getItem(i))).Name), SBStrUtils.lowerCase(FileName)) == 0) {
						result = (TElPKCS11Module)(FList.getItem(i));
						fnd = true;
						break;
					}
				} while (!(FList.getCount() - 1 <= i));
			// A reused module keeps its original NSS, platform, on-demand and skip-refresh
			// settings; only the per-slot auto-refresh flag can change here.
			if (fnd) {
				// An on-demand module is initialized only for this slot refresh and finalized
				// again in the finally block, even if a refresh throws.
				if (result.FOnDemandMode)
					result.initModule();
				try {
					if (result.getSlotCount() - 1 >= 0) {
						i = -1;
						do {
							i++;
							if (!NoSupportedAlgorithms)
								result.getSlot(i).FAutoRefreshSupportedAlgorithms = AutoRefreshSupportedAlgorithms;
							if (!result.FNoImplicitSlotInfoUpdates) {
								result.getSlot(i).refresh();
								if (result.FOnDemandMode && !result.getSlot(i).FAutoRefreshSupportedAlgorithms) {
									try {
										result.getSlot(i).refreshSupportedAlgorithms();
									} catch (Exception e) {
										// Errors from the supported-algorithm refresh are dropped
										// unless the default handler asks for a rethrow, so one
										// failing slot does not stop the loop.
										if (SBBaseClasses.defaultExceptionHandler(e, "")) {
											throw e;
										}
										/* ignore error */
									}
								}
							}
						} while (!(result.getSlotCount() - 1 <= i));
					}
				} finally {
					if (result.FOnDemandMode)
						result.finalModule();
				}
				// Reached only after the refresh succeeds; a thrown exception leaves UseCount
				// unchanged.
				result.UseCount++;
			}
		} finally {
			// The lock is released before a new library is loaded and taken again only around the
			// FList insertion at the end.
			FRes.done();
		}
		if (!fnd) {
			TPKCS11Info info;
			info = new TPKCS11Info(PlatformAlignment, PlatformPointerSize, PlatformLongIntSize, PlatformAnsiCPaddingMode);
			long hLib;
			if (AutoDetectStructAlignment)
				hLib = SBPKCS11Base.loadExternalModule(FileName, ProcAccess.fpcOrdinal() == 3, -1);
			else
				hLib = SBPKCS11Base.loadExternalModule(FileName, ProcAccess.fpcOrdinal() == 3, 1);
			// A zero handle means the load failed, and the method throws before any module object
			// is created.
			if (hLib == 0) {
				throw new EElPKCS11ModuleError(88105, "PKCS#11 provider DLL could not be found or loaded");
			}
			result = new TElPKCS11Module();
			result.FProcAccess = ProcAccess;
			result.setAutoDetectStructAlignment(AutoDetectStructAlignment);
			result.FAutoRefreshSlotInfo = AutoRefreshSupportedAlgorithms;
			result.FNoImplicitSlotInfoUpdates = SkipImplicitSlotInfoUpdates;
			result.FOnDemandMode = OnDemand;
			result.FInit = false;
			result.FHLib = hLib;

			// Specifying the alignment / member offsets
			if (PlatformPointerSize != 0)
				result.setPlatformPointerSize(PlatformPointerSize);
			// A zero size or alignment keeps the module's current value instead of setting zero.
			if (PlatformLongIntSize != 0)
				result.setPlatformLongIntSize(PlatformLongIntSize);
			if (PlatformAlignment != 0)
				result.setPlatformAlignment(PlatformAlignment);
			if (PlatformAlignment != 0)
				result.setAnsiCPaddingMode(PlatformAnsiCPaddingMode);
			// NSS mode selects the NSS variant of the init args; the flags set next apply to
			// whichever object is chosen, and the casts below need that variant.
			if (NSSParams == null || !NSSParams.getUseNSSMode())
				result.FActualInitArgs = result.FInitArgs;
			else
				result.FActualInitArgs = result.FInitArgsNSS;
			result.FActualInitArgs.useMutexes = true;
			result.FActualInitArgs.pReserved = 0;
			result.FActualInitArgs.flags = SBPKCS11Const.CKF_OS_LOCKING_OK;
			if (NSSParams != null)
				if (NSSParams.getUseNSSMode()) {
					result.FNSSLibraryParams = NSSParams.getParamsString();
					((JNI.CK_C_INITIALIZE_ARGS_NSS) (result.FActualInitArgs)).LibraryParams = SBUtils.stringOfBytes(result.FNSSLibraryParams);
					((JNI.CK_C_INITIALIZE_ARGS_NSS) (result.FActualInitArgs)).pReserved = 0;
				}
			int ec;
			ec = (int) SBPKCS11Base.c_Initialize(hLib, result.FActualInitArgs);
			// Retries run only while the last call returned CKR_CANT_LOCK or 7: first with mutexes
			// off, then, only for ThreadingMode ordinal 1, with no flags, and finally with null
			// arguments.
			if ((ec == SBPKCS11Const.CKR_CANT_LOCK) || (ec == 7)) {
				result.FActualInitArgs.useMutexes = false;
				result.FActualInitArgs.flags = SBPKCS11Const.CKF_OS_LOCKING_OK;
				ec = (int) (SBPKCS11Base.c_Initialize(hLib, result.FActualInitArgs)) & 0xffff;
				if ((ec == SBPKCS11Const.CKR_CANT_LOCK) || (ec == 7)) {
					if (ThreadingMode.fpcOrdinal() == 1) {
						result.FActualInitArgs.useMutexes = false;
						result.FActualInitArgs.flags = 0;
						ec = (int) (SBPKCS11Base.c_Initialize(hLib, result.FActualInitArgs)) & 0xffff;
						if ((ec == SBPKCS11Const.CKR_CANT_LOCK) || (ec == 7)) {
							result.FActualInitArgs = null;
							ec = (int) (SBPKCS11Base.c_Initialize(hLib, null)) & 0xffff;
						}
					}
				}
			}
			// The info structure is laid out according to the module's effective platform settings
			info = new TPKCS11Info(result.getPlatformAlignment(), result.getPlatformPointerSize(), result.getPlatformLongIntSize(), result.getAnsiCPaddingMode());
			try {
				JNI.Pointer infoPtr = info.getPointer();
				// CKR_CRYPTOKI_ALREADY_INITIALIZED counts as success, and FInit records that
				// C_Finalize is owed on failure or unload.
				if ((ec == 0) || (ec == SBPKCS11Const.CKR_CRYPTOKI_ALREADY_INITIALIZED)) {
					result.FInit = true;
					ec = (int) SBPKCS11Base.c_GetInfo(hLib, infoPtr);
					info.deserialize();
				}
				// A Cryptoki major version below 2 becomes error 84, so it takes the same cleanup
				// and throw path as a failed call.
				if (ec == 0)
					if ((info.cryptokiVersion.Major & 0xff) < 2)
						ec = 84;
				// On any failure the library is finalized if initialized, then unloaded and FHLib
				// cleared before throwing; the module is never registered.
				if (ec != 0) {
					if (result.FInit)
						SBPKCS11Base.c_Finalize(hLib, 0);
					SBPKCS11Base.unloadExternalModule(result.getHLib());
					result.FHLib = 0;
					throw new EElPKCS11ModuleError(ec, "PKCS#11 provider DLL function returned fatal error");
				}
				// The description comes from a fixed 32-byte field of the info structure.
				result.FProviderDescription = SBPKCS11Base.getPKCS11String(info.libraryDescription, 32);
			} finally {
				// info is freed whether or not the version check threw.
				Object[] tempVar3 = new Object[] {info};
				SBUtils.freeAndNil(tempVar3);
				info = (TPKCS11Info) tempVar3[0];
			}
			long hndl = result.getHLib();
			long slotCount;
			slotCount = 0;
			long preHLib = result.getHLib();
			JNI.Pointer vParam = JNI.Pointer.getNull();
			// Preliminary call to acquire the count of available slots
			final long slotCountRef[] = {slotCount};
			// Two-call pattern: a null list pointer asks only for the count, then a buffer of that
			// size is filled; the second call's slotCount bounds the loop below.
			long preCall = SBPKCS11Base.c_GetSlotList(preHLib, false, vParam, slotCountRef);
			slotCount = slotCountRef[0];
			SBPKCS11Base.pkcs11CheckError(hndl, 4, preCall);
			// With zero slots the module is still registered, with an empty slot list.
			if (slotCount > 0) {
				JNI.Pointer slotList = JNI.Pointer.allocateNativeArray((int)(slotCount));
				long[] slotArray = {};
				try {
					// Acquiring the slot list
					hndl = result.getHLib();
					preHLib = result.getHLib();
					final long slotCountRef1[] = {slotCount};
					preCall = SBPKCS11Base.c_GetSlotList(preHLib, false, slotList, slotCountRef1);
					slotCount = slotCountRef1[0];
					SBPKCS11Base.pkcs11CheckError(hndl, 4, preCall);
					// Retrieving slot IDs
					slotArray = slotList.getNativeArrayAsLongs();
				} finally {
					// The native buffer is freed even if the second call fails; the IDs were
					// already copied into slotArray.
					slotList.free();
				}
				i = -1;
				if (slotCount - 1 >= 0) {
					do {
						i++;
						TElPKCS11SlotInfo sl;
						sl = new TElPKCS11SlotInfo();
						result.FSlotList.add_2(sl);
						sl.FModule = result;
						sl.FSlotID = slotArray[i];
						sl.FAutoRefreshSupportedAlgorithms = AutoRefreshSupportedAlgorithms;
						// With SkipImplicitSlotInfoUpdates the slot keeps only its ID, module link
						// and auto-refresh flag until refreshed later.
						if (!SkipImplicitSlotInfoUpdates) {
							sl.refresh();
						}
					} while (!(slotCount - 1 <= i));
				}
			}
			// Stored as given; lookups lowercase it at comparison time.
			result.Name = FileName;
			result.UseCount = 1;
			FRes.waitToWrite();
			try {
				FList.add_2(result);
			} finally {
				FRes.done();
			}
			// Mirrors the initModule/finalModule pairing used on the reuse path above.
			if (OnDemand)
				result.finalModule();
		}
		return result;
	}

	public final void unloadModule(TElPKCS11Module module) {
		FRes.waitToWrite();
		try {
			// Each call undoes one successful loadModule.
			module.UseCount--;
			if (module.UseCount == 0) {
				if (module.FInit) {
					module.releaseSlots();
					SBPKCS11Base.c_Finalize(module.getHLib(), 0);
					module.FInit = false;
				}
				// The handle is copied before the module is freed, so the library can still be
				// unloaded after the object is gone.
				long tmp = 0;
				tmp = module.getHLib();
				FList.remove(module);
				Object[] tempVar = new Object[] {module};
				SBUtils.freeAndNil(tempVar);
				module = (TElPKCS11Module) tempVar[0];
				SBPKCS11Base.unloadExternalModule(tmp);
			}
		} finally {
			FRes.done();
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
