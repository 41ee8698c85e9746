/*
 * Represents a token-held data object with three buffer attributes, each either fetched live from
 * the module or served from a field filled by readProperties. Each getter checks
 * FUseCachedProperties: when it is false the getter calls TElPKCS11Utils.getBufferTypeAttribute
 * with FModule, the session handle and FHandle, and when it is true it returns the cached field.
 * Cached reads therefore return whatever the fields last held until readProperties runs. Setters
 * write straight to the token and leave the cache untouched. The static create overloads build
 * instances through a class method looked up by name on the passed class.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

public class TElPKCS11DataObject extends TElPKCS11Object
{
	/**
	 * Cached, UTF-8 decoded copy of attribute 16. It and the two arrays below are assigned from
	 * the token only in readProperties.
	 */
	protected String FPropApplication;
	protected byte[] FPropObjectID;
	protected byte[] FPropValue;

	static {
		fpc_init_typed_consts_helper();
	}
	/**
	 * Clears the cached fields before the base teardown runs. The string is reset directly, while
	 * each array goes through a one-element holder.
	 */
	public void Destroy()
	{
		FPropApplication = "";
		// Wrap the arrays so that releaseArrays can clear them in place
		byte objectIDRef[][], valueRef[][];
		objectIDRef = new byte[1][];
		system.fpc_initialize_array_dynarr(objectIDRef, 0);
		objectIDRef[0] = FPropObjectID;
		valueRef = new byte[1][];
		system.fpc_initialize_array_dynarr(valueRef, 0);
		valueRef[0] = FPropValue;
		SBUtils.releaseArrays(objectIDRef, valueRef);
		// Read the holders back, because whatever releaseArrays left in them becomes the field
		// value.
		FPropObjectID = objectIDRef[0];
		FPropValue = valueRef[0];
		super.Destroy();
	}

	protected void load()
	{
		super.load();
	}

	/**
	 * Sets the object kind and the class code 0 for this type. It does not call the base init.
	 */
	protected void init()
	{
		FObjectType = TSBPKCS11ObjectType.otData;
		FObjectClass = 0L;
	}

	public final String getApplication()
	{
		// Live read of attribute 16, with SBUtils.emptyArray() supplied as the default buffer,
		// then decoded from UTF-8.
		if (!FUseCachedProperties)
			return SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 16L, SBUtils.emptyArray()));
		else
			return FPropApplication;
	}

	public final void setApplication(String Value)
	{
		// FPropApplication is not updated here, so cached reads keep the old value until
		// readProperties runs again.
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 16L, SBStrUtils.strToUTF8(Value));
	}

	public final byte[] getObjectID()
	{
		byte[] result = new byte[0];
		// There are three outcomes: cached mode returns FPropObjectID; live mode outside
		// compatible mode reads attribute 18; live mode in compatible mode skips the token and
		// returns the zero-length array created above.
		if (!FUseCachedProperties)
		{
			if (!FCompatibleMode)
				result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 18L, SBUtils.emptyArray());
		}
		else
			result = FPropObjectID;
		return result;
	}

	public final void setObjectID(byte[] Value)
	{
		// In compatible mode nothing is written and no error is raised.
		if (!FCompatibleMode)
			TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 18L, Value);
	}

	/**
	 * Makes the same live-or-cached choice as the other getters, for attribute 17. The public
	 * getValue reaches this through a direct delegation.
	 */
	protected final byte[] getDataObjectValue()
	{
		if (!FUseCachedProperties)
			return TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
		else
			return FPropValue;
	}

	public final void setValue(byte[] Value)
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, Value);
	}

	/**
	 * Refreshes all three caches after the base properties. Attribute 18 is read here whatever
	 * FCompatibleMode holds.
	 */
	public void readProperties()
	{
		super.readProperties();
		FPropApplication = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 16L, SBUtils.emptyArray()));
		FPropObjectID = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 18L, SBUtils.emptyArray());
		FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
	}

	public TElPKCS11DataObject()
	{
	}

	public TElPKCS11DataObject(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACrypto)
	{
		super(AModule, ASession, ASlot, AHandle, ACompatibleMode, ACrypto);
	}

	@SuppressWarnings("unchecked")
	public static TElPKCS11DataObject create(Class<? extends TElPKCS11Object> cls)
	{
		// Dispatch to the virtual class method of the given class
		CreateProcVar procVar = new CreateProcVar();
		// Binds the lookup to cls and the create__fpcvirtualclassmethod__ signature taking a
		// Class, then copies that binding into procVar before invoking it.
		FpcBaseProcVarType tmp2 = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		((CreateProcVar) tmp2).fpcDeepCopy(procVar);
		return (procVar).invoke();
	}

	@SuppressWarnings("unchecked")
	public static TElPKCS11DataObject create(Class<? extends TElPKCS11Object> cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACrypto)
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
	public static TElPKCS11DataObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls)
	{
		return new TElPKCS11DataObject();
	}

	public static TElPKCS11DataObject create__fpcvirtualclassmethod__(Class<? extends TElPKCS11Object> cls, TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACrypto)
	{
		return new TElPKCS11DataObject(AModule, ASession, ASlot, AHandle, ACompatibleMode, ACrypto);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected Class getClassType() {
		return TElPKCS11DataObject.class;
	}

	public final byte[] getValue()
	{
		return getDataObjectValue();
	}

	/**
	 * Typed wrapper over FpcBaseProcVarType whose invoke casts the invokeObjectFunc result to
	 * TElPKCS11DataObject.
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

		public final TElPKCS11DataObject invoke() {
			return (TElPKCS11DataObject) invokeObjectFunc(new Object[0]);
		}
	}

	private static final class CreateWithArgsProcVar extends FpcBaseProcVarType {
		public CreateWithArgsProcVar() {
		}

		public CreateWithArgsProcVar(Object data, String methodName, Class[] args) {
			super(data, methodName, args);
		}

		public CreateWithArgsProcVar(TMethod tmethod) {
			super(tmethod);
		}

		public final TElPKCS11DataObject invoke(TElPKCS11Module AModule, TElPKCS11SessionInfo ASession, TElPKCS11SlotInfo ASlot, long AHandle, boolean ACompatibleMode, TElCustomCryptoProvider ACrypto) {
			return (TElPKCS11DataObject) invokeObjectFunc(new Object[]{AModule, ASession, ASlot, AHandle, ACompatibleMode, ACrypto});
		}
	}

}
