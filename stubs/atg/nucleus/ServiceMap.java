// Stand-in for the host framework: a configured map of names to components.
package atg.nucleus;

import java.util.HashMap;

/**
 * Names mapped to components.
 */
public class ServiceMap extends HashMap {
}
