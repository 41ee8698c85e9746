/*
 * Models a DNSSEC Delegation Signer record: a 16-bit key tag, an algorithm number, a digest type
 * and a digest. read parses these fields from the record data the base class loaded, and calcRData
 * and saveRData lay them out in the same order for writing. assign copies them from another DS
 * record. validate rebuilds the bytes a public key record is hashed over (its lowercased owner
 * name, then flags, protocol, algorithm and key). It compares the SHA-1 or SHA-256 hash of those
 * bytes with the stored digest and returns a numeric code for each outcome.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSDelegationSignerRecord extends TElDNSResourceRecord {
    protected byte FAlgorithm;
    protected byte[] FDigest;
    protected byte FDigestType;
    protected short FKeyTag;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Copies the record data from another instance.
     */
    @Override
    public void assign(TElDNSResourceRecord src) {
        super.assign(src);
        // Fields are copied only from another DS record; any other source type gets only the base
        // class fields.
        if (src instanceof TElDNSDelegationSignerRecord) {
            TElDNSDelegationSignerRecord ds = (TElDNSDelegationSignerRecord)src;
            FAlgorithm = (byte)(ds.FAlgorithm & 0xFF);
            FDigest = SBBufferUtils.cloneArray(ds.FDigest);
            FDigestType = (byte)(ds.FDigestType & 0xFF);
            FKeyTag = (short)(ds.FKeyTag & 0xFFFF);
        }
    }

    /**
     * Calculates the length of the record data in the on-the-wire format.
     */
    @Override
    protected int calcRData() {
        // 4 fixed bytes (2 for the key tag, 1 for the algorithm, 1 for the digest type) plus the
        // digest, so a 32-byte digest gives 36.
        return 4 + (FDigest == null ? 0 : FDigest.length);
    }

    /**
     * Converts the record into the on-the-wire format.
     */
    @Override
    protected void saveRData(byte[][] buffer, int[] offset) {
        // Writes key tag, algorithm, digest type, then digest, moving offset past each; the buffer
        // must already have calcRData bytes free from offset.
        short keyTag = (short)(FKeyTag & 0xFFFF);
        byte[][] bufferHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferHolder, 0);
        bufferHolder[0] = buffer[0];
        SBUtils.swapUInt16(keyTag, bufferHolder, offset);
        buffer[0] = bufferHolder[0];
        buffer[0][offset[0]] = (byte)(FAlgorithm & 0xFF);
        offset[0]++;
        buffer[0][offset[0]] = (byte)(FDigestType & 0xFF);
        offset[0]++;
        int l = FDigest == null ? 0 : FDigest.length;
        if (l > 0) {
            SBBufferUtils.sbMove(FDigest, 0, buffer[0], offset[0], l);
            offset[0] += l;
        }
    }

    /**
     * Reads the record from the on-the-wire format.
     */
    @Override
    public void read(byte[] message, short[] offset) {
        short[] offsetHolder = new short[] {(short)(offset[0] & 0xFFFF)};
        // The base read is relied on to fill FData and move offset past the record.
        super.read(message, offsetHolder);
        offset[0] = (short)(offsetHolder[0] & 0xFFFF);

        // Fewer than 4 bytes cannot hold the fixed fields and raise EElDNSSECError with the actual
        // size.
        if (FData == null || FData.length < 4) {
            throw new EElDNSSECError(42812, "Invalid Delegation Signer (DS) record data size: %d (expected at least 4 bytes)", FData == null ? 0 : FData.length);
        }
        FKeyTag = (short)(SBUtils.swapUInt16(FData, 0) & 0xFFFF);
        FAlgorithm = (byte)(FData[2] & 0xFF);
        FDigestType = (byte)(FData[3] & 0xFF);
        // Everything after byte 3 becomes the digest, so 36 data bytes give a 32-byte digest and
        // exactly 4 give an empty one.
        FDigest = (byte[]) system.fpc_setlength_dynarr_generic(FDigest, new byte[(FData == null ? 0 : FData.length) - 4], false, true);
        if ((FDigest == null ? 0 : FDigest.length) > 0) {
            SBBufferUtils.sbMove(FData, 4, FDigest, 0, (FDigest == null ? 0 : FDigest.length));
        }
    }

    /**
     * Checks this record against the given public key record; returns 0 if the
     * digest matches, or an error code otherwise.
     */
    public final int validate(TElDNSPublicKeyRecord pubKey) {
        int result = 0;

        byte[] buf = new byte[0];
        // Stays 42777 when a supported hash is computed but does not match. A null key gives
        // 42774, a key tag or algorithm mismatch gives 42775, and an unsupported digest type gives
        // 42773.
        result = 42777;

        if (pubKey == null) {
            result = 42774;
            return result;
        }

        // Both sides are masked so key tags above 32767 and algorithms above 127 compare as
        // unsigned values.
        if ((pubKey.getKeyTag() & 0xFFFF) != (FKeyTag & 0xFFFF) || (pubKey.getAlgorithm() & 0xFF) != (FAlgorithm & 0xFF)) {
            result = 42775;
            return result;
        }

        int l = 0;
        // Buffer size is the name length plus 1, plus one more byte for a non-empty name, then the
        // key and 4 bytes for flags, protocol and algorithm. For example, "example.com" (11 chars)
        // gives 13, and a 64-byte key then gives 81 in total; an empty name takes 1 byte.
        l = (pubKey.getName() == null ? 0 : pubKey.getName().length()) + 1;
        if (l > 1) {
            l++;
        }
        l += pubKey.getPublicKey() == null ? 0 : pubKey.getPublicKey().length;
        l += 4;

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[l], false, true);
        byte[][] bufHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bufHolder, 0);
        bufHolder[0] = buf;
        int[] posHolder = new int[1];
        posHolder[0] = 0;
        // The owner name is lowercased first, so a key named Example.COM hashes the same as
        // example.com.
        SBDNSSECUtils.writeDomainName(SBStrUtils.lowerCase(pubKey.getName()), bufHolder, posHolder);
        buf = bufHolder[0];
        int p = posHolder[0];

        short flags = (short)(0xFFFF & pubKey.getFlags());
        byte[][] flagsBufHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(flagsBufHolder, 0);
        flagsBufHolder[0] = buf;
        int[] flagsPosHolder = new int[] {p};
        SBUtils.swapUInt16(flags, flagsBufHolder, flagsPosHolder);
        buf = flagsBufHolder[0];
        p = flagsPosHolder[0];
        buf[p] = (byte)(pubKey.getProtocol() & 0xFF);
        p++;
        buf[p] = (byte)(pubKey.getAlgorithm() & 0xFF);
        p++;
        SBBufferUtils.sbMove(pubKey.getPublicKey(), 0, buf, p, pubKey.getPublicKey() == null ? 0 : pubKey.getPublicKey().length);

        // Subtracting 1 and masking maps digest type 1 to case 0 (SHA-1) and type 2 to case 1
        // (SHA-256). Type 0 wraps to 255 and, like every other value, falls to the default.
        switch ((FDigestType & 0xFF) - 1 & 255) {
        case 0:
            byte[] sha1hash = SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(buf));

            if (SBBufferUtils.compareMem(FDigest, sha1hash)) {
                result = 0;
            }
            byte[][] sha1Holder = new byte[1][];
            system.fpc_initialize_array_dynarr(sha1Holder, 0);
            sha1Holder[0] = sha1hash;
            SBUtils.releaseArray(sha1Holder);
            sha1hash = sha1Holder[0];
            break;
        case 1:
            byte[] sha2hash = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(buf, 0, buf == null ? 0 : buf.length));

            if (SBBufferUtils.compareMem(FDigest, sha2hash)) {
                result = 0;
            }
            byte[][] sha2Holder = new byte[1][];
            system.fpc_initialize_array_dynarr(sha2Holder, 0);
            sha2Holder[0] = sha2hash;
            SBUtils.releaseArray(sha2Holder);
            sha2hash = sha2Holder[0];
            break;
        default:
            result = 42773;
            break;
        }

        // buf is released after every switch outcome, including the default.
        byte[][] releaseHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(releaseHolder, 0);
        releaseHolder[0] = buf;
        SBUtils.releaseArray(releaseHolder);
        buf = releaseHolder[0];

        return result;
    }

    /**
     * Sets the digest value.
     */
    public final void setDigest(byte[] val) {
        FDigest = SBBufferUtils.cloneArray(val);
    }

    /**
     * Gets the 'Algorithm' (Algorithm Numbers) property, used to identify cryptographic
     * algorithms.
     */
    public byte getAlgorithm() {
        return (byte)(FAlgorithm & 0xFF);
    }

    /**
     * Returns the field itself, so changes to the returned array reach this record.
     */
    public byte[] getDigest() {
        return FDigest;
    }

    public byte getDigestType() {
        return (byte)(FDigestType & 0xFF);
    }

    /**
     * Gets the 'KeyTag' (Key tag) property.
     */
    public short getKeyTag() {
        return (short)(FKeyTag & 0xFFFF);
    }

    public void setAlgorithm(byte newValue) {
        FAlgorithm = (byte)(newValue & 0xFF);
    }

    public void setDigestType(byte val) {
        FDigestType = (byte)(val & 0xFF);
    }

    public void setKeyTag(short val) {
        FKeyTag = (short)(val & 0xFFFF);
    }

    /**
     * A fresh record has an empty digest, so calcRData gives 4.
     */
    public TElDNSDelegationSignerRecord() {
        setResourceType(TSBDNSResourceType.dnsDelegationSigner);
        FDigest = new byte[0];
        FAlgorithm = 0;
        FDigestType = 0;
        FKeyTag = 0;
    }

    /**
     * Binds a proc var to create__fpcvirtualclassmethod__ on classArg, deep-copies it into
     * voidProcVar and invokes it, so classArg decides which instance is built.
     */
    public static TElDNSDelegationSignerRecord create(Class<? extends TElDNSResourceRecord> classArg) {
        VirtualClassMethodProcVar voidProcVar = new VirtualClassMethodProcVar();
        VirtualClassMethodProcVar procVar = null;
        procVar = new VirtualClassMethodProcVar(classArg, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
        ((FpcBaseProcVarType)procVar).fpcDeepCopy(voidProcVar);
        return voidProcVar.invoke();
    }

    public static TElDNSDelegationSignerRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> classArg) {
        return new TElDNSDelegationSignerRecord();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    private final static class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar() {
            super();
        }

        public VirtualClassMethodProcVar(Object source, String calledMethodName, Class<?>[] argtypes) {
            super(source, calledMethodName, argtypes);
        }

        public VirtualClassMethodProcVar(TMethod source) {
            super(source);
        }

        public final TElDNSDelegationSignerRecord invoke() {
            return (TElDNSDelegationSignerRecord)invokeObjectFunc(new Object[0]);
        }
    }
}
