/*
 * Forwards to the inherited processReply and hands its four out-values back through the caller's
 * one-element arrays. The caller's outputs are reset first. Fresh local holders receive the
 * inherited results, their contents are copied back, and the inherited return code is passed
 * through unchanged.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TSBBaseObject;

class TElFileTSPClientExt extends TElFileTSPClient
{
	public final int processReplyExt(byte[] reply, int[] status, int[] errorCode, byte[][] result, String[] message)
	{
		// The outputs are reset before the call, so if processReply throws, the caller's arrays
		// hold null and 0 rather than values left from an earlier reply.
		result[0] = null;
		message[0] = null;
		status[0] = 0;
		errorCode[0] = 0;
	
		int[] status_i = new int[1];
		int[] errorCode_i = new int[1];
		byte[][] result_i = new byte[1][];
		system.fpc_initialize_array_dynarr(result_i, 0);
		String[] message_i = new String[1];
		system.fpc_initialize_array_unicodestring(message_i, 0);
	
		int fpcResult = processReply(reply, status_i, errorCode_i, result_i, message_i);
	
		status[0] = status_i[0];
		errorCode[0] = errorCode_i[0];
		result[0] = result_i[0];
		message[0] = message_i[0];
	
		return fpcResult;
	}
	
	public TElFileTSPClientExt() { super(); }
	public TElFileTSPClientExt(TSBBaseObject owner) { super(owner); }
	
	public static void fpc_init_typed_consts_helper() { }
	static { fpc_init_typed_consts_helper(); }
}
