/*
 * Holds a list of access descriptions, each an access method OID plus a general name, and converts
 * it to and from the encoded extension value. setValue parses a value into the list, and getValue
 * writes the list out in the same shape. The list owns its items: remove, setCount when shrinking,
 * clearList and Destroy all free the objects they take out. The OID is fixed, because getOID
 * returns a copy of a constant and setOID ignores its argument.
 */
package obnorix.Base;

public class TElAuthorityInformationAccessExtension extends TElCustomExtension {

  static 
  {
    fpc_init_typed_consts_helper();
  }
  protected ArrayList FList = new ArrayList();
  
  public final TElAccessDescription getAccessDescription(int index) {
    // No range check is done here; the index goes straight to the list's getItem.
    return (TElAccessDescription)FList.getItem(index);
  }

  public final int getCount() {
    return FList.getCount();
  }

  /**
   * Grows the list with new empty descriptions, or shrinks it by freeing from the end; for
   * example, with 4 items setCount(2) frees item 3 and then item 2.
   */
  public final void setCount(int newValue) {
    while (FList.getCount() < newValue)FList.add_2(new TElAccessDescription());
    while (FList.getCount() > newValue) {
      {
        TElAccessDescription item = (TElAccessDescription)FList.getItem(FList.getCount() - 1);
        FList.removeAt(FList.getCount() - 1);
        {
          Object[] holder = {item};
          SBUtils.freeAndNil(holder);
          item = (TElAccessDescription)holder[0];
        }
      }
    }
  }

  protected final void clearList() {
    while (FList.getCount() > 0) {
      {
        TElAccessDescription item = (TElAccessDescription)FList.getItem(0);
        FList.removeAt(0);
        {
          Object[] holder = {item};
          SBUtils.freeAndNil(holder);
          item = (TElAccessDescription)holder[0];
        }
      }
    }
  }

  public final void remove(int index) {
    TElAccessDescription lad = null;
    
    lad = (TElAccessDescription)FList.getItem(index);
    FList.removeAt(index);
    {
      Object[] holder = {lad};
      SBUtils.freeAndNil(holder);
      lad = (TElAccessDescription)holder[0];
    }
  }

  public void Destroy() {
    clearList();
    {
      Object[] holder = {FList};
      SBUtils.freeAndNil(holder);
      FList = (ArrayList)holder[0];
    }
    super.Destroy();
  }

  protected void clear() {
    clearList();
  }

  public byte[] getOID() {
    return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS);
  }

  public void setOID(byte[] newValue) {
  }

  public void setValue(byte[] newValue) {
    TElASN1ConstrainedTag tag = null;
    TElAccessDescription ld = null;
    
    // The base class gets the raw value first. New entries are appended to whatever the list
    // already holds, because setValue does not call clearList.
    super.setValue(newValue);
    {
      tag = TElASN1ConstrainedTag.createInstance();
      try {
        if (!tag.loadFromBuffer(newValue)) {
          raiseInvalidExtensionError();
          return;
        }
        // The value must decode to exactly one top-level constrained tag 48, whose children are
        // the descriptions.
        if (tag.getCount() != 1 || !tag.getField(0).checkType((byte)48, true)) {
          raiseInvalidExtensionError();
          return;
        }
        {
          int last = ((TElASN1ConstrainedTag)tag.getField(0)).getCount() - 1;
          if (last >= 0) {
            {
              int i = -1;
              do {
                i++;
                // A child that is not a constrained tag 48 raises the invalid-extension error. One
                // without exactly two children, or whose first child is not a tag-6 simple tag, is
                // skipped without an error.
                if (!((TElASN1ConstrainedTag)tag.getField(0)).getField(i).checkType((byte)48, true)) {
                  raiseInvalidExtensionError();
                  continue;
                }
                if (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i)).getCount() != 2 || !((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i)).getField(0).checkType((byte)6, false)) {
                  continue;
                }
                ld = new TElAccessDescription();
                ld.FAccessMethod = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i)).getField(0)).getContent();
                ld.FGeneralName.loadFromTag(((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i)).getField(1));
                FList.add_2(ld);
              }
              while (!(i >= last));
            }
          }
        }
      }
      finally {
        {
          Object[] holder = {tag};
          SBUtils.freeAndNil(holder);
          tag = (TElASN1ConstrainedTag)holder[0];
        }
      }
    }
  }

  public static  void fpc_init_typed_consts_helper() {
  }

  

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		TElByteArrayList descriptions = new TElByteArrayList();
		// Each description becomes a two-element sequence of method OID and general name, the
		// shape setValue accepts.
		for (int i = 0; i < getCount(); i++)
			descriptions.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(getAccessDescription(i).FAccessMethod), writeGeneralName(getAccessDescription(i).FGeneralName) }));
		return SBASN1.writeListSequence(descriptions);
	}
}
