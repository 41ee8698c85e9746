/*
 * Wraps a PKCS#11 secret-key object on a token and exposes its boolean usage attributes, its check
 * value and its trust flags. Each getter either asks the token directly through TElPKCS11Utils,
 * using the module, the session handle and the object handle, or returns a field that
 * readProperties filled in, depending on FUseCachedProperties. Setters always write to the token
 * and never touch the cached fields, so after a set a cached read returns the old value until
 * readProperties runs again. When FCompatibleMode is set, the check value, wrap-with-trusted and
 * trusted attributes are never queried. Static create methods build instances through a reflective
 * proc-var that names a class method by string.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11SecretKeyObject extends TElPKCS11KeyObject
{

    /**
     * Cached attribute values start here. readProperties fills them, and getters read them only
     * while FUseCachedProperties is true.
     */
    protected boolean FPropSensitive;

    protected boolean FPropCanEncrypt;

    protected boolean FPropCanDecrypt;

    protected boolean FPropCanSign;

    protected boolean FPropCanVerify;

    protected boolean FPropCanWrap;

    protected boolean FPropCanUnwrap;

    protected boolean FPropExtractable;

    protected boolean FPropAlwaysSensitive;

    protected boolean FPropNeverExtractable;

    /**
     * Cached CKA_CHECK_VALUE bytes. This is an empty array in compatible mode, not null, once
     * readProperties has run.
     */
    protected byte[] FPropChecksum;

    protected boolean FPropWrapWithTrusted;

    protected boolean FPropTrusted;

    /**
     * Releases the cached checksum before base cleanup. SBUtils.releaseArray works on a
     * one-element holder, so the field is read back from slot 0 afterwards to pick up whatever the
     * release left there.
     */
    public void Destroy()
    {
                byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = FPropChecksum;
            SBUtils.releaseArray(tempVar);
            FPropChecksum = tempVar[0];
        // Base cleanup runs last, after this subclass's own array is released.
        super.Destroy();
    }


    /**
     * Adds nothing to the base load.
     */
    protected void load()
    {
        super.load();
    }

    /**
     * Marks the instance as a secret key. FObjectClass holds the raw PKCS#11 object class number
     * that goes with this type.
     */
    protected void init()
    {
        FObjectType = TSBPKCS11ObjectType.otSecretKey;

        // CKO_SECRET_KEY
        FObjectClass = 4L;
    }

    /**
     * In live mode each call makes one token query, and false is passed as the helper's fallback
     * value. The cached field is ignored entirely.
     */
    public final boolean getSensitive()
    {
        if (!FUseCachedProperties)
            return
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259, false // CKA_SENSITIVE
);
        else
            return FPropSensitive;
    }

    /**
     * Writes straight to the token whatever FUseCachedProperties is. FPropSensitive is not
     * updated, so a cached getter keeps returning the value from the last readProperties.
     */
    public final void setSensitive(boolean Value)
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
            FHandle, 259L, Value); // CKA_SENSITIVE
    }
    public final boolean getCanEncrypt()
    {
        if (!FUseCachedProperties)
            return
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, false // CKA_ENCRYPT
);
        else
            return FPropCanEncrypt;
    }

    /**
     * Like the other setters, this changes only the token attribute and not FPropCanEncrypt.
     */
    public final void setCanEncrypt(boolean Value)
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
            FHandle, 260L, Value); // CKA_ENCRYPT
    }
    public final boolean getCanDecrypt()
    {
        if (!FUseCachedProperties)
            return
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, false // CKA_DECRYPT
);
        else
            return FPropCanDecrypt;
    }

    public final void setCanDecrypt(boolean Value)
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
            FHandle, 261L, Value); // CKA_DECRYPT
    }
    public final boolean getCanSign()
    {
        if (!FUseCachedProperties)
            return
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, false // CKA_SIGN
);
        else
            return FPropCanSign;
    }

    public final void setCanSign(boolean Value)
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
            FHandle, 264L, Value); // CKA_SIGN
    }
    public final boolean getCanVerify()
    {
        if (!FUseCachedProperties)
            return
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, false // CKA_VERIFY
);
        else
            return FPropCanVerify;
    }

    public final void setCanVerify(boolean Value)
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
            FHandle, 266L, Value); // CKA_VERIFY
    }
    public final boolean getCanWrap()
    {
        if (!FUseCachedProperties)
            return
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, false // CKA_WRAP
);
        else
            return FPropCanWrap;
    }

    public final void setCanWrap(boolean Value)
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
            FHandle, 262L, Value); // CKA_WRAP
    }
    public final boolean getCanUnwrap()
    {
        if (!FUseCachedProperties)
            return
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, false // CKA_UNWRAP
);
        else
            return FPropCanUnwrap;
    }

    public final void setCanUnwrap(boolean Value)
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
            FHandle, 263L, Value); // CKA_UNWRAP
    }
    /**
     * Uses attribute 354, the same number that readProperties reads into FPropExtractable. The two
     * must stay in step.
     */
    public final boolean getExtractable()
    {
        if (!FUseCachedProperties)
            return
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, false // CKA_EXTRACTABLE
);
        else
            return FPropExtractable;
    }

    public final void setExtractable(boolean Value)
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
            FHandle, 354L, Value); // CKA_EXTRACTABLE
    }
    /**
     * There is no setter for this flag or for NeverExtractable, because PKCS#11 treats both as
     * read-only values kept by the token.
     */
    public final boolean getAlwaysSensitive()
    {
        if (!FUseCachedProperties)
            return
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 357L, false // CKA_ALWAYS_SENSITIVE
);
        else
            return FPropAlwaysSensitive;
    }

    public final boolean getNeverExtractable()
    {
        if (!FUseCachedProperties)
            return
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 356L, false // CKA_NEVER_EXTRACTABLE
);
        else
            return FPropNeverExtractable;
    }

    /**
     * In live mode under compatible mode, a fresh empty array comes back with no token call.
     * Otherwise attribute 144 is read with an empty array as the fallback. In cached mode the
     * field itself is returned, so a caller that changes the bytes changes the cache.
     */
    public final byte[] getChecksum()
    {
        if (!FUseCachedProperties)
        {

            if (FCompatibleMode)
                return SBUtils.emptyArray();
            else
                return
                TElPKCS11Utils.
getBufferTypeAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 144L, SBUtils.emptyArray() // CKA_CHECK_VALUE
);
        }
        else
            return FPropChecksum;
    }

    /**
     * In live mode under compatible mode this is always false without querying the token. Cached
     * mode returns whatever readProperties stored, which is also false in compatible mode.
     */
    public final boolean getWrapWithTrusted()
    {
        if (!FUseCachedProperties)
        {

            if (FCompatibleMode)
                return false;
            else
                return
                TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, false // CKA_WRAP_WITH_TRUSTED
);
        }
        else
            return FPropWrapWithTrusted;
    }

    /**
     * In compatible mode the call does nothing and raises no error, so the token value stays as it
     * was.
     */
    public final void setWrapWithTrusted(boolean Value)
    {

        if (!FCompatibleMode)
            TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
                FHandle, 528L, Value); // CKA_WRAP_WITH_TRUSTED

    }
    /**
     * Follows the same compatible-mode rule as getWrapWithTrusted, reading attribute 134 only
     * outside that mode.
     */
    public final boolean getTrusted()
    {
        if (!FUseCachedProperties)
        {

            if (FCompatibleMode)
                return false;
            else
                return
                TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, false // CKA_TRUSTED
);
        }
        else
            return FPropTrusted;
    }

    /**
     * Ignored in compatible mode, like setWrapWithTrusted.
     */
    public final void setTrusted(boolean Value)
    {

        if (!FCompatibleMode)
            TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
                FHandle, 134L, Value); // CKA_TRUSTED

    }
    /**
     * Refreshes every cached field from the token. It runs whether or not FUseCachedProperties is
     * set, and base attributes are read first through super. That makes ten boolean queries, plus
     * three more outside compatible mode. Each attribute number here must match the one its getter
     * uses, or cached and live reads will disagree.
     */
    public void readProperties()
    {
        super.readProperties();

        FPropSensitive =
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, false
);
        FPropCanEncrypt =
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, false
);
        FPropCanDecrypt =
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, false
);
        FPropCanSign =
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, false
);
        FPropCanVerify =
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, false
);
        FPropCanWrap =
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, false
);
        FPropCanUnwrap =
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, false
);
        FPropExtractable =
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, false
);
        FPropAlwaysSensitive =
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 357L, false
);
        FPropNeverExtractable =
            TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 356L, false
);

        // This branch decides between 13 and 10 token queries. In compatible mode the three fields
        // get exactly what the live getters would return, false or empty, so both read paths
        // agree.
        if (!FCompatibleMode)
        {
            FPropChecksum =
                TElPKCS11Utils.
getBufferTypeAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 144L, SBUtils.emptyArray()
);
            FPropWrapWithTrusted =
                TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, false
);
            FPropTrusted =
                TElPKCS11Utils.
