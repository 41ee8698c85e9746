/*
 * Provides static helpers for crypto provider code: reading values out of TElCPParameters by OID,
 * converting integers, 64-bit values and booleans to and from big-endian byte buffers and hex
 * strings, decoding the IV and RC2 key length from ASN.1-encoded symmetric cipher parameters, and
 * turning a parameter set into ASN.1 bytes and back. The only shared state is the RC2 lookup
 * table, which the static initializer fills once before any method can run. Methods that build an
 * ASN.1 tag tree release it in a finally block, so early returns and exceptions still free it. The
 * value getters fall back to a caller-given default when a value is missing or has the wrong
 * length.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

// Crypto provider related functions

public final class SBCryptoProvUtils
{

/**
 * One-byte encoding of booleans in property buffers: getBufferFromBool writes these values and
 * getBoolFromBuffer accepts only them.
 */
static final byte SB_BOOL_FALSE = (byte)0;

static final byte SB_BOOL_TRUE = (byte)1;

/**
 * A 256-entry table indexed by an unsigned byte; getRC2KeyLengthByIdentifier reads its key length
 * from here.
 */
static byte[] RC2Identifiers2KeyLength;

static 
{
	RC2Identifiers2KeyLength = new byte[256];
	// Copies 256 bytes out of the packed string constant into the table, starting at offset 0; 256
	// equals the size allocated above, so the whole table is filled.
	system.fpc_tcon_byte_array_from_string("\u5dbe\u9b8b\u1199\u6e4d\u59f3\u85a6\u3fb7\u83c5\ue473\u6b3a\u685a\uc047\ua064\u340c\uf1d0\u52a5\ub91e\u9643\u41d8\ud42c\udbf8\u0777\u2aca\uebef\u101c\u160d\u3872\u2f89\uc1f9\u80c4\u6dae\u303d\uce20\u63fe\ue61a\uc7b8\u50e8\u2417\ufc25\u6fbb\u6aa3\u4453\ud9a2\u01ab\ubcb6\u1f98\uee9a\ua72d\u4f9e\u8eac\ue0c6\u4946\u29f4\u948a\uafe1\u5bc3\ub37b\u57d1\u7c9c\ued87\u408c\ue2cb\u9314\uc961\u2ee5\uccf6\u5ea8\u5cd6\u758d\u6295\u5869\u76a1\u4ab5\u5509\u7833\u82d7\udd79\uf51b\u0bde\u2621\u2874\u0497\u56df\u3cf0\u3739\udcff\u06a4\uea42\u08da\ub471\ub0cf\u127a\u4efa\u6c1d\u8400\uc87f\u9145\uaa2b\uc2b1\u8fd5\ubaf2\uad19\ub267\u36f7\u0f0a\u927d\ue39d\ue990\u3e23\u2766\u13ec\u8115\ubd22\ubf9f\u7ea9\u514b\u4cfb\u02d3\u7086\u31e7\u3b05\u0354\u6048\u6518\ud2cd\u5f32\u880e\u35fd", RC2Identifiers2KeyLength, 0, 256);
}



/**
 * Scans the entries in order and returns the value of the first one whose OID has the same content
 * as oid, passed through SBBufferUtils.cloneArray, so later duplicates are never seen; a null
 * param or no match yields SBUtils.emptyArray().
 */
static final byte[] cryptoProvGetParamValue(TElCPParameters param, byte[] oid)
{
    byte[] result = null;

    int i = 0;
    int upper = 0;
    int counter = 0;
    result = SBUtils.emptyArray();
    if (param != null)
    {
        upper = param.getCount() - 1;
        for (counter = 0; counter <= upper; counter++)
        {
            i = counter;
            if (SBBufferUtils.compareContent(param.getOID(i), oid))
            {
                result = SBBufferUtils.cloneArray(param.getValue(i));
                break;
            }

        }

    }

    return result;
}


public static final boolean cryptoProvGetBoolParam(TElCPParameters param, byte[] oid, boolean defValue)
{
    boolean result = false;

    byte[] Temp = null;
    result = defValue;
    Temp = cryptoProvGetParamValue(param, oid);
    // Only a non-empty value overrides defValue: a first byte of 1 gives true, and any other first
    // byte (0x00, 0x02, 0xFF) gives false, unlike getBoolFromBuffer, which keeps the default for
    // bytes other than 0 and 1; bytes after the first are ignored.
    if ((Temp != null ? Temp.length : -1) > 0)
        result = !(((int)Temp[0] & 0xff) != 1);
    return result;
}


