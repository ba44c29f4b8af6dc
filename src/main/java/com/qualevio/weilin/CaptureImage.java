/*
 * Shows a full-screen camera preview and, when the camera key or the D-pad center key is pressed,
 * takes a JPEG picture and asks the user whether to keep it under a typed name. The preview
 * surface's callbacks control the camera's lifetime: surface creation opens and configures it
 * through initCamera, and surface destruction stops and releases it. The picture callback decodes
 * the JPEG into a Bitmap and shows it in a dialog beside a name field. Each dialog button writes
 * the bitmap to external storage, returns the file's path in the Intent extra "bitmap" with result
 * code 2 or 3, and finishes. The isPreview flag is shared by these steps and decides whether
 * initCamera opens the camera again.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureImage extends Activity {
	SurfaceView sView;
	SurfaceHolder surfaceHolder;
	int screenWidth, screenHeight;
	/**
	 * Parsed from the starting Intent in onCreate; the code shown here only logs width and length.
	 */
	private int width;
	private int length;
	/**
	 * Result code used when the picture is written under the name the user typed.
	 */
	private final int returnCodeSave = 2;//用于返回是否保存    保存   
	/**
	 * Result code used when the picture is written to the fixed "image.jpg", which the next
	 * unsaved picture overwrites.
	 */
	private final int returnCodeNotSave = 3;//用于返回是否保存      不保存
	Camera camera;// 定义系统所用的照相机
	/**
	 * Set true by initCamera and again after a picture is taken; cleared only in surfaceDestroyed.
	 */
	boolean isPreview = false;// 是否在浏览中
	Camera.PictureCallback myjpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {// 拍照得到Jpeg数据时执行
			// Decodes the whole JPEG byte array; the result is final so both button listeners can
			// re-encode the same bitmap.
			final Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
					data.length);
			LayoutInflater saveInflater= getLayoutInflater();
			View saveView=saveInflater.inflate(R.layout.save, null);
			final EditText photoName=(EditText)saveView.findViewById(R.id.phone_name);
			ImageView show=(ImageView)saveView.findViewById(R.id.show);
			show.setImageBitmap(bm);
			new AlertDialog.Builder(CaptureImage.this)
					.setView(saveView)
					.setPositiveButton(getString(R.string.saveAndUpload),
							new DialogInterface.OnClickListener() {// 点击ok就保存					
								public void onClick(DialogInterface dialog,int which) {
									System.out.println("------save");
									// The typed name goes between "image" and ".jpg" at the
									// storage root, e.g. "cat" gives imagecat.jpg.
									File file = new File(Environment.getExternalStorageDirectory(),
													"image"+photoName.getText().toString()+".jpg");
									try {
										FileOutputStream outStream = new FileOutputStream(file);
										// Writes the decoded bitmap again at quality 100, not the
										// camera's original bytes.
										bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);//获得文件转换jpg
										outStream.close();
										// Rebuilt from the same parts as file, so the returned
										// path names the file just written.
										String path = Environment.getExternalStorageDirectory().getPath()+File.separator+"image"+photoName.getText().toString()+".jpg";
										System.out.println(path);
										Intent intent=new Intent(CaptureImage.this, Publish.class);
										intent.putExtra("bitmap", path);
										// The result must be set before finish() so the caller's
										// onActivityResult receives code 2 and the path.
										setResult(returnCodeSave,intent);
										finish();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(getString(R.string.uploadNotSave),
							new DialogInterface.OnClickListener() {//不保存
								public void onClick(DialogInterface dialog,int whichButton) {
									System.out.println("------nosave");
									// The fixed name means each picture that is not kept replaces
									// the previous one.
									File file = new File(Environment.getExternalStorageDirectory(),
									"image.jpg");
									try {
										FileOutputStream outStream = new FileOutputStream(file);
										bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);//获得文件转换jpg
										outStream.close();
										String path = Environment.getExternalStorageDirectory().getPath()+File.separator+"image.jpg";
										System.out.println(path);
										Intent intent=new Intent(CaptureImage.this, Publish.class);
										intent.putExtra("bitmap", path);
										setResult(returnCodeNotSave,intent);
										finish();

									} catch (IOException e) {
										e.printStackTrace();
									} 
								}
							})
					// Dismissed with back: the preview starts again for the next picture.
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							camera.startPreview();
						}
					}).show();	
			// show() does not block, so the preview stops while the dialog is open; only the
			// cancel listener restarts it.
			camera.stopPreview();// 停止图片浏览
			// Left true while the preview is stopped, so surfaceDestroyed still calls stopPreview
			// and release, and initCamera does not open a second camera for this instance.
			isPreview = true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent(); 
		// Both extras arrive as strings; a missing "width" or "lenth" extra makes parseInt throw
		// NumberFormatException and onCreate fail.
		width = Integer.parseInt(intent.getStringExtra("width"));
		length = Integer.parseInt(intent.getStringExtra("lenth"));
		System.out.println("width-----"+width+"------length"+length);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.capture);// 加载布局资源
		// 获取窗口管理器
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();// 获取屏幕的宽
		screenHeight = display.getHeight();// 获取屏幕的高
		sView = (SurfaceView) findViewById(R.id.sView);// 获取界面中SurfaceView组件

		surfaceHolder = sView.getHolder();// 获得SurfaceHolder对象
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			// Left empty, so a change in surface size does not reconfigure the camera.
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			public void surfaceCreated(SurfaceHolder holder) {
				initCamera(); // 打开摄像头
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				if (camera != null) {
					if (isPreview) {
						camera.stopPreview(); // 停止浏览
					}
					camera.release(); // 释放照相机
					camera = null;
					isPreview = false; // a new surface opens the camera again
				}
			}
		});
		// Older Android versions need push buffers on a surface that shows a camera preview.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	// 自定义的打开照相机的方法
	private void initCamera() {
		// Opens the camera only while isPreview is false; if Camera.open returns null, the block
		// below is skipped.
		if (!isPreview) {
			camera = Camera.open();
		}
		if (camera != null && !isPreview) {
			try {
				Parameters parameters = camera.getParameters();// 获得相机参数
				parameters.setPreviewFrameRate(4);// 设置每秒显示4帧
				parameters.setPictureFormat(PixelFormat.JPEG);
				// JPEG quality applied by the camera driver to the pictures it takes; saving
				// re-encodes them at 100.
				parameters.set("jpeg-quality", 85);							
				camera.setParameters(parameters);// 设置相机参数
				camera.setPreviewDisplay(surfaceHolder);// 通过SurfaceView显示取景画面
				camera.startPreview();// 开始预览
				// Starts one focus pass with no callback, so nothing waits for focus to finish.
				camera.autoFocus(null);// 自动对焦
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set even when setup threw, so a failed setup is not retried until the surface is
			// destroyed and created again.
			isPreview = true;// 设置是否在浏览的状态标志为true
		}

	}

	// 重写onKeyDown方法，使用户按下相机的拍照键时可以拍照
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_CAMERA:
			// A repeat count of 0 means holding the key takes only one picture; with no camera,
			// the key falls through to the default handling.
			if (camera != null && event.getRepeatCount() == 0) {// 检测到按下拍照键
				camera.takePicture(null, null, myjpegCallback);// 使用myjpegCallback作为回调函数
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
