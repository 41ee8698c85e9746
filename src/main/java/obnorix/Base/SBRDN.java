package obnorix.Base;

import java.util.Arrays;
import java.util.Locale;

import org.freepascal.rtl.system;

public final class SBRDN
{
    static int[] NullChars;
    static int[] SpaceChars;

    static final byte NullCharsCount = -42;
    static final byte SpaceCharsCount = 24;
	static final String SWrongRdnValue = "";

    public static boolean IgnoreTagsWhenComparingRDNs;
    
    public static final String getNormalizedRDNStringValue(TElRelativeDistinguishedName rdn, int Index)
    {
    	if (SBStrUtils.stringIsEmpty((rdn.getNormValue(Index))))
    	{
    		// NullChars are mapped out and SpaceChars become a space; case, leading and trailing
    		// spaces and repeated inner spaces are not significant
    		String Value = getRDNStringValue(rdn, Index);
    		StringBuilder sb = new StringBuilder();
    		int cp = 0;
    		for (int i = 0; i < Value.length(); i += Character.charCount(cp))
    		{
    			cp = Value.codePointAt(i);
    			if (Arrays.binarySearch(NullChars, cp) >= 0)
    				continue;
    			if (Arrays.binarySearch(SpaceChars, cp) >= 0)
    				cp = ' ';
    			if (cp != ' ' || (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' '))
    				sb.appendCodePoint(cp);
    		}
    		rdn.setNormValue(Index, sb.toString().trim().toLowerCase(Locale.ROOT));
    	}

    	return rdn.getNormValue(Index);
    }

    public static final String getRDNStringValue(TElRelativeDistinguishedName rdn, int Index)
    {
        return SBASN1Tree.asn1ReadString(rdn.getValue(Index), rdn.getTag(Index) & 0xff);
    }

    static final String rdnEncodeSpecialCharacters(String Value)
    {

    	int i;
        int Sz;
        int rst;
        int rsp;

        // count of leading whitespace/control characters
        Sz = 0;
        if (Value != null)
    		Sz = Value.length();
        rst = 0;
        for (i = 1; i <= Sz; i++)
        {
            if (Value.charAt(i - 1) <= ' ')
                rst++;
            else
            {
                break;
            }
        }

        // count of trailing whitespace/control characters
        Sz = 0;
        if (Value != null)
    		Sz = Value.length();
        rsp = 0;
        for (i = Sz; i >= 1; i--)
        {
            if (Value.charAt(i - 1) <= ' ')
                rsp++;
            else
            {
                break;
            }
        }

        final StringBuilder sb = new StringBuilder();

        Sz = 0;
        if (Value != null)
    		Sz = Value.length();
        for (i = 1; i <= Sz; i++)
        {
            if (i > rst && Value.length() - i >= rsp && Value.charAt(i - 1) >= ' ')
            {
            	if (i == 1 && Value.charAt(i - 1) == '#')
                    sb.append('\\').append(Value.charAt(i - 1));
                else
                    if (Value.charAt(i - 1) == ',' || Value.charAt(i - 1) == '=' || Value.charAt(i - 1) == '+' ||
                    	Value.charAt(i - 1) == '<' || Value.charAt(i - 1) == '>' || Value.charAt(i - 1) == '\\' || Value.charAt(i - 1) == ';' ||
                        Value.charAt(i - 1) == '\"')
                    	sb.append('\\').append(Value.charAt(i - 1));
                    else
                    	sb.append(Value.charAt(i - 1));
            }
            else
            	sb.append('\\').append(SBUtils.intToHex(Value.charAt(i - 1), 2));
        }

        return sb.toString();
    }

