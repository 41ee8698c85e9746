/*
 * Removes signatures from the container behind an AsicVerifier. sign() runs a whole load, delete
 * and write cycle, while removeSignatures() only edits a document already opened for editing. Both
 * read index: zero or more picks one signature, and a negative value picks all of them.
 */
package app.signing;

final class SignatureTask
{
    public AsicVerifier document;
    /**
     * Chooses the signature to remove; it is checked against signatureList.count() only when it is
     * not negative.
     */
    public int index;

    public SignatureTask() {}
    
    public void sign()
    {
        try
        {
            document.operationStart = CoreUtils.now();
            document.completed = false;

            // The container is opened before the inner try, so finishOperation and closeDocument
            // run only once opening has succeeded.
            document.openContainerB();

            try
            {
                document.loadEntriesB();
                document.refreshSignaturesD();

                if (document.autoValidate && document.signatureList.count() > 0)
                    document.validateSignaturesD();

                document.notifyLoadedD();
                document.extractEntries();

                if (document.signatureList.count() == 0)
                    CoreUtils.throwIntError(16777224, "The document is not signed");

                // With two signatures, index 2 fails here while index 1 passes to deletion.
                if (this.index >= 0)
                {
                    if (document.signatureList.count() <= this.index)
                        CoreUtils.throwIntError(1048577, "Index out of bounds");
                }

                if (this.index >= 0)
                    document.deleteSignature(this.index);
                else
                    document.container.deleteAllSignatures();

                // The container is written back only after the deletion, inside the try, so the
                // finally block closes it in every case.
                document.writeContainer(document.container, true);
            }
            finally
            {
                document.finishOperation();
                document.closeDocument(true);
            }
        }
        catch (Exception ex)
        {
            // Any failure, including one from the finally block, clears completed before the
            // exception is wrapped and rethrown.
            document.completed = false;
            StreamUtils.wrapAndThrow(ex);
        }
    }
    
    public void removeSignatures()
    {
        try
        {
            if (document.editMode == false)
                CoreUtils.throwIntError(1048579, "The document is not opened");

            if (document.signatureList.count() == 0)
                CoreUtils.throwIntError(16777224, "The document is not signed");

            if (this.index >= 0)
            {
                if (document.signatureList.count() <= this.index)
                    CoreUtils.throwIntError(1048577, "Index out of bounds");
            }

            try
            {
                if (this.index >= 0)
                    document.removeSignature(this.index);
                else
                {
                    document.container.deleteAllSignatures();

                    // Bulk removal also empties the in-memory signature and timestamp lists, so
                    // later counts see zero.
                    document.signatureList.clear();
                    document.timestampInfoList.clear();
                }
            }
            catch (XmlSecurityException ex)
            {
                // XmlSecurityException passes through unchanged; every other exception is wrapped.
                throw ex;
            }
            catch (Exception ex)
            {
                StreamUtils.wrapAndThrow(ex);
            }
        }
        finally{}
    }
}
