/*
 * Exercises the dynamic group loader against an in-memory repository, where each test starts the
 * loader, passes a collection of members to findMembers, and checks both the returned items and
 * what is stored under the term descriptor. The set-up wires a lookup processor that finds adapter
 * items by name. It feeds that processor's adapterName property from the member's adapter
 * parameter and names label as a field to copy. Tests that change parameters or mappings do so
 * before calling doStartService.
 */
package atg.reporting.datawarehouse.loader;

import static atg.reporting.datawarehouse.Warehouse.item;
import static atg.reporting.datawarehouse.Warehouse.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.reporting.datawarehouse.process.RepositoryItemLookupProcessor;
import atg.repository.MemoryRepository;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;
import org.junit.Before;
import org.junit.Test;

public class DynamicHashValueGroupLoaderTest {

  MemoryRepository mRepository = new MemoryRepository();
  List mErrors = new ArrayList();
  /**
   * Errors the loader reports through logError are collected here instead of logged, so a test can
   * count them.
   */
  DynamicHashValueGroupLoader mLoader = new DynamicHashValueGroupLoader() {
    public void logError(Throwable pError) {
      mErrors.add(pError);
    }
  };
  /**
   * The adapter the lookup finds by the name catalog.
   */
  RepositoryItem mCatalog;
  /**
   * The adapter item whose id is set as the unspecified id, expected wherever no adapter can be
   * found.
   */
  RepositoryItem mUnspecified;

  @Before
  public void setUp() throws Exception {
    TransactionManagerImpl transactionManager = new TransactionManagerImpl();
    mRepository.setTransactionManager(transactionManager);
    mCatalog = item(mRepository, "adapter", "name", "catalog");
    mUnspecified = item(mRepository, "adapter", "name", "UNSPECIFIED");
    RepositoryItemLookupProcessor adapterLookup = new RepositoryItemLookupProcessor();
    adapterLookup.setRepository(mRepository);
    adapterLookup.setItemDescriptorName("adapter");
    adapterLookup.setLookupRqlStatement(RqlStatement.parseRqlStatement("name = ?0", true));
    adapterLookup.setLookupProperties(new String[] {"adapterName"});
    // A created member whose adapter name matches no stored adapter, or that has no adapter value
    // at all, is expected to hold this item.
    adapterLookup.setUnspecifiedItemId(mUnspecified.getRepositoryId());
    adapterLookup.doStartService();
    mLoader.setRepository(mRepository);
    mLoader.setTransactionManager(transactionManager);
    mLoader.setMemberItemDescriptorName("term");
    mLoader.setMemberLookupPropertyName("term");
    // A list member is read by position against these names: element 0 is the term, which is also
    // the natural key because memberLookupPropertyName is term, and element 1 is the adapter name.
    mLoader.setParameters(new String[] {"term", "adapter"});
    mLoader.setAdditionalCopyFields(new String[] {"label"});
    ServiceMap handlers = new ServiceMap();
    handlers.put("adapter", adapterLookup);
    mLoader.setRelatedHandlersMapping(handlers);
    // The mapped value must be one of the parameters, as the last test checks.
    mLoader.setRelatedLookupParametersMapping(map("adapterName", "adapter"));
  }

  @Test
  public void missingMembersAreCreatedOnceWithTheirRelatedItems() throws Exception {
    // shoes is stored beforehand; the members are that stored one, a new boots, a hats whose
    // adapter name is not stored, and boots again.
    RepositoryItem shoes = item(mRepository, "term", "term", "shoes", "adapter", mCatalog);
    mLoader.doStartService();
    RepositoryItem[] items = mLoader.findMembers(Arrays.asList(Arrays.asList("shoes", "catalog"),
      Arrays.asList("boots", "catalog"), Arrays.asList("hats", "unknown"), Arrays.asList("boots", "catalog")));

    // Three items, not four: the repeated boots member yields no second item, and the result keeps
    // the order in which members first appear.
    assertEquals(3, items.length);
    assertSame(shoes, items[0]);
    // The created item holds the natural key as term, the same value as label, and the adapter
    // item found by its name.
    assertEquals(Arrays.asList("boots", "boots", mCatalog), Arrays.asList(items[1].getPropertyValue("term"),
      items[1].getPropertyValue("label"), items[1].getPropertyValue("adapter")));
    // No adapter is named unknown, so the unspecified adapter is stored instead.
    assertSame(mUnspecified, items[2].getPropertyValue("adapter"));
    // The stored term items are exactly the returned ones, so nothing extra was created for the
    // duplicate.
    assertArrayEquals(items, mRepository.getView("term").getItems().toArray());
  }

  @Test
  public void plainMembersAreTheirOwnNaturalKeys() throws Exception {
    RepositoryItem shoes = item(mRepository, "term", "term", "shoes");
    // Without parameters a plain member is its own natural key, and without a mapping no adapter
    // name is looked up, yet the created item still gets the unspecified adapter.
    mLoader.setParameters(null);
    mLoader.setRelatedLookupParametersMapping(null);
    mLoader.doStartService();
    RepositoryItem[] items = mLoader.findMembers(Arrays.asList("shoes", "boots"));

    assertSame(shoes, items[0]);
    assertEquals("boots", items[1].getPropertyValue("term"));
    assertSame(mUnspecified, items[1].getPropertyValue("adapter"));
    // shoes is reused and boots created, giving two stored items in all.
    assertEquals(2, mRepository.getView("term").getItems().size());
  }

  @Test
  public void aFailingMemberRollsBackEveryCreatedItem() throws Exception {
    mLoader.doStartService();
    try {
      // The second member has one value where two parameters are named, so reading its adapter
      // throws IndexOutOfBoundsException out of findMembers.
      mLoader.findMembers(Arrays.asList(Arrays.asList("boots", "catalog"), Arrays.asList("hats")));
      fail();
    } catch (IndexOutOfBoundsException e) {
      // No term item stays stored, so the boots item created for the first member does not survive
      // the failure.
      assertEquals(0, mRepository.getView("term").getItems().size());
    }
    // No transaction is left bound after the failure.
    assertNull(mLoader.getTransactionManager().getTransaction());
  }

  @Test
  public void aFailingRelatedLookupIsLoggedAndItsMemberLeftOut() throws Exception {
    ((RepositoryItemLookupProcessor)mLoader.getRelatedHandlersMapping().get("adapter"))
      .setLookupProperties(new String[] {"adapterName.missing"});
    mLoader.doStartService();
    // The path adapterName.missing can't be read, so the loader logs one error and drops the
    // member instead of throwing.
    RepositoryItem[] items = mLoader.findMembers(Arrays.asList(Arrays.asList("boots", "catalog")));

    assertEquals(0, items.length);
    assertEquals(1, mErrors.size());
  }

  @Test
  public void startRefusesAMappingOutsideTheParameters() {
    // dictionary is not among the parameters term and adapter, so start fails and the message
    // names the offending value.
    mLoader.setRelatedLookupParametersMapping(map("adapterName", "dictionary"));
    try {
      mLoader.doStartService();
      fail();
    } catch (ServiceException e) {
      assertEquals("The following values should be set in the parameters property: dictionary",
        e.getMessage());
    }
  }
}
