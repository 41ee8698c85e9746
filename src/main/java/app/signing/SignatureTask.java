package app.signing;

final class SignatureTask
{
    public AsicVerifier document;
    public int index;

    public SignatureTask() {}
    
    /**
     * Steps run in order. Load the container and document, optionally verify the existing
     * signatures, load and prepare signatures, delete one (index >= 0) or all (negative index),
     * then write the container.
     */
    public void sign()
    {
        try
        {
            document.operationStart = CoreUtils.now();
            document.aborted = false;

            document.beginUpdate();

            try
            {
                document.loadContainer();
                document.loadDocument();

                // Verification of existing signatures runs before loadSignatures and
                // prepareSignatures.
                if (document.verifyExisting && document.signatures.count() > 0)
                    document.verifyExistingSignatures();

                document.loadSignatures();
                document.prepareSignatures();

                if (document.signatures.count() == 0)
                    CoreUtils.throwIntError(16777224, "The document is not signed");

                // The index is checked before anything is deleted, so an out-of-range index leaves
                // the container unwritten.
                if (this.index >= 0)
                {
                    if (document.signatures.count() <= this.index)
                        CoreUtils.throwIntError(1048577, "Index out of bounds");
                }

                if (this.index >= 0)
                    document.deleteSignature(this.index);
                else
                    document.document.deleteAllSignatures();

                document.writeContainer(document.container, true);
            }
            finally
            {
                // endUpdate and updateState run whether or not the steps above failed.
                document.endUpdate();
                document.updateState(true);
            }
        }
        catch (Exception ex)
        {
            document.aborted = false;
            StreamUtils.wrapAndThrow(ex);
        }
    }
    
    /**
     * Requires an opened document with at least one signature. A negative index removes all
     * signatures.
     */
    public void removeSignatures()
    {
        try
        {
            if (document.opened == false)
                CoreUtils.throwIntError(1048579, "The document is not opened");

            if (document.signatures.count() == 0)
                CoreUtils.throwIntError(16777224, "The document is not signed");

            if (this.index >= 0)
            {
                if (document.signatures.count() <= this.index)
                    CoreUtils.throwIntError(1048577, "Index out of bounds");
            }

            try
            {
                if (this.index >= 0)
                    document.removeSignature(this.index);
                else
                {
                    document.document.deleteAllSignatures();

                    // Both cached lists are cleared along with the document, so they stay in step
                    // with it.
                    document.signatures.clear();
                    document.signatureData.clear();
                }
            }
            catch (XmlSecurityException ex)
            {
                // ConnectionException propagates unchanged. Every other exception is wrapped.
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
