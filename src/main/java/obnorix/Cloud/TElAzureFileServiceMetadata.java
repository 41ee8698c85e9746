/*
 * Stores metadata as name/value pairs in two string lists kept in step. Index i in FNames always
 * pairs with index i in FValues, because add, remove, clear and assign each change both lists
 * together. getCount reports the names list's size.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/*
 * Describes a set of metadata items.
 */
public class TElAzureFileServiceMetadata extends TSBBaseObject
{
	protected TElStringList FNames = new TElStringList();
	protected TElStringList FValues = new TElStringList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Index-based readers are passed straight to the string lists, so out-of-range indexes are
	 * handled there.
	 */
	protected final String getNames(int index)
	{
		return FNames.getString(index);
	}

	protected final String getValues(int index)
	{
		return FValues.getString(index);
	}

    public final void clear()
	{
		FNames.clear();
		FValues.clear();
    }	

	/**
	 * Clears first, so passing null leaves this set empty; otherwise each pair is copied in order,
	 * and duplicates are kept.
	 */
	public final void assign(TElAzureFileServiceMetadata value)
	{
		int i;

		clear();
		if ((Object)value == null)
			return;

		for (i = 0; i <= value.getCount() -1; i++)
		{
			FNames.add(value.getNames(i));
			FValues.add(value.getValues(i));
		}
	}	
	
	@Override
	public void Destroy()
	{
		Object[] namesHolder = {FNames};
		SBUtils.freeAndNil(namesHolder);
		FNames = (TElStringList) namesHolder[0];
		Object[] valuesHolder = {FValues};
		SBUtils.freeAndNil(valuesHolder);
		FValues = (TElStringList) valuesHolder[0];

        super.Destroy();
	}
	
	public final int getCount()
	{
		return FNames.getCount();
	}
	
	/**
	 * Removes from both lists at the same index so later pairs stay aligned.
	 */
	public final void remove(int index)
	{
		FNames.removeAt(index);
		FValues.removeAt(index);
	}
	
	/**
	 * Returns the index the names list assigned; the value is appended to the other list in step.
	 */
	public final int add(String name, String value)
	{
		int i;

		i = FNames.add(name);
		FValues.add(value);

		return i;
	}
	
	/*
	 * Returns the value of the first item whose name matches (case-insensitive),
	 * or an empty string when there is none.
	 */
	public final String valueByName(String name)
	{
		int i;

		for (i = 0; i <= FNames.getCount() - 1; i++)
		{
			if (SBStrUtils.stringEquals(FNames.getString(i), name, true))
			{
				return FValues.getString(i);
			}
		}

		return SBStrUtils.EmptyString;
	}

	public final String getName(int index)
	{
		return getNames(index);
	}

	public final String getValue(int index)
	{
		return getValues(index);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final String tElAzureFileServiceMetadata$Names$public$getter$96(int index)
	{
		return getNames(index);
	}

	public final String tElAzureFileServiceMetadata$Values$public$getter$99(int index)
	{
		return getValues(index);
	}
}
