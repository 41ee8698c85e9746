/*
 * Runs key generation for an owning key material object on a worker thread. The caller sets the
 * bit sizes, then starts the thread. execute picks either the DSA two-size generation or the plain
 * one, and records success or the error message. It then calls the owner's onThreadTerminate, so
 * the owner can read getSuccess and getErrorMessage.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

class TElPublicKeyMaterialWorkingThread extends TElThread 
{
	
boolean FSuccess;
int FBits;
int FQBits;
String FErrorMessage;
TElPublicKeyMaterial FOwner;

static
{
	fpc_init_typed_consts_helper();
}

// Reports cancellation once the thread has been asked to terminate
final void progressHandler(long position, long total, TObject sender, TSBBoolean cancel)
{
	// Writes the terminated flag into the caller's cancel object, because reassigning the
	// parameter would not be seen by the caller.
	TSBBoolean.assign(getTerminated()).fpcDeepCopy(cancel);
}

@Override
protected void execute()
{
	FSuccess = false;
	try
	{
		TElPublicKeyMaterial material = FOwner;
		// A QBits of zero falls back to the single-size generation, even for DSA material.
		if (material instanceof TElDSAKeyMaterial && FQBits != 0)
		{
			((TElDSAKeyMaterial)material).internalGenerate(FBits, FQBits);
		}
		else
		{
			material.internalGenerate(FBits);
		}
		FSuccess = true;
	}
	catch (Exception e)
	{
		// When the handler returns true, the exception propagates, so no message is stored and the
		// owner is not notified.
		if (SBBaseClasses.defaultExceptionHandler(e, ""))
		{
			throw e;
		}
		FErrorMessage = e.getMessage();
	}
	FOwner.onThreadTerminate(this);
}

public TElPublicKeyMaterialWorkingThread(boolean CreateSuspended)
{
	super(CreateSuspended);
	FSuccess = false;
	FBits = 0;
	FQBits = 0;
	FErrorMessage = "";
	FOwner = null;
}

public TElPublicKeyMaterialWorkingThread(TElPublicKeyMaterial AOwner)
{
	// The thread is created suspended so the bit sizes can be set before execution starts.
	super(true);
	FSuccess = false;
	FBits = 0;
	FQBits = 0;
	FErrorMessage = "";
	FOwner = AOwner;
}

public TElPublicKeyMaterialWorkingThread()
{
}

public static TElPublicKeyMaterialWorkingThread create(Class<? extends TElThread> cls, boolean CreateSuspended)/*virtual class method*/
{
	VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
	// Binds the create__fpcvirtualclassmethod__ method found on cls, so a subclass's version is
	// the one invoked.
	new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(procVar);
	return procVar.invoke(CreateSuspended);
}

public static TElPublicKeyMaterialWorkingThread create__fpcvirtualclassmethod__(Class<? extends TElThread> cls, boolean CreateSuspended)/*virtual class method*/
{
	return new TElPublicKeyMaterialWorkingThread(CreateSuspended);
}

public static void fpc_init_typed_consts_helper()
{
}


public int getBits()
{
	return FBits;
}

public String getErrorMessage()
{
	return FErrorMessage;
}

public int getQBits()
{
	return FQBits;
}

public boolean getSuccess()
{
	return FSuccess;
}

public void setBits(int newValue)
{
	FBits = newValue;
}

public void setQBits(int newValue)
{
	FQBits = newValue;
}

	private final static class VirtualClassMethodProcVar extends FpcBaseProcVarType
	{
		public VirtualClassMethodProcVar()
		{
		}
		
		public VirtualClassMethodProcVar(Object object, String methodName, Class[] argArray)
		{
			super(object, methodName, argArray);
		}
		
		public VirtualClassMethodProcVar(TMethod m)
		{
			super(m);
		}
		
		public final TElPublicKeyMaterialWorkingThread invoke(boolean CreateSuspended)
		{
			Object[] fpcRuntimeVarargs = new Object[] { CreateSuspended };
			return (TElPublicKeyMaterialWorkingThread)this.invokeObjectFunc(fpcRuntimeVarargs);
		}
	}

}
