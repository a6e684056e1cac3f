/*
 * Maps each response format to one parser instance, created once when the enum loads and shared by
 * every request that uses that format. Because the instance is shared, a parser must not keep
 * state from one request to the next. getParser returns a wildcard type, so callers cast it to the
 * result type they expect.
 */
package com.pelvivex.minifisher.http;

import com.pelvivex.minifisher.http.parser.ApiResultParser;
import com.pelvivex.minifisher.http.parser.BinaryParser;
import com.pelvivex.minifisher.http.parser.DataParser;
import com.pelvivex.minifisher.http.parser.JsonArrayParser;
import com.pelvivex.minifisher.http.parser.JsonObjectParser;
import com.pelvivex.minifisher.http.parser.TextParser;

public enum DataType {
    JSON_OBJECT (new JsonObjectParser()),
    JSON_ARRAY (new JsonArrayParser()),
    TEXT (new TextParser()),
    BINARY (new BinaryParser()),
    API ( new ApiResultParser());

    DataParser<?> parser;

    DataType(DataParser<?> parser) {
        this.parser = parser;
    }

    public DataParser<?> getParser() {
        return parser;
    }
}
