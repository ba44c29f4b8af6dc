/*
 * Lets the user post an item to one of their followed communities, with pictures, a description
 * and a whole-number price. onCreate fills a spinner from the followed-community list and wires
 * every listener. Each of the three picture slots records its index in flagImageView, then starts
 * a gallery pick or a camera capture. onActivityResult shrinks the returned picture with
 * compressFile and stores it in fileList. The publish button validates the form, shows a blocking
 * progress dialog and calls httpPostBase64. That method uploads on a worker thread and reports
 * back through mMainHandler, which closes the dialog and, on success, resets the form.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.qualevio.business.CommunityController;
import com.qualevio.business.InformationController;
import com.qualevio.business.UserController;
import com.qualevio.entities.Community;
import com.qualevio.entities.HttpResult;
import com.qualevio.tools.DialogHelper;
import com.qualevio.tools.FileOperateTool;
import com.qualevio.tools.FilePostHepler;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * 发布窗口
 */
public class Publish extends ActivityBase {
	
	/**
	 * Static, so the capture target chosen by startCarmewa outlives this activity instance as long
	 * as the process lives; onActivityResult rebuilds the camera file from filePath and fileName.
	 */
	private static String filePath;
	private static String fileName;
	private static final int CAMERA = 1;
	/**
	 * Index of the picture slot last tapped: 0, 1 or 2. It is set before the picker starts, and
	 * onActivityResult uses it to decide which ImageView and fileList entry to replace.
	 */
	private int flagImageView = 0;
	/**
	 * Request codes 2 (camera) and 3 (gallery) passed to startActivityForResult; onActivityResult
	 * tells the two result kinds apart by them.
	 */
	private final int returnCodeSave = 2;
	private final int ImageInFile = 3;
	private static final int IMG_COMPRESS_SIZE = 1;
	private boolean isPicChosen = false;
	private Spinner spinner;

	private EditText edtPublishDescription = null;
	private EditText edtPublishPrice = null;

	private Uri uri = null;
	/**
	 * Files to upload, in the order they were picked; httpPostBase64 sends entry i under the part
	 * name imageContent + i.
	 */
	private List<File> fileList = new ArrayList<File>();
	
	private Context context = this;

	/**
	 * Created in onCreate; the upload thread posts "PublishSuccess" or "PublishFail" to it so the
	 * dialog and views are touched on the main thread.
	 */
	private Handler mMainHandler;

	private DialogHelper dialogHelper;
    
    private String selectedName;
    
    /**
     * Filled by the spinner listener and sent as the communityID parameter; it stays null if
     * nothing was ever selected, for example when the community list failed to load.
     */
    private String selectedComID;
    
	// 菊花
	private ProgressDialog mpDialog;
    /**
     * Endpoint for the multipart publish request built in httpPostBase64.
     */
    String publishURL = "http://192.168.1.58/information/publish.aspx";
    
