/*
 * Loads the event list for BaseLoader. The update task always requests the same list URL with no
 * parameters, and parseResult stores the events that EventItem.getEventArray parses in an
 * EventResult.
 */
package vn.solvotia.mobivip.loader;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.solvotia.mobivip.model.EventItem;

/**
 * loader for the event list
 * 
 */
public class EventLoader extends BaseLoader {

	public EventLoader(Context context) {
		super(context);
	}

	@Override
	protected BaseResult getResultInstance() {
		return new EventResult();
	}

	@Override
	protected UpdateTask getUpdateTask() {
		return new EventUpdateTask();
	}

	@Override
	protected BaseResult parseResult(JSONObject jsonObject, BaseResult result)
			throws Exception {
		EventResult localResult = (EventResult) result;
		// Replaces the list in the passed result rather than appending to it.
		localResult.eventItems = EventItem.getEventArray(jsonObject);
		return localResult;
	}

	private class EventUpdateTask extends UpdateTask {

		@Override
		protected Request getRequest() {
			return new Request("http://api.shop.example/product/service/get-event-list");
		}
	}

	/**
	 * A result class holding the event list
	 * 
	 */
	public static final class EventResult extends BaseResult {
		public ArrayList<EventItem> eventItems;

		@Override
		protected int getCount() {
			// A null list counts as 0, like an empty one, so either one makes the loader load
			// again per BaseResult.
			return eventItems != null ? eventItems.size() : 0;
		}

		@Override
		public BaseResult shallowClone() {
			EventResult result = new EventResult();
			// Both results share one list object, so a change made through either one is seen by
			// both.
			result.eventItems = eventItems;
			return result;
		}
	}
}
