/*
 * A plain holder of public semaphores, flags, a counter, a thread reference and a critical section
 * with no behavior of its own; code that uses it reads and writes the fields directly.
 */
package obnorix.Base;

import java.util.concurrent.Semaphore;

import org.freepascal.rtl.TObject;

public class TElMtSync extends TObject
{
	public Semaphore freeSemaphore;
	public Semaphore filledSemaphore;
	public boolean stopWriting;
	public boolean needStart;
	public int numProcessedBlocks;
	public TElLZFindThread thread;
	public TElCriticalSection cs;
	public Object wasStarted;
	public Object wasStopped;
	public Object canStart;
	public boolean exitt;
	public boolean wasCreated;
	public boolean csWasInitialized;
	public boolean csWasEntered;
}
