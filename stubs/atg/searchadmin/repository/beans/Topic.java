// Stand-in for the host framework: a search topic.
package atg.searchadmin.repository.beans;

/**
 * A topic with its path.
 */
public class Topic {

  private String mTopicPath;

  /** The topic's path. */
  public String getTopicPath() {
    return mTopicPath;
  }

  /** Sets the topic's path. */
  public void setTopicPath(String pTopicPath) {
    mTopicPath = pTopicPath;
  }
}
