/*
 * Presents keys held on a PKCS#11 device as an SSH key storage: open() loads the module named by
 * the DLL name, openSession() starts a session on a slot and loads that slot's key objects, and
 * add/remove/clear write to and delete from the token. Every open session is kept in FSessionList,
 * and each key found or written is wrapped as a TElPKCS11SSHKey in FKeyCtxList, which backs
 * getCount/getKey/indexOf. Each key entry groups the public and private objects that share one key
 * ID within a session. The storage must be opened before any session or key call, and close() ends
 * all sessions and unloads the module. An optional background thread watches slot events and
 * passes them to the OnSlotEvent handler.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.PKI.SBCryptoProvPKCS11;
import obnorix.PKI.SBPKCS11Base;
import obnorix.PKI.TElPKCS11KeyObject;
import obnorix.PKI.TElPKCS11Module;
import obnorix.PKI.TElPKCS11NSSParams;
import obnorix.PKI.TElPKCS11Object;
import obnorix.PKI.TElPKCS11PrivateKeyObject;
import obnorix.PKI.TElPKCS11PublicKeyObject;
import obnorix.PKI.TElPKCS11SessionInfo;
import obnorix.PKI.TElPKCS11SlotInfo;
import obnorix.PKI.TElPKCSNotifyEvent;
import obnorix.PKI.TElPKCSSlotEventEvent;
import obnorix.PKI.TElSlotEventMonitoringThread;
import obnorix.PKI.TElSlotEventMonitoringThreadEvent;
import obnorix.PKI.TSBPKCS11ProcAccess;
import obnorix.PKI.TSBPKCS11SlotEventMonitoringMode;
import obnorix.PKI.TSBPKCS11ThreadingMode;
import obnorix.PKI.TSBPKCS11TokenAccessMode;

/**
 * The
 * class serves as a keystorage wrapper around arbitrary object storages
 * accessible via PKCS#11 protocol.
 */
public abstract class TElSSHPKCS11KeyStorage extends TElSSHCustomKeyStorage
{
    /**
     * Optional provider; when null, getSuitableCryptoProvider falls back to the shared PKCS#11
     * provider.
     */
    protected TElCustomCryptoProvider FCryptoProvider;
    /**
     * Module path used by open(); changing it while open closes the storage first.
     */
    protected String FDLLName;
    protected TElPKCS11Module FModule;
    /**
     * Slot-event watcher, present only while monitoring is running; it frees itself once it
     * terminates.
     */
    protected TElThread FMonitoringThread;
    protected boolean FOpened;
    /**
     * Counts sessions opened through this storage, so close() can skip closeAllSessions when none
     * remain.
     */
    protected int FSessionCount;
    protected TElPKCSSlotEventEvent FOnSlotEvent = new TElPKCSSlotEventEvent();
    protected TElPKCSNotifyEvent FOnNotification = new TElPKCSNotifyEvent();
    protected boolean FTrySingleThreadedMode = true;
    /**
     * Holds TElPKCS11SessionInfo entries; session indexes used by the public methods are positions
     * in this list.
     */
    protected ArrayList FSessionList = new ArrayList();
    /**
     * Holds one TElPKCS11SSHKey per key ID found in a session; key indexes used by getKey, remove
     * and indexOf are positions here.
     */
    protected ArrayList FKeyCtxList = new ArrayList();

    // monitoring
    protected TSBPKCS11SlotEventMonitoringMode FSlotEventMonitoringMode = TSBPKCS11SlotEventMonitoringMode.semNoMonitoring;
    protected int FSlotEventMonitoringDelay = 1000;
    protected boolean FSynchronizeGUI = true;
    /**
     * Bit set of pcso* flags that is read when the module is loaded, when sessions are opened and
     * when keys are written; by default public key objects are created.
     */
    protected int FPKCS11Options = SBPKCS11Base.pcsoCreatePublicKeyObjects;
    protected TSBPKCS11TokenAccessMode FTokenAccessMode = TSBPKCS11TokenAccessMode.tamCompatible;

    /**
     * Passed to the module and slots as the consumer for this storage; its FOwner points back
     * here.
     */
    protected TElSSHPKCS11ConsumerKeyStorage FPKCS11Consumer;
    /**
     * Sixteen random bytes made once per instance.
     */
    protected byte[] FUniqueID;
    protected TElPKCS11NSSParams FNSSParams;
    /**
     * Struct layout values handed to loadModule; pointer and long sizes start from the running
     * platform, alignment starts at 1.
     */
    protected int FPlatformAlignment;
    protected int FPlatformPointerSize;
    protected int FPlatformLongIntSize;

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Wires the consumer back to this storage, fills the unique ID with random bytes and reads the
     * pointer and long sizes of the running platform; nothing is loaded until open().
     */
    public TElSSHPKCS11KeyStorage()
    {
        super();
        FPKCS11Consumer = new TElSSHPKCS11ConsumerKeyStorage();
        FPKCS11Consumer.FOwner = this;
        FUniqueID = new byte[16];
        SBRandom.sbRndGenerate(FUniqueID, FUniqueID.length);
        FNSSParams = new TElPKCS11NSSParams();
        FPlatformAlignment = 1;
        FPlatformPointerSize = (int)(JNI.Pointer.getPlatformSize());
        FPlatformLongIntSize = (int)(JNI.Pointer.getPlatformLongIntSize());
    }

    @Override
    public void Destroy()
    {
        stopMonitoringThread();
        close();
        Object __Tmp0[] = new Object[]{FSessionList};
        SBUtils.freeAndNil(__Tmp0);
        FSessionList = (obnorix.Base.ArrayList)__Tmp0[0];
        Object __Tmp1[] = new Object[]{FKeyCtxList};
        SBUtils.freeAndNil(__Tmp1);
        FKeyCtxList = (obnorix.Base.ArrayList)__Tmp1[0];
        Object __Tmp2[] = new Object[]{FNSSParams};
        SBUtils.freeAndNil(__Tmp2);
        FNSSParams = (TElPKCS11NSSParams)__Tmp2[0];
        super.Destroy();
    }

