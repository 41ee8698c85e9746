/*
 * Updates or signs one signature of the container held by the AsicSigner in document, picked by
 * the flat position in index. updateSignatures walks the container's signatures to find that
 * position and refreshes its validation data. signDocument wraps that in a full open, load,
 * validate, save and dispose cycle, while signOnce runs it once per session on an already opened
 * document. XmlSecurityException passes through unchanged and other exceptions go to StreamUtils.
 */
package app.signing;

import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.XMLSecurity.TElXAdESVerifier;

/**
 * Coordinates signature updates for a single ASiC container owned by an
 * {@link AsicSigner}.
 */
final class SignatureOperation {

	/**
	 * Flat position counted from 0 across every signature entry and timestamp of the container.
	 */
	public int index;
	public AsicSigner document;

	/**
	 * Updates signatures.
	 */
	public void updateSignatures() {
		try {
			{

	      // calculating the number of the signature meant by 'index' and
	      // gathering some signature-specific information
	      if( index < 0 || index >= document.signatureList.count() )
	      {
	        CoreUtils.throwError("Index out of bounds");
	      }

	      boolean ff = false;
	      try
	      {
	        // num counts down once per CAdES entry, XAdES entry and timestamp, and the XAdES entry
	        // where it drops below 0 is the target. Example: a CAdES signature with 2 entries,
	        // then a XAdES signature with 1 entry, and index 2: num goes 1, 0, then -1 on the
	        // XAdES entry.
	        int num = index;

	        int ascnt = document.container.getASiCSignatureCount();
	        if( ascnt - 1 >= 0 )
	        {
	        int sigIndex = 0;
		do
		{
	          TElASiCSignature asig = document.container.getASiCSignatures( sigIndex );
	          if( (asig instanceof TElASiCCAdESSignature) )
	          {

	              TElASiCCAdESSignature sig = (!(asig == null) && (asig instanceof TElASiCCAdESSignature)) ? (TElASiCCAdESSignature)asig : null;
	              {
	                int sigentrycnt = sig.getSignatureEntryCount();
	                if( sigentrycnt - 1 >= 0 )
	                {
	                int entryIndex = 0;
			do
			{
	                  num--;
	                  // If index points at a CAdES entry the operation fails here; only XAdES
	                  // entries are updated.
	                  if( num < 0 )
	                  {
	                    CoreUtils.throwError("Operation failed");
	                  }
			entryIndex++;
			}
			while (entryIndex != sigentrycnt);
	                }
	              }
	          }
	          else
	          {
	            if( (asig instanceof TElASiCXAdESSignature) )
	            {

	              TElASiCXAdESSignature sig = (!(asig == null) && (asig instanceof TElASiCXAdESSignature)) ? (TElASiCXAdESSignature)asig : null;
	              {
	                int sigentrycnt = sig.getSignatureEntryCount();
	                if( sigentrycnt - 1 >= 0 )
	                {
	                int entryIndex = 0;
			do
			{
	                  num--;
	                  if( num < 0 )
	                  {

	                    // found the signature entry
	                    ClaimedRoleHolder xadess = document.getAsicSignatureList().itemAt(index);

	                    // checking that the signature is a XAdES one
	                    if( !xadess.getXAdES() )
	                    {
	                      // The holder found at the same flat index in getAsicSignatureList must
	                      // be flagged as XAdES.
	                      CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
	                    }

	                    // While verifier options and validation values are gathered,
	                    // validatorSettingsItem points at the chosen holder; the finally below
	                    // restores signatureItem even on failure.
	                    document.validatorSettingsItem = xadess;
	                    try
	                    {

	                        document.applyVerifierOptionsG( (TElXAdESVerifier)sig.getSignatureEntries(entryIndex).getXAdESProcessor()  );

	                        // Chain buffers are reset before the values are added, and
	                        // resetStorages3 runs afterwards even if adding fails.
	                        document.resetChainBuffers2();
	                        try
	                        {
	                          document.addValidationValuesG( (TElXAdESVerifier)sig.getSignatureEntries(entryIndex).getXAdESProcessor() , xadess);
	                        }
	                        finally
	                        {
	                          document.resetStorages3();
	                        }

	                        sig.updateSignature();

	                    }
	                    finally
	                    {
	                      document.validatorSettingsItem = document.signatureItem;
	                    }

	                    // ff also stops the outer signature loop just below.
	                    ff = true;

	                    // the signer index's meaning goes across all entries and signatures, we're done here
	                    break;
	                  }
			entryIndex++;
			}
			while (entryIndex != sigentrycnt);
	                }
	              }
	            }
	            else
	            {
	              if( (asig instanceof TElASiCTimestamp) )
	              {
	                // A timestamp takes one position as well, and pointing at it fails.
	                num--;
	                if( num < 0 )
	                {
	                  CoreUtils.throwError("Operation failed");
	                }
	              }
	            }
	          }

	          if( ff )
	          {
	            break;
	          }

	          sigIndex++;
		}
	        while( sigIndex != ascnt );
	        }

        }
        catch( XmlSecurityException se )
        {
          throw se;
        }
        catch( Exception e )
        {
          // Exceptions other than XmlSecurityException go to StreamUtils.throwWithMessage with
          // "Operation failed".
          StreamUtils.throwWithMessage( e, "Operation failed" );
        }

        // Reaching here without a match means index passed the first bounds check but ran past the
        // container's entries.
        if( !ff )
        {
          CoreUtils.throwError("Index out of bounds");
        }

			}

		} catch (Throwable e) {
			throw rethrowUnchecked( e );
		}
	}

