package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/** 
 * 
 * KMIP Validation Information
 * 
 */
public class TElKMIPValidationInformation extends TSBBaseObject
{
  
	
	
	/**
	 * Holds 0 until a value in 1..3 is set, so 0 means unset and isSet() relies on that.
	 */
	protected int FValidationAuthorityType;
	protected String FValidationAuthorityCountry;
	protected String FValidationAuthorityURI;
	protected int FValidationVersionMajor;
	protected int FValidationVersionMinor;
	/**
	 * Holds 0 until a value in 1..5 is set, so 0 means unset and isSet() relies on that.
	 */
	protected int FValidationType;
	protected int FValidationLevel;
	protected String FValidationCertificateIdentifier;
	protected String FValidationCertificateURI;
	protected String FValidationVendorURI;
	
	protected TElStringList FValidationProfiles;
	/**
	 * The three flags mark integer fields that were set on purpose, since 0 is a valid value for
	 * them.
	 */
	protected boolean FIsSetValidationVersionMajor;
	protected boolean FIsSetValidationVersionMinor;
	protected boolean FIsSetValidationLevel;

	
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /** 
   * 
   * Creates the instance of the class. 
   * 
   */
  public TElKMIPValidationInformation()
  {
    // The profiles list must exist before clear() runs, because clear() empties it.
    super();
    FValidationProfiles = new TElStringList();
    clear();
  }
  
  /** 
   * 
   * Creates the instance of the class. 
   * @param ValidationAuthorityType kMIP validation authority type eElKMIPValidationAuthorityType type
   * @param ValidationVersionMajor kMIP validation version major
   * @param ValidationType kMIP validation type that identifies the type of cryptographic software
   * testing that was conducted. Eeg. FIPS 140-2
   * eElKMIPValidationType type
   * @param ValidationLevel kMIP validation level
   * 
   */
  public TElKMIPValidationInformation(int ValidationAuthorityType, int ValidationVersionMajor,
    int ValidationType, int ValidationLevel)
  {
    // The no-argument constructor creates the profiles list and resets all fields before the
    // setters run, and the setters throw if the type values are out of range.
    this();
    setValidationAuthorityType(ValidationAuthorityType);
    setValidationVersionMajor(ValidationVersionMajor);
    setValidationType(ValidationType);
    setValidationLevel(ValidationLevel);
  }
  
  
  public void Destroy()
  {
    Object[] profilesRef = {FValidationProfiles};
    SBUtils.freeAndNil(profilesRef);
    FValidationProfiles = (TElStringList)profilesRef[0];
    super.Destroy();
  }
  
  /**
   * Resets every field to its unset state, so isSet() is false until the authority type, major
   * version, type and level are given again. The stored integers are left as they are and only
   * their flags are cleared.
   */
  protected final void clear()
  {
    FValidationAuthorityType = 0;
    FValidationAuthorityCountry = "";
    FValidationAuthorityURI = "";
    FIsSetValidationVersionMajor = false;
    FIsSetValidationVersionMinor = false;
    FValidationType = 0;
    FIsSetValidationLevel = false;
    FValidationCertificateIdentifier = "";
    FValidationCertificateURI = "";
    FValidationVendorURI = "";
    FValidationProfiles.clear();
  }
  
