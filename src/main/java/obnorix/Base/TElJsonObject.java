package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

/**
 * The TElJsonObject implements the JSON Name / Value pairs class (called Object in JavaScript
 *  definition of JSON).
 * 
 *  You can use this class to get the value of the existing object's field with a certain name and of
 *  a certain type as well as to set the new object's field value by its name.
  */
public class TElJsonObject extends TElJsonEntity {
    static {
        fpc_init_typed_consts_helper();
    }
    /**
     * Stores values names and values.
      */
    protected TElStringList FValues;


    /**
     * Creates empty JSON object.
      */
    public TElJsonObject() {
        super();
        FValues = new TElStringList();
        // Names keep insertion order so that write emits members in the order they were added or
        // parsed; setSortValues can switch this later.
        FValues.setSorted(false);
    }

    /**
     * Deep-copies source via assign; a source that is not a TElJsonObject leaves the new object
     * empty, since assign ignores other entity kinds.
     */
    public TElJsonObject(TElJsonObject source) {
        this();
        assign((TElJsonEntity)source);
    }

    /**
     * Releases allocated resources.
     */  
    @Override
    public void Destroy() {
        // Entries are removed before the list itself is released, then the base class is destroyed
        // last so nothing inherited is touched after teardown.
        clear();
        // freeAndNil takes a one-element array so it can clear the reference; reading slot 0 back
        // stores the cleared value in FValues.
        Object[] tempObject = {FValues};
        SBUtils.freeAndNil(tempObject);
        FValues = (TElStringList) tempObject[0];
        super.Destroy();
    }

    /**
     * Copies values from the given JSON object appending them to the target object.
      */
    public final void append(TElJsonObject source) 
    {
        appendWithFilter(source, null);
    }

    /**
     * Appends values from the given object at indexes which values are present in the
     *  namesList.
     *  If namesList is nil, all values from the given source are appended.
      */
    public final void appendWithFilter(TElJsonObject source, TElStringList namesList) 
    {
        int index;
        int lastIndex;
        int oldIndex;
        index = -1;
        // lastIndex is fixed before the loop, so for a source with three entries the loop visits
        // indexes 0, 1 and 2 and stops once index reaches 2.
        lastIndex = source.FValues.getCount() - 1;
        // An empty source gives lastIndex -1 and the loop body never runs.
        if (lastIndex >= 0) {
            do {
                index++;
                // A null namesList copies every entry; otherwise only names found in namesList are
                // copied, and names in namesList that the source lacks are ignored.
                if ((namesList == null) || (namesList.indexOf(source.FValues.getString(index)) >= 0)) {
                    // An existing value with the same name is replaced at its original position.
                    oldIndex = FValues.indexOf(source.FValues.getString(index));
                    // Deleting first and re-inserting at oldIndex keeps the member's position; for
                    // example, replacing "b" in [a, b, c] gives [a, b', c] rather than [a, c, b'].
                    if (oldIndex >= 0) {
                        delete(oldIndex);
                    }

                    if (oldIndex < 0) {
                        // Each copied value is cloned, so the two objects never share child
                        // entities and later edits to one do not show in the other.
                        FValues.addObject(source.FValues.getString(index), ((TElJsonEntity)source.FValues.getObject(index)).clone_2());
                    }
                    else {
                        FValues.insertObject(oldIndex, source.FValues.getString(index), ((TElJsonEntity)source.FValues.getObject(index)).clone_2());
                    }

                }
            }            while (!(lastIndex <= index));
        }

    }

    /**
     * {@inheritDoc}
      */
    @Override
    public void assign(TElJsonEntity entity) {
        // Only another TElJsonObject is copied; any other entity kind leaves this object
        // unchanged.
        if (entity instanceof TElJsonObject) {
            // Existing members are dropped first, so assign replaces content rather than merging
            // it; use append to merge.
            clear();
            FValues.assignDeep(((TElJsonObject)entity).FValues);
        }


    }

    /**
     * Removes all properties in this object.
      */
    public final void clear() {
        FValues.clear();
    }

    /**
     * Makes a copy of TElJsonObject.
     * 
     * @return Created TElJsonObject.
      */
    @Override
    public TElJsonEntity clone_2() {
        return new TElJsonObject(this);
    }

    /**
     * Deletes the value at the given index.
     * 
     * @param index The index to retrieve.
      */
    public final void delete(int index) 
    {
        // Valid indexes run from 0 to getCount() - 1; anything outside raises EElJsonError instead
        // of a list error.
        if ((index < 0) || (FValues.getCount() <= index)) {
            throw new EElJsonError(SBStrUtils.format("Value index out of bounds: %d", new Object[] {index }));
        }
        FValues.removeAt(index);
    }

