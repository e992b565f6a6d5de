/*
 * Screen where the player picks a public alias. onCreate sizes the layout from the display's
 * shorter side and fills the field from the "MWSolitaire" preferences. aliasAction checks the
 * network and validates the text, then a worker thread sends the alias with a device identifier to
 * the server and posts the reply back to the main thread. handleResponse reads the reply, and on
 * success updateInfo stores the identifier and the alias the server returned. Request and reply
 * pass between threads through saveAlias, saveEmail, saveuuid and resp, so each is written before
 * the thread starts or before respTask is posted.
 */
package com.pelnevel.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.little.tools.VGResourceHelper;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.tools.SOTool;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class AliasConfig extends Activity {
    
    /**
     * Besides inflating the layout, this stretches the window to full size, applies the dialog
     * enter transition and caches four views. onCreate calls it before any other findViewById, so
     * the cached fields are set from then on.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overridePendingTransition(VGResourceHelper.getAnimId("nd_dialog_enter"), VGResourceHelper.getAnimId("nd_dialog_exit"));
        
        img_background = (ImageView) findViewById(VGResourceHelper.getId("nd1_alias_bkground"));
        view_title = findViewById(android.R.id.title);
        btn_close = (ImageButton) findViewById(VGResourceHelper.getId("aliasdone"));
        sv_content = (ScrollView) findViewById(VGResourceHelper.getId("settings_view"));
    }
    
    public static boolean fromSettings = false;
    
    private boolean largeScreen;
    private boolean sounds;
    private float density;
    private int widthDp;
    private Handler mainHandler;
    private float textSize;
    private float textTitleSize;
    /**
     * Share of the display's shorter side given to the alias field and the description: a 1080 px
     * short side gives 756 px.
     */
    private final float LAYOUT_WIDTH_PERCENTAGE = 0.7f;
    private String uuid;
    private String resp;
    private String saveAlias;
    private String saveEmail;
    private String saveuuid;
    
    /**
     * Keys in the "MWSolitaire" preferences; updateInfo writes the same identifier under both UUID
     * and ALIAS_UUID.
     */
    public static final String UUID = "UUID";
    public static final String ALIAS = "Alias";
    public static final String EMAIL = "Email";
    public static final String ALIAS_UUID = "Alias_UUID";
    
    ImageView img_background;
    View view_title;
    ImageButton btn_close;
    ScrollView sv_content;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        final SharedPreferences settings = this.getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);
        
        // Created on the UI thread so that performAction, running on a worker thread, can post
        // respTask back to it.
        mainHandler = new Handler();
        
        setContentView(VGResourceHelper.getLayoutId("nd1_alias"));
        
        largeScreen = false;
        
        density = SOTool.self.scale;
        // The scale read from SOTool is replaced at once here: density becomes densityDpi divided
        // by the 160 dpi baseline.
        setDensity();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = getWindowManager().getDefaultDisplay().getHeight();
        // Uses the shorter side, so the result is the same in either orientation.
        if(w>h) w = h;
        widthDp = (int) convertToDp(w);
               
        // A 1080 px side at density 2.625 is about 411 dp and stays small; the larger text sizes
        // are computed and applied only above 550 dp.
        if(widthDp > 550){
            largeScreen = true;
            calculateTextSize();
        }
        
        w = (int) (w*LAYOUT_WIDTH_PERCENTAGE);
        
        EditText edit = (EditText) findViewById(VGResourceHelper.getId("alias"));
        edit.setWidth(w);
        TextView descView = (TextView) findViewById(VGResourceHelper.getId("aliasdesc"));
        descView.setWidth(w);
        
        if(largeScreen){
            edit.setTextSize(textTitleSize);
            descView.setTextSize(textSize);
        }
        
        // Sound effects default to on; if the read throws, for example because the stored value
        // has another type, they are turned off.
        try {
            sounds =  settings.getBoolean("Sounds", true);
        } catch (Throwable e) { sounds = false; }
        
        if(largeScreen){
            //adjust title bar
            TextView titleView = (TextView) findViewById(VGResourceHelper.getId("aliasconfig"));
            titleView.setTextSize(textTitleSize);
        }
        
        ((ImageButton) findViewById(VGResourceHelper.getId("aliasdone"))).setSoundEffectsEnabled(sounds);
        ((ImageButton) findViewById(VGResourceHelper.getId("aliasaction"))).setSoundEffectsEnabled(sounds);
        
        String alias = settings.getString(ALIAS, null);
        uuid = settings.getString(UUID, null);
        if (alias != null) ((TextView) findViewById(VGResourceHelper.getId("alias"))).setText(alias);
        
        // A stored identifier means an alias was registered before, so the android.R.id.text1 view
        // shows the update string.
        if (uuid != null) ((TextView) findViewById(android.R.id.text1)).setText(VGResourceHelper.getStringId("update"));
    }
    
    private float convertToDp(float pixels){
        return pixels / (density);
    }
    
    private void setDensity(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.densityDpi/(float) DisplayMetrics.DENSITY_DEFAULT;
    }
    
    private void calculateTextSize(){
        // Text grows linearly past 320 dp: at 600 dp, (600 - 320) * 0.031 = 8.68 truncates to 8,
        // giving a title size of 28 and a body size of 21.
        textTitleSize = (int)((widthDp-320) * 0.031f) + 20;
        textSize = (int)(textTitleSize*0.75f);
    }
    
    public void dismissKeyboard() {
        EditText et = (EditText)findViewById(VGResourceHelper.getId("alias"));
        // Hiding the soft keyboard needs the token of the window that holds the field.
        IBinder ibinder = et.getWindowToken();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ibinder,0);
    }
    
    public void aliasAction(View view) {
        // Do not do an alias action if there is no network connection
        try {
            // Any exception during this check is swallowed, so the request then goes ahead as if
            // connected.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null || !ni.isConnected()) {
                Toast.makeText(getApplicationContext(), VGResourceHelper.getStringId("nonet"), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Throwable e) {
        }
        
        String alias = ((TextView) findViewById(VGResourceHelper.getId("alias"))).getText().toString().trim();
        // A blank or all-whitespace entry becomes null and is rejected below with the noaliasemail
        // message.
        if (alias.length() == 0) alias = null;
        String email = null;
        boolean noemail = true;
        if (alias == null && noemail) {
            Toast.makeText(getApplicationContext(), VGResourceHelper.getStringId("noaliasemail"),
                    Toast.LENGTH_SHORT).show();
        } else if (alias != null && alias.equals(".")) {
            // Three aliases are rejected: exactly ".", any containing "%", and any longer than 30
            // characters after trimming. Each shows the badalias toast and sends nothing.
            Toast.makeText(getApplicationContext(), VGResourceHelper.getStringId("badalias"),
                    Toast.LENGTH_SHORT).show();
        } else if (alias != null &&  alias.indexOf("%") > -1) {
            Toast.makeText(getApplicationContext(), VGResourceHelper.getStringId("badalias"),
                    Toast.LENGTH_SHORT).show();
        } else if (alias != null && alias.length() > 30) {
            Toast.makeText(getApplicationContext(), VGResourceHelper.getStringId("badalias"),
                    Toast.LENGTH_SHORT).show();
        } else {
            ((LinearLayout) findViewById(VGResourceHelper.getId("progress_bar"))).setVisibility(View.VISIBLE);
            // The close and action controls stay disabled until handleResponse enables them again,
            // so only one request runs at a time.
            findViewById(VGResourceHelper.getId("aliasdone")).setEnabled(false);
            findViewById(android.R.id.closeButton).setEnabled(false);
            view.setEnabled(false);
            // These values go to the worker through fields, so they are set before the thread
            // starts and commTask reads them.
            saveAlias = alias;
            saveEmail = email;
            new Thread(commTask).start();
        }
    }
    
    private Runnable commTask = new Runnable() {
            public void run() {
                performAction(saveAlias, saveEmail);
            }
        };
        
    /**
     * performAction posts this to mainHandler, so handleResponse touches the views on the UI
     * thread.
     */
    private Runnable respTask = new Runnable() {
            public void run() {
                handleResponse(resp, saveuuid, saveAlias, saveEmail);
            }    
        };
        
    /**
     * Prefers an identifier built from the telephony device id. Ids shorter than six characters or
     * equal to either listed value are skipped, and so are any errors; a random UUID string is
     * returned in their place. The derived form is "-" followed by Shared.MD5 of the id wrapped in
     * "M" and "W".
     */
    private String getNewUUID() {
        try {
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String id = tm.getDeviceId();
                if (id != null && id.length() >= 6 && !id.equals( "000000000000000" )
                        && !id.equals("0") ) {
                    return "-" + Shared.MD5("M" + id + "W");
                }
            }
        } catch (Throwable e) {
        }
        return java.util.UUID.randomUUID().toString();
    }
    
    /**
     * Runs on the worker thread. It reuses the stored identifier or makes a new one, records it in
     * saveuuid for the reply handler, and fetches the reply. Any failure, including a null URL
     * from buildURL, leaves resp null, which handleResponse reports as a server error.
     */
    private void performAction(String alias, String email) {
        String u = uuid;
        if (u == null) {
            u = getNewUUID();
        }
        saveuuid = u;
        try {
            InputStream is = buildURL(alias, email, u).openStream();
            resp = getString(is);
            is.close();
        } catch (Throwable e) {
            resp = null;
        }
        mainHandler.post(respTask);
    }
    
    /**
     * Called only after an "OK " reply. It stores the identifier and the alias the server
     * returned, with commit writing synchronously, and updates uuid so later requests reuse it.
     * Errors from Solitaire.aliasChanged are ignored, so the saved alias stands.
     */
    private void updateInfo(String newuuid, String alias, String email) {
        SharedPreferences.Editor editor = getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE).edit();
        editor.putString(UUID, newuuid);
        editor.putString(ALIAS, alias);
        editor.putString(ALIAS_UUID, newuuid);
        editor.commit();
        uuid = newuuid;
        try {
            Solitaire.aliasChanged();
        } catch (Throwable e) {
        }       
    }
    
    /**
     * Falls back to a toast with the same message if the dialog can't be built or shown.
     */
    private void alertbox(String mymessage, boolean sounds) {
        try {
            AlertDialog alert = new AlertDialog.Builder(this).setMessage(mymessage).setTitle("Solitaire").setCancelable(true)
                    .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
             alert.show();
             // The neutral button exists only once the dialog is shown, so its sound is turned off
             // after show.
             if (!sounds) {
                 Button btn = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
                 if (btn != null) btn.setSoundEffectsEnabled(false);
             }
        } catch (Throwable e) {
            Toast.makeText(getApplicationContext(), mymessage, Toast.LENGTH_SHORT).show(); 
        }
    }
    
    /**
     * First enables again the controls that aliasAction disabled, so every outcome leaves the
     * screen usable.
     */
    private void handleResponse(String resp, String newuuid, String alias, String email) {
        ((LinearLayout) findViewById(VGResourceHelper.getId("progress_bar"))).setVisibility(View.INVISIBLE);
        findViewById(VGResourceHelper.getId("aliasdone")).setEnabled(true);
        findViewById(android.R.id.closeButton).setEnabled(true);
        findViewById(VGResourceHelper.getId("aliasaction")).setEnabled(true);
        if (resp == null) {
            alertbox(getString(VGResourceHelper.getStringId("servererr")), sounds);
        } else if (resp.startsWith("OK ")) {
            // The text after "OK " is the alias the server actually saved: "OK Ace" stores and
            // shows "Ace".
            updateInfo(newuuid, resp.substring(3), email);
            ((TextView) findViewById(VGResourceHelper.getId("alias"))).setText(resp.substring(3));
            ((TextView) findViewById(android.R.id.text1)).setText(VGResourceHelper.getStringId("update"));
            dismissKeyboard();
            Toast toast = Toast.makeText(getApplicationContext(), VGResourceHelper.getStringId("aliasconfigcomp"), Toast.LENGTH_SHORT);
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // When the screen was started with MULTI_ALIAS_REQUEST, success returns RESULT_OK to
            // the caller and closes the screen.
            if (this.getIntent().getBooleanExtra("MULTI_ALIAS_REQUEST", false)) {
                this.setResult(RESULT_OK);
                finish();
            }
        } else if (resp.startsWith("ERR ")) {
            // The error code is the fifth character: "ERR D" maps to aliasused, while a bare "ERR
            // " yields a space and falls through to the generic error.
            char err = resp.length() > 4 ? resp.charAt(4) : ' ';
            if (err == 'D') {
                alertbox(getString(VGResourceHelper.getStringId("aliasused")), sounds);
            } else if (err == 'M') {
                alertbox(getString(VGResourceHelper.getStringId("missingalias")), sounds);
            } else if (err == 'B') {
                alertbox(getString(VGResourceHelper.getStringId("badalias")), sounds);
            } else if (err == 'N') {
                alertbox(getString(VGResourceHelper.getStringId("error")) + "\n" + resp, sounds);
                // Drops the identifier so the next request builds a new one through getNewUUID.
                uuid = saveuuid = null;
            } else {
                alertbox(getString(VGResourceHelper.getStringId("error")) + "\n" + resp, sounds);
            }
        } else {
            // The reply has neither prefix. An empty or blank reply counts as a server error, and
            // anything else is shown raw as unknown.
            if (resp.trim().length() == 0) {
                alertbox(getString(VGResourceHelper.getStringId("servererr")), sounds);
            } else {
                alertbox(getString(VGResourceHelper.getStringId("unknown")) + "\n" + resp, sounds);
            }
        }
    }
    
    /**
     * Appends the identifier as u and, when present, the alias as a and the email as e, each UTF-8
     * encoded. It returns null if encoding or URL parsing fails.
     */
    private URL buildURL(String alias, String email, String newid) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://" + Solitaire.serverName + ".alias-server.example/Solitaire/CreateAlias.php?");
        URL url = null;
        try {
            sb.append("&u=");
            sb.append(URLEncoder.encode(newid, "utf-8"));
            if (alias != null) {
                sb.append("&a=");
                sb.append(URLEncoder.encode(alias, "utf-8"));
            }
            if (email != null) {
                sb.append("&e=");
                sb.append(URLEncoder.encode(email, "utf-8"));
            }
            url = new URL(sb.toString());
        } catch (Throwable e) {
        }
        return url;
    }
    
    // Reads at most 1024 bytes of the server reply
    private String getString(InputStream is) {
        try {
            int r, l = 0;
            byte[] buf = new byte[1024];
            while (true) {
                r = is.read(buf, l, buf.length - l);
                if (r != -1) {
                    l += r;
                }
                // Reads fill buf from offset l. Once the buffer is full the remaining length is 0
                // and read returns 0, so with more than four bytes held the loop ends and the
                // reply is capped at 1024 bytes.
                if (r == -1 || (r < 1 && l > 4))
                    break;
            }
            // The bytes are decoded with the platform default charset; a null return from the
            // catch below reaches handleResponse as a server error.
            return new String(buf, 0, l);
        } catch (Throwable e) {
            Log.e("AliasConfig", "Exception", e);
        }
        return null;
    }
    
    public void aliasDone(View view) {
        finish();
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(VGResourceHelper.getAnimId("nd_dialog_enter"), VGResourceHelper.getAnimId("nd_dialog_exit"));
        
    }
    
}
