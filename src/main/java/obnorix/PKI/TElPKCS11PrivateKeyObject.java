/*
 * Represents a private-key object held on a PKCS#11 token and exposes its attributes as typed
 * properties. Each getter either asks the module live, through the session handle and object
 * handle, or returns a copy cached by readProperties, depending on FUseCachedProperties. Setters
 * always write straight to the token. In FCompatibleMode two attributes are never read or written
 * and report false. createKeyMaterial builds a key object bound to the same session and handle,
 * and the static create overloads pick the concrete class by calling a method looked up by name on
 * the class passed in.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;

public class TElPKCS11PrivateKeyObject extends TElPKCS11KeyObject
{
	static
	{
		// The helper has an empty body, so this initializer only makes the call.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Cached attribute values filled by readProperties; getters return these fields only while
	 * FUseCachedProperties is set, otherwise the fields are ignored.
	 */
	protected boolean FPropAlwaysAuthenticate ;
	protected boolean FPropAlwaysSensitive ;
	protected boolean FPropCanDecrypt ;
	protected boolean FPropCanSign ;
	protected boolean FPropCanSignDetached ;
	protected boolean FPropCanUnwrap ;
	protected boolean FPropExtractable ;
	protected boolean FPropNeverExtractable ;
	protected boolean FPropSensitive ;
	/**
	 * Cached subject buffer, released in Destroy.
	 */
	protected byte[] FPropSubject ;
	protected boolean FPropWrapWithTrusted ;

	@Override
	public void Destroy()
	{
		// The array is wrapped in a one-element holder so releaseArray can replace the reference;
		// the result is copied back into the field before the parent is destroyed.
		byte[][] __dummyFPropSubject3;
		__dummyFPropSubject3 = new byte[1][];
		system.fpc_initialize_array_dynarr(__dummyFPropSubject3, 0);
		__dummyFPropSubject3[0] = this.FPropSubject;
		SBUtils.releaseArray(__dummyFPropSubject3);
		this.FPropSubject = __dummyFPropSubject3[0];
		super.Destroy();
	}

	@Override
	protected void load()
	{
		// Adds nothing beyond the parent's loading.
		super.load();
	}

	@Override
	protected void init()
	{
		// Fixes the type tag and class value for this subclass; the parent's init is not called
		// here.
		this.FObjectType = TSBPKCS11ObjectType.otPrivateKey;
		this.FObjectClass = 3L;
	}

	@Override
	protected void createKeyMaterial()
	{
		TElPublicKeyCryptoFactory CryFactory;
		Object[] __dummyFKeyMaterial1;
		Object[] __dummyCryFactory1;

		// Any earlier key material is freed first, so calling this again replaces the old instance
		// instead of keeping it alongside the new one.
		if (this.FKeyMaterial != null)
		{
			__dummyFKeyMaterial1 = new Object[1];
			__dummyFKeyMaterial1[0] = this.FKeyMaterial;
			SBUtils.freeAndNil(__dummyFKeyMaterial1);
			this.FKeyMaterial = (TElKeyMaterial) __dummyFKeyMaterial1[0];
		}

		// Only algorithms accepted by isPublicKeyAlgorithm get key material; for any other
		// FKeyType the field stays null after the free above.
		if (SBConstants.isPublicKeyAlgorithm(this.FKeyType))
		{
			try
			{
				// The factory is built on the provider from getSuitableCryptoProvider and freed in
				// the finally block, even when createKeyInstance throws.
				CryFactory = new TElPublicKeyCryptoFactory(this.getSuitableCryptoProvider());
				try
				{
					this.FKeyMaterial = CryFactory.createKeyInstance(this.FKeyType);
				}
				finally
				{
					__dummyCryFactory1 = new Object[1];
					__dummyCryFactory1[0] = CryFactory;
					SBUtils.freeAndNil(__dummyCryFactory1);
					CryFactory = (TElPublicKeyCryptoFactory) __dummyCryFactory1[0];
				}
				// A null result means the factory made no instance for this key type, so no
				// handles are attached. A non-null result is cast to TElPublicKeyMaterial and
				// given the session and object handles so it can work with this token object.
				if (this.FKeyMaterial != null)
				{
					((TElPublicKeyMaterial) this.FKeyMaterial).setSessionHandle(this.FSession.getHandle());
					((TElPublicKeyMaterial) this.FKeyMaterial).setKeyHandle(this.FHandle);
				}
			}
			catch (Exception _e)
			{
				// Failures go to defaultExceptionHandler with an empty message; the exception is
				// rethrown only when the handler returns true, otherwise it is swallowed and
				// FKeyMaterial keeps whatever was assigned.
				if (SBBaseClasses.defaultExceptionHandler(_e, ""))
					throw _e;
			}
		}
	}

	public final byte[] getSubject()
	{
		// With caching off the subject is read live, and SBUtils.emptyArray() is passed as the
		// default buffer; with caching on the value from the last readProperties call is returned.
		return !this.FUseCachedProperties
			? TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 257L, SBUtils.emptyArray())
			: this.FPropSubject;
	}

	public final void setSubject(byte[] newValue)
	{
		// Writes to the token only; FPropSubject is not updated, so with caching on getSubject
		// shows the new value only after readProperties runs again.
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 257L, newValue);
	}

	public final boolean getSensitive()
	{
		// Each boolean getter passes false as its default and uses the same attribute code as its
		// setter and as readProperties.
		return !this.FUseCachedProperties
			? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 259L, false)
			: this.FPropSensitive;
	}

	public final void setSensitive(boolean newValue)
	{
		// Like every setter here, this leaves the cached field unchanged until the next
		// readProperties call.
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 259L, newValue);
	}

	public final boolean getCanDecrypt()
	{
		return !this.FUseCachedProperties
			? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 261L, false)
			: this.FPropCanDecrypt;
	}

	public final void setCanDecrypt(boolean newValue)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 261L, newValue);
	}

	public final boolean getCanSign()
	{
		return !this.FUseCachedProperties
			? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 265L, false)
			: this.FPropCanSign;
	}

	public final void setCanSign(boolean newValue)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 265L, newValue);
	}

	public final boolean getCanSignDetached()
	{
		return !this.FUseCachedProperties
			? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 264L, false)
			: this.FPropCanSignDetached;
	}

	public final void setCanSignDetached(boolean newValue)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 264L, newValue);
	}

	public final boolean getCanUnwrap()
	{
		return !this.FUseCachedProperties
			? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 263L, false)
			: this.FPropCanUnwrap;
	}

	public final void setCanUnwrap(boolean newValue)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 263L, newValue);
	}

	public final boolean getExtractable()
	{
		return !this.FUseCachedProperties
			? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 354L, false)
			: this.FPropExtractable;
	}

	public final void setExtractable(boolean newValue)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 354L, newValue);
	}

	/**
	 * This attribute and NeverExtractable below can be read but have no setter in this class.
	 */
	public final boolean getAlwaysSensitive()
	{
		return !this.FUseCachedProperties
			? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 357L, false)
			: this.FPropAlwaysSensitive;
	}

	public final boolean getNeverExtractable()
	{
		return !this.FUseCachedProperties
			? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 356L, false)
			: this.FPropNeverExtractable;
	}

	public final boolean getWrapWithTrusted()
	{
		// Three cases: caching on returns the cached field, which readProperties set to false in
		// compatible mode; caching off with FCompatibleMode true returns false without calling the
		// module; caching off with FCompatibleMode false reads the attribute live.
		return !this.FUseCachedProperties
			? !this.FCompatibleMode
				? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 528L, false)
				: false
			: this.FPropWrapWithTrusted;
	}

	public final void setWrapWithTrusted(boolean newValue)
	{
		// In compatible mode the call does nothing and raises no error, so the value is silently
		// dropped.
		if (!this.FCompatibleMode)
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 528L, newValue);
	}

	public final boolean getAlwaysAuthenticate()
	{
		// Same three cases as getWrapWithTrusted, so in compatible mode this reports false whether
		// or not caching is on.
		return !this.FUseCachedProperties
			? !this.FCompatibleMode
				? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 514L, false)
				: false
			: this.FPropAlwaysAuthenticate;
	}

	public final void setAlwaysAuthenticate(boolean newValue)
	{
		// Ignored in compatible mode, just like setWrapWithTrusted.
		if (!this.FCompatibleMode)
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 514L, newValue);
	}

	@Override
	public void readProperties()
	{
		// Attributes of the parent class are cached first; each call below then issues its own
		// module query through the current session.
		super.readProperties();
		this.FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 257L, SBUtils.emptyArray());
		this.FPropSensitive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 259L, false);
		this.FPropCanDecrypt = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 261L, false);
		this.FPropCanSign = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 265L, false);
		this.FPropCanSignDetached = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 264L, false);
		this.FPropCanUnwrap = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 263L, false);
		this.FPropExtractable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 354L, false);
		this.FPropAlwaysSensitive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 357L, false);
		this.FPropNeverExtractable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 356L, false);

		// In compatible mode the two attributes are not queried, and their caches are forced to
		// false so cached and live getters agree.
		if (!this.FCompatibleMode)
		{
			this.FPropWrapWithTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 528L, false);
			this.FPropAlwaysAuthenticate = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 514L, false);
		}
		else
		{
			this.FPropWrapWithTrusted = false;
			this.FPropAlwaysAuthenticate = false;
		}
	}

	public TElPKCS11PrivateKeyObject()
	{
		super();
	}

	public TElPKCS11PrivateKeyObject(TElPKCS11Module aModule, TElPKCS11SessionInfo aSession, TElPKCS11SlotInfo aSlot, long aHandle, boolean aLoadPrivate, TElCustomCryptoProvider CryptoProvider)
	{
		super(aModule, aSession, aSlot, aHandle, aLoadPrivate, CryptoProvider);
	}

	public static TElPKCS11PrivateKeyObject create(Class<? extends TElPKCS11Object> aClass)
	{
		// dispatch to the virtual class method of aClass
		CreateNoArgsProcVar procVar = new CreateNoArgsProcVar();
		// Looks up a static method named create__fpcvirtualclassmethod__ on aClass with the given
		// parameter list, so a subclass passed as aClass can supply its own instance. The binding
		// is deep-copied into procVar and then invoked.
		new CreateNoArgsProcVar(aClass, "create__fpcvirtualclassmethod__", new Class[]{
			Class.class
		}).fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	public static TElPKCS11PrivateKeyObject create(Class<? extends TElPKCS11Object> aClass, TElPKCS11Module aModule, TElPKCS11SessionInfo aSession, TElPKCS11SlotInfo aSlot, long aHandle, boolean aLoadPrivate, TElCustomCryptoProvider CryptoProvider)
	{
		// dispatch to the virtual class method of aClass
		CreateWithArgsProcVar procVar = new CreateWithArgsProcVar();
		new CreateWithArgsProcVar(aClass, "create__fpcvirtualclassmethod__", new Class[]{
			Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class
		}).fpcDeepCopy(procVar);
		// aHandle and aLoadPrivate are boxed into the argument array built by
		// CreateWithArgsProcVar.invoke.
		return procVar.invoke(aModule, aSession, aSlot, aHandle, aLoadPrivate, CryptoProvider);
	}

	public static TElPKCS11PrivateKeyObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> aClass)
	{
		// aClass is ignored here, so this always builds this exact class.
		return new TElPKCS11PrivateKeyObject();
	}

	public static TElPKCS11PrivateKeyObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> aClass, TElPKCS11Module aModule, TElPKCS11SessionInfo aSession, TElPKCS11SlotInfo aSlot, long aHandle, boolean aLoadPrivate, TElCustomCryptoProvider CryptoProvider)
	{
		// Passes every argument unchanged to the full constructor, again ignoring aClass.
		return new TElPKCS11PrivateKeyObject(aModule, aSession, aSlot, aHandle, aLoadPrivate, CryptoProvider);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	@Override
	protected Class getClassType()
	{
		// Returns this class literal, so a subclass that does not override it reports this class.
		return TElPKCS11PrivateKeyObject.class;
	}

	/**
	 * Wraps a reflective binding to a no-argument creation method; invoke casts the result, so a
	 * target returning another type throws ClassCastException.
	 */
	private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
	{
		public CreateNoArgsProcVar()
		{
		}

		public CreateNoArgsProcVar(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateNoArgsProcVar(TMethod method)
		{
			super(method);
		}

		public final TElPKCS11PrivateKeyObject invoke()
		{
			// Calls the bound method with an empty argument array.
			return (TElPKCS11PrivateKeyObject) invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Same wrapper for the six-argument creation method; the argument order in invoke must match
	 * the parameter-type array given in create.
	 */
	private static final class CreateWithArgsProcVar extends FpcBaseProcVarType
	{
		public CreateWithArgsProcVar()
		{
		}

		public CreateWithArgsProcVar(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateWithArgsProcVar(TMethod method)
		{
			super(method);
		}

		public final TElPKCS11PrivateKeyObject invoke(TElPKCS11Module aModule, TElPKCS11SessionInfo aSession, TElPKCS11SlotInfo aSlot, long aHandle, boolean aLoadPrivate, TElCustomCryptoProvider CryptoProvider)
		{
			// Arguments are passed in constructor order, with the primitive handle and flag boxed
			// as Long and Boolean.
			return (TElPKCS11PrivateKeyObject) invokeObjectFunc(new Object[]{aModule, aSession, aSlot, aHandle, aLoadPrivate, CryptoProvider});
		}
	}

}
