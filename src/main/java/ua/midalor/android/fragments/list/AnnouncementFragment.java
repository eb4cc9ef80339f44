/*
 * Shows the announcements of one AnnouncementType as a vertical list and lets the user open any
 * picture full screen. onCreateView builds the view model from the type argument, observes its url
 * list and its status, shows the progress panel, then calls load. Arriving items replace the
 * progress panel with the list. A status either shows an error panel whose button retries or
 * closes, or closes the host activity at once. Tapping a picture hides the list and opens a zoom
 * popup, and every way of dismissing that popup shows the list again.
 */
package ua.midalor.android.fragments.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ortiz.touchview.TouchImageView;

import app.adapters.AnnouncementAdapter;
import app.state.api.AnnouncementRepository;
import app.state.api.AnnouncementViewModel;

import ua.midalor.android.R;
import ua.midalor.android.app.AnnouncementType;

/**
 * Fragment with an announcement list.
 */
public class AnnouncementFragment extends Fragment {
    private static String ARG_TYPE = "type";

    RelativeLayout progressPanel;
    RelativeLayout statusPanel;
    private TextView statusTextView;
    private RecyclerView recyclerView;
    private RelativeLayout listContent;
    AnnouncementViewModel viewModel;

    public static AnnouncementFragment newInstance(AnnouncementType type) {
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type.toString());

        AnnouncementFragment fragment = new AnnouncementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reverses newInstance: the stored enum name is turned back with valueOf, and without
     * arguments the type is null.
     */
    private AnnouncementType getAnnouncementType() {
        if (getArguments() == null) {
            return null;
        } else {
            return AnnouncementType.valueOf(
                    getArguments().getString(ARG_TYPE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Constructed with new on every onCreateView, so each recreated view gets a fresh model
        // and loads again.
        viewModel = new AnnouncementViewModel(getAnnouncementType(),
                new AnnouncementRepository(getContext()));

        View view = inflater.inflate(R.layout.announcement_fragment, container, false);

        progressPanel = view.findViewById(R.id.progressPanel);
        statusPanel =  view.findViewById(R.id.loading_status);
        statusTextView = view.findViewById(R.id.error_message);
        Button closeButton = view.findViewById(R.id.error_btn_close);
        recyclerView = view.findViewById(R.id.data);
        listContent = view.findViewById(R.id.list_content);

        // Keeps up to 10 scrolled-off item views so that scrolling back to them does not rebind
        // them.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter's callback passes the tapped picture's drawable. The list is hidden first so
        // only the zoom popup shows.
        AnnouncementAdapter adapter = new AnnouncementAdapter(getContext(), drawable -> {
            listContent.setVisibility(View.GONE);
            showZoomedView(drawable);
        });

        recyclerView.setAdapter(adapter);

        viewModel.getUrls().observe(getViewLifecycleOwner(), items -> {
            // A null emission is ignored, leaving the panels as they are.
            if (items != null) {
                adapter.setItems(items);
                progressPanel.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        viewModel.getState().observe(getViewLifecycleOwner(), status -> {
            if (status != null) {
                // A status with a non-zero message resource and either a cache or a retry flag
                // shows the error panel; any other status finishes the activity. The button
                // retries only when both flags are set, and otherwise also closes the activity.
                if ((status.isCacheAvailable() || status.isRetryAvailable())
                        && status.getMessageRes() != 0) {
                    statusPanel.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    progressPanel.setVisibility(View.GONE);

                    statusTextView.setText(status.getMessageRes());
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (status.isRetryAvailable()
                                    && status.isCacheAvailable()) {
                                viewModel.retry();
                                // Retry puts the progress panel back; the list reappears when the
                                // url observer receives items.
                                progressPanel.setVisibility(View.VISIBLE);
                                statusPanel.setVisibility(View.GONE);
                            } else {
                                closeCurrentActivity();
                            }
                        }
                    });
                } else {
                    closeCurrentActivity();
                }
            }
        });

        // Initial state: only the progress panel is visible until the first emission.
        recyclerView.setVisibility(View.GONE);
        statusPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);

        viewModel.load();

        return view;
    }

    final void closeCurrentActivity() {
        // Finishes the host only while attached, because a detached fragment has no activity to
        // close.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showZoomedView(Drawable drawable) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.view_announcement_zoom,
                (ViewGroup) getActivity().findViewById(R.id.content));

        TouchImageView imageView = popupView.findViewById(R.id.zoomImg);
        imageView.setImageDrawable(drawable);

        final PopupWindow zoomPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Focusable with touch mode on the content view so that the content receives the back key,
        // which the key listener turns into a dismiss.
        zoomPopup.setOutsideTouchable(true);
        zoomPopup.setFocusable(true);
        zoomPopup.getContentView().setFocusableInTouchMode(true);
        zoomPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        zoomPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    zoomPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        zoomPopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        imageView.setOnClickListener(it -> {
            listContent.setVisibility(View.VISIBLE);
            zoomPopup.dismiss();
        });

        // Runs on every dismissal, including the back key and outside touches, so the list hidden
        // by the adapter callback always comes back.
        zoomPopup.setOnDismissListener(() -> listContent.setVisibility(View.VISIBLE));
    }
}
