package obnorix.Base;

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
    		rdn.setNormValue(Index, getRDNStringValue(rdn, Index));

    	return (String)rdn.getNormValue(Index);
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
        system.fpc_tcon_cardinal_array_from_string("", NullChars, 0, 214);
        system.fpc_tcon_cardinal_array_from_string("", SpaceChars, 0, 24);

        IgnoreTagsWhenComparingRDNs = false;
    }

}
