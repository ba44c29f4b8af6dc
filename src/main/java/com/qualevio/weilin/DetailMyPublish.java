/*
 * Shows one of the user's own published posts. onCreate builds the views and the result handler h,
 * then reads the post's fields and picture URLs from the launching intent's extras and fills the
 * text views and a picture gallery. Pictures load through AsyncImageLoader, with a default
 * drawable shown until a download arrives. If the post is still open, the close button starts a
 * worker thread that asks InformationController to close it. The thread posts the outcome to h,
 * which shows a toast, leaves the activity result and finishes. setUpViews must run before
 * getPassData, because the close listener and the text assignments use views and h created there.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class DetailMyPublish extends Activity {
	private ImageButton imgbtnBackDetMine_release; // 返回
	private RelativeLayout relalayoutImageUpDetMine_release; // 向上图片选择
	private RelativeLayout relalayoutImageDownDetMine_release;// 向下图片选择
	private TextView txtUserName; // 用户名
	private TextView txtCommunity; // 发布小区的名字
	private TextView txtCreatedtime; // 发布的时间
	private TextView txtIntroduce; // 信息描述
	private TextView txtPrice;	//价格
	private Gallery imgviewDetailImage;
	private ProgressDialog prodialogGetImage; // 图片下载进度条
	private Handler getImageHandler; // 下载图片线程的handler

	private Intent inte; // 获取intent对象

	private Resources res;

	private String UserName; // 用户名
	private String Community; // 发布小区的名字
	private String Createdtime; // 发布的时间
	private String Introduce; // 信息描述
	private String Price;	//价格

	private String imagePath; // 每张图片的路径

	private DialogHelper dialogHelper;
	private AsyncImageLoader asyncImageLoader;

	/**
	 * Number of pictures, taken from the "Count" extra. The adapter's getCount returns it, so it
	 * also sets how many entries OriginalPic holds.
	 */
	private int Count = 0; // 图片数量
	private int Press = 0; // 按下
		/**
		 * Picture URLs read from the extras OriginalPic0 to OriginalPic{Count-1}. Each index
		 * matches a gallery position.
		 */
		private ArrayList<String> OriginalPic; // 每张图片的路径

	private Button btnCloseRelease;//关闭信息
	private Boolean IsClosed;	//是否已关闭信息
	private int infoId = 0;//记录infoId
	private int communityId;
	Context context=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.detail_mypublish);
		this.asyncImageLoader=new AsyncImageLoader();
		setUpViews();
		setUpListeners();
		// Must follow setUpViews. It writes to the text views and registers a listener whose
		// thread sends to h, and both are created there.
		getPassData();
	}

	/**
	 * 控件初始化
	 */
	private void setUpViews() {
		imgbtnBackDetMine_release = (ImageButton) findViewById(R.id.imgbtnBackDetMine_release);
		relalayoutImageUpDetMine_release = (RelativeLayout) this
				.findViewById(R.id.relalayoutImageUpDetMine_release);
		relalayoutImageDownDetMine_release = (RelativeLayout) this
				.findViewById(R.id.relalayoutImageDownDetMine_release);
		btnCloseRelease = (Button)findViewById(R.id.btnCloseRelease);
		txtUserName = (TextView) findViewById(R.id.txtUserNameDetMine_release);
		txtCommunity = (TextView) findViewById(R.id.txtCommunityDetMine_release);
		txtCreatedtime = (TextView) findViewById(R.id.txtCreateTimeDetMine_release);
		txtIntroduce = (TextView) findViewById(R.id.txtIntroduceDetMine_release);
		txtPrice=(TextView)findViewById(R.id.txtPriceDetMine_release);
		imgviewDetailImage = (Gallery)this
				.findViewById(R.id.imageviewDetailPublishGallery);
		
		res = getResources();
		// 显示等待
		this.prodialogGetImage = new ProgressDialog(context);
		this.prodialogGetImage
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.prodialogGetImage.setTitle(R.string.txtWait);
		this.prodialogGetImage.setMessage(res
				.getText(R.string.txtNowLoding));
		//关闭信息的网络处理
		h = new Handler(){
			public void handleMessage(Message msg) {
				// 3351108 is the success code and 3351105 the failure code sent by the close
				// thread in getPassData. The values here and there must stay equal.
				if (msg.what == 3351108) {
					// 操作成功
					Toast.makeText(DetailMyPublish.this, "操作成功 ,请刷新", 500).show();
					btnCloseRelease.setText("已关闭");
					getIntent();
					// The close thread's result, RESULT_FIRST_USER with the ids, goes back to the caller.
					Log.e("q","操作成功 --------->>>");
					finish();
				}else if(msg.what == 3351105){
					// 操作失败
					Toast.makeText(DetailMyPublish.this, "操作失败", 500).show();
					Log.e("q","操作失败 --------->>>");
					getIntent();
					// On failure no result was set by the thread, so the caller receives result
					// code 10 with no data.
					setResult(10);
					finish();
				}
			};
		};
		
	}

	/**
	 * 监听事件
	 */
	private void setUpListeners() {
		this.imgbtnBackDetMine_release
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DetailMyPublish.this.finish();
					}
				});
	}

	/**
	 * 获取传过来的数据
	 */
	private void getPassData() {
		inte = this.getIntent();
		this.UserName = inte.getExtras().getString("Username");
		this.Community = inte.getExtras().getString("Community");
		this.Createdtime = inte.getExtras().getString("Createdtime");
		this.communityId = inte.getExtras().getInt("communityId");
		this.Introduce = inte.getExtras().getString("Introduce");
		this.Price = inte.getExtras().getString("Price");
		// Defaults to 0 when the extra is absent, which gives an empty OriginalPic list and an
		// empty gallery.
		this.Count = inte.getExtras().getInt("Count", 0);
		this.infoId = inte.getExtras().getInt("InformationId");
		// Asks InformationController whether the post with this id is already closed. The answer
		// is read once here and is not refreshed while the screen stays open.
		this.IsClosed = new InformationController(this).isClosed(this.infoId);
		// 为显示的控件赋值
		this.txtUserName.setText(this.UserName);
		this.txtCommunity.setText(this.Community);
		this.txtCreatedtime.setText(this.Createdtime);
		this.txtIntroduce.setText(this.Introduce);
		this.txtPrice.setText(this.Price);
		// 获取image路径
		this.OriginalPic = new ArrayList<String>();
		// For example, Count 3 reads OriginalPic0, OriginalPic1 and OriginalPic2. A missing key
		// adds null to the list.
		for (int i = 0; i < this.Count; i++) {
			this.OriginalPic.add(inte.getExtras().getString(
					"OriginalPic" + i));
		}

		// A closed post only gets the label. No listener is set, so tapping the button does
		// nothing.
		if(IsClosed)	this.btnCloseRelease.setText("已关闭");
		else {
			this.btnCloseRelease.setText("关闭信息");
			this.btnCloseRelease.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The network call runs off the main thread, and every UI change is left to h.
					Thread d = new Thread(){
						public void run() {
							HttpResult r = new InformationController(DetailMyPublish.this).closeInformation(infoId);
							if(r.isSuccess){
								Intent i = new Intent(DetailMyPublish.this,Home.class);
								Bundle mbundle = new Bundle();  
								Log.i("gzf","穿过来的informationId"+infoId);
								Log.i("gzf","穿过来的communityID"+communityId);
								mbundle.putInt("informationId",infoId);
								mbundle.putInt("communityID", communityId);
								i.putExtras(mbundle);
								// Set before the message is sent, so the result with informationId
								// and communityID is already in place when h calls finish.
								setResult(RESULT_FIRST_USER,i);
								Message msg = new Message();
								msg.what = 3351108;
								h.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 3351105;
								h.sendMessage(msg);
							}
						}
					};
					d.start();
				}
			});
		}
		// 设置基本适配器
		BaseAdapter adapter = new BaseAdapter() {
			public View getView(int position, View convertView,
					ViewGroup parent) {
				ImageView imageView = (ImageView) getImage(position);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				return imageView;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return position;
			}

			public int getCount() {
				return Count;
			}
		};
		this.imgviewDetailImage.setAdapter(adapter);
	}
	Handler h;
	/**
	 * 获取图片的方法
	 * 
	 * @param pos
	 *            图片的位置
	 */
	private View getImage(int pos) {
	    // Builds a new view on every call and tags it with its URL. It shows the loader's cached
	    // drawable if one exists, and otherwise the detail_default placeholder.
	    final ImageView imageview1 = new ImageView(this);
	    try {
			URL url = new URL(this.OriginalPic.get(pos));
			imagePath = url.toString();
	    final String imageUrl=imagePath;
	    // The tag is how the callback finds this view: findViewWithTag matches only while the tag
	    // still equals the URL that finished loading.
	    imageview1.setTag(imageUrl);
	    Drawable cachedImage=asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable,String imageUrl){	    	
				// Called when a download completes. If no view carries that URL as its tag, the
				// drawable is not shown.
				ImageView imageViewByTag=(ImageView)imageview1.findViewWithTag(imageUrl);
				if(imageViewByTag!=null){
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
	    });
	    if(cachedImage==null){
	    	imageview1.setImageResource(R.drawable.detail_default);
	    }
	    else{
	    	imageview1.setImageDrawable(cachedImage);
	    }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	    // Every item is 390 by 270 pixels, whether or not a picture loaded.
	    imageview1.setLayoutParams(new Gallery.LayoutParams(390, 270));
		return imageview1;
	}

	private String getImage() {
		try {
			URL url = new URL(this.OriginalPic.get(Press));
			this.imagePath = url.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.imagePath;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
