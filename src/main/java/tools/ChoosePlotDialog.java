/*
 * Shows a dialog with one scrolling wheel of region names for the city stored in
 * HomeXiMeiWriteDataAddNewAddressActivity.city_name, fetched by an HTTP POST. onCreate binds the
 * views, seeds the selection once through initData unless setDate already ran, then starts the
 * request through initYears. The request callback fills the shared name list, builds the wheel
 * adapter and enlarges the selected label. Wheel listeners keep selectYear in step with the wheel,
 * and the confirm button passes selectYear and selectMonth to the registered OnBirthListener
 * before dismissing. arry_years is the same list object the callback fills, so it stays empty
 * until the response arrives.
 */
package tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ralbefen.ralbefen.HomeXiMeiWriteDataAddNewAddressActivity;
import ralbefen.ralbefen.R;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.ChoosePlotModel;

import utils.YcjUrl;

import widget.adapters.AbstractWheelTextAdapter;
import widget.views.OnWheelChangedListener;
import widget.views.OnWheelScrollListener;
import widget.views.WheelView;

public class ChoosePlotDialog extends Dialog implements View.OnClickListener {
	/**
	 * 生日控件
	 */
	private WheelView wvYear;

	/**
	 * 确定选择的按钮
	 */
	private TextView btnSure;
	/**
	 * 取消选择的按钮
	 */
	private TextView btnCancel;

	/**
	 * 包裹生日选择器的父控件
	 */
	private View vChangeBirth;

	/**
	 * 生日选择器的子控件
	 */
	private View vChangeBirthChild;

	/**
	 * 选择的年份
	 */
	private String selectYear;
	/**
	 * 选择的月份
	 */
	private String selectMonth;
	/**
	 * 生日选择监听器
	 */
	private OnBirthListener onBirthListener;

	/**
	 * Kept for the toast and the adapter built inside the asynchronous request callback.
	 */
	private Context context;
	// 是否已经添加过数据，防止重复添加
	private boolean issetdata = false;

	/**
	 * Parsed region entries from the last successful response; index i matches entry i of the
	 * wheel's name list.
	 */
	private List<ChoosePlotModel.PlotModel> plot_data;
	private TextView text_no_numbers;

	/**
	 * 初始化所有年日 全局参数
	 */
	private ArrayList<String> arry_years = new ArrayList<String>();
	private ArrayList<String> arry_months = new ArrayList<String>();
	private ArrayList<String> arry_days = new ArrayList<String>();
	/**
	 * Created only in the request's success callback; the wheel listeners read item text through
	 * it.
	 */
	private CalendarTextAdapter mYearAdapter;
	private CalendarTextAdapter mMonthAdapter;
	private CalendarTextAdapter mDaydapter;

	private int day;

	/**
	 * 当前年日
	 */
	private String currentYear = getYear();
	/**
	 * Overwritten by setDate and then by initData, so this initial value lasts only until
	 * onCreate.
	 */
	private String currentMonth = "14:00-15:00";
	private int currentDay = 1;
	/**
	 * The selected wheel label is drawn at 16 and every other label at 13, both here and in the
	 * adapter.
	 */
	private int maxTextSize = 16;
	private int minTextSize = 13;

	private String currentTextYear;

	/**
	 * 记录当前的年日
	 */
	private String month;

	/**
	 * 年日选择监听器
	 */
	public interface OnBirthListener {
		/**
		 * Receives selectYear and selectMonth at the moment the confirm button is pressed.
		 */
		public void onClick(String year, String month);
	}

