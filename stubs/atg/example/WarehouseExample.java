// Does the host's part: creates and configures every component as the host framework would,
// starts each, and runs them in one chain on a pipeline object built from the arguments.
package atg.example;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;
import atg.reporting.datawarehouse.loader.DynamicHashValueGroupLoader;
import atg.reporting.datawarehouse.process.CustomTermConverterProcessor;
import atg.reporting.datawarehouse.process.RepositoryItemLookupProcessor;
import atg.reporting.datawarehouse.process.SearchSwitchedLookupProcessor;
import atg.reporting.datawarehouse.process.SearchUpdateRepositoryItemsProcessor;
import atg.reporting.datawarehouse.process.calculators.BaseSearchCalculator;
import atg.reporting.datawarehouse.process.calculators.LimitLengthCalculator;
import atg.reporting.datawarehouse.process.calculators.NotEmptyCalculator;
import atg.reporting.datawarehouse.process.calculators.ReplacementCalculator;
import atg.reporting.datawarehouse.process.calculators.UrlKeyCalculator;
import atg.reporting.datawarehouse.process.converter.TopicPathItemConverter;
import atg.reporting.datawarehouse.process.converter.UnspecifiedItemConverter;
import atg.repository.MemoryRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.searchadmin.repository.beans.Topic;
import atg.searchadmin.repository.service.TopicService;
import atg.service.pipeline.PipelineProcessor;
import atg.service.pipeline.PipelineResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;

/**
 * The host's part: runs every component once on a pipeline object.
 * Arguments are name=value; a value with commas becomes a list.
 */
public class WarehouseExample {

  static MemoryRepository sRepository = new MemoryRepository();

  /** Builds the warehouse, the components and the pipeline object, and runs the chain. */
  public static void main(String[] pArgs) throws Exception {
    TransactionManagerImpl transactionManager = new TransactionManagerImpl();
    sRepository.setTransactionManager(transactionManager);

    // the warehouse: dimension items, each dimension with an UNSPECIFIED item
    String unspecifiedSite = dimension("site", "code", "default", "store");
    String unspecifiedAdapter = dimension("dictionaryAdapter", "name", "catalog", "colors");
    String unspecifiedSegment = dimension("segment", "code", "new", "returning");
    MutableRepositoryItem shoes = item("customTerm", "term", "shoes");
    shoes.setPropertyValue("adapter", sRepository.getView("dictionaryAdapter").getItems().iterator().next());
    // topics: stored paths, and the topic service's current ones, where t2 was renamed
    MutableRepositoryItem t1 = topic("t1", null, "/Products");
    MutableRepositoryItem t2 = topic("t2", t1, "/Products/Shoes");
    topic("t3", t2, "/Products/Shoes/Boots");
    topic("t4", null, "/Help");
    Map topics = new HashMap();
    topics.put("t1", path("/Products"));
    topics.put("t2", path("/Products/Footwear"));
    topics.put("t3", path("/Products/Footwear/Boots"));
    topics.put("t4", path("/Help"));
    TopicService topicService = new TopicService();
    topicService.setTopics(topics);

    // the components, configured as the host would
    ReplacementCalculator replacement = new ReplacementCalculator();
    replacement.setNullProperties(map("site", "default", "searchType", "product"));
    LimitLengthCalculator limitLength = new LimitLengthCalculator();
    limitLength.setInputPropertyNames(new String[] {"query"});
    limitLength.setOutputPropertyNames(new String[] {"query"});
    limitLength.setLimitLengths(new Integer[] {20});
    UrlKeyCalculator urlKey = new UrlKeyCalculator();
    urlKey.setInputPropertyName("url");
    urlKey.setOutputPropertyName("urlKey");
    NotEmptyCalculator notEmpty = new NotEmptyCalculator();
    notEmpty.setInputPropertyName("customTerms");
    notEmpty.setOutputPropertyName("hasCustomTerms");
    BaseSearchCalculator passThrough = new BaseSearchCalculator();
    CustomTermConverterProcessor customTerms = new CustomTermConverterProcessor();
    customTerms.setCustomTermPropertyName("customTerms");
    customTerms.setDictionaryAdapterPropertyName("dictionaryAdapters");
    customTerms.setCustomDataPropertyName("customData");
    SearchSwitchedLookupProcessor siteLookup = new SearchSwitchedLookupProcessor();
    lookup(siteLookup, "site", "code = ?0", "site", unspecifiedSite);
    siteLookup.setResultParameterName("siteItem");
    siteLookup.setSwitcherPropertyName("searchType");
    siteLookup.setSwitcherValue("product");
    RepositoryItemLookupProcessor adapterLookup = new RepositoryItemLookupProcessor();
    lookup(adapterLookup, "dictionaryAdapter", "name = ?0", "adapterName", unspecifiedAdapter);
    DynamicHashValueGroupLoader loader = new DynamicHashValueGroupLoader();
    loader.setRepository(sRepository);
    loader.setTransactionManager(transactionManager);
    loader.setMemberItemDescriptorName("customTerm");
    loader.setMemberLookupPropertyName("term");
    loader.setParameters(new String[] {"term", "adapter"});
    loader.setAdditionalCopyFields(new String[] {"label"});
    ServiceMap handlers = new ServiceMap();
    handlers.put("adapter", adapterLookup);
    loader.setRelatedHandlersMapping(handlers);
    loader.setRelatedLookupParametersMapping(map("adapterName", "adapter"));
    TopicPathItemConverter topicPath = new TopicPathItemConverter();
    topicPath.setDataWarehouseRepository(sRepository);
    topicPath.setWarehouseItemDescriptorName("topic");
    topicPath.setTopicService(topicService);
    topicPath.setConversionContextName("topicId");
    RepositoryItemLookupProcessor segmentLookup = new RepositoryItemLookupProcessor();
    lookup(segmentLookup, "segment", "code = ?0", "segment", unspecifiedSegment);
    UnspecifiedItemConverter segment = new UnspecifiedItemConverter();
    segment.setLookupProcessor(segmentLookup);
    SearchUpdateRepositoryItemsProcessor update = new SearchUpdateRepositoryItemsProcessor();
    update.setRepository(sRepository);
    update.setRepositoryItemDescriptorName("topic");
    update.setSearchRqlStatement(RqlStatement.parseRqlStatement("topicId = ?0 and mostRecent = true", true));
    update.setSearchProperties(new String[] {"topicId"});
    update.setRepositoryItemFixedValues(map("searched", "true"));
    update.setRepositoryItemValues(map("lastQuery", "query"));
    update.setUpdatePropertyNames(new String[] {"fact"});
    update.setUpdatePropertyFixedValues(map("count", "1"));
    update.setUpdatePropertyValues(map("query", "query", "urlKey", "urlKey",
      "site", "siteItem", "topicPath", "topicPath", "segment", "segment"));
    GenericService[] components = {replacement, limitLength, urlKey, notEmpty, passThrough,
      customTerms, siteLookup, adapterLookup, loader, topicPath, segmentLookup, segment, update};
    for (int i = 0; i < components.length; i++) {
      components[i].doStartService();
    }

    // the pipeline object
    Map param = new TreeMap();
    String[] args = pArgs.length > 0 ? pArgs : new String[] {"query=red leather boots for winter hiking",
      "url=http://shop.example/search?q=boots", "customTerms=shoes,boots",
      "dictionaryAdapters=catalog,colors", "topicId=t1", "searchType=product"};
    for (int i = 0; i < args.length; i++) {
      String[] pair = args[i].split("=", 2);
      param.put(pair[0], pair[1].contains(",") ? new ArrayList(Arrays.asList(pair[1].split(","))) : pair[1]);
    }
    param.put("fact", sRepository.createItem("searchFact"));

    // the chain
    PipelineResult result = new PipelineResult() {};
    PipelineProcessor[] chain = {replacement, limitLength, urlKey, notEmpty, passThrough,
      customTerms, siteLookup};
    for (int i = 0; i < chain.length; i++) {
      chain[i].runProcess(param, result);
    }
    if (param.get("customData") != null) {
      param.put("customTermItems", Arrays.asList(loader.findMembers((List) param.get("customData"))));
    }
    param.put("topicPath", topicPath.convert(param));
    param.put("segment", segment.convert(param));
    update.runProcess(param, result);

    System.out.println("Pipeline object:");
    for (Object entry : param.entrySet()) {
      System.out.println("  " + entry);
    }
    System.out.println("Warehouse items:");
    System.out.print(sRepository.toString().replaceAll("(?m)^", "  "));
  }

