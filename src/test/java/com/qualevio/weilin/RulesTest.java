/*
 * Each test uses a fresh Phone, which resets the server to its seed and clears the app's data
 * directory. A test then either drives the screens through that phone or calls the app's
 * controllers and helpers directly with the application context. Controls are found by id name,
 * and messages are compared against the app's own string resources.
 */
package com.qualevio.weilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.qualevio.business.CommunityController;
import com.qualevio.business.InformationController;
import com.qualevio.business.MyMessageController;
import com.qualevio.entities.Community;
import com.qualevio.entities.Information;
import com.qualevio.stubs.Phone;
import com.qualevio.tools.DataBaseHelper;
import com.qualevio.tools.DialogHelper;
import com.qualevio.tools.FileOperateTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules, branches and error paths the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends PhoneTest {
	@Test
	public void unknownPlaceFailsToLocateAndTheButtonLocatesAgain() throws Exception {
		phone = new Phone();
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation unknown = new GsmCellLocation();
		unknown.setLacAndCid(1, 2);
		// Both location sources are made to fail before start: a cell the server does not know,
		// and a Wi-Fi scan with no access points.
		shadowOf(tm).setCellLocation(unknown);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		start(phone);
		assertEquals(app.getString(R.string.getLocationFail), toast());
		assertTrue(phone.view("btnGetLocationFirstPage").isShown());
		GsmCellLocation known = new GsmCellLocation();
		// This is the same cell that the Phone constructor sets, so locating again succeeds.
		known.setLacAndCid(4133, 17025);
		shadowOf(tm).setCellLocation(known);
		phone.tap("btnGetLocationFirstPage");
		tickFirstCommunity();
		assertEquals("阳光花园", text("txtCommunity"));
	}

	@Test
	public void publishNeedsAPictureADescriptionANumericPriceAndACommunity() throws Exception {
		start();
		phone.tab("Publish");
		// Each tap stops at the first missing field, checked in this order: picture, description,
		// price.
		phone.tap("btnPublish");
		assertEquals(homeBasic.getString(R.string.pictureCannotEmpty), toast());
		phone.tap("imgviewPublishPhotoFirst");
		// Item 0 of the picture dialog starts a request that the phone answers with its picture
		// file.
		phone.dialog("0");
		phone.tap("btnPublish");
		assertEquals(homeBasic.getString(R.string.descriptionCannotEmpty), toast());
		phone.type("edtPublishDescription", "九成新电饭锅");
		phone.tap("btnPublish");
		assertEquals(homeBasic.getString(R.string.priceCannotEmpty), toast());
		// A decimal price is refused as not numeric.
		phone.type("edtPublishPrice", "12.5");
		phone.tap("btnPublish");
		assertEquals(homeBasic.getString(R.string.priceMustBeNumber), toast());
		// No community chosen yet: the server refuses, and the form is kept.
		phone.type("edtPublishPrice", "80");
		phone.tap("btnPublish");
		assertEquals(homeBasic.getString(R.string.publishFailNote), dialogMessage());
		assertEquals("九成新电饭锅", text("edtPublishDescription"));
	}

	@Test
	public void noNewVersionIsToldAndNothingIsDownloaded() throws Exception {
		phone = new Phone();
		Context app = RuntimeEnvironment.getApplication();
		// Raises the installed versionCode before the app starts, so the check finds nothing
		// newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		start(phone);
		phone.tab("More");
		phone.tap("layoutCheckNewVersion");
		assertEquals(homeBasic.getString(R.string.noNewVersion), toast());
		// Nothing was asked of other apps of the phone, so no installer was started.
		assertTrue(phone.outside.isEmpty());
	}

	@Test
	public void updateServicePollsOftenThenBacksOffAndComesBackOnAMessage() throws Exception {
		start();
		SharedPreferences update = homeBasic.getSharedPreferences("UPDATE_SERVICE", 0);
		// ruquestTime counts polls in a row that found nothing, and the start has already polled
		// at least once.
		int misses = update.getInt("ruquestTime", 0);
		assertTrue(misses > 0);
		// While the count is below N, the next poll is at most SHORTTIME away, and each empty poll
		// adds 1.
		assertTrue(phone.nextAlarmIn() <= UpdateService.SHORTTIME);
		phone.waitFor(UpdateService.SHORTTIME);
		assertEquals(misses + 1, update.getInt("ruquestTime", 0));
		// Once the count is at N it stays there, and the alarm after it lies beyond SHORTTIME.
		update.edit().putInt("ruquestTime", UpdateService.N).commit();
		phone.waitFor(UpdateService.SHORTTIME);
		assertEquals(UpdateService.N, update.getInt("ruquestTime", 0));
		assertTrue(phone.nextAlarmIn() > UpdateService.SHORTTIME);
		// A message from the ZHANG neighbour to this user gives the next poll something to find.
		// The count drops to 0 and polling becomes short again.
		neighbour(ZHANG, "/message/postMessage/", "&toUserId=" + myUserId() + "&text=在吗");
		phone.waitFor(UpdateService.LONGTIME);
		assertEquals(0, update.getInt("ruquestTime", -1));
		assertTrue(phone.nextAlarmIn() <= UpdateService.SHORTTIME);
	}

	@Test
	public void closedInformationIsMarkedCannotBeCollectedOrClosedAgain() throws Exception {
		// LI's seed holds two published items, so MyPublish starts with two rows.
		start(new Phone(LI));
		tickFirstCommunity();
		phone.tab("My");
		phone.tab("MyPublish");
		phone.row("MyPublishListView", 0);
		phone.tap("btnCloseRelease");
		// Reopening the closed item shows its button as 已关闭. A second tap then leaves the detail
		// screen open instead of closing the item again.
		phone.row("MyPublishListView", 0);
		assertEquals("已关闭", text("btnCloseRelease"));
		phone.tap("btnCloseRelease");
		assertEquals(DetailMyPublish.class, phone.current().getClass());
		phone.back();
		phone.tap("btnNavRefreshMine");
		ListView mine = (ListView) phone.view("MyPublishListView");
		// After a refresh, only the closed row shows its status mark.
		assertTrue(mine.getChildAt(0).findViewById(R.id.StatusMyPublish).isShown());
		assertFalse(mine.getChildAt(1).findViewById(R.id.StatusMyPublish).isShown());

		phone.tab("Home");
		phone.row("lstviewMessage", 1);
		// Board row 1 is taken as the bicycle, and its id travels in the detail intent's
		// InformationId extra.
		int bicycle = phone.current().getIntent().getIntExtra("InformationId", 0);
		phone.back();
		// The owner closes it from another phone, so this board still lists it.
		neighbour(ZHANG, "/information/closePublish/", "&informationId=" + bicycle);
		phone.row("lstviewMessage", 1);
		assertEquals("已关闭", text("btnAddCollect"));
		phone.tap("btnAddCollect");
		// Collecting a closed item gives no success toast.
		assertFalse("收藏成功".equals(toast()));
		// Closed from the board, the own information leaves it.
		phone.back();
		phone.row("lstviewMessage", 0);
		phone.tap("btnCloseRelease");
		assertEquals(0, rows("lstviewMessage"));
	}

	@Test
	public void offlineWorkersKeepTheBoardAndShowTheirDialogsOnTheMainThread() throws Exception {
		start();
		tickFirstCommunity();
		final Home home = (Home) phone.current();
		// The id of the first cached item, read before the network goes away.
		final int newest = ((Information) new InformationController(home).getLocalInformation(new ArrayList<Information>(), 0, 1).object.get(0)).informationID;
		network(false);
		final List<Object> answers = new ArrayList<Object>();
		// The worker runs off the main thread. A Throwable is kept in answers, so the assertion
		// shows it instead of the thread dying unseen.
		Thread worker = new Thread() {
			public void run() {
				try {
					answers.add(new InformationController(home).refreshInformation(1, newest).object.size());
					new DialogHelper(home).confirm(home.getString(R.string.networkUnAccessNote));
				} catch (Throwable t) {
					answers.add(t);
				}
			}
		};
		worker.start();
		worker.join();
		// settle runs the main looper, where the dialog raised by the worker gets shown.
		phone.settle();
		// There is exactly one answer: without the network the refresh returned 2 items and did
		// not throw.
		assertEquals(Arrays.asList((Object) 2), answers);
		assertEquals(home.getString(R.string.networkUnAccessNote), dialogMessage());
	}

	@Test
	public void localCachesKeepTheirTextDropClosedInformationAndMarkTheCurrentCommunity() throws Exception {
		phone = new Phone();
		Context app = RuntimeEnvironment.getApplication();
		FileOperateTool files = new FileOperateTool();
		// A file that does not exist reads as the empty string.
		assertEquals("", files.readFile("none.txt"));
		files.writeFile("a.txt", "一段更长的文字");
		// The shorter second write replaces the whole file, so no tail of the longer text remains.
		files.writeFile("a.txt", "短");
		assertEquals("短", files.readFile("a.txt"));

		InformationController informations = new InformationController(app);
		// Fills the local cache from the server, and the seed gives two items.
		informations.refreshInformation(1, 0);
		List<Information> board = informations.getLocalInformation(new ArrayList<Information>(), 0, 1).object;
		assertEquals(2, board.size());
		// Dropping the first item by its id returns true, and only the bicycle text is left.
		assertTrue(informations.refreshMyLocalInformation(1, board.get(0).informationID));
		board = informations.getLocalInformation(new ArrayList<Information>(), 0, 1).object;
		assertEquals(1, board.size());
		assertEquals("八成新自行车，骑了一年", board.get(0).text);

		CommunityController communities = new CommunityController(app);
		// The argument is a query fragment that names communities 1 and 2.
		communities.postCommunity("&communityId=1&communityId=2");
		communities.setCurrentCommunity(1);
		List<Community> mine = communities.getConcernCommunityList().object;
		assertEquals(2, mine.size());
		// Only the community set as current carries the mark.
		assertTrue(mine.get(0).isCurrent);
		assertFalse(mine.get(1).isCurrent);
	}

	@Test
	public void databaseCountsNewAndAllMessagesOfEachContact() {
		Context app = RuntimeEnvironment.getApplication();
		// One helper inserts and then counts.
		DataBaseHelper counts = new DataBaseHelper(app);
		// Contact 7 gets two incoming messages, plus one sent by this user through
		// insertMyMessage; contact 8 gets one.
		counts.insert(1, 11, 7, "张阿姨", "from", 0, "在吗", "");
		counts.insert(1, 12, 7, "张阿姨", "from", 0, "自行车还要吗", "");
		counts.insertMyMessage(1, 13, 7, "张阿姨", "to", 0, "要的", "");
		counts.insert(1, 14, 8, "李师傅", "from", 0, "书架还在", "");
		// Sent messages are not new: contact 7 has 2 new of 3, and 2 + 1 = 3 are new across all
		// contacts.
		assertEquals(2, counts.getNew(7));
		assertEquals(3, counts.getSum(7));
		assertEquals(3, counts.getNew());
		// Marking message 11 of contact 7 as read changes 1 row, which leaves 1 new.
		assertEquals(1, counts.setReadTrue(11, 7));
		assertEquals(1, counts.getNew(7));
		// Gives 2, as many as there are contacts (7 and 8).
		assertEquals(2, new MyMessageController(app).getLocalMessageFromDataBase().size());
	}
}
