/*
 * Builds small drop-down list popups from rows given as maps keyed "text" and "img", anchored just
 * below a parent view and aligned near the right edge of the screen. There are two paths. In the
 * first, setItemListener and then showActionWindow(parent, datas) on an instance build and show
 * the popup at once. In the second, the Builder collects context, width, data and listener, and
 * createPop builds the PopupWindow and hands it over through the private constructor.
 * Builder.showActionWindow builds and shows in one step. The one-argument showActionWindow and
 * dismiss only work once a popup has been built by one of these paths.
 */
package kd.kdrive.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import kd.kdrive.R;

/**
 * <pre>
 * popupwindow 只写了方法，没写初始化
 * 如果要修改宽度可以修改
 * </pre>
 * 
 */

public class PopupWindowUtil {
	/**
	 * 建造类构建此类
	 * @param builder
	 */
	private PopupWindowUtil(Builder builder){
		// Only context and popupWindow are copied, because the builder's width and listener are
		// already applied to the built popup's size and list.
		this.context = builder.context;
		this.popupWindow = builder.popupWindow;
	}
	
	/** list 的数据key */
	private final String LIST_TEXT = "text";
	/**
	 * Row maps must use these keys: SimpleAdapter binds "text" to textview_title and "img" to
	 * img_title.
	 */
	private final String LIST_IMG = "img";
	
	/**
	 * This is set by the builder or rebuilt by each showActionWindow(View, List) call, which
	 * replaces any earlier popup.
	 */
	PopupWindow popupWindow;
	Context context;
	/** 设置弹出的窗口宽度 */
	int width = 0;
	
	/**
	 * This is read when getView builds the list, so it must be set before showActionWindow(parent,
	 * datas) to take effect.
	 */
	AdapterView.OnItemClickListener onItemClickListener;
	
	public PopupWindowUtil(){
		
	}
	