    /**
     * Deletes the value with the given name.
     * 
     * @param name The name to delete.
      */
    public final void deleteValue(String name) {
        int index;
        index = indexOf(name);
        // A missing name is silently ignored, unlike remove, which raises EElJsonError.
        if (index >= 0) {
            delete(index);
        }
    }

    /**
     * Returns the JSON array value with the given name.
     * 
     * @param name The name to retrieve.
     * 
     * @return The JSON array value with the given name.
      */
    public final TElJsonArray getArray(String name) 
    {
        TElJsonEntity entity;
        entity = getValue(name);
        // A missing name raises from getValue; a present value of another type raises "Not
        // expected type of the value".
        if (entity instanceof TElJsonArray) {
            return (TElJsonArray)entity;
        }
        else {
            throw new EElJsonError("Not expected type of the value");
        }

    }

    /**
     * Returns the JSON array value with the given name if it exists, nil otherwise.
     * 
     * @param name The name to find.
     * 
     * @return Result array if found, or nil otherwise.
      */
    public final TElJsonArray getArrayIfExists(String name) 
    {
        // Unlike getObjectIfExists, an empty name is not rejected here; it is simply looked up.
        int index;
        Object entityObj;
        index = FValues.indexOf(name);
        if (index >= 0) {
            entityObj = FValues.getObject(index);
            // A present value that is not an array also yields null, so callers cannot tell a
            // wrong type from a missing name.
            if (entityObj instanceof TElJsonArray) {
                return (TElJsonArray)entityObj;
            }
        }

        return null;
    }

