/*
 * Shows one named shopping list kept as two JSON array files under the shoppings folder of the
 * storage dir: products holds the active items and delete_products holds the crossed-out ones.
 * initList reads both files into a single row list, with active items first and crossed items
 * after. A row position below the products length therefore addresses products, and any higher
 * position addresses delete_products at position minus that length. A tap moves an item between
 * the files through crossItem, and a confirmed long press removes it through deleteItem; both end
 * by calling initList to reload from disk.
 */
package ua.midalor.android.fragments.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.GoodsListAdapter;
import app.data.remote.ActionIdsManager;
import app.data.remote.FileUtils;
import app.data.remote.ResponseParser;
import app.model.CartItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.activities.list.AddGoodsListActivity;

public class GoodsListFragment extends Fragment implements View.OnClickListener {

	/**
	 * Created by initList, and created again there when the list was empty or the ListView lost
	 * its adapter.
	 */
	private GoodsListAdapter mAdapter;
	private ListView mLvGoodsList;
	/**
	 * Displayed rows: active items followed by crossed items. After the first load the same
	 * instance is cleared and refilled rather than replaced.
	 */
	private ArrayList<CartItem> mProductsData;
	/**
	 * Only the items parsed from products, rebuilt on every initList, so crossed items never
	 * appear in the shared text.
	 */
	private ArrayList<CartItem> mProductsShareData;

	/**
	 * Row count before the latest reload; a value of 0 makes initList attach a new adapter.
	 */
	private int mOldSize = 0;

	private String mListName;

	/**
	 * Last parsed content of products and delete_products; every method re-reads the file before
	 * using them.
	 */
	private JSONArray mGoods;
	private JSONArray mDeleteGoods;

	/**
	 * Gate checked by onClick; lockClicks clears it for 500 ms.
	 */
	private boolean isClick = true;

