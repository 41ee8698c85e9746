/*
 * Runs a periodic callback on a background timer thread that is created on first enable and
 * released on disable (when RecreateThreads is set) or on Destroy. Each thread tick goes through
 * handleTimerEvent to the user's OnTimer handler, with this timer as sender. Interval and step
 * held here are copied into each new thread. The shared-resource lock guards reads and replacement
 * of the thread reference.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElTimer extends TSBBaseObject  
{
	protected TNotifyEvent FOnTimer = new TNotifyEvent();
	protected int FInterval = 1000;
	/**
	 * Only copied into a thread at creation; changing it later does not reach a running thread.
	 */
	protected int FTimerStep = 100;
	protected boolean FRecreateThreads = true;
	protected TTimerThread FTimerThread = null;
	protected TElSharedResource FTimerThreadCS = new TElSharedResource();

	static {
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		if (FTimerThread != null)
			killTimer();
		// freeAndNil works on an array slot so it can clear the reference; the cleared value is
		// read back.
		Object[] holder = {FTimerThreadCS};
		SBUtils.freeAndNil(holder);
		FTimerThreadCS = (TElSharedResource)holder[0];
		super.Destroy();
	}
	
	public final void setInterval(int newValue)
	{
		if (FInterval != newValue)
		{
			// Stored before locking so a thread created later also gets the new interval.
			FInterval = newValue;
			FTimerThreadCS.waitToWrite();
		try
		{
		if (FTimerThread != null)
			FTimerThread.setInterval(newValue);
		}
		finally 
			{FTimerThreadCS.done();
		}
		}
	}
	
	public final boolean getEnabled()
	{
		{
		boolean exitResult = false;
		FTimerThreadCS.waitToRead();
		try
		{
		{
			exitResult = FTimerThread == null ? false : FTimerThread.getEnabled();
			return exitResult;
		}
		}
		finally 
			{FTimerThreadCS.done();
		}
		}
	}
	
	public final void setEnabled(boolean newValue)
	{
		if (!newValue)
		{
			FTimerThreadCS.waitToWrite();
		try
		{
		if (FTimerThread != null)
		{
			FTimerThread.setEnabled(false);
			// With RecreateThreads false the thread stays alive but disabled and is reused on the
			// next enable.
			if (FRecreateThreads)
				killTimer();
		}
		}
		finally 
			{FTimerThreadCS.done();
		}
		}
		else
		{
			// Takes and releases the write lock itself, so it must run before this method locks.
			createTimerIfNeeded();
			FTimerThreadCS.waitToWrite();
		try
		{
		FTimerThread.setEnabled(true);
		}
		finally 
			{FTimerThreadCS.done();
		}
		}
	}
	
	protected final void createTimerIfNeeded()
	{
		FTimerThreadCS.waitToWrite();
		try
		{
			if (FTimerThread == null)
			{
				FTimerThread = new TTimerThread();
				// Starts disabled so no tick fires before setup finishes and setEnabled(true) is
				// called.
				FTimerThread.setEnabled(false);
				FTimerThread.setTimerStep(FTimerStep);
				FTimerThread.setFreeOnTerminate(true);
				TNotifyEvent timerEvent = new TNotifyEvent(this, "handleTimerEvent", new Class[]{TObject.class});
				FTimerThread.setOnTimer(timerEvent);
				// An interval of 0 leaves the thread's own default.
				if (FInterval != 0)
					FTimerThread.setInterval(FInterval);
				FTimerThread.resume();
			}
		}
		finally 
			{FTimerThreadCS.done();
		}
	}
	
	protected final void killTimer()
	{
		FTimerThreadCS.waitToWrite();
		try
		{
			if (FTimerThread != null)
			{
				// Detaches the handler before requesting termination; the thread frees itself on
				// terminate, so only the reference is dropped.
				TNotifyEvent emptyEvent = new TNotifyEvent();
				FTimerThread.setOnTimer(emptyEvent);
				FTimerThread.setTerminateNow(true);
				FTimerThread = null;
			}
		}
		finally 
			{FTimerThreadCS.done();
		}
	}
	
	protected final void handleTimerEvent(TObject Sender)
	{
		// Fires only when a handler is assigned.
		if (FOnTimer.method.code != null)
			FOnTimer.invoke(this);
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	// Property getters and setters
	public int getInterval() {return FInterval;}
	/**
	 * Returns a deep copy, so changing it does not alter the stored handler.
	 */
	public TNotifyEvent getOnTimer() {TNotifyEvent result = new TNotifyEvent(); FOnTimer.fpcDeepCopy(result); return result;}
	public boolean getRecreateThreads() {return FRecreateThreads;}
	public int getTimerStep() {return FTimerStep;}
	public void setOnTimer(TNotifyEvent value) {value.fpcDeepCopy(FOnTimer);}
	public void setRecreateThreads(boolean value) {FRecreateThreads = value;}
	public void setTimerStep(int value) {FTimerStep = value;}
}
