/*
 * A name-to-value store for XPath variables, kept as two parallel lists in which a name and its
 * value share an index. Values must be node sets, booleans, numbers or strings, and the map owns
 * them: replacing, deleting or clearing an entry frees the old value. Lookups are linear scans
 * that compare names for equality.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElXMLVarMap extends TObject
{
	/**
	 * Names, kept in step index by index with FValues.
	 */
	protected ArrayList FNames;
	protected ArrayList FValues;

	static
	{
		initTypedConsts();
	}

	public static void initTypedConsts()
	{
	}

	/**
	 * Values are freed through clear before the lists themselves are freed.
	 */
	public void Destroy()
	{
		this.clear();
		Object[] objArr1 = null;
		objArr1 = new Object[] { (Object)this.FNames };
		SBUtils.freeAndNil(objArr1);
		this.FNames = (ArrayList)objArr1[0];
		Object[] objArr2 = null;
		objArr2 = new Object[] { (Object)this.FValues };
		SBUtils.freeAndNil(objArr2);
		this.FValues = (ArrayList)objArr2[0];
		super.Destroy();
	}

	/**
	 * Rejects null and any type other than the four value kinds with EElXMLPathError. When the
	 * name already exists, the old value is freed and the new one is stored in the same slot, so
	 * each name appears once. Otherwise the pair is appended to both lists.
	 */
	public final void add(String name, TObject val)
	{
		int i;

		if ((val == null) || (!(val instanceof TElXMLNodeSet) && !(val instanceof TElBoolean)
			&& !(val instanceof TElNumber) && !(val instanceof TElString)))
		{
			throw new EElXMLPathError(725083, "Incorrect value");
		}

		{
			final int to__1 = this.FNames.getCount() - 1;

			if (to__1 >= 0)
			{
				i = 0;
				do
				{
					final int i__0 = i;

					{
						// Scans all names and stops at the first exact match.
						if (system.fpc_unicodestr_compare_equal((String)this.FNames.getItem(i), name) == 0)
						{
							((TObject)this.FValues.getItem(i)).Free();
							this.FValues.setItem(i, val);
							return;
						}
					}
					i = i__0 + 1;
				}
				while (to__1 >= i);
			}
		}

		this.FNames.add(name);
		this.FValues.add_2(val);
	}

	/**
	 * Wraps the boolean in a new TElBoolean marked as not NaN. The map then owns it.
	 */
	public final void addBoolean(String name, boolean val)
	{
		TElBoolean temp = new TElBoolean();

		temp.m_bValue = val;
		temp.m_bIsNaN = false;
		this.add(name, temp);
	}

	public final void addNodeList(String name, TElXMLNodeSet val)
	{
		this.add(name, val);
	}

	/**
	 * Wraps the value with setReal and clears the NaN flag explicitly.
	 */
	public final void addNumber(String name, double val)
	{
		TElNumber temp = new TElNumber();

		temp.setReal(val);
		temp.m_bIsNaN = false;
		this.add(name, temp);
	}

	public final void addString(String name, String val)
	{
		TElString temp = new TElString();

		temp.m_sValue = val;
		temp.m_bIsNaN = false;
		this.add(name, temp);
	}

	/**
	 * Each value is freed and its slot set to null before both lists are emptied.
	 */
	public final void clear()
	{
		{
			final int to__3 = this.FValues.getCount() - 1;
			int i;

			if (to__3 >= 0)
			{
				i = 0;
				do
				{
					final int i__2 = i;

					{
						((TObject)this.FValues.getItem(i)).Free();
						this.FValues.setItem(i, (TObject)null);
					}
					i = i__2 + 1;
				}
				while (to__3 >= i);
			}
		}

		this.FValues.clear();
		this.FNames.clear();
	}

	/**
	 * Frees the value and removes the same index from both lists, keeping them aligned. An unknown
	 * name does nothing.
	 */
	public final void delete(String name)
	{
		{
			final int to__5 = this.FNames.getCount() - 1;
			int i;
			int temp;

			if (to__5 >= 0)
			{
				i = 0;
				do
				{
					final int i__4 = i;

					{
						if (system.fpc_unicodestr_compare_equal((String)this.FNames.getItem(i), name) == 0)
						{
							temp = i;
							((TObject)this.FValues.getItem(temp)).Free();
							this.FValues.removeAt(temp);
							this.FNames.removeAt(temp);
							return;
						}
					}
					i = i__4 + 1;
				}
				while (to__5 >= i);
			}
		}
	}

	/**
	 * Returns the stored object itself, still owned by the map, or null when the name is absent.
	 */
	public final TObject getValue(String name)
	{
		{
			final int to__7 = this.FNames.getCount() - 1;
			int i;

			if (to__7 >= 0)
			{
				i = 0;
				do
				{
					final int i__6 = i;

					{
						if (system.fpc_unicodestr_compare_equal((String)this.FNames.getItem(i), name) == 0)
						{
							return (TObject)this.FValues.getItem(i);
						}
					}
					i = i__6 + 1;
				}
				while (to__7 >= i);
			}
		}

		return null;
	}

	public TElXMLVarMap()
	{
		super();
		this.FNames = new ArrayList();
		this.FValues = new ArrayList();
	}
}
