package obnorix.MIME;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMath;
import obnorix.Base.SBRSA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TLInt;

public class TElDomainKeysSigner extends TElDomainKeysClass
{
    static String[][] ALGORITHM_NAMES;
    static String[] CANONICALIZATION_NAMES;
    static String[] QUERY_TYPE_NAMES;
    static byte[] ASN_SHA1_PREFIX;
    static byte[] ASN_SHA256_PREFIX;
    protected short FBCanonicalization;
    protected String FBodyHashLimitString;
    protected boolean FCopiedFields;
    protected short FDigestAlgorithm;
    protected String FDomain;
    protected int FEmptyLines;
    protected short FHCanonicalization;
    protected byte[] FKeyExponent;
    protected byte[] FKeyModulus;
    protected short FQueryType;
    protected String FSelector;
    protected short FSignatureAlgorithm;
    protected Date FSignatureExpiration;
    protected TSBDomainKeysSignerState FState;
    protected String FUserIdentity;
    protected TElStringList FHeaderFields;
    protected TLInt FBodyHashLimit;
    protected TLInt FBodyHashDone;
    protected TElMessageHeader FParsedHeader;
    protected TElHashFunction FHashSHA1;
    protected TElHashFunction FHashSHA1_L;
    protected TElHashFunction FHashSHA256;
    protected TElHashFunction FHashSHA256_L;

    static
    {
        int[] is; 
        is = new int[2];
        is[0] = 1;
        is[1] = 2;
        ALGORITHM_NAMES = new String[is[0]][is[1]];
    }

    static
    {
        CANONICALIZATION_NAMES = new String[2];
    }

    static
    {
        QUERY_TYPE_NAMES = new String[1];
    }

    static
    {
        ASN_SHA1_PREFIX = new byte[15];
    }

    static
    {
        ASN_SHA256_PREFIX = new byte[19];
    }

    static
    {
        ALGORITHM_NAMES[0][0] = "rsa-sha1";
        ALGORITHM_NAMES[0][1] = "rsa-sha256";
        CANONICALIZATION_NAMES[0] = "simple";
        CANONICALIZATION_NAMES[1] = "relaxed";
        QUERY_TYPE_NAMES[0] = "dns/txt";
        system.fpc_tcon_byte_array_from_string("\u3021\u3009\u0605\u2b0e\u0302\u1a05\u0004\u1400", ASN_SHA1_PREFIX, 0, 15);
        system.fpc_tcon_byte_array_from_string("\u3031\u300d\u0609\u6086\u4801\u6503\u0402\u0105\u0004\u2000", ASN_SHA256_PREFIX, 0, 19);
        fpc_init_typed_consts_helper();
    }

    
    public final void clearPrivateKey()
    {
        byte[][] array;
        array = new byte[1][];
        array[0] = FKeyModulus;
        SBUtils.releaseArray(array);
        FKeyModulus = array[0];
        array = new byte[1][];
        array[0] = FKeyExponent;
        SBUtils.releaseArray(array);
        FKeyExponent = array[0];
    }

    //DomainKeys Signer
    public TElDomainKeysSigner()
    {
        FHeaderFields = new TElStringList();
        TLInt[] a;
        a = new TLInt[1];
        SBMath.lCreate(a);
        FBodyHashLimit = a[0];
        a = new TLInt[1];
        SBMath.lCreate(a);
        FBodyHashDone = a[0];
        FParsedHeader = new TElMessageHeader();
        FParsedHeader.setParseAddresses(false);
        FHashSHA1 = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
        FHashSHA1_L = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
        FHashSHA256 = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
        FHashSHA256_L = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
        reset();
    }

    public final void reset()
    {
        FHCanonicalization = 0;
        FBCanonicalization = 0;
        FDigestAlgorithm = 0;
        FDomain = SBStrUtils.EmptyString;
        FUserIdentity = SBStrUtils.EmptyString;
        FEmptyLines = 0;
        FHeaderFields.clear();
        clearPrivateKey();
        FSelector = SBStrUtils.EmptyString;
        FSignatureAlgorithm = 0;
        FHashSHA1.reset();
        FHashSHA256.reset();
        FHashSHA1_L.reset();
        FHashSHA256_L.reset();
        FState = TSBDomainKeysSignerState.dksHeaders;
        TLInt[] a;
        a = new TLInt[1];
        a[0] = FBodyHashLimit;
        SBMath.lInit(a, "0");
        FBodyHashLimit = a[0];
        a = new TLInt[1];
        a[0] = FBodyHashDone;
        SBMath.lInit(a, "0");
        FBodyHashDone = a[0];
        FSignatureExpiration = SBDateUtils.emptyDateTime();
        FCopiedFields = false;
        FParsedHeader.clear();
    }

