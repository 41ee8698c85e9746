/*
 * Holds CardDAV settings for the server: an on/off switch, a list of address book URLs, size and
 * match limits, an extended MKCOL switch and three event handler objects. The URL list is created
 * in the constructor, owned by this object and freed in Destroy. Its getter hands out the list
 * itself, so callers fill it in place. Event getters return a new object passed to the stored
 * event's fpcDeepCopy, while setters call fpcDeepCopy on the argument with the stored event, so
 * the stored event objects keep their identity.
 */
package obnorix.DAVServer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElCardDAVOptions extends TSBBaseObject
{
    protected TSBWebDAVCheckIfAddressBookEvent FOnCheckIfAddressBook;
    protected TSBWebDAVSetAsAddressBookEvent FOnSetAsAddressBook;
    protected TSBCheckUIDUniquenessEvent FOnCheckUIDUniqueness;
    protected boolean FUseCardDAV;
    /**
     * Has no setter; the list changes only through the object that getAddressBookURLs returns.
     */
    protected TElStringList FAddressBookURLs;
    protected int FMaxResourceSize;
    protected int FNumberOfMatchesLimit;
    protected boolean FAllowExtendedMkCol;
    public TElCardDAVOptions()
    {
        super();
        FOnCheckIfAddressBook = new TSBWebDAVCheckIfAddressBookEvent();
        FOnSetAsAddressBook = new TSBWebDAVSetAsAddressBookEvent();
        FOnCheckUIDUniqueness = new TSBCheckUIDUniquenessEvent();
        FUseCardDAV = false;
        FAddressBookURLs = new TElStringList();
        FMaxResourceSize = 0;
        FNumberOfMatchesLimit = 1000;
        FAllowExtendedMkCol = true;
    }

    public void Destroy()
    {
        // Only the URL list is freed here. The array lets freeAndNil change the reference, and the
        // field takes back whatever it left in ref[0].
        Object[] ref = {FAddressBookURLs};
        SBUtils.freeAndNil(ref);
        FAddressBookURLs = (TElStringList)ref[0];
        super.Destroy();
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElStringList getAddressBookURLs()
    {
        return FAddressBookURLs;
    }

    public boolean getAllowExtendedMkCol()
    {
        return FAllowExtendedMkCol;
    }

    public int getMaxResourceSize()
    {
        return FMaxResourceSize;
    }

    public int getNumberOfMatchesLimit()
    {
        return FNumberOfMatchesLimit;
    }

    public TSBWebDAVCheckIfAddressBookEvent getOnCheckIfAddressBook()
    {
        // A fresh event object is built on every call and handed to the stored event's
        // fpcDeepCopy, so callers never receive the field itself.
        TSBWebDAVCheckIfAddressBookEvent result = new TSBWebDAVCheckIfAddressBookEvent();
        FOnCheckIfAddressBook.fpcDeepCopy(result);
        return result;
    }

    public TSBCheckUIDUniquenessEvent getOnCheckUIDUniqueness()
    {
        TSBCheckUIDUniquenessEvent result = new TSBCheckUIDUniquenessEvent();
        FOnCheckUIDUniqueness.fpcDeepCopy(result);
        return result;
    }

    public TSBWebDAVSetAsAddressBookEvent getOnSetAsAddressBook()
    {
        TSBWebDAVSetAsAddressBookEvent result = new TSBWebDAVSetAsAddressBookEvent();
        FOnSetAsAddressBook.fpcDeepCopy(result);
        return result;
    }

    public boolean getUseCardDAV()
    {
        return FUseCardDAV;
    }

    public void setAllowExtendedMkCol(boolean newValue)
    {
        FAllowExtendedMkCol = newValue;
    }

    public void setMaxResourceSize(int newValue)
    {
        FMaxResourceSize = newValue;
    }

    /**
     * Stored as given, with no range check; the constructor starts it at 1000.
     */
    public void setNumberOfMatchesLimit(int newValue)
    {
        FNumberOfMatchesLimit = newValue;
    }

    public void setOnCheckIfAddressBook(TSBWebDAVCheckIfAddressBookEvent newValue)
    {
        // The field keeps its own object and is only passed to newValue.fpcDeepCopy; a null
        // newValue throws NullPointerException.
        newValue.fpcDeepCopy(FOnCheckIfAddressBook);
    }

    public void setOnCheckUIDUniqueness(TSBCheckUIDUniquenessEvent newValue)
    {
        newValue.fpcDeepCopy(FOnCheckUIDUniqueness);
    }

    public void setOnSetAsAddressBook(TSBWebDAVSetAsAddressBookEvent newValue)
    {
        newValue.fpcDeepCopy(FOnSetAsAddressBook);
    }

    public void setUseCardDAV(boolean newValue)
    {
        FUseCardDAV = newValue;
    }

}
