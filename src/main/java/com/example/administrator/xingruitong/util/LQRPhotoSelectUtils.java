/*
 * Starts a camera capture or a gallery pick from the given activity. When that activity forwards
 * its result, the listener receives a file under the cache's photos directory together with a Uri
 * for it. takePhoto must run before its result arrives, because the camera branch reports the
 * mOutputFile and mOutputUri stored by that call. A gallery pick is copied into a new timestamped
 * file, so the listener gets a local file in both cases.
 */
package com.example.administrator.xingruitong.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选图：拍照存入缓存目录 photos/ 下的新文件（经 FileProvider 共享给相机），
 * 相册选中的图片复制到同一目录；结果由 attachToActivityForResult 交给监听器。
 */
public class LQRPhotoSelectUtils {

    /**
     * Must match the authority of a FileProvider declared for the app, or getUriForFile fails.
     */
    private static final String AUTHORITY = "com.example.administrator.xingruitong.fileprovider";
    /**
     * These codes are how attachToActivityForResult tells the two flows apart, so the host
     * activity must pass its onActivityResult arguments through unchanged.
     */
    private static final int REQ_TAKE_PHOTO = 10001;
    private static final int REQ_SELECT_PHOTO = 10002;

    private Activity mActivity;
    private PhotoSelectListener mListener;
    private File mOutputFile;
    private Uri mOutputUri;

    // crop：本应用唯一的调用方传 false，未实现裁剪
    public LQRPhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean crop) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        mOutputFile = newPhotoFile();
        mOutputUri = FileProvider.getUriForFile(mActivity, AUTHORITY, mOutputFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
        // Lets the camera app write the picture to the content Uri it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    /**
     * 从相册选择
     */
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQ_SELECT_PHOTO);
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) throws IOException {
        // A cancelled or failed result returns without calling the listener.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQ_TAKE_PHOTO) {
            mListener.onFinish(mOutputFile, mOutputUri);
        } else if (requestCode == REQ_SELECT_PHOTO) {
            File file = newPhotoFile();
            // data.getData() is the picked image's content Uri; its bytes are copied so that the
            // listener gets a file path, not just that Uri.
            InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            // This branch passes a file Uri, while the camera branch passes the FileProvider
            // content Uri.
            mListener.onFinish(file, Uri.fromFile(file));
        }
    }

    private File newPhotoFile() {
        File dir = new File(mActivity.getCacheDir(), "photos");
        // Creates photos/ on first use; when the directory already exists, mkdirs returns false,
        // and that result is ignored.
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri) throws IOException;
    }
}
