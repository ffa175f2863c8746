// Stand-in for the host framework: an in-memory repository, in place of the warehouse database.
package atg.repository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Items kept in memory per descriptor; an item added in a transaction is removed again
 * when that transaction does not commit.
 */
public class MemoryRepository implements MutableRepository {

  private Map mItems = new LinkedHashMap();
  private int mLastId;
  private TransactionManager mTransactionManager;

  /** Sets the transaction manager that addItem joins. */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  /**
   * Any descriptor name gets a new empty map here, so getView and getItem never fail for an
   * undefined item descriptor, unlike ATG, where an unknown descriptor raises a
   * RepositoryException.
   */
  private Map items(String pDescriptorName) {
    Map items = (Map) mItems.get(pDescriptorName);
    if (items == null) {
      items = new LinkedHashMap();
      mItems.put(pDescriptorName, items);
    }
    return items;
  }

  public RepositoryView getView(String pDescriptorName) {
    return new RepositoryView(new ArrayList(items(pDescriptorName).values()));
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) {
    return (RepositoryItem) items(pDescriptorName).get(pId);
  }

  public MutableRepositoryItem createItem(String pDescriptorName) {
    return new Item(pDescriptorName, String.valueOf(++mLastId));
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    final Item item = (Item) pItem;
    items(item.mDescriptorName).put(item.mId, item);
    item.mTransient = false;
    try {
      Transaction transaction =
        mTransactionManager == null ? null : mTransactionManager.getTransaction();
      if (transaction != null) {
        transaction.registerSynchronization(new Synchronization() {
          public void beforeCompletion() {
          }
          public void afterCompletion(int pStatus) {
            if (pStatus != Status.STATUS_COMMITTED) {
              items(item.mDescriptorName).remove(item.mId);
              item.mTransient = true;
            }
          }
        });
      }
    } catch (Exception e) {
      throw new RepositoryException(e.toString());
    }
    return item;
  }

  public void updateItem(MutableRepositoryItem pItem) {
    Item item = (Item) pItem;
    items(item.mDescriptorName).put(item.mId, item);
  }

  /** The items of all descriptors, for printing. */
  public String toString() {
    StringBuilder out = new StringBuilder();
    for (Object items : mItems.values()) {
      for (Object item : ((Map) items).values()) {
        out.append(item).append('\n');
      }
    }
    return out.toString();
  }

  /**
   * An item of this repository.
   */
  class Item implements MutableRepositoryItem {

    String mDescriptorName;
    String mId;
    boolean mTransient = true;
    Map mValues = new LinkedHashMap();

    Item(String pDescriptorName, String pId) {
      mDescriptorName = pDescriptorName;
      mId = pId;
    }

    public String getRepositoryId() {
      return mId;
    }

    public Object getPropertyValue(String pPropertyName) {
      return mValues.get(pPropertyName);
    }

    public Repository getRepository() {
      return MemoryRepository.this;
    }

    /**
     * Any property name is stored, with no check against a descriptor, unlike ATG repository
     * items, which throw IllegalArgumentException for a property their descriptor does not define.
     */
    public void setPropertyValue(String pPropertyName, Object pValue) {
      mValues.put(pPropertyName, pValue);
    }

    public boolean isTransient() {
      return mTransient;
    }

    /** The descriptor and id, with the values; an item value shows as its descriptor and id. */
    public String toString() {
      StringBuilder out = new StringBuilder(mDescriptorName + ":" + mId + " {");
      String separator = "";
      for (Object entry : mValues.entrySet()) {
        Object value = ((Map.Entry) entry).getValue();
        if (value instanceof Item) {
          value = ((Item) value).mDescriptorName + ":" + ((Item) value).mId;
        }
        out.append(separator).append(((Map.Entry) entry).getKey()).append('=').append(value);
        separator = ", ";
      }
      return out.append('}').toString();
    }
  }
}
