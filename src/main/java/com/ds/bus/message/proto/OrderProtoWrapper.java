/*
 * Wraps a protobuf Order as IOrder: identifier, item, operation and parameters are read from the
 * message on each call, with nested values wrapped and the protobuf operation enum translated by
 * computeOperation. That translation is public static and needs no wrapper instance. accept
 * dispatches to the visitor with no notifier.
 */
package com.ds.bus.message.proto;

import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.data.IItem;
import com.ds.bus.message.data.IOrder;
import com.ds.bus.message.data.IOrderVisitor;
import com.ds.bus.message.data.IValue;
import com.ds.bus.message.data.Operation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OrderProtoWrapper implements IOrder {
    private final BusMessageProtos.Order protoOrder;

    public OrderProtoWrapper(BusMessageProtos.Order protoOrder) {
        this.protoOrder = protoOrder;
    }

    @Override
    public <P, R> R accept(IOrderVisitor<P, R> visitor, P context) throws IOException {
        // no notifier for a simple order, so we pass null
        return visitor.visit(this, null, context);
    }

    @Override
    public String getIdentifier() {
        return this.protoOrder.getIdentifier();
    }

    @Override
    public IItem getItem() {
        return new ItemProtoWrapper(this.protoOrder.getItem());
    }

    @Override
    public Operation getOperation() {
        return computeOperation(this.protoOrder.getOperation());
    }

    @Override
    public Map<String, IValue> getParameters() {
        // A fresh HashMap is built per call with each value wrapped in ValueProtoWrapper; an order
        // with no parameters gives an empty map.
        Map<String, IValue> map = new HashMap<>();
        for (String key : this.protoOrder.getParametersMap().keySet()) {
            map.put(key, new ValueProtoWrapper(this.protoOrder.getParametersOrDefault(key, null)));
        }
        return map;
    }

    public static Operation computeOperation(BusMessageProtos.Order.Operation operation) {
        final Operation result;
        // UNRECOGNIZED, a number the enum does not know, yields null rather than an exception; the
        // four known operations map by name, and any enum constant not listed throws
        // UnsupportedOperationException.
        switch (operation) {
            case UNRECOGNIZED:
                result = null;
                break;

            case DELETE:
                result = Operation.DELETE;
                break;
            case PUT:
                result = Operation.PUT;
                break;
            case DELETE_BY_QUERY:
                result = Operation.DELETE_BY_QUERY;
                break;
            case CLEAR_INDEX_UNIT:
                result = Operation.CLEAR_INDEX_UNIT;
                break;
            default:
                throw new UnsupportedOperationException(operation.toString());
        }
        return result;
    }

    @Override
    public String getParameterStringValue(String key) {
        // A missing key gives null from the default, so an absent parameter returns null; a
        // present one is rendered as text, for example an INTEGER 5 becomes "5".
        BusMessageProtos.Value parameter = this.protoOrder.getParametersOrDefault(key, null);
        if (parameter != null)
            return new ValueProtoWrapper(parameter).getStringValue();
        return null;
    }
}