  /** 
   * 
   * Saves the Validation Information to the TElKMIPNode.
   * @param Node The TElKMIPNode to store the object value.
   * 
   */
  public final void saveToNode(TElKMIPNode Node)
  {
    TElKMIPNode ASubNode;
     int lastIndex; 

    // Refuses to write a structure without its four required fields, so a node is never left
    // half-written.
    if (!isSet())
    {
      throw new EElKMIPError("Invalid Validation Information");
    }
    Node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_INFORMATION));
    Node.setTagType(0x01 /*KMIP_TAG_TYPE_STRUCTURE*/);
    Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE), 
      0x05 /*KMIP_TAG_TYPE_ENUMERATION*/, FValidationAuthorityType, null));
    // Empty and null strings are both left out of the output rather than written as empty text
    // strings.
    if (((FValidationAuthorityCountry == null)?0:(FValidationAuthorityCountry).length()) != 0)
    {
      Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY), 
        0x07 /*KMIP_TAG_TYPE_TEXT_STRING*/, FValidationAuthorityCountry));
    }
    if (((FValidationAuthorityURI == null)?0:(FValidationAuthorityURI).length()) != 0)
    {
      Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_URI), 
        0x07 /*KMIP_TAG_TYPE_TEXT_STRING*/, FValidationAuthorityURI));
    }
    // Major version and level are always written because isSet() has already required them, while
    // minor version is written only when its flag is set.
    Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VERSION_MAJOR), 
      0x02 /*KMIP_TAG_TYPE_INTEGER*/, FValidationVersionMajor, null));
    if (FIsSetValidationVersionMinor)
    {
      Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VERSION_MINOR), 
        0x02 /*KMIP_TAG_TYPE_INTEGER*/, FValidationVersionMinor, null));
    }
    Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_TYPE), 
      0x05 /*KMIP_TAG_TYPE_ENUMERATION*/, FValidationType, null));
    Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_LEVEL), 
      0x02 /*KMIP_TAG_TYPE_INTEGER*/, FValidationLevel, null));
    if (((FValidationCertificateIdentifier == null)?0:(FValidationCertificateIdentifier).length()) != 0)
    {
      Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER), 
        0x07 /*KMIP_TAG_TYPE_TEXT_STRING*/, FValidationCertificateIdentifier));
    }
    if (((FValidationCertificateURI == null)?0:(FValidationCertificateURI).length()) != 0)
    {
      Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI), 
        0x07 /*KMIP_TAG_TYPE_TEXT_STRING*/, FValidationCertificateURI));
    }
    if (((FValidationVendorURI == null)?0:(FValidationVendorURI).length()) != 0)
    {
      Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VENDOR_URI), 
        0x07 /*KMIP_TAG_TYPE_TEXT_STRING*/, FValidationVendorURI));
    }
    ASubNode = null;
    // Each profile becomes its own text-string child, in list order, and an empty list writes
    // none.
    lastIndex = (FValidationProfiles.getCount() - 1);
    if (lastIndex >= 0)
    {
      int i = -1;
      do
      {
        i++;
        ASubNode = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_PROFILE), 
          0x07 /*KMIP_TAG_TYPE_TEXT_STRING*/, FValidationProfiles.getString(i));
        Node.addChildNode(ASubNode);
      }
      while (!(lastIndex == i));
    }
  }
  
  /** 
   * 
   * Loads the Validation Information from the TElKMIPNode.
   * @param Node The TElKMIPNode with the object value.
   * 
   */
  public final void loadFromNode(TElKMIPNode Node)
  {
     int lastIndex; 
     int index; 

    // The tag is checked before clear(), so a wrong tag leaves the current values untouched.
    if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_INFORMATION))
    {
      throw new EElKMIPError("Wrong Tag Name");
    }
    // Values from an earlier load must not survive, and profiles would otherwise accumulate on
    // repeated loads.
    clear();
    lastIndex = (Node.getChildNodesCount() - 1);
    index = -1;
    // A node with no children skips the loop and then fails the isSet() check below.
    if (index < lastIndex)
    {
      do
      {
        // Each child is tested against every tag, so unknown tags are ignored, and when a tag
        // repeats the last value wins, except profiles, which are all appended.
        index++;
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE))
        {
          int authorityType = Node.getChildNode(index).getValueAsInteger();
          // only values 1..3 are accepted
          if (Integer.compareUnsigned(authorityType - 1, 3) >= 0)
          {
            throw new EElKMIPError("Unknown Validation Authority Type");
          }
          setValidationAuthorityType(authorityType);
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY))
        {
          FValidationAuthorityCountry = Node.getChildNode(index).getValueAsString();
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_AUTHORITY_URI))
        {
          FValidationAuthorityURI = Node.getChildNode(index).getValueAsString();
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VERSION_MAJOR))
        {
          setValidationVersionMajor(Node.getChildNode(index).getValueAsInteger());
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VERSION_MINOR))
        {
          setValidationVersionMinor(Node.getChildNode(index).getValueAsInteger());
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_TYPE))
        {
          int validationType = Node.getChildNode(index).getValueAsInteger();
          // only values 1..5 are accepted
          if (Integer.compareUnsigned(validationType - 1, 5) >= 0)
          {
            throw new EElKMIPError("Unknown Validation Type");
          }
          setValidationType(validationType);
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_LEVEL))
        {
          setValidationLevel(Node.getChildNode(index).getValueAsInteger());
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER))
        {
          FValidationCertificateIdentifier = Node.getChildNode(index).getValueAsString();
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI))
        {
          FValidationCertificateURI = Node.getChildNode(index).getValueAsString();
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_VENDOR_URI))
        {
          FValidationVendorURI = Node.getChildNode(index).getValueAsString();
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_PROFILE))
        {
          addValidationProfile(Node.getChildNode(index).getValueAsString());
        }
      }
      while (!(lastIndex == index));
    }
  
    // Runs after all children are read, so required fields may arrive in any order but must all be
    // present.
    if (!isSet())
    {
      throw new EElKMIPError("Invalid Validation Information");
    }
  }
  
  /** 
   * 
   * Assigns values from another TElKMIPValidationInformation object to this 
              object.
   * @param AValidationInformation TElKMIPValidationInformation object to assign values from .
   * 
   */
  public final void assign(TElKMIPValidationInformation AValidationInformation)
  {
    // The private fields are copied directly so the set flags are taken over as they are; calling
    // the setters would force the flags to true.
    FValidationAuthorityType = AValidationInformation.getValidationAuthorityType();
    FValidationAuthorityCountry = AValidationInformation.getValidationAuthorityCountry();
    FValidationAuthorityURI = AValidationInformation.getValidationAuthorityURI();
    FValidationVersionMajor = AValidationInformation.getValidationVersionMajor();
    FValidationVersionMinor = AValidationInformation.getValidationVersionMinor();
    FValidationType = AValidationInformation.getValidationType();
    FValidationLevel = AValidationInformation.getValidationLevel();
    FValidationCertificateIdentifier = AValidationInformation.getValidationCertificateIdentifier();
    FValidationCertificateURI = AValidationInformation.getValidationCertificateURI();
    FValidationVendorURI = AValidationInformation.getValidationVendorURI();
    // The source's own list is passed, so the profile strings are copied into this object's list
    // rather than shared with the source.
    FValidationProfiles.assign(AValidationInformation.FValidationProfiles);
    FIsSetValidationVersionMajor = AValidationInformation.getIsSetValidationVersionMajor();
    FIsSetValidationVersionMinor = AValidationInformation.getIsSetValidationVersionMinor();
    FIsSetValidationLevel = AValidationInformation.getIsSetValidationLevel();
  }
  
  public final void setValidationAuthorityType(int value)
  {
    // only values 1..3 are accepted
    if (Integer.compareUnsigned(value - 1, 3) >= 0)
    {
      throw new EElKMIPError("Unknown Validation Authority Type");
    }
    FValidationAuthorityType = value;
  }
  
  public final void setValidationType(int value)
  {
    // only values 1..5 are accepted
    if (Integer.compareUnsigned(value - 1, 5) >= 0)
    {
      throw new EElKMIPError("Unknown Validation Type");
    }
    FValidationType = value;
  }
  
  protected final String getValidationProfiles(int Index)
  {
    // Only the upper bound is checked here, so a negative index goes straight to the list.
    if (FValidationProfiles.getCount() <= Index)
    {
      throw new EElKMIPError("List index out of bounds");
    }
    return FValidationProfiles.getString(Index);
  }
  
