/*
 * Shows a row of file-action buttons (copy, cut, paste, sort, delete, rename, new folder) that act
 * on the item given to setCurFile or on the list given to setSelectedOption. onButtonClick handles
 * each button. Copy and cut only remember the source and enable paste. Paste, delete, rename and
 * new folder change files, with copies and deletes run on worker threads. Those threads report
 * back through mFileActionHandler messages, which toggle the loading view, show errors and call
 * the registered OnItemlickListner to refresh or re-sort the listing. setCurFile must run before
 * any click, since it supplies both the current path and the loading view.
 */
package com.t101.filemanager.Views;

import Util.FileEditorUtil;
import Util.SortUtil;
import Util.ToastTool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.t101.filemanager.FileItemAdapter.FileItem;
import com.t101.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class FileEditorMenu extends FrameLayout {
	private static final String TAG = "FileEditorMenu";
	/**
	 * Set to false when copy, cut or delete starts. Set back to true only when a rename,
	 * new-folder, paste or delete-done message is handled, so a failed paste leaves it false.
	 */
	private boolean mIsActionDone = true;
	private Context mContext;
	private View mMainView;
	private FileEditorUtil mFileEditorUtil;
	private Button mPasteBtn , mCopyBtn, mCutBtn,mSortBtn,mDleBtn,mNewDirBtn,mRenameBtn;
	/**
	 * mToHanderFile is the single source remembered by copy, cut or delete until paste uses it.
	 */
	private FileItem mCurrentShowFile,mToHanderFile;
	/**
	 * mToHanderList holds the same list object as the selection, with no copy made, so later
	 * changes to that list change what a paste will handle.
	 */
	private ArrayList<FileItem> mCurSelectedList,mToHanderList;
	//  针对多选的文件
	private boolean mIsMutiple,mIsDelete;
	private OnItemlickListner mItemlickListner;
	private Comparator<FileItem> mSortCompare;
	private View mLoading;
	/**
	 * Message codes for mFileActionHandler: SHOW_LOADING and HIDE_LOADING toggle the loading view,
	 * ACTION_* codes report finished work, and ERROR_FAILED reports a failed copy.
	 */
	private static final int SHOW_LOADING = 1,
							HIDE_LOADING  = 2,
							ACTION_SORT = 16,
							ACTION_COPY = 17,
							ACTION_CUT = 18,
							ACTION_RENAME = 19,
							ACTION_NEWDIR = 20,
							ACTION_PASTE = 21,
							ACTION_DEL_DONE = 22,
							
							ERROR_FAILED = 48;
	/**
	 * Created with the default constructor, so it runs on the looper of the thread that builds
	 * this view. Worker threads post here instead of touching views themselves.
	 */
	private Handler mFileActionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_LOADING:
				mLoading.setVisibility(View.VISIBLE);
				break;
			case HIDE_LOADING:
				mLoading.setVisibility(View.INVISIBLE);
				break;
			case ERROR_FAILED:				
				ToastTool.showToast(mContext, mContext.getString(R.string.can_not_paste));
				break;
			case ACTION_SORT:
				if(null != mItemlickListner){
					mItemlickListner.onSort(mSortCompare);
				}
				break;
			case ACTION_RENAME:
			// All four outcomes clear the busy flag and ask the listener to reload the listing.
			case ACTION_NEWDIR:
			case ACTION_PASTE:
			case ACTION_DEL_DONE:
				mIsActionDone = true;
				if(null != mItemlickListner){
					mItemlickListner.onRefresh();
				}
				break;
			default:
				break;
			}
		}
		
	};
    public FileEditorMenu(Context context) {
        this(context,null);       
    }

    /**
     * The layout is inflated before FileEditorUtil is built, so every button field is set by the
     * time any setter can enable or disable it.
     */
    public  FileEditorMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        inflate();
        mFileEditorUtil = new FileEditorUtil(mContext);
    }

    public FileEditorMenu(Context context, AttributeSet attrs) {
    	this(context,attrs,0);
    }
    /**
     * An item flagged isNull disables every action that needs a real file. New folder and paste
     * are left unchanged.
     */
    public void setCurFile(FileItem file,View loading){
    	mCurrentShowFile = file;
    	mLoading = loading;
    	if(mCurrentShowFile.isNull){
    		mCopyBtn.setEnabled(false);
    		mCutBtn.setEnabled(false);
    		mSortBtn.setEnabled(false);
    		mDleBtn.setEnabled(false);
    		mRenameBtn.setEnabled(false);
    	}else{
    		mCopyBtn.setEnabled(true);
    		mCutBtn.setEnabled(true);
    		mSortBtn.setEnabled(true);
    		mDleBtn.setEnabled(true);
    		mRenameBtn.setEnabled(true);
    	}
    }
    /**
     * Multiple selection keeps copy, cut and delete but turns off sort, rename and new folder,
     * which act on one path. In single mode the earlier selection list is kept but not used.
     */
    public void setSelectedOption(boolean isMultiple,ArrayList<FileItem> selectedList){
    	mIsMutiple = isMultiple;
    	if(mIsMutiple){
    		mCurSelectedList = selectedList;
    		mCopyBtn.setEnabled(true);
    		mCutBtn.setEnabled(true);
    		mDleBtn.setEnabled(true);
    		mSortBtn.setEnabled(false);
    		mRenameBtn.setEnabled(false);
    		mNewDirBtn.setEnabled(false);
    	}else{
    		mCopyBtn.setEnabled(true);
    		mCutBtn.setEnabled(true);
    		mSortBtn.setEnabled(true);
    		mDleBtn.setEnabled(true);
    		mRenameBtn.setEnabled(true);
    		mNewDirBtn.setEnabled(true);
    	}
    }
    public boolean isActionDone(){
    	return mIsActionDone;
    }
    public boolean isSelectedOption(){
    	return mIsMutiple;
    }
    /**
     * Passing this as root attaches the layout to this FrameLayout. Paste stays disabled until a
     * copy or cut arms it.
     */
    private void inflate() {
        mMainView =  LayoutInflater.from(mContext).inflate(R.layout.file_editor_menu,this);
        mPasteBtn = mMainView.findViewById(R.id.paste_button);
        mPasteBtn.setEnabled(false);
        mCopyBtn = mMainView.findViewById(R.id.copy_button);
        mCutBtn = mMainView.findViewById(R.id.cut_button);
        mSortBtn = mMainView.findViewById(R.id.sort_button);
        mDleBtn = mMainView.findViewById(R.id.delete_button);
        mNewDirBtn = mMainView.findViewById(R.id.mkdir_button);
        mRenameBtn = mMainView.findViewById(R.id.rename_button);
        
    }
    /**
     * Every action takes its path from mCurrentShowFile, so a click before setCurFile fails on a
     * null item.
     */
    public void onButtonClick(View view) {
    	String curPath = mCurrentShowFile.fullDirPath;
		switch (view.getId()) {
		case R.id.sort_button:
			showSort();
			break;
		case R.id.copy_button:
			mIsActionDone = false;
			mPasteBtn.setEnabled(true);
			// Copy and cut differ only in mIsDelete. Both remember the source and arm paste;
			// nothing is copied until paste.
			if(!mIsMutiple){
				mToHanderFile = mCurrentShowFile;
				mFileEditorUtil.saveCopyedFile(curPath);
			}else{
				mToHanderList = mCurSelectedList;
			}
			mIsDelete = false;
			break;
		case R.id.paste_button:
			// Each source is copied into the parent of the current path, for example
			// "/sdcard/a/b.txt" pastes into "/sdcard/a". Paste is then disabled, so one copy or
			// cut allows a single paste.
			if(mIsMutiple){
				if(mToHanderList != null)
				for(FileItem f : mToHanderList){
					showCopy(f.fullDirPath, getParentPath(curPath),mIsDelete);
				}
			}else if(mToHanderFile != null){
				showCopy(mToHanderFile.fullDirPath, getParentPath(curPath),mIsDelete);
			}
			mPasteBtn.setEnabled(false);
			break;
		case R.id.cut_button:
			mIsActionDone = false;
			mPasteBtn.setEnabled(true);
			if(!mIsMutiple){
				mToHanderFile = mCurrentShowFile;
				mFileEditorUtil.saveCopyedFile(curPath);
			}else{
				mToHanderList = mCurSelectedList;
			}
			mIsDelete = true;
			break;
		case R.id.delete_button:
			mIsActionDone = false;
			// In multiple mode each path gets its own worker thread and its own ACTION_DEL_DONE
			// refresh.
			if(!mIsMutiple){
				mToHanderFile = mCurrentShowFile;
				mFileEditorUtil.saveCopyedFile(curPath);
				deleteFile(curPath);
			}else{
				mToHanderList = mCurSelectedList;
				if(mToHanderList != null)
					for(FileItem f : mToHanderList){
						deleteFile(f.fullDirPath);
					}
			}
			break;
		case R.id.rename_button:
			rename(curPath);
			break;
		case R.id.mkdir_button:
			// 创建文件夹
			showNewDir(getParentPath(curPath));
			break;
		default:
			break;
		}
		// 如果注册了监听，则给它回调.
		if(null != mItemlickListner){
			mItemlickListner.onClick();
		}
		
	}
    /**
     * 提供接口，方便调用者设置监听
     * @param l
     */
    public void setOnItemClickListner(OnItemlickListner l){
    	mItemlickListner = l;
    }
	/**
	 * Lists the three sort orders and stores the chosen comparator. It passes the comparator to
	 * the listener through an ACTION_SORT message, not by a direct call.
	 */
	public void showSort() {
		String sortType = mContext.getResources().getString(
				R.string.sort_type);
		String alpha = mContext.getResources().getString(R.string.alpha);
		String modifiedTime = mContext.getResources().getString(
				R.string.modified_time);
		String size = mContext.getResources().getString(R.string.by_size);
		final CharSequence[] type = { alpha, modifiedTime, size};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(sortType);
		builder.setItems(type, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The index matches the order of the type array: 0 by name, 1 by modified time, 2
				// by size.
				if (which == 0) {
					mSortCompare = SortUtil.compareByName;
				} else if (which == 1) {
					mSortCompare = SortUtil.compareByModify;
				} else if (which == 2) {
					mSortCompare = SortUtil.compareBySize;
				}

				ProgressDialog dg = ProgressDialog.show(mContext, null,
						mContext.getResources().getString(R.string.sorting));
				mFileActionHandler.sendEmptyMessage(ACTION_SORT);
				dg.dismiss();

			}

		});

		AlertDialog dialog = builder.create();
		dialog.show();

		// The width, in pixels, is applied after show() so it overrides the window size the dialog
		// was shown with.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = 400;
		dialog.getWindow().setAttributes(params);
	}
    /**
     * File.canWrite is also false for a path that does not exist, so a missing file gets the
     * permission toast. The delete itself runs off the UI thread.
     */
    private void deleteFile(final String name) {
    	File f = new File(name);
    	if(!f.canWrite()){
    		ToastTool.showToast(mContext, mContext.getResources().getString(
    				R.string.operate_fail_dueto_permission));
    	}else{
    		new Thread(new Runnable(){

				@Override
				public void run() {
					mFileActionHandler.sendEmptyMessage(SHOW_LOADING);
	    			mFileEditorUtil.deleteTarget(name);
	    			mFileActionHandler.sendEmptyMessage(ACTION_DEL_DONE);
	    			mFileActionHandler.sendEmptyMessage(HIDE_LOADING);					
				}
    			
    		}).start();
    		
    	}
	}
	/**
	 * Copies or moves oldLocation into the directory newLocation under its own name. It warns when
	 * the target lies inside the source and asks before overwriting an existing file of the same
	 * name.
	 */
	public void showCopy(final String oldLocation, final String newLocation,
			final boolean isDelete) {

		final File old = new File(oldLocation);
		final String name = old.getName();
		File newDir = new File(newLocation);
		File newFile;

		// Appending "/" to both sides keeps sibling names apart: "/a/bc/" does not start with
		// "/a/b/", but "/a/b/c/" does, so copying /a/b into /a/b/c is refused.
		if ((newLocation + "/").startsWith(oldLocation + "/")) {
			String msg;
			if (isDelete) {
				msg = mContext.getResources().getString(R.string.can_not_cut)
						+ name;
			} else {
				msg = mContext.getResources().getString(R.string.can_not_copy)
						+ name;
			}
			if (newLocation.equals(oldLocation)) {
				msg += mContext.getResources().getString(
						R.string.target_equals_src);
			} else {
				msg += mContext.getResources()
						.getString(R.string.target_is_child);
			}

			ToastTool.showToast(mContext, msg);
		} else {

			newFile = new File(newDir, name);
Log.v(TAG, "===name==="+name);
Log.v(TAG, "===newDir==="+newDir.getPath());
Log.v(TAG, "===newFile==="+newFile.getPath());
			// A file of the same name already exists in the target, so the copy starts only after
			// the user confirms.
			if (newFile.exists()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getResources().getString(
						R.string.sure_cover_file)
						+ name);
				builder.setCancelable(false);
				builder.setNegativeButton(
						mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				String convice;
				if (isDelete)
					convice = mContext.getResources().getString(R.string.cut);
				else
					convice = mContext.getResources().getString(R.string.copy);
				builder.setPositiveButton(convice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								copyThread(oldLocation, newLocation, isDelete);
							}
						});
				AlertDialog alert_d = builder.create();
				alert_d.show();
			} else if (newFile.exists() && newFile.getPath().equals(oldLocation)) {// 这种情况不知道
				if ((newFile.isDirectory() && old.isDirectory())
						|| (newFile.isFile() && old.isFile())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(mContext.getResources().getString(
							R.string.sure_cover_file)
							+ name);
					builder.setCancelable(false);
					builder.setNegativeButton(
							mContext.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
					String convice;
					if (isDelete)
						convice = mContext.getResources().getString(
								R.string.cut);
					else
						convice = mContext.getResources().getString(
								R.string.copy);
					builder.setPositiveButton(convice,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									copyThread(oldLocation, newLocation, isDelete);
								}
							});
					AlertDialog alert_d = builder.create();
					alert_d.show();
				}
			} else {
				// The missing-source toast does not return. A missing file also fails canRead, so
				// the permission toast follows and no copy is started.
				if (!old.exists()) {
					ToastTool.showToast(mContext, mContext.getResources()
							.getString(R.string.operate_no_exit_file));
				}
				if (!old.canRead() || !newDir.canWrite()) {
					ToastTool.showToast(mContext, mContext.getResources()
							.getString(R.string.operate_fail_dueto_permission));
				}else{
					copyThread(oldLocation, newLocation, isDelete);
				}

			}
		}
	}
	/**
	 * Sends SHOW_LOADING first and HIDE_LOADING last around the work. A cut deletes the source
	 * only after copyToDirectory returns true, so a failed move leaves the original in place.
	 */
	private void copyThread(final String oldPath, final String newPath,final boolean isDelete) {
		new Thread(new Runnable(){

			@Override
			public void run() {
				mFileActionHandler.sendEmptyMessage(SHOW_LOADING);
				
				if(mFileEditorUtil.copyToDirectory(oldPath, newPath)){
					
					if (isDelete) {
						mFileEditorUtil.deleteTarget(oldPath);
					}
					mFileActionHandler.sendEmptyMessage(ACTION_PASTE);
				}else{
					mFileActionHandler.sendEmptyMessage(ERROR_FAILED);
				}
				mFileActionHandler.sendEmptyMessage(HIDE_LOADING);
				
			}
			
		}).start();
		
	}
	/**
	 * Renames the item at path through a dialog, refusing at once when the file cannot be written.
	 */
	private void rename(final String path) {
		final File f = new File(path);
		if(!f.canWrite()){
			ToastTool.showToast(mContext, mContext.getResources()
					.getString(R.string.operate_fail_dueto_permission));
			return;
		}
		// The last path segment, for example "b.txt" from "/sdcard/a/b.txt", used in the success
		// toast.
		final String name = path.substring(path.lastIndexOf("/") + 1);
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.input_layout);

		final TextView title = dialog.findViewById(android.R.id.title);
		title.setTextSize(32);
		dialog.setTitle(mContext.getResources().getString(R.string.rename));// 设置Dialog标题
		final ImageView icon = dialog.findViewById(R.id.input_icon);
		icon.setImageResource(R.drawable.rename_selected);

		final EditText rename_input = dialog.findViewById(R.id.input_inputText);
		final Button rename_cancel = dialog.findViewById(R.id.input_cancel_b);
		final Button rename_create = dialog.findViewById(R.id.input_create_b);
		rename_create
				.setText(mContext.getResources().getString(R.string.rename));

		rename_create.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// An empty name closes the dialog without renaming.
						if (rename_input.getText().length() < 1) {
							dialog.dismiss();
							return;
						}
						int ret = mFileEditorUtil.renameTarget(path, rename_input
								.getText().toString());
						// The result is read as 0 for success and -1 for a name that is already
						// taken; any other value is shown as a failure.
						switch (ret) {

						case 0:
							String ext;
							try{
								// The old extension is kept for the message: "/sdcard/a/note.txt"
								// gives "/note.txt", then ".txt". With no dot, lastIndexOf returns
								// -1, substring throws, and ext becomes "".
								ext = path.substring(path.lastIndexOf("/"));
								ext = ext.substring(ext.lastIndexOf("."));
							}catch(IndexOutOfBoundsException e){
								e.printStackTrace();
								ext = "";
							}
							// newPath is only logged. The toast shows the old name, the typed name
							// and the old extension.
							String dirPath = path.substring(0,path.lastIndexOf("/"));
							String newPath = dirPath+"/"+rename_input.getText().toString()+ext;
							Log.d(TAG,newPath);
							ToastTool.showToast(mContext, (name + mContext
								.getResources()
								.getString(R.string.rename_to)
								+ rename_input.getText().toString())+ext);
							mFileActionHandler.sendEmptyMessage(ACTION_RENAME);							
							break;
						case -1:
							ToastTool.showToast(
									mContext,
									mContext.getResources().getString(
											R.string.renamed_to_exist_file));
							break;

						default:
							ToastTool.showToast(mContext, mContext
									.getResources().getString(
											R.string.rename_fail));
							break;
						}
						dialog.dismiss();
					}

				});

		rename_cancel.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}
	/**
	 * Creates a folder named by the user inside path, which onButtonClick passes as the parent of
	 * the current item. It stops with a toast when that directory cannot be written.
	 */
	public void showNewDir(final String path) {
		final File file = new File(path);
		if(!file.canWrite()){
			Toast.makeText(mContext, R.string.operate_fail_dueto_permission, Toast.LENGTH_SHORT).show();
			return;
		}
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.input_layout);
		final TextView title = dialog.findViewById(android.R.id.title);
		title.setTextSize(32);
		dialog.setTitle(mContext.getResources().getString(R.string.mkdir));
		final ImageView icon = dialog.findViewById(R.id.input_icon);
		icon.setImageResource(R.drawable.mkdir_selected);
		final EditText mkdir_input = dialog.findViewById(R.id.input_inputText);
		final Button cancelBtn = dialog.findViewById(R.id.input_cancel_b);
		final Button createBtn = dialog.findViewById(R.id.input_create_b);
		createBtn.setText(mContext.getResources().getString(R.string.mkdir));
		createBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// An empty name just closes the dialog. On success the listing is refreshed
				// through ACTION_NEWDIR.
				if (mkdir_input.getText().length() < 1) {
					dialog.dismiss();
					return;
				}
				String name = mkdir_input.getText().toString();
				if (mFileEditorUtil.createDir(path, name)) {
					ToastTool.showToast(mContext, name + " "
							+ mContext.getResources().getString(R.string.create)
							+ mContext.getResources().getString(R.string.success));
					mFileActionHandler.sendEmptyMessage(ACTION_NEWDIR);
				} else {
					ToastTool.showToast(mContext, mContext.getResources()
							.getString(R.string.create)
							+ mContext.getResources().getString(R.string.fail));
				}

				dialog.dismiss();
			}

		});
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {	
			public void onClick(View v) {
				dialog.dismiss();
			}
				
		});
		    	   
		dialog.show();
    }
	/**
	 * Cuts at the last "/": "/sdcard/a/b.txt" gives "/sdcard/a". A path with no "/" makes
	 * substring throw.
	 */
	private String getParentPath(String path) {
		return path.substring(0, path.lastIndexOf("/"));
	}
	/**
	 * Callbacks to the host: onRefresh after a rename, new folder, paste or delete finishes;
	 * onSort with the chosen comparator; onClick after each button press.
	 */
	public interface OnItemlickListner{
		void onRefresh();
		void onSort(Comparator<FileItem> compare);
		void onClick();
	}
	
}
