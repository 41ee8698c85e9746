/*
 * Record type with no fields of its own and an empty constructor.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class GZipFrame extends FpcBaseRecordType
{


    public GZipFrame(){
    }
}
