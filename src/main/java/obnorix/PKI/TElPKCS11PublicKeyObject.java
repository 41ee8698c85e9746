package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;

/**
 This class represents PKCS#11 public key as an object within PKCS#11 data store. The key also has related key material object within the component that reflects its cryptographic properties and provides access for key operations, such as encryption or signature verification.
 
*/
public class TElPKCS11PublicKeyObject extends TElPKCS11KeyObject 
{
	protected byte[] FPropSubject;
	protected boolean FPropCanEncrypt;
	protected boolean FPropCanVerifyDetached;
	protected boolean FPropCanVerify;
	protected boolean FPropCanWrap;
	protected boolean FPropTrusted;

	@Override
	public void Destroy() 
	{
		// releaseArray works on an array slot, so the field is wrapped in a one-element array and
		// the result is copied back before the base class is destroyed.
		byte[][] subject = {FPropSubject};
		SBUtils.releaseArray(subject);
		FPropSubject = subject[0];
		super.Destroy();
	}

	
	@Override
	protected void init()
	{
		FObjectType = TSBPKCS11ObjectType.otPublicKey;
		// Object class 2 is the PKCS#11 CKO_PUBLIC_KEY value.
		FObjectClass = 2L;
	}
	
	/**
	 Creates key material object inside the component that reflects PKCS#11 public key object.
	 
	*/
	@Override
	protected void createKeyMaterial()
	{
		// Any earlier key material is freed first, so calling this again replaces the object
		// rather than leaking the old one.
		if (FKeyMaterial != null)
		{
			// freeAndNil clears its array slot, and the cleared value is written back so that
			// FKeyMaterial never points at a freed object.
			Object[] material = {FKeyMaterial};
			SBUtils.freeAndNil(material);
			FKeyMaterial = (TElKeyMaterial)material[0];
		}
		
		// Key material is created only for public-key algorithms; for any other key type
		// FKeyMaterial stays null after the release above.
		if (SBConstants.isPublicKeyAlgorithm(FKeyType))
		{
			try
			{
				TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(this.getSuitableCryptoProvider());
				try
				{
					FKeyMaterial = factory.createKeyInstance(FKeyType);
				}
				finally
				{
					// The factory is freed even when createKeyInstance throws, and it is only
					// needed to build the instance.
					Object[] factoryRef = {factory};
					SBUtils.freeAndNil(factoryRef);
				}
				
				// createKeyInstance may return null; the material is tied to this session and
				// object handle only when an instance exists.
				if (FKeyMaterial != null)
				{
					TElPublicKeyMaterial pubkey = (TElPublicKeyMaterial)FKeyMaterial;
					pubkey.setSessionHandle(this.FSession.getHandle());
					pubkey.setKeyHandle(FHandle);
				}
			}
			catch (Exception e)
			{
				// The exception is rethrown only when the default handler returns true; otherwise
				// it is swallowed and FKeyMaterial keeps whatever value it had when the failure
				// happened, possibly null.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
		}
	}
	
	/**
	 Specifies public key's subject
	 
	*/
	public final byte[] getSubject()
	{
		// Attribute 257 is the PKCS#11 CKA_SUBJECT. The cached copy is only as fresh as the last
		// readProperties call, and a live read yields an empty array when the attribute is absent.
		if (FUseCachedProperties)
			return FPropSubject;
		else
			return TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());			
	}
	
