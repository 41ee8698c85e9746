/*
 * Moves datagrams between one socket and the server on repeated passes: each pass receives at most
 * one datagram, queues it if it comes from a known connection, then sends at most one outbound
 * Packet in full. Caught errors are reported with connection id 0 and the next pass still runs,
 * and terminate is checked between steps so shutdown does not wait out a whole pass.
 */
package app.signing;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

class SocketIoThread extends WorkerThread {
  protected TElSocket socket;

  protected byte[] receiveBuffer;

  public SocketIoThread(TlsServer context, TElSocket socket) {
    // Auto-rearm makes doWork run again right after each pass.
    super(context, true);
    this.socket = socket;
    // One buffer is reused by every receive.
    this.receiveBuffer = new byte[10240];
  }

  @Override
  protected void releaseResources() {
    socket = null;
  }

  @Override
  protected void doWork() {
    TSBInteger incoming = new TSBInteger();
    TSBString localAddr = new TSBString();
    TSBInteger localPort = new TSBInteger();
    TSBInteger sent = new TSBInteger();

    try {
      incoming.value = 0;
      localAddr.value = "";
      localPort.value = 0;
      if (socket.canReceive(10)) {
        if (getTerminated()) {
          return;
        }
        int recvResult = socket.receiveFrom(receiveBuffer, (receiveBuffer != null ? receiveBuffer.length : 0), incoming, localAddr, localPort);

        if (recvResult != 0) {
          getContext().reportError(0, recvResult, SBStrUtils.EmptyString);
        } else {
          // Datagrams from a host and port with no connection entry are dropped.
          if (getContext().containsEntry(localAddr.value, localPort.value)) {
            getContext().queueMessage(localAddr.value, localPort.value, receiveBuffer, 0, incoming.value);
          }
        }
      }
    } catch (EObnoRixError ex) {
      getContext().reportError(0, ex.getErrorCode(), ex.getMessage());
    } catch (Exception ex) {
      getContext().reportError(0, 0, ex.getMessage());
    }

    if (getTerminated()) {
      return;
    }

    try {
      if (socket.canSend(10)) {
        Packet packet = getContext().takeOutbound();
        if (packet != null) {
          int bufferLength = (packet.getData() != null ? packet.getData().length : 0);
          int bufferOffset = 0;
          // A datagram may go out in several parts; keep sending until all bytes are written.
          while (bufferLength != 0) {
            if (getTerminated()) {
              return;
            }
            sent.value = 0;
            int sendResult = socket.sendTo(packet.getData(), bufferOffset, bufferLength, sent, packet.getHost(), (short)packet.getPort(), getContext().getProtocolConfig().getTimeout());
            if (getTerminated()) {
              return;
            }
            // On a send error the packet is not passed to sendMessage.
            if (sendResult != 0) {
              getContext().reportError(0, sendResult, SBStrUtils.EmptyString);
              return;
            }
            // Partial writes advance the offset: 300 bytes sent as 200 then 100 leave a length of
            // 0 and end the loop.
            bufferOffset = bufferOffset + sent.value;
            bufferLength = bufferLength - sent.value;
          }
          // Handed back to the server only after every byte was written.
          getContext().sendMessage(packet);
        }
      }
    } catch (EObnoRixError ex) {
      getContext().reportError(0, ex.getErrorCode(), ex.getMessage());
    } catch (Exception ex) {
      getContext().reportError(0, 0, ex.getMessage());
    }
  }
}
