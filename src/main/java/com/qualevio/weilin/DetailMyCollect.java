/*
 * Shows an item from the user's collection, with details and picture URLs read from Intent extras
 * and one ImageView that showImage refreshes for index Press. The previous and next layouts move
 * Press within 0..Count-1 and reload the picture. The cancel button starts a thread that asks
 * CollectInformationController to remove the item, then posts TRUE or FALSE to collectHandler,
 * which updates the button label on the UI thread. onCreate needs setUpViews before the other
 * steps, and setUpListeners must create collectHandler before the cancel button can be pressed.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.business.CollectInformationController;
import com.qualevio.tools.AsyncImageLoader;
import com.qualevio.tools.DialogHelper;
import com.mobclick.android.MobclickAgent;

import java.net.URL;
import java.util.ArrayList;

/**
 * 用于当前登陆用户对信息收藏之后用于详细查看收藏信息
 */
public class DetailMyCollect extends Activity {

	private ImageButton imgbtnBackDetMyCollect;

	// 用户名
	private TextView txtUserName;

	// 所属小区
	private TextView txtCommunity;

	// 发布时间
	private TextView txtCreatedtime;

	// 简要描述
	private TextView txtIntroduce;

	// 价格
	private TextView txtPrice;

	// 上一张图片
	private RelativeLayout relalayoutImageUpDetMyCollect;
	
	private ImageView imgviewDetailImage;

	// 取消关注
	private Button btnCansleCollect;

	// 下一张图片
	private RelativeLayout relalayoutImageDownDetMyCollect;

	// 显示正在获取图片的进度条的object
	private ProgressDialog prodialogGetImage;

	// 用于国际化的资源文件的object
	private Resources res;

	// 用户提示信息
	private DialogHelper dialogHelper;

	// 传递过来的Intent
	private Intent inte;

	// 发布人的用户名
	private String UserName;

	// 所属小区名称
	private String Community;

	// 发布时间
	private String Createdtime;

	// 简要描述
	private String Introduce;

	// 价格
	private String Price;

	// 所有附件的图片的路径
	private ArrayList<String> OriginalPic;

	// 获取到的图片路径
	private String imagePath;

	// 上下文
	Context context = this;

	// 传递过来的是否被关闭的状态
	private Boolean IsClosed;

	// 向这个异步线程传递要取消关注的信息的informationID
	private int InformationId = 0;

	// 用Handler来接受服务器处理取消收藏的结果（利用返回值来判断首线程）
	private Handler collectHandler;

	// infoId传过去用于取消收藏的服务器连接中
	private int infoId = 0;

	/** 取消收藏成功 */
	private int TRUE = 0x2346;

	/** 连接服务器出错了 */
	private int FALSE = 0x5423;

    /**
     * Shared loader; the one ImageView is reloaded through it on each page change.
     */
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/** 图片的总数 */
	private int Count = 0;

	/** 当前显示的是第几张图 默认指向第一张图 */
	private int Press = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views come first because setUpListeners and getPassData use them; showImage needs Count
		// and OriginalPic from getPassData.
		setContentView(R.layout.detail_mycollect);

