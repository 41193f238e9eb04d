/*
 * Shows an in-memory list of twelve sample messages. It lets the user open one, mark all as read,
 * or tick and delete several in an edit mode. Each message is a map that holds an icon id, a type
 * label, a time, content, a read marker and an "isChecked" flag. The activity and MyAdapter share
 * the same messageItems list, the per-position counters in chooseMessageNums and the isEdit flag.
 * Every click handler changes these and then asks the adapter to rebind. initView must run before
 * initData, and initGoodsNum must follow each rebuild of messageItems so the counter array matches
 * the list length.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.StatusBarUtils;

import utils.NetUtil;
import utils.YcjUrl;

public class HomeMessageActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout layout_back, linear_top;
    private ListView lv_message;
    private List<Map<String, Object>> messageItems;
    private MyAdapter adapter;
    /**
     * Icons for the sample messages. Its length of 12 sets how many items getMessageItems builds,
     * and indexes 0-3, 4-7 and 8-11 form the three message groups.
     */
    private Integer[] messageIds = {R.mipmap.xitoing, R.mipmap.xitoing, R.mipmap.xitoing,
            R.mipmap.xitoing, R.mipmap.huodong, R.mipmap.huodong, R.mipmap.huodong, R.mipmap.huodong,
            R.mipmap.shangpin, R.mipmap.shangpin, R.mipmap.shangpin, R.mipmap.shangpin};
    private TextView text_title;
    private TextView text_message_cancel, text_delete;
    private TextView text_message_edit;
    private TextView text_read_all;
    private boolean isChoose = false;
    private ImageView img_back;
    private LinearLayout ll_bottom_edit;
    private int screenHeight, screenWidth;
    /**
     * Parallel to messageItems by position. showSelected treats 0 as unchecked and any other value
     * as checked.
     */
    private int[] chooseMessageNums;//记录被选中的商品标号
    private int isEdit = 0;//判断是否处于编辑状态，0表示不处于编辑状态，1表示处于编辑状态
    private TextView text_no_message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home_message_activity);
        // The action bar is hidden because the layout's own top bar, linear_top, takes its place.
        // The null check covers themes that provide no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // initData sets listeners on views that initView looks up, so swapping these two calls
        // would dereference null fields.
        initView();
        initData();
        //判断是否有网络，如没有出现提示对话框
        if (!NetUtil.isNetworkAvailable(HomeMessageActivity.this)) {
            YcjUrl.showNetUtilDialog(HomeMessageActivity.this);
        }
    }

    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageItems = getMessageItems();
        // initGoodsNum sizes its array from messageItems.size(), so it has to run after the list
        // is filled.
        initGoodsNum();
        adapter = new MyAdapter(HomeMessageActivity.this, messageItems);
        lv_message.setAdapter(adapter);
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeMessageActivity.this, HomeMessageDetailsActivity.class);
                startActivity(intent);
                //将图片换为已读的标志图片,消除显示的未读标志
                messageItems.get(position).put("img_weidu_message", "已读");
                adapter.notifyDataSetChanged();
            }
        });
        text_message_edit.setOnClickListener(this);
        text_message_cancel.setOnClickListener(this);
    }

    private void initView() {
        screenHeight = LoginActivity.screenHeight;
        // The top bar height becomes 7% of the stored screen height, truncated to an int. For
        // example, 1920 px gives 134.4, which becomes 134 px.
        screenWidth = LoginActivity.screenWidth;
        linear_top = (LinearLayout) findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        linearParams_title.height = (int) (screenHeight * 0.07);
        linearParams_title.width = screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        lv_message = (ListView) findViewById(R.id.lv_message);
        text_title = (TextView) findViewById(R.id.text_title);
        text_message_edit = (TextView) findViewById(R.id.text_message_edit);
        text_message_cancel = (TextView) findViewById(R.id.text_message_cancel);
        img_back = (ImageView) findViewById(R.id.img_back);
        ll_bottom_edit = (LinearLayout) findViewById(R.id.ll_bottom_edit);
        // The edit bar stays hidden until edit mode is entered, and the empty-list text stays
        // hidden until a delete empties the list.
        ll_bottom_edit.setVisibility(View.GONE);
        text_no_message = (TextView) findViewById(R.id.text_no_message);
        text_no_message.setVisibility(View.GONE);
        text_read_all = (TextView) findViewById(R.id.text_read_all);
        text_read_all.setOnClickListener(this);
        text_delete = (TextView) findViewById(R.id.text_delete);
        text_delete.setOnClickListener(this);
        YcjUrl.setTextSize(text_title, 20);
        YcjUrl.setTextSize(text_message_cancel, 20);
        YcjUrl.setTextSize(text_message_edit, 20);
        YcjUrl.setTextSize(text_read_all, 18);
        YcjUrl.setTextSize(text_delete, 18);
    }

    //初始化商品对应的选中数量
    private void initGoodsNum() {
        // Creates one counter per message, all starting at 0 (unselected). An empty list gives a
        // zero-length array.
        int leng = messageItems.size();
        chooseMessageNums = new int[leng];
        for (int i = 0; i < leng; i++) {
            chooseMessageNums[i] = 0;
        }
    }

    //判断是否选中 0即不选中
    private void showSelected(int i, ViewHolderMessage vh) {
        // i is the row's counter from chooseMessageNums.
        if (i == 0) {
            vh.cb_choose_message.setChecked(false);
        } else {
            vh.cb_choose_message.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles edit, cancel, mark-all-read and delete. The last three all return the screen to
        // normal mode with isEdit = 0.
        switch (v.getId()) {
            // Leaves edit mode without touching the counters or the "isChecked" flags, so ticks
            // made earlier reappear if edit mode is entered again.
            case R.id.text_message_cancel:
                text_message_edit.setVisibility(View.VISIBLE);
                img_back.setVisibility(View.VISIBLE);
                text_message_cancel.setVisibility(View.GONE);
                ll_bottom_edit.setVisibility(View.GONE);
                isEdit = 0;
                adapter.notifyDataSetChanged();
                break;
            case R.id.text_message_edit:
                // INVISIBLE keeps the edit label's space in the top bar, while the back icon is
                // removed with GONE.
                text_message_edit.setVisibility(View.INVISIBLE);
                img_back.setVisibility(View.GONE);
                text_message_cancel.setVisibility(View.VISIBLE);
                ll_bottom_edit.setVisibility(View.VISIBLE);
                isEdit = 1;
                adapter.notifyDataSetChanged();
                break;
            // Marks every item read, then leaves edit mode so rows show the read state instead of
            // checkboxes.
            case R.id.text_read_all:
                for (int j = 0; j < messageItems.size(); j++) {
                    messageItems.get(j).put("img_weidu_message", "已读");
                }
                text_message_edit.setVisibility(View.VISIBLE);
                img_back.setVisibility(View.VISIBLE);
                text_message_cancel.setVisibility(View.GONE);
                ll_bottom_edit.setVisibility(View.GONE);
                isEdit = 0;
                adapter.notifyDataSetChanged();
                break;
            case R.id.text_delete:
                // j counts the items removed so far. Each removal shifts later items down by one,
                // so i - j is the current index of the original i-th item. count is taken before
                // the loop, so the loop covers the original length. Example: with three items
                // where 0 and 1 are checked, i=0 removes index 0 (j=1), i=1 finds the original
                // item 1 at index 0 and removes it (j=2), and i=2 reads index 0, which is the
                // original item 2.
                int j = 0;
                int count = messageItems.size();
                for (int i = 0; i < count; i++) {
                    // Every map from getMessageItems has an "isChecked" key, so get never returns
                    // null here. The value becomes "1" only through the adapter's checkbox
                    // listener.
                    if (messageItems.get(i - j).get("isChecked").equals("1")) {
                        chooseMessageNums[i - j]--;
                        //将商品对应的List中的值也删除，并修改其对应的isChecked值
                        messageItems.get(i - j).put("isChekced", "0");
                        messageItems.remove(i - j);
                        j++;

                    }
                }
                //删除后剩余消息均未选中，重置选中数量
                initGoodsNum();
                text_message_edit.setVisibility(View.VISIBLE);
                img_back.setVisibility(View.VISIBLE);
                text_message_cancel.setVisibility(View.GONE);
                ll_bottom_edit.setVisibility(View.GONE);
                isEdit = 0;
                // Once nothing is left, the list gives way to the no-message text and the edit
                // label stops responding to clicks.
                if (messageItems.size() == 0) {
                    lv_message.setVisibility(View.GONE);
                    text_no_message.setVisibility(View.VISIBLE);
                    text_message_edit.setClickable(false);
                } else {
                    // Setting the adapter again makes the list rebuild its rows from the shortened
                    // list.
                    lv_message.setAdapter(adapter);
                }
                break;
        }
    }

    /**
     * Builds one map per icon. Indexes 0-3 and 8-11 start with the unread marker and 4-7 with the
     * read marker. The index is appended to the type label, so index 5 gets "活动消息5". Every item
     * starts with "isChecked" set to "0".
     */
    private List<Map<String, Object>> getMessageItems() {
        List<Map<String, Object>> messageItem = new ArrayList<>();
        for (int i = 0; i < messageIds.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("img_message", messageIds[i]);
            if (i == 0 || i == 1 || i == 2 || i == 3) {
                map.put("text_message_type", "系统消息" + i);
                map.put("img_weidu_message", "未读");
            } else if (i == 4 || i == 5 || i == 6 || i == 7) {
                map.put("text_message_type", "活动消息" + i);
                map.put("img_weidu_message", "已读");
            } else if (i == 8 || i == 9 || i == 10 || i == 11) {
                map.put("text_message_type", "商品消息" + i);
                map.put("img_weidu_message", "未读");
            }
            map.put("text_message_time", "2016/08/23");
            map.put("text_message_content", "效率很快，车洗的很干净，小哥很给力，体验很好");
            map.put("isChecked", "0");
            messageItem.add(map);
        }
        return messageItem;
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolderMessage {
        ImageView img_message;
        TextView text_message_type;
        TextView text_message_time;
        TextView text_message_content;
        ImageView img_weidu_message;
        CheckBox cb_choose_message;
    }

    /**
     * Holds the same list reference that the activity passes in, so removals made in onClick
     * change getCount. It reads the outer isEdit and chooseMessageNums directly.
     */
    private class MyAdapter extends BaseAdapter {

        private List<Map<String, Object>> messageItems;
        private LayoutInflater inflater;
        private ViewHolderMessage holderMessage;
        private Context context;
        private boolean[] hasChecked;
        public Map<Integer, Boolean> isChecked;

        public MyAdapter(Context context, List<Map<String, Object>> messageItems) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.messageItems = messageItems;
        }

        @Override
        public int getCount() {
            return messageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return messageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderMessage holder;
            final ViewHolderMessage messageHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_message_lv_item, null);
                holder = new ViewHolderMessage();
                holder.img_message = (ImageView) convertView.findViewById(R.id.img_message);
                holder.text_message_type = (TextView) convertView.findViewById(R.id.text_message_type);
                holder.text_message_time = (TextView) convertView.findViewById(R.id.text_message_time);
                holder.text_message_content = (TextView) convertView.findViewById(R.id.text_message_content);
                holder.img_weidu_message = (ImageView) convertView.findViewById(R.id.img_weidu_message);
                holder.cb_choose_message = (CheckBox) convertView.findViewById(R.id.cb_choose_message);

                YcjUrl.setTextSize(holder.text_message_type, 16);
                YcjUrl.setTextSize(holder.text_message_time, 13);
                YcjUrl.setTextSize(holder.text_message_content, 14);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderMessage) convertView.getTag();
            }
            // The cast relies on "img_message" holding an Integer resource id, as getMessageItems
            // stores it.
            holder.img_message.setImageResource((Integer) messageItems.get(position).get("img_message"));
            holder.text_message_type.setText((String) messageItems.get(position).get("text_message_type"));
            holder.text_message_time.setText((String) messageItems.get(position).get("text_message_time"));
            holder.text_message_content.setText((String) messageItems.get(position).get("text_message_content"));

            // In normal mode, the unread icon shows only for the "未读" marker. Otherwise it turns
            // INVISIBLE and keeps its space, and the checkbox is removed. Edit mode hides the icon
            // with GONE and shows the checkbox.
            if (isEdit == 0) {//没有处于编辑状态
                if ("未读".equals(messageItems.get(position).get("img_weidu_message"))) {
                    holder.img_weidu_message.setVisibility(View.VISIBLE);
                } else {
                    holder.img_weidu_message.setVisibility(View.INVISIBLE);
                }
                holder.cb_choose_message.setVisibility(View.GONE);
            } else if (isEdit == 1) {//处于编辑状态
                holder.img_weidu_message.setVisibility(View.GONE);
                holder.cb_choose_message.setVisibility(View.VISIBLE);
            }
            // Runs in both modes, so a recycled row never keeps the previous row's tick.
            showSelected(chooseMessageNums[position], holder);
            messageHolder = holder;
            // Each bind replaces the listener from the row's previous position. The new listener
            // captures this position and holder through the final variables.
            holder.cb_choose_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles itself before onClick runs, so isChecked() is already the
                    // new state. Ticking raises the counter from 0 to 1 and stores "1", and
                    // unticking lowers it back to 0 and stores "0".
                    if (messageHolder.cb_choose_message.isChecked()) {
                        chooseMessageNums[position]++;
                        //设置position选中
                        messageItems.get(position).put("isChecked", "1");
                        showSelected(chooseMessageNums[position], messageHolder);
                        notifyDataSetChanged();
                    } else {
                        chooseMessageNums[position]--;
                        messageItems.get(position).put("isChecked", "0");
                        showSelected(chooseMessageNums[position], messageHolder);
                        //设置position不选中
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }
}
