package com.qualevio.weilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.qualevio.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeBoardTest {
	@Test
	public void firstRunLocatesThePhoneAndShowsTheTickedCommunity() throws Exception {
		Phone phone = new Phone();
		phone.launch(HomeBasic.class, new Intent());
		System.out.println(phone.describe());
		phone.dialog("0");
		phone.dialog("positive");
		System.out.println(phone.describe());
		ListView board = (ListView) phone.view("lstviewMessage");
		assertTrue(board.getAdapter().getCount() >= 2);
	}
}
