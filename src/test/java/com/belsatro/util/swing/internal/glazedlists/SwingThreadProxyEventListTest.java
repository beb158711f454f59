/*
 * Checks that the immediate and the deferred Swing proxy of one Glazed Lists source both pass a
 * change made on the test thread to their listeners on the event dispatch thread. It also checks
 * that each listener already sees the new element through its own proxy. The source is changed
 * under its write lock, and the test thread then polls a shared, synchronized event log until both
 * entries have arrived.
 */
package com.belsatro.util.swing.internal.glazedlists;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

public class SwingThreadProxyEventListTest {

  @Test
  public void proxyListsDeliverListEventsOnTheEdt() throws Exception {
    EventList<String> source = new BasicEventList<String>();
    SwingThreadProxyEventList<String> proxy = new SwingThreadProxyEventList<String>(source);
    DeferredSwingThreadProxyEventList<String> deferred = new DeferredSwingThreadProxyEventList<String>(source);
    deferred.setDelay(20);
    // Listeners append from the EDT while the test thread reads the size, so the log must be
    // synchronized.
    List<String> events = Collections.synchronizedList(new ArrayList<String>());
    proxy.addListEventListener(e -> events.add("proxy " + proxy.get(0) + " on EDT " + SwingUtilities.isEventDispatchThread()));
    deferred.addListEventListener(e -> events.add("deferred " + deferred.get(0) + " on EDT " + SwingUtilities.isEventDispatchThread()));

    // Glazed Lists expects the source's write lock to be held while it is changed; the proxies
    // react to the change it publishes.
    source.getReadWriteLock().writeLock().lock();
    try {
      source.add("x");
    } finally {
      source.getReadWriteLock().writeLock().unlock();
    }
    // Polls for up to 2000 ms; if an event never comes, the loop ends anyway and the assertion
    // below shows the shorter log.
    long end = System.currentTimeMillis() + 2000;
    while (events.size() < 2 && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    // The expected string fixes the order: the immediate proxy's event comes before the deferred
    // one.
    onEdt(() -> assertEquals("[proxy x on EDT true, deferred x on EDT true]", events.toString()));
  }
}
