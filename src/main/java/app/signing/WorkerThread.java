/*
 * Base for suspended worker threads driven by a wake event: execute waits for a signal, runs
 * doWork and, with auto-rearm, re-signals itself so doWork repeats. terminateAndWait sets the
 * terminate flag, wakes the thread and blocks until execute's finally has released resources.
 */
package app.signing;

import obnorix.Base.ManualResetEvent;
import obnorix.Base.TElThread;

public abstract class WorkerThread extends TElThread {
  private ManualResetEvent wakeSignal;

  private ManualResetEvent doneSignal;

  private boolean autoRearm;

  private TlsServer context;

  public WorkerThread(TlsServer ctx, boolean autoRearmFlag) {
    // Created suspended: TlsServer.start resumes it once the fields below (and the subclass's) are set.
    super(true);
    this.autoRearm = autoRearmFlag;
    this.context = ctx;
    this.wakeSignal = new ManualResetEvent(false);
    this.doneSignal = new ManualResetEvent(false);
  }

  public void signal() {
    wakeSignal.set();
  }

  public void terminateAndWait() {
    terminate();
    wakeSignal.set();
    doneSignal.waitOne();
  }

  @Override
  public void Destroy() {
    terminateAndWait();
    CoreUtils.ignore(wakeSignal);
    CoreUtils.ignore(doneSignal);
    wakeSignal = null;
    doneSignal = null;
    context = null;
  }

  public TlsServer getContext() {
    return context;
  }

  protected abstract void releaseResources();

  protected abstract void doWork();

  @Override
  protected void execute() {
    try {
      while (true) {
        wakeSignal.waitOne();
        // Reset before the work so a signal arriving during doWork starts another pass.
        wakeSignal.reset();
        if (getTerminated()) {
          break;
        }
        doWork();
        if (getTerminated()) {
          break;
        }
        if (autoRearm) {
          wakeSignal.set();
        }
      }
    } finally {
      // Runs even if doWork throws, so terminateAndWait is still released.
      releaseResources();
      doneSignal.set();
    }
  }
}
