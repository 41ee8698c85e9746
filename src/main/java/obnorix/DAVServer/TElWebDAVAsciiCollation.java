/*
 * Implements the i;ascii-casemap collation. Comparison, prefix, suffix, equality and search calls
 * are each handed to the matching SBStrUtils routine, and the constructor sets the collation's
 * name.
 */
package obnorix.DAVServer;

import obnorix.Base.SBStrUtils;

public class TElWebDAVAsciiCollation extends TElWebDAVCollation
{
	public TElWebDAVAsciiCollation()
	{
		super();
		// Assigned after super(), so this name replaces anything the base constructor stored.
		FName = "i;ascii-casemap";
	}
	
	@Override
	public void Destroy()
    {
        super.Destroy();
    }
	@Override
	public int compare(String left, String right)
	{
		return SBStrUtils.compareText(left,right);
	}
	@Override
	public boolean startsWith(String str, String start)
	{
		return SBStrUtils.stringStartsWith(str, start);
	}
	@Override
	public boolean endsWith(String str, String end)
	{
		return SBStrUtils.stringEndsWith(str, end);
	}
	@Override
	public boolean equals(String one, String two)
	{
		return SBStrUtils.stringEquals(one, two);
	}
	@Override
	public int indexOf(String str, String match)
	{
		return SBStrUtils.stringIndexOf(str, match);
	}
	
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){
	}
}
