// Stand-in for the host framework: reads and writes properties of maps, items and JavaBeans.
package atg.beans;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Property access by name, or by a dot-separated path such as "a.b".
 */
public class DynamicBeans {

  /** The value of a property of a map, an item or a bean. */
  public static Object getPropertyValue(Object pBean, String pName)
    throws PropertyNotFoundException
  {
    if (pBean instanceof Map) {
      return ((Map) pBean).get(pName);
    }
    if (pBean instanceof RepositoryItem) {
      return ((RepositoryItem) pBean).getPropertyValue(pName);
    }
    return invoke(descriptor(pBean, pName).getReadMethod(), pBean, new Object[0], pName);
  }

  /** The value at a path; a null part way along reads as null. */
  public static Object getSubPropertyValue(Object pBean, String pPath)
    throws PropertyNotFoundException
  {
    Object value = pBean;
    for (String name : pPath.split("\\.")) {
      if (value == null) {
        return null;
      }
      value = getPropertyValue(value, name);
    }
    return value;
  }

  /** Sets the value at a path. */
  public static void setSubPropertyValue(Object pBean, String pPath, Object pValue)
    throws PropertyNotFoundException
  {
    int dot = pPath.lastIndexOf('.');
    Object target = dot < 0 ? pBean : getSubPropertyValue(pBean, pPath.substring(0, dot));
    String name = pPath.substring(dot + 1);
    if (target instanceof Map) {
      ((Map) target).put(name, pValue);
    } else if (target instanceof MutableRepositoryItem) {
      ((MutableRepositoryItem) target).setPropertyValue(name, pValue);
    } else if (target == null) {
      throw new PropertyNotFoundException("null part way along " + pPath);
    } else {
      invoke(descriptor(target, name).getWriteMethod(), target, new Object[] {pValue}, name);
    }
  }

  /** Sets the value at a path, converted from a string to the type of the property. */
  public static void setSubPropertyValueFromString(Object pBean, String pPath, String pValue)
    throws PropertyNotFoundException
  {
    int dot = pPath.lastIndexOf('.');
    Object target = dot < 0 ? pBean : getSubPropertyValue(pBean, pPath.substring(0, dot));
    String name = pPath.substring(dot + 1);
    Class type;
    if (target instanceof Map || target instanceof RepositoryItem) {
      Object current = getPropertyValue(target, name);
      type = current == null ? String.class : current.getClass();
    } else if (target == null) {
      throw new PropertyNotFoundException("null part way along " + pPath);
    } else {
      type = descriptor(target, name).getPropertyType();
    }
    Object value = pValue;
    if (!type.isAssignableFrom(String.class)) {
      Class wrapper = MethodType.methodType(type).wrap().returnType();
      try {
        value = wrapper.getMethod("valueOf", String.class).invoke(null, pValue);
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException("can't convert \"" + pValue + "\" to " + type, e);
      }
    }
    setSubPropertyValue(target, name, value);
  }

  private static PropertyDescriptor descriptor(Object pBean, String pName)
    throws PropertyNotFoundException
  {
    try {
      for (PropertyDescriptor descriptor :
             Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors()) {
        if (descriptor.getName().equals(pName)) {
          return descriptor;
        }
      }
    } catch (IntrospectionException e) {
      // reported as not found below
    }
    throw new PropertyNotFoundException("no property " + pName + " in " + pBean.getClass());
  }

  private static Object invoke(Method pMethod, Object pBean, Object[] pArgs, String pName)
    throws PropertyNotFoundException
  {
    if (pMethod == null) {
      throw new PropertyNotFoundException("property " + pName + " can't be accessed");
    }
    try {
      return pMethod.invoke(pBean, pArgs);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("property " + pName + " failed", e);
    }
  }
}
