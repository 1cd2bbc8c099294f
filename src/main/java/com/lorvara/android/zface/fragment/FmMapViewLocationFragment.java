/*
 * Despite its name, this is an activity. It reads hid and title from its Intent and requests the
 * hospital's record. When the reply reports success, it fills the name and address labels and
 * places a default marker at the returned coordinates. The map is set up lazily by init only after
 * lng and lat are filled, so setUpMap always uses the server's values rather than the initial
 * zeros. A failed status shows the parser's error as a toast, and the back button finishes the
 * activity.
 */
package com.lorvara.android.zface.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

public class FmMapViewLocationFragment extends FragmentActivity {
	private TextView txtAddress;
	private TextView txtCompany;
	private AMap aMap;
	private Marker defaultMarker;
	/**
	 * Both start at 0 and are overwritten by LocationCallBack before the map is first built.
	 */
	private double lng = 0;
	private double lat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.fragment_mapviewlocation_fragment);
		txtCompany = (TextView) findViewById(R.id.textView1);
		txtAddress = (TextView) findViewById(R.id.textView2);
		TextView txtViewTitle = (TextView) findViewById(R.id.txtTitle);
		TitleButton titleButton = (TitleButton) findViewById(R.id.titleBtnLeft);
		titleButton.setImageDrawable(R.drawable.icon_back);
		titleButton.setClickListener(new TitleButton.OnClickListener() {
			@Override
			public void onItemClick(View v) {
                finish();
			}
		});
		String hid = intent.getStringExtra("hid");
		String title = intent.getStringExtra("title");
		txtViewTitle.setText(title);
		BaseAjaxParams aj = new BaseAjaxParams();
		// The request sends a fixed id of 55 along with the HospitalID taken from the hid extra.
		aj.put("id", "55");
		aj.put("HospitalID", hid);
		new FinalHttp()
				.get("http://api.facehub.example:81/androidv10/default.aspx", aj,
						new LocationCallBack());
	}

	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.CHINA);

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// The marker goes at the lat/lng read by LocationCallBack, with an empty title and
		// snippet.
		defaultMarker = aMap
				.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
						.title("").snippet("")
						.icon(BitmapDescriptorFactory.defaultMarker()));
		aMap.getUiSettings().setZoomControlsEnabled(true);// 缩放控件
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosion) {

			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosion) {
				aMap.getProjection().getVisibleRegion();
				LatLngBounds latLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
			}
		});
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Because of the null check, the map and its marker are created only once. A later
		// successful reply updates lng/lat and the labels but not the marker.
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			setUpMap();
		}
	}

	private class LocationCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				try {
					// GPSLongitude fills lng and GPSDimensionality fills lat. A missing key throws
					// JSONException before the labels or the map are touched.
					lng = parser.joObject.getDouble("GPSLongitude");
					lat = parser.joObject.getDouble("GPSDimensionality");
					String realName = parser.joObject
							.getString("realName");
					String address = parser.joObject.getString("address");
					txtCompany.setText(realName);
					txtAddress.setText(address);
					init();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Joining to an empty string turns a null error into the text "null" instead of
				// passing null.
				Utils.Toast(FmMapViewLocationFragment.this, ""
						+ parser.error);
			}
		}
	}
}
