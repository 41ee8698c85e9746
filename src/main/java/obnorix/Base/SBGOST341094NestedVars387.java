/*
 * Record holding two TLInt array references, outerAPow2 and aPow2, both initially null.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBGOST341094NestedVars387 extends FpcBaseRecordType {
  public TLInt[] outerAPow2;
  public TLInt[] aPow2;
  public SBGOST341094NestedVars387(){ }

}
