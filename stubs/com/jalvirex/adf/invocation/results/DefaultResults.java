/*
 * Stand-in for the ADF framework's DefaultResults, which is not served: reads errorNo of a JSON result.
 */
package com.jalvirex.adf.invocation.results;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultResults
{
    private final String result;

    public DefaultResults(String result)
    {
        this.result = result;
    }

    /**
     * errorNo of the result, or -1 when the result is no JSON object with a numeric errorNo.
     */
    public int errorCode()
    {
        try
        {
            return new JSONObject(result).getInt("errorNo");
        }
        catch (JSONException e)
        {
            return -1;
        }
    }
}
