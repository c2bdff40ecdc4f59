package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * Stand-in for the firmware server firmware.vendor.example. It serves the firmwares it is given, each for one HU model
 * (target name) and destination (shipment name), with its version, the HU versions it updates, its release date and
 * service status, and its split files. From those it computes what the app reads: the summary
 * (/version/SummaryInfo.json, the Test form /version/SummaryInfoTest.json, and both under /23midda for the KB045
 * models), the split configuration at each firmware's split_conf_url (file name, sizes, CRC-32s, root path), the split
 * files themselves (at a phone network's pace, about 160 KB/s) and the firmware's notice page.
 */
public class FirmwareServer {

    public static final String HOST = "firmware.vendor.example";
    private static final String ORIGIN = "https://" + HOST;

    private final List<Firmware> firmwares = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** One firmware on the server; its setters return it for chaining. */
    public static class Firmware {
        final String targetName;
        final String shipmentName;
        final double version;
        final List<byte[]> splits = new ArrayList<>();
        final Set<Integer> missingSplits = java.util.concurrent.ConcurrentHashMap.newKeySet();
        double supportLower;
        double supportUpper;
        String releaseDate = "2020-01-01";
        String serviceStatus = "";
        String modelName;
        boolean test;

        Firmware(String targetName, String shipmentName, double version, byte[]... splits) {
            this.targetName = targetName;
            this.shipmentName = shipmentName;
            this.version = version;
            this.modelName = "DMH-" + targetName;
            supportUpper = version - 0.000001;
            for (byte[] split : splits) {
                this.splits.add(split);
            }
        }

        /** The HU firmware versions this firmware updates (inclusive). */
        public Firmware supports(double lower, double upper) {
            supportLower = lower;
            supportUpper = upper;
            return this;
        }

        /** "YYYY-MM-DD". */
        public Firmware releasedOn(String date) {
            releaseDate = date;
            return this;
        }

        /** e.g. "F13": the update service for the model has ended. */
        public Firmware serviceStatus(String status) {
            serviceStatus = status;
            return this;
        }

        /** Listed in the Test summaries only (the app's test-server setting). */
        public Firmware onTestServer() {
            test = true;
            return this;
        }

        /** The split file with this serial (from 1) is missing on the server (its URL answers 404), or back. */
        public Firmware splitMissing(int serial, boolean missing) {
            if (missing) {
                missingSplits.add(serial);
            } else {
                missingSplits.remove(serial);
            }
            return this;
        }

        public String versionCode() {
            return String.format(Locale.US, "%08d", Math.round(version * 1000000));
        }

        public String fileName() {
            return targetName + "_" + shipmentName + "_" + versionCode() + ".bin";
        }

        public String splitName(int serial) {
            return fileName() + String.format(Locale.US, ".%03d", serial - 1);
        }

        public long fileSize() {
            long size = 0;
            for (byte[] split : splits) {
                size += split.length;
            }
            return size;
        }

        /** The whole firmware file: the splits in order. */
        public byte[] file() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] split : splits) {
                out.write(split, 0, split.length);
            }
            return out.toByteArray();
        }

        String path() {
            return "/" + targetName + "/" + shipmentName + "/" + versionCode() + "/";
        }

        public String splitConfUrl() {
            return ORIGIN + path() + "split_conf.json";
        }

        public String noticeUrl() {
            return ORIGIN + path() + "notice_en.html";
        }

        boolean isMidDa23() {
            return targetName.equals("KB045") || targetName.equals("KB045D");
        }
    }

    public FirmwareServer() {
        InternetStandIn.serve(HOST, this::handle);
    }

    /** Puts a firmware made of these split files on the server. */
    public Firmware publish(String targetName, String shipmentName, double version, byte[]... splits) {
        Firmware firmware = new Firmware(targetName, shipmentName, version, splits);
        firmwares.add(firmware);
        return firmware;
    }

    /** The paths the app requested, oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The CRC-32 the server lists for these bytes: 8 upper-case hex digits. */
    public static String crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return String.format(Locale.US, "%08X", crc.getValue());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        if (!"GET".equals(exchange.getRequestMethod())) {
            InternetStandIn.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        if (path.matches("(/23midda)?/version/SummaryInfo(Test)?\\.json")) {
            String json = summary(path.startsWith("/23midda/"), path.contains("Test")).toJSONString();
            InternetStandIn.reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (Firmware firmware : firmwares) {
            if (!path.startsWith(firmware.path())) {
                continue;
            }
            String name = path.substring(firmware.path().length());
            if (name.equals("split_conf.json")) {
                String json = splitConf(firmware).toJSONString();
                InternetStandIn.reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (name.equals("notice_en.html")) {
                String html = "<html><body><h1>" + firmware.modelName + " " + firmware.versionCode() + "</h1></body></html>";
                InternetStandIn.reply(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (int serial = 1; serial <= firmware.splits.size(); serial++) {
                if (name.equals(firmware.splitName(serial)) && !firmware.missingSplits.contains(serial)) {
                    sendFile(exchange, firmware.splits.get(serial - 1));
                    return;
                }
            }
        }
        InternetStandIn.reply(exchange, 404, "text/plain", new byte[0]);
    }

    /** A file as a CDN sends it over the phone's network: at about 160 KB/s. */
    private static void sendFile(HttpExchange exchange, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        for (int offset = 0; offset < data.length; offset += 8192) {
            exchange.getResponseBody().write(data, offset, Math.min(8192, data.length - offset));
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private JSONObject summary(boolean midDa23, boolean test) {
        JSONArray delivery = new JSONArray();
        JSONArray models = new JSONArray();
        for (Firmware firmware : firmwares) {
            if (firmware.isMidDa23() != midDa23 || firmware.test != test) {
                continue;
            }
            JSONObject status = new JSONObject(true);
            status.put("name", firmware.targetName);
            status.put("deliver_status", "1");
            delivery.add(status);
            JSONObject model = new JSONObject(true);
            model.put("model_name", firmware.modelName);
            model.put("shipment_name", firmware.shipmentName);
            model.put("target_name", firmware.targetName);
            model.put("version", firmware.version);
            model.put("support_version_lower", firmware.supportLower);
            model.put("support_version_upper", firmware.supportUpper);
            model.put("release_date", firmware.releaseDate);
            model.put("file_size", firmware.fileSize());
            model.put("split_conf_url", firmware.splitConfUrl());
            JSONObject notice = new JSONObject(true);
            notice.put("English(US)", firmware.noticeUrl());
            model.put("notice_url", notice);
            model.put("service_status", firmware.serviceStatus);
            JSONObject eula = new JSONObject(true);
            eula.put("English(US)", ORIGIN + firmware.path() + "eula_en.html");
            model.put("eula_url", eula);
            models.add(model);
        }
        JSONObject summary = new JSONObject(true);
        summary.put("model_delivery_info", delivery);
        summary.put("model_info", models);
        return summary;
    }

    private JSONObject splitConf(Firmware firmware) {
        JSONArray splits = new JSONArray();
        for (int serial = 1; serial <= firmware.splits.size(); serial++) {
            byte[] split = firmware.splits.get(serial - 1);
            JSONObject entry = new JSONObject(true);
            entry.put("split_file_name", firmware.splitName(serial));
            entry.put("serial", serial);
            entry.put("split_file_size", split.length);
            entry.put("split_file_crc", crc(split));
            splits.add(entry);
        }
        JSONObject file = new JSONObject(true);
        file.put("FILE_NAME", firmware.fileName());
        file.put("CRC", crc(firmware.file()));
        file.put("FILE_SIZE", String.valueOf(firmware.fileSize()));
        file.put("SPLIT_FILE_NUM", String.valueOf(firmware.splits.size()));
        file.put("SPLIT_FILE", splits);
        JSONObject header = new JSONObject(true);
        header.put("ROOT_PATH", ORIGIN + firmware.path());
        JSONObject document = new JSONObject(true);
        document.put("HEADER", header);
        document.put("FILE", file);
        JSONObject conf = new JSONObject(true);
        conf.put("DOCUMENT", document);
        return conf;
    }
}
