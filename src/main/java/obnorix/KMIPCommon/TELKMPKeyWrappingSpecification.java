/*
 * Holds a KMIP key wrapping specification and converts it to and from a TElKMIPNode tree. Its
 * state is a wrapping method, an optional encoding option, two optional TElKMIPKeyInformation
 * objects it owns (encryption and MAC/signature) and a list of attribute names. A wrapping method
 * above zero is the only thing isSet requires. saveToNode refuses an unset object and writes the
 * children in a fixed order. loadFromNode clears the object first, reads the children by tag and
 * fails unless a wrapping method was found. Key information objects are copied in by the setters
 * and assign, and they are released by clear, the setters and Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TELKMPKeyWrappingSpecification extends TSBBaseObject
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Zero after clear means no method has been set, and the setter accepts only 1 to 5.
   */
  protected int FWrappingMethod;

  /**
   * Zero means absent, and the child is then left out of the saved node; the setter accepts only 1
   * or 2.
   */
  protected int FEncodingOption;

  protected TElKMIPKeyInformation FEncryptionKeyInformation;

  protected TElKMIPKeyInformation FMACSignatureKeyInformation;

  /**
   * Created once in the constructor; clear empties this list but never replaces it.
   */
  protected TElStringList FAttributeNames;

  public static void fpc_init_typed_consts_helper()
  {
  }


  /**
   * Builds an empty specification first and then applies the method through the setter, so a value
   * outside 1 to 5 makes construction throw.
   */
  public TELKMPKeyWrappingSpecification(int WrappingMethod)
  {
    this();
    setWrappingMethod(WrappingMethod);
  }


  @Override
   public void Destroy()
  {
    // Each owned object is passed to freeAndNil inside a one-element array, and the field then
    // takes whatever the call leaves in that slot.
    TElKMIPKeyInformation obj = FEncryptionKeyInformation;
    if (obj != null)
    {
      Object[] refObj;
      refObj = new Object[1];
      refObj[0] = obj;
      SBUtils.freeAndNil(refObj);
      obj = (TElKMIPKeyInformation)refObj[0];
      FEncryptionKeyInformation = obj;
    }
    obj = FMACSignatureKeyInformation;
    if (obj != null)
    {
      Object[] refObj;
      refObj = new Object[1];
      refObj[0] = obj;
      SBUtils.freeAndNil(refObj);
      obj = (TElKMIPKeyInformation)refObj[0];
      FMACSignatureKeyInformation = obj;
    }
    // No null test is needed for the list, because the constructor creates it.
    Object[] refObj = new Object[1];
    refObj[0] = FAttributeNames;
    SBUtils.freeAndNil(refObj);
    FAttributeNames = (TElStringList)refObj[0];
    super.Destroy();
  }


  /**
   * The list must exist before clear runs, since clear calls clearAttributeNames; both key
   * information fields are null at that point, so clear frees nothing.
   */
  public TELKMPKeyWrappingSpecification()
  {
    FAttributeNames = new TElStringList();
    FEncryptionKeyInformation = (TElKMIPKeyInformation)(null);
    FMACSignatureKeyInformation = (TElKMIPKeyInformation)(null);
    clear();
  }


  public final void clear()
  {
    // Both numbers are reset directly, bypassing the setters, which would reject zero.
    FWrappingMethod = 0;
    FEncodingOption = 0;
    TElKMIPKeyInformation obj = FEncryptionKeyInformation;
    if (obj != null)
    {
      Object[] refObj;
      refObj = new Object[1];
      refObj[0] = obj;
      SBUtils.freeAndNil(refObj);
      obj = (TElKMIPKeyInformation)refObj[0];
      FEncryptionKeyInformation = obj;
    }
    obj = FMACSignatureKeyInformation;
    if (obj != null)
    {
      Object[] refObj;
      refObj = new Object[1];
      refObj[0] = obj;
      SBUtils.freeAndNil(refObj);
      obj = (TElKMIPKeyInformation)refObj[0];
      FMACSignatureKeyInformation = obj;
    }
    clearAttributeNames();
  }


  /**
   * Only the wrapping method decides; the key information, attribute names and encoding option are
   * all optional.
   */
  public final boolean isSet()
  {
    return FWrappingMethod > 0;
  }


  public final void saveToNode(TElKMIPNode Node)
  {
    if (!isSet())
      throw new EElKMIPError("Invalid Key Wrapping Specification");
    Node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION));
    Node.setTagType(1);
    Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_WRAPPING_METHOD), 5, FWrappingMethod, null));
    // addChildNode(null) returns the index of a new empty child, which the key information object
    // then fills in; an object whose isSet is false is skipped.
    if (FEncryptionKeyInformation != null && FEncryptionKeyInformation.isSet())
      FEncryptionKeyInformation.saveToNode(Node.getChildNode(Node.addChildNode(null)), TSBKMIPKeyInformationType.kitEncryption);
    if (FMACSignatureKeyInformation != null && FMACSignatureKeyInformation.isSet())
      FMACSignatureKeyInformation.saveToNode(Node.getChildNode(Node.addChildNode(null)), TSBKMIPKeyInformationType.kitMACSignature);
    // The loop runs over indexes 0 to count-1 and is skipped when the list is empty. With three
    // names, i is 2 and i__1 takes the values 0, 1 and 2. Each name becomes its own attribute name
    // child, in list order.
    int i = FAttributeNames.getCount() - 1;
    if (i >= 0)
    {
      int i__1 = -1;
      do
      {
        i__1++;
        Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME), 7, FAttributeNames.getString(i__1)));
      }
      while (i > i__1);
    }
    // Written last and only when set, so the default of zero produces no child.
    if (FEncodingOption > 0)
      Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ENCODING_OPTION), 5, FEncodingOption, null));
  }


  public final void loadFromNode(TElKMIPNode Node)
  {
    // Only the outer tag is checked, and clear runs after this check, so a wrong tag throws before
    // any state is lost.
    if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION))
      throw new EElKMIPError("Wrong Tag Name");
    clear();
    int i = Node.getChildNodesCount() - 1;
    if (i >= 0)
    {
      int i__1 = -1;
      do
      {
        i__1++;
        // Each child is tested against every tag on its own. A child that matches no tag is
        // ignored without error, and a repeated wrapping method or encoding option overwrites the
        // earlier one.
        if (SBBufferUtils.compareContent(Node.getChildNode(i__1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_WRAPPING_METHOD))
        {
          int Value = Node.getChildNode(i__1).getValueAsInteger();
          // unsigned check: only 1..5 are accepted
          if ((Value - 1 ^ 0x80000000) >= -2147483643)
            throw new EElKMIPError("Unknown Wrapping Method");
          setWrappingMethod(Value);
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(i__1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION))
        {
          // A new object is created for each matching child, so when there are two encryption key
          // information children the second one ends up in the field.
          FEncryptionKeyInformation = new TElKMIPKeyInformation("");
          FEncryptionKeyInformation.loadFromNode(Node.getChildNode(i__1));
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(i__1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION))
        {
          FMACSignatureKeyInformation = new TElKMIPKeyInformation("");
          FMACSignatureKeyInformation.loadFromNode(Node.getChildNode(i__1));
        }
        // Attribute names are appended in the order their children appear.
        if (SBBufferUtils.compareContent(Node.getChildNode(i__1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))
          addAttributeName(Node.getChildNode(i__1).getValueAsString());
        if (SBBufferUtils.compareContent(Node.getChildNode(i__1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ENCODING_OPTION))
        {
          int Value = Node.getChildNode(i__1).getValueAsInteger();
          // unsigned check: only 1..2 are accepted
          if ((0x80000000 ^ Value - 1) >= -2147483646)
            throw new EElKMIPError("Unknown Encoding Option");
          setEncodingOption(Value);
        }
      }
      while (i > i__1);
    }
    // Fails when no wrapping method child was present, which is checked only after the other
    // children have been loaded.
    if (!isSet())
      throw new EElKMIPError("Invalid Key Wrapping Specification");
  }


  /**
   * The numbers and the attribute list are copied directly, so the source values are not checked
   * again. The key information objects are copied through the setters, and a null object on the
   * source side leaves the matching field here null.
   */
  public final void assign(TELKMPKeyWrappingSpecification KeyWrappingSpecification)
  {
    clear();
    FWrappingMethod = KeyWrappingSpecification.getWrappingMethod();
    FEncodingOption = KeyWrappingSpecification.getEncodingOption();
    FAttributeNames.assign(KeyWrappingSpecification.FAttributeNames);
    setEncryptionKeyInformation(KeyWrappingSpecification.getEncryptionKeyInformation());
    setMACSignatureKeyInformation(KeyWrappingSpecification.getMACSignatureKeyInformation());
  }


  public final void setWrappingMethod(int _value)
  {
    // An unsigned check on _value - 1. For 6, 5 ^ 0x80000000 is -2147483643 and is rejected. For
    // 5, 4 gives -2147483644 and passes. For 0, -1 becomes 0x7FFFFFFF and is rejected, as is every
    // negative value. On rejection the field keeps its old value.
    if ((_value - 1 ^ 0x80000000) >= -2147483643)
    {
      throw new EElKMIPError("Unknown Wrapping Method");
    }
    FWrappingMethod = _value;
  }


  public final void setEncodingOption(int _value)
  {
    // Uses the same scheme with the bound -2147483646. Value 1 gives -2147483648 and value 2 gives
    // -2147483647, and both are accepted; value 3 gives exactly -2147483646 and throws.
    if ((_value - 1 ^ 0x80000000) >= -2147483646)
    {
      throw new EElKMIPError("Unknown Encoding Option");
    }
    FEncodingOption = _value;
  }


  /**
   * Any previous object is freed first. A null _value only empties the slot; otherwise a new
   * object filled by assign is stored in place of _value itself.
   */
  public final void setEncryptionKeyInformation(TElKMIPKeyInformation _value)
  {
    TElKMIPKeyInformation obj = FEncryptionKeyInformation;
    if (obj != null)
    {
      Object[] refObj;
      refObj = new Object[1];
      refObj[0] = obj;
      SBUtils.freeAndNil(refObj);
      obj = (TElKMIPKeyInformation)refObj[0];
      FEncryptionKeyInformation = obj;
    }
    if (_value != null)
    {
      FEncryptionKeyInformation = new TElKMIPKeyInformation("");
      FEncryptionKeyInformation.assign(_value);
    }
  }


  /**
   * Works the same way as setEncryptionKeyInformation, but for the MAC/signature slot.
   */
  public final void setMACSignatureKeyInformation(TElKMIPKeyInformation _value)
  {
    TElKMIPKeyInformation obj = FMACSignatureKeyInformation;
    if (obj != null)
    {
      Object[] refObj;
      refObj = new Object[1];
      refObj[0] = obj;
      SBUtils.freeAndNil(refObj);
      obj = (TElKMIPKeyInformation)refObj[0];
      FMACSignatureKeyInformation = obj;
    }
    if (_value != null)
    {
      FMACSignatureKeyInformation = new TElKMIPKeyInformation("");
      FMACSignatureKeyInformation.assign(_value);
    }
  }


  protected final String getAttributeNames(int Index)
   {
    // An index at or past the count throws EElKMIPError before the list is read.
    if (FAttributeNames.getCount() <= Index)
    {
      throw new EElKMIPError("List index out of bounds");
    }
    return FAttributeNames.getString(Index);
  }


  public final int getAttributeNamesCount()
  {
    return FAttributeNames.getCount();
  }


  /**
   * There is no bounds check here, so the index goes straight to the list.
   */
  public final void removeAttributeName(int Index)
  {
    FAttributeNames.removeAt(Index);
  }


  public final int addAttributeName(String _value)
  {
    return FAttributeNames.add(_value);
  }


  public final void clearAttributeNames()
  {
    FAttributeNames.clear();
  }


  public final String getAttributeName(int Index)
   {
    return getAttributeNames(Index);
  }


  public int getWrappingMethod()
  {
    return FWrappingMethod;
  }


  public int getEncodingOption()
  {
    return FEncodingOption;
  }


  /**
   * Returns the owned object itself, which a later clear, setter call or Destroy frees.
   */
  public TElKMIPKeyInformation getEncryptionKeyInformation()
  {
    return FEncryptionKeyInformation;
  }


  public TElKMIPKeyInformation getMACSignatureKeyInformation()
  {
    return FMACSignatureKeyInformation;
  }


  /**
   * Gives the same result as getAttributeName, since both go through the bounds check in
   * getAttributeNames.
   */
  public final String getAttributeNameAt(int Index)
   {
    return getAttributeNames(Index);
  }

}
