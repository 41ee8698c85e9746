/*
 * Names a WebDAV collation i;octet and passes every comparison, prefix, suffix, equality and
 * search call straight to the matching SBStrUtils string helper.
 */
package obnorix.DAVServer;

import obnorix.Base.SBStrUtils;

public class TElWebDAVOctetCollation extends TElWebDAVCollation
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebDAVOctetCollation()
	{
		super();
		FName = "i;octet";
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public int compare(String Left, String Right)
	{
		// The sign of the result is whatever SBStrUtils.compareText returns for the two strings.
		return SBStrUtils.compareText(Left, Right);
	}

	@Override
	public boolean startsWith(String Text, String SubStr)
	{
		return SBStrUtils.stringStartsWith(Text, SubStr);
	}

	@Override
	public boolean endsWith(String Text, String SubStr)
	{
		return SBStrUtils.stringEndsWith(Text, SubStr);
	}

	@Override
	public boolean equals(String Left, String Right)
	{
		return SBStrUtils.stringEquals(Left, Right);
	}

	@Override
	public int indexOf(String Text, String SubStr)
	{
		return SBStrUtils.stringIndexOf(Text, SubStr);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
