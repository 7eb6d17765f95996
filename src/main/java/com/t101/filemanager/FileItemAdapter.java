package com.t101.filemanager;

import Util.FileListFilter;
import Util.TypeFilter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.t101.filemanager.networkneighbor.SambaManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of FileListActivity's list, one per FileItem. In selection mode each row shows its check
 * box; the selected (focused) row's name is highlighted.
 */
public class FileItemAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * setFilesList replaces this reference without copying it or notifying the view; the caller
	 * must refresh.
	 */
	private ArrayList<FileItem> mFilesList = new ArrayList<FileItem>();
	/**
	 * Starts at 0, so the first row is highlighted until setSelected is called.
	 */
	private int mSelectedPos;
	private boolean mIsToSelStatus;

	public FileItemAdapter(Context context) {
		mContext = context;
	}

	public void setFilesList(ArrayList<FileItem> list) {
		mFilesList = list;
	}

	public void setSelected(int position) {
		mSelectedPos = position;
	}

	/**
	 * true turns selection mode on: the check boxes show.
	 */
	public void setStatus(boolean isToSelStatus) {
		mIsToSelStatus = isToSelStatus;
	}

	public boolean isToSelStatus() {
		return mIsToSelStatus;
	}

	/**
	 * Device type 16 (samba) makes a SambaFileItem, every other type a FileItem.
	 */
	public static FileItem createItems(Context context, int deviceType, String path) {
		return deviceType == 16 ? new SambaFileItem(path) : new FileItem(path);
	}

	@Override
	public int getCount() {
		return mFilesList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every widget below is set on each call. Leaving one out would show
		// a previous row's icon, check or box visibility.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
		}
		FileItem item = mFilesList.get(position);
		ImageView icon = convertView.findViewById(R.id.file_icon);
		TextView name = convertView.findViewById(R.id.file_name);
		TextView size = convertView.findViewById(R.id.file_size);
		CheckBox checkBox = convertView.findViewById(R.id.item_checkbox);
		if (item.isNull) {
			icon.setImageDrawable(null);
			name.setText(R.string.file_null);
		} else {
			icon.setImageResource(getIcon(item));
			name.setText(item.getShowName());
		}
		// Folders and the placeholder show no size. File.length returns 0 for a path that is not
		// on the disk.
		size.setText(item.isNull || item.type == 19 ? "" : Formatter.formatFileSize(mContext, new File(item.fullDirPath).length()));
		name.setTextColor(mContext.getColor(position == mSelectedPos ? R.color.textcolor_yellow : R.color.white_normal));
		checkBox.setVisibility(mIsToSelStatus ? View.VISIBLE : View.GONE);
		checkBox.setChecked(item.isChecked);
		return convertView;
	}

	private int getIcon(FileItem item) {
		if (item instanceof SambaFileItem && ((SambaFileItem) item).isShareDirectory()) {
			return R.drawable.share_n;
		} else if (item.type == 19) {
			return R.drawable.foder_n;
		} else if (TypeFilter.isMovieFile(item.fullDirPath)) {
			return R.drawable.video_n;
		} else if (TypeFilter.isMusicFile(item.fullDirPath)) {
			return R.drawable.music_n;
		} else if (TypeFilter.isPictureFile(item.fullDirPath)) {
			return R.drawable.pic_n;
		}
		// Every other file, including apk and pdf, gets the text icon.
		return R.drawable.txt_n;
	}

	/**
	 * One entry of a folder. type is 19 for a folder, 20 for anything else. isNull marks the
	 * ".file_back" row that stands in an empty folder.
	 */
	public static class FileItem {
		public String fullDirPath;
		public String showPath;
		public boolean isChecked;
		public boolean isNull;
		public int type;

		public FileItem(String path) {
			fullDirPath = path;
			showPath = path;
			// Set from the display name, so only a row named exactly ".file_back" is the
			// placeholder.
			isNull = getShowName().equals(".file_back");
			// Read from the disk once, at construction. A path that later becomes a folder keeps
			// its old type.
			type = new File(path).isDirectory() ? 19 : 20;
		}

		public String getShowName() {
			return FileListFilter.getShowName(fullDirPath);
		}

		/**
		 * "/sdcard/a/b" gives "/sdcard/a".
		 */
		public String getParentPath(String path) {
			// A path with no "/" throws StringIndexOutOfBoundsException, and "/sdcard" gives "".
			return path.substring(0, path.lastIndexOf("/"));
		}
	}

	/**
	 * An entry on a samba device: an smb:// workgroup, server or share (folders, which jcifs
	 * writes with a trailing "/"), or a local path inside a mounted share.
	 */
	public static class SambaFileItem extends FileItem {

		public SambaFileItem(String path) {
			super(path);
			if (isShareDirectory()) {
				type = 19;
			}
		}

		/**
		 * An smb:// entry, which SambaManager searches instead of the disk.
		 */
		public boolean isShareDirectory() {
			return fullDirPath.startsWith("smb://");
		}

		@Override
		public String getShowName() {
			String path = fullDirPath.endsWith("/") ? fullDirPath.substring(0, fullDirPath.length() - 1) : fullDirPath;
			return FileListFilter.getShowName(path);
		}

		/**
		 * "smb://SERVER/share/" gives "smb://SERVER/", "smb://WORKGROUP/" gives "smb://". The
		 * parent of a share's mount point is the parent of that share.
		 */
		@Override
		public String getParentPath(String path) {
			String share = SambaManager.getMountedShare(path);
			if (share != null) {
				path = share;
			} else if (!path.startsWith("smb://")) {
				return super.getParentPath(path);
			}
			path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			return path.substring(0, path.lastIndexOf("/") + 1);
		}
	}
}
