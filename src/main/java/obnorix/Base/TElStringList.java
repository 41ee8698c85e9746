/*
 * Keeps an ordered list of strings and a second list of attached objects, the two aligned by
 * index, so every insert, remove, swap and sort moves both together. Change notifications go to
 * fOnChange, but between beginUpdate and endUpdate they are held back and sent once at the end.
 * When sorted, additions go to their binary-search position and positional inserts throw. Entries
 * of the form name=value can be looked up, read and replaced by name, and the whole list converts
 * to and from CRLF-separated text, UTF-8 streams and files.
 */
package obnorix.Base;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;

public class TElStringList extends java.util.ArrayList {

    /**
     * Objects attached to the strings, one slot per string at the same index; a string added
     * without an object gets null here so the two lists stay the same length.
     */
    protected ArrayList fObjects;

    /**
     * Within this class, this field and FDelimiter are only copied by assignDeep.
     */
    protected char FQuoteChar;

    protected char FDelimiter;

    protected boolean fCaseSensitive;

    protected boolean fSorted;

    /**
     * Nesting depth of beginUpdate calls; while it is above zero, triggerChange only sets fChanged
     * instead of notifying.
     */
    protected int FUpdating;

    /**
     * Records that a change happened while updates were held, so the outermost endUpdate sends one
     * notification.
     */
    protected boolean fChanged;

    /**
     * Within this class, this is only copied by assignDeep.
     */
    protected boolean fUnicode;

    protected TJNotifyEvent fOnChange = new TJNotifyEvent();

    static {
        fpc_init_typed_consts_helper();
    }

    public final int getCount() {
        return size();
    }

    public final Object getItem(int index) {
        return this.get(index);
    }

    public final void setItem(int index, Object value) {
        this.set(index, value);
    }
    
    public final int add(String s) {
        return addObject(s, null);
    }

    /**
     * Stores the pair as the single string key=value, which name, value and indexOfName later
     * split at the first '='.
     */
    public final int add(String key, String value) {
        String[] line = new String[1];
        line[0] = "";
        system.fpc_unicodestr_concat_multi(line, new String[] { key, "=", value });
        return addObject(line[0], null);        
    }    
    
    /**
     * Returns the index where the pair landed. The update bracket turns the triggerChange below
     * into one notification sent by endUpdate, or into a held change if an outer update is open.
     */
    public final int addObject(String s, Object o) {
        int result = 0;
        this.beginUpdate();
        try
        {
            // Unsorted lists append. Sorted lists insert at the first position whose string is not
            // less than s, so a duplicate goes before its equal neighbours; e.g. adding "b" to
            // ["a","c"] gives index 1.
            if (!getSorted()) 
                result = getCount(); 
            else {
                int[] index = new int[] { result };
                this.find(s, index);
                result = index[0];
            }

            this.add(result, s);
            // Inserting the object at the same index keeps it paired with its string.
            this.fObjects.add(result, o);
            this.triggerChange();
        }
        finally
        {
            this.endUpdate();
        }
        return result;
    }

    @Override
    public void clear() {
        super.clear();
        this.fObjects.clear();
        this.triggerChange();
    }

    @Override
    public Object clone() {
        // The superclass clone copies the string slots; the object list and the event are then
        // replaced with fresh copies so the clone does not share them with this list.
        TElStringList result = (TElStringList) super.clone();
        result.fObjects = (ArrayList) this.fObjects.clone();
        result.fOnChange = new TJNotifyEvent();
        this.fOnChange.fpcDeepCopy(result.fOnChange);
        return result;
    }

    public boolean containsObject(Object o) {
        return this.fObjects.contains(o);
    }

    public TElStringList(String text) {
        this.fObjects = new ArrayList();
        setText(text);
    }

