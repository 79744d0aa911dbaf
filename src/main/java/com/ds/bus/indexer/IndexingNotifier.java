/*
 * Gathers the results of one indexing run and publishes them as protobuf notification messages on
 * a Kafka topic. The setters supply the index unit, namespace, topic, extra parameters and
 * producer. The increase methods and addImportWarnings build up counters and warnings, and
 * produceNotificationToKafka then reports them all. That call sends one message per warning still
 * under the spam limit, one per distinct unknown attribute, and a final summary message. Each
 * message goes through buildAndSendKafkaChunk. The task, target, source and context builders are
 * reused between messages, so any attribute put on them stays until it is removed.
 */
package com.ds.bus.indexer;

import com.ds.bus.message.BusMessageConstants;
import com.ds.bus.message.BusMessageProtos.Chunk;
import com.ds.bus.message.BusMessageProtos.Context;
import com.ds.bus.message.BusMessageProtos.Kind;
import com.ds.bus.message.BusMessageProtos.Message;
import com.ds.bus.message.BusMessageProtos.Notification;
import com.ds.bus.message.BusMessageProtos.Source;
import com.ds.bus.message.BusMessageProtos.Target;
import com.ds.bus.message.BusMessageProtos.Task;
import com.ds.bus.message.ChunkFactory;
import com.ds.bus.message.data.IValue;
import com.ds.bus.message.data.ValueType;
import com.exalead.papi.helper.V4A.message.PushAPIMsg.ImportWarning;
import com.google.common.util.concurrent.AtomicLongMap;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexingNotifier {


    Logger LOGGER = LoggerFactory.getLogger(IndexingNotifier.class);

    String indexUnitName;
    String indexUnitNamespace;
    String notificationTopicName;
    Map<String, IValue> extraParameters;
    /**
     * Filled only by addImportWarnings, and only when a topic and a producer are already
     * configured; nothing here ever clears it.
     */
    final List<ImportWarning> importWarnings =  new LinkedList<>();
    Producer<String, Chunk> producer;

    /**
     * These counters become attributes of the summary target, and whether their sum is zero
     * decides the summary type.
     */
    int successfullyProcessedItemCount = 0;
    int successfullyDeletedItemCount = 0;
    int successfullyProcessedClassCount = 0;
    int successfullyDeletedClassCount = 0;
    int successfullyDeleteByPrefixCount = 0;

    public void setIndexUnitName(String indexUnitName) {
        this.indexUnitName = indexUnitName;
    }

    public void setIndexUnitNamespace(String indexUnitNamespace) {
        this.indexUnitNamespace = indexUnitNamespace;
    }

    public void setNotificationTopicName(String notificationTopicName) {
        this.notificationTopicName = notificationTopicName;
    }

    /**
     * Once a topic and a producer are set, this map must not be null when
     * produceNotificationToKafka runs, because it is iterated and read without a null check.
     */
    public void setExtraParameters(Map<String, IValue> extraParameters) {
        this.extraParameters = extraParameters;
    }

    public void setKafkaProducer(Producer<String, Chunk> producer) {
        this.producer = producer;
    }

    /**
     * Does nothing unless a non-empty topic and a producer are set. Otherwise it builds the shared
     * headers from the extra parameters, sends the per-warning and per-attribute messages, and
     * then sends the summary.
     */
    public void produceNotificationToKafka() {
        if(notificationTopicName == null || notificationTopicName.isEmpty() || producer == null) {
            return;
        }
        Notification.Builder notificationBuilder = Notification.newBuilder();

        Task.Builder taskBuilder = Task.newBuilder().setProcessor("SemanticGraphIndex");
        Target.Builder targetBuilder = Target.newBuilder();
        targetBuilder.setType("SemanticGraphIndex");
        targetBuilder.putAttributes("indexunit",indexUnitName);
        // The source type defaults to an empty string; the notification source type parameter can
        // replace it in the loop below.
        Source.Builder sourceBuilder = Source.newBuilder().setType("");
        Context.Builder contextBuilder = Context.newBuilder();

        contextBuilder.setTenant(indexUnitNamespace);

        // Keys that start with the target prefix become target attributes with the prefix removed,
        // and keys with the source prefix become source attributes. Two exact keys set the task
        // activity and the context user; every other key is ignored here.
        for (Map.Entry<String, IValue> parameter : extraParameters.entrySet()) {
            if (parameter.getKey().startsWith(BusMessageConstants.Transaction.ParameterNamePrefix.TARGET_PREFIX.getId())) {
                targetBuilder.putAttributes(
                        parameter.getKey().substring(BusMessageConstants.Transaction.ParameterNamePrefix.TARGET_PREFIX.getId().length()),
                        parameter.getValue().getStringValue());
            }
            else if (parameter.getKey().startsWith(BusMessageConstants.Transaction.ParameterNamePrefix.SOURCE_PREFIX.getId())) {
                String attributeName = parameter.getKey().substring(BusMessageConstants.Transaction.ParameterNamePrefix.SOURCE_PREFIX.getId().length());
                // This compares the whole key, so the source-type parameter is matched here only
                // if its key itself starts with the source prefix.
                if (parameter.getKey().equals(BusMessageConstants.Transaction.ParameterName.NOTIFICATION_SOURCE_TYPE.getId())) {
                    sourceBuilder.setType(parameter.getValue().getStringValue());
                } else {
                    sourceBuilder.putAttributes(attributeName, parameter.getValue().getStringValue());
                }
            } else if (parameter.getKey().equals(BusMessageConstants.Transaction.ParameterName.NOTIFICATION_TASK_ACTIVITY.getId())) {
                taskBuilder.setActivity(parameter.getValue().getStringValue());
            } else if (parameter.getKey().equals(BusMessageConstants.Transaction.ParameterName.NOTIFICATION_CONTEXT_USER.getId())) {
                contextBuilder.setUser(parameter.getValue().getStringValue());
            }
        }

        notificationBuilder.setTask(taskBuilder);
        notificationBuilder.setContext(contextBuilder);

        // An unset or empty value means no limit. The value is parsed from its string form, so a
        // non-numeric string makes Integer.valueOf throw NumberFormatException. The assert below
        // is checked only when assertions are enabled.
        IValue errorSpamLimitValue = extraParameters.get(BusMessageConstants.Transaction.ParameterName.NOTIFICATION_ERROR_SPAM_LIMIT.getId());
        Integer errorSpamLimit=null;
        if(errorSpamLimitValue != null && errorSpamLimitValue.getValueType()!=ValueType.VALUE_NOT_SET
                &&  ! errorSpamLimitValue.getStringValue().equals("")){
            assert(errorSpamLimitValue.getValueType()==ValueType.INTEGER
                    ||errorSpamLimitValue.getValueType()==ValueType.STRING);
            errorSpamLimit= Integer.valueOf(errorSpamLimitValue.getStringValue());
        }


        // unknownAttrCounts is keyed by "ClassName.attributeName", and warningTypeCounts is keyed
        // by NotificationType name.
        AtomicLongMap<String> unknownAttrCounts= AtomicLongMap.create();
        AtomicLongMap<String> warningTypeCounts = AtomicLongMap.create();

        for(ImportWarning iw:importWarnings) {
            LOGGER.debug("Getting PAPI following notification : {}",iw);
            NotificationType notificationType;
            String message;
            String uri;
            // Each warning case gives a notification type, a message and an optional item uri; the
            // default case logs the unknown case and reports it as INTERNAL_SERVER_ERROR.
            switch (iw.getWarningCase()) {
                case DISCARDEDCLASSMETA:
                    notificationType=NotificationType.DATATYPE_MISMATCH_WARNING;
                    ImportWarning.DiscardedClassMeta dcm=iw.getDiscardedClassMeta();
                    message="'class' property has been discarded for class "+dcm.getClassName()+" because it was already specified in the item.";
                    uri=dcm.getUri();
                break;
                case PARSEERROR:
                    notificationType=NotificationType.DATATYPE_MISMATCH_ERROR;
                    ImportWarning.ParsingFailure pf=iw.getParseError();
                    message="Parsing error because "+pf.getReason();
                    uri=null;
                break;
                case UNKNOWNATTR:
                    ImportWarning.UnknownAttr ua=iw.getUnknownAttr();
                    unknownAttrCounts.incrementAndGet(ua.getClassName()+"."+ua.getAttributeName());
                    // Unknown attributes are only tallied here and reported later as one message
                    // per attribute. Because of this continue they never reach warningTypeCounts,
                    // so they cannot turn the summary into DATA_PROCESSED_WITH_ERRORS.
                    continue;

                case MONOERROR:
                    notificationType=NotificationType.DATATYPE_MISMATCH_ERROR;
                    ImportWarning.MultipleSingleton ms=iw.getMonoError();
                    message="Mono valuated attribute "+ms.getAttrName()+" of class "+ms.getClassName()+"has multiple values";
                    uri=ms.getUri();
                break;
                case MONOPARTERROR:
                    notificationType=NotificationType.UNKNOWN_NOTIFICATION_TYPE_WARNING;
                    message="";
                    uri=null;
                break;
                case MANYCLASSNAMES:
                    notificationType=NotificationType.INTERNAL_SERVER_ERROR;
                    ImportWarning.ManyClassNames mcn=iw.getManyClassNames();
                    message="Too many class name {"+mcn+"} for item "+mcn.getUri();
                    uri=mcn.getUri();
                break;
                case EMPTYCLASSNAME:
                    notificationType=NotificationType.DATATYPE_MISMATCH_ERROR;
                    ImportWarning.EmptyClassName ecn=iw.getEmptyClassName();
                    message="Classname is empty : "+ecn;
                    uri=ecn.getUri();
                break;
                case NOSUCHCLASS:
                    notificationType=NotificationType.DATATYPE_MISMATCH_ERROR;
                    ImportWarning.NoSuchClass nsc=iw.getNoSuchClass();
                    message="Class "+nsc.getClassName()+" doesn't exist";
                    uri=nsc.getUri();
                break;
                default:
                    notificationType=NotificationType.INTERNAL_SERVER_ERROR;
                    message="";
                    uri=null;
                   LOGGER.error("Unknown warning case {}",iw.getWarningCase());
            }
            // The count goes up even for warnings that are not sent. For example, with a limit of
            // 2 and five DATATYPE_MISMATCH_ERROR warnings, the first two are sent and the summary
            // still reports DATATYPE_MISMATCH_ERROR = 5.
            long errorAppearance=warningTypeCounts.incrementAndGet(notificationType.name());
            if(errorSpamLimit==null || errorAppearance<=errorSpamLimit){
                notificationBuilder.setType(notificationType.name());
                notificationBuilder.setKind(notificationType.kind);
                notificationBuilder.setMessage(message);
                // The source builder is shared, so the uri is removed when there is none;
                // otherwise the previous warning's uri would be attached.
                if(uri!=null) {
                    sourceBuilder.putAttributes("uri",uri);
                } else {
                    sourceBuilder.removeAttributes("uri");
                }
                // addSources appends, so the list is cleared first to keep exactly one source per
                // message.
                notificationBuilder.clearSources();
                notificationBuilder.addSources(sourceBuilder);
                notificationBuilder.setTarget(targetBuilder);
                buildAndSendKafkaChunk(notificationBuilder, producer, notificationTopicName);
            }
        }

        // Drops the last warning's uri so it does not appear on the unknown-attribute and summary
        // messages.
        sourceBuilder.removeAttributes("uri");
        notificationBuilder.clearSources();
        notificationBuilder.addSources(sourceBuilder);
        notificationBuilder.setTarget(targetBuilder);

        notificationBuilder.setKind(NotificationType.DATATYPE_MISMATCH_WARNING.kind);
        // For example, if Person.age was seen three times, one message is sent saying "found 3
        // occurrences".
        for(String unknownAttribute:unknownAttrCounts.asMap().keySet()){
            notificationBuilder.setType(NotificationType.DATATYPE_MISMATCH_WARNING.name());
            notificationBuilder.setMessage("Property "+unknownAttribute+ " was ignored because it doesn't exist in the datamodel (found "+
                    unknownAttrCounts.get(unknownAttribute) +" occurrences of this property).");
            buildAndSendKafkaChunk(notificationBuilder, producer, notificationTopicName);
        }

        // The summary carries its details as target attributes, so the last message text is
        // cleared.
        notificationBuilder.setMessage("");
        targetBuilder.putAttributes("SuccessfullyProcessedItemsCount",String.valueOf(successfullyProcessedItemCount));
        targetBuilder.putAttributes("successfullyDeletedItemCount",String.valueOf(successfullyDeletedItemCount));

        targetBuilder.putAttributes("successfullyProcessedClassCount",String.valueOf(successfullyProcessedClassCount));
        targetBuilder.putAttributes("successfullyDeletedClassCount",String.valueOf(successfullyDeletedClassCount));

        targetBuilder.putAttributes("successfullyDeleteByPrefixCount",String.valueOf(successfullyDeleteByPrefixCount));
        // This counts distinct class.attribute pairs, not occurrences.
        targetBuilder.putAttributes("ignoredPropertiesCount",String.valueOf(unknownAttrCounts.asMap().keySet().size()));
        for (String propertyErrorName : warningTypeCounts.asMap().keySet()) {
            targetBuilder.putAttributes(propertyErrorName, String.valueOf(warningTypeCounts.get(propertyErrorName)));
        }

        // Setting the target from a protobuf builder copies its state at that moment, so the
        // target is set again here to include the counters added since the last setTarget.
        notificationBuilder.setTarget(targetBuilder);

        NotificationType endNotificationType;
        // No successful operation of any kind gives NO_DATA_PROCESSED, even if warnings exist.
        // Otherwise any counted warning, including discarded-class warnings, gives
        // DATA_PROCESSED_WITH_ERRORS.
        if (successfullyProcessedItemCount+successfullyDeletedItemCount+successfullyProcessedClassCount+successfullyDeletedClassCount+successfullyDeleteByPrefixCount==0) {
            endNotificationType = NotificationType.NO_DATA_PROCESSED;
        } else if (warningTypeCounts.sum() > 0) {
            endNotificationType = NotificationType.DATA_PROCESSED_WITH_ERRORS;
        } else {
            endNotificationType = NotificationType.DATA_PROCESSED_WITH_SUCCESS;
        }
        notificationBuilder.setType(endNotificationType.name());
        notificationBuilder.setKind(endNotificationType.kind);

        buildAndSendKafkaChunk(notificationBuilder, producer, notificationTopicName);


    }

    /**
     * Each call gets a fresh random UUID identifier. build() takes a snapshot of the builder, so
     * the caller can keep changing and reusing it afterwards.
     */
    void buildAndSendKafkaChunk(Notification.Builder notification, Producer<String, Chunk> producer, String topicName) {
        Message.Builder builder = Message.newBuilder();
        builder.setIdentifier(java.util.UUID.randomUUID().toString());
        builder.setNotification(notification.build());


        Message message = builder.build();
        // ChunkFactory may split one message into several chunks, and each chunk is sent as its
        // own record with no key.
        List<Chunk> chunks = ChunkFactory.chunk(LOGGER, message);
        for (Chunk chunk: chunks) {
            // The send is asynchronous: the callback only logs metadata at trace level or logs the
            // error, and a failed send is not retried or reported to the caller.
            producer.send(new ProducerRecord<>(topicName, chunk), (metadata, exception) -> {
                if (exception == null) {
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("Producing new metadata :");
                        LOGGER.trace("\t> Topic: " + metadata.topic());
                        LOGGER.trace("\t> Partition: " + metadata.partition());
                        LOGGER.trace("\t> Offset: " + metadata.offset());
                        LOGGER.trace("\t> Timestamp: " + metadata.timestamp());
                    }
                } else {
                    LOGGER.error("Error while producing", exception);
                }
            });
            // Flushing after each chunk blocks until the buffered records have been sent, so
            // records go out in order and none are left in the buffer when this method returns.
            producer.flush();
        }
    }


    /**
     * Warnings added before a topic and a producer are set are dropped, so the setters must be
     * called first.
     */
    public void addImportWarnings(List<ImportWarning> importWarnings) {
        if(notificationTopicName == null || notificationTopicName.isEmpty() || producer == null) {
            return;
        }
        this.importWarnings.addAll(importWarnings);
    }

    public void increaseSuccessfullyProcessedItemsCount() {
        ++successfullyProcessedItemCount;
    }

    public void increaseSuccessfullyDeletedItemsCount() {
        ++successfullyDeletedItemCount;
    }

    public void increaseSuccessfullyProcessedClassesCount() {
        ++successfullyProcessedClassCount;
    }

    public void increaseSuccessfullyDeletedClassesCount() {
        ++successfullyDeletedClassCount;
    }

    public void increaseSuccessfullyDeleteByPrefixCount() {
        ++successfullyDeleteByPrefixCount;
    }

    /**
     * Each type pairs its name, which is used as the notification type string and as the warning
     * count key, with the Kind set on the message.
     */
    public enum NotificationType {
        DATA_PROCESSED_WITH_SUCCESS(Kind.SUCCESS),
        DATA_PROCESSED_WITH_ERRORS(Kind.WARNING),
        NO_DATA_PROCESSED(Kind.ERROR),
        INTERNAL_SERVER_ERROR(Kind.ERROR),
        DATATYPE_MISMATCH_ERROR(Kind.ERROR),
        DATATYPE_MISMATCH_WARNING(Kind.WARNING),
        UNKNOWN_NOTIFICATION_TYPE_WARNING(Kind.WARNING),
        ;

        public final Kind kind;

        NotificationType(Kind kind) {
            this.kind = kind;
        }
    }
}
