/*
 * Lets the user choose one local image, or take a new one, and returns its path to the caller with
 * RESULT_OK. A CursorLoader queries the MediaStore for image paths, newest first; groupByFolder
 * sorts them into albumMap under the all-images key and each folder name, and the grid shows one
 * of those lists behind a leading camera cell. The right title button opens a folder popup whose
 * choice swaps the grid's list. A single selected path is shared with ImageGridAdapter and
 * AlbumDetailActivity, which reports changes back through onActivityResult; the pick button
 * finishes with it.
 */
package net.teldemex.tg.function.album;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.function.camera.CommentCameraActivity;
import net.teldemex.tg.function.evaluation.CommentActivity;

public class ChooceLocalPic extends BaseActivity implements
	LoaderManager.LoaderCallbacks<Cursor>,
	ImageGridAdapter.ImageSelectListener,
	DirPopupWindow.DirSelectListener{
	/**
	 * Request codes that onActivityResult uses to tell a returning preview from a returning camera
	 * screen.
	 */
	public static int REQUEST_PREVIEW = 0; 
	public static int REQUEST_CAMERA = 1;
	private static final String[] PROJECTION = { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
	/**
	 * Filled by groupByFolder; this one map object is cleared and refilled in place, never
	 * reassigned, and is the one handed to the folder popup.
	 */
	private HashMap<String, List<String>> albumMap = new HashMap<String, List<String>>();
	private GridView gridView;
	private Button pickButton;
	private Button previewButton;
	/**
	 * Points at the list now shown in the grid, either the all-images list or one folder's list;
	 * every list put in albumMap is an ArrayList, so the casts below hold.
	 */
	private ArrayList<String> images;
	private ImageGridAdapter imageAdapter = null;
	private DirPopupWindow folderPopup;
	public View translucentView;
	/**
	 * Empty means nothing is selected; onImageSelected is the only method that changes it.
	 */
	private String selectedPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initLayout(R.layout.fragment_image_grid);
		this.showTitle(this.getString(R.string.chooice_image));
		this.initViews();

	}

	@Override
	protected void handleAction(final int menuId) {
		// The popup is created lazily with albumMap, and only once the load has put at least the
		// all-images entry there.
		if (menuId == RIGHT_SELECT_ID && albumMap.size() > 0) {
			if (folderPopup == null) {
				folderPopup = new DirPopupWindow(this, albumMap);
				folderPopup.setListener(this);
			}
			folderPopup.toggle(findViewById(R.id.topbar_rl));
		}else if(menuId == BACK_ID){
			this.finish();
		} 
		// The base class still receives the menu id, even after back has finished the activity.
		super.handleAction(menuId);

	}
	private void initViews() {
		gridView = (GridView) this.findViewById(R.id.gridview);
		pickButton = (Button) this.findViewById(R.id.pick);
		// Stays disabled until onImageSelected receives a non-empty path.
		pickButton.setEnabled(false);
			pickButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!selectedPath.equals("")){
						Intent intent = new Intent(ChooceLocalPic.this, CommentActivity.class);
						intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA", selectedPath);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
		previewButton = (Button)this.findViewById(R.id.preview);
		previewButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Preview opens with only the selected image and through startActivity, so
				// whatever that screen returns does not reach onActivityResult.
				if (!selectedPath.equals("")) {
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(selectedPath);
					Intent intent = new Intent(ChooceLocalPic.this,
							AlbumDetailActivity.class);
					intent.putStringArrayListExtra(
							"net.teldemex.tg.intent.extra.EXTRA_CURSOR", paths);
					startActivity(intent);
				}
			}
			
		});
		images = new ArrayList<String>();
		imageAdapter = new ImageGridAdapter(this, images, this);
		translucentView = findViewById(R.id.translucent_view);
		translucentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// folderPopup is null until the select action first creates it.
				folderPopup.showAsDropDown(findViewById(R.id.topbar_rl));
			}
		});

		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the first cell opens the camera, the others preview the images
				if (position == 0) {
					Intent intent = new Intent(ChooceLocalPic.this,
							CommentCameraActivity.class);
					startActivityForResult(intent, REQUEST_CAMERA);
				} else {
					// Image indexes are shifted by one for the camera cell: tapping cell 3 opens
					// the viewer at index 2 of images.
					Intent intent = new Intent(ChooceLocalPic.this,
							AlbumDetailActivity.class);
					// The whole current list goes to the viewer together with the current
					// selection, so the check mark can be shown and changed on any page.
					intent.putStringArrayListExtra(
							"net.teldemex.tg.intent.extra.EXTRA_CURSOR", images);
					intent.putExtra(
							"net.teldemex.tg.intent.extra.EXTRA_POSITION",
							position - 1);
					intent.putExtra(
							"net.teldemex.tg.intent.extra.EXTRA_DATA",
							selectedPath);
					startActivityForResult(intent, REQUEST_PREVIEW);
				}
			}
		});

		// Loader id 0 with this activity as callbacks; results arrive in onLoadFinished, and a
		// CursorLoader delivers again when the image store changes, which regroups everything.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the PROJECTION columns are read; ordering by _ID descending puts the most recently
		// added images first.
		return new CursorLoader(this,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
				null, null, MediaStore.Images.Media._ID + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		onImagesLoaded(loader, cursor);
	}

	public void onImagesLoaded(Loader<Cursor> cursorLoader, Cursor cursor) {
		// Each delivery rebuilds the map and shows the all-images list again, whichever folder was
		// chosen before.
		groupByFolder(cursor);
		images = (ArrayList<String>) albumMap
				.get("全部图片");
		imageAdapter.setPaths(albumMap.get("全部图片"));
		binding.selectLabel.setText("全部图片");
		showRightButton();
		imageAdapter.notifyDataSetChanged();
	}
	private void groupByFolder(Cursor cursor) {
		albumMap.clear();
		albumMap.put("全部图片", new ArrayList<String>());
		// Each row is added to the all-images list and to its folder's list. A folder's list is
		// created the first time that folder appears. Cursor order, newest first, is kept in every
		// list. A cursor delivered again (after a rotation) is read from its start.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			albumMap.get("全部图片").add(
					cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA)));
			if (!albumMap.containsKey(cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)))) {
				List<String> partition = new ArrayList<String>();
				partition.add(cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA)));
				albumMap.put(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
						partition);

			} else {
				albumMap.get(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)))
						.add(cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA)));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onImageSelected(String path) {
		this.selectedPath = path;
		// An empty path clears the selection, restoring the plain label and disabling the button;
		// a real path enables it and adds a (1) count to the label.
		if (path.equals("")) {
			pickButton.setText("完成");
			pickButton.setEnabled(false);
		} else {
			pickButton.setEnabled(true);
			pickButton.setText("(1)完成");
		}
		imageAdapter.setSelectedPath(this.selectedPath);
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From preview, RESULT_OK only updates the selection. RESULT_FIRST_USER (send) finishes at once
		// with the selection.
		if (requestCode == REQUEST_PREVIEW){
			if (resultCode == RESULT_OK) {
				String path = data
						.getStringExtra("net.teldemex.tg.intent.extra.EXTRA_DATA");
				if (path != null) {
					onImageSelected(path);
				}
			} else if (resultCode == RESULT_FIRST_USER) {
				String path = data
						.getStringExtra("net.teldemex.tg.intent.extra.EXTRA_DATA");
				if (path != null) {
					onImageSelected(path);
				}
				Intent intent = new Intent(ChooceLocalPic.this,
						CommentActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA",
						selectedPath);
				setResult(RESULT_OK, intent);
				finish();
			}
		}else if (requestCode == REQUEST_CAMERA ){
			// A photo confirmed in the camera screen finishes this screen at once; the path extra
			// is copied only when non-empty, so the caller may get RESULT_OK without a path.
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("net.teldemex.tg.intent.extra.EXTRA_DATA");
				Intent intent = new Intent(ChooceLocalPic.this,
						CommentActivity.class);
				if (path != null && !path.equals(""))
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA",
						path);
				setResult(RESULT_OK, intent);
				finish();
			} else if (resultCode == RESULT_FIRST_USER) {
				String path = data
						.getStringExtra("net.teldemex.tg.intent.extra.EXTRA_DATA");
				if (path != null && !path.equals("")) {
					onImageSelected(path);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDirSelected(String name) {
		// Names not in the map are ignored, leaving the grid unchanged.
		if (albumMap.containsKey(name)) {
			binding.selectLabel.setText(name);
			images = (ArrayList<String>) albumMap.get(name);
			imageAdapter.setPaths(images);
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPopupVisibility(int visibility) {
		// The translucent layer takes whatever visibility the popup reports.
		this.translucentView.setVisibility(visibility);
	}
}
