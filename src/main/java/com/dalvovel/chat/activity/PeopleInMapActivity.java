/*
 * Shows a map centred on the position held by AppContext, with a plain marker there and a round
 * avatar marker for each person from the "peoples" extra that has a latitude. Each avatar marker's
 * title is its index in that list, so a tap on its info window looks the person up and opens the
 * detail screen. A tap on the map leaves one "goThere" marker; tapping its info window stores that
 * point through setLocation(…, true) and closes the screen. The MapView gets each lifecycle call
 * from the matching activity method.
 */
package com.dalvovel.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.easemob.util.ImageUtils;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.Constant;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.People;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.StringUtils;

import java.util.ArrayList;

public class PeopleInMapActivity extends BaseActivity{
	private MapView mMapView;
	private AMap aMap;
	private ArrayList<People> mPeoples;
	private Marker mLastMarker;
	DownloadImageUtils downloadImageUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadImageUtils = new DownloadImageUtils(this);
		setContentView(R.layout.activity_amap);
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		init();
		sendButton = (Button) findViewById(R.id.btn_location_send);
		sendButton.setVisibility(View.GONE);
	}

	private void init() {
		// Setup runs only while aMap is null; mPeoples must be read before showMap, because
		// addMarkers walks it.
		if (aMap == null) {
			aMap = mMapView.getMap();
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
			aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
				
				@Override
				public View getInfoWindow(Marker arg0) {
					TextView tv = new TextView(PeopleInMapActivity.this);
					tv.setText(arg0.getSnippet());
					return tv;
				}
				
				@Override
				public View getInfoContents(Marker arg0) {
					TextView tv = new TextView(PeopleInMapActivity.this);
					tv.setText(arg0.getTitle() + "\n" + arg0.getSnippet());
					return tv;
				}
			});
			aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker arg0) {
					// Titles are either "goThere" or a list index; the centre marker has no title,
					// so parsing fails, the exception is caught and nothing happens.
					if("goThere".equals(arg0.getTitle())){
						LatLng latLng = arg0.getPosition();
						AppContext.getInstance().setLocation(latLng.latitude, latLng.longitude, true);
						finish();
					}else{
						try {
							int index = Integer.parseInt(arg0.getTitle());
							People people = mPeoples.get(index);
							//跳转到用户详细信息界面
							Intent intent = new Intent(PeopleInMapActivity.this, DetailInfoActicity.class);
							String remarkName = people.getRemarkName();
							intent.putExtra("userName", TextUtils.isEmpty(remarkName) ? people.getNikename() : remarkName);
							intent.putExtra("sex", people.getSex());
							intent.putExtra("emId", people.getEmId());
							intent.putExtra("title", people.getTitle());
							intent.putExtra("userId", people.getUserId());
							intent.putExtra("header", people.getHeader());
							intent.putExtra("birthday", people.getBirthday());
							intent.putExtra("chatCode", people.getChatCode());
							intent.putExtra("distence", people.getDistence());
							intent.putExtra("remarkName", remarkName);
							intent.putExtra("attentionState", 0);
							intent.putExtra("lastLoginDate", people.getLastLoginDate());
							intent.putExtra("isCurrentUserInfoComplete", true);
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				}
			});
			aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker arg0) {
					arg0.showInfoWindow();
					// Returning true marks the click as handled, so only this info window opens.
					return true;
				}
			});
			// getLatLon is expected as "latitude,longitude", e.g. "30.5,114.3" gives 30.5 and
			// 114.3; a null or badly formed value throws here.
			String[] ss = AppContext.getInstance().getLatLon().split(",");
			double latitude = Double.parseDouble(ss[0]);
			double longitude = Double.parseDouble(ss[1]);
			mPeoples = (ArrayList<People>) getIntent().getSerializableExtra("peoples");
			showMap(latitude,longitude);
		}
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng lat) {
				// Only one tap marker exists at a time: the previous one is removed before a new
				// one is added.
				if(mLastMarker != null){
					mLastMarker.remove();
					mLastMarker = null;
				}
				aMap.moveCamera(CameraUpdateFactory
						.changeLatLng(lat));
				MarkerOptions marker = new MarkerOptions();
				marker.position(lat);
				marker.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_marka));
				marker.snippet("点击空降到这里");
				marker.draggable(true);// 可拖曳
				marker.title("goThere");
				mLastMarker = aMap.addMarker(marker);
				mLastMarker.showInfoWindow();
			}
		});
	}

	/**
	 * 显示地图
	 */
	public void showMap(double latitude, double longitude) {
		LatLng lat = new LatLng(latitude, longitude);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(lat));
		MarkerOptions marker = new MarkerOptions();
		marker.position(lat);
		marker.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka));
		aMap.addMarker(marker);
		addMarkers();
	}
	
	private void addMarkers(){
		for (int i = 0; i < mPeoples.size(); i++) {
			People people = mPeoples.get(i);
			String latitude = people.getLatitude();
			// People without a latitude get no marker; the snippet is nickname, one sex label for
			// "1" and the other for any other value, then age from the birthday.
			if(latitude != null){
				addMarker(Double.parseDouble(latitude), Double.parseDouble(people.getLongitude()), people.getHeader(), 
						i, people.getNikename() + "," + (("1".equals(people.getSex()) ? "男" : "女") + "," + StringUtils.getAgeFromBirthday(people.getBirthday()) + "岁"));
			}
		}
	}
	
	/**
	 * The marker is added only when the avatar download succeeds, so people whose image fails get
	 * no marker, and markers can appear in any order.
	 */
	private void addMarker(double latitude, double longitude, String header, final int index, final String snippet){
		final LatLng lat = new LatLng(latitude, longitude);
		downloadImageUtils.downloadImage(header + Constant.SMALL_IMAGE_SUFFIX, true, new DownloadImageUtils.LoadImageUiCallback() {
			
			@Override
			public void success(Bitmap bmp) {
				// Scaled to 80×80 and rounded before use; anchor 0.5,0.5 puts the image's centre
				// on the person's position.
				Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 80, 80, true);
				MarkerOptions marker = new MarkerOptions();
				marker.position(lat);
				marker.anchor(0.5f, 0.5f);
				marker.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.getRoundedCornerBitmap(bitmap, 200)));
				marker.title(index + "").snippet(snippet);
				aMap.addMarker(marker);
			}
			
			@Override
			public void progress(int cur, int total) {
			}
			
			@Override
			public void error(String err) {
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	public void back(View v)
	{
		finish();
	}
	/**
	 * Hidden in onCreate, so the layout's send button never shows on this screen.
	 */
	Button sendButton = null;
}
