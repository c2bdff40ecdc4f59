/*
 * Reads and writes the app's sports preference data (teams, leagues and HTTP ETags) through
 * SportsDao and ETagDao. It turns Cursor rows into GNSPreferenceModel or SportsTeamsTransferModel
 * objects and turns model fields into ContentValues. getmInstance hands out one lazily created
 * instance, and each method fetches its DAO through getInstance with the application context, so
 * the class keeps no other state. Teams live in teams_info, addressed by teams_id plus leagues_id,
 * with isselected and iscollect flags written as 1 or 0; leagues live in leagues_info. The
 * leagues_id column of teams_info is filled from a model's season id and is matched against
 * leagues_info.season_id when team lists are enriched with league and sport names.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSTeamParticipantIdModel;
import jp.selvedex.mbg.avh.caravassist.Model.SportsTeamsTransferModel;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class SportsDBHelper
{
    /**
     * Tag passed to every LogUtil.DLog call in this class.
     */
    private final static String TAG = "SportsDBHelper";
    /**
     * Created on first call to getmInstance and returned on every later call.
     */
    private static SportsDBHelper mInstance;


    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops a second thread that waited on the lock from building another instance.
     */
    public static SportsDBHelper getmInstance()
    {
        if (mInstance == null)
        {
            synchronized (SportsDBHelper.class)
            {
                // Re-checked under the class lock because another thread may have created the
                // instance between the outer test and acquiring the lock.
                if (mInstance == null)
                {
                    mInstance = new SportsDBHelper();
                }
            }
        }
        return mInstance;
    }


    /**
     * Hands a whole list of teams to SportsDao.updateDataList for teams_info; the outcome is only
     * logged, and nothing is returned to the caller.
     */
    public void insertTeamsList(List<GNSPreferenceModel> teamsList)
    {
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        // An empty list reaches no DAO call and logs nothing.
        if (teamsList.size() > 0)
        {
            if (mSportsDao.updateDataList("teams_info", teamsList))
            {
                LogUtil.DLog(TAG, "GN Teams List Update Database Success" + teamsList.size());
            }
            else
            {
                LogUtil.DLog(TAG, "GN Teams List Update Database fail");
            }
        }
    }


     /**
      * Upserts one team into teams_info by teams_id. It is synchronized on the instance, so two
      * calls cannot interleave their query and write.
      */
     public synchronized void insertTeam(GNSPreferenceModel gnsPreferenceModel)
     {
         SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
         ContentValues contentValues = new ContentValues();
         // The model's season id is stored in the leagues_id column; getSelectedTeamsList and the
         // search methods later look it up against leagues_info.season_id.
         contentValues.put("leagues_id",gnsPreferenceModel.getSeasonID());
         contentValues.put("teams_id",gnsPreferenceModel.getTeamId());
         contentValues.put("teams_name",gnsPreferenceModel.getTeamName());
         contentValues.put("icon_url",gnsPreferenceModel.getIconUrl());
         // The lookup uses teams_id alone, so a team stored under several leagues is found by
         // whichever of its rows comes first.
         Cursor cursor = mSportsDao.queryData("teams_info", "teams_id=?", new String[]{gnsPreferenceModel.getTeamId()});
         // A null cursor skips both the update and the insert.
         if (cursor != null){
             if (cursor.getCount() > 0){
                 if (cursor.moveToFirst()){
                     int columnIndex = cursor.getColumnIndex("leagues_id");
                     String id = cursor.getString(columnIndex);
                     cursor.close();
                     // If the stored row's leagues_id is one of these two fixed ids, the existing
                     // row is kept unchanged. getSportsTeamModelListByFuzzySearch also drops these
                     // same two ids from its results.
                     if ("GNEBM8DHETHH8RE".equals(id) || "GN325YDQ5PZFEZ7".equals(id)){
                         return;
                     }
                 }
                 // The where clause names only teams_id, so every row with that id is rewritten
                 // with the model's league, name and icon.
                 mSportsDao.updateData("teams_info", contentValues, "teams_id=?", new String[]{gnsPreferenceModel.getTeamId()});
             }else {
                 // No row with this teams_id yet, so a new one is inserted with the four columns
                 // above.
                 mSportsDao.insertData("teams_info", contentValues);
             }
         }
    }


    /**
     * Copies each bean's id into sports_event_participant_id of the team row whose teams_id equals
     * the bean's participant id within the given league. Beans with no matching row change
     * nothing.
     */
    public void updateTeamListParticipantId(List<GNSTeamParticipantIdModel.GnsBean.SportsEventParticipantsBean.SportsEventParticipantBean> sportsEventParticipantBeanList, String leagueId)
    {
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        ContentValues contentValuesParticipantId;

        for (GNSTeamParticipantIdModel.GnsBean.SportsEventParticipantsBean.SportsEventParticipantBean sportsEventParticipantBean : sportsEventParticipantBeanList)
        {
            // A fresh ContentValues for each bean keeps the update to this single column.
            contentValuesParticipantId = new ContentValues();
            contentValuesParticipantId.put("sports_event_participant_id", sportsEventParticipantBean.getId());
            mSportsDao.updateData("teams_info", contentValuesParticipantId, "teams_id = ? and leagues_id = ?", new String[]{sportsEventParticipantBean.getParticipantId(), leagueId});
        }
    }


    /**
     * Returns every teams_info row as a model with team id, name, league id and participant id.
     * Icon and flag columns are not read.
     */
    public List<GNSPreferenceModel> getAllTeamsList()
    {
        List<GNSPreferenceModel> teamsList = new ArrayList<>();
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        GNSPreferenceModel gnsPreferenceModel;
        // Null selection and arguments ask for all rows.
        Cursor cursor = mSportsDao.queryData("teams_info", null, null);
        if (cursor != null)
        {
            int teamIdIndex = cursor.getColumnIndex("teams_id");
            int teamNameIndex = cursor.getColumnIndex("teams_name");
            int sportsEventParticipantId = cursor.getColumnIndex("sports_event_participant_id");
            int leagueIdIndex = cursor.getColumnIndex("leagues_id");
            // An empty table skips the loop and yields an empty list. A null cursor also yields an
            // empty list, with a different log line.
            if (cursor.moveToFirst())
            {
                do
                {
                    gnsPreferenceModel = new GNSPreferenceModel();
                    gnsPreferenceModel.setTeamId(cursor.getString(teamIdIndex));
                    gnsPreferenceModel.setSportsEventParticipantId(cursor.getString(sportsEventParticipantId));
                    gnsPreferenceModel.setTeamName(cursor.getString(teamNameIndex));
                    gnsPreferenceModel.setLeagueId(cursor.getString(leagueIdIndex));
                    teamsList.add(gnsPreferenceModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
            LogUtil.DLog(TAG, "getAllTeamsListsportsDBHELEIPOP" + teamsList.size());
        }
        else
        {
            LogUtil.DLog(TAG, "getAllTeamsListsportsDBHELEIPOP---else");
        }
        return teamsList;
    }


    /**
     * Overwrites only icon_url of the row matching the model's team id and league id.
     */
    public void updateTeamsIcon(GNSPreferenceModel gnsPreferenceModel)
    {
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        ContentValues contentValuesIcon = new ContentValues();
        contentValuesIcon.put("icon_url", gnsPreferenceModel.getIconUrl());
        mSportsDao.updateData("teams_info", contentValuesIcon, "teams_id = ? and leagues_id = ?", new String[]{gnsPreferenceModel.getTeamId(),gnsPreferenceModel.getLeagueId()});
    }

    /**
     * Writes each model's selection to teams_info and ties the collect flag to it: selected means
     * collected, unselected means neither.
     */
    public void updateTeamSelectedListState(List<GNSPreferenceModel> finalList)
    {
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        for (GNSPreferenceModel model : finalList)
        {
            ContentValues contentValuesIcon = new ContentValues();
            // Example: a model with isSelected true gets isselected=1 and iscollect=1, whatever
            // its own collect value.
            if (model.isSelected())
            {
                contentValuesIcon.put("isselected", 1);
                contentValuesIcon.put("iscollect",1); // 设置成选中状态也设置成收藏状态
            }
            else
            {
                contentValuesIcon.put("isselected", 0);
                contentValuesIcon.put("iscollect",0); // 设置成未选中状态也设置成未收藏状态
            }
            // A failed update is only logged, and the loop goes on with the next model.
            if (!mSportsDao.updateData("teams_info", contentValuesIcon, "teams_id = ? and leagues_id = ?", new String[]{model.getTeamId(),model.getLeagueId()}))
            {
                LogUtil.DLog(TAG, "update team selected error -----getTeamId----"+model.getTeamId()+"-----getLeagueId----"+model.getLeagueId()+"----list----"+finalList.size());
            }
            else
            {
                LogUtil.DLog(TAG, "update team selected success -----getTeamId----"+model.getTeamId()+"-----getLeagueId----"+model.getLeagueId()+"----list----"+finalList.size());
            }
        }
    }


    /**
     * Like updateTeamSelectedListState, but a selected team keeps the collect value carried by its
     * model instead of being forced to collected.
     */
    public void updateTeamNewSelectedListState(List<GNSPreferenceModel> finalList)
    {
        // An empty list returns before any query or update.
        if (finalList.size() <= 0){
            return;
        }
        LogUtil.DLog(TAG, "finalList+++++++++" + finalList.toString());

        List<GNSPreferenceModel> teamsList = SportsDBHelper.getmInstance().getSelectedTeamsList();
        List<GNSPreferenceModel> unSelectedTeamsList = new ArrayList<>();
        LogUtil.DLog(TAG, "finalList+++++++++" + finalList.toString());
        if (finalList != null && finalList.size() > 0)
        {
            SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
            for (GNSPreferenceModel model : finalList)
            {
                ContentValues contentValuesIcon = new ContentValues();
                // Example: selected with isCollect false gives isselected=1, iscollect=0.
                // Unselected always gives 0 and 0.
                if (model.isSelected())
                { // 把已选状态的球队更新进数据库
                    contentValuesIcon.put("isselected", 1);
                    if (model.isCollect()){
                        contentValuesIcon.put("iscollect",1);
                    }else {
                        contentValuesIcon.put("iscollect",0);
                    }
                }
                else
                { // 把去除落选的没被选择的球队更新进数据库
                    contentValuesIcon.put("isselected", 0);
                    contentValuesIcon.put("iscollect",0); // 设置成未选中状态也设置成未收藏状态
                }
                // Rows are matched on team id plus league id; no match just logs the error line.
                if (!mSportsDao.updateData("teams_info", contentValuesIcon, "teams_id = ? and leagues_id = ?", new String[]{model.getTeamId(), model.getLeagueId()}))
                {
                    LogUtil.DLog(TAG, "updateTeamNewSelectedListState error -----getTeamId----" + model.toString());
                }
                else
                {
                    LogUtil.DLog(TAG, "updateTeamNewSelectedListState success -----getTeamId----" + model.toString());
                }
            }
        }
    }


    /**
     * Returns teams whose isselected is 1, each filled in with sport and league names from
     * leagues_info.
     */
    public List<GNSPreferenceModel> getSelectedTeamsList()
    {
        List<GNSPreferenceModel> teamsList = new ArrayList<>();
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        // Only rows storing exactly 1 in isselected are returned.
        Cursor cursorTeamsInfo = mSportsDao.queryData("teams_info", "isselected = ?",new String[]{String.valueOf(1)});
        Cursor cursorLeaguesInfo;
        GNSPreferenceModel gnsPreferenceModel;
        if (cursorTeamsInfo != null)
        {
            int teamIdIndex = cursorTeamsInfo.getColumnIndex("teams_id");
            int teamNameIndex = cursorTeamsInfo.getColumnIndex("teams_name");
            int leaguesIdIndex = cursorTeamsInfo.getColumnIndex("leagues_id");
            int iconUrlIndex = cursorTeamsInfo.getColumnIndex("icon_url");
            int isSelectedIndex = cursorTeamsInfo.getColumnIndex("isselected");
            int isCollectIndex = cursorTeamsInfo.getColumnIndex("iscollect");
            LogUtil.DLog(TAG, "BGP -- getSelectedTeamsList1+++++++teams_id_index+++++++" + teamIdIndex
                    + "++++++++teams_name_index+++++++" + teamNameIndex
                    + "++++++leaguesIdIndex++++" + leaguesIdIndex + "++++++++iconUrlIndex++++++" + iconUrlIndex + "++++++isSelectedIndex++++++" + isSelectedIndex + "+++++isCollectIndex+++++" + isCollectIndex);
            if (cursorTeamsInfo.moveToFirst())
            {
                do
                {
                    gnsPreferenceModel = new GNSPreferenceModel();
                    gnsPreferenceModel.setTeamId(cursorTeamsInfo.getString(teamIdIndex));
                    gnsPreferenceModel.setTeamName(cursorTeamsInfo.getString(teamNameIndex));
                    gnsPreferenceModel.setLeagueId(cursorTeamsInfo.getString(leaguesIdIndex));
                    gnsPreferenceModel.setIconUrl(cursorTeamsInfo.getString(iconUrlIndex));
                    // iscollect maps to true only when it is exactly 1; 0 or any other value gives
                    // false.
                    if (cursorTeamsInfo.getInt(isCollectIndex) == 1)
                    {
                        gnsPreferenceModel.setCollect(true);
                    }
                    else
                    {
                        gnsPreferenceModel.setCollect(false);
                    }
                    if (cursorTeamsInfo.getInt(isSelectedIndex) == 1)
                    {
                        gnsPreferenceModel.setSelected(true);
                    }
                    else
                    {
                        gnsPreferenceModel.setSelected(false);
                    }
                    LogUtil.DLog(TAG, "BGP -- getSelectedTeamsList2++++++++++++++++" + gnsPreferenceModel.toString());
                    // The team's stored leagues_id is looked up as a season_id in leagues_info.
                    cursorLeaguesInfo = mSportsDao.queryData("leagues_info", "season_id = ?", new String[]{gnsPreferenceModel.getLeagueId()});
                    if (cursorLeaguesInfo != null){
                        int leaguesIdIndex2 = cursorLeaguesInfo.getColumnIndex("leagues_id");
                        int leaguesNameIndex2 = cursorLeaguesInfo.getColumnIndex("leagues_name");
                        int sportsIdIndex2 = cursorLeaguesInfo.getColumnIndex("sports_id");
                        int sportsNameIndex2 = cursorLeaguesInfo.getColumnIndex("sports_name");
                        int seasonId2 = cursorLeaguesInfo.getColumnIndex("season_id");
                        LogUtil.DLog(TAG, "BGP -- getSelectedTeamsList3+++leaguesId+++++++"+leaguesIdIndex2+ "++++++seasonId+++++"+seasonId2+"++++++++leaguesName+++++++"+leaguesNameIndex2 +"++++++sportsId++++" + sportsIdIndex2 +"++++++sportsName+++++" + sportsNameIndex2);
                        // When several league rows share the season id, each pass overwrites the
                        // names, so the last row's values remain. The season id is set to the
                        // team's league id because that column stores a season id.
                        if (cursorLeaguesInfo.moveToFirst()){
                            do {
                                gnsPreferenceModel.setSportId(cursorLeaguesInfo.getString(sportsIdIndex2));
                                gnsPreferenceModel.setSportName(cursorLeaguesInfo.getString(sportsNameIndex2));
                                gnsPreferenceModel.setLeagueName(cursorLeaguesInfo.getString(leaguesNameIndex2));
                                gnsPreferenceModel.setSeasonID(gnsPreferenceModel.getLeagueId());
                                LogUtil.DLog(TAG, "BGP -- getSelectedTeamsList4++++++++++++++++" + gnsPreferenceModel.toString());
                            }while (cursorLeaguesInfo.moveToNext());
                        }
                        // Each team's league cursor is closed before moving to the next team.
                        cursorLeaguesInfo.close();
                    }
                    // A team with no matching leagues_info row is still returned, without sport or
                    // league names set.
                    teamsList.add(gnsPreferenceModel);
                } while (cursorTeamsInfo.moveToNext());
            }
            cursorTeamsInfo.close();
        }
        LogUtil.DLog(TAG, "getSelectedTeamsList" + teamsList.size());

        return teamsList;
    }


    /**
     * Writes the model's collect flag for its team and league row. It does this only when the
     * model is marked selected.
     */
    public void updateTeamCollectState(GNSPreferenceModel gnsPreferenceModel)
    {
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        // An unselected model causes no write and no log.
        if (gnsPreferenceModel.isSelected())
        {
            ContentValues contentValuesIcon = new ContentValues();
            if (gnsPreferenceModel.isCollect())
            {
                contentValuesIcon.put("iscollect", 1); // 1 代表收藏的状态；0 代表不收藏的状态
            }
            else
            {
                contentValuesIcon.put("iscollect", 0);
            }
            boolean updateResult = mSportsDao.updateData("teams_info", contentValuesIcon, "teams_id = ? and leagues_id = ?", new String[]{gnsPreferenceModel.getTeamId(), gnsPreferenceModel.getLeagueId()});
            LogUtil.DLog(TAG,"model = "+gnsPreferenceModel.toString());
            if (!updateResult)
            {
                LogUtil.DLog(TAG, "update team collect error ----getTeamId----" + gnsPreferenceModel.getTeamId() + "-----getLeagueId-----" + gnsPreferenceModel.getSeasonID());
            }
            else
            {
                LogUtil.DLog(TAG, "update team collect success ----getTeamId----" + gnsPreferenceModel.getTeamId() + "-----getLeagueId-----" + gnsPreferenceModel.getSeasonID());
            }
        }
    }

    /**
     * Builds one transfer record per collected team and matching league row, giving team id,
     * league id and sport name.
     */
    public List<SportsTeamsTransferModel> getCollectTeamsList()
    {
        List<SportsTeamsTransferModel> sportsTeamsTransferModelLis = new ArrayList<>();
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        // Selection is on iscollect=1 alone; isselected is not checked.
        Cursor cursorTeamsLeague = mSportsDao.queryData("teams_info", "iscollect = ?",new String[]{String.valueOf(1)});
        Cursor cursorLeagueIdTable;
        SportsTeamsTransferModel sportsTeamsTransferModel;
        if (cursorTeamsLeague != null)
        {
            int teamIdIndex = cursorTeamsLeague.getColumnIndex("teams_id");
            int leaguesIdIndex = cursorTeamsLeague.getColumnIndex("leagues_id");
            LogUtil.DLog(TAG, "BGP -- getCollectTeamsList1++++++teams_id_index+++++++" + teamIdIndex
            + "++++++++leaguesIdIndex+++++++" + leaguesIdIndex);
            if (cursorTeamsLeague.moveToFirst())
            {
                do
                {
                    sportsTeamsTransferModel = new SportsTeamsTransferModel();
                    sportsTeamsTransferModel.setTeam_id(cursorTeamsLeague.getString(teamIdIndex));
                    LogUtil.DLog(TAG, "BGP -- getCollectTeamsList2++++++++++++++++" + sportsTeamsTransferModel.toString());
                    // The team row's leagues_id is matched against leagues_info.season_id.
                    cursorLeagueIdTable = mSportsDao.queryData("leagues_info", "season_id = ?", new String[]{cursorTeamsLeague.getString(leaguesIdIndex)});
                    if (cursorLeagueIdTable != null){
                        int leaguesIdIndex2 = cursorLeagueIdTable.getColumnIndex("leagues_id");
                        int sportsNameIndex2 = cursorLeagueIdTable.getColumnIndex("sports_name");
                        LogUtil.DLog(TAG, "BGP -- getCollectTeamsList3+++++++leaguesId+++++++" + leaguesIdIndex2 +"++++++++sportsName+++++++" +sportsNameIndex2);
                        // The same record is added once per matching league row. With no match the
                        // team is left out. With two matches the same object appears twice, and
                        // both entries show the second row's sport name.
                        if (cursorLeagueIdTable.moveToFirst()){
                            do {
                                sportsTeamsTransferModel.setSports_name(cursorLeagueIdTable.getString(sportsNameIndex2));
                                sportsTeamsTransferModel.setLeague_id(cursorTeamsLeague.getString(leaguesIdIndex));
                                LogUtil.DLog(TAG, "BGP -- getCollectTeamsList4++++++++++++++++" + sportsTeamsTransferModel.toString());
                                sportsTeamsTransferModelLis.add(sportsTeamsTransferModel);
                            }while (cursorLeagueIdTable.moveToNext());
                        }
                        cursorLeagueIdTable.close();
                    }
                } while (cursorTeamsLeague.moveToNext());
            }
            cursorTeamsLeague.close();
        }
        LogUtil.DLog(TAG, "BGP -- getCollectTeamsList" + sportsTeamsTransferModelLis.size());
        return sportsTeamsTransferModelLis;
    }

    /**
     * Finds leagues whose name contains queryString. It drops NCAAF and NCAAB entries and three
     * fixed league ids, and returns the rest sorted.
     */
    public List<GNSPreferenceModel> getLeagueModelListByFuzzySearch(String queryString){
        List<GNSPreferenceModel> leagueModelList = new ArrayList<>();
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        // The text is wrapped in % wildcards for LIKE, so an empty query becomes "%%" and matches
        // every non-null name. Any % or _ typed by the user also acts as a wildcard.
        Cursor cursorLeaguesTableLike = mSportsDao.queryData("leagues_info","leagues_name like ? ",new String[]{"%"+queryString+"%"});
        int primaryIdIndex2;
        int sportsNameIndex2;
        int sportsIdIndex2;
        int leaguesNameIndex2;
        int leagueIdIndex2;
        int seasonIdIndex;
        if (cursorLeaguesTableLike != null){
            primaryIdIndex2 = cursorLeaguesTableLike.getColumnIndex("id");
            sportsNameIndex2 = cursorLeaguesTableLike.getColumnIndex("sports_name");
            sportsIdIndex2 = cursorLeaguesTableLike.getColumnIndex("sports_id");
            leaguesNameIndex2 = cursorLeaguesTableLike.getColumnIndex("leagues_name");
            leagueIdIndex2 = cursorLeaguesTableLike.getColumnIndex("leagues_id");
            seasonIdIndex = cursorLeaguesTableLike.getColumnIndex("season_id");
            if (cursorLeaguesTableLike.moveToFirst()){
                do {
                    GNSPreferenceModel gnsPreferenceModel = new GNSPreferenceModel();
                    gnsPreferenceModel.setSportId(cursorLeaguesTableLike.getString(sportsIdIndex2));
                    gnsPreferenceModel.setSportName(cursorLeaguesTableLike.getString(sportsNameIndex2));
                    gnsPreferenceModel.setLeagueName(cursorLeaguesTableLike.getString(leaguesNameIndex2));
                    gnsPreferenceModel.setLeagueId(cursorLeaguesTableLike.getString(leagueIdIndex2));
                    gnsPreferenceModel.setSeasonID(cursorLeaguesTableLike.getString(seasonIdIndex));
                    // indexOf must be above 0, so the marker has to follow other text. Example: in
                    // "State - NCAAF" it is found at 5, so the row is skipped. A name that begins
                    // with " - NCAAF" gives 0 and is kept.
                    if (cursorLeaguesTableLike.getString(leaguesNameIndex2).indexOf(" - NCAAF") > 0){
                        // In a do-while, continue jumps to the while test, so the cursor still
                        // advances past the skipped row.
                        continue;
                    }else if (cursorLeaguesTableLike.getString(leaguesNameIndex2).indexOf(" - NCAAB") > 0){
                        continue;
                    }else {
                        leagueModelList.add(gnsPreferenceModel);
                    }
                }while (cursorLeaguesTableLike.moveToNext());
            }
            cursorLeaguesTableLike.close();
        }

        // Sorted by GNSPreferenceModel's own natural ordering before the fixed ids are removed.
        Collections.sort(leagueModelList);
        // Removing through the iterator avoids the ConcurrentModificationException a for-each loop
        // would throw.
        Iterator<GNSPreferenceModel> iterator = leagueModelList.iterator();
        while (iterator.hasNext()){
            GNSPreferenceModel model = iterator.next();
            // These ids are compared with leagues_info.leagues_id, the value set from the cursor
            // above.
            if (model.getLeagueId().equals("GN5VT8RRTT9R1CF")
                    || model.getLeagueId().equals("GNFYGTH7B1JG802")
                    || model.getLeagueId().equals("GND19QKZH9ZF4MX")){
                iterator.remove();
            }
        }
        return leagueModelList;
    }

    /**
     * Finds teams whose name contains queryString and adds league and sport details. It drops
     * NCAAF and NCAAB leagues and five fixed league ids.
     */
    public List<GNSPreferenceModel> getSportsTeamModelListByFuzzySearch(String queryString){
        List<GNSPreferenceModel> sportTeamModelList = new ArrayList<>();
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        // The ORDER BY is appended to the selection text rather than passed as a separate
        // argument, and the same % wrapping as in the league search applies.
        Cursor teamsCursorLike = mSportsDao.queryData("teams_info","teams_name like ? order by teams_name",new String[]{"%"+queryString+"%"});
        int teamId1;
        int teamName1;
        int leagueId1;
        int iconId;
        int isSelected;
        int isCollect;
        int primaryIdIndex2;
        int sportsNameIndex2;
        int sportsIdIndex2;
        int leaguesNameIndex2;
        if (teamsCursorLike != null){
            teamId1 = teamsCursorLike.getColumnIndex("teams_id");
            teamName1 = teamsCursorLike.getColumnIndex("teams_name");
            leagueId1 = teamsCursorLike.getColumnIndex("leagues_id");
            iconId = teamsCursorLike.getColumnIndex("icon_url");
            isSelected = teamsCursorLike.getColumnIndex("isselected");
            isCollect = teamsCursorLike.getColumnIndex("iscollect");
            if (teamsCursorLike.moveToFirst()){
                do {
                    GNSPreferenceModel sportsTeamModel = new GNSPreferenceModel();
                    sportsTeamModel.setTeamId(teamsCursorLike.getString(teamId1));
                    sportsTeamModel.setTeamName(teamsCursorLike.getString(teamName1));
                    sportsTeamModel.setLeagueId(teamsCursorLike.getString(leagueId1));
                    sportsTeamModel.setIconUrl(teamsCursorLike.getString(iconId));
                    // Only 0 means unselected; any other stored value counts as selected. The
                    // collect flag below follows the same rule.
                    if (teamsCursorLike.getInt(isSelected) == 0){
                        sportsTeamModel.setSelected(false);
                    }else {
                        sportsTeamModel.setSelected(true);
                        LogUtil.DLog(TAG,"selected");
                    }
                    if (teamsCursorLike.getInt(isCollect) == 0){
                        sportsTeamModel.setCollect(false);
                    }else {
                        sportsTeamModel.setCollect(true);
                    }
                    // The team's leagues_id is matched against season_id, as in
                    // getSelectedTeamsList.
                    Cursor cursorLeagueIdTable = mSportsDao.queryData("leagues_info", "season_id = ?", new String[]{sportsTeamModel.getLeagueId()});
                    if (cursorLeagueIdTable != null){
                        primaryIdIndex2 = cursorLeagueIdTable.getColumnIndex("leagues_id");
                        leaguesNameIndex2 = cursorLeagueIdTable.getColumnIndex("leagues_name");
                        sportsIdIndex2 = cursorLeagueIdTable.getColumnIndex("sports_id");
                        sportsNameIndex2 = cursorLeagueIdTable.getColumnIndex("sports_name");
                        if (cursorLeagueIdTable.moveToFirst()){
                            do {
                                sportsTeamModel.setSportId(cursorLeagueIdTable.getString(sportsIdIndex2));
                                sportsTeamModel.setSportName(cursorLeagueIdTable.getString(sportsNameIndex2));
                                sportsTeamModel.setLeagueName(cursorLeagueIdTable.getString(leaguesNameIndex2));
                                // League names are copied onto the model before this test, so even
                                // a skipped row overwrites them. The model is added only for
                                // league rows that pass.
                                if (cursorLeagueIdTable.getString(leaguesNameIndex2).indexOf(" - NCAAF") > 0){
                                    continue;
                                }else if (cursorLeagueIdTable.getString(leaguesNameIndex2).indexOf(" - NCAAB") > 0){
                                    continue;
                                }else {
                                    // Added once per passing league row, so two matching league
                                    // rows put the same model in the list twice.
                                    sportTeamModelList.add(sportsTeamModel);
                                }
                            }while (cursorLeagueIdTable.moveToNext());
                        }
                        cursorLeagueIdTable.close();
                    }
                }while (teamsCursorLike.moveToNext());
            }
            teamsCursorLike.close();
        }
        // This filter checks five fixed ids against the team's stored leagues_id. They include the
        // two that insertTeam refuses to overwrite.
        Iterator<GNSPreferenceModel> iterator = sportTeamModelList.iterator();
        while (iterator.hasNext()){
            GNSPreferenceModel model = iterator.next();
            if (model.getLeagueId().equals("GN5VT8RRTT9R1CF")
                    || model.getLeagueId().equals("GNFYGTH7B1JG802")
                    || model.getLeagueId().equals("GND19QKZH9ZF4MX")
                    || model.getLeagueId().equals("GN325YDQ5PZFEZ7")
                    || model.getLeagueId().equals("GNEBM8DHETHH8RE")
            ){
                iterator.remove();
            }
        }

        LogUtil.DLog(TAG, "BGP -- getSportsTeamModelListByFuzzySearch" + sportTeamModelList.size());
        return sportTeamModelList;
    }

    /**
     * Stores an ETag for a url by trying an update first. It inserts a new row only when the
     * update reports false.
     */
    public void updateETag(String url, String etag){
        ETagDao eTagDao = ETagDao.getInstance(BaseApplication.getContext());
        ContentValues values = new ContentValues();
        values.put("etag",etag);
        if (!eTagDao.updateData("etag_info",values,"url = ?",new String[] {url})){
            // The url is added only for the insert, because the update already matches on it in
            // its where clause.
            values.put("url",url);
            eTagDao.insertData("etag_info",values);
        }
    }

    /**
     * Returns the stored ETag for a url, or null when there is no row or the cursor is null.
     */
    public String getCachEtag(String url){ // 传入的是一个唯一标识,这里是url
        ETagDao eTagDao = ETagDao.getInstance(BaseApplication.getContext());
        Cursor cursor = eTagDao.queryData("etag_info", "url = ?", new String[]{url});
        String etag = null;
        if (cursor != null){
            int etagIndex = cursor.getColumnIndex("etag");
            // With several rows for one url, the loop leaves the last row's value.
            if (cursor.moveToFirst()){
                do {
                    etag = cursor.getString(etagIndex);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return etag;
    }

    /**
     * Sets teams_count on every leagues_info row with this season id and returns the DAO's success
     * flag.
     */
    public boolean updateTeamsCount(String seasonId, int teamCount)
    {
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        ContentValues contentValues = new ContentValues();
        contentValues.put("teams_count", teamCount);
        return  mSportsDao.updateData("leagues_info", contentValues, "season_id=?", new String[]{seasonId});
    }


    /**
     * Returns every leagues_info row as a model with league id, name, type, sport name and sport
     * id. Season id, end time and team count are not read.
     */
    public List<GNSPreferenceModel> getLeaguesList()
    {
        List<GNSPreferenceModel> leaguesList = new ArrayList<>();
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        Cursor cursor = mSportsDao.queryData("leagues_info", null, null);
        GNSPreferenceModel gnsPreferenceModel;
        if (cursor != null)
        {
            int leagueIdIndex = cursor.getColumnIndex("leagues_id");
            int leaguesNameIndex = cursor.getColumnIndex("leagues_name");
            int sportsNameIndex = cursor.getColumnIndex("sports_name");
            int sportIdIndex = cursor.getColumnIndex("sports_id");
            int primaryId = cursor.getColumnIndex("id");
            int leagueTypeIndex = cursor.getColumnIndex("leagues_type");
            if (cursor.moveToFirst())
            {
                do
                {
                    gnsPreferenceModel = new GNSPreferenceModel();
                    gnsPreferenceModel.setLeagueId(cursor.getString(leagueIdIndex));
                    gnsPreferenceModel.setLeagueName(cursor.getString(leaguesNameIndex));
                    gnsPreferenceModel.setSportName(cursor.getString(sportsNameIndex));
                    gnsPreferenceModel.setSportId(cursor.getString(sportIdIndex));
                    gnsPreferenceModel.setLeagueType(cursor.getString(leagueTypeIndex));
                    leaguesList.add(gnsPreferenceModel);
                } while (cursor.moveToNext());
            }
        }
        return leaguesList;
    }


    /**
     * Lists the teams stored under the given league's id. Each result takes its league and sport
     * fields from the argument and only team id and name from the cursor.
     */
    public List<GNSPreferenceModel> getTeamListByLeague(GNSPreferenceModel gnsPreferenceModelByLeague)
    {
        List<GNSPreferenceModel> teamsList = new ArrayList<>();
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        // Matches teams_info.leagues_id against the argument's league id.
        Cursor cursor = mSportsDao.queryData("teams_info", "leagues_id = ?", new String[]{gnsPreferenceModelByLeague.getLeagueId()});
        GNSPreferenceModel gnsPreferenceModelByteam;
        if (cursor != null)
        {
            int leagues_id_index = cursor.getColumnIndex("leagues_id");
            int teams_id_index = cursor.getColumnIndex("teams_id");
            int teams_name_index = cursor.getColumnIndex("teams_name");
            if (cursor.moveToFirst())
            {
                do
                {
                    gnsPreferenceModelByteam = new GNSPreferenceModel();
                    // League, sport and name fields are copied from the argument model, not read
                    // from the database.
                    gnsPreferenceModelByteam.setLeagueId(gnsPreferenceModelByLeague.getLeagueId());
                    gnsPreferenceModelByteam.setLeagueName(gnsPreferenceModelByLeague.getLeagueName());
                    gnsPreferenceModelByteam.setSportName(gnsPreferenceModelByLeague.getSportName());
                    gnsPreferenceModelByteam.setSportId(gnsPreferenceModelByLeague.getSportId());
                    gnsPreferenceModelByteam.setTeamName(cursor.getString(teams_name_index));
                    gnsPreferenceModelByteam.setTeamId(cursor.getString(teams_id_index));
                    teamsList.add(gnsPreferenceModelByteam);
                } while (cursor.moveToNext());
            }
        }
        return teamsList;
    }

    /**
     * Writes the non-null fields of one league model into the leagues_info row with the same
     * leagues_id.
     */
    public void updateLeaguesInfo(GNSPreferenceModel gnsPreferenceModelByLea)
    {
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        ContentValues contentValuesIcon = new ContentValues();
        // Each field is added only when non-null, so null fields leave their stored column
        // unchanged.
        if (gnsPreferenceModelByLea.getSportId() != null)
        {
            contentValuesIcon.put("sports_id", gnsPreferenceModelByLea.getSportId());
            // A String switch compares with equals. Five fixed sport ids get a sports_name; any
            // other id writes only sports_id.
            switch (gnsPreferenceModelByLea.getSportId())
            {
                case "GNFB17MNF4TH4KM":
                    contentValuesIcon.put("sports_name", "Soccer");
                    break;
                case "GN38CMNHHJM1Z26":
                    contentValuesIcon.put("sports_name", "AmericanFootball");
                    break;
                case "GN2QKXNCTVXP8EV":
                    contentValuesIcon.put("sports_name", "BasketBall");
                    break;
                case "GN7XZG4918F8AT5":
                    contentValuesIcon.put("sports_name", "Hockey");
                    break;
                case "GN3FAZE2HJTVDJ9":
                    contentValuesIcon.put("sports_name", "BaseBall");
                    break;
                default:
                    break;
            }
        }
        if (gnsPreferenceModelByLea.getLeagueName() != null)
        {
            contentValuesIcon.put("leagues_name", gnsPreferenceModelByLea.getLeagueName());
        }
        if (gnsPreferenceModelByLea.getLeagueType() != null)
        {
            contentValuesIcon.put("leagues_type", gnsPreferenceModelByLea.getLeagueType());
        }
        if (gnsPreferenceModelByLea.getLeagueId() != null)
        {
            contentValuesIcon.put("leagues_id", gnsPreferenceModelByLea.getLeagueId());
        }
        if (gnsPreferenceModelByLea.getSeasonID() != null)
        {
            contentValuesIcon.put("season_id", gnsPreferenceModelByLea.getSeasonID());
        }
        if (gnsPreferenceModelByLea.getEndTime() != null)
        {
            contentValuesIcon.put("end_time", gnsPreferenceModelByLea.getEndTime());
        }
        // The row is picked by leagues_id; only success is logged, and the result is not returned.
        if (mSportsDao.updateData("leagues_info", contentValuesIcon, "leagues_id=?", new String[]{gnsPreferenceModelByLea.getLeagueId()}))
        {
            LogUtil.DLog(TAG, "GN -- Leagues List Update Database Success");
        }
    }

    /**
     * Passes the whole league list to SportsDao.updateLeaguesDataList; only success is logged.
     */
    public void updateLeaguesInfoNodelete(List<GNSPreferenceModel> leaguesList){
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        if (mSportsDao.updateLeaguesDataList("leagues_info",leaguesList)){
            LogUtil.DLog(TAG, "GN -- Leagues List Update Database Success");
        }
    }


    /**
     * Returns one model per row of the leagues_info query, each with only sport id and name set.
     */
    public List<GNSPreferenceModel> getAllSportsList()
    {
        List<GNSPreferenceModel> sportsList = new ArrayList<>();
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        // The two extra arguments, "sports_id" and "sports_name", are passed straight to
        // SportsDao.queryData.
        Cursor cursor = mSportsDao.queryData("leagues_info", null, null, "sports_id", "sports_name");
        GNSPreferenceModel gnsPreferenceModel;
        int sportsIdIndex;
        int sportsNameIndex;
        // Column indexes are read only after moveToFirst succeeds; a null or empty cursor gives an
        // empty list.
        if (cursor != null && cursor.moveToFirst())
        {
            sportsIdIndex = cursor.getColumnIndex("sports_id");
            sportsNameIndex = cursor.getColumnIndex("sports_name");
            do
            {
                gnsPreferenceModel = new GNSPreferenceModel();
                gnsPreferenceModel.setSportName(cursor.getString(sportsNameIndex));
                gnsPreferenceModel.setSportId(cursor.getString(sportsIdIndex));
                sportsList.add(gnsPreferenceModel);
            } while (cursor.moveToNext());
        }
        return sportsList;
    }


    /**
     * Returns the leagues of one sport name ordered by league name, with id, type, season, end
     * time and team count.
     */
    public List<GNSPreferenceModel> getLeaguesListBySportsName(String sportsName)
    {
        List<GNSPreferenceModel> leaguesList = new ArrayList<>();
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        // As in the team search, the ORDER BY rides inside the selection string.
        Cursor cursor = mSportsDao.queryData("leagues_info", "sports_name = ? order by leagues_name", new String[]{sportsName});
        GNSPreferenceModel gnsPreferenceModel;
        int sportsNameIndex2;
        int sportsIdIndex2;
        int leaguesNameIndex2;
        int primaryIdIndex2;
        int leagueIdIndex;
        int leagueTypeIndex;
        int seasonIdIndex;
        int endTimeIndex;
        int teamsCountIndex;
        if (cursor != null && cursor.moveToFirst())
        {
            sportsIdIndex2 = cursor.getColumnIndex("sports_id");
            sportsNameIndex2 = cursor.getColumnIndex("sports_name");
            primaryIdIndex2 = cursor.getColumnIndex("id");
            leagueIdIndex = cursor.getColumnIndex("leagues_id");
            leaguesNameIndex2 = cursor.getColumnIndex("leagues_name");
            leagueTypeIndex = cursor.getColumnIndex("leagues_type");
            seasonIdIndex = cursor.getColumnIndex("season_id");
            endTimeIndex = cursor.getColumnIndex("end_time");
            teamsCountIndex = cursor.getColumnIndex("teams_count");
            do
            {
                gnsPreferenceModel = new GNSPreferenceModel();
                gnsPreferenceModel.setSportId(cursor.getString(sportsIdIndex2));
                gnsPreferenceModel.setSportName(cursor.getString(sportsNameIndex2));
                gnsPreferenceModel.setLeagueName(cursor.getString(leaguesNameIndex2));
                gnsPreferenceModel.setLeagueId(cursor.getString(leagueIdIndex));
                gnsPreferenceModel.setLeagueType(cursor.getString(leagueTypeIndex));
                gnsPreferenceModel.setSeasonID(cursor.getString(seasonIdIndex));
                gnsPreferenceModel.setEndTime(cursor.getString(endTimeIndex));
                // teams_count is read with getInt, so a NULL stored value comes back as 0.
                gnsPreferenceModel.setTeamCount(cursor.getInt(teamsCountIndex));
                leaguesList.add(gnsPreferenceModel);
            } while (cursor.moveToNext());
        }
        return leaguesList;
    }


    /**
     * Returns true when at least one leagues_info row matches all three of sport id, league id and
     * end time.
     */
    public boolean SearchLeaguesBySportIdAndLeagueId(String sportsId, String leaggueId, String endTime)
    {
        boolean isExist = false;
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        Cursor cursor = mSportsDao.queryData("leagues_info", "sports_id = ? and leagues_id = ? and end_time = ?", new String[]{sportsId, leaggueId, endTime});

        // The loop only sets the flag; any match at all leaves it true.
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                isExist = true;
            } while (cursor.moveToNext());
        }
        return isExist;
    }

    /**
     * Lists the teams stored under the given id, ordered by team name, with icon, flags and
     * participant id.
     */
    public List<GNSPreferenceModel> getTeamListByLeaguesId(String leaguesId)
    {
        List<GNSPreferenceModel> teamsList = new ArrayList<>();
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        Cursor cursorTeamsTable = mSportsDao.queryData("teams_info", "leagues_id = ? order by teams_name", new String[]{leaguesId});
        GNSPreferenceModel gnsPreferenceModel;
        int teamIdIndex;
        int teamNameIndex;
        int isSelectedIndex;
        int isCollect;
        int iconUrl;
        int sportsParticipantId;
        if (cursorTeamsTable != null && cursorTeamsTable.moveToFirst())
        {
            teamIdIndex = cursorTeamsTable.getColumnIndex("teams_id");
            teamNameIndex = cursorTeamsTable.getColumnIndex("teams_name");
            iconUrl = cursorTeamsTable.getColumnIndex("icon_url");
            isSelectedIndex = cursorTeamsTable.getColumnIndex("isselected");
            isCollect = cursorTeamsTable.getColumnIndex("iscollect");
            sportsParticipantId = cursorTeamsTable.getColumnIndex("sports_event_participant_id");
            do
            {
                gnsPreferenceModel = new GNSPreferenceModel();
                gnsPreferenceModel.setTeamName(cursorTeamsTable.getString(teamNameIndex));
                gnsPreferenceModel.setTeamId(cursorTeamsTable.getString(teamIdIndex));
                gnsPreferenceModel.setIconUrl(cursorTeamsTable.getString(iconUrl));
                // The argument is stored as both league id and season id because
                // teams_info.leagues_id holds a season id.
                gnsPreferenceModel.setLeagueId(leaguesId);
                gnsPreferenceModel.setSeasonID(leaguesId);
                gnsPreferenceModel.setSportsEventParticipantId(cursorTeamsTable.getString(sportsParticipantId));
                // Selected requires exactly 1.
                if (cursorTeamsTable.getInt(isSelectedIndex) == 1)
                {
                    gnsPreferenceModel.setSelected(true);
                }
                else
                {
                    gnsPreferenceModel.setSelected(false);
                }
                // Collect is false only for 0. A stored 2 would therefore give selected false but
                // collect true.
                if (cursorTeamsTable.getInt(isCollect) == 0)
                {
                    gnsPreferenceModel.setCollect(false);
                }
                else
                {
                    gnsPreferenceModel.setCollect(true);
                }
                teamsList.add(gnsPreferenceModel);

            } while (cursorTeamsTable.moveToNext());
        }

        LogUtil.DLog(TAG, "BGP -- getTeamListByLeaguesId" + teamsList.size() + "-----leaguesId-----" + leaguesId);
        return teamsList;
    }


    /**
     * Closes the SportsDao returned by getInstance, which every other method here fetches again on
     * each call.
     */
    public void closeDao(){
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        mSportsDao.close();
    }

    /**
     * Deletes leagues_info rows matching the caller's where clause and arguments. It is
     * synchronized on the instance like insertTeam, and returns the DAO's success flag.
     */
    public synchronized boolean deleteLeagueData(String whereClause, String[] whereArgs)
    {
        SportsDao mSportsDao = SportsDao.getInstance(BaseApplication.getContext());
        boolean isDeleted = mSportsDao.deleteData("leagues_info", whereClause, whereArgs);
        if (isDeleted)
        {
            LogUtil.DLog(TAG, "Sport deleteData Success");
        }
        else
        {
            LogUtil.DLog(TAG, "Sport deleteData fail");

        }
        return isDeleted;
    }


}