	/**
	 * Only the context is set here; popupWindow stays null until showActionWindow(View, List)
	 * creates one.
	 */
	public PopupWindowUtil(Context context){
		this.context = context;
	}
	/**
	 * 显示pop
	 */
	public void showActionWindow(View parent){
        int[] location = new int[2];
        WindowManager wm = (WindowManager) context  
                .getSystemService(Context.WINDOW_SERVICE);  
        // location[1] is the parent's top on screen, so the y passed below is the parent's bottom
        // edge; for example, top 120 plus height 48 gives 168. With NO_GRAVITY, x and y are
        // absolute, and x is the screen width minus the popup width minus the margin. For example,
        // 1080 - 400 - 16 = 664, which leaves the popup's right edge 16 pixels from the screen
        // edge.
        parent.getLocationOnScreen(location);
		//获取要显示的座标
		int xPos = (int) (wm.getDefaultDisplay().getWidth() - popupWindow.getWidth() - context.getResources().getDimension(R.dimen.popupWindow_margin));
		//显示
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, xPos, location[1] + parent.getHeight());
	}
	
	/**
	 * 设置popup入口
	 * @param itemListener
	 */
	public PopupWindowUtil setItemListener( AdapterView.OnItemClickListener itemListener ){
		// It returns this so the call can be chained into showActionWindow.
		this.onItemClickListener = itemListener;
		return this;
	}
	
	/**
	 * 快速创建pop
	 * @param parent	挂载到此视图下边
	 * @param datas		显示数据
	 */
	public void showActionWindow(View parent , List<Map<String, Object>> datas ){
        int[] location = new int[2];
        //確保pop的宽度是目前的宽度
        int popWidth = context.getResources().getDimensionPixelOffset(R.dimen.popupWindow_width);
		parent.getLocationOnScreen(location);
		View pVew = getView(datas);
		//创建pop
		popupWindow = new PopupWindow(pVew,popWidth,LayoutParams.WRAP_CONTENT);
		//确定pop的获取焦点等
		popupWindow.setFocusable(true);
		// Outside touches dismiss the popup only when a background drawable is also set, which the
		// next line does.
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//获取显示的位置
        WindowManager wm = (WindowManager) context  
                .getSystemService(Context.WINDOW_SERVICE);  

		//左右居右
		int xPos = (int) (wm.getDefaultDisplay().getWidth() - popupWindow.getWidth() - context.getResources().getDimension(R.dimen.popupWindow_margin));
		//显示
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, xPos, location[1] + parent.getHeight());
	}
	
	/**
	 * Inflates popup_back_more and fills its list from datas; the current onItemClickListener is
	 * attached at this point.
	 */
	private View getView( List<Map<String, Object>> datas){
		LayoutInflater inflater = LayoutInflater.from(context);
		View mMenuView = inflater.inflate(R.layout.popup_back_more, null);
		ListView lFavoriate = (ListView) mMenuView.findViewById(R.id.list_popup_util); 
        // 子项绑定到ListView的适配器  
        SimpleAdapter listViewAdapter = new SimpleAdapter(
        		context, 
        		datas,//数据 
                R.layout.behind_list_show,
                new String[]{ LIST_TEXT,LIST_IMG }, 
                new int[]{ R.id.textview_title, R.id.img_title } ){ 
	            @Override  
	            public View getView(int position, View convertView,ViewGroup parent) {  
	                View view = super.getView(position, convertView, parent);  
	                return view;  
	            }  
	        }; 
	    // 为ListView绑定适配器  
        lFavoriate.setOnItemClickListener(onItemClickListener);
        lFavoriate.setAdapter(listViewAdapter);  
        
        return mMenuView;
	}
	
	/**
	 * This requires that a popup has already been built.
	 */
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	/**
	 * 建造类，便于建立pop 是自定义的常见建造者模式
	 */
	public static class Builder{

		/** list 的数据key */
		private final String LIST_TEXT = "text";
		private final String LIST_IMG = "img";
		
		/** 所依赖的上下文 */
		private Context context;
		
		/**
		 * Defaults to the popupWindow_width resource in pixels; setWidth overrides it with a raw
		 * pixel value.
		 */
		private int popwidth;
		
		List<Map<String, Object>> data;
		
		AdapterView.OnItemClickListener onItemClickListener;
		
		/**
		 * This stays null until createPop runs, so getPopupWindow and dismiss return or act on
		 * null before then.
		 */
		PopupWindow popupWindow;
		/**
		 * 初始化类
		 * @param context
		 */
		public Builder(Context context){
			this.context = context;
			popwidth = context.getResources().getDimensionPixelOffset(R.dimen.popupWindow_width);
		}
		
		public Builder setItemListener(AdapterView.OnItemClickListener itemListener){
			this.onItemClickListener = itemListener;
			return this;
		}
		
		public Builder setWidth(int popwidth){
			this.popwidth = popwidth;
			return this;
		}
		
		/**
		 * 设置数据
		 * @param data
		 * @return
		 */
		public Builder setListData(List<Map<String, Object>> data){
			this.data = data;
			return this;
		}

		public PopupWindow getPopupWindow(){
			return  popupWindow;
		}
		
		/**
		 * 创建一个pupwindow
		 */
		public PopupWindowUtil createPop(){
			// Uses whatever data and listener are set at this moment, so the setters must run
			// before createPop.
			View pVew = getView(data);
			popupWindow = new PopupWindow(pVew,popwidth,LayoutParams.WRAP_CONTENT);

			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Each call creates a fresh PopupWindow that replaces the builder's field; the
			// returned object shares that same popup.
			return new PopupWindowUtil(this);
		}
		
		/**
		 * 快速显示, 请待好变量处理
		 * @param parent 挂载到此视图下边
		 * @return 参考 {@link PopupWindowUtil}
		 */
		public PopupWindowUtil showActionWindow(View parent ){
			//初始化
			PopupWindowUtil popupWindowUtil = createPop();
	        int[] location = new int[2];
	        //确定pop的显示
	        WindowManager wm = (WindowManager) context  
	                .getSystemService(Context.WINDOW_SERVICE);  
			// The placement matches the instance showActionWindow: the popup's top sits at the
			// parent's bottom edge, and x is the screen width minus popwidth minus the margin.
			parent.getLocationOnScreen(location);
			//左右居右
			int xPos = (int) (wm.getDefaultDisplay().getWidth() - popupWindow.getWidth() - context.getResources().getDimension(R.dimen.popupWindow_margin));
			//显示
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, xPos, location[1] + parent.getHeight());
			return popupWindowUtil;
		}
		
        /**
         * Dismisses the popup from the most recent createPop call.
         */
        public void dismiss(){  
            popupWindow.dismiss();  
        } 
		
	    private View getView( List<Map<String, Object>> datas){
			LayoutInflater inflater = LayoutInflater.from(context);
			View mMenuView = inflater.inflate(R.layout.popup_back_more, null);
			ListView lFavoriate = (ListView) mMenuView.findViewById(R.id.list_popup_util); 
	        // 子项绑定到ListView的适配器  
	        SimpleAdapter listViewAdapter = new SimpleAdapter(
	        		context, 
	        		datas,//数据 
	                R.layout.behind_list_show,
	                new String[]{ LIST_TEXT,LIST_IMG }, 
	                new int[]{ R.id.textview_title, R.id.img_title } ){ 
		            @Override  
		            public View getView(int position, View convertView,ViewGroup parent) {  
		                View view = super.getView(position, convertView, parent);  
		                return view;  
		            }  
		        }; 
		    // 为ListView绑定适配器  
	        lFavoriate.setOnItemClickListener(onItemClickListener);
	        lFavoriate.setAdapter(listViewAdapter);  
	        
	        return mMenuView;
		}
	}
}