    @Override
    public void Destroy()
    {
        reset();
        TLInt[] a;
        a = new TLInt[1];
        a[0] = FBodyHashLimit;
        SBMath.lDestroy(a);
        FBodyHashLimit = a[0];
        a = new TLInt[1];
        a[0] = FBodyHashDone;
        SBMath.lDestroy(a);
        FBodyHashDone = a[0];
        Object[] b;
        b = new Object[1];
        b[0] = FHeaderFields;
        SBUtils.freeAndNil(b);
        FHeaderFields = (TElStringList)b[0];
        b = new Object[1];
        b[0] = FParsedHeader;
        SBUtils.freeAndNil(b);
        FParsedHeader = (TElMessageHeader)b[0];
        String[] c;
        c = new String[1];
        c[0] = FDomain;
        SBUtils.releaseString(c);
        FDomain = c[0];
        c = new String[1];
        c[0] = FSelector;
        SBUtils.releaseString(c);
        FSelector = c[0];
        c = new String[1];
        c[0] = FUserIdentity;
        SBUtils.releaseString(c);
        FUserIdentity = c[0];
        b = new Object[1];
        b[0] = FHashSHA1;
        SBUtils.freeAndNil(b);
        FHashSHA1 = (TElHashFunction)b[0];
        b = new Object[1];
        b[0] = FHashSHA256;
        SBUtils.freeAndNil(b);
        FHashSHA256 = (TElHashFunction)b[0];
        b = new Object[1];
        b[0] = FHashSHA1_L;
        SBUtils.freeAndNil(b);
        FHashSHA1_L = (TElHashFunction)b[0];
        b = new Object[1];
        b[0] = FHashSHA256_L;
        SBUtils.freeAndNil(b);
        FHashSHA256_L = (TElHashFunction)b[0];
        super.Destroy();
    }

    public final void setBodyHashLimit(String Value)
    {
        if (!SBStrUtils.stringIsEmpty(Value))
        {
            TLInt[] a;
            a = new TLInt[1];
            a[0] = FBodyHashDone;
            SBMath.lInit(a, "0");
            FBodyHashDone = a[0];
            a = new TLInt[1];
            a[0] = FBodyHashLimit;
            SBMath.lInit(a, "0");
            FBodyHashLimit = a[0];
            FBodyHashLimitString = "0";
            boolean b;
            int i, l;
            b = false;
            l = Value.length() - 1;
            for (i = 0; i <= l; i++)
            {
                b = (Value.charAt(i) >= '0' && (Value.charAt(i) <= '9'));
                if (!b)
                {
                    break;// from for
                }
            }
            if (!b)
            {
                return;
            }
            TLInt Num, Mult;
            TLInt[] a1;
            a1 = new TLInt[1];
            SBMath.lCreate(a1);
            Num = a1[0];
            a1 = new TLInt[1];
            SBMath.lCreate(a1);
            Mult = a1[0];
            String s, sdec;
            s = "";
            sdec = Value;
            while (!SBStrUtils.stringIsEmpty(sdec))
            {
                s = SBStrUtils.stringSubstring(sdec, 1, 1);
                sdec = SBStrUtils.stringSubstring(sdec, 2);
                a1 = new TLInt[1];
                a1[0] = Num;
                SBMath.lInit(a1, "");
                Num = a1[0];
                a1 = new TLInt[1];
                a1[0] = Mult;
                SBMath.lMult(FBodyHashLimit, Num, a1);
                Mult = a1[0];
                a1 = new TLInt[1];
                a1[0] = Num;
                SBMath.lInit(a1, s);
                Num = a1[0];
                a = new TLInt[1];
                a[0] = FBodyHashLimit;
                SBMath.lAdd(Mult, Num, a);
                FBodyHashLimit = a[0];
            }
            a1 = new TLInt[1];
            a1[0] = Num;
            SBMath.lDestroy(a1);
            Num = a1[0];
            a1 = new TLInt[1];
            a1[0] = Mult;
            SBMath.lDestroy(a1);
            Mult = a1[0];
            FBodyHashLimitString = Value;
        }
    }

    public final String canonicalizeBody(TElStringList Body)
    {
        String s;
        String line;
        s = SBStrUtils.EmptyString;
        int i;
        int skiplines;
        skiplines = 0;
        int l, k;
        l = Body.getCount() - 1;
        for (i = 0; i <= l; i++)
        {
            line = Body.getString(i);
            if (FBCanonicalization != 0)
            {
                line = SBDomainKeys.removeWhiteSpaces(line);
            }
            if (SBStrUtils.stringIsEmpty(line))
            {
                skiplines++;
            }
            else
            {
                for (k = skiplines - 1; k >= 0; k--)
                {
                }
                skiplines = 0;
            }
        }
        return s;
    }

    public final String canonicalizeHeader(TElStringList Header)
    {
        String s = null;
        StringBuilder value;
        StringBuilder s1;
        int i;
        if (FHCanonicalization != 0)
        {
            value = new StringBuilder();
            s1 = new StringBuilder();
            i = 0;
            while ((Header.getCount() - 1) >= i)
            {
                s1.append(Header.getString(i));
                i++;
                // append folded continuation lines
                while ((Header.getCount() - 1) >= i)
                {
                    s = Header.getString(i);
                    if (SBStrUtils.stringIsEmpty(s) || (s.charAt(0) != 9) && (s.charAt(0) != 32))
                    {
                        break;// from while
                    }
                    s1.append(Header.getString(i));
                    i++;
                }
                value.append(SBStrUtils.stringTrimStart((SBDomainKeys.removeWhiteSpaces(s1.toString()))));
                s1.setLength(0);
                value.append("\r\n");
            }
            s = value.toString();
            Object[] b;
            b = new Object[1];
            b[0] = value;
            SBUtils.freeAndNil(b);
            value = (StringBuilder)b[0];
            b = new Object[1];
            b[0] = s1;
            SBUtils.freeAndNil(b);
            s1 = (StringBuilder)b[0];
        }
        else
        {
            s = Header.getText();
        }
        return s;
    }

