/*
 * Holds a JSON array as an array of TElJsonEntity references that is resized through the runtime's
 * dynamic-array helper. Elements are added with append or insert, where the typed overloads wrap
 * numbers, booleans and strings in a new TElJsonValue, and are removed with delete. They are read
 * strictly through getItem and the typed getters, which throw EElJsonError on a bad index or wrong
 * element type, or leniently through the IfExists and default-taking variants. read parses a
 * bracketed list from text using a 1-based position held in a one-element int array, and write
 * renders the elements back in compact or indented form. assign, the copy constructor and clone_2
 * share element references with the source rather than copying the elements.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElJsonArray
    extends TElJsonEntity
{
    /**
     * Backing store whose length is the array's length; getLength treats a null array as empty,
     * and write renders null slots using a default TElJsonValue.
     */
    protected TElJsonEntity[] FItems = new TElJsonEntity[0];

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Grows FItems by one slot and stores the entity at the old length, so the returned index
     * equals the length before the call; appending to a 3-element array stores at index 3 and
     * returns 3. Each call allocates a new array of length l + 1.
     */
    public final int append(TElJsonEntity entity)
    {
        int result = 0;
        int l = this.getLength();
        this.FItems = (TElJsonEntity[]) system.fpc_setlength_dynarr_generic(this.FItems, new TElJsonEntity[l + 1], false, true);
        this.FItems[l] = entity;
        result = l;
        return result;
    }

    /**
     * This overload and the int, boolean and String overloads below wrap the argument in a new
     * TElJsonValue and return the index given by append(TElJsonEntity).
     */
    public final int append(double d)
    {
        int result = 0;
        result = this.append((TElJsonEntity) (new TElJsonValue(d)));
        return result;
    }

    public final int append(int i)
    {
        int result = 0;
        result = this.append((TElJsonEntity) (new TElJsonValue(i)));
        return result;
    }

    public final int append(boolean b)
    {
        int result = 0;
        result = this.append((TElJsonEntity) (new TElJsonValue(b)));
        return result;
    }

    /**
     * Appends an explicit JSON null, which is a fresh value with its null flag set.
     */
    public final int append()
    {
        int result = 0;
        TElJsonValue v = new TElJsonValue();
        v.setIsNull(true);
        result = this.append((TElJsonEntity) v);
        return result;
    }

    public final int append(String s)
    {
        int result = 0;
        result = this.append((TElJsonEntity) (new TElJsonValue(s)));
        return result;
    }

    /**
     * Acts only when source is a TElJsonArray; any other entity type leaves this array unchanged.
     * Slots are copied by reference, so both arrays then hold the same entity objects and a change
     * to an element shows through both.
     */
    @Override
    public void assign(TElJsonEntity source)
    {
        if (source instanceof TElJsonArray)
        {
            this.clear();
            TElJsonArray array = (TElJsonArray) source;
            // Sizing first and then filling every slot ensures that no slot keeps anything from
            // before the clear.
            this.setLength(array.getLength());
            int last = this.getLength() - 1;
            for (int i = 0; i <= last; i++)
                this.FItems[i] = array.FItems[i];
        }
    }

    /**
     * Replaces the contents with one string value per list entry, in list order; an empty list
     * leaves the array empty because setLength(0) clears it.
     */
    public final void assignStringList(TElStringList source)
    {
        this.clear();
        this.setLength(source.getCount());
        int last = this.getLength() - 1;
        for (int i = 0; i <= last; i++)
        {
            TElJsonValue v = new TElJsonValue();
            v.setAsString(source.getString(i));
            this.FItems[i] = v;
        }
    }

    /**
     * Guards getItem, setItem, delete and insert; the valid range is 0 to getLength() - 1.
     */
    protected final void checkIndex(int i)
    {
        if (!this.isIndexValid(i))
            throw new EElJsonError(SBStrUtils.format("Array index out of bounds: %d", new Object[]{Integer.valueOf(i)}));
    }

    /**
     * Goes through the copy constructor, so the clone is a new array whose slots reference the
     * same element entities as this one.
     */
    @Override
    public TElJsonEntity clone_2()
    {
        TElJsonEntity result = null;
        result = new TElJsonArray(this);
        return result;
    }

    public TElJsonArray(TElStringList source)
    {
        super();
        this.assignStringList(source);
    }

    public TElJsonArray(TElJsonArray source)
    {
        super();
        this.assign((TElJsonEntity) source);
    }

    public TElJsonArray()
    {
        super();
    }

    /**
     * Shifts every later element one slot left over slot i, then shrinks the array by one. For
     * example, with length 4, delete(1) moves slot 2 into slot 1 and slot 3 into slot 2, and the
     * length becomes 3. The removed entity is only dropped from the array.
     */
    public final void delete(int i)
    {
        this.checkIndex(i);
        int l = this.getLength();
        int last = l - 2;
        for (int j = i; j <= last; j++)
            this.FItems[j] = this.FItems[j + 1];
        this.FItems = (TElJsonEntity[]) system.fpc_setlength_dynarr_generic(this.FItems, new TElJsonEntity[l - 1], false, true);
    }

    @Override
    public void Destroy()
    {
        // clear only swaps in an empty array, so the elements themselves are not destroyed here.
        this.clear();
        super.Destroy();
    }

    /**
     * Strict accessor: getItem throws on a bad index, and any element that is not an array,
     * including a null slot, throws here.
     */
    public final TElJsonArray getArray(int i)
    {
        TElJsonArray result = null;
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonArray)
            result = (TElJsonArray) item;
        else
            throw new EElJsonError("Not expected type of the value");
        return result;
    }

    /**
     * Lenient counterpart that returns null for an out-of-range index or an element of another
     * type instead of throwing.
     */
    public final TElJsonArray getArrayIfExists(int i)
    {
        TElJsonArray result = null;
        result = null;
        if (!this.isIndexValid(i))
            return result;
        if (this.FItems[i] instanceof TElJsonArray)
            result = (TElJsonArray) this.FItems[i];
        return result;
    }

    /**
     * Strict getter: a bad index or a non-value element throws, and getAsBoolean decides how a
     * non-boolean value converts.
     */
    public final boolean getBooleanValue(int i)
    {
        boolean result = false;
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonValue)
            result = ((TElJsonValue) item).getAsBoolean();
        else
            throw new EElJsonError("Not expected type of the value");
        return result;
    }

    /**
     * Returns dflt when the index is out of range, the slot is null or not a value, or conversion
     * throws. A value flagged as boolean is read directly from FBoolean; any other value goes
     * through getAsBoolean, and its exceptions are swallowed so that dflt survives.
     */
    public final boolean getBooleanValue(int i, boolean dflt)
    {
        boolean result = false;
        result = dflt;
        if (!this.isIndexValid(i))
            return result;
        {
            TElJsonEntity item = this.getItem(i);
            if ((item) != null && item instanceof TElJsonValue)
            {
                TElJsonValue value = (TElJsonValue) item;
                if (!value.getIsBoolean())
                {
                    try
                    {
                        result = ((TElJsonValue) item).getAsBoolean();
                    }
                    catch (Throwable e)
                    {
                    }
                }
                else
                    result = value.FBoolean;
            }
        }
        return result;
    }

    public final double getDoubleValue(int i)
    {
        double result = 0.0;
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonValue)
            result = ((TElJsonValue) item).getAsNumber();
        else
            throw new EElJsonError("Not expected type of the value");
        return result;
    }

    /**
     * Same scheme as the boolean default getter, using getIsNumber for the shortcut and FNumber
     * for the direct read.
     */
    public final double getDoubleValue(int i, double dflt)
    {
        double result = 0.0;
        result = dflt;
        if (!this.isIndexValid(i))
            return result;
        {
            TElJsonEntity item = this.getItem(i);
            if ((item) != null && item instanceof TElJsonValue)
            {
                TElJsonValue value = (TElJsonValue) item;
                if (!value.getIsNumber())
                {
                    try
                    {
                        result = ((TElJsonValue) item).getAsNumber();
                    }
                    catch (Throwable e)
                    {
                    }
                }
                else
                    result = value.FNumber;
            }
        }
        return result;
    }

    public final long getIntegerValue(int i)
    {
        long result = 0;
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonValue)
            result = ((TElJsonValue) item).getAsInteger();
        else
            throw new EElJsonError("Not expected type of the value");
        return result;
    }

    /**
     * Unlike the other default-taking getters, this one has no type-flag shortcut: every value
     * goes through getAsInteger, and an exception from that call leaves dflt as the result.
     */
    public final long getIntegerValue(int i, long dflt)
    {
        long result = 0;
        result = dflt;
        if (!this.isIndexValid(i))
            return result;
        {
            TElJsonEntity item = this.getItem(i);
            if ((item) != null && item instanceof TElJsonValue)
                try
                {
                    result = ((TElJsonValue) item).getAsInteger();
                }
                catch (Throwable e)
                {
                }
        }
        return result;
    }

    /**
     * Single checked read path shared by all strict getters and setters.
     */
    public final TElJsonEntity getItem(int i)
    {
        TElJsonEntity result = null;
        this.checkIndex(i);
        result = this.FItems[i];
        return result;
    }

    public final int getLength()
    {
        int result = 0;
        if (this.FItems == null)
            result = 0;
        else
            result = this.FItems.length;
        return result;
    }

    public final TElJsonObject getObject(int i)
    {
        TElJsonObject result = null;
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonObject)
            result = (TElJsonObject) item;
        else
            throw new EElJsonError("Not expected type of the value");
        return result;
    }

    /**
     * Same as getArrayIfExists but for objects.
     */
    public final TElJsonObject getObjectIfExists(int i)
    {
        TElJsonObject result = null;
        result = null;
        if (!this.isIndexValid(i))
            return result;
        if (this.FItems[i] instanceof TElJsonObject)
            result = (TElJsonObject) this.FItems[i];
        return result;
    }

    public final String getStringValue(int i)
    {
        String result = "";
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonValue)
            result = ((TElJsonValue) item).getAsString();
        else
            throw new EElJsonError("Not expected type of the value");
        return result;
    }

    /**
     * String variant of the default getter: a value flagged as a string is read directly from
     * FValue, and anything else converts through getAsString.
     */
    public final String getStringValue(int i, String dflt)
    {
        String result = "";
        result = dflt;
        if (!this.isIndexValid(i))
            return result;
        {
            TElJsonEntity item = this.getItem(i);
            if ((item) != null && item instanceof TElJsonValue)
            {
                TElJsonValue value = (TElJsonValue) item;
                if (!value.getIsString())
                {
                    try
                    {
                        result = ((TElJsonValue) item).getAsString();
                    }
                    catch (Throwable e)
                    {
                    }
                }
                else
                    result = value.FValue;
            }
        }
        return result;
    }

    /**
     * Accepts i equal to the current length as an append position; any other i must be an existing
     * index, so no gaps can be created. After growing by one, elements from i onward move one slot
     * right, starting from the end so that nothing is overwritten. For example, with length 3,
     * insert(1, e) moves slot 2 to slot 3 and slot 1 to slot 2, then stores e in slot 1.
     */
    public final void insert(int i, TElJsonEntity entity)
    {
        int l = this.getLength();
        if (l != i)
            this.checkIndex(i);
        this.FItems = (TElJsonEntity[]) system.fpc_setlength_dynarr_generic(this.FItems, new TElJsonEntity[l + 1], false, true);
        if (l > i)
        {
            int first = i + 1;
            for (int j = l; j >= first; j--)
                this.FItems[j] = this.FItems[j - 1];
        }
        this.FItems[i] = entity;
    }

    /**
     * The typed overloads create the wrapper first; if the insert throws on a bad index, the
     * wrapper is freed and the exception is rethrown, so nothing is left half-added.
     */
    public final void insert(int i, double d)
    {
        TElJsonValue value = new TElJsonValue(d);
        try
        {
            this.insert(i, (TElJsonEntity) value);
        }
        catch (Throwable e)
        {
            SBUtils.freeAndNil(new Object[]{value});
            throw e;
        }
    }

    public final void insert(int i, int integer)
    {
        TElJsonValue value = new TElJsonValue(integer);
        try
        {
            this.insert(i, (TElJsonEntity) value);
        }
        catch (Throwable e)
        {
            SBUtils.freeAndNil(new Object[]{value});
            throw e;
        }
    }

    public final void insert(int i, boolean b)
    {
        TElJsonValue value = new TElJsonValue(b);
        try
        {
            this.insert(i, (TElJsonEntity) value);
        }
        catch (Throwable e)
        {
            SBUtils.freeAndNil(new Object[]{value});
            throw e;
        }
    }

    /**
     * Inserts a TElJsonValue exactly as built by its no-argument constructor; the null flag is not
     * set here.
     */
    public final void insert(int i)
    {
        TElJsonValue value = new TElJsonValue();
        try
        {
            this.insert(i, (TElJsonEntity) value);
        }
        catch (Throwable e)
        {
            SBUtils.freeAndNil(new Object[]{value});
            throw e;
        }
    }

    public final void insert(int i, String s)
    {
        TElJsonValue value = new TElJsonValue(s);
        try
        {
            this.insert(i, (TElJsonEntity) value);
        }
        catch (Throwable e)
        {
            SBUtils.freeAndNil(new Object[]{value});
            throw e;
        }
    }

    protected final boolean isIndexValid(int i)
    {
        boolean result = false;
        // True only for 0 <= i < getLength(), so every index is invalid on an empty array.
        result = (i >= 0) && (this.getLength() > i);
        return result;
    }

    /**
     * Returns false for a bad index, a null slot or a non-value element; otherwise returns the
     * value's null flag.
     */
    public final boolean isNullValue(int i)
    {
        boolean result = false;
        result = false;
        if (!this.isIndexValid(i))
            return result;
        {
            TElJsonEntity entity = this.FItems[i];
            if ((entity) != null && entity instanceof TElJsonValue)
                result = ((TElJsonValue) entity).getIsNull();
        }
        return result;
    }

    /**
     * pos is a one-element array so that the caller sees how far parsing got. It is 1-based, hence
     * charAt(pos[0] - 1), and on success it ends just past the closing bracket.
     */
    @Override
    protected void read(String data, int[] pos, int flags)
    {
        // If skipWhitespaces returns false before the opening bracket, nothing is read and no
        // error is raised.
        if (!SBJSON.<int[]>skipWhitespaces(data, pos, flags))
            return;
        // 91 is '['; any other first character is reported together with its position.
        if (data.charAt(pos[0] - 1) != (char) (91))
            throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[]{new Character((char) 91), new Character(data.charAt(pos[0] - 1)), Integer.valueOf(pos[0])}));
        pos[0] = pos[0] + 1;

        if (!SBJSON.<int[]>skipWhitespaces(data, pos, flags))
            throw new EElJsonError("Invalid JSON object format at position %d");
        // 93 is ']', so "[]" or "[ ]" yields an empty array after consuming the bracket.
        if (data.charAt(pos[0] - 1) == (char) (93))
        {
            pos[0] = pos[0] + 1;
            return;
        }

        while (true)
        {
            TElJsonEntity entity = null;
            // The element type is chosen from its first character: '[' (91) starts a nested array,
            // '{' (123) starts an object, and anything else goes to TElJsonValue, which parses
            // scalars itself.
            switch ((int) (data.charAt(pos[0] - 1)))
            {
                case 91:
                    entity = new TElJsonArray();
                    break;

                case 123:
                    entity = new TElJsonObject();
                    break;

                default:
                    entity = new TElJsonValue();
                    break;
            }

            try
            {
                // the position is only taken over once the element has been read completely
                int[] elementPos = new int[]{pos[0]};
                entity.read(data, elementPos, flags);
                pos[0] = elementPos[0];
                this.append(entity);
            }
            catch (Throwable e)
            {
                // Only the failed element is freed; elements already appended stay in this array,
                // and pos stays at the start of the failed element.
                SBUtils.freeAndNil(new Object[]{entity});
                throw e;
            }

            if (!SBJSON.<int[]>skipWhitespaces(data, pos, flags))
                throw new EElJsonError("Invalid JSON object format at position %d");
            // A comma (44) is consumed along with the following whitespace, and the loop then
            // reads the next element; ']' is consumed and ends the loop; anything else raises an
            // error.
            if (data.charAt(pos[0] - 1) == (char) (44))
            {
                pos[0] = pos[0] + 1;
                if (!SBJSON.<int[]>skipWhitespaces(data, pos, flags))
                    throw new EElJsonError("Invalid JSON object format at position %d");
            }
            else if (data.charAt(pos[0] - 1) == (char) (93))
            {
                pos[0] = pos[0] + 1;
                break;
            }
            else
                throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[]{",}", new Character(data.charAt(pos[0] - 1)), Integer.valueOf(pos[0])}));
        }
    }

    /**
     * The setters change the existing value entity in place; they never replace an array or object
     * slot, and they throw for null slots or bad indexes.
     */
    public final void setBooleanValue(int i, boolean b)
    {
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonValue)
            ((TElJsonValue) item).setAsBoolean(b);
        else
            throw new EElJsonError("Not expected type of the value");
    }

    public final void setDoubleValue(int i, double v)
    {
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonValue)
            ((TElJsonValue) item).setAsNumber(v);
        else
            throw new EElJsonError("Not expected type of the value");
    }

    public final void setIntegerValue(int i, long v)
    {
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonValue)
            ((TElJsonValue) item).setAsInteger(v);
        else
            throw new EElJsonError("Not expected type of the value");
    }

    /**
     * Stores the reference exactly as given, null included; the index must already exist, so this
     * cannot grow the array.
     */
    public final void setItem(int i, TElJsonEntity item)
    {
        this.checkIndex(i);
        this.FItems[i] = item;
    }

    /**
     * An equal length leaves the array untouched, zero goes through clear, and any other length is
     * resized through the runtime helper.
     */
    public final void setLength(int v)
    {
        int l = 0;
        if (this.FItems == null)
            l = 0;
        else
            l = this.FItems.length;
        if (l != v)
            if (v != 0)
                this.FItems = (TElJsonEntity[]) system.fpc_setlength_dynarr_generic(this.FItems, new TElJsonEntity[v], false, true);
            else
                this.clear();
    }

    public final void setNullValue(int i)
    {
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonValue)
            ((TElJsonValue) item).setIsNull(true);
        else
            throw new EElJsonError("Not expected type of the value");
    }

    public final void setStringValue(int i, String v)
    {
        TElJsonEntity item = this.getItem(i);
        if (item instanceof TElJsonValue)
            ((TElJsonValue) item).setAsString(v);
        else
            throw new EElJsonError("Not expected type of the value");
    }

    /**
     * With pretty set, indentSize 2, level 0 and two scalar elements, the output is "[", CRLF, two
     * spaces, the first element, ",", CRLF, two spaces, the second element, CRLF, "]". Compact
     * mode gives "[a,b]" with no spaces.
     */
    @Override
    protected String write(boolean pretty, char indentChar, byte indentSize, short level)
    {
        String result = "";
        // Masking treats indentSize and level as unsigned, so a byte of -1 becomes 255.
        int sz = indentSize & 0xFF;
        int lvl = level & 0xFFFF;
        result = "[";
        if (pretty)
            result = SBUtils.stringOfChar(indentChar, lvl * sz) + "[" + "\r\n";
        // Temporary placeholder for null slots, freed in the finally block whether or not writing
        // succeeds.
        TElJsonValue nullValue = new TElJsonValue();
        try
        {
            int last = this.getLength() - 1;
            for (int i = 0; i <= last; i++)
            {
                TElJsonEntity ent = this.FItems[i];
                if (ent == null)
                    ent = nullValue;
                if (!pretty)
                {
                    // Compact mode passes zero indentation, and commas go only between elements.
                    result = result + ent.write(false, (char) (0), (byte) (0), (short)(0));
                    if (last > i)
                        result = result + ",";
                }
                else
                {
                    if (ent instanceof TElJsonValue)
                        result = result + SBUtils.stringOfChar(indentChar, (lvl + 1) * sz);
                    result = result + ent.write(true, indentChar, (byte) sz, (short)((lvl + 1) & 0xFFFF));
                    // The last element gets a bare line break, and every earlier one gets a comma
                    // before its line break.
                    if (this.getLength() <= (i + 1))
                        result = result + "\r\n";
                    else
                        result = result + "," + "\r\n";
                }
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{nullValue});
        }
        if (!pretty)
            result = result + "]";
        else
            result = result + SBUtils.stringOfChar(indentChar, (lvl) * (sz)) + "]";
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Drops all references by installing a fresh empty array; the elements themselves are not
     * destroyed.
     */
    public final void clear()
    {
        this.FItems = new TElJsonEntity[0];
    }
}
