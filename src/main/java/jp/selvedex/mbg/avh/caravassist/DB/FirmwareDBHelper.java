/*
 * Keeps firmware records and their split-file download records in the firmware_info and
 * downloaddata_detail_info tables, reading HU details from hu_info and from HuDBHelper, all
 * through the shared CompDBDao singleton. Writes update first and insert only when the update
 * reports false, keyed by destination, model number and version for firmware rows, and by file
 * name and serial for split rows. Each firmware row carries an inclusive supported-version range,
 * and the range lookups return the first row whose range contains a given version. Several methods
 * call initTable before querying and close or closeReadDB afterwards, so connection state lives in
 * CompDBDao rather than here. A debug path fills both tables from two JSON files bundled in the
 * app assets.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Helper.ExternalStorageHelper;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareCheckResponseModel;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.SplitConfResponseModel;
import jp.selvedex.mbg.avh.caravassist.Model.SplitFirmwareModel;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;

/**
 * Holds no per-instance fields; every method works through CompDBDao.getInstance() or the static
 * fields below, so the singleton only gives callers one shared entry point.
 */
public class FirmwareDBHelper {
    private static final String TAG = "FirmwareDBHelper";
    private static FirmwareDBHelper mInstance = null;
    /**
     * Asset file names that setDebugModeFirmware opens: this one holds the firmware check
     * response, and the next holds the split configuration.
     */
    private static final String FIRMWARE_JSON = "firmware.json";
    private static final String SPLIT_FIRMWARE_JSON = "split_conf.json";