		setUpViews();
		setUpListeners();
		getPassData();
		showImage();
	}

	/**
	 * 该方法用于获得和定义页面上的所有的空间的对象
	 */
	private void setUpViews() {
		// 返回Button
		imgbtnBackDetMyCollect = (ImageButton) findViewById(R.id.imgbtnBackDetMyCollect);

		// 上一张Button
		relalayoutImageUpDetMyCollect = (RelativeLayout) findViewById(R.id.relalayoutImageUpDetMyCollect);

		// 下一张Button
		relalayoutImageDownDetMyCollect = (RelativeLayout) findViewById(R.id.relalayoutImageDownDetMyCollect);

		// 取消收藏
		btnCansleCollect = (Button) findViewById(R.id.btnCansleCollect);

		// 用户名
		txtUserName = (TextView) findViewById(R.id.txtUserNameDetMyCollect);

		// 所属小区
		txtCommunity = (TextView) findViewById(R.id.txtCommunityDetMyCollect);

		// 创建时间
		txtCreatedtime = (TextView) findViewById(R.id.txtCreateTimeDetMyCollect);

		// 简要描述
		txtIntroduce = (TextView) findViewById(R.id.txtIntroduceDetMyCollect);

		// 价钱
		txtPrice = (TextView) findViewById(R.id.txtPriceDetMyCollect);

		imgviewDetailImage = (ImageView) findViewById(R.id.imgviewDetailImageDetMyCollect);
		imgviewDetailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		res = getResources();
		// 对正在获取图片的进度条设置信息
		prodialogGetImage = new ProgressDialog(context);
		prodialogGetImage.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 样式
		prodialogGetImage.setTitle(R.string.txtWait);// 标题
		prodialogGetImage.setMessage(res.getText(R.string.txtNowLoding));// 描述信息
	}

	/**
	 * 用于监听页面上的所有Button的对象
	 */
	private void setUpListeners() {

		// Built on the UI thread so handleMessage can change the button text; the worker thread
		// only sends what codes. FALSE restores "取消关注", not the initial "取消收藏".
		collectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == FALSE) {
					btnCansleCollect.setText("取消关注");
					Toast.makeText(DetailMyCollect.this, "连接服务器失败", 1000).show();
				} else if (msg.what == TRUE) {
					btnCansleCollect.setText("取消成功");
				}
			}

		};

		// 返回Button
		imgbtnBackDetMyCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 关闭当前页面
				DetailMyCollect.this.finish();
			}
		});
		// /上一张Button事件监听
		relalayoutImageUpDetMyCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Press == 0) {
					Toast tip = Toast.makeText(DetailMyCollect.this.getBaseContext(),
							R.string.txtNoMoreImageBefore, 1000);
					tip.show();
				} else {
					try {
						// Press moves first and showImage then reloads the same ImageView for the
						// new index.
						Press--;
						// 显示图片
						showImage();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// /下一张Button事件监听
		relalayoutImageDownDetMyCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At the last index (Count-1), or with no picture, a tip is shown and Press is left
				// unchanged.
				if (Press >= Count - 1) {
					Toast tip = Toast.makeText(DetailMyCollect.this.getBaseContext(),
							R.string.txtNoMoreImageBelow, 1000);
					tip.show();
				} else {
					try {
						Press++;
						// 显示图片
						showImage();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 获取上一个界面传递过来的所有有用的信息
	 */
	private void getPassData() {
		inte = getIntent();
		UserName = inte.getExtras().getString("Username");
		Community = inte.getExtras().getString("Community");
		Createdtime = inte.getExtras().getString("Createdtime");
		Introduce = inte.getExtras().getString("Introduce");
		Price = inte.getExtras().getString("Price");
		Count = inte.getExtras().getInt("Count", 0);
		// getBoolean yields false when the key is absent.
		IsClosed = inte.getExtras().getBoolean("IsClosed");
		// 这里用infoId用于传到取消收藏的服务器连接
		infoId = inte.getExtras().getInt("InformationId");
		InformationId = inte.getExtras().getInt("InformationId", 0);

		txtUserName.setText(UserName);
		txtCommunity.setText(Community);
		txtCreatedtime.setText(Createdtime);
		txtIntroduce.setText(Introduce);
		txtPrice.setText(Price);

		// 将图片的URL存入列表中
		OriginalPic = new ArrayList<String>();
		for (int i = 0; i < Count; i++) {
			OriginalPic.add(inte.getExtras().getString("OriginalPic" + i));
		}

		// The label is set here, after the extras are read, so it replaces the layout's text.
		btnCansleCollect.setText("取消收藏");
		// 取消收藏Button的监听事件
		btnCansleCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnCansleCollect.setText("正在取消……");
				// The removal call runs off the UI thread; its result comes back only as a
				// message. Each click starts its own thread.
				Thread t = new Thread() {
					public void run() {
						CollectInformationController cicor = new CollectInformationController(
								DetailMyCollect.this);

						boolean b = cicor.removeConcernInformation(infoId);
						if (b) {
							Message m = new Message();
							m.what = TRUE;
							collectHandler.sendMessage(m);
						} else {
							Message m = new Message();
							m.what = FALSE;
							collectHandler.sendMessage(m);
						}
					};
				};
				t.start();
			}
		});

	}

	/**
	 * 加载图片
	 */
	private void showImage() {
		try {
			// /获得图片URL
			String imageUrl = getImage();
			// The tag marks which URL the view now expects, so a late callback for an earlier
			// picture fails the tag match and is dropped.
			imgviewDetailImage.setTag(imageUrl);
			// 异步获取图片
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) imgviewDetailImage.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});

			// A cached drawable is shown at once; otherwise the default picture shows until the
			// callback delivers.
			if (cachedImage == null) {// 如果没有就使用默认的图片代替
				imgviewDetailImage.setImageResource(R.drawable.detail_default);
			} else {
				imgviewDetailImage.setImageDrawable(cachedImage);
			}

		} catch (Exception ex) {
			System.out.println("----------Message View ex :" + ex.getMessage());
		}
	}

	/**
	 * 获得图片的路径
	 * 
	 */
	private String getImage() {
		try {
			// On failure, such as an empty list when Count is 0, the previous imagePath is
			// returned, which is null before any success.
			URL url = new URL(OriginalPic.get(Press));
			imagePath = url.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return imagePath;
	}

	// 统计页面时长（和 onPause() 函数都要加代码）
	public void onResume() {
		super.onResume();
		// Paired with onPause for MobclickAgent's session timing.
		MobclickAgent.onResume(context);
	}

	// 统计页面时长（和 onResume() 函数都要加代码）
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

}
