/*
 * Runs one TCP session per thread: a subclass supplies internalExecute, and execute wraps it so
 * that the session-terminate handler, when set, is called with this thread. cleanup then clears
 * the socket and owner references, and both steps happen even when internalExecute throws. Socket
 * and owner are set from outside through setters before the thread runs. getAddress and getPort
 * read through the socket and fall back to an empty string and 0 when none is set. The handler is
 * deep-copied on both set and get, so callers never hold the stored instance.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Caption: Generic TCP server thread
 * Description: The main abstract class implementing generic TCP server thread.
 */
public abstract class TElCustomTCPServerThread extends TElThread {
	protected TNotifyEvent FOnSessionTerminate = new TNotifyEvent();

	protected TElTCPServer FOwner;

	protected TElSocket FSocket;

	public final String getAddress() {
		String result;
		result = (FSocket != null) ? FSocket.getRemoteIPAddress()
				: SBStrUtils.EmptyString;
		return result;
	}

	public final int getPort() {
		int result;
		result = (FSocket != null) ? FSocket.getPort() : 0;
		return result;
	}

	public TElCustomTCPServerThread(boolean createSuspended) {
		super(createSuspended);
		FOwner = null;
		FSocket = null;
	}

	protected void cleanup() {
		FSocket = null;
		FOwner = null;
	}

	@Override
	protected void execute() {
		try {
			internalExecute();
		} finally {
			try {
				// An unset handler has null code, and in that case the invoke is skipped.
				if (getOnSessionTerminate().method.code != null) {
					getOnSessionTerminate().invoke(this);
				}
			} finally {
				// The nested finally makes cleanup run even if the handler itself throws. After
				// it, getAddress returns an empty string and getPort returns 0.
				cleanup();
			}
		}
	}

	// Looked up by name through the virtual class method proc var in create
	public static TElCustomTCPServerThread create__fpcvirtualclassmethod__(
			Class<? extends TElThread> metaClass,
			boolean createSuspended) {
		return null;
	}

	public static void fpc_init_typed_consts_helper() {
	{
	}
	}

	protected abstract void internalExecute();

	public TNotifyEvent getOnSessionTerminate() { TNotifyEvent result = new TNotifyEvent(); FOnSessionTerminate.fpcDeepCopy(result); return result; }

	public void setOnSessionTerminate(TNotifyEvent value) { value.fpcDeepCopy(FOnSessionTerminate); }

	public TElTCPServer getOwner() {
		return FOwner;
	}

	public TElSocket getSocket() {
		return FSocket;
	}

	public void setOwner(TElTCPServer value) {
		FOwner = value;
	}

	public void setSocket(TElSocket value) {
		FSocket = value;
	}

	/**
	 * The no-argument form creates the thread suspended.
	 */
	public TElCustomTCPServerThread() {
		this(true);
	}

	/**
	 * Binds by name to the two-argument create__fpcvirtualclassmethod__ taking (Class, boolean)
	 * and passes createSuspended through invoke.
	 */
	public static TElCustomTCPServerThread create(
			Class<? extends TElThread> metaClass,
			boolean createSuspended) {
		CreateProcVar procVar = new CreateProcVar();
		new CreateProcVar(
				metaClass,
				"create__fpcvirtualclassmethod__",
				new Class[] { Class.class, boolean.class })
				.fpcDeepCopy(procVar);
		return procVar.invoke(createSuspended);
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

		public final TElCustomTCPServerThread invoke(boolean createSuspended) {
			return (TElCustomTCPServerThread) this
					.invokeObjectFunc(new Object[] { createSuspended });
		}
	}
}
