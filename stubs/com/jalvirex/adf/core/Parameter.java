/*
 * Stand-in for the ADF framework's Parameter, which is not served: named values in the order they were added.
 */
package com.jalvirex.adf.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Parameter
{
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void addParameter(String name, Object value)
    {
        values.put(name, value);
    }

    public Object getObject(String name)
    {
        return values.get(name);
    }

    public String getString(String name)
    {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public Iterator<String> keys()
    {
        return values.keySet().iterator();
    }
}
