/*
 * Tests NativeRouter, which is found by its module name, against Robolectric's record of started
 * activities. push and pushForResult open MainActivity for the screen name "JxSmartHome",
 * getIntentParams answers with the params that the resumed activity carries, and popWithResult
 * finishes that activity with RESULT_OK. Activity results handed to the React context come back to
 * JS as PUSH_FOR_RESULT or PICK_PIC events. The test sets the current activity itself with
 * reactContext.onHostResume, as the host would, before any call that reads it.
 */
package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.telbevan.smarthome.native_router.NativeRouter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouterTest extends AppRun {
    private NativeRouter router;

    @Before
    public void findRouter() {
        router = module("NativeRouter");
    }

    /**
     * Each callback run is kept as the list of its arguments. So "[[]]" means one call with no
     * arguments, and "[[[a, b]]]" means one call whose single argument is the array a, b.
     */
    private List<Object> intentParams() {
        List<Object> answers = new ArrayList<>();
        router.getIntentParams(args -> answers.add(Arrays.asList(args)));
        return answers;
    }

    @Test
    public void pushOpensTheRegisteredScreenWithItsParams() {
        // "VCMain" starts no activity, and getIntentParams then calls back with no arguments.
        router.push("VCMain", array("a"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("[[]]", intentParams().toString());

        router.push("JxSmartHome", array("a", "b"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Resuming the opened MainActivity makes it current, so getIntentParams reads its intent's
        // params.
        reactContext.onHostResume(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        assertEquals("[[[a, b]]]", intentParams().toString());
    }

    @Test
    public void pushForResultSendsThePoppedParamsToJs() {
        // The activity is started for a result from the current activity, not from the
        // application, so it is read from the activity's shadow.
        router.pushForResult("JxSmartHome", 7, array("x"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        Activity opened = Robolectric.buildActivity(MainActivity.class, started.intent).setup().get();
        reactContext.onHostResume(opened);
        WritableMap result = Arguments.createMap();
        result.putString("name", "lamp");
        result.putInt("count", 2);
        // Finishing with the params puts them in the result intent, which is handed back below as
        // the host would do.
        router.popWithResult(result);
        assertTrue(opened.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(opened).getResultCode());

        reactContext.onActivityResult(activity, 7, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        reactContext.onActivityResult(activity, 8, Activity.RESULT_CANCELED, null);
        // resultCode -1 is RESULT_OK and 0 is RESULT_CANCELED. The count was put as the int 2 but
        // comes back as 2.0, because the Bundle round trip stores numbers as doubles. Request 8
        // has no data, so its event has no params.
        assertEquals("[{requestCode=7, resultCode=-1, params={name=lamp, count=2.0}}, {requestCode=8, resultCode=0}]",
                events("PUSH_FOR_RESULT").toString());
    }

    @Test
    public void pushPickPictureSendsThePickedImageToJs() {
        router.pushPickPicture();
        // The test does not fix the picker's request code, so it reads the code from the started
        // intent and passes it back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());

        Uri image = Uri.parse("content://media/external/images/media/12");
        reactContext.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("[{requestCode=" + started.requestCode + ", resultCode=-1, uri=" + image + "}]",
                events("PICK_PIC").toString());
    }

    @Test
    public void opensHomeAndLocationSettingsAndPops() {
        router.launchHome();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        router.pushLocationServiceSetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // pop finishes the current activity that AppRun provides.
        router.pop();
        assertTrue(activity.isFinishing());
    }
}
