// Stand-in for the host framework: a writable repository item.
package atg.repository;

/**
 * An item whose properties can be set.
 */
public interface MutableRepositoryItem extends RepositoryItem {

  /** Sets the value of a property. */
  void setPropertyValue(String pPropertyName, Object pValue);

  /** Whether the item is not stored yet. */
  boolean isTransient();
}
