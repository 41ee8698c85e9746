/*
 * Builds an LDAP search filter string one condition at a time. addCondition escapes the value,
 * opens a group with the first operator, wraps the text collected so far in a new group whenever
 * the operator changes, and appends one parenthesized test per call. FFilter, FLastOperator and
 * FCount carry this state between calls. Once a condition exists, FFilter lacks the parenthesis
 * that closes its outermost group; toString adds it, or strips the group when there is only one
 * condition.
 */
package obnorix.LDAP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;

public class TElLDAPSSearchFilter extends TObject {
    /**
     * Filter text built so far with the outermost group left open, e.g. "(&(a=1)(b=2)" after two
     * conditions with the "&" operator; null until the first condition is added.
     */
    String FFilter;
    /**
     * Operator of the current outermost group, compared by ordinal on each later call to decide
     * whether to wrap.
     */
    TSBLDAPSLogicalOperator FLastOperator;
    /**
     * Number of addCondition calls so far; toString picks its output shape from it (none, one, or
     * more).
     */
    int FCount;

    /**
     * Maps the operator's ordinal to its filter symbol: 0 gives "&", 1 gives "|", and any other
     * ordinal gives an empty string, which leaves the group with no operator symbol.
     */
    public static final String $addCondition$295$operatorToStr(final SBLDAPSClientVars52 nestedVars,
        TSBLDAPSLogicalOperator op) {
        final java.lang.String result;
        switch (op.fpcOrdinal()) {
            case 0: 
                {
                    result = "&";
                    break;
                }
            case 1: 
                {
                    result = "|";
                    break;
                }
            default: 
                {
                    result = "";
                }
        }
        return result;
    }

