/*
 * Shows a list of strings in a full-screen, focusable popup, under a title header that cannot be
 * selected, with an empty-state label and a cancel button. The constructor inflates both layouts,
 * builds the adapter over the caller's list and wires every dismiss path: the cancel button, and a
 * tap above the content area. Callers then use setTitle and setHeight as needed and call
 * showAtLocation. The caller's item listener gets positions that count the header row, and getItem
 * turns such a position back into an index into the same list.
 */
package kd.kdrive.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import kd.kdrive.R;

public class ListPopupWindow {

    /**
     * Created once in the constructor; every public method here delegates to it.
     */
    private PopupWindow popupWindow;
    private Button btn_cancel;
    private View mMenuView;
    /**
     * text_header lives in the separately inflated header view, not in mMenuView, so it scrolls
     * with the list.
     */
    private TextView text_header,textv_noaddr;
    private List<String> mList;
    private int mHeight;
    private ListView addrbooksListView;

    /**
     * Replaces the FILL_PARENT height given at construction; it can be called before or after
     * showing.
     */
    public void setHeight(int height) {
        popupWindow.setHeight(height);
    }

    /**
     * id is a string resource id, resolved through TextView.setText(int).
     */
    public void setTitle(int id){
        text_header.setText(id);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Positions from the item click listener count the title header as row 0, so one is
     * subtracted before indexing mList.
     */
    public Object getItem(int postion) {
        // Example: a click on the first data row arrives as position 1 and maps to mList.get(0);
        // position 3 maps to mList.get(2).
        return mList.get(postion - 1);
    }

    public Boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * 设置popwindow显示的ui，并为一些控件指定事件处理
     */
    public ListPopupWindow(Context context, List<String> list, AdapterView.OnItemClickListener itemClickListener){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入拉窗窗口布局
        mMenuView = inflater.inflate(R.layout.popupwindow_list, null); 
        // The popup starts FILL_PARENT in both directions and focusable, so it covers the screen
        // and takes key input.
        popupWindow = new PopupWindow(mMenuView, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, true);
        View clistTiele = inflater.inflate(R.layout.simple_list_title, null);

        // The adapter is built over this same list reference, so getItem reads the same data the
        // rows display.
        mList = list;
        text_header = (TextView) clistTiele.findViewById(R.id.simple_list_title);
        addrbooksListView = (ListView) mMenuView.findViewById(R.id.list_addrbooks);
        textv_noaddr = (TextView) mMenuView.findViewById(R.id.empty_addrbooks);

        ArrayAdapter<String> addrbooksAdapter = new ArrayAdapter<String>(context, R.layout.item_simple_list_center, list);
        // The header is added before setAdapter because older Android releases reject
        // addHeaderView once an adapter is set; isSelectable false keeps the header from acting as
        // a clickable item.
        addrbooksListView.addHeaderView(clistTiele, null, false);
        addrbooksListView.setAdapter(addrbooksAdapter);
        // The ListView shows textv_noaddr instead of rows whenever the adapter has no items.
        addrbooksListView.setEmptyView(textv_noaddr);
        addrbooksListView.setOnItemClickListener(itemClickListener);

        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                popupWindow.dismiss();
            }
        });
        //设置弹出窗体的View
        popupWindow.setContentView(mMenuView);
        //设置弹出窗体的宽
        popupWindow.setWidth(LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        popupWindow.setFocusable(true);
        //设置弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable

        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.black));
        //设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        //mMenuView添加触摸事件，点击弹出布局上方区域时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The listener is set on mMenuView, so event.getY() and pop_layout's top share
                // mMenuView's coordinates. Example: if the top is 400, a tap released at y 150
                // dismisses the popup, and one at 500 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, including
                // ACTION_DOWN, so the ACTION_UP check above is reached.
                return true;
            }
        });

    }

    /**
     * parent supplies the window token; gravity, x and y are passed straight to PopupWindow.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

}
