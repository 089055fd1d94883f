/*
 * Lets the user take a photo or pick one from the gallery, then stores it as a JPEG at the output
 * Uri's path. startSelectImage shows the choice dialog and launches the matching intent from the
 * activity or from a fragment. The host must pass its onActivityResult arguments on to this
 * object's onActivityResult. That method loads the bitmap, crops it to a centred square when mCrop
 * is set, writes the file and shows it in the ImageView.
 */
package com.zalrivio.client.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zalrivio.client.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片选择: takes a photo or picks one from the gallery, optionally crops it to a centred square,
 * and writes it as a JPEG to the given file Uri.
 */
public class ImageSelect {

    /**
     * Distinct codes let onActivityResult tell the two sources apart.
     */
    private static final int REQUEST_CODE_GALLERY = 3021;
    private static final int REQUEST_CODE_CAMERA = 3023;
    /**
     * Longest side of the saved image, in pixels.
     */
    private static final int MAX_SIZE = 1280;

    private Activity mActivity;
    private Uri mOutputUri;
    /**
     * Read in onActivityResult, so it holds the choice made by the last startSelectImage call.
     */
    private boolean mCrop = true;

    public ImageSelect(Activity activity, Uri outputUri) {
        mActivity = activity;
        mOutputUri = outputUri;
    }

    /**
     * Square image, as for an avatar.
     */
    public void startSelectImage() {
        startSelectImage(true);
    }

    public void startSelectImage(boolean crop) {
        mCrop = crop;
        showChooser(null);
    }

    /**
     * Square image; the result goes to the fragment's onActivityResult.
     */
    public void startSelectImage(Fragment fragment) {
        mCrop = true;
        showChooser(fragment);
    }

    private void showChooser(final Fragment fragment) {
        String[] items = {mActivity.getString(R.string.engine_image_from_camera),
                mActivity.getString(R.string.engine_image_from_gallery)};
        new AlertDialog.Builder(mActivity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                int requestCode;
                // Index 0 is the camera entry, in the order that items lists them.
                if (which == 0) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    requestCode = REQUEST_CODE_CAMERA;
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    requestCode = REQUEST_CODE_GALLERY;
                }
                // When started from the fragment, the result goes to the fragment's
                // onActivityResult instead of the activity's.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    mActivity.startActivityForResult(intent, requestCode);
                }
            }
        }).create().show();
    }

    /**
     * Saves the taken or picked image to the output file and shows it in the preview. Returns the
     * output file's path in every case; the file exists only when an image was saved.
     */
    public String onActivityResult(int requestCode, int resultCode, Intent data, ImageView preview) {
        String path = mOutputUri.getPath();
        // Results of other requests fall out here too, so the host may pass every result along.
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_CODE_CAMERA && requestCode != REQUEST_CODE_GALLERY)) {
            return path;
        }
        // The camera branch uses the small bitmap that the camera app returns in its extras. The
        // gallery branch decodes the picked image at a reduced size.
        Bitmap bitmap = requestCode == REQUEST_CODE_CAMERA ? cameraImage(data) : galleryImage(data.getData());
        if (bitmap == null) {
            return path;
        }
        if (mCrop) {
            // For a 1280x960 image, size is 960, the x offset is (1280-960)/2 = 160 and the y
            // offset is 0.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                    (bitmap.getHeight() - size) / 2, size, size);
        }
        File file = new File(path);
        // The output Uri must be a file Uri whose path has a parent folder; that folder is created
        // if it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 of 100. If the file cannot be opened, the method returns before the
            // preview is set.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return path;
        } finally {
            close(out);
        }
        preview.setImageBitmap(bitmap);
        return path;
    }

    /**
     * The camera app hands back its picture as the "data" extra.
     */
    private Bitmap cameraImage(Intent data) {
        Bundle extras = data.getExtras();
        // No extras, or no "data" entry, means no bitmap, so nothing is written.
        return extras == null ? null : (Bitmap) extras.get("data");
    }

    /**
     * Decodes the picked image, scaled down by a power of two until it fits MAX_SIZE.
     */
    private Bitmap galleryImage(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            in = mActivity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The first pass used up the stream, so a fresh one is opened for the real decode.
            close(in);
            int sample = 1;
            // For an image 4000 px wide: 4000/1 = 4000 and 4000/2 = 2000 are too big, 4000/4 =
            // 1000 fits, so sample is 4. An unreadable size leaves sample at 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = mActivity.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the second stream, also when decoding throws.
            close(in);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }
}
