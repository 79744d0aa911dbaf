/*
 * Interprets one protobuf Value, a oneof holding at most one typed field, through three views
 * chosen by which field is set: getValueType names the case, getValue returns the Java object with
 * lists and maps wrapped again, and getStringValue renders the content as text. All three switch
 * on the same value case, so a new case in the protobuf definition needs a branch in each, or it
 * reaches default and throws UnsupportedOperationException.
 */
package com.ds.bus.message.proto;

import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.data.IValue;
import com.ds.bus.message.data.ValueType;

import java.util.Objects;

import javax.annotation.Nonnull;

public class ValueProtoWrapper implements IValue {
    @Nonnull
    private final BusMessageProtos.Value protoValue;

    public ValueProtoWrapper(BusMessageProtos.Value value) {
        this.protoValue = Objects.requireNonNull(value, "value");
    }

    @Override
    public String getStringValue() {
        String result = null;
        // Numbers use the standard Java toString forms, for example DOUBLE 1.0 gives "1.0" and
        // FLOAT 2.5 gives "2.5", and BYTES are decoded as UTF-8. MAP has no branch here, so a map
        // value throws UnsupportedOperationException.
        switch (this.protoValue.getValueCase()) {
            case BOOLEAN:
                result = Boolean.toString(this.protoValue.getBoolean());
                break;
            case BYTES:
                result = this.protoValue.getBytes().toStringUtf8();
                break;
            case DOUBLE:
                result = Double.toString(this.protoValue.getDouble());
                break;
            case FLOAT:
                result = Float.toString(this.protoValue.getFloat());
                break;
            case INTEGER:
                result = Integer.toString(this.protoValue.getInteger());
                break;
            case LIST:
                BusMessageProtos.ValueList list = this.protoValue.getList();
                // An empty list leaves result null rather than an empty string. Otherwise each
                // element is rendered recursively and joined by commas: INTEGER 1, STRING "a" and
                // BOOLEAN true give "1,a,true", and a nested list is flattened into the same
                // comma-separated text.
                if (list.getValuesCount() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (BusMessageProtos.Value v : list.getValuesList()) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(new ValueProtoWrapper(v).getStringValue());
                    }
                    result = sb.toString();
                }
                break;
            case LONG:
                result = Long.toString(this.protoValue.getLong());
                break;
            case STRING:
                result = this.protoValue.getString();
                break;
            case VALUE_NOT_SET:
                result = null;
                break;
            default:
                throw new UnsupportedOperationException(this.protoValue.getValueCase().toString());
        }
        return result;
    }

    @Override
    public Object getValue() {
        Object result = null;
        // Scalars come back boxed (Boolean, Integer, Long, Float, Double), bytes as a ByteString,
        // and LIST and MAP as new wrappers, so nested values stay behind the IValue interfaces.
        switch (this.protoValue.getValueCase()) {
            case BOOLEAN:
                result = this.protoValue.getBoolean();
                break;
            case BYTES:
                result = this.protoValue.getBytes();
                break;
            case DOUBLE:
                result = this.protoValue.getDouble();
                break;
            case FLOAT:
                result = this.protoValue.getFloat();
                break;
            case INTEGER:
                result = this.protoValue.getInteger();
                break;
            case LIST:
                result = new ValueListProtoWrapper(this.protoValue.getList());
                break;
            case LONG:
                result = this.protoValue.getLong();
                break;
            case MAP:
                result = new ValueMapProtoWrapper(this.protoValue.getMap());
                break;
            case STRING:
                result = this.protoValue.getString();
                break;
            // A Value with no field set returns null here, while getValueType reports
            // VALUE_NOT_SET for it.
            case VALUE_NOT_SET:
                result = null;
                break;
            default:
                throw new UnsupportedOperationException(this.protoValue.getValueCase().toString());
        }
        return result;
    }

    @Override
    public ValueType getValueType() {
        final ValueType valueType;
        // Maps each case one to one onto ValueType, including VALUE_NOT_SET, so unlike the other
        // two methods this one never returns null for an unset value.
        switch (this.protoValue.getValueCase()) {
            case BOOLEAN:
                valueType = ValueType.BOOLEAN;
                break;
            case BYTES:
                valueType = ValueType.BYTES;
                break;
            case DOUBLE:
                valueType = ValueType.DOUBLE;
                break;
            case FLOAT:
                valueType = ValueType.FLOAT;
                break;
            case INTEGER:
                valueType = ValueType.INTEGER;
                break;
            case LIST:
                valueType = ValueType.LIST;
                break;
            case LONG:
                valueType = ValueType.LONG;
                break;
            case MAP:
                valueType = ValueType.MAP;
                break;
            case STRING:
                valueType = ValueType.STRING;
                break;
            case VALUE_NOT_SET:
                valueType = ValueType.VALUE_NOT_SET;
                break;
            default:
                throw new UnsupportedOperationException(this.protoValue.getValueCase().toString());
        }
        return valueType;
    }

}
