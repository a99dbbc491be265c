package com.briritor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briritor.x9.DroneNetwork;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.stubs.gimbal.GimbalStandIn;
import com.briritor.x9.model.Constants;
import com.briritor.x9.sdkkernel.KernelConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stub.DroneMediaServer;
import stub.DroneStandIn;
import stub.ServerStandIn;

/**
 * The app's start (not a test): launches the manifest's launcher activity under Robolectric,
 * prints the texts on the screen and writes a screenshot; with -Dproduct=x9 or gh2 it taps that
 * product's card and shows the screen that opens. Run through ./start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        startStandIns();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        show(activity, "host");
        String product = System.getProperty("product", "");
        int card = product.equals("x9") ? 0 : product.equals("gh2") ? 1 : -1;
        if (card < 0) {
            return;
        }
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.host_product_pager);
        pager.setCurrentItem(card, false);
        ShadowLooper.idleMainLooper();
        // Both cards are laid out from the start, in their order.
        pager.getChildAt(card).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            System.out.println("[start] the " + product + " card opened nothing (route not registered)");
            return;
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(screen, next).setup().get(), product);
    }

    /**
     * The stand-ins the app talks to, on this machine: the server (its URL set as the app's
     * server setting) and the drone with its file server (the device address set to 127.0.0.1, the phone put on the
     * drone's Wi-Fi network), and the gimbal behind the Bluetooth shadows.
     */
    private static void startStandIns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServerStandIn server = ServerStandIn.startWithFirmware(0);
        PreferenceStore.getInstance().putString(ComonStaticURL.KEY_SERVER_URL, server.getUrl());
        new DroneStandIn(7088).start();
        new DroneMediaServer(8080).start();
        PreferenceStore.getByName(Constants.shareName).putString(KernelConfig.DEVICE_HOST_KEY, "127.0.0.1");
        DroneNetwork.join(context);
        GimbalStandIn.install(RuntimeEnvironment.getApplication());
    }

    private static void show(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("[start] screen " + activity.getClass().getName() + ":");
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[start] screenshot: " + out);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start]   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
