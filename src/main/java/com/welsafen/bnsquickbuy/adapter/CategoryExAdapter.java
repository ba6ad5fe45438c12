/*
 * Shows categories as expandable groups with their products as children, and runs the cart flow
 * for each product row. Plus and minus taps on a child row call addToCart, which changes the
 * product's quantity in memory and, when online and the change is valid, passes it to
 * PostController. handleResponse then reads the JSON reply. On success it calls qtyhandler to
 * redraw and have MainActivity reload the cart; on failure it undoes the local change and prompts
 * the user. The category list is the same object the fragment holds, so both see quantity changes
 * at once.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.fragment.CategoryFragmentEx;
import com.welsafen.bnsquickbuy.model.CategoryEx;
import com.welsafen.bnsquickbuy.model.Product2;
import com.welsafen.bnsquickbuy.util.MessageAlertDialog;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-level list: each group is a CategoryEx and its children are that category's products.
 */
public class CategoryExAdapter extends BaseExpandableListAdapter {

	private MainActivity mAct;
	private ArrayList<CategoryEx> categories = new ArrayList<>();
	public CategoryFragmentEx cExFrag;

	public CategoryExAdapter(MainActivity act, CategoryFragmentEx cExfrag) {

		this.mAct = act;
		this.cExFrag = cExfrag;
		// This keeps a reference, not a copy, so quantities set here through setQty are seen by
		// the fragment too. If the fragment later assigns a new list to its field, this adapter
		// keeps the old one.
		categories = cExfrag.categories;
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return categories.get(groupPosition).getProducts().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categories.get(groupPosition).getProducts().get(childPosition);
	}

