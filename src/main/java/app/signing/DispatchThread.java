/*
 * Drains incoming datagrams in one long loop: each goes to the connection for its host and port,
 * then idle connections are cleared and the thread sleeps 10 ms until terminated.
 */
package app.signing;

class DispatchThread extends WorkerThread {
  public DispatchThread(TlsServer context) {
    // No auto-rearm: a single wake signal is enough, since doWork loops by itself.
    super(context, false);
  }

  @Override
  protected void releaseResources() {
  }

  @Override
  protected void doWork() {
    while (!getTerminated()) {
      Packet packet = getContext().receiveMessage();
      if (packet != null) {
        DtlsServerConnection entry = getContext().obtainEntry(packet.getHost(), packet.getPort());
        entry.receiveData(packet.getData());
        CoreUtils.ignore(packet);
      }
      if (getTerminated()) {
        break;
      }
      getContext().clearIdle();
      try {
        Thread.sleep(10L);
      } catch (InterruptedException ex) {
        throw sneakyThrow(ex);
      }
    }
  }

  // Rethrows a checked exception without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
