// Stand-in for the host framework: a repository of items.
package atg.repository;

/**
 * Items kept per item descriptor.
 */
public interface Repository {

  /** The view of an item descriptor's items. */
  RepositoryView getView(String pDescriptorName) throws RepositoryException;

  /** The item of an id, or null. */
  RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;
}
