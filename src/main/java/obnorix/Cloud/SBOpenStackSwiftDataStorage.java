/*
 * Holds the literal strings an OpenStack Swift client needs: HTTP header names, Keystone JSON
 * member names, listing query parameters, URL path segments and error templates, plus three static
 * helpers. formatWithHttp and formatWithJson build server error texts. The JSON form reads an
 * error object's code and message, and it falls back to the HTTP form when no JSON node is given.
 * parseOpenStackDateTime turns an ISO 8601 timestamp into a Date, or into emptyDateTime when that
 * fails. Template constants use % placeholders, so callers must pass arguments in slot order.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

/*
 * String constants
 */
public final class SBOpenStackSwiftDataStorage {

    /**
     * Header names; the two Meta entries end in a hyphen and act as prefixes, so a key is appended
     * directly: X-Object-Meta- plus Color gives X-Object-Meta-Color.
     */
    static final String CXSubjectToken = "X-Subject-Token";
    static final String CXObjectMeta = "X-Object-Meta-";
    static final String CXContainerMeta = "X-Container-Meta-";
    static final String CXContainerRead = "X-Container-Read";
    static final String CXContainerWrite = "X-Container-Write";
    static final String CXAuthToken = "X-Auth-Token";
    static final String CXCopyFrom = "X-Copy-From";

    /**
     * Member names used in Keystone v3 identity JSON, such as the auth, identity, password, user,
     * domain, scope and project objects.
     */
    static final String CAuth = "auth";
    static final String CIdentity = "identity";
    static final String CUser = "user";
    static final String CMethods = "methods";
    static final String CPassword = "password";
    static final String CDomain = "domain";
    static final String CProject = "project";
    static final String CProjects = "projects";
    static final String CId = "id";
    static final String CName = "name";
    static final String CScope = "scope";

    /**
     * Literal tokens containing no % sign, so String.format passes them through unchanged;
     * substituting them takes plain string replacement.
     */
    static final String CMaskProjectId = "$(project_id)s";
    static final String CMaskTenantId = "$(tenant_id)s";

    static final String CSwift = "swift";
    static final String CBytes = "bytes";
    static final String CHash = "hash";
    static final String CLastModified = "last_modified";
    static final String CSystem = "system";
    static final String CDescription = "description";
    static final String CParentId = "parent_id";
    static final String CDomainId = "domain_id";
    static final String CError = "error";
    static final String CErrorCode = "code";
    static final String CErrorMessage = "message";
    static final String CUrl = "url";

    /**
     * Member names of the token response and its service catalog of services and endpoints;
     * expires_at holds a timestamp of the kind parseOpenStackDateTime converts.
     */
    static final String CToken = "token";
    static final String CServices = "services";
    static final String CEndpoints = "endpoints";
    static final String CExpiresAt = "expires_at";
    static final String CDefault = "Default";
    static final String CRegion = "region";
    static final String CRegionId = "region_id";

    /**
     * Query parameter names for container and object listings; marker and limit are the Swift
     * parameters that page through a long listing.
     */
    static final String CMarker = "marker";
    static final String CPrefix = "prefix";
    static final String CDelimiter = "delimiter";
    static final String CLimit = "limit";
    static final String CServiceId = "service_id";
    static final String CEnabled = "enabled";
    static final String CAllowed = "allowed";

    // Content headers constants

    static final String CContentDisposition = "Content-Disposition";
    static final String CContentLength = "Content-Length";
    static final String CLastModifiedHeader = "Last-Modified";
    static final String CContentType = "Content-Type";
    static final String CETag = "ETag";

    // URN components

    static final String CInterfacePublic = "interface=public";
    /**
     * Like interface=public above, these are complete key=value pairs ready to join into a query
     * string with an ampersand.
     */
    static final String CTypeObjectStore = "type=object-store";
    static final String CFormatJson = "format=json";
    static final String CObjectContentType = "content_type";
    static final String CAll = "all";

    // URLs and media types

    static final String CApplicationJson = "application/json";
    static final String CApplicationOctetStream = "application/octet-stream";
    /**
     * Version and resource segments joined onto a base address; for example,
     * OpenStackKeystoneVersion followed by OpenStackSwiftToken gives /v3/auth/tokens.
     */
    static final String OpenStackKeystoneVersion = "/v3";
    static final String OpenStackSwiftVersion = "/v1";
    static final String OpenStackSwiftToken = "/auth/tokens";
    static final String OpenStackSwiftUsers = "/users";
    static final String OpenStackSwiftProjects = "/projects";
    static final String OpenStackSwiftCatalog = "/auth/catalog";
    static final String OpenStackSwiftServices = "/services";
    static final String OpenStackSwiftEndpoints = "/endpoints";


