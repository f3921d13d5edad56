/*
 * Checks that a Monitor lock is reentrant for its holder, refused to other threads while any entry
 * is held, and free once every entry has exited.
 */
package welvatro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(10)
class MonitorTest
{
    @Test
    void lockIsReentrantForItsHolderAndRefusedToOthersUntilReleased() throws Exception
    {
        Object lock = new Object();
        assertTrue(Monitor.tryEnter(lock, 0));
        assertTrue(Monitor.tryEnter(lock, 0));
        // supplyAsync runs the call on a pool thread, so it meets the lock as held by a different
        // thread.
        assertFalse(CompletableFuture.supplyAsync(() -> Monitor.tryEnter(lock, 50)).get());
        Monitor.exit(lock);
        assertFalse(CompletableFuture.supplyAsync(() -> Monitor.tryEnter(lock, 0)).get());
        Monitor.exit(lock);
        assertTrue(CompletableFuture.supplyAsync(() -> Monitor.tryEnter(lock, 0)).get());
    }
}