    /**
     * With no comparator both arguments are cast to String and use natural String order, so a null
     * comparator needs String items.
     */
    protected final int doCompare(Object p1, Object p2, Comparator comparator) {
        int result = 0;
        if (comparator == null) {
            result = ((String)(p1)).compareTo((String)(p2));
        }
        else {
            result = comparator.compare(p1, p2);
        }
        return result;
    }

    /**
     * Each setString call notifies on its own, so outside an update bracket one exchange can send
     * three change events.
     */
    public void exchange(int index1, int index2) {
        Object o = null;
        String tempS = this.getString(index1);
        this.setString(index1, this.getString(index2));
        this.setString(index2, tempS);
        o = this.fObjects.getItem(index1);
        this.fObjects.setItem(index1, this.fObjects.getItem(index2));
        this.fObjects.setItem(index2, o);
        this.triggerChange();
    }

    /**
     * Sorted lists use a lower-bound binary search with String.compareTo. On a match it keeps
     * searching to the left, so index[0] ends on the first equal entry, and on a miss it ends on
     * the insertion point. Example: in ["a","b","b","c"] looking for "b", i=1 matches, h becomes
     * 0, the loop ends and index[0]=1. Unsorted lists fall back to indexOf, giving -1 when nothing
     * is found.
     */
    public boolean find(String s, int[] index) {
        boolean result = false;
        index[0] = 0;
        if (this.getSorted()) {
            int l = 0;
            int h = 0;
            l = 0;
            h = this.getCount() - 1;
            while (h >= l) {
                // The addition binds before the unsigned shift, so this is the midpoint of l and
                // h.
                int i = l + h >>> 1;
                int c = this.getString(i).compareTo(s);
                if (c >= 0) {
                    h = i - 1;
                    if (c == 0) {
                        l = i;
                        result = true;
                    }
                }
                else {
                    l = i + 1;
                }
            }
            index[0] = l;
        }
        else {
            index[0] = this.indexOf(s);
            if (index[0] >= 0) 
                result = true; 
            else 
                result = false;
        }
        return result;
    }

    /**
     * A range running past the end is cut to the objects that exist; e.g. index 3, count 5 on five
     * objects copies only indexes 3 and 4.
     */
    public ArrayList getObjectsRange(int index, int count) {
        ArrayList result = null;
        if (index + count > this.fObjects.getCount()) {
            count = this.fObjects.getCount() - index;
        }
        result = new ArrayList(count);
        int first = 0;
        int last = 0;
        first = 0;
        last = count - 1;
        if (last >= first) {
            do {
                result.setItem(first, this.fObjects.getItem(first + index));
                first = first + 1;
            }
            while (!(last < first));
        }
        return result;
    }

    public final String getString(int index) {
        return (String)this.get(index);
    }

    /**
     * Every line, the last included, is followed by CRLF, so an empty list gives an empty string;
     * setText reads such text back without an extra empty line.
     */
    public final String getText() {
        StringBuilder result = null;
        result = new StringBuilder();
        int first = 0;
        int last = 0;
        first = 0;
        last = this.getCount() - 1;
        if (last >= first) {
            do {
                result.append(this.getString(first));
                result.append("\r\n");
                first = first + 1;
            }
            while (!(last < first));
        }
        return result.toString();
    }

    /**
     * Scans indexes start to start+count-1 from the front and returns the first match, or -1 when
     * count is zero or less. Without case sensitivity both sides are lowercased with SBStrUtils
     * before comparing.
     */
    public final int indexOf(String s, int start, int count) {
        int result = 0;
        result = -1;
        String lowerS;
        String value;
        if (!this.fCaseSensitive) {
            lowerS = SBStrUtils.stringToLower(s);
            int last = start + count - 1;
            if (last >= start) {
                int i = start - 1;
                do
                {
                    i = i + 1;
                    value = this.getString(i);
                    value = SBStrUtils.stringToLower(value);
                    // A compare result of 0 counts as equal.
                    if (system.fpc_unicodestr_compare_equal(value, lowerS)==0) {
                        result = i;
                        break;
                    }
                }
                while (!(last <= i));
            }
        }
        else {
            int last = start + count - 1;
            if (last >= start) {
                int i = start - 1;
                do
                {
                    i = i + 1;
                    if (system.fpc_unicodestr_compare_equal(this.getString(i),s)==0) {
                        result = i;
                        break;
                    }
                }
                while (!(last <= i));
            }
        }
        return result;
    }

