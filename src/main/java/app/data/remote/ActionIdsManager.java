/*
 * Keeps one shared list of action ids, fetched lazily from a server endpoint through a Volley
 * request queue. The constructor calls getActionIds, which queues a GET while the list is null and
 * returns null at once. The response listener later replaces the field with the parsed ids.
 */
package app.data.remote;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.app.WebUrls;

public class ActionIdsManager {

	private ArrayList<Long> actionIds;
	private static ActionIdsManager instance;

	private Context context;

	private ActionIdsManager(Context context) {
		this.context = context;
		actionIds = getActionIds();
	}

	public static ActionIdsManager getInstance(Context context) {
		if (instance == null) {
			instance = new ActionIdsManager(context);
		}
		return instance;
	}

	private void requestActionIds() {
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, WebUrls.getUrl(context, R.string.GET_ACTIONS_ALL_ID), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// This runs only after getActionIds has returned, so a caller that got
						// null must call again to see the ids.
						actionIds = ResponseParser.parseIdList(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		jsObjRequest.setTag("LoadActionsIdManager.TAG");
		VolleyQueue.getInstance(context).addToRequestQueue(jsObjRequest);
	}

	public ArrayList<Long> getActionIds() {
		// The error listener leaves the list null, so each call before a response arrives queues
		// one more request.
		if (actionIds == null) {
			requestActionIds();
		}
		return actionIds;
	}

}
