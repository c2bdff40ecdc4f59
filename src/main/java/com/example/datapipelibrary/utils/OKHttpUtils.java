/*
 * Wraps one shared OkHttp client in a lazily built singleton that sends asynchronous HTTP requests
 * described by a ReqHeaderBean. Results come back through OkhttpCallBack as a series of beans:
 * normally one ResHeaderBean (type "1", sub-number 0000000000), then ResBodyBean pieces of type
 * "2", then a closing ResBodyBean of type "3". asyncRequest builds the request and a per-call
 * client derived from the shared one. It adds TransferInterceptor to cancel calls that stay below
 * a byte rate, and keeps each Call in callMap so cancelRequest and reset can reach it.
 * asyncDohRequest sends a DNS-over-HTTPS lookup and returns its text through OkhttpCallBackForDNS.
 */
package com.example.datapipelibrary.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.example.datapipelibrary.beans.ReqHeaderBean;
import com.example.datapipelibrary.beans.ResBodyBean;
import com.example.datapipelibrary.beans.ResHeaderBean;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 使用okhttp发送请求
 */
public class OKHttpUtils {
    /**
     * Volatile, so the double-checked read in getInstance sees a fully constructed object; reset
     * sets it back to null so the next getInstance builds a fresh client.
     */
    private static volatile OKHttpUtils httpManager;
    /**
     * Base client. Requests never run on it directly: each call gets a client derived with
     * newBuilder, which shares this client's dispatcher and connection pool.
     */
    private OkHttpClient client;
    /**
     * Bound to the main looper, so callbacks posted by onSuccessMethod run on the Android main
     * thread in the order they were posted.
     */
    private Handler handler;
    /**
     * In-flight calls keyed by sequence number. asyncRequest fills an entry before enqueue; it is
     * removed at the end of onResponse or by cancelRequest, and TransferInterceptor reads it to
     * cancel a slow call. A second request with the same sequence number replaces the earlier
     * entry.
     */
    Map<String, Call> callMap;

    /**
     * DoH calls keyed by host name, filled before enqueue and cleared when a response arrives; a
     * repeated lookup for the same host overwrites the earlier entry.
     */
    Map<String, Call> dnsCallMap;

    // http method
    public static final int REQUEST_TYPE_NONE = 0;
    /**
     * Matched against getReqType by the switch in asyncRequest. REQUEST_TYPE_NONE and any unlisted
     * value fall to the default branch, which sends nothing and calls no callback.
     */
    public static final int REQUEST_TYPE_GET = 1;
    public static final int REQUEST_TYPE_POST = 2;
    public static final int REQUEST_TYPE_HEAD = 3;
    public static final int REQUEST_TYPE_PUT = 4;
    public static final int REQUEST_TYPE_DELETE = 5;
    public static final int REQUEST_TYPE_OPTIONS = 6;
    public static final int REQUEST_TYPE_CONNECT = 7;
    public static final int REQUEST_TYPE_TRACE = 8;
    public static final int REQUEST_TYPE_PATCH = 9;

    // 请求http版本
    public static final String REQUEST_HTTP_VERSION_1_0 = "1.0";
    /**
     * Compared by string equality with getHttpVersion. "1.0" and "1.1" both restrict the call to
     * Protocol.HTTP_1_1; any other value also allows HTTP/2.
     */
    public static final String REQUEST_HTTP_VERSION_1_1 = "1.1";
    public static final String REQUEST_HTTP_VERSION_2_0 = "2.0";

    /**
     * Values placed in a result bean's errorCode; RESPONSE_ERROR_CODE_NO marks success. onFailure
     * picks REDIRECT, TIMEOUT or SERVER, and body reading uses TIMEOUT, LOWSPEED, UNKNOWN or
     * MIXSIZE.
     */
    public static final String RESPONSE_ERROR_CODE_NO = "000";
    public static final String RESPONSE_ERROR_CODE_TIMEOUT = "001";
    public static final String RESPONSE_ERROR_CODE_MIXSIZE = "002";
    public static final String RESPONSE_ERROR_CODE_SSL = "003";
    public static final String RESPONSE_ERROR_CODE_CONNECT = "004";
    public static final String RESPONSE_ERROR_CODE_REDIRECT = "005";
    public static final String RESPONSE_ERROR_CODE_LOWSPEED = "006";
    public static final String RESPONSE_ERROR_CODE_SERVER = "007";
    public static final String RESPONSE_ERROR_CODE_FORMAT = "008";
    public static final String RESPONSE_ERROR_CODE_UNKNOWN = "100";

    /**
     * Put into httpResponse when no HTTP status was received. It shares the text "000" with
     * RESPONSE_ERROR_CODE_NO but fills a different bean field.
     */
    public static final String RESPONSE_HTTP_CODE_ERROR = "000";

    /**
     * Header names set with Request.Builder.header in asyncRequest, which replaces any earlier
     * value of the same name.
     */
    public static String ACCEPT_ENCODING = "Accept-Encoding";

    public static String USER_AGENT = "User-Agent";

