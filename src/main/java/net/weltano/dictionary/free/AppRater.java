/*
 * Decides on each call whether to show a rating dialog, using a private preferences file that
 * holds a launch counter, the first-launch time and a flag that ends all prompts.
 * maybeShowRatePrompt updates these through one editor and passes that same editor to
 * showRateDialog, whose buttons later write through it again.
 */
package net.weltano.dictionary.free;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {

    // This opens a rating prompt if the requirements are met.
    public void maybeShowRatePrompt(Context mContext) {
        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the flag is set, nothing is counted or written anymore.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least 25 launches... 
        // Wait at least 3 days before opening
        if (launch_count >= 25 && System.currentTimeMillis() >= date_firstLaunch + (3L * 24 * 60 * 60 * 1000)) {
            showRateDialog(mContext, editor);
        }

        // This runs right after the dialog is shown, because show does not block. It persists the
        // new count and any first-launch time.
        editor.apply(); 
    }    	

    /**
     * The editor may be null; the buttons then open the store or dismiss without saving anything.
     */
    public void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(R.string.ratethisapp);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText(R.string.rateifyouenjoy);
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText(R.string.ratethisapp);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String AppPackageName = mContext.getPackageName();
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppPackageName)));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText(R.string.remindmelater);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (editor != null) {
                    // Only the count is reset and the first-launch time stays, so the next prompt
                    // comes after another 25 calls with no extra wait.
                    editor.putLong("launch_count", 0);
                    editor.apply();
                }
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText(R.string.nothanks);
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);        
        dialog.show();        
    }
}