public static final int getIntegerPropFromBuffer(byte[] buffer, int defValue)
{
    int result = 0;
    result = defValue;
    // Accepts exactly four bytes and reads them big-endian, masking each with 0xff so negative
    // Java bytes do not sign-extend into higher bits; {0x00,0x00,0x01,0x02} gives 258,
    // {0x80,0,0,0} gives Integer.MIN_VALUE, and any other length returns defValue.
    if (buffer != null && (buffer != null ? buffer.length : -1) == 4)
        result = (((int)buffer[0] & 0xff) << 24) | (((int)buffer[1] & 0xff) << 16) | (((int)buffer[2] & 0xff) << 8) | ((int)buffer[3] & 0xff);
    return result;
}


public static final long getInt64PropFromBuffer(byte[] buffer, int defValue)
{
    long result = 0;
    result = defValue;
    // Requires exactly eight bytes; any other length, including null, returns defValue widened
    // from int to long.
    if (buffer != null && (buffer != null ? buffer.length : -1) == 8)
        result = SBBufferUtils.getInt64FromByteArrayBE(buffer, 0);
    return result;
}


public static final long getInt64PropFromString(String value, long defValue)
{
    long result = 0;
    result = defValue;
    // Only a 16-character string is decoded, two hex digits per byte, giving the 8 bytes
    // getInt64PropFromBuffer needs; for example "0000000000000100" gives 256, while a 15- or
    // 17-character string returns defValue without decoding.
    if (value != null && (value != null ? value.length() : 0) == 16)
        result = getInt64PropFromBuffer(SBEncoding.base16DecodeString(value), (int)defValue);
    return result;
}


/**
 * Big-endian four-byte form, the layout getIntegerPropFromBuffer reads back.
 */
public static final byte[] getBufferFromInteger(int intValue)
{
    byte[] result = null;

    result = SBBufferUtils.getByteArrayFromDWordBE(intValue);
    return result;
}


/**
 * Big-endian eight-byte form, the layout getInt64PropFromBuffer reads back.
 */
public static final byte[] getBufferFromInt64(long int64Value)
{
    byte[] result = null;

    result = SBBufferUtils.getByteArrayFromInt64BE(int64Value);
    return result;
}


/**
 * Renders the value as two hex digits per byte of its big-endian buffer, most significant byte
 * first, so 256 becomes "0000000000000100", 16 characters, the length getInt64PropFromString
 * expects.
 */
public static final String getStringFromInt64(long int64Value)
{
    String result = "";

    byte[] Buf = null;

    int i = 0;
    int upper = 0;
    int counter = 0;
    Buf = getBufferFromInt64(int64Value);
    result = "";
    upper = (Buf != null ? Buf.length : -1) - 1;
    for (counter = 0; counter <= upper; counter++)
    {
        i = counter;
        // Appends through a one-element array because fpc_unicodestr_concat hands back its result
        // in the array slot, which result then picks up.
        String[] concatRef = new String[1];
        system.fpc_initialize_array_unicodestring(concatRef, 0);
        concatRef[0] = result;
        system.fpc_unicodestr_concat(concatRef, result, SBUtils.intToHex(((int)Buf[i] & 0xff), 2));
        result = concatRef[0];
    }

    return result;
}


public static final boolean getBoolFromBuffer(byte[] buffer, boolean defValue)
{
    boolean result = false;
    result = defValue;
    // Strict decoding: the buffer must be exactly one byte and that byte must be 0 or 1; a byte of
    // 2, an empty buffer or a two-byte buffer all keep defValue.
    if (buffer != null && (buffer != null ? buffer.length : -1) == 1)
        switch ((int)buffer[0] & 0xff)
        {
            case (int)SB_BOOL_TRUE:
                {
                    result = true;
                }
                break;
            case (int)SB_BOOL_FALSE:
                {
                    result = false;
                }
                break;
        }
    return result;
}


