/*
 * Shows a paged list of products near the user's saved coordinates, with swipe to refresh, a
 * location-settings panel and an add-product button. Coordinates live in Prefs as latitude and
 * longitude strings; requestLocation and LocationFixListener store or reuse them, then resetPaging
 * followed by loadProducts builds a server query from the saved SearchFilter. ProductPageCallback
 * appends each answered page to the list shared with the adapter and advances currentPage, and
 * ProductListScrollListener asks for the next page when the list end shows. Lifecycle callbacks
 * and activity results decide when to reload, using one-shot flags so a single return reloads
 * once.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quabelix.R;
import com.quabelix.adapter.ProductListAdapter;
import com.quabelix.cloud.CloudFunctions;
import com.quabelix.model.ItemCondition;
import com.quabelix.model.LocationScope;
import com.quabelix.model.Place;
import com.quabelix.model.Product;
import com.quabelix.model.SearchFilter;
import com.quabelix.model.UserProfile;
import com.quabelix.receiver.NotificationReceiver;
import com.quabelix.screen.activity.MessageQueries;
import com.quabelix.screen.activity.PreloadTask;
import com.quabelix.util.AddressLookup;
import com.quabelix.util.ConnectionUtils;
import com.quabelix.util.Logger;
import com.quabelix.util.Prefs;
import com.quabelix.view.Header;
import com.quabelix.view.RightIconType;
import com.quabelix.view.SlidingMenuController;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.wang.avi.AVLoadingIndicatorView;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	@InjectView(R.id.header) Header header;
	@InjectView(R.id.layout_swipe_refresh) SwipeRefreshLayout swipeRefreshLayout;
	@InjectView(R.id.lv_products) ListView lvProducts;
	@InjectView(R.id.tv_no_product) TextView tvNoProduct;
	@InjectView(R.id.progress_bar) AVLoadingIndicatorView progressBar;
	@InjectView(R.id.ll_location_service) LinearLayout llLocationService;
	@InjectView(R.id.btn_location_settings) Button btnLocationServiceSettings;
	@InjectView(R.id.btn_add_product) FloatingActionButton btnAddProduct;
	
	/**
	 * The scroll listener the add button installed on the list, read back in setupViews;
	 * ProductListScrollListener forwards every event to it. It stays null if reading it failed.
	 */
	AbsListView.OnScrollListener externalScrollListener;
	
	/**
	 * The same list object the adapter displays, so adding to it and calling notifyDataSetChanged
	 * updates the screen; resetPaging clears it in place.
	 */
	List<Product> products;
	ProductListAdapter productAdapter;
	
	/**
	 * True from the start of loadProducts until a page answer or an error arrives; while it is
	 * true, scrolling to the end starts no load.
	 */
	boolean isLoading;
	boolean noMoreProducts;
	/**
	 * 1-based number of the next page to query; the skip is (currentPage - 1) * pageSize, so page
	 * 3 skips 200 rows.
	 */
	int currentPage;
	/**
	 * Gates scroll-triggered loads; set from a non-empty saved latitude in onCreate and by each
	 * location fix.
	 */
	boolean hasLocation;
	
	private SlidingMenuController drawer;
	private final int locationRequestCode = 1001;
	private final int loginRequestCode = 1002;
	private final int addProductRequestCode = 1003;
	
	private Tracker tracker;
	/**
	 * skipRefresh, reloadOnResume and ignoreResume are one-shot flags: onResume consumes the first
	 * one that is set and skips its refresh for that resume.
	 */
	public boolean skipRefresh = false;
	boolean reloadOnResume = false;
	boolean ignoreResume = false;
	/**
	 * Static, so it outlives each instance; loadProducts returns at once while it is false, and
	 * resetPaging, onRefresh, onBackPressed and onResume set it back to true.
	 */
	public static boolean needsReload = true;
	/**
	 * Set in onCreate and onResume and cleared in onPause, so the foreground instance is reachable
	 * statically and is null while paused.
	 */
	public static boolean isResumed = false;
	public static MainActivity currentInstance;
	
	private int pageSize = 100;
	
	/**
	 * Loads the next page of products around the saved location.
	 * @param showProgress whether to show the progress bar while loading
	 * @param applyFilter whether to apply the saved search filter
	 * @param clearProducts whether to clear the current list first
	 */
	final void loadProducts(final boolean showProgress, final boolean applyFilter, boolean clearProducts) {
		if (!needsReload) {
			return;
		}
		isLoading = true;
		// Favorites show for regular users and for other users with a verified email; an
		// unverified non-regular user gets none, and with no signed-in user the adapter keeps its
		// last setting.
		final UserProfile u = (UserProfile) UserProfile.getCurrentUser();
		if (null != u) {
			if (u.isRegularUser()) {
				if (null != productAdapter) {
					productAdapter.setShowFavorite(true);
				}
				
			} else {
				if (u.isEmailVerified()) {
					if (null != productAdapter) {
						productAdapter.setShowFavorite(true);
					}
				} else {
					if (null != productAdapter) {
						productAdapter.setShowFavorite(false);
					}
				}
			}
		}
		
		tvNoProduct.setVisibility(View.GONE);
		String latitudeString = Prefs.getString("latitude", "");
		String longitudeString = Prefs.getString("longitude", "");
		// Without coordinates nothing is queried, and the location panel shows while location is
		// off. Returns with isLoading still true, so scroll-triggered loads stay blocked until
		// resetPaging runs.
		if (TextUtils.isEmpty(latitudeString) && TextUtils.isEmpty(longitudeString)) {
			if (!ConnectionUtils.isLocationEnabled(MainActivity.this)) {
				llLocationService.setVisibility(View.VISIBLE);
			}
			return;
		}
		if (showProgress) {
			progressBar.setVisibility(View.VISIBLE);
		}
		
		if (products != null) {
			if (clearProducts) {
				products.clear();
			}
		} else {
			products = new ArrayList<Product>();
		}
		// Redraws right away so a cleared list empties the screen before the answer arrives.
		productAdapter.notifyDataSetChanged();
		ParseQuery<Product> query = Product.createQuery();
		query.setLimit(pageSize);
		// Example: with pageSize 100 and currentPage 2, the query skips 100 rows and returns rows
		// 101 to 200.
		query.setSkip((currentPage - 1) * pageSize);
		query.whereEqualTo("deleted", false);
		
		
		SearchFilter filter = SearchFilter.load(this);
		// With a saved filter, its range narrows the query to the place found for the saved
		// coordinates: Town matches locality, City and State both match adminArea, Country matches
		// country. If no place is found, the query has no location constraint.
		if (filter != null) {
			Place place = AddressLookup
					.getAddressFromLocation(this, latitudeString, longitudeString);
			
			if (place != null) {
				LocationScope range = filter.getRange();
				if (range == LocationScope.Town) {
					query.whereEqualTo("locality", place.getLocality());
				} else if (range == LocationScope.City) {
					query.whereEqualTo("adminArea", place.getAdminArea());
				} else if (range == LocationScope.State) {
					query.whereEqualTo("adminArea", place.getAdminArea());
				} else if (range == LocationScope.Country) {
					query.whereEqualTo("country", place.getCountry());
				}
			}
			
			// The remaining criteria apply only when applyFilter is set; a zero price, a null
			// condition or an empty keyword or zip code adds nothing.
			if (applyFilter) {
				float price = filter.getPrice();
				if (price > 0) {
					query.whereLessThan("price", price);
				}
				
				ItemCondition condition = filter.getCondition();
				if (condition != null) {
					if (condition == ItemCondition.New) {
						query.whereEqualTo("used", 0);
					} else if (condition == ItemCondition.Used) {
						query.whereEqualTo("used", 1);
					}
				}
				
				String keyword = filter.getKeyword();
				if (!TextUtils.isEmpty(keyword)) {
					// Case-insensitive regular-expression match on the title, so characters with
					// regex meaning in the keyword act as such.
					query.whereMatches("title", keyword, "i");
				}
				
				String zipcode = filter.getZipCode();
				if (!TextUtils.isEmpty(zipcode)) {
					query.whereEqualTo("postalCode", zipcode);
				}
				
				// Category numbers are 1-based: index i maps to category i + 1, so flags [false,
				// true, true] query categories 2 and 3. With no flag set, the category is not
				// constrained.
				boolean[] selectedCategories = filter.getCategories();
				if (selectedCategories != null) {
					int count = selectedCategories.length;
					List<Integer> categoryList = new ArrayList<Integer>();
					boolean hasFilter = false;
					for (int i = 0; i < count; i++) {
						if (selectedCategories[i]) {
							categoryList.add(i + 1);
							hasFilter = true;
						}
					}
					if (hasFilter) {
						query.whereContainedIn("category", categoryList);
					}
				}
			}
		} else {
			// Without a saved filter, the query keeps to the country of the saved coordinates.
			Place place = AddressLookup
					.getAddressFromLocation(this, latitudeString, longitudeString);
			if (place != null) {
				query.whereEqualTo("country", place.getCountry());
			}
		}
		
		// Newest relisting first; the callback captures currentPage now, before any answer can
		// advance it.
		query.orderByDescending("relistedAt");
		
		query.findInBackground(new ProductPageCallback(this, applyFilter, filter, latitudeString, longitudeString));
	}
	
	// Request location
	private void requestLocation(final boolean showProgress) {
		if (showProgress) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// With location enabled, one fix is requested and LocationFixListener stores it and
		// reloads; otherwise the saved coordinates are reused, and the list reloads from page 1
		// only if both are present.
		if (ConnectionUtils.isLocationEnabled(this)) {
			SmartLocation.with(this).location().oneFix().start(new LocationFixListener(this, showProgress));
		} else {
			String latitudeString = Prefs.getString("latitude", "");
			String longitudeString = Prefs.getString("longitude", "");
			if (!TextUtils.isEmpty(latitudeString) && !TextUtils.isEmpty(longitudeString)) {
				llLocationService.setVisibility(View.GONE);
				resetPaging();
				loadProducts(showProgress, true, true);
			} else {
				// Nothing to load, so the refresh indicator stops.
				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}
	
	/**
	 * Asks the cloud function resetBadgeByUser to reset the badge for the signed-in user, passing
	 * its object id under the key user; nothing happens when signed out.
	 */
	private void trackUser() {
		if (UserProfile.getCurrentUser() != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user", UserProfile.getCurrentUser().getObjectId());
			CloudFunctions.resetBadgeByUser(this, params);
		}
	}
	
	/**
	 * Saved coordinates win: with both present, the list reloads at once without asking for a new
	 * fix. Only when they are missing does enabled location trigger a fix request; otherwise the
	 * location panel appears.
	 */
	private void refreshLocationState() {
		String latitudeString = Prefs.getString("latitude", "");
		String longitudeString = Prefs.getString("longitude", "");
		if (!TextUtils.isEmpty(latitudeString) && !TextUtils.isEmpty(longitudeString)) {
			llLocationService.setVisibility(View.GONE);
			resetPaging();
			loadProducts(true, true, true);
			return;
		}
		if (ConnectionUtils.isLocationEnabled(this)) {
			llLocationService.setVisibility(View.GONE);
			requestLocation(true);
		} else {
			llLocationService.setVisibility(View.VISIBLE);
		}
	}
	
	private void initDrawer() {
		this.drawer = new SlidingMenuController(this);
	}
	
	private void setupViews() {
		this.swipeRefreshLayout.setColorSchemeResources(R.color.primary_green);
		this.swipeRefreshLayout.setOnRefreshListener(this);
		products = new ArrayList<Product>();
		productAdapter = new ProductListAdapter(this, R.layout.list_item_product, products);
		lvProducts.setAdapter(productAdapter);
		// attachToListView installs the button's own scroll listener on the list, which the next
		// block reads back before setOnScrollListener replaces it; swapping these steps would lose
		// it.
		btnAddProduct.attachToListView(lvProducts);
		
		// Keep the scroll listener set by the button so scroll events can still be forwarded to it
		try {
            // Reads the private listener field of AbsListView by reflection; any failure leaves
            // externalScrollListener null, and the button then receives no scroll events.
            Field onScrollListener = AbsListView.class.getDeclaredField("mOnScrollListener");
            onScrollListener.setAccessible(true);
            externalScrollListener = (AbsListView.OnScrollListener) onScrollListener.get(this.lvProducts);
        } catch (Exception e) {
        }
		
		this.lvProducts.setOnScrollListener(new ProductListScrollListener(this));
		this.header.setHeaderTitle(getResources().getString(R.string.products));
		this.header.setRightIcon(R.drawable.ic_filter);
		this.header.setRightIconVisibility(View.VISIBLE);
		this.header.setRightIconType(RightIconType.SEARCH);
	}
	
	// Show welcome message
	private void showWelcomeMessage() {
		// Same gate as favorites: regular users and verified users get a toast greeting them by
		// display name; others get none.
		final UserProfile u = (UserProfile) UserProfile.getCurrentUser();
		if (null != u) {
			if (u.isRegularUser()) {
				Toast.makeText(MainActivity.this, String.format(getResources().getString(R.string.msg_welcome), u.getDisplayName()), Toast.LENGTH_LONG).show();
			} else {
				if (u.isEmailVerified()) {
					Toast.makeText(MainActivity.this, String.format(getResources().getString(R.string.msg_welcome), u.getDisplayName()), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	// Reset paging
	final void resetPaging() {
		// Prepares a reload from page 1 without touching the screen; loadProducts calls
		// notifyDataSetChanged afterwards, so callers run these two in that order.
		currentPage = 1;
		isLoading = false;
		needsReload = true;
		noMoreProducts = false;
		products.clear();
	}
	
	/**
	 * For a regular user missing a name, profile email or Facebook id, fetches the Facebook
	 * profile on a new thread, since FacebookProfileRequest blocks until its request completes.
	 */
	private void fetchUserProfile() {
		final UserProfile u = (UserProfile) UserProfile.getCurrentUser();
		if (null != u) {
			if (u.isRegularUser()) {
				if (TextUtils.isEmpty(u.getName()) || TextUtils.isEmpty(u.getProfileEmail()) || TextUtils.isEmpty(u.getFbId())) {
					new Thread(new FacebookProfileRequest(this, u)).start();
				}
			}
		}
	}
	
	// Preload some data
	private void runPreloadTask() {
		PreloadTask preTask = new PreloadTask(this);
		preTask.execute();
	}
	
	// Init Google Analytics tracker
	private void initTracker() {
		this.tracker = ((GopherApplication)getApplication()).getTracker();
	}
	
	@Override
	public void onRefresh() {
		// Passes false so the progress bar stays hidden while the swipe indicator shows; the page
		// and location callbacks stop that indicator.
		needsReload = true;
		requestLocation(false);
	}
	
	public void setProgressVisibility(int visibility) {
		if (this.progressBar != null) {
			this.progressBar.setVisibility(visibility);
		}
	}
	
	public void setIgnoreResume(boolean ignoreResume) {
		this.ignoreResume = ignoreResume;
	}
	
	/**
	 * Opens the system location settings for a result; onActivityResult handles
	 * locationRequestCode by reloading or requesting a fix.
	 */
	@OnClick(R.id.btn_location_settings) public void openLocationServiceSettings() {
		startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), this.locationRequestCode);
	}
	
	public void closeDrawer() {
		if (this.drawer != null) {
			this.drawer.hideMenu();
		}
	}
	
	/**
	 * Same gate as favorites: regular and verified users open the add page directly, and
	 * unverified users get a toast. A signed-out user is sent to log in for a result, after which
	 * onActivityResult opens the add page on success.
	 */
	@OnClick(R.id.btn_add_product) void openAddProductPage() {
		if (UserProfile.getCurrentUser() != null) {
			if (((UserProfile) UserProfile.getCurrentUser()).isRegularUser()) {
				Intent intent = new Intent(this, AddProductActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				if (((UserProfile) UserProfile.getCurrentUser()).isEmailVerified()) {
					Intent intent = new Intent(this, AddProductActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Toast.makeText(this, getResources().getString(R.string.msg_please_verify_email), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(loginIntent, loginRequestCode);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	public Header getHeader() {
		return this.header;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same decision as refreshLocationState, plus reloadOnResume after a direct reload so the
		// following onResume does not reload a second time.
		if (requestCode == locationRequestCode) {
			String latitudeString = Prefs.getString("latitude", "");
			String longitudeString = Prefs.getString("longitude", "");
			if (!TextUtils.isEmpty(latitudeString) && !TextUtils.isEmpty(longitudeString)) {
				llLocationService.setVisibility(View.GONE);
				resetPaging();
				loadProducts(true, true, true);
				reloadOnResume = true;
				return;
			}
			if (ConnectionUtils.isLocationEnabled(this)) {
				llLocationService.setVisibility(View.GONE);
				requestLocation(true);
			} else {
				llLocationService.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == this.loginRequestCode) {
			// Only a successful login continues to the add page, which is started for a result so
			// the list reloads when it returns.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, AddProductActivity.class);
				startActivityForResult(intent, this.addProductRequestCode);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		} else if (requestCode == addProductRequestCode) {
			resetPaging();
			loadProducts(true, true, true);
			reloadOnResume = true;
		} else if (requestCode == 1000) {
			if (RESULT_OK == resultCode) {
				resetPaging();
				loadProducts(true, true, true);
				reloadOnResume = true;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (null != this.drawer && this.drawer.isMenuShowing()) {
			this.drawer.hideMenu();
		} else {
			// Set before leaving so a later instance's loadProducts is not turned away by the
			// static flag.
			needsReload = true;
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		this.initDrawer();
		// setContentView must run before ButterKnife.inject, which looks the views up in this
		// layout, and setupViews needs the injected fields.
		ButterKnife.inject(this);
		skipRefresh = false;
		
		// Save filter object
		SearchFilter.ensureSaved(this);
		
		this.currentPage = 1;
		this.isLoading = false;
		this.noMoreProducts = false;
		// Only the latitude is checked here; if nothing is saved, hasLocation stays false until a
		// fix arrives.
		this.hasLocation = !Prefs.getString("latitude", "").isEmpty();
		
		setupViews();
		showWelcomeMessage();
		
		Intent intent = getIntent();
		if (intent != null) {
			// Track open notification
			if (intent.getBooleanExtra("is_from_notification", false) && NotificationReceiver.lastPushIntent != null) {
				ParseAnalytics.trackAppOpenedInBackground(NotificationReceiver.lastPushIntent);
				// Cleared after tracking so the same push open is reported once.
				NotificationReceiver.lastPushIntent = null;
			}
		}
		
		// Preload some neccessary data
		runPreloadTask();
		initTracker();
		
		// Publishes this instance statically; onPause clears both again.
		isResumed = true;
		currentInstance = this;
		trackUser();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		currentInstance = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first set flag wins and is the only one cleared. For example, with reloadOnResume
		// and skipRefresh both set, this resume clears reloadOnResume and the next clears
		// skipRefresh, so two resumes pass without a refresh.
		if (reloadOnResume) {
			reloadOnResume = false;
		} else if (ignoreResume) {
			ignoreResume = false;
		} else if (skipRefresh) {
			skipRefresh = false;
		} else {
			String latitudeString = Prefs.getString("latitude", "");
			String longitudeString = Prefs.getString("longitude", "");
			// Both coordinates empty and location off means no list can load, so the filter,
			// activity and add buttons hide.
			if (TextUtils.isEmpty(latitudeString) && TextUtils.isEmpty(longitudeString) && !ConnectionUtils.isLocationEnabled(this)) {
				this.header.setRightIconVisibility(View.GONE);
				this.btnAddProduct.setVisibility(View.GONE);
				this.header.setActivityIconVisibility(View.GONE);
			} else {
				this.header.setRightIconVisibility(View.VISIBLE);
				this.btnAddProduct.setVisibility(View.VISIBLE);
				this.header.setActivityIconVisibility(View.VISIBLE);
				// Updates the unread badge asynchronously through UnreadCountCallback.
				MessageQueries.countUnread((UserProfile) UserProfile.getCurrentUser(), new UnreadCountCallback(this));
			}
			refreshLocationState();
			fetchUserProfile();
			needsReload = true;
			drawer.updateLogoutText();
			// Only this branch sets the static state again; a resume consumed by a flag leaves
			// isResumed false and currentInstance null, as onPause set them.
			isResumed = true;
			currentInstance = this;
		}
	}

	static class UnreadCountCallback implements CountCallback {
		final MainActivity activity;

		UnreadCountCallback(MainActivity activity) {
			this.activity = activity;
		}

		public void done(int count, ParseException e) {
			// A failed count leaves the badge as it was.
			if (e != null) {
				return;
			}
			if (count != 0) {
				activity.header.setNumberActivityIconVisibility(View.VISIBLE);
				activity.header.setNumberofActivity(count);
			} else {
				// INVISIBLE hides the badge but keeps its layout space, unlike GONE.
				activity.header.setNumberActivityIconVisibility(View.INVISIBLE);
			}
		}
	}

	static class ProductListScrollListener implements AbsListView.OnScrollListener {
		final MainActivity activity;

		ProductListScrollListener(MainActivity activity) {
			this.activity = activity;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (null != activity.externalScrollListener) {
				activity.externalScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		/**
		 * Example: with 100 products, firstVisibleItem 92 and 8 visible rows, 92 + 8 equals the
		 * list size, so the next page is requested. The external listener is called first so the
		 * button keeps reacting to scrolling.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if (null != activity.externalScrollListener) {
				activity.externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// Fires when the list end is reached. isLoading blocks repeat calls while a page is in
			// flight, and noMoreProducts stops them after the last page. An empty list has no end to
			// reach: setOnScrollListener reports one at once, which would load page 1 twice.
			if (!activity.noMoreProducts && !activity.isLoading && activity.hasLocation && visibleItemCount > 0 && firstVisibleItem + visibleItemCount == activity.products.size()) {
				activity.loadProducts(true, true, false);
			}

		}
	}

	// Receives the list of products from the server
	static class ProductPageCallback implements FindCallback<Product> {
		final MainActivity activity;
		final SearchFilter filter;
		final boolean locationFiltered;
		final String latitude;
		final String longitude;
		/**
		 * The page this query asked for. An answer for a page that an overlapping load has already
		 * filled is dropped, so a refresh during a load lists each product once.
		 */
		final int page;

		ProductPageCallback(MainActivity activity, boolean locationFiltered, SearchFilter filter, String latitude, String longitude) {
			this.activity = activity;
			this.locationFiltered = locationFiltered;
			this.filter = filter;
			this.latitude = latitude;
			this.longitude = longitude;
			this.page = activity.currentPage;
		}

		/**
		 * Indicators stop first on every answer, including errors and stale pages.
		 */
		public void done(List<Product> products, ParseException e) {
			this.activity.progressBar.setVisibility(View.GONE);
			activity.swipeRefreshLayout.setRefreshing(false);
			if (e == null) {
				// Example: a page-1 load is in flight when a refresh resets paging and asks for
				// page 1 again. The first answer finds currentPage 1, adds its products and
				// advances to 2, so the second answer, still tagged 1, is dropped.
				if (page != this.activity.currentPage) {
					return;
				}
				// The page advances by server rows, before client-side filtering, so a page that
				// filtering empties still moves on to the next.
				this.activity.currentPage++;
				if (products != null) {
					if (products.size() != 0) {
						for (Product p : products) {
							// locationFiltered carries the applyFilter argument. With it, a
							// favorite filter keeps only favorited products, and the City range
							// also requires isNearby for the saved coordinates; both conditions
							// must hold when both apply.
							if (locationFiltered) {
								if (filter.isFavorite()) {
									if (filter.getRange() == LocationScope.City) {
										if (p.isNearby(latitude, longitude) && p.isFavorited()) {
											activity.products.add(p);
										}
									} else {
										if (p.isFavorited()) {
											activity.products.add(p);
										}
									}
								} else {
									if (filter.getRange() == LocationScope.City) {
										if (p.isNearby(latitude, longitude)) {
											activity.products.add(p);
										}
									} else {
										activity.products.add(p);
									}
								}
							} else {
								activity.products.add(p);
							}
						}
						activity.productAdapter.notifyDataSetChanged();
						// The no-product text shows only when the whole list, not just this page,
						// ended up empty.
						if (activity.products.size() == 0) {
							activity.tvNoProduct.setVisibility(View.VISIBLE);
						}
						activity.isLoading = false;
					} else {
						// An empty page marks the end, so scroll-triggered loads stop until
						// resetPaging.
						activity.noMoreProducts = true;
						if (activity.products.size() == 0) {
							activity.tvNoProduct.setVisibility(View.VISIBLE);
						}
						activity.progressBar.setVisibility(View.GONE);
						activity.swipeRefreshLayout.setRefreshing(false);
						activity.isLoading = false;
					}
				} else {
					activity.noMoreProducts = true;
					activity.progressBar.setVisibility(View.GONE);
					activity.swipeRefreshLayout.setRefreshing(false);
					activity.isLoading = false;
				}
			} else {
				// On error the page does not advance and isLoading clears, so the next scroll to
				// the end retries the same page.
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
				Logger.log("Error", e.getMessage());
				activity.isLoading = false;
			}
		}
	}

	static class LocationFixListener implements OnLocationUpdatedListener {
		final MainActivity activity;
		final boolean showProgress;

		LocationFixListener(MainActivity activity, boolean showProgress) {
			this.activity = activity;
			this.showProgress = showProgress;
		}

		public void onLocationUpdated(Location location) {
			if (location != null) {
				// Stored as decimal strings, the form that the Prefs readers in this class check
				// for emptiness.
				Prefs.putString("latitude", Double.toString(location.getLatitude()));
				Prefs.putString("longitude", Double.toString(location.getLongitude()));
				activity.hasLocation = true;
				// A signed-in user's position is updated and saved in the background; the reload
				// goes ahead without waiting for that save.
				if (UserProfile.getCurrentUser() != null) {
					ParseGeoPoint userLocation = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
					((UserProfile) UserProfile.getCurrentUser()).setPosition(userLocation);
					UserProfile.getCurrentUser().saveEventually();
				}
				activity.resetPaging();
				activity.loadProducts(showProgress, true, true);
			} else {
				// With no fix, this falls back to the saved coordinates. If none are saved, nothing
				// reloads and the loading indicators stop.
				String latitudeString = Prefs.getString("latitude", "");
				String longitudeString = Prefs.getString("longitude", "");
				if (!TextUtils.isEmpty(latitudeString) && !TextUtils.isEmpty(longitudeString)) {
					activity.llLocationService.setVisibility(View.GONE);
					activity.resetPaging();
					activity.loadProducts(showProgress, true, true);
				} else {
					activity.progressBar.setVisibility(View.GONE);
					activity.swipeRefreshLayout.setRefreshing(false);
				}
			}
		}
	}

	static class FacebookProfileRequest implements Runnable {
		final MainActivity activity;
		final UserProfile user;

		FacebookProfileRequest(MainActivity activity, UserProfile user) {
			this.activity = activity;
			this.user = user;
		}

		/**
		 * Runs on the thread that fetchUserProfile starts; executeAndWait blocks that thread for
		 * the request, which asks only for id, name and email.
		 */
		public void run() {
			GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new FacebookProfileCallback(this));
			Bundle params = new Bundle();
			params.putString("fields", "id,name,email");
			graphRequest.setParameters(params);
			graphRequest.executeAndWait();
		}
	}

	static class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
		final FacebookProfileRequest owner;

		FacebookProfileCallback(FacebookProfileRequest request) {
			this.owner = request;
		}

		public void onCompleted(JSONObject fbObject, GraphResponse response) {
			if (fbObject != null) {
				try {
					// getString throws when id or name is absent, which skips to the catch and
					// saves nothing; email uses optString, so its absence is tolerated.
					String fbId = fbObject.getString("id");

					String name = fbObject.getString("name");
					if (!TextUtils.isEmpty(name)) {
						owner.user.setName(name);
					}

					// The email is missing when the user declined that permission; the rest is still
					// saved.
					String email = fbObject.optString("email");
					if (!TextUtils.isEmpty(email)) {
						owner.user.setProfileEmail(email);
					}

					if (!TextUtils.isEmpty(fbId)) {
						owner.user.setFbId(fbId);
					}

					// Each parsed answer also sets userType to 1 and saves eventually, even when
					// no profile field changed.
					owner.user.put("userType", 1);
					owner.user.saveEventually();
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.log("JSONException", e.getMessage());
				}
			}
		}
	}
}
