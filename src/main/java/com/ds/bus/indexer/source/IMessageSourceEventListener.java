package com.ds.bus.indexer.source;

/**
 * A source event listener push to be notified of particular messages.
 *
 */
public interface IMessageSourceEventListener {


  /**
   * Called when the topic informations were reset. The offset position are likely to be lost until the next polls. Are concerned
   * all the topic, the topic partition and the current kafka offsets.
   */
  void onTopicStateReset();
}
