package com.ds.bus.indexer;

import java.util.Objects;

/**
 * Helpers to extract package and type name components from fully qualified
 * data model type name.
 */
public class DataModelHelper {
    /** wrap character **/
    private static final char WRAP_CHAR = '`';
    /** separator character **/
    private static final char SEPARATOR_CHAR = '.';

    /**
     * Extracts the package part of the <strong>fully qualified</strong>
     * data model type name. If the data model type name is wrapped 
     * (according to the Kotlin syntax, i.e. surrounded by backquotes), then 
     * the package separator is ignored if is located within the wrapping 
     * backquotes.
     * This method is not for short/relative data model type name.
     * 
     * @param fullyQualifiedTypeName The fully qualified data model type name
     *                               (cannot be {@code null} or empty). Though
     *                               it is not validated, short/relative type
     *                               name cannot be processed by this method.
     * @return The data model package.
     * @throws IllegalArgumentException If no package is available with the
     *                                  specified data model type name.
     * @throws IllegalArgumentException If the data model type name is invalid.
     * @throws NullPointerException If the specified fully qualified data
     *                              model type name is {@code null}.
     */
    public static String extractDataModelPackage(String fullyQualifiedTypeName) {
        // A return of 0 means the type name starts the string, so there is no package to cut off.
        int typeNameStartPosition = getTypeNameStartPosition(fullyQualifiedTypeName);
        if (typeNameStartPosition == 0) {
            throw new IllegalArgumentException("No package available in fully qualified name '" + fullyQualifiedTypeName + "'");
        }
        // The minus one drops the separator that sits just before the type name, e.g. "a.b.C"
        // gives start 4 and the result "a.b".
        return fullyQualifiedTypeName.substring(0, typeNameStartPosition - 1);
    }

    /**
     * Extracts the type part of the short or <strong>fully qualified</strong>
     * data model type name. If the data model type name is wrapped 
     * (according to the Kotlin syntax, i.e. surrounded by backquotes), then 
     * the package separator is ignored if is located within the wrapping 
     * backquotes.
     * 
     * @param fullyQualifiedTypeName The fully qualified data model type name
     *                               (cannot be {@code null} or empty).
     *                               If the specified type name is a short/
     *                               relative name, then it is returned.
     * @return The data model type.
     * @throws IllegalArgumentException If the data model type name is invalid.
     * @throws NullPointerException If the specified fully qualified data
     *                              model type name is {@code null}.
     */
    public static String extractDataModelType(String fullyQualifiedTypeName) {
        // Short names and names whose dots are all inside backquotes come back with a start of 0
        // and are returned whole.
        int typeNameStartPosition = getTypeNameStartPosition(fullyQualifiedTypeName);
        if (typeNameStartPosition > 0) {
            // For a wrapped name the start points at the opening backquote, so the backquotes are
            // kept, e.g. "a.`b.c`" yields "`b.c`".
            return fullyQualifiedTypeName.substring(typeNameStartPosition);
        } else {
            return fullyQualifiedTypeName;
        }
    }

    /**
     * Gets the data model type starting position in the specified data model
     * type's name.
     *
     * @param fullyQualifiedTypeName The fully qualified data model type name.
     * @return The type's starting position (0 means no package), or 0 if there
     *         is no package (i.e. there is no '.' or if all '.' are within
     *         backquotes).
     * @throws IllegalArgumentException If the data model type name is invalid.
     * @throws NullPointerException If the specified data model type name is
     *                              {@code null}.
     */
    private static int getTypeNameStartPosition(String fullyQualifiedTypeName) {
        // Null is rejected before the length is read, so callers get a NullPointerException rather
        // than an IllegalArgumentException.
        Objects.requireNonNull(fullyQualifiedTypeName, "fullyQualifiedTypeName");
        int length = fullyQualifiedTypeName.length();
        if (length == 0) {
            throw new IllegalArgumentException(fullyQualifiedTypeName);
        }
        // CHECKSTYLE:OFF
        int index = length - 1;
        // CHECKSTYLE:ON
        // Check backquote must be set at the end of wrapped data model type 
        // name
        boolean wrapped = (fullyQualifiedTypeName.charAt(index) == WRAP_CHAR); 
        // CHECKSTYLE:OFF
        if (wrapped) { index--; }
        // CHECKSTYLE:ON
        while (index >= 0) {
            // The scan walks backwards, so the first stop is the last separator outside the
            // backquotes, or the opening backquote of a wrapped name.
            switch (fullyQualifiedTypeName.charAt(index)) {
                case WRAP_CHAR:
                    if (wrapped) {
                        // An opening backquote right before the closing one means nothing is
                        // wrapped, as in "a.``".
                        if (index == length - 2) {
                            throw new IllegalArgumentException("Invalid type name '" + fullyQualifiedTypeName + "': empty");
                        }
                        // The type name starts at the opening backquote itself, unlike the
                        // separator case, which starts one past it.
                        return index;
                    }
                    break;
                case SEPARATOR_CHAR:
                    // While the name is wrapped, dots before the opening backquote are never
                    // reached, because the scan returns at that backquote first.
                    if(!wrapped) {
                        // CHECKSTYLE:OFF
                        if (index == length - 1) {
                            // A trailing dot leaves an empty type name, as in "a.b.".
                            throw new IllegalArgumentException("Invalid type name '" + fullyQualifiedTypeName + "': empty");
                        }
                        // CHECKSTYLE:ON
                        return index + 1;
                    }
                    // Treat '.' as normal character
                    break;
            }
            index--;
        }
        // If the wrapped parameter is still set, that means there is no 
        // backquote (which would have been returned in previous loop iteration)
        if (wrapped) {
            // Reached when a trailing backquote has no opening partner, as in "a.b`".
            throw new IllegalArgumentException("Invalid type name '" + fullyQualifiedTypeName + "': backquote not closed properly");
        }
        // Notify that there is no package (there is no '.', or all '.' are 
        // within backquotes)
        return 0;
    }

    private DataModelHelper() {
        // Nothing to do
    }
}
