/*
 * Reads a signature record made of a 2-byte length followed by the signature data. load asks for
 * the prefix, and dataAvailable adds the stored length to FBytesNeeded. bodyLoaded then parses the
 * data with a temporary TElZipEntitySignatureExtension. The version, hash algorithm, issuer name,
 * serial number and signature are copied from that object into this entity's fields. Until a load
 * replaces them, the fields keep the defaults set in the instance initializer.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipCentralDirectorySignature extends TElZipEntity {

    // region Data

    protected int FVersion;
    protected int FHashAlgorithm;
    protected byte[] FIssuerName;
    protected byte[] FSerialNumber;
    protected byte[] FSignature;

    // endregion

    // region Properties access methods

    public int getVersion() {
        return FVersion;
    }

    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    public byte[] getIssuerName() {
        return FIssuerName;
    }

    public byte[] getSerialNumber() {
        return FSerialNumber;
    }

    public byte[] getCentralSignature() {
        return FSignature;
    }

    public void setHashAlgorithm(int value) {
        FHashAlgorithm = value;
    }

    public void setIssuerName(byte[] value) {
        FIssuerName = value;
    }

    public void setSerialNumber(byte[] value) {
        FSerialNumber = value;
    }

    public void setCentralSignature(byte[] value) {
        FSignature = value;
    }

    // endregion

    // region Overrides

    @Override
    public int getBodySize() {
        int result;

        result = 0;
        return result;
    }

    @Override
    public void Destroy() {
        // Each array is released through a one-element slot, and the slot's value is then stored
        // back into its field.
        byte[][] __0FIssuerName = new byte[1][];
        system.fpc_initialize_array_dynarr (__0FIssuerName, 0); __0FIssuerName[0] = FIssuerName;
        SBUtils.releaseArray(__0FIssuerName); FIssuerName = __0FIssuerName[0];
        byte[][] __1FSerialNumber = new byte[1][];
        system.fpc_initialize_array_dynarr (__1FSerialNumber, 0); __1FSerialNumber[0] = FSerialNumber;
        SBUtils.releaseArray(__1FSerialNumber); FSerialNumber = __1FSerialNumber[0];
        byte[][] __2FSignature = new byte[1][];
        system.fpc_initialize_array_dynarr (__2FSignature, 0); __2FSignature[0] = FSignature;
        SBUtils.releaseArray(__2FSignature); FSignature = __2FSignature[0];
        super.Destroy();
    }

    // endregion

    // region TElZipEntity

    @Override
    public void assign(TElZipEntity source) {
        super.assign(source);

        if (!(source instanceof TElZipCentralDirectorySignature))
            throw new EElZipError("Invalid type cast");

        FVersion = ((TElZipCentralDirectorySignature)source).FVersion;
        FHashAlgorithm = ((TElZipCentralDirectorySignature)source).FHashAlgorithm;
        // The arrays are cloned, so the copy and the source do not share buffers.
        FIssuerName = SBBufferUtils.cloneArray(((TElZipCentralDirectorySignature)source).FIssuerName);
        FSerialNumber = SBBufferUtils.cloneArray(((TElZipCentralDirectorySignature)source).FSerialNumber);
        FSignature = SBBufferUtils.cloneArray(((TElZipCentralDirectorySignature)source).FSignature);
    }

    @Override
    public void assignTo(TElZipEntity destination) {
        if (!(destination instanceof TElZipCentralDirectorySignature))
            throw new EElZipError("Invalid type cast");

        ((TElZipCentralDirectorySignature) destination).assign(this);
    }

    @Override
    protected void bodyLoaded() {
        TElZipEntitySignatureExtension e;

        e = new TElZipEntitySignatureExtension();
        try {
            //copy over the data
            e.loadFromBuffer(FInputSpool, 2, FBytesNeeded - 2);
            FVersion = e.getVersion();
            FHashAlgorithm = e.getHashAlgorithm();
            // The arrays are cloned so the fields stay valid after the temporary extension is
            // freed below.
            FIssuerName = SBBufferUtils.cloneArray(e.getIssuerName());
            FSerialNumber = SBBufferUtils.cloneArray(e.getSerialNumber());
            FSignature = SBBufferUtils.cloneArray(e.getSignature());
        } finally {
            // Runs in finally so the temporary extension is freed even when parsing throws.
            Object[] rtemp_8 = new Object[1];
            rtemp_8[0] = e;
            SBUtils.freeAndNil(rtemp_8); e = (TElZipEntitySignatureExtension) rtemp_8[0];
        }
        super.bodyLoaded();
    }

    public void load(TObject sender) {
        super.load(sender);
        // Only the length prefix is requested first; dataAvailable extends the count.
        FBytesNeeded = 2;
    }

    public void save(TObject sender) {
        throw new EElZipError("Not implemented");
    }

    public void dataAvailable() {
        int ln;

        super.dataAvailable();
        if (FBytesNeeded == FDataInSpool) {
            // The length is read only while the prefix is the whole request. A stored length of
            // zero leaves FBytesNeeded at 2, so bodyLoaded runs immediately.
            if (FBytesNeeded == 2) {
                ln = SBZipUtils.bufferToUINT16(FInputSpool, 0);
                FBytesNeeded += ln;
            }
            if (FDataInSpool == FBytesNeeded)
                bodyLoaded();
        }
    }

    // endregion
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    {
        // These defaults hold until bodyLoaded or assign overwrites them.
        FVersion = 1;
        FHashAlgorithm = 32772;
        FIssuerName = SBUtils.emptyArray();
        FSerialNumber = SBUtils.emptyArray();
        FSignature = SBUtils.emptyArray();
    }
}
