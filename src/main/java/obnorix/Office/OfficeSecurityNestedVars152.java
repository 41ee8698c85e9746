/*
 * Record of public fields pairing each $hidden-style field (hiddenBytesToHashLeft, hiddenHashFunc,
 * hiddenOutBuffer, hiddenOutSize) with a plain field of the same type, plus self, Dest, FileEntry
 * and ZlibCtx.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TZlibContext;

final class OfficeSecurityNestedVars152 extends FpcBaseRecordType {
    public long hiddenBytesToHashLeft;
    public TElHashFunction hiddenHashFunc;
    public byte[] hiddenOutBuffer;
    public int hiddenOutSize;
    public TElOpenOfficeEncryptionHandler self;
    public long BytesToHashLeft;
    public TElStream Dest;
    public TElOpenOfficeXMLManifestFileEntry FileEntry;
    public TElHashFunction HashFunc;
    public byte[] OutBuffer;
    public int OutSize;
    /**
     * ZlibCtx is the only field set at construction; references start null and numbers zero.
     */
    public TZlibContext ZlibCtx = new TZlibContext();
    public OfficeSecurityNestedVars152() {
    }

}
