/*
 * Shows one posted item whose details and picture URLs arrive as extras on the launching Intent.
 * onCreate binds the views and listeners, creates the UI-thread handler, reads the extras and
 * starts a background check of whether the item is closed, then fills the Gallery. The close check
 * reports back through collectStateHandler and, when the item is closed, sets a result carrying
 * its ids for Home. Press is the shared index of the shown picture; the previous/next layouts and
 * horizontal flings move it and call gallery.setSelection. The collect button calls
 * InformationController directly on the UI thread.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.business.InformationController;
import com.qualevio.entities.HttpResult;
import com.qualevio.tools.AsyncImageLoader;
import com.qualevio.tools.DialogHelper;
import com.mobclick.android.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 用于点击各种信息之后用于显示详细的信息内容
 */
public class Detail extends Activity {

	/** 手机屏幕右边的按钮 返回按钮 */
	private ImageButton imgbtnBackDet;

	/** 发布人的用户名 */
	private TextView txtUsername;

	/** 发布人的所在小区名称 */
	private TextView txtCommunity;

	/** 小区信息的发布时间 */
	private TextView txtCreatedtime;

	/** 发布信息的简要描述 */
	private TextView txtIntroduce;

	/** 发布信息的价格 */
	private TextView txtPrice;

	/** 连接发布信息的用户 发送短信按钮 */
	private Button btnConnection;

	/** 上一张 */
	private RelativeLayout relalayoutImageUpDet;

	/** 添加收藏 */
	private Button btnAddCollect;

	/** 下一张 */
	private RelativeLayout relalayoutImageDownDet;

	/** 装图片的容器的layout的object */
	private LinearLayout linelayoutDetailImageLayout;

	/** 发出获取图片的异步线程请求之后返回的msg的标识 */
	private Handler getImageHandler;

	/** 显示正在获取图片的进度条Dialog的object */
	private ProgressDialog prodialogGetImage;

	/** 用于国际化的资源文件的object */
	private Resources res;

	/** 用于保存接收的userid */
	private int UserId;

	/** 发布人的用户名 */
	private String Username;

	/** 所属小区名称 */
	private String Community;

	/** 发布时间 */
	private String Createdtime;

	/** 简要描述 */
	private String Introduce;

	/** 价格 */
	private String Price;

	/** 所有附件的图片的路径 */
	private ArrayList<String> OriginalPic;

	/** 获取到的图片路径 */
	private String imagePath;

	/** 所属小区的id */
	private int communityId;

	/** 进入添加收藏功能，InformationId传给后台，作为后台检索添加信息的标识 */
	private int informationId;

	/** 用户提示信息 */
	private DialogHelper dialogHelper;

	/** 用来存储当前信息是否关闭 */
	private boolean isClosed;

	/**
	 * Message code that the close-check thread sends to collectStateHandler when the server
	 * reports the item closed.
	 */
	private static int ISCLOSE = 0x12311;

	private static int ISNOTCLOSE = 0x12311;

	Handler collectStateHandler;

	/** 图片的总数 */
	private int Count = 0;

	/** 当前显示的是第几张图 默认指向第一张图 */
	private int Press = 0;

	/**
	 * One loader serves every gallery cell; getImage passes it each URL with a callback and shows
	 * at once whatever drawable it returns.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	private Intent inte;

	/**
	 * The Activity itself, used for the ProgressDialog, InformationController and the analytics
	 * calls.
	 */
	Context context = this;

