package com.amap.api.col.trace;

import java.util.LinkedHashMap;

/**
 * The headers a push connection sends.
 */
public class HeaderMap extends LinkedHashMap<String, String> {
}
