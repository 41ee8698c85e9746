/*
 * Plain data holder for one chain entry's type, subject, issuer and serial, all public fields.
 */
package app.signing;

class ChainEntryInfo {
  public int type;
  public String subject;
  public String issuer;
  public String serial;
}
