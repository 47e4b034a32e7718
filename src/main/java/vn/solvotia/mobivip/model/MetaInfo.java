/*
 * Holds the app's reference data (cities with their districts, opening shifts, place types, sort
 * types and purposes) and the settings chosen around it: current city, start type, contact and
 * prebook. valueOf parses the whole set from one JSON text into a fresh instance and returns null
 * on any JSON error. getMetaFromFile feeds valueOf the cached file "meta" and installs the result
 * as the process-wide instance in the static metaInfo field, but only when that field is still
 * empty. The city lookups scan the parsed list, and getCityList filters it by each city's enabled
 * flag, so setCityList must run before any of them.
 */
package vn.solvotia.mobivip.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.util.GlobalApplication;

public class MetaInfo {
	/**
	 * Process-wide instance shared through getMetaInfo and setMetaInfo. valueOf never sets it;
	 * only getMetaFromFile or an explicit setMetaInfo call does.
	 */
	private static MetaInfo metaInfo;
 	/**
 	 * Every parsed city, enabled or not. It stays null until setCityList is called, and the city
 	 * getters and lookups dereference it without a check.
 	 */
 	private List<City> cityList;
	private List<GeneralData> timeOpen;
	private List<GeneralData> purposeList;
	private List<GeneralData> typesOfplaceList;
	private List<GeneralData> sortTypeList;
	
	private City defaultCity;
	/**
	 * Taken from the feed's "count" key rather than from the size of cityList, so the two can
	 * differ. The other num fields are filled the same way.
	 */
	private int numCity;
	private City currentCity;
	private int currentVersion;
	private int numTimeOpen;
	private int numPurpose;
	private int numTypeofPlace;
	private int numSortType;
	private boolean isToast;
	
	/**
	 * Defaults to mobiVIP. valueOf leaves it untouched.
	 */
	private StartType startType = StartType.mobiVIP;
	private Prebook prebook;
	String screenStart;
	ContactItem contact;
	
	public ContactItem getContact() {
		return contact;
	}

	public void setContact(ContactItem contact) {
		this.contact = contact;
	}

	/**
	 * @return the screenStart
	 */
	public String getScreenStart() {
		return screenStart;
	}

	/**
	 * @param screenStart the screenStart to set
	 */
	public void setScreenStart(String screenStart) {
		this.screenStart = screenStart;
	}

	public static MetaInfo getMetaInfo() {
		return metaInfo;
	}

	public static void setMetaInfo(MetaInfo meta) {
		metaInfo = meta;
	}

	public Prebook getPrebook() {
		return prebook;
	}

	public void setPrebook(Prebook prebook) {
		this.prebook = prebook;
	}

	static public enum StartType {
		mobiVIP, Prebook, mobiVIP_Prebook,
	}

	public StartType getStartType() {
		return startType;
	}

	public void setStartType(StartType startType) {
		this.startType = startType;
	}

	/**
	 * @return the enabled cities only
	 */
	public List<City> getCityList() {
		// A new list is built on every call, so adding or removing entries does not touch
		// cityList. The City objects themselves are shared.
		List<City> enabledCity = new ArrayList<City>();
		for (City ct : cityList) {
			if (ct.isEnable()) {
				enabledCity.add(ct);
			}
		}
		return enabledCity;
	}

	/**
	 * @return a copy of all cities, enabled or not
	 */
	public List<City> getFullCityList() {
		List<City> enabledCity = new ArrayList<City>();
		// The entries are the same City instances held in cityList, so changes made to them show
		// through.
		for (City ct : cityList) {
			enabledCity.add(ct);
		}
		return enabledCity;
	}

	public List<District> getFullDistrictByCityId(int cityId) {
	// The city is dereferenced without a check, so cityId must match a parsed city. The list
	// returned is the city's own, not a copy.
	City city = getCityById(cityId);
	List<District> districts= city.getDistricts();
	return districts;
	}

