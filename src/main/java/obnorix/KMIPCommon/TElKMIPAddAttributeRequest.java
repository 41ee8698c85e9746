/*
 * Batch item for an add-attribute request, carrying an optional object identifier and one owned
 * attribute. saveToNode writes the base batch-item fields, then a request payload holding the
 * identifier (only when non-empty) and the attribute. loadFromNode reverses this: it clears state,
 * finds the payload through baseLoadFromNode and reads each child by tag. Parse problems go
 * through SBKMIPCommon.parsingError, with one-element arrays acting as by-reference slots for
 * FLoadResult and FLoadErrorMessage. setAttribute, clear and Destroy manage the attribute's
 * lifetime through freeAndNil.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPAddAttributeRequest extends TElKMIPRequestBatchItem {
   protected String FUniqueIdentifier;
   /**
    * Owned attribute; null until setAttribute or loadFromNode fills it, and released before any
    * replacement.
    */
   protected TElKMIPAttribute FAttribute;

   public TElKMIPAddAttributeRequest(String UniqueIdentifier, TElKMIPAttribute Attribute, byte[] MessageID) {
      // Passes operation code 13 and the message ID to the base; setAttribute then builds this
      // item's own instance from Attribute.
      super(13, MessageID);
      this.FUniqueIdentifier = UniqueIdentifier;
      this.setAttribute(Attribute);
   }

   @Override
   public void Destroy() {
      // Releases the owned attribute before the base teardown; the holder array lets freeAndNil
      // update the field, which is read back afterwards.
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
      // Resets the identifier to an empty string rather than null; saveToNode treats both as
      // absent.
      this.FUniqueIdentifier = "";
      if (this.FAttribute != null) {
         Object[] attributeHolder = new Object[]{this.FAttribute};
         SBUtils.freeAndNil(attributeHolder);
         this.FAttribute = (TElKMIPAttribute)attributeHolder[0];
      }
   }

   @Override
   public boolean isSet() {
      // The identifier is not required: an item with a set attribute and an empty identifier still
      // counts as set.
      return super.isSet() && this.FAttribute != null && this.FAttribute.isSet();
   }

   @Override
   public void saveToNode(TElKMIPNode Node) {
      // Refusing an incomplete item keeps a null FAttribute from being dereferenced below.
      if (!this.isSet()) {
         throw new EElKMIPError("Invalid Batch Item");
      } else {
         super.saveToNode(Node);
         // payloadIndex is the position of the new payload child and is used to reach that child
         // for every later addition.
         int payloadIndex = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
         if ((this.FUniqueIdentifier == null ? 0 : this.FUniqueIdentifier.length()) != 0) {
            Node.getChildNodes(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, this.FUniqueIdentifier));
         }

         // addChildNode(null) appends a child and returns its index; that child is fetched and
         // handed to the attribute to fill, with saveIndexes true.
         this.FAttribute.saveToNode(Node.getChildNodes(payloadIndex).getChildNodes(Node.getChildNodes(payloadIndex).addChildNode(null)), true);
      }
   }

   @Override
   public void loadFromNode(TElKMIPNode Node, boolean SaveState) {
      // A wrong tag records an error and leaves the current fields untouched, because clear runs
      // only in the else branch.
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
         // Returns the payload's child index, or a negative value when there is none; for a
         // request a missing payload is an error.
         int payloadIndex = this.baseLoadFromNode(Node, true);
         if (payloadIndex <= -1) {
            int[] loadResult = new int[]{this.FLoadResult};
            String[] loadErrorMessage = new String[]{this.FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", SaveState, loadResult, loadErrorMessage);
            this.FLoadResult = loadResult[0];
            this.FLoadErrorMessage = loadErrorMessage[0];
         } else {
            TElKMIPNode payload = Node.getChildNodes(payloadIndex);
            // lastIndex is -1 for an empty payload, which skips the loop; otherwise the loop
            // visits indexes 0 to lastIndex, e.g. three children run index 0, 1, 2 and stop once
            // lastIndex <= index.
            int lastIndex = payload.getChildNodesCount() - 1;
            if (lastIndex >= 0) {
               int index = -1;

               while(true) {
                  ++index;
                  if (SBBufferUtils.compareContent(payload.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                     // A second identifier is reported as a duplicate, but if parsingError
                     // returns, the later value still replaces the earlier one.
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

                     // A new factory per attribute child picks the concrete attribute class from
                     // the node, and the finally block releases it whether loading succeeds or
                     // fails.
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

         // This final check also runs after a missing payload, and it catches a payload that held
         // no valid attribute.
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
   public void assign(TElKMIPRequestBatchItem Source) {
      // The type is checked before any state changes, so a mismatched source leaves this item
      // intact.
      if (!(Source instanceof TElKMIPAddAttributeRequest)) {
         throw new EElKMIPError("Invalid type cast");
      } else {
         super.assign(Source);
         TElKMIPAddAttributeRequest request = (TElKMIPAddAttributeRequest)Source;
         // The identifier string is shared, while setAttribute builds a separate factory-made
         // instance from the source's attribute.
         this.FUniqueIdentifier = request.getUniqueIdentifier();
         this.setAttribute(request.getAttribute());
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
      // The old attribute is released first, so passing null leaves the item without an attribute.
      if (this.FAttribute != null) {
         Object[] attributeHolder = new Object[]{this.FAttribute};
         SBUtils.freeAndNil(attributeHolder);
         this.FAttribute = (TElKMIPAttribute)attributeHolder[0];
      }

      if (Value != null) {
         TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();

         try {
            // createInstance picks the class from Value, and assign then loads Value's fields into
            // that instance.
            this.FAttribute = factory.createInstance(Value);
            this.FAttribute.assign(Value);
         } finally {
            Object[] factoryHolder = new Object[]{factory};
            SBUtils.freeAndNil(factoryHolder);
            factory = (TElKMIPAttributeFactory)factoryHolder[0];
         }
      }

   }

   public TElKMIPAddAttributeRequest() {
   }

   /**
    * Lets a subclass supply its own operation code.
    */
   public TElKMIPAddAttributeRequest(int tag, byte[] MessageID) {
      super(tag, MessageID);
   }

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
