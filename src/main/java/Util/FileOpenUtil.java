/*
 * Opens a file in another app by asking Android to view it as a MIME type picked from its path.
 * openFile runs the TypeFilter checks in a fixed order and the first match wins, so a path that
 * passes two checks goes to the earlier handler. Each handler builds an ACTION_VIEW intent with a
 * file Uri and starts it through the stored Context. If no app can handle the intent, most
 * handlers show a toast. The PDF and HTML handlers instead open a dialog where the user picks a
 * generic type. ISO files are only logged.
 */
package Util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.t101.filemanager.R;

import java.io.File;

public class FileOpenUtil {
	
	private static final String TAG = "FileOpenUtil";
	/**
	 * The context supplies string resources, the dialog builder and startActivity, so it must be
	 * one that can show a dialog.
	 */
	private Context mContext;
	public FileOpenUtil(Context context) {
		mContext = context;
	}
	/**
	 * Paths that match none of the checks go to the type-choice dialog instead of failing.
	 */
	public void openFile(String path) {
		if (TypeFilter.isMovieFile(path)) {
			openVideoFile(path);
		} else if (TypeFilter.isMusicFile(path)) {
			openMusicFile(path);
		} else if (TypeFilter.isPictureFile(path)) {
			openImageFile(path);
		} else if (TypeFilter.isApkFile(path)) {
			openAPKFile(path);
		} else if (TypeFilter.isTxtFile(path)) {
			openTxtFile(path);
		} else if (TypeFilter.isHtml32File(path)) {
			openHtmlFile(path);
		} else if (TypeFilter.isPdfFile(path)) {
			openPDFFile(path);
		} else if (TypeFilter.isISOFile(path)) {
			openISOFile(path);
		} else {
			chooseOpenType(new File(path));
		}
	}

	
	/**
	 * Lets the user choose how to treat a file whose type is unknown or that no app would open,
	 * then retries the view intent with a wildcard MIME type.
	 */
	private void chooseOpenType(final File openFile) {
		final String[] fileTypes;
		String title = mContext.getResources().getString(R.string.open_file);
		String text = mContext.getResources().getString(R.string.type_txt);
		String music = mContext.getResources().getString(R.string.type_music);
		String video = mContext.getResources().getString(R.string.type_video);
		String picture = mContext.getResources().getString(R.string.type_picture);
		// The order of this array sets the item indices that onClick maps to MIME types below.
		fileTypes = new String[] { text, music, video, picture };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setItems(fileTypes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				Intent intent = new Intent();
				String openType = null;
				// Index 0 is text, 1 audio, 2 video and 3 image, which matches the fileTypes
				// order.
				switch (item) {// the four options
				case 0:
					openType = "text/*";
					break;
				case 1:
					openType = "audio/*";
					break;
				case 2:
					openType = "video/*";
					break;
				case 3:
					openType = "image/*";
					break;
				default:
					break;
				}

				// If the chosen type also has no handler, the user gets a toast and the dialog
				// does not come back.
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(openFile), openType);
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastTool.showToast(mContext, mContext.getResources().getString(R.string.not_app_to_open_the_file));
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void openMusicFile(String path) {
		File file = new File(path);
		Intent musicIntent = new Intent();

		musicIntent.setAction(Intent.ACTION_VIEW);
		musicIntent.setDataAndType(Uri.fromFile(file), "audio/*");
		try {
			mContext.startActivity(musicIntent);
		} catch (ActivityNotFoundException e) {
			ToastTool.showToast(mContext, mContext.getResources().getString(R.string.not_app_to_play_the_music));
		}
	}

	private void openVideoFile(String path) {
		File file = new File(path);
		Intent movieIntent = new Intent();
		// Extras are passed under literal string keys together with the view request.
		movieIntent.putExtra("android.intent.extra.playListType",
				"curFolder");
		movieIntent.putExtra("android.intent.extra.finishOnCompletion", false);
		movieIntent.putExtra("android.intent.extra.bdfolderplaymode", false);

		movieIntent.setAction(Intent.ACTION_VIEW);
		movieIntent.setDataAndType(Uri.fromFile(file), "video/*");

		try {
			mContext.startActivity(movieIntent);
		} catch (ActivityNotFoundException e) {
			ToastTool.showToast(mContext, mContext.getResources().getString(R.string.not_app_to_play_the_video));
		}
	}

	private void openImageFile(String path) {
		File file = new File(path);
		Intent picIntent = new Intent();

		picIntent.setAction(Intent.ACTION_VIEW);
		picIntent.setDataAndType(Uri.fromFile(file), "image/*");
		try {
			mContext.startActivity(picIntent);
		} catch (ActivityNotFoundException e) {
			ToastTool.showToast(mContext, mContext.getResources().getString(R.string.not_app_to_oepn_the_pic));
		}
	}
	
	private void openPDFFile(String path) {
		File file = new File(path);
		Intent pdfIntent = new Intent();
		pdfIntent.setAction(Intent.ACTION_VIEW);
		pdfIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
		try {
			mContext.startActivity(pdfIntent);
		} catch (ActivityNotFoundException e) {
			// Instead of a toast, the user can pick a generic type, such as text, when no PDF
			// viewer is installed.
			chooseOpenType(new File(path));
		}
	}
	
	private void openAPKFile(String path) {
		File file = new File(path);
		Intent apkIntent = new Intent();
		apkIntent.setAction(Intent.ACTION_VIEW);
		apkIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		try {
			mContext.startActivity(apkIntent);
		} catch (ActivityNotFoundException e) {
			ToastTool.showToast(mContext, mContext.getResources().getString(R.string.not_app_to_open_the_file));
		}
	}
	
	private void openHtmlFile(String path) {
		File file = new File(path);
		Intent htmlIntent = new Intent();
		htmlIntent.setAction(Intent.ACTION_VIEW);
		htmlIntent.setDataAndType(Uri.fromFile(file), "text/html");
		
		try {
			mContext.startActivity(htmlIntent);
		} catch (ActivityNotFoundException e) {
			// Same fallback as the PDF handler: a missing HTML viewer leads to the type-choice
			// dialog.
			chooseOpenType(new File(path));
		}
	}
	private void openTxtFile(String path) {
		File file = new File(path);
		Intent txtIntent = new Intent();
		txtIntent.setAction(Intent.ACTION_VIEW);
		txtIntent.setDataAndType(Uri.fromFile(file), "text/plain");
		try {
			mContext.startActivity(txtIntent);
		} catch (ActivityNotFoundException e) {
			ToastTool.showToast(mContext, mContext.getResources().getString(R.string.not_app_to_open_the_file));
		}
	}
	
	private void openISOFile(String path) {
		// Nothing is launched for these files, so the user sees no result.
		Log.d(TAG, "openISOFile realpath: " + path);
	}
}
