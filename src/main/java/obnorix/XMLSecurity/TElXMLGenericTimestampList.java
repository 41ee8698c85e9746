/*
 * Gives typed access to the inherited FTimestamps container for generic timestamps. add ignores
 * null and returns -1, otherwise the new index. getTimestamp_2 rejects any index outside
 * 0..getCount()-1 before casting, and insert passes straight to the container without checks.
 */
package obnorix.XMLSecurity;

import obnorix.XML.EElXMLAdESError;

public class TElXMLGenericTimestampList extends TElXMLCustomTimestampList {
    public final int add(TElXMLGenericTimestamp ATimestamp) {
        if (ATimestamp != null) {
            return FTimestamps.add_2(ATimestamp);
        } else {
            return -1;
        }
    }

    public final TElXMLGenericTimestamp getTimestamp_2(int Index) {
        // With 3 items, an Index of 3 or -1 throws, while 0 to 2 return an item.
        if ((Index < 0) || (getCount() <= Index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        return (TElXMLGenericTimestamp) FTimestamps.getItem(Index);
    }

    public final void insert(int Index, TElXMLGenericTimestamp Item) {
        FTimestamps.insert(Index, Item);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
