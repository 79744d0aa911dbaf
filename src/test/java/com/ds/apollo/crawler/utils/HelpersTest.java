/*
 * Tests the utility helpers: byte and duration formatting, digit names, the non-empty argument
 * check, local-to-UTC date conversion, text art, a task executor that runs on a daemon thread, and
 * MDC-carrying Runnable and Callable wrappers. The two tests that change JVM-wide state, the
 * default time zone and the MDC adapter, put it back in a finally block.
 */
package com.ds.apollo.crawler.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.helpers.BasicMDCAdapter;
import org.slf4j.spi.MDCAdapter;

class HelpersTest {

    @Test
    void strings() {
        // The bytes -1, 10 and -128 are 0xFF, 0x0A and 0x80, giving two upper-case hex digits per
        // byte with no sign.
        assertEquals("FF0A80", Strings.bytesToHex(new byte[] { -1, 10, -128 }));
        // Units step by 1000, not 1024: 1234 gives 1.234KB with three decimals, and values under
        // 1000 stay in plain bytes. Long.MAX_VALUE, about 9.223×10^18, lands in EB.
        assertEquals("999B", Strings.bytesToString(999));
        assertEquals("1.234KB", Strings.bytesToString(1234));
        assertEquals("1.234MB", Strings.bytesToString(1234567));
        assertEquals("1.234GB", Strings.bytesToString(1234567890L));
        assertEquals("9.223EB", Strings.bytesToString(Long.MAX_VALUE));
        // Below one minute, each unit is 1000 times the last, so 1500 gives 1.500us. From one
        // minute on, the parts are listed, as in 90 s giving "1 min, 30.000s".
        assertEquals("999ns", Strings.nanosecondsToString(999));
        assertEquals("1.500us", Strings.nanosecondsToString(1500));
        assertEquals("2.500ms", Strings.nanosecondsToString(2500000));
        assertEquals("1.500s", Strings.nanosecondsToString(1500000000L));
        assertEquals("1 min, 30.000s", Strings.nanosecondsToString(90_000_000_000L));
        // 3*3600+125 = 10925 s, which is 3 h, 2 min and 5 s; once hours appear, the seconds lose
        // their decimals.
        assertEquals("3h, 2 min, 5s", Strings.nanosecondsToString(TimeUnit.SECONDS.toNanos(3 * 3600 + 125)));
        // 2*1440+184 minutes is 2 days plus 184 min, and 184 min is 3 h 4 min; once days appear,
        // the seconds are dropped.
        assertEquals("2 days, 3h, 4 min", Strings.nanosecondsToString(TimeUnit.MINUTES.toNanos(2 * 1440 + 184)));
        // Digits are spelled out with a capital letter, and a non-digit character comes back
        // unchanged.
        assertEquals("Seven", Strings.digitCharToString('7'));
        assertEquals("x", Strings.digitCharToString('x'));
        assertEquals("a", Strings.requireNotNullOrEmpty("a", "name"));
        // An empty value is rejected, and the message quotes the parameter name.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> Strings.requireNotNullOrEmpty("", "name")).getMessage().contains("'name'"));
    }

    @Test
    void localDateTimeToUtcWithZonelessFormatter() {
        final TimeZone saved = TimeZone.getDefault();
        try {
            // Asia/Kolkata is UTC+5:30. With a formatter that has no zone, the default zone is
            // taken as the source, so 10:30 local becomes 05:00 UTC.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("2024-01-15T05:00:00", DateTimeHelper.formatLocalDateTimeValueToUTC("2024-01-15 10:30:00",
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    void textArtDrawsRowsOfStars() {
        // trim drops blank edge lines; every remaining row must hold at least one star and nothing
        // but stars and spaces.
        final String[] rows = TextArts.generateArt("Hi", 24).trim().split(System.lineSeparator());
        assertTrue(rows.length > 5);
        for (final String row : rows) {
            assertTrue(row.matches("[* ]*\\*[* ]*"), row);
        }
    }

    @Test
    void asyncTaskExecutorRunsOnNamedDaemonThreadUntilTerminated() throws Exception {
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final CountDownLatch started = new CountDownLatch(1);
        // The task records its thread, signals that it has started, then sleeps until it is
        // interrupted.
        final AsyncTaskExecutor executor = new AsyncTaskExecutor(LoggerFactory.getLogger(HelpersTest.class), () -> {
            worker.set(Thread.currentThread());
            started.countDown();
            try {
                Thread.sleep(60_000);
            } catch (InterruptedException e) {
                // ends the task
            }
        }, "crawl-task");
        executor.execute();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // The thread name is the given name plus a dash and a suffix.
        assertTrue(worker.get().getName().startsWith("crawl-task-"));
        assertTrue(worker.get().isDaemon());
        // The sleep can end early only by interruption, so a dead thread after the 5 s join shows
        // that terminate() interrupts the task.
        executor.terminate();
        worker.get().join(5000);
        assertFalse(worker.get().isAlive());
    }

    // slf4j-simple's MDC keeps nothing, so the test puts slf4j's own map-backed adapter in place
    private static MDCAdapter setMdcAdapter(final MDCAdapter adapter) throws Exception {
        final MDCAdapter previous = MDC.getMDCAdapter();
        // The adapter setter is reached by reflection and invoked on no instance as a static
        // method; the previous adapter is returned so the caller can restore it.
        final Method setter = MDC.class.getDeclaredMethod("setMDCAdapter", MDCAdapter.class);
        setter.setAccessible(true);
        setter.invoke(null, adapter);
        return previous;
    }

    @Test
    void mdcAwareTasksRunWithParentContextThenRestoreWorkerContext() throws Exception {
        final MDCAdapter saved = setMdcAdapter(new BasicMDCAdapter());
        try {
            final AtomicReference<String> seen = new AtomicReference<>();
            // Both wrappers are built while this map is set; the later "parent" results show that
            // they take the context at construction, not when they run.
            MDC.setContextMap(Map.of("req", "parent"));
            final MDCAwareRunnable runnable = new MDCAwareRunnable() {
                @Override
                protected void _run() {
                    seen.set(MDC.get("req"));
                }
            };
            final MDCAwareCallable<String> callable = new MDCAwareCallable<String>() {
                @Override
                protected String _call() {
                    return MDC.get("req");
                }
            };
            // this thread now plays the worker, first with its own context, then with none
            MDC.setContextMap(Map.of("req", "worker"));
            runnable.run();
            assertEquals("parent", seen.get());
            // After run(), the thread has its own "worker" map back, not the parent's.
            assertEquals(Map.of("req", "worker"), MDC.getCopyOfContextMap());
            assertEquals("parent", callable.call());
            assertEquals(Map.of("req", "worker"), MDC.getCopyOfContextMap());

            MDC.clear();
            // With an empty worker context, the wrappers still see "parent" and leave no entry
            // behind afterwards.
            runnable.run();
            assertNull(MDC.get("req"));
            assertEquals("parent", callable.call());
            assertNull(MDC.get("req"));
        } finally {
            // The map is cleared before the old adapter is restored, so no test entries linger in
            // this test's adapter.
            MDC.clear();
            setMdcAdapter(saved);
        }
    }
}
