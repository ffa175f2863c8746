// Stand-in for the host framework: RQL queries of the form "name = ?0 and name = literal".
package atg.repository.rql;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Equality comparisons joined by "and"; a value matches by its string form, an item by its id.
 */
public class RqlStatement {

  private static final Pattern COMPARISON = Pattern.compile(
    "\\s*(\\w+)\\s*=\\s*(\\?(\\d+)|true|false|-?\\d+(\\.\\d+)?|\"([^\"]*)\"|'([^']*)')\\s*");

  private List mNames = new ArrayList();
  // a parameter index (Integer), or the literal's string form
  private List mValues = new ArrayList();

  /** Parses the statement; any other form is refused. */
  public static RqlStatement parseRqlStatement(String pStatement, boolean pCache)
    throws RepositoryException
  {
    RqlStatement statement = new RqlStatement();
    // Only equality joined by "and" parses here; ATG's RQL also takes "or", "not", other
    // comparisons and ordering.
    for (String comparison : pStatement.split("(?i)\\s+and\\s+")) {
      Matcher matcher = COMPARISON.matcher(comparison);
      if (!matcher.matches()) {
        throw new RepositoryException("unsupported RQL: " + pStatement);
      }
      statement.mNames.add(matcher.group(1));
      if (matcher.group(3) != null) {
        statement.mValues.add(Integer.valueOf(matcher.group(3)));
      } else if (matcher.group(5) != null || matcher.group(6) != null) {
        statement.mValues.add(matcher.group(5) != null ? matcher.group(5) : matcher.group(6));
      } else {
        statement.mValues.add(matcher.group(2));
      }
    }
    return statement;
  }

  /** The items of the view that match, or null when none match. */
  public RepositoryItem[] executeQuery(RepositoryView pView, Object[] pParams) {
    List found = new ArrayList();
    for (Object item : pView.getItems()) {
      boolean matches = true;
      for (int i = 0; i < mNames.size() && matches; i++) {
        Object value = mValues.get(i);
        if (value instanceof Integer) {
          value = pParams[(Integer) value];
        }
        Object property = ((RepositoryItem) item).getPropertyValue((String) mNames.get(i));
        matches = Objects.equals(key(property), key(value));
      }
      if (matches) {
        found.add(item);
      }
    }
    return found.isEmpty() ? null : (RepositoryItem[]) found.toArray(new RepositoryItem[0]);
  }

  private static String key(Object pValue) {
    if (pValue instanceof RepositoryItem) {
      return ((RepositoryItem) pValue).getRepositoryId();
    }
    return pValue == null ? null : pValue.toString();
  }
}
