/*
 * Read access to a value that holds a map from string keys to IValue entries.
 */
package com.ds.bus.message.data;

import java.util.Map;

public interface IValueMap {

    public Map<String, IValue> getMapValues();

}