  static void lookup(RepositoryItemLookupProcessor pLookup, String pDescriptor,
    String pRql, String pProperty, String pUnspecifiedId) throws Exception
  {
    pLookup.setRepository(sRepository);
    pLookup.setItemDescriptorName(pDescriptor);
    pLookup.setLookupRqlStatement(RqlStatement.parseRqlStatement(pRql, true));
    pLookup.setLookupProperties(new String[] {pProperty});
    pLookup.setUnspecifiedItemId(pUnspecifiedId);
  }

  // stores the items of a dimension, and its UNSPECIFIED item, whose id it returns
  static String dimension(String pDescriptor, String pProperty, String pValue1, String pValue2)
    throws Exception
  {
    item(pDescriptor, pProperty, pValue1);
    item(pDescriptor, pProperty, pValue2);
    return item(pDescriptor, pProperty, "UNSPECIFIED").getRepositoryId();
  }

  static MutableRepositoryItem item(String pDescriptor, String pProperty, Object pValue) throws Exception {
    MutableRepositoryItem item = sRepository.createItem(pDescriptor);
    item.setPropertyValue(pProperty, pValue);
    sRepository.addItem(item);
    return item;
  }

  static MutableRepositoryItem topic(String pId, Object pParent, String pPath) throws Exception {
    MutableRepositoryItem topic = item("topic", "topicId", pId);
    topic.setPropertyValue("parentTopic", pParent);
    topic.setPropertyValue("path", pPath);
    topic.setPropertyValue("mostRecent", Boolean.TRUE);
    topic.setPropertyValue("searched", Boolean.FALSE);
    return topic;
  }

  static Topic path(String pPath) {
    Topic topic = new Topic();
    topic.setTopicPath(pPath);
    return topic;
  }

  static Map map(String... pPairs) {
    Map map = new HashMap();
    for (int i = 0; i < pPairs.length; i += 2) {
      map.put(pPairs[i], pPairs[i + 1]);
    }
    return map;
  }
}
