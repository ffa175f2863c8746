package atg.reporting.datawarehouse.process.converter;

import atg.beans.DynamicBeans;
import atg.nucleus.ServiceException;
import atg.reporting.datawarehouse.process.ProcessorException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.searchadmin.repository.beans.Topic;
import atg.searchadmin.repository.service.TopicService;
import atg.searchadmin.repository.service.exception.TopicIdNotFoundException;

/**
 * Converts search Topic id value into the Topic path.  
 * Source is String value, this should be the name of the request context parameter,
 * which contains this value.
 *
 */
public class TopicPathItemConverter extends BaseConverter {

  public static String CLASS_VERSION =
    "$Id: //product/ARF/version/10.0.3/ARF/DW/Search/classes/atg/reporting/datawarehouse/process/converter/TopicPathItemConverter.java#2 $$Change: 651448 $";

  RqlStatement mTopicStatement;
  RqlStatement mParentTopicStatement;
  private TopicService mTopicService;
  
  // the conversion context item name property
  protected String mConversionContextName;
  
  /* -------------------------------------------------------------- */
  /**
   * get topic service of the converter
   */
  public TopicService getTopicService(){
    return mTopicService;
  } 

  /**
   * set topic service of the converter
   */
  public void setTopicService(TopicService pTopicService){
    mTopicService = pTopicService;
  }  
  /* -------------------------------------------------------------- */
  /**
   * Get the pipeline parameter name which point to the item id
   */
  public String getConversionContextName() {
    return mConversionContextName;
  }

  /**
   * Set the pipeline parameter name which point to the item id
   */
  public void setConversionContextName(String pConversionContextName) {
     mConversionContextName = pConversionContextName;
  }
  
  /* -------------------------------------------------------------- */
  /**
   * Get the name of the property used to query the warehouse
   * repository view
   */
  protected String mTopicQueryPropertyName = "topicId";

  /**
   * Get the name of the property used to query the warehouse
   * repository view
   */
  public String getTopicQueryPropertyName() {
    return mTopicQueryPropertyName;
  }

  /**
   * Set the name of the property used to query the warehouse
   * repository view
   */
  public void setTopicQueryPropertyName(String pTopicQueryPropertyName) {
     mTopicQueryPropertyName = pTopicQueryPropertyName;
  }

  protected String mParentTopicQueryPropertyName = "parentTopic";

  /**
  * Get the name of the parent topic property used to query the warehouse
  * repository view
  */
 public String getParentTopicQueryPropertyName() {
   return mParentTopicQueryPropertyName;
 }

 /**
  * Set the name of the parent topic property used to query the warehouse
  * repository view
  */
 public void setParentTopicQueryPropertyName(String pParentTopicQueryPropertyName) {
    mParentTopicQueryPropertyName = pParentTopicQueryPropertyName;
 }
  /* -------------------------------------------------------------- */
 /**
  * Get the name of the topic path property of the warehouse items.
  */
  protected String mPathPropertyName = "path";

  public String getPathPropertyName() {
    return mPathPropertyName;
  }

  public void setPathPropertyName(String pPathPropertyName) {
     mPathPropertyName = pPathPropertyName;
  }

  
  /* -------------------------------------------------------------- */

  public void doStartService() throws ServiceException {
    // Refuses to start without a TopicService, since convert dereferences it unconditionally.
    if (getTopicService() == null){
      throw new ServiceException("topicService property not specified");
    }
    super.doStartService();
  }