    /**
     * Within this class these two statics are assigned only by setDebugModeFirmware: the firmware
     * model it built, and the last split model from its loop.
     */
    public static FirmwareModel debugModeFrModel = null;
    public static SplitFirmwareModel debugModeSplitModel = null;
    /**
     * Creates the instance lazily, rechecking null inside the class lock so that two threads
     * racing on the first call still build only one object.
     */
    public static FirmwareDBHelper getInstance() {
        if (mInstance == null) {
            synchronized (FirmwareDBHelper.class) {
                if (mInstance == null) {
                    mInstance = new FirmwareDBHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * save split firmware info to download data table.
     */
    public void saveSplitInfoToDb(SplitFirmwareModel splitFMInfo) {
        // Upsert of one split row. The row is matched on file_name plus serial, so serial is left
        // out of the update values and added only for the insert.
        CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        ContentValues cv = new ContentValues();
        cv.put("split_name", splitFMInfo.getSplitName());
        cv.put("split_size", splitFMInfo.getSplitSize());
        cv.put("split_crc", splitFMInfo.getSplitCrc());
        cv.put("download_status", splitFMInfo.getDownloadStuts());
        cv.put("transfer_status",splitFMInfo.getTransferStatus());
        cv.put("split_number", splitFMInfo.getSplitNumber());
        cv.put("file_name", splitFMInfo.getFirmwareName());
        // Both key values are concatenated with an empty string, so an int serial of 2 is bound as
        // "2" and a null firmware name is bound as "null".
        boolean updata = compDBDao.updateData("downloaddata_detail_info", cv, "file_name = ? and serial = ?", new String[]{splitFMInfo.getFirmwareName() + "", splitFMInfo.getSerial() + ""});
        if (!updata) {
            // Putting file_name again just overwrites the same key with the same value; the serial
            // put is what gives the new row its full key.
            cv.put("file_name", splitFMInfo.getFirmwareName());
            cv.put("serial", splitFMInfo.getSerial());
            boolean inssert = compDBDao.insertData("downloaddata_detail_info", cv);
            LogUtil.DLog(TAG, "saveSplitInfoToDb by insert: " + inssert);
        } else {
            LogUtil.DLog(TAG, "saveSplitInfoToDb by update ");
        }


        // Closed after the write so the next caller's initTable starts from a closed DAO.
        compDBDao.close();
    }

    /**
     * clear the split download info in db.
     */
    public void clearSplitInfoInDb(int huid) {
        // Removes every split row whose hu_id column equals the given id, bound as text.
        CompDBDao.getInstance().deleteData("downloaddata_detail_info", "hu_id = ?", new String[]{huid + ""});
        LogUtil.DLog(TAG, "clearSplitInfoInDb: ");
    }

    /**
     * save complete firmware info to firmware table.
     */
    public boolean saveFirmwareToDb(FirmwareModel firmwareModel) {
        Context context = BaseApplication.getContext();
        // Stays null unless an SD card is detected; the value is appended to the release date
        // below and later read back by isDownloadInSdcard.
        String release_date = null;
        if (ExternalStorageHelper.isSDCardInsert(context, true)) {
            release_date = "downloadinsdcard";
        }

        CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        ContentValues cv = new ContentValues();
        cv.put("model_number", firmwareModel.getModelNumber());
        cv.put("version", firmwareModel.getVersion());
        cv.put("destination", firmwareModel.getDestination());
        cv.put("support_version_lower", firmwareModel.getSupportVersionLower());
        cv.put("support_version_upper", firmwareModel.getSupportVersionUpper());
        cv.put("file_name", firmwareModel.getFileName());
        cv.put("file_size", firmwareModel.getFileSize());
        cv.put("file_crc", firmwareModel.getFileCrc());
        cv.put("split_config_url", firmwareModel.getSplitConfigUrl());
        cv.put("notice_url", firmwareModel.getNoticeUrl());
        cv.put("eula_url",firmwareModel.getEulaUrl());
        cv.put("service_status", firmwareModel.getServiceStatus());
        // Stores a composite string: a release date R becomes "R,downloadinsdcard" when a card is
        // present, or "R,null" otherwise, because a null String concatenates as "null".
        cv.put("release_date", firmwareModel.getReleaseDate() + "," + release_date);
        cv.put("model_name", firmwareModel.getModelName());


        LogUtil.DLog(TAG, "saveFirmwareToDb: " + firmwareModel.getVersion());
        // Match key is destination, model number and the version turned to text, for example 1.5
        // as "1.5"; the insert runs only when the update reports false.
        boolean update = compDBDao.updateData("firmware_info", cv, "destination = ? and model_number = ? and version = ?", new String[]{firmwareModel.getDestination(), firmwareModel.getModelNumber(), firmwareModel.getVersion() + ""});
        if (!update) {
            boolean insert = compDBDao.insertData("firmware_info", cv);
            LogUtil.DLog(TAG, "saveFirmwareToDb: " + insert);
        }

        // Re-reads the same key to confirm the write, so the result is true whenever at least one
        // matching row exists, whether it came from the update or the insert.
        Cursor cursor = CompDBDao.getInstance().queryData("firmware_info", "destination = ? and model_number = ? and version = ?", new String[]{firmwareModel.getDestination(), firmwareModel.getModelNumber(), firmwareModel.getVersion() + ""});
        CompDBDao.getInstance().close();
        {
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        }
        return false;
    }

    /**
     * get split firmware download status.
     */
    public int getSplitFirmwareDownloadStatus(int serial, String fileName) {
        // Looks up one split row by serial and file name and returns its download_status.
        CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        Cursor cursor = compDBDao.queryData("downloaddata_detail_info", "serial = ? and file_name = ?", new String[]{serial + "", fileName});
        int downloadStatus = -1;
        // Only the first matching row is read; -1 comes back both when the cursor is null and when
        // no row matches.
        if (cursor != null && cursor.moveToFirst()) {
            downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
            compDBDao.closeReadDB();
            return downloadStatus;
        }
        compDBDao.closeReadDB();
        return -1;
    }


    /**
     * get the id for the next firmware to save.
     */
    public int getToSaveFirmwareId(FirmwareModel firmwareModel) {
        // Queries without calling initTable first, so it uses whatever DAO state earlier calls
        // left.
        Cursor cursor = CompDBDao.getInstance().queryData("firmware_info", "destination = ? and model_number = ?", new String[]{firmwareModel.getDestination(), firmwareModel.getModelNumber()});
        // Returns the row count plus one for this destination and model: with two stored rows the
        // loop adds 1 twice, giving 3; with none it returns 1.
        int toSaveFirmwareId = 1;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                toSaveFirmwareId++;
            } while (cursor.moveToNext());
        }

        CompDBDao.getInstance().closeReadDB();
        return toSaveFirmwareId;
    }

    /**
     * get firmware version by model number and destination.
     */
    public String getFirmwareVersion(FirmwareModel firmwareModel) {
        CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        // Returns the version of the first row for this model and destination, or an empty string
        // when no row matches.
        Cursor cursor = compDBDao.queryData("firmware_info", "model_number = ? and destination = ?", new String[]{firmwareModel.getModelNumber(), firmwareModel.getDestination()});
        String version = "";
        int versionIndex = cursor.getColumnIndex("version");
        if (cursor.moveToFirst()) {
            version = cursor.getString(versionIndex);
        }
        compDBDao.closeReadDB();
        return version;
    }


    /**
     * get latest firmware  model
     */
    public FirmwareModel getLatestFirmwareModel(FirmwareModel firmwareModel) {
        FirmwareModel newFirmwareModel = new FirmwareModel();
        CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        Cursor cursor = null;
        // A null argument returns null before any query runs, though initTable has already been
        // called.
        if (firmwareModel == null) {
            return null;
        } else {
            cursor = compDBDao.queryData("firmware_info", "model_number = ? and destination = ?", new String[]{firmwareModel.getModelNumber(), firmwareModel.getDestination()});
        }
        if (cursor == null) {//no firmware info in hu
            compDBDao.closeReadDB();
            return null;
        } else {
            int version = cursor.getColumnIndex("version");
            int file_name = cursor.getColumnIndex("file_name");
            int file_size = cursor.getColumnIndex("file_size");
            int file_crc = cursor.getColumnIndex("file_crc");
            // Only the first matching row is copied, and only its version, file name, size and
            // CRC; no rows means null is returned.
            if (cursor.moveToFirst()) {
                newFirmwareModel.setVersion(cursor.getDouble(version));
                newFirmwareModel.setFileName(cursor.getString(file_name));
                newFirmwareModel.setFileSize(cursor.getInt(file_size));
                newFirmwareModel.setFileCrc(cursor.getString(file_crc));
            } else {
                newFirmwareModel = null;
            }
            compDBDao.closeReadDB();
            return newFirmwareModel;
        }
    }

    /**
     * get split firmware model list
     */
    public List<SplitFirmwareModel> getSplitFirmwareModelList(String fileName) {
        List<SplitFirmwareModel> list = new ArrayList<>();
        CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        // Collects every split row that belongs to one firmware file name.
        Cursor splitFirmwareCursor = compDBDao.queryData("downloaddata_detail_info", "file_name = ?", new String[]{fileName});
        if (splitFirmwareCursor != null) {
            int splitNumber = splitFirmwareCursor.getColumnIndex("split_number");
            int splitSize = splitFirmwareCursor.getColumnIndex("split_size");
            int splitName = splitFirmwareCursor.getColumnIndex("split_name");
            int spliltCrc = splitFirmwareCursor.getColumnIndex("split_crc");
            int serialNumber = splitFirmwareCursor.getColumnIndex("serial");


            // Download and transfer statuses are not read back; the firmware name comes from the
            // argument rather than the row. No matching rows yields an empty list, not null.
            if (splitFirmwareCursor.moveToFirst()) {
                do {
                    SplitFirmwareModel splitFirmwareModel = new SplitFirmwareModel();
                    splitFirmwareModel.setSplitNumber(splitFirmwareCursor.getInt(splitNumber));
                    splitFirmwareModel.setSplitSize(splitFirmwareCursor.getInt(splitSize));
                    splitFirmwareModel.setSplitName(splitFirmwareCursor.getString(splitName));
                    splitFirmwareModel.setSplitCrc(splitFirmwareCursor.getString(spliltCrc));
                    splitFirmwareModel.setFirmwareName(fileName);
                    splitFirmwareModel.setSerial(splitFirmwareCursor.getInt(serialNumber));
                    list.add(splitFirmwareModel);
                } while (splitFirmwareCursor.moveToNext());
            }
        }
        compDBDao.closeReadDB();
        return list;
    }

    /**
     * update the split firmware transfer status.
     */
    public boolean updateSplitFileTransferStatus(int transferStatus, SplitFirmwareModel currentSplitFirmware) {
        CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        ContentValues cv = new ContentValues();
        cv.put("transfer_status", transferStatus);
        // Changes only transfer_status on the row keyed by firmware name and serial; the boolean
        // result is passed straight back to the caller.
        boolean update = compDBDao.updateData("downloaddata_detail_info", cv, "file_name = ? and serial = ? ", new String[]{currentSplitFirmware.getFirmwareName(), currentSplitFirmware.getSerial() + ""});
        if (!update) {
            LogUtil.DLog(TAG, "transfer status update failed!!!");
        }
        compDBDao.close();
        return update;
    }

    /**
     * del firmware info in database by destination,model_number,version.
     */
    public boolean delDBFirmwareByDestModelVersion(FirmwareModel firmwareModel) {

        // Deletes by the same three-part key that saveFirmwareToDb uses, with the version
        // converted to text in the same way.
        boolean delflg = CompDBDao.getInstance().deleteData("firmware_info", "destination = ? and model_number = ? and version = ?", new String[]{firmwareModel.getDestination() + "", firmwareModel.getModelNumber() + "", firmwareModel.getVersion() + ""});
        CompDBDao.getInstance().closeReadDB();
        return delflg;
    }

    /**
     * del split file info in database by firmwareName
     */
    public boolean delDBSplitFileByFirmwareName(String firmwareName) {

        // Drops every split row for one firmware file name; the split files on storage are left as
        // they are.
        boolean delflg = CompDBDao.getInstance().deleteData("downloaddata_detail_info", "file_name = ?", new String[]{firmwareName});
        CompDBDao.getInstance().closeReadDB();
        return delflg;
    }

    /**
     * get firmware name by destination,model,version.
     */
    public String getFirmwareNameByDestModelVersion(FirmwareModel firmwareModel) {
        // Returns the file name of the first row matching destination, model and version, or null
        // when no row matches.
        Cursor cursor = CompDBDao.getInstance().queryData("firmware_info", "destination = ? and model_number = ? and version = ?", new String[]{firmwareModel.getDestination() + "", firmwareModel.getModelNumber() + "", firmwareModel.getVersion() + ""});
        int file_name_index = 0;
        String file_name = null;
        if (cursor != null) {
            file_name_index = cursor.getColumnIndex("file_name");
        }
        if (cursor.moveToFirst()) {
            file_name = cursor.getString(file_name_index);
        }
        CompDBDao.getInstance().closeReadDB();
        return file_name;
    }

    /**
     * del firmware in firmware table.
     */
    public boolean delFirmwareByHuInfo(HuInfoModel huInfoModel) {
        // Stays false unless a delete runs; each delete overwrites it, so the result reflects only
        // the last firmware row deleted.
        boolean huFirmwareversionInFirmwaredbFlg = false;
        List<HuInfoModel> allHuList = HuDBHelper.getInstance().getAllHuList();
        // Walks every firmware row for the HU's destination and model, deleting each row whose
        // range covers this HU's version unless another HU still needs it.
        Cursor cursor = CompDBDao.getInstance().queryData("firmware_info", "destination = ? and model_number = ?", new String[]{huInfoModel.getDestination(), huInfoModel.getModelNumber()});
        if (cursor != null && cursor.moveToFirst()) {
            int supportLower = cursor.getColumnIndex("support_version_lower");
            int supportUpper = cursor.getColumnIndex("support_version_upper");
            int version = cursor.getColumnIndex("version");
            int file_name = cursor.getColumnIndex("file_name");

            while (true) {
                double currentSupportLower = cursor.getDouble(supportLower);
                double currentSupportUpper = cursor.getDouble(supportUpper);
                double currentVersion = cursor.getDouble(version);
                String currentFileName = cursor.getString(file_name);
                // Skips rows whose range excludes this HU: with HU version "1.2", a row for 1.0 to
                // 1.5 is processed, while a row for 1.3 to 2.0 is passed over. A version string
                // that is not a number makes Double.valueOf throw NumberFormatException.
                if (huInfoModel.getFirmwareVersion() == null || Double.compare(Double.valueOf(huInfoModel.getFirmwareVersion()), currentSupportLower) < 0 || Double.compare(Double.valueOf(huInfoModel.getFirmwareVersion()), currentSupportUpper) > 0) {
                    if (cursor.moveToNext()) {
                        continue;
                    }
                    break;
                }
                boolean needDelFirmwareFlg = true;
                // HUs with a null id or the same id as this HU are ignored; a single other HU of
                // the same destination and model whose version lies in the range, say 1.4 against
                // 1.0 to 1.5, keeps the row.
                for (HuInfoModel infoModel : allHuList) {
                    if (infoModel.getHu_id() != null) {
                        if (!infoModel.getHu_id().equals(huInfoModel.getHu_id())) {
                            // another hu of the same model and destination still uses this firmware
                            if (infoModel.getDestination().equals(huInfoModel.getDestination())
                                    && infoModel.getModelNumber().equals(huInfoModel.getModelNumber())
                                    && infoModel.getFirmwareVersion() != null
                                    && Double.compare(Double.valueOf(infoModel.getFirmwareVersion()), currentSupportLower) >= 0 && Double.compare(Double.valueOf(infoModel.getFirmwareVersion()), currentSupportUpper) <= 0) {
                                needDelFirmwareFlg = false;
                                break;
                            }
                        }
                    }
                }
                if (needDelFirmwareFlg) {
                    // The version key is rebuilt from the double read out of the row, so it is
                    // formatted the same way as in saveFirmwareToDb.
                    huFirmwareversionInFirmwaredbFlg = CompDBDao.getInstance().deleteData("firmware_info", "destination = ? and model_number = ? and version = ?", new String[]{huInfoModel.getDestination(), huInfoModel.getModelNumber(), currentVersion + ""});
                    // The split list must be fetched before its rows are deleted on the next line,
                    // because those rows are the only source of the split file names removed
                    // below.
                    List<SplitFirmwareModel> splitFirmwareModelList = FirmwareDBHelper.getInstance().getSplitFirmwareModelList(currentFileName);
                    FirmwareDBHelper.getInstance().delDBSplitFileByFirmwareName(currentFileName);

                    for (SplitFirmwareModel splitFirmwareModel : splitFirmwareModelList) {
                        // Each split file is deleted from the download directory by joining that
                        // directory and the split name with the platform separator.
                        StorageUtil.delete(StorageUtil.getStoragePathForFirmware(StorageUtil.Directory.DL_FILE, 0L) + File.separator + splitFirmwareModel.getSplitName());
                    }
                }
                if (cursor.moveToNext()) {
                    continue;
                }
                break;
            }
        }


        CompDBDao.getInstance().closeReadDB();

        return huFirmwareversionInFirmwaredbFlg;
    }

    /**
     * get firmware version, model number and destination of a hu from hu_info's table
     */
    public String[] getFirmwareInfoByHuIdInHuInfo(String hu_id) {
        // Slots hold firmware version, model number and destination, in that order; every slot
        // stays null when no hu_info row has this id.
        String[] firmwareInfo = new String[3];
        CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        Cursor cursor = compDBDao.queryData("hu_info", "hu_id = ?", new String[]{hu_id});
        if (cursor != null && cursor.moveToFirst()) {
            LogUtil.DLog(TAG, "getFirmwareInfoByHuIdInHuInfo: " + cursor.moveToFirst());
            firmwareInfo[0] = cursor.getString(cursor.getColumnIndex("firmware_version"));
            firmwareInfo[1] = cursor.getString(cursor.getColumnIndex("model_number"));
            firmwareInfo[2] = cursor.getString(cursor.getColumnIndex("destination"));

        }
        compDBDao.close();
        LogUtil.DLog(TAG, "getFirmwareInfoByHuIdInHuInfo: " + firmwareInfo[0] + firmwareInfo[1] + firmwareInfo[2]);
        // A new array with the same three values is returned, so callers never receive the local
        // array itself.
        return new String[]{firmwareInfo[0], firmwareInfo[1], firmwareInfo[2]};
    }

    /**
     * get firmware info from firmware's table.
     */
    public FirmwareModel getFirmwareInfoInFirmware(FirmwareModel firmwareModel) {
        FirmwareModel newFirmwareModel = new FirmwareModel();
        CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        Cursor cursor = null;
        if (firmwareModel == null) {
            return null;
        }
        // Picks the first row for this destination and model whose supported range contains the
        // given model's version.
        cursor = compDBDao.queryData("firmware_info", "destination = ? and model_number = ?", new String[]{firmwareModel.getDestination(), firmwareModel.getModelNumber()});
        if (cursor == null) {
            compDBDao.closeReadDB();
            return null;
        } else {
            int version = cursor.getColumnIndex("version");
            int file_name = cursor.getColumnIndex("file_name");
            int file_size = cursor.getColumnIndex("file_size");
            int file_crc = cursor.getColumnIndex("file_crc");
            int supportVersionLower = cursor.getColumnIndex("support_version_lower");
            int supportVersionUpper = cursor.getColumnIndex("support_version_upper");

            if (cursor.moveToFirst()) {
                do {
                    double currentLowerVersion = cursor.getDouble(supportVersionLower);
                    double currentUpperVersion = cursor.getDouble(supportVersionUpper);
                    // Both bounds are inclusive: with rows for 1.0 to 1.5 and 1.6 to 2.0 and a
                    // version of 1.8, the first row fails the test and the second matches.
                    if (Double.compare(firmwareModel.getVersion(), currentLowerVersion) >= 0 && Double.compare(firmwareModel.getVersion(), currentUpperVersion) <= 0) {
                        if (newFirmwareModel == null) {
                            newFirmwareModel = new FirmwareModel();
                        }
                        newFirmwareModel.setVersion(cursor.getDouble(version));
                        newFirmwareModel.setFileCrc(cursor.getString(file_crc));
                        newFirmwareModel.setFileName(cursor.getString(file_name));
                        newFirmwareModel.setFileSize(cursor.getInt(file_size));
                        newFirmwareModel.setModelNumber(firmwareModel.getModelNumber());
                        newFirmwareModel.setDestination(firmwareModel.getDestination());
                        break;
                    } else {
                        // A row that does not match resets the result to null, and the null check
                        // above builds a fresh model if a later row matches; if no row matches at
                        // all, null is returned.
                        newFirmwareModel = null;
                    }

                } while (cursor.moveToNext());
            } else {
                newFirmwareModel = null;
            }
            compDBDao.closeReadDB();
            return newFirmwareModel;
        }
    }

    /**
     * check all split file is fully downloaded or not.
     */
    public boolean isAllSplitFirmwareDownloaded(FirmwareModel firmwareModel) {
        CompDBDao compDBDao = CompDBDao.getInstance();

        // Runs without initTable and reads every split row for the given model's file name.
        Cursor cursor = compDBDao.queryData("downloaddata_detail_info", "file_name = ?", new String[]{firmwareModel.getFileName()});
        boolean returnValue = false;
        if (cursor != null && cursor.moveToFirst()) {
            int cursorCount = cursor.getCount();
            int download_status_index = cursor.getColumnIndex("download_status");
            int split_number = cursor.getColumnIndex("split_number");
            // The split_number stored in the first row is the expected number of splits; with
            // split_number 4 and only 3 rows the method returns false at once.
            int cursor_split_number = cursor.getInt(split_number);
            if (cursor_split_number != cursorCount) {
                return false;
            }

            // True only when every row has status 3; the first row with any other status ends the
            // loop with false, and no rows at all also gives false.
            while (true) {
                int download_status = cursor.getInt(download_status_index);
                // 3: split file downloaded
                if (download_status != 3) {
                    returnValue = false;
                    break;
                }
                if (cursor.moveToNext()) {
                    continue;
                } else {
                    returnValue = true;
                    break;
                }
            }

        }
        compDBDao.closeReadDB();
        return returnValue;


    }

    /**
     * return FirmwareModel by modelNumber and destination.
     */
    public FirmwareModel getAllFirmwareInfoByModelAndDest(String targetModel, String targetDestination, double targetVersion) {
        FirmwareModel returnFirmwareModel = null;
        // Returns a fully filled model for the first row whose inclusive range contains
        // targetVersion, or null when none does.
        Cursor cursor = CompDBDao.getInstance().queryData("firmware_info", "destination = ? and model_number = ?", new String[]{targetDestination, targetModel});
        if (cursor != null && cursor.moveToFirst()) {

            int modelNameIndex = cursor.getColumnIndex("model_name");
            int supportLowerVersionIndex = cursor.getColumnIndex("support_version_lower");
            int supportUpperVersionIndex = cursor.getColumnIndex("support_version_upper");
            int fileNameIndex = cursor.getColumnIndex("file_name");
            int fileSizeIndex = cursor.getColumnIndex("file_size");
            int fileCrcIndex = cursor.getColumnIndex("file_crc");
            int noticeUrlIndex = cursor.getColumnIndex("notice_url");
            int eulaUrlIndex = cursor.getColumnIndex("eula_url");
            int splitConfigUrlIndex = cursor.getColumnIndex("split_config_url");
            int releaseDateIndex = cursor.getColumnIndex("release_date");
            int serviceStatusIndex = cursor.getColumnIndex("service_status");
            int versionIndex = cursor.getColumnIndex("version");

            do {
                double currentUpperVersion = cursor.getDouble(supportUpperVersionIndex);
                double currentLowerVersion = cursor.getDouble(supportLowerVersionIndex);

                // For a target of 2.0, a row for 1.0 to 2.0 matches on its upper bound, and the
                // method returns as soon as it copies that row.
                if (Double.compare(targetVersion, currentLowerVersion) >= 0 && Double.compare(targetVersion, currentUpperVersion) <= 0) {
                    returnFirmwareModel = new FirmwareModel();

                    returnFirmwareModel.setServiceStatus(cursor.getString(serviceStatusIndex));
                    returnFirmwareModel.setModelNumber(targetModel);
                    returnFirmwareModel.setVersion(cursor.getDouble(versionIndex));
                    returnFirmwareModel.setDestination(targetDestination);
                    returnFirmwareModel.setSupportVersionLower(currentLowerVersion);
                    returnFirmwareModel.setSupportVersionUpper(currentUpperVersion);
                    returnFirmwareModel.setFileSize(cursor.getLong(fileSizeIndex));
                    returnFirmwareModel.setSplitConfigUrl(cursor.getString(splitConfigUrlIndex));
                    returnFirmwareModel.setNoticeUrl(cursor.getString(noticeUrlIndex));
                    returnFirmwareModel.setEulaUrl(cursor.getString(eulaUrlIndex));
                    returnFirmwareModel.setModelName(cursor.getString(modelNameIndex));
                    returnFirmwareModel.setReleaseDate(cursor.getString(releaseDateIndex));
                    returnFirmwareModel.setServiceStatus(cursor.getString(serviceStatusIndex));
                    returnFirmwareModel.setFileCrc(cursor.getString(fileCrcIndex));
                    returnFirmwareModel.setFileName(cursor.getString(fileNameIndex));

                    return returnFirmwareModel;
                }
            } while (cursor.moveToNext());
        }
        CompDBDao.getInstance().closeReadDB();

        return returnFirmwareModel;
    }

    /**
     * del all firmware in database.
     */
    public void delAllFirmwareDB() {
        // Null selection and arguments are passed for both tables, so neither delete is narrowed
        // by a condition; split files on storage are not touched.
        CompDBDao.getInstance().deleteData("firmware_info", null, null);
        CompDBDao.getInstance().deleteData("downloaddata_detail_info", null, null);
        CompDBDao.getInstance().close();
    }

    /**
     * check the target firmware is exist or not in the firmware table
     * by destination, model number and version.
     */

    public boolean isFirmwareExist(String destination, String modelNumber, String version) {
        // Version arrives as text here, while saveFirmwareToDb builds its key from getVersion() +
        // "", so callers should pass the same form, such as "1.5".
        Cursor cursor = CompDBDao.getInstance().queryData("firmware_info", "destination = ? and model_number = ? and version = ?", new String[]{destination, modelNumber, version});
        if (cursor != null && cursor.moveToFirst()) {
            CompDBDao.getInstance().closeReadDB();
            return true;
        } else {
            CompDBDao.getInstance().closeReadDB();
            return false;
        }
    }

    /**
     * check the firmware is exist in sdcard or not ,flag is in field 'release_date' after handling:add "downloadinsdcard" in release date
     */
    public boolean isDownloadInSdcard(String destination, String modelNumber, String version) {
        boolean downloadInSdcardFlg = false;
        // Reads the marker that saveFirmwareToDb appended to release_date. Only the first matching
        // row is checked, and a row saved without an SD card holds ",null", so it returns false.
        Cursor cursor = CompDBDao.getInstance().queryData("firmware_info", "destination = ? and model_number = ? and version = ?", new String[]{destination, modelNumber, version});
        if (cursor != null && cursor.moveToFirst()) {
            int release_date_index = cursor.getColumnIndex("release_date");
            String release_date = cursor.getString(release_date_index);
            if (release_date.contains("downloadinsdcard")) {
               return true;
            }
        }
        return downloadInSdcardFlg;
    }

    /**
     * get firmware info from assets
     */
    public void setDebugModeFirmware(Context context) {
        try {
            // Reads the asset in 2048-byte chunks; each chunk is turned into text on its own,
            // using the platform default charset, and appended.
            InputStream fi = context.getAssets().open(FIRMWARE_JSON);
            byte[] buffer = new byte[2048];
            int len = 0;
            StringBuilder fmJson = new StringBuilder();
            while ((len = fi.read(buffer)) > 0) {
                fmJson.append(new String(buffer, 0, len));
            }
            LogUtil.DLog(TAG, "get firmware json: " + fmJson);
            FirmwareCheckResponseModel firmwareCheckResponseModel = JSON.parseObject(fmJson.toString(), FirmwareCheckResponseModel.class);
            LogUtil.DLog(TAG, "firmware json to object: " + firmwareCheckResponseModel);

            // Only the first model_info entry is used; an empty list throws
            // IndexOutOfBoundsException, which the IOException handler below does not catch.
            FirmwareCheckResponseModel.ModelInfoBean modelInfoBean = (FirmwareCheckResponseModel.ModelInfoBean) firmwareCheckResponseModel.getModel_info().get(0);
            FirmwareModel firmwareModel = new FirmwareModel();
            // Removes every '&' from the target name on the parsed bean; that name is not copied
            // into firmwareModel.
            if (modelInfoBean.getTarget_name().contains("&")) {
                modelInfoBean.setTarget_name(modelInfoBean.getTarget_name().replace("&", ""));
            }
            firmwareModel.setServiceStatus(modelInfoBean.getService_status());
            // Model number and destination are fixed strings rather than values from the JSON, and
            // they become part of the key used by saveFirmwareToDb.
            firmwareModel.setModelNumber("KM836");
            firmwareModel.setVersion(modelInfoBean.getVersion());
            firmwareModel.setDestination("UC");
            firmwareModel.setSupportVersionLower(modelInfoBean.getSupport_version_lower());
            firmwareModel.setSupportVersionUpper(modelInfoBean.getSupport_version_upper());
            firmwareModel.setFileSize(modelInfoBean.getFile_size());
            firmwareModel.setSplitConfigUrl(modelInfoBean.getSplit_conf_url());
            // Notice and EULA values are stored as JSON text produced by fastjson rather than as
            // plain URL strings.
            firmwareModel.setNoticeUrl(JSON.toJSONString(modelInfoBean.getNotice_url()));
            firmwareModel.setEulaUrl(JSON.toJSONString(modelInfoBean.getEula_url()));
            firmwareModel.setModelName(modelInfoBean.getModel_name());
            firmwareModel.setReleaseDate(modelInfoBean.getRelease_date());

            LogUtil.DLog(TAG,"setDebugModeFirmware: " + firmwareModel);

            // The split configuration supplies the firmware file name and CRC, which must be set
            // before saveFirmwareToDb so the firmware row holds them.
            InputStream splitfi = context.getAssets().open(SPLIT_FIRMWARE_JSON);
            byte[] splitByte = new byte[2048];
            int splitLen = 0;
            StringBuilder fmSplitJson = new StringBuilder();
            while ((splitLen = splitfi.read(splitByte)) > 0) {
                fmSplitJson.append(new String(splitByte, 0, splitLen));
            }
            LogUtil.DLog(TAG, "get split firmware json: " + fmSplitJson);
            SplitConfResponseModel splitConfResponseModel  = JSON.parseObject(fmSplitJson.toString(), SplitConfResponseModel.class);
            LogUtil.DLog(TAG, "split firmware json to object: " + splitConfResponseModel);

            // Root path of the split configuration header, used as a prefix for each split
            // download URL.
            String root_PATH = splitConfResponseModel.getDOCUMENT().getHEADER().getROOT_PATH();

            firmwareModel.setFileName(splitConfResponseModel.getDOCUMENT().getFILE().getFILE_NAME());
            firmwareModel.setFileCrc(splitConfResponseModel.getDOCUMENT().getFILE().getCRC());
            // Published before the save, so this static holds the model even if a later step
            // throws.
            debugModeFrModel = firmwareModel;
            List<SplitFirmwareModel> splitFirmwareModelList = new ArrayList<>();

            // The firmware row is written before any split row; saveFirmwareToDb closes the DAO,
            // and each saveSplitInfoToDb call reopens it with initTable.
            saveFirmwareToDb(firmwareModel);

            // Each split entry becomes one row keyed by the firmware file name and the entry's
            // serial, so repeating this method updates those rows rather than adding duplicates.
            for (SplitConfResponseModel.DOCUMENTBean.FILEBean.SplitFileBean split_file_name : splitConfResponseModel.getDOCUMENT().getFILE().getSplitFile()) {
                SplitFirmwareModel splitFirmwareModel = new SplitFirmwareModel();
                splitFirmwareModel.setSplitName(split_file_name.getSplit_file_name());
                splitFirmwareModel.setSerial(split_file_name.getSerial());
                // Every split row gets the same split count taken from SPLIT_FILE_NUM, which
                // isAllSplitFirmwareDownloaded later compares with the row count; text that is not
                // a number makes Integer.valueOf throw.
                splitFirmwareModel.setSplitNumber(Integer.valueOf(splitConfResponseModel.getDOCUMENT().getFILE().getSPLIT_FILE_NUM()));
                // Download URL is the root path and the split file name joined directly, with no
                // separator added between them.
                splitFirmwareModel.setDownloadUrl(root_PATH + split_file_name.getSplit_file_name());
                splitFirmwareModel.setSplitSize(split_file_name.getSplit_file_size());
                splitFirmwareModel.setSplitCrc(split_file_name.getSplit_file_crc());
                // Both statuses are set to 3, the value isAllSplitFirmwareDownloaded requires on
                // every row, so this debug firmware counts as fully downloaded.
                splitFirmwareModel.setDownloadStuts(3);
                splitFirmwareModel.setTransferStatus(3);
                splitFirmwareModel.setFirmwareId(99);
                saveSplitInfoToDb(splitFirmwareModel);
                // Overwritten on every pass, so after the loop it holds the last split entry.
                debugModeSplitModel = splitFirmwareModel;
                splitFirmwareModelList.add(splitFirmwareModel);
            }
            LogUtil.DLog(TAG,"setDebugModeFirmware: " + splitFirmwareModelList);
            CompDBDao.getInstance().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
