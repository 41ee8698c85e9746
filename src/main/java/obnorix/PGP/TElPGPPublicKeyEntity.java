/*
 * Models the body of a public key or public subkey packet, keeping its fields both as parsed
 * values and as raw bytes. bodyLoaded parses FBuffer through loadPublicKeyFields, which reads
 * version, creation time, expiry for older versions, algorithm id, curve OID, KDF parameters and
 * the algorithm's values into the FKeyMaterial slots. beforeSave runs savePublicKeyFields, which
 * writes the same fields back into FInternalBuffer in the same order. The named getters and
 * setters are views onto fixed slots of FKeyMaterial, so which of them are meaningful depends on
 * FPublicKeyAlgorithm. assign, assignTo and assignFromSecret copy state between entities, and the
 * static create overloads build instances through a factory method looked up on the given class.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;

public class TElPGPPublicKeyEntity extends TElPGPEntity
{
    /**
     * Key wrap algorithm id for algorithm 18, taken from and written to the fourth byte of the KDF
     * parameter block; the constructors preset it so a save works even if no packet supplied one.
     */
    protected byte FKEKSymmetricAlgorithm;

    /**
     * KDF hash algorithm id for algorithm 18, taken from and written to the third byte of the KDF
     * parameter block.
     */
    protected byte FKDFHashAlgorithm;

    /**
     * Six slots of algorithm values, each holding the exact bytes copied out of the packet for one
     * value; an algorithm fills one, two, three or four of them. Load and save both walk the slots
     * in index order, so the index order is the wire order.
     */
    protected byte[][] FKeyMaterial;

    /**
     * Packet version byte: 2 and 3 select the layout with an expiry field, 4 the layout without
     * it; load rejects any other value and save then writes nothing.
     */
    protected int FVersion;

    /**
     * Two-byte big-endian value that only versions 2 and 3 read or write.
     */
    protected int FExpires;

    /**
     * Algorithm id byte; it decides how many values and which extra fields follow in the packet.
     */
    protected byte FPublicKeyAlgorithm;

    /**
     * Creation time converted from the packet's four-byte count by SBPGPUtils.timestampToDateTime.
     */
    protected java.util.Date FTimestamp;

    /**
     * Raw four-byte creation time as loaded; on save a nonzero value is written back unchanged,
     * and only zero makes FTimestamp the source instead.
     */
    protected int FOrigTimestamp;

    /**
     * Curve OID bytes without their length prefix, filled on load for algorithms 18, 19 and 22.
     */
    protected byte[] FCurveOID;

    static
    {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper()
    {
    }


    // length of a dynamic array, zero for null
    private static int lengthOf(byte[] data)
    {
        return data == null ? 0 : data.length;
    }


    /**
     * Slot layout for algorithm 17 in load order: prime in 0, group order in 1, generator in 2,
     * public value in 3. Getters return the stored array itself, so writing into the result
     * changes the entity.
     */
    public final byte[] getDSAPublicGroupGenerator()
    {
        return FKeyMaterial[2];
    }


    public final byte[] getDSAPublicGroupOrder()
    {
        return FKeyMaterial[1];
    }


    public final byte[] getDSAPublicKeyValue()
    {
        return FKeyMaterial[3];
    }


    public final byte[] getDSAPublicPrime()
    {
        return FKeyMaterial[0];
    }


    /**
     * Slot layout for algorithms 16 and 20 in load order: prime in 0, generator in 1, public value
     * in 2.
     */
    public final byte[] getElGamalGroupGenerator()
    {
        return FKeyMaterial[1];
    }


    public final byte[] getElGamalPrime()
    {
        return FKeyMaterial[0];
    }


    public final byte[] getElGamalPublicKeyValue()
    {
        return FKeyMaterial[2];
    }


    /**
     * Slot layout for algorithms 1 to 3 in load order: modulus in 0, exponent in 1.
     */
    public final byte[] getRSAPublicExponent()
    {
        return FKeyMaterial[1];
    }


    public final byte[] getRSAPublicModulus()
    {
        return FKeyMaterial[0];
    }


    /**
     * Algorithms 18, 19 and 22 keep their single point value in slot 0, the same slot the RSA
     * modulus and the primes use, so only the algorithm id tells them apart.
     */
    public final byte[] getECPublicKey()
    {
        return FKeyMaterial[0];
    }


    public final byte[] getEDDSAPublicKey()
    {
        return FKeyMaterial[0];
    }


    /**
     * Each typed setter stores a clone from SBBufferUtils.cloneArray, so later changes to the
     * caller's array do not reach the entity; the slot index matches the getter of the same name.
     */
    public final void setDSAPublicGroupGenerator(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[2] = copy;
    }


    public final void setDSAPublicGroupOrder(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[1] = copy;
    }


    public final void setDSAPublicKeyValue(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[3] = copy;
    }


    public final void setDSAPublicPrime(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[0] = copy;
    }


    public final void setElGamalGroupGenerator(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[1] = copy;
    }


    public final void setElGamalPrime(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[0] = copy;
    }


    public final void setElGamalPublicKeyValue(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[2] = copy;
    }


    public final void setRSAPublicExponent(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[1] = copy;
    }


    public final void setRSAPublicModulus(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[0] = copy;
    }


    public final void setECPublicKey(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[0] = copy;
    }


    public final void setEDDSAPublicKey(byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[0] = copy;
    }


    public byte[] getCurveOID()
    {
        return FCurveOID;
    }

    /**
     * Stores the caller's array itself, unlike the key material setters, so the caller should not
     * change it afterwards; save writes only the low eight bits of its length as the prefix byte.
     */
    public void setCurveOID(byte[] value)
    {
        FCurveOID = value;
    }


    public int getExpires()
    {
        return this.FExpires;
    }

    public void setExpires(int value)
    {
        this.FExpires = value;
    }

    public byte getKDFHashAlgorithm()
    {
        return FKDFHashAlgorithm;
    }

    public void setKDFHashAlgorithm(byte value)
    {
        FKDFHashAlgorithm = value;
    }


    public byte getKEKSymmetricAlgorithm()
    {
        return FKEKSymmetricAlgorithm;
    }

    public void setKEKSymmetricAlgorithm(byte value)
    {
        FKEKSymmetricAlgorithm = value;
    }


    public byte getPublicKeyAlgorithm()
    {
        return FPublicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(byte value)
    {
        FPublicKeyAlgorithm = value;
    }


    public java.util.Date getTimestamp()
    {
        return FTimestamp;
    }

    /**
     * Leaves FOrigTimestamp untouched, so after loading a packet with a nonzero raw time the saved
     * creation time stays the loaded one.
     */
    public void setTimestamp(java.util.Date value)
    {
        FTimestamp = value;
    }


    public int getVersion()
    {
        return this.FVersion;
    }

    public void setVersion(int value)
    {
        this.FVersion = value;
    }


    /**
     * Raw slot access for indices 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
     */
    public final byte[] getKeyMaterial(int i)
    {
        return FKeyMaterial[i];
    }


    /**
     * Stores a clone, the same as the typed setters.
     */
    public final void setKeyMaterial(int i, byte[] value)
    {
        byte[] copy = SBBufferUtils.cloneArray(value);
        FKeyMaterial[i] = copy;
    }


    /**
     * Accepts the two packet types the constructors assign, 6 for a primary key and 14 for a
     * subkey; the mask compares the byte as unsigned.
     */
    @Override
    protected boolean isValidType(byte type)
    {
        return (type & 0xff) == 6
               ||
               (type & 0xff) == 14;
    }


    /**
     * Both arguments are one-element arrays used as in-out cursors: offset[0] is the read position
     * in FBuffer and size[0] the bytes left, and every field read moves one forward and shrinks
     * the other by the same amount. On return they describe what follows the key fields, which
     * bodyLoaded checks. Malformed or unsupported input throws, leaving the fields read so far
     * already assigned.
     */
    protected void loadPublicKeyFields(int[] offset, int[] size)
    {
        // An empty body fails before the version byte is touched.
        if (size[0] < 1)
            throw new EElPGPInvalidPacketException("Invalid PGP packet");
        FVersion = FBuffer[ offset[0]] & 0xff;
        size[0]--;
        offset[0]++;
        switch (FVersion)
        {
            case 2:
            case 3:
            {
                if (size[0] < 4)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
                // Four bytes big-endian; for example bytes 00 00 01 00 give 256.
                int origTimestamp = (FBuffer[ offset[0]] & 0xff) << 24 |
                                        (FBuffer[ offset[0] + 1] & 0xff) << 16 |
                                        (FBuffer[ offset[0] + 2] & 0xff) << 8 |
                                        FBuffer[ offset[0] + 3] & 0xff;
                // Both the raw count and its converted date are kept; save prefers the raw one.
                FOrigTimestamp = origTimestamp;
                FTimestamp = SBPGPUtils.timestampToDateTime(origTimestamp);
                offset[0] += 4;
                size[0] -= 4;
                if (size[0] < 2)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
                // Two bytes big-endian; for example 00 1E gives 30.
                int int0 = (FBuffer[ offset[0]] & 0xff) << 8 | FBuffer[ offset[0] + 1] & 0xff;
                FExpires = int0;
                offset[0] += 2;
                size[0] -= 2;
                if (size[0] < 1)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
                FPublicKeyAlgorithm = (byte) (FBuffer[ offset[0]] & 0xff);
                // Versions 2 and 3 accept only algorithm 1; the field is already set when this
                // throws.
                if ((FPublicKeyAlgorithm & 0xff) != 1/*RSA*/)
                    throw new EElPGPInvalidKeyException("Unknown Public Key algorithm");
                offset[0]++;
                size[0]--;
                // mpIntSize reports how many bytes the value at the cursor spans; exactly that
                // span is copied, so save can write it back byte for byte.
                int num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                // Slot 0 is resized to the reported span before the copy; the second value starts
                // right after it and goes to slot 1.
                FKeyMaterial[ 0] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 0], new byte[num], false, true);
                SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 0], 0, num);
                offset[0] += num;
                size[0] -= num;
                num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                FKeyMaterial[ 1] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 1], new byte[num], false, true);
                SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 1], 0, num);
                offset[0] += num;
                size[0] -= num;
                break;
            }

            // Version 4 has no expiry field; the algorithm byte follows the four time bytes
            // directly.
            case 4:
            {
                if (size[0] < 4)
                {
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
                }

                int origTimestamp = (FBuffer[ offset[0]] & 0xff) << 24 |
                                        (FBuffer[ offset[0] + 1] & 0xff) << 16 |
                                        (FBuffer[ offset[0] + 2] & 0xff) << 8 |
                                        FBuffer[ offset[0] + 3] & 0xff;
                FOrigTimestamp = origTimestamp;
                FTimestamp = SBPGPUtils.timestampToDateTime(origTimestamp);
                offset[0] += 4;
                size[0] -= 4;
                if (size[0] < 1)
                {
                    throw new EElPGPInvalidPacketException("Invalid PGP packet");
                }

                FPublicKeyAlgorithm = (byte) (FBuffer[ offset[0]] & 0xff);
                offset[0]++;
                size[0]--;
                // The case chosen fixes how many values are read and into which slots; each value
                // starts where the previous one ended.
                switch (FPublicKeyAlgorithm & 0xff)
                {
                    case 1:
                    case 2:
                    case 3:
                        {
                        int num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 0] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 0], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 0], 0, num);
                        offset[0] += num;
                        size[0] -= num;
                        num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 1] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 1], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 1], 0, num);
                        offset[0] += num;
                        size[0] -= num;
                        break;
                    }

                    // Three values, into slots 0 to 2.
                    case 16:
                    case 20:
                        {
                        int num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 0] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 0], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 0], 0, num);
                        offset[0] += num;
                        size[0] -= num;
                        num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 1] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 1], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 1], 0, num);
                        offset[0] += num;
                        size[0] -= num;
                        num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 2] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 2], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 2], 0, num);
                        offset[0] += num;
                        size[0] -= num;
                        break;
                    }

                    // Four values, into slots 0 to 3.
                    case 17:
                        {
                        int num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 0] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 0], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 0], 0, num);
                        offset[0] += num;
                        size[0] -= num;
                        num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 1] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 1], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 1], 0, num);
                        offset[0] += num;
                        size[0] -= num;
                        num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 2] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 2], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 2], 0, num);
                        offset[0] += num;
                        size[0] -= num;
                        num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 3] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 3], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 3], 0, num);
                        offset[0] += num;
                        size[0] -= num;
                        break;
                    }

                    // Layout for this id: a length byte, that many OID bytes, one point value,
                    // then a four-byte KDF block.
                    case 18:
                        {
                        if (size[0] < 1)
                        {
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");
                        }

                        int oidSize = FBuffer[ offset[0]] & 0xff;
                        // A zero length, the value 0xff and any length running past the remaining
                        // bytes are rejected; with 10 bytes left a length of 9 passes and consumes
                        // all 10 together with its prefix byte, while 10 fails.
                        if (oidSize == 0 || oidSize == 0xff || oidSize > size[0] - 1)
                        {
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");
                        }

                        oidSize = FBuffer[ offset[0]] & 0xff;
                        FCurveOID = (byte[])system.fpc_setlength_dynarr_generic(FCurveOID, new byte[oidSize], false, true);
                        // The OID bytes start one past the length byte, which is why the cursor
                        // then moves by 1 + oidSize.
                        SBBufferUtils.sbMove(FBuffer, (offset[0] + 1), FCurveOID, 0, oidSize);
                        offset[0] += 1 + oidSize;
                        size[0] -= 1 + oidSize;

                        int num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 0] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 0], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 0], 0, num);
                        offset[0] += num;
                        size[0] -= num;

                        // ECDH keys carry KDF parameters: the fixed bytes 3 and 1,
                        // then the hash and key wrap algorithms
                        if ((FPublicKeyAlgorithm & 0xff) != 18/*ECDH*/)
                            break;

                        // The whole four-byte block must be present before any of it is read.
                        if (size[0] < 4)
                        {
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");
                        }

                        if ((FBuffer[ offset[0]] & 0xff) != 3 || (FBuffer[ offset[0] + 1] & 0xff) != 1)
                        {
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");
                        }

                        FKDFHashAlgorithm = (byte) (FBuffer[ offset[0] + 2] & 0xff);
                        FKEKSymmetricAlgorithm = (byte) (FBuffer[ offset[0] + 3] & 0xff);
                        offset[0] += 4;
                        size[0] -= 4;
                        break;
                    }

                    // Same OID and single-value layout as algorithm 18 but with no KDF block; for
                    // 22 the OID is kept as read here, although save writes a fixed one for that
                    // id.
                    case 19:
                    case 22:
                        {
                        if (size[0] < 1)
                        {
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");
                        }

                        int oidSize = FBuffer[ offset[0]] & 0xff;
                        if (oidSize == 0 || oidSize == 0xff || oidSize > size[0] - 1)
                        {
                            throw new EElPGPInvalidPacketException("Invalid PGP packet");
                        }

                        oidSize = FBuffer[ offset[0]] & 0xff;
                        FCurveOID = (byte[])system.fpc_setlength_dynarr_generic(FCurveOID, new byte[oidSize], false, true);
                        SBBufferUtils.sbMove(FBuffer, (offset[0] + 1), FCurveOID, 0, oidSize);
                        offset[0] += 1 + oidSize;
                        size[0] -= 1 + oidSize;

                        int num = SBPGPUtils.mpIntSize(FBuffer, offset[0], size[0]);
                        FKeyMaterial[ 0] = (byte[])system.fpc_setlength_dynarr_generic(FKeyMaterial[ 0], new byte[num], false, true);
                        SBBufferUtils.sbMove(FBuffer, offset[0], FKeyMaterial[ 0], 0, num);
                        offset[0] += num;
                        size[0] -= num;

                        break;
                    }

                    // Version 4 rejects any other algorithm id after the id byte has been
                    // consumed.
                    default :
                        throw new EElPGPInvalidKeyException("Unknown Public Key algorithm");
                }

                break;
            }

            // Any other version fails after only the version byte was consumed.
            default :
                throw new EElPGPInvalidKeyException("Unknown PGP key version");
        }
    }


    /**
     * Rebuilds FInternalBuffer from the fields rather than from FBuffer, so edits made through
     * setters appear in the output. It writes the header first, then appends each part by growing
     * the buffer to its old length plus the part's length and copying into the new tail; a null or
     * empty slot appends nothing. A version outside 2 to 4 leaves FInternalBuffer as it was, and a
     * version 4 algorithm outside the listed ids writes only the six header bytes.
     */
    protected final void savePublicKeyFields()
    {
        switch (FVersion)
        {
            case 2:
            case 3:
            {
                // Eight header bytes: version, four time bytes, two expiry bytes, algorithm.
                FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[8], false, true);
                FInternalBuffer[ 0] = (byte) (FVersion & 0xff);
                int origTimestamp = FOrigTimestamp;
                // x XOR 0x80000000 is at most 0x80000000 (Integer.MIN_VALUE) only when x is 0, so
                // only a zero raw time falls back to converting FTimestamp; for example 0 gives
                // MIN_VALUE, which passes, while 1 gives MIN_VALUE + 1, which does not.
                if ((origTimestamp ^ 0x80000000) <= 0x80000000)
                    origTimestamp = SBPGPUtils.dateTimeToTimestamp(FTimestamp);
                // Big-endian, mirroring the load.
                FInternalBuffer[ 1] = (byte) ((origTimestamp >>> 24) & 0xff);
                FInternalBuffer[ 2] = (byte) ((origTimestamp >>> 16) & 0xff);
                FInternalBuffer[ 3] = (byte) ((origTimestamp >>> 8) & 0xff);
                FInternalBuffer[ 4] = (byte) (origTimestamp & 0xff);
                // Only the low 16 bits of FExpires are written; for example 30 gives 00 1E.
                FInternalBuffer[ 5] = (byte) ((FExpires >>> 8) & 0xff);
                FInternalBuffer[ 6] = (byte) (FExpires & 0xff);
                FInternalBuffer[ 7] = (byte) (FPublicKeyAlgorithm & 0xff);
                // These versions always append slots 0 and 1, matching the two values the load
                // reads for them.
                int i = FInternalBuffer.length;
                FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 0])], false, true);
                SBBufferUtils.sbMove(FKeyMaterial[ 0], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 0]));
                i = FInternalBuffer.length;
                FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 1])], false, true);
                SBBufferUtils.sbMove(FKeyMaterial[ 1], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 1]));
                break;
            }

            case 4:
            {
                // Six header bytes: version, four time bytes, algorithm.
                FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[6], false, true);
                FInternalBuffer[ 0] = (byte) (FVersion & 0xff);
                int origTimestamp = FOrigTimestamp;
                if ((origTimestamp ^ 0x80000000) <= 0x80000000)
                    origTimestamp = SBPGPUtils.dateTimeToTimestamp(FTimestamp);
                FInternalBuffer[ 1] = (byte) ((origTimestamp >>> 24) & 0xff);
                FInternalBuffer[ 2] = (byte) ((origTimestamp >>> 16) & 0xff);
                FInternalBuffer[ 3] = (byte) ((origTimestamp >>> 8) & 0xff);
                FInternalBuffer[ 4] = (byte) (origTimestamp & 0xff);
                FInternalBuffer[ 5] = (byte) (FPublicKeyAlgorithm & 0xff);
                // Slot counts here must match the load switch, or a loaded key would not save back
                // to the same bytes.
                switch (FPublicKeyAlgorithm & 0xff)
                {
                    case 1:
                    case 2:
                    case 3:
                        {
                        int i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 0])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 0], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 0]));
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 1])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 1], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 1]));
                        break;
                    }

                    case 16:
                    case 20:
                        {
                        int i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 0])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 0], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 0]));
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 1])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 1], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 1]));
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 2])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 2], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 2]));
                        break;
                    }

                    case 17:
                        {
                        int i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 0])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 0], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 0]));
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 1])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 1], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 1]));
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 2])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 2], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 2]));
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 3])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 3], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 3]));
                        break;
                    }

                    case 18:
                        {
                        // One length byte, then the OID, then the point, in the order the load
                        // reads them.
                        int i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + 1], false, true);
                        FInternalBuffer[ i] = (byte) (lengthOf(FCurveOID) & 0xff);
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FCurveOID)], false, true);
                        SBBufferUtils.sbMove(FCurveOID, 0, FInternalBuffer, i, lengthOf(FCurveOID));
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 0])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 0], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 0]));

                        // ECDH keys carry KDF parameters: the fixed bytes 3 and 1,
                        // then the hash and key wrap algorithms
                        if ((FPublicKeyAlgorithm & 0xff) != 18/*ECDH*/)
                            break;

                        // The four-byte block goes at the very end, after the point value.
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + 4], false, true);
                        FInternalBuffer[ i] = 3;
                        FInternalBuffer[ i + 1] = 1;
                        FInternalBuffer[ i + 2] = (byte) (FKDFHashAlgorithm & 0xff);
                        FInternalBuffer[ i + 3] = (byte) (FKEKSymmetricAlgorithm & 0xff);
                        break;
                    }

                    // Same OID, point layout as algorithm 18 but without the KDF block, using the
                    // stored FCurveOID.
                    case 19:
                        {
                        int i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + 1], false, true);
                        FInternalBuffer[ i] = (byte) (lengthOf(FCurveOID) & 0xff);
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FCurveOID)], false, true);
                        SBBufferUtils.sbMove(FCurveOID, 0, FInternalBuffer, i, lengthOf(FCurveOID));
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 0])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 0], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 0]));

                        break;
                    }

                    case 22:
                        {
                        // EdDSA keys are always written with the Curve25519 OID
                        int oidLength = lengthOf(SBConstants.SB_OID_EC_CURVE25519.Data);
                        int i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + 1], false, true);
                        FInternalBuffer[ i] = (byte) (oidLength & 0xff);
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + oidLength], false, true);
                        SBBufferUtils.sbMove(SBConstants.SB_OID_EC_CURVE25519, 0, FInternalBuffer, i, oidLength);
                        i = FInternalBuffer.length;
                        FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[i + lengthOf(FKeyMaterial[ 0])], false, true);
                        SBBufferUtils.sbMove(FKeyMaterial[ 0], 0, FInternalBuffer, i, lengthOf(FKeyMaterial[ 0]));

                        break;
                    }

                }
                break;
            }

        }
    }


    /**
     * Copies every field from the secret key through assign, whose type check needs the argument
     * to be a TElPGPPublicKeyEntity, then maps the secret packet types to public ones: 5 becomes 6
     * and 7 becomes 14. Any other type throws after the copy has already happened.
     */
    public final void assignFromSecret(TElPGPSecretKeyEntity secretKey)
    {
        assign(secretKey);
        switch (secretKey.FPacketType & 0xff)
        {
            case 5:
                FPacketType = 6;
                break;
            case 7:
                FPacketType = 14;
                break;
            default:
                throw new EElPGPInvalidPacketTypeException("Invalid PGP packet type");
        }
    }


    /**
     * Runs on save and regenerates FInternalBuffer, so the saved bytes reflect current field
     * values.
     */
    @Override
    protected void beforeSave()
    {
        savePublicKeyFields();
    }


    /**
     * Parses the whole FBuffer from position 0; a null buffer counts as zero bytes and fails at
     * the version check.
     */
    @Override
    protected void bodyLoaded()
    {
        int[] position = { 0 };
        int[] count = { FBuffer == null ? 0 : FBuffer.length };
        loadPublicKeyFields(position, count);
        // trailing bytes after the key fields make the packet invalid
        if (count[0] > 0)
            throw new EElPGPException("Invalid PGP packet");
    }


    /**
     * Deep-copies key material, curve OID and FBuffer through cloneArray, while FTimestamp ends up
     * as the same Date object as in the source. The base class copy runs before the type check, so
     * a src of another type throws after those base fields are set.
     */
    @Override
    public void assign(TObject src)
    {
        super.assign(src);
        if (!(src instanceof TElPGPPublicKeyEntity))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        // All six slots are copied, including those the algorithm leaves empty.
        for (int i = 0; i <= 5; i++)
            FKeyMaterial[i] = SBBufferUtils.cloneArray(((TElPGPPublicKeyEntity)src).FKeyMaterial[i]);
        FVersion = ((TElPGPPublicKeyEntity)src).FVersion;
        FExpires = ((TElPGPPublicKeyEntity)src).FExpires;
        FPublicKeyAlgorithm = (byte) (((TElPGPPublicKeyEntity)src).FPublicKeyAlgorithm & 0xff);
        FTimestamp = ((TElPGPPublicKeyEntity)src).FTimestamp;
        FOrigTimestamp = ((TElPGPPublicKeyEntity)src).FOrigTimestamp;
        FCurveOID = SBBufferUtils.cloneArray(((TElPGPPublicKeyEntity)src).FCurveOID);
        // KDF fields are read through the getters rather than the fields, so the copied values are
        // whatever the source's getters return.
        FKDFHashAlgorithm = (byte) (((TElPGPPublicKeyEntity)src).getKDFHashAlgorithm() & 0xff);
        FKEKSymmetricAlgorithm = (byte) (((TElPGPPublicKeyEntity)src).getKEKSymmetricAlgorithm() & 0xff);
        FBuffer = SBBufferUtils.cloneArray(((TElPGPPublicKeyEntity)src).FBuffer);
    }


    /**
     * Delegates to dest.assign(this), so the same copy rules apply in the other direction.
     */
    @Override
    public void assignTo(TObject dest)
    {
        if (!(dest instanceof TElPGPPublicKeyEntity))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPPublicKeyEntity)dest).assign(this);
    }


    // dispatches to the virtual constructor of the given class
    public static TElPGPPublicKeyEntity create(Class<? extends TElPGPEntity> cls)
    {
        // Binds a proc var to the static create__fpcvirtualclassmethod__ found on cls by name and
        // parameter types, copies that binding into proc and invokes it, so a subclass that
        // declares its own such method decides what gets built.
        CreateProcVar proc = new CreateProcVar();
        FpcBaseProcVarType target = new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class });
        target.fpcDeepCopy(proc);
        return proc.invoke();
    }


    // dispatches to the virtual constructor of the given class
    public static TElPGPPublicKeyEntity create(Class<? extends TElPGPPublicKeyEntity> cls, boolean subkey)
    {
        // Same dispatch, with the subkey flag passed as the call argument.
        CreateSubkeyProcVar proc = new CreateSubkeyProcVar();
        FpcBaseProcVarType target = new CreateSubkeyProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, boolean.class });
        target.fpcDeepCopy(proc);
        return proc.invoke(subkey);
    }


    /**
     * The base factory ignores cls and always builds this class with packet type 6.
     */
    public static TElPGPPublicKeyEntity create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> cls)
    {
        return new TElPGPPublicKeyEntity();
    }


    /**
     * Ignores cls; the flag chooses packet type 14 over 6.
     */
    public static TElPGPPublicKeyEntity create__fpcvirtualclassmethod__(Class<? extends TElPGPPublicKeyEntity> cls, boolean subkey)
    {
        return new TElPGPPublicKeyEntity(subkey);
    }


    /**
     * Allocates the six key material slots, picks packet type 14 for a subkey and 6 otherwise, and
     * presets the KDF fields and an empty curve OID so that a save works before any packet was
     * loaded.
     */
    public TElPGPPublicKeyEntity(boolean subkey)
    {
        super();
        FKeyMaterial = new byte[6][];
        system.fpc_initialize_array_dynarr(FKeyMaterial, 0);
        if (!subkey)
            FPacketType = 6;
        else
            FPacketType = 14;
        FKDFHashAlgorithm = 8/*hfaSHA256*/;
        FKEKSymmetricAlgorithm = 7/*seaAES128*/;
        FCurveOID = SBUtils.emptyArray();
    }


    /**
     * Same as the other constructor with the subkey flag false.
     */
    public TElPGPPublicKeyEntity()
    {
        super();
        FKeyMaterial = new byte[6][];
        system.fpc_initialize_array_dynarr(FKeyMaterial, 0);
        FPacketType = 6;
        FKDFHashAlgorithm = 8/*hfaSHA256*/;
        FKEKSymmetricAlgorithm = 7/*seaAES128*/;
        FCurveOID = SBUtils.emptyArray();
    }


    /**
     * Each slot goes to SBUtils.releaseArray inside a one-element holder, which lets the call
     * replace the reference; the result is stored back before the base class cleanup runs.
     */
    @Override
    public void Destroy()
    {
        for (int i = 0; i <= 5; i++)
        {
            byte[][] holder = new byte[][]{ FKeyMaterial[i] };
            SBUtils.releaseArray(holder);
            FKeyMaterial[i] = holder[0];
        }
        super.Destroy();
    }


    /**
     * Typed wrapper over FpcBaseProcVarType for a factory called with no arguments; invoke casts
     * the returned object to this entity type.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }

        public CreateProcVar(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateProcVar(TMethod method)
        {
            super(method);
        }

        public final TElPGPPublicKeyEntity invoke()
        {
            return (TElPGPPublicKeyEntity) invokeObjectFunc(new Object[0]);
        }
    }


    /**
     * Same wrapper for a factory taking one boolean, passed boxed in the argument array.
     */
    private static final class CreateSubkeyProcVar extends FpcBaseProcVarType
    {
        public CreateSubkeyProcVar()
        {
        }

        public CreateSubkeyProcVar(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateSubkeyProcVar(TMethod method)
        {
            super(method);
        }

        public final TElPGPPublicKeyEntity invoke(boolean subkey)
        {
            return (TElPGPPublicKeyEntity) invokeObjectFunc(new Object[]{ subkey });
        }
    }
}