	/**
	 * Views exist only after onCreate. A caller may call setDate before showing the dialog; that
	 * sets issetdata, so onCreate skips initData and keeps the caller's values.
	 */
	public ChoosePlotDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;// 传入上下文

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_ximei_address_add_plot);
		wvYear = (WheelView) findViewById(R.id.wv_birth_year);
		vChangeBirth = findViewById(R.id.ly_myinfo_changebirth);
		vChangeBirthChild = findViewById(R.id.ly_myinfo_changebirth_child);
		btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
		text_no_numbers = (TextView) findViewById(R.id.text_no_numbers);
		// A tap on the outer wrapper falls through to dismiss, while a tap on the inner panel
		// returns early in onClick, so touching the panel itself keeps the dialog open.
		vChangeBirth.setOnClickListener(this);
		vChangeBirthChild.setOnClickListener(this);

		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// 添加初始化数据
		if (issetdata == false) {
			this.initData();
		}
		// Only starts the request; the wheel has no adapter until the response is handled.
		initYears();

		// 添加change事件
		wvYear.addChangingListener(new OnWheelChangedListener() {
			// Reads the label now under the wheel, stores it as the selection, enlarges it and
			// lets setYear recompute the month field.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mYearAdapter
						.getItemText(wheel.getCurrentItem());
				selectYear = currentText;
				setTextviewSize(currentText, mYearAdapter);
				setYear(selectYear);
			}
		});
		// 添加滚动监听
		wvYear.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			// When scrolling stops, the label where the wheel came to rest is given the large size
			// again.
			public void onScrollingFinished(WheelView wheel) {
				currentTextYear = (String) mYearAdapter.getItemText(wheel
						.getCurrentItem());
				setTextviewSize(currentTextYear, mYearAdapter);

			}
		});

	}

	public void initYears() {
		// The returned list is filled later by the callback, so arry_years is empty right after
		// this call.
		arry_years = getPlotMessage();

	}

	// 动态查询获得小区列表
	private ArrayList<String> getPlotMessage() {
		// Returned immediately and filled only when the response arrives; callers see it grow
		// afterwards.
		final ArrayList<String> plot_names = new ArrayList<String>();
		String url_check_login = YcjUrl.URL + "/index/getXiaoqu";
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		final String cityName = HomeXiMeiWriteDataAddNewAddressActivity.city_name;// 获取城市名字
		params.addBodyParameter("city_name", cityName);
		// Cache expiry is 1000 * 10 = 10 000 ms, that is 10 seconds.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.POST, url_check_login, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println("返回的json字符串："
								+ responseInfo.result);
						Gson gson = new Gson();
						ChoosePlotModel myPlotList = gson.fromJson(
								responseInfo.result, ChoosePlotModel.class);
						plot_data = myPlotList.getData();
						// An empty list only shows a toast; the wheel then keeps no adapter.
						if (plot_data.size() < 1) {
							YcjUrl.showToast(context, "当前城市没有开通服务的小区！");
						} else {
							// 添加数据
							for (int i = 0; i < plot_data.size(); i++) {
								plot_names.add(plot_data.get(i)
										.getRegion_name());
							}
							mYearAdapter = new CalendarTextAdapter(
									context, plot_names, setYear(currentYear),
									maxTextSize, minTextSize);
							wvYear.setVisibleItems(5);
							wvYear.setViewAdapter(mYearAdapter);
							// The starting position is the index setYear returns for currentYear.
							wvYear.setCurrentItem(setYear(currentYear));
							setTextviewSize(currentYear, mYearAdapter);

						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						System.out.println("获取小区信息失败！！");
					}
				});
		return plot_names;

	}

	/**
	 * 设置生日监听
	 * 
	 * @param onBirthListener
	 */
	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		
		 // Confirm reports the current selection only if a listener was registered; the dialog is
		 // dismissed either way.
		 if (v == btnSure) {
		 if (onBirthListener != null) {
		 onBirthListener.onClick(selectYear, selectMonth);
		 }
		 } else if (v == btnCancel) {


		 }else if (v == vChangeBirth || v == btnSure) {

		 } else if (v == vChangeBirthChild) {
		 return;
		 }
		// Reached by confirm, cancel and the outer wrapper; only the inner panel returns before
		// it.
		this.dismiss();
	}

	/**
	 * 设置字体大小
	 * 
	 * @param curriteItemText
	 * @param adapter
	 */
	public void setTextviewSize(String curriteItemText,
			CalendarTextAdapter adapter) {
		// Matches labels by text, so if two entries share a name, both get the large size.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(maxTextSize);
			} else {
				textvew.setTextSize(minTextSize);
			}
		}
	}

	/**
	 * 获取当前年
	 * 
	 * @return
	 */
	public String getYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	/**
	 * 获取当前月
	 * 
	 * @return
	 */
	public String getMonth() {
		// Calendar.MONTH is zero-based, so March gives 2 and this returns "3".
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	/**
	 * 在这里添加时间的第一次初始化数据
	 */
	public void initData() {
		// Seeds the selection with the current year and month, then replaces currentMonth with a
		// fixed time range.
		setDate(getYear(), getMonth());
		currentMonth = "15:00-16:00";
	}

	/**
	 * 设置自己控件内的时间
	 * 
	 * @param year
	 * @param month
	 */
	public void setDate(String year, String month) {
		// These two fields are exactly what the confirm button reports.
		selectYear = year + "";
		selectMonth = month + "";
		issetdata = true;
		// 更新各个全局变量的值
		this.currentYear = year;
		this.currentMonth = month;
		// The month field holds the current month only when the year is this year; any other year
		// gets the fixed time range.
		if (year.equals(getYear())) {
			this.month = getMonth();

		} else {
			this.month = "15:00-16:00";

		}
	}

	/**
	 * 根据年份更新月份，并返回该年份在列表中的位置
	 * 
	 * @param year
	 * @return
	 */
	public int setYear(String year) {
		// Linear search that counts entries up to the first equal one. With arry_years ["A","B"],
		// "B" gives 1, and an absent "C" gives 2, which is the list size.
		int index = 0;
		if (!year.equals(getYear())) {// 如果不是当前年
			month = "15:00-16:00";

		} else {
			month = getMonth();// 月份值恢复到初始化

		}
		for (int i = 0; i < arry_years.size(); i++) {// 遍历整个年份的集合，做好选中年份的值
			String years = arry_years.get(i);
			if (year.equals(years)) {
				break;
			}
			index++;
		}
		return index;
	}

	/**
	 * Same search over arry_months; an absent value returns the list size.
	 */
	public int setMonth(String month) {
		int index = 0;
		for (int i = 0; i < arry_months.size(); i++) {
			String months = arry_months.get(i);
			if (month.equals(months)) {
				break;
			}
			index++;
		}
		return index;
	}

	/**
	 * 自定义年日X轴数据源每项的适配类 一个抽象wheelview的文字属性来改变各个选项的状态
	 * 
	 * @param context
	 * @param list
	 * @param currentItem
	 * @param maxsize
	 *            字体最大号
	 * @param minsize
	 *            字体最小号
	 */
	private class CalendarTextAdapter extends AbstractWheelTextAdapter {
		// 控件内滚轮的内容数据源的集合
		ArrayList<String> list;

		/**
		 * Holds the given list by reference, so getItemsCount follows later additions to it. Each
		 * row inflates item_birth_year and shows its text in R.id.tempValue.
		 */
		protected CalendarTextAdapter(Context context,
				ArrayList<String> list, int currentItem, int maxsize,
				int minsize) {
			super(context, R.layout.item_birth_year,
					0, currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Appending "" turns the entry into a String; a null entry becomes "null".
			return list.get(index) + "";
		}

	}
}
