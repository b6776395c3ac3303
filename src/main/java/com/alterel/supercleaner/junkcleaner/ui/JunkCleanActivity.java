/*
 * Scans for junk in two background tasks, one for package caches and one for files, sorts what
 * they find into five groups shown in an expandable list, and deletes the rows the user leaves
 * checked. The tasks report through uiHandler using integer message codes, and the handler sets
 * done flags. Two of those flags gate refreshScanResults, which finishes the scan screen, and the
 * other two gate playFinishAnimation, which runs after cleaning. The required order is onCreate,
 * then initViews to build the handler, groups and adapter, then startScan; the clean button later
 * runs startClean on a new thread. The categories map is shared by the scan callbacks, the clean
 * thread and the list adapter.
 */
package com.alterel.supercleaner.junkcleaner.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.CacheClearGuideDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.junk.adapter.JunkExpandableAdapter;
import com.alterel.supercleaner.junk.callback.ScanCallback;
import com.alterel.supercleaner.junk.model.JunkGroup;
import com.alterel.supercleaner.junk.model.JunkItem;
import com.alterel.supercleaner.junk.task.FileScanTask;
import com.alterel.supercleaner.junk.task.PackageCacheScanTask;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.junkcleaner.ui.widget.JunkHeaderView;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.ui.DustbinView;
import com.alterel.supercleaner.ui.MyButton;
import com.alterel.supercleaner.view.activity.ThankYouActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Receives onSelectionChanged from the adapter it passes itself to in initViews, so the header
 * size can follow the user's checks.
 */