/**
 * Writes the single byte that getBoolFromBuffer reads back.
 */
public static final byte[] getBufferFromBool(boolean boolValue)
{
    byte[] result = null;
    if (!boolValue)
        result = SBBufferUtils.getByteArrayFromByte(SB_BOOL_FALSE);
    else
        result = SBBufferUtils.getByteArrayFromByte(SB_BOOL_TRUE);

    return result;
}



/**
 * Maps the content bytes of an ASN.1 INTEGER to a key length through the table, using only the
 * last byte when there are several; content {0x00,0x3A} looks up entry 0x3A. Masking with 0xff
 * keeps the index within 0..255, so it always falls inside the table, and the result also lies in
 * 0..255; null or empty content looks up entry 0.
 */
static final int getRC2KeyLengthByIdentifier(byte[] ASN1Id)
{
    int result = 0;
    if ((ASN1Id != null && (ASN1Id != null ? ASN1Id.length : -1) > 1))
    {
        result = (int)RC2Identifiers2KeyLength[((int)ASN1Id[(ASN1Id != null ? ASN1Id.length : -1) - 1] & 0xff)] & 0xff;
        return result;
    }

    if ((ASN1Id != null && (ASN1Id != null ? ASN1Id.length : -1) == 1))
    {
        result = (int)RC2Identifiers2KeyLength[((int)ASN1Id[0] & 0xff)] & 0xff;
        return result;
    }

    result = (int)RC2Identifiers2KeyLength[0] & 0xff;
    return result;
}


/**
 * Decodes the DER parameters for the cipher named by cipherOID, writing a key length into
 * keyLength[0] and an IV into outIV[0]; it returns true once the parameters parse, even when no IV
 * is found, and false for RC4, empty or unparsable parameters, or RC2 parameters of the wrong
 * shape.
 */
public static final boolean extractSymmetricCipherParams(byte[] cipherOID, byte[] params, int[] keyLength, byte[][] outIV)
{
    boolean result = false;

    TElASN1ConstrainedTag paramsTag = null;
    TElASN1SimpleTag fld = null;
    int algID = 0;

    byte[] TempStr = null;
    result = false;
    algID = SBConstants.getAlgorithmByOID(cipherOID, false);
    // Reset before any early return, so RC4 and bad input leave 0; the RC2 SEQUENCE branch sets it
    // before checking the IV, so a false result there may still carry a key length.
    keyLength[0] = 0;
    if (algID == SBConstants.SB_ALGORITHM_CNT_RC4)
        return result;
    paramsTag = TElASN1ConstrainedTag.createInstance();
    try
    {
        // Null or empty params and bytes that do not parse both skip to a false result; the
        // finally below still frees paramsTag on every return inside the try.
        if ((params != null ? params.length : 0) > 0 && paramsTag.loadFromBuffer(params, 0, (params != null ? params.length : 0)))
        {
            if (algID == SBConstants.SB_ALGORITHM_CNT_RC2 && paramsTag.getCount() > 0)
            {
                // RC2 parameters come in two shapes: a bare eight-byte OCTET STRING IV, for which
                // a key length of 32 is reported, or a SEQUENCE of exactly two primitive fields,
                // an INTEGER looked up in the RC2 table followed by an eight-byte OCTET STRING IV.
                if (!paramsTag.getField(0).getIsConstrained())
                {
                    fld = (TElASN1SimpleTag)(paramsTag.getField(0));
                    if (((int)(fld).getTagId() & 0xff) != SBASN1Tree.SB_ASN1_OCTETSTRING)
                        return result;
                    TempStr = fld.getContent();
                    if (TempStr == null || (TempStr != null ? TempStr.length : -1) != 8)
                        return result;
                    keyLength[0] = 32;
                    // Sizes outIV[0] to eight bytes before the copy, so sbMove has room for all
                    // eight.
                    outIV[0] = (byte[])system.fpc_setlength_dynarr_generic(outIV[0], new byte[8], false, true);
                    SBBufferUtils.sbMove(fld.getContent(), 0, outIV[0], 0, 8);
                }
                else
                {
                    // Any departure from the two-field SEQUENCE shape rejects the parameters; the
                    // casts below rely on these checks having passed.
                    if (((int)paramsTag.getField(0).getTagId() & 0xff) != SBASN1Tree.SB_ASN1_SEQUENCE || ((TElASN1ConstrainedTag)paramsTag.getField(0)).getCount() != 2 || ((TElASN1ConstrainedTag)paramsTag.getField(0)).getField(0).getIsConstrained() || ((TElASN1ConstrainedTag)paramsTag.getField(0)).getField(1).getIsConstrained())
                        return result;
                    fld = (TElASN1SimpleTag)(((TElASN1ConstrainedTag)paramsTag.getField(0)).getField(0));
                    if (((int)(fld).getTagId() & 0xff) != SBASN1Tree.SB_ASN1_INTEGER)
                        return result;
                    keyLength[0] = getRC2KeyLengthByIdentifier(fld.getContent());
                    fld = (TElASN1SimpleTag)(((TElASN1ConstrainedTag)paramsTag.getField(0)).getField(1));
                    if (((int)(fld).getTagId() & 0xff) != SBASN1Tree.SB_ASN1_OCTETSTRING)
                        return result;
                    TempStr = fld.getContent();
                    if (TempStr == null || (TempStr != null ? TempStr.length : -1) != 8)
                        return result;
                    outIV[0] = (byte[])system.fpc_setlength_dynarr_generic(outIV[0], new byte[8], false, true);
                    SBBufferUtils.sbMove(fld.getContent(), 0, outIV[0], 0, 8);
                }
            }
            else if (paramsTag.getCount() > 0 && paramsTag.getField(0).checkType(SBASN1Tree.SB_ASN1_OCTETSTRING,false))
                outIV[0] = ((TElASN1SimpleTag)(paramsTag.getField(0))).getContent();
            // Reached for parsed parameters that passed the RC2 checks or belong to another
            // cipher; for other ciphers the IV above is taken only when the first field is an
            // OCTET STRING, of any length, and otherwise outIV[0] stays as it was.
            result = true;
        }

    }
    finally
    {
        // freeAndNil works on an array slot, and the slot is copied back so paramsTag holds
        // whatever freeAndNil left there.
        java.lang.Object[] tempVar = new java.lang.Object[]{paramsTag};
        SBUtils.freeAndNil(tempVar);
        paramsTag = (TElASN1ConstrainedTag)tempVar[0];
    }

    return result;
}


