/*
 * Typed list of TspTokenInfo entries on top of BaseItemList: createItem and createEmpty make it
 * produce TspTokenInfo objects, and copyFrom accepts only another TspTokenInfoList.
 */
package app.signing;

import obnorix.Base.TElClientTSPInfo;

/**
 * A collection of timestamping token entries.
 *
 */
public class TspTokenInfoList extends BaseItemList {

  /**
   * Returns the index of the first entry whose CMS bytes equal those of tspInfo, or -1 for a null
   * info, an empty list or no match.
   */
  public int findMatchingIndex(TElClientTSPInfo tspInfo) {
    if ((tspInfo == null)) {
      return -1;
    }
    int itemCount = count();
    int result = -1;
    int index = 0;
    if (0 <= (itemCount - 1)) {
      do {
        if (this.getItem(index).matchesCms(tspInfo)) {
          result = index;
          break;
        }
      } while (++index != itemCount);
    }
    return result;
  }

  @Override
  public BaseItemList createEmpty() {
    return new TspTokenInfoList();
  }

  @Override
  public void copyFrom(BaseItemList value) {
    // Any other list type throws before the base copy runs.
    if (!((value instanceof TspTokenInfoList))) {
      CoreUtils.throwInvalidObjectType();
    }
    super.copyFrom(value);
  }

  @Override
  public Item createItem() {
    return new TspTokenInfo();
  }

  /**
   * An item.
   */
  public TspTokenInfo getItem(int index) {
    return (TspTokenInfo) (fetch(index));
  }

  /**
   * An item.
   */
  public TspTokenInfo getItemAt(int index) {
    return this.getItem(index);
  }
}
