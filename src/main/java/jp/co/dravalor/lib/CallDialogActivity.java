/*
 * Shows one non-cancelable alert dialog whose title and message come from intent extras, and
 * closes itself when input is missing, when the dialog is dismissed or when it stops. onCreate
 * checks the intent, the extras, the title and the message in that order and finishes at the first
 * one that is null. Otherwise it builds an AlertDialogFragment and passes the two strings through
 * the fragment's argument bundle. The dialog's button and cancel callbacks finish the host
 * activity, so the activity lives only as long as its dialog.
 */
package jp.co.dravalor.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class CallDialogActivity extends FragmentActivity
{
    static public final String TAG = "CallDialogActivity";
    /**
     * Callers must put CharSequence extras under both this key and CONTENTS_KEY, or onCreate
     * finishes without showing anything.
     */
    static public final String TITLE_KEY = "jp.co.dravalor.lib.CallDialogActivity.TITLE";
    static public final String CONTENTS_KEY = "jp.co.dravalor.lib.CallDialogActivity.CONTENTS";

    private DialogFragment fragment;
    private CharSequence title = "";
    private CharSequence message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Constructor");

        Intent intent = getIntent();
        if( intent == null ) {
            Log.d(TAG, "intent getError!!");
            // finish() does not return from onCreate early; only the nested else branches keep the
            // dialog from being built after a failed check.
            finish();
        } else {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Log.d(TAG, "extras getError!!");
                finish();
            } else {
                title = extras.getCharSequence(TITLE_KEY);
                if (title == null) {
                    Log.d(TAG, "title getError!!");
                    finish();
                } else {
                    message = extras.getCharSequence(CONTENTS_KEY);
                    if (message == null) {
                        Log.d(TAG, "message getError!!");
                        finish();
                    } else {
                        // fragment starts null on each new instance, so a dialog is created once
                        // per onCreate that passes all checks.
                        if (fragment == null) {
                            fragment = AlertDialogFragment.newInstance(title.toString(), message.toString());
                            // キャンセルさせない
                            fragment.setCancelable(false);
                            // The tag "alertDialog" is the name under which the support fragment
                            // manager tracks the dialog fragment.
                            fragment.show(getSupportFragmentManager(), "alertDialog");
                            Log.d(TAG, "show Dialog");
                        }
                    }
                }
            }
        }
    }

    // Activityの終了
    @Override
    protected void onStop()
    {
        Log.d(TAG, "onStop-------");
        super.onStop();
        // Finishing here ends the activity whenever it leaves the screen, so it is not left in the
        // back stack without its dialog.
        finish();
    }

    static public class AlertDialogFragment extends DialogFragment {
        /**
         * The strings travel in the argument bundle under keys that onCreateDialog reads back, so
         * the framework can rebuild the dialog when it recreates the fragment.
         */
        static public AlertDialogFragment newInstance(String title, String message) {
            Log.d(TAG, "AlertDialogFragment newInstance");
            AlertDialogFragment frag = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Log.d(TAG, "AlertDialogFragment onCreateDialog");
            String title   = getArguments().getString("title");
            String message = getArguments().getString("message");

            // The builder uses the host activity as its context, which is also the activity that
            // both listeners finish.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    Log.d(TAG, "AlertDialogFragment setPositiveButton");
                    // Last in activity
                    getActivity().finish();
                }
            } );

            // Cancelling also finishes the host, so a cancelled dialog does not leave an empty
            // activity open.
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    Log.d(TAG, "AlertDialogFragment setOnCancelListener");
                    // Last in activity
                    getActivity().finish();
                }
            });

            return alertDialogBuilder.create();
        }
    }
}