getBooleanAttribute
(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, false
);
        }
        else
        {
            FPropChecksum = SBUtils.emptyArray();
            FPropWrapWithTrusted = false;
            FPropTrusted = false;
        }
    }

    /**
     * Has no body, so calling it builds no key material for this class.
     */
    protected void createKeyMaterial()
    {
    }

    public TElPKCS11SecretKeyObject() {
        super();
    }

    /**
     * Hands every argument unchanged to the base constructor.
     */
    public TElPKCS11SecretKeyObject(TElPKCS11Module aModule, TElPKCS11SessionInfo
        aSession, TElPKCS11SlotInfo aSlot, long aHandle, boolean aReadAll,
        TElCustomCryptoProvider aCryptoProvider) {
        super(aModule, aSession, aSlot, aHandle, aReadAll, aCryptoProvider);
    }


    /**
     * Binds a proc-var by reflection to create__fpcvirtualclassmethod__ on cls with the parameter
     * types {Class}. fpcDeepCopy then copies that binding into factory before the call. Because
     * the lookup goes by the name string, renaming the target method breaks this only at runtime.
     */
    public static TElPKCS11SecretKeyObject create(Class<? extends TElPKCS11Object> cls)
    {
        CreateNoArgsProcVar factory = new CreateNoArgsProcVar();
                // This temporary proc-var exists only to be deep-copied into factory. It is not
                // used after this line.
                new CreateNoArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).
                    fpcDeepCopy(factory);
        return factory.invoke();
    }

    /**
     * Works like the no-argument create, but the Class array lists all seven parameter types in
     * declaration order. The six runtime arguments are forwarded to the located method.
     */
    public static TElPKCS11SecretKeyObject create(
            Class<? extends TElPKCS11Object> cls,
            TElPKCS11Module aModule,
            TElPKCS11SessionInfo aSession,
            TElPKCS11SlotInfo aSlot,
            long aHandle,
            boolean aReadAll,
            TElCustomCryptoProvider aCryptoProvider)
    {
        CreateWithArgsProcVar factory = new CreateWithArgsProcVar();
        new CreateWithArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class}).
                fpcDeepCopy(factory);
        return factory.invoke(aModule, aSession, aSlot, aHandle, aReadAll, aCryptoProvider);
    }

    /**
     * Reflective target of the no-argument create. Its name and parameter list must match the
     * string and Class array used there.
     */
    public static TElPKCS11SecretKeyObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls) {
        return new TElPKCS11SecretKeyObject();
    }

    /**
     * Has an empty body, so the static initializer that calls it sets nothing.
     */
    public static void fpc_init_typed_consts_helper(){
    }

    /**
     * Reports this concrete class, not the base class, to the inherited code that asks for the
     * runtime type.
     */
    @Override
    protected Class getClassType() {
        return TElPKCS11SecretKeyObject.class;
    }

    /**
     * Reflective target of the seven-argument create. It builds the instance through the full
     * constructor.
     */
    public static TElPKCS11SecretKeyObject create__fpcvirtualclassmethod__(
            Class<? extends TElPKCS11Object> cls,
            TElPKCS11Module aModule,
            TElPKCS11SessionInfo aSession,
            TElPKCS11SlotInfo aSlot,
            long aHandle,
            boolean aReadAll,
            TElCustomCryptoProvider aCryptoProvider)
    {
        return new TElPKCS11SecretKeyObject(aModule, aSession, aSlot, aHandle, aReadAll, aCryptoProvider);
    }
    static {
        // Runs once when the class loads.
        fpc_init_typed_consts_helper();
    }

    /**
     * Private proc-var wrapper for the no-argument factory. It exists so the reflective call can
     * return a typed TElPKCS11SecretKeyObject.
     */
    private static final class CreateNoArgsProcVar extends FpcBaseProcVarType {
        public CreateNoArgsProcVar() {
        }

        public CreateNoArgsProcVar(TMethod aProcMethod) {
            super(aProcMethod);
        }

        public CreateNoArgsProcVar(Object aObj, String aMethodName, Class[] aParameterTypes) {
            super(aObj, aMethodName, aParameterTypes);
        }

        public final TElPKCS11SecretKeyObject invoke() {
            // The result of the reflective call is cast to this class. A method that returned
            // another type would throw ClassCastException here.
            return (TElPKCS11SecretKeyObject) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Proc-var wrapper for the seven-argument factory. Its invoke takes the six values that follow
     * the class argument.
     */
    private static final class CreateWithArgsProcVar extends FpcBaseProcVarType {
        public CreateWithArgsProcVar() {
        }

        public CreateWithArgsProcVar(TMethod aProcMethod) {
            super(aProcMethod);
        }

        public CreateWithArgsProcVar(Object aObj, String aMethodName, Class[] aParameterTypes) {
            super(aObj, aMethodName, aParameterTypes);
        }

        public final TElPKCS11SecretKeyObject invoke
                (TElPKCS11Module aModule,
                        TElPKCS11SessionInfo aSession,
                        TElPKCS11SlotInfo aSlot,
                        long aHandle,
                        boolean aReadAll,
                        TElCustomCryptoProvider aCryptoProvider)
        {
            // aHandle and aReadAll are boxed into the Object array. The element order must match
            // the Class array given in create, after the leading Class entry.
            return (TElPKCS11SecretKeyObject) invokeObjectFunc(new Object[]{aModule, aSession, aSlot, aHandle, aReadAll, aCryptoProvider});
        }
    }
}
