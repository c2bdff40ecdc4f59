/*
 * Fetches sports league, team and team-icon data from a remote sports API and stores it through
 * SportsDBHelper, running as an Android started service. onCreate seeds the database with the
 * fixed leagues from SimulateLeagueAPI and then starts a fetch. getSportsDataFromGN runs three
 * stages on one worker thread: new league seasons, then the teams of those seasons, then an icon
 * image for every stored team. The stages share counters, a season list and volatile flags that
 * clearData resets at the start of each run. Each stage starts only after a response callback has
 * set the flag that ends the previous stage. A flag in the SportsDataReceiveHelper singleton keeps
 * two runs from overlapping.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectionTask;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDataReceiveHelper;
import jp.selvedex.mbg.avh.caravassist.Model.ConferenceModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSTeamIconModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSTeamModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSUsedModel;
import jp.selvedex.mbg.avh.caravassist.Model.MockLeagueModel;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SimulateLeagueAPI;

/**
 * Used only as a started service: onBind returns null. Its fields keep their values between runs
 * until the worker thread calls clearData.
 */
public class SportsDataReceiveService extends Service {
    //region 常量

    private static final String   TAG                  = SportsDataReceiveService.class.getSimpleName();

    /** 日志的时间戳 */
    private static final SimpleDateFormat LOG_PREFIX_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    private static final SimpleDateFormat PARAMETER_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    //endregion


    /** 运动获取线程 */
    private Thread mthread;

    /**
     * Incremented before each step-1 request and passed as that request's number, so the requests
     * are numbered 1 to n in league order.
     */
    private int task1LoopSportsNum = 0;

    private int task1LoopConferenceNum = 0;

    /**
     * Numbers the step-2 team requests 1 to preferenceModelList.size(). Step 2 ends when the
     * callback carrying the last of these numbers arrives.
     */
    private int task2LoopNum = 0;

    private int task3LoopNum = 0;

    /**
     * Numbers the team-image requests 1 to teamImagesReqCount, in the same way as task2LoopNum.
     */
    private int task4LoopNum = 0;

    /**
     * Counts step-1 responses, both successes and errors, under a lock on the service. Step 1 is
     * over once this reaches the number of leagues.
     */
    private int sportsReceiveCount = 0;

    private int conferenceReceiveCount = 0;

    private int teamReceiveCount = 0;

    private int teamParticiantIdReceiveCount = 0;

    private int teamImagesCount = 0;

    /**
     * Set from the stored team count just before the image stage. clearData does not reset it, but
     * each run overwrites it before reading it.
     */
    private int teamImagesReqCount = 0;


    /**
     * These flags are volatile so that a write made in a response callback is seen by the polling
     * loop in the worker thread, whichever thread delivers the callback.
     */
    private volatile boolean isTask1SportsLoopOver = false;

    private volatile boolean isTask1ConferenceLoopOver = false;

    private volatile boolean isTask2LoopOver = false;

    private volatile boolean isTask3LoopOver = false;


    /**
     * Seasons that step 1 found missing from the database. This list decides whether steps 2 and 3
     * run and how many team requests step 2 sends.
     */
    private List<GNSPreferenceModel> preferenceModelList = new ArrayList<>();


    /**
     * Index-aligned with sportsIdList: position k of one matches position k of the other. Step 1
     * maps a sport id to its name by this position, and addFixedLeague maps a 1-based sport_type
     * to position sport_type - 1.
     */
    private String[]       sports                      = {
        "BasketBall",
        "AmericanFootball",
        "BaseBall",
        "Hockey",
        "Soccer",
    };


    private String[]       sportsIdList                      = {
            "GN2QKXNCTVXP8EV",
            "GN38CMNHHJM1Z26",
            "GN3FAZE2HJTVDJ9",
            "GN7XZG4918F8AT5",
            "GNFB17MNF4TH4KM",
    };



