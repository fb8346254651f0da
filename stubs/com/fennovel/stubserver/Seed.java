// Stand-in for the tracker platform server's data: the seed file's shape (read with Gson) and the
// in-memory state TrackerServer keeps and changes. Not part of the app.
package com.fennovel.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Seed {
    public List<String> desKeys = new ArrayList<>();
    public int sessionMinutes = 720, maxFences = 10, maxFenceAlarmsPerDevice = 5, positionDays;
    public String iconHost = "";
    public List<Node> nodes = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Dev> devices = new ArrayList<>();
    public List<Trip> trips = new ArrayList<>();
    public List<Fence> fences = new ArrayList<>();
    public List<Alarm> alarms = new ArrayList<>();
    public Map<String, String> alarmNames;
    public List<Country> countries = new ArrayList<>();
    public Map<String, String> appVersion, qiniu;
    public Map<String, Lang> languages;
    public List<String> commands = new ArrayList<>();

    public static class Node { public String nodeId, nodeCode, nodeName, nodeDesc = "", url; }

    public static class User {
        public String id, account, password, name = "", phone = "", email = "", type = "3", companyName = "",
                countryId = "", nodeId = "1", currentNodeId, parentId = "", isExperience = "0", timeZones = "", language = "";
    }

    public static class Dev {
        public String imei, owner, deviceName = "", driverPhone = "", installImage = "", icon = "people",
                vehicleIcon = "people", battery = "", posType = "GPS", nodeId = "1", sos = "";
        public boolean online = true, activated = true;
        public int expiresInDays = 365;
        public double[] position;
        public List<String> commandLog = new ArrayList<>();
        public transient Pos parked;
    }

    /** A trip: "day" offset and "start" HH:mm, or "ago" minutes before the server started; one point a minute. */
    public static class Trip {
        public String imei, start = "08:00", fromAddr = "", toAddr = "";
        public int day, minutes = 20;
        public Integer ago;
        public double[] from, to;
        public transient List<Pos> pts = new ArrayList<>();
    }

    public static class Pos {
        public long t; public double lat, lng, speed; public int dir; public String posType;
        Pos(long t, double lat, double lng, double speed, int dir, String posType) {
            this.t = t; this.lat = lat; this.lng = lng; this.speed = speed; this.dir = dir; this.posType = posType;
        }
    }

    public static class Fence {
        public String fenceId, owner, fenName, addr = "", scale = "15";
        public double lat, lng, radius;
        public Set<String> alarmImeis = new LinkedHashSet<>();
    }

    public static class Alarm {
        public String id, imei, status, alarmType = "", name = "";
        public int agoMinutes;
        public long time;
        public double lat, lng;
    }

    public static class Country { public String countryId, nameEn, areaCode; }

    public static class Lang { public String file; public Map<String, String> strings; }
}
