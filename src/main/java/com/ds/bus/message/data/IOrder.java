/*
 * Describes an identified order: an item, the operation to apply to it and its named parameters.
 * The one-argument accept dispatches to the visitor with a null parameter.
 */
package com.ds.bus.message.data;

import java.io.IOException;
import java.util.Map;

public interface IOrder extends IIdentifiable {

    default <P, R> R accept(IOrderVisitor<P, R> visitor)
            throws IOException {
        return accept(visitor, null);
    }

    public <P, R> R accept(IOrderVisitor<P, R> visitor, P param)
            throws IOException;

    public IItem getItem();

    public Operation getOperation();

    public Map<String, IValue> getParameters();

    public String getParameterStringValue(String parameterName);

}