    public final int getHash(short Algorithm, boolean Finalize, byte[][] Value)
    {
        int result = 0;
        Value[0] = null;
        Value[0] = SBUtils.emptyArray();
        if (FState == TSBDomainKeysSignerState.dksBody)
        {
            if (Algorithm >= 0)
            {
                switch (Algorithm)
                {
                    case 0:
                        if (!Finalize)
                        {
                            Value[0] = FHashSHA1.finish();
                        }
                        else
                        {
                            Value[0] = FHashSHA1_L.finish();
                        }
                        break;

                    case 1:
                        if (!Finalize)
                        {
                            Value[0] = FHashSHA256.finish();
                        }
                        else
                        {
                            Value[0] = FHashSHA256_L.finish();
                        }
                        break;
                    default:
                        result = 10;
                }//switch

            }
            else
            {
                result = 10;
            }
        }
        else
        {
            result = 1;
        }
        return result;
    }

    public final void addHash(byte[] Data, boolean UseLeftHash)
    {
        if (FDigestAlgorithm >= 0)
        {
            switch (FDigestAlgorithm)
            {
                case 0:
                    if (!UseLeftHash)
                    {
                        FHashSHA1.update(Data);
                    }
                    else
                    {
                        FHashSHA1_L.update(Data);
                    }
                    break;

                case 1:
                    if (!UseLeftHash)
                    {
                        FHashSHA256.update(Data);
                    }
                    else
                    {
                        FHashSHA256_L.update(Data);
                    }
                    break;
                default:
            }
        }
    }

    protected final boolean hashBody(String Body)
    {
        boolean result;
        boolean emptyLine;
        String s;
        byte[] data;
        int len, i;
        TLInt TotalLen;
        TLInt[] a;
        TLInt[] a1;
        a = new TLInt[1];
        SBMath.lCreate(a);
        TotalLen = a[0];
        TElStringList BodyData = new TElStringList();
        try
        {
            result = true;
            emptyLine = false;
            BodyData.setText(Body);
            for (i = 0; i <= BodyData.getCount() - 1; i++)
            {
                s = BodyData.getString(i);
                if ((s == null ? 0 : s.length()) != 0 && !emptyLine)
                {
                    emptyLine = true;
                    if (!SBMath.lNull(FBodyHashLimit))
                    {
                        a = new TLInt[1];
                        a[0] = TotalLen;
                        SBMath.lInit(a, "2");
                        TotalLen = a[0];
                        a1 = new TLInt[1];
                        a1[0] = TotalLen;
                        SBMath.lAdd(TotalLen, FBodyHashDone, a1);
                        TotalLen = a1[0];
                        if (SBMath.lGreater(TotalLen, FBodyHashLimit))
                        {
                            break;// from for
                        }
                        a1 = new TLInt[1];
                        a1[0] = TotalLen;
                        SBMath.lInit(a1, "2");
                        TotalLen = a1[0];
                        a1 = new TLInt[1];
                        a1[0] = FBodyHashDone;
                        SBMath.lAdd(TotalLen, FBodyHashDone, a1);
                        FBodyHashDone = a1[0];
                    }
                    hashEmptyLine(true);
                }
                s = s + "\r\n";
                data = SBUtils.bytesOfString(s);
                len = data != null ? data.length : 0;
                if (!SBMath.lNull(FBodyHashLimit))
                {
                    a1 = new TLInt[1];
                    a1[0] = TotalLen;
                    SBMath.lInit(a1, SBMath.decToHex(len));
                    TotalLen = a1[0];
                    a1 = new TLInt[1];
                    a1[0] = TotalLen;
                    SBMath.lAdd(TotalLen, FBodyHashDone, a1);
                    TotalLen = a1[0];
                    if (SBMath.lGreater(TotalLen, FBodyHashLimit))
                    {
                        a1 = new TLInt[1];
                        a1[0] = TotalLen;
                        SBMath.lSub(FBodyHashLimit, FBodyHashDone, a1);
                        TotalLen = a1[0];
                        len = SBDomainKeys.hexToInt(SBMath.lToStr(TotalLen));
                    }
                    a1 = new TLInt[1];
                    a1[0] = TotalLen;
                    SBMath.lInit(a1, SBMath.decToHex(len));
                    TotalLen = a1[0];
                    a1 = new TLInt[1];
                    a1[0] = FBodyHashDone;
                    SBMath.lAdd(TotalLen, FBodyHashDone, a1);
                    FBodyHashDone = a1[0];
                }
                //hash a block
                addHash((byte[])system.fpc_setlength_dynarr_generic(data, new byte[len], false, true), true);
            }
            a = new TLInt[1];
            a[0] = TotalLen;
            SBMath.lDestroy(a);
            TotalLen = a[0];
        }
        finally
        {
            Object[] b;
            b = new Object[1];
            b[0] = BodyData;
            SBUtils.freeAndNil(b);
            BodyData = (TElStringList)b[0];
        }
        return result;
    }

    protected final void hashEmptyLine(boolean UseLeftHash)
    {
        addHash(TByteArrayConst.assign(SBConstants.CRLFByteArray), UseLeftHash);
    }

