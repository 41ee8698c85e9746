/*
 * Record of Left and Right Object slots in outer and plain pairs, plus a TElOperationExpNode owner
 * reference.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBExprEvalNestedVars355 extends FpcBaseRecordType {
  public Object outerLeft;
  public Object outerRight;
  public TElOperationExpNode owner;
  public Object Left;
  public Object Right;
  public SBExprEvalNestedVars355(){ }

}
