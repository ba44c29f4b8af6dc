/*
 * Shows a list of hot communities under a fixed header row and opens HotActivity for a tapped row.
 * onCreate builds the views and the thread pool, then submits one GetMartListThread. That thread
 * fetches the list into the shared result field off the main thread and posts an empty message.
 * getMartHandler, created on the main thread, then builds a SquareAdapter from result when it
 * succeeded. setUpViews must run before the submit because it creates the executor, and onDestroy
 * shuts the pool down.
 */
package com.qualevio.weilin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualevio.business.CommunityController;
import com.qualevio.entities.Community;
import com.qualevio.entities.HttpResult;
import com.qualevio.tools.DialogHelper;
import com.qualevio.tools.HttpHelper;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Square extends ActivityBase
{
	/**
	 * Kept so anonymous and inner classes can reach the activity as a Context.
	 */
	private Context context = this;
	
	private ListView martListView;
	private List<Community> martInforList;
	private List<Community> martInforListAdd;
	private SquareAdapter MartAdapter;
	private LinearLayout list_header_mart;

	private Handler getMartHandler;
	
	private static int THREADPOOL_SIZE = 5;
	private ExecutorService executorService;
	
	/**
	 * Written by the worker thread in refreshMartList and read by getMartHandler; it starts as a
	 * new HttpResult so it is not null when the handler reads it.
	 */
	HttpResult result;
	DialogHelper dialogHelper;
	
	boolean flag;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square);
	
		result = new HttpResult();
		dialogHelper = new DialogHelper(this);
		
		
		setUpViews();
		// Created on the main thread so handleMessage runs there, where the list view may be
		// changed.
		getMartHandler = new getMartHandler();
		executorService.submit(new GetMartListThread());
		setOnlickeListeners();
	}

	private void setOnlickeListeners()
	{
		martListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				flag = new HttpHelper(context).CheckNetwork();
				if (flag)
				{
					Intent i = new Intent(context, HotActivity.class);
					// Position 0 is the header view added in setUpViews, so row n maps to
					// martInforList index n - 1; e.g. position 3 opens the community at index 2,
					// and tapping the header does nothing.
					if (position != 0)//headview
					{
						i.putExtra("communityID", martInforList.get(position - 1).communityID);
						i.putExtra("communityName", martInforList.get(position - 1).community);
						context.startActivity(i);
					}
				}
				else
				{
					dialogHelper.confirm(getString(R.string.networkUnAccessNote));
				}
			}
		});
	}

	private void setUpViews()
	{
		list_header_mart = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listheader_squarelstview, null);
		martListView = (ListView) findViewById(R.id.MartCommunityListView);
		martListView.addHeaderView(list_header_mart);
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
	}

	private void refreshMartList()
	{
		flag = new HttpHelper(context).CheckNetwork();
		if (flag)
		{
			CommunityController communityController = new CommunityController(context);
			// Only reached when a network is present; otherwise result keeps its previous value
			// and the handler still runs.
			result = communityController.getHotCommunity();
		}
		else
		{
			dialogHelper.confirm(getString(R.string.networkUnAccessNote));
		}
	}

	class GetMartListThread implements Runnable
	{
		public void run()
		{
			refreshMartList();
			Message msg = getMartHandler.obtainMessage();
			getMartHandler.sendMessage(msg);
		}
	}

	class getMartHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (result.isSuccess)
			{
				martInforListAdd = (List<Community>) result.object;
				// Both list fields then refer to the same list taken from the controller's result.
				martInforList = martInforListAdd;
				MartAdapter = new SquareAdapter(martInforList, context);
				martListView.setAdapter(MartAdapter);
				martListView.setSelection(0);
			}
		}
	}

	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(context);
		flag = new HttpHelper(context).CheckNetwork();
		if (!flag)
		{
			dialogHelper.confirm(getString(R.string.networkUnAccessNote));
		}
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy()
	{
		// Lets a fetch already submitted finish but accepts no new tasks.
		executorService.shutdown();
		super.onDestroy();
	}
}
