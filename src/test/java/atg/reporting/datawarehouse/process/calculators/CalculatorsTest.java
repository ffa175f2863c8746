/*
 * Runs four calculators against maps, where a dotted name such as request.title reaches into a
 * nested map, and checks the value written to each output path and the outcome for null or missing
 * input.
 */
package atg.reporting.datawarehouse.process.calculators;

import static atg.reporting.datawarehouse.Warehouse.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class CalculatorsTest {

  @Test
  public void limitLengthCutsEachInputToItsLimit() throws Exception {
    LimitLengthCalculator calculator = new LimitLengthCalculator();
    // Inputs, outputs and limits pair up by position, and the third input is absent from the map.
    calculator.setInputPropertyNames(new String[] {"query", "request.title", "missing"});
    calculator.setOutputPropertyNames(new String[] {"shortQuery", "request.title", "missingOut"});
    calculator.setLimitLengths(new Integer[] {4, 4, 4});
    Map param = map("query", "abcdef", "request", map("title", "abc"), "missingOut", "old");
    calculator.runProcess(param, null);
    // abcdef is cut to 4 characters, giving abcd under a new key, while the input keeps its full
    // text.
    assertEquals("abcd", param.get("shortQuery"));
    assertEquals("abcdef", param.get("query"));
    // abc already fits within 4 and is written back unchanged.
    assertEquals("abc", ((Map) param.get("request")).get("title"));
    // A missing input writes null over the older output value.
    assertNull(param.get("missingOut"));

    // With fewer limits than inputs, the run changes nothing in the map.
    calculator.setLimitLengths(new Integer[] {4});
    param = map("query", "abcdef");
    calculator.runProcess(param, null);
    assertEquals(map("query", "abcdef"), param);
  }

  @Test
  public void notEmptyTellsNonEmptyCollectionsAndArrays() throws Exception {
    NotEmptyCalculator calculator = new NotEmptyCalculator();
    calculator.setInputPropertyName("in");
    calculator.setOutputPropertyName("out");
    Object[] inputs = {Arrays.asList("a"), new Object[] {"a"}, new ArrayList(), new Object[0], null, "a"};
    // Only a non-empty collection or array gives true; empty ones, null and a plain string give
    // false, and every case returns RETCODE_OK.
    boolean[] expected = {true, true, false, false, false, false};
    for (int i = 0; i < inputs.length; i++) {
      Map param = map("in", inputs[i]);
      assertEquals(BaseSearchCalculator.RETCODE_OK, calculator.runProcess(param, null));
      assertEquals("input " + i, expected[i], param.get("out"));
    }
  }

  @Test
  public void replacementFillsNullPropertiesOnly() throws Exception {
    ReplacementCalculator calculator = new ReplacementCalculator();
    calculator.setNullProperties(map("site", "default", "request.locale", "en", "query", "none"));
    // site and request.locale are null, so they get their replacements, while query already holds
    // shoes and keeps it.
    Map param = map("request", map(), "query", "shoes");
    calculator.runProcess(param, null);
    assertEquals("default", param.get("site"));
    assertEquals("en", ((Map) param.get("request")).get("locale"));
    assertEquals("shoes", param.get("query"));
  }

  @Test
  public void urlKeyIsHashAndAtMostTwoHundredCharacters() throws Exception {
    UrlKeyCalculator calculator = new UrlKeyCalculator();
    calculator.setInputPropertyName("url");
    calculator.setOutputPropertyName("urlKey");
    String url = "http://shop.example/" + "x".repeat(300);
    Map param = map("url", url);
    calculator.runProcess(param, null);
    // For an input longer than 200 characters, the key is the string's hashCode followed by its
    // first 200 characters.
    assertEquals(url.hashCode() + url.substring(0, 200), param.get("urlKey"));

    param = map("url", null);
    calculator.runProcess(param, null);
    // A null input still writes a non-null key instead of null.
    assertEquals("", param.get("urlKey"));
  }
}
