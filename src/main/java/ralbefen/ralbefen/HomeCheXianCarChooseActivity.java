/*
 * Activity that lists cars in a ListView built from local rows. onCreate sets the layout, hides
 * the action bar and tints the status bar. It then runs initView to size the header and find the
 * views, and initData to build the rows, attach the adapter and wire the buttons. Each row is a
 * map with string keys that getView reads back with casts, so the keys and value types in
 * getListItems must match what getView expects.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.MyCarModel;

import tools.StatusBarUtils;

/**
 * Car picker for insurance. Rows are built locally from imgeIDs. Both "add" and per-row "edit"
 * open HomeXiMeiWriteDataAddCarActivity, told apart by the "title" extra; "edit" also passes the
 * row as "choose_car".
 */
public class HomeCheXianCarChooseActivity extends AppCompatActivity {

    /**
     * One list row is built per entry, and the entry's drawable becomes that row's image, so three
     * entries give three rows.
     */
    private Integer imgeIDs[] = {
            R.mipmap.test,
            R.mipmap.test2,
            R.mipmap.test,
    };

    private List<Map<String, Object>> listItems;

    private LinearLayout linear_top;
    private LinearLayout layout_back;
    /**
     * Copied from LoginActivity's static fields in initView; if those were never set, both are 0
     * and the header gets zero height.
     */
    private int screenHeight, screenWidth;
    private ListView lv_chexian_car_choose;
    private LinearLayout ll_add_new_car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_chexian_car_choose_activity);

        if (getSupportActionBar() != null)
            this.getSupportActionBar().hide();

        StatusBarUtils.setWindowStatusBarColor(HomeCheXianCarChooseActivity.this, R.color.mainColor);

        // Must run before initData, because initData uses the list view and both buttons that
        // initView looks up.
        initView();

        initData();
    }

    private void initData() {
        listItems = getListItems();
        MyAdapter adapter = new MyAdapter(HomeCheXianCarChooseActivity.this, listItems);
        lv_chexian_car_choose.setAdapter(adapter);

        //返回
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //跳转到添加车辆界面
        ll_add_new_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeCheXianCarChooseActivity.this, HomeXiMeiWriteDataAddCarActivity.class);
                intent.putExtra("title","添加车辆");
                startActivity(intent);
            }
        });
    }

    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        screenWidth = LoginActivity.screenWidth;

        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // The header takes 7% of the screen height, so a 1920 px screen gives (int) 134.4 = 134
        // px.
        linearParams_title.height = (int) ((float) screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);

        layout_back = (LinearLayout) findViewById(R.id.layout_back);

        lv_chexian_car_choose = (ListView) findViewById(R.id.lv_chexian_car_choose);

        ll_add_new_car = (LinearLayout) findViewById(R.id.ll_add_new_car);
    }

    //设置listview数据
    private List<Map<String, Object>> getListItems() {
        // Every map holds an Integer under "img_car" and Strings under the other four keys,
        // matching the casts in getView.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < imgeIDs.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img_car", imgeIDs[i]);

            // The plate string must keep at least three characters, because the edit handler
            // splits it with substring(3).
            map.put("text_car_number", "苏E 99999");
            map.put("text_chepai_color", "奔驰");
            // The row index is appended, so row 2 gets a phone value of "1234562".
            map.put("text_linkman", "张三" + i);
            map.put("text_phone_number", "123456" + i);
            listItems.add(map);
        }
        return listItems;
    }

    //自定义适配器
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private Context context;
        private List<Map<String, Object>> listItems;
        private ViewHolder holder;
        public Map<Integer, Boolean> isChecked;
        private boolean[] hasChecked;

        public MyAdapter(Context context, List<Map<String, Object>> listItems) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.listItems = listItems;
            // getCount reads listItems, so that field has to be assigned before this line; the
            // array gets one flag per row present at construction time.
            hasChecked = new boolean[getCount()];
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row: it is inflated and its child views are cached in
            // a ViewHolder tag. A recycled row reuses the cached views.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.home_chexian_car_choose_lv_item, null);
                holder = new ViewHolder();

                holder.img_car = (ImageView) convertView.findViewById(R.id.img_car);
                holder.text_car_number = (TextView) convertView.findViewById(R.id.text_car_number);
                holder.text_chepai_color = (TextView) convertView.findViewById(R.id.text_chepai_color);
                holder.text_linkman = (TextView) convertView.findViewById(R.id.text_linkman);
                holder.text_phone_number = (TextView) convertView.findViewById(R.id.text_phone_number);
                holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The cast matches the Integer drawable id stored under "img_car".
            holder.img_car.setImageResource((Integer) listItems.get(position).get("img_car"));
            holder.text_car_number.setText((String) listItems.get(position).get("text_car_number"));
            holder.text_chepai_color.setText((String) listItems.get(position).get("text_chepai_color"));
            holder.text_linkman.setText((String) listItems.get(position).get("text_linkman"));
            holder.text_phone_number.setText((String) listItems.get(position).get("text_phone_number"));

            // The listener is created on each getView call, so a recycled row's button captures
            // the current position rather than the one it was first built for.
            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //页面跳转到编辑页面
                    Intent intent = new Intent(context, HomeXiMeiWriteDataAddCarActivity.class);
                    intent.putExtra("title", "编辑");
                    // 行是本地生成的，没有服务器id：按行内容生成编辑页要读的车辆
                    String plate = (String) listItems.get(position).get("text_car_number");
                    intent.putExtra("choose_car", new MyCarModel.CarMessageModel(plate.substring(0, 1), plate.substring(1, 2),
                            plate.substring(3), (String) listItems.get(position).get("text_chepai_color"),
                            (String) listItems.get(position).get("text_linkman"), (String) listItems.get(position).get("text_phone_number")));
                    // context is the activity passed to the constructor, so startActivity needs no
                    // new-task flag here.
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img_car;
            TextView text_car_number;
            TextView text_chepai_color;
            TextView text_linkman;
            TextView text_phone_number;
            LinearLayout ll_edit;
        }
    }

}