    private String[]       leagueId                      = {
            "GN0PZ1FH3MSPHR9",
            "GN7SGY5XY01Q26Y",
            "GNDGD7Z6YPXJAQX",
            "GNFPR0JGZXBY7V7",
            "GNBHFXCHFWSW8EM",
            "GNC3G1VDQ2CHV7E",
            "GN4STCZ4T4C21G5",
            "GNDXET3F4F150PB",
            "GN4HQ9HESYWKXBV",
            "GNCGCEBJ10WMQPY",
            "GN971T1MEVYJFXQ",
            "GNA4MD89T5CRHM4",
            "GN044XAR7RRHED4",
            "GNCW2XT9VNDPXSE",
            "GN5TAWBJS5JX4EG",
            "GN109W49H81R1FC",
            "GNF1ESX9NS6W5VZ",
            "GN92Y0YJKXPQ581",
            "GNAV40PDCT6JVE1",
            "GNB2Y4KFQN4390W",
            "GN7FFADQTFW4PXJ",
            "GN17F72G4P8VD3Q",
    };


    private String[]       sportsOID                      = {
    "GN08XD35EQZ5KCP",
    "GN6YHTR9JXRHT17",
    "GN97G4JGPRFHHF9",
    "GNDBPDTX52Z5QFR",
    "GNDDCFK89SNJKNP",
    "GN5RQVPC61QWT4F",
    "GNCH1JZA56P7PKE",
    "GNERCQM3JWD9RZR",
    "GN71TDX5HBYYP6P",
    "GN98BZGJZVDZDVN",
    "GNCQPQN27PQKE8E",
    "GN9F9MA3NJDXY6G",
    "GN6Q6KNEMYDX12D",
    "GN4HHEDK22CAH5V",
    "GN321Y4KEWGGB17",
    "GN74T7959H9DX5H",
    "GNDE3WJSDRDFCGK",
    "GNDN0DM852DJBWC",
    "GN92AC1ZXDKW3HP"
    };


    private String[]       conferenceOID                      = {
            "GN90CG7G79C5CRM",
            "GN7SXTJQDCHG2S1",
            "GNB20S2C7FQ143W",
            "GNC28SP8FZBKR1T",
            "GN3VCE94SGGQZ88",
            "GN6ZNMHGSYVKNZ8",
            "GN5SF83P32CHZZM",
            "GN99K88FC2WT461",
            "GNA93FZB6MEAJEM",
            "GNAH16AXP8EK8KC",
            "GNDP2X2JDB0PHEM",
            "GN7PF008M0TFW8A"
    };

    /**
     * Filled in onCreate from the arrays above, in the same order.
     */
    private List<String> sportsKind = new ArrayList<>();

    private List<String> sportsIdLind = new ArrayList<>();

    private List<String> leagueIdList = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Lists are filled before the fixed leagues are written and before the first fetch starts.
     * Android calls onCreate on the main thread, so addFixedLeague runs there synchronously.
     */
    @Override
    public void onCreate() {
        for (String sportsName : sports){
            sportsKind.add(sportsName);
        }

        for (String sportsID : sportsIdList){
            sportsIdLind.add(sportsID);
        }

        for (String leagueID : leagueId){
            leagueIdList.add(leagueID);
        }

        addFixedLeague();
        getSportsDataFromGN();
        super.onCreate();
    }

