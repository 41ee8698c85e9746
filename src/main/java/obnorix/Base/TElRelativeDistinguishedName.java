/*
 * Holds one relative distinguished name as five parallel lists indexed by attribute position: OID,
 * value bytes, a cached normalized string, a group number and an ASN.1 tag byte. Methods that add
 * or remove entries touch all five lists together, so one index means the same attribute in each.
 * loadFromTag and loadFromBuffer fill the lists from a SEQUENCE of SETs of attribute SEQUENCEs.
 * saveToTag and saveToBuffer rebuild that shape, putting adjacent entries with equal group numbers
 * into one SET. String lookups decode stored values using each entry's tag, and the DN-string
 * methods delegate to an RDN converter.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElRelativeDistinguishedName extends TSBBaseObject 
{

  /**
   * Attribute OIDs; this list's count is the attribute count every loop and range check relies on.
   */
  TElByteArrayList FTypes = new TElByteArrayList();
  
  TElByteArrayList FValues = new TElByteArrayList();

  /**
   * Cached normalized text per entry; setValue and setTag reset it to empty so the cache never
   * describes old data.
   */
  TElStringList FNormValues = new TElStringList();

  /**
   * Group numbers decide SET boundaries on save; loadFromTag stores the index of the source SET
   * here.
   */
  ArrayList FGroups = new ArrayList();

  /**
   * Tag bytes kept as Integers in 0..255; entries created by setCount start at 4.
   */
  ArrayList FTags = new ArrayList();

 
  public final byte[] getValue(int Index)
  {
    byte[] Result = new byte[0];
    Result = FValues.getItem(Index);
    return Result;
  }

  public final String getNormValue(int Index)
  {
    String Result = SBStrUtils.EmptyString;
    Result = FNormValues.getString(Index);
    return Result;
  }

  /**
   * Resets the entry's normalized string along with the value.
   */
  public final void setValue(int Index, byte[] Value)
  {
    FValues.setItem(Index, Value);
    FNormValues.setString(Index, "");
  }

  public final void setNormValue(int Index, String Value)
  {
    FNormValues.setString(Index, Value);
  }

  /**
   * Releases all five lists through freeAndNil before the base class teardown runs.
   */
  @Override
  public void Destroy()
  {
    Object[] ref = new Object[1];
    ref[0] = (Object)this.FTypes;
    SBUtils.freeAndNil(ref);
    this.FTypes = (TElByteArrayList) ref[0];
    Object[] ref1 = new Object[1];
    ref1[0] = (Object)this.FValues;
    SBUtils.freeAndNil(ref1);
    this.FValues = (TElByteArrayList) ref1[0];
    Object[] ref2 = new Object[1];
    ref2[0] = (Object)this.FNormValues;
    SBUtils.freeAndNil(ref2);
    this.FNormValues = (TElStringList) ref2[0];
    Object[] ref3 = new Object[1];
    ref3[0] = (Object)this.FGroups;
    SBUtils.freeAndNil(ref3);
    this.FGroups = (ArrayList) ref3[0];
    Object[] ref4 = new Object[1];
    ref4[0] = (Object)this.FTags;
    SBUtils.freeAndNil(ref4);
    this.FTags = (ArrayList) ref4[0];
    super.Destroy();
  }

  
  /**
   * Out-of-range indexes are ignored without error; only FTypes is checked, relying on all five
   * lists having equal length.
   */
  public final void remove(int Index)
  {
    if ((Index >= 0) && (FTypes.getCount() > Index))
    {
      FTypes.delete(Index);
      FValues.delete(Index);
      FNormValues.removeAt(Index);
      FGroups.removeAt(Index);
      FTags.removeAt(Index);
    }
  }

 
  public final byte[] getOID(int Index)
  {
    byte[] Result = new byte[0];
    Result = FTypes.getItem(Index);
    return Result;
  }

  public final void setOID(int Index, byte[] oid)
  {
    FTypes.setItem(Index, oid);
  }

  public final int getCount()
  {
    int Result = 0;
    Result = FTypes.getCount();
    return Result;
  }

  /**
   * Growing appends entries with null OID and value, empty normalized text, tag 4, and a group one
   * above the current last entry, so each new entry starts its own SET on save. For example,
   * groups [0,0] grown to count 3 give a new group of 1. Shrinking drops entries from the end.
   */
  public final void setCount(int C)
  {
    int Group = 0;
    while (FTypes.getCount() < C)
    {
      if (FTypes.getCount() != 0)
      {
        Group = getGroup(FTypes.getCount() - 1) + 1;
      }
      else
      {
        Group = 0;
      }
      FTypes.add(null);
      FValues.add(null);
      FNormValues.add("");
      FTags.add_2(4);
      FGroups.add_2(Group);
    }
    // A count of zero clears every list at once instead of deleting entries one by one.
    if ((C == 0) && (FTypes.getCount() > 0))
    {
      FTypes.clear();
      FValues.clear();
      FTags.clear();
      FGroups.clear();
      FNormValues.clear();
      return;
    }
    while (FTypes.getCount() > C)
    {
      FTypes.delete(FTypes.getCount() - 1);
      FValues.delete(FValues.getCount() - 1);
      FNormValues.removeAt(FNormValues.getCount() - 1);
      FGroups.removeAt(FGroups.getCount() - 1);
      FTags.removeAt(FTags.getCount() - 1);
    }
  }

  
  /**
   * Replaces the contents of values with the values whose OID matches byte for byte, in index
   * order; a null list means nothing happens.
   */
  public final void getValuesByOID(byte[] oid, TElByteArrayList values)
  {
    int i = 0;
    if (values != null)
    {
      values.clear();
      i = 0;
      for (int stop = FTypes.getCount() - 1; i <= stop; i++)
      {
        if (SBBufferUtils.compareContent(FTypes.getItem(i), oid))
        {
          values.add(FValues.getItem(i));
        }
      }
    }
  }

  /**
   * Returns the first matching value, or an empty array when no OID matches; the temporary list is
   * freed in finally even if the lookup throws.
   */
  public final byte[] getFirstValueByOID(byte[] oid)
  {
    byte[] Result = new byte[0];
    TElByteArrayList Values = new TElByteArrayList();
    try
    {
      getValuesByOID(oid, Values);
      if (Values.getCount() > 0)
      {
        Result = Values.getItem(0);
      }
      else
      {
        Result = SBUtils.emptyArray();
      }
    }
    finally
    {
      Object[] ref = new Object[1];
      ref[0] = Values;
      SBUtils.freeAndNil(ref);
      Values = (TElByteArrayList) ref[0];
    }
    return Result;
  }

  
  /**
   * Uses a comma delimiter and no escaping.
   */
  public final String getStringValuesByOID(byte[] oid)
  {
    String Result = SBStrUtils.EmptyString;
    Result = getStringValuesByOID(oid, ",", false);
    return Result;
  }

  /**
   * Joins the decoded text of every matching entry; two matches decoding to "a" and "b" with
   * delimiter "," give "a,b", and no match gives an empty string.
   */
  public final String getStringValuesByOID(byte[] oid, String delimiter, boolean escape)
  {
    String Result = SBStrUtils.EmptyString;
    int i = 0;
    String tmp = SBStrUtils.EmptyString;
    Result = SBStrUtils.EmptyString;
    i = 0;
    for (int stop = FTypes.getCount() - 1; i <= stop; i++)
    {
      if (SBBufferUtils.compareContent(FTypes.getItem(i), oid))
      {
        // The delimiter goes in only before the second and later matches, so the result never
        // starts with it.
        if ((Result == null ? 0 : Result.length()) > 0)
        {
          Result = Result + delimiter;
        }
        // Each value is decoded according to its own stored tag, so equal bytes under different
        // tags can yield different text.
        tmp = SBASN1Tree.asn1ReadString(getValue(i), getTag(i) & 0xff);
        if (escape)
        {
          tmp = SBRDN.rdnEncodeSpecialCharacters(tmp);
        }
        Result = Result + tmp;
      }
    }
    return Result;
  }

  public final String getFirstStringValueByOID(byte[] oid)
  {
    String Result = SBStrUtils.EmptyString;
    Result = getFirstStringValueByOID(oid, false);
    return Result;
  }

   
  /**
   * Returns only the first match's decoded text, or an empty string if no entry has the OID.
   */
  public final String getFirstStringValueByOID(byte[] oid, boolean escape)
  {
    String Result = SBStrUtils.EmptyString;
    int i = 0;
    String tmp = SBStrUtils.EmptyString;
    Result = SBStrUtils.EmptyString;
    i = 0;
    for (int stop = FTypes.getCount() - 1; i <= stop; i++)
    {
      if (SBBufferUtils.compareContent(FTypes.getItem(i), oid))
      {
        tmp = SBASN1Tree.asn1ReadString(getValue(i), getTag(i) & 0xff);
        if (escape)
        {
          tmp = SBRDN.rdnEncodeSpecialCharacters(tmp);
        }
        Result = tmp;
        break;
      }
    }
    return Result;
  }

  
  /**
   * Expects a SEQUENCE (48) of SETs (49) of two-field SEQUENCEs, each holding a primitive OID (6)
   * and a value; partial skips the check on the outer tag only. Returns false at the first field
   * that breaks this shape, and entries read before that point stay in the lists.
   */
  public final boolean loadFromTag(TElASN1ConstrainedTag tag, boolean partial)
  {
    boolean Result = false;
    byte[] Value = new byte[0];
    int i = 0;
    int j = 0;
    TElASN1ConstrainedTag ASet = null;
    TElASN1ConstrainedTag Attr = null;
    byte AVal = 0;
    int tagId = 0;
    Result = (partial || ((tag.getTagId() & 0xff) == 48));
    if (!Result) {
      return Result;
    }
    // Existing entries are cleared before parsing, so the result never mixes old and new
    // attributes.
    setCount(0);
    TElASN1ConstrainedTag _attrTag = TElASN1ConstrainedTag.createInstance();
    try
    {
      i = 0;
      for (int stop = tag.getCount() - 1; i <= stop; i++)
      {
        Result = ((tag.getField(i).getIsConstrained()) && ((tag.getField(i).getTagId() & 0xff) == 49));
        if (Result == false)
        {
          break;
        }
        ASet = (TElASN1ConstrainedTag)(tag.getField(i));
        j = 0;
        for (int stop2 = ASet.getCount() - 1; j <= stop2; j++)
        {
          Result = ((ASet.getField(j).getIsConstrained()) && ((ASet.getField(j).getTagId() & 0xff) == 48));
          if (Result == false)
          {
            break;
          }
          Attr = (TElASN1ConstrainedTag)(ASet.getField(j));
          if ((Attr.getCount() == 2) && ((!Attr.getField(0).getIsConstrained()) && ((Attr.getField(0).getTagId() & 0xff) == 6)))
          {
            byte[] objId;
            objId = ((TElASN1SimpleTag)(Attr.getField(0))).getContent();

            // first call only reports the needed size, second call writes the encoding
            byte[][] ref = new byte[1][];
            int[] size = new int[1];
            Value = (byte[]) system.fpc_setlength_dynarr_generic(Value, new byte[0], false, true);
            ref[0] = Value;
            size[0] = 0;
            Attr.getField(1).saveToBuffer(ref, size);
            Value = (byte[]) system.fpc_setlength_dynarr_generic(ref[0], new byte[size[0]], false, true);
            ref[0] = Value;
            Attr.getField(1).saveToBuffer(ref, size);
            Value = (byte[]) system.fpc_setlength_dynarr_generic(ref[0], new byte[size[0]], false, true);
            
            // This tag is kept when the encoded value does not reparse below.
            tagId = (Attr.getField(1).getTagId() & 0xff);
            
            // a value that parses as ASN.1 is stored without its header, under its own tag
            _attrTag.clear();
            if ((_attrTag.loadFromBuffer(Value)) && (_attrTag.getCount() > 0))
            {
              // The first encoded byte is the value's own identifier octet; it becomes the stored
              // tag while the field is re-saved with its header turned off, so only the content
              // bytes are stored.
              AVal = Value[0];
              Value = (byte[]) system.fpc_setlength_dynarr_generic(Value, new byte[0], false, true);
              ref[0] = Value;
              size[0] = 0;
              _attrTag.getField(0).saveToBuffer(ref, size);
              Value = (byte[]) system.fpc_setlength_dynarr_generic(ref[0], new byte[size[0]], false, true);
              _attrTag.getField(0).setWriteHeader(false);
              ref[0] = Value;
              _attrTag.getField(0).saveToBuffer(ref, size);
              Value = (byte[]) system.fpc_setlength_dynarr_generic(ref[0], new byte[size[0]], false, true);
              tagId = AVal & 0xff;
            }
            FValues.add(Value);
            FNormValues.add("");

            FTypes.add(objId);
            // The group is the SET index i, so attributes from one SET share a group and save back
            // into one SET.
            FGroups.add_2(i);
            FTags.add_2((tagId &255));
          }
          else
          {
            Result = false;
            break;
          }
        }
        if (Result == false)
        {
          break;
        }
      }
    }
    finally
    {
      Object[] ref = new Object[1];
      ref[0] = _attrTag;
      SBUtils.freeAndNil(ref);
      _attrTag = (TElASN1ConstrainedTag) ref[0];
    }
    return Result;
  }

  
  /**
   * Parses a slash-separated DN string through a converter that is freed in finally. On an
   * exception, the default handler decides whether it is rethrown; otherwise the method returns
   * false.
   */
  public final boolean loadFromDNString(String dn, boolean partial)
  {
    boolean Result = false;
    try
    {
      TElRDNConverter cnv = new TElRDNConverter();
      try
      {
        cnv.FSeparator = "/";
        cnv.loadFromDNString(this, dn, partial);
      }
      finally
      {
        Object[] ref = new Object[1];
        ref[0] = (Object)cnv;
        SBUtils.freeAndNil(ref);
        cnv = (TElRDNConverter) ref[0];
      }
      Result = true;
    }
    catch (Exception E)
    {
      if (SBBaseClasses.defaultExceptionHandler(E, "")) {
        throw E;
      }
    }
    return Result;
  }

  
  /**
   * Parses the byte range and passes the first top-level field to loadFromTag only if it is
   * constructed; an unparsable range or a primitive first field returns false and leaves the lists
   * untouched.
   */
  public final boolean loadFromBuffer(byte[] Buffer, int startIndex, int count, boolean partial)
  {
    boolean Result = false;
    TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
    try
    {
      if ((tag.loadFromBuffer(Buffer, startIndex, count)) && ((tag.getCount() >= 1) && (tag.getField(0).getIsConstrained())))
      {
        Result = loadFromTag((TElASN1ConstrainedTag) tag.getField(0), partial);
      }
    }
    finally
    {
      Object[] ref = new Object[1];
      ref[0] = (Object)tag;
      SBUtils.freeAndNil(ref);
      tag = (TElASN1ConstrainedTag) ref[0];
    }
    return Result;
  }

  /**
   * Always returns true. A new SET starts whenever an entry's group differs from the previous
   * entry's. Groups [0,0,1] give two SETs holding two and one attributes, while [0,1,0] give three
   * SETs, because only adjacent groups are compared.
   */
  public final boolean saveToTag(TElASN1ConstrainedTag tag)
  {
    boolean Result = false;
    TElASN1ConstrainedTag ASet = null;
    TElASN1ConstrainedTag Attr = null;
    int att = 0;
    int prevGroup = 0;
    TElASN1SimpleTag Holder = null;
    Result = true;
    tag.setTagId((byte) 48);
    ASet = null;
    att = 0;
    prevGroup = -1;
    for (int stop = FTypes.getCount() - 1; att <= stop; att++)
    {
      if ((getGroup(att) != prevGroup) || (ASet == null))
      {
        ASet = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
        ASet.setTagId((byte) 49);
        prevGroup = getGroup(att);
      }
      Attr = (TElASN1ConstrainedTag)(ASet.getField(ASet.addField(true)));
      Attr.setTagId((byte) 48);
      Holder = (TElASN1SimpleTag)(Attr.getField(Attr.addField(false)));
      Holder.setTagId((byte) 6);
      Holder.setContent(getOID(att));
      Holder = (TElASN1SimpleTag)(Attr.getField(Attr.addField(false)));
      // The stored tag becomes the value's tag here, so loading and saving keep each value's
      // string type.
      Holder.setTagId((byte) (((Integer) FTags.get(att)).intValue() & 0xff));
      Holder.setContent(getValue(att));
    }
    return Result;
  }

  
  /**
   * Delegates to a temporary converter that is freed in finally.
   */
  public final String saveToDNString()
  {
    String Result = SBStrUtils.EmptyString;
    TElRDNConverter cnv = new TElRDNConverter();
    try
    {
      Result = cnv.saveToDNString(this);
    }
    finally
    {
      Object[] ref = new Object[1];
      ref[0] = (Object)cnv;
      SBUtils.freeAndNil(ref);
      cnv = (TElRDNConverter) ref[0];
    }
    return Result;
  }

  
  /**
   * Builds a fresh tag tree from the lists, sizes the buffer with a first save call, then encodes
   * into it; returns an empty array if the second save reports failure.
   */
  public final byte[] saveToBuffer()
  {
    byte[] Result = new byte[0];
    byte[] Buf = new byte[0];
    TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
    try
    {
      saveToTag(tag);
   
      // first call only reports the needed size, second call writes the encoding
      byte[][] ref = new byte[1][];
      ref[0] = Buf;
      int[] iSize = new int[1];
      iSize[0] = 0;
      tag.saveToBuffer(ref, 0, iSize);
      Buf = (byte[]) system.fpc_setlength_dynarr_generic(ref[0], new byte[iSize[0]], false, true);
      ref[0] = Buf;
      
      if (tag.saveToBuffer(ref, 0, iSize))
      {
        Buf = (byte[]) system.fpc_setlength_dynarr_generic(ref[0], new byte[iSize[0]], false, true);
        Result = Buf;
      }
      else
      {
        Result = new byte[0];
      }
    }
    finally
    {
      Object[] ref = new Object[1];
      ref[0] = (Object)tag;
      SBUtils.freeAndNil(ref);
      tag = (TElASN1ConstrainedTag) ref[0];
    }
    return Result;
  }

  
  /**
   * Index of the first entry whose OID matches, or -1 if none does.
   */
  public final int indexOf(byte[] oid)
  {
    int Result = 0;
    int i = 0;
    Result = -1;
    for (int stop = FTypes.getCount() - 1; i <= stop; i++)
    {
      if (SBBufferUtils.compareContent(FTypes.getItem(i), oid))
      {
        Result = i;
        break;
      }
    }
    return Result;
  }

 
  /**
   * Null checks let this run even when a list reference is null.
   */
  public final void clear()
  {
    if (FTypes != null)
    {
      FTypes.clear();
    }
    if (FValues != null)
    {
      FValues.clear();
    }
    if (FNormValues != null)
    {
      FNormValues.clear();
    }
    if (FGroups != null)
    {
      FGroups.clear();
    }
    if (FTags != null)
    {
      FTags.clear();
    }
  }

  /**
   * Narrows the stored Integer to a signed byte; callers mask it with 0xff to get back 0..255.
   */
  public final byte getTag(int Index)
  {
    byte Result = 0;
    Result = (byte) (((Integer)FTags.get(Index)).intValue() & 0xff);
    return Result;
  }

  public final void setTag(int Index, byte newValue)
  {
    FTags.set(Index, Integer.valueOf((newValue & 0xff)));
    FNormValues.setString(Index, "");
  }

  public final int getGroup(int Index)
  {
    int Result = 0;
    Result = ((Integer)FGroups.get(Index));
    return Result;
  }

  /**
   * Changing a group can merge an entry into its neighbour's SET, or split it off, on the next
   * save.
   */
  public final void setGroup(int Index, int newValue)
  {
    FGroups.set(Index, newValue);
  }

  
  /**
   * Replaces all entries with source's. The OID, value and normalized lists are taken through the
   * list types' own assign, while tags and groups are copied item by item.
   */
  public final void assign(TElRelativeDistinguishedName source)
  {
    int att = 0;
    FTypes.clear();
    FValues.clear();
    FNormValues.clear();
    FGroups.clear();
    FTags.clear();
    FTypes.assign(source.FTypes);
    FValues.assign(source.FValues);
    FNormValues.assign(source.FNormValues);
    att = 0;
    for (int stop = source.FTags.getCount() - 1; att <= stop; att++)
    {
      FTags.add_2(source.FTags.getItem(att));
    }
    att = 0;
    for (int stop = source.FGroups.getCount() - 1; att <= stop; att++)
    {
      FGroups.add_2(source.FGroups.getItem(att));
    }
  }

  /**
   * Appends to dest without clearing it, and copies group numbers unchanged. If dest's last group
   * equals this object's first group, the two runs share one SET when dest is saved.
   */
  public final void copyTo(TElRelativeDistinguishedName dest)
  {
    int i = 0;
    i = 0;
    for (int stop = getCount() - 1; i <= stop; i++)
    {
      dest.FTypes.add(FTypes.getItem(i));
      dest.FValues.add(FValues.getItem(i));
      dest.FNormValues.add(FNormValues.getString(i));
      dest.FTags.add_2(FTags.getItem(i));
      dest.FGroups.add_2(FGroups.getItem(i));
    }
  }

 
  /**
   * Appends one entry, passing the OID and value through cloneArray, and returns its index. Its
   * group is one above the previous entry's, so it gets its own SET; for example, adding after
   * group 2 gives group 3. A tag of 0 is stored as 4.
   */
  public final int add(byte[] oid, byte[] Value, byte tag)
  {
    int Result = 0;
    int aTag = tag & 0xff;

    Result = getCount();
    setCount(getCount() + 1);

    setOID(Result, SBBufferUtils.cloneArray(oid));
    setValue(Result, SBBufferUtils.cloneArray(Value));

    if (Result != 0)
    {
      setGroup(Result, (getGroup(Result - 1) + 1));
    }
    else
    {
      setGroup(Result, 0);
    }

    if (aTag == 0)
    {
      setTag(Result, (byte) 4);
    }
    else
    {
      setTag(Result, (byte) aTag);
    }
    return Result;
  }

  /**
   * True when every entry of other has an entry here with equal OID and value bytes, and an equal
   * tag unless IgnoreTag is set; an empty other gives true. Matches are not consumed, so one entry
   * here can satisfy several duplicates in other.
   */
  public final boolean contains(TElRelativeDistinguishedName other, boolean IgnoreTag)
  {
    boolean Result = true;
    byte[] oid = new byte[0];
    byte[] value = new byte[0];
    int tag = 0;
    int i = 0;
    int j = 0;
    i = 0;
    for (int stop = other.getCount() - 1; i <= stop; i++)
    {
      oid = other.getOID(i);
      value = other.getValue(i);
      tag = other.getTag(i) & 0xff;
      Result = false;
      j = 0;
      for (int stop2 = getCount() - 1; j <= stop2; j++)
      {
        if ((SBBufferUtils.compareContent(getOID(j), oid)) && (SBBufferUtils.compareContent(getValue(j), value)) && (IgnoreTag || ((getTag(j) & 0xff) == tag)))
        {
          Result = true;
          break;
        }
      }
      if (Result == false)
      {
        return Result;
      }
    }
    return Result;
  }

  public static void fpc_init_typed_consts_helper()  
  {  
  }
  static
  {  
    fpc_init_typed_consts_helper();  
  }  
}
