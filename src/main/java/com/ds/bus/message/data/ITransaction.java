/*
 * Groups a list of orders under one identifier with string-keyed parameters and dispatches itself
 * to a visitor. OrderClassifier visits each of these orders in turn.
 */
package com.ds.bus.message.data;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface ITransaction extends IIdentifiable {

    default <P, R> R accept(IOrderVisitor<P, R> visitor)
            throws IOException {
        return accept(visitor, null);
    }

    public <P, R> R accept(IOrderVisitor<P, R> visitor, P param)
            throws IOException;

    public List<IOrder> orders();

    public String getParameterStringValue(String key);

    public Map<String, IValue> getParameters();

}
