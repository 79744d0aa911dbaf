/*
 * Presents a protobuf Transaction as ITransaction: its order list is rewrapped as
 * OrderProtoWrapper objects, and its transaction parameters are exposed either as a wrapped map or
 * as one value rendered as text. accept dispatches to the visitor with a null notifier.
 */
package com.ds.bus.message.proto;

import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.data.IOrder;
import com.ds.bus.message.data.IOrderVisitor;
import com.ds.bus.message.data.ITransaction;
import com.ds.bus.message.data.IValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class TransactionProtoWrapper implements ITransaction {
    @Nonnull
    private final BusMessageProtos.Transaction protoTransaction;

    public TransactionProtoWrapper(BusMessageProtos.Transaction protoTransaction) {
        this.protoTransaction = Objects.requireNonNull(protoTransaction, "protoTransaction");
    }

    @Override
    public <P, R> R accept(IOrderVisitor<P, R> v, P p) throws IOException {
        return v.visit(this, null, p);
    }

    @Override
    public String getIdentifier() {
        return this.protoTransaction.getIdentifier();
    }

    @Override
    public List<IOrder> orders() {
        // A new list is built per call, keeping the message's order sequence, and each call
        // creates new wrapper objects.
        return this.protoTransaction.getOrdersList().stream()
                .map(OrderProtoWrapper::new)
                .collect(Collectors.toList());
    }

    @Override
    public String getParameterStringValue(String key) {
        // Absent keys return null; present ones are rendered by ValueProtoWrapper.getStringValue.
        BusMessageProtos.Value parameter = this.protoTransaction.getTransactionParametersOrDefault(key, null);
        if (parameter != null)
            return new ValueProtoWrapper(parameter).getStringValue();
        return null;
    }

    @Override
    public Map<String, IValue> getParameters() {
        Map<String, IValue> map = new HashMap<>();
        for (String key : this.protoTransaction.getTransactionParametersMap().keySet()) {
            // The OrThrow lookup cannot fail here, because every key comes from the same map's key
            // set.
            map.put(key, new ValueProtoWrapper(this.protoTransaction.getTransactionParametersOrThrow(key)));
        }
        return map;
    }


}