	// 加载程序数据对象
	HttpResult result;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish);
        // Keeps the keyboard hidden when the screen opens and resizes the layout when it does
        // appear, so the fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        		| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        
        dialogHelper = new DialogHelper(context);
        result = new HttpResult();
        
		// 获取对象
		CommunityController communityController = new CommunityController(context);
		
		// 请求数据
		result = communityController.getConcernCommunityList();
		// The spinner is only looked up and wired when the community request succeeds; otherwise
		// the spinner field stays null, which onResume checks for.
		if(result.isSuccess){

			final List<Community> communityList= (List<Community>) result.object ;

				List<String> list = new ArrayList<String>();
				for (int i=0;i<communityList.size();i++){
					Community community = communityList.get(i);
					
					// Null entries get no label in the spinner.
					if(community != null){
						System.out.println(community.toString());
						list.add(community.community);
					}
					
				}
				spinner = (Spinner) findViewById(R.id.activityOrgoods);
				 ArrayAdapter adapter = new ArrayAdapter(this,
						 android.R.layout.simple_spinner_item, list);
				 adapter.setDropDownViewResource(
						 android.R.layout.simple_spinner_dropdown_item);
				 spinner.setAdapter(adapter);
				 spinner.setOnItemSelectedListener(
						 new Spinner.OnItemSelectedListener(){
							
							 int i = 0;
							 @Override
							 public void onItemSelected(AdapterView<?> parent, View view,
									 int position, long id) {
								// The spinner position is used directly as the communityList
								// index; the numeric communityID is turned into a string because
								// the post parameters are all strings.
								Community selectedCom = communityList.get(position);
								selectedName = selectedCom.community;
								selectedComID = String.valueOf(selectedCom.communityID);
								System.out.println("selectedName"+selectedName+ "selectedComID="+selectedComID);
								
							 }
							
							 @Override
							 public void onNothingSelected(AdapterView<?> parent) {
							
							 }
						
						 });

	}
		//发表说明
		edtPublishDescription = (EditText) findViewById(R.id.edtPublishDescription);
		// On focus the hint moves into the view's tag and is cleared; on focus loss it is put back
		// from the tag. Losing focus always follows gaining it, so the tag is set before it is
		// read.
		edtPublishDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				EditText _v = (EditText) v;
				if (!hasFocus) {
					_v.setHint(_v.getTag().toString());

				} else {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
				}
			}
		});
		
		// 设置发表价格
		edtPublishPrice = (EditText) findViewById(R.id.edtPublishPrice);
		// Same hint hiding as the description field.
		edtPublishPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				EditText _v = (EditText) v;
				if (!hasFocus) {
					_v.setHint(_v.getTag().toString());

				} else {
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
				}
			}
		});
		
        //发布按钮
        Button btnPublish = (Button)findViewById(R.id.btnPublish);
        // Checks run in order: a picture is attached, the description is non-empty, the price is
        // non-empty, the price is digits only. Only when all four pass is the dialog shown and the
        // upload started.
        btnPublish.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		try{
			// isPicChosen is set in onActivityResult once a picture is attached, and cleared
			// after a successful publish.
			if (!isPicChosen) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.pictureCannotEmpty),
						Toast.LENGTH_SHORT).show();
			}else if ((edtPublishDescription == null
					|| edtPublishDescription.getText().length() == 0)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.descriptionCannotEmpty), Toast.LENGTH_SHORT).show();
			} else {
				// With price "12" the digit check passes and the upload starts; with "12.5" the
				// non-empty check passes but isDigit fails, so the "must be a number" toast is
				// shown.
				String str_price = "" + edtPublishPrice.getText();
				if ((edtPublishPrice == null
						|| edtPublishPrice.getText().length() == 0)
						|| !isDigit(str_price)) {
					if ((edtPublishPrice == null
							|| edtPublishPrice.getText().length() == 0)
							) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.priceCannotEmpty),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.priceMustBeNumber),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					try{
						//点击下去出现菊花
  			  			mpDialog = new ProgressDialog(context);
  			  			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
  			  			mpDialog.setMessage(getString(R.string.submiting));
  			  			mpDialog.setIndeterminate(true);
  			  			// Not cancelable, so the dialog blocks the screen, including the publish
  			  			// button, until mMainHandler dismisses it.
  			  			mpDialog.setCancelable(false);
  			  			// 显示进度圈
  			  			mpDialog.show();
						// Returns at once after starting the worker thread; the dialog stays up
						// until the result message arrives.
						httpPostBase64();

					}catch(Exception e){
						dialogHelper.confirm(e);
					}
					
				}
			}

		} catch (Exception ex) {
            System.out.println(ex.getMessage());
		}
	}
});
        // 发布完成后的主线程运行内容
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				try {
					// The worker sends one of two fixed strings; any other obj is ignored.
					if (msg.obj.toString().equals("PublishSuccess")
							|| msg.obj.toString().equals("PublishFail")) {
						// 菊花消失
						if (mpDialog.isShowing()) {
							mpDialog.cancel();
							mpDialog.dismiss();
						}
	
						// 成功提示窗
						if (msg.obj.toString().equals("PublishSuccess")) {
							// 刷新
							// 刷新以后图片要变默认
		
							InputStream is = context.getResources()
									.openRawResource(R.drawable.photo_1);
							// After success every slot goes back to the default photo and fileList
							// starts empty, so the next publish needs and sends only newly chosen
							// pictures.
							fileList = new ArrayList<File>();
							isPicChosen = false;
							BitmapDrawable bmpDraw = new BitmapDrawable(is);
							is.close();
							// The slot tags still point at the old files; onActivityResult's
							// remove on a fresh fileList then simply finds nothing.
							ImageView imgviewPublishPhotoFirst = (ImageView) findViewById(R.id.imgviewPublishPhotoFirst);
							imgviewPublishPhotoFirst.setImageDrawable(bmpDraw);
							ImageView imgviewPublishPhotoSecond = (ImageView) findViewById(R.id.imgviewPublishPhotoSecond);
							imgviewPublishPhotoSecond.setImageDrawable(bmpDraw);
							ImageView imgviewPublishPhotoThird = (ImageView) findViewById(R.id.imgviewPublishPhotoThird);
							imgviewPublishPhotoThird.setImageDrawable(bmpDraw);
							edtPublishDescription.setText("");
							edtPublishPrice.setText("");
						}
					}
				} catch (Exception e) {
					dialogHelper.confirm(e);
				}
			}
		};
        
        //三个imgview的监听器
        ImageView imgviewPublishPhotoFirst = (ImageView)findViewById(R.id.imgviewPublishPhotoFirst);
        // The slot index is stored before the dialog opens, so the later result is routed to this
        // slot.
        imgviewPublishPhotoFirst.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
						flagImageView = 0;
    					// The index of the tapped item picks the branch below: 0 opens the
    					// gallery, 1 the camera.
    					final CharSequence[] items = { "从本地选取", "拍照" };
    					AlertDialog.Builder builder = new AlertDialog.Builder(Publish.this);
    					builder.setTitle("选择图片来源");
    					builder.setItems(items, new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog, int which) {
    										switch (which) {
    											// 从本地选择时
    											case 0:
    												getPictureFromLocal();
    												break;
    											// 拍照时
    											case 1:
    												startCarmewa();
    												break;
    											default:
    												break;
    										}
    										
    									}
    					});
    					AlertDialog alert = builder.create();
    					alert.show();
    			}
        });
        
        ImageView imgviewPublishPhotoSecond = (ImageView)findViewById(R.id.imgviewPublishPhotoSecond);
        imgviewPublishPhotoSecond.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				flagImageView = 1;
					final CharSequence[] items = { "从本地选取", "拍照" };
					AlertDialog.Builder builder = new AlertDialog.Builder(Publish.this);
					builder.setTitle("选择图片来源");
					builder.setItems(items, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
												// 从本地选择时
												case 0:
													getPictureFromLocal();
													break;
												// 拍照时
												case 1:
													startCarmewa();
													break;
												default:
													break;
											}
											
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
    			}
        });
        
        ImageView imgviewPublishPhotoThird = (ImageView)findViewById(R.id.imgviewPublishPhotoThird);
        imgviewPublishPhotoThird.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Unlike the first two slots, this one takes its labels from string resources,
    				// toasts the chosen label and calls chooseFile, which sends the same gallery
    				// request as getPictureFromLocal.
    				flagImageView = 2;
					final CharSequence[] items = { getString(R.string.browser),
							getString(R.string.capture) };
					AlertDialog.Builder builder = new AlertDialog.Builder(Publish.this);
					builder.setTitle("选择图片来源");
					builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								Toast.makeText(getApplicationContext(), items[item],Toast.LENGTH_SHORT).show();
								switch (item) {
									case 0:
										chooseFile();
										break;
									case 1:
										startCarmewa();
										break;
									default:
										break;
								}
							}
						});
					AlertDialog alert = builder.create();
					alert.show();
    			}
        });
        
    }
    
    //创建Intent启动Acitivity获取图片
    public void getPictureFromLocal(){
        // Asks any app that can return image content; the result comes back to onActivityResult
        // under ImageInFile.
        Intent intent = new Intent();  
        intent.setType("image/*");  
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, ImageInFile);  
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//关于返回后做了什么,重写这个方法可以
		super.onActivityResult(requestCode, resultCode, data);
		ImageView imageView;
		// Picks the slot's view from flagImageView; any other value returns before the result is
		// looked at.
		switch (flagImageView) {
			case 0:
				imageView = (ImageView) findViewById(R.id.imgviewPublishPhotoFirst);
				break;
			case 1:
				imageView = (ImageView) findViewById(R.id.imgviewPublishPhotoSecond);
				break;
			case 2:
				imageView = (ImageView) findViewById(R.id.imgviewPublishPhotoThird);
				break;
			default:
				return;
		}
		// Each accepted picture, from the gallery (ImageInFile) or the camera (returnCodeSave),
		// takes its slot's place in fileList, which is replaced only after a successful publish.
		if (resultCode == Activity.RESULT_OK) {
			// A gallery result arrives as a content URI, so the MediaStore DATA column is queried
			// to get a file path for compressFile and BitmapFactory. Any failure along the way,
			// such as no cursor or no path, is logged, and the slot and fileList stay unchanged.
			if (requestCode == ImageInFile && null != data) {
				uri = data.getData();
				Log.e("---uri",uri.toString());
				System.out.println("-----uri"+uri.toString());
		    	System.out.println("-----uri.getPath()"+uri.getPath());

				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(uri, proj, null,
							null, null);// 读出来
					int actual_image_column_index = actualimagecursor 
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String imgPath = actualimagecursor
							.getString(actual_image_column_index);// 得到路径
					
					

					Log.e("f","========================imgpath::=="+ imgPath);
					File imgFile = new File(imgPath);
					// The slot and the upload use the shrunk copy, not the original picture.
					imgFile = compressFile(imgFile);
					fileList.remove(imageView.getTag()); // a slot picked again sends only its new picture
					imageView.setTag(imgFile);
					fileList.add(imgFile);

					// The preview is decoded from the compressed file, so it is already small.
					Bitmap bt = BitmapFactory.decodeFile(imgFile.getPath());
					imageView.setImageBitmap(bt);
					isPicChosen = true;
				} catch (Exception e1) {
					Log.e("Exception", e1.getMessage(), e1);
				}

			}
			// The camera wrote its picture to the EXTRA_OUTPUT file set in startCarmewa, so the
			// file is rebuilt from the static fields and the data intent is not needed.
			if (requestCode == returnCodeSave) {
				File imgFile = new File(filePath, fileName);
				imgFile = compressFile(imgFile);
				fileList.remove(imageView.getTag());
				imageView.setTag(imgFile);
				fileList.add(imgFile);

				imageView.setImageBitmap(BitmapFactory.decodeFile(imgFile
						.getPath()));
				isPicChosen = true;
			}
		}
	}
    
    /**
     * Writes a downscaled JPEG copy of the picture and returns it; if an exception occurs before
     * the copy is adopted, the original file is returned.
     */
    public File compressFile(File file){
    	try{
		      
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        // A bounds-only decode fills outWidth and outHeight without loading the pixels.
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(file.getPath(), options);
		        options.inJustDecodeBounds = false;
		        
		        // Wider pictures are fitted to a 320x240 box, square and taller ones to 240x320.
		        // The larger rounded-up ratio becomes inSampleSize. Example: 1000x800 is wider, so
		        // the ratios are ceil(3.125)=4 and ceil(3.33)=4, giving inSampleSize 4.
		        if(options.outWidth > options.outHeight){
		        	int widthRatio = (int)Math.ceil(options.outWidth / 320f);
			        int heightRatio = (int)Math.ceil(options.outHeight / 240f);
			        // If the picture already fits the box, both ratios are at most 1 and
			        // inSampleSize keeps its default, so it is decoded at full size.
			        if (widthRatio > 1 || heightRatio > 1) {
			            if (widthRatio > heightRatio) {
			                options.inSampleSize = widthRatio;
			            } else {
			                options.inSampleSize = heightRatio;
			            }
			        }
		        }else{
		        	int widthRatio = (int)Math.ceil(options.outWidth / 240f);
			        int heightRatio = (int)Math.ceil(options.outHeight / 320f);
			        if (widthRatio > 1 || heightRatio > 1) {
			            if (widthRatio > heightRatio) {
			                options.inSampleSize = widthRatio;
			            } else {
			                options.inSampleSize = heightRatio;
			            }
			        }
		        }
		        
		        // The decoder uses inSampleSize rounded down to a power of two, so a value of 11
		        // decodes at one eighth.
		        Bitmap bitmap1 = BitmapFactory.decodeFile(file.getPath(), options);
		        
		        int w = bitmap1.getWidth();
	            int h = bitmap1.getHeight();
	            System.out.println(w+"   "+h);
	            ImageView iv = new ImageView(this);
	            iv.setImageBitmap(bitmap1);
	            FileOperateTool fTool = new FileOperateTool();
	            String dirPath = "/data/data/com.qualevio.weilin/";
	            // The copy goes into the app's data directory under the source file's name, so the
	            // upload reads a private copy.
	            File newFile = new File(dirPath + file.getName());
			
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(newFile);
					// The stream is flushed and closed only when compress reports success.
					if (bitmap1.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
						out.flush();
						out.close();
					}
					try{
						// The pixels are no longer needed once the JPEG is written.
						bitmap1.recycle();
					}catch(Exception e){
						System.out.println(e.getMessage());
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(newFile != null){
					file = newFile;
				}
			
    	}catch(Exception ex){
			System.out.println(ex.getMessage());
		}
		return file;
    	
    }
		
    /**
     * Started without a request code, so no result reaches onActivityResult.
     */
    public void takephoto(Intent intent){
    	startActivity(intent);
    }
	
	  //提交到服务器
    public void httpPostBase64(){
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// dialogHelper shows the toast and the dialog from here on the main thread, so this
				// thread needs no Looper and ends when the upload is answered.

				String resultMessage = "";
				boolean flag = false;
				try {

					String url = publishURL;
					// The form fields are read when the worker runs; the dialog blocks edits
					// meanwhile.
					String text = "" + edtPublishDescription.getText();

					String priceText = "" + edtPublishPrice.getText();
					Map<String, String> paramList = new HashMap<String, String>();

					// Every value is a string; type is always the fixed goods label, and price has
					// already passed isDigit.
					paramList.put("imei", new UserController(context).getIMEICode());
					paramList.put("communityID", selectedComID);
					paramList.put("text", text);
					paramList.put("type", "商品");
					paramList.put("price", priceText);
					// Insertion order is kept so the part names match fileList order.
					Map<String, File> files = new LinkedHashMap<String, File>();
					for (int i = 0; i < fileList.size(); i++) {

						File temp = fileList.get(i);
						Log.i("bug",
								"看看向服务器发送了几个" + temp.getAbsolutePath());

						files.put("imageContent" + i, temp);

					}
					// Returns the response body, which InformationController turns into an
					// HttpResult.
					String fileResult = FilePostHepler.post(url, paramList, files);

					InformationController iControl = new InformationController(
							context);

					HttpResult httpResult = iControl
							.parseJsonFromPublish(fileResult);

					System.out.println("------------fileResult:"+fileResult);
					// 没有异常
					if (httpResult.isSuccess) {
						flag = true;
						resultMessage = getString(R.string.publishSuccess);
					} else {
						// The server's message is kept on failure, but only the success branch
						// below shows resultMessage; a failure always shows the fixed note.
						resultMessage = httpResult.message;
					}
				} catch (Exception e) {
					resultMessage = e.getMessage();
				}
				// 回到主线程用
				Message toMain = mMainHandler.obtainMessage();

				// 组装消息
				if (flag) {
					toMain.obj = "PublishSuccess";
					dialogHelper
							.toast("\n" + resultMessage + "\n");
				} else {
					if (resultMessage != null && resultMessage.length() == 0) {

					}
					toMain.obj = "PublishFail";
					dialogHelper.confirm("Error", getString(R.string.publishFailNote));
				}

				// Sent in both branches, so the dialog always gets closed.
				mMainHandler.sendMessage(toMain);

			}
		};

		// Each accepted click starts one thread, and the modal dialog keeps a second click from
		// reaching the button while it runs.
		new Thread(r).start();
    	
    }
    
    //开启系统拍照
	private void startCarmewa() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		// The name is the current time as a digit string plus ".jpg", so each capture gets a fresh
		// file.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmssSS");
		fileName = simpledateformat.format(new Date())+".jpg";
		
		File myDir = new File(Environment.getExternalStorageDirectory(),"/weilin/");
		// mkdirs returns false when the folder already exists; the result is not needed.
		myDir.mkdirs(); //创建在此根目录下的采集图片存放的文件夹
		// Saved in the static fields that onActivityResult reads for the camera case.
		filePath = myDir.toString();
		File out = new File(filePath,fileName);
		Uri uri = Uri.fromFile(out);
		// Makes the camera app write the full picture to this file instead of returning a
		// thumbnail in the intent.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(imageCaptureIntent, returnCodeSave); 
	}
	
	//创建Intent启动Acitivity获取图片
	public void chooseFile() {
		
		// Sends the same request as getPictureFromLocal, handled by the gallery branch of
		// onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, ImageInFile);
	}

	//判断是否为数字
	public boolean isDigit(String strNum) {
		// Accepts one or more ASCII digits only: "0" and "120" pass, while "1.5", "-3" and " 12"
		// fail.
		return strNum.matches("[0-9]{1,}");
	}
    
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// Position 100 is the default meaning nothing was saved under "position", so the selection
		// is left alone.
		SharedPreferences mySharedPreferences = getSharedPreferences("mypublic",MODE_PRIVATE); 
    	 int pos = Integer.valueOf(mySharedPreferences.getInt("position",100));
    	
    	 // 社区列表加载失败时没有spinner
    	 if(pos != 100 && spinner != null){
    		 spinner.setSelection(pos);
    		 Log.e("f", "pospospos" + pos);
    	 }

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call for session tracking.
		MobclickAgent.onPause(context);
	}
	
	// 返回
	public void showQuitProgramTips(){
		
		// Confirm ends this activity; cancel only closes the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.note))
		.setMessage(getString(R.string.quitProgramComfirm))
		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create();
		alertDialog.show();
	}

	/**
	 * Same dialog shape as showQuitProgramTips, with the quit-publish message.
	 */
	public void showQuitPublishTips() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.note))
				.setMessage(getString(R.string.quitPublish))
				.setPositiveButton(getString(R.string.confirm), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null) {

			// getInt gives 0 when FROM is absent; FLAG_FROM_TAB picks the quit-program prompt, and
			// any other value picks the quit-publish prompt.
			int from = intent.getExtras().getInt("FROM");
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				if (from == ActivityBase.FLAG_FROM_TAB) {
					showQuitProgramTips();
				} else {
					showQuitPublishTips();
				}
			}
		}
		// The back key is consumed, so it never finishes the activity directly; only the dialogs'
		// confirm buttons call finish(). Other keys, and back without extras, keep their default.
		if (keyCode == KeyEvent.KEYCODE_BACK && intent != null && intent.getExtras() != null) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
}
