/*
 * Wraps a TElTimer for retransmission timing. The interval is kept in this object and pushed to
 * the inner timer only when start is called, so setInterval on a running timer takes effect at the
 * next start. Each tick of the inner timer goes through handleTimer, which raises OnTimer with
 * this wrapper, not the inner timer, as sender.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElTimer;
import obnorix.Base.TNotifyEvent;

public class TElSSLRetransmissionTimer extends TObject {

	int FInterval;

	TElTimer FTimer;

	TNotifyEvent FOnTimer = new TNotifyEvent();

	boolean FEnabled = false;

	public TElSSLRetransmissionTimer() {
		FTimer = new TElTimer();
		FTimer.setEnabled(false);
		// The event names handleTimer and its parameter types, so they must stay in step with that
		// method's declaration.
		FTimer.setOnTimer(new TNotifyEvent(this, "handleTimer", new Class[]{TObject.class}));
	}

	@Override
	public  void Destroy() {
		// freeAndNil works on a one-element array so it can change the reference, and reading
		// os[0] back stores that result in FTimer.
		Object[] os = {FTimer};
		SBUtils.freeAndNil(os);
		FTimer = (TElTimer) os[0];
		super.Destroy();
	}

	public final void start() {
		FTimer.setInterval(FInterval);
		FTimer.setEnabled(true);
	}

	public final void stop() {
		FTimer.setEnabled(false);
	}

	public final boolean getEnabled() {
		// Reads the inner timer's state, so it reflects start and stop directly.
		return FTimer.getEnabled();
	}

    final void handleTimer(TObject sender) {
		// only fire when a handler has been assigned
		if (FOnTimer.method.code != null) {
			FOnTimer.invoke(this);
		}
	}

	public int getInterval() {
		return FInterval;
	}

	public void setInterval(int value) {
		FInterval = value;
	}

	public TNotifyEvent getOnTimer() {
		TNotifyEvent result = new TNotifyEvent();
		FOnTimer.fpcDeepCopy(result);
		return result;
	}

	public void setOnTimer(TNotifyEvent value) {
		// Fills the existing FOnTimer through fpcDeepCopy instead of keeping the caller's object;
		// getOnTimer likewise copies into a fresh object.
		value.fpcDeepCopy(FOnTimer);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
