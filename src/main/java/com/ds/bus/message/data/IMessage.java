/*
 * Defines an identified bus message that dispatches itself to an order visitor, with or without a
 * parameter.
 */
package com.ds.bus.message.data;

import java.io.IOException;

public interface IMessage extends IIdentifiable {

    default <P, R> R accept(IOrderVisitor<P, R> visitor)
            throws IOException {
        return accept(visitor, null);
    }

    <P, R> R accept(IOrderVisitor<P, R> visitor, P param)
            throws IOException;

}