/**
 * Encodes the parameter set as ASN.1 bytes by saving it into a tag tree and serializing that tree;
 * a null set gives the empty array.
 */
public static final byte[] serializeParams(TElCPParameters params)
{
    byte[] result = null;

    TElASN1ConstrainedTag paramsTag = null;
    byte[] TempBuf = new byte[0];
    int TempBufSize = 0;

    result = new byte[0];
    if (params == null)
        result = SBUtils.emptyArray();
    else
    {
        paramsTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            params.saveToTag(paramsTag);
            // first pass only computes the required buffer size
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = TempBuf;
            int[] tempVar = new int[]{TempBufSize};
            TempBufSize = 0;
            paramsTag.saveToBuffer(bufRef, tempVar);
            TempBufSize = tempVar[0];
            TempBuf = bufRef[0];
            // Allocates exactly the size reported by the first pass; the second saveToBuffer then
            // writes into it and reports the bytes actually written.
            TempBuf = (byte[])system.fpc_setlength_dynarr_generic(TempBuf, new byte[TempBufSize], false, true);
            byte[][] sizedBufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(sizedBufRef, 0);
            sizedBufRef[0] = TempBuf;
            int[] sizeRef = new int[1];
            sizeRef[0] = TempBufSize;
            paramsTag.saveToBuffer(sizedBufRef, sizeRef);
            // Trims the buffer to the length reported by the second pass, so no unused tail
            // remains if fewer bytes were written than first reported.
            TempBuf = (byte[])system.fpc_setlength_dynarr_generic(sizedBufRef[0], new byte[sizeRef[0]], false, true);
            result = TempBuf;
        }
        finally
        {
            java.lang.Object[] tempVar = new java.lang.Object[]{paramsTag};
            SBUtils.freeAndNil(tempVar);
            paramsTag = (TElASN1ConstrainedTag)tempVar[0];
        }

    }

    return result;
}


