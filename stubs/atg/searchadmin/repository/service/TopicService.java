// Stand-in for the host framework: the search administration's topic service.
package atg.searchadmin.repository.service;

import atg.searchadmin.repository.beans.Topic;
import atg.searchadmin.repository.service.exception.TopicIdNotFoundException;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds topics in a configured map of ids to topics.
 */
public class TopicService {

  private Map mTopics = new HashMap();

  /** Sets the map of ids to topics. */
  public void setTopics(Map pTopics) {
    mTopics = pTopics;
  }

  /** Returns the topic of the id. */
  public Topic findTopicById(String pTopicId) throws TopicIdNotFoundException {
    Topic topic = (Topic) mTopics.get(pTopicId);
    if (topic == null) {
      throw new TopicIdNotFoundException("no topic " + pTopicId);
    }
    return topic;
  }
}
