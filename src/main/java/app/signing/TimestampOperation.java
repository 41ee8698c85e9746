/*
 * Adds timestamps to one signature entry of an ASiC container held by an AsicSigner session. index
 * is a flat position counted across the entries of every CAdES and XAdES signature and every
 * standalone timestamp, in container order. signDocument reopens and reloads the container, then
 * calls addTimestamps and compresses the result, closing the document whatever happens. signOnce
 * calls addTimestamps on a document already open for editing, allowing one successful call per
 * session. While a timestamp is requested, session.validatorSettingsItem points at the chosen
 * signature's settings and is set back to session.signatureItem afterwards.
 */
package app.signing;

import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.Base.TElCustomTSPClient;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TSBCMSTimestampType;
import obnorix.XMLSecurity.TElXAdESVerifier;

final class TimestampOperation {
   public int index;
   /**
    * For CAdES entries the codes 3 to 9 pick the timestamp kind; for XAdES entries the value is
    * handed on to session.requestTimestampAt.
    */
   public int timestampType;
   public AsicSigner session;

   public void addTimestamps() {
      int remaining;
      boolean result = false;
      // Only the lower and upper bounds against signatureList are checked here; the walk below can
      // still fail to reach the position.
      if (this.index < 0 || this.index >= this.session.signatureList.count()) {
         CoreUtils.throwError("Index out of bounds");
      }

      try {
         // counts down through the entries of all signatures until the requested one is reached
         remaining = this.index;
         int max = this.session.container.getASiCSignatureCount();
         int i = 0;
         if (i <= max - 1) {
            while (true) {
               TElASiCSignature sig = this.session.container.getASiCSignatures(i);
               if (sig instanceof TElASiCCAdESSignature) {
                  TElASiCCAdESSignature cadesSig = sig instanceof TElASiCCAdESSignature ? (TElASiCCAdESSignature)sig : null;
                  int entryCount = cadesSig.getSignatureEntryCount();

                  for (int j = 0; j <= entryCount - 1; ++j) {
                     // For example, with index 2, a first CAdES signature with two entries takes
                     // remaining to 1 and then 0, and the first entry of the next signature drops
                     // it to -1, so that entry is chosen.
                     remaining--;
                     if (remaining < 0) {
                        SignatureSettings si = this.session.getAsicSignatureList().itemAt(this.index);
                        this.session.validatorSettingsItem = si;

                        try {
                           TElCMSSignature cmsSig = cadesSig.getSignatureEntries(j).getSignature();
                           // The client is reinitialised only after validatorSettingsItem points
                           // at the chosen settings, so the fetched client is prepared while those
                           // settings are current.
                           this.session.reinitTimestampClient();
                           TElCustomTSPClient client = this.session.getSelectedTimestampClient();
                           int r = 0;
                           // 3 adds a plain signature timestamp, 5 a content timestamp, and 4, 6,
                           // 7, 8 and 9 add validation timestamps of the ESC, certs-and-CRLs and
                           // three archive kinds; any other value raises error 1048578.
                           switch (this.timestampType) {
                              case 3:
                                 r = cmsSig.addTimestamp(client);
                                 break;
                              case 4:
                                 r = cmsSig.addValidationTimestamp(client, TSBCMSTimestampType.cvtESC);
                                 break;
                              case 5:
                                 r = cmsSig.addContentTimestamp(client);
                                 break;
                              case 6:
                                 r = cmsSig.addValidationTimestamp(client, TSBCMSTimestampType.cvtCertsAndCRLs);
                                 break;
                              case 7:
                                 r = cmsSig.addValidationTimestamp(client, TSBCMSTimestampType.cvtArchive);
                                 break;
                              case 8:
                                 r = cmsSig.addValidationTimestamp(client, TSBCMSTimestampType.cvtArchive2);
                                 break;
                              case 9:
                                 r = cmsSig.addValidationTimestamp(client, TSBCMSTimestampType.cvtArchive3);
                                 break;
                              default:
                                 CoreUtils.throwIntError(1048578, "Invalid timestamp type");
                           }

                           // A nonzero result code is treated as failure and reported in hex
                           // through CoreUtils.formatHex(r, 5).
                           if (r != 0) {
                              CoreUtils.throwFormattedIntError(0x1B00003, "Timestamping failed: 0x%s", CoreUtils.formatHex(r, 5));
                           }

                           cadesSig.updateSignature();
                        } finally {
                           this.session.validatorSettingsItem = this.session.signatureItem;
                        }

                        result = true;
                        // This break leaves only the entry loop; the check on result further down
                        // stops the signature loop.
                        break;
                     }
                  }
               } else if (sig instanceof TElASiCXAdESSignature) {
                  TElASiCXAdESSignature xadesSig = sig instanceof TElASiCXAdESSignature ? (TElASiCXAdESSignature)sig : null;
                  int entryCount = xadesSig.getSignatureEntryCount();

                  for (int j = 0; j <= entryCount - 1; ++j) {
                     remaining--;
                     if (remaining < 0) {
                        ClaimedRoleHolder si = this.session
                           .getAsicSignatureList()
                           .itemAt(this.index);
                        // The settings item must report included key info before a XAdES entry is
                        // timestamped; otherwise error 1048579 is raised.
                        if (!si.isKeyInfoIncluded()) {
                           CoreUtils.throwIntError(1048579, "The signature is not a XAdES signature");
                        }

                        this.session.validatorSettingsItem = si;

                        try {
                           // Verifier options are applied to the entry's processor before the
                           // request, and both calls use the same processor.
                           this.session.applyVerifierOptionsD((TElXAdESVerifier)xadesSig.getSignatureEntries(j).getXAdESProcessor());
                           this.session.requestTimestampAt((TElXAdESVerifier)xadesSig.getSignatureEntries(j).getXAdESProcessor(), si, this.timestampType);
                           xadesSig.updateSignature();
                        } finally {
                           this.session.validatorSettingsItem = this.session.signatureItem;
                        }

                        result = true;
                        break;
                     }
                  }
               } else if (sig instanceof TElASiCTimestamp) {
                  // A standalone timestamp takes up one position but cannot be timestamped itself,
                  // so landing on it raises an error.
                  remaining--;
                  if (remaining < 0) {
                     CoreUtils.throwError("Timestamping failed");
                  }
               }

               if (result) {
                  break;
               }

               if (i == max - 1) {
                  break;
               }

               i++;
            }
         }
      } catch (XmlSecurityException exception) {
         throw sneakyThrow(exception);
      } catch (Exception exception) {
         StreamUtils.throwWithMessage(exception, "Timestamping failed");
      }

      // Reached when the container holds fewer entries than signatureList counts, including a
      // container with no signatures.
      if (!result) {
         CoreUtils.throwError("Index out of bounds");
      }
   }

