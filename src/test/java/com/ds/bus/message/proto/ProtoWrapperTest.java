/*
 * Checks the wrappers that expose protobuf messages through the bus's data interfaces.
 * ValueProtoWrapper must report a ValueType for every case a Value can hold, including an unset
 * one, render lists and bytes as strings, and wrap nested maps. NotificationProtoWrapper must pass
 * each field through, give null for unset strings and an unset timestamp, and read an unset kind
 * as SUCCESS.
 */
package com.ds.bus.message.proto;

import static org.junit.jupiter.api.Assertions.*;

import com.ds.bus.message.BusMessageProtos.*;
import com.ds.bus.message.data.IValueMap;
import com.ds.bus.message.data.NotificationKind;
import com.ds.bus.message.data.ValueType;
import com.google.protobuf.ByteString;
import com.google.protobuf.Timestamp;

import java.time.Instant;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ProtoWrapperTest {

    @Test
    void valuesGiveTheirType() {
        Value one = Value.newBuilder().setInteger(1).build();
        Value map = Value.newBuilder().setMap(ValueMap.newBuilder().putValues("k", one)).build();
        // One Value per ValueType. Value.getDefaultInstance has no case set and must map to
        // VALUE_NOT_SET.
        Map<ValueType, Value> values = Map.of(ValueType.DOUBLE, Value.newBuilder().setDouble(1.5).build(),
                ValueType.FLOAT, Value.newBuilder().setFloat(2.5f).build(), ValueType.INTEGER, one,
                ValueType.LONG, Value.newBuilder().setLong(3L).build(), ValueType.BOOLEAN, Value.newBuilder().setBoolean(true).build(),
                ValueType.STRING, Value.newBuilder().setString("s").build(), ValueType.BYTES, Value.newBuilder().setBytes(ByteString.EMPTY).build(),
                ValueType.LIST, Value.newBuilder().setList(ValueList.newBuilder().addValues(one).addValues(one)).build(),
                ValueType.MAP, map, ValueType.VALUE_NOT_SET, Value.getDefaultInstance());
        // The type's name is the failure message, so a mismatch names the case that failed.
        values.forEach((type, value) -> assertEquals(type, new ValueProtoWrapper(value).getValueType(), type.name()));

        // A list of two integers 1 renders as "1,1": its items joined by commas, with no spaces.
        assertEquals("1,1", new ValueProtoWrapper(values.get(ValueType.LIST)).getStringValue());
        // The bytes are read as UTF-8, so the two-byte "é" comes back intact.
        assertEquals("{\"a\":\"é\"}", new ValueProtoWrapper(Value.newBuilder().setBytes(ByteString.copyFromUtf8("{\"a\":\"é\"}")).build()).getStringValue());
        // A map value comes back as an IValueMap of wrapped values, and the integer under "k"
        // reads back as 1.
        assertEquals(1, ((IValueMap) new ValueProtoWrapper(map).getValue()).getMapValues().get("k").getValue());
    }

    @Test
    void notificationGivesItsFieldsAndNullWhenUnset() {
        NotificationProtoWrapper full = new NotificationProtoWrapper(Notification.newBuilder().setMessage("msg").setType("T")
                .setKind(Kind.WARNING).setTimestamp(Timestamp.newBuilder().setSeconds(10).setNanos(5))
                .setTask(Task.newBuilder().setActivity("act").setProcessor("proc"))
                .setContext(Context.newBuilder().setTenant("ten").setUser("usr")).build());
        assertEquals("msg T WARNING act proc ten usr", String.join(" ", full.getMessage(), full.getType(), full.getKind().name(),
                full.getTaskActivity(), full.getTaskProcessor(), full.getContextTenant(), full.getContextUser()));
        // The Timestamp's seconds and nanos become the Instant 10 seconds plus 5 nanoseconds after
        // the epoch.
        assertEquals(Instant.ofEpochSecond(10, 5), full.getCreationInstant());

        // A default Notification has every field unset.
        NotificationProtoWrapper empty = new NotificationProtoWrapper(Notification.getDefaultInstance());
        assertNull(empty.getMessage());
        assertNull(empty.getCreationInstant());
        assertNull(empty.getTaskActivity());
        assertNull(empty.getContextUser());
        // An unset kind does not read as null but as SUCCESS.
        assertEquals(NotificationKind.SUCCESS, empty.getKind());
    }
}
