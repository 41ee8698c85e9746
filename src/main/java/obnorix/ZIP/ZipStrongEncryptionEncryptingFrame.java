/*
 * Mutable record whose only field is a public reference to a strong-encryption encrypting unit.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ZipStrongEncryptionEncryptingFrame extends FpcBaseRecordType
{
    public TElZipStrongEncryptionEncryptingUnit owner;

    public ZipStrongEncryptionEncryptingFrame(){
    }
}
