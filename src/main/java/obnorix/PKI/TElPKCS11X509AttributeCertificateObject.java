/*
 * Exposes an X.509 attribute certificate object held on a PKCS#11 token as five byte-array
 * attributes: owner, issuer, serial number, attribute types and value. Each getter reads the
 * attribute live through TElPKCS11Utils.getBufferTypeAttribute, using the module, session handle
 * and object handle, unless FUseCachedProperties is set. In that case it returns the field that
 * readProperties filled. The setters write straight to the token. The static create methods pick a
 * subclass-aware factory, and Destroy hands the cached arrays to SBUtils.releaseArrays before the
 * base teardown.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

/**
 * An instance of X.509 attribute certificate.
 */
public class TElPKCS11X509AttributeCertificateObject extends TElPKCS11CertificateObject
{
	/**
	 * Owner of the AC.
	 */
	protected byte[] FPropOwner;

	/**
	 * Attribute certificate issuer.
	 */
	protected byte[] FPropACIssuer;

	/**
	 * Attribute certificate serial number.
	 */
	protected byte[] FPropSerialNumber;

	/**
	 * For each attribute, this holds the attribute type OID as a byte-array.
	 */
	protected byte[] FPropAttrTypes;

	/**
	 * For each attribute in AttrType, this holds the byte-arrayed BER representation of the value of the attribute.
	 */
	protected byte[] FPropValue;

	/**
	 * Override of base class method.
	 */
	@Override
	protected void init()
	{
		// Fixes the object type and numeric object class for every instance of this type; the base
		// class keeps these fields.
		FObjectType = TSBPKCS11ObjectType.otX509AttributeCertificate;
		FObjectClass = 1L;
	}

	/**
	 * Override of base class method.
	 */
	@Override
	protected void load()
	{
		// Adds no attribute handling of its own; all loading is left to the base class.
		super.load();
	}

	/**
	 * Owner of the AC.
	 */
	public final byte[] getOwner()
	{
		byte[] Result;
		// The flag selects the source: false asks the token on every call, true returns the
		// snapshot from the last readProperties, which stays at its last value until
		// readProperties runs again.
		if (!FUseCachedProperties)
			Result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 132L, SBUtils.emptyArray());
		else
			Result = FPropOwner;
		
