/*
 * Lets a user rate an order with stars, write a comment, optionally attach a cropped photo, and
 * post it all to the server. onCreate reads the order id from the launching intent, initView sizes
 * the header and fonts, and initData wires the click and rating listeners. The photo path runs
 * from the add-image view through a choice dialog to the camera or gallery, then through
 * onActivityResult into a crop activity, and ends in setPicToView, which saves the cropped bitmap
 * and keeps its path in urlpath. submitComment later reads urlpath, the rating, the text and the
 * stored user id, and sends them in one POST request.
 */
package ralbefen.ralbefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ChoosePhotoDialog;
import tools.StatusBarUtils;

import utils.FileUtil;
import utils.YcjUrl;

/*
订单图片评价界面
 */
public class OrderImgCommentActivity extends AppCompatActivity {
    /**
     * Copied from static fields on LoginActivity in initView and used only to size the header bar.
     */
    private  int screenHeight;
    private  int screenWidth;

    private LinearLayout  linear_top;
    private LinearLayout  layout_back;
    private RatingBar  rb_comment;
    private TextView  text_rt_number;
    private EditText edtext_comment;
    private LinearLayout  ll_niming_comment;
    private CheckBox  cb_niming_comment;
    private LinearLayout  ll_fabu_comment;
    /**
     * Taken from the "order_id" intent extra and sent unchanged; it is null if the extra was not
     * supplied.
     */
    private String order_id;

    /**
     * Placeholder that opens the photo dialog; it is hidden and replaced by img_car once a cropped
     * photo arrives.
     */
    private ImageView  img_add_car;
    private ImageView  img_car;
    private ChoosePhotoDialog  dialogWindow;

    /**
     * Rebuilt from urlpath on each submit that has a saved photo.
     */
    private File tempFile;// 上传的图片文件
    /**
     * The three request codes let onActivityResult tell the results apart; the crop code is only
     * issued by startPhotoZoom, after a pick or a capture.
     */
    private static final int REQUESTCODE_PICK = 0;     // 相册
    private static final int REQUESTCODE_TAKE = 1;     // 拍照
    private static final int REQUESTCODE_CUTTING = 2;  // 图片裁切
    /**
     * Fixed name, so every capture overwrites the same file at the root of external storage;
     * onActivityResult rebuilds this exact path to find it.
     */
    private static final String IMAGE_FILE_NAME = "avatarImage.jpg";

    /**
     * Null until a crop is saved; while null or empty, submitComment sends no user_pic part.
     */
    private String urlpath;//裁剪后图片的保存路径
    /**
     * Holds the "code" field of the most recent response.
     */
    private String code_login;//请求返回码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_img_comment_activity);
        if (getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        this.order_id=getIntent().getStringExtra("order_id");
        initView();
        initData();
    }

    /**
     * 初始化UI控件
     */
    private void initView() {
        // These must already be set by LoginActivity; if they are zero the header collapses to
        // zero height.
        screenHeight=LoginActivity.screenHeight;
        screenWidth=LoginActivity.screenWidth;
        linear_top=(LinearLayout)findViewById(R.id.linear_top);
        LinearLayout.LayoutParams linearParams_title = (LinearLayout.LayoutParams) linear_top.getLayoutParams();
        // Header is 7% of screen height, truncated: a 1920 px screen gives 1920 × 0.07 = 134.4, so
        // 134 px.
        linearParams_title.height=(int)(screenHeight*0.07);
        linearParams_title.width=screenWidth;
        linear_top.setLayoutParams(linearParams_title);
        layout_back=(LinearLayout)findViewById(R.id.layout_back);
        rb_comment=(RatingBar)findViewById(R.id.rb_comment);
        text_rt_number=(TextView)findViewById(R.id.text_rt_number);
        edtext_comment=(EditText)findViewById(R.id.edtext_comment);
        ll_niming_comment=(LinearLayout)findViewById(R.id.ll_niming_comment);
        cb_niming_comment=(CheckBox)findViewById(R.id.cb_niming_comment);
        ll_fabu_comment=(LinearLayout)findViewById(R.id.ll_fabu_comment);

        img_add_car=(ImageView)findViewById(R.id.img_add_car);
        img_car=(ImageView)findViewById(R.id.img_car);

        YcjUrl.setTextSize((TextView)findViewById(R.id.text_title), 20);
        YcjUrl.setTextSize((TextView)findViewById(R.id.tv_a), 16);
        YcjUrl.setTextSize((TextView)findViewById(R.id.tv_c), 14);

        YcjUrl.setTextSize(text_rt_number, 14);
        YcjUrl.setEditTextSize(edtext_comment, 14);
        YcjUrl.setTextSize((TextView)findViewById(R.id.tv_fabu), 18);

    }

