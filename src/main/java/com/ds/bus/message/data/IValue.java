package com.ds.bus.message.data;

/**
 * Read-only access to a typed value.
 *
 */
public interface IValue {

    /**
     * TypeDefinitionFactory reads the serialized ClassDefinition of the content attribute through
     * this.
     */
    public String getStringValue();

    public Object getValue();

    public ValueType getValueType();

}
