/*
 * Parses hot-news notifications from a JSON reply and holds them; after parsing, only setRead
 * changes an item. getHotNewsList walks the "data" array, requires each entry's integer id and
 * fills every other field leniently.
 */
package vn.solvotia.mobivip.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One hot-news notification: it points at an event or a merchant (type, targetId). */
public class HotNewsItem {
	private int id;
	private String name;
	private String intro;
	private String promotion;
	private int type;
	private int targetId;
	private String startTime;
	private String endTime;
	private int read;

	/** The notifications under "data"; an empty list when it is absent. */
	public static ArrayList<HotNewsItem> getHotNewsList(JSONObject jsonObject) throws JSONException {
		ArrayList<HotNewsItem> list = new ArrayList<HotNewsItem>();
		// isNull is true both for a missing key and for JSON null, so either one gives an empty
		// list; a "data" value that is not an array makes getJSONArray throw.
		if (!jsonObject.isNull("data")) {
			JSONArray dataArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject itemObject = dataArray.getJSONObject(i);
				HotNewsItem item = new HotNewsItem();
				// The only required key: a missing or non-numeric id throws JSONException and
				// drops the whole list.
				item.id = itemObject.getInt("id");
				// optString gives "" for a missing key, so absent text fields become empty
				// strings, not null.
				item.name = itemObject.optString("name");
				item.intro = itemObject.optString("intro");
				item.promotion = itemObject.optString("promotion");
				item.type = itemObject.optInt("type");
				item.targetId = itemObject.optInt("target_id");
				item.startTime = itemObject.optString("start_time");
				item.endTime = itemObject.optString("end_time");
				// A missing is_read gives 0.
				item.read = itemObject.optInt("is_read");
				list.add(item);
			}
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntro() {
		return intro;
	}

	public String getPromotion() {
		return promotion;
	}

	public int getType() {
		return type;
	}

	public int getTargetId() {
		return targetId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