/**
   * 
   * Validation Profiles
   * @param Index Index of item to access
   * @return A Validation Profiles value from the list of Validation Profiles values identified by supplied Index parameter

   * 
   */
  public final String getValidationProfile(int Index)
  {
    return getValidationProfiles(Index);
  }
  
  /** 
   * 
   * Returns the number of Validation Profiles in the Validation Profiles list
   * @return the number of Validation Profiles in the Validation Profiles list.
   * 
   */
  public final int getValidationProfilesCount()
  {
    return FValidationProfiles.getCount(); 

  }
  
  /** 
   * 
   * Removes the Validation Profiles value with the given Index from 
               the Validation Profiles list
   * @param Index Index of the item to be removed.
   * 
   */
  public final void removeValidationProfile(int Index)
  {
    FValidationProfiles.removeAt(Index); 

  }
  
  /** 
   * 
   * Adds a Validation Profiles value to the end of the Validation Profiles 
               list
   * @param Value The Validation Profiles value that is to be added to the Validation
               Profiles list.
   * @return The index of the Validation Profiles value that was added to the Validation
   * Profiles list.
   * 
   */
  public final int addValidationProfile(String Value)
  {
    return FValidationProfiles.add(Value); 

  }
  
  /** 
   * 
   * Clears the Validation Profiles list
   * 
   */
  public final void clearValidationProfiles()
  {
    FValidationProfiles.clear(); 

  }
  
  public static void fpc_init_typed_consts_helper()
  {
  } 

  public boolean getIsSetValidationLevel()
  {
    return FIsSetValidationLevel;
  }  

  public boolean getIsSetValidationVersionMajor()
  {
    return FIsSetValidationVersionMajor;
  }  

  public boolean getIsSetValidationVersionMinor()
  {
    return FIsSetValidationVersionMinor;
  }  

  /** 
   * 
   * kMIP validation authority country
   * 
   */
  public String getValidationAuthorityCountry()
  {
    return FValidationAuthorityCountry;
  }  

  /** 
   * 
   * kMIP validation authority type
   * eElKMIPValidationAuthorityType type
   * 
   */
  public int getValidationAuthorityType()
  {
    return FValidationAuthorityType;
  }  

  /** 
   * 
   * kMIP validation authority URI
   * 
   */
  public String getValidationAuthorityURI()
  {
    return FValidationAuthorityURI;
  }  

  /** 
   * 
   * kMIP validation certificate identifier
   * 
   */
  public String getValidationCertificateIdentifier()
  {
    return FValidationCertificateIdentifier;
  }  

  /** 
   * 
   * kMIP validation certificate uri
   * 
   */
  public String getValidationCertificateURI()
  {
    return FValidationCertificateURI;
  }  

  /** 
   * 
   * kMIP validation level
   * 
   */
  public int getValidationLevel()
  {
    return FValidationLevel;
  }  

  /** 
   * 
   * kMIP validation type that identifies the type of cryptographic software
              testing that was conducted. Eeg. FIPS 140-2
   * eElKMIPValidationType type
   * 
   */
  public int getValidationType()
  {
    return FValidationType;
  }  

  /** 
   * 
   * kMIP validation vendor URI
   * 
   */
  public String getValidationVendorURI()
  {
    return FValidationVendorURI;
  }  

  /** 
   * 
   * kMIP validation version major
   * 
   */
  public int getValidationVersionMajor()
  {
    return FValidationVersionMajor;
  }  

  /** 
   * 
   * kMIP validation version minor
   * 
   */
  public int getValidationVersionMinor()
  {
    return FValidationVersionMinor;
  }  

  /** 
   * 
   * Defines whether the Validation Information object is set.
   * 
   */
  public final boolean isSet()
  {
    boolean result;
    // The authority type and validation type count as set once they are above 0; the other two
    // fields need their flags because 0 is a legal value for them.
    result = ((FValidationAuthorityType > 0) && (FIsSetValidationVersionMajor) && (FValidationType > 0) && (FIsSetValidationLevel));
    return result; 

  }
  

  /** 
   * 
   * kMIP validation authority country
   * 
   */
  public void setValidationAuthorityCountry(String value)
  {
    this.FValidationAuthorityCountry = value;
  }

  /** 
   * 
   * kMIP validation authority URI
   * 
   */
  public void setValidationAuthorityURI(String value)
  {
    this.FValidationAuthorityURI = value;
  }

  /** 
   * 
   * kMIP validation certificate identifier
   * 
   */
  public void setValidationCertificateIdentifier(String value)
  {
    this.FValidationCertificateIdentifier = value;
  }

  /** 
   * 
   * kMIP validation certificate uri
   * 
   */
  public void setValidationCertificateURI(String value)
  {
    this.FValidationCertificateURI = value;
  }

  /**
   * Setting the flag is what lets isSet() accept the value, even when the value is 0.
   */
  public final void setValidationLevel(int value)
  {
    FIsSetValidationLevel = true;
    FValidationLevel = value; 

  }


  /** 
   * 
   * kMIP validation vendor URI
   * 
   */
  public void setValidationVendorURI(String value)
  {
    this.FValidationVendorURI = value;
  }

  /** 
   * 
   * kMIP validation version major
   * 
   */
  public final void setValidationVersionMajor(int value)
  {
    FIsSetValidationVersionMajor = true;
    FValidationVersionMajor = value; 

  }


  /** 
   * 
   * kMIP validation version minor
   * 
   */
  public final void setValidationVersionMinor(int value)
  {
    FIsSetValidationVersionMinor = true;
    FValidationVersionMinor = value; 

  }


  public final String getValidationProfileAt(int index)
  {
    return getValidationProfiles(index);
  }
}
