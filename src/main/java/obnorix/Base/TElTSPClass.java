/*
 * Checks a DER message imprint against an expected hash. The buffer must parse to one sequence
 * whose first element is an algorithm identifier with an OID equal to the one for HashAlgorithm,
 * and whose second element is an octet string equal to Imprint byte for byte. Any structural
 * mismatch returns false. A parse exception goes to defaultExceptionHandler, which decides whether
 * it is rethrown or turned into false.
 */
package obnorix.Base;

public class TElTSPClass extends TSBBaseObject
{
    public TElTSPClass()

    {
        super();
    }

    public final boolean validateImprint(int HashAlgorithm, byte[] Imprint, byte[] MessageImprint)
    {
        boolean valValidateImprint;
        byte[] ImpOID = null;
        SBUtils.emptyArray();
        obnorix.Base.TElASN1ConstrainedTag Imp = TElASN1ConstrainedTag.createInstance();
        obnorix.Base.TElASN1ConstrainedTag Tag = null;
        obnorix.Base.TElASN1ConstrainedTag AlgTag = null;
        obnorix.Base.TElASN1SimpleTag STag = null;
        int FailureReason = 0;
        boolean Loaded;

        valValidateImprint = false;
        // Starts nonzero and is cleared only on the success path, so every early return and the
        // final check yield false unless all tests passed.
        FailureReason = 2;
        try
        {
            try
            {
                Loaded = Imp.loadFromBuffer(MessageImprint);
            }
            catch (java.lang.Exception e_)
            {
                if (SBBaseClasses.defaultExceptionHandler(e_, getInternalObjectID()))
                {
                    throw e_;
                }
                return valValidateImprint;
            }
            // Exactly one top-level element is accepted. Trailing elements make the check fail.
            if (!Loaded || Imp.getCount() != 1)
            {
                return valValidateImprint;
            }
            Tag = (obnorix.Base.TElASN1ConstrainedTag) (Imp.getField(0));
            // At least two children are required. Only the first two are examined, and any extra
            // children are ignored.
            if (Tag == null || (!(Tag.getIsConstrained()) || Tag.getCount() < 2))
            {
                return valValidateImprint;
            }
            AlgTag = (obnorix.Base.TElASN1ConstrainedTag) (Tag.getField(0));
            // The algorithm identifier may hold one or two children: the OID and optional
            // parameters. The parameters are not inspected.
            if (AlgTag == null || (!(AlgTag.getIsConstrained()) || AlgTag.getCount() < 1 ||
                AlgTag.getCount() > 2))
            {
                return valValidateImprint;
            }
            STag = (obnorix.Base.TElASN1SimpleTag) (AlgTag.getField(0));
            /* 6 = ASN.1 OBJECT IDENTIFIER */
            if ((STag.getTagId() & 0xFF) != 6)
            {
                return valValidateImprint;
            }
            ImpOID = SBConstants.getOIDByHashAlgorithm(HashAlgorithm);
            // An algorithm with no known OID returns null or an empty array here, and the check
            // fails.
            if ((ImpOID == null ? 0 : ImpOID.length) == 0 || !(SBBufferUtils.compareMem(STag.getContent(),
                ImpOID)))
            {
                return valValidateImprint;
            }
            STag = (obnorix.Base.TElASN1SimpleTag) (Tag.getField(1));
            /* 4 = ASN.1 OCTET STRING */
            if ((STag.getTagId() & 0xFF) != 4)
            {
                return valValidateImprint;
            }
            byte[] Content = STag.getContent();
            // Null counts as length 0 on both sides. A length mismatch fails before compareMem
            // runs, so an imprint that is one byte short is rejected outright.
            if ((Imprint == null ? 0 : Imprint.length) != (Content == null ? 0 : Content.length) ||
                !(SBBufferUtils.compareMem(Imprint, STag.getContent())))
            {
                return valValidateImprint;
            }
            FailureReason = 0;
            valValidateImprint = true;
        }

        finally
        {

            // Imp is freed on every path, including the early returns and a rethrown parse
            // exception.
            java.lang.Object[] tempWrapFree = {Imp};

            SBUtils.freeAndNil(tempWrapFree);
            Imp = (obnorix.Base.TElASN1ConstrainedTag) tempWrapFree[0];
        }


        return FailureReason != 0 ? false : valValidateImprint;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElTSPClass(TSBBaseObject AOwner)

    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


}
