/*
 * Shows a message briefly as a toast in the given context.
 */
package Util;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
