package app.signing;

/**
 * Each list setter copies into an internal list instead of keeping the caller's object, so later
 * changes by the caller do not reach these settings.
 */
public class PagedResultSettings extends ManagedBase {
   protected CertificateWrapperList primaryItems = new CertificateWrapperList();
   protected CertificateWrapperList secondaryItems = new CertificateWrapperList();
   protected CrlList primaryHeaders = new CrlList();
   protected OcspResponseList primaryOptions = new OcspResponseList();
   protected CertificateWrapperList ownItems;
   protected CertificateWrapperList activeItems;
   protected CertificateWrapperList activeSecondaryItems;
   protected CrlList activeHeaders;
   protected OcspResponseList activeOptions;
   protected CertificateWrapperList currentItems;
   protected CertificateWrapperList extraItems;
   protected CrlList extraHeaders;
   protected OcspResponseList extraOptions;
   protected int maxCount = 0;
   protected int pageSize = 0;
   protected int offset = 0;
   protected int retries = 0;
   protected boolean enabled = false;
   protected boolean autoAdvance = true;
   protected String separator = "";
   protected int priority = 1;

   /**
    * The active and current slots start out pointing at the internally owned lists, so the getters
    * return non-null until a setter passes null.
    */
   public PagedResultSettings() {
      this.ownItems = new CertificateWrapperList();
      this.activeItems = this.primaryItems;
      this.activeSecondaryItems = this.secondaryItems;
      this.activeHeaders = this.primaryHeaders;
      this.activeOptions = this.primaryOptions;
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
      // Passing the list that is already active is a no-op, which avoids copying a list into
      // itself.
      if (headers != this.activeHeaders) {
         CrlList selected;
         if (headers != null) {
            // The content is copied into primaryHeaders; after a null was set and a new list is
            // given, that same primary object is reused.
            this.primaryHeaders.copyFrom(headers);
            selected = this.primaryHeaders;
         } else {
            selected = null;
         }

         // A null argument leaves the slot empty; the internal list keeps its last contents for
         // reuse.
         this.activeHeaders = selected;
      }
   }

   public void setActiveItems(CertificateWrapperList items) {
      if (items != this.activeItems) {
         CertificateWrapperList selected;
         if (items != null) {
            this.primaryItems.copyFrom(items);
            selected = this.primaryItems;
         } else {
            selected = null;
         }

         this.activeItems = selected;
      }
   }

   public void setActiveOptions(OcspResponseList options) {
      if (options != this.activeOptions) {
         OcspResponseList selected;
         if (options != null) {
            this.primaryOptions.copyFrom(options);
            selected = this.primaryOptions;
         } else {
            selected = null;
         }

         this.activeOptions = selected;
      }
   }

   public CertificateWrapperList getActiveSecondaryItems() {
      return this.activeSecondaryItems;
   }

   public void setPageSize(int pageSize) {
      this.pageSize = pageSize;
   }

   public void setActiveSecondaryItems(CertificateWrapperList items) {
      if (items != this.activeSecondaryItems) {
         CertificateWrapperList selected;
         if (items != null) {
            this.secondaryItems.copyFrom(items);
            selected = this.secondaryItems;
         } else {
            selected = null;
         }

         this.activeSecondaryItems = selected;
      }
   }

   public CertificateWrapperList getActiveItems() {
      return this.activeItems;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   /**
    * Copies into ownItems, which is the list the constructor made current; passing null clears the
    * slot only.
    */
   public void setCurrentItems(CertificateWrapperList items) {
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