    public static final boolean compareRDN(TElRelativeDistinguishedName RDN1, TElRelativeDistinguishedName RDN2)
    {
    	int Index1;
    	int Index2;
    	byte[] Name1;
    	byte[] Name2;
    	int Tag1;
    	boolean Found;

        boolean Result = false;
        if (RDN2.getCount() == RDN1.getCount())
        {
            for (Index1 = 0; Index1 <= RDN1.getCount() - 1; Index1++)
            {
                Name1 = RDN1.getOID(Index1);
                Name2 = RDN1.getValue(Index1);

                Tag1 = RDN1.getTag(Index1) & 0xff;

                Found = false;
                for (Index2 = 0; Index2 <= RDN2.getCount() - 1; Index2++)
                {
                    if (SBBufferUtils.compareMem(RDN2.getOID(Index2), Name1) && SBBufferUtils.compareMem(RDN2.getValue(Index2), Name2) &&
                        ((RDN2.getTag(Index2) & 0xff) == Tag1 || IgnoreTagsWhenComparingRDNs))
                    {
                        Found = true;
                        break;
                    }
                }

                if (!Found)
                    return false;
            }

            Result = true;
        }

        return Result;
    }

    public static final boolean compareRDNAsStrings(TElRelativeDistinguishedName RDN1, TElRelativeDistinguishedName RDN2)
    {
    	int Index1;
    	int Index2;
    	byte[] Name1;
    	String Value1;
        String Value2;
        boolean Found;

        boolean Result = false;
        if (RDN2.getCount() == RDN1.getCount())
        {
            for (Index1 = 0; Index1 <= RDN1.getCount() - 1; Index1++)
            {
                Name1 = RDN1.getOID(Index1);
                Value1 = getNormalizedRDNStringValue(RDN1, Index1);

                Found = false;
                for (Index2 = 0; Index2 <= RDN2.getCount() - 1; Index2++)
                {
                    if (SBBufferUtils.compareMem(RDN2.getOID(Index2), Name1))
                    {
                        Value2 = getNormalizedRDNStringValue(RDN2, Index2);
                        if (system.fpc_unicodestr_compare_equal(Value2, Value1) == 0)
                        {
                            Found = true;
                            break;
                        }
                    }
                }

                if (!Found)
                    return Result;
            }

            Result = true;
        }

        return Result;
    }

    public static final boolean nonstrictCompareRDN(TElRelativeDistinguishedName RDN1, TElRelativeDistinguishedName RDN2)
    {
    	int Index1;
    	int Index2;
    	byte[] Name1;
    	byte[] Name2;
    	int Tag1;
    	boolean Found;

        boolean Result = true;
        for (Index1 = 0; Index1 <= RDN1.getCount() - 1; Index1++)
        {
            Name1 = RDN1.getOID(Index1);
            Name2 = RDN1.getValue(Index1);

            Tag1 = RDN1.getTag(Index1) & 0xff;
            Found = false;
            for (Index2 = 0; Index2 <= RDN2.getCount() - 1; Index2++)
                if (SBBufferUtils.compareMem(RDN2.getOID(Index2), Name1) && SBBufferUtils.compareMem(RDN2.getValue(Index2), Name2) &&
                    ((RDN2.getTag(Index2) & 0xff) == Tag1 || IgnoreTagsWhenComparingRDNs))
                {
                    Found = true;
                    break;
                }

            if (!Found)
                return false;
        }

        return Result;
    }

    public static final boolean nonstrictCompareRDNAsStrings(TElRelativeDistinguishedName RDN1, TElRelativeDistinguishedName RDN2)
    {
    	int Index1;
    	int Index2;
    	byte[] Name1;
    	String Value1;

        boolean Result = true;
        for (Index1 = 0; Index1 <= RDN1.getCount() - 1; Index1++)
        {
            Name1 = RDN1.getOID(Index1);
            Value1 = getNormalizedRDNStringValue(RDN1, Index1);

            String Value2;

            boolean Found = false;
            for (Index2 = 0; Index2 <= RDN2.getCount() - 1; Index2++)
                if (SBBufferUtils.compareMem(RDN2.getOID(Index2), Name1))
                {
                    Value2 = getNormalizedRDNStringValue(RDN2, Index2);
                    if (system.fpc_unicodestr_compare_equal(Value2, Value1) == 0)
                    {
                        Found = true;
                        break;
                    }
                }

            if (!Found)
                return false;
        }

        return Result;
    }

