/*
 * Mutable record holding one public strong-encryption decrypting unit reference and nothing else.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ZipStrongEncryptionDecryptingFrame2 extends FpcBaseRecordType
{
    public TElZipStrongEncryptionDecryptingUnit self;

    public ZipStrongEncryptionDecryptingFrame2(){
    }
}
