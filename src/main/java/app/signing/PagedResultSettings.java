/*
 * Holds paging values and a set of certificate, CRL and OCSP lists for a settings object. Each of
 * the five list setters passes the given list to copyFrom on a list this instance owns and points
 * the matching field at that owned list, while null detaches the field instead. The three extra
 * lists are built once in the constructor and have no setters, so callers change them through
 * their getters.
 */
package app.signing;

public class PagedResultSettings extends ManagedBase {
   /**
    * Owned targets behind activeItems, knownCertificates, activeHeaders and activeOptions; each
    * field points at its owned list until its setter is given null.
    */
   protected CertificateWrapperList ownBlockedCertificates = new CertificateWrapperList();
   protected CertificateWrapperList ownKnownCertificates = new CertificateWrapperList();
   protected CrlList ownKnownCrls = new CrlList();
   protected OcspResponseList ownKnownOcspResponses = new OcspResponseList();
   /**
    * Owned target behind currentItems, filled by setCurrentItems.
    */
   protected CertificateWrapperList ownItems;
   protected CertificateWrapperList activeItems;
   protected CertificateWrapperList knownCertificates;
   protected CrlList activeHeaders;
   protected OcspResponseList activeOptions;
   protected CertificateWrapperList currentItems;
   protected CertificateWrapperList extraItems;
   protected CrlList extraHeaders;
   protected OcspResponseList extraOptions;
   /**
    * maxCount, pageSize and priority have plain setters and getters; priority starts at 1, the
    * others at 0.
    */
   protected int maxCount = 0;
   protected int pageSize = 0;
   protected int offset = 0;
   protected int retries = 0;
   protected boolean enabled = false;
   protected boolean autoAdvance = true;
   protected String separator = "";
   protected int priority = 1;

   public PagedResultSettings() {
      this.ownItems = new CertificateWrapperList();
      // Every list field starts on an owned or freshly built list, so each getter returns non-null
      // until its setter is given null.
      this.activeItems = this.ownBlockedCertificates;
      this.knownCertificates = this.ownKnownCertificates;
      this.activeHeaders = this.ownKnownCrls;
      this.activeOptions = this.ownKnownOcspResponses;
      this.currentItems = this.ownItems;
      this.extraItems = new CertificateWrapperList();
      this.extraHeaders = new CrlList();
      this.extraOptions = new OcspResponseList();
   }

   public CertificateWrapperList getCurrentItems() {
      return this.currentItems;
   }

   public void setMaxCount(int maxCount) {
      this.maxCount = maxCount;
   }

   public void setActiveHeaders(CrlList headers) {
      // Passing the list already held, such as one just returned by getActiveHeaders, changes
      // nothing, so in that case the list is not copied onto itself.
      if (headers != this.activeHeaders) {
         CrlList selected;
         if (headers != null) {
            // The content is copied into ownKnownCrls; after a null was set and a new list is
            // given, that same internal object is reused.
            this.ownKnownCrls.copyFrom(headers);
            selected = this.ownKnownCrls;
         } else {
            // The getter returns null from here until a non-null list is set.
            selected = null;
         }

         this.activeHeaders = selected;
      }
   }

   public void setActiveItems(CertificateWrapperList items) {
      // Same pattern as setActiveHeaders, with ownBlockedCertificates as the owned list.
      if (items != this.activeItems) {
         CertificateWrapperList selected;
         if (items != null) {
            this.ownBlockedCertificates.copyFrom(items);
            selected = this.ownBlockedCertificates;
         } else {
            selected = null;
         }

         this.activeItems = selected;
      }
   }

   public void setActiveOptions(OcspResponseList options) {
      // Same pattern as setActiveHeaders, with ownKnownOcspResponses as the owned list.
      if (options != this.activeOptions) {
         OcspResponseList selected;
         if (options != null) {
            this.ownKnownOcspResponses.copyFrom(options);
            selected = this.ownKnownOcspResponses;
         } else {
            selected = null;
         }

         this.activeOptions = selected;
      }
   }

   public CertificateWrapperList getKnownCertificates() {
      return this.knownCertificates;
   }

   public void setPageSize(int pageSize) {
      this.pageSize = pageSize;
   }

   public void setKnownCertificates(CertificateWrapperList items) {
      // Same pattern as setActiveHeaders, with ownKnownCertificates as the owned list.
      if (items != this.knownCertificates) {
         CertificateWrapperList selected;
         if (items != null) {
            this.ownKnownCertificates.copyFrom(items);
            selected = this.ownKnownCertificates;
         } else {
            selected = null;
         }

         this.knownCertificates = selected;
      }
   }

   public CertificateWrapperList getActiveItems() {
      return this.activeItems;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public void setCurrentItems(CertificateWrapperList items) {
      // Same pattern as setActiveHeaders, with ownItems as the owned list.
      if (items != this.currentItems) {
         CertificateWrapperList selected;
         if (items != null) {
            this.ownItems.copyFrom(items);
            selected = this.ownItems;
         } else {
            selected = null;
         }

         this.currentItems = selected;
      }
   }

   public CrlList getActiveHeaders() {
      return this.activeHeaders;
   }

   public OcspResponseList getActiveOptions() {
      return this.activeOptions;
   }

   /**
    * The extra lists are not replaced by any method here, so changes made through these getters
    * stay on the instance.
    */
   public CertificateWrapperList getExtraItems() {
      return this.extraItems;
   }

   public CrlList getExtraHeaders() {
      return this.extraHeaders;
   }

   public OcspResponseList getExtraOptions() {
      return this.extraOptions;
   }

   public int getMaxCount() {
      return this.maxCount;
   }

   public int getPageSize() {
      return this.pageSize;
   }

   public int getPriority() {
      return this.priority;
   }
}
