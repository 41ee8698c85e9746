/*
 * Wraps one object held in a PKCS#11 session, such as a data object or a certificate, as a generic
 * crypto object. It stores only a session handle and an object handle, not the object itself. Each
 * access finds the session by matching FSessionHandle against the provider module's sessions,
 * acquires the object by FHandle, works on it and releases it in a finally block. Handles can be
 * set through setObjectProp, which clone also uses to pass them on. Removing or copying token
 * objects runs inside the provider's enterCS/leaveCS pair.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

class TElPKCS11CryptoObject extends TElCustomCryptoObject
{
    /**
     * PKCS#11 object class. The values 0 and 1 select the data and certificate paths below; the
     * unavailable marker set by reset makes getData return an empty array.
     */
    protected long FObjectClass;
    /**
     * Handle of the owning session. getSession looks the session up by this value, so a handle
     * that matches no session of the module makes getSession throw error 88104.
     */
    protected long FSessionHandle;
    /**
     * Object handle within that session. 0 means no object: getObjectHandle then returns an empty
     * string and persistentiate throws 88120.
     */
    protected long FHandle;
    /**
     * Cached CKA_ID value, which getObjectProp fills lazily while it is empty.
     */
    protected byte[] FKeyID;
    /**
     * When true, dropObject removes the object from its session instead of only clearing the
     * handle.
     */
    protected boolean FDisposeTokenObject;

    /**
     * Callable wrapper used by create; invoke passes the provider as the only argument and casts
     * the returned object to this class.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {

        }

        public CreateProcVar(Object o, String s, Class[] cs)
        {
            super(o, s, cs);
        }

        public CreateProcVar(TMethod method)
        {
            super(method);
        }

        public final TElPKCS11CryptoObject invoke(TElCustomCryptoProvider param0)
        {
            return ((TElPKCS11CryptoObject)invokeObjectFunc(new Object[]{param0}));
        }
    }

    /**
     * Calls reset after the base constructor, so both handles start at 0 and the class starts at
     * the unavailable marker.
     */
    public TElPKCS11CryptoObject(TElCustomCryptoProvider acryptoProvider)
    {
        super(acryptoProvider);
        reset();

    }

    /**
     * Returns the module of the provider that owns context.owner. Fails with 88105 when that
     * provider is not a PKCS#11 provider or its FModule is null.
     */
    public static final TElPKCS11Module getModule(CryptoProvPKCS11Vars303 context)
    {
        TElPKCS11Module _module = (context.owner.FCryptoProvider instanceof TElPKCS11CryptoProvider && ((TElPKCS11CryptoProvider) context.owner.FCryptoProvider).FModule != null) ? ((TElPKCS11CryptoProvider) context.owner.FCryptoProvider).FModule : null;
        if (_module == null)
        {
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
        }

        return _module;
    }

    /**
     * Linear search of the module's sessions, where the first handle equal to FSessionHandle wins.
     * Example: with sessions whose handles are 5 and 9 and FSessionHandle 9, the loop stops at
     * index 1. If nothing matches, it throws 88104.
     */
    protected final TElPKCS11SessionInfo getSession()
    {
        TElPKCS11SessionInfo result = null;

        CryptoProvPKCS11Vars303 session_lvars = new CryptoProvPKCS11Vars303();
        session_lvars.owner = this;
        TElPKCS11Module _module = getModule(session_lvars);

            for (int I = 0; I <= _module.getSessionCount() - 1; I++)
            {
                if (_module.getSession(I).getHandle() == FSessionHandle)
                {
                    result = _module.getSession(I);
                    break;
                }
            }

        if (result == null)
        {
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
        }

        return result;
    }

    /**
     * Clears the object handle. If FDisposeTokenObject is set, it also removes the object from its
     * session under the provider lock. The inner finally clears FHandle and the dispose flag even
     * when removal throws, so a later call does not try the removal again.
     */
    protected final void dropObject()
    {
        if (FHandle != 0)
        {
            if (!FDisposeTokenObject)
            {
                FHandle = 0;
            }
            else
            {
                TElPKCS11SessionInfo session = getSession();
                ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();
                try
                {
                    TElPKCS11Object temp_element = session.acquireObject(FHandle);
                    TElPKCS11Object object = (temp_element);
                    try
                    {
                        session.removeObject(object);
                    }
                    finally
                    {
                        FHandle = 0;
                        FDisposeTokenObject = false;
                    }
                }
                finally
                {
                    ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
                }
            }
        }
    }

    protected final void setKeyContainer(TElCustomCryptoKeyContainer value)
    {
        FKeyContainer = value;
    }

    @Override
    public byte[] getData()
    {
        // Starts empty, so any other object class, including the reset marker, yields an empty
        // array without touching the session.
        byte[] result = SBUtils.emptyArray();
        if (FObjectClass == 0/*CKO_DATA*/ || FObjectClass == 1/*CKO_CERTIFICATE*/)
        {
            TElPKCS11SessionInfo session = getSession();
            TElPKCS11Object temp_element_1 = session.acquireObject(FHandle);
            TElPKCS11Object object = (temp_element_1);
            // The lookup happens before the try, so a missing handle throws 88119 without any
            // release call.
            if (object == null) throw new EElPKCS11CryptoProviderError(88119, "Object with the provided handle was not found");

            try
            {
                // A data object or an X.509 certificate object yields its value; any other object
                // type leaves the result empty.
                if (object instanceof TElPKCS11DataObject)
                {
                    result = ((TElPKCS11DataObject) object).getValue();
                }
                else if (object instanceof TElPKCS11X509CertificateObject)
                {
                    result = ((TElPKCS11X509CertificateObject) object).getValue();
                }
            }
            finally
            {
                // releaseObject takes a one-element array so it can update the reference, and the
                // updated value is read back afterwards.
                TElPKCS11Object[] temp_refvar = {object};
                session.releaseObject(temp_refvar);
                object = temp_refvar[0];
            }
        }

        return result;
    }

    @Override
    public void putData(byte[] values, int valueOff, int value_size)
    {
        // Only data objects (class 0) may be written. Any other class, including an object after
        // reset, fails with 88124.
        if (FObjectClass != 0)
        {
            throw new EElPKCS11CryptoProviderError(88124, "Cannot change object");
        }

        TElPKCS11SessionInfo session = getSession();
        TElPKCS11Object temp_element = session.acquireObject(FHandle);
        TElPKCS11Object object = (temp_element);

        if (object == null) throw new EElPKCS11CryptoProviderError(88119, "Object with the provided handle was not found");

        try
        {
            // Stores the value_size bytes that start at valueOff. Other object types ignore the
            // write without an error.
            if (object instanceof TElPKCS11DataObject)
            {
                ((TElPKCS11DataObject) object).setValue(SBBufferUtils.cloneArray(values, valueOff, value_size));
            }
        }
        finally
        {
            TElPKCS11Object[] temp_refvar = {object};
            session.releaseObject(temp_refvar);
            object = temp_refvar[0];
        }
    }

    @Override
    public void getData(TElStream dataStream)
    {
        // Writes the whole value from getData to the stream, then releases the buffer even if the
        // write fails. A null array writes zero bytes.
        byte[] data = getData();
        try
        {
            dataStream.write(data, 0, data != null ? data.length : 0);
        }
        finally
        {
            byte[][] temp_refvar = new byte[1][];
            system.fpc_initialize_array_dynarr(temp_refvar, 0);
            temp_refvar[0] = data;
            SBUtils.releaseArray(temp_refvar);
            data = temp_refvar[0];
        }
    }

    @Override
    public void putData(TElStream dataStream)
    {
        // Sizes the buffer to streamSize of the stream cast to int, fills it with a single read,
        // then hands it to the byte-array putData.
        byte[] data = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[(int) SBStreams.streamSize(dataStream)], false, true);
        try
        {
            dataStream.read(data, 0, (data != null ? data.length : 0));
            putData(data, 0, data != null ? data.length : 0);
        }
        finally
        {
            byte[][] temp_refvar = new byte[1][];
            system.fpc_initialize_array_dynarr(temp_refvar, 0);
            temp_refvar[0] = data;
            SBUtils.releaseArray(temp_refvar);
            data = temp_refvar[0];
        }
    }

    @Override
    public String getObjectHandle()
    {
        // Formats the handle with getStringFromInt64; an unset handle gives an empty string.
        return (FHandle == 0) ? "" : SBCryptoProvUtils.getStringFromInt64(FHandle);
    }

    @Override
    public void commit(TElCPParameters parameters)
    {
        // nothing to do
    }

    @Override
    public void update(TElCPParameters parameters)
    {
        // nothing to do
    }

    @Override
    public long getSize()
    {
        long result = 0;
        TElPKCS11SessionInfo session = getSession();
        TElPKCS11Object temp_element = session.acquireObject(FHandle);
        TElPKCS11Object object = (temp_element);

        // A handle that no longer resolves reports size 0 instead of throwing, unlike getData and
        // putData.
        if (object == null) return result;

        try
        {
            result = object.getObjectSize();
        }
        finally
        {
            TElPKCS11Object[] temp_refvar = {object};
            session.releaseObject(temp_refvar);
            object = temp_refvar[0];
        }

        return result;

    }

    @Override
    public TElCustomCryptoObject clone(TElCPParameters parameters)
    {
        // The provider's createObject builds the copy, and the cast requires that it return this
        // class. Only the object class is copied directly.
        TElCustomCryptoObject result = getCryptoProvider().createObject(parameters);
        TElPKCS11CryptoObject _result = (TElPKCS11CryptoObject) result;

        _result.FObjectClass = FObjectClass;

        // For a session that is not on-demand, both handles go through setObjectProp. For an
        // on-demand session, the copy first drops any object it was set to dispose, then takes
        // both handles directly. Either way both objects end up with the same session and object
        // handles.
        if (!getSession().getIsOnDemandSession())
        {
            result.setObjectProp(TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FSessionHandle));
            result.setObjectProp(TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_PKCS11_OBJ_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FHandle));
        }
        else
        {
            if (_result.FDisposeTokenObject)
            {
                _result.dropObject();
            }

            _result.FSessionHandle = FSessionHandle;
            _result.FHandle = FHandle;
        }

        return result;
    }

    /**
     * Clears the object's contents.
     */
    @Override
    public void clear()
    {
        reset();
    }

    @Override
    public void persistentiate(TElCPParameters parameters)
    {
        TElPKCS11Object tokenObject = null;

        TElPKCS11SessionInfo session = getSession();
        // The session is looked up before the handle check, so an unknown session fails with 88104
        // before an unset handle can fail with 88120.
        if (FHandle == 0)
        {
            throw new EElPKCS11CryptoProviderError(88120, "Object has not been initialized");
        }
        TElPKCS11Object temp_element = session.acquireObject(FHandle);
        TElPKCS11Object _object = (temp_element);
        try
        {
            // Objects whose token flag is already set are rejected with 88109.
            if ((_object).getToken())
            {
                throw new EElPKCS11CryptoProviderError(88109, "Object is already persistent");
            }

            ((TElPKCS11CryptoProvider) FCryptoProvider).enterCS();
            try
            {
                TElPKCS11Object[] temp_object = {null};
                // The object returned through temp_object replaces FHandle; the source object is
                // only released, not removed.
                session.copyObject(_object, true, true, true,
                        null, temp_object);
                tokenObject = temp_object[0];
                FHandle = tokenObject.getHandle();
            }
            finally
            {
                ((TElPKCS11CryptoProvider) FCryptoProvider).leaveCS();
            }
        }
        finally
        {
            // Both references are released whether or not the copy succeeded.
            TElPKCS11Object[] temp_refvar = {_object};
            session.releaseObject(temp_refvar);
            _object = temp_refvar[0];
            TElPKCS11Object[] temp_refvar1 = {tokenObject};
            session.releaseObject(temp_refvar1);
            tokenObject = temp_refvar1[0];
        }
    }

    @Override
    public byte[] getObjectProp(byte[] propId, byte[] value)
    {
        // A property id that matches none of the branches returns the passed-in value unchanged.
        if (SBBufferUtils.compareContent(propId, SBCryptoProv.SB_OBJPROP_PKCS11_OBJ_HANDLE))
        {
            value = SBCryptoProvUtils.getBufferFromInt64(FHandle);
        }
        else if (SBBufferUtils.compareContent(propId, SBCryptoProv.SB_OBJPROP_PKCS11_SESSION_HANDLE))
        {
            value = SBCryptoProvUtils.getBufferFromInt64(FSessionHandle);
        }
        else if (SBBufferUtils.compareContent(propId, SBCryptoProv.SB_OBJPROP_OBJECT_TYPE))
        {
            if (FObjectClass == 0/*CKO_DATA*/)
            {
                value = TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_DATA);
            }
            else if (FObjectClass == 1/*CKO_CERTIFICATE*/)
            {
                value = TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE);
            }
            else
            {
                value = TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_UNKNOWN);
            }
        }
        else if (SBBufferUtils.compareContent(propId, SBCryptoProv.SB_OBJPROP_ID))
        {
            // CKA_ID is read only while the cached id is empty and a handle is set. A read error
            // goes to defaultExceptionHandler, which decides whether it is rethrown; otherwise
            // FKeyID keeps its previous value.
            if ((FKeyID != null ? FKeyID.length : 0) == 0)
            {
                try
                {
                    if (FHandle != 0)
                    {
                        FKeyID = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider) FCryptoProvider).FModule, ((TElPKCS11CryptoProvider) FCryptoProvider).FSessionHandle, FHandle, 258);//CKA_ID
                    }
                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    {
                        throw e;
                    }
                }
            }

            value = SBBufferUtils.cloneArray(FKeyID);
        }
        return value;
    }

    @Override
    public void setObjectProp(byte[] propId, byte[] value)
    {
        // Handles are decoded from the buffer at offset 0; other property ids are ignored.
        if (SBBufferUtils.compareContent(propId, SBCryptoProv.SB_OBJPROP_PKCS11_OBJ_HANDLE))
        {
            FHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
        }
        else if (SBBufferUtils.compareContent(propId, SBCryptoProv.SB_OBJPROP_PKCS11_SESSION_HANDLE))
        {
            FSessionHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
        }
    }

    @Override
    public byte[] getObjectAttribute(byte[] attrId, TSBBoolean found, byte[] attribute)
    {
        // Attributes are not kept here: found is always set to false and the given attribute
        // buffer is returned as it came.
        TSBBoolean.assign(false).fpcDeepCopy(found);
        return attribute;
    }

    /**
     * Accepts and discards any attribute.
     */
    @Override
    public void setObjectAttribute(byte[] attrId, byte[] value, boolean addAttribute)
    {
    }

    @Override
    public boolean getIsPersistent()
    {
        // Always reports true, whatever the token flag that persistentiate checks.
        return true;
    }

    @Override
    public boolean getIsExportable()
    {
        return true;
    }

    /**
     * Unlike the provider constructor, this one skips reset, so the fields keep Java defaults:
     * class 0, both handles 0 and a null key id.
     */
    public TElPKCS11CryptoObject()
    {
    }

    /**
     * Instantiates class with the specified virtual constructor.
     * @param cryptoProvider Cryptoprovider to be provided to the new instance's constructor.
     * @return The new class instance.
     */
    public static TElPKCS11CryptoObject create(Class<? extends TElCustomCryptoObject> clazz, TElCustomCryptoProvider cryptoProvider)
    {
        // Binds CreateProcVar to the method named create__fpcvirtualclassmethod__ on clazz and
        // calls it with cryptoProvider, so the class passed in supplies the method that builds the
        // instance.
        CreateProcVar createProc = new CreateProcVar();
        new CreateProcVar(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(createProc);
        return createProc.invoke(cryptoProvider);
    }

    /**
     * Default target of create. It ignores clazz and builds this class through the resetting
     * constructor.
     */
    public static TElPKCS11CryptoObject create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoObject> clazz, TElCustomCryptoProvider cryptoProvider)
    {
        return new TElPKCS11CryptoObject(cryptoProvider);
    }

    /**
     * Returns the fields to the unset state. It does not call dropObject, so an object marked for
     * disposal is not removed from its session.
     */
    @Override
    public void reset()
    {
        FDisposeTokenObject = false;
        FSessionHandle = 0;
        FHandle = 0;
        FObjectClass = 0xFFFFFFFFL; // CK_UNAVAILABLE_INFORMATION
        FKeyID = new byte[0];
    }

    static
    {
        // Calls an empty hook, so loading the class has no further effect.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
