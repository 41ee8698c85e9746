/*
 * Wraps a loaded PKCS#11 library handle. initModule initializes the library, retrying with simpler
 * argument sets, then checks its version, reads its description and builds or refreshes the slot
 * list; finalModule undoes the initialization. Sessions are opened per slot through openSessionEx
 * and kept in a session list that closeSession and getSessionByHandle work on, and initToken
 * initializes a slot's token. Slot and session lists are shared state, and releaseSlots frees the
 * slot entries. Platform alignment, pointer and long sizes plus the padding mode are passed to
 * each native struct wrapper the class creates.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.JNI;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
* This class represents a PKCS#11 provider module.
*/
public class TElPKCS11Module extends TObject {
    boolean FAnsiCPaddingMode;
    boolean FAutoDetectStructAlignment;
    boolean FAutoRefreshSlotInfo;
    /**
     * Native library handle read through getHLib and passed as the first argument of every
     * SBPKCS11Base call.
     */
    long FHLib;
    /**
     * True only between a successful C_Initialize (result 0 or 401) in initModule and finalModule;
     * it keeps c_Finalize from running on a library that was never initialized.
     */
    boolean FInit;
    JNI.CK_C_INITIALIZE_ARGS FInitArgs;
    JNI.CK_C_INITIALIZE_ARGS_NSS FInitArgsNSS;
    byte[] FNSSLibraryParams;
    boolean FNoImplicitSlotInfoUpdates;
    /**
     * When set, openSessionEx allows at most one session, requires it to be read-only, and defers
     * the real open by storing the flags and a placeholder handle of 1.
     */
    boolean FOnDemandMode;
    int FPlatformAlignment;
    int FPlatformLongIntSize;
    int FPlatformPointerSize;
    TSBPKCS11ProcAccess FProcAccess;
    protected String FProviderDescription;
    ArrayList FSessionList;
    ArrayList FSlotList;
    /**
     * Sixteen random bytes generated in the constructor.
     */
    byte[] FUniqueID;
    boolean FUseGetFunctionList;
    String Name;
    int UseCount;
    /**
     * Argument block handed to C_Initialize; initModule rewrites its fields between retries and
     * sets it to null if every variant is rejected. It is null after construction, in which case
     * every attempt passes null.
     */
    JNI.CK_C_INITIALIZE_ARGS FActualInitArgs;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPKCS11Module() {
        super();
        FSlotList = new ArrayList();
        FSessionList = new ArrayList();
        FAutoDetectStructAlignment = false;
        FPlatformAlignment = 1;
        FPlatformPointerSize = JNI.Pointer.getPlatformSize();
        FPlatformLongIntSize = JNI.Pointer.getPlatformLongIntSize();
        FAnsiCPaddingMode = false;
        byte[] arr;
        // Sizes the ID to 16 bytes before it is filled with random bytes on the next line.
        arr = (byte[]) system.fpc_setlength_dynarr_generic(FUniqueID, new byte[16], false, true);
        FUniqueID = arr;
        SBRandom.sbRndGenerate(FUniqueID, FUniqueID != null ? FUniqueID.length : 0);
        FAutoRefreshSlotInfo = true;
        FNoImplicitSlotInfoUpdates = false;
        FUseGetFunctionList = true;
        FProcAccess = TSBPKCS11ProcAccess.ppaAuto;
        FInitArgs = new JNI.CK_C_INITIALIZE_ARGS();
        FInitArgsNSS = new JNI.CK_C_INITIALIZE_ARGS_NSS();
        FActualInitArgs = null;
    }

