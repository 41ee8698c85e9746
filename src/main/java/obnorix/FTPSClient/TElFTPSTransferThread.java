/*
 * Runs one ranged download on its own thread. execute opens the chunk's client, logs in and lets
 * the chunk's owner act on the logged-in client. It then changes to the chunk's directory and
 * receives the bytes from FStartPos to FEndPos into the chunk's stream. The client is closed
 * whether or not the transfer worked, and FSucceeded records the outcome. The OnFinish handler
 * then fires before the chunk reference is cleared. The chunk must come through the constructor
 * that takes it, because execute reads it without a null check.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;

class TElFTPSTransferThread extends TElThread 
{

protected TNotifyEvent FOnFinish = new TNotifyEvent();

protected obnorix.FTPSClient.TElFTPSTransferChunk FChunk;
protected boolean FSucceeded;

public TElFTPSTransferThread(obnorix.FTPSClient.TElFTPSTransferChunk Chunk)
{
	// Passes true for CreateSuspended and starts FSucceeded at false. FSucceeded only becomes true
	// once receive returns normally.
	super(true);
	FChunk = Chunk;
	FSucceeded = false;
}

public TElFTPSTransferThread(boolean CreateSuspended)
{
	super(CreateSuspended);
}

@Override
protected void execute()
{
	try
	{
		FChunk.FClient.open();
		try
		{
			FChunk.FClient.login();
			FChunk.FOwner.doInnerClientLoggedIn(FChunk.FClient);

			FChunk.FClient.cwd(FChunk.FDir);
			FChunk.FClient.receive(FChunk.FFilename, FChunk.FStream, FChunk.FStartPos, FChunk.FEndPos);
			// This line is reached only when open, login, cwd and receive all return without an
			// exception. If close then fails and the default handler swallows that error, the flag
			// stays true.
			FSucceeded = true;
		}
		finally
		{
			try
			{
				FChunk.FClient.close(true);
			}
			catch(java.lang.Exception closeError)
			{
				// A close failure is rethrown only when the default handler returns true;
				// otherwise it is dropped.
				if (SBBaseClasses.defaultExceptionHandler(closeError, ""))
					throw closeError;
			}
		}

	}
	catch(java.lang.Exception error)
	{
		if (SBBaseClasses.defaultExceptionHandler(error, ""))
			throw error;
		// When the handler swallows the error, control falls through and OnFinish still fires.
		// When it rethrows, OnFinish is skipped and FChunk is not cleared.
		FSucceeded = false;
	}

	// only invoke the handler when one is actually assigned
	if (FOnFinish.method.code != null)
	{
		FOnFinish.invoke(this);
	}
	FChunk = null;
}

public static TElFTPSTransferThread create(Class<? extends TElThread> cls, boolean CreateSuspended) 
{
    TElFTPSTransferThread result;
	CreateProcVar procVar = new CreateProcVar();
	// Binds a procedure variable to create__fpcvirtualclassmethod__ on cls with a (Class, boolean)
	// parameter list. It is copied into procVar and invoked with CreateSuspended.
	FpcBaseProcVarType method = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class});
	method.fpcDeepCopy(procVar);
	result = procVar.invoke(CreateSuspended);
	return result;
}

private static final class CreateProcVar extends FpcBaseProcVarType
{
	public CreateProcVar()
	{
	}

	public CreateProcVar(Object aSelf, String aProcName, Class[] aProcArgs)
	{
		super(aSelf, aProcName, aProcArgs);
	}

	public CreateProcVar(TMethod aHandler)
	{
		super(aHandler);
	}

	public final TElFTPSTransferThread invoke(
		boolean CreateSuspended
	)
	{
		return (TElFTPSTransferThread)invokeObjectFunc(new Object[]{CreateSuspended});
	}
}

public static TElFTPSTransferThread create__fpcvirtualclassmethod__(Class<? extends TElThread> cls, boolean CreateSuspended)
{
	// Ignores cls and returns an instance with no chunk, so FChunk is null.
	return new TElFTPSTransferThread(CreateSuspended);
}

public TNotifyEvent getOnFinish()
{
	TNotifyEvent outval = new TNotifyEvent();
	// Hands back a new TNotifyEvent filled by fpcDeepCopy rather than the field itself.
	FOnFinish.fpcDeepCopy(outval);
	return outval;
}

public void setOnFinish(TNotifyEvent value)
{
	value.fpcDeepCopy(FOnFinish);
}

static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

public TElFTPSTransferThread()
{
}
}
