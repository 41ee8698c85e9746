/*
 * Holds one datagram's host, port and a private copy of its bytes, plus prev and next links that
 * let PacketQueue chain packets without a separate node type.
 */
package app.signing;

class Packet extends ManagedBase {
  private Packet next;

  private Packet prev;

  private String host;

  private int port;

  private byte[] data;

  public Packet(String remoteHost, int remotePort, byte[] buffer, int offset, int length) {
    super();
    host = remoteHost;
    // Copies length bytes starting at offset, so the caller may reuse its buffer afterwards.
    data = new byte[length];

    CoreUtils.copyBytes(buffer, offset, data, 0, length);

    prev = null;
    port = remotePort;
    next = null;
  }

  public void unlink() {
    Packet next = this.next;
    if (next != null) {
      next.prev = (this.prev);
    }
    Packet prev = this.prev;
    if (prev != null) {
      prev.next = (next);
    }
    this.prev = null;
    this.next = null;
  }

  public void insertBefore(Packet other) {
    // Detaches first; callers must pass a packet with no prev, since other.prev is overwritten.
    if ((next != null) || (prev != null)) {
      unlink();
    }

    if (other != null) {
      next = other;
      other.prev = this;
    }
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public byte[] getData() {
    return data;
  }

  public Packet getPrev() {
    return prev;
  }

  public Packet getNext() {
    return next;
  }
}
