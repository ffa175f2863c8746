// Stand-in for the host framework: the items of one item descriptor, for queries.
package atg.repository;

import java.util.Collection;

/**
 * The items a query runs over.
 */
public class RepositoryView {

  private Collection mItems;

  /** Creates the view of the given items. */
  public RepositoryView(Collection pItems) {
    mItems = pItems;
  }

  /** The items of the view. */
  public Collection getItems() {
    return mItems;
  }
}
