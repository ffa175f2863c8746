// Stand-in for the host framework: an item of a repository.
package atg.repository;

/**
 * A stored item with named properties.
 */
public interface RepositoryItem {

  /** The item's id. */
  String getRepositoryId();

  /** The value of a property. */
  Object getPropertyValue(String pPropertyName);

  /** The repository the item belongs to. */
  Repository getRepository();
}
