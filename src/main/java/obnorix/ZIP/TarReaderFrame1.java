/*
 * Mutable record whose only content is a public tar reader reference.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class TarReaderFrame1 extends FpcBaseRecordType
{
    public TElTarReader owner;

    public TarReaderFrame1(){
    }
}
