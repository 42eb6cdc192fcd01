/*
 * Turns crash data into SDK3PushlogErr protobuf messages. getBase64Url fills every field of one
 * message from CrashInitData and returns it serialised as single-line Base64. getBase64UrlList
 * builds one message for each stored crash text. Those messages share the app and device fields of
 * CrashInitData, and each carries its own crash type, text and timestamp. Neither method keeps
 * state between calls.
 */
package com.jaltano.nativecrashcatching.protobuf;

import android.util.Base64;

import com.jaltano.nativecrashcatching.entity.CrashInitData;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Protobuf 工具类
*/

public class ProtobufUtils {

    private static final ProtobufUtils instance = new ProtobufUtils();
    public static ProtobufUtils getInstance() {
        return instance;
    }

    /**
     * 获取 protobuf  数据
     * @param crashInitData
     * @return
     */
    public String getBase64Url(final CrashInitData crashInitData){
        JaltanoProtoFile.SDK3PushlogErr errinfo = JaltanoProtoFile.SDK3PushlogErr.newBuilder()
                .setAppid(crashInitData.getAppId())
                .setBis(crashInitData.getBis())
                .setEvent(crashInitData.getEvent())
                .setSdkv(crashInitData.getSdkv())
                .setGv(crashInitData.getGv())
                .setMsg(crashInitData.getMsg())
                .setUid(crashInitData.getUid())
                .setPname(crashInitData.getPname())
                .setCls(crashInitData.getCls())
                .setOsv(crashInitData.getOsv())
                .setCh(crashInitData.getCh())
                .setDn(crashInitData.getDn())
                .setTs(crashInitData.getTs())
                .build();

        // NO_WRAP keeps the Base64 output on one line with no trailing newline.
        String base64 = new String(Base64.encode(errinfo.toByteArray(), Base64.NO_WRAP));
        return base64;
    }

    /**
     * 获取Protobuf 组装的list
     * @param crashInitData
     * @param javaAry
     * @param naviteAry
     */
    public ArrayList<JaltanoProtoFile.SDK3PushlogErr> getBase64UrlList(final CrashInitData crashInitData,
                                                                         ArrayList<String> javaAry, ArrayList<String> naviteAry){
        // Both lists must be non-null. Each crash text is wrapped in a one-entry map whose key,
        // JAVA_CRASH or NATIVE_CRASH, later becomes the message's cls. Java crashes come first,
        // then native ones, each in list order.
        ArrayList<Map<String,String>> allCrash = new ArrayList<>();
        ArrayList<JaltanoProtoFile.SDK3PushlogErr> protobufErrList = new ArrayList<>();
        if(!javaAry.isEmpty()){
            for (int i=0;i <javaAry.size() ; i++){
                Map<String,String> map = new HashMap<>();
                map.put("JAVA_CRASH",javaAry.get(i));
                allCrash.add(map);
            }
        }

        if(!naviteAry.isEmpty()){
            for (int i=0;i <naviteAry.size() ; i++){
                Map<String,String> map = new HashMap<>();
                map.put("NATIVE_CRASH",naviteAry.get(i));
                allCrash.add(map);
            }
        }

        try{
            // The non-greedy match stops at the first newline, so only the first "Time:" line
            // counts. The newline stays in the match, but parse with a ParsePosition ignores it
            // because parsing stops once the pattern is filled.
            String regEx = "Time:.*?\n";
            Pattern p = Pattern.compile(regEx);
            DateFormat timeformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The try surrounds the whole loop, so if one record throws, the records built before
            // it are still returned and the rest are dropped.
            for(int i = 0; i< allCrash.size(); i++){
                Map<String,String> map = allCrash.get(i);
                for (String key:map.keySet()) {
                    Matcher matcher = p.matcher(map.get(key));
                    String time = "";
                    if (matcher.find()) {
                        time = matcher.group();
                        time = time.replace("Time:","");
                        // The date is read in the device's default time zone and turned into epoch
                        // seconds, which are sent as text. With no Time line, or one that doesn't
                        // parse, ts is "" and the record is still sent.
                        Date date = timeformatter.parse(time, new ParsePosition(0));
                        time = date == null ? "" : date.getTime() / 1000 + "";
                    }
                    // event is fixed to "crasherr" here, and msg carries the whole crash text.
                    JaltanoProtoFile.SDK3PushlogErr errinfo = JaltanoProtoFile.SDK3PushlogErr.newBuilder()
                            .setTs(time) // 打印时间
                            .setDn(crashInitData.getDn())
                            .setCh(crashInitData.getCh())
                            .setCls(key)
                            .setOsv(crashInitData.getOsv())
                            .setPname(crashInitData.getPname())
                            .setUid(crashInitData.getUid())
                            .setMsg(map.get(key))
                            .setEvent("crasherr")
                            .setGv(crashInitData.getGv())
                            .setBis(crashInitData.getBis())
                            .setAppid(crashInitData.getAppId())
                            .setSdkv(crashInitData.getSdkv())
                            .build();
                    protobufErrList.add(errinfo);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return protobufErrList;
    }



}
