package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBMath;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElRandom;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TLInt;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public final class SBPGPUtils
{
    public static String OpenPGPPasswordCharset = "utf-8";
    public static final byte SB_PGP_FILE_CREATE = 1;
    public static final byte SB_PGP_FILE_READ = 2;
    public static final byte SB_PGP_FILE_WRITE = 4;
    static byte[] PKCS1Prefix_MD5 = new byte[18];
    static byte[] PKCS1Prefix_RIPEMD160 = new byte[15];
    static byte[] PKCS1Prefix_SHA1 = new byte[15];
    static byte[] PKCS1Prefix_SHA256 = new byte[19];
    static byte[] PKCS1Prefix_SHA384 = new byte[19];
    static byte[] PKCS1Prefix_SHA512 = new byte[19];
    static byte[] PKCS1Prefix_SHA224 = new byte[19];
    static byte[] PKCS1Prefix_SHA3_256 = new byte[19];
    static byte[] PKCS1Prefix_SHA3_384 = new byte[19];
    static byte[] PKCS1Prefix_SHA3_512 = new byte[19];

    static byte[] UTF8Bytes = new byte[256];
    static int[] CRCXorTable = new int[256];
    static int daysToSecondsFactor;
    static int secondsToDaysDivisor;
    static int tickCounterMaxCount;

    static
    {
        system.fpc_tcon_byte_array_from_string("\u3020\u300c\u0608\u2a86\u4886\uf70d\u0205\u0500\u0410", PKCS1Prefix_MD5, 0, 18);
        system.fpc_tcon_byte_array_from_string("\u3021\u3009\u0605\u2b24\u0302\u0105\u0004\u1400", PKCS1Prefix_RIPEMD160, 0, 15);
        system.fpc_tcon_byte_array_from_string("\u3021\u3009\u0605\u2b0e\u0302\u1a05\u0004\u1400", PKCS1Prefix_SHA1, 0, 15);
        system.fpc_tcon_byte_array_from_string("\u3031\u300d\u0609\u6086\u4801\u6503\u0402\u0105\u0004\u2000", PKCS1Prefix_SHA256, 0, 19);
        system.fpc_tcon_byte_array_from_string("\u3041\u300d\u0609\u6086\u4801\u6503\u0402\u0205\u0004\u3000", PKCS1Prefix_SHA384, 0, 19);
        system.fpc_tcon_byte_array_from_string("\u3051\u300d\u0609\u6086\u4801\u6503\u0402\u0305\u0004\u4000", PKCS1Prefix_SHA512, 0, 19);
        system.fpc_tcon_byte_array_from_string("\u302d\u300d\u0609\u6086\u4801\u6503\u0402\u0405\u0004\u1c00", PKCS1Prefix_SHA224, 0, 19);
        system.fpc_tcon_byte_array_from_string("\u3031\u300d\u0609\u6086\u4801\u6503\u0402\u0805\u0004\u2000", PKCS1Prefix_SHA3_256, 0, 19);
        system.fpc_tcon_byte_array_from_string("\u3041\u300d\u0609\u6086\u4801\u6503\u0402\u0905\u0004\u3000", PKCS1Prefix_SHA3_384, 0, 19);
        system.fpc_tcon_byte_array_from_string("\u3051\u300d\u0609\u6086\u4801\u6503\u0402\u0a05\u0004\u4000", PKCS1Prefix_SHA3_512, 0, 19);
        system.fpc_tcon_byte_array_from_string("", UTF8Bytes, 0, 256);
        G_TickCounter = 0;
        system.fpc_tcon_cardinal_array_from_string("\u0000\u0000\u0086\u4cfb\u008a\ud50d\u000c\u99f6\u0093\ue6e1\u0015\uaa1a\u0019\u33ec\u009f\u7f17\u00a1\u8139'\ucdc2+\u5434\u00ad\u18cf2\u67d8\u00b4\u2b23\u00b8\ub2d5>\ufe2e\u00c5\u4e89C\u0272O\u9b84\u00c9\ud77fV\ua868\u00d0\ue493\u00dc\u7d65Z\u319ed\ucfb0\u00e2\u834b\u00ee\u1abdh\u5646\u00f7\u2951q\u65aa}\ufc5c\u00fb\ub0a7\u000c\ud1e9\u008a\u9d12\u0086\u04e4\u0000\u481f\u009f\u3708\u0019\u7bf3\u0015\ue205\u0093\uaefe\u00ad\u50d0+\u1c2b'\u85dd\u00a1\uc926>\ub631\u00b8\ufaca\u00b4\u633c2\u2fc7\u00c9\u9f60O\ud39bC\u4a6d\u00c5\u0696Z\u7981\u00dc\u357a\u00d0\uac8cV\ue077h\u1e59\u00ee\u52a2\u00e2\ucb54d\u87af\u00fb\uf8b8}\ub443q\u2db5\u00f7\u614e\u0019\ua3d2\u009f\uef29\u0093\u76df\u0015\u3a24\u008a\u4533\u000c\u09c8\u0000\u903e\u0086\udcc5\u00b8\u22eb>\u6e102\uf7e6\u00b4\ubb1d+\uc40a\u00ad\u88f1\u00a1\u1107'\u5dfc\u00dc\ued5bZ\ua1a0V\u3856\u00d0\u74adO\u0bba\u00c9\u4741\u00c5\udeb7C\u924c}\u6c62\u00fb\u2099\u00f7\ub96fq\uf594\u00ee\u8a83h\uc678d\u5f8e\u00e2\u1375\u0015\u723b\u0093\u3ec0\u009f\ua736\u0019\uebcd\u0086\u94da\u0000\ud821\u000c\u41d7\u008a\u0d2c\u00b4\uf3022\ubff9>\u260f\u00b8\u6af4'\u15e3\u00a1\u5918\u00ad\uc0ee+\u8c15\u00d0\u3cb2V\u7049Z\ue9bf\u00dc\ua544C\uda53\u00c5\u96a8\u00c9\u0f5eO\u43a5q\ubd8b\u00f7\uf170\u00fb\u6886}\u247d\u00e2\u5b6ad\u1791h\u8e67\u00ee\uc29c3\u47a4\u00b5\u0b5f\u00b9\u92a9?\ude52\u00a0\ua145&\uedbe*\u7448\u00ac\u38b3\u0092\uc69d\u0014\u8a66\u0018\u1390\u009e\u5f6b\u0001\u207c\u0087\u6c87\u008b\uf571\015\ub98a\u00f6\u092dp\u45d6|\udc20\u00fa\u90dbe\uefcc\u00e3\ua337\u00ef\u3ac1i\u763aW\u8814\u00d1\uc4ef\u00dd\u5d19[\u11e2\u00c4\u6ef5B\u220eN\ubbf8\u00c8\uf703?\u964d\u00b9\udab6\u00b5\u43403\u0fbb\u00ac\u70ac*\u3c57&\ua5a1\u00a0\ue95a\u009e\u1774\u0018\u5b8f\u0014\uc279\u0092\u8e82\015\uf195\u008b\ubd6e\u0087\u2498\u0001\u6863\u00fa\ud8c4|\u943fp\u0dc9\u00f6\u4132i\u3e25\u00ef\u72de\u00e3\ueb28e\ua7d3[\u59fd\u00dd\u1506\u00d1\u8cf0W\uc00b\u00c8\ubf1cN\uf3e7B\u6a11\u00c4\u26ea*\ue476\u00ac\ua88d\u00a0\u317b&\u7d80\u00b9\u0297?\u4e6c3\ud79a\u00b5\u9b61\u008b\u654f\015\u29b4\u0001\ub042\u0087\ufcb9\u0018\u83ae\u009e\ucf55\u0092\u56a3\u0014\u1a58\u00ef\uaaffi\ue604e\u7ff2\u00e3\u3309|\u4c1e\u00fa\u00e5\u00f6\u9913p\ud5e8N\u2bc6\u00c8\u673d\u00c4\ufecbB\ub230\u00dd\ucd27[\u81dcW\u182a\u00d1\u54d1&\u359f\u00a0\u7964\u00ac\ue092*\uac69\u00b5\ud37e3\u9f85?\u0673\u00b9\u4a88\u0087\ub4a6\u0001\uf85d\015\u61ab\u008b\u2d50\u0014\u5247\u0092\u1ebc\u009e\u874a\u0018\ucbb1\u00e3\u7b16e\u37edi\uae1b\u00ef\ue2e0p\u9df7\u00f6\ud10c\u00fa\u48fa|\u0401B\ufa2f\u00c4\ub6d4\u00c8\u2f22N\u63d9\u00d1\u1cceW\u5035[\uc9c3\u00dd\u8538", CRCXorTable, 0, 256);
        daysToSecondsFactor = 86400;
        secondsToDaysDivisor = 86400;
        tickCounterMaxCount = 16;
    }


    static long G_TickCounter;


    public static final byte[] encodePassword(String password)
    {
        byte[] result;
        if ((password == null ? 0 : password.length()) != 0)
        {
            TPlConverter converter = new TPlConverter();
            try
            {
                converter.setSrcCharsetName("unicode");
                converter.setDstCharsetName(OpenPGPPasswordCharset);
                AnsistringClass s2 = SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(password));
                AnsistringClass[] newData = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(newData, 0);
                converter.convert(s2, newData, (short)0);
                AnsistringClass s1 = newData[0];
                {
                    result = SBUtils.bytesOfAnsiString(s1);
                }
                {
                    AnsistringClass[] _s2 = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(_s2, 0);
                    _s2[0] = s1;
                    SBUtils.releaseString(_s2);
                    AnsistringClass _s1 = _s2[0];
                }

                {
                    AnsistringClass[] _s2 = new AnsistringClass[1];
                    system.fpc_initialize_array_ansistring(_s2, 0);
                    _s2[0] = s2;
                    SBUtils.releaseString(_s2);
                    AnsistringClass _s1 = _s2[0];
                }
            }
            finally
            {
                Object[] _converter = new Object[]{converter};
                SBUtils.freeAndNil(_converter);
                TPlConverter _converter1 = (TPlConverter) (_converter[0]);
            }
        }
        else
            result = SBUtils.emptyArray();

        return result;
    }

    public static final Date timestampToDateTime(int timestamp)
    {
        return new Date((0xFFFFFFFFL & timestamp) * 1000L);
    }


    public static final int dateTimeToTimestamp(Date datetime)
    {
        return (int) (datetime.getTime() / 1000);
    }

    public static final int mpIntBitCount(byte[] buffer)
    {
        final int result;
        int i;
        int tm;
        int tb;
        int bits;
        i = 2;
        tm = (buffer != null ? buffer.length : 0) - 2;
        // skip leading zero bytes of the value
        while (tm > 0 && buffer[i] == 0)
        {
            i++;
            tm--;
        }

        if (tm > 0)
        {
            tb = buffer[i] & 0xFF;
            bits = 0;
            while (tb > 0)
            {
                tb = tb >>> 1;
                bits++;
            }
            result = 8 * (tm - 1) + bits;
        } else
            result = 0;

        return result;
    }

    public static final void writeSizeInt(int value, byte[][] buffer, int[] bufferSize)
    {
        int result;
        // lengths are compared as unsigned values
        if (Integer.compareUnsigned(value, 0xC0) < 0)
            result = 1;
        else
        {
            if (Integer.compareUnsigned(value, 8192 + 0xC0) < 0)
                result = 2;
            else
                result = 5;
        }

        byte[] sizebuffer = new byte[result];
        {
            if (result == 1)
            {
                sizebuffer[0] = (byte) (value & 0xFF);
            } else
            {
                if (result == 2)
                {
                    long iVal = (value & 0xFFFFFFFFL) - 0xC0;
                    sizebuffer[0] = (byte) ((int)((((iVal >>> 8)) | 0xC0) & 0xFF));
                    sizebuffer[1] = (byte) ((iVal) & 0xFF);
                } else
                {
                    sizebuffer[0] = (byte) 0xFF;
                    sizebuffer[1] = (byte) ((value >>> 24) & 0xFF);
                    sizebuffer[2] = (byte) ((value >>> 16) & 0xFF);
                    sizebuffer[3] = (byte) ((value >>> 8) & 0xFF);
                    sizebuffer[4] = (byte) (value & 0xFF);
                }

            }

        }

        if (bufferSize[0] >= result && (buffer[0] != null ? buffer[0].length : 0) != 0)
        {
            SBBufferUtils.sbMove(sizebuffer, 0, buffer[0], 0, result);
        }

        bufferSize[0] = result;
    }

    public static final int getPGPPacketHeaderSize(byte[] data, int offset, int dataSize)
    {
        final int result;
        byte first;
        if (dataSize < 1)
            throw new EElPGPInvalidDataException("Invalid parameter");

        first = data[offset];
        // old-format packet header
        if (((short)(first &  0xFF) & 0x40) == 0)
            switch ((short)((short)((first &  0xFF)) & 0x03))
        {
            case 0:
                result = 2;
                break;
            case 1:
                result = 3;
                break;
            case 2:
                result = 5;
                break;
            case 3:
                result = 1;
                break;
            default:
                result = 0;
                break;
        }
        else
        {
            if (dataSize < 2)
                    throw new EElPGPInvalidDataException("Invalid parameter");

            first = data[offset + 1];
            if ((first &  0xFF) < 192)
                result = 2;
            else
            {
                if ((first &  0xFF) <= 223)
                    result = 3;
                else
                {
                    if ((first &  0xFF) < 255)
                        result = 2;
                    else
                    {
                        if ((first &  0xFF) == 255)
                            result = 5;
                        else
                            result = 0;
                    }

                }

            }

        }

        return result;
    }



    public static final int mpIntSize(byte[] data, int offset, int dataSize)
    {
        final int result;
        if (dataSize < 2)
            throw new EElPGPInvalidDataException("Invalid multi-precision integer");

        result = (int)(((((long)((data[offset] &  0xFF)) << 8) | (data[offset + 1] &  0xFF)) + 7) >>> 3) + 2;
        if (result > dataSize)
            throw new EElPGPInvalidPacketException("Invalid PGP packet");

        return result;
    }

    public static final int readMPInt(byte[] data, int offset, int dataSize, TLInt[] value)
    {
        final int result;
        byte[] buf = new byte[0];
        if (dataSize < 2)
            throw new EElPGPInvalidDataException("Invalid multi-precision integer");

        result = ((((data[offset] &  0xFF) << 8) | (data[offset + 1] &  0xFF)) + 7) >>> 3;
        if (result > dataSize - 2)
            throw new EElPGPInvalidDataException("Invalid multi-precision integer");

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[result], false, true);

        SBBufferUtils.sbMove(data, offset + 2, buf, 0, result);

        {
            TLInt[] _value = new TLInt[]{value[0]};
            SBMath.pointerToLInt(_value, buf);
            value[0] = _value[0];
        }

        return result + 2;
    }

    public static final void mpIntToByteArray(byte[] mpint, byte[][] value, int[] valueSize)
    {
        TLInt v = new TLInt();
        final int trDataSize;
        int inputSize;

        inputSize = mpint != null ? mpint.length : 0;

        {
            TLInt[] _v = new TLInt[]{v};
            readMPInt(mpint, 0, inputSize, _v);
            v = _v[0];
        }

        trDataSize = 4 * v.Length;
        if (trDataSize <= valueSize[0])
        {
            byte[][] _value = new byte[][]{value[0]};
            system.fpc_initialize_array_dynarr(_value, 0);
            _value[0] = value[0];
            int[] _valueSize = new int[]{valueSize[0]};
            SBMath.lIntToPointer(v, _value, _valueSize);
            value[0] = _value[0];
            valueSize[0] = _valueSize[0];
        } else
            valueSize[0] = 4 * v.Length;
    }

    public static final byte[] writeMPInt(TLInt value)
    {
        byte[] result8 = new byte[0];
        final byte[] result;
        byte[] buf8 = new byte[0];
        byte[] buf;
        int bitcount;
        int bytecount;
        int[] bufferSize = new int[1];
        final int realBufferSize;
        bitcount = SBMath.lBitCount(value);
        bytecount = (bitcount + 7) >>> 3;
        result = (byte[]) system.fpc_setlength_dynarr_generic(result8, new byte[2 + bytecount], false, true);
        {
            realBufferSize = 4 * value.Length;
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf8, new byte[realBufferSize], false, true);
            bufferSize[0] = realBufferSize;
        }

        byte[][] _buf = new byte[][]{buf};
        system.fpc_initialize_array_dynarr(_buf, 0);
        _buf[0] = buf;
        SBMath.lIntToPointer(value, _buf, bufferSize);
        buf = _buf[0];

        SBBufferUtils.sbMove(buf, bufferSize[0] - bytecount, result, 2, bytecount);
        // bit count header, big-endian
        result[0] = (byte) ((bitcount >>> 8) & 0xFF);
        result[1] = (byte) (bitcount & 0xFF);


        return result;
    }

    public static final byte[] writeMPInt2(byte[] value)
    {
        byte[] result8 = new byte[0];
        final byte[] result;
        int bitcount;
        int i1;
        int i;
        if ((value != null ? value.length : 0) != 0)
        {
            i1 = (value != null ? value.length : 0);
            i = 0;
            while (i < i1 && (value[i] &  0xFF) == 0)
            {
                i++;
            }

            result = (byte[]) system.fpc_setlength_dynarr_generic(result8, new byte[2 + (value != null ? value.length : 0) - i], false, true);
            SBBufferUtils.sbMove(value, i, result, 2, (value != null ? value.length : 0) - i);
            bitcount = mpIntBitCount(result);
            result[0] = (byte) ((bitcount >>> 8) & 0xFF);
            result[1] = (byte) (bitcount & 0xFF);

        } else
        {
            result = (byte[]) system.fpc_setlength_dynarr_generic(result8, new byte[2], false, true);
            result[0] = 0;
            result[1] = 0;
        }

        return result;
    }

    public static final int skGetBlockSize(int algorithm)
    {
        final int result;
        switch (algorithm)
        {

            case 0:
                result = 0;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                result = 8;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                result = 16;
                break;
            default:
                throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{algorithm}));
        }

        return result;
    }

    public static final int skGetKeySize(int algorithm)
    {
        final int result;
        switch (algorithm)
        {

            case 0:
                result = 0;
                break;
            case 1:
            case 3:
            case 4:
            case 7:
                result = 16;
                break;
            case 2:
            case 8:
                result = 24;
                break;
            case 9:
            case 10:
                result = 32;
                break;
            default:
                throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{algorithm}));
        }

        return result;
    }

    public static final void symmetricInitialize(int algorithm, TElSymmetricCrypto[] instance, byte[] key, byte[] iv)
    {
        instance[0] = null;
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        try
        {
            {
                TElSymmetricCrypto[] _instance = new TElSymmetricCrypto[]{instance[0]};
                _instance[0] = factory.createInstance(translateSKAlgorithmFromPGP(algorithm), TSBSymmetricCryptoMode.cmCFB8);
                instance[0] = _instance[0];
            }

            if (instance[0] == null)
                throw new EElPGPUnsupportedAlgorithmException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{algorithm}));

            instance[0].setPadding(TSBSymmetricCipherPadding.cpNone);
            instance[0].setKeyMaterial(new TElSymmetricKeyMaterial(null));
            try
            {
                instance[0].getKeyMaterial().setKey(key);
                instance[0].getKeyMaterial().setIV(iv);
            } catch (Exception exception)
            {
                if (SBBaseClasses.defaultExceptionHandler(exception, ""))
                    throw exception;

                instance[0].getKeyMaterial().Free();

                {
                    Object[] _instance = new Object[]{instance[0]};
                    SBUtils.freeAndNil(_instance);
                    instance[0] = (TElSymmetricCrypto) (_instance[0]);
                }

                throw exception;
            }

        }

        finally
        {
            {
                Object[] _factory = new Object[]{factory};
                SBUtils.freeAndNil(_factory);
                TElSymmetricCryptoFactory _factory1 = (TElSymmetricCryptoFactory) (_factory[0]);
            }

        }

    }

    public static final void symmetricFinalize(TElSymmetricCrypto[] instance)
    {
        if (instance[0] != null)
        {
            if (instance[0].getKeyMaterial() != null)
                instance[0].getKeyMaterial().Free();

            {
                Object[] _instance = new Object[]{instance[0]};
                SBUtils.freeAndNil(_instance);
                instance[0] = (TElSymmetricCrypto) (_instance[0]);
            }

        }

    }

    public static final short calculateChecksum(byte[] Buf)
    {
        int i;
        int n = 0;
        for (i = 0; i <= (Buf != null ? Buf.length : 0) - 1; i++)
            n = ((Buf[i] &  0xFF) + n) &  0xFFFF;

        return (short) n;
    }

    public static final int crc24(byte[] _input, int inputOffset, int StartIndex, int CRC)
    {
        int crc;
        int len = StartIndex;
        for (int i = 0; i <= len - 1; i++)
        {
            crc = CRC ^ (_input[inputOffset] &  0xFF) << 16;
            CRC = crc << 8 ^ CRCXorTable[(crc >>> 16) & 0xFF];
            inputOffset++;
        }

        return CRC &  0xFFFFFF;
    }

    public static final void toBase64_3(byte[] inData, int inOffset, byte[][] outData)
    {
        byte[] tmpArr = new byte[4];
        outData[0] = (byte[]) system.fpc_setlength_dynarr_generic(outData[0], new byte[4], false, true);
        tmpArr[0] = (byte) (((inData[inOffset] &  0xFC) >>> 2) &  0xFF);
        tmpArr[1] = (byte) ((((short)(inData[inOffset] &  0xFF) &  0x0003) << 4) &  0xFF);
        inOffset++;
        tmpArr[1] = (byte) ((tmpArr[1] |  (((inData[inOffset] &  0xF0) >>> 4))) &  0xFF);
        tmpArr[2] = (byte) ((((short)(inData[inOffset] &  0xFF) &  0x000F) << 2) &  0xFF);
        inOffset++;
        tmpArr[2] = (byte) ((tmpArr[2] |  (((inData[inOffset] &  0xC0) >>> 6))) &  0xFF);
        tmpArr[3] = (byte) ((((short)(inData[inOffset] &  0xFF) &  0x003F)) &  0xFF);

        for (int i = 0; i <= 3; i++)
            outData[0][i] = (byte) (base64Digit(tmpArr[i] &  0xFF) &  0xFF);
    }

    public static final void toBase64_2(byte[] inData, int inOffset, byte[][] outData)
    {
        byte[] tmpArr = new byte[3];
        outData[0] = (byte[]) system.fpc_setlength_dynarr_generic(outData[0], new byte[4], false, true);

        tmpArr[0] = (byte) (((inData[inOffset] &  0xFC) >>> 2) &  0xFF);
        tmpArr[1] = (byte) ((((short)(inData[inOffset] &  0xFF) &  0x0003) << 4) &  0xFF);
        inOffset++;
        tmpArr[1] = (byte) ((tmpArr[1] |  (((inData[inOffset] &  0xF0) >>> 4))) &  0xFF);
        tmpArr[2] = (byte) ((((short)(inData[inOffset] &  0xFF) &  0x000F)  << 2) &  0xFF);

        for (int i = 0; i <= 2; i++)
        {
            outData[0][i] = (byte) (base64Digit(tmpArr[i] &  0xFF) &  0xFF);
        }
        outData[0][3] = 61;
    }

    public static final void toBase64_1(byte[] inData, int inOffset, byte[][] outData)
    {
        byte[] tmpArr = new byte[3];
        outData[0] = (byte[]) system.fpc_setlength_dynarr_generic(outData[0], new byte[4], false, true);
        tmpArr[0] = (byte) (((inData[inOffset] &  0xFC) >>> 2) &  0xFF);
        tmpArr[1] = (byte) ((((short)(inData[inOffset] &  0xFF) &  0x0003) << 4) &  0xFF);
        for (int i = 0; i <= 1; i++)
        {
            outData[0][i] = (byte) (base64Digit(tmpArr[i] &  0xFF) &  0xFF);
        }
        outData[0][2] = 61;
        outData[0][3] = 61;
    }

    public static final void fromBase64(byte[] inData, int inOffset, byte[][] outData)
    {
        byte[] inHex = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[4], false, true);
        {
            if (outData[0] == null || (outData[0] != null ? outData[0].length : 0) < 3)
                outData[0] = (byte[]) system.fpc_setlength_dynarr_generic(outData[0], new byte[3], false, true);
        }

        inHex[0] = (byte) (inData[inOffset] &  0xFF);
        inHex[1] = (byte) (inData[inOffset + 1] &  0xFF);
        inHex[2] = (byte) (inData[inOffset + 2] &  0xFF);
        inHex[3] = (byte) (inData[inOffset + 3] &  0xFF);
        int[] outLength = new int[1];
        {
            byte[][] _outData = new byte[][]{outData[0]};
            system.fpc_initialize_array_dynarr(_outData, 0);
            _outData[0] = outData[0];
            fromBase64(inHex, _outData, outLength);
            outData[0] = _outData[0];
        }

        outData[0] = (byte[]) system.fpc_setlength_dynarr_generic(outData[0], new byte[outLength[0]], false, true);
    }

    public static final void fromBase64(byte[] inData, byte[][] outData, int[] outDataLength)
    {
        int len = 0;
        int[] tmpArr = new int[4];
        outDataLength[0] = 0;

        for (int i = 0; i <= 3; i++)
            if ((inData[i] &  0xFF) != 61)
                len++;

        for (int i = 0; i <= len - 1; i++)
        {
            int c = inData[i] &  0xFF;
            if (c >= 65 && c <= 90)
                tmpArr[i] = c - 65;
            else if (c >= 97 && c <= 122)
                tmpArr[i] = c - 71;
            else if (c >= 48 && c <= 57)
                tmpArr[i] = c + 4;
            else
                switch (c)
            {
                case 43:
                    tmpArr[i] = 62;
                    break;
                case 47:
                    tmpArr[i] = 63;
                    break;
                default:
                    break;
            }
        }

        if (len == 4)
        {
            outData[0][2] = (byte) (((tmpArr[2] &  3) << 6 | tmpArr[3]) &  0xFF);
            outDataLength[0] += 1;
        }

        if (len >= 3)
        {
            outData[0][1] = (byte) (((tmpArr[1] &  0xF) << 4 | ((tmpArr[2] &  0x3C) >>> 2)) &  0xFF);
            outDataLength[0] += 1;
        }

        if (len >= 2)
        {
            outData[0][0] = (byte) (((tmpArr[0] << 2 | ((tmpArr[1] &  0x30) >>> 4))) &  0xFF);
            outDataLength[0] += 1;
        }
    }

    public static final void fromBase64(byte inData1, byte inData2, byte inData3, byte inData4, byte[][] outData, int[] outDataLength)
    {
        outDataLength[0] = 0;
        throw new EElPGPNotImplementedException("Not implemented");
    }

    public static final TElRandom createAndInitRandom()
    {
        byte[] randBuff = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[32 * 4], false, true);
        TElRandom result = new TElRandom();
        {
            int n = (int) SBDateUtils.getTickCount();
            for (int i = 0; i <= 31 - 16; i++)
            {
                randBuff[4 * i] = (byte) (n &  0xFF);
                randBuff[4 * i + 1] = (byte) ((n >>> 8) &  0xFF);
                randBuff[4 * i + 2] = (byte) ((n >>> 16) &  0xFF);
                randBuff[4 * i + 3] = (byte) ((n >>> 24) &  0xFF);
            }
        }
        {
            Date d = SBDateUtils.now();

            for (int i = 0; i <= 7; i++)
            {
                int n1 = (int) system.trunc(d.getTime() * 10000);
                int n2 = (int) (long) (system.fpc_frac_real(d.getTime()) * 86400.);
                int index = i * 8 + 32 * 2 - 1;
                randBuff[index] = (byte) (n1 &  0xFF);
                randBuff[index + 1] = (byte) ((n1 >>> 8) &  0xFF);
                randBuff[index + 2] = (byte) ((n1 >>> 16) &  0xFF);
                randBuff[index + 3] = (byte) ((n1 >>> 24) &  0xFF);
                randBuff[index + 4] = (byte) (n2 &  0xFF);
                randBuff[index + 5] = (byte) ((n2 >>> 8) &  0xFF);
                randBuff[index + 6] = (byte) ((n2 >>> 16) &  0xFF);
                randBuff[index + 7] = (byte) ((n2 >>> 24) &  0xFF);
            }
        }
        result.randomize(randBuff);
        return result;
    }



    public static final byte[] addPKCS1Prefix(byte[] aData, int hashAlg)
    {
        byte[] _result1 = new byte[0];
        byte[] _aData;
        byte[] prefix;
        int len;
        switch (hashAlg)
        {

            case 1:
                _result1 = (byte[]) system.fpc_setlength_dynarr_generic(_result1, new byte[18], false, true);
                SBBufferUtils.sbMove(PKCS1Prefix_MD5, 0, _result1, 0, 18);
                break;
            case 2:
            case 3:
                _result1 = (byte[]) system.fpc_setlength_dynarr_generic(_result1, new byte[15], false, true);
                if (hashAlg == 2)
                    prefix = PKCS1Prefix_SHA1;
                else
                    prefix = PKCS1Prefix_RIPEMD160;

                SBBufferUtils.sbMove(prefix, 0, _result1, 0, 15);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                _result1 = (byte[]) system.fpc_setlength_dynarr_generic(_result1, new byte[19], false, true);
                switch (hashAlg)
                {

                    case 8:
                        prefix = PKCS1Prefix_SHA256;
                        break;
                    case 9:
                        prefix = PKCS1Prefix_SHA384;
                        break;
                    case 10:
                        prefix = PKCS1Prefix_SHA512;
                        break;
                    case 11:
                        prefix = PKCS1Prefix_SHA224;
                        break;
                    case 12:
                        prefix = PKCS1Prefix_SHA3_256;
                        break;
                    case 13:
                        prefix = PKCS1Prefix_SHA3_384;
                        break;
                    default:
                        prefix = PKCS1Prefix_SHA3_512;
                        break;
                }

                SBBufferUtils.sbMove(prefix, 0, _result1, 0, 19);
                break;
            default:
                throw new EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
        }

        len = _result1 != null ? _result1.length : 0;
        {
            _aData = (byte[]) system.fpc_setlength_dynarr_generic(_result1, new byte[len + (aData != null ? aData.length : 0)], false, true);
            SBBufferUtils.sbMove(aData, 0, _aData, len, aData != null ? aData.length : 0);
        }

        return _aData;
    }



    public static final boolean compareKeyID(byte[] keyID, byte[] signerKeyID)
    {
        boolean result;
        result = true;
        for (int i = 0; i <= 7; i++)
            if ((signerKeyID[i] &  0xFF) != (keyID[i] &  0xFF))
        {
            result = false;
            break;
        }
        return result;
    }

    public static final boolean compareKeyFP(byte[] keyFP, byte[] signerKeyFP)
    {
        boolean result;
        result = false;
        if ((keyFP != null ? keyFP.length : 0) == (signerKeyFP != null ? signerKeyFP.length : 0))
        {
            result = true;
            for (int i = 0; i <= (keyFP != null ? keyFP.length : 0) - 1; i++)
                if ((signerKeyFP[i] &  0xFF) != (keyFP[i] &  0xFF))
            {
                result = false;
                break;
            }
        }

        return result;
    }

    public static final boolean compareKeyIDArrays(byte[] KeyID, byte[] KeyFP)
    {
        boolean result;
        int length;
        int longIDOffset = 0;
        int shortIDOffset;
        int i;
        result = false;

        //Compare longIDs
        if ((KeyID != null && (KeyID != null ? KeyID.length : 0) == 8) && (KeyFP != null && (KeyFP != null ? KeyFP.length : 0) == 8))
        {
            shortIDOffset = 0;
            longIDOffset = 0;
            length = 8;
        }
        else
        //Compare shortIDs
        if (((KeyID != null && (KeyID != null ? KeyID.length : 0) == 4) && (KeyFP != null && (KeyFP != null ? KeyFP.length : 0) == 4)))
        {
            shortIDOffset = 0;
            longIDOffset = 0;
            length = 4;
        }
        else
        //Compare shortID generated from long with original short
        if (((KeyID != null && (KeyID != null ? KeyID.length : 0) == 4) && (KeyFP != null && (KeyFP != null ? KeyFP.length : 0) == 8)) || ((KeyID != null && (KeyID != null ? KeyID.length : 0) == 8) && (KeyFP != null && (KeyFP != null ? KeyFP.length : 0) == 4)))
        {
            if ((KeyID != null ? KeyID.length : 0) == 4)
                shortIDOffset = 0;
            else
                shortIDOffset = 4;

            if ((KeyID != null ? KeyID.length : 0) == 4)
                longIDOffset = 4;
            else
                longIDOffset = 0;

            length = 4;
        } else
            return result;

        i = 0;
        result = true;
        while (i < length && result)
        {
            if (KeyFP[longIDOffset + i] !=KeyID[shortIDOffset + i]) result = false;
            i++;
        }

        return result;
    }

    public static final String getSymmetricKeyAlgorithmName(int alg)
    {
        for (int i = 0; i <= 8; i++)
        {
            if (SBPGPConstants.SKAlgorithms[i] == alg)
            {
                return SBPGPConstants.SKAlgorithmNames[i];
            }
        }

        return "Unknown";
    }

    public static final int getSymmetricKeyAlgorithmByName(String name)
    {
        int result;
        result = -1;
        for (int i = 0; i <= 8; i++)
            if (SBStrUtils.compareText(SBPGPConstants.SKAlgorithmNames[i], name) == 0)
        {
            result = SBPGPConstants.SKAlgorithms[i];
            break;
        }
        return result;
    }

    public static final byte[] formatPKCS1(byte[] keyID, byte[] message, byte encryptionType)
    {
        byte[] result8 = new byte[0];
        final byte[] result;
        int type = encryptionType &  0xFF;
        int size;
        int messageLength;
        int idx;
        byte bt;
        // significant length of the key, leading zero bytes skipped
        size = keyID != null ? keyID.length : 0;
        idx = 0;
        while ((keyID != null ? keyID.length : 0) > idx && (keyID[idx] &  0xFF) == 0)
        {
            idx++;
            size--;
        }
        messageLength = message != null ? message.length : 0;
        if (11 + messageLength > size)
            throw new EElPGPException("Data size is to large");

        result = (byte[]) system.fpc_setlength_dynarr_generic(result8, new byte[size], false, true);
        idx = size - messageLength;
        SBBufferUtils.sbMove(message, 0, result, idx, messageLength);
        result[idx - 1] = 0;
        result[0] = 0;
        switch (type)
        {

            case 1:
                for (int i = 2; i <= idx - 2; i++)
                    result[i] = (byte) 0xFF;
                break;
            case 2:
                for (int i = 2; i <= idx - 2; i++)
                {
                    //random nonzero padding
                    do
                    {
                        bt = (byte) (SBRandom.sbRndGenerate(0) &  0xFF);

                    } while (bt ==  0x0);
                    result[i] = bt;
                }
                break;
            default:
                throw new EElPGPException(SBStrUtils.format("Unknown block type: [%d]", new Object[]{type}));
        }

        result[1] = (byte) type;
        return result;
    }

    public static final byte[] formatPKCS1(TLInt keyId, byte[] message, byte encryptionType)
    {
        final byte[] result;
        byte[] _keyId8 = new byte[0];
        byte[] _keyId;
        int keyIdLen;
        keyIdLen = 4 * keyId.Length;
        _keyId = (byte[]) system.fpc_setlength_dynarr_generic(_keyId8, new byte[keyIdLen], false, true);
        byte[][] _buf = new byte[][]{_keyId};
        system.fpc_initialize_array_dynarr(_buf, 0);
        _buf[0] = _keyId;
        int[] _keyIdLen = new int[]{keyIdLen};
        SBMath.lIntToPointer(keyId, _buf, _keyIdLen);
        _keyId = _buf[0];
        keyIdLen = _keyIdLen[0];
        _keyId = (byte[]) system.fpc_setlength_dynarr_generic(_keyId, new byte[keyIdLen], false, true);

        result = formatPKCS1(_keyId, message, (byte) (encryptionType &  0xFF));
        return result;
    }

    public static final byte[] unformatPKCS1(byte[] message, byte[] decryptionType)
    {
        byte[] result8 = new byte[0];
        final byte[] result;
        int idx = 0;

        while ((message != null ? message.length : 0) > idx && (message[idx] &  0xFF) == 0)
        {
            idx++;
        }
        if ((message != null ? message.length : 0) <= idx)
            throw new EElPGPException("Invalid PKCS1 padding");

        decryptionType[0] = (byte) (message[idx] &  0xFF);
        idx++;

        switch (decryptionType[0] &  0xFF)
        {

            case 1:
                //skip the 0xFF padding
                while ((message != null ? message.length : 0) > idx && (message[idx] &  0xFF) == 0xFF)
                    idx++;
                if ((message != null ? message.length : 0) <= idx || (message[idx] &  0xFF) != 0)
                    throw new EElPGPException("Invalid PKCS1 padding");

                idx++;
                result = (byte[]) system.fpc_setlength_dynarr_generic(result8, new byte[(message != null ? message.length : 0) - idx], false, true);
                SBBufferUtils.sbMove(message, idx, result, 0, result != null ? result.length : 0);
                break;
            case 2:
                //skip the random padding
                while ((message != null ? message.length : 0) > idx && (message[idx] &  0xFF) != 0)
                    idx++;
                if ((message != null ? message.length : 0) <= idx)
                    throw new EElPGPException("Invalid PKCS1 padding");

                idx++;
                result = (byte[]) system.fpc_setlength_dynarr_generic(result8, new byte[(message != null ? message.length : 0) - idx], false, true);
                SBBufferUtils.sbMove(message, idx, result, 0, result != null ? result.length : 0);
                break;

            default:
                throw new EElPGPDecryptionFailedException(SBStrUtils.format("Unknown block type: [%d]", new Object[]{(decryptionType[0] &  0xFF)}));
        }

        return result;
    }

    public static final byte[] unformatPKCS1(TLInt message, byte[] decryptionType)
    {
        final byte[] result;
        byte[] _message8 = new byte[0];
        byte[] _message;
        int idx;
        byte[] tmpBuf;
        _message = (byte[]) system.fpc_setlength_dynarr_generic(_message8, new byte[4 * message.Length], false, true);
        idx = 4 * message.Length;
        byte[][] _buf = new byte[][]{_message};
        system.fpc_initialize_array_dynarr(_buf, 0);
        _buf[0] = _message;
        int[] _idx = new int[]{idx};
        SBMath.lIntToPointer(message, _buf, _idx);
        idx = _idx[0];
        _message = _buf[0];

        _message = (byte[]) system.fpc_setlength_dynarr_generic(_message, new byte[idx], false, true);

        tmpBuf = new byte[]{(byte) (decryptionType[0] &  0xFF)};
        result = unformatPKCS1(_message, tmpBuf);
        decryptionType[0] = (byte) (tmpBuf[0] &  0xFF);
        return result;
    }

    public static final Date utcTime()
    {
        return SBDateUtils.utcNow();
    }


    public static final boolean userIDCorrespondsToEmail(String _userID, String _email)
    {
        final boolean result;
        String userID;
        String email;
        int atPos;
        userID = SBStrUtils.stringToLower(_userID);
        email = SBStrUtils.stringToLower(_email);

        atPos = SBStrUtils.stringIndexOf(userID, email);

        //email must be surrounded by non-email chars
        result =
                atPos >= 1 &&
                        (atPos <= 1 || !isEmailChar((byte) (userID.charAt(+atPos - 2) &  0xFF))) &&
                        (atPos + (email == null ? 0 : email.length()) >= (userID == null ? 0 : userID.length()) || !isEmailChar((byte) (userID.charAt(+(atPos + (email == null ? 0 : email.length())) - 1) &  0xFF)));
        return result;
    }

    public static final byte[] keyID2Array(byte[] value)
    {
        byte[] result8 = new byte[0];
        final byte[] result;
        result = (byte[]) system.fpc_setlength_dynarr_generic(result8, new byte[8], false, true);
        SBBufferUtils.sbMove(value, 0, result, 0, result != null ? result.length : 0);
        return result;
    }

    public static final String keyID2Str(byte[] keyID, boolean skipLowerPart)
    {
        String result;
        result = "";
        if (!skipLowerPart)
        {
            for (int i = 0; i <= 3; i++)
                result += SBUtils.intToHex((keyID[i] &  0xFF), 2);
        }
        for (int i = 4; i <= 7; i++)
            result += SBUtils.intToHex((keyID[i] &  0xFF), 2);
        return result;
    }

    public static final String keyFP2Str(byte[] keyFP)
    {
        final String result;
        result = SBBufferUtils.beautifyBinaryString(SBBufferUtils.binaryToString(keyFP), (char) 58);


        return result;
    }

    public static final int str2HashAlg(String hashName)
    {
        int result;
        result = -1;
        if (system.fpc_unicodestr_compare_equal(hashName, "") == 0)
            result = 1;
        else if (system.fpc_unicodestr_compare_equal(hashName, "SHA1") == 0)
            result = 2;
        else if (system.fpc_unicodestr_compare_equal(hashName, "RIPEMD160") == 0)
            result = 3;
        else if (system.fpc_unicodestr_compare_equal(hashName, "SHA224") == 0)
            result = 11;
        else if (system.fpc_unicodestr_compare_equal(hashName, "SHA256") == 0)
            result = 8;
        else if (system.fpc_unicodestr_compare_equal(hashName, "SHA384") == 0)
            result = 9;
        else if (system.fpc_unicodestr_compare_equal(hashName, "SHA512") == 0)
            result = 10;
        else if (system.fpc_unicodestr_compare_equal(hashName, "SHA3-256") == 0)
            result = 12;
        else if (system.fpc_unicodestr_compare_equal(hashName, "SHA3-384") == 0)
            result = 13;
        else if (system.fpc_unicodestr_compare_equal(hashName, "SHA3-512") == 0)
            result = 14;
        return result;
    }

    public static final void packList(ArrayList aList)
    {
        int i = 0;
        while (aList.getCount() > i)
            if (aList.getItem(i) != null)
            i++;
        else
            aList.removeAt(i);
    }

    public static final byte getSigSubpktTypeByExtension(TSBPGPSignatureExtension ext)
    {
        final byte result;
        switch (ext.fpcOrdinal())
        {

            case 1:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            case 3:
                result = 4;
                break;
            case 4:
                result = 5;
                break;
            case 5:
                result = 6;
                break;
            case 6:
                result = 7;
                break;
            case 7:
                result = 9;
                break;
            case 8:
                result = 11;
                break;
            case 9:
                result = 12;
                break;
            case 10:
                result = 16;
                break;
            case 11:
                result = 20;
                break;
            case 12:
                result = 21;
                break;
            case 13:
                result = 22;
                break;
            case 14:
                result = 23;
                break;
            case 15:
                result = 24;
                break;
            case 16:
                result = 25;
                break;
            case 17:
                result = 26;
                break;
            case 18:
                result = 27;
                break;
            case 19:
                result = 28;
                break;
            case 20:
                result = 29;
                break;
            case 21:
                result = 30;
                break;
            case 22:
                result = 31;
                break;
            case 23:
                result = 32;
                break;
            case 24:
                result = 100;
                break;
            default:
                result = 0;
        }

        return result;
    }

    public static final int convertSecondsToDays(int value)
    {
        return value / secondsToDaysDivisor;
    }

    public static final int translateMDAlgorithmFromPGP(int alg)
    {
        final int result;
        switch (alg)
        {

            case 1:
                result = 28930;
                break;
            case 2:
                result = 28929;
                break;
            case 3:
                result = 28937;
                break;
            case 8:
                result = 28932;
                break;
            case 9:
                result = 28933;
                break;
            case 10:
                result = 28934;
                break;
            case 11:
                result = 28935;
                break;
            case 12:
                result = 28946;
                break;
            case 13:
                result = 28944;
                break;
            case 14:
                result = 28945;
                break;
            default:
                throw new EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
        }

        return result;
    }

    public static final int translateMDAlgorithmToPGP(int alg)
    {
        final int result;
        switch (alg)
        {

            case 28929:
                result = 2;
                break;
            case 28930:
                result = 1;
                break;
            case 28932:
                result = 8;
                break;
            case 28933:
                result = 9;
                break;
            case 28934:
                result = 10;
                break;
            case 28935:
                result = 11;
                break;
            case 28937:
                result = 3;
                break;
            case 28944:
                result = 13;
                break;
            case 28945:
                result = 14;
                break;
            case 28946:
                result = 12;
                break;
            default:
                throw new EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
        }

        return result;
    }

    public static final int translateSKAlgorithmFromPGP(int alg)
    {
        final int result;
        switch (alg)
        {

            case 0:
                result = 28682;
                break;
            case 1:
                result = 28692;
                break;
            case 2:
                result = 28675;
                break;
            case 3:
                result = 28691;
                break;
            case 4:
                result = 28688;
                break;
            case 7:
                result = 28677;
                break;
            case 8:
                result = 28678;
                break;
            case 9:
                result = 28679;
                break;
            case 10:
                result = 28696;
                break;
            default:
                throw new EElPGPUnsupportedAlgorithmException("Unsupported symmetric algorithm");
        }

        return result;
    }

    public static final int translateSKAlgorithmToPGP(int alg)
    {
        final int result;
        switch (alg)
        {

            case 28675:
                result = 2;
                break;
            case 28677:
                result = 7;
                break;
            case 28678:
                result = 8;
                break;
            case 28679:
                result = 9;
                break;
            case 28682:
                result = 0;
                break;
            case 28688:
                result = 4;
                break;
            case 28691:
                result = 3;
                break;
            case 28692:
                result = 1;
                break;
            case 28696:
                result = 10;
                break;
            default:
                throw new EElPGPUnsupportedAlgorithmException("Unsupported symmetric algorithm");
        }

        return result;
    }

    public static final int translateMDAlgorithmToECDSA(int algorithm)
    {
        final int result;
        switch (algorithm)
        {

            case 2:
                result = 15;
                break;
            case 8:
                result = 18;
                break;
            case 9:
                result = 19;
                break;
            case 10:
                result = 20;
                break;
            case 11:
                result = 17;
                break;
            case 12:
                result = 53;
                break;
            case 13:
                result = 54;
                break;
            case 14:
                result = 55;
                break;
            default:
                throw new EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
        }

        return result;
    }

    public static final int bitsInPGPCurve(int curve)
    {
        final int result;
        switch (curve)
        {

            case 1:
            case 4:
            case 5:
            case 6:
                result = 256;
                break;
            case 2:
                result = 384;
                break;
            case 3:
                result = 521;
                break;
            case 7:
                result = 512;
                break;
            default:
                throw new EElPGPException("Unsupported elliptic curve");
        }

        return result;
    }

    public static final int pgpCurveByOID(byte[] oid)
    {
        int result;
        result = 0;
        if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_SECP256R1))
            result = 1;
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_SECP384R1))
            result = 2;
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_SECP521R1))
            result = 3;
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_CURVE25519))
            result = 4;
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_CURVE25519_PGP))
            result = 5;
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_BRAINPOOLP256R1))
            result = 6;
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_BRAINPOOLP512R1))
            result = 7;
        return result;
    }

    public static final byte[] oidByPGPCurve(int algorithm)
    {
        final byte[] result;
        switch (algorithm)
        {

            case 1:
                result = TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1);
                break;
            case 2:
                result = TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP384R1);
                break;
            case 3:
                result = TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP521R1);
                break;
            case 4:
                result = TByteArrayConst.assign(SBConstants.SB_OID_EC_CURVE25519);
                break;
            case 5:
                result = TByteArrayConst.assign(SBConstants.SB_OID_EC_CURVE25519_PGP);
                break;
            case 6:
                result = TByteArrayConst.assign(SBConstants.SB_OID_EC_BRAINPOOLP256R1);
                break;
            case 7:
                result = TByteArrayConst.assign(SBConstants.SB_OID_EC_BRAINPOOLP512R1);
                break;
            default:
                result = SBUtils.emptyArray();
                break;
        }
        return result;
    }



    public static final int detectMessageEncoding(byte[] buffer, int offset, int messageSize, int[] encodingSize)
    {
        boolean _b;
        encodingSize[0] = 0;

        if (messageSize < 8)
            return 100;

        //already converted: 7-bit text without zero bytes
        _b = true;
        for (int i = 0; i <= 7 && _b; i++)
            _b = (buffer[offset + i] &  0xFF) < 0x80 && (buffer[offset + i] != 0);
        if (_b)
            return 2;

        //UTF-8 with BOM
        if ((buffer[offset] &  0xFF) == 239 && (buffer[offset + 1] &  0xFF) == 187 && (buffer[offset + 2] &  0xFF) == 191)
        {
            _b = true;
            for (int i = 3; i <= 7 && _b; i++)
                _b = (buffer[offset + i] &  0xFF) <  0x80;
            if (_b)
            {
                encodingSize[0] = 3;
                return 2;
            }
        }

        //UTF-16 big-endian with BOM
        if ((buffer[offset] &  0xFF) == 254 && (buffer[offset + 1] &  0xFF) == 255)
        {
            _b = true;
            for (int i = 1; i <= 3 && _b; i++)
                _b = (buffer[offset + (i << 1)] &  0xFF) == 0 && (buffer[offset + (i << 1) + 1] &  0xFF) < 0x80;
            if (_b)
            {
                encodingSize[0] = 2;
                return 3;
            }
        }

        //UTF-16 little-endian with BOM
        if ((buffer[offset] &  0xFF) == 255 && (buffer[offset + 1] &  0xFF) == 254)
        {
            _b = true;
            for (int i = 1; i <= 3 && _b; i++)
                _b = (buffer[offset + (i << 1)] &  0xFF) < 0x80 && (buffer[offset + (i << 1) + 1] &  0xFF) == 0;
            if (_b)
            {
                encodingSize[0] = 2;
                return 4;
            }
        }

        //UTF-32 big-endian with BOM
        if ((buffer[offset] &  0xFF) == 0 && (buffer[offset + 1] &  0xFF) == 0 &&
                (buffer[offset + 2] &  0xFF) == 0xFE && (buffer[offset + 3] &  0xFF) == 0xFF
                && (buffer[offset + 4] &  0xFF) == 0 && (buffer[offset + 5] &  0xFF) == 0
                && (buffer[offset + 6] &  0xFF) == 0 && (buffer[offset + 7] &  0xFF) < 0x80)
        {
            encodingSize[0] = 4;
            return 5;
        }

        //UTF-32 little-endian with BOM
        if ((buffer[offset] &  0xFF) == 0xFF && (buffer[offset + 1] &  0xFF) == 0xFE &&
                (buffer[offset + 2] &  0xFF) == 0 && (buffer[offset + 3] &  0xFF) == 0
                && (buffer[offset + 4] &  0xFF) < 0x80 && (buffer[offset + 5] &  0xFF) == 0
                && (buffer[offset + 6] &  0xFF) == 0 && (buffer[offset + 7] &  0xFF) == 0)
        {
            encodingSize[0] = 4;
            return 6;
        }

        encodingSize[0] = 0;

        //Ascii like UTF-32BE w/o BOM
        if ((buffer[offset] &  0xFF) == 0 && (buffer[offset + 1] &  0xFF) == 0 && (buffer[offset + 2] &  0xFF) == 0 && (buffer[offset + 3] &  0xFF) < 0x80
                && (buffer[offset + 4] &  0xFF) == 0 && (buffer[offset + 5] &  0xFF) == 0
                && (buffer[offset + 6] &  0xFF) == 0 && (buffer[offset + 7] &  0xFF) < 0x80)
            return 5;

        //Ascii like UTF-32LE w/o BOM
        if ((buffer[offset] &  0xFF) < 0x80 && (buffer[offset + 1] &  0xFF) == 0 && (buffer[offset + 2] &  0xFF) == 0 && (buffer[offset + 3] &  0xFF) == 0
                && (buffer[offset + 4] &  0xFF) < 0x80 && (buffer[offset + 5] &  0xFF) == 0
                && (buffer[offset + 6] &  0xFF) == 0 && (buffer[offset + 7] &  0xFF) == 0)
            return 6;

        //Ascii like UTF-16BE w/o BOM
        _b = true;
        for (int i = 0; i <= 3 && _b; i++)
            _b = (buffer[offset + (i << 1)] &  0xFF) == 0 && (buffer[offset + (i << 1) + 1] &  0xFF) < 0x80;
        if (_b)
            return 3;

        //Ascii like UTF-16LE w/o BOM
        _b = true;
        for (int i = 0; i <= 3 && _b; i++)
            _b = (buffer[offset + (i << 1)] &  0xFF) < 0x80 && (buffer[offset + (i << 1) + 1] &  0xFF) == 0;
        if (_b)
            return 4;

        return 1;
    }


    public static final void unicodeMessageToUtf8(int srcEncoding, byte[] message, int offset, int[] sizeChar, byte[] utf8String, int sstart, int[] sizeByte)
    {
        final int bytes;
        int i;
        bytes = bytesInEncoding(srcEncoding);

        if (bytes == 0)
        {
            sizeByte[0] = 0;
            return;
        }
        if (sizeByte[0] == 0 || (utf8String != null ? utf8String.length : 0) == 0)
        {
            //only report the output size needed
            sizeByte[0] = ((sizeChar[0] / bytes) + 8);
            return;
        }

        //pass ascii
        if (srcEncoding == 2)
        {
            sizeChar[0] = (int) SBUtils.min((long) sizeChar[0], (long) sizeByte[0]);

            SBBufferUtils.sbMove(message, offset, utf8String, sstart, sizeChar[0]);
            sizeByte[0] = sizeChar[0];
            return;
        }

        int threshold = sizeChar[0] + offset;
        sizeByte[0] += sstart;

        i = offset;
        int j = sstart;
        loop:
        while (threshold - bytes >= i)
        {
            int ucs = 0;
            switch (srcEncoding)
            {

                case 3:
                    //UTF-16BE
                    ucs = ((message[i] &  0xFF) << 8) | (message[i + 1] &  0xFF);

                    if ((ucs >=  0xD800) && (ucs <= 0xDFFF))
                    {
                        if (threshold - 4 < i)
                            break loop;

                        ucs = ((ucs - 0xD800) << 10) | (((((message[i + 2] &  0xFF) << 8) | (message[i + 3] &  0xFF)
                                ) - 0xDC00) & 0x3FF);
                        i += 4;
                    }
                    else
                        i += 2;

                    break;
                case 4:
                    //UTF-16LE
                    ucs = ((message[i + 1] &  0xFF) << 8) | (message[i] &  0xFF);

                    if ((ucs >=  0xD800) && (ucs <= 0xDFFF))
                    {
                        if (threshold - 4 < i)
                            break loop;

                        ucs = ((ucs - 0xD800) << 10) | (((((message[i + 3] &  0xFF) << 8) | (message[i + 2] &  0xFF)
                                ) - 0xDC00) & 0x3FF);
                        i += 4;
                    }
                    else
                        i += 2;

                    break;
                case 5:
                    //UTF-32BE
                    ucs = ((message[i] &  0xFF) << 24) | ((message[i + 1] &  0xFF) << 16) | ((message[i + 2] &  0xFF) << 8) | (message[i + 3] &  0xFF);
                    i+=4;
                    break;
                case 6:
                    //UTF-32LE
                    ucs = (message[i] &  0xFF) | ((message[i + 1] &  0xFF) << 8) | ((message[i + 2] &  0xFF) << 16) | ((message[i + 3] &  0xFF) << 24);
                    i+=4;
                    break;
                default:
                    break loop;
            }

            if (Integer.compareUnsigned(ucs, 0x80) < 0)
            {
                if (sizeByte[0] <= j)
                {
                    //output buffer full
                    break;
                }
                else
                    utf8String[j] = (byte) (ucs & 0xFF);

                ++j;
            }
            else
                if (Integer.compareUnsigned(ucs, 0x800) < 0)
            {
                if (j + 1 >= sizeByte[0])
                {
                    //output buffer full
                    break;
                }
                else
                {
                    utf8String[j] = (byte) (((ucs >>> 6) | 0xC0) & 0xFF);
                    utf8String[j + 1] = (byte) (((ucs & 0x3F) | 0x80) & 0xFF);
                }

                j += 2;
            }
            else
                    if (Integer.compareUnsigned(ucs, 0x10000) < 0)
            {
                if (j + 2 >= sizeByte[0])
                {
                    //output buffer full
                    break;
                }
                else
                {
                    utf8String[j] = (byte) (((ucs >>> 12) | 0xE0) & 0xFF);
                    utf8String[j + 1] = (byte) ((((ucs >>> 6) & 0x3F) | 0x80) & 0xFF);
                    utf8String[j + 2] = (byte) (((ucs & 0x3F) | 0x80) & 0xFF);

                }

                j += 3;
            }
            else
                            if (Integer.compareUnsigned(ucs, 0x200000) < 0)
            {
                if (j + 3 >= sizeByte[0])
                {
                    //output buffer full
                    break;
                }
                else
                {
                    utf8String[j] = (byte) (((ucs >>> 18) | 0xF0) & 0xFF);
                    utf8String[j + 1] = (byte) ((((ucs >>> 12) & 0x3F) | 0x80) & 0xFF);
                    utf8String[j + 2] = (byte) ((((ucs >>> 6) & 0x3F) | 0x80) & 0xFF);
                    utf8String[j + 3] = (byte) (((ucs & 0x3F) | 0x80) & 0xFF);
                }

                j += 4;
            }

            else
            {
                if (sizeByte[0] <= j)
                {
                    //output buffer full
                    break;
                }
                else
                    utf8String[j] = 63; //?

                ++j;
            }

        } //while


        sizeChar[0] = i - offset;
        sizeByte[0] = j - sstart;
    }

    public static final int isCleartextMessage(int encoding, byte[] _buff, int offset, int buffsize)
    {
        byte[] _tmpBuff = new byte[0];
        byte[] tmpBuff = SBUtils.emptyArray();
        byte[] grownBuff;
        int i = 0;
        int availableSize = 0;
        int actualCharInputsize;
        int actualByteOutputsize;
        int readDataSize = 0;
        int actualOffset;

        //convert the input chunk by chunk until the first non-empty line can be checked
        while (buffsize > readDataSize)
        {
            actualCharInputsize = (readDataSize + 1024 <= buffsize ? 1024 :
            (buffsize - readDataSize));
            if (actualCharInputsize <= 0)
                break;
            actualOffset = offset + readDataSize;

            //query the UTF-8 size of the chunk
            int[] sizeChar = new int[]{actualCharInputsize};
            int[] sizeByte = new int[]{0};
            unicodeMessageToUtf8(encoding, _buff, actualOffset, sizeChar, _tmpBuff, availableSize, sizeByte);
            actualByteOutputsize = sizeByte[0];

            grownBuff = (byte[]) system.fpc_setlength_dynarr_generic(_tmpBuff, new byte[availableSize + actualByteOutputsize], false, true);
            int[] convertedChar = new int[]{sizeChar[0]};
            int[] convertedByte = new int[]{actualByteOutputsize};
            unicodeMessageToUtf8(encoding, _buff, actualOffset, convertedChar, grownBuff, availableSize, convertedByte);

            availableSize += convertedByte[0];
            readDataSize += convertedChar[0];
            _tmpBuff = (byte[]) system.fpc_setlength_dynarr_generic(grownBuff, new byte[availableSize], false, true);

            for (; availableSize > i; i++)
            {
                int c = _tmpBuff[i] &  0xFF;
                // EOL
                if (c == 10 || c == 13)
                    continue;
                if (c != 45)
                    return 0;
                //-----
                tmpBuff = TByteArrayConst.assign(SBPGPConstants.CLEARTEXT_ID);
                if (i + (tmpBuff != null ? tmpBuff.length : 0) > availableSize)
                    break;
                return SBBufferUtils.compareMem(_tmpBuff, i, tmpBuff, 0, tmpBuff != null ? tmpBuff.length : 0) ? 1 :  0;
            }
        }

        return -1;
    }




    public static final int sizeOfMessageInEncoding(int encoding, byte[] message, int offset, int messageSize)
    {
        int result;
        int threshold;

        switch (encoding)
        {

            case 3:
            case 4:
                //UTF-16 size of UTF-8 data
                threshold = offset + messageSize;
                result = 0;
                while (threshold > offset)
                {
                    int lead = message[offset] &  0xFF;
                    if (lead >= 0x80)
                    {
                        if (lead >= 0xE0)
                        {
                            if (lead >= 0xF0)
                            {
                                //surrogate pair
                                result += 4;
                                offset += 4;
                            }
                            else
                            {
                                result += 2;
                                offset += 3;
                            }
                        }
                        else
                        {
                            result += 2;
                            offset += 2;
                        }
                    }
                    else
                    {
                        result += 2;
                        offset++;
                    }
                }
                break;
            case 5:
            case 6:
                //UTF-32 size of UTF-8 data
                threshold = offset + messageSize;
                result = 0;
                while (threshold > offset)
                {
                    int lead = message[offset] &  0xFF;
                    result += 4;
                    if (lead >= 0x80)
                    {
                        if (lead >= 0xE0)
                        {
                            if (lead >= 0xF0)
                                offset += 4;
                            else
                                offset += 3;
                        }
                        else
                            offset += 2;
                    }
                    else
                        offset++;
                }
                break;
            default:
                result = messageSize;
                break;

        }

        return result;
    }


    public static final byte[] extractPoint(byte[] pubkeySegment, boolean splitMethod)
    {
        byte[] result8 = new byte[0];
        byte[] result;
        final int mpIntDataSizeNonEdw;
        final int xSize;
        mpIntDataSizeNonEdw = mpIntSize(pubkeySegment, 0, pubkeySegment != null ? pubkeySegment.length : 0);
        // point stored with a 0x40 prefix byte after the MPI header
        if (!(mpIntDataSizeNonEdw <= 3 || (pubkeySegment != null ? pubkeySegment.length : 0) != mpIntDataSizeNonEdw || (pubkeySegment[2] &  0xFF) != 0x40))
        {
            xSize = mpIntSize(pubkeySegment, 0, pubkeySegment != null ? pubkeySegment.length : 0) - 3;

            result = (byte[]) system.fpc_setlength_dynarr_generic(result8, new byte[xSize], false, true);
            SBBufferUtils.sbMove(pubkeySegment, 3, result, 0, xSize);
            if (splitMethod)
                result = SBBufferUtils.sbConcatArrays((byte) 3, result);
        } else
        {
            xSize = mpIntSize(pubkeySegment, 0, pubkeySegment != null ? pubkeySegment.length : 0) - 2;
            result = (byte[]) system.fpc_setlength_dynarr_generic(result8, new byte[xSize], false, true);
            SBBufferUtils.sbMove(pubkeySegment, 2, result, 0, xSize);
        }

        return result;
    }

    public static final byte[] createPoint(byte[] pubkeySegment)
    {
        final byte[] result;
        final byte[] pointComp;
        pointComp = pubkeySegment;
        result = SBBufferUtils.sbConcatArrays((byte) 64, pointComp);
        return result;
    }


    public static final boolean algorithmCanEncrypt(int _alg)
    {
        switch (_alg)
        {

            case 1:
            case 2:
            case 16:
            case 20:
                return true;
            default:
                return false;
        }
    }

    public static final boolean algorithmCanSign(int _alg)
    {
        switch (_alg)
        {

            case 1:
            case 3:
            case 17:
            case 20:
                return true;
            default:
                return false;
        }
    }


    public static final int algorithmMPIntsPublic(int _alg)
    {
        switch (_alg)
        {

            case 1:
            case 2:
            case 3:
                return 2;
            case 16:
            case 20:
                return 3;
            case 17:
                return 4;
            case 18:
            case 19:
            case 22:
                return 1;
            default:
                return 0;
        }
    }

    public static final int algorithmMPIntsSecret(int _alg)
    {
        switch (_alg)
        {

            case 1:
            case 2:
            case 3:
                return 4;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
                return 1;
            default:
                return 0;
        }
    }

    static final byte base64Digit(int data)
    {
        return (data <= 25) ?
                (byte) (65 + data) :
                (data <= 51) ? (byte) (71 + data) :
                        (data <= 61) ? (byte) (-4 + data) :
                                (data == 62) ? (byte) 43 : (byte) 47;
    }

    public static final int bytesInEncoding(int encoding)
    {
        switch (encoding)
        {
            case 2:
            {
                return 1;
            }
            case 3:
            case 4:
            {
                return 2;
            }
            case 5:
            case 6:
            {
                return 4;
            }
            default:
            {
                return 0;
            }
        }
    }
    public static final String comprAlg2Str(int alg)
    {
        String result;
        result = "Unknown";



        switch (alg)
        {

            case 0:
            {
                result = "Uncompressed";
                break;
            }

            case 1:
            {
                result = "ZIP";
                break;
            }

            case 2:
            {
                result = "";
                break;
            }

            case 3:
            {
                result = "";
                break;
            }

        }
        return result;
    }
    public static final int convertDaysToSeconds(int _value)
    {
        return _value * daysToSecondsFactor;
    }
    public static final String hashAlg2Str(int alg)
    {
        String result;
        result = "";


        switch (alg)
        {

            case 1:
            {
                result = "";
                break;
            }

            case 2:
            {
                result = "SHA1";
                break;
            }

            case 3:
            {
                result = "RIPEMD160";
                break;
            }

            case 8:
            {
                result = "SHA256";
                break;
            }

            case 9:
            {
                result = "SHA384";
                break;
            }

            case 10:
            {
                result = "SHA512";
                break;
            }

            case 11:
            {
                result = "SHA224";
                break;
            }
            case 12:
            {
                result = "SHA3-256";
                break;
            }
            case 13:
            {
                result = "SHA3-384";
                break;
            }
            case 14:
            {
                result = "SHA3-512";
                break;
            }

        }
        return result;
    }

    public static final int hashAlgorithmByPGPCurve(int curve)
    {
        switch (curve)
        {
            case 2:
                return 9;
            case 3:
            case 4:
            case 5:
            case 7:
                return 10;
            default:
                return 8;
        }
    }
    public static final boolean isCorrectHashAlgorithm(int alg)
    {
        return (alg >= 1 && alg <= 3) || (alg >= 8 && alg <= 14);
    }

    public static final boolean isCorrectSymmetricAlgorithm(int alg)
    {
        return (alg >= 0 && alg <= 4) || (alg >= 7 && alg <= 10);
    }
    public static final boolean isEOL(byte _b)
    {
        return ((_b & 0xFF) == 13) || ((_b & 0xFF) == 10);
    }
    public static final boolean isEmailChar(byte _b)
    {
        int c = _b & 0xFF;
        return (c == 45) || (c == 46) || (c >= 48 && c <= 57) || (c >= 64 && c <= 90) || (c >= 97 && c <= 122);
    }
    public static final boolean isPublicKeyEncryptionAlgorithm(int _alg)
    {
        switch (_alg)
        {

            case 1:
            case 2:
            case 16:
            case 18:
            case 20:
                return true;
            default:
                return false;
        }
    }
    public static final boolean isPublicKeySigningAlgorithm(int _alg)
    {
        switch (_alg)
        {

            case 1:
            case 3:
            case 17:
            case 19:
            case 20:
            case 22:
                return true;
            default:
                return false;
        }
    }
    public static final boolean isWhitespace(byte _b)
    {
        return ((_b & 0xFF) == 32) || ((_b & 0xFF) == 9);
    }
    public static final long max64(long a, long b)
    {
        return (b >= a) ? b : a;
    }
    public static final long min64(long a, long b)
    {
        return (b <= a) ? b : a;
    }
    public static final int pgpCurveByBits(int bits)
    {
        if (bits <= 256)
        {
            return 1;
        }
        else if (bits <= 384)
        {
            return 2;
        }
        else
        {
            return 3;
        }
    }
    public static final String pkAlg2Str(int alg)
    {
        String result;
        result = "Unknown";

        switch (alg)
        {

            case 1:
            {
                result = "RSA";
                break;
            }

            case 2:
            {
                result = "RSA (encrypt-only)";
                break;
            }

            case 3:
            {
                result = "RSA (sign-only)";
                break;
            }

            case 16:
            {
                result = "Elgamal (encrypt-only)";
                break;
            }

            case 17:
            {
                result = "DSA";
                break;
            }

            case 18:
            {
                result = "";
                break;
            }

            case 19:
            {
                result = "";
                break;
            }

            case 20:
            {
                result = "Elgamal";
                break;
            }

            case 22:
            {
                result = "EDDSA";
                break;
            }

        }
        return result;
    }
    public static final int symmetricAlgorithmByPGPCurve(int curve)
    {
        switch (curve)
        {
            case 2:
                return 8;
            case 3:
            case 4:
            case 5:
            case 7:
                return 9;
            default:
                return 7;
        }
    }
    public static final void tickCounter()
    {
        G_TickCounter++;
    }
}