	/**
	 * Returns the first district with districtId inside the first city with cityId. It returns
	 * null when either is missing; for example, a known city id with an unknown district id gives
	 * null.
	 */
	public District getDistrictById(int cityId, int districtId) {
		City city = getCityById(cityId);
		if(city != null) {
			List<District> districts = city.getDistricts();
			for (int i = 0; i < districts.size(); i++) {
				District district = districts.get(i);
				if (district.getId() == districtId) {
					return district;
				}
			}
		}
		return null;
	
	}

	/**
	 * Linear scan in parse order. With duplicate ids the first city wins, and null means no city
	 * matched.
	 */
	public City getCityById(int cityId) {
		for (int i = 0; i < cityList.size(); i++) {
			City city = cityList.get(i);
			if(city.getId() == cityId) {
				return city;
			}
		}
		return null;
		
	}

	public int getVersion() {
		return currentVersion;
	}

	public void setVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public void setTimeOpen(List<GeneralData> timeopen) {
		this.timeOpen = timeopen;
	}

	public List<GeneralData> getTimeOpen() {
		return timeOpen;
	}

	public int getNumTimeOpen() {
		return numTimeOpen;
	}

	public void setNumTimeOpen(int numTimeOpen) {
		this.numTimeOpen = numTimeOpen;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}

	public int getNumCity() {
		return numCity;
	}

	public void setNumCity(int numCity) {
		this.numCity = numCity;
	}

	public City getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(City currentCity) {
		this.currentCity = currentCity;
	}

	public List<GeneralData> getPurposeList() {
		return purposeList;
	}

	public void setPurposeList(List<GeneralData> purposeList) {
		this.purposeList = purposeList;
	}

	public List<GeneralData> getTypesOfplaceList() {
		return typesOfplaceList;
	}

	public void setTypesOfplaceList(List<GeneralData> typesOfplaceList) {
		this.typesOfplaceList = typesOfplaceList;
	}

	public List<GeneralData> getSortTypeList() {
		return sortTypeList;
	}

	public void setSortTypeList(List<GeneralData> sortTypeList) {
		this.sortTypeList = sortTypeList;
	}

	public int getNumTypeofPlace() {
		return numTypeofPlace;
	}

	public void setNumTypeofPlace(int numTypeofPlace) {
		this.numTypeofPlace = numTypeofPlace;
	}

	public int getNumPurpose() {
		return numPurpose;
	}

	public void setNumPurpose(int numPurpose) {
		this.numPurpose = numPurpose;
	}

	public int getNumSortType() {
		return numSortType;
	}

	public void setNumSortType(int numSortType) {
		this.numSortType = numSortType;
	}

	public City getDefaultCity() {
		return defaultCity;
	}

	public void setDefaultCity(City defaultCity) {
		this.defaultCity = defaultCity;
	}

	public boolean isToast() {
		return isToast;
	}

	public void setToast(boolean isToast) {
		this.isToast = isToast;
	}

