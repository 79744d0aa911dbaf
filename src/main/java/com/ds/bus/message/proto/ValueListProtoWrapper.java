/*
 * Turns a protobuf ValueList into IValueList by wrapping each element in a ValueProtoWrapper, in
 * list order, inside a new ArrayList built on every call to getValues; an empty list yields an
 * empty result.
 */
package com.ds.bus.message.proto;

import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.data.IValue;
import com.ds.bus.message.data.IValueList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class ValueListProtoWrapper implements IValueList {

    @Nonnull
    private final BusMessageProtos.ValueList list;

    public ValueListProtoWrapper(BusMessageProtos.ValueList list) {
        this.list = Objects.requireNonNull(list, "list");
    }

    @Override
    public List<IValue> getValues() {
        List<IValue> values = new ArrayList<>();
        for (final BusMessageProtos.Value value : this.list.getValuesList()) {
            values.add(new ValueProtoWrapper(value));
        }
        return values;
    }
}
