/*
 * Keeps each shopping list as a subdirectory of "shoppings" in FileUtils' storage directory and
 * shows the directory names sorted and numbered from 1. Tapping a row replaces the menu container
 * with a GoodsListFragment for that name. Any of the three create controls opens a popup whose
 * save button makes a new directory, then refreshes the list and the activity's drawer. Taps on
 * rows and on the create controls share the isClick gate set by lockClicks. The gate and
 * lockClicks are public, and the fragment itself is handed to the adapter.
 */
package ua.midalor.android.fragments.list;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.adapters.ShoppingListAdapter;
import app.data.remote.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.analytics.AnalyticsLogger;

public class ShoppingListFragment extends Fragment implements View.OnClickListener {

    private ListView mLvShoppingList;
    /**
     * Public so code holding this fragment, such as the adapter, can read the same tap gate.
     */
    public boolean isClick = true;
    /**
     * Sorted directory names; the row order and indexes match, so a tap position indexes this
     * list.
     */
    private ArrayList<String> mListItems;
    private File mShoppingsDir;

    private AnalyticsLogger analyticsLogger;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_list, container, false);

        RelativeLayout rlCreate = (RelativeLayout) view.findViewById(R.id.shopping_list_rl_create);
        mLvShoppingList = (ListView) view.findViewById(R.id.shopping_list);
        TextView tvCreate = (TextView) view.findViewById(R.id.shopping_list_tv_create);
        ImageView imgViewCreate = (ImageView) view.findViewById(R.id.shopping_list_img_create);

        rlCreate.setOnClickListener(this);
        tvCreate.setOnClickListener(this);
        imgViewCreate.setOnClickListener(this);

        mLvShoppingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isClick) {
                    lockClicks();
                    GoodsListFragment fragment = GoodsListFragment.newInstance(mListItems.get(position));
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // replace swaps out the current screen in menu_fl_container; no back-stack
                    // entry is added here.
                    transaction.replace(R.id.menu_fl_container, fragment, "TAG_GOODS");
                    transaction.commit();
                }
            }
        });

        // mkdir creates only the last level, so the storage directory itself must already exist.
        mShoppingsDir = new File(FileUtils.getStorageDir(getActivity()), "shoppings");
        if (!mShoppingsDir.exists()) {
            mShoppingsDir.mkdir();
        }
        // Needs mShoppingsDir and mLvShoppingList, which are both set above.
        initList();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsLogger = AnalyticsProvider.getInstance().getLogger();
    }

    public void initList() {
        mListItems = new ArrayList<>();
        mListItems = FileUtils.listNames(mShoppingsDir);
        Collections.sort(mListItems);
        // Each row map holds a 1-based number string, the list name and this fragment. For
        // example, names "Weekend" and "Daily" sort to Daily = "1" and Weekend = "2".
        ArrayList<HashMap<String, Object>> fields = new ArrayList<>();
        for (int i = 0; i < mListItems.size(); i++) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("number", (i + 1) + "");
            item.put("title", mListItems.get(i));
            item.put("fragment", this);
            fields.add(item);

        }
        // The adapter binds only "number" and "title" to the row views; it also receives this
        // fragment directly.
        ShoppingListAdapter adapter = new ShoppingListAdapter(this, getActivity(), fields, R.layout.item_shopping_list,
                new String[]{"number", "title"}, new int[]{R.id.shopping_tv_number, R.id.shopping_tv_title});
        mLvShoppingList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MenuActivity) getActivity()).setTitleForPosition(5);

        analyticsLogger.logFragmentScreen(this, "Список покупок");
    }

    @Override
    public void onClick(View v) {
        if(isClick) {
            lockClicks();
            showCreatePopup();
        }
    }
    /**
     * Same 500 ms debounce as the row taps, re-enabled on the main thread's looper.
     */
    public void lockClicks() {
        isClick = false;
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isClick = true;
            }
        };
        handler.postDelayed(runnable, 500);
    }

    private void showCreatePopup() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_shopping_list_create, (ViewGroup) getActivity().findViewById(R.id.popup_shopping_list_create));
        // Fills the screen and is focusable, which lets the name field take keyboard input.
        final PopupWindow popupShoppingListCreate = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        final EditText name = (EditText) popupView.findViewById(R.id.popup_shopping_list_et_title);

        Button buttonClose = (Button) popupView.findViewById(R.id.popup_shopping_list_crate_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupShoppingListCreate.dismiss();
            }
        });

        Button buttonSave = (Button) popupView.findViewById(R.id.popup_shopping_list_btn_save);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name must contain at least one non-whitespace character, so "   " is
                // rejected. The directory is still created with the untrimmed text.
                if (name.getText().toString().replaceAll("\\s+", "").length() > 0 && getActivity() != null) {
                    File listDir = new File(mShoppingsDir, name.getText().toString());
                    if(!listDir.exists()) {
                        // mkdir returns false when the directory cannot be made; the popup then
                        // stays open for another try.
                        if (!listDir.mkdir()) {
                            Toast.makeText(getActivity(), getString(R.string.shopping_list_incorrect), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(getActivity(), getString(R.string.shopping_lict_create_success), Toast.LENGTH_SHORT).show();
                        popupShoppingListCreate.dismiss();
                        // Rebuilds rows from disk and asks MenuActivity to refill its drawer,
                        // which also shows list names.
                        initList();
                        ((MenuActivity) getActivity()).fillDrawerItems();
                    } else {
                        // An existing directory of the same name is reported and the popup stays
                        // open.
                        Toast.makeText(getActivity(), getString(R.string.shopping_list_there), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.shopping_list_incorrect), Toast.LENGTH_SHORT).show();
                }
            }
        });

        popupShoppingListCreate.setBackgroundDrawable(new BitmapDrawable());
        popupShoppingListCreate.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

}
