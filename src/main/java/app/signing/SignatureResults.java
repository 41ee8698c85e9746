/*
 * Maps JOSE signature-validation, public-key-verification and decryption outcomes to integer
 * status codes or message text. The two code mappings share one scheme: 0 for success, 2 for a bad
 * signature, 3 for a missing key and 4 for anything else, including null. validationStatusCode
 * also passes the supplied header entities to CoreUtils.ignore after computing its code. It then
 * clones the signature's header or headers. The methods are static and share no state.
 */
package app.signing;

import obnorix.Base.TElJWSignature;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TSBJWDecryptionResult;
import obnorix.Base.TSBJWValidationResult;
import obnorix.Base.TSBPublicKeyVerificationResult;

public class SignatureResults
{
    /**
     * Derives a status code from the first JWS validation result and frees the given entities.
     */
    public static int validationStatusCode(final TElJWSignature signature, final TElJsonEntity protectedHeader,
            final TElJsonEntity unprotectedHeader)
    {
        int statusCode = 0;
        final TSBJWValidationResult[] results = signature.getValidationResults();
        // Only the first validation result is consulted. A null or empty array is treated
        // as a null result.
        final TSBJWValidationResult result = (results == null || results.length == 0) ? null : results[0];
        if (result == null)
        {
            // A missing result maps to the same code 4 as an unrecognised outcome.
            statusCode = 4;
        }
        else if (result == TSBJWValidationResult.jwvrSuccess)
        {
            statusCode = 0;
        }
        else if (result == TSBJWValidationResult.jwvrInvalidSignature
            || result == TSBJWValidationResult.jwvrInvalidInput
            || result == TSBJWValidationResult.jwvrNotSigned)
        {
            // Invalid signature, invalid input and unsigned data all share code 2, so callers
            // cannot tell them apart.
            statusCode = 2;
        }
        else if (result == TSBJWValidationResult.jwvrKeyNotFound)
        {
            statusCode = 3;
        }
        else
        {
            statusCode = 4;
        }
        if (protectedHeader != null)
        {
            // Null headers are skipped, so either entity may be omitted by the caller.
            CoreUtils.ignore(protectedHeader);
        }
        if (unprotectedHeader != null)
        {
            CoreUtils.ignore(unprotectedHeader);
        }
        // The results are read again to choose between the singular and plural header accessors:
        // exactly one result uses the singular ones, and a null array or any other count uses the
        // plural ones.
        final TSBJWValidationResult[] resultsAfterCleanup = signature.getValidationResults();
        if (resultsAfterCleanup == null || resultsAfterCleanup.length != 1)
        {
            signature.getProtectedHeaders().clone_2();
            signature.getUnprotectedHeaders().clone_2();
        }
        else
        {
            signature.getProtectedHeader().clone_2();
            signature.getUnprotectedHeader().clone_2();
        }
        return statusCode;
    }

    /**
     * Derives a status code from a key verification result.
     */
    public static int keyVerificationCode(final TSBPublicKeyVerificationResult result)
    {
        int statusCode = 0;
        if (result == null)
        {
            // Null and any unlisted verification result both give 4, matching
            // validationStatusCode.
            statusCode = 4;
        }
        else if (result == TSBPublicKeyVerificationResult.pkvrSuccess)
        {
            statusCode = 0;
        }
        else if (result == TSBPublicKeyVerificationResult.pkvrInvalidSignature)
        {
            statusCode = 2;
        }
        else if (result == TSBPublicKeyVerificationResult.pkvrKeyNotFound)
        {
            statusCode = 3;
        }
        else
        {
            statusCode = 4;
        }
        return statusCode;
    }

    /**
     * Converts a decryption result to a user-facing text message.
     */
    public static String decryptionMessage(final TSBJWDecryptionResult result)
    {
        String message = null;
        if (result == null)
        {
            // Null input, like any result not listed below, yields a null message, so callers must
            // handle null.
            message = null;
        }
        else if (result == TSBJWDecryptionResult.jwdrSuccess)
        {
            message = "Decryption success";
        }
        else if (result == TSBJWDecryptionResult.jwdrInvalidInput)
        {
            message = "Invalid input";
        }
        else if (result == TSBJWDecryptionResult.jwdrKeyNotFound)
        {
            message = "Key not found";
        }
        else if (result == TSBJWDecryptionResult.jwdrInvalidAuthTag)
        {
            // An authentication-tag failure is reported with the wording about additional
            // authenticated data.
            message = "Invalid Additional Authenticated Data";
        }
        else if (result == TSBJWDecryptionResult.jwdrInvalidCompression)
        {
            message = "Invalid compression";
        }
        else if (result == TSBJWDecryptionResult.jwdrFailure)
        {
            message = "Failure";
        }
        return message;
    }
}
