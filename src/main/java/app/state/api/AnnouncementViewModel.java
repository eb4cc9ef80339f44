/*
 * Loads one kind of announcement, chosen by AnnouncementType, and exposes it as LiveData: a list
 * of page URLs, and an AnnouncementStatus that describes errors or an empty result. load fetches
 * from the network, saves the raw response before parsing it, and posts the parsed URLs.
 * loadCached and retry replay the saved response without a request. The type fixes both the
 * preference key and the request URL, so the two types never share a cache. Values are posted with
 * postValue, so callbacks may arrive on any thread.
 */
package app.state.api;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import app.data.remote.ResponseParser;
import app.model.ItemList;
import app.state.AnnouncementStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.app.AnnouncementType;
import ua.midalor.android.app.AtbMarketApplication;

public class AnnouncementViewModel {
    private AnnouncementType type;
    private AnnouncementRepository repository;

    // Full URLs of the announcement items.
    private MutableLiveData<List<String>> announcementUrls = new MutableLiveData<>();
    private MutableLiveData<AnnouncementStatus> state = new MutableLiveData<>();

    public AnnouncementViewModel(AnnouncementType type, AnnouncementRepository repository) {
        this.repository = repository;
        this.type = type;
    }

    private String getPrefKey() {
        if(type == AnnouncementType.ECONOMY) {
            return "key_announcement_economy";
        } else {
            return "key_announcement_seven_days";
        }
    }

    private String getAnnouncementUrl() {
        if (type == AnnouncementType.ECONOMY) {
            return "https://www.retailer.example/" + AtbMarketApplication.getInstance().getString(R.string.GET_ANNOUNCEMENT_ECONOMY);
        } else {
            return "https://www.retailer.example/" + AtbMarketApplication.getInstance().getString(R.string.GET_ANNOUNCEMENT_SEVEN_DAYS);
        }
    }

    private void handleError(VolleyError error) {
        // Errors of any other class keep this default, so they also show the lost-internet
        // message.
        int messageRes = R.string.message_lost_internet;
        if (error instanceof NoConnectionError) {
            messageRes = R.string.message_lost_internet;
        } else if (error instanceof ServerError) {
            messageRes = R.string.message_server_error;
        } else if (error instanceof TimeoutError) {
            messageRes = R.string.message_slow_internet;
        }
        // The error is retryable from cache only when a stored response exists for this
        // announcement type.
        AnnouncementStatus status = new AnnouncementStatus(messageRes, true, hasCache());
        state.postValue(status);
    }

    private boolean hasCache() {
        return repository.hasValue(getPrefKey());
    }

    /**
     * A null json comes from a cache that is missing or fails to parse; it posts message 0 with no
     * retry and no cache, and leaves the URL list unchanged.
     */
    private void handleResponse(JSONObject json) {
        if(json == null) {
            AnnouncementStatus status = new AnnouncementStatus(0, false, false);
            state.postValue(status);
            return;
        }
        ItemList eventList = ResponseParser.parseEvent(json);

        List<String> urls = new ArrayList<>();
        // Each page path is appended to the same fixed site prefix that getAnnouncementUrl uses,
        // which gives the full URLs the field comment describes.
        for (String url : eventList.getPages()) {
            urls.add("https://www.retailer.example/" + url);
        }

        // With zero pages the empty message is posted, and the empty list is still posted
        // afterwards, so observers of both streams see the cleared state.
        if(urls.size() == 0) {
            AnnouncementStatus status = new AnnouncementStatus(R.string.announcement_empty,
                    false, hasCache());
            state.postValue(status);
        }

        announcementUrls.postValue(urls);
    }

    public LiveData<List<String>> getUrls() {
        return announcementUrls;
    }

    public void load() {
        repository.fetchJson(getAnnouncementUrl(), new AnnouncementRepository.ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // Saving first means a later retry or loadCached shows exactly this response, even
                // if parsing finds no pages.
                repository.saveValue(getPrefKey(), response.toString());
                handleResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                handleError(error);
            }

        });
    }

    public void loadCached() {
        JSONObject cached = repository.loadJson(getPrefKey());
        handleResponse(cached);
    }

    public LiveData<AnnouncementStatus> getState() {
        return state;
    }

    /**
     * Shows the stored copy again after an error.
     */
    public void retry() {
        loadCached();
    }
}
