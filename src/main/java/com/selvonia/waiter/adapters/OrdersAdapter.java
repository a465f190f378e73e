/*
 * Renders the ordered-items list, one row per OrderedMenuItemsDO, with a minus button, a plus
 * button, a quantity and a comment icon. Rows whose kotID is 0 can be edited: touching the buttons
 * changes the quantity, and touching the icon opens a comment dialog with a grid of topping
 * comments. Rows with a non-zero kotID are read-only: a long press on either button, or a touch on
 * the icon, shows the stored comment with editing disabled. Every edit writes straight into the
 * shared vecOrderedItems objects and then calls refresh, so the list redraws from that same state.
 */
package com.selvonia.waiter.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvonia.waiter.R;
import com.selvonia.waiter.common.AppConstants;
import com.selvonia.waiter.objects.ItemsDO;
import com.selvonia.waiter.objects.OrderedMenuItemsDO;

import java.util.Vector;

public class OrdersAdapter extends BaseAdapter {
    private Context                    context;
    public  Vector<ItemsDO>            vecItems;
    /**
     * Source for every row and every listener below; listeners index it by the row position
     * captured when the row was built.
     */
    public  Vector<OrderedMenuItemsDO> vecOrderedItems;

    public OrdersAdapter(Context context, Vector<OrderedMenuItemsDO> itemList) {

        this.context = context;
        vecOrderedItems = itemList;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getItem and getView are never reached with a
        // null list.
        return vecOrderedItems != null && vecOrderedItems.size() > 0 ? vecOrderedItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return vecOrderedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the backing list and redraws; the listeners below pass the current list back in to
     * force a redraw after changing an item.
     */
    public void refresh(Vector<OrderedMenuItemsDO> vec) {
        vecOrderedItems = vec;
        notifyDataSetChanged();
    }

    public Vector<OrderedMenuItemsDO> getOrderedItems() {
        return vecOrderedItems;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row state carries
        // over from one bind to the next.
        final View ordersView = LayoutInflater.from(context).inflate(R.layout.order_item, null);
        final TextView tvItemName = (TextView) ordersView.findViewById(R.id.tvItemName);
        final TextView tvNumItems = (TextView) ordersView.findViewById(R.id.tvNumItems);
        final ImageView cmntField = (ImageView) ordersView.findViewById(R.id.ivComment1);
        // Each bind creates its own comment dialog. The submit, close, long-press and icon
        // listeners all capture this one dialog and its views.
        final Dialog commentDialog = new Dialog(context);
        commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentDialog.setCancelable(true);
        commentDialog.setContentView(R.layout.comments_layout);
        commentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView ivSubmitComment = (ImageView) commentDialog.findViewById(R.id.tsbmtbutton);
        final ImageView ivCloseComment = (ImageView) commentDialog.findViewById(R.id.tclsbtn);
        final EditText editcmnt = (EditText) commentDialog.findViewById(R.id.editComment);
        final TextView tvItemComment = (TextView) commentDialog.findViewById(R.id.tvMainItemName);
        final GridView gvToppings = (GridView) commentDialog.findViewById(R.id.gvToppings);
        editcmnt.setTextColor(Color.parseColor("#ffffff"));
        ivSubmitComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // Stores the typed text as the item's comment and redraws the list, so the icon
                // logic below sees the new value.
                vecOrderedItems.get(position).itemCmnt = editcmnt.getText().toString();
                refresh(vecOrderedItems);
                commentDialog.dismiss();
            }
        });

        ivCloseComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                commentDialog.dismiss();
            }
        });

        tvItemComment.setText(vecOrderedItems.get(position).itemName);
        // For a serving other than "Standard" (any case), the serving is appended with no
        // separator; for example, itemName "Tea" with serving "Large" shows "TeaLarge".
        if (!vecOrderedItems.get(position).serving.equalsIgnoreCase("Standard"))
            tvItemName.setText(vecOrderedItems.get(position).itemName + vecOrderedItems.get(position).serving);
        else
            tvItemName.setText(vecOrderedItems.get(position).itemName);
        tvNumItems.setText("" + vecOrderedItems.get(position).quantity);

        // A comment that is not blank after trimming makes the icon visible. Rows with kotID 0 are
        // made visible again further down whatever the comment.
        if (!vecOrderedItems.get(position).itemCmnt.trim().equalsIgnoreCase("")) {
            cmntField.setVisibility(View.VISIBLE);
        } else if (vecOrderedItems.get(position).itemCmnt.trim().equalsIgnoreCase(",")) {
            cmntField.setVisibility(View.GONE);
        }

        Button btnLeft = (Button) ordersView.findViewById(R.id.btnLeft);
        Button btnRight = (Button) ordersView.findViewById(R.id.btnRight);
        // Minus button. It acts only while the quantity is above zero and kotID is 0, and it
        // changes the quantity on ACTION_UP, not on press.
        btnLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (vecOrderedItems.get(position).quantity > 0 && vecOrderedItems.get(position).kotID == 0) {

                    cmntField.setVisibility(View.VISIBLE);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ordersView.setBackgroundResource(R.drawable.left_click);
                            break;


                        case MotionEvent.ACTION_UP:
                            // Quantity 1 becomes 0 and the row is removed, so a list of three
                            // items drops to two. Any later position then points at the next item.
                            vecOrderedItems.get(position).quantity = vecOrderedItems.get(position).quantity - 1;
                            if (vecOrderedItems.get(position).quantity == 0) {
                                vecOrderedItems.remove(position);
                            }


                            // The adapter switches to a new Vector holding the same item objects.
                            // Quantity and comment edits still reach the caller's objects, but
                            // later removals happen only in the new Vector.
                            Vector<OrderedMenuItemsDO> vecItemsDOs = getFreshDos(vecOrderedItems);
                            refresh(vecItemsDOs);

                            // Any quantity change clears the shared submitted flag, marking the
                            // order as changed.
                            AppConstants.isKotSubmitted = false;
                            ordersView.setBackgroundColor(context.getResources().getColor(R.color.primary_text_color_medium));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            ordersView.setBackgroundColor(context.getResources().getColor(R.color.primary_text_color_medium));
                            break;

                        case MotionEvent.ACTION_HOVER_EXIT:
                            ordersView.setBackgroundColor(context.getResources().getColor(R.color.primary_text_color_medium));
                            break;
                    }

                }


                // Returning false leaves the event unconsumed, so the button's own touch handling,
                // including the long-press listener set below, still runs.
                return false;

            }
        });
        btnRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Plus button. It only needs kotID to be 0, and it has no upper limit on quantity.
                if (vecOrderedItems.get(position).kotID == 0) {
                    cmntField.setVisibility(View.VISIBLE);

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            ordersView.setBackgroundResource(R.drawable.right_click);
                            break;
                        case MotionEvent.ACTION_UP:

                            // Quantity 2 becomes 3 on release, and the list redraws from the same
                            // Vector.
                            vecOrderedItems.get(position).quantity = vecOrderedItems.get(position).quantity + 1;

                            refresh(vecOrderedItems);

                            AppConstants.isKotSubmitted = false;

                            ordersView.setBackgroundColor(context.getResources().getColor(R.color.primary_text_color_medium));

                            break;
                        // A drag clears the pressed background. A later ACTION_UP still
                        // increments.
                        case MotionEvent.ACTION_MOVE:
                            ordersView.setBackgroundColor(context.getResources().getColor(R.color.primary_text_color_medium));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            ordersView.setBackgroundColor(context.getResources().getColor(R.color.primary_text_color_medium));
                            break;

                        case MotionEvent.ACTION_HOVER_EXIT:
                            ordersView.setBackgroundColor(context.getResources().getColor(R.color.primary_text_color_medium));
                            break;
                    }

                }
                return false;
            }
        });

        // Long presses are attached only to rows with a non-zero kotID, and they only show the
        // existing comment.
        if (vecOrderedItems.get(position).kotID != 0) {

            btnLeft.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // A comment that is neither blank nor "," is shown read-only; otherwise a toast.
                    if (!vecOrderedItems.get(position).itemCmnt.trim().equalsIgnoreCase("") && !vecOrderedItems.get(position).itemCmnt.trim().equalsIgnoreCase(",")) {
                        commentDialog.show();

                        String ItemComment = vecOrderedItems.get(position).itemCmnt;
                        editcmnt.setBackgroundDrawable(null);
                        editcmnt.setFocusable(false);
                        editcmnt.setTextColor(Color.parseColor("#d7f0fc"));
                        editcmnt.setGravity(Gravity.CENTER);
                        editcmnt.setText(ItemComment);

                        ivSubmitComment.setVisibility(View.GONE);
                        ivCloseComment.setVisibility(View.GONE);
                        tvItemComment.setVisibility(View.GONE);
                        cmntField.setBackgroundColor(context.getResources().getColor(R.color.primary_text_color_medium));
                        // Writes back the same text that was just shown, so the stored comment
                        // keeps its value.
                        vecOrderedItems.get(position).itemCmnt = editcmnt.getText().toString();
                    } else {
                        Toast.makeText(context, "Comment is not available for this Item!", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }

            });
            btnRight.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (!vecOrderedItems.get(position).itemCmnt.trim().equalsIgnoreCase("") && !vecOrderedItems.get(position).itemCmnt.trim().equalsIgnoreCase(",")) {
                        commentDialog.show();

                        String ItemComment = vecOrderedItems.get(position).itemCmnt;
                        editcmnt.setBackgroundDrawable(null);
                        editcmnt.setFocusable(false);
                        editcmnt.setTextColor(Color.parseColor("#d7f0fc"));
                        editcmnt.setGravity(Gravity.CENTER);
                        editcmnt.setText(ItemComment);

                        ivSubmitComment.setVisibility(View.GONE);
                        ivCloseComment.setVisibility(View.GONE);
                        tvItemComment.setVisibility(View.GONE);
                        cmntField.setBackgroundColor(context.getResources().getColor(R.color.primary_text_color_medium));
                        vecOrderedItems.get(position).itemCmnt = editcmnt.getText().toString();
                    } else {
                        Toast.makeText(context, "Comment is not available for this Item!", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }

            });
        }

        // Editable row: the icon is always shown, and the text is white on the medium background.
        if (vecOrderedItems.get(position).kotID == 0) {
            cmntField.setVisibility(View.VISIBLE);
            ordersView.setBackgroundColor(context.getResources().getColor(R.color.primary_text_color_medium));
            tvItemName.setTextColor(context.getResources().getColor(R.color.white));
            tvNumItems.setTextColor(context.getResources().getColor(R.color.white));

            try {
                // Runs on every touch event the icon receives, not only on a tap. Each run reloads
                // the comment and builds a new topping grid adapter over the item's vecComments,
                // so grid selections change those comment objects directly.
                cmntField.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        commentDialog.show();
                        OrderedMenuItemsDO menuItemDO = vecOrderedItems.get(position);
                        String ItemComment = vecOrderedItems.get(position).itemCmnt;
                        editcmnt.setText(ItemComment);


                        ToppingCommentItemsAdapter toppingItemsAdapter = new ToppingCommentItemsAdapter(context, menuItemDO.vecComments);
                        gvToppings.setAdapter(toppingItemsAdapter);
                        // The field has just been filled from itemCmnt, so this stores the same
                        // value. Typed changes are saved only by the submit button.
                        vecOrderedItems.get(position).itemCmnt = editcmnt.getText().toString();
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Read-only row: a comment that is non-blank after trimming shows the icon, and a
            // comment of exactly "," (after trimming) hides it again.
            if (!vecOrderedItems.get(position).itemCmnt.trim().equalsIgnoreCase("")) {
                cmntField.setVisibility(View.VISIBLE);

            }
            if (vecOrderedItems.get(position).itemCmnt.trim().equalsIgnoreCase(",")) {
                cmntField.setVisibility(View.GONE);

            }

            try {
                // Same dialog as for editable rows, but the text field cannot be focused or
                // clicked and submit is hidden, so the comment cannot be changed here.
                cmntField.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        commentDialog.show();
                        OrderedMenuItemsDO menuItemDO = vecOrderedItems.get(position);
                        String ItemComment = vecOrderedItems.get(position).itemCmnt;
                        editcmnt.setText(ItemComment);
                        ToppingCommentItemsAdapter toppingItemsAdapter = new ToppingCommentItemsAdapter(context, menuItemDO.vecComments);
                        gvToppings.setAdapter(toppingItemsAdapter);
                        vecOrderedItems.get(position).itemCmnt = editcmnt.getText().toString();
                        editcmnt.setFocusable(false);
                        editcmnt.setFocusableInTouchMode(false);
                        editcmnt.setClickable(false);
                        ivSubmitComment.setVisibility(View.GONE);
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Read-only rows alternate between two background colours by position parity, with
            // even and odd positions differing.
            if (position % 2 == 0) {

                ordersView.setBackgroundColor(Color.parseColor("#F0F6F2"));
            } else {
                ordersView.setBackgroundColor(Color.parseColor("#E6EEF1"));
            }
        }
        return ordersView;
    }

    /**
     * Shallow copy: a new Vector in the same order, holding the same item objects.
     */
    protected Vector<OrderedMenuItemsDO> getFreshDos(Vector<OrderedMenuItemsDO> vecItemsDOs) {
        Vector<OrderedMenuItemsDO> vecItemsDOs2 = new Vector<OrderedMenuItemsDO>();
        for (OrderedMenuItemsDO orderedItemsDO : vecItemsDOs) {
            vecItemsDOs2.add(orderedItemsDO);
        }

        return vecItemsDOs2;
    }

    /**
     * Does the same as refresh: swaps the list and redraws.
     */
    public void refreshAdapter(Vector<OrderedMenuItemsDO> orderdItemDO) {

        vecOrderedItems = orderdItemDO;
        notifyDataSetChanged();
    }
}
