/*
 * Opens a native date picker for the web page and sends the chosen date back as a JavaScript call.
 * execute requires a non-empty "selector" in the first argument object, starts the dialog at the
 * year, month and day passed in or at today's date, and keeps the request object in jsonObject.
 * When the user sets a date, dateListener adds it under "date" as yyyy-MM-dd and calls
 * calendarCallback with that object. The fields are shared between execute and the listener, so a
 * second request made before the first dialog is set replaces the object the first callback sends.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.util.Log;
import android.widget.DatePicker;

import com.jalvirex.mobile.account.base.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarPlugin extends CordovaPlugin
{
    CordovaWebView cordovaWebView;
    JSONObject jsonObject;
    int nYear;//当前年
    /**
     * Zero-based, as DatePicker expects: January is 0.
     */
    int nMonth;//减一
    int nDay;
    String selector;
    /**
     * max and min are set by calcTime to the epoch milliseconds of 3000-01-01 and 1970-01-01 in
     * the device's time zone.
     */
    long max=0;
    long min=0;

    @SuppressLint("NewApi")
    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException
    {
        boolean result = false;
        //解析前台请求回来的数据
        jsonObject = args.getJSONObject(0);
        // A missing key makes getString throw a JSONException out of execute, whereas an empty
        // value only gets an error callback.
        selector = jsonObject.getString("selector");

        if (StringHelper.isEmpty(selector))
        {
            /* 提示控件类型 */
            callbackContext.error("参数[0]:类型不能为空");
        }
        else
        {
            cordovaWebView = this.webView;

            // year, month and day must all be present, since getString throws on a missing key. If
            // any of them is empty, the dialog starts at today.
            if(!StringHelper.isEmpty(jsonObject.getString("year"))&&
                    !StringHelper.isEmpty(jsonObject.getString("month"))&&
                    !StringHelper.isEmpty(jsonObject.getString("day"))
                    )
            {
                //如果传过来了年月日就不用系统时间
                nYear = Integer.valueOf(jsonObject.getString("year"));
                // A leading zero is dropped by keeping only the second character, so the value
                // must be two characters: "05" gives 5, stored as 4.
                if(jsonObject.getString("month").startsWith("0")){
                    nMonth = Integer.valueOf(jsonObject.getString("month").substring(1,2))-1;
                }else{
                    nMonth = Integer.valueOf(jsonObject.getString("month"))-1;
                }
                if(jsonObject.getString("day").startsWith("0")){
                    nDay = Integer.valueOf(jsonObject.getString("day").substring(1,2));
                }else{
                    nDay = Integer.valueOf(jsonObject.getString("day"));
                }
            }
            else
            {
                //获得系统当前时间 年月日
                Calendar calendar = Calendar.getInstance();
                nYear = calendar.get(Calendar.YEAR);
                nMonth = calendar.get(Calendar.MONTH);
                nDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
            DatePickerDialog datePickerDialog;
            // When the plugin's activity is hosted inside another, the dialog is created on the
            // parent instead.
            if(cordova.getActivity().getParent() == null){
                datePickerDialog = new DatePickerDialog(cordova.getActivity(),
                        dateListener, nYear, nMonth, nDay);
            }else {
                datePickerDialog = new DatePickerDialog(cordova.getActivity().getParent(),
                        dateListener, nYear, nMonth, nDay);
            }
            DatePicker datePicker = datePickerDialog.getDatePicker();
            calcTime();
            final DatePickerDialog dialog = datePickerDialog;
            // Re-initialising with the same date attaches a listener that retitles the dialog as
            // the user scrolls, in the same form as the initial title, such as 2014 年 5 月 28 日.
            datePicker.init(nYear, nMonth, nDay, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    dialog.setTitle(year+" 年 "+(monthOfYear+1)+" 月 "+dayOfMonth+" 日 ");
                }
            });
            // 显示DatePickerDialog组件
            datePickerDialog.setTitle(nYear+" 年 "+(nMonth+1)+" 月 "+nDay+" 日 ");
            datePickerDialog.show();
            result = true;
        }
        return result;
    }

    /***
     * 根据选择的日期对日历进行相关的计算操作 定义监听器
     ***/
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int dayOfMonth)
        {
            //截取年月日拼成 2014-05-28 这种格式
            int displayMonth = month + 1;
            String date;
            // A month or day below 10 gets a leading zero. Year 2014, month 4 and day 8 give
            // "2014-05-08"; month 9 and day 15 give "2014-10-15".
            if(displayMonth<10 && dayOfMonth <10){
                String strMonth = "0"+displayMonth;
                String strdayOfMonth = "0"+dayOfMonth;
                date = year + "-" + strMonth + "-" +strdayOfMonth;
            }else if(dayOfMonth <10){
                String strdayOfMonth = "0"+dayOfMonth;
                date = year + "-" + displayMonth + "-" +strdayOfMonth;
            }else if(displayMonth<10){
                String strMonth = "0"+displayMonth;
                date = year + "-" + strMonth + "-" +dayOfMonth;
            }else{
                date = year + "-" + displayMonth + "-" + dayOfMonth;

            }

            try
            {
                //数据回传
                jsonObject.put("date", date);
                // JSONObject.quote turns the JSON text into a JavaScript string literal, so
                // calendarCallback receives a string it must parse. A JSONException is only
                // printed, and the page gets no call.
                webView.sendJavascript("calendarCallback(" + JSONObject.quote(jsonObject.toString()) + ")");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }


        }
    };

    private void calcTime() {
        // Dates are parsed in the default time zone, so the stored millisecond values depend on
        // the device setting.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
            Date begin = dfs.parse("1970-01-01 00:00:00");
            Date end = dfs.parse("3000-01-01 00:00:00");
            max =   end.getTime();
            min =   begin.getTime();
            Log.e("/////////////",max+"   "+min);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
