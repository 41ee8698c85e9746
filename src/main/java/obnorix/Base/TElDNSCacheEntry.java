/*
 * Holds one cached DNS message together with its key, which is the first question's name and
 * resource code. It also keeps the UTC time the message was stored or last replaced and its links
 * in the cache's recency queue. The entry owns the message and frees it in Destroy.
 */
package obnorix.Base;

import java.util.Date;

class TElDNSCacheEntry extends TSBBaseObject{
    protected Date FAdded;
    protected String FName;
    protected short FResourceCode;
    protected TElDNSCacheEntry FEntryPrev;
    protected TElDNSCacheEntry FEntryNext;
    protected TElDNSMessage FValue;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * True once the current time is past FAdded plus the given seconds; 0 or less never ages an
     * entry. Added at 12:00:00 with 120 seconds, it turns true after 12:02:00.
     */
    protected final boolean isOlder(int seconds){
        return (seconds > 0) && (SBDateUtils.dateTimeCompare(SBDateUtils.dateTimeUtcNow(),
                SBDateUtils.dateTimeAddSeconds(FAdded, seconds)) > 0);
    }

    /**
     * Orders two entries the way the instance compare does: names without case first, then
     * resource codes as unsigned 16-bit values.
     */
    protected static int compare(Class<? extends TElDNSCacheEntry> entryClass, TElDNSCacheEntry entry1, TElDNSCacheEntry entry2){
        int tmp;
        tmp = SBStrUtils.stringCompareIgnoreCase(entry1.getName(), entry2.getName());
        if((tmp == 0) && ((entry2.getResourceCode() & 0xFFFF) != (entry1.getResourceCode() & 0xFFFF)))
            if((entry2.getResourceCode() & 0xFFFF) <= (entry1.getResourceCode() & 0xFFFF))
                tmp = 1;
            else
                tmp = -1;

        return tmp;
    }

    public TElDNSCacheEntry(TElDNSMessage value){
        super();
        FResourceCode = (short)(value.getQuestions().getItem(0).getResourceCode() & 0xffff);
        FName = value.getQuestions().getItem(0).getName();
        FAdded = SBDateUtils.dateTimeUtcNow();
        this.setValue(value);
    }

    @Override
    public void Destroy(){
        String[] name = {FName};
        SBUtils.releaseString(name);
        FName = name[0];
        //the entry owns the cached message
        Object[] value = {FValue};
        SBUtils.freeAndNil(value);
        FValue = (TElDNSMessage) value[0];
        setNext(null);
        setPrev(null);
        super.Destroy();
    }

    public TElDNSCacheEntry(){
    }

    /**
     * Compares this entry with a key and is negative when this entry sorts first. Codes are masked
     * with 0xFFFF so they compare as unsigned: code 0x8001, stored as the short -32767, sorts
     * after code 1.
     */
    protected final int compare(String name, short resourceCode){
        int tmp;
        tmp = SBStrUtils.stringCompareIgnoreCase(this.getName(), name);
        if((tmp == 0) && ((this.getResourceCode() & 0xFFFF) != (resourceCode & 0xFFFF)))
            if((this.getResourceCode() & 0xFFFF) < (resourceCode & 0xFFFF))
                tmp = -1;
            else
                tmp = 1;

        return tmp;
    }

    public static void fpc_init_typed_consts_helper() {}

    public Date getAdded(){
        return FAdded;
    }

    public String getName(){
        return FName;
    }

    public TElDNSCacheEntry getNext(){
        return FEntryNext;
    }

    public TElDNSCacheEntry getPrev(){
        return FEntryPrev;
    }

    public short getResourceCode(){
        return (short)(FResourceCode & 0xFFFF);
    }

    public TElDNSMessage getValue(){
        return FValue;
    }

    public void setAdded(Date value){
        FAdded = value;
    }

    public void setNext(TElDNSCacheEntry value){
        FEntryNext = value;
    }

    public void setPrev(TElDNSCacheEntry value){
        FEntryPrev = value;
    }

    public void setValue(TElDNSMessage value){
        FValue = value;
    }
}
