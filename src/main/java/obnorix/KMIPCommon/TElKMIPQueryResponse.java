/*
 * Stores a KMIP response batch item and converts it to and from a TElKMIPNode tree. Its payload
 * has four lists of integer codes (operations, object types, attestation types, client
 * registration methods), two optional strings, a list of namespace strings and five lists of
 * structured entries. The constructors create every container. loadFromNode clears the object,
 * lets the base class read its fields, then sends each payload child by tag into the matching list
 * or string and records problems through parsingError. saveToNode checks isSet, writes the base
 * fields and, unless the result status is 1, appends a payload node holding each member in a fixed
 * order; assign copies the same members and Destroy frees the containers before the base.
 */
package obnorix.KMIPCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPQueryResponse extends TElKMIPResponseBatchItem {
  /**
   * Null after the no-argument constructor until clear, loadFromNode or a setter runs. saveToNode
   * writes it only when it is non-null and non-empty, so null and "" both leave the tag out;
   * FServerInformation is handled the same way.
   */
  protected String FVendorIdentification;
  protected String FServerInformation;
  /**
   * This field and the next three are the ArrayLists holding integer codes, which the protected
   * getters cast back to Integer, so any other element type would fail at that cast.
   */
  protected ArrayList FOperations;
  protected ArrayList FObjectTypes;
  protected ArrayList FAttestationTypes;
  protected ArrayList FClientRegistrationMethods;
  protected TElStringList FApplicationNamespaces;
  /**
   * The five typed lists from here on hold entries that load and save themselves; this class only
   * creates one slot per entry and hands it to the entry's own loadFromNode or saveToNode.
   */
  protected TElKMIPExtensionInformationList FExtensionInformations;
  protected TElKMIPRNGParametersList FRNGParameters;
  protected TElKMIPProfileInformationList FProfileInformations;
  protected TElKMIPValidationInformationList FValidationInformations;
  protected TElKMIPCapabilityInformationList FCapabilityInformations;

  /**
   * Frees the ten containers the constructors create, then calls the base Destroy; the two strings
   * are not touched. clear, saveToNode and assign use these fields without null checks, so they
   * depend on the fields as the constructors left them.
   */
  @Override
  public void Destroy() {
    {
      // freeAndNil receives a one-element array so it can replace the reference; the field is then
      // reassigned from that slot, holding whatever freeAndNil left there, and the same pattern
      // repeats for each container below.
      Object[] TempObj = new Object[]{FOperations};
      SBUtils.freeAndNil(TempObj);
      FOperations = (ArrayList) TempObj[0];
    }
    {
      Object[] TempObj1 =
          new Object[]{FObjectTypes};
      SBUtils.freeAndNil(TempObj1);
      FObjectTypes = (ArrayList) TempObj1[0];
    }
    {
      Object[] TempObj2 = new Object[]{FApplicationNamespaces};
      SBUtils.freeAndNil(TempObj2);
      FApplicationNamespaces = (TElStringList) TempObj2[0];
    }
    {
      Object[] TempObj3 = new Object[]{FExtensionInformations};
      SBUtils.freeAndNil(TempObj3);
      FExtensionInformations = (TElKMIPExtensionInformationList) TempObj3[0];
    }
    {
      Object[] TempObj4 =
          new Object[]{FAttestationTypes};
      SBUtils.freeAndNil(TempObj4);
      FAttestationTypes = (ArrayList) TempObj4[0];
    }
    {
      Object[] TempObj5 = new Object[]{FRNGParameters};
      SBUtils.freeAndNil(TempObj5);
      FRNGParameters = (TElKMIPRNGParametersList) TempObj5[0];
    }
    {
      Object[] TempObj6 = new Object[]{FProfileInformations};
      SBUtils.freeAndNil(TempObj6);
      FProfileInformations = (TElKMIPProfileInformationList) TempObj6[0];
    }
    {
      Object[] TempObj7 = new Object[]{FValidationInformations};
      SBUtils.freeAndNil(TempObj7);
      FValidationInformations = (TElKMIPValidationInformationList) TempObj7[0];
    }
    {
      Object[] TempObj8 = new Object[]{FCapabilityInformations};
      SBUtils.freeAndNil(TempObj8);
      FCapabilityInformations = (TElKMIPCapabilityInformationList) TempObj8[0];
    }
    {
      Object[] TempObj9 =
          new Object[]{FClientRegistrationMethods};
      SBUtils.freeAndNil(TempObj9);
      FClientRegistrationMethods = (ArrayList) TempObj9[0];
    }
    super.Destroy();
  }

  /**
   * Unlike the two constructors below, this one leaves FVendorIdentification and
   * FServerInformation null, so their getters return null until clear, loadFromNode or a setter
   * runs.
   */
  public TElKMIPQueryResponse() {
    super();
    FOperations = new ArrayList();
    FObjectTypes = new ArrayList();
    FAttestationTypes = new ArrayList();
    FClientRegistrationMethods = new ArrayList();
    FApplicationNamespaces = new TElStringList();
    FExtensionInformations = new TElKMIPExtensionInformationList();
    FRNGParameters = new TElKMIPRNGParametersList();
    FProfileInformations = new TElKMIPProfileInformationList();
    FValidationInformations = new TElKMIPValidationInformationList();
    FCapabilityInformations = new TElKMIPCapabilityInformationList();
  }

  /**
   * Every constructor creates the lists, which clear, saveToNode, loadFromNode and assign all
   * dereference without a null check; this one and the next also set the strings to "".
   */
  public TElKMIPQueryResponse(int AResultStatus, byte[] AErrorMessage) {
    // The leading 24 is forwarded to the base constructor unchanged; the overload below replaces
    // FOperation afterwards.
    super(24, AResultStatus, AErrorMessage);
    FVendorIdentification = "";
    FServerInformation = "";
    FOperations = new ArrayList();
    FObjectTypes = new ArrayList();
    FAttestationTypes = new ArrayList();
    FClientRegistrationMethods = new ArrayList();
    FApplicationNamespaces = new TElStringList();
    FExtensionInformations = new TElKMIPExtensionInformationList();
    FRNGParameters = new TElKMIPRNGParametersList();
    FProfileInformations = new TElKMIPProfileInformationList();
    FValidationInformations = new TElKMIPValidationInformationList();
    FCapabilityInformations = new TElKMIPCapabilityInformationList();
  }

  public TElKMIPQueryResponse(int AOperation, int AResultStatus, byte[] AErrorMessage) {
    // Delegating first builds all containers and strings before the inherited FOperation is
    // overwritten with AOperation.
    this(AResultStatus, AErrorMessage);
    FOperation = AOperation;
  }

  /**
   * Each protected getter unboxes by casting the stored element to Integer; an index outside 0 to
   * count - 1 is left to getItem.
   */
  protected final int getOperations(int AIndex) {
    return ((Integer) FOperations.getItem(AIndex)).intValue();
  }

  protected final int getObjectTypes(int AIndex) {
    return ((Integer) FObjectTypes.getItem(AIndex)).intValue();
  }

  protected final int getAttestationTypes(int AIndex) {
    return ((Integer) FAttestationTypes.getItem(AIndex)).intValue();
  }

  protected final int getClientRegistrationMethods(int AIndex) {
    return ((Integer) FClientRegistrationMethods.getItem(AIndex)).intValue();
  }

  /**
   * getOperation and getOperationAt both call getOperations, so the two public names return the
   * same element; the same pairing holds for the other three integer lists.
   */
  public final int getOperation(int AIndex) {
    return getOperations(AIndex);
  }

  public final int getObjectType(int AIndex) {
    return getObjectTypes(AIndex);
  }

  public final int getAttestationType(int AIndex) {
    return getAttestationTypes(AIndex);
  }

  public final int getClientRegistrationMethod(int AIndex) {
    return getClientRegistrationMethods(AIndex);
  }

  /**
   * saveToNode and assign size their loops from these counts, taking count - 1 as the last index.
   */
  public final int getOperationCount() {
    return FOperations.getCount();
  }

  public final int getObjectTypeCount() {
    return FObjectTypes.getCount();
  }

  public final int getAttestationTypeCount() {
    return FAttestationTypes.getCount();
  }

  public final int getClientRegistrationMethodCount() {
    return FClientRegistrationMethods.getCount();
  }

  public final void removeOperation(int AIndex) {
    FOperations.removeAt(AIndex);
  }

  public final void removeObjectType(int AIndex) {
    FObjectTypes.removeAt(AIndex);
  }

  public final void removeAttestationType(int AIndex) {
    FAttestationTypes.removeAt(AIndex);
  }

  public final void removeClientRegistrationMethod(int AIndex) {
    FClientRegistrationMethods.removeAt(AIndex);
  }

  /**
   * The add methods pass the int straight to add_2 and return its result; loadFromNode and assign
   * store every code through them.
   */
  public final int addOperation(int AValue) {
    return FOperations.add_2(AValue);
  }

  public final int addObjectType(int AValue) {
    return FObjectTypes.add_2(AValue);
  }

  public final int addAttestationType(int AValue) {
    return FAttestationTypes.add_2(AValue);
  }

  public final int addClientRegistrationMethod(int AValue) {
    return FClientRegistrationMethods.add_2(AValue);
  }

  public final void clearOperations() {
    FOperations.clear();
  }

  public final void clearObjectTypes() {
    FObjectTypes.clear();
  }

  public final void clearAttestationTypes() {
    FAttestationTypes.clear();
  }

  public final void clearClientRegistrationMethods() {
    FClientRegistrationMethods.clear();
  }

  /**
   * loadFromNode calls this before reading, so a reload replaces earlier content instead of
   * appending to it. Strings return to "", which saveToNode then omits. The integer lists are
   * cleared through their public clear methods only when non-empty, while the namespace and typed
   * lists are cleared unconditionally.
   */
  @Override
  protected void clear() {
    // The base part is reset first; in loadFromNode, baseLoadFromNode refills it right after this
    // call.
    super.clear();
    FVendorIdentification = "";
    FServerInformation = "";
    if (FOperations.getCount() > 0) {
      clearOperations();
    }
    if (FObjectTypes.getCount() > 0) {
      clearObjectTypes();
    }
    FApplicationNamespaces.clear();
    FExtensionInformations.clear();
    if (FAttestationTypes.getCount() > 0) {
      clearAttestationTypes();
    }
    FRNGParameters.clear();
    FProfileInformations.clear();
    FValidationInformations.clear();
    FCapabilityInformations.clear();
    if (FClientRegistrationMethods.getCount() > 0) {
      clearClientRegistrationMethods();
    }
  }

  /**
   * Adds no condition of its own: the item passes saveToNode and loadFromNode checks exactly when
   * the base item does, whatever the payload lists hold.
   */
  @Override
  public boolean isSet() {
    boolean result;
    result = super.isSet();
    return result;
  }

  @Override
  public void saveToNode(TElKMIPNode ANode_NonConst) {
    // Validity is checked before anything is written, so a rejected item leaves ANode_NonConst
    // unchanged.
    if (!isSet()) {
      throw new EElKMIPError("Invalid Batch Item");
    }
    super.saveToNode(ANode_NonConst);
    // The payload is written only when FResultStatus is not 1; with status 1 only the base fields
    // reach the node and every member here is ignored.
    if (FResultStatus != 1) {
      int i;
      int j;
      // j is the index addChildNode returns for the new payload node. Every child below goes under
      // ANode_NonConst.getChildNode(j) in a fixed order: operations, object types, vendor
      // identification, server information, namespaces, extension, attestation, RNG, profile,
      // validation, capability, then client registration methods.
      j = ANode_NonConst.addChildNode(new TElKMIPNode(
          TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
      {
        // Each loop runs i from 0 to stop = count - 1, and the stop >= 0 guard skips an empty
        // list, since a do-while body would otherwise run once. With 3 operations, stop is 2, i
        // takes 0, 1, 2 and the loop ends when stop <= i.
        int stop = FOperations.getCount() - 1;
        if (stop >= 0) {
          i = -1;
          do {
            i++;
            // Integer codes are written as nodes built with type code 5 and the int value, while
            // the strings below use type code 7.
            ANode_NonConst.getChildNode(j).addChildNode(new TElKMIPNode(
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION),
                5, getOperations(i), null));
          }
          while (!(stop <= i));
        }
      }
      {
        int stop1 =
            FObjectTypes.getCount() - 1;
        if (stop1 >= 0) {
          i = -1;
          do {
            i++;
            ANode_NonConst.getChildNode(j).addChildNode(new TElKMIPNode(
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE),
                5, getObjectTypes(i), null));
          }
          while (!(stop1 <= i));
        }
      }
      // A null string counts as length 0 here, so a null or empty vendor identification writes no
      // tag instead of failing on length().
      if ((FVendorIdentification == null ? 0 : FVendorIdentification.length()) != 0) {
        ANode_NonConst.getChildNode(j).addChildNode(new TElKMIPNode(
            TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_IDENTIFICATION),
            7, FVendorIdentification));
      }
      if ((FServerInformation == null ? 0 : FServerInformation.length()) != 0) {
        ANode_NonConst.getChildNode(j).addChildNode(new TElKMIPNode(
            TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_INFORMATION),
            7, FServerInformation));
      }
      {
        int stop2 =
            FApplicationNamespaces.getCount() - 1;
        if (stop2 >= 0) {
          i = -1;
          do {
            i++;
            // One node is written per namespace string, so repeated strings become repeated tags,
            // matching loadFromNode, which appends each occurrence.
            ANode_NonConst.getChildNode(j).addChildNode(new TElKMIPNode(
                TByteArrayConst.assign(
                    SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_NAMESPACE),
                7, FApplicationNamespaces.getString(i)));
          }
          while (!(stop2 <= i));
        }
      }
      {
        int stop3 =
            FExtensionInformations.getCount() - 1;
        if (stop3 >= 0) {
          i = -1;
          do {
            i++;
            // addChildNode(null) appends a child and returns its index; the child at that index is
            // fetched and passed to the entry, whose own saveToNode fills it. The four typed loops
            // below work the same way.
            FExtensionInformations.getItem(i).saveToNode(
                ANode_NonConst.getChildNode(j).getChildNode(
                    ANode_NonConst.getChildNode(j).addChildNode(null)));
          }
          while (!(stop3 <= i));
        }
      }
      {
        int stop4 =
            FAttestationTypes.getCount() - 1;
        if (stop4 >= 0) {
          i = -1;
          do {
            i++;
            ANode_NonConst.getChildNode(j).addChildNode(new TElKMIPNode(
                TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE),
                5, getAttestationTypes(i), null));
          }
          while (!(stop4 <= i));
        }
      }
      {
        int stop5 =
            FRNGParameters.getCount() - 1;
        if (stop5 >= 0) {
          i = -1;
          do {
            i++;
            FRNGParameters.getItem(i).saveToNode(
                ANode_NonConst.getChildNode(j).getChildNode(
                    ANode_NonConst.getChildNode(j).addChildNode(null)));
          }
          while (!(stop5 <= i));
        }
      }
      {
        int stop6 =
            FProfileInformations.getCount() - 1;
        if (stop6 >= 0) {
          i = -1;
          do {
            i++;
            FProfileInformations.getItem(i).saveToNode(
                ANode_NonConst.getChildNode(j).getChildNode(
                    ANode_NonConst.getChildNode(j).addChildNode(null)));
          }
          while (!(stop6 <= i));
        }
      }
      {
        int stop7 =
            FValidationInformations.getCount() - 1;
        if (stop7 >= 0) {
          i = -1;
          do {
            i++;
            FValidationInformations.getItem(i).saveToNode(
                ANode_NonConst.getChildNode(j).getChildNode(
                    ANode_NonConst.getChildNode(j).addChildNode(null)));
          }
          while (!(stop7 <= i));
        }
      }
      {
        int stop8 =
            FCapabilityInformations.getCount() - 1;
        if (stop8 >= 0) {
          i = -1;
          do {
            i++;
            FCapabilityInformations.getItem(i).saveToNode(
                ANode_NonConst.getChildNode(j).getChildNode(
                    ANode_NonConst.getChildNode(j).addChildNode(null)));
          }
          while (!(stop8 <= i));
        }
      }
      {
        int stop9 =
            FClientRegistrationMethods.getCount() - 1;
        if (stop9 >= 0) {
          i = -1;
          do {
            i++;
            ANode_NonConst.getChildNode(j).addChildNode(new TElKMIPNode(
                TByteArrayConst.assign(
                    SBKMIPEncodingCommon.SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD),
                5, getClientRegistrationMethods(i), null));
          }
          while (!(stop9 <= i));
        }
      }
    }
  }

  /**
   * A wrong outer tag is reported through parsingError, and then nothing is cleared or read.
   * Otherwise each payload child is matched by its tag, so the children may arrive in any order.
   * Errors go into FLoadResult and FLoadErrorMessage through parsingError, with AStrict passed
   * along.
   */
  @Override
  public void loadFromNode(TElKMIPNode ANode, boolean AStrict) {
    int i;
    int iTAG_VENDOR_IDENTIFICATION;
    int iTAG_SERVER_INFORMATION;
    int j;
    if (!SBBufferUtils.compareContent(ANode.getTagName(),
        SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
      // parsingError takes the result and message as one-element arrays so it can update them;
      // copying them back afterwards stores its outcome in FLoadResult and FLoadErrorMessage, and
      // every error branch below repeats this.
      int[] LoadResult = new int[]{FLoadResult};
      String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict,
          LoadResult,
          LoadErrorMessage);
      FLoadResult = LoadResult[0];
      FLoadErrorMessage = LoadErrorMessage[0];
    } else {
      clear();
      // baseLoadFromNode reads the base fields and returns j, used as the index of the child whose
      // children form the payload; a value not above -1 skips the payload, leaving every list as
      // clear() left it.
      j = baseLoadFromNode(ANode, true);
      if (j > -1) {
        {
          i = -1;
          // These flags record whether vendor identification and server information have already
          // been seen, so that a second occurrence can be reported.
          iTAG_VENDOR_IDENTIFICATION = 0;
          iTAG_SERVER_INFORMATION = 0;
          {
            // As in saveToNode, stop is the last child index and i starts at -1, so the first pass
            // reads child 0; a payload with no children is skipped by the stop >= 0 guard.
            int stop = ANode.getChildNode(j).getChildNodesCount() - 1;
            if (stop >= 0) {
              do {
                i++;
                if (SBBufferUtils.compareContent(ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION)) {
                  int tempcoll = ANode.getChildNode(j).getChildNode(i).getValueAsInteger();
                  // The code is stored before the range test below, so a value reported as unknown
                  // still ends up in the list; the test only records a parsing error. The other
                  // three integer tags follow the same order.
                  addOperation(tempcoll);
                  // unsigned range test of the value
                  if ((tempcoll - 1 ^ 0x80000000) < -2147483607) {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(4, "Unknown Operation", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE)) {
                  int tempcoll1 = ANode.getChildNode(j).getChildNode(i).getValueAsInteger();
                  addObjectType(tempcoll1);
                  if ((tempcoll1 - 1 ^ 0x80000000) < -2147483639) {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(4, "Unknown Object Type", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_VENDOR_IDENTIFICATION)) {
                  // The first occurrence sets the flag and any later one records a duplicate-field
                  // error, yet the assignment below still runs, so the last occurrence's value is
                  // the one kept.
                  if (iTAG_VENDOR_IDENTIFICATION == 0) {
                    iTAG_VENDOR_IDENTIFICATION = 1;
                  } else {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                  FVendorIdentification = ANode.getChildNode(j).getChildNode(i).getValueAsString();
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_SERVER_INFORMATION)) {
                  // As with vendor identification, a repeated tag is reported and then still
                  // overwrites the earlier value.
                  if (iTAG_SERVER_INFORMATION == 0) {
                    iTAG_SERVER_INFORMATION = 1;
                  } else {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                  FServerInformation = ANode.getChildNode(j).getChildNode(i).getValueAsString();
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_NAMESPACE)) {
                  // Namespaces have no duplicate check, so each occurrence is appended.
                  FApplicationNamespaces.add(ANode.getChildNode(j).getChildNode(i).getValueAsString());
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_INFORMATION)) {
                  // add() creates the entry and returns its index before the entry parses its
                  // node. The catch records the failure but does not remove that entry, so the
                  // list keeps it, and any Throwable from add, getItem or loadFromNode is turned
                  // into a parsing error.
                  try {
                    FExtensionInformations.getItem(FExtensionInformations.add())
                        .loadFromNode(ANode.getChildNode(j).getChildNode(i));
                  } catch (Throwable e) {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(5, "Invalid Extension Information", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE)) {
                  int tempcoll2 = ANode.getChildNode(j).getChildNode(i).getValueAsInteger();
                  addAttestationType(tempcoll2);
                  if ((tempcoll2 - 1 ^ 0x80000000) < -2147483645) {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(4, "Unknown Attestation Type", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_RNG_PARAMETERS)) {
                  try {
                    // The RNG parameter, profile, validation and capability branches use the same
                    // add-then-load pattern and the same catch-all handling as extension
                    // information.
                    FRNGParameters.getItem(FRNGParameters.add())
                        .loadFromNode(ANode.getChildNode(j).getChildNode(i));
                  } catch (Throwable e) {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(5, "Invalid RNG Parameters", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_PROFILE_INFORMATION)) {
                  try {
                    FProfileInformations.getItem(FProfileInformations.add())
                        .loadFromNode(ANode.getChildNode(j).getChildNode(i));
                  } catch (Throwable e) {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(5, "Invalid Profile Information", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDATION_INFORMATION)) {
                  try {
                    FValidationInformations.getItem(FValidationInformations.add())
                        .loadFromNode(ANode.getChildNode(j).getChildNode(i));
                  } catch (Throwable e) {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(5, "Invalid Validation Information", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_CAPABILITY_INFORMATION)) {
                  try {
                    FCapabilityInformations.getItem(FCapabilityInformations.add())
                        .loadFromNode(ANode.getChildNode(j).getChildNode(i));
                  } catch (Throwable e) {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(5, "Invalid Capability Information", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                } else if (SBBufferUtils.compareContent(
                    ANode.getChildNode(j).getChildNode(i).getTagName(),
                    SBKMIPEncodingCommon.SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD)) {
                  int tempcoll3 =
                      ANode.getChildNode(j).getChildNode(i).getValueAsInteger();
                  addClientRegistrationMethod(tempcoll3);
                  if ((tempcoll3 - 1 ^ 0x80000000) < -2147483643) {
                    int[] LoadResult = new int[]{FLoadResult};
                    String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                    SBKMIPCommon.parsingError(4, "Unknown Client Registration Method", AStrict,
                        LoadResult, LoadErrorMessage);
                    FLoadResult = LoadResult[0];
                    FLoadErrorMessage = LoadErrorMessage[0];
                  }
                } else {
                  // Any tag not matched above is reported as an unknown field and otherwise
                  // skipped; the loop goes on to the next child.
                  int[] LoadResult = new int[]{FLoadResult};
                  String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
                  SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict,
                      LoadResult, LoadErrorMessage);
                  FLoadResult = LoadResult[0];
                  FLoadErrorMessage = LoadErrorMessage[0];
                }
              }
              while (!(stop <= i));
            }
          }
        }
      }
      // Runs after the payload loop, and also when no payload was found; since isSet defers to the
      // base item, only problems with the base fields can trigger it.
      if (!isSet()) {
        int[] LoadResult = new int[]{FLoadResult};
        String[] LoadErrorMessage = new String[]{FLoadErrorMessage};
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, LoadResult,
            LoadErrorMessage);
        FLoadResult = LoadResult[0];
        FLoadErrorMessage = LoadErrorMessage[0];
      }
    }
  }

  /**
   * Copies another instance's members into this one after the base fields. A null or differently
   * typed source fails the instanceof test and throws before anything changes. Integer lists are
   * copied entry by entry through the add methods, while the namespace and typed lists use their
   * own assign.
   */
  @Override
  public void assign(TElKMIPResponseBatchItem ASource) {
    int i;
    if (!(ASource instanceof TElKMIPQueryResponse)) {
      throw new EElKMIPError("Invalid type cast");
    }
    super.assign(ASource);
    {
      int stop = ((TElKMIPQueryResponse) ASource).getOperationCount() - 1;
      if (stop >= 0) {
        i = -1;
        do {
          i++;
          addOperation(((TElKMIPQueryResponse) ASource).getOperationAt(i));
        }
        while (!(stop <= i));
      }
    }
    {
      int stop1 = ((TElKMIPQueryResponse) ASource).getObjectTypeCount() - 1;
      if (stop1 >= 0) {
        i = -1;
        do {
          i++;
          addObjectType(((TElKMIPQueryResponse) ASource).getObjectTypeAt(i));
        }
        while (!(stop1 <= i));
      }
    }
    // The strings are copied by reference, which is enough because String is immutable; a null
    // source value carries over as null.
    FVendorIdentification = ((TElKMIPQueryResponse) ASource).getVendorIdentification();
    FServerInformation = ((TElKMIPQueryResponse) ASource).getServerInformation();
    // FApplicationNamespaces is read directly as a field, which Java allows within the same class;
    // the other lists are read through their public getters.
    FApplicationNamespaces.assign(((TElKMIPQueryResponse) ASource).FApplicationNamespaces);
    FExtensionInformations.assign(((TElKMIPQueryResponse) ASource).getExtensionInformations());
    {
      int stop2 =
          ((TElKMIPQueryResponse) ASource).getAttestationTypeCount() - 1;
      if (stop2 >= 0) {
        i = -1;
        do {
          i++;
          addAttestationType(((TElKMIPQueryResponse) ASource).getAttestationTypeAt(i));
        }
        while (!(stop2 <= i));
      }
    }
    FRNGParameters.assign(((TElKMIPQueryResponse) ASource).getRNGParameters());
    FProfileInformations.assign(((TElKMIPQueryResponse) ASource).getProfileInformations());
    FValidationInformations.assign(((TElKMIPQueryResponse) ASource).getValidationInformations());
    FCapabilityInformations.assign(((TElKMIPQueryResponse) ASource).getCapabilityInformations());
    {
      int stop3 = ((TElKMIPQueryResponse) ASource)
          .getClientRegistrationMethodCount() - 1;
      if (stop3 >= 0) {
        i = -1;
        do {
          i++;
          addClientRegistrationMethod(((TElKMIPQueryResponse) ASource)
              .getClientRegistrationMethodAt(i));
        }
        while (!(stop3 <= i));
      }
    }
  }

  /**
   * The getters return the live containers rather than copies, so changes made through them alter
   * this response and what saveToNode writes.
   */
  public TElStringList getApplicationNamespaces() {
    return FApplicationNamespaces;
  }

  public TElKMIPCapabilityInformationList getCapabilityInformations() {
    return FCapabilityInformations;
  }

  public TElKMIPExtensionInformationList getExtensionInformations() {
    return FExtensionInformations;
  }

  public TElKMIPProfileInformationList getProfileInformations() {
    return FProfileInformations;
  }

  public TElKMIPRNGParametersList getRNGParameters() {
    return FRNGParameters;
  }

  public String getServerInformation() {
    return FServerInformation;
  }

  public TElKMIPValidationInformationList getValidationInformations() {
    return FValidationInformations;
  }

  public String getVendorIdentification() {
    return FVendorIdentification;
  }

  /**
   * Accepts null as well as ""; saveToNode omits the tag for both, and clear() in loadFromNode
   * resets the value to "".
   */
  public void setServerInformation(String Value) {
    FServerInformation = Value;
  }

  public void setVendorIdentification(String Value) {
    FVendorIdentification = Value;
  }

  /**
   * assign reads the source through these At getters; each returns the same element as the
   * matching getter without the suffix.
   */
  public final int getAttestationTypeAt(int AIndex) {
    return getAttestationTypes(AIndex);
  }

  public final int getClientRegistrationMethodAt(int AIndex) {
    return getClientRegistrationMethods(AIndex);
  }

  public final int getObjectTypeAt(int AIndex) {
    return getObjectTypes(AIndex);
  }

  public final int getOperationAt(int AIndex) {
    return getOperations(AIndex);
  }
}
