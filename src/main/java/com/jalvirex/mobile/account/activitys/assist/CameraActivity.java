/*
 * Obtains one picture for upload, either from the system camera or from an image picker as chosen
 * by the CAMERA_TYPE extra, and shows it on a preview screen built in code. onCreate gathers the
 * request fields from intent extras into param, derives filename from user_id and media_id, and
 * starts the other activity. When that activity returns, onActivityResult shrinks the picture to
 * the screen width, builds the title, preview and upload views, and points fileBody and the static
 * base64Str at the file under PATH. Both views are wired to one CameraListenerController, and
 * getFileBody and getParameter expose the picture and the request fields.
 */
package com.jalvirex.mobile.account.activitys.assist;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.video.listeners.CameraListenerController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 相机拍照Activity
 */
public class CameraActivity extends BasicActivity
{
    /**
     * Built once when the class loads. The configured value is appended directly to the storage
     * root, so it needs a leading separator to name a sub-directory. Camera output and picked
     * pictures are both written to PATH/filename.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + ConfigStore.getConfigValue("business", "VIDEO_SAVE_PATH");
    /**
     * Ids of the title (back) and upload views that builderRootPanel builds.
     */
    public static final int BACK_BUTTON_ID = 0x080C0002;
    public static final int OK_BUTTON_ID = 0x080C0003;
    private LinearLayout displayPanel;
    /**
     * Set in onCreate as "<user_id>_<media_id>.jpg"; for example, user "u1" and media "m2" give
     * "u1_m2.jpg".
     */
    private String filename;
    /**
     * Value of the PHOTO_TYPE extra, used as the title text and as the upload button's tag.
     */
    private String name;

    /**
     * True only between making a scaled copy of the picture and building the panel with it.
     */
    private boolean isBig = false;
    private TextView tvbut_ok = null;
    /**
     * Stays null until a picture comes back with RESULT_OK and loads.
     */
    private FileBody fileBody = null;
    private Parameter param = null;
    /**
     * Base64 of the picture to upload, set when a picture comes back.
     */
    public static String base64Str = null;

    public FileBody getFileBody()
    {
        return fileBody;
    }

    public Parameter getParameter()
    {
        return param;
    }

    /**
     * 创建该Activity程序调用
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        name = this.getIntent().getStringExtra("PHOTO_TYPE");
        // Without the extra, the camera is started. A value matching neither case starts nothing
        // and leaves the screen without a content view.
        int action = this.getIntent().getIntExtra("CAMERA_TYPE", 0x80C000);
        // Several keys differ from the extra names they come from: userid becomes user_id, rodam
        // becomes r and md5 becomes signMsg.
        param = new Parameter();
        param.addParameter("uuid", getIntent().getStringExtra("uuid"));
        param.addParameter("user_id", getIntent().getStringExtra("userid"));
        param.addParameter("r", getIntent().getStringExtra("rodam"));
        param.addParameter("signMsg", getIntent().getStringExtra("md5"));
        param.addParameter("media_id", getIntent().getStringExtra("media_id"));
        param.addParameter("url", getIntent().getStringExtra("url"));
        param.addParameter("img_type", getIntent().getStringExtra("img_type"));
        param.addParameter("jsessionid", getIntent().getStringExtra("jsessionid"));
        param.addParameter("clientinfo", getIntent().getStringExtra("clientinfo"));
        filename = getFileName(param.getString("user_id") + "_" + param.getString("media_id"));
        Intent intent;
        switch (action){
            case 0x80C000:
                // With EXTRA_OUTPUT the camera app writes the full picture to the given file,
                // which is why case 1 of onActivityResult decodes that file. Request code 1
                // selects that case.
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                File f = new File(PATH, filename);
                File dir = f.getParentFile();
                // mkdirs also creates any missing parent directory of the save path.
                if (!dir.exists())
                {
                    dir.mkdirs();
                }
                Uri imageUri = Uri.fromFile(f);// 此处的作用是将拍照后的图片存入到一个指定的路径中
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
                break;
            case 0x80C001:
                // A picked picture lives elsewhere, so case 2 of onActivityResult copies it to
                // PATH/filename with saveBitmap.
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
                break;
        }
    }

    /**
     * The four hooks stay empty because the screen is built in code by builderRootPanel after a
     * picture returns.
     */
    @Override
    protected void findViews()
    {
    }