	/**
	 * Setters always write straight to the token and never update the cached field, so while
	 * caching is on, getters return the old value until readProperties runs again.
	 */
	public final void setSubject(byte[] value)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, value);
	}
	
	/**
	 If True, then the key can be used to encrypt
	 
	*/
	public final boolean getCanEncrypt()
	{
		// When not cached, each getter makes a token call and falls back to false on failure or
		// absence.
		if (FUseCachedProperties)
			return FPropCanEncrypt;
		else
			return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, false);
	}
	
	public final void setCanEncrypt(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, value);
	}
	
	/**
	 If True, then the key can be used to verify signatures
	 
	*/
	public final boolean getCanVerify()
	{
		if (FUseCachedProperties)
			return FPropCanVerify;
		else
			return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 267L, false);
	}
	
	public final void setCanVerify(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 267L, value);
	}
	
	/**
	 If True, then the key can be used to verify signatures over a provided message (for MAC and MAC-like operations)
	 
	*/
	public final boolean getCanVerifyDetached()
	{
		if (FUseCachedProperties)
			return FPropCanVerifyDetached;
		else
			return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, false);
	}
	
	public final void setCanVerifyDetached(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, value);
	}
	
	/**
	 If True, then the key can be used to wrap keys
	 
	*/
	public final boolean getCanWrap()
	{
		if (FUseCachedProperties)
			return FPropCanWrap;
		else
			return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, false);
	}
	
	public final void setCanWrap(boolean value)
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, value);
	}
	
	/**
	 If True, then the key is trusted for wrapping other keys
	 
	*/
	public final boolean getTrusted()
	{
		// In compatible mode the token is never queried, and the result is always false.
		if (FUseCachedProperties)
			return FPropTrusted;
		else
			return (!FCompatibleMode) && TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, false);
	}
	
	public final void setTrusted(boolean value)
	{
		// In compatible mode the write is silently skipped, so a later read still returns false.
		if (!FCompatibleMode)
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, value);
	}
	
	/**
	 Refreshes all caches properties from Pkcs11
	 
	*/
	@Override
	public void readProperties()
	{
		// Base properties are refreshed first, and then each attribute here is read with the same
		// identifier and default that its getter uses, so cached and live reads agree.
		super.readProperties();
		FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
		FPropCanEncrypt = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, false);
		FPropCanVerify = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 267L, false);
		FPropCanVerifyDetached = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, false);
		FPropCanWrap = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, false);
		
		// This mirrors getTrusted, so the cached value is false in compatible mode without a token
		// call.
		if (!FCompatibleMode)
			FPropTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, false);
		else
			FPropTrusted = false;
	}
	
	
	@Override
	protected void load()
	{
		super.load();
	}
	
	
	

	/**
	 Creates an instance of TElPKCS11PublicKeyObject class.
	 
	 The <b>TElPKCS11PublicKeyObject</b> class is not meant to be instantiated directly in the User code. Finding objects using key's properties will return objects of the proper type.
	 
	*/
	public TElPKCS11PublicKeyObject() 
	{
		super();
	}
	
	/**
	 Creates an instance of TElPKCS11PublicKeyObject class.
	 @param module Pkcs11 module object
	 @param session Pkcs11 session object
	 @param slot Pkcs11 slot object
	 @param handle Pkcs11 object handle
	 @param alwaysAuthenticate Is object configured as AlwaysAuthenticate
	 @param cryptoProvider Cryptoprovider object
	 
	*/
	public TElPKCS11PublicKeyObject(TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long handle, boolean alwaysAuthenticate, TElCustomCryptoProvider cryptoProvider) 
	{
		super(module, session, slot, handle, alwaysAuthenticate, cryptoProvider);
		
	}

	
	/**
	 * This wraps a reflective call to the six-argument factory method and casts the result to this
	 * class.
	 */
	static private final class createprocvar extends FpcBaseProcVarType
	{
		public createprocvar()
		{
		}

		public createprocvar(Object targetObject, String targetMethod, Class invokeSignature[])
		{
			super(targetObject, targetMethod, invokeSignature);
		}
		
		public createprocvar(TMethod procVal)
		{
			super(procVal);
		}
		
		public final TElPKCS11PublicKeyObject invoke(TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long handle, boolean alwaysAuthenticate, TElCustomCryptoProvider cryptoProvider)
		{
			return (TElPKCS11PublicKeyObject)(invokeObjectFunc(new Object[]{module, session, slot, handle, alwaysAuthenticate, cryptoProvider}));
		}
	}

	
	
	
	static private final class createprocvar2 extends FpcBaseProcVarType
	{
		public createprocvar2()
		{
		}

		public createprocvar2(Object targetObject, String targetMethod, Class invokeSignature[])
		{
			super(targetObject, targetMethod, invokeSignature);
		}
		
		public createprocvar2(TMethod procVal)
		{
			super(procVal);
		}
		
		public final TElPKCS11PublicKeyObject invoke()
		{
			return (TElPKCS11PublicKeyObject)(invokeObjectFunc(new Object[]{}));
		}
	}

	
	/**
	 * Creates an instance through a virtual class method resolved on classtype by name, so a
	 * subclass that declares a matching static method is built instead of this class.
	 */
	static public TElPKCS11PublicKeyObject create(Class<? extends TElPKCS11Object> classtype, TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long handle, boolean alwaysAuthenticate, TElCustomCryptoProvider cryptoProvider) 
	{
		createprocvar v = new createprocvar();
		createprocvar prevalue = new createprocvar(classtype, 
	                                                                        "create__fpcvirtualclassmethod__", 
	                                                                        new Class[]{Class.class,
	TElPKCS11Module.class, 
	TElPKCS11SessionInfo.class, 
	TElPKCS11SlotInfo.class, 
	long.class, 
	boolean.class, 
	TElCustomCryptoProvider.class}
	                                                                   );
		
		
		
		// The resolved procedure is copied into v, which then performs the call.
		prevalue.fpcDeepCopy(v);
		return v.invoke(module, session, slot, handle, alwaysAuthenticate, cryptoProvider);
	}
	
	
	
	@Override
	protected Class getClassType()
	{
		return TElPKCS11PublicKeyObject.class;
	}

	static public TElPKCS11PublicKeyObject create(Class<? extends TElPKCS11Object> classtype) 
	{
		createprocvar2 v = new createprocvar2();
		createprocvar2 prevalue = new createprocvar2(classtype, 
	                                                                        "create__fpcvirtualclassmethod__", 
	                                                                        new Class[]{Class.class}
	                                                                   );
		
		
		
		prevalue.fpcDeepCopy(v);
		return v.invoke();
	}
	
	/**
	 * This is the target that create looks up by name; its name and parameter list must match the
	 * lookup signature exactly.
	 */
	static public TElPKCS11PublicKeyObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> classtype, TElPKCS11Module module, TElPKCS11SessionInfo session, TElPKCS11SlotInfo slot, long handle, boolean alwaysAuthenticate, TElCustomCryptoProvider cryptoProvider) 
	{
		return new TElPKCS11PublicKeyObject(module, session, slot, handle, alwaysAuthenticate, cryptoProvider);
	}
	
	static public TElPKCS11PublicKeyObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> classtype) 
	{
		return new TElPKCS11PublicKeyObject();
	}
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	static public void fpc_init_typed_consts_helper()
	{
	}
}
