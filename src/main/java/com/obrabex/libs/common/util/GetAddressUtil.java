/*
 * Parses the asset once in the constructor into four lookup maps: province to its city names, name
 * to code, city code to city name, and city name to province. LinkedHashMap keeps the asset's
 * order, so the lists handed out follow the file. Any error while reading or parsing is logged,
 * and the maps keep whatever was loaded before it.
 */
package com.obrabex.libs.common.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The province and city table of an asset file, a JSON array of
 * {"name":…,"code":…,"cities":[{"name":…,"code":…}…]}: names, codes and which province a city
 * belongs to. A province standing as a single city (a municipality) lists itself as its city.
 */
public class GetAddressUtil {

	private Map<String, List<String>> _provinceCities = new LinkedHashMap<String, List<String>>();
	private Map<String, String> _nameToCode = new LinkedHashMap<String, String>();
	private Map<String, String> _codeToCity = new LinkedHashMap<String, String>();
	private Map<String, String> _cityToProvince = new LinkedHashMap<String, String>();

	public GetAddressUtil(Context context, String assetName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			JSONArray provinces;
			try {
				provinces = new JSONArray(StringUtil.inputStreamToString(in));
			} finally {
				in.close();
			}
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				String provinceName = province.getString("name");
				_nameToCode.put(provinceName, province.getString("code"));
				List<String> cityNames = new ArrayList<String>();
				JSONArray cities = province.getJSONArray("cities");
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					String cityName = city.getString("name");
					cityNames.add(cityName);
					// A municipality's city entry carries the province's name, so that name keeps
					// the province code rather than the city code.
					if (!cityName.equals(provinceName)) {
						_nameToCode.put(cityName, city.getString("code"));
					}
					// The municipality's city code is still recorded, so it maps back to the
					// shared name.
					_codeToCity.put(city.getString("code"), cityName);
					// A city name that appears under several provinces keeps the last province
					// read.
					_cityToProvince.put(cityName, provinceName);
				}
				_provinceCities.put(provinceName, cityNames);
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	public List<String> getProvinceList() {
		// Copies are returned, so callers cannot change the maps.
		return new ArrayList<String>(_provinceCities.keySet());
	}

	/** Cities of the province, empty when it is unknown. */
	public List<String> getCityList(String province) {
		List<String> cities = _provinceCities.get(province);
		return cities == null ? new ArrayList<String>() : new ArrayList<String>(cities);
	}

	/** Code of a province or city name, null when unknown. */
	public String getCode(String name) {
		return _nameToCode.get(name);
	}

	/** City name of a code (a province code names its municipality), null when unknown. */
	public String getCity(String code) {
		String city = _codeToCity.get(code);
		if (city == null) {
			for (Map.Entry<String, String> entry : _nameToCode.entrySet()) {
				// Falls back to province codes. Only a name that is also a province key matches,
				// so a municipality's province code yields its name.
				if (entry.getValue().equals(code) && _provinceCities.containsKey(entry.getKey())) {
					return entry.getKey();
				}
			}
		}
		return city;
	}

	/** Province of a city name, null when unknown. */
	public String getProvince(String city) {
		return _cityToProvince.get(city);
	}
}