    /**
     * Returns the boolean value with the given name if it exists, otherwise - returns the default value.
     * 
     * @param name The name to retrieve.
     * @param defValue The default value.
     * 
     * @return The boolean value with the given name or default value.
      */
    public final boolean getBooleanValue(String name, boolean defValue) {
        boolean Result = false;
        TElJsonEntity entity;
        TElJsonValue val;
      // The default is used when the name is missing, the value is an array or object, or
      // conversion fails and the handler does not ask to rethrow.
      Result = defValue;
        // An empty name is an error even though a default is supplied.
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElJsonError("Empty value name not allowed");
        }
        entity = getValueIfExists(name);
        if ((entity != null) && (entity instanceof TElJsonValue)) {
            val = (TElJsonValue)entity;
            // A stored boolean is read directly, skipping the conversion path.
            if (val.getIsBoolean()) {
                Result = val.FBoolean;
            }
            else {
                try {
                    Result = ((TElJsonValue)entity).getAsBoolean();
                }
                catch (Exception e) {
                    // Conversion failures are swallowed unless defaultExceptionHandler returns
                    // true, in which case the original exception propagates.
                    if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                        throw e;
                    }
                }

            }

        }

    return Result;
    }

    /**
     * Returns the boolean value with the given name.
     * 
     * @param name The name to retrieve.
     * 
     * @return The boolean value with the given name.
      */
    public final boolean getBooleanValue(String name) {
        TElJsonEntity entity;
        // Unlike the overload with a default, a missing name or a non-value entity raises
        // EElJsonError.
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElJsonError("Empty value name not allowed");
        }
        entity = getValue(name);
        if (entity instanceof TElJsonValue) {
            return ((TElJsonValue)entity).getAsBoolean();
        }
        else {
            throw new EElJsonError("Not expected type of the value");
        }

    }

    /**
     * Gets the number of properties in this object.
     * 
     * @return Number of properties in this object.
      */
    public final int getCount() {
        return FValues.getCount();
    }

    /**
     * Returns the double value with the given name if it exists, otherwise - returns the default value.
     * 
     * @param name The name to retrieve.
     * @param defValue The default value.
     * 
     * @return The double value with the given name or default value.
      */
    public final double getDoubleValue(String name, double defValue) 
    {
        double Result = 0;
        TElJsonEntity entity;
        TElJsonValue val;
      Result = defValue;
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElJsonError("Empty value name not allowed");
        }
        entity = getValueIfExists(name);
        if ((entity != null) && (entity instanceof TElJsonValue)) {
            val = (TElJsonValue)entity;
            // Both branches call getAsNumber; the non-number branch is the only one guarded, so
            // conversion failures there fall back to defValue.
            if (val.getIsNumber()) {
                Result = val.getAsNumber();
            }
            else {
                try {
                    Result = ((TElJsonValue)entity).getAsNumber();
                }
                catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                        throw e;
                    }
                }

            }

        }

    return Result;
    }

    /**
     * Returns the double value with the given name.
     * 
     * @param name The name to retrieve.
     * 
     * @return The double value with the given name.
      */
    public final double getDoubleValue(String name) 
    {
        double Result = 0;
        TElJsonEntity entity;
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElJsonError("Empty value name not allowed");
        }
        entity = getValue(name);
        if (entity instanceof TElJsonValue) {
            Result = ((TElJsonValue)entity).getAsNumber();
        }
        else {
            throw new EElJsonError("Not expected type of the value");
        }

        return Result;
    }

    /**
     * Returns the integer value with the given name if it exists, otherwise - returns the default value.
     * 
     * @param name The name to retrieve.
     * @param defValue The default value.
     * 
     * @return The integer value with the given name or default value.
      */
    public final long getIntegerValue(String name, long defValue) 
    {
        long Result = 0;
        TElJsonEntity entity;
        TElJsonValue val;
      Result = defValue;
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElJsonError("Empty value name not allowed");
        }
        entity = getValueIfExists(name);
        if ((entity != null) && (entity instanceof TElJsonValue)) {
            val = (TElJsonValue)entity;
            if (val.getIsNumber()) {
                // Both branches call getAsInteger; only the non-number branch falls back to
                // defValue when conversion fails.
                Result = val.getAsInteger();
            }
            else {
                try {
                    Result = ((TElJsonValue)entity).getAsInteger();
                }
                catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                        throw e;
                    }
                }

            }

        }

    return Result;
    }

    /**
     * Returns the integer value with the given name.
     * 
     * @param name The name to retrieve.
     * 
     * @return The integer value with the given name.
      */
    public final long getIntegerValue(String name) {
        long Result = 0;
        TElJsonEntity entity;
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElJsonError("Empty value name not allowed");
        }
        entity = getValue(name);
        if (entity instanceof TElJsonValue) {
            Result = ((TElJsonValue)entity).getAsInteger();
        }
        else {
            throw new EElJsonError("Not expected type of the value");
        }

        return Result;
    }

    /**
     * Gets the date value with the given name.
     * 
     *  Note that JSON does not have datetime format, so values of this type are stored
     *  as Unix time and converted to a date upon usage.
     * 
     * @param name The name to retrieve.
     * 
     * @return The date/time value stored in the given property.
      */
    public final Date getNumericDateValue(String name) {
        Date Result;
        // The stored integer is taken as Unix time; a missing name raises from getIntegerValue.
        Result = SBDateUtils.unixTimeToDateTime(getIntegerValue(name));
        return Result;
    }

    /**
     * Returns the date value with the given name if it exists, otherwise - returns the default value.
     * 
     * @param name The name to retrieve.
     * @param defValue The default value.
     * 
     * @return The date value with the given name or default value.
      */
    public final Date getNumericDateValue(String name, Date defValue) {
        Date Result;
        // The default date is converted to Unix time so that it passes through the integer getter,
        // then converted back; a missing value therefore returns defValue after a round trip
        // through Unix time.
        Result = SBDateUtils.unixTimeToDateTime(getIntegerValue(name, SBDateUtils.dateTimeToUnixTime(defValue)));
        return Result;
    }

    /**
     * Returns the JSON object value with the given name.
     * 
     * @param name The name to retrieve.
     * 
     * @return The JSON object value with the given name.
      */
    public final TElJsonObject getObject(String name) {
        TElJsonEntity entity;
        entity = getValue(name);
        if (entity instanceof TElJsonObject) {
            return (TElJsonObject)entity;
        }
        else {
            throw new EElJsonError("Not expected type of the value");
        }

    }

    /**
     * Returns the JSON object value with the given name if it exists, otherwise - returns nil.
     * 
     * @param name The name to retrieve.
     * 
     * @return The JSON object value with the given name if it exists, otherwise - nil.
      */
    public final TElJsonObject getObjectIfExists(String name) 
    {
        int index;
        Object entityObj;
        // An empty name is rejected here but not in getArrayIfExists or getValueIfExists.
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElJsonError("Empty value name not allowed");
        }
        index = FValues.indexOf(name);
        if (index < 0) {
            return null;
        }

        entityObj = FValues.getObject(index);
        // A value of another type yields null, the same result as a missing name.
        if (entityObj instanceof TElJsonObject) {
            return (TElJsonObject)entityObj;
        }
        else {
            return null;
        }

    }

    /**
     * Returns the string value with the given name.
     * 
     * @param name The name to retrieve.
     * 
     * @return The string value with the given name.
      */
    public final String getStringValue(String name) 
    {
        TElJsonEntity entity;
        if (SBStrUtils.stringIsEmpty(name)) {
            throw new EElJsonError("Empty value name not allowed");
        }
        entity = getValue(name);
        if (entity instanceof TElJsonValue) {
            return ((TElJsonValue)entity).getAsString();
        }
        else {
            throw new EElJsonError("Not expected type of the value");
        }

    }

    /**
     * Indicates whether values are logically sorted.
     * 
     * @return true if values are sorted; otherwise - false.
      */
    public final boolean getSortValues() 
    {
        boolean Result = false;
        Result = FValues.getSorted();
        return Result;
    }

    /**
     * Returns the string value with the given name if it exists and is not null, otherwise - returns the default value.
     * 
     * @param name The name to retrieve.
     * @param defValue The default value.
     * 
     * @return The string value with the given name or default value.
      */
    public final String getStringValue(String name, String defValue) 
    {
        String Result = "";
        TElJsonEntity entity;
        TElJsonValue val;
      // Unlike the other getters with defaults, an empty name is not rejected here, and a JSON
      // null also yields defValue.
      Result = defValue;
        entity = getValueIfExists(name);
        if ((entity != null) && (entity instanceof TElJsonValue)) {
            val = (TElJsonValue)entity;
            if (!val.getIsNull()) {
                Result = ((TElJsonValue)entity).getAsString();
            }

        }

        return Result;
    }

    /**
     * Returns the string representation of the JSON object.
     * 
     * @return The string representation of the JSON object.
      */
    public final String getText() {
        return write();
    }

    /**
     * Returns the value with the given name.
     * 
     * @param name The name to retrieve.
     * 
     * @return The value with the given name.
      */
    public final TElJsonEntity getValue(String name) 
    {
        int index;
        // No empty-name check is made here; the typed getters perform it before calling this
        // method.
        index = FValues.indexOf(name);
        if (index < 0) {
            throw new EElJsonError(SBStrUtils.format("Name \"%s\" was not found", new Object[] {name }));
        }
        return (TElJsonEntity)FValues.getObject(index);
    }

    /**
     * Returns the value with the given name if it exists, otherwise - returns nil.
     * 
     * @param name The name to retrieve.
     * 
     * @return The value with the given name if it exists, otherwise - nil.
      */
    public final TElJsonEntity getValueIfExists(String name) 
    {
        int index;
        index = FValues.indexOf(name);
        if (index < 0) {
            return null;
        }
        else {
            return (TElJsonEntity)FValues.getObject(index);
        }

    }

    /**
     * Locates the index of a property with the given name.
     * 
     * @param name The name to search.
     * 
     * @return The zero-based index or a negative value if not found.
      */
    public final int indexOf(String name) {
        return FValues.indexOf(name);
    }

    /**
     * Checks the existing value with the given name to be a JSON null one.
     * 
     * @param name The value to check.
     * 
     * @return true if the given value was found and is null; otherwise - false.
      */
    public final boolean isNullValue(String name) 
    {
        boolean Result = false;
        TElJsonEntity entity;
      Result = false; 
        entity = getValueIfExists(name);
        // A missing name or an array or object value yields false, not an error.
        if (entity instanceof TElJsonValue) {
          Result = ((TElJsonValue)entity).getIsNull(); 
        }

        return Result;
    }

    /**
     * Returns the name found at the index position into the list of names.
     * 
     * @param index The index to retrieve.
     * 
     * @return The name found at the index position.
      */
    public final String nameAtIndex(int index) 
    {
        String Result = "";
        // Same bounds rule as delete: 0 to getCount() - 1.
        if ((index < 0) || (FValues.getCount() <= index)) {
            throw new EElJsonError(SBStrUtils.format("Value index out of bounds: %d", new Object[] {index }));
        }
        Result = FValues.getString(index);
        return Result;
    }

    /**
     * {@inheritDoc}
      */
    @Override
    protected void read(String src, int[] pos, int cmdPos) {
        TElJsonEntity entity;
        String name;
        boolean hasMore;
        // tempInt carries the position into and out of helpers and is copied back to pos[0] after
        // every call, so pos always reflects what has been consumed.
        int[] tempInt = new int[1];
        tempInt[0] = pos[0];
        // skipWhitespaces advances the position and reports whether content remains; the character
        // at pos[0] - 1 is the current one, so positions here are one-based.
        hasMore = SBJSON.skipWhitespaces(src, tempInt, cmdPos);
        pos[0] = tempInt[0];
        // Nothing is read when no further content follows.
        if (hasMore) {
            // The object must begin with '{'; any other first character raises the "expected"
            // error.
            if (src.charAt(pos[0] - 1) == '{') {
                pos[0]++;
                tempInt[0] = pos[0];
                hasMore = SBJSON.skipWhitespaces(src, tempInt, cmdPos);
                pos[0] = tempInt[0];
                if (hasMore) {
                    // "{}" is accepted as an empty object and consumed in full.
                    if (src.charAt(pos[0] - 1) == '}') {
                        pos[0]++;
                        return;
                    }

                    do {
                        tempInt[0] = pos[0];
                        name = SBJSON.extractQuotedString(src, tempInt, cmdPos);
                        pos[0] = tempInt[0];
                        // Keys must be non-empty, matching the rule the getters and setValue
                        // enforce.
                        if ((name == null ? 0 : name.length()) == 0) {
                            throw new EElJsonError("Empty value name not allowed");
                        }
                        tempInt[0] = pos[0];
                        hasMore = SBJSON.skipWhitespaces(src, tempInt, cmdPos);
                        pos[0] = tempInt[0];
                        if (hasMore) {
                            if (src.charAt(pos[0] - 1) == ':') {
                                pos[0]++;
                                tempInt[0] = pos[0];
                                hasMore = SBJSON.skipWhitespaces(src, tempInt, cmdPos);
                                pos[0] = tempInt[0];
                                if (hasMore) {
                                    // The first character of the value chooses the entity kind;
                                    // everything other than '[' or '{' is parsed as a scalar
                                    // value.
                                    switch (src.charAt(pos[0] - 1)) {
                                        case ('['): 
                                            entity = new TElJsonArray();
                                            break;

                                        case ('{'): 
                                            entity = new TElJsonObject();
                                            break;

                                        default: 
                                            entity = new TElJsonValue();
                                            break;
                                    }
                                    try {
                                        tempInt[0] = pos[0];
                                        entity.read(src, tempInt, cmdPos);
                                        pos[0] = tempInt[0];
                                        // The entity is stored only after it has parsed
                                        // successfully, so a failed child never appears in
                                        // FValues.
                                        FValues.addObject(name, entity);
                                    }
                                    catch (Throwable e) {
                                        // On a parse failure the partly built child is released
                                        // before the exception is rethrown.
                                        Object[] tempObject = new Object[1];
                                        tempObject[0] = entity;
                                        SBUtils.freeAndNil(tempObject);
                                        entity = (TElJsonEntity) tempObject[0];
                                        throw e;
                                    }
                                    tempInt[0] = pos[0];
                                    hasMore = SBJSON.skipWhitespaces(src, tempInt, cmdPos);
                                    pos[0] = tempInt[0];
                                    if (hasMore) {
                                        switch (src.charAt(pos[0] - 1)) {
                                            // After a comma more content must follow; the loop
                                            // then expects the next quoted name.
                                            case (','): 
                                                pos[0]++;
                                                tempInt[0] = pos[0];
                                                hasMore = SBJSON.skipWhitespaces(src, tempInt, cmdPos);
                                                pos[0] = tempInt[0];
                                                // A comma at the very end of the input raises an
                                                // error; a comma followed directly by '}' instead
                                                // fails later when a quoted name is expected.
                                                if (!hasMore) {
                                                    throw new EElJsonError("Invalid JSON object format at position %d");
                                                }

                                                break;

                                            // The closing brace is consumed so that the caller
                                            // resumes right after this object.
                                            case ('}'): 
                                                pos[0]++;
                                                return;

                                            default: 
                                                throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[] {new String(",}"), new Character(src.charAt(pos[0] - 1)), pos[0] }));                                    
                                        }
                                    }
                                    else {
                                        throw new EElJsonError("Invalid JSON object format at position %d");
                                    }

                                }
                                else {
                                    throw new EElJsonError("Invalid JSON object format at position %d");
                                }

                            }
                            else {
                                throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[] {new Character(':'), new Character(src.charAt(pos[0] - 1)), pos[0] }));                        
                            }

                        }
                        else {
                            throw new EElJsonError("Invalid JSON object format at position %d");
                        }

                    }                    while (!(false));
                }
                else {
                    throw new EElJsonError("Invalid JSON object format at position %d");
                }

            }
            else {
                throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[] {new Character('{'), new Character(src.charAt(pos[0] - 1)), pos[0] }));
            }

        }

    }

    /**
     * Removes the property with the given name.
      * 
     * @param name The name to remove.
     * 
     * @return Position of the removed item.
      */
    public final int remove(String name) 
    {
        int Result = 0;
        int index;
        // Unlike deleteValue, a missing name raises EElJsonError.
        index = FValues.indexOf(name);
        if (index < 0) {
            throw new EElJsonError(SBStrUtils.format("Name \"%s\" was not found", new Object[] {name }));
        }
        FValues.removeAt(index);
        // Returns the position the member held before removal.
        Result = index;
        return Result;
    }

    /**
     * Sets the JSON array value with the given name.
     * 
     * @param name The name to set.
     * @param value The JSON array value to set.
      */
    public final void setArray(String name, TElJsonArray value) {
        TElJsonEntity entityObj;
        TElJsonArray json;
        entityObj = getValueIfExists(name);
        if (entityObj != null) {
            // An existing array is overwritten in place by assign, keeping its position; a value
            // of another kind is left as it is and an error is raised.
            if (entityObj instanceof TElJsonArray) {
                ((TElJsonArray)entityObj).assign((TElJsonEntity)value);
            }
            else {
                throw new EElJsonError("Not expected type of the value");
            }

        }
        else {
            // A new name gets its own copy of value, so later changes to value do not affect this
            // object.
            json = new TElJsonArray(value);
            FValues.addObject(name, json);
        }

    }

    /**
     * The SetArray method is used to set the object's field with a certain name by the new
     *  string list value.
     * 
     * @param name The name of the object's field to set to the new value.
     * @param arrayValue The new value for the object's field.
      */
    public final void setArray(String name, TElStringList arrayValue) {
        TElJsonEntity entity;
        TElJsonArray json;
        entity = getValueIfExists(name);
        if (entity != null) {
            // An existing array is overwritten with the string list's items; any other kind raises
            // an error.
            if (entity instanceof TElJsonArray) {
                ((TElJsonArray)entity).assignStringList(arrayValue);
            }
            else {
                throw new EElJsonError("Not expected type of the value");
            }

        }
        else {
            json = new TElJsonArray(arrayValue);
            FValues.addObject(name, json);
        }

    }

    /**
     * Sets the JSON boolean value with the given name.
     * 
     * @param name The name to set.
     * @param value The JSON boolean value to set.
      */
    public final void setBooleanValue(String name, boolean value) {
        TElJsonEntity entity;
        TElJsonValue json;
        entity = getValueIfExists(name);
        if (entity != null) {
            // An existing scalar is updated in place, so its position is kept; an array or object
            // under the name raises an error instead of being replaced.
            if (entity instanceof TElJsonValue) {
                ((TElJsonValue)entity).setAsBoolean(value);
            }
            else {
                throw new EElJsonError("Not expected type of the value");
            }

        }
        else {
            // New names are appended at the end of the member list.
            json = new TElJsonValue(value);
            FValues.addObject(name, json);
        }

    }

    /**
     * Sets the JSON number value with the given name.
     * 
     * @param name The name to set.
     * @param value The JSON number value to set.
      */
    public final void setDoubleValue(String name, double value) {
        TElJsonEntity entity;
        TElJsonValue json;
        entity = getValueIfExists(name);
        if (entity != null) {
            // Same rule as setBooleanValue: update a scalar in place, reject other kinds, append
            // when missing.
            if (entity instanceof TElJsonValue) {
                ((TElJsonValue)entity).setAsNumber(value);
            }
            else {
                throw new EElJsonError("Not expected type of the value");
            }

        }
        else {
            json = new TElJsonValue(value);
            FValues.addObject(name, json);
        }

    }

    /**
     * Sets the JSON integer value with the given name.
     * 
     * @param name The name to set.
     * @param value The JSON integer value to set.
      */
    public final void setIntegerValue(String name, long value) {
        TElJsonEntity entity;
        TElJsonValue json;
        entity = getValueIfExists(name);
        if (entity != null) {
            // Same rule as setBooleanValue: update a scalar in place, reject other kinds, append
            // when missing.
            if (entity instanceof TElJsonValue) {
                ((TElJsonValue)entity).setAsInteger(value);
            }
            else {
                throw new EElJsonError("Not expected type of the value");
            }

        }
        else {
            json = new TElJsonValue(value);
            FValues.addObject(name, json);
        }

    }

    /**
     * Sets the JSON null value with the given name.
     * 
     * @param name The name to set.
      */
    public final void setNullValue(String name) {
        int index;
        TElJsonEntity entity;
        TElJsonValue json;
        // Unlike the other setters, an array or object under this name is replaced by a scalar at
        // the same index rather than rejected.
        index = FValues.indexOf(name);
        if (index < 0) {
            entity = new TElJsonValue();
            FValues.addObject(name, entity);
        }
        else {
            entity = (TElJsonEntity)FValues.getObject(index);
            if (!(entity instanceof TElJsonValue)) {
                entity = new TElJsonValue();
                FValues.setObject(index, entity);
            }

        }
        json = (TElJsonValue)entity;
        // The null flag is applied whether the entity was newly created or already existed.
        json.setIsNull(true);
    }

    /**
     * Sets numeric Unix-timeformat date value.
     * 
     *  Note that JSON does not have datetime format, so values of this type are stored
     *  as Unix time.
     * 
     * @param name The name to set.
     * @param value New value to set.
      */
    public final void setNumericDateValue(String name, Date value) {
        // The date is stored as an integer Unix time, so getNumericDateValue reads it back.
        setIntegerValue(name, SBDateUtils.dateTimeToUnixTime(value));
    }

    /**
     * Sets the JSON object value with the given name.
     * 
     * @param name The name to set.
     * @param value The JSON object value to set.
      */
    public final void setObject(String name, TElJsonObject value) {
        TElJsonEntity entityObj;
        TElJsonObject json;
        entityObj = getValueIfExists(name);
        if (entityObj != null) {
            // An existing object is replaced in content through assign, keeping its position; a
            // non-object under the name raises an error.
            if (entityObj instanceof TElJsonObject) {
                ((TElJsonObject)entityObj).assign((TElJsonEntity)value);
            }
            else {
                throw new EElJsonError("Not expected type of the value");
            }

        }
        else {
            // A new name gets a deep copy of value, not value itself.
            json = new TElJsonObject(value);
            FValues.addObject(name, json);
        }

    }

    /**
     * The SortValues property sets "sort on name" flag for internal string list object.
     * 
     * @param sort The flag tag to set for the internal string list object.
      */
    public final void setSortValues(boolean sort) {
        // Turning sorting on reorders the names, so index-based access and output order follow the
        // new order.
        FValues.setSorted(sort);
    }

    /**
     * Sets the JSON string value with the given name.
     * 
     * @param name The name to set.
     * @param value The JSON string value to set.
      */
    public final void setStringValue(String name, String value) {
        TElJsonEntity entity;
        TElJsonValue json;
        entity = getValueIfExists(name);
        if (entity != null) {
            // Same rule as the other scalar setters: update in place, reject arrays and objects,
            // append when missing.
            if (entity instanceof TElJsonValue) {
                ((TElJsonValue)entity).setAsString(value);
            }
            else {
                throw new EElJsonError("Not expected type of the value");
            }

        }
        else {
            json = new TElJsonValue(value);
            FValues.addObject(name, json);
        }

    }

    /**
     * Loads the JSON object from the given string.
     * 
     * @param jsonStr The string to load the object from.
      */
    public final void setText(String jsonStr) 
    {
        TElJsonEntity json;
        // The parsed entity is a temporary one: its content is copied by assign and the entity is
        // then released in finally.
        json = TElJsonEntity.read(jsonStr);
        try {
            if (json instanceof TElJsonObject) {
                assign(json);
            }
            else {
                // Text whose top-level value is not an object raises an error and leaves this
                // object unchanged, since assign is not reached.
                throw new EElJsonError("Not expected type of the value");
            }

        }
        finally {
            // The temporary entity is released on both the success and failure paths.
            Object[] tempObject = {json};
            SBUtils.freeAndNil(tempObject);
            json = (TElJsonEntity) tempObject[0];
        }
    }

    /**
     * Sets the value for the given name.
      * 
     * @param name The name to set.
     * @param value New value to set.
      */
    public final void setValue(String name, TElJsonEntity value) 
    {
        int index;
        // A null name counts as empty, so it is rejected as well.
        if ((name == null ? 0 : name.length()) == 0) {
            throw new EElJsonError("Empty value name not allowed");
        }
        if (value == null) {
            throw new EElJsonError("Nil values not allowed");
        }
        index = FValues.indexOf(name);
        if (index >= 0) {
            // The given instance is stored as is, not copied, so later changes to value show up in
            // this object; existing names keep their position.
            FValues.setObject(index, value);
        }
        else {
            FValues.addObject(name, value);
        }

    }

    /**
     * {@inheritDoc}
     * 
     * @return A string that represents the current object.
      */
    @Override
    public String toString() {
        return write();
    }

    /**
     * Returns the value found at the index position into the list of names.
     * 
     * @param index The index to retrieve.
     * 
     * @return The value found at the index position.
      */
    public final TElJsonEntity valueAtIndex(int index) 
    {
        TElJsonEntity Result = null;
        // Same bounds rule as delete: 0 to getCount() - 1.
        if ((index < 0) || (FValues.getCount() <= index)) {
            throw new EElJsonError(SBStrUtils.format("Value index out of bounds: %d", new Object[] {index }));
        }
        Result = (TElJsonEntity)FValues.getObject(index);
        return Result;
    }

    /**
     * Checks presence of the value with the given name.
     * 
     * @param name The value to check.
     * 
     * @return true if the given value was found; otherwise - false.
      */
    public final boolean valueExists(String name) 
    {
        boolean Result = false;
        Result = FValues.indexOf(name) >= 0;
        return Result;
    }

    /**
     * {@inheritDoc}
      */
    @Override
    protected String write(boolean pretty, char ch, byte level, short wrapLevel) {
        String Result = "";
        String leftPart;
        String indent;
        String indentAddition;
        int lastIndex;
        int index;
        TElJsonEntity entity;
        String wrappableStr;
        // level and wrapLevel are widened as unsigned values, so a byte of 0xFF counts as 255, not
        // -1.
        int levelVal = level & 0xFF;
        int wrapLevelVal = wrapLevel & 0xFFFF;
        leftPart = "{";
        indent = "";
        if (pretty) {
            // The outer indent is wrapLevel * level copies of ch; for example, level 2 with
            // wrapLevel 4 gives 8 characters before '{'.
            indentAddition = SBUtils.stringOfChar(ch, wrapLevelVal * levelVal);
            leftPart = concat(indentAddition , "{", ("\r\n"));
            // Members are indented one further level (level characters) beyond the brace.
            indent = concat(indentAddition , SBUtils.stringOfChar(ch, levelVal));
        }

        index = -1;
        lastIndex = FValues.getCount() - 1;
        if (lastIndex >= 0) {
            do {
                index++;
                entity = (TElJsonEntity)FValues.getObject(index);
                if (!pretty) {
                    // Compact output has no spaces or line breaks, e.g. {"a":1,"b":true}.
                    leftPart = concat(leftPart , SBJSON.quoteString(FValues.getString(index)), ":", entity.write(false, (char)0, (byte)0, (short)0));
                    // A comma goes after every member except the last one.
                    if (lastIndex > index) {
                        leftPart = concat(leftPart , ",");
                    }

                }
                else {
                    wrappableStr = concat(leftPart , indent , SBJSON.quoteString(FValues.getString(index)), ":");
                    // Arrays and objects start on a new line after the key; scalars follow the key
                    // after a single space.
                    if (!(entity instanceof TElJsonValue)) {
                        wrappableStr = concat(wrappableStr , "\r\n");
                    }
                    else {
                        wrappableStr = concat(wrappableStr , " ");
                    }

                    // Child entities get wrapLevel increased by 2, which sets their own outer
                    // indent.
                    wrappableStr = concat(wrappableStr , entity.write(true, ch, (byte)levelVal, (short)(wrapLevelVal + 2)));
                    if (lastIndex <= index) {
                        leftPart = concat(wrappableStr , "\r\n");
                    }
                    else {
                        leftPart = concat(wrappableStr , ",", ("\r\n"));
                    }

                }


            }            while (!(lastIndex <= index));
        }

        // An empty object prints as "{}" in compact form, and as "{", a line break and "}" in
        // pretty form.
        if (!pretty) {
            Result = concat(leftPart , "}");
        }
        else {
            // In pretty output the closing brace lines up with the opening one by using the same
            // wrapLevel * level indent.
            Result = concat(leftPart , SBUtils.stringOfChar(ch, wrapLevelVal * levelVal), "}");
        }

        return Result;
    }

    /**
     * Concatenates the given strings using the runtime's unicode string routines.
     */
    private static String concat(String... parts) {
        String[] result = new String[1];
        // The result slot is initialized for the runtime string routines before concat_multi
        // writes the joined text into it.
        system.fpc_initialize_array_unicodestring(result, 0);
        result[0] = "";
        system.fpc_unicodestr_concat_multi(result, parts);
        return result[0];
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