   public void signDocument() {
      boolean changed = false;
      if (this.index < 0) {
         CoreUtils.throwError("Index out of bounds");
      }

      Throwable ex = null;

      try {
         try {
            // The order is reopen, reload, rebuild, optional revalidation when autoValidate is set
            // and signatures exist, notify, timestamp, then compress back into the container.
            this.session.reopenContainer();

            try {
               this.session.reloadEntries();
               this.session.rebuildSignatures();
               if (this.session.autoValidate && this.session.signatureList.count() > 0) {
                  this.session.revalidateSignatures();
               }

               this.session.notifyLoadedAgain();
               this.addTimestamps();
               this.session.compressTo(this.session.container, false);
               // Set only after compression succeeds, so closeDocumentNow learns whether the
               // document was really changed.
               changed = true;
            } catch (XmlSecurityException exception) {
               throw sneakyThrow(exception);
            } catch (Exception exception) {
               StreamUtils.wrapAndThrow(exception);
            }
         } catch (Throwable throwable) {
            // The failure is held back so the cleanup in finally runs first; it is rethrown
            // unchanged afterwards.
            ex = throwable;
         }
      } finally {
         this.session.resetSignatureList();
         this.session.closeDocumentNow(changed);
      }

      if (ex != null) {
         throw sneakyThrow(ex);
      }
   }

   public void signOnce() {
      if (!this.session.editMode) {
         CoreUtils.throwIntError(1048579, "The document is not opened");
      }

      // signed is set only after addTimestamps returns, so a failed attempt leaves it false and
      // the call can be tried again.
      if (this.session.signed) {
         CoreUtils.throwIntError(0x1000007, "The document has already been signed once during this session");
      }

      try {
         this.addTimestamps();
         this.session.signed = true;
      } catch (XmlSecurityException exception) {
         throw sneakyThrow(exception);
      } catch (Exception exception) {
         StreamUtils.wrapAndThrow(exception);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
