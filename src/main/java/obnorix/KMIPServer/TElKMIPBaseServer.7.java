package obnorix.KMIPServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.TElKMIPCapabilityInformationList;
import obnorix.KMIPCommon.TElKMIPExtensionInformationList;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPProfileInformationList;
import obnorix.KMIPCommon.TElKMIPQueryResponse;
import obnorix.KMIPCommon.TElKMIPRNGParametersList;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPValidationInformationList;

/**
 * Base for KMIP servers that build their replies in FResponseMessage; each operation method
 * appends one batch item to that shared message instead of sending it directly.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{

  protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

  /**
   * Appends a Query response batch item to FResponseMessage carrying every capability list passed
   * in, and logs them at debug level first when a dumper is active. Null arrays and null lists are
   * treated as empty for the arrays and for logging. If the item reports that its required fields
   * are not set, it is removed and EElKMIPError is raised.
   */
  public final  void query( int ResultStatus, int[] Operations, int[] ObjectTypes, String VendorIdentification, String ServerInformation, String[] ApplicationNamespaces, TElKMIPExtensionInformationList ExtensionInformations, int[] AttestationTypes, TElKMIPRNGParametersList RNGParameters, TElKMIPProfileInformationList ProfileInformations, TElKMIPValidationInformationList ValidationInformations, TElKMIPCapabilityInformationList CapabilityInformations, int[] ClientRegistrationMethods, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue )
  {
    // All logging is skipped unless a dumper exists and its level is not the lowest ordinal, so
    // the string building below costs nothing in normal runs.
    if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Creating response message with result for Query request");
      String[] line = new String[1];
      line[0] = "";
      system.fpc_unicodestr_concat(line, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      if ( (Operations!= null ? Operations.length : 0) <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Operations: empty");
      else
      {
        // all items but the last are followed by a separator
        String s = "Operations: ";
        // Loops to length - 2 so only the items before the last get a trailing ", "; the last is
        // appended on its own below, e.g. {1, 5, 24} gives "Operations: 1, 5, 24". For a single
        // item the loop body never runs.
        for (int i = 0, last = (Operations!= null ? Operations.length : 0) - 2; i <= last; i++)
        {
          line[0] = s;
          system.fpc_unicodestr_concat_multi(line, new String[] { s, SBStrUtils.intToStr(Operations[i]), ", " });
          s = line[0];
        }
        line[0] = s;
        // Safe to index length - 1 here because the empty and null case was handled by the branch
        // above.
        system.fpc_unicodestr_concat(line, s, SBStrUtils.intToStr(Operations[(Operations!= null ? Operations.length : 0) - 1]));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      }
      if ( (ObjectTypes!= null ? ObjectTypes.length : 0) <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "ObjectTypes: empty");
      else
      {
        String s = "ObjectTypes: ";
        // Same separator scheme as Operations: every item but the last is followed by ", ".
        for (int i = 0, last = (ObjectTypes!= null ? ObjectTypes.length : 0) - 2; i <= last; i++)
        {
          line[0] = s;
          system.fpc_unicodestr_concat_multi(line, new String[] { s, SBStrUtils.intToStr(ObjectTypes[i]), ", " });
          s = line[0];
        }
        line[0] = s;
        system.fpc_unicodestr_concat(line, s, SBStrUtils.intToStr(ObjectTypes[(ObjectTypes!= null ? ObjectTypes.length : 0) - 1]));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      }
      line[0] = "";
      system.fpc_unicodestr_concat(line, "Vendor Identification: ", VendorIdentification);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      line[0] = "";
      system.fpc_unicodestr_concat(line, "Server Information: ", ServerInformation);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      if ( (ApplicationNamespaces!= null ? ApplicationNamespaces.length : 0) <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Application Namespaces: empty");
      else
      {
        String s = "Application Namespaces: ";
        // Namespace strings are appended as they are, without conversion, using the same separator
        // scheme.
        for (int i = 0, last = (ApplicationNamespaces!= null ? ApplicationNamespaces.length : 0) - 2; i <= last; i++)
        {
          line[0] = s;
          system.fpc_unicodestr_concat_multi(line, new String[] { s, ApplicationNamespaces[i], ", " });
          s = line[0];
        }
        line[0] = s;
        system.fpc_unicodestr_concat(line, s, ApplicationNamespaces[(ApplicationNamespaces!= null ? ApplicationNamespaces.length : 0) - 1]);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      }
      // A null list and an empty list both log as "NULL", so the log cannot tell the two apart.
      if ( ExtensionInformations == null || ExtensionInformations.getCount() <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Extension Informations: NULL");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",  "Extension Informations:");
        // Each extension is logged as three separate lines (name, tag, type) rather than one
        // joined line.
        for (int i = 0, last = ExtensionInformations.getCount() - 1; i <= last; i++)
        {
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Name: ", ExtensionInformations.getItem(i).getExtensionName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Tag: ", SBStrUtils.intToStr(ExtensionInformations.getItem(i).getExtensionTag()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Type: ", SBStrUtils.intToStr(ExtensionInformations.getItem(i).getExtensionType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
        }
      }
      if ( (AttestationTypes!= null ? AttestationTypes.length : 0) <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Attestation Types: empty");
      else
      {
        String s = "Attestation Types: ";
        for (int i = 0, last = (AttestationTypes!= null ? AttestationTypes.length : 0) - 2; i <= last; i++)
        {
          line[0] = s;
          system.fpc_unicodestr_concat_multi(line, new String[] { s, SBStrUtils.intToStr(AttestationTypes[i]), ", " });
          s = line[0];
        }
        line[0] = s;
        system.fpc_unicodestr_concat(line, s, SBStrUtils.intToStr(AttestationTypes[(AttestationTypes!= null ? AttestationTypes.length : 0) - 1]));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      }
      // A null RNG parameter list and an empty one are logged the same way.
      if ( RNGParameters == null || RNGParameters.getCount() <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "RNG Parameters: NULL");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",  "RNG Parameters:");
        for (int i = 0, last = RNGParameters.getCount() - 1; i <= last; i++)
        {
          line[0] = "";
          system.fpc_unicodestr_concat(line, "RNG Algorithm: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getRNGAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Cryptographic Algorithm: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getCryptographicAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Cryptographic Length: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getCryptographicLength()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Hashing Algorithm: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getHashingAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "DRBG Algorithm: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getDRBGAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Recommended Curve: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getRecommendedCurve()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "FIPS186 Variation: ", SBStrUtils.intToStr(RNGParameters.getItem(i).getFIPS186Variation()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Prediction Resistance: ", SBUtils.sbBoolToStr(RNGParameters.getItem(i).getPredictionResistance()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
        }
      }
      // A null profile list and an empty one are logged the same way.
      if ( ProfileInformations == null || ProfileInformations.getCount() <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Profile Informations: NULL");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",  "Profile Informations:");
        for (int i = 0, last = ProfileInformations.getCount() - 1; i <= last; i++)
        {
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Profile Name: ", SBStrUtils.intToStr(ProfileInformations.getItem(i).getProfileName()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Server URI: ", ProfileInformations.getItem(i).getServerURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Server Port: ", SBStrUtils.intToStr(ProfileInformations.getItem(i).getServerPort()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
        }
      }
      // A null validation list and an empty one are logged the same way.
      if ( ValidationInformations == null || ValidationInformations.getCount() <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Validation Informations: NULL");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",  "Validation Informations:");
        for (int i = 0, last = ValidationInformations.getCount() - 1; i <= last; i++)
        {
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Authority Type: ", SBStrUtils.intToStr(ValidationInformations.getItem(i).getValidationAuthorityType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Authority Country: ", ValidationInformations.getItem(i).getValidationAuthorityCountry());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Authority URI: ", ValidationInformations.getItem(i).getValidationAuthorityURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Version Major: ", SBStrUtils.intToStr(ValidationInformations.getItem(i).getValidationVersionMajor()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Version Minor: ", SBStrUtils.intToStr(ValidationInformations.getItem(i).getValidationVersionMinor()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Type: ", SBStrUtils.intToStr(ValidationInformations.getItem(i).getValidationType()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Level: ", SBStrUtils.intToStr(ValidationInformations.getItem(i).getValidationLevel()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Certificate Identifier: ", ValidationInformations.getItem(i).getValidationCertificateIdentifier());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Certificate URI: ", ValidationInformations.getItem(i).getValidationCertificateURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Vendor URI: ", ValidationInformations.getItem(i).getValidationVendorURI());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
        }
      }
      // A null capability list and an empty one are logged the same way.
      if ( CapabilityInformations == null || CapabilityInformations.getCount() <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Capability Informations: NULL");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query",  "Capability Informations:");
        for (int i = 0, last = CapabilityInformations.getCount() - 1; i <= last; i++)
        {
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Streaming Capability: ", SBUtils.sbBoolToStr(CapabilityInformations.getItem(i).getStreamingCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Asynchronous Capability: ", SBUtils.sbBoolToStr(CapabilityInformations.getItem(i).getAsynchronousCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Attestation Capability: ", SBUtils.sbBoolToStr(CapabilityInformations.getItem(i).getAttestationCapability()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Unwrap Mode: ", SBStrUtils.intToStr(CapabilityInformations.getItem(i).getUnwrapMode()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Destroy Action: ", SBStrUtils.intToStr(CapabilityInformations.getItem(i).getDestroyAction()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "Shredding Algorithm: ", SBStrUtils.intToStr(CapabilityInformations.getItem(i).getShreddingAlgorithm()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
          line[0] = "";
          system.fpc_unicodestr_concat(line, "RNG Mode: ", SBStrUtils.intToStr(CapabilityInformations.getItem(i).getRNGMode()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
        }
      }
      if ( (ClientRegistrationMethods!= null ? ClientRegistrationMethods.length : 0) <= 0 )
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Client Registration Methods: empty");
      else
      {
        String s = "Client Registration Methods: ";
        // Same separator scheme as the other integer arrays: every item but the last is followed
        // by ", ".
        for (int i = 0, last = (ClientRegistrationMethods!= null ? ClientRegistrationMethods.length : 0) - 2; i <= last; i++)
        {
          line[0] = s;
          system.fpc_unicodestr_concat_multi(line, new String[] { s, SBStrUtils.intToStr(ClientRegistrationMethods[i]), ", " });
          s = line[0];
        }
        line[0] = s;
        system.fpc_unicodestr_concat(line, s, SBStrUtils.intToStr(ClientRegistrationMethods[(ClientRegistrationMethods!= null ? ClientRegistrationMethods.length : 0) - 1]));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", line[0]);
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "UniqueID:");
      // A null UniqueID is dumped with length 0 instead of being skipped.
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", UniqueID, 0, (UniqueID!= null ? UniqueID.length : 0));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", "Asynchronous Correlation Value:");
      // A null correlation value is dumped with length 0, the same way as UniqueID.
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Query", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue!= null ? AsynchronousCorrelationValue.length : 0));
    }
    // 24 is the KMIP Query operation code
    int pos =  FResponseMessage.addBatchItem(24, ResultStatus);
    // UniqueID and the correlation value are set even when null; only MessageExtension is guarded
    // against null.
    FResponseMessage.getBatchItem(pos).setUniqueID( UniqueID );
    // Array items are added one by one in input order, so duplicates are kept as given.
    for (int i = 0, last = (Operations!= null ? Operations.length : 0) - 1; i <= last; i++)
    {
      ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).addOperation( Operations[i] );
    }
    for (int i = 0, last = (ObjectTypes!= null ? ObjectTypes.length : 0) - 1; i <= last; i++)
    {
      ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).addObjectType( ObjectTypes[i] );
    }
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).setVendorIdentification( VendorIdentification );
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).setServerInformation( ServerInformation );
    for (int i = 0, last = (ApplicationNamespaces!= null ? ApplicationNamespaces.length : 0) - 1; i <= last; i++)
    {
      ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getApplicationNamespaces().add( ApplicationNamespaces[i] );
    }
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getExtensionInformations().assign( ExtensionInformations );
    for (int i = 0, last = (AttestationTypes!= null ? AttestationTypes.length : 0) - 1; i <= last; i++)
    {
      ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).addAttestationType( AttestationTypes[i] );
    }
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getRNGParameters().assign( RNGParameters );
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getProfileInformations().assign( ProfileInformations );
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getValidationInformations().assign( ValidationInformations );
    ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).getCapabilityInformations().assign( CapabilityInformations );
    for (int i = 0, last =  (ClientRegistrationMethods!= null ? ClientRegistrationMethods.length : 0) - 1; i <= last; i++)
    {
      ((TElKMIPQueryResponse) FResponseMessage.getBatchItem(pos)).addClientRegistrationMethod( ClientRegistrationMethods[i] );
    }
    // A null MessageExtension leaves whatever extension the new batch item already has untouched.
    if ( MessageExtension != null )
      FResponseMessage.getBatchItem(pos).setMessageExtension( MessageExtension );
    // Set last, just before the isSet check, so the check sees the fully filled item.
    FResponseMessage.getBatchItem(pos).setAsynchronousCorrelationValue( AsynchronousCorrelationValue );
    // The batch item was already added to the shared response message, so it must be removed again
    // before throwing; otherwise a half-filled Query item would stay in FResponseMessage and go
    // out with the next response.
    if (  !  FResponseMessage.getBatchItem(pos).isSet())
    {
      FResponseMessage.removeBatchItem( pos );
      throw new EElKMIPError("Required parameters are not specified");
    }
  }

}