	/** Блокирует повторные нажатия на 500 мс **/
	public void lockClicks() {
		isClick = false;
		// The Handler binds to the calling thread's looper, so the reset runs on that same thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isClick = true;
			}
		}, 500);
	}

	/**
	 * Only active items are included, because mProductsShareData is parsed from "products" alone.
	 * Each item adds a line "title - quantity" after the header string.
	 */
	public String getShortTextShare() {
		// If mProductsShareData is null, only the header string is returned.
		String result = getString(R.string.share_buy_atb);
		StringBuilder lines = new StringBuilder();
		if (mProductsShareData != null) {
			for (int i = 0; i < mProductsShareData.size(); i++) {
				lines.append(mProductsShareData.get(i).getTitle()).append(" - ").append(mProductsShareData.get(i).getQuantity())
					.append("\n");
			}
			result = result + lines.toString();
		}
		return result;
	}

	public boolean isClick() {
		return isClick;
	}

	public boolean isNotEmptyAllGoodsList() {
		// Counts crossed items too, unlike isNotEmptyGoodList.
		return mProductsData != null && mProductsData.size() > 0;
	}

	public boolean isNotEmptyGoodList() {
		return mProductsShareData != null && mProductsShareData.size() > 0;
	}

	@Override
	public void onClick(View v) {
		// Three views in onCreateView share this listener, so quick taps on any of them open the
		// add screen once.
		if (isClick) {
			lockClicks();
			Intent intent = new Intent(getActivity(), AddGoodsListActivity.class);
			// The add screen receives the current list name under LISTNAME.
			intent.putExtra("LISTNAME", mListName);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Аргументы навигации
		Bundle args = getArguments();
		// getArguments must be non-null; newInstance supplies NAME, and a fragment built without
		// arguments throws NullPointerException here.
		mListName = args.getString("NAME");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_goods_list, container, false);
		mLvGoodsList = (ListView) view.findViewById(R.id.goods_list);
		RelativeLayout rlAddNewGoods = (RelativeLayout) view.findViewById(R.id.goods_list_rl_add);
		TextView tvAddNewGoods = (TextView) view.findViewById(R.id.goods_list_tv_add);
		ImageView imgAddNewGoods = (ImageView) view.findViewById(R.id.goods_list_img_add);

		// The android.R.id.empty view is shown while the adapter has no rows.
		mLvGoodsList.setEmptyView(view.findViewById(android.R.id.empty));
		rlAddNewGoods.setOnClickListener(this);
		imgAddNewGoods.setOnClickListener(this);
		tvAddNewGoods.setOnClickListener(this);

		// Loads the list before the listeners are attached; onResume loads it again.
		initList();

		mLvGoodsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Skipped when the fragment is detached or its activity is finishing. Returning
				// true consumes the long press, so the item click does not also fire.
				if (getActivity() != null && !getActivity().isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getActivity().getResources().getString(R.string.delete))
						.setMessage(getActivity().getResources().getString(R.string.delete_good_quastion)).setCancelable(false)
						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// position is the index in the combined list; deleteItem maps it
								// to either file.
								deleteItem(position);
							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
					AlertDialog alert = builder.create();
					alert.show();
				}
				return true;
			}
		});
		mLvGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Crosses out an active row or restores a crossed one.
				crossItem(position);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		ActionIdsManager.getInstance(getActivity()).getActionIds();
		((MenuActivity) getActivity()).setTitleText(mListName);
		// Reloads both files on every resume, so changes written while the fragment was hidden are
		// shown.
		initList();
		super.onResume();
	}

	public static GoodsListFragment newInstance(String name) {
		Bundle args = new Bundle();
		// Stored under NAME, the key onCreate reads.
		args.putString("NAME", name);
		GoodsListFragment fragment = new GoodsListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void crossItem(int position) {

		// Проверка существования пути shoppings
		File filesDir = FileUtils.getStorageDir(getActivity());
		File shoppingDir = new File(filesDir, "shoppings");
		if (!shoppingDir.exists()) {
			shoppingDir.mkdir();
		}

		// Проверка существования конкретного списка покупок
		shoppingDir = new File(shoppingDir, mListName);
		if (!shoppingDir.exists()) {
			shoppingDir.mkdir();
		}

		// Проверка существования файла products
		File shoppingFile = new File(shoppingDir, "products");
		if (!shoppingFile.exists()) {
			try {
				shoppingFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String result = FileUtils.readFile(shoppingFile);
		try {
			// An empty products file makes JSONArray throw; the exception is caught at the end and
			// nothing changes.
			mGoods = new JSONArray(result);
			// переместить продукт из products в delete_products
			if (mGoods.length() > position) {
				// The object is taken before deleteItem rewrites the file and reassigns mGoods.
				JSONObject crossedItem = mGoods.getJSONObject(position);
				// deleteItem already reloads through initList; the initList below runs again after
				// delete_products is written.
				deleteItem(position);

				// сохранить в delete_products
				File deleteShoppingFile = new File(shoppingDir, "delete_products");
				if (!deleteShoppingFile.exists()) {
					try {
						deleteShoppingFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String resultDelete = FileUtils.readFile(deleteShoppingFile);
				// Content of 10 characters or fewer is treated as an empty list, and a new array
				// is started.
				if (resultDelete.length() > 10) {
					mDeleteGoods = new JSONArray(resultDelete);
				} else {
					mDeleteGoods = new JSONArray();
				}
				// Appended at the end. Example: with 3 active and 2 crossed items, tapping row 1
				// removes products[1] and appends it as delete_products[2], leaving 2 active and 3
				// crossed rows.
				mDeleteGoods.put(crossedItem);
				FileUtils.writeFile(deleteShoppingFile, mDeleteGoods.toString());
				initList();
			} else {
				// удалить в delete_products
				int deletedIndex = position - mGoods.length();

				// проверка на существование файла delete_products
				File deleteShoppingFile = new File(shoppingDir, "delete_products");
				if (!deleteShoppingFile.exists()) {
					try {
						deleteShoppingFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String resultDelete = FileUtils.readFile(deleteShoppingFile);

				// No length check here: an empty delete_products throws JSONException, which is
				// caught below, and nothing is restored.
				mDeleteGoods = new JSONArray(resultDelete);
				JSONObject restoredItem = mDeleteGoods.getJSONObject(deletedIndex);
				// deletedIndex plus the products length equals position. deleteItem re-reads the
				// unchanged products file, so it maps back to deletedIndex in delete_products.
				deleteItem(deletedIndex + mGoods.length());

				// Проверка существования файла products
				shoppingFile = new File(shoppingDir, "products");
				if (!shoppingFile.exists()) {
					try {
						shoppingFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String result1 = FileUtils.readFile(shoppingFile);
				if (result1.length() > 10) {
					mGoods = new JSONArray(result1);
				} else {
					mGoods = new JSONArray();
				}
				// The restored item goes to the end of products and shows as the last active row,
				// not in its old place.
				mGoods.put(restoredItem);
				FileUtils.writeFile(shoppingFile, mGoods.toString());
				initList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void deleteItem(int position) {
		// Проверка существования пути shoppings
		File filesDir = FileUtils.getStorageDir(getActivity());
		File shoppingDir = new File(filesDir, "shoppings");
		if (!shoppingDir.exists()) {
			shoppingDir.mkdir();
		}

		// Проверка существования конкретного списка покупок
		shoppingDir = new File(shoppingDir, mListName);
		if (!shoppingDir.exists()) {
			shoppingDir.mkdir();
		}

		// Проверка существования файла products
		File shoppingFile = new File(shoppingDir, "products");
		if (!shoppingFile.exists()) {
			try {
				shoppingFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String result = FileUtils.readFile(shoppingFile);
		try {
			// An empty or malformed products file throws here; the catch skips both the write and
			// the reload.
			mGoods = new JSONArray(result);

			// Rows below the products length live in products; the rest live in delete_products.
			if (position < mGoods.length()) {
				// ArrayList of goods
				ArrayList<String> resultList = new ArrayList<String>();
				int l = mGoods.length();
				if (mGoods != null) {
					for (int i = 0; i < l; i++) {
						// Each element is kept as its JSON text so the array can be rebuilt by
						// string joining.
						resultList.add(mGoods.get(i).toString());
					}
				}
				// Удаляем продукт из списка
				resultList.remove(position);

				// Example: removing index 1 from {a},{b},{c} writes "[{a},{c}]"; removing the only
				// item writes "[]".
				String all = "";
				if (resultList.size() > 0) {
					all = resultList.get(0);
				}
				for (int i = 1; i < resultList.size(); i++) {
					all = all + "," + resultList.get(i);
				}
				all = "[" + all + "]";
				FileUtils.writeFile(shoppingFile, all);

			} else {
				// Проверка существования файла delete_products
				File deleteShoppingFile = new File(shoppingDir, "delete_products");
				// Offset of the row inside delete_products.
				int deletedIndex = position - mGoods.length();
				if (!deleteShoppingFile.exists()) {
					try {
						deleteShoppingFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String resultDelete = FileUtils.readFile(deleteShoppingFile);
				mDeleteGoods = new JSONArray(resultDelete);
				// An index past the end of delete_products leaves the file untouched, but initList
				// still runs.
				if (deletedIndex < mDeleteGoods.length()) {
					// ArrayList of goods
					ArrayList<String> resultList = new ArrayList<String>();
					int l1 = mDeleteGoods.length();
					if (mDeleteGoods != null) {
						for (int i = 0; i < l1; i++) {
							resultList.add(mDeleteGoods.get(i).toString());
						}
					}

					// Удаляем продукт из списка
					resultList.remove(deletedIndex);

					String all1 = "";
					if (resultList.size() > 0) {
						all1 = resultList.get(0);
					}
					for (int i = 1; i < resultList.size(); i++) {
						all1 = all1 + "," + resultList.get(i);
					}
					all1 = "[" + all1 + "]";
					FileUtils.writeFile(deleteShoppingFile, all1);

				}
			}

			// Reloads after either branch, so the ListView matches the files.
			initList();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	private void initList() {
		if (mProductsData != null) {
			// Row count before this reload; the adapter check at the end uses it.
			mOldSize = mProductsData.size();
		}
		// Проверка существования пути shoppings
		File filesDir = FileUtils.getStorageDir(getActivity());
		File shoppingDir = new File(filesDir, "shoppings");
		if (!shoppingDir.exists()) {
			shoppingDir.mkdir();
		}

		// Проверка существования конкретного списка покупок
		shoppingDir = new File(shoppingDir, mListName);
		if (!shoppingDir.exists()) {
			shoppingDir.mkdir();
		}

		// Проверка существования файла products
		File shoppingFile = new File(shoppingDir, "products");
		if (!shoppingFile.exists()) {
			try {
				shoppingFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String result = FileUtils.readFile(shoppingFile);

		try {
			mGoods = new JSONArray(result);
		} catch (JSONException e1) {
			mGoods = null;
		}
		// Проверка на наполненность списка
		if (mProductsData == null) {
			// The first load creates the list. Later loads refill the same instance, the one
			// handed to setGoods.
			mProductsData = ResponseParser.parseCartProducts(mGoods);
			mProductsShareData = ResponseParser.parseCartProducts(mGoods);
		} else {
			mProductsData.clear();
			mProductsData.addAll(ResponseParser.parseCartProducts(mGoods));
			// Parsed separately from mProductsData, so the crossed items added below stay out of
			// it.
			mProductsShareData = ResponseParser.parseCartProducts(mGoods);
		}

		// Активные продукты
		for (int i = 0; i < mProductsData.size(); i++) {
			// crossedOut 0 means active, 1 means crossed out.
			mProductsData.get(i).setCrossedOut(0);
		}
		// Вычеркнутые продукты из delete_products
		File deleteShoppingFile = new File(shoppingDir, "delete_products");
		if (!deleteShoppingFile.exists()) {
			try {
				deleteShoppingFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String resultDelete = FileUtils.readFile(deleteShoppingFile);

		try {
			// An empty delete_products throws here and is caught, so only active rows are shown.
			mDeleteGoods = new JSONArray(resultDelete);
			ArrayList<CartItem> crossedItems = ResponseParser.parseCartProducts(mDeleteGoods);
			// Помечаем как вычеркнутые
			for (int i = 0; i < crossedItems.size(); i++) {
				crossedItems.get(i).setCrossedOut(1);
			}

			// Crossed rows go after the active ones; the position arithmetic in crossItem and
			// deleteItem depends on this order.
			mProductsData.addAll(crossedItems);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A new adapter is attached on the first load, when the list was empty before or when the
		// view was created again. Otherwise the existing adapter is only notified.
		if (mAdapter == null || mOldSize == 0 || mLvGoodsList.getAdapter() == null) {
			mAdapter = new GoodsListAdapter(getActivity(), this);
			mAdapter.setGoods(mProductsData);
			mAdapter.notifyDataSetChanged();
			mLvGoodsList.setAdapter(mAdapter);
		} else {
			// The rows were refilled in place, so a notify is enough.
			mAdapter.notifyDataSetChanged();
		}

	}

}
