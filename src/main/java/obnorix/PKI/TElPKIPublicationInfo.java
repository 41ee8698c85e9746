/*
 * Holds an integer action and an owned list of TElSinglePubInfo entries. Converts them to and from
 * an ASN.1 SEQUENCE of an INTEGER followed by an optional SEQUENCE of entries. Entries are created
 * through addInfo, reached by index through getInfo, and freed by removeInfo or Destroy.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBBaseObject;

/**
 * This class represents the PKIPublicationInfo control attribute value.
 */
public class TElPKIPublicationInfo extends TSBBaseObject {
  int FAction = 0;

  ArrayList FPubInfos = new ArrayList();

  /**
   * Rejects any index outside 0..count-1. sneakyThrow lets the checked Exception escape even
   * though the signature declares none.
   */
  public final TElSinglePubInfo getInfo(int index) {
    if ((index < 0) || (FPubInfos.getCount() <= index)) {
      // Thrown without being declared in the signature.
      throw sneakyThrow(new Exception("Index out of range"));
    }
    return (TElSinglePubInfo) FPubInfos.getItem(index);
  }

  public final int getCount() {
    return FPubInfos.getCount();
  }

  /**
   * Appends a new empty entry and returns the index from add_2; loadFromTag passes that index
   * straight to getInfo.
   */
  public final int addInfo() {
    return FPubInfos.add_2(new TElSinglePubInfo());
  }

  public final void removeInfo(int index) throws Exception {
    if ((index < 0) || (FPubInfos.getCount() <= index)) {
      throw new Exception("Index out of range");
    }
    {
      final Object[] infoRef = new Object[1];
      infoRef[0] = (TElSinglePubInfo) FPubInfos.getItem(index);
      // The entry is freed first and its slot removed afterwards, so every later entry's index
      // drops by one.
      SBUtils.freeAndNil(infoRef);

      FPubInfos.removeAt(index);
    }
  }

  protected final void loadFromTag(TElASN1ConstrainedTag tag) {
    // Accepts one or two children: an INTEGER action, then optionally a SEQUENCE of entries. Any
    // other shape is rejected. Loaded entries are appended after any existing ones.
    if ((!tag.checkType((byte) 48, true)) || (tag.getCount() < 1) || (tag.getCount() > 2) || (!tag.getField(0).checkType((byte) 2, false)) || (tag.getCount() == 2) && (!tag.getField(1).checkType((byte) 48, true))) {
      throw new EElCertificateRequestError("Control attribute values is corrupted");
    }
    FAction = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (tag.getField(0)));
    if (tag.getCount() == 2) {
      final TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) (tag.getField(1));
      for (int i = 0; i <= seq.getCount() - 1; i++) {
        final TElASN1ConstrainedTag info = (TElASN1ConstrainedTag) (seq.getField(i));
        getInfo(addInfo()).loadFromTag(info);
      }
    }
  }

  protected final void saveToTag(TElASN1ConstrainedTag tag) {
    tag.setTagId((byte) 48);
    SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) (tag.getField(tag.addField(false))), FAction);
    // The entries sequence is written only when the action is nonzero and the list is non-empty.
    // With action 0 and three entries, only the INTEGER is encoded, so a later load sees no
    // entries.
    if ((FAction != 0) && (FPubInfos.getCount() > 0)) {
      final TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) (tag.getField(tag.addField(true)));
      seq.setTagId((byte) 48);
      for (int i = 0; i <= FPubInfos.getCount() - 1; i++) {
        final TElASN1ConstrainedTag pitag = (TElASN1ConstrainedTag) (seq.getField(seq.addField(true)));
        ((TElSinglePubInfo) (FPubInfos.getItem(i))).saveToTag(pitag);
      }
    }
  }

  @Override
  public void Destroy() {
    // Frees each entry, then the list itself, writing freeAndNil's result back into the field.
    for (int i = 0; i <= FPubInfos.getCount() - 1; i++) {
      final Object[] info = {(TElSinglePubInfo) (FPubInfos.getItem(i))};
      SBUtils.freeAndNil(info);
    }
    final Object[] listRef = {FPubInfos};
    SBUtils.freeAndNil(listRef);
    FPubInfos = (ArrayList) listRef[0];
    super.Destroy();
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public final int getAction() {
    return FAction;
  }

  public final void setAction(int value) {
    FAction = value;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
