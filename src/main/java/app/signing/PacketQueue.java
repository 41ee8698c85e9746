/*
 * A FIFO of Packets linked through their own prev and next fields: head is the oldest, tail the
 * newest, prev points toward newer packets and next toward older ones.
 */
package app.signing;

class PacketQueue extends ManagedBase {
  private int size;

  private Packet head;

  private Packet tail;

  public PacketQueue() {
    super();
    size = 0;
    head = null;
    tail = null;
  }

  public Packet getHead() {
    return head;
  }

  public void enqueue(Packet packet) {
    if (tail == null) {
      head = packet;
    } else {
      // Links the new packet ahead of the old tail, whose prev is still null, so no link is lost.
      packet.insertBefore(tail);
    }
    tail = packet;
    size = size + 1;
  }

  public Packet dequeue() {
    Packet result = head;
    if (result != null) {
      remove(result);
    }
    return result;
  }

  public void remove(Packet packet) {
    if (head == packet) {
      head = packet.getPrev();
    }
    if (tail == packet) {
      tail = packet.getNext();
    }

    packet.unlink();
    size = size - 1;
  }

  public void removePacketsFor(String remoteHost, int remotePort) {
    Packet packet = head;
    while (packet != null) {
      if ((packet.getHost() != null) && packet.getHost().equals(remoteHost) && (packet.getPort() == remotePort)) {
        // The successor is read before remove, which clears the packet's links.
        Packet next = packet.getPrev();
        remove(packet);
        packet = next;
      } else {
        packet = packet.getPrev();
      }
    }
  }
}
