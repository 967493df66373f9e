/*
 * Shows saved cast items. On each resume it fills the list from the local database, then refreshes
 * it from the server until the user has cleared old casts. While resumed it listens on EventBus
 * for pushed CastInfo objects and prepends them. The options menu opens settings, a web page or
 * help, picks a notification sound, or clears stored casts. The chosen sound URI and the clear
 * flag live in App preferences, where Notify and onResume read them.
 */
package com.dranofen.yegaraapp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dranofen.yegaraapp.App;
import com.dranofen.yegaraapp.CastInfoAdapter;
import com.dranofen.yegaraapp.R;
import com.dranofen.yegaraapp.SimpleDevider;
import com.dranofen.yegaraapp.restservice.Api;
import com.dranofen.yegaraapp.restservice.CastInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private RecyclerView messageRecyclerView;
    private CastInfoAdapter adapter;
    private List<CastInfo> castInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView. The spinner shown here is
        // hidden by either server callback.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        messageRecyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageRecyclerView.addItemDecoration(new SimpleDevider(this));
        setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.visit_us) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "http://castfeed.example");
            startActivity(intent);
        } else if (item.getItemId() == R.id.help) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("show_do_not_show", false);
            startActivity(intent);
        } else if (item.getItemId() == R.id.change_sound) {
            showChangeSoundDialog();
        } else if (item.getItemId() == R.id.clear_old_cast) {
            // Empties the table and the visible list, then sets a flag; while the flag stays true,
            // onResume skips the server load.
            CastInfo.clearOldCast();
            adapter.getCastInfoList().clear();
            adapter.notifyDataSetChanged();
            App.getConfig().edit().putBoolean("clear_old_cast_pressed", true).commit();
        }
        // Every menu choice still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void showChangeSoundDialog() {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select option: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Silent");
        arrayAdapter.add("Pick a sound");
        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is Silent. Putting null removes the sound_uri key, so Notify reads null
                // and sets no sound.
                if (which == 0) {
                    Log.i(TAG, "You select silent mode");
                    App.getConfig().edit().putString("sound_uri", null).commit();
                } else {
                    Log.i(TAG, "You select pick a sound");
                    String soundUri = App.getConfig().getString("sound_uri", null);
                    // With no saved tone, the picker opens on the system default notification
                    // sound.
                    if (soundUri == null) {
                        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
                    }
                    Intent intent = new Intent(android.media.RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                    intent.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(soundUri));
                    // Request code 5 is matched in onActivityResult to store the picked tone.
                    startActivityForResult(intent, 5);
                }
            }
        });
        builderSingle.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker returns another result code and leaves the preference unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                // The picker returns a null URI when the user chooses its silent entry; that case
                // clears the preference, just like the Silent option.
                Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    Log.i(TAG, "Choose URI: " + uri.toString());
                    App.getConfig().edit().putString("sound_uri", uri.toString()).commit();
                } else {
                    Log.i(TAG, "URI is NULL");
                    App.getConfig().edit().putString("sound_uri", null).commit();
                }
            }
        }
    }

    private void loadMessageFromCached() {
        try {
            // Builds a new adapter over the database's current casts on every call. If the query
            // throws, the previous adapter is left in place.
            castInfoList = CastInfo.getValidCast();
            adapter = new CastInfoAdapter(this, castInfoList);
            messageRecyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessageFromCached();
        if (!App.getConfig().getBoolean("clear_old_cast_pressed", false)) {
            loadMessageFromServer();
        }
        // EventBus rejects a second registration, so the check guards against repeated resumes.
        // onPause unregisters, so pushed casts arrive only while this screen is in the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted CastInfo, matched by the method name.
     * The item is saved and put at index 0 so it shows first. When no adapter exists yet, the item
     * is neither saved nor shown.
     */
    public void onEventMainThread(CastInfo castInfo) {
        Log.i(TAG, "On new casting received");
        if (adapter != null) {
            castInfo.save();
            adapter.getCastInfoList().add(0, castInfo);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMessageFromServer() {
        // Retrofit runs the request in the background and delivers onResponse or onFailure on the
        // main thread, so the callbacks may touch views.
        Call<List<CastInfo>> getCastInfo = Api.encast.getRecentCast();
        getCastInfo.enqueue(new Callback<List<CastInfo>>() {
            @Override
            public void onResponse(Response<List<CastInfo>> response, Retrofit retrofitClient) {
                // Only 200 counts as success; any other code shows a toast with that code.
                if (response.code() == 200) {
                    Log.i(TAG, "Loading message from server");
                    castInfoList = response.body();
                    for (CastInfo castInfo : castInfoList) {
                        castInfo.save();
                    }
                    // After saving, the adapter is rebuilt from the database rather than from the
                    // response, so the rows match what loadMessageFromCached would show.
                    adapter = new CastInfoAdapter(MainActivity.this, CastInfo.getValidCast());
                    messageRecyclerView.setAdapter(adapter);
                } else {
                    Toast.makeText(MainActivity.this, "Retrieve user information failed: " + response.code(), Toast.LENGTH_SHORT).show();
                }
                setProgressBarIndeterminateVisibility(false);
            }

            @Override
            public void onFailure(Throwable t) {
                setProgressBarIndeterminateVisibility(false);
                Toast.makeText(MainActivity.this, "Retrieve user information failed", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }
}
