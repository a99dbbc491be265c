package com.briritor.kernel.net.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields or headers of a request, in insertion order.
 */
public class RequestParams {
    public final Map<String, String> values = new LinkedHashMap<>();
}
