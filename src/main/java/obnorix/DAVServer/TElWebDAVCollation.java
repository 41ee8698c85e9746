/*
 * Base for string collations used in WebDAV text matching. createInstance picks a concrete
 * subclass from a filter collation value. The base versions of compare, startsWith, endsWith,
 * equals and indexOf throw EElWebDAVError, so a usable collation comes from createInstance rather
 * than from the base constructor.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.TSBWebDAVFilterTextMatchCollation;

public class TElWebDAVCollation extends TSBBaseObject
{
	protected String FName;

	public TElWebDAVCollation()
	{
		super();
		this.FName = SBStrUtils.EmptyString;
	}

	@Override
	public void Destroy()
	{
		// releaseString takes a one-element array, so FName is passed through par_1 and the
		// released value is written back before the base Destroy runs.
		String[] par_1 = new String[1];
		system.fpc_initialize_array_unicodestring(par_1,0);
		par_1[0] = this.FName;
		SBUtils.releaseString(par_1);
		this.FName = par_1[0];
		super.Destroy();
	}

	/**
	 * The result depends only on the ordinal of collation: 0 gives the ASCII collation, 1 the
	 * Unicode one and 2 the octet one. Any other ordinal raises EElWebDAVError("Unsupported
	 * collation"), so no path returns null.
	 */
	public static TElWebDAVCollation createInstance(Class<? extends TElWebDAVCollation> collationClass, TSBWebDAVFilterTextMatchCollation collation)
	{
		TElWebDAVCollation result;
		switch( collation.fpcOrdinal() )
		{
			case 0:
				result = new TElWebDAVAsciiCollation();
			break;

			case 1:
				result = new TElWebDAVUnicodeCollation();
			break;

			case 2:
				result = new TElWebDAVOctetCollation();
			break;

			default:
				throw new EElWebDAVError("Unsupported collation");
		}
		return result;
	}

	public int compare(String s1, String s2)
	{
		throw new EElWebDAVError("Not implemented");
	}

	public boolean startsWith(String s, String prefix)
	{
		throw new EElWebDAVError("Not implemented");
	}

	public boolean endsWith(String s, String postfix)
	{
		throw new EElWebDAVError("Not implemented");
	}

	public boolean equals(String s1, String s2)
	{
		throw new EElWebDAVError("Not implemented");
	}

	public int indexOf(String s, String substr)
	{
		throw new EElWebDAVError("Not implemented");
	}

static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}
}
