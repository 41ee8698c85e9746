/*
 * Keeps an ordered list of TElGeneralName objects that it owns: add creates each entry, and
 * remove, clear and Destroy free entries before dropping them from the list. contains, hasCommon
 * and equals compare entries with TElGeneralName.equals and ignore order. loadFromTag fills the
 * list from the fields of a constrained ASN.1 tag, and saveToTag writes it back. findNameByType
 * and containsEmailAddress search the list by name type.
 */
package obnorix.Base;

public class TElGeneralNames extends TSBBaseObject
{
	
	ArrayList FNames = new ArrayList();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElGeneralNames()
	{
	}
	
	public void Destroy()
	{
		clear();
		Object[] namesRef = {FNames};
		SBUtils.freeAndNil(namesRef);
		FNames = (ArrayList)namesRef[0];
		super.Destroy();
	}
	
	public final int getCount()
	{
		return FNames.getCount();
	}
	
	public final TElGeneralName getName(int Index)
	{
		return (TElGeneralName)(FNames.getItem(Index));
	}
	
	/**
	 * Returns the new entry's index, which loadFromTag and assign use to reach the empty name just
	 * added.
	 */
	public final int add()
	{
		int Result = 0;
		int R = 0;
		TElGeneralName Name = new TElGeneralName();
		R = FNames.add_2((Object)Name);
		Result = R;
		return Result;
	}
	
	public final void remove(int Index)
	{
		if ((Index < 0) || (FNames.getCount() <= Index))
			throw new EElCertificateError("List index out of bounds");
		Object[] nameRef = {(TElGeneralName)(FNames.getItem(Index))};
		SBUtils.freeAndNil(nameRef);
		TElGeneralName name = (TElGeneralName)nameRef[0];
		FNames.removeAt(Index);
	}
	
	/**
	 * True when every name in Names matches some name here, so an empty Names gives true.
	 */
	public final boolean contains(TElGeneralNames Names)
	{
		boolean Result = false;
		int j = 0;
		int i = 0;
		TElGeneralName name = null;
		boolean found = false;
		Result = true;
		for (i = 0; i <= Names.getCount() - 1; i++)
		{
			name = Names.getName(i);
			found = false;
			for (j = 0; j <= getCount() - 1; j++)
			{
				if (name.equals(getName(j)))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				Result = false;
				break;
			}
		}
		return Result;
	}
	
	public final boolean hasCommon(TElGeneralNames Names)
	{
		boolean Result = false;
		int j = 0;
		int i = 0;
		TElGeneralName name = null;
		Result = false;
		for (i = 0; i <= getCount() - 1; i++)
		{
			name = getName(i);
			for (j = 0; j <= Names.getCount() - 1; j++)
			{
				if (name.equals(Names.getName(j)))
				{
					Result = true;
					break;
				}
			}
			if (Result)
				break;
		}
		return Result;
	}
	
	public final boolean equals(TElGeneralNames Names)
	{
		boolean Result = false;
		// Only the counts and containment in both directions are checked, so duplicates do not
		// matter: {a, a, b} and {a, b, b} compare equal.
		Result = (Names.getCount() == getCount()) && contains(Names) && Names.contains(this);
		return Result;
	}
	
	public final void clear()
	{
		for (int i = 0, _ref = FNames.getCount() - 1; i <= _ref; i++)
		{
			Object[] nameRef = {(TElGeneralName)(FNames.getItem(i))};
			SBUtils.freeAndNil(nameRef);
			TElGeneralName name = (TElGeneralName)nameRef[0];
		}
		FNames.clear();
	}
	
	public final boolean loadFromTag(TElASN1ConstrainedTag Tag, boolean DirectoryNamesAllowed)
	{
		boolean Result = false;
		int i = 0;
		int j = 0;
		
		// Starts from an empty list, so earlier entries never mix with the loaded ones.
		clear();
		Result = true;
		for (i = 0; i <= Tag.getCount() - 1; i++)
		{
			j = add();
			// j is the last index, so remove(j) below drops exactly the entry just added. An
			// unreadable field makes the result false, but the loop goes on with the next field.
			if (!getName(j).loadFromTag(Tag.getField(i)))
			{
				if (DirectoryNamesAllowed && Tag.getField(i).checkType((byte)(48), true))
				{
					getName(j).getDirectoryName().loadFromTag(((TElASN1ConstrainedTag)Tag.getField(i)), false);
					getName(j).setNameType(TSBGeneralName.gnDirectoryName);
				}
				else
				{
					remove(j);
					Result = false;
				}
			}
		}
		return Result;
	}
	
	public final boolean saveToTag(TElASN1ConstrainedTag Tag)
	{
		int i = 0;
		int j = 0;
		for (i = 0; i <= getCount() - 1; i++)
		{
			// addField(false) adds a simple field. A name that fails to save has its field
			// removed, so the tag can hold fewer fields than getCount while the result is still
			// true.
			j = Tag.addField(false);
			if (!getName(i).saveToTag(((TElASN1SimpleTag)Tag.getField(j))))
				Tag.removeField(j);
		}
		Tag.setTagId((byte)(48));
		return true;
	}
	
	public final int findNameByType(TSBGeneralName NameType, int StartPos)
	{
		int Result = 0;
		int I = 0;
		I = StartPos;
		// Types are compared by ordinal: with types [A, B, A], a search for A from 1 stops at 2. A
		// StartPos at or past getCount yields -1.
		while ((I < getCount()) && (NameType.fpcOrdinal() != getName(I).getNameType().fpcOrdinal()))
			I++;
		if (I >= getCount())
			I = -1;
		Result = I;
		return Result;
	}
	
	public final boolean containsEmailAddress(String Email)
	{
		boolean Result = false;
		int I = 0;
		boolean S = false;
		I = -1;
		Result = false;
		do
		{
			// Each search resumes one past the last hit, and the loop ends when -1 comes back.
			// Both strings are lowercased, so the match ignores case.
			I = findNameByType(TSBGeneralName.gnRFC822Name, I + 1);
			if (I >= 0)
			{
				S = SBStrUtils.compareStr(SBStrUtils.lowerCase(getName(I).getRFC822Name()), SBStrUtils.lowerCase(Email)) == 0;
				if (S)
				{
					Result = true;
					break;
				}
			}
		}
		while (!(I < 0));
		return Result;
	}
	
	public final void assign(TElGeneralNames Source)
	{
		int I = 0;
		if (!(Source instanceof TElGeneralNames))
			throw new EElCertificateError("Invalid type cast");
		clear();
		for (I = 0; I <= Source.getCount() - 1; I++)
		{
			add();
			getName(I).assign(Source.getName(I));
		}
	}
	
	public final void assignTo(TElGeneralNames Dest)
	{
		if (!(Dest instanceof TElGeneralNames))
			throw new EElCertificateError("Invalid type cast");
		Dest.assign(this);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