		return Result;
	}
	
    /**
	 * Attribute certificate issuer.
	 */
	public final byte[] getACIssuer()
	{
		byte[] Result;
		// Same live-or-cached choice as getOwner, reading attribute code 131.
		if (!FUseCachedProperties)
			Result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 131L, SBUtils.emptyArray());
		else
			Result = FPropACIssuer;
		
		return Result;
	}
	
	/**
	 * Writes attribute code 131 on the token through the current session; the result depends only
	 * on the token call.
	 */
	public final void setACIssuer(byte[] newValue)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 131L, newValue);
	}
	
    /**
	 * Attribute certificate serial number.
	 */
	public final byte[] getSerialNumber()
	{
		byte[] Result;
		// Same live-or-cached choice, reading attribute code 130.
		if (!FUseCachedProperties)
			Result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, SBUtils.emptyArray());
		else
			Result = FPropSerialNumber;
		
		return Result;
	}
	
	/**
	 * Writes attribute code 130, the same code that getSerialNumber and readProperties read.
	 */
	public final void setSerialNumber(byte[] newValue)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, newValue);
	}

	
    /**
	 * For each attribute, this holds the attribute type OID as a byte-array.
	 */
	public final byte[] getAttrTypes()
	{
		byte[] Result;
		// Same live-or-cached choice, reading attribute code 133.
		if (!FUseCachedProperties)
			Result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 133L, SBUtils.emptyArray());
		else
			Result = FPropAttrTypes;
			
		return Result;
	}
	
	/**
	 * Writes attribute code 133 on the token.
	 */
	public final void setAttrTypes(byte[] newValue)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 133L, newValue);
	}
	
    /**
	 * For each attribute in AttrType, this holds the byte-arrayed BER representation of the value of the
attribute.
	 */
	public final byte[] getValue()
	{
		byte[] Result;
		// Same live-or-cached choice with attribute code 17; of these five attributes, only this
		// one has no setter here.
		if (!FUseCachedProperties)
			Result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
		else
			Result = FPropValue;
		
		return Result;
	}

	@Override 
	public void readProperties()
	{
		// Runs the base read first, so inherited cached properties are filled along with this
		// class's five.
		super.readProperties();
		
		// Uses the same attribute codes as the matching getters, so a cached read returns what a
		// live read would have returned when this ran.
		FPropOwner = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 132L, SBUtils.emptyArray());
		FPropACIssuer = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 131L, SBUtils.emptyArray());
		FPropSerialNumber = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, SBUtils.emptyArray());
		FPropAttrTypes = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 133L, SBUtils.emptyArray());
		FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
	}

	/**
	 * Builds an instance with no module, session or handle; the one-argument create path ends
	 * here.
	 */
	public TElPKCS11X509AttributeCertificateObject()
	{
		super();
	}

	/**
	 * Forwards all token context to the base; ACacheProperties is passed on unchanged.
	 */
	public TElPKCS11X509AttributeCertificateObject(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACacheProperties, TElCustomCryptoProvider AProvider)
	{
		super(AModule, ASession, ASlot, AHandle, ACacheProperties, AProvider);
	}

	/**
	 * Wraps a bound zero-argument factory; invoke casts the returned object to this class.
	 */
	private static final class VirtualClassCreator568 extends FpcBaseProcVarType
	{
		public VirtualClassCreator568()
		{
		}

		public VirtualClassCreator568(Object AInstance, String AMethName, Class[] AParamTypes)
		{
			super(AInstance, AMethName, AParamTypes);
		}

		public VirtualClassCreator568(TMethod AMethod)
		{
			super(AMethod);
		}

		public final TElPKCS11X509AttributeCertificateObject invoke()
		{
			return (TElPKCS11X509AttributeCertificateObject) super.invokeObjectFunc(new Object[]{
			});
		}

	}

	/**
	 * Wraps a bound six-argument factory; invoke boxes AHandle and ACacheProperties as Long and
	 * Boolean before the call.
	 */
	private static final class VirtualClassCreator578 extends FpcBaseProcVarType
	{
		public VirtualClassCreator578()
		{
		}

		public VirtualClassCreator578(Object AInstance, String AMethName, Class[] AParamTypes)
		{
			super(AInstance, AMethName, AParamTypes);
		}

		public VirtualClassCreator578(TMethod AMethod)
		{
			super(AMethod);
		}

		public final TElPKCS11X509AttributeCertificateObject invoke(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo AParentSlot, long AHandle, boolean ACacheProperties, TElCustomCryptoProvider AProvider)
		{
			return (TElPKCS11X509AttributeCertificateObject) super.invokeObjectFunc(new Object[]{
					AModule,
					ASession,
					AParentSlot,
					Long.valueOf(AHandle),
					Boolean.valueOf(ACacheProperties),
					AProvider
			});
		}

	}

	/**
	 * Binds to the method named create__fpcvirtualclassmethod__ on cls, then deep-copies that
	 * binding into creator and calls it. A subclass that declares its own method of that name
	 * therefore supplies the instance.
	 */
	public static TElPKCS11X509AttributeCertificateObject create(Class<? extends TElPKCS11Object> cls)
	{
		VirtualClassCreator568 creator = new VirtualClassCreator568();
		VirtualClassCreator568 m = new VirtualClassCreator568(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		m.fpcDeepCopy(creator);
		return creator.invoke();
	}

	public static TElPKCS11X509AttributeCertificateObject create(Class<? extends TElPKCS11Object> cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo AParentSlot, long AHandle, boolean ACacheProperties, TElCustomCryptoProvider AProvider)
	{
		VirtualClassCreator578 creator = new VirtualClassCreator578();
		// The parameter-type array begins with Class.class to match the factory signature, while
		// invoke passes only the six remaining arguments.
		VirtualClassCreator578 m = new VirtualClassCreator578(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class});
		m.fpcDeepCopy(creator);
		return creator.invoke(AModule, ASession, AParentSlot, AHandle, ACacheProperties, AProvider);
	}

	/**
	 * Ignores cls and always returns a plain instance of this class.
	 */
	public static TElPKCS11X509AttributeCertificateObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls)
	{
		return new TElPKCS11X509AttributeCertificateObject();
	}

	public static TElPKCS11X509AttributeCertificateObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo AParentSlot, long AHandle, boolean ACacheProperties, TElCustomCryptoProvider AProvider)
	{
		return new TElPKCS11X509AttributeCertificateObject(AModule, ASession, AParentSlot, AHandle, ACacheProperties, AProvider);
	}

	/**
	 * Returns this class's literal, so subclasses must override it to report their own type.
	 */
	@Override
	protected Class getClassType()
	{
		return TElPKCS11X509AttributeCertificateObject.class;
	}

	static
	{
		// Runs once when the class loads; the helper it calls has an empty body.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Each cached array goes into a one-element holder so that SBUtils.releaseArrays can replace
	 * the slot. Whatever it leaves in each slot is then copied back to the field.
	 */
	@Override
	public void Destroy()
	{
		byte[][] owner = new byte[1][];
		system.fpc_initialize_array_dynarr(owner, 0);
		owner[0] = FPropOwner;
		byte[][] acIssuer = new byte[1][];
		system.fpc_initialize_array_dynarr(acIssuer, 0);
		acIssuer[0] = FPropACIssuer;
		byte[][] serialNumber = new byte[1][];
		system.fpc_initialize_array_dynarr(serialNumber, 0);
		serialNumber[0] = FPropSerialNumber;
		byte[][] attrTypes = new byte[1][];
		system.fpc_initialize_array_dynarr(attrTypes, 0);
		attrTypes[0] = FPropAttrTypes;
		byte[][] value = new byte[1][];
		system.fpc_initialize_array_dynarr(value, 0);
		value[0] = FPropValue;
		// All five holders go in one call; the fields are reassigned only after it returns.
		SBUtils.releaseArrays(owner, acIssuer, serialNumber, attrTypes, value);
		FPropOwner = owner[0];
		FPropACIssuer = acIssuer[0];
		FPropSerialNumber = serialNumber[0];
		FPropAttrTypes = attrTypes[0];
		FPropValue = value[0];
		// Base teardown runs last, after this class's cached arrays have been released.
		super.Destroy();
	}
}