    public TElCustomCryptoProvider getCryptoProvider()
    {
        return FCryptoProvider;
    }

    public String getDLLName()
    {
        return FDLLName;
    }

    public TElPKCS11Module getModule()
    {
        return FModule;
    }

    public TElPKCSNotifyEvent getOnNotification()
    {
        // Returns a deep copy, so changing the returned event does not change the handler this
        // storage calls.
        TElPKCSNotifyEvent result = new TElPKCSNotifyEvent();
        FOnNotification.fpcDeepCopy(result);
        return result;
    }

    public TElPKCSSlotEventEvent getOnSlotEvent()
    {
        TElPKCSSlotEventEvent result = new TElPKCSSlotEventEvent();
        FOnSlotEvent.fpcDeepCopy(result);
        return result;
    }

    public boolean getOpened()
    {
        return FOpened;
    }

    public int getPKCS11Options()
    {
        return FPKCS11Options;
    }

    public int getPlatformAlignment()
    {
        return FPlatformAlignment;
    }

    public int getPlatformLongIntSize()
    {
        return FPlatformLongIntSize;
    }

    public int getPlatformPointerSize()
    {
        return FPlatformPointerSize;
    }

    public int getSlotEventMonitoringDelay()
    {
        return FSlotEventMonitoringDelay;
    }

    public TSBPKCS11SlotEventMonitoringMode getSlotEventMonitoringMode()
    {
        return FSlotEventMonitoringMode;
    }

    public boolean getSynchronizeGUI()
    {
        return FSynchronizeGUI;
    }

    public TSBPKCS11TokenAccessMode getTokenAccessMode()
    {
        return FTokenAccessMode;
    }

    public boolean getTrySingleThreadedMode()
    {
        return FTrySingleThreadedMode;
    }

    public byte[] getUniqueID()
    {
        return FUniqueID;
    }

    @Override
    public TElSSHKey getKey(int I)
    {
        return ((TElSSHKey)(FKeyCtxList.getItem(I)));
    }

    @Override
    public int getCount()
    {
        return FKeyCtxList.getCount();
    }

    public final void setCryptoProvider(TElCustomCryptoProvider value)
    {
        FCryptoProvider = value;
    }

    public final void setDLLName(String value)
    {
        // When the new path differs, an open storage is closed first, so the loaded module always
        // matches FDLLName; the same path leaves everything as it is.
        if (system.fpc_unicodestr_compare_equal(FDLLName, value) != 0)
        {
            if (FOpened)
            {
                close();
            }

            FDLLName = value;
        }
    }

    public final boolean getMonitorSlotEvents()
    {
        // True for the two monitoring modes with ordinals 1 and 2; the mode with ordinal 0 starts
        // no thread in startMonitoringThread.
        return ((FSlotEventMonitoringMode.fpcOrdinal()) == 1 || (FSlotEventMonitoringMode.fpcOrdinal()) == 2);
    }

    public final void setMonitorSlotEvents(boolean value)
    {
        // Turning monitoring on always selects semStandard, so another active mode set earlier is
        // kept only while the flag stays true.
        if (getMonitorSlotEvents() != value)
        {
            if (!value)
            {
                setSlotEventMonitoringMode(TSBPKCS11SlotEventMonitoringMode.semNoMonitoring);
            }
            else
            {
                setSlotEventMonitoringMode(TSBPKCS11SlotEventMonitoringMode.semStandard);
            }

        }
        
    }

    public void setOnNotification(TElPKCSNotifyEvent value)
    {
        value.fpcDeepCopy(FOnNotification);
    }

    public void setOnSlotEvent(TElPKCSSlotEventEvent value)
    {
        value.fpcDeepCopy(FOnSlotEvent);
    }

    public void setPKCS11Options(int Value)
    {
        FPKCS11Options = Value;
    }

    public void setPlatformAlignment(int Value)
    {
        FPlatformAlignment = Value;
    }

    public void setPlatformLongIntSize(int Value)
    {
        FPlatformLongIntSize = Value;
    }

    public void setPlatformPointerSize(int Value)
    {
        FPlatformPointerSize = Value;
    }

    public void setSlotEventMonitoringDelay(int Value)
    {
        FSlotEventMonitoringDelay = Value;
    }

    public final void setSlotEventMonitoringMode(TSBPKCS11SlotEventMonitoringMode value)
    {
        // While closed, only the mode is stored and open() starts the thread later; while open,
        // the thread is restarted at once with the new mode.
        if ((FSlotEventMonitoringMode.fpcOrdinal()) != (value.fpcOrdinal()))
        {
            if (!FOpened)
            {
                FSlotEventMonitoringMode = value;
            }
            else
            {
                startMonitoringThread(value);
                FSlotEventMonitoringMode = value;
            }

        }
        
    }

    public void setSynchronizeGUI(boolean Value)
    {
        FSynchronizeGUI = Value;
    }

    public void setTokenAccessMode(TSBPKCS11TokenAccessMode Value)
    {
        FTokenAccessMode = Value;
    }

    public void setTrySingleThreadedMode(boolean Value)
    {
        FTrySingleThreadedMode = Value;
    }

