/*
 * Mutable record whose only field is a public reference to a strong-encryption decrypting unit.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ZipStrongEncryptionDecryptingFrame1 extends FpcBaseRecordType
{
    public TElZipStrongEncryptionDecryptingUnit self;

    public ZipStrongEncryptionDecryptingFrame1(){
    }
}
