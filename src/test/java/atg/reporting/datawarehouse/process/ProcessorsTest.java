/*
 * Checks three search processors against plain maps and an in-memory repository. Each processor is
 * configured through its setters, started with doStartService, then run with runProcess on a map
 * whose keys serve as property paths. The tests fix the return codes: 1 after pairing terms or
 * updating items, and for the switched lookup 1 when the switcher matches and 2 when it falls back
 * to the unspecified item.
 */
package atg.reporting.datawarehouse.process;

import static atg.reporting.datawarehouse.Warehouse.item;
import static atg.reporting.datawarehouse.Warehouse.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import atg.nucleus.ServiceException;
import atg.repository.MemoryRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class ProcessorsTest {

  MemoryRepository mRepository = new MemoryRepository();

  @Test
  public void customTermsArePairedWithAdapters() throws Exception {
    CustomTermConverterProcessor processor = new CustomTermConverterProcessor();
    processor.setCustomTermPropertyName("terms");
    processor.setDictionaryAdapterPropertyName("adapters");
    processor.setCustomDataPropertyName("data");
    processor.doStartService();
    Map param = map("terms", Arrays.asList("t1", "t2"), "adapters", Arrays.asList("a1", "a2"));
    // The run returns 1 and writes data as one list per position, pairing the i-th term with the
    // i-th adapter.
    assertEquals(1, processor.runProcess(param, null));
    assertEquals(Arrays.asList(Arrays.asList("t1", "a1"), Arrays.asList("t2", "a2")), param.get("data"));

    // Lists of unequal length leave data null.
    param.put("adapters", Arrays.asList("a1"));
    processor.runProcess(param, null);
    assertNull(param.get("data"));
    // A missing adapter list also gives null, overwriting the older data value.
    param.put("data", "old");
    param.remove("adapters");
    processor.runProcess(param, null);
    assertNull(param.get("data"));
  }

  @Test
  public void customTermStartNamesEachUnsetProperty() {
    CustomTermConverterProcessor processor = new CustomTermConverterProcessor();
    processor.setDictionaryAdapterPropertyName("adapters");
    try {
      processor.doStartService();
      fail();
    } catch (ServiceException e) {
      // With only dictionaryAdapterPropertyName set, every other required property is named in
      // this order.
      assertEquals("Properties are not set: customTermPropertyName, customDataPropertyName",
        e.getMessage());
    }
  }

  @Test
  public void switchedLookupFindsOnlyWhenTheSwitcherMatches() throws Exception {
    RepositoryItem store = item(mRepository, "site", "code", "store");
    RepositoryItem unspecified = item(mRepository, "site", "code", "UNSPECIFIED");
    SearchSwitchedLookupProcessor processor = new SearchSwitchedLookupProcessor();
    processor.setRepository(mRepository);
    processor.setItemDescriptorName("site");
    processor.setLookupRqlStatement(RqlStatement.parseRqlStatement("code = ?0", true));
    processor.setLookupProperties(new String[] {"site"});
    processor.setUnspecifiedItemId(unspecified.getRepositoryId());
    processor.setResultParameterName("siteItem");
    // The lookup runs only when the map's searchType equals switcherValue.
    processor.setSwitcherPropertyName("searchType");
    processor.setSwitcherValue("product");
    processor.doStartService();

    Map param = map("site", "store", "searchType", "product");
    // Switcher matches: the site item found by code is written to siteItem and the run returns 1.
    assertEquals(1, processor.runProcess(param, null));
    assertSame(store, param.get("siteItem"));

    param.put("searchType", "help");
    // Another switcher value writes the unspecified item instead and returns 2.
    assertEquals(2, processor.runProcess(param, null));
    assertSame(unspecified, param.get("siteItem"));

    // A blank switcher value is never a match, even when the map holds the same blank, so the
    // result is still 2.
    processor.setSwitcherValue(" ");
    param.put("searchType", " ");
    assertEquals(2, processor.runProcess(param, null));
    assertSame(unspecified, param.get("siteItem"));
  }

  @Test
  public void updateSetsFixedAndCopiedValuesAndStores() throws Exception {
    // Both items share topicId t1, but only t1 has mostRecent true and matches the search
    // statement, so old must stay untouched.
    MutableRepositoryItem t1 = item(mRepository, "topic", "topicId", "t1", "count", 0, "mostRecent", true);
    MutableRepositoryItem old = item(mRepository, "topic", "topicId", "t1", "count", 0, "mostRecent", false);
    MutableRepositoryItem fact = mRepository.createItem("fact");
    fact.setPropertyValue("count", 0L);
    SearchUpdateRepositoryItemsProcessor processor = new SearchUpdateRepositoryItemsProcessor();
    processor.setRepository(mRepository);
    processor.setRepositoryItemDescriptorName("topic");
    processor.setSearchRqlStatement(RqlStatement.parseRqlStatement("topicId = ?0 and mostRecent = true", true));
    processor.setSearchProperties(new String[] {"topicId"});
    // Fixed values are given as strings, yet the assertions expect 5 on the topic and 1L on the
    // fact, matching the int and long types their count already held.
    processor.setRepositoryItemFixedValues(map("count", "5"));
    processor.setRepositoryItemValues(map("lastQuery", "query"));
    // Each update path, fact and request, names a target in the map that receives the update fixed
    // values plus query copied from the map.
    processor.setUpdatePropertyNames(new String[] {"fact", "request"});
    processor.setUpdatePropertyFixedValues(map("count", "1"));
    processor.setUpdatePropertyValues(map("query", "query"));
    processor.doStartService();

    Map param = map("topicId", "t1", "query", "boots", "fact", fact, "request", map());
    assertEquals(1, processor.runProcess(param, null));
    assertEquals(5, t1.getPropertyValue("count"));
    assertEquals("boots", t1.getPropertyValue("lastQuery"));
    assertEquals(0, old.getPropertyValue("count"));
    assertEquals(1L, fact.getPropertyValue("count"));
    assertEquals("boots", fact.getPropertyValue("query"));
    // The run stores the transient fact item in the repository.
    assertFalse(fact.isTransient());
    assertSame(fact, mRepository.getItem(fact.getRepositoryId(), "fact"));
    // A plain map target gets the same values as map entries, with the fixed value kept as the
    // string.
    assertEquals(map("count", "1", "query", "boots"), param.get("request"));
  }
}
