/*
 * Holds a string-keyed map of HttpData entries, created as an empty HashMap.
 */
package com.obridex.object.httpObject;

import java.util.HashMap;
import java.util.Map;

public class HttpDataPendingList {
    /**
     * Keys are unique, so putting a second HttpData under an existing key replaces the first.
     */
    public Map<String, HttpData> httpDataList = new HashMap<String, HttpData>();
}
