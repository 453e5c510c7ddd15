/*
 * Checks when the notification service is started and that its background poller thread is created
 * once and left sleeping. Login is created twice, first with no profile and then with one, and
 * only the second must record a started service. The other tests find the poller by comparing the
 * JVM's thread set before and after the start and looking for the service class in each new
 * thread's stack. Found threads are then interrupted and joined so they do not run on into later
 * tests.
 */
package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class NotifyServiceTest extends QuestTest {
    @Test
    public void loginStartsTheServiceOnlyWhenAProfileExists() {
        Robolectric.buildActivity(loginActivity.class).create();
        // With no profile stored, the application shadow must hold no started service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        profile("yo@notify.example", "51");
        Robolectric.buildActivity(loginActivity.class).create();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Notify_Service.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void theServiceStopsAtOnceAndLeavesItsPollerAsleep() throws Exception {
        profile("yo@poller.example", "52");
        // Snapshot of the live threads, so that only threads created after this point are
        // inspected.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Notify_Service service = Robolectric.buildService(Notify_Service.class).create().startCommand(0, 1).get();
        // The service stops itself as soon as the start command returns, yet its poller thread is
        // expected to keep running.
        assertTrue(shadowOf(service).isStoppedBySelf());
        Thread poller = null;
        // Up to 100 rounds 20 ms apart, about two seconds, looking for a new thread in
        // TIMED_WAITING whose stack mentions the service class.
        for (int i = 0; i < 100 && poller == null; i++, Thread.sleep(20)) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getState() == Thread.State.TIMED_WAITING
                        && Arrays.toString(t.getStackTrace()).contains(Notify_Service.class.getName())) {
                    poller = t;
                }
            }
        }
        assertNotNull(poller);
        // The poller is interrupted and joined for up to 5 seconds so it does not carry into other
        // tests.
        poller.interrupt();
        poller.join(5000);
    }

    @Test
    public void aSecondStartAddsNoSecondPoller() throws Exception {
        profile("yo@twice.example", "53");
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(Notify_Service.class).create().startCommand(0, 1);
        Robolectric.buildService(Notify_Service.class).create().startCommand(0, 2);
        // A fixed 500 ms pause gives both start commands time to create their threads before they
        // are counted.
        Thread.sleep(500);
        List<Thread> pollers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && Arrays.toString(t.getStackTrace()).contains(Notify_Service.class.getName())) {
                pollers.add(t);
            }
        }
        // The threads are stopped before the assertion, so cleanup still happens when the count is
        // wrong.
        for (Thread t : pollers) {
            t.interrupt();
            t.join(5000);
        }
        assertEquals(1, pollers.size());
    }
}
