package com.ds.bus.message;

import com.ds.bus.message.BusMessageConstants.Item.AttributeName;
import com.ds.bus.message.data.IItem;
import com.ds.bus.message.data.IValue;
import com.exalead.apollo.datamodel.api.ClassDefinition;
import com.exalead.apollo.datamodel.api.TypeDefinition;
import com.exalead.eco.ObjectMapper;

import java.io.IOException;
import java.util.Objects;

/**
 * Factory to get {@link TypeDefinition} object from a {@link IItem} object.
 *
 */
public class TypeDefinitionFactory {
    /**
     * JSON object mapper.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(false);

    /**
     * Create a Type Definition object of the {@link IItem}.
     *
     * @param item
     *            Item to get definition, must contain the serialized object in
     *            {@link AttributeName#CONTENT} attribute.
     * @throws UnsupportedOperationException
     *             If the item contains a type not supported by this method.
     * @return Definition object.
     * @throws RuntimeException
     *             for runtime errors.
     */
    public static final TypeDefinition create(IItem item) {
        // Checks run in order (item, identifier, content attribute, then type), so the first
        // missing piece is the one reported.
        Objects.requireNonNull(item, "item");

        final String itemIdentifier = item.getIdentifier();
        if (itemIdentifier == null || itemIdentifier.isEmpty()) {
            throw new RuntimeException("Item identifier can't be null or empty");
        }

        final IValue classContent = item.getAttributes().get(AttributeName.CONTENT.getId());
        if (classContent == null) {
            throw new RuntimeException(
                "Missing attribute '" + AttributeName.CONTENT.getId() + "' value on item '" + item.getIdentifier() + "' of type '" + item.getType() + "'");
        }
        try {
            // Only ClassDefinition is supported, and the item type must equal its fully qualified
            // class name exactly.
            if (ClassDefinition.class.getName().equals(item.getType())) {
                return OBJECT_MAPPER.deserialize(classContent.getStringValue(), ClassDefinition.class);
            } else {
                throw new UnsupportedOperationException("Unsupported type '" + item.getType() + "' on item '" + item.getIdentifier() + "'");
            }
        } catch (IOException exception) {
            // The IOException from deserialization is rethrown unchecked, so callers need no
            // checked-exception handling.
            throw new RuntimeException(exception);
        }
    }

    /**
     * Private constructor, static access only.
     */
    private TypeDefinitionFactory() {}
}
