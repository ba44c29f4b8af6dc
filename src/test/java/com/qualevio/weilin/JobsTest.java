package com.qualevio.weilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.business.ChatController;
import com.qualevio.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, run from the launcher on the phone stand-in and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	Phone phone;
	HomeBasic homeBasic;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		homeBasic = (HomeBasic) phone.launch(HomeBasic.class, new Intent());
	}

	/** On first run the board is empty until a nearby community is ticked. */
	void tickFirstCommunity() {
		phone.dialog("0");
		phone.dialog("positive");
	}

	@Test
	public void job1StartStoresMyUserInfoAndStartsUpdateService() {
		for (String tab : new String[] { "Home", "My", "Publish", "square", "More" }) {
			assertNotNull(tab, shadowOf(homeBasic.getTabHost()).getSpecByTag(tab));
		}
		assertEquals(Home.class, phone.current().getClass());
		SharedPreferences info = homeBasic.getSharedPreferences("myUserInfo", 0);
		assertTrue(info.getInt("UserID", 0) > 0);
		assertTrue(info.getString("UserName", "").startsWith("邻居"));
		// UpdateService, started through its action, stores the id the server gives this phone.
		assertEquals(info.getInt("UserID", 0), homeBasic.getSharedPreferences("MYUSERID", 0).getInt("myUserId", 0));
	}

	@Test
	public void job2FirstRunLocatesThePhoneAndListsTheTickedCommunity() {
		phone.dialog("positive");
		assertEquals(homeBasic.getString(R.string.txtNoChoiceCommunity), ShadowToast.getTextOfLatestToast());
		tickFirstCommunity();
		assertEquals("阳光花园", ((TextView) phone.view("txtCommunity")).getText().toString());
		assertEquals(2, ((ListView) phone.view("lstviewMessage")).getAdapter().getCount() - 1);
	}

	@Test
	public void job5ChatSendsAndKeepsTheConversation() {
		tickFirstCommunity();
		phone.row("lstviewMessage", 0);
		phone.tap("btnConnection");
		phone.tap("chatSendBtn");
		assertEquals("发送信息为空", ShadowToast.getTextOfLatestToast());
		phone.type("chatMessageText", "书架还在吗？");
		phone.tap("chatSendBtn");
		ChatActivity chat = (ChatActivity) phone.current();
		int neighbour = chat.getIntent().getExtras().getInt("anotherUserId");
		assertEquals("书架还在吗？", new ChatController(chat).getMessageFormDataBase(neighbour).get(0).text);
		assertEquals(1, ((ListView) phone.view("chatListListView")).getAdapter().getCount());
	}

	@Test
	public void job12MoreSendsFeedbackAndInstallsTheNewVersion() {
		phone.tab(4);
		phone.tap("moreFeedBack");
		phone.tap("btnPostFeedBack");
		assertEquals(homeBasic.getString(R.string.contentCannotNull), ShadowToast.getTextOfLatestToast());
		phone.type("edtFeedBackContent", "很好用");
		phone.tap("btnPostFeedBack");
		assertTrue(ShadowToast.getTextOfLatestToast().contains(homeBasic.getString(R.string.feedbackSubmitSuccess)));
		phone.back();
		phone.tap("layoutCheckNewVersion");
		phone.dialog("positive");
		assertEquals("application/vnd.android.package-archive", phone.outside.get(phone.outside.size() - 1).getType());
	}
}