    /**
     * 判断是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;

    }




    /**
     * Only an intent with the GET_SPORTS_DATA_FROMGN action starts a fetch; a null intent or any
     * other action just falls through to the default. If an earlier run is still going, the guard
     * in getSportsDataFromGN makes this call return early.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "GET_SPORTS_DATA_FROMGN".equals(intent.getAction())) {
            getSportsDataFromGN();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only clears the thread reference; nothing here interrupts the worker or resets the helper's
     * in-progress flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mthread = null;
    }

    /**
     * Runs first inside the worker thread, so a repeated fetch starts with an empty season list,
     * zero counters and all stage flags false.
     */
    private void clearData(){
        preferenceModelList.clear();
        task1LoopSportsNum = 0;
        task1LoopConferenceNum = 0;
        task2LoopNum = 0;
        task3LoopNum = 0;
        task4LoopNum = 0;
        sportsReceiveCount = 0;
        conferenceReceiveCount = 0;
        teamReceiveCount = 0;
        teamParticiantIdReceiveCount = 0;
        teamImagesCount = 0;
        isTask1SportsLoopOver = false;
        isTask1ConferenceLoopOver = false;
        isTask2LoopOver = false;
        isTask3LoopOver = false;
    }

    /**
     * Returns at once while the helper reports a fetch in progress. Otherwise it sets that flag,
     * parses the simulated league list on the calling thread and starts the worker thread. The
     * worker clears the flag once its last stage has finished.
     */
    public void getSportsDataFromGN() {
        if (SportsDataReceiveHelper.getmInstance().isGettingSportsData()){
            LogUtil.DLog(TAG,"isGettingSportsData:"+SportsDataReceiveHelper.getmInstance().isGettingSportsData());
            return;
        }

        SportsDataReceiveHelper.getmInstance().setGettingSportsDataState(true);
        // The parsed league list is captured by the worker lambda and fixes the number of step-1
        // requests and the count that ends step 1.
        String leaguesRes = SimulateLeagueAPI.getOriginalFundData(BaseApplication.getContext()) ;
        MockLeagueModel mockLeagueList = JSONObject.parseObject(leaguesRes,MockLeagueModel.class);
        mthread = new Thread(() -> {

            clearData();

            LogUtil.DLog(TAG,"step1 start");

            // Sends one request per league, with no wait between sends. Responses come back
            // through the listener callbacks, in any order.
            for(int i = 0;i < mockLeagueList.getLeague_ingor().size();i++){

                HttpConnectionTask task = new HttpConnectionTask();

                task1LoopSportsNum += 1;
                String leagueID = mockLeagueList.getLeague_ingor().get(i).getSports_organization_id();

                // By default asks for the current league season's event participants, limited to
                // one result. Only the season details in the response are used.
                String league_or_conference = "https://api.sports.gracenote.com/gns-api/sportsorganizations/" + leagueID +
                        "/currentleagueseason/sportseventparticipants?showXIDs=false&skip=0&limit=1&language=en-GB&include=participantId,sportsEventId" +
                        "&api_key=YOUR_API_KEY&";

                // Type 1 leagues query sports events by organization id, sorted descending with
                // limit 1, so the newest event comes back. addFixedLeague labels every type other
                // than 0 as CONFERENCE_SEASON.
                if(mockLeagueList.getLeague_ingor().get(i).getType() == 1){
                    league_or_conference = "https://api.sports.gracenote.com/gns-api/sportsevents/query?query=%7B%22sportsOrganizationIds%22%3A%22" +
                            leagueID + "%22%7D&sort=DESC&limit=1&api_key=YOUR_API_KEY";
                }

                task.connectGetRequestWithNoTag(league_or_conference, new HttpConnectionTask.HttpResponseListener() {
                    @Override
                    public void onSuccessResponse(String response,int reqTaskNum) {
                        // The counter is shared by all step-1 callbacks, so each increment is made
                        // under the service lock.
                        synchronized (SportsDataReceiveService.this) {
                            sportsReceiveCount += 1;
                        }

                        //judge whether response is a JSON string or not
                        if(judgeJSONString(response)){
                            List<GNSUsedModel.GnsBean.SportsEventsBean.SportsEventBean> sportsEventList =
                                    (JSON.parseObject(response, GNSUsedModel.class)).getGns().getSportsEvents().getSportsEvent();
                            //judge whether league_season exist in DB or not.
                            for(GNSUsedModel.GnsBean.SportsEventsBean.SportsEventBean sportsEvent : sportsEventList){
                                // A season is stored only if no row matches its sport id, league
                                // id and end time. A rerun that sees the same end times therefore
                                // adds nothing, and steps 2 and 3 are skipped.
                                boolean isExist = SportsDBHelper.getmInstance().SearchLeaguesBySportIdAndLeagueId(sportsEvent.getSportId(), leagueID,
                                        sportsEvent.getEndTime());
                                if(!isExist){
                                    GNSPreferenceModel model = new GNSPreferenceModel();

                                    // Maps the sport id to a display name by its position in
                                    // sportsIdList. An id not in the list gets an empty name but
                                    // is still stored.
                                    if (sportsEvent.getSportId().equals(sportsIdList[0])) {
                                        model.setSportName(sports[0]);
                                    } else if(sportsEvent.getSportId().equals(sportsIdList[1])){
                                        model.setSportName(sports[1]);
                                    } else if(sportsEvent.getSportId().equals(sportsIdList[2])){
                                        model.setSportName(sports[2]);
                                    } else if(sportsEvent.getSportId().equals(sportsIdList[3])){
                                        model.setSportName(sports[3]);
                                    } else if(sportsEvent.getSportId().equals(sportsIdList[4])){
                                        model.setSportName(sports[4]);
                                    } else {
                                        model.setSportName("");
                                    }
                                    model.setSportId(sportsEvent.getSportId());
                                    model.setLeagueName(sportsEvent.getDescription());
                                    model.setLeagueId(leagueID);
                                    model.setLeagueType(sportsEvent.getType());
                                    model.setSeasonID(sportsEvent.getId());
                                    model.setEndTime(sportsEvent.getEndTime());
                                    // The model is added to the in-memory list that drives step 2
                                    // and is written to the database straight away.
                                    preferenceModelList.add(model);
                                    SportsDBHelper.getmInstance().updateLeaguesInfo(model);
                                }
                            }
                        }

                        // Errors count too, so step 1 can finish even when some requests fail. For
                        // example, with 3 leagues answered by success, error, success, the count
                        // reaches 3 and the flag is set by the third callback.
                        if(sportsReceiveCount >= mockLeagueList.getLeague_ingor().size()){
                            isTask1SportsLoopOver = true;
                            LogUtil.DLog(TAG,"step1 SuccessResponse Task1SportsLoopOver");
                        }


                    }

                    @Override
                    public void onErrorResponse(int responseCode, String response, int reqTaskNum) {
                        synchronized (SportsDataReceiveService.this) {
                            sportsReceiveCount += 1;
                        }
                        LogUtil.DLog(TAG,"step1 sports onErrorResponse taskNum:" + reqTaskNum);
                        if(sportsReceiveCount >= mockLeagueList.getLeague_ingor().size()){
                            isTask1SportsLoopOver = true;
                            LogUtil.DLog(TAG,"step1 ErrorResponse Task1SportsLoopOver");
                        }
                    }
                },task1LoopSportsNum);
            }

            // Holds the worker thread, logging on every pass, until a step-1 callback sets the
            // volatile flag.
            do {
                LogUtil.DLog(TAG, "Wait For Step 1");
            } while (!isTask1SportsLoopOver);

            LogUtil.DLog(TAG,"step 1 Loop stop");
            LogUtil.DLog(TAG,"step1 end");



            //step2
            if(preferenceModelList != null && preferenceModelList.size() > 0){
                LogUtil.DLog(TAG,"step2 start");

                for(GNSPreferenceModel model : preferenceModelList){
                    HttpConnectionTask task = new HttpConnectionTask();

                    task2LoopNum += 1;

                    String seasonID = model.getSeasonID();
                    // Asks for the TEAM organizations of one season, returning only their names.
                    String url = "https://api.sports.gracenote.com/gns-api/sportsevents/" + seasonID
                            +"/sportsorganizations?organizationType=TEAM&fields=names&skip=0&api_key=YOUR_API_KEY";

                    task.connectGetRequest(url, new HttpConnectionTask.HttpResponseListener() {
                        @Override
                        public void onSuccessResponse(String response, int reqTaskNum) {
                            if (judgeJSONString(response)) {
                                List<GNSTeamModel.GnsBean.SportsOrganizationsBean.SportsOrganizationBean>
                                        sportsOrganizationBeans = (JSON.parseObject(response, GNSTeamModel.class))
                                        .getGns().getSportsOrganizations().getSportsOrganization();

                                // For a non-empty team list, the season's team count is written
                                // first and then one team row per organization. Each row takes the
                                // value of the organization's first name entry.
                                if (sportsOrganizationBeans != null && sportsOrganizationBeans.size() != 0) {
                                    SportsDBHelper.getmInstance().updateTeamsCount(seasonID,
                                            sportsOrganizationBeans.size());

                                    for (GNSTeamModel.GnsBean.SportsOrganizationsBean.SportsOrganizationBean organization : sportsOrganizationBeans) {
                                        GNSPreferenceModel pModel = new GNSPreferenceModel();
                                        pModel.setLeagueId(model.getLeagueId());
                                        pModel.setSeasonID(seasonID);
                                        pModel.setTeamId(organization.getId());
                                        pModel.setTeamName(organization.getNames().getName().get(0).getValue());
                                        SportsDBHelper.getmInstance().insertTeam(pModel);
                                    }
                                }
                            }

                            // Step 2 ends on the callback for the highest request number, not on a
                            // count of responses. With 4 seasons, the callback carrying 4 sets the
                            // flag whatever has happened to requests 1 to 3.
                            if (reqTaskNum == preferenceModelList.size()) {
                                isTask2LoopOver = true;
                                LogUtil.DLog(TAG, "step2 SuccessResponse Task2LoopOver");
                            }
                        }

                            @Override
                            public void onErrorResponse(int responseCode, String response, int reqTaskNum) {
                                LogUtil.DLog(TAG, "step2 onErrorResponse taskNum:" + reqTaskNum);
                                // Ending on an error as well as a success keeps the wait loop from
                                // depending on the last request succeeding.
                                if (reqTaskNum == preferenceModelList.size()) {
                                    isTask2LoopOver = true;
                                    LogUtil.DLog(TAG, "step2 ErrorResponse Task2LoopOver");
                                }
                            }
                        },task2LoopNum);
                }

                // Holds the worker thread until the step-2 flag is set.
                do {
                    LogUtil.DLog(TAG,"Wait For step 2");
                } while (!isTask2LoopOver);

                LogUtil.DLog(TAG,"step 2 loop stop");

                LogUtil.DLog(TAG,"step2 end");

                // Reads every team stored in the database, not only those inserted in this run, so
                // the image stage covers all stored teams.
                List<GNSPreferenceModel> teamList = SportsDBHelper.getmInstance().getAllTeamsList();

                teamImagesReqCount = teamList.size();

                //step3
               if(teamList.size() > 0){
                   LogUtil.DLog(TAG,"step3 start");
                   // One image-list request per stored team. Each callback copies the team and
                   // league fields from its own row in teamList.
                   for(GNSPreferenceModel model : teamList){
                       HttpConnectionTask task = new HttpConnectionTask();

                       task4LoopNum += 1;

                       String teamID = model.getTeamId();
                       String teamImagesUrl = "https://api.sports.gracenote.com/gns-api/entities/" + teamID +
                               "/images?api_key=YOUR_API_KEY";

                       task.connectGetRequest(teamImagesUrl, new HttpConnectionTask.HttpResponseListener() {
                           @Override
                           public void onSuccessResponse(String response, int reqTaskNum) {
                               if (judgeJSONString(response)) {
                                   GNSTeamIconModel images = JSON.parseObject(response, GNSTeamIconModel.class);

                                   // A new model carries the team's id, name and league fields
                                   // plus the chosen icon URL into updateTeamsIcon.
                                   GNSPreferenceModel pModel = new GNSPreferenceModel();
                                   pModel.setTeamId(model.getTeamId());
                                   pModel.setTeamName(model.getTeamName());
                                   pModel.setLeagueName(model.getLeagueName());
                                   pModel.setLeagueId(model.getLeagueId());

                                   //filter out
                                   List<GNSTeamIconModel.GnsBean.ImagesBean.ImageBean> imageList = images.getGns().getImages().getImage();

                                   // Images with two or more EXIF entries set the URL only when
                                   // the first two values are 60/60, 150/150 or 300/300. Images
                                   // with fewer entries set it without a check. The last image in
                                   // the list that sets the URL wins. For example, images sized
                                   // 60x60, 300x300 and then 100x100 leave the 300x300 URL,
                                   // because 100x100 matches no branch.
                                   for (GNSTeamIconModel.GnsBean.ImagesBean.ImageBean selectedImage : imageList) {
                                       if (selectedImage.getExifData().getEntry().size() >= 2) {
                                           // The first two EXIF values must parse as integers. A
                                           // non-numeric value makes Integer.parseInt throw inside
                                           // this callback.
                                           int exifValue0 = Integer.parseInt(selectedImage.getExifData().getEntry().get(0).getValue());
                                           int exifValue1 = Integer.parseInt(selectedImage.getExifData().getEntry().get(1).getValue());

                                           if (exifValue0 == 60 && exifValue1 == 60) {
                                               //small icon
                                               pModel.setIconUrl(selectedImage.getUrl());
                                           } else if (exifValue0 == 150 && exifValue1 == 150) {
                                               //median icon
                                               pModel.setIconUrl(selectedImage.getUrl());
                                           } else if(exifValue0 == 300 && exifValue1 == 300){
                                               //large icon
                                               pModel.setIconUrl(selectedImage.getUrl());
                                           }

                                       } else {
                                           pModel.setIconUrl(selectedImage.getUrl());
                                       }



                                   }


                                   // The chosen URL is stored before the download starts, so the
                                   // database holds it even if the download fails.
                                   SportsDBHelper.getmInstance().updateTeamsIcon(pModel);

                                   HttpConnectionTask downloadTask = new HttpConnectionTask();

                                   // The download listener does nothing, so the image stage ends
                                   // without waiting for any download to finish.
                                   downloadTask.dowaloadImage(pModel, new HttpConnectionTask.HttpResponseListener() {
                                       @Override
                                       public void onSuccessResponse(String response, int reqTaskNum) {

                                       }

                                       @Override
                                       public void onErrorResponse(int responseCode, String response, int reqTaskNum) {

                                       }
                                   });
                               }


                               // As in step 2, the flag is set by the callback carrying the
                               // highest request number, which is teamImagesReqCount.
                               if (reqTaskNum == teamImagesReqCount) {
                                   isTask3LoopOver = true;
                                   LogUtil.DLog(TAG, "step4 SuccessResponse Task4LoopOver");
                               }
                           }

                           @Override
                           public void onErrorResponse(int responseCode, String response, int reqTaskNum) {
                               LogUtil.DLog(TAG, "step4 onErrorResponse taskNum:" + reqTaskNum);
                               if (reqTaskNum == teamImagesReqCount) {
                                   isTask3LoopOver = true;
                                   LogUtil.DLog(TAG, "step4 SuccessResponse Task4LoopOver");
                               }
                           }
                       }, task4LoopNum);

                   }
                   // Holds the worker thread until the image-stage flag is set.
                   do {
                       LogUtil.DLog(TAG,"Wait For step 4");
                   } while (!isTask3LoopOver);

                   // stopSelf is called only on this path, after the image stage. A run that finds
                   // no new seasons or no teams leaves the service running.
                   stopSelf();
                   LogUtil.DLog(TAG,"step 4 loop stop");

                   LogUtil.DLog(TAG,"step1-3 Finish");
               } else {
                   LogUtil.DLog(TAG,"step4 no Teams exception ");
               }

            }else{
                LogUtil.DLog(TAG,"step2 no league exception ");
            }
            // Reached once whichever branch ran has finished, so a later fetch can pass the guard
            // in getSportsDataFromGN.
            SportsDataReceiveHelper.getmInstance().setGettingSportsDataState(false);
            LogUtil.DLog(TAG,"loop_over");
        });

        Date dateStart = new Date();

        LogUtil.DLog(TAG,"start get Sports" + LOG_PREFIX_FORMAT.format(dateStart));

        LogUtil.DLog(TAG,"GN Sports Get Success");

        // The worker starts only after the log lines, so getSportsDataFromGN returns while the
        // stages are still running.
        mthread.start();

    }


