/*
 * Describes an identified item with a type and string-keyed attribute values.
 */
package com.ds.bus.message.data;

import java.util.Map;

public interface IItem extends IIdentifiable {

    Map<String, IValue> getAttributes();

    String getType();

}
