/*
 * Handles each JSON command received over the Bluetooth SPP link and sends back the matching
 * reply. createCommonCmd checks the text and parses it into a CommonCmdBaseModel. It then uses the
 * command name to build a model class from the Model package by reflection and calls that model's
 * public methods to check where the command falls in a multi-step sequence. The static fields
 * isStart, isEnd, cmdIndex and sequenceIndex carry that position from one call to the next and are
 * reset when a sequence ends. The reply comes from JsonMsgManager and is serialized with
 * setJSONStrPropertyFilter, then written by startThreadToTransforJSONString on a new thread,
 * either as is or reformatted by DataPipe while tethering is active.
 */
package jp.selvedex.mbg.avh.caravassist.Common;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.example.datapipelibrary.DataPipe;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.BT.BTSpp;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.JsonMsgManager;
import jp.selvedex.mbg.avh.caravassist.Model.CommonCmdBaseModel;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class JsonMsg {

    /**
     * Command names used in the JSON "command" field; most come in pairs where the *_REPLY value
     * is the reply name for its notification or request partner.
     */
    public static final String COMMON_SPORTSLIST_START_NOTIFY = "common_update_sports_team_list_start";

    public static final String COMMON_SPORTSLIST_START_REPLY = "common_update_sports_team_list_start_reply";

    public static final String COMMON_SPORTSLIST_FINISH_NOTIFY = "common_update_sports_team_list_finish";

    public static final String COMMON_SPORTSLIST_FINISH_REPLY = "common_update_sports_team_list_finish_reply";

    public static final String COMMON_SPORTS_TEAM_LIST_VERSION_REQ = "common_sports_team_list_version_request";
    public static final String COMMON_SPORTS_TEAM_LIST_VERSION_REPLY = "common_sports_team_list_version_reply";

    public static final String INIT_FIRMWARE_VERSION_REQ = "init_firmware_version_request";
    public static final String INIT_FIRMWARE_VERSION_REPLY = "init_firmware_version_reply";

    public static final String INIT_FINISH_NOTIFICATION = "init_finish";
    public static final String INIT_FINISH_REPLY = "init_finish_reply";

    public static final String INIT_START = "init_start";
    public static final String INIT_START_REPLY = "init_start_reply";

    public static final String INIT_PROTOCOL_VERSION_VERIFY_REQ = "init_protocol_version_verify_request";
    public static final String INIT_PROTOCOL_VERSION_VERIFY_REPLY = "init_protocol_version_verify_reply";

    public static final String COMMON_SPORTSLIST_REQ = "common_sports_team_list_request";
    public static final String COMMON_SPORTSLIST_REPLY = "common_sports_team_list_reply";

    /**
     * Despite the constant name, the value is the sports setting command, not the sports team list
     * one (see COMMON_SPORTSLIST_REQ).
     */
    public static final String COMMON_SPORTLIST_REQ = "data_sports_setting_request";
    public static final String COMMON_SPORTLIST_REPLY = "data_sports_setting_reply";

    public static final String COMMON_NOTIFY_SETTING_REQ = "data_notification_setting_request";
    public static final String COMMON_NOTIFY_SETTING_REPLY = "data_notification_setting_reply";

    public static final String INIT_HU_INFO_REQ = "init_head_unit_info_request";
    public static final String INIT_HU_INFO_REPLY = "init_head_unit_info_reply";

    public static final String DATA_BACKGROUND_PCITURE_REQ = "data_background_picture_request";
    public static final String DATA_BACKGROUND_PCITURE_REPLY = "data_background_picture_reply";

    public static final String DATA_BOOKMARK_LIST_REQ = "data_bookmark_list_request";
    public static final String DATA_BOOKMARK_LIST_REPLY = "data_bookmark_list_reply";

    public static final String DATA_SMART_PHONE_SETTING_FINISH = "data_smart_phone_setting_finish";
    public static final String DATA_SMART_PHONE_SETTING_FINISH_REPLY = "data_smart_phone_setting_finish_reply";


    public static final String DATA_HU_SETTING_FINISH = "data_head_unit_setting_finish";
    public static final String DATA_HU_SETTING_FINISH_REPLY = "data_head_unit_setting_finish_reply";

    public static final String DATA_HOMECUS_REQ = "data_home_menu_customize_request";
    public static final String DATA_HOMECUS_REPLY = "data_home_menu_customize_reply";

    //For Error Message
    public static final String COMMON_ERROR = "common_error";

    //For Request Denied
    public static final String REQUEST_DENIED = "init_request_denied";

    public static final String DATA_SP_SETTING_START = "data_smart_phone_setting_start";

    public static final String DATA_SP_SETTING_REPLY = "data_smart_phone_setting_start_reply";

    public static final String DATA_HU_SETTING_START = "data_head_unit_setting_start";

    public static final String DATA_HU_SETTING_REPLY = "data_head_unit_setting_start_reply";

    /**
     * Sequence state shared by all instances and all calls: isStart is set by the first command of
     * a sequence and isEnd by its last one, and both are cleared together when a sequence
     * finishes.
     */
    public static boolean isStart = false;
    public static boolean isEnd = false;

    /**
     * Number of the current step within the sequence; it starts at 1 on the first command and goes
     * up by one for each later command that is accepted.
     */
    public static int cmdIndex = 0;

    /**
     * Sequence number taken from currentSequencePosition on the first command; together with
     * cmdIndex it forms the step string "sequenceIndex-cmdIndex".
     */
    public static int sequenceIndex = 0;
    private static final String TAG = JsonMsg.class.getSimpleName();
    private BaseHandler baseHandler;

    public BaseHandler getBaseHandler() {
        return baseHandler;
    }

    public void setBaseHandler(BaseHandler handler) {
        baseHandler = handler;
    }


    public static boolean canSequenceExcute;
    /**
     * Failures inside the reflective handling are caught and logged, so the caller never sees an
     * exception from that part; no reply is sent in that case.
     */
    public void createCommonCmd(final String jsonMsg) {
        if (judgeJSONString(jsonMsg)) {
            // Only the shared fields such as result and command are read from this first parse;
            // the concrete model is created below.
            CommonCmdBaseModel baseModel = JSON.parseObject(jsonMsg,CommonCmdBaseModel.class);
            if (baseModel.getResult()) {
                try {
                    // The class name is the command string itself, e.g. command "init_start" loads
                    // Model.init_start; a command without a matching public class with a
                    // no-argument constructor, or one that is not a CommonCmdBaseModel, throws and
                    // ends in the catch block.
                    CommonCmdBaseModel join = (CommonCmdBaseModel) Class.forName("jp.selvedex.mbg.avh.caravassist.Model." + baseModel.getCommand(), false, Thread.currentThread().getContextClassLoader()).newInstance();

                    // getMethod finds only public methods, so each model class must expose all of
                    // these or a NoSuchMethodException goes to the catch block.
                    Method judgeFirstCmd = join.getClass().getMethod("judgeFirstCmd");
                    Method judgeLastCmd = join.getClass().getMethod("judgeLastCmd");

                    Method judgeCmdSequence = join.getClass().getMethod("judgeCmdSequence");
                    Method currentSequencePosition = join.getClass().getMethod("currentSequencePosition");
                    Method setCurrentStep = join.getClass().getMethod("setCurrentStep", String.class);

                    boolean isFirstTmp = (boolean) judgeFirstCmd.invoke(join);
                    boolean isLastTmp = (boolean) judgeLastCmd.invoke(join);
                    // Neither flag set means no sequence is open, so the command is handled as the
                    // first of a new one in the else branch.
                    if (isEnd || isStart) {
                        if (isStart && isEnd) {
                            //All sequence finish
                            isStart = isEnd = false;
                            cmdIndex = sequenceIndex = 0;
                        } else {
                            //Sequence contiune,check the cmd position
                            if (isStart && !isEnd) {
                                // Moves to the next expected step before the model checks it.
                                // Example: sequenceIndex 3 and cmdIndex 1 become step "3-2".
                                cmdIndex++;
                                setCurrentStep.invoke(join, sequenceIndex + "-" + cmdIndex);
                                boolean isSequencePositionRight = (boolean) judgeCmdSequence.invoke(join);
                                if (isSequencePositionRight) {
                                    // Returns the reply model for this command, or null when there
                                    // is nothing to send back.
                                    join = JsonMsgManager.getInstance().queryResModelByJSONCmd(jsonMsg, join);
                                    //Check command Sequence,update the position
                                    isEnd = isLastTmp;
                                   if(isStart&&isEnd){
                                       isEnd=isStart = false;
                                       cmdIndex = sequenceIndex = 0;
                                   }
                                    if (join == null) {
                                        //No Data
                                        LogUtil.ELog(TAG, " receive Data success ");
                                        return;
                                    }
                                    // Only commands inside an open sequence are checked with
                                    // canCommandExcute; if it returns false, no reply or follow-up
                                    // command is sent.
                                    boolean isAllow = (boolean) join.getClass().getMethod("canCommandExcute").invoke(join);
                                    if (!isAllow) {
                                        //Command Exit
                                        return;
                                    }
                                    Method commandNeedRemoved = join.getClass().getMethod("getIgnorePropertyList");
                                    // A non-null ignore list adds those properties to the ones
                                    // dropped from the reply; with null, only ignorePropertyList
                                    // itself is dropped.
                                    if (commandNeedRemoved.invoke(join) != null) {
                                        String jsonMessage = createJSONStrWithPropertyFilter(join, (ArrayList<String>) commandNeedRemoved.invoke(join));
                                        startThreadToTransforJSONString(jsonMessage);
                                    } else {
                                        String jsonMessage = createJSONStrWithPropertyFilter(join, null);
                                        startThreadToTransforJSONString(jsonMessage);
                                    }
                                } else {
                                    // Undoes the increment so the rejected command does not use up
                                    // a step; in the example above cmdIndex goes back to 1 and a
                                    // retry is checked again as "3-2".
                                    cmdIndex--;
                                    join.getClass().getMethod("setReason", String.class).invoke(join, "Sequence Position Error");
                                    join.getClass().getMethod("setCommand", String.class).invoke(join, JsonMsg.COMMON_ERROR);
                                    // The error is sent with the plain serializer, so the filter
                                    // is not applied and ignorePropertyList is not removed.
                                    startThreadToTransforJSONString(JSON.toJSONString(join));
                                }
                            }
                        }
                    } else {
                        //First sequence
                        cmdIndex = 1;
                        // The returned value must be an Integer for this cast to work.
                        sequenceIndex=(int)currentSequencePosition.invoke(join);
                        isStart = isFirstTmp;
                        isEnd = isLastTmp;
                        join = JsonMsgManager.getInstance().queryResModelByJSONCmd(jsonMsg, join);
                        // A command that is both first and last is a one-step sequence, so the
                        // state is reset right away.
                        if (isEnd) {
                            isEnd = isStart = false;
                            cmdIndex = sequenceIndex = 0;
                        }
                        if (join == null) {
                            //No Data
                            LogUtil.ELog(TAG, " receive Data success ");
                        } else {
                            Method commandNeedRemoved = join.getClass().getMethod("getIgnorePropertyList");
                            if (commandNeedRemoved.invoke(join) != null) {
                                String jsonMessage = createJSONStrWithPropertyFilter(join, (ArrayList<String>) commandNeedRemoved.invoke(join));
                                startThreadToTransforJSONString(jsonMessage);
                            } else {
                                String jsonMessage = createJSONStrWithPropertyFilter(join, null);
                                startThreadToTransforJSONString(jsonMessage);

                            }
                        }
                    }

                    // Runs after the reply has been started; a model may return a follow-up
                    // command to send, which is filtered with its own ignore list.
                    Method sendNextComd = join.getClass().getMethod("sendNextComd");
                    if (sendNextComd.invoke(join) != null) {
                        Method commandNeedRemoved = sendNextComd.invoke(join).getClass().getMethod("getIgnorePropertyList");
                        CommonCmdBaseModel nextModel = (CommonCmdBaseModel) sendNextComd.invoke(join);
                        if (commandNeedRemoved.invoke(sendNextComd.invoke(join)) != null) {
                            String jsonMessage = createJSONStrWithPropertyFilter(nextModel, (ArrayList<String>) commandNeedRemoved.invoke(sendNextComd.invoke(join)));
                            startThreadToTransforJSONString(jsonMessage);
                        } else {
                            String jsonMessage = createJSONStrWithPropertyFilter(nextModel, null);
                            startThreadToTransforJSONString(jsonMessage);
                        }
                    } else {
                        //No Data
                        LogUtil.ELog(TAG, "No Data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.DLog(TAG, e.getMessage());
                    LogUtil.DLog(TAG, "No response");
                    // Any exception, including an unknown command class, reaches this point; for
                    // the request-denied command the registration screen is told it failed and the
                    // sequence status is set to error.
                    if (baseModel.getCommand().equals(REQUEST_DENIED)) {

                        Intent intent = new Intent();
                        intent.setAction("jp.selvedex.mbg.avh.caravassist.register.result");
                        intent.putExtra("RegisterResultExtra", false);
                        BaseApplication.setSequenceStatus(BaseApplication.SequenceStatus.SEQUENCE_STATUS_ERROT);
                        BaseApplication.getContext().sendBroadcast(intent);
                    }
                }
            } else {
                // The result flag was false, so nothing is sent back and the sequence state is
                // left unchanged.
                baseModel.getResult();
                LogUtil.ELog(TAG, "baseModel.getResult() error\n" + baseModel.getResult().toString());
            }
        } else {
            LogUtil.ELog(TAG, "Data error:not a JSONString\n");
            CommonCmdBaseModel baseModel=new CommonCmdBaseModel();
            baseModel.setCommand(COMMON_ERROR);
            baseModel.setReason("unsupported_common");
            // Clears both flags without resetting the counters; the next valid command starts a
            // new sequence and sets cmdIndex again.
            isEnd=isStart=false;
        }
    }

    /**
     * Returns a filter where apply gives true to keep a property. Example with proList ["reason"]:
     * "reason" and "ignorePropertyList" are dropped and "command" is kept.
     */
    public PropertyFilter setJSONStrPropertyFilter(List<String> proList) {
        PropertyFilter proFilter = new PropertyFilter() {
            // State kept inside the filter between calls; with an empty but non-null list neither
            // branch runs, so the property gets the result of the previous call, or true on the
            // first call.
            boolean flag = true;

            @Override
            public boolean apply(Object o, String s, Object o1) {
                //Drops the listed properties and ignorePropertyList itself
                if (proList == null) {
                    if (s.equalsIgnoreCase("ignorePropertyList")) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                } else if (proList != null && proList.size() > 0) {
                    for (String needRemovedStr : proList) {
                        if (s.equalsIgnoreCase(needRemovedStr) || s.equalsIgnoreCase("ignorePropertyList")) {
                            flag = false;
                            break;
                        } else {
                            flag = true;
                        }
                    }
                }
                return flag;
            }
        };
        return proFilter;
    }

    public String createJSONStrWithPropertyFilter(CommonCmdBaseModel commandResModel, List<String> proList) {
        // fastjson calls the filter once for each property of the model while writing it, so the
        // listed names never appear in the output.
        String jsonMsg1 = JSON.toJSONString(commandResModel, setJSONStrPropertyFilter(proList));
        return jsonMsg1;
    }

    /**
     * Each message starts its own thread, so calls return at once and the order in which messages
     * are written is not fixed. The catch only covers creating and starting the thread, not errors
     * inside it.
     */
    public void startThreadToTransforJSONString(final String jsonStr) {
        try {
            new Thread(()->{
                LogUtil.ELog(TAG, "thread ===== SPP  send-----\n" + jsonStr + "\n-----");
                LogUtil.writeSequenceLogFile(jsonStr, "startThreadToTransforJSONString");
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                byte[] data = jsonStr.getBytes();
                LogUtil.ELog(TAG, "thread ===== SPP  send-----\n" + "bytes.length =" + data.length + "\n-----");
                // The string is parsed again only to read its command name for the routing check
                // below.
                CommonCmdBaseModel baseModel=JSON.parseObject(jsonStr,CommonCmdBaseModel.class);
                // Commands whose name contains "init" always go out as raw bytes; other commands
                // are reformatted by DataPipe only when the head unit is marked for tethering and
                // the status is 1 or 2.
                if (!baseModel.getCommand().contains("init") &&
                        HuDBHelper.getInstance().isTetheringByHu(BaseApplication.getHu()) &&
                        (DataPipe.getInstance().getTetheringConnectStatus() == 1 || DataPipe.getInstance().getTetheringConnectStatus() == 2)) {
                    byte[] data1 = DataPipe.getInstance().changeFormatData(data);
                    try {
                        if (data1 != null) {
                            LogUtil.DLog(TAG, "changeFormatData: dataStr = " + new String(data1, 0, data1.length, "UTF-8"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // If DataPipe returns null, nothing is written for this message.
                    if (data1 != null) {
                        BTSpp.getInstance().write(data1);
                    }
                } else {
                    BTSpp.getInstance().write(data);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for null (isEmpty throws and the exception is caught), for an empty string and
     * for any text that fastjson cannot parse as a JSON object; the parsed object is thrown away.
     */
    private boolean judgeJSONString(String jsonMsg) {
        try {
            if(jsonMsg.isEmpty()||jsonMsg.equals("")){
                LogUtil.ELog(TAG,"not a JSON String,str is empty");
                return false;
            }
            JSONObject.parseObject(jsonMsg);
            return true;
        } catch (Exception e) {
            LogUtil.ELog(TAG, "not a JSON String:" + e);
        }
        return false;
    }

}
