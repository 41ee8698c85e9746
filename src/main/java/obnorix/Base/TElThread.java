/*
 * Wraps a Java Thread that runs the overridable execute method once, through threadFunc. The
 * thread starts at construction unless it is created suspended, in which case resume starts it.
 * terminate only sets a flag; threadFunc checks it before execute, and execute has to poll it
 * itself. waitFor blocks until the run ends, and with FreeOnTerminate set the object destroys
 * itself when the run ends.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElThread extends TObject {

	/**
	 * Wraps a method that takes the suspended flag and returns a new TElThread, so create can call
	 * a constructor method chosen by class.
	 */
	private static final class ThreadCreateProc extends FpcBaseProcVarType {

		public ThreadCreateProc() {
			super();
		}

		public ThreadCreateProc(final Object instance, final String methodName, final Class<?>[] paramTypes) {
			super(instance, methodName, paramTypes);
		}

		public ThreadCreateProc(final TMethod method) {
			super(method);
		}

		final TElThread invoke(final boolean aSuspended) {
			return (TElThread) this.invokeObjectFunc(new Object[] {aSuspended});
		}

	}

	@SuppressWarnings({"static-method", "unused"})
	protected void execute() {}

	/**
	 * Runs on the worker thread. If terminate came before the start, execute is skipped; FExecuted
	 * is set just before execute, so it is true even if execute throws.
	 */
	final void threadFunc() {
		try {
			if (!getTerminated()) {
				try {
					this.FExecuted = true;
					execute();
				} catch (final Exception e) {
					// Exceptions escape only when defaultExceptionHandler returns true; errors
					// always escape.
					if (SBBaseClasses.defaultExceptionHandler(e, "")) {
						throw e;
					}
				} catch (final Error e) {
					throw e;
				}
			}
		} finally {
			// A thread set to free itself is destroyed when its run ends, also when it rethrows.
			if (this.FFreeOnTerminate)
				Destroy();
		}

		// Reached only when nothing escaped; it sets the interrupt flag of the worker thread
		// itself.
		this.FThread.interrupt();
	}

	boolean FExecuted = false;
	boolean FFreeOnTerminate;
	int FPriority = Thread.NORM_PRIORITY;
	Thread FThread;
	/**
	 * volatile because terminate writes it from another thread while the worker reads it.
	 */
	volatile boolean FTerminated = false;

	// dispatches to the class's virtual constructor method, looked up by name
	public static TElThread create(final Class<? extends TElThread> clazz, final boolean aSuspended) {
		// The named method is looked up on clazz and copied into cp, then invoked.
		final ThreadCreateProc cp = new ThreadCreateProc();
		new ThreadCreateProc(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})
				.fpcDeepCopy(cp);
		return cp.invoke(aSuspended);
	}

	/**
	 * This base version ignores clazz and builds a plain TElThread.
	 */
	public static TElThread create__fpcvirtualclassmethod__(final Class<? extends TElThread> clazz, final boolean aSuspended) {
		return new TElThread(aSuspended);
	}

	public TElThread() {
		this.FThread = new Thread(new TThreadMethod(this, "threadFunc", new Class[0]));
		this.FThread.start();
	}

	public TElThread(final boolean aSuspended) {
		super();

		// A suspended thread gets a Thread object but no start; resume starts it.
		this.FThread = new Thread(new TThreadMethod(this, "threadFunc", new Class[0]));

		if (!aSuspended) {
			this.FThread.start();
		}
	}

    public boolean getExecuted() {
		return this.FExecuted;
	}

    public boolean getFreeOnTerminate() {
		return this.FFreeOnTerminate;
	}

    public int getPriority() {
		return this.FPriority;
	}

    public final boolean getTerminated() {
		return this.FTerminated;
	}

    public void setFreeOnTerminate(final boolean aValue) {
		this.FFreeOnTerminate = aValue;
	}
	
	public final void resume() {
		// Meant for a thread not yet started: once a run has ended, isAlive is false and
		// Thread.start throws IllegalThreadStateException.
		if (!this.FThread.isAlive()) {
			this.FThread.start();
		}
	}

	protected final void synchronize(final TThreadMethod aMethod) {
		// Runs a copy of aMethod directly on the calling thread; it does not switch to another
		// thread.
		final TThreadMethod m = new TThreadMethod();
		aMethod.fpcDeepCopy(m);
		m.invoke();
	}

	public final void terminate() {
		this.FTerminated = true;
	}

	/**
	 * Stored for getPriority, and also applied to the Java thread when one exists.
	 */
	public final void setPriority(final int aValue) {
		if (this.FThread != null) {
			this.FThread.setPriority(aValue);
		}
		this.FPriority = aValue;
	}

	public static void fpc_init_typed_consts_helper() {}

	static {
		fpc_init_typed_consts_helper();
	}

	public final void waitFor() {
		try {
			// Blocks the caller until the worker's run ends; an interrupt is rethrown unchecked.
			this.FThread.join();
		} catch (final InterruptedException e) {
			throw rethrow(e);
		}
	}

	// rethrows any exception, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
