package obnorix.SSHServer;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * A subsystem thread made suspended runs its handler only once it is resumed (the SFTP and
 * forwarding sessions make it suspended and resume it when the channel is ready).
 */
public class SSHSubsystemThreadTest {

	@Test
	public void suspendedThreadRunsHandlerOnResume() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		TElCustomSSHSubsystemHandler handler = new TElCustomSSHSubsystemHandler(null, true) {
			@Override
			public TSBSSHSubsystemHandlerType handlerType() {
				return TSBSSHSubsystemHandlerType.shtSynchronous;
			}

			@Override
			protected void execute() {
				runs.incrementAndGet();
			}
		};
		TElSSHSubsystemThread thread = new TElSSHSubsystemThread(handler, null, true);
		Thread.sleep(200);
		assertEquals(0, runs.get());
		thread.resume();
		for (int i = 0; i < 100 && runs.get() == 0; i++)
			Thread.sleep(20);
		assertEquals(1, runs.get());
	}

	/** A thread set to free itself is destroyed (and frees its handler) also when the handler's run throws. */
	@Test
	public void threadFreedOnTerminateIsDestroyedWhenItsHandlerThrows() throws Exception {
		AtomicInteger finalized = new AtomicInteger();
		TElCustomSSHSubsystemHandler handler = new TElCustomSSHSubsystemHandler(null, true) {
			@Override
			public TSBSSHSubsystemHandlerType handlerType() {
				return TSBSSHSubsystemHandlerType.shtSynchronous;
			}

			@Override
			protected void execute() {
				throw new NullPointerException("handler fault");
			}

			@Override
			protected void nFinalize() {
				finalized.incrementAndGet();
			}
		};
		TElSSHSubsystemThread thread = new TElSSHSubsystemThread(handler, null, true);
		thread.setFreeOnTerminate(true);
		thread.resume();
		thread.waitFor();
		assertEquals(1, finalized.get());
	}
}
