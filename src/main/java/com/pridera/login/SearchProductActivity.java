/*
 * Runs a name search against the server and lists the results through RecyclerViewSearchAdapter.
 * onCreate restores a query stored under "search_text" and runs it at once, and later searches run
 * when the user submits at least three characters. getProductCode sends an authorized GET, turns
 * each result object into a DataModel row, refreshes the list and then clears the stored query.
 * Closing the search field or going back restarts the home screen as a fresh task.
 */
package com.pridera.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pridera.R;
import com.pridera.commonFun.Fun;
import com.pridera.commonFun.TransparentProgressDialog;
import com.pridera.newNawa.HomePageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchProductActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	SearchView search_view;
	SharedPreferences preferences;
	Toolbar toolbar;
	DataModel model = null;
	ProgressBar cart_progressBar;
	ArrayList<String> arr_product_oode;
	/**
	 * These are parallel arrays with one slot per result in the latest successful response; they
	 * are rebuilt on each response and used only while building rows.
	 */
	String[] arr_candidate_fName, arr_candidate_lName, arr_cand_img, arr_price, arr_expert_in, arr_rating, arr_cand_mob, arr_banner_img, arr_banner_img_url, arr_user_id, arr_coming_from, arr_user_name,arr_user_email,arr_login_email_id;
	/**
	 * This token is sent as the Authorization header exactly as stored.
	 */
	String tokenData = "";
	TextView tv_alert, tv_CustomerName, tv_category_view;
	/**
	 * A type of "3" marks every result row as "guest", which hides the chat button.
	 */
	String st_user_type = "";
	String search_url = "";
	TextView cart_icon;
	RecyclerView recyclerView;
	/**
	 * Every adapter is given this same list; getProductCode clears it and refills it in place.
	 */
	private List<DataModel> itemList_search;
	private List<DataModel> arrayList;
	RecyclerViewSearchAdapter adapter;
	String st_search_txt;
	TransparentProgressDialog pDialog;
	ListView list_product_search;
	String st_user_email = "";

	@Override
	public void onBackPressed() {
		// After the default back handling, the home screen starts with NEW_TASK and CLEAR_TASK, so
		// it replaces the whole back stack instead of stacking on top.
		super.onBackPressed();

		Intent intent = new Intent(this, HomePageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		Fun.finishscreen(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_product);

		// Get Preferences
		preferences = getSharedPreferences("NawaApp", MODE_PRIVATE);
		// The keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		itemList_search = new ArrayList<>();
		// This is a query left by another screen; an empty value means no automatic search.
		st_search_txt = preferences.getString("search_text", "");
		Log.d("st_search_txt", st_search_txt);
		tv_alert = (TextView) findViewById(R.id.tv_alert);

		search_view = (SearchView) findViewById(R.id.search_view);
		// search_src_text is the SearchView's inner text field, looked up so its text and hint can
		// be recolored.
		EditText edS = (EditText) search_view.findViewById(R.id.search_src_text);
		edS.setTextColor(getResources().getColor(R.color.colorPrimary));
		edS.setHintTextColor(getResources().getColor(R.color.colorPrimary));
		tokenData = preferences.getString("TokenData", "");
		st_user_type = preferences.getString("st_reg_user_type", "");
		st_user_email = preferences.getString("st_email","");
		// With submit set to false, filling in the text does not fire onQueryTextSubmit; the fetch
		// below runs directly instead.
		if (!st_search_txt.equals("")) {
			search_view.setQuery(st_search_txt, false);
		}
		search_view.requestFocus();
		// The search field stays expanded instead of collapsing to an icon.
		search_view.setIconifiedByDefault(false);
		search_view.setOnQueryTextListener(this);
		search_view.setOnCloseListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		arrayList = new ArrayList<>();
		arrayList.clear();
		arr_product_oode = new ArrayList<>();
		search_view.clearFocus();
		st_search_txt = st_search_txt.trim();

		// For example, a stored "  ab " trims to "ab" (length 2) and nothing is fetched, while
		// "abc" fetches BASE_URL + "Search/Search_name/abc". Uri.encode turns "a b" into "a%20b",
		// so the query stays one path segment.
		if (st_search_txt.length() > 2) {
			// set search api

			search_url = Fun.BASE_URL + "Search/Search_name/" + Uri.encode(st_search_txt.toString());

			Log.d("search_url", search_url);

			getProductCode();
		}

	}

	/**
	 * Fetches results for search_url and rebuilds itemList_search. Clearing first stops a new
	 * search from appending to the old results, and the list shows the emptied results at once.
	 */
	private void getProductCode() {

		tv_alert.setText("");
		itemList_search.clear();
		setSearchAdapter();
		// The user cannot cancel the dialog; the success, error and exception paths each dismiss
		// it.
		pDialog = new TransparentProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pDialog.show();


		// Creating Volley newRequestQueue
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// A new request queue is created for every search.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, search_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.d("getCountrySearch", response.toString());
						// The dialog is dismissed before parsing, so it is gone whatever the parse
						// does; the catch dismisses it only if it is still showing.
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String st_Status = jsonObject.getString("Status");
								Log.d("st_Status", st_Status);

								// msg is read before Status is checked, so a response without an
								// msg array lands in the catch with no rows and no alert.
								JSONArray jsonArray = jsonObject.getJSONArray("msg");

								// Status "1" means msg holds result objects; any other value means
								// msg[0] is a message shown in tv_alert.
								if (st_Status.equalsIgnoreCase("1")) {

									arr_candidate_fName = new String[jsonArray.length()];
									arr_candidate_lName = new String[jsonArray.length()];
									arr_cand_img = new String[jsonArray.length()];
									arr_cand_mob = new String[jsonArray.length()];
									arr_price = new String[jsonArray.length()];
									arr_rating = new String[jsonArray.length()];
									arr_expert_in = new String[jsonArray.length()];
									arr_user_id = new String[jsonArray.length()];
									arr_user_name = new String[jsonArray.length()];
									arr_coming_from = new String[jsonArray.length()];
									arr_user_email = new String[jsonArray.length()];
									arr_login_email_id = new String[jsonArray.length()];
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = jsonArray.getJSONObject(i);
										arr_candidate_fName[i] = object.getString("firstname");
										arr_candidate_lName[i] = object.getString("lastname");
										arr_cand_mob[i] = object.getString("phone");
										arr_cand_img[i] = object.getString("image_link");
										arr_price[i] = object.getString("price");
										arr_rating[i] = object.getString("star");
										arr_expert_in[i] = object.getString("category_name");
										arr_user_id[i] = object.getString("userid");
										arr_user_email[i] = object.getString("email");
										// Every row carries the signed-in user's email from
										// preferences, which the adapter pairs with the result's
										// email as the chat members.
										arr_login_email_id[i] = st_user_email;

										// "null" and empty prices become "0", which the adapter
										// treats as no price.
										if (arr_price[i].equalsIgnoreCase("null") || arr_price[i].equalsIgnoreCase("")) {
											arr_price[i] = "0";
										}
										if (st_user_type.equalsIgnoreCase("3")) {
											arr_coming_from[i] = "guest";
										} else {
											arr_coming_from[i] = "Artist";
										}

										if (arr_rating[i].equalsIgnoreCase("null") || arr_rating[i].equalsIgnoreCase("")) {
											arr_rating[i] = "0";
										}
										Log.d("arr_rating", arr_rating[i]);
										// For example, firstname "Ann" and lastname "Lee" give the
										// display name "Ann Lee".
										arr_user_name[i] = arr_candidate_fName[i] + " " + arr_candidate_lName[i];

										itemList_search.add(new DataModel(arr_user_name[i],
												arr_expert_in[i], arr_price[i], arr_cand_img[i],
												arr_rating[i], arr_user_id[i], arr_coming_from[i], arr_cand_mob[i], arr_user_email[i], arr_login_email_id[i]));
										// The adapter is rebuilt after each added row, so rows
										// appear as they are parsed, and rows added before an
										// exception stay on screen.
										setSearchAdapter();
									}

									// Clearing the stored query after a successful search stops
									// the next opening of this screen from running it again
									// automatically.
									SharedPreferences.Editor editor_list = preferences.edit();
									editor_list.putString("search_text", "");
									editor_list.commit();
								} else {

									String st_msg = jsonArray.getString(0);
									tv_alert.setVisibility(View.VISIBLE);
									tv_alert.setText(st_msg);
								}


							} catch (Exception exception) {
								exception.printStackTrace();

								if (pDialog.isShowing()) {
									pDialog.dismiss();
								}
								Log.d("error", exception.toString());
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}


				// Network and HTTP failures go to the shared handler, together with this activity.
				Fun.showVolleyException(error, SearchProductActivity.this);

			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				// The stored token from preferences authorizes the request.
				map.put("Authorization", tokenData);
				return map;
			}


			// This matters only for requests with a body; this GET sends none.
			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";

			}

			@Override
			protected String getParamsEncoding() {
				return "utf-8";
			}

		};
		// Each attempt may take up to 60000 ms, with Volley's default retry count and backoff;
		// caching is off, so every search reaches the server.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);


	}

	/**
	 * Each call builds a fresh adapter over itemList_search and a one-column grid, so the whole
	 * list is redrawn from its current contents.
	 */
	private void setSearchAdapter() {
		adapter = new RecyclerViewSearchAdapter(SearchProductActivity.this, itemList_search);
		GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
	}


	/**
	 * The same three-character minimum as in onCreate applies, so shorter submissions do nothing.
	 * Returning false leaves the SearchView's default submit handling in place.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		arrayList.clear();
		search_view.clearFocus();
		query = query.trim();
		if (query.length() > 2) {
			// set search api
			search_url = Fun.BASE_URL + "Search/Search_name/" + Uri.encode(query.toString());

			Log.d("search_url", search_url);
			getProductCode();
		}


		return false;
	}

	/**
	 * Typing alone never searches; only a submit does.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Closing the search field leaves this screen the same way the back button does.
	 */
	@Override
	public boolean onClose() {
		search_view.clearFocus();
		goBack();
		return false;
	}

	private void goBack() {
		Intent intent = new Intent(this, HomePageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		Fun.finishscreen(this);
	}
}
