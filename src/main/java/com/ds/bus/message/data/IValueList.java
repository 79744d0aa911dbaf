/*
 * Read access to a value that holds a list of IValue elements.
 */
package com.ds.bus.message.data;

import java.util.List;

public interface IValueList {

    public List<IValue> getValues();

}
