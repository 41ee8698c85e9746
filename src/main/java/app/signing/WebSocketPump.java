package app.signing;

import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.HTTPClient.TElWebSocketClient;

/**
 * Thread that pumps incoming web socket data until the thread is terminated or the socket leaves
 * state 4.
 */
public class WebSocketPump extends TElThread {

    public WebSocketPump(TElWebSocketClient webSocket, TElSocket socket, WebSocketClientEvents listener) {
        // Setting free on terminate means the thread releases itself after execute returns, so no
        // caller should use it afterwards.
        super(true);
        this.webSocket = webSocket;
        this.socket = socket;
        this.listener = listener;
        setFreeOnTerminate(true);
    }


    @Override
    protected void execute() {
        try {
            if (listener != null)
                listener.fireConnect();

            // Pump incoming data while the thread runs and the socket stays in state 4;
            // a failure while reading ends the loop.
            while (true) {
                if (getTerminated())
                    break;
                // Any socket state other than 4 ends the pump.
                if (socket.getState() != 4)
                    break;
                try {
                    if (socket.canReceive(0))
                        webSocket.dataAvailable();
                    else
                        Thread.sleep(50);
                } catch (Throwable ignored) {
                    break;
                }
            }

            // Close the web socket, drain what is left, then close the socket; failures are ignored
            try {
                webSocket.close(false);
                // Keeps reading after close so the closing exchange can finish while the socket
                // stays in state 4.
                while (webSocket.getActive() && (socket.getState() == 4))
                    webSocket.dataAvailable();

                socket.close(false);
            } catch (Throwable ignored) {
            }

        } finally {
            // Runs even after a failure, so fireDisconnect always follows fireConnect when a
            // listener is set.
            CoreUtils.ignore(webSocket);
            if (listener != null)
                listener.fireDisconnect();
        }
    }

    private TElWebSocketClient webSocket;
    private TElSocket socket;
    private WebSocketClientEvents listener;

}
