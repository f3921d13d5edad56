/*
 * Hands out one ReentrantLock per object from a shared map, so any object can be locked with a
 * wait limit. Each successful tryEnter must be paired with an exit on the same thread, and nested
 * entries by the holder each need their own exit.
 */
package welvatro;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Locks that belong to objects, taken with a time limit.
 */
public final class Monitor
{
    /**
     * Weak keys let an entry go once its object is otherwise unreachable. The synchronized wrapper
     * makes computeIfAbsent atomic, so two threads asking for the same object get one lock.
     */
    private static final Map<Object, ReentrantLock> s_Locks = Collections.synchronizedMap(new WeakHashMap<>());

    private Monitor()
    {
    }

    /**
     * Takes the lock that belongs to the object, reentrant for the thread that already holds it.
     * @param lock the object whose lock is taken
     * @param timeoutMs how long to wait for it
     * @return whether the lock is held
     */
    public static boolean tryEnter(Object lock, int timeoutMs)
    {
        try
        {
            return lockOf(lock).tryLock(timeoutMs, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException oops)
        {
            // The interrupt flag is set again so callers further up still see the interrupt after
            // this returns false.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Releases the lock that belongs to the object, taken by tryEnter.
     * @param lock the object whose lock is released
     */
    public static void exit(Object lock)
    {
        lockOf(lock).unlock();
    }

    private static ReentrantLock lockOf(Object lock)
    {
        return s_Locks.computeIfAbsent(lock, key -> new ReentrantLock());
    }
}
