/*
 * Plain data holder for a reference's index, count, URI and digest method.
 */
package app.signing;

class ReferenceInfo {
  public int index;
  public int count;
  public String uri;
  public String digestMethod;
}