    static
    {
        NullChars = new int[214];
        SpaceChars = new int[24];
        system.fpc_tcon_cardinal_array_from_string("\u0000\u0000\u0000\u0001\u0000\u0002\u0000\u0003\u0000\u0004\u0000\u0005\u0000\u0006\u0000\u0007\u0000\u0008\u0000\u000e\u0000\u000f\u0000\u0010\u0000\u0011\u0000\u0012\u0000\u0013\u0000\u0014\u0000\u0015\u0000\u0016\u0000\u0017\u0000\u0018\u0000\u0019\u0000\u001a\u0000\u001b\u0000\u001c\u0000\u001d\u0000\u001e\u0000\u001f\u0000\u007f\u0000\u0080\u0000\u0081\u0000\u0082\u0000\u0083\u0000\u0084\u0000\u0086\u0000\u0087\u0000\u0088\u0000\u0089\u0000\u008a\u0000\u008b\u0000\u008c\u0000\u008d\u0000\u008e\u0000\u008f\u0000\u0090\u0000\u0091\u0000\u0092\u0000\u0093\u0000\u0094\u0000\u0095\u0000\u0096\u0000\u0097\u0000\u0098\u0000\u0099\u0000\u009a\u0000\u009b\u0000\u009c\u0000\u009d\u0000\u009e\u0000\u009f\u0000\u00ad\u0000\u034f\u0000\u06dd\u0000\u070f\u0000\u1806\u0000\u180b\u0000\u180c\u0000\u180d\u0000\u180e\u0000\u200b\u0000\u200c\u0000\u200d\u0000\u200e\u0000\u200f\u0000\u202a\u0000\u202b\u0000\u202c\u0000\u202d\u0000\u202e\u0000\u2060\u0000\u2061\u0000\u2062\u0000\u2063\u0000\u206a\u0000\u206b\u0000\u206c\u0000\u206d\u0000\u206e\u0000\u206f\u0000\ufe00\u0000\ufe01\u0000\ufe02\u0000\ufe03\u0000\ufe04\u0000\ufe05\u0000\ufe06\u0000\ufe07\u0000\ufe08\u0000\ufe09\u0000\ufe0a\u0000\ufe0b\u0000\ufe0c\u0000\ufe0d\u0000\ufe0e\u0000\ufe0f\u0000\ufeff\u0000\ufff9\u0000\ufffa\u0000\ufffb\u0000\ufffc\u0001\ud173\u0001\ud174\u0001\ud175\u0001\ud176\u0001\ud177\u0001\ud178\u0001\ud179\u0001\ud17a\u000e\u0001\u000e \u000e!\u000e\042\u000e#\u000e$\u000e%\u000e&\u000e'\u000e(\u000e)\u000e*\u000e+\u000e,\u000e-\u000e.\u000e/\u000e0\u000e1\u000e2\u000e3\u000e4\u000e5\u000e6\u000e7\u000e8\u000e9\u000e:\u000e;\u000e<\u000e=\u000e>\u000e?\u000e@\u000eA\u000eB\u000eC\u000eD\u000eE\u000eF\u000eG\u000eH\u000eI\u000eJ\u000eK\u000eL\u000eM\u000eN\u000eO\u000eP\u000eQ\u000eR\u000eS\u000eT\u000eU\u000eV\u000eW\u000eX\u000eY\u000eZ\u000e[\u000e\134\u000e]\u000e^\u000e_\u000e`\u000ea\u000eb\u000ec\u000ed\u000ee\u000ef\u000eg\u000eh\u000ei\u000ej\u000ek\u000el\u000em\u000en\u000eo\u000ep\u000eq\u000er\u000es\u000et\u000eu\u000ev\u000ew\u000ex\u000ey\u000ez\u000e{\u000e|\u000e}\u000e~\u000e\u007f", NullChars, 0, 214);
        system.fpc_tcon_cardinal_array_from_string("\u0000\u0009\u0000\012\u0000\u000b\u0000\u000c\u0000\015\u0000\u0085\u0000\u00a0\u0000\u1680\u0000\u2000\u0000\u2001\u0000\u2002\u0000\u2003\u0000\u2004\u0000\u2005\u0000\u2006\u0000\u2007\u0000\u2008\u0000\u2009\u0000\u200a\u0000\u2028\u0000\u2029\u0000\u202f\u0000\u205f\u0000\u3000", SpaceChars, 0, 24);

        IgnoreTagsWhenComparingRDNs = false;
    }

}