	/**
	 * Parses the full metadata JSON into a new instance without touching the static one. The keys
	 * "cities", "shifts", "typesofplace", "sorttypes" and "purposes" are required, each holding
	 * "items" and "count", and every item needs "name" and "id". Any JSONException, such as one
	 * city without "districts", discards everything and returns null rather than a partial result.
	 */
	public static MetaInfo valueOf(String json) {
		MetaInfo meta = new MetaInfo();
		try {
			JSONObject jsonWraper = new JSONObject(json);
			if (!jsonWraper.isNull("contact")) {
				ContactItem contact = ContactItem.getContact(jsonWraper
						.getJSONObject("contact"));
				meta.setContact(contact);
			}
			if (!jsonWraper.isNull("screen_start")) {
				
			}
			//get current version cities
			int version =0;
				// A missing or null version leaves 0.
				if (!jsonWraper.isNull("version")) {
				version = jsonWraper.getInt("version");
			}
			//get city list
			String strCities = jsonWraper.getString("cities");
			// The "cities" value is read as text and parsed again into its own object, which must
			// carry an "items" array and a "count".
			JSONObject jsonCities = new JSONObject(strCities);
			JSONArray cityItems = jsonCities.getJSONArray("items");	
			List<City> cityList = new ArrayList<City>();
			for (int i = 0; i < cityItems.length(); i++) {
				JSONObject cityObject = cityItems.getJSONObject(i);
				String cityName = cityObject.getString("name");
				int cityId = cityObject.getInt("id");
				City city = new City(cityName, cityId);
				// When "enabled" is absent or null, setEnable is not called, and latitude and
				// longitude are not read either, since both reads sit inside this branch.
				if (!cityObject.isNull("enabled")) {
					int enable = cityObject.getInt("enabled");
					// Only the value 1 enables the city; 0, 2 or any other number disables it.
					if(enable == 1){
						city.setEnable(true);
					}else{
						city.setEnable(false);
					}
					if (!cityObject.isNull("latitude")) {
					double latitude= cityObject.getDouble("latitude");
						city.setLatitude(latitude);
					}
					if (!cityObject.isNull("longitude")) {
					double longitude= cityObject.getDouble("longitude");
						city.setLongitude(longitude);
					}
				}
				//get list district
				String strDistricts = cityObject.getString("districts");
				// Each city needs a "districts" value holding "count" and "items". The stored
				// district count comes from the key, not from the number of items parsed.
				JSONObject	districtObj = new JSONObject(strDistricts);
				int numDistrict = districtObj.getInt("count");
				city.setNumDistrict(numDistrict);
				//get list district items
				List<District> districts = new ArrayList<District>();
				JSONArray districtItems = districtObj.getJSONArray("items");	
				for(int j=0; j <districtItems.length();j++){
					JSONObject districtItemObj = districtItems.getJSONObject(j);
					String districtName = districtItemObj.getString("name");
					int districtId = districtItemObj.getInt("id");
					District district = new District(districtName, districtId);
					districts.add(district);
				}
				city.setDistricts(districts);
				cityList.add(city);
			}
			//get default city if exist
			City defaultCity = null;
			// The default city is built from its own JSON object rather than looked up in
			// cityList. It is therefore a separate City instance even when its id matches a listed
			// city.
			if (!jsonCities.isNull("default")) {
				JSONObject defaultCityJson = jsonCities.getJSONObject("default");
				// Missing fields fall back to an empty name, id 0 and coordinates 0.0. For
				// example, {"id":5} gives a city with id 5 and name "" at 0.0, 0.0.
				String dfName = "";
				int dfId = 0;
				double dfLat = 0;
				double dfLong = 0;
				if (!defaultCityJson.isNull("name")) {
					dfName = defaultCityJson.getString("name");
				}
				if (!defaultCityJson.isNull("id")) {
					dfId = defaultCityJson.getInt("id");
				}
				if (!defaultCityJson.isNull("latitude")) {
					dfLat = defaultCityJson.getDouble("latitude");
				}
				if (!defaultCityJson.isNull("longitude")) {
					dfLong = defaultCityJson.getDouble("longitude");
				}
				
				defaultCity = new City(dfName,dfId ,dfLat,dfLong);
				
			}
			//get number city
			int numCity = jsonCities.getInt("count");
			// get list time open
			String strTimeOpen = jsonWraper.getString("shifts");
			JSONObject jsonTimeOpen = new JSONObject(strTimeOpen);
			JSONArray timeOpenItems = jsonTimeOpen.getJSONArray("items");	
			List<GeneralData> timeOpenList = new ArrayList<GeneralData>();
			for (int i = 0; i < timeOpenItems.length(); i++) {
				JSONObject timeOpenObject = timeOpenItems.getJSONObject(i);
				String timeName = timeOpenObject.getString("name");
				int timeId = timeOpenObject.getInt("id");
				// The numeric id becomes the string key of GeneralData, so id 3 becomes "3". Place
				// types, sort types and purposes use the same conversion.
				GeneralData timeopen = new GeneralData(String.valueOf(timeId), timeName);
				timeOpenList.add(timeopen);
				
			}
			int numTimeOpen = jsonTimeOpen.getInt("count");
			// get list typeofplace
			String strTypesofplace = jsonWraper.getString("typesofplace");
			JSONObject jsonTypeOfPlace = new JSONObject(strTypesofplace);
			JSONArray typePlaceItems = jsonTypeOfPlace.getJSONArray("items");	
			List<GeneralData> TypePlaceList = new ArrayList<GeneralData>();
			for (int i = 0; i < typePlaceItems.length(); i++) {
				JSONObject TypeplaceObject = typePlaceItems.getJSONObject(i);
				String typeName = TypeplaceObject.getString("name");
				int typeplaceId = TypeplaceObject.getInt("id");
				GeneralData typeofplace = new GeneralData(String.valueOf(typeplaceId), typeName);
				TypePlaceList.add(typeofplace);
				
			}
			int numTypesOfPlace = jsonTypeOfPlace.getInt("count");
			// get list sortTypeList
			String strSortType = jsonWraper.getString("sorttypes");
			JSONObject jsonSortType = new JSONObject(strSortType);
			JSONArray typeSortItems = jsonSortType.getJSONArray("items");	
			List<GeneralData> sortTypeList = new ArrayList<GeneralData>();
			for (int i = 0; i < typeSortItems.length(); i++) {
				JSONObject sortObject = typeSortItems.getJSONObject(i);
				String sortName = sortObject.getString("name");
				int sortValue = sortObject.getInt("id");
				// Only sort types carry an icon, and it stays null when the key is absent or null.
				// That is why they use the three-argument GeneralData constructor.
				String sortIcon = null;
				if (!sortObject.isNull("icon")) { 
					sortIcon = sortObject.getString("icon");
				} 
				
				GeneralData sortTypes = new GeneralData(sortIcon,String.valueOf(sortValue), sortName);
				sortTypeList.add(sortTypes);
			}
			int numSortType = jsonSortType.getInt("count");
			
			// get list purpose list: name + id
			String strPurpose = jsonWraper.getString("purposes");
			JSONObject jsonPurpose = new JSONObject(strPurpose);
			JSONArray typePurposeItems = jsonPurpose.getJSONArray("items");	
			List<GeneralData> purPoseList = new ArrayList<GeneralData>();
			for (int i = 0; i < typePurposeItems.length(); i++) {
				JSONObject sortObject = typePurposeItems.getJSONObject(i);
				String purPoseName = sortObject.getString("name");
				int purPoseValue = sortObject.getInt("id");
				GeneralData sortTypes = new GeneralData(String.valueOf(purPoseValue), purPoseName);
				purPoseList.add(sortTypes);
				
			}
			int numPurPose = jsonPurpose.getInt("count");
		
			
			//set value for obj
			meta.setVersion(version);
			// A null default city is skipped, so defaultCity keeps its null field value.
			if(defaultCity != null){
				meta.setDefaultCity(defaultCity);
			}
			meta.setNumCity(numCity);
			meta.setCityList(cityList);
			meta.setNumTypeofPlace(numTypesOfPlace);
			meta.setTypesOfplaceList(TypePlaceList);			
			meta.setTimeOpen(timeOpenList);
			meta.setNumTimeOpen(numTimeOpen);
			meta.setNumSortType(numSortType);
			meta.setSortTypeList(sortTypeList);
			meta.setNumPurpose(numPurPose);
			meta.setPurposeList(purPoseList);
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers see any parse failure as a null result; getMetaFromFile checks for exactly
			// that.
			meta = null;
		}
		return meta;
	}
	
	/**
	 * Reads cached metadata from the file "meta" in the app's data directory. Returns null when
	 * the file is missing, empty, unreadable or does not parse. A successful parse becomes the
	 * static instance only when there is none, so the current city and start type stay.
	 */
	public static MetaInfo getMetaFromFile(){
		String appPackageName = GlobalApplication.getInstance().getPackageName();
		// For a package named a.b, the path is "/data/data/a.b/meta".
		String metaPath = "/data/data/" + appPackageName + "/meta";
		File metaFile = new File(metaPath);
		MetaInfo oldMeta = null;
		if (metaFile.exists()) {
			try {
				String metaString = Request.getStringFromFile(metaPath);
				if (!metaString.isEmpty()) {
					oldMeta = MetaInfo.valueOf(metaString);
					if(oldMeta != null && metaInfo == null){
						MetaInfo.setMetaInfo(oldMeta);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return oldMeta;
	}
}