	@Override public void Destroy() {
        // releaseSlots must run while FSlotList still exists, because it reads and frees each
        // entry from that list.
        releaseSlots();
        Object[] _SBHolder0 = {FSlotList};
        SBUtils.freeAndNil(_SBHolder0);
        FSlotList = (ArrayList) _SBHolder0[0];
        Object[] _SBHolder1 = {FSessionList};
        SBUtils.freeAndNil(_SBHolder1);
        FSessionList = (ArrayList) _SBHolder1[0];
        Object[] _SBHolder2 = {FInitArgs};
        SBUtils.freeAndNil(_SBHolder2);
        FInitArgs = (JNI.CK_C_INITIALIZE_ARGS) _SBHolder2[0];
        Object[] _SBHolder3 = {FInitArgsNSS};
        SBUtils.freeAndNil(_SBHolder3);
        FInitArgsNSS = (JNI.CK_C_INITIALIZE_ARGS_NSS) _SBHolder3[0];
        // The ID array goes through a one-element holder so releaseArray can clear it, and the
        // cleared reference is written back to FUniqueID.
        byte[][] _arrayref = new byte[1][];
        system.fpc_initialize_array_dynarr(_arrayref, 0);
        _arrayref[0] = FUniqueID;
        SBUtils.releaseArray(_arrayref);
        FUniqueID = _arrayref[0];
        super.Destroy();
    }
    /**
     * Returns the session's own close result, then removes and frees the session whatever that
     * result was; if close throws, the session stays in the list. Only the local parameter is set
     * to null, so the caller's reference is unchanged.
     */
    public final boolean closeSession(TElPKCS11SessionInfo session) {
        boolean result;
        result = session.close();
        FSessionList.remove(session);
        Object[] _SBHolder0 = {session};
        SBUtils.freeAndNil(_SBHolder0);
        session = (TElPKCS11SessionInfo) _SBHolder0[0];
        return result;
    }
    public final TElPKCS11SessionInfo getSession(int index) {
        return (TElPKCS11SessionInfo) FSessionList.getItem(index);
    }
    public final int getSessionCount() {
        return FSessionList.getCount();
    }
    public final TElPKCS11SlotInfo getSlot(int index) {
        return (TElPKCS11SlotInfo) FSlotList.getItem(index);
    }
    public final int getSlotCount() {
        return FSlotList.getCount();
    }
    /**
     * Same as openSessionEx with notifications requested, so this module is registered as the
     * callback context.
     */
    public final TElPKCS11SessionInfo openSession(int slotIndex, boolean isReadOnly, TElPKCS11Consumer consumer) {
        return openSessionEx(slotIndex, isReadOnly, consumer, true);
    }
    /**
     * Checks the license, slot index and on-demand limits before creating anything. The new
     * session is added to the list first, so the catch block can remove and free it on any failure
     * and leave the list as it was.
     */
    public final TElPKCS11SessionInfo openSessionEx(int slotIndex, boolean isReadOnly, TElPKCS11Consumer consumer, boolean requestNotifications) {
        TElPKCS11SessionInfo result;
        result = null;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        // Valid indices run from 0 to count-1; with an empty slot list every index fails.
        if ((slotIndex < 0) || (FSlotList.getCount() - 1 < slotIndex)) {
            throw new EElPKCS11Error(88104, "Index out of bounds");
        }
        // On-demand mode allows a single session and, by the next check, only a read-only one.
        if (FOnDemandMode && (FSessionList.getCount() > 0)) {
            throw new EElPKCS11Error(88104, "Only one session is allowed in on-demand mode");
        }
        if (FOnDemandMode && !isReadOnly) {
            throw new EElPKCS11Error(88104, "Read-only sessions are only allowed in on-demand mode");
        }
        TElPKCS11SlotInfo sinfo;
        sinfo = (TElPKCS11SlotInfo) FSlotList.getItem(slotIndex);
        long flags;
        // PKCS#11 session flags: 4 is the serial-session bit, and adding the read-write bit 2
        // gives 6.
        flags = ((!isReadOnly) ? 6L : 4L);
        result = new TElPKCS11SessionInfo();
        {
            try {
                FSessionList.add_2(result);
                result.FSlot = sinfo;
                result.updateTokenInfo();
                // The slot's read-only flag follows the latest request, and is forced to true
                // below when opening fails with error code 226.
                sinfo.FReadOnly = isReadOnly;
                result.FOnDemandMode = FOnDemandMode;
                if (FOnDemandMode) {
                    // in on-demand mode the real session is opened later
                    result.FOpenFlags = flags;
                    // Non-zero placeholder handle; the real handle comes when the session is
                    // actually opened later.
                    result.FHandle = 1;
                    result.FRequestNotifications = requestNotifications;
                } else if (requestNotifications) {
                    try {
                        // The handle is copied out of the one-element array before the error
                        // check, so result.FHandle holds whatever the library wrote even when the
                        // call fails. This module and the shared notify callback go in as the
                        // notification context.
                        long[] hSession = new long[]{result.FHandle};
                        long rv = SBPKCS11Base.c_OpenSession(getHLib(), sinfo.FSlotID, flags, this, SBPKCS11Base.PKCS11NotifyCallbackEvent, hSession);
                        result.FHandle = hSession[0];
                        SBPKCS11Base.pkcs11CheckError(getHLib(), 12, rv);
                    } catch (EObnoRixError e) {
                        // Error code 226 marks the slot read-only before the error is rethrown.
                        if (e.getErrorCode() == 226) {
                            sinfo.FReadOnly = true;
                        }
                        throw e;
                    }
                } else {
                    try {
                        long[] hSession = new long[]{result.FHandle};
                        long rv = SBPKCS11Base.c_OpenSession(getHLib(), sinfo.FSlotID, flags, JNI.Pointer.getNull(), null, hSession);
                        result.FHandle = hSession[0];
                        SBPKCS11Base.pkcs11CheckError(getHLib(), 12, rv);
                    } catch (EObnoRixError e) {
                        if (e.getErrorCode() == 226) {
                            sinfo.FReadOnly = true;
                        }
                        throw e;
                    }
                }
                if (!FOnDemandMode) {
                    // Session info is fetched and decoded into a struct that is freed without
                    // being stored; the outcome depends only on the error check against the new
                    // handle.
                    TPKCS11SessionInfo sessionInfo = new TPKCS11SessionInfo(getPlatformAlignment(), getPlatformPointerSize(), getPlatformLongIntSize(), getAnsiCPaddingMode());
                    try {
                        JNI.Pointer pSessionInfo = sessionInfo.getPointer();
                        SBPKCS11Base.pkcs11CheckError(getHLib(), 15, SBPKCS11Base.c_GetSessionInfo(getHLib(), result.getHandle(), pSessionInfo));
                        sessionInfo.deserialize();
                    } finally {
                        Object[] _SBHolder1 = {sessionInfo};
                        SBUtils.freeAndNil(_SBHolder1);
                    }
                }
                // Consumer and owning module are set only after every native step has succeeded.
                result.FConsumer = consumer;
                result.FModule = this;
            } catch (Throwable t_except7) {
                FSessionList.remove(result);
                Object[] _SBHolder7 = {result};
                SBUtils.freeAndNil(_SBHolder7);
                throw t_except7;
            }
        }
        return result;
    }
    /**
     * The variable names are crossed: rlabel holds the pin argument's UTF-8 bytes and rpin holds
     * the label's. They are passed in C_InitToken's order of PIN pointer, PIN length, then 32-byte
     * label.
     */
    public final void initToken(int slotIndex, String label, String pin) {
        TElPKCS11SlotInfo slot;
        byte[] rlabel;
        byte[] rpin;
        JNI.Pointer pRLabel;
        JNI.Pointer pRPin;
        if ((slotIndex < 0) || (FSlotList.getCount() - 1 < slotIndex)) {
            throw new EElPKCS11Error(88104, "Index out of bounds");
        }
        slot = (TElPKCS11SlotInfo) FSlotList.getItem(slotIndex);
        rlabel = SBStrUtils.strToUTF8(pin);
        rpin = SBStrUtils.strToUTF8(label);
        // the second value is passed as exactly 32 bytes, blank-padded or truncated
        if ((rpin == null) || (rpin.length < 32)) {
            {
                // Example: a 5-byte label gets 27 bytes of value 32, an ASCII space, appended,
                // which makes 32 bytes.
                byte[] _arr0 = rpin;
                int _len0 = 32 - (_arr0 != null ? _arr0.length : 0);
                byte _val0 = (byte) 32;
                rpin = SBBufferUtils.suffixByteArray(_arr0, _len0, _val0);
            }
        }
        if ((rpin != null) && (rpin.length > 32)) {
            {
                byte[] arr;
                // A label longer than 32 bytes is cut to its first 32.
                arr = (byte[]) system.fpc_setlength_dynarr_generic(rpin, new byte[32], false, true);
                rpin = arr;
            }
        }
        // The nested try/finally blocks free each native copy even when C_InitToken or its error
        // check throws; the PIN copy is made first and freed last.
        pRLabel = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(rlabel));
        try {
            pRPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(rpin));
            try {
                SBPKCS11Base.pkcs11CheckError(getHLib(), 9, SBPKCS11Base.c_InitToken(getHLib(), slot.FSlotID, pRLabel, ((rlabel != null) ? rlabel.length : 0), pRPin));
            } finally {
                pRPin.free();
            }
        } finally {
            pRLabel.free();
        }
    }
    /**
     * Frees and removes the entry at index 0 until the list is empty, so it runs once per slot and
     * does nothing on an empty list.
     */
    protected final void releaseSlots() {
        while (FSlotList.getCount() > 0) {
            ((TElPKCS11SlotInfo) FSlotList.getItem(0)).Free();
            FSlotList.removeAt(0);
        }
    }
    /**
     * Linear scan that returns the first session with a matching handle, or null when none
     * matches. In on-demand mode a session not yet opened carries handle 1.
     */
    public final TElPKCS11SessionInfo getSessionByHandle(long hSession) {
        TElPKCS11SessionInfo result;
        int i;
        result = null;
        i = 0;
        while (i < getSessionCount()) {
            if (getSession(i).getHandle() == hSession) {
                return getSession(i);
            }
            i = i + 1;
        }
        return result;
    }
    /**
     * Initializes the library and validates its info, then reads slot IDs in two calls: first with
     * a null buffer to get the count, then with a buffer of that size. On a repeat call the
     * existing slot objects are reused in order and only their IDs change, provided the count is
     * unchanged.
     */
    protected final void initModule() {
        int ret;
        long rv;
        long[] pSlots;
        int slotCount;
        {
            // retry initialization with progressively simpler arguments when the library rejects them
            if (FActualInitArgs != null) {
                // First attempt uses mutexes, flags 2 and no reserved pointer. Each return is
                // masked to its low 16 bits, and code 10 or 7 triggers the next, simpler attempt:
                // mutexes off, then flags 0, then no argument block at all.
                FActualInitArgs.useMutexes = true;
                FActualInitArgs.pReserved = 0L;
                FActualInitArgs.flags = 2L;
            }
            ret = (int) (SBPKCS11Base.c_Initialize(getHLib(), FActualInitArgs) & 65535L);
            if ((ret == 10) || (ret == 7)) {
                if (FActualInitArgs != null) {
                    FActualInitArgs.useMutexes = false;
                    FActualInitArgs.flags = 2L;
                }
                ret = (int) (SBPKCS11Base.c_Initialize(getHLib(), FActualInitArgs) & 65535L);
                if ((ret == 10) || (ret == 7)) {
                    if (FActualInitArgs != null) {
                        FActualInitArgs.useMutexes = false;
                        FActualInitArgs.pReserved = 0L;
                        FActualInitArgs.flags = 0L;
                    }
                    ret = (int) (SBPKCS11Base.c_Initialize(getHLib(), FActualInitArgs) & 65535L);
                    if ((ret == 10) || (ret == 7)) {
                        FActualInitArgs = null;
                        ret = (int) (SBPKCS11Base.c_Initialize(getHLib(), null) & 65535L);
                    }
                }
            }
            {
                TPKCS11Info libInfo = new TPKCS11Info(getPlatformAlignment(), getPlatformPointerSize(), getPlatformLongIntSize(), getAnsiCPaddingMode());
                try {
                    // Codes 0 and 401 both count as initialized, so FInit is set and ret is
                    // replaced by c_GetInfo's own result.
                    if ((ret == 0) || (ret == 401)) {
                        FInit = true;
                        JNI.Pointer pLibInfo = libInfo.getPointer();
                        ret = (int) SBPKCS11Base.c_GetInfo(getHLib(), pLibInfo);
                        libInfo.deserialize();
                    }
                    if (ret == 0) {
                        // A major version below 2 is turned into failure code 84.
                        if ((libInfo.cryptokiVersion.Major & 255) < 2) ret = 84;
                    }
                    // finalModule runs before the throw so a library initialized above is
                    // finalized; when initialization itself failed, FInit is still false and the
                    // call does nothing.
                    if (ret != 0) {
                        finalModule();
                        throw (new EElPKCS11ModuleError(ret, "PKCS#11 provider DLL function returned fatal error"));
                    }
                    // The description is read from the fixed 32-byte field of the info struct.
                    FProviderDescription = SBPKCS11Base.getPKCS11String(libInfo.libraryDescription, 32);
                } finally {
                    Object[] _SBHolder8 = {libInfo};
                    SBUtils.freeAndNil(_SBHolder8);
                }
            }
        }
        long[] slotCountHolder = new long[]{0L};
        // The null buffer means only the slot count is returned; the count is read out of the
        // holder before the error check.
        rv = SBPKCS11Base.c_GetSlotList(getHLib(), false, JNI.Pointer.getNull(), slotCountHolder);
        slotCount = (int) slotCountHolder[0];
        SBPKCS11Base.pkcs11CheckError(getHLib(), 4, rv);
        if (slotCount > 0) {
            {
                long c_GetSlotList_param0 = getHLib();
                long c_GetSlotList_param1 = getHLib();
                JNI.Pointer c_GetSlotList_param2;
                // Native buffer sized from the first call's count; its contents are copied into
                // pSlots before the finally block frees it.
                c_GetSlotList_param2 = JNI.Pointer.allocateNativeArray(slotCount);
                try {
                    long[] slotCountHolder1 = new long[]{slotCount};
                    rv = SBPKCS11Base.c_GetSlotList(c_GetSlotList_param0, false, c_GetSlotList_param2, slotCountHolder1);
                    slotCount = (int) slotCountHolder1[0];
                    SBPKCS11Base.pkcs11CheckError(c_GetSlotList_param1, 4, rv);
                    pSlots = c_GetSlotList_param2.getNativeArrayAsLongs();
                } finally {
                    c_GetSlotList_param2.free();
                }
            }
            // A module that already has slots must see the same count, and a different count
            // throws instead of rebuilding. A count of zero skips this whole block and leaves
            // existing slots untouched.
            if ((FSlotList.getCount() != 0) && (slotCount != FSlotList.getCount())) {
                throw new EElPKCS11Error("Number of available slots changed");
            }
            {
                int i;
                boolean newSlots;
                newSlots = (FSlotList.getCount() == 0);
                i = 0;
                while (i < slotCount) {
                    TElPKCS11SlotInfo sinfo;
                    // Existing slot objects are matched by position, so slot i keeps its object
                    // and only takes the i-th new ID.
                    if (!newSlots) {
                        sinfo = (TElPKCS11SlotInfo) FSlotList.getItem(i);
                    } else {
                        sinfo = new TElPKCS11SlotInfo();
                        FSlotList.add_2(sinfo);
                        sinfo.FModule = this;
                    }
                    sinfo.FSlotID = pSlots[i];
                    sinfo.FAutoRefreshSupportedAlgorithms = true;
                    // Each slot is refreshed unless implicit slot updates are disabled.
                    if (!FNoImplicitSlotInfoUpdates) sinfo.refresh();
                    i = i + 1;
                }
            }
        }
    }
    /**
     * Calls c_Finalize once per initialization; a second call does nothing because FInit has been
     * cleared.
     */
    protected final void finalModule() {
        if (FInit) {
            SBPKCS11Base.c_Finalize(getHLib(), 0L);
            FInit = false;
        }
    }
    public static void fpc_init_typed_consts_helper() {
    };

    public boolean getAnsiCPaddingMode() {
        return FAnsiCPaddingMode;
    }
    public boolean getAutoDetectStructAlignment() {
        return FAutoDetectStructAlignment;
    }
    public long getHLib() {
        return FHLib;
    }
    public int getPlatformAlignment() {
        return FPlatformAlignment;
    }
    public int getPlatformLongIntSize() {
        return FPlatformLongIntSize;
    }
    public int getPlatformPointerSize() {
        return FPlatformPointerSize;
    }
    public TSBPKCS11ProcAccess getProcAccess() {
        return (FProcAccess != TSBPKCS11ProcAccess.ppaAuto) ? FProcAccess : TSBPKCS11ProcAccess.ppaAuto;
    }
    public String getProviderDescription() {
        return FProviderDescription;
    }
    public byte[] getUniqueID() {
        return FUniqueID;
    }
    public boolean getUseGetFunctionList() {
        return FUseGetFunctionList;
    }
    public void setAnsiCPaddingMode(boolean value) {
        FAnsiCPaddingMode = value;
    }
    public void setAutoDetectStructAlignment(boolean value) {
        FAutoDetectStructAlignment = value;
    }
    /**
     * Alignment, pointer size and long size feed the constructors of the native struct wrappers in
     * initModule and openSessionEx, so a change affects only structs built afterwards.
     */
    public void setPlatformAlignment(int value) {
        FPlatformAlignment = value;
    }
    public void setPlatformLongIntSize(int value) {
        FPlatformLongIntSize = value;
    }
    public void setPlatformPointerSize(int value) {
        FPlatformPointerSize = value;
    }
    public void setProcAccess(TSBPKCS11ProcAccess value) {
        FProcAccess = value;
    }
    public void setProviderDescription(String value) {
        FProviderDescription = value;
    }
    public void setUseGetFunctionList(boolean value) {
        FUseGetFunctionList = value;
    }
}
