package atg.reporting.datawarehouse;

import atg.repository.MemoryRepository;
import atg.repository.MutableRepositoryItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Test set-up: stored items and maps, built from name-value pairs.
 */
public class Warehouse {

  /** Stores an item of the descriptor with the given property-value pairs. */
  public static MutableRepositoryItem item(MemoryRepository pRepository, String pDescriptor,
    Object... pPairs) throws Exception
  {
    MutableRepositoryItem item = pRepository.createItem(pDescriptor);
    // Pairs alternate name then value. Each name must be a String, and an odd count fails on the
    // last name.
    for (int i = 0; i < pPairs.length; i += 2) {
      item.setPropertyValue((String) pPairs[i], pPairs[i + 1]);
    }
    // The item is added so that RQL queries and getItems see it.
    pRepository.addItem(item);
    return item;
  }

  /** A map of the given key-value pairs. */
  public static Map map(Object... pPairs) {
    Map map = new HashMap();
    // A repeated key keeps its last value.
    for (int i = 0; i < pPairs.length; i += 2) {
      map.put(pPairs[i], pPairs[i + 1]);
    }
    return map;
  }
}
