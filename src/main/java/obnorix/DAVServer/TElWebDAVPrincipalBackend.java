/*
 * Declares the principal store operations a WebDAV server calls. Every operation in this base
 * class throws a not-implemented error, so a usable backend has to override them. collectionExists
 * is built on getPrincipalCollectionSet and so works only once that method is overridden. create
 * builds an instance through a procedure variable bound to the static
 * create__fpcvirtualclassmethod__ on the class passed in.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.DAVCommon.EElWebDAVServerError;

public class TElWebDAVPrincipalBackend extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebDAVPrincipalBackend()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public void beginRead()
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public void beginWrite()
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public void done()
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public long addPrincipal(TElWebDAVPrincipal Principal)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public boolean removePrincipal(TElWebDAVPrincipal Principal)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public boolean removePrincipal(String Id)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public boolean principalExists(String Username)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public final boolean collectionExists(String URL)
	{
		boolean result;
		int i;
		TElStringList List;

		List = new TElStringList();

		try
		{
			// Asks for the collection set with an empty service URL. A false result means no URL
			// is reported as existing.
			result = getPrincipalCollectionSet(SBStrUtils.EmptyString, List);
			if (result)
			{
				{
					final int stop = (List.getCount()-1);
					if (stop >= 0)
					{
						i = -1;
						do
						{
							i++;
							// Needs an exact match through stringEquals. Returning here still runs
							// the finally block that frees List.
							if (SBStrUtils.stringEquals(URL, List.getString(i)))
							{
								result = true;
								return result;
							}
						} while (!(stop <= i));
					}
				}
			}
			// Reached when the getter returns false or no entry matches.
			result = false;
		}
		finally
		{
			Object[] v = new Object[]{List};
			SBUtils.freeAndNil(v);
			List = (TElStringList)v[0];
		}

		return result;
	}

	public TElWebDAVPrincipal findPrincipalByURL(String PrincipalURL)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public TElWebDAVPrincipal findPrincipalByName(String Name)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public boolean getGroupMemberSet(String PrincipalURL, TElStringList Group)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public boolean getGroupMembership(String PrincipalURL, TElStringList Group)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public boolean enumPrincipals(String URL, TElStringList Users)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public boolean getPrincipalCollectionSet(String ServiceURL, TElStringList PrincipalCollection)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public boolean getPrincipalAddressBookHomeSet(String PrincipalURL, TElStringList AddressBookSet)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public boolean getPrincipalCalendarHomeSet(String PrincipalURL, TElStringList CalendarSet)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	// Virtual class constructor: dispatches to the create__fpcvirtualclassmethod__ of the given class
	public static TElWebDAVPrincipalBackend create(Class<? extends TElWebDAVPrincipalBackend> AClass)
	{
		// method starts empty, and target is bound to AClass by method name and parameter types.
		VirtualCreateProcVar method = new VirtualCreateProcVar();
		FpcBaseProcVarType target = new VirtualCreateProcVar(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		// Copies the binding into method, which invoke then calls.
		target.fpcDeepCopy(method);
		return method.invoke();
	}

	public static TElWebDAVPrincipalBackend create__fpcvirtualclassmethod__(Class<? extends TElWebDAVPrincipalBackend> AClass)
	{
		// The base factory ignores AClass and builds this base type.
		return new TElWebDAVPrincipalBackend();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Procedure-variable wrapper whose invoke calls the bound function with no arguments and casts
	 * the result to TElWebDAVPrincipalBackend.
	 */
	private static final class VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateProcVar()
		{
		}

		public VirtualCreateProcVar(Object o, String s, Class[] cs)
		{
			super(o, s, cs);
		}

		public VirtualCreateProcVar(TMethod method)
		{
			super(method);
		}

		public final TElWebDAVPrincipalBackend invoke()
		{
			return (TElWebDAVPrincipalBackend) invokeObjectFunc(new Object[0]);
		}
	}
}
