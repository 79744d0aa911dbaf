/*
 * Presents a protobuf Item as an IItem: identifier and type are read straight from the message,
 * and the attribute map is rebuilt with each protobuf Value wrapped in a ValueProtoWrapper.
 */
package com.ds.bus.message.proto;

import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.data.IItem;
import com.ds.bus.message.data.IValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

public class ItemProtoWrapper implements IItem {
    @Nonnull
    private final BusMessageProtos.Item protoItem;

    public ItemProtoWrapper(BusMessageProtos.Item protoItem) {
        this.protoItem = Objects.requireNonNull(protoItem, "protoItem");
    }

    @Override
    public Map<String, IValue> getAttributes() {
        // A new HashMap is built on every call, so callers may change it without touching the
        // message; an item with no attributes yields an empty map.
        Map<String, IValue> map = new HashMap<>();
        for (String key : protoItem.getAttributesMap().keySet()) {
            map.put(key, new ValueProtoWrapper(protoItem.getAttributesOrDefault(key, null)));
        }
        return map;
    }

    @Override
    public String getIdentifier() {
        return protoItem.getIdentifier();
    }

    @Override
    public String getType() {
        return protoItem.getType();
    }

    @Override
    public String toString() {
        return protoItem.toString();
    }
}