    //todo judge it should be extracted or not

    /**
     * 判断字符串是否为JSON
     */
    private boolean judgeJSONString(String text) {
        boolean success = false;
        try {
            if(text.isEmpty() || text.equals("")) {
                LogUtil.ELog(TAG, "not a JSON String ");
                return false;
            }

            JSONObject.parseObject(text);
            success = true;

        } catch (Exception e) {
            LogUtil.ELog(TAG, "not a JSON String ");
        }
        return success;
    }


    /**
     * 获取本地JSON文件中的conference对应表
     * @return conference FixedData
     */
    public static ConferenceModel getConference() {
        ConferenceModel conferenceModel = null;

        try {
            InputStream inputStream = BaseApplication.getContext().getAssets().open("sportsConference" +
                    ".json");
            byte[] buffer = new byte[2048];
            StringBuilder sb = new StringBuilder();
            int len;

            while ((len = inputStream.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, len));
            }

            conferenceModel =
                    JSON.parseObject(sb.toString(), ConferenceModel.class);
        } catch (Exception e) {
        }

        return conferenceModel;
    }

    /**
     * Writes one row per league in the simulated list, with its name and id, LEAGUE_SEASON for
     * type 0 and CONFERENCE_SEASON otherwise. sport_type is 1-based, so sport_type 3 selects
     * sportsIdList[2] and sports[2], "BaseBall". A value outside 1 to 5 throws
     * ArrayIndexOutOfBoundsException. If the list cannot be parsed, nothing is written.
     */
    public void addFixedLeague(){
        List<GNSPreferenceModel> fixedModelList = new ArrayList<>();
        String leaguesRes = SimulateLeagueAPI.getOriginalFundData(BaseApplication.getContext());
        MockLeagueModel mockLeagueModelList = JSONObject.parseObject(leaguesRes, MockLeagueModel.class);

        if(mockLeagueModelList == null){
            return;
        }

        for(int i = 0; i < mockLeagueModelList.getLeague_ingor().size() ; i++){
            GNSPreferenceModel fixedModel = new GNSPreferenceModel();
            fixedModel.setLeagueName(mockLeagueModelList.getLeague_ingor().get(i).getName());
            fixedModel.setLeagueId(mockLeagueModelList.getLeague_ingor().get(i).getSports_organization_id());
            if(mockLeagueModelList.getLeague_ingor().get(i).getType() == 0){
                fixedModel.setLeagueType("LEAGUE_SEASON");
            }else{
                fixedModel.setLeagueType("CONFERENCE_SEASON");
            }
            fixedModel.setSportId(sportsIdList[mockLeagueModelList.getLeague_ingor().get(i).getSport_type() - 1]);
            fixedModel.setSportName(sports[mockLeagueModelList.getLeague_ingor().get(i).getSport_type() - 1]);

            fixedModelList.add(fixedModel);
        }
        SportsDBHelper.getmInstance().updateLeaguesInfoNodelete(fixedModelList);


    }

}
