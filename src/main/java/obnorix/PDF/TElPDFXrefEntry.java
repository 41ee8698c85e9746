package obnorix.PDF;

import org.freepascal.rtl.TObject;

/**
 * <p>Represents a single Entry in a cross-reference section.</p>
 */
public class TElPDFXrefEntry extends TObject
{
	/**
	 * Owning file; the entry adds itself to the owner's FOwnedObjects.
	 */
	TElPDFFile FOwner;	

	/// <summary><p>Specifies type of the cross-reference entry (generic or object stream).</p></summary>
	/// <remarks><p>Entries of type <code>etGeneric</code> use <code>ObjN</code>, <code>GenN</code> and <code>Ofs</code>.</p>
	/// <p>Entries of type <code>etObjStream</code> specify objects contained within other objects and use <code>ObjN</code>, <code>GenN</code>, <code>StreamObj</code> and <code>StreamIndex</code>.</p></remarks>
	public TPDFXrefEntryType getEntryType()
	{
		TPDFXrefEntryType result = TPDFXrefEntryType.etGeneric;
		result = FEntryType;
		return result;
	}

	TPDFXrefEntryType FEntryType;
	/// <summary>Specifies object number of the entry.</summary>
	int ObjN;
	/// <summary>Specifies generation number of the entry.</summary>
	int GenN;
	/// <summary><p>Specifies position of the referenced object within the file.</p></summary>
	/// <remarks><p>The property is valid only if <code>EntryType</code> equals <code>etGeneric</code>.</p></remarks>
	long Ofs;
	/// <summary>Specifies object number of the object stream containing the actual entry.</summary>
	int FStreamObj;
	/// <summary>Specifies index of the actual entry within the object stream.</summary>
	int FStreamIndex;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Registers the entry with the owner, which must not be null. Every entry starts as etGeneric
	 * with all numbers set to zero.
	 */
	public TElPDFXrefEntry(TElPDFFile owner)
	{
		FOwner = owner;
		owner.FOwnedObjects.add_2((Object)this);
		FEntryType = TPDFXrefEntryType.etGeneric;
		ObjN = 0;
		GenN = 0;
		Ofs = 0;
		FStreamObj = 0;
		FStreamIndex = 0;
	}

	/**
	 * Leaves all fields at Java defaults, including a null FEntryType.
	 */
	public TElPDFXrefEntry()
	{
	}

	/**
	 * Clears only the owner link; the entry stays in the owner's FOwnedObjects list.
	 */
	@Override
	public void Destroy()
	{
		FOwner = null;
		super.Destroy();
	}
}