  /**
   * Obtain the topic path by service component using the topic id held in the
   * pConversionContextName property of the context object.
   *
   * @return Object converted 
   */
  public Object convert(Object context) throws ProcessorException {
    try {
      // obtain topic id
      Object topicPath = null;
      Topic topic = null; 
      // The cast requires the context property to hold a String id.
      String topicId =
        (String) DynamicBeans.getPropertyValue(context, getConversionContextName());
      // These item values are used during reporting process to fill the DW,
      // and we need to know immediately, if such an item exists or not.
      try{
        // A missing topic is handled the same way whether the service throws
        // TopicIdNotFoundException or returns null.
        topic = mTopicService.findTopicById(topicId);
      }
      catch (TopicIdNotFoundException tne){
        // ignore the exception
      }
      if (topic == null){
        if (isLoggingWarning()){
          logWarning("Topic item was not found by TopicService component for id = " + topicId);
        }
        // Returning null tells the caller that no topic path exists for this id.
        return null;
      }
      topicPath = topic.getTopicPath();
      
      // check if we need to update the topic path of all the subtopics,
      // in case the path of this item was changed (a.k.a renamed)
      RepositoryView view = getWarehouseItemView();
      RqlStatement statement = getTopicRqlStatement();
      // Only the first matching most-recent warehouse row is used; its repository id, not the
      // topic id, becomes the parent key searched by updateChildsPath.
      RepositoryItem [] items = statement.executeQuery(view, new String [] {topicId});
      if (items != null && items.length > 0){
        updateChildsPath(items[0].getRepositoryId());
      }
      return topicPath;
    } catch (Throwable throwable) {
      throw new ProcessorException(throwable);
    }
  }

  /**
   * Walks down the warehouse topic tree from the given repository id, rewriting each child whose
   * stored path differs from the service's current path.
   */
  private void updateChildsPath(String pParentRepositoryId) throws RepositoryException {
    RepositoryView view = getWarehouseItemView();
    RqlStatement statement = getParentTopicRqlStatement();
    RepositoryItem [] items = statement.executeQuery(view, new String [] {pParentRepositoryId});
    
    if (items != null && items.length > 0){
      for (int i = 0; i < items.length ; i++){
        RepositoryItem item = items[i];
        Topic topic = null;
        // Try to get topic path from both TopicService and TopicPath DW item, compare them
        // If they are different, update DW path item and go recursively more deep
        try{
          topic = mTopicService.findTopicById((String)item.getPropertyValue(getTopicQueryPropertyName()));
        }
        catch (TopicIdNotFoundException tne){
          // ignore the exception
        }
        if (topic == null){
          if (isLoggingWarning()){
            logWarning("Topic item was not found by TopicService component for id = " + item.getPropertyValue(getTopicQueryPropertyName()));
          }
        } else {
          String dwTopicPath = (String) item.getPropertyValue(getPathPropertyName());
          String topicPath = topic.getTopicPath();
          // Updating and repeating recursively only if paths are different
          if ((topicPath != null && dwTopicPath != null && !topicPath.equals(dwTopicPath)) ||
               (topicPath == null && dwTopicPath != null) ||
               (topicPath != null && dwTopicPath == null)){
            MutableRepositoryItem dimItem = RepositoryUtils.getMutableRepositoryItem(item);
            dimItem.setPropertyValue(getPathPropertyName(), topicPath);
            // Each changed child is written before its own children are visited, so a failure
            // partway leaves earlier levels already updated.
            getDataWarehouseRepository().updateItem(dimItem);
            // Recursion depth equals the depth of the changed subtree, so a very deep hierarchy
            // can exhaust the stack.
            updateChildsPath(item.getRepositoryId());
          }
        }
      }
    }
  }
  
  /**
   * Obtain the RQL statement to use for querying topic repository view with given topic id,
   * and being the most recent version.
   *
   * @return initialized RqlStatement instance
   */
  protected RqlStatement getTopicRqlStatement()
      throws RepositoryException {
    // The parsed statement is cached on first use, so changing topicQueryPropertyName afterwards
    // has no effect on queries.
    if (mTopicStatement == null){
      String query = getTopicQueryPropertyName() + " = ?0 and mostRecent = true";
      mTopicStatement = RqlStatement.parseRqlStatement(query, true);
    }
    return mTopicStatement;
  }
  
  /**
   * Obtain the RQL statement to use for querying topic repository view with given parent topic,
   * and being the most recent version.
   *
   * @return initialized RqlStatement instance
   */
  protected RqlStatement getParentTopicRqlStatement()
      throws RepositoryException {
    // Cached like the topic statement; later changes to parentTopicQueryPropertyName are ignored
    // once parsed.
    if (mParentTopicStatement == null){
      String query = getParentTopicQueryPropertyName() + " = ?0 and mostRecent = true";
      mParentTopicStatement = RqlStatement.parseRqlStatement(query, true);
    }
    return mParentTopicStatement;
  }  
  
}