    public final int indexOf(String s, int start) {
        return this.indexOf(s, start, this.getCount() - start);
    }

    /**
     * Sorted lists use the binary search, which compares case-sensitively even when fCaseSensitive
     * is false; unsorted lists do the linear scan, which honours that flag.
     */
    public final int indexOf(String s) {
        int result = 0;
        if (this.getSorted()) {
            int[] t = new int[] { result };
            result = this.find(s, t) ? t[0] : -1;
        }
        else {
            result = this.indexOf(s, 0, this.getCount());
        }
        return result;
    }

    /**
     * The search key is lowercased once up front, and each entry's name is lowercased only in
     * case-insensitive mode.
     */
    public final int indexOfName(String s) {
        int result = 0;
        String lowerName = "";
        lowerName = SBStrUtils.stringToLower(s);
        result = -1;
        int first = 0;
        int last = 0;
        first = 0;
        last = this.getCount() - 1;
        if (last >= first) {
            do {
                String entryS = this.getString(first);
                // Positions are 1-based here: for "Port=80" the '=' sits at 5 and the name is the
                // substring from 1 of length 4, "Port". Entries where '=' is not found at position
                // 1 or later are skipped; an entry starting with '=' has an empty name.
                int ind = SBStrUtils.stringIndexOf(entryS, (char)61);
                if (ind >= 1) {
                    if (!this.getCaseSensitive()) {
                        entryS = SBStrUtils.stringToLower(SBStrUtils.stringSubstring(entryS, 1, ind - 1));
                        if (system.fpc_unicodestr_compare_equal(entryS,lowerName)==0) {
                            result = first;
                            break;
                        }
                    }
                    else {
                        if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringSubstring(entryS, 1, ind - 1), s)==0) {
                            result = first;
                            break;
                        }
                    }
                }
                first = first + 1;
            }
            while (!(last < first));
        }
        return result;
    }

    public final int indexOfObject(Object o) {
        return this.fObjects.indexOf(o);
    }

    public final int indexOfObject(Object o, int start, int count) {
        int result = -1;
        int last = start + count - 1;
        if (last >= start) {
            int i = start - 1;
            do
            {
                i = i + 1;
                Object val = this.fObjects.get(i);
                // Null-aware equality, so a null o finds slots whose object is null.
                if (val == null ? o == null : val.equals(o)) {
                    result = i;
                    break;
                }
            }
            while (!(last <= i));
        }
        return result;
    }

    public final int indexOfObject(Object o, int start) {
        return this.indexOfObject(o, start, this.fObjects.size() - start);
    }

    public final int insert(int index, String s) {
        int result = 0;
        if (this.getSorted()) {
            throw new EElStringListError("Insertion not allowed on sorted list. Use Add instead.");
        }
        this.add(index, s);
        // Keeps the object list aligned by giving the new string a null object.
        this.fObjects.insert(index, null);
        this.triggerChange();
        result = index;
        return result;
    }

    public final int insertObject(int index, String s, Object o) {
        int result = 0;
        if (this.getSorted()) {
            throw new EElStringListError("Insertion not allowed on sorted list. Use Add instead.");
        }
        this.add(index, s);
        this.fObjects.insert(index, o);
        this.triggerChange();
        result = index;
        return result;
    }

    /**
     * All of the collection's items are inserted as strings starting at index, then one null
     * object is inserted for each so the lists stay aligned.
     */
    public final void insertRange(int index, Collection collection) {
        if (this.getSorted()) {
            throw new EElStringListError("Insertion not allowed on sorted list. Use Add instead.");
        }
        this.addAll(index, collection);
        int i = 0;
        int last = collection.size()-1;
        int last1 = last;
        if (last1 >= 0) {
            i = -1;
            do
            {
                i = i + 1;
                this.fObjects.insert(index + i, null);
            }
            while (!(last <= i));
        }
        this.triggerChange();
    }

    public final int lastIndexOf(String s, int start) {
        return this.lastIndexOf(s, start, this.getCount() - start);
    }

    /**
     * Scans backward from start+count-1 down to start and returns the highest matching index, or
     * -1. Case-insensitive mode lowercases with String.toLowerCase rather than SBStrUtils.
     */
    public final int lastIndexOf(String s, int start, int count) {
        int result = 0;
        String value = "";
        result = -1;

        if (!this.fCaseSensitive) {
            value = s.toLowerCase();
            int last = start;
            int first = start + count;
            if (last <= first - 1) {
                do
                {
                    first = first - 1;
                    String currStr = this.getString(first).toLowerCase();
                    if (currStr.equals(value)) {
                        result = first;
                        break;
                    }
                }
                while (!(last >= first));
            }
        }
        else {
            String currStr = "";
            int last = start;
            int first = start + count;
            if (last <= first - 1) {
                do
                {
                    first = first - 1;
                    currStr = this.getString(first);
                    if (currStr.equals(s)) {
                        result = first;
                        break;
                    }
                }
                while (!(last >= first));
            }
        }
        return result;
    }

    public final int lastIndexOf(String s) {
        return this.lastIndexOf(s, 0, this.getCount());
    }

    public final int lastIndexOfObject(Object o) {
        return this.fObjects.lastIndexOf(o);
    }

    /**
     * Scans from the last object down to start and calls o.equals, so o must not be null here.
     */
    public final int lastIndexOfObject(Object o, int start) {
        int result = -1;
        int first = this.fObjects.getCount();
        int last = start;
        if (last <= first - 1) {
            do
            {
                first = first - 1;
                if (o.equals(this.fObjects.getItem(first))) {
                    result = first;
                    break;
                }
            }
            while (!(last >= first));
        }
        return result;
    }

    /**
     * The range is first cut to the objects that exist, then searched from its end back to start.
     */
    public final int lastIndexOfObject(Object o, int start, int count) {
        if (start + count > this.fObjects.getCount()) {
            count = this.fObjects.getCount() - start;
        }
        int result = -1;
        int first = start;
        int last = first + count;
        if (first <= last - 1) {
            do
            {
                last = last - 1;
                if (o.equals(this.fObjects.getItem(last))) {
                    result = last;
                    break;
                }
            }
            while (!(first >= last));
        }
        return result;
    }

    /**
     * Returns the text before the first '=', or an empty string when the entry has no '='.
     */
    public final String name(int index) {
        String result = "";
        String s = "";
        s = this.getString(index);
        int ind = SBStrUtils.stringIndexOf(s, (char)61);
        if (ind >= 1) {
            result = SBStrUtils.stringSubstring(s, 1, ind - 1);
        }
        else {
            result = "";
        }
        return result;
    }

    /**
     * Hoare-style partition around the middle element, keeping the pivot value rather than its
     * index, so swaps do not move it. The left part is sorted recursively and the loop then goes
     * on with the right part. Every swap of strings also swaps the matching objects. It uses
     * setItem, so no notification is sent per swap.
     */
    protected final void quickSort(int left, int right, Comparator comparator) {
        int i= left, j = 0;
        Object p=null, t=null;

        do
        {
            i = left;
            j = right;
            p = this.getItem(left + right >>> 1);
            do
            {
                while (doCompare(this.getItem(i), p, comparator) < 0) i= i+1;
                while (true) 
                    if (doCompare(this.getItem(j), p, comparator) > 0) j= j-1; else break;
 
                if (j >= i) {
                    if (j != i) {
                        t = this.getItem(i);
                        this.setItem(i, this.getItem(j));
                        this.setItem(j, t);

                        t = this.fObjects.getItem(i);
                        this.fObjects.setItem(i, this.fObjects.getItem(j));
                        this.fObjects.setItem(j, t);
                    }
                    i= i+1;
                    j= j-1;
                }
            }
            while (j >= i);

            if (j > left) 
                this.quickSort(left, j, comparator);
            left = i;
        }
        while (right > i);
    }

    /**
     * If s is not found, indexOf gives -1, which removeAt ignores.
     */
    public void remove(String s) {
        int ind = this.indexOf(s);
        this.removeAt(ind);
    }

    public final void removeAt(int index) {
        if (index != -1) {
            // The int argument selects ArrayList.remove(int), which removes by position rather
            // than by value.
            this.remove(index);
            this.fObjects.removeAt(index);
            this.triggerChange();
        }
    }

    /**
     * end is exclusive for the strings, while the object list takes a start and a count, hence end
     * - start.
     */
    public void removeRange(int start, int end) {
        super.removeRange(start, end);
        this.fObjects.removeRange(start, end - start);
        this.triggerChange();
    }

    /**
     * The reversed sublist is written back element by element. Objects in the same range are
     * reversed too, so pairs stay matched.
     */
    public final void reverse(int start, int count) {
        List tempList = this.subList(start, start + count);
        Collections.reverse(tempList);    
        Collections.reverse(this.fObjects.subList(start, start + count));
        int i = 0;
        int last = tempList.size()-1;
        int last1 = last;
        if (last1 >= 0) {
            i = -1;
            do
            {
                i = i + 1;
                this.set(start + i, tempList.get(i));
            }
            while (!(last <= i));
        }
 
        this.triggerChange();
    }

    /**
     * Both lists are reversed in full so each string keeps its object.
     */
    public final void reverse() {
        Collections.reverse(this);
        Collections.reverse(fObjects);
        this.triggerChange();
    }

    public final void setString(int index, String value) {
        this.setItem(index, value);
        this.triggerChange();
    }

    /**
     * Clears the list and splits the text on CR, LF or a CRLF pair, each counted as one break.
     * Example: "a\r\nb\nc" gives "a", "b", "c", and a trailing line break does not add an empty
     * line. Lines go through add, so a sorted list receives them in sorted positions and their
     * objects are null. The outer update bracket collapses the clear and every add into one
     * notification.
     */
    public final void setText(String text) {
        int pos1, pos2, len;
        String s;

        this.beginUpdate();
        try
        {
            this.clear();
            if (!SBStrUtils.stringIsEmpty(text)) {
                len = text == null ? 0 : text.length();
                // pos1 marks the start of the current line and pos2 the character being read, both
                // 1-based.
                pos1= 1;
                pos2= 1;
                while (len >= pos2) {

                    char c= text.charAt(pos2-1);
                    if ((c == (char)13) || (c == (char)10)) {
                        s = SBStrUtils.stringSubstring(text, pos1, pos2 - pos1);
                        this.add(s);
                        String[] released = new String[] { s };
                        SBUtils.releaseString(released);
                        if (c == (char)13) {
                            pos2= pos2 + 1;
                            // A CR directly followed by LF is consumed as one break; a lone CR or
                            // a second CR ends another, possibly empty, line.
                            if ((pos2 <= len) && (text.charAt(pos2-1) == (char)10)) {
                                pos2= pos2 + 1;
                            }
                        }
                        else {
                            pos2= pos2 + 1;
                        }
                        pos1 = pos2;
                    }
                    else
                    {
                        pos2= pos2 + 1;
                    }
                }
                // Adds the last line when the text does not end with a break.
                if (pos1 < pos2) {
                    s = SBStrUtils.stringSubstring(text, pos1, pos2 - pos1);
                    this.add(s);
                    String[] released = new String[] { s };
                    SBUtils.releaseString(released);
                }
            }
            this.triggerChange();
        }
        finally
        {
            this.endUpdate();
        }
    }

    public final void sort() {
        this.sort(0, this.getCount(), null);
    }

    @Override
    public void sort(Comparator comparator) {
        this.sort(0, this.getCount(), comparator);
    }

    /**
     * The right end is cut to the last index: start 2 and count 10 on five items sorts indexes 2
     * to 4. A count of zero or less does nothing and sends no notification.
     */
    public final void sort(int start, int count, Comparator comparator) {
        if (count > 0) {
            if (count + start >= this.getCount()) {
                this.quickSort(start, this.getCount() - 1, comparator);
            }
            else {
                this.quickSort(start, count + start - 1, comparator);
            }
            this.triggerChange();
        }
    }

    /**
     * Returns the text after the first '=', so "a=b=c" gives "b=c"; an entry with no '=' gives an
     * empty string.
     */
    public final String value(int index) {
        String result = "";
        String s = "";
        s = this.getString(index);
        int ind = SBStrUtils.stringIndexOf(s, (char)61);
        if (ind >= 1) {
            result = SBStrUtils.stringSubstring(s, ind + 1);
        }
        else {
            result = "";
        }
        return result;
    }

    /**
     * Only the call that brings the counter back to zero sends the held change; inner calls just
     * decrement.
     */
    public final void endUpdate() {
        this.FUpdating= this.FUpdating - 1;
        if (this.FUpdating == 0) {
            if (this.fChanged) {
                this.fChanged = false;
                this.triggerChange();
            }
        }
    }

    /**
     * Sends only when a handler is assigned, that is when its method code is non-null; a counter
     * already below zero also sends at once.
     */
    protected void triggerChange() {
        if (this.FUpdating <= 0) {
            FpcBaseProcVarType handler = this.fOnChange;
            if (handler.method.code != null) {
                this.fOnChange.invoke(this);
            }
        }
        else {
            this.fChanged = true;
        }
    }
    
    public final String value(String key) {        
        int ind = 0;
        String result = "";
        ind = this.indexOfName(key);
        if (ind != -1) {
            String entryS = this.getString(ind);
            ind = SBStrUtils.stringIndexOf(entryS, (char)61);
            if (ind >= 1) {
                result = SBStrUtils.stringSubstring(entryS, ind + 1);
            }
            else {
                result = "";
            }
        }
        return result;
    }

    /**
     * A key found with a non-empty value is rewritten as key=value using the caller's spelling of
     * the key. A key found with an empty value is removed. A missing key is appended only when the
     * value is non-empty.
     */
    public final void setValue(String key, String value) {        
        int ind = 0;
        ind = this.indexOfName(key);
        if (ind >= 0) {
            if (!SBStrUtils.stringIsEmpty(value)) {
                String[] line = new String[1];
                line[0] = "";
                system.fpc_unicodestr_concat_multi(line, new String[] { key, "=", value });
                this.setString(ind, line[0]);
            }
            else {
                this.removeAt(ind);
            }        
        }
        else if (!SBStrUtils.stringIsEmpty(value)) {
            this.add(key, value);
        }
    }
    /**
     * Copies only the text, so the attached objects become null and this list's sorted and case
     * settings stay as they are.
     */
    public final void assign(TElStringList value) {
         if (null == value) 
            this.setText("");
         else
            this.setText(value.getText());
    }

    /**
     * Adds the source's strings and objects after this list's current entries. fSorted is cleared
     * first so they are appended in source order. The settings are copied afterwards, and setting
     * fSorted directly skips the sort that setSorted would perform.
     */
    public final void assignDeep(TElStringList value) {
          if (null == value) {
              this.setText("");
          }
          else {
              this.fSorted = false;
              int first = 0;
              int last = value.getCount() - 1;
              if (last >= first) {
                  do
                  {
                      this.addObject(value.getString(first), value.getObject(first));
                      first = first + 1;
                  }
                  while (!(last < first));
              }
          }
          if (null != value) {
              this.fCaseSensitive = value.fCaseSensitive;
              this.fUnicode = value.fUnicode;
              this.FDelimiter = value.FDelimiter;
              this.FQuoteChar = value.FQuoteChar;
              this.fSorted = value.fSorted;
          }
    }    

    public final Object getObject(int index) {
        return this.fObjects.getItem(index);
    }

    /**
     * Replaces only the object slot and sends no change notification.
     */
    public final void setObject(int index, Object value) {
        this.fObjects.setItem(index, value);
    }

    /**
     * Reads everything from the stream's current position to its end, decodes it as UTF-8 and
     * replaces the contents through setText.
     */
    public final void loadFromStream(TElStream stream) {
        byte[] buf = null;
        long position = 0;
        buf = new byte[0];
        position = stream.getPosition();  
        buf = new byte[(int)(stream.getLength()-position)];
        position = stream.getPosition();
        stream.read(buf,0,(int)(stream.getLength()-position));
        this.setText(SBUtils.getStringUTF8(buf,0,buf != null ? buf.length : 0));
        byte[][] released = new byte[][] { buf };
        SBUtils.releaseArray(released);
    }

    /**
     * Writes the CRLF-joined text as UTF-8 at the stream's current position.
     */
    public final void saveToStream(TElStream stream) {
        byte[] buf = null;
        buf = SBUtils.getBytesUTF8Str(this.getText());
        try {
            stream.write(buf,0,buf != null ? buf.length : 0);
        }
        finally {
            byte[][] released = new byte[][] { buf };
            SBUtils.releaseArray(released);
        }
    }

    /**
     * The stream is freed in the finally block even if reading fails.
     */
    public final void loadFromFile(String FileName) {
        TElFileStream fs = null;
        fs = new TElFileStream(FileName,2);
        try {
            this.loadFromStream(fs);
        }
        finally {
            Object[] streams = { fs };
            SBUtils.freeAndNil(streams);
        }
    }

    public final void saveToFile(String FileName) {
        TElFileStream fs = null;
        fs = new TElFileStream(FileName,1);
        try {
            this.saveToStream(fs);
        }
        finally {
            Object[] streams = { fs };
            SBUtils.freeAndNil(streams);
        }
    }

    /**
     * Turning sorting on first sorts any existing entries, because find's binary search relies on
     * the order; turning it off keeps the current order.
     */
    public final void setSorted(boolean value) {
        if (this.fSorted != value) {
            if (value) 
                if (this.getCount() > 0) 
                    this.sort(); 
            
            this.fSorted = value;
        }
    }

    public TElStringList(int capacity) {
        super(capacity);
        this.fObjects = new ArrayList();
    }

    /**
     * Fills the object list with one null per copied item so both lists start aligned.
     */
    public TElStringList(Collection collection) {
        super(collection);
        this.fObjects = new ArrayList();
        this.fObjects.addAll(Collections.nCopies(this.getCount(), null));
    }

    public TElStringList() {
        this.fObjects = new ArrayList();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final void beginUpdate() {
        this.FUpdating= this.FUpdating + 1;
    }

    public final boolean getCaseSensitive() {
        return fCaseSensitive;
    }

    /**
     * Returns a copy, so changing the result does not alter this list's handler.
     */
    public TJNotifyEvent getOnChange() {
        TJNotifyEvent result = new TJNotifyEvent();
        fOnChange.fpcDeepCopy(result);
        return result;
    }

    public final boolean getSorted() {
        return fSorted;
    }

    public final void setCaseSensitive(boolean value) {
        this.fCaseSensitive = value;
    }

    /**
     * Copies the given event into the existing field, so the argument must not be null.
     */
    public void setOnChange(TJNotifyEvent value) {
        value.fpcDeepCopy(fOnChange);
    }
}
