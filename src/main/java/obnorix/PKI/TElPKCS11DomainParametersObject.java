/*
 * Represents a token-held domain parameters object whose own attribute, numbered 256, is exposed
 * in two forms. getPKCS11KeyType returns the raw token value, and getKeyType passes it through
 * TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType. Both getters read live from FModule using the
 * session handle and FHandle unless FUseCachedProperties is set; in that case they return the
 * fields that readProperties fills. The static create overloads resolve a class method by name on
 * the passed class and invoke it to build instances.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11DomainParametersObject extends TElPKCS11Object
{
	/**
	 * Cached key type after conversion by convertPKCS11KeyTypeToSBBKeyType. FPropPKCS11KeyType
	 * holds the unconverted value, and both are assigned only in readProperties.
	 */
	protected int FPropKeyType;
	protected int FPropPKCS11KeyType;

	static {
		fpc_init_typed_consts_helper();
	}
	/**
	 * Sets the object kind and the class code 6 for this type without calling the base init.
	 */
	protected void init()
	{
		FObjectType = TSBPKCS11ObjectType.otDomainParameters;
		FObjectClass = 6L;
	}

	protected void load()
	{
		super.load();
	}

	public final int getKeyType()
	{
		int result;
		// The live path reads attribute 256 with 0 supplied as the default, narrows it to int and
		// then converts it.
		if (!FUseCachedProperties)
			result = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L));
		else
			result = FPropKeyType;
		return result;
	}

	public final long getPKCS11KeyType()
	{
		long result;
		// Returns the value as a long. In cached mode this widens FPropPKCS11KeyType, which
		// readProperties stored after an int cast.
		if (!FUseCachedProperties)
			result = TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L);
		else
			result = FPropPKCS11KeyType;
		return result;
	}

	public void readProperties()
	{
		// Base properties are read first. Attribute 256 is then fetched from the token twice, once
		// for each cached form.
		super.readProperties();
		FPropKeyType = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L));
		FPropPKCS11KeyType = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L);
	}

	public TElPKCS11DomainParametersObject()
	{
	}

	public TElPKCS11DomainParametersObject(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACrypto)
	{
		super(AModule, ASession, ASlot, AHandle, ACompatibleMode, ACrypto);
	}

	@SuppressWarnings("unchecked")
	public static TElPKCS11DomainParametersObject create(Class<? extends TElPKCS11Object> cls)
	{
		// Dispatch to the virtual class method of the given class
		CreateProcVar procVar = new CreateProcVar();
		// Binds the lookup to cls and the create__fpcvirtualclassmethod__ signature taking a
		// Class, then copies the binding into procVar and invokes it.
		FpcBaseProcVarType tmp2 = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		((CreateProcVar) tmp2).fpcDeepCopy(procVar);
		return (procVar).invoke();
	}

	@SuppressWarnings("unchecked")
	public static TElPKCS11DomainParametersObject create(Class<? extends TElPKCS11Object> cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACrypto)
	{
		// Dispatch to the virtual class method of the given class
		CreateWithArgsProcVar procVar = new CreateWithArgsProcVar();
		FpcBaseProcVarType tmp6 = new CreateWithArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class});
		((CreateWithArgsProcVar) tmp6).fpcDeepCopy(procVar);
		return (procVar).invoke(AModule, ASession, ASlot, AHandle, ACompatibleMode, ACrypto);
	}

	/**
	 * Ignores cls and builds a plain instance; create reaches it by name.
	 */
	public static TElPKCS11DomainParametersObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls)
	{
		return new TElPKCS11DomainParametersObject();
	}

	public static TElPKCS11DomainParametersObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACrypto)
	{
		return new TElPKCS11DomainParametersObject(AModule, ASession, ASlot, AHandle, ACompatibleMode, ACrypto);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected Class getClassType() {
		return TElPKCS11DomainParametersObject.class;
	}

	/**
	 * Typed wrapper whose invoke casts the invokeObjectFunc result to
	 * TElPKCS11DomainParametersObject.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {
		}

		public CreateProcVar(Object data, String methodName, Class[] args) {
			super(data, methodName, args);
		}

		public CreateProcVar(TMethod tmethod) {
			super(tmethod);
		}

		public final TElPKCS11DomainParametersObject invoke() {
			return (TElPKCS11DomainParametersObject) invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Same wrapper for the six-argument constructor path, passing the arguments through in order.
	 */
	private static final class CreateWithArgsProcVar extends FpcBaseProcVarType {
		public CreateWithArgsProcVar() {
		}

		public CreateWithArgsProcVar(Object data, String methodName, Class[] args) {
			super(data, methodName, args);
		}

		public CreateWithArgsProcVar(TMethod tmethod) {
			super(tmethod);
		}

		public final TElPKCS11DomainParametersObject invoke(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACrypto) {
			return (TElPKCS11DomainParametersObject) invokeObjectFunc(new Object[]{AModule, ASession, ASlot, AHandle, ACompatibleMode, ACrypto});
		}
	}

}
