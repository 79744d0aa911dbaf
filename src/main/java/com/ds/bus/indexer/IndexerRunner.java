package com.ds.bus.indexer;

import com.ds.bus.indexer.endpoint.IIndexerEndPoint;
import com.ds.bus.indexer.failure.IIndexingFailureStrategy;
import com.ds.bus.indexer.failure.LogFailureStrategy;
import com.ds.bus.indexer.source.IMessageSourceEventListener;
import com.ds.bus.indexer.source.kafka.KafkaBatch;
import com.ds.bus.indexer.source.kafka.KafkaMessage;
import com.ds.bus.indexer.source.kafka.KafkaMessageSource;
import com.ds.bus.message.data.IItem;
import com.ds.bus.message.data.IMessage;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.apache.kafka.common.errors.WakeupException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexerRunner implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(IndexerRunner.class);

    private final KafkaMessageSource msgSource;

    private final IIndexerEndPoint indexerEndPoint;

    private final IIndexingFailureStrategy failureStrategy;

    private final Consumer<IItem> listener;

    private final Function<IItem, List<IItem>> derived;

    private final IndexerProcessingStats processingStats;

    public IndexerRunner( KafkaMessageSource msgSource,
                          IIndexerEndPoint indexerEndPoint,
                          Consumer<IItem> listener, Function<IItem, List<IItem>> derived) {
        this.msgSource = Objects.requireNonNull(msgSource, "msgSource");
        this.indexerEndPoint = Objects.requireNonNull(indexerEndPoint, "indexerEndPoint");
        // The listener and the derived function may be null, since only the source and the end
        // point are checked.
        this.listener = listener;
        this.derived = derived;
        this.failureStrategy = new LogFailureStrategy();
        this.processingStats = new IndexerProcessingStats();
    }

    @Override
    public void run() {

        // Current thread.
        final Thread thread = Thread.currentThread();

        // initialize the message builder.
        final MessageBuilder builder = new MessageBuilder();

        // Register message source listener to reset builder if the source reseted the topic state.
        MessageSourceEventListener sourceEventListener = new MessageSourceEventListener(builder);
        // The builder is reset when the source resets the topic state, so partial chunks from
        // before the reset are not joined with later ones.
        this.msgSource.registerEventListener(sourceEventListener);

        // push permit, acquired once messages are received
        PushPermit permit = null;

        try {

            // Create an pusher to dispatch orders to search engine
            IndexingPusher pusher = new IndexingPusher(
                this.msgSource.getTenantName(),
                this.msgSource.getIndexUnitName(),
                this.indexerEndPoint,
                this.msgSource.getKafkaProducer(),
                this.listener,
                this.derived
            );

            // The loop also ends on WakeupException, which stop() triggers through the message
            // source.
            while (!thread.isInterrupted()) {

                // A held permit means a sequence is in progress, so the short timeout is used to
                // detect its end.
                final Duration duration = (permit != null)
                        ? IndexerConstants.MESSAGE_SOURCE_POLL_SEQUENCE_TIMEOUT
                        : IndexerConstants.MESSAGE_SOURCE_POLL_TIMEOUT;

                // consume a batch of records.
                KafkaBatch<KafkaMessage> batch;
                try {
                    batch = this.msgSource.poll(duration, this.indexerEndPoint, builder);
                } catch (WakeupException wue) {
                    // Break the thread execution in case we received a wake up exception.
                    LOGGER.info("Shutting down because received WakeupException ...");
                    return;
                }

                // get the list of messages.
                List<KafkaMessage> messages = batch.getMessages();
                // An empty poll ends the sequence: the buffered orders are pushed, offsets are
                // committed, and the permit is freed for other threads.
                if(messages.size() <= 0) {
                    // there is not message.
                    // if there is a permit, flush the buffer and release it.
                    if(permit !=null) {
                        LOGGER.info("Permit not needed anymore, flush then release it");
                        try {
                            pusher.flush();
                            pusher.commitAsync();
                        } catch (IOException fail) {
                            // Delegate the failure to the failure strategy.
                            this.failureStrategy.onFailure("Fail to commit", fail);
                        } finally {
                            // The permit is closed even when the flush fails, so a failing end
                            // point does not keep push slots taken.
                            permit.close();
                            permit=null;
                        }
                    }
                    continue;
                }

                // check the expiration of the permit.
                if(permit != null && permit.expired()){

                    // flush messages and commit consumed records from the batch.
                    LOGGER.info("Permit expired, flush then release it");
                    try {
                        pusher.flush();
                        pusher.commitAsync();
                    } catch (IOException fail) {
                        // Delegate the failure to the failure strategy.
                        this.failureStrategy.onFailure("Fail to commit", fail);
                    } finally {
                        permit.close();
                        permit=null;
                    }
                }

                // can work then require a push permit.
                if(permit == null)
                    permit = PushPermit.acquirePushPermit();

                // build the full messages.
                builder.withChunks(messages);
                List<IMessage> completeMessages = builder.tryBuildMessages();
                // The chunks stay in the builder until a later poll completes the message.
                if (completeMessages==null || completeMessages.isEmpty()) {
                    // continue to process records from poll.
                    continue;
                }

                for (IMessage message : completeMessages) {
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("Received the following complete message '{}'", message);
                    }

                    try {
                        // Process the message and pushing message to the engine.
                        message.accept(pusher, this.processingStats);
                    } catch (Exception e) {
                        // Delegate the failure to the failure strategy.
                        this.failureStrategy.onFailure(message.getIdentifier(), e);
                    }
                }

                LOGGER.debug("Processed '{}' message(s) [put='{}', delete='{}', transaction='{}']",
                        completeMessages.size(),
                        this.processingStats.getPutOrderCount(),
                        this.processingStats.getDeleteOrderCount(),
                        this.processingStats.getTransactionOrderCount());

                // let know the source that messages have been processed.
                this.msgSource.onProcessed(batch,pusher);

                // Commit after having a full message, if there are transaction orders
                if (this.processingStats.getTransactionOrderCount() > 0) {
                    LOGGER.debug("EndPoint.commitAsync [transactionCount='{}']", this.processingStats.getTransactionOrderCount());
                    try {
                        pusher.flush();
                        pusher.commitAsync();
                    } catch (IOException fail) {
                        // Delegate the failure to the failure strategy.
                        this.failureStrategy.onFailure("Fail to commit", fail);
                    }
                }
            }
        } catch(InterruptedException e){
            LOGGER.error("Received interruption", e);
            // The interrupt flag is set again so that code above this thread can see the
            // interruption.
            thread.interrupt();
        } catch(Exception e){
            LOGGER.error("Received exception", e);
            throw new RuntimeException(e);
        } finally{
            // unregister the listener.
            this.msgSource.unregisterEventListener(sourceEventListener);
            // Release the permit
            if(permit != null) {
                permit.close();
            }
            LOGGER.info("Thread {} has stopped", thread.getName());
        }
    }


    IndexerProcessingStats getIndexerProcessingStats() {
        return this.processingStats;
    }

    KafkaMessageSource getKafkaMessageSource() {
        return this.msgSource;
    }

    public void stop(){
        this.msgSource.stopConsumer();
    }


    /**
     * Class to monitor source events
     *
     */
    private static final class MessageSourceEventListener implements IMessageSourceEventListener {

        @Nonnull
        private final MessageBuilder msgBuilder;

        public MessageSourceEventListener(MessageBuilder msgBuilder){
            this.msgBuilder=Objects.requireNonNull(msgBuilder,"msgBuilder");
        }

        @Override
        public void onTopicStateReset() {
            this.msgBuilder.reset();
            LOGGER.info("Topic state reset, reset message builder");
        }
    }
}