	/** 执行手势触碰事件的object */
	private GestureDetector mVfDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		// Built before setUpListeners because the image layout's touch listener forwards every
		// event to this detector.
		mVfDetector = new GestureDetector(new MyGestureListener());
		// setUpViews must run first: setUpListeners, the handler and getPassData all dereference
		// the view fields it assigns.
		setUpViews();
		setUpListeners();
		// Created on the UI thread, so handleMessage runs there, and before getPassData starts the
		// close check that posts to it. The close-check thread changes
		// the button label only through this handler. A what of ISCLOSE shows the closed label,
		// and any other value restores "添加收藏".
		collectStateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == ISCLOSE) {
					btnAddCollect.setText("已关闭");
				} else {
					btnAddCollect.setText("添加收藏");
				}
			}

		};
		// getPassData fills Count and OriginalPic, so it must precede setupImage, whose adapter
		// reads Count and indexes OriginalPic.
		getPassData();
		setupImage();

	}

	/**
	 * 实现Gallery view
	 * 
	 */
	private void setupImage() {
		// The adapter's size is Count and each position gets a fresh ImageView from
		// getImage(position); convertView is never reused, and both item and id are the position
		// itself.
		BaseAdapter adapter = new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView i = (ImageView) getImage(position);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				return i;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return position;
			}

			public int getCount() {
				// Read on every call, so it reflects the Count set in getPassData.
				return Detail.this.Count;
			}
		};

		gallery.setAdapter(adapter);
	}

	// gallery的ImageView
	private Gallery gallery;

	/**
	 * 这个方法用于设置和获得页面上的各种控件对象
	 */
	private void setUpViews() {

		// 获得手机屏幕右边的返回按钮的object
		imgbtnBackDet = (ImageButton) findViewById(R.id.imgbtnBackDet);
		btnAddCollect = (Button) findViewById(R.id.btnAddCollect);
		// 获得手手机屏幕创建连接的object
		btnConnection = (Button) findViewById(R.id.btnConnection);
		relalayoutImageUpDet = (RelativeLayout) findViewById(R.id.relalayoutImageUp);
		linelayoutDetailImageLayout = (LinearLayout) findViewById(R.id.linelayoutDetailImageLayout);
		relalayoutImageDownDet = (RelativeLayout) findViewById(R.id.relalayoutImageDown);
		txtUsername = (TextView) findViewById(R.id.txtUserName);
		txtCommunity = (TextView) findViewById(R.id.txtCommunity);
		txtCreatedtime = (TextView) findViewById(R.id.txtCreateTime);
		txtIntroduce = (TextView) findViewById(R.id.txtIntroduce);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		// 用于获得国际化的资源文件的数据
		res = getResources();
		// Spinner dialog titled with txtWait and showing the txtNowLoding text; GetImageThread
		// dismisses it when its work throws.
		prodialogGetImage = new ProgressDialog(context);
		prodialogGetImage.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialogGetImage.setTitle(R.string.txtWait);
		prodialogGetImage.setMessage(res.getText(R.string.txtNowLoding));
		gallery = (Gallery) findViewById(R.id.imageviewDetailGallery);
	}

	// 这些事件用于监听页面的Button以及触屏事件
	private void setUpListeners() {
		// 连接Button事件监听
		btnConnection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 弹出新增连接界面
				Intent intent = new Intent(Detail.this, ChatActivity.class);
				// 用来传递连接用户的信息
				Bundle mbundle = new Bundle();
				// ChatActivity gets the publisher's name and id under the keys anotherUserName and
				// anotherUserId.
				mbundle.putString("anotherUserName", Username);
				mbundle.putInt("anotherUserId", UserId);

				intent.putExtras(mbundle);
				startActivity(intent);
			}
		});
		// 返回Button事件监听
		imgbtnBackDet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 关闭当前页面
				Detail.this.finish();
			}
		});
		// /上一张Button事件监听
		relalayoutImageUpDet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Press 0 is the first picture, so a tip is shown instead of moving before it.
				if (Press == 0) {
					Toast tip = Toast.makeText(Detail.this.getBaseContext(), R.string.txtNoMoreImageBefore, 1000);
					tip.show();
				} else {
					try {
						// Press is decremented before setSelection, so if setSelection throws, the
						// index stays moved and the exception is only printed.
						Press--;
						gallery.setSelection(Press);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// /下一张Button事件监听
		relalayoutImageDownDet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At the last index (Count-1), or with no picture, a tip is shown instead of moving
				// past the end.
				if (Press >= Count - 1) {
					Toast tip = Toast.makeText(Detail.this.getBaseContext(), R.string.txtNoMoreImageBelow, 1000);
					tip.show();
				} else {
					try {
						// Example: with Count 3 and Press 1, Press becomes 2; the next click sees
						// 2 >= 2 and shows the tip.
						Press++;
						gallery.setSelection(Press);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		btnAddCollect.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				InformationController informationController = new InformationController(context);
				// Runs synchronously in the click handler with the informationId read from the
				// extras; only a successful result shows a toast, and a failed one shows nothing.
				HttpResult infoResult = informationController.addConcernInformation(informationId);
				if (infoResult.isSuccess){
					Log.i("================>", "OK");
					Log.i("informationId", String.valueOf(informationId));
					
					Toast.makeText(Detail.this, "收藏成功", 1000).show();
				}
			}
		});

		// 图片的触屏事件（滑动）
		linelayoutDetailImageLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e1) {
				// Returning the detector's result keeps the touch sequence flowing to it; onDown
				// returning true is what lets onFling fire later.
				return mVfDetector.onTouchEvent(e1);
			}
		});
	}

	/**
	 * 获取发布信息的详细信息
	 * 
	 */
	private void getPassData() {
		// Every read below goes through getExtras(), so the launching Intent must carry extras;
		// missing int keys read as 0.
		inte = getIntent();
		UserId = inte.getExtras().getInt("UserId");
		Username = inte.getExtras().getString("Username");
		Community = inte.getExtras().getString("Community");
		Createdtime = inte.getExtras().getString("Createdtime");
		Introduce = inte.getExtras().getString("Introduce");
		Price = inte.getExtras().getString("Price");
		Count = inte.getExtras().getInt("Count", 0);
		
		/**
		 * 这里设置informationId的目的是为了传到添加收藏功能，作为后台检索添加信息的标识
		 */
		informationId = inte.getExtras().getInt("InformationId");
		communityId = inte.getExtras().getInt("communityId");
		txtUsername.setText(Username);
		txtCommunity.setText(Community);
		txtCreatedtime.setText(Createdtime);
		txtIntroduce.setText(Introduce);
		txtPrice.setText(Price);

		System.out.println("UserId" + UserId + "Username" + Username + "-----------------------------------------------------");

		OriginalPic = new ArrayList<String>();
		// Example: Count 2 reads OriginalPic0 and OriginalPic1, keeping list index i equal to
		// gallery position i.
		for (int i = 0; i < Count; i++) {
			OriginalPic.add(inte.getExtras().getString("OriginalPic" + i));
		}

		// 同时，根据这个informationID判断往后台的信息是否关闭了
		isClosed();
		
	}

	/** 判断发布的这个信息是否被关闭了 */
	private void isClosed() {
		// The server query runs off the UI thread; the thread writes the isClosed field and
		// touches the button label only through collectStateHandler.
		Thread t = new Thread(){
			public void run() {
				InformationController ic = new InformationController(Detail.this);
				isClosed = ic.isClosed(informationId);
				
				Log.i("wl_debug","//同时在这里将这个信息从本地文件中删除{Detail }");
				
				Log.i("wl_debug", "isClosed" + isClosed);
				if (isClosed) {
					// 信息已关闭，不能再收藏
					btnAddCollect.setClickable(false);
					//传过去id进行删除
					Intent resultIntent = new Intent(Detail.this, Home.class);
					Bundle mbundle = new Bundle();
					Log.i("wl_debug", "穿过来的informationId" + informationId);
					Log.i("wl_debug", "穿过来的communityID" + communityId);
					mbundle.putInt("informationId", informationId);
					mbundle.putInt("communityID",communityId);
					resultIntent.putExtras(mbundle);
					// RESULT_FIRST_USER with informationId and communityID (that exact key
					// spelling) is what Home receives once this Activity finishes.
					Detail.this.setResult(Activity.RESULT_FIRST_USER,resultIntent);
					
					
					// Only the closed case posts a message; when the item is open, the button
					// keeps its layout text.
					Message m = new Message();
					m.what = ISCLOSE;
					collectStateHandler.sendMessage(m);
				} else {
					Log.i("wl_debug","没有关闭");
				}
			};
		};
		t.start();
		
	}

	/**
	 * 用于加载当前页面的图片和图片链接
	 * 
	 */
	private View getImage(int pos) {
		// A new ImageView is built on every call; parsing through URL checks the string before it
		// is used as the loader key.
		ImageView imageView = new ImageView(this);
		URL url;
		try {
			url = new URL(OriginalPic.get(pos));
			imagePath = url.toString();
			String imageUrl = imagePath;
			// The tag is the URL, so the async callback finds this view with findViewWithTag and
			// sets the drawable only while the tag still matches.
			imageView.setTag(imageUrl);
			// 异步获取图片
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) imageView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});

			// A non-null return means the drawable was already cached; otherwise the default
			// picture stays until the callback replaces it.
			if (cachedImage == null) {// 如果没有就使用默认的图片代替
				imageView.setImageResource(R.drawable.detail_default);
			} else {
				imageView.setImageDrawable(cachedImage);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Every cell is a fixed 390 by 270 pixel Gallery cell, whatever the picture size.
		imageView.setLayoutParams(new Gallery.LayoutParams(390, 270));

		return imageView;
	}

	/**
	 * 获得图片的路径
	 * 
	 */
	private String getImage() {
		try {
			// Resolves the URL at Press; on any failure imagePath keeps its last value, which is
			// null before any success.
			URL url = new URL(OriginalPic.get(Press));
			imagePath = url.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return imagePath;
	}

	/**
	 * 异步线程的主线程 其中start()方法会自动调用run()方法 这个线程用于获取图片并显示在画面上
	 * 
	 */
	class GetImageThread implements Runnable {
		// 异步线程执行的主线程（自带的方法）
		public void run() {
			try {
				// 调用获取图片路径的方法
				getImage();
				// 新建一个Message对象
				Message msg = getImageHandler.obtainMessage();
				// 发送消息
				getImageHandler.sendMessage(msg);
			} catch (Exception ex) {
				prodialogGetImage.dismiss();
				// 调用DialogHelper显示发生的异常信息
				dialogHelper.confirm(ex);
			}
		}
	}

	/**
	 * 让手势操作起作用的方法
	 * 
	 */
	private class MyGestureListener implements GestureDetector.OnGestureListener {
		// 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture, so the detector keeps tracking and reports the
			// fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			// A move of more than 50 pixels right to left advances. Example: with Count 3 and
			// Press 1, Press becomes 2, which equals Count-1, so the tip appears at once.
			if ((e1.getX() - e2.getX()) > 50) {
				result = true;
				Log.i("GestureDemo", "=============> left");
				if (Press < Count - 1) {
					Press++;
				}
				if (Press == Count - 1) {
					Toast tip = Toast.makeText(Detail.this.getBaseContext(), R.string.txtNoMoreImageBelow, 500);
					tip.show();
				}
			} else if ((e2.getX() - e1.getX()) > 50) {
				result = true;
				Log.i("GestureDemo", "================> right");
				if (Press > 0) {
					Press--;
				}
				if (Press == 0) {
					Toast tip = Toast.makeText(Detail.this.getBaseContext(), R.string.txtNoMoreImageBefore, 500);
					tip.show();
				}
			}
			// Runs for every fling, including ones under 50 pixels that leave Press unchanged; the
			// return value is true only for horizontal swipes.
			gallery.setSelection(Press);
			return result;
		}

		// 按住屏幕太久而没动，视为长按，由1个down和多个move构成
		@Override
		public void onLongPress(MotionEvent e) {
		}

		// 在滑动中被触发，有1个down和多个move触发
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		// 用户轻触触摸屏，尚未松开或拖动，由一个1个MotionEvent ACTION_DOWN触发
		@Override
		public void onShowPress(MotionEvent e) {
		}

		// 用户（轻触触屏后）松开,由一个1个MotionEvent ACTION_UP触发
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	// 统计页面时长（和 onPause() 函数都要加代码）
	public void onResume() {
		super.onResume();
		// MobclickAgent's session timing needs this call matched by onPause.
		MobclickAgent.onResume(context);
	}

	// 统计页面时长（和 onResume() 函数都要加代码）
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

}
