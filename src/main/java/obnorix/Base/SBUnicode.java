/*
 * Supplies TElUnicodeConverter instances, either installed as the global string converter or
 * returned to the caller.
 */
package obnorix.Base;

public final class SBUnicode
{

public final static void initialize()
{
	SBStrUtils.setGlobalStringConverter(new TElUnicodeConverter());
}

public final static TElStringConverter createUnicodeStringConverter()
{
	return new TElUnicodeConverter();
}

} // SBUnicode
