/*
 * Expects TypeDefinitionFactory.create to turn an item typed as ClassDefinition into a
 * ClassDefinition by reading the JSON in its "content" attribute. Without that attribute it must
 * fail with a plain RuntimeException, and any other item type must be refused with
 * UnsupportedOperationException.
 */
package com.ds.bus.message;

import static org.junit.jupiter.api.Assertions.*;

import com.ds.bus.message.BusMessageProtos.Item;
import com.ds.bus.message.BusMessageProtos.Value;
import com.ds.bus.message.proto.ItemProtoWrapper;
import com.exalead.apollo.datamodel.api.ClassDefinition;

import org.junit.jupiter.api.Test;

class TypeDefinitionFactoryTest {

    @Test
    void createsClassDefinitionFromItemContent() {
        Item.Builder item = Item.newBuilder().setIdentifier("Person").setType(ClassDefinition.class.getName());
        // assertThrowsExactly rejects subclasses, so a missing content attribute must give exactly
        // RuntimeException.
        assertThrowsExactly(RuntimeException.class, () -> TypeDefinitionFactory.create(new ItemProtoWrapper(item.build())));

        item.putAttributes("content", Value.newBuilder().setString("{\"name\":\"Person\"}").build());
        assertEquals("Person", ((ClassDefinition) TypeDefinitionFactory.create(new ItemProtoWrapper(item.build()))).getName());

        // The same item, content included, now with another type name.
        item.setType("other.Type");
        assertThrowsExactly(UnsupportedOperationException.class, () -> TypeDefinitionFactory.create(new ItemProtoWrapper(item.build())));
    }
}