	/**
	 * Signs document.
	 */
	public void signDocument() {
		try {
			{
              // Only the lower bound is checked here; updateSignatures checks the upper one.
              if( index < 0 )
              {
                CoreUtils.throwError("Index out of bounds");
              }

              boolean success = false;
              try
              {

                // getting the documents
                document.openContainerC();

                try
                {
                  // making the output stream
                  document.loadEntriesC();

                  //getting XMP stream
                  document.refreshSignaturesC();

                  //getting Manifest stream
                  if( document.autoValidate && document.signatureList.count() > 0 )
                  {
                    // Existing signatures are validated only when autoValidate is on and the list
                    // is not empty.
                    document.validateSignaturesC();
                  }

                  // getting the signature stream
                  document.notifyLoadedC();

                  // updating the signature at index
                  updateSignatures();

                  // storing the final version
                  document.saveContainerTo( document.container, false );

                  // success is set only after saveContainerTo returns, and disposeDocument
                  // receives it.
                  success = true;

                }
                catch( XmlSecurityException se )
                {
                  throw se;
                }
                catch( Exception e )
                {
                  StreamUtils.wrapAndThrow( e );
                }


              }
              finally
              {
                // Storages are reset before disposal, on success and failure alike.
                document.resetStorages4();


                document.disposeDocument(success);
              }

			}

		} catch (Throwable e) {
			throw rethrowUnchecked( e );
		}
	}

	/**
	 * Signs once.
	 */
	public void signOnce() {
		try {
			{
              // Requires an opened document and at most one call per session.
              if( !document.editMode )
              {
                CoreUtils.throwIntError(1048579, "The document is not opened");
              }
              if( document.signed )
              {
                CoreUtils.throwIntError(16777223, "The document has already been signed once during this session");
              }

              try
              {
                // updating the signature at index
                updateSignatures();
                // signed is set only after the update returns, so a failed update leaves the
                // session free to try again; nothing is saved here.
                document.signed = true;

              }
              catch( XmlSecurityException se )
              {
                throw se;
              }
              catch( Exception e )
              {
                StreamUtils.wrapAndThrow( e );
              }

			}

		} catch (Throwable e) {
			throw rethrowUnchecked( e );
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