    protected final void hashHeader(TElStringList Header)
    {
        TElStringList headerTmp;
        int i, l, k;
        String s, s1;
        headerTmp = new TElStringList();
        try
        {
            headerTmp.assign(Header);
            i = 1;
            l = 0;
            //glue folded headers
            while (headerTmp.getCount() > i)
            {
                while ((headerTmp.getCount() - 1) > i)
                {
                    if (SBStrUtils.stringIsEmpty(headerTmp.getString(i)))
                    {
                        break;// from while
                    }
                    if ((headerTmp.getString(i).charAt(0) != 9) && (headerTmp.getString(i).charAt(0) != 32))
                    {
                        break;// from while
                    }
                    String[] b;
                    b = new String[1];
                    b[0] = "";
                    String[] c;
                    c = new String[3];
                    c[0] = headerTmp.getString(l);
                    c[1] = "\r\n";
                    c[2] = headerTmp.getString(i);
                    system.fpc_unicodestr_concat_multi(b, c);
                    headerTmp.setString(l, b[0]);
                    headerTmp.removeAt(i);
                }
                l++;
                i++;
            }
            //hashing code
            s = "";
            for (i = 0; i <= FHeaderFields.getCount() - 1; i++)
            {
                String[] b;
                b = new String[1];
                b[0] = s;
                system.fpc_unicodestr_concat(b, SBStrUtils.stringTrim(FHeaderFields.getString(i)), ":");
                s = b[0];
                for (k = headerTmp.getCount() - 1; k >= 0; k--)
                {
                    s1 = headerTmp.getString(k);
                    if (s.compareToIgnoreCase(s1) != 0)
                    {
                        continue;
                    }
                    //canonicalize
                    if (FHCanonicalization != 0)
                    {
                        String[] b1;
                        b1 = new String[3];
                        b1[0] = SBStrUtils.stringToLower(s);
                        b1[1] = SBDomainKeys.removeWhiteSpaces(SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s1, s.length() + 1, s1 == null ? 0 : s1.length())));
                        b1[2] = "\r\n";
                        b[0] = s1;
                        system.fpc_unicodestr_concat_multi(b, b1);
                        s1 = b[0];
                    }
                    else
                    {
                        s1 = s1 + "\r\n";
                    }
                    addHash(SBUtils.bytesOfString(s1), false);
                    headerTmp.removeAt(k);
                    break;
                }
            }
        }
        finally
        {
            Object[] b;
            b = new Object[1];
            b[0] = headerTmp;
            SBUtils.freeAndNil(b);
            headerTmp = (TElStringList)b[0];
        }
    }

    protected final void hashHeader(String Header)
    {
        TElStringList headerTmp;
        headerTmp = new TElStringList();
        try
        {
            headerTmp.setText(Header);
            hashHeader(headerTmp);
        }
        finally
        {
            Object[] b;
            b = new Object[1];
            b[0] = headerTmp;
            SBUtils.freeAndNil(b);
            headerTmp = (TElStringList)b[0];
        }
    }

    protected final int parseHeader(TElStringList Header)
    {
        int result = 0;
        boolean found;
        String[] charset;
        charset = new String[1];
        charset[0] = "us-ascii";
        if (FParsedHeader.parse(SBUtils.ansiStringOfString(Header.getText()), charset, false) != 0)
        {
            result = 2;
        }
        else
        {
            TElMessageHeaderField field;
            field = FParsedHeader.getField("Sender", 0);
            found = false;
            if (field == null)
            {
                result = 7;
                field = FParsedHeader.getField("From", 0);
                if (field != null)
                {
                    TElMailAddressList mailAddressList = new TElMailAddressList();
                    try
                    {
                        if (mailAddressList.parse(field.getBody()) != 0)
                        {
                            result = 2;
                        }
                        else if (mailAddressList.getCount() != 0)
                        {
                            // get the domain name
                            FDomain = mailAddressList.getAddress(0).getAddress();
                            int atPos;
                            atPos = SBStrUtils.stringIndexOf(FDomain, (char)64);
                            if (atPos >= 1)
                            {
                                FDomain = SBStrUtils.stringRemove(FDomain, 1, atPos);
                                found = true;
                            }
                            else
                            {
                                result = 6;
                            }
                        }
                    }
                    finally
                    {
                        Object[] b;
                        b = new Object[1];
                        b[0] = mailAddressList;
                        SBUtils.freeAndNil(b);
                        mailAddressList = (TElMailAddressList)b[0];
                    }
                    if (found)
                    {
                        result = 0;
                    }
                }
            }
            else
            {
                TElMailAddressList mailAddressList = new TElMailAddressList();
                try
                {
                    if (mailAddressList.parse(field.getBody()) != 0)
                    {
                        result = 2;
                    }
                    else if (mailAddressList.getCount() == 0)
                    {
                        result = 4;
                    }
                    else if (mailAddressList.getCount() > 1)
                    {
                        result = 5;
                    }
                    else
                    {
                        // get the domain name
                        FDomain = mailAddressList.getAddress(0).getAddress();
                        int atPos;
                        atPos = SBStrUtils.stringIndexOf(FDomain, (char)64);
                        if (atPos >= 1)
                        {
                            FDomain = SBStrUtils.stringRemove(FDomain, 1, atPos);
                            found = true;
                        }
                        else
                        {
                            result = 6;
                        }
                    }
                }
                finally
                {
                    Object[] b;
                    b = new Object[1];
                    b[0] = mailAddressList;
                    SBUtils.freeAndNil(b);
                    mailAddressList = (TElMailAddressList)b[0];
                }
                if (found)
                {
                    result = 0;
                }
            }
        }
        return result;
    }

    public final int processBodyLine(String BodyLine)
    {
        int result ;
        String s, s1;
        byte[] data;
        int len;
        TLInt TotalLen;
        TLInt[] a;
        TLInt[] a1;
        result = 1;
        if (FState == TSBDomainKeysSignerState.dksBody)
        {
            a = new TLInt[1];
            SBMath.lCreate(a);
            TotalLen = a[0];
            result = 0;
            s = BodyLine;
            if (FBCanonicalization != 0)
            {
                s = SBDomainKeys.removeWhiteSpaces(s);
            }
            if (!SBStrUtils.stringIsEmpty(s))
            {
                if (FEmptyLines > 0)
                {
                    s1 = "";
                    while (FEmptyLines > 0)
                    {
                        s1 = s1 + "\r\n";
                        FEmptyLines--;
                    }
                    len = s1.length();
                    if (!SBMath.lNull(FBodyHashLimit))
                    {
                        a = new TLInt[1];
                        a[0] = TotalLen;
                        SBMath.lInit(a, SBMath.decToHex(len));
                        TotalLen = a[0];
                        a1 = new TLInt[1];
                        a1[0] = TotalLen;
                        SBMath.lAdd(TotalLen, FBodyHashDone, a1);
                        TotalLen = a1[0];
                        if (SBMath.lGreater(TotalLen, FBodyHashLimit))
                        {
                            a1 = new TLInt[1];
                            a1[0] = TotalLen;
                            SBMath.lSub(FBodyHashLimit, FBodyHashDone, a1);
                            TotalLen = a1[0];
                            len = SBDomainKeys.hexToInt(SBMath.lToStr(TotalLen));
                        }
                        a1 = new TLInt[1];
                        a1[0] = TotalLen;
                        SBMath.lInit(a1, SBMath.decToHex(len));
                        TotalLen = a1[0];
                        a1 = new TLInt[1];
                        a1[0] = FBodyHashDone;
                        SBMath.lAdd(FBodyHashDone, TotalLen, a1);
                        FBodyHashDone = a1[0];
                    }
                    data = SBUtils.bytesOfString(s1);
                    addHash(data, true);
                }
                s = s + "\r\n";
                len = s.length();
                if (!SBMath.lNull(FBodyHashLimit))
                {
                    a = new TLInt[1];
                    a[0] = TotalLen;
                    SBMath.lInit(a, SBMath.decToHex(len));
                    TotalLen = a[0];
                    a1 = new TLInt[1];
                    a1[0] = TotalLen;
                    SBMath.lAdd(TotalLen, FBodyHashDone, a1);
                    TotalLen = a1[0];
                    if (SBMath.lGreater(TotalLen, FBodyHashLimit))
                    {
                        a1 = new TLInt[1];
                        a1[0] = TotalLen;
                        SBMath.lSub(FBodyHashLimit, FBodyHashDone, a1);
                        TotalLen = a1[0];
                        len = SBDomainKeys.hexToInt(SBMath.lToStr(TotalLen));
                    }
                    a1 = new TLInt[1];
                    a1[0] = TotalLen;
                    SBMath.lInit(a1, SBMath.decToHex(len));
                    TotalLen = a1[0];
                    a1 = new TLInt[1];
                    a1[0] = FBodyHashDone;
                    SBMath.lAdd(FBodyHashDone, TotalLen, a1);
                    FBodyHashDone = a1[0];
                }
                data = SBUtils.bytesOfString(s);
                addHash(data, true);
            }
            else
            {
                FEmptyLines++;
            }
            a = new TLInt[1];
            a[0] = TotalLen;
            SBMath.lDestroy(a);
            TotalLen = a[0];
        }
        return result;
    }

    public final int processHeader(TElStringList Header)
    {
        int result ;
        result = 1;
        if (FState == TSBDomainKeysSignerState.dksHeaders)
        {
            if (Header == null)
            {
                result = 2;
            }
            else if (Header.getCount() == 0)
            {
                result = 3;
            }
            else
            {
                FState = TSBDomainKeysSignerState.dksHeaders;
                result = parseHeader(Header);
                if (result == 0)
                {
                    hashHeader(Header);
                    FState = TSBDomainKeysSignerState.dksBody;
                }
            }
        }
        return result;
    }

    public final int processMessage(String Message)
    {
        int result ;
        int headerLen, skipCharacters;
        TElStringList headerContents;
        result = 1;
        if (FState == TSBDomainKeysSignerState.dksHeaders)
        {
            FState = TSBDomainKeysSignerState.dksHeaders;
            headerLen = SBStrUtils.stringIndexOf(Message, "\r\n\r\n");
            skipCharacters = 4;
            if (headerLen < 1)
            {
                headerLen = SBStrUtils.stringIndexOf(Message, "\n\n");
                skipCharacters = 2;
            }
            //process header
            headerContents = new TElStringList();
            try
            {
                headerContents.setText(SBStrUtils.stringSubstring(Message, 1, headerLen - 1));
                result = parseHeader(headerContents);
                if (result == 0)
                {
                    headerContents.setText(SBStrUtils.stringSubstring(Message, headerLen + skipCharacters, Message == null ? 0 : Message.length()));
                    hashHeader("");
                    FState = TSBDomainKeysSignerState.dksBody;
                }
            }
            finally
            {
                Object[] b;
                b = new Object[1];
                b[0] = headerContents;
                SBUtils.freeAndNil(b);
                headerContents = (TElStringList)b[0];
            }
        }
        return result;
    }

    public final void setHeaderCanonicalization(short Value)
    {
        if (FHCanonicalization != Value)
        {
            if (FState != TSBDomainKeysSignerState.dksHeaders)
            {
                throw new EElDomainKeysError("Cannot change property value in the current state");
            }
            FHCanonicalization = Value;
        }
    }

    public final void setBodyCanonicalization(short Value)
    {
        if (FBCanonicalization != Value)
        {
            if (FState != TSBDomainKeysSignerState.dksHeaders)
            {
                throw new EElDomainKeysError("Cannot change property value in the current state");
            }
            FBCanonicalization = Value;
        }
    }

    public final void setDigestAlgorithm(short Value)
    {
        if (FDigestAlgorithm != Value)
        {
            if (FState != TSBDomainKeysSignerState.dksHeaders)
            {
                throw new EElDomainKeysError("Cannot change property value in the current state");

            }
            FDigestAlgorithm = Value;
        }
    }

    public final void setHeaderFields(TElStringList Value)
    {
        if (FState != TSBDomainKeysSignerState.dksHeaders)
        {
            throw new EElDomainKeysError("Cannot change property value in the current state");

        }
        FHeaderFields.assign(Value);
    }

    public final boolean setPrivateKey(byte[] Modulus, byte[] Exponent)
    {
        boolean result ;
        result = false;
        clearPrivateKey();
        if ((Modulus != null ? Modulus.length : 0) != 0 && (Exponent != null ? Exponent.length : 0) != 0 && (Modulus != null ? Modulus.length : 0) != 0 && (Exponent != null ? Exponent.length : 0) != 0)
        {
            FKeyModulus = SBBufferUtils.cloneArray(Modulus);
            FKeyExponent = SBBufferUtils.cloneArray(Exponent);
            result = true;
        }
        return result;
    }

    public final boolean setPrivateKey(byte[] PrivateKeyBlob)
    {
        boolean result ;
        byte[] privateExponent;
        byte[] a;
        int mLen, privateExponentLen, aLen;
        result = false;
        privateExponent = new byte[0];
        clearPrivateKey();
        a = SBUtils.emptyArray();
        // query the sizes of the key elements
        byte[][] b;
        b = new byte[1][];
        b[0] = a;
        int[] c;
        c = new int[1];
        c[0] = 0;
        byte[][] b1;
        b1 = new byte[1][];
        b1[0] = a;
        int[] c1;
        c1 = new int[1];
        c1[0] = 0;
        byte[][] b2;
        b2 = new byte[1][];
        b2[0] = a;
        int[] c2;
        c2 = new int[1];
        c2[0] = 0;
        SBRSA.decodePrivateKey(PrivateKeyBlob, b, c, b1, c1, b2, c2);
        mLen = c[0];
        privateExponentLen = c1[0];
        aLen = c2[0];
        if (mLen <= 0 || aLen <= 0 || privateExponentLen <= 0)
        {
            return result;
        }
        // allocate each stored key element
        FKeyModulus = (byte[])system.fpc_setlength_dynarr_generic(FKeyModulus, new byte[mLen], false, true);
        FKeyExponent = (byte[])system.fpc_setlength_dynarr_generic(FKeyExponent, new byte[aLen], false, true);
        privateExponent = (byte[])system.fpc_setlength_dynarr_generic(privateExponent, new byte[privateExponentLen], false, true);
        // ...and store the key
        byte[][] b3;
        b3 = new byte[1][];
        b3[0] = FKeyModulus;
        int[] c3;
        c3 = new int[1];
        c3[0] = mLen;
        byte[][] b4;
        b4 = new byte[1][];
        b4[0] = privateExponent;
        int[] c4;
        c4 = new int[1];
        c4[0] = privateExponentLen;
        byte[][] b5;
        b5 = new byte[1][];
        b5[0] = FKeyExponent;
        int[] c5;
        c5 = new int[1];
        c5[0] = aLen;
        boolean decoded = SBRSA.decodePrivateKey(PrivateKeyBlob, b3, c3, b4, c4, b5, c5);
        FKeyModulus = b3[0];
        FKeyExponent = b5[0];
        if (!decoded)
        {
            clearPrivateKey();
        }
        else
        {
            result = true;
        }
        return result;
    }

    public final int sign(TElStringList Destination)
    {
        int result ;
        String s;
        String s1;
        String iStr;
        String line;
        String fieldBody, encodedBody;
        TElMessageHeaderField field;
        String body;
        byte[] hash, bodyHash, signature;
        byte[] encodedBodyHash, encodedHash, encodedSignature;
        int i, count, len, hashLen, asnPrefixLen;
        hash = new byte[0];
        bodyHash = new byte[0];
        SBUtils.checkLicenseKey();
        result = 1;
        if (FState == TSBDomainKeysSignerState.dksBody)
        {
            result = 9;
            if (!SBStrUtils.stringIsEmpty(FSelector))
            {
                result = 6;
                if (!SBStrUtils.stringIsEmpty(FDomain))
                {
                    result = 8;
                    if (FKeyModulus != null && FKeyModulus.length != 0 && FKeyExponent != null && FKeyExponent.length != 0 && FKeyModulus != null && FKeyModulus.length != 0 && FKeyExponent != null && FKeyExponent.length != 0)
                    {
                        result = 10;
                        Destination.clear();
                        //Add the msgheader to DKIM header
                        Destination.add(SBStrUtils.format("DKIM-Signature: v=1; a=%s; c=%s/%s; q=%s;", new Object[]{ALGORITHM_NAMES[FSignatureAlgorithm & 0xFFFF][FDigestAlgorithm & 0xFFFF], CANONICALIZATION_NAMES[FHCanonicalization & 0xFFFF], CANONICALIZATION_NAMES[FBCanonicalization & 0xFFFF], QUERY_TYPE_NAMES[FQueryType & 0xFFFF]}));
                        if (SBStrUtils.stringIsEmpty(FUserIdentity))
                        {
                            FUserIdentity = "@" + FDomain;
                        }
                        s = SBStrUtils.format("", new Object[]{FSelector, FDomain, FUserIdentity});
                        Destination.add(s);
                        //Add DKIM header fields
                        if (FHeaderFields.getCount() > 0)
                        {
                            s = "";
                            s1 = "";
                            for (i = 0; i <= FHeaderFields.getCount() - 1; i++)
                            {
                                if (s == null || s.length() == 0)
                                {
                                    s = SBStrUtils.stringToLower(SBStrUtils.stringTrim(FHeaderFields.getString(i)));
                                }
                                else
                                {
                                    String[] d;
                                    d = new String[1];
                                    d[0] = s;
                                    String[] b;
                                    b = new String[3];
                                    b[0] = s;
                                    b[1] = ":";
                                    b[2] = SBStrUtils.stringToLower(SBStrUtils.stringTrim(FHeaderFields.getString(i)));
                                    system.fpc_unicodestr_concat_multi(d, b);
                                    s = d[0];
                                }
                                field = FParsedHeader.getField(FHeaderFields.getString(i), 0);
                                if (field != null)
                                {
                                    // get body
                                    body = field.getBody();
                                    // quoted-printable encode the body
                                    int[] b1;
                                    b1 = new int[1];
                                    b1[0] = 1;
                                    fieldBody = field.getBody();
                                    String[] b2;
                                    b2 = new String[1];
                                    b2[0] = "";
                                    SBMIMEEnc.encodeQuotedPrintableBodyForHeader(body, b1, 3 * (fieldBody == null ? 0 : fieldBody.length()), b2);
                                    encodedBody = SBStrUtils.stringReplace(b2[0], "|", "");
                                    if (s1 == null || s1.length() == 0)
                                    {
                                        s1 = encodedBody;
                                    }
                                    else
                                    {
                                        String[] d;
                                        d = new String[1];
                                        d[0] = s1;
                                        String[] b3;
                                        b3 = new String[3];
                                        b3[0] = s1;
                                        b3[1] = "|";
                                        b3[2] = encodedBody;
                                        system.fpc_unicodestr_concat_multi(d, b3);
                                        s1 = d[0];
                                    }
                                }
                            }
                            //store the Message Header field names
                            s = SBStrUtils.format("", new Object[]{s});
                            Destination.add(s);
                            //add the fields contents if needed
                            if (FCopiedFields && s1 != null && s1.length() != 0)
                            {
                                s = SBStrUtils.format("", new Object[]{s1});
                                Destination.add(s);
                            }
                        }
                        // finalize body hash
                        if (FDigestAlgorithm >= 0)
                        {
                            switch (FDigestAlgorithm)
                            {
                                case 0:
                                    bodyHash = FHashSHA1_L.finish();
                                    break;

                                case 1:
                                    bodyHash = FHashSHA256_L.finish();
                                    break;
                                default:
                            }
                        }
                        // base64-encode the body hash: first query the size, then encode
                        byte[][] b3;
                        b3 = new byte[1][];
                        b3[0] = SBUtils.emptyArray();
                        int[] b4;
                        b4 = new int[1];
                        b4[0] = 0;
                        SBEncoding.base64Encode(bodyHash, b3, b4, false);
                        len = b4[0];
                        encodedBodyHash = (byte[])system.fpc_setlength_dynarr_generic(b3[0], new byte[len], false, true);
                        b3 = new byte[1][];
                        b3[0] = encodedBodyHash;
                        b4 = new int[1];
                        b4[0] = len;
                        if (!SBEncoding.base64Encode(bodyHash, b3, b4, false))
                        {
                            return result;
                        }
                        encodedBodyHash = (byte[])system.fpc_setlength_dynarr_generic(b3[0], new byte[b4[0]], false, true);
                        b3 = new byte[1][];
                        b3[0] = bodyHash;
                        SBUtils.releaseArray(b3);
                        encodedHash = b3[0];
                        //Add body hash limit to the DKIM header
                        if (!SBMath.lNull(FBodyHashLimit))
                        {
                            s = SBStrUtils.format("", new Object[]{FBodyHashLimitString});
                            Destination.add(s);
                        }
                        s = SBStrUtils.format("", new Object[]{SBUtils.stringOfBytes(encodedBodyHash)});
                        Destination.add(s);
                        //Add Signature Timestamp to the DKIM header
                        iStr = SBStrUtils.format("", new Object[]{SBDomainKeys.getSecondsCount(SBDateUtils.utcNow())});
                        //if signature expiration is defined add it to the DKIM signature
                        if (!SBDateUtils.isEmptyDateTime(FSignatureExpiration))
                        {
                            iStr = iStr + SBStrUtils.format("", new Object[]{SBDomainKeys.getSecondsCount(FSignatureExpiration)});
                        }
                        Destination.add(iStr);
                        // calculate header hash
                        s = Destination.getString(0) + "\r\n";
                        //get the scheme to canonicalize the headers
                        if (FHCanonicalization != 0)
                        {
                            s = SBStrUtils.stringToLower("DKIM-Signature:") + SBDomainKeys.removeWhiteSpaces(SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s, 15 + 1, s.length())));
                        }
                        // Calculate hash of the signature field
                        count = Destination.getCount();
                        for (i = 1; i <= count - 1; i++)
                        {
                            //add CR and LF to the line
                            line = Destination.getString(i) + "\r\n";
                            // relaxed mode: strip whitespace and join the lines with a space
                            if (FHCanonicalization != 0)
                            {
                                line = SBStrUtils.stringTrimStart(SBDomainKeys.removeWhiteSpaces(line));
                                s = s + " " + line;
                            }
                            else
                            {
                                s = s + line;
                            }
                            String[] d;
                            d = new String[1];
                            d[0] = line;
                            SBUtils.releaseString(d);
                            line = d[0];
                        }
                        if (FHCanonicalization == 0)
                        {
                            s = s + "\t" + "";
                        }
                        else
                        {
                            s = s + "";
                        }
                        addHash(SBUtils.bytesOfString(s), false);
                        // finish hash
                        if (FDigestAlgorithm >= 0)
                        {
                            switch (FDigestAlgorithm)
                            {
                                case 0:
                                    hash = FHashSHA1.finish();
                                    // add DER prefix
                                    hashLen = hash != null ? hash.length : 0;
                                    asnPrefixLen = 15;
                                    encodedHash = (byte[])system.fpc_setlength_dynarr_generic(encodedHash, new byte[hashLen + asnPrefixLen], false, true);
                                    SBBufferUtils.sbMove(ASN_SHA1_PREFIX, 0, encodedHash, 0, asnPrefixLen);
                                    SBBufferUtils.sbMove(hash, 0, encodedHash, asnPrefixLen, hashLen);
                                    break;

                                case 1:
                                    hash = FHashSHA256.finish();
                                    // add DER prefix
                                    hashLen = hash != null ? hash.length : 0;
                                    asnPrefixLen = 19;
                                    encodedHash = (byte[])system.fpc_setlength_dynarr_generic(encodedHash, new byte[hashLen + asnPrefixLen], false, true);
                                    SBBufferUtils.sbMove(ASN_SHA256_PREFIX, 0, encodedHash, 0, asnPrefixLen);
                                    SBBufferUtils.sbMove(hash, 0, encodedHash, asnPrefixLen, hashLen);
                                    break;
                                default:
                            }
                        }
                        b3 = new byte[1][];
                        b3[0] = hash;
                        SBUtils.releaseArray(b3);
                        hash = b3[0];
                        // sign the hash
                        len = FKeyModulus != null ? FKeyModulus.length : 0;
                        signature = (byte[])system.fpc_setlength_dynarr_generic(hash, new byte[len], false, true);
                        b3 = new byte[1][];
                        b3[0] = signature;
                        b4 = new int[1];
                        b4[0] = len;
                        if (!SBRSA.sign(encodedHash, FKeyModulus, FKeyExponent, b3, b4, null))
                        {
                            return result;
                        }
                        signature = b3[0];
                        // store the signature to the header in base64 form
                        b3 = new byte[1][];
                        b3[0] = SBUtils.emptyArray();
                        b4 = new int[1];
                        b4[0] = 0;
                        SBEncoding.base64Encode(signature, b3, b4, false);
                        len = b4[0];
                        encodedSignature = (byte[])system.fpc_setlength_dynarr_generic(b3[0], new byte[len], false, true);
                        b3 = new byte[1][];
                        b3[0] = encodedSignature;
                        b4 = new int[1];
                        b4[0] = len;
                        if (!SBEncoding.base64Encode(signature, b3, b4, false))
                        {
                            return result;
                        }
                        encodedSignature = (byte[])system.fpc_setlength_dynarr_generic(b3[0], new byte[b4[0]], false, true);
                        b3 = new byte[1][];
                        b3[0] = signature;
                        SBUtils.releaseArray(b3);
                        signature = b3[0];
                        s = SBStrUtils.format("", new Object[]{SBUtils.stringOfBytes(encodedSignature)});
                        // append the b= header field to DKIM
                        Destination.add(s);
                        result = 0;
                    }
                }
            }
        }
        return result;
    }

    
    public short getBodyCanonicalization()
    {
        return FBCanonicalization;
    }

    
    public String getBodyHashLimit()
    {
        return FBodyHashLimitString;
    }

    
    public short getDigestAlgorithm()
    {
        return FDigestAlgorithm;
    }

    
    public String getDomain()
    {
        return FDomain;
    }

    
    public short getHeaderCanonicalization()
    {
        return FHCanonicalization;
    }

    
    public TElStringList getHeaderFields()
    {
        return FHeaderFields;
    }

    
    public final void setQueryType(short Value)
    {
        if (FQueryType != Value)
        {
            FQueryType = Value;
        }
    }

    
    public short getQueryType()
    {
        return FQueryType;
    }

    
    public final void setSelector(String Value)
    {
        FSelector = Value;
    }

    
    public String getSelector()
    {
        return FSelector;
    }

    
    public final void setSignatureAlgorithm(short Value)
    {
        if (FSignatureAlgorithm != Value)
        {
            FSignatureAlgorithm = Value;
        }
    }

    
    public short getSignatureAlgorithm()
    {
        return FSignatureAlgorithm;
    }

    
    public void setSignatureExpiration(Date Value)
    {
        FSignatureExpiration = Value;
    }

    
    public Date getSignatureExpiration()
    {
        return FSignatureExpiration;
    }

    
    public void setUseCopiedFields(boolean Value)
    {
        FCopiedFields = Value;
    }

    
    public boolean getUseCopiedFields()
    {
        return FCopiedFields;
    }

    
    public String getUserIdentity()
    {
        return FUserIdentity;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
