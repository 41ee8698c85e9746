/*
 * Parses an LDAP search result entry from an encoded buffer into an object name and a list of
 * partial attributes. The parsing constructor lets the inherited loadFromBuffer decode the
 * message, then requires exactly two body fields and operation code 100, reads field 0 as the name
 * and wraps each element of field 1 in a TElLDAPPartialAttribute. The object owns the attribute
 * list and frees it together with its elements in Destroy.
 */
package obnorix.LDAP;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPSearchEntryMessage extends TElLDAPMessage {
    String FObjectName;
    /**
     * Created only by the parsing constructor and null for the other constructors, so the count
     * and lookup methods need a parsed message.
     */
    ArrayList FAttributes;

    final int getAttributesCount() {
        return FAttributes.getCount();
    }

    public final TElLDAPPartialAttribute getAttribute(int index) {
        return (TElLDAPPartialAttribute) FAttributes.getItem(index);
    }

    /**
     * Linear search that lowercases both sides, so "CN" finds "cn"; returns the first match in
     * list order, or null when none matches.
     */
    public final TElLDAPPartialAttribute getAttributeByType(java.lang.String type) {
        TElLDAPPartialAttribute result = null;
        // attribute types are compared case-insensitively
        for (int t = 0; t <= FAttributes.getCount() - 1; t++) {
            TElLDAPPartialAttribute attr = (TElLDAPPartialAttribute) FAttributes.getItem(t);
            if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(attr.getType_()), SBStrUtils.lowerCase(type)) == 0) {
                return attr;
            }
        }

        result = null;

        return result;
    }

    /**
     * src is passed as a one-element holder so loadFromBuffer may replace the array and the caller
     * sees the new reference.
     */
    public TElLDAPSearchEntryMessage(byte[][] src, int offset, int size) {
        {
            byte[][] buffer = new byte[1][];
            system.fpc_initialize_array_dynarr(buffer,0);
            buffer[0] = src[0];
            loadFromBuffer(buffer, offset, size);
            src[0] = buffer[0];
        }

        try {
            TElASN1ConstrainedTag tagBody = ((TElASN1ConstrainedTag) (FOpTag));

            // A search result entry holds exactly the object name and the attribute list; any
            // other shape or code is rejected.
            if ((tagBody.getCount() != 2) || (FCode != 100)) {
                throw new EElLDAPSClientError(82, "Wrong message content");
            }

            TElASN1SimpleTag tagObjectName = ((TElASN1SimpleTag) (tagBody.getField(0)));
            TElASN1ConstrainedTag tagAttributeList = ((TElASN1ConstrainedTag) (tagBody.getField(1)));

            FObjectName = SBUtils.stringOfBytes(tagObjectName.getContent());

            FAttributes = new ArrayList();
            for (int t = 0; t <= tagAttributeList.getCount() - 1; t++) {
                TElASN1ConstrainedTag tagAttribute = ((TElASN1ConstrainedTag) (tagAttributeList.getField(t)));

                {
                    TElASN1ConstrainedTag[] tags = new TElASN1ConstrainedTag[1];
                    tags[0] = tagAttribute;
                    // Each attribute element reaches TElLDAPPartialAttribute through a one-element
                    // holder, and the possibly replaced reference is copied back.
                    TElLDAPPartialAttribute attribute = new TElLDAPPartialAttribute(tags);
                    tagAttribute = tags[0];
                    FAttributes.add_2(attribute);
                }

            }


        } catch (java.lang.Exception e) {
            // Every exception in the try, including the code-82 rejection above, passes through
            // defaultExceptionHandler: when it returns false the exception becomes code 81
            // carrying its message, otherwise it is rethrown as is.
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
            }
            else throw e;
        }


    }

    public TElLDAPSearchEntryMessage() {

    }

    public TElLDAPSearchEntryMessage(int id, int code) {
        super(id, code);
    }

    public final int getCount() {
        return getAttributesCount();
    }

    public java.lang.String getObjectName() {
        return FObjectName;
    }

    @Override
    public void Destroy() {
        // The null check covers objects built without parsing, where no list exists; each
        // attribute is freed before the list that holds it.
        if (FAttributes != null) {
            for (int t = 0; t <= FAttributes.getCount() - 1; t++) {
                {
                    Object[] holder = new Object[1];
                    holder[0] = (TElLDAPPartialAttribute) FAttributes.getItem(t);
                    SBUtils.freeAndNil(holder);
                }
            }

            FObjectName = "";

            {
                Object[] holder = new Object[1];
                holder[0] = FAttributes;
                SBUtils.freeAndNil(holder);
                // Copied back so FAttributes ends up as whatever freeAndNil left in the holder.
                FAttributes = (ArrayList) holder[0];
            }

        }

        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
