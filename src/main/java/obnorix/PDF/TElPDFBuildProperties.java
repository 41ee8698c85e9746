/*
 * Groups four build-data sections, Filter, PubSec, App and SigQ, and maps them onto one PDF
 * dictionary under those keys. createDict adds a sub-dictionary only for sections that are not
 * empty, and loadFromDict clears all four before loading each key that holds a dictionary. The
 * set...Properties helpers write straight into the owned sections, which the constructor creates
 * and Destroy frees.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TElPDFBuildProperties extends TObject {
	
        protected TElPDFApplicationBuildData FApplication;
	
        protected TElPDFBuildData FFilter;
	
        protected TElPDFBuildData FPubSec;
	
        protected TElPDFSigQBuildData FSigQ;
        protected final TElPDFDictionary createDict(TElPDFDocument document) {
                TElPDFDictionary result;
		TElPDFDictionary d = null;
		d = new TElPDFDictionary(document.getPDFFile());
		// Sections are written in the order Filter, PubSec, App, SigQ; an empty section produces
		// no key at all.
		if (!FFilter.isEmpty()) {
			d.add("Filter", FFilter.createDict(document));
		}
		
		if (!FPubSec.isEmpty()) {
			d.add("PubSec", FPubSec.createDict(document));
		}
		
		if (!FApplication.isEmpty()) {
			d.add("App", FApplication.createDict(document));
		}
		
		if (!FSigQ.isEmpty()) {
			d.add("SigQ", FSigQ.createDict(document));
		}
		
		d.setRender(true);
		result = d;
		return result;
        }
        protected final boolean isEmpty() {
                boolean result;
		// True only when all four sections are empty, in which case createDict returns a
		// dictionary with no entries.
		result = ((FApplication.isEmpty()) && (FFilter.isEmpty()) && (FPubSec.isEmpty()) && (FSigQ.isEmpty()));
		return result;
        }
        /**
         * Sections are cleared first, so a key that is missing or not a dictionary leaves that
         * section empty; a null dict clears everything.
         */
        protected final void loadFromDict(TElPDFDictionary dict) {
		TElPDFObject o = null;
		FApplication.clear();
		FFilter.clear();
		FPubSec.clear();
		FSigQ.clear();
		if (dict != null) {
			o = dict.getItemByName("App");
			if (o instanceof TElPDFDictionary) {
				FApplication.loadFromDict(((TElPDFDictionary)(o)));
			}
			
			o = dict.getItemByName("Filter");
			if (o instanceof TElPDFDictionary) {
				FFilter.loadFromDict(((TElPDFDictionary)(o)));
			}
			
			o = dict.getItemByName("PubSec");
			if (o instanceof TElPDFDictionary) {
				FPubSec.loadFromDict(((TElPDFDictionary)(o)));
			}
			
			o = dict.getItemByName("SigQ");
			if (o instanceof TElPDFDictionary) {
				FSigQ.loadFromDict(((TElPDFDictionary)(o)));
			}
			
		}
		
        }
        public final void setApplicationProperties(String moduleName, int revisionNumber, String revisionNumberEx, String serviceOS) {
		FApplication.setModuleName(moduleName);
		FApplication.setRevisionNumber(revisionNumber);
		FApplication.setRevisionNumberEx(revisionNumberEx);
		// The OS is appended rather than replacing earlier ones, so calling this twice with the
		// same OS lists it twice.
		FApplication.getOSes().add(serviceOS);
        }
        public final void setFilterProperties(String moduleName, java.util.Date buildDate, int revisionNumber) {
		FFilter.setModuleName(moduleName);
		FFilter.setBuildDate(buildDate);
		FFilter.setRevisionNumber(revisionNumber);
        }
        /**
         * Leaves any build date set before unchanged, unlike the overload taking a date.
         */
        public final void setFilterProperties(String moduleName, int revisionNumber) {
		FFilter.setModuleName(moduleName);
		FFilter.setRevisionNumber(revisionNumber);
        }
        /**
         * Sets only the date and revision, leaving PubSec's module name as it was.
         */
        public final void setPubSecProperties(java.util.Date d, int revisionNumber) {
		FPubSec.setBuildDate(d);
		FPubSec.setRevisionNumber(revisionNumber);
        }
        public final void setSigQProperties(int revisionNumber, boolean preview) {
		FSigQ.setRevisionNumber(revisionNumber);
		FSigQ.setPreview(preview);
        }
        /**
         * All four sections exist from construction, so the other methods call them without null
         * checks.
         */
        public TElPDFBuildProperties() {
                super();
                FApplication = new TElPDFApplicationBuildData();
                FFilter = new TElPDFBuildData();
                FPubSec = new TElPDFBuildData();
                FSigQ = new TElPDFSigQBuildData();
        }
	
        @Override
        public void Destroy() {
                Object[] application_ = {FApplication};
                SBUtils.freeAndNil(application_);
                FApplication = (TElPDFApplicationBuildData) application_[0];
                Object[] filter_ = {FFilter};
                SBUtils.freeAndNil(filter_);
                FFilter = (TElPDFBuildData) filter_[0];
                Object[] pubSec_ = {FPubSec};
                SBUtils.freeAndNil(pubSec_);
                FPubSec = (TElPDFBuildData) pubSec_[0];
                Object[] sigQ_ = {FSigQ};
                SBUtils.freeAndNil(sigQ_);
                FSigQ = (TElPDFSigQBuildData) sigQ_[0];
                super.Destroy();
        }
	
        static {
                fpc_init_typed_consts_helper();
        }
	
        public static void fpc_init_typed_consts_helper() {
        }
	
        /**
         * Getters return the owned sections themselves; changes through them show up in the next
         * createDict.
         */
        public TElPDFApplicationBuildData getApplication() {
                return FApplication;
        }
	
        public TElPDFBuildData getFilter() {
                return FFilter;
        }
	
        public TElPDFBuildData getPubSec() {
                return FPubSec;
        }
	
        public TElPDFSigQBuildData getSigQ() {
                return FSigQ;
        }
}