    public static String RANGE = "Range";
    /**
     * Builds the base client with a connect timeout of 0, which OkHttp treats as no limit.
     * Automatic redirect following is off, so 3xx responses reach the callback unchanged.
     */
    private OKHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
        handler = new Handler(Looper.getMainLooper());
        callMap = new ConcurrentHashMap<>();
        dnsCallMap = new ConcurrentHashMap<>();
    }

    /**
     * Cancels every call in callMap, shuts down the dispatcher's executor, closes the response
     * cache if one is set, then clears the singleton. Calling it after the singleton is already
     * null does nothing.
     */
    public void reset() {
        if (httpManager != null) {
            Iterator<String> iterator = callMap.keySet().iterator();
            while (iterator.hasNext()) {
                String sequenceNo = iterator.next();
                // Passing the iterator lets cancelRequest remove the entry through it while the
                // key set is being walked.
                cancelRequest(sequenceNo, iterator);
            }
            if (client != null) {
                // Clients derived with newBuilder share this dispatcher, so calls enqueued through
                // them are rejected after this shutdown. Callers need a fresh instance from
                // getInstance afterwards.
                ExecutorService executorService = client.dispatcher().executorService();
                executorService.shutdown();
                if (client.cache() != null) {
                    try {
                        client.cache().close();
                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
            httpManager = null;
        }
    }

    /**
     * Double-checked locking. The first null test skips the class lock once the instance exists;
     * the second, inside the lock, stops two threads that both saw null from creating two clients.
     */
    public static OKHttpUtils getInstance() {
        if (httpManager == null) {
            synchronized (OKHttpUtils.class) {
                if (httpManager == null) {
                    httpManager = new OKHttpUtils();
                }
            }
        }
        return httpManager;
    }

    /**
     * Posts a header result to the main thread with isHeader true. Exceptions thrown by the
     * callback are caught and printed, so they do not escape into the main looper.
     */
    private void onSuccessMethod(ResHeaderBean resHeaderBean, OkhttpCallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    try {
                        callBack.onResponse(resHeaderBean, null, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    /**
     * Body counterpart of the method above: the bean goes in the second argument with isHeader
     * false. Both methods use the same handler, so body pieces posted later from one thread arrive
     * after that thread's header.
     */
    private void onSuccessMethod(ResBodyBean resBodyBean, OkhttpCallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    try {
                        callBack.onResponse(null, resBodyBean, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 取消请求
     */
    public void cancelRequest(String sequenceNo, Iterator<String> iterator) {
        LogUtils.d("cancel sequenceNo： " + sequenceNo);
        // Cancels the call only while its sequence number is still tracked; otherwise it only logs
        // that the request already finished. Cancelling fails the call in OkHttp, either through
        // onFailure or as an IOException while the body is being read.
        if (callMap.containsKey(sequenceNo)) {
            try {
                callMap.get(sequenceNo).cancel();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // A non-null iterator must be the one currently walking callMap's key set, as in
            // reset. Removing through it keeps that walk valid; without one, the entry is removed
            // by key.
            if(iterator!=null){
                iterator.remove();
            }else{
                callMap.remove(sequenceNo);
            }
            LogUtils.d(sequenceNo + " is canceled.");
        } else {
            LogUtils.d(sequenceNo + " is already finished");
        }
    }

    /**
     * Builds an OkHttp request from reqHeaderBean, sends it asynchronously and reports the outcome
     * through okhttpCallBack. A non-null requestBody becomes the body for POST, OPTIONS, CONNECT
     * and TRACE; otherwise postField does. An invalid URL or an unknown request type returns
     * before anything is tracked or sent, and no callback is made.
     */
    public void asyncRequest(ReqHeaderBean reqHeaderBean, byte[] postField, OkhttpCallBack okhttpCallBack, RequestBody requestBody) {
        // 定制请求
        Request.Builder builder = null;
        try {
            String url = reqHeaderBean.getUrl();
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }

        // header() replaces an existing value, but getHeaderOption lines below go through
        // addHeader, so a User-Agent line there is added alongside this one.
        if (reqHeaderBean.getUserAgent() != null) {
            builder.header(USER_AGENT, reqHeaderBean.getUserAgent());
        }
        if (reqHeaderBean.getAcceptEncoding() != null) {
            builder.header(ACCEPT_ENCODING, reqHeaderBean.getAcceptEncoding());
        }
        if (reqHeaderBean.getRange() != null) {
            builder.header(RANGE, reqHeaderBean.getRange());
        }
        // 设置header
        if (reqHeaderBean.getHeaderOption() != null) {
            // Because the map is keyed by name, a name repeated in the text keeps only its last
            // value. Entries are added in HashMap iteration order, not the order written.
            Map<String, String> headers = getMapHeaders(reqHeaderBean.getHeaderOption());
            for (String headerName : headers.keySet()) {
                String headerValue = headers.get(headerName);
                if (headerValue != null) {
                    LogUtils.d("headerName：" + headerName + ",headerValue:" + headerValue);
                    builder.addHeader(headerName, headerValue);
                }
            }
        }

        Request request = null;
        // GET, HEAD and DELETE carry no body. PUT and PATCH always build their body from postField
        // and ignore requestBody.
        switch (reqHeaderBean.getReqType()) {
            case REQUEST_TYPE_GET:
                request = builder.get().build();
                break;
            case REQUEST_TYPE_POST:
                RequestBody requestBody2;
                if (requestBody != null) {
                    requestBody2 = requestBody;
                    LogUtils.d("sequenceNo" + reqHeaderBean.getSequenceNo() + "isOneShot ： " + requestBody2.isOneShot());
                } else {
                    // A missing postField becomes an empty array, sent as a body with length 0.
                    if (postField == null) {
                        postField = "".getBytes();
                    }
                    requestBody2 = createRequestBody(reqHeaderBean.getContentType(), postField);
                }
                request = builder.post(requestBody2).build();
                break;
            case REQUEST_TYPE_HEAD:
                request = builder.head().build();
                break;
            case REQUEST_TYPE_PUT:
                if (postField == null) {
                    postField = "".getBytes();
                }
                request = builder.put(createRequestBody(reqHeaderBean.getContentType(), postField)).build();
                break;
            case REQUEST_TYPE_DELETE:
                request = builder.delete().build();
                break;
            case REQUEST_TYPE_OPTIONS:
                RequestBody requestBody3;
                if (requestBody != null) {
                    requestBody3 = requestBody;
                    LogUtils.d("sequenceNo" + reqHeaderBean.getSequenceNo() + "isOneShot ： " + requestBody3.isOneShot());
                } else {
                    if (postField == null) {
                        postField = "".getBytes();
                    }
                    requestBody3 = createRequestBody(reqHeaderBean.getContentType(), postField);
                }
                request = builder.method("OPTIONS", requestBody3).build();
                break;
            case REQUEST_TYPE_CONNECT:
                RequestBody requestBody4;
                if (requestBody != null) {
                    requestBody4 = requestBody;
                    LogUtils.d("sequenceNo" + reqHeaderBean.getSequenceNo() + "isOneShot ： " + requestBody4.isOneShot());
                } else {
                    if (postField == null) {
                        postField = "".getBytes();
                    }
                    requestBody4 = createRequestBody(reqHeaderBean.getContentType(), postField);
                }
                request = builder.method("CONNECT", requestBody4).build();
                break;
            case REQUEST_TYPE_TRACE:
                RequestBody requestBody5;
                if (requestBody != null) {
                    requestBody5 = requestBody;
                    LogUtils.d("sequenceNo" + reqHeaderBean.getSequenceNo() + "isOneShot ： " + requestBody5.isOneShot());
                } else {
                    if (postField == null) {
                        postField = "".getBytes();
                    }
                    requestBody5 = createRequestBody(reqHeaderBean.getContentType(), postField);
                }
                request = builder.method("TRACE", requestBody5).build();
                break;
            case REQUEST_TYPE_PATCH:
                if (postField == null) {
                    postField = "".getBytes();
                }
                request = builder.patch(createRequestBody(reqHeaderBean.getContentType(), postField)).build();
                break;
            // Unknown request types end here with no request built, nothing added to callMap and
            // no callback.
            default:
                return;
        }
        try {
            LogUtils.d("sequenceNo" + reqHeaderBean.getSequenceNo() + "request string ： " + request.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Headers headers = request.headers();
        for (int i = 0, size = headers.size(); i < size; i++) {
            LogUtils.d("request headerName ： " + headers.name(i) + "--->Value : " + headers.get(headers.name(i)) + "\n");
        }
        LogUtils.d("◆◆◆◆◆ HTTPリクエスト送信 ◆◆◆◆◆");

        // 设置重定向和超时时间
        OkHttpClient.Builder newBuilder = client.newBuilder()
                .followRedirects(false)
                .followSslRedirects(false);
        // callTimeout bounds the whole call, from connecting through reading the body, in
        // milliseconds; OkHttp treats 0 as no limit. For example, a getTimeoutMs of 30000 aborts
        // the call after 30 s.
        newBuilder.callTimeout(reqHeaderBean.getTimeoutMs(), TimeUnit.MILLISECONDS);

        // 1、如果当前请求版本为1.0或1.1，设置client的协议为h1；
        // 2、其他版本（2.0）设置协议为h1和h2，并设置connecttimeout=0,readtimeout=0
        if (reqHeaderBean.getHttpVersion().equals(REQUEST_HTTP_VERSION_1_0) || reqHeaderBean.getHttpVersion().equals(REQUEST_HTTP_VERSION_1_1)) {
            // OkHttp does not accept HTTP_1_0 in the protocol list, so a "1.0" request is sent as
            // HTTP/1.1 too.
            newBuilder.protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_1_1)));
        } else {
            // HTTP/2 is used only if the server negotiates it; OkHttp requires HTTP_1_1 in the
            // list alongside HTTP_2. Connect and read timeouts of 0 remove those limits, leaving
            // callTimeout as the only time bound.
            newBuilder.protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2)));
            newBuilder.connectTimeout(0, TimeUnit.MILLISECONDS);
            newBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
            LogUtils.d("2.0 timeout0.");
        }

        // 拦截器进行低速限制
        newBuilder.addNetworkInterceptor(new TransferInterceptor(reqHeaderBean.getSequenceNo(), reqHeaderBean.getLowSpeedLimit(), reqHeaderBean.getLowSpeedTime(), reqHeaderBean.getTimeoutMs(), okhttpCallBack));

        // 发送请求
        OkHttpClient builtClient = newBuilder.build();
        // The network interceptor added above wraps the response body so TransferInterceptor sees
        // every read. Each request gets a new interceptor, so its timing counters are never shared
        // between requests.
        Call call = builtClient.newCall(request);
        // Registered before enqueue so cancelRequest and TransferInterceptor can find the call
        // while it runs.
        callMap.put(reqHeaderBean.getSequenceNo(), call);

        call.enqueue(new Callback() {
            // Runs on an OkHttp worker thread when no response was obtained, including after
            // cancellation. The header bean is delivered directly on this thread, not through
            // handler. After a 10 ms pause, a closing type "3" body bean with error "000" is
            // posted to the main thread.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtils.d("call.isCanceled() ： " + call.isCanceled());
                LogUtils.d("e.toString().contains.closed ： " + e.toString().contains("closed"));
                LogUtils.d("e.getCause() ： " + e.getCause());
                LogUtils.d("e instanceof SocketTimeoutException ： " + (e instanceof SocketTimeoutException));
                LogUtils.d("e instanceof ConnectException ： " + (e instanceof ConnectException));
                LogUtils.d("onFailure sequenceNo : " + reqHeaderBean.getSequenceNo());
                ResHeaderBean resHeaderBean = new ResHeaderBean();
                resHeaderBean.setSequenceNo(reqHeaderBean.getSequenceNo());
                resHeaderBean.setSequenceSubNo("0000000000");
                resHeaderBean.setType("1");
                resHeaderBean.setHttpResponse(RESPONSE_HTTP_CODE_ERROR);
                resHeaderBean.setHeaderResponse("");
                resHeaderBean.setContentType("");
                resHeaderBean.setContentLength("0");
                // 对不同的异常做区分
                // 请求被取消：没有cause时按重定向错误，否则按超时
                if (call.isCanceled()) {
                    // A cancelled call whose exception has no cause is reported as a redirect
                    // error, and one with a cause as a timeout. Any failure of a call that was not
                    // cancelled, such as a refused connection or a socket timeout, is reported as
                    // a server error.
                    if (e.getCause() == null) {
                        resHeaderBean.setErrorCode(RESPONSE_ERROR_CODE_REDIRECT);
                    } else
                        resHeaderBean.setErrorCode(RESPONSE_ERROR_CODE_TIMEOUT);
                } else {
                    // 连接异常
                    resHeaderBean.setErrorCode(RESPONSE_ERROR_CODE_SERVER);
                }
                okhttpCallBack.onResponse(resHeaderBean, null, true);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
                ResBodyBean resBodyBean = new ResBodyBean();
                resBodyBean.setSequenceNo(reqHeaderBean.getSequenceNo());
                resBodyBean.setSequenceSubNo("0000000001");
                resBodyBean.setErrorCode(RESPONSE_ERROR_CODE_NO);
                resBodyBean.setType("3");
                onSuccessMethod(resBodyBean, okhttpCallBack);

            }

            // Delivers the header bean, then the body in pieces, then the closing type "3" bean,
            // and finally drops the call from callMap. The body is read on this worker thread
            // through the TransferInterceptor wrapper, which may cancel the call partway.
            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.d("◆◆◆◆◆ HTTPレスポンス受信 ◆◆◆◆◆");
                LogUtils.d("sequenceNo : " + reqHeaderBean.getSequenceNo() + "response ： " + response);
                if (response != null) {
                    LogUtils.d("response headers ： " + response.headers().toString());
                    ResHeaderBean resHeaderBean = new ResHeaderBean();
                    resHeaderBean.setSequenceNo(reqHeaderBean.getSequenceNo());
                    resHeaderBean.setSequenceSubNo("0000000000");
                    resHeaderBean.setType("1");
                    resHeaderBean.setHttpResponse(String.valueOf(response.code()));
                    resHeaderBean.setErrorCode(RESPONSE_ERROR_CODE_NO);
                    String contentLength = response.header("content-length");
                    LogUtils.d("response header content-length ： " + contentLength);
                    long contentLength2;
                    // A missing content-length or the value "-1" is reported as "0"; otherwise the
                    // number passes through, so "1234" gives "1234". The same parsed value feeds
                    // the maxFileSize check below.
                    if (contentLength == null || contentLength.equals("-1")) {
                        contentLength2 = 0;
                    } else
                        contentLength2 = Long.parseLong(contentLength);
                    resHeaderBean.setContentLength(String.valueOf(contentLength2));
                    String contentType = response.header("content-type");
                    if (contentType != null) {
                        resHeaderBean.setContentType(contentType);
                    } else
                        resHeaderBean.setContentType("");
                    String transferEncoding = response.header("Transfer-Encoding");
                    LogUtils.d("Transfer-Encoding ： " + transferEncoding);
                    String headString = response.headers().toString();
                    LogUtils.d("request HttpVersion ： " + reqHeaderBean.getHttpVersion());
                    LogUtils.d("chunked flag 1 ： " + (contentLength == null && transferEncoding == null && response.code() == 200 ));
                    LogUtils.d("chunked flag 2 ： " + (reqHeaderBean.getHttpVersion().equals(REQUEST_HTTP_VERSION_1_1) && reqHeaderBean.getReqType() != REQUEST_TYPE_HEAD ));
                    // True only for a 200 response to a non-HEAD request sent with version "1.1"
                    // that has neither content-length nor Transfer-Encoding. In that case a
                    // "Transfer-Encoding: chunked" line is appended to the header text given to
                    // the callback; a "1.0" request never gets it.
                    boolean customizeChunkedFlag = contentLength == null && transferEncoding == null && response.code() == 200 && reqHeaderBean.getHttpVersion().equals(REQUEST_HTTP_VERSION_1_1) && reqHeaderBean.getReqType() != REQUEST_TYPE_HEAD;
                    LogUtils.d("customizeChunkedFlag ： "+customizeChunkedFlag);
                    if(customizeChunkedFlag){
                        // 如果是1.1版本的200响应，并且不是head请求，并且没有content-length和transfer-encoding的情况下，
                        // 在响应头中补上Transfer-Encoding: chunked
                        headString += "Transfer-Encoding: chunked";
                        headString+="\r\n";
                    }
                    resHeaderBean.setHeaderResponse(headString);
                    // The header is posted before any body piece, so the receiver sees it first.
                    onSuccessMethod(resHeaderBean, okhttpCallBack);

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }

                    // This is the closing type "3" bean. For a HEAD request it goes out unchanged,
                    // with sub-number 0000000001 and an empty body.
                    ResBodyBean resBodyBean = new ResBodyBean();
                    resBodyBean.setSequenceNo(reqHeaderBean.getSequenceNo());
                    resBodyBean.setSequenceSubNo("0000000001");
                    resBodyBean.setErrorCode(RESPONSE_ERROR_CODE_NO);
                    resBodyBean.setType("3");
                    resBodyBean.setBodyResponse("".getBytes());
                    // 只有请求不是head请求，才有数据的下行
                    if (reqHeaderBean.getReqType() != REQUEST_TYPE_HEAD) {
                        // The size check uses only the content-length header. When that header was
                        // absent or "-1", contentLength2 is 0 and the check passes, and a
                        // maxFileSize of 0 turns the check off. Example: maxFileSize 1000 with
                        // content-length 5000 sets MIXSIZE, and the body is never read.
                        if (reqHeaderBean.getMaxFileSize() != 0 && contentLength2 > reqHeaderBean.getMaxFileSize()) {
                            resBodyBean.setErrorCode(RESPONSE_ERROR_CODE_MIXSIZE);
                        } else {
                            String encoding = response.headers().get("content-encoding");
                            LogUtils.d("header content-encoding ： " + encoding);
                            int sequenceSubNo = 1;
                            boolean chunk = true;
                            try {
                                // A gzip body is read whole, decompressed by CompressUtils and cut
                                // into 102400-byte pieces. Full pieces go out as type "2" beans;
                                // the last piece rides in the closing type "3" bean. Example:
                                // 256000 bytes gives sub 1 and 2 of 102400 bytes each, and a
                                // closing bean, sub 3, holding 51200. An empty result leaves the
                                // closing bean at sub 1 with no data.
                                if (encoding != null && encoding.equals("gzip")) {
                                    byte[] uncompress = CompressUtils.uncompress(response.body().bytes());
                                    int start = 0;
                                    while (start < uncompress.length) {
                                        resBodyBean.setSequenceSubNo(String.format("%010d", sequenceSubNo));
                                        int segment = 1024 * 100;
                                        if (uncompress.length - start <= segment) {
                                            byte[] bytes = new byte[uncompress.length - start];
                                            System.arraycopy(uncompress, start, bytes, 0, uncompress.length - start);
                                            resBodyBean.setBodyResponse(bytes);
                                            start += bytes.length;
                                        } else {
                                            byte[] bytes = new byte[segment];
                                            System.arraycopy(uncompress, start, bytes, 0, segment);
                                            ResBodyBean resBodyBean1 = new ResBodyBean();
                                            resBodyBean1.setSequenceNo(reqHeaderBean.getSequenceNo());
                                            resBodyBean1.setSequenceSubNo(String.format("%010d", sequenceSubNo));
                                            resBodyBean1.setErrorCode(RESPONSE_ERROR_CODE_NO);
                                            resBodyBean1.setType("2");
                                            resBodyBean1.setBodyResponse(bytes);
                                            onSuccessMethod(resBodyBean1, okhttpCallBack);

                                            start += segment;
                                        }
                                        sequenceSubNo++;
                                    }
                                } else {
                                    // Other bodies are streamed. Each read takes at most 102400
                                    // bytes and becomes its own type "2" bean, so piece sizes
                                    // follow what the network delivered. The closing type "3" bean
                                    // then takes the next sub-number with an empty body. Example:
                                    // reads of 102400 and 3000 bytes give sub 1 and 2, then the
                                    // closing sub 3.
                                    BufferedSource bufferedSource = response.body().source();
                                    Buffer buffer = new Buffer();
                                    LogUtils.d("down channel received data!!!");
                                    long segment = 1024 * 100;
                                    while (!bufferedSource.exhausted()) { // 循环，除非整个响应结束
                                        // read() returns what is available, up to segment bytes.
                                        // readByteArray below drains the buffer, so each bean
                                        // holds only this read's bytes.
                                        bufferedSource.read(buffer, segment);
                                        LogUtils.d("size of data read: " + buffer.size());
                                        ResBodyBean resBodyBean2 = new ResBodyBean();
                                        resBodyBean2.setSequenceNo(reqHeaderBean.getSequenceNo());
                                        resBodyBean2.setErrorCode(RESPONSE_ERROR_CODE_NO);
                                        resBodyBean2.setSequenceSubNo(String.format("%010d", sequenceSubNo));
                                        resBodyBean2.setBodyResponse(buffer.readByteArray());
                                        resBodyBean2.setType("2");
                                        onSuccessMethod(resBodyBean2, okhttpCallBack);
                                        sequenceSubNo++;
                                    }
                                    // chunk is cleared only here, after the stream is exhausted;
                                    // the gzip branch leaves it true. The StreamResetException
                                    // branch uses it to tell whether the reset came while data was
                                    // still being delivered.
                                    chunk = false;
                                    resBodyBean.setSequenceSubNo(String.format("%010d", sequenceSubNo));
                                    resBodyBean.setType("3");
                                    resBodyBean.setBodyResponse("".getBytes());
                                    LogUtils.d("isChunk: " + chunk + "; sequenceSubNo: " + sequenceSubNo);
                                }
                            } catch (InterruptedIOException e) {
                                // SocketTimeoutException is a subclass of InterruptedIOException,
                                // so read timeouts are reported as TIMEOUT here.
                                e.printStackTrace();
                                resBodyBean.setErrorCode(RESPONSE_ERROR_CODE_TIMEOUT);
                            } catch (SocketException e) {
                                e.printStackTrace();
                                resBodyBean.setErrorCode(RESPONSE_ERROR_CODE_LOWSPEED);
                            } catch (EOFException e) {
                                e.printStackTrace();
                                resBodyBean.setErrorCode(RESPONSE_ERROR_CODE_UNKNOWN);
                            } catch (StreamResetException e) {
                                // StreamResetException is an IOException, so this catch must stay
                                // ahead of the IOException catch below.
                                LogUtils.d("StreamResetException sequenceNo : " + reqHeaderBean.getSequenceNo() + "; isChunk : " + chunk + "; url : " + reqHeaderBean.getUrl());
                                e.printStackTrace();
                                // On HTTP/2, cancelling a stream raises StreamResetException with
                                // ErrorCode.CANCEL. If that happens while the body is still being
                                // read, a type "4" header bean with status "000" is posted. The
                                // method then returns before the closing body bean and the callMap
                                // removal below.
                                if (e.errorCode == ErrorCode.CANCEL && chunk == true) {
                                    ResHeaderBean newResHeaderBean = new ResHeaderBean();
                                    newResHeaderBean.setSequenceNo(reqHeaderBean.getSequenceNo());
                                    newResHeaderBean.setSequenceSubNo("0000000000");
                                    newResHeaderBean.setErrorCode(RESPONSE_ERROR_CODE_NO);
                                    newResHeaderBean.setType("4");
                                    newResHeaderBean.setHttpResponse(RESPONSE_HTTP_CODE_ERROR);
                                    newResHeaderBean.setHeaderResponse("");
                                    newResHeaderBean.setContentType("");
                                    newResHeaderBean.setContentLength("0");
                                    onSuccessMethod(newResHeaderBean, okhttpCallBack);
                                    return;
                                }
                                resBodyBean.setErrorCode(RESPONSE_ERROR_CODE_UNKNOWN);
                            } catch (NullPointerException e) {
                                // A NullPointerException leaves the error code at "000", so the
                                // closing bean reports success with whatever data it already
                                // holds.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                                resBodyBean.setErrorCode(RESPONSE_ERROR_CODE_UNKNOWN);
                            }
                        }
                    }
                    // Reached on each path through body handling except the stream-reset return
                    // above. The bean carries the gzip remainder, an empty body, or an error code.
                    onSuccessMethod(resBodyBean, okhttpCallBack);

                } else {
                    // Only a header bean with UNKNOWN is delivered, directly on this thread; no
                    // closing body bean follows.
                    ResHeaderBean resHeaderBean = new ResHeaderBean();
                    resHeaderBean.setSequenceNo(reqHeaderBean.getSequenceNo());
                    resHeaderBean.setSequenceSubNo("0000000000");
                    resHeaderBean.setType("1");
                    resHeaderBean.setErrorCode(RESPONSE_ERROR_CODE_UNKNOWN);
                    resHeaderBean.setHttpResponse(RESPONSE_HTTP_CODE_ERROR);
                    okhttpCallBack.onResponse(resHeaderBean, null, true);

                }
                // Removal comes only after all beans are posted, so cancelRequest during body
                // reading still finds and cancels the call.
                callMap.remove(reqHeaderBean.getSequenceNo());
            }
        });

    }

    /**
     * Body backed by a byte array. contentLength gives the exact size, so OkHttp sends a
     * Content-Length header, and writeTo writes the same bytes on every call, so the body can be
     * sent again.
     */
    private RequestBody createRequestBody(String contentType, byte[] postField) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                // MediaType.parse returns null for text it cannot parse, and the body then
                // supplies no content type.
                return MediaType.parse(contentType);
            }

            @Override
            public long contentLength() {
                return postField.length;
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                bufferedSink.write(postField);
            }
        };
    }

    /**
     * Expects lines separated by "\r\n", each split at its first colon only, so values may contain
     * colons. Example: "Host: a:8080" gives name "Host" and value " a:8080", leading space kept. A
     * line without a colon maps its whole text to an empty value.
     */
    private Map<String, String> getMapHeaders(String headString) {
        Map<String, String> headerMap = new HashMap<>();
        String[] headers = headString.split("\r\n");
        for (String h : headers) {
            LogUtils.d("header：" + h);
            String[] headerObj = h.split(":", 2);
            if (headerObj.length == 2) {
                headerMap.put(headerObj[0], headerObj[1]);
            } else {
                headerMap.put(headerObj[0], "");
            }
        }
        return headerMap;
    }

    /**
     * Receives each result bean: a headerBean with isHeader true, or a bodyBean with isHeader
     * false, with the other argument null.
     */
    public interface OkhttpCallBack {
        /**
         * 请求结果回调
         *
         * @param headerBean 响应头结果
         * @param bodyBean   响应体结果
         * @param isHeader   是否为响应头
         */
        void onResponse(ResHeaderBean headerBean, ResBodyBean bodyBean, boolean isHeader);

    }

    /**
     * Response body wrapper that passes content type and length through from the wrapped body and
     * reports every read of the underlying source to a TransferListener.
     */
    static class TransferResponseBody extends ResponseBody {
        /**
         * 实际请求体
         */
        private final ResponseBody responseBody;
        /**
         * 下载进度回调接口
         */
        private final TransferListener transferListener;
        /**
         * BufferedSource 是okio库中的输入流，这里就当作inputStream来使用。
         */
        private BufferedSource bufferedSource;

        /**
         * 构造函数，赋值
         *
         * @param responseBody     待包装的完整的请求体
         * @param transferListener 回调接口
         */
        public TransferResponseBody(ResponseBody responseBody, TransferListener transferListener) {
            this.responseBody = responseBody;
            this.transferListener = transferListener;

        }

        /**
         * 重写调用实际的响应体的contentType
         *
         * @return MediaType
         */
        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        /**
         * 重写调用实际的响应体的contentLength
         *
         * @return contentLength
         */
        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        /**
         * 重写进行包装source
         *
         * @return BufferedSource
         */
        @Override
        public BufferedSource source() {

            // Created once and cached, so every caller reads through the same buffered wrapper and
            // the same running byte count.
            if (bufferedSource == null) {
                // 包装完成的BufferedSource
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        /**
         * 包装source，累计已读字节数并回调，read方法返回本次读取的字节数。
         *
         * @param source source
         * @return Source
         */
        private Source source(Source source) {
            // The listener is called after every read, including the last one that returns -1;
            // that call has isDone true and an unchanged total.
            return new ForwardingSource(source) {
                // 累计读取字节数
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // 增加当前读取的字节数，如果读取完成了bytesRead会返回-1
                    long bytesRead = super.read(sink, byteCount);
                    // The -1 returned at end of stream is not added, so totalBytesRead stays the
                    // number of bytes actually delivered.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // 调用接口方法
                    transferListener.transfer(totalBytesRead, responseBody.contentLength(), bytesRead == -1, sink, bytesRead);
                    return bytesRead;
                }
            };

        }

        /**
         * 定义下载进度回调接口
         */
        interface TransferListener {
            /**
             * @param readByte         当前已读字节数
             * @param totalByte         总共的字节数
             * @param isDone           是否读取完成
             * @param byteBuffer       读缓冲区
             * @param readCount        read方法所读取字节数
             */
            void transfer(long readByte, long totalByte, boolean isDone, Buffer byteBuffer, long readCount);

        }
    }

    /**
     * Network interceptor that wraps each response body so every read feeds a low-speed check.
     * When the rate over a window of at least lowSpeedTime falls under lowSpeedLimit, it cancels
     * the matching call in callMap. Its counters live on the instance, which asyncRequest creates
     * fresh for each request.
     */
    class TransferInterceptor implements Interceptor {

        String sequenceNo;

        /**
         * lowSpeedLimit is compared with bytes per unit of passTime. Setting either lowSpeedLimit
         * or lowSpeedTime to 0 turns the check off.
         */
        long lowSpeedLimit;
        int lowSpeedTime;
        int timeoutMs;

        // 每次时间距离的累加，超过上限时进行速度计算
        float passTime;
        // 一次请求的总时间
        long totalPassTime;
        // 上一次低速超时检测的时间
        long preTime;
        // 上一次低速超时检测的字节数
        long preByteSize;
        // 上一次网络下行的字节数
        long preTransferSize;

        OkhttpCallBack okhttpCallBack;

        BodyCallBack bodyCallBack;

        TransferInterceptor(String sequenceNo, long lowSpeedLimit, int lowSpeedTime, int timeoutMs, OkhttpCallBack okhttpCallBack) {
            this.sequenceNo = sequenceNo;
            this.lowSpeedLimit = lowSpeedLimit;
            this.lowSpeedTime = lowSpeedTime;
            this.timeoutMs = timeoutMs;
            this.okhttpCallBack = okhttpCallBack;
            this.passTime = 0;
            this.totalPassTime = 0;
            this.preTime = 0;
            this.preByteSize = 0;
            this.preTransferSize = 0;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            LogUtils.d("chain connection = " + chain.connection());
            Request originalRequest = chain.request();
            // proceed runs first so the wrapper is applied to the real network response.
            Response originalResponse = chain.proceed(originalRequest);
            TransferResponseBody.TransferListener listener = new TransferResponseBody.TransferListener() {
                @Override
                public void transfer(long totalBytesRead, long totalByte, boolean isDone, Buffer byteBuffer, long readCount) {
                    try {
                        if (!isDone) {
                            // 如果传输低速限制的判断值不为0
                            if (lowSpeedLimit != 0 && lowSpeedTime != 0) {
                                // The check runs only when a read returns data, so the window
                                // grows only between reads. On the first read preTime is 0 and
                                // nothing is added; later reads add the gap since the previous
                                // read. Once passTime reaches lowSpeedTime, the rate since the
                                // last window is computed and the window restarts.
                                long curTime = System.currentTimeMillis();
                                LogUtils.d("sequenceNo : " + sequenceNo + ", passTime : " + passTime);
                                LogUtils.d("sequenceNo : " + sequenceNo + ", preTime : " + preTime);
                                // 检查归零的条件：
                                // 当前的计时时间已经超过了低速判断时间
                                if (passTime >= lowSpeedTime) {
                                    // Example: lowSpeedTime 5, lowSpeedLimit 1000, passTime 5.2
                                    // and 4000 bytes since preByteSize give a speed of about 769.
                                    // That is below the limit, so the call is cancelled.
                                    float speed = (totalBytesRead - preByteSize) / passTime;
                                    LogUtils.d("sequenceNo : " + sequenceNo + ", preByteSize : " + preByteSize);
                                    LogUtils.d("sequenceNo : " + sequenceNo + ", totalBytesRead : " + totalBytesRead);
                                    // 最近一次低速检测的空档中实际速度低于阈值：
                                    if (speed < lowSpeedLimit) {
                                        LogUtils.d("sequenceNo : " + sequenceNo + ", call : " + callMap.get(sequenceNo));
                                        // 由于無応答のときcallMapにないケースまだありそう、一応ここでNULL判定
                                        callMap.get(sequenceNo).cancel();
                                    }
                                    // Both counters restart whether or not the call was cancelled,
                                    // so the next window measures only new bytes.
                                    preByteSize = totalBytesRead;

                                    passTime = 0;
                                } else {
                                    // 非首次检测时累加经过的时间（秒）
                                    if (preTime != 0) {
                                        // The gap in milliseconds and 1000 go to
                                        // StringUtils.txfloat, whose string result is parsed as a
                                        // float and added to passTime.
                                        passTime += Float.parseFloat(StringUtils.txfloat(curTime - preTime, 1000));
                                    }
                                }
                                // preTime is updated on every checked read, so each gap is counted
                                // once.
                                preTime = curTime;
                            }

                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Only the body is swapped; status and headers stay as received, so onResponse reads
            // the same headers while consuming the wrapped body.
            return originalResponse.newBuilder().body(new TransferResponseBody(originalResponse.body(), listener)).build();
        }
    }

    /**
     * Follows redirects by hand. While the status is between 302 and 306, it requests the Location
     * URL, reusing the original request's method, headers and body, and closes each intermediate
     * response. A 301, 307 or 308 is returned unchanged.
     */
    class RedirectInterceptor implements Interceptor {

        String sequenceNo;
        // 判断是否进行重定向
        boolean redirect;
        // 重定向最大次数
        int redirectMax;
        // 进行重定向url的数量之
        int redirectNum;

        /**
         * redirectNum starts at 0 and counts each followed hop on this instance.
         */
        RedirectInterceptor(String sequenceNo, boolean redirect, int redirectMax) {
            this.sequenceNo = sequenceNo;
            this.redirect = redirect;
            this.redirectMax = redirectMax;
            this.redirectNum = 0;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            int code = response.code();
            LogUtils.d("start response code = " + code);
            // 重定向条件：响应码在302-306之间
            while (code > 301 && code < 307) {
                //根据响应头获取重定向的url
                String location = response.headers().get("Location");
                LogUtils.d("location = " + location);
                Request redirectRequest = request.newBuilder().url(location).build();
                //关闭多余的响应体
                response.close();
                // Example: a 302 whose Location answers 200 returns the 200 response, with
                // redirectNum at 1.
                response = chain.proceed(redirectRequest);
                redirectNum++;
                LogUtils.d("redirectNum = " + redirectNum);
                //一直进行重定向直到响应码不再满足重定向条件为止
                code = response.code();
                LogUtils.d("response = " + code);
            }
            return response;
        }


    }

    /**
     * Looks up IPv4 (type A) records for hostName with a DNS-over-HTTPS GET and passes the
     * response text, unparsed, to okhttpCallBackForDNS. A failure or a null response gives an
     * empty string. The callback runs on the OkHttp worker thread, not through handler.
     */
    public void asyncDohRequest(OkhttpCallBackForDNS okhttpCallBackForDNS, String hostName){
        // 定制请求
        Request.Builder builder = null;
        try {
            // Uri.encode escapes the host name so characters such as spaces or '&' cannot break
            // the query string.
            String url = "https://dns.google/resolve?name="+Uri.encode(hostName)+"&type=A";
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        Request request = null;
        request = builder.get().build();
        Headers headers = request.headers();
        for (int i = 0, size = headers.size(); i < size; i++) {
            LogUtils.d("request headerName ： " + headers.name(i) + "--->Value : " + headers.get(headers.name(i)) + "\n");
        }
        LogUtils.d("◆◆◆◆◆ HTTPリクエスト送信 ◆◆◆◆◆");
        // 设置重定向和超时时间
        OkHttpClient.Builder newBuilder = client.newBuilder()
                .followRedirects(false)
                .followSslRedirects(false);
        // Call, connect and read timeouts of 0 mean none of them limits the lookup. Redirects are
        // not followed, so the body of a 3xx answer is what reaches the callback.
        newBuilder.callTimeout(0, TimeUnit.MILLISECONDS);

        newBuilder.protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2)));
        newBuilder.connectTimeout(0, TimeUnit.MILLISECONDS);
        newBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
        LogUtils.d("2.0 timeout0.");

        // 发送请求
        OkHttpClient builtClient = newBuilder.build();
        Call call = builtClient.newCall(request);
        // Tracked by host name; the entry is removed when a response arrives.
        dnsCallMap.put(hostName, call);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogUtils.d("call.isCanceled() ： " + call.isCanceled());
                LogUtils.d("e.toString().contains.closed ： " + e.toString().contains("closed"));
                LogUtils.d("e.getCause() ： " + e.getCause());
                LogUtils.d("e instanceof SocketTimeoutException ： " + (e instanceof SocketTimeoutException));
                LogUtils.d("e instanceof ConnectException ： " + (e instanceof ConnectException));
                LogUtils.d("onFailure sequenceNo : " + hostName);
                // Any failure, including cancellation, reports an empty string.
                okhttpCallBackForDNS.onResponse("");

            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.d("◆◆◆◆◆ HTTPレスポンス受信 ◆◆◆◆◆");
                LogUtils.d("host : " + hostName + ",\nresponse ： " + response);
                String txtResult ="";
                if (response != null) {
                    LogUtils.d("response headers ： " + response.headers().toString());
                    String encoding = response.headers().get("content-encoding");
                    LogUtils.d("header content-encoding ： " + encoding);
                    try {
                        if (encoding != null && encoding.equals("gzip")) {
                            byte[] uncompress = CompressUtils.uncompress(response.body().bytes());
                            okhttpCallBackForDNS.onResponse(new String(uncompress));

                        } else {
                            // Each read of up to 102400 bytes is converted to a String and
                            // appended to txtResult; an empty body leaves it empty.
                            BufferedSource bufferedSource = response.body().source();
                            Buffer buffer = new Buffer();
                            LogUtils.d("down channel received data!!!");
                            long segment = 1024 * 100;
                            while (!bufferedSource.exhausted()) { // 循环，除非整个响应结束
                                bufferedSource.read(buffer, segment);
                                LogUtils.d("size of data read: " + buffer.size());
                                byte[] readByteArray = buffer.readByteArray();
                                txtResult = txtResult+new String(readByteArray);
                            }

                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Read errors are only printed, so the callback gets whatever text was read
                    // before the error.
                    okhttpCallBackForDNS.onResponse(txtResult);

                } else {
                    okhttpCallBackForDNS.onResponse("");
                }
                dnsCallMap.remove(hostName);
            }
        });

    }


    /**
     * Receives the DoH response body as text, or an empty string when the lookup failed.
     */
    public interface OkhttpCallBackForDNS{
        void onResponse(String ips);
    }

    /**
     * Single-method callback that takes only a header bean.
     */
    public interface HeaderCallBack {
        void onHeaderResponse(ResHeaderBean resHeaderBean);

    }

    /**
     * Single-method callback that takes only a body bean.
     */
    public interface BodyCallBack {
        void onBodyResponse(ResBodyBean resBodyBean);

    }

}
