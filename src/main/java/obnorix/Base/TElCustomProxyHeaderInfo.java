/*
 * Holds the pieces of a proxy header: the complete raw header bytes, plus the source address and
 * port taken from it, which subclasses fill by implementing parse. The constructor starts both
 * byte arrays as empty arrays from SBUtils rather than null, so the getters return an array even
 * before any parse. The static create builds an instance through a proc var bound by name to
 * create__fpcvirtualclassmethod__.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Caption: Proxy server header info base class
 * Description: Proxy server header info base class
 */
public abstract class TElCustomProxyHeaderInfo extends TObject {
	protected byte[] FCompleteRawHeader;

	protected int FSourcePort;

	protected byte[] FSourceAddress;

	public byte[] getCompleteRawHeader() {
		return FCompleteRawHeader;
	}

	public byte[] getSourceAddress() {
		return FSourceAddress;
	}

	public int getSourcePort() {
		return FSourcePort;
	}

	/**
	 * Each concrete header format implements this, and the meaning of the returned int is set by
	 * that subclass.
	 */
	protected abstract int parse(byte[] data);

	public TElCustomProxyHeaderInfo() {
		super();
		FCompleteRawHeader = SBUtils.emptyArray();
		FSourceAddress = SBUtils.emptyArray();
	}

	// Looked up by name through the virtual class method proc var in create
	public static TElCustomProxyHeaderInfo create__fpcvirtualclassmethod__(
			Class<? extends TElCustomProxyHeaderInfo> metaClass) {
		return null;
	}

	public static void fpc_init_typed_consts_helper() {
		{
		}
	}

	public static TElCustomProxyHeaderInfo create(
			Class<? extends TElCustomProxyHeaderInfo> metaClass) {
		// procVar starts empty. The proc var naming the method is deep-copied into it, then
		// invoked with no arguments, and the object result is cast back to this type.
		CreateProcVar procVar = new CreateProcVar();
		new CreateProcVar(metaClass,
				"create__fpcvirtualclassmethod__",
				new Class[] { Class.class }).fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	static {
		fpc_init_typed_consts_helper();
	}

	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {
			super();
		}

		public CreateProcVar(Object owner, String procName,
				Class[] procParams) {
			super(owner, procName, procParams);
		}

		public CreateProcVar(TMethod method) {
			super(method);
		}

		public final TElCustomProxyHeaderInfo invoke() {
			return (TElCustomProxyHeaderInfo) this
					.invokeObjectFunc(new Object[] {});
		}
	}
}
