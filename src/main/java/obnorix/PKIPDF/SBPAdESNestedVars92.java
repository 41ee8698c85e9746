/*
 * A record that holds a handler reference, self, plus Exts and Obj, each paired with a
 * hidden-prefixed field of the same type.
 */
package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFObject;

final class SBPAdESNestedVars92 extends FpcBaseRecordType {
   public TElPDFDictionary hiddenExts;
   public TElPDFObject hiddenObj;
   public TElPDFAdvancedPublicKeySecurityHandler self;
   public TElPDFDictionary Exts;
   public TElPDFObject Obj;

   public SBPAdESNestedVars92() {
   }
}
