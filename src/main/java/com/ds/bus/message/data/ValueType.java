package com.ds.bus.message.data;

/**
 * Value type.
 *
 */
public enum ValueType {
    /**
     * Double value (64bits);
     */
    DOUBLE,
    /**
     * Float value (32bits);
     */
    FLOAT,
    /**
     * integer value (32bits);
     */
    INTEGER,
    /**
     * Long value (64bits);
     */
    LONG,
    /**
     * Boolean value;
     */
    BOOLEAN,
    /**
     * {@link String} object value;
     */
    STRING,
    /**
     * Byte array value;
     */
    BYTES,
    /**
     * {@code List} of {@link IValue}.
     */
    LIST,
    /**
     * {@code Map} of {@link IValue}.
     */
    MAP,
    /**
     * Unknown type.
     */
    VALUE_NOT_SET
}