/**
 * Parses size bytes of buffer, starting at index, into a TElCPParameters, returning null for an
 * empty buffer, a zero size, unparsable data or a first field that is not constructed.
 */
public static final TElCPParameters unserializeParams(byte[] buffer, int index, int size)
{
    TElCPParameters result = null;

    TElASN1ConstrainedTag paramsTag = null;

    result = null;
    if ((buffer != null ? buffer.length : 0) == 0 || size == 0)
        return result;
    paramsTag = TElASN1ConstrainedTag.createInstance();
    try
    {
        if (paramsTag.loadFromBuffer(buffer, index, size))
        {
            if (paramsTag.getCount() > 0 && paramsTag.getField(0).getIsConstrained())
            {
                try
                {
                    result = new TElCPParameters();
                    // A failed load frees the half-filled object, so null is returned rather than
                    // a partial set.
                    if (!result.loadFromTag((TElASN1ConstrainedTag)(paramsTag.getField(0)), false))
                    {
                        java.lang.Object[] tempVar = new java.lang.Object[]{result};
                        SBUtils.freeAndNil(tempVar);
                        result = (TElCPParameters)tempVar[0];
                    }

                }
                catch(java.lang.Exception e)
                {
                    // defaultExceptionHandler decides whether the exception propagates; when it
                    // does not, the object is freed and null is returned.
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    {
                        throw e;
                    }
                    java.lang.Object[] tempVar = new java.lang.Object[]{result};
                    SBUtils.freeAndNil(tempVar);
                    result = (TElCPParameters)tempVar[0];
                }

            }

        }

    }
    finally
    {
        java.lang.Object[] tempVar = new java.lang.Object[]{paramsTag};
        SBUtils.freeAndNil(tempVar);
        paramsTag = (TElASN1ConstrainedTag)tempVar[0];
    }

    return result;
}


/**
 * Looks the id up with indexOf and decodes the value strictly through getBoolFromBuffer, so a
 * missing id and a value other than a single 0 or 1 byte both give defValue;
 * cryptoProvGetBoolParam, by contrast, treats any non-1 first byte as false.
 */
public static final boolean getBoolParameter(TElCPParameters parameters, byte[] id, boolean defValue)
{
    boolean result = false;

    int idx = 0;
    byte[] val = null;
    result = defValue;
    if (parameters != null)
    {
        idx = parameters.indexOf(id);
        if (idx >= 0)
        {
            val = parameters.getValue(idx);
            result = getBoolFromBuffer(val, defValue);
        }

    }

    return result;
}


/**
 * Returns the found value through SBBufferUtils.cloneArray, but returns defValue itself when the
 * id is missing or parameters is null.
 */
public static final byte[] getBufferTypeParameter(TElCPParameters parameters, byte[] id, byte[] defValue)
{
    byte[] result = null;

    int idx = 0;
    result = defValue;
    if (parameters != null)
    {
        idx = parameters.indexOf(id);
        if (idx >= 0)
            result = SBBufferUtils.cloneArray(parameters.getValue(idx));
    }

    return result;
}


/**
 * Operation codes 0, 10 and 12 return true; every other code, including negatives, returns false.
 */
public static final boolean isAlgorithmIndependentOperation(int operation)
{
    boolean result = false;
    result = false;
    switch (operation)
    {
        case 0:
        case 10:
        case 12:
            {
            result = true;
            return result;
            }
        default:
            break;
    }

    return result;
}


/**
 * True for codes 1 through 6 and 8 through 9; code 7 falls between the two ranges and returns
 * false, as do 0, 10 and 12, the codes isAlgorithmIndependentOperation accepts.
 */
public static final boolean isKeyDrivenOperation(int operation)
{
    boolean result = false;
    result = ((operation >= 1 && operation <= 6) || (operation >= 8 && operation <= 9));
    return result;
}


/**
 * True for codes 2, 3, 4 and 9, each of which isKeyDrivenOperation also accepts, so a secret-key
 * operation is always key-driven too.
 */
public static final boolean isSecretKeyOperation(int operation)
{
    boolean result = false;
    result = ((operation >= 2 && operation <= 4) || operation == 9);
    return result;
}

public SBCryptoProvUtils() {
}



}
