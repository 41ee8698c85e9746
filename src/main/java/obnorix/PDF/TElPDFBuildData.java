/*
 * Holds one set of build properties and converts it to and from a PDF dictionary with the keys
 * Name, Date, R, PreRelease, OS, NonEFontNoWarn, TrustedMode and V. createDict writes only entries
 * that differ from the cleared state, and loadFromDict calls clear first, so keys missing from the
 * input return to those defaults. Each of the three booleans pairs with an IsSet flag: the setters
 * raise it, and only a raised flag causes the entry to be written or the data to count as
 * non-empty.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElPDFBuildData extends TObject {
	
        protected String FModuleName;
	
        /**
         * OS names, written as an array of PDF names; getOSes hands out this live list, so callers
         * change the output directly.
         */
        protected TElStringList FOSes;
	
        protected java.util.Date FBuildDate;
	
        protected int FRevisionNumber;
	
        protected int FMinVersionNumber;
	
        protected boolean FPreRelease;
	
        /**
         * Raised by setPreRelease or by loading a boolean PreRelease entry; it lets an explicit
         * false still be written.
         */
        protected boolean FPreReleaseIsSet;
	
        protected boolean FNonEFontNoWarn;
	
        protected boolean FNonEFontNoWarnIsSet;
	
        protected boolean FTrustedMode;
	
        protected boolean FTrustedModeIsSet;
        /**
         * A zero R or V and an empty module name are treated as unset and omitted, so a revision
         * of 0 cannot be written.
         */
        protected TElPDFDictionary createDict(TElPDFDocument document) {
                TElPDFDictionary result;
		TElPDFDictionary dict = null;
		TElPDFArray arr = null;
		int i = 0;
		dict = new TElPDFDictionary(document.getPDFFile());
		if ((FModuleName == null ? 0 : FModuleName.length()) > 0) {
			SBPDFCore.addNameObjectToDictionary(dict, "Name", FModuleName);
		}
		
		if ((!SBDateUtils.isEmptyDateTime(FBuildDate))) {
			// The date is encoded as PDF date text and then as a text string, stored with binary
			// encoding; whether the assembly options contain bit value 2 is passed as
			// encodePDFDate's second argument.
			SBPDFCore.addStringObjectToDictionary(dict, "Date", SBPDFCore.encodeTextString(SBPDFCore.encodePDFDate(FBuildDate, ((document.getAssemblyOptions() & 2) == 2))), TPDFStringEncoding.seBinary);
		}
		
		if (FRevisionNumber != 0) {
			SBPDFCore.addIntObjectToDictionary(dict, "R", FRevisionNumber);
		}
		
		if (FPreReleaseIsSet) {
			SBPDFCore.addBooleanObjectToDictionary(dict, "PreRelease", FPreRelease);
		}
		
		if (FOSes.getCount() > 0) {
			arr = new TElPDFArray(document.getPDFFile());
			i = FOSes.getCount() - 1;
			if (i >= 0) {
				int start_ = -1;
				do {
					start_ = start_ + 1;
					SBPDFCore.addNameObjectToArray(arr, FOSes.getString(start_));
				} while (i > start_);
			}
			
			// The child array is rendered before it is added, so its FData is built from the names
			// already added.
			arr.setRender(true);
			dict.add("OS", arr);
		}
		
		if (FNonEFontNoWarnIsSet) {
			SBPDFCore.addBooleanObjectToDictionary(dict, "NonEFontNoWarn", FNonEFontNoWarn);
		}
		
		if (FTrustedModeIsSet) {
			SBPDFCore.addBooleanObjectToDictionary(dict, "TrustedMode", FTrustedMode);
		}
		
		if (FMinVersionNumber != 0) {
			SBPDFCore.addIntObjectToDictionary(dict, "V", FMinVersionNumber);
		}
		
		dict.setRender(true);
		result = dict;
		return result;
        }
        /**
         * A null dict leaves the object cleared. Name and integers fall back to empty and 0 when
         * absent; booleans are taken only from TElPDFBoolean entries, so an entry of any other
         * type keeps the default with its IsSet flag false.
         */
        protected void loadFromDict(TElPDFDictionary dict) {
		TElPDFObject o = null;
		TElPDFObject it = null;
		TElPDFArray arr = null;
		int i = 0;
		clear();
		if (dict != null) {
			FModuleName = SBPDFCore.getNameObjectFromDictionary(dict, "Name", "", false);
			FBuildDate = SBPDFCore.decodePDFDate(SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(dict, "Date", false)));
			FRevisionNumber = SBPDFCore.getIntObjectFromDictionary(dict, "R", 0, false);
			FMinVersionNumber = SBPDFCore.getIntObjectFromDictionary(dict, "V", 0, false);
			o = dict.getItemByName("PreRelease");
			if (o instanceof TElPDFBoolean) {
				FPreRelease = ((TElPDFBoolean)(o)).getBool();
				FPreReleaseIsSet = true;
			}
			
			o = dict.getItemByName("NonEFontNoWarn");
			if (o instanceof TElPDFBoolean) {
				FNonEFontNoWarn = ((TElPDFBoolean)(o)).getBool();
				FNonEFontNoWarnIsSet = true;
			}
			
			o = dict.getItemByName("TrustedMode");
			if (o instanceof TElPDFBoolean) {
				FTrustedMode = ((TElPDFBoolean)(o)).getBool();
				FTrustedModeIsSet = true;
			}
			
			o = dict.getItemByName("OS");
			if (o instanceof TElPDFArray) {
				arr = ((TElPDFArray)(o));
				i = (int)(arr.getCount() - 1);
				if (i >= 0) {
					int start_ = -1;
					do {
						start_ = start_ + 1;
						it = arr.getItems((long) start_);
						// Entries of the OS array that are not names are skipped.
						if (it instanceof TElPDFName) {
							FOSes.add(((TElPDFName)(it)).getName());
						}
						
					} while (i > start_);
				}
				
			}
			
		}
		
        }
        /**
         * NonEFontNoWarn defaults to true while its flag stays false, so getNonEmbeddedFontsNoWarn
         * reports true for data that writes no such entry.
         */
        protected void clear() {
		FOSes.clear();
		FModuleName = SBStrUtils.EmptyString;
		FBuildDate = SBDateUtils.emptyDateTime();
		FRevisionNumber = 0;
		FMinVersionNumber = 0;
		FPreRelease = false;
		FPreReleaseIsSet = false;
		FNonEFontNoWarn = true;
		FNonEFontNoWarnIsSet = false;
		FTrustedMode = false;
		FTrustedModeIsSet = false;
        }
        protected boolean isEmpty() {
                boolean result;
		// Checks the IsSet flags, not the boolean values: after setPreRelease(false) this returns
		// false and createDict emits PreRelease false.
		result = (((FModuleName == null ? 0 : FModuleName.length()) == 0) && (FOSes.getCount() == 0) && (SBDateUtils.isEmptyDateTime(FBuildDate)) && (FRevisionNumber == 0) && (FMinVersionNumber == 0) && (!FPreReleaseIsSet) && (!FNonEFontNoWarnIsSet) && (!FTrustedModeIsSet));
		return result;
        }
	
        public java.util.Date getBuildDate() {
                return FBuildDate;
        }
	
        public int getMinimumVersionNumber() {
                return FMinVersionNumber;
        }
	
        public String getModuleName() {
                return FModuleName;
        }
        public boolean getNonEmbeddedFontsNoWarn() {
                return FNonEFontNoWarn;
        }
	
        public TElStringList getOSes() {
                return FOSes;
        }
	
        public boolean getPreRelease() {
                return FPreRelease;
        }
	
        public int getRevisionNumber() {
                return FRevisionNumber;
        }
	
        public boolean getTrustedMode() {
                return FTrustedMode;
        }
	
        public void setBuildDate(java.util.Date value) {
                FBuildDate = value;
        }
	
        public void setMinimumVersionNumber(int value) {
                FMinVersionNumber = value;
        }
	
        public void setModuleName(String value) {
                FModuleName = value;
        }
        protected final void setNonEFontNoWarn(boolean value) {
		FNonEFontNoWarn = value;
		FNonEFontNoWarnIsSet = true;
        }
        public final void setNonEmbeddedFontsNoWarn(boolean value) {
                setNonEFontNoWarn(value);
        }
        public final void setPreRelease(boolean value) {
		FPreRelease = value;
		FPreReleaseIsSet = true;
        }
	
        public void setRevisionNumber(int value) {
                FRevisionNumber = value;
        }
        public final void setTrustedMode(boolean value) {
		FTrustedMode = value;
		FTrustedModeIsSet = true;
        }
        /**
         * Sets the same defaults as clear and creates the OS list that clear, isEmpty and
         * createDict rely on.
         */
        public TElPDFBuildData() {
                super();
                FModuleName = SBStrUtils.EmptyString;
                FOSes = new TElStringList();
                FBuildDate = SBDateUtils.emptyDateTime();
                FRevisionNumber = 0;
                FMinVersionNumber = 0;
                FPreRelease = false;
                FPreReleaseIsSet = false;
                FNonEFontNoWarn = true;
                FNonEFontNoWarnIsSet = false;
                FTrustedMode = false;
                FTrustedModeIsSet = false;
        }
	
        @Override
        public void Destroy() {
                // Frees the OS list and releases the module name, writing back the values those
                // helpers leave.
                Object[] list_ = {FOSes};
                SBUtils.freeAndNil(list_);
                FOSes = (TElStringList) list_[0];
                String[] name_ = {FModuleName};
                SBUtils.releaseString(name_);
                FModuleName = name_[0];
                super.Destroy();
        }
	
        static {
                fpc_init_typed_consts_helper();
        }
	
        public static void fpc_init_typed_consts_helper() {
        }
}
