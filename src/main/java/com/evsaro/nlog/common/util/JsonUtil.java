/*
 * Wraps one shared Jackson ObjectMapper, configured once in the static block, to turn objects into
 * text and parse text back into beans.
 */
package com.evsaro.nlog.common.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.SimpleDateFormat;

public class JsonUtil {
    private static ObjectMapper mapper = new ObjectMapper();

    static {
        // Null properties are omitted from the output, and unknown input properties are ignored
        // rather than failing.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Parsing accepts unquoted field names and single-quoted strings.
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES,true);
        // Field names are written without quotes, so the text this writes is not standard JSON.
        mapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES,false);
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    public static String toJson(Object obj) throws Exception {
        return mapper.writeValueAsString(obj);
    }
    
    public static <T> T toBean(String content, Class<T> cls) throws Exception {
        return mapper.readValue(content, cls);
    }
}