	/**
	 * Every group and child reports id 0, and hasStableIds returns false to match, so rows are
	 * told apart only by position.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	private class ViewHolderGroup {
		private TextView txtTitle;
		private ImageView imgView;
		private TextView btnDetails;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater infalInflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolderGroup holder;
		// A row is inflated on first use and then recycled, with the holder in its tag caching the
		// view lookups so rebinding only sets text and image.
		if (convertView == null) {
			convertView = infalInflater.inflate(R.layout.layout_item, null);
			holder = new ViewHolderGroup();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.btnDetails = (TextView) convertView.findViewById(R.id.btnDetails);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderGroup) convertView.getTag();
		}

		CategoryEx cat = categories.get(groupPosition);
		holder.txtTitle.setText(cat.getCategory_name());
		// Picasso loads the category image asynchronously into the reused ImageView.
		Picasso.with(mAct).load(cat.getCategory_image_path()).into(holder.imgView);

		return convertView;
	}

	/**
	 * Returning false means taps on a child row are not delivered as child clicks; a row reacts
	 * only through its quantity buttons and its zero-quantity area.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class ViewHolderChild {
		private TextView txtTitle;
		private TextView txtTitle2;
		private TextView txtTitle3;
		private TextView txtTitleC;
		private TextView qtyBtnMin;
		private TextView qtyBtnPlus;
		private TextView txtQty;
		private ImageView imgType;
		private ImageView prodImg;
		private CardView cardViewImage;
		private LinearLayout llItem;
		private LinearLayout llItemZero;
	}

	@Override
	public View getChildView(final int gPos, final int cPos, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater infalInflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolderChild holder;
		if (convertView == null) {
			convertView = infalInflater.inflate(R.layout.layout_product_item_cat, null);
			holder = new ViewHolderChild();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtTitle2 = (TextView) convertView.findViewById(R.id.txtTitle2);
			holder.txtTitleC = (TextView) convertView.findViewById(R.id.txtTitleC);
			holder.txtTitle3 = (TextView) convertView.findViewById(R.id.txtTitle3);
			holder.txtQty = (TextView) convertView.findViewById(R.id.txtQty);
			holder.qtyBtnMin = (TextView) convertView.findViewById(R.id.qtyBtnMin);
			holder.qtyBtnPlus = (TextView) convertView.findViewById(R.id.qtyBtnPlus);
			holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
			holder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
			holder.cardViewImage = (CardView) convertView.findViewById(R.id.cardViewImage);
			holder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
			holder.llItemZero = (LinearLayout) convertView.findViewById(R.id.llItemZero);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}

		// gPos and cPos are captured by the listeners below, so a tap acts on whatever product
		// sits at those positions when it happens.
		Product2 prod = categories.get(gPos).getProducts().get(cPos);

		holder.txtTitle.setText(prod.getProd_name());
		// The price is the currency prefix from MainActivity, a space, then the rate text as
		// given.
		holder.txtTitle3.setText(mAct.getIndianRupees() + " " + prod.getSales_prod_rate());
		holder.txtQty.setText("" + prod.getQty());
		holder.txtTitle2.setVisibility(View.GONE);
		holder.txtTitle2.setText(prod.getProd_description());
		// The description must be non-null, and an empty one hides the line so the row collapses.
		if (prod.getProd_description().length() > 0) {
			holder.txtTitle2.setVisibility(View.VISIBLE);
		} else {
			holder.txtTitle2.setVisibility(View.GONE);
		}
		holder.txtTitleC.setVisibility(View.VISIBLE);
		holder.txtTitleC.setText(prod.getCategory_name());
		// prod_sign must be numeric, or parseInt throws. Values other than 1 to 3 clear the filter
		// the recycled row already had.
		switch (Integer.parseInt(prod.getProd_sign())) {
			case 1:
				holder.imgType.setColorFilter(ContextCompat.getColor(mAct, R.color.veg),
						PorterDuff.Mode.SRC_IN);
				break;
			case 2:
				holder.imgType.setColorFilter(ContextCompat.getColor(mAct, R.color.nvg),
						PorterDuff.Mode.SRC_IN);
				break;
			case 3:
				holder.imgType.setColorFilter(ContextCompat.getColor(mAct, R.color.egg),
						PorterDuff.Mode.SRC_IN);
				break;
			default:
				holder.imgType.clearColorFilter();
				break;
		}
		// With no image path the whole card is hidden, so a reused row doesn't keep showing the
		// previous product's picture.
		if (prod.getProd_image_path().length() > 0) {
			holder.cardViewImage.setVisibility(View.VISIBLE);
			Picasso.with(mAct).load(prod.getProd_image_path()).into(holder.prodImg);
		} else {
			holder.cardViewImage.setVisibility(View.GONE);
		}
		// Listeners are set on every bind because a recycled view would otherwise still act on the
		// product it showed before.
		holder.qtyBtnMin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCart(false, gPos, cPos);
			}
		});
		holder.qtyBtnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCart(true, gPos, cPos);
			}
		});
		// At quantity 0 only the add area is shown, and tapping it works as plus; from 1 up, the
		// minus, count and plus block is shown instead.
		if (prod.getQty() == 0) {
			holder.llItem.setVisibility(View.GONE);
			holder.llItemZero.setVisibility(View.VISIBLE);
			holder.llItemZero.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToCart(true, gPos, cPos);
				}
			});
		} else {
			holder.llItem.setVisibility(View.VISIBLE);
			holder.llItemZero.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Quantity is kept within 0 to 10 and changed in memory before any request. At 10, plus does
	 * nothing. At 0, minus does nothing. In both cases valid stays false, so nothing is posted.
	 * Offline, the count goes back to what it was and a toast is shown.
	 */
	public final void addToCart(final boolean ispositive, int gPos, final int cPos) {
		boolean valid = false;
		// A group index outside the list makes the call do nothing; cPos is not checked, so it
		// must lie inside that group's products.
		if (gPos < categories.size()) {
			Product2 product = categories.get(gPos).getProducts().get(cPos);
			// This is the count before the change, kept so the offline branch can restore it, e.g.
			// 4 becomes 5 below and is set back to 4 when there is no connection.
			int qty = product.getQty();
			if (ispositive) {
				if (qty < 10) {
					valid = true;
					product.setQty(qty + 1);
				}
			} else {
				if (qty > 0) {
					valid = true;
					product.setQty(qty - 1);
				}
			}
			mAct.printLogE("Prod Id: ", product.getProd_id());
			mAct.printLogE("Prod Qt: ", "" + product.getQty());
			if (mAct != null) {
				if (mAct.isInternetAvailable()) {
					if (valid) {
						// The new count is already in memory when the request is made, but nothing
						// is redrawn here; handleResponse gets the same ispositive, gPos and cPos
						// to keep or undo it.
						PostController pc = new PostController(mAct);
						pc.addtoCart(this, product, ispositive, gPos, cPos);
					}
				} else {
					product.setQty(qty);
					Toast.makeText(mAct, "No Internet Connection.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The reply must be a JSON object with a boolean "response" and a string "message". Unparsable
	 * text or a missing key throws JSONException to the caller before any quantity is touched.
	 */
	public void handleResponse(String result, final boolean ispositive, final int gPos, final int cPos) throws JSONException {
		mAct.printLogE("Prod respo: ", result);
		JSONObject res = new JSONObject(result);
		boolean success = res.getBoolean("response");
		String msg = res.getString("message");
		if (success) {
			qtyhandler(ispositive, gPos, cPos);
		} else {
			// The server kept the cart as it was, so the quantity changed before the request goes back.
			if (gPos < categories.size()) {
				Product2 product = categories.get(gPos).getProducts().get(cPos);
				// The step is reversed by its direction: a plus that took 3 to 4 goes back to 3,
				// and a minus that took 4 to 3 goes back to 4.
				product.setQty(product.getQty() + (ispositive ? -1 : 1));
			}
			// A user id of "0" gets a login prompt whose Yes opens drawer item 5; any other id
			// just sees the server's message as a toast.
			String uid = mAct.getUserObjectFromMemory().getId();
			if (uid.equalsIgnoreCase("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
				builder.setTitle(mAct.getResources().getString(R.string.app_name));
				builder.setMessage("Please login to add product in cart");
				// The dialog is not cancelable, so it closes only through Yes or No.
				builder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mAct.onNavigationDrawerItemSelected(5);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * This runs after a successful reply. It redraws the list so the new count shows, then asks
	 * MainActivity to reload the cart for this fragment.
	 */
	private void qtyhandler(final boolean ispositive, final int gPos, int cPos) {
		if (gPos < categories.size()) {
			notifyDataSetChanged();
			if (mAct != null) {
				mAct.getCartProductsCFEX(cExFrag);
			}
			Product2 product = categories.get(gPos).getProducts().get(cPos);
			mAct.printLogE("QtyHander ProdID::: ", product.getProd_id());
			mAct.printLogE("QtyHander ProdNA::: ", product.getProd_name());
			mAct.printLogE("QtyHander OrMoID::: ", "" + cExFrag.orderModeId);
			mAct.printLogE("QtyHander OutlID::: ", "" + cExFrag.outletId);
			mAct.printLogE("QtyHander TakeNo::: ", "" + product.isTake_note());
			// Products flagged with take_note also open a note dialog once the quantity change
			// succeeds; its save button closes it.
			if (product.isTake_note()) {
				new MessageAlertDialog(mAct)
						.setCommonActivity(mAct)
						.setTitle(this.mAct.getResources().getString(R.string.app_name2))
						.setSaveListener(new MessageAlertDialog.OnReturnListener() {
							@Override
							public void onClick(MessageAlertDialog dialog) {
								Editable data = dialog.mEditTextView.getText();
								String notes = data.toString();
								dialog.dismiss();
							}
						})
						.show();
			}
		}
	}
}
