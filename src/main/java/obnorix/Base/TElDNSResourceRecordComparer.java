package obnorix.Base;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

/**
 * This is a "comparer" class that orders RR by their raw data.
 */
class TElDNSResourceRecordComparer
    extends TObject
    implements Comparator
{
    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElDNSResourceRecordComparer() {
    		super();
    }
    
    
    public static void  fpc_init_typed_consts_helper() {
    }
    
    /**
     * Compares the records' raw data byte by byte; a shorter prefix sorts first.
     */
    public final int compare(Object d1, Object d2) {
        // d1 is named right and d2 left, so the comparisons below are phrased in terms of right
        // against left.
        TElDNSResourceRecord right = (TElDNSResourceRecord)d1;
        TElDNSResourceRecord left = (TElDNSResourceRecord)d2;
        
        //Compare data.
        int lLen = left.getData() == null ? 0 : left.getData().length;
        int rLen = right.getData() == null ? 0 : right.getData().length;
        int i;
        for (i = 0; i < lLen && i < rLen; i ++) {
            // Bytes are compared as unsigned values, so 0x80 sorts after 0x7F.
            if ((right.getData()[i] & 0xFF) > (left.getData()[i] & 0xFF)) {
                return 1;
            } else {
                if ((right.getData()[i] & 0xFF) < (left.getData()[i] & 0xFF)) {
                    return -1;
                }
            }
        }
        
        // If one array is a prefix of the other, the shorter one sorts first. Two null or empty
        // arrays compare equal.
        if (i == lLen && i < rLen) {
            return 1;
        }
        
        if (i == rLen && i < lLen) {
            return -1;
        }
        
        return 0;
    }
}
