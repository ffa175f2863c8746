/*
 * Tests two dimension converters on an in-memory repository. One turns a topic id from the context
 * into the path a topic service reports, and also rewrites stored paths that differ from it. The
 * other answers with a lookup processor's unspecified item. Both must refuse to work without their
 * collaborator: start fails without a topic service, and convert fails without a lookup processor.
 */
package atg.reporting.datawarehouse.process.converter;

import static atg.reporting.datawarehouse.Warehouse.item;
import static atg.reporting.datawarehouse.Warehouse.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import atg.nucleus.ServiceException;
import atg.reporting.datawarehouse.process.ProcessorException;
import atg.reporting.datawarehouse.process.RepositoryItemLookupProcessor;
import atg.repository.MemoryRepository;
import atg.repository.RepositoryItem;
import atg.searchadmin.repository.beans.Topic;
import atg.searchadmin.repository.service.TopicService;

import java.util.Map;

import org.junit.Test;

public class ConvertersTest {

  MemoryRepository mRepository = new MemoryRepository();
  Map mTopics = map();

  /**
   * Stores a topic item with its parent and stored path, and registers under the same id a service
   * topic whose path may differ, so the converter has something to reconcile.
   */
  RepositoryItem topic(String pId, Object pParent, String pStoredPath, String pServicePath)
    throws Exception
  {
    Topic topic = new Topic();
    topic.setTopicPath(pServicePath);
    mTopics.put(pId, topic);
    return item(mRepository, "topic", "topicId", pId, "parentTopic", pParent, "path", pStoredPath,
      "mostRecent", true);
  }

  @Test
  public void topicPathIsConvertedAndChangedChildPathsRewritten() throws Exception {
    RepositoryItem t1 = topic("t1", null, "/P", "/P");
    // Only t2 itself is renamed, from Shoes to Footwear; t3 differs from its service path just
    // because its parent changed.
    RepositoryItem t2 = topic("t2", t1, "/P/Shoes", "/P/Footwear");
    RepositoryItem t3 = topic("t3", t2, "/P/Shoes/Boots", "/P/Footwear/Boots");
    RepositoryItem t4 = topic("t4", t1, "/P/Hats", "/P/Hats");
    RepositoryItem t5 = topic("t5", t4, "/P/Hats/Caps", "/P/Hats/Beanies");
    TopicService service = new TopicService();
    service.setTopics(mTopics);
    TopicPathItemConverter converter = new TopicPathItemConverter();
    converter.setDataWarehouseRepository(mRepository);
    converter.setWarehouseItemDescriptorName("topic");
    converter.setConversionContextName("topicId");
    converter.setTopicService(service);
    converter.doStartService();

    // Converting t1 returns its own path and rewrites the changed t2 and its child t3.
    assertEquals("/P", converter.convert(map("topicId", "t1")));
    assertEquals("/P/Footwear", t2.getPropertyValue("path"));
    assertEquals("/P/Footwear/Boots", t3.getPropertyValue("path"));
    // t5 keeps its stored path although its service path differs, because its parent t4 is
    // unchanged.
    assertEquals("/P/Hats/Caps", t5.getPropertyValue("path"));
    // An id with no stored topic converts to null.
    assertNull(converter.convert(map("topicId", "unknown")));

    try {
      new TopicPathItemConverter().doStartService();
      fail();
    } catch (ServiceException e) {
      assertEquals("topicService property not specified", e.getMessage());
    }
  }

  @Test
  public void unspecifiedItemConverterReturnsTheUnspecifiedItem() throws Exception {
    RepositoryItem unspecified = item(mRepository, "segment", "code", "UNSPECIFIED");
    RepositoryItemLookupProcessor lookup = new RepositoryItemLookupProcessor();
    lookup.setRepository(mRepository);
    lookup.setItemDescriptorName("segment");
    // No lookup statement or properties are set, because this converter only asks for the
    // unspecified item.
    lookup.setUnspecifiedItemId(unspecified.getRepositoryId());
    lookup.doStartService();
    UnspecifiedItemConverter converter = new UnspecifiedItemConverter();
    converter.setLookupProcessor(lookup);
    converter.doStartService();
    // The content of the context does not matter here: the unspecified item comes back.
    assertSame(unspecified, converter.convert(map("segment", "new")));

    try {
      // Without a lookup processor, the NullPointerException comes back as the cause of a
      // ProcessorException.
      new UnspecifiedItemConverter().convert(null);
      fail();
    } catch (ProcessorException e) {
      assertEquals(NullPointerException.class, e.getCause().getClass());
    }
  }
}
