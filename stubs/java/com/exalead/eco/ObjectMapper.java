// Stand-in for the search platform's JSON object mapper, which can't be had here; written on jackson-databind.
package com.exalead.eco;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper.DefaultTypeResolverBuilder;
import com.fasterxml.jackson.databind.ObjectMapper.DefaultTyping;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.impl.LaissezFaireSubTypeValidator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

/**
 * Reads and writes objects by their fields, whatever their visibility, ignoring getters and
 * setters. Unknown properties are ignored. A value held in a field declared with an abstract class
 * carries its class name in an "@class" property, so it is read back into the same class; lists,
 * maps and concrete classes carry none.
 */
public class ObjectMapper {

    private final com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();

    public ObjectMapper() {
        this(false);
    }

    /**
     * @param indent whether written JSON is pretty-printed.
     */
    public ObjectMapper(boolean indent) {
        mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
                .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
                .configure(SerializationFeature.INDENT_OUTPUT, indent)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
        mapper.setDefaultTyping(new DefaultTypeResolverBuilder(DefaultTyping.NON_CONCRETE_AND_ARRAYS, LaissezFaireSubTypeValidator.instance) {
            @Override
            public boolean useForType(JavaType t) {
                return t.isAbstract() && !t.isInterface();
            }
        }.init(JsonTypeInfo.Id.CLASS, null).inclusion(JsonTypeInfo.As.PROPERTY));
    }

    /**
     * Writes the JSON of the object; the writer is left open.
     */
    public void serialize(Writer writer, Object object) throws IOException {
        mapper.writeValue(writer, object);
    }

    public <T> T deserialize(InputStream inputStream, Class<T> clazz) throws IOException {
        return mapper.readValue(inputStream, clazz);
    }

    public <T> T deserialize(String json, Class<T> clazz) throws IOException {
        return mapper.readValue(json, clazz);
    }
}
