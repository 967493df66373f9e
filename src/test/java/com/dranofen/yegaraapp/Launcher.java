/*
 * Runs the app from StartActivity under Robolectric against a local CastServer and prints each
 * screen's visible text. Each pass builds the activity named by the last started intent, then runs
 * any started services and the main looper until another activity starts, Main has cached casts or
 * shown a toast, or 10 seconds pass. A screen that starts nothing but has an OK button gets that
 * button clicked. The loop ends when no next activity is found; then the last toast and the
 * server's registrations are printed.
 */
package com.dranofen.yegaraapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranofen.yegaraapp.activity.MainActivity;
import com.dranofen.yegaraapp.restservice.Api;
import com.dranofen.yegaraapp.restservice.CastInfo;

import castserver.CastServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The README's start command: starts the app under Robolectric, its Android host here, against
 * the cast server replacement, and prints each screen it reaches. Its name is no test's, so
 * "mvn test" leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        CastServer server = new CastServer(new File("stubs/casts.json"));
        // Api.initialize reads this setting, so it must be written first.
        App.getConfig().edit().putString("server_location", server.location()).commit();
        Api.initialize();
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                "com.dranofen.yegaraapp.activity.StartActivity");
        while (next != null) {
            // Each screen is built from the intent the previous one started, so extras such as
            // show_do_not_show reach it.
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            long end = System.currentTimeMillis() + 10000;
            // Idle until the screen moves on, or on Main until the server's casts are cached or a
            // failure is shown.
            while ((next = host.getNextStartedActivity()) == null && System.currentTimeMillis() < end
                    && (!(activity instanceof MainActivity)
                    || CastInfo.getCachedCastInfo().isEmpty() && ShadowToast.getLatestToast() == null)) {
                // Robolectric only records started services, so each one is built and started
                // here, one per pass.
                Intent service = host.getNextStartedService();
                if (service != null) {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
            // Help at first start waits on its OK button, which leads on to Main.
            if (next == null && activity.findViewById(R.id.okButton) != null) {
                System.out.println("-- pressing OK");
                activity.findViewById(R.id.okButton).performClick();
                next = host.getNextStartedActivity();
            }
        }
        System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("-- registered push tokens at the server: " + server.registrations);
        server.stop();
    }

    private static void print(View view, String indent) {
        // Only visible TextViews with non-empty text are printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            // Every row of the list, as its adapter binds it, and not only those that fit the screen.
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // A new holder of view type 0 is created and bound for every position, so rows
                // beyond the screen print too.
                RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
                bind(list.getAdapter(), row, i);
                print(row.itemView, indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * The adapter's holder type is unknown here; the cast lets bindViewHolder accept a holder
     * created by that same adapter.
     */
    @SuppressWarnings("unchecked")
    private static <H extends RecyclerView.ViewHolder> void bind(RecyclerView.Adapter<H> adapter, RecyclerView.ViewHolder row, int i) {
        adapter.bindViewHolder((H) row, i);
    }
}
