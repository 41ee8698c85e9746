/*
 * LDAP search filter whose conditions can be given as a keyserver attribute enum rather than a raw
 * attribute name. Its addCondition turns the enum's ordinal into an LDAP attribute name starting
 * with "pgp" and passes it, with the logical operator, equality and value, to the base
 * addCondition. The enum constructor calls that addCondition, while the string constructor goes
 * straight to the base constructor and does no mapping.
 */
package obnorix.PGPLDAP;

import obnorix.Base.SBUtils;
import obnorix.LDAP.TElLDAPSSearchFilter;
import obnorix.LDAP.TSBLDAPSEquality;
import obnorix.LDAP.TSBLDAPSLogicalOperator;

public class TElLDAPSKeyserverSearchFilter extends TElLDAPSSearchFilter {

    static {
        fpc_init_typed_consts_helper();
    }

    public TElLDAPSKeyserverSearchFilter() {
    }

    /**
     * The base no-argument constructor runs first, then exactly one mapped condition is added.
     */
    public TElLDAPSKeyserverSearchFilter(TSBLDAPSLogicalOperator ParentOperator, TSBLDAPSKeyserverAttribute Attribute, TSBLDAPSEquality ConditionEquality, String Value) {
        addCondition(ParentOperator, Attribute, ConditionEquality, Value);
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /**
     * Example: an attribute with ordinal 4 maps to "pgpUserID" and ordinal 11 to
     * "pgpKeyExpireTime". An ordinal outside 0 to 11 matches no case and leaves attr at its
     * initial value, and a null Attribute throws NullPointerException on the fpcOrdinal call.
     */
    public final void addCondition(TSBLDAPSLogicalOperator ParentOperator, TSBLDAPSKeyserverAttribute Attribute, TSBLDAPSEquality ConditionEquality, String Value) {
        String attr = "";
        // map the keyserver attribute (by ordinal) to its LDAP attribute name
        switch (Attribute.fpcOrdinal()) {
            case 0:
                attr = "pgpCertID";
                break;
            case 1:
                attr = "pgpDisabled";
                break;
            case 2:
                attr = "pgpKeyID";
                break;
            case 3:
                attr = "pgpKeyType";
                break;
            case 4:
                attr = "pgpUserID";
                break;
            case 5:
                attr = "pgpKeyCreateTime";
                break;
            case 6:
                attr = "pgpSignerID";
                break;
            case 7:
                attr = "pgpRevoked";
                break;
            case 8:
                attr = "pgpSubKeyID";
                break;
            case 9:
                attr = "pgpSubKeyID32";
                break;
            case 10:
                attr = "pgpKeySize";
                break;
            case 11:
                attr = "pgpKeyExpireTime";
                break;
        }
        super.addCondition(ParentOperator, attr, ConditionEquality, Value);
        // attr is wrapped in a one-element array because releaseString takes an array.
        String[] attrRef = new String[1];
        attrRef[0] = attr;
        SBUtils.releaseString(attrRef);
    }

    public TElLDAPSKeyserverSearchFilter(TSBLDAPSLogicalOperator ParentOperator, String Attribute, TSBLDAPSEquality ConditionEquality, String Value) {
        super(ParentOperator, Attribute, ConditionEquality, Value);
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
