/*
 * Sends requests through ServiceProcessProxy to a TrackerServer and checks the EventBusModel each
 * one produces. setUp points both the saved node and Constant.API_HOST at that server, registers a
 * Robolectric-built AssistProcessService as the answer to a bind with the net bind code,
 * subscribes the test on EventBus and clears the proxy's singleton. Replies are collected by
 * onEventMainThread and taken one at a time by awaitEvent, which pumps the main looper until one
 * arrives.
 */
package com.fennovel.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fennovel.app.AppHost;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;
import com.fennovel.stubserver.TrackerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A call through ServiceProcessProxy travels over AssistProcessService and ConnectServiceImpl to the
 * stand-in server, and the reply comes back on EventBus to the caller with its flag and caller name.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {
    private final List<EventBusModel> events = new ArrayList<>();
    private TrackerServer server;

    @Before
    public void setUp() throws Exception {
        server = TrackerServer.start(0, null);
        Application app = RuntimeEnvironment.getApplication();
        // The server's url is stored both as the saved node and as Constant.API_HOST before any
        // request goes out.
        new SPUtil(app).putString("node", server.url());
        Constant.API_HOST = server.url();
        AssistProcessService service = Robolectric.setupService(AssistProcessService.class);
        Intent bind = new Intent(AssistProcessService.ACTION).setPackage(app.getPackageName())
                .putExtra(C.message.ASSISTPROCESS_BINDCODE, C.message.ASSISTPROCESS_NET);
        // Robolectric answers bindService for this exact intent with the service's binder from
        // onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AssistProcessService.class), service.onBind(bind));
        EventBus.getDefault().register(this);
        // a fresh proxy, as in a new process (statics outlive a test in Robolectric)
        Field instance = ServiceProcessProxy.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // For a static field the object argument is ignored, so null clears the shared instance.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Unsubscribing first keeps replies that arrive late from landing in the list after the
        // test is over.
        EventBus.getDefault().unregister(this);
        AppHost.endProcess(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /**
     * Public and named onEventMainThread, so EventBus delivers EventBusModel posts here on the
     * main thread; that is why awaitEvent has to idle the main looper.
     */
    public void onEventMainThread(EventBusModel event) {
        events.add(event);
    }

    private EventBusModel awaitEvent() throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds; each round idles the main looper so posted
        // events get delivered, and the sleep gives other threads time.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one event is expected per request, so a duplicate reply fails here.
        assertEquals(1, events.size());
        return events.remove(0);
    }

    @Test
    public void loginReplyReachesTheCaller() throws Exception {
        // Account and password are sent DES-encrypted with the key given here.
        Des des = new Des("DES_KEY_PLACEHOLDER");
        // asked before the service is connected: the call waits and goes out once it is
        ServiceProcessProxy.getInstance().Method("reg_login", des.encrypt("demo"), des.encrypt("demo123"));
        EventBusModel event = awaitEvent();
        assertEquals(C.message.getSuccessFlag("reg_login"), event.flag);
        // The caller is the test class and method that made the call, joined with a dot.
        assertEquals("RequestPathTest.loginReplyReachesTheCaller", event.caller);
        assertEquals(0, event.getCode());
        PackageModel reply = event.getData();
        assertNotNull(reply);
        assertEquals("1001", ((UserInfo) reply.getData()).id);
    }

    @Test
    public void failuresReachTheFailureFlag() throws Exception {
        ServiceProcessProxy proxy = ServiceProcessProxy.getInstance();
        // An unknown request name still produces an event, under its failure flag.
        proxy.Method("NoSuchRequest", "x");
        EventBusModel event = awaitEvent();
        assertEquals(C.message.getFailureFlag("NoSuchRequest"), event.flag);
        assertEquals("RequestPathTest.failuresReachTheFailureFlag", event.caller);

        // With the server stopped, a request under a real name also ends on its failure flag.
        server.stop();
        proxy.Method("GetDeviceInfo", "358240051111110");
        event = awaitEvent();
        assertEquals(C.message.getFailureFlag("GetDeviceInfo"), event.flag);
        assertEquals("RequestPathTest.failuresReachTheFailureFlag", event.caller);
    }
}
