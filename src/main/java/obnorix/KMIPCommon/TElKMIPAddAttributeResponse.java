/*
 * Batch item for an add-attribute response, pairing the base's result status with an object
 * identifier and one owned attribute. isSet and saveToNode depend on that status. With status 1 no
 * payload is needed or written; otherwise the identifier and a set attribute are both required and
 * are written inside a response payload. loadFromNode clears the item, tolerates a missing payload
 * and reads identifier and attribute children by tag, reporting problems through
 * SBKMIPCommon.parsingError with one-element arrays as by-reference slots. setAttribute, clear and
 * Destroy manage the attribute's lifetime through freeAndNil.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPAddAttributeResponse extends TElKMIPResponseBatchItem {
   protected String FUniqueIdentifier;
   protected TElKMIPAttribute FAttribute;

   public TElKMIPAddAttributeResponse(int ResultStatus, String UniqueIdentifier, TElKMIPAttribute Attribute, byte[] MessageID) {
      // Operation code 13, the status and the message ID go to the base before the attribute is
      // built through setAttribute.
      super(13, ResultStatus, MessageID);
      this.FUniqueIdentifier = UniqueIdentifier;
      this.setAttribute(Attribute);
   }

   @Override
   public void Destroy() {
      // The attribute is released before the base teardown, and the field is read back from the
      // holder afterwards.
      if (this.FAttribute != null) {
         Object[] attributeHolder = new Object[]{this.FAttribute};
         SBUtils.freeAndNil(attributeHolder);
         this.FAttribute = (TElKMIPAttribute)attributeHolder[0];
      }

      super.Destroy();
   }

   @Override
   protected void clear() {
      super.clear();
      // The identifier becomes empty, which isSet treats as absent.
      this.FUniqueIdentifier = "";
      if (this.FAttribute != null) {
         Object[] attributeHolder = new Object[]{this.FAttribute};
         SBUtils.freeAndNil(attributeHolder);
         this.FAttribute = (TElKMIPAttribute)attributeHolder[0];
      }

   }

   @Override
   public boolean isSet() {
      boolean result = super.isSet();
      if (result) {
         // Status 1 alone makes the item set. For status 0, for example, an identifier "k1" with a
         // set attribute gives true, while an empty identifier gives false.
         result = this.FResultStatus == 1;
         result = result || (this.FUniqueIdentifier == null ? 0 : this.FUniqueIdentifier.length()) != 0 && this.FAttribute != null && this.FAttribute.isSet();
         return result;
      } else {
         return result;
      }
   }

   @Override
   public void saveToNode(TElKMIPNode Node) {
      if (!this.isSet()) {
         throw new EElKMIPError("Invalid Batch Item");
      } else {
         super.saveToNode(Node);
         // No payload is written for status 1, matching isSet, which then needs neither identifier
         // nor attribute; otherwise the identifier is written unconditionally because isSet has
         // guaranteed it is non-empty.
         if (this.FResultStatus != 1) {
            int payloadIndex = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            Node.getChildNodes(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, this.FUniqueIdentifier));
            // The child added by addChildNode(null) is looked up by its returned index and filled
            // by the attribute, with indexes included.
            this.FAttribute.saveToNode(Node.getChildNodes(payloadIndex).getChildNodes(Node.getChildNodes(payloadIndex).addChildNode(null)), true);
         }
      }
   }

   @Override
   public void loadFromNode(TElKMIPNode Node, boolean SaveState) {
      // A wrong tag records an error without clearing the existing fields.
      if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
         int[] loadResult = new int[]{this.FLoadResult};
         String[] loadErrorMessage = new String[]{this.FLoadErrorMessage};
         SBKMIPCommon.parsingError(5, "Wrong Tag Name", SaveState, loadResult, loadErrorMessage);
         this.FLoadResult = loadResult[0];
         this.FLoadErrorMessage = loadErrorMessage[0];
      } else {
         boolean hasUniqueIdentifier = false;
         boolean hasAttribute = false;
         this.clear();
         int payloadIndex = this.baseLoadFromNode(Node, true);
         // Unlike the request, a missing payload is not reported here; the final isSet check
         // decides, so a status-1 item without a payload passes.
         if (payloadIndex > -1) {
            TElKMIPNode payload = Node.getChildNodes(payloadIndex);
            int lastIndex = payload.getChildNodesCount() - 1;
            // An empty payload gives lastIndex -1 and skips the loop.
            if (lastIndex >= 0) {
               int index = -1;

               while(true) {
                  ++index;
                  if (SBBufferUtils.compareContent(payload.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                     // A repeated identifier is reported, yet if parsingError returns, the last
                     // one read is kept.
                     if (hasUniqueIdentifier) {
                        int[] loadResult = new int[]{this.FLoadResult};
                        String[] loadErrorMessage = new String[]{this.FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", SaveState, loadResult, loadErrorMessage);
                        this.FLoadResult = loadResult[0];
                        this.FLoadErrorMessage = loadErrorMessage[0];
                     } else {
                        hasUniqueIdentifier = true;
                     }

                     this.FUniqueIdentifier = payload.getChildNodes(index).getValueAsString();
                  } else if (!SBBufferUtils.compareContent(payload.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
                     int[] loadResult = new int[]{this.FLoadResult};
                     String[] loadErrorMessage = new String[]{this.FLoadErrorMessage};
                     SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", SaveState, loadResult, loadErrorMessage);
                     this.FLoadResult = loadResult[0];
                     this.FLoadErrorMessage = loadErrorMessage[0];
                  } else {
                     if (hasAttribute) {
                        int[] loadResult = new int[]{this.FLoadResult};
                        String[] loadErrorMessage = new String[]{this.FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", SaveState, loadResult, loadErrorMessage);
                        this.FLoadResult = loadResult[0];
                        this.FLoadErrorMessage = loadErrorMessage[0];
                     } else {
                        hasAttribute = true;
                     }

                     // The factory resolves the concrete attribute class from the node; finally
                     // releases it on both paths.
                     TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();

                     try {
                        try {
                           this.FAttribute = factory.createInstance(payload.getChildNodes(index));
                           this.FAttribute.loadFromNode(payload.getChildNodes(index));
                        } catch (Throwable e) {
                           Object[] attributeHolder = new Object[]{this.FAttribute};
                           SBUtils.freeAndNil(attributeHolder);
                           this.FAttribute = (TElKMIPAttribute)attributeHolder[0];
                           int[] loadResult = new int[]{this.FLoadResult};
                           String[] loadErrorMessage = new String[]{this.FLoadErrorMessage};
                           SBKMIPCommon.parsingError(5, "Invalid Attribute", SaveState, loadResult, loadErrorMessage);
                           this.FLoadResult = loadResult[0];
                           this.FLoadErrorMessage = loadErrorMessage[0];
                        }
                     } finally {
                        Object[] factoryHolder = new Object[]{factory};
                        SBUtils.freeAndNil(factoryHolder);
                        factory = (TElKMIPAttributeFactory)factoryHolder[0];
                     }
                  }

                  if (lastIndex <= index) {
                     break;
                  }
               }
            }
         }

         // This runs whether or not a payload was found, and it catches a non-1 status that lacks
         // either the identifier or the attribute.
         if (!this.isSet()) {
            int[] loadResult = new int[]{this.FLoadResult};
            String[] loadErrorMessage = new String[]{this.FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", SaveState, loadResult, loadErrorMessage);
            this.FLoadResult = loadResult[0];
            this.FLoadErrorMessage = loadErrorMessage[0];
         }

      }
   }

   @Override
   public void assign(TElKMIPResponseBatchItem Source) {
      // The type check comes before all changes, so a bad source leaves this item as it was.
      if (!(Source instanceof TElKMIPAddAttributeResponse)) {
         throw new EElKMIPError("Invalid type cast");
      } else {
         super.assign(Source);
         TElKMIPAddAttributeResponse response = (TElKMIPAddAttributeResponse)Source;
         this.FUniqueIdentifier = response.getUniqueIdentifier();
         // Builds this item's own attribute from the source's attribute through the factory.
         this.setAttribute(response.getAttribute());
      }
   }

   public TElKMIPAttribute getAttribute() {
      return this.FAttribute;
   }

   public String getUniqueIdentifier() {
      return this.FUniqueIdentifier;
   }

   public void setUniqueIdentifier(String Value) {
      this.FUniqueIdentifier = Value;
   }

   public final void setAttribute(TElKMIPAttribute Value) {
      // Releasing first means a null Value leaves no attribute.
      if (this.FAttribute != null) {
         Object[] attributeHolder = new Object[]{this.FAttribute};
         SBUtils.freeAndNil(attributeHolder);
         this.FAttribute = (TElKMIPAttribute)attributeHolder[0];
      }

      if (Value != null) {
         TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();

         try {
            // The factory picks the class from Value, and assign copies Value's fields into the
            // new instance.
            this.FAttribute = factory.createInstance(Value);
            this.FAttribute.assign(Value);
         } finally {
            Object[] factoryHolder = new Object[]{factory};
            SBUtils.freeAndNil(factoryHolder);
            factory = (TElKMIPAttributeFactory)factoryHolder[0];
         }
      }

   }

   public TElKMIPAddAttributeResponse() {
   }

   /**
    * Lets a subclass supply its own operation code along with the status and message ID.
    */
   public TElKMIPAddAttributeResponse(int tag, int ResultStatus, byte[] MessageID) {
      super(tag, ResultStatus, MessageID);
   }

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
