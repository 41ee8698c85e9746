/*
 * Extracts the value after a prefix and trims it, then removes one trailing ']', then one trailing
 * quote, then one leading quote.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

/**
 * A convenience class to "unquote" the value that follows a prefix.
 */
final class ValueUnquoter {
    public String text;

    public ValueUnquoter() {}

    /**
     * The quotes need not match. For prefix v= and text v= "abc"], the steps give "abc"], then
     * "abc", then "abc with the leading quote left, then abc.
     */
    public String unwrapValue(String prefix)
    {
        String s = CoreUtils.trimString(CoreUtils.substringFrom(this.text, CoreUtils.baseIndex()+((prefix != null) ? prefix.length() : 0)));

        if (SBStrUtils.stringEndsWith(s, "]"))
            s = CoreUtils.trimString(CoreUtils.substring(s, CoreUtils.baseIndex(), ((s != null) ? s.length() : 0)-1));

        if (SBStrUtils.stringEndsWith(s, "'") || SBStrUtils.stringEndsWith(s, "\""))
            s = CoreUtils.trimString(CoreUtils.substring(s, CoreUtils.baseIndex(), ((s != null) ? s.length() : 0)-1));

        if (SBStrUtils.stringStartsWith(s, "'") || SBStrUtils.stringStartsWith(s, "\""))
            s = CoreUtils.trimString(CoreUtils.substringFrom(s, CoreUtils.baseIndex()+1));

        return s;
    }

}
