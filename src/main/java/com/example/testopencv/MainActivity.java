/*
 * Runs a camera screen that shows a live preview and, from preview frames, rates the number of
 * detected faces with zero, one or two stars. On the first launch it sends the user to an intro
 * screen instead. The preview surface opens the default camera when it is created and starts the
 * preview, with a frame callback, when it changes. Each frame may start a background detection
 * thread, gated by a shared volatile flag, which posts the face count to a main-thread handler.
 * The capture button saves a JPEG to external storage and opens the analysis screen with its path
 * and the current camera side.
 */
package com.example.testopencv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.FaceDetector;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {

	/**
	 * Its holder is reused to rebind the preview when the switch button opens another camera.
	 */
	CameraPreview mPreview;
	/**
	 * Shared by the preview callbacks, the tap-to-focus, capture and switch listeners; null when
	 * the default camera could not be opened.
	 */
	Camera outCamera;
	ImageButton capButton,changecameraButton;
	Handler handler;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    ImageView imagev;
    Bitmap bp;
     TextView tv;
    File cascadeFile, cascadeDir;
    /**
     * Set on the capture tap; skiptime is set once the file is saved, and their difference is
     * logged as the time from tap to launching the next screen.
     */
    long shuttime;
    long skiptime;
    ImageView star1,star2;
    SoundPool shuttle_sound;
    /**
     * True means no detection thread is running and a frame may start one. It is volatile because
     * the main thread clears it and the worker thread sets it again. onStop clears it, and
     * onRestart sets it again.
     */
    volatile boolean overruning = true;
    /**
     * 1 means back-facing and 0 means front-facing; the value is sent to the next screen as
     * "camera_jt".
     */
    int cameraposition = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("\ufffd\u07f3\ufffdactivity creat");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

        preferences = getSharedPreferences("phone",MODE_PRIVATE);

        // The flag defaults to true, so a fresh install goes to the intro once; commit() writes it
        // synchronously before the intro starts.
        if(preferences.getBoolean("firststartr", true)){
            editor = preferences.edit();
            editor.putBoolean("firststartr", false);
            editor.commit();
            Intent introintent=new Intent();
            introintent.setClass(this, IntroActivity.class);
            startActivity(introintent);
            finish();

        }

		capButton = (ImageButton)findViewById(R.id.button_capture);
		changecameraButton=(ImageButton)findViewById(R.id.changecamera);
        star1=(ImageView)findViewById(R.id.star_1);
        star2=(ImageView)findViewById(R.id.star_2);


		//PictureCallback接口进行回调，去取得对象

		PictureCallback mPicture = new PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
                long ccst=System.currentTimeMillis();

                // The name has one-second resolution, so two captures within the same second get
                // the same file name and the second overwrites the first.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File pictureFile = new File(Environment.getExternalStorageDirectory(), "cps"+timeStamp+".jpg");
					System.out.println("图片地址"+pictureFile.getAbsolutePath());
				// On a write error the preview restarts and the analysis is not opened.
				try {

					// data holds the JPEG bytes, because mPicture is passed as the third (JPEG)
					// callback of takePicture.
					FileOutputStream fos = new FileOutputStream(pictureFile);
					try {
					fos.write(data);
					} finally {
					// Closing in finally runs even when write fails; an IOException from either
					// call reaches the catch below.
					fos.close();
					}
				} catch (FileNotFoundException e) {
					Log.d("TAG", "File not found: " + e.getMessage());
					camera.startPreview();
					return;
				} catch (IOException e) {
					Log.d("TAG", "Error accessing file: " + e.getMessage());
					camera.startPreview();
					return;
				}
                long ccjs=System.currentTimeMillis();
                System.out.println("\ufffd\ufffd\ufffd\u00b4\u6d22\ufffd\ufffd\u02b1"+(ccjs-ccst));

				//直接跳转到另外一个类处理
				Intent intent = new Intent();
				// On success the preview is not restarted here; the activity hands the saved path
				// to the next screen instead.
				intent.putExtra("jpgpath", pictureFile.toString());
				intent.putExtra("camera_jt", cameraposition);
				intent.setClass(MainActivity.this,LodingActivity.class);
                skiptime=System.currentTimeMillis();
                System.out.println("\ufffd\ufffd\ufffd\u00bf\ufffd\ufffd\u0175\ufffd\ufffd\ufffd\u05ea\ufffd\ufffd\u02b1"+(skiptime-shuttime)+"ms");
                startActivity(intent);

			}
		};
		if (outCamera != null) {  //这一部分没啥用啊
			outCamera.release();
			outCamera = null;
		}

		// Create our Preview view and add it to the preview layout.
		mPreview = new CameraPreview(this);
		    FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		    // Adding the view to the layout creates its surface, and the surface callbacks then
		    // open and start the camera.
		    preview.addView(mPreview);

		    preview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                   // Uses whichever camera is open at the time, from surfaceCreated or from the
                   // switch button; none is open when the back camera could not be.
                   if (outCamera == null) return;
                   // The focus result is only logged; no picture is taken from this tap.
                   outCamera.autoFocus(new AutoFocusCallback(){

                       @Override
                       public void onAutoFocus(boolean success, Camera camera) {
                           if (success) {
                               System.out.println("\ufffd\u06fd\ufffd\ufffd\u0279\ufffd");
                           }

                       }});

                }
            });
         //打拍声音读取
        shuttle_sound = new SoundPool(3,AudioManager.STREAM_MUSIC, 0);
        final int soundID = shuttle_sound.load(this, R.raw.shuttle_sound, 1);
        //前后置摄像头切换
        changecameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each id's info is loaded in turn, and the first camera facing the other way from
                // cameraposition is opened. For example, with back at id 0, front at id 1 and
                // cameraposition 1, id 0 is skipped and id 1 is opened, leaving cameraposition 0.
                // If no camera matches, nothing changes.
                int cameranum=Camera.getNumberOfCameras();
                System.out.println("相机数目为"+cameranum);
                CameraInfo cameraInfo=new CameraInfo();
                for (int i=0;i<cameranum;i++) {

                    Camera.getCameraInfo(i,cameraInfo);  //位置信息载入进相机信息
                if(cameraposition==1){
                    if (cameraInfo.facing==CameraInfo.CAMERA_FACING_FRONT){
                            // The old camera is released before Camera.open(i) so the device can
                            // be opened again by this process.
                            if (outCamera != null) {
                            outCamera.setPreviewCallback(null);
                            outCamera.stopPreview();
                            outCamera.release();
                            }
                            System.out.println("已进入前置");
                            outCamera=Camera.open(i);
                            outCamera.setDisplayOrientation(90);
                        try {
                                // The surface already exists, so surfaceChanged will not run
                                // again; the callback and preview are started directly below.
                                outCamera.setPreviewDisplay(mPreview.mHolder);
						} catch (IOException e) {
							e.printStackTrace();
						}
                        outCamera.setPreviewCallback(new frame_callback());
                        outCamera.startPreview();
                        // The side flag and button icon change only after the new camera is
                        // running; break stops the loop at the first match.
                        cameraposition=0;
                        changecameraButton.setBackgroundResource(R.drawable.front_camera);
                        break;
                    }
                }else if(cameraposition==0){
                    if (cameraInfo.facing==CameraInfo.CAMERA_FACING_BACK){
                        outCamera.setPreviewCallback(null);

                            outCamera.stopPreview();
                            outCamera.release();
                            System.out.println("已进入后置");
                            outCamera=Camera.open(i);
                            outCamera.setDisplayOrientation(90);
                        try {
                                outCamera.setPreviewDisplay(mPreview.mHolder);
						} catch (IOException e) {
							e.printStackTrace();
						}
                        outCamera.setPreviewCallback(new frame_callback());
                        outCamera.startPreview();
                        cameraposition=1;

                        changecameraButton.setBackgroundResource(R.drawable.back_camera);
                        break;
                    }
                }

                }
            }
        });
		//Add a listener to the Capture button

		capButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                // Without an open camera the tap does nothing, not even the shutter sound.
                if (outCamera == null) return;
                // Both channel volumes are 1, with priority 0, no looping and normal playback
                // rate.
                shuttle_sound.play(soundID, 1, 1, 0, 0, 1);
					System.out.println("\ufffd\ufffd\ufffd\u00bf\ufffd\ufffd\ufffd");
                System.out.println("soundid:"+soundID);
                shuttime=System.currentTimeMillis();
					// Only the JPEG callback is given; takePicture leaves the preview stopped
					// until something restarts it.
					outCamera.takePicture(null, null, mPicture);

			}
		});


        //根据检测到的人脸数目显示星级

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
               switch (msg.arg1) {

                    case 0:System.out.println("\ufffd\u01b5\ufffdcase0\ufffd\ufffd"); star1.setBackgroundResource(R.drawable.gray_star); star2.setBackgroundResource(R.drawable.gray_star);
                        break;

                    case 1: star1.setBackgroundResource(R.drawable.star); star2.setBackgroundResource(R.drawable.gray_star);
                        break;

                    default: star1.setBackgroundResource(R.drawable.star); star2.setBackgroundResource(R.drawable.star);
               }
                // Returning false also passes the message to Handler.handleMessage, which does
                // nothing here because the Handler is not subclassed.
                return false;
            }
        });

	}
	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance(){
		// Camera.open() with no id opens the first back-facing camera; any exception becomes a
		// null return.
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e){
			System.out.println("Camera is not available (in use or does not exist)");
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable

	}


	/** A basic Camera preview class */
	class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
		/**
		 * Public so the switch button can bind a newly opened camera to this same surface.
		 */
		public  SurfaceHolder mHolder;

		public CameraPreview(Context context) {
			super(context);
			mHolder = getHolder();
			// Registers this view for its own surface events, which drive opening, starting and
			// releasing the camera.
			mHolder.addCallback(this);
			// deprecated setting, but required on Android versions prior to 3.0
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		}

		/**
		 * Opens the default camera and binds it to this surface; the preview itself starts in
		 * surfaceChanged. Without a back camera that opens, outCamera stays null.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			// The Surface has been created, now tell the camera where to draw the preview.

				try {
					System.out.println("创建surface");
						outCamera=getCameraInstance();
					if (outCamera == null) return;
					outCamera.setDisplayOrientation(90);
					Parameters params = outCamera.getParameters();
					System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+params.getHorizontalViewAngle());
					// Only binds the display; the preview and the frame callback start in
					// surfaceChanged, which follows creation.
					outCamera.setPreviewDisplay(holder);
				} catch (IOException e) {
					Log.d("TAG", "Error setting camera preview: " + e.getMessage());
				}

		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			System.out.println("破坏 surface");
			if (outCamera == null) return;
			// The callback is cleared first so that no frames reach it while the camera is stopped
			// and released.
			outCamera.setPreviewCallback(null);

            outCamera.stopPreview();
            outCamera.release();


		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// If your preview can change or rotate, take care of those events here.
			// Make sure to stop the preview before resizing or reformatting it.
			System.out.println("改变surface");
			// Without a surface there is nothing to draw on, so the camera is left as it is.
			if (mHolder.getSurface() == null){
				// preview surface does not exist
				return;
			}

			// stop preview before making changes
			try {
                // When outCamera is null, the NullPointerException from this call and from the
                // calls below is caught, so the method only logs.
                outCamera.stopPreview();

			} catch (Exception e){
				// ignore: tried to stop a non-existent preview
			}

			// start preview with new settings
			try {

                outCamera.setPreviewDisplay(mHolder);
                // A new frame_callback is installed on each change, so face detection resumes
                // after any resize.
                outCamera.setPreviewCallback(new frame_callback());
                outCamera.startPreview();

			} catch (Exception e){
				Log.d("TAG", "Error starting camera preview: " + e.getMessage());
			}

		}
	}
	//监测activity状态
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return the surface is created again and opens the default back camera, so the side
		// flag is reset to match.
		cameraposition=1;
		// Lets detection run again after onStop cleared the gate.
		overruning=true;

		System.out.println("\ufffd\u07f3\ufffdactivity restart");

	}
	@Override
	protected void onStart()
	{
		super.onStart();

		System.out.println("\ufffd\u07f3\ufffdactivity start");
	}
	@Override
	protected void onResume()
	{
		super.onResume();

		System.out.println("\ufffd\u07f3\ufffdactivity resume");
	}
	@Override
	protected void onPause()
	{
		super.onPause();

		System.out.println("\ufffd\u07f3\ufffdactivity pause");
	}
	@Override
	protected  void onStop()
	{
		super.onStop();
        // Blocks new detection threads while stopped. A thread that is already running still sets
        // the flag back to true after its sleep.
        overruning=false;


		System.out.println("\ufffd\u07f3\ufffdactivity stop");
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();


		System.out.println("\ufffd\u07f3\ufffdactivity destroy");
		// Frees the loaded shutter sound; the pool cannot be used afterwards.
		shuttle_sound.release();
	}

	/**
	 * Samples preview frames for face counting, starting at most one worker thread at a time.
	 */
	class frame_callback implements PreviewCallback{

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Read on the callback thread and captured by the worker, so each thread uses the size
			// of the frame it was given.
			Size previewSize = camera.getParameters().getPreviewSize();
			if(overruning) {
				// Frames arrive on the thread that opened the camera, here the main thread, so
				// only this check clears the flag. Frames that arrive while it is false are
				// dropped.
				overruning = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						System.out.println("线程" + Thread.currentThread().getName() + "开始");
						// Preview frames default to NV21, so the bytes are wrapped as NV21 at the
						// preview width and height.
						YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The whole frame is compressed at top quality so that BitmapFactory can
						// decode it.
						yuvimage.compressToJpeg(new Rect(0,0,previewSize.width,previewSize.height), 100, baos); // JPG图片的质量[0-100],100最高
						byte[] jdata = baos.toByteArray();

						BitmapFactory.Options boptions = new BitmapFactory.Options();
						// FaceDetector accepts only RGB_565 bitmaps, so the decode asks for that
						// format.
						boptions.inPreferredConfig = Bitmap.Config.RGB_565;
						Bitmap facebmp =BitmapFactory.decodeByteArray(jdata,0,jdata.length,boptions);
						// Rotates the frame by the same 90 degrees used for the display
						// orientation.
						facebmp = LodingActivity.adjustPhotoRotation(facebmp, 90);

						// At most three faces are reported, so facenum ranges from 0 to 3 and
						// matches the array length below.
						FaceDetector fd = new FaceDetector(facebmp.getWidth(), facebmp.getHeight(), 3);
						System.out.println("\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd4");
						FaceDetector.Face[] faces = new FaceDetector.Face[3];
						int facenum = fd.findFaces(facebmp, faces);
						System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013f\u03aa" + facenum);
						Message msg = new Message();
						msg.arg1 = facenum;
						handler.sendMessage(msg);
						System.out.println("线程" + Thread.currentThread().getName() + "结束");
						try {
							// Throttles detection: if one run takes 200 ms, the next can start no
							// sooner than about 500 ms after this one began.
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Reopens the gate so the next preview frame can start another detection.
						overruning = true;

					}
				}).start();
			}

		}

	}
}
