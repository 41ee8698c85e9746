package obnorix.MIME;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/** 
 * The TElMailAddressGroup class is a descriptor for group of mail addresses.
 */
public class TElMailAddressGroup extends obnorix.Base.TSBBaseObject
{
    protected String fName = "";
    protected ArrayList fAddresses = new ArrayList();
    static 
    {
       fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
       
    }    protected final void addAddress(TElMailAddress AAddress)
    {
        if (AAddress!=null)
        	fAddresses.add_2(AAddress);
    }

    public final TElMailAddress addAddress(String AAlias, String AAddress)
    {
        TElMailAddress result = null;
// The group owns the new address and frees it in clear, deleteAddress or Destroy.
result = new TElMailAddress(AAlias, AAddress);
fAddresses.add_2(result);
        return result;
    }

    /** 
    * Clears object properties.
    */
    public final void clear()
    {
        int i;
fName = "";
if (fAddresses!=null)
{
	// Each slot is set to null before its address is freed, so the list never refers to a freed
	// object.
	i = fAddresses.getCount() - 1;
	while (i>=0)
	{
		TElMailAddress fa = (TElMailAddress) (fAddresses.getItem(i));
		fAddresses.setItem(i, null);
		Object[] holder = new Object[] { fa };
		obnorix.Base.SBUtils.freeAndNil(holder);
		fa = (TElMailAddress) (holder[0]);
		i--;
	}
	fAddresses.clear();
}
    }

    /** 
    * Returns a copy of this group and its addresses.
    */
    public final TElMailAddressGroup clone_2()
    {
        TElMailAddressGroup result = new TElMailAddressGroup();
        int i;
result.setName(this.getName());
for (int stop = this.fAddresses.getCount() - 1, i2 = 0; i2 <= stop; i2++)
{
	i = i2;
	TElMailAddress a = (TElMailAddress) (this.fAddresses.getItem(i));
	// Addresses are deep-copied, so the clone and the original can be freed independently.
	if (a!=null)
		result.addAddress(a.clone_2());
}
        return result;
    }

    /** 
    * Deletes address from group.
    */
    public final void deleteAddress(int AIndex)
    {
        TElMailAddress a;
// Removes the entry and frees the address; any reference the caller still holds must not be used
// afterwards. An out-of-range index is not checked here.
a = (TElMailAddress) (fAddresses.getItem(AIndex));
fAddresses.removeAt(AIndex);
Object[] holder = new Object[] { a };
obnorix.Base.SBUtils.freeAndNil(holder);
a = (TElMailAddress) (holder[0]);
    }

    /** 
    * Releases the addresses and the group name.
    */
    @Override
    public void Destroy()
    {
        // clear must run first because it frees the addresses through the list that is released
        // next.
        clear();
Object[] holder = new Object[] { fAddresses };
obnorix.Base.SBUtils.freeAndNil(holder);
fAddresses = (ArrayList) (holder[0]);
String[] nameHolder = new String[] { fName };
SBUtils.releaseString(nameHolder);
fName = nameHolder[0];
super.Destroy();
    }

    /** 
    * Returns mail address with the given index, or null if the index is out of range.
    */
    public final TElMailAddress getAddress(int AIndex)
    {
        TElMailAddress result = null;
result = null;
// This is the only bounds-checked accessor; deleteAddress relies on the list's own check.
if (AIndex<0 || fAddresses.getCount()<=AIndex)
	return result;
result = (TElMailAddress) (fAddresses.getItem(AIndex));
        return result;
    }

    /** 
    * Returns the number of mail addresses in a group.
    */
    public final int getAddressesCount()
    {
        int result = 0;
result = fAddresses.getCount();
        return result;
    }

    /** 
    * Returns the index of the given mail address in the group.
    */
    public final int indexOfAddress(TElMailAddress AAddress)
    {
        int result = 0;
// Compares instances, so an equal copy of a stored address is not found.
result = fAddresses.indexOf(AAddress);
        return result;
    }

    public String getName()
    {
        return fName;
    }

    public void setName(String value)
    {
        fName = value;
    }

    public TElMailAddressGroup()
    {
        super();
        this.fName = "";
        this.fAddresses = new ArrayList();
    }

}
