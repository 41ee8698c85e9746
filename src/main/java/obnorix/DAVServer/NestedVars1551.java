/*
 * FpcBaseRecordType subclass with no fields of its own and only an empty constructor.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseRecordType;

final class NestedVars1551 extends FpcBaseRecordType
{

/** empty default ctor */
public NestedVars1551()
{
}

}
