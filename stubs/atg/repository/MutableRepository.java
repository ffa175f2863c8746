// Stand-in for the host framework: a writable repository.
package atg.repository;

/**
 * A repository that creates, adds and updates items.
 */
public interface MutableRepository extends Repository {

  /** Creates a transient item of a descriptor. */
  MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException;

  /** Stores a transient item. */
  RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException;

  /** Stores the changes of an item. */
  void updateItem(MutableRepositoryItem pItem) throws RepositoryException;
}