    /**
     * Escapes the five characters that carry meaning in filter text as a backslash plus two
     * lowercase hex digits of the char code, so "a*(b" becomes "a\2a\28b"; a null value is
     * returned as null.
     */
    private static java.lang.String escapeFilterValue(final java.lang.String value) {
        if (value == null) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c == '*') || (c == '(') || (c == ')') || (c == '\\') || (c == '\0')) {
                sb.append(String.format("\\%02x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Starts with no conditions, so toString returns an empty string and getIsEmpty is true.
     */
    public TElLDAPSSearchFilter() {
        FCount = 0;
    }

    /**
     * Adds one condition right away, so toString yields that single condition without an operator
     * group.
     */
    public TElLDAPSSearchFilter(
    final TSBLDAPSLogicalOperator operator, final java.lang.String attribute, 
    final TSBLDAPSEquality equality, final java.lang.String value) {
    	FCount = 0;
    	addCondition( operator,  attribute,  equality,  value);    
    }

    /**
     * Appends one condition. The value is escaped first, so a '*' the caller passes is matched
     * literally, while the wildcards the substring forms add stay active. Example with the plain
     * '=' form: "&" a=1, "&" b=2, then "|" c=3 leaves FFilter as "(|(&(a=1)(b=2))(c=3)", which
     * toString closes to "(|(&(a=1)(b=2))(c=3))".
     */
    public final void addCondition(
        TSBLDAPSLogicalOperator operator,
        final java.lang.String attribute,
        TSBLDAPSEquality equality,
        final java.lang.String value 
    ) {
        final SBLDAPSClientVars52 nestedVars = new SBLDAPSClientVars52();
        final java.lang.String escapedValue = escapeFilterValue(value);

        // For the first condition the opening group replaces FFilter rather than extending it, so
        // the text starts as "(" plus the operator symbol.
        if (FCount == 0) {
            {
                java.lang.String[] buffer = new java.lang.String[1];
                system.fpc_initialize_array_unicodestring(buffer,0);
                buffer[0] = FFilter;
                system.fpc_unicodestr_concat(buffer, "(", $addCondition$295$operatorToStr(nestedVars,operator));
                FFilter = buffer[0];
            }
            // Recorded so the next call can tell whether the operator changed.
            FLastOperator = operator;

        }

        // a different operator wraps everything collected so far into a new group
        if ((FCount > 0) && (operator.fpcOrdinal() != FLastOperator.fpcOrdinal())) {

            {
                // Remembered so that a later call compares against the operator used just
                // before it.
                FLastOperator = operator;
                // The ")" among the parts closes the old group inside the new one; the new group
                // stays open for later conditions and for toString.
                java.lang.String[] buffer = new java.lang.String[1];
                system.fpc_initialize_array_unicodestring(buffer,0);
                buffer[0] = FFilter;
                {
                    java.lang.String[] parts = new java.lang.String[4];
                    system.fpc_initialize_array_unicodestring(parts,0);
                    parts[0] = "(";
                    parts[1] = $addCondition$295$operatorToStr(nestedVars,operator);
                    parts[2] = FFilter;
                    parts[3] = ")";
                    system.fpc_unicodestr_concat_multi(buffer,parts);
                }
                FFilter = buffer[0];
            }

        }

        // The ordinal picks the test form that is appended: 0 "(a=v)", 1 "(!(a=v))", 2 the
        // presence test "(a=*)", 3 "(a=*v*)", 4 "(!(a=*v*))", 5 "(a<=v)", 6 "(a>=v)", 7 "(a~=v)".
        switch (equality.fpcOrdinal()) {
            case 0: 
                {
                    {
                        java.lang.String[] buffer = new java.lang.String[1];
                        system.fpc_initialize_array_unicodestring(buffer,0);
                        buffer[0] = FFilter;
                        {
                            java.lang.String[] parts = new java.lang.String[6];
                            system.fpc_initialize_array_unicodestring(parts,0);
                            parts[0] = FFilter;
                            parts[1] = "(";
                            parts[2] = attribute;
                            parts[3] = "=";
                            parts[4] = escapedValue;
                            parts[5] = ")";
                            system.fpc_unicodestr_concat_multi(buffer,parts);
                        }
                        FFilter = buffer[0];
                    }

                    break;
                }
            case 1: 
				{
                    {
                        java.lang.String[] buffer = new java.lang.String[1];
                        system.fpc_initialize_array_unicodestring(buffer,0);
                        buffer[0] = FFilter;
                        {
                            java.lang.String[] parts = new java.lang.String[6];
                            system.fpc_initialize_array_unicodestring(parts,0);
                            parts[0] = FFilter;
                            parts[1] = "(!(";
                            parts[2] = attribute;
                            parts[3] = "=";
                            parts[4] = escapedValue;
                            parts[5] = "))";
                            system.fpc_unicodestr_concat_multi(buffer,parts);
                        }
                        FFilter = buffer[0];
                    }

                    break;
                }
            case 3: 
				{
                    {
                        java.lang.String[] buffer = new java.lang.String[1];
                        system.fpc_initialize_array_unicodestring(buffer,0);
                        buffer[0] = FFilter;
                        {
                            java.lang.String[] parts = new java.lang.String[6];
                            system.fpc_initialize_array_unicodestring(parts,0);
                            parts[0] = FFilter;
                            parts[1] = "(";
                            parts[2] = attribute;
                            // The escaped value sits between two active '*' wildcards, so it
                            // matches anywhere inside the attribute's value.
                            parts[3] = "=*";
                            parts[4] = escapedValue;
                            parts[5] = "*)";
                            system.fpc_unicodestr_concat_multi(buffer,parts);
                        }
                        FFilter = buffer[0];
                    }

                    break;
                }
            case 4: 
				{
                    {
                        java.lang.String[] buffer = new java.lang.String[1];
                        system.fpc_initialize_array_unicodestring(buffer,0);
                        buffer[0] = FFilter;
                        {
                            java.lang.String[] parts = new java.lang.String[6];
                            system.fpc_initialize_array_unicodestring(parts,0);
                            parts[0] = FFilter;
                            parts[1] = "(!(";
                            parts[2] = attribute;
                            parts[3] = "=*";
                            parts[4] = escapedValue;
                            parts[5] = "*))";
                            system.fpc_unicodestr_concat_multi(buffer,parts);
                        }
                        FFilter = buffer[0];
                    }

                    break;
                }
            case 2: 
				{
                    {
                        java.lang.String[] buffer = new java.lang.String[1];
                        system.fpc_initialize_array_unicodestring(buffer,0);
                        buffer[0] = FFilter;
                        {
                            java.lang.String[] parts = new java.lang.String[4];
                            system.fpc_initialize_array_unicodestring(parts,0);
                            parts[0] = FFilter;
                            parts[1] = "(";
                            parts[2] = attribute;
                            // The presence test checks only that the attribute exists; the value
                            // is not used.
                            parts[3] = "=*)";
                            system.fpc_unicodestr_concat_multi(buffer,parts);
                        }
                        FFilter = buffer[0];
                    }

                    break;
                }
            case 5: 
				{
                    {
                        java.lang.String[] buffer = new java.lang.String[1];
                        system.fpc_initialize_array_unicodestring(buffer,0);
                        buffer[0] = FFilter;
                        {
                            java.lang.String[] parts = new java.lang.String[6];
                            system.fpc_initialize_array_unicodestring(parts,0);
                            parts[0] = FFilter;
                            parts[1] = "(";
                            parts[2] = attribute;
                            parts[3] = "<=";
                            parts[4] = escapedValue;
                            parts[5] = ")";
                            system.fpc_unicodestr_concat_multi(buffer,parts);
                        }
                        FFilter = buffer[0];
                    }

                    break;
                }
            case 6: 
				{
                    {
                        java.lang.String[] buffer = new java.lang.String[1];
                        system.fpc_initialize_array_unicodestring(buffer,0);
                        buffer[0] = FFilter;
                        {
                            java.lang.String[] parts = new java.lang.String[6];
                            system.fpc_initialize_array_unicodestring(parts,0);
                            parts[0] = FFilter;
                            parts[1] = "(";
                            parts[2] = attribute;
                            parts[3] = ">=";
                            parts[4] = escapedValue;
                            parts[5] = ")";
                            system.fpc_unicodestr_concat_multi(buffer,parts);
                        }
                        FFilter = buffer[0];
                    }

                    break;
                }
            case 7: 
				{
                    {
                        java.lang.String[] buffer = new java.lang.String[1];
                        system.fpc_initialize_array_unicodestring(buffer,0);
                        buffer[0] = FFilter;
                        {
                            java.lang.String[] parts = new java.lang.String[6];
                            system.fpc_initialize_array_unicodestring(parts,0);
                            parts[0] = FFilter;
                            parts[1] = "(";
                            parts[2] = attribute;
                            parts[3] = "~=";
                            parts[4] = escapedValue;
                            parts[5] = ")";
                            system.fpc_unicodestr_concat_multi(buffer,parts);
                        }
                        FFilter = buffer[0];
                    }

                    break;
                }
        }
        // Counted on every call, including those that opened a new group, so toString sees the
        // total number of conditions.
        FCount++;
    }

    /**
     * Returns "" with no conditions, only the bare condition with one, and otherwise FFilter plus
     * the ")" that closes the outermost open group.
     */
    @Override
    public java.lang.String toString() {
        java.lang.String result = "";

        switch (FCount) {
            case 0: 
                {
                    result = "";

                    break;
                }
            case 1: 
				{
                    // a single condition needs no operator group: drop the leading "(&" or "(|"
                    java.lang.String s = FFilter;
                    // For "(&(a=1)", length 7, the length argument is 7 - 2 = 5, the size of
                    // "(a=1)" after the two-character prefix; the null check keeps the length
                    // expression from failing.
                    result = SBStrUtils.stringSubstring(s, 3, ((s != null) ? s.length() : 0) - 2);

                    break;
                }
            default: 
				{
                    {
                        java.lang.String[] buffer = new java.lang.String[1];
                        system.fpc_initialize_array_unicodestring(buffer,0);
                        buffer[0] = "";
                        // Only the outermost group needs closing here; each inner group was closed
                        // when it was wrapped.
                        system.fpc_unicodestr_concat(buffer, FFilter, ")");
                        result = buffer[0];
                    }

                    break;
                }
        }


        return result;
    }

    /**
     * True until the first addCondition; getIsEmpty exposes the same test publicly.
     */
    final boolean getEmpty() {
        return FCount == 0;
    }

    public final boolean getIsEmpty() {
        return getEmpty();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * No typed constants to set up, so the hook the static block calls does nothing.
     */
    public static void fpc_init_typed_consts_helper() {
	
	}

}