    /**
     * 逻辑功能实现
     */
    private void initData() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_add_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopwindow();
            }
        });

        rb_comment.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Reads the bar's rating and truncates it, so 3.5 becomes 3 and shows 三星; any
                // value outside 1 to 5, such as 0, clears the label.
                int rb_numer=(int)rb_comment.getRating();
                String number="";
                if(rb_numer==1){
                    number="一";
                    text_rt_number.setText(number+"星");
                }else if(rb_numer==2){
                    number="二";
                    text_rt_number.setText(number+"星");
                }else if(rb_numer==3){
                    number="三";
                    text_rt_number.setText(number+"星");
                }else if(rb_numer==4){
                    number="四";
                    text_rt_number.setText(number+"星");
                }else if(rb_numer==5){
                    number="五";
                    text_rt_number.setText(number+"星");
                }else{
                    text_rt_number.setText("");
                }
            }
        });
        //匿名评论
        ll_niming_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking anywhere on the row toggles the checkbox, so the whole row works as its
                // tap target.
                if(cb_niming_comment.isChecked()){
                    cb_niming_comment.setChecked(false);
                }else{
                    cb_niming_comment.setChecked(true);
                }
            }
        });

        //提交评价
        ll_fabu_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; whitespace-only text and a zero rating
                // still go through.
                if(edtext_comment.getText().toString().equals("")){
                    YcjUrl.showToast(OrderImgCommentActivity.this,"请输入评价内容！");
                }else{
                    submitComment();
                }

            }
        });
    }

    /*
    评论请求
     */
    private void submitComment() {
        // The user id defaults to an empty string when none is stored, and is sent as is.
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        String user_id= sharedPreferences.getString("user_id", "");
        String url_check_login= YcjUrl.URL+"/car/UserComment";
        HttpUtils http=new HttpUtils();
        RequestParams params=new RequestParams();
        //添加传递的参数
        params.addBodyParameter("user_id",user_id);
        // The photo goes as a file part only when a crop has been saved.
        if(urlpath!=null && !urlpath.equals("")){
            tempFile=new File(urlpath);
            params.addBodyParameter("user_pic",tempFile);
        }
        String feedback=edtext_comment.getText().toString();
            params.addBodyParameter("feedback",feedback);
        // Truncated integer as text: a rating of 4.0 sends "4", no stars sends "0".
        String feedlvl=String.valueOf((int)rb_comment.getRating());
        if(!feedlvl.equals("")){
            params.addBodyParameter("feedlvl",feedlvl);
        }
        params.addBodyParameter("order_id",order_id);

        // Sets a 10,000 ms cache expiry on this HttpUtils instance before the request is sent.
        http.configCurrentHttpCacheExpiry(10*1000);
        // The request runs asynchronously; the screen stays open whatever the outcome, and only a
        // toast reports it.
        http.send(HttpRequest.HttpMethod.POST, url_check_login, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                System.out.println("返回的json字符串："+info.result);
                try {
                    // A response without a "code" field throws JSONException, which is printed,
                    // and no toast is shown.
                    JSONObject demoJson = new JSONObject(info.result);
                    code_login=demoJson.getString("code");
                    // The code is compared as the string "200"; any other value counts as failure.
                    if(code_login.equals("200")){
                        YcjUrl.showToast(OrderImgCommentActivity.this,"评价成功！");
                    }else {
                        YcjUrl.showToast(OrderImgCommentActivity.this,"评价失败，请重新评价！");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                System.out.println("评价失败！！");
                YcjUrl.showToast(OrderImgCommentActivity.this, "评价失败！");
            }
        });

    }


    //弹出选择照片对话框
    public void showPopwindow(){
        // A new dialog is built on each click; itemsOnClick holds a reference to it through
        // dialogWindow.
        dialogWindow=new ChoosePhotoDialog(OrderImgCommentActivity.this, itemsOnClick);
        dialogWindow.show();

    }
    private View.OnClickListener itemsOnClick =new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissed before dispatching, so any button, including ones with no case below,
            // closes the dialog.
            dialogWindow.dismiss();
            switch (v.getId()) {
                case R.id.takePhotoBtn://拍照
                    Intent takephotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to the fixed file instead of returning it
                    // in the result intent.
                    takephotoIntent.putExtra( MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                    startActivityForResult(takephotoIntent, REQUESTCODE_TAKE);
                    break;

                case R.id.pickPhotoBtn://相册
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,null);
                    // The gallery returns the chosen image's content URI in the result data.
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pickIntent,REQUESTCODE_PICK);
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is consulted only for the camera, which returns no data to check.
        switch (requestCode) {
            case REQUESTCODE_PICK:
                try {
                    // If the user backs out of the gallery, data is null; the NullPointerException
                    // is caught and no crop starts.
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case REQUESTCODE_TAKE:

                // Same path the capture intent was given as its output.
                File temp = new File(Environment.getExternalStorageDirectory()
                        + File.separator + IMAGE_FILE_NAME);
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case REQUESTCODE_CUTTING:
                // A cancelled crop returns null data, leaving any earlier photo in place.
                if (data != null) { //获取返回数据
                    setPicToView(data); //显示图片信息
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void startPhotoZoom(Uri uri) {
        // Asks for a square 1:1 crop scaled to 300 × 300; with return-data set, the bitmap comes
        // back inline under the "data" extra, which setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的图片裁剪页面可以进行裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY是裁剪框宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY是裁剪后图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }
    //将进行剪裁后的图片显示到UI界面上
    public void setPicToView(Intent picdata) {
        // The timestamp gives a 14-digit name prefix to the second, so two crops in the same
        // second produce the same file name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        System.out.println(df.format(new Date()));// new Date()为获取当前系统时间
        String date=df.format(new Date());

        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The bitmap placed in the result by the crop activity's return-data option.
            Bitmap photo = extras.getParcelable("data");
            // With null resources the drawable is not scaled for screen density.
            Drawable drawable = new BitmapDrawable(null, photo);
            // The returned path replaces any earlier one and is used on the next submit.
            urlpath=FileUtil.saveFile(this, date+"comment.jpg", photo); //保存裁剪后的图片
            // Swaps the placeholder for the preview so the photo can no longer be tapped to choose
            // again.
            img_add_car.setVisibility(View.GONE);
            img_car.setVisibility(View.VISIBLE);
            img_car.setImageDrawable(drawable); //设置imageview图片


        }
    }
}
