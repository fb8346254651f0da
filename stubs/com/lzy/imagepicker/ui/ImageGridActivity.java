// Stand-in for lzy ImagePicker's ImageGridActivity (com.lzy.widget:imagepicker, not served by any
// reachable registry): the picking this app starts.
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the device's pictures (MediaStore), newest first, with a camera cell first when the
 * picker shows the camera. Extra "TAKE" goes straight to the camera. The picked pictures are
 * cropped as ImagePicker says, saved to the cache, and returned with result 1004 in
 * "extra_result_items". Labels come from the extras "photo" (title), "completed" (done),
 * "photograph" (camera cell) and "ip_select_limit" (too many picked).
 */
public class ImageGridActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int RESULT_CODE_ITEMS = 1004;
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAMERA = 2;

    private final ImagePicker mPicker = ImagePicker.getInstance();
    private final List<Uri> mImages = new ArrayList<>();
    private final List<Uri> mSelected = new ArrayList<>();
    private BaseAdapter mAdapter;
    private Uri mCameraUri;
    private boolean mTake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTake = getIntent().getBooleanExtra("TAKE", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        // The labels here, in the done button, the camera cell and the limit toast come from
        // intent extras, not from the library's own string resources.
        title.setText(getIntent().getStringExtra("photo"));
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText(getIntent().getStringExtra("completed"));
        done.setOnClickListener(v -> finishWith(mSelected));
        done.setVisibility(mPicker.getSelectLimit() > 1 ? View.VISIBLE : View.GONE);
        bar.addView(done);
        root.addView(bar);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new GridAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = (Uri) parent.getItemAtPosition(position);
                if (uri == null) {
                    askThenRun(Manifest.permission.CAMERA);
                } else if (mPicker.getSelectLimit() <= 1) {
                    List<Uri> one = new ArrayList<>();
                    one.add(uri);
                    finishWith(one);
                } else if (!mSelected.remove(uri)) {
                    if (mSelected.size() >= mPicker.getSelectLimit()) {
                        Toast.makeText(ImageGridActivity.this, getIntent().getStringExtra("ip_select_limit"), Toast.LENGTH_SHORT).show();
                    } else {
                        mSelected.add(uri);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        askThenRun(mTake ? Manifest.permission.CAMERA : readPermission());
    }

    private static String readPermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** Runs the camera or the image listing once its permission is granted. */
    private void askThenRun(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            run(permission);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            run(permissions[0]);
        } else if (mTake) {
            finish();
        }
    }

    private void run(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            if (mCameraUri != null && intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CAMERA);
            } else if (mTake) {
                finish();
            }
            return;
        }
        mImages.clear();
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                mImages.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(c.getLong(0))));
            }
            c.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode == RESULT_OK) {
            List<Uri> one = new ArrayList<>();
            one.add(mCameraUri);
            finishWith(one);
        } else {
            getContentResolver().delete(mCameraUri, null, null);
            if (mTake) {
                finish();
            }
        }
    }

    /** Crops and saves each picture to the cache, then returns them. */
    private void finishWith(List<Uri> uris) {
        ArrayList<ImageItem> items = new ArrayList<>();
        File dir = new File(getCacheDir(), "imagepicker");
        dir.mkdirs();
        for (Uri uri : uris) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, opts);
                }
                // The picture is downsampled by its longer side over 2048, at least 1: 4000x3000
                // decodes whole (4000/2048 is 1), 5000x3000 at half size.
                opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 2048);
                opts.inJustDecodeBounds = false;
                Bitmap bitmap;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, opts);
                }
                if (bitmap == null) {
                    continue;
                }
                // Every picked picture, not only a single pick, is cropped as ImagePicker says and
                // saved as a new JPEG in the cache, where the library returns the original file
                // path for pictures it does not crop.
                File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + items.size() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    mPicker.crop(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                ImageItem item = new ImageItem();
                item.path = file.getAbsolutePath();
                items.add(item);
            } catch (Exception e) {
                // an unreadable picture is left out
            }
        }
        if (items.isEmpty()) {
            return;
        }
        setResult(RESULT_CODE_ITEMS, new Intent().putExtra("extra_result_items", items));
        finish();
    }

    private class GridAdapter extends BaseAdapter {

        private int offset() {
            return mPicker.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getCount() {
            return mImages.size() + offset();
        }

        @Override
        public Uri getItem(int position) {
            return position < offset() ? null : mImages.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = parent.getWidth() / 3;
            Uri uri = getItem(position);
            if (uri == null) {
                TextView camera = new TextView(ImageGridActivity.this);
                camera.setText(getIntent().getStringExtra("photograph"));
                camera.setGravity(Gravity.CENTER);
                camera.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                return camera;
            }
            ImageView image = new ImageView(ImageGridActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            image.setBackgroundColor(mSelected.contains(uri) ? Color.BLUE : Color.TRANSPARENT);
            image.setPadding(4, 4, 4, 4);
            if (mPicker.getImageLoader() != null) {
                mPicker.getImageLoader().displayImage(ImageGridActivity.this, uri.toString(), image, size, size);
            } else {
                image.setImageURI(uri);
            }
            return image;
        }
    }
}
