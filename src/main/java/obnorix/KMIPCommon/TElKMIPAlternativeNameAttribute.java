/*
 * Multi-valued attribute holding a name string and a numeric name type. setNameType and
 * loadFromNode accept only types that pass the unsigned range check, and isSet also requires a
 * non-empty value. saveToNode writes an attribute-value structure with the value before the type.
 * loadFromNode reads the same children by tag, skips others, and throws EElKMIPError on any
 * problem instead of recording a parse result.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPAlternativeNameAttribute extends TElKMIPAttribute {
   protected String FNameValue;
   protected int FNameType;

   public TElKMIPAlternativeNameAttribute() {
      // clear runs before the name and the multiple flag are set, leaving type 0 and an empty
      // value, so a default instance is not set.
      this.clear();
      this.FName = "Alternative Name";
      this.FMultiple = true;
   }

   public TElKMIPAlternativeNameAttribute(String NameValue, int NameType, int Index) {
      this();
      this.FNameValue = NameValue;
      // Going through setNameType makes an out-of-range type throw from the constructor.
      this.setNameType(NameType);
      this.FIndex = Index;
   }

   @Override
   protected void clear() {
      super.clear();
      this.FNameType = 0;
      this.FNameValue = "";
   }

   @Override
   public boolean isSet() {
      boolean result = super.isSet();
      // Type 0, as left by clear, fails this test.
      result = result && this.FNameType > 0;
      return result && (this.FNameValue == null ? 0 : this.FNameValue.length()) != 0;
   }

   @Override
   public void saveToNode(TElKMIPNode Node, boolean saveIndexes) {
      if (!this.isSet()) {
         throw new EElKMIPError("Invalid Attribute");
      } else {
         super.saveToNode(Node, saveIndexes);
         int valueIndex = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
         Node.getChildNodes(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE), 7, this.FNameValue));
         Node.getChildNodes(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE), 5, this.FNameType, null));
      }
   }

   @Override
   public void loadFromNode(TElKMIPNode Node) {
      if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
         throw new EElKMIPError("Wrong Tag Name");
      } else {
         this.clear();
         // A negative index means the base found no attribute-value child.
         int valueIndex = this.loadFromBaseNode(Node);
         if (valueIndex < 0) {
            throw new EElKMIPError("Invalid Attribute");
         } else {
            TElKMIPNode valueNode = Node.getChildNodes(valueIndex);
            int lastIndex = valueNode.getChildNodesCount() - 1;
            if (lastIndex >= 0) {
               int index = -1;

               while(true) {
                  ++index;
                  if (SBBufferUtils.compareContent(valueNode.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)) {
                     // Worked numbers: 0 gives -1, the largest unsigned value, and is rejected; 8
                     // gives 7, the first rejected value; 1 gives 0 and passes.
                     int nameType = valueNode.getChildNodes(index).getValueAsInteger();
                     // unsigned check: only name types 1..7 are accepted
                     if ((nameType - 1 ^ 0x80000000) >= -2147483641) {
                        throw new EElKMIPError("Unknown Alternative Name Type");
                     }

                     this.setNameType(nameType);
                  }

                  // This is a separate if rather than an else-if: children matching neither tag
                  // are skipped, and a repeated child overwrites the earlier value.
                  if (SBBufferUtils.compareContent(valueNode.getChildNodes(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE)) {
                     this.FNameValue = valueNode.getChildNodes(index).getValueAsString();
                  }

                  if (lastIndex <= index) {
                     break;
                  }
               }
            }

            // Catches a structure that lacks either child.
            if (!this.isSet()) {
               throw new EElKMIPError("Invalid Attribute");
            }
         }
      }
   }

   @Override
   public void assign(TElKMIPAttribute Source) {
      if (!(Source instanceof TElKMIPAlternativeNameAttribute)) {
         throw new EElKMIPError("Invalid type cast");
      } else {
         super.assign(Source);
         TElKMIPAlternativeNameAttribute attribute = (TElKMIPAlternativeNameAttribute)Source;
         this.FNameValue = attribute.getNameValue();
         // The type is copied directly, bypassing setNameType's range check.
         this.FNameType = attribute.getNameType();
      }
   }

   public int getNameType() {
      return this.FNameType;
   }

   public String getNameValue() {
      return this.FNameValue;
   }

   public void setNameValue(String Value) {
      this.FNameValue = Value;
   }

   public final void setNameType(int Value) {
      // unsigned check: only name types 1..7 are accepted
      if ((Value - 1 ^ 0x80000000) >= -2147483641) {
         throw new EElKMIPError("Unknown Alternative Name Type");
      } else {
         this.FNameType = Value;
      }
   }

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