    /**
    *
    * Essentially loads a PKCS#11 module and readies it for operation. Must be called before doing anything with the device.
    */
    public final void open()
    {
        // Access mode for module functions; ppaAuto unless the options ask for system procedure
        // addresses.
        TSBPKCS11ProcAccess paa = TSBPKCS11ProcAccess.ppaAuto;
        // Runs the license check before anything is loaded; a key set without the needed package
        // raises EElLicenseError.
        SBUtils.checkLicenseKey();
        if (((SBUtils.swSLicenseKeySet()) && !(SBUtils.swSPackageIncluded(1))))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        // Calling open() on an already open storage does nothing.
        if (!FOpened)
        {
            if (((FDLLName == null ? 0 : FDLLName.length()) == 0))
            {
                throw new EElSSHKeyStorageError("No PKCS#11 provider DLL has been specified");
            }

            // Tests the pcsoUseSystemProcAddresses bit: with the bit set in the options,
            // ppaGetProcAddress is chosen; with it clear, ppaAuto is kept.
            paa = ((SBPKCS11Base.pcsoUseSystemProcAddresses & getPKCS11Options()) != SBPKCS11Base.pcsoUseSystemProcAddresses ? TSBPKCS11ProcAccess.ppaAuto : TSBPKCS11ProcAccess.ppaGetProcAddress);
            // Most loader switches come from single option bits, such as auto-refresh of slot
            // info, on-demand mode, no implicit slot updates and struct-alignment detection; the
            // platform sizes and NSS parameters are passed through as they are.
            FModule = SBPKCS11Base.ModuleList.loadModule(FDLLName, paa, TSBPKCS11ThreadingMode.ptmDefault, (SBPKCS11Base.pcsoAutoRefreshSlotInfo & getPKCS11Options()) == SBPKCS11Base.pcsoAutoRefreshSlotInfo, false, (SBPKCS11Base.pcsoOnDemandMode & getPKCS11Options()) == SBPKCS11Base.pcsoOnDemandMode, FNSSParams, (SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates & getPKCS11Options()) == SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates, FPlatformPointerSize, FPlatformLongIntSize, FPlatformAlignment, (SBPKCS11Base.pcsoAutoDetectStructAlignment & getPKCS11Options()) == SBPKCS11Base.pcsoAutoDetectStructAlignment, false);
            // pass the module path on to the crypto provider
            getSuitableCryptoProvider().setProviderProp(TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_DLL_PATH), SBStrUtils.strToUTF8(FDLLName));
            // Starts the watcher in the stored mode; no thread is made when that mode's ordinal is
            // 0.
            startMonitoringThread(FSlotEventMonitoringMode);
            // Set last, so a failure in loading or in the provider step leaves the storage closed.
            FOpened = true;
        }
        
    }

    /**
    *
    * Closes all sessions opened on the device and frees the referenced PKCS#11 module.
    */
    public final void close()
    {
        // Closing a storage that is not open does nothing.
        if (FOpened)
        {
            stopMonitoringThread();
            try
            {
                // Session close errors go through the default handler, which decides whether to
                // rethrow, so that by default the module is still unloaded below.
                if (FSessionCount > 0)
                    closeAllSessions(null);
            }
            catch (Exception __Exc0)
            {
                if (SBBaseClasses.defaultExceptionHandler(__Exc0, this.getInternalObjectID()))
                    throw __Exc0;
            }

            // Drops the module reference and clears FOpened, so later session and key calls fail
            // with the not-opened error.
            SBPKCS11Base.ModuleList.unloadModule(FModule);
            FModule = null;
            FOpened = false;
        }
        
    }

    /**
    *
    * Opens a session on the slot referenced by slotIndex.
    */
    public final TElPKCS11SessionInfo openSession(int slotIndex, boolean rw)
    {
        TElPKCS11SessionInfo result;
        if (!FOpened)
            throw new EElSSHKeyStorageError(88104, "PKCS#11 storage is not opened");
        result = null;
        // Session-level notifications are asked for unless the pcsoNoSessionLevelNotifications bit
        // is set in the options.
        result = FModule.openSessionEx(slotIndex, rw, FPKCS11Consumer, (SBPKCS11Base.pcsoNoSessionLevelNotifications & FPKCS11Options) == 0);
        if (result != null)
        {
            FSessionList.add_2(result);
            FSessionCount++;
            // Registers this storage's consumer with the slot; closeSession removes it again.
            result.getSlot().addConsumer(FPKCS11Consumer);
            // Each session gets its own clone of the provider, tagged with the session handle, so
            // key operations run in this session.
            result.setCryptoProvider(getSuitableCryptoProvider().clone_2());
            result.getCryptoProvider().setProviderProp(TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(result.getHandle()));
        }
        
        // Refreshes by the session's position in the list; with a null session, indexOf yields -1
        // and refreshObjectList raises its index error, which passes through the default handler.
        try
        {
            refreshObjectList(FSessionList.indexOf(result));
        }
        catch (Exception __Exc0)
        {
            if (SBBaseClasses.defaultExceptionHandler(__Exc0, this.getInternalObjectID()))
                throw __Exc0;
        }

        return result;
    }

    /**
    *
    * Closes an open session on the slot it was opened on.
    */
    public final void closeSession(int sessionIndex)
    {
        TElPKCS11SessionInfo ss = null;
        if (!FOpened)
            throw new EElSSHKeyStorageError(88104, "PKCS#11 storage is not opened");
        // Valid indexes run from 0 to count - 1; with three sessions, 3 is rejected.
        if ((sessionIndex < 0) || (FSessionList.getCount() - 1 < sessionIndex))
        {
            throw new EElSSHKeyStorageError(88104, "Index out of bounds");
        }

        FSharedResource.waitToWrite();
        try
        {
            ss = (TElPKCS11SessionInfo)(FSessionList.getItem(sessionIndex));
            ss.getSlot().removeConsumer(FPKCS11Consumer);
            // Key entries that point at this session are freed before the session goes away, so
            // none keeps a closed session.
            clearKeys(ss);
            FSessionList.remove(ss);
            try
            {
                FModule.closeSession(ss);
            }
            finally
            {
                // Decremented even when the module fails to close the session, because the session
                // has already left FSessionList.
                FSessionCount--;
            }

        }
        finally
        {
            FSharedResource.done();
        }

    }

    /**
    *
    * Closes all sessions that were opened on the slot specified or on any slot if the function's argument is null.
    */
    public final void closeAllSessions(TElPKCS11SlotInfo slot)
    {
        TElPKCS11SessionInfo ss = null;
        int i;
        i = 0;
        FSharedResource.waitToWrite();
        try
        {
            // The index grows only past sessions that are skipped; after a session is closed, the
            // next one has shifted down into position i.
            while (FSessionList.getCount() > i)
            {
                // A null slot matches every session; otherwise only sessions on that slot are
                // closed.
                if (!((slot != null) && ((TElPKCS11SessionInfo)(FSessionList.getItem(i))).getSlot() != slot))
                {
                    try
                    {
                        ss = (TElPKCS11SessionInfo)(FSessionList.getItem(i));
                        try
                        {
                            // A logout error goes through the default handler and, when not
                            // rethrown, the session is still closed.
                            ss.logout();
                        }
                        catch (Exception __Exc0)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(__Exc0, this.getInternalObjectID()))
                                throw __Exc0;
                        }

                        closeSession(i);
                    }
                    catch (Exception __Exc1)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(__Exc1, this.getInternalObjectID()))
                            throw __Exc1;
                    }

                }
                else
                    i++;
                
            }
        }
        finally
        {
            FSharedResource.done();
        }

    }

    protected final int addAsymmetricKeyPair(int sessionIndex, TElKeyMaterial key, byte[] name, byte[] id, boolean isExportable)
    {
        int result;
        result = 0;
        TElCustomCryptoKey keyCtx = null;
        TSBInteger z = new TSBInteger();
        TElPKCS11SessionInfo ss = null;
        TElCPParameters param = null;
        byte[] p = new byte[0];
        byte[] g = new byte[0];
        byte[] keyBuf = new byte[0];
        byte[] dynBuf = new byte[0];
        param = new TElCPParameters();
        try
        {
            // Objects are always persistent and private; label and ID are added only when
            // non-empty.
            param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), SBCryptoProvUtils.getBufferFromBool(true), (byte)(0));
            if ((name != null ? name.length : 0) > 0)
            {
                param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), name, (byte)(0));
            }

            if ((id != null ? id.length : 0) > 0)
            {
                param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), id, (byte)(0));
            }

            // The sensitive flag is the opposite of isExportable, so a non-exportable key is
            // marked sensitive.
            param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE), SBCryptoProvUtils.getBufferFromBool(!isExportable), (byte)(0));
            param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE), SBCryptoProvUtils.getBufferFromBool(true), (byte)(0));
            // Asks the provider for a matching public key object only when the
            // pcsoCreatePublicKeyObjects bit is set.
            param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC), SBCryptoProvUtils.getBufferFromBool(SBPKCS11Base.pcsoCreatePublicKeyObjects == (getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects)), (byte)(0));
            // DH keys also need their domain values P and G passed as key properties.
            if (key instanceof TElDHKeyMaterial)
            {
                p = ((TElDHKeyMaterial)(key)).getP();
                g = ((TElDHKeyMaterial)(key)).getG();
                param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), p, (byte)(0));
                param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), g, (byte)(0));
            }

            ss = (TElPKCS11SessionInfo)(FSessionList.getItem(sessionIndex));
            // Zero size first: the first saveSecret call, on an empty buffer, reports the size it
            // needs in z, the buffer is sized to z, the second call fills it, and the buffer is
            // then resized to the byte count z reports.
            TSBInteger.assign(0).fpcDeepCopy(z);
            ((TElPublicKeyMaterial)(key)).saveSecret(keyBuf, 0, z);
            keyBuf = (byte[]) system.fpc_setlength_dynarr_generic(keyBuf, new byte[TSBInteger.assign(z)], false, true);
            ((TElPublicKeyMaterial)(key)).saveSecret(keyBuf, 0, z);
            keyBuf = (byte[]) system.fpc_setlength_dynarr_generic(keyBuf, new byte[TSBInteger.assign(z)], false, true);
            // The key is made by the session's own provider, so the import lands on that session's
            // token.
            keyCtx = ss.getCryptoProvider().createKey(key.getCryptoKey().getAlgorithm(), 0, null);
            try
            {
                keyCtx.importSecret(keyBuf, 0, TSBInteger.assign(z), param);
                dynBuf = keyCtx.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
                // A zero private handle gives -1; otherwise the private object is added or merged
                // into the key list by its key ID.
                result = (SBCryptoProvUtils.getIntegerPropFromBuffer(dynBuf, 0) == 0 ? -1 : addKeyContext(ss, ss.getObjectByHandle(SBCryptoProvUtils.getIntegerPropFromBuffer(dynBuf, 0))));
                // When a public object was also made, its entry index replaces the result; both
                // objects share the ID, so this normally names the same entry.
                dynBuf = keyCtx.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
                if (SBCryptoProvUtils.getIntegerPropFromBuffer(dynBuf, 0) != 0)
                {
                    result = addKeyContext(ss, ss.getObjectByHandle(SBCryptoProvUtils.getIntegerPropFromBuffer(dynBuf, 0)));
                }

            }
            finally
            {
                // The provider key handle is always released; the token objects stay because they
                // were made persistent.
                ss.getCryptoProvider().releaseKey(new TElCustomCryptoKey[]{keyCtx});
            }

        }
        finally
        {
            // Working buffers and parameters are released on both success and failure.
            Object __Tmp0[] = new Object[]{param};
            SBUtils.freeAndNil(__Tmp0);
            param = (TElCPParameters)__Tmp0[0];
            byte[][] dynBuf1 = new byte[1][];
            system.fpc_initialize_array_dynarr(dynBuf1, 0);
            dynBuf1[0] = dynBuf;
            SBUtils.releaseArray(dynBuf1);
            dynBuf = dynBuf1[0];
            byte[][] g1 = new byte[1][];
            system.fpc_initialize_array_dynarr(g1, 0);
            g1[0] = g;
            SBUtils.releaseArray(g1);
            g = g1[0];
            byte[][] p1 = new byte[1][];
            system.fpc_initialize_array_dynarr(p1, 0);
            p1[0] = p;
            SBUtils.releaseArray(p1);
            p = p1[0];
            byte[][] keyBuf1 = new byte[1][];
            system.fpc_initialize_array_dynarr(keyBuf1, 0);
            keyBuf1[0] = keyBuf;
            SBUtils.releaseArray(keyBuf1);
            keyBuf = keyBuf1[0];
        }

        return result;
    }

    protected final int addAsymmetricPublicKey(int sessionIndex, TElKeyMaterial key, byte[] name, byte[] id, boolean isExportable)
    {
        int result;
        result = 0;
        TElCustomCryptoKey keyCtx = null;
        TSBInteger z = new TSBInteger();
        TElPKCS11SessionInfo ss = null;
        TElCPParameters param = null;
        byte[] p = new byte[0];
        byte[] g = new byte[0];
        byte[] keyBuf = new byte[0];
        byte[] dynBuf = new byte[0];
        param = new TElCPParameters();
        try
        {
            param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), SBCryptoProvUtils.getBufferFromBool(true), (byte)(0));
            if ((name != null ? name.length : 0) > 0)
            {
                param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), name, (byte)(0));
            }

            if ((id != null ? id.length : 0) > 0)
            {
                param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), id, (byte)(0));
            }

            if (key instanceof TElDHKeyMaterial)
            {
                p = ((TElDHKeyMaterial)(key)).getP();
                g = ((TElDHKeyMaterial)(key)).getG();
                param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), p, (byte)(0));
                param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), g, (byte)(0));
            }

            ss = (TElPKCS11SessionInfo)(FSessionList.getItem(sessionIndex));
            // Same two-step sizing as for the private key: savePublic first reports the needed
            // size in z, the buffer is sized to it and filled, then resized to the byte count z
            // reports.
            TSBInteger.assign(0).fpcDeepCopy(z);
            ((TElPublicKeyMaterial)(key)).savePublic(keyBuf, 0, z);
            keyBuf = (byte[]) system.fpc_setlength_dynarr_generic(keyBuf, new byte[TSBInteger.assign(z)], false, true);
            ((TElPublicKeyMaterial)(key)).savePublic(keyBuf, 0, z);
            keyBuf = (byte[]) system.fpc_setlength_dynarr_generic(keyBuf, new byte[TSBInteger.assign(z)], false, true);
            keyCtx = ss.getCryptoProvider().createKey(key.getCryptoKey().getAlgorithm(), 0, null);
            try
            {
                // No sensitive, private or create-public flags are passed here; the imported
                // object is a plain public key.
                keyCtx.importPublic(keyBuf, 0, TSBInteger.assign(z), param);
                dynBuf = keyCtx.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
                // Looks first for the key handle property, then for the public handle property,
                // and the public handle, when non-zero, sets the result.
                result = (SBCryptoProvUtils.getIntegerPropFromBuffer(dynBuf, 0) == 0 ? -1 : addKeyContext(ss, ss.getObjectByHandle(SBCryptoProvUtils.getIntegerPropFromBuffer(dynBuf, 0))));
                dynBuf = keyCtx.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
                if (SBCryptoProvUtils.getIntegerPropFromBuffer(dynBuf, 0) != 0)
                {
                    result = addKeyContext(ss, ss.getObjectByHandle(SBCryptoProvUtils.getIntegerPropFromBuffer(dynBuf, 0)));
                }

            }
            finally
            {
                ss.getCryptoProvider().releaseKey(new TElCustomCryptoKey[]{keyCtx});
            }

        }
        finally
        {
            Object __Tmp0[] = new Object[]{param};
            SBUtils.freeAndNil(__Tmp0);
            param = (TElCPParameters)__Tmp0[0];
            byte[][] dynBuf1 = new byte[1][];
            system.fpc_initialize_array_dynarr(dynBuf1, 0);
            dynBuf1[0] = dynBuf;
            SBUtils.releaseArray(dynBuf1);
            dynBuf = dynBuf1[0];
            byte[][] g1 = new byte[1][];
            system.fpc_initialize_array_dynarr(g1, 0);
            g1[0] = g;
            SBUtils.releaseArray(g1);
            g = g1[0];
            byte[][] p1 = new byte[1][];
            system.fpc_initialize_array_dynarr(p1, 0);
            p1[0] = p;
            SBUtils.releaseArray(p1);
            p = p1[0];
            byte[][] keyBuf1 = new byte[1][];
            system.fpc_initialize_array_dynarr(keyBuf1, 0);
            keyBuf1[0] = keyBuf;
            SBUtils.releaseArray(keyBuf1);
            keyBuf = keyBuf1[0];
        }

        return result;
    }

    /**
    *
    * Adds an SSH key to the storage, i.e. writes it to the PKCS#11 storage connected.
    */
    @Override
    public void add(TElSSHKey key)
    {
        // Writes to session 0, importing the private part when possible, as a non-exportable key,
        // with the default name and ID; this needs at least one open session.
        add(0, key, true, false, SBUtils.emptyArray(), SBUtils.emptyArray());
    }

    /**
    *
    * Adds an SSH key to the storage, i.e. writes it to the PKCS#11 storage connected.
    */
    public final void add(int sessionIndex, TElSSHKey key, boolean importPrivate, boolean isExportable, byte[] id, byte[] name)
    {
        // keyId starts as the caller's ID and is replaced only when that ID is empty.
        byte[] keyId = id;
        byte[] tmp = new byte[0];
        byte[] thumbprint = new byte[0];
        SBUtils.checkLicenseKey();
        if (((SBUtils.swSLicenseKeySet()) && !(SBUtils.swSPackageIncluded(1))))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        if (!FOpened)
            throw new EElSSHKeyStorageError(88104, "PKCS#11 storage is not opened");
        if ((sessionIndex < 0) || (FSessionList.getCount() - 1 < sessionIndex))
        {
            throw new EElSSHKeyStorageError(88104, "Index out of bounds");
        }

        FSharedResource.waitToWrite();
        try
        {
            // An empty name falls back to the key's comment as UTF-8 bytes.
            if ((name != null ? name.length : 0) == 0)
            {
                tmp = SBStrUtils.strToUTF8(key.getComment());
            }
            else
            {
                tmp = name;
            }

            // An empty ID becomes the text form of the 20-byte SHA-1 fingerprint, turned into
            // bytes, so the same key always gets the same ID.
            if ((id != null ? id.length : 0) == 0)
            {
                thumbprint = SBBufferUtils.digestToBinary160(key.getFingerprintSHA1());
                keyId = SBUtils.bytesOfString(SBBufferUtils.binaryToString(thumbprint));
            }

            // Only the public part is written when the caller declines the private part, the key
            // has none, or it cannot be extracted.
            if ((!importPrivate || !key.getIsPrivate() || !key.getIsExtractable()))
            {
                // With pcsoCreatePublicKeyObjects clear, the public-only case writes nothing at
                // all.
                if (SBPKCS11Base.pcsoCreatePublicKeyObjects == (getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects))
                {
                    addAsymmetricPublicKey(sessionIndex, key.getKeyMaterial(), tmp, keyId, isExportable);
                }

            }
            else
            {
                addAsymmetricKeyPair(sessionIndex, key.getKeyMaterial(), tmp, keyId, isExportable);
            }

        }
        finally
        {
            FSharedResource.done();
            byte[][] tmp1 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmp1, 0);
            tmp1[0] = tmp;
            SBUtils.releaseArray(tmp1);
            tmp = tmp1[0];
            byte[][] keyId1 = new byte[1][];
            system.fpc_initialize_array_dynarr(keyId1, 0);
            keyId1[0] = keyId;
            SBUtils.releaseArray(keyId1);
            keyId = keyId1[0];
            byte[][] thumbprint1 = new byte[1][];
            system.fpc_initialize_array_dynarr(thumbprint1, 0);
            thumbprint1[0] = thumbprint;
            SBUtils.releaseArray(thumbprint1);
            thumbprint = thumbprint1[0];
        }

    }

    /**
    *
    * Deletes a key from the storage by that key's index.
    */
    @Override
    public void remove(int index)
    {
        // Deletes the token objects behind one key entry, then drops and frees the entry.
        TElPKCS11SSHKey key = null;
        TElPKCS11SessionInfo ss = null;
        if (!FOpened)
            throw new EElSSHKeyStorageError(88104, "PKCS#11 storage is not opened");
        if ((index < 0) || (FKeyCtxList.getCount() - 1 < index))
        {
            throw new EElSSHKeyStorageError(88104, "Index out of bounds");
        }

        FSharedResource.waitToWrite();
        try
        {
            key = (TElPKCS11SSHKey)(FKeyCtxList.getItem(index));
            ss = key.FSession;
            // A zero handle means that half of the pair was never found, so only non-zero handles
            // are deleted.
            if (key.FPrivHandle != 0)
            {
                ss.removeObjectByHandle(key.FPrivHandle);
            }

            if (key.FPubHandle != 0)
            {
                ss.removeObjectByHandle(key.FPubHandle);
            }

            FKeyCtxList.remove(key);
            Object __Tmp0[] = new Object[]{key};
            SBUtils.freeAndNil(__Tmp0);
            key = (TElPKCS11SSHKey)__Tmp0[0];
        }
        finally
        {
            FSharedResource.done();
        }

    }

    /**
    *
    * Clears the storage, deleting the keys stored therein.
    */
    @Override
    public void clear()
    {
        // Always removes entry 0; each call shrinks the list, so the loop ends when it is empty
        // and every session's keys are deleted from the token.
        while (getCount() > 0)
        {
            remove(0);
        }

    }

    /**
    *
    * Searches the storage for the key specified in a parameter and returns its index, or -1 if search has failed.
    */
    @Override
    public int indexOf(TElSSHKey key)
    {
        int result;
        result = -1;
        byte[] md5 = new byte[0];
        byte[] sha1 = new byte[0];
        byte[] i_md5 = new byte[0];
        byte[] i_sha1 = new byte[0];
        int i;
        try
        {
            // The fingerprints of the key searched for are worked out once, outside the loop.
            md5 = SBBufferUtils.digestToBinary128(key.getFingerprintMD5());
            sha1 = SBBufferUtils.digestToBinary160(key.getFingerprintSHA1());
            i = -1;
            for (int stop = getCount() - 1, __Index = 0; __Index <= stop; __Index++)
            {
                i++;
                i_md5 = SBBufferUtils.digestToBinary128(getKey(i).getFingerprintMD5());
                i_sha1 = SBBufferUtils.digestToBinary160(getKey(i).getFingerprintSHA1());
                if (SBBufferUtils.compareContent(md5, i_md5) && SBBufferUtils.compareContent(sha1, i_sha1))
                {
                    return i;
                }

            }
        }
        finally
        {
            byte[][] sha11 = new byte[1][];
            system.fpc_initialize_array_dynarr(sha11, 0);
            sha11[0] = sha1;
            SBUtils.releaseArray(sha11);
            sha1 = sha11[0];
            byte[][] md51 = new byte[1][];
            system.fpc_initialize_array_dynarr(md51, 0);
            md51[0] = md5;
            SBUtils.releaseArray(md51);
            md5 = md51[0];
            byte[][] i_sha11 = new byte[1][];
            system.fpc_initialize_array_dynarr(i_sha11, 0);
            i_sha11[0] = i_sha1;
            SBUtils.releaseArray(i_sha11);
            i_sha1 = i_sha11[0];
            byte[][] i_md51 = new byte[1][];
            system.fpc_initialize_array_dynarr(i_md51, 0);
            i_md51[0] = i_md5;
            SBUtils.releaseArray(i_md51);
            i_md5 = i_md51[0];
        }

        return result;
    }

    /**
    *
    * Not supported; always throws.
    */
    @Override
    public int loadPublic(TElStream stream, int format)
    {
        throw new EElSSHKeyStorageError("Component does not support serialization");
    }

    /**
    *
    * Not supported; always throws.
    */
    @Override
    public int loadPublic(String fileName)
    {
        throw new EElSSHKeyStorageError("Component does not support serialization");
    }

    @Override
    public int savePublic(TElStream stream)
    {
        throw new EElSSHKeyStorageError("Component does not support serialization");
    }

    @Override
    public int savePublic(String fileName)
    {
        throw new EElSSHKeyStorageError("Component does not support serialization");
    }

    public TElPKCS11NSSParams getNSSParams()
    {
        return FNSSParams;
    }

    /**
     * Any running watcher is stopped first, so at most one thread exists.
     */
    protected final void startMonitoringThread(TSBPKCS11SlotEventMonitoringMode mode)
    {
        if (FMonitoringThread != null)
        {
            stopMonitoringThread();
        }

        if ((mode.fpcOrdinal()) != 0)
        {
            // The thread gets the module, the GUI sync flag, the poll delay, and a flag that is
            // true only for the mode with ordinal 2.
            FMonitoringThread = new TElSlotEventMonitoringThread(FModule, FSynchronizeGUI, (mode.fpcOrdinal()) == 2, FSlotEventMonitoringDelay);
            // The thread frees itself once it finishes; events come back through handleSlotEvent
            // found by name and signature.
            FMonitoringThread.setFreeOnTerminate(true);
            ((TElSlotEventMonitoringThread)FMonitoringThread).setOnSlotEvent(new TElSlotEventMonitoringThreadEvent(this, "handleSlotEvent", new Class[]{TObject.class, Integer.TYPE}));
            FMonitoringThread.resume();
        }

    }

    protected final void stopMonitoringThread()
    {
        if (FMonitoringThread != null)
        {
            // Waits for the thread to end before dropping the reference, so no slot event arrives
            // afterwards.
            FMonitoringThread.terminate();
            FMonitoringThread.waitFor();
            FMonitoringThread = null;
        }

    }

    /**
     * Finds the slot whose ID equals the event's slot ID and passes it to OnSlotEvent; unknown
     * slot IDs are ignored.
     */
    protected final void handleSlotEvent(TObject sender, int slotID)
    {
        TElPKCS11SlotInfo slot = null;
        slot = null;
        for (int stop = FModule.getSlotCount() - 1, __Index = 0; __Index <= stop; __Index++)
        {
            // The int ID is widened as unsigned before comparing, so an ID of -1 compares as
            // 4294967295.
            if (((long)slotID & 4294967295L) == FModule.getSlot(__Index).getSlotID())
            {
                slot = FModule.getSlot(__Index);
                break;
            }

        }
        if (slot == null)
            ;
        else
        {
            if (FOnSlotEvent.method.code != null)
            {
                FOnSlotEvent.invoke(this, slot);
            }

        }

    }

    /**
     * Returns the set provider, or the shared PKCS#11 provider when none is set; open() and
     * openSession() both rely on it.
     */
    protected final TElCustomCryptoProvider getSuitableCryptoProvider()
    {
        TElCustomCryptoProvider result;
        result = FCryptoProvider;
        if (FCryptoProvider == null)
        {
            return SBCryptoProvPKCS11.pkcs11CryptoProvider();
        }

        return result;
    }

    /**
     * Reloads one session's objects from the token and rebuilds that session's key entries.
     */
    protected final void refreshObjectList(int sessionIndex)
    {
        if (!FOpened)
            throw new EElSSHKeyStorageError(88104, "PKCS#11 storage is not opened");
        if ((sessionIndex < 0) || (FSessionList.getCount() - 1 < sessionIndex))
        {
            throw new EElSSHKeyStorageError(88104, "Index out of bounds");
        }

        TElPKCS11SessionInfo ss = (TElPKCS11SessionInfo)(FSessionList.getItem(sessionIndex));
        // Cached object instances are dropped before the list is read again from the token.
        ss.clearObjectInstances();
        ss.refreshObjectList();
        refreshKeyContexts(ss);
    }

    /**
     * Adds a public or private key object to the key list, merging it into an entry with the same
     * key ID; returns that entry's index, or -1 when the object is ignored or an error is
     * swallowed.
     */
    protected final int addKeyContext(TElPKCS11SessionInfo session, TElPKCS11Object obj)
    {
        int result;
        result = -1;
        byte[] id = new byte[0];
        TElPKCS11SSHKey ctx = null;
        TElPublicKeyMaterial keyMaterial = null;
        long privHandle;
        long pubHandle;
        int algorithm;
        try
        {
            // Only public and private key objects take part; any other object returns -1 at once.
            if (obj instanceof TElPKCS11PublicKeyObject)
            {
                id = ((TElPKCS11PublicKeyObject)(obj)).getKeyID();
                pubHandle = obj.getHandle();
                privHandle = 0;
            }
            else if (obj instanceof TElPKCS11PrivateKeyObject)
            {
                id = ((TElPKCS11PrivateKeyObject)(obj)).getKeyID();
                privHandle = obj.getHandle();
                pubHandle = 0;
            }
            else
            {
                return result;
            }

            // Looks for an entry with an equal key ID; a public and a private object sharing an ID
            // end up in one entry.
            for (int stop = getCount() - 1, __Index = 0; __Index <= stop; __Index++)
            {
                if (SBBufferUtils.compareContent(((TElPKCS11SSHKey)(getKey(__Index))).FKeyID, id))
                {
                    ctx = (TElPKCS11SSHKey)(getKey(__Index));
                    result = __Index;
                    break;
                }

            }
            if (ctx == null)
            {
                algorithm = ((TElPKCS11KeyObject)(obj)).getKeyType();
                // Objects whose key type is 32767 are skipped and give -1.
                if (algorithm == 32767)
                    return result;
                // The factory builds key material of the object's type on the session's provider;
                // the factory is freed right after.
                TElPublicKeyCryptoFactory ff = new TElPublicKeyCryptoFactory(session.getCryptoProvider());
                try
                {
                    keyMaterial = ff.createKeyInstance(algorithm);
                }
                finally
                {
                    Object __Tmp0[] = new Object[]{ff};
                    SBUtils.freeAndNil(__Tmp0);
                    ff = (TElPublicKeyCryptoFactory)__Tmp0[0];
                }

                boolean isPrivate = false;
                // If setting a handle property throws, the new key material is freed and the error
                // rethrown.
                try
                {
                    // The object's handle is always set as the key handle; a public object's
                    // handle is also set as the public handle.
                    keyMaterial.getCryptoKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(obj.getHandle()));
                    if (obj instanceof TElPKCS11PublicKeyObject)
                    {
                        keyMaterial.getCryptoKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(obj.getHandle()));
                    }
                    else if (obj instanceof TElPKCS11PrivateKeyObject)
                    {
                        isPrivate = true;
                    }
                    else
                        ;
                }
                catch (Throwable __dummyTryVar0)
                {
                    Object __Tmp1[] = new Object[]{keyMaterial};
                    SBUtils.freeAndNil(__Tmp1);
                    keyMaterial = (TElPublicKeyMaterial)__Tmp1[0];
                    throw __dummyTryVar0;
                }

                // The new entry keeps its session, key ID and material; it is marked private only
                // when the object is a private key.
                ctx = new TElPKCS11SSHKey();
                ctx.FSession = session;
                ctx.FKeyID = id;
                ctx.intSetKeyMaterial(keyMaterial);
                ctx.intSetIsPrivate(isPrivate);
                // The two recognised key-type codes map to algorithms 0 and 1; any other code maps
                // to 65535.
                switch (algorithm)
                {
                    case 29697 :
                        ctx.intSetAlgorithm(0);
                        break;
                        
                    case 29698 :
                        ctx.intSetAlgorithm(1);
                        break;
                        
                    default :
                        ctx.intSetAlgorithm(65535);
                
                }
                // Only the handle of the object's own kind is non-zero, so just one of the two
                // handles is filled here.
                if (pubHandle != 0)
                {
                    ctx.FPubHandle = pubHandle;
                }

                if (privHandle != 0)
                {
                    ctx.FPrivHandle = privHandle;
                }

                // Refreshes the entry from its updated material before it is appended.
                ctx.update();
                result = FKeyCtxList.add_2(ctx);
            }
            else
            {
                // For an existing entry, a public object sets the public handle and a private
                // object replaces the key handle and marks the entry private.
                if (obj instanceof TElPKCS11PublicKeyObject)
                {
                    ctx.getKeyMaterial().getCryptoKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(obj.getHandle()));
                }
                else if (obj instanceof TElPKCS11PrivateKeyObject)
                {
                    ctx.getKeyMaterial().getCryptoKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(obj.getHandle()));
                    ctx.intSetIsPrivate(true);
                }
                else
                    ;
                if (pubHandle != 0)
                    ctx.FPubHandle = pubHandle;
                if (privHandle != 0)
                    ctx.FPrivHandle = privHandle;
                ctx.update();
            }

        }
        catch (Exception __Exc0)
        {
            // Errors go through the default handler; when it does not rethrow, the result keeps
            // its last value.
            if (SBBaseClasses.defaultExceptionHandler(__Exc0, this.getInternalObjectID()))
                throw __Exc0;
        }
        finally
        {
            byte[][] id1 = new byte[1][];
            system.fpc_initialize_array_dynarr(id1, 0);
            id1[0] = id;
            SBUtils.releaseArray(id1);
            id = id1[0];
        }

        return result;
    }

    /**
     * Drops and frees every entry of this session, then rebuilds them from the session's current
     * key objects.
     */
    protected final void refreshKeyContexts(TElPKCS11SessionInfo ss)
    {
        int i;
        i = 0;
        // The index stays put after a removal, because the next entry shifts into that position.
        while (FKeyCtxList.getCount() > i)
        {
            if (((TElPKCS11SSHKey)(FKeyCtxList.getItem(i))).FSession == ss)
            {
                TElPKCS11SSHKey sshKey = (TElPKCS11SSHKey)(FKeyCtxList.getItem(i));
                FKeyCtxList.removeAt(i);
                Object __Tmp0[] = new Object[]{sshKey};
                SBUtils.freeAndNil(__Tmp0);
                sshKey = (TElPKCS11SSHKey)__Tmp0[0];
            }
            else
                i++;
        }
        // Errors for one object go through the default handler, so by default the remaining
        // objects are still added.
        for (int stop = ss.getObjectCount() - 1, __Index = 0; __Index <= stop; __Index++)
        {
            if (ss.getObject(__Index) instanceof TElPKCS11KeyObject)
            {
                try
                {
                    addKeyContext(ss, ss.getObject(__Index));
                }
                catch (Exception __Exc0)
                {
                    if (SBBaseClasses.defaultExceptionHandler(__Exc0, this.getInternalObjectID()))
                        throw __Exc0;
                }

            }
        }
    }

    /**
     * Routes a device notification for a known session handle to doNotification and returns 1 when
     * the handler sets cancel, else 0; unknown handles return 0.
     */
    protected final long handleNotification(long hSession, long deviceEvent)
    {
        long result;
        TElPKCS11SessionInfo ss = null;
        TSBBoolean cancel = new TSBBoolean();
        result = 0;
        ss = null;
        for (int stop = FSessionList.getCount() - 1, __Index = 0; __Index <= stop; __Index++)
        {
            if (((TElPKCS11SessionInfo)(FSessionList.getItem(__Index))).getHandle() == hSession)
            {
                ss = (TElPKCS11SessionInfo)(FSessionList.getItem(__Index));
                break;
            }

        }
        if (ss != null)
        {
            // A zero event becomes 1 and any other value becomes 0 before it reaches the handler.
            deviceEvent = (deviceEvent < 0 || deviceEvent != 0 ? 0 : 1);
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            doNotification(ss, deviceEvent, cancel);
            // The cancel flag starts false, so only the handler can turn the result into 1.
            if (TSBBoolean.assign(cancel))
            {
                result = 1;
            }

        }

        return result;
    }

    /**
     * Calls OnNotification only when a handler is assigned; the handler may set cancel.
     */
    protected void doNotification(TElPKCS11SessionInfo ss, long deviceEvent, TSBBoolean cancel)
    {
        if (FOnNotification.method.code != null)
        {
            FOnNotification.invoke(this, ss, deviceEvent, cancel);
        }

    }

    /**
     * Frees every key entry for the given session, or every entry when the session is null, under
     * the write lock.
     */
    protected final void clearKeys(TElPKCS11SessionInfo ss)
    {
        int i;
        i = 0;
        FSharedResource.waitToWrite();
        try
        {
            while (FKeyCtxList.getCount() > i)
            {
                // As elsewhere, the index grows only past kept entries, because a removal shifts
                // the next entry into position i.
                if ((ss == null) || ((TElPKCS11SSHKey)(FKeyCtxList.getItem(i))).FSession == ss)
                {
                    ((TElPKCS11SSHKey)(FKeyCtxList.getItem(i))).Free();
                    FKeyCtxList.removeAt(i);
                }
                else
                    i++;
            }
        }
        finally
        {
            FSharedResource.done();
        }

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
