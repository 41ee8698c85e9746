package obnorix.Base;
import java.net.InetAddress;
import java.net.UnknownHostException;
import org.freepascal.rtl.system;

/**
 * Server side of a SOCKS handshake; socksAccept reads a SOCKS4, SOCKS4a or SOCKS5 request from the
 * peer, runs the auth and connect callbacks, and writes the protocol reply.
 */
public class TElSocket extends TSBBaseObject {
protected boolean FUseIPv6;

public final void socksAccept(int timeout, TSBSocksAuthMethodChooseEvent onMethodChoose, TSBSocksAuthPasswordEvent onPassword, TSBSocksConnectEvent onConnect, boolean closeOnError, boolean resolveHost) throws UnknownHostException {
try {
TSBBoolean allowed = new TSBBoolean();
TSBBoolean ok = new TSBBoolean();
TSBBoolean success = new TSBBoolean();

SocksAcceptNestedVars ctx = new SocksAcceptNestedVars();
TSBSocksAuthMethodChooseEvent localMethodChoose = new TSBSocksAuthMethodChooseEvent();
// The event arguments are deep-copied into locals, so the method works on its own copies of the
// three callbacks.
onMethodChoose.fpcDeepCopy(localMethodChoose);
TSBSocksAuthPasswordEvent localPassword = new TSBSocksAuthPasswordEvent();
onPassword.fpcDeepCopy(localPassword);
TSBSocksConnectEvent localConnect = new TSBSocksConnectEvent();
onConnect.fpcDeepCopy(localConnect);
byte[] buf = new byte[0];
byte[] addr = new byte[0];
byte[] username = new byte[0];
byte[] password = new byte[0];
byte[] address = new byte[0];
int[] n1 = new int[1];

ctx.hiddenAuthMethods = new int[0];
ctx.hiddenErr = 0;
ctx.socket = this;
ctx.Timeout = timeout;

try {
try {
 username = new byte[0];

 password = new byte[0];

 address = new byte[0];

 buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[2], false, true);

 // wait for SOCKS4/4a/5 header with minimum packet size 2
 n1[0] = ctx.Err;
 // The first byte picks the protocol: 4 for SOCKS4/4a, 5 for SOCKS5; any other value goes to
 // reportError with 96264.
 buf = readNBytesFromSocket(ctx, 2, n1, true, 96264);
 ctx.Err = n1[0];

 String cc = "";
 if ((buf[0] & 0xff) != 4)
 {
 if ((buf[0] & 0xff) != 5)
 {
 reportError(ctx, 96264);
 }
 else
 {
 // SOCKS5: collect the offered authentication methods
 int methodCount = buf[1] & 0xff;
 n1[0] = ctx.Err;
 buf = readNBytesFromSocket(ctx, methodCount, n1, true, 96264);
 ctx.Err = n1[0];

 int offered = buf != null ? buf.length : 0;
 for (int i = 0; i < offered; i++)
 {
 // Only method 0 (no auth) and method 2 (username/password) are recorded; addAuthMethod gets 0 and
 // 1 for them, so other offered methods are dropped.
 if ((buf[i] & 0xff) == 0)
 addAuthMethod(ctx, 0);
 else if ((buf[i] & 0xff) == 2)
 addAuthMethod(ctx, 1);
 }

 TSBBoolean.assign(false).fpcDeepCopy(allowed);

 int chosenMethod;
 // With no chooser callback, internal method 1 (username/password) is chosen and allowed without
 // asking.
 if (localMethodChoose.method.code == null)
 {
 chosenMethod = 1;
 TSBBoolean.assign(true).fpcDeepCopy(allowed);
 }
 else
 {
 int[] method = {1};
 localMethodChoose.invoke(ctx.socket, ctx.AuthMethods, method, allowed);
 chosenMethod = method[0];
 }

 int reply;
 // The internal choice maps back to the wire: 0 becomes 0, 1 becomes 2, and a refusal or unknown
 // choice becomes 255.
 if (!TSBBoolean.not(allowed))
 {
 if (chosenMethod == 0)
 reply = 0;
 else if (chosenMethod == 1)
 reply = 2;
 else
 reply = 255;
 }
 else
 reply = 255;

 buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[2], false, true);

 buf[0] = 5;

 buf[1] = (byte) (reply & 0xff);

 ctx.Err = sendNBytesToSocket(ctx, buf, 2, true, 96264);

 // Reply 0 goes on to the request, reply 2 starts the password exchange, and 255 is reported as an
 // auth error after the reply is sent.
 if (reply != 2)
 {
 if (reply != 0)
 reportError(ctx, 96265);
 }
 else
 {
 // username/password sub-negotiation
 n1[0] = ctx.Err;
 // The first byte must be the sub-negotiation version 1 and the second is the user name length.
 buf = readNBytesFromSocket(ctx, 2, n1, false, 0);
 ctx.Err = n1[0];

 if (ctx.Err != 0 || (buf[0] & 0xff) != 1)
 reportError(ctx, 96265);

 // user name followed by the password length byte
 n1[0] = ctx.Err;
 // One extra byte is read so the password length arrives with the name; for a 5-byte name, 6 bytes
 // come in and the last one is the password length.
 buf = readNBytesFromSocket(ctx, (buf[1] & 0xff) + 1, n1, true, 96265);
 ctx.Err = n1[0];

 username = (byte[]) system.fpc_setlength_dynarr_generic(username, new byte[(buf != null ? buf.length : 0) - 1], false, true);

 SBBufferUtils.sbMove(buf, 0, username, 0, username != null ? username.length : 0);

 n1[0] = ctx.Err;
 password = readNBytesFromSocket(ctx, buf[(buf != null ? buf.length : 0) - 1] & 0xff, n1, true, 96265);
 ctx.Err = n1[0];

 // With no password callback ok stays false, so username/password auth always fails.
 TSBBoolean.assign(false).fpcDeepCopy(ok);

 if (localPassword.method.code != null)
 {
 localPassword.invoke(ctx.socket, SBStrUtils.utf8ToStr(username), SBStrUtils.utf8ToStr(password), ok);
 }

 buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[2], false, true);

 buf[0] = 1;

 // In the status byte 0 means success and 1 means failure.
 if (!TSBBoolean.assign(ok))
 buf[1] = 1;
 else
 buf[1] = 0;

 ctx.Err = sendNBytesToSocket(ctx, buf, 2, true, 96265);

 if (TSBBoolean.not(ok))
 reportError(ctx, 96265);
 }

 // connection request
 n1[0] = ctx.Err;
 buf = readNBytesFromSocket(ctx, 4, n1, true, 96264);
 ctx.Err = n1[0];

 // The request must be version 5, command 1 (CONNECT) and a zero reserved byte.
 if ((buf[0] & 0xff) != 5 || (buf[1] & 0xff) != 1 || (buf[2] & 0xff) != 0)
 reportError(ctx, 96264);

 int addrLen;
 int addrType = buf[3] & 0xff;
 if (addrType == 1)
 {
 n1[0] = ctx.Err;
 addr = readNBytesFromSocket(ctx, 4, n1, true, 96264);
 ctx.Err = n1[0];

 cc = SBStrUtils.intToStr(addr[0] & 0xff) + "." + SBStrUtils.intToStr(addr[1] & 0xff) + "."
 + SBStrUtils.intToStr(addr[2] & 0xff) + "." + SBStrUtils.intToStr(addr[3] & 0xff);

 addrLen = 4;
 }
 else if (addrType == 3)
 {
 n1[0] = ctx.Err;
 buf = readNBytesFromSocket(ctx, 1, n1, true, 96264);
 ctx.Err = n1[0];

 n1[0] = ctx.Err;
 address = readNBytesFromSocket(ctx, buf[0] & 0xff, n1, true, 96264);
 ctx.Err = n1[0];

 if (!resolveHost)
 cc = SBStrUtils.utf8ToStr(address);
 else
 {
 try
 {
 // ctx.socket.FUseIPv6 is passed to ipFromHost; an empty result is treated as a resolve failure,
 // and SOCKS5 status 4 is sent before the error is reported.
 cc = ctx.socket.ipFromHost(SBStrUtils.utf8ToStr(address), ctx.socket.FUseIPv6);

 if ((cc == null ? 0 : cc.length()) == 0)
 throw new EElSocketError("");
 }
 catch (Exception e)
 {
 if (SBBaseClasses.defaultExceptionHandler(e, ctx.socket.getInternalObjectID()))
 throw e;

 sendV5Error(ctx, (byte) 4);

 reportError(ctx, 96266);
 }
 }

 // A domain name request is answered with address type 1, which is why addrLen is set to 4.
 addrLen = 4;
 }
 else if (addrType == 4)
 {
 addrLen = 16;

 n1[0] = ctx.Err;
 addr = readNBytesFromSocket(ctx, 16, n1, true, 96264);
 ctx.Err = n1[0];

 for (int i = 0; i <= 7; i++)
 {
 // Each of the 8 groups is 2 bytes printed as 4 hex digits, e.g. 20 01 gives "2001:".
 cc = cc + SBUtils.intToHex(addr[i << 1] & 0xff, 2) + SBUtils.intToHex(addr[(i << 1) + 1] & 0xff, 2) + ":";
 }

 // drop the trailing colon
 cc = cc.substring(0, cc.length() - 1);
 }
 else
 {
 reportError(ctx, 96264);

 addrLen = 0;
 }

 // get the port part
 n1[0] = ctx.Err;
 buf = readNBytesFromSocket(ctx, 2, n1, true, 96264);
 ctx.Err = n1[0];

 int ccc = (buf[0] & 0xff) << 8 | buf[1] & 0xff;

 TSBBoolean.assign(true).fpcDeepCopy(success);

 if (localConnect.method.code != null)
 {
 localConnect.invoke(ctx.socket, cc, ccc, success);
 }

 // The reply is version, status, reserved, type, address and a 2-byte port; for IPv4 that is 4 + 6
 // = 10 bytes, and address and port stay zero.
 buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[addrLen + 6], false, true);

 // padding, 0
 SBBufferUtils.fillChar(buf, buf != null ? buf.length : 0, (byte) 0, 0);

 // SOCKS protocol version, 5
 buf[0] = 5;

 // connection status
 if (TSBBoolean.not(success))
 buf[1] = 2;

 // address type
 if (addrLen != 4)
 buf[3] = 4;
 else
 buf[3] = 1;

 // send response
 sendNBytesToSocket(ctx, buf, buf != null ? buf.length : 0, true, 96264);

 // report error on failure
 if (TSBBoolean.not(success))
 reportError(ctx, 96264);
 }
 }
 else
 {
 // SOCKS4/4a: only the CONNECT command is supported
 if ((buf[1] & 0xff) != 1)
 {
 reportError(ctx, 96264);
 }
 else
 {
 n1[0] = ctx.Err;
 // The 6 bytes are a 2-byte big-endian port and a 4-byte IPv4 address; 0x1F 0x90 gives port 8080.
 buf = readNBytesFromSocket(ctx, 6, n1, true, 96264);
 ctx.Err = n1[0];

 int ccc = (buf[0] & 0xff) << 8 | buf[1] & 0xff;

 addr = (byte[]) system.fpc_setlength_dynarr_generic(addr, new byte[4], false, true);

 SBBufferUtils.sbMove(buf, 2, addr, 0, 4);

 n1[0] = ctx.Err;
 username = readUntilNullFromSocket(ctx, n1, true, 96264);
 ctx.Err = n1[0];

 // An address of 0.0.0.x with the first three bytes zero marks SOCKS4a, where a host name ends in
 // a NUL and follows the user id.
 if ((addr[0] & 0xff) != 0 || (addr[1] & 0xff) != 0 || (addr[2] & 0xff) != 0)
 {
 cc = SBStrUtils.intToStr(addr[0] & 0xff) + "." + SBStrUtils.intToStr(addr[1] & 0xff) + "."
 + SBStrUtils.intToStr(addr[2] & 0xff) + "." + SBStrUtils.intToStr(addr[3] & 0xff);
 }
 else
 {
 // SOCKS4a: the host name follows the user id
 try
 {
 n1[0] = ctx.Err;
 address = readUntilNullFromSocket(ctx, n1, true, 96264);
 ctx.Err = n1[0];

 if (!resolveHost)
 cc = SBStrUtils.utf8ToStr(address);
 else
 {
 cc = "";
 try
 {
 cc = ctx.socket.ipFromHost(SBStrUtils.utf8ToStr(address), false);

 addr = SBUtils.jByteArrayToByteArray(InetAddress.getByName(cc).getAddress());

 if ((cc == null ? 0 : cc.length()) == 0)
 throw new EElSocketError("");
 }
 catch (Exception e)
 {
 if (SBBaseClasses.defaultExceptionHandler(e, ctx.socket.getInternalObjectID()))
 throw e;

 reportError(ctx, 96266);
 }
 }
 }
 catch (Exception e)
 {
 if (!SBBaseClasses.defaultExceptionHandler(e, ctx.socket.getInternalObjectID()))
 {
 // The SOCKS4 failure status is sent only when the handler does not ask for a rethrow; the
 // exception is rethrown either way.
 sendV4Status(ctx, false);
 throw e;
 }
 throw e;
 }
 }

 // authenticate
 TSBBoolean.assign(false).fpcDeepCopy(allowed);

 int chosenMethod;
 if (localMethodChoose.method.code == null)
 {
 chosenMethod = 1;
 TSBBoolean.assign(true).fpcDeepCopy(allowed);
 }
 else
 {
 // SOCKS4 has no method offer, so the chooser is shown both internal methods, 0 and 1.
 ctx.AuthMethods = (int[]) system.fpc_setlength_dynarr_generic(ctx.AuthMethods, new int[2], false, true);

 ctx.AuthMethods[0] = 0;

 ctx.AuthMethods[1] = 1;

 int[] method = {1};
 localMethodChoose.invoke(ctx.socket, ctx.AuthMethods, method, allowed);
 chosenMethod = method[0];
 }

 TSBBoolean.assign(false).fpcDeepCopy(ok);

 // A method other than 1 that is allowed passes without checking; method 1 checks the user id with
 // an empty password.
 if (TSBBoolean.not(allowed) || chosenMethod != 1)
 {
 if (!TSBBoolean.not(allowed))
 TSBBoolean.assign(true).fpcDeepCopy(ok);
 }
 else
 {
 if (localPassword.method.code != null)
 {
 localPassword.invoke(ctx.socket, SBStrUtils.utf8ToStr(username), "", ok);
 }
 }

 // no auth passed
 if (TSBBoolean.not(ok))
 {
 sendV4Status(ctx, false);

 reportError(ctx, 96265);
 }

 // auth passed
 TSBBoolean.assign(true).fpcDeepCopy(success);

 if (localConnect.method.code != null)
 {
 localConnect.invoke(ctx.socket, cc, ccc, success);
 }

 // send response
 sendV4Status(ctx, TSBBoolean.assign(success));

 // report error on failure
 if (TSBBoolean.not(success))
 reportError(ctx, 96264);
 }
 }
}
catch (Exception e5)
{
 if (SBBaseClasses.defaultExceptionHandler(e5, ctx.socket.getInternalObjectID()))
 throw e5;

 // The socket is closed only when closeOnError is set, and a failure while closing does not hide
 // the original exception, which is then rethrown.
 if (closeOnError)
 {
 try
 {
 ctx.socket.close(true);
 }
 catch (Exception e)
 {
 if (SBBaseClasses.defaultExceptionHandler(e, ctx.socket.getInternalObjectID()))
 throw e;
 }
 }
 throw e5;
}
}
finally {

// Every byte buffer, including username and password, goes through releaseArray on every exit
// path.
byte[][] tempVar = new byte[1][];
system.fpc_initialize_array_dynarr(tempVar,0);
((Object[])tempVar)[0] = buf;
SBUtils.releaseArray(tempVar);

byte[] byteBuf = tempVar[0];

byte[][] tempVar1 = new byte[1][];
system.fpc_initialize_array_dynarr(tempVar1,0);
tempVar1[0] = addr;
SBUtils.releaseArray(tempVar1);

byte[] byteBuf1 = tempVar1[0];

byte[][] tempVar2 = new byte[1][];
system.fpc_initialize_array_dynarr(tempVar2,0);
tempVar2[0] = username;
SBUtils.releaseArray(tempVar2);

byte[] byteBuf2 = tempVar2[0];

byte[][] tempVar3 = new byte[1][];
system.fpc_initialize_array_dynarr(tempVar3,0);
tempVar3[0] = password;
SBUtils.releaseArray(tempVar3);

byte[] byteBuf3 = tempVar3[0];

byte[][] tempVar4 = new byte[1][];
system.fpc_initialize_array_dynarr(tempVar4,0);
tempVar4[0] = address;
SBUtils.releaseArray(tempVar4);

byte[] byteBuf4 = tempVar4[0];

ctx.AuthMethods = new int[0];

}
}
catch (Throwable undeclared) {
throw rethrow(undeclared);
}
}
}
