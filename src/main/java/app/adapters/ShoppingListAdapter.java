/*
 * Shows saved shopping lists as rows with a number, a title and delete and rename buttons; each
 * list is a directory named after its title inside a shoppings folder in app storage. Each row's
 * data is a map with number, title and fragment entries. getView binds the texts and stores the
 * row's fragment and the shoppings directory in fields that the button handlers and
 * showRenameDialog read later. Delete asks for confirmation, then empties and removes the
 * directory; rename moves it to a title typed into a popup. Both go through the fragment's click
 * gate and call its initList once they succeed.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.data.remote.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.fragments.list.ShoppingListFragment;

public class ShoppingListAdapter extends SimpleAdapter {

    /**
     * The same list that SimpleAdapter receives. Each map needs number, title and fragment keys;
     * number and title go through toString, so a missing one throws NullPointerException.
     */
    private ArrayList<HashMap<String, Object>> items;
    private Activity activity;
    /**
     * Taken from the row data in each getView, so it is null until the first row is bound and then
     * holds the fragment of the last bound row.
     */
    private ShoppingListFragment fragment;
    /**
     * Set in getView; showRenameDialog and its save button resolve file names against it.
     */
    private File shoppingDir;

    public ShoppingListAdapter(ShoppingListFragment fragment, Activity context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        this.items = data;
        this.activity = context;
    }

    /**
     * Works only after a bind, since it needs shoppingDir and fragment from getView. It opens a
     * full-screen, focusable popup prefilled with the current title, and does nothing if the
     * activity is finishing.
     */
    private void showRenameDialog(final int position) {

        if (!activity.isFinishing()) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_shopping_list_create, (ViewGroup) activity.findViewById(R.id.popup_shopping_list_create));

            final PopupWindow popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

            final EditText text = (EditText) layout.findViewById(R.id.popup_shopping_list_et_title);
            text.setError(null);
            text.setText(items.get(position).get("title").toString());

            Button close = (Button) layout.findViewById(R.id.popup_shopping_list_crate_close);
            close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                }
            });

            Button save = (Button) layout.findViewById(R.id.popup_shopping_list_btn_save);
            save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Blank titles are refused: "   " strips to an empty string and shows the
                    // incorrect-name toast, while " a b " strips to "ab" and passes. The name used
                    // on disk keeps its spaces.
                    if (text.getText().toString().replaceAll("\\s+", "").length() > 0) {
                        File shopping = new File(shoppingDir, text.getText().toString());
                        // An existing entry with the new name blocks the rename, and that includes
                        // an unchanged title, because that entry is the list itself.
                        if (!shopping.exists()) {
                            shopping = new File(shoppingDir, items.get(position).get("title").toString());
                            // A failed rename leaves the popup open after the toast.
                            if (!shopping.renameTo(new File(shoppingDir, text.getText().toString()))) {
                                Toast.makeText(activity, activity.getString(R.string.shopping_list_incorrect), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(activity, activity.getString(R.string.shopping_list_rename_succes), Toast.LENGTH_SHORT).show();

                            fragment.initList();
                            popupWindow.dismiss();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.shopping_list_there), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.shopping_list_incorrect), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
        }
    }

    public Object getItem(int pos) {
        return null;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;

        // Rows carry no holder, so views are looked up again on every bind.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_shopping_list, parent, false);
        } else {
            view = convertView;
        }

        ((TextView) view.findViewById(R.id.shopping_tv_number)).setText(items.get(position).get("number").toString());
        ((TextView) view.findViewById(R.id.shopping_tv_title)).setText(items.get(position).get("title").toString());

        fragment = (ShoppingListFragment) items.get(position).get("fragment");

        // Checked on each bind. mkdir creates only the last level, so the storage directory must
        // already exist.
        shoppingDir = new File(FileUtils.getStorageDir(activity), "shoppings");
        if (!shoppingDir.exists()) {
            shoppingDir.mkdir();
        }
        // Captured per row, so the delete handler acts on the directory for the title bound here.
        final File listFile = new File(shoppingDir, items.get(position).get("title").toString());

        view.findViewById(R.id.shopping_imgbtn_delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing happens unless the fragment's isClick flag is set. lockClicks is called
                // before the dialog opens, and the same gate guards the rename button.
                if (fragment.isClick) {
                    fragment.lockClicks();

                    if (!activity.isFinishing()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getResources().getString(R.string.delete))
                                .setMessage(activity.getResources().getString(R.string.delete_quastion) + " \"" + items.get(position).get("title").toString() + "\"?")
                                .setCancelable(false)
                                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // File.delete removes only empty directories, so each
                                        // child is deleted first. If the entry is not a directory,
                                        // nothing is removed and no toast shows. The drawer is
                                        // refilled in either case before the dialog closes, which
                                        // requires the activity to be a MenuActivity.
                                        if (listFile.isDirectory()) {
                                            for (String child : listFile.list()) {
                                                File current = new File(listFile, child);
                                                current.delete();
                                            }
                                            listFile.delete();
                                            Toast.makeText(activity, activity.getString(R.string.shopping_list_remove), Toast.LENGTH_SHORT).show();

                                            fragment.initList();
                                        }

                                        ((MenuActivity) activity).fillDrawerItems();

                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });

        view.findViewById(R.id.shopping_imgbtn_rename).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fragment.isClick) {
                    fragment.lockClicks();
                    showRenameDialog(position);
                }
            }
        });

        return view;
    }
}
