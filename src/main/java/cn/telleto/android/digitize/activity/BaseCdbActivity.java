/*
 * On every resume this base starts a dictionary loading thread unless one is already running, and
 * maps the thread's events to hooks for subclasses. Start and failure go to abstract methods,
 * progress refreshes the user state, and success calls onCdbFinished.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;

import app.wordbook.list.DictionaryLoadThread;

import cn.telleto.android.digitize.tools.Logger;

public abstract class BaseCdbActivity extends BaseWordActivity {

	private DictionaryLoadThread cdbLoadThread;

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before super.onDestroy, which dismisses it as well.
		dismissLoadingDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		scheduleCdbLoad();

	}

	public void scheduleCdbLoad() {
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				startCdbLoading();
			}
		}, 0L);
	}

	/**
	 * Runs from the thread's onPrepared: it re-reads the user state and updates the player's cache
	 * flag.
	 */
	public void onCdbProgress() { // 在加载词库期间
		refreshUserState();
		if (imageLoader != null) {
			imageLoader.setUseCache(loggedIn);
		}
	}

	public abstract void onCdbReady();

	public abstract void onCdbFailed();

	public abstract void onCdbFinished();

	private void startCdbLoading() {
		// The null check prevents a second thread. Both the success and failure callbacks clear
		// the field, so a later resume can load again.
		if (cdbLoadThread == null) {
			Logger.debug("BaseCdbActivity", "加载词库包线程启动");
			cdbLoadThread = new DictionaryLoadThread();
			cdbLoadThread.setListener(new DictionaryLoadThread.LoadListener() {

				@Override
				public void onLoadSuccess() {
					cdbLoadThread = null;
					onCdbFinished();
					cdbLoadThread = null;
					Logger.debug("BaseCdbActivity", "加载词库包线程结束");
				}

				@Override
				public void onPrepared() {
					Logger.debug("BaseCdbActivity", "加载词库包线程正在努力做事...");
					onCdbProgress();
				}

				@Override
				public void onLoadFailure() {
					cdbLoadThread = null;
					onCdbFailed();
					Logger.debug("BaseCdbActivity", "加载词库包线程异常");
				}

				@Override
				public void onLoadStart() {
					onCdbReady();
				}
			});
			cdbLoadThread.start();
			Logger.debug("BaseCdbActivity", "cdbLoadThread start");
		}
	}
}
