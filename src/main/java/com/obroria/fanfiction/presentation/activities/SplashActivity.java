package com.obroria.fanfiction.presentation.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.javascript.JSManager;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.utils.AlertUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen. It sets up the shared JS scope, then opens FanFicActivity after a fixed delay, or
 * at once when a push prompt is answered.
 */
public class SplashActivity extends Activity {

    private Handler mainHandler;
    private Runnable runnableMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate. Parse is set up by FanFicApplication.
        initApp();
        super.onCreate(savedInstanceState);
        try {
            // A NoSuchMethodException here is only logged, and the splash still goes on to the
            // main screen.
            JSManager.initSharedScope(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        showDefaultScreen();
    }

    public void initApp() {
        // Saving app version shared preferences
        new PreferenceUtils().saveApplicationVersion(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new NotificationManager().execute();
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay ends opens no main screen afterwards.
        mainHandler.removeCallbacks(runnableMain);
        super.onDestroy();
    }

    /**
     * Looks up the story named in a push payload off the main thread, then asks on the main thread
     * whether to open it.
     */
    class NotificationManager extends AsyncTask<Void, Void, StoryBO> {

        @Override
        protected StoryBO doInBackground(Void... params) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String datString = extras.getString("com.parse.Data");
                String storyid = "";
                try {
                    // Expects the "com.parse.Data" extra to be JSON with an "id" field. Malformed
                    // JSON leaves storyid empty, so null is returned.
                    JSONObject json = new JSONObject(datString);
                    storyid = json.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (storyid != null && !storyid.isEmpty()) {
                    Log.i("onPushOpen", "storyid " + storyid);
                    return DBHandler.getInstance().searchStory(
                            storyid);
                }
                Log.i("onPushOpen", "storyid " + storyid);
            }
            return null;
        }

        @Override
        protected void onPostExecute(StoryBO result) {
            super.onPostExecute(result);
            if (result != null) {
                // Copied to a final local so the anonymous dialog listener can use it.
                final String finalStoryId = result.getStoryId();
                mainHandler.removeCallbacks(runnableMain);
                AlertUtils.showConfirmationDialog(SplashActivity.this, result.getTitle() + " is updated do you want to update it?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runnableMain.run();
                        showBookScreen(finalStoryId);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runnableMain.run();
                    }
                });
            }

        }
    }

    private void showBookScreen(String storyId) {
        Intent bookIntent = new Intent(SplashActivity.this,
                BookReaderActivity.class);
        bookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putString("storyid", storyId);
        bookIntent.putExtras(extras);
        startActivity(bookIntent);
    }


    private void showDefaultScreen() {
        runnableMain = new Runnable() {
            @Override
            public void run() {

                Intent mainIntent = new Intent(SplashActivity.this,
                        FanFicActivity.class);
                startActivity(mainIntent);
            }
        };

        mainHandler = new Handler();
        // Opens FanFicActivity 3000 ms after onCreate. The Handler is created on the main thread,
        // so the runnable runs there. SplashActivity is not finished, so it stays beneath
        // FanFicActivity. A push prompt cancels it and runs it when answered; leaving the splash
        // first cancels it for good (onDestroy).
        mainHandler.postDelayed(runnableMain, 3000);
    }

}
