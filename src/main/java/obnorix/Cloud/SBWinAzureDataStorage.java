/*
 * Holds the exception message texts of a Windows Azure storage client and one helper, getNodeText,
 * which returns the text content of an XML DOM element and an empty string for anything else.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/*
 * String constants
 */
public final class SBWinAzureDataStorage {

    static final String SEmptyAccountName = "AccountName must not be empty";
    static final String SHTTPClientNotFound = "HTTP client not found";

    static final String SAzureStorageNotFound = "Windows Azure storage component not found";
    /**
     * Two slots: the %d status code, then the %s message.
     */
    static final String SHTTPRequestFailed = "HTTP request failed with code %d, message is %s";
    static final String SContainerDoesNotExist = "Container does not exist";
    static final String SObjectAlreadyExists = "Object already exists";
    static final String SBadDataLength = "Bad data length";
    static final String SBadExpiryTime = "Bad expiry time";
    static final String SInvalidBlobName = "Invalid blob name";
    static final String SInvalidContainerName = "Invalid container name";
    static final String SInvalidContainerAccessLevel = "Invalid container access level";
    static final String SListingHasBeenCompleted = "Listing has been completed by previous calls";
    /**
     * Four slots in order: the %d error code, then the %s message, request id and host id.
     */
    static final String SOperationFailed = "Operation failed. Error code: %d, message: %s, request id: %s, host id: %s.";
    static final String SCopyOperationTimedOut = "Copy operation timed out";
    static final String SCopyOperationAbortedOrFailed = "Copy operation aborted or failed";
    static final String SCanUseCRCCheckOnlyInPassthroughMode = "CRC checking is only supported in passthrough mode";
    static final String SAttemptToAccessMetadataFilesInEmbMDMode = "An attempt to access external metadata objects was performed while in embedded metadata mode";
    static final String SOperationInterruptedByUser = "Operation interrupted by user";

    /**
     * The instanceof test is false both for null and for any node that is not a TElXMLDOMElement,
     * so both cases return EmptyString, and only element nodes reach getTextContent.
     */
    static final public String getNodeText(TElXMLDOMNode node) {
      String value;
      if (node instanceof TElXMLDOMElement)
        value = ((TElXMLDOMElement)node).getTextContent();
      else
        value = SBStrUtils.EmptyString;
      return value;
    }
}
