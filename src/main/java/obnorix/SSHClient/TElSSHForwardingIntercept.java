/*
 * Per-connection hook object for forwarded traffic whose default behavior is a plain relay. Bytes
 * read from the channel are queued whole for the socket, and bytes read from the socket are queued
 * whole for the channel. The open and close hooks do nothing, and accept answers false. Subclasses
 * can change or inspect traffic by overriding these hooks and passing data on through the final
 * writeToChannel and writeToSocket helpers, which hand it to the connection's buffers.
 */
package obnorix.SSHClient;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

public class TElSSHForwardingIntercept extends TSBBaseObject {



	public void Destroy() {
		super.Destroy();
	}


	protected TSBBoolean accept(TElSocket sourceSocket) {
		// A new TSBBoolean is returned on each call, holding false copied in from the assigned
		// value.
		TSBBoolean result = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(result);
		return result;
	}


	protected void channelRead(TElSSHForwardedConnection connection, byte[] buffer) {
		// A null buffer is forwarded with count 0.
		this.writeToSocket(connection, buffer, 0, buffer != null?buffer.length:0) ;
	}


	protected void socketRead(TElSSHForwardedConnection connection, byte [] buffer) {
		this.writeToChannel(connection, buffer, 0, buffer != null?buffer.length:0) ;
	}


	protected void channelOpen(TElSSHForwardedConnection connection) {
	}


	protected void channelClose(TElSSHForwardedConnection connection) {
	}


	protected void socketOpen(TElSSHForwardedConnection connection) {
	}


	protected void socketClose(TElSSHForwardedConnection connection) {
	}


	final protected void  writeToChannel(TElSSHForwardedConnection connection, byte[] buffer, int offset, int count) {
		connection.writeToChannelBuffer(buffer, offset, count);
	}


	/**
	 * Hands the bytes to the connection's socket-side buffer; this helper is final, so every
	 * override that writes to the socket goes through it.
	 */
	final protected void  writeToSocket(TElSSHForwardedConnection connection, byte[] buffer, int offset, int count) {
		connection.writeToSocketBuffer(buffer, offset, count);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