public class JunkCleanActivity extends AppCompatActivity
		implements JunkExpandableAdapter.SelectionListener {

	private JunkHeaderView headerView;

	/**
	 * Built over the same categories map the scans fill, so notifyDataSetChanged is enough to show
	 * new rows without rebuilding it.
	 */
	private JunkExpandableAdapter junkAdapter;

	/**
	 * cacheScanDone and fileScanDone gate refreshScanResults. cacheClearDone and
	 * junkDeleteDone gate playFinishAnimation.
	 */
	private  boolean cacheScanDone = false;
	private  boolean cacheClearDone = false;
	private  boolean fileScanDone = false;
	private  boolean junkDeleteDone = false;

	/**
	 * Set in onCreate just before startScan so the scan is started once, and cleared again by
	 * refreshScanResults when both scans have reported.
	 */
	private boolean scanStarted = false;

	/**
	 * Fixed keys 0 to 4 (cache, apk, temp/log, large file, downloads); startClean,
	 * hasSelectedFiles and the scan callbacks index them directly, so every key must exist before
	 * a scan starts.
	 */
	private HashMap<Integer, JunkGroup> categories = null;

	private ExpandableListView junkList;

	private MyButton cleanButton;
	private TextView finishText;
	private DustbinView dustbinView;
	private ImageView finishImage;
	private RelativeLayout mainContent;
	private boolean fromNotification;
	private Toolbar toolbar;
	private LottieAnimationView successAnimation;
	private PreferenceStore prefs;
	private Handler uiHandler;

	/**
	 * Static, so it outlives this instance; cleared in initCategories through resetState and set
	 * once both scans are done.
	 */
	public static boolean scanFinished = false;

	/**
	 * Runs on a plain thread and reports only through uiHandler; the finish animation needs both
	 * 4352 (cache clear done) and 4354 (junk delete done) to arrive.
	 */
	private void startClean() {
		new Thread(new Runnable() {
			@Override public void run() {
				ArrayList<String> packageNames = new ArrayList<>();
				for(JunkItem junkItem : categories.get(0).getItems()) {
					if (junkItem.isChecked() && junkItem.getPackageName() != null) {
						packageNames.add(junkItem.getPackageName());
					}
				}
				// With no checked cache rows, 4352 is posted directly so cacheClearDone is still
				// set and playFinishAnimation is not blocked waiting for a clear that never runs.
				if (packageNames.size() > 0) {
					SizeFormatter.clearCache(packageNames, uiHandler);
				} else {
					uiHandler.obtainMessage(4352).sendToTarget();
				}
				// Checked rows from groups 1 to 4 are gathered into one list, so a single
				// deleteJunk call handles apk, temp/log, large and download files together.
				ArrayList<JunkItem> junks = new ArrayList<>();

				for(JunkItem junkItem : categories.get(1).getItems()) {
					if (junkItem.isChecked()) {
						junks.add(junkItem);
					}
				}

				for(JunkItem junkItem : categories.get(2).getItems()) {
					if (junkItem.isChecked()) {
						junks.add(junkItem);
					}
				}

				for(JunkItem junkItem : categories.get(3).getItems()) {
					if (junkItem.isChecked()) {
						junks.add(junkItem);
					}
				}

				for(JunkItem junkItem : categories.get(4).getItems()) {
					if (junkItem.isChecked()) {
						junks.add(junkItem);
					}
				}

				SizeFormatter.deleteJunk(junks, uiHandler);
			}
		}
		).start();
	}

	/**
	 * Sums only rows that are checked and selectable. totalSize, by contrast, counts every group's
	 * full size.
	 */
	private long selectedSize() {
		long size = 0;
		for(JunkGroup group : categories.values()) {
			// Groups whose size is 0 are skipped; for example, an empty downloads group adds
			// nothing even if it holds rows.
			if(group.getSize() > 0 && group.getItems().size() >= 0) {
				for(JunkItem junkItem : group.getItems()) {
					if (junkItem.isChecked() && junkItem.isSelectable()) {
						size += junkItem.getSize();
					}
				}
			}
		}
		return size;
	}

	/**
	 * Shown in the header while the scan runs and when it finishes; selectedSize replaces it once
	 * the user changes checks.
	 */
	private long totalSize() {
		long size = 0;
		for(JunkGroup group : categories.values()) {
			size += group.getSize();
		}
		return size;
	}

	@SuppressLint("HandlerLeak")
	private void initViews() {
		mainContent = (RelativeLayout) findViewById(R.id.main_junk_content);
		finishText = (TextView) findViewById(R.id.tv_finish_clean);
		successAnimation=(LottieAnimationView)findViewById(R.id.animation_success);

		// Progress messages posted by the scan and clean tasks
		uiHandler = new Handler() {
			// The handler was made with the no-argument constructor on the main thread during
			// onCreate, so this runs on the UI thread and can touch views even though the tasks
			// post from elsewhere.
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any exception thrown while updating the UI is printed and dropped, so a bad
				// message does not end the activity.
				try {
					switch (msg.what) {
						// Scan-start notice from the cache task; it needs no UI change.
						case 4097:

							return;
						// One message per cache entry found: the header shows the package being
						// scanned and the running total of all groups.
						case 4098:
							headerView.headerTitle.setText(getResources().getString(R.string.junk_header_scanning) + ((JunkItem) msg.obj).getPackageName());
							headerView.sizeView.setText(SizeFormatter.formatSize(JunkCleanActivity.this, totalSize()));
							break;
						// Cache scan done, either from the task or from the permission-denied path
						// in startScan; refreshScanResults finishes only once the file scan is
						// also done.
						case 4099:
							cacheScanDone = true;
							refreshScanResults();
							break;

						case 4130:
							headerView.headerTitle.setText(getResources().getString(R.string.junk_header_scanning) + ((JunkItem)msg.obj).getPath());
							headerView.sizeView.setText(SizeFormatter.formatSize(JunkCleanActivity.this, totalSize()));
							break;

						case 4131:
							fileScanDone = true;
							refreshScanResults();
							break;

						// Cache clearing done; playFinishAnimation returns early until 4354 has
						// also set junkDeleteDone.
						case 4352:
							cacheClearDone = true;
							playFinishAnimation();
							Bundle data = msg.getData();
							if (data != null) {
								data.getBoolean("hanged", false);
							}
							break;

						case 4354:
							junkDeleteDone = true;
							playFinishAnimation();
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		finishImage = (ImageView) findViewById(R.id.img_finish_clean);
		dustbinView = (DustbinView) findViewById(R.id.dustbinView);
		cleanButton = (MyButton) findViewById(R.id.do_junk_clean);
		cleanButton.setEnabled(false);
		cleanButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Disabled first so a second tap cannot start a second clean; the confirm dialog's
				// left button turns it back on.
				cleanButton.setEnabled(false);
				if (hasSelectedFiles()) {
					showDeepCleanConfirm();
				}else {
					startClean();
				}
			}
		});
		// Must run after cleanButton is assigned, since it disables the button, and before the
		// adapter is built from the map it creates.
		initCategories();
		junkList = (ExpandableListView) findViewById(R.id.junk_list);
		headerView = new JunkHeaderView(this, junkList);
		junkList.addHeaderView(headerView);
		junkList.setGroupIndicator(null);
		junkList.setChildIndicator(null);
		junkList.setDividerHeight(0);
		junkList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				JunkItem child =
						(JunkItem) junkAdapter.getChild(groupPosition, childPosition);
				// On Android O and newer, a selectable cache row opens a guide dialog rather than
				// being cleared from here.
				if (groupPosition == 0 && child
						.isSelectable()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						CacheClearGuideDialog guideDialog = new CacheClearGuideDialog(JunkCleanActivity.this, child);
						guideDialog.show();
					}
				}
				// A non-selectable row outside group 1 acts as a header. Clicking it flips
				// shown on the run of selectable rows after it, up to the next
				// non-selectable row.
				if (groupPosition != 1 && !child.isSelectable() && (
						groupPosition != 5
								|| child.isSelectable()
								|| child.getPath() == null)) {
					// Walks forward from the clicked row and stops at the first non-selectable
					// sibling, so only the run directly below it is shown or hidden.
					int count = junkAdapter.getChildrenCount(groupPosition);
					for (int i = childPosition + 1; i < count; i++) {
						JunkItem sibling =
								(JunkItem) junkAdapter.getChild(groupPosition, i);
						if (!sibling.isSelectable()) {
							break;
						}
						sibling.setShown(!sibling.isShown());
					}
					junkAdapter.notifyDataSetChanged();
					return false;
				} else {
					// Every other row just shows its path, if it has one, as a toast.
					if (child.getPath() != null) {
						Toast.makeText(JunkCleanActivity.this, child.getPath(), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			}
		});
		junkAdapter = new JunkExpandableAdapter(categories, this, this);
		junkList.setAdapter(junkAdapter);
	}

	/**
	 * True when group 3 or 4 has any checked item.
	 */
	private boolean hasSelectedFiles() {
		ArrayList<JunkItem> junks = new ArrayList<>();
		for(JunkItem junkItem : categories.get(3).getItems()) {
			if (junkItem.isChecked()) {
				junks.add(junkItem);
			}
		}

		for(JunkItem junkItem : categories.get(4).getItems()) {
			if (junkItem.isChecked()) {
				junks.add(junkItem);
			}
		}
		if (junks.isEmpty()) {
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Starts a fresh set of five empty groups and clears the done flags for cache scan and cache
	 * clear along with scanStarted.
	 */
	private void initCategories() {
		resetState();
		scanStarted = false;
		cacheScanDone = false;
		cacheClearDone = false;
		categories = new HashMap<>();
		cleanButton.setEnabled(false);

		JunkGroup cache = new JunkGroup(getString(R.string.cache_clean), R.drawable.rubbish_cache);
		categories.put(0, cache);

		JunkGroup apk = new JunkGroup(getString(R.string.apk_clean), R.drawable.rubbish_apk);
		categories.put(1, apk);

		JunkGroup app = new JunkGroup(getString(R.string.more_clean), R.drawable.rubbish_more);
		categories.put(2, app);

		JunkGroup large = new JunkGroup(getString(R.string.large_file_clean), R.drawable.rubbish_bigfile);
		// Large-file and download groups are created with setSelected(false), unlike groups 0 to
		// 2; the clean button asks for confirmation whenever either has a checked row.
		large.setSelected(false);
		categories.put(3, large);

		JunkGroup downloads = new JunkGroup(getString(R.string.download_clean), R.drawable.rubbish_download);
		downloads.setSelected(false);
		categories.put(4, downloads);
	}

	private void resetState() {
		scanFinished = false;
	}

	private void setupToolbar() {

		// The status bar colour can only be set on Lollipop or newer, so older devices keep the
		// default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
		final TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbarTitle.setText(getResources().getString(R.string.title_activity_junk_clean));
	}

	/**
	 * Shown only when large or download files are checked; the right button goes ahead with
	 * startClean and the left one re-enables the clean button without cleaning.
	 */
	private void showDeepCleanConfirm(){
		ActionDialog dialog = new ActionDialog(this);
		dialog.setCancelable(false);
		dialog.setTitleVisible(false);
		dialog.setMessageRes(R.string.dialog_deep_clean_big_file_confirm_title);
		dialog.setImage(R.drawable.ic_garbage);
		dialog.setButtonListener(new DialogActionListener() {
			@Override
			public void onRightClick() {
				startClean();
			}

			@Override
			public void onLeftClick() {
				cleanButton.setEnabled(true);
			}
		});
		dialog.show();
	}

	private void startScan() {
		// Without usage access on Android O or newer the cache scan is not run; the user is sent
		// to the settings screen instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				&& !DeviceUtils.hasUsageStatsPermission(this)) {
			ActionDialog dialog = new ActionDialog(this);
			dialog.setCancelable(false);
			dialog.setTitleVisible(true);
			dialog.setTitleRes(R.string.title_activity_junk_clean);
			dialog.setMessage(getString(R.string.dialog_usage_access_permission_message));
			View content =
					getLayoutInflater().inflate(R.layout.view_battery_master_guide, null);
			dialog.addContentView(content);
			dialog.setRightButtonText(R.string.grant_permission);
			dialog.setButtonListener(new DialogActionListener() {
				@Override
				public void onRightClick() {
					DeviceUtils.openUsageAccessSettings(JunkCleanActivity.this);
				}

				@Override public void onLeftClick() { }
			});
			dialog.show();

			// Marks the cache group as scanned with no items and posts 4099 so that
			// refreshScanResults can still complete when the file scan ends.
			categories.get(0).scanned = true;
			uiHandler.sendEmptyMessage(4099);
		}else {
			PackageCacheScanTask cacheScanTask = new PackageCacheScanTask(new ScanCallback() {
				@Override public void onScanStarted() {
					uiHandler.obtainMessage(4097).sendToTarget();

				}

				@Override
				public void onItemFound(JunkItem junkItem) {
					Message msg =
							uiHandler.obtainMessage(4098);
					msg.obj = junkItem;
					msg.sendToTarget();
				}

				@Override
				public void onScanFinished(ArrayList<JunkItem> junks) {
					JunkGroup cache = categories.get(0);
					cache.getItems().addAll(junks);
					// Sorting and then reversing leaves the cache rows in the reverse of
					// JunkItem's natural order.
					Collections.sort(cache.getItems());
					Collections.reverse(cache.getItems());
					for(JunkItem junkItem : junks) {
						cache.setSize(cache.getSize() + junkItem.getSize());
					}
					cache.scanned = true;

					uiHandler.sendEmptyMessage(4099);
				}
			});
			cacheScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// The threshold string is chosen by the saved index, with index 1 used when nothing is
		// stored.
		String value =
				getResources().getStringArray(R.array.junk_clean_big_file_threshold)[PrefUtils
						.getInt(prefs, "key_big_file_threshold", 1)];
		// Drops the last two characters and converts the rest to bytes; for example, an entry
		// "20MB" gives 20 * 1024 * 1024 = 20971520. The product is an int, so only numbers up to
		// 2047 fit.
		final int sizeLimit = Integer.parseInt(value.substring(0, value.length() - 2)) * 1024 * 1024;

		FileScanTask fileScanTask = new FileScanTask(this, new ScanCallback() {
			@Override public void onScanStarted() {
				uiHandler.obtainMessage(4129).sendToTarget();
			}

			@Override
			public void onItemFound(JunkItem junkItem) {
				Message msg =
						uiHandler.obtainMessage(4130);
				msg.obj = junkItem;
				msg.sendToTarget();
			}

			@Override
			public void onScanFinished(ArrayList<JunkItem> junks) {
				for (JunkItem junkItem : junks) {
					// Each result is classified by its first child's path and size, but all of its
					// children move into the chosen group together.
					String path = junkItem.getChildren().get(0).getPath();
					long size = junkItem.getChildren().get(0).getSize();

					// 0 cache, 1 apk, 2 temp/log, 3 large file, 4 downloads
					int category = 0;
					// The tests run in order, so the extension wins: a 500 MB file ending in .log
					// lands in group 2, not 3. A path matching no test falls to group 0, beside
					// the caches.
					if (path.endsWith(".apk") || path.endsWith(".xapk")) {
						category = 1;
					} else if (path.endsWith(".tmp") || path.endsWith(".temp") || path.endsWith(".log")) {
						category = 2;
					} else if (size >= sizeLimit) {
						category = 3;
					} else if (path.contains(Environment.DIRECTORY_DOWNLOADS)) {
						category = 4;
					}
					JunkGroup junkGroup = categories.get(category);
					junkGroup.getItems().addAll(junkItem.getChildren());
					// The group total grows by the parent item's size, not by summing its
					// children.
					junkGroup.setSize(junkGroup.getSize() + junkItem.getSize());
					junkGroup.scanned = true;

				}
				// Posted after every item has been placed, so refreshScanResults sees the complete
				// groups.
				uiHandler.sendEmptyMessage(4131);
			}
		}, sizeLimit);
		fileScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Type 0 turns from 360 to 0 degrees (counter-clockwise); any other value turns from 0 to 360.
	 * Both pivot on the view's centre and take 2000 ms at a constant rate.
	 */
	private RotateAnimation createRotateAnimation(int type) {
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		if (type == 0) {
			rotateAnimation = new RotateAnimation(360, 0,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
		}
		rotateAnimation.setDuration(2000);
		rotateAnimation.setInterpolator(this,
				android.R.anim.linear_interpolator);

		return rotateAnimation;
	}

	private void playFinishAnimation() {
		// Both the cache clear and the junk delete must be done; the first of the two messages to
		// arrive returns here.
		if (!cacheClearDone || !junkDeleteDone) {
			return;
		}
		// Records when the clean finished, in epoch milliseconds, under last_time_clean.
		PrefUtils.putLong(prefs, "last_time_clean", System.currentTimeMillis());
		finishImage.setVisibility(View.VISIBLE);
		RotateAnimation rotateAnimation =
				createRotateAnimation(0);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the spin ends, the list, button and spinner image zoom out and hide while
				// the dustbin animation plays.
				Animation imageZoomOut = AnimationUtils.loadAnimation(JunkCleanActivity.this, R.anim.anim_zoom_out);
				Animation listZoomOut = AnimationUtils.loadAnimation(JunkCleanActivity.this, R.anim.anim_zoom_out);
				Animation buttonZoomOut = AnimationUtils.loadAnimation(JunkCleanActivity.this, R.anim.anim_zoom_out);
				finishImage.setAnimation(imageZoomOut);
				dustbinView.playAnimation();

				junkAdapter.notifyDataSetChanged();
				junkList.setVisibility(View.GONE);
				junkList.setAnimation(listZoomOut);
				cleanButton.setVisibility(View.GONE);
				cleanButton.setAnimation(buttonZoomOut);
				finishImage.setVisibility(View.GONE);
				mainContent.setBackgroundColor(getResources().getColor(R.color.local_white));
			}

			@Override public void onAnimationRepeat(Animation animation) {

			}
		});
		finishImage.startAnimation(rotateAnimation);
		dustbinView.setVisibility(View.VISIBLE);
		// When the dustbin finishes, it is hidden and the finish text drops in with the success
		// animation.
		dustbinView.setAnimationListener(new DustbinView.DustbinAnimationListener() {
			@Override public void onAnimationStarted() {

			}

			@Override
			public void onAnimationFinished() {
				dustbinView.setVisibility(View.GONE);
				finishText.setVisibility(View.VISIBLE);
				Animation dropInAnimation = AnimationUtils.loadAnimation(JunkCleanActivity.this, R.anim.anim_top_down);
				finishText.setAnimation(dropInAnimation);
				successAnimation.setVisibility(View.VISIBLE);
			}

			@Override public void onLidOpened() {

			}

			@Override public void onJunkDropped() {

			}

			@Override public void onLidClosed() {

			}
		});

	}

	private void refreshScanResults() {
		// Runs after the second of 4099 and 4131, whichever arrives last; notifyDataSetChanged
		// below runs on both calls.
		if (cacheScanDone && fileScanDone) {
			scanStarted = false;
			scanFinished = true;
			JunkGroup cache = categories.get(0);
			// Rebuilds the cache group as a flat list in which each parent row is followed
			// directly by its children, which is the layout the child-click handler walks.
			ArrayList<JunkItem> parentItems = cache.getItems();
			cache.setItems(new ArrayList<JunkItem>());
			for(JunkItem parent : parentItems) {
				cache.getItems().add(parent);
				if (parent.getChildren() != null) {
					cache.getItems().addAll(parent.getChildren());
				}
			}
			String size = SizeFormatter.formatSize(this, totalSize());
			headerView.sizeView.setText(size);
			headerView.headerTitle.setText(getResources().getString(R.string.junk_found) + size);
			headerView.headerTitle.setGravity(Gravity.CENTER);
			// The clean button stays disabled until both scans have reported.
			cleanButton.setEnabled(true);
		}

		junkAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSelectionChanged() {
		// Guards against a selection change arriving before initViews has created the header.
		if (headerView != null) {
			String size = SizeFormatter.formatSize(this, selectedSize());
			headerView.sizeView.setText(size);
		}

	}

	@Override
	public void onBackPressed() {
		// When opened from a notification, Back goes on to the thank-you screen and closes this
		// one instead of returning to the previous screen.
		if(fromNotification) {
			Intent intent = new Intent(this, ThankYouActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.junk_activity_junk_clean);
		// prefs must be loaded before the language, toolbar and scan steps, since startScan reads
		// the big-file threshold from it.
		prefs = DeviceUtils.getPreferences(this);
		DeviceUtils.setAppLanguage(this,
				PrefUtils.getString(prefs, "my_battery_saver_language",
						"default"));

		setupToolbar();
		AdManager.getInstance(this);
		//get the parameters from Intent
		Bundle bundle = getIntent().getExtras();
		// Without extras, fromNotification stays false and the interstitial is shown below.
		if (bundle != null) {

			fromNotification =
					bundle.getBoolean("request_feature_from_notification");
		}

		// Must come before startScan, which posts to uiHandler and writes into categories, both
		// created here.
		initViews();

		if (!scanStarted) {
			scanStarted = true;
			startScan();
		}

		DeviceUtils.incrementFeatureUseCount(this);
		// The interstitial is skipped when the screen was opened from a notification.
		if(!fromNotification) {
			AdManager.getInstance(this).showInterstitial(null);
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app_monitor_main, menu);
		return true;
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Only asks the VM to collect; the collection may not happen.
		Runtime.getRuntime().gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.settings:
			Intent intent =
					new Intent(this, JunkCleanSettingsActivity.class);
			// Opens the junk-clean settings screen with request code 1.
			startActivityForResult(intent, 1);
			return true;
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
