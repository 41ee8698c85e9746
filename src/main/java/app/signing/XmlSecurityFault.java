/*
 * Package-private subclass that only forwards an error code and a message.
 */
package app.signing;

class XmlSecurityFault extends XmlSecurityException {
  public XmlSecurityFault(int errorCode, String message)
  {
    super(errorCode, message);
  }
}
