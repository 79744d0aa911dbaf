package com.ds.bus.indexer;

import com.ds.bus.indexer.checker.MessageLostChecker;
import com.ds.bus.indexer.checker.MessageLostException;
import com.ds.bus.message.data.ChunkStore;
import com.ds.bus.message.data.IChunk;
import com.ds.bus.message.data.IMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method synchronizes on this instance, so reset cannot run halfway through a build or an
 * add.
 */
@ThreadSafe
public class MessageBuilder {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(MessageBuilder.class);

	@Nonnull
	private ChunkStore chunkStore = new ChunkStore();

	@Nonnull
	private MessageLostChecker msgLostChecker = new MessageLostChecker();

	public synchronized void reset() {
		// recreate a new ChunkStore
		chunkStore = new ChunkStore();
		// re-create a new instance
		msgLostChecker = new MessageLostChecker();
	}

	/**
	 * Return the list of completed messages, removing them from the chunk store.
	 * This will check if no message is missing.
	 *
	 * @return messages, or an empty list on error
	 */
	public synchronized List<IMessage> tryBuildMessages() throws MessageLostException, InvalidProtocolBufferException {
		try {
			// Completed messages are removed from the store before the loss check runs. If the
			// check throws, those messages are dropped and an empty list is returned rather than
			// an exception.
			List<IMessage> result = chunkStore.getAndRemoveAllCompleted();
			// check missing message
			msgLostChecker.check(result);
			return result;
		} catch (Exception e) {
			LOGGER.error("An error happened while building messages: '{}'", e.getMessage(), e);
			// skip messages
			return Collections.emptyList();
		}
	}
	
	/**
	 * Add the given chunks to the chunk store.
	 * 
	 * @param chunks : the set of chunk consumed
	 */
	public synchronized void withChunks(Collection<? extends IChunk> chunks) {
		chunks.forEach(chunkStore::add);
	}
}
