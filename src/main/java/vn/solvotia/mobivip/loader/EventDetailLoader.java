/*
 * Loads a single event for BaseLoader. The update task builds the request URL from the slug when
 * it is non-empty, otherwise from the numeric id, and parseResult stores the event that
 * EventItem.getEventDetail parses in an EventDetailResult. getRequest reads the fields only when
 * it is called, so set the id or slug before the load starts.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.EventItem;

/**
 * loader for the details of one event, by slug (when set) or by id
 * 
 */
public class EventDetailLoader extends BaseLoader {
	/**
	 * Defaults to 0 and is used only when eventSlug is null or empty.
	 */
	int eventId;
	String eventSlug;

	public EventDetailLoader(Context context) {
		super(context);
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public void setEventSlug(String eventSlug) {
		this.eventSlug = eventSlug;
	}

	@Override
	protected BaseResult getResultInstance() {
		return new EventDetailResult();
	}

	@Override
	protected UpdateTask getUpdateTask() {
		return new EventDetailUpdateTask();
	}

	@Override
	protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
			throws Exception {
		EventDetailResult localResult = (EventDetailResult) result;
		// Replaces any event already held by the passed result.
		localResult.event = EventItem.getEventDetail(jsonObject);
		return localResult;
	}

	private class EventDetailUpdateTask extends UpdateTask {

		@Override
		protected Request getRequest() {
			if (eventSlug != null && !eventSlug.isEmpty()) {
				// URLEncoder.encode without a charset uses the platform default; a slug "summer
				// sale" goes out as "summer+sale".
				return new Request("http://api.shop.example/product/service/get-event-detail/slug/"
						+ URLEncoder.encode(eventSlug));
			}
			return new Request("http://api.shop.example/product/service/get-event-detail/id/" + eventId);
		}
	}

	/**
	 * A result class holding the event
	 * 
	 */
	public static final class EventDetailResult extends BaseResult {
		public EventItem event;

		@Override
		protected int getCount() {
			// The count is 0 or 1; a missing event gives 0, which per BaseResult makes the loader
			// load again.
			return event != null ? 1 : 0;
		}

		@Override
		public BaseResult shallowClone() {
			EventDetailResult result = new EventDetailResult();
			// The clone holds the same EventItem reference, not a copy.
			result.event = event;
			return result;
		}
	}
}
