package obnorix.DAVServer;

import obnorix.Base.SBStrUtils;

/**
 * Collation named "i;unicode-casemap"; every operation delegates to the SBStrUtils helpers.
 */
public class TElWebDAVUnicodeCollation extends TElWebDAVCollation {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Creates class instance.
    public  TElWebDAVUnicodeCollation() {
        super();
        FName = "i;unicode-casemap";
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    // Compares two strings.
    @Override
    public int compare(String str1, String str2) {
        int result;
        // compareText is used here, while the other operations use the stringXxx helpers.
        result = SBStrUtils.compareText(str1,str2);
        return result;
    }

    // Checks whether str1 starts with str2.
    @Override
    public boolean startsWith(String str1, String str2) {
        boolean result;
        result = SBStrUtils.stringStartsWith(str1, str2);
        return result;
    }

    // Checks whether str1 ends with str2.
    @Override
    public boolean endsWith(String str1, String str2) {
        boolean result;
        result = SBStrUtils.stringEndsWith(str1, str2);
        return result;
    }

    // Checks whether str1 equals to str2.
    @Override
    public boolean equals(String str1, String str2) {
        boolean result;
        result = SBStrUtils.stringEquals(str1, str2);
        return result;
    }

    // Returns the position of str2 within str1.
    @Override
    public int indexOf(String str1, String str2) {
        int result;
        result = SBStrUtils.stringIndexOf(str1, str2);
        return result;
    }

}
