/*
 * Builds the encoded form of an LDAP search request. The constructor adds an operation tag with id
 * 99 under the inherited root tag and fills it in a fixed order: base object, scope, alias
 * handling, size limit, time limit, attributes-only flag, filter and the requested attribute
 * names. The filter tag is kept in FFilterTag so callers can reach it after construction. Filter
 * errors pass through unchanged; other exceptions go through the shared default handler.
 */
package obnorix.LDAP;

import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPSearchMessage extends TElLDAPMessage {
    /**
     * Constrained tag with id -96 that holds the encoded filter; null for objects built by the
     * other constructors.
     */
    TElASN1ConstrainedTag FFilterTag;

    public TElLDAPSearchMessage(
        int id, java.lang.String baseObject, TSBLDAPScope scope, 
        final java.lang.String filter, java.lang.String[] attributes, boolean attrsOnly) {
        super(id, 99);
        
        try {
            // The operation body is a new constrained field of the root tag and becomes FOpTag.
            FOpTag = FRootTag.getField(FRootTag.addField(true));
            TElASN1ConstrainedTag tagBody = ((TElASN1ConstrainedTag) (FOpTag));
            tagBody.setTagId((byte) 99);
            {
                TElASN1SimpleTag tagTemp = ((TElASN1SimpleTag) (tagBody.getField(tagBody.addField(false))));
                tagTemp.setTagId((byte) 4);
                // The base DN is stored as UTF-8 bytes in a tag with id 4.
                tagTemp.setContent(SBStrUtils.strToUTF8(baseObject));
            }
            {
                TElASN1SimpleTag tagTemp = ((TElASN1SimpleTag) (tagBody.getField(tagBody.addField(false))));

                // Scope ordinals 0, 1 and 2 are written as the same integers.
                switch (scope.fpcOrdinal()) {
                    case 0:
                        {
                            SBASN1Tree.asn1WriteInteger(tagTemp, 0);

                        }
                        break;
                    case 1:
                        {
                            SBASN1Tree.asn1WriteInteger(tagTemp, 1);

                        }
                        break;
                    case 2:
                        {
                            SBASN1Tree.asn1WriteInteger(tagTemp, 2);

                        }
                        break;
                }


                // Set after the integer is written, so 10 is the id the tag ends with.
                tagTemp.setTagId((byte) 10);
            }

            {
                // Alias handling is fixed at 0 and written the same way as the scope.
                TElASN1SimpleTag tagTemp = ((TElASN1SimpleTag) (tagBody.getField(tagBody.addField(false))));
                SBASN1Tree.asn1WriteInteger(tagTemp, 0);
                tagTemp.setTagId((byte) 10);
            }

            {
                // Size limit here and time limit next are both written as 0, which LDAP reads as
                // no limit set by the request.
                TElASN1SimpleTag tagTemp = ((TElASN1SimpleTag) (tagBody.getField(tagBody.addField(false))));
                tagTemp.setTagId((byte) 2);
                SBASN1Tree.asn1WriteInteger(tagTemp, 0);
            }

            {
                TElASN1SimpleTag tagTemp = ((TElASN1SimpleTag) (tagBody.getField(tagBody.addField(false))));
                tagTemp.setTagId((byte) 2);
                SBASN1Tree.asn1WriteInteger(tagTemp, 0);
            }

            {
                // The attrsOnly flag is written as a boolean in the sixth field.
                TElASN1SimpleTag tagTemp = ((TElASN1SimpleTag) (tagBody.getField(tagBody.addField(false))));
                tagTemp.setTagId((byte) 2);
                SBASN1Tree.asn1WriteBoolean(tagTemp, attrsOnly);
            }

            java.lang.String flt = filter;
            // An empty filter becomes "(objectclass=*)", a presence test that matches every entry
            // with an objectclass value.
            if (SBStrUtils.stringIsEmpty(flt)) {
                flt = "(objectclass=*)";
            }


            {
                TElASN1ConstrainedTag tagTemp = ((TElASN1ConstrainedTag) (tagBody.getField(tagBody.addField(true))));
                tagTemp.setTagId((byte) -96);
                // Kept so getFilterTag returns this same tag, even when it stays empty.
                FFilterTag = tagTemp;

                // "---" leaves the filter tag empty
                if (!SBStrUtils.stringEquals(flt, "---")) {
                    TElASN1ConstrainedTag[] tags = {tagTemp};
                    // putFilterList fills this tag from the filter text, receiving the tag through
                    // a one-element holder.
                    SBLDAPSCore.putFilterList(tags, flt);
                }

                {
                    // The attribute list is added to the body, not to the filter tag, so it
                    // follows the filter; tag id 48 makes it a sequence.
                    TElASN1ConstrainedTag tagAttributeList = ((TElASN1ConstrainedTag) (tagBody.getField(tagBody.addField(true))));
                    tagAttributeList.setTagId((byte) 48);
                    // A null attributes array yields an empty list.
                    for (int t = 0; t <= (((attributes != null) ? attributes.length : 0) - 1); t++) {
                        {
                            TElASN1SimpleTag tagAttribute = ((TElASN1SimpleTag) (tagAttributeList.getField(tagAttributeList.addField(false))));
                            tagAttribute.setTagId((byte) 4);
                            // Names are converted with bytesOfString, while the base object goes
                            // through strToUTF8.
                            byte[] content = SBUtils.bytesOfString(attributes[t]);
                            tagAttribute.setContent(content);
                            byte[][] contentRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(contentRef, 0);
                            contentRef[0] = content;
                            SBUtils.releaseArray(contentRef);
                        }

                    }


                }



            }

        } catch (EElLDAPSFilterError e) {
            // Filter errors are rethrown as they are, before the general handler below can wrap
            // them as code 81.
            throw e;
        }
        catch (java.lang.Exception e1) {
            // Other exceptions become code 81 when the default handler returns false, and are
            // rethrown unchanged otherwise.
            if (!SBBaseClasses.defaultExceptionHandler(e1, "")) {
                throw new EElLDAPSClientError(81, "Internal error: %s", e1.getMessage());
            }
            else throw e1;
        }


    }

    public TElLDAPSearchMessage() {

    }

    public TElLDAPSearchMessage(int id, int code) {
        super(id, code);
    }

    public TElASN1ConstrainedTag getFilterTag() {
        return FFilterTag;
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
