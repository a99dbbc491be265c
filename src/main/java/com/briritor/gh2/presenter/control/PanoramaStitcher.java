/*
 * Stitches a list of captured images into one panorama off the main thread. stitchImages copies
 * the paths into an array and starts a StitchTask after 5 s on the Handler. In the background the
 * task stitches the images, compresses the bitmap to JPEG and hands it to the CameraContainer. The
 * bitmap, or null on failure, then goes to the ImageCallback on the UI thread.
 */
package com.briritor.gh2.presenter.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.briritor.gh2.callback.ImageCallback;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.tracker.ImagesStitchUtil;
import com.briritor.gh2.util.CameraImageUtil;
import com.briritor.gh2.util.ToastUtil;

import java.util.List;

public class PanoramaStitcher {
    private ImageCallback resultCallback;
    private Context context;
    private CameraContainer cameraContainer;
    private Handler handler = new Handler();
    String imageFolder = "imgs1";

    public PanoramaStitcher(Context context, ImageCallback resultCallback) {

        this.context = context;
        this.resultCallback =  resultCallback;

    }

    public void stitchImages(List<String> imagePathList, final CameraContainer camera) {
        // Stored before the delay so the task saves into the camera passed with this call.
        this.cameraContainer = camera;
        final String[] paths = new String[imagePathList.size()];
        imagePathList.toArray(paths);

        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                // The String[][] is used as the varargs array itself, so doInBackground receives
                // it whole and paths[0] in stitch is the path list.
                new StitchTask().execute(new String[][]{paths});
            }
        }, 5000);

    }

    public class StitchTask extends AsyncTask {
        /**
         * Written by the stitch listener's onSuccess and read once StitchImages returns.
         */
        Bitmap result;

        @Override protected void onPreExecute() {

        }

        @Override protected Object doInBackground(Object[] objects) {
            String[][] paths = (String[][]) objects;
            return stitch(paths);
        }

        @Override protected void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;
            deliverResult(result);
        }



        protected Bitmap stitch(String[]... paths) {
            try {
                ImagesStitchUtil.StitchImages(paths[0], new ImagesStitchUtil.onStitchResultListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        result = bitmap;
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtil.showToast(context,message,Toast.LENGTH_LONG);
                    }

                });

                // If onSuccess has not run by the time StitchImages returns, the method returns
                // null and nothing is saved; onError only shows its message as a long toast.
                if (result == null) {
                    return null;
                }
                byte[] data = CameraImageUtil.getInstance().compressToJpeg(result);

                cameraContainer.handlePhotoData(data,false);

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while stitching, compressing or saving turns into a null result
                // for the callback.
                return null;
            }
            return result;
        }

        protected void deliverResult(Bitmap result) {
            super.onPostExecute(result);
            resultCallback.onImageReady(result);
        }

    }

}
