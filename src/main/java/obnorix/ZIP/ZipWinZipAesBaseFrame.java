/*
 * Mutable record whose only content is a public reference to a zip AES base unit.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ZipWinZipAesBaseFrame extends FpcBaseRecordType
{
    public TElZipWinZipAesBaseUnit unit;

    public ZipWinZipAesBaseFrame(){
    }
}
