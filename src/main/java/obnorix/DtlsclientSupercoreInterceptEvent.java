/*
 * Carries an intercepted call's operation code, service name and parameter object to
 * supercoreIntercept.
 */
package obnorix;

public class DtlsclientSupercoreInterceptEvent extends java.util.EventObject {

  // -- Fields --
  public int opId;
  public String id;
  public Object obj;


  // -- Constructors --
  DtlsclientSupercoreInterceptEvent(Object source) {
    super(source);
  }


}