    // exception messages
    static final String SOpenStackSwiftStorageNotFound = "OpenStackSwift data storage component not found";
    static final String SOpenStackSwiftAccountNotFound = "OpenStackSwift account component not found";
    static final String SOpenStackSwiftServiceNotFound = "OpenStackSwift service component not found";
    static final String SHTTPClientNotFound = "HTTP client not found";
    /**
     * Two slots: the %d code, then the %s message.
     */
    static final String SHttpRequestFailed = "HTTP request failed with code %d, message is %s";
    static final String SListingHasBeenCompleted = "Listing has been completed by previous calls";
    static final String SServerHttpErrorTemplate = "OpenStackSwift server reports the following error: %d \"%s\"";
    /**
     * A concatenation of compile-time constants, so it is a constant too; its four slots are the
     * %d status and %s status text from the HTTP part, then the %s error code and the %s message.
     */
    static final String SServerJsonErrorTemplate = SServerHttpErrorTemplate +
            "\r\nError code: %s" +
            "\r\nMessage: %s";
    static final String SUseDSRawReadBlockInstead = "Use DSRawReadBlock() method instead";
    static final String SCanUseCRCCheckOnlyInPassthroughMode = "CRC check can be only used in passthrough mode";
    static final String SApplicationKeyDoesNotExist = "Application Key does not exist";
    static final String SContainerDoesNotExist = "Container does not exist";
    static final String SObjectAlreadyExists = "Object already exists";
    static final String SInvalidObjectName = "Invalid object name";
    static final String SInvalidContainerName = "Invalid container name";
    static final String SSwiftServiceNotFound = " Swift Service not found";
    static final String SUnexpectedEmptyResponse = "Unexpected empty response received";

    /*
     * Formats the HTTP error response
     */
    static final String formatWithHttp(int statusCode, String statusMessage)  {
        // Passes the int straight to %d; a null statusMessage is printed as null by String.format.
        return String.format(SServerHttpErrorTemplate, statusCode, statusMessage);
    }

    /**
     * Builds an error text that adds the JSON error code and message to the HTTP status. A null
     * node falls back to formatWithHttp. A node that is not a TElJsonObject, or one with no error
     * member, still uses the JSON template, but with both extra slots empty. Example: 404, Not
     * Found and {"error":{"code":"x","message":"y"}} give the 404 "Not Found" line followed by
     * Error code: x and Message: y.
     */
    static final String formatWithJson(int statusCode, String statusMessage, TElJsonEntity jsonErrorNode) {
        String result;
        if (jsonErrorNode != null) {
            // the error details are read from a json object of the form
            // {
            //     "error": {
            //         "message": "...",
            //         "code": ...
            //     }
            // }

            String errorCode = SBStrUtils.EmptyString;
            String errorMessage = SBStrUtils.EmptyString;

            if (jsonErrorNode instanceof TElJsonObject) {
                // Only the nested error object is read; code or message members at the top level
                // are ignored.
                TElJsonObject errorObject = ((TElJsonObject)jsonErrorNode).getObjectIfExists(CError);
                if (errorObject != null) {
                    // EmptyString is passed as the default for a member that is absent.
                    errorCode = errorObject.getStringValue(CErrorCode, SBStrUtils.EmptyString);
                    errorMessage = errorObject.getStringValue(CErrorMessage, SBStrUtils.EmptyString);
                }
            }

            // Arguments follow the template's slot order: status, status text, error code,
            // message; statusCode is boxed to an Integer in the array.
            result = SBStrUtils.format(SServerJsonErrorTemplate, new Object[]{statusCode, statusMessage,
                                                        errorCode, errorMessage});
        } else {
            result = formatWithHttp(statusCode, statusMessage);
        }
        return result;
    }

    /*
     * Converts string provided by Open Stack to a Date/Time value
     */

    static final Date parseOpenStackDateTime(String s) {
        // Unlike tryOneDriveStrToDateTime, it returns the value directly with no success flag, so
        // empty input and unparsable input both come back as emptyDateTime. When
        // defaultExceptionHandler returns true, the parsing exception propagates instead.
        Date value;
        if (!SBStrUtils.stringIsEmpty(s))
        {
            try
            {
                value = SBDateUtils.iso8601TimeToDateTime(s);
            }
            catch (Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex, ""))
                    throw ex;
                value = SBDateUtils.emptyDateTime();
            }
        }
        else
            value = SBDateUtils.emptyDateTime();
        return value;
    }

}
