/*
 * Runs the x9 graphic programming screen end to end: a saved block workspace becomes generated
 * JavaScript, which is replayed call by call against the page's bridge while X9SettingLink keeps a
 * drone linked. openFromLinkedMain reaches the screen from the launcher through a connected main
 * screen; play presses the play button, pulls the generated code out of the WebView and replays
 * its calls on a separate thread, recording any failure and when it has finished. The tests then
 * check the drone's state, the dialogs and whether the play button has gone back to its idle look.
 */
package com.briritor.x9.ui.activity;

import static com.briritor.x9.ui.activity.X9SettingLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.x9.R;
import com.briritor.x9.presenter.GraphJsBridge;
import com.briritor.x9.presenter.GraphWebController;
import com.briritor.x9.sdkkernel.KernelState;
import com.google.blockly.android.AbstractBlocklyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** X12: workspace → generated program → page bridge → FlightCommandPresenter → drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class X9GraphicProgrammingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private X9SettingLink link;
    private ActivityController<X9MainActivity> main;
    /**
     * Written by the replay thread and read by the test thread, hence volatile.
     */
    private volatile Throwable pageError;
    /**
     * Set last by the replay thread; because the write is volatile, a test that sees it true also
     * sees any pageError written before it.
     */
    private volatile boolean pageDone;

    @After
    public void tearDown() {
        // Either may be null when a test failed before creating it.
        if (main != null) main.pause().stop().destroy();
        if (link != null) link.close();
    }

    @Test
    public void workspaceProgramFliesTheDrone() throws Exception {
        // Written to the app's private files before the screen opens, so the screen loads this
        // workspace: takeoff, move 80, flip forward, land, with block ids t, m, f and l.
        try (FileOutputStream out = app.openFileOutput("simple_workspace_temp.xml", Context.MODE_PRIVATE)) {
            out.write(("<xml><block type='x9_takeoff' id='t'><next><block type='x9_move_forward_back' id='m'><field name='CM'>80</field>"
                    + "<next><block type='x9_flip_forward' id='f'><next><block type='x9_landing' id='l'/></next></block></next></block></next></block></xml>").getBytes());
        }
        X9GraphicProgrammingActivity screen = openFromLinkedMain();
        // On its first start the screen shows the hint dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GraphicHintDialog);
        String code = play(screen);
        // The generated code must call the blocks in workspace order, each with its block id; the
        // 80 from the CM field becomes the second argument of the Value call.
        assertTrue(code, code.matches(".*takeoff\\('t'\\).*Value\\('m', 80\\).*FlipCount\\('f', 1\\).*landing\\('l'\\).*"));
        await(() -> pageDone);
        assertNull(pageError); // each block waited for the drone to do it
        // The program ends with a landing, so the drone must be on the ground when the replay is
        // done.
        assertFalse(link.drone.flying);
        // After the run, the play button's background goes back to the play drawable.
        assertEquals(R.drawable.x9_graph_play, shadowOf(playButton(screen).getBackground()).getCreatedFromResId());
    }

    @Test
    public void droneThatDoesNotTakeOffGivesTheTimeoutDialog() throws Exception {
        X9GraphicProgrammingActivity screen = openFromLinkedMain();
        // The low battery keeps the drone on the ground, so the takeoff block never sees it
        // flying.
        link.drone.battery = 10; // too low for a takeoff
        play(screen); // the default workspace: takeoff, wait, land
        await(() -> pageDone);
        // The replay records a NullPointerException from the bridge call, and the screen shows the
        // timeout dialog.
        assertTrue(pageError instanceof NullPointerException); // FlightCommandPresenter aborts the script
        assertEquals(app.getString(R.string.x9_graphic_timeout_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(link.drone.flying);
    }

    @Test
    public void hintOnFirstTwoStartsAndNoConnectionDialog() throws Exception {
        // The first start shows the hint too; only the second is checked, after clearing the
        // dialog record.
        start();
        ShadowDialog.reset();
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GraphicHintDialog);
        ShadowDialog.reset();
        // By the third start the hint no longer shows, so no dialog is recorded.
        X9GraphicProgrammingActivity screen = start();
        assertNull(ShadowDialog.getLatestDialog());
        // With no linked main screen, pressing play has to show the no-connection message instead
        // of running anything.
        playButton(screen).performClick();
        assertEquals(app.getString(R.string.x9_graphic_no_connect_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // a program generated just as the link drops does not leave the button "playing"
        screen.getCodeGenerationCallback().onFinishCodeGeneration("x9Callback.takeoff('t');\n");
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.x9_graph_play, shadowOf(playButton(screen).getBackground()).getCreatedFromResId());
        assertTrue(screen.isGraphInvokerIdle());
    }

    private X9GraphicProgrammingActivity start() {
        return Robolectric.buildActivity(X9GraphicProgrammingActivity.class).setup().get();
    }

    /** Presses play and runs the page's program call by call, as the page would, on a thread of its own. */
    private String play(X9GraphicProgrammingActivity screen) throws Exception {
        // Play triggers code generation; idling the looper lets the generated program be loaded
        // into the WebView before it is read.
        playButton(screen).performClick();
        ShadowLooper.idleMainLooper();
        // Two reflective steps: the screen's presenter field, then that presenter's webView field
        // declared on GraphWebController.
        WebView web = (WebView) field(field(screen, X9GraphicProgrammingActivity.class, "presenter"), GraphWebController.class, "webView");
        GraphJsBridge bridge = (GraphJsBridge) shadowOf(web).getJavascriptInterface("x9Callback");
        // The generated program is read from the URL last loaded into the WebView.
        String code = shadowOf(web).getLastLoadedUrl();
        new Thread(() -> {
            try {
                try {
                    // Matches calls such as x9Callback.Value('m', 80): group 1 is the method name,
                    // group 2 the quoted block id, and group 3 any further ", integer" arguments.
                    Matcher m = Pattern.compile("x9Callback\\.(\\w+)\\('([^']*)'((?:, -?\\d+)*)\\)").matcher(code);
                    while (m.find()) {
                        // For Value('m', 80) the joined text "m, 80" splits into ["m", "80"]; a
                        // call with only an id, such as takeoff('t'), gives ["t"].
                        String[] parts = (m.group(2) + m.group(3)).split(", ");
                        Object[] args = new Object[parts.length];
                        // The first argument stays a String; every later one is turned into an
                        // Integer.
                        for (int i = 0; i < parts.length; i++) args[i] = i == 0 ? parts[0] : Integer.valueOf(parts[i]);
                        // Calls run one by one on this thread, so a bridge method that blocks
                        // until the drone acts holds back the next call, as the page would.
                        for (Method x : GraphJsBridge.class.getMethods()) if (x.getName().equals(m.group(1))) x.invoke(bridge, args);
                    }
                } catch (InvocationTargetException e) {
                    // Keeps the exception the bridge method threw and passes its message on as the
                    // page would; String.valueOf turns a null message into "null".
                    pageError = e.getCause();
                    bridge.jsExcetion(String.valueOf(e.getCause().getMessage()));
                }
                // completeJs is called after both a full run and a failed call; an exception
                // thrown by completeJs itself is caught below.
                bridge.completeJs();
            } catch (Exception e) {
                // Any other failure, for example from reflection or from completeJs, is recorded
                // the same way.
                pageError = e;
            }
            // Set in every case, so await(() -> pageDone) in the tests always ends.
            pageDone = true;
        }).start();
        return code;
    }

    /** From the launcher to the linked main screen, and from there to this screen. */
    private X9GraphicProgrammingActivity openFromLinkedMain() throws Exception {
        link = new X9SettingLink();
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ((ViewPager) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(0).performClick();
        // The main screen is built from the intent the host queued after the card click, so it
        // starts with the same extras as in the app.
        main = Robolectric.buildActivity(X9MainActivity.class, X9SettingLink.next(host)).setup();
        await(KernelState::isHandshakeFinished);
        Thread.sleep(600); // first telemetry
        // The graphic programming screen is reached through the main screen's button, so it sees
        // the linked state.
        main.get().findViewById(R.id.img_graphic).performClick();
        return X9SettingLink.open(main.get(), X9GraphicProgrammingActivity.class);
    }

    private static View playButton(AbstractBlocklyActivity screen) throws Exception {
        // The play button is a private field of the Blockly base activity, so it is read by
        // reflection.
        return (View) field(screen, AbstractBlocklyActivity.class, "mPlayBtn");
    }

    /**
     * Reads a field declared on the given class, which may be a superclass of the owner's runtime
     * class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
