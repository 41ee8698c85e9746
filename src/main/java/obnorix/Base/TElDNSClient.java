/*
 * Sends DNS queries over a plain, unencrypted socket and returns the raw reply bytes. activate
 * builds and binds the socket from the inherited address, binding, port and IPv6 settings.
 * performExchange sends one request and reads one reply through that socket within the remaining
 * time budget, and deactivate closes and frees it. The socket field is the shared state: the other
 * members check it for null, and activate, deactivate and getActive hold the inherited lock while
 * using it. performExchange uses the socket without a null check, so activate must have run first.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Represents the client for non-encrypted DNS queries.
 */
public class TElDNSClient extends TElCustomDNSClient {
    /**
     * Null while inactive; activate creates it, and deactivate or a failed bind clears it again.
     */
    protected TElSocket FSocket;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void activate(TObject Sender) {
        lock();
        try {
            // A repeated activate on a connected client returns here and keeps the existing socket
            // rather than building a second one.
            if (getActive()) {
                return;
            }
            FSocket = new TElSocket();
            FSocket.setAddress(FAddress);
            FSocket.getOutgoingLocalBinding().assign(FBinding);
            // Only the low 16 bits of the port are kept, so the value passed is in 0..65535.
            FSocket.setPort((FPort & 0xFFFF));
            // The socket is configured fully before bind, since bind is the step that can fail.
            FSocket.setSocketType(1);
            FSocket.setUseIPv6(FUseIPv6);
            try {
                FSocket.bind(true, false);
            } catch (Throwable e) {
                // On a bind failure the half-built socket goes through a one-element holder so
                // freeAndNil can clear the reference, and the field is reassigned from it before
                // the error is rethrown.
                Object[] socketHolder = new Object[]{FSocket};
                SBUtils.freeAndNil(socketHolder);
                FSocket = (TElSocket)socketHolder[0];
                throw e;
            }
        } finally {
            unlock();
        }
    }

    @Override
    public void deactivate(TObject Sender) {
        lock();
        try {
            if (getActive()) {
                // Closed before it is freed; when the client is not active nothing is closed or
                // freed.
                FSocket.close(false);
                Object[] socketHolder = new Object[]{FSocket};
                SBUtils.freeAndNil(socketHolder);
                FSocket = (TElSocket)socketHolder[0];
            }
        } finally {
            unlock();
        }
    }

