// Stand-in for the host framework: repository helpers.
package atg.repository;

/**
 * Repository helpers.
 */
public class RepositoryUtils {

  /** The writable form of an item. */
  public static MutableRepositoryItem getMutableRepositoryItem(RepositoryItem pItem)
    throws RepositoryException
  {
    if (!(pItem instanceof MutableRepositoryItem)) {
      throw new RepositoryException("item " + pItem.getRepositoryId() + " is not mutable");
    }
    return (MutableRepositoryItem) pItem;
  }
}
