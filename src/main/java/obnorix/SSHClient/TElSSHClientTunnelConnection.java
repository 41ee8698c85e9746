/*
 * Sends data over one SSH client tunnel channel and keeps to the peer's flow-control window,
 * queuing what does not fit in the inherited FWindowBuffer. Each sendData call first drains bytes
 * queued earlier, then sends as much new data as the window allows through the parent
 * TElSSHClient, and appends the rest to the queue. Writes are serialized by the parent's shared
 * resource, taken with waitToWrite and released with done. During key exchange all bytes are
 * queued and none are sent. Under a protocol version other than 2 data is passed straight through
 * with no window accounting.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.SSHCommon.TElSSHClass;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHCloseType;

public class TElSSHClientTunnelConnection extends TElSSHTunnelConnection {

	protected int FExtDataType;

	/**
	 * <p>Returns the extended data type of this channel.
	 */
	public int getExtendedDataType() {
		return FExtDataType;
	}


	public void sendExtendedData(byte[] data) {
		this.sendExtendedData(data, 0, data != null?data.length:0);
	}


	/**
	 * Null data counts as an empty array, so the ranged overload runs with length 0.
	 */
	public void sendData(byte[] data) {
		this.sendData(data, 0, data != null?data.length:0);
	}


	/**
	 * Sends data[offset, offset+length); any part beyond the current window is kept in
	 * FWindowBuffer for a later call.
	 */
	public void sendData(byte[] data, int offset, int length) {
		int canSentCnt;
		int remainderCnt;
		// FLockFlag marks a send in progress; if FDirtyFlag becomes set while it runs, the finally
		// block frees the object only after the send has finished.
		FDirtyFlag = false;
		FLockFlag = true;
		try {
			// On a closed channel or after EOF the call returns without sending or queuing
			// anything.
			if (((!getLocalChannelClosed() && !getRemoteChannelClosed())) && (!getEOFSent())) {
				((TElSSHClient) FParent).getSharedResource().waitToWrite();
				try {
					if (((TElSSHClient) FParent).getVersion() != 2) {
						((TElSSHClient) FParent).sendTunnelData(this.getRemoteChannel(), data, offset, length);
					}
					else {
						// While key exchange is active, the else branch only appends to the queue,
						// so no channel data goes out mid-exchange.
						if (!((TElSSHClient) FParent).getIsKexActive()){
							if (this.getWindowBufferLength() > 0) {
								// Queued bytes were accepted earlier and must go out before the
								// new data to keep stream order.
								canSentCnt = SBUtils.min(this.getWindowBufferLength(), this.getWindowSize());
								// counts are unsigned, so anything non-zero is sendable
								if (canSentCnt != 0) {
									((TElSSHClient) FParent).sendTunnelData(this.getRemoteChannel(), FWindowBuffer, 0, canSentCnt);
									// Moves the unsent tail to the front of the buffer; for
									// example, 10 queued bytes and a window of 4 send bytes 0..3,
									// move bytes 4..9 to 0..5, and leave length 6 and window 0.
									remainderCnt = this.getWindowBufferLength() - canSentCnt;
									int copyCnt = -1;
									// The do-while copies remainderCnt bytes; this guard skips it
									// when nothing remains, since the body would otherwise run
									// once.
									if ((remainderCnt - 1) >= 0) do {
										copyCnt++;
										FWindowBuffer[copyCnt] = (byte)(FWindowBuffer[canSentCnt + copyCnt] & 0xFFFFFFFF);
									} while (!((remainderCnt - 1) <= copyCnt));
									this.setWindowBufferLength(this.getWindowBufferLength() - canSentCnt);
									this.setWindowSize(this.getWindowSize() - canSentCnt);
								}
							}
							// The window is now what is left after draining; for example, length
							// 100 with window 30 sends 30 bytes, sets the window to 0 and queues
							// 70.
							canSentCnt = SBUtils.min(length, this.getWindowSize());
							if (canSentCnt != 0) {
								((TElSSHClient) FParent).sendTunnelData(this.getRemoteChannel(), data, offset, canSentCnt);
								this.setWindowSize(this.getWindowSize() - canSentCnt);
							}
							if (length != canSentCnt) {
								// New leftover bytes go after any bytes still queued, so their
								// order is kept.
								remainderCnt = this.getWindowBufferLength();
								this.setWindowBufferLength(this.getWindowBufferLength() + length - canSentCnt);
								int copyCnt = -1;
								if ((length - canSentCnt - 1) >= 0) do {
									copyCnt++;
									FWindowBuffer[remainderCnt + copyCnt] = (byte)(data[offset + canSentCnt + copyCnt] & 0xFFFFFFFF);
								} while (!((length - canSentCnt - 1) <= copyCnt));
							}
							// EOF is sent only once the queue is empty, so it never comes before
							// queued data.
							if ((this.getSendEOFWhenDataIsSent()) && (this.getWindowBufferLength() == 0)) {
								((TElSSHClient) FParent).sendTunnelEOF(this.getRemoteChannel());
								FEOFSent = true;
							}
							// Closing waits for an empty queue in the same way as EOF.
							if ((this.getCloseWhenDataIsSent()) && (this.getWindowBufferLength() == 0)) {
								this.doClose(TSSHCloseType.ctReturn);
								((TElSSHClient) FParent).closeTunnel(this, false);
							}
						}
						else {
							// Appends all length bytes to the queue behind what is already there;
							// they are sent on a later call once key exchange has ended.
							remainderCnt = this.getWindowBufferLength();
							this.setWindowBufferLength(this.getWindowBufferLength() + length);
							int copyCnt = -1;
							if ((length - 1) >= 0) do {
								copyCnt++;
								FWindowBuffer[remainderCnt + copyCnt] = (byte)(data[offset + copyCnt] & 0xFFFFFFFF);
							} while (!((length - 1) <= copyCnt));
						}
					}
				}
				finally{
					((TElSSHClient) FParent).getSharedResource().done();
				}
			}
		}
		finally{
			FLockFlag = false;
			if (FDirtyFlag) {
				this.Free();
			}
		}
	}


	/**
	 * Sends data and then data2 as one stream, with the same queueing and window rules as the
	 * single-buffer overload.
	 */
	public void sendData(byte[] data, int offset, int length, byte[] data2, int offset2, int length2) {
		int totalLength;
		int sentCnt;
		int sentCnt2;
		int canSentCnt;
		int remainderCnt;
		sentCnt2 = 0;
		sentCnt = 0;
		FDirtyFlag = false;
		FLockFlag = true;
		try {
			if (((!getLocalChannelClosed() && !getRemoteChannelClosed())) && (!getEOFSent())) {
				totalLength = length + length2;
				((TElSSHClient) FParent).getSharedResource().waitToWrite();
				try {
					if (((TElSSHClient) FParent).getVersion() != 2) {
						((TElSSHClient) FParent).sendTunnelData2(this.getRemoteChannel(), data, offset, length, data2, offset2, length2);
					}
					else {
						// During key exchange both ranges are appended one after the other, data2
						// starting at remainderCnt + length.
						if (((TElSSHClient) FParent).getIsKexActive()) {
							remainderCnt = this.getWindowBufferLength();
							this.setWindowBufferLength(this.getWindowBufferLength() + totalLength);
							int copyCnt = -1;
							if ((length - 1) >= 0) do {
								copyCnt++;
								FWindowBuffer[remainderCnt + copyCnt] = (byte)(data[offset + copyCnt] & 0xFFFFFFFF);
							} while (!((length - 1) <= copyCnt));
							copyCnt = -1;
							if ((length2 - 1) >= 0) do {
								copyCnt++;
								FWindowBuffer[remainderCnt + length + copyCnt] = (byte)(data2[offset2 + copyCnt] & 0xFFFFFFFF);
							} while (!((length2 - 1) <= copyCnt));
						}
						else {
							if (this.getWindowBufferLength() > 0) {
								canSentCnt = SBUtils.min(this.getWindowBufferLength(), this.getWindowSize());
								// counts are unsigned, so anything non-zero is sendable
								if (canSentCnt != 0) {
									((TElSSHClient) FParent).sendTunnelData(this.getRemoteChannel(), FWindowBuffer, 0, canSentCnt);
									remainderCnt = this.getWindowBufferLength() - canSentCnt;
									int copyCnt = -1;
									if ((remainderCnt - 1) >= 0) do {
										copyCnt++;
										FWindowBuffer[copyCnt] = (byte)(FWindowBuffer[canSentCnt + copyCnt] & 0xFFFFFFFF);
									} while (!((remainderCnt - 1) <= copyCnt));
									this.setWindowBufferLength(this.getWindowBufferLength() - canSentCnt);
									this.setWindowSize(this.getWindowSize() - canSentCnt);
								}
							}
							canSentCnt = SBUtils.min(totalLength, this.getWindowSize());
							if (canSentCnt != 0) {
								// sentCnt2 counts the bytes taken from data and sentCnt the bytes
								// from data2; for example, lengths 10 and 20 with a window of 15
								// give sentCnt2 = 10 and sentCnt = 5, while a window of 6 gives 6
								// and 0.
								if ((canSentCnt & 0xFFFFFFFFL) > length) {
									sentCnt2 = length;
									sentCnt = canSentCnt - length;
								}
								else {
									sentCnt2 = canSentCnt;
									sentCnt = 0;
								}
								((TElSSHClient) FParent).sendTunnelData2(this.getRemoteChannel(), data, offset, sentCnt2, data2, offset2, sentCnt);
								this.setWindowSize(this.getWindowSize() - canSentCnt);
							}
							if (totalLength != canSentCnt) {
								remainderCnt = this.getWindowBufferLength();
								// The queue grows by totalLength - canSentCnt; with lengths 10 and
								// 20 and a window of 15, that is 15 bytes, all of them from data2.
								this.setWindowBufferLength((remainderCnt + totalLength) - canSentCnt);
								// Copies the unsent part of data first; with a window of 6 that is
								// 4 bytes, and remainderCnt then moves past them so that data2
								// follows.
								if ((length != (sentCnt2 & 0xFFFFFFFFL)) && (length > 0)) {
									int copyCnt = -1;
									if ((length - sentCnt2 - 1) >= 0) do {
										copyCnt++;
										FWindowBuffer[remainderCnt + copyCnt] = (byte)(data[offset + sentCnt2 + copyCnt] & 0xFFFFFFFF);
									} while (!((length - sentCnt2 - 1) <= copyCnt));
									remainderCnt += length - sentCnt2;
								}
								// Copies the unsent part of data2 from offset2 + sentCnt; this is
								// skipped when data2 was fully sent or is empty.
								if ((length2 != (sentCnt & 0xFFFFFFFFL)) && (length2 != 0)) {
									int copyCnt = -1;
									if ((length2 - sentCnt - 1) >= 0) do {
										copyCnt++;
										FWindowBuffer[remainderCnt + copyCnt] = (byte)(data2[offset2 + sentCnt + copyCnt] & 0xFFFFFFFF);
									} while (!((length2 - sentCnt - 1) <= copyCnt));
								}
							}
							if ((this.getSendEOFWhenDataIsSent()) && (this.getWindowBufferLength() == 0)) {
								((TElSSHClient) FParent).sendTunnelEOF(this.getRemoteChannel());
								FEOFSent = true;
							}
							if ((this.getCloseWhenDataIsSent()) && (this.getWindowBufferLength() == 0)) {
								this.doClose(TSSHCloseType.ctReturn);
								((TElSSHClient) FParent).closeTunnel(this, false);
							}
						}
					}
				}
				finally{
					((TElSSHClient) FParent).getSharedResource().done();
				}
			}
		}
		finally{
			FLockFlag = false;
			if (FDirtyFlag) {
				this.Free();
			}
		}
	}


	public void sendExtendedData(byte[] data, int offset, int length) {
	}


	/**
	 * True only while both ends are open, EOF has not been sent, and the queue length is below the
	 * window size, compared as unsigned; for example, an empty queue with a window of 0 gives
	 * false.
	 */
	public boolean canSend() {
		boolean result;
		result = false;
		if ((!getLocalChannelClosed()) && (!getRemoteChannelClosed())) {
			int windowSize = this.getWindowSize();
			if ((Integer.compareUnsigned(getWindowBufferLength(), windowSize) < 0) && (!getEOFSent())) {
				result = true;
			}
		}
		return result;
	}


	/**
	 * Reads the queue length under the parent's shared-resource lock, so it is never read while a
	 * send is changing it.
	 */
	public boolean getHasUnsentData() {
		boolean result;
		((TElSSHClient) FParent).getSharedResource().waitToWrite();
		try {
			result = this.getWindowBufferLength() > 0;
		}
		finally{
			((TElSSHClient) FParent).getSharedResource().done();
		}
		return result;
	}


	protected void doData(byte[] data) {
		super.doData(data);
	}


	protected void doExtendedData(byte[] data) {
		super.doExtendedData(data);
	}


	protected void doClose(TSSHCloseType closeType) {
		super.doClose(closeType);
	}


	protected void doWindowChanged(int prevBufferSize, int bufferSize, int prevWindowSize, int windowSize) {
		super.doWindowChanged(prevBufferSize, bufferSize, prevWindowSize, windowSize);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}


	/**
	 * sendData reads and updates channel and window state through these delegating accessors, so
	 * overriding any of them also changes the flow-control path.
	 */
	public TSSHCloseType getCloseType() {
		return super.getCloseType();
	}


	public boolean getCloseWhenDataIsSent() {
		return super.getCloseWhenDataIsSent();
	}


	public int getInternalState() {
		return super.getInternalState();
	}


	public int getInternalType() {
		return super.getInternalType();
	}


	public int getLocalChannel() {
		return super.getLocalChannel();
	}


	public boolean getLocalChannelClosed() {
		return super.getLocalChannelClosed();
	}


	public int getLocalWindowSize() {
		return super.getLocalWindowSize();
	}


	public TElSSHClass getParent() {
		return super.getParent();
	}


	public int getRemoteChannel() {
		return super.getRemoteChannel();
	}


	public boolean getRemoteChannelClosed() {
		return super.getRemoteChannelClosed();
	}


	public int getWindowBufferLength() {
		return super.getWindowBufferLength();
	}


	public int getWindowSize() {
		return super.getWindowSize();
	}


	public int getMaxPacketSize() {
		return super.getMaxPacketSize();
	}


	public void setCloseType(TSSHCloseType value) {
		super.setCloseType(value);
	}


	public void setCloseWhenDataIsSent(boolean value) {
		super.setCloseWhenDataIsSent(value);
	}


	public boolean getSendEOFWhenDataIsSent() {
		return super.getSendEOFWhenDataIsSent();
	}


	public void setSendEOFWhenDataIsSent(boolean value) {
		super.setSendEOFWhenDataIsSent(value);
	}


	public void setExitMessage(String value) {
		super.setExitMessage(value);
	}


	public void setExitSignal(String value) {
		super.setExitSignal(value);
	}


	public void setExitStatus(int value) {
		super.setExitStatus(value);
	}


	public void setInternalState(int value) {
		super.setInternalState(value);
	}


	public void setInternalType(int value) {
		super.setInternalType(value);
	}


	public void setLocalChannel(int value) {
		super.setLocalChannel(value);
	}


	public void setLocalChannelClosed(boolean value) {
		super.setLocalChannelClosed(value);
	}


	public void setLocalWindowSize(int value) {
		super.setLocalWindowSize(value);
	}


	public void setParent(TElSSHClass value) {
		super.setParent(value);
	}


	public void setRemoteChannel(int value) {
		super.setRemoteChannel(value);
	}


	public void setRemoteChannelClosed(boolean value) {
		super.setRemoteChannelClosed(value);
	}


	public void setWindowBufferLength(int value) {
		super.setWindowBufferLength(value);
	}


	public void setWindowSize(int value) {
		super.setWindowSize(value);
	}


	public void setMaxPacketSize(int value) {
		super.setMaxPacketSize(value);
	}

	/**
	 * Wraps a reflectively resolved method; invoke calls it with no arguments and casts the result
	 * to this class.
	 */
	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
		public VirtualClassMethodProcVar() {
		}
		public VirtualClassMethodProcVar(Object object, String methodName, Class[] args) {
			super(object, methodName, args);
		}
		public VirtualClassMethodProcVar(TMethod method) {
			super(method);
		}
		public final TElSSHClientTunnelConnection invoke() {
			return (TElSSHClientTunnelConnection) invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * The resolved method is copied into procVar, and its invocation supplies the new instance.
	 */
	public static TElSSHClientTunnelConnection create(Class<? extends TElSSHTunnelConnection> cls) {
		VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
		// the factory method is resolved by name on the given class
		(new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	/**
	 * Builds the instance with the no-argument constructor; cls has no effect on the result.
	 */
	public static TElSSHClientTunnelConnection create__fpcvirtualclassmethod__(Class<? extends TElSSHTunnelConnection> cls) {
		TElSSHClientTunnelConnection inst = new TElSSHClientTunnelConnection();
		return inst;
	}
}
