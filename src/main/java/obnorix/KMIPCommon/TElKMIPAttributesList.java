/*
 * Keeps an ordered collection of KMIP attribute objects in one array list and writes them out as
 * child nodes of a parent node. Entries arrive in two ways: add and assign store a factory-made
 * copy of a caller's attribute, while each typed helper builds a new attribute and appends it
 * directly, returning its position. Lookups go by position, by name from a starting position, or
 * by name plus the attribute's own index value. The list frees what it holds in clear, remove and
 * Destroy, so items returned by the getters stay owned by the list.
 */
package obnorix.KMIPCommon;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPAttributesList extends TSBBaseObject
{

@Override
  public void Destroy ()
  {
  // Held attributes are freed through clear before the container itself is released.
  if (FAttributes.getCount() > 0)
    clear();
  // freeAndNil takes a one-slot array so it can clear the reference; the finally block copies the
  // slot back into the field whether or not the call throws.
  Object[]  stmp00 = new Object[1];
  stmp00[0] = FAttributes;
  try
  {
  SBUtils.freeAndNil(stmp00);
  }
  finally
  {
  FAttributes = (ArrayList) stmp00[0];
  }
  super.Destroy();
  }

  /**
   * True once at least one attribute is stored; an empty list counts as not set.
   */
  public final boolean isSet ()
  {
  return(FAttributes.getCount() > 0);
  }

  public final void saveToParentNode (TElKMIPNode ANode)
  {
  // Each item gets a fresh child: addChildNode(null) returns the new child's position,
  // getChildNode fetches it, and the item writes itself into it with the flag true, so output
  // order matches list order; an empty list adds nothing.
  int LargeLoopIdx;
  LargeLoopIdx = FAttributes.getCount() - 1;
  if (LargeLoopIdx >= 0)
    {
    int LoopParam = -1;
    do
      {
      LoopParam++;
      getItems(LoopParam).saveToNode(ANode.getChildNode(ANode.addChildNode(null)), true);
      }
      while(!(LargeLoopIdx <= LoopParam));
    }
  }

  /**
   * Replaces the contents with copies of the source's attributes; current items are freed by clear
   * first, and a null source leaves the list empty.
   */
  public final void assign (TElKMIPAttributesList ASource)
  {
  int I;
  TElKMIPAttributeFactory LAttributeFactory;
  clear();
  if (ASource != null)
    {
    LAttributeFactory = new TElKMIPAttributeFactory();
    I = 0;
    try
      {
      try
      {
      int LargeLoopIdx;
      LargeLoopIdx = ASource.getCount() - 1;
      if (LargeLoopIdx >= 0)
        {
        int LoopParam = -1;
        do
          {
          LoopParam++;
          I = LoopParam;
          // The factory builds an instance from the source item, add stores its own copy of that
          // instance and returns its position, and the stored item is then assigned from the
          // source item.
          getItems(add(LAttributeFactory.createInstance(ASource.getItemAt(LoopParam)))).
            assign(ASource.getItemAt(LoopParam));
          }
          while(!(LargeLoopIdx <= LoopParam));
        }
      }
      catch (Exception E)
      {
      // The message and the failing attribute go to the dumper only when one exists and its level
      // ordinal is non-zero; the exception is then rethrown, and items copied before the failure
      // stay in the list.
      if ((SBDumper.Dumper != null))
        {
        if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),
            "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList", "Assign", E.getMessage());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),
            "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList", "Assign",
            "Attribute with an error:");
          SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlError,
            getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList",
            "Assign", ASource.getItemAt(I));
          }
        }
      throw E; //  re-throw it
      }
      
    }
    finally{
    // The factory is released on both success and failure.
    Object[]  stmp01 = new Object[1];
    stmp01[0] = LAttributeFactory;
    try
    {
    SBUtils.freeAndNil(stmp01);
    }
    finally
    {
    LAttributeFactory = (TElKMIPAttributeFactory) stmp01[0];
    }
    
    }
    
    }
  
  }

  /**
   * Returns null for any index at or past the count instead of failing; other indexes go straight
   * to the array list.
   */
  protected final TElKMIPAttribute getItems (int Index)
  {
  if (FAttributes.getCount() <= Index)
    return(null);
  return(((TElKMIPAttribute) FAttributes.getItem(Index)));
  }

  public final TElKMIPAttribute getItem (int Index)
  {
  return(getItems(Index));
  }

  /**
   * Linear scan from AFrom to the end for the first item whose name compares equal, returning -1
   * when none matches or AFrom is past the last item. Example: names A, B, A searched for A from 1
   * gives 2, and from 3 gives -1 since the last index is 2; calling again with the previous result
   * plus one walks every match.
   */
  public final int getItemIndexByName (String AName, int AFrom)
  {
  int LargeLoopIdx;
  int Result;
  Result = -1;
  LargeLoopIdx = FAttributes.getCount() - 1;
  if (LargeLoopIdx >= AFrom)
    {
    int LoopParam = AFrom - 1;
    do
      {
      LoopParam++;
      if (system.fpc_unicodestr_compare_equal(getItems(LoopParam).getName(), AName) == 0)
        {
        Result = LoopParam;
        break;
        }
      }
      while(!(LargeLoopIdx <= LoopParam));
    }
  return(Result);
  }

  public final TElKMIPAttribute getItemByName (String AName, int AFrom)
  {
  TElKMIPAttribute Result;
  int LIndex;
  LIndex = getItemIndexByName(AName, AFrom);
  if (LIndex > -1)
    Result = getItems(LIndex);
  else
    Result = null;
  return(Result);
  }

  /**
   * Scans the whole list for the first item whose name matches and whose own index value equals
   * AIndex; AIndex is compared with getIndex(), not with a list position.
   */
  public final int getItemIndexByNameIndex (String AName, int AIndex)
  {
  int LargeLoopIdx;
  int Result;
  Result = -1;
  LargeLoopIdx = FAttributes.getCount() - 1;
  if (LargeLoopIdx >= 0)
    {
    int LoopParam = -1;
    do
      {
      LoopParam++;
      if ((system.fpc_unicodestr_compare_equal(getItems(LoopParam).getName(), AName) == 0) && (getItems
        (LoopParam).getIndex() == AIndex))
        {
        Result = LoopParam;
        break;
        }
      }
      while(!(LargeLoopIdx <= LoopParam));
    }
  return(Result);
  }

  public final TElKMIPAttribute getItemByNameIndex (String AName, int AIndex)
  {
  TElKMIPAttribute Result;
  int LIndex;
  LIndex = getItemIndexByNameIndex(AName, AIndex);
  if (LIndex > -1)
    Result = getItems(LIndex);
  else
    Result = null;
  return(Result);
  }

  public final int getCount ()
  {
  return(FAttributes.getCount());
  }

  /**
   * The item is fetched and freed while its slot still exists, and only then is the slot removed.
   */
  public final void remove (int AIndex)
  {
  ((TElKMIPAttribute) FAttributes.getItem(AIndex)).Free();
  FAttributes.removeAt(AIndex);
  }

  /**
   * Stores a factory-made copy rather than AAttribute itself, so the argument is not taken into
   * the list; a null argument adds nothing and returns -1.
   */
  public final int add (TElKMIPAttribute AAttribute)
  {
  int Result;
  TElKMIPAttributeFactory LAttributeFactory;
  if (AAttribute == null)
    Result = -1;
  else
    {
    LAttributeFactory = new TElKMIPAttributeFactory();
    try
      {
      try
      {
      // add_2 returns the new slot's position, which is both the result and the handle used to
      // copy the argument's values into the new instance.
      Result = FAttributes.add_2(LAttributeFactory.createInstance(AAttribute));
      getItems(Result).assign(AAttribute);
      }
      catch (Exception E)
      {
      // Logged under the Add name only when a dumper exists with a non-zero level ordinal; the
      // exception is rethrown in every case.
      if ((SBDumper.Dumper != null))
        {
        if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),
            "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList", "Add", E.getMessage());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(),
            "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList", "Add",
            "Attribute with an error:");
          SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlError,
            getInternalObjectID(), "KMIPCommon", "SBKMIPAttributes", "TElKMIPAttributesList",
            "Add", AAttribute);
          }
        }
      throw E; //  re-throw it
      }
      
    }
    finally{
    Object[]  stmp02 = new Object[1];
    stmp02[0] = LAttributeFactory;
    try
    {
    SBUtils.freeAndNil(stmp02);
    }
    finally
    {
    LAttributeFactory = (TElKMIPAttributeFactory) stmp02[0];
    }
    
    }
    
    }
  return(Result);
  }

  /**
   * Unlike add, these helpers append the newly built attribute itself, so the list owns it from
   * the start and the return value is its position.
   */
  public final int addCommonAttribute (String AName, String AValue)
  {
  return(FAttributes.add_2(new TElKMIPCommonAttribute(AName, AValue)));
  }

  public final int addUniqueIdentifier (String AValue)
  {
  return(FAttributes.add_2(new TElKMIPUniqueIdentifierAttribute(AValue)));
  }

  public final int addName (String AName, int ANameType, int AIndex)
  {
  return(FAttributes.add_2(new TElKMIPNameAttribute(AName, ANameType, AIndex)));
  }

  public final int addObjectType (int AType)
  {
  return(FAttributes.add_2(new TElKMIPObjectTypeAttribute(AType)));
  }

  public final int addCryptographicAlgorithm (int AAlgorithm)
  {
  return(FAttributes.add_2(new TElKMIPCryptographicAlgorithmAttribute(AAlgorithm)));
  }

  public final int addCryptographicLength (int ALength)
  {
  return(FAttributes.add_2(new TElKMIPCryptographicLengthAttribute(ALength)));
  }

  /**
   * The attribute is created empty, then its Q length and recommended curve are set through the
   * stored item at the returned position.
   */
  public final int addCryptographicDomainParameters (int AQLength, int ARecommendedCurve)
  {
  int Result;
  Result = FAttributes.
    add_2(new TElKMIPCryptographicDomainParametersAttribute());
  ((TElKMIPCryptographicDomainParametersAttribute) getItems(Result)).
    setQLength(AQLength);
  ((TElKMIPCryptographicDomainParametersAttribute) getItems(Result)).
    setRecommendedCurve(ARecommendedCurve);
  return(Result);
  }

  public final int addCertificateType (int ACertificateType)
  {
  return(FAttributes.add_2(new TElKMIPCertificateTypeAttribute(ACertificateType)));
  }

  public final int addCertificateLength (int ALength)
  {
  return(FAttributes.add_2(new TElKMIPCertificateLengthAttribute(ALength)));
  }

  public final int addX509CertificateIdentifier (byte[] AIssuer, byte[] ASerialNumber)
  {
  return(FAttributes.add_2(new TElKMIPX509CertificateIdentifierAttribute(AIssuer,
    ASerialNumber)));
  }

  public final int addX509CertificateSubject (byte[] AValue, byte[][] ACertificateSubjectDetails)
  {
  // The attribute is built with a new outer array sized from the argument, zero length when the
  // argument is null, into which the details are copied.
  byte[][] LDetails = new byte[ACertificateSubjectDetails != null ? ACertificateSubjectDetails.length : 0][];
  system.fpc_initialize_array_dynarr(LDetails, 0);
  system.fpc_copy_shallow_array(ACertificateSubjectDetails, LDetails, -1, -1);
  return(FAttributes.add_2(new TElKMIPX509CertificateSubjectAttribute(AValue,
    LDetails)));
  }

  public final int addX509CertificateIssuer (byte[] AValue, byte[][] ACertificateIssuerDetails)
  {
  // Same detail handling as the subject helper.
  byte[][] LDetails = new byte[ACertificateIssuerDetails != null ? ACertificateIssuerDetails.length : 0][];
  system.fpc_initialize_array_dynarr(LDetails, 0);
  system.fpc_copy_shallow_array(ACertificateIssuerDetails, LDetails, -1, -1);
  return(FAttributes.add_2(new TElKMIPX509CertificateIssuerAttribute(AValue,
    LDetails)));
  }

  public final int addDigitalSignatureAlgorithm (int ADigitalSignatureAlgorithm, int AHashingAlgorithm)
  {
  return(FAttributes.add_2(new TElKMIPDigitalSignatureAlgorithmAttribute(ADigitalSignatureAlgorithm,
    AHashingAlgorithm)));
  }

  public final int addDigest (int AHashingAlgorithm, byte[] ADigestValue, int AKeyFormatType, int AIndex)
  {
  return(FAttributes.add_2(new TElKMIPDigestAttribute(AHashingAlgorithm, ADigestValue, AKeyFormatType, AIndex)));
  }

  public final int addCryptographicUsageMask (int AValue)
  {
  return(FAttributes.add_2(new TElKMIPCryptographicUsageMaskAttribute(AValue)));
  }

  public final int addLeaseTime (int AValue)
  {
  return(FAttributes.add_2(new TElKMIPLeaseTimeAttribute(AValue)));
  }

  public final int addUsageLimits (long ATotalUsageLimit, long ARemainingUsageLimit, int AUsageLimitCount)
  {
  return(FAttributes.add_2(new TElKMIPUsageLimitsAttribute(ATotalUsageLimit, ARemainingUsageLimit,
    AUsageLimitCount)));
  }

  public final int addState (int AState)
  {
  return(FAttributes.add_2(new TElKMIPStateAttribute(AState)));
  }

  public final int addInitialDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPInitialDateAttribute(AValue)));
  }

  public final int addActivationDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPActivationDateAttribute(AValue)));
  }

  public final int addProcessStartDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPProcessStartDateAttribute(AValue)));
  }

  public final int addProtectStopDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPProtectStopDateAttribute(AValue)));
  }

  public final int addDeactivationDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPDeactivationDateAttribute(AValue)));
  }

  public final int addDestroyDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPDestroyDateAttribute(AValue)));
  }

  public final int addCompromiseOccurrenceDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPCompromiseOccurrenceDateAttribute(AValue)));
  }

  public final int addCompromiseDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPCompromiseDateAttribute(AValue)));
  }

  public final int addRevocationReason (int ARevocationReasonCode, String AMessage)
  {
  return(FAttributes.add_2(new TElKMIPRevocationReasonAttribute(ARevocationReasonCode, AMessage)));
  }

  public final int addArchiveDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPArchiveDateAttribute(AValue)));
  }

  public final int addObjectGroup (String AValue, int AType)
  {
  return(FAttributes.add_2(new TElKMIPObjectGroupAttribute(AValue, AType)));
  }

  public final int addFresh (boolean AValue)
  {
  return(FAttributes.add_2(new TElKMIPFreshAttribute(AValue)));
  }

  public final int addLink (int ALinkType, String ALinkedObjectIdentifier, int AIndex)
  {
  return(FAttributes.add_2(new TElKMIPLinkAttribute(ALinkType, ALinkedObjectIdentifier, AIndex)));
  }

  public final int addApplicationSpecificInformation (String AApplicationNamespace, String AApplicationData, int AIndex)
  {
  return(FAttributes.add_2(new TElKMIPApplicationSpecificInformationAttribute(AApplicationNamespace,
    AApplicationData, AIndex)));
  }

  public final int addContactInformation (String AValue)
  {
  return(FAttributes.add_2(new TElKMIPContactInformationAttribute(AValue)));
  }

  public final int addLastChangeDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPLastChangeDateAttribute(AValue)));
  }

  public final int addAlternativeName (String AName, int ANameType, int AIndex)
  {
  return(FAttributes.add_2(new TElKMIPAlternativeNameAttribute(AName, ANameType, AIndex)));
  }

  public final int addKeyValuePresent (boolean AValue)
  {
  return(FAttributes.add_2(new TElKMIPKeyValuePresentAttribute(AValue)));
  }

  public final int addKeyValueLocation (String AValue, int AType, int AIndex)
  {
  return(FAttributes.add_2(new TElKMIPKeyValueLocationAttribute(AValue, AType, AIndex)));
  }

  public final int addOriginalCreationDate (Date AValue)
  {
  return(FAttributes.add_2(new TElKMIPOriginalCreationDateAttribute(AValue)));
  }

  public final int addRNGParameters (int AValue)
  {
  return(FAttributes.add_2(new TElKMIPRNGParametersAttribute(AValue)));
  }

  /**
   * Each item is freed before the array list drops its entries; on an empty list only the list
   * clear runs.
   */
  public final void clear ()
  {
  int LargeLoopIdx;
  LargeLoopIdx = FAttributes.getCount() - 1;
  if (LargeLoopIdx >= 0)
    {
    int LoopParam = -1;
    do
      {
      LoopParam++;
      ((TObject) FAttributes.getItem(LoopParam)).Free();
      }
      while(!(LargeLoopIdx <= LoopParam));
    }
  FAttributes.clear();
  }
  /**
   * Runs the empty helper when the class loads, which has no effect.
   */
  static
{
fpc_init_typed_consts_helper();

}
  public static 
  void fpc_init_typed_consts_helper(){

  }

  /**
   * Same as getItem: null for an index at or past the count.
   */
  public final TElKMIPAttribute getItemAt (int index)
  {
    return getItems(index);

  }

  /**
   * Backing store of owned attribute objects, created with the instance and released in Destroy.
   */
  protected ArrayList FAttributes= new ArrayList();

}
