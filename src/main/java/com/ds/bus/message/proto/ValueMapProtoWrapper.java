/*
 * Turns a protobuf ValueMap into IValueMap: getMapValues copies each entry into a new HashMap per
 * call, keeping the key and wrapping the value in a ValueProtoWrapper. An empty protobuf map gives
 * an empty HashMap.
 */
package com.ds.bus.message.proto;

import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.data.IValue;
import com.ds.bus.message.data.IValueMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

public class ValueMapProtoWrapper implements IValueMap {

    @Nonnull
    private final BusMessageProtos.ValueMap valueMap;

    public ValueMapProtoWrapper(@Nonnull BusMessageProtos.ValueMap map) {
        this.valueMap = Objects.requireNonNull(map, "map");
    }

    @Override
    public Map<String, IValue> getMapValues() {
        final Map<String, IValue> map = new HashMap<>();
        for (Map.Entry<String, BusMessageProtos.Value> value: this.valueMap.getValuesMap().entrySet()) {
            map.put(value.getKey(), new ValueProtoWrapper(value.getValue()));
        }
        return map;
    }

}
