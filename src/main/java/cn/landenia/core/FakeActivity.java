/*
 * Lets a plain object act as a screen. show() puts the object in a static map under a key taken
 * from its identity hash and starts Shell with that key as an extra. Shell.onCreate takes the
 * object back out, links itself to it, and forwards onCreate, new intents and activity results to
 * it. The map is shared across threads and locked on itself, and an entry lasts only until a Shell
 * removes it, so each show() serves one Shell.
 */
package cn.landenia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * A page that is not an Activity itself: show() starts the library's Shell activity, which hands
 * its lifecycle to this object.
 */
public class FakeActivity {

    private static final String EXTRA_KEY = "fakeActivity";
    /**
     * Pages waiting for their Shell, keyed by identity hash string; Shell.onCreate removes the
     * entry it takes.
     */
    private static final HashMap<String, FakeActivity> showing = new HashMap<String, FakeActivity>();

    private Activity activity;

    public void show(Context context, Intent i) {
        // The same object shown twice gets the same key: the second put overwrites the first, and
        // the second Shell to be created finds no page and finishes.
        String key = String.valueOf(System.identityHashCode(this));
        synchronized (showing) {
            showing.put(key, this);
        }
        // Copies the caller's intent so its extras travel along and the caller's object is left
        // unchanged; setClass then aims it at Shell whatever it targeted before.
        Intent intent = i == null ? new Intent() : new Intent(i);
        intent.setClass(context, Shell.class);
        intent.putExtra(EXTRA_KEY, key);
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task; SsoTest checks that this flag is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * No-op hooks for subclasses; Shell calls them with its own lifecycle events.
     */
    public void onCreate() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Activity getActivity() {
        return activity;
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The Activity that carries a FakeActivity; declared in the library's manifest.
     */
    public static class Shell extends Activity {

        private FakeActivity page;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            synchronized (showing) {
                page = showing.remove(getIntent().getStringExtra(EXTRA_KEY));
            }
            // No page under the key, as when the extra is missing or the entry was already taken,
            // so the Shell closes itself.
            if (page == null) {
                finish();
                return;
            }
            // Set before page.onCreate so that getActivity() and finish() already work inside it.
            page.activity = this;
            page.onCreate();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // The page is null when onCreate finished early, so later events are dropped.
            if (page != null) {
                page.onNewIntent(intent);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (page != null) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