    @Override
    protected void setListeners()
    {
    }

    @Override
    protected void initData()
    {
    }

    @Override
    protected void initViews()
    {
    }



    /**
     * dip转化成px
     */
    private int dip2px(float fDipValue)
    {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 65 dip gives
        // 97.5 + 0.5 = 98 px.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (fDipValue * scale + 0.5f);
    }

    /**
     * 构建显示主面板
     *
     * @param img
     */
    private void builderRootPanel(Bitmap img)
    {
        // Called from onActivityResult. The title takes a fixed 65 dip and the button 50 dip, and
        // the preview's weight of 1 gives it the height left between them. setContentView replaces
        // any earlier panel.
        displayPanel = new LinearLayout(this);
        displayPanel.setBackgroundColor(Color.parseColor("#fefefe"));
        displayPanel.setOrientation(LinearLayout.VERTICAL);
        displayPanel.setPadding(dip2px(10), 0, dip2px(10), dip2px(50));

        // 标题栏(带返回图标)
        TextView tv_title = new TextView(this);
        LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                dip2px(65));
        titleLayoutParam.setMargins(dip2px(5), 0, dip2px(5), dip2px(10));
        tv_title.setLayoutParams(titleLayoutParam);
        tv_title.setText(name);
        tv_title.setId(BACK_BUTTON_ID);
        tv_title.setTextSize(24f);
        tv_title.setTextColor(Color.parseColor("#555555"));
        tv_title.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0,
                0, 0);
        // 图片模式
        ImageView img_preview = new ImageView(this);
        LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        imageLayoutParam.weight = 1;
        imageLayoutParam.setMargins(0,0,0,dip2px(20));
        img_preview.setLayoutParams(imageLayoutParam);
        // CENTER does not scale, so a picture wider than the screen would be cropped;
        // onActivityResult shrinks it to screen width first.
        img_preview.setScaleType(ImageView.ScaleType.CENTER);
        img_preview.setImageBitmap(img);

        // 构建上传按钮
        tvbut_ok = new TextView(this);
        LinearLayout.LayoutParams tvbutLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                dip2px(50));
        tvbut_ok.setLayoutParams(tvbutLayoutParam);
        tvbut_ok.setText("上传照片");
        tvbut_ok.setId(OK_BUTTON_ID);
        tvbut_ok.setTextSize(20f);
        tvbut_ok.setTextColor(Color.parseColor("#f6f6f6"));
        tvbut_ok.setGravity(Gravity.CENTER);
        tvbut_ok.setBackgroundColor(Color.parseColor("#FF8700"));
        tvbut_ok.setTag(name);


        // 7974913: 点击事件类型
        CameraListenerController listenerController = new CameraListenerController();
        // One controller serves both views. They differ by BACK_BUTTON_ID and OK_BUTTON_ID, and
        // the button also carries name as its tag.
        registerListener(7974913, tv_title, listenerController);
        registerListener(7974913, tvbut_ok, listenerController);

        displayPanel.addView(tv_title);
        displayPanel.addView(img_preview);
        displayPanel.addView(tvbut_ok);
        this.setContentView(displayPanel);
    }

    /**
     * Any result other than RESULT_OK, or a picked picture that can't be loaded, closes this screen.
     * On success both branches show the preview, then fileBody is pointed at PATH/filename.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 1:// 照相机程序返回
                    // The camera wrote to PATH/filename through EXTRA_OUTPUT, so the result
                    // intent's data is not used here.
                    Bitmap bitmap = BitmapFactory.decodeFile(PATH + "/" + filename);

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    Bitmap newBitMap = null;
                    // Ratio of picture width to screen width. A 2160 px wide picture on a 1080 px
                    // screen gives 2.0 and is shrunk to 1080 px wide with its height halved; a
                    // ratio of 1 or less keeps the picture as is.
                    float dd = (float) bitmap.getWidth() / dm.widthPixels;
                    if (dd > 1) {
                        newBitMap = zoomBitmap(bitmap, bitmap.getWidth() / dd, bitmap.getHeight() / dd);
                        // The source is recycled once the scaled copy exists, so only the copy is
                        // drawn afterwards. In this branch the file on disk keeps the camera's
                        // full-size picture.
                        bitmap.recycle();
                        isBig = true;
                    }
                    // 装饰面板
                    if (isBig) {
                        builderRootPanel(newBitMap);
                        isBig = false;
                    }
                    else {
                        builderRootPanel(bitmap);
                    }
                    break;
                case 2:// 本地文件选择返回,直接显示在imageview中
                    ContentResolver resolver = getContentResolver();
                    Uri imgUri = data.getData();
                    try {
                        // Any failure loading the picture lands in the catch below, which finishes
                        // the activity and returns before fileBody is set.
                        Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, imgUri);
                        DisplayMetrics dm2 = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm2);
                        newBitMap = null;
                        float dd2 = (float) photo.getWidth() / dm2.widthPixels;
                        if (dd2 > 1) {
                            newBitMap = zoomBitmap(photo, photo.getWidth() / dd2, photo.getHeight() / dd2);
                            photo.recycle();
                            isBig = true;
                        }
                        // 装饰面板
                        if (dd2 > 1) {
                            builderRootPanel(newBitMap);
                            isBig = false;
                            // Writing the displayed bitmap makes the file under PATH the scaled
                            // JPEG copy of the picked picture.
                            saveBitmap(newBitMap);
                        }
                        else {
                            builderRootPanel(photo);
                            saveBitmap(photo);
                        }
                    } catch (Exception e) {
                        Logger.info(getClass(), "CameraActivity中图片读取错误", e);
                        this.finish();
                        return;
                    }
                    break;
            }
            // Reached after either case. base64Str is static, so it keeps the last picture's
            // encoding after this activity ends; it is null when readBase64 fails.
            fileBody = new FileBody(new File(PATH, filename));
            base64Str = readBase64(fileBody.getFile());
        }
        else
        {
            this.finish();
        }
    }

    /**
     * 缩收图片
     *
     * @param bitmap
     * @param width
     * @param height
     * @return 新的图片
     */
    public Bitmap zoomBitmap(Bitmap bitmap, float width, float height)
    {
        // Scale factors are target size over current size: shrinking 2160x1440 to 1080x720 gives
        // 0.5 on both axes. The filtered createBitmap returns a new bitmap and leaves the source
        // to the caller.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = width / w;
        float scaleHeight = height / h;
        matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * 图片保存文件
     *
     * @param bm
     */
    public void saveBitmap(Bitmap bm)
    {
        // Creates any missing directories, then writes a JPEG at quality 90; opening the stream
        // truncates any earlier file with the same name. Errors are only logged, so the file may
        // be absent or partial when readBase64 runs.
        File f = new File(PATH, filename);
        File dir = f.getParentFile();
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        try
        {
            if (!f.exists())
            {
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(f);
            try
            {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }
            finally
            {
                out.close();
            }
        }
        catch (FileNotFoundException e)
        {
            Logger.info(getClass(), "CameraActivity中图片保存文件错误", e)
            ;
        }
        catch (IOException e)
        {
            Logger.info(getClass(), "CameraActivity中图片保存磁盘错误", e);
        }
    }

    /**
     * 读取图片文件并转为Base64
     */
    private String readBase64(File f)
    {
        try
        {
            // The buffer is sized from the file length. readFully either fills it or throws, and
            // every IOException makes the method return null. NO_WRAP keeps the Base64 text on one
            // line.
            byte[] bytes = new byte[(int) f.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            try
            {
                in.readFully(bytes);
            }
            finally
            {
                in.close();
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        catch (IOException e)
        {
            Logger.info(getClass(), "CameraActivity中图片读取错误", e);
            return null;
        }
    }

    /**
     * 获得图片名称
     *
     * @param prefix 文件名前缀
     * @return 完整的文件名称
     */
    private String getFileName(String prefix)
    {
        return prefix + ".jpg";
    }



}