    /**
     * Indicates whether the client is active (has an active transport connection
     * to the DNS server).
     * 
     * @return True if active, False otherwise.
     */
    @Override
    public boolean getActive() {
        lock();
        boolean result = false;
        try {
            result = false;
            if (FSocket != null) {
                // Only socket states 2 and 3 count as active; any other state, or no socket at
                // all, gives false.
                if ((FSocket.getState() == 2 || FSocket.getState() == 3)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } finally {
            unlock();
        }
        return result;
    }

    /**
     * Gets the local IP address to which the client socket is bound.
     * 
     * @return Bound local address, or an empty string if there is no socket.
     */
    @Override
    public String getBoundAddress() {
        String result = SBStrUtils.EmptyString;
        if (FSocket != null) {
            result = FSocket.getBoundAddress();
        } else {
            result = SBStrUtils.EmptyString;
        }
        return result;
    }

    /**
     * Gets the local port which the client uses when communicating with the server.
     * 
     * @return Local port of client connection to server.
     */
    @Override
    public short getBoundPort() {
        short result = 0;
        if (FSocket != null) {
            // Masking and casting back to short means ports above 32767 come back negative; for
            // example, 50000 is returned as -15536.
            result = (short)(FSocket.getBoundPort() & 0xFFFF);
        } else {
            result = 0;
        }
        return result;
    }

    @Override
    protected byte[] performExchange(byte[] ARequest, TObject context) {
        byte[] result = new byte[0];
        int res = 0;
        // Each wait uses FTimeLeft as its limit, and checkIfTimeLeft runs after every blocking
        // step so an exhausted budget ends the exchange between steps.
        if (!(FSocket.canSend(FTimeLeft))) {
            throw new EElDNSTimeoutError();
        }
        checkIfTimeLeft();
        int[] sent = new int[] {0};
        // A null request is sent as zero bytes; if sent differs from the request length, the send
        // result is raised as a socket error.
        res = FSocket.sendTo(ARequest, 0, (ARequest == null ? 0 : ARequest.length), sent, FAddress, (short)(FPort & 0xFFFF), FTimeLeft);
        if ((ARequest == null ? 0 : ARequest.length) != sent[0]) {
            throw new EElSocketError(res, "Socket error %d", res);
        }
        checkIfTimeLeft();
        if (!(FSocket.canReceive(FTimeLeft))) {
            throw new EElDNSTimeoutError();
        }
        checkIfTimeLeft();
        // A fresh 16384-byte buffer is allocated, and receiveFrom is asked for at most that many
        // bytes.
        byte[] response = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[16384], false, true);
        byte[][] responseHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(responseHolder, 0);
        responseHolder[0] = response;
        int[] received = new int[] {0};
        String[] addressHolder = new String[1];
        system.fpc_initialize_array_unicodestring(addressHolder, 0);
        addressHolder[0] = "";
        // The sender's address and port are filled in but not used; the address string is released
        // right after.
        res = FSocket.receiveFrom(responseHolder, 16384, received, addressHolder, new short[] {(short) 0});
        response = responseHolder[0];
        int receivedCount = received[0];
        String ABoundAddress = addressHolder[0];
        String[] releaseHolder = new String[1];
        system.fpc_initialize_array_unicodestring(releaseHolder, 0);
        releaseHolder[0] = ABoundAddress;
        SBUtils.releaseString(releaseHolder);
        ABoundAddress = releaseHolder[0];

        // A non-empty reply is cut to its real length, so 512 received bytes give a 512-byte
        // result; zero bytes release the buffer and raise a socket error.
        if (receivedCount != 0) {
            result = (byte[]) system.fpc_setlength_dynarr_generic(response, new byte[receivedCount], false, true);
            return result;
        } else {
            byte[][] releaseArrayHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(releaseArrayHolder, 0);
            releaseArrayHolder[0] = response;
            SBUtils.releaseArray(releaseArrayHolder);
            response = releaseArrayHolder[0];
            throw new EElSocketError(res, "Socket error %d", res);
        }
    }

    @Override
    public boolean getUsingIPv6() {
        return FSocket != null && FSocket.getUsingIPv6();
    }

    /**
     * Binds a proc var to the method named create__fpcvirtualclassmethod__ on classArg,
     * deep-copies it into voidProcVar and invokes it, so the instance built is chosen through
     * classArg.
     */
    public static TElDNSClient create(Class<? extends TElCustomDNSClient> classArg) {
        VirtualClassMethodProcVar voidProcVar = new VirtualClassMethodProcVar();
        VirtualClassMethodProcVar procVar = null;
        procVar = new VirtualClassMethodProcVar(classArg, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
        ((FpcBaseProcVarType)procVar).fpcDeepCopy(voidProcVar);
        return voidProcVar.invoke();
    }

    public static TElDNSClient create__fpcvirtualclassmethod__(Class<? extends TElCustomDNSClient> classArg) {
        return new TElDNSClient();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Wraps a method reference and casts the object it returns to TElDNSClient.
     */
    private final static class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar() {
            super();
        }

        public VirtualClassMethodProcVar(Object source, String calledMethodName, Class<?>[] argtypes) {
            super(source, calledMethodName, argtypes);
        }

        public VirtualClassMethodProcVar(TMethod source) {
            super(source);
        }

        public final TElDNSClient invoke() {
            return (TElDNSClient)invokeObjectFunc(new Object[0]);
        }
    }
}
