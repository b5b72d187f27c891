/*
 * Lets the user pick a lock-screen wallpaper from a fixed list of drawable resources and stores
 * the chosen index under "wall_index" in the "Lock_settings" preferences. onCreate reads the saved
 * index, shows that wallpaper full size and fills a horizontal thumbnail strip through
 * GalleryImageAdapter. Tapping a thumbnail updates the preview and the static selectedIndex, which
 * the adapter reads to decide which item is highlighted. Only onSaveClicked writes the index back,
 * so leaving through onBackClicked keeps the stored value unchanged. onDestroy clears the cache of
 * the thumbnail loader that onCreate initialised.
 */
package com.welnonia.keypad.lockscreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class BackgroundsActivity extends Activity {

	private ImageView selectedImage;
	/**
	 * Static so the static adapter can read it in getView; it holds the current choice, which
	 * differs from the stored one until onSaveClicked persists it.
	 */
	private static int selectedIndex = 0;
	/**
	 * BgLoader also reads this array to turn the stored "wall_index" into a resource, so
	 * reordering or removing entries changes which wallpaper an already saved index selects.
	 */
	public static Integer[] mImageIds = { R.drawable.wallpaper_1,
			R.drawable.wallpaper_2, R.drawable.wallpaper_3,
			R.drawable.wallpaper_4, R.drawable.wallpaper_5,
			R.drawable.wallpaper_6, R.drawable.wallpaper_7,
			R.drawable.wallpaper_8, R.drawable.wallpaper_9,
			R.drawable.wallpaper_10, R.drawable.wallpaper_11,
			R.drawable.wallpaper_12, R.drawable.wallpaper_13,
			R.drawable.wallpaper_14, };

	private SharedPreferences mPreferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_backgrounds);
		
		SDKController.YesShowAdd(this);
		
		BgThumbLoader.init(this);

		mPreferences = getSharedPreferences("Lock_settings", MODE_PRIVATE);
		// A stored value outside 0..13 would make the array lookup below throw
		// ArrayIndexOutOfBoundsException; 0 is used when nothing was saved yet.
		selectedIndex = mPreferences.getInt("wall_index", 0);

		HorizontalListView gallery = (HorizontalListView) findViewById(R.id.gallery1);
		selectedImage = (ImageView) findViewById(R.id.image_single);
		selectedImage.setImageResource(mImageIds[selectedIndex]);
		
		final GalleryImageAdapter galleryImageAdapter = new GalleryImageAdapter(
				BackgroundsActivity.this);
		gallery.setAdapter(galleryImageAdapter);
		
		gallery.setSelection(selectedIndex);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectedImage.setImageResource(mImageIds[position]);
				selectedIndex = position;
				// Rebinding the visible thumbnails moves the highlight from the previous position
				// to the tapped one.
				galleryImageAdapter.notifyDataSetChanged();
				SDKController.mayBeShow(BackgroundsActivity.this);
			};
		});
	}

	public void onBackClicked(final View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onSaveClicked(final View view) {
		// BgLoader reads this same key when it loads the lock background.
		mPreferences.edit().putInt("wall_index", selectedIndex).apply();
		setResult(RESULT_OK);
		finish();
		
		SDKController.YesShowAdd(this);
	}

	/**
	 * Items are positions into mImageIds, each drawn as a square cell of 95 dp.
	 */
	public static class GalleryImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int size = 100;

		public GalleryImageAdapter(Activity context) {
			mInflater = context.getLayoutInflater();
			float density = context.getResources().getDisplayMetrics().density;
			// Converts 95 dp to pixels, e.g. density 2.0 gives 190 px per side; the initial 100 is
			// always replaced here.
			size = (int) (95.0f * density);
		}

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			// Recycled views already carry the square layout params, so only newly inflated ones
			// need them.
			if (view == null) {
				view = mInflater.inflate(R.layout.layout_thumb, viewGroup, false);
				view.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}

			final ImageView imageView = (ImageView) view.findViewById(R.id.image_g);
			// The selected item gets a red background and every other one a dark blue-grey.
			imageView.setBackgroundColor(index == selectedIndex ? Color.RED : 0xFF102042);
			// BgThumbLoader.init in onCreate runs before the adapter is attached, so the loader is
			// ready for the first getView.
			BgThumbLoader.getInstace().displayImage(mImageIds[index], imageView);

			return view;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the cached thumbnails once the gallery is no longer needed.
		BgThumbLoader.getInstace().clearCache();
		super.onDestroy();
	};
}
