/*
 * Runs the app's user jobs under Robolectric, one test per job. Each test is started through start
 * or a fresh Phone and is driven with phone.tap, type, row, tab, dialog, back and key. Checks read
 * the current activity, view texts, list row counts and the latest toast. Several tests also
 * change or read server data through neighbour, publish and myUserId, or cut the connection with
 * network, so they show both what the screen says and what the server then holds. Steps depend on
 * their order, since each acts on the screen the previous one left.
 */
package com.qualevio.weilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.business.ChatController;
import com.qualevio.stubs.Phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** One test a job of the app, run from the launcher on the phone stand-in and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends PhoneTest {
	@Test
	public void job1StartStoresMyUserInfoAndStartsUpdateService() throws Exception {
		start();
		// All five tab tags must exist; the tag is the assertion message, so a failure names the
		// missing one.
		for (String tab : new String[] { "Home", "My", "Publish", "square", "More" }) {
			assertNotNull(tab, shadowOf(homeBasic.getTabHost()).getSpecByTag(tab));
		}
		assertEquals(Home.class, phone.current().getClass());
		SharedPreferences info = homeBasic.getSharedPreferences("myUserInfo", 0);
		// 0 is the default when UserID is absent, so a positive value shows that an id was stored.
		assertTrue(info.getInt("UserID", 0) > 0);
		assertTrue(info.getString("UserName", "").startsWith("邻居"));
		// UpdateService, started through its action, stores the id the server gives this phone.
		assertEquals(info.getInt("UserID", 0), myUserId());
		// The password is not kept on the phone, and no thread of the app is left in a looper.
		assertFalse(info.contains("Password"));
		assertFalse(appThreadWaitsInALooper());
	}

	@Test
	public void job2FirstRunLocatesThePhoneAndListsTheTickedCommunity() throws Exception {
		start();
		// Confirming before any community is ticked is refused with the txtNoChoiceCommunity
		// toast.
		phone.dialog("positive");
		assertEquals(homeBasic.getString(R.string.txtNoChoiceCommunity), toast());
		tickFirstCommunity();
		assertEquals("阳光花园", text("txtCommunity"));
		// The ticked community has two informations; the first row's thumbnail, loaded through
		// MessageAdapter's image loader, must hold a bitmap.
		assertEquals(2, rows("lstviewMessage"));
		ImageView thumbnail = (ImageView) ((ListView) phone.view("lstviewMessage")).getChildAt(0).findViewById(R.id.TestPhotoId);
		assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void job3BoardRefreshesShowsMoreSwitchesCommunityAndShowsTheEmptyState() throws Exception {
		start();
		// Dialog items 0 then 1, followed by confirm, lead to the second community.
		phone.dialog("0");
		phone.dialog("1");
		phone.dialog("positive");
		assertEquals("幸福里", text("txtCommunity"));
		// That community holds 22 informations: a first page of 20, a footer tap adds the last 2,
		// and a third tap finds none.
		assertEquals(20, rows("lstviewMessage"));
		phone.tap("linelayoutLstviewMessage_footer");
		assertEquals(22, rows("lstviewMessage"));
		phone.tap("linelayoutLstviewMessage_footer");
		assertEquals(homeBasic.getString(R.string.txtNoMoreInformation), toast());

		publish(LI, "2", "旧书桌");
		phone.tap("imgbtnRefresh");
		// A refresh after one new publication reports 1 new record and puts it in the first row.
		assertEquals(homeBasic.getString(R.string.updateRecords, 1), toast());
		assertEquals("旧书桌", ((TextView) ((ListView) phone.view("lstviewMessage")).getChildAt(0).findViewById(R.id.TestIntroduce)).getText());

		// Re-locating after a refresh loads the new community's board from its start.
		phone.tap("txtCommunity");
		phone.tap("LocationCommunity");
		phone.dialog("0");
		phone.dialog("positive");
		assertEquals("阳光花园", text("txtCommunity"));
		assertEquals(2, rows("lstviewMessage"));
		phone.tap("txtCommunity");
		phone.row("PopupwindowListView", 1);
		assertEquals("幸福里", text("txtCommunity"));
		// The refresh kept one page: the new information and 19 of the cached ones.
		assertEquals(20, rows("lstviewMessage"));

		phone.tap("txtCommunity");
		phone.tap("LocationCommunity");
		// The third community has no informations: the empty-state layout shows, its publish
		// button opens Publish, and Home's square button opens Square.
		phone.dialog("2");
		phone.dialog("positive");
		assertEquals("团结湖小区", text("txtCommunity"));
		assertTrue(phone.view("linelayoutNoMessage").isShown());
		phone.tap("btnPublishNoMessage");
		assertEquals(Publish.class, phone.current().getClass());
		phone.tab("Home");
		phone.tap("btnGotoSquare");
		assertEquals(Square.class, phone.current().getClass());
	}

	@Test
	public void job4DetailShowsPicturesTipsCollectsAndReportsClosed() throws Exception {
		start();
		tickFirstCommunity();
		phone.row("lstviewMessage", 0);
		// This is the detail of the first row, and its Gallery starts on a loaded picture.
		assertEquals("实木书架，搬家便宜出", text("txtIntroduce"));
		assertEquals("￥ 60元", text("txtPrice"));
		Gallery gallery = (Gallery) phone.view("imageviewDetailGallery");
		assertTrue(((ImageView) gallery.getSelectedView()).getDrawable() instanceof BitmapDrawable);
		phone.tap("relalayoutImageUp");
		// Up at the first picture and down past the second both give boundary toasts, so this
		// information has exactly two pictures.
		assertEquals(homeBasic.getString(R.string.txtNoMoreImageBefore), toast());
		phone.tap("relalayoutImageDown");
		assertEquals(1, gallery.getSelectedItemPosition());
		phone.tap("relalayoutImageDown");
		assertEquals(homeBasic.getString(R.string.txtNoMoreImageBelow), toast());
		phone.tap("btnAddCollect");
		assertEquals("收藏成功", toast());

		int informationId = phone.current().getIntent().getIntExtra("InformationId", 0);
		// Once the information is closed through neighbour, reopening the detail shows the closed
		// label on the collect button, and the board drops it, going from 2 rows to 1.
		neighbour(LI, "/information/closePublish/", "&informationId=" + informationId);
		phone.back();
		phone.row("lstviewMessage", 0);
		assertEquals("已关闭", text("btnAddCollect"));
		phone.back();
		assertEquals(1, rows("lstviewMessage"));
	}

	@Test
	public void job5ChatSendsAndKeepsTheConversation() throws Exception {
		start();
		tickFirstCommunity();
		phone.row("lstviewMessage", 0);
		phone.tap("btnConnection");
		phone.tap("chatSendBtn");
		// An empty message is refused with a toast before anything is sent.
		assertEquals("发送信息为空", toast());
		// The "&" would split a form-encoded field if it were sent unescaped; both the local
		// database and the server must hold the text whole.
		phone.type("chatMessageText", "书架还在吗？&送货吗");
		phone.tap("chatSendBtn");
		ChatActivity chat = (ChatActivity) phone.current();
		int neighbour = chat.getIntent().getExtras().getInt("anotherUserId");
		assertEquals("书架还在吗？&送货吗", new ChatController(chat).getMessageFormDataBase(neighbour).get(0).text);
		// The sent message is listed once, right after sending.
		assertEquals(1, rows("chatListListView"));
		assertTrue(neighbour(LI, "/message/getNewMessages", "").contains("\"text\":\"书架还在吗？&送货吗\""));
		// Opened offline, the chat loads no history; a message sent then is still listed.
		network(false);
		phone.back();
		phone.tap("btnConnection");
		phone.type("chatMessageText", "在吗");
		phone.tap("chatSendBtn");
		assertEquals(1, rows("chatListListView"));
	}

	@Test
	public void job6PublishSendsPicturesFromGalleryAndCameraAndResetsTheForm() throws Exception {
		start();
		tickFirstCommunity();
		phone.tab("Publish");
		phone.tap("imgviewPublishPhotoFirst");
		// Dialog items 0 and 1 fill the two picture slots from the two sources the test name
		// lists.
		phone.dialog("0");
		phone.tap("imgviewPublishPhotoSecond");
		phone.dialog("1");
		// The first slot picked again: only its new picture is sent.
		phone.tap("imgviewPublishPhotoFirst");
		phone.dialog("0");
		phone.type("edtPublishDescription", "九成新电饭锅");
		phone.type("edtPublishPrice", "80");
		phone.tap("btnPublish");
		// Success clears the form, and a second publish with no picture is refused.
		assertTrue(toast().contains(homeBasic.getString(R.string.publishSuccess)));
		assertEquals("", text("edtPublishDescription"));
		assertFalse(appThreadWaitsInALooper());
		phone.tap("btnPublish");
		assertEquals(homeBasic.getString(R.string.pictureCannotEmpty), toast());
		phone.tab("Home");
		phone.tap("imgbtnRefresh");
		// Refresh lists the 2 old rows plus the new one; being this phone's own, it opens
		// DetailMyPublish with a Count of 2 pictures, because the replaced first slot counts only
		// once.
		assertEquals(3, rows("lstviewMessage"));
		phone.row("lstviewMessage", 0);
		assertEquals(DetailMyPublish.class, phone.current().getClass());
		assertEquals(2, phone.current().getIntent().getIntExtra("Count", 0));
		phone.back();
		// The return repeats no refresh: the new information is listed once.
		assertEquals(3, rows("lstviewMessage"));
		phone.tab("My");
		phone.tab("MyPublish");
		// My publications lists only the new one.
		assertEquals(1, rows("MyPublishListView"));
	}

	@Test
	public void job7MyCollectionsListRefreshAndCancel() throws Exception {
		start();
		tickFirstCommunity();
		phone.row("lstviewMessage", 0);
		phone.tap("btnAddCollect");
		phone.back();
		phone.tab("My");
		// Each collection shows under My: the first at once, and the second only after
		// btnNavRefreshMine, whose toast counts 1 new record.
		assertEquals(1, rows("MyCollectListView"));
		phone.tab("Home");
		phone.row("lstviewMessage", 1);
		phone.tap("btnAddCollect");
		phone.back();
		phone.tab("My");
		phone.tap("btnNavRefreshMine");
		assertEquals(homeBasic.getString(R.string.updateRecords, 1), toast());
		assertEquals(2, rows("MyCollectListView"));
		phone.row("MyCollectListView", 1);
		// Row 1 is the first collection, the board's first information, and its detail steps
		// through two pictures, checked by the image view's tag.
		assertEquals("实木书架，搬家便宜出", text("txtIntroduceDetMyCollect"));
		String first = (String) phone.view("imgviewDetailImageDetMyCollect").getTag();
		phone.tap("relalayoutImageDownDetMyCollect");
		assertFalse(first.equals(phone.view("imgviewDetailImageDetMyCollect").getTag()));
		phone.tap("relalayoutImageDownDetMyCollect");
		assertEquals(homeBasic.getString(R.string.txtNoMoreImageBelow), toast());
		phone.tap("btnCansleCollect");
		assertEquals("取消成功", text("btnCansleCollect"));
		phone.tap("imgbtnBackDetMyCollect");
		// Cancelling relabels the button; back on the list one row is left, and the server no
		// longer lists it for this phone's imei.
		assertEquals(1, rows("MyCollectListView"));
		assertFalse(neighbour(phone.imei, "/concern/getConcernInformation/", "").contains("实木书架"));
	}

	@Test
	public void job8MyPublicationsListMoreRefreshAndClose() throws Exception {
		// This is WANG's phone, whose publications fill more than one page.
		start(new Phone(WANG));
		// Opened offline, the list loads on the first refresh once the network is back.
		network(false);
		phone.tab("My");
		phone.tab("MyPublish");
		network(true);
		phone.tap("btnNavRefreshMine");
		// A page holds 20 rows, and the more button adds the one remaining, 21 in all.
		assertEquals(20, rows("MyPublishListView"));
		phone.tap("linelayoutMoreMessage");
		assertEquals(21, rows("MyPublishListView"));
		// The footer that holds the more button stays shown.
		assertEquals(View.VISIBLE, ((View) phone.view("linelayoutMoreMessage").getParent().getParent()).getVisibility());
		phone.tap("btnNavRefreshMine");
		// A refresh with nothing new reports 0 records.
		assertEquals(homeBasic.getString(R.string.updateRecords, 0), toast());
		// One new information: the refreshed page is that one and 19 of the cached ones.
		publish(WANG, "2", "旧书架");
		phone.tap("btnNavRefreshMine");
		assertEquals(20, rows("MyPublishListView"));
		phone.row("MyPublishListView", 0);
		int informationId = phone.current().getIntent().getIntExtra("InformationId", 0);
		phone.tap("btnCloseRelease");
		// Closing from the detail shows a toast, and the server then reports the information
		// closed.
		assertEquals("操作成功 ,请刷新", toast());
		assertTrue(neighbour(WANG, "/information/isclosed", "&informationId=" + informationId).contains("\"isClosed\":true"));
	}

	@Test
	public void job9MyMessagesOneRowPerContactOpensTheChat() throws Exception {
		start();
		// ZHANG sends this phone's user one message through the server before the tab is opened.
		neighbour(ZHANG, "/message/postMessage/", "&toUserId=" + myUserId() + "&text=自行车要吗？");
		phone.tab("My");
		phone.tab("MyMessage");
		phone.tap("btnNavRefreshMine");
		assertEquals(1, rows("myMessageListView"));
		assertEquals("张阿姨", text("mymessage_name"));
		// There is one row per contact, with 1 new and 1 in all; opening the chat lists that
		// message, and back on the list the new count is 0 again.
		assertEquals("1", text("mymessage_new"));
		assertEquals("1", text("mymessage_sum"));
		phone.row("myMessageListView", 0);
		assertEquals(1, rows("chatListListView"));
		phone.back();
		assertEquals("0", text("mymessage_new"));
	}

	@Test
	public void job10NewMessagesArriveInTheBackground() throws Exception {
		start();
		tickFirstCommunity();
		phone.row("lstviewMessage", 1);
		phone.tap("btnConnection");
		neighbour(ZHANG, "/message/postMessage/", "&toUserId=" + myUserId() + "&text=还在，来看看吧");
		// Waiting 10 seconds lets the background check fetch the message into the open chat.
		phone.waitFor(10000);
		assertEquals(1, rows("chatListListView"));
		NotificationManager nm = (NotificationManager) homeBasic.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(NotificationBroadcast.NOTIFICATION_ID);
		// The notification's title is checked word for word and its intent opens HomeBasic; the
		// next alarm is due within 10 seconds, so the checks continue.
		assertEquals("您有1条信息未读", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(HomeBasic.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(phone.nextAlarmIn() <= 10000);
	}

	@Test
	public void job11SquareListsHotCommunitiesAndOpensTheirInformations() throws Exception {
		start();
		phone.tab("square");
		phone.row("MartCommunityListView", 1);
		assertEquals("幸福里", text("hot_txtCommunity"));
		// The second hot community opens with a page of 20 rows, and its first row opens the
		// detail with that information's text.
		assertEquals(20, rows("hot_lstviewMessage"));
		phone.row("hot_lstviewMessage", 0);
		assertEquals("旧书一本，第21本", text("txtIntroduce"));
	}

	@Test
	public void job12MoreSendsFeedbackAndInstallsTheNewVersion() throws Exception {
		start();
		phone.tab("More");
		phone.tap("layoutSettings");
		// Settings only shows the notyet toast; feedback must not be empty and, once sent, leaves
		// no app thread waiting in a looper.
		assertEquals(homeBasic.getString(R.string.notyet), toast());
		phone.tap("moreFeedBack");
		phone.tap("btnPostFeedBack");
		assertEquals(homeBasic.getString(R.string.contentCannotNull), toast());
		phone.type("edtFeedBackContent", "很好用");
		phone.tap("btnPostFeedBack");
		assertTrue(toast().contains(homeBasic.getString(R.string.feedbackSubmitSuccess)));
		assertFalse(appThreadWaitsInALooper());
		phone.back();
		phone.tap("moreAccount");
		phone.tap("updateMyInfo_");
		phone.type("inputMyUserName", "小王");
		phone.dialog("positive");
		// The new name shows on the account screen, and the server returns it for this phone's
		// imei.
		assertEquals("小王", text("myInfo_userName"));
		assertTrue(neighbour(phone.imei, "/user/getUserInfo", "").contains("\"userName\":\"小王\""));
		phone.back();
		phone.tap("layoutAbout");
		assertEquals(About.class, phone.current().getClass());
		phone.back();
		phone.tap("layoutCheckNewVersion");
		phone.dialog("positive");
		// The last intent sent outside the app carries the APK type, as IOHelper.openFile sets it.
		assertEquals("application/vnd.android.package-archive", phone.outside.get(phone.outside.size() - 1).getType());
	}

	@Test
	public void job13BackKeyAsksBeforeLeavingFromTheEmptyLists() throws Exception {
		start();
		phone.back();
		// Back from Home asks before quitting, and the negative button keeps the app running.
		assertEquals(homeBasic.getString(R.string.quitProgramComfirm), dialogMessage());
		phone.dialog("negative");
		assertFalse(homeBasic.isFinishing());
		phone.tab("My");
		// With nothing collected or published, both My lists show their empty state.
		assertTrue(phone.view("txtNoMessageMyCollect").isShown());
		phone.tab("MyPublish");
		assertTrue(phone.view("txtNoMessageMyPublish").isShown());
		phone.tap("btnPublishNoMessageMyPublish");
		phone.type("edtPublishPrice", "1");
		phone.back();
		// With a price typed, leaving Publish asks first, and confirming returns to MyPublish.
		assertEquals(homeBasic.getString(R.string.quitPublish), dialogMessage());
		phone.dialog("positive");
		assertEquals(MyPublish.class, phone.current().getClass());
		phone.back();
		assertEquals(homeBasic.getString(R.string.quitProgramComfirm), dialogMessage());
		phone.dialog("positive");
		// The quit question comes again from MyPublish, and confirming finishes HomeBasic.
		assertTrue(homeBasic.isFinishing());
	}

	@Test
	public void job14WelcomePagesOpenTheirOwnPage() throws Exception {
		// This test uses a fresh Phone without start: each welcome activity is launched directly
		// and must show its own page counter, i of 3.
		phone = new Phone();
		String[] pages = { "1 / 3", "2 / 3", "3 / 3" };
		Class<?>[] welcome = { Welcome1Activity.class, Welcome2Activity.class, Welcome3Activity.class };
		for (int i = 0; i < 3; i++) {
			phone.launch(welcome[i].asSubclass(Activity.class), new Intent());
			assertTrue(phone.describe(), phone.describe().contains(pages[i]));
		}
	}

	@Test
	public void job15CaptureImageTakesAPictureAndReturnsItsPath() throws Exception {
		phone = new Phone();
		// The width and lenth extras set the picture size, and 320 must come back as the shown
		// bitmap's width.
		Intent intent = new Intent().putExtra("width", "320").putExtra("lenth", "240");
		Activity capture = phone.launch(CaptureImage.class, intent);
		// Back from the background: a new surface opens the camera again.
		SurfaceView view = (SurfaceView) phone.view("sView");
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(view.getHolder());
			callback.surfaceCreated(view.getHolder());
		}
		// The camera key takes a picture and brings up the save dialog.
		phone.key("CAMERA");
		// The save dialog dismissed with back leaves the preview running for the next picture.
		ShadowDialog.getLatestDialog().cancel();
		phone.settle();
		assertTrue(((ShadowCamera) Shadow.extract(((CaptureImage) capture).camera)).isPreviewing());
		phone.key("CAMERA");
		ImageView shown = (ImageView) phone.view("show");
		assertEquals(320, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// Naming it "1" and confirming gives result code 2 and a path ending in image1.jpg, so the
		// typed name sits between "image" and ".jpg", and the file must not be empty.
		phone.type("phone_name", "1");
		phone.dialog("positive");
		assertEquals(2, shadowOf(capture).getResultCode());
		String path = shadowOf(capture).getResultIntent().getStringExtra("bitmap");
		assertTrue(path.endsWith("image1.jpg"));
		assertTrue(new File(path).length() > 0);
	}
}
