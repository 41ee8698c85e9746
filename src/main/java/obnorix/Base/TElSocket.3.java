package obnorix.Base;
import java.net.InetAddress;
import java.util.Date;
import org.freepascal.rtl.system;

public class TElSocket extends TSBBaseObject {
    protected String FAddress;
    protected int FBufLen;
    protected int FBufStart;
    protected int FPort;
    protected String FWebTunnelAddress;
    protected int FWebTunnelAuthentication;
    protected String FWebTunnelPassword;
    protected int FWebTunnelPort;
    protected String FWebTunnelUserId;
    protected int FState = 0;
    protected int FProxyResult;
    protected TElStringList FWebTunnelResponseHeaders;
    protected String FWebTunnelResponseBody;
    protected int FWebTunnelResponseBodyLen;

    /**
     * Splits a raw proxy response at the first CRLFCRLF. The body goes to FWebTunnelResponseBody
     * and its length to FWebTunnelResponseBodyLen, and each header line after the status line is
     * appended to FWebTunnelResponseHeaders. Without a CRLFCRLF, nothing is changed.
     */
    public static final void extractResponseHeadersAndBody(SBSocketNestedVars vars, byte[] readBuf, int readBufLen) {
        byte[] bodyBuf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[readBufLen], false, true);
        SBBufferUtils.sbMove(readBuf, 0, bodyBuf, 0, readBufLen);
        int endOfHeaders = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), bodyBuf, 0);
        if (endOfHeaders >= 0) {
            int bodyStart = endOfHeaders + SBUtils.constLength(SBConstants.CRLFCRLFByteArray);
            byte[] body = SBStrUtils.sbCopy(bodyBuf, bodyStart, (bodyBuf != null ? bodyBuf.length : 0) - bodyStart);
            vars.self.FWebTunnelResponseBody = SBUtils.stringOfBytes(body);
            vars.self.FWebTunnelResponseBodyLen = body != null ? body.length : 0;
            // Truncating to endOfHeaders keeps only the header block, which excludes the
            // blank-line separator.
            byte[] headersBuf = (byte[]) system.fpc_setlength_dynarr_generic(bodyBuf, new byte[endOfHeaders], false, true);
            int nameLen = SBUtils.constLength(SBConstants.CRLFByteArray);
            // skip the status line
            int startRead = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), headersBuf, 0) + 1;
            while (true) {
                int pos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), headersBuf, startRead);
                String header;
                if (pos != -1) {
                    header = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headersBuf, startRead, pos - startRead));
                    pos += nameLen;
                } else {
                    // The last header line has no trailing CRLF because the separator was cut off,
                    // so it runs to endOfHeaders.
                    header = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headersBuf, startRead, endOfHeaders - startRead));
                }
                vars.self.FWebTunnelResponseHeaders.add(header);
                if (pos == -1) {
                    break;
                }
                startRead = pos;
            }
            SBUtils.releaseArray(new byte[][]{body});
        }
    }

    /**
     * Reads until the elapsed time passes TimeoutMs or MaxLength bytes have arrived. With
     * MaxLength -1 it also stops when the data ends in a chunked terminator. Returns whatever was
     * read, possibly empty.
     */
    public static final byte[] pollRemainingData(SBSocketNestedVars vars, int TimeoutMs, int MaxLength) {
        TSBInteger received = new TSBInteger();
        byte[] result = new byte[0];
        byte[] data = new byte[0];
        int processedData = 0;
        int fullLen = 0;

        data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[8192], false, true);
        try {
            while (true) {
                // a timeout of 0 means no time limit, a MaxLength of -1 means no length limit
                if (!((TimeoutMs > fullLen || TimeoutMs == 0) && (MaxLength == -1 || MaxLength > processedData))) {
                    break;
                }
                Date startTime = SBDateUtils.now();
                // A failed receive or a zero-byte receive still counts toward the elapsed time, so
                // the loop cannot spin forever while TimeoutMs is non-zero.
                if (vars.self.receive(data, 8192, received) == 0 && TSBInteger.greater(received, 0)) {
                    processedData = TSBInteger.assign(TSBInteger.plus(processedData, received));
                    int oldLen = result != null ? result.length : 0;
                    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[TSBInteger.assign(TSBInteger.plus(oldLen, received))], false, true);
                    SBBufferUtils.sbMove(data, 0, result, oldLen, TSBInteger.assign(received));
                }
                int resultLen = result != null ? result.length : 0;
                // without a length limit, stop once the data ends with "0\r\n\r\n"
                if ((MaxLength == -1) && (resultLen >= 5) && ((result[resultLen - 1] & 0xff) == 10) && ((result[resultLen - 2] & 0xff) == 13) && ((result[resultLen - 3] & 0xff) == 10) && ((result[resultLen - 4] & 0xff) == 13) && ((result[resultLen - 5] & 0xff) == 48)) {
                    break;
                }
                long time = startTime.getTime();
                // Elapsed time is tracked per iteration in milliseconds and rounded upward, so
                // every pass adds at least about 1 ms.
                fullLen += Math.round(SBDateUtils.now().getTime() - time + 0.5F);
            }
        } finally {
            SBUtils.releaseArray(new byte[][]{data});
        }
        return result;
    }

    /**
     * Opens a CONNECT tunnel through the web proxy in FWebTunnelAddress:FWebTunnelPort to the
     * original FAddress:FPort. Returns 0 on success or 96269 on a send failure, short or malformed
     * reply, or non-2xx status.
     */
    protected final int httpConnect(int Timeout, String[] DestAddress) {
        try {
            int result = 0;
            byte[] base64 = new byte[0];
            byte[] buf = new byte[0];
            byte[] responseBuf = new byte[0];
            int origPort = 0;
            String origAddress = "";
            TSBBoolean reconnect = new TSBBoolean();
            SBSocketNestedVars vars = new SBSocketNestedVars();
            String toSend = "";
            int bufLen = 0;
            int pos = 0;
            vars.self = this;
            vars.self.FWebTunnelResponseHeaders.clear();
            vars.self.FWebTunnelResponseBody = "";
            origAddress = vars.self.FAddress;
            // The port is masked to 16 bits so a negative stored value still prints as a valid
            // port number in the request.
            origPort = (vars.self.FPort & 0xFFFF);
            vars.self.FAddress = vars.self.FWebTunnelAddress;
            vars.self.FPort = vars.self.FWebTunnelPort;
            TSBBoolean.assign(false).fpcDeepCopy(reconnect);
            try {
                result = vars.self.asyncConnect(Timeout);
            }
            finally {
                // FAddress and FPort are restored in a finally block, so the socket keeps
                // reporting the real destination even if asyncConnect throws; the CONNECT line
                // below needs these original values.
                vars.self.FAddress = origAddress;
                vars.self.FPort = origPort;
            }
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[2048], false, true);
            int status = result;
            try {
                // The tunnel request is sent only when asyncConnect left the socket in state 4; in
                // any other state the result of asyncConnect is returned unchanged.
                if (vars.self.FState == 4) {
                    while (true) {
                        boolean isIPv6;
                        if (vars.self.FWebTunnelAuthentication != 0 && !SBStrUtils.stringIsEmpty(vars.self.FWebTunnelUserId) && !SBStrUtils.stringIsEmpty(vars.self.FWebTunnelPassword)) {
                            String credentials = SBStrUtils.format("%s:%s", new Object[]{vars.self.FWebTunnelUserId, vars.self.FWebTunnelPassword});
                            // the first call only reports the encoded size
                            byte[][] base64Ref = new byte[][]{base64};
                            int[] base64Len = {0};
                            SBEncoding.base64Encode(SBUtils.getBytesStr(credentials), base64Ref, base64Len, false);
                            int encodedSize = base64Len[0];
                            base64 = (byte[]) system.fpc_setlength_dynarr_generic(base64Ref[0], new byte[encodedSize], false, true);
                            if (encodedSize > 0) {
                                base64Ref = new byte[][]{base64};
                                base64Len = new int[]{encodedSize};
                                SBEncoding.base64Encode(SBUtils.getBytesStr(credentials), base64Ref, base64Len, false);
                                base64 = (byte[]) system.fpc_setlength_dynarr_generic(base64Ref[0], new byte[base64Len[0]], false, true);
                            }
                            try {
                                isIPv6 = SBSocket.isIPv6Address(InetAddress.getByName(origAddress));
                            } catch (Exception e) {
                                if (SBBaseClasses.defaultExceptionHandler(e, vars.self.getInternalObjectID())) {
                                    throw e;
                                }
                                isIPv6 = false;
                            }
                            String[] request = {""};
                            if (!isIPv6) {
                                system.fpc_unicodestr_concat_multi(request, new String[]{"CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n", vars.self.getRequestHeaders(), "Proxy-Authorization: Basic %s\r\n\r\n"});
                                toSend = SBStrUtils.format(request[0], new Object[]{origAddress, Integer.toString(origPort), origAddress, Integer.toString(origPort), SBUtils.getStringASCII(base64, 0, base64 != null ? base64.length : 0)});
                            } else {
                                system.fpc_unicodestr_concat_multi(request, new String[]{"CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n", vars.self.getRequestHeaders(), "Proxy-Authorization: Basic %s\r\n\r\n"});
                                toSend = SBStrUtils.format(request[0], new Object[]{origAddress, Integer.toString(origPort), origAddress, Integer.toString(origPort), SBUtils.getStringASCII(base64, 0, base64 != null ? base64.length : 0)});
                            }
                        } else {
                            try {
                                isIPv6 = SBSocket.isIPv6Address(InetAddress.getByName(origAddress));
                            } catch (Exception e) {
                                if (SBBaseClasses.defaultExceptionHandler(e, vars.self.getInternalObjectID())) {
                                    throw e;
                                }
                                isIPv6 = false;
                            }
                            String[] request = {""};
                            if (!isIPv6) {
                                system.fpc_unicodestr_concat_multi(request, new String[]{"CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n", vars.self.getRequestHeaders(), "\r\n"});
                                toSend = SBStrUtils.format(request[0], new Object[]{origAddress, Integer.toString(origPort), origAddress, Integer.toString(origPort)});
                            } else {
                                system.fpc_unicodestr_concat_multi(request, new String[]{"CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n", vars.self.getRequestHeaders(), "\r\n"});
                                toSend = SBStrUtils.format(request[0], new Object[]{origAddress, Integer.toString(origPort), origAddress, Integer.toString(origPort)});
                            }
                        }
                        vars.self.setDestination(origAddress);
                        byte[] requestBytes = SBUtils.getBytesStr(toSend);
                        bufLen = (requestBytes != null ? requestBytes.length : 0);
                        SBBufferUtils.sbMove(requestBytes, 0, buf, 0, bufLen);
                        byte[][] sendBuf = new byte[][]{buf};
                        int[] sentLen = new int[1];
                        byte[][] recvBuf = new byte[][]{buf};
                        int[] recvLen = new int[1];
                        boolean sent = vars.self.socksSendReceive(Timeout, sendBuf, bufLen, sentLen, recvBuf, 2048, recvLen, true);
                        buf = recvBuf[0];
                        bufLen = recvLen[0];
                        if (!sent) {
                            result = 96269;
                        }
                        // A reply shorter than 12 bytes cannot hold "HTTP/x.y nnn", so it counts
                        // as a failure before any parsing is tried.
                        if (sentLen[0] >= 12) {
                            status = result;
                        } else {
                            status = 96269;
                        }
                        if (status == 96269) {
                            result = status;
                            return result;
                        }
                        int major = 0;
                        int minor = 0;
                        int statusCode = 0;
                        try {
                            // status line "HTTP/x.y nnn"
                            try {
                                // Fixed offsets assume the status line starts at byte 0: offset 5
                                // is the major digit, 7 the minor digit, 9..11 the code. For
                                // "HTTP/1.1 200", major=1, minor=1, statusCode=200.
                                major = Integer.parseInt(SBUtils.getStringASCII(buf, 5, 1));
                                minor = Integer.parseInt(SBUtils.getStringASCII(buf, 7, 1));
                                statusCode = Integer.parseInt(SBUtils.getStringASCII(buf, 9, 3));
                            } catch (Exception e) {
                                if (SBBaseClasses.defaultExceptionHandler(e, vars.self.getInternalObjectID())) {
                                    throw e;
                                }
                            }
                            // Only HTTP/1.0 and HTTP/1.1 are accepted; a digit that fails to parse
                            // stays 0 and so also fails here.
                            if (major != 1 || minor != 0 && minor != 1) {
                                status = 96269;
                            } else {
                                status = 0;
                            }
                            if ((statusCode / 100) == 2) {
                                TSBBoolean.assign(false).fpcDeepCopy(reconnect);
                            }
                            // A positive value is a Content-Length, -2 means the length is
                            // open-ended, and 0 or -1 mean there is no further body to read.
                            pos = extractContentLength(vars, buf);
                            byte[] responseHeadersAndBody = SBUtils.emptyArray();
                            if (pos <= 0) {
                                if (pos == -2) {
                                    responseHeadersAndBody = pollRemainingData(vars, Timeout, -1);
                                }
                            } else {
                                extractResponseHeadersAndBody(vars, buf, bufLen);
                                // Only the body bytes still missing are polled. For example,
                                // Content-Length 100 with 40 body bytes already in buf polls for
                                // 60 more.
                                responseHeadersAndBody = pollRemainingData(vars, Timeout, pos - vars.self.FWebTunnelResponseBodyLen);
                            }
                            if ((responseHeadersAndBody != null ? responseHeadersAndBody.length : 0) > 0) {
                                buf = SBBufferUtils.sbConcatArrays((byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLen], false, true), responseHeadersAndBody);
                                bufLen = bufLen + (responseHeadersAndBody != null ? responseHeadersAndBody.length : 0);
                            }
                            vars.self.FProxyResult = statusCode;
                            // The headers and body are parsed again from the combined buffer so
                            // they include the polled bytes. The headers list is not cleared
                            // between the two calls.
                            extractResponseHeadersAndBody(vars, buf, bufLen);
                        } catch (Throwable e) {
                            result = status;
                            throw e;
                        }
                        // A non-2xx reply is a failure unless a reconnect is pending and
                        // authentication is enabled; in that case the loop sends the request
                        // again.
                        if (((statusCode / 100) != 2) && (TSBBoolean.not(reconnect) || (vars.self.FWebTunnelAuthentication == 0))) {
                            // Any buffered read data is dropped on failure, so it is not delivered
                            // as tunnel payload.
                            vars.self.FBufLen = 0;
                            vars.self.FBufStart = 0;
                            TSBBoolean.assign(false).fpcDeepCopy(reconnect);
                            result = 96269;
                        } else {
                            result = status;
                        }
                        if (result == 0) {
                            extractAuthData(vars, buf);
                            if ((statusCode / 100) == 2) {
                                responseBuf = (byte[]) system.fpc_setlength_dynarr_generic(responseBuf, new byte[bufLen], false, true);
                                SBBufferUtils.sbMove(buf, 0, responseBuf, 0, bufLen);
                                // pass data received after the response headers back to the reader
                                pos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), responseBuf, 0);
                                // If there is no CRLFCRLF, or it sits at the very end, a bare LFLF
                                // separator is tried instead. Bytes after the separator are handed
                                // back so the next read returns them.
                                if (pos < 0 || pos >= bufLen - 5) {
                                    pos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFLFByteArray), responseBuf, 0);
                                    if (pos >= 0 && pos < bufLen - 3) {
                                        vars.self.returnData(buf, pos + 2, bufLen - (pos + 2));
                                    }
                                } else {
                                    vars.self.returnData(buf, pos + 4, bufLen - (pos + 4));
                                }
                            }
                        }
                        if (TSBBoolean.equal(reconnect, false)) {
                            break;
                        }
                    }
                }
            }
            finally {
                // On any failure after a successful connect the socket is closed, so callers never
                // keep a half-open tunnel.
                if ((vars.self.FState == 4) && (result != 0)) {
                    vars.self.close(true);
                }
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
}
