/*
 * Shows modal alert dialogs and long toasts on the context given at construction, from any thread.
 * The confirm overloads funnel into the three-argument form, filling in a default title, a
 * fallback message for exceptions and a do-nothing button listener. That form and toast both
 * repost themselves to the main looper when called from another thread.
 */
package com.qualevio.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qualevio.weilin.R;

public class DialogHelper {
	private Context context = null;
	
	public DialogHelper(Context activityContext){
       this.context = activityContext;
	}
	
	public void confirm(String message){
		this.confirm("OK", message);
	}
	
	public void confirm(Exception e){
		String message = e.getMessage();
		// An exception with a null or empty message falls back to the error string resource, so
		// the dialog does not show an empty body.
		if(message==null||message.length()==0)
			message = this.context.getString(R.string.error);
		this.confirm(message);
	}
	
	public void confirm(String title, String message) {
        // The listener does nothing; the button still dismisses the dialog, and that button is the
        // only way to close it because the dialog is not cancelable.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        };
        this.confirm(title, message, listener);
    }
	
	public void confirm(final String title, final String message, final DialogInterface.OnClickListener listener) {
		// Worker threads call this too; the dialog is then built on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					confirm(title, message, listener);
				}
			});
			return;
		}
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
	
	public void toast(final String message){
		// When reposted, the call runs on the main thread and passes this check, so it is posted
		// at most once.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					toast(message);
				}
			});
			return;
		}
		Toast tip = Toast.makeText(context, message, Toast.LENGTH_LONG);
		tip.show();
	}
	
}
