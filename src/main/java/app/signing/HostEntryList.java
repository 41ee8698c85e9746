/*
 * List of HostEntry items. addEntry wraps a key and value in a new entry and passes it to
 * addAndIndex, findValue scans the entries for a key, and getEntry casts a stored item back to
 * HostEntry.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public class HostEntryList extends BaseItemList {

    public int addEntry(String key, String value) {
        HostEntry entry = new HostEntry(key, value);
        return addAndIndex(entry);
    }

    @Override
    public BaseItemList createEmpty() {
        return new HostEntryList();
    }

    // Case-insensitive lookup; returns an empty string when the key is absent.
    public String findValue(String key) {
        // Scans linearly from index 0, so when keys are duplicated the first match wins. An empty
        // list skips the loop and returns "".
        int count = count();
        if (count - 1 >= 0) {
            int index = 0;
            for (;;) {
                HostEntry entry = getEntry(index);
                if (SBStrUtils.stringEquals(entry.getKey(), key, true)) {
                    entry = getEntry(index);
                    return entry.getValue();
                }
                if (index == count - 1) break;
                index++;
            }
        }
        return "";
    }

    @Override
    public Item createItem() {
        return new HostEntry();
    }

    public HostEntry getEntry(int idx) {
        return (HostEntry) fetch(idx);
    }
}
