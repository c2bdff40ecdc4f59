/*
 * Reassembles framed HTTP request data that arrives in pieces over an SPP link or WiFi, and stores
 * the parsed header and body parts in maps keyed by sequence number. One lazily created instance
 * holds all state, so every caller shares the same buffers and maps. On the SPP path,
 * setReceByteData splits incoming bytes at each "ABABCACA" preamble and passes each piece to the
 * private dataMapStorage, which keeps a partial frame in curReceData until its declared length has
 * arrived. The WiFi path is the public dataMapStorage(byte[]), which parses one frame and returns
 * the leftover bytes instead of buffering them. setByteData is a separate accumulator that fills
 * curData and postFieldData and sets the flag read by isCurSppReceFinish.
 */
package com.example.datapipelibrary.manager;

import com.example.datapipelibrary.beans.ReqBodyBean;
import com.example.datapipelibrary.beans.ReqComBean;
import com.example.datapipelibrary.beans.ReqHeaderBean;
import com.example.datapipelibrary.utils.LogUtils;
import com.example.datapipelibrary.utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpDataManager {

    /**
     * Shared instance, assigned once by getInstance.
     */
    private static HttpDataManager httpDataManager;
    /**
     * Unparsed SPP bytes carried between calls; a frame stays here until its declared length is
     * complete, and the private dataMapStorage trims what it consumes. initData sets it back to
     * null.
     */
    private byte[] curReceData;

    /**
     * Body bytes that follow the 12-digit post-field length in setByteData; later continuation
     * chunks are appended once the boundary has been found.
     */
    private byte[] postFieldData;
    /**
     * Expected frame size taken from the preamble chunk: 8 preamble chars, 1 more char, 10 length
     * digits, plus the declared length. It is compared with curDataPosition to detect the end of
     * the frame.
     */
    private int curDataTotalLength = 0;
    /**
     * Characters received for the current frame; reset to the first chunk's length when a preamble
     * arrives, then increased by each later chunk.
     */
    private int curDataPosition = 0;
    /**
     * Becomes true once setByteData has handled the post-field boundary, after which non-preamble
     * chunks go straight into postFieldData.
     */
    private boolean curPostFieldExternalFinish = false;
    private long curPostFieldLength = 0;
    /**
     * Single-digit request type read after the preamble; only types 2 and 4 have their post field
     * split off into postFieldData.
     */
    private int curReqType = 0;
    private boolean curSppReceFinish = false;
    /**
     * Text part of the current frame built by setByteData: the whole frame, or only the part
     * before the post-field length for types 2 and 4.
     */
    private String curData = "123";

    // TRUNK
    private boolean trunkTransferReqStart = false;
    /**
     * Reached only through getters; initData does not reset these trunk lists.
     */
    private ArrayList<String> trunkDataList = new ArrayList<>();
    private ArrayList<byte[]> trunkPostFieldList = new ArrayList<>();

    /**
     * Sequence-number collections are written by callers through the getters, not by this class;
     * initData swaps in new empty instances.
     */
    private CopyOnWriteArrayList<String> sequenceNoList = new CopyOnWriteArrayList<>();
    private Map<String, ArrayList<String>> sequenceNoMap = new ConcurrentHashMap<>();
    /**
     * Parsed headers and bodies keyed by sequence number; an existing body entry is reused when
     * another body part with the same number arrives.
     */
    private Map<String, ReqHeaderBean> headerDataMap = new ConcurrentHashMap<>();
    private Map<String, ReqBodyBean> bodyDataMap = new ConcurrentHashMap<>();
    private Map<String, Integer> bodyChunkMap = new ConcurrentHashMap<>();

    private CopyOnWriteArrayList<String> cancelSequenceNoList = new CopyOnWriteArrayList<>();

    /**
     * Private so instances can only come from getInstance.
     */
    private HttpDataManager() {

    }

    /**
     * SPPの受信データ解析
     *
     * @param data
     */
    public void setReceByteData(byte[] data) {

        LogUtils.d("data.length ： " + data.length);
        // Input shorter than the 8-char preamble cannot start a new frame, so it is merged onto
        // the buffered bytes.
        if (data.length >= 8) {
            // Records the index just past every complete preamble; resetting state to 0 after a
            // match lets back-to-back frames be found. For example, data starting "ABABCACA"
            // matches at n = 7 and stores 8.
            ArrayList<Integer> preambleEndPosList = new ArrayList<>();
            int state = 0;
            for (int n = 0; n < data.length; n++) {
                state = preambleDetector((char) data[n], state);
                if (state == 8) {
                    preambleEndPosList.add(n + 1);
                    LogUtils.d("preambleEndPosList ： " + preambleEndPosList);
                    state = 0;
                }
            }
            // A first match ending at 8 means the chunk starts with a new frame, so earlier
            // buffered bytes are replaced rather than merged.
            if (preambleEndPosList.size() > 0 && preambleEndPosList.get(0) == 8) {
                // Each piece runs from a preamble to the end of data, so it still holds any later
                // frames; dataMapStorage trims only the frame it parses, and the next iteration
                // replaces the buffer with the tail after the next preamble.
                for (Integer preambleEndPos : preambleEndPosList) {
                    int realityDataLength = (data.length - preambleEndPos);
                    LogUtils.d("realityDataLength ： " + realityDataLength);
                    curReceData = new byte[realityDataLength];
                    System.arraycopy(data, preambleEndPos, curReceData, 0, realityDataLength);
                    dataMapStorage();
                }
            } else if (preambleEndPosList.size() > 0 && preambleEndPosList.get(0) > 8) {
                curReceData = StringUtils.byteMergerAll(curReceData, data);
                dataMapStorage();
                for (Integer preambleEndPos : preambleEndPosList) {
                    int realityDataLength = (data.length - preambleEndPos);
                    LogUtils.d("realityDataLength ： " + realityDataLength);
                    curReceData = new byte[realityDataLength];
                    System.arraycopy(data, preambleEndPos, curReceData, 0, realityDataLength);
                    dataMapStorage();
                }
            } else {
                // No preamble at all: the chunk is treated as a continuation of the buffered
                // frame.
                curReceData = StringUtils.byteMergerAll(curReceData, data);
                dataMapStorage();
            }
        } else {
            curReceData = StringUtils.byteMergerAll(curReceData, data);
            dataMapStorage();
        }
    }

    /**
     * HTTPデータを、HeaderとbodyでそれぞれMapに保存（SPPデータ用）
     */
    private void dataMapStorage() {
        // Strips a leading preamble left on the buffer, for example after merging a chunk that
        // began with one; strings of 8 chars or fewer are left as they are.
        String curReceDataStr = new String(curReceData);
        if (curReceDataStr.length() > 8) {
            String preamble = curReceDataStr.substring(0, 8);
            if (preamble.equals("ABABCACA")) {
                int preamblePos = 8;
                byte[] newData = new byte[curReceData.length - preamblePos];
                LogUtils.d("preamble delete before curReceData ： " + new String(curReceData));
                System.arraycopy(curReceData, preamblePos, newData, 0, newData.length);
                curReceData = newData;
                LogUtils.d("preamble delete after curReceData ： " + new String(curReceData));
            }
        }
        // Only logged; parsing continues either way.
        if (new String(curReceData).startsWith("8")) {
            LogUtils.e("conduction mixed inside.");
        }
        // A data length of 0 or less skips both parsing and trimming, leaving the buffer
        // unchanged.
        ReqComBean reqComBean = StringUtils.getPartDataType(new String(curReceData));
        LogUtils.d("reqComBean ： " + reqComBean.toString());
        if (reqComBean.getDataLength() > 0) {
            // Subtracts the 1 + 10 chars that precede the payload. For example, a 41-byte buffer
            // leaves 30 bytes available.
            int realCurReceDataLen = curReceData.length - 1 - 10;
            LogUtils.d("realCurReceDataLen ： " + realCurReceDataLen);
            // 処理可能のデータサイズをチェック
            if (reqComBean.getDataLength() > realCurReceDataLen) {
                // The frame is not complete yet; the buffer is kept so the next setReceByteData
                // call can append to it.
                return;
            }
            ReqHeaderBean reqHeaderBean;
            ReqBodyBean reqBodyBean;
            // Type 1 is parsed as a header, and 2 and 3 as body parts. Type 0 is only logged and
            // other types match no case, yet the frame is still trimmed below.
            switch (reqComBean.getPartType()) {
                case "1":
                    String curReceDataString = new String(curReceData);
                    reqHeaderBean = StringUtils.stringToReqHeaderBean(curReceDataString);
                    LogUtils.d("reqHeaderBean ： " + reqHeaderBean.toString());
                    if (reqComBean.getSequenceNo().equals(reqHeaderBean.getSequenceNo())) {
                        headerDataMap.put(reqComBean.getSequenceNo(), reqHeaderBean);
                    } else {
                        LogUtils.e("reqComBean SequenceNo is different from reqHeaderBean SequenceNo");
                        // Returning here skips the trim, so the mismatched frame stays at the head
                        // of the buffer.
                        return;
                    }
                    break;
                case "2":
                case "3":
                    // An existing body for the sequence number is passed in, so parts sharing a
                    // number build on one bean.
                    reqBodyBean = bodyDataMap.get(reqComBean.getSequenceNo()) != null ? bodyDataMap.get(reqComBean.getSequenceNo()) : new ReqBodyBean();
                    reqBodyBean = StringUtils.byteToReqBodyBean(curReceData, reqBodyBean);
                    LogUtils.all("reqBodyBean ： " + reqBodyBean.toString());
                    if (reqComBean.getSequenceNo().equals(reqBodyBean.getSequenceNo())) {
                        bodyDataMap.put(reqBodyBean.getSequenceNo(), reqBodyBean);
                    } else {
                        LogUtils.e("reqComBean SequenceNo is different from reqBodyBean SequenceNo");
                        return;
                    }
                    break;
                case "0":
                    // TODO Transfer-Encoding : chunked
                    LogUtils.d("subType is TYPE_REQUEST_NONE.");
                    break;
            }
            // データを切る
            if (reqComBean.getDataLength() == realCurReceDataLen) {
                curReceData = "".getBytes();
            } else {
                byte[] newData = new byte[realCurReceDataLen - reqComBean.getDataLength()];
                LogUtils.d("before change curReceData ： " + new String(curReceData));
                System.arraycopy(curReceData, reqComBean.getDataLength() + 1 + 10, newData, 0, newData.length);
                curReceData = newData;
                LogUtils.d("after change curReceData ： " + new String(curReceData));
            }
        }
    }

    /**
     * HTTPデータを、HeaderとbodyでそれぞれMapに保存（WiFiデータ用）
     */
    public byte[] dataMapStorage(byte[] data) {
        String curDataStr = new String(data);
        ReqComBean reqComBean = StringUtils.getPartDataType(curDataStr);

        LogUtils.d("reqComBean ： " + reqComBean.toString());

        if (reqComBean.getDataLength() > 0) {

            int realCurDataLen = data.length - 1 - 10;

            LogUtils.d("realCurReceDataLen ： " + realCurDataLen);

            // 処理可能のデータサイズをチェック
            if (reqComBean.getDataLength() > realCurDataLen) {
                return data;
            }

            ReqHeaderBean reqHeaderBean;
            ReqBodyBean reqBodyBean;
            // Unlike the SPP path, types 4 and 5 are also parsed as headers.
            switch (reqComBean.getPartType()) {
                case "1":
                case "4":
                case "5":
                    reqHeaderBean = StringUtils.stringToReqHeaderBean(curDataStr);
                    LogUtils.d("reqHeaderBean ： " + reqHeaderBean.toString());
                    if (reqComBean.getSequenceNo().equals(reqHeaderBean.getSequenceNo())) {
                        headerDataMap.put(reqComBean.getSequenceNo(), reqHeaderBean);
                    } else {
                        LogUtils.e("reqComBean SequenceNo is different from reqHeaderBean SequenceNo");
                        return data;
                    }
                    break;
                case "2":
                case "3":
                    reqBodyBean = bodyDataMap.get(reqComBean.getSequenceNo()) != null ? bodyDataMap.get(reqComBean.getSequenceNo()) : new ReqBodyBean();
                    reqBodyBean = StringUtils.byteToReqBodyBean(data, reqBodyBean);
                    LogUtils.all("reqBodyBean ： " + reqBodyBean.toString());
                    if (reqComBean.getSequenceNo().equals(reqBodyBean.getSequenceNo())) {
                        bodyDataMap.put(reqBodyBean.getSequenceNo(), reqBodyBean);
                    } else {
                        LogUtils.e("reqComBean SequenceNo is different from reqBodyBean SequenceNo");
                        return data;
                    }
                    break;
                case "0":
                    // TODO Transfer-Encoding : chunked
                    LogUtils.d("subType is TYPE_REQUEST_NONE.");
                    break;
            }

            // データを切る
            if (reqComBean.getDataLength() == realCurDataLen) {
                // There is no return here, so control reaches the final return and the empty array
                // is what the caller gets.
                data = "".getBytes();
            } else {
                byte[] newData = new byte[realCurDataLen - reqComBean.getDataLength()];

                System.arraycopy(data, reqComBean.getDataLength() + 1 + 10, newData, 0, newData.length);

                return newData;
            }
        }
        return data;
    }


    /**
     * Accumulates a frame that may arrive over several calls into curData (text) and postFieldData
     * (body bytes), and sets curSppReceFinish when the frame is judged complete. A chunk starting
     * with the preamble begins a new frame; other chunks are continuations.
     */
    public void setByteData(byte[] data) {

        String curDataStr = new String(data);
        // Counted in chars of the decoded string, the same unit as curDataTotalLength.
        curDataPosition += curDataStr.length();
        LogUtils.d("curDataPosition ： " + curDataPosition);

        if (curDataStr.length() >= 8) {
            String preamble = curDataStr.substring(0, 8);
            LogUtils.d("preamble ： " + preamble);
            int nextPos = 0 + preamble.length();
            int realDataLen;

            try {
                if (preamble.equals("ABABCACA")) {
                    curDataPosition = curDataStr.length();
                    // Reads the 10 length digits at chars 9 to 18, skipping the one char after the
                    // preamble. For example, digits 0000000100 give a dataLength of 100 and a
                    // curDataTotalLength of 119.
                    String dataLengthStr = curDataStr.substring(nextPos + 1, nextPos + 1 + 10);
                    LogUtils.d("dataLengthStr ： " + dataLengthStr);
                    int dataLength = Integer.parseInt(dataLengthStr);
                    LogUtils.d("dataLength ： " + dataLength);
                    curDataTotalLength = 8 + 1 + 10 + dataLength;
                    LogUtils.d("curDataTotalLength ： " + curDataTotalLength);

                    realDataLen = curDataStr.length() - 8 - 1 - 10;
                    LogUtils.d("realityDataLength ： " + realDataLen);
                    if (dataLength > realDataLen) {
                        // データ欠落の場合
                        curSppReceFinish = false;
                    } else {
                        curSppReceFinish = true;
                    }

                    // The request type is the single char at index 23 (8 + 1 + 10 + 3 + 1).
                    String reqTypeStr = curDataStr.substring(nextPos + 1 + 10 + 3 + 1, nextPos + 1 + 10 + 3 + 1 + 1);
                    LogUtils.d("reqTypeStr ： " + reqTypeStr);
                    curReqType = Integer.parseInt(reqTypeStr);
                    // A result of -2 keeps the whole chunk as text, -1 is only logged and leaves
                    // the boundary flag unset, and any other value is the index of the 12-digit
                    // post-field length.
                    int postFieldPos = StringUtils.getPostFieldPosition(curDataStr);
                    LogUtils.d("postFieldPos ： " + postFieldPos);
                    if (postFieldPos == -2) {
                        curData = curDataStr;
                    } else if (postFieldPos == -1) {
                        // エラー処理
                        LogUtils.d("受信データのフォーマットが間違った");
                    } else {
                        if (curReqType == 2 || curReqType == 4) {
                            // For example, a 60-char chunk with postFieldPos 40 keeps chars 0 to
                            // 39 as text, reads the digits at 40 to 51, and copies 8 body bytes
                            // from index 52.
                            String postFieldLengthStr = curDataStr.substring(postFieldPos, postFieldPos + 12);
                            LogUtils.d("postFieldLengthStr ： " + postFieldLengthStr);
                            curPostFieldLength = Long.parseLong(postFieldLengthStr);
                            curData = curDataStr.substring(0, postFieldPos);

                            int realityPostFieldLength = curDataStr.length() - postFieldPos - 12;
                            LogUtils.d("realityPostFieldLength ： " + realityPostFieldLength);
                            if (realityPostFieldLength > 0) {
                                postFieldData = new byte[realityPostFieldLength];
                                System.arraycopy(data, postFieldPos + 12, postFieldData, 0, postFieldData.length);
                            } else {
                                postFieldData = null;
                            }
                        } else {
                            curData = curDataStr;
                        }
                        // Set for any request type, so later non-preamble chunks are appended to
                        // postFieldData.
                        curPostFieldExternalFinish = true;
                    }
                } else {
                    // Continuation chunk: body bytes once the boundary is known, otherwise text
                    // joined to curData and searched again, so a marker split across two chunks is
                    // still found.
                    if (curPostFieldExternalFinish) {
                        if (postFieldData != null) {
                            postFieldData = StringUtils.byteMergerAll(postFieldData, data);
                        } else {
                            byte[] newPostFieldData = new byte[data.length];
                            postFieldData = data;
                        }
                        LogUtils.d("postFieldData length ： " + postFieldData.length);
                    } else {
                        byte[] curData2ndByte = StringUtils.byteMergerAll(curData.getBytes(), data);
                        String curData2ndStr = new String(curData2ndByte);
                        int postFieldPos2nd = StringUtils.getPostFieldPosition(curData2ndStr);
                        LogUtils.d("next postFieldPos ： " + postFieldPos2nd);
                        if (postFieldPos2nd == -2) {
                            curData = curData2ndStr;
                        } else if (postFieldPos2nd == -1) {
                            // エラー処理
                            LogUtils.d("next 受信データのフォーマットが間違った");
                        } else {
                            if (curReqType == 2 || curReqType == 4) {
                                String postFieldLengthStr = curData2ndStr.substring(postFieldPos2nd, postFieldPos2nd + 12);
                                LogUtils.d("next postFieldLengthStr ： " + postFieldLengthStr);
                                curPostFieldLength = Long.parseLong(postFieldLengthStr);
                                curData = curData2ndStr.substring(0, postFieldPos2nd);

                                int realityPostFieldLength2nd = curData2ndStr.length() - postFieldPos2nd - 12;
                                LogUtils.d("next realityPostFieldLength ： " + realityPostFieldLength2nd);
                                if (realityPostFieldLength2nd > 0) {
                                    postFieldData = new byte[realityPostFieldLength2nd];
                                    System.arraycopy(curData2ndByte, postFieldPos2nd + 12, postFieldData, 0, postFieldData.length);
                                }
                            } else {
                                curData = curData2ndStr;
                            }
                            curPostFieldExternalFinish = true;
                        }
                    }
                    // Completion here is decided by character count alone. For example, with a
                    // total of 119, a first chunk of 80 and a second of 39 bring the position to
                    // 119.
                    if (curDataTotalLength == curDataPosition) {
                        curSppReceFinish = true;
                    }
                }
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                // Malformed digits, or a chunk too short for the fixed offsets, are caught and
                // printed; fields set before the failure keep their new values.
                e.printStackTrace();
            }
        } else {
            // A chunk under 8 chars is taken as the last piece of the frame: it is appended and
            // the frame is marked finished without checking lengths.
            LogUtils.d("last curPostFieldExternalFinish ： " + curPostFieldExternalFinish);
            if (curReqType == 2 || curReqType == 4) {
                postFieldData = StringUtils.byteMergerAll(postFieldData, data);
                LogUtils.d("postFieldData length ： " + postFieldData.length);
            } else {
                curData = new String(StringUtils.byteMergerAll(curData.getBytes(), data));
            }
            curSppReceFinish = true;
        }
    }

    /**
     * The getters return the live collections, so changes made by callers are seen here; after
     * initData, references fetched earlier still point at the replaced instances.
     */
    public CopyOnWriteArrayList<String> getSequenceNoList() {

        return sequenceNoList;
    }

    public Map<String, ArrayList<String>> getSequenceNoMap() {

        return sequenceNoMap;
    }

    public Map<String, ReqHeaderBean> getHeaderDataMap() {

        return headerDataMap;
    }

    public Map<String, ReqBodyBean> getBodyDataMap() {

        return bodyDataMap;
    }

    public Map<String, Integer> getBodyChunkMap() {

        return bodyChunkMap;
    }

    public String getCurData() {

        return curData;
    }

    /**
     * 前面にpreamble以外、実のデータを獲得
     *
     * @return
     */
    public byte[] getPostFieldData() {

        return postFieldData;
    }

    /**
     * Preamble+10桁より、後面の決められたlengthを同じなら、もう一回データを受け入れないことを判断
     *
     * @return
     */
    public boolean isCurSppReceFinish() {

        return curSppReceFinish;
    }

    public boolean isTrunkTransferReqStart() {

        return trunkTransferReqStart;
    }

    public void setTrunkTransferReqStart(boolean trunkTransferReqStart) {

        this.trunkTransferReqStart = trunkTransferReqStart;
    }

    public ArrayList<String> getTrunkDataList() {
        
        return trunkDataList;
    }

    public ArrayList<byte[]> getTrunkPostFieldList() {

        return trunkPostFieldList;
    }

    public CopyOnWriteArrayList<String> getCancelSequenceNoList() {

        return cancelSequenceNoList;
    }

    /**
     * Lazily creates the shared instance; the null check is repeated inside the class lock so two
     * threads entering together create only one instance.
     */
    public static HttpDataManager getInstance() {

        if (httpDataManager == null) {
            synchronized (HttpDataManager.class) {
                if (httpDataManager == null) {
                    httpDataManager = new HttpDataManager();
                }
            }
        }
        return httpDataManager;
    }

    /**
     * Resets the SPP buffer and replaces the sequence, header, body, chunk and cancel collections;
     * curData, postFieldData, the setByteData counters and flags, and the trunk lists keep their
     * values.
     */
    public void initData() {

        curReceData = null;
        sequenceNoList = new CopyOnWriteArrayList<>();
        sequenceNoMap = new ConcurrentHashMap<>();
        headerDataMap = new ConcurrentHashMap<>();
        bodyDataMap = new ConcurrentHashMap<>();
        bodyChunkMap = new ConcurrentHashMap<>();
        cancelSequenceNoList = new CopyOnWriteArrayList<>();
    }

    /**
     * Step function that matches "ABABCACA" one char at a time: state n means the first n chars
     * have matched, and 8 is a full match, which the caller resets to 0. A mismatch returns 0,
     * except that an 'A' after "ABAB" goes to 3, keeping "ABA" as a possible start.
     */
    private int preambleDetector(char chr, int state) {

        switch (state) {
            case 0:
                if ('A' == chr) state = 1;
                else state = 0;
                break;
            case 1:
                if ('B' == chr) state = 2;
                else state = 0;
                break;
            case 2:
                if ('A' == chr) state = 3;
                else state = 0;
                break;
            case 3:
                if ('B' == chr) state = 4;
                else state = 0;
                break;
            case 4:
                if ('C' == chr) state = 5;
                else if ('A' == chr) state = 3;
                else state = 0;
                break;
            case 5:
                if ('A' == chr) state = 6;
                else state = 0;
                break;
            case 6:
                if ('C' == chr) state = 7;
                else state = 0;
                break;
            case 7:
                if ('A' == chr) state = 8;
                else state = 0;
                break;
            // State 8 and any unknown state are returned unchanged.
            default:
                break;
        }
        return state;
    }
}
