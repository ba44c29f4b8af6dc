package com.qualevio.weilin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qualevio.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Each activity of the manifest opens with its layout, the tab children inside their TabActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	Phone phone;

	@Before
	public void phone() throws Exception {
		phone = new Phone();
	}

	private <T extends Activity> T open(Class<T> type, Activity parent, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
		if (parent != null) {
			shadowOf(controller.get()).setParent(parent);
		}
		T activity = controller.setup().get();
		ShadowLooper.idleMainLooper();
		assertNotNull(type.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
		return activity;
	}

	@Test
	public void everyScreenOpens() throws Exception {
		HomeBasic homeBasic = open(HomeBasic.class, null, new Intent());
		phone.settle();
		assertTrue(homeBasic.getSharedPreferences("myUserInfo", 0).getInt("UserID", 0) > 0);
		open(Home.class, homeBasic, new Intent());
		MyBasic myBasic = open(MyBasic.class, homeBasic, new Intent());
		open(MyCollect.class, myBasic, new Intent());
		open(MyPublish.class, myBasic, new Intent());
		open(MyMessage.class, myBasic, new Intent());
		open(Publish.class, homeBasic, new Intent().putExtra("FROM", ActivityBase.FLAG_FROM_TAB));
		open(Square.class, homeBasic, new Intent());
		open(More.class, homeBasic, new Intent());
		Intent detail = new Intent().putExtra("UserId", 2).putExtra("Username", "邻居").putExtra("Community", "社区")
				.putExtra("Createdtime", "2026-12-01").putExtra("Introduce", "自行车").putExtra("Price", "￥ 5元")
				.putExtra("Count", 0).putExtra("InformationId", 1);
		open(Detail.class, null, detail);
		open(DetailMyPublish.class, null, detail);
		open(DetailMyCollect.class, null, detail);
		open(HotActivity.class, null, new Intent().putExtra("communityID", 1).putExtra("communityName", "社区"));
		open(ChatActivity.class, null, new Intent().putExtra("anotherUserId", 2).putExtra("anotherUserName", "邻居"));
		open(Feedback.class, null, new Intent());
		open(MyInformation.class, null, new Intent());
		open(About.class, null, new Intent());
		open(CaptureImage.class, null, new Intent().putExtra("width", "640").putExtra("lenth", "480"));
		open(Welcome1Activity.class, null, new Intent());
		open(Welcome2Activity.class, null, new Intent());
		open(Welcome3Activity.class, null, new Intent());
	}
}
