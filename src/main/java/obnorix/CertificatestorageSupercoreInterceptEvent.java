/*
 * Carries an intercept call's operation number, identifier and argument, filled in by
 * fireSupercoreIntercept.
 */
package obnorix;

public class CertificatestorageSupercoreInterceptEvent extends java.util.EventObject {

  CertificatestorageSupercoreInterceptEvent(Object source) {
    super(source);
  }    
public int  opId;
public String id;
public Object obj;
}
