/*
 * Groups the string keys and enum values that bus messages share: item types, the item attribute
 * key, order parameter names, and transaction notification parameter names and prefixes. Each
 * string-backed enum stores its key in a final field set by its private constructor, and getId
 * returns that key rather than the constant name, so ITEM_CLASS_NAME gives "itemClassName".
 */
package com.ds.bus.message;

public class BusMessageConstants {
    private BusMessageConstants() {}

    /**
     * These constants carry no key string, so name() is their only text form.
     */
    public static enum ItemType {
        ER_DOCUMENT,
        ER_DATA_MODEL_CLASS,
        DFS_DOCUMENT,
        DFS_DATA_MODEL_CLASS,
        DOCUMENT,
        DATA_MODEL_CLASS
    }

    public static final class Item {

        private Item() {}

        public static enum AttributeName {
            /**
             * This is the only attribute key defined here. TypeDefinitionFactory reads an item's
             * serialized definition from the attribute named "content".
             */
            CONTENT("content");

            private final String id;

            private AttributeName(String id) {
                this.id = id;
            }

            public String getId() {
                return this.id;
            }
        }

    }

    /**
     * Order's constants.
     *
     */
    public static final class Order {
        /**
         * Source of the Order.
         */
        public static final String SOURCE = "com.ds.apollo.er.crawler";

        /**
         * Order's parameter names.
         *
         */
        public static enum ParameterName {
            /**
             * These are keys under which order parameters are stored. The SOURCE constant here is
             * the key "source", while Order.SOURCE above is a value, not a key.
             */
            SOURCE("source"),
            ITEM_TYPE("itemType"),
            ITEM_CLASS_NAME("itemClassName"),
            EXPRESSION("expression");

            private final String id;

            private ParameterName(String id) {
                this.id = id;
            }

            public String getId() {
                return this.id;
            }
        }

        private Order() {}
    }

    /**
     * Holds the notification-related parameter keys of a transaction. Dotted keys such as
     * "notificationTask.activity" group related parameters under a namespace.
     */
    public static final class Transaction {

        public static enum ParameterName {
            /**
             * Parameter name to specify the notification topic to be used.
             */
            NOTIFICATION_TOPIC_NAME("notificationTopicName"),
            /**
             * Limit of errors to notify.
             */
            NOTIFICATION_ERROR_SPAM_LIMIT("notificationErrorSpamLimit"),
            /**
             * Task activity for the notification.
             */
            NOTIFICATION_TASK_ACTIVITY("notificationTask.activity"),
            /**
             * User of the context for the notification.
             */
            NOTIFICATION_CONTEXT_USER("notificationContext.user"),

            /**
             * Type of the notification source.
             */
            NOTIFICATION_SOURCE_TYPE(ParameterNamePrefix.SOURCE_PREFIX.getId() + "type");

            /**
             * For NOTIFICATION_SOURCE_TYPE this value is built from SOURCE_PREFIX, which gives
             * "notificationSource.type", so renaming the prefix renames that key too.
             */
            private final String id;

            private ParameterName(String id) {
                this.id = id;
            }

            public String getId() {
                return this.id;
            }
        }

        /**
         * Prefixes that parameter keys begin with. Each id ends with a dot, so a field name can be
         * appended directly.
         */
        public static enum ParameterNamePrefix {
            /**
             * namespace for the target of the notification
             */
            TARGET_PREFIX("notificationTarget."),
            /**
             * namespace for the source of the notification
             */
            SOURCE_PREFIX("notificationSource.");

            private final String id;

            private ParameterNamePrefix(String id) {
                this.id = id;
            }

            public String getId() {
                return this.id;
            }

        }
    }
}
