package obnorix;

import java.util.EventObject;

/**
 * Banner event; text and language are raw bytes and stay null until the caller assigns them.
 */
public class SshclientBannerEvent extends EventObject {
  /**
    Contains the SSH banner text sent by the server.
  */
  public byte[] text;
  /**
    Specifies the language of the banner text.
  */
  public byte[] language;

  SshclientBannerEvent(Object source) {
    super(source);
    text = null;
    language = null;
  }
}
