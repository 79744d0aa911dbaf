/*
 * A mutable name and value pair, with a copy constructor, chaining withers and value equality over
 * both strings.
 */
package com.ds.apollo.crawler.service.config.v2;

import java.util.Objects;

/**
 * A name and value pair set on an endpoint.
 */
public class Property {
    String name;
    String value;

    public Property() {
    }

    /**
     * Strings are immutable, so copying the two references is a full copy.
     */
    public Property(Property other) {
        this.name = other.getName();
        this.value = other.getValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Property copy() {
        return new Property(this);
    }

    /**
     * Sets the name on this object and returns it, so name and value can be set in one chain.
     */
    public Property withName(String name) {
        this.name = name;
        return this;
    }

    public Property withValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal properties share a hash.
        return Objects.hash(name, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Requires identical classes, so a subclass instance is never equal to this class.
        if (getClass() != obj.getClass()) {
            return false;
        }

        Property other = (Property)obj;

        return Objects.equals(this.name, other.name) &&
                Objects.equals(this.value, other.value);
    }

    @Override
    public String toString() {
        // A null field is printed as the text null.
        return "Property{" +
                "name=" + name +
                ", value=" + value +
                "}";
    }
}
